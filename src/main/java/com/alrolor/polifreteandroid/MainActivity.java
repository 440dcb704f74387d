/*
 * Login screen for the transport app. On launch it checks the local database for a stored
 * transporter with active status and skips straight to AlrolorActivity, deciding from the
 * vehicle's last check-in time whether to ask for a new check-in. Otherwise the user logs in
 * through btnAcessar_OnClick, which calls the web service on a worker thread and reports every
 * outcome to the UI thread through the shared handler as a `what` code. The handler closes the
 * progress dialog, then shows a message, the incomplete-registration prompt or nothing. Other
 * handlers open registration, info screens, a password reset dialog or a web page.
 */
package com.alrolor.polifreteandroid;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.alrolor.Cadastro.Cadastro_1_Usuario;
import com.alrolor.Cadastro.Cadastro_2_Endereco;
import com.alrolor.Cadastro.Cadastro_3_Veiculo;
import com.alrolor.Dal.LoginDAL;
import com.alrolor.Dal.VeiculoDAL;
import com.alrolor.Dal.WebService;
import com.alrolor.Enums.StatusLogin;
import com.alrolor.Enums.TipoUsuario;
import com.alrolor.Enums.TrackerName;
import com.alrolor.Models.Cadastro;
import com.alrolor.Models.Credenciais;
import com.alrolor.Models.Login;
import com.alrolor.Models.Transportador;
import com.alrolor.Models.Veiculo;
import com.alrolor.alrolorFunctions.AlrolorApplication;

import io.fabric.sdk.android.Fabric;

import java.util.Calendar;
import java.util.Iterator;
import java.util.Set;

public class MainActivity extends AppCompatActivity {

    /**
     * Written by the login worker thread and by txtEsqueciSenha_OnClick. No shown code reads it
     * back.
     */
    private TipoUsuario tipoUsuario = TipoUsuario.NENHUM;

    private String TAG = "MainActivity";

    /**
     * Message `what` codes that handler maps to dialogs. The worker threads send them, and
     * showErro always uses ERROR_NO_SISTEMA.
     */
    private final int USUARIO_NAO_ENCONTRADO = 0;
    private final int USUARIO_BLOQUEADO = 1;
    private final int USUARIO_OU_SENHA_INVALIDO = 2;
    private final int SENHA_ALTERADA = 3;
    private final int SEM_CONEXAO = 4;
    private final int ERROR_NO_SISTEMA = 5;
    private final int COMPLETA_CADASTRO = 6;

    /**
     * Bundle key under which showErro stores the numeric error code for the handler.
     */
    private final String ERROR_NO_SISTEMA_MSG = "MENSAGEM_ERROR_SISTEMA";

    /**
     * Limit in whole hours. A stored check-in younger than this is kept, and an older one makes
     * the next screen receive FazerCheckin=Sim.
     */
    private final int TIME_TO_CHECKIN = 1;

    /**
     * Extras of the launching intent. They are forwarded to AlrolorActivity only when "parent"
     * equals "NotificaFreteMatch".
     */
    private Bundle bundle;
    private AlrolorApplication manager = null;

    private Dialog progress;

    private Veiculo veiculo;

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Chosen on the login worker thread before COMPLETA_CADASTRO is sent, so it is set by the time
     * completaDados starts it.
     */
    private Intent completaCadastroIntent = null;

    public MainActivity() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Turns on Crashlytics crash reporting explicitly before anything else logs to it.
        Fabric.with(this, new Crashlytics.Builder().core(new CrashlyticsCore.Builder().disabled(false).build()).build());

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        setContentView(R.layout.activity_main);

