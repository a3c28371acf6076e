/*
 * Base transfer object for incoming requests. It carries an id and a transient instance of the
 * entity type, built by reflection when a subclass names that type directly. isSet walks the
 * subclass fields to tell a populated tran from an empty one, which GenericContTran.save uses to
 * skip or clear.
 */
package com.alsalor.core;

import com.alsalor.core.tran.IsSetOmit;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.logging.Logger;

import javax.ws.rs.QueryParam;

public class GenericTran<T extends PersistableEntity> implements Serializable {

    private static Logger logger = Logger.getLogger(GenericTran.class.getName());
    @IsId
    @QueryParam("id")
    private Long id;

    private transient T me;

    public GenericTran(Long id) {
        this();
        this.id = id;
    }

    /**
     * Instantiates the entity type from the direct superclass's type argument through its no-arg
     * constructor; any failure leaves me null.
     */
    public GenericTran() {
        try {
            ParameterizedType t = (ParameterizedType) getClass().getGenericSuperclass();
            if (t.getActualTypeArguments().length > 0) {
                Class<?> entityClass = (Class<?>) t.getActualTypeArguments()[0];
                me = (T) entityClass.newInstance();
            }
        } catch (Exception e) {
        }

    }

    /**
     * Returns true at the first instance field that counts as set. Static, transient and IsSetOmit
     * fields are skipped. A value counts when it is non-null and is not a blank String, not an
     * IsId Long equal to -1, and not a nested tran whose own isSet is false. The search climbs
     * through superclasses, so the base id counts too. Example: id -1 with every other field null
     * gives false.
     */
    public boolean isSet() throws IllegalArgumentException, IllegalAccessException {
        Class<?> clazz = this.getClass();
        do {
            Field[] declaredFields = clazz.getDeclaredFields();
            for (Field f : declaredFields) {
                if (!Modifier.isStatic(f.getModifiers())
                        && !Modifier.isTransient(f.getModifiers())
                        && !f.isAnnotationPresent(IsSetOmit.class)) {
                    if (!f.isAccessible()) {
                        f.setAccessible(true);
                    }
                    Object value = f.get(this);
                    if (value != null && (!f.getType().equals(String.class) || !((String) value).trim().isEmpty())
                            && (!f.getType().equals(Long.class) || !f.isAnnotationPresent(IsId.class) || !((Long) value).equals(-1L))
                            && (!GenericTran.class.isInstance(value) || ((GenericTran) value).isSet())) {
                        return true;
                    }

                }
            }
            //obtenemos la super clase para ver si posee campos
            clazz = clazz.getSuperclass();
        } while (clazz != null && !clazz.getClass().equals(Object.class));
        return false;
    }

    public String toStringSmsDebug() {
        return String.format("class:%s con:<br>-  id:%s<br>-  str:%s", this.getClass().getName(),
                getId(), toString());
    }

    public T getMe() {
        return me;
    }

    public void setMe(T me) {
        this.me = me;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

}
