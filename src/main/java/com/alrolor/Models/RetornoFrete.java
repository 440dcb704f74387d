/*
 * Holds one page of freight listings together with paging and status data: error and result codes,
 * items on this page, total items, page count, a cache flag and the Frete list. Each field has
 * only a plain getter and setter. Nothing checks that Items matches the list size or that the page
 * counts agree with each other.
 */
package com.alrolor.Models;

import java.util.List;

public class RetornoFrete {
    private int Codigo;
    private int Error;
    private int Resultado;
    private int Items;
    private int TotalItems;
    private int QtdPaginas;
    private boolean Cache;
    /**
     * Null until setAnuncios is called; getAnuncios returns the stored reference.
     */
    private List<Frete> Anuncios;

    public int getError() {
        return Error;
    }

    public void setError(int error) {
        Error = error;
    }

    public int getCodigo() {
        return Codigo;
    }

    public void setCodigo(int codigo) {
        Codigo = codigo;
    }

    public int getResultado() {
        return Resultado;
    }

    public void setResultado(int resultado) {
        Resultado = resultado;
    }

    public int getItems() {
        return Items;
    }

    public void setItems(int items) {
        Items = items;
    }

    public int getTotalItems() {
        return TotalItems;
    }

    public void setTotalItems(int totalItems) {
        TotalItems = totalItems;
    }

    public int getQtdPaginas() {
        return QtdPaginas;
    }

    public void setQtdPaginas(int qtdPaginas) {
        QtdPaginas = qtdPaginas;
    }

    public boolean isCache() {
        return Cache;
    }

    public void setCache(boolean cache) {
        Cache = cache;
    }

    public List<Frete> getAnuncios() {
        return Anuncios;
    }

    public void setAnuncios(List<Frete> anuncios) {
        Anuncios = anuncios;
    }
}
