/*
 * Deprecated data holder for one background choice, filled field by field by LayoutTemplate from
 * each background_list JSON entry.
 */
package app.layout3;

import java.util.ArrayList;

public final class   BackgroundOption {
    @Deprecated public String backgroundId;
    @Deprecated public String title;

    @Deprecated public String foreground;
    @Deprecated public String background;

    @Deprecated public String defaultTextColor;
    @Deprecated public ArrayList<String> textColors;

    @Deprecated public boolean isDefault;
}
