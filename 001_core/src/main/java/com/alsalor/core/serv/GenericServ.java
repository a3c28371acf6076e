/*
 * Base for services that turn the results of a GenericCont controller into JSON strings. The
 * constructor reads the subclass's generic argument and obtains that controller through
 * CoreGlobal.injectEJB. The get methods choose between lookup by id, by a list of ids, random
 * picks or a filtered query, paginated or not. They serialize the result with JConfUtils using a
 * jconf string. The genSms methods build {"sms": ..., "obj": ...} messages in Spanish for
 * creations, updates and deletions, with "obj" present only when the request carried a jconf
 * attribute.
 */
package com.alsalor.core.serv;

import com.alsalor.core.CoreGlobal;
import com.alsalor.core.EntityInfo;
import com.alsalor.core.cont.GenericCont;
import com.alsalor.core.entities.PersistableEntity;
import com.alsalor.core.entities.ResultPaginated;
import com.alsalor.core.ex.Ex;
import com.alsalor.core.extras.Op;
import com.alsalor.core.extras.RequestContext;
import com.alsalor.core.tran.GetTran;
import com.alsalor.jconf.JConfException;
import com.alsalor.jconf.JConfUtils;

import java.lang.reflect.ParameterizedType;
import java.util.Collection;
import java.util.List;

import javax.json.Json;
import javax.json.JsonArrayBuilder;
import javax.json.JsonObjectBuilder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.savvy.jpafilterbuilder.alsalor.FilterC;

public abstract class GenericServ<T extends GenericCont> {

    private Logger logger = LoggerFactory.getLogger(getClass().getName());

    /**
     * cont stays null when the constructor cannot resolve or inject the controller.
     */
    protected T cont;

    public GenericServ() {
        try {
            // This works for a direct subclass declaring the argument, e.g. XServ extends
            // GenericServ<XCont>. For a deeper subclass the generic superclass is a plain Class,
            // so the cast throws, the exception is caught and cont remains null.
            ParameterizedType superType = ((ParameterizedType) getClass().getGenericSuperclass());
            if (superType.getActualTypeArguments().length > 0) {
                // The first type argument is taken as the controller class through a raw cast.
                Class<T> contClass = (Class) superType.getActualTypeArguments()[0];
                cont = CoreGlobal.injectEJB(contClass);
            }
        } catch (Exception e) {
        }
    }

    @Deprecated
    public String get(
            String jconf,
            String query,
            Long id
    ) throws Exception {
        String res;
        // id takes precedence; otherwise FilterC parses the query against the controller's entity
        // class, and the result is paginated when FilterC reports pagination.
        if (id != null) {
            res = JConfUtils.gen(cont.find(id), jconf);
        } else {
            FilterC filterC = new FilterC(query, cont.getEntityClass());
            if (filterC.getPagination() != null) {
                ResultPaginated queryPaginate = cont.queryPaginate(filterC);
                res = JConfUtils.gen(queryPaginate, jconf);
            } else {
                res = JConfUtils.gen(cont.query(filterC), jconf);
            }
        }
        return res;
    }

    @Deprecated
    public String get(
            String jconf,
            String query,
            Long id,
            List<Long> ids
    ) throws Exception {
        String res;
        if (id != null) {
            res = JConfUtils.gen(cont.find(id), jconf);
        } else {
            // The ids are used only when non-null and non-empty; an empty list falls through to
            // the query.
            if (ids != null && !ids.isEmpty()) {
                res = JConfUtils.gen(cont.find(ids), jconf);
            } else {
                FilterC filterC = new FilterC(query, cont.getEntityClass());
                if (filterC.getPagination() != null) {
                    ResultPaginated queryPaginate = cont.queryPaginate(filterC);
                    res = JConfUtils.gen(queryPaginate, jconf);
                } else {
                    res = JConfUtils.gen(cont.query(filterC), jconf);
                }
            }
        }
        return res;
    }

    public String get(
            GetTran tran
    ) throws Exception {

        String res;

        String jconf = tran.getJconf();

        // Precedence is id, then ids, then randomCant > 0, then randomMax > 0, then the query;
        // e.g. id=5 with randomCant=3 returns only entity 5.
        if (tran.getId() != null) {
            res = JConfUtils.gen(cont.find(tran.getId()), jconf);
        } else {
            if (tran.getIds() != null && !tran.getIds().isEmpty()) {
                res = JConfUtils.gen(cont.find(tran.getIds()), jconf);
            } else {

                if (tran.getRandomCant() != null && tran.getRandomCant() > 0) {
                    res = JConfUtils.gen(cont.findRandom(tran.getRandomCant(), tran.getRandomRepeated()), jconf);
                } else if (tran.getRandomMax() != null && tran.getRandomMax() > 0) {
                    // randomMin is passed as given, including null, with randomMax as the upper
                    // bound.
                    res = JConfUtils.gen(cont.findRandom(tran.getRandomMin(), tran.getRandomMax(), tran.getRandomRepeated()), jconf);
                } else {
                    FilterC filterC = new FilterC(tran.getQuery(), cont.getEntityClass());
                    if (filterC.getPagination() != null) {
                        ResultPaginated queryPaginate = cont.queryPaginate(filterC);
                        res = JConfUtils.gen(queryPaginate, jconf);
                    } else {
                        res = JConfUtils.gen(cont.query(filterC), jconf);
                    }
                }

            }
        }
        return res;
    }

