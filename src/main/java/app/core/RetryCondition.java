/*
 * Checked after each attempt of the merged data request. It returns false only while a non-forced
 * register request has not succeeded, has run at most two attempts and the app has not been in the
 * background; otherwise it returns true.
 */
package app.core;

import com.alnoro.jallator.PurpleRainApp;
import com.alnoro.wrenda.commonlibrary.data.BaseApplication;

import account.AccountManager;
import io.reactivex.rxjava3.functions.BooleanSupplier;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class RetryCondition implements BooleanSupplier {
    public final MergeApiRequester retryHost;
    public final boolean isForced;
    public final List requestedKeys;
    public final AtomicBoolean succeeded;
    public final AtomicInteger retryCount;
    public final boolean retryOnFail;

    public RetryCondition(
            MergeApiRequester retryHost,
            boolean isForced,
            ArrayList requestedKeys,
            AtomicBoolean succeeded,
            AtomicInteger retryCount,
            boolean retryOnFail) {
        this.retryHost = retryHost;
        this.isForced = isForced;
        this.requestedKeys = requestedKeys;
        this.succeeded = succeeded;
        this.retryCount = retryCount;
        this.retryOnFail = retryOnFail;
    }

    @Override
    public final boolean getAsBoolean() throws Exception {
        boolean b = true;

        // For example retryCount 2 with register still failing gives false; at 3 it gives true.
        if (!isForced && requestedKeys.contains("register") && !succeeded.get() && retryCount.get() <= 2 && !BaseApplication.wasInBackground) {
            b = false;
        }

        // A false result with retryOnFail also posts a preferences-only request 4 s later on the
        // main thread.
        if (!b && retryOnFail) {
            MergeApiRequester t = retryHost;
            PurpleRainApp.getLastInstance().postMainDelayed((new PreferencesRefreshTask(t)), 4000L);
        }

        // On a true result the account busy flag is released if customer data was requested.
        if (b) {
            List<?> l = requestedKeys;
            if (l != null) {
                if (l.contains("customer")) {
                    AccountManager.isUpdatingAccountInfo = false;
                }
            }
        }

        return b;
    }
}
