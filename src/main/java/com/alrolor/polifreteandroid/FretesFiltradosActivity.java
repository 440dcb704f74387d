/*
 * Shows the freight list held in the shared AlrolorApplication object and, when the list is null
 * or empty, a dialog that closes the screen. onStart reads the list on a background thread and
 * posts message codes to a Handler, which does all view work on the main thread. Tapping a row
 * stores the list and position in the application object and opens DetalheFreteActivity. On
 * return, the positions recorded there get their view count raised and their "new" marker hidden,
 * and the pending position is removed from the list.
 */
package com.alrolor.polifreteandroid;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.markupartist.android.widget.ActionBar;
import com.alrolor.Enums.TrackerName;
import com.alrolor.Models.Frete;
import com.alrolor.alrolorFunctions.FretesListViewAdapter;
import com.alrolor.alrolorFunctions.AlrolorApplication;

import io.fabric.sdk.android.Fabric;

import java.util.List;

public class FretesFiltradosActivity extends AppCompatActivity implements
        AdapterView.OnItemClickListener {

    /**
     * Set in onCreate; every later use goes through it, so most methods check it for null first.
     */
    private AlrolorApplication manager = null;
    private ListView listView = null;
    private static final int REQUEST_CODE_FRETES_FILTRADOS = 0;

    private final String TAG = "FretesFiltradosActivity";
    /**
     * Message codes sent to handlerFretesFiltrados; each picks one branch in handleMessage.
     */
    private final int SEM_CONEXAO = 0;
    private final int SEM_FRETES = 1;
	private final int PREENCHE_LISTVIEW = 2;

    private FretesListViewAdapter adapter = null;
    private List<Frete> fretes = null;


    /**
     * Created during construction on the main thread, so handleMessage runs there and may touch
     * views even when messages come from the worker thread in onStart.
     */
    @SuppressLint("HandlerLeak")
    Handler handlerFretesFiltrados = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg.what == SEM_CONEXAO) {
                    msgComAcao(getResources().getString(R.string.sem_conexao));
                } else if (msg.what == PREENCHE_LISTVIEW) {
                    // fretes is assigned by PreencheListView just before it posts this message, so
                    // a null list leaves the screen empty.
                    if(fretes != null) {
                        // listView and adapter are only assigned here, so updateView can run only
                        // after this branch has filled the list once.
                        listView = (ListView) findViewById(R.id.listFretesFiltrados);
                        adapter = new FretesListViewAdapter(FretesFiltradosActivity.this,
								R.layout.frete_row, fretes);
                        listView.setAdapter(adapter);
                        listView.setOnItemClickListener(FretesFiltradosActivity.this);
                    }
                } else if (msg.what == SEM_FRETES) {
                    msgComAcao("Não encontramos fretes nessa rota, por favor tente outra rota.");
                }
            } catch(Exception e){
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CrashlyticsCore core = new CrashlyticsCore.Builder()
                .disabled(false)
                .build();

        Fabric.with(this, new Crashlytics.Builder().core(core).build());
        setContentView(R.layout.activity_fretes_filtrados);
        // On recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new PlaceholderFragment()).commit();
        }
        manager = (AlrolorApplication) getApplication();
        FormataActionBar();
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Sends a screen view on every resume, including each return from the detail screen.
        Tracker t = manager.getTracker(TrackerName.APP_TRACKER);
        t.setScreenName("Fretes filtrados");
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * A position of -1 means nothing to remove. With 5 items and position 3, index 3 is dropped
     * and 4 remain; a single remaining item is kept. The position is reset to -1 either way, so
     * the removal happens only once.
     */
    private void removeFreteItem(){
		// Remover item (foi visualizado).
		if(manager != null && manager.getItemPositionAction() > -1) {
			if (fretes.size() > 1) {
				fretes.remove(manager.getItemPositionAction());
				adapter.notifyDataSetChanged();
			}
			manager.setItemPositionAction(-1);
		}
		if(manager == null){
			Log.e(TAG, "removeFreteItem(). manager == null");
		}
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Sends analytics hits still queued on the device when the screen stops.
        GoogleAnalytics.getInstance(this.getBaseContext())
                .dispatchLocalHits();
        if(manager != null)
            manager.setIsFretesFiltrados(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The list is checked off the main thread; results reach the UI only through the handler.
        // A null or empty list leads to the SEM_FRETES dialog, and a null manager leaves the
        // screen blank.
        new Thread(new Runnable() {
            public void run() {
                if(manager != null) {
                    if (manager.getFretesFiltrados() != null && manager.getFretesFiltrados().size() > 0) {
                        PreencheListView();
                    } else {
                        handlerFretesFiltrados.sendEmptyMessage(SEM_FRETES);
                    }
                }
            }
        }).start();
    }

    private void FormataActionBar() {
        ActionBar  actionBar = (ActionBar) findViewById(R.id.actionbar);
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getResources().getString(R.string.title_activity_fretes_filtrados));

			// The back icon in the action bar closes this screen.
			View.OnClickListener actionClick = new View.OnClickListener() {
				public void onClick(View v) {
					FretesFiltradosActivity.this.finish();
				}
			};
			actionBar.setHomeClose(actionClick, R.drawable.ic_back);
        }else{
			Util.LogAlrolor(this, "FormataActionBar", "actionBar == NULL", Util.TipoLog.NULL);
		}

    }

    /**
     * Runs on the worker thread from onStart; the field is set before the message is posted, so
     * the handler sees the list.
     */
    private void PreencheListView(){
		fretes = manager.getFretesFiltrados();
        handlerFretesFiltrados.sendEmptyMessage(PREENCHE_LISTVIEW);
    }

    // chamada quando usuario clica um item na listview
    @Override
    public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
		// Reads the list again so the detail screen gets the current list together with the tapped
		// position.
		fretes = manager.getFretesFiltrados();
        if (fretes != null) {
            Intent i = new Intent(this, DetalheFreteActivity.class);
			i.putExtra("parent", "FretesFiltradosActivity");
            i.putExtra("item_position", position);
            manager.setFretesDetalhe(fretes, position);
            startActivityForResult(i, 1);
        }
    }

    // Alert dialog
    private void msgComAcao(String strMsg) {

        // Both the Ok button and any dismissal, such as Back or a tap outside, call finish, so
        // every message shown here ends the screen.
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        final AlertDialog alertDialog = alert.create();

        TextView txtMsg = new TextView(this);
        txtMsg.setText(strMsg);
        txtMsg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

        alertDialog.setView(txtMsg);
        alertDialog.setTitle("ATENÇÃO");

        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ok",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        alertDialog.show();
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e(TAG, "onActivityResult(). resultCode: " + resultCode + ", requestCode: " + requestCode);
		// A non-null adapter means the list was filled, so listView is set and updateView can use
		// it.
		if(manager != null && adapter != null) {
			try {
				List<Integer> positionList = manager.getUpdateFreteView();
				for(Integer i : positionList){
					updateView(i);
				}
				// Cleared so the same positions are not counted again on the next return.
				manager.cleanUpdateFreteView();
			} catch (Exception e) {
				e.printStackTrace();
				Crashlytics.logException(e);
			}
		}
		// Runs after the view updates, so the positions in the update list still match the list
		// before this removal.
		removeFreteItem();
	}

	/**
	 * index is an adapter position. The visible child is found by subtracting the first visible
	 * position; for example, index 12 with first visible 10 gives child 2. The view count is
	 * always updated; rows scrolled off screen have no child, so only their marker is skipped.
	 */
	private void updateView(int index){
		View v = listView.getChildAt(index - listView.getFirstVisiblePosition());

		Frete lastFrete = fretes.get(index);
		lastFrete.setQtyVisualizacao(lastFrete.getQtyVisualizacao() + 1);

		if(v == null) {
			return;
		}

		ImageView imgFreteNovo = (ImageView)v.findViewById(R.id.imgFreteNovo);

		// The count was just raised, so a row that started at 0 now has 1 and its marker is
		// hidden.
		if(lastFrete.getQtyVisualizacao() > 0){
			imgFreteNovo.setVisibility(View.INVISIBLE);
		}else{
			imgFreteNovo.setVisibility(View.VISIBLE);
		}
	}

    /**
     * Fragment added in onCreate that inflates fragment_fretes_filtrados into the container.
     */
    public static class PlaceholderFragment extends Fragment {

        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(
                    R.layout.fragment_fretes_filtrados, container, false);
            return rootView;
        }
    }
}
