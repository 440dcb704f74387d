/*
 * Holds the data of a registration as plain fields, each read and written through a getter and
 * setter pair with no checks or conversion, so whatever one step stores is what the next step
 * reads. Unset fields keep Java defaults: null for text and objects, 0 for the codes and false for
 * validado. One object can be reused across calls: DalServicoTest registers a user with it, then
 * sets codigoCidade on the same object and completes the registration.
 */
package com.alrolor.Models;

import com.alrolor.Enums.TipoPerfil;
import com.alrolor.Enums.TipoUsuario;

/**
 * The registration as it goes through its steps: the user's data, the address and the vehicle.
 * validado is set once a step's data has been checked.
 */
public class Cadastro {

    /**
     * Set before registering; the test uses TRANSPORTADOR, and the login afterwards reports the
     * same type.
     */
    private TipoUsuario tipoUsuario;
    private TipoPerfil tipoPerfil;
    /**
     * Stays 0 until set; no method here fills it from the service.
     */
    private int codUsuario;
    private String nome;
    private String email;
    /**
     * Held as typed: the test stores plain text here and later logs in with Util.md5 of that same
     * text.
     */
    private String senha;
    /**
     * Digits as text, e.g. "86288366757" in the test; text keeps a leading zero that an int would
     * drop.
     */
    private String cnpjcpf;
    private String dataNascimento;
    /**
     * The five phone fields sit side by side with no array; each one is set and read on its own.
     */
    private String telefone;
    private String telefone1;
    private String telefone2;
    private String telefone3;
    private String telefone4;
    private int cartaoFrete;
    /**
     * Text here, while CepDAL.getDadosCEP takes an int, as in the test's 1310100.
     */
    private String cep;
    private String endereco;
    private String numero;
    private String complemento;
    private String bairro;
    private String cidadeEstado;
    /**
     * City code the service resolves; the test sets 10970, and the user then reads "Campinas /
     * SP".
     */
    private int codigoCidade;
    /**
     * Null until set; the test registers the vehicle through VeiculoDAL.CadastraVeiculo, not
     * through this field.
     */
    private Veiculo veiculo;
    /**
     * False until setValidado(true); no method here sets it.
     */
    private boolean validado;

    public TipoUsuario getTipoUsuario() {
        return tipoUsuario;
    }

    public void setTipoUsuario(TipoUsuario tipoUsuario) {
        this.tipoUsuario = tipoUsuario;
    }

    public TipoPerfil getTipoPerfil() {
        return tipoPerfil;
    }

    public void setTipoPerfil(TipoPerfil tipoPerfil) {
        this.tipoPerfil = tipoPerfil;
    }

    public int getCodUsuario() {
        return codUsuario;
    }

    public void setCodUsuario(int codUsuario) {
        this.codUsuario = codUsuario;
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

    public String getCnpjcpf() {
        return cnpjcpf;
    }

    public void setCnpjcpf(String cnpjcpf) {
        this.cnpjcpf = cnpjcpf;
    }

    public String getDataNascimento() {
        return dataNascimento;
    }

    public void setDataNascimento(String dataNascimento) {
        this.dataNascimento = dataNascimento;
    }

    public String getTelefone() {
        return telefone;
    }

    public void setTelefone(String telefone) {
        this.telefone = telefone;
    }

    public String getTelefone1() {
        return telefone1;
    }

    public void setTelefone1(String telefone1) {
        this.telefone1 = telefone1;
    }

    public String getTelefone2() {
        return telefone2;
    }

    public void setTelefone2(String telefone2) {
        this.telefone2 = telefone2;
    }

    public String getTelefone3() {
        return telefone3;
    }

    public void setTelefone3(String telefone3) {
        this.telefone3 = telefone3;
    }

    public String getTelefone4() {
        return telefone4;
    }

    public void setTelefone4(String telefone4) {
        this.telefone4 = telefone4;
    }

    public int getCartaoFrete() {
        return cartaoFrete;
    }

    public void setCartaoFrete(int cartaoFrete) {
        this.cartaoFrete = cartaoFrete;
    }

    public String getCep() {
        return cep;
    }

    public void setCep(String cep) {
        this.cep = cep;
    }

    public String getEndereco() {
        return endereco;
    }

    public void setEndereco(String endereco) {
        this.endereco = endereco;
    }

    public String getNumero() {
        return numero;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }

    public String getComplemento() {
        return complemento;
    }

    public void setComplemento(String complemento) {
        this.complemento = complemento;
    }

    public String getBairro() {
        return bairro;
    }

    public void setBairro(String bairro) {
        this.bairro = bairro;
    }

    public String getCidadeEstado() {
        return cidadeEstado;
    }

    public void setCidadeEstado(String cidadeEstado) {
        this.cidadeEstado = cidadeEstado;
    }

    public int getCodigoCidade() {
        return codigoCidade;
    }

    public void setCodigoCidade(int codigoCidade) {
        this.codigoCidade = codigoCidade;
    }

    public Veiculo getVeiculo() {
        return veiculo;
    }

    public void setVeiculo(Veiculo veiculo) {
        this.veiculo = veiculo;
    }

    public boolean isValidado() {
        return validado;
    }

    public void setValidado(boolean validado) {
        this.validado = validado;
    }
}
