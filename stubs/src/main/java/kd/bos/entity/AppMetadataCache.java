package kd.bos.entity;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the host platform: the menus set for each app.
 */
public class AppMetadataCache {
    private static final Map<String, List<AppMenuInfo>> MENUS = new HashMap<>();

    /**
     * The host's part: sets the menus of an app.
     */
    public static void setAppMenus(String appId, AppMenuInfo... menus) {
        MENUS.put(appId, Arrays.asList(menus));
    }

    public static List<AppMenuInfo> getAppMenusInfoByAppId(String appId) {
        return MENUS.getOrDefault(appId, Collections.emptyList());
    }
}
