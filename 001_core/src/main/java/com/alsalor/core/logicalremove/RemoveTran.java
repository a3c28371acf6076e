/*
 * Carries the id of the entity to disable or enable; LogicalRemoveCont then sets the loaded entity
 * on it.
 */
package com.alsalor.core.logicalremove;

import com.alsalor.core.GenericTran;

public class RemoveTran extends GenericTran {

    public RemoveTran() {
    }

    public RemoveTran(Long id) {
        setId(id);
    }
    
}
