/*
 * Tells the portal which menus of the organisation-and-staff app to hide for the current user. One
 * switch row decides whether the old or the new structure-chart menus are hidden; menus are
 * matched by form ID against the cached app menu metadata. hideCusProject adds custom structure
 * project menus to that set. It first collects the second-level menus under OTHER_ORG_MENU_ID and
 * the project leaf menus, then checks page and org permissions for each second-level menu. Finally
 * it hides each leaf whose project org falls outside the parent's permitted orgs, along with
 * parents left with no visible leaf.
 */
package kd.bos.ext.hr.menu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.AppMenuInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.portal.service.IPortalAppMenuExtService;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class HOMSMenuPlugin implements IPortalAppMenuExtService {

    private static final Log LOG = LogFactory.getLog(HOMSMenuPlugin.class);

    /**
     * 组织人员管理系统应用ID
     */
    private static String HOMS_APP_ID = "217WYC/L9U7E";
    /**
     * 二级菜单：其他
     */
    private static final String OTHER_ORG_MENU_ID = "1802202898084539392";
    /**
     * 应用标识
     */
    private static final String APP_KEY_HOMS = "homs";

    /**
     * Passed to getAllPermOrgs as the org view type when permitted orgs are looked up.
     */
    private static String HR_ORG_VIEW_TYPE = "21";
    /**
     * 客制化结构项目
     */
    private static final String HAOS_STRUCTPROJECTTAB = "haos_structprojecttab";

    /**
     * 客制化结构项目标识
     */
    private static final String HAOS_CUSTOMSTRUCTPROJECT = "haos_customstructproject";

    /**
     * Form IDs whose menus are hidden when the new structure chart is switched on.
     */
    private static Set<String> NEW_CHART_NEED_HIDE_SET = new HashSet<>(Arrays.asList(
            "homs_cardstyle",
            "homs_adminorgchartwait"));

    /**
     * Form IDs whose menus are hidden when the old structure chart is in use.
     */
    private static Set<String> OLD_CHART_NEED_HIDE_SET = new HashSet<>(Arrays.asList(
            "homs_cardstyle_new",
            "homs_orgchart_new"
    ));

    /**
     * Base form IDs. Each gets "_" plus a second-level menu's lower-cased number prefix appended,
     * and the first one the user may access is used for the org lookup.
     */
    private static String[] BASE_META_PAGE = new String[]{"haos_cusempposorgrel","haos_customorole","haos_cusadminorgteam"};

    @Override
    public Map<String, Set<String>> getHideMenuIdsByBizAppIds(Long userId, Map<String, Set<String>> appIdAndMenuIdMap) {
        // Returns null when the request has no menus for this app or when anything throws.
        // Otherwise it returns a single-entry map from the app ID to the menus to hide.
        try {
            Set<String> menuIdSet = appIdAndMenuIdMap.get(HOMS_APP_ID);
            if (CollectionUtils.isEmpty(menuIdSet)) {
                return null;
            }
            Map<String, Set<String>> result = new HashMap<>();
            //返回需要隐藏的菜单id
            result.put(HOMS_APP_ID, this.getHideMenu());

            return result;
        } catch (Exception ex) {
            LOG.error(ex);
            return null;
        }
    }

    private Set<String> getHideMenu() {
        // The switch is the value of the haos_odcconfigparam row numbered isUseNewStructureChart.
        DynamicObject odcConfigParam = QueryServiceHelper.queryOne("haos_odcconfigparam", "value", new QFilter[]{
                new QFilter("number", "in", new String[]{"isUseNewStructureChart"})
        });
        // Only a value of "1" selects the new chart; a missing row or any other value selects the
        // old one.
        boolean isNew = odcConfigParam != null && "1".equals(odcConfigParam.getString("value"));
        Set<String> needHideSet = isNew ? NEW_CHART_NEED_HIDE_SET : OLD_CHART_NEED_HIDE_SET;

        // Matching is by form ID, so every menu that opens one of the listed forms is hidden.
        List<AppMenuInfo> appMenusInfoByAppId = AppMetadataCache.getAppMenusInfoByAppId(HOMS_APP_ID);
        Set<String> sets = appMenusInfoByAppId
                .stream()
                .filter(appMenusInfo -> needHideSet.contains(appMenusInfo.getFormId()))
                .map(AppMenuInfo::getId).collect(Collectors.toSet());
        // 客制化结构项目
        Set<String> hideMenus = hideCusProject(appMenusInfoByAppId);
        // Custom project menus are merged into the chart-based set before it is returned.
        if (hideMenus != null && hideMenus.size() > 0) {
            if (sets != null) {
                sets.addAll(hideMenus);
            } else {
                sets = hideMenus;
            }
        }
        return sets;
    }

    /**
     * A second-level menu is hidden when no prefixed base page is permitted, or when it has no
     * permitted orgs. A project leaf is hidden when its project's org is outside the permitted
     * orgs of its parent. The other-org menu itself is hidden when none of its second-level menus
     * remain visible.
     */
    private Set<String> hideCusProject(List<AppMenuInfo> menuInfos) {
        Set<String> hideMenus = new HashSet<>(16);
        Set<String> secMenus = new HashSet<>();
        Set<String> endMenus = new HashSet<>();

        Map<String, List<String>> parentRelateMap = new HashMap<>(16);
        // 筛选出二级菜单
        for (AppMenuInfo appMenuInfo : menuInfos) {
            // Direct children of the other-org menu are treated as second-level menus, and their
            // IDs double as IDs in hbss_numberprefix.
            if (OTHER_ORG_MENU_ID.equals(appMenuInfo.getParentId())) {
                secMenus.add(appMenuInfo.getId());
                continue;
            }
            if (HAOS_STRUCTPROJECTTAB.equals(appMenuInfo.getFormId())) {
                endMenus.add(appMenuInfo.getId());
                // parentRelateMap tracks the leaves each parent still shows, which is later used
                // to decide when the parent itself must be hidden.
                List<String> childs = parentRelateMap.computeIfAbsent(appMenuInfo.getParentId(), val -> new ArrayList<>());
                childs.add(appMenuInfo.getId());
            }
        }
        LOG.info("secMenus.size：{}", secMenus.size());
        //二级菜单下获取结构项目列表
        if (secMenus.size() > 0) {
            // Second-level menu IDs must be numeric strings. Long.valueOf throws otherwise, and
            // the outer catch then turns the whole result into null.
            Set<Long> typeIds = secMenus.stream().map(val -> Long.valueOf(val)).collect(Collectors.toSet());
            DynamicObjectCollection prefixs = QueryServiceHelper.query("hbss_numberprefix", "id,numberprefix"
                    , new QFilter[]{new QFilter("id", "in", typeIds)});
            // This return skips the final check, so OTHER_ORG_MENU_ID is not added on this path.
            if (prefixs == null || prefixs.size() == 0) {
                LOG.warn("prefixs is null");
                return hideMenus;
            }
            Map<String, String> prefixMap = new HashMap<>(prefixs.size());
            for (DynamicObject dy : prefixs) {
                String numberprefix = dy.getString("numberprefix");
                // A null or empty prefix gets no map entry.
                if (numberprefix == null || numberprefix.length() <= 0) {
                    continue;
                }
                // Prefixes are lower-cased with Locale.ROOT, so "ABC" yields page IDs such as
                // haos_customorole_abc.
                prefixMap.put(dy.getString("id"), numberprefix.toLowerCase(Locale.ROOT));
            }
            Map<String, List<Long>> dataPermMap = new HashMap<>(secMenus.size());
            for (String secMenu : secMenus) {
                try {
                    String pref = prefixMap.get(secMenu);
                    String metaPerm = null;
                    // Base pages are tried in array order, and the first permitted one is used for
                    // the org lookup.
                    for (String meta : BASE_META_PAGE) {
                        meta = meta + "_" + pref;
                        if (PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), APP_KEY_HOMS, meta, "47150e89000000ac")) {
                            metaPerm = meta;
                            break;
                        }
                    }
                    // If no prefixed page is permitted, the whole second-level menu is hidden.
                    if (metaPerm == null) {
                        hideMenus.add(secMenu);
                        continue;
                    }
                    HasPermOrgResult result = PermissionServiceHelper.getAllPermOrgs(
                            RequestContext.get().getCurrUserId(),
                            HR_ORG_VIEW_TYPE, APP_KEY_HOMS, metaPerm, "47150e89000000ac", true);
                    // Full org permission is stored as null, which the leaf loop reads as no org
                    // restriction.
                    if (result.hasAllOrgPerm()) {
                        dataPermMap.put(secMenu, null);
                        continue;
                    }
                    List<Long> permOrgs = result.getHasPermOrgs();
                    if (permOrgs == null || permOrgs.size() == 0) {
                        hideMenus.add(secMenu);
                    } else {
                        dataPermMap.put(secMenu, permOrgs);
                    }
                } catch (Exception ex) {
                    // A failure for one menu is only logged. That menu is neither hidden nor given
                    // a permission entry, so its leaves stay visible.
                    LOG.error(ex);
                }
            }
            // Leaf menu IDs are used directly as haos_customstructproject IDs.
            Set<Long> projectIds = endMenus.stream().map(val -> Long.valueOf(val)).collect(Collectors.toSet());
            DynamicObjectCollection projectDys = QueryServiceHelper.query(HAOS_CUSTOMSTRUCTPROJECT, "id,org"
                    , new QFilter[]{new QFilter("id", "in", projectIds)});
            // Like the prefix check above, this early return skips the final other-org check.
            if (projectDys == null || projectDys.size() == 0) {
                LOG.warn("projectDys is null");
                return hideMenus;
            }
            Map<String, Long> projectMap = new HashMap<>(prefixs.size());
            for (DynamicObject dy : projectDys) {
                projectMap.put(dy.getString("id"), dy.getLong("org"));
            }
            for (AppMenuInfo appMenuInfo : menuInfos) {
                String menuId = appMenuInfo.getId();
                if (menuId == null || hideMenus.contains(menuId)) {
                    continue;
                }
                if (!HAOS_STRUCTPROJECTTAB.equals(appMenuInfo.getFormId())) {
                    continue;
                }
                String parentMenuId = appMenuInfo.getParentId();
                List<Long> permOrgs = dataPermMap.get(parentMenuId);
                // A null result covers both full permission and parents without any entry, so such
                // leaves stay visible.
                if (permOrgs == null) {
                    continue;
                }

                Long org = projectMap.get(menuId);
                // A project with no org entry yields null, which is not in the list, so that leaf
                // is hidden.
                if (!permOrgs.contains(org)) {
                    hideMenus.add(menuId);
                    List<String> list = parentRelateMap.get(parentMenuId);
                    // Each hidden leaf is removed from its parent's list, and the parent is hidden
                    // once its last leaf goes. For example, with two leaves both outside the
                    // permitted orgs, the first is removed; the second then finds a size of 1 and
                    // hides the parent.
                    if (list.size() == 1) {
                        hideMenus.add(parentMenuId);
                    } else {
                        list.remove(menuId);
                    }
                }
            }
        }
        // The other-org menu is hidden when it has no second-level menus or when every one of them
        // is hidden.
        if (secMenus.isEmpty() || hideMenus.containsAll(secMenus)) {
            hideMenus.add(OTHER_ORG_MENU_ID);
            LOG.info("hide secMenus:{}", secMenus);
        }
        LOG.info("customesPoject hideMenus:{}", hideMenus);
        return hideMenus;
    }
}
