/*
 * Background task that resolves a Google Photos item's image URLs and starts loading its preview.
 * It regenerates the access token once if it is invalid, fetches the media item, and builds a
 * full-size URL from baseUrl with the reported width and height, plus an 800 by 800 preview URL.
 * The cart item gets both URLs and the holder gets the preview before the image loader starts on
 * the UI thread. A failed token check, empty response or JSON error hides the spinner instead.
 */
package com.alnoro.jallator.workflow.pages.selectsize;

import android.text.TextUtils;

import com.alnoro.jallator.Cart;
import com.zalrolix.fplib.workflow.selectphoto.common.GoogleAPIProvider;

import app.imageloading2.ImageLoadListener;
import app.imageloading2.ImageLoader;
import app.media.NetworkHelper;

import org.json.JSONObject;

public final class TokenLoadTask implements Runnable {
    public final SelectSizeActivity.ItemViewHolder holder;
    public final Cart.CartItem item;
    public final ImageLoadListener callback;

    public TokenLoadTask(Cart.CartItem cartItem, SelectSizeActivity.ItemViewHolder itemViewHolder, ImageLoadListener imageLoadListener) {
        this.holder = itemViewHolder;
        this.item = cartItem;
        this.callback = imageLoadListener;
    }

    @Override
    public final void run() {
        if (!GoogleAPIProvider.getInstance().isTokenValid()) {
            GoogleAPIProvider.getInstance().generateNewAccessToken();
        }
        // The token is checked again after regeneration; if it is still invalid, no request is
        // made.
        if (!GoogleAPIProvider.getInstance().isTokenValid()) {
            this.holder.activity.runOnUiThread(new HideSpinnerRunnable(this.holder));
            return;
        }
        // Resolves the full-size and preview URLs of the Google Photos item.
        JSONObject mediaItem = NetworkHelper.get_clouddrive(TextUtils.concat("https://photoslibrary.googleapis.com/v1/mediaItems/", this.item.photoId).toString(), GoogleAPIProvider.getInstance().getUserToken(), null);
        if (mediaItem != null) {
            try {
                String baseUrl = mediaItem.getString("baseUrl");
                JSONObject mediaMetadata = mediaItem.getJSONObject("mediaMetadata");
                // For example, width 4032 and height 3024 give baseUrl followed by =w4032-h3024.
                String fullSizeUrl = TextUtils.concat(baseUrl, "=w", mediaMetadata.getString("width"), "-", "h", mediaMetadata.getString("height")).toString();
                if (!TextUtils.isEmpty(fullSizeUrl)) {
                    this.item.preview = TextUtils.concat(baseUrl, "=w800-h800").toString();
                    // The full-size URL becomes the item's URI, keyed by its itemId, while the
                    // preview is the one loaded for display.
                    this.item.setUri(fullSizeUrl, this.item.itemId);
                    this.holder.imageUrl = this.item.preview;
                    // The load must start on the UI thread. On this path the spinner is left to
                    // the callback, since it is not hidden here.
                    this.holder.activity.runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            ImageLoader.getInstance().preloadImage(TokenLoadTask.this.holder.imageUrl, TokenLoadTask.this.holder.activity.imageTargetSize, TokenLoadTask.this.holder.activity.remoteImageOptions, TokenLoadTask.this.callback);
                        }
                    });
                    return;
                }
                return;
            } catch (Exception e) {
                e.printStackTrace();
                this.holder.activity.runOnUiThread(new HideSpinnerRunnable(this.holder));
                return;
            }
        }
        this.holder.activity.runOnUiThread(new HideSpinnerRunnable(this.holder));
    }
}
