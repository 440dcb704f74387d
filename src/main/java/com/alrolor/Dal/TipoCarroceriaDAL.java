package com.alrolor.Dal;

import com.alrolor.Models.TipoCarroceria;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TipoCarroceriaDAL {

    /** The service's body types: the name of code n is at index n - 1. */
    private static final List<String> TIPOS = Arrays.asList(
            "Baú", "Sider", "Graneleiro", "Grade Baixa", "Caçamba", "Prancha",
            "Tanque", "Frigorífico", "Porta Container", "Cegonha", "Aberta");

    /** The body types, as the service lists them; none when it does not answer. */
    public static List<TipoCarroceria> GetTiposCarroceria() {
        JSONArray lista = Respostas.lista(WebService.chama(WebService.pedido("GetTiposCarroceria")), "TiposCarroceria");
        List<TipoCarroceria> tipos = new ArrayList<TipoCarroceria>();
        for (int i = 0; i < lista.length(); i++) {
            TipoCarroceria tipo = new TipoCarroceria();
            tipo.setCodigo(lista.optJSONObject(i).optInt("codTipoCarroceria"));
            tipo.setDescricao(lista.optJSONObject(i).optString("descTipoCarroceria"));
            tipos.add(tipo);
        }
        return tipos;
    }

    /** The search's choices: every type, after "Todos Tipos de Carroceria". */
    public static List<String> MontaComboTipoCarroceria() {
        List<String> combo = new ArrayList<String>();
        combo.add("Todos Tipos de Carroceria");
        combo.addAll(TIPOS);
        return combo;
    }

    /** The type's name, or "" for an unknown code. */
    public static String getNomeCarroceriaById(int codigo) {
        return codigo >= 1 && codigo <= TIPOS.size() ? TIPOS.get(codigo - 1) : "";
    }
}
