/*
 * Supplies the condition-variable filter for the current user's own HR records. Both hooks
 * delegate to QueryPersonModelIdService with currUser set to true, which builds an "in" condition.
 */
package kd.bos.ext.hr.filter.comparetypeconfig;

import kd.bos.entity.filter.ConditionVariableContext;
import kd.bos.entity.filter.IConditionVariableAnalysis;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * @desc 当前用户对应的变量过滤以及脚本过滤
 */
public class CurrentHrUserAnalysis implements IConditionVariableAnalysis {

	private static final Log LOGGER = LogFactory.getLog(CurrentHrUserAnalysis.class);

	@Override
	public void getVariableFilter(ConditionVariableContext ctx) {
		// Any exception is logged and swallowed, so the context is left without a filter and the
		// caller's evaluation does not fail.
		try {
			QueryPersonModelIdService.getVariableFilter(ctx, true);
		} catch (Exception ex) {
			LOGGER.error("CurrentHrUserAnalysis_getVariableFilter", ex);
		}
	}

	@Override
	public void getScriptFilter(ConditionVariableContext ctx) {
		try {
			QueryPersonModelIdService.getScriptFilter(ctx, true);
		} catch (Exception ex) {
			LOGGER.error("CurrentHrUserAnalysis_getScriptFilter", ex);
		}
	}

}
