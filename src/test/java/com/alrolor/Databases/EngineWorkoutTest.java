/*
 * Tests two things in EngineWorkout: how it rates freights for a carrier checked in at Campinas
 * with a Carreta/Baú vehicle, and how it syncs freights from the service into the local database.
 * The rating test varies one factor at a time (origin city, distance, vehicle type, body type and
 * whether the freight is new) and pins the score each case gets. The sync test routes HTTP through
 * a proxy on 127.0.0.1. It first uses a ServicoStub that is already stopped, then one serving an
 * enlarged seed file, and checks the stored freight count after each sync.
 */
package com.alrolor.Databases;

import static org.junit.Assert.assertEquals;

import com.alrolor.Enums.TipoUsuario;
import com.alrolor.Models.Frete;
import com.alrolor.Models.Veiculo;
import com.alrolor.alrolorFunctions.AlrolorApplication;

import com.alrolor.stub.ServicoStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EngineWorkoutTest {

    private EngineWorkout engine;
    private AlrolorApplication manager;

    @Before
    public void motoristaEmCampinas() {
        manager = (AlrolorApplication) RuntimeEnvironment.getApplication();
        manager.setTipoUsuario(TipoUsuario.TRANSPORTADOR);
        Veiculo veiculo = new Veiculo();
        veiculo.setCodVeiculo(1);
        veiculo.setCidadeCheckin("Campinas");
        veiculo.setCodigoCidadeCheckin(10970);
        veiculo.setLatitude("-22.90556");
        veiculo.setLongitude("-47.06083");
        veiculo.setVeiculoTipo("Carreta");
        veiculo.setVeiculoCarroceria("Baú");
        // Check-in city, code and coordinates are Campinas's, matching the first freight below
        // exactly.
        manager.setVeiculo(veiculo);
        engine = new EngineWorkout(manager);
    }

    /**
     * Sets only the fields these cases vary: origin text and code, coordinates, vehicle type and
     * body type.
     */
    private static Frete frete(String origem, int codOrigem, String lat, String lon, String tipo, String carroceria) {
        Frete frete = new Frete();
        frete.setOrigem(origem);
        frete.setCodigoCidadeOrigem(codOrigem);
        frete.setLatitude(lat);
        frete.setLongitude(lon);
        frete.setTipoVeiculo(tipo);
        frete.setTipoCarroceria(carroceria);
        return frete;
    }

    @Test
    public void classificaPelaCidadeDistanciaTiposENovidade() {
        Frete campinas = frete("Campinas/SP", 10970, "-22.90556", "-47.06083", "Carreta", "Baú");
        // The same freight scores 12 less when it is not new (25 against 13), and each pair below
        // keeps that gap: 20/8 and 15/3.
        assertEquals(25, engine.classificaFrete(campinas, true));
        assertEquals(13, engine.classificaFrete(campinas, false));
        // The origin matches by the city's name before "/" even with another code.
        assertEquals(22, engine.classificaFrete(frete("Campinas/SP", 1, "-22.9", "-47.0", "Truck", "Sider"), true));

        Frete jundiai = frete("Jundiaí/SP", 12684, "-23.18639", "-46.88417", "Carreta", "Sider");
        // Jundiaí is nearby with the matching type but another body, and scores 20, five below
        // Campinas.
        assertEquals(20, engine.classificaFrete(jundiai, true));
        assertEquals(8, engine.classificaFrete(jundiai, false));

        Frete santos = frete("Santos/SP", 14653, "-23.85663", "-46.27055", "Truck", "Baú");
        // Santos is farther away, with a Truck but the matching body, and scores 15.
        assertEquals(15, engine.classificaFrete(santos, true));
        assertEquals(3, engine.classificaFrete(santos, false));

        Frete curitiba = frete("Curitiba/PR", 11524, "-25.42778", "-49.27306", "Carreta", "Baú");
        // Curitiba matches type and body and is new, yet scores 1: this far from Campinas, the
        // other factors add nothing.
        assertEquals(1, engine.classificaFrete(curitiba, true));
        // Coordinates that are not numbers are out of reach, not next door.
        assertEquals(1, engine.classificaFrete(frete("Sem Cidade/SP", 2, "null", "null", "Truck", "Sider"), true));
    }

    @Test
    public void sincronizaTodasAsPaginasESemRespostaNaoApagaNada() throws Exception {
        // The service does not answer: nothing is stored and the next sync still runs.
        ServicoStub fora = new ServicoStub(ServicoStub.SEED, ServicoStub.CIDADES);
        // The stub is started and then stopped, so the port read back below has nothing answering
        // on it.
        fora.inicia(0);
        fora.para();
        // Java's HTTP connections honour these proxy properties, so the app's requests are sent to
        // the stub's port.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(fora.porta()));
        engine.setFretesSQL();
        // A sync that gets no answer throws nothing out of setFretesSQL and stores no freight.
        assertEquals(0, manager.getDB().getFreteCount());

        // 26 active freights: the service sends them in two pages, and all of them stay.
        List<String> linhas = new ArrayList<String>(Files.readAllLines(Paths.get(ServicoStub.SEED), StandardCharsets.UTF_8));
        for (int cod = 201; cod <= 213; cod++) {
            linhas.add("frete|cod=" + cod + "|anunciante=10|origem=10970|destino=15101|tipoVeiculo=Truck|tipoCarroceria=Baú|especie=Caixas|peso=1000|valor=900,00|descricao=Lote " + cod + "|contato=Carlos|telefone=(11)5555-0101|data=16/12/2026");
        }
        // A temporary file, deleted when the JVM exits, holds the enlarged seed.
        File seed = File.createTempFile("seed", ".txt");
        seed.deleteOnExit();
        Files.write(seed.toPath(), linhas, StandardCharsets.UTF_8);
        ServicoStub servico = new ServicoStub(seed.getPath(), ServicoStub.CIDADES);
        servico.inicia(0);
        // Only the port changes; the proxy host set above still applies.
        System.setProperty("http.proxyPort", String.valueOf(servico.porta()));
        try {
            engine.setFretesSQL();
            assertEquals(26, manager.getDB().getFreteCount());
            // A later sync with the same pages deletes none of them.
            engine.setFretesSQL();
            assertEquals(26, manager.getDB().getFreteCount());
        } finally {
            servico.para();
        }
    }
}
