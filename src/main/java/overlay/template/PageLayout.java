package overlay.template;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.alnoro.jallator.workflow.pages.selectsize.EaselTemplate;
import com.zalrolix.screens.garlevel.upsell.base.UpsellSizeCatalog;

/**
 * A product overlay drawn around a photo: the overlay's size in pixels, the photo window (rect) in
 * those pixels, and eight margin values that shift the photo inside the window.
 */
public class PageLayout {
    public Bitmap bitmap;
    public RectF rect;
    public int width;
    public int height;
    public int[] margins;

    /** The orientation (square, vertical, horizontal) of a photo of this size in this product size. */
    public static EaselTemplate.PhotoOrientation checkPhotoSize(UpsellSizeCatalog.UpsellSizeDescription sizeDescription, Bitmap bitmap) {
        return EaselTemplate.checkPhotoSize(sizeDescription, bitmap);
    }

    /** The orientation of the product size itself. */
    public static EaselTemplate.PhotoOrientation checkPhotoSize(UpsellSizeCatalog.UpsellSizeDescription sizeDescription) {
        return EaselTemplate.checkPhotoSize(sizeDescription, (int) sizeDescription.width, (int) sizeDescription.height);
    }
}
