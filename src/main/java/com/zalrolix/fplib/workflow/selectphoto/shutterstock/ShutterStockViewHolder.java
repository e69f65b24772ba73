/*
 * Binds a photo item to a recycled list row: a thumbnail image, an author label and a price label.
 * The bind method resizes the thumbnail to the holder's target width and height, tags it with the
 * item and starts an asynchronous load with fixed display options. The load listener toggles the
 * progress bar, drops results whose URI no longer matches the row's current item, corrects the
 * item's stored dimensions from the decoded bitmap, then fills the author and price text.
 * setupImageSize must run before binding, because the bind reads width and height for both the
 * layout params and the decode target size.
 */
package com.zalrolix.fplib.workflow.selectphoto.shutterstock;

import app.ui.SpecialEffectsUtils;

import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalrolix.fplib.workflow.selectphoto.common.BorderImageView;
import com.zalrolix.fplib.workflow.selectphoto.common.IBinderCustomViewHolder;
import com.zalrolix.fplib.workflow.selectphoto.common.Photo;
import com.zalrolix.fpuk.R;

import java.lang.ref.WeakReference;

import app.core3.LocaleHelper;

import app.imageloading2.DisplayOptions;
import app.imageloading2.FailReason;
import app.imageloading2.ImageLoadingListener;
import app.imageloading2.ImageSize;
import app.imageloading2.ImageLoadListener;
import app.imageloading2.ImageLoader;

import app.log.Logger;

import app.context.AppController;
import app.context.StringResources;

import app.text.TextHelper;

/**
 * View holder for a ShutterStock photo item.
 */
public class ShutterStockViewHolder extends RecyclerView.ViewHolder implements IBinderCustomViewHolder {

    private static final String TAG = "ShutterStockViewHolder";

    /**
     * Weak references do not keep the observer or the row's views alive, so each get() can return
     * null once they are collected; null from get() inside the bind method's try block prints a
     * stack trace and ends the bind.
     */
    public WeakReference<PhotoSelectObserver> photoSelectObserverWeakReference;
    public DisplayOptions options;
    public WeakReference<ProgressBar> mLoading;
    public WeakReference<ImageView> mBorderImageView;
    public WeakReference<TextView> mAuthorView;
    public WeakReference<TextView> mPriceView;
    /**
     * Target thumbnail size in pixels; both stay 0 until setupImageSize is called.
     */
    public int width;
    public int height;

    public ShutterStockViewHolder(View itemView, PhotoSelectObserver observer) {
        super(itemView);
        this.photoSelectObserverWeakReference = new WeakReference<PhotoSelectObserver>(observer);
        this.mLoading = new WeakReference<ProgressBar>(itemView.findViewById(R.id.loading));
        this.mBorderImageView = new WeakReference<ImageView>(itemView.findViewById(R.id.photoThumb));
        this.mAuthorView = new WeakReference<TextView>(itemView.findViewById(R.id.author_info));
        this.mPriceView = new WeakReference<TextView>(itemView.findViewById(R.id.photo_info));
        this.options = createDiaplayImageOptions();
    }

