/*
 * Back-cover page view. It clears the photo background, turns off enlarge/shrink, uses the first
 * photo slot as current and never reports a slot as low resolution. Removals only log and set the
 * delete flag. A partial refresh is filtered by mask mode and then re-applies the logo shadow from
 * the page's alignment and background lightness.
 */
package com.zalrolix.calendar.view.pageview;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import app.log.Logger;

import app.calendar2.PhotoSlot;

import com.zalrolix.calendar.mode.CALPage;
import com.zalrolix.calendar.view.CALPageView;
import com.zalrolix.calendar.workflow.pages.edit.CALImageTouchView;
import com.zalrolix.fpuk.R;

/**
 * 日历封底
 */
public class CALPageViewCoverRear extends CALPageView {
    public CALPageViewCoverRear(Context context) {
        super(context);
    }

    public CALPageViewCoverRear(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public CALPageViewCoverRear(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public final void toggleEnlargeShrink() {
    }

    @Override
    public final void setTransparentBackground(CALImageTouchView imageTouchView) {
        imageTouchView.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public final boolean isSlotLowResolution(PhotoSlot photoSlot) {
        return false;
    }

    @Override
    public PhotoSlot getCurrentPhotoSlot() {
        // getWDPage() runs first and its result is dropped; index 0 is read unchecked, so at least
        // one photo slot must exist.
        getWDPage();
        return page.getPhotoSlots().get(0);
    }

    @Override
    public final void adjustEdgeCaptionLayout(){
    }

    @Override
    public final void rebuildLayoutAfterRemove(PhotoSlot removedSlot){
        Logger.e("CALPageView", "changeLayoutByRemoveImage--->return, CoverRear!");
        isDeleteInProgress = true;
    }

    @Override
    public final void refreshSlotPartially(String slotName) {
        if (TextUtils.isEmpty(slotName)) {
            Logger.e("CALPageView", "refreshSlotPartially: slotName is Empty");
            return;
        }

        // In mask mode the base class redraws only the dedication slot; any other name skips that
        // redraw, but the caption lookup and logo update below still run.
        if (!page.isMaskMode() || TextUtils.equals(slotName, "dedication")) {//redraw the dedication
            super.refreshSlotPartially(slotName);
        }

        if (!TextUtils.isEmpty(slotName) && getPhotoSlotByName(slotName) == null) {
            findCaptionSlot(slotName);
        }

        // The logo is reset on every partial refresh. With logoAligned, a shadow drawable matching
        // a light or dark background is set; otherwise its drawable is cleared.
        ImageView logoView = decorViews.get("logoSlot");
        if (logoView != null) { //add logo
            if (page.logoAligned) { //add translucent shadow to logo
                if (page.isLightBackground()) {
                    logoView.setImageResource(R.drawable.cal_logo_pashadow);
                } else {
                    logoView.setImageResource(R.drawable.cal_logo_pashadow_w);
                }
            } else { //remove translucent shadow
                logoView.setImageDrawable(null);
            }
        }
    }

}
