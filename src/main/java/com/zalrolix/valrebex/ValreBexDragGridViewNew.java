/*
 * Implements long-press drag reordering of grid items, with merging of pages and dropping a page
 * to delete it. On ACTION_DOWN, dispatchTouchEvent records the touch offsets, schedules
 * longPressRunnable and forwards delayed synthetic copies of the gesture to the touched item
 * through touchHandler. Once the long press fires, a bitmap copy of the item floats in the parent
 * FrameLayout and follows the finger in onTouchEvent. There resolveSwapTarget decides whether the
 * item under the finger gets a swap, a merge highlight or nothing, and autoScrollRunnable scrolls
 * the grid near its top and bottom edges. On release, onStopDrag merges, deletes or animates the
 * image back through finishDelete, and removeDragImageView tears it down. The code relies on
 * shared fields such as dragPosition, startDragItemView, dragImageView, swapFromPosition and
 * mergeIndices, and setAdapter must receive an ArrangePageAdapter before any touch, because
 * several methods cast dragAdapter to that type.
 */
package com.zalrolix.valrebex;

import app.elrebex.ViewAnimations;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Instrumentation;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.core.view.VelocityTrackerCompat;
import app.config.PreferencesManager;
import app.config.ViewUtils;
import app.display.ScreenUtils;
import app.calendar.drag.DragGridListener;
import app.valrebex.banner.DragReorderPreDrawListener;
import app.valrebex.banner.EmptyAnimationListener;
import app.log.Logger;
import app.click2.EasyTouchListener;

import com.zalrolix.calendar.mode.BookManager;
import com.zalrolix.calendar.workflow.pages.designphotobook.UndoRedoManager;
import com.zalrolix.calendar.workflow.pages.designphotobook.arrangepage.ArrangePageAdapter;
import com.zalrolix.calendar.workflow.pages.designphotobook.arrangepage.CALDragGridItemView;

import com.zalrolix.fpuk.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;

public class ValreBexDragGridViewNew extends HeaderGridView {
	public static final int DEFAULT_POSITION = 0;// default 0
	/**
	 * Message codes for touchHandler: the first carries a single-pointer synthetic event and the
	 * second a multi-pointer event built by EasyTouchListener.
	 */
	private static final int MSG_DISPATCHTOUCHEVENT = 1101;
	private static final int MSG_DISPATCHMULTITOUCHEVENT = 1102;

	/**
	 * Set only on ACTION_DOWN from pointToPosition, and reset to -1 when the touched child is not
	 * a CALDragGridItemView; the swap code reads it as the source position for the whole drag.
	 */
	public int dragPosition;// required position where we drag
	/**
	 * Delay before longPressRunnable runs after ACTION_DOWN; a change through setDragResponseMS
	 * applies from the next touch.
	 */
	public long dragResponseMs = 500;// long press time to response the event

	public int downX;// first down position for x
	public int downY;// first down position for y
	/**
	 * Wall-clock time from Calendar; a move of more than 30 px within 150 ms of it counts as a
	 * quick flick rather than a hold.
	 */
	public long downTime;// time of the down event
	public int grabOffsetY;// the distance between the first down position and the top of the item
	public int grabOffsetX;// the distance between the first down position and the left of the item
	public int rawOffsetY;// the distance between the raw and the view position of the first down event
	public int rawOffsetX;// the distance between the raw and the view position of the first down event
	public int moveX;// the drag position of x
	public int moveY;// the drag position of y
	public int upX;// the up position of x
	public int upY;// the up position of y
	public boolean dragging = false;// is dragging or not
	public boolean isDragable = true;// is allow drag or not

	/**
	 * Serves only as a holder for x, y, width, height and alpha, which are copied into the
	 * FrameLayout params and alpha of dragImageView.
	 */
	public WindowManager.LayoutParams dragParams;// position and size of the drag image
	public Bitmap dragBitmap;//picture from drag viewgroup
	/**
	 * Y of the grid inside its window, captured when the drag starts and subtracted from raw-based
	 * y values to place the floating image.
	 */
	public int windowOffsetY;

	/**
	 * Read in onTouchEvent to shift the finger y before hit-testing items for a swap.
	 */
	public int statusBarHeight;//statusbar
	/**
	 * Assigned in setAdapter; casts to ArrangePageAdapter elsewhere make that the required
	 * concrete type.
	 */
	public DragGridListener dragAdapter;
	/**
	 * Host of the floating drag image; filled lazily from getParent() at the first drag, so the
	 * parent must then be a FrameLayout.
	 */
	public FrameLayout parentLayout;


	/**
	 * Item under the finger at ACTION_DOWN; it receives the forwarded synthetic events and is
	 * hidden while its image is dragged.
	 */
	public CALDragGridItemView startDragItemView = null;
	public ImageView dragImageView;
	/**
	 * Top and bottom fifth of the grid height: with a height of 1000 px, topScrollBoundary is 200
	 * and bottomScrollBoundary is 800.
	 */
	public int topScrollBoundary;
	public int bottomScrollBoundary;

	/**
	 * Optional; when null, orientation is not locked and onStopDrag skips the trash-bin check.
	 */
	public DragListener dragListener = null;

	public SizeChangedObserver sizeChangedObserver;

	/**
	 * When false, longPressRunnable is never posted, so touches never start a drag.
	 */
	public boolean useLongPress = true;

	/**
	 * Gates both merge highlighting and swapping in onTouchEvent.
	 */
	public boolean swapEnabled = true;

	/**
	 * Holds the copy of the last multi-pointer event that was dispatched to startDragItemView.
	 */
	public MotionEvent multiTouchEvent;

	/**
	 * Set to dragPosition when the drag starts; finishDelete compares its column parity with
	 * dragPosition to correct the return offset.
	 */
	public int currentSelectPosition = -1;//Record the panel before drag.

	/**
	 * columnWidth and horizontalSpacing mirror the setters and feed the auto-fit column
	 * computation in onMeasure.
	 */
	public int columnWidth;
	/**
	 * Becomes true once setNumColumns runs; while false, the constructor sets columnCount to
	 * AUTO_FIT.
	 */
	public boolean numColumnsSet;
	public int horizontalSpacing;
	public int columnCount;

	/**
	 * Runs longPressRunnable and autoScrollRunnable on the looper of the thread that built the
	 * view.
	 */
	public Handler handler = new Handler();

	/**
	 * Sentinel for "no position" in swapFromPosition, swapTargetPosition and
	 * SwapResult.targetPosition.
	 */
	private static final int DEFAULT_INDEX = -1;

