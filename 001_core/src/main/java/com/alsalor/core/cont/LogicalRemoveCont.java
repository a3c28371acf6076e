package com.alsalor.core.cont;

import com.alsalor.core.CoreGlobal;
import com.alsalor.core.MethodNameCore;
import com.alsalor.core.entities.PersistableEntity;
import com.alsalor.core.idmanager.ClassIdCont;
import com.alsalor.core.listeners.LogicalRemoveListener;
import com.alsalor.core.tran.RemoveTran;
import com.alsalor.methodname.MethodName;
import com.sun.jersey.client.impl.CopyOnWriteHashMap;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.ejb.EJB;
import javax.ejb.LocalBean;
import javax.ejb.Stateless;

@Stateless
@LocalBean
public class LogicalRemoveCont extends GenericCont {

    private static final List<LogicalRemoveListener> logicalRemoveListeners;

    private static final Map<Class, Class> logicalRemoveOverride;

    @EJB
    ClassIdCont classIdCont;

    static {
        logicalRemoveListeners = new CopyOnWriteArrayList<>();
        logicalRemoveOverride = new CopyOnWriteHashMap<>();
    }

    public static void override(Class entityClass, Class contClass) {
        logicalRemoveOverride.put(entityClass, contClass);
    }

    /**
     * Desactiva un elemento persistible mediante borrado lógico sin invocar eventos
     * EJB java, solo elimina de forma lógico el elemento
     * @param entity elemento persistible a aplicar borrado lógico
     * 
     */
    public void disableNative(PersistableEntity entity) {
        entity.setDeletedBy(SessionManager.getUserId());
        entity.setDeletedAt(new Date());
        em.merge(entity);

    }

    /**
     * Activa un elemento persistible eliminado mediante borrado lógico 
     * @param entity elemento persistible a aplicar borrado lógico
     * 
     */
    public void enableNative(PersistableEntity entity) {
        entity.setDeletedBy(null);
        entity.setDeletedAt(null);
        em.merge(entity);
    }

    @MethodName(name = MethodNameCore.CORE_DISABLE)
    public PersistableEntity disableCore(PersistableEntity entity) {
        disableNative(entity);
        return entity;
    }

    @MethodName(name = MethodNameCore.CORE_ENABLED)
    public PersistableEntity enableCore(PersistableEntity entity) {
        enableNative(entity);
        return entity;
    }

    /**
     * De forma lógica desactiva el elemento persistible e invoca los eventos
     * previos al borrado del elemento persistible
     * @param <T> Elemento persistible a borrar derivada de PersistableEntity
     * @param tran Transferable Object que contiene el ID del Elemento 
     *  persistible a borrar
     * @return Elemento persistible que fue borrado lógicamente
     * @throws Exception si ocurre una error de ejecución
     * 
     */
    public <T extends PersistableEntity> T disable(final RemoveTran tran) throws Exception {
        assing(tran);
        PersistableEntity entity = tran.getMe();

        disableBefore(entity);

        if (logicalRemoveOverride.containsKey(entity.getClass())) {
            Class clazzCont = logicalRemoveOverride.get(entity.getClass());
            LogicalRemoveOverride overrideCont = (LogicalRemoveOverride) CoreGlobal.injectEJB(clazzCont);
            overrideCont.disable(entity);
        } else {
            disableCore(entity);
        }
        return (T) entity;
    }

    /**
     * De forma lógica activar el elemento persistible e invoca los eventos
     * previos a la activación del elemento persistible
     * @param <T> Elemento persistible a activar derivada de PersistableEntity
     * @param tran Transferable Object que contiene el ID del Elemento 
     *  persistible a activar
     * @return Elemento persistible que fue activado lógicamente
     * @throws Exception si ocurre una error de ejecución
     * 
     */
    public <T extends PersistableEntity> T enabled(final RemoveTran tran) throws Exception {
        assing(tran);
        PersistableEntity entity = tran.getMe();

        enableBefore(entity);
        if (logicalRemoveOverride.containsKey(entity.getClass())) {
            Class clazzCont = logicalRemoveOverride.get(entity.getClass());
            LogicalRemoveOverride overrideCont = (LogicalRemoveOverride) CoreGlobal.injectEJB(clazzCont);
            overrideCont.enable(entity);
        } else {
            enableCore(entity);
        }
        return (T) entity;
    }

    /**
     * De forma lógica desactiva el elemento persistible e invoca los eventos
     * previos al borrado del elemento persistible
     * @param <T> Elemento persistible a borrar derivada de PersistableEntity
     * @param id Id del elemento a borrar de forma lógica
     * @return Elemento persistible que fue borrado lógicamente
     * @throws Exception si ocurre una error de ejecución
     * 
     */
    public <T extends PersistableEntity> T disable(final Long id) throws Exception {
        RemoveTran removeTran = new RemoveTran();
        removeTran.setId(id);
        return disable(removeTran);
    }

    /**
     * De forma lógica activar el elemento persistible e invoca los eventos
     * previos a la activación del elemento persistible
     * @param <T> Elemento persistible a activar derivada de PersistableEntity
     * @param id Id del elemento a activar de forma lógica
     * @return Elemento persistible que fue activado lógicamente
     * @throws Exception si ocurre una error de ejecución
     * 
     */
    public <T extends PersistableEntity> T enabled(final Long id) throws Exception {
        RemoveTran removeTran = new RemoveTran();
        removeTran.setId(id);
        return enabled(removeTran);
    }

    private void assing(RemoveTran tran) throws Exception {
        emptyIdExc(tran.getId(), "No se recibió  el identificador");
        PersistableEntity entity = classIdCont.get(tran.getId());
        emptyExc(entity, "No se encontró  el elemento a eliminar");

        tran.setMe(entity);
    }

    public static void addLogicalRemoveListeners(LogicalRemoveListener lrl) {

        logicalRemoveListeners.add(lrl);

    }

    public static void removeLogicalRemoveListeners(LogicalRemoveListener lrl) {

        logicalRemoveListeners.remove(lrl);

    }

    private void enableBefore(final PersistableEntity entity) throws Exception {
        for (LogicalRemoveListener logicalRemoveListener : logicalRemoveListeners) {
            logicalRemoveListener.enableBefore(entity);
        }
    }

    private void disableBefore(final PersistableEntity entity) throws Exception {
        for (LogicalRemoveListener logicalRemoveListener : logicalRemoveListeners) {
            logicalRemoveListener.disableBefore(entity);
        }
    }
}
