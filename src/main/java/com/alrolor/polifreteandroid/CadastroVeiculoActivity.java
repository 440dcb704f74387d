/*
 * Lets the user stored in the local database register a vehicle by plate, vehicle type and body
 * type through a web service. onStart runs a worker thread that checks the connection and builds
 * the two spinner lists. It builds them from the application's cached type lists, loading through
 * the DAL classes when a cache is empty, and then posts MONTA_COMBOS. The save button validates
 * the form, shows a progress dialog and saves on another worker thread. Both threads reach the UI
 * only by sending codes to HandlerInserirVeiculo, which binds spinners, shows an error dialog or
 * closes the screen.
 */
package com.alrolor.polifreteandroid;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.markupartist.android.widget.ActionBar;
import com.alrolor.Dal.TipoCarroceriaDAL;
import com.alrolor.Dal.TipoVeiculoDAL;
import com.alrolor.Dal.VeiculoDAL;
import com.alrolor.Dal.WebService;
import com.alrolor.Enums.TrackerName;
import com.alrolor.Masks.Mask;
import com.alrolor.Models.TipoCarroceria;
import com.alrolor.Models.TipoVeiculo;
import com.alrolor.alrolorFunctions.AlrolorApplication;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;

public class CadastroVeiculoActivity extends AppCompatActivity {

