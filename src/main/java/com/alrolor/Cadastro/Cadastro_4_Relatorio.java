package com.alrolor.Cadastro;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.markupartist.android.widget.ActionBar;
import com.alrolor.polifreteandroid.MainActivity;
import com.alrolor.polifreteandroid.R;

import io.fabric.sdk.android.Fabric;

/**
 * The end of the registration. The user was logged in by the last step, so "Começar" opens the
 * start screen, which enters the app with the stored user.
 */
public class Cadastro_4_Relatorio extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics.Builder().core(new CrashlyticsCore.Builder().disabled(false).build()).build());
        setContentView(R.layout.activity_cadastro_4);
        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setTitle(getResources().getString(R.string.title_activity_cadastro));
    }

    public void btnComecar_OnClick(View view) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
