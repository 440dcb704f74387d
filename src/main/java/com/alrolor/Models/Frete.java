/*
 * Mutable data holder for one freight listing: route text and city codes, description,
 * coordinates, price, dates, contact, vehicle and body type, weight, species, image path and
 * counters. Most accessors only read or write a field. getTipoVeiculo and getTipoCarroceria
 * substitute text when no value is stored, and several accessor names differ from their field
 * names (data, visualizacoes). codigo starts at -1, so a listing that was never given a code can
 * be told apart from one that was.
 */
package com.alrolor.Models;

public class Frete {
    private String origem;
    private String destino;
    private String descFrete;
    private String latitude;
    private String longitude;
    private int codigo = -1;
    private int codUsuario;
    /**
     * The price is kept as text, so no number formatting or arithmetic happens in this class.
     */
    private String valor;
    private String data;
    private String empresa;
    private String Equipamento;
    private String tipoVeiculo;
    private String tipoCarroceria;
    private String ContatoFrete;
    private String telefone;
    private int codigoCidadeOrigem;
    private int codigoCidadeDestino;
    /**
     * Stored as an int rather than a boolean, and this class gives its values no meaning.
     */
    private int ativo;
    private String dataCadastro;
    private int visualizacoes;
    private int classificacao;
    private int acao;
    private String peso;
    private int pushQty;
    private boolean freteBI;
    private String caminhoImagem;
    /**
     * Held as free text; Especies maps labels to code strings, but nothing here links the two.
     */
    private String especie;

    public String getValor() {
        return valor;
    }

    public void setValor(String valor) {
        this.valor = valor;
    }

    public String getContatoFrete() {
        return ContatoFrete;
    }

    public void setContatoFrete(String contatoFrete) {
        ContatoFrete = contatoFrete;
    }

    public String getOrigem() {
        return origem;
    }

    public void setOrigem(String origem) {
        this.origem = origem;
    }

    public String getDestino() {
        return destino;
    }

    public void setDestino(String destino) {
        this.destino = destino;
    }

    public String getDescFrete() {
        return descFrete;
    }

    public void setDescFrete(String descFrete) {
        this.descFrete = descFrete;
    }

    /**
     * Reads the data field; the text comes back exactly as stored, with no formatting applied
     * despite the name.
     */
    public String getDataFormatada() {
        return data;
    }

    public void setDataFormatada(String data) {
        this.data = data;
    }

    public String getEmpresa() {
        return empresa;
    }

    public void setEmpresa(String empresa) {
        this.empresa = empresa;
    }

    public String getTipoVeiculo() {
        // Both null and the literal text "null" fall back to the default phrase. For example,
        // after setTipoVeiculo("null") this returns "Qualquer tipo de veiculo.".
        return (tipoVeiculo != null && !tipoVeiculo.equals("null") ? tipoVeiculo : "Qualquer tipo de veiculo.");
    }

    public void setTipoVeiculo(String tipo) {
        this.tipoVeiculo = tipo;
    }

    public String getEquipamento() {
        return Equipamento;
    }

    public void setEquipamento(String equipamento) {
        Equipamento = equipamento;
    }

    public String getTipoCarroceria() {
        // Unlike getTipoVeiculo, a null value here becomes the text "null", so callers comparing
        // against that string get the same result for a null field and for a stored "null".
        return (tipoCarroceria != null ? tipoCarroceria : "null");
    }

    public void setTipoCarroceria(String tipo) {
        this.tipoCarroceria = tipo;
    }

    public String getEspecie() {
        return especie;
    }

    public void setEspecie(String especie) {
        this.especie = especie;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getCaminhoImagem() {
        return caminhoImagem;
    }

    public void setCaminhoImagem(String caminhoImagem) {
        this.caminhoImagem = caminhoImagem;
    }

    public int getCodigoCidadeOrigem() {
        return codigoCidadeOrigem;
    }

    public void setCodigoCidadeOrigem(int codigoCidadeOrigem) {
        this.codigoCidadeOrigem = codigoCidadeOrigem;
    }

    public int getCodigoCidadeDestino() {
        return codigoCidadeDestino;
    }

    public void setCodigoCidadeDestino(int codigoCidadeDestino) {
        this.codigoCidadeDestino = codigoCidadeDestino;
    }

    public String getTelefone() {
        return telefone;
    }

    public void setTelefone(String telefone) {
        this.telefone = telefone;
    }

    public int getCodigo() {
        return codigo;
    }


    public int getAtivo() {
        return ativo;
    }

    public void setAtivo(int ativo) {
        this.ativo = ativo;
    }

    public void setCodigo(int codigo) {
        this.codigo = codigo;
    }

    public int getCodUsuario() {
        return codUsuario;
    }

    public void setCodUsuario(int codUsuario) {
        this.codUsuario = codUsuario;
    }

    public String getDataCadastro() {
        return dataCadastro;
    }

    public void setDataCadastro(String dataCadastro) {
        this.dataCadastro = dataCadastro;
    }

    public void setClassificacao(int classificacao) {
        this.classificacao = classificacao;
    }

    public int getClassificacao() {
        return classificacao;
    }

    public void setAcao(int acao) {
        this.acao = acao;
    }

    public int getAcao() {
        return acao;
    }

    public void setPeso(String peso) {
        this.peso = peso;
    }

    public String getPeso() {
        return peso;
    }

    /**
     * Writes the visualizacoes field; this QtyVisualizacao pair is the only access to it.
     */
    public void setQtyVisualizacao(int visualizacoes) {
        this.visualizacoes = visualizacoes;
    }

    public int getQtyVisualizacao() {
        return visualizacoes;
    }

    public void setPushQty(int qty) {
        this.pushQty = qty;
    }

    public int getPushQty() {
        return pushQty;
    }

    public boolean isFreteBI() {
        return freteBI;
    }

    public void setFreteBI(boolean freteBI) {
        this.freteBI = freteBI;
    }
}
