/*
 * Builds an advertiser user from a login's JSON payload. The constructor reads the first element
 * of the "Usuario" array and copies its id, status, city/state text, name and email into the
 * Usuario fields, plus the password when one is present. The outcome is recorded through
 * setMontado, so callers check isMontado to learn whether every required field was read. Any
 * missing key or wrong type makes it false and leaves the fields set so far in place.
 */
package com.alrolor.Models;

import com.crashlytics.android.Crashlytics;

import org.json.JSONException;
import org.json.JSONObject;

public class Anunciante extends Usuario {
    private boolean enderecoIncompleto;

    public Anunciante(Login login) {
        boolean retorno = MontaAssinante(login.getJson());
        setMontado(retorno);
    }

    private boolean MontaAssinante(JSONObject json) {
        boolean retorno = true;
        if (json != null) {
            JSONObject obj = null;
            try {
                obj = json.getJSONArray("Usuario").getJSONObject(0);
            } catch (JSONException e) {
                e.printStackTrace();
                Crashlytics.logException(e);
                return false;
            }
            // pega os dados dos assinantes
            try {
                setCodigo(obj.getInt("codUsuario"));
                // An empty city/state string flags the address as incomplete; otherwise the flag
                // keeps its default of false.
                if (obj.getString("NomeCidadeEstadoUsuario").equals("")) {
                    setEnderecoIncompleto(true);
                }
                setCodStatusUsuario(obj.getInt("codStatus"));
                setNomeCidadeEstadoUsuario(obj.getString("NomeCidadeEstadoUsuario"));
                setNome(obj.getString("nomeUsuario"));
                setEmail(obj.getString("email"));
                if (obj.has("Senha")) {
                    setSenha(obj.getString("Senha"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Crashlytics.logException(e);
                return false;
            }
        } else {
            return false;
        }

        return retorno;
    }

    public boolean isEnderecoIncompleto() {
        return enderecoIncompleto;
    }

    public void setEnderecoIncompleto(boolean enderecoIncompleto) {
        this.enderecoIncompleto = enderecoIncompleto;
    }
}
