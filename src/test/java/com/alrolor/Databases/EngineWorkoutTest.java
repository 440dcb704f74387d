package com.alrolor.Databases;

import static org.junit.Assert.assertEquals;

import com.alrolor.Enums.TipoUsuario;
import com.alrolor.Models.Frete;
import com.alrolor.Models.Veiculo;
import com.alrolor.alrolorFunctions.AlrolorApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EngineWorkoutTest {

    private EngineWorkout engine;

    @Before
    public void motoristaEmCampinas() {
        AlrolorApplication manager = (AlrolorApplication) RuntimeEnvironment.getApplication();
        manager.setTipoUsuario(TipoUsuario.TRANSPORTADOR);
        Veiculo veiculo = new Veiculo();
        veiculo.setCodVeiculo(1);
        veiculo.setCidadeCheckin("Campinas");
        veiculo.setCodigoCidadeCheckin(10970);
        veiculo.setLatitude("-22.90556");
        veiculo.setLongitude("-47.06083");
        veiculo.setVeiculoTipo("Carreta");
        veiculo.setVeiculoCarroceria("Baú");
        manager.setVeiculo(veiculo);
        engine = new EngineWorkout(manager);
    }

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
        assertEquals(25, engine.classificaFrete(campinas, true));
        assertEquals(13, engine.classificaFrete(campinas, false));
        // The origin matches by the city's name before "/" even with another code.
        assertEquals(22, engine.classificaFrete(frete("Campinas/SP", 1, "-22.9", "-47.0", "Truck", "Sider"), true));

        Frete jundiai = frete("Jundiaí/SP", 12684, "-23.18639", "-46.88417", "Carreta", "Sider");
        assertEquals(20, engine.classificaFrete(jundiai, true));
        assertEquals(8, engine.classificaFrete(jundiai, false));

        Frete santos = frete("Santos/SP", 14653, "-23.85663", "-46.27055", "Truck", "Baú");
        assertEquals(15, engine.classificaFrete(santos, true));
        assertEquals(3, engine.classificaFrete(santos, false));

        Frete curitiba = frete("Curitiba/PR", 11524, "-25.42778", "-49.27306", "Carreta", "Baú");
        assertEquals(1, engine.classificaFrete(curitiba, true));
        // Coordinates that are not numbers are out of reach, not next door.
        assertEquals(1, engine.classificaFrete(frete("Sem Cidade/SP", 2, "null", "null", "Truck", "Sider"), true));
    }
}
