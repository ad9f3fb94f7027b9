package kd.bos.list;

import kd.bos.form.FormShowParameter;

/**
 * Stand-in for the host platform: how a list is shown, with its filters.
 */
public class ListShowParameter extends FormShowParameter {
    private final ListFilterParameter listFilterParameter = new ListFilterParameter();

    public ListFilterParameter getListFilterParameter() {
        return listFilterParameter;
    }

    /**
     * The list's own show parameter.
     */
    public FormShowParameter getShowParameter() {
        return this;
    }
}
