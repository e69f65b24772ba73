/*
 * Holds app-wide state in a lazily created singleton. init stores the application, its context and
 * the library config, activates Facebook app events when the SDK is already initialized, and
 * passes the Google client id and key to GoogleAPIProvider. It then points the shared ImageLoader
 * at the application context and builds the two thumbnail display option sets that
 * getThumbnailDisplayOptions hands out. The static secure-preference settings work without init,
 * but isReady, postRunnable and any reader of config or appContext depend on init having run
 * first.
 */
package app.context;

import app.display.FileUtils2;
import app.imageloading2.DisplayOptions;
import app.imageloading2.ImageLoader;
import app.tasks2.TaskConfiguration;
import app.tasks2.TaskManager;
import app.ui.SpecialEffectsUtils;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.alnoro.wrenda.commonlibrary.data.BaseApplication;
import com.zalrolix.fplib.workflow.selectphoto.common.GoogleAPIProvider;
import com.zalrolix.fpuk.R;

import java.io.File;

import org.json.JSONArray;

public final class AppController {
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    public static volatile AppController instance;
    /**
     * Both option sets stay null until init builds them, and getThumbnailDisplayOptions returns
     * whatever is stored at call time.
     */
    public static DisplayOptions thumbnailOptions;
    public static DisplayOptions alternativeThumbnailOptions;
    /**
     * These are static and independent of init, so they can be set before the singleton exists;
     * the Rc4 flag defaults to false.
     */
    public static boolean securePreferenceUseRc4;
    public static String securePreferenceName = "purlerain_perferences";
    public BaseApplication app;
    public Context appContext;
    public PhotoProvider handler;
    public LoginFlowCallback photoListener;
    public ActivityCallback activityCallback;
    public RedeemRewardCallback photoPicker;
    public Object cartElement;
    public PhotoSelectionState pickerCallback;
    public PageInfo pageInfo;
    public ImageLoader imageLoader;
    public FpLibConfig config;
    /**
     * Only init changes featureAvailable, clearing it when the config is not enabled; disabled is
     * combined with the config in isReady.
     */
    public boolean featureAvailable = true;
    public boolean disabled = false;
    public boolean enabled = true;
    public boolean bInternalTest = true;
    public JSONArray jsonData = null;

    /**
     * The unsynchronized check skips the lock once the instance exists. The second check inside
     * the lock stops two threads that both saw null from each creating an instance.
     */
    public static AppController getInstance() {
        if (instance == null) {
            synchronized (AppController.class) {
                if (instance == null) {
                    instance = new AppController();
                }
            }
        }
        return instance;
    }

    public static void setSecurePreferenceName(String prefName) {
        securePreferenceName = prefName;
    }

    public static String getSecurePreferenceName() {
        return securePreferenceName;
    }

    public static void setIsSecurePreferenceUseRc4(boolean value) {
        securePreferenceUseRc4 = value;
    }

    public static boolean isSecurePreferenceUseRc4() {
        return securePreferenceUseRc4;
    }

    /**
     * Passing true returns the set without fade-in, and false returns the fading set; either may
     * be null before init.
     */
    public static DisplayOptions getThumbnailDisplayOptions(boolean alternative) {
        if (alternative) {
            return alternativeThumbnailOptions;
        }
        return thumbnailOptions;
    }

    /**
     * Task manager uses the default configuration.
     */
    public static void initTaskManager(Context context) {
        TaskManager.initialize(context, new TaskConfiguration());
    }

    /**
     * Must be called on the instance returned by getInstance, because the cache fraction and the
     * feature check read config through the singleton rather than this. config must be non-null,
     * since its Google fields are read at once.
     */
    public final void init(BaseApplication app, FpLibConfig config) {
        this.app = app;
        Context applicationContext = app.getApplicationContext();
        this.appContext = applicationContext;
        this.config = config;
        // The cast requires the application context to be an Application.
        // The Facebook SDK starts only with the app's Facebook id; without it there are no app events.
        if (FacebookSdk.isInitialized()) {
            AppEventsLogger.activateApp((Application) applicationContext);
        }
        // Passes the Google client id and API key from the config to GoogleAPIProvider.
        GoogleAPIProvider.init(config.googleClientId, config.googleApiKey);
        ActivityManager activityManager = (ActivityManager) applicationContext.getSystemService("activity");
        // Uses a sixteenth of the per-app memory class in megabytes when the config is enabled,
        // and an eighth otherwise; a memory class of 192 gives 12 or 24.
        int cacheFraction = getInstance().config.isEnabled() ? 16 : 8;
        int memoryCacheSize = activityManager.getMemoryClass() / cacheFraction;
        File cacheDir = this.appContext.getCacheDir();
        String path = cacheDir != null ? cacheDir.getPath() : null;
        // Falls back to another cache directory when the app cache path is unavailable
        String concatStrings = SpecialEffectsUtils.concatStrings((path == null || path.isEmpty())
                ? (!Environment.getExternalStorageState().equalsIgnoreCase("mounted") && FileUtils2.isExternalStorageRemovable()
                        ? this.appContext.getCacheDir().getPath()
                        : FileUtils2.getCacheDir(this.appContext).getPath())
                : path, "/UniversalImageLoader/thumbnail");
        new File(concatStrings);
        ImageLoader.getInstance().context = applicationContext;
        // Fading thumbnail options: empty drawable while loading, error drawable on failure, cache
        // skipped, priority 3, and RGB_565 pixels, which take two bytes each instead of the four
        // of ARGB_8888.
        DisplayOptions.Builder builder = new DisplayOptions.Builder();
        builder.loadingResId = R.drawable.ic_empty;
        builder.errorResId = R.drawable.ic_error;
        builder.skipCache = true;
        builder.fadeIn = true;
        builder.priority = 3;
        builder.pixelFormat = Bitmap.Config.RGB_565;
        thumbnailOptions = new DisplayOptions(builder);
        // Same settings as the fading set except that fade-in is off; callers pick it by passing
        // true to getThumbnailDisplayOptions.
        DisplayOptions.Builder alternativeBuilder = new DisplayOptions.Builder();
        alternativeBuilder.loadingResId = R.drawable.ic_empty;
        alternativeBuilder.errorResId = R.drawable.ic_error;
        alternativeBuilder.skipCache = true;
        alternativeBuilder.fadeIn = false;
        alternativeBuilder.priority = 3;
        alternativeBuilder.pixelFormat = Bitmap.Config.RGB_565;
        alternativeThumbnailOptions = new DisplayOptions(alternativeBuilder);
        // This is the only place featureAvailable is cleared, and nothing here sets it back, so a
        // later init with an enabled config does not restore it.
        if (!getInstance().config.isEnabled()) {
            this.featureAvailable = false;
        }
    }

    /**
     * Ready only when the config reports enabled and the disabled flag is unset; throws a
     * NullPointerException if init has not supplied a config.
     */
    public final boolean isReady() {
        return this.config.isEnabled() && !this.disabled;
    }

    /**
     * Hands the runnable to app.postMain; before init sets app, the runnable is dropped without
     * notice.
     */
    public final void postRunnable(Runnable runnable) {
        BaseApplication app = this.app;
        if (app != null) {
            app.postMain(runnable);
        }
    }

    public final void setJsonData(JSONArray jsonData) {
        this.jsonData = jsonData;
    }
}
