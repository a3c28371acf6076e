/*
 * Query-string parameters for a paged word search: the search text and the deleteds flag, added to
 * PaginateTran's page size and number.
 */
package com.alsalor.core;

import com.alsalor.core.pagination.PaginateTran;

import javax.ws.rs.QueryParam;

/**
 * Búsqueda por palabras (GenericCont.search), paginada; deleteds incluye los
 * elementos deshabilitados.
 */
public class SearchDTO extends PaginateTran {

    @QueryParam("search")
    private String search;
    /**
     * A primitive, so it is false when the parameter is absent.
     */
    @QueryParam("deleteds")
    private boolean deleteds;

    public String getSearch() {
        return search;
    }

    public void setSearch(String search) {
        this.search = search;
    }

    public boolean isDeleteds() {
        return deleteds;
    }

    public void setDeleteds(boolean deleteds) {
        this.deleteds = deleteds;
    }

}
