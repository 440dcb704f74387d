/*
 * Shows the customer service layout with a back action and reports crashes through Crashlytics. It
 * sends an Analytics screen view named "Atendimento" on every resume and flushes the queued hits
 * on stop. onCreate sets manager before onResume reads it, and the Android lifecycle order keeps
 * that true.
 */
package com.alrolor.polifreteandroid;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.markupartist.android.widget.ActionBar;
import com.alrolor.Enums.TrackerName;
import com.alrolor.alrolorFunctions.AlrolorApplication;

import io.fabric.sdk.android.Fabric;

/**
 * The customer service screen, opened from the home screen.
 */
public class AtendimentoActivity extends AppCompatActivity {

    private AlrolorApplication manager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crashlytics is set up before the layout is inflated, with its core explicitly enabled.
        Fabric.with(this, new Crashlytics.Builder().core(new CrashlyticsCore.Builder().disabled(false).build()).build());
        setContentView(R.layout.activity_atendimento);
        manager = (AlrolorApplication) getApplication();
        FormataActionBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each resume, so coming back to this screen counts as another view.
        Tracker t = manager.getTracker(TrackerName.APP_TRACKER);
        t.setScreenName("Atendimento");
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(getBaseContext()).dispatchLocalHits();
    }

    private void FormataActionBar() {
        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        // Without the bar the screen still opens, with no title or back action; the case is only
        // logged.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getResources().getString(R.string.title_activity_atendimento));
            // Back starts AlrolorActivity with a new intent instead of finishing this screen.
            actionBar.setHomeAction(new ActionBar.IntentAction(this, new Intent(this, AlrolorActivity.class), R.drawable.ic_back));
        } else {
            Util.LogAlrolor(this, "FormataActionBar", "actionBar == NULL", Util.TipoLog.NULL);
        }
    }
}
