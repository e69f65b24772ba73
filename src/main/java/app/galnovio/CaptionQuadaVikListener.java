/*
 * Reacts to QuadaVik events for a DynamicTextEditFragment. When the layout is ready and the
 * listener was built with enabled true, it fills the caption views and focuses the current
 * caption. When the overlay loads, it makes the view editable and enabled but clears its
 * touchEnabled flag. The other callbacks do nothing.
 */
package app.galnovio;

import com.zalrolix.screens.garlevel.MDPhotoEditHelper;
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.DynamicTextEditFragment;
import com.zalrolix.views.quadavik.QuadaVik;

public final class CaptionQuadaVikListener
        implements QuadaVik.QuadaVikListener
{
    public final DynamicTextEditFragment fragment;
    public final boolean enabled;

    public CaptionQuadaVikListener(DynamicTextEditFragment dynamicTextEditFragment, boolean bl) {
        fragment = dynamicTextEditFragment;
        enabled = bl;
    }

    @Override
    public final void onLayoutReady(QuadaVik quadaVik) {
        if (enabled) {
            DynamicTextEditFragment dynamicTextEditFragment = fragment;
            // A fragment without a context cannot build caption views, so the event is dropped.
            if (dynamicTextEditFragment.getContext() == null) {
                return;
            }
            // Building happens only while there are no caption views and no watchers yet, so a
            // repeated layout event does not add a second set of captions.
            if (dynamicTextEditFragment.captionLayout.getChildCount() <= 0 && dynamicTextEditFragment.watchers.isEmpty()) {
                dynamicTextEditFragment.populateCaptionViews();
                dynamicTextEditFragment.focusCurrentCaption();
            }
        }
    }

    @Override
    public final void onSlotSelected(QuadaVik quadaVik, String string) {
    }

    @Override
    public final void onTextSlotTapped(QuadaVik quadaVik, String string) {
    }

    @Override
    public final void onPcuReady(QuadaVik quadaVik) {
    }

    @Override
    public final void onOverlayLoaded(QuadaVik quadaVik) {
        quadaVik.setEditable(true);
        quadaVik.setEnabled(true);
        quadaVik.touchEnabled = false;
    }

    @Override
    public final void onPhotoSlotEdit(QuadaVik quadaVik, String string, MDPhotoEditHelper mDPhotoEditHelper) {
    }
}
