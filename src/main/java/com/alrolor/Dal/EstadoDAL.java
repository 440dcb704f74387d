package com.alrolor.Dal;

import java.util.ArrayList;
import java.util.List;

/**
 * The 27 states: full name, UF and IBGE code, the codes the city table keeps.
 */
public class EstadoDAL {

    private static final String[][] ESTADOS = {
            {"Acre", "AC", "12"}, {"Alagoas", "AL", "27"}, {"Amapá", "AP", "16"},
            {"Amazonas", "AM", "13"}, {"Bahia", "BA", "29"}, {"Ceará", "CE", "23"},
            {"Distrito Federal", "DF", "53"}, {"Espírito Santo", "ES", "32"}, {"Goiás", "GO", "52"},
            {"Maranhão", "MA", "21"}, {"Mato Grosso", "MT", "51"}, {"Mato Grosso do Sul", "MS", "50"},
            {"Minas Gerais", "MG", "31"}, {"Pará", "PA", "15"}, {"Paraíba", "PB", "25"},
            {"Paraná", "PR", "41"}, {"Pernambuco", "PE", "26"}, {"Piauí", "PI", "22"},
            {"Rio de Janeiro", "RJ", "33"}, {"Rio Grande do Norte", "RN", "24"}, {"Rio Grande do Sul", "RS", "43"},
            {"Rondônia", "RO", "11"}, {"Roraima", "RR", "14"}, {"Santa Catarina", "SC", "42"},
            {"São Paulo", "SP", "35"}, {"Sergipe", "SE", "28"}, {"Tocantins", "TO", "17"}};

    private static final int NOME = 0, UF = 1, CODIGO = 2;

    /** The states' names, in alphabetical order. */
    public static List<String> MontaComboEstados() {
        List<String> nomes = new ArrayList<String>();
        for (String[] estado : ESTADOS) {
            nomes.add(estado[NOME]);
        }
        return nomes;
    }

    /** The IBGE code of the state with that name, or 0. */
    public static int getCodigoEstado(String nome) {
        String[] estado = busca(NOME, nome);
        return estado != null ? Integer.parseInt(estado[CODIGO]) : 0;
    }

    /** The IBGE code of the state with that UF, or 0. */
    public static int getCodigoFromSiglas(String siglas) {
        String[] estado = busca(UF, siglas);
        return estado != null ? Integer.parseInt(estado[CODIGO]) : 0;
    }

    /** The UF of the state with that IBGE code, or "". */
    public static String getSiglasFromCodigo(int codigo) {
        String[] estado = busca(CODIGO, String.valueOf(codigo));
        return estado != null ? estado[UF] : "";
    }

    /** The UF of the state with that name, or "". */
    public static String getSiglasFromEstado(String nome) {
        String[] estado = busca(NOME, nome);
        return estado != null ? estado[UF] : "";
    }

    private static String[] busca(int campo, String valor) {
        for (String[] estado : ESTADOS) {
            if (estado[campo].equalsIgnoreCase(valor == null ? "" : valor.trim())) {
                return estado;
            }
        }
        return null;
    }
}
