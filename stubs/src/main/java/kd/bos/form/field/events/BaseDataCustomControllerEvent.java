package kd.bos.form.field.events;

import java.util.ArrayList;
import java.util.List;

import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

/**
 * Stand-in for the host platform: the event a picker's controller gets; the host reads the filters added to it.
 */
public class BaseDataCustomControllerEvent {
    private final Object source;
    private final ListShowParameter listShowParameter;
    private final List<QFilter> qFilters = new ArrayList<>();

    public BaseDataCustomControllerEvent(Object source, ListShowParameter listShowParameter) {
        this.source = source;
        this.listShowParameter = listShowParameter;
    }

    public Object getSource() {
        return source;
    }

    public ListShowParameter getListShowParameter() {
        return listShowParameter;
    }

    public void addQFilter(QFilter filter) {
        qFilters.add(filter);
    }

    public List<QFilter> getQFilters() {
        return qFilters;
    }
}
