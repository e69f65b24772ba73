/*
 * Bridges image-loader events for an envelope's background photo to its EnvelopeFrameView. Loading
 * start shows the progress bar, and failure or completion hides it. Each event is passed on to the
 * view's LoadCallback when one is set. On completion the bitmap goes into the background image
 * view with resizing on, so the frame takes the template's aspect ratio.
 */
package com.zalrolix.screens.garlevel.upsell.sylenia.cardview;

import android.graphics.Bitmap;
import android.view.View;

import app.imageloading2.FailReason;
import app.imageloading2.ImageLoadListener;

public final class BackgroundImageListener extends ImageLoadListener {

	public final EnvelopeFrameView frameView;

	public BackgroundImageListener(EnvelopeFrameView frameView) {
		super();
		this.frameView = frameView;
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
		super.onLoadingStarted(imageUri, view);
		frameView.showLoading(true);
		if (frameView.callback != null) {
			frameView.callback.onLoadStarted();
		}
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		super.onLoadingFailed(imageUri, view, null);
		frameView.showLoading(false);
		if (frameView.callback != null) {
			frameView.callback.onLoadFailed();
		}
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
		super.onLoadingComplete(imageUri, view, bitmap);
		frameView.showLoading(false);
		// Resize the view to the background image's aspect ratio
		EnvelopeFrameView.displayBitmap(frameView, bitmap, frameView.backgroundImageView, true);
		if (frameView.callback != null) {
			frameView.callback.onLoadComplete();
		}
	}

}
