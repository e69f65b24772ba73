/*
 * Shows a post-order gift offer page inside the upsell template activity and, once the photos of
 * dynamic cart items finish uploading, sends the cart to a package-data server. When the view is
 * built, it checks that an upsell is current, applies the designer screen config to the banner,
 * the purchase button and the decline link, and posts a SEEN choice. It then registers an upload
 * listener. When every dynamic item reports its upload complete, the listener posts
 * prepareAndUploadCart to a background thread. That method uploads the cart JSON and, when every
 * original photo path is local, copies the photos into a private folder and writes a rewritten
 * cart file there. The uploadDone flag makes that work run once per wait cycle; onCreateView and
 * onHiddenChanged reset it before registering again.
 */
package com.zalrolix.screens.garlevel.upsell.product.dynamic.page;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;

import app.upload.ImageUploadManager;
import app.upload.SelectedPhoto;

import com.alnoro.wrenda.commonlibrary.base.BaseActivity;
import com.alnoro.wrenda.commonlibrary.retrofit.ApiStores;
import com.alnoro.wrenda.commonlibrary.retrofit.FPApiStores;
import com.zalrolix.common.MDCart;
import com.zalrolix.common.MDInnerActions;
import com.zalrolix.common.MDResourceHelper;
import com.zalrolix.common.MDStorePage;
import com.zalrolix.fpuk.R;
import com.zalrolix.screens.MDBaseFragment;
import com.zalrolix.screens.garlevel.upsell.base.MDBasePCUActivity;
import com.zalrolix.screens.garlevel.upsell.page.MDUpsellTemplateActivity;
import com.zalrolix.screens.garlevel.upsell.product.dynamic.model.DynamicItem;
import com.zalrolix.views.LiveBannerView;
import com.zalrolix.views.quadavik.QuadaVik;

import app.upsell4.MDProductFactory;
import app.upsell4.UpsellManager;
import app.upsell4.ProductType;

import apiclient.ApiClient;
import apiclient.ApiObserver;

import app.core3.AppState;
import app.designer.AppSettings;
import app.designer.DesignerFlags;
import app.cart.dynamic.DynamicItemManager;
import app.product.ServerKind;
import androidx.core.view.ViewCompat;
import app.log.Logger;
import app.layout3.ScreenConfig;
import app.ui.FragmentTransactions;
import app.ui3.ColorStateListFactory;
import app.colors.ColorUtils;
import app.context.StringResources;
import app.util6.AppUtils;
import app.display.ScreenUtils;
import app.display.FileUtils2;
import app.launch.PartnerAppPackages;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.simple.JSONObject;

/**
 * Fragment for the dynamic gift offer; its host must be an MDUpsellTemplateActivity, because
 * onAttach casts the activity to that type.
 */
public class DynamicGiftBlanketPOFragment extends MDBaseFragment {
    public static final int NONE = 0;
    public RelativeLayout contentLayout;
    public AppCompatButton purchaseButton;
    public TextView noThanksView;
    /**
     * Key passed to DynamicItemManager and stored as AppSettings' current dynamic item id each
     * time the page is built or shown again.
     */
    public String dynamicItemId;

    /**
     * Read once, when the fragment is constructed. If it is null, onCreateView skips the banner,
     * button and decline setup entirely, including their click listeners.
     */
    public ScreenConfig designerConfig = AppSettings.getInstance().getScreenConfig("designer");
    public RelativeLayout bannerLayout;
    public ImageView bannerImage;
    public ProgressDialog progressDialog;
    /**
     * Set in onAttach. Click handlers and viewInStore check it for null before clearing cart
     * options and exiting the upsell.
     */
    public MDUpsellTemplateActivity upsellActivity;
    public MDProductFactory.Product productItem;
    public volatile QuadaVik quadaVik;
    /**
     * Guard for prepareAndUploadCart: it is set to true in that method's finally block, so even a
     * failed run blocks repeats until a new wait cycle resets it.
     */
    public boolean uploadDone = false;

