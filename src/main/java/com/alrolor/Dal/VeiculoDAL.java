/*
 * Sends vehicle registration, edits and check-ins to the app's web service, and reads back the
 * user's vehicles and the vehicle makes. The calls that change something share the helper veiculo
 * for the four fields that adding and editing have in common. They read the reply with
 * Respostas.sucesso, so only "true" counts as done. The list calls read a named array through
 * Respostas.lista and map each entry to a model, giving an empty list when the service does not
 * answer.
 */
package com.alrolor.Dal;

import com.alrolor.Models.Marca;
import com.alrolor.Models.Veiculo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

import java.util.ArrayList;
import java.util.List;

public class VeiculoDAL {

    /** Asks for a new password for the plate's user; false when the plate is not known. */
    public static boolean EsqueciSenha(String placa) {
        SoapObject pedido = WebService.pedido("EsqueciSenha");
        pedido.addProperty("placa", placa);
        // No reply also gives false, so the caller cannot tell an unknown plate from a failed
        // call.
        return Respostas.sucesso(WebService.chama(pedido));
    }

    /** Registers the vehicle of the registration's last step. */
    public static boolean CadastraVeiculo(int codUsuario, Veiculo veiculo) {
        // The helper adds codUsuario, carroceria, tipoVeiculo and placa first, and the full
        // registration then appends the vehicle's remaining data to the same call.
        SoapObject pedido = veiculo(WebService.pedido("CadastraVeiculo"), codUsuario, veiculo.getVeiculoCarroceria(), veiculo.getVeiculoTipo(), veiculo.getPlaca());
        pedido.addProperty("marca", veiculo.getMarca());
        pedido.addProperty("modelo", veiculo.getModelo());
        pedido.addProperty("cor", veiculo.getCor());
        pedido.addProperty("ano", veiculo.getAno());
        pedido.addProperty("capacidade", veiculo.getCapacidade());
        pedido.addProperty("antt", veiculo.getAntt());
        pedido.addProperty("perfilCarga", veiculo.getPerfilCarga());
        pedido.addProperty("rastreador", veiculo.getRastreador());
        pedido.addProperty("empresaRastreador", veiculo.getEmpresaRastreador());
        return Respostas.sucesso(WebService.chama(pedido));
    }

    /** Adds a vehicle, its types given by name. */
    public static boolean CadastraVeiculo(int codUsuario, String carroceria, String tipoVeiculo, String placa) {
        // This short form sends only the four shared fields, with the two types given as the names
        // the caller chose.
        return Respostas.sucesso(WebService.chama(veiculo(WebService.pedido("CadastraVeiculo"), codUsuario, carroceria, tipoVeiculo, placa)));
    }

    /** Changes the types of the user's vehicle with that plate. */
    public static boolean EditaVeiculo(String codUsuario, String carroceria, String tipoVeiculo, String placa) {
        // The user's code goes as text here; the helper takes an Object so that both forms fit
        // addProperty.
        return Respostas.sucesso(WebService.chama(veiculo(WebService.pedido("EditaVeiculo"), codUsuario, carroceria, tipoVeiculo, placa)));
    }

    /**
     * Returns the same call it was given, so callers can chain it straight into WebService.chama.
     */
    private static SoapObject veiculo(SoapObject pedido, Object codUsuario, String carroceria, String tipoVeiculo, String placa) {
        pedido.addProperty("codUsuario", codUsuario);
        pedido.addProperty("carroceria", carroceria);
        pedido.addProperty("tipoVeiculo", tipoVeiculo);
        pedido.addProperty("placa", placa);
        return pedido;
    }

    /** The user's vehicles; none when the service does not answer. */
    public static List<Veiculo> GetVeiculosAll(int codUsuario) {
        SoapObject pedido = WebService.pedido("GetVeiculosAll");
        pedido.addProperty("codUsuario", codUsuario);
        JSONArray lista = Respostas.lista(WebService.chama(pedido), "Veiculos");
        List<Veiculo> veiculos = new ArrayList<Veiculo>();
        for (int i = 0; i < lista.length(); i++) {
            JSONObject obj = lista.optJSONObject(i);
            Veiculo veiculo = new Veiculo();
            // Only the code, the plate and the two type names are read; a missing number becomes 0
            // and missing text an empty string.
            veiculo.setCodVeiculo(obj.optInt("codVeiculo"));
            veiculo.setPlaca(obj.optString("placa"));
            veiculo.setVeiculoTipo(obj.optString("TipoVeiculo"));
            veiculo.setVeiculoCarroceria(obj.optString("TipoCarroceria"));
            veiculos.add(veiculo);
        }
        return veiculos;
    }

    /**
     * Returns the vehicle makes from GetMarcasAll, each with its code and name, or none when the
     * service does not answer.
     */
    public static List<Marca> getMarcasAll() {
        JSONArray lista = Respostas.lista(WebService.chama(WebService.pedido("GetMarcasAll")), "Marcas");
        List<Marca> marcas = new ArrayList<Marca>();
        for (int i = 0; i < lista.length(); i++) {
            Marca marca = new Marca();
            marca.setCodigo(lista.optJSONObject(i).optInt("codMarcaVeiculo"));
            marca.setDescricao(lista.optJSONObject(i).optString("descMarcaVeiculo"));
            marcas.add(marca);
        }
        return marcas;
    }

    /** Checks the vehicle in where its coordinates are; the service names the city. */
    public static boolean SetaCheckinAtivo(Veiculo veiculo) {
        SoapObject pedido = WebService.pedido("SetaCheckinAtivo");
        pedido.addProperty("placa", veiculo.getPlaca());
        // The coordinates go as the Veiculo holds them, and the vehicle is identified by its
        // plate, not by codVeiculo.
        pedido.addProperty("latitude", veiculo.getLatitude());
        pedido.addProperty("longitude", veiculo.getLongitude());
        return Respostas.sucesso(WebService.chama(pedido));
    }

    /** Checks the vehicle out: its driver is busy. */
    public static boolean SetaCheckinInativo(String placa) {
        SoapObject pedido = WebService.pedido("SetaCheckinInativo");
        // Checking out needs only the plate.
        pedido.addProperty("placa", placa);
        return Respostas.sucesso(WebService.chama(pedido));
    }
}
