/*
 * Runs the driver's home screen: it shows whether the vehicle has an active check-in, switches
 * between available and busy, and opens the other screens. Checking in runs as a chain. A button
 * or the "FazerCheckin" extra calls StartCheckinGPS, which checks location settings. onResult or
 * onActivityResult then asks Permiso for fine location and requests fused updates, and the first
 * fix in onLocationChanged calls registraCheckin and removes the updates. registraCheckin and the
 * busy button work on background threads and report back through the handler field, which changes
 * views and the map on the main thread. The vehicle, the local database and the analytics tracker
 * are shared through AlrolorApplication.
 */
package com.alrolor.polifreteandroid;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.greysonparrelli.permiso.Permiso;
import com.greysonparrelli.permiso.PermisoActivity;
import com.markupartist.android.widget.ActionBar;
import com.alrolor.Dal.LoginDAL;
import com.alrolor.Dal.VeiculoDAL;
import com.alrolor.Dal.WebService;
import com.alrolor.Databases.DatabaseLoad;
import com.alrolor.Databases.EngineWorkout;
import com.alrolor.Enums.StatusCheckin;
import com.alrolor.Enums.TrackerName;
import com.alrolor.Models.Checkin;
import com.alrolor.Models.Login;
import com.alrolor.Models.Transportador;
import com.alrolor.Models.Veiculo;
import com.alrolor.Services.AvisosService;
import com.alrolor.Services.EngineManager;
import com.alrolor.Services.NotificaDiario;
import com.alrolor.Services.NotificaFreteMatch;
import com.alrolor.alrolorFunctions.AlrolorApplication;

import io.fabric.sdk.android.Fabric;

import java.text.DateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;

/**
 * The activity is its own listener for Google API connection events, location fixes,
 * settings-check results and map readiness, so every one of these callbacks arrives on this
 * instance and shares its fields.
 */
public class AlrolorActivity extends PermisoActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, ResultCallback<LocationSettingsResult>, OnMapReadyCallback {
  private final String TAG = "AlrolorActivity";
  
  /**
   * Set in onCreate by casting the application object; onResume, onStart and the button handlers
   * use it without checking for null, so they rely on onCreate having run first.
   */
  private AlrolorApplication manager = null;

  /**
   * Message codes for the handler field. Each value selects one branch in handleMessage, so the
   * five values must stay distinct.
   */
  private final int STATUS_CHECKIN_INATIVO = 0;
  private final int STATUS_CHECKIN_ATIVO = 1;
  private final int SET_POSICAO_MAPA = 2;
  private final int PREENCHE_CAMPOS_CHECKIN = 3;
  private final int SEM_CONEXAO = 4;

  private View rlCheckInAtivo;
  private View llFretesProximos;
  private View llBuscaFretes;
  private View llMinhasOfertas;
  private View llMeusDados;
  private View llCustoViagem;

  /**
   * Filled either by initilizeMap from the fragment or by onMapReady; while it is null, UsaMapa
   * keeps retrying once a second.
   */
  private GoogleMap mapaGoogle = null;

  // Constantes Google Api
  protected static final String KEY_REQUESTING_LOCATION_UPDATES = "requesting-location-updates";
  /**
   * Bundle keys written by onSaveInstanceState.
   */
  protected static final String KEY_LOCATION = "location";
  protected static final String KEY_LAST_UPDATED_TIME_STRING = "last-updated-time-string";
  /**
   * Request code passed to startResolutionForResult in onResult and matched again in
   * onActivityResult.
   */
  protected static final int REQUEST_CHECK_SETTINGS = 1;

  /**
   * The fused provider aims for one fix every 10000 ms but may deliver one as often as every 5000
   * ms. onLocationChanged removes the updates after the first fix, so these rates mostly bound how
   * long a check-in waits.
   */
  public static final long UPDATE_INTERVAL_IN_MILLISECONDS = 10000;
  public static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = 5000;

  // Variaveis Google Api
  protected GoogleApiClient mGoogleApiClient;
  protected LocationRequest mLocationRequest;
  protected LocationSettingsRequest mLocationSettingsRequest;
  /**
   * Wrapper Boolean that GoogleApiStart sets to false during onCreate, before onResume or
   * onSaveInstanceState unbox it. It turns true when the requestLocationUpdates status comes back
   * and false on pause or when removal completes.
   */
  protected Boolean mRequestingLocationUpdates;
  protected String mLastUpdateTime;
  /**
   * Latest known fix. onConnected seeds it from the last known location only while it is null, and
   * onLocationChanged overwrites it before each check-in.
   */
  protected Location mCurrentLocation;
  protected String mLatitudeLabel;
  protected String mLongitudeLabel;
  protected String mLastUpdateTimeLabel;

  /**
   * Vehicle shared with the application. registraCheckin may replace it on a worker thread with
   * the vehicle rebuilt from the login response, and writes it back with manager.setVeiculo.
   */
  private Veiculo veiculo;
  /**
   * Launch extras captured in onCreate. onStart reads the "parent" key, then sets this to null so
   * the forward to the freight detail screen happens once.
   */
  private Bundle bundle;
  
