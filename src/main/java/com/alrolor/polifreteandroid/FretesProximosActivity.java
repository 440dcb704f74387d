/*
 * Shows a paged list of freights that grows as the user scrolls to the bottom, with an optional
 * mode that shows only freights whose origin or destination is a chosen city. Each batch is loaded
 * on a background thread: page loads read the local database first and fall back to the web
 * service. The thread stores the batch in the shared application object and posts a message to
 * HandlerFretesProximos, which runs on the main thread and appends the batch to fretesAll, the
 * list the adapter is bound to. Rows open a detail screen, and on return this class applies the
 * view-count updates and row removal that the application object recorded.
 */
package com.alrolor.polifreteandroid;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.markupartist.android.widget.ActionBar;
import com.alrolor.Dal.FreteDAL;
import com.alrolor.Dal.WebService;
import com.alrolor.Enums.TrackerName;
import com.alrolor.Models.Frete;
import com.alrolor.alrolorFunctions.FretesListViewAdapter;
import com.alrolor.alrolorFunctions.AlrolorApplication;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FretesProximosActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
    /**
     * Request codes that onActivityResult uses to tell a return from the map screen from a return
     * from the detail screen.
     */
    private static final int REQUEST_CODE_MAPA_FRETES = 0;
    private static final int REQUEST_CODE_DETALHE_FRETES = 1;

    HashMap<String, List<String>> listDataChild;
    List<String> listDataHeader;
    private ListView listView;
    private AlrolorApplication manager = null;
    private ProgressDialog progress = null;
    /**
     * Message codes for HandlerFretesProximos: worker threads send these so that dialogs and list
     * changes happen on the main thread.
     */
    private final int SEM_CONEXAO = 0;
    private final int MOSTRAR_LOADER = 1;
    private final int PARAR_LOADER = 2;
    private final int PREENCHE_LISTVIEW = 3;
    private final int PREENCHE_LISTVIEW_DO_SITE = 4;
    /**
     * Set on any return from a started screen and never cleared in this class, so after the first
     * return onStart no longer reloads page 0 in unfiltered mode.
     */
    private boolean backFromDetalheFreteActivity = false;

    /**
     * Size of the last batch the list received; starts at 1 so the first page is queried. Once a
     * batch comes back empty this becomes 0 and PopulateListView(page) stops querying until
     * onStart resets it.
     */
    private int lastFretesSize = 1;
    /**
     * Guards against starting a second page load while one is in flight; set in
     * onScrollStateChanged and cleared when PreencheListView runs.
     */
    private boolean isFetching = false;

    int lastExpandedPosition = -1;
    int currentPage = 0;
    /**
     * Rows from the end at which the next page is requested; with 0 the last row itself must be
     * visible.
     */
    int threshold = 0;
    /**
     * Every row loaded so far, in display order; the adapter is built over this same list, so
     * changes show after refill or notifyDataSetChanged.
     */
    private List<Frete> fretesAll = new ArrayList<Frete>();
    private List<Frete> fretes = null;
    private FretesListViewAdapter adapter = null;

    private final String TAG = "FretesProximosActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Crash reporting is started with collection explicitly enabled before any other setup, so
        // failures later in onCreate are reported.
        Fabric.with(this, new Crashlytics.Builder()
                .core(new CrashlyticsCore.Builder()
                        .disabled(false)
                        .build())
                .build());
        Log.e(TAG, "onCreate()");
        setContentView(R.layout.activity_fretes_proximos);

        FormataActionBar();

        // After a recreation the fragment manager restores the fragment itself, so adding it again
        // here would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new PlaceholderFragment()).commit();
        }
        manager = (AlrolorApplication) getApplication();

    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e(TAG, "onResume()");
        // A screen-view hit is sent on every resume, including returns from the detail and map
        // screens.
        Tracker t = manager.getTracker(TrackerName.APP_TRACKER);
        t.setScreenName("Fretes proximos");
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * The application object holds the index of a row to drop, with -1 meaning none; the index is
     * reset after removal so the same row is not removed twice. An out-of-range index throws
     * inside the try and is only logged.
     */
    private void removeFreteItem() {
        if(manager != null && manager.getItemPositionAction() > -1 && adapter != null) {
            try {
                fretesAll.remove(manager.getItemPositionAction());
                adapter.notifyDataSetChanged();
                manager.setItemPositionAction(-1);
            } catch(Exception ex) {
                ex.printStackTrace();
                Crashlytics.logException(ex);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Sends analytics hits queued on the device before the screen goes away.
        GoogleAnalytics.getInstance(getBaseContext()).dispatchLocalHits();
        Log.e(TAG, "onStop()");
        // The city filter is cleared whenever the screen stops, so the next start goes back to
        // unfiltered paging unless the filter is set again.
        manager.setCodCidadeFiltro(0);
        manager.setFiltrarFretesCidade(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.e(TAG, "onStart()");

        onNewIntent(getIntent());

        if (manager != null) {
            manager.setMsgAgenteConsumida(true);
            Log.e(TAG, "onStart(). manager.isFiltrarFretesCidade(): " + manager.isFiltrarFretesCidade());
            if (manager.isFiltrarFretesCidade()) {
                Log.v(TAG, "onStart(). manager.isFiltrarFretesCidade()");
                PopulateListView();
            } else {
                Log.e(TAG, "onStart(). } else {");
                if (!backFromDetalheFreteActivity) {
                    // Page 0 starts the list over, so the rows and paging state are reset first.
                    fretesAll.clear();
                    if (adapter != null) adapter.refill();
                    currentPage = 0;
                    lastFretesSize = 1;
                    PopulateListView(0);
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * Loads the next page only when scrolling has stopped at the end. Example: 20 rows and
     * threshold 0 trigger when the last visible position is 19. With any filter active,
     * currentPage still advances but no load starts, so isFetching stays true until a later
     * PreencheListView clears it.
     */
    @Override
    public void onScrollStateChanged(AbsListView listView, int scrollState) {
        if (isFetching == false && scrollState == SCROLL_STATE_IDLE) {
            if (listView.getLastVisiblePosition() >= listView.getCount() - 1 - threshold) {
                isFetching = true;
                currentPage++;
                Log.e(TAG, "onScrollStateChanged(). manager.isFretesFiltrados(): " + manager.isFretesFiltrados() + " && manager.isFretesFiltradosAgente(): " + manager.isFretesFiltradosAgente() + " && manager.isFiltrarFretesCidade(): " + manager.isFiltrarFretesCidade());
                if (!manager.isFretesFiltrados() && !manager.isFretesFiltradosAgente() && !manager.isFiltrarFretesCidade()) {
                    Log.e(TAG, "onScrollStateChanged()");
                    PopulateListView(currentPage);
                }
            }
        }
    }

    private void FormataActionBar() {
        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getResources().getString(R.string.title_activity_fretes_proximos));
            View.OnClickListener actionClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            };
            actionBar.setHomeClose(actionClick, R.drawable.ic_back);
        } else {
            Util.LogAlrolor(this, "FormataActionBar", "actionBar == NULL", Util.TipoLog.NULL);
        }
    }

    @Override
    public Intent getSupportParentActivityIntent() {
        Log.e(TAG, "getSupportParentActivityIntent()");
        Intent newIntent = null;
        try {
            // The home screen is the only one that opens this screen.
            newIntent = new Intent(this, Class.forName("com.alrolor.polifreteandroid.AlrolorActivity"));
        } catch (ClassNotFoundException e1) {
            e1.printStackTrace();
            Crashlytics.logException(e1);
        }
        return newIntent;
    }

    /**
     * Runs on a new thread for one page: the local database is tried first, then the web service
     * if it is reachable. The batch is only stored in the application object; PREENCHE_LISTVIEW
     * lets the main thread read and show it. When lastFretesSize is 0 no query runs, but
     * PREENCHE_LISTVIEW is still sent and rereads the previous empty batch, so paging stays
     * stopped.
     */
    private void PopulateListView(final int page) {
        Log.e(TAG, "PopulateListView(" + page + ")");
        new Thread(new Runnable() {
            public void run() {
                try {
                    if (manager != null) {
                        Log.e(TAG, "PopulateListView(page: " + page + "). lastFretesSize: " + lastFretesSize);
                        // The loader is shown even when no query follows, and PreencheListView's
                        // PARAR_LOADER closes it.
                        HandlerFretesProximos.sendEmptyMessage(MOSTRAR_LOADER);
                        if (lastFretesSize > 0) {
                            List<Frete> fretes = manager.getDB().getFretes(page, 0);

                            if (fretes != null && fretes.size() > 0) {
                                Log.e(TAG, "0");
                                manager.setFretes(fretes);
                            } else {
                                if (WebService.conexaoOk()) {
                                    Log.e(TAG, "1");
                                    manager.setFretes(FreteDAL.GetFretesV3(page));
                                } else {
                                    // No batch came, so the previous one is not shown again.
                                    manager.setFretes(new ArrayList<Frete>());
                                    HandlerFretesProximos.sendEmptyMessage(SEM_CONEXAO);
                                }
                            }
                        }
                    } else {
                        Log.e(TAG, "manager == null");
                    }
                    HandlerFretesProximos.sendEmptyMessage(PREENCHE_LISTVIEW);
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }
            }
        }).start();
    }

    /**
     * Loads for the city-filter mode on its own thread, only when a connection is available;
     * otherwise just the no-connection dialog is shown. PREENCHE_LISTVIEW is queued before
     * PARAR_LOADER, so the list is filled before the loader is closed.
     */
    private void PopulateListView() {
        Log.e(TAG, "PopulateListView()");
        new Thread(new Runnable() {
            public void run() {
                if (WebService.conexaoOk()) {

                    HandlerFretesProximos.sendEmptyMessage(MOSTRAR_LOADER);

                    if (manager != null && manager.isFiltrarFretesCidade()) {
                        Log.v(TAG, "manager.isFiltrarFretesCidade()");
                        filtraFretesCidade();
                    } else {
                        Log.v(TAG, "} else {");
                        PegaFretes();
                    }
                    HandlerFretesProximos.sendEmptyMessage(PREENCHE_LISTVIEW);
                    HandlerFretesProximos.sendEmptyMessage(PARAR_LOADER);

                } else {
                    HandlerFretesProximos.sendEmptyMessage(SEM_CONEXAO);
                }
            }
        }).start();
    }

    /**
     * PegaFretesSite starts its own thread and returns right away, so the freights read from the
     * application object here are whatever it held before that download finishes; the download
     * reports back through PREENCHE_LISTVIEW_DO_SITE.
     */
    private void PegaFretes() {
        Log.v(TAG, "PegaFretes()");

        PegaFretesSite();

        if (manager != null) {
            fretes = manager.getFretes();

            Log.e(TAG, "3");
            manager.setFretes(fretes);
            manager.setIsFretesFiltrados(false);

            if (manager.isFiltrarFretesCidade())
                filtraFretesCidade();
        }
    }

    /**
     * Downloads without a page argument on a separate thread and posts PREENCHE_LISTVIEW_DO_SITE
     * so the main thread appends the result.
     */
    private void PegaFretesSite() {
        Log.v(TAG, "PegaFretesSite()");
        new Thread(new Runnable() {
            public void run() {
                if (manager != null) {

                    Log.e(TAG, "4");
                    manager.setFretes(FreteDAL.GetFretesV3());
                    HandlerFretesProximos.sendEmptyMessage(PREENCHE_LISTVIEW_DO_SITE);
                }
            }
        }).start();
    }

    /**
     * Builds the filtered list from every freight in the local database, not from the fretes
     * field; that field only has to be non-null for the filter to run. Origin matches come first,
     * then destination matches, so a freight whose origin and destination are both the chosen city
     * appears twice. A city code of 0 or below matches nothing and stores an empty list.
     */
    private void filtraFretesCidade() {
        Log.e(TAG, "filtraFretesCidade()");
        int codCidadeFiltrada = manager.getCodCidadeFiltro();
        Log.e(TAG, "filtraFretesCidade() codCidadeFiltrada: " + codCidadeFiltrada);
        List<Frete> fretesSql = manager.getDB().getTodosFretes();
        List<Frete> fretesOrigem = new ArrayList<>();
        List<Frete> fretesDestino = new ArrayList<>();
        List<Frete> fretesFiltrados = new ArrayList<>();

        if (fretes != null) {
            Log.e(TAG, "filtraFretesCidade() fretes.size(): " + fretes.size());
            for (Frete frete : fretesSql) {
                if (codCidadeFiltrada > 0 && codCidadeFiltrada == frete.getCodigoCidadeOrigem())
                    fretesOrigem.add(frete);

                if (codCidadeFiltrada > 0 && codCidadeFiltrada == frete.getCodigoCidadeDestino())
                    fretesDestino.add(frete);
            }
            fretesFiltrados.addAll(fretesOrigem);
            fretesFiltrados.addAll(fretesDestino);
            manager.setFretesFiltrados(fretesFiltrados);
        } else
            Log.e(TAG, "filtraFretesCidade() fretes == null");
    }

    /**
     * Runs on the main thread from PREENCHE_LISTVIEW. It takes the filtered list in city mode and
     * the last batch otherwise, records its size for paging, and appends it to fretesAll. Example:
     * 20 rows shown and a batch of 10 give 30 rows and lastFretesSize 10.
     */
    private void PreencheListView() {
        Log.v(TAG, "PreencheListView()");
        listView = (ListView) findViewById(R.id.list);
        listView.setOnScrollListener(FretesProximosActivity.this);

        if (manager.isFiltrarFretesCidade())
            fretes = manager.getFretesFiltrados();
        else
            fretes = manager.getFretes();

        lastFretesSize = fretes != null ? fretes.size() : 0;

        Log.e(TAG, "PreencheListView. fretes.size(): " + lastFretesSize + ", fretesAll.size(): " + fretesAll.size());

        // An empty batch falls back to downloading from the site, only while the unfiltered list
        // is still empty: past the last page, or with a city filter, nothing is added.
        if (fretes != null && fretes.size() > 0) {

            // In any filtered mode the batch is the whole result, so it replaces the rows instead
            // of being appended after them.
            if (manager.isFretesFiltrados() || manager.isFretesFiltradosAgente() || manager.isFiltrarFretesCidade())
                fretesAll.clear();

            fretesAll.addAll(fretes);
            // The adapter is created once over fretesAll; later batches only refill it, which
            // keeps the scroll position.
            if (listView.getAdapter() == null) {
                adapter = new FretesListViewAdapter(this, R.layout.frete_row, fretesAll);
                listView.setAdapter(adapter);
            } else {
                ((FretesListViewAdapter) listView.getAdapter()).refill();
            }
            listView.setOnItemClickListener(this);
        } else if (fretesAll.isEmpty() && !manager.isFiltrarFretesCidade())
            PegaFretesSite();

        // Reset on every call, including when nothing was added, so scrolling can request the next
        // page again.
        isFetching = false;
        HandlerFretesProximos.sendEmptyMessage(PARAR_LOADER);
    }

    /**
     * Created on the main thread without a looper argument, so it takes that thread's looper and
     * every branch may touch views and dialogs.
     */
    Handler HandlerFretesProximos = new Handler() {
        public void handleMessage(Message msg) {
            try {
                if (msg.what == SEM_CONEXAO)
                    Util.OpenDialog(FretesProximosActivity.this, "ATENÇÃO", getResources().getString(R.string.sem_conexao));
                else if (msg.what == MOSTRAR_LOADER) {
                    // The static show already displays the dialog; each MOSTRAR_LOADER replaces
                    // the reference in progress, so only the newest dialog is dismissed later.
                    progress = ProgressDialog.show(FretesProximosActivity.this, "Aguarde!", "Carregando fretes...", true);
                    progress.show();
                } else if (msg.what == PREENCHE_LISTVIEW_DO_SITE) {
                    Log.v(TAG, "PREENCHE_LISTVIEW_DO_SITE");

                    fretes = manager.getFretes();

                    Log.v(TAG, "PREENCHE_LISTVIEW_DO_SITE. fretes.size(): " + (fretes != null ? fretes.size() : 0) + ", fretesAll.size(): " + fretesAll.size());
                    if (fretes != null && fretes.size() > 0) {
                        // The site download replaces the rows only for the two general filters;
                        // the city filter is not checked here.
                        if (manager.isFretesFiltrados() || manager.isFretesFiltradosAgente())
                            fretesAll.clear();

                        fretesAll.addAll(fretes);

                        if (listView.getAdapter() == null) {
                            adapter = new FretesListViewAdapter(FretesProximosActivity.this, R.layout.frete_row, fretesAll);
                            listView.setAdapter(adapter);
                        } else {
                            ((FretesListViewAdapter) listView.getAdapter()).refill();
                        }
                        listView.setOnItemClickListener(FretesProximosActivity.this);
                    } else {
                        // With an empty download the paging guard and loader are released here,
                        // because PreencheListView is not called on this path.
                        isFetching = false;
                        HandlerFretesProximos.sendEmptyMessage(PARAR_LOADER);
                        Log.v(TAG, "Sem Fretes ou SEM MAIS FRETES no caso de ja ter carregado alguns..: fretesAll.size(): " + fretesAll.size());
                    }
                } else if (msg.what == PREENCHE_LISTVIEW) {
                    Log.v(TAG, "PREENCHE_LISTVIEW");
                    PreencheListView();
                    // Dismissing while the activity is finishing is skipped, since the dialog's
                    // window may already be gone.
                    if (progress != null && progress.isShowing() && !isFinishing())
                        progress.dismiss();
                } else if (msg.what == PARAR_LOADER)
                    if (progress != null && progress.isShowing() && !isFinishing())
                        progress.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        }
    };

    public void btnExibirMapa_OnClick(View view) {
        Intent intent = new Intent(this, MapaFretesActivity.class);
        startActivityForResult(intent, REQUEST_CODE_MAPA_FRETES);
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
        // The detail screen gets the row position and the full list through the application
        // object, so it can index into the same rows; the filter extras let it know the city mode.
        if (fretesAll != null) {
            Intent intent = new Intent(this, DetalheFreteActivity.class);
            if (manager.isFiltrarFretesCidade()) {
                intent.putExtra("filtroFretesCidade", true);
                intent.putExtra("codCidadeFiltrada", manager.getCodCidadeFiltro());
            } else
                intent.putExtra("filtroFretesCidade", false);

            intent.putExtra("parent", "FretesProximosActivity");
            intent.putExtra("item_position", position);
            manager.setFretesDetalhe(fretesAll, position);

            startActivityForResult(intent, REQUEST_CODE_DETALHE_FRETES);
        }
    }

    /**
     * Also runs after the map screen returns. Before the request code is checked, the view updates
     * and row removal recorded by the started screen are applied, then the list of updated
     * positions is cleared.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.e(TAG, "onActivityResult(). resultCode: " + resultCode + ", requestCode: " + requestCode);

        backFromDetalheFreteActivity = true;

        if (manager != null && adapter != null) {
            try {
                List<Integer> positionList = manager.getUpdateFreteView();
                for (int position : positionList) {
                    updateView(position);
                }
                manager.cleanUpdateFreteView();
            } catch(Exception ex) {
                ex.printStackTrace();
                Crashlytics.logException(ex);
            }
        }
        removeFreteItem();

        switch (requestCode) {
            case REQUEST_CODE_DETALHE_FRETES:
                Log.e(TAG, "onActivityResult(). REQUEST_CODE_DETALHE_FRETES");

                if (resultCode == RESULT_OK) {
                    // A detail result can switch on the city filter with the code it returns; -1
                    // is used when the extra is absent.
                    boolean filtroFretesCidade = data.getBooleanExtra("filtroFretesCidade", false);
                    int codCidadeFiltro = data.getIntExtra("codCidadeFiltro", -1);

                    if (filtroFretesCidade) {
                        Log.e(TAG, "onActivityResult(). codCidadeFiltro: " + codCidadeFiltro);
                        manager.setFiltrarFretesCidade(true);
                        manager.setCodCidadeFiltro(codCidadeFiltro);
                    }
                }
                break;
            case REQUEST_CODE_MAPA_FRETES:
                Log.e(TAG, "onActivityResult(). REQUEST_CODE_MAPA_FRETES");
                if (resultCode == RESULT_OK) {
                    // The city code from the map is read and only logged.
                    int mapCodCidade = data.getIntExtra("mapCodCidade", -1);
                    Log.e(TAG, "onActivityResult(). mapCodCidade: " + mapCodCidade);
                }
                break;
        }
    }

    /**
     * Only rows on screen have a child view, so the list index is shifted by the first visible
     * position. Example: first visible 10 and index 12 give child 2. Rows off screen are skipped
     * and their view count is not increased.
     */
    private void updateView(int index){
        Log.e(TAG, "updateView(index: " + index + ")");
        View v = listView.getChildAt(index - listView.getFirstVisiblePosition());

        if (v != null) {
            Frete lastFrete = fretesAll.get(index);
            // Once the count is above 0 the new-freight icon is hidden.
            lastFrete.setQtyVisualizacao(lastFrete.getQtyVisualizacao() + 1);
            ImageView imgFreteNovo = (ImageView) v.findViewById(R.id.imgFreteNovo);
            if (lastFrete.getQtyVisualizacao() > 0)
                imgFreteNovo.setVisibility(View.INVISIBLE);
            else
                imgFreteNovo.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Holds only the inflated fragment_fretes_proximos layout, added to R.id.container in
     * onCreate; the list itself is looked up through the activity.
     */
    public static class PlaceholderFragment extends Fragment {
        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_fretes_proximos, container, false);
            return rootView;
        }
    }
}
