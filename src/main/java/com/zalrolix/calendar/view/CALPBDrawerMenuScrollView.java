/*
 * Concrete drawer menu built on CALDrawerMenuScrollView. Its click handler and account info
 * visibility override both have empty bodies, so clicks and visibility requests change nothing
 * here.
 */
package com.zalrolix.calendar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.alnoro.calendar.workflow.pages.home.CALDrawerMenuScrollView;

public class CALPBDrawerMenuScrollView extends CALDrawerMenuScrollView {


    public CALPBDrawerMenuScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CALPBDrawerMenuScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Declared final, so further subclasses cannot handle clicks through onClick.
     */
    @Override
    public final void onClick(View v) {

    }

    @Override
    public void setAccountInfoVisibility(boolean visible) {

    }

}
