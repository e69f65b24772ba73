/*
 * Button handler for dialogs. It always dismisses the dialog, then acts on two flags set at
 * construction: it returns the user home through the owning OrderDialogs, or it shows the feedback
 * dialog for the stored url.
 */
package app.common;

import android.app.Activity;
import android.content.DialogInterface;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final boolean closeActivityOnClick;
    public final Activity activity;
    public final boolean openUrlOnClick;
    public final String url;
    public final OrderDialogs owner;

    public DialogClickListener(
            OrderDialogs owner,
            boolean closeActivityOnClick,
            Activity ctx,
            boolean openUrlOnClick,
            String url) {
        this.owner = owner;
        this.closeActivityOnClick = closeActivityOnClick;
        this.activity = ctx;
        this.openUrlOnClick = openUrlOnClick;
        this.url = url;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // closeActivityOnClick wins when both flags are true. With both false the click only
        // dismisses the dialog.
        if (closeActivityOnClick) {
            this.owner.goHome(this.activity);
        } else if(openUrlOnClick)
            this.owner.showFeedbackDialog(this.activity, this.url);
    }
}
