// Stand-in for the receipt common module's config builder: fills each field of a config class from the setting of the same name.
package kd.ebg.receipt.common.framework.receipt.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;

import standin.Store;

public class EBConfigBuilder {

    private static final EBConfigBuilder INSTANCE = new EBConfigBuilder();

    public static EBConfigBuilder getInstance() {
        return INSTANCE;
    }

    /** From the global settings. */
    public <T> T buildConfig(Class<T> type) {
        return build(type, Store.settings());
    }

    /** From the bank login's settings over the global ones. */
    public <T> T buildConfig(Class<T> type, String bankLoginId) {
        return build(type, Store.loginSettings(bankLoginId));
    }

    private <T> T build(Class<T> type, Map<String, String> settings) {
        try {
            T config = type.getDeclaredConstructor().newInstance();
            for (Field field : type.getDeclaredFields()) {
                String value = settings.get(field.getName());
                if (value == null || Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                field.setAccessible(true);
                Class<?> fieldType = field.getType();
                if (fieldType == int.class || fieldType == Integer.class) {
                    field.set(config, Integer.valueOf(value.trim()));
                } else if (fieldType == boolean.class || fieldType == Boolean.class) {
                    field.set(config, Boolean.valueOf(value.trim()));
                } else {
                    field.set(config, value);
                }
            }
            return config;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot build config " + type.getName(), e);
        }
    }
}
