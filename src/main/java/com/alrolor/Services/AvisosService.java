package com.alrolor.Services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.alrolor.Dal.UsuarioDAL;
import com.alrolor.Models.Aviso;
import com.alrolor.alrolorFunctions.AlrolorApplication;
import com.alrolor.polifreteandroid.MainActivity;
import com.alrolor.polifreteandroid.R;

import java.util.Calendar;
import java.util.List;

/**
 * Fetches the user's notices and posts each as a notification, checking every 6 hours.
 */
public class AvisosService extends Service {
    private AlrolorApplication manager = null;
    /**
     * 1000 * 60 * 60 * 6 = 21,600,000 ms, which fits in an int.
     */
    public static final int time = 1000 * 60 * 60 * 6; // A cada 6 Horas.
    Aviso aviso;
    private Thread t;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("Script","Passou SERVICE COMMAND");
        manager = (AlrolorApplication) getApplication();
        manager.setDB();
        // Notices are fetched on this thread. The loop never exits, and an interrupt only cuts one
        // sleep short before looping again. A repeated start command leaves a live thread running
        // instead of starting a second loop.
        if (t != null && t.isAlive())
            return START_STICKY;
        t = new Thread() {
            public void run() {
                while (true) {
                    Calendar calendar = Calendar.getInstance();
                    int hours = calendar.get(Calendar.HOUR_OF_DAY);
                    int minutes = calendar.get(Calendar.MINUTE);
                    try {
                        // HOUR_OF_DAY from 7 to 22 inclusive covers 07:00 through 22:59. Outside
                        // that window the thread just sleeps another 6 hours.
                        if ((hours >= 7) && (hours <= 22)) {
                            showNotification();
                        }
                        Thread.sleep(time);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        Crashlytics.logException(e);
                    }
                }
            }
        };
        t.start();
        // Asks the system to recreate the service after it is killed, which starts a new polling
        // thread in the new instance.
        return START_STICKY;
    }

    public void showNotification() {
        int codusuario = manager.getDB().getCodUsuario();
        List<Aviso> avisos = UsuarioDAL.VerificaAvisos(codusuario);
        Intent intent = new Intent(this, MainActivity.class);
        // Every notice shares this one PendingIntent, which opens MainActivity.
        // FLAG_UPDATE_CURRENT refreshes its extras.
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        for (Aviso aviso:avisos) {
            Notification.Builder n = new Notification.Builder(this)
                    .setContentTitle("Alrolor")
                    .setStyle(new Notification.BigTextStyle().bigText(aviso.getDescAviso()))
                    .setPriority(5)
                    .setSmallIcon(R.drawable.ic_actionbar)
                    .setContentIntent(pIntent);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // A random id from 0 to 9999 lets several notices show at once. Two notices drawing
            // the same id replace each other.
            notificationManager.notify((int) (Math.random() * 10000) , n.build());
        }

    }
}
