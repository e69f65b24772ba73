/*
 * Process-wide static state shared across the app: the application, product type, country, server
 * kind, session key, current activity and listener lists. It also derives strings from that state,
 * such as client id, user agent, version strings and upload URLs. init must run first: it stores
 * the application and product type, registers the lifecycle tracker once, and clears cached
 * localized resources. Several getters cache lazily: versionName, appFullVersion, localResources,
 * sessionKey and serverKind. setCountry clears the resources cache so it is rebuilt for the new
 * locale.
 */
package app.core3;

import account.AccountManager;

import apiclient.ApiClient;

import app.colors.EmojiUtils;
import app.log.DefaultInstanceProvider;
import app.log.LocaleManager;
import app.garlevel.GarleVelHelper;
import app.product.Country;
import app.product.DeviceType;
import app.product.ProductType;
import app.product.ServerKind;
import app.upsell2.GarleVelUpsellController;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;

import com.alnoro.wrenda.commonlibrary.data.BaseApplication;
import com.alnoro.wrenda.commonlibrary.data.ServerDevelopMode;
import com.zalrolix.fpuk.R;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

import pricing.CountryCheck;

public final class AppState {
    public static ActivityLifecycleTracker2 appLifecycleCallbacks;
    public static AppInfoListener appInfoListener;
    public static ProductType appName;
    public static boolean appUpgrade;
    public static BaseApplication application;
    public static Country country;
    /**
     * Holds ForegroundListener instances. The lifecycle tracker walks it in insertion order on
     * each foreground or background transition.
     */
    public static final ArrayList foregroundListeners = new ArrayList();
    public static LocaleManager localeManager;
    @SuppressLint("StaticFieldLeak")
    public static Activity thisActivity;
    /**
     * Kept in milliseconds; setServerTimeStamp converts from seconds.
     */
    public static long serverTimeStamp;
    public static ServerKind serverKind;
    public static String sessionKey;
    public static String securePreferenceName = "secure_purlerain_perferences";
    public static boolean securePreferenceUseRc4 = true;
    /**
     * Localized resources cache, rebuilt on demand after init or setCountry sets it to null.
     */
    public static Resources localResources;
    public static String thisActivityName;
    public static String versionName = null;
    public static String appFullVersion = null;

    public interface AppInfoListener {

    }

    public interface ForegroundListener {
        void onBackground();

        void onForeground();
    }

    public static boolean isApplyGoogleEncryptedSharedPref() {
        return true;
    }

    public static String getAppFullVersion() {
        // Caches only after a successful lookup. With no package info it returns "" and tries
        // again on the next call. Version name "1.2" with code 34 gives "1.2.34".
        if (appFullVersion == null) {
            PackageInfo packageInfo = getPackageInfo();
            if (packageInfo == null) {
                return "";
            }
            appFullVersion = packageInfo.versionName + "." + packageInfo.versionCode;
        }
        return appFullVersion;
    }

    public static ProductType getAppName() {
        return appName;
    }

    public static BaseApplication getApplication() {
        return application;
    }

    public static int getThemeColor() {
        return 0;
    }

    public static String getClientId() {
        // The result is a prefix with the country and version for the first four products, or a
        // fixed prefix with the version for the rest. EasyTitle with country "gb" and version
        // "1.2" gives "Android-ETGB-1.2". An unmatched or null product type gives "".
        ProductType productType = appName;
        if (productType == ProductType.JallaTor) {
            // Only JallaTor keeps the country code's original case. The other products
            // upper-case it.
            return "Android-FP" + LocaleHelper.getCountry() + "-" + getVersionName();
        } else if (productType == ProductType.PhotoBooks) {
            // For PhotoBooks, India uses the FP prefix instead of PB.
            if (LocaleHelper.isIN()) {
                return "Android-FP" + LocaleHelper.getCountry().toUpperCase() + "-" + getVersionName();
            }
            return "Android-PB" + LocaleHelper.getCountry().toUpperCase() + "-" + getVersionName();
        } else if (productType == ProductType.EasyTitle) {
            return "Android-ET" + LocaleHelper.getCountry().toUpperCase() + "-" + getVersionName();
        } else if (productType == ProductType.PhotoTitles) {
            return "Android-PT" + LocaleHelper.getCountry().toUpperCase() + "-" + getVersionName();
        } else if (productType == ProductType.FPCards) {
            return "Android-FCUK-" + getVersionName();
        } else if (productType == ProductType.InkCards) {
            return "Android-INK-" + getVersionName();
        } else if (productType == ProductType.Postagram) {
            return "Android-PG-" + getVersionName();
        } else if (productType == ProductType.Gifts) {
            return "Android-FPG-" + getVersionName();
        } else {
            return "";
        }
    }

