/*
 * First step of the registration flow: an activity that collects name, e-mail, password, CPF or
 * CNPJ, up to five phone numbers, a freight-card toggle and, for carriers, a birth date, then
 * registers the user through a web service and logs in. The Cadastro object taken from the
 * application is the shared state: each passing ValidaDados run copies the form into it and stores
 * it back, and the registration thread reads it. The validation text watcher on each field and the
 * toggle call ValidaDados, which marks field errors and enables the footer button only when none
 * remain. The button runs cadastraUsuario on a worker thread, which reports back through the
 * Handler; on success a confirmed dialog opens Cadastro_2_Endereco.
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
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.markupartist.android.widget.ActionBar;
import com.alrolor.Dal.LoginDAL;
import com.alrolor.Dal.UsuarioDAL;
import com.alrolor.Dal.WebService;
import com.alrolor.Enums.RetornoPadrao;
import com.alrolor.Enums.StatusLogin;
import com.alrolor.Enums.TipoPerfil;
import com.alrolor.Enums.TipoUsuario;
import com.alrolor.Enums.TrackerName;
import com.alrolor.Masks.Mask;
import com.alrolor.Models.Anunciante;
import com.alrolor.Models.Cadastro;
import com.alrolor.Models.Credenciais;
import com.alrolor.Models.Login;
import com.alrolor.Models.Transportador;
import com.alrolor.alrolorFunctions.CpfCnpj;
import com.alrolor.alrolorFunctions.GeneratorData;
import com.alrolor.alrolorFunctions.GeneratorPerson;
import com.alrolor.alrolorFunctions.AlrolorApplication;
import com.alrolor.polifreteandroid.MainActivity;
import com.alrolor.polifreteandroid.R;
import com.alrolor.polifreteandroid.Util;
import com.wrapp.floatlabelededittext.FloatLabeledEditText;
import com.zcw.togglebutton.ToggleButton;

import io.fabric.sdk.android.Fabric;

/**
 * Acts as the click listener only for lblTrocar and lblAddTelefone; the footer button gets its own
 * anonymous listener in setRodapeClickListener.
 */
public class Cadastro_1_Usuario extends AppCompatActivity implements View.OnClickListener {

	/**
	 * Extras bundle read in init; it can be null, and that case selects a carrier registration.
	 */
	private Bundle bundle;
	private RelativeLayout rlCartaoFrete;
	private EditText txtCpf, txtCnpj, txtTelefone, txtTelefone1, txtTelefone2,
			txtTelefone3, txtTelefone4;
	private EditText txtDataNascimento;
	private FloatLabeledEditText fleCpf, fleCnpj;
	private FloatLabeledEditText fleDataNascimento;
	private TextView txtNome, txtEmail, tvTipoCadastro, lblTrocar,
			lblAddTelefone;
	private TextView txtSenha, txtConfSenha;

	private AlrolorApplication manager = null;
	private Dialog spinKitProgressBar = null;
	/**
	 * Replaced in init by the application's shared instance, so later screens see what this one
	 * writes through manager.setCadastro.
	 */
	private Cadastro cadastro = new Cadastro();
	/**
	 * init always overwrites this with ANUNCIANTE or TRANSPORTADOR, so the NENHUM checks in
	 * initView only log.
	 */
	private TipoUsuario tipoUsuario = TipoUsuario.NENHUM;
	/**
	 * Null until getRodape inflates the footer, so setRodapeContinuar can only run after that.
	 */
	private Button btnRodapeContinuar = null;
	private ToggleButton tglCartaoFrete;
	/**
	 * Holds -2 until the toggle is first changed, then 1 for on and 0 for off, the same value
	 * written to cadastro.
	 */
	private int bCartaoFrete = -2; // Indefinido
	private String TAG = "Cadastro_1";

	/**
	 * Message codes read by the Handler; each names one kind of result posted from the worker
	 * thread.
	 */
	private final int SEM_CONEXAO = 1;
	private final int MOSTRAR_MENSAGEM = 4;
	private final int ERROR_NO_SISTEMA = 5;
	private final int VALIDA_CAMPOS = 6;

	/**
	 * Bundle key under which showErro stores the numeric error code for the Handler to show.
	 */
	private final String ERROR_NO_SISTEMA_MSG = "MENSAGEM_ERROR_SISTEMA";

	/**
	 * Must run before initView, because initView and initCalendario read both cadastro and
	 * tipoUsuario set here.
	 */
	private void init() {

		manager = (AlrolorApplication) this.getApplication();
		cadastro = manager.getCadastro();

		if (cadastro == null) {
			Crashlytics.log(TAG + ", Cadastro_1. init(). cadastro == null");
		}

		// Primeira tela do cadastro. tipoUsuario 1 = anunciante, demais = transportador
		bundle = this.getIntent().getBundleExtra("bundle");
		// A null bundle is only recorded in Crashlytics; the branch below then treats it as a
		// carrier.
		if (bundle == null) {
			Crashlytics.setString("bundle", null);
		}

		// The default of 1 means a bundle without a "tipoUsuario" key counts as an advertiser;
		// only a bundle with another value, or no bundle, yields TRANSPORTADOR.
		if (bundle != null && bundle.getInt("tipoUsuario", 1) == 1) {
			tipoUsuario = TipoUsuario.ANUNCIANTE;
		} else {
			tipoUsuario = TipoUsuario.TRANSPORTADOR;
		}

		// Stored on the shared Cadastro so initCalendario and ValidaDados can read the user type
		// from it.
		cadastro.setTipoUsuario(tipoUsuario);
	}

