/*
 * Sends user registration and account changes to the app's web service and reads the user's
 * notices. Each method builds a call named after itself, adds its arguments in order and sends it
 * through WebService.chama. The write calls map the text reply to a RetornoPadrao with
 * Respostas.retornoPadrao, so an unknown reply, or no reply at all, comes back as ERRO.
 * VerificaAvisos instead reads the Avisos list, which is empty when nothing comes back.
 */
package com.alrolor.Dal;

import com.alrolor.Enums.RetornoPadrao;
import com.alrolor.Models.Aviso;
import com.alrolor.Models.Cadastro;

import org.json.JSONArray;
import org.ksoap2.serialization.SoapObject;

import java.util.ArrayList;
import java.util.List;

public class UsuarioDAL {

    /** Registers the user of the first step; the password goes in plain text. */
    public static RetornoPadrao CadastraUsuario(Cadastro cadastro) {
        SoapObject pedido = WebService.pedido("CadastraUsuario");
        // A null type is sent as an empty string instead of failing; otherwise the enum constant's
        // name is sent.
        pedido.addProperty("tipoUsuario", cadastro.getTipoUsuario() != null ? cadastro.getTipoUsuario().name() : "");
        pedido.addProperty("tipoPerfil", cadastro.getTipoPerfil() != null ? cadastro.getTipoPerfil().name() : "");
        pedido.addProperty("nome", cadastro.getNome());
        pedido.addProperty("email", cadastro.getEmail());
        pedido.addProperty("senha", cadastro.getSenha());
        pedido.addProperty("cpfCnpj", cadastro.getCnpjcpf());
        // The remaining fields go as the Cadastro holds them, with no formatting or checks here.
        pedido.addProperty("dataNascimento", cadastro.getDataNascimento());
        pedido.addProperty("telefone", cadastro.getTelefone());
        pedido.addProperty("telefone1", cadastro.getTelefone1());
        pedido.addProperty("telefone2", cadastro.getTelefone2());
        pedido.addProperty("telefone3", cadastro.getTelefone3());
        pedido.addProperty("telefone4", cadastro.getTelefone4());
        pedido.addProperty("cartaoFrete", cadastro.getCartaoFrete());
        // Any reply text that is not exactly a RetornoPadrao name after trimming, an empty reply
        // included, becomes ERRO.
        return Respostas.retornoPadrao(WebService.chama(pedido));
    }

    /** Completes the user's address; the city is its code in the local table. */
    public static RetornoPadrao CompletaCadastro(int codUsuario, Cadastro cadastro) {
        SoapObject pedido = WebService.pedido("CompletaCadastro");
        pedido.addProperty("codUsuario", codUsuario);
        pedido.addProperty("cep", cadastro.getCep());
        pedido.addProperty("endereco", cadastro.getEndereco());
        pedido.addProperty("numero", cadastro.getNumero());
        pedido.addProperty("complemento", cadastro.getComplemento());
        pedido.addProperty("bairro", cadastro.getBairro());
        pedido.addProperty("codCidade", cadastro.getCodigoCidade());
        return Respostas.retornoPadrao(WebService.chama(pedido));
    }

    /**
     * Changes name, password and city, checked against the current password (its Util.md5). An
     * empty new password or a city code of 0 keeps the old one.
     */
    public static RetornoPadrao AlteraDados(int codUsuario, String nome, String senhaAtual, String novaSenha, int codCidade) {
        SoapObject pedido = WebService.pedido("AlteraDados");
        pedido.addProperty("codUsuario", codUsuario);
        pedido.addProperty("nome", nome);
        // Both passwords go as the caller gives them; hashing the current one is left to the
        // caller.
        pedido.addProperty("senhaAtual", senhaAtual);
        pedido.addProperty("novaSenha", novaSenha);
        pedido.addProperty("codCidade", codCidade);
        return Respostas.retornoPadrao(WebService.chama(pedido));
    }

    /** Saves the user's city. */
    public static RetornoPadrao SalvaDados(int codUsuario, String codCidade) {
        SoapObject pedido = WebService.pedido("SalvaDados");
        pedido.addProperty("codUsuario", codUsuario);
        // Unlike AlteraDados, this method sends the city code as text.
        pedido.addProperty("codCidade", codCidade);
        return Respostas.retornoPadrao(WebService.chama(pedido));
    }

    /** The notices for the user; none when the service does not answer. */
    public static List<Aviso> VerificaAvisos(int codUsuario) {
        SoapObject pedido = WebService.pedido("VerificaAvisos");
        pedido.addProperty("codUsuario", codUsuario);
        // An empty or non-JSON reply gives an empty list, so the loop does not run.
        JSONArray lista = Respostas.lista(WebService.chama(pedido), "Avisos");
        List<Aviso> avisos = new ArrayList<Aviso>();
        for (int i = 0; i < lista.length(); i++) {
            Aviso aviso = new Aviso();
            // Only descAviso is read, and a missing one becomes an empty string.
            aviso.setDescAviso(lista.optJSONObject(i).optString("descAviso"));
            avisos.add(aviso);
        }
        return avisos;
    }
}
