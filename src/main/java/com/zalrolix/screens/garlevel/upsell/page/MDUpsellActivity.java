/*
 * Hosts the editor for the single upsell product named in the launching intent. onCreate picks a
 * product fragment and commits it into layout_product. For the canvas deeplink flow it instead
 * walks three steps: design (showDesignStep), size (onReset2) and depth (onShow). Each step
 * fragment is built lazily from PhotoEditState SKUs and gets the save button rebound to its own
 * proceedToCheckout. The steps share currentFragment, sizeFragment, depthFragment and
 * selectedSize, which onSizeChanged updates and each step receives as customSize when shown.
 * Saving (onHide) saves from whichever fragment is showing and then calls handleCheckout. Back
 * navigation steps backwards through the canvas steps, or ends in the onRefresh cancel
 * confirmation, a fragment exit check or the default back action.
 */
package com.zalrolix.screens.garlevel.upsell.page;

import androidx.fragment.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.common.util.CollectionUtils;
import com.alnoro.wrenda.commonlibrary.model.SizeF;
import com.zalrolix.common.MDCart;
import com.zalrolix.fpuk.R;
import com.zalrolix.screens.MDBaseDesignFragment;
import com.zalrolix.screens.garlevel.upsell.base.MDBaseUpsellActivity;
import com.zalrolix.screens.garlevel.upsell.product.CanvasFragment;
import com.zalrolix.screens.garlevel.upsell.product.EaselFragment;
import com.zalrolix.screens.garlevel.upsell.product.McRibDeluxe.McRibDeluxeManager;
import com.zalrolix.screens.garlevel.upsell.product.GiftBoxFragment;
import com.zalrolix.screens.garlevel.upsell.product.GroceryFragment;
import com.zalrolix.screens.garlevel.upsell.product.MagnetFragment;
import com.zalrolix.screens.garlevel.upsell.product.McRibDeluxe.BaseDesignDeluxeFragment;
import com.zalrolix.screens.garlevel.upsell.product.McRibDeluxe.DeluxeDepthFragment;
import com.zalrolix.screens.garlevel.upsell.product.McRibDeluxe.DeluxeSizeFragment;
import com.zalrolix.screens.garlevel.upsell.product.McRibDeluxe.McRibDeluxeFragment;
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
import com.zalrolix.screens.garlevel.upsell.product.nordevio.page.NordeVioFragment;

