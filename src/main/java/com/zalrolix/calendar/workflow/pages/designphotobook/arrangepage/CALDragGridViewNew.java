/*
 * Shows book pages as a grid that the user can rearrange with a long press and drag.
 * dispatchTouchEvent records where a touch went down and schedules longPressRunnable on handler.
 * It also replays delayed copies of each touch to the item under the finger through dragHandler,
 * so that item can handle taps and multi-touch itself. Once the long press fires, a bitmap of the
 * item floats in the parent FrameLayout, and onTouchEvent moves it, hit-tests the cell below and
 * asks the adapter to move items. On release, onStopDrag merges, deletes into the last cell, or
 * animates the image back to its slot. The adapter must implement DragGridListener and is cast to
 * ArrangePageAdapter, so setAdapter must receive one before any touch.
 */
package com.zalrolix.calendar.workflow.pages.designphotobook.arrangepage;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Instrumentation;
import android.content.Context;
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import app.elrebex.ViewAnimations;

import com.zalrolix.calendar.mode.BookManager;
import com.zalrolix.calendar.workflow.pages.designphotobook.UndoRedoManager;
import com.zalrolix.fpuk.R;


import app.config.PreferencesManager;
import app.config.ViewUtils;

import app.display.ScreenUtils;

import app.calendar.drag.DragGridListener;
import app.calendar.drag.NoOpAnimationListener;
import app.calendar.drag.ReorderPreDrawListener;

import app.log.Logger;

import app.click2.EasyTouchListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;

/**
 * All drag state lives in public fields shared by the touch dispatch, the two runnables,
 * dragHandler and the stop/finish methods, so changing one of them affects every step that reads
 * it.
 */
public class CALDragGridViewNew extends GridView {
    /**
     * onDragStarted is called from longPressRunnable once a drag really begins, onDragFinished
     * after the floating image settles, and onPageDelete when a page is dropped in the middle of
     * the last cell of an unpaid book.
     */
    public interface DragListener {
        void onDragStarted();

        void onDragFinished();

        void onPageDelete(int pos);
    }

    public interface GridViewListener {
    }

    /**
     * Notified from onSizeChanged before the superclass handles the new size.
     */
    public interface SizeChangedObserver {
        void onSizeChanged();
    }

    /**
     * hitMode 1 means do nothing, 2 swap and 3 merge, as onTouchEvent reads it; position is the
     * target index, which resolveSwapItem may shift by one from the hovered index.
     */
    public final class SwapResult {
        public int hitMode = 1;
        public int position = -1;
    }

    /**
     * finishDelete resets both swap positions to DEFAULT_POSITION - 1, which is -1, the same "no
     * swap yet" value the constructor uses.
     */
    public static final int DEFAULT_POSITION = 0;
    /**
     * What dragHandler switches on: single-pointer replays are sent 150 ms late, multi-pointer
     * copies are sent with no delay.
     */
    private static final int MSG_DISPATCHMOVEEVENT = 1101;
    private static final int MSG_DISPATCHMULTITOUCHEVENT = 1102;
    private static final String TAG = "DragGridViewNew";
    /**
     * Touch-down point in grid coordinates. lastTouchX/Y follow each drag move and are read by
     * autoScrollRunnable and onStopDrag; touchUpX/Y are set on up or cancel for finishDelete.
     */
    public int downX;
    public int downY;
    public int lastTouchX;
    public int lastTouchY;
    public int touchUpX;
    public int touchUpY;
    public int dragPosition;
    /**
     * Wall-clock milliseconds of the last down; a move or up within 150 ms that travels more than
     * 30 px is treated as a flick and drops the pending replays.
     */
    public long touchDownTime;

    /**
     * Set on each down to one fifth and four fifths of the grid height, e.g. 200 and 800 for a
     * height of 1000; autoScrollRunnable scrolls while lastTouchY lies outside this band.
     */
    public int scrollTopBound;
    public int scrollBottomBound;

    /**
     * Finger position relative to the touched item's top-left corner, so the floating image keeps
     * the finger at the same point inside it.
     */
    public int touchOffsetY;
    public int touchOffsetX;
    /**
     * Difference between screen (raw) and grid-local coordinates at the down event, added to turn
     * grid coordinates into container margins.
     */
    public int rawOffsetY;
    public int rawOffsetX;
    /**
     * The grid's y in its window, taken when the drag starts and subtracted from the floating
     * image's y.
     */
    public int windowTop;
    /**
     * Only x, y, width, height and alpha of these params are filled in; x and y are copied into
     * the FrameLayout margins of dragImageView.
     */
    public WindowManager.LayoutParams dragLayoutParams;
    public ImageView dragImageView;
    public Bitmap dragBitmap;
    public int horizontalSpacing;
    /**
     * Position where the current drag started; finishDelete compares its column parity with
     * dragPosition.
     */
    public int selectedPosition;
    /**
     * The last swap applied; onTouchEvent skips a hover that repeats the same source and target
     * pair. Both are -1 when no swap has happened.
     */
    public int swapTargetPosition;
    public int swapSourcePosition;
    /**
     * Copies of values passed to the setters, kept for the AUTO_FIT column count in onMeasure.
     */
    public int columnWidth;
    public boolean numColumnsSet;
    public int resolvedNumColumns;
    /**
     * dragResponseMs is the long-press delay, 500 ms by default; isDragable is the answer
     * isDragTarget gives for positions it does not exclude.
     */
    public boolean longPressEnabled;
    public boolean isDragable;
    public long dragResponseMs;
    /**
     * True from the moment longPressRunnable lifts an item until up or cancel; while true,
     * onTouchEvent consumes every event.
     */
    public boolean isDragging;
    public DragGridListener dragAdapter;
    public DragListener dragListener;
    public SizeChangedObserver sizeChangedObserver;

    /**
     * The child under the down point: the receiver of replayed touches and the source of the drag
     * bitmap. It is null when the down hits no item.
     */
    public CALDragGridItemView startDragItem;
    public boolean swapEnabled;

    /**
     * Taken from getParent on the first drag, so the parent must be a FrameLayout or the cast
     * throws.
     */
    public FrameLayout dragContainer;

    /**
     * Runs longPressRunnable and autoScrollRunnable on the looper of the thread that built the
     * view.
     */
    public Handler handler;

    public Runnable longPressRunnable;
    public Runnable autoScrollRunnable;

    /**
     * Copy of the last multi-touch event sent to startDragItem.
     */
    public MotionEvent dispatchEvent;

    /**
     * Set by a second pointer going down and cleared on pointer up or a new down; while set, moves
     * are forwarded to the item as multi-touch events.
     */
    public boolean isMultiTouch;
    /**
     * Exists from down until up or cancel in onTouchEvent; velocity is its speed in pixels per
     * second and drives the fast-move rule in resolveSwapItem.
     */
    public VelocityTracker velocityTracker;
    public float velocity;

    /**
     * Subtracted from the touch y before hit testing in grids that do not have 4 columns.
     */
    public int statusBarHeight;

