/*
 * Holds an entity id and a transient instance of the entity type, so the object can be walked by
 * reflection as a request parameter. The no-arg constructor builds that instance from the
 * subclass's generic type argument. prepare() fills a missing id from it and calls prepare() on
 * nested SynchronizedParameter fields. isSet() reports whether any meaningful field carries a
 * value.
 */
package com.alsalor.core.tran;

import com.alsalor.core.SynchronizedParameter;
import com.alsalor.core.entities.PersistableEntity;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.logging.Level;

import javax.ws.rs.QueryParam;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GenericTran<T extends PersistableEntity> implements SynchronizedParameter,Serializable{
   private static Logger logger = LoggerFactory.getLogger(GenericTran.class);

   @IsId
   @QueryParam("id")
   private Long id;

   /**
    * Transient, so it is skipped by serialization and by isSet().
    */
   private transient T me;

    public GenericTran(Long id) {
        this();
        this.id = id;
    }

    public GenericTran() {

        try {
           // For a raw or direct GenericTran, getGenericSuperclass is a plain Class, so the cast
           // throws, the catch below swallows it and me stays null.
           ParameterizedType t = (ParameterizedType) getClass().getGenericSuperclass();
           if (t.getActualTypeArguments().length > 0) {
               Class<?> clazz = (Class) t.getActualTypeArguments()[0];
               me= (T) clazz.newInstance();
           }
        } catch (Exception e) {
       }
    }


    @Override
    public void prepare() {
       // A null or -1 id counts as unset and is taken from me when me exists.
       if (id==null || id.equals(-1l)){
          if (me!=null){
             id=me.getId();
          }else{
             logger.warn("El objeto:"+toString()+" no posee seteado el me.");
          }
       }
       // Only the runtime class's own declared fields are scanned, not inherited ones, so nested
       // parameters declared in a superclass are not prepared.
       Field[] declaredFields = getClass().getDeclaredFields();
       for (Field f:declaredFields){
          if (!f.isAccessible()){
             f.setAccessible(true);
          }
          if (SynchronizedParameter.class.isAssignableFrom(f.getType())){
             SynchronizedParameter gt=null;
             try {
                gt =(SynchronizedParameter) f.get(this);
             } catch (IllegalArgumentException ex) {
                java.util.logging.Logger.getLogger(GenericTran.class.getName()).log(Level.SEVERE, null, ex);
             } catch (IllegalAccessException ex) {
                java.util.logging.Logger.getLogger(GenericTran.class.getName()).log(Level.SEVERE, null, ex);
             }
             if (gt!=null){
                gt.prepare();
             }
          }
       }
    }

    public boolean isSet() throws IllegalArgumentException, IllegalAccessException {
        Class clazz = getClass();
        do {
            for (Field f : clazz.getDeclaredFields()) {
                // Static, transient and IsSetOmit fields never count towards isSet.
                if (Modifier.isStatic(f.getModifiers()) || Modifier.isTransient(f.getModifiers()) ||
                        f.isAnnotationPresent(IsSetOmit.class)) {
                    continue;
                }
                if (!f.isAccessible()) {
                    f.setAccessible(true);
                }
                Object value = f.get(this);
                // A value counts when it is non-null and is not a blank String, not an IsId Long
                // equal to -1, and not a nested GenericTran whose own isSet() is false; for
                // example, a String field holding "  " is ignored.
                if (value != null && (!f.getType().equals(String.class) || !((String) value).trim().isEmpty()) &&
                        (!f.getType().equals(Long.class) || !f.isAnnotationPresent(IsId.class) || !((Long) value).equals(-1l)) &&
                        (!GenericTran.class.isInstance(value) || ((GenericTran) value).isSet())) {
                    return true;
                }
            }
            // Walks up the superclass chain so inherited fields such as id are checked too.
            clazz = clazz.getSuperclass();
        } while (clazz != null && !clazz.getClass().equals(Object.class));

        return false;
    }
    
    
    public String toStringSmsDebug(){
		return String.format("class:%s con:<br>-  id:%s<br>-  str:%s",getClass().getName(),getId(),toString());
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
