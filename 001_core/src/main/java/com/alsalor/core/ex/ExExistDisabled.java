package com.alsalor.core.ex;

import com.alsalor.core.Gender;
import com.alsalor.core.PersistableEntity;

/**
 * El elemento ya existe pero está deshabilitado; ExceptionManager responde 557
 * con su id para que se pueda restaurar.
 */
public class ExExistDisabled extends Ex {

    private final PersistableEntity pe;

    public ExExistDisabled(PersistableEntity pe, Gender gender, String type, String name, String sms) {
        super(sms);
        this.pe = pe;
    }

    public PersistableEntity getPe() {
        return pe;
    }

}
