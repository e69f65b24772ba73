/*
 * Mutable holder for one page's frame, image view, label and visibility flag.
 */
package app.menu.model;

import android.widget.FrameLayout;
import android.widget.ImageView;

public final class PageSlot {
    public FrameLayout frame = null;
    public ImageView image = null;
    public String label = "";
    public boolean visible = true;
}
