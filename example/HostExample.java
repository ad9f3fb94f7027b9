/*
 * Runs the HR filter and menu plug-ins end to end, the way the host platform calls them. hostData
 * first loads table rows into QueryServiceHelper, menu trees into AppMetadataCache, org grants
 * into PermissionServiceHelper, the current user into RequestContext, and an HR service answer
 * built from HR_IDS into DispatchServiceHelper. main then builds each plug-in's event or context
 * and prints what the plug-in produced. The steps are the historical org picker with a good and a
 * malformed searchdate, the structure-scoped org picker without and with a cached project id, the
 * person picker, the two current-HR-user condition variables, and the three portal menu hooks.
 */
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.AppMenuInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.filter.ConditionVariableContext;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.filter.FilterRow;
import kd.bos.entity.filter.IConditionVariableAnalysis;
import kd.bos.exception.KDBizException;
import kd.bos.ext.hr.filter.AdminOrgF7FastFilter;
import kd.bos.ext.hr.filter.AdminOrgHisF7FastFilter;
import kd.bos.ext.hr.filter.PersonF7FastFilter;
import kd.bos.ext.hr.filter.comparetypeconfig.CurrentHrUserAnalysis;
import kd.bos.ext.hr.filter.comparetypeconfig.NotCurrentHrUserAnalysis;
import kd.bos.ext.hr.menu.HOMSMenuPlugin;
import kd.bos.ext.hr.menu.HPFSMenuPlugin;
import kd.bos.ext.hr.menu.HSPMNewFileMenuPlugin;
import kd.bos.ext.hr.metadata.edit.QueryEdit;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BaseDataCustomControllerEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.portal.service.IPortalAppMenuExtService;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * Plays the host platform's part on the stand-in in stubs/: gives it data, then calls each plug-in as the host would.
 */
public class HostExample {
    /**
     * The one user the whole run acts for: it keys HR_IDS, holds the org grant, is the request's
     * current user, is what the condition context supplies, and is what the menu hooks receive.
     */
    private static final long USER_ID = 100L;
    // The example's own table: user id to person, employee and depemp ids.
    private static final Map<Long, long[]> HR_IDS = Collections.singletonMap(USER_ID, new long[] {500L, 600L, 700L});

    public static void main(String[] args) {
        // Must run before any plug-in is created, because the person picker test notes that labor
        // relation statuses are read once, when PersonF7FastFilter loads.
        hostData();

        // 1. historical org picker
        AdminOrgHisF7FastFilter hisFilter = new AdminOrgHisF7FastFilter();
        // Text in yyyy-MM-dd form; the tests expect the resulting filter to be iscurrentversion =
        // 0, datastatus in [1, 2] and bsed <= date <= bsled.
        ListShowParameter list = listOf("searchdate", "2024-06-30");
        hisFilter.buildBaseDataCoreFilter(new BaseDataCustomControllerEvent(new BasedataEdit(), list));
        // This picker writes into the list's filter parameter, whereas step 2's picker adds its
        // filters to the event.
        System.out.println("1. version filter: " + list.getListFilterParameter().getQFilters());
        try {
            // Month 13 and letters do not fit yyyy-MM-dd, so this call throws KDBizException,
            // which the tests also expect.
            hisFilter.buildBaseDataCoreFilter(new BaseDataCustomControllerEvent(new BasedataEdit(), listOf("searchdate", "2024/13/xx")));
        } catch (KDBizException e) {
            System.out.println("1. bad date: " + e.getMessage());
        }

        // 2. structure-scoped org picker, from the config, then from the page cache
        AdminOrgF7FastFilter orgFilter = new AdminOrgF7FastFilter();
        // A null cached id means the page cache answers nothing, so the project ids 1010 and 2001
        // come from the config row for hrpi_empposorgrel and adminorg.
        BaseDataCustomControllerEvent event = new BaseDataCustomControllerEvent(edit(new BasedataEdit(), null), listOf());
        orgFilter.buildBaseDataCoreFilter(event);
        // By the tests' rules, project 2001's current rows give boid 11 and 12 (14 is not the
        // current version), and project 1010 contributes isvirtualorg = 0 instead of ids.
        System.out.println("2. from config: " + event.getQFilters());
        // With 2001 cached, the config is not consulted, as the cache-wins test shows, so only
        // project 2001's structure rows count.
        event = new BaseDataCustomControllerEvent(edit(new BasedataEdit(), "2001"), listOf());
        orgFilter.buildBaseDataCoreFilter(event);
        System.out.println("2. from page cache: " + event.getQFilters());

        // 3. person picker
        QueryEdit queryEdit = edit(new QueryEdit(), null);
        // The list form id selects the filter branch; for hrpi_personf7querylist the tests show
        // the filter depending on isAllowInfoClassifyEdit.
        queryEdit.setBillFormId("hrpi_personf7querylist");
        // True also admits leaving persons: status 1 (period 1010) and status 2 (period 1020)
        // should appear as laborrelstatus in [1] OR laborrelstatus in [2].
        list = listOf("isAllowInfoClassifyEdit", true);
        new PersonF7FastFilter().buildBaseDataCoreFilter(new BaseDataCustomControllerEvent(queryEdit, list));
        System.out.println("3. person filter: " + list.getListFilterParameter().getQFilters());

        // 4. and 5. condition variables
        analyse("4.", new CurrentHrUserAnalysis());
        // Both variables get the same "in" context here, while the tests pair
        // NotCurrentHrUserAnalysis with "not in".
        analyse("5.", new NotCurrentHrUserAnalysis());

        // 6. to 8. portal menu hooks
        Map<String, Set<String>> requested = new HashMap<>();
        // Each of these app ids has menus set in hostData, and the request maps each one to all of
        // its own menu ids.
        for (String appId : new String[] {"217WYC/L9U7E", "1XL6VIDTDRXN", "1WXBPN7+OHJZ", "1WXBRRPS+/I5", "1WX49GDDDZ0V", "1WTT6K3V3TD/"}) {
            requested.put(appId, AppMetadataCache.getAppMenusInfoByAppId(appId).stream().map(AppMenuInfo::getId).collect(Collectors.toSet()));
        }
        IPortalAppMenuExtService[] hooks = {new HOMSMenuPlugin(), new HPFSMenuPlugin(), new HSPMNewFileMenuPlugin()};
        for (int i = 0; i < hooks.length; i++) {
            // i + 6 labels the hooks 6, 7 and 8 so they follow the five steps above.
            System.out.println((i + 6) + ". hidden menus: " + hooks[i].getHideMenuIdsByBizAppIds(USER_ID, requested));
        }
    }

