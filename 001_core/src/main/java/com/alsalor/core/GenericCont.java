/*
 * Provides a reusable base for entity controllers. A subclass binds an entity type through the
 * generic argument, and the inherited methods build JPA criteria queries on the injected
 * EntityManager to find, count, page, search, sample randomly and save that entity. A second group
 * of helpers checks input and throws Ex with Spanish messages, and several of them return this so
 * checks can be chained before a save. The constructors set entityClass and, when the entity has
 * @EntityInfo, the default missing-id and not-found messages that findEx and its relatives reuse.
 * Static lists hold MethodInvokeListener registrations that every instance and subclass shares.
 */
package com.alsalor.core;

import com.alsalor.core.config.ServerConfigCont;
import com.alsalor.core.config.SistemConfig;
import com.alsalor.core.ex.Ex;
import com.alsalor.core.ex.ExExistDisabled;
import com.alsalor.core.extras.Op;
import com.alsalor.core.extras.RequestContext;
import com.alsalor.core.http.HttpRequest;
import com.alsalor.core.http.HttpRequestManagement;
import com.alsalor.core.http.HttpResponse;
import com.alsalor.core.logicalremove.LogicalRemoveCont;
import com.alsalor.core.logicalremove.LogicalRemoveOverride;
import com.alsalor.core.methodname.MethodInvokeListener;
import com.alsalor.core.pagination.PaginateTran;
import com.alsalor.core.pagination.ResultPaginated;
import com.alsalor.core.session.SessionManager;
import com.alsalor.core.session.SessionUser;
import com.alsalor.core.tran.ItemSortable;
import com.alsalor.core.tran.SortableTran;
import com.alsalor.core.util.SearchUtil;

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
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;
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
import javax.validation.constraints.Size;

import ru.savvy.jpafilterbuilder.FilterCriteriaBuilder;
import ru.savvy.jpafilterbuilder.alsalor.FilterC;

/**
 * The runtime class's direct superclass must be parameterized with a concrete class as its first
 * argument, as in a controller declared to extend GenericCont<Cliente>. When the constructors
 * cannot read that argument, entityClass stays null until setEntityClass is called.
 */
public abstract class GenericCont<T> {

    /**
     * Every query built in this class uses this as its root. It is set by the constructors from
     * the generic argument, or later by setEntityClass.
     */
    private Class<T> entityClass;
    /**
     * Message for the Ex thrown when an id is null or -1. It is used by findEx, findExRN,
     * getReferenceEx and getReferenceExe.
     */
    private String smsExIdEmpty;
    /**
     * Message for the Ex thrown when em.find returns nothing. findEx(Collection) also uses it when
     * fewer rows come back than ids were given.
     */
    private String smsExNull;
    private Logger logger = Logger.getLogger(getClass().getName());
    /**
     * Only the no-argument constructor reads this annotation from the entity class, so it stays
     * null with the two-argument constructor. entityInfoEl and entityInfoDel need it, while
     * genExSms checks for null itself.
     */
    private EntityInfo entityInfo;

    /**
     * Listeners registered for one class, keyed by that Class. A list is created on the first add,
     * and its key is dropped once its last listener is removed.
     */
    private final static Map<Class, List<MethodInvokeListener>> methodInvokeClassListeners = new ConcurrentHashMap<>();
    /**
     * Listeners not tied to any class. The copy-on-write lists let readers iterate while additions
     * and removals happen, without a ConcurrentModificationException.
     */
    private final static List<MethodInvokeListener> methodInvokeListeners = new CopyOnWriteArrayList<>();

    /**
     * Appends the listener and then re-sorts the whole global list, so the list stays in the
     * listeners' natural order. This requires MethodInvokeListener instances to be mutually
     * comparable.
     */
    public static void addMethodInvokeListeners(MethodInvokeListener lmi) {
        methodInvokeListeners.add(lmi);
        Collections.sort(methodInvokeListeners);
    }

    public static void removeMethodInvokeListeners(MethodInvokeListener lmi) {

        methodInvokeListeners.remove(lmi);
    }

    /**
     * Adds to the list for clazz, creating that list first if needed. Unlike the global list, this
     * one keeps registration order and is never sorted.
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
     * Removing the last listener also removes the map entry, so the next add for the same class
     * starts a fresh list. A class with no registrations is ignored.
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
     * Applies new positions to existing rows. Each item's id is looked up with find, and only
     * entities that are AuditableEntitySortable get setIndex and em.merge. Items whose id is null,
     * -1 or missing, or whose entity is not sortable, are skipped without error. The result keeps
     * item order: items (4 at index 0, 9 at index 1) with id 9 missing give a one-element list
     * holding entity 4 with index 0.
     */
    public List<T> sort(SortableTran sortableTran) throws Exception {
        // A null transfer object, a null item list or an empty item list returns null rather than
        // an empty list.
        if (sortableTran == null || sortableTran.getItems() == null || sortableTran.getItems().isEmpty()) {
            return null;
        }
        List<T> res = new LinkedList<>();
        T object;
        for (ItemSortable is : sortableTran.getItems()) {
            object = find(is.getId());
            if (object != null && object instanceof AuditableEntitySortable) {
                ((AuditableEntitySortable) object).setIndex(is.getIndex());
                em.merge(object);
                res.add(object);
            }

        }
        return res;

    }

    /**
     * Reads the logged-in user from SessionManager's current session data. When there is no user
     * it throws Ex with code EX_NOT_LOGEATED, so a returned value is never null.
     */
    public SessionUser testUserEx() throws Ex, Exception {
        SessionUser user = SessionManager.getSessionData().getUser();
        if (user == null) {
            throw new Ex(Ex.EX_NOT_LOGEATED, "Debes iniciar sessión");
        }

        return user;
    }

    /**
     * The caller supplies both messages, so entityInfo stays null with this constructor. Any
     * failure while reading the generic argument is caught, which leaves entityClass null, but the
     * messages are still stored.
     */
    public GenericCont(String smsExIdEmpty, String smsExNull) {
        try {

            ParameterizedType t = (ParameterizedType) getClass().getGenericSuperclass();
            if (t.getActualTypeArguments().length > 0) {
                this.entityClass = (Class<T>) t.getActualTypeArguments()[0];
            }
            // Controllers that implement LogicalRemoveOverride are passed with entityClass to
            // LogicalRemoveCont.override each time an instance is constructed.
            if (this instanceof LogicalRemoveOverride) {
                LogicalRemoveCont.override(entityClass, getClass());
            }
        } catch (Exception e) {

        }
        this.smsExIdEmpty = smsExIdEmpty;
        this.smsExNull = smsExNull;

    }

    /**
     * Passes the object to em.persist and returns that same object. It works for entities other
     * than T.
     */
    public Object nativePersist(Object obj) {
        this.em.persist(obj);
        return obj;
    }

    /**
     * Returns the argument, not the managed instance that em.merge yields. Later changes to the
     * returned object are tracked only if it was already managed.
     */
    public Object nativeMarge(Object obj) {
        this.em.merge(obj);
        return obj;
    }

    /**
     * Overwrites the object's state with the database row and drops any unflushed changes. The
     * object must be managed.
     */
    public Object nativeRefresh(Object obj) {
        this.em.refresh(obj);
        return obj;
    }

    /**
     * REQUIRES_NEW makes the container suspend the caller's transaction and commit this merge on
     * its own when the method returns. The change therefore stays even if the caller later rolls
     * back. This holds only for calls that pass through the container.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public Object nativeMargeRN(Object obj) {
        this.em.merge(obj);
        return obj;
    }

    /**
     * em.remove needs a managed instance; JPA throws IllegalArgumentException for a detached one.
     */
    public Object nativeRemove(Object obj) {
        this.em.remove(obj);
        return obj;

    }

    /**
     * Uses persist for a null or -1 id and merge for any other id. It then flushes, so constraint
     * violations show up inside this call instead of at commit. The object passed in is returned
     * in both branches.
     */
    public PersistableEntity save(PersistableEntity entity) {
        if (isEmptyId(entity.getId())) {
            em.persist(entity);
        } else {
            em.merge(entity);
        }
        em.flush();
        return entity;
    }

