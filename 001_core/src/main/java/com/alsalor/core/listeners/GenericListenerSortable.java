/*
 * Contract for listeners that sort by an Integer priority through their natural ordering.
 */
package com.alsalor.core.listeners;

public interface GenericListenerSortable extends Comparable<GenericListenerSortable>{

    public Integer getPriority();
    
}