	/**
	 * Sends an analytics screen view on every resume; manager is already set because onCreate runs
	 * init first.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Tracker t = manager.getTracker(TrackerName.APP_TRACKER);
		// Set screen name.
		t.setScreenName("Cadastro - Usuario");
		// Send a screen view.
		t.send(new HitBuilders.ScreenViewBuilder().build());
	}

	/**
	 * Order matters: Crashlytics is set up first so later logs reach it, the layout must be set
	 * before any findViewById, and init must fill cadastro and tipoUsuario before the views read
	 * them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set up Crashlytics, always enabled
		Crashlytics crashlyticsKit = new Crashlytics.Builder()
				.core(new CrashlyticsCore.Builder().disabled(false)
						.build()).build();

		// Initialize Fabric with crashlytics.
		Fabric.with(this, crashlyticsKit);

		setContentView(R.layout.activity_cadastro_1);

		this.init();
		FormataActionBar();
		// Views, footer and watchers are set up once, not on every return to the screen.
		initView();

	}

	/**
	 * Looks up all views, attaches masks, watchers and listeners, chooses CPF or CNPJ by user
	 * type, then disables the footer button; in debug builds it finally fills the form with
	 * generated data.
	 */
	private void initView() {

		lblTrocar = (TextView) findViewById(R.id.lblTrocar);
		tvTipoCadastro = (TextView) findViewById(R.id.tvTipoCadastro);

		txtNome = (TextView) findViewById(R.id.txtNome);
		txtEmail = (TextView) findViewById(R.id.txtEmail);
		txtSenha = (TextView) findViewById(R.id.txtSenha);
		txtConfSenha = (TextView) findViewById(R.id.txtConfSenha);

		txtCpf = (EditText) findViewById(R.id.txtCPF);
		txtCnpj = (EditText) findViewById(R.id.txtCNPJ);
		fleCpf = (FloatLabeledEditText) findViewById(R.id.fleCpf);
		fleCnpj = (FloatLabeledEditText) findViewById(R.id.fleCnpj);

		txtTelefone = (EditText) findViewById(R.id.txtTelefone);
		txtTelefone1 = (EditText) findViewById(R.id.txtTelefone1);
		txtTelefone2 = (EditText) findViewById(R.id.txtTelefone2);
		txtTelefone3 = (EditText) findViewById(R.id.txtTelefone3);
		txtTelefone4 = (EditText) findViewById(R.id.txtTelefone4);

		tglCartaoFrete = (ToggleButton) findViewById(R.id.tglCartaoFrete);
		rlCartaoFrete = (RelativeLayout) findViewById(R.id.rlCartaoFrete);

		// Called first so txtDataNascimento is bound before any watcher can call ValidaDados;
		// while it is null, ValidaDados does nothing.
		initCalendario();

		if (cadastro == null) {
			Crashlytics.log(TAG
					+ ", Cadastro_1.initView(). cadastro == null");
		}

		if (tipoUsuario == TipoUsuario.NENHUM) {
			Crashlytics.log(TAG
					+ ", Cadastro_1.initView(). tipoUsuario == NENHUM");
		}

		// Only carriers get the freight-card row made visible here; other users keep the
		// visibility set by the layout.
		if (tipoUsuario == TipoUsuario.TRANSPORTADOR) {
			rlCartaoFrete.setVisibility(View.VISIBLE);
		}

		if (txtTelefone == null) {
			Crashlytics.setString("initView()", "txtTelefone == null");
		}
		// The pattern is 14 characters with 11 digit slots; ValidaDados accepts a trimmed length
		// of 13 to 15, so a number one digit short of the full pattern still passes.
		txtTelefone.addTextChangedListener(Mask.insert("(##)####-#####",
				txtTelefone));
		txtTelefone1.addTextChangedListener(Mask.insert("(##)####-#####",
				txtTelefone1));
		txtTelefone2.addTextChangedListener(Mask.insert("(##)####-#####",
				txtTelefone2));
		txtTelefone3.addTextChangedListener(Mask.insert("(##)####-#####",
				txtTelefone3));
		txtTelefone4.addTextChangedListener(Mask.insert("(##)####-#####",
				txtTelefone4));

		// The footer must be inflated and added here, before setRodapeContinuar(false) further
		// down, since that call needs btnRodapeContinuar.
		lblAddTelefone = (TextView) findViewById(R.id.lblAddTelefone);
		lblAddTelefone.setOnClickListener(this);
		LinearLayout viewRodape = (LinearLayout) findViewById(R.id.viewRodape);
		viewRodape.addView(getRodape());

		// One shared watcher revalidates the whole form on any edit. TextView calls listeners in
		// the order added, so on phone fields the mask runs before validation, while on CPF and
		// CNPJ validation is registered before the mask.
		txtNome.addTextChangedListener(TextWatcher);
		txtEmail.addTextChangedListener(TextWatcher);
		txtSenha.addTextChangedListener(TextWatcher);
		txtConfSenha.addTextChangedListener(TextWatcher);
		txtCpf.addTextChangedListener(TextWatcher);
		txtCnpj.addTextChangedListener(TextWatcher);

		txtTelefone.addTextChangedListener(TextWatcher);
		txtTelefone1.addTextChangedListener(TextWatcher);
		txtTelefone2.addTextChangedListener(TextWatcher);
		txtTelefone3.addTextChangedListener(TextWatcher);
		txtTelefone4.addTextChangedListener(TextWatcher);

		lblTrocar.setOnClickListener(this);

		Log.e(TAG, "tipoUsuario = " + tipoUsuario.toString());

		// Each LengthFilter equals its mask pattern length: 18 characters for CNPJ and 14 for CPF,
		// so the longer length checks in ValidaDados never see more than that.
		txtCnpj.addTextChangedListener(Mask.insert("##.###.###/####-##",
				txtCnpj));
		InputFilter[] filterCNPJ = new InputFilter[1];
		filterCNPJ[0] = new InputFilter.LengthFilter(18);
		txtCnpj.setFilters(filterCNPJ);
		txtCpf.addTextChangedListener(Mask.insert("###.###.###-##", txtCpf));
		InputFilter[] filterCPF = new InputFilter[1];
		filterCPF[0] = new InputFilter.LengthFilter(14);
		txtCpf.setFilters(filterCPF);

		// Picks the visible document field from the user type; lblTrocar can swap it later, and
		// tvTipoCadastro's text decides TipoPerfil in ValidaDados.
		if (tipoUsuario == TipoUsuario.ANUNCIANTE) {
			tvTipoCadastro.setText("Pessoa Jurídica");
			fleCpf.setVisibility(View.GONE);
			fleCnpj.setVisibility(View.VISIBLE);
		} else if (tipoUsuario == TipoUsuario.TRANSPORTADOR) {
			tvTipoCadastro.setText("Pessoa Física");
			fleCpf.setVisibility(View.VISIBLE);
			fleCnpj.setVisibility(View.GONE);
		} else {
			fleCpf.setVisibility(View.VISIBLE);
			fleCnpj.setVisibility(View.GONE);
			tvTipoCadastro.setText("");
		}

		// Each toggle change writes the flag to the field and to cadastro and then revalidates,
		// which also re-copies the form into the shared object.
		tglCartaoFrete.setOnToggleChanged(new ToggleButton.OnToggleChanged() {

			@Override
			public void onToggle(boolean on) {
				if (on) {
					bCartaoFrete = 1;
					cadastro.setCartaoFrete(1);
				} else {
					bCartaoFrete = 0;
					cadastro.setCartaoFrete(0);
				}

				Log.e(TAG, "tglCartaoFrete.setOnToggleChanged: "
						+ bCartaoFrete);
				ValidaDados();
			}
		});

		// The button starts in the red, non-clickable state until a validation pass finds no
		// errors.
		setRodapeContinuar(false);

		//###############################################
		//Gerador de Dados Falsos
		Log.e(TAG, "manager.isDebug(): " + manager.isDebug());
		// Watchers are already attached, so each setText below triggers a full ValidaDados run.
		if (manager.isDebug()) {
			txtNome.setText(new GeneratorPerson().surname + " " + new GeneratorPerson().givenName);
			txtEmail.setText (new GeneratorData().randomIdentifier() + "@cadastro-teste.example");
			txtSenha.setText ("1234");
			txtConfSenha.setText ("1234");
			txtTelefone.setText ("1155550100");
			txtCpf.setText (new CpfCnpj().geraCpf());
			txtCnpj.setText (new CpfCnpj().geraCnpj());
		}
	}

