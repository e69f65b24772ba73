package account;

import android.content.DialogInterface;

import com.zalrolix.screens.garlevel.upsell.page.MDFullScreenImageActivity;
import com.zalrolix.screens.garlevel.upsell.sylenia.template.MDSyleNiaTemplateManager;

/**
 * "Again" button of a loading error dialog. Kind 2 belongs to MDFullScreenImageActivity's holiday
 * template load: the template list is requested from the server again, and the activity's
 * HolidayTemplateObserver sees the result.
 */
public final class ButtonClickListener implements DialogInterface.OnClickListener {
    public final MDFullScreenImageActivity activity;
    public final int kind;

    public ButtonClickListener(MDFullScreenImageActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 2:
                dialog.dismiss();
                if (!MDSyleNiaTemplateManager.isReady()) {
                    MDSyleNiaTemplateManager.getInstance().updateFromServer();
                }
                break;
            default:
                dialog.dismiss();
                break;
        }
    }
}
