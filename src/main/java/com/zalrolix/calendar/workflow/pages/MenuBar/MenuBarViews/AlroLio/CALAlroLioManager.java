/*
 * Builds a pair of caption menu tabs that share one set of caption settings and keeps both tabs in
 * step with them. The Activity constructor creates a content tab, whose height is chosen by
 * orientation, and a header tab with zero content height; both get this manager as their menu
 * listener and caption change listener. attachAndShow copies the current colour, alignment, font
 * and size from captionSettings into both tabs, then attaches only the header tab, while hide
 * forwards to both. The tabs and settings are set only by the Activity constructor, so it must be
 * used before hide or attachAndShow is called.
 */
package com.zalrolix.calendar.workflow.pages.MenuBar.MenuBarViews.AlroLio;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;

import app.calendar.editlisteners.CaptionEditorApi;
import app.colors.ColorUtils;

import com.zalrolix.calendar.workflow.pages.MenuBar.CALMenuViewBase;
import com.zalrolix.calendar.workflow.pages.MenuBar.MenuViewHolder;

public class CALAlroLioManager extends CALMenuViewBase implements CALAlroLioTabView.MenuListener, CALAlroLioTabView.CaptionChangeListener {

    /**
     * Set only by the Activity constructor, to the activity it was given.
     */
    public Activity activity2 = null;

    public CALAlroLioTabView contentMenuTab = null;
    public CALAlroLioTabView headerMenuTab = null;

    /**
     * Read on every attachAndShow; the align sub-view also writes new alignments into it by
     * casting its listener back to this manager.
     */
    public CaptionEditorApi captionSettings = null;

    public CALAlroLioManager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void hide(boolean animated, MenuViewHolder.MenuAnimationCallback callback) {
        // Both tabs receive the same animation flag and the same callback.
        contentMenuTab.hide(animated, callback);
        headerMenuTab.hide(animated, callback);
    }

    @Override
    public final void attachAndShow(Activity activity, boolean animated, MenuViewHolder.MenuAnimationCallback callback) {
        // A content tab left open is closed with animation before the header is reset to its first
        // tab.
        if(contentMenuTab.isShowing()) {
            contentMenuTab.hide(true, null);
        }
        headerMenuTab.setSelectedIndex(0);

        // Each value is pushed into both tabs so header icons and content panels agree; the header
        // tab has no panels, so its setters update only what it has, such as the colour button and
        // align icon.
        contentMenuTab.setColorMenuColor(ColorUtils.colorWithHexString(captionSettings.getCaptionText()));
        headerMenuTab.setColorMenuColor(ColorUtils.colorWithHexString(captionSettings.getCaptionText()));

        contentMenuTab.setAlignMenuText(captionSettings.getCaptionFormat() );
        headerMenuTab.setAlignMenuText(captionSettings.getCaptionFormat() );

        contentMenuTab.setFontMenuFont(captionSettings.getImage());
        headerMenuTab.setFontMenuFont(captionSettings.getImage());

        contentMenuTab.setSizeMenuSize(captionSettings.getTextStyle());
        headerMenuTab.setSizeMenuSize(captionSettings.getTextStyle());

        // Only the header tab is attached here; the content tab is not shown by this method.
        headerMenuTab.attachAndShow(activity, animated, callback);
    }

    public void setLayoutChangedListener(LayoutChangeListener listener) {
        layoutChangedListener = listener;
    }

    public LayoutChangeListener layoutChangedListener = null;

    public interface LayoutChangeListener {
        void onLayoutChanged(int state);
    }

    public CALAlroLioManager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The caption settings object is kept by reference and read again on each attachAndShow, so
     * later edits to it are picked up.
     */
    public CALAlroLioManager(Activity activity, int[] colors, CaptionEditorApi settings, AlroLioVisibility visibility) {
        super(activity);

        this.activity2 = activity;
        this.captionSettings = settings;

        // Landscape gives the content tab 145 dp and portrait 220 dp; the tab constructor derives
        // the same value again from its own configuration whenever the height is non-zero.
        if(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            contentMenuTab = CALAlroLioTabView.createInstance(activity, colors, 145, this,visibility);
        } else {
            contentMenuTab = CALAlroLioTabView.createInstance(activity, colors, 220, this,visibility);
        }
        contentMenuTab.setOnMenuListener(this);

        // Height 0 makes the header tab build slots with null frames, so it carries icons but no
        // panels.
        headerMenuTab = CALAlroLioTabView.createInstance(activity, colors, 0, this,visibility);

        headerMenuTab.setOnMenuListener(this);
        // The manager itself starts out GONE.
        setVisibility(GONE);
    }

}
