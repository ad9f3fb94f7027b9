/*
 * Hides either the old or the new file-list menus in four HR apps, driven by one hpfs_devconfig
 * row keyed hpfs_switch_new_file. For each app present in the portal request, hideMenu reads the
 * switch. getHideMenu then picks that app's old or new form-ID set and maps it to menu IDs through
 * the cached app menu metadata. A value of "0" hides the new forms, "1" hides the old ones, and
 * any other value or a missing row hides nothing.
 */
package kd.bos.ext.hr.menu;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.AppMenuInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.portal.service.IPortalAppMenuExtService;
import kd.bos.servicehelper.QueryServiceHelper;

public class HSPMNewFileMenuPlugin implements IPortalAppMenuExtService {

    private static final Log LOG = LogFactory.getLog(HSPMNewFileMenuPlugin.class);
    /**
     * 电子人事档案的应用ID
     */
    private static final String HSPM_APP_ID = "1WXBPN7+OHJZ";
    /**
     * 人事保险的应用ID
     */
    private static final String HAM_APP_ID = "1WXBRRPS+/I5";
    /**
     * 兼职档案的应用ID
     */
    private static final String HDM_APP_ID = "1WX49GDDDZ0V";
    /**
     * 人事发薪的应用ID
     */
    private static final String HTM_APP_ID = "1WTT6K3V3TD/";
    /**
     * 档案配置新菜单开关
     */
    private static final String HPFS_SWITCH_NEW_FILE = "hpfs_switch_new_file";
    /**
     * 电子人事档案旧的菜单集合
     */
    private static final Set<String> HSPM_OLD_MENU = new HashSet<>(4);
    /**
     * 人事保险旧的菜单集合
     */
    private static final Set<String> HAM_OLD_MENU = new HashSet<>(4);
    /**
     * 兼职档案旧的菜单集合
     */
    private static final Set<String> HDM_OLD_MENU = new HashSet<>(4);
    /**
     * 人事发薪旧的菜单集合
     */
    private static final Set<String> HTM_OLD_MENU = new HashSet<>(4);
    /**
     * 电子人事档案新的菜单集合
     */
    private static final Set<String> HSPM_NEW_MENU = new HashSet<>(4);
    /**
     * 人事保险新的菜单集合
     */
    private static final Set<String> HAM_NEW_MENU = new HashSet<>(4);
    /**
     * 兼职档案新的菜单集合
     */
    private static final Set<String> HDM_NEW_MENU = new HashSet<>(4);
    /**
     * 人事发薪新的菜单集合
     */
    private static final Set<String> HTM_NEW_MENU = new HashSet<>(4);

    static {
        //电子人事档案旧菜单
        // 多页签配置
        HSPM_OLD_MENU.add("hspm_multiviewconfig");
        // 多页签配置员工端
        HSPM_OLD_MENU.add("hspm_multiviewconfigemp");
        // 外部人员档案清单
        HSPM_OLD_MENU.add("hspm_erfilelist");
        //人事保险旧菜单
        // 人事档案清单
        HAM_OLD_MENU.add("ham_ermanfilelist");
        //兼职档案旧菜单
        // 兼职档案清单
        HDM_OLD_MENU.add("hspm_parttimefilelist");
        //人事发薪旧菜单
        // 人事档案清单
        HTM_OLD_MENU.add("htm_erfilelist");
        //电子人事档案新菜单
        // 人事档案清单
        HSPM_NEW_MENU.add("hspm_erfilelistreform");
        // 档案看板(PC)
        HSPM_NEW_MENU.add("hspm_fileviewconfig");
        // 档案看板配置(移动)
        HSPM_NEW_MENU.add("hspm_fileviewconfigmob");
        //人事保险新菜单
        // 人事档案清单
        HAM_NEW_MENU.add("ham_ermanfilereformlist");
        //兼职档案新菜单
        // 兼职档案清单
        HDM_NEW_MENU.add("hdm_partfilereformlist");
        //人事发薪新菜单
        // 人事档案清单
        HTM_NEW_MENU.add("htm_erfilereformlist");
    }


