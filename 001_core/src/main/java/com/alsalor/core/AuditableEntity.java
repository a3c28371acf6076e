package com.alsalor.core;

import javax.persistence.MappedSuperclass;

/**
 * Entidad persistible cuyos ids se listan con CoreGlobal.getIds.
 */
@MappedSuperclass
public abstract class AuditableEntity extends PersistableEntity {

}
