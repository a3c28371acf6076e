/*
 * STAND-IN for the maker's library "jconf" (com.alsalor.jconf), written from its callers in
 * 001_core.
 *
 * Renders objects as JSON, choosing the attributes with a jconf string:
 *   {"attrs":["id","name","owner.name"]}
 * - jconf null, empty, or without a non-empty "attrs": every attribute is rendered.
 * - "attrs" names the attributes of the rendered object; for a collection, of each element; for a
 *   paginated result (an object with getList/getPages/getCount), of each element of its list.
 * - A dotted name ("owner.name") selects inside a nested object or collection of objects; a nested
 *   object named without a dot is rendered whole.
 * Objects are read by their fields (superclasses first), through the public getter when there is
 * one. Static and transient fields, serialVersionUID, "_persistence_*" fields and fields typed in
 * org.eclipse.persistence.indirection are skipped; a value whose class is in that package (a lazy
 * EclipseLink collection) is rendered only when named in "attrs".
 * Values: null -> null; numbers, booleans and strings as such; enums by name; java.util.Date,
 * Calendar and Instant as epoch milliseconds; other java.time values as ISO strings; byte[] as
 * Base64; maps as objects. An object already being rendered higher up (a cycle) is omitted, and
 * so are objects nested deeper than MAX_DEPTH unless "attrs" reaches them.
 */
package com.alsalor.jconf;

import java.io.StringReader;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.time.Instant;
import java.time.temporal.TemporalAccessor;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.json.Json;
import javax.json.JsonArray;
import javax.json.JsonArrayBuilder;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;
import javax.json.JsonReader;
import javax.json.JsonString;
import javax.json.JsonValue;

public final class JConfUtils {

    /** Nesting depth beyond which objects not reached by "attrs" are omitted. */
    public static final int MAX_DEPTH = 4;

    private static final String INDIRECTION = "org.eclipse.persistence.indirection.";

    private static final Map<Class<?>, List<Prop>> PROPS = new ConcurrentHashMap<>();
    private static final Map<Class<?>, Boolean> PAGINATED = new ConcurrentHashMap<>();

    private JConfUtils() {
    }

    public static String gen(Object obj, String jconf) throws JConfException {
        JsonValue v = render(obj, parse(jconf), 0, newPath());
        return v == null ? "null" : v.toString();
    }

    public static String gen(Collection<?> list, String jconf) throws JConfException {
        return gen((Object) list, jconf);
    }

    public static JsonObjectBuilder genJson(Object obj, String jconf) throws JConfException {
        JsonObjectBuilder res = Json.createObjectBuilder();
        if (obj == null) {
            return res;
        }
        JsonValue v = render(obj, parse(jconf), 0, newPath());
        if (!(v instanceof JsonObject)) {
            throw new JConfException("jconf: " + obj.getClass().getName() + " no se representa como objeto JSON");
        }
        ((JsonObject) v).forEach(res::add);
        return res;
    }

    public static JsonArrayBuilder genJson(Collection<?> list, String jconf) throws JConfException {
        JsonArrayBuilder res = Json.createArrayBuilder();
        if (list != null) {
            Sel sel = parse(jconf);
            Set<Object> path = newPath();
            for (Object o : list) {
                JsonValue v = render(o, sel, 0, path);
                if (v != null) {
                    res.add(v);
                }
            }
        }
        return res;
    }

    // ---------------------------------------------------------------- jconf

    /** Selection tree: attribute name -> selection inside it (null = everything). */
    private static final class Sel {
        final Map<String, Sel> attrs = new LinkedHashMap<>();
    }

    private static Sel parse(String jconf) throws JConfException {
        if (jconf == null || jconf.trim().isEmpty()) {
            return null;
        }
        JsonObject conf;
        try (JsonReader reader = Json.createReader(new StringReader(jconf))) {
            conf = reader.readObject();
        } catch (RuntimeException e) {
            throw new JConfException("jconf no es un objeto JSON válido: " + jconf, e);
        }
        JsonValue attrs = conf.get("attrs");
        if (attrs == null || attrs.getValueType() == JsonValue.ValueType.NULL) {
            return null;
        }
        if (attrs.getValueType() != JsonValue.ValueType.ARRAY) {
            throw new JConfException("jconf: \"attrs\" debe ser una lista de nombres: " + jconf);
        }
        if (((JsonArray) attrs).isEmpty()) {
            return null;
        }
        Sel root = new Sel();
        for (JsonValue a : (JsonArray) attrs) {
            if (!(a instanceof JsonString)) {
                throw new JConfException("jconf: cada elemento de \"attrs\" debe ser un string: " + jconf);
            }
            Sel cur = root;
            String[] parts = ((JsonString) a).getString().split("\\.");
            for (int i = 0; i < parts.length; i++) {
                boolean last = i == parts.length - 1;
                if (!cur.attrs.containsKey(parts[i])) {
                    cur.attrs.put(parts[i], last ? null : new Sel());
                } else if (cur.attrs.get(parts[i]) == null && !last) {
                    break; // already selected whole
                } else if (last) {
                    cur.attrs.put(parts[i], null); // whole wins over a partial selection
                }
                cur = cur.attrs.get(parts[i]);
            }
        }
        return root;
    }

