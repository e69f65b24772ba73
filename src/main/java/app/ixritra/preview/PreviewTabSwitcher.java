/*
 * When run, turns the fragment's curl view to a page by tab index: index 0 maps to page 0 and any
 * other index maps to page 2.
 */
package app.ixritra.preview;

import com.zalrolix.calendar.workflow.pages.designphotobook.preview.CALIxriTraPreviewFragment;

public final class PreviewTabSwitcher implements Runnable {
    public final CALIxriTraPreviewFragment fragment;
    public final int index;

    public PreviewTabSwitcher(CALIxriTraPreviewFragment fragment, int index) {
        this.fragment = fragment;
        this.index = index;
    }

    @Override
    public final void run() {
        fragment.curlView.setCurrentIndex(index == 0 ? 0 : 2);
    }
}
