/*
 * Provides a generic JPA data-access and validation layer for one entity type T. The no-argument
 * and two-message constructors read T from the subclass's generic superclass argument, and the
 * finders use it as their query root. Lookups come in plain forms that return null or empty lists,
 * and in Ex forms that throw Ex with the stored not-found messages. The paginated findByField
 * variants hand their finished CriteriaQuery to paginate, and uniqueEx chains getValue,
 * findByField and existDisabledEx to reject duplicates. Instances share only the static listener
 * registries, and entityClass must be set before any query runs.
 */
package com.alsalor.core.cont;

import com.alsalor.core.CoreGlobal;
import com.alsalor.core.EntityInfo;
import com.alsalor.core.Fakerizable;
import com.alsalor.core.config.SistemConfig;
import com.alsalor.core.entities.AuditableEntitySortable;
import com.alsalor.core.entities.Gender;
import com.alsalor.core.entities.PersistableEntity;
import com.alsalor.core.entities.ResultPaginated;
import com.alsalor.core.entities.SessionUser;
import com.alsalor.core.ex.Ex;
import com.alsalor.core.ex.ExExistDisabled;
import com.alsalor.core.extras.HttpRequest;
import com.alsalor.core.extras.HttpRequestManagement;
import com.alsalor.core.extras.HttpResponse;
import com.alsalor.core.extras.Op;
import com.alsalor.core.extras.RequestContext;
import com.alsalor.core.listeners.MethodInvokeListener;
import com.alsalor.core.tran.GenericTran;
import com.alsalor.core.tran.ItemSortable;
import com.alsalor.core.tran.PaginateTran;
import com.alsalor.core.tran.SortableTran;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.stream.IntStream;

import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonReader;
import javax.persistence.Column;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;
import javax.persistence.TypedQuery;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Order;
import javax.persistence.criteria.ParameterExpression;
import javax.persistence.criteria.Path;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.savvy.jpafilterbuilder.FilterCriteriaBuilder;
import ru.savvy.jpafilterbuilder.alsalor.FilterC;

/**
 * @param <T> Entidad a controlar
 */
public abstract class GenericCont<T> {

    /**
     * Registry of listeners keyed by class, shared by every controller instance; each class maps
     * to its own copy-on-write list, so iterating it while listeners are added or removed is
     * allowed.
     */
    private static final Map<Class, List<MethodInvokeListener>> methodInvokeClassListeners = new ConcurrentHashMap<>();
    /**
     * Global listener list shared by all instances; copy-on-write so reads can iterate without
     * locking while listeners are registered.
     */
    private static final List<MethodInvokeListener> methodInvokeListeners
            = new CopyOnWriteArrayList<>();

    /**
     * Adds the listener and then re-sorts the whole list, so the list stays in the natural order
     * of MethodInvokeListener (the call to Collections.sort requires it to be Comparable) rather
     * than in insertion order.
     */
    public static void addMethodInvokeListeners(MethodInvokeListener lmi) {
        methodInvokeListeners.add(lmi);
        Collections.sort(methodInvokeListeners);
    }

    public static void removeMethodInvokeListeners(MethodInvokeListener lmi) {
        methodInvokeListeners.remove(lmi);
    }

