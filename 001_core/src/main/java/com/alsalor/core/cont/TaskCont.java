/*
 * Creates, updates, deletes and looks up Task entities. Before persisting or merging, validate
 * requires a command and a unique name. The name lookups run named queries, each in its own new
 * transaction.
 */
package com.alsalor.core.cont;

import com.alsalor.core.entities.Task;
import com.alsalor.core.ex.Ex;
import com.alsalor.core.extras.Op;
import com.alsalor.core.tran.RemoveTran;
import com.alsalor.core.tran.TaskTran;
import com.alsalor.methodname.MethodName;

import java.util.List;

import javax.ejb.LocalBean;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.Query;

@LocalBean
@Stateless
public class TaskCont extends GenericContTran<Task, TaskTran>{
    
    public TaskCont() {
        super("No se recibio el id de la tarea", "No se encontro la tarea");
    }

    @MethodName(name = "CORE_TASK_ADD")
    @Override
    public Task create(TaskTran tran) throws Exception {
        validate(tran, Op.CREATE);
        // For updates, validate has already loaded the stored task into tran before build runs.
        Task task = tran.build(Op.CREATE);
        em.persist(task);
        return task;
    }

    @MethodName(name = "CORE_TASK_UPD")
    @Override
    public Task update(TaskTran tran) throws Exception {
        validate(tran, Op.UPDATE);
        Task task = tran.build(Op.UPDATE);
        em.merge(task);
        return task;
    }
    
    @MethodName(name = "CORE_TASK_REM")
    @Override
    public Task remove(RemoveTran tran) throws Exception {
        Task task = findEx(tran.getId());
        em.remove(task);
        return task;
    }

    private void validate(TaskTran tran, Op op) throws Exception {        
        emptyExc(tran.getCommand(), "No se recibio el comando a ejecutar");
        if(Op.UPDATE.equals(op)) {
            // An unknown id throws through findEx; otherwise the stored task is kept in tran for
            // the name check and build.
            tran.setMe(findEx(tran.getId()));
            // Uniqueness is checked only when the name changes. Saving "a" unchanged passes even
            // though one task named "a" exists, while renaming "a" to an existing "b" throws.
            if(!tran.getMe().getName().equals(tran.getName()) && countByName(tran.getName()) > 0) {
                throw new Ex("Ya existe una tarea con el nombre");
            }
        } else {
            if(countByName(tran.getName()) > 0) {
                throw new Ex("Ya existe una tarea con el nombre");
            }
        }        
    }
    
    /**
     * Suspends any caller transaction and runs in a new one.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public long countByName(String name) throws Exception {
        Query q = em.createNamedQuery("Task.count.name");
        q.setParameter("name", name);
        // The count query's single result is cast to long.
        return (long) q.getSingleResult();
    }
    
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public Task findByName(String name) throws Exception {
        Query q = em.createNamedQuery("Task.find.name");
        q.setParameter("name", name);
        List resultList = q.getResultList();
        if(resultList != null && !resultList.isEmpty()) {
            // When several tasks share the name, only the first result is returned.
            return (Task) resultList.get(0);
        }
        return null;
    }
    
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public Task findByNameEx(String name, String sms) throws Exception {
        Task findByName = findByName(name);
        if(findByName == null) {
            throw new Ex(sms);
        }
        return findByName;
    }
}
