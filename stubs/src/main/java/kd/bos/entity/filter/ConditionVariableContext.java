package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.SqlParameter;
import kd.bos.orm.query.QFilter;

/**
 * Stand-in for the host platform: what a condition variable analysis reads, and what it sets for the host.
 */
public class ConditionVariableContext {
    private final IUserService userService;
    private final FilterRow filterRow;
    private final boolean param;
    private final int colType;
    private final String operater;
    private final List<SqlParameter> params = new ArrayList<>();
    private QFilter qFilter;
    private String filter;
    private String script;

    public ConditionVariableContext(IUserService userService, FilterRow filterRow, boolean param, int colType,
            String operater) {
        this.userService = userService;
        this.filterRow = filterRow;
        this.param = param;
        this.colType = colType;
        this.operater = operater;
    }

    public IUserService getUserService() {
        return userService;
    }

    public FilterRow getFilterRow() {
        return filterRow;
    }

    public boolean isParam() {
        return param;
    }

    public int getColType() {
        return colType;
    }

    public String getOperater() {
        return operater;
    }

    public List<SqlParameter> getParam() {
        return params;
    }

    public QFilter getQFilter() {
        return qFilter;
    }

    public void setQFilter(QFilter qFilter) {
        this.qFilter = qFilter;
    }

    public String getFilter() {
        return filter;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public String getScript() {
        return script;
    }

    public void setScript(String script) {
        this.script = script;
    }
}
