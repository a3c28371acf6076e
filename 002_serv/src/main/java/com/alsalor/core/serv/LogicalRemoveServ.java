/*
 * Handles logical removal and restoration of entities under sistem/remove, using the
 * LogicalRemoveCont that GenericServ supplies as cont. GET loads an entity by id through
 * ClassIdCont and renders it with JConfUtils. POST re-enables and DELETE disables the entity
 * described by a RemoveTran. Both write paths build a Spanish confirmation from the entity's
 * EntityInfo annotation when present, fall back to a generic text otherwise, and wrap the message
 * with ResponseParser.ok.
 */
package com.alsalor.core.serv;

import com.alsalor.core.EntityInfo;
import com.alsalor.core.GenericServ;
import com.alsalor.core.PersistableEntity;
import com.alsalor.core.extras.ResponseParser;
import com.alsalor.core.idmanager.ClassIdCont;
import com.alsalor.core.logicalremove.LogicalRemoveCont;
import com.alsalor.core.logicalremove.RemoveTran;
import com.alsalor.core.methodname.MethodNameCore;
import com.alsalor.core.security.SecurityM;
import com.alsalor.jconf.JConfUtils;

import java.lang.reflect.InvocationTargetException;

import javax.ejb.EJB;
import javax.enterprise.context.RequestScoped;
import javax.ws.rs.BeanParam;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

import org.apache.commons.lang3.StringEscapeUtils;

@RequestScoped
@javax.ws.rs.Path("sistem/remove")
public class LogicalRemoveServ extends GenericServ<LogicalRemoveCont> {

    @EJB
    ClassIdCont classIdCont;

    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public String get(@QueryParam("jconf") String jconf, @QueryParam("id") Long id) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException, Exception {

        // Only the id is passed to ClassIdCont, with no class given, and the result is handled as
        // a plain Object for rendering.
        Object entity = classIdCont.get(id);
        return JConfUtils.gen(entity, jconf);
    }

    @POST
    @Produces(MediaType.APPLICATION_JSON)
    public String update(@BeanParam RemoveTran removeTran) throws Exception {
        SecurityM.testPermited(MethodNameCore.CORE_ENABLED);
        PersistableEntity entity = cont.enabled(removeTran);

        String res;
        if (entity.getClass().isAnnotationPresent(EntityInfo.class)) {
            EntityInfo entityInfo = entity.getClass().getAnnotation(EntityInfo.class);
            // The article follows the annotation's gender: an entity whose name() is X gives "el
            // X" when the gender is male and "la X" otherwise. myName() is HTML-escaped because it
            // sits inside a <b> tag; name() comes from the annotation and is used as is.
            res = "Se restauró " + (entityInfo.gender().isMale() ? "el " : "la ") + entityInfo.name() + "<b> " + StringEscapeUtils.escapeHtml4(entity.myName()) + "</b> correctamente.";
        } else {
            res = "Se restauró el elemento correctamente";
        }

        return ResponseParser.ok(res).build().toString();
    }

    @DELETE
    @Produces(MediaType.APPLICATION_JSON)
    public String remove(@BeanParam RemoveTran removeTran) throws Exception {
        SecurityM.testPermited(MethodNameCore.CORE_DISABLE);
        PersistableEntity entity = cont.disable(removeTran);

        String res;
        if (entity.getClass().isAnnotationPresent(EntityInfo.class)) {
            EntityInfo entityInfo = entity.getClass().getAnnotation(EntityInfo.class);
            // Same message construction as the restore path, using the removal wording instead.
            res = "Se quitó " + (entityInfo.gender().isMale() ? "el " : "la ") + entityInfo.name() + "<b> " + StringEscapeUtils.escapeHtml4(entity.myName()) + "</b> correctamente.";
        } else {
            res = "Se quitó el elemento correctamente";
        }

        return ResponseParser.ok(res).build().toString();
    }
}
