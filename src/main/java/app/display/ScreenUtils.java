/*
 * Static helpers that classify the device, measure the screen, convert units, and control the soft
 * keyboard and system bars. Tablet detection is computed once and kept in tabletCache.
 * checkDeviceType combines that guess with the diagonal size from getTabletScreenSize and the
 * aspect ratio from getScreenRatio to pick a ScreenType. dp2px and sp2px read the application's
 * display metrics through AppState, so the Context arguments of their wrapper overloads are
 * ignored. The shaking flag stops a second shake animation from starting while one is still
 * running.
 */
package app.display;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Size;
import android.util.SizeF;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.window.layout.WindowMetricsCalculator;

import com.zalrolix.fpuk.R;

import androidx.core.content.ContextCompat;
import app.core3.AppState;
import app.log.Logger;

/**
 * Lint's hardware-identifier warning is suppressed for the Build.SERIAL and android_id reads
 * further down.
 */
@SuppressLint({"HardwareIds"})
public final class ScreenUtils {
    // Stays null until isPossibleTabletDevice completes once, then holds that answer for the
    // process; a failed check leaves it null so the next call tries again. No lock guards it.
    public static Boolean tabletCache;

    // ratio is mutable state on a single shared constant: checkDeviceType writes "16/9" or "16/10"
    // only into DEFAULT, so DEFAULT keeps whatever the last call stored, and the other constants
    // leave it null.
    public enum ScreenType {
        PAD_3x4,
        PHONE_3_5,
        PHONE_1x2,
        DEFAULT;

        public String ratio;
    }

    // A phone type of 0 (PHONE_TYPE_NONE, no telephony radio) counts as a tablet. Otherwise the
    // screenLayout size bits (mask 15) must be 4 (xlarge) or 3 (large). Any Throwable returns
    // false and caches nothing.
    public static boolean isPossibleTabletDevice(Context context) {
        boolean z = false;
        try {
            if (tabletCache == null) {
                if (((TelephonyManager) context.getSystemService("phone")).getPhoneType() == 0) {
                    tabletCache = Boolean.valueOf(true);
                    return true;
                }
                if ((context.getResources().getConfiguration().screenLayout & 15) == 4 || (context.getResources().getConfiguration().screenLayout & 15) == 3) {
                    z = true;
                }
                tabletCache = Boolean.valueOf(z);
            }
            return tabletCache.booleanValue();
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean isPossibleTabletDevice(Application context) {
        return isPossibleTabletDevice(context.getApplicationContext());
    }

    // Diagonal in inches, from pixels divided by the physical dpi on each axis. Example: 1080 by
    // 2340 px at 400 dpi gives 2.7 and 5.85 inches, so sqrt(7.29 + 34.22) is about 6.44. Returns 0
    // on failure.
    public static double getTabletScreenSize(Application context) {
        double tabScreenSize = 0.0d;
        try {
            DisplayMetrics dm = context.getApplicationContext().getResources().getDisplayMetrics();
            float xInches = ((float) dm.widthPixels) / dm.xdpi;
            float yInches = ((float) dm.heightPixels) / dm.ydpi;
            tabScreenSize = Math.sqrt(Math.pow((double) xInches, 2.0d) + Math.pow((double) yInches, 2.0d));
        } catch (Throwable e) {
            e.printStackTrace();
            return tabScreenSize;
        }
        return tabScreenSize;
    }

    public static Size getScreenSize(Context activity) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        return new Size(dm.widthPixels, dm.heightPixels);
    }

    public static SizeF getRealScreenSize() {
        DisplayMetrics dm = AppState.getApplication().getResources().getDisplayMetrics();
        return new SizeF((float) dm.widthPixels, (float) dm.heightPixels);
    }

    public static com.alnoro.wrenda.commonlibrary.model.SizeF getRealScreenSize(Application activity) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        return new com.alnoro.wrenda.commonlibrary.model.SizeF((float) dm.widthPixels, (float) dm.heightPixels);
    }

    // Long side over short side, so the result is at least 1 in either orientation. Example: 1080
    // by 2340 gives 2340 / 1080, about 2.17.
    public static float getScreenRatio(Application activity) {
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        float screenHeigth = (float) displayMetrics.widthPixels;
        float screenHeight = (float) displayMetrics.heightPixels;
        if (screenHeigth > screenHeight) {
            return screenHeigth / screenHeight;
        }
        return screenHeight / screenHeigth;
    }

