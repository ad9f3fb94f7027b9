/*
 * Checks PersonF7FastFilter's preset list filter. Every case starts from BASE, and the list form
 * id carried by a QueryEdit source selects the extra clauses. The custom params
 * isAllowInfoClassifyEdit and querylastonbrd change some of those clauses. Labor relation statuses
 * are loaded once for the class, and each filter is compared as whole text, so clause order
 * matters.
 */
package kd.bos.ext.hr.filter;

import static org.junit.Assert.assertEquals;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.ext.hr.metadata.edit.QueryEdit;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BaseDataCustomControllerEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * The person pickers' preset filter, one for each list form of the query field.
 */
public class PersonF7FastFilterTest {

    /**
     * Clauses that every source gets, even one that is not a QueryEdit.
     */
    private static final String BASE = "iscurrentversion = 1 AND initstatus = 2 AND datastatus = 1";

    @BeforeClass
    public static void laborRelStatuses() {
        // Read once, when PersonF7FastFilter loads: on-board 1, leaving 2 and 4; 3 is disabled.
        QueryServiceHelper.setRows("hbss_laborrelstatus",
                new DynamicObject("id", 1L, "labrelstatusprd", 1010L, "enable", "1"),
                new DynamicObject("id", 2L, "labrelstatusprd", 1020L, "enable", "1"),
                new DynamicObject("id", 3L, "labrelstatusprd", 1010L, "enable", "0"),
                new DynamicObject("id", 4L, "labrelstatusprd", 1020L, "enable", "1"));
    }

    /**
     * A null param leaves the custom params empty; the result is read back from the list's filter
     * parameter, where this picker writes.
     */
    private static String filterFor(Object source, String param, Object value) {
        ListShowParameter list = new ListShowParameter();
        if (param != null) {
            list.getCustomParams().put(param, value);
        }
        new PersonF7FastFilter().buildBaseDataCoreFilter(new BaseDataCustomControllerEvent(source, list));
        return list.getListFilterParameter().getQFilters().toString();
    }

    private static QueryEdit queryEdit(String billFormId) {
        QueryEdit edit = new QueryEdit();
        edit.setBillFormId(billFormId);
        return edit;
    }

    @Test
    public void personListWithInfoClassifyShowsOnBoardAndLeavingPersons() {
        // With info classify edit on, statuses are on-board [1] OR leaving [2, 4], with disabled 3
        // absent, and leaving persons also pass through islatestrecord with businessstatus 2.
        assertEquals("[" + BASE + " AND ((hrpi_empposorgrel.islatestrecord = 1 AND hrpi_empposorgrel.businessstatus = 2)"
                + " OR hrpi_empposorgrel.businessstatus = 1) AND hrpi_empentrel.islatestrecord = 1"
                + " AND hrpi_empposorgrel.empposing = 1 AND (hrpi_empentrel.laborrelstatus in [1]"
                + " OR hrpi_empentrel.laborrelstatus in [2, 4]) AND hrpi_empentrel.iscurrentversion = 1]",
                filterFor(queryEdit("hrpi_personf7querylist"), "isAllowInfoClassifyEdit", true));
    }

    @Test
    public void personListWithoutInfoClassifyShowsOnBoardPersons() {
        // With it off, only businessstatus 1 and on-board status [1] remain.
        assertEquals("[" + BASE + " AND hrpi_empposorgrel.businessstatus = 1 AND hrpi_empentrel.islatestrecord = 1"
                + " AND hrpi_empposorgrel.empposing = 1 AND hrpi_empentrel.laborrelstatus in [1]"
                + " AND hrpi_empentrel.iscurrentversion = 1]",
                filterFor(queryEdit("hrpi_personf7querylist"), "isAllowInfoClassifyEdit", false));
    }

    @Test
    public void eachOtherListFormHasItsOwnFilter() {
        Map<String, String> expected = new LinkedHashMap<>();
        // The depemp list filters on otclassify 1010, the on-board period, while the deppromember
        // list uses 1020.
        expected.put("hrpi_depempf7querylist", " AND otclassify = 1010 AND hrpi_empposorgrel.iscurrentversion = 1"
                + " AND hrpi_empentrel.iscurrentversion = 1 AND hrpi_person.iscurrentversion = 1");
        String employees = " AND islatestrecord = 1 AND businessstatus = 1 AND hrpi_empposorgrel.businessstatus = 1"
                + " AND hrpi_empposorgrel.iscurrentversion = 1 AND hrpi_person.iscurrentversion = 1";
        expected.put("hrpi_employeef7querylist", employees);
        expected.put("hrpi_empf7redlistvague", employees);
        expected.put("hrpi_deppromemberf7list", " AND otclassify = 1020");
        // The quit list takes leaving statuses 2 and 4, the enabled statuses of period 1020.
        expected.put("hrpi_employeequitf7list", " AND laborrelstatus in [2, 4] AND hrpi_empposorgrel.islatestrecord = 1");
        expected.put("hrpi_employeelist", " AND hrpi_empposorgrel.iscurrentversion = 1");
        expected.put("hrpi_latestemployeelist", " AND hrpi_empposorgrel.iscurrentversion = 1 AND hrpi_empposorgrel.isprimary = 1"
                + " AND hrpi_empposorgrel.datastatus = 1 AND islatestrecord = 1 AND (hrpi_empposorgrel.islatestrecord = 1"
                + " OR hrpi_empposorgrel.businessstatus = 1)");
        // The unlisted form id hrpi_otherlist still gets the on-board status clause, reached
        // through hrpi_empposorgrel.employee.
        expected.put("hrpi_otherlist", " AND hrpi_empposorgrel.employee.laborrelstatus in [1]");
        for (Map.Entry<String, String> form : expected.entrySet()) {
            // The form id is the assertion message, so a failure names the list whose filter
            // differs.
            assertEquals(form.getKey(), "[" + BASE + form.getValue() + "]", filterFor(queryEdit(form.getKey()), null, null));
        }
    }

    @Test
    public void quitListWithQueryLastOnBoardFindsNothing() {
        // querylastonbrd appends 1 != 1, which no row satisfies, so the quit list comes back
        // empty.
        assertEquals("[" + BASE + " AND laborrelstatus in [2, 4] AND hrpi_empposorgrel.islatestrecord = 1 AND 1 != 1]",
                filterFor(queryEdit("hrpi_employeequitf7list"), "querylastonbrd", "querylastonbrd"));
    }

    @Test
    public void sourceThatIsNotQueryEditGetsBaseFilterOnly() {
        // A plain BasedataEdit has no list form id, so only BASE applies.
        assertEquals("[" + BASE + "]", filterFor(new BasedataEdit(), null, null));
    }
}
