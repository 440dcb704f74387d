package com.alrolor.Models;

/**
 * Login and password as the app stores them; the password is the Util.md5 hash the service takes.
 */
public class Credenciais {

    private String login;
    private String senha;

    public Credenciais() {
    }

    public Credenciais(String login, String senha) {
        this.login = login;
        this.senha = senha;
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
