/*
 * Raw GenericTran subclass that carries only the id of an entity to remove.
 */
package com.alsalor.core.tran;

public class RemoveTran extends GenericTran{
    
    public RemoveTran() {
        
    }
    
    public RemoveTran(Long id) {
        this.setId(id);
    }
}
