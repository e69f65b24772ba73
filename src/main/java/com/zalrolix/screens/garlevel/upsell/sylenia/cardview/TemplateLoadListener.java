/*
 * Drives the front-photo path of an EnvelopeFrameView. Once the template photo arrives, it becomes
 * the resized background, the foreground layer starts loading, and every text slot image is
 * cleared and requested again. Start and failure toggle the progress bar and notify the optional
 * LoadCallback in the same way as the background listener.
 */
package com.zalrolix.screens.garlevel.upsell.sylenia.cardview;

import android.graphics.Bitmap;
import android.view.View;

import app.imageloading2.FailReason;
import app.imageloading2.ImageLoadListener;

import com.zalrolix.screens.garlevel.upsell.sylenia.template.MDSyleNiaAddressDesignTextSlot;

import java.util.ArrayList;

public final class TemplateLoadListener extends ImageLoadListener {
	public final EnvelopeFrameView frameView;

	public TemplateLoadListener(EnvelopeFrameView cardView) {
		super();
		this.frameView = cardView;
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
		// Resizing here sets viewWidth, viewHeight and the template size, which the foreground
		// layer and placeTextImage then use.
		EnvelopeFrameView.displayBitmap(frameView, bitmap, frameView.backgroundImageView, true);

		EnvelopeFrameView.loadImage(frameView.imageOptions,
				frameView.template.getSyleNiaTemplateBackgroundPhotoURL(), new ForegroundImageListener(frameView));

		// Old text views are removed from the frame, but their map entries stay, so the slot loads
		// below reuse those same ImageView objects.
		for (MDSyleNiaAddressDesignTextSlot.TEXT_SLOT_TYPE tstp : frameView.textImageViews.keySet()) {
			frameView.textSlotsFrame.removeView(frameView.textImageViews.get(tstp));
		}
		ArrayList<MDSyleNiaAddressDesignTextSlot> textSlots = null;
		
		if (frameView.useReturningAddress) {
			textSlots = frameView.template.getReturningAddressTextSlotList();
		} else {
			textSlots = frameView.template.getTextSlotList();
		}
		// Each slot is loaded with isReturningAddress set to true, so its text is sent without
		// being cut to the slot's maximum length.
		for (int i = 0; i < textSlots.size(); i++) {
			frameView.loadTextSlot(textSlots.get(i), true);
		}
		// The progress bar is hidden once the requests are started; the text images arrive later
		// through the service callbacks.
		frameView.showLoading(false);
	}

}
