package com.alrolor.polifreteandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.alrolor.App;
import com.alrolor.ComServico;

import cn.dreamtobe.percentsmoothhandler.SmoothProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class InicioELoginTest extends ComServico {

    /** The login screen, as the app opens it after the splash. */
    static Activity telaDeLogin() throws Exception {
        App.abre();
        aguardaCidades();
        // The virtual clock is moved past the splash time, which is 7 s when no city was stored at
        // the start.
        App.espera(Duration.ofSeconds(7));
        return App.proxima();
    }

    static void aguardaCidades() throws InterruptedException {
        // Polls at most 100 times, pausing between checks, until the local city table reads as
        // complete. It returns quietly if the table never does, and callers that depend on it
        // assert for themselves.
        for (int i = 0; i < 100 && !App.manager().getDB().verificaIntegridadeTableCidades(); i++) {
            App.aguarda(100);
        }
    }

    static void entra(Activity login, String usuario, String senha) throws InterruptedException {
        ((TextView) login.findViewById(R.id.email)).setText(usuario);
        ((TextView) login.findViewById(R.id.senha)).setText(senha);
        App.toca(login.findViewById(R.id.btnAcessar));
        // The pause gives the login call time to answer before the caller checks the message or
        // the next screen.
        App.aguarda(700);
    }

    @Test
    public void splashGuardaAsCidadesEAbreOLogin() throws Exception {
        Activity splash = App.abre();
        SmoothProgressBar barra = (SmoothProgressBar) splash.findViewById(R.id.smooth_pb);
        assertEquals(View.VISIBLE, barra.getVisibility());

        aguardaCidades();
        assertTrue(App.manager().getDB().verificaIntegridadeTableCidades());
        // A progress value above zero shows the bar followed the city import.
        assertTrue(barra.getProgress() > 0);
        // With no city stored at the start, the splash lasts 7 s.
        App.espera(Duration.ofSeconds(6));
        assertNull(App.proxima());
        App.espera(Duration.ofSeconds(1));
        Activity login = App.proxima();
        assertEquals(MainActivity.class, login.getClass());
        assertTrue(App.textos(login).contains("Acessar"));

        // Left with back before its time, the splash opens nothing.
        Activity outra = App.abre();
        // Pressing back on a new splash before its time cancels the pending start, so nothing
        // opens even 3 s later.
        outra.onBackPressed();
        App.espera(Duration.ofSeconds(3));
        assertNull(App.proxima());
    }

    @Test
    public void loginDoMotoristaAbreAHome() throws Exception {
        entra(telaDeLogin(), "joao@motorista.example", "1234");
        Activity home = App.proxima();
        assertEquals(AlrolorActivity.class, home.getClass());
        assertEquals("João da Silva", App.manager().getTransportador().getNome());
        assertEquals("ABC-1234", App.manager().getDB().getVeiculo().getPlaca());
    }

    @Test
    public void loginRecusado() throws Exception {
        Activity login = telaDeLogin();
        // Empty fields, then an empty password, are rejected on the screen before any call is
        // made.
        entra(login, "", "");
        assertTrue(App.mensagem(), App.mensagem().contains("O campo usuário e senha deve ser preenchido."));
        entra(login, "joao@motorista.example", "");
        assertTrue(App.mensagem(), App.mensagem().contains("O campo senha deve ser preenchido."));
        entra(login, "joao@motorista.example", "errada");
        assertTrue(App.mensagem(), App.mensagem().contains("Usuário e/ ou senha inválida."));
        entra(login, "BLQ-0003", "1234");
        assertTrue(App.mensagem(), App.mensagem().contains("bloqueado"));
        // A status the app does not know ends the wait with an error.
        servico.busca("usuario", "email", "joao@motorista.example").put("status", "2");
        entra(login, "joao@motorista.example", "1234");
        assertTrue(App.mensagem(), App.mensagem().contains("(Erro: 205)"));
        // With the server stopped, the login reports no connection and opens no screen.
        servico.para();
        entra(login, "joao@motorista.example", "1234");
        assertTrue(App.mensagem(), App.mensagem().contains("Sem conexão"));
        assertNull(App.proxima());
    }

    @Test
    public void cadastroIncompletoLevaAoPassoQueFalta() throws Exception {
        Activity login = telaDeLogin();
        entra(login, "ana@motorista.example", "1234");
        // Ana's registration lacks a vehicle. Confirming the dialog opens the vehicle step and
        // keeps her e-mail and user code 4 for it.
        assertTrue(App.mensagem(), App.mensagem().contains("cadastro está incompleto"));
        App.tocaBotao(android.content.DialogInterface.BUTTON_POSITIVE);
        Activity veiculo = App.proxima();
        assertEquals(com.alrolor.Cadastro.Cadastro_3_Veiculo.class, veiculo.getClass());
        // The step opens once.
        assertNull(App.proxima());
        assertEquals("ana@motorista.example", App.manager().getCadastro().getEmail());
        assertEquals(4, App.manager().getCadastro().getCodUsuario());

        com.alrolor.Models.Cadastro novo = new com.alrolor.Models.Cadastro();
        novo.setTipoUsuario(com.alrolor.Enums.TipoUsuario.TRANSPORTADOR);
        novo.setNome("Sem Endereço");
        novo.setEmail("sem.endereco@motorista.example");
        novo.setSenha("1234");
        // A user registered without an address is sent to the address step instead.
        com.alrolor.Dal.UsuarioDAL.CadastraUsuario(novo);
        entra(login, "sem.endereco@motorista.example", "1234");
        App.tocaBotao(android.content.DialogInterface.BUTTON_POSITIVE);
        assertEquals(com.alrolor.Cadastro.Cadastro_2_Endereco.class, App.proxima().getClass());
    }
}
