/*
 * Dialog button listener that waits 300 ms on the activity's handler, then shows a connecting
 * progress message. It then asks the template manager to update from the server unless it is
 * already ready.
 */
package app.sylenia.listeners;

import android.content.DialogInterface;

import app.context.StringResources;
import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.upsell.sylenia.MDSyleNiaActivity;
import com.zalrolix.screens.garlevel.upsell.sylenia.template.MDSyleNiaTemplateManager;

public final class HistoryRefreshClickListener implements DialogInterface.OnClickListener {

    public final MDSyleNiaActivity activity;

    public HistoryRefreshClickListener(MDSyleNiaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Runnable refreshRunnable = new Runnable() {
            @Override
            public void run() {
                activity.showProgress(StringResources.getString(R.string.DLG_TITLE_CONNTECTING_TO_SERVER), StringResources.getString(R.string.TXT_GETTING_HISTORY_MSG));
                // When the manager is already ready, only the progress message is shown.
                if (!MDSyleNiaTemplateManager.isReady()) {
                    MDSyleNiaTemplateManager.getInstance().updateFromServer();
                }
            }
        };
        // The runnable runs on the thread that owns activity.handler.
        activity.handler.postDelayed(refreshRunnable, 300);
    }
}
