package com.alrolor.Models;

/**
 * Road distance in whole km and travel time as text, between two cities.
 */
public class Localizacao {

    private int distanciaKm;
    private String tempoViagem;

    public int getDistanciaKm() {
        return distanciaKm;
    }

    public void setDistanciaKm(int distanciaKm) {
        this.distanciaKm = distanciaKm;
    }

    public String getTempoViagem() {
        return tempoViagem;
    }

    public void setTempoViagem(String tempoViagem) {
        this.tempoViagem = tempoViagem;
    }
}
