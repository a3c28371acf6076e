/*
 * STAND-IN for the library "jpafilterbuilder" (ru.savvy.jpafilterbuilder) as the maker uses it,
 * written from its callers in 001_core (GenericCont.query / queryPaginate).
 *
 * Turns filters, orders and options (usually parsed by alsalor.FilterC) into JPA criteria queries
 * over one entity class:
 * - getQuery(): CriteriaQuery<T> selecting the entity, built once and then returned as is.
 * - getCountQuery(): a new CriteriaQuery<Long> counting the rows of the same filters.
 * A field is an attribute name or a dotted path ("owner.name"); every segment but the last, and a
 * last segment that is a collection, is LEFT JOINed (embedded attributes are navigated instead).
 * Joining a collection makes the query DISTINCT.
 * Operators: eq, ne (a null value means isnull / notnull), like (SQL pattern as given, e.g.
 * "%abc%"), gt, lt, ge, le, in (value: a collection), isnull, notnull.
 * Options: "distinct" (select distinct), "or" (filters joined by OR instead of AND),
 * "ignorecase" (eq, ne, like and in compare strings lower-cased).
 * Values are used as given; FilterC has already converted them to the attribute's Java type.
 */
package ru.savvy.jpafilterbuilder;

import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.persistence.Embeddable;
import javax.persistence.Embedded;
import javax.persistence.EmbeddedId;
import javax.persistence.EntityManager;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Expression;
import javax.persistence.criteria.From;
import javax.persistence.criteria.JoinType;
import javax.persistence.criteria.Path;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

public class FilterCriteriaBuilder<T> {

    public static final List<String> OPS = Collections.unmodifiableList(Arrays.asList(
            "eq", "ne", "like", "gt", "lt", "ge", "le", "in", "isnull", "notnull"));
    public static final String OPTION_DISTINCT = "distinct";
    public static final String OPTION_OR = "or";
    public static final String OPTION_IGNORECASE = "ignorecase";
    public static final List<String> OPTIONS = Collections.unmodifiableList(Arrays.asList(
            OPTION_DISTINCT, OPTION_OR, OPTION_IGNORECASE));

    /** One condition: field (dotted path), operator (see OPS) and value. */
    public static class Filter {

        private final String field;
        private final String op;
        private final Object value;

        public Filter(String field, String op, Object value) {
            this.field = field;
            this.op = op;
            this.value = value;
        }

        public String getField() {
            return field;
        }

        public String getOp() {
            return op;
        }

        public Object getValue() {
            return value;
        }

    }

    /** One sort key: field (dotted path), ascending or not. */
    public static class Order {

        private final String field;
        private final boolean asc;

        public Order(String field, boolean asc) {
            this.field = field;
            this.asc = asc;
        }

        public String getField() {
            return field;
        }

        public boolean isAsc() {
            return asc;
        }

    }

    private final EntityManager em;
    private final Class<T> entityClass;
    private final List<Filter> filters = new ArrayList<>();
    private final List<Order> orders = new ArrayList<>();
    private final List<String> options = new ArrayList<>();
    private CriteriaQuery<T> query;

    public FilterCriteriaBuilder(EntityManager em, Class<T> entityClass) {
        this.em = em;
        this.entityClass = entityClass;
    }

    public FilterCriteriaBuilder<T> addFilters(List<Filter> filters) {
        if (filters != null) {
            this.filters.addAll(filters);
            query = null;
        }
        return this;
    }

    public FilterCriteriaBuilder<T> addOrders(List<Order> orders) {
        if (orders != null) {
            this.orders.addAll(orders);
            query = null;
        }
        return this;
    }

    public FilterCriteriaBuilder<T> setOptions(List<String> options) {
        this.options.clear();
        if (options != null) {
            for (String o : options) {
                this.options.add(o.toLowerCase(Locale.ROOT));
            }
        }
        query = null;
        return this;
    }