    /**
     * Each setRows call replaces that table's rows; the tests rely on this when they empty a table
     * by passing no rows.
     */
    private static void hostData() {
        QueryServiceHelper.setRows("hbss_laborrelstatus",
                new DynamicObject("id", 1L, "labrelstatusprd", 1010L, "enable", "1"),
                new DynamicObject("id", 2L, "labrelstatusprd", 1020L, "enable", "1"));
        // The config scopes field adminorg of entity hrpi_empposorgrel to structure projects 1010
        // and 2001, nested as entry, sub-entry and structproject id.
        QueryServiceHelper.setRows("haos_structproconfig", new DynamicObject("entitytype", "hrpi_empposorgrel",
                "entryentity", new DynamicObjectCollection(new DynamicObject("propkey", "adminorg",
                        "subentryentity", new DynamicObjectCollection(
                                new DynamicObject("structproject", new DynamicObject("id", 1010L)),
                                new DynamicObject("structproject", new DynamicObject("id", 2001L)))))));
        QueryServiceHelper.setRows("haos_adminorgstruct",
                new DynamicObject("structproject", 2001L, "adminorg", 11L, "iscurrentversion", "1", "enable", "1"),
                new DynamicObject("structproject", 2001L, "adminorg", 12L, "iscurrentversion", "1", "enable", "1"),
                new DynamicObject("structproject", 1010L, "adminorg", 13L, "iscurrentversion", "1", "enable", "1"),
                new DynamicObject("structproject", 2001L, "adminorg", 14L, "iscurrentversion", "0", "enable", "1"));
        // Per the menu tests, menu switch '1' hides hpfs_chgguidebase and hpfs_chgplugin, and
        // archive switch '0' hides the reform lists, here a2's ham_ermanfilereformlist.
        QueryServiceHelper.setRows("hpfs_devconfig",
                new DynamicObject("businesskey", "hpfs_switch_menu_config", "businessvalue", "1"),
                new DynamicObject("businesskey", "hpfs_switch_new_file", "businessvalue", "0"));
        // With the new chart switched on, the tests hide homs_cardstyle, which is m1 here.
        QueryServiceHelper.setRows("haos_odcconfigparam", new DynamicObject("number", "isUseNewStructureChart", "value", "1"));
        // Lower-cased, prefix CSP1 of second-level menu 1802202898084539393 names the permission
        // page haos_cusempposorgrel_csp1 that is granted below.
        QueryServiceHelper.setRows("hbss_numberprefix", new DynamicObject("id", 1802202898084539393L, "numberprefix", "CSP1"));
        QueryServiceHelper.setRows("haos_customstructproject",
                new DynamicObject("id", 3001L, "org", 11L), new DynamicObject("id", 3002L, "org", 12L));

        // Menu 1802202898084539392 is the parent of second-level menu 1802202898084539393, which
        // holds project menus 3001 (org 11) and 3002 (org 12).
        AppMetadataCache.setAppMenus("217WYC/L9U7E", new AppMenuInfo("m1", "homs_cardstyle", null),
                new AppMenuInfo("m2", "homs_orgchart_new", null), new AppMenuInfo("1802202898084539392", null, null),
                new AppMenuInfo("1802202898084539393", null, "1802202898084539392"),
                new AppMenuInfo("3001", "haos_structprojecttab", "1802202898084539393"),
                new AppMenuInfo("3002", "haos_structprojecttab", "1802202898084539393"));
        AppMetadataCache.setAppMenus("1XL6VIDTDRXN", new AppMenuInfo("p1", "hpfs_chgtactic", null),
                new AppMenuInfo("p2", "hpfs_chgaction", null));
        AppMetadataCache.setAppMenus("1WXBPN7+OHJZ", new AppMenuInfo("s1", "hspm_erfilelist", null),
                new AppMenuInfo("s2", "hspm_erfilelistreform", null));
        AppMetadataCache.setAppMenus("1WXBRRPS+/I5", new AppMenuInfo("a1", "ham_ermanfilelist", null),
                new AppMenuInfo("a2", "ham_ermanfilereformlist", null));
        AppMetadataCache.setAppMenus("1WX49GDDDZ0V", new AppMenuInfo("d1", "hdm_partfilereformlist", null));
        AppMetadataCache.setAppMenus("1WTT6K3V3TD/", new AppMenuInfo("t1", "htm_erfilereformlist", null));

        // Only org 11 is visible on that page, so 3002 should be hidden; 3001 stays, which keeps
        // its parent menus.
        PermissionServiceHelper.setGrants(USER_ID, Collections.singletonMap("haos_cusempposorgrel_csp1",
                new HasPermOrgResult(false, Arrays.asList(11L))));
        RequestContext.get().setCurrUserId(USER_ID);
        // params[1] carries the user ids, and each one gets a single relation from HR_IDS, for
        // user 100 that is person 500, employee 600 and depemp 700, under success true.
        DispatchServiceHelper.register("IHRPIDepempService", "listPersonAllEmpOrgRel", params -> {
            Map<Long, List<Map<String, Object>>> data = new HashMap<>();
            for (Long userId : (List<Long>) params[1]) {
                long[] ids = HR_IDS.get(userId);
                Map<String, Object> rel = new HashMap<>();
                rel.put("person_id", ids[0]);
                rel.put("employee_id", ids[1]);
                rel.put("depemp_id", ids[2]);
                data.put(userId, Collections.singletonList(rel));
            }
            Map<String, Object> answer = new HashMap<>();
            answer.put("success", true);
            answer.put("data", data);
            return answer;
        });
    }

