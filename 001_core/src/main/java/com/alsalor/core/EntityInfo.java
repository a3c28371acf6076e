package com.alsalor.core;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
/**
 * Anotacion para indicar el genero de la entidad, para luego poder
 * gentilicalizar los nombres.
 * 
 */
public @interface EntityInfo {

  public Gender gender() default Gender.MALE;

  /**
   * Entity name.
   * 
   * @return
   */
  public String name();

  /**
   * Entity name in plural;
   * 
   * @return
   */
  public String namePlural() default "";

}
