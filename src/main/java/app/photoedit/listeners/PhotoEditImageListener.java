package app.photoedit.listeners;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.imageloading2.FailReason;
import app.imageloading2.ImageLoadListener;
import app.log.Logger;

import com.alnoro.wrenda.commonlibrary.model.SizeF;
import com.zalrolix.fplib.mode.WDFace;
import com.zalrolix.fplib.mode.WDPhoto;
import com.zalrolix.fplib.workflow.edit.PhotoEditFragment;
import com.zalrolix.fplib.workflow.edit.PhotoEditHelper;
import com.zalrolix.fplib.workflow.edit.PhotoEditHelperBase;
import com.zalrolix.fplib.workflow.selectphoto.common.Photo;
import com.zalrolix.fpuk.R;

/**
 * Shows the loaded bitmap in the fragment's touch view. When the photo has no saved meta, it
 * builds a default layout that centres the detected face in the crop area.
 */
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
        // A detached fragment has no activity, so its resources and views are not touched.
        if (fragment.getActivity() == null) {
            return;
        }
        // The placeholder is shown only until a bitmap has been laid out. Once the scale type is
        // MATRIX, a reload keeps the current image visible.
        if (fragment.imageTouchView.getScaleType() != ImageView.ScaleType.MATRIX) {
            if (PhotoEditFragment.useLoadingView) {
                fragment.showLoading(true);
            } else {
                Drawable loadingImg = fragment.getResources().getDrawable(R.drawable.ic_action_load_photo_green);
                loadingImg.setColorFilter(fragment.getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
                Rect bounds = new Rect();
                // The placeholder is half the layout height wide, capped at the drawable's own
                // width, and its height keeps the drawable's aspect ratio. For example, height 300
                // with a 200x100 drawable gives 150x75, using integer division.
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

        if (PhotoEditFragment.useLoadingView) {
            fragment.showLoading(false);
        }

        // The original-path retry runs at most once, because the flag is cleared before reloading.
        // A second failure therefore does not loop.
        if (fragment.fallbackEnabled && fragment.retryWithOriginal) {
            fragment.retryWithOriginal = false;

            WDPhoto w = fragment.photo;
            Photo p = w.photo;
            p.path = p.originalPath;
            fragment.loadPhoto();
        }
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
        if (fragment.getActivity() == null) {
            return;
        }

        if (!fragment.touchRotateEnabled) {
            fragment.imageTouchView.setRotateEnable(false);
        }
        // Switching to MATRIX marks the image as loaded, so later onLoadingStarted calls skip the
        // placeholder.
        fragment.imageTouchView.setScaleType(ImageView.ScaleType.MATRIX);
        PhotoEditHelper helper = new PhotoEditHelper(fragment);
        helper.rotateEnabled = fragment.rotateEnabled;
        helper.viewSize = new SizeF(fragment.viewWidth, fragment.viewHeight);
        helper.layoutConfig = fragment.layoutConfig;
        helper.cropSize = new SizeF(fragment.cropWidth, fragment.cropHeight);
        helper.setFlag(false);

        WDPhoto photo = fragment.photo;
        fragment.imageTouchView.setImageBitmap(bitmap);
        helper.imageSize = new PhotoEditHelperBase.ImageSize(bitmap.getWidth(), bitmap.getHeight());
        photo.getImagePath();
        // Saved meta restores an earlier edit unchanged. Otherwise a default is computed from face
        // data.
        if (photo.imageMeta != null) {
            helper.setImageMeta(photo.imageMeta);
        } else {
            helper.imageMeta = helper.createDefaultMeta();
            if (photo.face != null) {
                helper.face = photo.face;
                helper.focusPoint = photo.focusPoint;
                helper.faces = photo.faces;
            } else {
                Logger.e("face_detect", "initEditInfo--->no face data!");
            }
            PhotoEditHelperBase.ImageMeta meta = helper.createDefaultMeta();
            helper.imageMeta = meta;
            Logger.d("face_detect", "getMetaWithFaceDetection");
            PhotoEditHelperBase.FitType fitType = helper.getFitType();
            // The Fit type keeps the default meta. Only non-Fit types are repositioned.
            if (fitType != PhotoEditHelperBase.FitType.Fit) {
                PhotoEditHelperBase.Alignment alignment = helper.getAlignment();
                RectF cropRect = helper.getCropRect();
                RectF imageRect = PhotoEditHelperBase.calcProperRect(cropRect,
                        new RectF(0.0F, 0.0F, helper.imageSize.width, helper.imageSize.height), fitType, alignment);
                float imageWidth = imageRect.width();
                float imageHeight = imageRect.height();
                PointF imageCenter = new PointF(imageRect.width() / 2.0F, imageRect.height() / 2.0F);
                PointF cropCenter = new PointF(cropRect.width() / 2.0F + cropRect.left,
                        cropRect.height() / 2.0F + cropRect.top);
                WDFace face = helper.face;
                // Face values are fractions of the laid-out image. For example, with left -50,
                // width 1000, face.x 0.4 and face.width 0.2, the face spans 350 to 550 with its
                // centre at 450.
                if (face != null) {
                    // Face bounds and centre in the coordinates of the laid-out image
                    RectF faceRect = new RectF(
                            (float) (face.x * imageRect.width() + imageRect.left),
                            (float) (face.y * imageRect.height() + imageRect.top),
                            (float) (face.width * imageRect.width() + (face.x * imageRect.width() + imageRect.left)),
                            (float) (face.height * imageRect.height() + (face.y * imageRect.height() + imageRect.top)));
                    Logger.d("face_detect", faceRect.toString());
                    PointF faceCenter = new PointF(
                            (float) (face.width * imageRect.width() / 2.0 + (face.x * imageRect.width() + imageRect.left)),
                            (float) (face.height * imageRect.height() / 2.0 + (face.y * imageRect.height() + imageRect.top)));
                    if (fitType != PhotoEditHelperBase.FitType.Fit) {
                        if (fitType == PhotoEditHelperBase.FitType.Fill) {
                            // Move the face to the crop centre, then keep the crop area covered
                            if (faceRect.height() > cropRect.height()) {
                                imageRect.top += cropCenter.y - faceCenter.y;
                                imageRect.bottom = imageRect.top + imageHeight;
                            } else {
                                imageRect.top += cropCenter.y - faceCenter.y;
                                imageRect.bottom = imageRect.top + imageHeight;
                            }
                            // If the shift leaves a gap below the crop, the image bottom is pinned
                            // to the crop bottom.
                            if (imageRect.bottom < cropRect.bottom) {
                                imageRect.top = cropRect.bottom - imageRect.height();
                                imageRect.bottom = imageRect.top + imageHeight;
                            }
                            // This top check runs after the bottom check, so it wins when the
                            // image is shorter than the crop. For example, crop 0–400, image
                            // height 600, face centre at 100: the shift sets top to 100, which is
                            // then pinned back to 0.
                            if (imageRect.top > cropRect.top) {
                                imageRect.top = cropRect.top;
                                imageRect.bottom = cropRect.top + imageHeight;
                            }
                            if (faceRect.width() > cropRect.width()) {
                                imageRect.left += cropCenter.x - faceCenter.x;
                                imageRect.right = imageRect.left + imageWidth;
                            } else {
                                imageRect.left += cropCenter.x - faceCenter.x;
                                imageRect.right = imageRect.left + imageWidth;
                            }
                            if (imageRect.right < cropRect.right) {
                                imageRect.left = cropRect.right - imageRect.width();
                                imageRect.right = imageRect.left + imageWidth;
                            }
                            if (imageRect.left > cropRect.left) {
                                imageRect.left = cropRect.left;
                                imageRect.right = cropRect.left + imageWidth;
                            }
                        } else {
                            Logger.e("PhotoEditHelper",
                                    "We only add code to deal with FIT and FILL option. If there are new options, we need to add codes for them.");
                        }
                        // Only the offset is stored. Size and scale stay as createDefaultMeta set
                        // them.
                        meta.left = imageRect.left;
                        meta.top = imageRect.top;
                    }
                } else if (fitType == PhotoEditHelperBase.FitType.Fill) {
                    float imageRatio = imageRect.width() / imageRect.height();
                    SizeF cropSize = helper.cropSize;
                    float cropWidth = cropSize.width;
                    float cropHeight = cropSize.height;
                    if (imageRatio < cropWidth / cropHeight) {
                        float top = imageRect.top + (cropHeight / 2.0F - imageCenter.y);
                        imageRect.top = top;
                        imageRect.bottom = top + imageHeight;
                        meta.top = top;
                    }
                }
            }
            helper.imageMeta = meta;
        }

        // Meta must be final before layout. The view gets the helper before the fragment is
        // notified, and the loading view is hidden last.
        helper.layoutImage();
        fragment.imageTouchView.setInitialMaskHelper(helper);
        fragment.onEditHelperReady(helper);
        if (PhotoEditFragment.useLoadingView) {
            fragment.showLoading(false);
        }
    }
}
