/*
 * Image-loader listener for a CardView. Start and failure only defer to the base listener.
 * Completion puts the loaded bitmap into the card's border view and then reports the card to the
 * optional state listener through onDiecutMissing.
 */
package com.zalrolix.screens.garlevel.upsell.sylenia.cardview;

import android.graphics.Bitmap;
import android.view.View;

import app.imageloading2.FailReason;
import app.imageloading2.ImageLoadListener;

public final class CardViewLoadListener extends ImageLoadListener {

	public final CardView cardView;
	public final CardView.CardStateListener listener;

	public CardViewLoadListener(CardView cardView, CardView.CardStateListener listener) {
		super();
		this.cardView = cardView;
		this.listener = listener;
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
		super.onLoadingStarted(imageUri, view);
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		super.onLoadingFailed(imageUri, view, null);
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
		super.onLoadingComplete(imageUri, view, bitmap);
		// The bitmap is set before the listener is told, so a listener that reads the border view
		// already sees the new image.
		cardView.borderView.setImageBitmap(bitmap);
		if (listener != null) {
			listener.onDiecutMissing(cardView);
		}
	}

}
