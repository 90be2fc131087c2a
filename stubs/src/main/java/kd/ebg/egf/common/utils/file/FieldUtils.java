package kd.ebg.egf.common.utils.file;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the gateway's field copy: copies the values of the source's fields into the
 * target's fields of the same name and type (declared fields, superclasses included).
 */
public class FieldUtils {

    public static void fieldsCopy(Object source, Object target) {
        if (source == null || target == null) {
            return;
        }
        Map<String, Field> targetFields = fields(target.getClass());
        try {
            for (Field field : fields(source.getClass()).values()) {
                Field targetField = targetFields.get(field.getName());
                if (targetField != null && targetField.getType().equals(field.getType())) {
                    targetField.set(target, field.get(source));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Non-static, non-final fields by name; a subclass's field hides a superclass's. */
    private static Map<String, Field> fields(Class<?> type) {
        Map<String, Field> fields = new LinkedHashMap<>(16);
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && !fields.containsKey(field.getName())) {
                    field.setAccessible(true);
                    fields.put(field.getName(), field);
                }
            }
        }
        return fields;
    }
}
