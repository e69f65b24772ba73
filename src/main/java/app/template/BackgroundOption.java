/*
 * Plain holder for one background choice, which MaskTemplate fills from a background_list entry.
 */
package app.template;

import java.util.ArrayList;

public final class BackgroundOption {
    public String background;
    public String foreground;
    public String color;
    public String defaultTextColor;
    public ArrayList<String> textColors;
}
