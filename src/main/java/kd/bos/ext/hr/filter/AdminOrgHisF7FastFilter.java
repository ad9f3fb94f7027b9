/*
 * Turns an optional searchdate custom parameter of the list into a filter for the historic org
 * version valid on that date, and appends it to the list's own filters. Subclasses reuse
 * getVersionFilter for their own queries. Without the parameter, or with a value that is neither a
 * Date nor a String, nothing is added.
 */
package kd.bos.ext.hr.filter;

import java.text.ParseException;
import java.util.Date;
import java.util.Map;

import kd.bos.base.AbstractBasedataController;
import kd.bos.exception.KDBizException;
import kd.bos.ext.hr.util.query.DateTimeUtils;
import kd.bos.form.field.events.BaseDataCustomControllerEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;

/**
 * 部门过滤控制器
 */
public class AdminOrgHisF7FastFilter extends AbstractBasedataController {
    private static final Log LOGGER = LogFactory.getLog(AdminOrgHisF7FastFilter.class);
    private static final String SEARCH_DATE = "searchdate";  // 搜索日期

    @Override
    public void buildBaseDataCoreFilter(BaseDataCustomControllerEvent event) {
        super.buildBaseDataCoreFilter(event);
        ListShowParameter listShowParameter = event.getListShowParameter();
        QFilter versionFilter = getVersionFilter(listShowParameter);
        if (versionFilter != null) {
            // Appended to the list's filter parameters directly, not through event.addQFilter.
            listShowParameter.getListFilterParameter().getQFilters().add(versionFilter);
        }
    }

    /**
     * 版本过滤
     */
    protected QFilter getVersionFilter(ListShowParameter listShowParameter) {
        Map<String, Object> customParams = listShowParameter.getCustomParams();
        if (!customParams.containsKey(SEARCH_DATE)) {
            return null;
        }

        Date searchDate = getSearchDate(listShowParameter);
        if (searchDate != null) {
            // Matches non-current versions with datastatus 1 or 2 whose effective range contains
            // the date. For a date D, a row qualifies when bsed is on or before D and bsled is on
            // or after D, bounds included.
            return new QFilter("iscurrentversion", QCP.equals, "0")
                    .and(new QFilter("datastatus", QCP.in, new String[] {"1", "2"}))
                    .and(new QFilter("bsed", "<=", searchDate))
                    .and(new QFilter("bsled", ">=", searchDate));
        }

        return null;
    }

    /**
     * 获取查询日期
     */
    private Date getSearchDate(ListShowParameter listShowParameter) {
        Map<String, Object> customParams = listShowParameter.getCustomParams();
        if (customParams.containsKey(SEARCH_DATE)) {
            Object searchDate = customParams.get(SEARCH_DATE);
            // A Date is used as given; null or any other type falls through and yields no filter.
            if (searchDate instanceof Date) {
                return (Date) searchDate;
            } else if (searchDate instanceof String) {
                try {
                    // A String is parsed by DateTimeUtils.parseDate. A ParseException is logged
                    // and rethrown as KDBizException, which fails the picker instead of silently
                    // skipping the filter.
                    return DateTimeUtils.parseDate((String) searchDate);
                } catch (ParseException e) {
                    LOGGER.info("AdminOrgHisF7FastFilter buildBaseDataCoreFilter date format error!");
                    throw new KDBizException("data format error!");
                }
            }
        }

        return null;
    }
}
