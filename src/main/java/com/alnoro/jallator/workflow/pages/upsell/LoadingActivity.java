package com.alnoro.jallator.workflow.pages.upsell;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import app.upsell.DeeplinkTrackingResponseHandler;
import app.upsell.LoadingCartFlowListener;
import app.upsell.LoadingDealFlowListener;
import app.upsell.LoadingDialogClickListener;
import app.upsell.LoadingDismissClickListener;
import app.upsell.LoadingPollTask;
import app.upsell.LoadingRetryResponseHandler;
import app.upsell.GarleVelListResponseHandler;
import app.upsell.GarleVelNavigationListener;

import account.AccountManager;
import account.ApiUrls;
import account.RemoteConfig;

import app.core.ApiClient;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.calendar.CalendarConfig;
import app.calendar.CalendarSku;
import app.upsell.callback.UpsellCallbacks;
import app.photoedit.PhotoEditState;
import app.cart.CartCacheManager;
import app.upsell2.GarleVelUpsellController;
import app.common.AppLog;
import app.common.AppUtils;
import app.common.MarketCollectTracker;
import app.common.PreferenceStore;
import app.core3.AppState;
import app.designer.AppSettings;
import app.designer.DesignerFlags;
import app.cart.dynamic.DynamicItemManager;
import app.upsell3.FontLoader;
import app.holiday.HolidaySource;
import app.layout3.ScreenConfig;
import app.layout3.TemplateConfigManager;
import app.log.Logger;
import app.mask.MaskManager;
import solnovik.McActivityRepository;
import app.solnonia.McDealsHelper;
import app.garlevel.GarleVelHelper;
import app.garlevel.GarleVelRouter;
import notebook.NotebookParamHolder;
import app.drawer.RestoreOrderManager;
import payment.PaymentMethod;
import nordevio.NordeVioFlags;
import app.skus.SkuCache;
import app.cache.TemplateManager;
import app.analytics.tracking.LocaleHelper;
import app.toggle.EventTracker;
import app.upsell4.MDProductFactory;
import app.upsell4.ProductType;
import app.upsell4.StrokeWidth;
import app.upsell4.UpsellEntryPoint;
import app.upsell4.UpsellParams;
import app.upsell4.UpsellTracking;
import app.upsell4.UpsellWorkflow;

import com.alnoro.jallator.Cart;
import com.alnoro.jallator.DeepLinkManager;
import com.alnoro.jallator.FBYActivity;
import com.alnoro.jallator.PurpleRainApp;
import com.alnoro.jallator.workflow.pages.home.StartActivity;
import com.alnoro.wrenda.commonlibrary.base.BaseActivity;
import com.zalrolix.calendar.mode.CALBookSettings;
import com.zalrolix.calendar.mode.LayoutTemplateManager;
import com.zalrolix.calendar.mode.IxriTra;
import com.zalrolix.calendar.workflow.pages.calendarsize.CALCalendarSizeActivity;
import com.zalrolix.fpuk.R;
import com.zalrolix.repository.FPABTestRepository;
import com.zalrolix.repository.GarleVelRepository;
import com.zalrolix.repository.PreferencesRepository;
import com.zalrolix.screens.garlevel.list.GarleVelListActivity;
import com.zalrolix.screens.garlevel.upsell.mc.McActivityModel;
import com.zalrolix.screens.garlevel.upsell.page.MDFullScreenImageActivity;
import com.zalrolix.screens.garlevel.upsell.page.MDUpsellActivity;
import com.zalrolix.screens.garlevel.upsell.page.MDUpsellTemplateActivity;
import com.zalrolix.screens.garlevel.upsell.product.McRibDeluxe.McRibDeluxeParam;
import com.zalrolix.screens.garlevel.upsell.product.journal.mc.McNotebookParam;
import com.zalrolix.screens.garlevel.upsell.product.mask.mc.McMaskParam;
import com.zalrolix.screens.garlevel.upsell.product.pca.MDComboPbPtPCAActivity;
import com.zalrolix.screens.garlevel.upsell.product.pcu.IxriTraGifPCUActivity;
import com.zalrolix.screens.garlevel.upsell.product.pcu.IxriTraPCUActivity;
import com.zalrolix.screens.garlevel.upsell.product.pcu.PhotoTileGifPCUActivity;
import com.zalrolix.screens.garlevel.upsell.product.pcu.TilesPCUActivity;
import com.zalrolix.screens.garlevel.upsell.product.nordevio.mc.McNordeVioParam;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ignores back presses and finishes itself once a destination screen has been started, so it only
 * lives for the length of the routing.
 */
