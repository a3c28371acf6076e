/*
 * Base for service classes that resolve their controller from their own generic type argument and
 * return its results as JSON strings. Each result passes through JConfUtils with a jconf spec. get
 * chooses one lookup path from the request's fields: by id, by id list, random, filtered query or
 * plain listing. The smsStr and genSms methods build Spanish HTML messages for create, update and
 * delete results, optionally with the affected entities rendered by the request's jconf.
 */
package com.alsalor.core;

import com.alsalor.core.ex.Ex;
import com.alsalor.core.extras.Op;
import com.alsalor.core.extras.RequestContext;
import com.alsalor.core.extras.ResponseParser;
import com.alsalor.core.pagination.ResultPaginated;
import com.alsalor.jconf.JConfException;
import com.alsalor.jconf.JConfUtils;

import io.vertx.core.json.JsonObject;

import java.lang.reflect.ParameterizedType;
import java.util.Collection;
import java.util.List;
import java.util.logging.Logger;

import javax.json.Json;
import javax.json.JsonArrayBuilder;
import javax.json.JsonObjectBuilder;

import org.apache.commons.lang3.StringEscapeUtils;

import ru.savvy.jpafilterbuilder.alsalor.FilterC;

public abstract class GenericServ<T extends GenericCont> {

    private Logger logger = Logger.getLogger(getClass().getName());

    protected T cont;

    /**
     * Reads the first type argument of the direct generic superclass, so a subclass must extend
     * GenericServ with a concrete controller class. Any exception during this leaves cont null.
     */
    public GenericServ() {
        try {
            ParameterizedType t = (ParameterizedType) getClass().getGenericSuperclass();
            if (t.getActualTypeArguments().length > 0) {
                Class<?> contClass = (Class<?>) t.getActualTypeArguments()[0];
                cont = (T) CoreGlobal.injectEJB(contClass);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Toma los parametros que vengan en la tran para crear las condiciones y
     * obtener la lista de elementos resultantes según el jconf
     *
     * @param tran peticion con los parametros a utilizar
     * @return lista json de entidades obtenida según los filtros existentes en
     * la petición.
     * @throws java.lang.Exception
     */
    public String get(GetTran tran) throws Exception {
        // Branch precedence is fixed: single id, then non-empty id list, then random count, then
        // random range, then the query. A request carrying both an id and a query returns only the
        // id lookup.
        String jconf = tran.getJconf();
        String res;
        if (tran.getId() != null) {
            res = JConfUtils.gen(cont.find(tran.getId()), jconf);
        } else if (tran.getIds() != null && !tran.getIds().isEmpty()) {
            res = JConfUtils.gen(cont.find(tran.getIds()), jconf);
        } else if (tran.getRandomCant() != null && tran.getRandomCant() > 0) {
            res = JConfUtils.gen(cont.findRandom(tran.getRandomCant(), tran.getRandomRepeated()), jconf);
        } else if (tran.getRandomMax() != null && tran.getRandomMax() > 0) {
            res = JConfUtils.gen(cont.findRandom(tran.getRandomMin(), tran.getRandomMax(), tran.getRandomRepeated()), jconf);
        } else {
            // The query string is parsed against the controller's entity class into orders,
            // options, filters and an optional pagination.
            FilterC filterC = new FilterC(tran.getQuery(), cont.getEntityClass());
            // A query with no orders, options or filters falls back to plain listing: paginate
            // when the tran asks for it, otherwise findAll capped at 300 entities.
            if (filterC.getOrders().isEmpty() && filterC.getOptions().isEmpty() && filterC.getFilters().isEmpty()) {
                if (tran.isPaginated()) {
                    res = JConfUtils.gen(cont.paginate(tran), jconf);
                } else {
                    res = JConfUtils.gen(cont.findAll(300), jconf);
                }
            } else {
                // Any filter content plus a pagination block yields a paginated query result;
                // without pagination the whole filtered list is returned.
                if (filterC.getPagination() != null) {
                    res = JConfUtils.gen(cont.queryPaginate(filterC), jconf);
                } else {
                    res = JConfUtils.gen(cont.query(filterC), jconf);
                }
            }
        }
        return res;
    }

    /**
     * Genera el string de informacion de sms de una entidad con EntityInfo
     * definido
     *
     * @param entity
     * @param op
     * @return string con el mensaje de la operacion
     * @throws Ex si la entidad no posee la anotacion EntityInfo
     */
    public static String smsStr(MyName entity, Op op) throws Ex {
        // The entity class's EntityInfo gives the noun and its gender, which picks "el" or "la".
        // Example: male gender, name "cliente", myName "X", CREATE gives "Se agregó el cliente<b>
        // X</b> ". For any other op res stays null.
        String res = null;
        EntityInfo entityInfo = null;
        if (entity.getClass().isAnnotationPresent(EntityInfo.class)) {
            entityInfo = entity.getClass().getAnnotation(EntityInfo.class);
            // The entity's own name is HTML-escaped because it is placed inside a b tag of a
            // message shown as HTML.
            String name = StringEscapeUtils.escapeHtml4(entity.myName());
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
        } else {
            throw new Ex(String.format("La entidad %s no posee la anotacion @EntityInfo, para el objeto: %s", entity.getClass().getName(), entity.myName()));
        }
    }

    /**
     * Builds one message line per entity, each ending in br; an empty list gives an empty sms. The
     * "obj" array is added only when the current request context holds a jconf attribute.
     */
    public <J extends PersistableEntity> String genSms(List<J> entities, Op op) throws Ex, JConfException {
        String sms = "";
        for (PersistableEntity pe : entities) {
            sms += smsStr(pe, op) + "<br>";
        }

        JsonObjectBuilder jsonRes = Json.createObjectBuilder();

        if (RequestContext.getAttribute("jconf") != null) {
            String jconf = (String) RequestContext.getAttribute("jconf");
            JsonArrayBuilder objJconf = JConfUtils.genJson(entities, jconf);
            jsonRes.add("obj", objJconf);
        }
        jsonRes.add("sms", sms);
        return jsonRes.build().toString();
    }

    /**
     * @param entity
     * @param op
     * @return
     * @throws Exception
     */
    public String genSms(PersistableEntity entity, Op op) throws Exception {
        return ResponseParser.genSms(entity, op);
    }

    /**
     * Wraps free text as a pretty-printed JSON object with a single "sms" key.
     */
    public String genSms(String sms) throws Ex {
        return new JsonObject().put("sms", sms).encodePrettily();
    }

    /**
     * A ResultPaginated is rendered as is; anything else is cast to Collection, so other objects
     * fail with ClassCastException.
     */
    public String genList(Object listOrPaginatedResult, String jconf) throws JConfException {
        if (listOrPaginatedResult instanceof ResultPaginated) {
            return JConfUtils.gen(listOrPaginatedResult, jconf);
        } else {
            return JConfUtils.gen((Collection) listOrPaginatedResult, jconf);
        }
    }

}
