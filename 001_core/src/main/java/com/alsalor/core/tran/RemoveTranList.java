/*
 * Raw GenericTranList subclass for removal requests, adding no state of its own.
 */
package com.alsalor.core.tran;

public class RemoveTranList extends GenericTranList{
    
    public RemoveTranList() {
        
    }
}
