/*
 * Holds one vehicle's registration data and its latest check-in (city, coordinates, date and time)
 * as a mutable bean with paired getters and setters. Numeric codes start at 0 and text fields at
 * null until a setter fills them. Latitude, longitude and the user's city are reached through
 * accessors whose names differ from their fields. EngineManager builds one with only the plate,
 * latitude and longitude set to report an active check-in.
 */
package com.alrolor.Models;

public class Veiculo {

    /**
     * Read and written through setCidadeUsuario and getCidadeUsuario, not through accessors named
     * after the field; it is kept apart from codigoCidadeCheckin.
     */
    protected int codigoCidade;
    private boolean temCheckin;
    /**
     * All four codes start at 0, codigoCidadeCheckin by the int default. EngineManager treats a
     * vehicle code of 0 as unset and falls back to the vehicle stored in the database.
     */
    private int codigoCidadeCheckin, codVeiculo = 0
            , codigoCheckin = 0, rastreador = 0;
    private String veiculoCarroceria, veiculoTipo, antt, marca,
            modelo, cor, ano, capacidade,
            perfilCarga, empresaRastreador
            , cidadeCheckin, latitudeCheckin
            , longitudeCheckin, horarioCheckin
            , dataCheckin, placa;

    public String getAntt() {
        return antt;
    }

    public void setAntt(String antt) {
        this.antt = antt;
    }

    public String getMarca() {
        return marca;
    }

    public void setMarca(String marca) {
        this.marca = marca;
    }

    public String getModelo() {
        return modelo;
    }

    public void setModelo(String modelo) {
        this.modelo = modelo;
    }

    public String getCor() {
        return cor;
    }

    public void setCor(String cor) {
        this.cor = cor;
    }

    public String getAno() {
        return ano;
    }

    public void setAno(String ano) {
        this.ano = ano;
    }

    public String getCapacidade() {
        return capacidade;
    }

    public void setCapacidade(String capacidade) {
        this.capacidade = capacidade;
    }

    public String getPerfilCarga() {
        return perfilCarga;
    }

    public void setPerfilCarga(String perfilCarga) {
        this.perfilCarga = perfilCarga;
    }

    public int getRastreador() {
        return rastreador;
    }

    public void setRastreador(int rastreador) {
        this.rastreador = rastreador;
    }

    public String getEmpresaRastreador() {
        return empresaRastreador;
    }

    public void setEmpresaRastreador(String empresaRastreador) {
        this.empresaRastreador = empresaRastreador;
    }

    public int getCodVeiculo() {
        return codVeiculo;
    }

    /**
     * A null body type comes back as the four-character text "null", not a null reference, so
     * callers always get a String.
     */
    public String getVeiculoCarroceria() {
        return (this.veiculoCarroceria != null)?veiculoCarroceria:"null";
    }

    public void setVeiculoCarroceria(String veiculoCarroceria) {
        this.veiculoCarroceria = veiculoCarroceria;
    }

    /**
     * Same rule as the body type: null is returned as the text "null".
     */
    public String getVeiculoTipo() {
        return (this.veiculoTipo != null)?veiculoTipo:"null";
    }

    public void setVeiculoTipo(String veiculoTipo) {
        this.veiculoTipo = veiculoTipo;
    }

    public void setCodVeiculo(int codVeiculo) {
        this.codVeiculo = codVeiculo;
    }

    /**
     * The latitude exposed here is the check-in latitude; getLongitude pairs with
     * latitudeCheckin's counterpart in the same way.
     */
    public String getLatitude() {
        return latitudeCheckin;
    }

    public void setLatitude(String latitude) {
        this.latitudeCheckin = latitude;
    }

    public String getLongitude() {
        return longitudeCheckin;
    }

    public void setLongitude(String longitude) {
        this.longitudeCheckin = longitude;
    }

    /**
     * False until set, since boolean fields default to false.
     */
    public boolean isTemCheckin() {
        return temCheckin;
    }

    public void setTemCheckin(boolean temCheckin) {
        this.temCheckin = temCheckin;
    }

    public String getCidadeCheckin() {
        return cidadeCheckin;
    }

    public void setCidadeCheckin(String cidadeCheckin) {
        this.cidadeCheckin = cidadeCheckin;
    }

    public String getHorarioCheckin() {
        return horarioCheckin;
    }

    public void setHorarioCheckin(String horarioCheckin) {
        this.horarioCheckin = horarioCheckin;
    }

    public String getDataCheckin() {
        return dataCheckin;
    }

    public void setDataCheckin(String dataCheckin) {
        this.dataCheckin = dataCheckin;
    }

    public int getCodigoCheckin() {
        return codigoCheckin;
    }

    public void setCodigoCheckin(int codigoCheckin) {
        this.codigoCheckin = codigoCheckin;
    }

    public String getPlaca() {
        return placa;
    }

    public void setPlaca(String placa) {
        this.placa = placa;
    }

    public int getCodigoCidadeCheckin() {
        return codigoCidadeCheckin;
    }

    public void setCodigoCidadeCheckin(int codigoCidadeCheckin) {
        this.codigoCidadeCheckin = codigoCidadeCheckin;
    }


    /**
     * The city code given here goes to codigoCidade, not to the check-in city code.
     */
    public void setCidadeUsuario(int codcidade) {
        this.codigoCidade = codcidade;
    }

    public int getCidadeUsuario() {
        return codigoCidade;
    }

    public Veiculo get(int position) {
        return null;
    }
}
