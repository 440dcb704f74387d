/*
 * Lets the user pick a city from an autocomplete field backed by the local database and save it to
 * the server. After saving, it refreshes the stored login and vehicle data. onStart fills the
 * field's suggestions and sets a focus listener that clears text naming no known city. The save
 * button runs the network work on a worker thread, which posts message codes to
 * handlerDadosRestante. That handler, on the main thread, shows or dismisses the progress dialog
 * and opens a message dialog; closing the dialog finishes the activity. manager is assigned in
 * onStart and used later by onResume and by the worker.
 */
package com.alrolor.polifreteandroid;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.markupartist.android.widget.ActionBar;
import com.alrolor.Dal.LoginDAL;
import com.alrolor.Dal.UsuarioDAL;
import com.alrolor.Dal.WebService;
import com.alrolor.Enums.RetornoPadrao;
import com.alrolor.Enums.TrackerName;
import com.alrolor.Models.Cidade;
import com.alrolor.Models.Login;
import com.alrolor.Models.Transportador;
import com.alrolor.Models.Veiculo;
import com.alrolor.alrolorFunctions.AutoCompleteAdapter;
import com.alrolor.alrolorFunctions.AlrolorApplication;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;

public class DadosRestanteActivity extends AppCompatActivity
{
    private ProgressDialog progress = null;
    private AlrolorApplication manager = null;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Crashlytics is started here so the Crashlytics.logException call in the handler has an
        // active instance.
        Fabric.with(this, new Crashlytics.Builder().core(new CrashlyticsCore.Builder().disabled(false).build()).build());
        setContentView(R.layout.activity_dados_restante);

