/*
 * Marks an entity class with the sequence its ids come from, where "DEFAULT" means the configured
 * sequence. It has runtime retention so reflection can see it, and IdGenerator also checks
 * superclasses.
 */
package com.alsalor.core.idmanager;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Anotación para indicar el nombre del generador para esa clase
 *
 */
@Documented
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface IdGeneratorName {

	public abstract String value();

}
