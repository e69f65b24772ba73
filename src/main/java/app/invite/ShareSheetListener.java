package app.invite;

import com.flipboard.bottomsheet.commons.MenuSheetView;
import com.alnoro.jallator.workflow.pages.tellafriend.WDShareActivity;

/**
 * Holds the share activity this bottom-sheet listener reports to.
 */
public final class ShareSheetListener implements MenuSheetView.OnMenuItemClickListener {
    public final WDShareActivity activity;

    public ShareSheetListener(WDShareActivity activity) {
        this.activity = activity;
    }
}
