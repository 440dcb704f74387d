/*
 * Runs as a started Android service that keeps one background thread alive to remind the carrier
 * about freight offers. onStartCommand must run first: it starts crash reporting, sets `manager`
 * and opens the database through it, and only then starts the thread that reads them. The thread
 * wakes once a minute. At 12:10 local time it checks the vehicle's check-in city and counts the
 * offers with minimum classification 2. When the city is non-empty and there are more than five
 * offers, showNotification sends an analytics event, posts a high-priority notification that opens
 * MainActivity, and plays a bundled horn sound.
 */
package com.alrolor.Services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.alrolor.Enums.TrackerName;
import com.alrolor.alrolorFunctions.AlrolorApplication;
import com.alrolor.polifreteandroid.MainActivity;
import com.alrolor.polifreteandroid.R;

import io.fabric.sdk.android.Fabric;

import java.util.Calendar;

public class NotificaDiario extends Service {

	private String TAG = "NotificaDiario";

	/**
	 * Set in onStartCommand; the worker thread and showNotification both read the database through
	 * it, so neither may run before that call.
	 */
	private AlrolorApplication manager = null;

	private Thread t;

	@Override
	public IBinder onBind(Intent arg0) {
		// Returning null means the service can only be started, never bound.
		return null;
	}

	@Override
	public void onCreate() {
		Log.i(TAG, "onCreate()");
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startid) {
		// Only logs; all the work is started from onStartCommand.
		Log.i(TAG, "onStart()");
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy()");

		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		 Log.i(TAG, "onStartCommand()");

		// Crash reporting is set up before any other step so that exceptions caught later in the
		// loop can be sent through Crashlytics.
		Fabric.with(
				this, 
				new Crashlytics.Builder()
				.core(new CrashlyticsCore
						.Builder()
						.disabled(false).build()
					).build()
				);
		
		manager = ((AlrolorApplication)getApplication());
		// The database is set before the thread starts because each 12:10 check reads
		// manager.getDB().
		manager.setDB();

		// Keeps a single worker that loops forever: a repeated start command leaves a live thread
		// running instead of starting a second loop. Nothing here stops it when the service is
		// destroyed.
		if (t != null && t.isAlive())
			return Service.START_STICKY;
		t = new Thread() {

			@SuppressWarnings("static-access")
			public void run() {
				// Loops with no exit: each pass reads the hour and minute, acts only at 12 and 10,
				// then sleeps a minute in espera.
				for (;;) {

					Calendar cal =  Calendar.getInstance();
					// HOUR_OF_DAY runs 0 to 23, so 12 here means noon, not midnight.
					Integer horas = cal.get(cal.HOUR_OF_DAY);
					Integer minutos = cal.get(cal.MINUTE);

					Log.v(TAG, "run(). Tempo: " + horas + ":" + minutos);
					
					// Comparing an Integer with an int literal unboxes it, so == compares values,
					// not references.
					if ( horas == 12 && minutos == 10 ) {
						Log.e(TAG, "run(). hours == 12");

						try {
							// Records the database, carrier code, vehicle code and check-in city
							// as Crashlytics keys so a crash report carries them; a null anywhere
							// in these chains throws, is caught below, and skips the notification
							// for this pass.
							Crashlytics.setString(
									"NotificaDiario{ manager.getDB(): ",
									manager.getDB().toString());
							Crashlytics.setInt(
									"NotificaDiario{ manager.getDB().getTransportador(): ",
									manager.getDB().getTransportador().getCodigo());
							Crashlytics.setInt(
									"NotificaDiario{ manager.getDB().getTransportador().getVeiculo(): ",
									manager.getDB().getTransportador().getVeiculo().getCodVeiculo());
							Crashlytics.setString(
									"NotificaDiario{ manager.getDB().getTransportador().getVeiculo().getCidadeCheckin(): ",
									manager.getDB().getTransportador().getVeiculo().getCidadeCheckin().toString());
							
							Log.e(TAG, "NotificaDiario{ manager.getDB(): " + manager.getDB().toString());
							Log.e(TAG, "NotificaDiario{ manager.getDB().getTransportador(): " + manager.getDB().getTransportador().getCodigo());
							Log.e(TAG, "NotificaDiario{ manager.getDB().getTransportador().getVeiculo(): " + manager.getDB().getTransportador().getVeiculo().getCodVeiculo());
							Log.e(TAG, "NotificaDiario{ manager.getDB().getTransportador().getVeiculo().getCidadeCheckin(): " + manager.getDB().getTransportador().getVeiculo().getCidadeCheckin().toString());
				
							// A notification needs a non-empty check-in city and more than five
							// qualifying offers: 6 offers notify, 5 do not.
							if ( manager != null &&
								manager.getDB().getTransportador().getVeiculo().getCidadeCheckin() != null &&
								manager.getDB().getTransportador().getVeiculo().getCidadeCheckin().length() > 0 &&
								manager.getDB().getTodosFretesByClassificacaoMinima(2).size() > 5) {
								showNotification();
							}
						} catch (Exception e) {
							// Failures are logged and the loop still reaches espera, so one bad
							// pass does not end the thread.
							e.printStackTrace();
							Crashlytics.logException(e);
						}
					}

					espera();
				} 
			}
		};

		t.start();
		return Service.START_STICKY;
	}