  @Override
  protected void onPause() {
    super.onPause();
    mRequestingLocationUpdates = false;
    if (mGoogleApiClient.isConnected()) {
      stopLocationUpdates();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    Tracker t = manager.getTracker(TrackerName.APP_TRACKER);
    t.setScreenName("Home");
    t.send(new HitBuilders.ScreenViewBuilder().build());

    if (mGoogleApiClient.isConnected() && mRequestingLocationUpdates) {
      startLocationUpdates();
    }
  }

  @Override
  protected void onStop() {
    super.onStop();

    GoogleAnalytics.getInstance(this.getBaseContext()).dispatchLocalHits();

    if (mGoogleApiClient.isConnected()) {
      mGoogleApiClient.disconnect();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Crash reporting is explicitly enabled through the core builder.
    Fabric.with(this, new Crashlytics.Builder().core(new CrashlyticsCore.Builder().disabled(false).build()).build());
    setContentView(R.layout.activity_alrolor);

    FormataActionBar();

    manager = (AlrolorApplication) getApplication(); // Instancia da aplicacao
    
    // The null checks below only leave breadcrumbs in the crash log and then carry on; none of
    // them returns early.
    if (manager != null) {
      if (manager.getDB() == null) {
        Crashlytics.log(10, TAG, "manager.getDB() == null");
      }
      
      if (manager.getDB().getUsuario() == null) {
        Crashlytics.log(9, TAG, "manager.getDB().getUsuario() == null");
      }
      
      if (manager.getDB().getUsuario().getLogin() == null) {
        Log.e(TAG, "onCreate() manager.getDB().getUsuario().getLogin() == null");
        Crashlytics.log(8, TAG, "manager.getDB().getUsuario().getLogin() == null");
        Crashlytics.log(8, TAG, "manager.getDebugLogin(): " + manager.getDebugLogin());
      }
      
      // Tags crash reports with the login. A failure here is reported with extra state attached
      // instead of stopping onCreate.
      try {
        Crashlytics.setUserName(manager.getDB().getUsuario().getLogin());
      } catch (Exception e1) {
        Crashlytics.setString("manager.getDB()", manager.getDB().toString());
        Crashlytics.setString("manager.getDB().getUsuario()", manager.getDB().getUsuario().toString());
        Crashlytics.setString("manager.getDB().getUsuario().getLogin()", manager.getDB().getUsuario().getLogin().toString());
        Crashlytics.setString("manager.getDebugLogin()", manager.getDebugLogin().toString());
        
        e1.printStackTrace();
        Crashlytics.logException(e1);
      }
      
      // A null vehicle is only logged; the methods that read veiculo later check it first.
      veiculo = manager.getVeiculo(); // Get the vehicle Data from the instance of the application
      
      if (veiculo == null) {
        Log.e(TAG, "onCreate() veiculo == null");
        Crashlytics.log("AlrolorActivity, onCreate(). veiculo == null");
      } else {
        Log.e(TAG, "onCreate(). veiculo != null & veiculo.getLatitude(): " + veiculo.getLatitude() + ", veiculo.getHorarioCheckin(): " + veiculo.getHorarioCheckin());
        Log.e(TAG, "onCreate(). veiculo != null & veiculo.getCodigoCheckin(): " + veiculo.getCodigoCheckin() + ", veiculo.getCidadeCheckin(): " + veiculo.getCidadeCheckin());
      }
    }

    // The database load runs on its own thread, so execution continues at once without waiting for
    // it.
    initDatabase();

    // The freight engine service is started only while the application holds no freight list yet.
    if (manager.getFretes() == null) {    	
      Intent i = new Intent(this, EngineManager.class);
      startService(i);
    }

    startServices();

    // Builds the client and the location requests now, so they exist before onStart connects.
    GoogleApiStart(savedInstanceState);

    // Dumps every extra to the verbose log and keeps the bundle for the notification forward in
    // onStart.
    bundle = this.getIntent().getExtras();
    if (bundle != null) {
      Set<String> keys = bundle.keySet();
      Iterator<String> it = keys.iterator();
      Log.v(TAG,"Dumping Intent start");
      while (it.hasNext()) {
        String key = it.next();
        Log.v(TAG,"[" + key + "=" + bundle.get(key)+"]");
      }
      Log.v(TAG,"Dumping Intent end");
    }

    initView();

    initilizeMap();
  }

  private void initilizeMap() {
    // Takes the map synchronously from the fragment in the mapa slot. getMap may return null while
    // the map is not ready, a case UsaMapa handles by retrying.
    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.mapa);

    SupportMapFragment supportmapfragment = (SupportMapFragment) fragment;

    mapaGoogle = supportmapfragment.getMap(); // Pega o mapa do Fragment
  }

  private void startServices() {
    // Starts the three notification services on every create. If a service is already running,
    // Android delivers another start command to it instead of creating a second instance.
    Intent iNotifica = new Intent(this, NotificaFreteMatch.class);
    startService(iNotifica);

    Intent iNotifica2 = new Intent(this, NotificaDiario.class);
    startService(iNotifica2);

    startService(new Intent(this, AvisosService.class));
  }

  /********************************************************************
   * 
   * initView() Inicia visualizacoes e componentes da tela
   * 
   ********************************************************************/
  private void initView() {
    // Caches the main layout sections in fields for later use.
    rlCheckInAtivo = findViewById(R.id.rlCheckInAtivo);
    llFretesProximos = findViewById(R.id.llFretesProximos);
    llBuscaFretes = findViewById(R.id.llBuscaFretes);
    llMinhasOfertas = findViewById(R.id.llMinhasOfertas);
    llMeusDados = findViewById(R.id.llMeusDados);
    llCustoViagem = findViewById(R.id.llCustoViagem);
  }

  /********************************************************************
   * 
   * initDatabase() Inicia carga da Database
   * 
   ********************************************************************/
  private void initDatabase() {
    // The whole load is the construction of DatabaseLoad with the application; the instance is not
    // kept.
    Log.v(TAG, "initDatabase()");

    Thread t = new Thread(new Runnable() {
      @Override
      public void run() {
        new DatabaseLoad(manager);
      }
    });
    t.start();
  }

  /********************************************************************
   * 
   * FormataActionBar() Formata a ActionBar da tela
   * 
   ********************************************************************/
  private void FormataActionBar() {
    // Get the ActionBar here to configure the way it behaves.
    ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
    // A missing action bar is reported through Util.LogAlrolor with the NULL log type, and the
    // screen still builds.
    if (actionBar != null) {
      actionBar.setHomeLogo(R.drawable.ic_launcher_taa);
      actionBar.setDisplayHomeAsUpEnabled(false);
      actionBar.setTitle(getResources().getString(R.string.title_activity_alrolor));
    } else {
      Util.LogAlrolor(this, "FormataActionBar", "actionBar == null", Util.TipoLog.NULL);
    }
  }

  /********************************************************************
   * 
   * Check In
   * 
   ********************************************************************/
  @Override
  protected void onStart() {
    // Connects on every start; the connection result arrives later in onConnected or
    // onConnectionFailed.
    super.onStart();
    mGoogleApiClient.connect(); // Connect the client.

    // Update Checkin
    String checkin = this.getIntent().getStringExtra("FazerCheckin");
    // An automatic check-in requested by the "FazerCheckin" extra set to "Sim" starts only when
    // online, and the extra is removed so a later onStart does not repeat it. When offline, the
    // vehicle is marked without check-in, so the code below shows the inactive mode and the extra
    // stays in place.
    if (checkin != null && checkin.equals("Sim")) { //Se eh para fazer o chekin e conexao esta ok, realiza check-in
      if (WebService.conexaoOk()) {
        Log.v(TAG, "onStart().checkin.equals(\"Sim\")");
        showCheckinSpinner(true);
        StartCheckinGPS(); // Start Check-in
        this.getIntent().removeExtra("FazerCheckin");
      } else if (veiculo != null) {
        veiculo.setTemCheckin(false);
      }
    }

    // Se o veiculo possui check-in ativo
    if (veiculo != null && veiculo.isTemCheckin()) {
      Log.v(TAG, "onStart().veiculo.isTemCheckin()");
      SetaCamposStatusCheckIn(StatusCheckin.ATIVO); // Seta na tela, modo: check-in Ativo
      Log.v("AlrolorActivity", "OnStart.1 veiculo.getCidadeCheckin(): " + veiculo.getCidadeCheckin() + ", veiculo.getDataCheckin(): " + veiculo.getDataCheckin() + ", veiculo.getHorarioCheckin(): " + veiculo.getHorarioCheckin());
      PreencheCamposCheckin(); // Preenche campos com dados da cidade do check-in
      if (!veiculo.getLatitude().isEmpty() && !veiculo.getLongitude().isEmpty()) {
        UsaMapa(Double.parseDouble(veiculo.getLatitude()), Double.parseDouble(veiculo.getLongitude())); // Mostra Mapa centralizado na Cidade do Check-in
      }

      AlrolorApplication app = (AlrolorApplication)getApplication();
      app.setMsgAgenteConsumida(true);
    } else {
      SetaCamposStatusCheckIn(StatusCheckin.INATIVO); // Seta na tela, modo: check-in Inativo
    }

    // With a null vehicle, getCidadeUsuario throws a NullPointerException; the catch reports it,
    // and the incomplete-profile alert is skipped.
    try {
      if (veiculo == null) {
        Crashlytics.log("AlrolorActivity, onStart(). veiculo == null");
      }

      if (manager.getVeiculo() == null) {
        Crashlytics.log("AlrolorActivity, onStart(). manager.getVeiculo() == null");
      }

      int codcidade = veiculo.getCidadeUsuario();
      // A user city code of 0 opens the incomplete-registration alert, so it appears on every
      // start until the code changes.
      if (codcidade == 0) {
        openAlert();
      }
    } catch (Exception e) {
      e.printStackTrace();
      Crashlytics.logException(e);
    }

    // A launch from the NotificaFreteMatch notification passes all extras on to
    // DetalheFreteActivity. Removing "parent" and nulling bundle keep the next onStart from
    // forwarding again.
    if ((bundle != null) && (bundle.containsKey("parent")) && (bundle.getString("parent").equals("NotificaFreteMatch"))) {
      Log.v(TAG, "onCreate(). bundle != null");
      Intent intent = new Intent(this,DetalheFreteActivity.class);
      intent.putExtras(bundle);
      startActivity(intent);
      this.getIntent().removeExtra("parent");
      bundle = null;
    }
  }

  private void openAlert() {
    // "Completar Cadastro" opens DadosRestanteActivity; "Agora não" only dismisses the dialog.
    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

    alertDialogBuilder.setTitle("Cadastro Incompleto");

    alertDialogBuilder.setMessage("Você está com seu cadastro incompleto, favor acesse Meus Dados.");

    alertDialogBuilder.setPositiveButton("Completar Cadastro", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int id) {
        Intent intent = new Intent(getApplicationContext(), DadosRestanteActivity.class);
        startActivity(intent);
      }
    });

