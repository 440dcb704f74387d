/*
 * Runs the vehicle step of a sign-up flow: it loads vehicle types, body types and brands on a
 * worker thread, fills three spinners, checks the form on every edit, and sends the vehicle to the
 * server. Worker threads never touch views; they post codes to the Handler, which runs on the UI
 * thread and shows or dismisses the loader, builds the spinner adapters and shows result dialogs.
 * ValidaDados is the hub: each text change, toggle or spinner pick re-runs it, and only when no
 * field has an error does it copy the form into the shared Cadastro and enable the footer button.
 * That button starts cadastraVeiculo, which posts the vehicle and, on success, opens
 * Cadastro_4_Relatorio.
 */
package com.alrolor.Cadastro;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.markupartist.android.widget.ActionBar;
import com.alrolor.Dal.LoginDAL;
import com.alrolor.Dal.TipoCarroceriaDAL;
import com.alrolor.Dal.TipoVeiculoDAL;
import com.alrolor.Dal.VeiculoDAL;
import com.alrolor.Dal.WebService;
import com.alrolor.Enums.StatusLogin;
import com.alrolor.Enums.TipoUsuario;
import com.alrolor.Enums.TrackerName;
import com.alrolor.Masks.Mask;
import com.alrolor.Models.Cadastro;
import com.alrolor.Models.Credenciais;
import com.alrolor.Models.Login;
import com.alrolor.Models.Marca;
import com.alrolor.Models.TipoCarroceria;
import com.alrolor.Models.TipoVeiculo;
import com.alrolor.Models.Veiculo;
import com.alrolor.alrolorFunctions.AlrolorApplication;
import com.alrolor.polifreteandroid.MainActivity;
import com.alrolor.polifreteandroid.R;
import com.alrolor.polifreteandroid.Util;
import com.wrapp.floatlabelededittext.FloatLabeledEditText;
import com.zcw.togglebutton.ToggleButton;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;

public class Cadastro_3_Veiculo extends AppCompatActivity {

    /**
     * Application object that holds the shared Cadastro, cached lookup lists, the analytics
     * tracker and the local DB; assigned in init(), which must run before initView() and before
     * any worker thread reads it.
     */
    private AlrolorApplication manager = null;
    private Spinner ddlMarca = null;
    private Spinner ddlTipoCarroceria = null;
    private Spinner ddlTipoVeiculo = null;
    private EditText txtPlaca = null;
    private EditText txtModelo = null;
    private EditText txtCor = null;
    private EditText txtAno = null;
    private EditText txtEmpresaRastreador = null;
    private EditText txtANTT = null;
    private EditText txtCapacidade = null;
    private EditText txtPerfilCarga = null;
    private ToggleButton tglRastreador = null;
    private FloatLabeledEditText fleEmpresaRastreador = null;
    private Button btnRodapeContinuar = null;
    private ActionBar actionBar = null;

    /**
     * Message codes that worker threads post to the handler; each value picks one branch in
     * handleMessage.
     */
    private final int SEM_CONEXAO = 0;
    private final int MONTA_COMBOS = 1;
    private final int MOSTRA_LOADER = 2;
    private final int MOSTRAR_MENSAGEM = 4;
    private final int PREPARAR_AUTOCOMPLETAR_MARCAS = 5;


    /**
     * Progress or lightbox dialog; every Util show or dismiss call returns the instance to keep,
     * so the field is reassigned on each call.
     */
    private Dialog spinKitProgressBar = null;
    /**
     * Spinner item lists built off the UI thread; index 0 of each is always the placeholder label,
     * so a selected position of 0 means nothing has been chosen.
     */
    private List<String> dsTiposCarroceria = null;
    private List<String> dsTiposVeiculos = null;
    private List<String> marcasVeiculo = null;
    private final String TAG = "Cadastro_3_Veiculo";
    /**
     * Text of the current spinner choices, kept by the item-selected listeners and copied into
     * veiculo once the form is valid.
     */
    private String selectedVeiculo = "";
    private String selectedCarroceria = "";
    private String selectedMarca = "";
    /**
     * Placeholder labels put at index 0 of each spinner; ValidaDados blocks the footer while a
     * selection still equals one of them.
     */
    private String lblSpinnerVeiculo = "Tipo de Veículo";
    private String lblSpinnerCarroceria = "Tipo de Carroceria";
    private String lblSpinnerMarca = "Escolha a marca do Veículo:";
    private ArrayAdapter<String> adapterTv;
    private ArrayAdapter<String> adapterTc;
    private ArrayAdapter<String> adapterTm;
    /**
     * TextViews shown by each spinner for its selected item, cached on first use so ValidaDados
     * can put an error icon on a spinner.
     */
    private TextView carroceriaErrorText;
    private TextView veiculoErrorText;
    private TextView marcaErrorText;

