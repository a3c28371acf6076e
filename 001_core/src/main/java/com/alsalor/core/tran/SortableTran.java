/*
 * Plain holder for a list of ItemSortable entries; it has no behavior beyond get and set.
 */
package com.alsalor.core.tran;

import java.util.List;

public class SortableTran {

    private List<ItemSortable> items;

    public List<ItemSortable> getItems() {
        return items;
    }

    public void setItems(List<ItemSortable> items) {
        this.items = items;
    }
}
