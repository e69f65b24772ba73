/*
 * Shows one product upsell page. The product type comes from an intent extra, and the matching
 * fragment is swapped into the layout_product container. For CANVAS_SHIP reached through a
 * deeplink with ready Deluxe params, it instead runs three steps: showCreateCanvasStep (create),
 * onReset2 (size) and onShow (depth). Each step retitles the toolbar and rebinds the save button,
 * so a click moves to a later step or checks out. onBackPressed walks these steps backwards.
 * Otherwise it asks through onRefresh before discarding cart options, and the Yes answer clears
 * them and ends the upsell through onDismiss. sizeF, set by onSizeChanged, is copied into each
 * Deluxe fragment just before that fragment is shown.
 */
package com.zalrolix.screens.garlevel.upsell.page;

import app.log.Logger;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alnoro.wrenda.commonlibrary.model.SizeF;
import com.zalrolix.fpuk.R;
import com.zalrolix.common.MDCart;
import app.upsell4.ProductType;
import app.upsell4.StrokeWidth;
import app.upsell4.UpsellManager;
import app.upsell4.UpsellWorkflow;
import app.upsell5.UpsellCallbacks;
import app.core3.AppState;
import app.photoedit.PhotoEditState;
import com.zalrolix.screens.garlevel.upsell.base.MDBaseUpsellActivity;
import com.zalrolix.screens.garlevel.upsell.base.MDBaseUpsellFragment;
import com.zalrolix.screens.garlevel.upsell.product.CanvasFragment;
import com.zalrolix.screens.garlevel.upsell.product.EaselFragment;
import com.zalrolix.screens.garlevel.upsell.product.GiftBoxFragment;
import com.zalrolix.screens.garlevel.upsell.product.GroceryFragment;
import com.zalrolix.screens.garlevel.upsell.product.MagnetFragment;
import com.zalrolix.screens.garlevel.upsell.product.McRibDeluxe.BaseDesignDeluxeFragment;
import com.zalrolix.screens.garlevel.upsell.product.McRibDeluxe.DeluxeDepthFragment;
import com.zalrolix.screens.garlevel.upsell.product.McRibDeluxe.DeluxeSizeFragment;
import com.zalrolix.screens.garlevel.upsell.product.McRibDeluxe.McRibDeluxeFragment;
import com.zalrolix.screens.garlevel.upsell.product.McRibDeluxe.McRibDeluxeManager;
import com.zalrolix.screens.garlevel.upsell.product.McRibDeluxe.McRibDeluxeParam;
import com.zalrolix.screens.garlevel.upsell.product.OrnamentFragment;
import com.zalrolix.screens.garlevel.upsell.product.PlateFragment;
import com.zalrolix.screens.garlevel.upsell.product.PosterFragment;
import com.zalrolix.screens.garlevel.upsell.product.PuzzleFragment;
import com.zalrolix.screens.garlevel.upsell.product.TShirtFragment;
import com.zalrolix.screens.garlevel.upsell.product.TileFragment;
import com.zalrolix.screens.garlevel.upsell.product.ToteFragment;
import com.zalrolix.screens.garlevel.upsell.product.WallFrameFragment;
import com.zalrolix.screens.garlevel.upsell.product.WoodenHeartFragment;
import com.zalrolix.screens.garlevel.upsell.product.drarino.page.DrariNoFragment;
import nordevio.NordeVioFlags;
import com.zalrolix.screens.garlevel.upsell.product.nordevio.page.NordeVioFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * Hosts one product upsell fragment chosen from product. For CANVAS_SHIP opened from a
 * deeplink with ready Deluxe params, it instead runs the create, size and depth steps, and the
 * toolbar save button moves between them.
 */
public class UpsellActivity extends MDBaseUpsellActivity implements UpsellCallbacks, UpsellManager.UpsellCallback {
    /**
     * Toolbar save button. Each Deluxe step replaces its click listener, and onUpsellResult
     * enables it or greys it out.
     */
    private Button saveButton;
    /**
     * Last size reported through onSizeChanged. It is null until a size arrives, and it is copied
     * into customSize each time a Deluxe step is shown.
     */
    protected SizeF sizeF;
    /**
     * Fragment for the chosen product, or the McRibDeluxeFragment in the Deluxe flow. It stays
     * null for ACRYLIC and for types with no branch in onCreate, and showFragment then shows
     * nothing.
     */
    private MDBaseUpsellFragment currentFragment;

