package app.listeners;

import android.text.TextUtils;

import com.zalrolix.screens.garlevel.MDPhotoEditHelper;
import com.zalrolix.views.quadavik.PCUPhotoClickBinder;
import com.zalrolix.views.quadavik.PCUPhotoView;
import com.zalrolix.views.quadavik.QuadaVik;

/**
 * Told when the customer edited the photo of a slot; kind picks the owner.
 */
public final class PhotoChangeListener implements PCUPhotoView.PhotoChangedListener {
    public final int kind;
    public final Object owner;
    public final String slotId;
    public final QuadaVik.SlotViewParams params;

    public PhotoChangeListener(int kind, Object owner, String slotId, QuadaVik.SlotViewParams params) {
        this.kind = kind;
        this.owner = owner;
        this.slotId = slotId;
        this.params = params;
    }

    @Override
    public void onPhotoChanged(MDPhotoEditHelper photoEditHelper) {
        if (kind == 3) {
            // Slots linked to the edited one take its relative meta unless the customer set their
            // own photo.
            QuadaVik view = ((PCUPhotoClickBinder) owner).view;
            for (String id : view.photoSlotIds) {
                QuadaVik.SlotViewParams linked = view.viewParamsMap.get(id);
                if (linked != null && TextUtils.equals(slotId, linked.linkedSlotId) && !linked.userSet) {
                    linked.imageMeta = photoEditHelper.computeRelativeMeta();
                    PCUPhotoView photoView = view.photoViews.get(id);
                    if (photoView != null) {
                        photoView.updateImage(linked, false, null);
                    }
                }
            }
        }
    }
}
