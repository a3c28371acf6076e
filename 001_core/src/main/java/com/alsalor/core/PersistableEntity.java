/*
 * Base mapped superclass that gives each subclass an id column and registers IdListener for its
 * lifecycle callbacks under the DEFAULT generator name. The deletedBy and deletedAt pair marks a
 * disabled row without removing it.
 */
package com.alsalor.core;

import com.alsalor.core.idmanager.IdGeneratorName;
import com.alsalor.core.idmanager.IdListener;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.EntityListeners;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Entidad persistible: el id sale de la secuencia por defecto (IdGenerator) y
 * se puede deshabilitar (borrado lógico) con deletedBy y deletedAt.
 */
@MappedSuperclass
@IdGeneratorName("DEFAULT")
@EntityListeners(IdListener.class)
public abstract class PersistableEntity implements MyName, Serializable {

    @Id
    private Long id;

    private Long deletedBy;

    @Temporal(TemporalType.TIMESTAMP)
    private Date deletedAt;

    /**
     * Joins the concrete class name, the id and myName() with <br> breaks, so the text is meant
     * for HTML display.
     */
    public String toStringSmsDebug() {
        return String.format("class:%s con:<br>-  id:%s<br>-  str:%s", this.getClass().getName(),
                getId(), myName());
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getDeletedBy() {
        return deletedBy;
    }

    public void setDeletedBy(Long deletedBy) {
        this.deletedBy = deletedBy;
    }

    public Date getDeletedAt() {
        return deletedAt;
    }

    public void setDeletedAt(Date deletedAt) {
        this.deletedAt = deletedAt;
    }

}
