/*
 * Runtime marker for methods or types; RequestLogFeature leaves the before-filter off resource
 * classes that carry it.
 */
package com.alsalor.core.log;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target( { ElementType.METHOD, ElementType.TYPE })
public @interface NotRequestLog {
}
