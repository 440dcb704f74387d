/*
 * Calls the DAL classes against the service that ComServico starts before each test and stops
 * after it, and checks what the app reads back. The tests cover login by email or plate,
 * registration and its completion, check-in, password reset, freight pages with views and
 * interest, CEP lookup, distance between cities, and the results with the service stopped. Each
 * test gets a new ServicoStub built from SEED and CIDADES, so a user registered or a check-in made
 * in one test is gone in the next.
 */
package com.alrolor.Dal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alrolor.ComServico;
import com.alrolor.Enums.FreteInteresse;
import com.alrolor.Enums.RetornoPadrao;
import com.alrolor.Enums.StatusLogin;
import com.alrolor.Enums.TipoUsuario;
import com.alrolor.Models.Cadastro;
import com.alrolor.Models.Cep;
import com.alrolor.Models.Frete;
import com.alrolor.Models.Localizacao;
import com.alrolor.Models.Login;
import com.alrolor.Models.RetornoFrete;
import com.alrolor.Models.Transportador;
import com.alrolor.Models.Veiculo;
import com.alrolor.polifreteandroid.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class DalServicoTest extends ComServico {

    /**
     * The login is an email or a plate, and the password always goes as Util.md5 of the plain
     * text.
     */
    @Test
    public void loginPorEmailOuPlacaERecusas() {
        Login login = LoginDAL.getLoginSite("joao@motorista.example", Util.md5("1234"));
        assertEquals(StatusLogin.CONECTADO, login.getStatus());
        assertEquals(TipoUsuario.TRANSPORTADOR, login.getTipoUsuario());
        Transportador joao = new Transportador(login);
        assertTrue(joao.isMontado());
        assertEquals("ABC-1234", joao.getVeiculo().getPlaca());
        assertEquals("Carreta", joao.getVeiculo().getVeiculoTipo());

        assertEquals("Maria Souza", new Transportador(LoginDAL.getLoginSite("XYZ-9876", Util.md5("abcd"))).getNome());
        // A wrong password and an unknown email give the same NAO_ENCONTRADO, so the status does
        // not tell which one failed.
        assertEquals(StatusLogin.NAO_ENCONTRADO, LoginDAL.getLoginSite("joao@motorista.example", Util.md5("errada")).getStatus());
        assertEquals(StatusLogin.NAO_ENCONTRADO, LoginDAL.getLoginSite("ninguem@motorista.example", Util.md5("1234")).getStatus());
        // For this account only the status code 3 carried by Transportador is checked, not the
        // login status.
        assertEquals(3, new Transportador(LoginDAL.getLoginSite("BLQ-0003", Util.md5("1234"))).getCodStatusUsuario());
        assertEquals(TipoUsuario.ANUNCIANTE, LoginDAL.getLoginSite("contato@rapidos.example", Util.md5("1234")).getTipoUsuario());
    }

    @Test
    public void cadastroCompletaEnderecoEVeiculo() {
        Cadastro cadastro = new Cadastro();
        cadastro.setTipoUsuario(TipoUsuario.TRANSPORTADOR);
        cadastro.setNome("Novo Motorista");
        cadastro.setEmail("novo@motorista.example");
        cadastro.setSenha("segredo");
        cadastro.setCnpjcpf("86288366757");
        assertEquals(RetornoPadrao.SUCESSO, UsuarioDAL.CadastraUsuario(cadastro));
        // Order of checks: with both email and CPF repeated, the answer is EMAIL_REPETIDO. A new
        // valid email then gives CPFCNPJ_REPETIDO, and an email without @ gives EMAIL_INVALIDO
        // even though the CPF is still repeated.
        assertEquals(RetornoPadrao.EMAIL_REPETIDO, UsuarioDAL.CadastraUsuario(cadastro));
        cadastro.setEmail("outro@motorista.example");
        assertEquals(RetornoPadrao.CPFCNPJ_REPETIDO, UsuarioDAL.CadastraUsuario(cadastro));
        cadastro.setEmail("sem-arroba");
        assertEquals(RetornoPadrao.EMAIL_INVALIDO, UsuarioDAL.CadastraUsuario(cadastro));

        Transportador novo = new Transportador(LoginDAL.getLoginSite("novo@motorista.example", Util.md5("segredo")));
        // A fresh registration logs in with both its address and its vehicle incomplete.
        assertTrue(novo.isEnderecoIncompleto());
        assertTrue(novo.isVeiculoIncompleto());

        cadastro.setCodigoCidade(10970);
        assertEquals(RetornoPadrao.SUCESSO, UsuarioDAL.CompletaCadastro(novo.getCodigo(), cadastro));
        Veiculo veiculo = new Veiculo();
        veiculo.setPlaca("NOV-1234");
        veiculo.setVeiculoTipo("Truck");
        veiculo.setVeiculoCarroceria("Sider");
        assertTrue(VeiculoDAL.CadastraVeiculo(novo.getCodigo(), veiculo));
        // Registering the same plate for the same user a second time returns false.
        assertFalse(VeiculoDAL.CadastraVeiculo(novo.getCodigo(), veiculo));

        // The plate just registered already works as a login.
        novo = new Transportador(LoginDAL.getLoginSite("NOV-1234", Util.md5("segredo")));
        assertFalse(novo.isEnderecoIncompleto() || novo.isVeiculoIncompleto());
        assertEquals("Campinas / SP", novo.getNomeCidadeEstadoUsuario());
    }

    @Test
    public void checkinNomeiaACidadeEOLoginSeguinteATraz() {
        Veiculo veiculo = new Veiculo();
        veiculo.setPlaca("ABC-1234");
        veiculo.setLatitude("-23.19");
        veiculo.setLongitude("-46.88");
        // The service turns -23.19, -46.88 into the city Jundiaí, code 12684, which the next login
        // reads back.
        assertTrue(VeiculoDAL.SetaCheckinAtivo(veiculo));

        Veiculo logado = new Transportador(LoginDAL.getLoginSite("ABC-1234", Util.md5("1234"))).getVeiculo();
        assertTrue(logado.isTemCheckin());
        assertEquals("Jundiaí", logado.getCidadeCheckin());
        assertEquals(12684, logado.getCodigoCidadeCheckin());
        // The date is compared as d/MM/yyyy, so the day has no leading zero and the month has one;
        // the time must be two digits, a colon and two digits.
        assertEquals(new SimpleDateFormat("d/MM/yyyy").format(new Date()), logado.getDataCheckin());
        assertTrue(logado.getHorarioCheckin().matches("\\d\\d:\\d\\d"));

        assertTrue(VeiculoDAL.SetaCheckinInativo("ABC-1234"));
        assertFalse(new Transportador(LoginDAL.getLoginSite("ABC-1234", Util.md5("1234"))).getVeiculo().isTemCheckin());
        // An unknown plate gives false, here and in EsqueciSenha.
        assertFalse(VeiculoDAL.SetaCheckinInativo("ZZZ-0000"));
    }

    @Test
    public void esqueciSenhaDaUmaSenhaNovaAPlacaConhecida() {
        assertTrue(VeiculoDAL.EsqueciSenha("ABC-1234"));
        // The new password is taken from what the service recorded as sent for that plate; after
        // that, the old password no longer logs in.
        String nova = servico.senhasEnviadas.get("ABC-1234");
        assertEquals(StatusLogin.CONECTADO, LoginDAL.getLoginSite("ABC-1234", Util.md5(nova)).getStatus());
        assertEquals(StatusLogin.NAO_ENCONTRADO, LoginDAL.getLoginSite("ABC-1234", Util.md5("1234")).getStatus());
        assertFalse(VeiculoDAL.EsqueciSenha("ZZZ-0000"));
    }

    @Test
    public void fretesEmPaginasComVisualizacaoEInteresse() {
        RetornoFrete pagina = FreteDAL.GetFretesEngineV3(0);
        // All 13 ads come on the first call with QtdPaginas 0, and page 1 of GetFretesV3 is empty.
        assertEquals(0, pagina.getQtdPaginas());
        assertEquals(13, pagina.getAnuncios().size());
        Frete frete = pagina.getAnuncios().get(0);
        assertEquals(101, frete.getCodigo());
        assertEquals("Campinas/SP", frete.getOrigem());
        assertEquals("Transportes Rápidos", frete.getEmpresa());
        assertEquals(0, FreteDAL.GetFretesV3(1).size());

        // The test takes GetFretesV3().get(0) as ad 101, so one view by user 1 shows as a count of
        // 1.
        assertTrue(FreteDAL.VisualizacaoAnuncio(1, 101));
        assertEquals(1, FreteDAL.GetFretesV3().get(0).getQtyVisualizacao());

        assertTrue(FreteDAL.SetNotificacoesFrete(101, 1, 10970, FreteInteresse.TEM_INTERESSE));
        assertTrue(FreteDAL.SetNotificacoesFrete(102, 1, 10970, FreteInteresse.SEM_INTERESSE));
        // Interest is kept as text of user codes, each led by a comma: user 1 alone gives ",1".
        assertEquals(",1", servico.busca("frete", "cod", "101").get("interessados"));
        assertEquals(",1", servico.busca("frete", "cod", "102").get("descartados"));
        // Changing one's mind moves the user from one list to the other.
        assertTrue(FreteDAL.SetNotificacoesFrete(101, 1, 10970, FreteInteresse.SEM_INTERESSE));
        assertEquals("", servico.busca("frete", "cod", "101").get("interessados"));
        // An unknown ad, 999, returns false.
        assertFalse(FreteDAL.SetNotificacoesFrete(999, 1, 10970, FreteInteresse.TEM_INTERESSE));
    }

    @Test
    public void cepConhecidoEDesconhecido() {
        // The CEP goes as an int, so it is written without a leading zero; a known CEP gives
        // resultado 1 and an unknown one gives 0.
        Cep cep = CepDAL.getDadosCEP(1310100);
        assertEquals(1, cep.getResultado());
        assertEquals("São Paulo", cep.getCidade());
        assertEquals("Paulista", cep.getLogradouro());
        assertEquals(0, CepDAL.getDadosCEP(99999999).getResultado());
    }

    @Test
    public void distanciaEntreCidades() {
        // City names are accepted with or without spaces around the slash.
        Localizacao localizacao = GoogleDAL.getDistanciaGoogleApis("Campinas / SP", "São Paulo/SP");
        assertEquals(100, localizacao.getDistanciaKm());
        assertEquals("1 hora 40 min", localizacao.getTempoViagem());
        Localizacao desconhecida = GoogleDAL.getDistanciaGoogleApis("Campinas / SP", "Atlântida / XX");
        // An unknown city gives 0 km and an empty time text, not null.
        assertEquals(0, desconhecida.getDistanciaKm());
        assertEquals("", desconhecida.getTempoViagem());
    }

    @Test
    public void semServicoNaoHaConexaoNemResposta() {
        assertTrue(WebService.conexaoOk());
        // With the service stopped mid-test, login reports NAO_ENCONTRADO, the CEP keeps its
        // starting -1, the freight list is still not null, and SalvaDados gives ERRO.
        servico.para();
        assertFalse(WebService.conexaoOk());
        assertEquals(StatusLogin.NAO_ENCONTRADO, LoginDAL.getLoginSite("joao@motorista.example", Util.md5("1234")).getStatus());
        assertEquals(-1, CepDAL.getDadosCEP(1310100).getResultado());
        assertNotNull(FreteDAL.GetFretesV3());
        assertEquals(RetornoPadrao.ERRO, UsuarioDAL.SalvaDados(1, "10970"));
    }
}