    /**
     * Creates the per-class list on first use; unlike the global list, listeners here are kept in
     * insertion order and are never sorted.
     */
    public static void addMethodInvokeListeners(MethodInvokeListener lmi, Class clazz) {
        List<MethodInvokeListener> list = methodInvokeClassListeners.get(clazz);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            methodInvokeClassListeners.put(clazz, list);
        }
        list.add(lmi);
    }

    /**
     * Removing the last listener for a class also drops the class key, so a later add starts a
     * fresh list; an unknown class is ignored.
     */
    public static void removeMethodInvokeListeners(MethodInvokeListener lmi, Class clazz) {
        List<MethodInvokeListener> list = methodInvokeClassListeners.get(clazz);
        if (list != null) {
            list.remove(lmi);
            if (list.isEmpty()) {
                methodInvokeClassListeners.remove(clazz);
            }
        }
    }

    /**
     * Injected by the container from the configured persistence unit; every query, find, merge and
     * persist in this class goes through it, so it must be present before any method except the
     * pure validators is used.
     */
    @PersistenceContext(unitName = CoreGlobal.PERSISTENCE_UNIT_NAME)
    protected EntityManager em = null;
    /**
     * Root type for the finders; filled by the constructors from the generic superclass or set
     * directly, and null if neither happened.
     */
    private Class<T> entityClass;
    /**
     * Message thrown by findEx(Long) and getReferenceExe when the id is null or -1.
     */
    private String smsExIdEmpty;
    /**
     * Message thrown by findEx(Long), findEx(Collection) and getReferenceExe when no row matches.
     */
    private String smsExNull;
    private Logger logger = LoggerFactory.getLogger(this.getClass().getName());
    private EntityInfo entityInfo;

    /**
     * Este constructor obtiene automáticamente el tipo de clase
     * <\T> por medio de reflection @EntityInfo de la clase
     * asignada
     *
     */
    public GenericCont() {
        //get entityClass
        try {
            // The cast works only when the concrete subclass directly extends GenericCont with a
            // type argument; otherwise the exception is swallowed below and entityClass,
            // entityInfo and both messages stay null.
            ParameterizedType t = (ParameterizedType) this.getClass().getGenericSuperclass();
            if (t.getActualTypeArguments().length > 0) {
                entityClass = (Class<T>) t.getActualTypeArguments()[0];
                if (entityClass.isAnnotationPresent(EntityInfo.class)) {
                    entityInfo = entityClass.getAnnotation(EntityInfo.class);
                    // For a MALE entity named Cliente this yields "No se recibió el identificador
                    // del <b>Cliente</b>"; a FEMALE one gets "de la" instead of "del".
                    smsExIdEmpty = new StringBuilder("No se recibió el identificador ").append(entityInfo.gender() == Gender.MALE ? "del" : "de la").append(" <b>").append(entityInfo.name()).append("</b>").toString();
                    smsExNull = new StringBuilder("No se econtró ").append(entityInfo.gender() == Gender.MALE ? "el" : "la").append("<b>").append(entityInfo.name()).append("</b> solicitad").append(entityInfo.gender().isMale() ? "o" : "a").toString();
                }
            }
            // Passes the entity class and this controller class to LogicalRemoveCont.override only
            // when this controller implements LogicalRemoveOverride.
            if (this instanceof LogicalRemoveOverride) {
                LogicalRemoveCont.override(entityClass, this.getClass());
            }
        } catch (Exception ex) {
        }
    }

    @Deprecated
    public GenericCont(Class<T> entityClass, String smsExIdEmpty, String smsExNull) {
        // Sets the class and messages explicitly without reflection, so entityInfo stays null here
        // and entityInfoEl or entityInfoDel cannot be used.
        this.entityClass = entityClass;
        this.smsExIdEmpty = smsExIdEmpty;
        this.smsExNull = smsExNull;
        if (this instanceof LogicalRemoveOverride) {
            LogicalRemoveCont.override(entityClass, this.getClass());
        }
    }

    /**
     * Obtiene el tipo de clase <\T> por medio de reflection y usa
     * los mensajes de excepción recibidos
     *
     * @param smsExIdEmpty mensaje de excepción cuando el id == null
     * @param smsExNull mensaje de excepción cuando no es encontrado el objeto
     */
    public GenericCont(String smsExIdEmpty, String smsExNull) {
        // Resolves T the same way as the no-argument constructor but never reads @EntityInfo; the
        // supplied messages are assigned after the try block, so they are kept even if reflection
        // fails.
        try {
            ParameterizedType t = (ParameterizedType) this.getClass().getGenericSuperclass();
            if (t.getActualTypeArguments().length > 0) {
                entityClass = (Class<T>) t.getActualTypeArguments()[0];
            }
            if (this instanceof LogicalRemoveOverride) {
                LogicalRemoveCont.override(entityClass, this.getClass());
            }
        } catch (Exception ex) {
        }
        this.smsExIdEmpty = smsExIdEmpty;
        this.smsExNull = smsExNull;
    }

    /**
     * Returns null, not an empty list, when there is nothing to sort. Each item's id is looked up
     * with find, and only entities implementing AuditableEntitySortable get the new index and are
     * merged and returned. Ids that are missing, -1, or point to non-sortable entities are skipped
     * without error, so the result can be shorter than the input.
     */
    public List<T> sort(SortableTran sortableTran) throws Exception {
        if (sortableTran == null || sortableTran.getItems() == null || sortableTran.getItems().isEmpty()) {
            return null;
        }
        List<T> res = new LinkedList<>();
        for (ItemSortable is : sortableTran.getItems()) {
            T object = find(is.getId());
            if (object != null && object instanceof AuditableEntitySortable) {
                ((AuditableEntitySortable) object).setIndex(is.getIndex());
                em.merge(object);
                res.add(object);
            }
        }
        return res;
    }

    /**
     * Throws when the collection is non-null and has elements; a null or empty collection passes.
     */
    public void notEmptyExc(Collection col, String sms) throws Exception {
        if (!isEmpty(col)) {
            throw new Ex(sms);
        }
    }

    /**
     * Always throws. A row with deletedAt set gets the restore hint appended (ending in "o" or "a"
     * by gender) and raises ExExistDisabled carrying the entity, so callers can offer restoration;
     * any other row raises a plain Ex with sms unchanged.
     */
    public void existDisabledEx(PersistableEntity pe, Gender gender, String type, String name, String sms) throws ExExistDisabled, Ex {
        if (pe.getDeletedAt() != null) {
            sms += new StringBuilder(", pero se encuentra deshabilitad").append(gender.isMale() ? "o" : "a").append(", si desea lo puede restaurar").toString();
            throw new ExExistDisabled(pe, gender, type, name, sms);
        } else {
            throw new Ex(sms);
        }
    }

    public void existDisabledEx(PersistableEntity pe, String customSms) throws ExExistDisabled, Ex {
        if (pe == null) {
            return;
        }
        EntityInfo ei = pe.getClass().getAnnotation(EntityInfo.class);
        if (ei == null) {
            throw new Ex(new StringBuilder("No especificó el @EntityInfo para: ").append(pe.getClass().getName()).append(" para usarlo en el existDisabledEx").toString());
        }
        existDisabledEx(pe, ei.gender(), ei.name(), pe.myName(), customSms);
    }

    public void existDisabledEx(PersistableEntity pe) throws ExExistDisabled, Ex {
        if (pe == null) {
            return;
        }
        EntityInfo ei = pe.getClass().getAnnotation(EntityInfo.class);
        if (ei == null) {
            throw new Ex(new StringBuilder("No especificó el @EntityInfo para: ").append(pe.getClass().getName()).append(" para usarlo en el existDisabledEx").toString());
        }
        // For a FEMALE entity named Categoría whose myName() is Libros this reads "Ya existe la
        // <b>Categoría</b> denominada:<b>Libros</b>".
        String sms = new StringBuilder("Ya existe ").append(ei.gender().isMale() ? "el" : "la").append(" <b>").append(ei.name()).append("</b> denominad").append(ei.gender().isMale() ? "o" : "a").append(":<b>").append(pe.myName()).append("</b>").toString();
        existDisabledEx(pe, ei.gender(), ei.name(), pe.myName(), sms);
    }

    /**
     * Collects getId() of each element in iteration order; null ids are kept, and a null
     * collection throws NullPointerException.
     */
    public <G extends PersistableEntity> List<Long> extraerIds(Collection<G> list) {
        List res = new LinkedList();
        list.forEach((G pe) -> {
            res.add(pe.getId());
        });
        return res;
    }

    /**
     * Defaults to page size 10 and page number 0 when the PaginateTran values are null; page
     * numbers are zero-based. The count is taken first over the same criteria, then rows are
     * sliced from the query.
     */
    public ResultPaginated paginate(CriteriaQuery criteriaQuery, PaginateTran paginateTran) {
        Long count = QueryCount.EclipseLink.count(em, criteriaQuery);

        int pageSize = paginateTran.getPageSize() == null ? 10 : (int) paginateTran.getPageSize();
        int pageNumber = paginateTran.getPageNumber() == null ? 0 : (int) paginateTran.getPageNumber();
        // Pages is the rounded-up quotient, for example 23 rows with page size 10 gives ceil(2.3)
        // = 3 pages, and page number 2 then starts at row 20 and returns the last 3 rows.
        int paginas = (int) Math.ceil((Double.valueOf(String.valueOf(count)) / pageSize));
        Query query = em.createQuery(criteriaQuery);
        query.setFirstResult(pageNumber * pageSize);
        query.setMaxResults(pageSize);
        List resultList = query.getResultList();
        ResultPaginated resultPaginated = new ResultPaginated();
        resultPaginated.setList(resultList);
        resultPaginated.setPages(paginas);
        resultPaginated.setCount(count);
        return resultPaginated;
    }

    /**
     * Builds a throwaway instance via the no-argument constructor only to reach its
     * Fakerizable.faker(); the returned value is whatever that method produces, not necessarily
     * this instance.
     */
    public T faker() throws InstantiationException, IllegalAccessException, Ex {
        T newInstance = entityClass.newInstance();
        if (newInstance instanceof Fakerizable) {
            return ((Fakerizable) newInstance).faker();
        } else {
            throw new Ex(String.format("La entidad <b>%s</b> debe implementar la intefrace <b>Fakerizable</b> para poder invocar el methodo <b>%s.faker()</b>", entityClass.toString(), this.getClass().toString()));
        }
    }

    /**
     * Calls faker() cant times; zero or a negative count returns an empty list.
     */
    public List<T> faker(int cant) throws InstantiationException, IllegalAccessException, Ex {
        List<T> res = new LinkedList<>();
        for (int i = 0; i < cant; i++) {
            res.add(faker());
        }
        return res;
    }

    /**
     * Verifies a reCAPTCHA token taken from the request-context attribute "recaptchaToken" against
     * the public verification service, using the secret key from the SISTEM server configuration.
     */
    public void validateRecaptcha() throws Exception {
        String token = (String) RequestContext.getAttribute("recaptchaToken");
        String url = "https://www.google.com/recaptcha/api/siteverify";
        String secret = ServerConfigCont.readEx(CoreGlobal.SISTEM, SistemConfig.class).getRecaptchaSecretKey();
        // This resolves to the Object overload, so only a null secret is rejected here.
        emptyEx(secret, "Clave secreta de recaptcha no existe, contactese con un administrador");

        // The token and secret go as form-encoded body parameters, which is the form the
        // verification endpoint accepts.
        HttpRequest request = new HttpRequest(url, HttpRequest.HttpMethod.POST, "application/x-www-form-urlencoded");
        request.addContentParam("response", token);
        request.addContentParam("secret", secret);
        HttpResponse send = HttpRequestManagement.send(request);

        JsonReader jsonReader = Json.createReader(new StringReader(send.getResponse()));
        JsonObject jsonObject = jsonReader.readObject();
        jsonReader.close();
        // JsonObject.getBoolean throws if "success" is absent, so a malformed reply fails with a
        // runtime exception rather than Ex.
        if (!jsonObject.getBoolean("success")) {
            throw new Ex("Complete el Recaptcha..");
        }
    }

    /**
     * Delegates to em.getReference, which may return a lazy proxy without reading the database; a
     * missing row then surfaces only when the proxy is first accessed.
     */
    public <U> U getReference(Long id, Class<U> c) throws Exception {
        return em.getReference(c, id);
    }

    /**
     * Limiting to one row means several matches never raise NonUniqueResultException; the first
     * row the database returns wins, and no match gives null.
     */
    public <E> E singleResult(Query query) {
        query.setMaxResults(1);
        List<E> list = query.getResultList();
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    /**
     * Translates the FilterC filters, orders and options into a criteria query on entityClass
     * through FilterCriteriaBuilder and returns all matching rows.
     */
    public List<T> query(FilterC filter) throws Exception {
        FilterCriteriaBuilder fcb = new FilterCriteriaBuilder(em, entityClass);
        fcb.addFilters(filter.getFilters());
        fcb.addOrders(filter.getOrders());
        fcb.setOptions(filter.getOptions());
        TypedQuery<T> q = em.createQuery(fcb.getQuery());
        return q.getResultList();
    }

    /**
     * Runs two queries: the page of rows using the filter's zero-based page number and size, then
     * a count over the same filters and options.
     */
    public ResultPaginated queryPaginate(FilterC filter) throws Exception {
        FilterCriteriaBuilder fcb = new FilterCriteriaBuilder(em, entityClass);
        fcb.addFilters(filter.getFilters());
        fcb.addOrders(filter.getOrders());
        fcb.setOptions(filter.getOptions());
        TypedQuery<T> q = em.createQuery(fcb.getQuery());
        q.setFirstResult(filter.getPagination().getPageNumber() * filter.getPagination().getPageSize());
        q.setMaxResults(filter.getPagination().getPageSize());
        List<T> resultList = q.getResultList();
        // A fresh builder without orders is used for the count, so the count criteria carry the
        // same restrictions but no ORDER BY.
        fcb = new FilterCriteriaBuilder(em, entityClass);
        fcb.addFilters(filter.getFilters());
        fcb.setOptions(filter.getOptions());
        CriteriaQuery countQuery = fcb.getQuery();
        long count = QueryCount.EclipseLink.count(em, countQuery);

        // For example 41 matches with page size 20 gives ceil(2.05) = 3 pages.
        int paginas = (int) Math.ceil((Double.valueOf(String.valueOf(count)) / filter.getPagination().getPageSize()));
        ResultPaginated resultPaginated = new ResultPaginated();
        resultPaginated.setList(resultList);
        resultPaginated.setPages(paginas);
        resultPaginated.setCount(count);
        return resultPaginated;
    }

    /**
     * An empty or null collection short-circuits to an empty list, so no query with an empty IN
     * list is ever sent.
     */
    public List<T> find(Collection<Long> ids) {
        if (ids == null || ids.isEmpty()) {
            return new LinkedList<>();
        }
        CriteriaBuilder cb = em.getCriteriaBuilder();
        CriteriaQuery cq = cb.createQuery();
        Root<T> r = cq.from(entityClass);
        cq.select(r)
                .where(r.get("id").in(ids));
        Query q = em.createQuery(cq);
        return q.getResultList();
    }

    /**
     * Like find(Collection) but also requires deletedBy to be null; rows whose deletedBy is set
     * are left out.
     */
    public List<T> findEnabled(Collection<Long> ids) {
        if (ids == null || ids.isEmpty()) {
            return new LinkedList<>();
        }
        CriteriaBuilder cb = em.getCriteriaBuilder();
        CriteriaQuery cq = cb.createQuery();
        Root<T> r = cq.from(entityClass);
        cq.select(r)
                .where(
                        cb.and(
                                r.get("id").in(ids),
                                r.get("deletedBy").isNull()
                        )
                );
        Query q = em.createQuery(cq);
        return q.getResultList();
    }

    /**
     * Fails unless exactly one row comes back per element of ids, and on success the query is run
     * again for the returned list.
     */
    public List<T> findEx(Collection<Long> ids) throws Ex {
        if (ids == null || ids.isEmpty()) {
            return new LinkedList<>();
        }
        CriteriaBuilder cb = em.getCriteriaBuilder();
        CriteriaQuery cq = cb.createQuery();
        Root<T> r = cq.from(entityClass);
        cq.select(r)
                .where(r.get("id").in(ids));
        Query q = em.createQuery(cq);
        List<T> resultList = q.getResultList();
        // Duplicates in ids also trigger this: ids [1, 1, 2] have size 3 but match only 2 rows, so
        // Ex(smsExNull) is thrown even though both entities exist.
        if (resultList.size() != ids.size()) {
            throw new Ex(smsExNull);
        }

        return q.getResultList();
    }

    /**
     * Wraps find(Collection) in a HashSet, so equality of the entity type decides which rows
     * collapse.
     */
    public Set<T> findAsSet(Collection<Long> ids) {
        return new HashSet<>(find(ids));
    }

    /**
     * Obtiene un objeto, Si el id == null, Retorna una excepción con
     * el mensaje smsExIdEmpty. Si no existe la entidad retorna un excepción
     * con el mensaje smsExNull
     *
     * @param id Identificador del objeto a obtener
     * @return Retorna el Objeto entidad
     * @throws com.alsalor.core.ex.Ex
     */
    public T findEx(Long id) throws Ex {
        // Treats null and -1 alike as missing, so both raise smsExIdEmpty before any database
        // access.
        emptyIdExc(id, smsExIdEmpty);
        T find = em.find(entityClass, id);
        if (find == null) {
            throw new Ex(smsExNull);
        }
        return find;
    }

    /**
     * Obtiene una referencia, Si el id == null, Retorna una excepción con
     * el mensaje smsExIdEmpty. Si no existe la entidad retorna un excepción
     * con el mensaje smsExNull
     *
     * @param id Identificador del objeto a obtener
     * @return Retorna el Objeto entidad
     * @throws com.alsalor.core.ex.Ex
     */
    public T getReferenceExe(Long id) throws Exception {
        // Despite the reference wording this loads the full entity with em.find, so a missing row
        // is detected here and raises smsExNull immediately.
        emptyIdExc(id, smsExIdEmpty);
        T find = em.find(entityClass, id);
        if (find == null) {
            throw new Ex(smsExNull);
        }
        return find;
    }

    /**
     * Obtiene un objeto, Si el id == null, Retorna una excepción con
     * el mensaje smsId. Si no existe la entidad retorna un excepción
     * con el mensaje smsNull
     *
     * @param id Identificador del objeto a obtener
     * @param smsId
     * @param smsNull
     * @return Retorna el Objeto entidad
     * @throws com.alsalor.core.ex.Ex
     */
    public T findEx(Long id, String smsId, String smsNull) throws Exception {
        // Same as findEx(Long) but with caller-supplied messages instead of the controller's
        // stored ones.
        emptyIdExc(id, smsId);
        T find = em.find(entityClass, id);
        if (find == null) {
            throw new Ex(smsNull);
        }
        return find;
    }

    /**
     * Obtiene una referencia, Si el id == null, Retorna una excepción con
     * el mensaje smsId. Si no existe la entidad retorna un excepción
     * con el mensaje smsNull
     *
     * @param id Identificador del objeto a obtener
     * @param smsId
     * @param smsNull
     * @return Retorna el Objeto entidad
     * @throws com.alsalor.core.ex.Ex
     */
    public T referenceExe(Long id, String smsId, String smsNull) throws Exception {
        // Also loads with em.find, so it behaves identically to findEx(Long, String, String).
        emptyIdExc(id, smsId);
        T find = em.find(entityClass, id);
        if (find == null) {
            throw new Ex(smsNull);
        }
        return find;
    }

    /**
     * Returns null for null or -1 without querying; otherwise em.find returns null for an unknown
     * id.
     */
    public T find(Long id) {
        if (isEmptyId(id)) {
            return null;
        }
        return em.find(entityClass, id);
    }

    /**
     * Unlike find(Long), no id check is made, so a null id is passed straight to em.getReference.
     */
    public T getReference(Long id) throws Exception {
        return em.getReference(entityClass, id);
    }

    /**
     * Runs in its own container transaction when called through the EJB proxy; loads every row,
     * including rows with deletedAt set.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public List<T> findAll() {
        CriteriaQuery cq = em.getCriteriaBuilder().createQuery();
        cq.select(cq.from(entityClass));
        Query q = em.createQuery(cq);
        return q.getResultList();
    }

    /**
     * Same as findAll() but for any entity class c, ignoring entityClass.
     */
    public <U> List<U> findAll(Class<U> c) {
        CriteriaQuery cq = em.getCriteriaBuilder().createQuery();
        cq.select(cq.from(c));
        Query q = em.createQuery(cq);
        return q.getResultList();
    }

    /**
     * Always excludes rows whose deletedAt is set, so the entity must map a deletedAt attribute;
     * orderBy must name a mapped attribute.
     */
    public List<T> find(String orderBy, String order, Integer limit) {
        CriteriaBuilder cb = em.getCriteriaBuilder();
        CriteriaQuery cq = cb.createQuery();
        Root from = cq.from(entityClass);
        cq.select(from);
        cq.where(from.get("deletedAt").isNull());
        Order o;
        // Only the exact string "ASC" sorts ascending; "asc", null or any other value sorts
        // descending. A null limit returns every row.
        if ("ASC".equals(order)) {
            o = cb.asc(from.get(orderBy));
        } else {
            o = cb.desc(from.get(orderBy));
        }
        cq.orderBy(o);
        Query q = em.createQuery(cq);
        if (limit != null) {
            q.setMaxResults(limit);
        }
        return q.getResultList();
    }

    /**
     * Asks for one id with repeats allowed and returns null when the table has no eligible rows.
     */
    public Long findRandomId() {
        List<Long> randomId = findRandomId(1, true);
        return randomId.isEmpty() ? null : randomId.get(0);
    }

    /**
     * Lista aleatoria de ids de la entidad controlada por este
     * controlador
     *
     * @param minResult minimo resultados
     * @param maxResult maximo resultados
     * @param allowRepeated permite ids repetidos
     */
    public List<Long> findRandomId(int minResult, int maxResult, boolean allowRepeated) {
        Random r = new Random();
        // nextInt(max - min) + min yields a count from min up to max - 1, for example min 2 and
        // max 5 give 2, 3 or 4; max equal to min makes nextInt throw IllegalArgumentException.
        int cant = r.nextInt(maxResult - minResult) + minResult;
        return findRandomId(cant, allowRepeated);
    }

    /**
     * Counts eligible rows, draws random zero-based offsets below that count, and fetches the id
     * at each offset with a one-row query, so each chosen id costs one query.
     */
    public List<Long> findRandomId(int cant, boolean allowRepeated) {
        LinkedList<Long> res = new LinkedList<>();
        CriteriaBuilder cb = em.getCriteriaBuilder();
        CriteriaQuery<Long> cq = cb.createQuery(Long.class);
        Root<T> from = cq.from(entityClass);
        boolean deletedAt;
        // The metamodel lookup throws when the entity has no deletedAt attribute, which switches
        // to counting every row; otherwise rows with deletedAt set are excluded both from the
        // count and from the per-offset queries.
        try {
            from.getModel().getAttribute("deletedAt");
            cq.select(cb.count(from)).where(from.get("deletedAt").isNull());
            deletedAt = true;
        } catch (Exception e) {
            cq.select(cb.count(from));
            deletedAt = false;
        }
        int count = em.createQuery(cq).getSingleResult().intValue();
        if (count == 0) {
            return res;
        }
        // Without repeats the request is capped at the row count, for example 8 asked of 5 rows
        // gives 5; this cap is what lets the distinct stream below terminate.
        if (!allowRepeated && count < cant) {
            cant = count;
        }
        Random random = new Random();
        final boolean deletedAtfinal = deletedAt;
        // Random.ints produces an unbounded stream, so limit(cant) is what ends it; with distinct
        // applied, offsets are unique, so ids are unique.
        IntStream ints = random.ints(0, count);
        if (!allowRepeated) {
            //si no permite repetidos elimina aquellos valores repetidos
            ints = ints.distinct();
        }
        //limita la cantidad de resultados y obtiene un registro por cada posicion aleatoria
        ints.limit(cant).forEach((number) -> {
            CriteriaBuilder cb2 = em.getCriteriaBuilder();
            CriteriaQuery<Long> cq2 = cb2.createQuery(Long.class);
            Root<T> from2 = cq2.from(entityClass);
            cq2.select(from2.get("id"));
            if (deletedAtfinal) {
                cq2.where(from2.get("deletedAt").isNull());
            }
            Query q2 = em.createQuery(cq2);
            // The offset is applied to a query without ORDER BY, so which row sits at a given
            // position is left to the database.
            q2.setFirstResult(number);
            q2.setMaxResults(1);
            res.push((Long) q2.getSingleResult());
        });
        return res;
    }

    /**
     * Returns one random entity or null when there are no eligible rows.
     */
    public T findRandom() {
        List<T> random = findRandom(1, true);
        return random.isEmpty() ? null : random.get(0);
    }

    /**
     * Lista aleatoria de la entidad controlada por este controlador
     *
     * @param minResult minimo resultados
     * @param maxResult maximo resultados
     * @param allowRepeated permite entidades repetidas
     */
    public List<T> findRandom(int minResult, int maxResult, boolean allowRepeated) {
        Random r = new Random();
        // Same range rule as findRandomId: the count falls between min and max - 1 and min equal
        // to max throws.
        int cant = r.nextInt(maxResult - minResult) + minResult;
        return findRandom(cant, allowRepeated);
    }

    /**
     * Same algorithm as findRandomId(int, boolean), but each offset loads the whole entity instead
     * of only its id.
     */
    public List<T> findRandom(int cant, boolean allowRepeated) {
        LinkedList<T> res = new LinkedList<>();
        CriteriaBuilder cb = em.getCriteriaBuilder();
        CriteriaQuery<Long> cq = cb.createQuery(Long.class);
        Root<T> from = cq.from(entityClass);
        boolean deletedAt;
        try {
            from.getModel().getAttribute("deletedAt");
            cq.select(cb.count(from)).where(from.get("deletedAt").isNull());
            deletedAt = true;
        } catch (Exception e) {
            cq.select(cb.count(from));
            deletedAt = false;
        }
        int count = em.createQuery(cq).getSingleResult().intValue();
        if (count == 0) {
            return res;
        }
        if (!allowRepeated && count < cant) {
            cant = count;
        }
        Random random = new Random();
        final boolean deletedAtfinal = deletedAt;
        IntStream ints = random.ints(0, count);
        if (!allowRepeated) {
            //si no permite repetidos elimina aquellos valores repetidos
            ints = ints.distinct();
        }
        //limita la cantidad de resultados y obtiene un registro por cada posicion aleatoria
        ints.limit(cant).forEach((number) -> {
            CriteriaBuilder cb2 = em.getCriteriaBuilder();
            CriteriaQuery cq2 = cb2.createQuery();
            Root<T> from2 = cq2.from(entityClass);
            cq2.select(from2);
            if (deletedAtfinal) {
                cq2.where(from2.get("deletedAt").isNull());
            }
            Query q2 = em.createQuery(cq2);
            q2.setFirstResult(number);
            q2.setMaxResults(1);
            // push inserts at the head, so the list holds the entities in reverse order of their
            // draw.
            res.push((T) q2.getSingleResult());
        });
        return res;
    }

    /**
     * Delegates to uniqueEx and drops the returned controller, which only exists for call
     * chaining.
     */
    @Deprecated
    public void uniqueExc(GenericTran tran, Op op, String... fieldName) throws Ex {
        uniqueEx(tran, op, fieldName);
    }

    /**
     * Reads the named fields from tran by reflection and looks for an existing entity with equal
     * values; null field values are ignored in the lookup. Finding none returns this. On CREATE
     * any match throws via existDisabledEx; on UPDATE a match throws only when its id differs from
     * tran's id, so an entity may keep its own values. Any exception, including the Ex thrown
     * here, is handed to Ex.sneakyThrow.
     */
    public GenericCont<T> uniqueEx(GenericTran tran, Op op, String... fieldName) throws Ex {
        try {
            //obtiene los datos que se ocuparan para la validacion de duplicacion
            Map<String, Object> value = getValue(tran, fieldName);
            // Fields whose value is a GenericTran are matched on that tran's getMe() entity by
            // findByField.
            T entity = findByField(value);
            if (entity == null) {
                return this;
            } else if (!(entity instanceof PersistableEntity)) {
                throw new Ex(String.format("El método GenericCont.uniqueExc solo se puede utilizar cuando la entidad que maneja hereda de PersistableEntity,controlador:%s entidad:%s attr:%s", this.getClass().getName(), entity.getClass().getName(), Arrays.toString(fieldName)), true);
            } else if (Op.CREATE.equals(op) && entity != null) {
                existDisabledEx((PersistableEntity) entity);
            } else if (Op.UPDATE.equals(op) && entity != null) {
                // tran.me is filled from the database when it is null, so callers see the stored
                // entity after the check.
                if (isEmpty(tran.getMe())) {
                    tran.setMe((PersistableEntity) find(tran.getId()));
                }
                // The comparison uses tran's id against the found entity's id, for example editing
                // id 7 and finding id 7 passes, while finding id 9 throws.
                if (!tran.getId().equals(((PersistableEntity) entity).getId())) {
                    existDisabledEx((PersistableEntity) entity);
                }
            }
        } catch (Exception e) {
            Ex.sneakyThrow(e);
        }
        return this;
    }

    /**
     * getDeclaredField only sees fields declared on the object's own class, so an inherited field
     * raises NoSuchFieldException.
     */
    public Object getValue(String fieldName, Object o) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
        Field field = o.getClass().getDeclaredField(fieldName);
        field.setAccessible(true);
        return field.get(o);
    }

    /**
     * Builds a field-name to value map using the same reflection rule, so every named field must
     * be declared on the runtime class of o; null values are kept in the map.
     */
    public Map<String, Object> getValue(Object o, String... fieldName) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
        Map<String, Object> values = new HashMap<>();
        for (String f : fieldName) {
            Field field = o.getClass().getDeclaredField(f);
            field.setAccessible(true);
            values.put(f, field.get(o));
        }
        return values;
    }

    /**
     * Finds one entity whose attribute equals value using a named parameter typed by value's
     * runtime class; a null value throws NullPointerException, and several matches return only the
     * first.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public T findByField(String fieldName, Object value) {
        CriteriaBuilder cb = em.getCriteriaBuilder();
        CriteriaQuery<T> q = cb.createQuery(entityClass);
        Root<T> from = q.from(entityClass);
        ParameterExpression<? extends Object> p
                = cb.parameter(value.getClass(), fieldName);
        q.select(from).where(cb.equal(from.get(fieldName), p));
        TypedQuery<T> query = em.createQuery(q);
        query.setParameter(fieldName, value);
        return singleResult(query);
    }

    /**
     * Same query as findByField(String, Object) but returns every match.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public List<T> findByFieldList(String fieldName, Object value) {
        CriteriaBuilder cb = em.getCriteriaBuilder();
        CriteriaQuery<T> q = cb.createQuery(entityClass);
        Root<T> from = q.from(entityClass);
        ParameterExpression<? extends Object> p
                = cb.parameter(value.getClass(), fieldName);
        q.select(from).where(cb.equal(from.get(fieldName), p));
        TypedQuery<T> query = em.createQuery(q);
        query.setParameter(fieldName, value);
        return query.getResultList();
    }

    /**
     * Builds one named parameter per map entry and ANDs the equalities; entries with null values
     * are skipped, and GenericTran values are replaced by their getMe() entity. If every value is
     * null no query runs and null is returned, so an all-null key never matches.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public T findByField(Map<String, Object> value) {
        CriteriaBuilder cb = em.getCriteriaBuilder();
        CriteriaQuery<T> q = cb.createQuery(entityClass);
        Root<T> from = q.from(entityClass);

        CriteriaQuery<T> select = q.select(from);

        List<Predicate> pre = new ArrayList<>();

        Iterator<Entry<String, Object>> iterator = value.entrySet().iterator();

        while (iterator.hasNext()) {
            Entry<String, Object> entry = iterator.next();
            String key = entry.getKey();
            Object v = entry.getValue();
            if (v == null) {
                continue;
            } else if (v instanceof GenericTran) {
                GenericTran gt = (GenericTran) v;
                v = gt.getMe();
            }
            ParameterExpression<? extends Object> p
                    = cb.parameter(v.getClass(), key);
            pre.add(cb.equal(from.get(key), p));
        }

        if (pre.isEmpty()) {
            return null;
        }
        select.where(cb.and(pre.toArray(new Predicate[pre.size()])));
        TypedQuery<T> query = em.createQuery(q);
        // The binding loop must skip and convert exactly the same entries as the predicate loop; a
        // parameter created above but not bound here would make the query fail.
        iterator = value.entrySet().iterator();
        while (iterator.hasNext()) {
            Entry<String, Object> entry = iterator.next();
            String key = entry.getKey();
            Object v = entry.getValue();
            if (v == null) {
                continue;
            } else if (v instanceof GenericTran) {
                GenericTran gt = (GenericTran) v;
                v = gt.getMe();
            }
            query.setParameter(key, v);
        }
        return singleResult(query);
    }

    /**
     * Same predicates and binding as findByField(Map) but returns all matches; with every value
     * null the AND of zero predicates is true, so every row of the entity is returned.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public List<T> findByFieldList(Map<String, Object> value) {
        CriteriaBuilder cb = em.getCriteriaBuilder();
        CriteriaQuery<T> q = cb.createQuery(entityClass);
        Root<T> from = q.from(entityClass);

        CriteriaQuery<T> select = q.select(from);

        List<Predicate> pre = new ArrayList<>();

        Iterator<Entry<String, Object>> iterator = value.entrySet().iterator();

        while (iterator.hasNext()) {
            Entry<String, Object> entry = iterator.next();
            String key = entry.getKey();
            Object v = entry.getValue();
            if (v == null) {
                continue;
            } else if (v instanceof GenericTran) {
                GenericTran gt = (GenericTran) v;
                v = gt.getMe();
            }
            ParameterExpression<? extends Object> p
                    = cb.parameter(v.getClass(), key);
            pre.add(cb.equal(from.get(key), p));
        }

        select.where(cb.and(pre.toArray(new Predicate[pre.size()])));
        TypedQuery<T> query = em.createQuery(q);
        iterator = value.entrySet().iterator();
        while (iterator.hasNext()) {
            Entry<String, Object> entry = iterator.next();
            String key = entry.getKey();
            Object v = entry.getValue();
            if (v == null) {
                continue;
            } else if (v instanceof GenericTran) {
                GenericTran gt = (GenericTran) v;
                v = gt.getMe();
            }
            query.setParameter(key, v);
        }
        return query.getResultList();
    }

    /**
     * Ignores null values and unwraps GenericTran values, compares the rest as literals instead of
     * parameters, and pages the result through paginate; with no non-null values there is no
     * restriction.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public ResultPaginated findByField(Map<String, Object> value, PaginateTran paginateTran) {
        CriteriaBuilder qb = em.getCriteriaBuilder();
        CriteriaQuery cq = qb.createQuery();
        Root<T> root = cq.from(entityClass);

        List<Predicate> predicates = new ArrayList<>();

        Iterator<Entry<String, Object>> iterator = value.entrySet().iterator();

        while (iterator.hasNext()) {
            Entry<String, Object> entry = iterator.next();
            String key = entry.getKey();
            Object v = entry.getValue();
            if (v == null) {
                continue;
            } else if (v instanceof GenericTran) {
                GenericTran gt = (GenericTran) v;
                v = gt.getMe();
            }
            predicates.add(qb.equal(root.get(key), v));
        }
        CriteriaQuery where = cq.select(root).where(predicates.toArray(new Predicate[0]));
        return paginate(where, paginateTran);
    }

    /**
     * ORs a LIKE on each listed attribute and pages the result. The match is a case-sensitive
     * prefix match: filter "Ana" on fields name and email becomes name LIKE 'Ana%' OR email LIKE
     * 'Ana%'.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public ResultPaginated findByField(PaginateTran paginateTran, String filter, String... fields) {
        CriteriaBuilder qb = em.getCriteriaBuilder();
        CriteriaQuery cq = qb.createQuery();
        Root<T> root = cq.from(entityClass);
        List<Predicate> predicates = new ArrayList<>();
        // A null or blank filter becomes "%%", matching any non-null value.
        filter = isEmpty(filter) ? "%%" : new StringBuilder(String.valueOf(filter)).append("%").toString();
        for (String field : fields) {

            predicates.add(qb.like(root.get(field), filter));
        }
        // With no fields the OR of zero predicates is false, so the result is empty.
        CriteriaQuery where = cq.select(root).where(qb.or(predicates.toArray(new Predicate[0])));
        return paginate(where, paginateTran);

    }

    /**
     * Busca entidades combinando filtros por igualdad, filtros por lista de
     * valores y un filtro like sobre los campos indicados.
     *
     * @param andFilters m[nombre de atributo -> valor]. Los valores nulos se
     * ignoran; si el valor es un GenericTran se usa su entidad
     * @param inFilters m[nombre de atributo -> lista de posibles valores]. Si
     * alguna lista viene vacía se retorna un ResultPaginated vacío
     * @param orders m[nombre de atributo (admite rutas como "padre.nombre") ->
     * true ascendente, false descendente]
     * @param paginateTran si está paginado se retorna un ResultPaginated, si no
     * la lista completa
     * @param filter texto con el que deben comenzar los campos, sin distinguir
     * mayúsculas
     * @param fields atributos filtrados bajo la condicion like (admiten rutas
     * como "padre.nombre")
     * @return ResultPaginated o la lista de resultados
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public Object findByField(Map<String, Object> andFilters, Map<String, List> inFilters, Map<String, Boolean> orders, PaginateTran paginateTran, String filter, String... fields) {
        // Three groups of restrictions are ANDed: equality filters, IN-list filters, and one OR of
        // case-insensitive prefix LIKEs over the given fields, with optional ordering. The result
        // type depends on paginateTran: a ResultPaginated when it is paginated, otherwise a plain
        // List.
        List<Predicate> orPredicates = new ArrayList<>();
        List<Predicate> andPredicates = new ArrayList<>();
        List<Order> orderList = new LinkedList<>();
        CriteriaBuilder qb = em.getCriteriaBuilder();
        CriteriaQuery cq = qb.createQuery();
        Root root = cq.from(entityClass);
        // Both the filter and the compared attribute are upper-cased, which makes the prefix match
        // case-insensitive, for example "ana" becomes "ANA%" and matches "Ana María".
        filter = isEmpty(filter) ? "%%" : new StringBuilder(String.valueOf(filter.toUpperCase())).append("%").toString();
        //recorre los campos definidos para encontrar coincidencias 
        for (String field : fields) {
            String[] attrs = field.split("\\.");
            // Walks all segments except the last as joins of the path and applies LIKE to the
            // last, so "padre.nombre" yields root.padre.nombre; a single name applies to the root
            // attribute.
            if (attrs.length > 1) {//cuando encuentra un punto recorre la ruta de atributos
                Path<Object> get1 = root.get(attrs[0]);
                for (int i = 1; i < attrs.length - 1; i++) {
                    String attr = attrs[i];
                    get1 = get1.get(attr);
                }//la condicion se define sobre el ultimo atributo de la ruta
                orPredicates.add(qb.like(qb.upper(get1.get(attrs[attrs.length - 1])), filter));
            } else {
                //si no encuentra un punto entonces solo define la condicion al atributo mandado
                orPredicates.add(qb.like(qb.upper(root.get(field)), filter));
            }

        }
        //recorra los filtro por atributo 
        Iterator<Entry<String, Object>> iterator = andFilters.entrySet().iterator();
        // Null values are skipped and GenericTran values are replaced by their entity, as in
        // findByField(Map).
        while (iterator.hasNext()) {
            Entry<String, Object> entry = iterator.next();
            String key = entry.getKey();
            Object v = entry.getValue();
            if (v == null) {
                continue;
            } else if (v instanceof GenericTran) {
                GenericTran gt = (GenericTran) v;
                v = gt.getMe();
            }
            andPredicates.add(qb.equal(root.get(key), v));
        }
        //recorre los filtros por lista 
        Iterator<Entry<String, List>> iteratorEntry = inFilters.entrySet().iterator();
        //si alguna lista viene vacia retorna un resultado vacio
        while (iteratorEntry.hasNext()) {
            Entry<String, List> entry = iteratorEntry.next();
            String key = entry.getKey();
            List v = entry.getValue();
            // An empty or null list returns an empty ResultPaginated at once, whether or not the
            // call was paginated, since an IN over no values can match nothing.
            if (isEmpty(v)) {
                return new ResultPaginated();
            }
            andPredicates.add(root.get(key).in(v));
        }
        //setea el orden con el que tienen que venir los resultados 
        for (Entry<String, Boolean> entry : orders.entrySet()) {
            // The full dotted path is walked here, unlike the LIKE loop, because the last segment
            // is itself the sort key; the map's iteration order sets the priority of the sort
            // keys.
            String key = entry.getKey();
            Boolean asc = entry.getValue();
            String[] attrs = key.split("\\.");
            Path<Object> get1 = root.get(attrs[0]);
            if (attrs.length > 1) {
                for (int i = 1; i < attrs.length; i++) {
                    String attr = attrs[i];
                    get1 = get1.get(attr);
                }
            }
            // A null direction value throws NullPointerException on unboxing; true sorts ascending
            // and false descending.
            if (asc) {
                orderList.add(qb.asc(get1));
            } else {
                orderList.add(qb.desc(get1));
            }
        }

        // When no fields were given, conjunction() keeps the LIKE group from filtering anything;
        // an empty AND group is likewise true.
        CriteriaQuery where = cq.select(root)
                .where(qb.and(
                        qb.and(andPredicates.toArray(new Predicate[0])),
                        orPredicates.isEmpty() ? qb.conjunction() : qb.or(orPredicates.toArray(new Predicate[0]))
                )).orderBy(orderList);
        if (paginateTran.isPaginated()) {
            return paginate(where, paginateTran);
        }
        Query query = em.createQuery(where);
        return query.getResultList();
    }

    /**
     * Exposes the injected EntityManager so subclasses and callers share the same persistence
     * context.
     */
    public EntityManager getEm() {
        return em;
    }

    /**
     * Builds the Ex eagerly and delegates to the String overload, which treats null and
     * whitespace-only strings as empty.
     */
    public void emptyExc(String attr, String sms) throws Exception {
        emptyExc(attr, new Ex(sms));

    }

    /**
     * Uses isEmpty(String), so a blank string such as "  " fails, and the message is built by
     * genExSms from the field name.
     */
    public void emptyExGen(String fieldValue, String fieldName) throws Ex {
        if (isEmpty(fieldValue)) {
            genExSms(fieldName);
        }
    }

    /**
     * Only null fails; zero is accepted.
     */
    public void emptyExGen(Double fieldValue, String fieldName) throws Ex {
        if (fieldValue == null) {
            genExSms(fieldName);
        }
    }

    /**
     * Only null fails; returns this so several checks can be chained.
     */
    public GenericCont<T> emptyExGen(Integer fieldValue, String fieldName) throws Ex {
        if (fieldValue == null) {
            genExSms(fieldName);
        }
        return this;
    }

    /**
     * Null and -1 both count as a missing id.
     */
    public GenericCont<T> emptyExIdGen(Long fieldValue, String fieldName) throws Ex {
        if (isEmptyId(fieldValue)) {
            genExSms(fieldName);
        }
        return this;
    }

    /**
     * With entityInfo for a MALE entity named Cliente and fieldName "nombre" the message is "Debe
     * ingresar el <b> nombre</b> del Cliente"; without entityInfo the suffix is empty. Always
     * throws.
     */
    private void genExSms(String fieldName) throws Ex {
        StringBuilder sms = new StringBuilder("Debe ingresar el <b> ");
        sms.append(fieldName).append("</b> ").append(entityInfo == null ? "" : entityInfoDel());
        throw new Ex(sms.toString());
    }

    /**
     * Null-only check for any object; strings that are blank pass.
     */
    @Deprecated
    public void emptyExc(Object attr, String sms) throws Ex {
        if (attr == null) {
            throw new Ex(sms);
        }
    }

    /**
     * Rejects both null and empty lists.
     */
    @Deprecated
    public void emptyExc(List attr, String sms) throws Exception {
        if (attr == null || attr.isEmpty()) {
            throw new Ex(sms);
        }
    }

    /**
     * Throws the given message when the id is null or -1.
     */
    @Deprecated
    public void emptyIdExc(Long id, String sms) throws Ex {
        emptyIdExc(id, new Ex(sms));
    }

    @Deprecated
    public void emptyExc(Integer attr, String sms) throws Ex {
        if (attr == null) {
            throw new Ex(sms);
        }
    }

    /**
     * Chainable null check; for a String argument this overload is chosen, so blank strings are
     * accepted.
     */
    public GenericCont<T> emptyEx(Object attr, String sms) throws Ex {
        if (attr == null) {
            throw new Ex(sms);
        }
        return this;
    }

    /**
     * Chainable check that rejects null or empty lists.
     */
    public GenericCont<T> emptyEx(List attr, String sms) throws Exception {
        if (attr == null || attr.isEmpty()) {
            throw new Ex(sms);
        }
        return this;
    }

    /**
     * Chainable id check; null and -1 fail.
     */
    public GenericCont<T> emptyIdEx(Long id, String sms) throws Ex {
        emptyIdExc(id, new Ex(sms));
        return this;
    }

    /**
     * Chainable null check for Integer values; zero passes.
     */
    public GenericCont<T> emptyEx(Integer attr, String sms) throws Ex {
        if (attr == null) {
            throw new Ex(sms);
        }
        return this;
    }

    /**
     * Throws the caller's exception as given when the string is null or blank.
     */
    public void emptyExc(String attr, Exception ex) throws Exception {
        if (isEmpty(attr)) {
            throw ex;
        }
    }

    /**
     * Throws the caller's exception only when the object is null.
     */
    public void emptyExc(Object attr, Exception ex) throws Exception {
        if (attr == null) {
            throw ex;
        }
    }

    /**
     * Throws the caller's exception only when the Integer is null.
     */
    public void emptyExc(Integer attr, Exception ex) throws Exception {
        if (attr == null) {
            throw ex;
        }
    }

    /**
     * true si alguno de los objetos es nulo
     *
     * @param col
     * @return
     */
    public boolean isEmpty(Object... col) {
        // Each element is checked with isEmpty(Object), a null test only, because the loop
        // variable is typed Object; so isEmpty("  ", "a") is false, and a call with no arguments
        // also returns false.
        for (Object object : col) {
            if (isEmpty(object)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True si no existen objetos nulos
     *
     * @param col
     * @return
     */
    public boolean isEmptyAll(Object... col) {
        // Returns true only when every argument is null, and true for no arguments; one non-null
        // argument gives false.
        for (Object object : col) {
            if (!isEmpty(object)) {
                return false;
            }
        }
        return true;
    }

    /**
     * true si el objeto es nulo
     *
     * @param col
     * @return
     */
    public boolean isEmpty(Object col) {
        // Null test only; collections and strings passed as Object are not inspected for
        // emptiness.
        if (col == null) {
            return true;
        }
        return false;

    }

    /**
     * -1 is treated as a sentinel for a missing id throughout this class, equal to null.
     */
    public boolean isEmptyId(Long id) {
        if (id == null || id.equals(-1L)) {
            return true;
        }
        return false;
    }

    /**
     * Whitespace-only strings count as empty because the value is trimmed first.
     */
    public boolean isEmpty(String str) {
        if (str == null || str.trim().isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * Null and zero-size collections are both empty.
     */
    public boolean isEmpty(Collection col) {
        if (col == null || col.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * Shared by the id-check variants; the exception object is created by the caller even when it
     * is not thrown.
     */
    public void emptyIdExc(Long id, Ex ex) throws Ex {
        if (isEmptyId(id)) {
            throw ex;
        }
    }

    public void maxLength(Field field, Object obj, String sms) throws IllegalArgumentException, Ex, IllegalAccessException {
        Column c = field.getAnnotation(Column.class);
        int length = 255;
        if (c != null) {
            length = c.length();
        }
        maxLength((String) field.get(obj), length, sms);
    }

    /**
     * Null passes; longer strings throw with sms formatted using the limit, for example sms
     * "Máximo %s caracteres" with limit 50 becomes "Máximo 50 caracteres".
     */
    public void maxLength(String attr, int lengt, String sms) throws Ex {
        if (attr == null) {
            return;
        }
        if (attr.length() > lengt) {
            throw new Ex(String.format(sms, lengt));
        }
    }

    /**
     * Fails when the set holds more elements than the limit; null passes.
     */
    public void maxLength(Set set, int lengt, String sms) throws Ex {
        if (set != null && set.size() > lengt) {
            throw new Ex(String.format(sms, lengt));
        }
    }

    /**
     * Rejects a date earlier than the current moment; null passes.
     */
    public void beforeExc(Date d, String sms) throws Ex {
        if (d != null) {
            beforeExc(d, new Date(), sms);
        }
    }

    /**
     * Throws when d is strictly before dd, since valid throws on a true condition; equal dates
     * pass.
     */
    public void beforeExc(Date d, Date dd, String sms) throws Ex {
        if (d != null) {
            valid(d.before(dd), sms);
        }
    }

    /**
     * Rejects a date later than the current moment; null passes.
     */
    public void afterExc(Date d, String sms) throws Ex {
        if (d != null) {
            afterExc(d, new Date(), sms);
        }
    }

    /**
     * Throws when d is strictly after dd; equal dates pass.
     */
    public void afterExc(Date d, Date dd, String sms) throws Ex {
        if (d != null) {
            valid(d.after(dd), sms);
        }
    }

    /**
     * The condition describes the error: true throws, false passes.
     */
    public void valid(boolean t, String sms) throws Ex {
        if (t) {
            throw new Ex(sms);
        }
    }

    /**
     * Same as the message overload but throws the caller's exception object.
     */
    public void valid(boolean t, Ex ex) throws Ex {
        if (t) {
            throw ex;
        }
    }

    /**
     * Reads the user from SessionManager's session data and throws Ex with code EX_NOT_LOGEATED
     * when none is logged in.
     */
    public SessionUser testUserEx() throws Ex, Exception {
        SessionUser user = SessionManager.getSessionData().getUser();
        if (user == null) {
            throw new Ex(Ex.EX_NOT_LOGEATED, "Debes iniciar sessión");
        }
        return user;
    }

    /**
     * Persists any object through the shared EntityManager and returns the same reference, which
     * becomes managed.
     */
    public Object nativePersist(Object obj) {
        em.persist(obj);
        return obj;
    }

    /**
     * Returns the object as passed; em.merge's managed copy is not kept, so later changes to the
     * returned object are not tracked by the persistence context.
     */
    public Object nativeMarge(Object obj) {
        em.merge(obj);
        return obj;
    }

    /**
     * em.remove requires a managed instance, so a detached object must be merged or found first.
     */
    public Object nativeRemove(Object obj) {
        em.remove(obj);
        return obj;
    }

    /**
     * A null or -1 id is treated as new and persisted; any other id is merged. The flush sends the
     * SQL at once, so constraint violations surface from this call rather than at commit.
     */
    public PersistableEntity save(PersistableEntity entity) {
        if (!isEmptyId(entity.getId())) {
            em.merge(entity);
        } else {
            em.persist(entity);
        }
        em.flush();
        return entity;
    }

    public String entityInfoEl() {

        return new StringBuilder(
                entityInfo.gender() == Gender.MALE ? "el " : "la ")
                .append(entityInfo.name()).toString();
    }

    /**
     * Builds "del <name>" or "de la <name>", as used in genExSms.
     */
    public String entityInfoDel() {
        return new StringBuilder(
                entityInfo.gender() == Gender.MALE ? "del " : "de la ")
                .append(entityInfo.name()).toString();
    }

    /**
     * Same article rule applied to a caller-supplied EntityInfo, for entities other than T.
     */
    public String entityInfoEl(EntityInfo entityInfo) {
        return new StringBuilder(entityInfo.gender() == Gender.MALE ? "el " : "la ")
                .append(entityInfo.name()).toString();
    }

    public String entityInfoDel(EntityInfo entityInfo) {
        return new StringBuilder(entityInfo.gender() == Gender.MALE ? "del " : "de la ")
                .append(entityInfo.name()).toString();
    }

    public void maxLength(Object o) throws Ex,
            IllegalArgumentException, IllegalAccessException {
        List<Field> fields = CoreGlobal.getFields(o.getClass());
        for (Field field : fields) {
            field.setAccessible(true);
            Object object = field.get(o);
            // Only fields whose current value is exactly a String are checked; null values and
            // other types are skipped.
            if (object != null && object.getClass().equals(String.class)) {
                String value;
                try {
                    value = (String) field.get(o);
                } catch (IllegalArgumentException | IllegalAccessException ex) {
                    java.util.logging.Logger.getLogger(GenericCont.class.getName()).log(Level.SEVERE, null, ex);
                    return;
                }
                if (value == null) {
                    return;
                }
                if (field.isAnnotationPresent(Column.class)) {
                    Column annotation = field.getAnnotation(Column.class);
                    // For a field nombre with @Column(length = 50) and a 60-character value the
                    // message is "El campo nombre no puede superar los 50 caracteres."
                    valid(value.length() > annotation.length(), String.format("El campo %s no puede superar los %s caracteres.", field.getName(), annotation.length()));
                } else {
                    valid(value.length() > 255, String.format("El campo %s no puede superar los %s caracteres.", field.getName(), 255));
                }
            }
        }
    }

    /**
     * Null when the constructors could not resolve T and it was never set.
     */
    public Class<T> getEntityClass() {
        return entityClass;
    }

    /**
     * Replaces the root type used by every finder on this instance, and is needed when T could not
     * be resolved by reflection.
     */
    public void setEntityClass(Class<T> entityClass) {
        this.entityClass = entityClass;
    }

    public String getSmsExIdEmpty() {
        return smsExIdEmpty;
    }

    /**
     * Overrides the message findEx(Long) and getReferenceExe throw for a null or -1 id.
     */
    public void setSmsExIdEmpty(String smsExIdEmpty) {
        this.smsExIdEmpty = smsExIdEmpty;
    }

    public String getSmsExNull() {
        return smsExNull;
    }

    /**
     * Overrides the not-found message used by the single-id and collection findEx methods.
     */
    public void setSmsExNull(String smsExNull) {
        this.smsExNull = smsExNull;
    }

}
