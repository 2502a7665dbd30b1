/*
 * Reads, writes and invokes members through reflection, making non-public ones accessible first.
 * The private method path walks findMethod's lookup order and wraps every failure in a
 * RuntimeException. The static-field path runs setStaticField, then findField, then
 * setStaticFieldChecked, then assignStaticField. findField keeps a map from class and field name
 * to Field that all callers share. All lookups use the map's own lock. Preconditions turns each
 * failed check into an IllegalArgumentException with a formatted message.
 */
package com.albetor.sdk.reflect;

import android.text.TextUtils;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("rawtypes")
public final class ReflectUtils {
    /**
     * Bits for the three access keywords; a modifier set with none of them marks package-private
     * access.
     */
    private static final int MODIFIER_MASK = Modifier.PRIVATE
            | Modifier.PROTECTED | Modifier.PUBLIC;

    /**
     * Shared lookup cache keyed by cacheKey. It is guarded by synchronizing on the map itself
     * because callers may run on any thread.
     */
    private static Map<String, Field> fieldCache = new HashMap<>();


    /**
     * Searches three ways: declared members of this class at any access level, then public members
     * including inherited ones, then the same search on the superclass. It returns null once the
     * top of the hierarchy is passed without a match.
     */
    private static Method findMethod(Class<?> clazz, String name,
                                     Class<?>[] types) throws Exception {
        // try declared method first
        try {
            return clazz.getDeclaredMethod(name, types);
        } catch (NoSuchMethodException e) {
            // fall through to the public lookup
        }
        // then, public method
        try {
            return clazz.getMethod(name, types);
        } catch (NoSuchMethodException e) {
            // fall through to the superclass lookup
        }
        // last, superclass
        if (clazz.getSuperclass() != null) {
            return findMethod(clazz.getSuperclass(), name, types);
        }

        return null;
    }

    private static Object invokeMethod(Object instance, String methodName,
                                       Class<?>[] parameterTypes, Object[] args) {
        try {
            // Looks up on the runtime class, so a subclass's declared method is found before an
            // overridden one in a parent.
            Method method = findMethod(instance.getClass(), methodName,
                    parameterTypes);
            method.setAccessible(true);
            // args is passed as the varargs array itself, so each element becomes one
            // argument.
            return method.invoke(instance, args);
        } catch (Exception e) {
            // Any failure, reflective or thrown by the invoked method, reaches callers as an
            // unchecked RuntimeException.
            throw new RuntimeException(e);
        }
    }

    private static Object invokeMethod(Object instance, String methodName,
                                       Class<?>[] parameterTypes) {
        return invokeMethod(instance, methodName, parameterTypes, new Object[0]);
    }

    // no-arguments method invoke
    private static Object invokeNoArgMethod(Object instance, String methodName) {
        return invokeMethod(instance, methodName, new Class<?>[0],
                new Object[0]);
    }

    /**************************
     * field
     **************************/
    public static Object getField(Object instance, String fieldName)
            throws SecurityException, NoSuchFieldException,
            IllegalArgumentException, IllegalAccessException {

        // Only fields declared directly on the runtime class are seen; an inherited field throws
        // NoSuchFieldException.
        Field field = instance.getClass().getDeclaredField(fieldName);
        field.setAccessible(true);
        return field.get(instance);
    }

    public static void setField(Object instance, String fieldName, Object value)
            throws SecurityException, NoSuchFieldException,
            IllegalArgumentException, IllegalAccessException {

        Field field = instance.getClass().getDeclaredField(fieldName);
        field.setAccessible(true);
        field.set(instance, value);
    }

    public static Object invokePublicMethod(Object object, String name, Object[] params, Class<?>... paramTypes)
            throws Exception {
        // Passing a Class object looks up methods on that class itself. This suits static methods,
        // since invoke ignores the receiver for them.
        Class<?> clz = (object instanceof Class ? (Class<?>) object : object.getClass());
        Method method = clz.getMethod(name, paramTypes);
        return method.invoke(object, params);
    }

    private static String cacheKey(Class<?> clz, String fieldName) {
        // For example, String and "value" give "class java.lang.String#value".
        return clz.toString() + "#" + fieldName;
    }

