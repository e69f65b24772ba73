/*
 * Handles a tap on a page's delete button by logging the position and calling onPageDeleted on the
 * adapter's listener directly, on the calling thread.
 */
package com.zalrolix.calendar.workflow.pages.designphotobook.arrangepage;

import text.MessageBuilder;

import android.view.View;

import app.ui.LogStringHelpers;

/**
 * 页面删除按钮点击监听器
 *
 */
public final class DeletePageClickListener implements View.OnClickListener {

    private final int position;

    private final ArrangePageAdapter controller;

    public DeletePageClickListener(ArrangePageAdapter controller, int position) {
        this.controller = controller;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        LogStringHelpers.appendAndLog(MessageBuilder.newBuilder("delete page--->position = "), position, ArrangePageAdapter.TAG);
        // With no listener the tap is only logged; a listener that is not a CALArrangePageFragment
        // makes the cast throw.
        if (controller.listener != null) {
            ((CALArrangePageFragment) controller.listener).onPageDeleted(position);
        }
    }

}
