/*
 * JPA entity for an operating-system task: its name, command, parameter list, environment map and
 * a wait before it runs. The list and the map each go through an attribute converter into a single
 * text column, and two named queries look tasks up by name.
 */
package com.alsalor.core.task;

import com.alsalor.core.EntityInfo;
import com.alsalor.core.Gender;
import com.alsalor.core.PersistableEntity;
import com.alsalor.core.converters.ListStrLineConverter;
import com.alsalor.core.converters.MapStrJsonConverter;

import java.util.List;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

/**
 * Tarea a ejecutar con el sistema operativo: comando, parámetros, variables de
 * entorno y espera previa en milisegundos.
 */
@Entity
@EntityInfo(gender = Gender.FEMALE, name = "tarea")
@NamedQueries({
    // Task.count.name returns the number of tasks with the given name as a Long. Task.find.name
    // returns the matching tasks. Both need :name bound, and since nothing here makes names
    // unique, find may return more than one.
    @NamedQuery(name = "Task.count.name", query = "SELECT COUNT(t) FROM Task t WHERE t.name = :name"),
    @NamedQuery(name = "Task.find.name", query = "SELECT t FROM Task t WHERE t.name = :name")
})
public class Task extends PersistableEntity {

    private String name;

    @Column(length = 4092)
    private String command;

    // On reading, ListStrLineConverter splits the column on newlines and drops empty lines. So a
    // parameter that contains a newline comes back as two parameters, and an empty one disappears.
    // For example, the stored text -a, a blank line, then b reads back as [-a, b].
    @Column(length = 4092)
    @Convert(converter = ListStrLineConverter.class)
    private List<String> parameters;

    // Converted to JSON text by MapStrJsonConverter and stored in a 4092-character column.
    @Column(length = 4092)
    @Convert(converter = MapStrJsonConverter.class)
    private Map<String, String> environment;

    // Boxed, so null means no wait was given.
    private Long waitTimeBefore;

    // Supplies the name that MyName users print. It is null when the task has no name.
    @Override
    public String myName() {
        return name;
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