    private static Field findField(Class<?> clz, String fieldName, boolean forWrite) {
        Preconditions.check(clz != null, "The class must not be null");
        Preconditions.check(!TextUtils.isEmpty(fieldName), "The field name must not be blank/empty");
        String cacheKey = cacheKey(clz, fieldName);
        Field field;
        synchronized (fieldCache) {
            field = fieldCache.get(cacheKey);
        }
        // A cache hit re-enables access before returning, because a cached Field object is shared
        // by every caller.
        if (field != null) {
            if (!field.isAccessible())
                field.setAccessible(true);
            return field;
        }
        Class<?> current = clz;
        while (current != null) {
            try {
                // getDeclaredField sees private members, so walking up the chain finds a field
                // hidden in any ancestor class.
                field = current.getDeclaredField(fieldName);
                if (!Modifier.isPublic(field.getModifiers())) {
                    field.setAccessible(true);
                }
                synchronized (fieldCache) {
                    fieldCache.put(cacheKey, field);
                }
                return field;
            } catch (NoSuchFieldException e) {
                // ignore
            }
            current = current.getSuperclass();
        }
        field = null;
        // Runs only when no class in the chain declares the field. getField then finds public
        // constants on each interface.
        for (Class<?> itfc : DeviceInfo2.getAllInterfaces(clz)) {
            try {
                Field _field = itfc.getField(fieldName);
                // Fails as soon as a second interface also supplies the name, because the first
                // match is already held in field.
                Preconditions.check(field == null,
                        "Reference to field %s is ambiguous relative to %s" +
                                "; a matching field exists on two or more implemented interfaces.",
                        fieldName, clz);
                field = _field;
            } catch (NoSuchFieldException e) {
                // ignore
            }
        }
        // The result is stored even when it is null. A null entry reads back as a miss, so the
        // next call searches again.
        synchronized (fieldCache) {
            fieldCache.put(cacheKey, field);
        }
        return field;
    }

    public static void setStaticField(Class<?> clz, String fieldName, Object value)
            throws IllegalAccessException {

        Field field = findField(clz, fieldName, true);

        Preconditions.check(field != null, "Cannot locate field %s on %s", fieldName, clz);

        setStaticFieldChecked(field, value, true);
    }

    private static void setStaticFieldChecked(Field field, Object value, boolean forWrite)
            throws IllegalAccessException {

        Preconditions.check(field != null, "The field must not be null");
        Preconditions.check(Modifier.isStatic(field.getModifiers()),
                "The field %s.%s is not static",
                field.getDeclaringClass().getName(), field.getName());

        assignStaticField(field, null, value, true);
    }

    private static void assignStaticField(Field field, Object instance, Object value, boolean forWrite)
            throws IllegalAccessException {

        Preconditions.check(field != null, "The field must not be null");

        // setStaticFieldChecked always passes true, so a write forces access on any field not yet
        // accessible.
        if (forWrite && !field.isAccessible()) {
            field.setAccessible(true);
        } else {
            trySetAccessible(field);
        }
        // static field: always assigned without a receiver
        field.set(null, value);
    }

    /**
     * Returns true only when it enabled access itself. The member must be public, not yet
     * accessible, and declared in a package-private class.
     */
    private static boolean trySetAccessible(AccessibleObject obj) {
        if (obj == null) {
            return false;
        }
        // if already accessible
        if (obj.isAccessible()) {
            return false;
        }
        Member member = (Member) obj;
        if (obj.isAccessible() || !Modifier.isPublic(member.getModifiers())) {
            // already accessible or member not public
            return false;
        }

        int modifiers = member.getDeclaringClass().getModifiers();
        if (!isPackagePrivate(modifiers)) return false;
        try {
            obj.setAccessible(true);
            return true;
        } catch (SecurityException ignored) {
        }
        return false;
    }

    private static boolean isPackagePrivate(int modifiers) {
        // For example, a class with no access keyword has modifiers 0 and gives true; a public
        // class has bit value 1 and gives false.
        return (modifiers & MODIFIER_MASK) == 0;
    }

    static final class Preconditions {
        /**
         * The message uses String.format, so each %s in message is filled in order from args.
         */
        static void check(boolean condition, String message, Object... args) {
            if (!condition)
                throw new IllegalArgumentException(String.format(message, args));
        }
    }
}
