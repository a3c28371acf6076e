/*
 * STAND-IN for the maker's "alsalor" part of jpafilterbuilder (ru.savvy.jpafilterbuilder.alsalor),
 * written from its callers in 001_core and 002_serv (GenericServ.get, *Serv.get, GenericCont).
 *
 * Reads the "query" request parameter of a GET, a JSON object (every key optional):
 *   {
 *     "filters":    [{"field": "name", "op": "eq", "value": "abc"}, ...],
 *     "orders":     [{"field": "id", "asc": false}, ...],
 *     "options":    ["distinct", "or", "ignorecase"],
 *     "pagination": {"pageNumber": 0, "pageSize": 10}
 *   }
 * - field: attribute of the entity or a dotted path through its relations ("owner.name").
 * - op: eq (default), ne, like, gt, lt, ge, le, in, isnull, notnull (see FilterCriteriaBuilder).
 *   eq/ne with a null or missing value mean isnull/notnull; "in" takes an array; "like" a pattern.
 * - value: converted to the attribute's Java type: numbers, Boolean, String, Character, enums by
 *   name, java.util.Date (and java.sql subclasses, Calendar, Instant) from epoch milliseconds or an
 *   ISO string, LocalDate/LocalDateTime/LocalTime from ISO strings, UUID.
 * - asc: true by default.
 * - pagination: pageNumber defaults to 0, pageSize to 10 (at least 1). Without "pagination",
 *   getPagination() is null.
 * A null or blank query gives no filters, orders or options and no pagination. A malformed query,
 * an unknown field, operator or option, or a value that does not fit raises
 * IllegalArgumentException.
 */
package ru.savvy.jpafilterbuilder.alsalor;

import java.io.StringReader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Time;
import java.sql.Timestamp;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import javax.json.Json;
import javax.json.JsonArray;
import javax.json.JsonNumber;
import javax.json.JsonObject;
import javax.json.JsonReader;
import javax.json.JsonString;
import javax.json.JsonValue;

import ru.savvy.jpafilterbuilder.FilterCriteriaBuilder;
import ru.savvy.jpafilterbuilder.FilterCriteriaBuilder.Filter;
import ru.savvy.jpafilterbuilder.FilterCriteriaBuilder.Order;

public class FilterC {

    /** Page asked for: pageNumber and pageSize. */
    public static class Pagination {

        private final int pageNumber;
        private final int pageSize;

        public Pagination(int pageNumber, int pageSize) {
            this.pageNumber = pageNumber;
            this.pageSize = pageSize;
        }

        public int getPageNumber() {
            return pageNumber;
        }

        public int getPageSize() {
            return pageSize;
        }

    }

    private final List<Filter> filters = new ArrayList<>();
    private final List<Order> orders = new ArrayList<>();
    private final List<String> options = new ArrayList<>();
    private Pagination pagination;

