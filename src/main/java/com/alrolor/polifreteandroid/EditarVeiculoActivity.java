/*
 * Edits the user's vehicle: plate, vehicle type and body type. onResume builds the two type lists
 * on a worker thread, taken from the application cache or fetched through the DAL, then posts
 * MONTA_COMBOS. The handler then fills the spinners on the main thread and preselects the values
 * passed in the Intent extras. The save button validates the input, shows a progress dialog and
 * calls VeiculoDAL.EditaVeiculo on a worker thread, posting a result code back. Every exit goes
 * through finishEditarVeiculoActivity, which returns RESULT_OK; this includes onStop, so the
 * screen closes as soon as it leaves view.
 */
package com.alrolor.polifreteandroid;

import android.app.Activity;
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

public class EditarVeiculoActivity extends AppCompatActivity
{
    private AlrolorApplication manager = null;
    private ProgressDialog progress = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics.Builder().core(new CrashlyticsCore.Builder().disabled(false).build()).build());
        setContentView(R.layout.activity_editar_veiculo);
        // manager is set in onCreate so that onResume and both worker threads can use it.
        manager = ((AlrolorApplication)this.getApplication());
        FormataActionBar();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        Tracker tracker = manager.getTracker(TrackerName.APP_TRACKER);
        tracker.setScreenName("Editar veiculo");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Each onResume rebuilds both lists and refills the spinners. The selections are reset to
        // the Intent values each time.
        new Thread(new Runnable() { public void run() {
            if(WebService.conexaoOk())
            {
                MontaComboTiposVeiculo();
                MontaComboTiposCarroceria();
                handler.sendEmptyMessage(MONTA_COMBOS);
            }
            else
                handler.sendEmptyMessage(SEM_CONEXAO);
        }}).start();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        GoogleAnalytics.getInstance(getBaseContext()).dispatchLocalHits();
        // Stopping the activity finishes it with RESULT_OK, so sending the app to the background
        // closes this screen instead of keeping it.
        finishEditarVeiculoActivity();
    }

    private void FormataActionBar()
    {
        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        if(actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getResources().getString(R.string.title_activity_editar_veiculo));

            // The back action ends the screen through the same RESULT_OK path as a successful
            // save.
            View.OnClickListener actionClick = new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    finishEditarVeiculoActivity();
                }
            };

            actionBar.setHomeClose(actionClick, R.drawable.ic_back);
        }
        else
            Util.LogAlrolor(this, "FormataActionBar", "actionBar == NULL", Util.TipoLog.NULL);
    }

    private List<String> dsTiposVeiculos = null;
    /**
     * Runs on the worker thread. Position 0 holds the prompt text, so a spinner left at position 0
     * means no choice, which ValidaDados rejects. The cached list is fetched again only when it is
     * null or empty, and the fetched result is cached even if null. If manager is null, the list
     * stays empty and has no prompt.
     */
    private void MontaComboTiposVeiculo()
    {
        dsTiposVeiculos = new ArrayList<String>();

        if (manager != null)
        {
            List<TipoVeiculo> tiposVeiculo = manager.getTiposVeiculo();

            if(tiposVeiculo == null || tiposVeiculo.size() == 0)
            {
                tiposVeiculo = TipoVeiculoDAL.GetTiposVeiculo();
                manager.setTiposVeiculo(tiposVeiculo);
            }

            dsTiposVeiculos.add("Tipo de Veículo");
            if (tiposVeiculo != null)
                for (TipoVeiculo tipoVeiculo : tiposVeiculo)
                    dsTiposVeiculos.add(tipoVeiculo.getDescricao());
        }
    }

    private List<String> dsTiposCarroceria = null;
    /**
     * Same as the vehicle list, except that the prompt is added before the manager check. The list
     * therefore always has the prompt at position 0.
     */
    private void MontaComboTiposCarroceria()
    {
        dsTiposCarroceria = new ArrayList<String>();
        dsTiposCarroceria.add("Tipo de Carroceria");
        if (manager != null)
        {
            List<TipoCarroceria> tiposCarroceria = manager.getTiposCarroceria();
            if(tiposCarroceria == null || tiposCarroceria.size() == 0)
            {
                tiposCarroceria = TipoCarroceriaDAL.GetTiposCarroceria();
                manager.setTiposCarroceria(tiposCarroceria);
            }

            if (tiposCarroceria != null)
                for (TipoCarroceria tipoCarroceria : tiposCarroceria)
                    dsTiposCarroceria.add(tipoCarroceria.getDescricao());
        }
    }

    public void btnEditarVeiculo_OnClick(View view)
    {
        if(ValidaDados())
        {
            // The progress dialog is opened on the UI thread before the worker starts. Only the
            // handler's result messages close it.
            progress = ProgressDialog.show(this, "Aguarde!", "Editando Veículo...", true);
            progress.show();

            final TextView txtPlaca = (TextView) findViewById(R.id.txtPlaca);
            final Spinner ddlCarroceria = (Spinner) findViewById(R.id.ddlTipoCarroceria);
            final Spinner ddlVeiculo = (Spinner) findViewById(R.id.ddlTipoVeiculo);

            new Thread(new Runnable()
            {
                public void run()
                {
                    if(WebService.conexaoOk())
                    {
                        String codusuario = "" + manager.getTransportador().getCodigo();
                        // The spinners' selected description strings are sent as is. The plate
                        // keeps the mask's hyphen and is upper-cased; for example, "abc-1234"
                        // becomes "ABC-1234".
                        boolean editaCadastro = VeiculoDAL.EditaVeiculo(codusuario, ddlCarroceria.getSelectedItem().toString(), ddlVeiculo.getSelectedItem().toString(), txtPlaca.getText().toString().toUpperCase());
                        if(editaCadastro)
                            handler.sendEmptyMessage(STOP_LOADER);
                        else
                            handler.sendEmptyMessage(ERRO_EDITANDO_VEICULO);
                    }
                    else
                        handler.sendEmptyMessage(SEM_CONEXAO);
                }
            }).start();
        }
    }

    /**
     * Checks run in order and stop at the first failure, which shows a dialog and focuses the
     * field: empty plate, vehicle type at position 0, body type at position 0, then plate format.
     * For the format check the plate is trimmed and its hyphens removed, and it must then be
     * exactly three letters followed by four digits. For example, "abc-1234" becomes "abc1234" and
     * passes, while "ab-12345" becomes "ab12345" and fails.
     */
    private boolean ValidaDados()
    {
        boolean valido = false;
        TextView txtPlaca = (TextView) findViewById(R.id.txtPlaca);
        Spinner ddlCarroceria = (Spinner) findViewById(R.id.ddlTipoCarroceria);
        Spinner ddlVeiculo = (Spinner) findViewById(R.id.ddlTipoVeiculo);

        String placaTemp = txtPlaca.getText().toString().trim().replace("-","");
        if (txtPlaca.getText().toString().trim().equals(""))
        {
            Util.OpenDialog(this, "Atenção", "O campo Placa deve ser preenchido.");
            txtPlaca.requestFocus();
        }
        else if (ddlVeiculo.getSelectedItemPosition() == 0)
        {
            Util.OpenDialog(this, "Atenção", "Escolha um tipo de veículo.");
            ddlVeiculo.requestFocus();
        }
        else if (ddlCarroceria.getSelectedItemPosition() == 0)
        {
            Util.OpenDialog(this, "Atenção", "Escolha uma carroceria.");
            ddlCarroceria.requestFocus();
        }
        else if(!placaTemp.matches("[a-zA-Z]{3,3}\\d{4,4}"))
        {
            Util.OpenDialog(this, "Atenção", "O campo Placa não está em um formato válido.");
            txtPlaca.requestFocus();
        }
        else
            valido = true;

        return valido;
    }

    /**
     * These are the msg.what codes posted by the worker threads and read by the handler.
     */
    private final int SEM_CONEXAO = 0;
    private final int STOP_LOADER = 1;
    private final int ERRO_EDITANDO_VEICULO = 2;
    private final int MONTA_COMBOS = 3;

    /**
     * Created on the main thread, so all spinner, dialog and finish calls run on the UI thread.
     * The connection and edit errors leave the screen open; STOP_LOADER means the edit succeeded
     * and closes it.
     */
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            try {
                if (msg.what == SEM_CONEXAO)
                {
                    if (progress != null && progress.isShowing() && !isFinishing())
                        progress.dismiss();

                    Util.OpenDialog(EditarVeiculoActivity.this, "ATENÇÃO", getResources().getString(R.string.sem_conexao));
                }
                else if (msg.what == ERRO_EDITANDO_VEICULO)
                {
                    if (progress != null && progress.isShowing() && !isFinishing())
                        progress.dismiss();

                    Util.OpenDialog(EditarVeiculoActivity.this, "ATENÇÃO", "Não foi possível realizar a edição, verifique se os dados informados estão corretos.");
                }
                else if (msg.what == STOP_LOADER)
                {
                    if (progress != null && progress.isShowing() && !isFinishing())
                        progress.dismiss();

                    finishEditarVeiculoActivity();
                }
                else if (msg.what == MONTA_COMBOS)
                {
                    if (dsTiposVeiculos != null)
                    {
                        Spinner spTiposVeiculo = (Spinner) findViewById(R.id.ddlTipoVeiculo);
                        ArrayAdapter<String> adapterTv = new ArrayAdapter<String>(EditarVeiculoActivity.this,
                                android.R.layout.simple_spinner_item,
                                dsTiposVeiculos);

                        adapterTv.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spTiposVeiculo.setAdapter(adapterTv);
                    }
                    else
                        Util.OpenDialog(EditarVeiculoActivity.this, "ATENÇÃO", "Não foi possível preparar o campo de Tipo de Veiculo, verifique a qualidade da sua conexão a internet.");

                    if (dsTiposCarroceria != null)
                    {
                        Spinner spTiposCarroceria = (Spinner) findViewById(R.id.ddlTipoCarroceria);
                        ArrayAdapter<String> adapterTc = new ArrayAdapter<String>(EditarVeiculoActivity.this,
                                android.R.layout.simple_spinner_item,
                                dsTiposCarroceria);

                        adapterTc.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spTiposCarroceria.setAdapter(adapterTc);
                    }
                    else
                        Util.OpenDialog(EditarVeiculoActivity.this, "ATENÇÃO", "Não foi possível preparar o campo de tipo de Carroceria, verifique a qualidade da sua conexão a internet.");

                    /* Seta os dados do veículo recebidos no Intent. */
                    Bundle extras = getIntent().getExtras();
                    if(extras != null)
                    {
                        String txtPlacaVeiculo = extras.getString("txtPlacaVeiculo");
                        String txtTipoVeiculo = extras.getString("txtTipoVeiculo");
                        String txtCarroceriaVeiculo = extras.getString("txtCarroceriaVeiculo");

                        EditText txtPlaca = (EditText) findViewById(R.id.txtPlaca);

                        // The mask and the 9-character length filter are attached before setText,
                        // so the incoming plate is formatted by the mask.
                        txtPlaca.addTextChangedListener(Mask.insert("###-####", txtPlaca));
                        InputFilter[] filterPlaca = new InputFilter[1];
                        filterPlaca[0] = new InputFilter.LengthFilter(9);
                        txtPlaca.setFilters(filterPlaca);

                        Spinner ddlTipoCarroceria = (Spinner) findViewById(R.id.ddlTipoCarroceria);
                        Spinner ddlTipoVeiculo = (Spinner) findViewById(R.id.ddlTipoVeiculo);

                        ddlTipoCarroceria.setSelection(Util.getIndex(ddlTipoCarroceria, txtCarroceriaVeiculo.toString()));
                        ddlTipoVeiculo.setSelection(Util.getIndex(ddlTipoVeiculo, txtTipoVeiculo.toString()));
                        txtPlaca.setText(txtPlacaVeiculo);
                    }

                    // This closes a save progress dialog if one is still showing when the lists
                    // are refilled.
                    if (progress != null && progress.isShowing() && !isFinishing())
                        progress.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
                // Any exception in message handling is logged to Crashlytics and reported to the
                // user with a long toast instead of crashing.
                Toast t = Toast.makeText(EditarVeiculoActivity.this, "Atenção. O sistema agiu de forma inesperada. Contate a Alrolor.", Toast.LENGTH_LONG);
                t.show();
            }
        }
    };

    /**
     * The result is always RESULT_OK with an empty Intent, whether the vehicle was edited or the
     * screen was simply left.
     */
    private void finishEditarVeiculoActivity()
    {
        Intent resultIntent = new Intent();
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }
}
