package com.zalrolix.fplib.workflow.MenuBar;

import android.graphics.Bitmap;

/**
 * One button of a WDMenuView: its icon while idle and while pressed, its title and what a click
 * does.
 */
public class WDMenuItem {

    public Bitmap normalBitmap;
    public Bitmap highlightBitmap;
    public String title;
    public ClickAction action;

    public interface ClickAction {
        void onClick();
    }
}
