/*
 * A vertical drag handle that follows the finger by rewriting its RelativeLayout top margin and
 * reports each accepted top position to an optional delegate. Touch down highlights it, slides it
 * and the linked MyTrackingView into view with short TranslateAnimations, and shows the title
 * widgets; touch up or cancel reverses all of that. The flags hidden, expanded and held record the
 * slide state, and while expanded is false onDraw draws a half arc in rectF, which layout and the
 * slide methods rebuild. setPhotoTitle must run before any touch or slider-bar call, because
 * several of them call the tracking view without checking for null.
 */
package com.zalrolix.fplib.workflow.selectphoto.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrolix.fpuk.R;

import app.context.AppController;
import app.display.ScreenUtils;

/**
 * Draggable slider handle that slides in and out horizontally and draws a half arc
 * outside of its own bounds while collapsed.
 */
public class MyImageView extends View {

	/**
	 * onLayout rebuilds rectF only while this is 0, which the constructor sets.
	 */
	public Integer mode;
	public boolean mScrollState = false;// true while the handle is being dragged
	/**
	 * This is the lower limit for a drag: a move is accepted only while top stays within 0 and
	 * this height minus the view height, so while it is still 0 every move with a positive view
	 * height is rejected.
	 */
	public int mRecyclerViewFrameHeight = 0;
	public int mRecyclerViewFrameWidth = 0;

	private MyTrackingView mHandlerContainer;
	private TextView mPhotoTitle;
	private RelativeLayout mPhotoTitleContainer;

	/**
	 * Paints the arc; setBackgroundColor keeps its color the same as the background.
	 */
	public Paint p;

	/**
	 * The oval whose left half onDraw draws; makeRect and collapseHandle replace it.
	 */
	public RectF rectF;
	/**
	 * onDraw draws the arc only while this is false: collapseHandle sets it true and expandHandle
	 * sets it false.
	 */
	public boolean expanded = false;
	public boolean held;
	/**
	 * Set once showSliderBarAnimation finishes so that repeat calls return at once; hide and
	 * hideSliderBarAnimation clear it.
	 */
	public Boolean bShow = false;
	/**
	 * Raw screen Y of the previous touch event, so each move adds only the delta since the last
	 * event, not the delta since the press.
	 */
	private int lastY;
	public Rect boundRect;
	/**
	 * fadeIn acts only while this is true and fadeOut only while it is false, so repeated calls
	 * never restart a slide.
	 */
	public boolean hidden = true;
	/**
	 * The horizontal offset, as a fraction of the view width, where slides start or end: 1 is
	 * fully out and 0.65 is used while the slider bar is shown, so a 40 px wide handle parks 26 px
	 * to the right.
	 */
	public float ration = 1f;
	public Context context;

	public MyImageView(Context context) {
		this(context, null);
	}

	public void setPhotoTitle(TextView textView, RelativeLayout container,
							  MyTrackingView view ){
		mPhotoTitle = textView;
		mPhotoTitleContainer = container;
		mHandlerContainer = view;
	}

