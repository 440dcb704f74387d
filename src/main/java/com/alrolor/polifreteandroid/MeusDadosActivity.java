/*
 * Lets a logged-in advertiser (ANUNCIANTE) or carrier (TRANSPORTADOR) edit their name, city and
 * password. onStart fills the form from the profile held by the application object and sets up the
 * city autocomplete. The button handler validates on the UI thread, then a worker thread calls the
 * web service and, on success, logs in again to refresh the stored credentials and profile. The
 * thread reports back by posting integer codes to handlerMeusDados, which closes the progress
 * dialog and shows the matching message. The success dialog closes the activity.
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
import android.widget.EditText;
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
import com.alrolor.Enums.TipoUsuario;
import com.alrolor.Enums.TrackerName;
import com.alrolor.Models.Anunciante;
import com.alrolor.Models.Cidade;
import com.alrolor.Models.Credenciais;
import com.alrolor.Models.Login;
import com.alrolor.Models.Transportador;
import com.alrolor.Models.Veiculo;
import com.alrolor.alrolorFunctions.AutoCompleteAdapter;
import com.alrolor.alrolorFunctions.AlrolorApplication;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;

public class MeusDadosActivity extends AppCompatActivity {

    /**
     * Application object that holds the local DB, the analytics tracker and the current user
     * profile; it is assigned in onCreate and again in onStart.
     */
    private AlrolorApplication manager = null;
    /**
     * Shown while the worker thread runs and dismissed by handlerMeusDados.
     */
    private ProgressDialog progress = null;
    /**
     * City list loaded lazily by SetaListenerCidadeEstado, so the DB query runs only once per
     * activity instance.
     */
    List<Cidade> cidades = null;

    /**
     * Codes carried in Message.what from the worker thread to handlerMeusDados; each must be
     * distinct because the handler compares by value.
     */
    private final int SEM_CONEXAO = 0;
    private final int ERRO_AO_CADASTRAR = 1;
    private final int SENHA_INVALIDA = 2;
    private final int SUCESSO = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Crashlytics is started before the layout is inflated, so a failure in the rest of
        // onCreate can still be reported.
        Fabric.with(this, new Crashlytics.Builder()
                .core(new CrashlyticsCore.Builder()
                        .disabled(false)
                        .build())
                .build());

        setContentView(R.layout.activity_meus_dados);

        manager = (AlrolorApplication) getApplication();
        // FormataActionBar reads the user type from manager, so manager must be assigned first.
        FormataActionBar();
    }

    @Override
    protected void onResume() {
        super.onResume();

        //Analytics
        Tracker t = manager.getTracker(TrackerName.APP_TRACKER);
        // A screen-view hit is sent on every resume, so returning to this screen counts again.
        t.setScreenName("Meus dados");
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pushes any queued analytics hits when the screen leaves view.
        GoogleAnalytics.getInstance(getBaseContext()).dispatchLocalHits();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        finish();
    }

    private void FormataActionBar() {
        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getResources().getString(R.string.title_activity_meus_dados));

            // Carriers go back to AlrolorActivity; everyone else, including the case where manager
            // is null, goes back to MainActivity.
            if (manager == null || manager.getTipoUsuario() != TipoUsuario.TRANSPORTADOR) {
                actionBar.setHomeAction(new ActionBar.IntentAction(this, new Intent(this, MainActivity.class), R.drawable.ic_back));
            } else {
                actionBar.setHomeAction(new ActionBar.IntentAction(this, new Intent(this, AlrolorActivity.class), R.drawable.ic_back));
            }
        } else {
            // A missing action bar is logged and the screen carries on without it.
            Util.LogAlrolor(this, "FormataActionBar", "actionBar == NULL", Util.TipoLog.NULL);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The adapter and focus listener are set up on every onStart, before the fields are filled
        // from the profile.
        SetaAutoComplete();
        SetaListenerCidadeEstado();
        manager = ((AlrolorApplication) this.getApplication());
        if (manager != null) {
            EditText txtNome = (EditText) findViewById(R.id.txtNomeMeusDados);
            AutoCompleteTextView txtCidadeEstadoUpdate = (AutoCompleteTextView) findViewById(R.id.txtCidadeEstadoUpdate);

            String Nome = "";
            String CidadeEstado = "";

            // Only the two known user types supply values; any other type leaves both strings
            // empty, which clears both fields.
            if (manager.getTipoUsuario() == TipoUsuario.ANUNCIANTE) {
                Nome = manager.getAnunciante().getNome();
                CidadeEstado = manager.getAnunciante().getNomeCidadeEstadoUsuario();
            } else if (manager.getTipoUsuario() == TipoUsuario.TRANSPORTADOR) {
                Nome = manager.getTransportador().getNome();
                CidadeEstado = manager.getTransportador().getNomeCidadeEstadoUsuario();
            }

            txtCidadeEstadoUpdate.setText(CidadeEstado);
            txtNome.setText(Nome);
        }
    }

    private void SetaAutoComplete() {
        // Each Cidade's name becomes one dropdown entry; a null list leaves the field without an
        // adapter.
        List<Cidade> cidadesMap = manager.getDB().getTodasCidadesEstado();
        if (cidadesMap != null) {
            List<String> cidadesList = new ArrayList<String>();
            for (Cidade c : cidadesMap) {
                cidadesList.add(c.getNome());
            }

            AutoCompleteAdapter<String> adapter = new AutoCompleteAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, cidadesList);

            final AutoCompleteTextView txtCidadeEstado = (AutoCompleteTextView) findViewById(R.id.txtCidadeEstadoUpdate);

            if (txtCidadeEstado != null) {
                txtCidadeEstado.setAdapter(adapter);
            }
        }
    }

    private void SetaListenerCidadeEstado() {
        final AutoCompleteTextView txtCidadeEstado = (AutoCompleteTextView) findViewById(R.id.txtCidadeEstadoUpdate);

        // Only loaded when still null, so later onStart calls reuse the cached list.
        if (cidades == null) {
            cidades = manager.getDB().getTodasCidadesEstado();
        }

        // Clears the field when the typed city is not known
        txtCidadeEstado.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The check runs only when the field loses focus; an unrecognised city name is
                // wiped, and an empty field later sends city code 0.
                if (!hasFocus) {
                    if (!manager.getDB().VerificaCidadeExiste(txtCidadeEstado.getText().toString())) {
                        txtCidadeEstado.setText("");
                    }
                }
            }
        });
    }

    public void btnAlterarDados_OnClick(View view) {
        // Validation stays on the UI thread; the network work starts only after it passes.
        if (ValidaDados()) {
            progress = ProgressDialog.show(this, "Aguarde!", "Alterando dados...", true);
            Thread threadCadastro = new Thread(new Runnable() {

                public void run() {
                    // The connection check runs on the worker thread because it may touch the
                    // network.
                    if (!WebService.conexaoOk()) {
                        handlerMeusDados.sendEmptyMessage(SEM_CONEXAO);
                    } else {
                        int codUsuario = manager.getDB().getCodUsuario();
                        String nome = ((TextView) findViewById(R.id.txtNomeMeusDados)).getText().toString();
                        // The current password is sent as its Util.md5 hash, while the new
                        // password is sent as typed.
                        String senhaAtual = Util.md5(((TextView) findViewById(R.id.txtSenhaAtual)).getText().toString());
                        String novaSenha = ((TextView) findViewById(R.id.txtNovaSenha)).getText().toString();
                        AutoCompleteTextView txtCidadeEstado = (AutoCompleteTextView) findViewById(R.id.txtCidadeEstadoUpdate);
                        int codCidade = 0;
                        // An empty city field sends 0; otherwise the trimmed text is looked up by
                        // its city/state name to get the code.
                        if(!txtCidadeEstado.getText().toString().equals("")) codCidade = manager.getDB().getCidadeByNomeCidadeNomeEstado(txtCidadeEstado.getText().toString().trim()).getCodigo();
                        RetornoPadrao retorno = UsuarioDAL.AlteraDados( codUsuario, nome, senhaAtual, novaSenha, codCidade );

                        // Only ERRO, SENHA_INVALIDA and SUCESSO post a message; any other result
                        // posts none, so the handler never runs for it.
                        if(retorno == RetornoPadrao.ERRO) {
                            handlerMeusDados.sendEmptyMessage(ERRO_AO_CADASTRAR);
                        } else if(retorno == RetornoPadrao.SENHA_INVALIDA){
                            handlerMeusDados.sendEmptyMessage(SENHA_INVALIDA);
                        } else if(retorno == RetornoPadrao.SUCESSO){
                            // On success the local state is refreshed in a fixed order. The
                            // credentials are stored with the hashed password, which is the
                            // current one when the new field is empty and otherwise md5 of the new
                            // one. A site login is then fetched with those same values and its
                            // JSON is stored. Finally a fresh profile object is built from that
                            // login and placed on manager.
                            Login login;
                            String senhaAux = "";
                            // Advertisers are identified by their email.
                            if(manager.getTipoUsuario() == TipoUsuario.ANUNCIANTE) {
                                if (novaSenha.equals("")) {
                                    manager.getDB().setCredenciais(new Credenciais(manager.getAnunciante().getEmail(), senhaAtual));
                                    AlrolorApplication app = (AlrolorApplication) getApplication();
                                    // Read after setCredenciais, so senhaAux is the password just
                                    // stored.
                                    senhaAux = app.getDB().getSenha();
                                    login = LoginDAL.getLoginSite(manager.getAnunciante().getEmail(), senhaAtual);
                                    manager.getDB().setUsuario(login.getJson(), manager.getAnunciante().getEmail(), senhaAtual);
                                    Anunciante as = new Anunciante(login);
                                    as.setSenha(senhaAux);
                                    as.setEmail(as.getEmail());
                                    manager.setAnunciante(as);
                                } else {
                                    manager.getDB().setCredenciais(new Credenciais(manager.getAnunciante().getEmail(), Util.md5(novaSenha)));
                                    AlrolorApplication app = (AlrolorApplication) getApplication();
                                    senhaAux = app.getDB().getSenha();
                                    login = LoginDAL.getLoginSite(manager.getAnunciante().getEmail(), Util.md5(novaSenha));
                                    manager.getDB().setUsuario(login.getJson(), manager.getAnunciante().getEmail(), Util.md5(novaSenha));
                                    Anunciante as = new Anunciante(login);
                                    as.setSenha(senhaAux);
                                    as.setEmail(as.getEmail());
                                    manager.setAnunciante(as);
                                }

                            } else if(manager.getTipoUsuario() == TipoUsuario.TRANSPORTADOR) {
                                if (novaSenha.equals("")) {
                                    manager.getDB().setCredenciais(new Credenciais(manager.getTransportador().getVeiculo().getPlaca(), senhaAtual));
                                    AlrolorApplication app = (AlrolorApplication) getApplication();
                                    // Only this branch calls app.setDB() before reading the
                                    // vehicle and the stored password.
                                    app.setDB();
                                    Veiculo veiculo = app.getVeiculo();
                                    senhaAux = app.getDB().getSenha();
                                    login = LoginDAL.getLoginSite(veiculo.getPlaca(), senhaAtual);
                                    manager.getDB().setUsuario(login.getJson(), veiculo.getPlaca(), senhaAtual);
                                    Transportador tp = new Transportador(login);
                                    tp.setSenha(senhaAux);
                                    // The vehicle from the fresh login replaces the app's copy, so
                                    // later plate lookups use it.
                                    app.setVeiculo(tp.getVeiculo());
                                    manager.setTransportador(tp);

                                } else {
                                    manager.getDB().setCredenciais(new Credenciais(manager.getTransportador().getVeiculo().getPlaca(), Util.md5(novaSenha)));
                                    AlrolorApplication app = (AlrolorApplication) getApplication();
                                    Veiculo veiculo = app.getVeiculo();
                                    senhaAux = app.getDB().getSenha();
                                    login = LoginDAL.getLoginSite(veiculo.getPlaca(), Util.md5(novaSenha));
                                    manager.getDB().setUsuario(login.getJson(), veiculo.getPlaca(), Util.md5(novaSenha));
                                    Transportador tp = new Transportador(login);
                                    tp.setSenha(senhaAux);
                                    app.setVeiculo(tp.getVeiculo());
                                    manager.setTransportador(tp);
                                }
                            }
                            // Posted only after the profile has been replaced, so the success
                            // dialog reflects the refreshed state.
                            handlerMeusDados.sendEmptyMessage(SUCESSO);
                        }
                    }
                }
            });

            threadCadastro.start();
        }
    }

    /**
     * Created during field initialisation on the main thread, so handleMessage runs on the UI
     * thread, where dialogs may be shown.
     */
    Handler handlerMeusDados = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // Dismissal is skipped once the activity is finishing, and also when the dialog is
                // absent or already hidden.
                if (progress != null && progress.isShowing() && !MeusDadosActivity.this.isFinishing()) {
                    progress.dismiss();
                }

                if (msg.what == SEM_CONEXAO) {
                    Util.OpenDialog(MeusDadosActivity.this, "ATENÇÃO", getResources().getString(R.string.sem_conexao));
                } else if (msg.what == ERRO_AO_CADASTRAR) {
                    Util.OpenDialog(MeusDadosActivity.this, "ATENÇÃO", "Não foi possível alterar os dados, por favor verifique!");
                } else if (msg.what == SENHA_INVALIDA) {
                    Util.OpenDialog(MeusDadosActivity.this, "ATENÇÃO", "A senha atual informada está errada!");
                }else if (msg.what == SUCESSO) {
                    MsgComAcao("Dados alterados com sucesso!");
                }

            }catch(Exception e){
                // Exceptions raised while showing dialogs are printed and reported to Crashlytics,
                // not rethrown.
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        }
    };

    /**
     * Returns true only when all four views exist and every check passes. The first failing check
     * shows a dialog, focuses its field and stops. For example, a 256-character name (after
     * trimming) fails. An empty new password with an empty confirmation passes, which means the
     * password stays unchanged.
     */
    private boolean ValidaDados() {
        boolean result = false;

        TextView txtNome = (TextView) findViewById(R.id.txtNomeMeusDados);
        TextView txtSenhaAtual = (TextView) findViewById(R.id.txtSenhaAtual);
        TextView txtNovaSenha = (TextView) findViewById(R.id.txtNovaSenha);
        TextView txtConfNovaSenha = (TextView) findViewById(R.id.txtConfirmarNovaSenha);

        if ((txtNome != null) && (txtSenhaAtual != null) && (txtNovaSenha != null) && (txtConfNovaSenha != null)) {
            if (txtNome.getText().toString().trim().length() > 255 ) {
                Util.OpenDialog(this, "Atenção", "O campo Nome está muito grande.");
                txtNome.requestFocus();
            } else if (txtSenhaAtual.getText().toString().trim().equals("")) {
                Util.OpenDialog(this, "Atenção", "O campo Senha Atual deve ser preenchido.");
                txtSenhaAtual.requestFocus();
            }else if (!txtNovaSenha.getText().toString().trim().equals(txtConfNovaSenha.getText().toString().trim())) {
                Util.OpenDialog(this, "Atenção", "A confirmação de senha está errada.");
                txtConfNovaSenha.requestFocus();
            } else {
                result = true;
            }
        }

        return result;
    }

    /**
     * Both the Ok button and any other dismissal finish the activity, so the user always leaves
     * the screen after a successful change.
     */
    private void MsgComAcao(String strMsg) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        AlertDialog alertDialog = alert.create();

        TextView txtMsg = new TextView(this);
        txtMsg.setText(strMsg);
        // Message text is set to 18 sp.
        txtMsg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

        alertDialog.setView(txtMsg);
        alertDialog.setTitle("MEUS DADOS.");
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });

        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });

        alertDialog.show();
    }
}
