package com.alrolor.Dal;

import com.crashlytics.android.Crashlytics;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The app's web service: SOAP 1.1, as Connect calls the image service. Every DAL call goes
 * through chama, and its reply is text: JSON for data, a RetornoPadrao name or "true"/"false".
 */
public class WebService {

    public static final String NAMESPACE = "http://tempuri.org/";
    public static final String URL = "http://www.transvia.example/Service/ServiceApp.asmx";

    private static final int TIMEOUT = 5000;

    /** A call of the service's method, to which the DAL adds its arguments. */
    static SoapObject pedido(String metodo) {
        return new SoapObject(NAMESPACE, metodo);
    }

    /** Sends the call and returns its reply, or "" when the service did not answer it. */
    static String chama(SoapObject pedido) {
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(pedido);
        try {
            new HttpTransportSE(URL).call(NAMESPACE + pedido.getName(), envelope);
            Object resposta = envelope.getResponse();
            return resposta != null ? resposta.toString() : "";
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            return "";
        }
    }

    /** True when the service answers. */
    public static boolean conexaoOk() {
        try {
            HttpURLConnection conexao = (HttpURLConnection) new URL(URL).openConnection();
            conexao.setConnectTimeout(TIMEOUT);
            conexao.setReadTimeout(TIMEOUT);
            try {
                return conexao.getResponseCode() == HttpURLConnection.HTTP_OK;
            } finally {
                conexao.disconnect();
            }
        } catch (Exception e) {
            return false;
        }
    }
}
