/*
 * Reads freight adverts from the app's web service one page at a time, and reports a driver's
 * views and interest back to it. GetFretesV3 without a page asks for page 0 and hands off to the
 * paged form. The paged form takes only the adverts from GetFretesEngineV3. The engine sends the
 * page, reads the paging counts and maps each element of Anuncios through frete. The two report
 * calls send their codes and read the reply with Respostas.sucesso.
 */
package com.alrolor.Dal;

import com.alrolor.Enums.FreteInteresse;
import com.alrolor.Models.Frete;
import com.alrolor.Models.RetornoFrete;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

import java.util.ArrayList;
import java.util.List;

public class FreteDAL {

    /** The first page of the active freights. */
    public static List<Frete> GetFretesV3() {
        return GetFretesV3(0);
    }

    /** A page of the active freights; none when the service does not answer. */
    public static List<Frete> GetFretesV3(int pagina) {
        List<Frete> fretes = GetFretesEngineV3(pagina).getAnuncios();
        // Turns the null Anuncios of a failed or incomplete reply into an empty list, so callers
        // can iterate without a check.
        return fretes != null ? fretes : new ArrayList<Frete>();
    }

    /**
     * A page of the active freights with the paging counts. With no reply QtdPaginas is 0 and
     * Anuncios null.
     */
    public static RetornoFrete GetFretesEngineV3(int pagina) {
        SoapObject pedido = WebService.pedido("GetFretesV3");
        // Pages are counted from 0, as the no-argument form shows.
        pedido.addProperty("pagina", pagina);
        RetornoFrete retorno = new RetornoFrete();
        try {
            // A failed call returns "", which is not JSON, so control lands in the catch with
            // every field at its default.
            JSONObject json = new JSONObject(WebService.chama(pedido));
            // The counts are set before Anuncios is read, so a reply without that array keeps them
            // while Anuncios stays null.
            retorno.setCodigo(json.optInt("Codigo"));
            retorno.setError(json.optInt("Error"));
            retorno.setResultado(json.optInt("Resultado"));
            retorno.setItems(json.optInt("Items"));
            retorno.setTotalItems(json.optInt("TotalItems"));
            retorno.setQtdPaginas(json.optInt("QtdPaginas"));
            retorno.setCache(json.optBoolean("Cache"));
            JSONArray anuncios = json.getJSONArray("Anuncios");
            List<Frete> fretes = new ArrayList<Frete>();
            // If any element is not an object, the exception skips setAnuncios, so the whole page
            // is dropped rather than part of it.
            for (int i = 0; i < anuncios.length(); i++) {
                fretes.add(frete(anuncios.getJSONObject(i)));
            }
            retorno.setAnuncios(fretes);
        } catch (JSONException e) {
            // no reply
        }
        return retorno;
    }

    private static Frete frete(JSONObject obj) {
        Frete frete = new Frete();
        // A missing codFrete reads as -1, unlike the other numbers, which read as 0; missing text
        // reads as an empty string.
        frete.setCodigo(obj.optInt("codFrete", -1));
        frete.setCodUsuario(obj.optInt("codUsuarioCadastrado"));
        frete.setDataFormatada(obj.optString("DataFormatada"));
        frete.setOrigem(obj.optString("DescCidadeOrigem"));
        frete.setDestino(obj.optString("DescCidadeDestino"));
        frete.setEmpresa(obj.optString("DescEmpresa"));
        frete.setTelefone(obj.optString("Telefone"));
        frete.setContatoFrete(obj.optString("ContatoFrete"));
        frete.setPeso(obj.optString("peso"));
        frete.setValor(obj.optString("vlrFrete"));
        frete.setEspecie(obj.optString("DescEspecie"));
        frete.setLatitude(obj.optString("latitudeOrigem"));
        frete.setLongitude(obj.optString("longitudeOrigem"));
        frete.setTipoCarroceria(obj.optString("DescTipoCarroceria"));
        frete.setTipoVeiculo(obj.optString("DescTipoVeiculo"));
        frete.setCaminhoImagem(obj.optString("CaminhoImagem"));
        frete.setCodigoCidadeOrigem(obj.optInt("codCidadeOrigem"));
        frete.setCodigoCidadeDestino(obj.optInt("codCidadeDestino"));
        frete.setDescFrete(obj.optString("descFrete"));
        frete.setDataCadastro(obj.optString("dtaCadastro"));
        frete.setAtivo(obj.optInt("indAtivo"));
        frete.setQtyVisualizacao(obj.optInt("qtdVisualizacao"));
        return frete;
    }

    /** Reports that the vehicle's driver saw the freight. */
    public static boolean VisualizacaoAnuncio(int codVeiculo, int codFrete) {
        SoapObject pedido = WebService.pedido("VisualizacaoAnuncio");
        pedido.addProperty("codVeiculo", codVeiculo);
        pedido.addProperty("codFrete", codFrete);
        // Only a reply of "true", in any case, counts as success; no reply gives false.
        return Respostas.sucesso(WebService.chama(pedido));
    }

    /** Reports the user's interest, or lack of it, in the freight, from the check-in city. */
    public static boolean SetNotificacoesFrete(int codFrete, int codUsuario, int codCidadeCheckin, FreteInteresse interesse) {
        SoapObject pedido = WebService.pedido("SetNotificacoesFrete");
        pedido.addProperty("codFrete", codFrete);
        pedido.addProperty("codUsuario", codUsuario);
        pedido.addProperty("codCidade", codCidadeCheckin);
        // The interest is sent as the enum constant's name.
        pedido.addProperty("interesse", interesse.name());
        return Respostas.sucesso(WebService.chama(pedido));
    }
}
