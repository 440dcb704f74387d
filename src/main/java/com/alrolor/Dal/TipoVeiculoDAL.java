package com.alrolor.Dal;

import com.alrolor.Models.TipoVeiculo;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TipoVeiculoDAL {

    /** The service's vehicle types: the name of code n is at index n - 1. */
    private static final List<String> TIPOS = Arrays.asList(
            "Carreta", "Carreta LS", "Bitrem", "Rodotrem", "Truck", "Bitruck",
            "Toco", "3/4", "VUC", "Fiorino", "Vanderléia");

    /** The vehicle types, as the service lists them; none when it does not answer. */
    public static List<TipoVeiculo> GetTiposVeiculo() {
        JSONArray lista = Respostas.lista(WebService.chama(WebService.pedido("GetTiposVeiculo")), "TiposVeiculo");
        List<TipoVeiculo> tipos = new ArrayList<TipoVeiculo>();
        for (int i = 0; i < lista.length(); i++) {
            TipoVeiculo tipo = new TipoVeiculo();
            tipo.setCodigo(lista.optJSONObject(i).optInt("codTipoVeiculo"));
            tipo.setDescricao(lista.optJSONObject(i).optString("descTipoVeiculo"));
            tipos.add(tipo);
        }
        return tipos;
    }

    /** The search's choices: every type, after "Todos Tipos de Veículos". */
    public static List<String> MontaComboTipoVeiculo() {
        List<String> combo = new ArrayList<String>();
        combo.add("Todos Tipos de Veículos");
        combo.addAll(TIPOS);
        return combo;
    }

    /** The type's name, or "" for an unknown code. */
    public static String getNomeVeiculoById(int codigo) {
        return codigo >= 1 && codigo <= TIPOS.size() ? TIPOS.get(codigo - 1) : "";
    }
}