    @Override
    public final void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // The cast throws ClassCastException if the fragment is attached to any other activity
        // type.
        upsellActivity = (MDUpsellTemplateActivity)getActivity();
    }

    @Override
    public final void refreshContent() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no current upsell, checkCartOrExit has already finished the activity, so returning
        // a null view leaves nothing to render.
        boolean valid = checkCartOrExit();
        if (!valid) {
            return null;
        }

        View rootView = inflater.inflate(R.layout.md_fragment_blanket_po, container, false);
        noThanksView = rootView.findViewById(R.id.txt_nothanks);
        contentLayout = rootView.findViewById(R.id.layout_content);
        purchaseButton = rootView.findViewById(R.id.button_purchase);
        bannerLayout = rootView.findViewById(R.id.banner_layout);
        bannerImage = rootView.findViewById(R.id.image_banner);

        // May be null; resetItemQuantities ignores a null item when the purchase button is
        // pressed.
        DynamicItem item = DynamicItemManager.getInstance().getItem(dynamicItemId);
        // Assumes the current upsell has at least one product; the first product's sku becomes the
        // selected sku.
        productItem = UpsellManager.getInstance().currentUpsell.products.get(0);
        AppSettings.getInstance().currentDynamicItemId = dynamicItemId;
        AppSettings.getInstance().setSelectedSku(productItem.sku);
        if (designerConfig != null) {
            // Every branch of loadBanner ends in hideLoading, so the content layout is revealed
            // whether or not a banner loads.
            if (designerConfig.bannerStyle.show) {
                loadBanner();
            }
            else {
                bannerImage.setVisibility(View.GONE);
                hideLoading();
            }
            if (designerConfig.ctaButtonStyle.show) {
                purchaseButton.setVisibility(View.VISIBLE);
                purchaseButton.setText(designerConfig.ctaButtonStyle.text);
                if (!TextUtils.isEmpty(designerConfig.ctaButtonStyle.color)) {
                    // The enabled state uses the configured hex colour and the disabled state uses
                    // the pcu_button_disable resource colour.
                    ColorStateList ctaBgColor = ColorStateListFactory.createColorStateList(ColorUtils.colorWithHexString(designerConfig.ctaButtonStyle.color),
                            getResources().getColor(R.color.pcu_button_disable));
                    ViewCompat.setBackgroundTintList(purchaseButton, ctaBgColor);
                }
                // Quantities are reset to one before the store is opened, so the store starts from
                // single counts.
                purchaseButton.setOnClickListener(v -> {
                    resetItemQuantities(item);
                    viewInStore();
                });
            }
            else
            {
                purchaseButton.setVisibility(View.GONE);
            }
            // The decline link is shown whenever a config exists. noThanksStyle.show only decides,
            // on click, whether options of the last product type are cleared from the cart.
            noThanksView.setVisibility(View.VISIBLE);
            noThanksView.setTextColor(ColorUtils.colorWithHexString(designerConfig.noThanksStyle.color));
            noThanksView.setText(designerConfig.noThanksStyle.text);

            // setFlags replaces every paint flag with the underline flag alone, which is why
            // anti-aliasing is switched back on in the next line.
            noThanksView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // underline
            noThanksView.getPaint().setAntiAlias(true); // antialiasing
            noThanksView.setOnClickListener(v -> {
                if (upsellActivity != null) {
                    if (designerConfig != null && designerConfig.noThanksStyle.show) {
                        // Clear cart, exit the pcu
                        MDCart.getInstance().clearOptionsOfType(UpsellManager.getInstance().loadLastProductType());
                    }
                    // Upsell cart items are cleared on every decline, whatever the show setting,
                    // and only then does the upsell exit.
                    UpsellManager.getInstance().clearCartItems();
                    upsellActivity.exitUpsell();
                }
            });
        }
        // Reports that the offer was displayed for the current upsell's product type.
        MDBasePCUActivity.postChoice(UpsellManager.getInstance().currentUpsell.productType, "SEEN", true);

        // The flag is reset before the listener is registered, so the first completed upload cycle
        // can run prepareAndUploadCart again.
        uploadDone = false;
        waitForPhotoUploads();

        return rootView;
    }

    @Override
    public final void onHiddenChanged(boolean hidden){
        super.onHiddenChanged(hidden);
        if (!hidden) {
            try {
                DynamicItemManager.getInstance().getItem(dynamicItemId);
                productItem = UpsellManager.getInstance().currentUpsell.products.get(0);
                AppSettings.getInstance().currentDynamicItemId = dynamicItemId;
                AppSettings.getInstance().setSelectedSku(productItem.sku);
                hideLoading();

                uploadDone = false;
                waitForPhotoUploads();
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }
        }
    }

    /**
     * Chooses a banner source from exitBannerUrl: a direct image when the URL ends in a recognised
     * image extension, otherwise a live banner built from JSON. The JSON comes from the cached
     * catalog when available, else from a network fetch.
     */
    public final void loadBanner() {
        String bannerUrl =  designerConfig.bannerStyle.exitBannerUrl;
        if (!TextUtils.isEmpty(bannerUrl)) {
            // The extension test is case-sensitive, so a URL ending in ".PNG" falls through to the
            // JSON branch.
            if (bannerUrl.endsWith("jpg") || bannerUrl.endsWith("jpeg") || bannerUrl.endsWith("png")) {
                MDResourceHelper.getInstance().loadImage(bannerUrl, bannerImage, (url, imageView, bitmap) -> {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                    if (bitmap != null) {
                        params.width = ScreenUtils.getScreenWidth(getContext());
                        // The image fills the screen width and keeps its aspect ratio. For
                        // example, a 600x300 bitmap on a 1080-pixel-wide screen gets height
                        // 300*1080/600 = 540. The multiplication comes first so integer division
                        // does not truncate the ratio.
                        params.height = (bitmap.getHeight() * ScreenUtils.getScreenWidth(getContext())) / bitmap.getWidth();
                    }
                    imageView.setLayoutParams(params);
                    ((ImageView)imageView).setScaleType(ImageView.ScaleType.FIT_XY);

                    hideLoading();
                });
            } else {
                org.json.JSONObject json = null;
                // Designer active uses the "normal" catalog and strips "_designer" from the URL.
                // Designer enabled but not active rewrites "_designer" to "_free" and uses the
                // "free" catalog, so "banner_designer" becomes "banner_free".
                if (DesignerFlags.getInstance().active) {
                    bannerUrl = bannerUrl.replace("_designer", "");
                    json = AppSettings.getInstance().catalogJson.get("normal");
                } else if (DesignerFlags.getInstance().isEnabled()) {
                    bannerUrl = bannerUrl.replace("_designer", "_free");
                    json = AppSettings.getInstance().catalogJson.get("free");
                } else {
                    json = AppSettings.getInstance().catalogJson.get("normal");
                }
                // A cached catalog JSON builds the banner with no network request; only when it is
                // absent is the URL fetched.
                if (json != null) {
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    LiveBannerView bannerBottom = new LiveBannerView(getContext());
                    FragmentTransactions.addBanner(bannerImage, View.GONE, bannerBottom, json, params);
                    bannerLayout.addView(bannerBottom);

                    hideLoading();
                } else {
                    final ApiStores apiStores = ApiClient.getService(ApiStores.class);
                    ApiClient.request(apiStores.getJSONFromUrl(bannerUrl), new ApiObserver() {
                        @Override
                        public final void onSuccess(Object result) {
                            org.json.JSONObject data = (org.json.JSONObject) result;
                            // Views are added only while the activity is alive, but hideLoading
                            // still runs so the content is never left hidden.
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                LiveBannerView bannerBottom = new LiveBannerView(getContext());
                                if (data != null) {
                                    // The banner definition is read from the response's "value"
                                    // object; if it is missing, no banner view is added.
                                    org.json.JSONObject bannerJson = data.optJSONObject("value");
                                    if (bannerJson != null) {
                                        FragmentTransactions.addBanner(bannerImage, View.GONE, bannerBottom, bannerJson, params);
                                        bannerLayout.addView(bannerBottom);
                                    }
                                }
                            }
                            hideLoading();
                        }

                        @Override
                        public final void onFailure(String errorMsg) {
                            hideLoading();
                        }

                        @Override
                        public final void onFinish() {

                        }
                    });
                }
            }
        } else {
            hideLoading();
        }
    }

    /**
     * Creates the dialog lazily and reuses the same instance on later calls. Any failure to show
     * it, such as a missing activity, is printed and ignored.
     */
    public final void showProgress() {
        try {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(getActivity());
            }
            progressDialog.setTitle(StringResources.getString(R.string.TXT_LOADING) + "...");
            progressDialog.setMessage(StringResources.getString(R.string.TXT_GETTING_HISTORY_MSG) + "...");
            progressDialog.show();
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }

    /**
     * Clears ordered dynamic items and the last product type's cart options, exits the upsell,
     * then reports the choice and navigates after a 100 ms delay.
     */
    public final void viewInStore() {
        final String feedName = "feed";
        if (upsellActivity != null) {
            DynamicItemManager.getInstance().clearOrderedItems();
            ProductType mealPlannerType = UpsellManager.getInstance().loadLastProductType();
            MDCart.getInstance().clearOptionsOfType(mealPlannerType);
            upsellActivity.exitUpsell();
        }
        MDBasePCUActivity.postChoice(UpsellManager.getInstance().currentUpsell.productType,
                "VIEWINSTORE", true);
        // Captured before the delay, so the posted navigation uses the catalog entry that was
        // current at click time.
        AppSettings.CatalogEntry catalogEntry = AppSettings.getInstance().getCatalogEntry();
        new Handler().postDelayed(() -> {
            String storePageName = AppSettings.getInstance().getStorePageName();
            // Precedence: a configured store page name wins. Next, a missing catalog entry or
            // empty feedPage falls back to the plain feed. Otherwise the store list page derived
            // from feedPage is opened.
            if (!TextUtils.isEmpty(storePageName)) {
                MDInnerActions.handle("storage/pages/" + storePageName);
            }
            else if (catalogEntry == null || TextUtils.isEmpty(catalogEntry.feedPage)) {
                MDInnerActions.handle("feed");
            } else {
                String feedPage = catalogEntry.feedPage;
                // A leading "feed" prefix is removed before the page name is built, so
                // "feedHolidays" becomes "Holidays".
                if (feedPage.startsWith(feedName)) {
                    feedPage = feedPage.substring(feedName.length());
                }
                MDStorePage storePage = new MDStorePage(feedPage);

                MDInnerActions.handle("store/pages/" + storePage.getListPageName());
            }
        }, 100);
    }

    /**
     * Posts to a Handler on the calling thread's looper, so the content layout becomes visible on
     * a later pass of that looper, not immediately.
     */
    public final void hideLoading() {
        // update UI on a later pass of the handler's looper
        new Handler().post(() -> {
            if (contentLayout != null) {
                contentLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    public QuadaVik.QuadaVikListener createPcuListener() {
        return null;
    }

    @Override
    public final void release() {
    }

    /**
     * Synchronized and guarded by uploadDone, so concurrent or repeated posts do the work once per
     * cycle. The cart JSON is built as versioned or plain depending on the catalog entry,
     * uploaded, and then mirrored to local files when its photos are all local.
     */
    public synchronized void prepareAndUploadCart() {
        try {
            if (uploadDone) {
                return;
            }
            ProductType productType = UpsellManager.getInstance().loadLastProductType();
            AppSettings.CatalogEntry catalogEntry = AppSettings.getInstance().getCatalogEntry();
            boolean needPhotoUploadWait = false;

            JSONObject jsonObject = null;
            if (catalogEntry != null && catalogEntry.versioned) {
                jsonObject = MDCart.getInstance().buildCartJsonWithVersion(productType);
            } else {
                jsonObject = MDCart.getInstance().buildCartJson(productType);
            }
            JSONObject orgPhotoUrls = (JSONObject)jsonObject.get("org_photo_urls");
            // The local copy is needed only when org_photo_urls is non-empty and every non-null
            // value is a local path. One remote URL among three local ones turns it off.
            if (orgPhotoUrls != null && !orgPhotoUrls.isEmpty()) {
                // check orgPhotoUrls
                needPhotoUploadWait = true;
                Collection collection = orgPhotoUrls.values();
                Iterator iterator = collection.iterator();
                while (iterator.hasNext()) {
                    Object item = iterator.next();
                    if (item != null && !FileUtils2.isLocalPath(item.toString())) {
                        needPhotoUploadWait = false;
                        break;
                    }
                }
            }

            // The upload always happens before any copying, whether or not a local copy follows.
            uploadCart(jsonObject, catalogEntry);
            if (!needPhotoUploadWait) {
                // Only carts whose photos are all local get copied
                return;
            }

            // Copy all original photos(orgPhotoUrls) to local dir and write the cart with the local photo paths to a file
            Context context = AppState.getApplication().getApplicationContext();
            File packageDir = context.getFilesDir();
            if (packageDir == null) {
                return;
            }
            File blanketDir = new File(packageDir.getAbsolutePath() + "/blanket");
            if (!blanketDir.exists() || !blanketDir.isDirectory()) {
                blanketDir.mkdirs();
            }
            // Earlier contents of the blanket folder are cleared, so it holds only the photos and
            // cart file from this run.
            FileUtils2.clearFileDir(blanketDir);
            String localDir = blanketDir.getAbsolutePath();
            if (TextUtils.isEmpty(localDir)) {
                return;
            }
            JSONObject finalOrgPhotoUrls = orgPhotoUrls;
            JSONObject newPhotoUrls = new JSONObject();
            for (Map.Entry<String, Object> entry : ((Set<Map.Entry<String, Object>>) finalOrgPhotoUrls.entrySet())) {
                String path = entry.getValue().toString();
                String resPath = path;
                // A content path is resolved to a real file path only to get the destination file
                // name; the bytes themselves are read through the original content URI.
                if (FileUtils2.isContentPath(resPath)) {
                    resPath = FileUtils2.getRealPathFromURI(AppState.getApplication(), FileUtils2.convertContentPathToUri(resPath));
                }
                File fromFile = new File(FileUtils2.convertFilePathToUri(resPath));
                File destFile = new File(localDir + File.separator + fromFile.getName());
                if (FileUtils2.isContentPath(path)) {
                    copyUriToFile(destFile, path);
                } else {
                    copyFile(fromFile, destFile);
                }
                String destFilePath = destFile.getAbsolutePath();
                destFilePath = FileUtils2.addFileHeadForPath(destFilePath);
                // Replaces the FP package name inside the local path with the gift package name,
                // so the stored path names the other app's package directory.
                destFilePath = destFilePath.replace(PartnerAppPackages.getFPPackageName(), PartnerAppPackages.getGiftPackageName());
                newPhotoUrls.put(entry.getKey(), destFilePath);
            }
            // Update cart with local photo urls
            jsonObject.put("photo_urls", newPhotoUrls);
            OutputStreamWriter outputStreamWriter = null;
            try {
                // Output json to a file
                File blanketCartFile = new File(localDir + "/blanketCart.json");
                outputStreamWriter = new OutputStreamWriter(new FileOutputStream(blanketCartFile));
                // Writes the whole cart, including the new photo_urls, to blanketCart.json in the
                // blanket folder.
                JSONObject.writeJSONString(jsonObject, outputStreamWriter);
                outputStreamWriter.flush();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (outputStreamWriter != null) {
                    try {
                        outputStreamWriter.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } finally {
            uploadDone = true;
        }
    }

    /**
     * A cart is valid only when an upsell is current. Otherwise the host activity is finished and
     * the main launcher is started, with any failure printed and ignored.
     */
    public final boolean checkCartOrExit() {
        boolean vaild = (UpsellManager.getInstance().currentUpsell != null);
        if (!vaild && getActivity() != null) {
            try {
                getActivity().finish();
                AppUtils.launchMainLauncherActivity(getActivity());
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }
        }
        return vaild;
    }

    /**
     * Copies through file channels with one transferTo call from offset zero. Failures are printed
     * rather than thrown, and every stream and channel is closed afterwards.
     */
    static public void copyFile(File src, File dst) {
        FileInputStream inS = null;
        FileOutputStream outS = null;
        FileChannel inC = null;
        FileChannel outC = null;
        try {
            inS = new FileInputStream(src);
            outS = new FileOutputStream(dst);
            inC = inS.getChannel();
            outC = outS.getChannel();
            if (inC != null) {
                inC.transferTo(0, inC.size(), outC);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(inS);
            closeQuietly(inC);
            closeQuietly(outS);
            closeQuietly(outC);
        }
    }

    /**
     * Ignores null and prints any close failure, so callers can close in finally blocks without
     * their own error handling.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Streams the content URI into the destination file in 1024-byte chunks until read returns -1.
     * Errors are printed and both streams are closed.
     */
    public static void copyUriToFile(File dst, String uri) {
        InputStream inS = null;
        FileOutputStream outS = null;
        try {
            inS = AppState.getApplication().getContentResolver().openInputStream(Uri.parse(uri));
            outS = new FileOutputStream(dst);
            byte[] buf = new byte[1024];
            int len;
            while ((len = inS.read(buf)) != -1) {
                outS.write(buf, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(inS);
            closeQuietly(outS);
        }
    }

    /**
     * Sets the item quantity to one and each cart item's slot count to one under the item's sku
     * key; a null item is ignored.
     */
    static public void resetItemQuantities(DynamicItem item) {
        if (item != null) {
            item.setQuantity(1);
            for (MDCart.MDCartItem ci: item.cartItems) {
                ci.setSlotCount(1, item.skuKey);
            }
        }
    }

    /**
     * A catalog entry's packageDataUrl always takes precedence. Otherwise the server kind picks
     * the stage, pre or live endpoint, and any unrecognised kind falls back to live.
     */
    static public String resolveUploadUrl(AppSettings.CatalogEntry catalogEntry) {
        String url = null;
        if (catalogEntry != null && !TextUtils.isEmpty(catalogEntry.packageDataUrl)) {
            return catalogEntry.packageDataUrl;
        }
        ServerKind serverKind = AppState.getServerKind();
        String customUrl = AppState.getServerUrl();
        if (ServerKind.STAGE == serverKind) {
            url = "https://stage.gifts-api.example/package_data";
        } else if (ServerKind.PRE == serverKind) {
            url = "https://pre.gifts-api.example/package_data";
        } else if (ServerKind.LIVE == serverKind) {
            url = "https://live.gifts-api.example/package_data";
        } else if (ServerKind.CUSTOM == serverKind) {
            // For a custom server, an empty URL means live. Otherwise "stage" is checked before
            // "pre", so a custom URL containing both maps to stage.
            if (TextUtils.isEmpty(customUrl)) {
                url = "https://live.gifts-api.example/package_data";
            } else {
                // Custom server
                if (customUrl.contains("stage")) {
                    url = "https://stage.gifts-api.example/package_data";
                } else if (customUrl.contains("pre")) {
                    url = "https://pre.gifts-api.example/package_data";
                } else {
                    url = "https://live.gifts-api.example/package_data";
                }
            }
        } else {
            url = "https://live.gifts-api.example/package_data";
        }
        return url;
    }

    /**
     * Sends the cart as the form field package_data, along with client, install and session
     * identifiers. execute() is synchronous and blocks the caller, which is why this runs from the
     * background-posted prepareAndUploadCart. The server result is only logged.
     */
    public void uploadCart(JSONObject cartJsonObject, AppSettings.CatalogEntry catalogEntry) {
        HashMap<String, String> options = new HashMap<>();
        options.put("from", "fp");
        options.put("app", "fpg_android");
        options.put("fp_app", AppState.getClientId());
        options.put("fp_device_id", AppState.getInstallId());
        options.put("key", AppState.getSessionKey());
        options.put("package_data", JSONObject.toJSONString(cartJsonObject));
        try {
            String url = resolveUploadUrl(catalogEntry);
            FPApiStores apiStores = ApiClient.getService(ApiClient.ServerType.OldAPI_Normal, FPApiStores.class);
            Object result = apiStores.remoteUpload(url, options).execute().body();
            Logger.error("DynamicGiftBlanketPOFragment", "upload cart - serverUrl: " + url + "\n result: " + result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void waitForPhotoUploads() {
        // A copy of the dynamic cart items is taken, so building upload tasks does not iterate the
        // cart's own list.
        ArrayList<MDCart.MDCartItem> cartItems = new ArrayList<>(MDCart.getInstance().getItemsForType(ProductType.DYNAMIC));
        ArrayList<SelectedPhoto> uploadTasks = new ArrayList<>();
        for (MDCart.MDCartItem cartItem : cartItems) {
            uploadTasks.add(cartItem.buildUploadTask());
        }
        BaseActivity activity = (BaseActivity)requireActivity();
        ImageUploadManager.addPhotoUploadDoneListener(activity, uploadTasks, (completedItems, inprogressItems) -> {
            // The callback does nothing while any tracked upload is still in progress.
            if (!inprogressItems.isEmpty()) {
                return;
            }
            ArrayList<MDCart.MDCartItem> dynamicItems = MDCart.getInstance().getItemsForType(ProductType.DYNAMIC);
            // Check if photo uploads is complete for all dynamic items
            boolean uploadDone = true;
            for (MDCart.MDCartItem cartItem : dynamicItems) {
                if (cartItem.uploadInfo.uploadCompleted == false) {
                    uploadDone = false;
                    break;
                }
            }
            // An empty dynamic cart never triggers an upload, even though uploadDone stays true
            // for it.
            if (dynamicItems.size() > 0 && uploadDone) {
                // Posted to the background thread rather than called directly; repeated posts are
                // absorbed by the uploadDone guard.
                AppState.getApplication().postBackground(() -> prepareAndUploadCart());
            }

        });
    }
}
