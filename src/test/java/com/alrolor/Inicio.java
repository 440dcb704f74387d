package com.alrolor;

import android.app.Activity;

import com.alrolor.stub.ServicoStub;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Starts the app under Robolectric, its host, against the service stand-in, and prints what each
 * screen shows, from the splash to the login screen. Run it with the README's start command; the
 * runner is only Robolectric's way in.
 */
@RunWith(RobolectricTestRunner.class)
public class Inicio {

    public static void main(String[] args) {
        Result resultado = new JUnitCore().run(Request.method(Inicio.class, "inicia"));
        for (org.junit.runner.notification.Failure falha : resultado.getFailures()) {
            System.err.println(falha.getTrace());
        }
        System.exit(resultado.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void inicia() throws Exception {
        ServicoStub servico = new ServicoStub(ServicoStub.SEED, ServicoStub.CIDADES);
        servico.inicia(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(servico.porta()));
        try {
            Activity tela = App.abre();
            mostra(tela);
            // The splash waits 2 s, 7 s on the first run while the cities are stored.
            App.aguarda(1000);
            App.espera(Duration.ofSeconds(7));
            for (Activity proxima; (proxima = App.proxima()) != null; tela = proxima) {
                mostra(proxima);
            }
        } finally {
            servico.para();
        }
    }

    private static void mostra(Activity tela) {
        System.out.println("== " + tela.getClass().getSimpleName());
        for (String texto : App.textos(tela)) {
            System.out.println("   " + texto);
        }
    }
}