    @Override
    public void BinderCustomViewHolder(final Object itemData) {
        if (itemData == null) {
            return;
        }
        try {
            // Before the first layout pass getWidth and getHeight return 0, so a nonzero target
            // such as 300x300 always replaces the layout params on first bind; later binds skip
            // this when the size already matches.
            if (mBorderImageView.get().getWidth() != width || mBorderImageView.get().getHeight() != height) {
                Logger.d(TAG, "BinderCustomViewHolder setLayoutParams: width:" + width + " hieght" + height + " previousWidth:"
                        + mBorderImageView.get().getWidth() + " previousHeight:" + mBorderImageView.get().getHeight());
                mBorderImageView.get().setLayoutParams(new RelativeLayout.LayoutParams(width, height));
            }
            // The tag ties the image view to the item being bound, so the completion callback can
            // tell whether the row was rebound to another photo while loading.
            mBorderImageView.get().setTag(itemData);
            // The thumbnail view must be a BorderImageView; any other type throws
            // ClassCastException, which the catch below swallows.
            BorderImageView imageView = (BorderImageView) mBorderImageView.get();
            imageView.reset();
            imageView.setBackgroundResource(R.color.clrWhite);
            ImageLoadListener imageLoadListener = new ImageLoadListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    if (mLoading.get() != null) {
                        mLoading.get().setVisibility(View.VISIBLE);
                        mLoading.get().bringToFront();
                    }
                    // Clears the previous row's author text so it is not shown while the new image
                    // loads.
                    mAuthorView.get().setText(null);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    if (mLoading.get() != null) {
                        mLoading.get().setVisibility(View.GONE);
                    }
                    Logger.d(TAG, imageUri + ":onLoadingFailed so shutdown DropboxThumbnailCacher");
                    ImageView imageView = (ImageView) view;
                    if (imageView != null) {
                        // Clears any leftover bitmap; view can be null, hence the check.
                        imageView.setImageBitmap(null);
                    }
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (mLoading.get() != null) {
                        mLoading.get().setVisibility(View.GONE);
                    }
                    if (view == null) {
                        return;
                    }
                    Photo i = (Photo) view.getTag();
                    if (i != null && imageUri != null && loadedImage != null) {
                        // A recycled holder may now show a different photo; if its thumbPath
                        // differs from the finished URI, the result is ignored.
                        if (!imageUri.equalsIgnoreCase(getDisplayImage(i))) {
                            Logger.d("PhotoAdapter", "need not show!");
                            return;
                        }
                        i.isSquare = loadedImage.getWidth() == loadedImage.getHeight();
                        // Stored sizes of 0 or 1 count as unknown and are taken from the bitmap.
                        if ((i.width < 1.5) || (i.height < 1.5)) {
                            i.width = loadedImage.getWidth();
                            i.height = loadedImage.getHeight();
                        }
                        else if (Math.abs(((float)i.width / i.height) - 1 / 
                                (((float) loadedImage.getWidth() / loadedImage.getHeight()))) < 0.05f) {
                        	
                            // Swaps when the stored aspect ratio is within 0.05 of the reciprocal
                            // of the bitmap's: stored 400x300 is 1.333, bitmap 300x400 is 0.75
                            // with reciprocal 1.333, so the item becomes 300x400.
                            int temp = i.width;
                            i.width = i.height; 
                            i.height = temp;
                        }
                        ((BorderImageView) view).setCanSelected(true);
                        String contributorName = i.contributorName;
                        if (TextUtils.isEmpty(contributorName)) {
                            // Falls back to a lookup by contributor ID when the item carries no
                            // name.
                            contributorName = ShutterStockManager.getContributorByID(i.contributor);
                        }
                        // Price values come from ShutterStockManager, not from the item, so every
                        // row shows the same price.
                        setPhotoInfo(contributorName, ShutterStockManager.getSinglePrice(), ShutterStockManager.getSinglePriceOriginal(),
                                ShutterStockManager.getShutterStockDisplayPrice());
                    }
                }
            };
            loadImageByPath(options, getDisplayImage((Photo) itemData), mBorderImageView.get(), imageLoadListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public DisplayOptions createDiaplayImageOptions() {
        // skipCache bypasses the loader's cache, and RGB_565 stores 2 bytes per pixel instead of 4
        // with no alpha channel.
        DisplayOptions.Builder builder = new DisplayOptions.Builder();
        builder.fadeIn = true;
        builder.loadingResId = R.drawable.ic_empty;
        builder.errorResId = R.drawable.ic_error;
        builder.skipCache = true;
        builder.downsampling = true;
        builder.progressiveDecode = true;
        builder.priority = 5;
        builder.pixelFormat = Bitmap.Config.RGB_565;
        return new DisplayOptions(builder);
    }

    /**
     * The same path is used to start the load and to check staleness on completion, so both must
     * agree.
     */
    public String getDisplayImage(Photo item) {
        return item.thumbPath;
    }

    public void loadImageByPath(DisplayOptions options, String path, ImageView view, ImageLoadingListener listener) {
        try {
            // A null path is reported as a failure with a null reason and no load is started.
            if (path == null) {
                Logger.e(TAG, "loadImageByPath: path == null");
                if (listener != null) {
                    listener.onLoadingFailed(path, view, null);
                }
                return;
            }
            // Stops any running fade and clears the old drawable so the previous thumbnail does
            // not flash before the new one arrives.
            view.clearAnimation();
            view.setImageDrawable(null);
            // Decode target is the holder's target size, so setupImageSize must have run first.
            ImageSize targetSize = new ImageSize(width, height);
            ImageLoader.getInstance().displayImageFull(view, options, listener, targetSize, path);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setPhotoInfo(String contributeName, String price, String priceOriginal, boolean isFree) {
        // An empty string is set when there is no name, which clears any earlier author text.
        String userinfo = "";
        if (!TextUtils.isEmpty(contributeName)) {
            userinfo = String.format(StringResources.getString(R.string.TXT_SHUTTER_STOCK_BY), contributeName);
        }
        if (mAuthorView != null && mAuthorView.get() != null) {
            mAuthorView.get().setText(userinfo);
        }
        // The price row is hidden whenever price is empty or the flag is false.
        if (TextUtils.isEmpty(price) 
                || !isFree) {
        	mPriceView.get().setVisibility(View.GONE);
            return;
        }
        mPriceView.get().setVisibility(View.VISIBLE);
        float singlePrice = TextHelper.stringToFloat(price);
        float originalSinglePrice = TextHelper.stringToFloat(priceOriginal);
        // A price at or below 0.01 counts as free: the original price is struck through and
        // followed by the free text in red.
        if (singlePrice <= 0.01) {
            String priceOriginalStr = String.format(StringResources.getString(R.string.TXT_SHUTTER_STOCK_PRICE_FORMAT), LocaleHelper.getRegionPrice(originalSinglePrice));
            String priceStr = AppController.getInstance().app.getResources().getString(R.string.TXT_SHUTTER_STOCK_FREE);
            SpannableString label = new SpannableString(SpecialEffectsUtils.concatStrings(priceOriginalStr, priceStr));
            // The strike covers indices 0 to length minus 1: a 7-character original string has
            // only its first 6 characters struck.
            label.setSpan(new StrikethroughSpan(), 0, priceOriginalStr.length() - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            label.setSpan(new ForegroundColorSpan(AppController.getInstance().app.getResources().getColor(R.color.clrRed)),
                    priceOriginalStr.length(), label.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            mPriceView.get().setText(label);
        } 
        else {
            // Compares the raw strings, not their numeric values, so "1.99" and "1.990" count as
            // different; priceOriginal must be non-null here.
            int compare = priceOriginal.compareToIgnoreCase(price);
            //priceOriginal and price is same
            if (compare == 0) {
                String priceStr = String.format(StringResources.getString(R.string.TXT_SHUTTER_STOCK_REAL_PRICE_FORMAT), LocaleHelper.getRegionPrice(originalSinglePrice));
                mPriceView.get().setText(priceStr);
            }
            //price and priceOriginal is not same
            else {
                // Differing prices show the struck-through original followed by the real price,
                // with no colour span.
                String priceOriginalStr = String.format(StringResources.getString(R.string.TXT_SHUTTER_STOCK_PRICE_FORMAT), LocaleHelper.getRegionPrice(originalSinglePrice));
                String priceStr = String.format(StringResources.getString(R.string.TXT_SHUTTER_STOCK_REAL_PRICE_FORMAT), LocaleHelper.getRegionPrice(singlePrice));
                SpannableString label = new SpannableString(SpecialEffectsUtils.concatStrings(priceOriginalStr, priceStr));
                label.setSpan(new StrikethroughSpan(), 0, priceOriginalStr.length() - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                mPriceView.get().setText(label);
            }
        }
    }

    /**
     * Only stores the size; it takes effect on the next bind.
     */
    public void setupImageSize(int photoWidth, int photoHeight) {
        width = photoWidth;
        height = photoHeight;
    }
}