    @NonNull
    public static ScreenType checkDeviceType(Application activity) {
        // A null application yields PHONE_3_5 without measuring anything.
        ScreenType currentType = ScreenType.PHONE_3_5;
        if (activity == null) {
            return currentType;
        }
        double screenSize = getTabletScreenSize(activity);
        boolean isTabletDevice = isPossibleTabletDevice(activity);
        // PAD_3x4 needs a tablet guess or a diagonal of at least 6 inches, plus a ratio within 0.1
        // of 4:3. Example: 1536 by 2048 gives exactly 1.333 and qualifies.
        if (isTabletDevice || Double.compare(screenSize, 6.0d) >= 0) {
            boolean closeToStandardRatio = ((float) Math.abs(1.3333334f - getScreenRatio(activity))) < 0.1f;
            if (closeToStandardRatio) {
                return ScreenType.PAD_3x4;
            }
        }
        // Ratios above 16:9 (1.7778) are tall phones. Example: the 1080 by 2340 screen, at 2.17,
        // becomes PHONE_1x2 even though its diagonal passes the 6-inch test.
        int compare = Float.compare(getScreenRatio(activity), 1.7777778f);
        if (compare > 0) {
            currentType = ScreenType.PHONE_1x2;
        } else {
            if (compare <= 0) {
                // Ratios above 1.6 and up to 16:9 map to DEFAULT with "16/9", exactly 1.6 (1280 by
                // 800) to DEFAULT with "16/10", and anything lower to PHONE_3_5.
                int compareNarrow = Float.compare(getScreenRatio(activity), 1.6f);
                if (compareNarrow > 0) {
                    currentType = ScreenType.DEFAULT;
                    currentType.ratio = "16/9";
                } else if (compareNarrow == 0) {
                    currentType = ScreenType.DEFAULT;
                    currentType.ratio = "16/10";
                } else {
                    currentType = ScreenType.PHONE_3_5;
                }
            } else {
                currentType = ScreenType.PHONE_3_5;
            }
        }
        return currentType;
    }

    // Anything below 320 dpi (xhdpi) counts as low resolution.
    public static boolean isLowResolutionDevice(Context ctx) {
        return ctx.getResources().getDisplayMetrics().densityDpi < 320;
    }

