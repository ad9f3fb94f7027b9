package kd.bos.filter;

import kd.bos.entity.EntityType;
import kd.bos.form.control.Control;

/**
 * Stand-in for the host platform: a base data column of a list's filter.
 */
public class CommonBaseDataFilterColumn extends Control {
    private EntityType entityType;
    private String fieldName;

    public EntityType getEntityType() {
        return entityType;
    }

    public void setEntityType(EntityType entityType) {
        this.entityType = entityType;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }
}
