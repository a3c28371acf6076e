/*
 * Hook pair per controller and transaction type: validate and assign both receive the controller,
 * the transaction and the operation, and either may throw.
 */
package com.alsalor.core.security;

import com.alsalor.core.GenericCont;
import com.alsalor.core.GenericTran;
import com.alsalor.core.extras.Op;

public abstract class GenericValidation<T extends GenericCont, J extends GenericTran> {

    public abstract void validate(T cont, J tran, Op op) throws Exception;

    public abstract void assign(T cont, J tran, Op op) throws Exception;
}
