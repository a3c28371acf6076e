package com.alsalor.core;

import java.util.List;

/**
 * Lista de ids recibidos en una petición.
 */
public class GenericTranList {

    private List<Long> ids;

    public List<Long> getIds() {
        return ids;
    }

    public void setIds(List<Long> ids) {
        this.ids = ids;
    }

}
