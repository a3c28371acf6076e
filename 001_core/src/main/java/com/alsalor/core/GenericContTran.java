/*
 * Persists entities from transfer objects, which subclasses turn into rows through their own
 * create, update and remove. The plain save picks create or update by whether the id is found. The
 * parent-aware save also writes the saved entity into a named field of a parent entity via
 * reflection. It then deals with the entity that field held before, by a physical remove, a
 * logical disable or a rejection, as the three enums choose. disable and enabled mark and unmark
 * soft deletion on any entity by id.
 */
package com.alsalor.core;

import com.alsalor.core.ex.Ex;
import com.alsalor.core.idmanager.ClassIdCont;
import com.alsalor.core.logicalremove.LogicalRemoveCont;
import com.alsalor.core.logicalremove.RemoveTran;
import com.alsalor.core.logicalremove.RemoveTranList;
import com.alsalor.core.session.SessionManager;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import javax.ejb.EJB;

public abstract class GenericContTran<T extends PersistableEntity, J extends GenericTran> extends GenericCont<T> {

    /**
     * Used only by enabled, to load an entity by id alone without knowing its concrete class.
     */
    @EJB
    ClassIdCont classIdCont;

    /**
     * What save does with the parent's current entity when the incoming tran is null or empty;
     * NINGUNO skips testAndRemoveChange entirely.
     */
    public static enum RemoveType {
        NINGUNO,
        FISICO,
        LOGICO_QUITARREFERENCIA_PARENT,
        LOGICO_MANTENERREFERENCIA_PARENT
    }

    /**
     * What save does when the tran's id differs from the entity the parent already references;
     * NOTCHANGE makes that case throw, CHANGE_AND_NOTREMOVE just leaves the old entity alone.
     */
    public static enum ReferencedChangeType {
        CHANGE_AND_NOTREMOVE, CHANGE_AND_REMOVEFISICAL, CHANGE_AND_REMOVELOGICAL, NOTCHANGE
    }

    /**
     * With NOTNULL, clearing a parent's reference through an empty tran throws instead of
     * removing.
     */
    public static enum ReferencedNullableType {
        NULL, NOTNULL
    }

    /**
     * Returns null without touching the database when tran is null or isSet reports no populated
     * field. A non-empty id that find cannot locate is still sent to create, so callers may supply
     * their own ids.
     */
    public T save(J tran) throws IllegalArgumentException, IllegalAccessException, Exception {
        T res = null;
        if (tran != null && tran.isSet()) {
            if (isEmptyId(tran.getId())) {
                res = create(tran);
            } else {
                T find = find(tran.getId());
                if (find == null) {
                    res = create(tran);
                } else {
                    res = update(tran);
                }
            }
        }
        return res;
    }

    /**
     * Salva el tran en un padre.
     *
     * @param tran
     * @param parent
     * @param fieldName
     * @param removeType
     * @param changeType
     * @param nullableType
     * @return
     * @throws com.alsalor.core.ex.Ex
     */
    public T save(J tran, PersistableEntity parent, String fieldName, RemoveType removeType, ReferencedChangeType changeType, ReferencedNullableType nullableType) throws Ex {
        T res = null;
        try {
            Field fieldReferenced = null;
            PersistableEntity oldValue = null;
            if (parent != null) {
                // The field is looked up by name on the parent's runtime class and made
                // accessible, since entity fields are normally private; its current value becomes
                // oldValue for the later comparisons.
                fieldReferenced = CoreGlobal.getField(parent.getClass(), fieldName);
                if (fieldReferenced == null) {
                    throw new Ex("El atributo fieldname no existe en la clase " + parent.getClass(), true);
                }
                fieldReferenced.setAccessible(true);
                oldValue = (PersistableEntity) fieldReferenced.get(parent);
                if (removeType != RemoveType.NINGUNO) {
                    testAndRemoveChange(tran, oldValue, parent, fieldReferenced, changeType, removeType, nullableType);
                }
            }
            if (tran != null && tran.isSet()) {
                // Example: parent field holds entity 5, tran carries id 7, changeType NOTCHANGE:
                // ids differ, so an Ex listing the parent, the field, the old value and the tran
                // is thrown before anything is saved.
                if (parent != null && changeType == ReferencedChangeType.NOTCHANGE && oldValue != null && !oldValue.getId().equals(tran.getId())) {
                    StringBuilder sms = new StringBuilder();
                    sms.append("No se puede cambiar el elemento de:<br>").append(parent.toStringSmsDebug()).append("<br>")
                            .append(fieldReferenced.getName()).append(" antes valia:<br>").append(oldValue.toStringSmsDebug()).append("<br>").append(" y se recibió el tran:<br>").append(tran.toStringSmsDebug());
                    throw new Ex(sms.toString());
                }
                T find = find(tran.getId());
                if (find == null) {
                    res = create(tran);
                } else {
                    res = update(tran);
                }
                // The persisted entity is stored back on the tran so the caller can read what was
                // created or updated.
                tran.setMe(res);
                if (parent != null) {
                    fieldReferenced.set(parent, res);
                    // A parent without an id is only updated in memory; merging is left to whoever
                    // persists that parent.
                    if (parent.getId() != null) {
                        em.merge(parent);
                    }
                    // The replaced entity is handled only after the parent has been pointed at the
                    // new one and merged.
                    if (oldValue != null && !oldValue.getId().equals(tran.getId())) {
                        //el elemento ya ha sido cargado anteriormente
                        if (changeType != ReferencedChangeType.NOTCHANGE) {
                            // CHANGE_AND_NOTREMOVE has no case here, so the old entity stays in
                            // the database, merely no longer referenced.
                            switch (changeType) {
                                case CHANGE_AND_REMOVEFISICAL:
                                    remove(new RemoveTran(oldValue.getId()));
                                    break;
                                case CHANGE_AND_REMOVELOGICAL:
                                    // The logical-remove controller is fetched at call time
                                    // through CoreGlobal.injectEJB rather than held as a field.
                                    LogicalRemoveCont contLogicalRemove = CoreGlobal.injectEJB(LogicalRemoveCont.class);
                                    contLogicalRemove.disable(new RemoveTran(oldValue.getId()));
                                    break;
                            }
                        }
                    }
                }
            }
        } catch (IllegalAccessException ex) {
            Ex.sneakyThrow(ex);
        } catch (Ex ex) {
            // Ex is rethrown unchanged so its user-facing message survives; every other exception
            // goes to Ex.sneakyThrow instead of being wrapped.
            throw ex;
        } catch (Exception ex) {
            Ex.sneakyThrow(ex);
        }
        return res;
    }

