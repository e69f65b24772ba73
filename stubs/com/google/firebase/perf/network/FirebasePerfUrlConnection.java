// Stand-in for Firebase Performance Monitoring (com.google.firebase:firebase-perf, not served):
// instrument() hands the connection back unchanged, so requests run as plain URLConnections.
package com.google.firebase.perf.network;

public final class FirebasePerfUrlConnection {
    private FirebasePerfUrlConnection() {
    }

    public static Object instrument(Object connection) {
        return connection;
    }
}
