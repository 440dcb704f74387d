/*
 * Estimates the fuel cost of a trip between two cities, using a consumption figure in km per litre
 * and a fuel price. Each resume posts a message to the shared handler, which then builds the city
 * suggestion lists and focus checks from the local database on the UI thread. A click on the
 * calculate button validates the fields, then starts a worker thread. When WebService reports a
 * connection, the worker gets distance and duration from GoogleDAL; otherwise it approximates them
 * from stored city coordinates. The worker never writes to views: it posts a Bundle, and the
 * handler closes the progress dialog and shows either the result or an error dialog.
 */
package com.alrolor.polifreteandroid;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.markupartist.android.widget.ActionBar;
import com.alrolor.Dal.EstadoDAL;
import com.alrolor.Dal.GoogleDAL;
import com.alrolor.Dal.WebService;
import com.alrolor.Enums.TrackerName;
import com.alrolor.Masks.Mask;
import com.alrolor.Models.Cidade;
import com.alrolor.Models.Localizacao;
import com.alrolor.alrolorFunctions.AutoCompleteAdapter;
import com.alrolor.alrolorFunctions.GpsTools;
import com.alrolor.alrolorFunctions.AlrolorApplication;

import io.fabric.sdk.android.Fabric;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CustoViagemActivity extends AppCompatActivity {

	TextView lblDistancia, lblTempoViagem, lblCustoMedio, lblRutinaOffline, txtCidadeOrigem, txtCidadeDestino;
	EditText txtKmLitro, txtValorCombustivel;

	private final String TAG = "CustoViagemActivity";

	private AlrolorApplication manager = null;
	/**
	 * Holds whichever progress dialog was shown last, by the button click or by MontaCombos; the
	 * handler dismisses it on any message.
	 */
	private ProgressDialog progress = null;

	/**
	 * Message codes sent to the handler. FECHAR_PROGRESS needs no branch of its own, because the
	 * handler closes the progress dialog before it dispatches on any code.
	 */
	private final int MOSTRAR_CUSTO_VIAGEM = 0;
	private final int ERRO_CALCULANDO_VIAGEM = 1;
	private final int MONTA_COMBOS = 2;
	private final int SEM_CONEXAO = 3;
	private final int FECHAR_PROGRESS = 4;

	/**
	 * Bundle keys that the worker thread writes and the handler reads back, so both sides must use
	 * these same constants.
	 */
	private final String KEY_DISTANCIA = "DISTANCIA_KM";
	private final String KEY_TEMPOVIAGEM = "TEMPO_VIAGEM";
	private final String KEY_CUSTO_REAL = "CUSTO_REAL";
	private final String KEY_OFFLINE = "OFFLINE_ROUTINE";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Crashlytics is started before checkStatusDB, which already logs through it.
		Fabric.with(this, new Crashlytics.Builder().core(new CrashlyticsCore.Builder().disabled(false).build()).build());
		setContentView(R.layout.activity_custo_viagem);
		manager = (AlrolorApplication) getApplication();

		// Runs before the views exist. If the city table fails its integrity check, a dialog opens
		// that ends the activity once it is closed.
		checkStatusDB();

		FormataActionBar();
		// Views and the price mask are set up once, not on every resume.
		CreateViews();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Pushes analytics hits stored on the device, such as the screen view sent in onResume, as
		// the screen leaves view.
		GoogleAnalytics.getInstance(getBaseContext()).dispatchLocalHits();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The thread only posts MONTA_COMBOS. The database read and adapter setup then run inside
		// MontaCombos on the UI thread, so the suggestion lists are rebuilt on every resume.
		new Thread( new Runnable() {
			public void run() {
				handler.sendEmptyMessage(MONTA_COMBOS);
			};
		}).start();

		Tracker t = manager.getTracker(TrackerName.APP_TRACKER);
		t.setScreenName("Custo Viagem");

		t.send(new HitBuilders.ScreenViewBuilder().build());
	}

	private void checkStatusDB() {
		// With no connection nothing is checked or recreated, so the offline path relies on
		// whatever database manager already holds.
		if (WebService.conexaoOk()) {
			try {
				if (manager.getDB() == null) {
					Crashlytics.log(10, TAG, "manager.getDB() == null");
					manager.setDB();
				}

				if (!manager.getDB().verificaIntegridadeTableCidades())
					dialogFechar("Estamos preparando a engenharia do sistema, por favor volte daqui 1 minuto.");
			} catch (Exception e) {
				e.printStackTrace();
				Crashlytics.logException(e);
			}
		}
	}


	private void FormataActionBar() {

		ActionBar actionBar = (ActionBar)findViewById(R.id.actionbar);

		if( actionBar != null ){
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle(getResources().getString(R.string.title_activity_custo_viagem));

			// Definindo caminho para o botão VOLTAR
			actionBar.setHomeAction(new ActionBar.IntentAction(
					this, new Intent(this, AlrolorActivity.class),
					R.drawable.ic_back));
		}else{
			Util.LogAlrolor(this, "FormataActionBar", "actionBar == NULL", Util.TipoLog.NULL);
		}
	}

	private void CreateViews(){
		txtKmLitro = (EditText)findViewById(R.id.txtMediaConsumoCombustivel);
		txtValorCombustivel = (EditText)findViewById(R.id.txtCombustivel);
		// Shapes the typed price into a #.## pattern; the cost calculation still replaces commas
		// so either separator parses.
		txtValorCombustivel.addTextChangedListener(Mask.insert("#.##", txtValorCombustivel));
		txtCidadeOrigem = (TextView)findViewById(R.id.txtOrigem);
		txtCidadeDestino = (TextView)findViewById(R.id.txtDestino);

		//textviews
		lblDistancia = (TextView)findViewById(R.id.lblDistancia);
		lblTempoViagem = (TextView)findViewById(R.id.lblTempoViagem);
		lblCustoMedio = (TextView)findViewById(R.id.lblCustoMedio);
		lblRutinaOffline = (TextView)findViewById(R.id.lblRutinaOffline);

		// Makes the DecimalFormat in the cost calculation emit '.' as its decimal separator, which
		// Double.parseDouble needs to read its output back; a comma such as 192,5 would not parse.
		Locale.setDefault(Locale.US);
	}

	public void btnCustoViagem_OnClick(View view){
		// The dialog appears before validation. If validation fails, ValidaCampos posts
		// FECHAR_PROGRESS so the handler closes it.
		progress = ProgressDialog.show(this, "Aguarde!", "Calculando custo...", true);
		progress.show();

		if( ValidaCampos() ) {
			try{
				new Thread( new Runnable() {
					public void run() {
						try{
							Localizacao Gps = new Localizacao();

							String Distancia, TempoViagem;
							int intDistancia;
							boolean Offline = false;

							//tenta pegar distancia do google
							if (WebService.conexaoOk()) {
								Gps = GoogleDAL.getDistanciaGoogleApis(txtCidadeOrigem.getText().toString(),
																	   txtCidadeDestino.getText().toString());
								// Online path: distance and duration come straight from the Google
								// lookup, and Offline stays false.
								intDistancia = Gps.getDistanciaKm();
								Distancia = intDistancia + " km";
								TempoViagem = Gps.getTempoViagem();
							}

							//sem conexão: calcula a distância pelas coordenadas das cidades no banco local
							else {
								Cidade cOrigem = manager.getDB().getCidadeByNomeCidadeNomeEstado(txtCidadeOrigem.getText().toString());
								Cidade cDestino = manager.getDB().getCidadeByNomeCidadeNomeEstado(txtCidadeDestino.getText().toString());

								Log.e("------", "cOrigem.getLatitude(): " + cOrigem.getLatitude());
								Log.e("------", "cOrigem.getLongitude(): " + cOrigem.getLongitude());
								Log.e("------", "cDestino.getLatitude(): " + cDestino.getLatitude());
								Log.e("------", "cDestino.getLongitude(): " + cDestino.getLongitude());

								// Straight-line distance from the stored coordinates, returned as
								// an int.
								intDistancia = GpsTools.calculateDistance(Double.valueOf(cOrigem.getLatitude()), Double.valueOf(cOrigem.getLongitude()),
																		  Double.valueOf(cDestino.getLatitude()), Double.valueOf(cDestino.getLongitude()));

								// Duration assumes 100 km per hour with integer division, so 350
								// km gives 3 horas. The distance is then raised by 20% to allow
								// for roads: 350 becomes 420.
								TempoViagem = (intDistancia / 100) + " horas (aproximado)";
								intDistancia = (int) (intDistancia * 1.2);
								Distancia = intDistancia + " km (aproximado)";
								Offline = true;
							}

							// Litres needed times price per litre. Example: 420 km at 12 km/l is
							// 35 l, and 35 × 5.50 gives 192.5. The format keeps at most two
							// decimals.
							double CustoDist = intDistancia / Double.parseDouble(txtKmLitro.getText().toString());
							double Custo = CustoDist * Double.parseDouble( txtValorCombustivel.getText().toString().replace(",", ".") );
							DecimalFormat nf = new DecimalFormat("##.##");
							Custo = Double.parseDouble(nf.format(Custo));

							Message m = new Message();
							Bundle b = new Bundle();
							b.putString(KEY_DISTANCIA, Distancia);
							b.putString(KEY_TEMPOVIAGEM, TempoViagem);
							// The cost is truncated to whole reais, so 192.5 is shown as R$ 192.
							b.putInt(KEY_CUSTO_REAL, (int)Custo);
							b.putBoolean(KEY_OFFLINE, Offline);
							m.setData(b);
							m.what = MOSTRAR_CUSTO_VIAGEM;
							handler.sendMessage(m);

						}catch(Exception e){
							// Any failure in the worker, including a failed parse or city lookup,
							// is reported by connection state: an error dialog if online, the
							// no-connection text if not.
							if (WebService.conexaoOk())
								handler.sendEmptyMessage(ERRO_CALCULANDO_VIAGEM);
							else
								handler.sendEmptyMessage(SEM_CONEXAO);

							e.printStackTrace();
							Crashlytics.logException(e);
						}
					};
				}).start();
			}catch(Exception e){
				e.printStackTrace();
				Crashlytics.logException(e);
				Toast.makeText( this, "Atenção. O sistema agiu de forma inesperada. Contate a Alrolor.", Toast.LENGTH_LONG ).show();
			}
		}
}

	private boolean ValidaCampos(){
		// Each empty field overwrites msg_error, so only the last failing check is shown. With
		// every field empty, the km per litre message wins.
		boolean valido = false;
		String msg_error = null;

		if ( txtCidadeOrigem.getText().toString().trim().equals("") )
			msg_error = "O campo Origem deve ser preenchido.";

		if ( txtCidadeDestino.getText().toString().trim().equals("") )
			msg_error = "O campo Destino deve ser preenchido.";

		if ( txtValorCombustivel.getText().toString().trim().equals("") )
			msg_error = "O campo Valor do litro do combustivel deve ser preenchido.";

		if ( txtKmLitro.getText().toString().trim().equals("") )
			msg_error = "O campo Kilometros por litro deve ser preenchido.";

		if ( msg_error != null ){
			// The progress dialog opened by the click is closed through the handler rather than
			// directly.
			handler.sendEmptyMessage(FECHAR_PROGRESS);
			Toast.makeText(this, msg_error, Toast.LENGTH_SHORT).show();
		}else
			valido = true;

		return valido;

	}

	private void MontaCombos() {

		progress = ProgressDialog.show(this, "Aguarde!", "Carregando dados...", true);
		progress.show();

		// Adapters are set before the focus listeners; both read the same database through
		// manager.
		SetaAutoComplete();
		SetaListeners();

		progress.dismiss();
	}

	private void SetaListeners(){
		SetaListenerOrigem();
		SetaListenerDestino();
	}

	private void SetaAutoComplete(){

		Log.e("CustoViagemActivity", "SetaAutoComplete()");

		List<Cidade> cidadesMap = manager.getDB().getTodasCidades();

		if (cidadesMap != null) {
			Log.e("CustoViagemActivity", "SetaAutoComplete(). cidadesMap != null");

			List<String> cidadesList = new ArrayList<String>();

			for ( Cidade c : cidadesMap )
				cidadesList.add(c.getNome() + " / " + EstadoDAL.getSiglasFromCodigo(c.getCodEstado()));

			AutoCompleteAdapter<String> adapter = new AutoCompleteAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, cidadesList);

			AutoCompleteTextView txtOrigem = (AutoCompleteTextView) findViewById(R.id.txtOrigem);
			AutoCompleteTextView txtDestino = (AutoCompleteTextView) findViewById(R.id.txtDestino);

			// One adapter instance serves both fields, so both offer the same city list.
			if ( (txtOrigem != null) && (txtDestino != null) ){
				txtOrigem.setAdapter(adapter);
				txtDestino.setAdapter(adapter);
			}
		} else {
			Log.e("CustoViagemActivity", "SetaAutoComplete(). cidadesMap == null");
			Toast.makeText(this, "Atenção. O sistema não carregou as cidades. Contate a Alrolor.", Toast.LENGTH_LONG).show();
		}
	}

	private void SetaListenerOrigem() {

		final AutoCompleteTextView txtOrigem = (AutoCompleteTextView) findViewById(R.id.txtOrigem);

		txtOrigem.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					// On leaving the field, text that VerificaCidadeExiste rejects is replaced by
					// TentaAdivinharCidade's result.
					if (!manager.getDB().VerificaCidadeExiste(txtOrigem.getText().toString()))
						txtOrigem.setText(TentaAdivinharCidade());
				}
			}
		});

	}

	private void SetaListenerDestino(){

		final AutoCompleteTextView txtDestino = (AutoCompleteTextView) findViewById(R.id.txtDestino);

		txtDestino.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					if (!manager.getDB().VerificaCidadeExiste(txtDestino.getText().toString()))
						txtDestino.setText(TentaAdivinharCidade());
				}
			}
		});
	}

	private String TentaAdivinharCidade(){
		// Returns an empty string, so a rejected city clears its field, and ValidaCampos later
		// reports it as empty.
		String Retorno = "";

		return Retorno;
	}

	/**
	 * Created on the main thread during activity construction, so handleMessage runs on the UI
	 * thread even for messages posted by worker threads.
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			try{
				// Closes any open progress dialog first, whatever the message code, unless the
				// activity is finishing.
				if( (progress != null) && progress.isShowing() && !isFinishing() )
					progress.dismiss();

				if (msg.what == MOSTRAR_CUSTO_VIAGEM){
					Bundle data = msg.getData();
					String Distancia = data.getString(KEY_DISTANCIA);
					String TempoViagem = data.getString(KEY_TEMPOVIAGEM);
					int Custo = data.getInt(KEY_CUSTO_REAL);
					boolean Offline = data.getBoolean(KEY_OFFLINE);

					// The three result labels are revealed together the first time a result
					// arrives while they are GONE.
					if(lblDistancia.getVisibility() == View.GONE){
						lblDistancia.setVisibility(View.VISIBLE);
						lblTempoViagem.setVisibility(View.VISIBLE);
						lblCustoMedio.setVisibility(View.VISIBLE);
					}

					lblDistancia.setText("Distância: " + Distancia);
					lblTempoViagem.setText("Duração: " + TempoViagem);
					lblCustoMedio.setText("Custo aproximado: R$ " + Custo);

					// The offline notice shows only for approximated results and is hidden again
					// after the next online result.
					if (Offline)
						lblRutinaOffline.setVisibility(View.VISIBLE);
					else
						if (lblRutinaOffline.getVisibility() == View.VISIBLE)
							lblRutinaOffline.setVisibility(View.GONE);

					progress.dismiss();

					Util.esconderTeclado(CustoViagemActivity.this);
				}

				else if (msg.what == MONTA_COMBOS){
					MontaCombos();
				}

				else if (msg.what == SEM_CONEXAO){
					Util.OpenDialog(CustoViagemActivity.this, "ATENÇÃO", getResources().getString(R.string.sem_conexao));
				}

				else if (msg.what == ERRO_CALCULANDO_VIAGEM){
					Util.OpenDialog(CustoViagemActivity.this, "ATENÇÃO", "Houve um erro tentando calcular a distância, por favor tente novamente.");
				}

				else if (msg.what == FECHAR_PROGRESS){

				}

			}catch(Exception e){
				e.printStackTrace();
				Crashlytics.logException(e);
			}
		}
	};

	/**
	 * Shows a message dialog whose only exit ends the activity.
	 */
	private void dialogFechar(String strMsg) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		AlertDialog alertDialog = alert.create();
		TextView txtMsg = new TextView(this);
		txtMsg.setText(strMsg);
		txtMsg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		alertDialog.setView(txtMsg);
		alertDialog.setTitle("ATENÇÃO");
		alertDialog.setButton(Dialog.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		// Dismissal also finishes, so closing the dialog with back or by touching outside ends the
		// activity just as Ok does.
		alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				finish();

			}
		});

		alertDialog.show();
	}
}
