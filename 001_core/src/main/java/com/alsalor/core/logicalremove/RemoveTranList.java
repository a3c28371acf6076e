/*
 * List-form removal transaction that adds nothing to its GenericTranList base.
 */
package com.alsalor.core.logicalremove;

import com.alsalor.core.GenericTranList;

public class RemoveTranList extends GenericTranList  {
    
}
