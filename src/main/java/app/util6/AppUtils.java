/*
 * Static helpers for package version text, the running application object, main-thread checks,
 * dotted version comparison and restarting the launcher task. Version lookups catch a missing
 * package and fall back to a fixed value, and getApplication returns null when its reflective call
 * fails.
 */
package app.util6;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import app.toggle.EventTracker;

public final class AppUtils {

  public static String getAppFullVersion(Context context) {
    PackageInfo pi = null;
    try {
      pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

      // Example: versionName 2.3.1 with versionCode 45 gives "2.3.1 (45)"; a missing package gives
      // "unknown".
      return pi.versionName + " (" + pi.versionCode + ")";
    }
    catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    return "unknown";
  }

  public static Application getApplication() {
    Application app = null;
    try {
      // Loads a fixed class by name and calls its static no-argument getLastInstance; any
      // reflection failure is printed and leaves null.
      String app_last_instance_class = "com.alnoro.jallator.PurpleRainApp";
      Class<?> pr_class = Class.forName(app_last_instance_class);
      Method get_last_instance_method = pr_class.getMethod("getLastInstance");
      app = (Application) get_last_instance_method.invoke(null);
    }
    catch (ClassNotFoundException | InvocationTargetException | NoSuchMethodException | IllegalAccessException ex) {
      ex.printStackTrace();
    }
    return app;
  }

  public static String getVersionName(final Context context) {
    try {
      final PackageManager packageManager = context.getPackageManager();
      final PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
      return packInfo.versionName;
    }
    catch (final PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    return null;
  }

  public static boolean isMainThread(){
    // myLooper is null on a thread without a looper, so such threads also get false.
    return Looper.getMainLooper() == Looper.myLooper();
  }

  /**
   * Compares the installed version with the given one over at most three dotted numeric parts and
   * returns true when installed is newer or equal. Example: 5.2.0 against 5.1.9 is true at the
   * second part; 5.2.0 against 5.2.1 is false at the third. Reaching a missing or non-numeric
   * part, or a null installed version, throws inside the try and yields false.
   */
  public static boolean isSupportVersion(final Context context, final String version) {
    boolean isSupport = false;
    try {
      final String sysAppVersion = getVersionName(context);

      final String[] arr1 = sysAppVersion.split("\\.");
      final String[] arr2 = version.split("\\.");
      // The do-while(false) body runs once, and each decided comparison leaves it with break.
      do {
        if (Integer.parseInt(arr1[0]) > Integer.parseInt(arr2[0])) {
          isSupport = true;
          break;
        }
        if (Integer.parseInt(arr1[0]) < Integer.parseInt(arr2[0])) {
          isSupport = false;
          break;
        }

        if (Integer.parseInt(arr1[1]) > Integer.parseInt(arr2[1])) {
          isSupport = true;
          break;
        }
        if (Integer.parseInt(arr1[1]) < Integer.parseInt(arr2[1])) {
          isSupport = false;
          break;
        }

        if (Integer.parseInt(arr1[2]) >= Integer.parseInt(arr2[2])) {
          isSupport = true;
          break;
        }
      }
      while (false);
    }
    catch (final Exception e) {
      e.printStackTrace();
    }
    return isSupport;
  }

  //以新任务栈重启应用的启动页
  public static void launchMainLauncherActivity(Context activity) {
    // Records a tracked error first, so every forced return home is logged.
    EventTracker.getInstance().trackError(new RuntimeException("ForceToHome"), "AndroidForceToHome");
    final Intent i = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
    // getLaunchIntentForPackage returns null when the package has no launcher activity, which
    // makes getComponent throw; otherwise the new task is cleared and started with the launcher as
    // its root.
    activity.startActivity(Intent.makeRestartActivityTask(i.getComponent()));
  }

}