    alertDialogBuilder.setNegativeButton("Agora não", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
      }
    });

    AlertDialog alertDialog = alertDialogBuilder.create();
    alertDialog.show();
  }

  /********************************************************************
   * 
   * UsaMapa(lat, lon) Mostra Mapa com base em uma Latitude e Longitude
   * 
   ********************************************************************/
  private void UsaMapa(final double latitude, final double longitude) {
    // While the map is null, this method posts itself again after 1000 ms with the same
    // coordinates, with no retry limit. Once a map exists, it clears every overlay and draws the
    // user's marker.
    Log.v(TAG, "UsaMapa(" + latitude + ", " + longitude + ")");
    if (mapaGoogle != null) {
      mapaGoogle.clear();
      MarcaUsuarioNoMapa(mapaGoogle, latitude, longitude);
    } else {
      Log.v(TAG, "UsaMapa(). mapaGoogle == null");    
      // The handler is built on the calling thread, which is the main thread for both callers
      // (onStart and handleMessage), so the retry runs there too.
      Handler handler = new Handler();
      handler.postDelayed(new Runnable()  {
        @Override  
        public void run() {  
          UsaMapa(latitude, longitude);
        }
      }, 1000);
    }
  }

  private void MarcaUsuarioNoMapa(GoogleMap mapa, double latitude, double longitude) {
    // The marker is drawn only when a vehicle is known. It passes the title "Voce", the check-in
    // icon, true and zoom 12f to AlrolorMaps.MarcaNoMapa.
    if (veiculo != null) {
      Drawable img = Util.getDrawable(this, R.drawable.ic_checkin);
      AlrolorMaps.MarcaNoMapa(mapa, latitude, longitude, "Voce", img, true, 12f);
    } else {
      Log.v(TAG, "MarcaUsuarioNoMapa(). veiculo == null");
    }
  }

  @Override
  public void onMapReady(GoogleMap map) {
    // Storing the delivered map ends any UsaMapa retry loop on its next run.
    mapaGoogle = map;
  }

  /********************************************************************
   * 
   * showCheckinSpinner(Mostrar) 
   * Mostra ou esconde spinner e msg de Checkin
   * 
   ********************************************************************/
  private void showCheckinSpinner(boolean Mostrar) {
    // Swaps the idle prompt for the progress text and bar, or back again. SetaCampoCheckInStatus
    // hides the spinner when the check-in turns active, and a cancelled settings dialog hides it
    // as well.
    TextView txtNoChInA = (TextView)findViewById(R.id.txtNoChInA);
    TextView txtBtnNoChInA = (TextView)findViewById(R.id.txtBtnNoChInA);
    TextView txtFazendoCheckin = (TextView)findViewById(R.id.txtCheckinProgress);
    ProgressBar pbCheckin = (ProgressBar)findViewById(R.id.pbCheckinProgress);

    if (Mostrar) {
      txtNoChInA.setVisibility(View.INVISIBLE);
      txtBtnNoChInA.setVisibility(View.INVISIBLE);
      pbCheckin.setVisibility(View.VISIBLE);
      txtFazendoCheckin.setVisibility(View.VISIBLE);
    } else {
      txtNoChInA.setVisibility(View.VISIBLE);
      txtBtnNoChInA.setVisibility(View.VISIBLE);
      pbCheckin.setVisibility(View.INVISIBLE);
      txtFazendoCheckin.setVisibility(View.INVISIBLE);
    }
  }

  /********************************************************************
   * 
   * Troca de cidade
   * 
   *********************************************************************/
  public void btnDisponivel_OnClick(View view) {
    // The spinner is shown before the network check so the user gets feedback at once. When
    // offline it is hidden again and the handler shows the no-connection dialog.
    showCheckinSpinner(true);
    if (WebService.conexaoOk()) {
      // Connects if needed, and starts updates when the client is connected or still connecting.
      // StartCheckinGPS then checks the settings, and a SUCCESS result there starts updates again.
      if (!mGoogleApiClient.isConnected()) {
        mGoogleApiClient.connect(); // Connect the client.
      }
      if (mGoogleApiClient.isConnected() || mGoogleApiClient.isConnecting()) {
        startLocationUpdates();
      }
      StartCheckinGPS(); // Start Check-in
    } else {
      showCheckinSpinner(false);
      handler.sendEmptyMessage(SEM_CONEXAO);
    }
  }

  public void btnOcupado_OnClick(View view) {
      // The work runs on a worker thread. The screen is switched to inactive first through the
      // handler, before the server call or the offline queueing.
      Thread t = new Thread(new Runnable() {
        @Override
        public void run() {
          if (veiculo != null) {
            handler.sendEmptyMessage(STATUS_CHECKIN_INATIVO);
            // The connection is checked here, so that a driver offline goes busy too and the change
            // is queued.
            if (WebService.conexaoOk()) {
              VeiculoDAL.SetaCheckinInativo(veiculo.getPlaca());
              manager.getDB().cleanNotificacoesCheckin();
            } else {
              // Builds an INATIVO check-in with the vehicle's current coordinates and plate and
              // stores it in the local queue.
              Checkin checkin = new Checkin();
              checkin.setAcao(StatusCheckin.INATIVO);
              checkin.setLatitude(veiculo.getLatitude());
              checkin.setLongitude(veiculo.getLongitude());
              checkin.setPlaca(veiculo.getPlaca());
              manager.getDB().addFilaNotificacoesCheckin(checkin);
            }

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Removes the notification with id 0, the same id cleared on logout. The vehicle is
            // then saved to the application with its check-in off, on both the online and the
            // offline path.
            notificationManager.cancel(0);
            veiculo.setTemCheckin(false);
            manager.setVeiculo(veiculo);
          } else {
            handler.sendEmptyMessage(SEM_CONEXAO);
          }
        }
      });
      t.start();
  }

  public void btnMinhasOfertas_OnClick(View view) {
    Log.v(TAG, "btnMinhasOfertas()");

    Intent intent = new Intent(this, MinhasOfertasActivity.class);
    startActivity(intent);
  }

  public void btnSair_OnClick(View view) {
    // On confirmation, starts MainActivity, marks the user as logged out in the database and
    // finishes, so Back does not return to this screen.
    final Intent intent = new Intent(this, MainActivity.class);
    Util.OpenDialogConfirm(this, "Atenção", "Deseja trocar de usuario?", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(0);
        startActivity(intent); // Inicia proxima Activity
        manager.getDB().setUsuarioLogout();
        finish();
      }
    });
  }

  /********************************************************************
   * 
   * SetaCamposStatusCheckIn(status) 
   * Seta componentes Gráficos de acordo com Status.
   * 
   ********************************************************************/
  private void SetaCamposStatusCheckIn(StatusCheckin status) {
    // Applies one status to the top button, the check-in panel and the nearby-freight button. Each
    // helper acts only on ATIVO or INATIVO and logs when its views are missing.
    SetaBotaoOcupadoDisponivelTopo(status);
    SetaCampoCheckInStatus(status);
    SetaBotaoFretesProximos(status);
  }

  /********************************************************************
   * 
   * SetaBotaoOcupadoDisponivelTopo(status) 
   * Seta botçao "Ocupado" ou "Disponível" do topo
   * de acordo com status do check-in.
   * 
   ********************************************************************/
  private void SetaBotaoOcupadoDisponivelTopo(StatusCheckin status) {
    LinearLayout ocupado = (LinearLayout) findViewById(R.id.llOcupado);
    LinearLayout disponivel = (LinearLayout) findViewById(R.id.llDisponivel);

    if ((ocupado != null) && (disponivel != null)) {
      // Active check-in shows the llDisponivel layout and hides llOcupado; inactive does the
      // reverse.
      if (status == StatusCheckin.ATIVO) {
        ocupado.setVisibility(View.GONE);
        disponivel.setVisibility(View.VISIBLE);
      } else if (status == StatusCheckin.INATIVO) {
        ocupado.setVisibility(View.VISIBLE);
        disponivel.setVisibility(View.GONE);
      }
    } else {
      Util.LogAlrolor(this, "SetaBotaoOcupadoDisponivelTopo", "ocupado||disponível == NULL", Util.TipoLog.NULL);
    }
  }

  /********************************************************************
   * 
   * SetaCampoCheckInStatus(status) 
   * Seta componentes Gráficos que representam 
   * o campo de Checkin de acordo com Status.
   * 
   ********************************************************************/
  private void SetaCampoCheckInStatus(StatusCheckin status) {
    LinearLayout llNoCheckInAtivo = (LinearLayout) findViewById(R.id.llNoCheckInAtivo);
    // This local variable hides the field of the same name and looks the view up again by id.
    RelativeLayout rlCheckInAtivo = (RelativeLayout) findViewById(R.id.rlCheckInAtivo);

    if ((llNoCheckInAtivo != null) && (rlCheckInAtivo != null)) {
      // Turning active also hides the check-in spinner, which ends the progress display begun by
      // btnDisponivel_OnClick or onStart.
      if (status == StatusCheckin.ATIVO) {
        llNoCheckInAtivo.setVisibility(View.GONE);
        rlCheckInAtivo.setVisibility(View.VISIBLE);
        showCheckinSpinner(false);
      } else if (status == StatusCheckin.INATIVO) {
        llNoCheckInAtivo.setVisibility(View.VISIBLE);
        rlCheckInAtivo.setVisibility(View.GONE);
      }
    } else {
      Util.LogAlrolor(this, "SetaCampoCheckInStatus", "llNoCheckInAtivo||rlCheckInAtivo == NULL", Util.TipoLog.NULL);
    }
  }

  /********************************************************************
   * 
   * SetaBotaoFretesProximos(status) 
   * Seta botçao "Fretes Próximos" de acordo com status do Check-in.
   * 
   ********************************************************************/
  private void SetaBotaoFretesProximos(StatusCheckin status) {
    LinearLayout llFretesProximos = (LinearLayout) findViewById(R.id.llFretesProximos);

    if (llFretesProximos != null) {
      // The nearby-freight entry is clickable only during an active check-in; the text colours set
      // next (black or gray) match that state.
      if (status == StatusCheckin.ATIVO) {
        llFretesProximos.setClickable(true);
      } else if (status == StatusCheckin.INATIVO) {
        llFretesProximos.setClickable(false);
      }
      SetaTextosBotaoFretesProximos(status);
    } else {
      Util.LogAlrolor(this, "SetaBotaoFretesProximos", "llFretesProximos == NULL", Util.TipoLog.NULL);
    }
  }

  /********************************************************************
   * 
   * SetaTextosBotaoFretesProximos(status) 
   * Seta cor do Texto do Botçao "Fretes Próximos" de acordo com status do Check-in.
   * 
   ********************************************************************/
  private void SetaTextosBotaoFretesProximos(StatusCheckin status) {
    TextView txtFretesProx = (TextView) findViewById(R.id.txtFretesProx);
    TextView txtVisualizarFretesProx = (TextView) findViewById(R.id.txtVisualizarFretesProx);

    if ((txtFretesProx != null) && (txtVisualizarFretesProx != null)) {
      if (status == StatusCheckin.ATIVO) {
        txtFretesProx.setTextColor(Color.BLACK);
        txtVisualizarFretesProx.setTextColor(Color.BLACK);
      } else if (status == StatusCheckin.INATIVO) {
        txtFretesProx.setTextColor(Color.GRAY);
        txtVisualizarFretesProx.setTextColor(Color.GRAY);
      }
    } else {
      Util.LogAlrolor(this, "SetaTextosBotaoFretesProximos", "txtFretesProx||txtVisualizarFretesProx == NULL", Util.TipoLog.NULL);
    }
  }

  /********************************************************************
   * 
   * btnFretesProximos_OnClick(view) Metodo do Botao de navegacao "Fretes Próximos"
   * 
   ********************************************************************/
  public void btnFretesProximos_OnClick(View view) {
    Intent intent = new Intent(this, FretesProximosActivity.class);
    startActivity(intent);
  }

  /********************************************************************
   * 
   * PreencheCamposCheckin() Preenche campos de confirmacao de check-in de acordo com os campos da aplicaçao
   * 
   ********************************************************************/
  private void PreencheCamposCheckin() {
    Log.v(TAG, "PreencheCamposCheckin()");
    // The city line falls back to "Check-in ativo!" when the city is null or empty. The date line
    // falls back to "Expira em 48h." when the date or time is empty, or when reading them throws,
    // for example on null.
    if (veiculo != null) {
      Log.v(TAG, "PreencheCamposCheckin(). if (veiculo != null) {");
      TextView txtLocalCheckin = (TextView) findViewById(R.id.txtChInAtivo);
      TextView txtCheckInAtual = (TextView) findViewById(R.id.txtCheckInAtual);

      Log.v(TAG, "PreencheCamposCheckin(). veiculo.getCidadeCheckin(): " + veiculo.getCidadeCheckin());
      Log.v(TAG, "PreencheCamposCheckin(). veiculo.getCodigoCidadeCheckin(): " + veiculo.getCodigoCidadeCheckin());
      
      if ((txtLocalCheckin != null) && (txtCheckInAtual != null)) {
        Log.v(TAG, "PreencheCamposCheckin(). if (txtLocalCheckin != null && txtCheckInAtual != null) {");
        if ((veiculo.getCidadeCheckin() != null) && (!veiculo.getCidadeCheckin().isEmpty())) {
          Log.v(TAG, "PreencheCamposCheckin(). if (!veiculo.getCidadeCheckin().isEmpty()) {");
          txtLocalCheckin.setText("Você está em " + veiculo.getCidadeCheckin());
        } else {
          Log.v(TAG, "PreencheCamposCheckin() veiculo.getCidadeCheckin().isEmpty()");
          txtLocalCheckin.setText("Check-in ativo!");
        }
        try {
          if (!veiculo.getDataCheckin().isEmpty() && !veiculo.getHorarioCheckin().isEmpty()) {
            Log.v(TAG, "PreencheCamposCheckin(). if (!veiculo.getDataCheckin().isEmpty() && !veiculo.getHorarioCheckin().isEmpty()) {");
            // Removes "/2015" from the date text, so a date ending in that year shows only day and
            // month while other years stay whole.
            txtCheckInAtual.setText("Check-in em " + veiculo.getDataCheckin().replace("/2015", "") + " ás " + veiculo.getHorarioCheckin() + " expira em 48h.");
          } else {
            Log.v(TAG, "PreencheCamposCheckin(). veiculo.getDataCheckin().isEmpty() && veiculo.getHorarioCheckin().isEmpty()");
            txtCheckInAtual.setText("Expira em 48h.");
          }
        } catch (Exception e) {
          e.printStackTrace();
          Crashlytics.logException(e);
          txtCheckInAtual.setText("Expira em 48h.");
        }
      } else {
        Log.v(TAG, "PreencheCamposCheckin(). txtLocalCheckin == null && txtCheckInAtual == null");
      }
    } else {
      Log.e(TAG, "PreencheCamposCheckin(). veiculo == null");
    }
  }

  /********************************************************************
   * 
   * buscarFretes_onClick Metodo do Botao de navegacao "Buscar Fretes"
   * 
   ********************************************************************/
  public void buscarFretes_onClick(View view) {
    Intent intent = new Intent(this, BuscarFretesActivity.class);
    startActivity(intent);
  }

  /********************************************************************
   * 
   * custoViagem_onClick Metodo do Botao de navegacao "Custo em Viagem"
   * 
   ********************************************************************/

  public void custoViagem_onClick(View view) {
    Intent intent = new Intent(this, CustoViagemActivity.class);
    startActivity(intent);
  }

  /********************************************************************
   * 
   * meusDados_onClick Metodo do Botao de navegacao "Meus Dados"
   * 
   ********************************************************************/
  public void meusDados_onClick(View view) {
    Intent intent = new Intent(this, MeusDadosActivity.class);
    startActivity(intent);
  }

  /********************************************************************
   * 
   * meusVeiculos_onClick Metodo do Botao de navegacao "Meus Veiculos"
   * 
   ********************************************************************/
  public void meusVeiculos_onClick(View view) {
    Intent intent = new Intent(this, MeusVeiculosActivity.class);
    startActivity(intent);
  }

  /********************************************************************
   * 
   * Atendimento_onClick Metodo do Botao de navegacao "Atendimento"
   * 
   ********************************************************************/
  public void Atendimento_onClick(View view) {
    Intent intent = new Intent(this, AtendimentoActivity.class);
    startActivity(intent);
  }

  /********************************************************************
   * 
   * RegistraCheckin(lat, lon) Registra check-in do usuário na cidade de Latitude e Longitude
   *
   ********************************************************************/
  public void registraCheckin(final Double lat, final Double lon) {
    // Records the fix on the vehicle, registers it with the server when online, rebuilds the
    // vehicle from a fresh login, and then posts the screen updates through the handler.
    Log.v(TAG, "RegistraCheckin(lat: " + lat + ", lon: " + lon + ")");

    // The city code is read before the thread starts so it can be compared with the vehicle's city
    // once the new check-in is in place.
    final int currentCitieCheckin = manager.getDB().getCodCidadeCheckin();

    Thread t = new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          // String.valueOf keeps the full Double text, for example -23.55 becomes "-23.55", and
          // that text is what is stored on the vehicle.
          String latitude = String.valueOf(lat);
          String longitude = String.valueOf(lon);

          veiculo.setLatitude(latitude);
          veiculo.setLongitude(longitude);
          veiculo.setTemCheckin(true);

          Login login = new Login();
          String senhaAux = manager.getDB().getSenha();
          Log.e(TAG, "registraCheckin(). getSenha() != null: " + (senhaAux != null));

          // When offline, login stays a new empty Login, which gives no vehicle; the current one is kept below.
          if (WebService.conexaoOk()) { //Se esta conectado a internet
            // When online: registers the check-in on the server, clears the queued offline
            // notifications, logs in again with the plate and stored password, and saves the
            // returned user JSON.
            VeiculoDAL.SetaCheckinAtivo(veiculo);
            manager.getDB().cleanNotificacoesCheckin();
            login = LoginDAL.getLoginSite(veiculo.getPlaca(), senhaAux);
            manager.getDB().setUsuario(login.getJson()); // Set User on Database
          }

          // The screen switches to active right after the online step, before the vehicle is
          // rebuilt, so the spinner goes away early.
          handler.sendEmptyMessage(STATUS_CHECKIN_ATIVO); //Atualiza Check-in como ATIVO

          if (manager != null)
            manager.setMsgAgenteConsumida(true);

          Transportador tp = new Transportador(login);
          tp.setSenha(senhaAux);

          // The coordinates are taken before a possible vehicle swap and written back afterwards,
          // so the fix just taken wins over any coordinates carried by the login's vehicle.
          String strLat = veiculo.getLatitude();
          String strLng = veiculo.getLongitude();

          // Without a vehicle from the login (offline, or the login failed) the current one stays.
          if (tp.getVeiculo() != null)
            veiculo = tp.getVeiculo(); // Pega veiculo da classe Transportador

          if (veiculo != null) {
            veiculo.setLatitude(strLat);
            veiculo.setLongitude(strLng);
            manager.setVeiculo(veiculo);
            Log.e(TAG, "registraCheckin(). veiculo != null & veiculo.getLatitude(): " + veiculo.getLatitude() + ", veiculo.getHorarioCheckin(): " + veiculo.getHorarioCheckin());
            Log.e(TAG, "registraCheckin(). veiculo != null & veiculo.getCodigoCheckin(): " + veiculo.getCodigoCheckin() + ", veiculo.getCidadeCheckin(): " + veiculo.getCidadeCheckin());

            // Coordinates travel as strings in a Bundle because the map has to be updated on the
            // main thread through the handler.
            Message m = new Message();
            Bundle b = new Bundle();
            b.putString("LONGITUDE", strLng);
            b.putString("LATITUDE", strLat);
            m.setData(b);
            m.what = SET_POSICAO_MAPA;
            handler.sendMessage(m);
          } else {
            Log.e(TAG, "registraCheckin() veiculo == null");
          }

          Log.e(TAG, "currentCitieCheckin: " + currentCitieCheckin);
          Log.e(TAG, "manager.getDB().getCodCidadeCheckin(): " + manager.getDB().getCodCidadeCheckin());
          Log.e(TAG, "veiculo.getCodigoCidadeCheckin(): " + veiculo.getCodigoCidadeCheckin());
          // A change of check-in city re-ranks the freights on a separate thread. For example, a
          // stored code of 10 and a new vehicle code of 20 start the re-ranking, while equal codes
          // skip it.
          if (currentCitieCheckin != veiculo.getCodigoCidadeCheckin()) { // Se entrou em uma nova cidade reclassifica fretes
            Log.e(TAG, "registraCheckin(). currentCitieCheckin != veiculo.getCodigoCidadeCheckin()");
            Thread t = new Thread(new Runnable() {
              @Override
              public void run() {
                EngineWorkout engineWorkout = new EngineWorkout(manager);
                engineWorkout.reClassificaFretes();
              }
            });
            t.start();
          } else {
            Log.e(TAG, "registraCheckin(). currentCitieCheckin == veiculo.getCodigoCidadeCheckin()");
          }
          // Saves the raw Double coordinates together with the check-in code, city name and city
          // code to the database before the fields are refilled.
          manager.getDB().updateCheckin(lat, lon, veiculo.getCodigoCheckin(), veiculo.getCidadeCheckin(), veiculo.getCodigoCidadeCheckin());

          handler.sendEmptyMessage(PREENCHE_CAMPOS_CHECKIN); //Preenche os campos com dados da cidade de check-in
        } catch (Exception e) {
          e.printStackTrace();
          Crashlytics.logException(e);
        }
      }
    });
    t.start();
  }

  /**
   * Created as a field while the activity is constructed on the main thread, so messages sent from
   * worker threads are handled there. An exception in any branch is caught and reported instead of
   * crashing.
   */
  Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      try {
        if (msg.what == STATUS_CHECKIN_INATIVO) {
          SetaCamposStatusCheckIn(StatusCheckin.INATIVO); // Seta na tela, modo: check-in Inativo
        } else if (msg.what == STATUS_CHECKIN_ATIVO) {
          SetaCamposStatusCheckIn(StatusCheckin.ATIVO); // Seta na tela, modo: check-in Ativo
        } else if (msg.what == SET_POSICAO_MAPA) {
          // Reads the strings that registraCheckin put under "LATITUDE" and "LONGITUDE" and parses
          // them into doubles for UsaMapa.
          Bundle data = msg.getData();
          String strLon = data.getString("LONGITUDE");
          String strLat = data.getString("LATITUDE");
          Log.v(TAG, "SET_POSICAO_MAPA, Lon: " + strLon + ", Lat: " + strLat);

          if (!strLat.isEmpty()  && !strLon.isEmpty()) {
            UsaMapa(Double.parseDouble(strLat), Double.parseDouble(strLon)); // Atualiza posicao no mapa
          }

          UsaMapa(Double.parseDouble(strLat), Double.parseDouble(strLon)); // Atualiza posicao no mapa
        } else if (msg.what == PREENCHE_CAMPOS_CHECKIN) {
          PreencheCamposCheckin(); // Preenche campos com base na CIDADE do CHECKIN
        } else if (msg.what == SEM_CONEXAO) {
          Util.OpenDialog(AlrolorActivity.this, "ATENÇÃO", getResources().getString(R.string.sem_conexao));
        }
      } catch (Exception e) {
        e.printStackTrace();
        Crashlytics.logException(e);
      }
    }
  };

  /*------------------------------ GOOGLE API FUNCTIONS ----------------------------------*/

  /********************************************************************
   *
   * GoogleApiStart(savedInstanceState) 
   * Inicia servicos relacionados a Google API
   *
   ********************************************************************/
  private void GoogleApiStart(Bundle savedInstanceState) {
    // Sets the flag and the time text first, because onResume and onSaveInstanceState read them.
    // The location request is created before the settings request because that builder reads
    // mLocationRequest.
    mRequestingLocationUpdates = false;
    mLastUpdateTime = "";

    buildGoogleApiClient(); // Kick off the process of building a GoogleApiClient and requesting the LocationServices API.
    createLocationRequest();
    buildLocationSettingsRequest();
  }

  /********************************************************************
   *
   * buildGoogleApiClient() 
   * Builds a GoogleApiClient. Uses the addApi() method to request the LocationServices API.
   *
   ********************************************************************/
  protected synchronized void buildGoogleApiClient() {
    Log.i("AlrolorActivity", "Building GoogleApiClient");
    // build() only creates the client; onStart and btnDisponivel_OnClick connect it, and
    // onConnected or onConnectionFailed report the outcome.
    mGoogleApiClient = new GoogleApiClient.Builder(this)
    .addConnectionCallbacks(this)
    .addOnConnectionFailedListener(this)
    .addApi(LocationServices.API)
    .build();
  }

  /********************************************************************
   *
   * createLocationRequest()
   * Sets up the location request: desired interval of 10 seconds, fastest interval of 5 seconds
   * and high accuracy priority.
   *
   ********************************************************************/
  protected void createLocationRequest() {
    mLocationRequest = new LocationRequest();

    mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
    mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
    // High-accuracy priority favours GPS, which matches the one-shot check-in position that is
    // wanted.
    mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
  }

  /********************************************************************
   *
   * buildLocationSettingsRequest()
   * Creates a LocationSettingsRequest object, adding one or more location requests. Use builder.addLocationRequest() to add each LocationRequest.
   *
   ********************************************************************/
  protected void buildLocationSettingsRequest() {
    LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
    // Must run after createLocationRequest; otherwise mLocationRequest is still null when it is
    // added here.
    builder.addLocationRequest(mLocationRequest);
    mLocationSettingsRequest = builder.build();
  }

  /********************************************************************
   *
   * checkLocationSettings()
   * Checks if the devices location settings are adequate for the request. The result is delivered
   * to onResult(LocationSettingsResult).
   *
   ********************************************************************/
  protected void checkLocationSettings() {
    // Checks whether the device settings allow mLocationRequest; the answer arrives asynchronously
    // in onResult on this activity.
    PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(
    mGoogleApiClient,
    mLocationSettingsRequest
    );

    result.setResultCallback(this);
  }

  /********************************************************************
   *
   * onResult(locationSettingsResult) 
   * In this method we respond according to three cases:
   *
   ********************************************************************/
  @Override
  public void onResult(LocationSettingsResult locationSettingsResult) {
    final Status status = locationSettingsResult.getStatus();
    // SUCCESS starts updates. RESOLUTION_REQUIRED opens the system dialog, whose answer comes back
    // in onActivityResult with request code 1. SETTINGS_CHANGE_UNAVAILABLE only logs, and other
    // codes are ignored.
    switch (status.getStatusCode()) {
      case LocationSettingsStatusCodes.SUCCESS: // Location settings are satisfied. You can initialize the location requests here.
        Log.i("AlrolorActivity", "All location settings are satisfied.");
        startLocationUpdates();
        break;
      case LocationSettingsStatusCodes.RESOLUTION_REQUIRED: // Location services are not enabled. This code allows you to prompt the user and bring up the device location settings dialog
        Log.i("AlrolorActivity", "Location settings are not satisfied. Show the user a dialog toupgrade location settings ");
        try { // Show the dialog by calling startResolutionForResult(), and check the result in onActivityResult().
          status.startResolutionForResult(AlrolorActivity.this, REQUEST_CHECK_SETTINGS);
        }
        catch (IntentSender.SendIntentException e) {
          Log.i("AlrolorActivity", "PendingIntent unable to execute request.");
        }
        break;
      case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE: // Location settings are not satisfied, and can't be fixed here. Dialog not created.
        Log.i("AlrolorActivity", "Location settings are inadequate, and cannot be fixed here. Dialog not created.");
        break;
    }
  }

  /********************************************************************
   *
   * onActivityResult() 
   * Method called thorugh onResult(): Check the result in onActivityResult():
   *
   ********************************************************************/
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Handles only the location-settings request code. Agreement starts updates, and a cancel
    // hides the check-in spinner, so the user is not left waiting.
    switch (requestCode) {
      case REQUEST_CHECK_SETTINGS: // Check for the integer request code originally supplied to startResolutionForResult().
        switch (resultCode) {
          case Activity.RESULT_OK:
            Log.i("AlrolorActivity", "User agreed to make required location settings changes.");
            startLocationUpdates();
            break;
          case Activity.RESULT_CANCELED:
            Log.i("AlrolorActivity", "User chose not to make required location settings changes.");
            showCheckinSpinner(false);
            break;
        }
        break;
    }
  }

  /********************************************************************
   *
   * StartCheckinGPS() 
   * Checks location settings first, then starts updates
   *
   ********************************************************************/
  public void StartCheckinGPS() {
    // Entry point for a GPS check-in from onStart and btnDisponivel_OnClick; everything after this
    // is driven by callbacks.
    checkLocationSettings();
  }

  /********************************************************************
   * 
   * startLocationUpdates()
   * Requests location updates from the FusedLocationApi.
   *
   ********************************************************************/
  protected void startLocationUpdates() {
    try {
      // Asks for fine location through Permiso. Granted goes on to request updates, and a denial
      // shows a toast and logs it. The rationale dialog gets Permiso's callback so the request can
      // carry on once the user has read it.
      Permiso.getInstance().requestPermissions(new Permiso.IOnPermissionResult() {
        @Override
        public void onPermissionResult(Permiso.ResultSet resultSet) {
          if (resultSet.areAllPermissionsGranted()) {
            continueLocationUpdates();
          } else {
            Toast.makeText(AlrolorActivity.this, "Permissão GPS não autorizada!", Toast.LENGTH_LONG).show();
            Crashlytics.log("AlrolorActivity, startLocationUpdates(). ACCESS_FINE_LOCATION Denied");
          }
        }
        @Override
        public void onRationaleRequested(Permiso.IOnRationaleProvided callback, String...permissions) {
          Permiso.getInstance().showRationaleInDialog("PERMISSÕES GPS NECESSARIAS", "Algumas permissões são necessarias para o completo funcionamento do APP.", null, callback);
        }
      }, android.Manifest.permission.ACCESS_FINE_LOCATION);
    } catch (Exception e3) {
      e3.printStackTrace();
      Crashlytics.logException(e3);
    }
  }

  private void continueLocationUpdates() {
    // The flag is set to true whenever the status returns, whatever that status says, and onResume
    // uses it to decide on a restart.
    LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this).setResultCallback(new ResultCallback<Status>() {
      @Override
      public void onResult(Status status) {
        mRequestingLocationUpdates = true;
      }
    });
  }

  /********************************************************************
   *
   * updateLocationUI()
   * Executes check-in on the returned location data
   *
   ********************************************************************/
  private void updateLocationUI() {
    // Hands the current fix to registraCheckin; a null location is only logged.
    Log.w(TAG, "updateLocationUI()");
    if (mCurrentLocation != null) {
      registraCheckin(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
    } else {
      Log.e(TAG, "updateLocationUI(). mCurrentLocation == null");
    }
  }

  /********************************************************************
   *
   * stopLocationUpdates() 
   * Removes location updates from the FusedLocationApi.
   *
   ********************************************************************/
  protected void stopLocationUpdates() {
    // The flag turns false only when the removal status comes back, not when the call is made.
    LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this).setResultCallback(new ResultCallback<Status>() {
      @Override
      public void onResult(Status status) {
        mRequestingLocationUpdates = false;
      }
    });
  }

  @Override
  public void onConnected(Bundle connectionHint) {
    Log.i("AlrolorActivity", "Connected to GoogleApiClient");
    Log.w(TAG, "onConnected()");

    // Seeds the location once from the last known fix, which may be null when none exists. It
    // neither starts updates nor checks in.
    if (mCurrentLocation == null) {
      mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient); // If the initial location was never previously requested, we use FusedLocationApi.getLastLocation() to get it.
      mLastUpdateTime = DateFormat.getTimeInstance().format(new Date());
    }
  }

  @Override
  public void onLocationChanged(Location location) {
    Log.w(TAG, "onLocationChanged()");
    // Each fix triggers a check-in through updateLocationUI and then removes the updates, so one
    // request normally leads to one check-in. A failure while removing is reported without undoing
    // the check-in.
    mCurrentLocation = location;
    mLastUpdateTime = DateFormat.getTimeInstance().format(new Date());
    updateLocationUI();

    try {
      stopLocationUpdates(); // Disconecta apos o primeiro registro de localizacao
    } catch (Exception e) {
      e.printStackTrace();
      Crashlytics.logException(e);
    }
  }

  @Override
  public void onConnectionSuspended(int cause) {
    // Only logs; the next onStart or btnDisponivel_OnClick connects again.
    Log.i("AlrolorActivity", "Connection suspended");
  }

  @Override
  public void onConnectionFailed(ConnectionResult result) {
    // Only logs the error code and attempts no resolution, so location check-ins wait for a later
    // successful connect.
    Log.i("AlrolorActivity", "Connection failed: ConnectionResult.getErrorCode() = " + result.getErrorCode());
  }

  /********************************************************************
   *
   * onSaveInstanceState(savedInstanceState) 
   * Stores activity data in the Bundle
   *
   ********************************************************************/
  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {

    // putBoolean unboxes mRequestingLocationUpdates, which is not null because GoogleApiStart sets
    // it in onCreate.
    savedInstanceState.putBoolean(KEY_REQUESTING_LOCATION_UPDATES, mRequestingLocationUpdates);
    savedInstanceState.putParcelable(KEY_LOCATION, mCurrentLocation);
    savedInstanceState.putString(KEY_LAST_UPDATED_TIME_STRING, mLastUpdateTime);

    super.onSaveInstanceState(savedInstanceState);
  }
}
