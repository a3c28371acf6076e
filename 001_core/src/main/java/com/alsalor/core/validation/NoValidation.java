/*
 * GenericValidation that does nothing for any GenericCont and GenericTran. Both methods return
 * without reading their arguments, so every transaction passes validation and no values are
 * assigned. It can stand in wherever a validation object is required but none applies.
 */
package com.alsalor.core.validation;

import com.alsalor.core.cont.GenericCont;
import com.alsalor.core.extras.Op;
import com.alsalor.core.tran.GenericTran;

public class NoValidation extends GenericValidation<GenericCont, GenericTran>
{
    
    @Override
    public void validate(GenericCont cont, GenericTran transaccion, Op operacion) throws Exception {
        // NO HAY VALIDACION
    }

    
    @Override
    public void assign(GenericCont cont, GenericTran transaccion, Op operacion) throws Exception {
        // NO HAY ASIGNACION
    }

    
}
