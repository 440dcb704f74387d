/*
 * Holds process-wide state that the app's screens share: the current Transportador, Anunciante and
 * Veiculo, the freight lists and their filter settings, the lookup lists for selection fields, and
 * assorted flags. Only Estado and Cidade persist, in the "BuscarFretes" SharedPreferences; every
 * other field lives in memory on this Application instance and is gone when the process ends. The
 * DatabaseHelper, the Cadastro and the update list are created lazily on first access, and
 * Analytics trackers are built once per TrackerName and cached. Detail navigation works in order:
 * setFretesDetalhe stores a list and a start position, then getFreteDetalhe reads at that position
 * and getProximoFrete advances it.
 */
package com.alrolor.alrolorFunctions;

import android.app.Application;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.model.LatLng;
import com.alrolor.Databases.DatabaseHelper;
import com.alrolor.Enums.TipoUsuario;
import com.alrolor.Enums.TrackerName;
import com.alrolor.Models.Anunciante;
import com.alrolor.Models.Cadastro;
import com.alrolor.Models.FormaPagamento;
import com.alrolor.Models.Frete;
import com.alrolor.Models.Marca;
import com.alrolor.Models.TipoCarroceria;
import com.alrolor.Models.TipoVeiculo;
import com.alrolor.Models.Transportador;
import com.alrolor.Models.Veiculo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AlrolorApplication extends Application {

	private final static String TAG = "AlrolorApplication";

	//Google Analytics
	private static final String PROPERTY_ID = "UA-XXXXXXXX-X";
	public static int GENERAL_TRACKER = 0;
	/**
	 * Java keeps type names and variable names apart, so the TrackerName parameter of getTracker
	 * still means the imported enum, not this String.
	 */
	public static final String TrackerName = "APP_TRACKER";

	// objetos utilizados em todo o aplicativo
	private Transportador transportador;
	private Anunciante anunciante;
	private Veiculo veiculo;
	private List<Frete> fretes;
	private List<Frete> fretesFiltrados;
	private List<Frete> fretesDetalhe;
	private List<Frete> fretesAgente;
	private boolean fretesFiltradosAgente;
	private List<FormaPagamento> formasPagamento;

	/**
	 * Index into fretesDetalhe, starting at 0; getFreteDetalhe, getProximoFrete and
	 * getFretesDetalheHaveMoreFretes all read it.
	 */
	private int freteDetalhePosition = 0;
	/**
	 * Stays null until setUpdateFreteView or getUpdateFreteView first runs; values are appended,
	 * so duplicates are kept.
	 */
	private List<Integer> updateFreteView;

	private boolean isFretesFiltrados;
	/**
	 * The four filter strings start as empty strings rather than null, so their getters can be
	 * used before any setter runs without a null check.
	 */
	private String tipoVeiculoFiltro  = "";
	private String tipoCarroceriaFiltro = "";
	private String especieFiltro = "";
	private String raioFiltro = "";
	/**
	 * Null until setLatLngFiltro is called.
	 */
	private LatLng latlngFiltro;
	private boolean filtrarFretes;
	private boolean filtrarFretesCidade;
	private int codCidadeFiltro;
	
	//dados para a interface de campos / seleção para valores
	private List<TipoVeiculo> tiposVeiculo;
	private List<TipoCarroceria> tiposCarroceria;
	private List<Marca> marcas;
	private boolean msgAgenteConsumida;
	
	private int intervaloNotifSegundos;
	private boolean resetarThreadServico;
	/**
	 * Starts as NENHUM rather than null, so getTipoUsuario has a value before login.
	 */
	private TipoUsuario tipoUsuario = TipoUsuario.NENHUM;
	private Cadastro cadastro;

	private DatabaseHelper dbHelper;
	private boolean gerandoTabelaCidades = false;
	
	private boolean Debug = false;
	private String debugLogin = "";
	
	/**
	 * Starts at -1, which is outside any valid list index.
	 */
	private int itemPositionAction = -1;

	private boolean isClassificandoFretes = false;

	public String getBuscarFreteEstado(){
		// Returns null until setBuscarFreteEstado has been called at least once.
		String SharedEstado = getSharedPreferences("BuscarFretes", MODE_PRIVATE).getString("Estado", null);
		return SharedEstado;
	}

	public void setBuscarFreteEstado(String estado){
		// commit writes synchronously before returning; its boolean result is not checked.
		SharedPreferences.Editor editor = getSharedPreferences("BuscarFretes", MODE_PRIVATE).edit();
		editor.putString("Estado", estado);
		editor.commit();
	}

	public String getBuscarFreteCidade(){
		// Returns null until setBuscarFreteCidade has been called.
		String SharedCidade = getSharedPreferences("BuscarFretes", MODE_PRIVATE).getString("Cidade", null);
		return SharedCidade;
	}

	public void setBuscarFreteCidade(String cidade){
		SharedPreferences.Editor editor = getSharedPreferences("BuscarFretes", MODE_PRIVATE).edit();
		editor.putString("Cidade", cidade);
		editor.commit();
	}



    // -- Getters e Setters -- //
	public Veiculo getVeiculo() { return veiculo; }

	public void setVeiculo(Veiculo veiculo) { this.veiculo = veiculo; }

	/**
	 * True when at least one item follows the current position; with 3 items, position 1 gives 3 >
	 * 2, true, and position 2 gives 3 > 3, false. Throws NullPointerException if fretesDetalhe was
	 * never set.
	 */
	public boolean getFretesDetalheHaveMoreFretes() {
		return this.fretesDetalhe.size() > this.getFreteDetalhePosition()+1;
	}

	/**
	 * The list is set before the position, so both describe the same list once this returns.
	 */
	public void setFretesDetalhe(List<Frete> fretes, int position) {
		this.setFretesDetalhe(fretes);
		this.setFreteDetalhePosition(position);
	}
	public void setFretesDetalhe(List<Frete> fretes) { this.fretesDetalhe = fretes; }
	public void setFreteDetalhePosition(int position) { this.freteDetalhePosition = position; }
	public Frete getFreteDetalhe() {
		Log.e(TAG, "getFreteDetalhe(). fretesDetalhe.size(): " + this.fretesDetalhe.size() + ", freteDetalhePosition: " + freteDetalhePosition);
		// A position at or past the end returns null instead of throwing; a negative position
		// still makes get throw.
		return (this.fretesDetalhe.size() > freteDetalhePosition) ? this.fretesDetalhe.get(freteDetalhePosition) : null;
	}
	public int getFreteDetalhePosition() { return this.freteDetalhePosition; }
	/**
	 * The position is incremented before the read, so it has already moved even if get throws
	 * IndexOutOfBoundsException. The element is read from fretesDetalhe, the list the position
	 * refers to.
	 */
	public Frete getProximoFrete() {
		this.freteDetalhePosition++;
		return this.fretesDetalhe.get(this.freteDetalhePosition);
	}

	/**
	 * Never returns null, and it returns the stored list itself, so changes the caller makes
	 * affect the list here.
	 */
	public List<Integer> getUpdateFreteView() {
		if (this.updateFreteView == null)
			this.updateFreteView = new ArrayList<>();

		Log.e(TAG, "getUpdateFreteView(). updateFreteView.size(): " + this.updateFreteView.size());

		Log.e(TAG, "getUpdateFreteView(). (aft. clear) updateFreteView.size(): " + this.updateFreteView.size());

		return this.updateFreteView;
	}

	/**
	 * Does nothing if no list was created yet; clearing keeps the same object, so anyone holding
	 * it from getUpdateFreteView sees it empty.
	 */
	public void cleanUpdateFreteView() {
		if (this.updateFreteView != null)
			this.updateFreteView.clear();
	}

	public void setUpdateFreteView(int freteToUpdate) {
		Log.e(TAG, "setUpdateFreteView(freteToUpdate: " + freteToUpdate + ")");
		if (this.updateFreteView == null) {
			Log.e(TAG, "setUpdateFreteView(). updateFreteView == null");
			this.updateFreteView = new ArrayList<>();
		}
		// The int is autoboxed to Integer when added.
		this.updateFreteView.add(freteToUpdate);
	}

	public List<Frete> getFretes() { return fretes; }

	public void setFretes(List<Frete> fretes) { this.fretes = fretes; }

	/**
	 * Empties the stored list in place, so any other holder of the same reference, for example a
	 * list passed to setFretesDetalhe, is emptied too. The size check only skips clear on an
	 * already empty list.
	 */
	public void cleanFretes() {
		if (this.fretes != null && this.fretes.size() > 0)
			this.fretes.clear();
	}

    public LatLng getLatLngFiltro() { return latlngFiltro; }

	public void setLatLngFiltro(LatLng latlng) { this.latlngFiltro = latlng; }

	public boolean isFiltrarFretesCidade() { return filtrarFretesCidade; }

	public void setFiltrarFretesCidade(boolean filtrarFretes) { this.filtrarFretesCidade = filtrarFretes; }

	public boolean isFiltrarFretes() { return filtrarFretes; }

	public void setFiltrarFretes(boolean filtrarFretes) { this.filtrarFretes = filtrarFretes; }

	public boolean isFretesFiltrados() { return isFretesFiltrados; }

	public void setIsFretesFiltrados(boolean fretesFiltrados) { this.isFretesFiltrados = fretesFiltrados; }

	public String getTipoVeiculoFiltro() { return tipoVeiculoFiltro; }

	public void setTipoVeiculoFiltro(String tipoVeiculoFiltro) { this.tipoVeiculoFiltro = tipoVeiculoFiltro; }

	public String getTipoCarroceriaFiltro() { return tipoCarroceriaFiltro; }

	public void setTipoCarroceriaFiltro(String tipoCarroceriaFiltro) { this.tipoCarroceriaFiltro = tipoCarroceriaFiltro; }

	public String getEspecieFiltro() { return especieFiltro; }

	public void setEspecieFiltro(String especieFiltro) { this.especieFiltro = especieFiltro; }

	public List<TipoVeiculo> getTiposVeiculo() { return tiposVeiculo; }
	public void setTiposVeiculo(List<TipoVeiculo> tiposVeiculo) { this.tiposVeiculo = tiposVeiculo; }

	public List<TipoCarroceria> getTiposCarroceria() { return tiposCarroceria; }
	public void setTiposCarroceria(List<TipoCarroceria> tiposCarroceria) { this.tiposCarroceria = tiposCarroceria; }

	public List<Marca> getMarcas() { return marcas; }
	public void setMarcas(List<Marca> marcas) { this.marcas = marcas; }
	
	public String getRaioFiltro() { return raioFiltro; }

	public void setRaioFiltro(String raio) { this.raioFiltro = raio; }

	public List<Frete> getFretesAgente() { return fretesAgente; }

	public void setFretesAgente(List<Frete> fretesAgente) { this.fretesAgente = fretesAgente; }

	public boolean isFretesFiltradosAgente() { return fretesFiltradosAgente; }

	public void setFretesFiltradosAgente(boolean fretesFiltradosAgente) { this.fretesFiltradosAgente = fretesFiltradosAgente; }

	public boolean isMsgAgenteConsumida() {	return msgAgenteConsumida; }

	public void setMsgAgenteConsumida(boolean msgAgenteConsumida) {	this.msgAgenteConsumida = msgAgenteConsumida; }	

	public int getIntervaloNotifSegundos() { return intervaloNotifSegundos; }

	public void setIntervaloNotifSegundos(int intervaloNotifSegundos) { this.intervaloNotifSegundos = intervaloNotifSegundos; }

	public boolean isResetarThreadServico() { return resetarThreadServico; }

	public void setResetarThreadServico(boolean resetarThreadServico) { this.resetarThreadServico = resetarThreadServico; }

	public Transportador getTransportador() { return transportador; }

	public void setTransportador(Transportador transportador) { this.transportador = transportador; }

	public Anunciante getAnunciante() { return anunciante; }

	public void setAnunciante(Anunciante anunciante) { this.anunciante = anunciante; }

	public List<FormaPagamento> getFormasPagamento() { return formasPagamento; }

	public void setFormasPagamento(List<FormaPagamento> formasPagamento) {	this.formasPagamento = formasPagamento; }

	public TipoUsuario getTipoUsuario() { return this.tipoUsuario; }

	public void setTipoUsuario(TipoUsuario tipoUsuario) { this.tipoUsuario = tipoUsuario; }
	// -- Fim Getters e Setters -- //

	HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    /**
     * Synchronized so two threads asking for the same key cannot both build a tracker; the first
     * call for a key creates and stores it, and later calls return the cached instance.
     */
    public synchronized Tracker getTracker(TrackerName appTracker) {
		if (!mTrackers.containsKey(appTracker)) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			analytics.getLogger().setLogLevel(0);

			Tracker t = analytics.newTracker(PROPERTY_ID);
			// Turns on advertising ID collection for every tracker this method creates.
			t.enableAdvertisingIdCollection(true);
			mTrackers.put(appTracker, t);
		}
		
		return mTrackers.get(appTracker);
	}
    
    /**
     * Builds one DatabaseHelper on first call and reuses it after that; this method is not
     * synchronized.
     */
    public DatabaseHelper getDB() {
    	if (dbHelper == null)
    		dbHelper = new DatabaseHelper(this);
    	return dbHelper;
    }
    
    public void setDB() { }
    
    /**
     * Never returns null; after setCadastro(null), the next call creates a fresh Cadastro.
     */
    public Cadastro getCadastro() {
    	if (cadastro == null)
    		cadastro = new Cadastro();
    	return cadastro;
    }
    
    public void setCadastro(Cadastro cadastro) { this.cadastro = cadastro; }

	public boolean isGerandoTabelaCidades() {
		return gerandoTabelaCidades;
	}

	public void setGerandoTabelaCidades(boolean gerandoTabelaCidades) {
		this.gerandoTabelaCidades = gerandoTabelaCidades;
	}

	public boolean isDebug() {
		return Debug;
	}

	public void setDebug(boolean debug) {
		// Writes the field named Debug, whose capital letter sets it apart from the parameter
		// debug.
		Debug = debug;
	}

	public String getDebugLogin() {
		return debugLogin;
	}

	public void setDebugLogin(String debugLogin) {
		this.debugLogin = debugLogin;
	}

	public int getItemPositionAction() {
		return itemPositionAction;
	}

	public void setItemPositionAction(int itemPositionAction) {
		this.itemPositionAction = itemPositionAction;
	}

	public List<Frete> getFretesFiltrados() {
		return fretesFiltrados;
	}

	public void setFretesFiltrados(List<Frete> fretesFiltrados) {
		this.fretesFiltrados = fretesFiltrados;
	}

	public boolean isClassificandoFretes() {
		return isClassificandoFretes;
	}

	public void setClassificandoFretes(boolean isClassificandoFretes) {
		this.isClassificandoFretes = isClassificandoFretes;
	}

	public int getCodCidadeFiltro() {
		return codCidadeFiltro;
	}

	public void setCodCidadeFiltro(int codCidadeFiltro) {
		this.codCidadeFiltro = codCidadeFiltro;
	}

}
