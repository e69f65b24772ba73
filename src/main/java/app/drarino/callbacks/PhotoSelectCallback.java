/*
 * Receives the outcome of a NorriroWorkflow request for a DrariNoFragment photo. On error it
 * restores the original photo, refreshes the background sheet and hides progress; for code 3 it
 * also logs the call and shows an alert. On a result path it reads the image size without decoding
 * pixels. It then stores an adjusted copy of the given photo as the fragment's selected photo and
 * calls finishPhotoSelection.
 */
package app.drarino.callbacks;

import android.graphics.BitmapFactory;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.zalrolix.fplib.workflow.selectphoto.common.Photo;
import com.zalrolix.fplib.workflow.selectphoto.common.Source;
import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.upsell.product.drarino.page.DrariNoFragment;

import app.orderconfirm.DialogClickListener;
import app.photos2.FragmentDialogColorListener;
import app.imageloading2.ImageSourceType;
import norriro.NorriroWorkflow;

/**
 * Handles the result of a NorriroWorkflow request for one photo slot of the bundle.
 */
public final class PhotoSelectCallback implements NorriroWorkflow.WorkflowCallback {
    public final DrariNoFragment fragment;
    public final NorriroWorkflow.WorkflowRequest source;
    public final Photo photo;

    @Override
    public final void onError2(int i) {
        fragment.applyPhoto(fragment.photoResult.originalPhoto);
        fragment.backgroundSheet.refreshBackgrounds();
        fragment.dismissProgress();
        // Only error code 3 is tracked and shown to the user; other codes end silently after the
        // restore.
        if (i == 3) {
            fragment.trackNorriroCall("school_photos_designer", source.stats);
            String errorMessage = fragment.photoResult.errorMessage;
            AlertDialog dialog = new AlertDialog.Builder(fragment.getActivity()).setTitle(R.string.TXT_NORRIRO_ERROR_TITLE)
                    .setMessage(R.string.TXT_NORRIRO_ERROR_MSG).setPositiveButton(R.string.ok, new DialogClickListener(7)).create();
            dialog.setOnShowListener(new FragmentDialogColorListener(fragment, dialog, 2));
            dialog.show();
        }
    }

    @Override
    public final void onStart() {
    }

    @Override
    public final void onResult(String path, boolean z) {
        int i = DrariNoFragment.SLOT_INDEX_NONE;
        fragment.dismissProgress();
        if (!z) {
            fragment.trackNorriroCall("school_photos_designer", source.stats);
        }
        // An empty or null path leaves the selection unchanged, though progress has already been
        // dismissed.
        if (!TextUtils.isEmpty(path)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // inJustDecodeBounds fills outWidth and outHeight without allocating a bitmap; a file
            // that cannot be read leaves them at -1.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            Photo copy = Photo.copyPhoto(photo);
            int width = options.outWidth;
            // The size is overwritten only when both dimensions are positive; otherwise the copy
            // keeps the original photo's width and height.
            if (width > 0) {
                int height = options.outHeight;
                if (height > 0) {
                    copy.width = width;
                    copy.height = height;
                }
            }
            // The wrapped file path also serves as the id, so two results from the same file get
            // equal ids.
            copy.path = ImageSourceType.FILE.wrap(path);
            copy.from = Source.Local;
            copy.id = copy.path;
            copy.tag_orientation = 1;
            fragment.photoResult.selectedPhoto = copy;
            fragment.finishPhotoSelection();
        }
    }

    public PhotoSelectCallback(DrariNoFragment drariNoFragment, NorriroWorkflow.WorkflowRequest workflowRequest, Photo photo) {
        fragment = drariNoFragment;
        source = workflowRequest;
        this.photo = photo;
    }
}
