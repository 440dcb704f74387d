/*
 * Shows a paged list of freight offers from the local database, on either the "with interest" tab
 * (pager position 0) or the "discarded" tab. PopulateListView reads one page on a background
 * thread and then sends PREENCHE_LISTVIEW. The handler then runs PreencheListView on the main
 * thread, which adds the page to fretesAll and refreshes the adapter. When scrolling stops at the
 * end of the list, currentPage goes up and the next page is loaded, and isFetching blocks any
 * further load until the current one is handled. Tapping an item passes fretesAll and the position
 * to the application object before opening the detail screen.
 */
package com.alrolor.polifreteandroid;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.alrolor.Models.Frete;
import com.alrolor.alrolorFunctions.ExpandableListAdapter;
import com.alrolor.alrolorFunctions.FretesListViewAdapter;
import com.alrolor.alrolorFunctions.AlrolorApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MinhasOfertasFragment extends Fragment implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
    ExpandableListView expListView;
    List<String> listDataHeader;
    HashMap<String, List<String>> listDataChild;
    ExpandableListAdapter listAdapter;

    private TextView lblSemFretes;
    private ListView listView;
    private AlrolorApplication manager = null;
    private ProgressDialog progress = null;
    /**
     * Message codes branched on by HandlerMinhasOfertas; worker threads post them, and
     * PreencheListView posts PARAR_LOADER.
     */
    private final int SEM_CONEXAO = 0;
    private final int MOSTRAR_LOADER = 1;
    private final int PARAR_LOADER = 2;
    private final int PREENCHE_LISTVIEW = 3;
    private final int SEM_FRETES = 4;
    /**
     * Starts at 1 so the first query runs; PreencheListView sets it to the size of the last page,
     * so after an empty page PopulateListView skips the database query.
     */
    private int lastFretesSize = 1;
    /**
     * Set when a page load begins and cleared in PreencheListView; while true,
     * onScrollStateChanged requests nothing.
     */
    private boolean isFetching = false;
    private int lastExpandedPosition = -1;

    // Atributos para a paginação
    private int currentPage = 0;
    /**
     * With 0, a load starts only when the very last item is visible; a value of 3 on 20 items
     * would start it at position 16.
     */
    private int threshold = 0;

    // Atributos de fretes
    private List<Frete> fretesAll = new ArrayList<>();
    /**
     * Holds only the latest page; the worker thread writes it and the handler reads it.
     */
    private List<Frete> fretes = null;

    private final String TAG = "FretesProximosActivity";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_minhas_ofertas, container, false);
        // The context comes from a static field of MinhasOfertasActivity, which must be set before
        // this fragment creates its view.
        manager = (AlrolorApplication) MinhasOfertasActivity.moContext.getApplicationContext();

        listView = (ListView) v.findViewById(R.id.list);
        listView.setOnScrollListener(this);

        lblSemFretes = (TextView) v.findViewById(R.id.lblSemFretes);

        // Preenche o ListView
        PopulateListView(0);

        return v;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView listView, int scrollState) {
        // Example: with 20 items and threshold 0, the load starts once the last visible position
        // is 19 or more and scrolling has stopped.
        if (!isFetching && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE //last batch was fetched and idle
                && listView.getLastVisiblePosition() >= listView.getCount() - 1 - threshold) { //threshold hits
            isFetching = true;
            // It is time to load more items
            currentPage++;

            // Filtered searches are not paged from here.
            if (!manager.isFretesFiltrados() && !manager.isFretesFiltradosAgente()) {
                PopulateListView(currentPage);
            } else {
                // Filtered lists load no page, so paging stays open for later.
                isFetching = false;
                // Rolling the counter back keeps the page number unchanged for the next attempt.
                currentPage--;
            }
        }
    }

    private void PopulateListView(final int page) {
        Log.v(TAG,"PopulateListView(" + page + ")");

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The query runs only while the last page was not empty; either way
                    // PREENCHE_LISTVIEW is still sent below.
                    if (manager != null && lastFretesSize > 0) {
                        // Fretes com interesse     =   1
                        // Fretes descartados       =   -1
                        int position = FragmentPagerItem.getPosition(getArguments());
                        // The tab index picks the query flag: position 0 gives 1 (interest), any
                        // other gives -1 (discarded).
                        int comInteresse = (position == 0) ? 1 : -1;

                        fretes = manager.getDB().getFretes(page, comInteresse);

                        // Only an empty first page shows the "not found" label; empty later pages
                        // simply end paging.
                        if (fretes != null && fretes.size() == 0 && page == 0) {
                            HandlerMinhasOfertas.sendEmptyMessage(SEM_FRETES);
                        }
                    }

                    HandlerMinhasOfertas.sendEmptyMessage(PREENCHE_LISTVIEW);
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }
            }
        }).start();
    }

    private void PreencheListView() {
        Log.v(TAG, "PreencheListView()");

        // Recorded before the list is filled so PopulateListView can stop querying after an empty
        // page.
        lastFretesSize = fretes.size();

        Log.v(TAG, "PreencheListView. fretes.size(): " + fretes.size() + ", fretesAll.size(): " + fretesAll.size());

        if (fretes != null || fretes.size() > 0) {
            // Verifica se esta usando algum filtro, ou seja, nova pesquisa
            if (manager.isFretesFiltrados() || manager.isFretesFiltradosAgente()) {
                // Limpa a lista de fretes
                fretesAll.clear();
            }

            fretesAll.addAll(fretes);

            // The adapter is created once, over fretesAll; later fills call refill on that same
            // adapter.
            if (listView.getAdapter() == null) {
                FretesListViewAdapter adapter = new FretesListViewAdapter(MinhasOfertasActivity.moActivity, R.layout.frete_row, fretesAll);
                listView.setAdapter(adapter);
            }
            else {
                ((FretesListViewAdapter)listView.getAdapter()).refill();
            }

            listView.setOnItemClickListener(this);
        }

        // Cleared only after the page is in the list, so the next scroll to the end may request
        // another page.
        isFetching = false;

        HandlerMinhasOfertas.sendEmptyMessage(PARAR_LOADER);
    }

    Handler HandlerMinhasOfertas = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg.what == SEM_CONEXAO)
                    Util.OpenDialog(MinhasOfertasActivity.moContext, "ATENÇÃO", getResources().getString(R.string.sem_conexao));
                else if (msg.what == MOSTRAR_LOADER) {
                    // ProgressDialog.show already displays the dialog; the following show call is
                    // repeated on the same dialog.
                    progress = ProgressDialog.show(MinhasOfertasActivity.moContext, "Aguarde!", "Carregando fretes...", true);
                    progress.show();
                } else if (msg.what == PREENCHE_LISTVIEW) {
                    Log.v(TAG, "PREENCHE_LISTVIEW");
                    PreencheListView();
                } else if (msg.what == PARAR_LOADER) {
                    // Guards against dismissing a dialog whose window belongs to a finishing
                    // activity.
                    if (progress != null && progress.isShowing() && !MinhasOfertasActivity.moActivity.isFinishing()) {
                        progress.dismiss();
                    }
                } else if (msg.what == SEM_FRETES) {
                    // Verifica se é fretes com interesse ou descartados
                    int position = FragmentPagerItem.getPosition(getArguments());
                    // The label names the tab from the same pager position used to pick the query
                    // flag.
                    String s = (position == 0) ? "\"Fretes Com Interesse\"" : "\"Fretes Descartados\"";
                    lblSemFretes.setText("Não foram encontrados " + s + ".");
                    lblSemFretes.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
        if (this.fretesAll != null) {
            Intent intent = new Intent(MinhasOfertasActivity.moActivity, DetalheFreteActivity.class);
            intent.putExtra("parent", "MinhasOfertasActivity");
            intent.putExtra("item_position", position);
            // The list and position are stored in the application before starting, so the detail
            // screen can read them from there.
            manager.setFretesDetalhe(fretesAll, position);

            startActivityForResult(intent, 1);
        }
    }
}
