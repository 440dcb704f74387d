/*
 * Runs the first registration step, where the user picks a profile: carrier or subscriber.
 * onCreate starts Crashlytics, sets up the action bar, fetches the application object and creates
 * an empty Cadastro model; onStart wires the two buttons; onResume reports a screen view to
 * analytics. A click passes the choice to Cadastro_1_Usuario as an int "tipoUsuario" inside a
 * bundle extra named "bundle", stores the Cadastro on the application and closes this screen.
 */
package com.alrolor.Cadastro;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.markupartist.android.widget.ActionBar;
import com.alrolor.Enums.TrackerName;
import com.alrolor.Models.Cadastro;
import com.alrolor.alrolorFunctions.AlrolorApplication;
import com.alrolor.polifreteandroid.MainActivity;
import com.alrolor.polifreteandroid.R;
import com.alrolor.polifreteandroid.Util;

import io.fabric.sdk.android.Fabric;

public class Cadastro_0_Perfil extends AppCompatActivity implements View.OnClickListener {
	private AlrolorApplication manager =null;
	private Button btnAssinante = null;
	private Button btnTransportador = null;
	private Cadastro cadastro;
	private String TAG="Cadastro_0_Perfil";
	@Override
	protected void onResume() {
		super.onResume();
		Tracker t = manager.getTracker(TrackerName.APP_TRACKER);
		t.setScreenName("Cadastro - Escolha de Perfil");
		t.send(new HitBuilders.ScreenViewBuilder().build());
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so the buttons are looked up again each time; setting the listener
		// again just replaces the old one.
		initView();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Fabric.with(this, new Crashlytics.Builder().core(new CrashlyticsCore.Builder().disabled(false).build()).build());
		setContentView(R.layout.activity_cadastro_0);
		FormataActionBar();
		// Must be set here, because onResume uses manager to get the tracker.
		manager = (AlrolorApplication)getApplication();
		manager.setDebug(false);
		cadastro = new Cadastro();
	}
	private void initView() {
		btnAssinante = (Button)findViewById(R.id.btnAssinante);
		btnTransportador = (Button)findViewById(R.id.btnTransportador);
		btnAssinante.setOnClickListener(this);
		btnTransportador.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(this, Cadastro_1_Usuario.class);
		Bundle b = new Bundle();

		// Only the two buttons use this listener; any other id would leave "tipoUsuario" out of
		// the bundle.
		switch (v.getId()){
			case R.id.btnTransportador: //Transportador
				b.putInt("tipoUsuario", 0);
				break;
			case R.id.btnAssinante: //Assinante
				b.putInt("tipoUsuario", 1);
				break;
		}

		intent.putExtra("bundle", b);
		// The application object holds the Cadastro so later registration screens can fill in the
		// same instance.
		manager.setCadastro(cadastro);

		startActivity(intent);
		finish();
	}

	private void FormataActionBar (){
		ActionBar actionBar = (ActionBar)findViewById(R.id.actionbar);
		// If the layout has no action bar, the screen still works and the null is only logged.
		if(actionBar!=null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle(getResources().getString(R.string.title_activity_cadastro));

			actionBar.setHomeAction(new ActionBar.IntentAction(this,
					new Intent(this, MainActivity.class),
					com.alrolor.libs.R.drawable.ic_back));
		}else{
			Util.LogAlrolor(this,"FormataActionBar","actionBar == NULL",Util.TipoLog.NULL);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}
}
