/*
 * Checks the three portal menu hooks against shared setup: menu trees for six apps, structure
 * project menus under SEC_A and SEC_B with number prefixes CSPA and CSPB, project-to-org rows, and
 * no chart switch row. Each test sets switch rows or org grants, calls a hook through hide with
 * one requested id per app, and compares the app-to-hidden-ids map. For HOMSMenuPlugin, the tests
 * expect the chart menu to follow its switch and project menus to follow the user's org grants,
 * with empty parents removed. For the other two hooks, they expect the hidden menus to follow a
 * devconfig switch.
 */
package kd.bos.ext.hr.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.AppMenuInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.portal.service.IPortalAppMenuExtService;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * The portal menu hooks: old or new menus by their switch, and HOMS structure project menus by permission.
 */
public class MenuPluginsTest {

    private static final long USER_ID = 100L;
    private static final String HOMS = "217WYC/L9U7E";
    private static final String HPFS = "1XL6VIDTDRXN";
    private static final String HSPM = "1WXBPN7+OHJZ";
    private static final String HAM = "1WXBRRPS+/I5";
    private static final String HDM = "1WX49GDDDZ0V";
    private static final String HTM = "1WTT6K3V3TD/";
    /**
     * OTHER is the parent of both second-level menus and is hidden only when both of them are.
     */
    private static final String OTHER = "1802202898084539392";
    /**
     * These menu ids equal the hbss_numberprefix row ids, which is how each second-level menu gets
     * its prefix.
     */
    private static final String SEC_A = "1802202898084539393";
    private static final String SEC_B = "1802202898084539394";

    @Before
    public void setUp() {
        // Projects 3001 and 3002 sit under SEC_A, and 3003 sits under SEC_B.
        AppMetadataCache.setAppMenus(HOMS, new AppMenuInfo("old", "homs_cardstyle", null),
                new AppMenuInfo("new", "homs_orgchart_new", null), new AppMenuInfo(OTHER, null, null),
                new AppMenuInfo(SEC_A, null, OTHER), new AppMenuInfo(SEC_B, null, OTHER),
                new AppMenuInfo("3001", "haos_structprojecttab", SEC_A), new AppMenuInfo("3002", "haos_structprojecttab", SEC_A),
                new AppMenuInfo("3003", "haos_structprojecttab", SEC_B));
        AppMetadataCache.setAppMenus(HPFS, new AppMenuInfo("p1", "hpfs_chgguidebase", null),
                new AppMenuInfo("p2", "hpfs_chgplugin", null), new AppMenuInfo("p3", "hpfs_chgaction", null),
                new AppMenuInfo("p4", "hpfs_filemapmanager", null));
        AppMetadataCache.setAppMenus(HSPM, new AppMenuInfo("s1", "hspm_erfilelist", null),
                new AppMenuInfo("s2", "hspm_fileviewconfig", null));
        AppMetadataCache.setAppMenus(HAM, new AppMenuInfo("a1", "ham_ermanfilelist", null),
                new AppMenuInfo("a2", "ham_ermanfilereformlist", null));
        AppMetadataCache.setAppMenus(HDM, new AppMenuInfo("d1", "hspm_parttimefilelist", null),
                new AppMenuInfo("d2", "hdm_partfilereformlist", null));
        AppMetadataCache.setAppMenus(HTM, new AppMenuInfo("t1", "htm_erfilelist", null),
                new AppMenuInfo("t2", "htm_erfilereformlist", null));
        // With no switch row, the tests expect the new chart menu to be hidden.
        QueryServiceHelper.setRows("haos_odcconfigparam");
        // Lower-cased, CSPA and CSPB form the permission page names, for example
        // haos_cusempposorgrel_cspa.
        QueryServiceHelper.setRows("hbss_numberprefix", new DynamicObject("id", Long.valueOf(SEC_A), "numberprefix", "CSPA"),
                new DynamicObject("id", Long.valueOf(SEC_B), "numberprefix", "CSPB"));
        QueryServiceHelper.setRows("haos_customstructproject", new DynamicObject("id", 3001L, "org", 11L),
                new DynamicObject("id", 3002L, "org", 12L), new DynamicObject("id", 3003L, "org", 13L));
        RequestContext.get().setCurrUserId(USER_ID);
    }

    /**
     * Replaces every hpfs_devconfig row with this one, so only the last switch set counts.
     */
    private static void switchTo(String key, String value) {
        QueryServiceHelper.setRows("hpfs_devconfig", new DynamicObject("businesskey", key, "businessvalue", value));
    }

    private static void grants(Map<String, HasPermOrgResult> orgsByPage) {
        PermissionServiceHelper.setGrants(USER_ID, orgsByPage);
    }

    private static HasPermOrgResult orgs(Long... orgIds) {
        return new HasPermOrgResult(false, Arrays.asList(orgIds));
    }

    /**
     * Each app requests only "any", yet the hidden sets name real menus, so only the app ids
     * matter to these hooks.
     */
    private static Map<String, Set<String>> hide(IPortalAppMenuExtService hook, String... appIds) {
        Map<String, Set<String>> requested = new HashMap<>();
        for (String appId : appIds) {
            requested.put(appId, Collections.singleton("any"));
        }
        return hook.getHideMenuIdsByBizAppIds(USER_ID, requested);
    }

