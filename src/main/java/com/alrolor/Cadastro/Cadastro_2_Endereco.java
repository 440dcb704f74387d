/*
 * Collects the address step of a registration flow: a CEP field starts a background lookup that
 * fills street, district and city/UF, and every edit reruns validation that switches the footer
 * button between its continue and invalid states. The registration object comes from the
 * application in init and, once validation passes, receives the trimmed field values and the city
 * code and is stored back. Worker threads report results by posting message codes to the handler,
 * which dismisses the progress dialog and updates fields or opens dialogs on the main thread.
 * Continuing sends the stored registration to the user DAL and, on success, opens the vehicle step
 * for carriers or the report step for everyone else.
 */
package com.alrolor.Cadastro;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.markupartist.android.widget.ActionBar;
import com.alrolor.Dal.CepDAL;
import com.alrolor.Dal.EstadoDAL;
import com.alrolor.Dal.UsuarioDAL;
import com.alrolor.Dal.WebService;
import com.alrolor.Enums.RetornoPadrao;
import com.alrolor.Enums.TipoUsuario;
import com.alrolor.Enums.TrackerName;
import com.alrolor.Masks.Mask;
import com.alrolor.Models.Cadastro;
import com.alrolor.Models.Cep;
import com.alrolor.Models.Cidade;
import com.alrolor.alrolorFunctions.AutoCompleteAdapter;
import com.alrolor.alrolorFunctions.AlrolorApplication;
import com.alrolor.polifreteandroid.MainActivity;
import com.alrolor.polifreteandroid.R;
import com.alrolor.polifreteandroid.Util;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;

public class Cadastro_2_Endereco extends AppCompatActivity  {
    private EditText txtCEP; 
    private EditText txtEndereco;
    private EditText txtBairro;
    private EditText txtNumero;
    private EditText txtComplemento;
    private AutoCompleteTextView txtCidadeEstado; 
    private AlrolorApplication manager = null;

    /**
     * Single progress/lightbox dialog reference; every Util show or dismiss call returns the
     * dialog to keep, so each call site reassigns this field.
     */
    private Dialog spinKitProgressBar = null;  
    /**
     * Replaced in init by the application's shared registration; this initial instance is only a
     * placeholder until then.
     */
    Cadastro cadastro = new Cadastro();
    /**
     * Written by the lookup thread and read by the handler on GET_DADOS_CEP; the message is posted
     * only after the assignment.
     */
    Cep cep = new Cep();
    
    /**
     * Message codes understood by the handler; the values only need to be distinct.
     */
    private final int GET_DADOS_CEP = 0; 
    private final int SEM_CONEXAO = 1; 
    private final int ERRO_WEBSERVICE_CEP = 2; 
    private final int CEP_INVALIDO = 3; 
    private final int MOSTRAR_MENSAGEM = 4; 
    
    private Button btnRodapeContinuar = null;
    private ActionBar actionBar = null;
    private final String TAG = "Cadastro_2";
    /**
     * Keeps a second CEP lookup from starting while one is running; set on the main thread and
     * cleared by the worker after its try/catch.
     */
    private boolean CepDalRunning = false;

