/*
 * Shows one freight offer's details. The get* accessors read them from the freight held by the
 * application object, or from the launching intent's extras when the 'parent' extra is
 * NotificaFreteMatch. onCreate chooses that source and may wire the floating button that opens the
 * next freight, and onStart fills the views and records the visit on a worker thread. The
 * distance, visit and interest workers post what codes to handlerDetalheFrete rather than updating
 * widgets themselves. Back and Up leave through finishDetalheFrete, which hands the city-filter
 * state back to the caller.
 */
package com.alrolor.polifreteandroid;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.github.fabtransitionactivity.SheetLayout;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.markupartist.android.widget.ActionBar;
import com.alrolor.Dal.FreteDAL;
import com.alrolor.Dal.GoogleDAL;
import com.alrolor.Dal.WebService;
import com.alrolor.Enums.FreteInteresse;
import com.alrolor.Enums.TrackerName;
import com.alrolor.Models.Cidade;
import com.alrolor.Models.Frete;
import com.alrolor.Models.Localizacao;
import com.alrolor.alrolorFunctions.GpsTools;
import com.alrolor.alrolorFunctions.AlrolorApplication;
import com.squareup.picasso.Picasso;

import io.fabric.sdk.android.Fabric;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class DetalheFreteActivity extends AppCompatActivity implements SheetLayout.OnFabAnimationEndListener {

    /**
     * Set only when onCreate calls ButterKnife.bind, which happens only when more freights follow;
     * otherwise both fields stay null.
     */
    @Bind(R.id.bottom_sheet) SheetLayout mSheetLayout;
    @Bind(R.id.fab) FloatingActionButton mFab;

    /**
     * Expands the sheet from the fab. When that animation ends, onFabAnimationEnd opens the next
     * freight.
     */
    @OnClick(R.id.fab) void onFabClick() {
        mSheetLayout.expandFab();
    }

    /**
     * Replaced in onCreate by the application's current freight unless the parent is
     * NotificaFreteMatch; in that case the accessors read intent extras and this empty object is
     * not consulted.
     */
    private Frete detalheFrete = new Frete();
    private AlrolorApplication manager = null;
    private ProgressDialog progress = null;
    private Bundle bundle;
    /**
     * Digits-only number produced by PegaTelefone during FormataDadosFrete, so it is set only once
     * onStart has run; phoneCall_onClick dials it.
     */
    private String telefone;
    private final String TAG = "DetalheFreteActivity";

    //HANDLER MSG
    private final int MOSTRAR_CALCULO_DISTANCIA = 0;
    private final int ERROR_CALCULO_DISTANCIA = 1;
    private final int SEM_CONEXAO = 2;
    private final int NOTIFICACAO_INTERESSE_ENVIADA = 3;
    private final int NOTIFICACAO_DESCARTADO_ENVIADA = 4;
    private final int AGUARDE_ENVIANDO_NOTIFICACAO = 5;
    //Handler que recebe a distancia entre as duas cidades e plota em tela
    Handler handlerDetalheFrete = new Handler() {
        @Override
        public void handleMessage(Message msg){
            try {
                if (msg.what == ERROR_CALCULO_DISTANCIA) {
                    try {
                        Toast.makeText(DetalheFreteActivity.this, "Não foi possivel calcular a distância do frete.", Toast.LENGTH_LONG).show();
                        TextView txtDistancia = (TextView) findViewById(R.id.txtDistancia);
                        txtDistancia.setText("Distância não calculada.");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else if (msg.what == MOSTRAR_CALCULO_DISTANCIA) {
                    try {
                        Bundle b = msg.getData();
                        int distancia = b.getInt("DISTANCIA_KM");
                        String duracao = b.getString("DURACAO_FRETE");

                        // Guarded because findViewById can return null. A distance of 350 with no
                        // duration shows "350 Km"; with a duration d it shows "350 Km / d".
                        TextView txtDistancia = (TextView) findViewById(R.id.txtDistancia);
                        if (txtDistancia != null)
                            txtDistancia.setText("" + distancia + " Km" + (duracao != null ? " / " + duracao : ""));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else if (msg.what == SEM_CONEXAO){
                    // Guarded because the dialog exists only if AGUARDE_ENVIANDO_NOTIFICACAO was
                    // handled first, and dismissal is skipped while the activity is finishing.
                    if (progress != null && progress.isShowing() && !isFinishing()) {
                        progress.dismiss();
                    }
                    Util.OpenDialog(DetalheFreteActivity.this,"ATENÇÂO",getResources().getString(R.string.sem_conexao));
                } else if (msg.what == NOTIFICACAO_INTERESSE_ENVIADA) {
                    if (progress != null && progress.isShowing() && !isFinishing()) {
                        progress.dismiss();
                    }
                    Toast.makeText(DetalheFreteActivity.this, "Notificação enviada para o responsavel do frete", Toast.LENGTH_LONG).show();
                } else if (msg.what == NOTIFICACAO_DESCARTADO_ENVIADA) {
                    if (progress != null && progress.isShowing() && !isFinishing()) {
                        progress.dismiss();
                    }
                    Toast.makeText(DetalheFreteActivity.this, "Frete descartado, fica salvo em " + "\"" + "Minhas ofertas" + "\"" + ".", Toast.LENGTH_LONG).show();
                } else if (msg.what == AGUARDE_ENVIANDO_NOTIFICACAO) {
                    // Kept in the progress field so that a later result message can dismiss it.
                    // Offline button presses never send this code, so they show no dialog.
                    progress = ProgressDialog.show(DetalheFreteActivity.this, "Aguarde!", "Enviando notificação...", true);
                }
            }catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // manager is assigned in onCreate, which runs before onResume, so it is available for the
        // screen-view hit.
        Tracker t = manager.getTracker(TrackerName.APP_TRACKER);
        t.setScreenName("Detalhe Frete");
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void onPause() {
        // The transition is set before super.onPause so the exit slides the screen toward the
        // bottom.
        exitToBottomAnimation();
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Queued analytics hits are flushed, then the activity finishes, so it does not stay in
        // the back stack once stopped.
        GoogleAnalytics.getInstance(getBaseContext()).dispatchLocalHits();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The open transition is set before super.onCreate and setContentView.
        enterFromBottomAnimation();
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics.Builder().core(new CrashlyticsCore.Builder().disabled(false).build()).build());
        setContentView(R.layout.activity_detalhe_frete);
        manager = (AlrolorApplication) getApplication();
        bundle = this.getIntent().getExtras();
        // Every launch must carry a 'parent' extra, because this equals call and most accessors
        // dereference it. Notification launches skip the shared freight and the next-freight
        // button.
        if(!getParentBundle().equals("NotificaFreteMatch")) {
            detalheFrete = manager.getFreteDetalhe();
            if(manager.getFretesDetalheHaveMoreFretes()){ //Mostra o botao para abrir o proximo frete
                ButterKnife.bind(this);
                mSheetLayout.setFab(mFab);
                mSheetLayout.setFabAnimationEndListener(this);
                mFab.setVisibility(View.VISIBLE);
            }
        }
        if(manager != null) manager.setUpdateFreteView(manager.getFreteDetalhePosition());
        FormataActionBar();
    }

    @Override
    protected void onStart() {
        super.onStart();
        FormataDadosFrete();
        // The code is read on the main thread before the worker starts, so the worker uses a fixed
        // value.
        final int codFrete = getCodFreteBundle();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // With a connection the visit is reported to the server and marked locally with
                // false; offline it is only marked locally with true. A zero or negative code
                // (getIsBI) skips both.
                if(WebService.conexaoOk()){
                    int codVeiculo = 0;
                    if(manager != null && manager.getVeiculo() != null) {
                        codVeiculo = manager.getVeiculo().getCodVeiculo();
                    }
                    if(codVeiculo == 0){ //Veiculo nao esta em memoria, busca no banco local
                        manager.setDB();
                        codVeiculo = manager.getDB().getVeiculo().getCodVeiculo();
                    }
                    if(!getIsBI()) {
                        FreteDAL.VisualizacaoAnuncio(codVeiculo, codFrete);
                        manager.getDB().setFreteVisualizado(codFrete,false);
                    }
                }else if(!getIsBI())
                    manager.getDB().setFreteVisualizado(codFrete,true);
            }
        }).start();

        // A launch from a match notification also dismisses that notification.
        if(getParentBundle().equals("NotificaFreteMatch"))
            FechaNotificacao(getCodFreteBundle(),getParentBundle());
    }

    /**
     * Echoes the city filter back to the caller. When the launch had filtroFretesCidade true, the
     * result carries it with codCidadeFiltrada, or -1 if that extra was absent; otherwise the
     * intent has no extras.
     */
    private Intent getResultIntent(){
        Intent resultIntent = new Intent();
        boolean filtroFretesCidade = bundle.getBoolean("filtroFretesCidade");
        if(filtroFretesCidade) {
            resultIntent.putExtra("codCidadeFiltro", bundle.getInt("codCidadeFiltrada",-1));
            resultIntent.putExtra("filtroFretesCidade", true);
        }
        return resultIntent;
    }
    /**
     * These read the launch extras; item_position is 0 when absent.
     */
    private int getCodFreteBundle(){return getCodigo();}
    private String getParentBundle(){return bundle.getString("parent");}
    private int getBundleItemPosition(){return bundle.getInt("item_position");}

    //Formata os dados vindos do objeto Frete
    private void FormataDadosFrete(){
        Log.e(TAG, "FormataDadosFrete()");
        TextView txtDescEmpresa = (TextView) findViewById(R.id.txtDescEmpresa);
        TextView txtTel = (TextView) findViewById(R.id.txtTel);
        TextView txtCidadeOrigem = (TextView) findViewById(R.id.txtCidadeOrigem);
        TextView txtCidadeDestino = (TextView) findViewById(R.id.txtCidadeDestino);
        TextView txtValor = (TextView) findViewById(R.id.txtValor);
        TextView txtVeiculo = (TextView) findViewById(R.id.txtVeiculo);
        TextView txtCarroceria = (TextView) findViewById(R.id.txtCarroceria);
        TextView txtEspecie = (TextView) findViewById(R.id.txtEspecie);
        TextView txtContato = (TextView) findViewById(R.id.txtContato);
        TextView txtDescricao = (TextView) findViewById(R.id.txtDescricao);
        TextView txtDistancia = (TextView) findViewById(R.id.txtDistancia);
        ImageView imgEmpresa = (ImageView) findViewById(R.id.imgEmpresa);

        if(detalheFrete != null) {
            String descEmpresa = getEmpresa();
            //Trunca nomes de empresa longos
            if(descEmpresa.length() > 27){
                descEmpresa = descEmpresa.substring(0, 26);
            }
            txtDescEmpresa.setText(descEmpresa);

            String ContatoFrete = getContatoFrete();
            String [] ItemContatoFrete;
            String ContatosFrete = null;
            // Splitting on ';' puts each trimmed contact on its own line, with a newline before
            // the first as well: "A; B" shows a blank line, then "A", then "B".
            if (ContatoFrete.contains(";")) { // Frete tem varios contatos
                ItemContatoFrete = ContatoFrete.split(";");
                for (String Item:ItemContatoFrete) {
                    Item = Item.trim();
                    if(ContatosFrete == null){
                        ContatosFrete = "\n"+Item;
                    }else{
                        ContatosFrete += "\n"+Item;
                    }
                }
                txtContato.setText(ContatosFrete);
            }else{
                txtContato.setText(ContatoFrete);
            }

            txtTel.setText(getTelefone());
            // The raw number is displayed, while the digits-only form is kept for dialing.
            telefone = PegaTelefone(getTelefone());
            String descValor = getValor();
            // Empty, "null", "0.0" and "0" all show as "à combinar"; any other value is formatted
            // below.
            if(descValor.length() == 0 || descValor.equals("null") || descValor.equals("0.0") || descValor.equals("0"))
                descValor = "à combinar";
            else {
                try {
                    // Only all-digit strings reach the formatter, so "1500.50" skips it and shows
                    // "1500.50 R$". An empty string would also pass isStringNumeric, but it is
                    // handled above.
                    if(isStringNumeric(descValor)) {
                        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.ENGLISH);
                        otherSymbols.setDecimalSeparator(',');
                        otherSymbols.setGroupingSeparator('.');
                        DecimalFormat formatter;
                        // The pattern is chosen by magnitude, with comma decimals and dot
                        // grouping: 1500 uses "#,###.00" and shows "1.500,00". Exactly 100 matches
                        // no ranged branch and takes the final "####.00", showing "100,00".
                        int i = Integer.valueOf(descValor);
                        if (i < 10) {
                            formatter = new DecimalFormat("#.00", otherSymbols);
                        } else if (i >= 10 && i < 100) {
                            Log.e(TAG, "##.00");
                            formatter = new DecimalFormat("##.00", otherSymbols);
                        } else if (i > 100 && i < 1000) {
                            Log.e(TAG, "###.00");
                            formatter = new DecimalFormat("###.00", otherSymbols);
                        } else if (i >= 1000 && i < 10000) {
                            Log.e(TAG, "#,###.00");
                            formatter = new DecimalFormat("#,###.00", otherSymbols);
                        } else if (i >= 10000) {
                            Log.e(TAG, "##,###.00");
                            formatter = new DecimalFormat("##,###.00", otherSymbols);
                        }else
                            formatter = new DecimalFormat("####.00", otherSymbols);
                        descValor = formatter.format(Integer.valueOf(descValor));
                        descValor += " R$";
                    }else{
                        descValor += " R$";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.setInt("codFrete", getCodigo());
                    Crashlytics.logException(e);
                    descValor += " R$";
                }
            }
            String descricao = getDescFrete();
            if (descricao.equals("null"))
                descricao = "Este frete não tem descrição cadastrada.";
            String Veiculo = getTipoVeiculo();
            String Veiculos = null;
            // Items are split on commas and trimmed. A newline precedes the fourth, seventh and
            // tenth items and a comma separates the rest, so "A,B,C,D,E" shows "A, B, C" then "D,
            // E"; items from the eleventh on stay on the tenth item's line.
            if(Veiculo.contains(",")) { //Frete tem mais de um veiculo
                int count = 0;
                String[] ItemVeiculoFrete = Veiculo.split(",");
                for (String Item:ItemVeiculoFrete){
                    Item = Item.trim();
                    if(Veiculos == null)
                        Veiculos = Item;
                    else if(count == 3 || count == 6 || count == 9)
                        Veiculos += "\n"+Item;
                    else
                        Veiculos += ", "+Item;

                    count++;
                }
                txtVeiculo.setText(Veiculos);
            }else
                txtVeiculo.setText(Veiculo);

            String Carroceria = getTipoCarroceria();
            String Carrocerias = null;
            // Body types follow the same splitting and line-break rule as vehicle types.
            if(Carroceria.contains(",")) {
                int count = 0;
                String[] ItemCarroceriaFrete = Carroceria.split(",");
                for (String Item:ItemCarroceriaFrete){
                    Item = Item.trim();
                    if(Carrocerias == null)
                        Carrocerias = Item;
                    else if(count == 3 || count == 6 || count == 9)
                        Carrocerias += "\n"+Item;
                    else
                        Carrocerias += ", "+Item;

                    count++;
                }
                txtCarroceria.setText(Carrocerias);
            }else
                txtCarroceria.setText(Carroceria);

            //NOMES DE CIDADES LONGOS USAM FONTE MENOR
            txtCidadeOrigem.setText(getOrigem());
            // Names longer than 24 characters drop to 13sp so they fit.
            if(getOrigem().length() > 24)
                txtCidadeOrigem.setTextSize(TypedValue.COMPLEX_UNIT_SP,13);

            txtCidadeDestino.setText(getDestino());
            if(getDestino().length() > 24)
                txtCidadeDestino.setTextSize(TypedValue.COMPLEX_UNIT_SP,13);

            txtValor.setText(descValor);
            txtDescricao.setText(descricao);
            txtEspecie.setText(getEspecie());
            int loader = R.drawable.ic_fretes;
            String img_url = getCaminhoImagem();
            Log.e(TAG, "FormataDadosFrete() img_url = " + img_url);
            try {
                // Picasso loads the company image asynchronously and shows ic_fretes if loading
                // fails.
                Picasso.with(this).load(img_url).error(loader).into(imgEmpresa);
            }catch (Exception ex){
                ex.printStackTrace();
            }

            // Equal origin and destination counts as a local freight, so no distance is requested.
            if (getOrigem().equals(getDestino())) {
                txtDistancia.setText("Frete local");
            } else {
                txtDistancia.setText("Calculando a distância...");
                new Thread(new Runnable() { //Calcula e atualiza a distancia atraves do handlerDetalheFrete
                    public void run() {
                        try {
                            Localizacao Gps = new Localizacao();
                            String duracaoFrete = null;
                            int distanciaFrete;
                            // The worker reads the city names back from the widgets filled above.
                            // Online, GoogleDAL supplies both the route distance and the travel
                            // time; on the offline branch the duration stays null.
                            if (WebService.conexaoOk()) { //Obtém diretamente do webservice do google

                                Gps = GoogleDAL.getDistanciaGoogleApis(txtCidadeOrigem.getText().toString().trim(), txtCidadeDestino.getText().toString().trim());
                                distanciaFrete = Gps.getDistanciaKm();
                                duracaoFrete = Gps.getTempoViagem();

                            } else { //Calcula através da diferença entre as latitudes e longitudes
                                // Offline, the cities are looked up by displayed name in the local
                                // database, and only a distance is produced.
                                // Freights name their cities "Nome/UF"; the city table is looked up by "Nome / UF".
                                Cidade cOrigem = manager.getDB().getCidadeByNomeCidadeNomeEstado(txtCidadeOrigem.getText().toString().trim().replace("/", " / "));
                                Cidade cDestino = manager.getDB().getCidadeByNomeCidadeNomeEstado(txtCidadeDestino.getText().toString().trim().replace("/", " / "));
                                double distanciaJaCalculada = GpsTools.calculateDistance(Double.valueOf(cOrigem.getLatitude()), Double.valueOf(cOrigem.getLongitude()), Double.valueOf(cDestino.getLatitude()), Double.valueOf(cDestino.getLongitude()));
                                // The straight-line result is scaled by 1.2 and truncated, so
                                // 250.9 km becomes 301.
                                distanciaFrete = (int) (distanciaJaCalculada * 1.2);
                            }

                            Message m = new Message();
                            Bundle b = new Bundle();
                            b.putInt("DISTANCIA_KM", distanciaFrete);
                            b.putString("DURACAO_FRETE", duracaoFrete);

                            m.setData(b);
                            m.what = MOSTRAR_CALCULO_DISTANCIA;

                            handlerDetalheFrete.sendMessage(m);

                        } catch (Exception e) {
                            handlerDetalheFrete.sendEmptyMessage(ERROR_CALCULO_DISTANCIA);
                        }
                    }
                }).start();
            }
        } else {
            Util.LogAlrolor(this, "FormataDadosFrete", "bundle == NULL", Util.TipoLog.NULL);
        }
    }

    /**
     * Keeps the text after the first ')' and strips parentheses, spaces and hyphens: "(11)
     * 9876-5432" becomes "98765432". An empty input returns an empty string.
     */
    private String PegaTelefone(String s){
        String tel = "";
        int indexParentese = 0;
        if(s.contains(")"))
            indexParentese = s.indexOf(")");
        if(s.length() > 0)
            tel = s.substring(indexParentese + 1);

        return tel.replace("(","").replace(")","").replace(" ","").replace("-","").replace("\\\\n","").trim();
    }

    /***
     Overrides the default parent activity when using the <code>Up</code> button in
     the ActionBar.

     @return An Intent to override the default parent activity, or <code>null</code> to use the default.
     */
    @Override
    public Intent getSupportParentActivityIntent() {

        Log.e(TAG, "getSupportParentActivityIntent()");
        // A NotificaFreteMatch parent finishes the screen and returns null. Other parent names are
        // resolved as classes in this package, and a name with no such class also yields null.
        String className = getParentBundle();
        Intent newIntent = null;
        if (className != null && className.equals("NotificaFreteMatch")) {
            Log.e(TAG, "getSupportParentActivityIntent(). parent = NotificaFreteMatch");
            finish();
        } else {

            try {
                newIntent = new Intent(this, Class.forName("com.alrolor.polifreteandroid." + className));
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        }
        return newIntent;
    }

    private void FechaNotificacao(int codFrete, String parent){
        Log.e(TAG,"FechaNotificacao("+codFrete+", "+parent+")");
        if(parent != null ) {
            if (parent.equals("NotificaFreteMatch")) {
                // Cancels the notification posted under the freight code as its id.
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(codFrete);
            }
        }
    }

    private void FormataActionBar(){
        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getResources().getString(R.string.title_activity_detalhe_frete));
            // The home control leaves through finishDetalheFrete, so the filter result still
            // reaches the caller.
            View.OnClickListener actionClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishDetalheFrete();
                }
            };
            actionBar.setHomeClose(actionClick,R.drawable.ic_back);
        }else
            Util.LogAlrolor(this, "FormataActionBar", "actionBar == NULL", Util.TipoLog.NULL);
    }

    public void phoneCall_onClick(View view) {
        // An empty number does nothing. ACTION_DIAL opens the dialer with the number filled in
        // rather than placing the call.
        if(!telefone.equals("")){
            String number = "tel:" + telefone;
            Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(number));
            startActivity(callIntent);
        }
    }

    public void btnSemInteresse_OnClick(View view){
        // Stores which list item was acted on, taken from the launch's item_position.
        if (manager != null && bundle != null)
            manager.setItemPositionAction(getBundleItemPosition());
        try {
            Tracker t = manager.getTracker(TrackerName.APP_TRACKER);
            t.send(new HitBuilders.EventBuilder()
                    .setCategory("Detalhe Frete")
                    .setAction("Click")
                    .setLabel("Sem interesse no frete")
                    .build());
        }catch (Exception e){
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        // Network and database work runs off the main thread, and the UI changes only through
        // handlerDetalheFrete. The discard toast is posted online or offline. The local discard
        // flag is set with false after the server update and with true when offline.
        new Thread(new Runnable(){
            public void run(){
                int codFrete = getCodFreteBundle();
                if(WebService.conexaoOk()) {
                    // Shows the progress dialog that NOTIFICACAO_DESCARTADO_ENVIADA later
                    // dismisses.
                    handlerDetalheFrete.sendEmptyMessage(AGUARDE_ENVIANDO_NOTIFICACAO);
                    if (!getIsBI()) {
                        // The user code and check-in city come from the local database and are
                        // sent with SEM_INTERESSE.
                        FreteDAL.SetNotificacoesFrete(codFrete, manager.getDB().getCodUsuario(), manager.getDB().getCodCidadeCheckin(), FreteInteresse.SEM_INTERESSE);
                        manager.getDB().setFreteDescartado(codFrete,false);
                    }
                }else if(!getIsBI())
                    manager.getDB().setFreteDescartado(codFrete,true);

                handlerDetalheFrete.sendEmptyMessage(NOTIFICACAO_DESCARTADO_ENVIADA);
            }
        }).start();
    }

    /**
     * Same flow as btnSemInteresse_OnClick; the progress dialog is shown only when online.
     */
    public void btnTenhoInteresse_OnClick(View view){
        if (manager != null && bundle != null)
            manager.setItemPositionAction(getBundleItemPosition());
        try {
            Tracker t = manager.getTracker(TrackerName.APP_TRACKER);
            t.send(new HitBuilders.EventBuilder()
                    .setCategory("Detalhe Frete")
                    .setAction("Click")
                    .setLabel("Com interesse no frete")
                    .build());
        }catch (Exception e){
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        new Thread(new Runnable(){
            public void run(){
                int codFrete = getCodFreteBundle();
                if(WebService.conexaoOk()) {
                    handlerDetalheFrete.sendEmptyMessage(AGUARDE_ENVIANDO_NOTIFICACAO);
                    if(!getIsBI()) {
                        // Same as the discard path, but sends TEM_INTERESSE and records the local
                        // interest flag.
                        FreteDAL.SetNotificacoesFrete(codFrete, manager.getDB().getCodUsuario(), manager.getDB().getCodCidadeCheckin(), FreteInteresse.TEM_INTERESSE);
                        manager.getDB().setFreteInteresse(codFrete,false);
                    }
                }else if(!getIsBI())
                    manager.getDB().setFreteInteresse(codFrete,true);

                handlerDetalheFrete.sendEmptyMessage(NOTIFICACAO_INTERESSE_ENVIADA);
            }
        }).start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back from a notification or one of the three list screens returns RESULT_OK with the
        // filter result. Any other parent or key gets the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                Log.w(TAG, "onKeyDown.KEYCODE_BACK().bundle.getString(\"parent\"): " + getParentBundle());
                if (getParentBundle().equals("NotificaFreteMatch")) {
                    Log.e(TAG, "onKeyDown() parent = NotificaFreteMatch");
                    finishDetalheFrete();
                    return true;
                } else if (getParentBundle().equals("FretesFiltradosActivity") || getParentBundle().equals("FretesProximosActivity")
                        || getParentBundle().equals("MinhasOfertasActivity")) {
                    finishDetalheFrete();
                    return true;
                }
        }

        return super.onKeyDown(keyCode, event);
    }

    private boolean isNumeric(String str)
    {
        boolean isNumeric = false;
        try
        {
            double d = Double.parseDouble(str);
            isNumeric = true;
        }
        catch(NumberFormatException nfe) {
            isNumeric = false;
        }
        return isNumeric;
    }

    /**
     * Returns true only if every character passes Character.isDigit, so "" is true while "-5" and
     * "1.5" are false.
     */
    public static boolean isStringNumeric( String str )
    {
        boolean retorno = false;
        for ( char c : str.toCharArray() )
        {
            if ( !Character.isDigit( c ) ) return retorno;
        }
        retorno = true;
        return retorno;
    }

    /**
     * The result is set before finish so the caller receives it.
     */
    private void finishDetalheFrete(){
        setResult(Activity.RESULT_OK,getResultIntent());
        finish();
    }
    /**
     * The freight code comes from the codFrete extra for notification launches and from the shared
     * freight otherwise; each accessor below chooses its source the same way.
     */
    private int getCodigo(){
        return  (!getParentBundle().equals("NotificaFreteMatch") ? detalheFrete.getCodigo() : bundle.getInt("codFrete"));
    }
    private String getEmpresa(){
        return  (!getParentBundle().equals("NotificaFreteMatch") ? detalheFrete.getEmpresa() : bundle.getString("empresa"));
    }
    private String getContatoFrete(){
        return  (!getParentBundle().equals("NotificaFreteMatch") ? detalheFrete.getContatoFrete() : bundle.getString("ContatoFrete"));
    }
    private String getTelefone(){
        return  (!getParentBundle().equals("NotificaFreteMatch") ? detalheFrete.getTelefone() : bundle.getString("telefone"));
    }
    private String getValor(){
        return  (!getParentBundle().equals("NotificaFreteMatch") ? detalheFrete.getValor() : bundle.getString("valor"));
    }
    private String getDescFrete(){
        return  (!getParentBundle().equals("NotificaFreteMatch") ? detalheFrete.getDescFrete() : bundle.getString("descFrete"));
    }
    private String getTipoVeiculo(){
        return  (!getParentBundle().equals("NotificaFreteMatch") ? detalheFrete.getTipoVeiculo() : bundle.getString("tipoVeiculo"));
    }
    private String getTipoCarroceria(){
        return  (!getParentBundle().equals("NotificaFreteMatch") ? detalheFrete.getTipoCarroceria() : bundle.getString("tipoCarroceria"));
    }
    private String getOrigem(){
        return  (!getParentBundle().equals("NotificaFreteMatch") ? detalheFrete.getOrigem() : bundle.getString("origem"));
    }
    private String getDestino(){
        return  (!getParentBundle().equals("NotificaFreteMatch") ? detalheFrete.getDestino() : bundle.getString("destino"));
    }
    private String getEspecie(){
        return  (!getParentBundle().equals("NotificaFreteMatch") ? detalheFrete.getEspecie() : bundle.getString("especie"));
    }
    /**
     * A zero or negative code skips every server report and local flag update in this class.
     */
    private boolean getIsBI(){return (getCodigo() <= 0);}
    private String getCaminhoImagem(){
        return  (!getParentBundle().equals("NotificaFreteMatch") ? detalheFrete.getCaminhoImagem() : bundle.getString("img_url"));
    }

    /**
     * Advances the shared position and then launches a new instance with parent
     * FretesProximosActivity, whose onCreate reads its freight from the application object.
     * Request code 1 lets onActivityResult recognise the return.
     */
    @Override
    public void onFabAnimationEnd() {
        int REQUEST_CODE = 1;
        Intent intent = new Intent(this, DetalheFreteActivity.class);
        intent.putExtra("parent","FretesProximosActivity");
        intent.putExtra("item_position", manager.getFreteDetalhePosition() + 1);
        manager.setFreteDetalhePosition(manager.getFreteDetalhePosition() + 1);
        startActivityForResult(intent, REQUEST_CODE);
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        int REQUEST_CODE = 1;
        // Request code 1 comes only from onFabAnimationEnd, which fires only after the fab was
        // bound, so mSheetLayout is set here; contracting restores the button.
        if (requestCode == REQUEST_CODE) mSheetLayout.contractFab();
    }

    protected void enterFromBottomAnimation() {
        // The entering screen uses the translate-from-bottom animation, and the outgoing one uses
        // activity_no_animation.
        overridePendingTransition(R.anim.activity_open_translate_from_bottom, R.anim.activity_no_animation);
    }

    /**
     * Animates the activity to exit bottom down
     */
    protected void exitToBottomAnimation() {
        overridePendingTransition(R.anim.activity_no_animation, R.anim.activity_close_translate_to_bottom);
    }

}