        // The fragment is added only on first creation. After a recreation the fragment manager
        // restores it, so adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new PlaceholderFragment())
                    .commit();
        }

        manager = ((AlrolorApplication) getApplication());
        // Every later step reads the local database, so it is created here if the application
        // object has none yet.
        if (manager.getDB() == null) {
            Crashlytics.log(10, "MainActivity", "manager.getDB() == null");
            manager.setDB();
        }

        bundle = getIntent().getExtras();

        // Writes every launch extra to the error log, one key per line.
        if (bundle != null) {
            Set<String> keys = bundle.keySet();
            Iterator<String> it = keys.iterator();
            Log.e(TAG, "Dumping Intent start");
            while (it.hasNext()) {
                String key = it.next();
                Log.e(TAG, "[" + key + "=" + bundle.get(key) + "]");
            }
            Log.e(TAG, "Dumping Intent end");
        }

        TipoUsuario tipoUsuarioTemp = TipoUsuario.NENHUM;

        // The stored profile is read only when the user table passes its integrity check.
        // Otherwise the user counts as NENHUM and the login form stays.
        if (manager != null && manager.getDB() != null && manager.getDB().verificaIntegridadeTableUsuario()) {
            tipoUsuarioTemp = manager.getDB().getUsuarioTipoPerfil();
        }

        if (tipoUsuarioTemp == TipoUsuario.TRANSPORTADOR) {
            Log.v(TAG, "OnCreate().TipoUsuario.TRANSPORTADOR");

            Transportador transportador = manager.getDB().getTransportador();

            if (transportador != null && transportador.isMontado()) {
                Log.v(TAG, "OnCreate().TipoUsuario.TRANSPORTADOR.isMontado()");
                Log.e(TAG, "transportador.getCodStatusUsuario(): " + transportador.getCodStatusUsuario());
                // Status 3 shows a blocked-user dialog and leaves the login form up. Status 1 logs
                // in automatically, and any other status also stays on the form.
                if (transportador.getCodStatusUsuario() == 3) {
                    Util.OpenDialog(this, "Atenção", "O seu usuário encontra-se bloqueado. Acesso o portal e efetue o desbloqueio.");
                } else if (transportador.getCodStatusUsuario() == 1) {

                    try {
                        manager.setDebugLogin(transportador.getCodigo() + " " + transportador.getNome());
                    } catch (Exception e) {
                        e.printStackTrace();
                        Crashlytics.logException(e);
                    }

                    Intent intent = new Intent(this, AlrolorActivity.class);
                    // Calling equals on the literal keeps a missing "parent" key (null) from
                    // throwing.
                    if (bundle != null && "NotificaFreteMatch".equals(bundle.getString("parent"))) {
                        Log.e(TAG, "onCreate(). bundle != null");
                        intent.putExtras(bundle);
                    }

                    Log.e(TAG, "onCreate(). transportador.getCodigo(): " + transportador.getCodigo());

                    manager.setTransportador(transportador);
                    Log.e(TAG, "---------------------\n---------------------\n---------------------");
                    if (transportador.getVeiculo() != null) {
                        Log.e(TAG, "onCreate(). transportador.getVeiculo() != null");
                    } else {
                        Log.e(TAG, "onCreate(). transportador.getVeiculo() = null");
                    }
                    manager.setVeiculo(transportador.getVeiculo());
                    manager.setTipoUsuario(TipoUsuario.TRANSPORTADOR);

                    veiculo = manager.getVeiculo();

                    Log.e(TAG, "#-#-#-#-#-#-#-#-#-#-#-#-#-#-#-#-#-#");

                    if (veiculo != null) {
                        Log.e(TAG, "veiculo != null");
                        // The value -1 means no check-in time was computed, and the test below
                        // treats that as "check in again".
                        int diffHoras = -1;
                        long lngTempoCheckinMs;
                        long lngTempoAtualMs;
                        String strTempoAtual;
                        Log.e(TAG, "[antes do if] diffHoras: " + diffHoras);

                        if (veiculo.getDataCheckin() != null
                                && !veiculo.getDataCheckin().isEmpty()
                                && veiculo.getHorarioCheckin() != null
                                && !veiculo.getHorarioCheckin().isEmpty()) {

                            // The stored date and time are joined with a space and compared with
                            // the current time formatted by Util.getDataHorasMinutos(). Integer
                            // division truncates to whole hours: a check-in at 10:00 read at 10:45
                            // gives 2,700,000 ms, so 0 hours and the check-in is kept. At 11:10 it
                            // gives 4,200,000 ms, so 1 hour, and a new check-in is requested.
                            lngTempoCheckinMs = Util.getMillisecondsFromDate(veiculo.getDataCheckin() + " " + veiculo.getHorarioCheckin());

                            Crashlytics.log(TAG + ", onCreate() veiculo.getDataCheckin(): " + veiculo.getDataCheckin() + ", veiculo.getHorarioCheckin(): " + veiculo.getHorarioCheckin());

                            strTempoAtual = Util.getDataHorasMinutos();
                            lngTempoAtualMs = Util.getMillisecondsFromDate(strTempoAtual);
                            diffHoras = (int) ((lngTempoAtualMs - lngTempoCheckinMs) / 1000 / 60 / 60);

                            Log.e(TAG, "veiculo.getDataCheckin(): " + veiculo.getDataCheckin() + ", veiculo.getHorarioCheckin(): " + veiculo.getHorarioCheckin() + ", Ms: " + lngTempoCheckinMs);
                            Log.e(TAG, "Tempo Atual: " + strTempoAtual + ", Ms: " + lngTempoAtualMs);
                            Log.e(TAG, "Diferencia em horas: " + diffHoras);
                            Log.e(TAG, "veiculo != null & veiculo.getLatitude(): " + veiculo.getLatitude() + ", veiculo.getHorarioCheckin(): " + veiculo.getHorarioCheckin());
                        }
                        Log.e(TAG, "--------------------------------------------------------\n--------------------------------------------------------\n");
                        Log.e(TAG, "diffHoras: " + diffHoras);

                        // Because the test opens with diffHoras > -1, a missing date or time stops
                        // it before the string calls run. The check-in is kept only if it is
                        // younger than TIME_TO_CHECKIN, the stored strings stay within the 10 and
                        // 13 length caps, and latitude and longitude are non-empty.
                        if (diffHoras > -1 &&
                                veiculo.getHorarioCheckin().length() <= 10 &&
                                veiculo.getDataCheckin().length() <= 13 &&
                                diffHoras < TIME_TO_CHECKIN &&
                                !veiculo.getLatitude().isEmpty() &&
                                !veiculo.getLongitude().isEmpty() &&
                                !veiculo.getDataCheckin().isEmpty() &&
                                !veiculo.getHorarioCheckin().isEmpty()) {

                            // Marks the vehicle as already checked in and stores it back in the
                            // application object for the next activity.
                            veiculo.setTemCheckin(true);
                            Log.e(TAG, "---------------------\n---------------------\n---------------------");
                            if (veiculo != null) {
                                Log.e(TAG, "onCreate(). NAO-FAZ-CHECKIN veiculo != null");
                            } else {
                                Log.e(TAG, "onCreate(). NAO-FAZ-CHECKIN veiculo = null");
                            }

                            manager.setVeiculo(veiculo);

                        } else {
                            intent.putExtra("FazerCheckin", "Sim");
                        }
                    } else {
                        Log.e(TAG, "veiculo == null");
                    }

                    // finish() does not return, so onCreate goes on to the alarm block below even
                    // after AlrolorActivity is started.
                    startActivity(intent);
                    finish();
                }
            }
        }

        // A code of 0 skips the alarm rescheduling.
        int codigo = manager.getDB().getCodUsuario();

        // Agenda o alarme de hora em hora quando o broadcast já existe
        if (codigo != 0 && PendingIntent.getBroadcast(this, 0, new Intent("ALARME_DISPARADO"), PendingIntent.FLAG_NO_CREATE) != null) {
            Intent i = new Intent("ALARME_DISPARADO");
            PendingIntent p = PendingIntent.getBroadcast(this, 0, i, 0);
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(System.currentTimeMillis());
            c.add(Calendar.SECOND, 3);
            AlarmManager alarme = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            alarme.setRepeating(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(),
                    1 * AlarmManager.INTERVAL_HOUR, p);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        Tracker t = manager.getTracker(TrackerName.APP_TRACKER);
        t.setScreenName("Login");
        t.send(new HitBuilders.ScreenViewBuilder().build());

        // Each time the screen returns to the foreground, the status-bar notification with id 0 is
        // removed.
        cleanNotification();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Sends any analytics hits still queued on the device when the screen leaves view.
        GoogleAnalytics.getInstance(getBaseContext()).dispatchLocalHits();
    }

    /**
     * Validates the form, then logs in off the UI thread. Results come back only through handler
     * messages, except the active-transporter case, which calls logaComoTransportador directly
     * from the worker thread.
     */
    public void btnAcessar_OnClick(View view) {

        Log.v(TAG, "btnAcessar()");

        manager.setFretes(null);
        TextView txtUsuario = (TextView) findViewById(R.id.email);
        final TextView txtSenha = (TextView) findViewById(R.id.senha);

        final String strUsuario = txtUsuario.getText().toString().trim();
        String strSenha = "";

        // A blank password stays empty instead of being hashed, so the checks below can tell that
        // the field was left empty.
        if (txtSenha.getText().toString().trim().equals("")) {
            strSenha = "";
        } else {
            strSenha = Util.md5(txtSenha.getText().toString().trim());
        }

        manager.setDebugLogin(strUsuario);

        // The checks run in order, so both fields empty gives the combined message rather than two
        // separate ones.
        if (strUsuario.toString().length() == 0 && strSenha.toString().length() == 0) {
            Util.OpenDialog(this, "Alerta!", "O campo usuário e senha deve ser preenchido.");
        } else if (strUsuario.toString().length() == 0) {
            Util.OpenDialog(this, "Alerta!", "O campo usuário deve ser preenchido.");
        } else if (strSenha.toString().length() == 0) {
            Util.OpenDialog(this, "Alerta!", "O campo senha deve ser preenchido.");
        } else {

            progress = ProgressDialog.show(this, "Aguarde!", "Estamos efetuando o login...", true);

            final String s = strSenha;

            // The network call runs on a worker thread. Every branch ends either in a handler
            // message, which also closes the progress dialog, or in logaComoTransportador.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    if (WebService.conexaoOk()) {
                        Login login = new Login();

                        login = LoginDAL.getLoginSite(strUsuario, s);

                        if (login.getStatus() == StatusLogin.CONECTADO) {
                            Log.v(TAG, "btnAcessar().StatusLogin.CONECTADO");
                            tipoUsuario = login.getTipoUsuario();

                            if (tipoUsuario == TipoUsuario.TRANSPORTADOR) {

                                Log.v(TAG, "btnAcessar().StatusLogin.CONECTADO.TipoUsuario.TRANSPORTADOR");

                                Transportador transportador = new Transportador(login);

                                // The address is checked first, so when both address and vehicle
                                // are incomplete the address step is the one that opens.
                                if (transportador.isEnderecoIncompleto()) {
                                    completaCadastroIntent = new Intent(MainActivity.this, Cadastro_2_Endereco.class);
                                } else if (transportador.isVeiculoIncompleto()) {
                                    completaCadastroIntent = new Intent(MainActivity.this, Cadastro_3_Veiculo.class);
                                }

                                if (transportador.isEnderecoIncompleto() || transportador.isVeiculoIncompleto()) {
                                    Cadastro cadastro = new Cadastro();
                                    cadastro.setEmail(strUsuario);
                                    // The registration record gets the trimmed password as typed,
                                    // while the stored credentials below use its MD5 hash.
                                    cadastro.setSenha(txtSenha.getText().toString().trim());
                                    cadastro.setCodUsuario(transportador.getCodigo());
                                    cadastro.setTipoUsuario(TipoUsuario.TRANSPORTADOR);

                                    manager.setCadastro(cadastro);

                                    Log.e(TAG, "init(). cadastro.getEmail(): " + cadastro.getEmail());

                                    handler.sendEmptyMessage(COMPLETA_CADASTRO);
                                } else {

                                    if (transportador.isMontado()) {

                                        Log.v(TAG, "btnAcessar().StatusLogin.CONECTADO.TipoUsuario.TRANSPORTADOR.isMontado()");

                                        transportador.setSenha(s);

                                        // Status 3 means blocked and 1 means active. Any other
                                        // status is reported as error 205.
                                        if (transportador.getCodStatusUsuario() == 3) {
                                            // O seu usuário encontra-se bloqueado. Acesso o portal e efetue o desbloqueio.
                                            handler.sendEmptyMessage(USUARIO_BLOQUEADO);
                                        } else if (transportador.getCodStatusUsuario() == 1) {
                                            Log.v(TAG, "btnAcessar().StatusLogin.CONECTADO.TipoUsuario.TRANSPORTADOR.isMontado().getCodStatusUsuario() == 1");

                                            // The credentials and the user JSON are saved in the
                                            // local database before navigating.
                                            manager.getDB().setCredenciais(new Credenciais(strUsuario, s));
                                            manager.getDB().setUsuario(login.getJson(), strUsuario, s);

                                            logaComoTransportador(transportador);
                                        } else {
                                            showErro(205);
                                        }

                                    } else {

                                        Log.v(TAG, "btnAcessar().StatusLogin.CONECTADO.TipoUsuario.TRANSPORTADOR.!isMontado()");
                                        // Error 203 covers a transporter whose data is not fully
                                        // assembled, and 204 covers any profile other than
                                        // TRANSPORTADOR.
                                        showErro(203);
                                    }
                                }
                            } else {
                                showErro(204);
                            }
                        } else {

                            // Any status other than CONECTADO, including failures, is reported as
                            // an invalid user or password.
                            handler.sendEmptyMessage(USUARIO_OU_SENHA_INVALIDO);
                        }

                    } else {
                        handler.sendEmptyMessage(SEM_CONEXAO);
                    }
                }
            });

            thread.start();
        }
    }

    /**
     * Runs on the UI thread from the handler. The registration step opens whether the user taps Ok
     * or the dialog is dismissed in another way, such as back or an outside tap.
     */
    private void completaDados () {
        progressDismiss();
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        AlertDialog alertDialog = alert.create();

        final TextView txtMsg = new TextView(this);
        txtMsg.setText("O seu cadastro está incompleto, por favor complete os dados para poder usar o aplicativo da Transvia!");
        txtMsg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

        alertDialog.setView(txtMsg);

        alertDialog.setTitle("Cadastro incompleto");

        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The dismiss that follows the tap does not start the step again.
                alertDialog.setOnDismissListener(null);
                startActivity(completaCadastroIntent);
            }
        });

        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                startActivity(completaCadastroIntent);
            }
        });

        alertDialog.show();
    }

    /**
     * Error codes reach the UI thread inside the message data. The handler reads them with a
     * default of 0 if the key is missing.
     */
    private void showErro(int codigoErro) {
        Message m = new Message();
        Bundle b = new Bundle();
        b.putInt(ERROR_NO_SISTEMA_MSG, codigoErro);
        m.setData(b);
        m.what = ERROR_NO_SISTEMA;
        handler.sendMessage(m);
    }

    /**
     * Opens the site in an external browser. A failure, such as no app able to handle the intent,
     * is logged to Crashlytics instead of crashing.
     */
    public void txtSouAnunciante_OnClick(View view) {
        try {
            Intent alrolorIntent = new Intent(Intent.ACTION_VIEW)
                    .setData(Uri.parse("http://www.transvia.example"));
            startActivity(alrolorIntent);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    public void txtEsqueciSenha_OnClick(View view) {
        tipoUsuario = TipoUsuario.TRANSPORTADOR;

        EsqueciSenhaTransp();
    }

    /**
     * Created with the activity on the main thread, so handleMessage runs on the UI thread and may
     * touch views. The progress dialog is dismissed before every message, including codes no
     * branch matches.
     */
    Handler handler = new Handler() {

        public void handleMessage(Message msg) {

            try {
                progressDismiss();

                if (msg.what == USUARIO_NAO_ENCONTRADO) {
                    Util.OpenDialog(MainActivity.this, "ATENÇÃO", "Não foi possivel encontrar este usuário em nossa base de dados.");
                } else if (msg.what == USUARIO_BLOQUEADO) {
                    Util.OpenDialog(MainActivity.this, "ATENÇÃO", "O seu usuário encontra-se bloqueado. Acesse o portal e efetue o desbloqueio.");
                } else if (msg.what == USUARIO_OU_SENHA_INVALIDO) {
                    Util.OpenDialog(MainActivity.this, "ATENÇÃO", "Usuário e/ ou senha inválida.");
                } else if (msg.what == SENHA_ALTERADA) {
                    Util.OpenDialog(MainActivity.this, "ATENÇÃO", "Uma nova senha foi enviada para seu e-mail.");
                } else if (msg.what == SEM_CONEXAO) {
                    Util.OpenDialog(MainActivity.this, "ATENÇÃO", getResources().getString(R.string.sem_conexao));
                } else if (msg.what == ERROR_NO_SISTEMA) {
                    int errorCode;
                    Bundle b = msg.getData();
                    errorCode = b.getInt(ERROR_NO_SISTEMA_MSG, 0);
                    Util.OpenDialog(MainActivity.this, "ATENÇÃO", "O sistema agiu de forma inesperada, contate a Transvia. (Erro: " + errorCode + ")");
                } else if (msg.what == COMPLETA_CADASTRO) {
                    completaDados();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        }
    };

    /**
     * Called from the login worker thread. Unlike the launch path in onCreate, it decides on
     * check-in only from the vehicle's isTemCheckin flag and does not use the elapsed time.
     */
    private void logaComoTransportador(Transportador transportador) {

        Log.e(TAG, "logaComoTransportador(): " + transportador.getEmail());

        Intent intent = new Intent(MainActivity.this, AlrolorActivity.class);

        // Code 1000 matches no handler branch. Its only effect is closing the progress dialog on
        // the UI thread.
        handler.sendEmptyMessage(1000);

        if (bundle != null && "NotificaFreteMatch".equals(bundle.getString("parent"))) {
            Log.e(TAG, "logaComoTransportador(). bundle != null");
            intent.putExtras(bundle);
        }

        manager = ((AlrolorApplication) getApplication());
        Log.e(TAG, "---------------------\n---------------------\n---------------------");
        if (transportador.getVeiculo() != null) {
            Log.e(TAG, "logaComoTransportador(). transportador.getVeiculo() != null");
        } else {
            Log.e(TAG, "logaComoTransportador(). transportador.getVeiculo() = null");
        }

        manager.setVeiculo(transportador.getVeiculo());
        Log.e(TAG, "logaComoTransportador(). getVeiculo().getCodigoCheckin(): "
                + (transportador.getVeiculo() != null ? transportador.getVeiculo().getCodigoCheckin() : null));
        Log.e(TAG, "logaComoTransportador(). transportador.getCodigo(): " + transportador.getCodigo());
        manager.setTransportador(transportador);
        manager.setTipoUsuario(TipoUsuario.TRANSPORTADOR);

        veiculo = manager.getVeiculo();

        if (veiculo != null) {

            // No vehicle means no check-in request. A vehicle without a check-in gets
            // FazerCheckin=Sim.
            if (!veiculo.isTemCheckin()) {
                intent.putExtra("FazerCheckin", "Sim");
            }
        }

        startActivity(intent);
        finish();
    }

    /**
     * Asks for a value in a dialog titled "Placa" and sends it to VeiculoDAL.EsqueciSenha on a
     * worker thread. Blank input sends no message, so nothing is shown afterwards.
     */
    private void EsqueciSenhaTransp() {
        Log.v(TAG, "EsqueciSenhaTransp()");
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle("Placa");

        // Set an EditText view to get user input
        final EditText input = new EditText(this);
        alert.setView(input);

        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {

                        if (WebService.conexaoOk()) {

                            if (!input.getText().toString().trim().equals("")) {
                                boolean senhaAlterada = VeiculoDAL.EsqueciSenha(input.getText().toString().trim());

                                // Success reports that a new password was e-mailed, and failure
                                // reports that the user was not found.
                                if (senhaAlterada) {
                                    handler.sendEmptyMessage(SENHA_ALTERADA);
                                } else {
                                    handler.sendEmptyMessage(USUARIO_NAO_ENCONTRADO);
                                }
                            }

                        } else {
                            handler.sendEmptyMessage(SEM_CONEXAO);
                        }
                    }
                });

                thread.start();
            }
        });

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
            }
        });

        alert.show();
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {

        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // The false argument lets the container set layout params without attaching the view;
            // the fragment manager attaches it.
            View rootView = inflater.inflate(R.layout.fragment_main, container, false);
            return rootView;
        }
    }

    public void comoFunciona_onClick(View view) {
        Intent intent = new Intent(MainActivity.this, ComoFuncionaActivity.class);
        startActivity(intent);
    }

    public void quemSomos_onClick(View view) {

        Intent intent = new Intent(MainActivity.this, QuemSomosActivity.class);
        startActivity(intent);
    }

    /**
     * Starts a fresh registration with an empty record and tipoUsuario 0. The bundle is nested
     * under the "bundle" extra, and this local bundle hides the field of the same name.
     */
    public void comeceAgora_onClick(View view) {
        manager.setDebug(false);

        Cadastro cadastro = new Cadastro();

        Bundle bundle = new Bundle();
        bundle.putInt("tipoUsuario", 0);

        Intent i = new Intent(MainActivity.this, Cadastro_1_Usuario.class);

        i.putExtra("bundle", bundle);

        manager.setCadastro(cadastro);

        startActivity(i);
        finish();
    }

    private void progressDismiss() {
        // Dismisses only a dialog that is showing, and skips it while the activity is finishing,
        // when the dialog's window may be going away.
        if (progress != null && progress.isShowing() && !this.isFinishing()) {
            progress.dismiss();
        }
    }

    private void cleanNotification() {
        // Remove the notification from the status bar.
        try {
            NotificationManager notifManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notifManager.cancel(0);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }
}
