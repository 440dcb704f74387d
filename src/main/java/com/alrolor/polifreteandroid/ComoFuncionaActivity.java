/*
 * Static help screen explaining how the app works. onResume records a screen view, and onStop
 * flushes queued analytics hits. The action bar's home button leads to MainActivity. A button
 * records a UX click event and opens the driver-specific help screen.
 */
package com.alrolor.polifreteandroid;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.markupartist.android.widget.ActionBar;
import com.alrolor.Enums.TrackerName;
import com.alrolor.alrolorFunctions.AlrolorApplication;

import io.fabric.sdk.android.Fabric;

public class ComoFuncionaActivity extends AppCompatActivity {

    /**
     * Application object providing the analytics tracker; set in onCreate before any other use.
     */
    private AlrolorApplication manager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics.Builder().core(new CrashlyticsCore.Builder().disabled(false).build()).build());
        setContentView(R.layout.activity_como_funciona);
        manager = (AlrolorApplication) getApplication();
        FormataActionBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Tracker t = manager.getTracker(TrackerName.APP_TRACKER);
        t.setScreenName("Como funciona");
        // A screen view hit is sent on every resume, including returns from the driver screen.
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Flushes analytics hits queued on the device when the screen stops.
        GoogleAnalytics.getInstance(getBaseContext()).dispatchLocalHits();
    }

    private void FormataActionBar() {
        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getResources().getString(R.string.title_activity_como_funciona));
            // The home button uses an IntentAction targeting MainActivity rather than finishing
            // this activity.
            actionBar.setHomeAction(new ActionBar.IntentAction(this, new Intent(this, MainActivity.class), R.drawable.ic_back));
        } else {
            // A missing action bar is only logged; the screen still opens.
            Util.LogAlrolor(this, "FormataActionBar", "actionBar == NULL", Util.TipoLog.NULL);
        }
    }

    public void btnExperimenteMot_OnClick(View view){
        Tracker t = manager.getTracker(TrackerName.APP_TRACKER);
        t.setScreenName("Como funciona");
        // Records the click as a UX event under this screen's name before navigating.
        t.send(new HitBuilders.EventBuilder()
                .setCategory("UX")
                .setAction("Click")
                .setLabel("Experimente Motorista")
                .build());

        Intent intent = new Intent(this, ComoFuncionaMotActivity.class);
        // This screen is not finished, so back from the driver screen returns here.
        startActivity(intent);
    }
}
