package com.alrolor.Models;

/**
 * A city of the local table. A code of 0 means no city was found, as DatabaseHelper reads it.
 * Coordinates are kept as strings, as the city file and the table hold them.
 */
public class Cidade {

    private int codigo;
    private int codEstado;
    private String nome;
    private String latitude;
    private String longitude;

    public int getCodigo() {
        return codigo;
    }

    public void setCodigo(int codigo) {
        this.codigo = codigo;
    }

    public int getCodEstado() {
        return codEstado;
    }

    public void setCodEstado(int codEstado) {
        this.codEstado = codEstado;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
}
