/*
 * Sends a SalvaImagem SOAP request through Connect and checks that the reply names the stored
 * image and that servico keeps the sent payload under that name. After servico.para(), the same
 * request yields an empty string.
 */
package com.alrolor.alrolorFunctions;

import static org.junit.Assert.assertEquals;

import com.alrolor.ComServico;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.serialization.SoapObject;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest extends ComServico {

    @Test
    public void salvaImagemResponde() throws Exception {
        SoapObject pedido = new SoapObject("http://tempuri.org/", "SalvaImagem");
        pedido.addProperty("imagem", "aW1hZ2Vt");
        assertEquals("imagem1.png", new Connect().execute(pedido).get());
        assertEquals("aW1hZ2Vt", servico.imagens.get("imagem1.png"));

        servico.para();
        assertEquals("", new Connect().execute(pedido).get());
    }
}
