/*
 * Turns gestures on a page of photo slots into selection, photo editing, swap mode and live
 * resizing of shared slot edges. PcuTouchHandler delivers taps, long presses and raw touch events;
 * each handler first resolves the touched image view with findTouchViewAt and stores it in
 * selectedView, and raw events either go to that view in its own coordinates or drive the edge
 * drag. A long press, when handles are enabled, snapshots photoSlots into cachedSlots; on touch
 * down isTouchOnHandle marks which edges lie under the finger and which neighbours share them,
 * doDynamicChangelayout rewrites the cached geometry on each move, and touch up tidies the cached
 * slots, lays the views out again and copies the result to the layout callback. Slot geometry is
 * held as fractions of the page and scaled to pixels by pageWidth and pageHeight, while
 * showSlotBorder keeps the border overlay in step with the selection.
 */
package com.zalrolix.views.quadavik;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.Size;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnoro.wrenda.commonlibrary.model.SizeF;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoMapFunction;
import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.MDPhotoEditHelper;
import com.zalrolix.screens.garlevel.upsell.product.dynamic.model.GalnoVio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import app.quadavik.callbacks.PCUPhotoVisibilityCheck;
import callbacks.SlotLayoutCallback;
import kotlin.collections.MapsKt;
import app.core3.AppState;
import app.display.ScreenUtils;
import app.layout3.PhotoSlot;
import app.log.Logger;
import app.preview2.ShapeAndChangeFunction;
import app.util6.ViewUtils;

/**
 * All state is in public mutable fields, so the host view and callbacks can read and set it
 * directly; every method assumes it runs on the UI thread, since it touches views and layout
 * params.
 */
public final class PhotoSlotTouchHandler implements PcuTouchHandler.GestureListener {
    /**
     * Static and rewritten on every touch down, so the value is shared by all instances;
     * doDynamicChangelayout reads it as the smallest pixel height a slot may be dragged down to.
     */
    public static int DRAG_MIN_Y = 0;
    /**
     * Static like DRAG_MIN_Y; doDynamicChangelayout reads it as the smallest pixel width a slot
     * may be dragged down to.
     */
    public static int DRAG_MIN_X = 0;
    /**
     * Pixel tolerance used by showSlotBorder to decide that two slot edges touch and the border
     * should mark that side.
     */
    public static final float SNAP_DISTANCE = ScreenUtils.dp2px(10.0F);
    /**
     * Fraction of the page that minSize falls back to after each drag ends or is cancelled.
     */
    public float defaultMinSize;

    /**
     * Touch-down position in page pixels; every move during an edge drag is measured as the total
     * offset from this point, not from the last move.
     */
    public int downX;
    public int downY;
    /**
     * Page size in pixels; every fractional slot value (x, y, w, h) is multiplied by these to get
     * layout positions and sizes.
     */
    public int pageWidth;
    public int pageHeight;
    /**
     * Working minimum slot size as a fraction; lowered on touch down to the smallest slot height,
     * then reset to defaultMinSize.
     */
    public float minSize;
    /**
     * Records the last value passed to showSlotBorder after it is masked by guidesEnabled;
     * onSingleTap uses it to tell a first tap from a repeat tap.
     */
    public boolean guideShown;
    public boolean touchEnabled;
    public boolean handleEnabled;
    public boolean singleTapEnabled;
    public boolean doubleTapEnabled;
    public boolean longTapEnabled;
    public boolean photoEditEnabled;
    public boolean guidesEnabled;

    /**
     * Live slot geometry; it is read, not written, during an edge drag, so each move can be
     * recomputed from the layout as it was before the drag.
     */
    public List<PhotoSlot> photoSlots;
    /**
     * Snapshot of photoSlots made by savePhotoSlotsToCache; the drag writes here, and code
     * throughout indexes it in step with photoSlots, so both lists must hold the same slots in the
     * same order.
     */
    public ArrayList<PhotoSlot> cachedSlots;

    /**
     * Image view for each slot, keyed by slot name; all lookups by slot go through this map.
     */
    public HashMap<String, ImageView> photoSlotViews;

    public ViewGroup pageView;
    public Size pageSize;
    public RectF pageRect;
    public RectF contentRect;
    /**
     * Area that touches must fall inside to start an edge drag; when empty the check is skipped,
     * and when set its left and top offset the handle hit tests.
     */
    public RectF bounds;
    /**
     * Gap between slots as fractions of the page: index 0 is horizontal (width), index 1 is
     * vertical (height).
     */
    public float[] slotSpacing;

    /**
     * True from a touch down that lands on a slot edge until the matching up or cancel; while set,
     * touches resize slots instead of reaching the photo view.
     */
    public boolean isDraggingHandle;
    /**
     * Set by a long press on a slot that shows a photo; while set, moves are not forwarded and the
     * next up or cancel clears it.
     */
    public boolean isSwapping;
    public WDImageTouchView selectedView;
    public SlotBorderView borderView;
    /**
     * Slot that isTouchOnHandle resolved from the selected view's tag; its handle flags say which
     * of its edges are being dragged.
     */
    public PhotoSlot selectedSlot;
    /**
     * Neighbours chosen by isTouchOnHandle; doDynamicChangelayout uses them to stop a drag before
     * the slot on the far side of an edge shrinks below the minimum.
     */
    public PhotoSlot leftSlot;
    public PhotoSlot topSlot;
    public PhotoSlot rightSlot;
    public PhotoSlot bottomSlot;
    /**
     * Name of the slot whose side flags in guideState were last computed; a different slot makes
     * showSlotBorder clear those flags.
     */
    public String selectedSlotName;
    /**
     * Which sides of the selected slot touch another slot; created on first use and handed to
     * borderView for drawing.
     */
    public SlotBorderPaints.SideFlags guideState;

    /**
     * Receives the final geometry after an edge drag; touch up casts it to PcuSlotLayoutCallback,
     * so any other implementation fails there.
     */
    public SlotLayoutCallback callback;

    /**
     * Sets the gesture switches to enabled, handles to disabled, and the minimum slot size to 0.15
     * of the page; pageWidth and pageHeight are not set here and stay 0 until assigned from
     * outside.
     */
    public PhotoSlotTouchHandler(ViewGroup pageView, ArrayList photoSlots,
                                 Size pageSize, RectF pageRect, RectF contentRect, float[] slotSpacing, RectF bounds) {
        this.bounds = new RectF();
        touchEnabled = true;
        singleTapEnabled = true;
        doubleTapEnabled = true;
        longTapEnabled = true;
        photoEditEnabled = true;
        photoSlotViews = new HashMap<>();
        handleEnabled = false;
        defaultMinSize = 0.15f;
        minSize = defaultMinSize;
        guideShown = false;
        guidesEnabled = true;

        ScreenUtils.dipToPixels(AppState.getApplication(), 5.0F);
        ScreenUtils.dipToPixels(AppState.getApplication(), 1.5F);
        ScreenUtils.dipToPixels(AppState.getApplication(), 2.5F);
        cachedSlots = new ArrayList<>();
        isDraggingHandle = false;
        isSwapping = false;
        selectedView = null;
        selectedSlot = null;
        leftSlot = null;
        topSlot = null;
        rightSlot = null;
        bottomSlot = null;
        this.pageView = pageView;
        this.pageSize = pageSize;
        this.pageRect = pageRect;
        this.contentRect = contentRect;
        this.photoSlots = photoSlots;
        this.slotSpacing = slotSpacing;
        this.bounds = bounds;
    }

    /**
     * Flings are only logged; they never change the selection or the layout.
     */
    @Override
    public final void onFlingRight() {
        Logger.e("i", "onPageRightSwipe--->return, swipeEnable = false");
    }

    @Override
    public final void onFlingLeft() {
        Logger.e("i", "onPageLeftSwipe--->return, swipeEnable = false");
    }

