/*
 * A started service that keeps one worker thread per instance. The thread is created on a start
 * command when none is alive, and replaced when the application's reset flag is set. Each start
 * reads the vehicle from the database and sets ativo. onDestroy clears ativo, the flag the
 * worker's loop tests between hour-long waits. Helper methods check whether given packages are
 * installed and show a toast for each one found.
 */
package com.alrolor.Services;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.text.format.Time;
import android.util.Log;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.alrolor.Models.Veiculo;
import com.alrolor.alrolorFunctions.AlrolorApplication;

public class BrainEngine extends Service implements Runnable {

    private boolean ativo;
    private AlrolorApplication manager = null;
    private Veiculo veiculo;
    /**
     * The log tag is "EngineManager", so this service's log lines mix with that service's.
     */
    private final String TAG = "EngineManager";
    private Thread thread;

    @Override
    public void onCreate() {
        Log.v(TAG, "onCreate()");
    }

    @Override
    public void onStart(Intent intent, int startId) {
        Log.v(TAG, "onStart()");
    }

    @Override
    public void onDestroy() {
        Log.v(TAG, "onDestroy()");
        this.ativo = false;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.v(TAG, "onStartCommand()");

        manager = (AlrolorApplication) getApplication();
        veiculo = manager.getDB().getVeiculo();
        ativo = true;

        // A new worker is made only when none exists or the previous one has ended, so repeated
        // start commands reuse a live thread.
        if (!(thread != null && thread.isAlive())) {
            thread = new Thread(this, "ServicoId: " + startId);
            thread.start();

        }
        // On a reset request the current worker is interrupted, the flag is cleared so only this
        // start acts on it, and a fresh thread runs this same Runnable.
        if (manager.isResetarThreadServico()) {
            thread.interrupt();
            thread = null;
            manager.setResetarThreadServico(false);
            thread = new Thread(this, "ServicoId: " + startId);
            thread.start();
        }

        // START_NOT_STICKY: after the system kills the service, it is not recreated until a new
        // start arrives.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void run() {
        Time now = new Time();
        now.setToNow();

        ativo = false;

        while (this.ativo) {
            espera();
        }
    }

    private void managerSQL() {
        // Each listed package name that the package manager finds produces one long toast;
        // packages not found produce nothing.
        if (isAppInstalled("com.mira.truckpad"))
            Toast.makeText(BrainEngine.this, "TruckPad esta instalado!", Toast.LENGTH_LONG).show();
        if (isAppInstalled("com.querofrete"))
            Toast.makeText(BrainEngine.this, "Quero frete esta instalado!", Toast.LENGTH_LONG).show();
        if (isAppInstalled("br.lgfelicio"))
            Toast.makeText(BrainEngine.this, "FreteBras Checkin esta instalado!", Toast.LENGTH_LONG).show();
        if (isAppInstalled("com.gobett.buscacargas"))
            Toast.makeText(BrainEngine.this, "BuscaCargas esta instalado!", Toast.LENGTH_LONG).show();
        if (isAppInstalled("com.wlmsystems.jslmaps"))
            Toast.makeText(BrainEngine.this, "JSL esta instalado!", Toast.LENGTH_LONG).show();
        if (isAppInstalled("com.atua.maisfrete"))
            Toast.makeText(BrainEngine.this, "Mais Frete esta instalado!", Toast.LENGTH_LONG).show();
    }

    /**
     * getPackageInfo throws NameNotFoundException for an unknown package, and that exception is
     * the only sign of "not installed" used here.
     */
    private boolean isAppInstalled(String uri) {
        PackageManager packageManager = getPackageManager();
        boolean app_installed = false;
        try {
            packageManager.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }


    /**
     * Waits one hour. Any exception, an interrupt included, is logged and swallowed, so the caller
     * goes on as if the wait had finished.
     */
    private void espera() {
        try {
            Thread.sleep(1000 * 60 * 60); // Intervalo de busca 1 hora.
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }


}
