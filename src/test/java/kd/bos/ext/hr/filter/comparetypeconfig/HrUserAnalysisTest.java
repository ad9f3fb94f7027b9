/*
 * Checks CurrentHrUserAnalysis and NotCurrentHrUserAnalysis. setUp registers an HR service answer
 * that maps each user asked for to person 500, employee 600 and depemp 700. analyse builds a
 * context for field entry.person and runs both the variable and the script step on it. The
 * assertions cover the QFilter, the filter text, the bound parameter and the script, which id each
 * reference entity picks, the fall-back to the user id, and what stays null when the service or
 * the entity does not fit.
 */
package kd.bos.ext.hr.filter.comparetypeconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.sql.Types;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.entity.filter.ConditionVariableContext;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.filter.FilterRow;
import kd.bos.entity.filter.IConditionVariableAnalysis;
import kd.bos.servicehelper.DispatchServiceHelper;

/**
 * The "current HR user" condition variables, through QueryPersonModelIdService.
 */
public class HrUserAnalysisTest {

    private static final long USER_ID = 100L;

    @Before
    public void setUp() {
        // Default is a successful answer that holds a relation for each user.
        answer(true, true);
    }

    /** Registers the HR service's answer: person 500, employee 600 and depemp 700 for each user asked, or for none. */
    @SuppressWarnings("unchecked")
    private static void answer(boolean success, boolean forUsers) {
        // Data is filled only when forUsers is true and the first param is "user"; otherwise it
        // stays empty, which the tests treat like a failed answer.
        DispatchServiceHelper.register("IHRPIDepempService", "listPersonAllEmpOrgRel", params -> {
            Map<String, Object> rel = new HashMap<>();
            rel.put("person_id", 500L);
            rel.put("employee_id", 600L);
            rel.put("depemp_id", 700L);
            Map<Long, List<Map<String, Object>>> data = new HashMap<>();
            if (forUsers && "user".equals(params[0])) {
                ((List<Long>) params[1]).forEach(userId -> data.put(userId, Collections.singletonList(rel)));
            }
            Map<String, Object> answer = new HashMap<>();
            answer.put("success", success);
            answer.put("data", data);
            return answer;
        });
    }

    private static ConditionVariableContext analyse(IConditionVariableAnalysis analysis, String refEntityId,
            boolean param, String operater) {
        // Types.BIGINT is the value type, param chooses between binding the ids as one parameter
        // and writing them into the text, and operater is the text operator.
        ConditionVariableContext ctx = new ConditionVariableContext(() -> USER_ID,
                new FilterRow(new FilterField("person", "entry.person", refEntityId)), param, Types.BIGINT, operater);
        // Both steps fill the same context, so one call lets a test check QFilter, text and script
        // together.
        analysis.getVariableFilter(ctx);
        analysis.getScriptFilter(ctx);
        return ctx;
    }

    @Test
    public void currentUserGivesInFilterTextAndScript() {
        ConditionVariableContext ctx = analyse(new CurrentHrUserAnalysis(), "hrpi_personf7query", false, "in");
        assertEquals("entry.person in [500]", ctx.getQFilter().toString());
        assertEquals("entry.person in [500]", ctx.getFilter());
        // The script drops the entry. prefix and lists the ids in parentheses.
        assertEquals("person in (500)", ctx.getScript());
    }

    @Test
    public void notCurrentUserGivesNotInFilterAndScript() {
        ConditionVariableContext ctx = analyse(new NotCurrentHrUserAnalysis(), "hrpi_personf7query", false, "not in");
        assertEquals("entry.person not in [500]", ctx.getQFilter().toString());
        assertEquals("entry.person not in [500]", ctx.getFilter());
        assertEquals("person not in (500)", ctx.getScript());
    }

    @Test
    public void paramModeBindsIdsToOneParameter() {
        // With param true the text holds ? and [500] is the single parameter's value; even with
        // operater null, the text reads in.
        ConditionVariableContext ctx = analyse(new CurrentHrUserAnalysis(), "hrpi_personf7query", true, null);
        assertEquals("entry.person in ?", ctx.getFilter());
        assertEquals(1, ctx.getParam().size());
        assertEquals(Arrays.asList(500L), ctx.getParam().get(0).getValue());
    }

    @Test
    public void textModeWithoutOperatorSetsNoTextFilter() {
        // In text mode a null operator leaves the text filter null, while the QFilter is still
        // set.
        ConditionVariableContext ctx = analyse(new CurrentHrUserAnalysis(), "hrpi_personf7query", false, null);
        assertEquals("entry.person in [500]", ctx.getQFilter().toString());
        assertNull(ctx.getFilter());
    }

    @Test
    public void eachRefEntityPicksItsOwnId() {
        // hrpi_personf7query takes person_id, hrpi_employeef7query takes employee_id and
        // hrpi_depempf7query takes depemp_id from the same relation.
        assertEquals("person in (500)", analyse(new CurrentHrUserAnalysis(), "hrpi_personf7query", false, "in").getScript());
        assertEquals("person in (600)", analyse(new CurrentHrUserAnalysis(), "hrpi_employeef7query", false, "in").getScript());
        assertEquals("person in (700)", analyse(new CurrentHrUserAnalysis(), "hrpi_depempf7query", false, "in").getScript());
    }

    @Test
    public void failedOrEmptyAnswerFallsBackToUserId() {
        // A failed call and an empty data map both fall back to the raw user id 100.
        answer(false, true);
        assertEquals("person in (100)", analyse(new CurrentHrUserAnalysis(), "hrpi_personf7query", false, "in").getScript());
        answer(true, false);
        assertEquals("person in (100)", analyse(new CurrentHrUserAnalysis(), "hrpi_personf7query", false, "in").getScript());
    }

    @Test
    public void unreachableServiceLeavesContextUnset() {
        // A null handler leaves QFilter and script null instead of falling back to the user id.
        DispatchServiceHelper.register("IHRPIDepempService", "listPersonAllEmpOrgRel", null);
        ConditionVariableContext ctx = analyse(new CurrentHrUserAnalysis(), "hrpi_personf7query", false, "in");
        assertNull(ctx.getQFilter());
        assertNull(ctx.getScript());
    }

    @Test
    public void otherRefEntitySetsNothing() {
        // bos_user is none of the three reference entities, so nothing is set.
        ConditionVariableContext ctx = analyse(new CurrentHrUserAnalysis(), "bos_user", false, "in");
        assertNull(ctx.getQFilter());
        assertNull(ctx.getFilter());
        assertNull(ctx.getScript());
    }
}
