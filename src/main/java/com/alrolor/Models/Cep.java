/*
 * Holds the result of a CEP lookup as plain fields with getters and setters; resultado tells
 * whether the other fields were filled.
 */
package com.alrolor.Models;

/**
 * Address of a CEP. resultado is 1 when the CEP was found and 0 when it is not known.
 */
public class Cep {

    /**
     * -1 is the value before any setResultado, kept apart from 1 and 0; DalServicoTest gets it
     * back from CepDAL.getDadosCEP when the service is stopped.
     */
    private int resultado = -1;
    private String uf;
    private String cidade;
    private String bairro;
    private String tipo_logradouro;
    /**
     * For a found CEP the test reads "Paulista" here, kept apart from tipo_logradouro.
     */
    private String logradouro;

    public int getResultado() {
        return resultado;
    }

    public void setResultado(int resultado) {
        this.resultado = resultado;
    }

    public String getUf() {
        return uf;
    }

    public void setUf(String uf) {
        this.uf = uf;
    }

    public String getCidade() {
        return cidade;
    }

    public void setCidade(String cidade) {
        this.cidade = cidade;
    }

    public String getBairro() {
        return bairro;
    }

    public void setBairro(String bairro) {
        this.bairro = bairro;
    }

    public String getTipo_logradouro() {
        return tipo_logradouro;
    }

    public void setTipo_logradouro(String tipo_logradouro) {
        this.tipo_logradouro = tipo_logradouro;
    }

    public String getLogradouro() {
        return logradouro;
    }

    public void setLogradouro(String logradouro) {
        this.logradouro = logradouro;
    }
}
