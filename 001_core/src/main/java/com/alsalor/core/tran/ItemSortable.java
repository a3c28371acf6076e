/*
 * Pairs an element id with its new index. Both are boxed, so either can be null when it is not
 * provided.
 */
package com.alsalor.core.tran;

/**
 * Nuevo indice de un elemento a ordenar.
 */
public class ItemSortable {

    private Long id;
    private Integer index;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

}
