// Stand-in for Kount's device data collector (the Kount Android SDK is not served on Maven
// Central). The app hands it a session id for fraud screening; this stand-in gathers no device
// data, so every session ends in failed(): on the main thread with CONTEXT_NOT_SET when no context
// was set, otherwise from the collector's executor with NOTHING_COLLECTED.
package com.kount.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class DataCollector {

    public static final int ENVIRONMENT_TEST = 1;
    public static final int ENVIRONMENT_PRODUCTION = 2;

    public enum Error {
        CONTEXT_NOT_SET,
        NOTHING_COLLECTED
    }

    public interface CompletionHandler {
        void completed(String sessionID);

        void failed(String sessionID, Error error);
    }

    private static final DataCollector instance = new DataCollector();

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private Context context;
    private int merchantID;
    private int environment = ENVIRONMENT_TEST;

    public static DataCollector getInstance() {
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setMerchantID(int merchantID) {
        this.merchantID = merchantID;
    }

    public void setEnvironment(int environment) {
        this.environment = environment;
    }

    public void collectForSession(final String sessionID, final CompletionHandler handler) {
        if (context == null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    handler.failed(sessionID, Error.CONTEXT_NOT_SET);
                }
            });
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                handler.failed(sessionID, Error.NOTHING_COLLECTED);
            }
        });
    }
}
