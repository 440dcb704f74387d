/*
 * Vehicle brand code and description, exposed through getCodigo and getDescricao, whose names
 * differ from the field names.
 */
package com.alrolor.Models;

public class Marca {
    private int codMarcaVeiculo;
    private String descMarcaVeiculo;

    public String getDescricao() {
        return descMarcaVeiculo;
    }

    public void setDescricao(String descricao) {
        this.descMarcaVeiculo = descricao;
    }

    public int getCodigo() {
        return codMarcaVeiculo;
    }

    public void setCodigo(int codigo) {
        this.codMarcaVeiculo = codigo;
    }


}
