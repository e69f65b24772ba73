/*
 * Page view for the back of the rear cover that makes photo fitting and edge-caption layout final
 * no-ops and otherwise keeps CALPageView's behaviour and constructors.
 */
package com.zalrolix.calendar.view.pageview;

import android.content.Context;
import android.util.AttributeSet;

import com.zalrolix.calendar.helper.CALPhotoEditHelperBase;

import app.calendar2.PhotoSlot;

import com.zalrolix.calendar.mode.CALPhoto;
import com.zalrolix.calendar.view.CALPageView;

/**
 * 日历封底背面
 */
public class CALPageViewCoverRearBack extends CALPageView {

    public CALPageViewCoverRearBack(Context context) {
        super(context);
    }

    public CALPageViewCoverRearBack(Context context, AttributeSet attrs) {
        // The two-argument constructor passes 0 as defStyle rather than a default style attribute.
        super(context, attrs, 0);
    }

    public CALPageViewCoverRearBack(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    //Fit在CoverRearBack中无作用
    @Override
    public final void applyPhotoFit(PhotoSlot photoSlot, CALPhoto photo, CALPhotoEditHelperBase.FitMode fit) {
    }

    @Override
    public final void adjustEdgeCaptionLayout(){
    }
}
