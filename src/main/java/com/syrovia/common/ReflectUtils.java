/*
 * Reflection helpers that look up fields and methods by name in a class and its superclasses, make
 * them accessible, and read or invoke them. Every failure is turned into a default value or null.
 * Lookup tries getDeclaredField or getDeclaredMethod on each class upward until a match is found
 * or the superclass chain runs out. The field getters use that lookup and, when no class is given,
 * search the object's runtime class. Invoke failures are logged through the shared log rather than
 * thrown.
 */
package com.syrovia.common;

import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 反射类。方便操作
 */
public abstract class ReflectUtils {
    public static final Logger2 log = Logger2.forName("DzClass");

    /**
     * getDeclaredField throws rather than returning null, so the empty catch is what moves the
     * search to the superclass. The null check ends the recursion after Object, whose superclass
     * is null.
     */
    public static Field findField(Class<?> theClass, String name) {
        if (theClass == null) {
            return null;
        }

        try {
            Field field = theClass.getDeclaredField(name);
            if (field != null) {
                field.setAccessible(true);
                return field;
            }
        } catch (Exception e) {
        }

        return findField(theClass.getSuperclass(), name);
    }

    public static boolean getBooleanField(Class<?> theClass, Object object, String name, boolean defaultValue) {
        // Passing a class explicitly lets a static field be read with a null object; otherwise the
        // object's own class is searched.
        if (object != null && theClass == null) {
            theClass = object.getClass();
        }

        if (theClass == null) {
            return defaultValue;
        }

        Field field = findField(theClass, name);
        if (field != null) {
            try {
                // Any failure, such as a field that is not boolean-typed, falls through to
                // defaultValue.
                return field.getBoolean(object);
            } catch (Throwable e) {
            }
        }
        return defaultValue;
    }

    public static boolean getBooleanField(Object object, String name) {
        return getBooleanField(null, object, name, false);
    }

    public static int getIntField(Class<?> theClass, Object object, String name, int defaultValue) {
        if (object != null && theClass == null) {
            theClass = object.getClass();
        }

        if (theClass == null) {
            return defaultValue;
        }

        Field field = findField(theClass, name);
        if (field != null) {
            try {
                // getInt widens byte, short and char fields to int; a long or non-numeric field
                // throws and yields defaultValue.
                return field.getInt(object);
            } catch (Throwable e) {
            }
        }
        return defaultValue;
    }

    public static Object getFieldValue(Class<?> theClass, Object object, String name, Object defaultValue) {
        if (object != null && theClass == null) {
            theClass = object.getClass();
        }

        if (theClass == null) {
            return defaultValue;
        }

        Field field = findField(theClass, name);
        if (field != null) {
            try {
                return field.get(object);
            } catch (Throwable e) {
            }
        }
        return defaultValue;
    }

    public static Object getFieldValue(Object object, String name) {
        return getFieldValue(null, object, name, null);
    }


    /**
     * Parameter types must match the declaration exactly. Like findField, this walks only
     * superclasses and never looks at interfaces.
     */
    public static Method findMethod(Class<?> theClass, String name, Class<?>... parameterTypes) {
        if (theClass == null) {
            return null;
        }

        try {
            Method method = theClass.getDeclaredMethod(name, parameterTypes);
            if (method != null) {
                method.setAccessible(true);
                return method;
            }
        } catch (Exception e) {
        }

        return findMethod(theClass.getSuperclass(), name, parameterTypes);
    }

    public static String stripFirstChar(String name) {
        if (TextUtils.isEmpty(name)) {
            return name;
        }

        // The first character is removed from the converted string, not from name; an empty input
        // or an empty conversion returns name unchanged.
        String converted = StringUtils.lastSegmentWithDot(name);
        if (TextUtils.isEmpty(converted)) {
            return name;
        }

        return converted.substring(1);
    }

    public static Object invokeMethod(Method method, Object receiver, Object... args) {
        if (method == null) {
            return null;
        }

        try {
            // Exceptions thrown by the method itself arrive wrapped as InvocationTargetException
            // and are logged. A null result therefore cannot be told apart from a method that
            // returned null or is void.
            return method.invoke(receiver, args);
        } catch (IllegalArgumentException e) {
            log.errorFormat("", "DzClass.invokeMethod(%s, %s, ..) failed for IllegalArgumentException %s", method.getName(), receiver, e.toString());
        } catch (IllegalAccessException e) {
            log.errorFormat("", "DzClass.invokeMethod(%s, %s, ..) failed for IllegalAccessException %s", method.getName(), receiver, e.toString());
        } catch (InvocationTargetException e) {
            log.errorFormat("", "DzClass.invokeMethod(%s, %s, ..) failed for InvocationTargetException %s", method.getName(), receiver, e.toString());
        }
        return null;
    }

    /**
     * A class counts as a subclass of itself, and a null superClass means Object. Only the
     * superclass chain is compared by identity, so isSubclassOf(String.class, null) is true after
     * one step. isSubclassOf(Object.class, String.class) reaches Object and returns false, and an
     * interface given as superClass is never matched.
     */
    public static boolean isSubclassOf(Class<?> theClass, Class<?> superClass) {
        if (theClass == null) {
            return false;
        }

        if (superClass == null) {
            superClass = Object.class;
        }

        while (theClass != superClass) {
            if (theClass == null || theClass == Object.class) {
                return false;
            }
            theClass = theClass.getSuperclass();
        }
        return true;
    }
}
