/*
 * Two-step contract over a GenericCont, a GenericTran and an Op: validate checks the transaction,
 * then assign applies it, and either may throw.
 */
package com.alsalor.core.validation;

import com.alsalor.core.cont.GenericCont;
import com.alsalor.core.extras.Op;
import com.alsalor.core.tran.GenericTran;

public abstract class GenericValidation<T extends GenericCont, J extends GenericTran> 
{
    
    public abstract void validate(T cont, J transaccion, Op operacion) throws Exception;

    
    public abstract void assign(T cont, J transaccion, Op operacion) throws Exception;

}
