/*
 * Builds a two-tab pager whose tabs are both MinhasOfertasFragment, with SmartTabLayout drawing
 * the tab strip, and a back action to AlrolorActivity. onCreate assigns the static moContext and
 * moActivity before the pager adapter exists, so a fragment that the adapter creates can read
 * them.
 */
package com.alrolor.polifreteandroid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.markupartist.android.widget.ActionBar;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import io.fabric.sdk.android.Fabric;

/**
 * "My offers": two tabs of MinhasOfertasFragment, position 0 the freights with interest and 1
 * the discarded ones. The fragments reach this screen through moContext and moActivity, which are
 * set before the tabs are created.
 */
public class MinhasOfertasActivity extends AppCompatActivity {

    /**
     * Static, and each onCreate replaces them, so they name the most recently created instance.
     */
    public static Context moContext;
    public static Activity moActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics.Builder().core(new CrashlyticsCore.Builder().disabled(false).build()).build());
        setContentView(R.layout.activity_minhas_ofertas);
        moContext = this;
        moActivity = this;
        FormataActionBar();

        // Positions follow the order of the add calls: "Com interesse" is 0 and "Descartados" is
        // 1, so swapping the calls swaps the lists the tabs show.
        FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(getSupportFragmentManager(), FragmentPagerItems.with(this)
                .add("Com interesse", MinhasOfertasFragment.class)
                .add("Descartados", MinhasOfertasFragment.class)
                .create());
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        // The adapter is set first, so the tab strip bound next finds the two titled pages.
        viewPager.setAdapter(adapter);
        ((SmartTabLayout) findViewById(R.id.viewpagertab)).setViewPager(viewPager);
    }

    private void FormataActionBar() {
        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getResources().getString(R.string.title_activity_minhas_ofertas));
            // Back starts AlrolorActivity afresh rather than finishing this screen.
            actionBar.setHomeAction(new ActionBar.IntentAction(this, new Intent(this, AlrolorActivity.class), R.drawable.ic_back));
        } else {
            Util.LogAlrolor(this, "FormataActionBar", "actionBar == NULL", Util.TipoLog.NULL);
        }
    }
}
