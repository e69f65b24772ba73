/*
 * Holds five independent visible/enabled flag pairs, one each for the font, size, color, layout
 * and other areas. Every flag starts true, and callers read and write the public fields directly.
 */
package com.zalrolix.calendar.workflow.pages.MenuBar.MenuBarViews.AlroLio;

public final class AlroLioVisibility {

    public static final class VisibilityFlags {
        public boolean visible;
        public boolean enabled;

        public VisibilityFlags() {
            visible = true;
            enabled = true;
        }
    }

    public VisibilityFlags fontFlags = new VisibilityFlags();
    public VisibilityFlags sizeFlags = new VisibilityFlags();
    public VisibilityFlags colorFlags = new VisibilityFlags();
    public VisibilityFlags layoutFlags = new VisibilityFlags();
    public VisibilityFlags otherFlags = new VisibilityFlags();

}
