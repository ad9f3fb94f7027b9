/*
 * Hides one of two groups of menus in the service-flow app, according to a switch row in
 * hpfs_devconfig. The portal hook returns a map from the app ID to the IDs of menus whose form ID
 * is in the group to hide, found through the app's cached menu metadata.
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

public class HPFSMenuPlugin implements IPortalAppMenuExtService {

    private static final Log LOG = LogFactory.getLog(HPFSMenuPlugin.class);

    /**
     * 服务流程的应用ID
     */
    private static final String HPFS_APP_ID = "1XL6VIDTDRXN";
    /**
     * 服务流程开关
     */
    private static final String HPFS_SWITCH_MENU_CONFIG = "hpfs_switch_menu_config";
    /**
     * 旧的菜单集合
     */
    private static final Set<String> OLD_MENU_SET = new HashSet<>();

    /**
     * Form IDs of the new menus, which are hidden when the switch value is "0".
     */
    private static final Set<String> NEW_MENU_SET = new HashSet<>();

    static {
        // 发起要素管理
        OLD_MENU_SET.add("hpfs_chgguidebase");
        // 服务要素策略管理
        OLD_MENU_SET.add("hpfs_chgtactic");
        // 动作插件配置
        OLD_MENU_SET.add("hpfs_chgplugin");
        // 动作管理
        NEW_MENU_SET.add("hpfs_chgaction");
        // 服务关联表单管理
        NEW_MENU_SET.add("hpfs_filemapmanager");
    }

    @Override
    public Map<String, Set<String>> getHideMenuIdsByBizAppIds(Long userId, Map<String, Set<String>> appIdAndMenuIdMap) {
        try {
            Set<String> menuIdSet = appIdAndMenuIdMap.get(HPFS_APP_ID);
            // Returns null when the request holds no menus for this app; any exception is logged
            // and also yields null.
            if (CollectionUtils.isEmpty(menuIdSet)) {
                return null;
            }
            Map<String, Set<String>> result = new HashMap<>(16);
            //返回需要隐藏的菜单id
            result.put(HPFS_APP_ID, this.getHideMenu());
            return result;
        } catch (Exception ex) {
            LOG.error(ex);
            return null;
        }
    }

    private Set<String> getHideMenu() {
        // Only the row whose businesskey equals the switch key is read.
        DynamicObject configParam = QueryServiceHelper.queryOne("hpfs_devconfig", "businesskey,businessvalue",
                new QFilter[]{new QFilter("businesskey", "=", HPFS_SWITCH_MENU_CONFIG)});
        Set<String> needHideSet = new HashSet<>();
        // A missing row, or a value other than "0" or "1", hides nothing. The result is then an
        // empty set and both groups stay visible.
        if (configParam != null) {
            String businessvalue = configParam.getString("businessvalue");
            if ("0".equals(businessvalue)) {
                // 使用旧菜单，隐藏新菜单
                needHideSet.addAll(NEW_MENU_SET);
            } else if ("1".equals(businessvalue)) {
                // 使用新菜单，隐藏旧菜单
                needHideSet.addAll(OLD_MENU_SET);
            }
        }
        List<AppMenuInfo> appMenusInfoByAppId = AppMetadataCache.getAppMenusInfoByAppId(HPFS_APP_ID);
        // The form-ID sets are mapped back to menu IDs, so every menu that opens a listed form is
        // hidden.
        return appMenusInfoByAppId
                .stream()
                .filter(appMenusInfo -> needHideSet.contains(appMenusInfo.getFormId()))
                .map(AppMenuInfo::getId).collect(Collectors.toSet());
    }
}
