package com.alsalor.core.pagination;

import javax.ws.rs.QueryParam;

/**
 * Parámetros de paginación: tamaño de página y número de página.
 */
public class PaginateTran {

    @QueryParam("pageSize")
    private Integer pageSize;
    @QueryParam("pageNumber")
    private Integer pageNumber;

    /**
     * @return true si se pidió un tamaño de página.
     */
    public boolean isPaginated() {
        return pageSize != null;
    }

    public Integer getPageSize() {
        return pageSize;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }

    public Integer getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(Integer pageNumber) {
        this.pageNumber = pageNumber;
    }

}
