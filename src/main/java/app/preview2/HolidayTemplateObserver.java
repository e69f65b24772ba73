/*
 * Observes the SyleNia template manager for one activity. When loading fails while the manager is
 * not ready, it builds an error dialog. The Later button finishes the activity, and the Again
 * button is handled by ButtonClickListener with code 2. When loading succeeds, it logs the event,
 * closes the loading dialog if one is showing, and then calls setupWelcomeView on the activity.
 */
package app.preview2;

import android.graphics.Rect;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import app.context.StringResources;
import app.core3.AppState;
import app.log.Logger;

import account.ButtonClickListener;

import com.alnoro.wrenda.commonlibrary.tools.network.WebUtils;
import com.zalrolix.fpuk.R;
import com.zalrolix.screens.MDActivity;
import com.zalrolix.screens.garlevel.upsell.sylenia.template.MDSyleNiaTemplateManager;
import com.zalrolix.screens.garlevel.upsell.page.MDFullScreenImageActivity;

public final class HolidayTemplateObserver implements MDSyleNiaTemplateManager.ISyleNiaTemplateObserver {
    public final MDFullScreenImageActivity activity;

    public HolidayTemplateObserver(MDFullScreenImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void LayoutTemplateFailed(String str) {
        // If the manager already reports ready, a failure report is ignored and no dialog appears.
        if (!MDSyleNiaTemplateManager.isReady()) {
            MDFullScreenImageActivity activity = this.activity;
            Rect rect = MDFullScreenImageActivity.tshirtUsRectSmall;
            activity.getClass();
            try {
                // A null or empty message is replaced by the network-error text when no network is
                // available, and by the server-error text otherwise. A non-empty message from the
                // manager is shown as it is.
                if (TextUtils.isEmpty(str)) {
                    if (!WebUtils.isNetworkAvailable(AppState.getApplication())) {
                        str = StringResources.getString(R.string.DLG_TEXT_PAYPAL_NETWORK_ERROR);
                    } else {
                        str = StringResources.getString(R.string.DLG_TEXT_JALLATOR_SERVER_ERROR);
                    }
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                // Later closes this activity, as on the other loading screens; Again has its own
                // listener.
                builder.setTitle(R.string.strGetPriceErrorTitle).setMessage(str).setNegativeButton(R.string.strGetPriceErrorLater, (laterDialog, which) -> activity.finish()).setPositiveButton(R.string.strGetPriceErrorAgain, new ButtonClickListener(activity, 2));
                AlertDialog dialog = builder.create();
                // A dialog just built by create is not yet showing, so this branch runs on each
                // failure. Each failure therefore builds and shows its own dialog.
                if (!dialog.isShowing()) {
                    dialog.setMessage(str);
                    dialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void LayoutTemplateSucceeded() {
        int i = MDActivity.DEFAULT_VALUE;
        Logger.d("MDActivity", "FullScreenImageActivity--->LayoutTemplateUpdated, TemplateReady!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        MDFullScreenImageActivity activity = this.activity;
        Rect rect = MDFullScreenImageActivity.tshirtUsRectSmall;
        activity.getClass();
        // The dialog is closed before setupWelcomeView. A Throwable from dismiss is swallowed, so
        // the welcome setup still runs.
        try {
            if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
                activity.loadingDialog.dismiss();
                activity.loadingDialog = null;
            }
        } catch (Throwable unused) {
        }
        this.activity.setupWelcomeView();
    }
}