	/**
	 * Restores the form from a Cadastro already marked as validated, skipping null or blank
	 * values, then revalidates so the button state matches the restored data.
	 */
	@SuppressWarnings("unused")
	private void preencheCampos() {
		if (cadastro == null) {
			Crashlytics.setString("Cadastro_1.preencheCampos()",
					"cadastro == null");
		}
		if (cadastro != null && cadastro.isValidado()) {
			if (cadastro.getNome() != null
					&& cadastro.getNome().toString().trim().length() > 0) {
				txtNome.setText(cadastro.getNome());
			}

			if (cadastro.getCnpjcpf() != null
					&& cadastro.getCnpjcpf().toString().trim().length() > 0) {
				// The same document number goes into both fields so whichever one is visible shows
				// it.
				txtCpf.setText(cadastro.getCnpjcpf());
				txtCnpj.setText(cadastro.getCnpjcpf());
			}

			if (cadastro.getEmail() != null
					&& cadastro.getEmail().toString().trim().length() > 0) {
				txtEmail.setText(cadastro.getEmail());
			}

			if (cadastro.getSenha() != null
					&& cadastro.getSenha().toString().trim().length() > 0) {
				txtSenha.setText(cadastro.getSenha());
				txtConfSenha.setText(cadastro.getSenha());
			}

			if (cadastro.getTelefone() != null
					&& cadastro.getTelefone().toString().trim().length() > 0) {
				txtTelefone.setText(cadastro.getTelefone());
			}
			if (cadastro.getTelefone1() != null
					&& cadastro.getTelefone1().toString().trim().length() > 0) {
				txtTelefone1.setText(cadastro.getTelefone1());
			}
			if (cadastro.getTelefone2() != null
					&& cadastro.getTelefone2().toString().trim().length() > 0) {
				txtTelefone2.setText(cadastro.getTelefone2());
			}
			if (cadastro.getTelefone3() != null
					&& cadastro.getTelefone3().toString().trim().length() > 0) {
				txtTelefone3.setText(cadastro.getTelefone3());
			}
			if (cadastro.getTelefone4() != null
					&& cadastro.getTelefone4().toString().trim().length() > 0) {
				txtTelefone4.setText(cadastro.getTelefone4());
			}

			// Only the on state is restored; a value of 0 leaves the toggle as it is.
			if (cadastro.getCartaoFrete() == 1) {
				tglCartaoFrete.setToggleOn();
			}
		}
		ValidaDados();
	}

