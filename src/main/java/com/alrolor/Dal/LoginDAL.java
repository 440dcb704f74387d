package com.alrolor.Dal;

import com.alrolor.Enums.StatusLogin;
import com.alrolor.Enums.TipoUsuario;
import com.alrolor.Models.Login;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class LoginDAL {

    /**
     * Logs in by e-mail or plate with the Util.md5 of the password. The reply {"Usuario":[{...}]}
     * is kept as the login's JSON; UsuarioPerfil 3 is an advertiser and 4 a carrier. No user in
     * the reply, or no reply, is NAO_ENCONTRADO.
     */
    public static Login getLoginSite(String login, String senha) {
        Login retorno = new Login();
        retorno.setLogin(login);
        retorno.setSenha(senha);
        retorno.setStatus(StatusLogin.NAO_ENCONTRADO);
        retorno.setTipoUsuario(TipoUsuario.NENHUM);

        SoapObject pedido = WebService.pedido("GetLoginSite");
        pedido.addProperty("login", login);
        pedido.addProperty("senha", senha);
        try {
            JSONObject json = new JSONObject(WebService.chama(pedido));
            int perfil = json.getJSONArray("Usuario").getJSONObject(0).getInt("UsuarioPerfil");
            retorno.setJson(json);
            retorno.setStatus(StatusLogin.CONECTADO);
            if (perfil == 3) {
                retorno.setTipoUsuario(TipoUsuario.ANUNCIANTE);
            } else if (perfil == 4) {
                retorno.setTipoUsuario(TipoUsuario.TRANSPORTADOR);
            }
        } catch (JSONException e) {
            // not found, or no reply
        }
        return retorno;
    }
}