    // ---------------------------------------------------------------- rendering

    private static Set<Object> newPath() {
        return Collections.newSetFromMap(new IdentityHashMap<>());
    }

    /** @return the JSON value, or null when the value is to be omitted (cycle, depth). */
    private static JsonValue render(Object o, Sel sel, int depth, Set<Object> path) throws JConfException {
        if (o == null) {
            return JsonValue.NULL;
        }
        if (o instanceof JsonValue) {
            return (JsonValue) o;
        }
        if (o instanceof CharSequence || o instanceof Character) {
            return Json.createValue(o.toString());
        }
        if (o instanceof Boolean) {
            return (Boolean) o ? JsonValue.TRUE : JsonValue.FALSE;
        }
        if (o instanceof Number) {
            return number((Number) o);
        }
        if (o instanceof Enum) {
            return Json.createValue(((Enum<?>) o).name());
        }
        if (o instanceof Date) {
            return Json.createValue(((Date) o).getTime());
        }
        if (o instanceof Calendar) {
            return Json.createValue(((Calendar) o).getTimeInMillis());
        }
        if (o instanceof Instant) {
            return Json.createValue(((Instant) o).toEpochMilli());
        }
        if (o instanceof TemporalAccessor) {
            return Json.createValue(o.toString());
        }
        if (o instanceof byte[]) {
            return Json.createValue(Base64.getEncoder().encodeToString((byte[]) o));
        }
        if (o instanceof Class) {
            return Json.createValue(((Class<?>) o).getName());
        }
        if (o instanceof io.vertx.core.json.JsonObject) {
            return render(((io.vertx.core.json.JsonObject) o).getMap(), sel, depth, path);
        }
        if (o instanceof io.vertx.core.json.JsonArray) {
            return render(((io.vertx.core.json.JsonArray) o).getList(), sel, depth, path);
        }
        if (o instanceof com.google.gson.JsonElement) {
            try (JsonReader reader = Json.createReader(new StringReader(o.toString()))) {
                return reader.readValue();
            }
        }
        if (o instanceof Iterable || o.getClass().isArray()) {
            JsonArrayBuilder arr = Json.createArrayBuilder();
            Iterable<?> items = o instanceof Iterable ? (Iterable<?>) o : arrayList(o);
            for (Object item : items) {
                JsonValue v = render(item, sel, depth, path);
                if (v != null) {
                    arr.add(v);
                }
            }
            return arr.build();
        }
        if (sel == null && depth >= MAX_DEPTH) {
            return null;
        }
        if (!path.add(o)) {
            return null;
        }
        try {
            if (o instanceof Map) {
                return map((Map<?, ?>) o, sel, depth, path);
            }
            if (isPaginated(o.getClass())) {
                return paginated(o, sel, depth, path);
            }
            String cn = o.getClass().getName();
            if (cn.startsWith("java.") || cn.startsWith("javax.") || cn.startsWith("sun.")) {
                return Json.createValue(o.toString());
            }
            return bean(o, sel, depth, path);
        } finally {
            path.remove(o);
        }
    }

    private static JsonValue number(Number n) {
        if (n instanceof BigDecimal) {
            return Json.createValue((BigDecimal) n);
        }
        if (n instanceof BigInteger) {
            return Json.createValue((BigInteger) n);
        }
        if (n instanceof Double || n instanceof Float) {
            double d = n.doubleValue();
            return Double.isNaN(d) || Double.isInfinite(d) ? Json.createValue(n.toString()) : Json.createValue(d);
        }
        return Json.createValue(n.longValue());
    }

