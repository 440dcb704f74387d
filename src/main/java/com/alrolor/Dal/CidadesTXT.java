/*
 * Reads the cities bundled with the app from a semicolon-separated asset file and turns each line
 * into a Cidade, keeping file order. A read error or a bad number is printed and reported to
 * Crashlytics, and the cities read up to that point are returned.
 */
package com.alrolor.Dal;

import android.content.Context;

import com.alrolor.Models.Cidade;
import com.crashlytics.android.Crashlytics;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * The bundled city file, assets/cidades.txt: one city a line,
 * codCidade;codEstado;descCidade;latitude;longitude.
 */
public class CidadesTXT {

    public static final String ARQUIVO = "cidades.txt";

    /** Every city of the file; as many as were read when it cannot be read to the end. */
    public static List<Cidade> GetCidadesCompleto(Context context) {
        List<Cidade> cidades = new ArrayList<Cidade>();
        try {
            // The asset is decoded as UTF-8 so that accented city names keep their letters.
            BufferedReader leitor = new BufferedReader(new InputStreamReader(context.getAssets().open(ARQUIVO), "UTF-8"));
            try {
                String linha;
                while ((linha = leitor.readLine()) != null) {
                    String[] campos = linha.split(";");
                    // A line with fewer than five fields, a blank one included, is skipped; fields
                    // past the fifth are ignored.
                    if (campos.length < 5) {
                        continue;
                    }
                    Cidade cidade = new Cidade();
                    // Fields are trimmed first, so "12 ;35;Nome;1.5;2.5" still parses. A code that
                    // is not a number throws and ends the whole read.
                    cidade.setCodigo(Integer.parseInt(campos[0].trim()));
                    cidade.setCodEstado(Integer.parseInt(campos[1].trim()));
                    cidade.setNome(campos[2].trim());
                    cidade.setLatitude(campos[3].trim());
                    cidade.setLongitude(campos[4].trim());
                    cidades.add(cidade);
                }
            } finally {
                // The reader is closed in finally so that the asset is released even when a line
                // fails to parse.
                leitor.close();
            }
        } catch (IOException | NumberFormatException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        return cidades;
    }
}
