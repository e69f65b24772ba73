package com.alnoro.jallator.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Observable;

/**
 * Receives the connectivity-change broadcast while a screen has it registered, and tells every
 * observer of the shared observable; the observers check the network themselves.
 */
public class NetConnectionChangedReceiver extends BroadcastReceiver {
    private static final ConnectionObservable observable = new ConnectionObservable();

    public static Observable getObservable() {
        return observable;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        observable.connectionChanged(intent);
    }

    public static final class ConnectionObservable extends Observable {
        public void connectionChanged(Object data) {
            setChanged();
            notifyObservers(data);
        }
    }
}