    /**
     * Uses a two-step tap: the first tap on a slot selects it and shows its border, and a tap on
     * the slot already selected and bordered is passed to the photo view as a click.
     */
    @Override
    public final void onSingleTap(MotionEvent event) {
        int p_x = (int) event.getX();
        int p_y = (int) event.getY();
        Logger.d("test touch", "onSigleTap-" + p_x + "-" + p_y);
        if (!singleTapEnabled) {
            Logger.d("i", "onSingleTap--->return, singleTapEnable = " + singleTapEnabled);
            return;
        }

        if (!touchEnabled) {
            Logger.d("i", "onSingleTap--->return, touchEnable = " + touchEnabled);
            return;
        }
        // The tapped slot becomes the selection even when the tap is later handled by a warning
        // icon.
        selectedView = findTouchViewAt(p_x, p_y);
        if (selectedView == null) {
            System.out.println("Error!!! WDPageView.onSingleTap--->>>m_gesture_imageView==null");
            return;
        }

        int count = pageView.getChildCount();
        for (int i = 0; i < count; ++i) {
            View view = pageView.getChildAt(i);
            float left = view.getX();
            float top = view.getY();
            float width = view.getWidth();
            float height = view.getHeight();
            if (p_x >= left && p_x <= left + width && p_y >= top && p_y <= top + height && view instanceof TextView) {
                break;
            }
        }

        // Searches every photo view for a visible warning icon under the tap; the icon only counts
        // when it belongs to the slot just selected.
        count = pageView.getChildCount();
        View warningImageView = null;
        boolean inWarningImage = false;

        for (int j = 0; j < count; ++j) {
            View child = pageView.getChildAt(j);
            if (child instanceof PCUPhotoView) {
                PCUPhotoView photo = (PCUPhotoView) child;
                View warningView = photo.getWarningView();
                warningImageView = warningView.findViewById(R.id.warning_view_image);
                if (warningImageView != null) {
                    // The icon's page position is the sum of its own offset, the warning view's
                    // offset and the photo view's offset, since each getX is relative to its
                    // parent.
                    float imageLeft = warningImageView.getX() + (warningView.getX() + child.getX());
                    float imageTop = warningImageView.getY() + (warningView.getY() + child.getY());
                    float imageWidth = warningImageView.getWidth();
                    float imageHeight = warningImageView.getHeight();
                    if (p_x >= imageLeft && p_x <= imageLeft + imageWidth
                            && p_y >= imageTop && p_y <= imageTop + imageHeight
                            && warningView.getVisibility() == View.VISIBLE && selectedView == photo.getImageTouchView()) {
                        inWarningImage = true;
                        break;
                    }
                }
            }
        }

        // A tap on a warning icon clicks the icon instead of the photo, at the end of this method.
        if (!Boolean.valueOf(inWarningImage)) {
            count = pageView.getChildCount();

            for (int k = 0; k < count; ++k) {
                View view = pageView.getChildAt(k);
                float left = view.getX();
                float top = view.getY();
                float width = view.getWidth();
                float height = view.getHeight();
                if (p_x >= left && p_x <= left + width && p_y >= top && p_y <= top + height && view instanceof PCUPhotoView) {
                    break;
                }
            }

            // Compares the tapped view with the one mapped to selectedSlotName, the slot that was
            // last bordered.
            if (selectedView != null) {
                ImageView tmpselectview = null;
                if (!TextUtils.isEmpty(selectedSlotName)) {
                    tmpselectview = photoSlotViews.get(selectedSlotName);
                }

                // Runs when this is a first tap: another slot was tapped, the border is hidden or
                // absent, or guides are not shown.
                if (selectedView != tmpselectview || (borderView == null || borderView.getVisibility() != View.VISIBLE) || !guideShown) {
                    // With a single slot or guides turned off there is no border to show, so the
                    // first tap already clicks the photo.
                    if (photoSlots.size() == 1 || !guidesEnabled) {
                        selectedView.performClick();
                        return;
                    }

                    // Shows the border around the new selection; an empty slot is clicked at once
                    // as well, while a slot with a photo waits for a second tap.
                    showSlotBorder(true);
                    // The selected view's parent is expected to be a PCUPhotoView; this cast
                    // assumes it.
                    PCUPhotoView photoView = (PCUPhotoView) selectedView.getParent();
                    if (TextUtils.isEmpty(photoView.viewParams.imageUrl)) {
                        selectedView.performClick();
                    }
                    return;
                }

                // Repeat tap on the selected, bordered slot.
                selectedView.performClick();
            }

        } else {
            warningImageView.performClick();
        }
    }

