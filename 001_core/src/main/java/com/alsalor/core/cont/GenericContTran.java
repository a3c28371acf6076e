package com.alsalor.core.cont;

import com.alsalor.core.CoreGlobal;
import com.alsalor.core.entities.PersistableEntity;
import com.alsalor.core.ex.Ex;
import com.alsalor.core.idmanager.ClassIdCont;
import com.alsalor.core.tran.GenericTran;
import com.alsalor.core.tran.RemoveTran;
import com.alsalor.core.tran.RemoveTranList;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import javax.ejb.EJB;

/**
 * Container para clases que incluyen Trasnferable Objet<br> Realiza la seria de
 * controles dados por ciertos indicadores dados por SubClases de GenericTran
 *
 * @param <T> Clase mapeada por el EJB
 * @param <J> SubClases de GenericTran
 *
 * 
 */
public abstract class GenericContTran<T extends PersistableEntity, J extends GenericTran> extends GenericCont<T> {

    /**
     * ATENCIÓN NO POR AHORA NO SE USA
     *
     * @param entityClass
     * @param smsExIdEmpty
     * @param smsExNull
     * @deprecated
     */
    @Deprecated
    public GenericContTran(Class<T> entityClass, String smsExIdEmpty, String smsExNull) {
        super(entityClass, smsExIdEmpty, smsExNull);
    }

    /**
     * ATENCIÓN NO POR AHORA NO SE USA
     *
     * @param smsExIdEmpty
     * @param smsExNull
     * @deprecated
     */
    @Deprecated
    public GenericContTran(String smsExIdEmpty, String smsExNull) {
        super(smsExIdEmpty, smsExNull);
    }

    public GenericContTran() {
    }

