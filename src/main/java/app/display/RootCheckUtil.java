package app.display;

import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.concurrent.Executors;

import app.core3.AppState;

/**
 * Starts root checks off the calling thread and results are delivered through RootCallback.
 */
public final class RootCheckUtil {
    public static final Handler mainHandler;
    private static final ArrayList<String> rootApps;

    public interface RootCallback {
    }

    static {
        // Known root management packages
        rootApps = new ArrayList<>();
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
        // Each call creates a new cached thread pool and submits the check to it. The outcome is
        // handed to RootKiller on the main thread.
        Executors.newCachedThreadPool().submit(() -> {
            boolean isRootAvailable = isRootAvailable();
            boolean isRootGiven = isRootAvailable && isRootGiven();
            mainHandler.post(new RootKiller(isRootAvailable, isRootGiven, rootCallback));
        });
    }

    /**
     * True when the device has an su binary in one of Android's system folders, or one of the
     * known root management apps is installed.
     */
    private static boolean isRootAvailable() {
        String[] suPaths = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sbin/su",
                "/vendor/bin/su", "/su/bin/su"};
        for (String suPath : suPaths) {
            if (new File(suPath).exists()) {
                return true;
            }
        }
        PackageManager packageManager = AppState.getApplication().getPackageManager();
        for (String rootApp : rootApps) {
            try {
                packageManager.getPackageInfo(rootApp, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                // not installed
            }
        }
        return false;
    }

    /**
     * True when su runs a command as uid 0. Any failure counts as not granted.
     */
    private static boolean isRootGiven() {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(new String[]{"su", "-c", "id"});
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line = reader.readLine();
                return line != null && line.contains("uid=0");
            }
        } catch (Exception e) {
            return false;
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }
}
