/*
 * Checks that AdminOrgHisF7FastFilter turns the searchdate custom param, given as text or as a
 * Date, into a version filter on the list's filter parameter. It also checks that bad text throws
 * and that a missing param adds nothing.
 */
package kd.bos.ext.hr.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;

import kd.bos.exception.KDBizException;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BaseDataCustomControllerEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

/**
 * The historical org picker: the version filter from the searchdate param.
 */
public class AdminOrgHisF7FastFilterTest {

    /**
     * Local midnight of the search day; the expected text embeds its toString, so parsing the text
     * date must give the same instant.
     */
    private static final Date JUNE_30 = new GregorianCalendar(2024, Calendar.JUNE, 30).getTime();

    /**
     * A null searchDate leaves the param out entirely rather than putting a null value in.
     */
    private static List<QFilter> listFilters(Object searchDate) {
        ListShowParameter list = new ListShowParameter();
        if (searchDate != null) {
            list.getCustomParams().put("searchdate", searchDate);
        }
        new AdminOrgHisF7FastFilter().buildBaseDataCoreFilter(new BaseDataCustomControllerEvent(new BasedataEdit(), list));
        return list.getListFilterParameter().getQFilters();
    }

    @Test
    public void searchDateTextAddsVersionFilter() {
        assertEquals("[iscurrentversion = 0 AND datastatus in [1, 2] AND bsed <= " + JUNE_30 + " AND bsled >= " + JUNE_30 + "]",
                listFilters("2024-06-30").toString());
    }

    @Test
    public void searchDateAsDateGivesSameFilter() {
        // A Date value skips parsing and must give the same filter text as the parsed string.
        assertEquals(listFilters("2024-06-30").toString(), listFilters(JUNE_30).toString());
    }

    @Test(expected = KDBizException.class)
    public void badSearchDateTextThrows() {
        listFilters("2024/13/xx");
    }

    @Test
    public void noSearchDateAddsNothing() {
        assertTrue(listFilters(null).isEmpty());
    }
}
