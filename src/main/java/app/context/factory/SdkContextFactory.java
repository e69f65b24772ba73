/*
 * Creates auth components from an Android application Context: PreferenceStore-backed preferences
 * and a storage encryption manager picked by process type. The constructor also does one-time
 * static setup for the whole process: it gives SdkConfig its device metadata, switches Logger to
 * Android logging and starts an HTTP cache in the app cache directory. A class-level lock and the
 * staticsInitialized flag make only the first construction do that work.
 */
package app.context.factory;

import android.content.Context;

import app.log.Logger;

import com.microsoft.identity.common.java.util.b_2;

import components.AuthComponentFactory;

import device.DeviceMetadata;

import encryption.StorageEncryptionManager;

import http.HttpCache;

import java.io.File;

import lombok.NonNull;

import platform.BrokerProcessChecker;
import platform.LongPreference;
import platform.Preference;
import platform.StringPreference;

import app.common.PreferenceStore;

import sdk.SdkConfig;

import storage.AuthSdkStorageEncryptionManager;
import storage.BrokerStorageEncryptionManager;

public final class SdkContextFactory implements AuthComponentFactory {

    /**
     * Flips to true once the static setup finishes, and is read only under the class lock.
     */
    public static boolean staticsInitialized;

    public b_2 utility;

    @NonNull
    public final Context appContext;



    public SdkContextFactory(@NonNull final Context applicationContext) {
        this.appContext = applicationContext;
        final String methodName = "a" + ":initializeStaticClasses";
        // Locking on the class stops two threads that construct at the same moment from both
        // running the setup.
        synchronized (SdkContextFactory.class) {
            if (!staticsInitialized) {
                SdkConfig.setDeviceMetadata(new DeviceMetadata());
                Logger.setAndroidLogger();
                final File cacheDir = applicationContext.getCacheDir();
                // With no cache directory, caching is skipped but the flag is still set, so later
                // instances do not try again.
                if (cacheDir != null) {
                    HttpCache.initialize(cacheDir);
                } else {
                    Logger.warn(methodName,"Http caching is not enabled because the cache dir is null");
                }
                staticsInitialized = true;
            }
        }
    }


    public static SdkContextFactory createFromContext(@NonNull final Context context) {
        return new SdkContextFactory(context);
    }



    /**
     * The first check asks whether a String is a Long, which fails, and the second holds, so a
     * StringPreference over the opened store is returned.
     */
    public final Preference createPreferences(final String preferenceHolderID, StorageEncryptionManager encryptionManager) {
        final PreferenceStore prefStore = PreferenceStore.getSharedPreferences(
                appContext,
                preferenceHolderID,
                encryptionManager
        );
        if (Long.class.isAssignableFrom(String.class)) {
            return new LongPreference(prefStore);
        }

        if (String.class.isAssignableFrom(String.class)) {
            return new StringPreference(prefStore);
        }

        throw new UnsupportedOperationException("Only Long and String are natively supported as types");
    }



    /**
     * Builds a new manager on every call: the broker type when the context runs in the broker
     * process, the SDK type otherwise.
     */
    @NonNull
    public final StorageEncryptionManager createStorageEncryptionManager() {
        final String methodName = "a" + ":getStorageEncryptionManager";
        if (BrokerProcessChecker.isBrokerProcess(appContext)) {
            Logger.info(methodName, "Returning AndroidBrokerStorageEncryptionManager");
            return new BrokerStorageEncryptionManager(appContext);
        } else {
            Logger.info(methodName, "Returning AndroidAuthSdkStorageEncryptionManager");
            return new AuthSdkStorageEncryptionManager(appContext);
        }
    }
}
