/*
 * Robolectric tests that walk the sign-up steps (user, address and vehicle) through their screens,
 * then check the refusals, the profile choice and the information screens reached from login.
 * Helpers type into fields one character at a time, pick spinner items by their text, and leave
 * and return to a screen while checking that its footer is not duplicated. Each step's Continue
 * button also shows whether the step is valid, reading Continuar only when the fields pass.
 * Tapping it sends the step, and the reply comes in a dialog that is dismissed with the neutral
 * button before the next screen is taken.
 */
package com.alrolor.polifreteandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.alrolor.App;
import com.alrolor.Cadastro.Cadastro_0_Perfil;
import com.alrolor.Cadastro.Cadastro_1_Usuario;
import com.alrolor.Cadastro.Cadastro_2_Endereco;
import com.alrolor.Cadastro.Cadastro_3_Veiculo;
import com.alrolor.Cadastro.Cadastro_4_Relatorio;
import com.alrolor.ComServico;
import com.alrolor.Enums.StatusLogin;
import com.alrolor.Dal.LoginDAL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CadastroEInformacoesTest extends ComServico {

    /**
     * Appending one character at a time lets any text watcher on the field, such as an input mask,
     * react to each keystroke as typing would, which a single setText would not.
     */
    private static void escreve(Activity tela, int id, String texto) {
        EditText campo = (EditText) tela.findViewById(id);
        campo.requestFocus();
        for (char c : texto.toCharArray()) {
            campo.append(String.valueOf(c));
        }
    }

    private static Button continuar(Activity tela) {
        return (Button) tela.findViewById(R.id.btnRodapeContinuar);
    }

    /** The user leaves the app and comes back: the screen keeps one footer and its fields. */
    private static void saiEVolta(Activity tela) {
        App.saiEVolta(tela);
        // A footer container with more than one child means that coming back added the footer
        // again.
        assertEquals(1, ((android.view.ViewGroup) tela.findViewById(R.id.viewRodape)).getChildCount());
    }

    private static void escolhe(Activity tela, int id, String item) throws InterruptedException {
        // Each matching position is selected in turn, so with duplicate labels the last one wins.
        // With no match the selection is left as it was.
        Spinner spinner = (Spinner) tela.findViewById(id);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equals(item)) {
                spinner.setSelection(i);
            }
        }
        // The selection reaches its listener on the next layout pass.
        App.espera(java.time.Duration.ofMillis(100));
    }

    /** Personal data of a new carrier, from "Comece agora" on the login screen. */
    private static Activity dadosPessoais(String email, String cpf) throws Exception {
        // Starts from the login screen's Comece agora button, which must open the user step.
        Activity login = InicioELoginTest.telaDeLogin();
        App.toca(login.findViewById(R.id.btnComeceAgora));
        Activity usuario = App.proxima();
        assertEquals(Cadastro_1_Usuario.class, usuario.getClass());
        escreve(usuario, R.id.txtNome, "Carlos Novo");
        escreve(usuario, R.id.txtCPF, cpf);
        escreve(usuario, R.id.txtDataNascimento, "15041980");
        escreve(usuario, R.id.txtEmail, email);
        escreve(usuario, R.id.txtTelefone, "11955550100");
        // A password whose MD5 starts with a zero.
        escreve(usuario, R.id.txtSenha, "segredo84");
        escreve(usuario, R.id.txtConfSenha, "segredo84");
        return usuario;
    }

    @Test
    public void cadastroCompletoDoMotorista() throws Exception {
        Activity usuario = dadosPessoais("carlos@motorista.example", "86288366757");
        saiEVolta(usuario);
        // The eleven phone digits typed come back masked as (11)9555-50100 after leaving and
        // returning, so the typed values survive.
        assertEquals("(11)9555-50100", App.texto(usuario, R.id.txtTelefone));
        assertEquals("Continuar", continuar(usuario).getText().toString());
        App.toca(continuar(usuario));
        // Waits for the service's answer, which appears as a dialog message.
        App.aguarda(700);
        assertTrue(App.mensagem(), App.mensagem().contains("Usuário cadastrado com sucesso."));
        App.tocaBotao(DialogInterface.BUTTON_NEUTRAL);

        Activity endereco = App.proxima();
        assertEquals(Cadastro_2_Endereco.class, endereco.getClass());
        escreve(endereco, R.id.txtCEP, "13015100");
        // During this wait the CEP lookup fills in city/state and street, so only the number is
        // typed.
        App.aguarda(700);
        assertEquals("Campinas / SP", ((TextView) endereco.findViewById(R.id.txtCidadeEstado)).getText().toString());
        assertEquals("Rua Barão de Jaguara", ((TextView) endereco.findViewById(R.id.txtEndereco)).getText().toString());
        escreve(endereco, R.id.txtNumero, "100");
        saiEVolta(endereco);
        // A CEP cut short keeps the step closed.
        EditText cep = (EditText) endereco.findViewById(R.id.txtCEP);
        // The masked CEP 13015-100 has nine characters. Deleting index 8 leaves 13015-10, one
        // digit short, and appending 0 restores the full value.
        cep.getText().delete(8, 9);
        assertEquals("Preencha os campos corretamente", continuar(endereco).getText().toString());
        cep.append("0");
        assertEquals("13015-100", cep.getText().toString());
        assertEquals("Continuar", continuar(endereco).getText().toString());
        App.toca(continuar(endereco));
        App.aguarda(700);
        assertTrue(App.mensagem(), App.mensagem().contains("Endereço cadastrado com sucesso."));
        App.tocaBotao(DialogInterface.BUTTON_NEUTRAL);

        Activity veiculo = App.proxima();
        assertEquals(Cadastro_3_Veiculo.class, veiculo.getClass());
        // Waits before choosing, because escolhe can only select items the spinners already hold.
        App.aguarda(700);
        escolhe(veiculo, R.id.ddlTipoVeiculo, "Truck");
        escolhe(veiculo, R.id.ddlTipoCarroceria, "Sider");
        escolhe(veiculo, R.id.ddlMarca, "Scania");
        // The plate is typed without a dash, yet the vehicle is later looked up as CAR-1234.
        escreve(veiculo, R.id.txtPlaca, "CAR1234");
        escreve(veiculo, R.id.txtModelo, "R 440");
        escreve(veiculo, R.id.txtCor, "Branco");
        escreve(veiculo, R.id.txtAno, "2016");
        saiEVolta(veiculo);
        App.aguarda(300);
        assertEquals("Continuar", continuar(veiculo).getText().toString());
        App.toca(continuar(veiculo));
        App.aguarda(700);
        assertTrue(App.mensagem(), App.mensagem().contains("Veículo cadastrado com sucesso."));
        App.tocaBotao(DialogInterface.BUTTON_NEUTRAL);
        Activity fim = App.proxima();
        assertEquals(Cadastro_4_Relatorio.class, fim.getClass());
        // The new user enters the app.
        App.toca(fim.findViewById(R.id.btnComecar));
        // The first activity started after Começar is passed over, and the one after it must be
        // AlrolorActivity.
        App.proxima();
        assertEquals(AlrolorActivity.class, App.proxima().getClass());

        // Logging in with the new plate and the MD5 of the password returns a user whose city
        // comes from the CEP step.
        assertEquals("Campinas / SP", LoginDAL.getLoginSite("CAR-1234", Util.md5("segredo84")).getJson()
                .getJSONArray("Usuario").getJSONObject(0).getString("NomeCidadeEstadoUsuario"));
        // The vehicle record holds a type code, which is resolved through the tipoVeiculo table to
        // its description.
        assertEquals("Truck", servico.busca("tipoVeiculo", "cod", servico.busca("veiculo", "placa", "CAR-1234").get("tipo")).get("desc"));
    }

    @Test
    public void recusasDoCadastro() throws Exception {
        // A repeated e-mail.
        Activity usuario = dadosPessoais("joao@motorista.example", "86288366757");
        App.toca(continuar(usuario));
        App.aguarda(700);
        assertTrue(App.mensagem(), App.mensagem().contains("O E-mail informado já foi cadastrado"));

        // An invalid CPF keeps the step closed.
        ((EditText) usuario.findViewById(R.id.txtCPF)).setText("");
        escreve(usuario, R.id.txtCPF, "12345678900");
        // The rejection shows as the field's error text, not as a dialog.
        assertEquals("O numero CPF e inválido.", ((EditText) usuario.findViewById(R.id.txtCPF)).getError().toString());
        assertEquals("Preencha os campos corretamente", continuar(usuario).getText().toString());
    }

    @Test
    public void cepDesconhecidoEPlacaInvalida() throws Exception {
        // Opens the address step directly by intent, without the steps before it.
        Activity endereco = App.abre(new Intent(App.application(), Cadastro_2_Endereco.class));
        escreve(endereco, R.id.txtCEP, "99999999");
        App.aguarda(700);
        assertTrue(App.mensagem(), App.mensagem().contains("Numero CEP Invalido"));

        Activity veiculo = App.abre(new Intent(App.application(), Cadastro_3_Veiculo.class));
        App.aguarda(700);
        escolhe(veiculo, R.id.ddlTipoCarroceria, "Baú");
        // Two letters followed by five digits are refused as a plate as soon as they are typed.
        escreve(veiculo, R.id.txtPlaca, "AB12345");
        assertEquals("A Placa não está em um formato válido.", ((EditText) veiculo.findViewById(R.id.txtPlaca)).getError().toString());

        // Sent with no connection: the wait ends in a message.
        ((EditText) veiculo.findViewById(R.id.txtPlaca)).setText("");
        escolhe(veiculo, R.id.ddlTipoVeiculo, "Truck");
        escolhe(veiculo, R.id.ddlMarca, "Scania");
        escreve(veiculo, R.id.txtPlaca, "CAR1234");
        escreve(veiculo, R.id.txtModelo, "R 440");
        escreve(veiculo, R.id.txtCor, "Branco");
        escreve(veiculo, R.id.txtAno, "2016");
        // The service is stopped only after the fields are filled, so only the send fails.
        servico.para();
        App.toca(continuar(veiculo));
        App.aguarda(500);
        assertTrue(App.mensagem(), App.mensagem().contains("Não foi possível se conectar."));
    }

    @Test
    public void escolhaDoPerfil() throws Exception {
        Activity perfil = App.abre(new Intent(App.application(), Cadastro_0_Perfil.class));
        // The subscriber button opens the user step in company mode, with the CNPJ field shown.
        App.toca(perfil.findViewById(R.id.btnAssinante));
        Activity usuario = App.proxima();
        assertEquals(Cadastro_1_Usuario.class, usuario.getClass());
        assertEquals("Pessoa Jurídica", ((TextView) usuario.findViewById(R.id.tvTipoCadastro)).getText().toString());
        assertEquals(View.VISIBLE, usuario.findViewById(R.id.fleCnpj).getVisibility());
    }

    @Test
    public void telasDeInformacao() throws Exception {
        Activity login = InicioELoginTest.telaDeLogin();
        App.toca(login.findViewById(R.id.txtSouAnunciante));
        // The advertiser link starts none of the app's screens; it fires a VIEW intent, read from
        // the application's shadow.
        Intent site = shadowOf(App.application()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://www.transvia.example", site.getDataString());

        App.toca(login.findViewById(R.id.txtQuemSomos));
        Activity quemSomos = App.proxima();
        assertEquals(QuemSomosActivity.class, quemSomos.getClass());
        assertTrue(App.textos(quemSomos).contains("[Quem Somos]"));

        App.toca(login.findViewById(R.id.txtComoFunciona));
        Activity comoFunciona = App.proxima();
        // How-it-works leads on to the carrier page. Its video button starts a VIEW of a video
        // address, and its try button opens the user step.
        App.toca(comoFunciona.findViewById(R.id.btnExperimenteMot));
        Activity motorista = App.proxima();
        assertEquals(ComoFuncionaMotActivity.class, motorista.getClass());
        App.toca(motorista.findViewById(R.id.btnVideoMotorista));
        assertTrue(shadowOf(App.application()).getNextStartedActivity().getDataString().startsWith("https://www.youtube.com/watch?v="));
        App.toca(motorista.findViewById(R.id.btnExperimente));
        assertEquals(Cadastro_1_Usuario.class, App.proxima().getClass());
    }
}