    public CriteriaQuery<T> getQuery() {
        if (query == null) {
            CriteriaBuilder cb = em.getCriteriaBuilder();
            CriteriaQuery<T> cq = cb.createQuery(entityClass);
            Root<T> root = cq.from(entityClass);
            Paths paths = new Paths(root);
            Predicate where = where(cb, paths);
            if (where != null) {
                cq.where(where);
            }
            List<javax.persistence.criteria.Order> sort = new ArrayList<>();
            for (Order o : orders) {
                Path<?> p = paths.get(o.getField());
                sort.add(o.isAsc() ? cb.asc(p) : cb.desc(p));
            }
            cq.orderBy(sort);
            cq.select(root);
            cq.distinct(options.contains(OPTION_DISTINCT) || paths.plural);
            query = cq;
        }
        return query;
    }

    public CriteriaQuery<Long> getCountQuery() {
        CriteriaBuilder cb = em.getCriteriaBuilder();
        CriteriaQuery<Long> cq = cb.createQuery(Long.class);
        Root<T> root = cq.from(entityClass);
        Paths paths = new Paths(root);
        Predicate where = where(cb, paths);
        if (where != null) {
            cq.where(where);
        }
        boolean distinct = options.contains(OPTION_DISTINCT) || paths.plural;
        cq.select(distinct ? cb.countDistinct(root) : cb.count(root));
        return cq;
    }

    // ---------------------------------------------------------------- predicates

