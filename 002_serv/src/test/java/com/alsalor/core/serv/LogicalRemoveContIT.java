/*
 * Runs inside the server with injected EJBs. The first test creates a task and waits for its
 * ClassId. It then registers a listener, disables and re-enables the task through
 * LogicalRemoveCont, and checks that the listener and TaskOverrideCont record the same ordered
 * calls. Finally it removes the task and waits for its ClassId to disappear. The second test
 * checks GenericCont helper rules on TaskCont and ClassIdCont.
 */
package com.alsalor.core.serv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alsalor.core.PersistableEntity;
import com.alsalor.core.ex.Ex;
import com.alsalor.core.extras.Op;
import com.alsalor.core.idmanager.ClassIdCont;
import com.alsalor.core.logicalremove.LogicalRemoveCont;
import com.alsalor.core.logicalremove.LogicalRemoveListener;
import com.alsalor.core.logicalremove.RemoveTran;
import com.alsalor.core.task.Task;
import com.alsalor.core.task.TaskCont;
import com.alsalor.core.task.TaskTran;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import javax.ejb.EJB;

import org.jboss.arquillian.container.test.api.Deployment;
import org.jboss.arquillian.junit.Arquillian;
import org.jboss.shrinkwrap.api.ShrinkWrap;
import org.jboss.shrinkwrap.api.spec.WebArchive;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Dentro del servidor: LogicalRemoveCont avisa a los LogicalRemoveListener y
 * deja el borrado lógico al controlador registrado como LogicalRemoveOverride.
 */
@RunWith(Arquillian.class)
public class LogicalRemoveContIT {

    @Deployment
    public static WebArchive deployment() {
        // TaskOverrideCont is added to the war so it can be injected.
        return ShrinkWrap.createFromZipFile(WebArchive.class, new File("target/serv.war"))
                .addClasses(LogicalRemoveContIT.class, TaskOverrideCont.class);
    }

    @EJB
    TaskCont taskCont;
    @EJB
    ClassIdCont classIdCont;
    @EJB
    LogicalRemoveCont logicalRemoveCont;
    @EJB
    TaskOverrideCont taskOverrideCont;

    @Test
    public void disableAndEnable_callListenersThenOverride_removeDropsClassId() throws Exception {
        TaskTran tran = new TaskTran();
        tran.setName("override-" + System.nanoTime());
        tran.setCommand("echo");
        Long id = taskCont.create(tran).getId();
        // The ClassId is written asynchronously, so this polls up to 50 times at 200 ms, about ten
        // seconds.
        for (int i = 0; i < 50 && classIdCont.get(id) == null; i++) {
            Thread.sleep(200);
        }
        List<String> before = new LinkedList<>();
        // The listener is registered statically and appends each disable and enable in call order.
        LogicalRemoveCont.addLogicalRemoveListeners(new LogicalRemoveListener() {
            @Override
            public void disableBefore(PersistableEntity entity) {
                before.add("disable " + entity.getId());
            }

            @Override
            public void enableBefore(PersistableEntity entity) {
                before.add("enable " + entity.getId());
            }
        });
        // This must run before disable, because the override only receives calls once the bean has
        // been created.
        taskOverrideCont.count(); // crea el controlador, que se registra para Task

        logicalRemoveCont.disable(id);
        logicalRemoveCont.enabled(id);

        assertEquals(java.util.Arrays.asList("disable " + id, "enable " + id), before);
        // The override saw the same two calls in the same order as the listener.
        assertEquals(before, TaskOverrideCont.calls);
        // After enabled, the task's deletedAt is null again.
        assertNull(((Task) taskCont.find(id)).getDeletedAt());

        // al borrar la tarea se borra su ClassId (IdListener.onPostRemove)
        taskCont.remove(new RemoveTran(id));
        for (int i = 0; i < 50 && classIdCont.find(id) != null; i++) {
            Thread.sleep(200);
        }
        // Fails if the ClassId is still present after the roughly ten-second wait above.
        assertNull(classIdCont.find(id));
    }

    /**
     * Reglas de GenericCont: uniqueEx sin valores no encuentra duplicado, isEmptyAll y el error
     * de un campo vacío en una entidad sin @EntityInfo.
     */
    @Test
    public void genericContRules() throws Exception {
        TaskTran tran = new TaskTran();
        tran.setName("rules-" + System.nanoTime());
        tran.setCommand("echo");
        Long id = taskCont.create(tran).getId();

        // An empty TaskTran has no name, so the unique check finds no duplicate and must not
        // throw.
        taskCont.uniqueEx(new TaskTran(), Op.CREATE, "name");
        assertTrue(taskCont.isEmptyAll(null, null));
        // Two nulls count as all empty, while a single non-null 1 makes the result false.
        assertFalse(taskCont.isEmptyAll(null, 1));
        try {
            classIdCont.emptyExGen((Integer) null, "campo");
            fail();
        } catch (Ex e) {
            // The missing field's name appears in bold inside the message.
            assertEquals("Debe ingresar el <b> campo</b> ", e.getMessage());
        }
        taskCont.remove(new RemoveTran(id));
    }
}