    private static ListShowParameter listOf(Object... params) {
        ListShowParameter list = new ListShowParameter();
        for (int i = 0; i < params.length; i += 2) {
            list.getCustomParams().put((String) params[i], params[i + 1]);
        }
        return list;
    }

    /** Puts the edit on a view of entity hrpi_empposorgrel, field adminorg, with the project id cached, if any. */
    private static <T extends BasedataEdit> T edit(T edit, String cachedProjectId) {
        IPageCache cache = key -> "fastFilterStructProjectId".equals(key) ? cachedProjectId : null;
        edit.setFieldKey("adminorg");
        edit.setView(new IFormView() {
            public IPageCache getPageCache() {
                return cache;
            }

            public String getEntityId() {
                return "hrpi_empposorgrel";
            }
        });
        return edit;
    }

    private static void analyse(String job, IConditionVariableAnalysis analysis) {
        ConditionVariableContext ctx = new ConditionVariableContext(() -> USER_ID,
                new FilterRow(new FilterField("person", "entry.person", "hrpi_personf7query")), false, -5, "in");
        analysis.getVariableFilter(ctx);
        analysis.getScriptFilter(ctx);
        System.out.println(job + " filter: " + ctx.getQFilter() + "; text: " + ctx.getFilter() + "; script: " + ctx.getScript());
    }
}
