/*
 * Hosts the self-ink shopping cart fragment. onCreate sets the layout and action bar, takes the
 * fragment from the fragment manager after a restore or from the subclass's
 * createShoppingCartFragment otherwise, runs the initViews and setupListeners hooks, and only then
 * adds a new fragment to the frag container. onResume reads the isNewUser extra just for a log
 * line, then asks the fragment to refresh. The home arrow acts as back.
 */
package com.zalrolix.screens.garlevel.upsell.ink_stamp.finallize;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;

import com.alnoro.jallator.workflow.pages.upsell.ink_stamp.finallize.FPSelfInkShoppingCartFragment;
import com.zalrolix.fpuk.R;
import com.zalrolix.screens.MDActivity;

import app.upsell3.MenuHelper;

import app.log.Logger;

public abstract class MDSelfInkShoppingCartActivity extends MDActivity {
    public MDSelfInkShoppingCartFragment shoppingCartFragment = null;


    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.md_activity_shoppingcart);

        MenuHelper.CommonSetActionbarIcon(this);
        // The fragment is set (created, or the restored one) before initViews runs, so subclasses
        // can already reach shoppingCartFragment there.
        FragmentManager fm = getSupportFragmentManager();
        // The lookup runs only when there is saved state, because only then has the system
        // re-attached a fragment to R.id.frag.
        MDSelfInkShoppingCartFragment restoredFragment = savedInstanceState == null ? null
                : (MDSelfInkShoppingCartFragment) fm.findFragmentById(R.id.frag);
        shoppingCartFragment = restoredFragment != null ? restoredFragment : createShoppingCartFragment();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.TITLE_UPSELL_SHOPPING_CART);

        // Runs after the layout is set but before a new fragment is added, so the fragment's views
        // do not exist yet.
        initViews();
        setupListeners();

        // A restored fragment is already in the container, so adding it again would stack a second
        // copy.
        if (restoredFragment == null) {
            fm.beginTransaction().add(R.id.frag, shoppingCartFragment, null).commit();
        }
    }


    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        // Returning false lets the fragment's own onOptionsItemSelected handle other items, such
        // as navigate_next.
        return false;
    }


    @Override
    public final void onPause() {
        // The promo overlay receiver is unregistered before super.onPause runs.
        unRegisterPromoOverlayReceiver();
        super.onPause();
    }


    @Override
    public final void onResume() {
        super.onResume();


        boolean isNewUser = false;

        // isNewUser is read inside try and is used only in the log line below.
        try {
            Intent intent = getIntent();
            if (intent != null) {
                isNewUser = intent.getBooleanExtra("isNewUser", false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Logger.d("MDSelfInkShoppingCartActivity", "isNewUser = " + isNewUser);

        MDSelfInkShoppingCartFragment fragment = shoppingCartFragment;
        // shoppingCartFragment was set in onCreate, which runs before onResume.
        fragment.refreshContent();
    }


    /**
     * Called only on a fresh start, never after a restore.
     */
    public abstract FPSelfInkShoppingCartFragment createShoppingCartFragment();


    public abstract void initViews();


    /**
     * Empty default, so subclasses override it only when they need listeners.
     */
    public void setupListeners() {

    }


}
