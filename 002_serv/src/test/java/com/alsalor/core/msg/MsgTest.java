/*
 * Exercises Msg.action and ClassInfo against the classinfo event-bus consumers in a local Vert.x.
 * setUp writes the system config under a per-run app folder, starts Vert.x, registers the
 * classinfo consumers, counts outgoing classinfo.find messages with an interceptor and saves a
 * female "Cuenta" grammar for Caja. The tests check the built messages, that two messages for one
 * class send a single lookup, the default article and the error for a class with no saved info.
 */
package com.alsalor.core.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alsalor.classinfo.ClassInfoStandIn;
import com.alsalor.core.CoreGlobal;
import com.alsalor.core.MyName;
import com.alsalor.core.VertxUtil;
import com.alsalor.core.config.ServerConfigCont;
import com.alsalor.core.config.SistemConfig;
import com.alsalor.core.ex.Ex;
import com.alsalor.core.extras.Op;

import io.vertx.core.json.JsonObject;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Msg.action arma los mensajes con la información de la clase que responde el
 * servicio classinfo (su stand-in) por el event bus.
 */
public class MsgTest {

    /**
     * myName supplies the text shown in bold inside the message.
     */
    static class Caja implements MyName {

        @Override
        public String myName() {
            return "Caja 1";
        }
    }

    /**
     * No classinfo entry is saved for this class, so looking it up fails.
     */
    static class Desconocida implements MyName {

        @Override
        public String myName() {
            return "x";
        }
    }

    /**
     * The count is shared by all tests, so each test reads it relative to its own starting value.
     */
    private static final AtomicInteger finds = new AtomicInteger();

    @BeforeClass
    public static void setUp() throws Exception {
        // A unique app name per run keeps its config folder apart, and tearDown deletes that
        // folder.
        CoreGlobal.vars.APP_NAME = "msg-test-" + System.nanoTime();
        ServerConfigCont.readOrSave(CoreGlobal.SISTEM, SistemConfig.class, SistemConfig.DEFAULT);
        VertxUtil.initVertx();
        new ClassInfoStandIn().register(VertxUtil.vertx);
        VertxUtil.vertx.eventBus().addOutboundInterceptor(dc -> {
            if ("classinfo.find".equals(dc.message().address())) {
                finds.incrementAndGet();
            }
            dc.next();
        });
        JsonObject cuenta = new JsonObject().put("clazz", Caja.class.getName()).put("gender", "female").put("name", "Cuenta");
        // Blocks up to ten seconds for the save reply so the tests start with the entry present.
        VertxUtil.vertx.eventBus().request("classinfo.save", cuenta).toCompletionStage().toCompletableFuture().get(10, TimeUnit.SECONDS);
    }

    @AfterClass
    public static void tearDown() throws Exception {
        org.apache.commons.io.FileUtils.deleteDirectory(new File(ServerConfigCont.appFolder()));
    }

    @Test
    public void action_buildsMessageFromClassInfoAskedOnce() {
        int before = finds.get();
        assertEquals("Se agregó la cuenta<b> Caja 1</b> ", Msg.action(new Caja(), Op.CREATE));
        assertEquals("Se eliminó la cuenta<b> Caja 1</b> ", Msg.action(new Caja(), Op.DELETE));
        // CREATE and DELETE on Caja sent only one classinfo.find between them, so the second
        // message was built without asking again.
        assertEquals(before + 1, finds.get());
    }

    @Test
    public void classInfo_withoutGenderIsMale() {
        assertEquals("el", new ClassInfo(new JsonObject().put("name", "Caja")).articulo());
    }

    @Test
    public void action_unknownClassRaisesServiceError() {
        try {
            Msg.action(new Desconocida(), Op.UPDATE);
            fail("se esperaba Ex");
        } catch (Exception ex) {
            assertTrue(ex instanceof Ex);
            assertTrue(ex.getMessage(), ex.getMessage().contains("No se encontró la información de la clase"));
        }
    }
}
