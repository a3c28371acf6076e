/*
 * Implementation of both hooks that does nothing, so any controller, transaction and operation
 * passes validation and nothing is assigned.
 */
package com.alsalor.core.security;

import com.alsalor.core.GenericCont;
import com.alsalor.core.GenericTran;
import com.alsalor.core.extras.Op;

public class NoValidation extends GenericValidation<GenericCont, GenericTran> {

    @Override
    public void validate(GenericCont cont, GenericTran tran, Op op) throws Exception {
    }

    @Override
    public void assign(GenericCont cont, GenericTran tran, Op op) throws Exception {
    }

}