    /**
     * Replaced in init() by the application's Cadastro, so data gathered on earlier steps stays
     * with the record sent here.
     */
    Cadastro cadastro = new Cadastro();
    /**
     * Vehicle being built; ValidaDados fills it and cadastraVeiculo sends it, so the server gets
     * the values from the last valid check.
     */
    Veiculo veiculo = new Veiculo();

    /**
     * 1 while the tracker toggle is on and 0 while it is off; copied into veiculo on each valid
     * check.
     */
    private int bRastreador = 0;

    /**
     * Shared by all eight text fields, so any keystroke re-runs the full form check.
     */
    private TextWatcher TextWatcher = new TextWatcher() {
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

    /**
     * Created when the activity is constructed on the main thread, so it belongs to the UI looper
     * and its branches may touch views even when worker threads post the messages.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg.what == SEM_CONEXAO) {
                    spinKitProgressBar = Util.dismissProgressBar(Cadastro_3_Veiculo.this, spinKitProgressBar);
                    Util.OpenDialog(Cadastro_3_Veiculo.this, "ATENÇÃO", "Não foi possível se conectar. Verifique sua conexão com a internet.");
                } else if (msg.what == MOSTRA_LOADER) {
                    // Shown only after the connection check passes, so when there is no network
                    // only the no-connection dialog appears.
                    spinKitProgressBar = Util.showProgressDialog(
                            Cadastro_3_Veiculo.this,
                            spinKitProgressBar,
                            R.string.msg_carregando_dados);
                } else if (msg.what == MONTA_COMBOS) {

                    // Spinners get adapters only here, on the UI thread, after the worker has
                    // filled all three lists; preencheCampos needs adapterTv and adapterTc to
                    // exist before it can restore a selection.
                    if (dsTiposVeiculos != null) {
                        adapterTv = new ArrayAdapter<String>(Cadastro_3_Veiculo.this, android.R.layout.simple_spinner_item, dsTiposVeiculos);
                        adapterTv.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        ddlTipoVeiculo.setAdapter(adapterTv);
                    } else {
                        spinKitProgressBar = Util.dismissProgressBar(Cadastro_3_Veiculo.this, spinKitProgressBar);
                        Util.OpenDialog(Cadastro_3_Veiculo.this, "ATENÇÃO", "Não foi possível preparar o campo de Tipo de Veiculo, verifique a qualidade da sua conexão a internet.");
                    }

                    if (dsTiposCarroceria != null) {
                        adapterTc = new ArrayAdapter<String>(Cadastro_3_Veiculo.this, android.R.layout.simple_spinner_item, dsTiposCarroceria);
                        adapterTc.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        ddlTipoCarroceria.setAdapter(adapterTc);
                    } else {
                        spinKitProgressBar = Util.dismissProgressBar(Cadastro_3_Veiculo.this, spinKitProgressBar);
                        Util.OpenDialog(Cadastro_3_Veiculo.this, "ATENÇÃO", "Não foi possível preparar o campo de tipo de Carroceria, verifique a qualidade da sua conexão a internet.");
                    }

                    if (marcasVeiculo != null) {
                        adapterTm = new ArrayAdapter<String>(Cadastro_3_Veiculo.this, android.R.layout.simple_spinner_item, marcasVeiculo);
                        adapterTm.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        ddlMarca.setAdapter(adapterTm);
                    } else {
                        spinKitProgressBar = Util.dismissProgressBar(Cadastro_3_Veiculo.this, spinKitProgressBar);
                        Util.OpenDialog(Cadastro_3_Veiculo.this, "ATENÇÃO", "Não foi possível preparar o campo de tipo de Carroceria, verifique a qualidade da sua conexão a internet.");
                    }
                    // The loader is dismissed once all three combos are handled, whether they were
                    // filled or failed.
                    spinKitProgressBar = Util.dismissProgressBar(Cadastro_3_Veiculo.this, spinKitProgressBar);
                }  else if (msg.what == MOSTRAR_MENSAGEM) {
                    // Worker threads send this after trying to save the vehicle; the bundle
                    // carries the text and a COMPLETADO flag, which reads as false when absent, as
                    // on the failure path.
                    spinKitProgressBar = Util.dismissProgressBar(Cadastro_3_Veiculo.this, spinKitProgressBar);
                    Bundle data = msg.getData();
                    String strMsg = data.getString("MENSAGEM_DIALOG");
                    boolean completado = data.getBoolean("COMPLETADO");
                    if (completado) {
                        // On success the lightbox stays up behind the dialog and is dismissed in
                        // the OK handler, which moves to the report step and finishes this screen
                        // so Back does not return to it.
                        spinKitProgressBar = Util.showLightboxDialog(Cadastro_3_Veiculo.this, spinKitProgressBar);
                        Util.OpenDialog(Cadastro_3_Veiculo.this, "Atenção", R.string.msg_cadastro_cadastrado_veiculo,new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                spinKitProgressBar = Util.dismissProgressBar(Cadastro_3_Veiculo.this, spinKitProgressBar);
                                Intent intent = new Intent(Cadastro_3_Veiculo.this, Cadastro_4_Relatorio.class);
                                startActivity(intent);
                                finish();
                            }
                        });
                    } else {
                        Util.OpenDialog(Cadastro_3_Veiculo.this, "ATENÇÃO", strMsg);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
                spinKitProgressBar = Util.dismissProgressBar(Cadastro_3_Veiculo.this, spinKitProgressBar);
                Util.OpenDialog(Cadastro_3_Veiculo.this, "ATENÇÃO", R.string.msg_erro_desconhecido);
            }
        }
    };

    /**
     * Takes the application object and its shared Cadastro; initView and the worker threads rely
     * on both.
     */
    private void init(){
        manager = ((AlrolorApplication) getApplication());
        cadastro = manager.getCadastro();
    }

    /**
     * Reports a screen view to the app's analytics tracker each time the screen comes to the
     * foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Tracker t = manager.getTracker(TrackerName.APP_TRACKER);
        t.setScreenName("Cadastro - Veiculo");
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crashlytics is started before the layout is set, so errors logged during view setup are
        // recorded.
        Fabric.with(this, new Crashlytics.Builder().core(new CrashlyticsCore.Builder()
                .disabled(false)
                .build())
                .build());

        // The layout has to be set before FormataActionBar and initView look up views by id.
        setContentView(R.layout.activity_cadastro_3);
        FormataActionBar();
        init();
        // Views, footer, watchers and the combos' download are set up once, not on every return.
        initView();
    }

    /**
     * Binds views and listeners, starts the combo download and leaves the footer disabled; a null
     * Cadastro is only logged and setup goes on.
     */
    private void initView() {
        if(cadastro == null){
            Crashlytics.log("Cadastro_3_Veiculo, initView(). cadastro == null");
            Log.e(TAG, "initView(). cadastro == null");
        }

        ddlTipoVeiculo = (Spinner) findViewById(R.id.ddlTipoVeiculo);
        ddlTipoCarroceria = (Spinner) findViewById(R.id.ddlTipoCarroceria);
        ddlMarca = (Spinner) findViewById(R.id.ddlMarca);

        txtPlaca = (EditText) findViewById(R.id.txtPlaca);
        // The mask watcher formats typing as three characters, a hyphen and four more, e.g.
        // "ABC1234" becomes "ABC-1234"; the length filter caps input at 9 characters.
        txtPlaca.addTextChangedListener(Mask.insert("###-####", txtPlaca));
        InputFilter[] filterPlaca = new InputFilter[1];
        filterPlaca[0] = new InputFilter.LengthFilter(9);
        txtPlaca.setFilters(filterPlaca);

        txtANTT = (EditText) findViewById(R.id.txtANTT);
        txtModelo = (EditText) findViewById(R.id.txtModelo);
        txtCor = (EditText) findViewById(R.id.txtCor);
        txtAno = (EditText) findViewById(R.id.txtAno);
        txtCapacidade = (EditText) findViewById(R.id.txtCapacidade);
        txtPerfilCarga = (EditText) findViewById(R.id.txtPerfilCarga);


        tglRastreador = (ToggleButton) findViewById(R.id.tglRastreador);
        fleEmpresaRastreador = (FloatLabeledEditText) findViewById(R.id.fleEmpresaRastreador);
        txtEmpresaRastreador = (EditText) findViewById(R.id.txtEmpresaRastreador);



        // The footer must be added here, before setRodapeContinuar is called, because getRodape is
        // what assigns btnRodapeContinuar.
        LinearLayout viewRodape = (LinearLayout) findViewById(R.id.viewRodape);
        viewRodape.addView(getRodape());


        // Network and lookups run off the UI thread; the loader is requested before the three
        // lists are built and MONTA_COMBOS is sent only after all three are done.
        new Thread(new Runnable() {
            public void run() {

                if (WebService.conexaoOk()) {
                    handler.sendEmptyMessage(MOSTRA_LOADER);
                    MontaComboTiposCarroceria();
                    MontaComboTiposVeiculo();
                    MontaComboMarcas();
                    handler.sendEmptyMessage(MONTA_COMBOS);
                } else {
                    handler.sendEmptyMessage(SEM_CONEXAO);
                }
            }
        }).start();

        // On txtPlaca the validation watcher is added after the mask watcher.
        txtPlaca.addTextChangedListener(TextWatcher);
        txtModelo.addTextChangedListener(TextWatcher);
        txtCor.addTextChangedListener(TextWatcher);
        txtAno.addTextChangedListener(TextWatcher);
        txtEmpresaRastreador.addTextChangedListener(TextWatcher);
        txtANTT.addTextChangedListener(TextWatcher);
        txtCapacidade.addTextChangedListener(TextWatcher);
        txtPerfilCarga.addTextChangedListener(TextWatcher);

        // Turning the toggle on shows and focuses the tracker company field; turning it off hides
        // it. ValidaDados runs afterwards because that field is checked only while visible.
        tglRastreador.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            public void onToggle(boolean on) {
                if (on) {
                    bRastreador = 1;
                    veiculo.setRastreador(1);
                    if(fleEmpresaRastreador.getVisibility() == View.GONE)
                        fleEmpresaRastreador.setVisibility(View.VISIBLE);
                    txtEmpresaRastreador.requestFocus();

                } else {
                    bRastreador = 0;
                    veiculo.setRastreador(0);
                    if(fleEmpresaRastreador.getVisibility() == View.VISIBLE)
                        fleEmpresaRastreador.setVisibility(View.GONE);

                }
                ValidaDados();
            }
        });