    /**
     * Always returns true, so the page consumes every event whether it is forwarded, used for a
     * drag, or ignored.
     */
    @Override
    @SuppressLint("LongLogTag")
    public final boolean onTouchEvent(MotionEvent touchEvent) {
        Logger.d("llllll", " onEasyTouch " + touchEvent);

        if (!touchEnabled) {
            return true;
        }

        if (touchEvent == null) {
            Logger.e("i", "onEasyTouch: event == null");
            return true;
        }

        // Masking with 255 drops the pointer index bits, so 0, 1, 2 and 3 are the MotionEvent
        // down, up, move and cancel actions; pointer down and up of extra fingers reach the
        // default branch.
        int action = touchEvent.getAction() & 255;
        int p_x;
        int p_y;
        switch (action) {
            case 0:
                // Kept as the origin that every later move of an edge drag is measured from.
                this.downX = (int) touchEvent.getX();
                this.downY = (int) touchEvent.getY();
                this.selectedView = findTouchViewAt((int) touchEvent.getX(), (int) touchEvent.getY());
                if (this.selectedView != null) {
                    this.showSlotBorder(true);
                    // Lowers minSize to the smallest slot height, never raising it above its
                    // current value; e.g. heights 0.3 and 0.12 with minSize 0.15 give 0.12.
                    Iterator<PhotoSlot> iterator = this.photoSlots.iterator();

                    while (iterator.hasNext()) {
                        PhotoSlot s = iterator.next();
                        this.minSize = Math.min(s.h, this.minSize);
                    }

                    RectF rect = new RectF(0.0F, 0.0F, 0.0F, 0.0F);
                    // Both minimums are minSize scaled by pageHeight and rounded up; e.g. 0.12 ×
                    // 1000 gives 120 px for each.
                    PhotoSlotTouchHandler.DRAG_MIN_X = (int) Math.ceil((double) (this.minSize * (float) this.pageHeight + rect.left));
                    PhotoSlotTouchHandler.DRAG_MIN_Y = (int) Math.ceil((double) (this.minSize * (float) this.pageHeight + rect.top));
                    // A touch outside a non-empty bounds never starts an edge drag, and minSize
                    // returns to its default at once.
                    if (!this.bounds.isEmpty() && !this.bounds.contains((float) this.downX, (float) this.downY)) {
                        this.isDraggingHandle = false;
                        this.minSize = this.defaultMinSize;
                    } else {
                        // The checks run left to right and stop at the first false, so
                        // isTouchOnHandle, which sets selectedSlot, the handle flags and the
                        // neighbour slots, only runs for a single-finger touch outside swap mode.
                        this.isDraggingHandle = !this.isSwapping && touchEvent.getPointerCount() == 1 && this.isTouchOnHandle(this.downX, this.downY) && !this.isAnySlotLocked() && this.guidesEnabled;
                        // Found again because isTouchOnHandle may have replaced selectedView
                        // through getSelectedTouchView.
                        this.selectedView = this.findTouchViewAt((int) touchEvent.getX(), (int) touchEvent.getY());
                    }

                    if (this.isDraggingHandle) {
                        Logger.d("i", "onEasyTouch--->ACTION_DOWN: isDragHandle!");
                    } else {
                        // Moving to another slot while handles are enabled redraws the page so the
                        // old highlight goes away.
                        if (!this.isSameSlotSelected() && this.handleEnabled) {
                            this.pageView.invalidate();
                        }

                        // A touch that is not on an edge is a photo gesture and goes to the photo
                        // view.
                        this.forwardTouchEvent(touchEvent);
                    }
                } else {
                    System.out.println("onEasyTouch--->>>1 m_gesture_imageView = null, photoEditEnable = " + this.photoEditEnabled);
                }
                break;
            case 1:
                if (this.selectedView != null) {
                    // Ends swap mode: the view under the finger becomes the selection, the page is
                    // redrawn and the border is shown for it.
                    if (this.isSwapping) {
                        this.selectedView = this.findTouchViewAt((int) touchEvent.getX(), (int) touchEvent.getY());
                        if (!this.photoEditEnabled) {
                            System.out.println("onEasyTouch--->>>2 m_gesture_imageView = null, photoEditEnable = " + this.photoEditEnabled);
                        }

                        Logger.d("i", "onEasyTouch--->ACTION_UP: isSwapPhoto!");
                        this.isSwapping = false;
                        this.pageView.invalidate();
                        this.showSlotBorder(true);
                    } else if (!this.isDraggingHandle) {
                        this.forwardTouchEvent(touchEvent);
                    } else {
                        Logger.d("i", "onEasyTouch--->ACTION_UP: isDragHandle!");
                        // tslot is the cached copy of the dragged slot; if several names match,
                        // the last one wins. The code below reads it without a null check, so the
                        // selected slot must be in the cache.
                        PhotoSlot tslot = null;

                        for (PhotoSlot cached : this.cachedSlots) {
                            if (TextUtils.equals(cached.name, this.selectedSlot.name)) {
                                tslot = cached;
                            }
                        }

                        // Each cached slot is checked against the slots after it, repaired if its
                        // size went negative, then aligned with the edges of the dragged slot.
                        for (p_x = 0; p_x < this.cachedSlots.size(); ++p_x) {
                            PhotoSlot cachedSlot = this.cachedSlots.get(p_x);
                            RectF rect = new RectF((float) Math.ceil((double) (cachedSlot.x * (float) this.pageWidth)), (float) Math.ceil((double) (cachedSlot.y * (float) this.pageHeight)), (float) Math.ceil((double) (cachedSlot.x * (float) this.pageWidth + cachedSlot.w * (float) this.pageWidth)), (float) Math.ceil((double) (cachedSlot.y * (float) this.pageHeight + cachedSlot.h * (float) this.pageHeight)));

                            for (p_y = p_x + 1; p_y < this.cachedSlots.size(); ++p_y) {
                                PhotoSlot otherSlot = this.cachedSlots.get(p_y);
                                RectF otherRect = new RectF((float) Math.ceil((double) (otherSlot.x * (float) this.pageWidth)), (float) Math.ceil((double) (otherSlot.y * (float) this.pageHeight)), (float) Math.ceil((double) (otherSlot.x * (float) this.pageWidth + otherSlot.w * (float) this.pageWidth)), (float) Math.ceil((double) (otherSlot.y * (float) this.pageHeight + otherSlot.h * (float) this.pageHeight)));
                                // intersect() shrinks otherRect to the overlapping area
                                if (otherRect.intersect(rect)) {
                                    if (rect.bottom > otherRect.top && rect.bottom < otherRect.bottom) {
                                        Logger.e("i", "validSlotData - vertical");
                                        cachedSlot.h -= (rect.bottom - otherRect.top + this.slotSpacing[1] * (float) this.pageHeight) / (float) this.pageHeight;
                                    }

                                    if (rect.right > otherRect.left && rect.right < otherRect.right) {
                                        Logger.e("i", "validSlotData - horizontal");
                                        cachedSlot.w -= (rect.right - otherRect.left + this.slotSpacing[0] * (float) this.pageWidth) / (float) this.pageWidth;
                                    }
                                }
                            }

                            float diff;
                            int q;
                            PhotoSlot q_slot;
                            // A negative width is replaced by the gap to the nearest slot on the
                            // same row (y within the vertical gap) to its right; the first
                            // candidate always replaces a negative width, and later ones only if
                            // smaller. E.g. x 0.5, a neighbour at 0.8, gap 0.01 give w 0.29.
                            if (cachedSlot.w < 0.0F) {
                                for (q = 0; q < this.cachedSlots.size(); ++q) {
                                    q_slot = this.cachedSlots.get(q);
                                    if (!cachedSlot.name.equalsIgnoreCase(q_slot.name) && Math.abs(cachedSlot.y - q_slot.y) <= this.slotSpacing[1] && cachedSlot.x < q_slot.x) {
                                        diff = q_slot.x - this.slotSpacing[0] - cachedSlot.x;
                                        if (diff < cachedSlot.w && cachedSlot.w > 0.0F || cachedSlot.w < 0.0F) {
                                            cachedSlot.w = diff;
                                        }
                                    }
                                }
                            }

                            // Same repair for a negative height, using slots in the same column (x
                            // within the horizontal gap) below it.
                            if (cachedSlot.h < 0.0F) {
                                for (q = 0; q < this.cachedSlots.size(); ++q) {
                                    q_slot = this.cachedSlots.get(q);
                                    if (!cachedSlot.name.equalsIgnoreCase(q_slot.name) && Math.abs(cachedSlot.x - q_slot.x) <= this.slotSpacing[0] && cachedSlot.y < q_slot.y) {
                                        diff = q_slot.y - this.slotSpacing[1] - cachedSlot.y;
                                        if (diff < cachedSlot.h && cachedSlot.h > 0.0F || cachedSlot.h < 0.0F) {
                                            cachedSlot.h = diff;
                                        }
                                    }
                                }
                            }

                            // When the right edge of the dragged slot was moved, slots that share
                            // the edge are snapped to it: left-edge slots start one gap after its
                            // right edge, right-edge slots end where it ends.
                            if (tslot.isHandleOnRight && (cachedSlot.isHandleOnLeft || cachedSlot.isHandleOnRight)) {
                                // The width changes by the same amount the left edge moves, so the
                                // right edge stays put; e.g. tslot 0.1 + 0.4 and gap 0.01 move a
                                // slot at 0.55 wide 0.35 to x 0.51 wide 0.39, still ending at
                                // 0.90.
                                if (cachedSlot.isHandleOnLeft && tslot.x + tslot.w + this.slotSpacing[0] != cachedSlot.x) {
                                    cachedSlot.w = cachedSlot.x - tslot.x - tslot.w - this.slotSpacing[0] + cachedSlot.w;
                                    cachedSlot.x = tslot.x + tslot.w + this.slotSpacing[0];
                                }

                                if (cachedSlot.isHandleOnRight && cachedSlot.x + (float) cachedSlot.w != tslot.x + (float) tslot.w) {
                                    cachedSlot.w = tslot.x + (float) tslot.w - cachedSlot.x;
                                }
                            }

                            // When the left edge of the dragged slot was moved, left-edge slots
                            // line up with its x, keeping their right edge, and right-edge slots
                            // end one gap before it.
                            if (tslot.isHandleOnLeft && (cachedSlot.isHandleOnLeft || cachedSlot.isHandleOnRight)) {
                                if (cachedSlot.isHandleOnLeft && cachedSlot.x != tslot.x) {
                                    cachedSlot.w += cachedSlot.x - tslot.x;
                                    cachedSlot.x = tslot.x;
                                }

                                if (cachedSlot.isHandleOnRight && cachedSlot.x + (float) cachedSlot.w != tslot.x - this.slotSpacing[0]) {
                                    cachedSlot.w = tslot.x - cachedSlot.x - this.slotSpacing[0];
                                }
                            }

                            // Same alignment on the vertical axis for a dragged bottom edge:
                            // top-edge slots start one gap below it, bottom-edge slots end level
                            // with it.
                            if (tslot.isHandleOnBottom && (cachedSlot.isHandleOnTop || cachedSlot.isHandleOnBottom)) {
                                if (cachedSlot.isHandleOnTop && tslot.y + tslot.h + this.slotSpacing[1] != cachedSlot.y) {
                                    cachedSlot.h = cachedSlot.y - tslot.y - tslot.h - this.slotSpacing[1] + cachedSlot.h;
                                    cachedSlot.y = tslot.y + tslot.h + this.slotSpacing[1];
                                }

                                if (cachedSlot.isHandleOnBottom && cachedSlot.y + (float) cachedSlot.h != tslot.y + (float) tslot.h) {
                                    cachedSlot.h = tslot.y + (float) tslot.h - cachedSlot.y;
                                }
                            }

                            // Same alignment for a dragged top edge: top-edge slots line up with
                            // its y and bottom-edge slots end one gap above it.
                            if (tslot.isHandleOnTop && (cachedSlot.isHandleOnTop || cachedSlot.isHandleOnBottom)) {
                                if (cachedSlot.isHandleOnTop && cachedSlot.y != tslot.y) {
                                    cachedSlot.h += cachedSlot.y - tslot.y;
                                    cachedSlot.y = tslot.y;
                                }

                                if (cachedSlot.isHandleOnBottom && cachedSlot.y + (float) cachedSlot.h != tslot.y - this.slotSpacing[1]) {
                                    cachedSlot.h = tslot.y - cachedSlot.y - this.slotSpacing[1];
                                }
                            }

                            this.pageView.invalidate();
                            // Size is rounded up and margins truncated, both converted from
                            // fractions with the page size.
                            ImageView imageView = this.getImageViewByPhotoSlot(cachedSlot);
                            int w = (int) Math.ceil((double) (cachedSlot.w * (float) this.pageWidth));
                            int h = (int) Math.ceil((double) (cachedSlot.h * (float) this.pageHeight));
                            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w, h);
                            // 51 is Gravity.TOP | Gravity.LEFT, so the margins place the view from
                            // the page's top-left corner.
                            lp.gravity = 51;
                            lp.leftMargin = (int) (cachedSlot.x * (float) this.pageWidth);
                            lp.topMargin = (int) (cachedSlot.y * (float) this.pageHeight);
                            if (imageView.getParent() instanceof PCUPhotoView) {
                                PCUPhotoView photoView = (PCUPhotoView) imageView.getParent();
                                photoView.applyLayoutParams(lp);
                            }

                            // The view's image is refit to its new cached size before the border
                            // is drawn around it.
                            this.refreshImageTouchViewByCache((WDImageTouchView) imageView);
                            this.showSlotBorder(true);
                        }

                        // The callback's slots are matched to cachedSlots by index, so it must
                        // hold at least as many slots in the same order.
                        SlotLayoutCallback layoutCallback = this.callback;
                        if (layoutCallback != null) {
                            ArrayList<PhotoSlot> slots = this.cachedSlots;
                            PcuSlotLayoutCallback pcuCallback = (PcuSlotLayoutCallback) layoutCallback;
                            if (slots != null && slots.size() > 0) {
                                for (int i = 0; i < slots.size(); i++) {
                                    PhotoSlot target = (PhotoSlot) pcuCallback.slots.get(i);
                                    target.w = slots.get(i).w;
                                    target.h = slots.get(i).h;
                                    target.x = slots.get(i).x;
                                    target.y = slots.get(i).y;
                                    PCUPhotoView photoView = pcuCallback.quadaVik.photoViews.get(((PhotoSlot) pcuCallback.slots.get(i)).name);
                                    if (photoView != null) {
                                        QuadaVik.SlotViewParams params = photoView.viewParams;
                                        // Pixel fields are scaled from the callback's frame, while
                                        // position takes the slot's width and height fractions
                                        // scaled by fullSize.
                                        params.width = (int) Math.ceil(pcuCallback.frame.getWidth() * slots.get(i).w);
                                        params.height = (int) Math.ceil(pcuCallback.frame.getHeight() * slots.get(i).h);
                                        params.left = (int) (slots.get(i).x * pcuCallback.frame.getWidth());
                                        params.top = (int) (slots.get(i).y * pcuCallback.frame.getHeight());
                                        params.position.x = slots.get(i).w * pcuCallback.fullSize.x;
                                        params.position.y = slots.get(i).h * pcuCallback.fullSize.y;
                                    }
                                }
                            }
                            MapsKt.forEach(photoSlotViews, new ShapeAndChangeFunction(1));
                        }

                        // Drag state is cleared after the layout is committed, so the next touch
                        // down starts a fresh hit test.
                        this.isDraggingHandle = false;
                        this.minSize = this.defaultMinSize;
                    }
                } else {
                    Logger.d("onEasyTouch", "up m_gesture_imageView = null, photoEditEnable = " + this.photoEditEnabled);
                }
                break;
            case 2:
                p_x = (int) touchEvent.getX();
                p_y = (int) touchEvent.getY();
                if (this.selectedView != null) {
                    // Moves made during swap mode with one finger are dropped; a second finger
                    // lets them through to the branches below.
                    if (!this.isSwapping || touchEvent.getPointerCount() != 1) {
                        if (this.isDraggingHandle) {
                            // Passes the down point and the current point, so the layout is
                            // recomputed from the full offset of the drag.
                            this.doDynamicChangelayout(this.downX, this.downY, p_x, p_y);
                        } else {
                            this.forwardTouchEvent(touchEvent);
                        }
                    }
                } else {
                    Logger.d("onEasyTouch", "--move m_gesture_imageView = null, photoEditEnable = " + this.photoEditEnabled);
                }
                break;
            // A cancel ends any drag or swap without the layout commit that a touch up performs,
            // and the photo view receives the cancel when no swap was active.
            case 3:
                System.out.println("WDPageView - onEasyTouch--->>>ACTION_CANCEL count = " + touchEvent.getPointerCount());
                this.isDraggingHandle = false;
                this.minSize = this.defaultMinSize;
                if (this.selectedView != null) {
                    if (this.isSwapping) {
                        this.isSwapping = false;
                        this.pageView.invalidate();
                    } else {
                        this.forwardTouchEvent(touchEvent);
                    }
                } else {
                    System.out.println("onTouchEvent--->>>m_gesture_imageView = null, photoEditEnable = " + this.photoEditEnabled);
                }
                break;
            // Pointer down and up for extra fingers go to the photo view so its multi-touch
            // gestures work.
            default:
                this.forwardTouchEvent(touchEvent);
        }