	/**
	 * Starts the drag after the long-press delay: it rejects fixed positions, hides the original
	 * item, snapshots it into dragBitmap and adds a slightly enlarged translucent ImageView to
	 * parentLayout at the finger position.
	 */
	public Runnable longPressRunnable = new Runnable() {
		@Override
		public void run() {

			// Fixed positions (the first two and the last two) and a grid with isDragable false
			// never start a drag.
			if (!isMovablePosition(dragPosition))
				return;
			// Child index is the adapter position minus the first visible position; the result is
			// null when that row has scrolled out, and the drag is then abandoned.
			startDragItemView = (CALDragGridItemView) getChildAt(dragPosition - getFirstVisiblePosition());

			if (startDragItemView == null) {
				return;
			}

			if (dragListener != null) {
				// Orientation is unlocked here with false and locked again with true when the drag
				// ends in finishDelete, onStopDrag or the delete animation.
				dragListener.lockOrientation(false);
			}

			// Setting dragging switches onTouchEvent into its drag branch for the following
			// events.
			dragging = true;

			performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

			// Preference in percent, 75 by default; below 100 the original item is hidden at once,
			// while at 100 it stays visible until the finger moves more than 10 px in
			// dispatchTouchEvent.
			int transparency = PreferencesManager.instance().getInt("page_dragging_transparency", 75);
			if (transparency < 100) {// hide the original item unless the drag image is opaque
				startDragItemView.setVisibility(View.INVISIBLE);
			}
			setItemControlsVisible(View.INVISIBLE, startDragItemView);

			dragAdapter.onDragStart();
			//unless the drag image is opaque, mark the dragged item in the adapter immediately
			if (transparency < 100) {
				// Tells the adapter which position is being dragged; onItemInserted(-1) clears
				// this mark when the drag ends.
				dragAdapter.onItemInserted(dragPosition);
			}

			// Enable dragging only for books with more than 26 pages that are not locked.
			if (((ArrangePageAdapter) dragAdapter).getCount() > 26
					&& BookManager.getInstance().currentBook != null
					&& !BookManager.getInstance().currentBook.paid) {
				dragAdapter.setDragEnabled(true);
			} else {
				dragAdapter.setDragEnabled(false);
			}

			// The drawing cache is copied with createBitmap before destroyDrawingCache releases
			// it; if the cache is null, dragBitmap keeps its current value.
			startDragItemView.setDrawingCacheEnabled(true);
			Bitmap mBitmap = startDragItemView.getDrawingCache();
			if (mBitmap != null) {
				dragBitmap = Bitmap.createBitmap(mBitmap);
			}
			startDragItemView.destroyDrawingCache();

			currentSelectPosition = dragPosition;

			Bitmap bm = dragBitmap;

			int tempdownX = downX;
			int tempdownY = downY;
			int[] pos = new int[] { 0, 0 };
			// getLocationInWindow fills pos with the grid's window x and y; only y is kept.
			getLocationInWindow(pos);
			windowOffsetY = pos[1];

			dragParams = new WindowManager.LayoutParams();
			// Worked example: down at (120, 340) on an item with left 100 and top 300 gives
			// grabOffsetX 20 and grabOffsetY 40; with a raw y of 540, rawOffsetY is 200 and y
			// becomes 340 - 40 + 200 - windowOffsetY, so the image's top-left lines up with the
			// item under the finger.
			int tempX = tempdownX - grabOffsetX + rawOffsetX;
			dragParams.x = ViewUtils.getViewLocation(ValreBexDragGridViewNew.this) + tempX;
			if (getNumColumns() == 4) {

				dragParams.y = tempdownY - grabOffsetY + rawOffsetY - windowOffsetY;

			} else {
				dragParams.y = tempdownY - grabOffsetY + rawOffsetY - windowOffsetY;
			}

			// The image takes the item's measured size so that it covers the item exactly.
			dragParams.width = startDragItemView.getMeasuredWidth();
			dragParams.height = startDragItemView.getMeasuredHeight();

			// Same preference as above: 75 gives an alpha of 0.75.
			float alphaPercent = PreferencesManager.instance().getInt("page_dragging_transparency", 75);
			dragParams.format = PixelFormat.TRANSLUCENT;
			dragParams.alpha = alphaPercent / 100.0f;

			dragImageView = new ImageView(getContext());
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(dragParams.width, dragParams.height);
			layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
			layoutParams.leftMargin = dragParams.x;
			layoutParams.topMargin = dragParams.y;

			dragImageView.setAlpha(dragParams.alpha);
			dragImageView.setImageBitmap(bm);
			if(parentLayout == null)
				parentLayout = (FrameLayout) getParent();
			// The margins carry the position because gravity is TOP|LEFT; onTouchEvent later moves
			// the image by rewriting these margins.
			parentLayout.addView(dragImageView, layoutParams);

			// Grows by 8 % over 200 ms; finishDelete reverses this with scaleXBy(-0.08).
			float scale = 0.08f;
			dragImageView.animate().scaleXBy(scale).scaleYBy(scale).setInterpolator(new AccelerateDecelerateInterpolator())
					.setDuration(200);
		}
	};

	/**
	 * Shows or hides a page's label and warning mark; a null page is logged and ignored, and a
	 * child that is missing is skipped.
	 */
	public static void setItemControlsVisible(int visibility, View pageView) {
		if (pageView == null) {
			Logger.e("DragGridViewNew", "setPageViewCtrlsVisible--->pageView==null!");
			return;
		}

		// set page's label visibility
		TextView tVPage = pageView.findViewById(R.id.item_text);
		if (tVPage != null) {
			tVPage.setVisibility(visibility);
		}

		// set warning for page visibility
		ImageView warningMark = pageView.findViewById(R.id.design_book_warning);
		if (warningMark != null) {
			warningMark.setVisibility(visibility);
		}
	}

	// The first two and the last two positions cannot be moved.
	public final boolean isMovablePosition(int position) {
		if (position != 0 && position != 1 && position != ((ArrangePageAdapter) dragAdapter).getCount() - 1
				&& position != ((ArrangePageAdapter) dragAdapter).getCount() - 2) {
			return isDragable;
		} else {
			return false;
		}
	}

