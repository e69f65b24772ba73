package app.display;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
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
        // Each call creates a new cached thread pool and submits the check to it. The outcome is
        // handed to RootKiller on the main thread.
        Executors.newCachedThreadPool().submit(() -> {
            boolean isRootAvailable = isRootAvailable();
            boolean isRootGiven = isRootAvailable && isRootGiven();
            mainHandler.post(new RootKiller(isRootAvailable, isRootGiven, rootCallback));
        });
    }

    /**
     * True when an su binary lies in one of the PATH directories.
     */
    private static boolean isRootAvailable() {
        String path = System.getenv("PATH");
        if (path == null) {
            return false;
        }
        for (String dir : path.split(":")) {
            if (new File(dir, "su").exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when su runs a command as uid 0. Any failure counts as not granted.
     */
    private static boolean isRootGiven() {
        try {
            Process process = Runtime.getRuntime().exec(new String[]{"su", "-c", "id"});
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = reader.readLine();
            reader.close();
            return line != null && line.contains("uid=0");
        } catch (Exception e) {
            return false;
        }
    }
}
