package app.ui;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import account.RemoteConfig;
import com.alnoro.jallator.workflow.pages.upsell.UpsellManager;
import com.zalrolix.views.LiveBannerView;

import org.json.JSONObject;

/**
 * Short helpers shared by many screens: starting a fragment transaction, placing a live banner,
 * building a query prefix, and the switches that the screens read (My Deals, Amplitude).
 */
public final class FragmentTransactions {

    private FragmentTransactions() {
    }

    /** A new transaction on the given manager; both arguments name the same manager. */
    public static FragmentTransaction beginTransaction(FragmentManager checked, FragmentManager fragmentManager) {
        checked.getClass();
        return fragmentManager.beginTransaction();
    }

    public static FragmentTransaction begin(FragmentManager checked, FragmentManager fragmentManager) {
        return beginTransaction(checked, fragmentManager);
    }

    public static FragmentTransaction newTransaction(FragmentManager checked, FragmentManager fragmentManager) {
        return beginTransaction(checked, fragmentManager);
    }

    public static FragmentTransaction createTransaction(FragmentManager checked, FragmentManager fragmentManager) {
        return beginTransaction(checked, fragmentManager);
    }

    /**
     * Sets the placeholder's visibility and fills the banner view from its JSON config with the
     * given layout params. The caller adds the banner view to its layout.
     */
    public static void setupLiveBanner(View placeholder, int placeholderVisibility, LiveBannerView bannerView,
                                       JSONObject bannerConfig, ViewGroup.LayoutParams layoutParams) {
        placeholder.setVisibility(placeholderVisibility);
        bannerView.setLayoutParams(layoutParams);
        bannerView.setBanner(bannerConfig);
    }

    public static void bindLiveBanner(View placeholder, int placeholderVisibility, LiveBannerView bannerView,
                                      JSONObject bannerConfig, ViewGroup.LayoutParams layoutParams) {
        setupLiveBanner(placeholder, placeholderVisibility, bannerView, bannerConfig, layoutParams);
    }

    public static void showLiveBanner(View placeholder, int placeholderVisibility, LiveBannerView bannerView,
                                      JSONObject bannerConfig, ViewGroup.LayoutParams layoutParams) {
        setupLiveBanner(placeholder, placeholderVisibility, bannerView, bannerConfig, layoutParams);
    }

    public static void showBanner(View placeholder, int placeholderVisibility, LiveBannerView bannerView,
                                  JSONObject bannerConfig, ViewGroup.LayoutParams layoutParams) {
        setupLiveBanner(placeholder, placeholderVisibility, bannerView, bannerConfig, layoutParams);
    }

    public static void applyBanner(View placeholder, int placeholderVisibility, LiveBannerView bannerView,
                                   JSONObject bannerConfig, ViewGroup.LayoutParams layoutParams) {
        setupLiveBanner(placeholder, placeholderVisibility, bannerView, bannerConfig, layoutParams);
    }

    public static void applyLiveBanner(View placeholder, int placeholderVisibility, LiveBannerView bannerView,
                                       JSONObject bannerConfig, ViewGroup.LayoutParams layoutParams) {
        setupLiveBanner(placeholder, placeholderVisibility, bannerView, bannerConfig, layoutParams);
    }

    public static void addBanner(View placeholder, int placeholderVisibility, LiveBannerView bannerView,
                                 JSONObject bannerConfig, ViewGroup.LayoutParams layoutParams) {
        setupLiveBanner(placeholder, placeholderVisibility, bannerView, bannerConfig, layoutParams);
    }

    /** The five parts appended in order. */
    public static StringBuilder newBuilder(String first, String second, String third, String fourth, String fifth) {
        StringBuilder builder = new StringBuilder();
        builder.append(first);
        builder.append(second);
        builder.append(third);
        builder.append(fourth);
        builder.append(fifth);
        return builder;
    }

    /**
     * The server's address correction action (1 silently, 2 with notice, 3 error message,
     * 4 ignore, 5 error message loop) as the rule's action code; any other value gives 0 (none).
     */
    public static int parseAction(int action) {
        return action >= 1 && action <= 5 ? action : 0;
    }

    public static boolean isAmplitudeEnabled() {
        return RemoteConfig.isAmplitudeEnable();
    }

    /** Whether My Deals (GarleVel) is on for this user. */
    public static boolean isGarleVel() {
        return UpsellManager.isGarleVelEnabled();
    }

    public static boolean isSessionActive() {
        return isGarleVel();
    }

    public static boolean isEnabled() {
        return isGarleVel();
    }

    public static boolean isActive() {
        return isGarleVel();
    }

    public static boolean isFeatureEnabled() {
        return isGarleVel();
    }

    public static boolean isUpsellEnabled() {
        return isGarleVel();
    }

    public static boolean isAddressVerificationEnabled() {
        return isGarleVel();
    }

    public static boolean isRefreshAllowed() {
        return isGarleVel();
    }

    public static boolean hasPendingTransactions() {
        return isGarleVel();
    }

    public static boolean isSafeToCommit() {
        return isGarleVel();
    }

    public static boolean isRestricted() {
        return isGarleVel();
    }
}
