/*
 * Loading screen opened before an upsell flow. It reads launch parameters from the intent, then
 * waits until preferences, products, the SKU map and, when polling, the account are ready before
 * opening the next screen. onCreate either opens that screen at once, asks a repository for the
 * missing data through a callback that gets this activity, or starts a timer that polls for
 * readiness. The static proceedWhenReady and proceedAfterRetry run the same check again for a
 * given instance. Failures show a dialog with retry and exit buttons that both carry a reason
 * code. openNextScreen sets up the calendar flow or the deals flow and then finishes this screen.
 */
package com.zalrolix.screens;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import app.calendar.CalendarConfig;
import app.calendar.CalendarSku;
import app.upsell.callback.UpsellCallbacks;
import app.core3.AppState;
import app.ui3.LoadingDialogs;
import app.display.ScreenUtils;
import app.upsell3.FontLoader;
import app.loading.ExitDialogListener;
import app.loading.GarleVelLoadCallback;
import app.loading.PreferenceLoadCallback;
import app.loading.ProductsLoadCallback;
import app.loading.RetryDialogListener;
import app.log.Logger;
import app.seltazo.CalendarCheckoutListener;
import app.garlevel.GarleVelHelper;
import app.garlevel.GarleVelRouter;
import app.context.StringResources;
import app.upsell4.MDProductFactory;
import app.upsell4.ProductType;
import app.upsell4.UpsellManager;
import app.upsell4.UpsellWorkflow;

import com.alnoro.wrenda.commonlibrary.tools.network.WebUtils;
import com.zalrolix.calendar.mode.CALBookSettings;
import com.zalrolix.calendar.mode.LayoutTemplateManager;
import com.zalrolix.calendar.mode.IxriTra;
import com.zalrolix.calendar.mode.BookManager;
import com.zalrolix.calendar.workflow.pages.calendarsize.CALCalendarSizeActivity;
import com.zalrolix.fpuk.R;
import com.zalrolix.repository.AccountRepository;
import com.zalrolix.repository.GarleVelRepository;
import com.zalrolix.repository.PreferencesRepository;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("all")
public class MDLoadingActivity extends MDActivity {


    /**
     * Static, so it is shared by all instances. It is handed to GarleVelRouter when the next screen
     * opens.
     */
    public static GarleVelRouter.GarleVelStatusListener garleVelStatusListener;

    /**
     * Read from "PARAM_FROM". If it is null, onCreate finishes at once.
     */
    public UpsellWorkflow launchSource;
    /**
     * Kept so that a second error request while this dialog is showing does nothing.
     */
    public AlertDialog errorDialog = null;
    /**
     * Parsed from "PARAM_UPSELL_OBJ". PCU launch sources need it to be non-null.
     */
    public JSONObject upsellParams = null;
    /**
     * After the deals screen opens, this is passed to setCartOrderRef.
     */
    public String normalCartId = null;

    /**
     * CALENDAR selects the calendar branch of openNextScreen.
     */
    public ProductType upsellType = null;
    /**
     * May be null. Each SKU's key is sent as a requested product.
     */
    public ArrayList<CalendarSku> calendarSkus = null;

    /**
     * A cancelled java.util.Timer cannot schedule again, so after onDestroy any call to
     * pollUntilReady would throw IllegalStateException.
     */
    public Timer pollTimer;

    public MDLoadingActivity() {
        pollTimer = new Timer();
    }

    /**
     * Checks run in order and the first missing item decides the action. Missing preferences show
     * error dialog reason 0, missing products are fetched, and a missing factory product or
     * account starts polling. If only the SKU map is missing, polling starts as well.
     */
    public static void proceedWhenReady(final MDLoadingActivity host) {
        GarleVelHelper.getInstance();
        if (PreferencesRepository.getInstance().isSKuMapReady() && MDProductFactory.getInstance().hasProducts()) {
            host.openNextScreen();
        } else {
            if (!PreferencesRepository.getInstance().isPreferenceReady()) {
                host.showPriceErrorDialog(0);
            } else if (!PreferencesRepository.getInstance().isProductReady()) {
                PreferencesRepository.getInstance().getProducts(new ProductsLoadCallback(host));
            } else if (!MDProductFactory.getInstance().hasProducts()) {
                host.pollUntilReady();
            } else {
                host.pollUntilReady();
            }
        }
    }

    /**
     * Unlike proceedWhenReady, this does not look at preference readiness. Missing products show
     * error reason 4 instead of being fetched again, and otherwise it polls.
     */
    public static void proceedAfterRetry(final MDLoadingActivity host) {
        GarleVelHelper.getInstance();
        if (PreferencesRepository.getInstance().isSKuMapReady() && MDProductFactory.getInstance().hasProducts()) {
            host.openNextScreen();
        } else {
            if (!PreferencesRepository.getInstance().isProductReady()) {
                host.showPriceErrorDialog(4);
            } else if (!MDProductFactory.getInstance().hasProducts()) {
                host.pollUntilReady();
            } else {
                host.pollUntilReady();
            }
        }
    }

