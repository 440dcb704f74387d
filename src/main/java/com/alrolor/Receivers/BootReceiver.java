/*
 * Reacts to any broadcast delivered to it, without checking the intent action. It first has the
 * application set up its database, then reads the user type from it. Only for a TRANSPORTADOR user
 * does it start three services: freight-match notification, the EngineManager sync loop and daily
 * notification. Other user types start nothing.
 */
package com.alrolor.Receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alrolor.Enums.TipoUsuario;
import com.alrolor.Services.EngineManager;
import com.alrolor.Services.NotificaDiario;
import com.alrolor.Services.NotificaFreteMatch;
import com.alrolor.alrolorFunctions.AlrolorApplication;

public class BootReceiver extends BroadcastReceiver {

    private String TAG = "BootReceiver";
    private AlrolorApplication manager = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "onReceive()");

        this.manager = (AlrolorApplication) context.getApplicationContext();
        // setDB runs before getDB is used, the same order the other receivers follow.
        manager.setDB();

        if (manager.getDB().getTipoUsuario() == TipoUsuario.TRANSPORTADOR) {
            Log.e(TAG, "onReceive().BOOT_COMPLETED");
            // Each intent gets both an action string and an explicit class through setClass, so
            // the service is started by component rather than by matching the action.
            Intent intentFreteMatch = new Intent("com.alrolor.services.NotificaFreteMatch");
            intentFreteMatch.setClass(context, NotificaFreteMatch.class);
            context.startService(intentFreteMatch);

            // A repeat start is harmless: EngineManager keeps its existing worker thread while it
            // is alive.
            Intent intentEngineManager = new Intent("com.alrolor.services.EngineManager");
            intentEngineManager.setClass(context, EngineManager.class);
            context.startService(intentEngineManager);

            Intent intentDiario = new Intent("com.alrolor.services.NotificaDiario");
            intentDiario.setClass(context, NotificaDiario.class);
            context.startService(intentDiario);
        }
    }

}
