/*
 * Drives a freight search form in which state and city fields autocomplete and the vehicle and
 * body type spinners are filled from DAL lists. onStart calls MontaCombos, which fills the
 * spinners on every start but wires the listeners and the state adapter only once. Entering a
 * valid state starts a worker thread that loads that state's cities and posts a message to
 * HandlerBuscaFretes, which runs on the main thread and fills the city adapters or reports an
 * error. The search also runs on a worker thread, stores its results in the application object and
 * posts MOSTRAR_FRETES to open the results screen. The fields progress, cidadesMapOrigem and
 * cidadesMapDestino are shared between those threads and the handler.
 */
package com.alrolor.polifreteandroid;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.markupartist.android.widget.ActionBar;
import com.alrolor.Dal.CidadeDAL;
import com.alrolor.Dal.EstadoDAL;
import com.alrolor.Dal.TipoCarroceriaDAL;
import com.alrolor.Dal.TipoVeiculoDAL;
import com.alrolor.Dal.WebService;
import com.alrolor.Enums.TrackerName;
import com.alrolor.Models.Cidade;
import com.alrolor.Models.Frete;
import com.alrolor.alrolorFunctions.AutoCompleteAdapter;
import com.alrolor.alrolorFunctions.AlrolorApplication;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;

/**
 * Search form for freights. Origin state is required, while origin city, destination, vehicle type
 * and body type are optional filters. The search runs on a worker thread, and the results reach
 * FretesFiltradosActivity through the AlrolorApplication object rather than the Intent.
 */
public class BuscarFretesActivity extends AppCompatActivity {

