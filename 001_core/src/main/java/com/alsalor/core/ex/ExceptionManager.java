/*
 * Maps exceptions reaching JAX-RS to HTTP responses. toResponse collects the user and session,
 * then stores the error through ErrorJavaLogCont unless it is an unaudited Ex or was already
 * stored for this request. It then calls genEx, which picks a nonstandard status and a JSON body.
 * That body is a readable text for PostgreSQL foreign-key violations on delete, a list for
 * validation failures, or an error() body otherwise. error() adds the code, the id and, in debug
 * or testing mode, the stack trace.
 */
package com.alsalor.core.ex;

import com.alsalor.core.CoreGlobal;
import com.alsalor.core.EntityInfo;
import com.alsalor.core.config.ServerConfigCont;
import com.alsalor.core.config.SistemConfig;
import com.alsalor.core.extras.RequestContext;
import com.alsalor.core.log.RequestLog;
import com.alsalor.core.session.SessionData;
import com.alsalor.core.session.SessionManager;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.TransactionRolledbackLocalException;
import javax.json.Json;
import javax.json.JsonArrayBuilder;
import javax.json.JsonObjectBuilder;
import javax.validation.ConstraintViolation;
import javax.validation.ConstraintViolationException;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.postgresql.util.PSQLException;

/**
 * captura la exceptions del sistema
 *
 */
@Provider
public class ExceptionManager implements ExceptionMapper<Exception> {

    private static Logger logger = Logger.getLogger(ExceptionManager.class.getName());
    /**
     * Statuses set by genEx: 555 for Ex and foreign-key messages, 556 for validation lists, 557
     * for disabled entities, 558 for anything else.
     */
    public static final int ERROR_HEADER_CODE = 555;
    public static final int ERROR_HEADER_CODE_CONSTRAINTVIOLATION = 556;
    /**
     * cundo un proces reconoce que se necesita recuperar una entidad
     * desabilitada
     *
     */
    public static final int ERROR_HEADER_CODE_EXISTDISABLED = 557;

    /**
     * codigo desconocido
     *
     */
    public static final int ERROR_HEADER_CODE_UNKNOW = 558;

    /**
     * error() looks for this text inside a message and then answers with code 1004 and no stack
     * trace.
     */
    public static String ERROR_CONTENIDO_FORM_DATA = "No se recibieron los datos del tran: Los parametros se pasan por form param en la viariable data";

    @Override
    public Response toResponse(Exception exception) {
        // The user id and name come from the session; the name stays "" when no user is present.
        Long userId = SessionManager.getUserId();
        String userName = "";
        if (SessionManager.getUser() != null) {
            userName = SessionManager.getUser().getName();
        }
        SessionData sessionData = null;
        // An Ex here leaves sessionData null, and the error is still stored and answered.
        try {
            sessionData = SessionManager.getSessionData();
        } catch (Ex e) {
            //no hay session
        }
        // el mapper de EJBException del servidor llama dos veces por la misma excepcion: se guarda una
        if ((!(exception instanceof Ex) || (exception instanceof Ex && ((Ex) exception).isAudited()))
                && RequestContext.getAttribute("errorStored") != exception) {
            // The marker is set only when a request context exists; without one, a repeated call
            // would store the error again.
            if (RequestContext.getContainerRequestContext() != null) {
                RequestContext.setAttribute("errorStored", exception);
            }
            RequestLog requestLog = (RequestLog) RequestContext.getAttribute("auditServ");
            ErrorJavaLogCont le = CoreGlobal.injectEJB(ErrorJavaLogCont.class);
            // store is asynchronous, so building the response does not wait for the database
            // write.
            le.store(exception, userId, userName, sessionData, requestLog);
        }

        return genEx(exception);
    }

