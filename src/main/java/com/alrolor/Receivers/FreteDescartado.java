/*
 * Handles the "no interest" action on a freight notification. It removes the notification whose id
 * equals the freight code. If a connection exists, it reports SEM_INTERESSE for that freight and
 * stores the freight locally with false. If not, it stores it with true. EngineManager later sends
 * SEM_INTERESSE for the freights its database lists as no-interest. Then it shows a toast and logs
 * an analytics event.
 */
package com.alrolor.Receivers;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.alrolor.Dal.FreteDAL;
import com.alrolor.Dal.WebService;
import com.alrolor.Enums.FreteInteresse;
import com.alrolor.Enums.TrackerName;
import com.alrolor.alrolorFunctions.AlrolorApplication;

public class FreteDescartado extends BroadcastReceiver {

    private AlrolorApplication manager = null;
    private String TAG = "FreteDescartado";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.v(TAG, "onReceive()");

        manager = (AlrolorApplication) context.getApplicationContext();
        manager.setDB();

        Bundle bundle = intent.getExtras();
        // With no extras, nothing happens: no cancel, no report, no toast.
        if (manager != null && bundle != null) {

            // getInt yields 0 when the key is missing, so an intent without codFrete acts on
            // notification and freight 0.
            int codFrete = bundle.getInt("codFrete");
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(codFrete);

            // Only codes below 1000000 are reported or stored. For example, 999999 is handled,
            // while 1000000 only has its notification cancelled. EngineManager applies the same
            // bound when sending queued reports.
            if (codFrete < 1000000) {
                if (WebService.conexaoOk()) {
                    int codUsuario = manager.getDB().getCodUsuario();
                    FreteDAL.SetNotificacoesFrete(codFrete, codUsuario, manager.getDB().getCodCidadeCheckin(), FreteInteresse.SEM_INTERESSE);
                    manager.getDB().setFreteDescartado(codFrete, false);
                } else {
                    manager.getDB().setFreteDescartado(codFrete, true);
                }
            }
            // Shown on every path through the block above, whether the report was sent, stored or
            // skipped.
            Toast.makeText(context, "Frete descartado, fica salvo em \"Minhas ofertas\".", Toast.LENGTH_LONG).show();

            // Analytics failures are logged and swallowed, so they cannot undo or block the work
            // already done.
            try {
                Tracker t = manager.getTracker(TrackerName.APP_TRACKER);
                t.send(new HitBuilders.EventBuilder()
                        .setCategory("Receiver FreteMatch")
                        .setAction("Click")
                        .setLabel("Sem interesse no frete")
                        .build());
            } catch (Exception e1) {
                e1.printStackTrace();
                Crashlytics.logException(e1);
            }
        }
    }
}
