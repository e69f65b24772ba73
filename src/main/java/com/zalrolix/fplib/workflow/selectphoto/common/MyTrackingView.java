/*
 * A companion track that MyImageView slides in and out alongside its handle, using the same
 * ration, hidden and TranslateAnimation pattern with fill-after. show() sets a 0.65 width offset
 * that the next fadeIn or fadeOut uses, and hide() returns it to 1 with a 1 ms jump fully out. It
 * keeps rectF and expanded like the handle, but it overrides no drawing method, so those fields
 * only record state.
 */
package com.zalrolix.fplib.workflow.selectphoto.common;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import app.context.AppController;
import app.display.ScreenUtils;

/**
 * Track view that slides in and out horizontally together with the slider handle.
 */
public class MyTrackingView extends View {

	public RectF rectF;
	public boolean expanded = false;
	public boolean bShow = false;
	public boolean hidden = true;
	/**
	 * The slide offset as a fraction of this view's width: 1 is fully out, and 0.65 is set by
	 * show().
	 */
	public float ration = 1f;
	public Context context;

	public MyTrackingView(Context context) {
		super(context);
		this.context = context;
	}

	public MyTrackingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	private float getHideRatio() {
		return ration;
	}


	/**
	 * When bShow is set, the rect spans 4 dp left to 6 dp right of the left edge in parent
	 * coordinates; otherwise it has zero width at x 0.
	 */
	private RectF makeRect() {
		Rect rect;
		if (bShow){
			rect = new Rect(getLeft() - ScreenUtils.dipToPixels(AppController.getInstance().appContext, 4.0f), getTop(), getLeft() + ScreenUtils.dipToPixels(AppController.getInstance().appContext,
					6.0f), getBottom());
		}else{
			rect = new Rect(0, getTop(), 0, getBottom());
		}

		return new RectF(rect);
	}

	public void collapseHandle() {
		expanded = true;
		Rect rect = new Rect(getRight(), getTop(), getRight(), getBottom());
		rectF = new RectF(rect);
		invalidate();
	}

	public void expandHandle() {
		// Set before makeRect so the sized rect is produced.
		bShow = true;
		expanded = false;
		rectF = makeRect();
		invalidate();
	}

	public void fadeIn() {
		if(hidden){
			hidden = false;
			// Slides in from ration times the width to 0 over 150 ms.
			Animation trackAnimate = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, getHideRatio(),
					Animation.RELATIVE_TO_SELF, 0f,
					Animation.RELATIVE_TO_PARENT, 0f,
					Animation.RELATIVE_TO_PARENT, 0f);
			trackAnimate.setDuration(150);
			trackAnimate.setFillAfter(true);
			startAnimation(trackAnimate);
			collapseHandle();
		}
	}

	public void fadeOut() {
		if(!hidden){
			Animation trackAnimate = new TranslateAnimation(
					Animation.RELATIVE_TO_PARENT, 0f,
					Animation.RELATIVE_TO_SELF, getHideRatio(),
					Animation.RELATIVE_TO_PARENT, 0f,
					Animation.RELATIVE_TO_PARENT, 0f);
			trackAnimate.setDuration(150);
			trackAnimate.setFillAfter(true);
			hidden = true;
			startAnimation(trackAnimate);
			// 150 / 5 gives a 30 ms delay before expandHandle runs.
			postDelayed(new Runnable() {
				@Override
				public void run() {
					expandHandle();
				}
			}, trackAnimate.getDuration() / 5);
		}
	}

	public void show(){
		ration = 0.65f;
	}

	public void hide() {
		// Acts only after show(), and the exact float match holds because the same 0.65f literal
		// is assigned.
		if(ration == 0.65f){
			ration = 1f;
			hidden = false;
			hideOut();
		}
	}
	public void hideOut(){
		Animation trackAnimate = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.65f,
				Animation.RELATIVE_TO_SELF, 1f,
				Animation.RELATIVE_TO_PARENT, 0f,
				Animation.RELATIVE_TO_PARENT, 0f);
		trackAnimate.setDuration(1);
		trackAnimate.setFillAfter(true);
		hidden = true;
		startAnimation(trackAnimate);
		// 1 / 5 is 0 ms in integer division, so expandHandle runs on the next pass of the message
		// loop.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				expandHandle();
			}
		}, trackAnimate.getDuration() / 5);
	}

}
