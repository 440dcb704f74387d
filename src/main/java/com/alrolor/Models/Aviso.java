/*
 * Holds one notice description text through a plain getter and setter.
 */
package com.alrolor.Models;

public class Aviso {
    private String descAviso;

    public String getDescAviso() {
        return descAviso;
    }

    public void setDescAviso(String descAviso) {
        this.descAviso = descAviso;
    }
}
