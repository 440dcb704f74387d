/*
 * Holds one text describing interest in a freight, through a getter and setter.
 */
package com.alrolor.Models;

public class InteresseFrete {
    private String descInteresseFrete;

    public String getDescInteresseFrete() {
        return descInteresseFrete;
    }

    public void setDescInteresseFrete(String descInteresseFrete) {
        this.descInteresseFrete = descInteresseFrete;
    }
}