    private Predicate where(CriteriaBuilder cb, Paths paths) {
        if (filters.isEmpty()) {
            return null;
        }
        List<Predicate> preds = new ArrayList<>();
        for (Filter f : filters) {
            preds.add(predicate(cb, paths.get(f.getField()), f));
        }
        Predicate[] arr = preds.toArray(new Predicate[0]);
        return options.contains(OPTION_OR) ? cb.or(arr) : cb.and(arr);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private Predicate predicate(CriteriaBuilder cb, Path<?> path, Filter f) {
        String op = f.getOp() == null ? "eq" : f.getOp().toLowerCase(Locale.ROOT);
        Object v = f.getValue();
        boolean ic = options.contains(OPTION_IGNORECASE);
        Expression e = path;
        if (ic && (v instanceof String || op.equals("like") || (op.equals("in") && String.class.equals(path.getJavaType())))) {
            e = cb.lower((Expression<String>) path);
            v = lower(v);
        }
        switch (op) {
            case "eq":
                return v == null ? cb.isNull(path) : cb.equal(e, v);
            case "ne":
                return v == null ? cb.isNotNull(path) : cb.notEqual(e, v);
            case "like":
                return cb.like((Expression<String>) e, String.valueOf(v));
            case "gt":
                return cb.greaterThan(e, (Comparable) required(f, v));
            case "lt":
                return cb.lessThan(e, (Comparable) required(f, v));
            case "ge":
                return cb.greaterThanOrEqualTo(e, (Comparable) required(f, v));
            case "le":
                return cb.lessThanOrEqualTo(e, (Comparable) required(f, v));
            case "in":
                Collection<?> values = v instanceof Collection ? (Collection<?>) v : Collections.singletonList(v);
                return values.isEmpty() ? cb.disjunction() : e.in(values);
            case "isnull":
                return cb.isNull(path);
            case "notnull":
                return cb.isNotNull(path);
            default:
                throw new IllegalArgumentException("Operador de filtro desconocido: " + f.getOp());
        }
    }

    private static Object required(Filter f, Object v) {
        if (v == null) {
            throw new IllegalArgumentException("El filtro " + f.getField() + " " + f.getOp() + " necesita un valor");
        }
        return v;
    }

    private static Object lower(Object v) {
        if (v instanceof String) {
            return ((String) v).toLowerCase(Locale.ROOT);
        }
        if (v instanceof Collection) {
            List<Object> res = new ArrayList<>();
            for (Object o : (Collection<?>) v) {
                res.add(lower(o));
            }
            return res;
        }
        return v;
    }

    // ---------------------------------------------------------------- paths

    /** Dotted paths of one query, sharing the joins made for them. */
    private final class Paths {

        private final Root<T> root;
        private final Map<String, Path<?>> joins = new HashMap<>();
        private boolean plural;

        Paths(Root<T> root) {
            this.root = root;
        }

        Path<?> get(String dotted) {
            String[] segs = dotted.split("\\.");
            Path<?> cur = root;
            Class<?> type = entityClass;
            String prefix = null;
            for (int i = 0; i < segs.length; i++) {
                String seg = segs[i];
                prefix = prefix == null ? seg : prefix + "." + seg;
                AnnotatedElement member = member(type, seg);
                if (member == null) {
                    throw new IllegalArgumentException("El campo " + dotted + " no existe en " + entityClass.getSimpleName());
                }
                Class<?> declared = declaredType(member);
                boolean many = Collection.class.isAssignableFrom(declared) || Map.class.isAssignableFrom(declared);
                boolean last = i == segs.length - 1;
                if (cur instanceof From && (many || (!last && !embedded(member, declared)))) {
                    Path<?> joined = joins.get(prefix);
                    if (joined == null) {
                        joined = ((From<?, ?>) cur).join(seg, JoinType.LEFT);
                        joins.put(prefix, joined);
                    }
                    plural |= many;
                    cur = joined;
                } else {
                    cur = cur.get(seg);
                }
                type = valueType(member);
            }
            return cur;
        }

    }

    /**
     * Java type of the values of a dotted attribute path of an entity (the element type for a
     * collection, the value type for a map); Object when it cannot be told.
     *
     * @throws IllegalArgumentException if a segment names no field or getter
     */
    public static Class<?> attributeType(Class<?> entityClass, String dotted) {
        Class<?> type = entityClass;
        for (String seg : dotted.split("\\.")) {
            AnnotatedElement member = member(type, seg);
            if (member == null) {
                throw new IllegalArgumentException("El campo " + dotted + " no existe en " + entityClass.getSimpleName());
            }
            type = valueType(member);
        }
        return type;
    }

    /** A field of the class or its superclasses, else a public getter; null if none. */
    private static AnnotatedElement member(Class<?> type, String name) {
        if (name.isEmpty()) {
            return null;
        }
        for (Class<?> k = type; k != null && k != Object.class; k = k.getSuperclass()) {
            try {
                return k.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
                // superclass
            }
        }
        String cap = Character.toUpperCase(name.charAt(0)) + name.substring(1);
        for (String prefix : new String[]{"get", "is"}) {
            try {
                return type.getMethod(prefix + cap);
            } catch (NoSuchMethodException e) {
                // next prefix
            }
        }
        return null;
    }

    private static Class<?> declaredType(AnnotatedElement member) {
        return member instanceof Field ? ((Field) member).getType() : ((Method) member).getReturnType();
    }

    private static Class<?> valueType(AnnotatedElement member) {
        Class<?> declared = declaredType(member);
        Type generic = member instanceof Field ? ((Field) member).getGenericType() : ((Method) member).getGenericReturnType();
        int arg = Collection.class.isAssignableFrom(declared) ? 0 : Map.class.isAssignableFrom(declared) ? 1 : -1;
        if (arg < 0) {
            return declared;
        }
        if (generic instanceof ParameterizedType) {
            Type t = ((ParameterizedType) generic).getActualTypeArguments()[arg];
            if (t instanceof Class) {
                return (Class<?>) t;
            }
            if (t instanceof ParameterizedType && ((ParameterizedType) t).getRawType() instanceof Class) {
                return (Class<?>) ((ParameterizedType) t).getRawType();
            }
        }
        return Object.class;
    }

    private static boolean embedded(AnnotatedElement member, Class<?> declared) {
        return member.isAnnotationPresent(Embedded.class) || member.isAnnotationPresent(EmbeddedId.class)
                || declared.isAnnotationPresent(Embeddable.class);
    }

}
