/*
 * Runs a background worker that wakes once a minute and, at 07:20 local time, picks one freight
 * offer (frete) that suits the user's vehicle and posts a notification for it. onStartCommand
 * loads the database and the vehicle, then starts or restarts the worker thread. Each pass of
 * run() checks the clock, calls LancaNotificacaoMatch to build a Google location client, and then
 * connects that client. On connection the last known location is read; two seconds later
 * getFreteMatch ranks the stored fretes with classificaFrete, and EnviaNotificacaoMatch posts the
 * best one with Sim/Não actions. Without a location it falls back to a stored match or to a
 * generic notification; manager, veiculo, mGoogleApiClient and mCurrentLocation are shared by the
 * start command, the worker and the callbacks.
 */
package com.alrolor.Services;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.location.Location;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.alrolor.Enums.TrackerName;
import com.alrolor.Models.Frete;
import com.alrolor.Models.Veiculo;
import com.alrolor.Receivers.FreteDescartado;
import com.alrolor.Receivers.FreteInteressado;
import com.alrolor.alrolorFunctions.GpsTools;
import com.alrolor.alrolorFunctions.AlrolorApplication;
import com.alrolor.polifreteandroid.DetalheFreteActivity;
import com.alrolor.polifreteandroid.MainActivity;
import com.alrolor.polifreteandroid.R;

import io.fabric.sdk.android.Fabric;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The service is its own Runnable: the worker thread runs run() on this instance, so it reads the
 * same fields that onStartCommand writes.
 */
public class NotificaFreteMatch extends Service implements Runnable {

    /**
     * The one worker thread of this service instance, null until the first start command; a reset
     * replaces it with a new thread.
     */
    private Thread thread;
    /**
     * Vehicle profile used by classificaFrete; it is re-read from the database on every start
     * command, so the worker uses whatever profile was loaded last.
     */
    private Veiculo veiculo;
    /**
     * Application object that gives the database and the analytics tracker; it stays null until
     * onStartCommand runs, and getFreteMatch returns an empty Frete while it is null.
     */
    private AlrolorApplication manager = null;

    private final String TAG = "NotificaFreteMatch";


    @Override
    public void onCreate() {
        Log.v(TAG, "onCreate()");

        // Initial location state for a new service instance; nothing is recorded until the first
        // successful connection.
        mRequestingLocationUpdates = false;
        mLastUpdateTime = "";
    }

    @Override
    public void onStart(Intent intent, int startId) {
        Log.v(TAG, "onStart()");
    }


    @Override
    public void onDestroy() {
        Log.v(TAG, "onDestroy()");
        // The worker ends at its next sleep; the next start command starts a new one.
        if (thread != null) thread.interrupt();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.v(TAG, "onStartCommand()");

        // Crashlytics is initialised on every start command, before any Crashlytics.logException
        // call in this class can run.
        Fabric.with(this, new Crashlytics.Builder()
                .core(new CrashlyticsCore.Builder().disabled(false).build())
                .build());

        manager = (AlrolorApplication) getApplication();
        // setDB must run before getDB below, or the vehicle lookup has no database to read from.
        manager.setDB();

        // Refreshed on each start command, even when the worker is already running, so a changed
        // vehicle takes effect at the next daily run.
        veiculo = manager.getDB().getVeiculo();

        // A worker is started only if none exists or the previous one has ended, so repeated start
        // commands do not create parallel loops.
        if (thread == null || !thread.isAlive()) {
            thread = new Thread(this, "ServicoId: " + startId);
            thread.start();
        }

        // When the application asks for a reset, the current worker is interrupted and a new one
        // is started at once. The old thread stops at its next loop check or sleep. If the worker
        // was started just above, that new thread is the one replaced.
        if (manager.isResetarThreadServico()) {
            thread.interrupt();
            thread = null;
            manager.setResetarThreadServico(false);
            thread = new Thread(this, "ServicoId: " + startId);
            thread.start();
        }

        // START_STICKY asks the system to recreate the service after it is killed, which brings
        // the worker back through this method.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven only by start commands.
        return null;
    }

