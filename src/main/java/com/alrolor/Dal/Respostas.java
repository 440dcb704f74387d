package com.alrolor.Dal;

import com.alrolor.Enums.RetornoPadrao;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the service's replies.
 */
class Respostas {

    /** A RetornoPadrao by its name; anything else is ERRO. */
    static RetornoPadrao retornoPadrao(String resposta) {
        try {
            return RetornoPadrao.valueOf(resposta.trim());
        } catch (IllegalArgumentException e) {
            return RetornoPadrao.ERRO;
        }
    }

    static boolean sucesso(String resposta) {
        return "true".equalsIgnoreCase(resposta.trim());
    }

    /** The reply's list under that name, or an empty one. */
    static JSONArray lista(String resposta, String nome) {
        try {
            return new JSONObject(resposta).getJSONArray(nome);
        } catch (JSONException e) {
            return new JSONArray();
        }
    }
}
