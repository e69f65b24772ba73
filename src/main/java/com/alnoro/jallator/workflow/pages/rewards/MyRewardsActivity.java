/*
 * Hosts the rewards screen: it reads the entry point and perk name from the launching intent and,
 * on first creation only, adds a MyRewardsFragment built from them. It holds the screen in
 * portrait and switches the toolbar to the rewards theme from onResume until onStop. It closes
 * itself when the detail page, opened by the reward fragments, returns result 1. Up navigation
 * broadcasts a "_show_home" request, and an entry from the order summary adds a menu item that
 * resets the order flow and goes home.
 */
package com.alnoro.jallator.workflow.pages.rewards;

import androidx.fragment.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.common.AppLog;
import app.common.MarketCollectTracker;
import app.common.OrderDialogs;
import app.ui.FragmentTransactions;

import com.alnoro.jallator.Cart;
import com.alnoro.jallator.FBYActivity;
import com.alnoro.jallator.PurpleRainApp;
import com.zalrolix.fpuk.R;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class MyRewardsActivity extends FBYActivity {
	public RewardsManager.RewardsEntryPoint source;
	public String perkName;
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Request code 200 is the one the reward fragments use to open the detail page; the
		// superclass is still called in every case.
		if(MyLockedRewardsFragment.noOffset + 200 == requestCode && 1 == resultCode) {
			finish();
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}
	
	@Override
	public void onConfigurationChanged(Configuration config) {
		try {
			super.onConfigurationChanged(config);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} catch (Exception e) {
			AppLog.error(e.toString());
		}
	}

	@Override
	public void onCreate(Bundle saveInstance) {
		super.onCreate(saveInstance);
		setContentView(R.layout.fbyinviteandearn_activity);
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
        	actionBar.setDisplayHomeAsUpEnabled(true);
        	setTitle(R.string.TXT_REWARDS);
        	applyToolbarBranding();
		}
        
        // Read before the saved-state check, so that source, which onCreateOptionsMenu reads, is
        // also set after re-creation.
        source = (RewardsManager.RewardsEntryPoint) getIntent().getSerializableExtra("from");
		perkName = getIntent().getStringExtra("perk_name");
		// After a re-creation the restored fragment is already in place.
		if (saveInstance != null) return;

        FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = FragmentTransactions.beginTransaction(fragmentManager, fragmentManager);
		
		Fragment rewardsFragment = MyRewardsFragment.newInstance(source, perkName);
		
		transaction.add(R.id.frag, rewardsFragment, null);
		transaction.commit();
	}
	
    @Override
	public void onResume() {
		super.onResume();
		RewardsManager.getInstance().setRewardsToolbarTheme(this, true);
	}

	@Override
	public void onStop() {
		RewardsManager.getInstance().setRewardsToolbarTheme(this, false);
		super.onStop();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == android.R.id.home) {
			// Ask the app to show the home screen
			Intent intent = new Intent();
			intent.setAction(RewardsManager.TAG + "_show_home");
			LocalBroadcastManager.getInstance(PurpleRainApp.getLastInstance()).sendBroadcast(intent);
            finish();
			return true;
		} else if(item.getItemId() == R.string.navigate_home) {
			MarketCollectTracker.getInstance().saveCartChange(Cart.getInstance().cartGuid, 2);
            OrderDialogs.getInstance().resetAndGoHome(this);
			return true;
		}
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Only an ORDER_SUMMARY entry gets the extra go-home item; returning true shows the menu
		// in every case.
		if(source == RewardsManager.RewardsEntryPoint.ORDER_SUMMARY) {
			menu.add(0, R.string.navigate_home, Menu.NONE, R.string.navigate_home).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		return true;
	}
}