    /**
     * Cancelled in onDestroy, which also discards any task still scheduled on it.
     */
    private Timer timeOutTimer = new Timer();
    /**
     * Written to and read from the instance-state bundle under "TimeOutTimeStamp", so the value
     * survives activity recreation.
     */
    private long timeOutTimeStamp = 0;
    /**
     * Built on first use by onReset2 and kept, so returning to the size step shows the same
     * instance. onBackPressed checks whether it is visible to learn which step is on screen.
     */
    private MDBaseUpsellFragment sizeFragment;
    /**
     * Built on first use by onShow and kept. onBackPressed checks whether it is visible to tell
     * that the depth step is showing.
     */
    private MDBaseUpsellFragment depthFragment;
    /**
     * Raw value of INTENT_PARAM_DEEPLINK_PRODUCTS. It is handed to McRibDeluxeManager only when
     * the Deluxe flow starts.
     */
    private String deeplinkProducts = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // product is logged before and after the extras are read, so the log shows whether the
        // intent replaced the value the base class had.
        Logger.d("test mydeal", " product = " + this.product);

        // Any exception while reading extras, including a bad cast of the product extra, is
        // swallowed. product then keeps the value the base class already had.
        try {
            Serializable p = getIntent().getSerializableExtra("INTENT_PARAM_PRODUCT");
            if (p != null) {
                this.product = (ProductType)p;
            }
            if (getIntent().hasExtra("INTENT_PARAM_DEEPLINK_PRODUCTS")) {
                deeplinkProducts = getIntent().getStringExtra("INTENT_PARAM_DEEPLINK_PRODUCTS");
            }
        } catch (Exception e) { e.printStackTrace(); }

        Logger.d("test mydeal", " product = " + this.product);

        // The layout must be set before the toolbar and the save button are looked up, or those
        // lookups find nothing.
        setContentView(R.layout.activity_upsell);
        setmToolbar(R.id.editor_actionbar);

        findViewById(R.id.layout_product);
        saveButton = findViewById(R.id.editor_save_button);
        // Default save action, which may save a preview and then checks out through onHide. The
        // Deluxe steps overwrite this listener with their own.
        saveButton.setOnClickListener(new View.OnClickListener()  {
            @Override
            public void onClick(View v) {
                onHide();
            }
        });

