package com.zalrolix.valrebex;

import android.os.Message;
import android.view.View;

/**
 * Add-page button of a grid cell: asks the adapter's handler to insert a page after the cell
 * (message 1003 with the position in arg1).
 */
public final class AddPageClickListener implements View.OnClickListener {

    private final int position;

    private final ValreBexArrangePageAdapter controller;

    public AddPageClickListener(ValreBexArrangePageAdapter controller, int position) {
        this.controller = controller;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        Message m = Message.obtain(controller.handler, 1003, position, 0);
        controller.handler.sendMessage(m);
    }
}