    /**
     * Each entity's message is followed by "<br>", e.g. two entities give "msg1<br>msg2<br>"; an
     * empty list gives an empty sms.
     */
    public <J extends PersistableEntity> String genSms(List<J> entities, Op op) throws Ex, JConfException {
        String sms = "";
        for (PersistableEntity pe : entities) {
            sms += smsStr(pe, op) + "<br>";
        }

        JsonObjectBuilder jsonRes = Json.createObjectBuilder();

        // The attribute exists only when the request had a jconf query parameter copied by
        // RequestContextFilter; "obj" is then a JSON array with one element per entity.
        if (RequestContext.getAttribute("jconf") != null) {
            String jconf = (String) RequestContext.getAttribute("jconf");
            JsonArrayBuilder objJconf = JConfUtils.genJson(entities, jconf);
            jsonRes.add("obj", objJconf);
        }

        jsonRes.add("sms", sms);
        return jsonRes.build().toString();
    }

    public String genSms(PersistableEntity entity, Op op) throws Ex, JConfException {
        String sms = smsStr(entity, op);

        JsonObjectBuilder jsonRes = Json.createObjectBuilder();

        // Same rule as the list version, but "obj" is a single JSON object.
        if (RequestContext.getAttribute("jconf") != null) {
            String jconf = (String) RequestContext.getAttribute("jconf");
            JsonObjectBuilder objJconf = JConfUtils.genJson(entity, jconf);
            jsonRes.add("obj", objJconf);
        }

        jsonRes.add("sms", sms);

        return jsonRes.build().toString();
    }

    /**
     * Throws Ex when the entity's class lacks EntityInfo. Otherwise the gender picks the article
     * "el" or "la", and an Op other than CREATE, UPDATE or DELETE leaves the result null.
     */
    private String smsStr(PersistableEntity entity, Op op) throws Ex {
        String res = null;
        EntityInfo entityInfo = null;
        if (!entity.getClass().isAnnotationPresent(EntityInfo.class)) {
            throw new Ex(String.format("La entidad %s no posee la anotacion @EntityInfo, para el objeto: %s", entity.getClass().getName(), entity.myName()));
        } else {

            entityInfo = entity.getClass().getAnnotation(EntityInfo.class);
            // myName is escaped because it is placed inside <b> HTML markup in the message.
            String name = escapeHtml(entity.myName());

            switch (op) {
                case CREATE:
                    res = "Se agregó " + (entityInfo.gender().isMale() ? "el " : "la ") + entityInfo.name() + "<b> " + name + "</b> ";
                    break;
                case UPDATE:
                    res = "Se modificó " + (entityInfo.gender().isMale() ? "el " : "la ") + entityInfo.name() + "<b> " + name + "</b> ";
                    break;
                case DELETE:
                    res = "Se eliminó " + (entityInfo.gender().isMale() ? "el " : "la ") + entityInfo.name() + "<b> " + name + "</b> ";
                    break;
            }

            return res;
        }
    }

    /**
     * Escapes the five HTML-special characters and passes null through, e.g. a<b & "c" becomes
     * a&lt;b &amp; &quot;c&quot;.
     */
    private static String escapeHtml(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            switch (c) {
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '&':
                    sb.append("&amp;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                case '\'':
                    sb.append("&#39;");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Wraps a prepared message as {"sms": ...} with no "obj".
     */
    public String genSms(String sms) throws Ex {
        return Json.createObjectBuilder().add("sms", sms).build().toString();
    }

    /**
     * A ResultPaginated is serialized as is; any other value is cast to Collection, so a
     * non-collection throws ClassCastException.
     */
    public String genList(Object listOrPaginatedResult,
            String jconf
    ) throws JConfException {
        if (listOrPaginatedResult instanceof ResultPaginated) {
            return JConfUtils.gen(listOrPaginatedResult, jconf);
        } else {
            return JConfUtils.gen((Collection) listOrPaginatedResult, jconf);
        }
    }
}
