/*
 * An image view that marks a photo as selected in one of two ways, chosen by AppController's
 * enabled flag. With the flag set, a status change only sets the border colour and width, and
 * onDraw paints a faint fill and an outline for PAGE_SELECTED. With the flag cleared, selection is
 * shown by shrinking the view inside its RelativeLayout parent: margins go from 0 to 10 dp on
 * every side, width and height shrink by twice that, and deselection reverses it. setSelection
 * applies a change at once or starts its own animator, while getBorderImageViewAnimator builds the
 * same animator unstarted and hands it back. Both methods first check canSelected and end any
 * running animator, then update the shared mStatus, mMargin, color and borderwidth fields under a
 * lock on the view.
 */
package com.zalrolix.fplib.workflow.selectphoto.common;

import app.util2.DeviceUtils;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.zalrolix.fpuk.R;

import app.context.AppController;

import app.log.Logger;

import app.display.ScreenUtils;

public class BorderImageView extends AppCompatImageView {
    private static final String TAG = BorderImageView.class.getSimpleName();
    /**
     * Most recent animator built by either selection method. Each new call ends it first while it
     * is still running, which fires its end listener and snaps the layout to that animation's
     * final state.
     */
    public ValueAnimator animator;
    /**
     * Border stroke width in pixels. The -1 is replaced in the static block from the display
     * density, and that happens before any instance can read it.
     */
    private static int SELECT_BORDER_WIDTH = -1;
    /**
     * Border colour read by onDraw: 0, which is fully transparent, when unselected and
     * SELECT_COLOR when selected.
     */
    private int color = 0;
    /**
     * Stroke width in pixels read by onDraw, either 0 or SELECT_BORDER_WIDTH.
     */
    private int borderwidth = 0;
    /**
     * Gate for both selection methods: while false they return before touching status or layout.
     * reset sets it back to false.
     */
    private boolean canSelected = false;
    /**
     * Inset in dp, passed to ScreenUtils.dipToPixels. It is 10 while the layout shows a selection
     * and returns to 0 once a deselect finishes. The end and cancel listeners read it when they
     * run, not when they were built.
     */
    private int mMargin = 0;

    /**
     * Selection states. onDraw outlines only PAGE_SELECTED, while the layout inset treats
     * PAGE_SELECTED and OTHER_PAGE_SELECTED alike.
     */
    public enum BORDER_IMAGE_STATUS
    {
        NONE_SELECTED,           //初始状态
        OTHER_PAGE_SELECTED,
        PAGE_SELECTED,
        NO_CHANGES,             //不能改变当前的状态
    }
    /**
     * Changed only by the two selection methods and by reset.
     */
    private BORDER_IMAGE_STATUS mStatus = BORDER_IMAGE_STATUS.NONE_SELECTED;
    /**
     * Resolved once, at class load, from the select_photo_highlight colour resource.
     */
    static private final int SELECT_COLOR = DeviceUtils.getColor(R.color.select_photo_highlight);
    /**
     * Filled with the canvas clip bounds on every draw.
     */
    private Rect rec = new Rect();
    /**
     * Shared by the fill and the stroke; onDraw resets it after use so settings do not carry into
     * the next draw.
     */
    private Paint paint = new Paint();

    public boolean canSelected() {
        return canSelected;
    }

