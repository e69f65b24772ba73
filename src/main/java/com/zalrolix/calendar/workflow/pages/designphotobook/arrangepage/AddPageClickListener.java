/*
 * Turns a tap on an add-page control into a message for the arrange-page adapter. It logs the
 * position, then posts message code 1003, with the position as arg1, to the adapter's handler,
 * which does the work.
 */
package com.zalrolix.calendar.workflow.pages.designphotobook.arrangepage;

import text.MessageBuilder;

import android.os.Message;
import android.view.View;

import app.ui.LogStringHelpers;

/**
 * 增加页面点击监听器
 *
 */
public final class AddPageClickListener implements View.OnClickListener {

    private final int position;

    private final ArrangePageAdapter controller;

    public AddPageClickListener(ArrangePageAdapter controller, int position) {
        this.controller = controller;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        LogStringHelpers.appendAndLog(MessageBuilder.newBuilder("add page--->position = "), position, ArrangePageAdapter.TAG);
        try {
            // Any exception while obtaining or sending the message, such as one from a null
            // handler, is only printed, so the tap has no further effect.
            final Message m = Message.obtain(controller.handler, 1003, position, 0);
            controller.handler.sendMessage(m);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
