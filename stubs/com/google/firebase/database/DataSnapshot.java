// Stand-in for com.google.firebase.database.DataSnapshot (Firebase Realtime Database, not served at the API this code
// calls): one node of the JSON document. Children come in Firebase's key order (keys that are integers first, by
// value, then the others as strings); getValue(Class) fills a bean as Firebase does: by setter, or by a field that
// is public or has a getter, for each key of the node.
package com.google.firebase.database;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value == JSONObject.NULL ? null : value;
    }

    public String getKey() {
        return key;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            List<String> keys = new ArrayList<>();
            for (Iterator<String> it = object.keys(); it.hasNext(); ) {
                keys.add(it.next());
            }
            Collections.sort(keys, KEY_ORDER);
            for (String childKey : keys) {
                if (object.opt(childKey) != JSONObject.NULL) {
                    children.add(new DataSnapshot(childKey, object.opt(childKey)));
                }
            }
        } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) {
                if (array.opt(i) != JSONObject.NULL) {
                    children.add(new DataSnapshot(String.valueOf(i), array.opt(i)));
                }
            }
        }
        return children;
    }

    public <T> T getValue(Class<T> valueType) {
        return convert(value, valueType);
    }

    private static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer ia = asInt(a), ib = asInt(b);
            if (ia != null && ib != null) {
                return ia.compareTo(ib);
            }
            if (ia != null || ib != null) {
                return ia != null ? -1 : 1;
            }
            return a.compareTo(b);
        }
    };

    private static Integer asInt(String s) {
        try {
            return Integer.valueOf(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T convert(Object v, Class<T> type) {
        if (v == null || v == JSONObject.NULL) {
            return null;
        }
        if (type == String.class) {
            if (!(v instanceof String)) {
                throw failure(v, type);
            }
            return (T) v;
        }
        if (type == int.class || type == Integer.class) {
            // intValue() wraps a number outside the int range: 3000000000 arrives as a Long and
            // becomes -1294967296. Firebase throws for a value outside the 32-bit range instead.
            return (T) Integer.valueOf(number(v, type).intValue());
        }
        if (type == long.class || type == Long.class) {
            return (T) Long.valueOf(number(v, type).longValue());
        }
        if (type == double.class || type == Double.class) {
            return (T) Double.valueOf(number(v, type).doubleValue());
        }
        if (type == float.class || type == Float.class) {
            return (T) Float.valueOf(number(v, type).floatValue());
        }
        if (type == boolean.class || type == Boolean.class) {
            if (!(v instanceof Boolean)) {
                throw failure(v, type);
            }
            return (T) v;
        }
        if (!(v instanceof JSONObject)) {
            throw failure(v, type);
        }
        return toBean((JSONObject) v, type);
    }

    private static Number number(Object v, Class<?> type) {
        if (!(v instanceof Number)) {
            throw failure(v, type);
        }
        return (Number) v;
    }

    private static RuntimeException failure(Object v, Class<?> type) {
        return new RuntimeException("Failed to convert value of type " + v.getClass().getName() + " to " + type.getName());
    }

    private static <T> T toBean(JSONObject object, Class<T> type) {
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            T bean = constructor.newInstance();
            for (Iterator<String> it = object.keys(); it.hasNext(); ) {
                String name = it.next();
                Object v = object.opt(name);
                if (v == JSONObject.NULL) {
                    continue;
                }
                String suffix = Character.toUpperCase(name.charAt(0)) + name.substring(1);
                Method setter = findSetter(type, "set" + suffix);
                if (setter != null) {
                    setter.setAccessible(true);
                    setter.invoke(bean, convert(v, setter.getParameterTypes()[0]));
                    continue;
                }
                // A key that matches no setter and no usable field is skipped silently here, where
                // Firebase logs a warning naming the key and the class.
                Field field = findField(type, name);
                if (field != null && (Modifier.isPublic(field.getModifiers())
                        || hasMethod(type, "get" + suffix) || hasMethod(type, "is" + suffix))) {
                    field.setAccessible(true);
                    field.set(bean, convert(v, field.getType()));
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not fill " + type.getName() + ": " + e, e);
        }
    }

    private static Method findSetter(Class<?> type, String name) {
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterTypes().length == 1 && !Modifier.isStatic(m.getModifiers())) {
                    return m;
                }
            }
        }
        return null;
    }

    private static boolean hasMethod(Class<?> type, String name) {
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterTypes().length == 0 && Modifier.isPublic(m.getModifiers())
                        && !Modifier.isStatic(m.getModifiers())) {
                    return true;
                }
            }
        }
        return false;
    }

    private static Field findField(Class<?> type, String name) {
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getName().equals(name) && !Modifier.isStatic(f.getModifiers())) {
                    return f;
                }
            }
        }
        return null;
    }
}