        // Every branch below sets the toolbar's visibility for its product, and all but ACRYLIC
        // assign currentFragment.
        if (this.product == ProductType.GIFTBOX) {
            Toolbar toolbar = getmToolbar();
            toolbar.setVisibility(View.GONE);
            this.currentFragment = new GiftBoxFragment();
        } else if (this.product == ProductType.EASEL) {
            Toolbar toolbar = getmToolbar();
            toolbar.setVisibility(View.GONE);
            this.currentFragment = new EaselFragment();
        } else if (this.product == ProductType.CANVAS_SHIP) {
            // deluxeParam is shared state that earlier screens filled in. A null value forces the
            // plain CanvasFragment.
            McRibDeluxeParam param = PhotoEditState.getInstance().deluxeParam;
            boolean isDeeplink = UpsellWorkflow.isFromDeeplink(UpsellManager.getInstance().upsellMode);
            // For example, deeplink mode with hasCover true and hasFrame true gives true, and the
            // create step opens at once. With hasCover false, or when not from a deeplink, the
            // result is false and the ordinary CanvasFragment is used.
            boolean canSkipStep1 = isDeeplink && param != null && param.hasCover
                    && (param.hasFinish || param.hasFrame || PhotoEditState.getInstance().freeCanvasEnabled);

            if (canSkipStep1) {
                // have Deluxe params, create canvas step.
                saveButton.setText(R.string.TXT_NEXT);
                Toolbar toolbar = getmToolbar();
                toolbar.setVisibility(View.VISIBLE);
                McRibDeluxeManager.getInstance().setDeeplinkProducts(deeplinkProducts);
                // This sets currentFragment to a McRibDeluxeFragment if it is still null, so
                // showFragment near the end of onCreate receives that fragment.
                showCreateCanvasStep();
            } else {
                Toolbar toolbar = getmToolbar();
                toolbar.setVisibility(View.GONE);
                this.currentFragment = new CanvasFragment();
            }
        } else if (this.product == ProductType.TSHIRT) {
            Toolbar toolbar = getmToolbar();
            toolbar.setVisibility(View.GONE);
            this.currentFragment = new TShirtFragment();
        } else if (this.product == ProductType.PLATE) {
            Toolbar toolbar = getmToolbar();
            toolbar.setVisibility(View.GONE);
            this.currentFragment = new PlateFragment();
        } else if (this.product == ProductType.WALLFRAME) {
            Toolbar toolbar = getmToolbar();
            toolbar.setVisibility(View.GONE);
            this.currentFragment = new WallFrameFragment();
        } else if (this.product == ProductType.POSTER) {
            Toolbar toolbar = getmToolbar();
            toolbar.setVisibility(View.GONE);
            this.currentFragment = new PosterFragment();
        } else if (this.product == ProductType.TOTE) {
            Toolbar toolbar = getmToolbar();
            toolbar.setVisibility(View.GONE);
            this.currentFragment = new ToteFragment();
        } else if (this.product == ProductType.ACRYLIC) {
            Toolbar toolbar = getmToolbar();
            toolbar.setVisibility(View.GONE);
        } else if (this.product == ProductType.ORNAMENT) {
            Toolbar toolbar = getmToolbar();
            toolbar.setVisibility(View.GONE);
            this.currentFragment = new OrnamentFragment();
        } else if (this.product == ProductType.GROCERY) {
            Toolbar toolbar = getmToolbar();
            toolbar.setVisibility(View.GONE);
            this.currentFragment = new GroceryFragment();
        } else if (this.product == ProductType.PUZZLE) {
            Toolbar toolbar = getmToolbar();
            toolbar.setVisibility(View.GONE);
            this.currentFragment = new PuzzleFragment();
        } else if (this.product == ProductType.MAGNET) {
            Toolbar toolbar = getmToolbar();
            toolbar.setVisibility(View.GONE);
            this.currentFragment = new MagnetFragment();
        } else if (this.product == ProductType.TILE) {
            Toolbar toolbar = getmToolbar();
            toolbar.setVisibility(View.GONE);
            this.currentFragment = new TileFragment();
        } else if (this.product == ProductType.WOODENHEART) {
            Toolbar toolbar = getmToolbar();
            toolbar.setVisibility(View.GONE);
            this.currentFragment = new WoodenHeartFragment();
        }  else if (this.product == ProductType.DRARINO) {
            Toolbar toolbar = getmToolbar();
            toolbar.setVisibility(View.GONE);
            this.currentFragment = new DrariNoFragment();
        } else if (this.product == ProductType.NORDEVIO) {
            Toolbar toolbar = getmToolbar();
            toolbar.setVisibility(View.VISIBLE);
            // NordeVio keeps the toolbar for its title but hides the save button. Back submits
            // the fragment instead of saving.
            toolbar.findViewById(R.id.editor_save_button).setVisibility(View.GONE);
            setTitle(R.id.editor_bar_title, AppState.getApplication().getString(R.string.TXT_PERSONALIZE_MASK));
            // Gives the title a 16 dp start inset, because the save button that normally fills
            // that space is hidden.
            toolbar.setContentInsetsRelative(app.display.ScreenUtils.dipToPixels(16.0F), 0);

            // The shared NordeVio flags are cleared each time this page opens, before its fragment
            // is made.
            NordeVioFlags.getInstance().reset();
            this.currentFragment = new NordeVioFragment();
        }

