/*
 * Base data holder shared by Anunciante and Transportador, with identity, contact, credential,
 * status and check-in city fields behind plain getters and setters. The subclasses fill it while
 * parsing login JSON and record the outcome in montado. Callers read montado through isMontado
 * before relying on the other fields.
 */
package com.alrolor.Models;

public class Usuario {
    private String nome;
    private String email;
    private String senha;
    private String descCidadeEstado;
    private String perfil;
    private String tipoCadastro;
    private int codStatusUsuario;
    /**
     * False by default and changed only through setMontado; the subclass constructors set it once,
     * to true only when parsing finished.
     */
    private boolean montado;
    /**
     * Defaults to 0 when no code has been set, unlike Frete, whose codigo starts at -1.
     */
    private int codigo;
    private String cpfcnpj;
    private String telefone;
    private String telefone2;
    /**
     * The check-in city code and name are separate fields, and nothing keeps them in step.
     */
    private int codCidadeCheckin;
    private String cidadeCheckin;

    /**
     * No format or length checks are applied to this value.
     */
    public String getCpfCnpj() {
        return cpfcnpj;
    }

    public void setCpfCnpj(String cpfcnpj) {
        this.cpfcnpj = cpfcnpj;
    }

    public String getTelefone() {
        return telefone;
    }

    public void setTelefone(String telefone) {
        this.telefone = telefone;
    }

    public String getTelefone2() {
        return telefone2;
    }

    public void setTelefone2(String telefone2) {
        this.telefone2 = telefone2;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSenha() {
        return senha;
    }

    public void setSenha(String senha) {
        this.senha = senha;
    }

    public String getPerfil() {
        return perfil;
    }

    public void setPerfil(String perfil) {
        this.perfil = perfil;
    }

    public String getTipoCadastro() {
        return tipoCadastro;
    }

    public void setTipoCadastro(String tipoCadastro) {
        this.tipoCadastro = tipoCadastro;
    }

    public int getCodStatusUsuario() {
        return codStatusUsuario;
    }

    public void setCodStatusUsuario(int codStatusUsuario) {
        this.codStatusUsuario = codStatusUsuario;
    }

    public boolean isMontado() {
        return montado;
    }

    public void setMontado(boolean montado) {
        this.montado = montado;
    }

    public int getCodigo() {
        return codigo;
    }

    public void setCodigo(int codigo) {
        this.codigo = codigo;
    }

    /**
     * The NomeCidadeEstadoUsuario accessor pair maps onto the descCidadeEstado field.
     */
    public void setNomeCidadeEstadoUsuario(String descCidadeEstado) {
        this.descCidadeEstado = descCidadeEstado;
    }

    public String getNomeCidadeEstadoUsuario() {
        return descCidadeEstado;
    }

    public String getCidadeCheckin() {
        return cidadeCheckin;
    }

    public void setCidadeCheckin(String cidadeCheckin) {
        this.cidadeCheckin = cidadeCheckin;
    }

    public int getCodCidadeCheckin() {
        return codCidadeCheckin;
    }

    public void setCodCidadeCheckin(int codCidadeCheckin) {
        this.codCidadeCheckin = codCidadeCheckin;
    }
}
