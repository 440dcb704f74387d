package com.alrolor.polifreteandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alrolor.App;
import com.alrolor.ComServico;
import com.alrolor.Dal.LoginDAL;
import com.alrolor.Dal.UsuarioDAL;
import com.alrolor.Dal.VeiculoDAL;
import com.alrolor.Enums.StatusCheckin;
import com.alrolor.Enums.TipoUsuario;
import com.alrolor.Models.Cadastro;
import com.alrolor.Models.Checkin;
import com.alrolor.Models.Veiculo;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeEDadosTest extends ComServico {

    /** The home screen of a carrier who logged in from the start. */
    static Activity home(String usuario, String senha) throws Exception {
        // Fine-location permission and an enabled GPS provider are set before the login, because
        // the tests below expect the home to ask for a fix as soon as it opens.
        shadowOf(App.application()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager gps = (LocationManager) App.application().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The login goes through the same path as InicioELoginTest: splash, wait for the city
        // table, type the credentials, tap the button. The next started activity is taken as the
        // home.
        InicioELoginTest.entra(InicioELoginTest.telaDeLogin(), usuario, senha);
        Activity home = App.proxima();
        App.aguarda(300);
        return home;
    }

    /** A location fix, as the device's GPS gives it. */
    static void posicao(double latitude, double longitude) throws InterruptedException {
        // The fix names the GPS provider, the one home() enabled. It is stamped with the current
        // clock.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        // The fix is pushed through the shadow LocationManager to whatever listeners the app
        // registered. The pause after it gives the check-in call room to run.
        shadowOf((LocationManager) App.application().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        App.aguarda(800);
    }

    @Test
    public void checkinPeloGpsMostraACidadeNoMapa() throws Exception {
        // João has no check-in, so the home asks the GPS for one at once.
        Activity home = home("joao@motorista.example", "1234");
        posicao(-23.186, -46.884);
        App.espera(Duration.ofSeconds(2));

        assertEquals("Você está em Jundiaí", App.texto(home, R.id.txtChInAtivo));
        assertEquals(View.VISIBLE, home.findViewById(R.id.rlCheckInAtivo).getVisibility());
        assertEquals("Jundiaí", servico_cidade("ABC-1234", "1234"));
        List<Marker> marcadores = ((SupportMapFragment) ((AlrolorActivity) home).getSupportFragmentManager()
                .findFragmentById(R.id.mapa)).getMap().getMarkers();
        // The user's own marker is taken as the last one added to the map. Its title is "Voce",
        // without an accent.
        assertEquals("Voce", marcadores.get(marcadores.size() - 1).getTitle());
        assertEquals(-23.186, marcadores.get(marcadores.size() - 1).getPosition().latitude, 1e-6);
        assertEquals(12684, App.manager().getDB().getCodCidadeCheckin());
    }

    @Test
    public void checkinComOLoginRecusadoGuardaAPosicao() throws Exception {
        Activity home = home("joao@motorista.example", "1234");
        // Meanwhile the password was changed on the site, so the login after the check-in fails.
        servico.busca("usuario", "email", "joao@motorista.example").put("senha", com.alrolor.stub.ServicoStub.md5("nova"));
        posicao(-23.186, -46.884);
        App.espera(Duration.ofSeconds(2));
        // Although that login is refused, the local store still keeps the fix's latitude as text,
        // and the in-memory vehicle keeps its plate.
        assertEquals("-23.186", App.manager().getDB().getVeiculo().getLatitude());
        assertEquals("ABC-1234", App.manager().getVeiculo().getPlaca());
    }

    private String servico_cidade(String placa, String senha) {
        // Works only while servico is running. It logs in with the plate as the login and the
        // hashed password, and reads the city from the returned vehicle.
        return new com.alrolor.Models.Transportador(LoginDAL.getLoginSite(placa, Util.md5(senha))).getVeiculo().getCidadeCheckin();
    }

    /** Taps the top button, which the screen shows with that text. */
    private static void tocaNoTopo(Activity home, int id, String texto) {
        // The button's visibility and its first child's text are checked before the tap. A test in
        // the wrong state then fails here instead of tapping a hidden view.
        View botao = home.findViewById(id);
        assertEquals(View.VISIBLE, botao.getVisibility());
        assertEquals(texto, ((TextView) ((ViewGroup) botao).getChildAt(0)).getText().toString());
        App.toca(botao);
    }

    @Test
    public void ocupadoEDisponivelPeloTopoOnlineEOffline() throws Exception {
        Activity home = home("maria@motorista.example", "abcd");
        tocaNoTopo(home, R.id.llDisponivel, "Estou disponível · toque para ficar ocupado");
        App.aguarda(500);
        assertEquals(View.VISIBLE, home.findViewById(R.id.llNoCheckInAtivo).getVisibility());
        assertEquals(null, servico.busca("veiculo", "placa", "XYZ-9876").get("codigoCheckin"));

        tocaNoTopo(home, R.id.llOcupado, "Estou ocupado · toque para ficar disponível");
        posicao(-25.43, -49.27);
        App.espera(Duration.ofSeconds(2));
        assertEquals("Você está em Curitiba", App.texto(home, R.id.txtChInAtivo));
        assertEquals("Curitiba", servico_cidade("XYZ-9876", "abcd"));

        // Stopping the HTTP server makes the next tap fail to reach the service. The screen stays
        // on busy, and the request is kept in the local store as an INATIVO check-in for the
        // plate.
        servico.para();
        tocaNoTopo(home, R.id.llDisponivel, "Estou disponível · toque para ficar ocupado");
        App.aguarda(500);
        assertEquals(View.VISIBLE, home.findViewById(R.id.llOcupado).getVisibility());
        Checkin fila = App.manager().getDB().getNotificacoesCheckin();
        assertEquals(StatusCheckin.INATIVO, fila.getAcao());
        assertEquals("XYZ-9876", fila.getPlaca());
    }

    @Test
    public void trocarDeUsuarioEBotoesDaHome() throws Exception {
        Activity home = home("maria@motorista.example", "abcd");
        // The two arrays run in parallel: index i holds a button and the activity its tap must
        // start. getNextStartedActivity pops one intent per tap, so each step sees only its own
        // tap.
        int[] botoes = {R.id.llFretesProximos, R.id.llBuscaFretes, R.id.llMinhasOfertas, R.id.llMeusDados,
                R.id.llMeusVeiculos, R.id.llCustoViagem, R.id.llAtendimento};
        Class<?>[] telas = {FretesProximosActivity.class, BuscarFretesActivity.class, MinhasOfertasActivity.class,
                MeusDadosActivity.class, MeusVeiculosActivity.class, CustoViagemActivity.class, AtendimentoActivity.class};
        for (int i = 0; i < botoes.length; i++) {
            App.toca(home.findViewById(botoes[i]));
            assertEquals(telas[i].getName(), shadowOf(App.application()).getNextStartedActivity().getComponent().getClassName());
        }
        // AtendimentoActivity is opened directly to check that its screen text includes
        // "[Atendimento]".
        assertTrue(App.textos(App.abre(new Intent(App.application(), AtendimentoActivity.class))).contains("[Atendimento]"));

        // Logout asks for confirmation. The positive button returns to MainActivity and resets the
        // stored user code to 0.
        App.toca(home.findViewById(R.id.llSair));
        assertTrue(App.mensagem(), App.mensagem().contains("Deseja trocar de usuario?"));
        App.tocaBotao(DialogInterface.BUTTON_POSITIVE);
        assertEquals(MainActivity.class, App.proxima().getClass());
        assertEquals(0, App.manager().getDB().getCodUsuario());
    }

    @Test
    public void cidadeQueFaltaESalvaEmDadosRestantes() throws Exception {
        Cadastro cadastro = new Cadastro();
        cadastro.setTipoUsuario(TipoUsuario.TRANSPORTADOR);
        cadastro.setNome("Sem Cidade");
        cadastro.setEmail("sem.cidade@motorista.example");
        cadastro.setSenha("1234");
        UsuarioDAL.CadastraUsuario(cadastro);
        int codUsuario = Integer.parseInt(servico.busca("usuario", "email", "sem.cidade@motorista.example").get("cod"));
        VeiculoDAL.CadastraVeiculo(codUsuario, "Baú", "Carreta", "SCD-1234");
        // Stored from an earlier session, with no city yet.
        App.manager().getDB().setUsuario(LoginDAL.getLoginSite("SCD-1234", Util.md5("1234")).getJson(), "SCD-1234", Util.md5("1234"));
        // The local store already holds a user, as the line above fills it, so MainActivity goes
        // past the login and reports the incomplete registration.
        App.abre(new Intent(App.application(), MainActivity.class));
        App.proxima();
        assertTrue(App.mensagem(), App.mensagem().contains("cadastro incompleto"));
        App.tocaBotao(DialogInterface.BUTTON_POSITIVE);
        Activity dados = App.proxima();
        assertEquals(DadosRestanteActivity.class, dados.getClass());

        android.widget.AutoCompleteTextView cidade = (android.widget.AutoCompleteTextView) dados.findViewById(R.id.txtCidadeEstadoUpdate);
        @SuppressWarnings("unchecked") android.widget.ArrayAdapter<String> sugestoes = (android.widget.ArrayAdapter<String>) cidade.getAdapter();
        assertTrue(sugestoes.getPosition("Campinas / SP") >= 0);
        cidade.setText("Campinas / SP");
        App.toca(dados.findViewById(R.id.btnSalvarDados));
        App.aguarda(700);
        assertEquals("10970", servico.busca("usuario", "email", "sem.cidade@motorista.example").get("codCidade"));
        // Logged in again with the stored password: the stored user has the city, the app its vehicle.
        assertEquals(10970, App.manager().getDB().getVeiculo().getCidadeUsuario());
        assertEquals("SCD-1234", App.manager().getVeiculo().getPlaca());
    }

    @Test
    public void meusDadosMudaNomeSenhaECidade() throws Exception {
        home("joao@motorista.example", "1234");
        Activity dados = App.abre(new Intent(App.application(), MeusDadosActivity.class));
        assertEquals("João da Silva", App.texto(dados, R.id.txtNomeMeusDados));
        ((EditText) dados.findViewById(R.id.txtNomeMeusDados)).setText("João Silva");
        ((EditText) dados.findViewById(R.id.txtCidadeEstadoUpdate)).setText("Curitiba / PR");

        ((EditText) dados.findViewById(R.id.txtSenhaAtual)).setText("errada");
        App.toca(dados.findViewById(R.id.btnAlterarDados));
        App.aguarda(500);
        assertTrue(App.mensagem(), App.mensagem().contains("A senha atual informada está errada!"));

        ((EditText) dados.findViewById(R.id.txtSenhaAtual)).setText("1234");
        ((EditText) dados.findViewById(R.id.txtNovaSenha)).setText("nova");
        ((EditText) dados.findViewById(R.id.txtConfirmarNovaSenha)).setText("outra");
        // No pause comes before this assertion. The mismatch between new password and confirmation
        // is reported without waiting on the service.
        App.toca(dados.findViewById(R.id.btnAlterarDados));
        assertTrue(App.mensagem(), App.mensagem().contains("A confirmação de senha está errada."));

        ((EditText) dados.findViewById(R.id.txtConfirmarNovaSenha)).setText("nova");
        App.toca(dados.findViewById(R.id.btnAlterarDados));
        App.aguarda(700);
        assertTrue(App.mensagem(), App.mensagem().contains("Dados alterados com sucesso!"));
        // User code 1 is João. The new name, Curitiba's code 11524, and the local copy of the new
        // password's hash are all checked.
        assertEquals("João Silva", servico.busca("usuario", "cod", "1").get("nome"));
        assertEquals("11524", servico.busca("usuario", "cod", "1").get("codCidade"));
        assertEquals(Util.md5("nova"), App.manager().getDB().getSenha());
    }

    @Test
    public void veiculosListaInsereEEdita() throws Exception {
        home("joao@motorista.example", "1234");
        Activity lista = App.abre(new Intent(App.application(), MeusVeiculosActivity.class));
        App.aguarda(700);
        ListView veiculos = (ListView) lista.findViewById(R.id.listviewVeiculos);
        // João starts with exactly one vehicle, ABC-1234.
        assertEquals(1, veiculos.getAdapter().getCount());
        assertEquals("ABC-1234", ((Veiculo) veiculos.getAdapter().getItem(0)).getPlaca());

        Activity novo = App.abre(new Intent(App.application(), CadastroVeiculoActivity.class));
        App.aguarda(700);
        ((Spinner) novo.findViewById(R.id.ddlTipoVeiculo)).setSelection(5);
        ((Spinner) novo.findViewById(R.id.ddlTipoCarroceria)).setSelection(2);
        ((EditText) novo.findViewById(R.id.txtPlaca)).setText("AB-12");
        // "AB-12" fails the plate format check, so nothing is sent.
        App.toca(novo.findViewById(R.id.btnInserirVeiculo));
        assertTrue(App.mensagem(), App.mensagem().contains("O campo Placa não está em um formato válido."));
        ((EditText) novo.findViewById(R.id.txtPlaca)).setText("new1234");
        App.toca(novo.findViewById(R.id.btnInserirVeiculo));
        App.aguarda(700);
        assertTrue(novo.isFinishing());
        assertEquals("1", servico.busca("veiculo", "placa", "NEW-1234").get("usuario"));

        // The extras stand in for what the vehicle list passes to the edit screen. The current
        // type is Truck and the body is Sider.
        Intent editar = new Intent(App.application(), EditarVeiculoActivity.class)
                .putExtra("txtVeiculo", "").putExtra("txtPlacaVeiculo", "NEW-1234")
                .putExtra("txtTipoVeiculo", "Truck").putExtra("txtCarroceriaVeiculo", "Sider");
        Activity edita = App.abre(editar);
        App.aguarda(700);
        Spinner tipos = (Spinner) edita.findViewById(R.id.ddlTipoVeiculo);
        for (int i = 0; i < tipos.getCount(); i++) {
            if ("Toco".equals(tipos.getItemAtPosition(i))) {
                tipos.setSelection(i);
            }
        }
        App.toca(edita.findViewById(R.id.btnEditarVeiculo));
        App.aguarda(700);
        assertEquals("7", servico.busca("veiculo", "placa", "NEW-1234").get("tipo"));

        // Opened with no connection, the types never come and the vehicle is not sent.
        servico.para();
        // With the server stopped, the type list never loads. The insert is then refused for lack
        // of a vehicle type, even with a valid plate.
        Activity semRede = App.abre(new Intent(App.application(), CadastroVeiculoActivity.class));
        App.aguarda(500);
        ((EditText) semRede.findViewById(R.id.txtPlaca)).setText("OUT1234");
        App.toca(semRede.findViewById(R.id.btnInserirVeiculo));
        assertTrue(App.mensagem(), App.mensagem().contains("Escolha um tipo de veículo."));
    }
}
