/*
 * Gates and carries out a hidden debug popup. onPasswordInput either prompts for input through a
 * dialog that calls back into itself, or takes a "password" parameter, hashes it with SHA-256, and
 * opens the popup only when the hex digest equals RemoteConfig.storedLabel. As the popup's
 * listener it writes debug flags to preference stores. It also runs a full local reset: sign-out,
 * cleared identifiers, carts, books, templates, deep-link state, preference files and selections.
 */
package app.common;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import account.AccountManager;
import account.RemoteConfig;

import app.config.PreferencesManager;
import app.core.FacebookUserId;
import app.core3.AppPreferences;
import app.core3.InstalledIdManager;
import app.events.GalleryPageStateCleaner;
import app.gallery.util.Clearable;
import app.gallery.util.SelectionStore;
import app.log.AnalyticsEvents;
import app.log.CryptoUtils;
import app.log.Logger;
import push.PushRegistration;
import app.elrebex.ElreBexPopup;
import app.security.prefs.SecurePreferences;

import com.alnoro.calendar.CALBaseCart;
import com.alnoro.jallator.DeepLinkManager;
import com.alnoro.jallator.PurpleRainApp;
import com.zalrolix.gallerylib.tools.MoreSecurePreferences;
import com.zalrolix.calendar.mode.CALPBCart;
import com.zalrolix.calendar.mode.LayoutTemplateManager;
import com.zalrolix.calendar.mode.IxriTra;
import com.zalrolix.calendar.mode.BookManager;
import com.zalrolix.fplib.workflow.selectphoto.newphoto.NewPhotoCheckUtils;
import com.zalrolix.screens.garlevel.upsell.sylenia.model.MDCardCacheManager;

import java.io.File;

public final class SecretMenuHelper implements ElreBexPopup.PopupListener {
    public FragmentActivity activity;

    public SecretMenuHelper(FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPasswordInput(final String password) {
        // With empty input, a non-cancelable prompt is shown whose Ok button calls this method
        // again with the typed text. Submitting nothing just reopens the prompt.
        if (TextUtils.isEmpty(password)) {
            AlertDialog.Builder editDialogBuilder = new AlertDialog.Builder(activity);
            LinearLayout layout = new LinearLayout(activity);
            final EditText inputEditText = new EditText(activity);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            layoutParams.leftMargin = AppUtils.dipToPixels(10);
            layoutParams.rightMargin = AppUtils.dipToPixels(10);
            inputEditText.setLayoutParams(layoutParams);
            layout.addView(inputEditText);
            inputEditText.setSingleLine();
            inputEditText.setInputType(InputType.TYPE_CLASS_TEXT);
            AlertDialog alert = editDialogBuilder.setTitle("Please input your password")
                    .setCancelable(false)
                    .setView(layout)
                    .setPositiveButton("Ok",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int which) {
                            onPasswordInput(inputEditText.getText().toString());
                        }
                    })
                    .create();
            alert.show();
            return;
        }
        String passwordStr = null;
        if (!TextUtils.isEmpty(password)) {
            // Only the "password" entry of the map from DeepLinkManager.urlGetParameters is used.
            // If that entry is null or empty, the hash check is skipped and no popup opens.
            passwordStr = DeepLinkManager.urlGetParameters(password).get("password");
        }

        // Logs only whether a password was found, never its value.
        Logger.i("showDebugMenu", "password received: " + !TextUtils.isEmpty(passwordStr));

        boolean isPasswordCorrect = false;

