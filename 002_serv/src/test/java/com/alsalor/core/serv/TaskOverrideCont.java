/*
 * Test controller whose disable and enable leave the task untouched and add a line such as
 * "disable 42" to the shared static calls list. A test can then check which hook ran, and in what
 * order.
 */
package com.alsalor.core.serv;

import com.alsalor.core.GenericCont;
import com.alsalor.core.logicalremove.LogicalRemoveOverride;
import com.alsalor.core.task.Task;

import java.util.LinkedList;
import java.util.List;

import javax.ejb.LocalBean;
import javax.ejb.Stateless;

/**
 * Controlador de prueba que toma a su cargo el borrado lógico de las tareas.
 */
@Stateless
@LocalBean
public class TaskOverrideCont extends GenericCont<Task> implements LogicalRemoveOverride<Task> {

    static final List<String> calls = new LinkedList<>();

    @Override
    public Task disable(Task entity) {
        calls.add("disable " + entity.getId());
        return entity;
    }

    @Override
    public Task enable(Task entity) {
        calls.add("enable " + entity.getId());
        return entity;
    }
}
