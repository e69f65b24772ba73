package com.alnoro.jallator;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.alnoro.jallator.workflow.pages.home.AppLiveChatCallback;
import com.alnoro.jallator.workflow.pages.home.StartActivity;
import com.alnoro.wrenda.commonlibrary.data.BaseApplication;
import com.zalrolix.fplib.workflow.selectphoto.v2.SelectPhotoABManager;
import com.zalrolix.fpuk.R;

import java.util.ArrayList;
import java.util.HashMap;

import account.ApiUrls;
import account.RemoteConfig;
import app.activity.tracker.GalleryManager;
import app.analytics4.SelectPhotoConfig;
import app.analytics.tracking.SessionManager2;
import app.common.PreferenceStore;
import app.context.AppController;
import app.context.FpLibConfig;
import app.core.CartUploadListener;
import app.core.MergeApiRequester;
import app.drawer.CartPhotoProvider;
import app.drawer.RestoreOrderManager;
import app.grid.GalleryConfig;
import app.product.ProductType;
import app.security.prefs.SecurePreferences;
import app.upload.ImageUploadManager;
import livechat.LiveChatManager;

/**
 * The app's Application (the manifest names it). It keeps the last instance for the code that
 * reaches it statically, starts the session on create, and holds the app-wide cart and payment
 * state.
 */
public class PurpleRainApp extends BaseApplication {
    public static PurpleRainApp lastInstance;
    public static boolean isPadAnimation;
    public static boolean showPromoCode;

    /**
     * Default, unless a flow (such as a reorder) runs.
     */
    public enum AppState {
        Default
    }

    /**
     * Whether the device can pay with Google Pay.
     */
    public boolean devicePayAbility;
    public String deviceData;
    public AppState appState = AppState.Default;
    public final HashMap<String, SecurePreferences> preferences = new HashMap<>();

    public static PurpleRainApp getLastInstance() {
        return lastInstance;
    }

    public static FpLibConfig getFPLibConfig() {
        FpLibConfig config = new FpLibConfig();
        config.productType = ProductType.JallaTor;
        config.appName = ProductType.JallaTor;
        // The prints app offers every photo source.
        config.allPhotoSources = true;
        // The app's Google OAuth client id (Google sign-in); Google's service is not reached here.
        config.googleClientId = "shop-app.apps.googleusercontent.example";
        // The app's ids with Dropbox, Instagram and Snapfish, and where their sign-ins return.
        config.dropboxAppKey = lastInstance.getString(R.string.dropbox_app_key);
        config.instagramAppId = lastInstance.getString(R.string.instagram_app_id);
        config.instagramRedirectUrl = lastInstance.getString(R.string.instagram_redirect_url);
        config.appId = lastInstance.getString(R.string.snapfish_app_id);
        config.appIdStage = lastInstance.getString(R.string.snapfish_app_id_stage);
        config.redirectUrl = lastInstance.getString(R.string.snapfish_redirect_url);
        return config;
    }

    /**
     * The user is leaving the app (home key, recent apps), so it counts as backgrounded at once.
     */
    public static void onUserLeaveHint() {
        wasInBackground = true;
    }

    /**
     * The server data that each visit refreshes: device registration (with its promo), A/B
     * values, activities and preferences.
     */
    public static void invokeAPIsOnAppResume() {
        ArrayList<String> methods = new ArrayList<>();
        methods.add("register");
        methods.add("ab");
        methods.add("activity");
        methods.add("preferences");
        MergeApiRequester.getInstance().requestMergeData(true, false, methods, null);
    }

    public static void deviceRegisterAndGetPromo() {
        ArrayList<String> methods = new ArrayList<>();
        methods.add("register");
        MergeApiRequester.getInstance().requestMergeData(true, false, methods, null);
    }

