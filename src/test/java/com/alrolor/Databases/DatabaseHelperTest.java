/*
 * Exercises DatabaseHelper's freight searches and single-freight reads on the database that the
 * Robolectric application hands out. Before each test, four freights are stored in one batch. Each
 * one's code doubles as its rating, and its weight is the code times 1000, so the expected order
 * and weight trace straight back to the inputs. Search results are checked by comparing only the
 * codes they return, in order.
 */
package com.alrolor.Databases;

import static org.junit.Assert.assertEquals;

import com.alrolor.Models.Frete;
import com.alrolor.alrolorFunctions.AlrolorApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    private DatabaseHelper db;

    /**
     * Builds a freight whose rating equals its code, so higher codes sort first, and whose weight
     * is the code times 1000, e.g. code 3 gives "3000". Every other text field is an empty string.
     */
    private static Frete frete(int codigo, String origem, String destino, String tipo, String carroceria) {
        Frete frete = new Frete();
        frete.setCodigo(codigo);
        frete.setOrigem(origem);
        frete.setDestino(destino);
        frete.setTipoVeiculo(tipo);
        frete.setTipoCarroceria(carroceria);
        String campo = "";
        frete.setDataFormatada(campo);
        frete.setEmpresa(campo);
        frete.setTelefone(campo);
        frete.setContatoFrete(campo);
        frete.setPeso(String.valueOf(codigo * 1000));
        frete.setValor(campo);
        frete.setEspecie(campo);
        frete.setLatitude(campo);
        frete.setLongitude(campo);
        frete.setCaminhoImagem(campo);
        frete.setDescFrete(campo);
        frete.setDataCadastro(campo);
        frete.setClassificacao(codigo);
        return frete;
    }

    @Before
    public void fretesGuardados() {
        // Taken from the application rather than built here, so the test reads the same database
        // the app's own code is given.
        db = ((AlrolorApplication) RuntimeEnvironment.getApplication()).getDB();
        // Origins and destinations are "City/UF" strings, which the searches match by state and by
        // city name.
        db.addFretesBatch(Arrays.asList(
                frete(1, "Campinas/SP", "São Paulo/SP", "Carreta", "Baú"),
                frete(2, "Campinas/SP", "Curitiba/PR", "Truck", "Sider"),
                frete(3, "Jundiaí/SP", "Rio de Janeiro/RJ", "Carreta LS", "Graneleiro"),
                frete(4, "Curitiba/PR", "São Paulo/SP", "Carreta", "Baú")));
    }

    /**
     * Keeps the codes in result order, so each assertion checks both which freights came back and
     * their order.
     */
    private static List<Integer> codigos(List<Frete> fretes) {
        List<Integer> codigos = new ArrayList<Integer>();
        for (Frete frete : fretes) {
            codigos.add(frete.getCodigo());
        }
        return codigos;
    }

    @Test
    public void buscaPorOrigemTiposEDestino() {
        String todosVeiculos = "Todos Tipos de Veículos", todasCarrocerias = "Todos Tipos de Carroceria";
        // Highest rating first.
        assertEquals(Arrays.asList(2, 1), codigos(db.getBuscaFretes("SP", "Campinas", todosVeiculos, todasCarrocerias)));
        // "Todas as Cidades" drops the city filter: all three SP origins come back, 3 ahead of 2
        // and 1 by rating, while freight 4 from PR does not.
        assertEquals(Arrays.asList(3, 2, 1), codigos(db.getBuscaFretes("SP", "Todas as Cidades", todosVeiculos, todasCarrocerias)));
        // "Carreta" lets through freight 1's "Carreta" and freight 3's "Carreta LS" but not
        // freight 2's "Truck".
        assertEquals(Arrays.asList(3, 1), codigos(db.getBuscaFretes("SP", "Todas as Cidades", "Carreta", todasCarrocerias)));
        // Only freight 2 has the "Sider" body.
        assertEquals(Arrays.asList(2), codigos(db.getBuscaFretes("SP", "Todas as Cidades", todosVeiculos, "Sider")));
        // A city with no freights gives an empty list, not null.
        assertEquals(Arrays.asList(), codigos(db.getBuscaFretes("PR", "Londrina", todosVeiculos, todasCarrocerias)));

        // Freight 2 also leaves Campinas but goes to Curitiba/PR, so the destination leaves only
        // freight 1.
        assertEquals(Arrays.asList(1), codigos(db.getBuscaFretesComDestino("SP", "Campinas", "SP", "São Paulo", todosVeiculos, todasCarrocerias)));
        // Across all SP origins, only freight 1 ends in SP; freight 2 ends in PR and freight 3 in
        // RJ.
        assertEquals(Arrays.asList(1), codigos(db.getBuscaFretesComDestino("SP", "Todas as Cidades", "SP", "Todas as Cidades", todosVeiculos, todasCarrocerias)));
        // Only freight 4 runs from a PR origin to an SP destination.
        assertEquals(Arrays.asList(4), codigos(db.getBuscaFretesComDestino("PR", "Todas as Cidades", "SP", "Todas as Cidades", todosVeiculos, todasCarrocerias)));
        // With no destination state the destination is not looked at.
        assertEquals(Arrays.asList(2, 1), codigos(db.getBuscaFretesComDestino("SP", "Campinas", "", "", todosVeiculos, todasCarrocerias)));
    }

    @Test
    public void freteGuardadoVoltaComOPesoENotificarOutroNaoMudaNada() {
        assertEquals("3000", db.getFreteByCodFrete(3).getPeso());
        // Returns 0 for a code that was never stored, and 1 below for a stored one.
        assertEquals(0, db.setFreteNotificado(99));
        assertEquals(1, db.setFreteNotificado(3));
        // After one notification, the stored freight reports a push count of 1.
        assertEquals(1, db.getFreteByCodFrete(3).getPushQty());
    }
}
