/*
 * Passes image-loader events for the envelope's foreground layer on to an EnvelopeFrameView's
 * LoadCallback. It does not show the progress bar when loading starts. On completion it draws the
 * bitmap into the foreground image view without resizing, so the layer takes the frame size the
 * background already set. It then hides the progress bar.
 */
package com.zalrolix.screens.garlevel.upsell.sylenia.cardview;

import android.graphics.Bitmap;
import android.view.View;

import app.imageloading2.FailReason;
import app.imageloading2.ImageLoadListener;

public final class ForegroundImageListener extends ImageLoadListener {
	public final EnvelopeFrameView frameView;

	public ForegroundImageListener(EnvelopeFrameView cardView) {
		super();
		this.frameView = cardView;
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
		super.onLoadingStarted(imageUri, view);
		if (frameView.callback != null) {
			frameView.callback.onLoadStarted();
		}
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		super.onLoadingFailed(imageUri, view, null);
		if (frameView.callback != null) {
			frameView.callback.onLoadFailed();
		}
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
		super.onLoadingComplete(imageUri, view, bitmap);
		// The image is placed before the callback is told, so onLoadComplete sees the foreground
		// on screen.
		EnvelopeFrameView.displayBitmap(frameView, bitmap, frameView.foregroundImageView, false);
		frameView.showLoading(false);
		if (frameView.callback != null) {
			frameView.callback.onLoadComplete();
		}
	}

}
