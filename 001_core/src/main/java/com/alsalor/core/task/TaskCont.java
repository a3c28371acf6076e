package com.alsalor.core.task;

import com.alsalor.core.GenericContTran;
import com.alsalor.core.ex.Ex;
import com.alsalor.core.extras.Op;
import com.alsalor.core.logicalremove.RemoveTran;
import com.alsalor.methodname.MethodName;

import java.util.List;

import javax.ejb.LocalBean;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.Query;

/**
 * Controlador de las tareas a ejecutar con el sistema operativo.
 *
 */
@Stateless
@LocalBean
public class TaskCont extends GenericContTran<Task, TaskTran> {

    @Override
    @MethodName(name = "CORE_TASK_ADD")
    public Task create(TaskTran tran) throws Exception {
        validate(tran, Op.CREATE);
        Task me = tran.build(Op.CREATE);
        em.persist(me);
        return me;
    }

    @Override
    @MethodName(name = "CORE_TASK_UPD")
    public Task update(TaskTran tran) throws Exception {
        validate(tran, Op.UPDATE);
        Task me = tran.build(Op.UPDATE);
        em.merge(me);
        return me;
    }

    /**
     * Elimina la tarea con el id recibido.
     *
     * @param tran Transaccion con el identificador de la tarea a eliminar.
     * @return Tarea eliminada.
     * @throws Exception
     */
    @Override
    @MethodName(name = "CORE_TASK_REM")
    public Task remove(RemoveTran tran) throws Exception {
        Task me = findEx(tran.getId());
        em.remove(me);
        return me;
    }

    /**
     * Valida que los datos esten completos para almacenar la tarea.
     *
     * @param tran Transaccion con los datos.
     * @param op Operacion a realizar.
     * @throws Exception
     */
    private void validate(TaskTran tran, Op op) throws Exception {
        emptyExc(tran.getCommand(), "No se recibio el comando a ejecutar");

        if (Op.UPDATE.equals(op)) {
            //valida si el registro fue eliminado
            tran.setMe(findEx(tran.getId()));
            //verifica si el nombre ya existe para otro registro
            if (!tran.getMe().getName().equals(tran.getName())) {
                if (countByName(tran.getName()) > 0) {
                    throw new Ex("Ya existe una tarea con el nombre");
                }
            }

        } else // verifica si el nombre ya existe
        if (countByName(tran.getName()) > 0) {
            throw new Ex("Ya existe una tarea con el nombre");
        }
    }

    /**
     * Realiza un conteo de las tareas con un nombre.
     *
     * @param name Nombre de la tarea a contar.
     * @return Numero de tareas con el nombre recibido.
     * @throws Exception
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public long countByName(String name) throws Exception {
        Query q = em.createNamedQuery("Task.count.name");
        q.setParameter("name", name);
        return (Long) q.getSingleResult();
    }

    /**
     * Busca una tarea por el nombre definido.
     *
     * @param name Nombre de la tarea a encontrar.
     * @return Tarea encontrada.
     * @throws Exception
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public Task findByName(String name) throws Exception {
        Query q = em.createNamedQuery("Task.find.name");
        q.setParameter("name", name);
        List resultList = q.getResultList();
        if (resultList != null && !resultList.isEmpty()) {
            return (Task) resultList.get(0);
        }
        return null;
    }

    /**
     * Busca una tarea por el nombre definido. En caso de no existir esta emite
     * una excepcion.
     *
     * @param name Nombre a buscar.
     * @param sms Mensaje de la excepcion.
     * @return Tarea encontrada.
     * @throws Exception
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public Task findByNameEx(String name, String sms) throws Exception {
        Task r = findByName(name);
        if (r == null) {
            throw new Ex(sms);
        }
        return r;
    }

}
