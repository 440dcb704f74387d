/*
 * Carries the state of one login attempt: the credentials entered, the JSON returned, the
 * resulting status and the user kind. Anunciante and Transportador read getJson in their
 * constructors, so setJson must be called before either is built from this object. Otherwise they
 * receive null and report that they were not built. The setters for status, kind and JSON also
 * write a verbose log line.
 */
package com.alrolor.Models;

import android.util.Log;

import com.alrolor.Enums.StatusLogin;
import com.alrolor.Enums.TipoUsuario;

import org.json.JSONObject;

public class Login {
    private final String TAG = "Login";
    private JSONObject json;
    private StatusLogin status;
    private TipoUsuario tipousuario;
    private String login;
    private String senha;

    public Login() {

    }

    public JSONObject getJson() {
        return json;
    }

    public StatusLogin getStatus() {
        return status;
    }

    public TipoUsuario getTipoUsuario() {
        return tipousuario;
    }

    public void setTipoUsuario(TipoUsuario type) {
        Log.v(TAG, "setTipoUsuario()");
        this.tipousuario = type;
    }

    public void setStatus(StatusLogin result) {
        Log.v(TAG, "setStatus()");
        this.status = result;
    }

    public void setJson(JSONObject json) {
        Log.v(TAG, "setJson()");
        this.json = json;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getSenha() {
        return senha;
    }

    public void setSenha(String senha) {
        this.senha = senha;
    }
}