    public void run() {
        Log.v(TAG, "run()");
        // The loop ends when the thread is interrupted (reset flag or onDestroy).
        while (!Thread.currentThread().isInterrupted()) {
            // The time is read on each pass. With a one-minute sleep, the 07:20 check normally
            // matches on one pass a day.
            Calendar c = Calendar.getInstance();
            int hours = c.get(Calendar.HOUR_OF_DAY);
            int minutes = c.get(Calendar.MINUTE);
            Log.v(TAG, "run(). Tempo: " + hours + ":" + minutes);
            // 07 is an octal literal, and its value is 7. The test is true for any wake-up that
            // falls within the minute 07:20 local time.
            if (hours == 07 && minutes == 20) {
                Log.e(TAG, "run(). hours == 7");
                // The client is built first and connected second. Connecting before the build
                // would use a null or previous client, because the work is done in the onConnected
                // callback and not here.
                LancaNotificacaoMatch();
                mGoogleApiClient.connect();
            }
            // The sleep is also where an interrupt from onDestroy or a reset is noticed.
            espera();
        }
    }

    private void espera() {
        Log.v(TAG, "espera()");
        // 1000 * 60 = 60000 ms, one minute between clock checks.
        long tempoEspera = 1000 * 60;
        try {
            Thread.sleep(tempoEspera);
        } catch (InterruptedException e) {
            // Sleep clears the interrupt; it is set again so the loop in run() ends.
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            // Any other failure is logged and the loop goes on to the next minute.
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }


    /**
     * Looks only at the top activity of the most recent task. With no task listed (newer Android
     * lists only this app's own), the app is not in the foreground.
     */
    private boolean isForeground(String myPackage) {
        ComponentName componentInfo;
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Asking for one task returns at most the most recent one.
        List<ActivityManager.RunningTaskInfo> runningTaskInfo = manager.getRunningTasks(1);
        if (runningTaskInfo.isEmpty()) return false;
        componentInfo = runningTaskInfo.get(0).topActivity;
        // The result is true only when the top activity's package equals the given name exactly.
        return componentInfo.getPackageName().equals(myPackage);
    }

    /**
     * Builds and posts one notification for the given frete. Tapping the body opens the frete's
     * details, and the Sim and Não actions send broadcasts carrying its codigo. The frete is also
     * marked as notified in the database, a tracker event is sent and a sound is played.
     */
    private void EnviaNotificacaoMatch(Frete frete) {
        Log.e(TAG, "EnviaNotificacaoMatch() frete.getCodigo(): " + frete.getCodigo());

        // Only a frete with an origem is notified; any other frete leads only to a Crashlytics
        // debug line.
        if (frete != null && frete.getOrigem() != null) {
            //send tracker. Create a Tracker for your App.
            try {
                // An analytics failure is caught here, so it never stops the notification.
                Tracker t = manager.getTracker(TrackerName.APP_TRACKER);

                // Set screen name.
                t.setScreenName("Notifica Frete Match");
                // Send an event.
                t.send(new HitBuilders.EventBuilder().setCategory("Notificação").setAction("Service").setLabel("Notificação Match").build());
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }

            //setar o frete como notificado
            manager.getDB().setFreteNotificado(frete.getCodigo());

            Intent mainActivityIntent = new Intent(this, MainActivity.class);

            Intent mIntent;
            // When the app's package is in front, the tap opens DetalheFreteActivity directly;
            // otherwise it opens MainActivity. Both get the same extras.
            if (isForeground("com.alrolor.polifreteandroid")) {
                mIntent = new Intent(this, DetalheFreteActivity.class);
            } else {
                mIntent = new Intent(this, MainActivity.class);
            }

            // These key names are what the opened activity reads; "parent" records that the intent
            // came from this service.
            mIntent.putExtra("parent", "NotificaFreteMatch");
            mIntent.putExtra("codFrete", frete.getCodigo());
            mIntent.putExtra("telefone", frete.getTelefone());
            mIntent.putExtra("origem", frete.getOrigem());
            mIntent.putExtra("destino", frete.getDestino());
            mIntent.putExtra("empresa", frete.getEmpresa());
            mIntent.putExtra("descFrete", frete.getDescFrete());
            mIntent.putExtra("valor", frete.getValor());
            mIntent.putExtra("tipoVeiculo", frete.getTipoVeiculo());
            mIntent.putExtra("tipoCarroceria", frete.getTipoCarroceria());
            mIntent.putExtra("especie", frete.getEspecie());
            mIntent.putExtra("ContatoFrete", frete.getContatoFrete());
            mIntent.putExtra("img_url", frete.getCaminhoImagem());
            // The request code is the frete's codigo, so each frete gets its own PendingIntent.
            // With flags 0, a matching PendingIntent already held by the system for the same
            // codigo is reused as it stands, together with its extras.
            PendingIntent pIntentDetalhe = PendingIntent.getActivity(this, frete.getCodigo(), mIntent, 0);

            Intent oIntentFreteInteresse = new Intent(this, FreteInteressado.class);
            oIntentFreteInteresse.putExtra("codFrete", frete.getCodigo());
            // Same request code as the detail intent, but a different target component (a
            // broadcast receiver), so the two PendingIntents do not collide.
            PendingIntent pIntentFreteInteresse = PendingIntent.getBroadcast(this, frete.getCodigo(), oIntentFreteInteresse, 0);

            Intent oIntentFreteDescartado = new Intent(this, FreteDescartado.class);
            oIntentFreteDescartado.putExtra("codFrete", frete.getCodigo());
            // Same rules as the "Sim" action, but sent to FreteDescartado.
            PendingIntent pIntentFreteDescartado = PendingIntent.getBroadcast(this, frete.getCodigo(), oIntentFreteDescartado, 0);

            Notification.Builder n = new Notification.Builder(this);
            n.setContentTitle("Temos um frete para voce!");
            n.setStyle(new Notification.BigTextStyle().bigText("Achamos um frete para voce!\nDe " + frete.getOrigem() + " para " + frete.getDestino() + ".\nvoce tem interesse nele?"));
            n.setPriority(5);
            n.setSmallIcon(R.drawable.ic_actionbar);
            // Both actions pass 0 as the icon, so the buttons show only their text.
            n.addAction(0, "Sim", pIntentFreteInteresse);
            n.addAction(0, "Não", pIntentFreteDescartado);
            n.setContentIntent(pIntentDetalhe);

            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // The notification id is also the codigo: a second notification for the same frete
            // replaces the first, while different fretes stack. Auto-cancel is not set, so a tap
            // leaves it in the shade.
            notificationManager.notify(frete.getCodigo(), n.build());

            try {
                // Sound problems are caught so that they never undo a notification that is already
                // posted.
                playBeep();
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        } else {
            // Only a debug log entry records the skipped frete; nothing is shown to the user.
            Crashlytics.getInstance().core.log(Log.DEBUG, "NotificaFreteMatch()", "frete = null");
        }

    }

    /**
     * Plays horn.mp3 from the app's assets once, with a fresh MediaPlayer on every call. Because
     * the player is new, isPlaying() is false and the block always runs.
     */
    private void playBeep() {
        try {
            MediaPlayer m = new MediaPlayer();
            if (!m.isPlaying()){
                // AssetFileDescriptor gives the offset and length of the asset inside the APK;
                // openFd works only for assets stored uncompressed.
                AssetFileDescriptor descriptor = getAssets().openFd("horn.mp3");
                m.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                // The descriptor can be closed once setDataSource has been given its file
                // descriptor, offset and length.
                descriptor.close();

                // prepare() is synchronous and must finish before start().
                m.prepare();
                m.setVolume(1, 1);
                m.setLooping(false);
                // The player is released once the sound has played.
                m.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer mp) { mp.release(); }
                });
                m.start();
            }
        } catch (Exception e) {
            // A failure here is printed and not thrown, so the caller's own try/catch does not see
            // it.
            e.printStackTrace();
        }
    }

    /**
     * Generic fallback notification that opens MainActivity. The argument is appended straight
     * after "Confira." with no space, so the "#" passed by LancaNotificacaoMatch shows as
     * "Confira.#".
     */
    private void EnviaNotificacaoSimples(String sCidade) {
        Log.e(TAG, "EnviaNotificacaoSimples(" + sCidade + ")");

        //send tracker. Create a Tracker for your App.
        try {
            Tracker t = manager.getTracker(TrackerName.APP_TRACKER);

            // Set screen name.
            t.setScreenName("Notifica Frete Match");
            // Send an event.
            t.send(new HitBuilders.EventBuilder().setCategory("Notificação").setAction("Service").setLabel("Notificação simples").build());
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

        try {
            Intent intentNotification = new Intent(this, MainActivity.class);
            // Request code 0 and no extras: every simple notification shares one PendingIntent to
            // MainActivity.
            PendingIntent pIntentNotification = PendingIntent.getActivity(this, 0, intentNotification, 9200);

            Notification.Builder n = new Notification.Builder(this);
            n.setContentTitle("Alrolor.");
            n.setStyle(new Notification.BigTextStyle().bigText("Achamos varios frete para voce! Confira." + sCidade));
            n.setPriority(5);
            // Auto-cancel removes the notification when the user taps it.
            n.setAutoCancel(true);
            n.setSmallIcon(R.drawable.ic_actionbar);
            n.setContentIntent(pIntentNotification);

            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // The fixed id makes each new simple notification replace the previous one rather than
            // stack.
            notificationManager.notify(9200, n.build());
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

        try {
            // Same sound as the match notification, with failures kept away from the posted
            // notification.
            playBeep();
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /*
    * Este método classifica os frete de acordo com os critérios. E retorna o frete com melhor pontuação.
    * */
    private Frete getFreteMatch(Location mLocation) {
        // Returns the first frete in the highest non-empty score bucket, or a new empty Frete when
        // manager is null, the list is null or empty, or veiculo is null. Within a bucket, order
        // follows the list from getTodosFretesParaNotificacao.
        Log.e(TAG, "getFreteMatch()");
        // Default result; callers get this object, never null, when nothing is ranked.
        Frete freteFinal = new Frete();
        Log.i(TAG, "getFreteMatch(): mLocation.getLatitude(): " + mLocation.getLatitude());
        Log.i(TAG, "getFreteMatch(): mLocation.getLongitude(): " + mLocation.getLongitude());
        // These logs dereference veiculo before the null check further down.
        Log.i(TAG, "getFreteMatch(): veiculo.getCidadeCheckin(): " + veiculo.getCidadeCheckin());
        Log.i(TAG, "getFreteMatch(): veiculo.getCidadeUsuario(): " + veiculo.getCidadeUsuario());

        if (manager != null) {
            List<Frete> fretes = manager.getDB().getTodosFretesParaNotificacao();

            // One list per score from 25 (best) down to 1; the cascade below reads them from the
            // top.
            List<Frete> fretesReclassificados25 = new ArrayList<>();
            List<Frete> fretesReclassificados24 = new ArrayList<>();
            List<Frete> fretesReclassificados23 = new ArrayList<>();
            List<Frete> fretesReclassificados22 = new ArrayList<>();
            List<Frete> fretesReclassificados21 = new ArrayList<>();
            List<Frete> fretesReclassificados20 = new ArrayList<>();
            List<Frete> fretesReclassificados19 = new ArrayList<>();
            List<Frete> fretesReclassificados18 = new ArrayList<>();
            List<Frete> fretesReclassificados17 = new ArrayList<>();
            List<Frete> fretesReclassificados16 = new ArrayList<>();
            List<Frete> fretesReclassificados15 = new ArrayList<>();
            List<Frete> fretesReclassificados14 = new ArrayList<>();
            List<Frete> fretesReclassificados13 = new ArrayList<>();
            List<Frete> fretesReclassificados12 = new ArrayList<>();
            List<Frete> fretesReclassificados11 = new ArrayList<>();
            List<Frete> fretesReclassificados10 = new ArrayList<>();
            List<Frete> fretesReclassificados9 = new ArrayList<>();
            List<Frete> fretesReclassificados8 = new ArrayList<>();
            List<Frete> fretesReclassificados7 = new ArrayList<>();
            List<Frete> fretesReclassificados6 = new ArrayList<>();
            List<Frete> fretesReclassificados5 = new ArrayList<>();
            List<Frete> fretesReclassificados4 = new ArrayList<>();
            List<Frete> fretesReclassificados3 = new ArrayList<>();
            List<Frete> fretesReclassificados2 = new ArrayList<>();
            List<Frete> fretesReclassificados1 = new ArrayList<>();

            if (fretes != null && fretes.size() > 0) {
                if (veiculo != null) {
                    Log.i(TAG, "getFreteMatch(). fretes.size(): " + fretes.size());
                    for (Frete frete : fretes) {
                        // freteNovo is always passed as true here, so only scores 25–14 and 1 can
                        // come back. With freteNovo true, a frete without cidadeOrigem and outside
                        // 200 km falls through to 1.
                        int classificacao = classificaFrete(frete, true, false, mLocation);
                        // The score is kept on the frete as well as used for bucketing, so callers
                        // can read it later.
                        frete.setClassificacao(classificacao);

                        // classificaFrete returns only 1 to 25, so every frete lands in exactly
                        // one bucket and no default case is needed.
                        switch (classificacao) {
                            case 1:
                                fretesReclassificados1.add(frete);
                                break;
                            case 2:
                                fretesReclassificados2.add(frete);
                                break;
                            case 3:
                                fretesReclassificados3.add(frete);
                                break;
                            case 4:
                                fretesReclassificados4.add(frete);
                                break;
                            case 5:
                                fretesReclassificados5.add(frete);
                                break;
                            case 6:
                                fretesReclassificados6.add(frete);
                                break;
                            case 7:
                                fretesReclassificados7.add(frete);
                                break;
                            case 8:
                                fretesReclassificados8.add(frete);
                                break;
                            case 9:
                                fretesReclassificados9.add(frete);
                                break;
                            case 10:
                                fretesReclassificados10.add(frete);
                                break;
                            case 11:
                                fretesReclassificados11.add(frete);
                                break;
                            case 12:
                                fretesReclassificados12.add(frete);
                                break;
                            case 13:
                                fretesReclassificados13.add(frete);
                                break;
                            case 14:
                                fretesReclassificados14.add(frete);
                                break;
                            case 15:
                                fretesReclassificados15.add(frete);
                                break;
                            case 16:
                                fretesReclassificados16.add(frete);
                                break;
                            case 17:
                                fretesReclassificados17.add(frete);
                                break;
                            case 18:
                                fretesReclassificados18.add(frete);
                                break;
                            case 19:
                                fretesReclassificados19.add(frete);
                                break;
                            case 20:
                                fretesReclassificados20.add(frete);
                                break;
                            case 21:
                                fretesReclassificados21.add(frete);
                                break;
                            case 22:
                                fretesReclassificados22.add(frete);
                                break;
                            case 23:
                                fretesReclassificados23.add(frete);
                                break;
                            case 24:
                                fretesReclassificados24.add(frete);
                                break;
                            case 25:
                                fretesReclassificados25.add(frete);
                                break;
                        }
                        Log.i(TAG, "getFreteMatch(). frete.getCodigo(): " + frete.getCodigo() + ", frete.getClassificacao(): " + frete.getClassificacao() + ", classificacao: " + classificacao);
                    }
                }
            }

            // Highest score wins, and ties go to list order. Example: fretes A=18, B=22, C=22 in
            // that order; bucket 25 is empty, 24 and 23 are empty, 22 holds [B, C], so B is
            // returned.
            if (fretesReclassificados25.size() > 0) {
                freteFinal = fretesReclassificados25.get(0);
            } else if (fretesReclassificados24.size() > 0) {
                freteFinal = fretesReclassificados24.get(0);
            } else if (fretesReclassificados23.size() > 0) {
                freteFinal = fretesReclassificados23.get(0);
            } else if (fretesReclassificados22.size() > 0) {
                freteFinal = fretesReclassificados22.get(0);
            } else if (fretesReclassificados21.size() > 0) {
                freteFinal = fretesReclassificados21.get(0);
            } else if (fretesReclassificados20.size() > 0) {
                freteFinal = fretesReclassificados20.get(0);
            } else if (fretesReclassificados19.size() > 0) {
                freteFinal = fretesReclassificados19.get(0);
            } else if (fretesReclassificados18.size() > 0) {
                freteFinal = fretesReclassificados18.get(0);
            } else if (fretesReclassificados17.size() > 0) {
                freteFinal = fretesReclassificados17.get(0);
            } else if (fretesReclassificados16.size() > 0) {
                freteFinal = fretesReclassificados16.get(0);
            } else if (fretesReclassificados15.size() > 0) {
                freteFinal = fretesReclassificados15.get(0);
            } else if (fretesReclassificados14.size() > 0) {
                freteFinal = fretesReclassificados14.get(0);
            } else if (fretesReclassificados13.size() > 0) {
                freteFinal = fretesReclassificados13.get(0);
            } else if (fretesReclassificados12.size() > 0) {
                freteFinal = fretesReclassificados12.get(0);
            } else if (fretesReclassificados11.size() > 0) {
                freteFinal = fretesReclassificados11.get(0);
            } else if (fretesReclassificados10.size() > 0) {
                freteFinal = fretesReclassificados10.get(0);
            } else if (fretesReclassificados9.size() > 0) {
                freteFinal = fretesReclassificados9.get(0);
            } else if (fretesReclassificados8.size() > 0) {
                freteFinal = fretesReclassificados8.get(0);
            } else if (fretesReclassificados7.size() > 0) {
                freteFinal = fretesReclassificados7.get(0);
            } else if (fretesReclassificados6.size() > 0) {
                freteFinal = fretesReclassificados6.get(0);
            } else if (fretesReclassificados5.size() > 0) {
                freteFinal = fretesReclassificados5.get(0);
            } else if (fretesReclassificados4.size() > 0) {
                freteFinal = fretesReclassificados4.get(0);
            } else if (fretesReclassificados3.size() > 0) {
                freteFinal = fretesReclassificados3.get(0);
            } else if (fretesReclassificados2.size() > 0) {
                freteFinal = fretesReclassificados2.get(0);
            } else if (fretesReclassificados1.size() > 0) {
                freteFinal = fretesReclassificados1.get(0);
            }
        }

        return freteFinal;
    }
    /**
     * Scores one frete from 1 to 25. Origin city beats distance, distance within 100 km beats
     * 101–200 km, and new fretes rank above others in each case. Inside each band, a match on both
     * vehicle type and body scores highest, then vehicle only, then body only, then neither.
     * mLocation and veiculo must be non-null, and the frete's coordinates are passed to GpsTools
     * as they are.
     */
    private int classificaFrete(Frete frete, boolean freteNovo, boolean freteDescartado, Location mLocation){
        boolean cidadeOrigem = false;
        boolean tipoVeiculoMatch = false;
        boolean tipoCarroceriaMatch = false;
        boolean distancia200kmMatch = false;
        boolean distancia100kmMatch = false;

        // The kilometre distance is truncated to an int, so 100.9 km becomes 100 and still counts
        // as within 100 km.
        int distancia = (int) GpsTools.gps2km(frete.getLatitude(), frete.getLongitude(), String.valueOf(mLocation.getLatitude()), String.valueOf(mLocation.getLongitude()));

        try {
            // The city code is compared first. Then only the text before the first "/" of origem
            // is compared, so "Cidade/UF" gives "Cidade"; if origem has no "/", substring(0, -1)
            // throws and the catch runs with the code's result kept.
            cidadeOrigem = veiculo.getCodigoCidadeCheckin()==frete.getCodigoCidadeOrigem();
            if(!cidadeOrigem){
                // String equals is exact and case-sensitive: origem "Santos/SP" matches checkin
                // city "Santos" but not "santos".
                cidadeOrigem = veiculo.getCidadeCheckin().equals(frete.getOrigem().substring(0, frete.getOrigem().indexOf("/")));
            }
        } catch (Exception e) {
            // Any exception here, such as a null city, keeps cidadeOrigem as it stood when the
            // exception occurred and is reported to Crashlytics.
            e.printStackTrace();
            Crashlytics.logException(e);
        }

        if(veiculo != null){
            // The match is a case-insensitive substring test on the frete's side: a frete type
            // "Truck, Toco" matches a vehicle type "truck".
            if(frete.getTipoVeiculo().toLowerCase().contains(veiculo.getVeiculoTipo().toLowerCase())){
                tipoVeiculoMatch = true;
            }
        }
        if(veiculo != null){
            // Same substring rule for the body type: a frete body "Baú, Sider" matches a vehicle
            // body "sider".
            if(frete.getTipoCarroceria().toLowerCase().contains(veiculo.getVeiculoCarroceria().toLowerCase())){
                tipoCarroceriaMatch = true;
            }
        }

        // The bands exclude each other: 0–100 km sets only the 100 km flag, and 101–200 km sets
        // only the 200 km flag. Above 200 km neither is set.
        if(distancia <= 100){
            distancia100kmMatch = true;
        } else if(distancia <= 200){
            distancia200kmMatch = true;
        }

        // Example: the city matches, the vehicle type matches and the body does not, with
        // freteNovo true. The first test fails and the next one returns 24.
        if (cidadeOrigem && freteNovo && tipoVeiculoMatch && tipoCarroceriaMatch) {
            return 25;
        } else {
            if (cidadeOrigem && freteNovo && tipoVeiculoMatch) {
                return 24;
            } else {
                if (cidadeOrigem && freteNovo && tipoCarroceriaMatch) {
                    return 23;
                } else {
                    if (cidadeOrigem && freteNovo) {
                        return 22;
                    } else {
                        // Reached only without an origin-city match (or when freteNovo is false);
                        // the 100 km band takes scores 21–18.
                        if (distancia100kmMatch && freteNovo && tipoVeiculoMatch && tipoCarroceriaMatch) {
                            return 21;
                        } else {
                            if (distancia100kmMatch && freteNovo && tipoVeiculoMatch) {
                                return 20;
                            } else {
                                if (distancia100kmMatch && freteNovo && tipoCarroceriaMatch) {
                                    return 19;
                                } else {
                                    if (distancia100kmMatch && freteNovo) {
                                        return 18;
                                    } else {
                                        // The 101–200 km band takes 17–14 for new fretes.
                                        if (distancia200kmMatch && freteNovo && tipoVeiculoMatch && tipoCarroceriaMatch) {
                                            return 17;
                                        } else {
                                            if (distancia200kmMatch && freteNovo && tipoVeiculoMatch) {
                                                return 16;
                                            } else {
                                                if (distancia200kmMatch && freteNovo && tipoCarroceriaMatch) {
                                                    return 15;
                                                } else {
                                                    if (distancia200kmMatch && freteNovo) {
                                                        return 14;
                                                    } else {
                                                        // From here on freteNovo is false or no band
                                                        // matched; the city, 100 km and 200 km bands repeat
                                                        // with 13–10, 9–6 and 5–2.
                                                        if (cidadeOrigem && tipoVeiculoMatch && tipoCarroceriaMatch) {
                                                            return 13;
                                                        } else {
                                                            if (cidadeOrigem && tipoVeiculoMatch) {
                                                                return 12;
                                                            } else {
                                                                if (cidadeOrigem && tipoCarroceriaMatch) {
                                                                    return 11;
                                                                } else {
                                                                    if (cidadeOrigem) {
                                                                        return 10;
                                                                    } else {
                                                                        if (distancia100kmMatch && tipoVeiculoMatch && tipoCarroceriaMatch) {
                                                                            return 9;
                                                                        } else {
                                                                            if (distancia100kmMatch && tipoVeiculoMatch) {
                                                                                return 8;
                                                                            } else {
                                                                                if (distancia100kmMatch && tipoCarroceriaMatch) {
                                                                                    return 7;
                                                                                } else {
                                                                                    if (distancia100kmMatch) {
                                                                                        return 6;
                                                                                    } else {
                                                                                        if (distancia200kmMatch && tipoVeiculoMatch && tipoCarroceriaMatch) {
                                                                                            return 5;
                                                                                        } else {
                                                                                            if (distancia200kmMatch && tipoVeiculoMatch) {
                                                                                                return 4;
                                                                                            } else {
                                                                                                if (distancia200kmMatch && tipoCarroceriaMatch) {
                                                                                                    return 3;
                                                                                                } else {
                                                                                                    if (distancia200kmMatch) {
                                                                                                        return 2;
                                                                                                    } else {
                                                                                                        // Default for a frete with no city match and more
                                                                                                        // than 200 km away; vehicle and body matches do not
                                                                                                        // change it.
                                                                                                        return 1;
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * MÉTODOS GPS
     */

    private static final long UPDATE_INTERVAL_IN_MILLISECONDS = 10000;

    /**
     * Location request intervals in milliseconds: 10 s normal, 5 s fastest; both are read only by
     * createLocationRequest.
     */
    private static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = 5000;

    /**
     * Replaced by a new client on every LancaNotificacaoMatch call and connected by run() right
     * after.
     */
    private GoogleApiClient mGoogleApiClient;

    private LocationRequest mLocationRequest;

    private LocationSettingsRequest mLocationSettingsRequest;

    /**
     * Set to false in onCreate.
     */
    private Boolean mRequestingLocationUpdates;

    /**
     * Last known location read in onConnected and cleared at the start of each
     * LancaNotificacaoMatch; it chooses which notification path the delayed task takes.
     */
    private Location mCurrentLocation;

    /**
     * Time text of the moment mCurrentLocation was last read; empty until then.
     */
    private String mLastUpdateTime;

    /**
     * Builds, without connecting, a location client whose onConnected callback does the day's
     * work: it reads the last location, disconnects and, after a 2-second delay, sends the
     * notification. synchronized keeps two calls on this instance from building clients at the
     * same time.
     */
    private synchronized void LancaNotificacaoMatch() {
        Log.e(TAG, "LancaNotificacaoMatch()");
        // Each run reads the position afresh.
        mCurrentLocation = null;

        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle connectionHint) {
                        Log.e(TAG, "Connected to GoogleApiClient");
                        // Without a granted fine-location permission the callback does nothing,
                        // and no notification of any kind is sent for that run.
                        if (checkGpsPermission()) {
                            // mCurrentLocation is cleared at the start of each run, so the last
                            // location is read again every day.
                            if (mCurrentLocation == null) {
                                Log.e(TAG, "mCurrentLocation == null");
                                try {
                                    // The fused provider may return null when no location is
                                    // known; that null leads to the fallbacks in the delayed task.
                                    mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                                    mLastUpdateTime = DateFormat.getTimeInstance().format(new Date());

                                    // One reading is all that is needed, so the client is
                                    // disconnected right after it.
                                    if (mGoogleApiClient.isConnected()) {
                                        mGoogleApiClient.disconnect();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Crashlytics.logException(e);
                                }
                            }
                            // new Handler() binds to the looper of the thread running this
                            // callback; the task runs there 2000 ms later.
                            Handler h = new Handler();
                            h.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Order of choice: a fresh location gives a ranked match;
                                    // otherwise a match already stored in the database, if its
                                    // codigo is not -1; otherwise the generic notification.
                                    if (mCurrentLocation != null) {
                                        Log.v(TAG, "LancaNotificacaoMatch(). mCurrentLocation != null");
                                        EnviaNotificacaoMatch(getFreteMatch(mCurrentLocation));
                                    } else {
                                        // getFreteMatch() on the database is called once here for
                                        // the test and again below to fetch the frete that is
                                        // sent.
                                        if (manager != null && manager.getDB() != null && manager.getDB().getFreteMatch().getCodigo() != -1) {
                                            Log.e(TAG, "LancaNotificacaoMatch(). mCurrentLocation == null");
                                            EnviaNotificacaoMatch(manager.getDB().getFreteMatch());
                                        } else {
                                            // "#" is the text appended to the generic message.
                                            EnviaNotificacaoSimples("#");
                                            Crashlytics.log("NotificaFreteMatch, EnviaNotificacaoSimples()");
                                        }
                                    }
                                }
                            }, 2000);
                        }
                    }

                    @Override
                    public void onConnectionSuspended(int cause) {
                        Log.e(TAG, "Connection suspended");
                    }
                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult result) {
                        // A failed connection is only logged, so no notification is sent for that
                        // run.
                        Log.e(TAG, "Connection failed: ConnectionResult.getErrorCode() = " + result.getErrorCode());
                    }
                })
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * Fills mLocationRequest with a 10 s interval, a 5 s fastest interval and high accuracy. It
     * must run before buildLocationSettingsRequest, which reads this field.
     */
    private void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }


    /**
     * Wraps mLocationRequest in a settings request; if createLocationRequest has not run, the
     * request added is null.
     */
    private void buildLocationSettingsRequest() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);
        mLocationSettingsRequest = builder.build();
    }


    private boolean checkGpsPermission() {
        // checkCallingOrSelfPermission returns PERMISSION_GRANTED or PERMISSION_DENIED, so the
        // method returns true only when the permission is granted.
        int res = this.getBaseContext().checkCallingOrSelfPermission("android.permission.ACCESS_FINE_LOCATION");
        return (res == PackageManager.PERMISSION_GRANTED);
    }

}
