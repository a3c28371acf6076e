/*
 * Marks a field that isSet() must skip; runtime retention lets reflection see it.
 */
package com.alsalor.core.tran;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface IsSetOmit {

}