    /**
     * Positions currently scaled up as merge targets; only mergeItem adds, and it clears first, so
     * the list holds at most one entry.
     */
    public ArrayList<Integer> mergingPositions;

    /**
     * Both axes start at the given offset and end at 0; the caller sets the duration and starts
     * the set.
     */
    public static AnimatorSet createTranslateAnimator(View v, float fromX, float fromY) {
        final ObjectAnimator transitionX = ObjectAnimator.ofFloat(v, "translationX", fromX, 0f);
        final ObjectAnimator transitionY = ObjectAnimator.ofFloat(v, "translationY", fromY, 0f);

        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(transitionX, transitionY);
        return animSet;
    }

    /**
     * Edges count as inside: with left 100 and width 200, x 300 is inside and x 301 is not. x and
     * y must be in grid coordinates because the item's left and top are. A null item gives false.
     */
    public static boolean isTouchInItem(int x, int y, CALDragGridItemView item) {
        if (null == item) {
            return false;
        }

        boolean isInItem = false;

        int left = item.getLeft();
        int top = item.getTop();
        if (x < left || x > left + item.getWidth()) {
            return isInItem;
        }

        if (y < top || y > top + item.getHeight()) {
            return isInItem;
        }

        isInItem = true;
        return isInItem;
    }

    /**
     * Shows or hides a page's label and warning icon; a child that is missing is skipped, and a
     * null page view is only logged.
     */
    public static void setPageViewCtrlsVisible(int visible, View pageView) {
        if (null == pageView) {
            Logger.e(TAG, "setPageViewCtrlsVisible--->pageView==null!");
            return;
        }

        TextView text = pageView.findViewById(R.id.item_text);
        if (null != text) {
            text.setVisibility(visible);
        }

        ImageView warning = pageView.findViewById(R.id.design_book_warning);
        if (null != warning) {
            warning.setVisibility(visible);
        }
    }

    /**
     * The first two and last two positions can never be picked up or swapped with: with 30 items,
     * positions 0, 1, 28 and 29 give false. Any other position gives isDragable.
     */
    public final boolean isDragTarget(int pos) {
        if ((0 == pos || 1 == pos || ((ArrangePageAdapter) dragAdapter).getCount() -1 == pos
                || ((ArrangePageAdapter) dragAdapter).getCount() - 2 == pos)) {
            return false;
        }
        return isDragable;
    }

    // hit area codes returned by checkHitArea: 2, 3 and 4
    public final SwapResult resolveSwapItem(int index, int x, int y) {
        // Starts at hitMode 1 for the hovered index and narrows it with the photo rules and then
        // with the hovered item's checkHitArea code: 3 means merge, and 2 or 4 mean swap. From a
        // different row, the code can shift the target by one toward the drag origin.
        SwapResult result = new SwapResult();
        result.position = index;
        Logger.d(TAG, "onSwapItem_Merge--->index = " + index + ", mDragPosition = " + dragPosition + ", [" + x + ", " + y + "]");
        // Both lookups subtract the first visible position because getChildAt indexes only visible
        // children; the hovered index must be on screen.
        CALDragGridItemView hitView = (CALDragGridItemView) getChildAt(index - getFirstVisiblePosition());
        CALDragGridItemView dragView = (CALDragGridItemView) getChildAt(dragPosition - getFirstVisiblePosition());
        Logger.d(TAG, "onSwapItem_Merge--->" + index +  ": [" + hitView.getLeft() + ", " + hitView.getTop() + ", " + hitView.getWidth() + ", " + hitView.getHeight() + "]");
        // Refreshes the hovered item's hit areas for this index before any checkHitArea call
        // below.
        hitView.updateHitRect(index);
        // If the dragged row has scrolled out of view, the item captured at touch-down stands in
        // for it.
        if (dragView == null) {
            Logger.e(TAG, "onSwapItem_Merge--->viewDrag==null!");
            dragView = startDragItem;
        }

        if (null == dragView) {
            Logger.e(TAG, "onSwapItem_Merge--->mStartDragItemView==null!");
            return result;
        }

        // Slots 1 and count-2 go on only when they are empty, the dragged page has a photo using
        // at most one slot, and the book is unpaid; otherwise the result stays hitMode 1.
        if (((index == 1) || (index == getCount()  - 2))
                && !(!hitView.hasPhotoAdded && dragView.hasPhotoAdded && (dragView.getPhotoSlotCount() <= 1)
                && !BookManager.getInstance().currentBook.paid)) {
            return result;
        }

        // For ordinary slots, and for slots 1 and count-2 that already hold a photo, a side
        // without a photo means a plain swap. So does a combined slot count above 6, e.g. 3 + 4 =
        // 7, and so does a paid book.
        if ((index != 1 || hitView.hasPhotoAdded) && (index != getCount() - 2 || hitView.hasPhotoAdded)) {
            if (!hitView.hasPhotoAdded || !dragView.hasPhotoAdded) {
                result.hitMode = 2;
                return result;
            }
            int total = hitView.getPhotoSlotCount() + dragView.getPhotoSlotCount();
            if (total > 6 || BookManager.getInstance().currentBook.paid) {
                result.hitMode = 2;
                return result;
            }
        }

        // items with text only can not merge to others !
        if (((index != 1) && (index != getCount() - 2)) && (hitView.isTextOnly || dragView.isTextOnly)) {
            // A text-only page on either side of an ordinary slot always gives a swap.
            result.hitMode = 2;
            return result;
        }

        // The hovered item lies before the drag origin, so the finger moves backward.
        if (dragPosition > index) {
            // Same-row test: with 4 columns, drag 6 and hover 5 differ by 1 and both give row 1,
            // so only the hit area decides.
            if ((Math.abs(index - dragPosition) < getNumColumns())
                    && (index / getNumColumns() == dragPosition / getNumColumns())) {
                // same row as dragged item's position !
                if (hitView.checkHitArea(x, y) == 2
                        || hitView.checkHitArea(x, y) == 4) {
                    result.hitMode = 2;
                } else if (hitView.checkHitArea(x, y) == 3) {
                    result.hitMode = 3;
                }
            } else {
                // The hovered item is on an earlier row; its column decides whether area 4 means
                // the slot after it.
                if ((index % getNumColumns() == getNumColumns() - 1)) {
                    // last column of this row !
                    if (hitView.checkHitArea(x, y) == 4
                            || hitView.checkHitArea(x, y) == 2) {
                        result.hitMode = 2;
                    } else if (hitView.checkHitArea(x, y) == 3) {
                        result.hitMode = 3;
                    }
                } else if ((index % getNumColumns() < getNumColumns() - 1)) {
                    // Example with 4 columns: dragging from 9 over 6 (column 2) in area 4 targets
                    // 7, to the right of the hovered page.
                    if (hitView.checkHitArea(x, y) == 4) {
                        result.hitMode = 2;
                        result.position = index + 1;
                    } else if (hitView.checkHitArea(x, y) == 2) {
                        result.hitMode = 2;
                    } else if (hitView.checkHitArea(x, y) == 3) {
                        result.hitMode = 3;
                    }
                }
            }
        } else if (dragPosition < index) {
            // The hovered item lies after the drag origin, so the finger moves forward.
            if ((Math.abs(index - dragPosition) < getNumColumns())
                    && (index / getNumColumns() == dragPosition / getNumColumns())) {
                // same row as dragged item's position !
                if (hitView.checkHitArea(x, y) == 4
                        || hitView.checkHitArea(x, y) == 2) {
                    result.hitMode = 2;
                } else if (hitView.checkHitArea(x, y) == 3) {
                    result.hitMode = 3;
                }
            } else {
                // first column of new row
                if ((index % getNumColumns() == 0)) {
                    // In the first column of a later row, areas 2 and 4 both swap with the hovered
                    // index itself.
                    if (hitView.checkHitArea(x, y) == 4
                            || hitView.checkHitArea(x, y) == 2) {
                        result.hitMode = 2;
                    } else if (hitView.checkHitArea(x, y) == 3) {
                        result.hitMode = 3;
                    }
                } else if ((index % getNumColumns() > 0)) {
                    // Example with 4 columns: dragging from 2 over 9 (column 1) in area 2 targets
                    // 8, to the left of the hovered page.
                    if (hitView.checkHitArea(x, y) == 2) {
                        result.hitMode = 2;
                        result.position = index - 1;
                    } else if (hitView.checkHitArea(x, y) == 4) {
                        result.hitMode = 2;
                    } else if (hitView.checkHitArea(x, y) == 3) {
                        result.hitMode = 3;
                    }
                }
            }
        }

        // fast moves do not swap
        if (velocityTracker != null && velocity >= 400 && result.hitMode == 2) {
            // velocity is in px/s from computeCurrentVelocity(1000); only swaps are dropped, and
            // merges (3) stay.
            result.hitMode = 1;
        }
        return result;
    }

