/*
 * Asks the maps distance service for the road distance and travel time between two places with a
 * plain HTTP GET. It reads the whole reply before parsing the first element of the first row. Any
 * failure, from the connection to a missing JSON key, is printed and sent to Crashlytics, and the
 * Localizacao comes back with its defaults.
 */
package com.alrolor.Dal;

import com.alrolor.Models.Localizacao;
import com.crashlytics.android.Crashlytics;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Road distance and travel time between two cities, from the maps provider's distance service.
 */
public class GoogleDAL {

    public static final String URL_DISTANCIA = "http://maps.googleapis.com/maps/api/distancematrix/json";

    /**
     * Between two cities named "Cidade / UF". When the service does not know a city, or does not
     * answer, the distance is 0 km and the time "".
     */
    public static Localizacao getDistanciaGoogleApis(String origem, String destino) {
        Localizacao localizacao = new Localizacao();
        // This is set up front because any exception skips the setters below.
        localizacao.setTempoViagem("");
        try {
            URL url = new URL(URL_DISTANCIA + "?origins=" + URLEncoder.encode(origem, "UTF-8")
                    + "&destinations=" + URLEncoder.encode(destino, "UTF-8") + "&language=pt-BR");
            HttpURLConnection conexao = (HttpURLConnection) url.openConnection();
            // Each wait is capped at 5 seconds: one limit for connecting and one for each read.
            conexao.setConnectTimeout(5000);
            conexao.setReadTimeout(5000);
            ByteArrayOutputStream resposta = new ByteArrayOutputStream();
            InputStream in = conexao.getInputStream();
            try {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    resposta.write(buffer, 0, n);
                }
            } finally {
                // Closing the stream and dropping the connection in finally still happens when a
                // read fails.
                in.close();
                conexao.disconnect();
            }
            JSONObject elemento = new JSONObject(resposta.toString("UTF-8")).getJSONArray("rows")
                    .getJSONObject(0).getJSONArray("elements").getJSONObject(0);
            if ("OK".equals(elemento.getString("status"))) {
                // The service gives metres and integer division truncates, so 12,999 m becomes 12
                // km.
                localizacao.setDistanciaKm(elemento.getJSONObject("distance").getInt("value") / 1000);
                localizacao.setTempoViagem(elemento.getJSONObject("duration").getString("text"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        return localizacao;
    }
}
