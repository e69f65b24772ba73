/*
 * Caches the device advertising ID and its limit-ad-tracking flag in static fields that the whole
 * process shares. startGetGAIDTask fetches both on an RxJava io thread, but only while no
 * non-empty ID is cached. It stores them through the setters and delivers the result to a
 * main-thread observer that ignores every callback. When tracking is limited or the lookup throws,
 * the ID is stored as an empty string, so a later call to startGetGAIDTask queries the client
 * again.
 */
package app.log;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.core3.AppState;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public final class AdvertisingIdHolder {
    /**
     * Null until the first fetch finishes; empty when tracking is limited or the lookup failed.
     */
    public static String googleAdvertisingId;
    public static boolean limitAdTracking;

    public static String getGoogleAdvertisingId() {
        return googleAdvertisingId;
    }

    public static boolean isIsLimitAdTracking() {
        return limitAdTracking;
    }

    public static void setGoogleAdvertisingId(String id) {
        googleAdvertisingId = id;

    }

    public static void setIsLimitAdTracking(boolean isLimitedAdTracking) {
        AdvertisingIdHolder.limitAdTracking = isLimitedAdTracking;
    }

    public static void startGetGAIDTask() {
        // Null and empty both count as not fetched yet, so a call after a failed or limited lookup
        // fetches again.
        if (TextUtils.isEmpty(AdvertisingIdHolder.getGoogleAdvertisingId())) {
            // the advertising id has to be read off the main thread
            Observable.just(true)
                    .map(new Function<Boolean, String>() {
                        @Override
                        public String apply(Boolean aBoolean) throws Exception {
                            String gaid = "";
                            try {
                                AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(AppState.getApplication());
                                if (adInfo != null) {
                                    // The ID is kept only when the user allows ad tracking;
                                    // otherwise gaid stays empty while the flag below is still
                                    // recorded.
                                    if (!adInfo.isLimitAdTrackingEnabled()) {
                                        gaid = adInfo.getId();
                                    }
                                    AdvertisingIdHolder.setIsLimitAdTracking(adInfo.isLimitAdTrackingEnabled());
                                }
                            } catch (Exception e) {
                                // On failure gaid stays empty and limitAdTracking keeps whatever
                                // value it had before.
                                e.printStackTrace();
                            }
                            AdvertisingIdHolder.setGoogleAdvertisingId(gaid);
                            return gaid;
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<String>() {

                        @Override
                        public void onSubscribe(@NonNull Disposable d) {

                        }

                        @Override
                        public void onNext(@NonNull String id) {

                        }

                        @Override
                        public void onError(@NonNull Throwable e) {

                        }

                        @Override
                        public void onComplete() {

                        }
                    });

        }
    }
}
