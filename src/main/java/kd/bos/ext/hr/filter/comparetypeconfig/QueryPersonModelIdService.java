/*
 * Turns the current user's ID into the IDs of the HR records linked to that user, and writes them
 * into a condition context as a filter or as a script. Both public entry points read the filter
 * field and act only when its referenced entity is in CommonConstants.PERSON_QUERY_PROP. They
 * choose "in" or "not in" from currUser and then call getPersonModelId. That helper asks the HR
 * person service for the user's linked rows and takes one ID column, chosen by entity name. When
 * nothing usable comes back, it returns a list holding only the user ID.
 */
package kd.bos.ext.hr.filter.comparetypeconfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.SqlParameter;
import kd.bos.entity.filter.ConditionVariableContext;
import kd.bos.entity.filter.FilterField;
import kd.bos.ext.hr.constants.CommonConstants;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.DispatchServiceHelper;

/**
 * @desc 根据当前用户去查询他所对应的HR模型数据（人员、任职记录、组织关系）
 */
public class QueryPersonModelIdService {

    private static final Log LOGGER = LogFactory.getLog(QueryPersonModelIdService.class);

    /**
     * @param ctx 上下文对象
     * @desc 处理转换为变量过滤
     */
    public static void getVariableFilter(ConditionVariableContext ctx, boolean currUser) {
        LOGGER.info("QueryPersonModelIdService_getVariableFilter_start");
        // 当前用户ID
        long userId = ctx.getUserService().getCurrentUserId();
        // 获取该过滤字段的实体ID
        FilterField filterField = ctx.getFilterRow().getFilterField().convertToId();
        // 字段全标识名称
        String fieldName = filterField.getFullFieldName();
        // 引用实体ID
        String refEntityId = filterField.getRefEntityId();

        // If currUser is true, the user's own records are kept; if it is false, they are excluded
        // with "not in".
        String filterType = "in";
        if (!currUser) {
            filterType = "not in";
        }
        // 仅处理人员相关的查询实体
        if (CommonConstants.PERSON_QUERY_PROP.contains(refEntityId)) {
            List<Long> personIds = getPersonModelId(userId, refEntityId);
            // 设置变量filter的值
            ctx.setQFilter(new QFilter(fieldName, filterType, personIds));
            // 拼接过滤条件文本
            String filter;
            // In parameter mode the whole ID list is bound as one SqlParameter, and the text holds
            // only a placeholder, for example "field in ?".
            if (ctx.isParam()) {
                SqlParameter sqlParam = new SqlParameter(fieldName, ctx.getColType(), personIds);
                ctx.getParam().add(sqlParam);
                filter = String.format("%s %s ?", fieldName, filterType);
            } else {
                // Without an operator the text cannot be built, so the method returns after the
                // QFilter is set but before setFilter is called.
                if (ctx.getOperater() == null) {
                    LOGGER.warn("getVariableFilter_filter_NULL");
                    return;
                }
                // The ID list is written with List.toString, so IDs 101 and 102 appear as [101,
                // 102].
                filter = String.format("%s %s %s", fieldName, ctx.getOperater(), personIds);
            }
            LOGGER.info("QueryPersonModelIdService_getVariableFilter_{}", filter);
            ctx.setFilter(filter);
        }
    }

    /**
     * @param ctx 上下文对象
     * @desc 处理转换为变量脚本
     */
    public static void getScriptFilter(ConditionVariableContext ctx, boolean currUser) {
        LOGGER.info("QueryPersonModelIdService_getScriptFilter_start");
        FilterField filterField = ctx.getFilterRow().getFilterField().convertToId();
        String refEntityId = filterField.getRefEntityId();
        // 查询当前用户信息
        long userId = ctx.getUserService().getCurrentUserId();
        // This path writes the script with getFieldName rather than the full field name used by
        // the variable path.
        if (CommonConstants.PERSON_QUERY_PROP.contains(refEntityId)) {

            String filterType = "in";
            if (!currUser) {
                filterType = "not in";
            }

            List<Long> personIds = getPersonModelId(userId, refEntityId);
            // An empty ID list sets no script, so this row adds no condition.
            if (!CollectionUtils.isEmpty(personIds)) {
                // IDs 101 and 102 are joined as "101,102", which gives a script such as "field in
                // (101,102)".
                String ids = personIds.stream().map(String::valueOf).collect(Collectors.joining(","));
                String script = String.format("%s %s %s", filterField.getFieldName(),
                        filterType, "(" + ids + ")");
                LOGGER.info("QueryPersonModelIdService_getScriptFilter_{}", script);
                ctx.setScript(script);
            }
        }
    }

    /**
     * @param userId     用户ID
     * @param entityName 实体名称
     * @desc 查询该用户对应的人员或者人员任职记录或组织关系的模型ID
     */
    private static List<Long> getPersonModelId(long userId, String entityName) {
        // The single-element list holding the user ID is also the fallback result whenever the
        // service call yields nothing usable.
        List<Long> userIds = new ArrayList<>();
        userIds.add(userId);

        // 查询人员任职记录，调用HR服务 Map<userId,List<Map<人员ID,任职记录ID,组织关系ID>>>
        Map<String, Object> retMap = (Map<String, Object>) DispatchServiceHelper.invokeBizService("hrmp", "hrpi",
                "IHRPIDepempService", "listPersonAllEmpOrgRel", new Object[]{"user", userIds});
        LOGGER.info("QueryPersonModelIdService_getPersonModelId_{}", retMap);
        // A null map, a missing success key or a false success flag all fall back to the user-ID
        // list.
        if (retMap == null || !retMap.containsKey("success") || !((boolean) retMap.get("success")))
            return userIds;
        Map<Long, List<Map<String, Object>>> dataMap = (Map<Long, List<Map<String, Object>>>) retMap.get("data");
        if (dataMap == null)
            return userIds;
        // The data map is looked up by the user ID as a Long. If there is no entry or the entry is
        // empty, the method falls back as well.
        List<Map<String, Object>> list = dataMap.get(userId);
        if (CollectionUtils.isEmpty(list))
            return userIds;

        // The entity name selects one ID key from every returned row, and a row lacking that key
        // contributes a null element.
        if ("hrpi_personf7query".equals(entityName)) {
            // 返回人员
            return list.stream().map(tempMap -> (Long) tempMap.get("person_id")).collect(Collectors.toList());
        } else if ("hrpi_employeef7query".equals(entityName)) {
            // 员工任职
            return list.stream().map(tempMap -> (Long) tempMap.get("employee_id")).collect(Collectors.toList());
        } else if ("hrpi_depempf7query".equals(entityName)) {
            // 组织任职
            return list.stream().map(tempMap -> (Long) tempMap.get("depemp_id")).collect(Collectors.toList());
        }
        // An allowed entity that matches none of the three names above also receives the user-ID
        // list.
        return userIds;
    }
}