    /**
     * Application object holding the tracker, the cached type lists and the local database; it is
     * assigned in onCreate, so every later method relies on that having run.
     */
    private AlrolorApplication manager = null;
    /**
     * Stays null until a save starts, which is why each dismissal in the handler checks it first.
     */
    private ProgressDialog progress = null;
    /**
     * Message codes understood by HandlerInserirVeiculo; they are compared with ==, so each must
     * stay distinct.
     */
    private final int SEM_CONEXAO = 0;
    private final int STOP_LOADER = 1;
    private final int ERRO_SALVANDO_VEICULO = 2;
    private final int MONTA_COMBOS = 3;
    /**
     * Spinner item lists written by the onStart worker thread and read by the handler after
     * MONTA_COMBOS arrives; index 0 holds a prompt text, so real types start at position 1.
     */
    private List<String> dsTiposCarroceria = null;
    private List<String> dsTiposVeiculos = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers Crashlytics with reporting enabled; the handler's Crashlytics.logException
        // call reports through it.
        Fabric.with(this, new Crashlytics.Builder().core(new CrashlyticsCore.Builder().disabled(false).build()).build());
        setContentView(R.layout.activity_inserir_veiculo);
        manager = (AlrolorApplication) getApplication();
        FormataActionBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A screen view hit is sent on every resume, not just on first display.
        Tracker t = manager.getTracker(TrackerName.APP_TRACKER);
        t.setScreenName("Inserir Veiculo");
        t.send(new HitBuilders.ScreenViewBuilder().build());
        //Adiciona a formatação de PLACA de Veículo ao campo.
        EditText txtPlaca = (EditText) findViewById(R.id.txtPlaca);
        // The listener gets the "###-####" pattern, and the length filter caps the field at 9
        // characters.
        txtPlaca.addTextChangedListener(Mask.insert("###-####", txtPlaca));
        InputFilter[] filterPlaca = new InputFilter[1];
        filterPlaca[0] = new InputFilter.LengthFilter(9);
        txtPlaca.setFilters(filterPlaca);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Flushes analytics hits queued on the device before the screen goes away.
        GoogleAnalytics.getInstance(getBaseContext()).dispatchLocalHits();
        // The screen is not kept in the background: any stop ends the activity, with the same
        // RESULT_OK as a successful save.
        finishCadastroVeiculoActivity();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The connection check and DAL loading stay off the UI thread; only a message code comes
        // back.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (WebService.conexaoOk()) {
                    MontaComboTiposVeiculo();
                    MontaComboTiposCarroceria();
                    // Sent only after both lists are fully built, so the handler never binds a
                    // half-filled list.
                    HandlerInserirVeiculo.sendEmptyMessage(MONTA_COMBOS);
                } else {
                    HandlerInserirVeiculo.sendEmptyMessage(SEM_CONEXAO);
                }
            }
        }).start();
    }

    private void FormataActionBar() {
        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getResources().getString(R.string.title_activity_inserir_veiculo));

            // The back arrow closes the screen the same way a successful save does.
            View.OnClickListener actionClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishCadastroVeiculoActivity();
                }
            };
            actionBar.setHomeClose(actionClick, R.drawable.ic_back);
        } else {
            // A missing action bar is only logged; the rest of the screen still works.
            Util.LogAlrolor(this, "FormataActionBar", "actionBar == NULL", Util.TipoLog.NULL);
        }
    }

    /**
     * Uses the cached list unless it is null or empty, in which case it fetches through
     * TipoVeiculoDAL and stores the result back, even null, so the next call fetches again. With
     * three cached types the list becomes four items, the prompt at index 0. If manager is null
     * the list stays empty, without the prompt.
     */
    private void MontaComboTiposVeiculo() {
        dsTiposVeiculos = new ArrayList<String>();
        if (manager != null) {
            List<TipoVeiculo> tiposVeiculo = manager.getTiposVeiculo();
            if (tiposVeiculo == null || tiposVeiculo.size() == 0) {
                tiposVeiculo = TipoVeiculoDAL.GetTiposVeiculo();
                manager.setTiposVeiculo(tiposVeiculo);
            }
            // Prompt item at position 0, which ValidaDados treats as "nothing chosen".
            dsTiposVeiculos.add("Tipo de Veículo");
            if (tiposVeiculo != null){
                for (TipoVeiculo tp : tiposVeiculo) {
                    dsTiposVeiculos.add(tp.getDescricao());
                }
            }
        }
    }

    private void MontaComboTiposCarroceria() {
        dsTiposCarroceria = new ArrayList<String>();
        // The prompt is added before the manager check, so this list always holds at least the
        // prompt.
        dsTiposCarroceria.add("Tipo de Carroceria");
        if (manager != null) {
            List<TipoCarroceria> tiposCarroceria = manager.getTiposCarroceria();

            if (tiposCarroceria == null || tiposCarroceria.size() == 0) {
                tiposCarroceria = TipoCarroceriaDAL.GetTiposCarroceria();
                manager.setTiposCarroceria(tiposCarroceria);
            }

            if (tiposCarroceria != null) {
                for (TipoCarroceria tc : tiposCarroceria) {
                    dsTiposCarroceria.add(tc.getDescricao());
                }
            }
        }
    }

    /**
     * Nothing is sent unless ValidaDados passes; the result arrives later as STOP_LOADER,
     * ERRO_SALVANDO_VEICULO or SEM_CONEXAO.
     */
    public void btnInserirVeiculo_OnClick(View view) {
        if (ValidaDados()) {
            progress = ProgressDialog.show(this, "Aguarde!", "Inserindo Veículo...", true);
            // Declared final so the Runnable below can read them.
            final TextView txtPlaca = (TextView) findViewById(R.id.txtPlaca);
            final Spinner ddlCarroceria = (Spinner) findViewById(R.id.ddlTipoCarroceria);
            final Spinner ddlVeiculo = (Spinner) findViewById(R.id.ddlTipoVeiculo);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (WebService.conexaoOk()) {
                        int codusuario = manager.getDB().getCodUsuario();
                        // Sends the selected descriptions, not ids, and the plate as typed but
                        // upper-cased: "abc-1234" becomes "ABC-1234", keeping the dash.
                        boolean cadastro = VeiculoDAL.CadastraVeiculo(codusuario, ddlCarroceria.getSelectedItem().toString(), ddlVeiculo.getSelectedItem().toString(), txtPlaca.getText().toString().toUpperCase());
                        if (cadastro)
                            HandlerInserirVeiculo.sendEmptyMessage(STOP_LOADER);
                        else
                            HandlerInserirVeiculo.sendEmptyMessage(ERRO_SALVANDO_VEICULO);
                    } else {
                        HandlerInserirVeiculo.sendEmptyMessage(SEM_CONEXAO);
                    }
                }
            }).start();
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread constructing the activity, the
     * main thread, so handleMessage runs on the UI thread and may touch views.
     */
    Handler HandlerInserirVeiculo = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg.what == SEM_CONEXAO) {
                    // The dialog is dismissed only when it exists, is showing and the activity is
                    // not finishing.
                    if (progress != null && progress.isShowing() && !isFinishing()) {
                        progress.dismiss();
                    }
                    Util.OpenDialog(CadastroVeiculoActivity.this, "ATENÇÃO", getResources().getString(R.string.sem_conexao));
                } else if (msg.what == ERRO_SALVANDO_VEICULO) {
                    if (progress != null && progress.isShowing() && !isFinishing()) {
                        progress.dismiss();
                    }
                    Util.OpenDialog(CadastroVeiculoActivity.this, "ATENÇÃO", "Não foi possível realizar o cadastro, verifique se os dados informados estão corretos.");
                } else if (msg.what == STOP_LOADER) {
                    if (progress != null && progress.isShowing() && !isFinishing()) {
                        progress.dismiss();
                    }
                    // After a successful save the screen closes and reports RESULT_OK.
                    finishCadastroVeiculoActivity();
                } else if (msg.what == MONTA_COMBOS) {
                    // Each spinner is bound separately, so one list can be shown even if the other
                    // is missing.
                    if (dsTiposVeiculos != null) {
                        Spinner spTiposVeiculo = (Spinner) findViewById(R.id.ddlTipoVeiculo);
                        ArrayAdapter<String> adapterTv = new ArrayAdapter<String>(CadastroVeiculoActivity.this, android.R.layout.simple_spinner_item, dsTiposVeiculos);
                        adapterTv.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spTiposVeiculo.setAdapter(adapterTv);
                    } else
                        Util.OpenDialog(CadastroVeiculoActivity.this, "ATENÇÃO", "Não foi possível preparar o campo de Tipo de Veiculo, verifique a qualidade da sua conexão a internet.");
                    if (dsTiposCarroceria != null) {
                        Spinner spTiposCarroceria = (Spinner) findViewById(R.id.ddlTipoCarroceria);
                        ArrayAdapter<String> adapterTc = new ArrayAdapter<String>(CadastroVeiculoActivity.this, android.R.layout.simple_spinner_item, dsTiposCarroceria);
                        adapterTc.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spTiposCarroceria.setAdapter(adapterTc);
                    } else
                        Util.OpenDialog(CadastroVeiculoActivity.this, "ATENÇÃO", "Não foi possível preparar o campo de tipo de Carroceria, verifique a qualidade da sua conexão a internet.");
                    // The progress dialog is normally absent here, since only a save shows it; the
                    // guard makes this a no-op.
                    if (progress != null && progress.isShowing() && !isFinishing()) {
                        progress.dismiss();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
                Toast.makeText(CadastroVeiculoActivity.this, "Atenção. O sistema agiu de forma inesperada. Contate a Alrolor.", Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Runs checks in a fixed order and stops at the first failure, showing a dialog and focusing
     * the offending field. Example: plate "ABC-1234" with both spinners at position 2 returns
     * true.
     */
    private boolean ValidaDados() {
        TextView txtPlaca = (TextView) findViewById(R.id.txtPlaca);
        Spinner ddlCarroceria = (Spinner) findViewById(R.id.ddlTipoCarroceria);
        Spinner ddlVeiculo = (Spinner) findViewById(R.id.ddlTipoVeiculo);

        // Dashes are stripped only for the format check below; the emptiness check uses the raw
        // text.
        String placaTemp = txtPlaca.getText().toString().trim().replace("-", "");

        if (txtPlaca.getText().toString().trim().equals("")) {
            Util.OpenDialog(CadastroVeiculoActivity.this, "Atenção", "O campo Placa deve ser preenchido.");
            txtPlaca.requestFocus();
            return false;
        } else if (ddlVeiculo.getSelectedItemPosition() <= 0) {
            Util.OpenDialog(CadastroVeiculoActivity.this, "Atenção", "Escolha um tipo de veículo.");
            ddlVeiculo.requestFocus();
            return false;
        } else if (ddlCarroceria.getSelectedItemPosition() <= 0) {
            Util.OpenDialog(CadastroVeiculoActivity.this, "Atenção", "Escolha uma carroceria.");
            ddlCarroceria.requestFocus();
            return false;
        } else if (!placaTemp.matches("[a-zA-Z]{3,3}\\d{4,4}")) {
            Util.OpenDialog(CadastroVeiculoActivity.this, "Atenção", "O campo Placa não está em um formato válido.");
            txtPlaca.requestFocus();
            return false;
        } else
            return true;
    }

    /**
     * Returns an empty intent with RESULT_OK on every path, so the caller cannot tell a save from
     * a plain exit.
     */
    private void finishCadastroVeiculoActivity() {
        Intent resultIntent = new Intent();
        setResult(RESULT_OK, resultIntent);
        finish();
    }
}
