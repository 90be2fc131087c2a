package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the platform's query filter. Understands the form "a=? and b=? and c=?" with one
 * parameter per "?"; each condition is "field equals value".
 */
public class QFilter {

    private final String property;
    private final Object value;
    private final List<QFilter> conditions;

    private QFilter(String property, Object value, List<QFilter> conditions) {
        this.property = property;
        this.value = value;
        this.conditions = conditions;
    }

    public static QFilter of(String expr, Object... params) {
        String[] parts = expr.trim().split("(?i)\\s+and\\s+");
        if (parts.length != params.length) {
            throw new IllegalArgumentException("parameters do not fit the filter: " + expr);
        }
        List<QFilter> conditions = new ArrayList<>(parts.length);
        for (int i = 0; i < parts.length; i++) {
            String[] pair = parts[i].split("=");
            if (pair.length != 2 || !"?".equals(pair[1].trim())) {
                throw new IllegalArgumentException("unsupported filter: " + parts[i]);
            }
            conditions.add(new QFilter(pair[0].trim(), params[i], new ArrayList<>(0)));
        }
        return conditions.size() == 1 ? conditions.get(0) : new QFilter(null, null, conditions);
    }

    /** One filter per condition. */
    public QFilter[] toArray() {
        return conditions.isEmpty() ? new QFilter[] {this} : conditions.toArray(new QFilter[0]);
    }

    public String getProperty() {
        return property;
    }

    public Object getValue() {
        return value;
    }
}