	/**
	 * Becomes true when the first forwarded DOWN reaches the item, 150 ms after the touch; while
	 * it is true and no drag runs, MOVE events are forwarded as well.
	 */
	public boolean dragStarted;// after started drag
	/**
	 * Delivers the synthetic events to startDragItemView in the item's own coordinates; if no item
	 * is recorded, it logs and drops the message.
	 */
	public Handler touchHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case MSG_DISPATCHTOUCHEVENT: {
					if (startDragItemView == null) {
						Logger.e("DragGridView", "handleMessage--->mStartDragItemView==null!");
						return;
					}
					System.out.println("DragGridView - MSG_DISPATCHTOUCHEVENT--->>>");
					MotionEvent multiMotionEvent = (MotionEvent) msg.obj;
					// The event is copied and the obtained original recycled; offsetLocation then
					// maps grid coordinates to item coordinates, so a touch at (120, 340) on an
					// item at (100, 300) arrives as (20, 40).
					MotionEvent eventcopy = MotionEvent.obtain(multiMotionEvent);
					multiMotionEvent.recycle();
					eventcopy.offsetLocation(-startDragItemView.getLeft(), -startDragItemView.getTop());
					dragStarted = true;
					startDragItemView.setDisallowInterrupt(true);
					startDragItemView.dispatchTouchEvent(eventcopy);
					eventcopy.recycle();

					break;
				}
				case MSG_DISPATCHMULTITOUCHEVENT: {
					if (startDragItemView == null) {
						Logger.e("DragGridView", "handleMessage--->mStartDragItemView==null!");
						return;
					}
					System.out.println("DragGridView - MSG_DISPATCHMULTITOUCHEVENT--->>>");
					MotionEvent multiMotionEvent = (MotionEvent) msg.obj;
					// The copy is kept in multiTouchEvent after dispatch instead of being
					// recycled.
					multiTouchEvent = MotionEvent.obtain(multiMotionEvent);
					multiTouchEvent.offsetLocation(-startDragItemView.getLeft(), -startDragItemView.getTop());
					startDragItemView.setDisallowInterrupt(true);
					startDragItemView.dispatchTouchEvent(multiTouchEvent);
					break;
				}
			}
			super.handleMessage(msg);
		}
	};

	public ValreBexDragGridViewNew(final Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ValreBexDragGridViewNew(final Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// dragStarted is reset in case a superclass constructor triggered touch handling.
		new Instrumentation();
		dragStarted = false;

		setChildrenDrawingOrderEnabled(true);

		statusBarHeight = ScreenUtils.getStatusHeight(context);

		int[] abSzAttr = { android.R.attr.actionBarSize };
		TypedArray attributes = context.obtainStyledAttributes(abSzAttr);
		attributes.recycle();
		// These fields have no initializers, so values that overridden setters assign during the
		// superclass constructor are kept; only when setNumColumns was not called does the count
		// start as AUTO_FIT.
		if (!numColumnsSet) {
			columnCount = AUTO_FIT;
		}
	}

	/**
	 * Records the explicit count so that onMeasure skips its auto-fit computation.
	 */
	@Override
	public void setNumColumns(int numColumns) {
		super.setNumColumns(numColumns);
		numColumnsSet = true;
		columnCount = numColumns;
	}

	@Override
	public void setColumnWidth(int width) {
		super.setColumnWidth(width);
		columnWidth = width;
	}

	@Override
	public void setHorizontalSpacing(int spacing) {
		super.setHorizontalSpacing(spacing);
		horizontalSpacing = spacing;
	}

	/**
	 * For AUTO_FIT, finds the largest number of columns whose widths plus spacings fit the width
	 * left after padding. Example: 920 px, columns of 300 and spacing 20 gives count 3; 2*20 + 900
	 * = 940 > 920, so it tries 2, where 20 + 600 = 620 fits. Without a column width it uses 2. The
	 * result replaces AUTO_FIT, so later width changes don't recompute it.
	 */
	@Override
	public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// compute the column count for auto-fit
		if (columnCount == AUTO_FIT) {
			int columns;
			if (columnWidth > 0) {
				int availableWidth = Math.max(View.MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft()
						- getPaddingRight(), 0);
				int count = availableWidth / columnWidth;
				columns = 1;
				if (count > 0) {
					for (; count != 1; count--) {
						if ((count - 1) * horizontalSpacing + columnWidth * count <= availableWidth) {
							break;
						}
					}
					columns = count;
				}
			} else {
				columns = 2;
			}
			columnCount = columns;
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * pointerDown is true while a second finger is down; velocity is the finger speed in px/s from
	 * onTouchEvent, read by resolveSwapTarget.
	 */
	public boolean pointerDown = false;
	public VelocityTracker velocityTracker = null;
	public float velocity = 0;

	/**
	 * Runs before onTouchEvent for every event: it schedules the long press, forwards delayed
	 * copies of the gesture to the touched item and cancels both on flicks or extra fingers. Only
	 * the multi-pointer and pre-drag MOVE cases return early; all other events go on to super.
	 */
	@Override
	public final boolean dispatchTouchEvent(MotionEvent ev) {
		final int action = ev.getAction() & MotionEvent.ACTION_MASK;
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				System.out.println("DragGridView - dispatchTouchEvent--->>>ACTION_DOWN");
				downX = (int) ev.getX();
				downY = (int) ev.getY();
				downTime = Calendar.getInstance().getTimeInMillis();
				// pointToPosition gives -1 off any item; a header or other non-item child also
				// gives -1, and the rest of the setup is skipped.
				dragPosition = pointToPosition(downX, downY);
				View viewDown = getChildAt(dragPosition - getFirstVisiblePosition());
				if (viewDown instanceof CALDragGridItemView) {
					startDragItemView = (CALDragGridItemView) viewDown;

				} else {
					dragPosition = -1;
				}
				if (dragPosition == -1) {
					break;
				}
				if (useLongPress)
					handler.postDelayed(longPressRunnable, dragResponseMs);
				// The grab offsets and raw offsets are captured here once per gesture and reused
				// for every image position during the drag.
				grabOffsetY = downY - startDragItemView.getTop();
				grabOffsetX = downX - startDragItemView.getLeft();
				rawOffsetY = (int) (ev.getRawY() - downY);
				rawOffsetX = (int) (ev.getRawX() - downX);
				topScrollBoundary = getHeight() / 5;
				bottomScrollBoundary = getHeight() * 4 / 5;

				pointerDown = false;
				// A new gesture drops pending multi-pointer messages and resets dragStarted; the
				// DOWN copy waits 150 ms so that a quick flick can cancel it before the item sees
				// it.
				touchHandler.removeMessages(MSG_DISPATCHMULTITOUCHEVENT);
				dragStarted = false;
				MotionEvent TouchEvent = MotionEvent.obtain(SystemClock.uptimeMillis(),
						SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN,
						ev.getX(), ev.getY(), 0);
				Message dragMessage = Message.obtain(touchHandler, MSG_DISPATCHTOUCHEVENT, TouchEvent);
				touchHandler.sendMessageDelayed(dragMessage, 150);
				break;

			case MotionEvent.ACTION_POINTER_DOWN:
				System.out.println("DragGridView - dispatchTouchEvent--->>>ACTION_POINTER_DOWN count = " + ev.getPointerCount());
				// A second finger cancels both the long press and the pending single DOWN, so the
				// item receives the multi-pointer sequence instead.
				if (useLongPress)
					handler.removeCallbacks(longPressRunnable);
				touchHandler.removeMessages(MSG_DISPATCHTOUCHEVENT);
				pointerDown = true;
				TouchEvent = EasyTouchListener.generateMutliTouchEvent(ev);
				dragMessage = Message.obtain(touchHandler, MSG_DISPATCHMULTITOUCHEVENT, TouchEvent);
				touchHandler.sendMessageDelayed(dragMessage, 0);
				break;
			case MotionEvent.ACTION_POINTER_UP:
				System.out.println("DragGridView - dispatchTouchEvent--->>>ACTION_POINTER_UP count = " + ev.getPointerCount());
				pointerDown = false;
				TouchEvent = EasyTouchListener.generateMutliTouchEvent(ev);
				dragMessage = Message.obtain(touchHandler, MSG_DISPATCHMULTITOUCHEVENT, TouchEvent);
				touchHandler.sendMessageDelayed(dragMessage, 0);
				break;
			case MotionEvent.ACTION_MOVE: {
				// Leaving the item, or moving more than 30 px on either axis, cancels the long
				// press; for example, down at (120, 340) and a move to (155, 345) gives dx 35 and
				// cancels it.
				int currentx = (int) ev.getX();
				int currenty = (int) ev.getY();

				System.out.println("DragGridView - isTouchInItem--->>>" + isPointInItem(currentx, currenty, startDragItemView));
				if (!isPointInItem(currentx, currenty, startDragItemView) || Math.abs(currentx - downX) > 30 || Math.abs(currenty - downY) > 30) {
					if (useLongPress)
						handler.removeCallbacks(longPressRunnable);
				}

				// Past 10 px, an item that is still visible while a bitmap exists (the opaque
				// setting) is hidden now and marked in the adapter.
				if (Math.abs(currentx - downX) > 10 || Math.abs(currenty - downY) > 10) {
					//moved!
					if ((startDragItemView != null) && (startDragItemView.getVisibility() == View.VISIBLE)) {
						if (dragBitmap != null) {
							startDragItemView.setVisibility(View.INVISIBLE);
							dragAdapter.onItemInserted(dragPosition);
						}
					}
				}

				// A move of over 30 px within 150 ms counts as a flick: the pending DOWN copy is
				// dropped, so the item never sees the gesture and super scrolls the grid.
				if (Calendar.getInstance().getTimeInMillis() - downTime < 150
						&& (Math.abs(currentx - downX) > 30 || Math.abs(currenty - downY) > 30)) {
					//moved!
					touchHandler.removeMessages(MSG_DISPATCHTOUCHEVENT);
					System.out.println("DragGridView - ACTION_MOVE--->>>moved!");

				} else {
					// long pressed, no moved!

					if (pointerDown) {
						System.out.println("DragGridView - dispatchTouchEvent--->>>ACTION_POINTER_MOVE count = " + ev.getPointerCount());
						TouchEvent = EasyTouchListener.generateMutliTouchEvent(ev);
						dragMessage = Message.obtain(touchHandler, MSG_DISPATCHMULTITOUCHEVENT, TouchEvent);
						touchHandler.sendMessageDelayed(dragMessage, 0);
						return true;
					}

					System.out.println("DragGridView - dispatchTouchEvent--->>>ACTION_MOVE count = " + ev.getPointerCount());
					// Once the item has its DOWN but no drag has started, each MOVE is forwarded
					// with the same 150 ms delay to keep it after the DOWN, and is consumed.
					if ((dragStarted == true) && (dragging == false)) {
						TouchEvent = MotionEvent.obtain(SystemClock.uptimeMillis(),
								SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
								ev.getX(), ev.getY(), 0);
						dragMessage = Message.obtain(touchHandler, MSG_DISPATCHTOUCHEVENT, TouchEvent);
						touchHandler.sendMessageDelayed(dragMessage, 150);

						return true;
					}
				}
			}
			break;

			case MotionEvent.ACTION_UP: {
				System.out.println("DragGridView - dispatchTouchEvent--->>>ACTION_UP");
				int currentx = (int) ev.getX();
				int currenty = (int) ev.getY();
				// The same flick test as in ACTION_MOVE; otherwise the UP is forwarded with the
				// 150 ms delay and the long press and auto-scroll are stopped.
				if (Calendar.getInstance().getTimeInMillis() - downTime < 150
						&& (Math.abs(currentx - downX) > 30 || Math.abs(currenty - downY) > 30)) {
					//moved!
					touchHandler.removeMessages(MSG_DISPATCHTOUCHEVENT);
				} else {
					TouchEvent = MotionEvent.obtain(SystemClock.uptimeMillis(),
							SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
							ev.getX(), ev.getY(), 0);
					dragMessage = Message.obtain(touchHandler, MSG_DISPATCHTOUCHEVENT, TouchEvent);
					touchHandler.sendMessageDelayed(dragMessage, 150);

					if (useLongPress)
						handler.removeCallbacks(longPressRunnable);
					handler.removeCallbacks(autoScrollRunnable);
				}
			}
			break;

			case MotionEvent.ACTION_CANCEL:
				System.out.println("DragGridView - dispatchTouchEvent--->>>ACTION_CANCEL count = " + ev.getPointerCount());
				if (useLongPress)
					handler.removeCallbacks(longPressRunnable);
				handler.removeCallbacks(autoScrollRunnable);
				// A cancelled gesture during a drag ends it with the cancel coordinates, just like
				// a drop.
				if (dragging && dragImageView != null) {
					upX = (int) ev.getX();
					upY = (int) ev.getY();
					clearMergeHighlights();
					onStopDrag();
				}
				dragging = false;
				break;
			default:
				break;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Hit test against the view's layout bounds, edges included: with left 100 and width 200, x
	 * 300 is inside and x 301 is outside; a null view is never hit.
	 */
	public static boolean isPointInItem(int x, int y, final CALDragGridItemView view) {
		if (view == null)
			return false;

		final int left = view.getLeft();
		final int top = view.getTop();

		if (x >= left && x <= left + view.getWidth() && y >= top && y <= top + view.getHeight())
			return true;
		else
			return false;
	}

	/**
	 * Returning true keeps every gesture at the grid, so children get touches only as the
	 * synthetic events sent through touchHandler.
	 */
	@Override
	public final boolean onInterceptTouchEvent(MotionEvent event) {
		System.out.println("DragGridView - onInterceptTouchEvent---------------->>>false");
		return true;
	}

	/**
	 * While moveY is in the bottom or top fifth, scrolls by 30 px and posts itself again every 25
	 * ms, so the scroll goes on while the finger rests in that zone; in the middle it stops
	 * posting and scrolls by 0.
	 */
	public Runnable autoScrollRunnable = new Runnable() {
		@Override
		public void run() {
			int scrollY = 0;
			if (moveY > bottomScrollBoundary) {
				// slide to the bottom, boundary value.
				scrollY = 30;
				Logger.d("drag_log", "smoothScrollBy down, scrollY = " + scrollY);

				handler.removeCallbacks(autoScrollRunnable);
				handler.postDelayed(autoScrollRunnable, 25);
				// Merge highlights are cleared unless the first or the last item is visible.
				if (getFirstVisiblePosition() != 0 && getLastVisiblePosition() != (getCount() - 1)) {
					// Turn off the merger mode.
					clearMergeHighlights();
				}
			} else if (moveY < topScrollBoundary) {
				// slide to the top, boundary value.
				scrollY = -30;
				Logger.d("drag_log", "smoothScrollBy up, scrollY = " + scrollY);

				handler.removeCallbacks(autoScrollRunnable);
				handler.postDelayed(autoScrollRunnable, 25);
				if (getFirstVisiblePosition() != 0 && getLastVisiblePosition() != (getCount() - 1)) {
					// Turn off the merger mode.
					clearMergeHighlights();
				}
			} else {
				handler.removeCallbacks(autoScrollRunnable);
			}

			// Scrolling also hides the original item once a bitmap exists, as in a move past 10
			// px.
			if (moveY > bottomScrollBoundary || moveY < topScrollBoundary) {
				if (startDragItemView != null && startDragItemView.getVisibility() == View.VISIBLE) {
					if (dragBitmap != null) {
						startDragItemView.setVisibility(View.INVISIBLE);
						dragAdapter.onItemInserted(dragPosition);
					}
				}
			}
			Logger.d("drag_log", "smoothScrollBy-----------------------------");
			smoothScrollBy(scrollY, 10);
		}
	};

	/**
	 * Tracks the finger speed for every gesture, then during a drag moves the floating image,
	 * updates swap and merge state, starts auto-scroll and ends the drag on UP. Outside a drag,
	 * events go to the grid itself.
	 */
	@Override
	@SuppressLint("ClickableViewAccessibility")
	public final boolean onTouchEvent(MotionEvent ev) {

		try {
			int index = ev.getActionIndex();
			int action = ev.getActionMasked();
			int pointerId = ev.getPointerId(index);

			switch (action) {
				case MotionEvent.ACTION_DOWN:
					if (velocityTracker == null) {
						velocityTracker = VelocityTracker.obtain();
					} else {
						velocityTracker.clear();
					}
					// The tracker is reused and cleared on each new gesture, and released on UP or
					// CANCEL, where velocity is reset to 0.
					velocityTracker.addMovement(ev);
					break;
				case MotionEvent.ACTION_MOVE:
					velocityTracker.addMovement(ev);
					// 1000 provides us the velocity per second in pixels
					velocityTracker.computeCurrentVelocity(1000);
					float velocityX = VelocityTrackerCompat.getXVelocity(velocityTracker, pointerId);
					float velocityY = VelocityTrackerCompat.getYVelocity(velocityTracker, pointerId);
					// Speed is the magnitude of the velocity vector: vx 300 and vy 400 give 500
					// px/s, above the 400 limit that cancels swaps.
					velocity = (float) Math.sqrt(velocityY * velocityY + velocityX * velocityX);
					Logger.d("", "velocity: " + velocity);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					if (velocityTracker != null) {
						velocityTracker.recycle();
						velocityTracker = null;
					}
					velocity = 0;
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// During a drag every event is consumed; UP stops the drag at the release point.
		if (dragging && dragImageView != null) {
			switch (ev.getAction()) {
				case MotionEvent.ACTION_UP:
					upX = (int) ev.getX();
					upY = (int) ev.getY();
					onStopDrag();
					dragging = false;
					break;
				case MotionEvent.ACTION_MOVE:
					moveX = (int) ev.getX();
					moveY = (int) ev.getY();
					int currentX = moveX;
					int currentY = moveY;
					// Same placement formula as at drag start, using the current finger position
					// in place of the down position.
					dragParams.x = ViewUtils.getViewLocation(ValreBexDragGridViewNew.this) + (currentX - grabOffsetX + rawOffsetX);

					if (getNumColumns() == 4) {

						dragParams.y = (currentY - grabOffsetY + rawOffsetY) - windowOffsetY;
					} else {
						dragParams.y = (currentY - grabOffsetY + rawOffsetY) - windowOffsetY;
					}

					FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) dragImageView.getLayoutParams();
					layoutParams.leftMargin = dragParams.x;
					layoutParams.topMargin = dragParams.y;
					parentLayout.updateViewLayout(dragImageView, layoutParams);
					if (startDragItemView == null) {
						Logger.e("DragGridViewNew", "onDragItem--->mStartDragItemView == null!");
						return true;
					}
					Logger.d("drag_log", "onSwapItem");
					// With 4 columns, swapY equals currentY; otherwise the status bar height is
					// subtracted, so a finger y of 500 with a 72 px bar tests y 428.
					int screenTop = 0;
					if (getNumColumns() == 4) {
						screenTop = statusBarHeight;
					}
					int swapY = currentY - statusBarHeight + screenTop;
					int index_swap = pointToPosition(currentX, swapY);
					Logger.d("DragGridViewNew", "onSwapItem--->index = " + index_swap + ", mDragPosition = " + dragPosition);
					// The labeled block lets the merge and cancel outcomes skip the
					// movable-position handling below.
					swapCheck: {
						if (index_swap == AdapterView.INVALID_POSITION) {
							clearMergeHighlights();
						} else if (index_swap == swapTargetPosition && dragPosition == swapFromPosition) {
							Logger.d("DragGridViewNew", "reorderItems--->filtered! from = " + dragPosition + ", to = "
									+ index_swap);
						} else {
							// Positions 1 and count - 2 are fixed but can take a merge while they
							// have no photo. A swap result there only records the positions,
							// because isMovablePosition rejects these indices below.
							if (index_swap == 1 || index_swap == getCount() - 2) {
								CALDragGridItemView viewDrag = (CALDragGridItemView) getChildAt(index_swap
										- getFirstVisiblePosition());
								if (viewDrag != null && !viewDrag.hasPhotoAdded) {
									if (index_swap != dragPosition && index_swap != AdapterView.INVALID_POSITION
											&& swapEnabled) {
										Logger.d("DragGridViewNew1", "onSwapItem_Merge--->index = " + index_swap
												+ ", mDragPosition = " + dragPosition);

										SwapResult swapResult = resolveSwapTarget(
												index_swap, currentX, swapY);

										if (swapResult.mode == SwapResult.MODE_MERGE) {
											enterMergeMode(index_swap);
											break swapCheck;
										}
										// 1, clear the highlight if it is present
										clearMergeHighlights();

										if (swapResult.mode == SwapResult.MODE_CANCEL) {
											Logger.d("DragGridViewNew", "onSwapItem_Merge--->Hit Mode = None!"
													+ " index = " + index_swap);
											break swapCheck;
										}

										Logger.d("DragGridViewNew1", "onSwapItem_Merge--->Hit Mode = Swap!");

										swapTargetPosition = swapResult.targetPosition;
										swapFromPosition = dragPosition;
									}
								} else {
									clearMergeHighlights();
								}

							}
							// For a movable target, a swap moves the item in the adapter, marks
							// its new position and registers a DragReorderPreDrawListener with
							// that index for the next frame.
							if (isMovablePosition(index_swap)) {
								if (index_swap != dragPosition && index_swap != AdapterView.INVALID_POSITION
										&& swapEnabled) {
									Logger.d("DragGridViewNew", "onSwapItem_Merge--->index = " + index_swap
											+ ", mDragPosition = " + dragPosition);
									SwapResult swapResult = resolveSwapTarget(
											index_swap, currentX, swapY);

									if (swapResult.mode == SwapResult.MODE_MERGE) {
										enterMergeMode(index_swap);
									} else {
										clearMergeHighlights();

										if (swapResult.mode == SwapResult.MODE_CANCEL) {
											Logger.d("DragGridViewNew", "onSwapItem_Merge--->Hit Mode = None!"
													+ " index = " + index_swap);
										} else {
											Logger.d("DragGridViewNew", "onSwapItem_Merge--->Hit Mode = Swap!");

											swapTargetPosition = swapResult.targetPosition;
											swapFromPosition = dragPosition;

											dragAdapter.onItemMoved(swapFromPosition, swapTargetPosition);
											dragAdapter.onItemInserted(swapResult.targetPosition);

											int oldIndex = swapResult.targetPosition;

											ViewTreeObserver observer = getViewTreeObserver();
											observer.addOnPreDrawListener(new DragReorderPreDrawListener(this, oldIndex,
													observer));
										}
									}
								}

							}
						}
					}

					// Posted on every move; the runnable removes its own pending copies before
					// posting again, so only one chain runs.
					handler.post(autoScrollRunnable);
					break;
			}
			return true;
		} else if (!dragging && dragImageView != null) {
			switch (ev.getAction()) {
				case MotionEvent.ACTION_UP:
					upX = (int) ev.getX();
					upY = (int) ev.getY();
					onStopDrag();
					dragging = false;
					break;
			}
			return true;
		}

		boolean bRet = super.onTouchEvent(ev);
		System.out.println("DragGridView - onTouchEvent--->>>bRet = " + bRet);
		return bRet;
	}

	/**
	 * Last applied swap, read by the repeat filter in onTouchEvent; finishDelete resets both to
	 * -1.
	 */
	public int swapTargetPosition = DEFAULT_INDEX;
	public int swapFromPosition = DEFAULT_INDEX;
	/**
	 * Positions currently highlighted for merging; enterMergeMode clears the list before adding,
	 * so it holds one entry at most.
	 */
	public ArrayList<Integer> mergeIndices = new ArrayList<Integer>();

	/**
	 * Cancel the merge mode.
	 */
	public final void clearMergeHighlights() {
		for (int k = 0; k < mergeIndices.size(); k++) {
			CALDragGridItemView viewDrag = (CALDragGridItemView) getChildAt(mergeIndices.get(k)
					- getFirstVisiblePosition());
			if (viewDrag != null) {
				viewDrag.setMerging(false);
				ViewAnimations.doScaleAnimation(viewDrag, 200, true, 1.08f, 1.0f, 1.08f, 1.0f,
						Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f,
						new EmptyAnimationListener());
			}
		}
		mergeIndices.clear();
	}

	/**
	 * Enter the Merge mode.
	 */
	public final void enterMergeMode(int index) {
		CALDragGridItemView viewDrag = (CALDragGridItemView) getChildAt(index - getFirstVisiblePosition());
		if (index == 1 && viewDrag != null && !viewDrag.merging) {
			Logger.d("DragGridViewNew", "onSwapItem_Merge--->Hit Mode = Merge!" + " index = " + index);

			clearMergeHighlights();

			// Then, record the new index and position.

			viewDrag.setMerging(true);
			mergeIndices.add(index);

			// Then, do the animation:
			ViewAnimations.doScaleAnimation(viewDrag, 200, true, 1.0f, 1.08f, 1.0f, 1.08f, Animation.RELATIVE_TO_SELF,
					0.5f, Animation.RELATIVE_TO_SELF, 0.5f, new EmptyAnimationListener());
		}

	}

	// Result of the hit check while dragging over an item.
	public final class SwapResult {
		public static final int MODE_CANCEL = 1;
		public static final int MODE_SWAP = 2;
		public static final int MODE_MERGE = 3;

		public int mode;
		public int targetPosition;

		SwapResult() {
			mode = MODE_CANCEL;
			targetPosition = DEFAULT_INDEX;
		}
	}

	/**
	 * Decides what dropping over index would do. The target child is dereferenced without a null
	 * check, so index must be visible, and the source falls back to startDragItemView. Content
	 * rules come first, then hit areas depending on direction, then the speed limit.
	 */
	public final SwapResult resolveSwapTarget(
			int index, int relativeX, int relativeY) {

		SwapResult result = new SwapResult();

		result.targetPosition = index;

		Logger.d("DragGridViewNew", "onSwapItem_Merge--->index = " + index + ", mDragPosition = " + dragPosition
				+ ", [" + relativeX + ", " + relativeY + "]");
		CALDragGridItemView viewDrag = (CALDragGridItemView) getChildAt(index
				- getFirstVisiblePosition());

		CALDragGridItemView viewFrom = (CALDragGridItemView) getChildAt(dragPosition
				- getFirstVisiblePosition());

		Logger.d("DragGridViewNew", "onSwapItem_Merge--->" + index + ": [" + viewDrag.getLeft() + ", "
				+ viewDrag.getTop() + ", " + viewDrag.getWidth() + ", " + viewDrag.getHeight() + "]");

		viewDrag.updateHitRect(index);

		if (viewFrom == null) {
			Logger.e("DragGridViewNew", "onSwapItem_Merge--->viewDrag==null!");
			viewFrom = startDragItemView;
		}
		if (viewFrom == null) {
			Logger.e("DragGridViewNew", "onSwapItem_Merge--->mStartDragItemView==null!");
			return result;
		}
		// The second and the second last positions only accept a merge of a single photo page.
		if ((index == 1 || index == getCount() - 2) && !(!viewDrag.hasPhotoAdded && viewFrom.hasPhotoAdded
				&& viewFrom.getPhotoSlotCount() <= 1 && !BookManager.getInstance().currentBook.paid)) {
			return result;
		}
		// Elsewhere, a swap is chosen when either page has no photo or the combined slots exceed
		// 6: 4 + 3 = 7 swaps, while 3 + 3 = 6 goes on to the hit test.
		if ((index != 1 || viewDrag.hasPhotoAdded) && (index != getCount() - 2 || viewDrag.hasPhotoAdded)) {
			if (!viewDrag.hasPhotoAdded || !viewFrom.hasPhotoAdded) {
				result.mode = SwapResult.MODE_SWAP;
				return result;
			}
			int targetSize = viewDrag.getPhotoSlotCount();

			// Swap when the merged page would hold too many photos
			if (viewFrom.getPhotoSlotCount() + targetSize > 6
					|| BookManager.getInstance().currentBook.paid) {
				result.mode = SwapResult.MODE_SWAP;
				return result;
			}
		}

		if (index != 1 && index != getCount() - 2
				&& (viewDrag.isTextOnly || viewFrom.isTextOnly)) {
			// Text-only pages can only be swapped.
			result.mode = SwapResult.MODE_SWAP;
			return result;
		}

		// checkHitArea returns the code of the hit area at the given point
		if (dragPosition > index) {
			// ### DRAGGING UP ###
			// different cases depending on where the drag position is relating to
			// the item position
			// Case 1: 1-Neighborhood
			if (Math.abs(index - dragPosition) < getNumColumns()
					&& index / getNumColumns() == dragPosition / getNumColumns()) {
				if (viewDrag.checkHitArea(relativeX, relativeY) == 2
						|| viewDrag.checkHitArea(relativeX, relativeY) == 4) {
					result.mode = SwapResult.MODE_SWAP;

				} else if (viewDrag.checkHitArea(relativeX, relativeY) == 3) {
					result.mode = SwapResult.MODE_MERGE;
				}
			}
			// Case 2: Last on Row
			else if (index % getNumColumns() == (getNumColumns() - 1)) {
				if (viewDrag.checkHitArea(relativeX, relativeY) == 4
						|| viewDrag.checkHitArea(relativeX, relativeY) == 2) {
					result.mode = SwapResult.MODE_SWAP;

				} else if (viewDrag.checkHitArea(relativeX, relativeY) == 3) {
					result.mode = SwapResult.MODE_MERGE;
				}
			}
			// Case 3: Within-Row
			else if (index % getNumColumns() < (getNumColumns() - 1)) {
				if (viewDrag.checkHitArea(relativeX, relativeY) == 4) {
					// Different Position!
					result.targetPosition = index + 1;
					result.mode = SwapResult.MODE_SWAP;

				} else if (viewDrag.checkHitArea(relativeX, relativeY) == 2) {
					result.mode = SwapResult.MODE_SWAP;
				} else if (viewDrag.checkHitArea(relativeX, relativeY) == 3) {
					result.mode = SwapResult.MODE_MERGE;
				}
			}
		} else if (dragPosition < index) {
			// ### DRAGGING DOWN ###
			// different cases depending on where the drag position is relating to
			// the item position
			// Case 1: 1-Neighborhood
			if (Math.abs(index - dragPosition) < getNumColumns()
					&& index / getNumColumns() == dragPosition / getNumColumns()) {
				if (viewDrag.checkHitArea(relativeX, relativeY) == 4
						|| viewDrag.checkHitArea(relativeX, relativeY) == 2) {
					result.mode = SwapResult.MODE_SWAP;
				} else if (viewDrag.checkHitArea(relativeX, relativeY) == 3) {
					result.mode = SwapResult.MODE_MERGE;
				}
			}
			// Case 2: First on Row
			else if (index % getNumColumns() == 0) {
				if (viewDrag.checkHitArea(relativeX, relativeY) == 4
						|| viewDrag.checkHitArea(relativeX, relativeY) == 2) {
					result.mode = SwapResult.MODE_SWAP;
				} else if (viewDrag.checkHitArea(relativeX, relativeY) == 3) {
					result.mode = SwapResult.MODE_MERGE;
				}
			}
			// Case 3: Within-Row
			else if (index % getNumColumns() > 0) {
				if (viewDrag.checkHitArea(relativeX, relativeY) == 2) {
					// "from" Shall stay unchanged...
					result.targetPosition = index - 1;
					result.mode = SwapResult.MODE_SWAP;
				} else if (viewDrag.checkHitArea(relativeX, relativeY) == 4) {
					result.mode = SwapResult.MODE_SWAP;
				} else if (viewDrag.checkHitArea(relativeX, relativeY) == 3) {
					result.mode = SwapResult.MODE_MERGE;
				}
			}

		}

		// A swap at a too fast drag speed is cancelled.
		if (velocityTracker != null && velocity >= 400.0f && result.mode == SwapResult.MODE_SWAP) {
			result.mode = SwapResult.MODE_CANCEL;
		}
		return result;
	}

	/**
	 * Builds parallel animators that move the view from offset (x, y) back to 0; the caller sets
	 * the duration and starts them.
	 */
	public static AnimatorSet createTranslateAnimator(View view, float x, float y) {
		ObjectAnimator moveX = ObjectAnimator.ofFloat(view, "translationX", x, 0.0f);
		ObjectAnimator moveY = ObjectAnimator.ofFloat(view, "translationY", y, 0.0f);
		AnimatorSet animSetXY = new AnimatorSet();
		animSetXY.playTogether(moveX, moveY);
		return animSetXY;
	}

	/**
	 * Ends a drag in one of three ways: a pending merge is applied, the count check hands off to
	 * finishDelete, or with a listener a drop in the centre of the last item deletes the page.
	 */
	public final void onStopDrag() {
		if (mergeIndices.size() > 0) {
			Logger.d("DragGridViewNew", "onStopDrag--->mergeItems, m_ary_ZoomedIndex size = " + mergeIndices.size());
			for (int k = 0; k < mergeIndices.size(); k++) {
				Logger.d("DragGridViewNew", "onStopDrag--->mergeItems, index = " + mergeIndices.get(k)
						+ ", mDragPosition = " + dragPosition);

				// Step 1, display the views again:
				View view_DragItem = getChildAt(dragPosition - getFirstVisiblePosition());

				if (view_DragItem != null) {
					view_DragItem.setVisibility(View.VISIBLE);
					setItemControlsVisible(View.VISIBLE, view_DragItem);
				}

				int firstPosition = getFirstVisiblePosition();
				int lastPosition = getLastVisiblePosition();

				// Covers first through lastPosition - 2: with 0 to 11 visible, positions 0 to 9
				// are restored.
				for (int position = firstPosition; position < lastPosition - 1; position++) {
					View gridViewItem = getChildAt(position - firstPosition);
					if (gridViewItem != null && gridViewItem.getVisibility() != View.VISIBLE) {
						gridViewItem.setVisibility(View.VISIBLE);
						setItemControlsVisible(View.VISIBLE, gridViewItem);
					}
				}

				// Call the listener to merge the items:
				dragAdapter.onItemSwapped(dragPosition, mergeIndices.get(k));

				dragAdapter.onItemInserted(-1);

				removeDragImageView();
				dragAdapter.setDragEnabled(false);
				if (dragListener != null)
					dragListener.lockOrientation(true);

				dragAdapter.onDragEnd();
			}

			clearMergeHighlights();
			return;
		}

		// Delete the page when it is dropped on the trash bin
		if (((ArrangePageAdapter) dragAdapter).getCount() <= 26) {
			Logger.e("DragGridViewNew", "onStopDrag--->count is minium! cannot delete page.");

			Handler handler = new Handler();
			handler.post(new Runnable() {
				@Override
				public void run() {
					finishDelete();
					UndoRedoManager.recordChange(dragPosition);
					BookManager.getInstance().currentBook.updateViews();
				}
			});

			dragAdapter.onDragEnd();

			return;

		}
		Logger.d("DragGridViewNew", "onStopDrag--->index = " + (dragPosition - getFirstVisiblePosition()));

		if (dragListener != null) {
			// Uses the last move point, not the release point; any target other than the last item
			// of an unpaid book just returns the image.
			int index = pointToPosition(moveX, moveY);
			if (!(index == ((ArrangePageAdapter) dragAdapter).getCount() - 1 && !BookManager.getInstance().currentBook.paid)) {
				finishDelete();
				dragAdapter.onDragEnd();
				return;
			}

			CALDragGridItemView itemView = (CALDragGridItemView) getChildAt(index - getFirstVisiblePosition());
			int y = moveY - itemView.getTop();
			int x = moveX - itemView.getLeft();
			int width = itemView.getWidth();
			int height = itemView.getHeight();
			// Only the middle third of the item on both axes counts: for a 300 x 450 item, x must
			// be 100 to 200 and y 150 to 300.
			boolean deleted = x >= (width * (1 / 3f)) && x <= (width * (2 / 3f)) && y >= (height * (1 / 3f))
					&& y <= (height * (2 / 3f));
			if (deleted) {
				// Cleanup runs when the shrink animation ends, and it mirrors the end of
				// finishDelete.
				AnimatorListenerAdapter listener = new AnimatorListenerAdapter() {
					@Override
					public void onAnimationStart(Animator animation) {

					}

					@Override
					public void onAnimationEnd(Animator animation) {

						View view_DragItem = getChildAt(dragPosition - getFirstVisiblePosition());

						if (view_DragItem != null) {
							view_DragItem.setVisibility(View.VISIBLE);
							setItemControlsVisible(View.VISIBLE, view_DragItem);
						}

						dragAdapter.onItemInserted(-1);
						removeDragImageView();
						dragAdapter.setDragEnabled(false);
						if (dragListener != null) {
							dragListener.lockOrientation(true);
						}
						dragAdapter.onDragEnd();
					}
				};
				LinkedList<Animator> animators = new LinkedList<Animator>();
				ObjectAnimator scaleXAnimation = ObjectAnimator.ofFloat(dragImageView, "scaleX", 1.0f, 0);
				ObjectAnimator scaleYAnimation = ObjectAnimator.ofFloat(dragImageView, "scaleY", 1.0f, 0);
				AnimatorSet scaleSet = new AnimatorSet();
				scaleSet.playTogether(scaleXAnimation, scaleYAnimation);
				animators.add(scaleSet);
				AnimatorSet animSet = new AnimatorSet();
				animSet.playTogether(animators);
				animSet.setDuration(300);
				animSet.setInterpolator(new AccelerateDecelerateInterpolator());
				animSet.addListener(listener);
				animSet.start();

				// onPageDeleted runs right after the 300 ms shrink starts, before its cleanup.
				dragListener.onPageDeleted(dragPosition);
			} else {
				Logger.d("DragGridViewNew", "onStopDrag--->not in trashbin area");
				finishDelete();
				dragAdapter.onDragEnd();
			}

		} else {
			finishDelete();
			dragAdapter.onDragEnd();
		}
	}

	/**
	 * The adapter must implement DragGridListener; it is already installed by super.setAdapter
	 * when this check throws.
	 */
	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		if (!(adapter instanceof DragGridListener)) {
			throw new IllegalStateException("the adapter must be implements DragGridAdapter");
		}
		dragAdapter = (DragGridListener) adapter;
	}

	/**
	 * Animates the floating image back over the item at dragPosition, then restores the item and
	 * tears down the drag. dx and dy run from the image center, derived from the release point, to
	 * the item center in the window. Example: item window x 150 and width 200 give cx 250; upX 420
	 * with grab 20 gives 100 + 400 = 500, so dx = -250.
	 */
	public final void finishDelete() {
		// animate the drag image back to the item position
		Logger.d("DragGridViewNew", "finishDelete--->mDragPosition = " + dragPosition + ", m_currentSelectPosition = "
				+ currentSelectPosition);
		View view = getChildAt(dragPosition - getFirstVisiblePosition());
		int dx = 0;
		int dy = 0;
		if (view == null) {
			Logger.e("DragGridView", "finishDelete--->view==null!");
		} else {
			int[] pos = new int[] { 0, 0 };
			view.getLocationInWindow(pos);
			int cx = pos[0] + view.getWidth() / 2;
			int cy = pos[1] + view.getHeight() / 2;

			int tempX = upX - grabOffsetX + rawOffsetX;
			int deltaX = 0, deltaY = 0;
			if (getNumColumns() == 4) {
				int tempy = upY - grabOffsetY + rawOffsetY;
				deltaX = (view.getWidth()) / 2 + tempX;
				deltaY = view.getHeight() / 2 + tempy;

			} else {
				int temp = upY - grabOffsetY + rawOffsetY;
				deltaX = (view.getWidth()) / 2 + tempX;
				deltaY = view.getHeight() / 2 + temp;
			}

			dx = cx - deltaX;
			dy = cy - deltaY;

			// Width minus the adapter's column count: 200 and 4 give 196. Between columns 1 and 2
			// of a 4-column grid it pushes dx further from zero; for other parity mismatches it
			// pulls dx toward zero.
			int widthOffset = view.getWidth() - dragAdapter.getColumnCount();// last spacing

			if (getNumColumns() == 4) {
				if ((currentSelectPosition % 4 == 1 && dragPosition % 4 == 2)
						|| (currentSelectPosition % 4 == 2 && dragPosition % 4 == 1)) {
					if (dx > 0) {
						dx += widthOffset;
					} else if (dx < 0) {
						dx -= widthOffset;
					}
				} else if ((currentSelectPosition % 2 == 1 && dragPosition % 2 == 0)
						|| (currentSelectPosition % 2 == 0 && dragPosition % 2 == 1)) {
					if (dx > 0) {
						dx -= widthOffset;
					} else if (dx < 0) {
						dx += widthOffset;
					}
				}
			} else {
				if ((currentSelectPosition % 2 == 1 && dragPosition % 2 == 0)
						|| (currentSelectPosition % 2 == 0 && dragPosition % 2 == 1)) {
					if (dx > 0) {
						dx -= widthOffset;
					} else if (dx < 0) {
						dx += widthOffset;
					}
				}
			}
		}
		// The reset lets the next drag's first swap pass the repeat filter in onTouchEvent.
		swapFromPosition = DEFAULT_INDEX;
		swapTargetPosition = DEFAULT_INDEX;

		if (dragImageView == null) {
			Logger.e("DragGridView", "finishDelete--->mDragImageView==null!");
			return;
		}

		// Reverses the drag-start growth while sliding back; a null view still moves nothing, and
		// the item is restored only when the animation ends.
		dragImageView.animate().scaleXBy(-0.08f).scaleYBy(-0.08f).translationX(dx).translationY(dy)
				.setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(200)
				.setListener(new Animator.AnimatorListener() {

					@Override
					public void onAnimationStart(Animator animation) {

					}

					@Override
					public void onAnimationRepeat(Animator animation) {

					}

					@Override
					public void onAnimationEnd(Animator animation) {
						View view_DragItem = getChildAt(dragPosition - getFirstVisiblePosition());

						if (view_DragItem != null) {
							view_DragItem.setVisibility(View.VISIBLE);
							setItemControlsVisible(View.VISIBLE, view_DragItem);
						}

						dragAdapter.onItemInserted(-1);

						removeDragImageView();
						dragAdapter.setDragEnabled(false);
						if (dragListener != null)
							dragListener.lockOrientation(true);
					}

					@Override
					public void onAnimationCancel(Animator animation) {

					}
				});
	}

	/**
	 * Runs on a later loop pass, so dragImageView stays non-null until then; onTouchEvent's
	 * non-dragging branch depends on this. Failures are printed rather than thrown.
	 */
	public final void removeDragImageView() {
		if (dragImageView != null) {
			Handler mHandler = new Handler();
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					try {
						if (dragBitmap != null) {
							dragBitmap.recycle();
							dragBitmap = null;
						}
						dragImageView.setVisibility(View.GONE);
						parentLayout.removeView(dragImageView);
						dragImageView = null;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	@Override
	public final void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (sizeChangedObserver != null) {
			sizeChangedObserver.onSizeChanged();
		}
		super.onSizeChanged(w, h, oldw, oldh);

	}

	public void setCurrentPosition(int currentPosition) {
	}

	public void setGridViewListener(GridViewListener listener) {
	}

	/**
	 * Passing null turns off orientation locking and the trash-bin deletion in onStopDrag.
	 */
	public void setDragListener(DragListener dragListener) {
		this.dragListener = dragListener;
	}

	public void setSizeChangedObserver(SizeChangedObserver observer) {
		this.sizeChangedObserver = observer;
	}

	public void setDragResponseMS(long ms) {
		this.dragResponseMs = ms;
	}

	/**
	 * False makes isMovablePosition reject every position, blocking new drags and swaps.
	 */
	public void setIsDragable(boolean flag) {
		this.isDragable = flag;
	}

	/**
	 * lockOrientation receives false when a drag starts and true when it ends; onPageDeleted
	 * receives the dragged position after a drop in the centre of the last item.
	 */
	public interface DragListener {
		void lockOrientation(boolean locked);

		void onPageDeleted(int position);
	}

	public interface GridViewListener {
	}

	public interface SizeChangedObserver {
		// Called when the size of the grid changes.
		public void onSizeChanged();
	}
}
