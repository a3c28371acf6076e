/*
 * Carries the query-string parameters of a read request on top of the page size and number from
 * PaginateTran. It holds no logic, so deciding which of id, ids, random or query applies is left
 * to whoever reads it.
 */
package com.alsalor.core;

import com.alsalor.core.pagination.PaginateTran;

import java.util.List;

import javax.ws.rs.QueryParam;

/**
 * Parámetros de consulta de GenericServ.get: por id, por ids, al azar, por
 * query (FilterC) o paginado; jconf elige los atributos de la respuesta.
 */
public class GetTran extends PaginateTran {

    /**
     * Bound by JAX-RS from the query parameter of the same name; it is null when that parameter is
     * absent.
     */
    @QueryParam("jconf")
    private String jconf;
    @QueryParam("query")
    private String query;
    @QueryParam("id")
    private Long id;
    /**
     * Filled from the repeated ids parameter, with one element for each occurrence.
     */
    @QueryParam("ids")
    private List<Long> ids;
    /**
     * Boxed, so an absent parameter stays null and can be told apart from 0.
     */
    @QueryParam("randomCant")
    private Integer randomCant;
    @QueryParam("randomMin")
    private Integer randomMin;
    @QueryParam("randomMax")
    private Integer randomMax;
    /**
     * A primitive, so an absent parameter reads as false.
     */
    @QueryParam("randomRepeated")
    private boolean randomRepeated;

    public String getJconf() {
        return jconf;
    }

    public void setJconf(String jconf) {
        this.jconf = jconf;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public List<Long> getIds() {
        return ids;
    }

    public void setIds(List<Long> ids) {
        this.ids = ids;
    }

    public Integer getRandomCant() {
        return randomCant;
    }

    public void setRandomCant(Integer randomCant) {
        this.randomCant = randomCant;
    }

    public Integer getRandomMin() {
        return randomMin;
    }

    public void setRandomMin(Integer randomMin) {
        this.randomMin = randomMin;
    }

    public Integer getRandomMax() {
        return randomMax;
    }

    public void setRandomMax(Integer randomMax) {
        this.randomMax = randomMax;
    }

    public boolean getRandomRepeated() {
        return randomRepeated;
    }

    public void setRandomRepeated(boolean randomRepeated) {
        this.randomRepeated = randomRepeated;
    }

}
