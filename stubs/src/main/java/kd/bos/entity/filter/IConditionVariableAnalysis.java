package kd.bos.entity.filter;

/**
 * Stand-in for the host platform: turns a condition variable into a filter and a script.
 */
public interface IConditionVariableAnalysis {
    void getVariableFilter(ConditionVariableContext ctx);

    void getScriptFilter(ConditionVariableContext ctx);
}
