/*
 * Robolectric tests of the freight screens for a logged-in carrier: the nearby list and its
 * paging, the map, the search by origin, destination and type, the detail with its interest
 * buttons, the two-tab offers screen and the trip cost. mariaLogada logs in through HomeEDadosTest
 * and waits until freights reach the local database. Each screen is then opened by intent, and its
 * rows are read back as freight codes through codigos. Several tests repeat a step after
 * servico.para() to check the offline result.
 */
package com.alrolor.polifreteandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.alrolor.App;
import com.alrolor.ComServico;
import com.alrolor.Models.Frete;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FretesTest extends ComServico {

    /** Maria, checked in at Curitiba, on her home screen with the freights synced. */
    private static void mariaLogada() throws Exception {
        HomeEDadosTest.home("maria@motorista.example", "abcd");
        // Polls up to 50 times at 100 ms, about five seconds, and stops as soon as the database
        // holds any freight. A timeout shows up in the count the test asserts next.
        for (int i = 0; i < 50 && App.manager().getDB().getFreteCount() == 0; i++) {
            App.aguarda(100);
        }
    }

    private static List<Integer> codigos(ListView lista) {
        List<Integer> codigos = new ArrayList<Integer>();
        // The adapter is checked on each pass, so with no adapter the result is empty. Every item
        // must be a Frete.
        for (int i = 0; lista.getAdapter() != null && i < lista.getAdapter().getCount(); i++) {
            codigos.add(((Frete) lista.getAdapter().getItem(i)).getCodigo());
        }
        return codigos;
    }

    private static Activity fretesProximos() throws Exception {
        Activity proximos = App.abre(new Intent(App.application(), FretesProximosActivity.class));
        App.aguarda(600);
        return proximos;
    }

    @Test
    public void fretesProximosEAProximaPagina() throws Exception {
        mariaLogada();
        assertEquals(13, App.manager().getDB().getFreteCount());
        Activity proximos = fretesProximos();
        ListView lista = (ListView) proximos.findViewById(R.id.list);
        List<Integer> primeira = codigos(lista);
        // The first page shows all 13 freights that were synced.
        assertEquals(13, primeira.size());
        // Best rated first: Curitiba's Truck/Sider freight matches Maria's check-in and vehicle.
        assertEquals(Integer.valueOf(106), primeira.get(0));

        // Back from another app, the list starts over with the same rows.
        App.saiEVolta(proximos);
        App.aguarda(600);
        assertEquals(primeira, codigos(lista));

        // Scrolled to the last row, the list asks for the next page; there is none, online or
        // offline, so no row is repeated.
        rolaAteOFim(proximos, lista);
        assertEquals(primeira, codigos(lista));
        App.saiEVolta(proximos);
        App.aguarda(600);
        // The same end-of-list scroll is repeated after servico.para() to cover the offline path.
        servico.para();
        rolaAteOFim(proximos, lista);
        assertEquals(primeira, codigos(lista));
    }

    private static void rolaAteOFim(Activity proximos, ListView lista) throws InterruptedException {
        // Selects the last row (count - 1) and then reports an idle scroll state to the activity,
        // which is cast to the list's scroll listener, as the end of a user scroll would.
        lista.setSelection(lista.getCount() - 1);
        App.espera(java.time.Duration.ofMillis(100));
        ((AbsListView.OnScrollListener) proximos).onScrollStateChanged(lista, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // Leaves time for any page request and its reply before the rows are compared.
        App.aguarda(800);
    }

    @Test
    public void mapaMarcaOsFretesEFiltraPelaCidadeTocada() throws Exception {
        mariaLogada();
        Activity proximos = fretesProximos();
        App.toca(proximos.findViewById(R.id.btnExibirMapa));
        Activity mapa = App.proxima();
        App.cobre(proximos);
        App.aguarda(800);

        // The map comes from the fragment hosted in the map activity, and its markers are read
        // back by title.
        GoogleMap googleMap = ((SupportMapFragment) ((MapaFretesActivity) mapa).getSupportFragmentManager()
                .findFragmentById(R.id.mapa)).getMap();
        Marker jundiai = null;
        List<String> titulos = new ArrayList<String>();
        for (Marker marcador : googleMap.getMarkers()) {
            titulos.add(marcador.getTitle());
            if ("Frete Jundiaí/SP".equals(marcador.getTitle())) {
                jundiai = marcador;
            }
        }
        assertTrue(titulos.toString(), titulos.contains("Você"));
        assertTrue(titulos.toString(), titulos.contains("Frete Campinas/SP"));
        // Tapping a city's freight marker closes the map.
        googleMap.clickMarker(jundiai);
        assertTrue(mapa.isFinishing());

        // Back on the list, the manager's city filter holds the code expected after the Jundiaí
        // tap, and only freight 103 remains.
        App.volta(proximos, mapa);
        App.aguarda(800);
        assertEquals(12684, App.manager().getCodCidadeFiltro());
        assertEquals(java.util.Arrays.asList(103), codigos((ListView) proximos.findViewById(R.id.list)));
    }

    private static Activity busca(String estado, String cidade, String estadoDestino, String cidadeDestino, int tipo) throws Exception {
        // Fills origin and destination as text, pausing 300 ms after each state before its city.
        // It then picks the vehicle type by spinner position, taps search and waits 500 ms. The
        // results screen is read separately by encontrados.
        Activity busca = App.abre(new Intent(App.application(), BuscarFretesActivity.class));
        ((AutoCompleteTextView) busca.findViewById(R.id.txtEstadoOrigem)).setText(estado);
        App.aguarda(300);
        ((AutoCompleteTextView) busca.findViewById(R.id.txtCidadeOrigem)).setText(cidade);
        ((AutoCompleteTextView) busca.findViewById(R.id.txtEstadoDestino)).setText(estadoDestino);
        App.aguarda(300);
        ((AutoCompleteTextView) busca.findViewById(R.id.txtCidadeDestino)).setText(cidadeDestino);
        ((Spinner) busca.findViewById(R.id.ddlTipoVeiculo)).setSelection(tipo);
        App.toca(busca.findViewById(R.id.btnBuscarFretes));
        App.aguarda(500);
        return busca;
    }

    private static List<Integer> encontrados() throws Exception {
        // Takes the activity the search started and reads its filtered list.
        Activity filtrados = App.proxima();
        App.aguarda(500);
        return codigos((ListView) filtrados.findViewById(R.id.listFretesFiltrados));
    }

    @Test
    public void buscaPorOrigemDestinoETipo() throws Exception {
        mariaLogada();
        busca("Paraná", "Curitiba", "", "", 0);
        // Searches with several results are sorted before comparing, because only the set of codes
        // is checked; single results need no sort.
        assertEquals(java.util.Arrays.asList(106, 107), sorted(encontrados()));
        busca("Paraná", "Curitiba", "São Paulo", "São Paulo", 0);
        assertEquals(java.util.Arrays.asList(107), encontrados());
        busca("Paraná", "", "", "", 5);
        assertEquals(java.util.Arrays.asList(106, 108), sorted(encontrados()));

        // A city with no freight still leads to a new screen, taken by encontrados, and then to a
        // dialog containing ATENÇÃO.
        busca("Paraná", "Cascavel", "", "", 0);
        encontrados();
        assertTrue(App.mensagem(), App.mensagem().contains("ATENÇÃO"));
        busca("", "", "", "", 0);
        assertEquals("O Estado deve ser preenchido.", ShadowToast.getTextOfLatestToast());
    }

    private static List<Integer> sorted(List<Integer> lista) {
        // Sorts in place and returns the same list, so the caller's list changes too.
        java.util.Collections.sort(lista);
        return lista;
    }

    /** The freight's detail, opened from the nearby list. */
    private static Activity detalhe(int posicao) throws Exception {
        Activity proximos = fretesProximos();
        ListView lista = (ListView) proximos.findViewById(R.id.list);
        // getChildAt counts only the rows on screen, so the position must be visible; the tests
        // use 0 and 2.
        lista.performItemClick(lista.getChildAt(posicao), posicao, posicao);
        Activity detalhe = App.proxima();
        App.aguarda(600);
        return detalhe;
    }

    @Test
    public void detalheDoFreteComInteresseEDistancia() throws Exception {
        mariaLogada();
        Activity detalhe = detalhe(0);
        assertEquals("Curitiba/PR", App.texto(detalhe, R.id.txtCidadeOrigem));
        assertEquals("Porto Alegre/RS", App.texto(detalhe, R.id.txtCidadeDestino));
        assertEquals("Cargas do Sul", App.texto(detalhe, R.id.txtDescEmpresa));
        assertEquals("Truck", App.texto(detalhe, R.id.txtVeiculo));
        assertTrue(App.texto(detalhe, R.id.txtDistancia), App.texto(detalhe, R.id.txtDistancia).matches("\\d+ Km / .*h.*"));
        // Opening the detail counts one view on the service's record of freight 106.
        assertEquals("1", servico.busca("frete", "cod", "106").get("visualizacoes"));

        App.toca(detalhe.findViewById(R.id.txtTel));
        Intent discagem = shadowOf(App.application()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, discagem.getAction());
        // The phone text starts a dial intent carrying the number.
        assertEquals("tel:55550202", discagem.getDataString());

        App.toca(detalhe.findViewById(R.id.btnTenhoInteresse));
        App.aguarda(500);
        // Interest reaches the service's interessados field and is also stored locally as acao 1.
        assertEquals(",2", servico.busca("frete", "cod", "106").get("interessados"));
        assertEquals(1, App.manager().getDB().getFreteByCodFrete(106).getAcao());

        // The next freight of the list.
        assertEquals(View.VISIBLE, detalhe.findViewById(R.id.fab).getVisibility());
        App.toca(detalhe.findViewById(R.id.fab));
        // The floating button opens the detail of the next freight, index 1 in the manager's list.
        App.espera(java.time.Duration.ofMillis(600));
        Activity proximo = App.proxima();
        App.aguarda(500);
        assertEquals(App.manager().getFretes().get(1).getOrigem(), App.texto(proximo, R.id.txtCidadeOrigem));
        // No interest in it: one wait, then one message, once the service has it.
        int codigoProximo = App.manager().getFretes().get(1).getCodigo();
        int avisos = ShadowToast.shownToastCount();
        App.toca(proximo.findViewById(R.id.btnSemInteresse));
        App.aguarda(500);
        // The current dialog is a progress dialog, and exactly one more toast than before has been
        // shown.
        assertTrue(App.dialogo() instanceof android.app.ProgressDialog);
        assertEquals(avisos + 1, ShadowToast.shownToastCount());
        assertEquals(",2", servico.busca("frete", "cod", String.valueOf(codigoProximo)).get("descartados"));

        // Offline, the distance comes from the cities' coordinates and no interest is queued.
        servico.para();
        // Offline, the detail at position 2 shows only kilometres, with no time part.
        Activity offline = detalhe(2);
        assertTrue(App.texto(offline, R.id.txtDistancia), App.texto(offline, R.id.txtDistancia).matches("\\d+ Km"));
        // The code is read from a freshly opened nearby list at the same position 2.
        int codigo = Integer.parseInt(String.valueOf(((Frete) ((ListView) App.abre(new Intent(App.application(), FretesProximosActivity.class))
                .findViewById(R.id.list)).getAdapter().getItem(2)).getCodigo()));
        App.toca(offline.findViewById(R.id.btnSemInteresse));
        App.aguarda(300);
        // Locally the freight gets acao -1, and its code is the only one in the pending
        // no-interest list.
        assertEquals(-1, App.manager().getDB().getFreteByCodFrete(codigo).getAcao());
        assertEquals(java.util.Arrays.asList(codigo), App.manager().getDB().getTodasNotificacoesSemInteresseFrete());
    }

    @Test
    public void minhasOfertasMostraAsDuasAbas() throws Exception {
        mariaLogada();
        // Marks 106 as of interest and 107 as discarded in the local database before the screen
        // opens.
        App.manager().getDB().setFreteInteresse(106, false);
        App.manager().getDB().setFreteDescartado(107, false);
        Activity ofertas = App.abre(new Intent(App.application(), MinhasOfertasActivity.class));
        App.aguarda(600);
        ViewPager paginas = (ViewPager) ofertas.findViewById(R.id.viewpager);
        // Two pages; the fragment manager lists the interest tab first and the discarded tab
        // second.
        assertEquals(2, paginas.getAdapter().getCount());
        List<Fragment> abas = ((MinhasOfertasActivity) ofertas).getSupportFragmentManager().getFragments();
        ListView comInteresse = (ListView) abas.get(0).getView().findViewById(R.id.list);
        ListView descartados = (ListView) abas.get(1).getView().findViewById(R.id.list);
        assertEquals(java.util.Arrays.asList(106), codigos(comInteresse));
        assertEquals(java.util.Arrays.asList(107), codigos(descartados));

        // Tapping the single discarded row opens the detail of 107.
        descartados.performItemClick(descartados.getChildAt(0), 0, 0);
        Activity detalhe = App.proxima();
        App.aguarda(300);
        assertEquals("Curitiba/PR", App.texto(detalhe, R.id.txtCidadeOrigem));
        assertEquals("São Paulo/SP", App.texto(detalhe, R.id.txtCidadeDestino));
    }

    @Test
    public void custoDaViagem() throws Exception {
        mariaLogada();
        Activity custo = App.abre(new Intent(App.application(), CustoViagemActivity.class));
        App.toca(custo.findViewById(R.id.btnCustoViagem));
        // With every field empty, the first message is about the km per litre field.
        assertEquals("O campo Kilometros por litro deve ser preenchido.", ShadowToast.getTextOfLatestToast());

        ((EditText) custo.findViewById(R.id.txtOrigem)).setText("Campinas / SP");
        ((EditText) custo.findViewById(R.id.txtDestino)).setText("São Paulo / SP");
        ((EditText) custo.findViewById(R.id.txtMediaConsumoCombustivel)).setText("2");
        ((EditText) custo.findViewById(R.id.txtCombustivel)).setText("450");
        // The fuel field treats typed digits as cents, so 450 reads 4.50.
        assertEquals("4.50", App.texto(custo, R.id.txtCombustivel));
        App.toca(custo.findViewById(R.id.btnCustoViagem));
        App.aguarda(500);
        // At 100 km and 2 km per litre, the trip takes 50 litres, and at 4.50 each that gives the
        // R$ 225 shown.
        assertEquals("Distância: 100 km", App.texto(custo, R.id.lblDistancia));
        assertEquals("Duração: 1 hora 40 min", App.texto(custo, R.id.lblTempoViagem));
        assertEquals("Custo aproximado: R$ 225", App.texto(custo, R.id.lblCustoMedio));

        // Offline, the distance is an approximate 99 km, and a label marks the result as offline.
        servico.para();
        App.toca(custo.findViewById(R.id.btnCustoViagem));
        App.aguarda(500);
        assertEquals("Distância: 99 km (aproximado)", App.texto(custo, R.id.lblDistancia));
        assertEquals(View.VISIBLE, custo.findViewById(R.id.lblRutinaOffline).getVisibility());
    }
}
