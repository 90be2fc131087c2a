// Stand-in for the receipt common module's bean lookup: one instance per class.
package kd.ebg.receipt.common.utils;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;

import com.google.common.collect.Maps;

public class SpringContextUtil {

    private static final Map<Class<?>, Object> BEANS = Maps.newHashMapWithExpectedSize(16);

    /** The class's static getInstance() when it has one, else one instance made with its no-arg ctor. */
    public static synchronized <T> T getBean(Class<T> type) {
        Object bean = BEANS.get(type);
        if (bean == null) {
            try {
                Method getInstance = findGetInstance(type);
                bean = getInstance != null ? getInstance.invoke(null) : type.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create bean " + type.getName(), e);
            }
            BEANS.put(type, bean);
        }
        return type.cast(bean);
    }

    private static Method findGetInstance(Class<?> type) {
        try {
            Method method = type.getMethod("getInstance");
            return Modifier.isStatic(method.getModifiers()) && type.isAssignableFrom(method.getReturnType()) ? method : null;
        } catch (NoSuchMethodException e) {
            return null;
        }
    }
}