    private static List<Object> arrayList(Object array) {
        int n = Array.getLength(array);
        List<Object> res = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            res.add(Array.get(array, i));
        }
        return res;
    }

    private static JsonValue map(Map<?, ?> m, Sel sel, int depth, Set<Object> path) throws JConfException {
        JsonObjectBuilder obj = Json.createObjectBuilder();
        for (Map.Entry<?, ?> e : m.entrySet()) {
            String key = String.valueOf(e.getKey());
            if (sel != null && !sel.attrs.containsKey(key)) {
                continue;
            }
            JsonValue v = render(e.getValue(), sel == null ? null : sel.attrs.get(key), depth + 1, path);
            if (v != null) {
                obj.add(key, v);
            }
        }
        return obj.build();
    }

    private static boolean isPaginated(Class<?> c) {
        return PAGINATED.computeIfAbsent(c, JConfUtils::hasPaginatedGetters);
    }

    private static boolean hasPaginatedGetters(Class<?> c) {
        try {
            return Collection.class.isAssignableFrom(c.getMethod("getList").getReturnType())
                    && c.getMethod("getPages") != null && c.getMethod("getCount") != null;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    /** A paginated result: the selection applies to the elements of its list. */
    private static JsonValue paginated(Object o, Sel sel, int depth, Set<Object> path) throws JConfException {
        JsonObjectBuilder obj = Json.createObjectBuilder();
        Class<?> c = o.getClass();
        obj.add("list", render(invoke(o, method(c, "getList")), sel, depth, path));
        obj.add("pages", render(invoke(o, method(c, "getPages")), null, depth, path));
        obj.add("count", render(invoke(o, method(c, "getCount")), null, depth, path));
        return obj.build();
    }

    private static JsonValue bean(Object o, Sel sel, int depth, Set<Object> path) throws JConfException {
        JsonObjectBuilder obj = Json.createObjectBuilder();
        for (Prop p : props(o.getClass())) {
            boolean named = sel != null && sel.attrs.containsKey(p.name);
            if (sel != null && !named) {
                continue;
            }
            Object value = p.getter != null ? invoke(o, p.getter) : read(o, p.field);
            if (value != null && !named && value.getClass().getName().startsWith(INDIRECTION)) {
                continue; // lazy EclipseLink container not asked for
            }
            JsonValue v = render(value, named ? sel.attrs.get(p.name) : null, depth + 1, path);
            if (v != null) {
                obj.add(p.name, v);
            }
        }
        return obj.build();
    }

    // ---------------------------------------------------------------- reflection

    private static final class Prop {
        final String name;
        final Field field;
        final Method getter;

        Prop(Field field, Method getter) {
            this.name = field.getName();
            this.field = field;
            this.getter = getter;
        }
    }

    private static List<Prop> props(Class<?> c) {
        List<Prop> res = PROPS.get(c);
        if (res == null) {
            res = new ArrayList<>();
            List<Class<?>> chain = new ArrayList<>();
            for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass()) {
                chain.add(0, k);
            }
            Set<String> seen = new HashSet<>();
            for (Class<?> k : chain) {
                for (Field f : k.getDeclaredFields()) {
                    int mod = f.getModifiers();
                    String n = f.getName();
                    if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()
                            || n.equals("serialVersionUID") || n.startsWith("_persistence_")
                            || f.getType().getName().startsWith(INDIRECTION) || !seen.add(n)) {
                        continue;
                    }
                    res.add(new Prop(f, getter(c, n, f.getType())));
                }
            }
            PROPS.put(c, res);
        }
        return res;
    }

    private static Method getter(Class<?> c, String name, Class<?> type) {
        String cap = Character.toUpperCase(name.charAt(0)) + name.substring(1);
        for (String prefix : new String[]{"get", "is"}) {
            try {
                Method m = c.getMethod(prefix + cap);
                if (!Modifier.isStatic(m.getModifiers()) && m.getReturnType() != void.class
                        && (prefix.equals("get") || m.getReturnType() == boolean.class || m.getReturnType() == Boolean.class)) {
                    m.setAccessible(true);
                    return m;
                }
            } catch (NoSuchMethodException | RuntimeException e) {
                // next prefix
            }
        }
        return null;
    }

    private static Method method(Class<?> c, String name) throws JConfException {
        try {
            return c.getMethod(name);
        } catch (NoSuchMethodException e) {
            throw new JConfException("jconf: " + c.getName() + " no tiene " + name + "()", e);
        }
    }

    private static Object invoke(Object o, Method m) throws JConfException {
        try {
            return m.invoke(o);
        } catch (InvocationTargetException e) {
            throw new JConfException("jconf: error al leer " + o.getClass().getName() + "." + m.getName()
                    + ": " + e.getTargetException(), e.getTargetException());
        } catch (IllegalAccessException e) {
            throw new JConfException("jconf: sin acceso a " + o.getClass().getName() + "." + m.getName(), e);
        }
    }

    private static Object read(Object o, Field f) throws JConfException {
        try {
            f.setAccessible(true);
            return f.get(o);
        } catch (IllegalAccessException | RuntimeException e) {
            throw new JConfException("jconf: sin acceso a " + o.getClass().getName() + "." + f.getName(), e);
        }
    }

}
