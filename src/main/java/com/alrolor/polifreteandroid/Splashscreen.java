/*
 * Splash screen that prepares the local database, fills a progress bar, and opens MainActivity
 * after a timeout. onCreate sets up the database on the application object and raises the timeout
 * from 2000 to 7000 ms when no cities are stored yet. It then starts a thread that steps the bar
 * through a Handler, schedules the switch with postDelayed, and runs DatabaseLoad on another
 * thread. The timeout alone decides when MainActivity opens; nothing waits for the load to finish.
 * isRunning is cleared in onPause, onStop and onDestroy to end the stepping loop early.
 */
package com.alrolor.polifreteandroid;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import cn.dreamtobe.percentsmoothhandler.SmoothProgressBar;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.alrolor.Databases.DatabaseLoad;
import com.alrolor.alrolorFunctions.AlrolorApplication;

import io.fabric.sdk.android.Fabric;

public class Splashscreen extends AppCompatActivity {
    private int SPLASH_TIME_OUT = 2000;
    private float progressSize = 0;
    private int divisionProgress = 40;
    /**
     * Fraction added per step: 1 / 40 = 0.025.
     */
    private float totalSize = 1.0f / divisionProgress;
    private SmoothProgressBar smoothPb;



    private AlrolorApplication manager = null;
    private final String TAG = "SplashScreen";
    private boolean isRunning = true;

    private final int ADIANTA_PROGRESS_BAR = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Fabric.with(this, new Crashlytics.Builder()
                .core(new CrashlyticsCore.Builder().disabled(false).build())
                .build());
        setContentView(R.layout.activity_splashscreen);

        try {
            manager = (AlrolorApplication) getApplication();
            manager.setDB();
        } catch (Exception e1) {
            e1.printStackTrace();
            Crashlytics.logException(e1);
        }

        // An empty cities table means the database still has to be filled, so the splash stays up
        // 7000 ms.
        if(manager != null && manager.getDB() != null && manager.getDB().getCidadesCount() == 0) {
            SPLASH_TIME_OUT = 7000;
        }

        initViews();

        new Thread(new Runnable() {
            @Override
            public void run() {
                int count = 0;
                // count runs from 1 to 41, so progressSize goes from 0.025 up to 1.025, each step
                // sleeping 2000 / 40 = 50 ms (or 175 ms with the 7000 ms timeout).
                while (count <= divisionProgress && smoothPb.getProgress() != 100 && !isFinishing() && isRunning) {
                    count++;
                    progressSize = totalSize * count;
                    // The bar is updated through the handler because this worker thread may not
                    // touch views.
                    handler.sendEmptyMessage(ADIANTA_PROGRESS_BAR);
                    try {
                        Thread.sleep(SPLASH_TIME_OUT / divisionProgress);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // This method will be executed once the timer is over, unless the user has
                // already left the splash.
                if (isFinishing()) return;
                // Start your app main activity
                Intent i = new Intent(Splashscreen.this, MainActivity.class);
                startActivity(i);

                // close this activity
                finish();
            }
        }, SPLASH_TIME_OUT);

        initDatabase();
    }

    private void initDatabase() {
        Log.v(TAG, "initDatabase()");

        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The load runs in the background while the timer counts down.
                    new DatabaseLoad(manager);
                }
            }).start();
        } catch (Exception e1) {
            e1.printStackTrace();
            Crashlytics.logException(e1);
        }
    }

    private void initViews() {
        try {
            smoothPb = (SmoothProgressBar) findViewById(R.id.smooth_pb);
            smoothPb.setVisibility(View.VISIBLE);

            smoothPb.setSmoothPercent(0);
        } catch (Exception e1) {
            e1.printStackTrace();
            Crashlytics.logException(e1);
        }
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // Null and finishing checks cover messages that arrive after initViews failed or
                // the activity started closing.
                if (msg.what == ADIANTA_PROGRESS_BAR && !isFinishing() && smoothPb != null) {
                    smoothPb.setSmoothPercent(progressSize);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the flag ends the progress loop on its next check.
        isRunning = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isRunning = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isRunning = false;
    }
}
