/*
 * Classifies the running device by screen shape and size as a pad, a tall phone, a 3:5 phone or
 * the default. getDeviceType reads the application from AppState and combines three helpers:
 * getScreenRatio (long side over short side, so orientation does not matter), getTabletScreenSize
 * (diagonal in inches) and isPossibleTabletDevice.
 */
package app.product;

import android.app.Application;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.alnoro.wrenda.commonlibrary.data.BaseApplication;

import app.core3.AppState;

public enum DeviceType {
    PAD_3x4,
    PHONE_3_5,
    PHONE_1x2,
    DEFAULT;

    public static DeviceType getDeviceType() {
        BaseApplication application = AppState.getApplication();
        DeviceType deviceType = DEFAULT;
        double tabletScreenSize = getTabletScreenSize(application);
        // Only a 4:3 screen on a possible tablet or a device of at least 6 inches counts as a pad
        if ((!isPossibleTabletDevice(application) && Double.compare(tabletScreenSize, 6.0d) < 0) || Float.compare(getScreenRatio(application), 4.0f / 3.0f) != 0) {
            // The checks run from the longest ratio down. 2340x1080 gives 2.17, which is above
            // 1.78, so PHONE_1x2. 1920x1080 gives exactly 16:9 and 1280x800 gives 1.6, and both
            // return DEFAULT. Lower ratios, including a 4:3 screen that failed the pad test,
            // return PHONE_3_5.
            if (Float.compare(getScreenRatio(application), 16.0f / 9.0f) > 0) {
                return PHONE_1x2;
            }
            if (Float.compare(getScreenRatio(application), 16.0f / 9.0f) <= 0 && Float.compare(getScreenRatio(application), 1.6f) > 0) {
                return deviceType;
            }
            if (Float.compare(getScreenRatio(application), 1.6f) == 0) {
                return deviceType;
            }
            return PHONE_3_5;
        }
        return PAD_3x4;
    }

    public static float getScreenRatio(Application application) {
        DisplayMetrics displayMetrics = application.getResources().getDisplayMetrics();
        float width = displayMetrics.widthPixels;
        float height = displayMetrics.heightPixels;
        return width > height ? width / height : height / width;
    }

    public static double getTabletScreenSize(Application application) {
        try {
            DisplayMetrics displayMetrics = application.getApplicationContext().getResources().getDisplayMetrics();
            // The pixel counts are divided by dpi to get inches. For example, 1080x1920 at 420 dpi
            // gives the square root of 2.57 squared plus 4.57 squared, about 5.25, which is below
            // the 6-inch pad threshold.
            return Math.sqrt(Math.pow(displayMetrics.heightPixels / displayMetrics.ydpi, 2.0d) + Math.pow(displayMetrics.widthPixels / displayMetrics.xdpi, 2.0d));
        } catch (Throwable e) {
            e.printStackTrace();
            // A failure gives 0, which can never reach the 6-inch threshold.
            return 0.0d;
        }
    }

    public static boolean isPossibleTabletDevice(Application application) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) application.getApplicationContext().getSystemService("phone");
            // No telephony radio, or a large or extra large screen layout
            if ((telephonyManager != null ? telephonyManager.getPhoneType() : 0) == 0) {
                return true;
            }
            if ((application.getApplicationContext().getResources().getConfiguration().screenLayout & 15) != 4
                    && (application.getApplicationContext().getResources().getConfiguration().screenLayout & 15) != 3) {
                return false;
            }
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }
}
