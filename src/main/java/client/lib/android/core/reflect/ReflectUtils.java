/*
 * Reads static fields and calls methods by name through reflection, using setAccessible to lift
 * access checks. invokeMethod walks from the target's runtime class up through its superclasses
 * and hands each declared method to accepts. accepts compares the parameter count and types
 * against the arguments, with box mapping primitive parameter types to their wrappers.
 */
package client.lib.android.core.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reflection helpers; failures give null.
 */
public class ReflectUtils {

    public static Object getStaticFieldValue(Class<?> cls, String name) {
        try {
            // Only fields declared by cls itself are found, not inherited ones.
            Field field = cls.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(null);
        } catch (Exception | LinkageError e) {
            return null;
        }
    }

    /**
     * Calls the public or declared method of target's class (or a superclass) named method whose
     * parameters accept args (primitive parameters take their boxed values).
     */
    public static Object invokeMethod(Object target, String method, Object... args) {
        if (target == null) {
            return null;
        }
        // A subclass's methods are checked before its parent's, so an override wins; interfaces
        // are not searched.
        for (Class<?> cls = target.getClass(); cls != null; cls = cls.getSuperclass()) {
            for (Method m : cls.getDeclaredMethods()) {
                // The first method whose name and arguments fit is called, and overloads are met
                // in reflection order.
                if (m.getName().equals(method) && accepts(m.getParameterTypes(), args)) {
                    try {
                        m.setAccessible(true);
                        return m.invoke(target, args);
                    } catch (Exception e) {
                        return null;
                    }
                }
            }
        }
        return null;
    }

    private static boolean accepts(Class<?>[] types, Object[] args) {
        // A null varargs array counts as no arguments.
        int count = args == null ? 0 : args.length;
        if (types.length != count) {
            return false;
        }
        for (int i = 0; i < count; i++) {
            Class<?> type = box(types[i]);
            // A null argument fits only a reference parameter; Integer 5 fits int or Integer but
            // not long, since no widening is done.
            if (args[i] == null ? types[i].isPrimitive() : !type.isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> box(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == boolean.class) return Boolean.class;
        if (type == double.class) return Double.class;
        if (type == float.class) return Float.class;
        if (type == short.class) return Short.class;
        if (type == byte.class) return Byte.class;
        if (type == char.class) return Character.class;
        return Void.class;
    }
}
