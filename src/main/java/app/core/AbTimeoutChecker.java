/*
 * Reports whether the multi-data request keyed by key had finished when this runs. It reads the
 * status that ApiTimingLog keeps under the multi-data URL, "_" and key, tracks "Timeout" or "OK",
 * logs the milliseconds since startTime and sets MergeApiRequester.skipRequestId.
 */
package app.core;

import account.ApiUrls;
import app.log.Logger;

public final class AbTimeoutChecker implements Runnable {
    public final String key;
    public final long startTime;

    @Override
    public final void run() {
        ApiTimingLog timingLog = ApiTimingLog.getInstance();
        String statusKey = ApiUrls.urlGetMultiData() + "_" + key;
        boolean finished;
        try {
            finished = timingLog.requestStatus.get(statusKey).booleanValue();
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception while reading the status counts as finished, so "OK" is tracked.
            finished = true;
        }

        if (!finished) {
            ApiClient.getsInstance().trackAbTimeout("Timeout");
        } else {
            ApiClient.getsInstance().trackAbTimeout("OK");
        }

        Logger.d("Home AB timeout result", "" + (System.currentTimeMillis() - startTime));
        MergeApiRequester.skipRequestId = true;
    }

    public AbTimeoutChecker(String key, long startTime) {
        this.key = key;
        this.startTime = startTime;
    }
}
