/*
 * Cover mode change listener that holds a page and its image touch view; both fields are public
 * and can be replaced after construction.
 */
package app.calendar.editlisteners;

import com.zalrolix.calendar.mode.CALPage;
import com.zalrolix.calendar.workflow.pages.edit.CALImageTouchView;

public final class PageImageTouchListener implements CALImageTouchView.ChangeCoverModeListener {

    public CALPage page;

    public CALImageTouchView imageView;

    public PageImageTouchListener(CALPage page, CALImageTouchView coverView) {
        this.page = page;
        this.imageView = coverView;
    }

}
