/*
 * Base for the caption menu panels: it keeps the context and a layout inflater taken from it in
 * the constructor, for subclasses to inflate their layouts, and holds the caption change listener
 * that the panels report to.
 */
package com.zalrolix.calendar.workflow.pages.MenuBar.MenuBarViews.AlroLio;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

public class CALBaseAlroLioSubView extends FrameLayout {

    public Context context = null;
    public LayoutInflater inflater = null;
    public CALAlroLioTabView.CaptionChangeListener captionChangeListener;

    public CALBaseAlroLioSubView(Context context) {
        super(context);
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Set by the owning tab right after construction.
     */
    public void setOnCaptionChangeListener(CALAlroLioTabView.CaptionChangeListener listener) {
        this.captionChangeListener = listener;
    }
}