    /**
     * Si el ID no esta vacio y el registro existe se llama al metodo
     * update(tran) de la clase <br>Si el ID es vacio o el registro no existe
     * se llama al metodo create(tran) de la clase
     *
     * @param tran Transferable Object con el cual se guardara o actualizara el
     * registro en la Bbdd
     * @return El objeto Persistables creado o editado dentro de la Base de
     * Datos. <br>Null en el caso de que el TO sea nulo o no este seteado.
     * @throws IllegalArgumentException
     * @throws IllegalAccessException
     * @throws Exception
     */
    public T save(final J tran) throws IllegalArgumentException, IllegalAccessException, Exception {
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
     * Cuando se desea agregar una referencia permite manejar la coherencia de
     * elemento.
     *
     * @param tran Transferable Object con el cual se guardara o actualizara el
     * registro en la Bbdd
     * @param parent Clase persistable referenciada por el <i>fieldName</i>
     * @param fieldName Nombre del campo de instancia de <i>parent</i> que es
     * afectado en la operación
     * @param removeType tipo de borrado o desactivacion
     * [NINGUNO, FISICO, LOGICO_QUITARREFERENCIA_PARENT,
     * LOGICO_MANTENERREFERENCIA_PARENT]
     * @param changeType tipo de cambio [CHANGE_AND_NOTREMOVE,
     * CHANGE_AND_REMOVEFISICAL,
     * CHANGE_AND_REMOVELOGICAL,NOTCHANGE]<br>
     * <b>CHANGE_AND_NOTREMOVE:</b> Permite el cambio de elemento referenciado y
     * no se elimina<br>
     * <b>CHANGE_AND_REMOVEFISICAL:</b> Permite el cambio de elemento referenciado y
     * se elimina fisicamente<br>
     * <b>CHANGE_AND_REMOVELOGICAL:</b> Permite el cambio de elemento
     * referenciado y se aplica el borrado lógico<br>
     * <b>NOTCHANGE:</b> No permite modificar el elemento referenciado
     * @param nullableType indica si el campo referenciado puede quedar nulo
     * @return El objeto Persistable creado o editado, o null si el TO es nulo
     * o no esta seteado
     */
    public T save(final J tran, final PersistableEntity parent, final String fieldName, RemoveType removeType,
            ReferencedChangeType changeType, ReferencedNullableType nullableType) throws Ex {
        T res = null;

        try {

            Field fieldReferenced = null;
            PersistableEntity oldValue = null;
            if  (parent != null) {
                fieldReferenced = CoreGlobal.getField(parent.getClass(), fieldName);
                fieldReferenced.setAccessible(true);
                oldValue = (PersistableEntity) fieldReferenced.get(parent);

                if (removeType != RemoveType.NINGUNO) {
                    testAndRemoveChange(tran, oldValue, parent, fieldReferenced, changeType, removeType, nullableType);
                }
            }

            if (tran != null && tran.isSet()) {
                //Comprobación de combinacion de parámetros
                if (parent != null && changeType == ReferencedChangeType.NOTCHANGE
                        && oldValue != null
                        && !oldValue.getId().equals(tran.getId())) {
                    StringBuilder sms = new StringBuilder();
                    sms.append("No se puede cambiar el elemento de:<br>")
                            .append(parent.toStringSmsDebug())
                            .append("<br>").append(fieldReferenced.getName())
                            .append(" antes valia:<br>")
                            .append(oldValue.toStringSmsDebug())
                            .append("<br> y se recibió el tran:<br>")
                            .append(tran.toStringSmsDebug());
                    throw new Ex(sms.toString());
                }
                T find = find(tran.getId());
                if (find == null) {
                    res = create(tran);
                } else {
                    res = update(tran);
                }

                tran.setMe(res);
                if (parent != null) {
                    fieldReferenced.set(parent, res);
                    if (parent.getId() != null) {
                        em.merge(parent);
                    }

                    if (oldValue != null && !oldValue.getId().equals(tran.getId())
                            && changeType != ReferencedChangeType.NOTCHANGE) {
                        switch (changeType) {
                            case CHANGE_AND_REMOVEFISICAL: {
                                remove(new RemoveTran(oldValue.getId()));
                                break;
                            }
                            case CHANGE_AND_REMOVELOGICAL: {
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
            throw ex;
        } catch (Exception ex) {
            Ex.sneakyThrow(ex);
        }
        return res;

    }

    public <E extends RemoveTran> T disable(final E tran) throws Exception {
        T t = findEx(tran.getId());

        t.setDeletedBy(SessionManager.getUserId());
        t.setDeletedAt(new Date());
        em.merge(t);
        return t;
    }

    public <E extends RemoveTran> T enabled(final E tran) throws Exception {
        emptyIdExc(tran.getId(), "No se recibio el identificador");
        PersistableEntity entity = classIdCont.get(tran.getId());
        emptyExc(entity, "No se encontro el elemento a eliminar");
        entity.setDeletedBy(null);
        entity.setDeletedAt(null);
        em.merge(entity);

        return (T) entity;
    }

    public T disable(final Long id) throws Exception {
        RemoveTran removeTran=new RemoveTran();
        removeTran.setId(id);
        return disable(removeTran);
    }

    public T enabled(final Long id) throws Exception {
        RemoveTran removeTran=new RemoveTran();
        removeTran.setId(id);
        return enabled(removeTran);
    }

    @EJB
    ClassIdCont classIdCont;

    /**
     * Operaciones ejecutada al crear un Persistable
     *
     * @param tran Transferable Object con el cual se creda el registro en la
     * Bbdd
     * @return Persistable
     */
    public abstract T create(J tran) throws Exception;

    /**
     * Operaciones a realizar al actualizar un Persistable
     *
     * @param tran Transferable Object con el cual se actualiza el registro en
     * la Bbdd
     * @return Persistable
     */
    public abstract T update(J tran) throws Exception;

    /**
     * Removue el Persistable según un ID
     *
     * @param removeTran Transferable Obejct
     * @return Persistable
     * @throws java.lang.Exception Exception de ejecución
     */
    public abstract T remove(final RemoveTran removeTran) throws Exception;

    /**
     * Permite eliminar una lista de Id
     *
     * @param tran Transferable Object
     * @return Listado de elementos eliminados
     * @throws java.lang.Exception de ejecución
     *
     */
    public List<T> remove(final RemoveTranList tran) throws Exception {
        List<Long> ids = tran.getIds();

        List<T> list = new LinkedList<>();

        for (Long id : ids) {
            RemoveTran removeTran = new RemoveTran(id);
            list.add(remove(removeTran));
        }
        return list;

    }

    public T remove(final Long id) throws Exception {
        return remove(new RemoveTran(id));
    }

    private void testAndRemoveChange(J tran, PersistableEntity oldValue, PersistableEntity parent, 
            Field field, ReferencedChangeType changeType, RemoveType removeType,
            ReferencedNullableType nullableType) throws Exception {
        if (oldValue != null && (tran == null || !tran.isSet())) {

            if (nullableType == ReferencedNullableType.NOTNULL) {
                throw new Ex(new StringBuilder("No se puede dejar vacío el campo <b>")
                        .append(field.getName())
                        .append("</b> de <b>")
                        .append(parent.myName())
                        .append("</b>").toString());
            }
            RemoveTran removeTran = new RemoveTran();
            removeTran.setId(oldValue.getId());
            LogicalRemoveCont contLogicalRemove = CoreGlobal.injectEJB(LogicalRemoveCont.class);
            switch (removeType) {
                case FISICO: {
                    field.set(parent, null);
                    em.merge(parent);
                    remove(new RemoveTran(oldValue.getId()));
                    break;
                }
                case LOGICO_QUITARREFERENCIA_PARENT: {
                    field.set(parent, null);
                    em.merge(parent);
                    contLogicalRemove.disable(removeTran);
                    break;
                }
                case LOGICO_MANTENERREFERENCIA_PARENT: {
                    contLogicalRemove.disable(removeTran);
                }
            }

        }

    }

    /**
     * Tipo de borrado o activación
     */
    public static enum RemoveType {
        /**
         * El elemento a eliminar se mantiene
         */
        NINGUNO,
        /**
         * El elemento a eliminar se remueve desde la Bbdd
         */
        FISICO,
        /**
         * La referencia desde parent es removida y el elemento eliminado
         * aplicando borrado logico
         */
        LOGICO_QUITARREFERENCIA_PARENT,
        /**
         * La referencia desde parent se mantiene y el elemento eleminado
         * aplicando borrado logico
         */
        LOGICO_MANTENERREFERENCIA_PARENT,
    }

    public static enum ReferencedChangeType {
        /**
         * Permite el cambio de elemento referenciado y no se otro elemento no se
         * elimina
         */
        CHANGE_AND_NOTREMOVE,
        /**
         * Permite el cambio de elemento referenciado eliminandose fisicamente
         */
        CHANGE_AND_REMOVEFISICAL,
        /**
         * Permite el cambio de elemento referenciado eliminandose por borrado
         * lógico
         */
        CHANGE_AND_REMOVELOGICAL,
        /**
         * No permite modificar el elemento referenciado
         */
        NOTCHANGE,
    }

    /**
     * Permite indicar si un elemento referenciado puede ser 
     * o no nulo
     */
    public static enum ReferencedNullableType {
        NULL,
        NOTNULL,
    }
}
