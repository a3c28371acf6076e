/*
 * Sortable listener base that holds a mutable priority, zero unless set, and orders ascending by
 * it, so a lower number sorts first.
 */
package com.alsalor.core.listeners;

public class GenericListenerSortableImp implements GenericListenerSortable {

    private Integer priority = 0;

    public GenericListenerSortableImp() {
    }

    public GenericListenerSortableImp(Integer priority) {
        this.priority = priority;
    }

    @Override
    public Integer getPriority() {
        return priority;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    @Override
    public int compareTo(GenericListenerSortable o) {
        // A null other listener, or one with a null priority, compares as equal and returns 0
        // instead of throwing.
        if (o == null || o.getPriority() == null) {
            return 0;
        }
        return priority.compareTo(o.getPriority());
    }
    
}
