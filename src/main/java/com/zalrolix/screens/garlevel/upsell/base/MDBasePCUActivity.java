/*
 * Base screen for post-checkout upsell (PCA) offers. It wires a product's button to open an
 * external store link and a no-thanks link to route back, and it reports each choice to a tracking
 * endpoint. openStore builds the URL, posts VIEWINSTORE and calls handleBack before it starts the
 * view intent. handleBack may set pendingBackHome, and onResume then calls GarleVelRouter.backHome
 * when the user returns. fromGarleVel is read from the intent in onCreate and turns both paths
 * into a plain finish. postChoice is static: it reads the current upsell from the UpsellManager
 * singleton, maps the product type to a pca_type string and sends it through one of two API calls,
 * chosen by app name.
 */
package com.zalrolix.screens.garlevel.upsell.base;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.garlevel.GarleVelHelper;
import app.garlevel.GarleVelRouter;
import app.upsell4.MDProductFactory;
import app.upsell4.ProductType;
import app.upsell4.UpsellManager;
import app.log.AnalyticsEvents;
import app.log.Logger;
import androidx.core.view.ViewCompat;
import app.colors.ColorUtils;
import app.designer.AppSettings;
import app.core3.AppState;
import app.layout3.PageTypeUtils;
import app.toggle.EventTracker;
import apiclient.ApiClient;
import apiclient.ApiObserver;
import ui.dialog.PcaWindow;

import text.Strings;

import com.google.api.client.util.Base64;
import com.alnoro.wrenda.commonlibrary.retrofit.FPApiStores;
import com.zalrolix.fpuk.R;
import com.zalrolix.repository.AccountRepository;
import com.zalrolix.screens.MDActivity;

import java.util.HashMap;

import org.json.JSONObject;

public class MDBasePCUActivity extends MDActivity {
    public static final int DEFAULT_INDEX = 0;
    /**
     * Set by handleBack when home routing is deferred, and cleared in onResume before
     * GarleVelRouter.backHome runs, so the deferred routing fires on one resume only.
     */
    public boolean pendingBackHome = false;
    /**
     * True between onResume and onPause.
     */
    public boolean resumed = false;
    public boolean checkedOut = false;

    /**
     * Read from INTENT_PARAM_FROM_GARLEVEL in onCreate. When true, both back and no-thanks finish
     * this activity instead of routing.
     */
    public boolean fromGarleVel = false;
    public boolean showDialogFlag = false;