public class LoadingActivity extends FBYActivity {
    public static final int NO_VALUE = 0;
    /**
     * Kept so showPriceErrorDialog can dismiss a dialog that is still showing before it builds a
     * new one, so only one error dialog is visible at a time.
     */
    public AlertDialog errorDialog = null;
    /**
     * Parsed from the PARAM_UPSELL_OBJ string in onCreate and left null when that string is empty
     * or not valid JSON. PCU entries are finished in onCreate when it is null, and the drawer and
     * PCU branches of proceedWorkflow read it without a null check.
     */
    public JSONObject upsellJson = null;
    /**
     * Forwarded to the deals list screen by openGarleVel, but only when it is non-empty.
     */
    public String uiMode;
    /**
     * Forwarded to the deals list screen by openGarleVel under the SKU key; it is always put, even
     * when null.
     */
    public String pageParam;
    /**
     * Chooses the branch in proceedWorkflow and the upsell mode applied before each screen opens;
     * onCreate finishes the activity when it is null.
     */
    public UpsellWorkflow entryPoint;
    /**
     * Created by the delayed runnable in onCreate and cancelled in onPause if it is still showing.
     */
    public ProgressDialog progressDialog;
    /**
     * Handles the account-info result broadcast; it is unregistered both in onPause and in
     * openUpsellAfterOrderCheck.
     */
    public final BroadcastReceiver accountInfoReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // A missing extra counts as failure because the default is false, so only an explicit
            // success re-routes the last remembered product type.
            if (intent.getBooleanExtra("isGetAccountInfoSuccessfully", false)) {
                ProductType product = UpsellManager.getInstance().getLastProductType();
                // With no remembered product type nothing happens and the activity stays open.
                if (product != null) {
                    // Routes with the group held by GarleVelHelper rather than one built here; the
                    // boolean routeProduct returns is ignored, so this path never finishes the
                    // activity itself.
                    LoadingActivity.this.routeProduct(GarleVelHelper.getCurrentGroup(), product);
                    return;
                }
                return;
            }
            // Type 3 goes to the retry listener of the dialog with no catalog entry, product or
            // group.
            LoadingActivity.this.showPriceErrorDialog(3, null, null, null);
        }
    };

    /**
     * Re-checks both preconditions of proceedWorkflow for the given activity. Remote config is
     * tested first: when it is not ready the price error dialog with type 0 is shown and no poll
     * is started. Only when config is ready but the catalog is still empty is a poll task
     * scheduled, first after 100 ms and then every 500 ms. When both are ready, proceedWorkflow
     * runs on the calling thread.
     */
    public static void checkReadyAndProceed(LoadingActivity activity) {
        if (!RemoteConfig.isReady() || !MDProductFactory.getInstance().hasProducts()) {
            if (!RemoteConfig.isReady()) {
                activity.showPriceErrorDialog(0, null, null, null);
                return;
            } else if (!MDProductFactory.getInstance().hasProducts()) {
                // java.util.Timer keeps running the task every 500 ms until the task or the timer
                // is cancelled.
                new Timer().schedule(new LoadingPollTask(activity), 100, 500);
                return;
            } else {
                return;
            }
        }
        activity.proceedWorkflow();
    }

    /**
     * Returns to the start screen from whichever activity BaseActivity reports as the last one;
     * when it reports none, nothing happens.
     */
    public static void backToStart() {
        Activity activity = BaseActivity.getLastPossibleActivity();
        if (activity != null) {
            Intent intent = new Intent(activity, StartActivity.class);
            intent.addCategory("android.intent.category.DEFAULT");
            // CLEAR_TOP reuses a start screen already in the task and closes every activity above
            // it, instead of stacking a new one on top of the upsell screens.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("INTENT_PARAM_JUMP_TO_SELECT_PHOTO", false);
            activity.startActivity(intent);
            // Must follow startActivity to apply to this transition: the start screen fades in
            // while the leaving screen does not animate.
            activity.overridePendingTransition(R.anim.fade_in, R.anim.no_animation);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        String upsellJsonText;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        try {
            // A failure scheduling the delayed task is printed and ignored, so creation continues.
            // A load that takes longer than half a second shows a progress dialog; onPause
            // cancels it.
            PurpleRainApp.getLastInstance().postMainDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        progressDialog = ProgressDialog.show(LoadingActivity.this, "",
                                LocaleHelper.getString(R.string.TXT_LOADING));
                    }
                }
            }, 500L);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Parameters arrive either wrapped in a jumpParam bundle or as plain intent extras, both
        // with the same four keys; when the bundle is present, all four values come from it and
        // none from the extras.
        Bundle bundle = getIntent().getBundleExtra("jumpParam");
        if (bundle == null) {
            this.entryPoint = (UpsellWorkflow) getIntent().getSerializableExtra("PARAM_FROM");
            upsellJsonText = getIntent().getStringExtra("PARAM_UPSELL_OBJ");
            this.uiMode = getIntent().getStringExtra("ui");
            this.pageParam = getIntent().getStringExtra(DeepLinkManager.SKU_KEY);
        } else {
            this.entryPoint = (UpsellWorkflow) bundle.getSerializable("PARAM_FROM");
            upsellJsonText = bundle.getString("PARAM_UPSELL_OBJ");
            this.uiMode = bundle.getString("ui");
            this.pageParam = bundle.getString(DeepLinkManager.SKU_KEY);
        }
        // A parse failure is swallowed and leaves upsellJson null; a PCU entry is then finished
        // just below, while other entries carry on without JSON.
        if (!TextUtils.isEmpty(upsellJsonText)) {
            try {
                this.upsellJson = new JSONObject(upsellJsonText);
                GarleVelHelper.getInstance();
                // Stores the parsed JSON for tracking; this only happens when parsing succeeded.
                UpsellTracking.setDeeplinkJson(this.upsellJson);
            } catch (JSONException e) {
            }
        }
        // Without an entry point proceedWorkflow has no branch to take, so the activity closes at
        // once. PCU entries also need the JSON, since proceedWorkflow builds their product group
        // from it.
        if (this.entryPoint == null) {
            finish();
        } else if (UpsellWorkflow.isPCU(this.entryPoint) && this.upsellJson == null) {
            finish();
        } else {
            // Clears the photo URL left by any earlier upsell before a new flow starts.
            app.upsell4.UpsellManager.getInstance().lastPhotoUrl = null;
            // Three outcomes: with both ready, proceedWorkflow runs on a new background thread, so
            // on this path it is off the main thread; with config missing, an update is requested
            // with a handler that holds this activity; with config ready but the catalog empty,
            // the same 100 ms then 500 ms poll as in checkReadyAndProceed is started.
            if (RemoteConfig.isReady() && MDProductFactory.getInstance().hasProducts()) {
                new Thread() {
                    @Override
                    public final void run() {
                        super.run();
                        LoadingActivity.this.proceedWorkflow();
                    }
                }.start();
            } else if (!RemoteConfig.isReady()) {
                RemoteConfig.requestUpdate(new LoadingRetryResponseHandler(this));
            } else if (!MDProductFactory.getInstance().hasProducts()) {
                new Timer().schedule(new LoadingPollTask(this), 100, 500);
            }
            // Set in all three readiness cases, right after the flow is started rather than after
            // it completes.
            CalendarConfig.setIsMcWorkFlow(McActivityRepository.getInstance().isMcWorkflow(this.entryPoint));
        }
    }

    @Override
    public final void onPause() {
        // Drops the font loader callback and the account receiver on every pause, so neither stays
        // tied to this activity; openUpsellAfterOrderCheck does the same before it opens a
        // product.
        super.onPause();
        FontLoader.getInstance().callback = null;
        if (this.accountInfoReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(this.accountInfoReceiver);
        }
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.cancel();
        }
    }

    @Override
    public final void onBackPressed() {
    }

    /**
     * Opens the calendar size picker for the current upsell group and finishes. It expects the
     * upsell manager's currentUpsell to be set after applyUpsellMode, since its products are read
     * without a null check.
     */
    public final void openCalendarSize() {
        // A template sync starts only when the cached flag is null or false, and it runs with no
        // callback, so the picker opens without waiting for it.
        if (LayoutTemplateManager.getInstance().cachedFlag == null || !LayoutTemplateManager.getInstance().cachedFlag.booleanValue()) {
            LayoutTemplateManager.getInstance().startSync(null);
        }
        CALBookSettings.setCurrentBookType(IxriTra.IxriTraType.RectangleCalendar);
        UpsellCallbacks.setCallback(new GarleVelNavigationListener());
        app.upsell4.UpsellManager.getInstance().setUpsellActive(true);
        UpsellManager.getInstance().setWorkflowMode(this.entryPoint);
        DeepLinkManager.DeepLinkItem deepLinkItem = DeepLinkManager.sharedController().getActiveDeepLink();
        // The birthday flag comes from the active deeplink; with no deeplink it is false.
        app.upsell4.UpsellManager.getInstance().applyUpsellMode(this.entryPoint, deepLinkItem != null && deepLinkItem.birthday);
        List<MDProductFactory.Product> products = app.upsell4.UpsellManager.getInstance().currentUpsell.products;
        ArrayList<CalendarSku> skusList = new ArrayList<>();
        // One CalendarSku per product, in product order, pairing the sku and its month count with
        // a single price from preferences; for example two products give a list of two entries.
        for (MDProductFactory.Product product : products) {
            skusList.add(new CalendarSku(product.sku, product.calendarMonthCount, PreferencesRepository.getInstance().getSinglePriceForCalendar(product.sku)));
        }
        CalendarConfig.setSkusWithCountList(skusList);
        // The product detail page is hidden only for users in variation B of the named experiment.
        CalendarConfig.setIsHidePDP(FPABTestRepository.isVariationB("calendar_2111"));
        HashMap<String, String> map = new HashMap<>();
        UpsellTracking.putUpsellSource(app.upsell4.UpsellManager.getInstance().upsellMode, map);
        CalendarConfig.initUpsellSource(map);
        CALCalendarSizeActivity.start(this);
        // The click event is built on a copy, so event_type is added without changing the map
        // buildTrackingParams returned.
        HashMap params = UpsellParams.buildTrackingParams();
        HashMap clickParams = new HashMap<>(params);
        clickParams.put("event_type", "item_click");
        EventTracker.getInstance().trackUpsell(clickParams);
        // Finishes here, and routeProduct returns false after calling this method, so
        // proceedWorkflow does not finish a second time.
        finish();
    }

    /**
     * Syncs a non-empty cart for a logged-in user, then installs the order callback and the
     * GarleVel status listener. After that it dispatches by entry point. finish at the end is
     * reached only when routing completed synchronously or a PCU screen was started directly.
     */
    public final void proceedWorkflow() {
        // Only a logged-in user with at least one loaded order triggers the cart sync. Both
        // branches clear the orders afterwards; a pending upsell order is also reported and reset
        // first.
        if (AccountManager.hasLogin()) {
            Cart.loadOrders();
            LinkedList carts = Cart.getInstance().copyOrders();
            if (carts != null && carts.size() > 0) {
                MarketCollectTracker.getInstance().saveCartChange(Cart.getInstance().cartGuid, 12);
                ((PurpleRainApp) getApplication()).handleCartAction(1);
                if (!UpsellManager.isUpsellOrderPending()) {
                    Cart.clearOrders();
                } else {
                    UpsellManager.getInstance().notifyNoUpsellAndReset(null);
                    Cart.clearOrders();
                }
            }
        }
        UpsellManager upsellManager = UpsellManager.getInstance();
        // The deals library is initialised with the app instance and country on every run, and the
        // status listener is installed before any branch below can open a deals screen.
        GarleVelHelper.getInstance().initGarleVelLib(PurpleRainApp.getLastInstance(), AppState.getCountry());
        // The listener is set globally on GarleVelRouter; each callback either forwards to
        // GarleVelUpsellController or closes this activity.
        GarleVelRouter.setGarleVelStatusListener(new GarleVelRouter.GarleVelStatusListener() {

            @Override
            public void onNoThanks(FragmentActivity from) {
                GarleVelUpsellController.getInstance().showOrderConfirm(from, null);
            }

            @Override
            public void onGoFPUpsell(Activity fromActivity, ProductType productType, HolidaySource holidaySource, boolean isDeepLink, UpsellEntryPoint productUpsellMode) {
                // Starts the product upsell from this activity, not from fromActivity, which this
                // callback does not use.
                GarleVelUpsellController.gotoFPUpsell(LoadingActivity.this, productType, holidaySource, isDeepLink, productUpsellMode);
            }

            @Override
            public void onGarleVelBack(GarleVelRouter.UpsellSource source, GarleVelRouter.UpsellChoice choice) {
                // Leaving the deals flow finishes this screen first and then tells the library to
                // exit.
                LoadingActivity.this.finish();
                GarleVelHelper.getInstance().exitGarleVel(true);
            }

            @Override
            public void onCheckOut(FragmentActivity from, boolean showCompleteDialog) {
                GarleVelUpsellController.getInstance().proceedToShippingAddress(from, showCompleteDialog);
            }
        });
        // With no cached drawer list, the list is fetched and this method returns before finish,
        // leaving the next step to the response handler. With a cached list it checks the last
        // cart order and then falls through to finish below, even while that check's server call
        // is still running.
        if (UpsellWorkflow.isDeals(this.entryPoint)) {
            if (GarleVelRepository.getInstance().loadGarleVelFromDrawerInfo() == null) {
                GarleVelRepository.getInstance().getGarleVelListFromService(new GarleVelListResponseHandler(this));
                return;
            }
            checkLastCartOrder();
        } else if (UpsellWorkflow.isFromDrawer(this.entryPoint)) {
            // Drawer entries expect upsellJson to be set. Putting null removes the selection_ui
            // key, as JSONObject.put does with a null value, so the group is built without it.
            try {
                this.upsellJson.put("selection_ui", null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            MDProductFactory.ProductGroup _group3 = MDProductFactory.getInstance().buildProductGroup(this.upsellJson, null);
            // A null group or a false result from routeProduct returns without finish; false means
            // the calendar screen or a template listener decides when this activity closes.
            if (_group3 == null) {
                return;
            }
            MDProductFactory.setCurrentUpsell(_group3);
            if (!routeProduct(_group3, _group3.productType)) {
                return;
            }
        } else if (UpsellWorkflow.isPCU(this.entryPoint)) {
            // PCU entries first try to build the group from the JSON's skus. Five product types go
            // straight to their own PCU screen, six more go through routeProduct, any other known
            // type opens the generic upsell screen, and a null type is only logged.
            MDProductFactory.ProductGroup _group = MDProductFactory.getInstance().createGroupFromSkus(this.upsellJson);
            if (_group != null) {
                MDProductFactory.startUpsell(_group);
                UpsellManager.getInstance().setCurrentUpsell(_group, _group.productType);
                if (_group.productType == ProductType.IXRITRA) {
                    Intent intent = new Intent(this, IxriTraPCUActivity.class);
                    intent.putExtra("INTENT_PARAM_FROM_GARLEVEL", true);
                    intent.addCategory("android.intent.category.DEFAULT");
                    startActivity(intent);
                } else if (_group.productType == ProductType.PHOTOTILE) {
                    Intent intent = new Intent(this, TilesPCUActivity.class);
                    intent.putExtra("INTENT_PARAM_FROM_GARLEVEL", true);
                    intent.addCategory("android.intent.category.DEFAULT");
                    startActivity(intent);
                } else if (_group.productType == ProductType.IXRITRA_GIF) {
                    Intent intent = new Intent(this, IxriTraGifPCUActivity.class);
                    intent.putExtra("INTENT_PARAM_FROM_GARLEVEL", true);
                    intent.addCategory("android.intent.category.DEFAULT");
                    startActivity(intent);
                } else if (_group.productType == ProductType.PHOTOTILES_GIF) {
                    Intent intent = new Intent(this, PhotoTileGifPCUActivity.class);
                    intent.putExtra("INTENT_PARAM_FROM_GARLEVEL", true);
                    intent.addCategory("android.intent.category.DEFAULT");
                    startActivity(intent);
                } else if (_group.productType == ProductType.COMBO_PB_PT_PCA) {
                    Intent intent = new Intent(this, MDComboPbPtPCAActivity.class);
                    intent.putExtra("INTENT_PARAM_FROM_GARLEVEL", true);
                    intent.addCategory("android.intent.category.DEFAULT");
                    startActivity(intent);
                } else if (_group.productType == ProductType.MASK || _group.productType == ProductType.JOURNAL || _group.productType == ProductType.NORDEVIO || _group.productType == ProductType.DYNAMIC || _group.productType == ProductType.CALENDAR || _group.productType == ProductType.MAGNET) {
                    if (!routeProduct(_group, _group.productType)) {
                        return;
                    }
                } else if (_group.productType != null) {
                    UpsellManager.getInstance().setWorkflowMode(this.entryPoint);
                    DeepLinkManager.DeepLinkItem deepLinkItem = DeepLinkManager.sharedController().getActiveDeepLink();
                    boolean goStartFlag = deepLinkItem != null && deepLinkItem.birthday;
                    app.upsell4.UpsellManager.getInstance().applyUpsellMode(this.entryPoint, goStartFlag);
                    Intent intent = new Intent(this, MDUpsellActivity.class);
                    intent.putExtra("INTENT_PARAM_DEEPLINK_PRODUCTS", DeepLinkManager.sharedController().getProductsParam());
                    intent.putExtra("INTENT_PARAM_PRODUCT", _group.productType);
                    intent.putExtra("INTENT_PARAM_FROM_GARLEVEL", true);
                    // Only the canvas product gets the deluxe parameters, built from several
                    // experiment flags and the free-deluxe state of its model; the McListener
                    // extra is attached only when the deeplink has a deal source.
                    if (_group.productType == ProductType.CANVAS_SHIP) {
                        McActivityModel model = McActivityRepository.getMcRibDeluxeModel();
                        PhotoEditState.getInstance().deluxeParam = new McRibDeluxeParam(McActivityRepository.getInstance().isExperimentOn("mcrib_exp_1902"), McActivityRepository.getInstance().isExperimentOn("mcrib_new_1902"), McActivityRepository.getInstance().isExperimentOn("deluxe_exp_1904"), McActivityRepository.getInstance().isExperimentOn("deluxe_new_1904") || McActivityRepository.getInstance().isExperimentOn("fg_deluxe_2110") || McActivityRepository.isMcActivityCanvas(), model != null && model.isHasFreeDeluxeCanvas(), DeepLinkManager.sharedController().hasDealSource());
                        if (DeepLinkManager.sharedController().hasDealSource()) {
                            intent.putExtra("INTENT_PARAM_MC_LISTENER", new McListener());
                        }
                    }
                    intent.putExtra("PayMethod", PaymentMethod.CREDIT_CARD);
                    intent.addCategory("android.intent.category.DEFAULT");
                    startActivity(intent);
                    // The click is tracked only after the upsell screen has been started.
                    HashMap params = UpsellParams.buildTrackingParams();
                    HashMap clickParams = new HashMap<>(params);
                    clickParams.put("event_type", "item_click");
                    EventTracker.getInstance().trackUpsell(clickParams);
                } else {
                    Logger.e("Mug Issue", "_product == null");
                }
            } else {
                // When no group can be built from the skus, one is built from the whole JSON and
                // routed like a drawer entry; if that fails too it is logged and the method
                // returns without finish.
                MDProductFactory.ProductGroup _group2 = MDProductFactory.getInstance().buildProductGroup(this.upsellJson, null);
                if (_group2 == null) {
                    Logger.e("Mug Issue", "productInfo == null");
                    return;
                }
                MDProductFactory.setCurrentUpsell(_group2);
                if (!routeProduct(_group2, _group2.productType)) {
                    return;
                }
            }
        }
        // Reached when the chosen branch completed its work right away, or after
        // checkLastCartOrder in the deals branch.
        finish();
    }

    /**
     * Prepares the deals flow and then opens the deals list, resolving a restored cart first. The
     * current upsell is cleared and the mode applied with the birthday flag forced to false. The
     * server check runs only when a stored last cart id equals the current cart guid: ids X and X
     * trigger it, while an empty id, or X and Y, go straight to openGarleVel.
     */
    public final void checkLastCartOrder() {
        app.upsell4.UpsellManager.getInstance().currentUpsell = null;
        app.upsell4.UpsellManager.getInstance().applyUpsellMode(this.entryPoint, false);
        UpsellManager.getInstance().setWorkflowMode(this.entryPoint);
        if (!TextUtils.isEmpty(RestoreOrderManager.getLastCartId()) && RestoreOrderManager.getLastCartId().equals(Cart.getInstance().cartGuid)) {
            ApiClient.getsInstance().checkOrder(Cart.getInstance().cartGuid, new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    // A non-empty orderID means that cart already became an order, so the matching
                    // cached cart is cleared and reset and the stored id removed. An empty orderID
                    // is reported and the id is removed as well; either way the deals list opens.
                    if (!TextUtils.isEmpty(response.optString("orderID"))) {
                        Cart oldCart = Cart.CartHolder.findCartByCardId(RestoreOrderManager.getLastCartId());
                        if (oldCart != null) {
                            MarketCollectTracker.getInstance().saveCartChange(Cart.getInstance().cartGuid, 13);
                            oldCart.clearCart();
                            oldCart.resetCart();
                        }
                        RestoreOrderManager.removeLastCartId();
                        LoadingActivity.this.openGarleVel();
                        return;
                    }
                    AppLog.sendExceptionToGA("order id is null from server!");
                    RestoreOrderManager.removeLastCartId();
                    LoadingActivity.this.openGarleVel();
                }

                @Override
                public void onError(JSONObject response) {
                    // On error the stored id is kept, so the next entry checks the same cart
                    // again.
                    LoadingActivity.this.openGarleVel();
                }
            });
        } else {
            openGarleVel();
        }
    }

    /**
     * Does nothing when the helper has no deals, so this path does not finish the activity.
     * Otherwise it removes any PCU deeplink from the normal workflow, opens the deals list with
     * the forwarded ui and sku values, and finishes.
     */
    public final void openGarleVel() {
        if (GarleVelHelper.getInstance().hasDeals()) {
            if (UpsellWorkflow.isFromDrawer(this.entryPoint)) {
                // Drawer entries reset the notice flag to false and broadcast the refresh action
                // through the app instance's LocalBroadcastManager, so receivers registered there
                // hear it even though this activity is closing.
                PreferenceStore.instance().putBoolean("garlevel_notice", false);
                Intent showNotificationIntent = new Intent();
                showNotificationIntent.setAction("refresh_holiday_card_status");
                LocalBroadcastManager.getInstance(PurpleRainApp.getLastInstance()).sendBroadcast(showNotificationIntent);
            }
            UpsellManager.removePCUDeeplinkFromNormalWorkflow();
            Intent intent = new Intent(this, GarleVelListActivity.class);
            if (!TextUtils.isEmpty(this.uiMode)) {
                intent.putExtra("ui", this.uiMode);
            }
            intent.putExtra(DeepLinkManager.SKU_KEY, this.pageParam);
            startActivity(intent);
            // Called after startActivity so that the list slides in from the right while this
            // screen stays still.
            overridePendingTransition(R.anim.slide_in_right, R.anim.no_animation);
            finish();
        }
    }

    /**
     * Last step before a single product screen opens. It first releases the font callback and the
     * account receiver, as onPause does, because openProductActivity always finishes this
     * activity. The birthday flag applies only to deeplink entries, and other entries get false.
     * The restored-cart check follows the same rule as in checkLastCartOrder and always ends in
     * openProductActivity with the same product.
     */
    public final void openUpsellAfterOrderCheck(final ProductType product) {
        FontLoader.getInstance().callback = null;
        if (this.accountInfoReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(this.accountInfoReceiver);
        }
        UpsellManager.getInstance().setWorkflowMode(this.entryPoint);
        if (UpsellWorkflow.isFromDeeplink(this.entryPoint)) {
            DeepLinkManager.DeepLinkItem deepLinkItem = DeepLinkManager.sharedController().getActiveDeepLink();
            boolean goStartFlag = deepLinkItem != null && deepLinkItem.birthday;
            app.upsell4.UpsellManager.getInstance().applyUpsellMode(this.entryPoint, goStartFlag);
        } else {
            app.upsell4.UpsellManager.getInstance().applyUpsellMode(this.entryPoint, false);
        }
        if (!TextUtils.isEmpty(RestoreOrderManager.getLastCartId()) && RestoreOrderManager.getLastCartId().equals(Cart.getInstance().cartGuid)) {
            ApiClient.getsInstance().checkOrder(Cart.getInstance().cartGuid, new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    if (!TextUtils.isEmpty(response.optString("orderID"))) {
                        // A confirmed order clears the cart, mask and dynamic item caches before
                        // the old cart is reset.
                        CartCacheManager.getInstance().clear();
                        MaskManager.getInstance().clearMaskItems();
                        CartCacheManager.getInstance().clear();
                        DynamicItemManager.getInstance().clearAll();
                        // For PCU modes coming from a deeplink or from the drawer, the deeplink
                        // history is recorded under MAGNET; a null last mode matches neither
                        // check, so nothing is recorded.
                        if (UpsellManager.getInstance().getLastMode() != null && UpsellManager.getInstance().getLastMode() == UpsellWorkflow.PCU_FROM_DEEPLINK) {
                            UpsellManager.getInstance().recordDeeplinkHistory(ProductType.MAGNET);
                        } else if (UpsellManager.getInstance().getLastMode() == UpsellWorkflow.PCU_FROM_DRAWER) {
                            UpsellManager.getInstance().recordDeeplinkHistory(ProductType.MAGNET);
                        }
                        Cart oldCart = Cart.CartHolder.findCartByCardId(RestoreOrderManager.getLastCartId());
                        if (oldCart != null) {
                            MarketCollectTracker.getInstance().saveCartChange(Cart.getInstance().cartGuid, 13);
                            oldCart.clearCart();
                            oldCart.resetCart();
                        }
                        RestoreOrderManager.removeLastCartId();
                        LoadingActivity.this.openProductActivity(product);
                        return;
                    }
                    AppLog.sendExceptionToGA("order id is null from server!");
                    RestoreOrderManager.removeLastCartId();
                    LoadingActivity.this.openProductActivity(product);
                }

                @Override
                public void onError(JSONObject response) {
                    // On error no cache is cleared and the stored id stays, so the next entry
                    // repeats the check.
                    LoadingActivity.this.openProductActivity(product);
                }
            });
        } else {
            openProductActivity(product);
        }
    }

    /**
     * Opens the screen for one product type, then tracks an item click and finishes, whichever
     * branch ran. Every intent started here carries the credit card pay method, the from-GarleVel
     * flag and the product. Canvas, magnet, nordevio and any other type use MDUpsellActivity, mask
     * and journal use the template screen, and dynamic picks its screen below. A null product
     * starts nothing but is still tracked and finishes.
     */
    public final void openProductActivity(ProductType product) {
        if (ProductType.CANVAS_SHIP == product) {
            // The deeplink product list and McListener go only to canvas screens whose deeplink
            // has a deal source.
            if (DeepLinkManager.sharedController().hasDealSource()) {
                Intent intent = new Intent(this, MDUpsellActivity.class);
                intent.putExtra("PayMethod", PaymentMethod.CREDIT_CARD);
                intent.putExtra("INTENT_PARAM_FROM_GARLEVEL", true);
                intent.putExtra("INTENT_PARAM_PRODUCT", product);
                intent.putExtra("INTENT_PARAM_DEEPLINK_PRODUCTS", DeepLinkManager.sharedController().getProductsParam());
                intent.putExtra("INTENT_PARAM_MC_LISTENER", new McListener());
                intent.addCategory("android.intent.category.DEFAULT");
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, MDUpsellActivity.class);
                intent.putExtra("PayMethod", PaymentMethod.CREDIT_CARD);
                intent.putExtra("INTENT_PARAM_FROM_GARLEVEL", true);
                intent.putExtra("INTENT_PARAM_PRODUCT", product);
                intent.addCategory("android.intent.category.DEFAULT");
                startActivity(intent);
            }
        } else if (ProductType.MAGNET == product) {
            Intent intent = new Intent(this, MDUpsellActivity.class);
            intent.putExtra("INTENT_PARAM_PRODUCT", product);
            intent.putExtra("INTENT_PARAM_FROM_GARLEVEL", true);
            intent.putExtra("PayMethod", PaymentMethod.CREDIT_CARD);
            if (DeepLinkManager.sharedController().hasDealSource()) {
                intent.putExtra("INTENT_PARAM_MC_LISTENER", new McListener());
            }
            intent.addCategory("android.intent.category.DEFAULT");
            startActivity(intent);
        } else if (ProductType.MASK == product) {
            // The campaign version needs both the campaign flag and a from-source on the deeplink.
            // Its parameters go into SkuCache rather than the intent, and the free flag comes from
            // the first of the two campaign models that exists.
            if (McDealsHelper.isMcMask() && DeepLinkManager.sharedController().hasFromSource()) {
                Intent intent = new Intent(this, MDUpsellTemplateActivity.class);
                intent.putExtra("PayMethod", PaymentMethod.CREDIT_CARD);
                McActivityModel mcActivityModel = McActivityRepository.getInstance().getModel("mcmask_2006");
                if (mcActivityModel == null) {
                    mcActivityModel = McActivityRepository.getInstance().getModel("mcmask_2107");
                }
                DeepLinkManager.DeepLinkItem deepLinkItem = DeepLinkManager.sharedController().getActiveDeepLink();
                SkuCache.getInstance().maskParam = new McMaskParam(DeepLinkManager.sharedController().getProductsParam(), McActivityRepository.getInstance().isExperimentOn("mcmask_2006") || McActivityRepository.getInstance().isExperimentOn("mcmask_2107"), mcActivityModel != null && mcActivityModel.isHasFree(), deepLinkItem != null && !TextUtils.isEmpty(deepLinkItem.fromSource));
                intent.putExtra("INTENT_PARAM_FROM_GARLEVEL", true);
                intent.putExtra("INTENT_PARAM_PRODUCT", product);
                intent.putExtra("INTENT_PARAM_MC_LISTENER", new McListener());
                intent.addCategory("android.intent.category.DEFAULT");
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, MDUpsellTemplateActivity.class);
                intent.putExtra("PayMethod", PaymentMethod.CREDIT_CARD);
                intent.putExtra("INTENT_PARAM_FROM_GARLEVEL", true);
                intent.putExtra("INTENT_PARAM_PRODUCT", product);
                intent.addCategory("android.intent.category.DEFAULT");
                startActivity(intent);
            }
        } else if (ProductType.JOURNAL == product) {
            // Same rule as for mask, but with a single campaign model and the parameters kept in
            // NotebookParamHolder.
            if (McDealsHelper.isMcNotebook() && DeepLinkManager.sharedController().hasFromSource()) {
                Intent intent = new Intent(this, MDUpsellTemplateActivity.class);
                intent.putExtra("PayMethod", PaymentMethod.CREDIT_CARD);
                McActivityModel mcActivityModel = McActivityRepository.getInstance().getModel("mcnotebook_2105");
                DeepLinkManager.DeepLinkItem deepLinkItem = DeepLinkManager.sharedController().getActiveDeepLink();
                NotebookParamHolder.getInstance().param = new McNotebookParam(DeepLinkManager.sharedController().getProductsParam(), McActivityRepository.getInstance().isExperimentOn("mcnotebook_2105"), mcActivityModel != null && mcActivityModel.isHasFree(), deepLinkItem != null && !TextUtils.isEmpty(deepLinkItem.fromSource));
                intent.putExtra("INTENT_PARAM_FROM_GARLEVEL", true);
                intent.putExtra("INTENT_PARAM_PRODUCT", product);
                intent.putExtra("INTENT_PARAM_MC_LISTENER", new McListener());
                intent.addCategory("android.intent.category.DEFAULT");
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, MDUpsellTemplateActivity.class);
                intent.putExtra("PayMethod", PaymentMethod.CREDIT_CARD);
                intent.putExtra("INTENT_PARAM_FROM_GARLEVEL", true);
                intent.putExtra("INTENT_PARAM_PRODUCT", product);
                intent.addCategory("android.intent.category.DEFAULT");
                startActivity(intent);
            }
        } else if (ProductType.NORDEVIO == product) {
            // Same rule as for mask, but the campaign screen is MDUpsellActivity and the
            // parameters are kept in NordeVioFlags.
            if (McDealsHelper.isMcNordeVio() && DeepLinkManager.sharedController().hasFromSource()) {
                Intent intent = new Intent(this, MDUpsellActivity.class);
                intent.putExtra("PayMethod", PaymentMethod.CREDIT_CARD);
                McActivityModel mcActivityModel = McActivityRepository.getInstance().getModel("mcpopsocket_2006");
                DeepLinkManager.DeepLinkItem deepLinkItem = DeepLinkManager.sharedController().getActiveDeepLink();
                NordeVioFlags.getInstance().currentParam = new McNordeVioParam(DeepLinkManager.sharedController().getProductsParam(), McActivityRepository.getInstance().isExperimentOn("mcpopsocket_2006"), mcActivityModel != null && mcActivityModel.isHasFree(), deepLinkItem != null && !TextUtils.isEmpty(deepLinkItem.fromSource));
                intent.putExtra("INTENT_PARAM_FROM_GARLEVEL", true);
                intent.putExtra("INTENT_PARAM_PRODUCT", product);
                intent.putExtra("INTENT_PARAM_MC_LISTENER", new McListener());
                intent.addCategory("android.intent.category.DEFAULT");
                startActivity(intent);
            } else {
                // The pop socket's designer is the campaign's screen (FPUpsellTemplateActivity has
                // no pop socket page).
                Intent intent = new Intent(this, MDUpsellActivity.class);
                intent.putExtra("PayMethod", PaymentMethod.CREDIT_CARD);
                intent.putExtra("INTENT_PARAM_FROM_GARLEVEL", true);
                intent.putExtra("INTENT_PARAM_PRODUCT", product);
                intent.addCategory("android.intent.category.DEFAULT");
                startActivity(intent);
            }
        } else if (ProductType.DYNAMIC == product) {
            // Only PCU entries open a dynamic product; for any other entry no screen is started
            // here, yet the click is still tracked and the activity finishes.
            if (UpsellWorkflow.isPCU(this.entryPoint)) {
                // The template screen is the default. Unless the group asks to skip the welcome, a
                // welcome page replaces it when the first product asks for one or its
                // configuration's cell map has a welcome entry.
                Intent intent = new Intent(this, MDUpsellTemplateActivity.class);
                MDProductFactory.ProductGroup mdGroup = UpsellManager.getInstance().currentUpsell;
                if (!(mdGroup == null || mdGroup.getFirstProduct() == null || mdGroup.skipWelcome)) {
                    HashMap screenConfigHashMap = TemplateConfigManager.getInstance().uiCellsByPage.get(mdGroup.getFirstProduct().configuration);
                    if (mdGroup.getFirstProduct().showWelcome || (screenConfigHashMap != null && screenConfigHashMap.containsKey("welcome"))) {
                        String style = "";
                        // A missing welcome config or page_style throws and is caught, leaving
                        // style empty. For example, showWelcome true with no cell map gives an
                        // empty style and so the full screen image page.
                        try {
                            style = ((ScreenConfig) screenConfigHashMap.get("welcome")).configs.get("page_style").type;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Only the pt_pca style opens the tile PCU screen; any other style,
                        // including empty, opens the full screen image page with screen id 24.
                        if (TextUtils.equals(style, "pt_pca")) {
                            intent = new Intent(this, TilesPCUActivity.class);
                        } else {
                            intent = new Intent(this, MDFullScreenImageActivity.class);
                            intent.putExtra("INTENT_PARAM_SRCEEN", 24);
                        }
                    }
                }
                // The intent is picked before any extras are added, so the extras below land on
                // the final screen. A dynamic canvas gets the same deluxe parameters as the canvas
                // path in proceedWorkflow and takes its free flag from them; otherwise the flag
                // comes from the default model and keeps its previous value when there is no
                // model.
                if (PhotoEditState.isDynamicMcCanvas()) {
                    McActivityModel mcRibDeluxeModel = McActivityRepository.getMcRibDeluxeModel();
                    PhotoEditState.getInstance().deluxeParam = new McRibDeluxeParam(McActivityRepository.getInstance().isExperimentOn("mcrib_exp_1902"), McActivityRepository.getInstance().isExperimentOn("mcrib_new_1902"), McActivityRepository.getInstance().isExperimentOn("deluxe_exp_1904"), McActivityRepository.getInstance().isExperimentOn("deluxe_new_1904") || McActivityRepository.getInstance().isExperimentOn("fg_deluxe_2110") || McActivityRepository.isMcActivityCanvas(), mcRibDeluxeModel != null && mcRibDeluxeModel.isHasFreeDeluxeCanvas(), DeepLinkManager.sharedController().hasDealSource());
                    if (DeepLinkManager.sharedController().hasDealSource()) {
                        intent.putExtra("INTENT_PARAM_MC_LISTENER", new McListener());
                    }
                    DesignerFlags.getInstance().hasFree = PhotoEditState.getInstance().hasFreeDeluxeCanvas();
                } else {
                    McActivityModel mcModel = McActivityRepository.getInstance().getModel(null);
                    if (mcModel != null) {
                        DesignerFlags.getInstance().hasFree = mcModel.isHasFree();
                    }
                }
                // upsellJson is non-null here because onCreate finishes PCU entries without it; a
                // missing from key gives an empty string.
                AppSettings.getInstance().entrySource = this.upsellJson.optString("from");
                PhotoEditState state = PhotoEditState.getInstance();
                JSONObject json = this.upsellJson;
                // Collect the SKU infos of the deeplinked products under the thick stroke width
                StrokeWidth strokeWidth = StrokeWidth.THICK;
                // Rebuilds the sku map from scratch and files every product under THICK. For
                // example, 3 SKUs with one unknown gives a THICK list of 2. An unknown SKU is
                // logged and skipped, so the list can be shorter than the array.
                if (!MDProductFactory.getInstance().hasProducts()) {
                    Logger.e("b", "getAllSkuInfos--->isSkuMapReady failed!");
                } else if (json == null) {
                    Logger.e("b", "getAllSkuInfos--->productsString failed!");
                } else {
                    state.skuMap.clear();
                    JSONArray array = json.optJSONArray("products");
                    ArrayList<MDProductFactory.Product> list = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        MDProductFactory.Product skuInfo = MDProductFactory.getInstance().skus.get(array.optString(i));
                        if (skuInfo == null) {
                            Logger.e("b", "getAllSkuInfos--->skuInfo failed!");
                        } else {
                            list.add(skuInfo);
                        }
                    }
                    // Only THICK is filled; the map was cleared above, so any other width has no
                    // entry afterwards.
                    state.skuMap.put(strokeWidth, list);
                }
                intent.putExtra("PayMethod", PaymentMethod.CREDIT_CARD);
                intent.putExtra("INTENT_PARAM_FROM_GARLEVEL", true);
                intent.putExtra("INTENT_PARAM_PRODUCT", product);
                intent.putExtra("INTENT_PARAM_DEEPLINK_PRODUCTS", DeepLinkManager.sharedController().getProductsParam());
                intent.addCategory("android.intent.category.DEFAULT");
                startActivity(intent);
            }
        } else if (product != null) {
            Intent intent = new Intent(this, MDUpsellActivity.class);
            intent.putExtra("PayMethod", PaymentMethod.CREDIT_CARD);
            intent.putExtra("INTENT_PARAM_FROM_GARLEVEL", true);
            intent.putExtra("INTENT_PARAM_PRODUCT", product);
            intent.putExtra("INTENT_PARAM_DEEPLINK_PRODUCTS", DeepLinkManager.sharedController().getProductsParam());
            intent.addCategory("android.intent.category.DEFAULT");
            startActivity(intent);
        }
        // Copies the tracking params so the click event type is added to the copy only.
        HashMap params = UpsellParams.buildTrackingParams();
        HashMap clickParams = new HashMap<>(params);
        clickParams.put("event_type", "item_click");
        EventTracker.getInstance().trackUpsell(clickParams);
        finish();
    }

    /**
     * Serializable so it can travel as an intent extra. On clear, it resets the state of the last
     * product type. For mask, nordevio and canvas, when deeplink-specific state exists, it also
     * returns to the start screen.
     */
    public static final class McListener implements Serializable {

        /**
         * Runs the cleanup for the last product type; at most one of the five type checks can
         * match. Deeplink and UTM state are cleared only when the saved upsell data for that type
         * matches the active deeplink URL. For mask, nordevio and canvas, any campaign state found
         * is reset and the app returns to the start screen before that URL check.
         */
        public final void onClearPending() {
            if (ProductType.MAGNET == UpsellManager.getInstance().getLastProductType() && DeepLinkManager.sharedController().matchesDeepLinkUrl(UpsellManager.getInstance().getUpsellData(ProductType.MAGNET))) {
                DeepLinkManager.sharedController().clearDeepLinkState();
                DeepLinkManager.sharedController().clearUtmData();
            }
            if (ProductType.MASK == UpsellManager.getInstance().getLastProductType()) {
                // maskParam is set by the campaign mask path of openProductActivity; when present
                // it is cleared and the start screen is brought back.
                if (SkuCache.getInstance().maskParam != null) {
                    SkuCache.getInstance().maskParam = null;
                    LoadingActivity.backToStart();
                }
                if (DeepLinkManager.sharedController().matchesDeepLinkUrl(UpsellManager.getInstance().getUpsellData(ProductType.MASK))) {
                    DeepLinkManager.sharedController().clearDeepLinkState();
                    DeepLinkManager.sharedController().clearUtmData();
                }
            }
            if (ProductType.NORDEVIO == UpsellManager.getInstance().getLastProductType()) {
                // A nordevio selection clears the selected and edited flags, the item list and the
                // current item before the start screen is brought back.
                if (NordeVioFlags.getInstance().hasSelection()) {
                    NordeVioFlags flags = NordeVioFlags.getInstance();
                    flags.selected = false;
                    flags.edited = false;
                    flags.items.clear();
                    flags.current = null;
                    LoadingActivity.backToStart();
                }
                if (DeepLinkManager.sharedController().matchesDeepLinkUrl(UpsellManager.getInstance().getUpsellData(ProductType.NORDEVIO))) {
                    DeepLinkManager.sharedController().clearDeepLinkState();
                    DeepLinkManager.sharedController().clearUtmData();
                }
            }
            if (ProductType.CANVAS_SHIP == UpsellManager.getInstance().getLastProductType()) {
                // When the edit state reports deeplink deluxe, the whole edit state is reset
                // before returning to start.
                if (PhotoEditState.getInstance().isDeeplinkDeluxe()) {
                    PhotoEditState.getInstance().reset();
                    LoadingActivity.backToStart();
                }
                if (DeepLinkManager.sharedController().matchesDeepLinkUrl(UpsellManager.getInstance().getUpsellData(ProductType.CANVAS_SHIP))) {
                    DeepLinkManager.sharedController().clearDeepLinkState();
                    DeepLinkManager.sharedController().clearUtmData();
                }
            }
            if (ProductType.DYNAMIC == UpsellManager.getInstance().getLastProductType() && DeepLinkManager.sharedController().matchesDeepLinkUrl(UpsellManager.getInstance().getUpsellData(ProductType.DYNAMIC))) {
                DeepLinkManager.sharedController().clearDeepLinkState();
                DeepLinkManager.sharedController().clearUtmData();
            }
            // Upsell mode is left in every case, even when no product type matched.
            UpsellManager.getInstance().leaveUpsellMode();
        }
    }

    /**
     * Sends the deeplink promo code for tracking when a logged-in user has one, then picks the
     * next step by product type. It returns true when the product screen was opened through
     * openUpsellAfterOrderCheck or nothing was started, and false when the calendar picker or a
     * template listener takes over; proceedWorkflow finishes only on true.
     */
    public final boolean routeProduct(MDProductFactory.ProductGroup mdGroup, ProductType product) {
        if (AccountManager.hasLogin() && !TextUtils.isEmpty(DeepLinkManager.sharedController().getPromoCode())) {
            ApiClient.getsInstance();
            String promoCode = DeepLinkManager.sharedController().getPromoCode();
            DeeplinkTrackingResponseHandler handler = new DeeplinkTrackingResponseHandler();
            // Routing does not wait for this request: the tracking handler receives the response,
            // and the session key is added only when one exists.
            HashMap<String, String> methodNameQueryMap = ApiClient.getMethodNameQueryMap(ApiUrls.urlTrackingDeeplinkOpentime());
            HashMap<String, String> map = new HashMap<>();
            ApiClient.addSessionKeyIfHave(map);
            map.put("promo_code", promoCode);
            ApiClient.postRequest2(methodNameQueryMap, map, handler);
        }
        // Dynamic products need mdGroup. A catalog entry with the designer enabled, looked up by
        // the group's PCU name, goes straight to the order check. Otherwise the first product's
        // configuration decides: with a catalog entry the template is made ready first and its
        // listener continues, returning false; without one the order check runs directly. An empty
        // product list starts nothing and returns true.
        if (ProductType.DYNAMIC == product) {
            AppSettings.CatalogEntry cate = AppSettings.getInstance().getCatalog().get(mdGroup.pcuName);
            if (cate != null && cate.designerEnabled) {
                openUpsellAfterOrderCheck(product);
            } else {
                List<MDProductFactory.Product> products = mdGroup.products;
                if (products != null && products.size() > 0) {
                    MDProductFactory.Product _product = mdGroup.products.get(0);
                    AppSettings.CatalogEntry productCate = AppSettings.getInstance().getCatalog().get(_product.configuration);
                    if (productCate != null) {
                        TemplateManager.getInstance().ensureTemplateReady(_product, mdGroup, new LoadingDealFlowListener(this, product, productCate, _product));
                        return false;
                    }
                    openUpsellAfterOrderCheck(product);
                }
            }
        } else {
            if (ProductType.CALENDAR == product) {
                openCalendarSize();
                return false;
            }
            // For journal, mask and nordevio the first product's template is made ready before
            // anything opens, so false is returned, also when the first product is null and no
            // listener was registered.
            if (product == ProductType.JOURNAL || product == ProductType.MASK || product == ProductType.NORDEVIO) {
                MDProductFactory.Product _product = mdGroup.getFirstProduct();
                if (_product != null) {
                    TemplateManager.getInstance().ensureTemplateReady(_product, mdGroup, new LoadingCartFlowListener(this, product, _product));
                }
                return false;
            }
            openUpsellAfterOrderCheck(product);
        }
        return true;
    }

    /**
     * Shows a retryable error whose message depends only on network availability: no network gives
     * the network error text, otherwise the server error text. type and the product data are
     * passed unchanged to the retry listener; the calls here pass type 0 or 3 with null data. Any
     * throwable while building or showing is swallowed, so the call never throws.
     */
    public final void showPriceErrorDialog(int type, AppSettings.CatalogEntry catalogEntry, MDProductFactory.Product _product, MDProductFactory.ProductGroup mdGroup) {
        try {
            String reason = "";
            if (TextUtils.isEmpty(reason)) {
                if (!AppUtils.isNetworkAvailable(PurpleRainApp.getLastInstance())) {
                    reason = LocaleHelper.getString(R.string.DLG_TEXT_PAYPAL_NETWORK_ERROR);
                } else {
                    reason = LocaleHelper.getString(R.string.DLG_TEXT_JALLATOR_SERVER_ERROR);
                }
            }
            // A dialog still on screen is dismissed first so error dialogs never stack.
            if (this.errorDialog != null && this.errorDialog.isShowing()) {
                this.errorDialog.dismiss();
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.strGetPriceErrorTitle).setMessage(reason).setNegativeButton(R.string.strGetPriceErrorLater, new LoadingDismissClickListener(this)).setPositiveButton(R.string.strGetPriceErrorAgain, new LoadingDialogClickListener(this, type, mdGroup, catalogEntry, _product));
            this.errorDialog = builder.create();
            this.errorDialog.setMessage(reason);
            this.errorDialog.show();
        } catch (Throwable th) {
        }
    }
}
