package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Stand-in for the host platform: a query condition with the and/or groups appended to it, read left to right.
 */
public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<String> ops = new ArrayList<>();
    private final List<QFilter> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        return append("AND", filter);
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        return append("OR", filter);
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    private QFilter append(String op, QFilter filter) {
        ops.add(op);
        nests.add(filter);
        return this;
    }

    /**
     * Whether the row passes this filter: its own condition, then each appended group in order.
     */
    public boolean test(DynamicObject row) {
        boolean passed = compare(row.get(property));
        for (int i = 0; i < nests.size(); i++) {
            boolean nested = nests.get(i).test(row);
            passed = "AND".equals(ops.get(i)) ? passed && nested : passed || nested;
        }
        return passed;
    }

    @SuppressWarnings("unchecked")
    private boolean compare(Object actual) {
        // The platform's "like" and "is null" are not handled here: they give false or throw.
        switch (cp) {
            case "=":
                return Objects.equals(text(actual), text(value));
            case "!=":
                return !Objects.equals(text(actual), text(value));
            case "in":
                return texts().contains(text(actual));
            case "not in":
                return !texts().contains(text(actual));
            default:
                if (actual == null || value == null) {
                    return false;
                }
                int order = ((Comparable<Object>) actual).compareTo(value);
                switch (cp) {
                    case "<":
                        return order < 0;
                    case "<=":
                        return order <= 0;
                    case ">":
                        return order > 0;
                    case ">=":
                        return order >= 0;
                    default:
                        throw new IllegalArgumentException("unknown compare operator: " + cp);
                }
        }
    }

    private List<String> texts() {
        Collection<?> values = value instanceof Collection ? (Collection<?>) value
                : value instanceof Object[] ? Arrays.asList((Object[]) value) : Collections.singletonList(value);
        return values.stream().map(QFilter::text).collect(Collectors.toList());
    }

    private static String text(Object value) {
        return value == null ? null : value.toString();
    }

    @Override
    public String toString() {
        String shown = property + " " + cp + " "
                + (value instanceof Object[] ? Arrays.toString((Object[]) value) : String.valueOf(value));
        for (int i = 0; i < nests.size(); i++) {
            if (i > 0 && !ops.get(i).equals(ops.get(i - 1))) {
                shown = "(" + shown + ")";
            }
            QFilter nest = nests.get(i);
            shown += " " + ops.get(i) + " " + (nest.nests.isEmpty() ? nest : "(" + nest + ")");
        }
        return shown;
    }
}