        // Each item-selected listener stores the chosen text and re-validates; the spinners fire
        // this once when an adapter is set, with the placeholder at position 0.
        ddlTipoCarroceria.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView,
                                       int position, long id)
            {
                selectedCarroceria = ddlTipoCarroceria.getSelectedItem().toString();
                ValidaDados();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }
        });

        ddlTipoVeiculo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView,
                                       int position, long id)
            {
                selectedVeiculo = ddlTipoVeiculo.getSelectedItem().toString();
                ValidaDados();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }
        });

        // These touch listeners hide the soft keyboard before a spinner opens; they return false
        // so the spinner still gets the touch and opens its list.
        ddlTipoVeiculo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Util.esconderTeclado(Cadastro_3_Veiculo.this);
                return false;
            }
        });

        ddlTipoCarroceria.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Util.esconderTeclado(Cadastro_3_Veiculo.this);
                return false;
            }
        });

        ddlMarca.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView,
                                       int position, long id)
            {
                selectedMarca = ddlMarca.getSelectedItem().toString();
                ValidaDados();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }
        });

        ddlMarca.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Util.esconderTeclado(Cadastro_3_Veiculo.this);
                return false;
            }
        });

        // The footer starts disabled and red; only a passing ValidaDados enables it.
        setRodapeContinuar(false);

        // In debug builds sample values are filled in; each setText fires the watchers, so the
        // form is checked right away.
        if(manager.isDebug()) {
            txtPlaca.setText("OGT9621");
            txtModelo.setText("Gol G5");
            txtCor.setText("Branco");
            txtAno.setText("2013");
            txtEmpresaRastreador.setText("GPS Security Systems LTD");
            txtANTT.setText("3456789098765432");
            txtCapacidade.setText("2000 TN");
            txtPerfilCarga.setText("Gado, Grao, etc");
        }
    }


    /**
     * Restores a Cadastro vehicle that was already validated into the form, skipping blank values
     * and placeholder texts; the spinners can be restored only after their adapters exist.
     * adapter.getPosition gives -1 for text not in the list.
     */
    private void preencheCampos(){
        if(cadastro != null && cadastro.getVeiculo() != null && cadastro.isValidado()) {
            Veiculo veiculo = cadastro.getVeiculo();

            if(veiculo.getRastreador() == 1) {
                tglRastreador.setToggleOn();
                fleEmpresaRastreador.setVisibility(View.VISIBLE);
            }

            if(veiculo.getPlaca() != null && veiculo.getPlaca().toString().trim().length() >0)
                txtPlaca.setText(veiculo.getPlaca());

            if(veiculo.getModelo() != null && veiculo.getModelo().toString().trim().length() >0)
                txtModelo.setText(veiculo.getModelo());

            if(veiculo.getCor() != null && veiculo.getCor().toString().trim().length() >0)
                txtCor.setText(veiculo.getCor());

            if(veiculo.getAno() != null && veiculo.getAno().toString().trim().length() >0)
                txtAno.setText(veiculo.getAno());


            if(veiculo.getEmpresaRastreador() != null && veiculo.getEmpresaRastreador().toString().trim().length() >0)
                txtEmpresaRastreador.setText(veiculo.getEmpresaRastreador());

            if(veiculo.getAntt() != null && veiculo.getAntt().toString().trim().length() >0)
                txtANTT.setText(veiculo.getAntt());

            if(veiculo.getCapacidade() != null && veiculo.getCapacidade().toString().trim().length() >0)
                txtCapacidade.setText(veiculo.getCapacidade());

            if(veiculo.getPerfilCarga() != null && veiculo.getPerfilCarga().toString().trim().length() >0)
                txtPerfilCarga.setText(veiculo.getPerfilCarga());

            if(veiculo.getVeiculoTipo() != null && veiculo.getVeiculoTipo().toString().trim().length() >0
                    && !veiculo.getVeiculoTipo().toString().equals(lblSpinnerVeiculo)){
                ddlTipoVeiculo.setSelection(adapterTv.getPosition(veiculo.getVeiculoTipo()));
                selectedVeiculo = veiculo.getVeiculoTipo();
            }

            if(veiculo.getVeiculoCarroceria() != null && veiculo.getVeiculoCarroceria().toString().trim().length() >0
                    && !veiculo.getVeiculoCarroceria().toString().equals(lblSpinnerCarroceria)){
                ddlTipoCarroceria.setSelection(adapterTc.getPosition(veiculo.getVeiculoCarroceria()));
                selectedCarroceria = veiculo.getVeiculoCarroceria();
            }
        }
        // Re-validates whether or not anything was restored, so the footer state matches the
        // fields.
        ValidaDados();
    }

    /**
     * Inflates the footer with no parent (hence the lint suppression), keeps its button and binds
     * the click that saves the vehicle.
     */
    @SuppressLint("InflateParams")
    private View getRodape(){
        View v = ((LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.fragment_cadastro_rodape, null);
        btnRodapeContinuar = (Button) v.findViewById(R.id.btnRodapeContinuar);
        setRodapeClickListener();
        return  v;
    }

    private void setRodapeClickListener(){
        btnRodapeContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cadastraVeiculo();
            }
        });
    }

    /**
     * Sets whether the footer button accepts clicks and changes its text and background to match:
     * a blue drawable with the continue text when true, a red one with the invalid-fields text
     * when false.
     */
    private void setRodapeContinuar(boolean acao){
        btnRodapeContinuar.setClickable(acao);
        if(acao){
            btnRodapeContinuar.setText(getResources().getString(R.string.cadastro_rodape_continuar));
            btnRodapeContinuar.setBackground(Util.getDrawable(getApplicationContext(), R.drawable.botao_azul_action));
        } else {
            btnRodapeContinuar.setText(getResources().getString(R.string.cadastro_rodape_campos_invalidos));
            btnRodapeContinuar.setBackground(Util.getDrawable(getApplicationContext(), R.drawable.botao_vermelho_action));
        }
    }


    /**
     * Checks every field, sets or clears inline errors, and decides whether the footer is enabled;
     * when all checks pass it also writes the form into veiculo and the shared Cadastro.
     */
    private void ValidaDados(){
        Drawable dr = Util.getDrawable(getApplicationContext(), R.drawable.status_error);

        // TextView.setError with an icon needs the drawable's bounds set, here to its own size.
        dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());

        // A spinner's selected view exists only after its adapter holds items, so each TextView is
        // fetched on the first call after the lists are loaded and then reused.
        if(carroceriaErrorText == null && dsTiposCarroceria != null && dsTiposCarroceria.size() > 0)
            carroceriaErrorText = (TextView) ddlTipoCarroceria.getSelectedView();

        if(veiculoErrorText == null && dsTiposVeiculos != null && dsTiposVeiculos.size() >0)
            veiculoErrorText = (TextView) ddlTipoVeiculo.getSelectedView();

        if(marcaErrorText == null && marcasVeiculo != null && marcasVeiculo.size() > 0)
            marcaErrorText = (TextView) ddlMarca.getSelectedView();


        // Position 0 is the placeholder. If the spinner's TextView is not available yet, a dialog
        // is shown in place of the inline error.
        if(ddlTipoVeiculo.getSelectedItemPosition() == 0){
            if(veiculoErrorText!=null && dsTiposVeiculos != null && dsTiposVeiculos.size() >0 && dr != null)
                veiculoErrorText.setError("Escolha um Tipo de Veículo.", dr);
            else
                Util.OpenDialog(this, "ATENÇÃO", R.string.msg_cadastro_requisito_veiculo);
        }

        if(ddlTipoCarroceria.getSelectedItemPosition() == 0){
            if(carroceriaErrorText!=null && dsTiposCarroceria != null && dsTiposCarroceria.size() >0 && dr != null)
                carroceriaErrorText.setError("Escolha um Tipo de Carroceria.", dr);
            else
                Util.OpenDialog(this, "ATENÇÃO", R.string.msg_cadastro_requisito_carroceria);
        }

        if(ddlMarca.getSelectedItemPosition() == 0){
            if(marcaErrorText!=null && marcasVeiculo != null && marcasVeiculo.size() >0 && dr != null){
                // The brand error icon shows only once a plate has been typed.
                if(txtPlaca.getText().toString().trim().length() > 0)
                    marcaErrorText.setError("Selecione a Marca do Veículo.", dr);
            } else
                Util.OpenDialog(this, "ATENÇÃO", R.string.msg_cadastro_requisito_marca);
        }

        // Hyphens from the mask are removed before the pattern check: "abc-1234" becomes "abc1234"
        // and passes (three letters, four digits), while "AB-12345" becomes "AB12345" and fails.
        String placaTemp = txtPlaca.getText().toString().trim().replace("-","");
        // An empty plate gets an error only once a body type is picked; otherwise its error is
        // neither set nor cleared, so an earlier message stays.
        if(txtPlaca.getText().toString().trim().length() == 0) {
            if(ddlTipoCarroceria.getSelectedItemPosition()>0)
                txtPlaca.setError("A Placa deve ser preenchido.", dr);
        } else if(txtPlaca.getText().toString().trim().length() >8) {
            txtPlaca.setError("A Placa está muito grande.", dr);
        } else if (!placaTemp.matches("[a-zA-Z]{3,3}\\d{4,4}")){
            txtPlaca.setError("A Placa não está em um formato válido.", dr);
        } else {
            txtPlaca.setError(null);
        }

        // Modelo, Cor and Ano follow a chain: each empty field gets an error only once the item
        // before it (brand, model, colour) is filled, and an empty field whose trigger isn't met
        // keeps its current error state.
        if(txtModelo.getText().toString().trim().length() == 0) {
            if(ddlMarca.getSelectedItemPosition()>0)
                txtModelo.setError("O Modelo deve ser preenchido.", dr);
        } else {
            txtModelo.setError(null);
        }

        if(txtCor.getText().toString().trim().length() == 0) {
            if(txtModelo.getText().toString().trim().length()>0)
                txtCor.setError("A Cor do Veiculo deve ser preenchida.", dr);
        } else {
            txtCor.setError(null);
        }

        if(txtAno.getText().toString().trim().length() == 0) {
            if(txtCor.getText().toString().trim().length()>0)
                txtAno.setError("O Ano do Veiculo deve ser preenchida.", dr);
        } else if(txtAno.getText().length() < 4) {
            txtAno.setError("O Ano do Veiculo deve ter um formato valido, ex: 2008.", dr);
        } else {
            txtAno.setError(null);
        }

        // Capacity is optional, but when filled it must be digits only: "2000" passes and "2000
        // TN" gets an error.
        if(txtCapacidade.getText().toString().trim().length() >0 && !TextUtils.isDigitsOnly(txtCapacidade.getText())) {
            txtCapacidade.setError("Apenas numeros são aceitos neste campo.", dr);
        } else {
            txtCapacidade.setError(null);
        }

        // The tracker company is required only while its field is shown, which is while the toggle
        // is on; once hidden its error is cleared so it cannot block the form.
        if(fleEmpresaRastreador.getVisibility() == View.VISIBLE) {
            if(txtEmpresaRastreador.getText().toString().trim().length() == 0) {
                txtEmpresaRastreador.setError("A Empresa do Rastreador deve ser preenchida.", dr);
            } else {
                txtEmpresaRastreador.setError(null);
            }
        } else {
            txtEmpresaRastreador.setError(null);
        }

        Log.e(TAG, "selectedVeiculo: " + selectedVeiculo);

        // The footer is enabled only if no spinner still shows its placeholder text and none of
        // the checked text fields has an error; ANTT and cargo profile are never checked.
        if( selectedVeiculo.equals(lblSpinnerVeiculo) || selectedCarroceria.equals(lblSpinnerCarroceria) ||
                selectedMarca.equals(lblSpinnerMarca) || txtCapacidade.getError() != null ||
                txtPlaca.getError() != null || txtModelo.getError() != null || txtCor.getError() != null || txtAno.getError() != null ||
                txtEmpresaRastreador.getError() != null) {
            setRodapeContinuar(false);
        } else {
            // The plate is saved trimmed and upper-cased with the mask hyphen kept, e.g.
            // "abc-1234" is saved as "ABC-1234".
            veiculo.setPlaca(txtPlaca.getText().toString().trim().toUpperCase());
            veiculo.setVeiculoTipo(selectedVeiculo);
            veiculo.setVeiculoCarroceria(selectedCarroceria);
            veiculo.setMarca(selectedMarca);
            veiculo.setPlaca(txtPlaca.getText().toString().trim().toUpperCase());
            veiculo.setAntt(txtANTT.getText().toString().trim());
            veiculo.setModelo(txtModelo.getText().toString().trim());
            veiculo.setCor(txtCor.getText().toString().trim());
            veiculo.setAno(txtAno.getText().toString().trim());
            veiculo.setCapacidade(txtCapacidade.getText().toString().trim());
            veiculo.setPerfilCarga(txtPerfilCarga.getText().toString().trim());
            veiculo.setRastreador(bRastreador);
            veiculo.setEmpresaRastreador(txtEmpresaRastreador.getText().toString().trim());
            // The validated record goes back into the application so later steps and
            // preencheCampos read these values.
            cadastro.setVeiculo(veiculo);
            cadastro.setValidado(true);
            manager.setCadastro(cadastro);
            setRodapeContinuar(true);
        }

    }

    /**
     * Runs on the worker thread. It uses the vehicle types cached in the application and fetches
     * and caches them only when the cache is null or empty; the placeholder goes first, followed
     * by one description per type.
     */
    private void MontaComboTiposVeiculo() {
        dsTiposVeiculos = new ArrayList<String>();
        if (manager != null) {
            List<TipoVeiculo> tiposVeiculo = manager.getTiposVeiculo();
            if (tiposVeiculo == null || tiposVeiculo.size() == 0) {
                tiposVeiculo = TipoVeiculoDAL.GetTiposVeiculo();
                manager.setTiposVeiculo(tiposVeiculo);
                if (tiposVeiculo.size() == 0)
                    Crashlytics.log("Cadastro_3_Veiculo, Cadastro_3. MontaComboTiposVeiculo(). tiposVeiculo.size() == 0");
            }

            dsTiposVeiculos.add(lblSpinnerVeiculo);
            if (tiposVeiculo != null) {
                for (TipoVeiculo tp : tiposVeiculo) {
                    dsTiposVeiculos.add(tp.getDescricao());
                }
            }
        }
    }

    /**
     * Same caching pattern as the vehicle types, for body types; the placeholder is added before
     * the manager check, so the list always has at least one item.
     */
    private void MontaComboTiposCarroceria() {
        dsTiposCarroceria = new ArrayList<String>();
        dsTiposCarroceria.add(lblSpinnerCarroceria);
        if (manager != null) {
            List<TipoCarroceria> tiposCarroceria = manager.getTiposCarroceria();
            if (tiposCarroceria == null || tiposCarroceria.size() == 0) {
                tiposCarroceria = TipoCarroceriaDAL.GetTiposCarroceria();
                if (tiposCarroceria.size() == 0)
                    Crashlytics.log("Cadastro_3_Veiculo, Cadastro_3. MontaComboTiposCarroceria(). tiposCarroceria.size() == 0");
                manager.setTiposCarroceria(tiposCarroceria);
            }
            if(tiposCarroceria != null)
                for (TipoCarroceria tc : tiposCarroceria) {
                    dsTiposCarroceria.add(tc.getDescricao());
                }
        }
    }

    /**
     * Same caching pattern for brands: the placeholder is at index 0 and descriptions follow in
     * the order the cache or VeiculoDAL returns them.
     */
    private void MontaComboMarcas() {
        marcasVeiculo = new ArrayList<String>();
        marcasVeiculo.add(lblSpinnerMarca);
        if (manager != null) {
            List<Marca> marcas = manager.getMarcas();
            if (marcas == null || marcas.size() == 0) {
                marcas = VeiculoDAL.getMarcasAll();
                if (marcas.size() == 0)
                    Crashlytics.log("Cadastro_3_Veiculo, Cadastro_3. MontaComboMarcas(). marcas.size() == 0");
                manager.setMarcas(marcas);
            }

            if(marcas != null)
                for (Marca tc : marcas) {
                    marcasVeiculo.add(tc.getDescricao());
                }
        }
    }

    /**
     * Sets the title and an up arrow whose home action opens MainActivity; if the layout has no
     * action bar this is only logged.
     */
    private void FormataActionBar() {
        actionBar = (ActionBar) findViewById(R.id.actionbar);

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getResources().getString(R.string.lblTituloVeiculo));
            Intent i = new Intent(this, MainActivity.class);
            actionBar.setHomeAction(new ActionBar.IntentAction(this, i, com.alrolor.libs.R.drawable.ic_back));
        } else {
            Util.LogAlrolor(this, "FormataActionBar", "actionBar == NULL", Util.TipoLog.NULL);
        }
    }

    /**
     * Back finishes this screen and returns true so the system takes no other action; other keys
     * get the default handling.
     */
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

    /**
     * Called on cadastraVeiculo's worker thread after a successful save. It logs in with the
     * sign-up e-mail and the MD5 of the password, and only for a connected TRANSPORTADOR login
     * stores the credentials and the returned user JSON in the local DB; every other outcome,
     * including no connection or missing e-mail or password, does nothing.
     */
    public void fazLogin() {
        Log.v(TAG, "fazLogin()");
        if (WebService.conexaoOk())
            if (cadastro.getEmail() != null && cadastro.getSenha() != null) {

                Login login = new Login();
                login = LoginDAL.getLoginSite(cadastro.getEmail(), Util.md5(cadastro.getSenha()));

                if (login.getStatus() == StatusLogin.CONECTADO) {
                    TipoUsuario tipoUsuario = login.getTipoUsuario();
                    if (tipoUsuario == TipoUsuario.TRANSPORTADOR) {
                        manager.getDB().setCredenciais(new Credenciais(cadastro.getEmail(), Util.md5(cadastro.getSenha())));
                        manager.getDB().setUsuario(login.getJson(), cadastro.getEmail(), Util.md5(cadastro.getSenha()));
                    }
                }

            }
    }

    /**
     * Runs when the footer is tapped, which is possible only after ValidaDados has filled veiculo.
     * A loader is shown, then a worker thread posts the vehicle for the Cadastro's user code and
     * sends the outcome to the handler.
     */
    public void cadastraVeiculo() {
        spinKitProgressBar = Util.showProgressDialog(
                Cadastro_3_Veiculo.this,
                spinKitProgressBar,
                R.string.msg_cadastro_cadastrando_veiculo);

        new Thread(new Runnable() {
            public void run() {

                if (WebService.conexaoOk()) {

                    int codusuario = cadastro.getCodUsuario();
                    boolean retorno_cadastro = VeiculoDAL.CadastraVeiculo(codusuario, veiculo);

                    Message m = new Message();
                    Bundle b = new Bundle();

                    // On success the login attempt runs before the message is posted, so the
                    // success dialog comes only after the stored credentials are written.
                    if (retorno_cadastro) {
                        b.putString("MENSAGEM_DIALOG", "Veículo com placa " + veiculo.getPlaca() + " cadastrado satisfatoriamente.");
                        b.putBoolean("COMPLETADO", true);
                        fazLogin();
                    } else {
                        b.putString("MENSAGEM_DIALOG", "Não foi possível cadastrar este veiculo, verifique os dados informados e tente novamente.");
                    }

                    m.setData(b);
                    m.what = MOSTRAR_MENSAGEM;
                    handler.sendMessage(m);
                } else {
                    // Without a connection nothing is sent; the handler closes the loader and
                    // shows the no-connection dialog.
                    handler.sendEmptyMessage(SEM_CONEXAO);
                }
            }
        }).start();
    }
}
