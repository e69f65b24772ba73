/*
 * Creates one shared MainThreadEventBus on the first getDefault call and returns that same
 * instance on every later call.
 */
package app.util2;

import app.eventbus.MainThreadEventBus;

public final class DefaultInstanceHolder {

    public static MainThreadEventBus instance;

    public static MainThreadEventBus getDefault() {
        if (instance == null) {
            instance = new MainThreadEventBus();
        }
        return instance;
    }

}