    /**
     * Prepares a status change and returns its animator without starting it, so the caller must
     * call start. Returns null when the view is not selectable, when the status already equals
     * changeStatus, or when a not-enabled select gets an nStartWidthSelect of 0; in that last case
     * the status is still recorded. nStartWidthSelect is the unselected size in pixels and is used
     * as both width and height.
     */
    public Animator getBorderImageViewAnimator(BORDER_IMAGE_STATUS changeStatus, int nStartWidthSelect) {
        // Same lock as setSelection, so the two never interleave their field updates. The
        // animator's listeners run later, outside this lock.
        synchronized (this) {
            if (!canSelected) {
                return null;
            }
            if (mStatus == changeStatus) {
                return null;
            }
            // end() jumps the old animation to its final value and fires its end listener. The
            // layout therefore settles before this change reads mMargin.
            while (animator != null && animator.isRunning()) {
                animator.end();
                Logger.d(TAG, "animator not finished");
            }
            // With the enabled flag set, no animator is built. Only mStatus and the drawing state
            // change, and onDraw renders the selection.
            if (!AppController.getInstance().enabled) {
                // Only unselected-to-selected and selected-to-unselected build an animator. A
                // switch between PAGE_SELECTED and OTHER_PAGE_SELECTED only updates mStatus below.
                if (changeStatus == BORDER_IMAGE_STATUS.PAGE_SELECTED && mStatus == BORDER_IMAGE_STATUS.NONE_SELECTED ||
                        changeStatus == BORDER_IMAGE_STATUS.OTHER_PAGE_SELECTED && mStatus == BORDER_IMAGE_STATUS.NONE_SELECTED) {
                    RelativeLayout.LayoutParams vp = (RelativeLayout.LayoutParams) getLayoutParams();
                    // With no starting size there is nothing to shrink from, so only the status is
                    // stored.
                    if (nStartWidthSelect == 0 || nStartWidthSelect == 0) {
                        mStatus = changeStatus;
                        return null;
                    }

                    //动画选择  边距 0-->10 dp 边框宽度 0-->3 dp
                    mMargin = 10;
                    color = SELECT_COLOR;
                    borderwidth = SELECT_BORDER_WIDTH;
                    // The animated value runs from 0 to 10, the inset in dp, over 300 ms.
                    animator = ValueAnimator.ofInt(0, 10).setDuration(300);
                    animator.setInterpolator(new AccelerateDecelerateInterpolator());
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            // Each frame shrinks the view by the current inset. For example, if
                            // nStartWidthSelect is 300 and dipToPixels returns 20 for 10, the last
                            // frame sets all margins to 20 and width and height to 260.
                            int changevalue = (int) animation.getAnimatedValue();
                            RelativeLayout.LayoutParams vp = (RelativeLayout.LayoutParams) getLayoutParams();
                            vp.setMargins(
                                    ScreenUtils.dipToPixels(AppController.getInstance().appContext, changevalue),
                                    ScreenUtils.dipToPixels(AppController.getInstance().appContext, changevalue),
                                    ScreenUtils.dipToPixels(AppController.getInstance().appContext, changevalue),
                                    ScreenUtils.dipToPixels(AppController.getInstance().appContext, changevalue));
                            vp.width = nStartWidthSelect - ScreenUtils.dipToPixels(AppController.getInstance().appContext, changevalue) * 2;
                            vp.height = nStartWidthSelect - ScreenUtils.dipToPixels(AppController.getInstance().appContext, changevalue) * 2;
                            setLayoutParams(vp);
                        }
                    });

                    animator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Re-applies the final inset from mMargin, so a run stopped early by
                            // end() still leaves the full selected layout.
                            RelativeLayout.LayoutParams vp = (RelativeLayout.LayoutParams) getLayoutParams();
                            vp.setMargins(ScreenUtils.dipToPixels(AppController.getInstance().appContext, mMargin), ScreenUtils.dipToPixels(AppController.getInstance().appContext, mMargin),
                                    ScreenUtils.dipToPixels(AppController.getInstance().appContext, mMargin), ScreenUtils.dipToPixels(AppController.getInstance().appContext, mMargin));
                            vp.width = nStartWidthSelect - ScreenUtils.dipToPixels(AppController.getInstance().appContext, mMargin) * 2;
                            vp.height = nStartWidthSelect - ScreenUtils.dipToPixels(AppController.getInstance().appContext, mMargin) * 2;
                            setLayoutParams(vp);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            // Same final layout as on end, so a cancelled selection still shows
                            // the full inset.
                            RelativeLayout.LayoutParams vp = (RelativeLayout.LayoutParams) getLayoutParams();
                            vp.setMargins(ScreenUtils.dipToPixels(AppController.getInstance().appContext, mMargin), ScreenUtils.dipToPixels(AppController.getInstance().appContext, mMargin),
                                    ScreenUtils.dipToPixels(AppController.getInstance().appContext, mMargin), ScreenUtils.dipToPixels(AppController.getInstance().appContext, mMargin));
                            vp.width = nStartWidthSelect - ScreenUtils.dipToPixels(AppController.getInstance().appContext, mMargin) * 2;
                            vp.height = nStartWidthSelect - ScreenUtils.dipToPixels(AppController.getInstance().appContext, mMargin) * 2;
                            setLayoutParams(vp);
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    });

                } else if (changeStatus == BORDER_IMAGE_STATUS.NONE_SELECTED && (mStatus == BORDER_IMAGE_STATUS.PAGE_SELECTED || mStatus == BORDER_IMAGE_STATUS.OTHER_PAGE_SELECTED)) {
                    //移除选择 动画反向 边距 10-->0 dp 边框宽度 3-->0
                    color = 0;
                    // The border is cleared at once, while the layout inset shrinks back over the
                    // animation.
                    borderwidth = 0;
                    RelativeLayout.LayoutParams vp = (RelativeLayout.LayoutParams) getLayoutParams();

                    // Current shrunken size, derived from mMargin. With mMargin at 10 and
                    // dipToPixels returning 20, a start of 300 gives 260.
                    int nWidth = nStartWidthSelect - ScreenUtils.dipToPixels(AppController.getInstance().appContext, mMargin) * 2;
                    int nHeight = nStartWidthSelect - ScreenUtils.dipToPixels(AppController.getInstance().appContext, mMargin) * 2;
                    animator = ValueAnimator.ofInt(0, 10).setDuration(300);
                    animator.setInterpolator(new AccelerateDecelerateInterpolator());
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            // Grows back from the shrunken size while the margins fall from
                            // dipToPixels(10) to 0. With the numbers above, value 10 gives a width
                            // of 300 and margins of 0.
                            int changevalue = (int) animation.getAnimatedValue();
                            RelativeLayout.LayoutParams vp = (RelativeLayout.LayoutParams) getLayoutParams();
                            vp.width = nWidth + ScreenUtils.dipToPixels(AppController.getInstance().appContext, changevalue) * 2;
                            vp.height = nHeight + ScreenUtils.dipToPixels(AppController.getInstance().appContext, changevalue) * 2;
                            vp.setMargins(ScreenUtils.dipToPixels(AppController.getInstance().appContext, 10) - ScreenUtils.dipToPixels(AppController.getInstance().appContext, changevalue),
                                    ScreenUtils.dipToPixels(AppController.getInstance().appContext, 10) - ScreenUtils.dipToPixels(AppController.getInstance().appContext, changevalue),
                                    ScreenUtils.dipToPixels(AppController.getInstance().appContext, 10) - ScreenUtils.dipToPixels(AppController.getInstance().appContext, changevalue),
                                    ScreenUtils.dipToPixels(AppController.getInstance().appContext, 10) - ScreenUtils.dipToPixels(AppController.getInstance().appContext, changevalue));
                            setLayoutParams(vp);
                        }
                    });

                    animator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The final size is nWidth plus twice the recorded inset, which equals
                            // nStartWidthSelect when mMargin was 10, and the margins are cleared.
                            // mMargin is zeroed last because the size computation reads it.
                            RelativeLayout.LayoutParams vp = (RelativeLayout.LayoutParams) getLayoutParams();
                            vp.width = nWidth + ScreenUtils.dipToPixels(AppController.getInstance().appContext, mMargin) * 2;
                            vp.height = nHeight + ScreenUtils.dipToPixels(AppController.getInstance().appContext, mMargin) * 2;
                            vp.setMargins(0, 0, 0, 0);
                            setLayoutParams(vp);
                            mMargin = 0;
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            // A cancel leaves the same unselected layout as end.
                            RelativeLayout.LayoutParams vp = (RelativeLayout.LayoutParams) getLayoutParams();
                            vp.width = nWidth + ScreenUtils.dipToPixels(AppController.getInstance().appContext, mMargin) * 2;
                            vp.height = nHeight + ScreenUtils.dipToPixels(AppController.getInstance().appContext, mMargin) * 2;
                            vp.setMargins(0, 0, 0, 0);
                            setLayoutParams(vp);
                            mMargin = 0;
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }

                    });
                }
            } else if (changeStatus == BORDER_IMAGE_STATUS.NONE_SELECTED) {
                color = 0;
                borderwidth = 0;
            } else {
                // Every status other than NONE_SELECTED gets the selected colour and width, though
                // onDraw outlines only PAGE_SELECTED.
                color = SELECT_COLOR;
                borderwidth = SELECT_BORDER_WIDTH;
            }
            // Recorded now, before any returned animator runs. A repeat call with the same status
            // therefore returns null even mid-animation.
            mStatus = changeStatus;
            invalidate();
        }
        // Returns the animator field as it stands. Only the two not-enabled transitions place a
        // new, unstarted animator there; otherwise it holds whatever was stored last.
        return animator;
    }

    public BORDER_IMAGE_STATUS getSelectedStatus() {
        return mStatus;
    }

    static {
        // Rounds density times 3 to whole pixels: density 2.0 gives 6.5, truncated to 6, and
        // density 2.75 gives 8.75, truncated to 8. Runs at class load, so AppController's
        // appContext must already be set.
        SELECT_BORDER_WIDTH = (int)((AppController.getInstance().appContext.getResources().getDisplayMetrics().density * 3) + 0.5);
    }

    public BorderImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BorderImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BorderImageView(Context context) {
        super(context);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The image is drawn first so the highlight sits on top of it.
        super.onDraw(canvas);

        if (AppController.getInstance().enabled) {
            // Only PAGE_SELECTED is drawn; OTHER_PAGE_SELECTED shows nothing in this mode.
            if (mStatus == BORDER_IMAGE_STATUS.PAGE_SELECTED) {
                canvas.getClipBounds(rec);
                RectF rect = new RectF();
                // Inset by half the stroke so a stroke centred on the rectangle edge stays inside
                // the clip bounds. With a 6 px border and clip bounds from 0 to 200, the rectangle
                // runs from 3 to 197 and the stroke covers 0 to 200.
                rect.bottom = rec.bottom - borderwidth / 2.0f;
                rect.right = rec.right - borderwidth / 2.0f;
                rect.top = rec.top + borderwidth / 2.0f;
                rect.left = rec.left + borderwidth / 2.0f;
                // setColor also sets alpha from the colour, so setAlpha must come after it to get
                // the faint fill of 30 out of 255.
                paint.setColor(color);
                paint.setAlpha(30);
                paint.setStyle(Paint.Style.FILL);//实心
                canvas.drawRect(rect, paint);

                // Here setColor follows setAlpha, so the outline uses the colour's own alpha.
                paint.setAlpha(255);
                paint.setColor(color);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(borderwidth);
                canvas.drawRect(rect, paint);

                // The paint field is reused by the next draw, so its state is cleared and
                // antialiasing is turned back on.
                paint.reset();
                paint.setAntiAlias(true);
            }
        }
    }

    /**
     * Makes the view unselected and unselectable. It leaves the layout params, mMargin and any
     * running animator as they are, and does not invalidate.
     */
    public void reset() {
        color = 0;
        borderwidth = 0;
        canSelected = false;
        mStatus = BORDER_IMAGE_STATUS.NONE_SELECTED;
    }

    /**
     * Must be true before either selection method will act.
     */
    public void setCanSelected(boolean canSelected) {
        this.canSelected = canSelected;
    }

    /**
     * 设置当前被选择状态
     */

    public void setSelection(BORDER_IMAGE_STATUS initStatus, final boolean isAnimation, final int nStartWidthSelect) {
        // Applies a change at once or through an animator it starts itself, with the same lock and
        // guards as getBorderImageViewAnimator. The same-status return holds only in enabled mode,
        // so when not enabled a repeated status re-applies the layout.
        synchronized (this) {
            Logger.d(TAG, "initStatus:" + initStatus + " is animation:" + isAnimation);
            if (!canSelected) {
                return;
            }
            if (AppController.getInstance().enabled && mStatus == initStatus) {
                return;
            }
            // Ending the old animator runs its end listener first, so mMargin and the layout are
            // settled before this change reads them.
            while (animator != null && animator.isRunning()) {
                animator.end();
                Logger.d(TAG, "animator not finished");
            }

            if (initStatus == BORDER_IMAGE_STATUS.PAGE_SELECTED || initStatus == BORDER_IMAGE_STATUS.OTHER_PAGE_SELECTED) {
                RelativeLayout.LayoutParams vp = (RelativeLayout.LayoutParams) getLayoutParams();

                // With no size to lay out from, the status is recorded and the method returns
                // without invalidating.
                if (nStartWidthSelect == 0 || nStartWidthSelect == 0) {
                    mStatus = initStatus;
                    return;
                }

                // Enabled mode draws the selection in onDraw and leaves the layout params alone.
                if (AppController.getInstance().enabled) {
                    color = SELECT_COLOR;
                    borderwidth = SELECT_BORDER_WIDTH;
                    mStatus = initStatus;
                    invalidate();
                    return;
                }

                // Set before either path, so the direct layout and the listeners all use the full
                // 10 dp inset.
                mMargin = 10;

                if (isAnimation) {
                    //动画选择  边距 0-->10 dp 边框宽度 0-->3 dp
                    color = SELECT_COLOR;
                    borderwidth = SELECT_BORDER_WIDTH;
                    animator = ValueAnimator.ofInt(0, 10).setDuration(300);
                    animator.setInterpolator(new AccelerateDecelerateInterpolator());
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            // Same per-frame shrink as in getBorderImageViewAnimator, but this
                            // animator is started below.
                            int changevalue = (int) animation.getAnimatedValue();
                            RelativeLayout.LayoutParams vp = (RelativeLayout.LayoutParams) getLayoutParams();
                            vp.setMargins(ScreenUtils.dipToPixels(AppController.getInstance().appContext, changevalue), ScreenUtils.dipToPixels(AppController.getInstance().appContext, changevalue),
                                    ScreenUtils.dipToPixels(AppController.getInstance().appContext, changevalue), ScreenUtils.dipToPixels(AppController.getInstance().appContext, changevalue));
                            vp.width = nStartWidthSelect - ScreenUtils.dipToPixels(AppController.getInstance().appContext, changevalue) * 2;
                            vp.height = nStartWidthSelect - ScreenUtils.dipToPixels(AppController.getInstance().appContext, changevalue) * 2;
                            setLayoutParams(vp);
                        }
                    });

                    animator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Final selected layout taken from mMargin. It is also reached when a
                            // later call ends this animator early.
                            RelativeLayout.LayoutParams vp = (RelativeLayout.LayoutParams) getLayoutParams();
                            vp.setMargins(ScreenUtils.dipToPixels(AppController.getInstance().appContext, mMargin), ScreenUtils.dipToPixels(AppController.getInstance().appContext, mMargin),
                                    ScreenUtils.dipToPixels(AppController.getInstance().appContext, mMargin), ScreenUtils.dipToPixels(AppController.getInstance().appContext, mMargin));
                            vp.width = nStartWidthSelect - ScreenUtils.dipToPixels(AppController.getInstance().appContext, mMargin) * 2;
                            vp.height = nStartWidthSelect - ScreenUtils.dipToPixels(AppController.getInstance().appContext, mMargin) * 2;
                            setLayoutParams(vp);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            RelativeLayout.LayoutParams vp = (RelativeLayout.LayoutParams) getLayoutParams();
                            vp.setMargins(ScreenUtils.dipToPixels(AppController.getInstance().appContext, mMargin), ScreenUtils.dipToPixels(AppController.getInstance().appContext, mMargin),
                                    ScreenUtils.dipToPixels(AppController.getInstance().appContext, mMargin), ScreenUtils.dipToPixels(AppController.getInstance().appContext, mMargin));
                            vp.width = nStartWidthSelect - ScreenUtils.dipToPixels(AppController.getInstance().appContext, mMargin) * 2;
                            vp.height = nStartWidthSelect - ScreenUtils.dipToPixels(AppController.getInstance().appContext, mMargin) * 2;
                            setLayoutParams(vp);
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    });

                    animator.start();
                } else {
                    //无动画选择
                    RelativeLayout.LayoutParams vp1 = (RelativeLayout.LayoutParams) getLayoutParams();

                    // Jumps straight to the final selected layout, using the 10 dp inset just set.
                    vp1.setMargins(ScreenUtils.dipToPixels(AppController.getInstance().appContext, mMargin), ScreenUtils.dipToPixels(AppController.getInstance().appContext, mMargin),
                            ScreenUtils.dipToPixels(AppController.getInstance().appContext, mMargin), ScreenUtils.dipToPixels(AppController.getInstance().appContext, mMargin));
                    vp1.width = nStartWidthSelect - ScreenUtils.dipToPixels(AppController.getInstance().appContext, mMargin) * 2;
                    vp1.height = nStartWidthSelect - ScreenUtils.dipToPixels(AppController.getInstance().appContext, mMargin) * 2;
                    setLayoutParams(vp1);
                }

            } else if (initStatus == BORDER_IMAGE_STATUS.NONE_SELECTED) {
                //移除选择 边框宽度 3-->0
                color = 0;
                // The border is cleared in both modes, before the enabled check.
                borderwidth = 0;

                // In enabled mode there is no layout inset to undo.
                if (AppController.getInstance().enabled) {
                    mStatus = initStatus;
                    invalidate();
                    return;
                }

                RelativeLayout.LayoutParams vp = (RelativeLayout.LayoutParams) getLayoutParams();

                // Shrunken size derived from the current inset. When mMargin is already 0, this
                // equals nStartWidthSelect.
                final int nWidth = nStartWidthSelect - ScreenUtils.dipToPixels(AppController.getInstance().appContext, mMargin) * 2;
                final int nHeight = nStartWidthSelect - ScreenUtils.dipToPixels(AppController.getInstance().appContext, mMargin) * 2;
                if (isAnimation) {
                    animator = ValueAnimator.ofInt(0, 10).setDuration(300);
                    animator.setInterpolator(new AccelerateDecelerateInterpolator());
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            int changevalue = (int) animation.getAnimatedValue();
                            RelativeLayout.LayoutParams vp = (RelativeLayout.LayoutParams) getLayoutParams();
                            // Width and height grow by twice the pixel value of the animated dp,
                            // while the margins shrink from dipToPixels(10) toward 0.
                            vp.width = nWidth + ScreenUtils.dipToPixels(AppController.getInstance().appContext, changevalue) * 2;
                            vp.height = nHeight + ScreenUtils.dipToPixels(AppController.getInstance().appContext, changevalue) * 2;
                            vp.setMargins(ScreenUtils.dipToPixels(AppController.getInstance().appContext, 10) - ScreenUtils.dipToPixels(AppController.getInstance().appContext, changevalue),
                                    ScreenUtils.dipToPixels(AppController.getInstance().appContext, 10) - ScreenUtils.dipToPixels(AppController.getInstance().appContext, changevalue),
                                    ScreenUtils.dipToPixels(AppController.getInstance().appContext, 10) - ScreenUtils.dipToPixels(AppController.getInstance().appContext, changevalue),
                                    ScreenUtils.dipToPixels(AppController.getInstance().appContext, 10) - ScreenUtils.dipToPixels(AppController.getInstance().appContext, changevalue));
                            setLayoutParams(vp);
                        }
                    });

                    animator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            RelativeLayout.LayoutParams vp = (RelativeLayout.LayoutParams) getLayoutParams();
                            // Ends at nWidth plus twice the recorded inset, which is
                            // nStartWidthSelect when mMargin was 10, with zero margins. mMargin is
                            // cleared last because the size computation reads it.
                            vp.width = nWidth + ScreenUtils.dipToPixels(AppController.getInstance().appContext, mMargin) * 2;
                            vp.height = nHeight + ScreenUtils.dipToPixels(AppController.getInstance().appContext, mMargin) * 2;
                            vp.setMargins(0, 0, 0, 0);
                            setLayoutParams(vp);
                            mMargin = 0;
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            RelativeLayout.LayoutParams vp = (RelativeLayout.LayoutParams) getLayoutParams();
                            vp.width = nWidth + ScreenUtils.dipToPixels(AppController.getInstance().appContext, mMargin) * 2;
                            vp.height = nHeight + ScreenUtils.dipToPixels(AppController.getInstance().appContext, mMargin) * 2;
                            vp.setMargins(0, 0, 0, 0);
                            setLayoutParams(vp);
                            mMargin = 0;
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    });

                    animator.start();
                } else {
                    //移除选择 无动画
                    RelativeLayout.LayoutParams vp1 = (RelativeLayout.LayoutParams) getLayoutParams();
                    // Restores the unselected size at once. mMargin is read here before it is
                    // zeroed.
                    vp1.width = nWidth + ScreenUtils.dipToPixels(AppController.getInstance().appContext, mMargin) * 2;
                    vp1.height = nHeight + ScreenUtils.dipToPixels(AppController.getInstance().appContext, mMargin) * 2;
                    vp1.setMargins(0, 0, 0, 0);
                    setLayoutParams(vp1);
                    mMargin = 0;
                }
            }

            // Reached by the not-enabled paths and by NO_CHANGES, which skips both branches. It
            // records the status and requests a redraw.
            mStatus = initStatus;
            invalidate();
        }
    }
}