	/**
	 * Both actions only change visibility or labels; the document swap revalidates because
	 * ValidaDados chooses CPF or CNPJ by which field is visible.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lblTrocar:
			// fleCnpj visivel, então cadastro Pessoa Juridica
			if (fleCnpj.getVisibility() == View.VISIBLE) {
				fleCpf.setVisibility(View.VISIBLE);
				fleCnpj.setVisibility(View.GONE);
				tvTipoCadastro.setText("Pessoa Física");
				ValidaDados();
			} else {
				fleCpf.setVisibility(View.GONE);
				fleCnpj.setVisibility(View.VISIBLE);
				tvTipoCadastro.setText("Pessoa Jurídica");
				ValidaDados();
			}
			break;
		//Mostrar mais um campo para preencher telefone
		case R.id.lblAddTelefone:
			// The chain checks from the highest field down, so each tap reveals the field after
			// the last visible one; with fields 1 and 2 shown, a tap shows field 3, and showing
			// field 4 hides the link.
			if (txtTelefone3.getVisibility() == View.VISIBLE) {
				txtTelefone4.setVisibility(View.VISIBLE);
				txtTelefone4.requestFocus();
				lblAddTelefone.setVisibility(View.GONE);
			} else if (txtTelefone2.getVisibility() == View.VISIBLE) {
				txtTelefone3.setVisibility(View.VISIBLE);
				txtTelefone3.requestFocus();
			} else if (txtTelefone1.getVisibility() == View.VISIBLE) {
				txtTelefone2.setVisibility(View.VISIBLE);
				txtTelefone2.requestFocus();
			} else {
				txtTelefone1.setVisibility(View.VISIBLE);
				txtTelefone1.requestFocus();
			}
			break;
		}
	}

	/**
	 * Inflates the footer without a parent, which the lint suppression covers, and wires its
	 * button before returning the view for initView to add.
	 */
	@SuppressLint("InflateParams") private View getRodape() {
		LayoutInflater inflater = (LayoutInflater) Cadastro_1_Usuario.this.getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.fragment_cadastro_rodape, null);
		btnRodapeContinuar = (Button) v.findViewById(R.id.btnRodapeContinuar);

		setRodapeClickListener();