    private static Set<String> set(String... ids) {
        return new HashSet<>(Arrays.asList(ids));
    }

    @Test
    public void homsNewChartHidesOldChartAndProjectsOutsideUserOrgs() {
        QueryServiceHelper.setRows("haos_odcconfigparam", new DynamicObject("number", "isUseNewStructureChart", "value", "1"));
        Map<String, HasPermOrgResult> byPage = new HashMap<>();
        // Org 11 on CSPA keeps 3001 and drops 3002 (org 12), and the all-org grant on CSPB's
        // haos_customorole page keeps 3003, so only old and 3002 are hidden.
        byPage.put("haos_cusempposorgrel_cspa", orgs(11L));
        byPage.put("haos_customorole_cspb", new HasPermOrgResult(true, null));
        grants(byPage);
        assertEquals(Collections.singletonMap(HOMS, set("old", "3002")), hide(new HOMSMenuPlugin(), HOMS));
    }

    @Test
    public void homsWithoutSwitchRowHidesNewChartAndParentWithItsLastChild() {
        Map<String, HasPermOrgResult> byPage = new HashMap<>();
        byPage.put("haos_cusempposorgrel_cspa", orgs(11L, 12L));
        // CSPA sees 11 and 12, so 3001 and 3002 stay; CSPB sees only 11, so 3003 (org 13) goes,
        // and SEC_B, left with no child, goes too.
        byPage.put("haos_cusadminorgteam_cspb", orgs(11L));
        grants(byPage);
        assertEquals(set("new", "3003", SEC_B), hide(new HOMSMenuPlugin(), HOMS).get(HOMS));
    }

    @Test
    public void homsAllOrgPermissionKeepsAllProjects() {
        Map<String, HasPermOrgResult> byPage = new HashMap<>();
        byPage.put("haos_cusempposorgrel_cspa", new HasPermOrgResult(true, null));
        byPage.put("haos_cusempposorgrel_cspb", new HasPermOrgResult(true, null));
        grants(byPage);
        // All-org grants on both pages keep every project, leaving only the new chart hidden.
        assertEquals(set("new"), hide(new HOMSMenuPlugin(), HOMS).get(HOMS));
    }

    @Test
    public void homsHidesOtherMenuWhenAllSecondLevelMenusGo() {
        // No orgs on CSPA and no grant for CSPB drop all three projects, then both second-level
        // menus, then OTHER.
        grants(Collections.singletonMap("haos_cusempposorgrel_cspa", orgs()));
        assertEquals(set("new", SEC_A, SEC_B, OTHER), hide(new HOMSMenuPlugin(), HOMS).get(HOMS));
    }

    @Test
    public void hooksAnswerNothingForAppsNotRequested() {
        // The HOMS and HPFS hooks return null for an app they do not handle, while the archive
        // hook returns an empty map.
        assertNull(hide(new HOMSMenuPlugin(), HPFS));
        assertNull(hide(new HPFSMenuPlugin(), HOMS));
        assertEquals(Collections.emptyMap(), hide(new HSPMNewFileMenuPlugin(), HOMS));
    }

    @Test
    public void hpfsSwitchHidesOldOrNewMenus() {
        switchTo("hpfs_switch_menu_config", "1");
        // Value '1' hides p1 and p2, and '0' hides p3 and p4; a row with another key hides
        // nothing, yet the app still gets an empty set.
        assertEquals(Collections.singletonMap(HPFS, set("p1", "p2")), hide(new HPFSMenuPlugin(), HPFS));
        switchTo("hpfs_switch_menu_config", "0");
        assertEquals(set("p3", "p4"), hide(new HPFSMenuPlugin(), HPFS).get(HPFS));
        switchTo("other_switch", "1");
        assertEquals(set(), hide(new HPFSMenuPlugin(), HPFS).get(HPFS));
    }

    @Test
    public void archiveSwitchHidesOldOrNewMenusOfEachRequestedApp() {
        // Value '1' hides each app's first list menu and '0' hides its second, the same way for
        // all four apps.
        switchTo("hpfs_switch_new_file", "1");
        Map<String, Set<String>> hidden = new HashMap<>();
        hidden.put(HSPM, set("s1"));
        hidden.put(HAM, set("a1"));
        hidden.put(HDM, set("d1"));
        hidden.put(HTM, set("t1"));
        assertEquals(hidden, hide(new HSPMNewFileMenuPlugin(), HSPM, HAM, HDM, HTM));
        switchTo("hpfs_switch_new_file", "0");
        hidden.put(HSPM, set("s2"));
        hidden.put(HAM, set("a2"));
        hidden.put(HDM, set("d2"));
        hidden.put(HTM, set("t2"));
        assertEquals(hidden, hide(new HSPMNewFileMenuPlugin(), HSPM, HAM, HDM, HTM));
        switchTo("other_switch", "1");
        // Without the switch row the app still appears in the answer, with an empty set.
        assertEquals(Collections.singletonMap(HAM, set()), hide(new HSPMNewFileMenuPlugin(), HAM));
    }
}
