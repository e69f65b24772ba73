/*
 * Single-tap handler that switches a template element's operation area when a page has more than
 * one. Each normalized rect of the page layout is scaled by the width and height of bounds and
 * hit-tested against the tap. The first hit naming a different area becomes the element's
 * operationArea, clears the selected slot name, and re-attaches selection to the layout covering
 * the sample slot.
 */
package app.quadavik.callbacks;

import android.graphics.RectF;
import android.text.TextUtils;
import android.view.MotionEvent;

import app.layout3.NormalizedRect;
import app.layout3.PageLayout;
import app.layout3.TemplateElement;

import com.zalrolix.views.quadavik.DistortFrameLayout;
import com.zalrolix.views.quadavik.NoOpGestureCallback;
import com.zalrolix.views.quadavik.QuadaVik;

import java.util.Objects;

public final class QuadaVikTouchSelector extends NoOpGestureCallback {
    /**
     * Allowed touch area (not normalized)
     */
    public final RectF bounds;
    /**
     * Page layout whose elements are the normalized candidate operation areas.
     */
    public final PageLayout slots;
    /**
     * Element whose operationArea is rewritten when a different area is tapped.
     */
    public final TemplateElement slot;
    public final QuadaVik view;

    public QuadaVikTouchSelector(final PageLayout slots,
                                final RectF bounds,
                                final TemplateElement slot,
                                final QuadaVik view) {
        super();
        this.slots = slots;
        this.bounds = bounds;
        this.slot = slot;
        this.view = view;
    }

    @Override
    public void onSingleTap(MotionEvent e) {
        // Tap coordinates are compared with rects that start at (0, 0). Only the width and height
        // of bounds are used, so bounds' own offset is ignored.
        final float touchX = e.getX();
        final float touchY = e.getY();

        //only show selected area if there is more than one operation area
        if (slots.elements != null && slots.elements.size() > 1) {
            final float width = bounds.width();
            final float height = bounds.height();
            for (NormalizedRect rect : slots.elements) {
                if (rect != null) {
                    // Scales the normalized rect to pixels. For example, with bounds 1000 by 800
                    // and a rect with x 0.5, y 0, width 0.5, height 1, the area is (500, 0, 1000,
                    // 800), so a tap at (700, 300) hits it.
                    final RectF area = new RectF(
                            width * rect.x,
                            height * rect.y,
                            width * rect.x + width * rect.width,
                            height * rect.y + height * rect.height
                    );
                    if (area.contains(touchX, touchY)) {
                        // Tapping the area that is already current does nothing, and the loop goes
                        // on to test the remaining rects.
                        if (!TextUtils.equals(slot.operationArea, rect.name)) {
                            slot.operationArea = rect.name;
                            // The previous slot selection is cleared before selection is
                            // re-attached for the new area.
                            view.setCurrentSelectedSlotName("");
                            QuadaVik.SlotViewParams p = view.getViewParams("sample");
                            // Selection is attached to the layout covering the sample slot's full
                            // size, with that same size as its bounds.
                            view.selection.attach(view, view.getLayoutForRect(new RectF(0, 0, p.width, p.height)), view.product.productId, view.template.layoutId, view.viewParamsMap, new RectF(0, 0, p.width, p.height));
                            DistortFrameLayout layout = view.getLayoutForRect(new RectF(0, 0, p.width, p.height));
                            // requireNonNull throws NullPointerException when no layout covers
                            // that rect.
                            Objects.requireNonNull(layout);
                            layout.setNeedInterceptTouchEvent(true);
                            // Only the first matching area is applied; the method returns without
                            // checking later rects.
                            return;
                        }
                    }
                }
            }
        }
    }
}