    public static boolean isScreenLandscape(Context activity) {
        boolean z = false;
        if (activity == null) {
            return false;
        }
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            z = true;
        }
        return z;
    }

    // ctx is unused; the conversion uses the application's metrics.
    public static int dipToPixels(Context ctx, float inDips) {
        return dp2px(inDips);
    }

    public static boolean shaking = false;

    public static void shakeTheMessage(Context ctx, final View targetView, int dp, long duration) {
        // A call made while a shake is running is ignored; the flag is set when the animation
        // starts and cleared when it ends.
        if (!shaking) {
            // The vibration lasts as long as the animation.
            int distance = dipToPixels(ctx, (float) dp);
            ((Vibrator) ctx.getSystemService("vibrator")).vibrate(duration);
            AnimatorSet animatorSet = new AnimatorSet();
            float startX = targetView.getX();
            // The x keyframes go start, +d, -d, +d/2, -d/2, back to start. Example: 10 dp at
            // density 3 gives d = 30, so x swings +30, -30, +15, -15, 0. The integer halving drops
            // any odd pixel.
            animatorSet.playTogether(new Animator[]{ObjectAnimator.ofFloat(targetView, "x", new float[]{startX, ((float) distance) + startX, startX - ((float) distance), ((float) (distance / 2)) + startX, startX - ((float) (distance / 2)), startX})});
            animatorSet.setDuration(duration);
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public final void onAnimationStart(Animator animation) {
                    ScreenUtils.shaking = true;
                }

                @Override
                public final void onAnimationRepeat(Animator animation) {
                }

                @Override
                public final void onAnimationEnd(Animator animation) {
                    ScreenUtils.shaking = false;
                }

                @Override
                public final void onAnimationCancel(Animator animation) {
                }
            });
            animatorSet.start();
        }
    }

    public static int getDimensionPixelSize(Application application, int idRes) {
        return application.getResources().getDimensionPixelSize(idRes);
    }

    // Returns 0 for a non-Activity context; otherwise gives the current window bounds from Jetpack
    // WindowMetricsCalculator rather than the full display.
    public static int getScreenHeight(Context activity) {
        if (!(activity instanceof Activity)) {
            return 0;
        }
        return WindowMetricsCalculator.getOrCreate().computeCurrentWindowMetrics((Activity) activity).getBounds().height();
    }

    public static int getScreenWidth(Context activity) {
        if (!(activity instanceof Activity)) {
            return 0;
        }
        return WindowMetricsCalculator.getOrCreate().computeCurrentWindowMetrics((Activity) activity).getBounds().width();
    }

    public static int getStatusHeight(Context activity) {
        Rect localRect = new Rect();
        // A ContextWrapper is unwrapped by one level only, to reach an Activity as its base
        // context; any other context leaves the rectangle at zero.
        if (activity instanceof Activity) {
            ((Activity) activity).getWindow().getDecorView().getWindowVisibleDisplayFrame(localRect);
        } else if (activity instanceof ContextWrapper) {
            Context bc = ((ContextWrapper) activity).getBaseContext();
            if (bc instanceof Activity) {
                ((Activity) bc).getWindow().getDecorView().getWindowVisibleDisplayFrame(localRect);
            }
        }
        int statusHeight = localRect.top;
        if (statusHeight <= 0) {
            // Fall back to the system dimension when the visible frame gives no offset
            try {
                int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
                if (resourceId > 0) {
                    statusHeight = activity.getResources().getDimensionPixelSize(resourceId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return statusHeight;
    }

    // The context is cast straight to Activity, so any other context throws. Returns true when the
    // visible frame starts below the top edge.
    public static boolean isStatusBarShown(Context activity) {
        Rect r = new Rect();
        ((Activity) activity).getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        return r.top != 0;
    }

    public static boolean isPoorDevice(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memInfo);
        // Total RAM is shifted to MiB, and only more than 1024 MiB counts as not poor. Example: 3
        // GiB gives 3072, so false; exactly 1 GiB counts as poor.
        if (memInfo.totalMem > 0) {
            if (memInfo.totalMem >> 20 > 1024) {
                return false;
            }
            return true;
        } else if (context.getResources().getDisplayMetrics().densityDpi >= 320) {
            return false;
        } else {
            return true;
        }
    }

    // Logs available memory and the low-memory threshold in MiB, then returns the system's own
    // lowMemory flag.
    public static boolean isLowMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        Logger.i("memtest", "memory available:" + (mi.availMem >> 20) + "M");
        Logger.i("memtest", "memory low:" + mi.lowMemory);
        Logger.i("memtest", "memory low limit:" + (mi.threshold >> 20) + "M");
        return mi.lowMemory;
    }

    // Shortest side in dp divided by a 360 dp baseline. Example: 1080 px at density 3 is 360 dp,
    // giving 1.0.
    public static float getWidthDensityRatio() {
        DisplayMetrics displayMetrics = AppState.getApplication().getResources().getDisplayMetrics();
        return ((float) Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels)) / displayMetrics.density / 360.0f;
    }

    // Scales size by the width in dp over a 640 dp (landscape) or 360 dp (portrait) baseline, then
    // converts to px. Example: portrait, 1080 px at density 3, size 16 gives 16 dp, which is 48
    // px. The ratio uses ctx's metrics, but the conversion uses the application's.
    public static int getAdaptiveSize(Context ctx, float size) {
        boolean isLandscape = isScreenLandscape(ctx);
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        return dp2px((((float) dm.widthPixels) / dm.density) / (isLandscape ? 640.0f : 360.0f) * size);
    }

    public static String getDeviceSerialNumber(Context ctx) {
        try {
            String sid = Build.SERIAL;
            // If the serial is empty or unknown, the android_id setting is returned instead. Any
            // exception returns null.
            if (TextUtils.isEmpty(sid) || Build.UNKNOWN.equals(sid)) {
                return Settings.Secure.getString(ctx.getContentResolver(), "android_id");
            }
            return sid;
        } catch (Exception e) {
            return null;
        }
    }

    // A null context returns an empty string instead of querying settings.
    public static String getAndroidID(Context ctx) {
        if (ctx != null) {
            return Settings.Secure.getString(ctx.getContentResolver(), "android_id");
        }
        return "";
    }

    // Unit 1 is COMPLEX_UNIT_DIP, and the cast truncates. Example: 10.3 dp at density 1.5 is
    // 15.45, which becomes 15.
    public static int dp2px(float dpValue) {
        return (int) TypedValue.applyDimension(1, dpValue, AppState.getApplication().getResources().getDisplayMetrics());
    }

    public static int sp2px(float spValue) {
        // Adding 0.5 before the cast rounds positive values half up. Example: 14 sp at
        // scaledDensity 2.625 is 36.75 + 0.5, which becomes 37.
        return (int) ((spValue * AppState.getApplication().getResources().getDisplayMetrics().scaledDensity) + 0.5f);
    }

    public static int dipToPixels(float inDips) {
        return dp2px(inDips);
    }

    // ctx is unused; the application's scaledDensity applies.
    public static int sp2px(Context ctx, float spValue) {
        return sp2px(spValue);
    }

    public static DisplayMetrics getDisplayMetrics(@NonNull FragmentActivity activity) {
        return activity.getResources().getDisplayMetrics();
    }

    @NonNull
    public static Resources getLocalizedResources(Context context) {
        Configuration conf = context.getResources().getConfiguration();
        // The configuration is copied before setLocale so the caller's context keeps its own
        // locale. Only the returned Resources use the country locale.
        conf = new Configuration(conf);
        conf.setLocale(AppState.getCountry().locale);
        return context.createConfigurationContext(conf).getResources();
    }

    // Walks the whole view tree: every view except an EditText, containers included, gets a
    // listener that hides the keyboard. This replaces any OnTouchListener already set on those
    // views. Returning false lets the touch reach normal handling.
    public static void autoHideSoftKeyboardTouchOutSide(final Activity activity, View view) {
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    ScreenUtils.hideSoftKeyboard(activity);
                    return false;
                }
            });
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                autoHideSoftKeyboardTouchOutSide(activity, ((ViewGroup) view).getChildAt(i));
            }
        }
    }

    // Every exception is swallowed, including the NullPointerException thrown when no view has
    // focus.
    public static void hideSoftKeyboard(Activity activity) {
        try {
            ((InputMethodManager) activity.getSystemService("input_method")).hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
        }
    }

    public static void hideSoftKeyboard(Context activity, View view) {
        // Skipped for a null or detached view, because there is no window token to hide from.
        if (view != null && view.getWindowToken() != null) {
            try {
                ((InputMethodManager) activity.getSystemService("input_method")).hideSoftInputFromWindow(view.getWindowToken(), 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void showSoftKeyboard(Context activity, View view) {
        // Shows the keyboard only if the view takes focus, then waits 100 ms; flag 1 is
        // SHOW_IMPLICIT.
        if (view != null && view.requestFocus()) {
            view.postDelayed(() -> ((InputMethodManager) activity.getSystemService("input_method")).showSoftInput(view, 1), 100L);
        }
    }

    public static void toggleSoftKeyboard(Context activity) {
        try {
            ((InputMethodManager) activity.getSystemService("input_method")).toggleSoftInput(2, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void hideStatusBar(Context context) {
        // The context must be an Activity or this cast throws; the status bar is also made
        // transparent.
        Window window = ((Activity) context).getWindow();
        View decorView = window.getDecorView();
        if (decorView != null) {
            // Immersive sticky full screen: hides status and navigation bars
            decorView.setSystemUiVisibility(5894);
        }
        window.setStatusBarColor(ContextCompat.getColor(context, android.R.color.transparent));
    }

    // The argument is a color resource id, resolved through ContextCompat; any failure is printed
    // and the window is left as it was.
    public static void setWindowStatusBarColor(Activity activity, int colorResId) {
        try {
            Window window = activity.getWindow();
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
            window.addFlags(Integer.MIN_VALUE);
            window.setStatusBarColor(ContextCompat.getColor(activity, colorResId));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setWindowStatusBarColorByColorValue(Activity activity, int colorValue) {
        try {
            Window window = activity.getWindow();
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
            window.addFlags(Integer.MIN_VALUE);
            window.setStatusBarColor(colorValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showStatusAndNavBar(Context context) {
        Window window = ((Activity) context).getWindow();
        View decorView = window.getDecorView();
        if (decorView != null) {
            // Stable layout drawn behind the status bar
            decorView.setSystemUiVisibility(1280);
        }
        // Restores the app's dark primary color on the status bar.
        window.setStatusBarColor(ContextCompat.getColor(context, R.color.dark_primary_color));
    }

    // Builds "Android:<SDK level>,<manufacturer>:<model>:<device>"; getReadableOsInfo below uses
    // the release string instead of the SDK level.
    public static String getOSInfo() {
        return "Android:" + Build.VERSION.SDK_INT + "," + Build.MANUFACTURER + ":" + Build.MODEL + ":" + Build.DEVICE;
    }

    public static String getReadableOsInfo() {
        return "Android:" + Build.VERSION.RELEASE + "," + Build.MANUFACTURER + ":" + Build.MODEL + ":" + Build.DEVICE;
    }
}