    /**
     * Soft delete: stamps the current session user and the current time on the entity loaded
     * through findEx and merges it; the row itself stays.
     */
    public <E extends RemoveTran> T disable(E tran) throws Exception {
        T t = findEx(tran.getId());
        t.setDeletedBy(SessionManager.getUserId());
        t.setDeletedAt(new Date());
        em.merge(t);
        return t;
    }

    /**
     * Reverses disable by clearing both deletion markers. The lookup goes through classIdCont by
     * id, so the entity is cast to T without a check.
     */
    public <E extends RemoveTran> T enabled(E tran) throws Exception {
        emptyIdExc(tran.getId(), "No se recibio el identificador");
        PersistableEntity entity = classIdCont.get(tran.getId());
        emptyExc(entity, "No se encontro el elemento a eliminar");
        entity.setDeletedBy(null);
        entity.setDeletedAt(null);
        em.merge(entity);
        return (T) entity;
    }

    public T disable(Long id) throws Exception {
        RemoveTran removeTran = new RemoveTran();
        removeTran.setId(id);
        return disable(removeTran);
    }

    public T enabled(Long id) throws Exception {
        RemoveTran removeTran = new RemoveTran();
        removeTran.setId(id);
        return enabled(removeTran);
    }

    public abstract T create(J tran) throws Exception;

    public abstract T update(J tran) throws Exception;

    public abstract T remove(RemoveTran tran) throws Exception;

    /**
     * Removes ids one by one in list order through the single-id remove, collecting each result; a
     * failure stops the loop and the remaining ids are not processed.
     */
    public List<T> remove(RemoveTranList tran) throws Exception {
        List<Long> ids = tran.getIds();
        List<T> list = new LinkedList<>();
        for (Long id : ids) {
            RemoveTran removeTran = new RemoveTran(id);
            list.add(remove(removeTran));
        }
        return list;
    }

    public T remove(Long id) throws Exception {
        return remove(new RemoveTran(id));
    }

    private void testAndRemoveChange(J tran, PersistableEntity oldValue, PersistableEntity parent, Field field, ReferencedChangeType changeType, RemoveType removeType, ReferencedNullableType nullableType) throws Exception {
        // Acts only when the parent currently references something and the tran is null or empty,
        // that is, the caller is clearing the reference.
        if (oldValue != null && (tran == null || !tran.isSet())) {
            //si hay cambio se debe quitar el anterior
            //el oldvalue no aplica para removetype NINGUNO
            if (nullableType == ReferencedNullableType.NOTNULL) {
                throw new Ex("No se puede dejar vacío el campo <b>" + field.getName() + "</b> de <b>" + parent.myName() + "</b>");
            } else {
                RemoveTran removeTran = new RemoveTran();
                removeTran.setId(oldValue.getId());
                LogicalRemoveCont contLogicalRemove = CoreGlobal.injectEJB(LogicalRemoveCont.class);
                switch (removeType) {
                    // The reference is nulled and the parent merged before the physical remove, so
                    // the parent no longer points at the row being deleted.
                    case FISICO:
                        field.set(parent, null);
                        em.merge(parent);
                        remove(new RemoveTran(oldValue.getId()));
                        break;
                    case LOGICO_QUITARREFERENCIA_PARENT:
                        //logical remove, se quita la referencia del padre y se persiste antes
                        field.set(parent, null);
                        em.merge(parent);
                        contLogicalRemove.disable(removeTran);
                        break;
                    // The parent keeps pointing at the entity, which is only marked deleted.
                    case LOGICO_MANTENERREFERENCIA_PARENT:
                        //logical remove se mantiene la referencia
                        contLogicalRemove.disable(removeTran);
                        break;
                }
            }
        }
    }

}
