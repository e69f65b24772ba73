package com.zalrolix.screens.garlevel.upsell.menu.alrolio;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

/**
 * Base class for caption menu pages. The inflater is set in this constructor, so subclasses can
 * inflate their layouts right after calling super.
 */
public class WDBaseAlroLioSubView extends FrameLayout{
    /** Listener notified of caption changes */
    public WDAlroLioTabView.CaptionChangeListener captionChangeListener;
    /** Context used to get system services and build views */
    public Context context;
    /** Layout inflater for the sub view layouts */
    public LayoutInflater inflater;
    
    public WDBaseAlroLioSubView(final Context context) {
        super(context);
        this.context = context;
        // Subclasses use this inflater with attachToRoot true, so the inflated layout becomes a
        // child of this FrameLayout.
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    /**
     * Use this method to set callback for listening any changes in menu.
     * 
     * @param captionChangeListener 
     *      Instance of {@link com.zalrolix.screens.garlevel.upsell.menu.alrolio.WDAlroLioTabView.CaptionChangeListener}
     *      object used to get any changes in menu.
     */
    public void setOnCaptionChangeListener(final WDAlroLioTabView.CaptionChangeListener captionChangeListener) {
        this.captionChangeListener = captionChangeListener;
    }
}