    public static Country getCountry() {
        return country;
    }

    public enum CartProductType {
        GarleVel,
        Prints
    }

    public static CartProductType getCurrentCartProductType() {
        // Returns null until an AppInfoListener is set. After that it returns GarleVel only when
        // upsell data exists and not every product is type 5, otherwise Prints.
        if (appInfoListener != null) {
            if (GarleVelUpsellController.getInstance().hasUpsellData() && !GarleVelHelper.getInstance().allProductsAreType5()) {
                return CartProductType.GarleVel;
            }
            return CartProductType.Prints;
        }
        return null;
    }

    public static Resources getCurrentLanguageResources() {
        // Built once per cache reset from a copy of the app's configuration with the country's
        // locale, so the app's own Resources keep their configuration. A country must be set
        // before the first call.
        if (localResources == null) {
            Locale locale = getCountry().locale;
            Resources resources = getApplication().getResources();
            AssetManager assets = resources.getAssets();
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            Configuration configuration = new Configuration(resources.getConfiguration());
            configuration.locale = locale;
            localResources = new Resources(assets, displayMetrics, configuration);
        }
        return localResources;
    }

    public static String getDebugMenuBranchUrl() {
        return ServerDevelopMode.getUrl(ServerKind.LIVE);
    }

    public static @NonNull DeviceType getDeviceType() {
        return DeviceType.getDeviceType();
    }

    public static String getSyleNiaServerUrl() {
        return ServerDevelopMode.getSyleNiaUrl(getServerKind());
    }

    public static String getInstallId() {
        return InstalledIdManager.getInstalledId();
    }

    public static LocaleManager getLocaleManager() {
        return localeManager;
    }