        return true;
    }

    @Override
    public final void onLongPressUp(MotionEvent touchEvent) {
        Logger.d("test touch", " onLongPressUp " + touchEvent);
    }

    /**
     * A large long press does the same work as a short one; it only logs first.
     */
    @Override
    public final void onLongPressLarge(MotionEvent touchEvent) {
        Logger.d("test touch", " onLongPress_L " + (int) touchEvent.getX() + "--" + (int) touchEvent.getY());
        Logger.d("i", "onLongPress_L--->longTapEnable = " + this.longTapEnabled);
        this.onLongPressShort(touchEvent);
    }

    /**
     * Enters swap mode for a slot that shows a photo, after taking the geometry snapshot later
     * drags depend on.
     */
    @Override
    public final void onLongPressShort(MotionEvent touchEvent) {
        // Stops here if the check run over every slot view sets the flag.
        AtomicBoolean hasHiddenPhotos = new AtomicBoolean(false);
        MapsKt.forEach(photoSlotViews, new PCUPhotoVisibilityCheck(this, hasHiddenPhotos));
        if (hasHiddenPhotos.get()) {
            return;
        }
        int p_x = (int) touchEvent.getX();
        int p_y = (int) touchEvent.getY();
        Logger.d("onEasyTouch", " onLongPress_S " + p_x + "--" + p_y);
        if (!longTapEnabled) {
            Logger.d("i", "onLongPress_S--->return, longTapEnable = " + longTapEnabled);
            return;
        }

        if (!touchEnabled) {
            Logger.d("i", "onLongPress_S--->return, touchEnable = " + touchEnabled);
            return;
        }
        // The pressed slot is selected and bordered before the handle check, so this happens even
        // when handles are disabled.
        selectedView = findTouchViewAt(p_x, p_y);
        showSlotBorder(true);
        if (selectedView != null) {
            if (!handleEnabled) {
                return;
            }
            // The snapshot is taken at every long press; cachedSlots is what isTouchOnHandle and
            // the edge drag read and write later.
            savePhotoSlotsToCache();
            pageView.invalidate();
            // No swap starts while an edge is dragged or the image view is animating.
            if (!isDraggingHandle && !selectedView.animating) {
                PCUPhotoView photo = (PCUPhotoView) selectedView.getParent();
                // only a slot that already shows a photo can be swapped
                if (photo == null || TextUtils.isEmpty(photo.viewParams.imageUrl)) {
                    Logger.e("i", "WDPageView.onLongPress_S--->m_gesture_imageView==null");
                    return;
                }

                Logger.d("lll", "Drager.onLongPress_S-->gotoswaper");
                isSwapping = true;
            }
        } else {
            System.out.println("Error!!! WDPageView.onLongPress_S--->>>m_gesture_imageView==null");
        }
    }

    /**
     * A double tap only changes the selection.
     */
    @Override
    public final void onDoubleTap(int x, int y) {
        Logger.d("test touch", " onDoubleTouch " + x + "--" + y);
        if (!doubleTapEnabled) {
            Logger.d("i", "onDoubleTap--->return, doubleTapEnable = " + doubleTapEnabled);
            return;
        }

        if (!touchEnabled) {
            Logger.d("i", "onDoubleTap--->return, touchEnable = " + touchEnabled);
            return;
        }
        selectedView = findTouchViewAt(x, y);
    }

    /**
     * Delivers an event to the selected photo view in that view's own coordinates, only when no
     * drag or swap is active and photo editing is on.
     */
    public final void forwardTouchEvent(MotionEvent event) {
        boolean isAmcrDraged;
        if (selectedView != null) {
            isAmcrDraged = isDraggingHandle;
        }

        if (selectedView != null && !isDraggingHandle && !isSwapping && photoEditEnabled) {
            selectedView.multiTouchEnabled = true;

            // The event is converted from page coordinates into the coordinates of the view's
            // parent PCUPhotoView, which must be that type.
            event = ViewUtils.transformEventForChildren(event, pageView, (PCUPhotoView) selectedView.getParent());
            selectedView.dispatchTouchEvent(event);
        }
    }

    /**
     * Resizes every slot that has a handle flag set, from the original geometry in photoSlots plus
     * the drag offset, and writes the result to the matching cachedSlots entry; slots without
     * flags are left alone.
     */
    private void doDynamicChangelayout(int x1, int y1, int x2, int y2) {
        if (selectedSlot == null) {
            Logger.e("i", "doDynamicChangelayout--->m_currentSlot==null!");
            return;
        }

        // Needs the snapshot from a long press; without it the move is only logged.
        if (cachedSlots != null && cachedSlots.size() > 0) {
            // Offsets of the whole drag so far; they are shared by all slots in the loop, so a
            // limit applied for one slot also holds for every slot handled after it.
            int new_x = x2 - this.downX;
            int new_y = y2 - this.downY;
            Logger.d("i", "doDynamicChangelayout--->new_x = " + new_x + ", new_y = " + new_y);
            List<PhotoSlot> slots = this.photoSlots;
            int min_w = DRAG_MIN_X;
            int min_h = DRAG_MIN_Y;
            Logger.d("i", "doDynamicChangelayout--->p_x = " + x2 + ", p_y = " + y2);

            // Indexes photoSlots and cachedSlots together, relying on the cache holding the same
            // slots in the same order.
            for (int i = 0; i < slots.size(); ++i) {
                PhotoSlot slot = slots.get(i);
                PhotoSlot cacheSlot = cachedSlots.get(i);
                ImageView imageView = this.getImageViewByPhotoSlot(slot);
                if (imageView == null) {
                    Logger.e("i", "doDynamicChangelayout--->imageView = null! slot = " + slot.name);
                } else if (!slot.isHandleOnLeft && !slot.isHandleOnTop && !slot.isHandleOnRight && !slot.isHandleOnBottom) {
                    Logger.d("i", "doDynamicChangelayout--->no need to move! slot = " + slot.name);
                } else {
                    int w = (int) Math.ceil((double) (slot.w * (float) this.pageWidth));
                    int h = (int) Math.ceil((double) (slot.h * (float) this.pageHeight));
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w, h);
                    lp.gravity = 51;
                    lp.leftMargin = (int) (slot.x * (float) this.pageWidth);
                    lp.topMargin = (int) (slot.y * (float) this.pageHeight);
                    float fWidth = (float) Math.ceil((double) (slot.w * (float) this.pageWidth));
                    float fHeight = (float) Math.ceil((double) (slot.h * (float) this.pageHeight));
                    float fLeft = slot.x * (float) this.pageWidth;
                    float fTop = slot.y * (float) this.pageHeight;
                    // Left edge: moving right narrows this slot, moving left narrows the slot on
                    // the left (leftSlot); each limit keeps the narrowed slot at least min_w
                    // pixels wide.
                    if (slot.isHandleOnLeft) {
                        Logger.d("i", "doDynamicChangelayout--->isHandleOnLeft: name = " + slot.name);
                        // E.g. width 400 px, min_w 120 and a drag of 350 leave 50 px, so the
                        // offset is cut to ceil(400 − 120) = 280.
                        if (new_x >= 0) {
                            if (slot.w * (float) this.pageWidth - (float) Math.abs(new_x) < (float) min_w) {
                                new_x = (int) Math.ceil((double) ((slot.w * (float) this.pageWidth - (float) min_w)));
                                if (new_x < 0) {
                                    new_x = 0;
                                }
                            }

                            if (this.rightSlot != null && slot.w > this.rightSlot.w && this.rightSlot.w * (float) this.pageWidth - (float) Math.abs(new_x) < (float) min_w) {
                                new_x = (int) Math.ceil((double) ((this.rightSlot.w * (float) this.pageWidth - (float) min_w)));
                            }
                        } else {
                            // Moving left narrows leftSlot, so the offset may not exceed its width
                            // minus min_w; the sign is kept negative.
                            if (this.leftSlot != null && this.leftSlot.w * (float) this.pageWidth - (float) Math.abs(new_x) < (float) min_w) {
                                new_x = -((int) Math.ceil((double) ((this.leftSlot.w * (float) this.pageWidth - (float) min_w))));
                                if (new_x >= 0) {
                                    new_x = 0;
                                }
                            }

                        }
                        // A left-edge move shifts the slot and shrinks its width by the same
                        // offset, keeping the right edge fixed.
                        fLeft += (float) new_x;
                        fWidth -= (float) new_x;
                    }

                    // Right edge: moving right narrows rightSlot, moving left narrows this slot,
                    // and both are kept at least min_w wide.
                    if (slot.isHandleOnRight) {
                        Logger.d("i", "doDynamicChangelayout--->isHandleOnRight: name = " + slot.name);
                        if (new_x >= 0) {
                            if (this.rightSlot != null && this.rightSlot.w * (float) this.pageWidth - (float) Math.abs(new_x) < (float) min_w) {
                                new_x = (int) Math.ceil((double) ((this.rightSlot.w * (float) this.pageWidth - (float) min_w)));
                                if (new_x < 0) {
                                    new_x = 0;
                                }
                            }
                        } else {
                            if (slot.w * (float) this.pageWidth - (float) Math.abs(new_x) < (float) min_w) {
                                new_x = -((int) Math.ceil((double) ((slot.w * (float) this.pageWidth - (float) min_w))));
                                if (new_x >= 0) {
                                    new_x = 0;
                                }
                            }

                            // Also keeps leftSlot at least min_w wide, but only when this slot is
                            // wider than it.
                            if (this.leftSlot != null && slot.w > this.leftSlot.w && this.leftSlot.w * (float) this.pageWidth - (float) Math.abs(new_x) < (float) min_w) {
                                new_x = -((int) Math.ceil((double) ((this.leftSlot.w * (float) this.pageWidth - (float) min_w))));
                            }
                        }
                        // A right-edge move changes only the width.
                        fWidth += (float) new_x;
                    }

                    // Top edge: works like the left edge on the vertical axis, limited by this
                    // slot and bottomSlot when moving down and by topSlot when moving up.
                    if (slot.isHandleOnTop) {
                        Logger.d("i", "doDynamicChangelayout--->isHandleOnTop: name = " + slot.name);
                        if (new_y >= 0) {
                            if (slot.h * (float) this.pageHeight - (float) Math.abs(new_y) < (float) min_h) {
                                new_y = (int) Math.ceil((double) ((slot.h * (float) this.pageHeight - (float) min_h)));
                                if (new_y < 0) {
                                    new_y = 0;
                                }
                            }

                            if (this.bottomSlot != null && slot.h > this.bottomSlot.h && this.bottomSlot.h * (float) this.pageHeight - (float) Math.abs(new_y) < (float) min_h) {
                                new_y = (int) Math.ceil((double) ((this.bottomSlot.h * (float) this.pageHeight - (float) min_h)));
                            }
                        } else {
                            if (this.topSlot != null && this.topSlot.h * (float) this.pageHeight - (float) Math.abs(new_y) < (float) min_h) {
                                new_y = -((int) Math.ceil((double) ((this.topSlot.h * (float) this.pageHeight - (float) min_h))));
                                if (new_y >= 0) {
                                    new_y = 0;
                                }
                            }

                        }
                        // A top-edge move shifts the slot down and shrinks its height by the same
                        // offset, keeping the bottom edge fixed.
                        fTop += (float) new_y;
                        fHeight -= (float) new_y;
                    }

                    // Bottom edge: works like the right edge on the vertical axis, limited by
                    // bottomSlot when moving down and by this slot and topSlot when moving up.
                    if (slot.isHandleOnBottom) {
                        Logger.d("i", "doDynamicChangelayout--->isHandleOnBottom: name = " + slot.name);
                        if (new_y >= 0) {
                            if (this.bottomSlot != null && this.bottomSlot.h * (float) this.pageHeight - (float) Math.abs(new_y) < (float) min_h) {
                                new_y = (int) Math.ceil((double) ((this.bottomSlot.h * (float) this.pageHeight - (float) min_h)));
                                if (new_y < 0) {
                                    new_y = 0;
                                }
                            }
                        } else {
                            if (slot.h * (float) this.pageHeight - (float) Math.abs(new_y) < (float) min_h) {
                                new_y = -((int) Math.ceil((double) ((slot.h * (float) this.pageHeight - (float) min_h))));
                                if (new_y >= 0) {
                                    new_y = 0;
                                }
                            }

                            if (this.topSlot != null && slot.h > this.topSlot.h && this.topSlot.h * (float) this.pageHeight - (float) Math.abs(new_y) < (float) min_h) {
                                new_y = -((int) Math.ceil((double) ((this.topSlot.h * (float) this.pageHeight - (float) min_h))));
                            }
                        }
                        fHeight += (float) new_y;
                    }

                    // The cache is only written for an axis whose offset is non-zero and whose
                    // edge is flagged, so a drag cut to zero leaves that axis unchanged.
                    boolean ischange = false;
                    if (new_x != 0 && (slot.isHandleOnLeft || slot.isHandleOnRight)) {
                        cacheSlot.x = fLeft / (float) this.pageWidth;
                        cacheSlot.w = fWidth / (float) this.pageWidth;
                        ischange = true;
                    }

                    if (new_y != 0 && (slot.isHandleOnTop || slot.isHandleOnBottom)) {
                        cacheSlot.y = fTop / (float) this.pageHeight;
                        cacheSlot.h = fHeight / (float) this.pageHeight;
                        ischange = true;
                    }

                    // Views are only laid out again when something changed; pixel values are
                    // truncated from the float results.
                    if (ischange) {
                        this.pageView.invalidate();
                        lp.width = (int) fWidth;
                        lp.height = (int) fHeight;
                        lp.leftMargin = (int) fLeft;
                        lp.topMargin = (int) fTop;
                        if (imageView.getParent() instanceof PCUPhotoView) {
                            PCUPhotoView wdImageTouchView = (PCUPhotoView) imageView.getParent();
                            wdImageTouchView.applyLayoutParams(lp);
                        }

                        this.refreshImageTouchViewByCache((WDImageTouchView) imageView);
                        this.showSlotBorder(true);
                    }
                }
            }
        } else {
            Logger.e("i", "doDynamicChangelayout--->m_photoSlotsCache==null!");
        }
    }

    /**
     * Returns null for a null slot or a missing map, and whatever the map holds for the slot's
     * name otherwise, which may also be null.
     */
    public final ImageView getImageViewByPhotoSlot(PhotoSlot slot) {
        if (slot == null) {
            Logger.e("i", "getImageViewByPhotoSlot--->slot==null!");
            return null;
        } else if (photoSlotViews == null) {
            Logger.e("i", "getImageViewByPhotoSlot--->photoSlotViews==null!");
            return null;
        } else {
            return photoSlotViews.get(slot.name);
        }
    }

    /**
     * Same lookup by name; an empty or null name gives null.
     */
    public final ImageView getImageViewByPhotoSlotName(String name) {
        if (TextUtils.isEmpty(name)) {
            Logger.e("i", "getImageViewByPhotoSlotName--->slotName==null!");
            return null;
        } else if (photoSlotViews == null) {
            Logger.e("i", "getImageViewByPhotoSlot--->photoSlotViews==null!");
            return null;
        } else {
            return photoSlotViews.get(name);
        }
    }

    /**
     * Returns the image view of the first child, in child order, that is a PCUPhotoView whose hit
     * box contains the point and whose slot is in photoSlots; with no slots any photo view
     * matches.
     */
    public final WDImageTouchView findTouchViewAt(int x, int y) {
        int count = pageView.getChildCount();

        for (int index = 0; index < count; ++index) {
            View view = pageView.getChildAt(index);
            float originalX = view.getX();
            float originalY = view.getY();
            float originalWidth = (float) view.getWidth();
            float originalHeight = (float) view.getHeight();
            // hit box grown by 20px on every side
            float expand = 20;
            RectF expandedHitBox = new RectF(originalX - expand, originalY - expand,
                    originalX + originalWidth + expand, originalY + originalHeight + expand);

            // Because the hit box is widened, a point in a narrow gap between slots can match two
            // boxes, and the child with the lower index wins; e.g. a tap 10 px left of a view at x
            // 100 still hits it.
            if (expandedHitBox.contains((float) x, (float) y) && view instanceof PCUPhotoView) {
                PCUPhotoView photo = (PCUPhotoView) view;
                String slotName = photo.getSlotName();
                if (photoSlots.isEmpty()) {
                    return (WDImageTouchView) photo.getImageTouchView();
                }

                for (PhotoSlot slot : photoSlots) {
                    if (TextUtils.equals(slot.name, slotName)) {
                        return (WDImageTouchView) photo.getImageTouchView();
                    }
                }
            }
        }

        return null;
    }

    /**
     * Returns the selection and may change it: with none, it picks the view of the first cached
     * slot, else of the first live slot.
     */
    public final WDImageTouchView getSelectedTouchView() {
        WDImageTouchView result;
        if (this.selectedView == null) {
            if (this.cachedSlots.size() > 0) {
                this.selectedView = (WDImageTouchView) this.getImageViewByPhotoSlot(this.cachedSlots.get(0));
            } else if (this.photoSlots != null && this.photoSlots.size() > 0) {
                this.selectedView = (WDImageTouchView) this.getImageViewByPhotoSlot(this.photoSlots.get(0));
            }

            result = this.selectedView;
        } else {
            // With a selection, the view currently mapped to the photo's slot replaces it if that
            // view holds a different photo; any exception, such as a missing photo or view, is
            // printed and the old selection kept.
            try {
                GalnoVio selectedPhoto = this.selectedView.getPhoto();
                String selectedSlotName = selectedPhoto.slot;
                WDImageTouchView imageTouchView = (WDImageTouchView) this.getImageViewByPhotoSlotName(selectedSlotName);
                if (!selectedPhoto.equals(imageTouchView.getPhoto())) {
                    this.selectedView = imageTouchView;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            result = this.selectedView;
        }

        return result;
    }

    /**
     * Decides whether the point lies on an edge of the selected slot, and as a side effect sets
     * selectedSlot, the handle flags of every slot in both lists, and the four neighbour slots.
     */
    public final boolean isTouchOnHandle(int x, int y) {
        if (this.isDraggingHandle) {
            return false;
        } else if (!this.handleEnabled) {
            return false;
        } else if (this.cachedSlots != null && this.cachedSlots.size() > 0) {
            // The returned value is not used here.
            this.isSameSlotSelected();

            PhotoSlot currentSlot = null;
            if (this.selectedView == null) {
                this.selectedView = this.getSelectedTouchView();
                Logger.e("i", "getSelectedPhotoSlot--->slot==null!");
            }
            // The slot is found by comparing the view's String tag with slot names, ignoring case;
            // selectedSlot must resolve, since the flag writes below use it directly.
            if (this.selectedView != null) {
                String tag = (String) this.selectedView.getTag();
                List<PhotoSlot> slotList = this.photoSlots;
                if (slotList != null && !slotList.isEmpty()) {
                    for (PhotoSlot candidate : slotList) {
                        if (candidate.name.equalsIgnoreCase(tag)) {
                            currentSlot = candidate;
                            break;
                        }
                    }
                }
            }
            this.selectedSlot = currentSlot;

            RectF rect = new RectF(0.0F, 0.0F, 0.0F, 0.0F);
            // A slot edge counts as touched when it lies within 40 px of the point on that axis.
            int maxSnapDistanceInPx = 40;
            // Checks only the x coordinate: the rect spans the whole page height and the test
            // point uses y = 1. Rect.contains treats the right side as exclusive.
            Rect checkRect = new Rect(x - maxSnapDistanceInPx, 0, x + maxSnapDistanceInPx, this.pageHeight);
            // With rect all zero, this tests whether x is within 40 px of the page's left or right
            // side; such touches never grab a vertical edge.
            if (Math.abs((float) x - (float) this.pageWidth * rect.left) <= (float) maxSnapDistanceInPx || Math.abs((float) x - ((float) this.pageWidth - (float) this.pageWidth * rect.right)) <= (float) maxSnapDistanceInPx) {
                this.selectedSlot.isHandleOnLeft = false;
                this.selectedSlot.isHandleOnRight = false;
            } else {
                // E.g. x 300 gives a range of 260 to 340, so a left edge at 320 px is flagged.
                this.selectedSlot.isHandleOnLeft = checkRect.contains((int) ((float) this.pageWidth * this.selectedSlot.x), 1);
                this.selectedSlot.isHandleOnRight = checkRect.contains((int) ((float) this.pageWidth * this.selectedSlot.x + (float) this.pageWidth * this.selectedSlot.w), 1);
            }

            // Inside a bounds area, the outer sides of the bounds are excluded the same way, and
            // positions are measured from bounds.left.
            if (!this.bounds.isEmpty()) {
                if (Math.abs((float) x - this.bounds.left - this.bounds.width() * rect.left) <= (float) maxSnapDistanceInPx || Math.abs((float) x - this.bounds.left - (this.bounds.width() - this.bounds.width() * rect.right)) <= (float) maxSnapDistanceInPx) {
                    this.selectedSlot.isHandleOnLeft = false;
                    this.selectedSlot.isHandleOnRight = false;
                }

                if (this.selectedSlot.isHandleOnLeft || this.selectedSlot.isHandleOnRight) {
                    checkRect = new Rect((int) ((float) (x - maxSnapDistanceInPx) - this.bounds.left), 0, (int) ((float) (x + maxSnapDistanceInPx) - this.bounds.left), this.pageHeight);
                    this.selectedSlot.isHandleOnLeft = checkRect.contains((int) ((float) this.pageWidth * this.selectedSlot.x - this.bounds.left), 1);
                    checkRect = new Rect((int) ((float) (x - maxSnapDistanceInPx) - this.bounds.left), 0, (int) ((float) (x + maxSnapDistanceInPx) - this.bounds.left), this.pageHeight);
                    this.selectedSlot.isHandleOnRight = checkRect.contains((int) ((float) this.pageWidth * this.selectedSlot.x - this.bounds.left + (float) this.pageWidth * this.selectedSlot.w), 1);
                }
            }

            // Same tests on the vertical axis, using a range around y across the full page width.
            checkRect = new Rect(0, y - maxSnapDistanceInPx, this.pageWidth, y + maxSnapDistanceInPx);
            // With rect all zero, this tests whether y is within 40 px of the page's top or
            // bottom.
            if (Math.abs((float) y - rect.top * (float) this.pageHeight) <= (float) maxSnapDistanceInPx || Math.abs((float) y - ((float) this.pageHeight - (float) this.pageHeight * rect.bottom)) <= (float) maxSnapDistanceInPx) {
                this.selectedSlot.isHandleOnTop = false;
                this.selectedSlot.isHandleOnBottom = false;
            } else {
                this.selectedSlot.isHandleOnTop = checkRect.contains(1, (int) ((float) this.pageHeight * this.selectedSlot.y));
                this.selectedSlot.isHandleOnBottom = checkRect.contains(1, (int) ((float) this.pageHeight * this.selectedSlot.y + (float) this.pageHeight * this.selectedSlot.h));
            }

            if (!this.bounds.isEmpty()) {
                if (Math.abs((float) y - this.bounds.top - this.bounds.height() * rect.top) <= (float) maxSnapDistanceInPx || Math.abs((float) y - this.bounds.top - (this.bounds.height() - this.bounds.height() * rect.right)) <= (float) maxSnapDistanceInPx) {
                    this.selectedSlot.isHandleOnTop = false;
                    this.selectedSlot.isHandleOnBottom = false;
                }

                if (this.selectedSlot.isHandleOnTop || this.selectedSlot.isHandleOnBottom) {
                    // the vertical range is laid out on the rect's x axis
                    checkRect = new Rect((int) ((float) (y - maxSnapDistanceInPx) - this.bounds.top), 0, (int) ((float) (y + maxSnapDistanceInPx) - this.bounds.top), this.pageHeight);
                    this.selectedSlot.isHandleOnTop = checkRect.contains((int) ((float) this.pageHeight * this.selectedSlot.y - this.bounds.top), 1);
                    checkRect = new Rect((int) ((float) (y - maxSnapDistanceInPx) - this.bounds.top), 0, (int) ((float) (y + maxSnapDistanceInPx) - this.bounds.top), this.pageHeight);
                    this.selectedSlot.isHandleOnBottom = checkRect.contains((int) ((float) this.pageHeight * this.selectedSlot.y - this.bounds.top + (float) this.pageHeight * this.selectedSlot.h), 1);
                }
            }

            // Copies the selected slot's flags to its entries in both lists, and flags edges of
            // other slots that meet the dragged edge so they move with it.
            List<PhotoSlot> slots = this.photoSlots;

            for (int i = 0; slots != null && i < slots.size(); ++i) {
                PhotoSlot slot = slots.get(i);
                PhotoSlot cacheSlot = this.cachedSlots.get(i);
                if (this.selectedSlot.name.equalsIgnoreCase(slot.name)) {
                    slot.copyFrom(this.selectedSlot);
                    cacheSlot.copyFrom(this.selectedSlot);
                } else {
                    slot.isHandleOnLeft = false;
                    slot.isHandleOnTop = false;
                    slot.isHandleOnRight = false;
                    slot.isHandleOnBottom = false;
                    // An edge is shared when it lies within one gap of the dragged edge: a
                    // neighbour across the gap gets the opposite flag, a slot aligned with it gets
                    // the same flag.
                    if (this.selectedSlot.isHandleOnLeft || this.selectedSlot.isHandleOnRight) {
                        if (this.selectedSlot.isHandleOnLeft) {
                            // Neighbour whose right edge plus one gap meets the selected slot's
                            // left edge, within one gap of tolerance.
                            slot.isHandleOnRight = Math.abs(this.selectedSlot.x * (float) this.pageWidth - (slot.x + slot.w + this.slotSpacing[0]) * (float) this.pageWidth) <= this.slotSpacing[0] * (float) this.pageWidth;
                        }

                        // Slot whose right edge lines up with the selected slot's right edge.
                        if (this.selectedSlot.isHandleOnRight && !slot.isHandleOnRight) {
                            slot.isHandleOnRight = Math.abs(this.selectedSlot.x * (float) this.pageWidth + this.selectedSlot.w * (float) this.pageWidth - (slot.x * (float) this.pageWidth + slot.w * (float) this.pageWidth)) <= this.slotSpacing[0] * (float) this.pageWidth;
                        }

                        cacheSlot.isHandleOnRight = slot.isHandleOnRight;
                        if (this.selectedSlot.isHandleOnRight) {
                            // Neighbour whose left edge, one gap back, meets the selected slot's
                            // right edge.
                            slot.isHandleOnLeft = Math.abs(this.selectedSlot.x * (float) this.pageWidth + this.selectedSlot.w * (float) this.pageWidth - (slot.x - this.slotSpacing[0]) * (float) this.pageWidth) <= this.slotSpacing[0] * (float) this.pageWidth;
                        }

                        // Slot whose left edge lines up with the selected slot's left edge.
                        if (this.selectedSlot.isHandleOnLeft && !slot.isHandleOnLeft) {
                            slot.isHandleOnLeft = Math.abs(this.selectedSlot.x * (float) this.pageWidth - slot.x * (float) this.pageWidth) <= this.slotSpacing[0] * (float) this.pageWidth;
                        }

                        cacheSlot.isHandleOnLeft = slot.isHandleOnLeft;
                    }

                    // Same matching on the vertical axis, using the vertical gap for both offset
                    // and tolerance.
                    if (this.selectedSlot.isHandleOnTop || this.selectedSlot.isHandleOnBottom) {
                        if (this.selectedSlot.isHandleOnTop) {
                            slot.isHandleOnBottom = Math.abs(this.selectedSlot.y * (float) this.pageHeight - (slot.y + slot.h + this.slotSpacing[1]) * (float) this.pageHeight) <= this.slotSpacing[1] * (float) this.pageHeight;
                        }

                        if (this.selectedSlot.isHandleOnBottom && !slot.isHandleOnBottom) {
                            slot.isHandleOnBottom = Math.abs(this.selectedSlot.y * (float) this.pageHeight + this.selectedSlot.h * (float) this.pageHeight - (slot.y * (float) this.pageHeight + slot.h * (float) this.pageHeight)) <= this.slotSpacing[1] * (float) this.pageHeight;
                        }

                        cacheSlot.isHandleOnBottom = slot.isHandleOnBottom;
                        if (this.selectedSlot.isHandleOnBottom) {
                            slot.isHandleOnTop = Math.abs(this.selectedSlot.y * (float) this.pageHeight + this.selectedSlot.h * (float) this.pageHeight - (slot.y - this.slotSpacing[1]) * (float) this.pageHeight) <= this.slotSpacing[1] * (float) this.pageHeight;
                        }

                        if (this.selectedSlot.isHandleOnTop && !slot.isHandleOnTop) {
                            slot.isHandleOnTop = Math.abs(this.selectedSlot.y * (float) this.pageHeight - slot.y * (float) this.pageHeight) <= this.slotSpacing[1] * (float) this.pageHeight;
                        }

                        cacheSlot.isHandleOnTop = slot.isHandleOnTop;
                    }
                }
            }

            // Neighbours are chosen again from the cached flags on each call, so leftovers from
            // the previous drag are cleared first.
            this.leftSlot = null;
            this.topSlot = null;
            this.rightSlot = null;
            this.bottomSlot = null;
            slots = this.photoSlots;

            // leftSlot is the right-edge slot with the greatest x and topSlot the bottom-edge slot
            // with the greatest y, while rightSlot and bottomSlot are the narrowest left-edge slot
            // and the shortest top-edge slot; the selected slot can be among them.
            for (int i = 0; i < this.cachedSlots.size(); ++i) {
                PhotoSlot slot = slots.get(i);
                PhotoSlot cacheSlot = this.cachedSlots.get(i);
                if (cacheSlot.isHandleOnRight) {
                    if (this.leftSlot != null) {
                        if (this.leftSlot.x < slot.x) {
                            this.leftSlot = slot;
                        }
                    } else {
                        this.leftSlot = slot;
                    }
                }

                if (cacheSlot.isHandleOnBottom) {
                    if (this.topSlot != null) {
                        if (this.topSlot.y < slot.y) {
                            this.topSlot = slot;
                        }
                    } else {
                        this.topSlot = slot;
                    }
                }

                if (cacheSlot.isHandleOnLeft) {
                    if (this.rightSlot != null) {
                        if (this.rightSlot.w > slot.w) {
                            this.rightSlot = slot;
                        }
                    } else {
                        this.rightSlot = slot;
                    }
                }

                if (cacheSlot.isHandleOnTop) {
                    if (this.bottomSlot != null) {
                        if (this.bottomSlot.h > slot.h) {
                            this.bottomSlot = slot;
                        }
                    } else {
                        this.bottomSlot = slot;
                    }
                }
            }

            // True when any edge of the selected slot is under the point.
            return this.selectedSlot.isHandleOnLeft || this.selectedSlot.isHandleOnRight || this.selectedSlot.isHandleOnTop || this.selectedSlot.isHandleOnBottom;
        } else {
            Logger.e("i", "isClickDownOnHandle--->m_photoSlotsCache==null!");
            return false;
        }
    }

    /**
     * Returns false only when both views exist and their String tags differ, ignoring case; a
     * missing view counts as the same slot.
     */
    public final boolean isSameSlotSelected() {
        View imageView = this.getImageViewByPhotoSlotName(this.selectedSlotName);
        if (this.selectedView != null && imageView != null && !((String) this.selectedView.getTag()).equalsIgnoreCase((String) imageView.getTag())) {
            Logger.e("i", "isClickDownOnHandle--->different slot!");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Applies the mapped function to every slot view; the answer is whatever it leaves in the
     * flag.
     */
    public final boolean isAnySlotLocked() {
        AtomicBoolean isLocked = new AtomicBoolean(false);
        MapsKt.forEach(photoSlotViews, new SelectPhotoMapFunction(isLocked, 4));
        return isLocked.get();
    }

    /**
     * Refits the image of a view to its cached slot size by building a fresh edit helper from the
     * view's current one; nothing happens without a photoSlot, a matching cached slot or a mask
     * helper.
     */
    public final void refreshImageTouchViewByCache(WDImageTouchView imageTouchView) {
        PhotoSlot photoSlot = imageTouchView.getPhotoSlot();
        if (photoSlot == null) {
            Logger.e("i", "refreshImageTouchViewByCache--->photoSlot==null!");
            return;
        }

        for (int i = 0; i < this.cachedSlots.size(); ++i) {
            PhotoSlot cacheSlot = this.cachedSlots.get(i);
            if (cacheSlot.name.equalsIgnoreCase(photoSlot.name)) {
                if (imageTouchView.getMaskHelper() != null) {
                    // Pixel width and left position are rounded up from the cached fractions; the
                    // same is done for height and top below.
                    float imageW = cacheSlot.w * (float) this.pageWidth;
                    int intW = (int) Math.ceil((double) imageW);
                    float imageX = cacheSlot.x * (float) this.pageWidth;
                    int intX = (int) Math.ceil((double) imageX);
                    if (imageX - (float) intX + (imageW - (float) intW) >= 0.5F) {
                        ++intW;
                    }

                    float imageH = cacheSlot.h * (float) this.pageHeight;
                    int intH = (int) Math.ceil((double) imageH);
                    float imageY = cacheSlot.y * (float) this.pageHeight;
                    int intY = (int) Math.ceil((double) imageY);
                    if (imageY - (float) intY + (imageH - (float) intH) >= 0.5F) {
                        ++intH;
                    }

                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(intW, intH);
                    lp.leftMargin = intX;
                    lp.topMargin = intY;
                    FrameLayout.LayoutParams currentImageViewParams = (FrameLayout.LayoutParams) imageTouchView.getLayoutParams();
                    FrameLayout.LayoutParams currentParentLayout = (FrameLayout.LayoutParams) ((ViewGroup) imageTouchView.getParent()).getLayoutParams();
                    MDPhotoEditHelper mh = imageTouchView.getMaskHelper();
                    // The new helper has no insets and a canvas and photo area equal to the slot
                    // size, while image and reference sizes come from the bitmap.
                    MDPhotoEditHelper peh = new MDPhotoEditHelper();
                    peh.insets = new RectF(0.0F, 0.0F, 0.0F, 0.0F);
                    peh.canvasSize = new SizeF((float) lp.width, (float) lp.height);
                    peh.photoSize = new SizeF((float) lp.width, (float) lp.height);
                    // The view's drawable must be a BitmapDrawable; another type fails this cast.
                    Bitmap image = ((BitmapDrawable) imageTouchView.getDrawable()).getBitmap();
                    peh.setImageSize(new MDPhotoEditHelper.ImageSize(image.getWidth(), image.getHeight()));
                    peh.setReferenceSize(new SizeF(image.getWidth(), image.getHeight()));
                    if (mh != null) {
                        mh.computeRelativeMeta();
                        peh.applyMeta(mh.computeRelativeMeta());
                    } else {
                        peh.resetMeta();
                    }

                    // The settings taken from the old helper are kept within the new bounds before
                    // the helper is installed.
                    peh.clampToBounds();
                    imageTouchView.setInitialMaskHelper_AlwaysApplyFilter(peh);
                }

                // Stops at the first slot with a matching name.
                return;
            }
        }

    }

    /**
     * Replaces cachedSlots with a copy of every live slot, in the same order; a null live list
     * leaves the cache empty.
     */
    public final void savePhotoSlotsToCache() {
        if (this.cachedSlots.size() > 0) {
            this.cachedSlots.clear();
        }

        List<PhotoSlot> slots = photoSlots;
        if (slots == null) {
            Logger.e("i", "savePhotoSlotReal2Cache--->photoSlots == null");
            return;
        }

        // Each entry is a new PhotoSlot built from its live slot, so drag edits go to these
        // objects, not to the live slots.
        for (PhotoSlot slot : slots) {
            PhotoSlot cacheSlot = new PhotoSlot(slot);
            cachedSlots.add(cacheSlot);
        }
    }

    /**
     * Selects the view of the cached slot with the given name, ignoring case; an unknown name
     * changes nothing.
     */
    public final void selectSlotByName(String slotName) {
        PhotoSlot slot = null;
        for (PhotoSlot cacheSlot : cachedSlots) {
            if (cacheSlot.name.equalsIgnoreCase(slotName)) {
                slot = cacheSlot;
                break;
            }
        }
        // The border is drawn again with its current shown state, so a hidden border stays hidden.
        if (slot != null) {
            ImageView view = this.getImageViewByPhotoSlot(slot);
            this.selectedView = (WDImageTouchView) view;
            this.showSlotBorder(this.guideShown);
        }
    }

    /**
     * Shows the border around the selected slot when guides are on and there are at least two
     * slots, and hides it otherwise; nothing happens while borderView is null.
     */
    public final void showSlotBorder(boolean show) {
        // Guides turned off always force the border hidden, whatever the caller asks.
        show = show & this.guidesEnabled;
        this.guideShown = show;
        if (borderView != null) {
            if (show && photoSlots.size() > 1) {
                if (selectedView == null) {
                    selectedView = getSelectedTouchView();
                    Logger.e("i", "getSelectedPhotoSlot--->slot==null!");
                }

                PhotoSlot slot = null;
                // The selected view's String tag names its slot; a slot missing from the cache
                // returns early and leaves the border as it was.
                String name = (String) selectedView.getTag();

                for (PhotoSlot cacheSlot : cachedSlots) {
                    if (cacheSlot.name.equalsIgnoreCase(name)) {
                        slot = cacheSlot;
                        break;
                    }
                }

                if (slot == null) {
                    return;
                }

                if (guideState == null) {
                    guideState = new SlotBorderPaints.SideFlags();
                }

                // Side flags belong to one slot, so changing slot clears them; for the same slot,
                // flags set earlier stay set.
                if (TextUtils.isEmpty(selectedSlotName) || !selectedSlotName.equalsIgnoreCase(slot.name)) {
                    guideState.left = false;
                    guideState.top = false;
                    guideState.right = false;
                    guideState.bottom = false;
                    selectedSlotName = slot.name;
                }

                SlotBorderPaints.SideFlags param = this.guideState;
                if (param == null) {
                    Logger.e("i", "checkHandle--->param==null!");
                } else {
                    // A page under 100 px is scaled up 100 times; e.g. a width of 0 gives 0, and
                    // 50 gives 5000.
                    int base_x = pageWidth < 100 ? pageWidth * 100 : pageWidth;
                    int base_y = pageHeight < 100 ? pageHeight * 100 : pageHeight;

                    // A side is marked when another slot's facing edge, plus one gap, lies within
                    // SNAP_DISTANCE of it; e.g. base 1000 with the slot at 0.51 and a neighbour
                    // ending at 0.50 and a gap of 0.01 is 0 px away, so left is set.
                    for (PhotoSlot tslot : photoSlots) {
                        if (!slot.name.equalsIgnoreCase(tslot.name)) {
                            if (!param.left && Math.abs(slot.x * (float) base_x - (tslot.x + tslot.w + slotSpacing[0]) * (float) base_x) <= SNAP_DISTANCE) {
                                param.left = true;
                            }

                            if (!param.top && Math.abs(slot.y * (float) base_y - (tslot.y + tslot.h + slotSpacing[1]) * (float) base_y) <= SNAP_DISTANCE) {
                                param.top = true;
                            }

                            if (!param.right && Math.abs(slot.x * (float) base_x + slot.w * (float) base_x - (tslot.x - slotSpacing[0]) * (float) base_x) <= SNAP_DISTANCE) {
                                param.right = true;
                            }

                            if (!param.bottom && Math.abs(slot.y * (float) base_y + slot.h * (float) base_y - (tslot.y - slotSpacing[1]) * (float) base_y) <= SNAP_DISTANCE) {
                                param.bottom = true;
                            }
                        }
                    }
                }

                // The overlay gets the page size, the selected cached slot and the side flags,
                // then redraws.
                if (borderView != null) {
                    borderView.setVisibility(View.VISIBLE);
                    borderView.cellX = pageWidth;
                    borderView.cellY = pageHeight;
                    borderView.hide = slot;
                    borderView.sideFlags = guideState;
                    borderView.invalidate();
                }
                return;
            }

            // Reached when the border is off or there is only one slot.
            if (borderView != null) {
                borderView.setVisibility(View.GONE);
            }
        }
    }
}