    public GenericCont() {
        try {

            ParameterizedType t = (ParameterizedType) getClass().getGenericSuperclass();

            if (t.getActualTypeArguments().length > 0) {
                this.entityClass = (Class<T>) t.getActualTypeArguments()[0];
                if (entityClass.isAnnotationPresent(EntityInfo.class)) {
                    this.entityInfo = this.entityClass
                            .getAnnotation(EntityInfo.class);

                    this.smsExIdEmpty = new StringBuilder(
                            "No se recibió el identificador ")
                            .append(
                                    this.entityInfo.gender() == Gender.MALE ? "del"
                                            : "de la")
                            .append(" <b>").append(this.entityInfo.name())
                            .append("</b>").toString();
                    // The not-found message puts el or la before the name and ends in solicitado
                    // or solicitada, using the same gender test.
                    this.smsExNull = new StringBuilder("No se econtró ")
                            .append(
                                    this.entityInfo.gender() == Gender.MALE ? "el"
                                            : "la")
                            .append("<b>").append(this.entityInfo.name())
                            .append("</b> solicitad")
                            .append(this.entityInfo.gender().isMale() ? "o"
                                    : "a").toString();
                }
            }
            if (this instanceof LogicalRemoveOverride) {
                LogicalRemoveCont.override(entityClass, getClass());
            }
        } catch (Exception e) {

        }
    }

    public String entityInfoEl() {
        return new StringBuilder(
                (this.entityInfo.gender() == Gender.MALE ? "el " : "la "))
                .append(this.entityInfo.name()).toString();
    }

    /**
     * Same pattern with the contracted preposition, giving "del Cliente" for MALE and "de la"
     * before the name otherwise. genExSms relies on this method.
     */
    public String entityInfoDel() {

        return new StringBuilder(
                (this.entityInfo.gender() == Gender.MALE ? "del " : "de la "))
                .append(this.entityInfo.name()).toString();
    }

    /**
     * Variant that takes the annotation of another entity, so a message can name a related entity
     * instead of T.
     */
    public String entityInfoEl(EntityInfo entityInfo) {
        return new StringBuilder(
                (entityInfo.gender() == Gender.MALE ? "el " : "la "))
                .append(entityInfo.name()).toString();
    }

    public String entityInfoDel(EntityInfo entityInfo) {
        return new StringBuilder(
                (entityInfo.gender() == Gender.MALE ? "del " : "de la "))
                .append(entityInfo.name()).toString();
    }

    /**
     * Collects getId() of each element, in the collection's iteration order, into a new list. Null
     * ids are kept as null entries.
     */
    public <G extends PersistableEntity> List<Long> extraerIds(
            Collection<G> list) {
        List res = new LinkedList<>();

        list.forEach((pe) -> {
            res.add(pe.getId());

        });

        return res;

    }

