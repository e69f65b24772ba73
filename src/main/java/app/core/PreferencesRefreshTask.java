/*
 * Posted with a delay by RetryCondition; calls fetchMergedData for the preferences key alone, with
 * all four flags false and no listener.
 */
package app.core;

import java.util.ArrayList;

/** Requests the preferences data again. */
public final class PreferencesRefreshTask implements Runnable {
    public final MergeApiRequester host;

    public PreferencesRefreshTask(MergeApiRequester host) {
        this.host = host;
    }

    @Override
    public final void run() {
        ArrayList keys = new ArrayList();
        keys.add("preferences");
        host.fetchMergedData(false, false, false, false, keys, null);
    }
}
