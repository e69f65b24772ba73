/*
 * Hosts the invite-and-earn screen in portrait. onCreate builds FBYInviteAndEarnFragmentB from the
 * "from" extra and places it in the frag container. Activity results and saved state are then
 * passed on to that fragment by hand.
 */
package com.alnoro.jallator.workflow.pages.tellafriend;

import androidx.fragment.app.FragmentTransaction;
import app.ui.FragmentTransactions;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentManager;

import com.alnoro.jallator.FBYActivity;
import com.alnoro.jallator.workflow.pages.rewards.RewardsManager;
import com.zalrolix.fpuk.R;

import app.common.AppLog;

import app.log.Logger;

public class FBYInviteAndEarnActivity extends FBYActivity {

    /**
     * Set in onCreate, which the forwarding methods rely on. Before that they skip it.
     */
    public FBYInviteAndEarnFragmentB fragment;

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        try {
            super.onConfigurationChanged(newConfig);
            // switch to portrait layout
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception e) {
            AppLog.error(e.toString());
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fbyinviteandearn_activity);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        setTitle(getString(R.string.TXT_TITLE_INVITE_AND_EARN));

        // getSerializableExtra returns null when no "from" extra is present, and the cast passes
        // null through.
        RewardsManager.RewardsEntryPoint from = (RewardsManager.RewardsEntryPoint) getIntent().getSerializableExtra("from");
        fragment = FBYInviteAndEarnFragmentB.newInstacne(from);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = FragmentTransactions.beginTransaction(fm, fm);

        // onCreate runs again on recreation, so a new fragment replaces whatever is in the
        // container, including one the framework restored.
        fragmentTransaction.replace(R.id.frag, fragment, null);
        fragmentTransaction.commit();
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results are passed on to the fragment after the base class has handled them.
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (fragment != null) {
            // The fragment writes into the activity's own bundle, so its keys share one namespace
            // with the activity's.
            fragment.onSaveInstanceState(outState);
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only logs. The new intent is not stored with setIntent, so getIntent still returns the
        // one the activity started with.
        Logger.i("Twitter", "onNewIntent");
    }
}
