package kd.bos.servicehelper;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import kd.bos.exception.KDBizException;

/**
 * Stand-in for the host platform: calls the answer registered for a service method.
 */
public class DispatchServiceHelper {
    private static final Map<String, Function<Object[], Object>> SERVICES = new HashMap<>();

    /**
     * The host's part: registers the answer of a service method; null removes it.
     */
    public static void register(String serviceName, String methodName, Function<Object[], Object> answer) {
        SERVICES.put(serviceName + "." + methodName, answer);
    }

    /**
     * Throws, as an unreachable service would, when nothing is registered.
     */
    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName,
            Object... params) {
        Function<Object[], Object> answer = SERVICES.get(serviceName + "." + methodName);
        if (answer == null) {
            throw new KDBizException("service unreachable: " + cloudId + "/" + appId + "/" + serviceName + "." + methodName);
        }
        return answer.apply(params);
    }
}
