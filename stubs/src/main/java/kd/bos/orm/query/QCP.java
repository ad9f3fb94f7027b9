package kd.bos.orm.query;

/**
 * Stand-in for the host platform: the compare operators of a query condition.
 */
public final class QCP {
    /**
     * Only three of the platform's operators; the platform's QCP also has like and others.
     */
    public static final String equals = "=";
    public static final String not_equals = "!=";
    public static final String in = "in";

    private QCP() {
    }
}
