// Part of the Cloud Firestore stand-in: turns objects into stored fields and documents back into the
// app's model classes, through their fields (@PropertyName names a field, @ServerTimestamp fills a
// null one on write).
package com.google.firebase.firestore;

import com.google.firebase.Timestamp;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class DocumentMapper {
    private DocumentMapper() {
    }

    /** A value in the stored form: Long, Double, String, Boolean, Timestamp, maps, lists, references. */
    static Object encode(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean || value instanceof Timestamp
                || value instanceof DocumentReference || value instanceof FieldValue) return value;
        if (value instanceof Double || value instanceof Float) return ((Number) value).doubleValue();
        if (value instanceof Number) return ((Number) value).longValue();
        // Characters become one-letter strings here and enums their toString(), whereas the real
        // Firestore mapper rejects Character values and writes an enum by its constant name.
        if (value instanceof Character || value instanceof Enum) return value.toString();
        if (value instanceof Date) return new Timestamp((Date) value);
        if (value instanceof Map) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                out.put(String.valueOf(entry.getKey()), encode(entry.getValue()));
            }
            return out;
        }
        List<Object> list = new ArrayList<>();
        if (value instanceof Collection) {
            for (Object item : (Collection<?>) value) list.add(encode(item));
            return list;
        }
        // Arrays are written as lists here; the real mapper refuses arrays and asks for Lists
        // instead.
        if (value.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(value); i++) list.add(encode(Array.get(value, i)));
            return list;
        }
        Map<String, Object> out = new LinkedHashMap<>();
        try {
            // Every non-static, non-transient field is read, private ones included, while the real
            // mapper goes through public getters and public fields, so a class whose private
            // fields lack getters stores more here than it would in Firestore.
            for (Field field : fields(value.getClass())) {
                Object fieldValue = field.get(value);
                if (fieldValue == null && field.isAnnotationPresent(ServerTimestamp.class)) {
                    fieldValue = FieldValue.serverTimestamp();
                }
                out.put(name(field), encode(fieldValue));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException(e);
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> encodeMap(Object value) {
        Object encoded = encode(value);
        if (!(encoded instanceof Map)) throw new IllegalArgumentException("Invalid document: " + value);
        return (Map<String, Object>) encoded;
    }

    /** A deep copy of stored fields, so that what a caller is handed can't change the store. */
    @SuppressWarnings("unchecked")
    static <T> T copy(T value) {
        if (value instanceof Map) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
                out.put(entry.getKey(), copy(entry.getValue()));
            }
            return (T) out;
        }
        if (value instanceof List) {
            List<Object> out = new ArrayList<>();
            for (Object item : (List<Object>) value) out.add(copy(item));
            return (T) out;
        }
        return value;
    }

    /** A stored value converted to the given (possibly generic) type, as toObject does. */
    static Object decode(Object value, Type type) {
        Class<?> raw = raw(type);
        if (value == null || raw == Object.class) return copy(value);
        if (raw.isInstance(value) && !(value instanceof Map) && !(value instanceof List)) return value;
        if (value instanceof Number) {
            Number number = (Number) value;
            if (raw == Double.class || raw == double.class) return number.doubleValue();
            if (raw == Long.class || raw == long.class) return number.longValue();
            // intValue() drops the high bits of a stored long without a word: 4294967297L decodes
            // to 1. The real mapper throws when the number is outside the int range.
            if (raw == Integer.class || raw == int.class) return number.intValue();
            if (raw == Float.class || raw == float.class) return number.floatValue();
            if (raw == Short.class || raw == short.class) return number.shortValue();
        }
        if (value instanceof Boolean && raw == boolean.class) return value;
        if (value instanceof Timestamp && raw == Date.class) return ((Timestamp) value).toDate();
        if (value instanceof String && raw.isEnum()) return enumValue(raw, (String) value);
        if (value instanceof List && (raw == List.class || raw == Collection.class || raw == ArrayList.class)) {
            List<Object> out = new ArrayList<>();
            for (Object item : (List<?>) value) out.add(decode(item, argument(type, 0)));
            return out;
        }
        if (value instanceof Map && Map.class.isAssignableFrom(raw)) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                out.put((String) entry.getKey(), decode(entry.getValue(), argument(type, 1)));
            }
            return out;
        }
        if (value instanceof Map && !raw.isPrimitive() && !raw.getName().startsWith("java.")) {
            return toObject((Map<?, ?>) value, raw);
        }
        throw new RuntimeException("Could not deserialize object. Failed to convert value of type "
                + value.getClass().getName() + " to " + raw.getSimpleName());
    }

    static <T> T toObject(Map<?, ?> data, Class<T> type) {
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            T instance = constructor.newInstance();
            for (Field field : fields(type)) {
                String name = name(field);
                if (!data.containsKey(name)) continue;
                Object value = data.get(name);
                if (value == null && field.getType().isPrimitive()) continue;
                field.set(instance, decode(value, field.getGenericType()));
            }
            return instance;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException("Could not deserialize object. Class " + type.getName()
                    + " does not define a no-argument constructor.", e);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not deserialize object. " + e, e);
        }
    }

    private static List<Field> fields(Class<?> type) {
        List<Field> out = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) continue;
                field.setAccessible(true);
                out.add(field);
            }
        }
        return out;
    }

    private static String name(Field field) {
        PropertyName propertyName = field.getAnnotation(PropertyName.class);
        return propertyName != null ? propertyName.value() : field.getName();
    }

    private static Class<?> raw(Type type) {
        if (type instanceof Class) return (Class<?>) type;
        if (type instanceof ParameterizedType) return raw(((ParameterizedType) type).getRawType());
        if (type instanceof WildcardType) return raw(((WildcardType) type).getUpperBounds()[0]);
        if (type instanceof TypeVariable) return Object.class;
        return Object.class;
    }

    private static Type argument(Type type, int index) {
        if (type instanceof WildcardType) type = ((WildcardType) type).getUpperBounds()[0];
        return type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[index] : Object.class;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object enumValue(Class<?> type, String name) {
        return Enum.valueOf((Class<Enum>) type, name);
    }
}
