package com.alrolor;

import com.alrolor.stub.ServicoStub;

import org.junit.After;
import org.junit.Before;

/**
 * Runs each test against a fresh service stand-in, reached through the JVM's proxy settings as
 * the app reaches its service.
 */
public abstract class ComServico {

    protected ServicoStub servico;

    @Before
    public void iniciaServico() throws Exception {
        servico = new ServicoStub(ServicoStub.SEED, ServicoStub.CIDADES);
        servico.inicia(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(servico.porta()));
    }

    @After
    public void paraServico() {
        servico.para();
    }
}
