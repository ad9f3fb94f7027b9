/*
 * Checks how AdminOrgF7FastFilter turns structure projects into org filters on the event. setUp
 * configures projects 2001 and 1010 for adminorg of hrpi_empposorgrel and loads six structure
 * rows. Each test fakes a view through onView, runs the filter through addedFilters and compares
 * the event's QFilters as text. The cases cover the config path, a project id cached on the page,
 * a filter column with a dotted field name, a search date, and missing config or rows.
 */
package kd.bos.ext.hr.filter;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityType;
import kd.bos.filter.CommonBaseDataFilterColumn;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BaseDataCustomControllerEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * The structure-scoped org picker: project ids from the page cache or the config, orgs of their structures.
 */
public class AdminOrgF7FastFilterTest {

    /**
     * Runs before each test, so a test that replaces a table's rows does not affect the next one.
     */
    @Before
    public void setUp() {
        QueryServiceHelper.setRows("haos_structproconfig", new DynamicObject("entitytype", "hrpi_empposorgrel",
                "entryentity", new DynamicObjectCollection(new DynamicObject("propkey", "adminorg",
                        "subentryentity", new DynamicObjectCollection(
                                new DynamicObject("structproject", new DynamicObject("id", 2001L)),
                                new DynamicObject("structproject", new DynamicObject("id", 1010L)))))));
        // Each row is dropped for a different reason: 14 is not the current version, 15 is
        // disabled, 16 belongs to unconfigured project 3001, and 13 belongs to 1010, whose orgs
        // are not listed by id.
        QueryServiceHelper.setRows("haos_adminorgstruct",
                struct(2001L, 11L, "1", "1"), struct(2001L, 12L, "1", "1"), struct(1010L, 13L, "1", "1"),
                struct(2001L, 14L, "0", "1"), struct(2001L, 15L, "1", "0"), struct(3001L, 16L, "1", "1"));
    }

    private static DynamicObject struct(long project, long org, String current, String enable) {
        return new DynamicObject("structproject", project, "adminorg", org, "iscurrentversion", current, "enable", enable);
    }

    /** Puts the control on a view of the entity, with the project id cached on the page, if any. */
    private static <T extends Control> T onView(T control, String entityId, String cachedProjectId) {
        // Only the key fastFilterStructProjectId returns a value, and a null cachedProjectId reads
        // as nothing cached.
        IPageCache cache = key -> "fastFilterStructProjectId".equals(key) ? cachedProjectId : null;
        control.setView(new IFormView() {
            public IPageCache getPageCache() {
                return cache;
            }

            public String getEntityId() {
                return entityId;
            }
        });
        return control;
    }

    private static BasedataEdit edit(String entityId, String cachedProjectId) {
        BasedataEdit edit = onView(new BasedataEdit(), entityId, cachedProjectId);
        edit.setFieldKey("adminorg");
        return edit;
    }

    private static String addedFilters(Object source, ListShowParameter list) {
        BaseDataCustomControllerEvent event = new BaseDataCustomControllerEvent(source, list);
        new AdminOrgF7FastFilter().buildBaseDataCoreFilter(event);
        return event.getQFilters().toString();
    }

    @Test
    public void configuredProjectsGiveTheirCurrentOrgsAndProject1010NonVirtualOrgs() {
        // Project 2001 keeps only its current, enabled orgs 11 and 12, while project 1010 adds
        // isvirtualorg = 0 instead of ids.
        assertEquals("[boid in [11, 12] OR isvirtualorg = 0]", addedFilters(edit("hrpi_empposorgrel", null), new ListShowParameter()));
    }

    @Test
    public void projectIdInPageCacheWinsOverConfig() {
        // Cached 3001 replaces the configured projects, so only org 16 is listed and no 1010
        // clause appears.
        assertEquals("[boid in [16]]", addedFilters(edit("hrpi_empposorgrel", "3001"), new ListShowParameter()));
    }

    @Test
    public void configFoundForFilterColumnByFirstPartOfDottedField() {
        CommonBaseDataFilterColumn column = onView(new CommonBaseDataFilterColumn(), "other_list", null);
        column.setEntityType(new EntityType("hrpi_empposorgrel"));
        // The column's adminorg.name matches the config propkey by its part before the dot, and
        // the entity comes from the column's entity type rather than the view's other_list.
        column.setFieldName("adminorg.name");
        assertEquals("[boid in [11, 12] OR isvirtualorg = 0]", addedFilters(column, new ListShowParameter()));
    }

    @Test
    public void searchDateScopesStructuresToThatVersion() {
        // Row 17 is not current, yet its bsed to bsled span holds the search date, so it is kept,
        // while current row 11 is left out.
        QueryServiceHelper.setRows("haos_adminorgstruct", new DynamicObject("structproject", 2001L, "adminorg", 17L,
                "iscurrentversion", "0", "enable", "1", "datastatus", "2", "bsed", java.sql.Date.valueOf("2024-01-01"),
                "bsled", java.sql.Date.valueOf("2024-06-30")), struct(2001L, 11L, "1", "1"));
        ListShowParameter list = new ListShowParameter();
        list.getCustomParams().put("searchdate", "2024-06-30");
        assertEquals("[boid in [17]]", addedFilters(edit("hrpi_empposorgrel", null), list));
    }

    @Test
    public void noConfigRowOrNoStructRowsAddsNothing() {
        assertEquals("[]", addedFilters(edit("hrpi_unconfigured", null), new ListShowParameter()));
        // setRows with no rows empties the table, so the configured projects find no orgs.
        QueryServiceHelper.setRows("haos_adminorgstruct");
        assertEquals("[]", addedFilters(edit("hrpi_empposorgrel", null), new ListShowParameter()));
    }
}
