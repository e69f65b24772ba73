/*
 * Runnable that RootCheckUtil.isRoot posts to the main thread with the two root-check results; it
 * logs both flags and ends the process when root is both available and granted.
 */
package app.display;

import app.ui.MultiplexCallback;

import android.util.Log;

import com.alnoro.wrenda.commonlibrary.data.BaseApplication;

public final class RootKiller implements Runnable {
    public final boolean isRootAvailable;
    public final boolean isRootGiven;
    public final RootCheckUtil.RootCallback rootCallback;

    public RootKiller(boolean isRootAvailable, boolean isRootGiven, RootCheckUtil.RootCallback rootCallback) {
        this.isRootAvailable = isRootAvailable;
        this.isRootGiven = isRootGiven;
        this.rootCallback = rootCallback;
    }

    @Override
    public final void run() {
        boolean isRootAvailable = this.isRootAvailable;
        boolean isRootGiven = this.isRootGiven;
        RootCheckUtil.RootCallback rootCallback = this.rootCallback;
        Log.i("RootCheckUtil", "isRootAvailable: " + isRootAvailable + " isRootGiven: " + isRootGiven);
        // Both flags must be true. An su binary or root app that does not run a command as uid 0
        // does not end the process.
        boolean rooted = isRootAvailable && isRootGiven;
        ((MultiplexCallback) rootCallback).getClass();
        boolean appVisible = BaseApplication.appVisible;
        // A rooted device terminates the app
        if (rooted) {
            // killProcess is followed by System.exit(1) as a second way to end the process.
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }
}