    /**
     * Screens opened from GarleVel just finish; otherwise routing goes through GarleVelRouter with
     * source PCA. Routing exceptions are printed and swallowed, so a tap never ends in a crash
     * here.
     */
    public final void handleBack(boolean isNoThanks) {
        // choice stays NO_THANKS on the get-app path too, so garleVelBack receives NO_THANKS
        // whichever button led here.
        GarleVelRouter.UpsellChoice choice = GarleVelRouter.UpsellChoice.NO_THANKS;
        GarleVelRouter.UpsellSource source = GarleVelRouter.UpsellSource.PCA;
        try {
            if (!fromGarleVel) {
                if (isNoThanks) {
                    GarleVelRouter.garleVelBack(source, choice);
                } else {
                    // For JallaTor with no deals, going home is deferred. openStore calls this
                    // just before starting the store intent, so onResume runs backHome once the
                    // user comes back.
                    if (AppState.getAppName() == app.product.ProductType.JallaTor && !GarleVelHelper.getInstance().hasDeals()) {
                        GarleVelRouter.checkNoUpsell(GarleVelRouter.UpsellSource.PCA, GarleVelRouter.UpsellChoice.GET_APP);
                        pendingBackHome = true;
                        return;
                    }
                    GarleVelRouter.garleVelBack(source, choice);
                }
            } else {
                finish();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The URL comes from the product. If it is empty, the LINK_GIFT_APP_STORE string resource is
     * used. A %@ placeholder is replaced with the Base64 of the account body only when that body
     * is non-empty; otherwise %@ stays in the URL. For example, a body of "ab" puts "YWI=" in
     * place of %@.
     */
    public void openStore(final MDProductFactory.Product product) {
        String url = product.externalUrl;
        if (!TextUtils.isEmpty(url) && url.contains("%@") && !TextUtils.isEmpty(AccountRepository.getInstance().getAccount().body)) {
            url = url.replace("%@", Base64.encodeBase64String(AccountRepository.getInstance().getAccount().body.getBytes()));
        } else if (TextUtils.isEmpty(url)) {
            url = getString(R.string.LINK_GIFT_APP_STORE);
        }

        AnalyticsEvents.PCAGetOurNewFreeAppButtonTapped();
        // The order is tracking first, then routing, then finishing the URL and opening it.
        postChoice(UpsellManager.getInstance().currentUpsell.productType, "VIEWINSTORE");
        handleBack(false);

        // The pcaUrlSuffix of the current upsell is joined with & when the URL already contains ?,
        // and with ? otherwise. An empty suffix leaves the URL unchanged.
        String suffix = UpsellManager.getInstance().currentUpsell.pcaUrlSuffix;
        if (!TextUtils.isEmpty(suffix)) {
            if (url.contains("?")) {
                url = Strings.appendWithSeparator(url, "&", suffix);
            } else {
                url = Strings.appendWithSeparator(url, "?", suffix);
            }
        }

        Intent urlIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK starts the store handler in its own task.
        urlIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            startActivity(urlIntent);
        } catch (ActivityNotFoundException ex) {
            Logger.e("MDActivity", "openStore--->no market app found!");
        }
    }

    /**
     * Makes the button visible and applies the product's background tint, text colour and label.
     * Each is skipped when its string is empty, so the layout's value stays. A click calls
     * openStore for this product.
     */
    public void setupButton(final MDProductFactory.Product product, Button button) {
        String buttonColor = product.buttonColor;
        String buttonTextColor = product.buttonTextColor;
        button.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(buttonColor)) {
            ViewCompat.setBackgroundTintList(button, ColorStateList.valueOf(ColorUtils.colorWithHexString(buttonColor)));
        }
        if (!TextUtils.isEmpty(buttonTextColor)) {
            button.setTextColor(ColorStateList.valueOf(ColorUtils.colorWithHexString(buttonTextColor)));
        }
        if (!TextUtils.isEmpty(product.button)) {
            button.setText(product.button);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openStore(product);
            }
        });
    }

    public final void setupNoThanksLink(final MDProductFactory.Product product, TextView noThanks) {
        String noThanksColor = product.noThanksColor;
        // setFlags replaces every paint flag with the underline flag, which is why anti-aliasing
        // is switched back on right after.
        noThanks.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        noThanks.getPaint().setAntiAlias(true);
        if (!TextUtils.isEmpty(noThanksColor)) {
            // A colour string that ColorUtils cannot parse is printed and ignored, so the default
            // text colour remains.
            try {
                noThanks.setTextColor(ColorUtils.colorWithHexString(noThanksColor));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        noThanks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvents.PCANoThanksButtonTapped();
                // From GarleVel the tap clears promoFlag and finishes without posting a choice.
                // Otherwise NOTHANKS is posted before routing back.
                if (fromGarleVel) {
                    UpsellManager.getInstance().promoFlag = false;
                    finish();
                } else {
                    postChoice(UpsellManager.getInstance().currentUpsell.productType, "NOTHANKS");
                    handleBack(true);
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // fromGarleVel stays false when there is no intent.
        if (this.getIntent() != null) {
            fromGarleVel = this.getIntent().getBooleanExtra("INTENT_PARAM_FROM_GARLEVEL", false);
            this.getIntent().getStringExtra("INTENT_PARAM_ORDER_ID");
        }
        // The upsell is marked active in the shared UpsellManager on every launch, whether or not
        // it came from GarleVel.
        UpsellManager.getInstance().setUpsellActive(true);
        if (!fromGarleVel) {
            // The dialog shows by default. It is skipped when the caller passes
            // INTENT_PARAM_SHOW_DIALOG as false, and never shown when opened from GarleVel.
            if (this.getIntent().getBooleanExtra("INTENT_PARAM_SHOW_DIALOG", true)) {
                PcaWindow.showWindow(this);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        if (pendingBackHome) {
            // The flag is cleared before routing so that a later resume does not route again.
            pendingBackHome = false;
            GarleVelRouter.backHome();
        }
    }

    /**
     * Sends no exit field.
     */
    public static void postChoice(ProductType productType, String choice) {
        postChoice(productType, choice, null);
    }

    /**
     * A null productType falls back to the current upsell's type. pca_type comes from the
     * ProductType ordinal: several ordinals map to fixed tags, ordinal 25 uses the configured page
     * type, and the default uses the type's label. A null result stops the post before any request
     * is made.
     */
    public static void postChoice(ProductType productType, String choice, Boolean exit) {
        MDProductFactory.ProductGroup currentUpsell = UpsellManager.getInstance().currentUpsell;

        if (currentUpsell != null && productType == null) {
            productType = currentUpsell.productType;
        }

        // cases are ProductType ordinals
        String pcaType = null;
        switch (productType.ordinal()) {
            case 6:
            case 7:
            case 8:
                pcaType = "pb";
                break;
            case 25:
                String pageType = AppSettings.getInstance().pageType;
                // The page type is sent as it is unless PageTypeUtils maps it to "pt_pca", in
                // which case "pt" is sent.
                if (!TextUtils.equals(PageTypeUtils.getPageType(pageType), "pt_pca")) {
                    pcaType = pageType;
                } else {
                    pcaType = "pt";
                }
                break;
            case 27:
            case 28:
                pcaType = "pt";
                break;
            case 30:
                pcaType = "ink";
                break;
            case 33:
                pcaType = "fc";
                break;
            case 34:
                pcaType = "gift";
                break;
            case 35:
                pcaType = "gift_video";
                break;
            case 36:
                pcaType = "gift_gif";
                break;
            default:
                pcaType = productType.label;
                break;
        }
        if (pcaType == null) {
            return;
        }

        // cases are UpsellWorkflow ordinals
        String source;
        // source is "garlevel" or "pca" for two workflow ordinals and an empty string for every
        // other mode.
        switch (UpsellManager.getInstance().upsellMode.ordinal()) {
            case 6:
                source = "garlevel";
                break;
            case 7:
                source = "pca";
                break;
            default:
                source = "";
                break;
        }

        // The fields map feeds only the trackingFPAPCUChoice branch. The other branch sends
        // pcaType, the auto-login hash and choice directly.
        HashMap<String, Object> fields = new HashMap<String, Object>();
        if (!TextUtils.isEmpty(AppState.getSessionKey())) {
            fields.put("login_hash", AppState.getSessionKey());
        }

        fields.put("pca_type", pcaType);
        fields.put("choice_type", choice);
        // choice is sent under both choice_type and event_type.
        fields.put("event_type", choice);

        if (!TextUtils.isEmpty(UpsellManager.getInstance().getSourceName())) {
            fields.put("orig_order", UpsellManager.getInstance().getSourceName());
        }
        fields.put("source", source);

        if (currentUpsell != null) {
            // sku_code is the sku of the current group's first product, and it is left out when
            // there is no group or product.
            MDProductFactory.Product product = currentUpsell.getFirstProduct();
            if (product != null) {
                fields.put("sku_code", product.sku);
            }
        }

        if (exit != null) {
            // exit is sent as 1 or 0, and it is left out when null, which is what the two-argument
            // overload passes.
            fields.put("exit", exit ? 1 : 0);
        }

        // cases are AppName ordinals
        switch (AppState.getAppName().ordinal()) {
            // App ordinals 0–2 and 7 use trackingPCUChoice, and 3–6 use trackingFPAPCUChoice with
            // the field map. Any other app posts nothing.
            case 0:
            case 1:
            case 2:
            case 7: {
                FPApiStores client = ApiClient.getService(FPApiStores.class);
                ApiObserver listener = new ApiObserver() {
                    @Override
                    public void onSuccess(Object response) {
                        JSONObject obj = (JSONObject) response;
                        Log.d("UPDATE_CUSTOM_TYPE", "SUCCESS");
                    }

                    @Override
                    public void onFailure(String error) {
                        Log.d("UPDATE_CUSTOM_TYPE", "FAILED" + error);
                    }

                    @Override
                    public void onFinish() {
                    }
                };

                GarleVelHelper.getInstance();
                ApiClient.request(client.trackingPCUChoice(pcaType, AccountRepository.getInstance().getAutoLoginHash(), choice), listener);
            }
            break;

            case 3:
            case 4:
            case 5:
            case 6: {
                EventTracker.getInstance();
                ApiObserver listener = new ApiObserver() {
                    @Override
                    public void onSuccess(Object response) {
                        JSONObject obj = (JSONObject) response;
                        Log.d("UPDATE_CUSTOM_TYPE", "SUCCESS");
                    }

                    @Override
                    public void onFailure(String error) {
                        Log.d("UPDATE_CUSTOM_TYPE", "FAILED" + error);
                    }

                    @Override
                    public void onFinish() {
                    }
                };
                ApiClient.request(ApiClient.getService(FPApiStores.class).trackingFPAPCUChoice(fields), listener);
            }
            break;

            default:
                break;
        }
    }

}
