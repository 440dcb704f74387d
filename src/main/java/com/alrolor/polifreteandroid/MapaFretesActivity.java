/*
 * Shows available freights as markers on a Google map and lets the user pick a city by tapping
 * one. When the map is ready, the activity clears it and starts a worker thread. The thread reads
 * every freight from the application's database and posts one message per new latitude to a
 * main-thread handler, which draws the marker. It also marks the vehicle's own position. A shared
 * map from latitude strings to city codes drops repeated latitudes, and a marker click uses it to
 * find the city code. The click stores that code on the application object and closes the activity
 * with RESULT_OK.
 */
package com.alrolor.polifreteandroid;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.markupartist.android.widget.ActionBar;
import com.alrolor.Dal.WebService;
import com.alrolor.Enums.TrackerName;
import com.alrolor.Models.Frete;
import com.alrolor.Models.Veiculo;
import com.alrolor.alrolorFunctions.AlrolorApplication;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MapaFretesActivity extends AppCompatActivity implements GoogleMap.OnMarkerClickListener, OnMapReadyCallback {

    //Classes como singleton para tornarem acessiveis em todas as Activities e Fragments
    private AlrolorApplication manager = null;

    /**
     * Created when the MOSTRAR_LOADER message arrives and dismissed on STOP_LOADER, so the worker
     * thread never touches the dialog directly.
     */
    private ProgressDialog progress = null;

    private List<Frete> fretesAll = null;

    /**
     * Assigned in onMapReady; UsaMapa keeps retrying while it is still null.
     */
    private GoogleMap mapaGoogle = null;

    /**
     * Distinct message codes read by handleMessage; each one selects exactly one branch.
     */
    private final int SEM_CONEXAO = 0;
    private final int MARCAR_NO_MAPA = 1;
    private final int MOSTRAR_LOADER = 2;
    private final int STOP_LOADER = 3;

    private String TAG = "MapaFretesActivity";

    // guarda pares com a coordenada da latitude (como String) e código da cidade (como Int).
    private HashMap<String, Integer> cidadesAdicionadas = new HashMap<>();

    /**
     * Built as a field while the activity is being constructed, so it binds to the main thread's
     * looper and handleMessage runs on the UI thread, where dialogs and markers may be touched.
     */
    Handler handlerMapaFretes = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // Any exception while handling a message is printed and sent to Crashlytics, then
            // swallowed, so one bad message does not stop later ones.
            try {
                if (msg.what == SEM_CONEXAO) {

                    Util.OpenDialog(MapaFretesActivity.this, "ATENÇÂO", getResources().getString(R.string.sem_conexao));
                }
                else if (msg.what == MARCAR_NO_MAPA) {

                    Bundle data = msg.getData();

                    // getDouble yields 0.0 for a missing key, and a freight whose coordinates
                    // failed to parse also arrives here as 0.0.
                    Double latitude =  data.getDouble("LATITUDE");
                    Double longitude = data.getDouble("LONGITUDE");
                    String frete_origem = data.getString("FRETE_ORIGEM");

                    Drawable img = Util.getDrawable(MapaFretesActivity.this, R.drawable.marker_freight);

                    if(latitude != null && longitude != null) {
                        AlrolorMaps.MarcaNoMapa(mapaGoogle, latitude, longitude, "Frete " + frete_origem, img, false, 8);
                    }
                }
                else if (msg.what == MOSTRAR_LOADER) {

                    // ProgressDialog.show already displays the dialog; the final true makes it
                    // indeterminate.
                    progress = ProgressDialog.show(MapaFretesActivity.this, "Aguarde!", "Carregando dados...", true);
                    progress.show();
                }
                else if (msg.what == STOP_LOADER) {

                    // Dismisses only a dialog that is showing and only while the activity is not
                    // finishing.
                    if (progress != null && progress.isShowing() && !isFinishing()) {

                        progress.dismiss();
                    }
                }
            }
            catch (Exception ex) {

                ex.printStackTrace();
                Crashlytics.logException(ex);
            }
        }
    };

    @Override
    protected void onResume() {

        super.onResume();

        // Sends a screen-view hit on every resume, not only the first.
        Tracker t = manager.getTracker(TrackerName.APP_TRACKER);
        t.setScreenName("Mapa Fretes");
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void onPause() {

        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Crashlytics is started explicitly enabled before any layout work.
        Fabric.with(this, new Crashlytics.Builder().core(new CrashlyticsCore.Builder().disabled(false).build()).build());

        setContentView(R.layout.activity_mapa_fretes);

        initView();

        // Cast of the application object that shares the vehicle, database and filter settings
        // with the other screens.
        manager = ((AlrolorApplication)getApplication());

        FormataActionBar();
    }

    //Configura View
    private void initView() {

        // Assumes the fragment with id mapa is a SupportMapFragment; getMapAsync later calls
        // onMapReady on this activity.
        android.support.v4.app.Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.mapa);
        SupportMapFragment supportmapfragment = (SupportMapFragment) fragment;
        supportmapfragment.getMapAsync( this );
    }

    //Formata cabeçalho superior
    private void FormataActionBar() {

        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);

        if (actionBar != null) {

            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getResources().getString(R.string.title_activity_mapa_fretes));
            // The home button opens AlrolorActivity.
            actionBar.setHomeAction(new ActionBar.IntentAction(this, new Intent(this, AlrolorActivity.class), R.drawable.ic_back));
        }
        else {

            Util.LogAlrolor(this, "FormataActionBar", "actionBar == NULL", Util.TipoLog.NULL);
        }
    }

    //Pos criacao
    @Override
    protected void onStart() {

        super.onStart();

        // Refreshes the message on every start, including returns from the background.
        FormataMensagem();
    }

    //Adiciona mensagem em textView
    private void FormataMensagem() {

        TextView txtCidade = (TextView)findViewById(R.id.txtCidade);

        Veiculo veiculo = manager.getVeiculo();

        if (veiculo != null) {

            // The text is changed only when a vehicle is known; otherwise the layout's own text
            // stays.
            txtCidade.setText("Exibindo fretes disponíveis.");
        }
    }

    /**
     * Clears the map, then starts the freight load, then draws the user. The user marker is added
     * directly, while freight markers arrive later through the handler.
     */
    private void UsaMapa() {

        if (mapaGoogle != null) {

            mapaGoogle.clear();

            MarcaFretesNoMapa(mapaGoogle);

            MarcaUsuarioNoMapa(mapaGoogle);
        }
        else {
            Log.e(TAG, "UsaMapa(). mapaGoogle == null");

            // Retries once a second until the map reference exists.
            Handler handler = new Handler();

            handler.postDelayed(new Runnable() {
                public void run() {
                    UsaMapa();
                }
            }, 1000);
        }
    }

    //Marca usuario no mapa
    private void MarcaUsuarioNoMapa(GoogleMap mapa) {

        try {

            // A null vehicle or an unparsable coordinate throws here and is caught below. Then no
            // user marker and no map entry are added.
            Veiculo veiculo = manager.getVeiculo();

            double latitude = Double.parseDouble(veiculo.getLatitude());
            double longitude = Double.parseDouble(veiculo.getLongitude());

            Drawable img = Util.getDrawable(this, R.drawable.marker_user);

            AlrolorMaps.MarcaNoMapa(mapa, latitude, longitude, "Você", img, true, 8);

            // Stores the raw latitude string as the key; onMarkerClick later matches it against
            // the marker's double latitude.
            cidadesAdicionadas.put(veiculo.getLatitude(), veiculo.getCodigoCidadeCheckin());

            Log.e(TAG, "veiculo.getCodigoCidadeCheckin(): " + veiculo.getCodigoCidadeCheckin());
            Log.e(TAG, "veiculo.getLatitude(): " + veiculo.getLatitude());

        }
        catch (Exception ex) {

            // sem veiculo ou coordenadas invalidas: usuario nao e marcado
        }
    }

    //Marca Fretes no mapa
    private void MarcaFretesNoMapa(final GoogleMap mapa) {

        // The listener is set before any freight marker exists, so every marker added later
        // reports clicks here.
        mapa.setOnMarkerClickListener(this);

        new Thread(new Runnable() {

            public void run() {

                // Without a connection, nothing is read from the database and only the warning
                // dialog is shown.
                if(WebService.conexaoOk()) {

                    if(manager != null) {

                        // Loader, markers and stop messages share one handler queue, so they are
                        // handled in the order they were sent.
                        handlerMapaFretes.sendEmptyMessage(MOSTRAR_LOADER);

                        fretesAll = manager.getDB().getTodosFretes();

                        for (Frete frete : fretesAll) {

                            // Deduplicates by latitude string. Two freights both at "-23.5" give
                            // one marker, and the first freight's city code is kept.
                            if (cidadesAdicionadas != null && cidadesAdicionadas.containsKey(frete.getLatitude())) {

                                Log.w(TAG , "cidadesAdicionadas.containsKey(" + frete.getCodigoCidadeOrigem() + ")");
                            }
                            else {
                                Log.w(TAG , "cidadesAdicionadas.put(" + frete.getCodigoCidadeOrigem() + ", " + frete.getLatitude() + ")");

                                cidadesAdicionadas.put(frete.getLatitude(), frete.getCodigoCidadeOrigem());

                                // If parsing fails, the message still goes out, carrying 0.0 for
                                // both coordinates.
                                Double latitude = 0.0;
                                Double longitude = 0.0;
                                try {

                                    latitude = Double.parseDouble(frete.getLatitude());
                                    longitude = Double.parseDouble(frete.getLongitude());
                                }
                                catch (Exception ex) {

                                    ex.printStackTrace();
                                    Crashlytics.logException(ex);
                                }

                                Message m = new Message();
                                Bundle b = new Bundle();

                                b.putDouble("LATITUDE", latitude);
                                b.putDouble("LONGITUDE", longitude);
                                b.putString("FRETE_ORIGEM", frete.getOrigem());

                                m.setData(b);
                                m.what = MARCAR_NO_MAPA;
                                handlerMapaFretes.sendMessage(m);
                            }
                        }

                        handlerMapaFretes.sendEmptyMessage(STOP_LOADER);
                    }
                    else {

                        // Here this is the Runnable, not the activity.
                        Util.LogAlrolor(this, "MarcaFretesNoMapa", "manager == NULL", Util.TipoLog.NULL);
                    }
                }
                else {

                    handlerMapaFretes.sendEmptyMessage(SEM_CONEXAO);
                }
            }
        }).start();
    }

    @Override
    public void onMapReady(GoogleMap map) {

        mapaGoogle = map;

        UsaMapa();
    }

    //Ao clicar em um marcador
    @Override
    public boolean onMarkerClick(Marker marker) {
        LatLng latlng = marker.getPosition();
        Intent resultIntent = new Intent();

        // Scans every entry; when several keys clean to the same text, the last one visited wins.
        // With no match, the code stays -1.
        Iterator<Map.Entry<String, Integer>> iter = cidadesAdicionadas.entrySet().iterator();
        int codCidade = -1;

        while (iter.hasNext()) {
            Map.Entry<String, Integer> entry = iter.next();
            // Example: the key "-23.550000" is cleaned to "-23.55", which equals
            // String.valueOf(-23.55) from the marker.
            if (cleanGpsCoordinate(entry.getKey()).equals(String.valueOf(latlng.latitude))) {
                Log.e(TAG, "latlng.latitude (" + latlng.latitude + " == entry.getValue() (" + entry.getKey() + ") : codCidade = " + String.valueOf(entry.getValue()) + ")");
                codCidade = entry.getValue();
            }
        }

        if (manager != null) {
            // Stores the chosen city and turns on city filtering in the shared application object,
            // where other screens can read them.
            manager.setCodCidadeFiltro(codCidade);
            manager.setFiltrarFretesCidade(true);
        }

        setResult(Activity.RESULT_OK, resultIntent);
        finish();

        // Returning false leaves the map's default click handling in place.
        return false;
    }

    /**
     * Strips at most five trailing zeros in a single pass, trying the longest run first. For
     * example, "-46.6300000" becomes "-46.63", and "-23.5000" becomes "-23.5". Values without a
     * trailing zero are returned unchanged.
     */
    private String cleanGpsCoordinate(String coordinate) {

        if (coordinate.endsWith("00000")) {
            coordinate = coordinate.substring(0, coordinate.length() - 5);
        }
        else if (coordinate.endsWith("0000")) {
            coordinate = coordinate.substring(0, coordinate.length() - 4);
        }
        else if (coordinate.endsWith("000")) {
            coordinate = coordinate.substring(0, coordinate.length() - 3);
        }
        else if (coordinate.endsWith("00")) {
            coordinate = coordinate.substring(0, coordinate.length() - 2);
        }
        else if (coordinate.endsWith("0")) {
            coordinate = coordinate.substring(0, coordinate.length() - 1);
        }

        return coordinate;
    }
}
