/*
 * Handles image-load callbacks for the easier edit activity. While a load starts and the touch
 * view is not yet in MATRIX mode, it shows a placeholder icon no wider than half the frame height.
 * When the load completes, it switches the view to MATRIX and builds an EditMaskHelper from the
 * activity's view and content sizes, the bitmap's size and the photo's stored meta. That one
 * helper is then given to the touch view and to grid alignment. On failure it only calls the base
 * class.
 */
package app.photoedit.listeners;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.imageloading2.FailReason;
import app.imageloading2.ImageLoadListener;

import com.alnoro.wrenda.commonlibrary.model.SizeF;
import com.zalrolix.fplib.mode.WDPhoto;
import com.zalrolix.fplib.workflow.edit.PhotoEditHelperBase;
import com.zalrolix.fplib.workflow.edit.EditMaskHelper;
import com.zalrolix.screens.garlevel.MDPhotoEditHelper;
import com.zalrolix.fplib.workflow.edit.WDEditEasierActivity;
import com.zalrolix.fpuk.R;

public final class EasierEditImageListener extends ImageLoadListener {
    public final WDEditEasierActivity activity;
    public final FrameLayout.LayoutParams params;

    public EasierEditImageListener(WDEditEasierActivity a, FrameLayout.LayoutParams params) {
        this.activity = a;
        this.params = params;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        super.onLoadingStarted(imageUri, view);
        // The icon is drawn only before the first completed load; onLoadingComplete sets MATRIX,
        // so a later reload keeps the current photo on screen instead.
        if (activity.imageTouchView.getScaleType() != ImageView.ScaleType.MATRIX) {
            Drawable loadingImg = activity.getResources().getDrawable(R.drawable.ic_action_load_photo_green);
            Rect bounds = new Rect();
            // Width is half the frame height, capped at the icon's intrinsic width, and height
            // keeps the icon's ratio by integer division: height 120 with a 96x96 icon gives right
            // 60 and bottom 96*60/96 = 60, while height 400 caps right at 96.
            bounds.right = this.params.height / 2;
            bounds.right = bounds.right > loadingImg.getIntrinsicWidth() ? loadingImg.getIntrinsicWidth()
                    : bounds.right;
            bounds.bottom = loadingImg.getIntrinsicHeight() * bounds.right / loadingImg.getIntrinsicWidth();
            loadingImg.setBounds(bounds);
            activity.imageTouchView.setImageDrawable(loadingImg);
        }
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        super.onLoadingFailed(imageUri, view, null);
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
        // Setting MATRIX here is also what makes later onLoadingStarted calls skip the
        // placeholder.
        activity.imageTouchView.setScaleType(ImageView.ScaleType.MATRIX);
        EditMaskHelper helper = new EditMaskHelper();
        helper.viewSize = new SizeF(activity.viewWidth, activity.viewHeight);
        helper.contentSize = new SizeF(activity.contentWidth, activity.contentHeight);
        helper.photoPath = imageUri;

        WDPhoto photo = activity.photo;
        activity.imageTouchView.setImageBitmap(bitmap);
        // The image size comes from the decoded bitmap, not from the file, so it matches what the
        // view displays.
        helper.setImageSize(new MDPhotoEditHelper.ImageSize(bitmap.getWidth(), bitmap.getHeight()));
        // The stored meta is passed on as is. Unlike the fragment listener, there is no face
        // placement here.
        PhotoEditHelperBase.ImageMeta meta = photo.imageMeta;
        helper.applyPhotoEditInfo(meta);
        // Called only after view size, content size, path, image size and meta are all set on the
        // helper.
        helper.initialize();

        // The same helper instance goes to the touch view and to grid alignment, so both work from
        // one state.
        activity.imageTouchView.setInitialMaskHelper(helper);
        activity.alignGridToContent(helper);
    }
}
