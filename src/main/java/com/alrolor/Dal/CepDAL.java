package com.alrolor.Dal;

import com.alrolor.Models.Cep;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class CepDAL {

    /**
     * The address of the CEP, given as a number (so "01310-100" is 1310100). resultado is 1 when
     * found, 0 when the CEP is not known, and stays -1 when the service did not answer.
     */
    public static Cep getDadosCEP(int cep) {
        SoapObject pedido = WebService.pedido("GetDadosCEP");
        pedido.addProperty("cep", String.format("%08d", cep));
        Cep retorno = new Cep();
        try {
            JSONObject json = new JSONObject(WebService.chama(pedido));
            retorno.setResultado(json.getInt("resultado"));
            retorno.setUf(json.optString("uf"));
            retorno.setCidade(json.optString("cidade"));
            retorno.setBairro(json.optString("bairro"));
            retorno.setTipo_logradouro(json.optString("tipo_logradouro"));
            retorno.setLogradouro(json.optString("logradouro"));
        } catch (JSONException e) {
            // no reply: resultado stays -1
        }
        return retorno;
    }
}
