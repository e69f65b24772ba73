/*
 * Applies an asynchronously loaded bitmap to the PNG view registered for a slot name, then tints
 * that view with the slot's background color. The result is used only if the view still exists and
 * its png_slot_tag still matches the loaded URI.
 */
package app.quadavik.callbacks;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.zalrolix.common.MDResourceHelper;
import com.zalrolix.fpuk.R;
import com.zalrolix.views.ImageTouchView;
import com.zalrolix.views.quadavik.QuadaVik;

public final class QuadaVikPngLoadCallback implements MDResourceHelper.ImageLoadCallback {
    public final String slotName;
    public final QuadaVik.SlotViewParams slot;
    public final QuadaVik view;

    public QuadaVikPngLoadCallback(final QuadaVik.SlotViewParams s,
                                  final QuadaVik v,
                                  final String name) {
        view = v;
        slotName = name;
        slot = s;
    }

    @Override
    public void onImageResult(String uri, View target, Bitmap bitmap) {
        // Comparing the view's tag with the returned uri drops results for a slot whose image was
        // changed after this load started. Only the load the view currently expects is applied.
        boolean valid = view.getPngViewMap() != null
                && view.getPngViewMap().get(slotName) != null
                && TextUtils.equals(
                (view.getPngViewMap()
                        .get(slotName))
                        .getTag(R.id.png_slot_tag)
                        .toString(), uri);

        if (valid) {
            (view.getPngViewMap().get(slotName)).setImageBitmap(bitmap);
            // The tint is applied after the bitmap is set, using the slot's backgroundColor.
            view.setPngTint(slot.backgroundColor, slotName);
        }
    }
}
