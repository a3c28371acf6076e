/*
 * Feeds several kinds of exception to ExceptionManager.genEx and reads back the status and JSON
 * body of the Response it builds. A plain Ex gives 555 with an error object, and ExExistDisabled
 * gives 557 with the entity id. A wrapped ConstraintViolationException gives 556 with an array of
 * field messages. A foreign key violation on delete gives 555 naming both entities, and the other
 * exceptions tried here give 558 with a generic message. setUp picks a fresh APP_NAME so that
 * tearDown can delete that app folder and clear the config cache.
 */
package com.alsalor.core.ex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alsalor.core.CoreGlobal;
import com.alsalor.core.Gender;
import com.alsalor.core.config.ServerConfigCont;
import com.alsalor.core.task.Task;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Set;

import javax.ejb.EJBException;
import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonValue;
import javax.validation.ConstraintViolation;
import javax.validation.ConstraintViolationException;
import javax.validation.Path;
import javax.ws.rs.core.Response;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.postgresql.util.PSQLException;
import org.postgresql.util.PSQLState;

/**
 * Respuestas de error de ExceptionManager.genEx: 555, 556, 557 y 558.
 */
public class ExceptionManagerTest {

    @BeforeClass
    public static void setUp() {
        // The nanoTime suffix gives each run its own app name, so the folder deleted in tearDown
        // belongs to this run.
        CoreGlobal.vars.APP_NAME = "exceptionmanager-test-" + System.nanoTime();
    }

    @AfterClass
    public static void tearDown() throws Exception {
        org.apache.commons.io.FileUtils.deleteDirectory(new File(ServerConfigCont.appFolder()));
        ServerConfigCont.cacheClean();
    }

    /**
     * Parses the response entity, which must be a String, into a JSON value. The caller picks
     * object or array because 556 bodies are arrays and the other statuses here are objects.
     */
    private static JsonValue body(Response response) {
        return Json.createReader(new java.io.StringReader((String) response.getEntity())).readValue();
    }

    @Test
    public void ex_answers555WithCodeAndMessage() {
        Response response = ExceptionManager.genEx(new Ex(Ex.EX_NOT_LOGEATED, "Debes iniciar Sessión"));
        assertEquals(555, response.getStatus());
        JsonObject error = body(response).asJsonObject().getJsonObject("error");
        // EX_NOT_LOGEATED is expected to appear as the numeric code 1000 in the body.
        assertEquals(1000, error.getInt("code"));
        assertEquals("Debes iniciar Sessión", error.getString("sms"));
    }

    @Test
    public void existDisabled_answers557WithTheId() {
        Task task = new Task();
        task.setId(1234L);
        Response response = ExceptionManager.genEx(new ExExistDisabled(task, Gender.FEMALE, "tarea", "t", "Ya existe"));
        assertEquals(557, response.getStatus());
        // The id of the existing Task is reported in the error body.
        assertEquals(1234L, body(response).asJsonObject().getJsonObject("error").getJsonNumber("id").longValue());
    }

    @Test
    public void constraintViolation_answers556WithItsFields() {
        // Path is an interface; this proxy answers every method call with the string name.
        Object path = Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{Path.class}, (proxy, method, args) -> "name");
        // The violation proxy answers getMessage with the message, hashCode with 1 so it can sit
        // in a Set, and every other call, getPropertyPath included, with the path proxy.
        ConstraintViolation<?> violation = (ConstraintViolation<?>) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{ConstraintViolation.class}, (proxy, method, args)
                -> method.getName().equals("getMessage") ? "no puede ser nulo"
                : method.getName().equals("hashCode") ? (Object) 1 : path);
        Set<ConstraintViolation<?>> violations = Collections.singleton(violation);
        // The violation is wrapped in EJBException, so genEx has to look through the cause to
        // reach it.
        Response response = ExceptionManager.genEx(new EJBException(new ConstraintViolationException(violations)));
        assertEquals(556, response.getStatus());
        JsonObject first = body(response).asJsonArray().getJsonObject(0);
        assertEquals("no puede ser nulo", first.getString("sms"));
        assertEquals("name", first.getString("field"));
    }

    @Test
    public void foreignKey_answers555NamingBothEntities() {
        // Maps the table name task to Task, so both table names in the database message resolve to
        // an entity whose label appears in the expected text.
        CoreGlobal.entities.put("task", Task.class);
        PSQLException psql = new PSQLException("ERROR: update or delete on table \"task\" violates foreign key constraint \"fk_x\" on table \"task\"",
                PSQLState.FOREIGN_KEY_VIOLATION);
        // The PSQLException sits two causes deep, under RuntimeException and EJBException, so
        // genEx must walk the cause chain to find it.
        Response response = ExceptionManager.genEx(new EJBException(new RuntimeException(psql)));
        assertEquals(555, response.getStatus());
        // Both tables are task, so the text names the tarea twice; the trailing space is part of
        // the expected text.
        assertEquals("La tarea no se puede borrar porque tiene una tarea asociada. ",
                body(response).asJsonObject().getJsonObject("error").getString("sms"));
    }

    @Test
    public void foreignKeyOnInsert_isNotTakenForADelete() {
        CoreGlobal.entities.put("task", Task.class);
        // An insert or update violation carries the same SQLState as a delete one, so only the
        // message text tells them apart; this one falls through to the generic 558.
        PSQLException psql = new PSQLException("ERROR: insert or update on table \"task\" violates foreign key constraint \"fk_x\"\n"
                + "  Detail: Key (task_id)=(9) is not present in table \"task\".", PSQLState.FOREIGN_KEY_VIOLATION);
        assertEquals(558, ExceptionManager.genEx(new EJBException(new RuntimeException(psql))).getStatus());
    }

    @Test
    public void other_answers558WithTheGenericMessage() {
        // The exception's own message is not checked; only that the body starts with the generic
        // text.
        Response response = ExceptionManager.genEx(new IllegalStateException("detalle interno"));
        assertEquals(558, response.getStatus());
        String sms = body(response).asJsonObject().getJsonObject("error").getString("sms");
        assertTrue(sms, sms.startsWith("El sistema no puede procesar su solicitud"));
    }
}
