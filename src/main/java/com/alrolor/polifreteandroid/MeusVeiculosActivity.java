/*
 * Shows the signed-in user's vehicles and lets them open one for editing or add a new one.
 * onCreate sets up the action bar and row clicks, then starts two threads: one that checks the
 * server connection and one that caches vehicle and body types in the application object. onResume
 * logs an analytics screen view and calls FormataDados, which shows a progress dialog and loads
 * the vehicles on another thread. Worker threads report only through message codes sent to
 * HandlerMeusVeiculos. On the main thread, the handler closes the dialog and then shows an alert,
 * fills the list or shows a toast.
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
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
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
import com.alrolor.Models.TipoCarroceria;
import com.alrolor.Models.TipoVeiculo;
import com.alrolor.Models.Veiculo;
import com.alrolor.alrolorFunctions.FixScrollView;
import com.alrolor.alrolorFunctions.AlrolorApplication;
import com.alrolor.alrolorFunctions.VeiculoListViewAdapter;

import io.fabric.sdk.android.Fabric;

import java.util.List;

public class MeusVeiculosActivity extends AppCompatActivity {
    private static String TAG = "MeusVeiculosActivity";

    private VeiculoListViewAdapter adapter;
    private ListView listView;
    private AlrolorApplication manager = null;
    private ProgressDialog progress = null;

    /**
     * Message codes shared by the worker threads and HandlerMeusVeiculos; they must stay distinct
     * because the handler branches on msg.what alone.
     */
    private final int SEM_CONEXAO = 0;
    private final int MOSTRA_VEICULOS = 1;
    private final int SEM_VEICULOS = 2;
    /**
     * Passed to startActivityForResult for the edit screen; onActivityResult only logs it.
     */
    private final int REQUEST_CODE_MEUS_VEICULOS = 0;
    /**
     * Written by the FormataDados thread before it sends MOSTRA_VEICULOS; the handler reads it
     * only after that message arrives.
     */
    private List<Veiculo> Veiculos = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics.Builder()
                .core(new CrashlyticsCore.Builder().disabled(false).build())
                .build());
        setContentView(R.layout.activity_meus_veiculos);

        // The cast requires the app's Application class to be AlrolorApplication; the field is
        // shared with the loading threads.
        manager = (AlrolorApplication) getApplication();
        FormataActionBar();

        listView = (ListView)findViewById(R.id.listviewVeiculos);
        listView.setOnItemClickListener(EditaVeiculos());

        // The network check runs off the main thread, and only a failed check sends a message;
        // success is silent.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!WebService.conexaoOk()) {
                    HandlerMeusVeiculos.sendEmptyMessage(SEM_CONEXAO);
                }
            }
        }).start();

        // Pré-faz a chamada do getTiposVeiculo() e do getTiposCarroceria()
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each list is fetched only when the cache is null or empty, so later screens can
                // read it from the application object; an empty fetch leaves the cache empty and
                // is retried the next time.
                if (manager != null) {
                    List<TipoVeiculo> tiposVeiculo = manager.getTiposVeiculo();
                    if (tiposVeiculo == null || tiposVeiculo.size() == 0) {
                        tiposVeiculo  = TipoVeiculoDAL.GetTiposVeiculo();
                        manager.setTiposVeiculo(tiposVeiculo);
                    }

                    List<TipoCarroceria> tiposCarroceria = manager.getTiposCarroceria();
                    if (tiposCarroceria == null || tiposCarroceria.size() == 0) {
                        tiposCarroceria = TipoCarroceriaDAL.GetTiposCarroceria();
                        manager.setTiposCarroceria(tiposCarroceria);
                    }
                }
            }
        }).start();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Google Analytics
        Tracker t = manager.getTracker(TrackerName.APP_TRACKER);
        t.setScreenName("Meus veiculos");
        t.send(new HitBuilders.ScreenViewBuilder().build());

        // Loading in onResume reloads the list every time the screen returns to the foreground,
        // for example after editing or adding a vehicle.
        FormataDados();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pushes analytics hits queued locally, including the screen view sent in onResume.
        GoogleAnalytics.getInstance(getBaseContext()).dispatchLocalHits();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void FormataActionBar() {
        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getResources().getString(R.string.title_activity_meus_veiculos));

            // Evento para fechar a tela, "direcionando" o usuário para a Activity anterior
            View.OnClickListener actionClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MeusVeiculosActivity.this.finish();
                }
            };
            // The home button is wired to the listener above, so the back arrow simply finishes
            // this screen.
            actionBar.setHomeClose(actionClick, R.drawable.ic_back);
        } else {
            Util.LogAlrolor(this, "FormataActionBar", "actionBar == NULL", Util.TipoLog.NULL);
        }
    }

    private void FormataDados() {
        Log.e(TAG, "FormataDados()");
        // Indeterminate dialog. The handler dismisses it on any message code, including
        // SEM_CONEXAO from the connectivity thread.
        // A dialog still up from an earlier load is closed before the new one replaces it.
        if (progress != null && progress.isShowing())
            progress.dismiss();
        // The true argument makes the dialog indeterminate; it is kept in the field so the handler
        // can dismiss it.
        progress = ProgressDialog.show(MeusVeiculosActivity.this, "Aguarde!", "Carregando seus veiculos...", true);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // If the field was lost, the event is logged to Crashlytics and the reference is
                // taken again from the application.
                if (manager == null) {
                    Crashlytics.log(10, "MeusVeiculos", "manager == null");
                    manager = ((AlrolorApplication) MeusVeiculosActivity.this.getApplication());
                }
                int codUsuario = manager.getDB().getCodUsuario();
                Veiculos = VeiculoDAL.GetVeiculosAll(codUsuario);

                // An empty result ends in a toast instead of the list; either message also
                // dismisses the progress dialog.
                if (Veiculos.size() > 0) {
                    HandlerMeusVeiculos.sendEmptyMessage(MOSTRA_VEICULOS);
                } else {
                    HandlerMeusVeiculos.sendEmptyMessage(SEM_VEICULOS);
                }
            }
        }).start();
    }

    public AdapterView.OnItemClickListener EditaVeiculos() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // The extras come from the tapped row's rendered TextViews rather than from the
                // Veiculos list, so they carry exactly what the adapter displayed.
                TextView txtCheckinVeiculo = (TextView) view.findViewById(R.id.txtVeiculo);
                TextView txtPlacaVeiculo = (TextView) view.findViewById(R.id.txtPlacaVeiculo);
                TextView txtTipoVeiculo = (TextView) view.findViewById(R.id.txtTipoVeiculo);
                TextView txtCarroceriaVeiculo = (TextView) view.findViewById(R.id.txtCarroceriaVeiculo);

                Intent intent = new Intent(MeusVeiculosActivity.this, EditarVeiculoActivity.class);
                intent.putExtra("txtVeiculo", txtCheckinVeiculo.getText().toString());
                intent.putExtra("txtPlacaVeiculo", txtPlacaVeiculo.getText().toString());
                intent.putExtra("txtTipoVeiculo", txtTipoVeiculo.getText().toString());
                intent.putExtra("txtCarroceriaVeiculo", txtCarroceriaVeiculo.getText().toString());

                startActivityForResult(intent, REQUEST_CODE_MEUS_VEICULOS);
            }
        };
    }

    /**
     * Public with a View parameter, the form a layout onClick attribute needs; a vehicle added
     * there appears when onResume reloads the list.
     */
    public void btnInserirVeiculo_OnClick(View view) {
        Intent i = new Intent(this, CadastroVeiculoActivity.class);
        startActivity(i);
    }

    /**
     * Created without an explicit Looper, so it binds to the thread that builds the activity, the
     * main thread, where the dialog and the list may be touched.
     */
    Handler HandlerMeusVeiculos = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // The isFinishing check keeps the dialog from being dismissed while the activity
                // is finishing.
                if (progress != null && progress.isShowing() && !MeusVeiculosActivity.this.isFinishing()) {
                    progress.dismiss();
                }

                if (msg.what == SEM_CONEXAO) {
                    MsgComAcao(getResources().getString(R.string.sem_conexao));
                } else if (msg.what == MOSTRA_VEICULOS) {
                    Log.e(TAG, "HandlerMeusVeiculos. MOSTRA_VEICULOS");

                    // Cria o objeto responsavel por preencher a lista
                    Log.e(TAG, "HandlerMeusVeiculos. MOSTRA_VEICULOS. listView.getAdapter() == null, Veiculos.size(): " + Veiculos.size());
                    // A new adapter is built over the freshly loaded list on each load instead of
                    // reusing the old one.
                    adapter = new VeiculoListViewAdapter(MeusVeiculosActivity.this, R.layout.veiculo_row, Veiculos);
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();

                    // Ajusta a altura da lista conforme os itens
                    FixScrollView.setListViewHeightBasedOnChildren(listView);
                } else if (msg.what == SEM_VEICULOS) {
                    Toast.makeText(MeusVeiculosActivity.this, "Não foram encontrados veiculos!.", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                // Any exception from the UI update is printed and sent to Crashlytics instead of
                // crashing the app.
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        }
    };

    /**
     * Shows a modal message whose only outcome is leaving the screen, used when there is no server
     * connection.
     */
    private void MsgComAcao(String strMsg) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        // The dialog is created before it is configured, so the view, title and buttons are set on
        // the AlertDialog itself rather than on the builder.
        AlertDialog alertDialog = alert.create();

        // Cria o TextView programaticamente.
        TextView txtMsg = new TextView(this);
        txtMsg.setText(strMsg);
        txtMsg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

        alertDialog.setView(txtMsg);
        alertDialog.setTitle("ATENÇÃO");

        // Caso o usuário clique em 'Ok', a tela é fechada
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface alertDialog, int which) {
                MeusVeiculosActivity.this.finish();
            }
        });

        // Closing the dialog by any route, including the back key, also finishes the activity, not
        // just the Ok button.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface arg0) {
                MeusVeiculosActivity.this.finish();
            }
        });

        alertDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is only logged; the list is refreshed by onResume instead.
        Log.e(TAG, "onActivityResult(). resultCode: " + resultCode + ", requestCode: " + requestCode);
    }
}
