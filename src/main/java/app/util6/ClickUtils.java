/*
 * Debounces taps using two static timestamps and the system double-tap timeout.
 */
package app.util6;

import android.view.ViewConfiguration;

public final class ClickUtils {

  public static long lastClickTime;
  public static long lastDoubleClickTime;


  public static boolean isFastClick() {
    long now = System.currentTimeMillis();
    long diff = now - lastClickTime;
    // Stamped on every call, so steady taps 200 ms apart keep returning true when the timeout is
    // 300 ms.
    lastClickTime = now;
    return diff > 0 && diff < ViewConfiguration.getDoubleTapTimeout();
  }

  public static boolean isFastDoubleClick() {
    long now = System.currentTimeMillis();
    long diff = now - lastDoubleClickTime;
    // Only a slow tap moves the timestamp, so every tap within the timeout of the last accepted
    // one returns true.
    if (0 < diff && diff < ViewConfiguration.getDoubleTapTimeout()) {
      return true;
    }
    lastDoubleClickTime = now;
    return false;
  }

  public static void setLastClickTime(long lastClickTime) {
    ClickUtils.lastClickTime = lastClickTime;
  }
}
