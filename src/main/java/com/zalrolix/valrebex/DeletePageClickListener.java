package com.zalrolix.valrebex;

import android.view.View;

/**
 * Delete-page button of a grid cell: hands the cell's position to the arrange fragment.
 */
public final class DeletePageClickListener implements View.OnClickListener {

    private final int position;

    private final ValreBexArrangePageAdapter controller;

    public DeletePageClickListener(ValreBexArrangePageAdapter controller, int position) {
        this.controller = controller;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (controller.listener != null) {
            ((ValreBexArrangePageFragment) controller.listener).onPageDeleted(position);
        }
    }
}
