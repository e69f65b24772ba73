/*
 * Page view for inner calendar pages. Photo fitting and edge-caption layout are final no-ops, and
 * hiding the overlay sets the border image and border view to GONE; CALPageViewInnerTextOnly
 * builds on it.
 */
package com.zalrolix.calendar.view.pageview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.zalrolix.calendar.helper.CALPhotoEditHelperBase;

import app.calendar2.PhotoSlot;

import com.zalrolix.calendar.mode.CALPhoto;
import com.zalrolix.calendar.view.CALPageView;

public class CALPageViewInner extends CALPageView {

    public CALPageViewInner(Context context) {
        super(context);
    }

    public CALPageViewInner(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public CALPageViewInner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    //Fit在Inner中无作用
    @Override
    public final void applyPhotoFit(PhotoSlot photoSlot, CALPhoto photo, CALPhotoEditHelperBase.FitMode fit) {
    }

    @Override
    public final void adjustEdgeCaptionLayout(){
    }
    
    @Override
    public final void hideOverlay() {
        // Each border view is null-checked because either may be absent; GONE also removes it from
        // layout, unlike INVISIBLE.
        if (borderImage != null) {
            borderImage.setVisibility(View.GONE);
        }
        if (borderView != null) {
            borderView.setVisibility(View.GONE);
        }
    }
}
