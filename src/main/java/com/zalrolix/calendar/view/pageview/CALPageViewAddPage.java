/*
 * Page view for the add-page screen that turns photo fitting and edge-caption layout into final
 * no-ops, so subclasses cannot bring them back, and otherwise keeps CALPageView's behaviour and
 * constructors.
 */
package com.zalrolix.calendar.view.pageview;

import android.content.Context;
import android.util.AttributeSet;

import com.zalrolix.calendar.helper.CALPhotoEditHelperBase;

import app.calendar2.PhotoSlot;

import com.zalrolix.calendar.mode.CALPhoto;
import com.zalrolix.calendar.view.CALPageView;

public class CALPageViewAddPage extends CALPageView {

    public CALPageViewAddPage(Context context) {
        super(context);
    }

    public CALPageViewAddPage(Context context, AttributeSet attrs) {
        // The two-argument form passes 0 as defStyle rather than a default style attribute.
        super(context, attrs, 0);
    }

    public CALPageViewAddPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    //Fit在AddPage中无作用
    @Override
    public final void applyPhotoFit(PhotoSlot photoSlot, CALPhoto photo, CALPhotoEditHelperBase.FitMode fit){
    }

    @Override
    public final void adjustEdgeCaptionLayout(){
    }

}
