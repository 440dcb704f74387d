/*
 * Handles the "interested" action on a freight notification, mirroring FreteDescartado but with
 * TEM_INTERESSE. First it logs every extra of the intent. It then cancels the notification whose
 * id equals the freight code. If a connection exists, it sends the interest report and stores the
 * freight with false; offline, it stores it with true. EngineManager's interest pass sends
 * TEM_INTERESSE for the freights the database lists. A toast and an analytics event follow.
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

import java.util.Iterator;
import java.util.Set;

public class FreteInteressado extends BroadcastReceiver {

    private AlrolorApplication manager = null;
    private String TAG = "FreteInteressado";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.v(TAG, "onReceive()");

        manager = (AlrolorApplication) context.getApplicationContext();
        manager.setDB();

        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // Each extra key and its value are written to the log at error level before any
            // handling.
            Set<String> keys = bundle.keySet();
            Iterator<String> it = keys.iterator();
            Log.e(TAG, "Dumping Intent start");
            while (it.hasNext()) {
                String key = it.next();
                Log.e(TAG, "[" + key + "=" + bundle.get(key) + "]");
            }
            Log.e(TAG, "Dumping Intent end");
        }

        // A missing bundle skips all handling, after the empty dump above is also skipped.
        if (manager != null && bundle != null) {
            // Absent key gives 0, so notification id 0 and freight 0 would be used.
            int codFrete = bundle.getInt("codFrete");
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(codFrete);

            // Same cutoff as the other receiver: 999999 is reported or stored, 1000000 and above
            // only lose their notification.
            if (codFrete < 1000000) {
                if (WebService.conexaoOk()) {
                    int codUsuario = manager.getDB().getCodUsuario();
                    FreteDAL.SetNotificacoesFrete(codFrete, codUsuario, manager.getDB().getCodCidadeCheckin(), FreteInteresse.TEM_INTERESSE);
                    manager.getDB().setFreteInteresse(codFrete, false);
                } else {
                    // Offline, the freight is stored with true instead of being sent now.
                    manager.getDB().setFreteInteresse(codFrete, true);
                }
            }
            // The toast text is the same for the sent, stored and skipped paths.
            Toast.makeText(context, "Notificação enviada para o responsavel do frete", Toast.LENGTH_LONG).show();

            // Tracker errors are caught and logged so they do not affect the interest already
            // recorded.
            try {
                Tracker t = manager.getTracker(TrackerName.APP_TRACKER);
                t.send(new HitBuilders.EventBuilder()
                        .setCategory("Receiver FreteMatch")
                        .setAction("Click")
                        .setLabel("Com interesse no frete")
                        .build());
            } catch (Exception e1) {
                e1.printStackTrace();
                Crashlytics.logException(e1);
            }
        }
    }
}