        FormataActionBar();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // manager is assigned in onStart, which Android always calls before onResume, so it is set
        // by this point.
        Tracker tracker = manager.getTracker(TrackerName.APP_TRACKER);
        tracker.setScreenName("Dados incompletos");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Queued analytics hits are sent each time the screen stops being visible.
        GoogleAnalytics.getInstance(getBaseContext()).dispatchLocalHits();
    }

    private void FormataActionBar()
    {
        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        if(actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getResources().getString(R.string.title_activity_dados_restante));
            // The home action opens AlrolorActivity instead of just finishing this screen.
            actionBar.setHomeAction(new ActionBar.IntentAction(this, new Intent(this, AlrolorActivity.class), R.drawable.ic_back));
        }
        else
            Util.LogAlrolor(this, "FormataActionBar", "actionBar == NULL", Util.TipoLog.NULL);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Each onStart reassigns manager and rebuilds the suggestion adapter and focus listener,
        // so coming back to the screen replaces both.
        manager = ((AlrolorApplication)this.getApplication());

        SetaAutoComplete();
        SetaListenerCidadeEstado();
    }

    private void SetaAutoComplete()
    {
        // Each city's getNome value becomes one suggestion string. If the list is null, the field
        // keeps no adapter and shows no suggestions.
        List<Cidade> cidadesMap = manager.getDB().getTodasCidadesEstado();

        if(cidadesMap != null)
        {
            List<String> cidadesList = new ArrayList<String>();
            for (Cidade cidade : cidadesMap)
                cidadesList.add(cidade.getNome());

            AutoCompleteAdapter<String> adapter = new AutoCompleteAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, cidadesList);

            AutoCompleteTextView txtCidadeEstado = (AutoCompleteTextView) findViewById(R.id.txtCidadeEstadoUpdate);
            if (txtCidadeEstado != null)
                txtCidadeEstado.setAdapter(adapter);
        }
    }

    List<Cidade> cidades = null;
    /**
     * When the field loses focus, text that VerificaCidadeExiste rejects is cleared. Only a known
     * city name or an empty string can then reach the save step.
     */
    private void SetaListenerCidadeEstado()
    {
        final AutoCompleteTextView txtCidadeEstado = (AutoCompleteTextView) findViewById(R.id.txtCidadeEstadoUpdate);

        // The list is loaded once per activity instance, because the field stays non-null across
        // later onStart calls.
        if (cidades == null)
            cidades = manager.getDB().getTodasCidades();

        txtCidadeEstado.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if(!hasFocus)
                {
                    if(!manager.getDB().VerificaCidadeExiste(txtCidadeEstado.getText().toString()))
                        txtCidadeEstado.setText("");
                }
            }
        });
    }

    /**
     * The network call and the local refresh run on a worker thread. All UI work goes back through
     * handlerDadosRestante.
     */
    public void btnSalvarDados_OnClick(View view)
    {
        // ValidaDados fails only when the field view is missing, so an empty field still goes on
        // and sends an empty city code.
        if(ValidaDados())
        {
            final AutoCompleteTextView txtCidadeEstado = (AutoCompleteTextView) findViewById(R.id.txtCidadeEstadoUpdate);

            new Thread(new Runnable() {
                public void run() {
                    if(WebService.conexaoOk())
                    {
                        // The loader is requested only after the connection check passes, so the
                        // no-connection path never opens a progress dialog.
                        handlerDadosRestante.sendEmptyMessage(MOSTRAR_LOADER);
                        int codUsuario = manager.getDB().getCodUsuario();

                        // An empty field sends codCidade as an empty string. Otherwise the city
                        // whose name matches the text is looked up and its code is sent as text;
                        // for example, codigo 42 becomes "42".
                        String codCidade="";
                        if(!txtCidadeEstado.getText().toString().equals(""))
                            codCidade = "" + manager.getDB().getCidadeByNomeCidadeNomeEstado(txtCidadeEstado.getText().toString()).getCodigo();

                        RetornoPadrao retorno = UsuarioDAL.SalvaDados(codUsuario, codCidade);

                        // A return value other than ERRO or SUCESSO posts no message, so the
                        // loader stays on screen.
                        if (retorno == RetornoPadrao.ERRO)
                            handlerDadosRestante.sendEmptyMessage(ERRO_AO_ALTERAR);
                        else if (retorno == RetornoPadrao.SUCESSO)
                            handlerDadosRestante.sendEmptyMessage(DADOS_ALTERADOS);

                        /* Atualiza o veículo do usuário. */
                        AlrolorApplication app = ((AlrolorApplication)getApplication());
                        // This refresh runs after the result message has been posted, whatever the
                        // outcome, while the handler may already be closing the screen.
                        Veiculo veiculo = app.getVeiculo();

                        // The stored password logs in again and is set on the Transportador rebuilt
                        // from the fresh login.
                        String senhaAux = manager.getDB().getSenha();
                        Login login = LoginDAL.getLoginSite(veiculo.getPlaca(), senhaAux);

                        // The fresh login JSON, plate and password are saved locally. The rebuilt
                        // Transportador and its vehicle then replace the application-wide copies.
                        manager.getDB().setUsuario(login.getJson(), veiculo.getPlaca(), senhaAux);
                        Transportador transportador = new Transportador(login);
                        transportador.setSenha(senhaAux);
                        app.setTransportador(transportador);
                        app.setVeiculo(transportador.getVeiculo());
                    }
                    else
                        handlerDadosRestante.sendEmptyMessage(SEM_CONEXAO);
                }
            }).start();
        }
    }

    /**
     * Returns false only when the field view cannot be found, and shows a dialog in that case. The
     * field's text itself is not checked here.
     */
    private boolean ValidaDados()
    {
        boolean valido = true;

        AutoCompleteTextView txtCidadeEstadoUpdate = (AutoCompleteTextView) findViewById(R.id.txtCidadeEstadoUpdate);

        if (txtCidadeEstadoUpdate == null)
        {
            Util.OpenDialog(this, "Atenção", "O campo Cidade deve ser preenchido.");
            valido = false;
        }

        return valido;
    }

    /**
     * These are the msg.what codes the worker posts and handlerDadosRestante reads.
     */
    private final int ERRO_AO_ALTERAR = 0;
    private final int DADOS_ALTERADOS = 1;
    private final int SEM_CONEXAO = 2;
    private final int MOSTRAR_LOADER = 3;

    /**
     * The handler is created during construction on the main thread, so messages posted by the
     * worker are handled on the UI thread, where dialogs may be shown.
     */
    Handler handlerDadosRestante = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            try
            {
                // Every message first dismisses a visible progress dialog. A result message
                // therefore closes the loader opened by MOSTRAR_LOADER.
                if(progress!= null && progress.isShowing() && !isFinishing())
                    progress.dismiss();
                if (msg.what == ERRO_AO_ALTERAR)
                    MsgComAcao("Não foi possível alterar os dados!");
                else if (msg.what == DADOS_ALTERADOS)
                    MsgComAcao("Dados alterados com sucesso!");
                else if (msg.what == MOSTRAR_LOADER)
                {
                    // ProgressDialog.show already displays the dialog. It is stored in progress so
                    // that the next message can dismiss it.
                    progress = ProgressDialog.show(DadosRestanteActivity.this, "Aguarde!", "Carregando dados...", true);
                    progress.show();
                }
                else if(msg.what == SEM_CONEXAO)
                    MsgComAcao(getResources().getString(R.string.sem_conexao));
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception is logged to Crashlytics and swallowed, so a failing dialog never
                // reaches the worker thread.
                Crashlytics.logException(e);
            }
        }
    };

    /**
     * Shows the message in 18sp text. Both the Ok button and the dismiss listener call finish, so
     * closing the dialog in any way ends the activity.
     */
    private void MsgComAcao(String strMsg)
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(DadosRestanteActivity.this);
        final AlertDialog alertDialog = alert.create();
        TextView txtMsg = new TextView(DadosRestanteActivity.this);
        txtMsg.setText(strMsg);
        txtMsg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        alertDialog.setView(txtMsg);
        alertDialog.setTitle("ATENÇÃO");
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                finish();
            }
        });
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialogInterface)
            {
                finish();
            }
        });

        alertDialog.show();
    }
}
