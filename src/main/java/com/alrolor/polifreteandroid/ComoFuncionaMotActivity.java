/*
 * Help screen for drivers. It offers a YouTube video link and a button that starts the user
 * registration flow. The screen is reached from ComoFuncionaActivity, and its action bar's home
 * button points back there. onResume records a screen view, and onStop flushes queued analytics
 * hits.
 */
package com.alrolor.polifreteandroid;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.markupartist.android.widget.ActionBar;
import com.alrolor.Cadastro.Cadastro_1_Usuario;
import com.alrolor.Enums.TrackerName;
import com.alrolor.Models.Cadastro;
import com.alrolor.alrolorFunctions.AlrolorApplication;

import io.fabric.sdk.android.Fabric;

public class ComoFuncionaMotActivity extends AppCompatActivity {

    /**
     * Application object supplying the tracker, the debug flag and the shared Cadastro; set in
     * onCreate.
     */
    private AlrolorApplication manager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics.Builder().core(new CrashlyticsCore.Builder().disabled(false).build()).build());
        setContentView(R.layout.activity_como_funciona_mot);
        manager = (AlrolorApplication) getApplication();
        FormataActionBar();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Flushes analytics hits queued on the device when the screen stops.
        GoogleAnalytics.getInstance(getBaseContext()).dispatchLocalHits();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Tracker t = manager.getTracker(TrackerName.APP_TRACKER);
        t.setScreenName("Como funciona Motorista");
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    private void FormataActionBar() {
        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getResources().getString(R.string.title_activity_como_funciona_mot));
            // The home button targets ComoFuncionaActivity through an IntentAction instead of
            // calling finish.
            actionBar.setHomeAction(new ActionBar.IntentAction(this, new Intent(this, ComoFuncionaActivity.class), R.drawable.ic_back));
        } else {
            Util.LogAlrolor(this, "FormataActionBar", "actionBar == NULL", Util.TipoLog.NULL);
        }
    }

    public void btnVideoMotorista_OnClick(View view) {
        String id = "kCG6g9yQau0";
        // Opens the video with a generic ACTION_VIEW on the watch URL, leaving the choice of app
        // to the system.
        Intent intent = new Intent(
                Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + id));
        startActivity(intent);
    }

    public void btnExperimente_OnClick(View view){
        // Debug mode is switched off before the registration flow begins.
        manager.setDebug(false);
        Cadastro cadastro = new Cadastro();
        Bundle bundle = new Bundle();
        // tipoUsuario 0 travels inside a nested Bundle under the extra key "bundle", so the
        // receiver must read it with getBundleExtra.
        bundle.putInt("tipoUsuario", 0);
        Intent intentCadastro = new Intent(this, Cadastro_1_Usuario.class);
        intentCadastro.putExtra("bundle", bundle);
        // Replaces any Cadastro held by the application with a new instance, then opens the
        // registration in place of this screen.
        manager.setCadastro(cadastro);
        startActivity(intentCadastro);
        // Finishing here keeps back from the registration flow from returning to this help screen.
        this.finish();
    }
}
