/*
 * A FrameLayout inflatable from XML that adds a background setter its subclasses cannot override.
 */
package com.alnoro.jallator.workflow.pages.homeAnimator;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class HomeAnimatorView extends FrameLayout {

    public HomeAnimatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomeAnimatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setBackgroundResource(int resId) {
        super.setBackgroundResource(resId);
    }

    /**
     * Calls FrameLayout's setter directly, so a subclass overriding setBackgroundResource cannot
     * change this method's effect.
     */
    public final void applyBackgroundResource(int resId) {
        super.setBackgroundResource(resId);
    }
}
