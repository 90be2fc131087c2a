package standin;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Stand-in: the one in-memory store of the platform's data. Tables of rows keyed by id, the global
 * settings and the settings of each bank login. Rows are copied on the way in and out, so a change
 * to a row reaches the store only when it is saved again.
 */
public final class Store {

    private static final Map<String, Map<Object, Object>> TABLES = new ConcurrentHashMap<>();
    private static final Map<String, String> SETTINGS = new ConcurrentHashMap<>();
    private static final Map<String, Map<String, String>> LOGIN_SETTINGS = new ConcurrentHashMap<>();

    private Store() {
    }

    /** Copies of all rows of a table, in the order they were first saved. */
    @SuppressWarnings("unchecked")
    public static synchronized <T> List<T> rows(String table) {
        List<T> result = new ArrayList<>(16);
        for (Object row : table(table).values()) {
            result.add((T) copy(row));
        }
        return result;
    }

    /** A copy of one row, or null. */
    @SuppressWarnings("unchecked")
    public static synchronized <T> T row(String table, Object id) {
        Object row = table(table).get(id);
        return row == null ? null : (T) copy(row);
    }

    /** Saves a copy of the row under its id, replacing the row saved before under that id. */
    public static synchronized void put(String table, Object id, Object row) {
        table(table).put(id, copy(row));
    }

    public static synchronized void delete(String table, Object id) {
        table(table).remove(id);
    }

    public static synchronized void clear() {
        TABLES.clear();
        SETTINGS.clear();
        LOGIN_SETTINGS.clear();
    }

    /** The global settings (receipt system properties, switches, folders). */
    public static Map<String, String> settings() {
        return SETTINGS;
    }

    public static String setting(String key, String defaultValue) {
        String value = SETTINGS.get(key);
        return value == null ? defaultValue : value;
    }

    /** The settings of one bank login: its own values over the global ones. */
    public static Map<String, String> loginSettings(String bankLoginId) {
        Map<String, String> merged = new LinkedHashMap<>(SETTINGS);
        Map<String, String> own = bankLoginId == null ? null : LOGIN_SETTINGS.get(bankLoginId);
        if (own != null) {
            merged.putAll(own);
        }
        return merged;
    }

    public static void putLoginSettings(String bankLoginId, Map<String, String> values) {
        LOGIN_SETTINGS.computeIfAbsent(bankLoginId, k -> new ConcurrentHashMap<>()).putAll(values);
    }

    private static Map<Object, Object> table(String table) {
        return TABLES.computeIfAbsent(table, k -> new LinkedHashMap<>());
    }

    /** A field-by-field copy of a row; a DynamicObject gets its own map of values. */
    public static Object copy(Object row) {
        if (row == null || row instanceof String || row instanceof Number || row instanceof Boolean) {
            return row;
        }
        if (row instanceof DynamicObject) {
            return ((DynamicObject) row).copy();
        }
        if (row instanceof Map) {
            return new LinkedHashMap<>((Map<?, ?>) row);
        }
        if (row instanceof List) {
            return new ArrayList<>((List<?>) row);
        }
        try {
            Object copy = row.getClass().getDeclaredConstructor().newInstance();
            for (Class<?> c = row.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers())) {
                        continue;
                    }
                    field.setAccessible(true);
                    field.set(copy, field.get(row));
                }
            }
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot copy " + row.getClass(), e);
        }
    }
}