    /**
     * genera el response correspondiente a la exepcion
     *
     * @param ex La exepcion
     * @return
     */
    public static Response genEx(Exception ex) {
        Response res = null;
        // The root cause is taken from the original exception, before the rollback wrapper is
        // unwrapped below.
        Throwable rootCause = ExceptionUtils.getRootCause(ex);
        // After this, the checks of ex and ex.getCause() see the
        // TransactionRolledbackLocalException rather than its wrapper.
        if (ex.getCause() instanceof TransactionRolledbackLocalException) {

            ex = (Exception) ex.getCause();
        }
        /*
        * Este codigo sirve para mejorar el mensaje de error cuando el sistema quiere
        * borrar un elemento uilizado por otro elemento.
        * Se basa en la reception de la exception PSQLException ye el Sqlstate 23503
        * y en que solo el borrado ("update or delete") nombra en su primera linea tres elementos
        * entre comillas; el alta o cambio ("insert or update") nombra dos y no recibe este mensaje.
         */
        if (rootCause instanceof PSQLException) {
            PSQLException psqlex = (PSQLException) rootCause;
            // SQLState 23503 is a foreign-key violation. The first line 'update or delete on table
            // "a" violates foreign key constraint "fk" on table "b"' splits into six pieces, more
            // than 5, while the insert form gives four.
            if (psqlex.getSQLState().equals("23503") && psqlex.getMessage().split("\n")[0].split("[\"«»]").length > 5) {
                //primero dividimos el mensage en comillas
                String input = psqlex.getMessage();
                // Guillemets become plain quotes, so both quoting styles split the same way;
                // split[1] is the table being deleted from and split[5] is the referencing table.
                input = input.replaceAll("»", "\"").replaceAll("«", "\"");
                String[] split = input.split("\"");
                /*
                            0 "ERROR: update or delete on table 
                            1 \"<nombre clase>\"
                            2  violates foreign key constraint \"";
                            3 fk_
                            4 key_table
                            5 \"<nombre referenciado>\"
                 */
                String sms = "El elemento se encuentra utilizado en el sistema.";
                Class elemento = CoreGlobal.getEntityClass(split[1]);
                Class referenciado = CoreGlobal.getEntityClass(split[5]);
                // If either table maps to no class or lacks EntityInfo, the generic text stays.
                if (elemento != null && referenciado != null) {
                    if (elemento.isAnnotationPresent(EntityInfo.class) && referenciado.isAnnotationPresent(EntityInfo.class)) {
                        EntityInfo annotationElemento = (EntityInfo) elemento.getAnnotation(EntityInfo.class);
                        EntityInfo annotationReferenciado = (EntityInfo) referenciado.getAnnotation(EntityInfo.class);
                        // For example, a male EntityInfo named Cliente and a female one named
                        // Factura give "El Cliente no se puede borrar porque tiene una Factura
                        // asociada. ".
                        sms = (annotationElemento.gender().isMale() ? "El " : "La ") + annotationElemento.name() + " no se puede borrar porque tiene ";
                        sms += (annotationReferenciado.gender().isMale() ? "un " : "una ") + annotationReferenciado.name() + " asociad" + (annotationReferenciado.gender().isMale() ? "o. " : "a. ");

                    }
                }
                JsonObjectBuilder jsms = Json.createObjectBuilder().add("error", Json.createObjectBuilder()
                        .add("sms", sms)
                );
                // The body is {"error":{"sms":...}} with status 555, though the branches below can
                // still replace it.
                res = Response.status(ERROR_HEADER_CODE).entity(jsms.build().toString()).build();
            }
        }

        // Order matters: a validation cause, an ExExistDisabled or an Ex overwrites any
        // foreign-key response built above; the 556 body holds one sms and field object per
        // violation.
        if (ex.getCause() instanceof ConstraintViolationException) {
            JsonArrayBuilder ja = Json.createArrayBuilder();
            ConstraintViolationException ve = (ConstraintViolationException) ex.getCause();
            for (ConstraintViolation violation : ve.getConstraintViolations()) {
                JsonObjectBuilder jo = Json.createObjectBuilder();
                jo.add("sms", violation.getMessage());
                jo.add("field", violation.getPropertyPath().toString());
                ja.add(jo);
            }
            res = Response.status(ERROR_HEADER_CODE_CONSTRAINTVIOLATION).entity(ja.build().toString()).build();
        } else if (ex instanceof ExExistDisabled) {
            res = Response.status(ERROR_HEADER_CODE_EXISTDISABLED).entity(error(ex).build().toString()).build();
        } else if (ex instanceof Ex) {
            res = Response.status(ERROR_HEADER_CODE).entity(error(ex).build().toString()).build();
        }
        // Reached when no branch set a response; a plain RuntimeException, for example, gets 558.
        if (res == null) {
            res = Response.status(ERROR_HEADER_CODE_UNKNOW).entity(error(ex).build().toString()).build();
        }
        return res;
    }

    /**
     * Returns {"error":{...}} holding sms and, where they apply, code, id and detail; a null
     * message falls back to toString().
     */
    public static JsonObjectBuilder error(Exception e) {
        JsonObjectBuilder jsms = Json.createObjectBuilder();
        String sms;
        if (e.getMessage() == null) {
            sms = e.toString();
        } else {
            sms = e.getMessage();
        }
        SistemConfig config = null;
        try {
            // If reading the config fails, the error is logged and config stays null, so only the
            // debug flag can enable detail.
            config = ServerConfigCont.readOrSave(CoreGlobal.SISTEM, SistemConfig.class, SistemConfig.DEFAULT);
        } catch (Ex ex) {
            Logger.getLogger(ExceptionManager.class.getName()).log(Level.SEVERE, null, ex);
        }
        if (CoreGlobal.vars.isDebugMode || (config != null && config.getTesting())) {
            /*
                Si es un error de contenido de form data, no mostramos 
                el stack trace de la programacion interna
             */
            if (e.getMessage() != null && e.getMessage().contains(ERROR_CONTENIDO_FORM_DATA)) {
                jsms.add("code", Ex.EX_MALFORMED_REQUEST.intValue());
                jsms.add("sms", e.getMessage());
                return Json.createObjectBuilder().add("error", jsms);
            }
            Writer writer = new StringWriter();
            PrintWriter printWriter = new PrintWriter(writer);
            e.printStackTrace(printWriter);
            String detail = writer.toString();
            jsms.add("detail", detail);

        }
        if (e instanceof Ex) {
            Integer code = ((Ex) e).getCode();
            if (code != null) {
                jsms.add("code", code.intValue());
            }
            if (e instanceof ExExistDisabled) {
                ExExistDisabled ee = (ExExistDisabled) e;
                // getPe() and its id must be non-null here.
                jsms.add("id", ee.getPe().getId().longValue());
            }
        } else {
            // Messages of non-Ex exceptions are replaced by a generic text, though in debug or
            // testing mode the detail still carries them.
            sms = "El sistema no puede procesar su solicitud por un inconveniente. El sistema acaba de Notificar al equipo tecnológico para que lo solucionen";
        }
        jsms.add("sms", sms);
        return Json.createObjectBuilder().add("error", jsms);
    }

}
