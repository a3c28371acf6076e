/*
 * Exposes creation, reading, update, removal and manual execution of Task entities under the task
 * path. Persistence goes to the injected TaskCont and execution to TaskManagement. Each endpoint
 * checks its own CORE_TASK permission before doing anything. Reads are rendered through JConfUtils
 * with the caller's jconf. Create, update, remove and execute answer with a ResponseParser message
 * that embeds the task name, HTML-escaped, inside a <b> tag.
 */
package com.alsalor.core.serv;

import com.alsalor.core.extras.ResponseParser;
import com.alsalor.core.logicalremove.RemoveTran;
import com.alsalor.core.security.SecurityM;
import com.alsalor.core.task.Task;
import com.alsalor.core.task.TaskCont;
import com.alsalor.core.task.TaskManagement;
import com.alsalor.core.task.TaskTran;
import com.alsalor.jconf.JConfUtils;

import java.lang.reflect.InvocationTargetException;

import javax.ejb.EJB;
import javax.enterprise.context.RequestScoped;
import javax.ws.rs.BeanParam;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringEscapeUtils;

import ru.savvy.jpafilterbuilder.alsalor.FilterC;

@RequestScoped
@javax.ws.rs.Path("task")
public class TaskServ {

    @EJB
    TaskCont taskCont;

    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public String get(
            @QueryParam("jconf") String jconf,
            @QueryParam("query") String query,
            @QueryParam("id") Long id) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException, Exception {
        SecurityM.testPermited("CORE_TASK_LIST");
        String res;
        if (id != null) {
            // Lookup by id uses findEx, here and in execute; when id is given the query parameter
            // is ignored.
            res = JConfUtils.gen(taskCont.findEx(id), jconf);
        } else {
            FilterC filterC = new FilterC(query, Task.class);
            // With pagination in the parsed filter the paged result is rendered, otherwise the
            // full query result.
            if (filterC.getPagination() != null) {
                res = JConfUtils.gen(taskCont.queryPaginate(filterC), jconf);
            } else {
                res = JConfUtils.gen(taskCont.query(filterC), jconf);
            }
        }
        return res;
    }

    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public Response create(TaskTran dt) throws Exception {
        SecurityM.testPermited("CORE_TASK_ADD");
        // The Task returned by the controller supplies the name for the message, not the incoming
        // TaskTran.
        Task data = taskCont.create(dt);
        return ResponseParser.genOk("Se agregó la tarea:<b>" + StringEscapeUtils.escapeHtml4(data.getName()) + "</b> correctamente");
    }

    @PUT
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public Response update(TaskTran dt) throws Exception {
        SecurityM.testPermited("CORE_TASK_UPD");
        Task data = taskCont.update(dt);
        return ResponseParser.genOk("Se modificó la tarea: <b>" + StringEscapeUtils.escapeHtml4(data.getName()) + "</b> correctamente");
    }

    @DELETE
    @Produces(MediaType.APPLICATION_JSON)
    public Response remove(@BeanParam RemoveTran removeTran) throws Exception {
        SecurityM.testPermited("CORE_TASK_REM");
        // RemoveTran is filled from request parameters through @BeanParam, and the removed Task is
        // returned so its name can go into the message.
        Task task = taskCont.remove(removeTran);
        return ResponseParser.genOk("Se quitó la tarea: <b>" + StringEscapeUtils.escapeHtml4(task.getName()) + "</b> correctamente");
    }

    @PUT
    @javax.ws.rs.Path("execute")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public Response execute(@QueryParam("id") Long id) throws Exception {
        SecurityM.testPermited("CORE_TASK_EXECUTE");
        Task task = taskCont.findEx(id);
        // Process.exitValue throws IllegalThreadStateException while the process is still running,
        // so this response needs the process to have ended by the time run returns. The status
        // shown is its exit code, for example 0 for a normal end.
        Process run = TaskManagement.run(task);
        return ResponseParser.genOk("Se ejecutó la tarea:<b>" + StringEscapeUtils.escapeHtml4(task.getName()) + "</b> y finalizo con status: " + run.exitValue());
    }
}
