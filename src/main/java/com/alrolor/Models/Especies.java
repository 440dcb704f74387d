/*
 * Builds a new lookup from species label to numeric code string on every call, so a caller may
 * change the returned map without affecting later calls.
 */
package com.alrolor.Models;

import java.util.HashMap;
import java.util.Map;

public class Especies {
    public static Map<String, String> GetEspecies() {
        // A HashMap keeps no insertion order, so iterating it will not list the labels in the
        // order they are written below.
        Map<String, String> lista = new HashMap<String, String>();

        lista.put("Espécie", "0");
        lista.put("Animais", "1");
        lista.put("Big Bag", "2");
        lista.put("Caixas", "3");
        lista.put("Container", "4");
        lista.put("Diversos", "5");
        lista.put("Fardos", "6");
        lista.put("Fracionada", "7");
        lista.put("Granel", "8");
        lista.put("Metro Cúbico", "9");
        lista.put("Milheiro", "10");
        lista.put("Mudança", "11");
        lista.put("Paletes", "12");
        lista.put("Passageiros", "13");
        lista.put("Sacos", "14");
        lista.put("Tambor", "15");
        lista.put("Unidades", "16");
        lista.put("Automóveis", "17");
        lista.put("Alimento refrigerado", "18");

        return lista;
    }
}
