/*
 * Hooks run before an entity is disabled or enabled, and throwing from one aborts the operation.
 */
package com.alsalor.core.logicalremove;

import com.alsalor.core.PersistableEntity;

public interface LogicalRemoveListener {
     void disableBefore(PersistableEntity entity) throws Exception;
     void enableBefore(PersistableEntity entity) throws Exception;
}
