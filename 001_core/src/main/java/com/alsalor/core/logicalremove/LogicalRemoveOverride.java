/*
 * Replaces the core disable or enable merge for one entity class, registered through
 * LogicalRemoveCont.override.
 */
package com.alsalor.core.logicalremove;

public interface LogicalRemoveOverride<T> {

    public T disable(T entity) throws Exception;

    public T enable(T entity) throws Exception;

}