    /**
     * Created during field initialisation, so it is bound to the looper of the thread that builds
     * the activity, and handleMessage runs there.
     */
    Handler handler = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
    		try {  
    			if (msg.what == GET_DADOS_CEP) {
    				spinKitProgressBar = Util.dismissProgressBar(Cadastro_2_Endereco.this, spinKitProgressBar);

    				// Each setText fires the fields' validator watcher, so the form is revalidated
    				// as the lookup result is filled in.
    				txtBairro.setText(cep.getBairro());
    				// Builds the same "city / UF" text that the autocomplete entries and the
    				// database lookup in ValidaDados expect, e.g. a city name, " / ", then its
    				// state abbreviation.
    				txtCidadeEstado.setText(cep.getCidade() + " / " + cep.getUf());
    				txtEndereco.setText(cep.getTipo_logradouro() + " " + cep.getLogradouro());
    				// Number is filled by hand, so focus moves there once the rest is in place.
    				txtNumero.requestFocus();
    			} 
    			else if (msg.what == SEM_CONEXAO) {
    				spinKitProgressBar = Util.dismissProgressBar(Cadastro_2_Endereco.this, spinKitProgressBar);
    				Util.OpenDialog(Cadastro_2_Endereco.this, "ATENÇÃO", getResources().getString(R.string.sem_conexao));
    			}
    			else if (msg.what == CEP_INVALIDO) {
    				spinKitProgressBar = Util.dismissProgressBar(Cadastro_2_Endereco.this, spinKitProgressBar);
    				Util.OpenDialog(Cadastro_2_Endereco.this, "ATENÇÃO", "Numero CEP Invalido, por favor verifique!");  
    			}
    			else if (msg.what == ERRO_WEBSERVICE_CEP) {
    				spinKitProgressBar = Util.dismissProgressBar(Cadastro_2_Endereco.this, spinKitProgressBar);
    				Util.OpenDialog(Cadastro_2_Endereco.this, "ATENÇÃO", R.string.msg_erro_desconhecido);
    			}
    			else if (msg.what == MOSTRAR_MENSAGEM) {
    				spinKitProgressBar = Util.dismissProgressBar(Cadastro_2_Endereco.this, spinKitProgressBar);
    				Bundle data = msg.getData();
    				String strMsg = data.getString("MENSAGEM_DIALOG");
    				// Only the success path puts COMPLETADO; on failure the key is absent and
    				// getBoolean returns false, so the message text is shown instead.
    				if (data.getBoolean("COMPLETADO")) {
    					// Keeps a lightbox up behind the confirmation dialog; it is dismissed in
    					// the OK click just before navigating away.
    					spinKitProgressBar = Util.showLightboxDialog(Cadastro_2_Endereco.this, spinKitProgressBar);
    					Util.OpenDialog(Cadastro_2_Endereco.this, "Atenção", R.string.msg_cadastro_cadastrado_endereco, new DialogInterface.OnClickListener() {				
    						@Override
    						public void onClick(DialogInterface dialog, int which) {
    							spinKitProgressBar = Util.dismissProgressBar(Cadastro_2_Endereco.this, spinKitProgressBar);    							
    							// Carriers go on to the vehicle step; every other user type skips
    							// straight to the report step.
    							if (cadastro.getTipoUsuario() == TipoUsuario.TRANSPORTADOR) {
    								Intent intent = new Intent(Cadastro_2_Endereco.this, Cadastro_3_Veiculo.class); 
    								startActivity(intent);
    								finish();
    							} else {
    								Intent intent = new Intent(Cadastro_2_Endereco.this, Cadastro_4_Relatorio.class); 
    								startActivity(intent);
    								finish();
    							}
    						}
    					});
    				} else {
    					Util.OpenDialog(Cadastro_2_Endereco.this, "ATENÇÃO", strMsg);
    				}
    			}
    		} catch (Exception e) {
    			// Any failure while handling a message is reported, the progress dialog is closed
    			// and a generic error dialog is shown.
    			e.printStackTrace();
    			Crashlytics.logException(e);
    			spinKitProgressBar = Util.dismissProgressBar(Cadastro_2_Endereco.this, spinKitProgressBar);
    			Util.OpenDialog(Cadastro_2_Endereco.this, "ATENÇÃO", R.string.msg_erro_desconhecido);
    		}
    	}
    };  
    

    /**
     * Takes the registration from the application; a null registration or missing email is only
     * logged to Crashlytics and does not stop the screen.
     */
    private void init() {
        manager = ((AlrolorApplication) Cadastro_2_Endereco.this.getApplication());
        cadastro = manager.getCadastro();
        if (cadastro != null && cadastro.getEmail() != null) {
            Log.v(TAG, "init(). cadastro.getEmail(): " + cadastro.getEmail());
        } else {
            if (cadastro == null) Crashlytics.log(TAG + ", init() cadastro == null");
            if (cadastro != null && cadastro.getEmail() == null) Crashlytics.log(TAG + ", init() cadastro.getEmail() == null");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sends a screen-view hit every time the screen becomes visible, then revalidates so the
        // footer button matches the current field contents.
        Tracker t = manager.getTracker(TrackerName.APP_TRACKER);
        t.setScreenName("Cadastro - Endereço");
        t.send(new HitBuilders.ScreenViewBuilder().build()); 
        ValidaDados();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
    	// Crashlytics is started with its core explicitly enabled before any layout work.
    	Fabric.with(this, new Crashlytics.Builder().core(new CrashlyticsCore.Builder().disabled(false).build()).build());
        
    	// The layout must be set before FormataActionBar looks up views, and init must run before
    	// initView because the autocomplete setup reads the database through manager.
    	setContentView(R.layout.activity_cadastro_2);
        FormataActionBar();
        init();
    	// Views and listeners are set up once, after the layout and cadastro are loaded, not on
    	// every return to the screen.
    	initView();
    }

    private void initView() {

        txtCEP = (EditText) findViewById(R.id.txtCEP);
    	// Mask inserts the hyphen while typing; the 9-character limit below is 8 digits plus that
    	// hyphen.
    	txtCEP.addTextChangedListener(Mask.insert("#####-###", txtCEP));
        InputFilter[] filterCEP = new InputFilter[1];
        filterCEP[0] = new InputFilter.LengthFilter(9);
        txtCEP.setFilters(filterCEP);
        txtCEP.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {             
                // Starts a lookup only when the unmasked text reaches exactly 8 digits, no lookup
                // is running and the field has focus, so text set while focus is elsewhere does
                // not trigger one; e.g. "12345-678" unmasks to "12345678", length 8.
                if (!CepDalRunning && Mask.unmask(s.toString()).length() == 8  && txtCEP.isFocused()) {
                	CepDalRunning = true;
                	spinKitProgressBar = Util.showProgressDialog(Cadastro_2_Endereco.this, spinKitProgressBar, R.string.msg_carregando_dados_cep);
                	
                	new Thread(new Runnable() {    		
                		public void run() {
                			try {             		
                				if (WebService.conexaoOk()) {
                					// Reads the field again rather than the watcher's text;
                					// Integer.valueOf drops leading zeros, so "01234-567" is sent
                					// as 1234567.
                					cep = CepDAL.getDadosCEP(Integer.valueOf(Mask.unmask(txtCEP.getText().toString().trim())));
                					// Result 1 means found, 0 means the CEP does not exist,
                					// anything else is treated as a service error.
                					if (cep.getResultado() == 1) {
                						handler.sendEmptyMessage(GET_DADOS_CEP);
                					} else if (cep.getResultado() == 0) {
                						handler.sendEmptyMessage(CEP_INVALIDO);
                					} else {
                						handler.sendEmptyMessage(ERRO_WEBSERVICE_CEP);
                					}
                				} else {
                					handler.sendEmptyMessage(SEM_CONEXAO);
                				}   
                			}
                			catch (Exception e) {
                				e.printStackTrace();
                				Crashlytics.logException(e);
                				// Exceptions from the connection check or the DAL end as the same
                				// generic error as an unexpected result code.
                				handler.sendEmptyMessage(ERRO_WEBSERVICE_CEP);
                			}  
                			// Cleared after the try/catch so a failed or invalid lookup still lets
                			// the user retry by editing the CEP.
                			CepDalRunning = false;
                    	}
                    }).start();
                }     	
			}
        });
       
        txtEndereco = (EditText) findViewById(R.id.txtEndereco);
        txtBairro = (EditText) findViewById(R.id.txtBairro);
        txtNumero = (EditText) findViewById(R.id.txtNumero);
        txtComplemento = (EditText) findViewById(R.id.txtComplemento);
        txtCidadeEstado = (AutoCompleteTextView) findViewById(R.id.txtCidadeEstado);
        
        SetaListeners();
        // The footer must be added before the validator watchers below, since getRodape assigns
        // btnRodapeContinuar and any text change calls ValidaDados, which uses the button.
        LinearLayout viewRodape = (LinearLayout) findViewById(R.id.viewRodape);
        viewRodape.addView(getRodape());
        
        // Seta o Validador 
        txtEndereco.addTextChangedListener(TextWatcher);
        txtBairro.addTextChangedListener(TextWatcher);
        txtNumero.addTextChangedListener(TextWatcher);
        txtComplemento.addTextChangedListener(TextWatcher);
        txtCidadeEstado.addTextChangedListener(TextWatcher);
        txtCEP.addTextChangedListener(TextWatcher);
        // The button starts in its invalid state until a validation passes.
        setRodapeContinuar(false);
        
        // Preenchimento automatico
        if (manager.isDebug()) {
        	// In debug builds the CEP field is prefilled, which runs its mask and validator
        	// watchers.
        	txtCEP.setText("38408-25");
        }
    }
    
    /**
     * Restores fields from a registration already marked validated, skipping null or blank values
     * so existing text is not cleared; each setText also triggers the validator before the final
     * explicit call.
     */
    private void preencheCampos() {
        if (cadastro != null && cadastro.isValidado()) {
        	try {
        		if (cadastro.getCep() != null && cadastro.getCep().toString().trim().length() > 0) txtCEP.setText(cadastro.getCep());
        		if (cadastro.getNumero() != null && cadastro.getNumero().toString().trim().length() > 0) txtNumero.setText(cadastro.getNumero());
        		if (cadastro.getEndereco() != null && cadastro.getEndereco().toString().trim().length() > 0) txtEndereco.setText(cadastro.getEndereco());
        		if (cadastro.getCidadeEstado() != null && cadastro.getCidadeEstado().toString().trim().length() > 0) txtCidadeEstado.setText(cadastro.getCidadeEstado());
        		if (cadastro.getComplemento() != null && cadastro.getComplemento().toString().trim().length() > 0) txtComplemento.setText(cadastro.getComplemento());
        		if (cadastro.getBairro() != null && cadastro.getBairro().toString().trim().length() > 0) txtBairro.setText(cadastro.getBairro());
        	} catch (Exception e) {
        		e.printStackTrace();
        		Crashlytics.logException(e);
        	}
        } 
        ValidaDados();
    }

    /**
     * The footer is inflated without a parent, hence the lint suppression; the caller attaches it
     * to viewRodape.
     */
    @SuppressLint("InflateParams")
    private View getRodape() {
        LayoutInflater dialogLayout = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        View v = dialogLayout.inflate(R.layout.fragment_cadastro_rodape, null);
        // Seta botão continuar
        btnRodapeContinuar = (Button) v.findViewById(R.id.btnRodapeContinuar);
        // The click listener is set here, before setRodapeContinuar, because setOnClickListener
        // makes a view clickable and would override an earlier setClickable(false).
        setRodapeClickListener();
        return v;
    }

    private void setRodapeClickListener() {
    	btnRodapeContinuar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cadastraEndereco();
			}
    	});
    }

    /**
     * The button stays visible in both states; only clickability, text and background change
     * between continue and invalid.
     */
    private void setRodapeContinuar(boolean acao) {
        Log.e(TAG, "setRodapeContinuar(" + acao + ")");

        btnRodapeContinuar.setClickable(acao);

        if (acao) {
            btnRodapeContinuar.setText(getResources().getString(R.string.cadastro_rodape_continuar) );
            btnRodapeContinuar.setBackground(Util.getDrawable(getApplicationContext(), R.drawable.botao_azul_action));
            btnRodapeContinuar.setVisibility(View.VISIBLE);
        } else {
            btnRodapeContinuar.setText(getResources().getString(R.string.cadastro_rodape_campos_invalidos));
            btnRodapeContinuar.setBackground( Util.getDrawable(getApplicationContext(), R.drawable.botao_vermelho_action));
            btnRodapeContinuar.setVisibility(View.VISIBLE);
        }
    }

    private void ValidaDados() {
        // One error icon is shared by every field; setBounds gives it its natural size so setError
        // can draw it.
        final Drawable drawable = Util.getDrawable(getApplicationContext(), R.drawable.status_error);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());

        if (txtCEP.getText().toString().trim().length() == 0) {
            txtCEP.setError("O campo CEP deve ser preenchido.", drawable);
        } else if (txtCEP.getText().toString().trim().length() > 9) {
            txtCEP.setError("O campo CEP está muito grande.", drawable);
        } else if (Mask.unmask(txtCEP.getText().toString().trim()).length() < 8) {
            txtCEP.setError("O campo CEP está incompleto.", drawable);
        } else {
        	txtCEP.setError(null);
        }
        
        if (txtEndereco.getText().toString().trim().length() == 0) {
        	// Errors cascade down the form: address needs a CEP, number and district need an
        	// address, city needs a district, so an empty form shows only the CEP error.
        	if (txtCEP.getText().toString().trim().length() > 0) txtEndereco.setError("O Endereço deve ser preenchido.", drawable);
        } else {
        	txtEndereco.setError(null);
        }
        
        if (txtNumero.getText().toString().trim().length() == 0) {      	
        	if (txtEndereco.getText().toString().trim().length() > 0) txtNumero.setError("O Numero deve ser preenchido.", drawable);
        } else {
        	txtNumero.setError(null);
        }

        if (txtBairro.getText().toString().trim().length() == 0) {
        	if (txtEndereco.getText().toString().trim().length() > 0) txtBairro.setError("O Bairro deve ser preenchido.", drawable);
        } else  {
        	txtBairro.setError(null);
        }
        
        if (txtCidadeEstado.getText().toString().trim().length() == 0) {
        	if (txtBairro.getText().toString().trim().length() > 0) txtCidadeEstado.setError("A Cidade e Estado devem ser preenchidos.", drawable);
        } else if (manager.getDB().getCidadeByNomeCidadeNomeEstado( txtCidadeEstado.getText().toString().trim() ).getCodigo() == 0) {
        	txtCidadeEstado.setError("A 'Cidade / UF' não reconhecidos, por favor digite o CEP novamente.", drawable);
        } else {
        	txtCidadeEstado.setError(null);
        }
        
        // Atualiza a informacao da validacao
        if (cadastro.getCodUsuario() > 0  	
        		&& txtNumero.getError() == null 
        		&& txtBairro.getError() == null
        		&& txtCEP.getError() == null
        		&& txtCidadeEstado.getError() == null 
        		&& txtEndereco.getError() == null
        		&& manager.getDB().getCidadeByNomeCidadeNomeEstado(txtCidadeEstado.getText().toString().trim()).getCodigo() != 0 ) {
        	
        	Log.e(TAG, "VALIDAÇÃO POSITIVA");
        	// CEP is stored without the mask, e.g. "12345-678" becomes "12345678".
        	cadastro.setCep(Mask.unmask(txtCEP.getText().toString().trim()));
			cadastro.setBairro(txtBairro.getText().toString().trim());
			cadastro.setEndereco(txtEndereco.getText().toString().trim());
			cadastro.setNumero(txtNumero.getText().toString().trim());
			cadastro.setComplemento(txtComplemento.getText().toString().trim());
			
			Log.e(TAG, "" + manager.getDB().getCidadeByNomeCidadeNomeEstado(txtCidadeEstado.getText().toString().trim()).getCodigo());
			Log.e(TAG, "manager.getDB().getCidadeByNomeCidadeNomeEstado(txtCidadeEstado.getText().toString().trim()).getCodigo(): " + manager.getDB().getCidadeByNomeCidadeNomeEstado(txtCidadeEstado.getText().toString().trim()).getCodigo());
			
			cadastro.setCodigoCidade(manager.getDB().getCidadeByNomeCidadeNomeEstado(txtCidadeEstado.getText().toString().trim()).getCodigo());
            cadastro.setValidado(true);
            // The updated registration is written back to the application, so later steps and
            // cadastraEndereco use these values.
            manager.setCadastro(cadastro);

            setRodapeContinuar(true);     
        } else {
        	setRodapeContinuar(false);
        }
    }

    private void FormataActionBar() {
    	
        actionBar = (ActionBar) findViewById(R.id.actionbar);
        
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            
            actionBar.setTitle(getResources().getString(R.string.lblTituloEndereco));
            // The home action opens MainActivity with the back icon from the libs module.
            actionBar.setHomeAction(new ActionBar.IntentAction(this, new Intent(this, MainActivity.class), com.alrolor.libs.R.drawable.ic_back));
        } else {
            // A missing action bar is only logged; the rest of the screen still works.
            Util.LogAlrolor(this, "FormataActionBar", "actionBar == NULL", Util.TipoLog.NULL);
        }
    }

    @Override
    public boolean onKeyDown(int kcode, KeyEvent event) {
        switch (kcode) {
            // Back just finishes the activity; nothing is sent to the server, and the application
            // keeps what ValidaDados last stored.
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
            default:
                return super.onKeyDown(kcode, event);
        }
    }

    private void SetaListeners() {
        SetaAutoComplete();
        SetaListenerCidadeUF();
    }

    /**
     * Builds one "city / UF" suggestion per database city, the same format the handler writes and
     * ValidaDados looks up.
     */
    private void SetaAutoComplete() {
        Log.v(TAG, "SetaAutoComplete()");
        // Auto completa da cidade e estado
        List<Cidade> cidadesMap = manager.getDB().getTodasCidades();
        if (cidadesMap != null) {
            Log.e(TAG, "SetaAutoComplete(). cidadesMap != null");
            List<String> cidadesList = new ArrayList<String>();
            for (Cidade c : cidadesMap) {
                cidadesList.add(c.getNome() +" / "+ EstadoDAL.getSiglasFromCodigo(c.getCodEstado()));
            }
            AutoCompleteAdapter<String> adapter = new AutoCompleteAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, cidadesList);
            if (txtCidadeEstado != null) {
                txtCidadeEstado.setAdapter(adapter);
            }
        } else {
        	Log.e(TAG, "SetaAutoComplete(). cidadesMap == null");
            // Without a city list the field gets no suggestions and the user is told through a
            // dialog.
            Util.OpenDialog(this, "ATENÇÃO", R.string.msg_webservice_erro_cidades);
        }
    }

    private void SetaListenerCidadeUF() {
    	// Listener Cidade e Estado
    	txtCidadeEstado.setOnFocusChangeListener(new View.OnFocusChangeListener() {				
    		@Override
    		public void onFocusChange(View v, boolean hasFocus) {
    			// Checked only when the field loses focus, so partial text is left alone while
    			// typing.
    			if (!hasFocus) {
    				// Verifica se a cidade digitada existe na base de dados
    				if (!manager.getDB().VerificaCidadeExiste( txtCidadeEstado.getText().toString() )) {
    					// Cidade desconhecida: substitui pelo palpite de TentaAdivinharCidade
    					txtCidadeEstado.setText( TentaAdivinharCidade() );
    				}
    			}
    		}
    	});
    }

    private String TentaAdivinharCidade() {
    	// Nenhum palpite implementado; sempre retorna vazio
    	return "";
    }

    /**
     * Sends the address with a blocking DAL call on a worker thread; the outcome returns to the
     * handler as MOSTRAR_MENSAGEM with a message text and, on success, the COMPLETADO flag.
     */
    private void cadastraEndereco(){
    	spinKitProgressBar = Util.showProgressDialog(this, spinKitProgressBar, R.string.msg_cadastro_cadastrando_endereco);
    	new Thread(new Runnable() {
            public void run() {
                if (WebService.conexaoOk()) {
                    if (cadastro == null) Log.e(TAG, "cadastraEndereco. cadastro == null");
                    Log.e(TAG, "cadastraEndereco. cadastro.getEmail(): " + cadastro.getEmail());
                    // The server call is made only when the registration has a non-empty email.
                    if (cadastro.getEmail().length() > 0) {
                        final int codUsuario = cadastro.getCodUsuario(); 
                        Log.e(TAG, "cadastraEndereco. codUsuario: "+ codUsuario);
                        RetornoPadrao retorno = UsuarioDAL.CompletaCadastro(codUsuario, cadastro);
                        Message m = new Message();
                        Bundle b = new Bundle();
                        if (retorno == RetornoPadrao.SUCESSO) {
                            b.putBoolean("COMPLETADO", true);
                            b.putString("MENSAGEM_DIALOG", "Endereço cadastrado satisfatoriamente.");
                            m.setData(b);
                        } else {
                            b.putString("MENSAGEM_DIALOG", "O endereço não foi salvo, por favor confira os dados!");
                            m.setData(b);
                        }
                        m.what = MOSTRAR_MENSAGEM;
                        handler.sendMessage(m);
                    }
                } else {
                    // A missing connection is reported with the same message code the CEP lookup
                    // uses.
                    handler.sendEmptyMessage(SEM_CONEXAO);
                }
            }
    	}).start();
    }
    
    /**
     * Field initializer, so the validator exists before onCreate attaches it to the six fields;
     * every edit reruns ValidaDados.
     */
    private TextWatcher TextWatcher = new TextWatcher() { //Validator
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        	ValidaDados();
        }
    };
}
