package app.display;

import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.widget.x0_2;

import java.util.ArrayList;
import java.util.concurrent.Executors;

/**
 * Starts root checks off the calling thread and results are delivered through RootCallback.
 */
public final class RootCheckUtil {
    public static final Handler mainHandler;

    public interface RootCallback {
    }

    static {
        // Known root management packages
        ArrayList<String> rootApps = new ArrayList<>();
        mainHandler = new Handler(Looper.getMainLooper());
        rootApps.add("com.thirdparty.superuser");
        rootApps.add("eu.chainfire.supersu");
        rootApps.add("com.noshufou.android.su");
        rootApps.add("com.koushikdutta.superuser");
        rootApps.add("com.zachspong.temprootremovejb");
        rootApps.add("com.ramdroid.appquarantine");
        rootApps.add("com.topjohnwu.magisk");
    }

    public static void isRoot(RootCallback rootCallback) {
        // Each call creates a new cached thread pool and submits the check to it.
        Executors.newCachedThreadPool().submit(new x0_2(rootCallback, 25));
    }
}
