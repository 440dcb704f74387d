/*
 * Robolectric tests of start-up with a saved login and of the forgotten-password dialog.
 * iniciaComUsuarioGuardado saves a login fetched with the MD5 of the password, opens MainActivity
 * and requires it to finish. It then hands back the intent MainActivity started, whose
 * FazerCheckin extra the tests read. pedeSenha drives the dialog from the login screen that
 * InicioELoginTest provides, finds the plate field with achaEditText and returns the dialog's
 * texts.
 */
package com.alrolor.polifreteandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.alrolor.App;
import com.alrolor.ComServico;
import com.alrolor.Dal.LoginDAL;
import com.alrolor.Dal.VeiculoDAL;
import com.alrolor.Models.Login;
import com.alrolor.Models.Veiculo;
import com.alrolor.alrolorFunctions.AlrolorApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AutoLoginESenhaTest extends ComServico {

    /** The user stored as a login leaves it, then the app started again. */
    private static Intent iniciaComUsuarioGuardado(String placa, String senha) throws Exception {
        // The same MD5 string is used for the lookup and is stored with the plate, so the saved
        // credentials match the ones the service answered to.
        Login login = LoginDAL.getLoginSite(placa, Util.md5(senha));
        ((AlrolorApplication) App.application()).getDB().setUsuario(login.getJson(), placa, Util.md5(senha));
        Activity main = App.abre(new Intent(App.application(), MainActivity.class));
        // With a user stored, MainActivity must finish at once, and the activity it started
        // becomes the next started activity read from the application's shadow.
        assertTrue(main.isFinishing());
        return shadowOf(App.application()).getNextStartedActivity();
    }

    @Test
    public void entraSozinhoComCheckinRecente() throws Exception {
        Veiculo veiculo = new Veiculo();
        veiculo.setPlaca("ABC-1234");
        veiculo.setLatitude("-22.9");
        veiculo.setLongitude("-47.06");
        // Marks a check-in at these coordinates as active before start-up.
        VeiculoDAL.SetaCheckinAtivo(veiculo);

        Intent home = iniciaComUsuarioGuardado("ABC-1234", "1234");
        assertEquals(AlrolorActivity.class.getName(), home.getComponent().getClassName());
        // With no FazerCheckin extra, the home screen opens without the "Sim" request that the
        // next test expects for an old check-in.
        assertNull(home.getStringExtra("FazerCheckin"));
        assertEquals("Campinas", ((AlrolorApplication) App.application()).getVeiculo().getCidadeCheckin());
    }

    @Test
    public void entraSozinhoPedindoCheckinQuandoOUltimoPassouDeUmaHora() throws Exception {
        // Maria's last check-in is from 1/12/2026.
        Intent home = iniciaComUsuarioGuardado("XYZ-9876", "abcd");
        assertEquals(AlrolorActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("Sim", home.getStringExtra("FazerCheckin"));

        // One from 2^32 ms (some 49 days) and half an hour ago is just as old.
        java.util.Date antiga = new java.util.Date(System.currentTimeMillis() - (1L << 32) + 30 * 60 * 1000);
        // Date and time are written into the vehicle record as separate fields, the date with an
        // unpadded day and the time as HH:mm, so the seconds are dropped.
        servico.busca("veiculo", "placa", "XYZ-9876").put("dataCheckin", new java.text.SimpleDateFormat("d/MM/yyyy").format(antiga));
        servico.busca("veiculo", "placa", "XYZ-9876").put("horaCheckin", new java.text.SimpleDateFormat("HH:mm").format(antiga));
        assertEquals("Sim", iniciaComUsuarioGuardado("XYZ-9876", "abcd").getStringExtra("FazerCheckin"));
    }

    private static String pedeSenha(Activity login, String placa) throws InterruptedException {
        App.toca(login.findViewById(R.id.txtEsqueciSenha));
        // The plate goes into the first EditText found in the dialog's view tree.
        achaEditText(App.dialogo().getWindow().getDecorView()).setText(placa);
        App.tocaBotao(DialogInterface.BUTTON_POSITIVE);
        // Waits for the reply before reading the dialog. Its texts are joined with " | " so that
        // one contains call can check any of them.
        App.aguarda(500);
        return String.join(" | ", App.textosDoDialogo());
    }

    /**
     * Depth-first search in child order: it returns the view itself if it is an EditText,
     * otherwise the first one below it, or null when the tree has none.
     */
    private static EditText achaEditText(android.view.View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup grupo = (android.view.ViewGroup) view;
            for (int i = 0; i < grupo.getChildCount(); i++) {
                EditText achado = achaEditText(grupo.getChildAt(i));
                if (achado != null) {
                    return achado;
                }
            }
        }
        return null;
    }

    @Test
    public void esqueciASenhaPelaPlaca() throws Exception {
        Activity login = InicioELoginTest.telaDeLogin();
        assertTrue(pedeSenha(login, "ABC-1234").contains("Uma nova senha foi enviada para seu e-mail."));
        // Exactly one password is recorded as sent for the known plate.
        assertEquals(1, servico.senhasEnviadas.size());
        // An unknown plate gets the not-found text from the same dialog.
        assertTrue(pedeSenha(login, "ZZZ-0000").contains("Não foi possivel encontrar este usuário"));
    }
}