    /**
     * The field is static, so this replaces the listener for every instance.
     */
    public static void setGarleVelStatusListener(GarleVelRouter.GarleVelStatusListener listener) {
        MDLoadingActivity.garleVelStatusListener = listener;
    }

    /**
     * Both branches run in full only when readiness has been confirmed. From pollUntilReady this
     * method runs on the timer's thread, not the UI thread.
     */
    public final void openNextScreen() {
        if (upsellType == ProductType.CALENDAR) {
            GarleVelRouter.setGarleVelStatusListener(MDLoadingActivity.garleVelStatusListener);
            GarleVelHelper.getInstance();
            // The calendar flow always uses the rectangle book type, both for template sync and
            // for the current book settings.
            IxriTra.IxriTraType bookType = IxriTra.IxriTraType.RectangleCalendar;
            LayoutTemplateManager.getInstance(bookType).startSync(null);
            JSONObject productsParam = new JSONObject();
            JSONArray skuArray = new JSONArray();
            if (calendarSkus != null) {
                for (int index = 0; index < calendarSkus.size(); index++) {
                    // Example: two SKUs with keys a and b give {"products":["a","b"]}.
                    skuArray.put(calendarSkus.get(index).skuKey);
                }
            }
            // "products" is set only when at least one SKU was passed. Otherwise
            // createGroupFromSkus receives an empty object.
            if (skuArray.length() > 0) {
                try {
                    productsParam.put("products", skuArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            MDProductFactory.ProductGroup product = MDProductFactory.getInstance().createGroupFromSkus(productsParam);
            // The group must have at least one product. Its first SKU becomes the default SKU.
            String firstSku = product.products.get(0).sku;
            UpsellManager upsellManager = UpsellManager.getInstance();
            MDProductFactory.setCurrentUpsell(product);
            upsellManager.defaultSku = firstSku;
            CALBookSettings.setCurrentBookType(bookType);
            BookManager.getInstance().setCurrentBook(null);
            UpsellCallbacks.setCallback(new CalendarCheckoutListener());
            UpsellManager.getInstance().setUpsellActive(true);
            CalendarConfig.setSkusWithCountList(GarleVelHelper.convertMDSKUInfo2CALSKU(UpsellManager.getInstance().currentUpsell.products, calendarSkus));
            CALCalendarSizeActivity.start(this);
        } else {
            // For any non-calendar source other than DEALS_FROM_DRAWER, nothing opens and the
            // activity just finishes.
            if (launchSource == UpsellWorkflow.DEALS_FROM_DRAWER) {
                if (GarleVelRepository.getInstance().loadGarleVelFromDrawerInfo() == null) {
                    // When no drawer info is stored yet, the list is fetched and the method
                    // returns without finishing, so this screen stays up until the callback acts.
                    GarleVelRepository.getInstance().getGarleVelListFromService(new GarleVelLoadCallback(this));
                    return;
                } else {
                    GarleVelRouter.setGarleVelStatusListener(MDLoadingActivity.garleVelStatusListener);
                    GarleVelHelper.openGarleVel(this);
                    GarleVelHelper.getInstance().setCartOrderRef(normalCartId);
                }
            }
        }
        finish();
    }

    // MARK: - show error dialogs

    public final void showPriceErrorDialog(int reason) {
        try {
            String getPriceErrorMessage = null;
            if (TextUtils.isEmpty(getPriceErrorMessage)) {
                if (!WebUtils.isNetworkAvailable(AppState.getApplication())) {
                    getPriceErrorMessage = StringResources.getString(R.string.DLG_TEXT_PAYPAL_NETWORK_ERROR);
                } else {
                    getPriceErrorMessage = StringResources.getString(R.string.DLG_TEXT_JALLATOR_SERVER_ERROR);
                }
            }
            if (errorDialog != null && errorDialog.isShowing()) {
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.strGetPriceErrorTitle)
                    .setMessage(getPriceErrorMessage)
                    .setNegativeButton(R.string.strGetPriceErrorLater, new ExitDialogListener(this, reason))
                    .setPositiveButton(R.string.strGetPriceErrorAgain, new RetryDialogListener(this, reason));
            errorDialog = builder.create();

            errorDialog.setMessage(getPriceErrorMessage);

            errorDialog.show();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * The readiness test here also requires the account, which is stricter than the test in
     * onCreate. Each call schedules one more task on the same timer, so two calls lead to two
     * openNextScreen calls.
     */
    public final void pollUntilReady() {
         // The first check runs after 100 ms, then every 500 ms. The task cancels itself once
         // the SKU map, products and account are all ready.
         pollTimer.schedule(new TimerTask() {
            @Override
            public final void run() {
                if (PreferencesRepository.getInstance().isSKuMapReady() && MDProductFactory.getInstance().hasProducts() && AccountRepository.getInstance().isReady()) {
                    // This cancels only this task. The Timer stays usable until onDestroy cancels
                    // it.
                    cancel();
                    openNextScreen();
                }
            }
        }, 100L, 500L);
    }

    // MARK: - Activity lifecycles

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.md_activity_loading);
        setTitle(R.string.TXT_LOADING);

        Intent intent = this.getIntent();
        // When a "jumpParam" bundle is present, the launch source and upsell object come from it.
        // The cart ID, target type and SKUs always come from the top-level extras.
        Bundle jumpParam = intent.getBundleExtra("jumpParam");
        String upsellObjectStr = null;
        if (jumpParam == null) {
            launchSource = (UpsellWorkflow) intent.getSerializableExtra("PARAM_FROM");
            upsellObjectStr = intent.getStringExtra("PARAM_UPSELL_OBJ");
        } else {
            launchSource = (UpsellWorkflow) jumpParam.getSerializable("PARAM_FROM");
            upsellObjectStr = jumpParam.getString("PARAM_UPSELL_OBJ");
        }

        normalCartId = intent.getStringExtra("PARAM_NORMAL_CART_ID");

        upsellType = (ProductType) intent.getSerializableExtra("PARAM_TARGET_UPSELL_TYPE");
        calendarSkus = (ArrayList<CalendarSku>) intent.getSerializableExtra("PARAM_CALENDAR_SKUS");

        if (!TextUtils.isEmpty(upsellObjectStr)) {
            try {
                // Malformed JSON leaves upsellParams null, which ends the activity below for PCU
                // sources.
                upsellParams = new JSONObject(upsellObjectStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (launchSource == null) {
            finish();
            return;
        }

        if (UpsellWorkflow.isPCU(launchSource) && upsellParams == null) {
            finish();
            return;
        }

        UpsellManager.getInstance().lastPhotoUrl = null;

        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setHomeButtonEnabled(false);
            supportActionBar.setDisplayHomeAsUpEnabled(false);
            supportActionBar.setDisplayShowTitleEnabled(true);
        }

        // Shifts the title right by 10 dp, converted to pixels, and keeps the other padding as it
        // was.
        TextView toolbarTitle = getmToolbar().findViewById(TOOLBAR_TITLE);
        if (toolbarTitle != null) {
            toolbarTitle.setPadding(ScreenUtils.dipToPixels(AppState.getApplication(), 10.0F),
                    toolbarTitle.getPaddingTop(),
                    toolbarTitle.getPaddingRight(),
                    toolbarTitle.getPaddingBottom());
        }

        invalidateOptionsMenu();

        // The cascade stops at the first missing item. Missing preferences are fetched, missing
        // products are fetched, and an empty factory or an unready account starts polling. The
        // last branch runs when only the SKU map is missing, which also starts polling.
        GarleVelHelper.getInstance();
        if (PreferencesRepository.getInstance().isSKuMapReady() && MDProductFactory.getInstance().hasProducts()) {
            openNextScreen();
        } else {
            if (!PreferencesRepository.getInstance().isPreferenceReady()) {
                Logger.d("com.zalrolix.screens.MDLoadingActivity", " loading data, preference not ready");
                PreferencesRepository.getInstance().getPreferenceFromService(new PreferenceLoadCallback(this));
            } else if (!PreferencesRepository.getInstance().isProductReady()) {
                Logger.d("com.zalrolix.screens.MDLoadingActivity", " loading data, product not ready");
                PreferencesRepository.getInstance().getProducts(new ProductsLoadCallback(this));
            } else if (!MDProductFactory.getInstance().hasProducts()) {
                Logger.d("com.zalrolix.screens.MDLoadingActivity", " loading data, sku map not ready");
                pollUntilReady();
            } else if (!AccountRepository.getInstance().isReady()) {
                Logger.d("com.zalrolix.screens.MDLoadingActivity", " loading data, account not ready");
                pollUntilReady();
            } else {
                Logger.d("com.zalrolix.screens.MDLoadingActivity", " loading data, sku map not ready");
                pollUntilReady();
            }

        }
        // The loading dialog is shown even when openNextScreen already ran above and called
        // finish.
        LoadingDialogs.showLoadingDialog("", "", false, this);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        // Cancelling stops any pending poll so openNextScreen is not called after destruction.
        if (pollTimer != null) {
            pollTimer.cancel();
        }
    }

    @Override
    public final void onBackPressed() {
        // Back is ignored while loading
    }

    @Override
    public final void onPause() {
        super.onPause();

        FontLoader.getInstance().callback = null;
    }
}
