/*
 * Watches photo loads in a PCUPhotoView for a DynamicFragment; only a completed set has an effect.
 * The previously selected view is deselected, the loaded view becomes the selection, and the
 * fragment is told about the new selection.
 */
package app.galnovio;

import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.DynamicFragment;
import com.zalrolix.views.quadavik.PCUPhotoView;

public final class PhotoViewListener
        implements PCUPhotoView.PhotoLoadListener
{
    public final DynamicFragment fragment;

    public PhotoViewListener(DynamicFragment dynamicFragment) {
        fragment = dynamicFragment;
    }

    @Override
    public final void onLoadStarted(PCUPhotoView pcuPhotoView) {
    }

    @Override
    public final void onLoadFailed(PCUPhotoView pcuPhotoView) {
    }

    @Override
    public final void onPhotoSet(PCUPhotoView pcuPhotoView) {
        DynamicFragment dynamicFragment = fragment;
        if (dynamicFragment.selectedPhotoView != null) {
            dynamicFragment.selectedPhotoView.setSelected(false);
        }
        dynamicFragment.selectPhotoView(pcuPhotoView);
        // The fragment's field is passed rather than the argument, so this reports whatever
        // selectPhotoView left as the selection.
        dynamicFragment.onPhotoViewChanged(dynamicFragment.selectedPhotoView);
    }
}
