/*
 * Front-cover page view. It clears the photo view's background, turns off enlarge/shrink and
 * treats the page's first photo slot as the current one. After a photo is removed it does not
 * rebuild the layout; it only logs and sets the delete flag.
 */
package com.zalrolix.calendar.view.pageview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import app.log.Logger;

import app.calendar2.PhotoSlot;

import com.zalrolix.calendar.view.CALPageView;
import com.zalrolix.calendar.workflow.pages.edit.CALImageTouchView;

/**
 * 日历封面
 */
public class CALPageViewCoverFront extends CALPageView {

    public CALPageViewCoverFront(Context context) {
        super(context);
    }

    public CALPageViewCoverFront(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public CALPageViewCoverFront(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public final void setTransparentBackground(CALImageTouchView imageTouchView) {
        imageTouchView.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public final void toggleEnlargeShrink() {
    }

    @Override
    public PhotoSlot getCurrentPhotoSlot() {
        // getWDPage() runs before page is read, and its result is dropped; index 0 is read
        // unchecked, so the cover needs at least one photo slot.
        getWDPage();
        return page.getPhotoSlots().get(0);
    }

    @Override
    public final void rebuildLayoutAfterRemove(PhotoSlot removedSlot){
        Logger.e("CALPageView", "changeLayoutByRemoveImage--->return, CoverFront!");
        isDeleteInProgress = true;
    }
}
