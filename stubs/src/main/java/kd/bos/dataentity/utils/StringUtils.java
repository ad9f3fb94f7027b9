package kd.bos.dataentity.utils;

/**
 * Stand-in for the host platform: text checks.
 */
public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
