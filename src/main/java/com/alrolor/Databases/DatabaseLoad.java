/*
 * Loads stored freights into the application object for carrier users, then checks the cities
 * table and rebuilds it when its integrity check fails. When the web service connection is up,
 * both jobs hand off to EngineWorkout, which syncs freights from the server or repopulates the
 * cities. Everything runs synchronously from the constructor, freights first and then cities.
 */
package com.alrolor.Databases;

import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.alrolor.Dal.WebService;
import com.alrolor.Enums.TipoUsuario;
import com.alrolor.Models.Frete;
import com.alrolor.alrolorFunctions.AlrolorApplication;

import java.util.List;

/**
 * Carrega os fretes do banco local na classe AlrolorApplication e verifica a tabela de cidades.
 */
public class DatabaseLoad {
	private AlrolorApplication manager = null;
	private final String TAG = "DatabaseLoad";
	
	/**
	 * A null application object only logs, so neither load runs and the instance does nothing.
	 */
	public DatabaseLoad(AlrolorApplication mManager) {
		manager= mManager;
		if(manager != null){
			CarregaFretesSQL();
			checkCidadesSQL();
		} else{
			Log.e(TAG, "DatabaseLoad(). manager == null");
			Crashlytics.log(TAG + ", " + "DatabaseLoad(). manager == null");
		}
	}

	private void CarregaFretesSQL() {
		Log.e(TAG, "CarregaFretesSQL()");
		if(manager != null && manager.getTipoUsuario() == TipoUsuario.TRANSPORTADOR){
			// The list is read even when a server sync follows, so the screens can get stored data
			// before the network round trip.
			List<Frete> fretes = manager.getDB().getTodosFretes();
			
			Log.e(TAG, "================================");
			Log.e(TAG, "CarregaFretesSQL(). fretesDb.size(): " + fretes.size());
			Log.e(TAG, "================================");
			
			//{ create objects to send to activities
			if(fretes != null && fretes.size() > 500){
				// The stored list is published only when there are more than 500 freights and the
				// classified-freights table passes its integrity check; with exactly 500 nothing
				// is published here.
				if(manager.getDB().verificaIntegridadeTableFretesClassificados())
					manager.setFretes(fretes);
			}
			//} create objects to send to activities
			
			if(WebService.conexaoOk()){
				// The sync runs whether or not the stored list was published above, and it
				// replaces the application's freight list as pages arrive.
				EngineWorkout engineWorkout = new EngineWorkout(manager);
				engineWorkout.setFretesSQL();
			}
		}
		if(manager == null){
			Log.e(TAG, "CarregaFretesSQL(). manager == null");
			Crashlytics.log(TAG + ", " + "CarregaFretesSQL(). manager == null");
		}
	}
	
	private void checkCidadesSQL() {
		Log.w(TAG, "checkCidadesSQL()");
		// The cities are reloaded only when the integrity check returns false; a table that passes
		// is left untouched.
		if(manager != null && !manager.getDB().verificaIntegridadeTableCidades()) {
			Log.w(TAG, "checkCidadesSQL() running");
			EngineWorkout engineWorkout = new EngineWorkout(manager);
			engineWorkout.setCidadesCompleto(manager.getApplicationContext());
		}
	}
}