        if (!TextUtils.isEmpty(passwordStr)) {
            String hex = CryptoUtils.getSHA256(passwordStr);
            // equals is case-sensitive, so the stored value must use the same hex letter case that
            // getSHA256 produces.
            isPasswordCorrect = hex.equals(RemoteConfig.storedLabel);
        }
        if (isPasswordCorrect) {
            Logger.i("showDebugMenu", "isPasswordMatch");
            showPopup();
        }
    }

    /**
     * Each flag goes to PreferenceStore under a fixed key spelled exactly as shown. A key can only
     * be renamed together with the code that reads it.
     */
    @Override
    public void setDebugFlags(boolean bDisabledLunch, boolean bShowPurchaseEventFlagInExpress, boolean bDisabledSmartyStreetFeature, boolean bDisableBraintreeFeature, boolean bSkipAutoSending) {
        PreferenceStore.instance().putBoolean("DisableCCLuhnTest", bDisabledLunch);
        PreferenceStore.instance().putBoolean("FPPurchaseEventShowEnable", bShowPurchaseEventFlagInExpress);
        PreferenceStore.instance().putBoolean("DisableSmartyStreetFeaturey", bDisabledSmartyStreetFeature);
        PreferenceStore.instance().putBoolean("DisableBraintree", bDisableBraintreeFeature);
        PreferenceStore.instance().putBoolean("SkipAutoSending", bSkipAutoSending);
    }

    /**
     * The overlay URL flag is written to AppPreferences; the other three go to PreferenceStore.
     * resetAppData carries only the AppPreferences flag across its wipe.
     */
    @Override
    public void setOverlayDebugFlags(boolean bShowOverlay, boolean bShowFaceRect,
                                boolean bShowAddressDebugFlag, boolean bShowPayScreenshotMode) {
        PreferenceStore.instance().putBoolean("ShowFaceRectOption", bShowFaceRect);
        AppPreferences.instance().putBoolean("DebugShowOverlayUrl", bShowOverlay);
        PreferenceStore.instance().putBoolean("DebugShowPayScreenshot", bShowPayScreenshotMode);
        PreferenceStore.instance().putBoolean("ShowAddressDebugDialog", bShowAddressDebugFlag);
    }

    @Override
    public void resetAppData() {
        final IxriTra.IxriTraType ixriTraType = IxriTra.IxriTraType.RectangleCalendar;
        final IxriTra.IxriTraType valreBexType = IxriTra.IxriTraType.ValreBex;

        // Sign-out and the in-memory and identifier resets run first. Deleting preference files
        // and clearing the backing store come near the end.
        AccountManager.logoutByUser();
        PreferenceStore.instance().remove("promo_overlay_info");

        InstalledIdManager.writeInstalledId("");
        PushRegistration.setRegisterID(null);
        FacebookUserId.shareInstance().clearAppUserId();

        DeepLinkManager.sharedController().referralCode = "";
        PreferenceStore.instance().putString(DeepLinkManager.REFERRAL_KEY, "");
        PreferenceStore.instance().remove("app_version_code");
        MDCardCacheManager.getInstance().setPCUShown(false);

        AnalyticsEvents.resetUser();
        NewPhotoCheckUtils.INSTANCE.reset();
        GalleryPageStateCleaner.clear();
        BookManager.clearPhotoItemUploadStatus();

        // BookManager instances are per type, so the rectangle calendar type and the ValreBex type
        // are each cleared on their own.
        BookManager.getInstance(ixriTraType).deleteVisibleBooks();
        BookManager.getInstance(valreBexType).deleteVisibleBooks();

        // calCart is captured before the try. The finally block still clears it and resets its
        // cart id after CALPBCart.instance is set to null. Errors inside finally are printed and
        // the reset continues. An exception from the try part still propagates once finally has
        // run, which ends the reset there.
        CALPBCart calCart = CALPBCart.getInstance();
        try {
            CALBaseCart.PromoCode.getInstance().code = "";
            BookManager.getInstance().deleteHiddenBooks();
        } finally {
            try {
                calCart.clearCart2();
                CALPBCart.getInstance().clearCart();
                CALPBCart.setCheckoutClicked(false);
                CALPBCart.instance = null;
                PreferencesManager.instance().remove("appsflyer_data");
                PreferencesManager.instance().remove("cart_gift_recipient");
                PreferencesManager.instance().remove("cart_gift_message");
                PreferencesManager.instance().remove("cart_gift_from");
                calCart.resetCartId();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        LayoutTemplateManager.getInstance(ixriTraType).clearTemplates();
        LayoutTemplateManager.getInstance(valreBexType).clearTemplates();
        PreferencesManager.instance(valreBexType).remove("key_zip_file_name");
        DeepLinkManager.sharedController().clearDeepLinkState();
        PreferenceStore.instance().remove("lauchedoverlayurl_history");

        InstalledIdManager.writeInstalledId("");

        // Each file directly inside shared_prefs and the app data directory is passed to
        // deleteStalePrefs. If either directory cannot be listed, listFiles returns null. The
        // exception from iterating that null is logged, and any remaining directory is skipped.
        try {
            File f_s_p = new File(PurpleRainApp.getLastInstance().getBaseContext()
                    .getFilesDir().getParent() + "/shared_prefs/");
            File f_data = new File(PurpleRainApp.getLastInstance().getBaseContext()
                    .getFilesDir().getParent());
            for (File f : f_s_p.listFiles())
                deleteStalePrefs(f);
            for (File f : f_data.listFiles())
                deleteStalePrefs(f);
        } catch (Exception e) {
            AppLog.error(e.toString());
        }

        // Keep the overlay debug flag across the preference wipe
        boolean bLog = AppPreferences.instance().getBoolean("DebugShowOverlayUrl",
                false);

        // Clears one backing store, picked by the encrypted flag as in
        // PreferenceStore.getStringSet. commit writes synchronously before the next step.
        SecurePreferences preferences = PreferenceStore.instance().store.preferences;
        if (preferences.encrypted) {
            SharedPreferences sharedPrefs = preferences.sharedPrefs;
            if (sharedPrefs != null) {
                sharedPrefs.edit().clear().commit();
            }
        } else {
            MoreSecurePreferences securePrefs = preferences.moreSecurePrefs;
            if (securePrefs != null) {
                securePrefs.prefs.edit().clear().commit();
            }
        }

        // Each registered Clearable is cleared while the shared list's lock is held.
        synchronized (SelectionStore.selectedItems) {
            for (Clearable clearable : SelectionStore.selectedItems)
                clearable.clear();
        }

        AppPreferences.instance().putBoolean("DebugShowOverlayUrl", bLog);
    }

    @Override
    public void showPopup() {
        // The popup gets this helper as its listener, so its controls call back into the flag
        // setters and resetAppData.
        final ElreBexPopup popup = new ElreBexPopup(activity);

        popup.listener = this;
        Activity contextFromView = popup.activity;
        if (contextFromView != null) {
            View findViewById = contextFromView.getWindow().getDecorView().findViewById(android.R.id.content);
            Logger.i("showDebugMenu", "ElreBexPopupWindow show");
            // Posting defers showAtLocation to a later message on the content view's queue. If the
            // popup has no activity, nothing is shown.
            findViewById.post(() -> popup.showAtLocation(findViewById, Gravity.CENTER, 0, 0));
        }
    }

    /**
     * Deletes a regular file whose name contains any listed fragment. The match is by substring,
     * so "secure_prefs.xml" and "old_secure_x" both qualify. Directories and other names are left
     * alone.
     */
    public static void deleteStalePrefs(File f) {
        String s = f.getName();
        if ((s.contains("purlerain_perferences") ||
                s.contains("secure_") ||
                s.contains("pref_autologin") ||
                s.contains("onedrive--pref") ||
                s.contains("clouddrive_pref"))
                && f.exists() && f.isFile())
            f.delete();
    }
}
