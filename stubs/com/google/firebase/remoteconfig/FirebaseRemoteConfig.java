// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config, not served): there is no
// config server here, so nothing is ever fetched and activate() has nothing to apply; the app keeps
// its own defaults.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /** Completes with false: no fetched values are waiting to replace the active ones. */
    public Task<Boolean> activate() {
        return Tasks.forResult(false);
    }
}
