package com.alsalor.core.pagination;

import java.util.List;

/**
 * Una página de resultados, con la cantidad de páginas y de elementos.
 */
public class ResultPaginated {

    private List list;
    private int pages;
    private Long count;

    public List getList() {
        return list;
    }

    public void setList(List list) {
        this.list = list;
    }

    public int getPages() {
        return pages;
    }

    public void setPages(int pages) {
        this.pages = pages;
    }

    public Long getCount() {
        return count;
    }

    public void setCount(Long count) {
        this.count = count;
    }

}
