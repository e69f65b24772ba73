/*
 * Image loading callback that puts a loaded photo into a PhotoMaskDialog and prepares its crop.
 * Loading start clears the background and shows the loading view, and failure only hides it. On
 * success the bitmap is set and a TShirtPhotoEditHelper gets zero insets plus canvas and photo
 * sizes from the layout params. The helper then applies the metadata saved in PhotoEditState, or
 * resets and centers on a face when there is none, and is clamped before the photo view takes it.
 */
package app.photoedit;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.colors.BitmapUtils;
import app.imageloading2.FailReason;
import app.imageloading2.ImageLoadingListener;

import com.alnoro.wrenda.commonlibrary.model.SizeF;
import com.zalrolix.screens.garlevel.MDPhotoEditHelper;
import com.zalrolix.screens.garlevel.TShirtPhotoEditHelper;
import com.zalrolix.screens.garlevel.upsell.product.McRibDeluxe.BaseDesignDeluxeFragment;
import com.zalrolix.views.CustomPhotoView;
import com.zalrolix.views.PhotoMaskDialog;

import java.util.Locale;

public final class PhotoLoadListener implements ImageLoadingListener 
{
    public final PhotoMaskDialog photoView;
    public final FrameLayout.LayoutParams layoutParams;
    public final BaseDesignDeluxeFragment fragment;
    
    public PhotoLoadListener(final BaseDesignDeluxeFragment fragment_, final PhotoMaskDialog photoMaskDialog_, final FrameLayout.LayoutParams params_)
    {
        fragment = fragment_;
        photoView  = photoMaskDialog_;
        layoutParams = params_;
    }
    
    @Override
    public final void onLoadingComplete(final String imageUri
                                  ,final View view
                                  ,final Bitmap loadedImage)
    {
        // Hidden before the null check, so the spinner goes away even when the bitmap is null.
        photoView.loadingView.setVisibility(View.GONE);    
        
        if(loadedImage != null)
        {
            photoView.photoView.setImageBitmap(loadedImage);
            
            // photo edit helper
            final TShirtPhotoEditHelper editHelper = new TShirtPhotoEditHelper();

            // canvas size
            editHelper.canvasSize = new SizeF(layoutParams.width, layoutParams.height);

            // image insets
            RectF mInsets = new RectF(0, 0, 0, 0);
            editHelper.insets = mInsets;

            // photo size
            editHelper.photoSize = new SizeF(layoutParams.width, layoutParams.height);

            // set image size
            String.format(Locale.getDefault(), "%dx%d", layoutParams.width, layoutParams.height);
            // The bitmap's own pixel size, unlike the canvas and photo sizes, which come from the
            // layout params.
            MDPhotoEditHelper.ImageSize mImageSize = new MDPhotoEditHelper.ImageSize(loadedImage.getWidth(), loadedImage.getHeight());
            
            editHelper.setImageSize(mImageSize);
            
            // An empty upsellType falls back to the last stored product type. A non-empty one must
            // name a ProductType constant, because valueOf throws IllegalArgumentException
            // otherwise.
            editHelper.productType = android.text.TextUtils.isEmpty(fragment.currentItem.upsellType) ? app.upsell4.UpsellManager.loadLastProductType() : app.upsell4.ProductType.valueOf(fragment.currentItem.upsellType);
            
            // handle meta data
            final PhotoEditState photoEditState = PhotoEditState.getInstance();
            MDPhotoEditHelper.MDImageMeta meta = photoEditState.imageMeta;

            // Saved metadata restores an earlier placement. When it is null, as after
            // PhotoEditState.reset(), placement starts over centered on a face.
            if (meta != null)
            {
                editHelper.applyMeta(meta);
            }
            else
            {
                editHelper.resetMeta();
                editHelper.centerOnFace();
            }
            // Runs on both paths, so restored metadata is also kept inside the bounds.
            editHelper.clampToBounds();

            // set edit helper
            photoView.photoView.setScaleType(ImageView.ScaleType.MATRIX);
            // The MATRIX scale type set above lets the helper's transform place the image.
            photoView.photoView.setInitialMaskHelper(editHelper);
            // BitmapUtils.isPNG on the URI picks normal mode for PNG images and frame mode for all
            // others.
            photoView.photoView.setCustomPhotoViewMode(
                BitmapUtils.isPNG(imageUri) ? CustomPhotoView.PhotoViewMode.NORMAL_MODE : 
                    CustomPhotoView.PhotoViewMode.FRAME_MODE);
        }
    }

    @Override
    public final void onLoadingFailed(final String imageUri
                                ,final View view
                                ,final FailReason failReason)
    {
        photoView.loadingView.setVisibility(View.GONE);
    }

    @Override
    public final void onLoadingStarted(final String imageUri
                                 ,final View view)
    {
        photoView.backgroundView.setBackground(null);
        photoView.loadingView.setVisibility(View.VISIBLE);
    }
}
