// Stand-in for Firebase Performance Monitoring (com.google.firebase:firebase-perf, not served):
// enqueue() runs the OkHttp call as it is, without traces.
package com.google.firebase.perf.network;

import okhttp3.Call;
import okhttp3.Callback;

public final class FirebasePerfOkHttpClient {
    private FirebasePerfOkHttpClient() {
    }

    public static void enqueue(Call call, Callback callback) {
        call.enqueue(callback);
    }
}
