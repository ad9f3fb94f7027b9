package kd.bos.entity.filter;

/**
 * Stand-in for the host platform: a row of a filter grid, on one field.
 */
public class FilterRow {
    private final FilterField filterField;

    public FilterRow(FilterField filterField) {
        this.filterField = filterField;
    }

    public FilterField getFilterField() {
        return filterField;
    }
}
