/*
 * Value holder for a check-in: latitude and longitude as strings, a vehicle plate, and a
 * StatusCheckin action.
 */
package com.alrolor.Models;

import com.alrolor.Enums.StatusCheckin;

public class Checkin {
    private String latitudeCheckin;
    private String longitudeCheckin;
    private String placa;
    private StatusCheckin acao;

    /**
     * These accessors are named latitude and longitude but read and write the latitudeCheckin and
     * longitudeCheckin fields.
     */
    public String getLatitude() {
        return latitudeCheckin;
    }

    public void setLatitude(String latitude) {
        this.latitudeCheckin = latitude;
    }

    public String getLongitude() {
        return longitudeCheckin;
    }

    public void setLongitude(String longitude) {
        this.longitudeCheckin = longitude;
    }

    public String getPlaca() {
        return placa;
    }

    public void setPlaca(String placa) {
        this.placa = placa;
    }

    public StatusCheckin getAcao() {
        return acao;
    }

    public void setAcao(StatusCheckin acao) {
        this.acao = acao;
    }
}
