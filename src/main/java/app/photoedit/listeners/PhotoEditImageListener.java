/*
 * Handles image-load callbacks for the photo edit fragment, and each callback does nothing once
 * the fragment has no activity. At start, gifts mode shows the fragment's loading view; otherwise
 * a tinted placeholder icon is drawn while the touch view is not yet in MATRIX mode. A failure can
 * retry once from the photo's original path, guarded by the fragment's retryWithOriginal flag. On
 * completion, an EditMaskHelper is built from fragment settings, the bitmap size and saved meta,
 * and is centred on the detected face when no meta exists. The helper then goes to the touch view
 * and to the mask layout.
 */
package app.photoedit.listeners;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.imageloading2.FailReason;
import app.imageloading2.ImageLoadListener;
import app.log.Logger;

import com.alnoro.wrenda.commonlibrary.model.SizeF;
import com.zalrolix.fplib.mode.WDPhoto;
import com.zalrolix.fplib.workflow.edit.PhotoEditFragment;
import com.zalrolix.fplib.workflow.edit.EditMaskHelper;
import com.zalrolix.screens.garlevel.MDPhotoEditHelper;
import com.zalrolix.fplib.workflow.selectphoto.common.Photo;
import com.zalrolix.fpuk.R;

public final class PhotoEditImageListener extends ImageLoadListener {
    public final PhotoEditFragment fragment;
    public final FrameLayout.LayoutParams params;

    public PhotoEditImageListener(PhotoEditFragment f, FrameLayout.LayoutParams params) {
        this.fragment = f;
        this.params = params;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        super.onLoadingStarted(imageUri, view);
        // A detached fragment has no activity, and its resources and views can't be used, so the
        // callback returns early.
        if (fragment.getActivity() == null) {
            return;
        }
        if (fragment.imageTouchView.getScaleType() != ImageView.ScaleType.MATRIX) {
            // In gifts mode the fragment's own loading view replaces the icon and is hidden again
            // on failure or completion.
            if (PhotoEditFragment.isGiftsMode) {
                fragment.setLoadingVisible(true);
            } else {
                Drawable loadingImg = fragment.getResources().getDrawable(R.drawable.ic_action_load_photo_green);
                // SRC_ATOP paints the primary colour only where the icon is opaque, so the icon's
                // shape is kept.
                loadingImg.setColorFilter(fragment.getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
                Rect bounds = new Rect();
                // Same sizing as the easier listener: frame height 120 with a 96x96 icon gives
                // bounds 60 by 60, and a taller frame caps the width at 96.
                bounds.right = this.params.height / 2;
                bounds.right = bounds.right > loadingImg.getIntrinsicWidth() ? loadingImg.getIntrinsicWidth()
                        : bounds.right;
                bounds.bottom = loadingImg.getIntrinsicHeight() * bounds.right / loadingImg.getIntrinsicWidth();
                loadingImg.setBounds(bounds);
                fragment.imageTouchView.setImageDrawable(loadingImg);
            }
        }
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        super.onLoadingFailed(imageUri, view, null);
        if (fragment.getActivity() == null) {
            return;
        }

        if (PhotoEditFragment.isGiftsMode) {
            fragment.setLoadingVisible(false);
        }

        WDPhoto w = fragment.photo;
        Photo p = w.photo;
        // A retry needs a photo, a non-empty original path and the flag still set.
        if (p != null && !TextUtils.isEmpty(p.originalPath) && fragment.retryWithOriginal) {
            // The flag is cleared before reloading, so a second failure stops here instead of
            // looping.
            fragment.retryWithOriginal = false;

            // The photo's path is overwritten with the original path before loadPhoto runs again
            // with the same layout params.
            p.path = p.originalPath;
            fragment.loadPhoto(params);
        }
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
        if (fragment.getActivity() == null) {
            return;
        }

        // Rotation is turned off whenever the fragment does not offer it.
        if (!fragment.showRotate) {
            fragment.imageTouchView.setRotateEnable(false);
        }
        fragment.imageTouchView.setScaleType(ImageView.ScaleType.MATRIX);
        EditMaskHelper helper = new EditMaskHelper();
        // The fragment's blank-area and fit settings are copied first, so they are in place when
        // meta is applied and initialize runs.
        helper.enableApplyNoBlank = fragment.enableApplyNoBlank;
        helper.fitMode = fragment.fitMode;
        helper.viewSize = new SizeF(fragment.viewWidth, fragment.viewHeight);
        helper.contentSize = new SizeF(fragment.contentWidth, fragment.contentHeight);
        helper.photoPath = imageUri;

        WDPhoto photo = fragment.photo;
        fragment.imageTouchView.setImageBitmap(bitmap);
        helper.setImageSize(new MDPhotoEditHelper.ImageSize(bitmap.getWidth(), bitmap.getHeight()));
        // Saved meta restores an earlier edit unchanged. Otherwise the default layout is moved so
        // that the detected face sits in the crop area.
        helper.applyPhotoEditInfo(photo.imageMeta);
        helper.initialize();
        // Face centring applies only to a photo with no saved meta. Without a face, the helper
        // keeps its initialized default layout and only an error is logged.
        if (photo.imageMeta == null) {
            if (photo.face != null) {
                // Main face, eye centre and all faces are set after initialize and before
                // centerOnFace, which runs last.
                helper.mainFace = photo.face;
                helper.eyeCenter = photo.focusPoint;
                helper.faces = photo.faces;
                Logger.d("face_detect", "getMetaWithFaceDetection");
                helper.centerOnFace();
            } else {
                Logger.e("face_detect", "initEditInfo--->no face data!");
            }
        }

        // Meta must be final before layout. The view gets the helper before the frame is laid
        // out around it, and the loading view is hidden last.
        fragment.imageTouchView.setInitialMaskHelper(helper);
        fragment.updateMaskLayout(helper);
        // In gifts mode, the loading view shown at start is hidden only once the helper and layout
        // are in place.
        if (PhotoEditFragment.isGiftsMode) {
            fragment.setLoadingVisible(false);
        }
    }
}
