package com.alsalor.core;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;

/**
 * Entidad que se puede ordenar por un indice (GenericCont.sort).
 */
@MappedSuperclass
public abstract class AuditableEntitySortable extends AuditableEntity {

    @Column(name = "index_")
    private Integer index;

    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

}
