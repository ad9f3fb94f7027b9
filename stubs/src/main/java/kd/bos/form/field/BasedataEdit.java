package kd.bos.form.field;

import kd.bos.form.control.Control;

/**
 * Stand-in for the host platform: the edit of a base data field.
 */
public class BasedataEdit extends Control {
    private String fieldKey;

    public String getFieldKey() {
        return fieldKey;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }
}
