package kd.bos.servicehelper.permission;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import kd.bos.permission.api.HasPermOrgResult;

/**
 * Stand-in for the host platform: answers permission checks from the grants set for each user.
 */
public class PermissionServiceHelper {
    private static final Map<Long, Map<String, HasPermOrgResult>> GRANTS = new HashMap<>();

    /**
     * The host's part: sets a user's grants, the orgs granted on each page.
     */
    public static void setGrants(long userId, Map<String, HasPermOrgResult> orgsByPage) {
        GRANTS.put(userId, orgsByPage);
    }

    /**
     * Ignores appId and permItemId, unlike the platform, which checks that item.
     */
    public static boolean checkPermission(long userId, String appId, String entityNum, String permItemId) {
        return GRANTS.getOrDefault(userId, Collections.emptyMap()).containsKey(entityNum);
    }

    public static HasPermOrgResult getAllPermOrgs(long userId, String orgViewType, String appId, String entityNum,
            String permItemId, boolean includeSub) {
        HasPermOrgResult orgs = GRANTS.getOrDefault(userId, Collections.emptyMap()).get(entityNum);
        return orgs != null ? orgs : new HasPermOrgResult(false, Collections.emptyList());
    }
}
