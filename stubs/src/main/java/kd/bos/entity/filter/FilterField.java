package kd.bos.entity.filter;

/**
 * Stand-in for the host platform: a field a filter row is on, with the entity it refers to.
 */
public class FilterField {
    private final String fieldName;
    private final String fullFieldName;
    private final String refEntityId;

    public FilterField(String fieldName, String fullFieldName, String refEntityId) {
        this.fieldName = fieldName;
        this.fullFieldName = fullFieldName;
        this.refEntityId = refEntityId;
    }

    /**
     * The field that holds the referred entity's id: here the field itself.
     */
    public FilterField convertToId() {
        return this;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getFullFieldName() {
        return fullFieldName;
    }

    public String getRefEntityId() {
        return refEntityId;
    }
}
