/*
 * Hosts the orders list. It sets the layout, the action bar icon with up navigation and the title.
 * On first creation it adds MyOrdersFragment, built from three string extras of the launching
 * intent. With saved state, the fragment manager restores the fragment instead. Any setup error is
 * reported rather than thrown, and home or navigate-home menu items finish the activity.
 */
package com.alnoro.jallator.workflow.pages.account;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alnoro.jallator.FBYActivity;
import com.zalrolix.fpuk.R;

import app.common.AppLog;

import app.analytics.tracking.ActivityMenus;

@SuppressLint({ "HandlerLeak", "HandlerLeak" })
public class OrderHistoryActivity extends FBYActivity {
    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.fbyorderhistory_activity);

            ActivityMenus.CommonSetActionbarIcon(this);
            ActionBar bar = getSupportActionBar();
            if(bar != null){
                bar.setDisplayHomeAsUpEnabled(true);
            }
            setTitle(R.string.TITLE_MY_ORDERS);
            // Returning here when state exists keeps a second fragment from being added on top of
            // the one the FragmentManager restores.
            if (savedInstanceState != null) return;
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager
                    .beginTransaction();
            // Missing extras arrive as null from getStringExtra and are passed to
            // MyOrdersFragment.newInstance unchanged.
            transaction.add(R.id.root_layout, MyOrdersFragment
                    .newInstance(getIntent().getStringExtra("notification_info"), getIntent().getStringExtra("from_where"),
                            getIntent().getStringExtra("select_order_state")));


            // commit throws IllegalStateException once state is saved. The fallback commits anyway
            // and accepts that the add can be lost if the activity is later restored.
            try{

                transaction.commit();
            }
            catch (IllegalStateException e){
                transaction.commitAllowingStateLoss();
            }

        }
        catch (Exception e){
            AppLog.sendExceptionToGA(e);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only home and navigate-home finish the activity, but every item returns true, so no
        // selection reaches default handling.
        if (item.getItemId() == android.R.id.home || item.getItemId() == R.string.navigate_home) {
            finish();
        }
        return true;
    }
}