	private void espera() {
		
		Log.v(TAG, "espera()");
		// 60000 ms, one minute between checks.
		long wait = 60000*1; // 1 minuto
		
		try {
			Thread.sleep(wait);
		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}
	}

	/**
	 * The analytics step has its own catch, so a tracker failure does not stop the notification.
	 * The count and city are read from the database again here rather than passed in, which relies
	 * on manager already being set.
	 */
	public void showNotification() {

		try {
						
			// Analitics (Track)
					// Get tracker.
					Tracker t = manager.getTracker(
							TrackerName.APP_TRACKER);
					// Set screen name.
					t.setScreenName("Notifica Diario");
					// Send an event.
					t.send(new HitBuilders.EventBuilder()
					.setCategory("Notificação")
					.setAction("Service")
					.setLabel("Temos x fretes para sua cidade.")
					.build());
		} catch (Exception e1) { 
			e1.printStackTrace();
			Crashlytics.logException(e1);
		}
				
		// Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
		// PendingIntent, refreshed with the newest intent.
		Intent resultIntent = new Intent(this, MainActivity.class);
		PendingIntent resultPendingIntent = 
				PendingIntent.getActivity(this, 
				0, 
				resultIntent, 
				PendingIntent.FLAG_UPDATE_CURRENT);

		int qtyFretesQualificados = 0;
		String cidade = "";

		qtyFretesQualificados = 
				manager
				.getDB()
				.getTodosFretesByClassificacaoMinima(2)
				.size();

		cidade = manager
				.getDB()
				.getTransportador()
				.getVeiculo()
				.getCidadeCheckin();

		Notification.Builder mBuilder =
				new Notification.Builder(this)
		.setContentTitle("Temos fretes para voce!")
		.setStyle(new Notification.BigTextStyle()
		.bigText("Encontramos " + qtyFretesQualificados + " ofertas em um\nraio de 200km de " + cidade + "."))
		.setAutoCancel(true)
		.setPriority(Notification.PRIORITY_HIGH)
		.setSmallIcon(R.drawable.ic_actionbar)
		.setContentIntent(resultPendingIntent);

		NotificationManager mNotificationManager = (NotificationManager) 
				this.getSystemService(Context.NOTIFICATION_SERVICE);

		// The id is drawn from 0 to 9999, so each call normally adds a new notification; only an
		// equal draw replaces an earlier one.
		mNotificationManager.notify( (int)( Math.random() * 10000 ) , mBuilder.build() );

		try {
			// The sound plays after the notification is posted, and a failure there is caught
			// separately.
			playBeep();
		} catch (Exception e2) { 
			e2.printStackTrace();
			Crashlytics.logException(e2);
		}

	}

	/**
	 * Plays assets/horn.mp3 once, at full volume, on a new MediaPlayer for each call.
	 */
	private void playBeep() {

		try {

			MediaPlayer mediaPlayer = new MediaPlayer();

			if (mediaPlayer.isPlaying()) {
			}
			else
			{
				AssetFileDescriptor assetFileDescriptor = getAssets().openFd("horn.mp3");
				mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
				// The descriptor can be closed here because the player already has its offset and
				// length.
				assetFileDescriptor.close();

				// prepare() is synchronous and must finish before start().
				mediaPlayer.prepare();

				mediaPlayer.setVolume(1f, 1f);				

				mediaPlayer.setLooping(false);
				// The player is released once the sound has played.
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) { mp.release(); }
				});
				mediaPlayer.start();
			}
		}
		catch (Exception e) { e.printStackTrace(); }
	}
	
	/**
	 * Shows the current hour and minute as a toast for each message received; the handler is bound
	 * to the looper of the thread that creates the service.
	 */
	Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try
            {
				Calendar cal =  Calendar.getInstance();
				Integer horas = cal.get(cal.HOUR_OF_DAY);
				Integer minutos = cal.get(cal.MINUTE);

                Toast.makeText(NotificaDiario.this, 
                		"run(). Tempo: " + horas + ":" + minutos, Toast.LENGTH_SHORT).show();
            }
            catch (Exception e) { e.printStackTrace(); }
        }
    };

}
