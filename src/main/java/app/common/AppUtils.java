/*
 * Static pass-through layer: almost every method forwards its arguments unchanged to one helper in
 * app.colors, app.display, app.launch, app.util6 or the common library's network tools, and
 * returns that helper's result without adding checks of its own. The two browser-info getters are
 * the exception. They hold state in public static fields and fill them lazily from PreferenceStore
 * under the keys acceptHeader and userAgent. Code that changes those preferences must clear the
 * matching field (set it to null or empty), or the getter keeps returning the cached string.
 */
package app.common;

import android.app.Activity;
import android.content.Context;
import android.text.Spanned;
import android.view.View;
import android.widget.NumberPicker;

import androidx.fragment.app.FragmentActivity;

import app.colors.ColorUtils;
import app.colors.EmojiUtils;
import app.display.FileUtils2;
import app.display.ScreenUtils;
import app.launch.PartnerAppPackages;
import app.util6.ClickUtils;

import com.alnoro.wrenda.commonlibrary.tools.network.JsonUtil;
import com.alnoro.wrenda.commonlibrary.tools.network.WebUtils;

import java.io.File;

import org.json.JSONObject;

/**
 * Declared final, so these static forwarders cannot be extended by subclassing.
 */
@Deprecated
public final class AppUtils {
    /**
     * Cached Accept header, public and mutable; a null or empty value makes the next
     * getBrowserInfoAcceptHeader call reload it from the store.
     */
    public static String acceptHeader = null;
    /**
     * Cached user agent, following the same reload rule through getBrowserInfoUserAgent.
     */
    public static String userAgent = null;

    public static void autoHideSoftKeyboardTouchOutSide(Activity activity, View view) {
        ScreenUtils.autoHideSoftKeyboardTouchOutSide(activity, view);
    }

    public static int colorWithHexString(String str) {
        return ColorUtils.colorWithHexString(str);
    }

    public static int dipToPixels(int i) {
        return ScreenUtils.dp2px(i);
    }

    public static Spanned fromHtml(String html) {
        return WebUtils.fromHtml(html);
    }

    public static String getAppFullVersion(Context context) {
        // Fully qualified because this class's own simple name AppUtils would otherwise shadow the
        // app.util6 class.
        return app.util6.AppUtils.getAppFullVersion(context);
    }

    public static String getBrowserInfoAcceptHeader() {
        // Reloads on null or empty. When the preference is missing, the default null is cached, so
        // each later call queries PreferenceStore again until a value is saved; an empty stored
        // string is likewise reread every time.
        if (acceptHeader == null || (acceptHeader != null && acceptHeader.isEmpty())) {
            acceptHeader = PreferenceStore.instance().getString("acceptHeader", null);
        }
        return acceptHeader;
    }

    public static String getBrowserInfoUserAgent() {
        // Same rule as the Accept header: only a non-empty cached value skips the store lookup.
        if (userAgent == null || (userAgent != null && userAgent.isEmpty())) {
            userAgent = PreferenceStore.instance().getString("userAgent", null);
        }
        return userAgent;
    }

    public static File getExternalCacheDir(Context context) {
        return FileUtils2.getCacheDir(context);
    }

    public static String getReadableOsInfo() {
        return ScreenUtils.getReadableOsInfo();
    }

    public static int getScreenWidth(FragmentActivity fragmentActivity) {
        return ScreenUtils.getScreenWidth(fragmentActivity);
    }

    public static int getStatusHeight(Context context) {
        return ScreenUtils.getStatusHeight(context);
    }

    public static void hideSoftKeyboard(Context context, View view) {
        ScreenUtils.hideSoftKeyboard(context, view);
    }

    public static void hideSoftKeyboard(Activity activity) {
        ScreenUtils.hideSoftKeyboard(activity);
    }

    public static void hideStatusBar(Context context) {
        ScreenUtils.hideStatusBar(context);
    }

    public static boolean isExternalStorageRemovable() {
        return FileUtils2.isExternalStorageRemovable();
    }

    public static boolean isFCUKInstalled(final Context context) {
        return PartnerAppPackages.isFCUKInstalled(context);
    }

    public static boolean isFPInstalled(final Context context) {
        return PartnerAppPackages.isFPInstalled(context);
    }

    public static boolean isFastDoubleClick() {
        return ClickUtils.isFastDoubleClick();
    }

    public static boolean isGiftInstalled(final Context context) {
        return PartnerAppPackages.isGiftInstalled(context);
    }

    public static boolean isInkUSInstalled(final Context context) {
        return PartnerAppPackages.isInkUSInstalled(context);
    }

    public static boolean isNetworkAvailable(Context context) {
        return WebUtils.isNetworkAvailable(context);
    }

    public static boolean isPBInstalled(final Context context) {
        return PartnerAppPackages.isPBInstalled(context);
    }

    public static boolean isPTInstalled(final Context context) {
        return PartnerAppPackages.isPTInstalled(context);
    }

    public static boolean isPoorDevice(Context context) {
        return ScreenUtils.isPoorDevice(context);
    }

    public static boolean isScreenLandScape(FragmentActivity fragmentActivity) {
        // The target spells Landscape with a lower-case s, unlike this wrapper's name, which
        // matters when searching for callers.
        return ScreenUtils.isScreenLandscape(fragmentActivity);
    }

    public static boolean optBoolean(JSONObject jSONObject, String str, boolean z) {
        return JsonUtil.optBoolean(jSONObject, str, z);
    }

    public static String removeEmoji(String str) {
        return EmojiUtils.removeEmoji(str);
    }

    public static JSONObject replaceKeyOfCDNUrl(JSONObject jSONObject) {
        return WebUtils.replaceKeyOfCDNUrl(jSONObject);
    }

    public static void setDividerColor(NumberPicker numberPicker, Context context) {
        ColorUtils.setDividerColor(numberPicker, context);
    }

    public static void setWindowStatusBarColor(Activity activity, int i) {
        ScreenUtils.setWindowStatusBarColor(activity, i);
    }

    public static int sp2px(float f) {
        return ScreenUtils.sp2px(f);
    }
}