    @Override
    public void onCreate() {
        lastInstance = this;
        super.onCreate();
        // First launch until the welcome screen has been left once.
        initialized = PreferenceStore.instance().getBoolean("first_launch", true);
        // The shop-service fields are filled by updateConfig at the session reset below; Google
        // sign-in of the gallery uses the same OAuth client id as the photo library's.
        GalleryConfig galleryConfig = new GalleryConfig();
        FpLibConfig libConfig = getFPLibConfig();
        galleryConfig.setGoogleConfig(new GalleryConfig.GoogleConfig(libConfig.googleClientId, null, ""));
        // Dropbox, Instagram and OneDrive sign in with the same ids as the classic picker's.
        galleryConfig.setDropboxConfig(new kotlin.Pair<>(getString(R.string.app_name), libConfig.dropboxAppKey));
        galleryConfig.setInstagramConfig(new GalleryConfig.InstagramConfig(libConfig.instagramAppId, null, null,
                libConfig.instagramRedirectUrl, true));
        galleryConfig.setOneDriveConfig(new GalleryConfig.OneDriveConfig(getString(R.string.onedrive_client_id)));
        GalleryManager.init(this, galleryConfig);
        // The A/B answer (or its absence) chooses the select-photo screen through this listener.
        SelectPhotoABManager.INSTANCE.addStatusChangeListener(SelectPhotoConfig.abListener);
        // Each picker's sign-ins are copied into the other picker's store, and the high-quality
        // cache asks the select-photo settings for its photos.
        app.events.AccountChangeHub.INSTANCE.getListeners().add(SelectPhotoConfig.galleryAccountListener.getValue());
        app.account2.AccountListeners.listeners.add(SelectPhotoConfig.fpAccountListener.getValue());
        app.events.HighQualityCache.INSTANCE.setProvider(SelectPhotoConfig.selectPhotoCallbacks);
        // The pickers' Recent tab and high-quality cache show the cart's photos.
        AppController.getInstance().handler = new CartPhotoProvider();
        // Uploads of cart photos that finish while picking go into the cart at once.
        ImageUploadManager.setImageUploadNoramlListener(new CartUploadListener());
        // Live chat and Contact us' "Email us" reach the customer, the cart and the email form.
        LiveChatManager.setDataRequestCallback(new AppLiveChatCallback());
        // Classes that the session reset loads read the application from AppState.
        app.core3.AppState.init(this, ProductType.JallaTor);
        app.core3.AppState.setLocaleManager(SessionManager2.sharedManager());
        // The shop's web pages name the app by its version (ApiUrls.getClientID).
        ApiUrls.setVersionName(app.core3.AppState.getVersionName());
        SessionManager2.sharedManager().resetSession(false, false, false);
    }

    /**
     * Each preferences file is opened once; SecurePreferences chooses its encrypted or its own
     * store.
     */
    @Override
    public synchronized SecurePreferences findItem(String path) {
        SecurePreferences item = preferences.get(path);
        if (item == null) {
            item = new SecurePreferences(this, path);
            preferences.put(path, item);
        }
        return item;
    }

    /**
     * Back in front after being in the background: the visit's server data is fetched again.
     */
    @Override
    public void onResumeSetup() {
        if (wasInBackground) {
            invokeAPIsOnAppResume();
        }
    }

    @Override
    public void onTeardown() {
    }

    /**
     * Every action ends the current cart (logout, reorder, order placed, left for an upsell): its
     * saved items are deleted and a new cart id starts. The code says which of these asked.
     */
    public void handleCartAction(int action) {
        RestoreOrderManager.getInstance().clearLocalCart();
    }

    /**
     * The folder holding one sub-folder of saved item files per cart id.
     */
    public String getCartFilePath() {
        return getFileStreamPath("CartItems").getPath();
    }

    public boolean isGooglePayReady() {
        return devicePayAbility;
    }

    /**
     * Device data is collected once per run.
     */
    public boolean isDeviceDataEnabled() {
        return deviceData == null;
    }

    public void setDeviceData(String deviceData) {
        this.deviceData = deviceData;
    }

    public void setAppState(AppState appState) {
        this.appState = appState;
    }

    /**
     * A partner-app tile was tapped; its tag starts with the app's key (pb, pt, fc, ink, fg).
     */
    public void handleAppAction(String tag) {
        String link;
        if (tag.startsWith("pb")) {
            link = RemoteConfig.getPBLinkInMyOrder();
        } else if (tag.startsWith("pt")) {
            link = RemoteConfig.getPTLinkInMyOrder();
        } else if (tag.startsWith("fc")) {
            link = RemoteConfig.getFCLinkInMyOrder();
        } else if (tag.startsWith("ink")) {
            link = RemoteConfig.getInkLinkInMyOrder();
        } else {
            link = RemoteConfig.getGiftLinkInMyOrder();
        }
        if (TextUtils.isEmpty(link)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The home page is on screen: the time from home that the promo overlay reports starts here.
     */
    public void onHomeViewCreated() {
        StartActivity.appStartTimeMillis = System.currentTimeMillis();
    }

    /**
     * Cart items that point at a file path get the media store uri of that file, which newer
     * Android versions need to read it.
     */
    public void convertCartFilePathsToMediaUris() {
        for (Cart.CartItem item : Cart.getInstance().getItems()) {
            String path = item.uri;
            if (path == null || !path.startsWith("/")) {
                continue;
            }
            Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            try (Cursor cursor = getContentResolver().query(images, new String[]{MediaStore.Images.Media._ID},
                    MediaStore.Images.Media.DATA + "=?", new String[]{path}, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    item.setUri(ContentUris.withAppendedId(images, cursor.getLong(0)).toString(), item.itemId);
                }
            }
        }
    }
}