    /**
     * Pages through every row of T with no filter and no order. A missing page size defaults to 10
     * and a missing page number to 0, so pages are numbered from zero. With 23 rows and size 10,
     * pages is ceil(2.3) = 3, and page 2 starts at offset 20 and returns 3 rows.
     */
    public ResultPaginated paginate(PaginateTran paginateTran) {

        CriteriaBuilder cb = em.getCriteriaBuilder();
        CriteriaQuery cq;
        Root from;
        cq = cb.createQuery();
        from = cq.from(entityClass);
        cq.select(from);

        // The count comes from the same criteria before the row window is applied, so it is the
        // total across all pages.
        Long count = getCount(cq);
        int pageSize = paginateTran.getPageSize() == null ? 10
                : paginateTran.getPageSize();
        int pageNumber = paginateTran.getPageNumber() == null ? 0
                : paginateTran.getPageNumber();

        // Going through a String turns the Long count into a double, so the division is not
        // integer division: 23 / 10 gives 2.3, and ceil makes it 3.
        int paginas = (int) Math.ceil(Double
                .valueOf(String.valueOf(count))
                / pageSize);

        Query query;

        query = em.createQuery(cq);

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
     * Same paging for a query built by the caller. getCount copies the query's where clause,
     * having clause, grouping and distinct flag, and the query's ordering applies only to the page
     * query.
     */
    public ResultPaginated paginate(CriteriaQuery criteriaQuery,
            PaginateTran paginateTran) {

        Long count = getCount(criteriaQuery);

        int pageSize = paginateTran.getPageSize() == null ? 10
                : paginateTran.getPageSize();
        int pageNumber = paginateTran.getPageNumber() == null ? 0
                : paginateTran.getPageNumber();

        int paginas = (int) Math.ceil(Double
                .valueOf(String.valueOf(count))
                / pageSize);

        Query query;

        query = em.createQuery(criteriaQuery);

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
     * Creates an instance of entityClass through its no-argument constructor only to call faker()
     * on it, and returns whatever that method produces. An entity that does not implement
     * Fakerizable gets an Ex naming both classes.
     */
    public T faker() throws InstantiationException, IllegalAccessException, Ex {
        T newInstance = this.entityClass.newInstance();
        if (newInstance instanceof Fakerizable) {
            return ((Fakerizable) newInstance).faker();

        } else {
            throw new Ex(
                    String.format(
                            "La entidad <b>%s</b> debe implementar la intefrace <b>Fakerizable</b> para poder invocar el methodo <b>%s.faker()</b>",
                            entityClass.toString(), getClass().toString()));

        }
    }

    /**
     * Calls faker() cant times, so a count of zero or less gives an empty list.
     */
    public List<T> faker(int cant) throws InstantiationException,
            IllegalAccessException, Ex {
        List<T> res = new LinkedList<>();
        for (int i = 0; i < cant; i++) {
            res.add(faker());

        }
        return res;
    }

    /**
     * Checks the reCAPTCHA token stored in the request attribute recaptchaToken by posting it,
     * form-encoded together with the secret key from SistemConfig, to Google's verification
     * service. A blank or missing secret key fails first with an Ex. A reply whose success flag is
     * false raises an Ex asking the user to complete the challenge.
     */
    public void validateRecaptcha() throws Exception {
        String token = (String) RequestContext.getAttribute("recaptchaToken");

        String url = "https://www.google.com/recaptcha/api/siteverify";
        String secret = ServerConfigCont
                .readEx(CoreGlobal.SISTEM, SistemConfig.class).getRecaptchaSecretKey();
        emptyEx(secret,
                "Clave secreta de recaptcha no existe, contactese con un administrador");
        HttpRequest request = new HttpRequest(url, HttpRequest.HttpMethod.POST,
                "application/x-www-form-urlencoded");
        request.addContentParam("response", token);
        request.addContentParam("secret", secret);
        HttpResponse send = HttpRequestManagement.send(request);
        JsonReader jsonReader = Json.createReader(new StringReader(send
                .getResponse()));
        JsonObject jsonObject = jsonReader.readObject();
        jsonReader.close();
        if (!jsonObject.getBoolean("success")) {
            throw new Ex("Complete el Recaptcha..");
        }

    }

    /**
     * Same verification as validateRecaptcha, but the token comes from the argument instead of the
     * request context. Only the success flag of the JSON reply is read.
     */
    public void validateRecaptchaV3(String token) throws Exception {

        String url = "https://www.google.com/recaptcha/api/siteverify";
        String secret = ServerConfigCont
                .readEx(CoreGlobal.SISTEM, SistemConfig.class).getRecaptchaSecretKey();
        emptyEx(secret,
                "Clave secreta de recaptcha no existe, contactese con un administrador");
        HttpRequest request = new HttpRequest(url, HttpRequest.HttpMethod.POST,
                "application/x-www-form-urlencoded");
        request.addContentParam("response", token);
        request.addContentParam("secret", secret);
        HttpResponse send = HttpRequestManagement.send(request);
        JsonReader jsonReader = Json.createReader(new StringReader(send
                .getResponse()));
        JsonObject jsonObject = jsonReader.readObject();
        jsonReader.close();
        if (!jsonObject.getBoolean("success")) {
            throw new Ex("Complete el Recaptcha..");
        }

    }

    public static boolean isValidEmail(String email) {
        String regex = "^(\\w[\\w-_\\.]*)\\@(\\w[\\w-_]*\\.)+[\\w]+$";
        if (email.matches(regex)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns em.getReference for any entity class. JPA may return an uninitialized proxy without
     * reading the row, so a missing id may only show up as EntityNotFoundException when the
     * reference is first used.
     */
    public <U> U getReference(Long id, Class<U> c) throws Exception {
        return em.getReference(c, id);

    }

    /**
     * Sets max results to 1 on the query it is given, which also affects later runs of that query,
     * and returns the first row or null. Unlike getSingleResult, it never throws for zero rows or
     * several rows.
     */
    public <E> E singleResult(Query query) {
        query.setMaxResults(1);
        List<E> list = query.getResultList();
        if (list != null && !list.isEmpty()) {
            return list.get(0);
        }
        return null;
    }

    /**
     * Passes the filter's filters, orders and options to FilterCriteriaBuilder on entityClass and
     * runs the resulting query. The result is capped at 100 rows and carries no page information.
     */
    public List<T> query(FilterC filter) throws Exception {
        FilterCriteriaBuilder fcb = new FilterCriteriaBuilder(
                this.em, this.entityClass);
        fcb.addFilters(filter.getFilters());
        fcb.addOrders(filter.getOrders());
        fcb.setOptions(filter.getOptions());
        TypedQuery<T> q = this.em.createQuery(fcb.getQuery());
        q.setMaxResults(100);
        return q.getResultList();
    }

    /**
     * Runs the builder's query over the requested page window and uses the builder's count query
     * for the total. Page numbers start at zero: page 3 with size 20 reads rows 60 to 79.
     */
    public ResultPaginated queryPaginate(FilterC filter) throws Exception {

        FilterCriteriaBuilder fcb = new FilterCriteriaBuilder(
                this.em, entityClass);
        fcb.addFilters(filter.getFilters());
        fcb.addOrders(filter.getOrders());
        fcb.setOptions(filter.getOptions());
        TypedQuery<T> q = this.em.createQuery(fcb.getQuery());
        Root from = fcb.getQuery().from(entityClass);
        int firstResult = filter.getPagination().getPageNumber() * filter.getPagination().getPageSize();
        int maxResult = filter.getPagination().getPageSize();
        q.setFirstResult(firstResult);
        q.setMaxResults(maxResult);
        List<T> resultList = q.getResultList();

        CriteriaQuery<Long> countQuery = fcb.getCountQuery();
        Long count = this.em.createQuery(countQuery).getSingleResult();

        int paginas = (int) Math.ceil(Double
                .valueOf(String.valueOf(count))
                / filter.getPagination().getPageSize());

        ResultPaginated resultPaginated = new ResultPaginated();
        resultPaginated.setList(resultList);
        resultPaginated.setPages(paginas);
        resultPaginated.setCount(count);
        return resultPaginated;

    }

    /**
     * Builds a count over the first root of the given query and copies its where clause, having
     * clause, grouping and distinct flag, so the total matches the filtered query. Ordering is not
     * copied because it does not change the count.
     */
    public Long getCount(CriteriaQuery<?> criteria) {
        final CriteriaBuilder builder = em.getCriteriaBuilder();
        final CriteriaQuery<Long> countCriteria = builder
                .createQuery(Long.class);
        countCriteria.select(builder
                .count(criteria.getRoots().iterator().next()));
        final Predicate groupRestriction = criteria.getGroupRestriction();
        final Predicate fromRestriction = criteria.getRestriction();

        if (groupRestriction != null) {
            countCriteria.having(groupRestriction);
        }

        if (fromRestriction != null) {
            countCriteria.where(fromRestriction);
        }

        countCriteria.groupBy(criteria.getGroupList());
        countCriteria.distinct(criteria.isDistinct());

        return em.createQuery(countCriteria).getSingleResult();
    }

    /**
     * Busca entidades por id
     *
     * @param ids
     * @return retora una lista con las entidades
     */
    public List<T> find(Collection<Long> ids) {
        // A null or empty collection returns a new empty list without running a query, so no IN
        // clause is built with no values.
        if (ids == null || ids.isEmpty()) {
            return new LinkedList<>();
        }
        CriteriaBuilder cb = em.getCriteriaBuilder();
        CriteriaQuery cq = cb.createQuery();
        Root<T> r = cq.from(entityClass);

        // Ids with no row are left out of the result. No ordering is requested, so the list does
        // not follow the order of the ids.
        cq.select(r).where(r.get("id").in(ids));
        Query q;

        q = em.createQuery(cq);

        return q.getResultList();

    }

    /**
     * Busca entidades por id con el atributo deletedBy nulo.
     *
     * @param ids
     * @return retora una lista con las entidades
     */
    public List<T> findEnabled(Collection<Long> ids) {
        if (ids == null || ids.isEmpty()) {
            return new LinkedList<>();
        }
        CriteriaBuilder cb = em.getCriteriaBuilder();
        CriteriaQuery cq = cb.createQuery();
        Root<T> r = cq.from(entityClass);

        // A row counts as enabled when deletedBy is null. The entity must map a deletedBy
        // attribute, or building the path fails.
        cq.select(r).where(cb.and(r.get("id").in(ids), r.get("deletedBy").isNull()));
        Query q;

        q = em.createQuery(cq);

        return q.getResultList();

    }

    /**
     * Busca entidades por id, si no se encuentra alguna lanza una excepción
     *
     * @param ids
     * @return retora una lista con las entidades
     */
    public List<T> findEx(Collection<Long> ids) throws Ex {
        if (ids == null || ids.isEmpty()) {
            return new LinkedList<>();
        }
        CriteriaBuilder cb = em.getCriteriaBuilder();
        CriteriaQuery cq = cb.createQuery();
        Root<T> r = cq.from(entityClass);

        cq.select(r).where(r.get("id").in(ids));
        Query q;

        q = em.createQuery(cq);

        List<T> resultList = q.getResultList();
        // This compares sizes, not ids, so duplicates in the input count twice. Ids [5, 5] with
        // one matching row compare 1 with 2 and throw smsExNull.
        if (resultList.size() != ids.size()) {
            throw new Ex(this.smsExNull);
        }
        return q.getResultList();

    }

    public Set<T> findAsSet(Collection<Long> ids) {
        // Duplicates are removed using the entity's equals and hashCode.
        return new HashSet<>(find(ids));

    }

    /**
     * Throws with smsExIdEmpty for a null or -1 id, and with smsExNull when em.find finds no row,
     * so a returned value is never null.
     */
    public T findEx(Long id) throws Ex {
        emptyIdEx(id, this.smsExIdEmpty);
        T find = em.find(this.entityClass, id);
        if (find == null) {
            throw new Ex(this.smsExNull);
        }
        return find;
    }

    /**
     * Same checks as findEx, but in a new transaction when the call goes through the container.
     * With a transaction-scoped EntityManager, the returned entity is detached once the method
     * returns.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public T findExRN(Long id) throws Ex {
        emptyIdEx(id, this.smsExIdEmpty);
        T find = em.find(this.entityClass, id);
        if (find == null) {
            throw new Ex(this.smsExNull);
        }
        return find;
    }

    /**
     * Despite its name, this loads the entity with em.find rather than em.getReference. The row is
     * read at once, and a missing id throws Ex immediately.
     */
    public T getReferenceEx(Long id) throws Exception {
        emptyIdEx(id, this.smsExIdEmpty);
        T find = em.find(this.entityClass, id);
        if (find == null) {
            throw new Ex(this.smsExNull);
        }
        return find;
    }

    /**
     * @deprecated use getReferenceEx
     */
    @Deprecated
    public T getReferenceExe(Long id) throws Exception {
        emptyIdEx(id, this.smsExIdEmpty);
        T find = em.find(this.entityClass, id);
        if (find == null) {
            throw new Ex(this.smsExNull);
        }
        return find;
    }

    /**
     * Variant that takes both messages from the caller instead of the defaults set at
     * construction.
     */
    public T findEx(Long id, String smsId, String smsNull) throws Exception {
        emptyIdEx(id, smsId);
        T find = em.find(this.entityClass, id);
        if (find == null) {
            throw new Ex(smsNull);
        }
        return find;
    }

    /**
     * Behaves exactly like findEx(id, smsId, smsNull) and loads the row with em.find.
     */
    public T referenceExe(Long id, String smsId, String smsNull)
            throws Exception {
        emptyIdEx(id, smsId);
        T find = em.find(this.entityClass, id);
        if (find == null) {
            throw new Ex(smsNull);
        }
        return find;
    }

    /**
     * Returns null for a null or -1 id without running a query; for any other id, null means that
     * no row exists.
     */
    public T find(Long id) {
        if (isEmptyId(id)) {
            return null;
        }
        return em.find(this.entityClass, id);
    }

    /**
     * Same as find, but in a new transaction when the call goes through the container.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public T findRN(Long id) {
        if (isEmptyId(id)) {
            return null;
        }
        return em.find(this.entityClass, id);
    }

    /**
     * Passes the id straight to em.getReference with no empty-id check, so JPA throws
     * IllegalArgumentException for a null id.
     */
    public T getReference(Long id) {

        return em.getReference(this.entityClass, id);
    }

    /**
     * Searches one column word by word and pages the result using the SearchDTO, which is
     * therefore also a PaginateTran. Results are sorted by the column's length, shortest first, so
     * when a three-letter value and a ten-letter value both match, the three-letter one comes
     * first.
     */
    public ResultPaginated search(SearchDTO query, String searchColumn) {

        final CriteriaBuilder criteriaBuilder = em.getCriteriaBuilder();

        final CriteriaQuery<T> criteriaQuery = criteriaBuilder
                .createQuery(entityClass);

        final Root<T> itemRoot = criteriaQuery.from(entityClass);
        Predicate searchPredicate = searchPredicate(criteriaBuilder, itemRoot,
                query, searchColumn);

        if (searchPredicate != null) {
            criteriaQuery.where(searchPredicate);

        }
        Order o = criteriaBuilder
                .asc(criteriaBuilder.length(itemRoot.get(searchColumn)));
        criteriaQuery.orderBy(o);
        return paginate(criteriaQuery, query);

    }

    /**
     * Turns the text returned by SearchUtil.toSearch into one LIKE %word% per space-separated
     * word, and every word must match. If that text is "juan  perez", the empty piece between the
     * two spaces is skipped, which gives two LIKEs. Unless the DTO asks for deleted rows,
     * deletedAt IS NULL is added. Returns null when there are no predicates and the single
     * predicate itself when there is only one, so the caller can leave out the where clause.
     */
    public Predicate searchPredicate(CriteriaBuilder criteriaBuilder,
            Root<T> itemRoot, SearchDTO search, String searchColumn) {
        String toSearch = SearchUtil.toSearch(search.getSearch());
        String[] split = toSearch.split(" ");
        Collection<Predicate> predicates = new LinkedList<>();

        for (String str : split) {
            if (str.trim().isEmpty()) {
                continue;
            }

            predicates.add(criteriaBuilder.like(itemRoot.get(searchColumn),
                    new StringBuilder("%").append(str.trim()).append("%")
                            .toString()));

        }
        if (!search.isDeleteds()) {
            predicates.add(criteriaBuilder.isNull(itemRoot.get("deletedAt")));
        }
        if (predicates.isEmpty()) {
            return null;
        }
        if (predicates.size() == 1) {
            return predicates.iterator().next();
        }

        return criteriaBuilder.and(predicates
                .toArray(new Predicate[predicates.size()]));
    }

    /**
     * The container injects this for the CoreGlobal.PERSISTENCE_UNIT_NAME unit. It stays null in
     * an instance created with new, so the query methods here depend on container injection. It is
     * protected so subclasses can run their own queries.
     */
    @PersistenceContext(unitName = CoreGlobal.PERSISTENCE_UNIT_NAME)
    protected EntityManager em = null;

    /**
     * Loads every row of T, including deleted rows, in a new transaction when the call goes
     * through the container.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public List<T> findAll() {

        CriteriaQuery cq = em.getCriteriaBuilder().createQuery();
        cq.select(cq.from(entityClass));
        Query q = em.createQuery(cq);
        return q.getResultList();

    }

    /**
     * Same query capped at max rows. No ordering is set, so the database decides which rows come
     * back.
     */
    public List<T> findAll(int max) {

        CriteriaQuery cq = em.getCriteriaBuilder().createQuery();
        cq.select(cq.from(entityClass));
        Query q = em.createQuery(cq);
        q.setMaxResults(max);
        return q.getResultList();

    }

    /**
     * Loads all rows of any entity class c, not only T.
     */
    public <U> List<U> findAll(Class<U> c) {

        CriteriaQuery cq = em.getCriteriaBuilder().createQuery();
        cq.select(cq.from(c));
        Query q = em.createQuery(cq);
        return q.getResultList();

    }

    /**
     * Returns only rows with a null deletedAt, sorted by the attribute named orderBy. Only the
     * exact string "ASC" sorts ascending; "asc", null and any other value sort descending. A null
     * limit returns every matching row.
     */
    public List<T> find(String orderBy, String order, Integer limit) {

        CriteriaBuilder cb = em.getCriteriaBuilder();
        CriteriaQuery cq = cb.createQuery();
        Root from = cq.from(entityClass);
        cq.select(from);
        cq.where(from.get("deletedAt").isNull());
        Order o;
        if ("ASC".equals(order)) {
            o = cb.asc(from.get(orderBy));
        } else {
            o = cb.desc(from.get(orderBy));
        }
        cq.orderBy(o);

        Query q;
        q = em.createQuery(cq);
        if (limit != null) {
            q.setMaxResults(limit);
        }
        return q.getResultList();

    }

    /**
     * Reads a window sorted by id, so consecutive windows do not overlap: from 20 with limit 10
     * gives the 21st to 30th rows by id. Either argument may be null to drop that bound, and
     * deleted rows are included.
     */
    public List<T> findFromToLimit(Integer from, Integer limit) {

        CriteriaBuilder cb = em.getCriteriaBuilder();
        CriteriaQuery cq = cb.createQuery();
        Root root = cq.from(entityClass);
        cq.select(root);
        Order o = cb.asc(root.get("id"));
        cq.orderBy(o);

        Query q;
        q = em.createQuery(cq);
        if (limit != null) {
            q.setMaxResults(limit);
        }

        if (from != null) {
            q.setFirstResult(from);
        }

        return q.getResultList();

    }

    /**
     * Counts every row of T, including rows with deletedAt set.
     */
    public Long count() {

        CriteriaBuilder cb = em.getCriteriaBuilder();
        CriteriaQuery<Long> cq = cb.createQuery(Long.class);
        Root<T> from = cq.from(entityClass);
        cq.select(cb.count(from));
        return em.createQuery(cq).getSingleResult();

    }

    /**
     * Busca un id al azar.
     *
     * @return retora el id si existe, o un null si la entidad esta vacia.
     */
    public Long findRandomId() {
        // Draws one id with repeats allowed and unwraps it, returning null when no eligible row
        // exists.
        List<Long> randomId = findRandomId(1, true);
        return randomId.isEmpty() ? null : randomId.get(0);

    }

    /**
     * Busca un numero al azar de ids al azar.
     */
    public List<Long> findRandomId(int minResult, int maxResult,
            boolean allowRepeated) {
        // Picks the amount uniformly from minResult to maxResult - 1, so 2 and 5 give 2, 3 or 4.
        // maxResult must be greater than minResult, because Random.nextInt needs a positive bound.
        Random r = new Random();
        int cant = r.nextInt(maxResult - minResult) + minResult;

        return findRandomId(cant, allowRepeated);

    }

    /**
     * Busca una cantidad de ids al azar.
     */
    public List<Long> findRandomId(int cant, boolean allowRepeated) {
        // Each id comes from a random offset into the eligible rows, with one query per id. A row
        // is eligible when its deletedAt is null if the entity maps that attribute; otherwise
        // every row is eligible.
        LinkedList res = new LinkedList<>();
        CriteriaBuilder cb = em.getCriteriaBuilder();
        CriteriaQuery<Long> cq = cb.createQuery(Long.class);
        Root<T> from = cq.from(entityClass);
        boolean deletedAt;
        try {
            // Lanza excepción si la entidad no tiene el atributo deletedAt
            from.getModel().getAttribute("deletedAt");
            cq.select(cb.count(from)).where(from.get("deletedAt").isNull());
            deletedAt = true;
        } catch (Exception e) {
            cq.select(cb.count(from));
            deletedAt = false;
        }
        // A zero count returns the empty list at once, which is why findRandomId() can return
        // null.
        int count = em.createQuery(cq).getSingleResult().intValue();
        if (count == 0) {
            return res;
        }
        // Without repeats there are only count different offsets, so the request is capped. With 3
        // rows and cant 5, cant becomes 3 and the distinct stream can still reach its limit.
        if (!allowRepeated && count < cant) {
            cant = count;
        }
        Random random = new Random();
        final boolean deletedAtfinal = deletedAt;
        // Offsets are drawn from 0 up to count - 1, and distinct keeps each offset once, so the
        // same row is not picked twice.
        IntStream ints = random.ints(0, count);
        if (!allowRepeated) {
            ints = ints.distinct();
        }
        // Each offset runs a one-row query with the same deletedAt filter as the count, so every
        // offset below count has a row to return.
        ints.limit(cant).forEach((number) -> {
            CriteriaBuilder cb2 = em.getCriteriaBuilder();
            CriteriaQuery<Long> cq2 = cb2.createQuery(Long.class);
            Root<T> from2 = cq2.from(entityClass);
            cq2.select(from2.get("id"));
            if (deletedAtfinal) {
                cq2.where(from2.get("deletedAt").isNull());
            }
            Query q = em.createQuery(cq2);
            q.setFirstResult(number);
            q.setMaxResults(1);
            // push inserts at the head of the list, so ids appear in reverse order of drawing.
            res.push(q.getSingleResult());

        });
        return res;
    }

    /**
     * Busca una entidad al azar.
     *
     * @return retora la entidad si existe, o un null si la entidad esta vacia.
     */
    public T findRandom() {
        // Returns null when no eligible row exists.
        List<T> random = findRandom(1, true);
        return random.isEmpty() ? null : random.get(0);

    }

    /**
     * Busca un numero al azar de entidades al azar.
     */
    public List<T> findRandom(int minResult, int maxResult,
            boolean allowRepeated) {
        Random r = new Random();
        int cant = r.nextInt(maxResult - minResult) + minResult;

        return findRandom(cant, allowRepeated);

    }

    /**
     * Busca una cantidad de entidades al azar.
     */
    public List<T> findRandom(int cant, boolean allowRepeated) {
        // Works like findRandomId(int, boolean) but returns whole entities, with the same
        // eligibility rule, cap and offset queries.
        LinkedList res = new LinkedList<>();
        CriteriaBuilder cb = em.getCriteriaBuilder();
        CriteriaQuery<Long> cq = cb.createQuery(Long.class);
        Root<T> from = cq.from(entityClass);
        boolean deletedAt;
        try {
            // Lanza excepción si la entidad no tiene el atributo deletedAt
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
            ints = ints.distinct();
        }
        ints.limit(cant).forEach((number) -> {
            CriteriaBuilder cb2 = em.getCriteriaBuilder();
            CriteriaQuery cq2 = cb2.createQuery();
            Root<T> from2 = cq2.from(entityClass);
            cq2.select(from2);
            if (deletedAtfinal) {
                cq2.where(from2.get("deletedAt").isNull());
            }
            Query q = em.createQuery(cq2);
            q.setFirstResult(number);
            q.setMaxResults(1);
            // Inserts at the head here too, as findRandomId does.
            res.push(q.getSingleResult());

        });
        return res;

    }

    /**
     * Blank strings count as empty: null, "" and "  " all return true.
     */
    public boolean isEmpty(String str) {
        if (str == null || str.trim().isEmpty()) {
            return true;
        }

        return false;
    }

    /**
     * -1 is the marker for an unset id and is treated like null here, in save, in find and in the
     * id checks.
     */
    public boolean isEmptyId(Long id) {
        if (id == null || id.equals(-1L)) {
            return true;
        }

        return false;
    }

    public boolean isEmpty(Collection col) {
        if (col == null || col.isEmpty()) {
            return true;
        }

        return false;
    }

    /**
     * Only checks for null, so a blank string passed as an Object is not empty here.
     */
    public boolean isEmpty(Object col) {
        if (col == null) {
            return true;
        }

        return false;
    }

    /**
     * Returns true when any argument is null. The loop variable is typed Object, so each call
     * binds to isEmpty(Object), not to the String or Collection overloads. isEmpty("a", null) is
     * true, while isEmpty("", "x") is false.
     */
    public boolean isEmpty(Object... col) {
        for (Object object : col) {
            if (isEmpty(object)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns true only when every argument is null, using the same null-only test; a call with no
     * arguments also returns true.
     */
    public boolean isEmptyAll(Object... col) {
        for (Object object : col) {
            if (!isEmpty(object)) {

                return false;
            }
        }

        return true;
    }

    /**
     * Throws Ex with sms when the collection has at least one element; null and empty collections
     * pass.
     */
    public void notEmptyExc(Collection col, String sms) throws Exception {
        if (!isEmpty(col)) {
            throw new Ex(sms);
        }

    }

    /**
     * Always throws. It throws ExExistDisabled when the entity has deletedAt set, with sms
     * extended by a note that the entity is disabled and can be restored, and a plain Ex with sms
     * otherwise. type and name are only passed to ExExistDisabled.
     */
    public void existDisabledEx(PersistableEntity pe, Gender gender,
            String type, String name, String sms) throws ExExistDisabled, Ex {
        if (pe.getDeletedAt() != null) {
            // String.valueOf makes a null sms read as "null" instead of failing. The o or a ending
            // follows the gender.
            sms = new StringBuilder(String.valueOf(sms)).append(", pero se encuentra deshabilitad").append(gender.isMale() ? "o" : "a")
                    .append(", si desea lo puede restaurar").toString();

            throw new ExExistDisabled(pe, gender, type, name, sms);
        }
        throw new Ex(sms);

    }

    public void existDisabledEx(PersistableEntity pe, String customSms)
            throws ExExistDisabled, Ex {
        if (pe != null) {
            EntityInfo entityInfo = pe.getClass().getAnnotation(
                    EntityInfo.class);

            if (entityInfo == null) {
                throw new Ex(
                        new StringBuilder(
                                "No especificó el @EntityInfo para: ")
                        .append(pe.getClass().getName())
                        .append(" para usarlo en el existDisabledEx")
                        .toString());
            }
            existDisabledEx(pe, entityInfo.gender(), entityInfo.name(),
                    pe.myName(), customSms);
        }
    }

    public void existDisabledEx(PersistableEntity pe) throws ExExistDisabled,
            Ex {

        if (pe != null) {
            EntityInfo entityInfo = pe.getClass().getAnnotation(
                    EntityInfo.class);

            if (entityInfo == null) {
                throw new Ex(
                        new StringBuilder(
                                "No especificó el @EntityInfo para: ")
                        .append(pe.getClass().getName())
                        .append(" para usarlo en el existDisabledEx")
                        .toString());
            }
            String sms = new StringBuilder("Ya existe ")
                    .append(entityInfo.gender().isMale() ? "el" : "la")
                    .append(" <b>").append(entityInfo.name()).append("</b> denominad")
                    .append(entityInfo.gender().isMale() ? "o" : "a").append(":<b>")
                    .append(pe.myName()).append("</b>").toString();

            existDisabledEx(pe, entityInfo.gender(), entityInfo.name(),
                    pe.myName(), sms);
        }

    }

    /**
     * Checks that the values of the named fields of tran do not already belong to another row.
     * Values are read by reflection, findByField skips null ones, and the check passes when all of
     * them are null. For CREATE any match fails. For UPDATE a match fails only when its id differs
     * from tran's id: tran id 7 matching row 7 passes, while matching row 9 fails. Failures go to
     * Ex.sneakyThrow, so no checked exception is declared.
     */
    public GenericCont<T> uniqueEx(GenericTran tran, Op op, String... fieldName) {

        try {
            // getDeclaredField looks only at fields declared on tran's runtime class, so naming an
            // inherited field fails.
            Map<String, Object> value = getValue(tran, fieldName);

            T entity = findByField(value);

            if (entity == null) {
                return this;
            }
            if (!(entity instanceof PersistableEntity)) {
                throw new Ex(
                        String.format(
                                "El método GenericCont.uniqueExc solo se puede utilizar cuando la entidad que maneja hereda de PersistableEntity,"
                                        + "controlador:%s entidad:%s attr:%s",
                                this.getClass().getName(), entity.getClass()
                                        .getName(),
                                Arrays.toString(fieldName)),
                        true);
            }

            if (Op.CREATE.equals(op) && entity != null) {
                existDisabledEx((PersistableEntity) entity);
            } else if (Op.UPDATE.equals(op) && entity != null) {
                // For an update, tran's me is loaded from the database when it is empty, before
                // the ids are compared.
                if (isEmpty(tran.getMe())) {
                    tran.setMe((PersistableEntity) find(tran.getId()));

                }
                if (!tran.getId()
                        .equals(((PersistableEntity) entity).getId())) {
                    existDisabledEx((PersistableEntity) entity);
                }
            }

        } catch (Exception e) {
            Ex.sneakyThrow(e);
        }
        return this;

    }

    /**
     * Same check, but any exception raised inside is replaced by the given exception, including
     * the duplicate error itself and reflection failures.
     */
    public GenericCont<T> uniqueEx(GenericTran tran, Op op, Ex exception,
            String... fieldName) throws Ex {
        try {
            Map<String, Object> value = getValue(tran, fieldName);
            T entity = findByField(value);
            if (entity == null) {
                return this;
            }

            if (!(entity instanceof PersistableEntity)) {
                throw new Ex(
                        String.format(
                                "El método GenericCont.uniqueExc solo se puede utilizar cuando la entidad que maneja hereda de PersistableEntity,"
                                        + "controlador:%s entidad:%s attr:%s",
                                this.getClass().getName(), entity.getClass()
                                        .getName(),
                                Arrays.toString(fieldName)),
                        true);
            }

            if (Op.CREATE.equals(op) && entity != null) {
                existDisabledEx((PersistableEntity) entity);
            } else if (Op.UPDATE.equals(op) && entity != null) {
                if (isEmpty(tran.getMe())) {
                    tran.setMe((PersistableEntity) find(tran.getId()));
                }
                if (!tran.getId()
                        .equals(((PersistableEntity) entity).getId())) {
                    existDisabledEx((PersistableEntity) entity);
                }
            }

        } catch (Exception e) {
            // Se lanza la excepción recibida en lugar de la original
            Ex.sneakyThrow(exception);
        }
        return this;
    }

    /**
     * Reads one field declared on o's class, opening private access first; inherited fields are
     * not found.
     */
    public Object getValue(String fieldName, Object o)
            throws NoSuchFieldException, IllegalArgumentException,
            IllegalAccessException {
        Field field = o.getClass().getDeclaredField(fieldName);
        field.setAccessible(true);
        return field.get(o);
    }

    /**
     * Maps each field name to its current value; a name given twice ends up as a single entry.
     */
    public Map<String, Object> getValue(Object o, String... fieldName)
            throws NoSuchFieldException, IllegalArgumentException,
            IllegalAccessException {
        Map<String, Object> values = new HashMap<>();
        for (String f : fieldName) {

            Field field = o.getClass().getDeclaredField(f);
            field.setAccessible(true);
            values.put(f, field.get(o));

        }
        return values;
    }

    /**
     * Looks up rows by equality on one attribute. A null value is rejected with Ex through
     * sneakyThrow, because the parameter type comes from value.getClass(). The named parameter
     * reuses fieldName, and singleResult returns the first match or null.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public T findByField(String fieldName, Object value) {
        if (value == null) {
            Ex.sneakyThrow(new Ex(
                    "No se recibio el valor en findByField", true));
        }

        CriteriaBuilder cb = em.getCriteriaBuilder();
        CriteriaQuery<T> q = cb.createQuery(entityClass);
        Root<T> from = q.from(entityClass);
        ParameterExpression<? extends Object> p = cb.parameter(value.getClass(),
                fieldName);
        q.select(from).where(cb.equal(from.get(fieldName), p));
        TypedQuery<T> query = em.createQuery(q);

        query.setParameter(fieldName, value);

        return singleResult(query);

    }

    /**
     * Like findByField, but returns every match. value must not be null, because its class gives
     * the parameter its type.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public List<T> findByFieldList(String fieldName, Object value) {

        CriteriaBuilder cb = em.getCriteriaBuilder();
        CriteriaQuery<T> q = cb.createQuery(entityClass);
        Root<T> from = q.from(entityClass);
        ParameterExpression<? extends Object> p = cb.parameter(value.getClass(),
                fieldName);
        q.select(from).where(cb.equal(from.get(fieldName), p));

        TypedQuery<T> query = em.createQuery(q);

        query.setParameter(fieldName, value);

        return query.getResultList();

    }

    /**
     * Builds an AND of equality tests, one per map entry with a non-null value; a GenericTran
     * value is compared through its me entity. The first pass declares a named parameter for each
     * key and the second pass binds the values. Both passes skip the same entries, so each
     * declared parameter gets exactly one value. If every value is null, no query runs and null is
     * returned.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public T findByField(Map<String, Object> value) {

        CriteriaBuilder cb = em.getCriteriaBuilder();
        CriteriaQuery<T> q = cb.createQuery(entityClass);
        Root<T> from = q.from(entityClass);

        CriteriaQuery<T> select = q.select(from);
        List<Predicate> pre = new ArrayList<>();
        for (Map.Entry<String, Object> entrySet : value.entrySet()) {
            String key = entrySet.getKey();

            Object v = entrySet.getValue();
            if (v == null) {
                continue;
            }
            if (v instanceof GenericTran) {
                GenericTran gt = (GenericTran) v;

                v = gt.getMe();

            }
            ParameterExpression<? extends Object> p = cb
                    .parameter(v.getClass(), key);
            pre.add(cb.equal(from.get(key), p));

        }
        if (pre.isEmpty()) {
            return null;
        }
        select.where(cb.and(pre.toArray(new Predicate[pre.size()])));
        TypedQuery<T> query = em.createQuery(q);
        for (Map.Entry<String, Object> entrySet : value.entrySet()) {
            String key = entrySet.getKey();

            Object v = entrySet.getValue();
            if (v == null) {
                continue;
            }
            if (v instanceof GenericTran) {
                GenericTran gt = (GenericTran) v;

                v = gt.getMe();

            }
            query.setParameter(key, v);

        }

        return singleResult(query);

    }

    /**
     * Builds the query in the same two passes and returns every match. There is no early return
     * here: when every value is null, the AND of zero predicates is true, so every row of T is
     * returned.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public List<T> findByFieldList(Map<String, Object> value) {

        CriteriaBuilder cb = em.getCriteriaBuilder();
        CriteriaQuery<T> q = cb.createQuery(entityClass);
        Root<T> from = q.from(entityClass);

        CriteriaQuery<T> select = q.select(from);
        List<Predicate> pre = new ArrayList<>();
        for (Map.Entry<String, Object> entrySet : value.entrySet()) {
            String key = entrySet.getKey();

            Object v = entrySet.getValue();
            if (v == null) {
                continue;
            }
            if (v instanceof GenericTran) {
                GenericTran gt = (GenericTran) v;

                v = gt.getMe();

            }
            ParameterExpression<? extends Object> p = cb
                    .parameter(v.getClass(), key);
            pre.add(cb.equal(from.get(key), p));

        }
        select.where(cb.and(pre.toArray(new Predicate[pre.size()])));
        TypedQuery<T> query = em.createQuery(q);
        for (Map.Entry<String, Object> entrySet : value.entrySet()) {
            String key = entrySet.getKey();

            Object v = entrySet.getValue();
            if (v == null) {
                continue;
            }
            if (v instanceof GenericTran) {
                GenericTran gt = (GenericTran) v;

                v = gt.getMe();

            }
            query.setParameter(key, v);

        }

        return query.getResultList();

    }

    /**
     * Paged variant that puts the values straight into the equality tests instead of using named
     * parameters. When every value is null, where gets no predicates and every row is paged.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public ResultPaginated findByField(Map<String, Object> value,
            PaginateTran paginateTran) {

        CriteriaBuilder qb = em.getCriteriaBuilder();
        CriteriaQuery cq = qb.createQuery();
        Root<T> root = cq.from(this.entityClass);
        List<Predicate> predicates = new ArrayList<>();
        for (Map.Entry<String, Object> entrySet : value.entrySet()) {
            String key = entrySet.getKey();

            Object v = entrySet.getValue();
            if (v == null) {
                continue;
            }
            if (v instanceof GenericTran) {
                GenericTran gt = (GenericTran) v;

                v = gt.getMe();
            }
            predicates.add(qb.equal(root.get(key), v));

        }

        CriteriaQuery where = cq.select(root).where(
                predicates.toArray(new Predicate[0]));

        return paginate(where, paginateTran);

    }

    /**
     * Prefix search over several attributes combined with OR: filter ab becomes ab%, and an empty
     * filter becomes %%, which matches any non-null value. With no field names, the OR of zero
     * predicates is false and no row matches.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public ResultPaginated findByField(PaginateTran paginateTran, String filter,
            String... fields) {

        CriteriaBuilder qb = em.getCriteriaBuilder();
        CriteriaQuery cq = qb.createQuery();
        Root<T> root = cq.from(this.entityClass);
        List<Predicate> predicates = new ArrayList<>();

        filter = isEmpty(filter) ? "%%" : new StringBuilder(filter).append("%")
                .toString();

        for (String field : fields) {
            predicates.add(qb.like(root.get(field), filter));
        }

        CriteriaQuery where = cq.select(root).where(
                qb.or(predicates.toArray(new Predicate[0])));

        return paginate(where, paginateTran);

    }

    /**
     * Combined query: the equality and IN filters are joined with AND, and the upper-cased prefix
     * filter is joined with OR across the fields. Orders are applied in the orders map's iteration
     * order, so a LinkedHashMap keeps the caller's priority. Returns a ResultPaginated when paging
     * is requested or when an IN list is empty, and a plain List otherwise.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public Object findByField(Map<String, Object> andFilters, Map<String, List> inFilters, Map<String, Boolean> orders,
            PaginateTran paginateTran,
            String filter, String... fields) {

        List<Predicate> orPredicates = new ArrayList<>();
        List<Predicate> andPredicates = new ArrayList<>();
        List<Order> orderList = new LinkedList<>();
        CriteriaBuilder qb = em.getCriteriaBuilder();
        CriteriaQuery cq = qb.createQuery();
        Root<T> root = cq.from(this.entityClass);

        // Upper-casing both the filter and the field makes the prefix match ignore case: filter ab
        // becomes AB% and is compared with upper(field).
        filter = isEmpty(filter) ? "%%" : new StringBuilder(filter.toUpperCase()).append("%")
                .toString();

        for (String field : fields) {
            // A dotted name walks through attributes: cliente.nombre becomes
            // root.get("cliente").get("nombre"). The loop stops before the last name, which is
            // read separately inside upper.
            String[] attrs = field.split("\\.");
            if (attrs.length > 1) {
                Path<Object> get = root.<Object>get(attrs[0]);
                for (int i = 1; i < attrs.length - 1; i++) {
                    String attr = attrs[i];
                    get = get.get(attr);

                }
                orPredicates.add(qb.like(qb.upper(get.get(attrs[attrs.length - 1])), filter));
            } else {
                orPredicates.add(qb.like(qb.upper(root.get(field)), filter));
            }
        }
        // Filtros and
        for (Map.Entry<String, Object> entrySet : andFilters.entrySet()) {
            String key = entrySet.getKey();

            Object v = entrySet.getValue();
            if (v == null) {
                continue;
            }
            if (v instanceof GenericTran) {
                GenericTran gt = (GenericTran) v;

                v = gt.getMe();
            }
            andPredicates.add(qb.equal(root.get(key), v));

        }
        // Filtros in
        for (Map.Entry<String, List> entrySet : inFilters.entrySet()) {
            String key = entrySet.getKey();
            List v = entrySet.getValue();
            // A null or empty IN list returns an empty ResultPaginated at once, even when paging
            // is off.
            if (isEmpty(v)) {
                return new ResultPaginated();
            }
            andPredicates.add(root.get(key).in(v));

        }
        // Order
        for (Map.Entry<String, Boolean> entry : orders.entrySet()) {
            String key = entry.getKey();
            // true sorts ascending and false descending. The value is unboxed, so it must not be
            // null.
            Boolean asc = entry.getValue();

            String[] attrs = key.split("\\.");
            Path<Object> get = root.<Object>get(attrs[0]);
            if (attrs.length > 1) {
                for (int i = 1; i < attrs.length; i++) {
                    String attr = attrs[i];
                    get = get.get(attr);

                }
            }
            if (asc) {
                orderList.add(qb.asc(get));
            } else {
                orderList.add(qb.desc(get));
            }

        }

        // With no search fields, conjunction takes the place of the OR, so only the AND filters
        // apply; with neither kind of filter, every row is returned.
        CriteriaQuery where = cq
                .select(root)
                .where(qb.and(qb.and(andPredicates.toArray(new Predicate[0])), orPredicates.isEmpty() ? qb.conjunction() : qb.or(orPredicates
                                .toArray(new Predicate[0]))))
                .orderBy(orderList);
        if (paginateTran.isPaginated()) {
            return paginate(where, paginateTran);
        }
        Query query = em.createQuery(where);
        return query.getResultList();

    }

    /**
     * Throws Ex with sms when attr is null or blank, by way of emptyExc(String, Exception).
     */
    public void emptyExc(String attr, String sms) throws Exception {
        emptyExc(attr, new Ex(sms));
    }

    /**
     * The emptyExGen variants throw a generated message that names the field, built by genExSms.
     */
    public void emptyExGen(String fieldValue, String fieldName) throws Ex {

        if (isEmpty(fieldValue)) {

            genExSms(fieldName);
        }
    }

    public void emptyExGen(Double fieldValue, String fieldName) throws Ex {

        if (fieldValue == null) {

            genExSms(fieldName);
        }
    }

    /**
     * Returns this so checks can be chained, as in emptyExGen(edad, "edad").emptyExIdGen(idTipo,
     * "tipo").
     */
    public GenericCont<T> emptyExGen(Integer fieldValue, String fieldName) throws Ex {

        if (fieldValue == null) {

            genExSms(fieldName);

        }
        return this;
    }

    /**
     * A null or -1 id counts as missing.
     */
    public GenericCont<T> emptyExIdGen(Long fieldValue, String fieldName) throws Ex {
        if (isEmptyId(fieldValue)) {

            genExSms(fieldName);

        }
        return this;
    }

    /**
     * Always throws. For field nombre on an entity annotated with MALE and Cliente, the message is
     * "Debe ingresar el <b> nombre</b> del Cliente". Without entityInfo the entity part is left
     * off.
     */
    private void genExSms(String fieldName) throws Ex {
        StringBuilder sms
                = new StringBuilder("Debe ingresar el <b> ");

        sms.append(fieldName).append("</b> ").append(entityInfo == null ? "" : entityInfoDel());
        throw new Ex(sms.toString());
    }

    /**
     * @deprecated use emptyEx()
     */
    @Deprecated
    public void emptyExc(Object attr, String sms) throws Ex {
        if (attr == null) {
            throw new Ex(sms);
        }
    }

    /**
     * @deprecated use emptyEx()
     */
    @Deprecated
    public void emptyExc(List attr, String sms) throws Exception {
        if (attr == null || attr.isEmpty()) {
            throw new Ex(sms);
        }
    }

    /**
     * @deprecated use emptyIdEx
     */
    @Deprecated
    public void emptyIdExc(Long id, String sms) throws Ex {
        // Builds the Ex first and throws it only when the id is null or -1.
        emptyIdExc(id, new Ex(sms));
    }

    /**
     * @deprecated use emptyEx
     */
    @Deprecated
    public void emptyExc(Integer attr, String sms) throws Ex {
        if (attr == null) {
            throw new Ex(sms);
        }
    }

    /**
     * The emptyEx overloads return this for chaining, and the overload is chosen by the argument's
     * static type. A String goes to the blank check and a List to the size check, so
     * emptyEx((Object) "  ", sms) passes while emptyEx("  ", sms) throws.
     */
    public GenericCont<T> emptyEx(Object attr, String sms) throws Ex {
        if (attr == null) {
            throw new Ex(sms);
        }
        return this;
    }

    public GenericCont<T> emptyEx(List attr, String sms) throws Exception {
        if (attr == null || attr.isEmpty()) {
            throw new Ex(sms);
        }
        return this;
    }

    public GenericCont<T> emptyEx(String attr, String sms) throws Ex {
        if (attr == null || attr.trim().isEmpty()) {
            throw new Ex(sms);
        }
        return this;
    }

    /**
     * Throws Ex with sms for a null or -1 id.
     */
    public GenericCont<T> emptyIdEx(Long id, String sms) throws Ex {
        emptyIdExc(id, new Ex(sms));
        return this;
    }

    public GenericCont<T> emptyEx(Integer attr, String sms) throws Ex {
        if (attr == null) {
            throw new Ex(sms);
        }
        return this;
    }

    /**
     * Throws the given exception object itself when attr is null or blank, so its stack trace
     * points to where it was created, not to this line.
     */
    public void emptyExc(String attr, Exception ex) throws Exception {
        if (isEmpty(attr)) {
            throw ex;
        }
    }

    public void emptyExc(Object attr, Exception ex) throws Exception {
        if (attr == null) {
            throw ex;
        }
    }

    public void emptyExc(Integer attr, Exception ex) throws Exception {
        if (attr == null) {
            throw ex;
        }
    }

    /**
     * Same for ids, with -1 treated as empty.
     */
    public void emptyIdExc(Long id, Ex ex) throws Ex {
        if (isEmptyId(id)) {
            throw ex;
        }
    }

    /**
     * sms is a format string that receives the minimum: "Mínimo %d caracteres" with 8 gives
     * "Mínimo 8 caracteres". A null attr passes.
     */
    public void minLength(String attr, Integer length, String sms) throws Ex {
        if (attr != null && attr.length() < length) {
            throw new Ex(String.format(sms, length));
        }
    }

    public void maxLength(Field field, Object obj, String sms)
            throws IllegalArgumentException, Ex, IllegalAccessException {
        Column c = field.getAnnotation(Column.class);
        int length = 255;
        if (c != null) {
            length = c.length();
        }
        maxLength((String) field.get(obj), length, sms);
    }

    /**
     * Null passes, and a length equal to the limit passes; only longer values throw, with the
     * limit formatted into sms.
     */
    public void maxLength(String attr, int length, String sms) throws Ex {
        if (attr == null) {
            return;
        }
        if (attr.length() > length) {
            throw new Ex(String.format(sms, length));
        }
    }

    /**
     * Same rule for the number of elements in a set.
     */
    public void maxLength(Set set, int length, String sms) throws Ex {
        if (set == null) {
            return;
        }
        if (set.size() > length) {
            throw new Ex(String.format(sms, length));
        }
    }

    /**
     * Rejects past moments: a d earlier than now makes valid throw. A null d passes.
     */
    public void beforeExc(Date d, String sms) throws Ex {
        if (d != null) {
            beforeExc(d, new Date(), sms);
        }
    }

    /**
     * Fails when d is strictly earlier than dd; an equal instant passes.
     */
    public void beforeExc(Date d, Date dd, String sms) throws Ex {
        if (d != null) {
            valid(d.before(dd), sms);
        }
    }

    /**
     * Rejects future moments, the mirror of beforeExc.
     */
    public void afterExc(Date d, String sms) throws Ex {
        if (d != null) {
            afterExc(d, new Date(), sms);
        }
    }

    public void afterExc(Date d, Date dd, String sms) throws Ex {
        if (d != null) {
            valid(d.after(dd), sms);
        }
    }

    /**
     * The condition describes the invalid case: true throws and false passes.
     */
    public void valid(boolean t, String sms) throws Ex {
        if (t) {
            throw new Ex(sms);
        }
    }

    public void valid(boolean t, Ex ex) throws Ex {
        if (t) {
            throw ex;
        }
    }

    public void maxLength(Object o)
            throws Ex, IllegalArgumentException, IllegalAccessException {
        List<Field> fields = CoreGlobal
                .getFields(o
                        .getClass());
        for (Field field : fields) {
            field.setAccessible(true);
            Object object = field.get(o);
            if (object != null && object.getClass().equals(String.class)) {
                String value;
                try {
                    value = (String) field.get(o);
                } catch (IllegalArgumentException | IllegalAccessException ex) {
                    // A reflection failure here is logged and ends the whole check, so later
                    // fields are not checked.
                    Logger.getLogger(GenericCont.class
                            .getName()).log(Level.SEVERE, null, ex);
                    return;
                }
                if (value == null) {
                    return;
                }
                int max_length = 255;

                if (field.isAnnotationPresent(Column.class)) {
                    Column annotation = field.getAnnotation(Column.class);
                    max_length = annotation.length();

                }
                String sms = String.format(
                        "El campo %s no puede superar los %s caracteres.",
                        field.getName(), max_length);

                if (field.isAnnotationPresent(Size.class)) {
                    sms = !field.getAnnotation(Size.class).message().trim()
                            .isEmpty() ? field.getAnnotation(Size.class)
                                    .message()
                            : sms;
                }

                valid(value.length() > max_length, sms);

            }
        }
    }

    /**
     * @return the em
     */
    public EntityManager getEm() {
        return em;
    }

    /**
     * @return the entityClass
     */
    public Class<T> getEntityClass() {
        return entityClass;
    }

    /**
     * @param entityClass the entityClass to set
     */
    public void setEntityClass(Class<T> entityClass) {
        // Lets a subclass or caller supply the entity class when the constructor could not read it
        // from the generic argument.
        this.entityClass = entityClass;
    }

    /**
     * @return the smsExIdEmpty
     */
    public String getSmsExIdEmpty() {
        return smsExIdEmpty;
    }

    /**
     * @param smsExIdEmpty the smsExIdEmpty to set
     */
    public void setSmsExIdEmpty(String smsExIdEmpty) {
        // Replaces the message used when an id is null or -1.
        this.smsExIdEmpty = smsExIdEmpty;
    }

    /**
     * @return the smsExNull
     */
    public String getSmsExNull() {
        return smsExNull;
    }

    /**
     * @param smsExNull the smsExNull to set
     */
    public void setSmsExNull(String smsExNull) {
        // Replaces the message used when a lookup finds no row.
        this.smsExNull = smsExNull;
    }

}
