/*
 * Per-entity replacement for the default logical disable and enable steps.
 */
package com.alsalor.core.cont;

public interface LogicalRemoveOverride<T> {

    public T disable(final T entity) throws Exception;

    public T enable(final T entity) throws Exception;
}
