/*
 * Supplies the condition-variable filter that excludes the current user's HR records. Both hooks
 * delegate to QueryPersonModelIdService with currUser set to false, which builds a "not in"
 * condition.
 */
package kd.bos.ext.hr.filter.comparetypeconfig;

import kd.bos.entity.filter.ConditionVariableContext;
import kd.bos.entity.filter.IConditionVariableAnalysis;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * @desc 非当前用户对应的变量过滤以及脚本过滤
 */
public class NotCurrentHrUserAnalysis implements IConditionVariableAnalysis {

	private static final Log LOGGER = LogFactory.getLog(NotCurrentHrUserAnalysis.class);

	@Override
	public void getVariableFilter(ConditionVariableContext ctx) {
		// Failures are only logged, so this filter row then adds no variable filter and raises no
		// error to the caller.
		try {
			QueryPersonModelIdService.getVariableFilter(ctx, false);
		} catch (Exception ex) {
			LOGGER.error("NotCurrentHrUserAnalysis_getVariableFilter", ex);
		}
	}

	@Override
	public void getScriptFilter(ConditionVariableContext ctx) {
		try {
			QueryPersonModelIdService.getScriptFilter(ctx, false);
		} catch (Exception ex) {
			LOGGER.error("NotCurrentHrUserAnalysis_getScriptFilter", ex);
		}
	}

}