    /**
     * Application object, cast in onCreate. It provides the database accessor and the analytics
     * tracker, and it keeps the last results and origin so a new instance of this form can be
     * refilled.
     */
    private AlrolorApplication manager = null;
    private String TAG = "BuscarFretesActivity";
    /**
     * Valid state names, filled lazily by VerificaEstado or replaced by SetaAutoCompleteEstados.
     * Validation is an exact, case-sensitive membership test against this list.
     */
    private List<String> estados = null;
    /**
     * Plain city names shown by the origin and destination adapters, rebuilt from the Cidade maps
     * each time PREPARAR_CIDADES is handled.
     */
    private List<String> cidadesOrigem = null;
    private List<String> cidadesDestino = null;
    /**
     * Written by the city-loading worker threads and read by the handler once the matching message
     * arrives.
     */
    private List<Cidade> cidadesMapOrigem = null;
    private List<Cidade> cidadesMapDestino = null;
    /**
     * Only one reference is kept. Each city load or search replaces it, so the handler dismisses
     * whichever dialog was shown last.
     */
    private ProgressDialog progress = null;
    /**
     * Message codes for the handler's msg.what. Worker threads post them with sendEmptyMessage,
     * and they carry no data of their own.
     */
    private final int PREPARAR_CIDADES = 0;
    private final int MOSTRAR_FRETES = 1;
    private final int ERRO_WEBSERVICE = 2;
    /**
     * Stays 0 until the first onStart wires the listeners, then becomes 1. Later starts, for
     * example returning from the results screen, therefore do not stack a second TextWatcher on
     * the same fields.
     */
    private int init_TextChangedListener = 0;
    // Define Handler Principal (UI)
    Handler HandlerBuscaFretes = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // Both blocks run whenever their map is non-null. A destination load therefore
                // also re-sets the origin adapter from the earlier origin map, and the reverse is
                // also true.
                if (msg.what == PREPARAR_CIDADES) {
                    if (cidadesMapOrigem != null) {

                        // A new list is built rather than cleared, so the adapter created just
                        // after owns a fresh list and the old adapter's list is left untouched.
                        cidadesOrigem = new ArrayList<String>();
                        for (Cidade tp : cidadesMapOrigem) {
                            cidadesOrigem.add(tp.getNome());
                        }

                        AutoCompleteAdapter<String> adapterOrigem = new AutoCompleteAdapter<String>(BuscarFretesActivity.this, android.R.layout.simple_dropdown_item_1line, cidadesOrigem);
                        AutoCompleteTextView txtCidadeOrigem = (AutoCompleteTextView) findViewById(R.id.txtCidadeOrigem);
                        if(txtCidadeOrigem != null) {
                            txtCidadeOrigem.setAdapter(adapterOrigem);
                        }

                    }

                    if (cidadesMapDestino != null) {

                        cidadesDestino = new ArrayList<String>();
                        for (Cidade tp : cidadesMapDestino) {
                            cidadesDestino.add(tp.getNome());
                        }

                        AutoCompleteAdapter<String> adapterDestino = new AutoCompleteAdapter<String>(BuscarFretesActivity.this, android.R.layout.simple_dropdown_item_1line,
                                cidadesDestino);
                        AutoCompleteTextView txtCidadeDestino = (AutoCompleteTextView) findViewById(R.id.txtCidadeDestino);
                        if(txtCidadeDestino != null) {
                            txtCidadeDestino.setAdapter(adapterDestino);
                        }

                    }

                    // The isFinishing test skips the dismiss when the activity is already closing.
                    if (progress != null && progress.isShowing() && !isFinishing()) {
                        progress.dismiss();
                    }

                } else if (msg.what == MOSTRAR_FRETES) {

                    if(progress != null && progress.isShowing() && !isFinishing()){
                        progress.dismiss();
                    }

                    // The results are not placed in the Intent. FretesFiltradosActivity finds them
                    // in manager, because the search thread stores them before it posts this
                    // message.
                    Intent i = new Intent(BuscarFretesActivity.this, FretesFiltradosActivity.class);
                    BuscarFretesActivity.this.startActivity(i);

                } else if(msg.what == ERRO_WEBSERVICE) {

                    if(progress != null && progress.isShowing() && !isFinishing()){
                        progress.dismiss();
                    }

                    // Only the city loaders send this code, and only when the local database has
                    // no cities for the state and WebService.conexaoOk() reports no connection.
                    Util.OpenDialog(BuscarFretesActivity.this, "ATENÇÃO", "Tivemos um problema atualizando as cidades, por favor verifique a sua internet e tente novamente.");

                    // Emptying the name lists leaves the rebuilt adapters with no suggestions.
                    // Lists that were never built stay null.
                    if (cidadesOrigem != null && cidadesOrigem.size() > 0) {
                        cidadesOrigem.clear();
                    }

                    if (cidadesDestino != null && cidadesDestino.size() > 0) {
                        cidadesDestino.clear();
                    }

                    AutoCompleteAdapter<String> adapterOrigem = new AutoCompleteAdapter<String>(BuscarFretesActivity.this, android.R.layout.simple_dropdown_item_1line, cidadesOrigem);
                    AutoCompleteTextView txtCidadeOrigem = (AutoCompleteTextView) findViewById(R.id.txtCidadeOrigem);
                    if(txtCidadeOrigem != null) {
                        txtCidadeOrigem.setAdapter(adapterOrigem);
                    }
                    AutoCompleteAdapter<String> adapterDestino = new AutoCompleteAdapter<String>(BuscarFretesActivity.this, android.R.layout.simple_dropdown_item_1line, cidadesDestino);
                    AutoCompleteTextView txtCidadeDestino = (AutoCompleteTextView) findViewById(R.id.txtCidadeDestino);
                    if(txtCidadeDestino != null) {
                        txtCidadeDestino.setAdapter(adapterDestino);
                    }

                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Crashlytics.logException(ex);
            }
        } // END - handleMessage
    }; // END - Handler

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Enable Crashlytics with crash reporting turned on
        Fabric.with(this, new Crashlytics.Builder().core(new CrashlyticsCore.Builder().disabled(false).build()).build());

        setContentView(R.layout.activity_buscar_fretes);

        // The cast succeeds only when the manifest declares AlrolorApplication as the application
        // class.
        manager = (AlrolorApplication) getApplication();

        FormataActionBar();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Sends any analytics hits still queued locally when the screen stops being visible.
        GoogleAnalytics.getInstance(getBaseContext()).dispatchLocalHits();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Because this runs from onStart, it runs again each time the user returns to the form,
        // not just once after onCreate.
        MontaCombos();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A screen-view hit is sent on every resume, including returns from the results screen.
        Tracker t = manager.getTracker(TrackerName.APP_TRACKER);
        t.setScreenName("Buscar Fretes");
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    private void MontaCombos(){

        // The spinners get new adapters on every start, so their selection goes back to the first
        // item each time the form reappears.
        MontaComboTiposCarroceria();
        MontaComboTiposVeiculo();
        // SetaListenersAutocomplete runs only on the first start of this instance, and that first
        // run also restores the saved origin from manager.
        if (init_TextChangedListener == 0){
            init_TextChangedListener = 1;
            SetaListenersAutocomplete();
        }

    }

    /**
     * Binds the custom action bar's home icon to finish(). When the bar view is missing, it only
     * logs through Util.LogAlrolor.
     */
    private void FormataActionBar(){

        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);

        if(actionBar != null){

            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getResources().getString(R.string.title_activity_buscar_fretes));

            View.OnClickListener actionClick = new View.OnClickListener() {
                public void onClick(View v) {
                    BuscarFretesActivity.this.finish();
                }
            };

            actionBar.setHomeClose(actionClick, R.drawable.ic_back);
        }
        else{
            Util.LogAlrolor(BuscarFretesActivity.this, "FormataActionBar", "actionBar == NULL", Util.TipoLog.NULL);
        }

    }

    private void MontaComboTiposVeiculo() {
        // ProcuraFretes passes the selected item's toString() as the vehicle filter, so the
        // strings in this list are exactly what the search receives.
        List<String> tiposVeiculo = TipoVeiculoDAL.MontaComboTipoVeiculo();
        Spinner spTiposVeiculo = (Spinner) findViewById(R.id.ddlTipoVeiculo);
        ArrayAdapter<String> adapterTv = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, tiposVeiculo);
        adapterTv.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spTiposVeiculo.setAdapter(adapterTv);
    }

    private void MontaComboTiposCarroceria() {
        // Filled in the same way as the vehicle spinner. ProcuraFretes uses the selected text as
        // the body-type filter.
        List<String> tiposCarroceria = TipoCarroceriaDAL.MontaComboTipoCarroceria();
        Spinner spTiposCarroceria = (Spinner) findViewById(R.id.ddlTipoCarroceria);
        ArrayAdapter<String> adapterTc = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, tiposCarroceria);
        adapterTc.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spTiposCarroceria.setAdapter(adapterTc);
    }

    /**
     * The method is public and takes a View, which is the signature Android needs for a handler
     * named in a layout's onClick attribute. The search starts only when ValidaCampos returns
     * true.
     */
    public void btnBuscarFretes_OnClick(View view) {

        if(ValidaCampos()) {
            ProcuraFretes();
        }

    }

    /**
     * Returns true only when the origin state is in estados and the city rules hold. It also edits
     * the form: an empty origin city becomes "Todas as Cidades", and so does an empty destination
     * city when a destination state is filled. The destination state is not checked against
     * estados here; its focus listener blanks invalid text instead.
     */
    private boolean ValidaCampos() {
        boolean resultado = false;

        TextView txtEstadoOrigem = (TextView) findViewById(R.id.txtEstadoOrigem);
        TextView txtCidadeOrigem = (TextView) findViewById(R.id.txtCidadeOrigem);

        TextView txtEstadoDestino = (TextView) findViewById(R.id.txtEstadoDestino);
        TextView txtCidadeDestino = (TextView) findViewById(R.id.txtCidadeDestino);

        String strCidades = "Todas as Cidades";

        // The placeholder and empty tests use trimmed text, but VerificaEstado receives the raw
        // text. A state typed with a trailing space therefore fails at the third test.
        if (txtEstadoOrigem.getText().toString().trim().equals("Selecione um Estado")) {
            Toast.makeText(this, "O Estado deve ser preenchido.", Toast.LENGTH_SHORT).show();
        }
        else if (txtEstadoOrigem.getText().toString().trim().equals("")) {
            Toast.makeText(this, "O Estado deve ser preenchido.", Toast.LENGTH_SHORT).show();
        }
        else if (!VerificaEstado(txtEstadoOrigem.getText().toString())){
            Toast.makeText(this, "O Estado deve ser preenchido corretamente.", Toast.LENGTH_SHORT).show();
        }
        else {

            if (txtCidadeOrigem.getText().toString().trim().equals("")) {
                txtCidadeOrigem.setText(strCidades);
            } else if (!txtCidadeOrigem.getText().toString().trim().equals(strCidades) && !manager.getDB().VerificaCidadeExiste(txtCidadeOrigem.getText().toString() + " / " + EstadoDAL.getSiglasFromEstado(txtEstadoOrigem.getText().toString()))) {
                Toast.makeText(this, "A Cidade deve ser prenchida corretamente.", Toast.LENGTH_SHORT).show();
                return resultado;
            }

            // Lets a destination state be searched alone by filling its city with the all-cities
            // placeholder.
            if (!txtEstadoDestino.getText().toString().trim().equals("") && !txtEstadoDestino.getText().toString().trim().equals("Selecione um Estado") && txtCidadeDestino.getText().toString().trim().equals("")) {
                txtCidadeDestino.setText(strCidades);
            }

            // A destination city with no destination state is rejected. Every other combination
            // that reaches this point makes resultado true.
            if (!txtCidadeDestino.getText().toString().trim().equals("") && (txtEstadoDestino.getText().toString().trim().equals("") || txtEstadoDestino.getText().toString().trim().equals("Selecione um Estado"))) {
                Toast.makeText(this, "O Estado Destino deve ser preenchido, ou remova a cidade.", Toast.LENGTH_SHORT).show();
            } else {
                resultado = true;
            }

        }

        return resultado;
    }

    /**
     * All field and spinner values are read into final strings on the main thread before the
     * worker starts. The thread itself then touches no views.
     */
    private void ProcuraFretes(){

        Log.d(TAG, "ProcuraFretes()");

        if(manager != null){

            Log.d(TAG, "ProcuraFretes().manager != null");
            progress = ProgressDialog.show(BuscarFretesActivity.this, "Aguarde!", "Pesquisando fretes...", true);
            // The dialog can be cancelled, but the thread keeps running, and MOSTRAR_FRETES still
            // opens the results screen when it finishes.
            progress.setCancelable(true);
            progress.show();

            final AutoCompleteTextView estadoOrigem = (AutoCompleteTextView) findViewById(R.id.txtEstadoOrigem);
            final AutoCompleteTextView cidadeOrigem = (AutoCompleteTextView) findViewById(R.id.txtCidadeOrigem);
            final AutoCompleteTextView estadoDestino = (AutoCompleteTextView) findViewById(R.id.txtEstadoDestino);
            final AutoCompleteTextView cidadeDestino = (AutoCompleteTextView) findViewById(R.id.txtCidadeDestino);
            final Spinner tipoveiculo = (Spinner) findViewById(R.id.ddlTipoVeiculo);
            final Spinner tipocarroceria = (Spinner) findViewById(R.id.ddlTipoCarroceria);
            final String strEstadoOrigem = estadoOrigem.getText().toString().trim();
            final String strCidadeOrigem  = cidadeOrigem.getText().toString().trim();
            final String strEstadoDestino = estadoDestino.getText().toString().trim();
            final String strCidadeDestino  = cidadeDestino.getText().toString().trim();
            final String strVeiculo = tipoveiculo.getSelectedItem().toString();
            final String strCarroceria = tipocarroceria.getSelectedItem().toString();

            new Thread(new Runnable() {
                public void run() {

                    List<Frete> fretesFiltrados;

                    // matches("") is true only for the empty string, and the value is already
                    // trimmed. A blank destination state therefore chooses the query without any
                    // destination arguments.
                    if(strEstadoDestino.matches("")) {
                        Log.e(TAG, "ProcuraFretes(). strEstadoDestino is Empty");
                        fretesFiltrados = manager.getDB().getBuscaFretes(EstadoDAL.getSiglasFromEstado(strEstadoOrigem), strCidadeOrigem, strVeiculo, strCarroceria);
                    }
                    else {
                        Log.e(TAG, "ProcuraFretes(). strEstadoDestino is not Empty");
                        fretesFiltrados = manager.getDB().getBuscaFretesComDestino(EstadoDAL.getSiglasFromEstado(strEstadoOrigem), strCidadeOrigem,
                                EstadoDAL.getSiglasFromEstado(strEstadoDestino), strCidadeDestino, strVeiculo, strCarroceria);
                    }

                    // The results and the flag are stored before the message is posted, so the
                    // results activity started by the handler finds them in place.
                    manager.setFretesFiltrados(fretesFiltrados);
                    manager.setIsFretesFiltrados(true);
                    // The origin state and city are saved so that SetaListenerEstados can refill
                    // the form the next time a new instance of this activity starts.
                    manager.setBuscarFreteEstado(strEstadoOrigem);
                    manager.setBuscarFreteCidade(strCidadeOrigem);

                    HandlerBuscaFretes.sendEmptyMessage(MOSTRAR_FRETES);

                }
            }).start();

        }

    }

    /**
     * City focus listeners go first, then the state listeners, which may restore the saved origin
     * and start loading its cities, and last the shared state adapter.
     */
    private void SetaListenersAutocomplete(){
        SetaListenerCidades();
        SetaListenerEstados();
        SetaAutoCompleteEstados();
    }

    private void SetaListenerEstados(){

        final AutoCompleteTextView txtEstadoOrigem = (AutoCompleteTextView) findViewById(R.id.txtEstadoOrigem);
        final AutoCompleteTextView txtEstadoDestino = (AutoCompleteTextView) findViewById(R.id.txtEstadoDestino);
        final AutoCompleteTextView txtCidadeOrigem = (AutoCompleteTextView) findViewById(R.id.txtCidadeOrigem);

        if(manager != null) {
            if (manager.getBuscarFreteEstado() != null) {

                // The saved text is set before the TextWatcher below is attached. The watcher
                // therefore does not fire and reset the city, so the city loading is started
                // explicitly instead.
                txtEstadoOrigem.setText(manager.getBuscarFreteEstado());
                Log.e(TAG, "Chamada SetaAutoCompleteCidades() Iniciando dados do Application");
                if(!txtEstadoOrigem.getText().toString().trim().equals("Selecione um Estado")) {
                    SetaAutoCompleteCidadesOrigem();
                }

                if(manager.getBuscarFreteCidade() != null) {
                    txtCidadeOrigem.setText(manager.getBuscarFreteCidade());
                }
            }
        }

        txtEstadoOrigem.addTextChangedListener(new TextWatcher() {
            public void onTextChanged (CharSequence s, int start, int before, int count){}
            public void beforeTextChanged (CharSequence s, int start, int count, int after){}
            public void afterTextChanged (Editable s){

                String string = s.toString().trim();
                // Loading needs at least the field's threshold and more than 3 characters,
                // whichever is larger. A 3-character entry never loads cities, even if it appears
                // in estados.
                if (txtEstadoOrigem.getThreshold() <= string.length()) {

                    if (string.length() > 3) {

                        // On a valid state, the city is reset to the placeholder, that state's
                        // cities are loaded on a worker thread and the keyboard is hidden. Any
                        // later change that still matches a state repeats all three steps.
                        if (VerificaEstado(txtEstadoOrigem.getText().toString()))
                        {
                            final AutoCompleteTextView txtCidadeOrigem = (AutoCompleteTextView) findViewById(R.id.txtCidadeOrigem);
                            txtCidadeOrigem.setText("Todas as Cidades");
                            Log.e(TAG, "Chamada SetaAutoCompleteCidades() TextWatcher()");
                            SetaAutoCompleteCidadesOrigem();
                            Util.esconderTeclado(BuscarFretesActivity.this);
                        }
                    }
                }
            }
        });

        // On losing focus, text that is not exactly a name in estados is blanked, including a
        // partly typed name.
        txtEstadoOrigem.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if(!VerificaEstado(txtEstadoOrigem.getText().toString())) {
                        txtEstadoOrigem.setText("");
                    }
                }
            }
        });

        // Mirrors the origin watcher for the destination pair, loading through
        // SetaAutoCompleteCidadesDestino.
        txtEstadoDestino.addTextChangedListener(new TextWatcher() {
            public void onTextChanged (CharSequence s, int start, int before, int count){}
            public void beforeTextChanged (CharSequence s, int start, int count, int after){}
            public void afterTextChanged (Editable s){

                String string = s.toString().trim();
                if (txtEstadoDestino.getThreshold() <= string.length()) {

                    if (string.length() > 3) {
                        if (VerificaEstado(txtEstadoDestino.getText().toString()))
                        {
                            final AutoCompleteTextView txtCidade = (AutoCompleteTextView) findViewById(R.id.txtCidadeDestino);
                            txtCidade.setText("Todas as Cidades");
                            Log.e(TAG, "Chamada SetaAutoCompleteCidades() TextWatcher()");
                            SetaAutoCompleteCidadesDestino();
                            Util.esconderTeclado(BuscarFretesActivity.this);
                        }
                    }
                }
            }
        });

        txtEstadoDestino.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if(!VerificaEstado(txtEstadoDestino.getText().toString())) {
                        txtEstadoDestino.setText("");
                    }
                }
            }
        });
    }

    private void SetaListenerCidades(){

        Log.e(TAG, "SetaListenerCidades()");

        final AutoCompleteTextView txtCidadeOrigem = (AutoCompleteTextView) findViewById(R.id.txtCidadeOrigem);
        final AutoCompleteTextView txtEstadoOrigem = (AutoCompleteTextView) findViewById(R.id.txtEstadoOrigem);
        final AutoCompleteTextView txtCidadeDestino  = (AutoCompleteTextView) findViewById(R.id.txtCidadeDestino);
        final AutoCompleteTextView txtEstadoDestino  = (AutoCompleteTextView) findViewById(R.id.txtEstadoDestino);

        // On losing focus, the city is blanked unless the database has "city / sigla" for the
        // current state text. On gaining focus, the all-cities placeholder is removed so the user
        // types into an empty field.
        txtCidadeOrigem.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus){
                    if(!manager.getDB().VerificaCidadeExiste(txtCidadeOrigem.getText().toString() + " / " + EstadoDAL.getSiglasFromEstado(txtEstadoOrigem.getText().toString()))) {
                        txtCidadeOrigem.setText("");
                    }
                }
                else {
                    if (txtCidadeOrigem.getText().toString().trim().equals("Todas as Cidades")) {
                        txtCidadeOrigem.setText("");
                    }
                }
            }
        });

        // Same rule for the destination pair, with the key built from the destination state.
        txtCidadeDestino.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus){
                    if(!manager.getDB().VerificaCidadeExiste(txtCidadeDestino.getText().toString() + " / " + EstadoDAL.getSiglasFromEstado(txtEstadoDestino.getText().toString()))) {
                        txtCidadeDestino.setText("");
                    }
                }
                else {
                    if (txtCidadeDestino.getText().toString().trim().equals("Todas as Cidades")) {
                        txtCidadeDestino.setText("");
                    }
                }
            }
        });

    }

    /**
     * estados is loaded on first use if SetaAutoCompleteEstados has not run yet. The test is
     * List.contains, so case and surrounding spaces must match exactly.
     */
    private boolean VerificaEstado(String estado){

        boolean existe;

        Log.w(TAG, "VerificaEstado(" + estado + ")");
        if(estados == null){
            Log.w(TAG, "VerificaEstado(" + estado + ").estados == null");
            estados = EstadoDAL.MontaComboEstados();
        }

        if(estados.contains(estado)) {
            Log.w(TAG, "VerificaEstado(" + estado + "). OK");
            existe = true;
        }
        else {
            Log.w(TAG, "VerificaEstado(" + estado + "). NO");
            existe = false;
        }

        return existe;
    }

    private boolean VerificaCidade(String cidade){

        Log.w(TAG, "VerificaCidade(" + cidade + ")");
        return false;
    }

    /**
     * Looks up the state's cities in the local database by getCodigoEstado. When none are found
     * and the connection check passes, it fetches them by state name through CidadeDAL. Either way
     * it posts PREPARAR_CIDADES, and with no connection it posts ERRO_WEBSERVICE.
     */
    private void SetaAutoCompleteCidadesOrigem() {
        Log.e(TAG, "SetaAutoCompleteCidades()");

        progress = ProgressDialog.show(BuscarFretesActivity.this, "Aguarde!", "Preparando cidades...", true);
        progress.setCancelable(true);
        progress.show();

        final AutoCompleteTextView txtEstadoOrigem = (AutoCompleteTextView) findViewById(R.id.txtEstadoOrigem);

        new Thread(new Runnable() {
            public void run() {

                // The result is written to the shared field before the message is posted, so the
                // handler reads the list this thread produced.
                cidadesMapOrigem = manager.getDB().getCidadesByEstado(EstadoDAL.getCodigoEstado(txtEstadoOrigem.getText().toString()));

                if(cidadesMapOrigem.size() > 0) {
                    HandlerBuscaFretes.sendEmptyMessage(PREPARAR_CIDADES);
                }
                else{

                    if(WebService.conexaoOk()){
                        cidadesMapOrigem = CidadeDAL.GetCidadesByEstado(txtEstadoOrigem.getText().toString());
                        HandlerBuscaFretes.sendEmptyMessage(PREPARAR_CIDADES);
                    }
                    else{
                        HandlerBuscaFretes.sendEmptyMessage(ERRO_WEBSERVICE);
                    }
                }
            }
        }).start();

    }

    /**
     * Works the same way as the origin loader, except that the state text is trimmed before both
     * the database lookup and the web lookup.
     */
    private void SetaAutoCompleteCidadesDestino() {
        Log.e(TAG, "SetaAutoCompleteCidades()");

        progress = ProgressDialog.show(BuscarFretesActivity.this, "Aguarde!", "Preparando cidades...", true);
        progress.setCancelable(true);
        progress.show();

        final AutoCompleteTextView txtEstadoDestino = (AutoCompleteTextView) findViewById(R.id.txtEstadoDestino);

        new Thread(new Runnable() {
            public void run() {

                cidadesMapDestino = manager.getDB().getCidadesByEstado(EstadoDAL.getCodigoEstado(txtEstadoDestino.getText().toString().trim()));

                if(cidadesMapDestino.size() > 0) {
                    HandlerBuscaFretes.sendEmptyMessage(PREPARAR_CIDADES);
                }
                else{

                    if(WebService.conexaoOk()){
                        cidadesMapDestino = CidadeDAL.GetCidadesByEstado(txtEstadoDestino.getText().toString().trim());
                        HandlerBuscaFretes.sendEmptyMessage(PREPARAR_CIDADES);
                    }
                    else{
                        HandlerBuscaFretes.sendEmptyMessage(ERRO_WEBSERVICE);
                    }
                }
            }
        }).start();

    }

    /**
     * One adapter instance serves both state fields. estados is replaced here, which overrides any
     * list VerificaEstado loaded lazily.
     */
    private void SetaAutoCompleteEstados() {
        estados = EstadoDAL.MontaComboEstados();
        AutoCompleteAdapter<String> adapter = new AutoCompleteAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, estados);

        final AutoCompleteTextView txtEstadoOrigem = (AutoCompleteTextView) findViewById(R.id.txtEstadoOrigem);
        final AutoCompleteTextView txtEstadoDestino = (AutoCompleteTextView) findViewById(R.id.txtEstadoDestino);

        if (txtEstadoOrigem != null && txtEstadoDestino != null) {
            //adapter contém os estados
            txtEstadoOrigem.setAdapter(adapter);
            txtEstadoDestino.setAdapter(adapter);
        }
    }

}
