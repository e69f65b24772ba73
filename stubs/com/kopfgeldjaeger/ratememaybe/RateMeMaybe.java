// Stand-in for RateMeMaybe (com.kopfgeldjaeger.ratememaybe, not served): holds the texts of the
// "rate this app" prompt and acts on the answer; Rate opens the app's page in the store.
package com.kopfgeldjaeger.ratememaybe;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

public class RateMeMaybe {
    /** Told which answer the user gave; each method may be left out. */
    public interface OnRMMUserChoiceListener {
        default void handlePositive() {
        }

        default void handleNeutral() {
        }

        default void handleNegative() {
        }
    }

    private final FragmentActivity activity;
    private String dialogMessage;
    private String dialogTitle;
    private String positiveBtn;
    private String neutralBtn;
    private String negativeBtn;
    private OnRMMUserChoiceListener listener;

    public RateMeMaybe(FragmentActivity activity) {
        this.activity = activity;
    }

    public FragmentActivity getActivity() {
        return activity;
    }

    public void setDialogMessage(String dialogMessage) {
        this.dialogMessage = dialogMessage;
    }

    public void setDialogTitle(String dialogTitle) {
        this.dialogTitle = dialogTitle;
    }

    public void setPositiveBtn(String positiveBtn) {
        this.positiveBtn = positiveBtn;
    }

    public void setNeutralBtn(String neutralBtn) {
        this.neutralBtn = neutralBtn;
    }

    public void setNegativeBtn(String negativeBtn) {
        this.negativeBtn = negativeBtn;
    }

    public void setAdditionalListener(OnRMMUserChoiceListener listener) {
        this.listener = listener;
    }

    String getPositiveBtn() {
        return positiveBtn;
    }

    String getNeutralBtn() {
        return neutralBtn;
    }

    String getNegativeBtn() {
        return negativeBtn;
    }

    /** Rate: opens the app's store page (the web page when no store app is installed). */
    void handlePositive() {
        String packageName = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
        if (listener != null) {
            listener.handlePositive();
        }
    }

    void handleNeutral() {
        if (listener != null) {
            listener.handleNeutral();
        }
    }

    void handleNegative() {
        if (listener != null) {
            listener.handleNegative();
        }
    }
}