    public static PackageInfo getPackageInfo() {
        PackageInfo packageInfo = null;
        try {
            // Returns null if the package manager cannot find this app's own package name.
            packageInfo = getApplication().getPackageManager().getPackageInfo(getApplication().getPackageName(), 16384);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo;
    }

    public static Resources getResource() {
        return getApplication().getResources();
    }

    public static String getSecurePreferenceName() {
        return securePreferenceName;
    }

    public static ServerKind getServerKind() {
        // When no kind is set, it asks ServerDevelopMode.setServerInfo first and then returns
        // whatever the field holds.
        if (serverKind == null) {
            ServerDevelopMode.setServerInfo();
        }
        return serverKind;
    }

    public static long getServerTimeStamp() {
        return serverTimeStamp;
    }

    public static String getServerUrl() {
        return ServerDevelopMode.getUrl(getServerKind());
    }

    public static String getSessionKey() {
        // Only filled when a listener is registered. A logged-out user yields null, so the lookup
        // repeats on each call until a key exists.
        if (TextUtils.isEmpty(sessionKey) && appInfoListener != null) {
            sessionKey = AccountManager.hasLogin() ? AccountManager.getSessionKey() : null;
        }
        return sessionKey;
    }

    public static String getSignKey() {
        DefaultInstanceProvider.getInstance();
        // The key comes from the raw resource slt. Null is returned when the stream reports fewer
        // than 54 bytes or when reading fails; each path closes the stream.
        InputStream openRawResource = getApplication().getResources().openRawResource(R.raw.slt);
        String str = null;
        try {
            int available = openRawResource.available();
            byte[] data = new byte[available];
            openRawResource.read(data);
            if (available >= 54) {
                // The key length sits at offset 54; each key byte is XOR-ed with its mirrored counterpart.
                byte keyLength = data[54];
                byte[] key = new byte[keyLength];
                for (int i = 0; i < keyLength; i++) {
                    key[i] = (byte) (data[i + 55] ^ data[((keyLength - 1) - i) + 54]);
                }
                String decoded = new String(key);
                try {
                    openRawResource.close();
                } catch (Exception ignored) {
                }
                str = decoded;
                return str;
            }
            try {
                openRawResource.close();
            } catch (Exception ignored) {
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                openRawResource.close();
            } catch (Exception ignored) {
            }
        } catch (Throwable th) {
            try {
                openRawResource.close();
            } catch (Exception ignored) {
            }
            throw th;
        }
        return null;
    }

    public static Activity getThisActivity() {
        return thisActivity;
    }

    public static String getThisActivityName() {
        return thisActivityName;
    }

    public static String getUploadMethod(boolean isRn, ApiClient.ServerType serverType) {
        // The local method depends on the enum ordinal: 3 gives upload.local, 4 gives the
        // background-removal method, and any other gives prints.upload.local. Reordering
        // ServerType would change this mapping.
        if (isRn) {
            int ordinal = serverType.ordinal();
            if (ordinal != 3) {
                if (ordinal != 4) {
                    return "prints.upload.local";
                }
                return "norriro.remove_image_background_with_binary_v2";
            }
            return "upload.local";
        } else if (serverType == ApiClient.ServerType.OldAPI_SyleNia) {
            return "upload.remote";
        } else {
            return "prints.upload.remote";
        }
    }

    public static String getUploadUrl(boolean isHoliday) {
        String str;
        // Holiday uploads go to the SyleNia server, non-live servers use their own URL, and live
        // uses a US or UK host by country check.
        if (isHoliday) {
            str = getSyleNiaServerUrl();
        } else if (ServerKind.LIVE != getServerKind()) {
            str = getServerUrl();
        } else if (CountryCheck.isUS()) {
            str = "https://upload.us.example";
        } else {
            str = "https://upload.uk.example";
        }
        if (str.endsWith(File.separator)) {
            return str + "api/";
        }
        return str + "/api/";
    }

    public static String getUserAgent() {
        return "FREEPRINT Android/" + getVersionName();
    }

    public static String getVersionName() {
        if (versionName == null) {
            PackageInfo packageInfo = getPackageInfo();
            if (packageInfo == null) {
                return "";
            }
            versionName = packageInfo.versionName;
        }
        return versionName;
    }

    public static void init(BaseApplication application2, ProductType appName2) {
        // Repeated calls replace the application and product type but register the lifecycle
        // tracker only once.
        application = application2;
        appName = appName2;
        if (appLifecycleCallbacks == null) {
            appLifecycleCallbacks = new ActivityLifecycleTracker2();
            application.registerActivityLifecycleCallbacks(appLifecycleCallbacks);
        }
        resetCurrentLanguageResources();
        EmojiUtils.init(application2);
    }

    public static boolean isAppUpgrade() {
        return appUpgrade;
    }

    public static boolean isSecurePreferenceUseRc4() {
        return securePreferenceUseRc4;
    }

    public static void removeAutoLoginCustomerId() {
        // Does nothing before init; commit writes synchronously.
        if (getApplication() == null) {
            return;
        }
        SharedPreferences.Editor edit = getApplication().getSharedPreferences("pref_autologin", 0).edit();
        edit.remove("customer_base_id");
        edit.commit();
    }

    public static void resetCurrentLanguageResources() {
        localResources = null;
    }

    public static void setAppInfoListener(AppInfoListener appInfoListener2) {
        appInfoListener = appInfoListener2;
    }

    public static void setAppUpgrade(boolean appUpgrade2) {
        appUpgrade = appUpgrade2;
    }

    public static void setAutoLoginCustomerId(String customerId) {
        // An empty id or missing application skips the write, and an unchanged id is not
        // rewritten.
        if (TextUtils.isEmpty(customerId) || getApplication() == null) {
            return;
        }
        SharedPreferences sharedPreferences = getApplication().getSharedPreferences("pref_autologin", 0);
        if (!customerId.equals(sharedPreferences.getString("customer_base_id", ""))) {
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putString("customer_base_id", customerId);
            edit.commit();
        }
    }

    public static void setCountry(Country country2) {
        country = country2;
        resetCurrentLanguageResources();
    }

    public static void setIsSecurePreferenceUseRc4(boolean useRc4) {
        securePreferenceUseRc4 = useRc4;
    }

    public static void setLocaleManager(LocaleManager localeManager2) {
        localeManager = localeManager2;
    }

    public static void setSecurePreferenceName(String securePreferenceName2) {
        securePreferenceName = securePreferenceName2;
    }

    public static void setServerKind(ServerKind serverKind2) {
        serverKind = serverKind2;
    }

    public static void setServerTimeStamp(long serverTimeStamp2) {
        // Zero is ignored and keeps the previous value; otherwise seconds become milliseconds, so
        // 1234 is stored as 1234000.
        if (serverTimeStamp2 != 0) {
            serverTimeStamp = serverTimeStamp2 * 1000;
        }
    }

    public static void setSessionKey(String sessionKey2) {
        sessionKey = sessionKey2;
    }

    public static boolean isSAApp() {
        ProductType productType = appName;
        // True for four product types: Gifts, FPCards, InkCards and Postagram.
        return productType == ProductType.Gifts || productType == ProductType.FPCards || productType == ProductType.InkCards || productType == ProductType.Postagram;
    }
}