        // For DRARINO the Up arrow is removed, so only the system back action reaches
        // onBackPressed.
        if (this.product == ProductType.DRARINO) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setHomeButtonEnabled(false);

        }

        // showFragment returns at once for a null fragment, which covers ACRYLIC and any unmatched
        // product.
        showFragment(this.currentFragment);

        // Only the timestamp is restored here. The fragment choice above is rebuilt from the
        // intent on every creation.
        if (savedInstanceState != null) {
            Logger.d("UpsellActivity", "onCreate--->savedInstanceState != null");
            if (savedInstanceState.containsKey("TimeOutTimeStamp")) {
                timeOutTimeStamp = savedInstanceState.getLong("TimeOutTimeStamp");
            }
        }

        // The shared manager is told the upsell is active only after the page has been built.
        UpsellManager.getInstance().setUpsellActive(true);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        this.timeOutTimer.cancel();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate, using the same key.
        outState.putLong("TimeOutTimeStamp", timeOutTimeStamp);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)  {
        // The Up arrow goes through onBackPressed, so it gets the same step-back and confirmation
        // logic as system back.
        if (item.getItemId() == android.R.id.home)  {
            onBackPressed();
        } else if (item.getItemId() == R.string.TXT_FINALIZE_ORDER
                || item.getItemId() == R.string.TXT_CHECKOUT || item.getItemId() == R.string.TXT_SUBMIT) {
            onHide();
        }
        // Every item counts as handled, including unknown ones, so the event never goes on to
        // other handlers.
        return true;
    }

    @Override
    public void onBackPressed() {
        // Deluxe steps are unwound first. From size, back returns to create. From depth, back
        // returns to create when Deluxe is active and ready, and otherwise to size.
        if (PhotoEditState.getInstance().isDeeplinkDeluxe()) {
            if (sizeFragment != null && sizeFragment.isVisible()) {
                showCreateCanvasStep();
                return;
            }

            if (depthFragment != null && depthFragment.isVisible()) {
                if (PhotoEditState.getInstance().isDeluxeActive() && PhotoEditState.getInstance().ready) {
                    showCreateCanvasStep();
                    return;
                }
                onReset2();
                return;
            }
        }

        // Express-shipping upsells ignore back completely in this branch. For the others,
        // promoFlag is cleared before any dialog or exit.
        if (this.fromGarleVel) {
            if (!UpsellManager.isExpressShippingUpsell(UpsellManager.getInstance().currentUpsell)) {
                UpsellManager.getInstance().promoFlag = false;
                // A listed product with a selected item asks before discarding it. For example,
                // TSHIRT with a non-null currentItem opens the onRefresh dialog.
                if ((this.currentFragment != null) && (this.currentFragment.currentItem != null) && ((product == ProductType.TSHIRT) || (product == ProductType.PLATE) || (product == ProductType.WALLFRAME)
                        || (product == ProductType.POSTER) || (product == ProductType.CANVAS_SHIP) || (product == ProductType.EASEL) || (product == ProductType.ACRYLIC) || (product == ProductType.ORNAMENT)
                        || (product == ProductType.WOODENHEART) || (product == ProductType.GROCERY) || (product == ProductType.PUZZLE)
                        || (product == ProductType.MAGNET) || (product == ProductType.TOTE) || (product == ProductType.TILE))) {
                    onRefresh();
                } else if (product == ProductType.NORDEVIO) {
                    // The cast holds because onCreate creates a NordeVioFragment for NORDEVIO.
                    NordeVioFragment nordeVioFragment = (NordeVioFragment) currentFragment;
                    nordeVioFragment.checkExit();
                } else {
                    // Starts empty, so a null product counts as having no items and the page
                    // closes without asking.
                    List<MDCart.MDCartItem> items = new ArrayList<>();
                    if (product != null) {
                        items = MDCart.getInstance().getItemsForType(product);
                    }
                    // An empty or null item list means nothing would be lost, so the page closes
                    // without asking. upsellMode must not be null here.
                    if ((items == null) || (items.size() == 0)) {
                        // A deeplinked canvas with nothing in the cart also clears its options and
                        // ends the upsell through onDismiss before the activity finishes.
                        if ("deeplink".equalsIgnoreCase(UpsellManager.getInstance().upsellMode.source)
                                && ProductType.CANVAS_SHIP == product) {
                            MDCart.getInstance().clearOptionsOfType(product);
                            onDismiss();
                        }
                        super.onBackPressed();
                    } else {
                        // Items of this type are already in the cart, so the user is asked before
                        // they are discarded.
                        onRefresh();
                    }
                }
            }
        } else {
            // Without fromGarleVel, back is ignored for these products. MASK is in this list but
            // not in the list above.
            if (product != null && ((product == ProductType.TSHIRT) || (product == ProductType.PLATE) || (product == ProductType.CANVAS_SHIP)
                    || (product == ProductType.EASEL) || (product == ProductType.WALLFRAME) || (product == ProductType.POSTER) || (product == ProductType.ACRYLIC) || (product == ProductType.ORNAMENT)
                    || (product == ProductType.WOODENHEART) || (product == ProductType.GROCERY) || (product == ProductType.PUZZLE) || (product == ProductType.MAGNET) || (product == ProductType.MASK) || (product == ProductType.TOTE) || (product == ProductType.TILE)))
                return;
            // The cast holds because onCreate assigns a NordeVioFragment when product is NORDEVIO.
            if (product == ProductType.NORDEVIO) {
                NordeVioFragment nordeVioFragment = (NordeVioFragment) currentFragment;
                nordeVioFragment.checkExit();
            } else {
                onRefresh();
            }
        }
    }

    @Override
    public void onDismiss() {
        // Ending the upsell is left to onUpsellDone, so both the dialog's Yes answer and the
        // deeplink canvas exit go through this one path.
        onUpsellDone();
    }


    private void showFragment(Fragment fragment){
        if(fragment == null) {
            return;
        }
        // A fragment that is already added is only shown. Otherwise it replaces whatever the
        // container holds.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        if(fragment.isAdded()){
            ft.show(fragment);
        }else{
            ft.replace(R.id.layout_product, fragment);
        }
        try{
            // commit throws IllegalStateException once the activity state is saved. The fallback
            // commits anyway, accepting that the change may be lost on restore.
            ft.commit();
        }catch(IllegalStateException e){
            ft.commitAllowingStateLoss();
        }
    }

    @Override
    public void onHide() {
        // For the two card apps, the fragment's pager view is captured as the cart preview before
        // checkout. This needs currentFragment, its view and a pager child to be non-null.
        if (AppState.getAppName() == app.product.ProductType.InkCards
                || AppState.getAppName() == app.product.ProductType.FPCards) {
            Bitmap bitmap = this.currentFragment.captureViewBitmap(this.currentFragment.getView().findViewById(R.id.pager), null);
            MDCart.getInstance().savePreviewBitmap(bitmap);

        }


        // Checkout itself is done by the base class and runs for every app.
        handleCheckout();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode,resultCode,data);
        if(this.currentFragment != null) {
            // Results go on to the product fragment, which may have started the activity that
            // answered.
            this.currentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRefresh() {
        try {
            // Yes clears this product's cart options and then ends the upsell through onDismiss.
            // No only closes the dialog and leaves the page as it is.
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.TXT_ARE_YOU_SURE)
                    .setMessage(R.string.DLG_TEXT_CANCEL_UPSELL)
                    .setPositiveButton(R.string.TXT_YES, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (product != null) {
                                MDCart.getInstance().clearOptionsOfType(product);
                            }

                            onDismiss();
                        }
                    })
                    .setNegativeButton(R.string.TXT_NO, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create();

            // Button colours are set when the dialog appears, because AlertDialog.getButton
            // returns its buttons only after the dialog has been shown.
            dialog.setOnShowListener(d -> {
                setDialogButtonColors(dialog, d);
            });

            dialog.show();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void setDialogButtonColors(AlertDialog dialog, DialogInterface di) {
        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setTextColor(getResources().getColor(R.color.colorPrimary));

        Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        negativeButton.setTextColor(getResources().getColor(R.color.colorPrimary));
    }

    @Override
    public void onUpsellResult(boolean paramBoolean) {
        if (this.saveButton != null) {
            // Fragments call this with true when their choice is valid. false disables the button
            // and greys its text, so checkout or Next cannot be pressed.
            if (paramBoolean) {
                this.saveButton.setEnabled(true);
                this.saveButton.setTextColor(Color.WHITE);
            } else {
                this.saveButton.setEnabled(false);
                this.saveButton.setTextColor(ContextCompat.getColor(this, R.color.radio_button_disable_color));
            }
        }
    }

    private void switchFragment(Fragment paramFragment){
        if(paramFragment == null) {
            return;
        }

        FragmentManager oFragmentManager = getSupportFragmentManager();
        // Pending transactions are run first, so getFragments and isAdded reflect fragments
        // committed just before, such as a step added by the previous switch.
        oFragmentManager.executePendingTransactions();
        FragmentTransaction oFragmentTransaction = oFragmentManager.beginTransaction();
        oFragmentTransaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out,
                R.anim.fade_in, R.anim.fade_out);
        try {
            // hide every fragment before showing the requested one
            if (oFragmentManager.getFragments() != null) {
                // Hiding instead of removing keeps earlier step fragments alive with their
                // selections, so going back shows them unchanged.
                for (Fragment f : oFragmentManager.getFragments()) {
                    if (f != null) {
                        oFragmentTransaction.hide(f);
                    }
                }
            }

            if(paramFragment.isAdded()){
                oFragmentTransaction.show(paramFragment);
            }else{
                oFragmentTransaction.add(R.id.layout_product,paramFragment);
            }

        }catch (Exception e){
            e.printStackTrace();
            // If hiding or adding fails, the transaction falls back to replacing the container's
            // content with this fragment.
            oFragmentTransaction.replace(R.id.layout_product, paramFragment);
        }

        try{
            // Committing with state loss lets a step switch happen even after onSaveInstanceState.
            // Any IllegalStateException is only printed.
            oFragmentTransaction.commitAllowingStateLoss();
        }catch(IllegalStateException e){
            e.printStackTrace();
        }
    }

    public void showCreateCanvasStep() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // product must be non-null, because a switch on a null enum throws NullPointerException.
        switch (product) {
            case CANVAS_SHIP:
                setTitle(R.id.editor_bar_title, R.string.TXT_CREATE_CANVAS);
                // An existing fragment is reused, so the create step keeps its state when reached
                // again from size or depth.
                if (currentFragment == null) {
                    currentFragment = new McRibDeluxeFragment();
                }
                saveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Next has three outcomes. With canvas Deluxe it checks out from the
                        // create fragment. With Deluxe selected it skips size and opens depth
                        // through onShow. Otherwise it opens the size step through onReset2.
                        if (PhotoEditState.getInstance().isCanvasDeluxe()) {
                            McRibDeluxeFragment mrFragment = (McRibDeluxeFragment) currentFragment;
                            mrFragment.proceedToCheckout();
                        } else if (PhotoEditState.getInstance().isDeluxeSelected()) {
                            onShow();
                        } else {
                            onReset2();
                        }
                    }
                });
                break;
            default:
                break;
        }
        // The cast needs currentFragment to be a BaseDesignDeluxeFragment, which holds when this
        // method created it for CANVAS_SHIP.
        BaseDesignDeluxeFragment deluxeFragment = (BaseDesignDeluxeFragment) currentFragment;
        deluxeFragment.customSize = sizeF;
        switchFragment(currentFragment);
    }

    @Override
    public void onReset2() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        switch (product) {
            case CANVAS_SHIP:
                UpsellWorkflow.isFromDeeplink(UpsellManager.getInstance().upsellMode);

                setTitle(R.id.editor_bar_title, R.string.TXT_CANVAS_SIZE);
                if (sizeFragment == null) {
                    // Sizes are read for StrokeWidth.THIN, and only once, since the fragment is
                    // kept afterwards.
                    sizeFragment = DeluxeSizeFragment.newInstance(McRibDeluxeManager.getInstance().getSizes(StrokeWidth.THIN));
                }
                // Next on the size step either checks out or goes on to depth, as
                // onSizeNextClicked decides.
                saveButton.setOnClickListener(view -> onSizeNextClicked(view));
                break;
            default:
                break;
        }
        // sizeFragment is null for products other than CANVAS_SHIP, because only the branch above
        // creates it.
        BaseDesignDeluxeFragment deluxeFragment = (BaseDesignDeluxeFragment) sizeFragment;
        deluxeFragment.customSize = sizeF;
        switchFragment(sizeFragment);
    }

    private void onSizeNextClicked(View view) {
        // When Deluxe is active the size step is the last one and checks out. Otherwise the depth
        // step follows.
        if (PhotoEditState.getInstance().isDeluxeActive()) {
            DeluxeSizeFragment sizeFragment = (DeluxeSizeFragment) this.sizeFragment;
            sizeFragment.proceedToCheckout();
        } else {
            onShow();
        }
    }

    @Override
    public void onShow() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        switch (product) {
            case CANVAS_SHIP:
                setTitle(R.id.editor_bar_title, R.string.TXT_CANVAS_DEPTH);
                if (depthFragment == null) {
                    // Depths are read from the shared manager once, when the fragment is first
                    // built.
                    depthFragment = DeluxeDepthFragment.newInstance(McRibDeluxeManager.getInstance().getDepths());
                }
                // The depth step is always the last one, so its Next always leads to checkout.
                saveButton.setOnClickListener(view -> onDepthNextClicked(view));
                break;
            default:
                break;
        }
        // depthFragment is null for products other than CANVAS_SHIP, because only the branch above
        // creates it.
        BaseDesignDeluxeFragment deluxeFragment = (BaseDesignDeluxeFragment) depthFragment;
        deluxeFragment.customSize = sizeF;
        switchFragment(depthFragment);
    }

    private void onDepthNextClicked(View view) {
        DeluxeDepthFragment depthFragment = (DeluxeDepthFragment) this.depthFragment;
        depthFragment.proceedToCheckout();
    }

    @Override
    public void onSizeChanged(SizeF s) {
        // Only stored here. Fragments receive it the next time any Deluxe step is shown.
        sizeF = s;
    }

    @Override
    public void onUpsellDismissed() {
    }
}
