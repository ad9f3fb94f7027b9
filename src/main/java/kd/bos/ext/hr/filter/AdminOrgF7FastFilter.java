/*
 * Narrows an administrative-organisation picker to the organisations that belong to configured
 * structure projects. This is added on top of the date-based version filtering inherited from
 * AdminOrgHisF7FastFilter. When the core filter is built, the project ids come either from a
 * page-cache value or from the haos_structproconfig rows for the form entity and field. Those ids
 * are matched against haos_adminorgstruct rows in the same version window, and the org ids found
 * become one filter added to the event. With no project ids or no matching structure rows, only
 * the parent's filtering applies.
 */
package kd.bos.ext.hr.filter;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.filter.CommonBaseDataFilterColumn;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BaseDataCustomControllerEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * mdr 组织F7过滤
 */
public class AdminOrgF7FastFilter extends AdminOrgHisF7FastFilter {

    /**
     * Page-cache key whose value, when set, is a single structure project id that takes precedence
     * over the configured lookup.
     */
    private static final String FAST_FILTER_STRUCT_PROJECT_ID = "fastFilterStructProjectId";

    @Override
    public void buildBaseDataCoreFilter(BaseDataCustomControllerEvent event) {
        // The parent already adds the search-date version filter to the list; it is computed again
        // here so the structure query uses the same version window.
        super.buildBaseDataCoreFilter(event);
        Object source = event.getSource();
        ListShowParameter listShowParameter = event.getListShowParameter();
        QFilter versionFilter = getVersionFilter(listShowParameter);
        List<Long> structProjectIds = getStructProjectId(source);
        QFilter filter = buildStructFilter(versionFilter, structProjectIds);
        // Null means there were no project ids or no structure rows matched, so the picker keeps
        // only the parent's filters.
        if (filter != null) {
            event.addQFilter(filter);
        }
    }

    private List<Long> getStructProjectId(Object source) {
        // The source must be a Control, since its view's page cache is read before any type check.
        IPageCache pageCache = ((Control) source).getView().getPageCache();
        String structProjectIdStr = pageCache.get(FAST_FILTER_STRUCT_PROJECT_ID);
        if (!StringUtils.isEmpty(structProjectIdStr)) {
            // A cached value must be a decimal long; anything else makes parseLong throw
            // NumberFormatException.
            return Collections.singletonList(Long.parseLong(structProjectIdStr));
        }

        String entityName = "";
        String propKey = "";
        if (source instanceof BasedataEdit) {
            BasedataEdit column = (BasedataEdit) source;
            entityName = column.getView().getEntityId();
            propKey = column.getFieldKey();
        } else if (source instanceof CommonBaseDataFilterColumn) {
            CommonBaseDataFilterColumn column = (CommonBaseDataFilterColumn) source;
            entityName = column.getEntityType().getName();
            propKey = column.getFieldName();
        }
        // For any other source type both keys stay empty, and the config lookup returns null
        // without querying.
        return getStructProConfig(entityName, propKey);
    }

    private QFilter buildStructFilter(QFilter versionFilter, List<Long> structProjectIds) {
        if (!CollectionUtils.isEmpty(structProjectIds)) {
            QFilter structProjectFilter = new QFilter("structproject", QCP.in, structProjectIds);
            // Without a search date the structure rows are limited to the current version. With a
            // date D, they must lie in the same historic window as the listed orgs:
            // iscurrentversion 0 and bsed <= D <= bsled.
            if (versionFilter == null) {
                structProjectFilter.and("iscurrentversion", QCP.equals, "1");
            } else {
                structProjectFilter.and(versionFilter);
            }
            structProjectFilter.and("enable", QCP.equals, "1");

            // 查组织结构
            DynamicObjectCollection structInfos = QueryServiceHelper.query("haos_adminorgstruct",
                    "structproject, adminorg", new QFilter[]{structProjectFilter});
            // Groups structure rows by project. Ids that matched no enabled row drop out here, and
            // an empty result leaves orgFilter null.
            Map<Long, List<DynamicObject>> structProjectIdMap = structInfos.stream()
                    .collect(Collectors.groupingBy(structInfo -> structInfo.getLong("structproject")));

            // 组织ID构造过滤
            QFilter orgFilter = null;
            // Each project adds one OR branch. For projects 1010 and 2001, where 2001 holds orgs 5
            // and 6, the result is isvirtualorg = 0 OR boid in {5, 6}. Project 1010 ignores its
            // own org rows and admits every org with isvirtualorg 0.
            for (Map.Entry<Long, List<DynamicObject>> entry : structProjectIdMap.entrySet()) {
                Long structProjectId = entry.getKey();
                if (structProjectId == 1010L) {
                    if (orgFilter == null) {
                        orgFilter = new QFilter("isvirtualorg", QCP.equals, "0");
                    } else {
                        orgFilter.or("isvirtualorg", QCP.equals, "0");
                    }
                } else {
                    List<DynamicObject> structInfoGroup = entry.getValue();
                    Set<Long> adminOrgIds = structInfoGroup.stream().map(structInfo -> structInfo.getLong("adminorg")).collect(Collectors.toSet());
                    if (orgFilter == null) {
                        orgFilter = new QFilter("boid", QCP.in, adminOrgIds);
                    } else {
                        orgFilter.or("boid", QCP.in, adminOrgIds);
                    }
                }
            }
            return orgFilter;
        }
        return null;

    }

    /**
     * Returns the structure project ids configured for a field. The first haos_structproconfig row
     * of the entity whose entry list holds the field key decides; the result is null when nothing
     * matches.
     */
    private List<Long> getStructProConfig(String entityType, String propKey) {
        if (StringUtils.isEmpty(entityType) || StringUtils.isEmpty(propKey)) {
            return null;
        }
        if (propKey.contains(".")) {
            // A nested key such as "org.name" is reduced to "org", because entries are matched on
            // the top-level field key.
            propKey = propKey.split("\\.")[0];
        }
        String selectField = "entitytype, entryentity, entryentity.propkey, subentryentity.structproject";
        QFilter filter = new QFilter("entitytype", "=", entityType);
        DynamicObject[] structConfigs = BusinessDataServiceHelper.load("haos_structproconfig",
                selectField, new QFilter[] {filter});
        if (structConfigs != null && structConfigs.length != 0) {
            for (DynamicObject structConfig : structConfigs) {
                DynamicObjectCollection entryEntity = structConfig.getDynamicObjectCollection("entryentity");
                if (CollectionUtils.isEmpty(entryEntity)) {
                    continue;
                }
                // Two entries with the same propkey make toMap throw IllegalStateException.
                Map<String, DynamicObject> propKeyEntryMap = entryEntity.stream().collect(
                        Collectors.toMap(entry -> entry.getString("propkey"), entry -> entry));
                if (!propKeyEntryMap.containsKey(propKey)) {
                    continue;
                }
                DynamicObject entry = propKeyEntryMap.get(propKey);
                DynamicObjectCollection subEntryEntity = entry.getDynamicObjectCollection("subentryentity");
                if (CollectionUtils.isEmpty(subEntryEntity)) {
                    // A matching entry with no sub-entries ends the search with null instead of
                    // trying later config rows.
                    return null;
                }
                return subEntryEntity.stream().map(subEntry -> subEntry.getLong("structproject.id")).collect(Collectors.toList());
            }
        }

        return null;
    }

}
