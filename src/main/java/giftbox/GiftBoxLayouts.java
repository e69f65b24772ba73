package giftbox;

import com.alnoro.jallator.workflow.pages.shoppingcart.GiftBoxInfo;
import com.zalrolix.fpuk.R;

import java.util.Collections;

/**
 * The gift box frame drawn over an ordered gift box photo, and where the photo sits in it. The
 * frame is a square 1000 units wide; the photo keeps its aspect ratio and is centred in the
 * frame's window, which leaves a tenth of the frame free on every side.
 */
public final class GiftBoxLayouts {
    private static final float FRAME_SIZE = 1000f;
    private static final float WINDOW_SIZE = 800f;

    private GiftBoxLayouts() {
    }

    public static int getLayoutResId(int photoWidth, int photoHeight) {
        return R.drawable.gift_box_bg_giftbox_ui;
    }

    /** The window for a photo of this size, in frame units: scale it with getScaledPoints. */
    public static GiftBoxInfo.Point getLayoutPoints(int photoWidth, int photoHeight) {
        float rectWidth = WINDOW_SIZE;
        float rectHeight = WINDOW_SIZE;
        if (photoWidth > 0 && photoHeight > 0) {
            if (photoWidth >= photoHeight) {
                rectHeight = WINDOW_SIZE * photoHeight / photoWidth;
            } else {
                rectWidth = WINDOW_SIZE * photoWidth / photoHeight;
            }
        }
        float left = (FRAME_SIZE - rectWidth) / 2;
        float top = (FRAME_SIZE - rectHeight) / 2;
        return new GiftBoxInfo.Point(FRAME_SIZE, FRAME_SIZE, top, left + rectWidth, top + rectHeight, left,
                Collections.<Float>emptyList());
    }
}