    public FilterC(String query, Class<?> entityClass) {
        if (query == null || query.trim().isEmpty()) {
            return;
        }
        JsonObject json;
        try (JsonReader reader = Json.createReader(new StringReader(query))) {
            json = reader.readObject();
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("El parámetro query no es un objeto JSON válido: " + query, e);
        }
        for (JsonObject f : objects(json, "filters")) {
            String field = field(f, entityClass);
            String op = f.containsKey("op") ? text(f.get("op"), "op").toLowerCase(Locale.ROOT) : "eq";
            if (!FilterCriteriaBuilder.OPS.contains(op)) {
                throw new IllegalArgumentException("Operador de filtro desconocido: " + op + ", se admiten " + FilterCriteriaBuilder.OPS);
            }
            filters.add(new Filter(field, op, value(f.get("value"), op, field, entityClass)));
        }
        for (JsonObject o : objects(json, "orders")) {
            String field = field(o, entityClass);
            JsonValue asc = o.get("asc");
            orders.add(new Order(field, asc == null || asc.getValueType() == JsonValue.ValueType.NULL
                    || (boolean) convert(asc, Boolean.class)));
        }
        for (JsonValue o : array(json, "options")) {
            String option = text(o, "options").toLowerCase(Locale.ROOT);
            if (!FilterCriteriaBuilder.OPTIONS.contains(option)) {
                throw new IllegalArgumentException("Opción desconocida: " + option + ", se admiten " + FilterCriteriaBuilder.OPTIONS);
            }
            options.add(option);
        }
        JsonValue p = json.get("pagination");
        if (p != null && p.getValueType() != JsonValue.ValueType.NULL) {
            if (!(p instanceof JsonObject)) {
                throw new IllegalArgumentException("\"pagination\" debe ser un objeto {pageNumber, pageSize}");
            }
            JsonObject po = (JsonObject) p;
            int number = po.containsKey("pageNumber") ? (Integer) convert(po.get("pageNumber"), Integer.class) : 0;
            int size = po.containsKey("pageSize") ? (Integer) convert(po.get("pageSize"), Integer.class) : 10;
            if (number < 0 || size < 1) {
                throw new IllegalArgumentException("Paginación no válida: pageNumber >= 0 y pageSize >= 1");
            }
            pagination = new Pagination(number, size);
        }
    }

    public List<Filter> getFilters() {
        return filters;
    }

    public List<Order> getOrders() {
        return orders;
    }

    public List<String> getOptions() {
        return options;
    }

    public Pagination getPagination() {
        return pagination;
    }

    // ---------------------------------------------------------------- parsing

    private static JsonArray array(JsonObject json, String key) {
        JsonValue v = json.get(key);
        if (v == null || v.getValueType() == JsonValue.ValueType.NULL) {
            return JsonValue.EMPTY_JSON_ARRAY;
        }
        if (!(v instanceof JsonArray)) {
            throw new IllegalArgumentException("\"" + key + "\" debe ser una lista");
        }
        return (JsonArray) v;
    }

    private static List<JsonObject> objects(JsonObject json, String key) {
        List<JsonObject> res = new ArrayList<>();
        for (JsonValue v : array(json, key)) {
            if (!(v instanceof JsonObject)) {
                throw new IllegalArgumentException("Cada elemento de \"" + key + "\" debe ser un objeto");
            }
            res.add((JsonObject) v);
        }
        return res;
    }

    private static String text(JsonValue v, String what) {
        if (!(v instanceof JsonString)) {
            throw new IllegalArgumentException("\"" + what + "\" debe ser un string");
        }
        return ((JsonString) v).getString().trim();
    }

    private static String field(JsonObject o, Class<?> entityClass) {
        if (!o.containsKey("field")) {
            throw new IllegalArgumentException("Falta \"field\" en " + o);
        }
        String field = text(o.get("field"), "field");
        if (entityClass != null) {
            FilterCriteriaBuilder.attributeType(entityClass, field); // checks the path
        }
        return field;
    }

    private static Object value(JsonValue v, String op, String field, Class<?> entityClass) {
        if (op.equals("isnull") || op.equals("notnull")) {
            return null;
        }
        Class<?> type = op.equals("like") || entityClass == null ? String.class
                : FilterCriteriaBuilder.attributeType(entityClass, field);
        try {
            if (op.equals("in")) {
                List<Object> res = new ArrayList<>();
                if (v instanceof JsonArray) {
                    for (JsonValue item : (JsonArray) v) {
                        res.add(convert(item, type));
                    }
                } else if (v != null && v.getValueType() != JsonValue.ValueType.NULL) {
                    res.add(convert(v, type));
                }
                return res;
            }
            Object res = convert(v, type);
            if (res == null && !op.equals("eq") && !op.equals("ne")) {
                throw new IllegalArgumentException("falta el valor");
            }
            return res;
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("Valor no válido para " + field + " " + op + " (" + type.getSimpleName()
                    + "): " + v + (e.getMessage() == null ? "" : ", " + e.getMessage()), e);
        }
    }

