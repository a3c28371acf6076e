/*
 * Marks persistable entities as logically removed or restored by setting or clearing their
 * deletedBy and deletedAt fields and merging them, instead of deleting rows. Each disable or
 * enabled call first loads the entity from the transaction's id through classIdCont. It then runs
 * every registered listener's before-hook. After that it either hands the entity to the EJB
 * registered in the override map for the entity's exact class, or falls back to the core merge.
 * The listener list and the override map are static, so all bean instances share every
 * registration.
 */
package com.alsalor.core.logicalremove;

import com.alsalor.core.CoreGlobal;
import com.alsalor.core.GenericCont;
import com.alsalor.core.PersistableEntity;
import com.alsalor.core.idmanager.ClassIdCont;
import com.alsalor.core.methodname.MethodNameCore;
import com.alsalor.core.session.SessionManager;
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

    @EJB
    ClassIdCont classIdCont;

    /**
     * Copy-on-write lets the before-hook loops iterate while another thread adds or removes a
     * listener.
     */
    private static final List<LogicalRemoveListener> logicalRemoveListeners
            = new CopyOnWriteArrayList<>();

    /**
     * The lookup uses entity.getClass(), so an entity subclass does not inherit an override
     * registered for its parent class.
     */
    private static final Map<Class, Class> logicalRemoveOverride
            = new CopyOnWriteHashMap<>();

    /**
     * A second call for the same entity class replaces the earlier controller class. contClass
     * must implement LogicalRemoveOverride, or the cast in disable and enabled throws
     * ClassCastException.
     */
    public static void override(Class entityClass, Class contClass) {
        logicalRemoveOverride.put(entityClass, contClass);
    }

    public void disableNative(PersistableEntity entity) {
        // The deleting user comes from the current session, and the time is the moment of the
        // call.
        entity.setDeletedBy(SessionManager.getUserId());
        entity.setDeletedAt(new Date());
        em.merge(entity);
    }

    public void enableNative(PersistableEntity entity) {
        // Clearing both fields is what marks the entity active again.
        entity.setDeletedBy(null);
        entity.setDeletedAt(null);
        em.merge(entity);
    }

    // conexion base de datos
    @MethodName(name = MethodNameCore.CORE_DISABLE)
    public PersistableEntity disableCore(PersistableEntity entity) {
        disableNative(entity);
        return entity;
    }

    // conexion base de datos
    @MethodName(name = MethodNameCore.CORE_ENABLED)
    public PersistableEntity enableCore(PersistableEntity entity) {
        enableNative(entity);
        return entity;
    }

    /**
     * Validation in assing throws before any listener runs. A listener that throws stops the
     * operation before the entity is changed. The result is an unchecked cast, so a caller
     * expecting the wrong T fails only where the value is used.
     */
    public <T extends PersistableEntity> T disable(RemoveTran tran) throws Exception {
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

    public <T extends PersistableEntity> T enabled(RemoveTran tran) throws Exception {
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
     * Wraps the id in a new RemoveTran, so the entity is always reloaded by id.
     */
    public <T extends PersistableEntity> T disable(Long id) throws Exception {
        RemoveTran removeTran = new RemoveTran();
        removeTran.setId(id);
        return disable(removeTran);
    }

    public <T extends PersistableEntity> T enabled(Long id) throws Exception {
        RemoveTran removeTran = new RemoveTran();
        removeTran.setId(id);
        return enabled(removeTran);
    }

    /**
     * Throws when the id is empty or no entity matches it. Otherwise it overwrites any entity
     * already set on the transaction.
     */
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

    private void enableBefore(PersistableEntity entity) throws Exception {
        // Listeners run in registration order, and the first exception skips the remaining
        // listeners.
        for (LogicalRemoveListener logicalRemoveListener : logicalRemoveListeners) {
            logicalRemoveListener.enableBefore(entity);
        }
    }

    private void disableBefore(PersistableEntity entity) throws Exception {
        for (LogicalRemoveListener logicalRemoveListener : logicalRemoveListeners) {
            logicalRemoveListener.disableBefore(entity);
        }
    }

}