import app.upsell3.ProductJsonManager;
import app.upsell3.UploadStateViewModel;
import app.upsell4.MDProductFactory;
import app.upsell4.ProductType;
import app.upsell4.StrokeWidth;
import app.upsell4.UpsellManager;
import app.upsell4.UpsellWorkflow;
import app.upsell5.UpsellCallbacks;
import app.optin.DeluxeItem;
import app.photoedit.PhotoEditState;
import app.context.StringResources;
import app.log.Logger;
import app.garlevel.GarleVelRouter;
import livechat.LiveChatManager;
import app.display.ScreenUtils;
import app.drawer.DialogShowListener;
import app.ui.FragmentTransactions;
import nordevio.NordeVioFlags;
import androidx.core.content.ContextCompat;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MDUpsellActivity extends MDBaseUpsellActivity implements UpsellManager.UpsellCallback, UpsellCallbacks {

    public static final int DEFAULT_VALUE = 0;
    /**
     * Canvas size last reported through onSizeChanged; it is copied into a deluxe step fragment's
     * customSize just before that step is shown, and it is null until the first report.
     */
    public SizeF selectedSize;
    /**
     * Main product editor; onCreate assigns it from the product type and leaves it null for
     * ACRYLIC or an unlisted type, while showDesignStep creates a McRibDeluxeFragment when it is
     * still null.
     */
    public MDBaseDesignFragment currentFragment = null;
    /**
     * Size and depth step fragments, each built once on first display by onReset2 or onShow and
     * reused afterwards, so their item lists reflect PhotoEditState as it was at that first build.
     */
    public DeluxeSizeFragment sizeFragment;
    public DeluxeDepthFragment depthFragment;
    /**
     * Toolbar save button; onCreate sets its click handler to onHide, and each canvas step
     * replaces that handler with its own proceedToCheckout.
     */
    public Button saveButton;
    /**
     * Restored from the saved instance state under the key TimeOutTimeStamp and written back under
     * the same key; it stays 0 until restored.
     */
    public long timeOutTimestamp = 0;
    /**
     * Raw INTENT_PARAM_DEEPLINK_PRODUCTS extra, handed to McRibDeluxeManager in the canvas
     * deeplink branch of onCreate.
     */
    public String deeplinkProducts = null;

    /**
     * Shows the depth step. For CANVAS_SHIP it sets the title, builds depthFragment once from the
     * SKUs and points the save button at it; it then gives depthFragment the current selectedSize
     * and shows it.
     */
    @Override
    public final void onShow() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        if (product == ProductType.CANVAS_SHIP) {
            setTitle(R.id.editor_bar_title, R.string.TXT_CANVAS_DEPTH);
            if (depthFragment == null) {
                // Width and height of the currently selected SKU; each depth option is the SKU of
                // this same size at a different stroke width.
                PhotoEditState photoEditState = PhotoEditState.getInstance();
                MDProductFactory.Product selectedSku = photoEditState.selectedSku;
                String pH = selectedSku.height;
                String pW = selectedSku.width;
                // One candidate row per StrokeWidth constant, taken in enum declaration order.
                List<StrokeWidth> strokeWidthList = new ArrayList<>(Arrays.asList(StrokeWidth.values()));
                List<DeluxeItem> itemList = new ArrayList<>(strokeWidthList.size());
                for (StrokeWidth strokeWidth : strokeWidthList) {
                    List<MDProductFactory.Product> productList = photoEditState.skuMap.get(strokeWidth);
                    // Stops at the first stroke width that has no products, so later widths get no
                    // row; for example, if the first width's list is empty, itemList stays empty.
                    if (CollectionUtils.isEmpty(productList)
                            || productList.get(0) == null) break;
                    // The depth label is the first product's depth followed by the size unit
                    // string, so a depth of "2" shows as "2" plus that unit.
                    String depth = TextUtils.concat(productList.get(0).depth, StringResources.getString(R.string.size_unit)).toString();
                    MDProductFactory.Product p = photoEditState.findSku(pW, pH, strokeWidth);
                    // THICK gets the thick-depth picture; every other width gets the thin one.
                    PhotoEditState.addSkuItem(itemList, p, PhotoEditState.getBasePriceText(p), depth, strokeWidth == StrokeWidth.THICK ? R.drawable.img_mcrib_depth_item_thick : R.drawable.img_mcrib_depth_item_thin);
                }
                depthFragment = DeluxeDepthFragment.newInstance(itemList);
            }
            // Replaces the onHide handler, so pressing save now checks out from the depth step.
            saveButton.setOnClickListener(v -> depthFragment.proceedToCheckout());
        }
        BaseDesignDeluxeFragment fragment = depthFragment;
        // The step receives the latest size from onSizeChanged only at this moment, when it
        // becomes visible.
        fragment.customSize = selectedSize;
        showFragment(fragment);
    }

    /**
     * Chooses which fragment saves, then runs handleCheckout. When currentFragment is hidden, a
     * visible size step saves, unless mcFlowActive is set; otherwise a visible depth step saves;
     * otherwise currentFragment saves anyway. When currentFragment is visible, it saves directly.
     */
    @Override
    public final void onHide() {
        if (currentFragment.isHidden()) {
            if (sizeFragment != null && !sizeFragment.isHidden()) {
                // With mcFlowActive set, the size step skips its save, but handleCheckout below
                // still runs.
                if (!PhotoEditState.getInstance().mcFlowActive) {
                    sizeFragment.onSaveClicked();
                }
            } else if (depthFragment != null && !depthFragment.isHidden()) {
                // the depth step holds the canvas chosen (its size and depth)
                depthFragment.onSaveClicked();
            } else {
                currentFragment.onSaveClicked();
            }
        } else {
            currentFragment.onSaveClicked();
        }
        // Runs after every branch, including the one that skipped saving.
        handleCheckout();
    }

    /**
     * Shows the size step, mirroring onShow. For CANVAS_SHIP it builds sizeFragment once from the
     * THIN SKU list and rebinds the save button; it then copies selectedSize in and shows the
     * step.
     */
    @Override
    public final void onReset2() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        if (product == ProductType.CANVAS_SHIP) {
            setTitle(R.id.editor_bar_title, R.string.TXT_CANVAS_SIZE);

            if (sizeFragment == null) {
                PhotoEditState photoEditState = PhotoEditState.getInstance();
                // Stays null when there is no THIN list, so DeluxeSizeFragment.newInstance
                // receives null rather than an empty list.
                List<DeluxeItem> sizeItems = null;
                List<MDProductFactory.Product> productList = photoEditState.skuMap.get(StrokeWidth.THIN);
                if (productList != null) {
                    sizeItems = new ArrayList<>();
                    Logger.i("b", "convertSkuInfoToSizeItems isFreeCanvas: " + PhotoEditState.hasFreeDeluxeCanvas());
                    // The icon follows list position: index 0 gets small, 1 gets medium, and 2 and
                    // beyond get large, so four THIN SKUs give small, medium, large, large. Every
                    // position uses the base price text.
                    for (int i = 0; i < productList.size(); i++) {
                        MDProductFactory.Product p = productList.get(i);
                        int iconRes;
                        String price;
                        if (i == 0) {
                            iconRes = R.drawable.img_mcrib_size_item_small;
                            price = PhotoEditState.getBasePriceText(p);
                        } else if (i == 1) {
                            iconRes = R.drawable.img_mcrib_size_item_medium;
                            price = PhotoEditState.getBasePriceText(p);
                        } else {
                            iconRes = R.drawable.img_mcrib_size_item_large;
                            price = PhotoEditState.getBasePriceText(p);
                        }
                        Logger.i("b", "convertSkuInfoToSizeItems " + p.sku + " price: " + price);

                        // Each row is labelled with the SKU's size text.
                        PhotoEditState.addSkuItem(sizeItems, p, price, PhotoEditState.getSizeText(p), iconRes);
                    }
                }
                sizeFragment = DeluxeSizeFragment.newInstance(sizeItems);
            }
            saveButton.setOnClickListener(v -> sizeFragment.proceedToCheckout());
        }
        BaseDesignDeluxeFragment fragment = sizeFragment;
        fragment.customSize = selectedSize;
        showFragment(fragment);
    }

    /**
     * Only records the size; a step already on screen does not see it until the next onShow,
     * onReset2 or showDesignStep call.
     */
    @Override
    public final void onSizeChanged(SizeF size) {
        selectedSize = size;
    }

    /**
     * On success, enables the save button with white text; on failure, disables it and uses the
     * disabled colour. The call is ignored while saveButton is still null, that is, before
     * onCreate has looked it up.
     */
    @Override
    public final void onUpsellResult(boolean success) {
        if (saveButton != null) {
            if (success) {
                saveButton.setEnabled(true);
                saveButton.setTextColor(Color.WHITE);
            } else {
                saveButton.setEnabled(false);
                saveButton.setTextColor(ContextCompat.getColor(this, R.color.radio_button_disable_color));
            }
        }
    }

    @Override
    public final void onDismiss() {
        onUpsellDone();
    }

    /**
     * Makes fragment the only visible one in the manager. It hides every attached fragment, then
     * shows fragment if it is already added, or adds it into layout_product. A null fragment is
     * ignored.
     */
    public final void showFragment(Fragment fragment) {
        if (fragment == null) return;

        FragmentManager fm = getSupportFragmentManager();
        // Flushes queued transactions first, so getFragments and isAdded reflect earlier
        // showFragment calls, whose commits run asynchronously.
        fm.executePendingTransactions();
        FragmentTransaction ft = fm.beginTransaction();
        // The same fade pair is used for entering, exiting and both pop directions.
        ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
        try {
            if (fm.getFragments() != null) {
                for (Fragment f : fm.getFragments()) {
                    if (f != null) {
                        // The target fragment is hidden too when attached; the show op added later
                        // in this same transaction leaves it visible.
                        ft.hide(f);
                    }
                }
            }
            if (fragment.isAdded()) {
                ft.show(fragment);
            } else {
                ft.add(R.id.layout_product, fragment, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // If building the hide and show ops throws, falls back to replace, which puts this
            // fragment into layout_product in place of whatever fragments sit there.
            ft.replace(R.id.layout_product, fragment, null);
        }
        try {
            // Allowing state loss lets the step switch even after the state has been saved. An
            // IllegalStateException here is only logged, and the screen stays as it was.
            ft.commitAllowingStateLoss();
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * First step of the canvas flow, used by onCreate's deeplink branch and by back navigation
     * from the size or depth step. currentFragment must be a BaseDesignDeluxeFragment here, or the
     * cast below throws ClassCastException.
     */
    public final void showDesignStep() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        if (product == ProductType.CANVAS_SHIP) {
            setTitle(R.id.editor_bar_title, R.string.TXT_CREATE_CANVAS);

            if (currentFragment == null) {
                currentFragment = new McRibDeluxeFragment();
            }
            // Rebinding on each visit restores the design step's own checkout action after the
            // size or depth step replaced it.
            saveButton.setOnClickListener(v -> ((BaseDesignDeluxeFragment) currentFragment).proceedToCheckout());
        }
        ((BaseDesignDeluxeFragment) currentFragment).customSize = selectedSize;
        showFragment(currentFragment);
    }

    /**
     * The base class handles the result first; then currentFragment, if set, receives the same
     * request code, result code and data.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (currentFragment != null) {
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Home goes through onBackPressed. Items whose ids equal the finalize, checkout or submit
     * string ids run the save path, onHide. Id 10001 opens the live chat help sheet. Every item,
     * matched or not, is reported as handled by returning true.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {        // android.R.id.home is reserved for the ActionBar Indicator button
            onBackPressed();
            return true;
        } else if (item.getItemId() == R.string.TXT_FINALIZE_ORDER
                || item.getItemId() == R.string.TXT_CHECKOUT
                || item.getItemId() == R.string.TXT_SUBMIT) {
            onHide();
            return true;
        } else if (item.getItemId() == 10001) {
            LiveChatManager.showHelpBottomSheet(this);
            return true;
        }
        return true;
    }

    /**
     * Back handling in priority order. A POST_PCU_BEFORE_CHECKOUT upsell leaves at once through
     * GarleVelRouter. In the deeplink deluxe flow, a visible size or depth step steps back instead
     * of leaving. Otherwise the result depends on fromGarleVel and the product type: the cancel
     * confirmation (onRefresh), NordeVioFragment.checkExit, or the default back action.
     */
    @Override
    public final void onBackPressed() {
        if (UpsellManager.getInstance().upsellMode == UpsellWorkflow.POST_PCU_BEFORE_CHECKOUT) {
            // Returns to garlevel and finishes without any confirmation, whatever was edited.
            GarleVelRouter.garleVelBack(null, null);
            finish();
            return;
        }

        if (PhotoEditState.getInstance().isDeeplinkDeluxe()) {
            // From the size step, back returns to the design step.
            if (sizeFragment != null && sizeFragment.isVisible()) {
                showDesignStep();
                return;
            } else if (depthFragment != null && depthFragment.isVisible()) {
                PhotoEditState photoEditState = PhotoEditState.getInstance();
                // From the depth step, back returns to the design step when deluxe is active and
                // PhotoEditState is ready; otherwise it returns to the size step through onReset2.
                boolean mayBuyCanvas = photoEditState.isDeluxeActive() && photoEditState.ready;
                if (mayBuyCanvas) {
                    showDesignStep();
                } else {
                    onReset2();
                }
                return;
            }
        }

        if (fromGarleVel) {
            // Express shipping upsells skip everything below, so with fromGarleVel set, back does
            // nothing for them.
            if (!UpsellManager.isExpressShippingUpsell(UpsellManager.getInstance().currentUpsell)) {
                // Cleared before any branch runs, so promoFlag ends up false even if the user then
                // answers No in the confirmation dialog.
                UpsellManager.getInstance().promoFlag = false;
                if (currentFragment != null && currentFragment.currentItem != null) {
                    // A product with an edited item asks for confirmation before leaving. This
                    // list includes DRARINO but not MASK, unlike the list in the other branch.
                    if (product == ProductType.TSHIRT
                            || product == ProductType.PLATE
                            || product == ProductType.WALLFRAME || product == ProductType.POSTER
                            || product == ProductType.CANVAS_SHIP || product == ProductType.EASEL
                            || product == ProductType.ACRYLIC || product == ProductType.ORNAMENT || product == ProductType.WOODENHEART || product == ProductType.GROCERY || product == ProductType.DRARINO || product == ProductType.PUZZLE
                            || product == ProductType.MAGNET || product == ProductType.TOTE || product == ProductType.TILE) {
                        onRefresh();
                        return;
                    }
                }
                if (product == ProductType.NORDEVIO) {
                    // onCreate pairs NORDEVIO with NordeVioFragment, so this cast holds.
                    NordeVioFragment fragment = (NordeVioFragment) currentFragment;
                    fragment.checkExit();
                } else {
                    // Starts empty, so a null product counts as having no cart items.
                    List<?> items = new ArrayList<>();
                    if (product != null) {
                        items = MDCart.getInstance().getItemsForType(product);
                    }
                    // With no cart items of this type, a deeplink-sourced upsell clears the type's
                    // options and completes, and the default back action still runs afterwards.
                    // With items in the cart, leaving needs confirmation.
                    if (items.size() == 0) {
                        if ("deeplink".equalsIgnoreCase(UpsellManager.getInstance().upsellMode.source)) {
                            MDCart.getInstance().clearOptionsOfType(product);
                            onUpsellDone();
                        }

                        super.onBackPressed();
                    } else {
                        onRefresh();
                    }
                }
            }
        } else {
            if (product == ProductType.TSHIRT
                    || product == ProductType.PLATE
                    || product == ProductType.CANVAS_SHIP
                    || product == ProductType.POSTER || product == ProductType.WALLFRAME
                    || product == ProductType.EASEL || product == ProductType.ACRYLIC
                    || product == ProductType.ORNAMENT || product == ProductType.WOODENHEART || product == ProductType.GROCERY || product == ProductType.PUZZLE || product == ProductType.MAGNET
                    || product == ProductType.MASK || product == ProductType.TOTE || product == ProductType.TILE) {
                // Do nothing for special upsells.
            } else if (product == ProductType.NORDEVIO) {
                NordeVioFragment fragment = (NordeVioFragment) currentFragment;
                fragment.checkExit();
            } else {
                // Products outside the list above, such as GIFTBOX or DRARINO, get the cancel
                // confirmation.
                onRefresh();
            }
        }
    }

    /**
     * Reads the intent extras, seeds the upload view model and inflates the layout. It then wires
     * the save button to onHide, chooses the product fragment and toolbar setup, and commits the
     * fragment. Finally it restores the timestamp on recreation and marks the upsell active.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A bad extra, such as one that fails the ProductType cast, is only logged; product keeps
        // whatever value it had, and the rest of onCreate still runs.
        try {
            Serializable obj = getIntent().getSerializableExtra("INTENT_PARAM_PRODUCT");
            if (obj != null) {
                product = (ProductType) obj;
            }
            if (getIntent().hasExtra("INTENT_PARAM_DEEPLINK_PRODUCTS")) {
                deeplinkProducts = getIntent().getStringExtra("INTENT_PARAM_DEEPLINK_PRODUCTS");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // view model
        UploadStateViewModel uploadStateViewModel = new ViewModelProvider(this).get(UploadStateViewModel.class);
        // The view model is scoped to this activity, so fragments that request it with this
        // activity as owner see these starting values taken from the inherited flags.
        uploadStateViewModel.uploading.setValue(directlyToDesign);
        uploadStateViewModel.uploadDone.setValue(updateRealCartData);
        uploadStateViewModel.uploadFailed.setValue(fromShoppingCartByEdit);
        uploadStateViewModel.cancelled.setValue(fromReorder);

        setContentView(R.layout.md_activity_upsell);

        setmToolbar(R.id.editor_actionbar);

        findViewById(R.id.layout_product);

        saveButton = findViewById(R.id.editor_save_button);
        // Default save action; the canvas steps replace this handler with their own.
        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onHide();
            }
        });
        // Each product type gets its own editor fragment and toolbar setup. ACRYLIC only shows the
        // toolbar and leaves currentFragment null, and a null or unlisted product also leaves it
        // null, so no fragment is committed further down.
        if (product == ProductType.GIFTBOX) {
            getmToolbar().setVisibility(View.VISIBLE);
            currentFragment = new GiftBoxFragment();
        } else if (product == ProductType.EASEL) {
            getmToolbar().setVisibility(View.VISIBLE);
            currentFragment = new EaselFragment();
        } else if (product == ProductType.CANVAS_SHIP) {
            McRibDeluxeParam deluxeParam = PhotoEditState.getInstance().deluxeParam;
            // The deluxe design flow needs a deeplink upsell and a deluxeParam with a cover plus
            // either a finish, a frame or free canvas; otherwise the plain CanvasFragment editor
            // is used.
            if (UpsellWorkflow.isFromDeeplink(UpsellManager.getInstance().upsellMode)
                    && (deluxeParam != null && deluxeParam.hasCover
                    && (deluxeParam.hasFinish || deluxeParam.hasFrame
                    || PhotoEditState.getInstance().freeCanvasEnabled))
            ) {
                saveButton.setText(R.string.TXT_NEXT);
                getmToolbar().setVisibility(View.VISIBLE);

                // Hands over the raw deeplink product string before the design step is shown.
                McRibDeluxeManager.getInstance().setDeeplinkProducts(deeplinkProducts);

                // Sets currentFragment to a McRibDeluxeFragment and shows it; the commit block at
                // the end of onCreate then runs for that same fragment.
                showDesignStep();
            } else {
                getmToolbar().setVisibility(View.VISIBLE);
                currentFragment = new CanvasFragment();
            }
        } else if (product == ProductType.TSHIRT) {
            getmToolbar().setVisibility(View.VISIBLE);
            currentFragment = new TShirtFragment();
        } else if (product == ProductType.PLATE) {
            getmToolbar().setVisibility(View.VISIBLE);
            currentFragment = new PlateFragment();
        } else if (product == ProductType.WALLFRAME) {
            getmToolbar().setVisibility(View.VISIBLE);
            currentFragment = new WallFrameFragment();
        } else if (product == ProductType.POSTER) {
            getmToolbar().setVisibility(View.VISIBLE);
            currentFragment = new PosterFragment();
        } else if (product == ProductType.TOTE) {
            getmToolbar().setVisibility(View.VISIBLE);
            currentFragment = new ToteFragment();
        } else if (product == ProductType.ACRYLIC) {
            getmToolbar().setVisibility(View.VISIBLE);
        } else if (product == ProductType.ORNAMENT) {
            getmToolbar().setVisibility(View.VISIBLE);
            currentFragment = new OrnamentFragment();
        } else if (product == ProductType.GROCERY) {
            getmToolbar().setVisibility(View.VISIBLE);
            currentFragment = new GroceryFragment();
        } else if (product == ProductType.PUZZLE) {
            getmToolbar().setVisibility(View.VISIBLE);
            currentFragment = new PuzzleFragment();
        } else if (product == ProductType.MAGNET) {
            // Before checkout, the magnet editor hides the toolbar save button and uses the mask
            // personalization title.
            if (UpsellWorkflow.POST_PCU_BEFORE_CHECKOUT == UpsellManager.getInstance().upsellMode) {
                getmToolbar().setVisibility(View.VISIBLE);
                View doneButton = getmToolbar().findViewById(R.id.editor_save_button);
                doneButton.setVisibility(View.GONE);
                setTitle(R.id.editor_bar_title, getResources().getString(R.string.TXT_PERSONALIZE_MASK));
            } else {
                getmToolbar().setVisibility(View.VISIBLE);
            }
            currentFragment = new MagnetFragment();
        } else if (product == ProductType.TILE) {
            // TILE is the only product here that hides the toolbar.
            getmToolbar().setVisibility(View.GONE);
            currentFragment = new TileFragment();
        } else if (product == ProductType.WOODENHEART) {
            getmToolbar().setVisibility(View.VISIBLE);
            currentFragment = new WoodenHeartFragment();
        } else if (product == ProductType.DRARINO) {
            getmToolbar().setVisibility(View.VISIBLE);
            currentFragment = new DrariNoFragment();
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        } else if (product == ProductType.NORDEVIO) {
            View toolbar = getmToolbar();
            toolbar.setVisibility(View.VISIBLE);
            // The nordevio editor never shows the toolbar save button. NordeVioFlags are reset
            // before its fragment is created.
            toolbar.findViewById(R.id.editor_save_button).setVisibility(View.GONE);
            setTitle(R.id.editor_bar_title, getResources().getString(R.string.TXT_PERSONALIZE_MASK));
            // Start content inset of 16 dp converted to pixels for the device density, with an end
            // inset of 0.
            getmToolbar().setContentInsetsRelative(ScreenUtils.dipToPixels(16.0F), 0);
            NordeVioFlags.getInstance().reset();
            currentFragment = new NordeVioFragment();
        }

        // A NORMAL_POST_PCU upsell hides the up arrow and the title for every product and applies
        // the same 16 dp start inset.
        if (UpsellManager.getInstance().upsellMode == UpsellWorkflow.NORMAL_POST_PCU) {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                getSupportActionBar().setDisplayShowTitleEnabled(false);
            }
            getmToolbar().setContentInsetsRelative(ScreenUtils.dipToPixels(16.0F), 0);
        }

        // Commits the chosen editor: an instance that is already added is only shown; otherwise it
        // replaces whatever sits in layout_product.
        if (currentFragment != null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = FragmentTransactions.begin(fm, fm);
            if (currentFragment.isAdded()) {
                ft.show(currentFragment);
            } else {
                ft.replace(R.id.layout_product, currentFragment, null);
            }
            // A regular commit is tried first; if it throws IllegalStateException because the
            // state is already saved, the transaction is committed again allowing state loss.
            try {
                ft.commit();
            } catch (IllegalStateException ex) {
                ft.commitAllowingStateLoss();
            }
        }
        // Only a recreated activity restores the timestamp; a fresh start keeps 0.
        if (savedInstanceState != null) {
            Logger.d("UpsellActivity", "onCreate--->savedInstanceState != null");
            if (savedInstanceState.containsKey("TimeOutTimeStamp")) {
                timeOutTimestamp = savedInstanceState.getLong("TimeOutTimeStamp");
            }
        }
        // Marks the upsell active once setup is done, whichever product was chosen.
        UpsellManager.getInstance().setUpsellActive(true);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same key that onCreate reads back after recreation.
        outState.putLong("TimeOutTimeStamp", timeOutTimestamp);
    }

    @Override
    public final void onUpsellDismissed() {
    }

    /**
     * Cancel confirmation. When opened from a cart edit (fromShoppingCartByEdit), it completes at
     * once, with no dialog and nothing cleared. Otherwise a Yes clears this product type's cart
     * options when the type is known, removes the current linked product JSON and completes; a No
     * only closes the dialog.
     */
    @Override
    public final void onRefresh() {
        if (fromShoppingCartByEdit) {
            onUpsellDone();
            return;
        }
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(MDUpsellActivity.this);
            builder.setTitle(R.string.TXT_ARE_YOU_SURE).setMessage(R.string.DLG_TEXT_CANCEL_UPSELL).setPositiveButton(
                    R.string.TXT_YES, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            if (product != null) {
                                MDCart.getInstance().clearOptionsOfType(product);
                            }
                            ProductJsonManager.INSTANCE.removeCurrentLinked();
                            onUpsellDone();
                        }
                    }).setNegativeButton(R.string.TXT_NO, new DismissDialogListener());
            AlertDialog alertDialog = builder.create();
            alertDialog.setOnShowListener(new DialogShowListener(MDUpsellActivity.this, alertDialog, 3));
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
