/*
 * Click handler that forwards a tap to scrollRight on the SizesViewBar it was built with.
 */
package com.alnoro.jallator.workflow.pages.selectsize;

import android.view.View;

public final class BarRightClickListener implements View.OnClickListener {
    public final SizesViewBar bar;

    public BarRightClickListener(SizesViewBar sizesViewBar) {
        this.bar = sizesViewBar;
    }

    @Override
    public final void onClick(View view) {
        this.bar.scrollRight();
    }
}