		return v;
	}

	/**
	 * Registration starts only through this button; setRodapeContinuar controls whether taps reach
	 * it.
	 */
	private void setRodapeClickListener() {
		btnRodapeContinuar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cadastraUsuario();
			}
		});
	}

	/**
	 * Clickability, label and colour always change together: true gives the continue text on blue,
	 * false the invalid-fields text on red.
	 */
	private void setRodapeContinuar(boolean acao) {
		btnRodapeContinuar.setClickable(acao);
		if (acao) {
			//Cadastro correto
			btnRodapeContinuar.setText(Cadastro_1_Usuario.this.getResources()
					.getString(R.string.cadastro_rodape_continuar));
			btnRodapeContinuar.setBackground(Util.getDrawable(
					getApplicationContext(), R.drawable.botao_azul_action));
		} else {
			btnRodapeContinuar
					.setText(Cadastro_1_Usuario.this.getResources().getString(
							R.string.cadastro_rodape_campos_invalidos));
			btnRodapeContinuar.setBackground(Util.getDrawable(
					getApplicationContext(), R.drawable.botao_vermelho_action));
		}
	}

	/**
	 * Recomputes every field's error from scratch and, when no visible field has an error, copies
	 * the form into cadastro, marks it validated, stores it in the application and enables the
	 * button. Errors for empty fields wait until the preceding field has content, so hints appear
	 * as the user fills the form top to bottom.
	 */
	private void ValidaDados() {

		// setError with a drawable needs the drawable's bounds set, otherwise the icon has no
		// size.
		Drawable drawable = Util.getDrawable(getApplicationContext(), R.drawable.status_error);
		drawable.setBounds(0, 0,
				drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight());

		// Any unbound field makes the whole method a no-op; txtDataNascimento is the last one
		// bound, by initCalendario.
		if (txtNome != null && txtDataNascimento != null && txtEmail != null
				&& txtTelefone != null && txtTelefone1 != null
				&& txtTelefone2 != null && txtTelefone3 != null
				&& txtTelefone4 != null && txtSenha != null
				&& txtConfSenha != null) {
			// Nome
			if (txtNome.getText().toString().trim().length() == 0) {
				txtNome.setError("O Nome completo devem ser preenchidos.",
						drawable);
			} else if (txtNome.getText().toString().trim().length() > 50) {
				txtNome.setError("O Nome está muito grande.", drawable);
			} else if (txtNome.getText().toString().trim().contains(" ") == false) {
				txtNome.setError(
						"O Nome precisa estar completo (Nome e sobrenome).",
						drawable);
			} else {
				txtNome.setError(null);
			}

			// E-mail
			if (txtEmail.getText().toString().trim().length() > 100) {
				txtEmail.setError("O E-mail está muito grande.", drawable);
			} else if (Util.isValidEmail(txtEmail.getText().toString()
					.trim()) == false) {
				// An invalid e-mail is flagged only once the name holds a space; otherwise the
				// field keeps whatever error it had.
				if (txtNome.getText().toString().trim().length() > 0
						&& txtNome.getText().toString().trim()
								.contains(" ") == true) {
					txtEmail.setError(
							"O E-mail precisa de um formato valido, exemplo: usuario@exemplo.example",
							drawable);
				}
			} else {
				txtEmail.setError(null);
			}

			// CPF
			if (fleCpf.getVisibility() == View.VISIBLE) {
				// An empty CPF is flagged only after an e-mail is typed; a non-empty one goes
				// through the check-digit test in VerificaDocumento.
				if (txtCpf.getText().toString().trim().length() == 0) {
					if (txtEmail.getText().toString().trim().length() > 0) {
						txtCpf.setError(
								"O CPF deve ser preenchido apenas com digitos numericos.",
								drawable);
					}
				} else if (txtCpf.getText().toString().trim().length() > 20) {
					txtCpf.setError("O CPF está muito grande.", drawable);
					// invalido ou 0
				} else if (VerificaDocumento() == false) {
					txtCpf.setError("O numero CPF e inválido.", drawable);
				} else {
					txtCpf.setError(null);
				}
			} else {
				// CNPJ
				if (txtEmail.getText().toString().trim().length() > 0
						&& txtCnpj.getText().toString().trim().length() == 0) {
					if (txtEmail.getText().toString().trim().length() > 0) {
						txtCnpj.setError(
								"O CNPJ deve ser preenchido apenas com digitos numericos.",
								drawable);
					}
				} else if (txtCnpj.getText().toString().trim().length() > 20) {
					txtCnpj.setError("O CNPJ está muito grande.", drawable);
					// invalido ou 0
				} else if (VerificaDocumento() == false) {
					txtCnpj.setError("O numero CNPJ e inválido.", drawable);
				} else {
					txtCnpj.setError(null);
				}
			}

			// Telefone Residencial
			if (txtTelefone.getText().toString().trim().length() == 0) {
				if (txtCpf.getText().toString().trim().length() > 1
						|| txtCnpj.getText().toString().trim().length() > 1) {
					txtTelefone
							.setError(
									"O numero de Telefone deve ser preenchido com o DDD da sua cidade.",
									drawable);
				}
			} else if (txtTelefone.getText().toString().trim().length() > 15) {
				txtTelefone
						.setError("O numero de Telefone está muito grande.",
								drawable);
			} else if (txtTelefone.getText().toString().trim().length() < 13) {
				txtTelefone.setError(
						"O numero de Telefone não esta completo.", drawable);
			} else {
				txtTelefone.setError(null);
			}

			// Telefone 1 a 4
			if (txtTelefone1.getText().toString().trim().length() > 0) {
				if (txtTelefone1.getText().toString().trim().length() > 15) {
					txtTelefone1
							.setError(
									"O numero de Telefone está muito grande.",
									drawable);
				} else if (txtTelefone1.getText().toString().trim()
						.length() < 13) {
					txtTelefone1.setError(
							"O numero de Telefone não esta completo.",
							drawable);
				} else {
					txtTelefone1.setError(null);
				}
			} else {
				txtTelefone1.setError(null);
			}

			if (txtTelefone2.getText().toString().trim().length() > 0) {
				if (txtTelefone2.getText().toString().trim().length() > 15) {
					txtTelefone2
							.setError(
									"O numero de Telefone está muito grande.",
									drawable);
				} else if (txtTelefone2.getText().toString().trim()
						.length() < 13) {
					txtTelefone2.setError(
							"O numero de Telefone não esta completo.",
							drawable);
				} else {
					txtTelefone2.setError(null);
				}
			} else {
				txtTelefone2.setError(null);
			}

			if (txtTelefone3.getText().toString().trim().length() > 0) {
				if (txtTelefone3.getText().toString().trim().length() > 15) {
					txtTelefone3
							.setError(
									"O numero de Telefone está muito grande.",
									drawable);
				} else if (txtTelefone3.getText().toString().trim()
						.length() < 13) {
					txtTelefone3.setError(
							"O numero de Telefone não esta completo.",
							drawable);
				} else {
					txtTelefone3.setError(null);
				}
			} else {
				txtTelefone3.setError(null);
			}

			if (txtTelefone4.getText().toString().trim().length() > 0) {
				if (txtTelefone4.getText().toString().trim().length() > 15) {
					txtTelefone4
							.setError(
									"O numero de Telefone está muito grande.",
									drawable);
				} else if (txtTelefone4.getText().toString().trim()
						.length() < 13) {
					txtTelefone4.setError(
							"O numero de Telefone não esta completo.",
							drawable);
				} else {
					txtTelefone4.setError(null);
				}
			} else {
				txtTelefone4.setError(null);
			}

			// Senha
			if (txtSenha.getText().toString().trim().length() == 0) {
				if (txtTelefone.getText().toString().trim().length() > 0) {
					txtSenha.setError("A Senha deve ser preenchido.",
							drawable);
				}
			} else if (txtSenha.getText().toString().trim().length() < 4) {
				txtSenha.setError(
						"A Senha deve conter no minimo de 4 caracteres.",
						drawable);
			} else {
				txtSenha.setError(null);
			}

			// Confirmar Senha
			if (txtSenha.length() > 3
					&& txtSenha.getText().toString().trim()
							.equals(txtConfSenha.getText().toString().trim()) == false) {
				txtConfSenha
						.setError(
								"A Confirmação de Senha deve ser identica a Senha.",
								drawable);
			} else {
				txtConfSenha.setError(null);
			}

			// Birth date is checked only for carriers; for others initCalendario cleared its
			// error, so the final check below passes.
			if (tipoUsuario == TipoUsuario.TRANSPORTADOR) {
				// Data de Nascimento * Obrigatorio para Transportadores
				if (txtDataNascimento.getText().toString().trim().length() == 0) {
					if (txtSenha.getText().toString().trim().length() > 0) {
						txtDataNascimento
								.setError("A Data de nascimento deve ser preenchida.",
										drawable);
					}
				} else if (!Util.isAValidDDMMYYYYDate(txtDataNascimento
						.getText().toString().trim())) {
					txtDataNascimento
							.setError("A Data de nascimento deve ser preenchida no formato 01/01/2016.",
									drawable);
				} else {
					txtDataNascimento.setError(null);
				}
			}

			// Validando a cadastro
			if (txtNome.getError() != null) {
				setRodapeContinuar(false);
			} else if (txtEmail.getError() != null) {
				setRodapeContinuar(false);
			} else if ((fleCpf.getVisibility() == View.VISIBLE ? txtCpf
					.getError() : txtCnpj.getError()) != null) {
				setRodapeContinuar(false);
			} else if (txtTelefone.getError() != null) {
				setRodapeContinuar(false);
			} else if (txtTelefone1.getError() != null) {
				setRodapeContinuar(false);
			} else if (txtTelefone2.getError() != null) {
				setRodapeContinuar(false);
			} else if (txtTelefone3.getError() != null) {
				setRodapeContinuar(false);
			} else if (txtTelefone4.getError() != null) {
				setRodapeContinuar(false);
			} else if (txtSenha.getError() != null) {
				setRodapeContinuar(false);
			} else if (txtConfSenha.getError() != null) {
				setRodapeContinuar(false);
			} else if (txtDataNascimento.getError() != null) {
				setRodapeContinuar(false);
			} else {
				// TIPO DE PERFIL
				cadastro.setTipoPerfil(this.tvTipoCadastro.getText().equals("Pessoa Jurídica") ? TipoPerfil.PESSOA_JURIDICA
						: TipoPerfil.PESSOA_FISICA);
				// FIM TIPO DE PERFIL

				cadastro.setNome(txtNome.getText().toString().trim());
				cadastro.setEmail(txtEmail.getText().toString().trim());
				// Pega o valor não importa onde ele esteja.
				String cpfCnpj = Mask
						.unmask(fleCpf.getVisibility() == View.VISIBLE ? txtCpf
								.getText().toString().trim() : txtCnpj
								.getText().toString().trim());
				cadastro.setCnpjcpf(cpfCnpj);

				cadastro.setTelefone(Mask.unmask(txtTelefone.getText()
						.toString().trim()));
				cadastro.setTelefone1(Mask.unmask(txtTelefone1.getText()
						.toString().trim()));
				cadastro.setTelefone2(Mask.unmask(txtTelefone2.getText()
						.toString().trim()));
				cadastro.setTelefone3(Mask.unmask(txtTelefone3.getText()
						.toString().trim()));
				cadastro.setTelefone4(Mask.unmask(txtTelefone4.getText()
						.toString().trim()));
				cadastro.setSenha(txtSenha.getText().toString().trim());
				// Non-carriers get an empty birth date, so a value typed while hidden is not kept.
				if (cadastro.getTipoUsuario() == TipoUsuario.TRANSPORTADOR) {
					cadastro.setDataNascimento(txtDataNascimento.getText()
							.toString().trim());
				} else {
					cadastro.setDataNascimento("");
				}

				// Marking it validated lets preencheCampos restore it, and storing it in the
				// application shares it with the next screens and the registration thread.
				cadastro.setValidado(true);

				manager.setCadastro(cadastro);

				setRodapeContinuar(true);
			}
		}
	}

	/**
	 * Chooses CPF or CNPJ by visibility, the same rule ValidaDados uses, and checks the unmasked
	 * digits.
	 */
	private boolean VerificaDocumento() {
		Log.d(TAG, "VerificaDocumento()");
		if (fleCpf.getVisibility() == View.VISIBLE) {
			return Util.isCPF(Mask.unmask(txtCpf.getText().toString()));
		} else {
			return Util.isCNPJ(Mask.unmask(txtCnpj.getText().toString()));
		}
	}

	// #########################################################################################################

	private void FormataActionBar() {
		// The home action goes to MainActivity with a back icon; a missing action bar is only
		// logged.
		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle(getResources().getString(
					R.string.lblTituloCadastro));
			actionBar.setHomeAction(new ActionBar.IntentAction(this, new Intent(this,
					MainActivity.class), com.alrolor.libs.R.drawable.ic_back));
		} else {
			Util.LogAlrolor(this, "FormataActionBar", "actionBar == NULL",
					Util.TipoLog.NULL);
		}
	}

	// ##################################################################################################
	// WEB SERVICES
	private void cadastraUsuario() {
		// The progress dialog stays up until the Handler dismisses it for one of the results
		// posted below.
		spinKitProgressBar = Util.showProgressDialog(this, spinKitProgressBar,
				R.string.msg_cadastro_cadastrando_usuario);
		// Network calls run off the main thread; all UI work is handed to the Handler through
		// messages.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (WebService.conexaoOk()) {
					// With an empty e-mail nothing is sent and no message is posted.
					if (cadastro.getEmail().length() > 0) {
						Message m = new Message();
						Bundle b = new Bundle();
						RetornoPadrao retorno = UsuarioDAL
								.CadastraUsuario(cadastro);
						// Each known failure code maps to its own message; any other non-success
						// code gets the generic retry message.
						if (retorno != RetornoPadrao.SUCESSO) {
							if (retorno == RetornoPadrao.EMAIL_INVALIDO) {
								b.putString(
										"MENSAGEM_DIALOG",
										"E-mail inválido, por favor digite um email valido!");
							} else if (retorno == RetornoPadrao.EMAIL_REPETIDO) {
								b.putString(
										"MENSAGEM_DIALOG",
										"O E-mail informado já foi cadastrado, por favor digite outro ou faça login!");
							} else if (retorno == RetornoPadrao.CPFCNPJ_REPETIDO) {
								b.putString(
										"MENSAGEM_DIALOG",
										"O CPF ou CNPJ informado já foi cadastrado, por favor digite outro ou faça login!");
							} else if (retorno == RetornoPadrao.ERRO) {
								b.putString("MENSAGEM_DIALOG",
										"Não foi possível realizar o cadastro, tente novamente.");
							} else {
								b.putString("MENSAGEM_DIALOG",
										"Não foi possível realizar o cadastro, tente novamente.");
							}
						} else {
							// fazLogin runs on this same thread; on success it posts VALIDA_CAMPOS
							// before the MOSTRAR_MENSAGEM sent below, so the Handler revalidates
							// first, in arrival order.
							fazLogin();
							// Without a user code the login failed and fazLogin has shown its
							// error; the registration does not go on.
							if (cadastro.getCodUsuario() <= 0) {
								return;
							}
							b.putBoolean("COMPLETADO", true);
							b.putString("MENSAGEM_DIALOG",
									"Cadastro de usuario realizado satisfatoriamente.");
						}
						m.setData(b);
						m.what = MOSTRAR_MENSAGEM;
						// A message without COMPLETADO just shows the error text; with it, the
						// Handler starts the move to the next screen.
						handler.sendMessage(m);
					}
				} else { // sem WEB
					handler.sendEmptyMessage(SEM_CONEXAO);
				}
			}
		}).start();
	}

	/**
	 * Logs in with the e-mail and the MD5 of the password, and stores the user code in cadastro.
	 * It runs on the worker thread, so it reports errors only through showErro and the Handler.
	 */
	public void fazLogin() {
		Log.v(TAG, "fazLogin()");
		if (WebService.conexaoOk() && cadastro.getEmail() != null
				&& Util.md5(cadastro.getSenha()) != null) {
			Login login = new Login();
			login = LoginDAL.getLoginSite(cadastro.getEmail(),
					Util.md5(cadastro.getSenha()));
			if (login.getStatus() == StatusLogin.CONECTADO) {
				TipoUsuario tipoUsuario = login.getTipoUsuario();
				int codUsuario = 0;

				// Only the advertiser path saves credentials and the login JSON in the local
				// database; a carrier only gets its code read.
				if (tipoUsuario == TipoUsuario.ANUNCIANTE) {
					Anunciante anunciante = new Anunciante(login);
					codUsuario = anunciante.getCodigo();
					manager.getDB().setCredenciais(
							new Credenciais(cadastro.getEmail(), Util.md5(cadastro.getSenha())));
					manager.getDB().setUsuario(login.getJson(),
							cadastro.getEmail(), Util.md5(cadastro.getSenha()));
				} else if (tipoUsuario == TipoUsuario.TRANSPORTADOR) {
					Transportador transportador = new Transportador(login);
					codUsuario = transportador.getCodigo();
				} else {
					// An unknown user type posts error 301 and leaves codUsuario at 0, so no code
					// is stored and cadastraUsuario stops.
					showErro(301);
				}

				// A non-positive code is only logged, and cadastraUsuario then returns without
				// posting a success message.
				if (codUsuario > 0) {
					cadastro.setCodUsuario(codUsuario);
					handler.sendEmptyMessage(VALIDA_CAMPOS);
				} else {
					Log.e(TAG, "fazLogin(). codUsuario == 0");
				}

			} else {
				// A login whose status is not CONECTADO posts error 302.
				showErro(302);
			}
		} else {
			showErro(303);
		}
	}

	/**
	 * Posts the code to the Handler, which dismisses the progress dialog and shows a dialog that
	 * includes the number, on the main thread.
	 */
	private void showErro(int codigoErro) {
		Message m = new Message();
		Bundle b = new Bundle();
		b.putInt(ERROR_NO_SISTEMA_MSG, codigoErro);
		m.setData(b);
		m.what = ERROR_NO_SISTEMA;
		handler.sendMessage(m);
	}

	// ##################################################################################################
	// HANDLER
	Handler handler = new Handler() {
		// Runs on the main thread because the Handler is created during activity construction;
		// each branch dismisses or replaces the progress dialog before opening its own dialog.
		@Override
		public void handleMessage(Message msg) {
			try {
				if (msg.what == SEM_CONEXAO) {
					spinKitProgressBar = Util.dismissProgressBar(
							Cadastro_1_Usuario.this, spinKitProgressBar);
					Util.OpenDialog(Cadastro_1_Usuario.this, "ATENÇÃO",
							R.string.sem_conexao);
				} else if (msg.what == MOSTRAR_MENSAGEM) {
					spinKitProgressBar = Util.dismissProgressBar(
							Cadastro_1_Usuario.this, spinKitProgressBar);
					Bundle data = msg.getData();
					String strMsg = data.getString("MENSAGEM_DIALOG");
					// On success a lightbox stays up behind the dialog until the user confirms,
					// then the address screen opens and this activity finishes, so Back does not
					// return here.
					if (data.getBoolean("COMPLETADO")) {
						spinKitProgressBar = Util.showLightboxDialog(Cadastro_1_Usuario.this,
								spinKitProgressBar);
						Util.OpenDialog(Cadastro_1_Usuario.this,
								"Atenção", R.string.msg_cadastro_cadastrado_usuario,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										spinKitProgressBar = Util.dismissProgressBar(
												Cadastro_1_Usuario.this, spinKitProgressBar);

										Intent intent = new Intent(Cadastro_1_Usuario.this,
												Cadastro_2_Endereco.class);
										startActivity(intent);
										finish();
									}
								});
					} else {
						Util.OpenDialog(Cadastro_1_Usuario.this,
								"ATENÇÃO", strMsg);
					}
				} else if (msg.what == ERROR_NO_SISTEMA) {
					spinKitProgressBar = Util.dismissProgressBar(
							Cadastro_1_Usuario.this, spinKitProgressBar);
					// A missing code reads as 0 in the shown message.
					int errorCode = msg.getData().getInt(ERROR_NO_SISTEMA_MSG,
							0);
					Util.OpenDialog(Cadastro_1_Usuario.this,
							"ATENÇÃO", "O sistema agiu de forma inesperada, contate a Alrolor. (Erro: "
							+ errorCode + ")");
				} else if (msg.what == VALIDA_CAMPOS) {
					// Revalidates after login so the shared Cadastro, which now has the user code,
					// is copied and stored again.
					ValidaDados(); // Com ID válido
				}
			} catch (Exception e) {
				// Any exception while handling a message is reported to Crashlytics and replaced
				// by a generic error dialog, so the progress dialog does not stay open.
				e.printStackTrace();
				Crashlytics.logException(e);
				spinKitProgressBar = Util.dismissProgressBar(
						Cadastro_1_Usuario.this, spinKitProgressBar);
				Util.OpenDialog(Cadastro_1_Usuario.this,
						"ATENÇÃO", R.string.msg_erro_desconhecido);
			}
		}
	};

	//###############################################
	// Revalida os campos a cada alteracao de texto
	private TextWatcher TextWatcher = new TextWatcher() {

		// Only the after-change callback is used; one instance serves every field, so any edit
		// reruns the full validation.
		public void afterTextChanged(Editable s) {
			ValidaDados();
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	};

	/**
	 * Binds the birth-date views before initView adds other watchers; for non-carriers it hides
	 * them and clears the error so the final check in ValidaDados does not block.
	 */
	private void initCalendario() {
		Log.e(TAG, "initCalendario(). cadastro.getTipoUsuario(): " + cadastro.getTipoUsuario().toString());
		fleDataNascimento = (FloatLabeledEditText) findViewById(R.id.fleDataNascimento);
		txtDataNascimento = (EditText) findViewById(R.id.txtDataNascimento);

		if (cadastro.getTipoUsuario() != TipoUsuario.TRANSPORTADOR) {
			fleDataNascimento.setVisibility(View.GONE);
			txtDataNascimento.setVisibility(View.GONE);
			txtDataNascimento.setError(null);
		}

		// The date mask has 10 characters, matching the dd/mm/yyyy form that
		// Util.isAValidDDMMYYYYDate checks in ValidaDados.
		txtDataNascimento.addTextChangedListener(Mask.insert("##/##/####",
				txtDataNascimento));
		txtDataNascimento.addTextChangedListener(TextWatcher);
	}

}
