/*
 * Fetches a state's cities from the app's web service. The state's name is turned into its code by
 * EstadoDAL and sent as codEstado, and each object in the reply's Cidades list becomes a Cidade.
 */
package com.alrolor.Dal;

import com.alrolor.Models.Cidade;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

import java.util.ArrayList;
import java.util.List;

public class CidadeDAL {

    /** The cities of the state with that name, from the service; none when it does not answer. */
    public static List<Cidade> GetCidadesByEstado(String estado) {
        SoapObject pedido = WebService.pedido("GetCidadesByEstado");
        // An unknown name gives code 0, which is still sent; "Bahia" goes as 29.
        pedido.addProperty("codEstado", EstadoDAL.getCodigoEstado(estado));
        JSONArray lista = Respostas.lista(WebService.chama(pedido), "Cidades");
        List<Cidade> cidades = new ArrayList<Cidade>();
        for (int i = 0; i < lista.length(); i++) {
            JSONObject obj = lista.optJSONObject(i);
            Cidade cidade = new Cidade();
            // A missing number field reads as 0, and missing text reads as an empty string.
            cidade.setCodigo(obj.optInt("codCidade"));
            cidade.setCodEstado(obj.optInt("codEstado"));
            cidade.setNome(obj.optString("descCidade"));
            cidade.setLatitude(obj.optString("latitude"));
            cidade.setLongitude(obj.optString("longitude"));
            cidades.add(cidade);
        }
        return cidades;
    }
}