    /** A JSON value as an object of the given Java type. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object convert(JsonValue v, Class<?> type) {
        if (v == null || v.getValueType() == JsonValue.ValueType.NULL) {
            return null;
        }
        String s = v instanceof JsonString ? ((JsonString) v).getString() : v.toString();
        if (type == String.class) {
            return s;
        }
        if (type == Long.class || type == long.class) {
            return new BigDecimal(s.trim()).longValueExact();
        }
        if (type == Integer.class || type == int.class) {
            return new BigDecimal(s.trim()).intValueExact();
        }
        if (type == Short.class || type == short.class) {
            return new BigDecimal(s.trim()).shortValueExact();
        }
        if (type == Byte.class || type == byte.class) {
            return new BigDecimal(s.trim()).byteValueExact();
        }
        if (type == Double.class || type == double.class) {
            return Double.valueOf(s.trim());
        }
        if (type == Float.class || type == float.class) {
            return Float.valueOf(s.trim());
        }
        if (type == BigDecimal.class) {
            return new BigDecimal(s.trim());
        }
        if (type == BigInteger.class) {
            return new BigDecimal(s.trim()).toBigIntegerExact();
        }
        if (type == Boolean.class || type == boolean.class) {
            if (v == JsonValue.TRUE || "true".equalsIgnoreCase(s.trim())) {
                return Boolean.TRUE;
            }
            if (v == JsonValue.FALSE || "false".equalsIgnoreCase(s.trim())) {
                return Boolean.FALSE;
            }
            throw new IllegalArgumentException("se esperaba true o false");
        }
        if (type == Character.class || type == char.class) {
            if (s.length() != 1) {
                throw new IllegalArgumentException("se esperaba un carácter");
            }
            return s.charAt(0);
        }
        if (type.isEnum()) {
            return Enum.valueOf((Class<Enum>) type, s.trim());
        }
        if (Date.class.isAssignableFrom(type)) {
            long ms = millis(v, s);
            if (type == Timestamp.class) {
                return new Timestamp(ms);
            }
            if (type == java.sql.Date.class) {
                return new java.sql.Date(ms);
            }
            if (type == Time.class) {
                return new Time(ms);
            }
            return new Date(ms);
        }
        if (Calendar.class.isAssignableFrom(type)) {
            Calendar c = new GregorianCalendar();
            c.setTimeInMillis(millis(v, s));
            return c;
        }
        if (type == Instant.class) {
            return Instant.ofEpochMilli(millis(v, s));
        }
        if (type == LocalDate.class) {
            return LocalDate.parse(s.trim());
        }
        if (type == LocalDateTime.class) {
            return LocalDateTime.parse(s.trim());
        }
        if (type == LocalTime.class) {
            return LocalTime.parse(s.trim());
        }
        if (type == UUID.class) {
            return UUID.fromString(s.trim());
        }
        if (type == Object.class) {
            if (v instanceof JsonNumber) {
                JsonNumber n = (JsonNumber) v;
                return n.isIntegral() ? (Object) n.longValue() : (Object) n.doubleValue();
            }
            if (v == JsonValue.TRUE || v == JsonValue.FALSE) {
                return v == JsonValue.TRUE;
            }
            return s;
        }
        throw new IllegalArgumentException("tipo no soportado en filtros: " + type.getName());
    }

    /** Epoch milliseconds from a number, a string of digits or an ISO date / date-time. */
    private static long millis(JsonValue v, String s) {
        if (v instanceof JsonNumber) {
            return ((JsonNumber) v).longValueExact();
        }
        String t = s.trim();
        if (t.matches("-?\\d+")) {
            return Long.parseLong(t);
        }
        if (t.endsWith("Z") || t.matches(".*[+-]\\d\\d:\\d\\d$")) {
            return OffsetDateTime.parse(t).toInstant().toEpochMilli();
        }
        if (t.contains("T")) {
            return LocalDateTime.parse(t).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        }
        return LocalDate.parse(t).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

}
