/*
 * Request data for creating or modifying a task, which build copies onto a Task. The Task is new
 * for CREATE and otherwise comes from getMe(), inherited from GenericTran.
 */
package com.alsalor.core.task;

import com.alsalor.core.GenericTran;
import com.alsalor.core.extras.Op;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Datos recibidos para crear o modificar una tarea.
 */
public class TaskTran extends GenericTran<Task> {

    private String name;
    private String command;
    private List<String> parameters;
    private Map<String, String> environment;
    private Long waitTimeBefore;

    /**
     * Arma la tarea: nueva al crear, la encontrada (getMe) al modificar.
     *
     * @param op Operacion a realizar.
     * @return Tarea con los datos del tran.
     */
    public Task build(Op op) {
        // Op.CREATE.equals(op) does not throw on a null op. A null op, like any op other than
        // CREATE, takes the task from getMe().
        Task task = Op.CREATE.equals(op) ? new Task() : getMe();
        // Every field is overwritten, so when modifying, a name, command or wait left null in the
        // tran becomes null on the task.
        task.setName(name);
        task.setCommand(command);
        // A null list becomes an empty LinkedList. A list that was sent is assigned as it is, not
        // copied.
        task.setParameters(parameters == null ? new LinkedList<>() : parameters);
        // A null map becomes an empty TreeMap. A map that was sent is used as received, so its key
        // order depends on its own type.
        task.setEnvironment(environment == null ? new TreeMap<>() : environment);
        task.setWaitTimeBefore(waitTimeBefore);
        return task;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public List<String> getParameters() {
        return parameters;
    }

    public void setParameters(List<String> parameters) {
        this.parameters = parameters;
    }

    public Map<String, String> getEnvironment() {
        return environment;
    }

    public void setEnvironment(Map<String, String> environment) {
        this.environment = environment;
    }

    public Long getWaitTimeBefore() {
        return waitTimeBefore;
    }

    public void setWaitTimeBefore(Long waitTimeBefore) {
        this.waitTimeBefore = waitTimeBefore;
    }

}