	/**
	 * The paint is anti-aliased so the thin arc edge looks smooth, and mode starts at 0 so the
	 * first layout computes rectF.
	 */
	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		p = new Paint();
		boundRect = new Rect();
		mode =0;
		p.setFlags(Paint.ANTI_ALIAS_FLAG);
	}

	/**
	 * show or hidden components when slide the image
	 * @param show
	 */
	private void ShowOrHideComponents(boolean show){
		// INVISIBLE rather than GONE keeps the space these views take, and any view not yet passed
		// to setPhotoTitle is skipped.
		if (show){
			if (mPhotoTitleContainer != null){
				mPhotoTitleContainer.setVisibility(View.VISIBLE);
			}
			if (mPhotoTitle != null){
				mPhotoTitle.setVisibility(View.VISIBLE);
			}
			if (mHandlerContainer!= null) {
				mHandlerContainer.setVisibility(View.VISIBLE);
			}
		}else {
			if (mPhotoTitleContainer != null){
				mPhotoTitleContainer.setVisibility(View.INVISIBLE);
			}
			if (mPhotoTitle != null){
				mPhotoTitle.setVisibility(View.INVISIBLE);
			}
			if (mHandlerContainer!= null) {
				mHandlerContainer.setVisibility(View.INVISIBLE);
			}
		}
	}

	private float getHideRatio() {
		return ration;
	}

	@Override
	public void setBackgroundColor(int color) {
		super.setBackgroundColor(color);
		// Keeps the arc the same color as the handle body.
		p.setColor(color);
	}

	private RectF makeRect() {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
		// The oval runs from 4 dp left of the view to 6 dp right, and vertically over the view's
		// own height when its top equals the top margin; for example top 120, margin 120 and
		// bottom 180 give 0 to 60. Its left half therefore bulges outside the view, which is why
		// onDraw widens the clip.
		Rect rect = new Rect(0 - ScreenUtils.dipToPixels(AppController.getInstance().appContext, 4.0f), getTop() - lp.topMargin, ScreenUtils.dipToPixels(AppController.getInstance().appContext,
				6.0f), getBottom() - lp.topMargin);
		return new RectF(rect);
	}

	public void collapseHandle() {
		invalidate();
		expanded = true;
		// A zero-width rect at the right edge; it is not drawn because expanded is true.
		Rect rect = new Rect(getRight(), getTop(), getRight(), getBottom());
		rectF = new RectF(rect);
		invalidate();
	}

	public void expandHandle() {
		expanded = false;
		rectF = makeRect();
		invalidate();
	}

	public void fadeIn() {
		if(hidden){
			hidden = false;
			// Slides in from ration times the view width to 0 over 150 ms; fill-after keeps the
			// final position once the slide ends.
			Animation trackAnimate = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, getHideRatio(),
					Animation.RELATIVE_TO_SELF, 0f,
					Animation.RELATIVE_TO_PARENT, 0f,
					Animation.RELATIVE_TO_PARENT, 0f);
			trackAnimate.setDuration(150);
			trackAnimate.setFillAfter(true);
			startAnimation(trackAnimate);
			// Hides the arc while the handle is slid in.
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
			// Brings the arc back a third of the way into the slide, at 50 ms.
			postDelayed(new Runnable() {
				@Override
				public void run() {
					expandHandle();
				}
			}, trackAnimate.getDuration() / 3);
		}
	}

	public void hideSliderBarAnimation(){
		ShowOrHideComponents(false);
		bShow = false;
		ration = 1f;
		clearAnimation();
		// A 1 ms jump to a full view width offset, with fill-after, resets the handle to fully
		// out.
		Animation trackAnimate = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.65f,
				Animation.RELATIVE_TO_SELF, 1f,
				Animation.RELATIVE_TO_PARENT, 0f,
				Animation.RELATIVE_TO_PARENT, 0f);
		trackAnimate.setDuration(1);
		trackAnimate.setFillAfter(true);
		hidden = true;
		expanded = true;
		invalidate();
		startAnimation(trackAnimate);
		// The delay 1 / 3 is 0 ms in integer division, so this runs on the next pass of the
		// message loop, after the jump has started.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				expanded = true;
				rectF = makeRect();
				setVisibility(View.INVISIBLE);
			}
		}, trackAnimate.getDuration() / 3);
		// The tracking view acts on this only if its ration is 0.65, which its show() sets.
		mHandlerContainer.hide();
	}

	public void showSliderBarAnimation(){

		// Repeat calls do nothing until hide or hideSliderBarAnimation clears bShow.
		if(bShow == true){
			return;
		}
		ration = 0.65f;
		{
			// This block slides the handle in when it is hidden; the next block then slides it out
			// to a 0.65 offset, and that slide replaces the first one. Either way the handle ends
			// parked 65 percent out, turquoise, with its arc back after 30 ms.
			held = true;
			setBackgroundColor(getResources().getColor(R.color.clr_text_discount));
			if(hidden){
				clearAnimation();
				hidden = false;
				Animation trackAnimate = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, getHideRatio(),
						Animation.RELATIVE_TO_SELF, 0f,
						Animation.RELATIVE_TO_PARENT, 0f,
						Animation.RELATIVE_TO_PARENT, 0f);
				trackAnimate.setDuration(30);
				trackAnimate.setFillAfter(true);
				startAnimation(trackAnimate);
				collapseHandle();
			}

			mHandlerContainer.show();
			mHandlerContainer.fadeIn();
		}
		//do unhold image viewer and recyclerview
		{
			held = false;
			setBackgroundColor(getResources().getColor(R.color.clrTurquoise));
			// This is always true here, because the block above leaves hidden false.
			if(!hidden){
				Animation trackAnimate = new TranslateAnimation(
						Animation.RELATIVE_TO_PARENT, 0f,
						Animation.RELATIVE_TO_SELF, getHideRatio(),
						Animation.RELATIVE_TO_PARENT, 0f,
						Animation.RELATIVE_TO_PARENT, 0f);
				trackAnimate.setDuration(30);
				trackAnimate.setFillAfter(true);
				hidden = true;
				startAnimation(trackAnimate);
				postDelayed(new Runnable() {
					@Override
					public void run() {
						expandHandle();
					}
				}, trackAnimate.getDuration());
			}
			mHandlerContainer.fadeOut();

			ShowOrHideComponents(false);
			invalidate();
			bShow = true;
		}
	}
	public void hide() {
		// The exact float comparison holds because ration is only ever assigned the same 0.65f
		// literal.
		if(ration == 0.65f){
			bShow = false;
			ration = 1f;
			hideOut();
		}
	}

	public void hideOut(){
		clearAnimation();
		// Same 1 ms jump as hideSliderBarAnimation, but the view stays visible and the arc comes
		// back on the next pass of the loop, since 1 / 3 is 0 ms.
		Animation trackAnimate = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.65f,
				Animation.RELATIVE_TO_SELF, 1f,
				Animation.RELATIVE_TO_PARENT, 0f,
				Animation.RELATIVE_TO_PARENT, 0f);
		trackAnimate.setDuration(1);
		trackAnimate.setFillAfter(true);
		hidden = true;
		startAnimation(trackAnimate);
		invalidate();
		postDelayed(new Runnable() {
			@Override
			public void run() {
				expandHandle();
			}
		}, trackAnimate.getDuration() / 3);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!expanded) {
			// widen the clip so the arc can be drawn outside of the view's bounds
			canvas.getClipBounds(boundRect);
			// Widens the clip by 80 dp on each side so the arc, which sits partly left of the
			// view, is not cut off.
			boundRect.inset(-ScreenUtils.dipToPixels(AppController.getInstance().appContext, 80.0f), 0);
			// The clip is replaced only below API 28; on later versions the arc is drawn with the
			// existing clip.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
				canvas.clipRect(boundRect, Region.Op.REPLACE);
			}
			// Starting at 90 degrees and sweeping 180 degrees clockwise covers the bottom, left
			// and top of the oval, which is its left half.
			canvas.drawArc(rectF, 90, 180, false, p);
		}
	}

	@Override
	public void onAnimationEnd() {
		super.onAnimationEnd();
		// Redraws at the final position so the arc state matches the end of the slide.
		invalidate();
	}
	
	public void onDown(){
		
		held = true;
		setBackgroundColor(getResources().getColor(R.color.clr_text_discount));
		fadeIn();
		// show() sets the tracking view's offset to 0.65 before fadeIn, so that view slides in
		// from 65 percent of its width.
		mHandlerContainer.show();
		mHandlerContainer.fadeIn();
	}

	public void onUp() {
		held = false;
		setBackgroundColor(getResources().getColor(R.color.clrTurquoise));
		fadeOut();
		mHandlerContainer.fadeOut();
		ShowOrHideComponents(false);
		invalidate();
	}
	
	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if(mode == 0){
			rectF = makeRect();
		}
		invalidate();
	}

	/**
	 * Optional: when EnableImageView returns false, touches are consumed and ignored, and
	 * IMyImageViewScrollPosition receives the new top after each accepted move.
	 */
	public IMyImageViewDelegate delegate;
	public interface IMyImageViewDelegate{
		void IMyImageViewScrollPosition(int scrollY);
		boolean EnableImageView();
	}
	public void setmRecyclerViewFrameHeight(int mRecyclerViewFrameHeight, int mRecyclerViewFrameWidth) {
		this.mRecyclerViewFrameHeight = mRecyclerViewFrameHeight;
		this.mRecyclerViewFrameWidth = mRecyclerViewFrameWidth;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true while disabled still consumes the whole gesture, so the touch does not
		// pass to views below.
		if(delegate != null && !delegate.EnableImageView()){
			return true;
		}
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		switch (action) {
			case MotionEvent.ACTION_DOWN:// fires whenever a finger goes down on this view
				lastY = (int) event.getRawY();
				if (mPhotoTitle != null){
					if (TextUtils.isEmpty(mPhotoTitle.getText())){
						if(delegate != null){
						// dy is always 0 here, because lastY was just set from the same event, so
						// the delegate receives the current top unchanged.
						int dy = (int) event.getRawY() - lastY;
						int top = getTop() + dy;
						delegate.IMyImageViewScrollPosition(top);
						}
					}
					ShowOrHideComponents(true);
				}

				onDown();
				break;
			case MotionEvent.ACTION_MOVE:
				// For example, with top 100 a finger move of 15 px down gives top 115; with a
				// frame height of 800 and a view height of 60, any top above 740 or below 0 is
				// dropped.
				int dy = (int) event.getRawY() - lastY;
				int top = getTop() + dy;
				// lastY is updated before the bounds check, so a rejected move does not carry its
				// delta over to the next event.
				lastY = (int) event.getRawY();
				if(top < 0 || top > mRecyclerViewFrameHeight - getHeight()){
					break;
				}
				if(!mScrollState){
					mScrollState = true;
				}
				setLayoutParamsWithTop(top);
				invalidate();
				if(delegate != null){
					delegate.IMyImageViewScrollPosition(top);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mScrollState = false;
				onUp();
				break;
		}
		// Always consumes the event, so this view keeps receiving the rest of the gesture.
		return true;
	}

	public void setLayoutParamsWithTop(int top){
		// The cast requires a RelativeLayout parent, and setLayoutParams requests a new layout,
		// which moves the view and runs onLayout.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
		layoutParams.topMargin = top;
		setLayoutParams(layoutParams);
	}

}
