/*
 * Passes a finished image load to the editor activity. The bitmap is stored on the activity, then
 * an ImageDownloadTask is started through AsyncTaskExecutor. The start and failure callbacks do
 * nothing, so a failed load leaves loadedBitmap and downloadTask unchanged.
 */
package com.zalrolix.calendar.workflow.pages.edit;

import android.graphics.Bitmap;
import android.view.View;

import app.imageloading2.FailReason;
import app.imageloading2.ImageLoadListener;

import app.log.AsyncTaskExecutor;

public final class EditorImageLoadListener extends ImageLoadListener {
	public final CALEditorActivity activity;

	public EditorImageLoadListener(CALEditorActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onLoadingStarted(String imageUri, View view) {
	}

	@Override
	public final void onLoadingFailed(String imageUri, View view, FailReason failReason) {
	}

	@Override
	public final void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		this.activity.loadedBitmap = loadedImage;

		// Only one ImageDownloadTask runs at a time: any earlier one is cancelled, with interrupt, before
		// a new one starts.
		if (this.activity.downloadTask != null) {
			this.activity.downloadTask.cancel(true);
		}
		this.activity.downloadTask = this.activity.new ImageDownloadTask();
		// The task receives the activity's current item URI, read at completion time, not the
		// imageUri this load reported.
		AsyncTaskExecutor.execute(this.activity.downloadTask, new String[] { activity.currentItem.uri });
	}
}
