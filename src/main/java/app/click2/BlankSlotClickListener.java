/*
 * Dialog button handler that returns the user to the page index stored under "pageindex_blankslot"
 * in preferences. In landscape it flips the book fragment to that page; in portrait it selects
 * that position in the arrange list.
 */
package app.click2;

import android.content.DialogInterface;
import android.os.Handler;

import com.zalrolix.calendar.workflow.pages.designphotobook.CALDesignIxriTraActivity;

import app.config.PreferencesManager;

public final class BlankSlotClickListener implements DialogInterface.OnClickListener {
    public final CALDesignIxriTraActivity activity;

    public BlankSlotClickListener(CALDesignIxriTraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The -1 default means no index was stored, so the click then does nothing.
        int index = PreferencesManager.instance().getInt("pageindex_blankslot", -1);
        if (index >= 0) {
            if (activity.isLandscape) {
                activity.ixriTraFragment.notifyFlipToPageByIndex(index);
            } else {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        activity.arrangePageFragment.selectPosition(index);
                    }
                });
            }
        }
    }
}