    /**
     * When none of the four apps is present, this returns an empty map rather than null. Any
     * exception returns null, which drops entries already gathered.
     */
    public Map<String, Set<String>> getHideMenuIdsByBizAppIds(Long userId, Map<String, Set<String>> appIdAndMenuIdMap) {
        try {
            //根据服务流程配置获取需要隐藏的菜单
            Map<String, Set<String>> result = new HashMap<>(16);
            // Each call adds at most one entry to result under its own app ID, so the order of the
            // calls does not change the outcome.
            hideMenu(appIdAndMenuIdMap, result, HSPM_APP_ID);
            hideMenu(appIdAndMenuIdMap, result, HAM_APP_ID);
            hideMenu(appIdAndMenuIdMap, result, HDM_APP_ID);
            hideMenu(appIdAndMenuIdMap, result, HTM_APP_ID);
            return result;
        } catch (Exception ex) {
            LOG.error(ex);
            return null;
        }
    }

    /**
     * 查询并隐藏菜单
     *
     * @param appIdAndMenuIdMap 应用ID与菜单ID的映射
     * @param result            需要隐藏的菜单结果
     * @param appId             应用ID
     */
    private void hideMenu(Map<String, Set<String>> appIdAndMenuIdMap, Map<String, Set<String>> result, String appId) {
        Set<String> menu = appIdAndMenuIdMap.get(appId);
        // Apps absent from the request, or present with no menus, get no entry.
        if (CollectionUtils.isEmpty(menu)) {
            return;
        }
        // The switch is read again for every present app, so up to four identical queries run per
        // request.
        DynamicObject configParam = QueryServiceHelper.queryOne("hpfs_devconfig", "businesskey,businessvalue",
                new QFilter[]{new QFilter("businesskey", "=", HPFS_SWITCH_NEW_FILE)});
        // A present app always receives an entry, which may be an empty set.
        result.put(appId, this.getHideMenu(configParam, appId));
    }

    /**
     * @param configParam 档案配置新菜单开关
     * @param appId       应用ID
     * @return 需要隐藏的菜单ID
     */
    private Set<String> getHideMenu(DynamicObject configParam, String appId) {
        // Each app ID selects only its own old or new set; an app ID not listed here leaves the
        // set empty.
        Set<String> needHideSet = new HashSet<>(4);
        if (configParam != null) {
            String businessvalue = configParam.getString("businessvalue");
            // The value is compared as a string, so only exactly "0" or "1" has any effect.
            if ("0".equals(businessvalue)) {
                // 使用旧菜单，隐藏新菜单
                if (HSPM_APP_ID.equals(appId)) {
                    needHideSet.addAll(HSPM_NEW_MENU);
                } else if (HAM_APP_ID.equals(appId)) {
                    needHideSet.addAll(HAM_NEW_MENU);
                } else if (HDM_APP_ID.equals(appId)) {
                    needHideSet.addAll(HDM_NEW_MENU);
                } else if (HTM_APP_ID.equals(appId)) {
                    needHideSet.addAll(HTM_NEW_MENU);
                }
            } else if ("1".equals(businessvalue)) {
                // 使用新菜单，隐藏旧菜单
                if (HSPM_APP_ID.equals(appId)) {
                    needHideSet.addAll(HSPM_OLD_MENU);
                } else if (HAM_APP_ID.equals(appId)) {
                    needHideSet.addAll(HAM_OLD_MENU);
                } else if (HDM_APP_ID.equals(appId)) {
                    needHideSet.addAll(HDM_OLD_MENU);
                } else if (HTM_APP_ID.equals(appId)) {
                    needHideSet.addAll(HTM_OLD_MENU);
                }
            }
        }
        // Form IDs are turned into menu IDs of this app only, so a form listed for one app does
        // not hide menus of another.
        List<AppMenuInfo> appMenusInfoByAppId = AppMetadataCache.getAppMenusInfoByAppId(appId);
        return appMenusInfoByAppId
                .stream()
                .filter(appMenusInfo -> needHideSet.contains(appMenusInfo.getFormId()))
                .map(AppMenuInfo::getId).collect(Collectors.toSet());
    }

}