    /**
     * Ends a drag three ways: merge when a target is highlighted; in a book of 26 pages or fewer,
     * animate back and record an undo step; otherwise delete if dropped in the middle of the last
     * cell, else animate back.
     */
    public final void onStopDrag() {
        // Merge path: for each highlighted position, hidden children are shown again and the
        // adapter gets onItemSwapped(dragPosition, target). Then the placeholder is cleared, the
        // image removed, adapter drag mode turned off and listeners notified.
        if (mergingPositions.size() > 0) {
            Logger.d(TAG, "onStopDrag--->mergeItems, m_ary_ZoomedIndex size = " + mergingPositions.size());
            for (int i = 0; i < mergingPositions.size(); i++) {
                Logger.d(TAG, "onStopDrag--->mergeItems, index = " + mergingPositions.get(i) + ", mDragPosition = " + dragPosition);
                View view = getChildAt(dragPosition - getFirstVisiblePosition());
                if (view != null) {
                    view.setVisibility(View.VISIBLE);
                    setPageViewCtrlsVisible(View.VISIBLE, view);
                }
                int first = getFirstVisiblePosition();
                int last = getLastVisiblePosition();
                // Shows any visible child that drag hiding left invisible; the loop runs from the
                // first visible position and stops before last - 1.
                for (int j = first; j < last - 1;  j++) {
                    View childView = getChildAt(j - first);
                    if ((childView != null) && (childView.getVisibility() != View.VISIBLE)) {
                        childView.setVisibility(View.VISIBLE);
                        setPageViewCtrlsVisible(View.VISIBLE, childView);
                    }
                }
                dragAdapter.onItemSwapped(dragPosition, mergingPositions.get(i));
                dragAdapter.onItemInserted(-1);
                removeDragImageView();
                dragAdapter.setDragEnabled(false);
                if (dragListener != null) {
                    dragListener.onDragFinished();
                }
                dragAdapter.onDragEnd();
            }
            clearMergingItems();
            return;
        }

        // Posted so the return animation starts after the current touch event; onDragEnd below
        // runs at once, before the posted runnable.
        if (((ArrangePageAdapter) dragAdapter).getCount() <= 26) {
            Logger.e(TAG, "onStopDrag--->count is minium! cannot delete page.");
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    finishDelete();
                    UndoRedoManager.recordChange(dragPosition);
                    BookManager.getInstance().broadcastBookEdited();
                }
            });

            dragAdapter.onDragEnd();
            return;
        }
        Logger.d(TAG, "onStopDrag--->index = " + (dragPosition - getFirstVisiblePosition()));
        if (dragListener != null) {
            // The drop cell comes from the last move point, not from the up point.
            int index = pointToPosition(lastTouchX, lastTouchY);
            int count = ((ArrangePageAdapter) dragAdapter).getCount();
            // Deleting is only possible on the last cell and only for an unpaid book.
            if ((index == count - 1)
                    && (!BookManager.getInstance().currentBook.paid)) {
                CALDragGridItemView oldItem = (CALDragGridItemView) getChildAt(index - getFirstVisiblePosition());
                int itemTop = lastTouchY - oldItem.getTop();
                int itemLeft = lastTouchX - oldItem.getLeft();
                int itemWidth = oldItem.getWidth();
                int itemHeight = oldItem.getHeight();
                // The drop must land in the central third of that cell: for a width of 300, the x
                // offset must be between 100 and 200.
                if ((itemLeft >= itemWidth * 0.33333334f)
                        && (itemLeft <= itemWidth * 0.6666667f)
                        && (itemTop >= itemHeight * 0.33333334f)
                        && (itemTop <= itemHeight * 0.6666667f)) {
                    // Runs once the shrink ends: restores the dragged cell, clears the
                    // placeholder, removes the image, turns off adapter drag mode and notifies
                    // both listeners.
                    AnimatorListenerAdapter animatorListener = new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            View tempView = getChildAt(dragPosition - getFirstVisiblePosition());
                            if (tempView != null) {
                                tempView.setVisibility(View.VISIBLE);
                                setPageViewCtrlsVisible(View.VISIBLE, tempView);
                            }

                            dragAdapter.onItemInserted(-1);
                            removeDragImageView();
                            dragAdapter.setDragEnabled(false);

                            if (dragListener != null) {
                                dragListener.onDragFinished();
                            }

                            dragAdapter.onDragEnd();
                        }
                    };

                    // Shrinks the floating image to nothing over 300 ms; onPageDelete is called
                    // straight away rather than when the animation ends.
                    LinkedList<Animator> animators = new LinkedList<Animator>();
                    ImageView iv = dragImageView;
                    ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(iv, "scaleX", 1f, 0f);
                    ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(iv, "scaleY", 1f, 0f);
                    AnimatorSet as = new AnimatorSet();
                    as.playTogether(scaleXAnimator, scaleYAnimator);
                    animators.add(as);
                    AnimatorSet animSet = new AnimatorSet();
                    animSet.playTogether(animators);
                    animSet.setDuration(300);
                    animSet.setInterpolator(new AccelerateDecelerateInterpolator());
                    animSet.addListener(animatorListener);
                    animSet.start();
                    dragListener.onPageDelete(dragPosition);
                } else {
                    // Outside the central area, the page goes back to its slot like any other
                    // drop.
                    Logger.d(TAG, "onStopDrag--->not in trashbin area");
                    finishDelete();
                    dragAdapter.onDragEnd();
                }
            } else {
                finishDelete();
                dragAdapter.onDragEnd();
            }
        } else {
            finishDelete();
            dragAdapter.onDragEnd();
        }
    }

    /**
     * Moves the floating image from where the finger lifted to the centre of the cell now at
     * dragPosition, then shows that cell again. It leaves onDragEnd to its callers.
     */
    public final void finishDelete() {
        Logger.d(TAG, "finishDelete--->mDragPosition = " + dragPosition + ", m_currentSelectPosition = " + selectedPosition);
        int offsetX = 0;
        int offsetY = 0;

        // offsetX and offsetY stay 0 when that cell is scrolled out of view, so the image only
        // shrinks in place.
        View dragView = getChildAt(dragPosition - getFirstVisiblePosition());
        if (dragView == null) {
            Logger.e("DragGridView", "finishDelete--->view==null!");
        } else {
            // drag view frame, absolute position
            int dragPositionAbs[] = new int[]{0, 0};
            // Window coordinates of the target cell; its centre is this point plus half the cell
            // size.
            dragView.getLocationInWindow(dragPositionAbs);
            int dragViewX = dragPositionAbs[0] + dragView.getWidth() / 2;
            int dragViewY = dragPositionAbs[1] + dragView.getHeight() / 2;

            // drag bitmap frame, new position
            int dragImageX = touchUpX - touchOffsetX + rawOffsetX;
            // The image's left and top are rebuilt from the up point with the same offsets used
            // while dragging, and the cell's size stands in for the image size.
            int dragImageY = 0;
            if (getNumColumns() == 4) {
                dragImageY = touchUpY - touchOffsetY + rawOffsetY;
            } else {
                dragImageY = touchUpY - touchOffsetY + rawOffsetY;
            }
            int dragImgWidth = dragView.getWidth();
            int dragImgHeight = dragView.getHeight();

            // drag image center
            int dragImageCenterX = dragImageX + dragImgWidth / 2;
            // Example: cell centre x 250 and image centre x 230 give offsetX 20, moving the image
            // 20 px right.
            int dragImageCenterY = dragImageY + dragImgHeight / 2;

            offsetX = dragViewX - dragImageCenterX;
            offsetY = dragViewY - dragImageCenterY;

            // fix offset
            int deltaX = dragView.getWidth() - dragAdapter.getColumnCount();
            // deltaX (cell width minus the adapter's column count) corrects offsetX by column
            // parity. In a 4-column grid a move between columns 1 and 2 grows the magnitude, e.g.
            // 20 becomes 20 + deltaX; other odd/even mismatches shrink it.
            if (getNumColumns() == 4) {
                if ((((selectedPosition % 4 == 1) && (dragPosition % 4 == 2)) || ((selectedPosition % 4 == 2) && (dragPosition % 4 == 1)))) {
                    if (offsetX > 0) {
                        offsetX += deltaX;
                    } else if (offsetX < 0) {
                        offsetX -= deltaX;
                    }
                } else if ((((selectedPosition % 2 == 1) && (dragPosition % 2 == 0)) || ((selectedPosition % 2 == 0) && (dragPosition % 2 == 1)))) {
                    if (offsetX > 0) {
                        offsetX -= deltaX;
                    } else if (offsetX < 0) {
                        offsetX += deltaX;
                    }
                }
            } else {
                if ((((selectedPosition % 2 == 1) && (dragPosition % 2 == 0)) || ((selectedPosition % 2 == 0) && (dragPosition % 2 == 1)))) {
                    if (offsetX > 0) {
                        offsetX -= deltaX;
                    } else if (offsetX < 0) {
                        offsetX += deltaX;
                    }
                }
            }
        }

        // Cleared so the next drag's first swap is not filtered out as a repeat.
        swapSourcePosition = DEFAULT_POSITION - 1;
        swapTargetPosition = DEFAULT_POSITION - 1;

        // Without an image there is nothing to animate, and the cell stays hidden. The animation
        // shrinks by 0.08 to undo the grow applied when the drag began and slides by the offset
        // over 200 ms; its end restores the cell and removes the image.
        if (null == dragImageView) {
            Logger.e("DragGridView", "finishDelete--->mDragImageView==null!");
            return;
        }

        // Animate
        dragImageView.animate().scaleXBy(-0.08f).scaleYBy(-0.08f).translationX(offsetX).translationY(offsetY)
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
                        View tempView = getChildAt(dragPosition - getFirstVisiblePosition());
                        if (tempView != null) {
                            tempView.setVisibility(View.VISIBLE);
                            setPageViewCtrlsVisible(View.VISIBLE, tempView);
                        }

                        dragAdapter.onItemInserted(-1);
                        removeDragImageView();
                        dragAdapter.setDragEnabled(false);
                        if (dragListener != null) {
                            dragListener.onDragFinished();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }
                });
    }

    /**
     * Posted so removal happens after the current animation or touch callback returns; the bitmap
     * is recycled and the view removed from the container, with exceptions printed.
     */
    public final void removeDragImageView() {
        if (null != dragImageView) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (dragBitmap != null) {
                            dragBitmap.recycle();
                            dragBitmap = null;
                        }
                        dragImageView.setVisibility(View.GONE);
                        dragContainer.removeView(dragImageView);
                        dragImageView = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Only position 1 can become a merge target; any earlier highlight is cleared, then the item
     * is flagged and scaled to 108 percent. An item already merging is left alone, so repeated
     * hovers do not restart the animation.
     */
    public final void mergeItem(int index) {
        CALDragGridItemView zoomInItem = (CALDragGridItemView) getChildAt(index - getFirstVisiblePosition());
        if ((index == 1) && (zoomInItem != null) && !zoomInItem.merging) {
            Logger.d(TAG, "onSwapItem_Merge--->Hit Mode = Merge! index = " + index);
            clearMergingItems();

            zoomInItem.setMerging(true);
            mergingPositions.add(index);
            ViewAnimations.doScaleAnimation(zoomInItem, 200, true, 1f, 1.08f, 1f, 1.08f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f, new NoOpAnimationListener());
        }
    }

    /**
     * Scales each highlighted item that is still on screen back to 100 percent; the list is
     * emptied even for items scrolled away.
     */
    public final void clearMergingItems() {
        for (int i = 0; i < mergingPositions.size(); i++) {
            CALDragGridItemView item = (CALDragGridItemView) getChildAt(mergingPositions.get(i) - getFirstVisiblePosition());
            if (null != item) {
                item.setMerging(false);
                ViewAnimations.doScaleAnimation(item, 200, true, 1.08f, 1f, 1.08f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f, new NoOpAnimationListener());
            }
        }
        mergingPositions.clear();
    }

    public CALDragGridViewNew(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Sets the drag defaults and builds the runnables; the column count starts as AUTO_FIT unless
     * setNumColumns has already run.
     */
    public CALDragGridViewNew(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        longPressEnabled = true;

        isDragable = true;

        dragResponseMs = 500;

        isDragging = false;

        startDragItem = null;

        selectedPosition = -1;

        swapEnabled = true;

        handler = new Handler();

        // Fires after dragResponseMs if the finger stayed on the item.
        longPressRunnable = new Runnable() {
            @Override
            public void run() {
                // Checked again when it fires, because dragPosition is the down position and may
                // be one of the fixed edge slots.
                if (!isDragTarget(dragPosition)) {
                    return;
                }
                startDragItem = (CALDragGridItemView) getChildAt(dragPosition - getFirstVisiblePosition());
                if (null == startDragItem) {
                    return;
                }

                if (dragListener != null) {
                    dragListener.onDragStarted();
                }

                isDragging = true;
                performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                // The transparency preference defaults to 75; below 100 the original cell is
                // hidden and the adapter shows an insertion placeholder at dragPosition, while at
                // 100 the original stays visible.
                int alpha = PreferencesManager.instance().getInt("page_dragging_transparency", 75);
                if (alpha < 100) {
                    startDragItem.setVisibility(View.INVISIBLE);
                }
                setPageViewCtrlsVisible(View.INVISIBLE, startDragItem);

                dragAdapter.onDragStart();
                if (alpha < 100) {
                    dragAdapter.onItemInserted(dragPosition);
                }
                // Adapter drag mode is on only above 26 pages in an unpaid book, the same 26 limit
                // onStopDrag uses before it offers deletion.
                if (((ArrangePageAdapter) dragAdapter).getCount() > 26
                        && BookManager.getInstance().currentBook != null
                        && !BookManager.getInstance().currentBook.paid) {
                    dragAdapter.setDragEnabled(true);
                } else {
                    dragAdapter.setDragEnabled(false);
                }

                // The drawing cache is copied with createBitmap before the cache is destroyed; if
                // the cache is null, no copy is made.
                startDragItem.setDrawingCacheEnabled(true);
                Bitmap b = startDragItem.getDrawingCache();
                if (b != null) {
                    dragBitmap = Bitmap.createBitmap(b);
                }
                startDragItem.destroyDrawingCache();

                selectedPosition = dragPosition;
                Bitmap bitmap = dragBitmap;
                int horizontal = downX;
                int vertical = downY;
                int[] location = new int[]{0, 0};
                // windowTop is read here so the image's y can be turned into a margin inside the
                // container.
                getLocationInWindow(location);
                windowTop = location[1];
                dragLayoutParams = new WindowManager.LayoutParams();
                // Places the image so the finger keeps its offset inside it: down x minus
                // touchOffsetX plus rawOffsetX, plus ViewUtils.getViewLocation of this grid.
                dragLayoutParams.x = horizontal - touchOffsetX + rawOffsetX;
                dragLayoutParams.x =  dragLayoutParams.x + ViewUtils.getViewLocation(CALDragGridViewNew.this);
                if (getNumColumns() == 4) {
                    dragLayoutParams.y = vertical- touchOffsetY + rawOffsetY - windowTop;
                } else {
                    dragLayoutParams.y = vertical - touchOffsetY + rawOffsetY - windowTop;
                }
                dragLayoutParams.width = startDragItem.getMeasuredWidth();
                dragLayoutParams.height = startDragItem.getMeasuredHeight();
                alpha = PreferencesManager.instance().getInt("page_dragging_transparency", 75);
                dragLayoutParams.format = PixelFormat.TRANSLUCENT;
                // A preference of 75 gives alpha 0.75.
                dragLayoutParams.alpha = (float) alpha / 100;

                dragImageView = new ImageView(getContext());
                FrameLayout.LayoutParams dragImageViewParam = new FrameLayout.LayoutParams(dragLayoutParams.width, dragLayoutParams.height);
                dragImageViewParam.gravity = Gravity.TOP | Gravity.LEFT;
                dragImageViewParam.leftMargin = dragLayoutParams.x;
                dragImageViewParam.topMargin = dragLayoutParams.y;
                dragImageView.setAlpha(dragLayoutParams.alpha);
                dragImageView.setImageBitmap(bitmap);
                // The parent is looked up once and reused for later drags.
                if (dragContainer == null) {
                    dragContainer = (FrameLayout) getParent();
                }
                dragContainer.addView(dragImageView, dragImageViewParam);

                // Grows the image by 8 percent over 200 ms to show it was picked up; finishDelete
                // shrinks it back by the same amount.
                dragImageView.animate().scaleXBy(0.08f).scaleYBy(0.08f).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(200);
            }
        };

        new Instrumentation();

        // Each run checks lastTouchY against the bounds: below the lower bound it scrolls 30 px
        // down, above the upper bound 30 px up, and it reposts itself every 25 ms until the finger
        // returns to the middle band.
        autoScrollRunnable = new Runnable() {
            @Override
            public void run() {
                int scrollY = 0;
                if (lastTouchY > scrollBottomBound) {
                    scrollY = 30;
                    Logger.d("drag_log", "smoothScrollBy down, scrollY = " + scrollY);
                    handler.removeCallbacks(autoScrollRunnable);
                    handler.postDelayed(autoScrollRunnable, 25);
                    // Merge highlights are dropped while the list scrolls, except when the first
                    // or last item is already visible.
                    if ((getFirstVisiblePosition() != 0) && (getLastVisiblePosition() != getCount() - 1)) {
                        clearMergingItems();
                    }
                } else if (lastTouchY < scrollTopBound) {
                    scrollY = -30;
                    Logger.d("drag_log", "smoothScrollBy up, scrollY = " + scrollY);
                    handler.removeCallbacks(autoScrollRunnable);
                    handler.postDelayed(autoScrollRunnable, 25);
                    if ((getFirstVisiblePosition() != 0) && (getLastVisiblePosition() != getCount() - 1)) {
                        clearMergingItems();
                    }
                } else {
                    // Inside the band it only stops repeating; scrollY stays 0.
                    handler.removeCallbacks(autoScrollRunnable);
                }
                // Hides the original cell once scrolling starts, if the drag bitmap exists and the
                // cell is still shown.
                if (lastTouchY > scrollBottomBound || lastTouchY < scrollTopBound) {
                    if (startDragItem != null) {
                        if (startDragItem.getVisibility() == View.VISIBLE
                                && dragBitmap != null) { 
                            startDragItem.setVisibility(View.INVISIBLE);
                            dragAdapter.onItemInserted(dragPosition);
                        }
                    }
                }

                Logger.d("drag_log", "smoothScrollBy-----------------------------");
                smoothScrollBy(scrollY, 10);
            }
        };

        // -1 means no swap has happened in this drag yet.
        swapTargetPosition = -1;
        swapSourcePosition = -1;
        mergingPositions = new ArrayList<Integer>();
        setChildrenDrawingOrderEnabled(true);

        // Read once here; used in hit testing during drags.
        statusBarHeight = ScreenUtils.getStatusHeight(context);
        context.obtainStyledAttributes(
                new int[]{android.R.attr.actionBarSize}).recycle();

        if (!numColumnsSet) {
            resolvedNumColumns = GridView.AUTO_FIT;
        }
    }

    /**
     * super.setAdapter runs first, so a wrong adapter is already attached when the
     * IllegalStateException is thrown.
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
     * Runs before interception for every touch. It records the down state, starts and cancels the
     * long press, and queues copies of events for startDragItem through dragHandler; it returns
     * true early only for forwarded moves, otherwise the grid handles the event too.
     */
    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {

        int action = ev.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            // A second finger cancels the long press and any queued single-pointer replay, then
            // forwards a multi-touch copy at once.
            case MotionEvent.ACTION_POINTER_DOWN: {
                System.out.println("DragGridView - dispatchTouchEvent--->>>ACTION_POINTER_DOWN count = " + ev.getPointerCount());
                if (longPressEnabled) {
                    handler.removeCallbacks(longPressRunnable);
                }
                dragHandler.removeMessages(MSG_DISPATCHMOVEEVENT);
                isMultiTouch = true;

                MotionEvent downEvent = EasyTouchListener.generateMutliTouchEvent(ev);
                Message downMsg = Message.obtain(dragHandler, MSG_DISPATCHMULTITOUCHEVENT, downEvent);
                dragHandler.sendMessageDelayed(downMsg, 0);
            }
            break;
            // On down, the touched position and item are found, the long press is scheduled, and a
            // copy of the down is queued for the item 150 ms later.
            case MotionEvent.ACTION_DOWN: {
                System.out.println("DragGridView - dispatchTouchEvent--->>>ACTION_DOWN");
                downX = (int) ev.getX();
                downY = (int) ev.getY();

                touchDownTime = Calendar.getInstance().getTimeInMillis();

                dragPosition = pointToPosition(downX, downY);
                startDragItem = (CALDragGridItemView) getChildAt(dragPosition - getFirstVisiblePosition());

                // A down between items gets plain grid handling with no long press or replay.
                if (dragPosition == AdapterView.INVALID_POSITION) {
                    return super.dispatchTouchEvent(ev);
                }
                if (longPressEnabled) {
                    handler.postDelayed(longPressRunnable, dragResponseMs);
                }

                // Offsets for positioning the floating image; startDragItem is assumed non-null
                // because the position is valid.
                touchOffsetY = downY - startDragItem.getTop();
                touchOffsetX = downX - startDragItem.getLeft();
                rawOffsetY = (int) (ev.getRawY() - downY);
                rawOffsetX = (int) (ev.getRawX() - downX);
                // Refreshed on every down so a resized grid gets correct auto-scroll bands.
                scrollTopBound = getHeight() / 5;
                scrollBottomBound = getHeight() * 4 / 5;

                isMultiTouch = false;
                dragHandler.removeMessages(MSG_DISPATCHMULTITOUCHEVENT);
                // Forwarded moves wait until dragHandler has delivered the queued down to the
                // item.
                moveDispatchEnabled = false;
                // A fresh event with current uptime, the same local point and meta state 0;
                // dragHandler shifts it into item coordinates.
                MotionEvent downEvent = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, ev.getX(), ev.getY(), 0);
                Message downMsg = Message.obtain(dragHandler, MSG_DISPATCHMOVEEVENT, downEvent);
                dragHandler.sendMessageDelayed(downMsg, 150);

            }
            break;
            // Leaving the item, or moving more than 30 px on either axis, cancels the long press:
            // a down at x 100 and a move to x 131 cancels it.
            case MotionEvent.ACTION_MOVE: {
                int curMvX = (int) ev.getX();
                int curMvY = (int) ev.getY();
                System.out.println("DragGridView - isTouchInItem--->>>" + isTouchInItem(curMvX, curMvY, startDragItem ));
                if (!isTouchInItem(curMvX, curMvY, startDragItem ) || Math.abs(curMvX - downX) > 30 || Math.abs(curMvY - downY) > 30) {
                    if (longPressEnabled) {
                        handler.removeCallbacks(longPressRunnable);
                    }
                }

                // After 10 px of movement, the original cell is hidden and the placeholder shown,
                // but only once a drag bitmap exists.
                if (Math.abs(curMvX - downX) > 10 || Math.abs(curMvY - downY) > 10) {
                    if (null != startDragItem) {
                        if (startDragItem.getVisibility() == View.VISIBLE && dragBitmap != null) { 
                            startDragItem.setVisibility(View.INVISIBLE);
                            dragAdapter.onItemInserted(dragPosition);
                        }
                    }
                }

                // A move beyond 30 px within 150 ms of the down counts as a flick: queued replays
                // are dropped and the grid scrolls instead.
                if ((Calendar.getInstance().getTimeInMillis() - touchDownTime < 150)
                        && (Math.abs(curMvX - downX) > 30 || Math.abs(curMvY - downY) > 30)) {
                    dragHandler.removeMessages(MSG_DISPATCHMOVEEVENT);
                    System.out.println("DragGridView - ACTION_MOVE--->>>moved!");
                } else {
                    // Multi-pointer moves go straight to the item and are consumed, so the grid
                    // does not scroll.
                    if (isMultiTouch) {
                        System.out.println("DragGridView - dispatchTouchEvent--->>>ACTION_POINTER_MOVE count = " + ev.getPointerCount());

                        MotionEvent moveEvent = EasyTouchListener.generateMutliTouchEvent(ev);
                        Message moveMsg = Message.obtain(dragHandler, MSG_DISPATCHMULTITOUCHEVENT, moveEvent);
                        dragHandler.sendMessageDelayed(moveMsg, 0);
                        return true;
                    }

                    System.out.println("DragGridView - dispatchTouchEvent--->>>ACTION_MOVE count = " + ev.getPointerCount());
                    // Once the replayed down has reached the item and no drag is running, moves
                    // reach the item 150 ms late and are consumed here.
                    if (moveDispatchEnabled && !isDragging) {
                        MotionEvent moveEvent = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, ev.getX(), ev.getY(), 0);
                        Message moveMsg = Message.obtain(dragHandler, MSG_DISPATCHMOVEEVENT, moveEvent);
                        dragHandler.sendMessageDelayed(moveMsg, 150);
                        return true;
                    }
                }

            }
            break;
            case MotionEvent.ACTION_POINTER_UP: {
                System.out.println("DragGridView - dispatchTouchEvent--->>>ACTION_POINTER_UP count = " + ev.getPointerCount());
                isMultiTouch = false;
                MotionEvent upEvent = EasyTouchListener.generateMutliTouchEvent(ev);
                Message upMsg = Message.obtain(dragHandler, MSG_DISPATCHMULTITOUCHEVENT, upEvent);
                dragHandler.sendMessageDelayed(upMsg, 0);
            }
            break;
            // A cancel stops both runnables and, if a drag was running, ends it at the cancel
            // point after clearing merge highlights.
            case MotionEvent.ACTION_CANCEL: {
                System.out.println("DragGridView - dispatchTouchEvent--->>>ACTION_CANCEL count = " + ev.getPointerCount());
                if (longPressEnabled) {
                    handler.removeCallbacks(longPressRunnable);
                }
                handler.removeCallbacks(autoScrollRunnable);
                if (isDragging && (dragImageView != null)) {
                    touchUpX = (int) ev.getX();
                    touchUpY = (int) ev.getY();
                    clearMergingItems();
                    onStopDrag();
                }
                isDragging = false;
            }
            break;
            // A flick up only drops queued replays; otherwise the up is replayed to the item 150
            // ms later and the runnables stop. The grid receives the real up in both cases.
            case MotionEvent.ACTION_UP: {
                System.out.println("DragGridView - dispatchTouchEvent--->>>ACTION_UP");

                int curX = (int) ev.getX();
                int curY = (int) ev.getY();
                if ((Calendar.getInstance().getTimeInMillis() - touchDownTime < 150)
                        && (Math.abs(curX - downX) > 30 || Math.abs(curY - downY) > 30)) {
                    dragHandler.removeMessages(MSG_DISPATCHMOVEEVENT);
                } else {
                    MotionEvent upEvent = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, ev.getX(), ev.getY(), 0);
                    Message upMsg = Message.obtain(dragHandler, MSG_DISPATCHMOVEEVENT, upEvent);
                    dragHandler.sendMessageDelayed(upMsg, 150);


                    if (longPressEnabled) {
                        handler.removeCallbacks(longPressRunnable);
                    }
                    handler.removeCallbacks(autoScrollRunnable);

                }
            }
            break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Set by dragHandler once a queued down has reached the item, and cleared on each new down.
     */
    public boolean moveDispatchEnabled = false;

    /**
     * Delivers queued copies of touches to startDragItem on the looper of the thread that built
     * the view, so the replay order follows the order they were sent.
     */
    public Handler dragHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The queued event is copied and recycled, shifted by the item's left and top into
                // item coordinates, and dispatched with the item told not to let its touch be
                // interrupted.
                case MSG_DISPATCHMOVEEVENT:
                    if (null == startDragItem) {
                        Logger.e("DragGridView", "handleMessage--->mStartDragItemView==null!");
                        return;
                    }

                    System.out.println("DragGridView - MSG_DISPATCHTOUCHEVENT--->>>");

                    MotionEvent downEvent = (MotionEvent) msg.obj;
                    MotionEvent local = MotionEvent.obtain(downEvent);
                    downEvent.recycle();
                    local.offsetLocation(-startDragItem.getLeft(), -startDragItem.getTop());
                    moveDispatchEnabled = true;
                    startDragItem.setDisallowInterrupt(true);
                    startDragItem.dispatchTouchEvent(local);
                    local.recycle();
                    break;
                // Multi-touch copies are also shifted into item coordinates; the last one stays in
                // dispatchEvent.
                case MSG_DISPATCHMULTITOUCHEVENT:
                    if (null == startDragItem) {
                        Logger.e("DragGridView", "handleMessage--->mStartDragItemView==null!");
                        return;
                    }
                    System.out.println("DragGridView - MSG_DISPATCHMULTITOUCHEVENT--->>>");
                    MotionEvent moveEvent = (MotionEvent) msg.obj;
                    dispatchEvent = MotionEvent.obtain(moveEvent);
                    dispatchEvent.offsetLocation(-startDragItem.getLeft(), -startDragItem.getTop());
                    startDragItem.setDisallowInterrupt(true);
                    startDragItem.dispatchTouchEvent(dispatchEvent);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Each override keeps a copy of the value that onMeasure uses for the AUTO_FIT column count.
     */
    @Override
    public void setColumnWidth(int columnWidth) {
        super.setColumnWidth(columnWidth);
        this.columnWidth = columnWidth;
    }

    @Override
    public void setHorizontalSpacing(int horizontalSpacing) {
        super.setHorizontalSpacing(horizontalSpacing);
        this.horizontalSpacing = horizontalSpacing;
    }

    /**
     * Marks the count as set so the constructor does not reset it to AUTO_FIT.
     */
    @Override
    public void setNumColumns(int numColumns) {
        super.setNumColumns(numColumns);
        numColumnsSet = true;
        this.resolvedNumColumns = numColumns;
    }

    public void setIsDragable(boolean isDragable) {
        this.isDragable = isDragable;
    }

    public void setDragResponseMS(long dragResponseMS) {
        this.dragResponseMs = dragResponseMS;
    }

    public void setDragListener(DragListener dragListener) {
        this.dragListener = dragListener;
    }

    public void setGridViewListener(GridViewListener gridViewListener) {

    }

    public void setSizeChangedObserver(SizeChangedObserver sizeChangedObserver) {
        this.sizeChangedObserver = sizeChangedObserver;
    }

    /**
     * Returns true for every event, so the grid takes touches from its children; items get input
     * only through the copies dragHandler replays.
     */
    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        System.out.println("DragGridView - onInterceptTouchEvent---------------->>>false");
        return true;
    }

    /**
     * The first part tracks pointer speed for the fast-move rule. The second moves the floating
     * image, hit-tests the cell under the finger and applies swaps or merges while dragging; it
     * also ends the drag on up. Events outside a drag go to GridView.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public final boolean onTouchEvent(MotionEvent ev) {
        try {
            final int index = ev.getActionIndex();
            final int action = ev.getActionMasked();
            final int pointerId = ev.getPointerId(index);
            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    // A tracker is reused across gestures when one exists, and cleared on each
                    // down.
                    if (null == velocityTracker) {
                        velocityTracker = VelocityTracker.obtain();
                    } else {
                        velocityTracker.clear();
                    }
                    velocityTracker.addMovement(ev);
                }
                break;

                case MotionEvent.ACTION_MOVE: {
                    velocityTracker.addMovement(ev);
                    // Speed is the length of the velocity vector in px/s: vX 300 and vY 400 give
                    // 500, above the 400 limit in resolveSwapItem.
                    velocityTracker.computeCurrentVelocity(1000);
                    final float vX = velocityTracker.getXVelocity(pointerId);
                    final float vY = velocityTracker.getYVelocity(pointerId);
                    velocity = (float) Math.sqrt(vX * vX + vY * vY);
                    Logger.d("", "velocity: " + velocity);
                }
                break;

                // The tracker is released at the end of every gesture, and velocity goes back to 0
                // so the next drag does not start as fast.
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    if (velocityTracker != null) {
                        velocityTracker.recycle();
                        velocityTracker = null;
                    }
                    velocity = 0;
                }
                break;

                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // While dragging, every event is consumed here and GridView never scrolls or clicks.
        if (isDragging && (dragImageView != null)) {

            switch (ev.getAction()) {
                case MotionEvent.ACTION_MOVE:

                    lastTouchX = (int) ev.getX();
                    lastTouchY = (int) ev.getY();

                    // Same placement formula as the drag start, applied to the current finger
                    // point.
                    dragLayoutParams.x = lastTouchX - touchOffsetX + rawOffsetX;
                    dragLayoutParams.x =  dragLayoutParams.x + ViewUtils.getViewLocation(CALDragGridViewNew.this);
                    if (getNumColumns() == 4) {
                        dragLayoutParams.y = lastTouchY - touchOffsetY + rawOffsetY - windowTop;
                    } else {
                        dragLayoutParams.y = lastTouchY - touchOffsetY + rawOffsetY - windowTop;
                    }

                    // Moving the image means changing its FrameLayout margins and laying it out
                    // again.
                    FrameLayout.LayoutParams dragImageViewParam = (FrameLayout.LayoutParams) dragImageView.getLayoutParams();
                    dragImageViewParam.leftMargin = dragLayoutParams.x;
                    dragImageViewParam.topMargin = dragLayoutParams.y;
                    dragContainer.updateViewLayout(dragImageView, dragImageViewParam);

                    if (null == startDragItem) {
                        Logger.e(TAG, "onDragItem--->mStartDragItemView == null!");
                        break;
                    }

                    Logger.d("drag_log", "onSwapItem");
                    // In 4-column grids y is lastTouchY itself; in other grids statusBarHeight is
                    // subtracted before pointToPosition.
                    int x = lastTouchX;
                    int y = 0;
                    if (getNumColumns() == 4) {
                        y = lastTouchY - statusBarHeight + statusBarHeight;
                    } else {
                        y = lastTouchY - statusBarHeight;
                    }

                    int index = pointToPosition(x, y);
                    Logger.d(TAG, "onSwapItem--->index = " + index + ", mDragPosition = " + dragPosition);
                    // Over a gap between cells nothing can be merged, so highlights are cleared.
                    if (index == AdapterView.INVALID_POSITION) {
                        clearMergingItems();
                    } else if ((index == swapTargetPosition) && (dragPosition == swapSourcePosition)) {
                        // A hover that repeats the last swap pair is skipped so the adapter does
                        // not apply the same move again on every move event.
                        Logger.d(TAG, "reorderItems--->filtered! from = " + dragPosition + ", to = " + index);
                    } else {
                        // Empty special slots 1 and count-2 may accept a merge (position 1 only)
                        // or record swap positions, but the adapter is not asked to move items
                        // here.
                        if ((index == 1) || (index == getCount() - 2)) {
                            CALDragGridItemView firstItem = (CALDragGridItemView) getChildAt(index - getFirstVisiblePosition());
                            if ((null != firstItem) && (!firstItem.hasPhotoAdded)) {
                                if ((index != dragPosition) && (index != AdapterView.INVALID_POSITION) && swapEnabled) {
                                    // handle merge items !
                                    Logger.d("DragGridViewNew1", "onSwapItem_Merge--->index = " + index + ", mDragPosition = " + dragPosition);
                                    SwapResult swapResult = resolveSwapItem(index, x, y);
                                    if (swapResult.hitMode == 3) {
                                        mergeItem(index);
                                    } else {
                                        clearMergingItems();
                                        if (swapResult.hitMode == 1) {
                                            Logger.d(TAG, "onSwapItem_Merge--->Hit Mode = None! index = " + index);
                                        } else {
                                            Logger.d("DragGridViewNew1", "onSwapItem_Merge--->Hit Mode = Swap!");
                                            swapTargetPosition = swapResult.position;
                                            swapSourcePosition = dragPosition;
                                        }
                                    }
                                }
                            } else {
                                clearMergingItems();
                            }
                        }
                        // Ordinary target cells: a swap moves the item in the adapter, puts the
                        // placeholder at the new position and adds a pre-draw listener for that
                        // position before the next frame.
                        if (isDragTarget(index)) {
                            if ((index != dragPosition) && (index != AdapterView.INVALID_POSITION) && swapEnabled) {
                                Logger.d(TAG, "onSwapItem_Merge--->index = " + index + ", mDragPosition = " + dragPosition);
                                SwapResult swapResult = resolveSwapItem(index, x, y);
                                if (swapResult.hitMode == 3) {
                                    mergeItem(index);
                                } else {
                                    clearMergingItems();
                                    if (swapResult.hitMode == 1) {
                                        Logger.d(TAG, "onSwapItem_Merge--->Hit Mode = None! index = " + index);
                                    } else {
                                        Logger.d(TAG, "onSwapItem_Merge--->Hit Mode = Swap!");
                                        swapTargetPosition = swapResult.position;
                                        swapSourcePosition = dragPosition;
                                        // The swap pair is recorded before the move so the next
                                        // move over the same cell is filtered.
                                        dragAdapter.onItemMoved(swapSourcePosition, swapTargetPosition);
                                        dragAdapter.onItemInserted(swapResult.position);
                                        ViewTreeObserver observer = getViewTreeObserver();
                                        observer.addOnPreDrawListener(new ReorderPreDrawListener(this, swapResult.position, observer));
                                    }
                                }
                            }
                        }
                    }

                    // Posted on every move; the runnable itself decides whether to scroll.
                    handler.post(autoScrollRunnable);

                    break;

                case MotionEvent.ACTION_UP:

                    // onStopDrag uses these for the return animation but tests the delete area
                    // with lastTouchX/Y.
                    touchUpX = (int) ev.getX();
                    touchUpY = (int) ev.getY();

                    onStopDrag();
                    isDragging = false;
                    break;
            }
            return true;
        } else if (!isDragging && (dragImageView != null)) {

            // If the drag flag was cleared while the floating image remains, events are still
            // consumed and an up ends the drag.
            if (ev.getAction() == MotionEvent.ACTION_UP) {
                touchUpX = (int) ev.getX();
                touchUpY = (int) ev.getY();

                onStopDrag();
                isDragging = false;
            }
            return true;
        }

        // No drag in progress: normal GridView scrolling and clicks.
        boolean flag = super.onTouchEvent(ev);
        System.out.println("DragGridView - onTouchEvent--->>>bRet = " + flag);

        return flag;
    }

    public void setCurrentPosition(int currentPosition) {

    }

    /**
     * The observer runs before the superclass sees the new size.
     */
    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (sizeChangedObserver != null) {
            sizeChangedObserver.onSizeChanged();
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With AUTO_FIT the column count is worked out once; after that the stored value is no
        // longer AUTO_FIT and this block is skipped.
        if (resolvedNumColumns == GridView.AUTO_FIT) {
            int numFittedColumns = 1;
            // The count falls back to 2 when no column width has been set.
            if (columnWidth > 0) {
                int widthSize = Math.max(
                        MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight(),
                        0);
                // Columns are removed until they fit with spacing: width 1000, columnWidth 300 and
                // spacing 60 give 3 (900 + 120 = 1020, too wide), then 2 (600 + 60 = 660).
                int fittedColumns = widthSize / columnWidth;
                if (fittedColumns > 0) {
                    final int colWidth = columnWidth;
                    while (fittedColumns != 1) {
                        if (fittedColumns * colWidth
                                + (fittedColumns - 1) * horizontalSpacing <= widthSize) {
                            break;
                        }
                        fittedColumns--;
                    }
                    // A width narrower than one column gives 0 fitted columns, so the count stays
                    // 1.
                    numFittedColumns = fittedColumns;
                }
            } else {
                numFittedColumns = 2;
            }
            resolvedNumColumns = numFittedColumns;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
