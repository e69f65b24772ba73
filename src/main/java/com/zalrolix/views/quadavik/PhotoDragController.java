/*
 * Lets the user drag a photo from one slot view in a container onto another and swap the two with
 * an animation. A long press snapshots the touched photo into a bitmap and shows it in a floating
 * frame added through the window manager. Move events then reposition that frame, and the original
 * is hidden once the pointer has moved. Release or long-press-up goes to handleDrop, which picks
 * the photo under the pointer and calls swapPhoto. swapPhoto exchanges slot names and photo data,
 * animates both images into each other's slot rectangles, and on animation end swaps the parent
 * views' image names, URLs and metadata. The isSwapping flag holds off drag cleanup until that
 * animation ends.
 */
package com.zalrolix.views.quadavik;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Size;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.alnoro.wrenda.commonlibrary.model.SizeF;
import com.zalrolix.screens.garlevel.MDPhotoEditHelper;
import com.zalrolix.screens.garlevel.TShirtPhotoEditHelper;
import com.zalrolix.screens.garlevel.upsell.product.dynamic.model.GalnoVio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.collections.MapsKt;

import app.layout3.PhotoSlot;
import app.display.ScreenUtils;
import app.core3.AppState;
import app.math.DecimalUtils;
import app.util2.SecurePrefs;
import app.log.Logger;
import text.MessageBuilder;
import app.ui.LogStringHelpers;

import app.quadavik.callbacks.PCUPhotoVisibilityCheckAlt;
import app.quadavik.callbacks.RemoveViewOnRepeat;
import app.quadavik.callbacks.LeftMarginAnimatorUpdate;
import app.quadavik.callbacks.TopMarginAnimatorUpdate;
import app.quadavik.callbacks.WidthAnimatorUpdate;
import app.quadavik.callbacks.HeightAnimatorUpdate;
import app.quadavik.callbacks.LeftMarginLayoutUpdate;
import app.quadavik.callbacks.TopMarginLayoutUpdate;
import app.quadavik.callbacks.WidthLayoutUpdate;
import app.quadavik.callbacks.HeightLayoutUpdate;

public final class PhotoDragController implements PcuTouchHandler.GestureListener {

    /**
     * View found under the last down, tap or long press; it is the drag source, and after a drop
     * it becomes the drop target, which may be null.
     */
    public WDImageTouchView touchedImageView = null;
    /**
     * Half of this is subtracted from the floating image's margins and the full amount is added to
     * its size.
     */
    public int padding = ScreenUtils.dipToPixels(AppState.getApplication(), 0.0f);
    /**
     * Distance from the touch point down to the top of the touched slot view, so the dragged image
     * keeps the grab point under the finger.
     */
    public int touchOffsetY;
    /**
     * Subtracted from top margins whenever the status bar is shown, and used as the floating
     * window's y.
     */
    public int statusBarHeight;
    /**
     * When non-empty, a drop outside this rectangle counts as dropping on nothing; when empty, any
     * position counts.
     */
    public RectF swapArea;
    public WindowManager windowManager;
    public WindowManager.LayoutParams windowParams;
    /**
     * Screen x minus container-local x at touch down; for example, raw 300 and local 100 give 200.
     * Adding it converts local positions to screen positions.
     */
    public int rawX;
    public int rawY;
    public int touchOffsetX;
    /**
     * Copy of the touched view's drawing cache, shown in the floating image.
     */
    public Bitmap dragBitmap;
    public int startDragX;
    public int startDragY;
    /**
     * Frame added to the window that holds the floating drag image and, during a swap, the
     * temporary image of the other photo.
     */
    public FrameLayout dragFrame;
    public FrameLayout.LayoutParams dragParams;
    public WDImageTouchView dragImageView;
    public final Context getContext() {
        return this.container.getContext();
    }
    /**
     * When false, single taps are logged and ignored.
     */
    public boolean singlePress = true;
    /**
     * True from the start to the end of the swap animation; while set, swapPhoto, onSwapFinished
     * and removeDragImage return at once.
     */
    public boolean isSwapping = false;
    /**
     * -1 means no move has been seen since the drag started. The value is set only on the first
     * move and reset on drop or cancel, so the 5 px hide threshold is measured from that first
     * move position.
     */
    public int lastDragX = -1;
    public int lastDragY = -1;
    /**
     * Set by a long press that started a drag; move and drop events act only while it is true.
     */
    public boolean inSwapMode = false;
    public ViewGroup container;
    public Size pageSize;
    /**
     * Slot rectangles as fractions of pageSize; they are multiplied by the page width and height
     * to get pixels.
     */
    public List<PhotoSlot> slots = new ArrayList<>();
    /**
     * Photo data matched to slots by the slot field, which swapPhoto rewrites.
     */
    public ArrayList<? extends GalnoVio> dynamicPhotos = new ArrayList<>();
    /**
     * Each entry is passed to a visibility-check callback on long press; if the callback sets the
     * shared flag, no drag starts.
     */
    public HashMap<String, ImageView> imageViews = new HashMap<>();

    /**
     * The slots list is stored by reference, so later changes the caller makes to it are seen
     * here.
     */
    public PhotoDragController(ViewGroup container, ArrayList slots, Size pageSize, RectF swapArea) {
        this.container = container;
        this.pageSize = pageSize;
        this.swapArea = swapArea;
        this.slots = slots;
    }

    @Override
    public final void onSingleTap(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        // With taps disabled, the previously touched view is kept.
        if (!this.singlePress) {
            LogStringHelpers.appendAndLog(MessageBuilder.startWith("onSingleTap--->return, singleTapEnable = "), this.singlePress, "j");
            return;
        }
        this.touchedImageView = this.findImageViewAt(x, y);
    }
    /**
     * Scans children in index order and returns the image view of the first photo child whose
     * bounds, grown by 20 px on every side, contain the point. For example, a child at (100,100)
     * of size 50x50 matches x and y from 80 to 170. Coordinates are in the container's space, and
     * the method returns null when nothing matches.
     */
    public final WDImageTouchView findImageViewAt(int x, int y) {
        int count = this.container.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = this.container.getChildAt(i);
            float childX = child.getX();
            float childY = child.getY();
            float right = childX + (float) child.getWidth();
            float bottom = childY + (float) child.getHeight();
            RectF bounds = new RectF(childX - 20, childY - 20, right + 20, bottom + 20);
            if (bounds.contains(x, y) && child instanceof PCUPhotoView) {
                return (WDImageTouchView) ((PCUPhotoView) child).getImageTouchView();
            }
        }
        return null;
    }
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        Logger.d("j", "onEasyTouch event = " + event);
        if (event == null) {
            Logger.e("j", "onEasyTouch: event == null");
            return true;
        }
        boolean consumed = false;
        int action = event.getAction() & 255;
        String TAG = "j";
        switch (action) {
            case 0:
                this.startDragX = (int) event.getX();
                this.startDragY = (int) event.getY();
                // Stores the container's screen offset from this first touch, so later local
                // coordinates can be turned into floating-window coordinates.
                this.rawY = (int) (event.getRawY() - (float) this.startDragY);
                this.rawX = (int) (event.getRawX() - (float) this.startDragX);
                this.touchedImageView = this.findImageViewAt((int) event.getX(), (int) event.getY());
                break;

            case 1:
                this.handleDrop(event);
                break;

            case 2:
                int curX = (int) event.getX();
                int curY = (int) event.getY();

                if (this.touchedImageView == null) {
                    System.out.println("onTouchEvent--->>>3 m_gesture_imageView = null, photoEditEnable = false");
                    break;
                }

                // Only single-pointer moves after a long press that entered swap mode, with slots
                // present, move the floating image.
                if (!this.inSwapMode || this.slots.size() <= 0 || event.getPointerCount() != 1) {
                    break;
                }

                if (this.lastDragX == -1) this.lastDragX = curX;
                if (this.lastDragY == -1) this.lastDragY = curY;

                // Hides the original only after the pointer has moved at least 5 px on either
                // axis, so a slight tremble keeps it visible.
                if (Math.abs(curX - this.lastDragX) >= 5 || Math.abs(curY - this.lastDragY) >= 5) {
                    Logger.d("sVisible", MessageBuilder.startWith("invisible by move")
                            .append(this.touchedImageView.toString())
                            .toString());
                    this.touchedImageView.setVisibility(View.INVISIBLE);
                }

                Logger.e(TAG, "onDragItem--->" + curX + ", " + curY);
                if (this.dragImageView != null && this.dragFrame != null) {
                    this.findImageViewAt(curX, curY);
                    int offsetX = 0;
                    try {
                        View root = this.container.getRootView();
                        // Cancels any positive horizontal screen offset of the root's first child,
                        // so the overlay's x lines up with the screen.
                        offsetX = getViewLocation(((ViewGroup) root).getChildAt(0));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    FrameLayout.LayoutParams lp = this.dragParams;
                    // For example, pointer x 150, touchOffsetX 30, rawX 200, with zero padding and
                    // offset, gives a left margin of 320.
                    int left = curX - this.touchOffsetX + this.rawX;
                    int leftAdjusted = left - this.padding / 2;
                    lp.leftMargin = leftAdjusted + offsetX;
                    int top = curY - this.touchOffsetY + this.rawY;
                    int topAdjusted = top - this.padding / 2;
                    boolean statusBar = ScreenUtils.isStatusBarShown(this.getContext());
                    lp.topMargin = topAdjusted - (statusBar ? this.statusBarHeight : 0);
                    this.dragFrame.updateViewLayout(this.dragImageView, lp);
                } else {
                    Logger.e(TAG, "onDragItem--->mDragImageView==null || mFrameLayout == null");
                }
                return true;

            case 3:
                // A cancel restores the original, leaves swap mode and removes the floating image
                // without swapping anything.
                System.out.println(MessageBuilder.startWith("WDPageView - onEasyTouch--->>>ACTION_CANCEL count = ")
                        .append(event.getPointerCount())
                        .toString());
                if (this.touchedImageView == null) {
                    System.out.println("onTouchEvent--->>>m_gesture_imageView = null, photoEditEnable = false");
                    this.removeDragImage();
                    break;
                }

                Logger.d("sVisible", MessageBuilder.startWith("cancel,true")
                        .append(this.touchedImageView.toString())
                        .toString());
                this.touchedImageView.setVisibility(View.VISIBLE);
                if (this.inSwapMode && this.slots.size() > 0) {
                    this.lastDragX = -1;
                    this.lastDragY = -1;
                    this.inSwapMode = false;
                    this.container.invalidate();
                } else {
                    this.removeDragImage();
                }
                this.removeDragImage();
                break;
        }
        return consumed;
    }

    @Override
    public final void onLongPressUp(MotionEvent e) {
        this.handleDrop(e);
    }

    @Override
    public final void onLongPressLarge(MotionEvent e) {
        this.onLongPressShort(e);
    }

    @Override
    public final void onLongPressShort(final MotionEvent event) {
        final AtomicBoolean handled = new AtomicBoolean(false);
        MapsKt.forEach(this.imageViews, new PCUPhotoVisibilityCheckAlt(this, handled));

        if (handled.get()) return;

        int touchX = (int) event.getX();
        int touchY = (int) event.getY();
        this.startDragX = touchX;
        this.startDragY = touchY;
        this.rawY = (int) (event.getRawY() - this.startDragY);
        this.rawX = (int) (event.getRawX() - this.startDragX);
        WDImageTouchView targetView = this.findImageViewAt(touchX, touchY);
        this.touchedImageView = targetView;
        if (targetView == null) return;

        WDImageTouchView touch = this.touchedImageView;
        // Slots with no image name are not draggable.
        if (TextUtils.isEmpty(((PCUPhotoView) touch.getParent()).viewParams.imageName)) return;

        // Dragging cannot start while the touched view is animating.
        if (this.slots.size() > 0 && !this.touchedImageView.animating) {
            this.inSwapMode = true;
            Logger.e("j", "Swapper.onLongPress_S--->isSwapPhoto");
            this.touchedImageView.setDrawingCacheEnabled(true);
            // Copies the cache so it can be destroyed right away while the drag keeps its own
            // bitmap.
            this.dragBitmap = Bitmap.createBitmap(this.touchedImageView.getDrawingCache());
            this.touchedImageView.destroyDrawingCache();
            int topOffset = this.startDragY;
            PCUPhotoView parent = (PCUPhotoView) this.touchedImageView.getParent();
            this.touchOffsetY = topOffset - parent.getTop();

            int leftOffset = this.startDragX;
            PCUPhotoView slotView = (PCUPhotoView) this.touchedImageView.getParent();
            this.touchOffsetX = leftOffset - slotView.getLeft();

            Bitmap bitmap = this.dragBitmap;

            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            this.windowParams = params;
            // Gives a translucent pixel format and top-left gravity (51 is Gravity.TOP |
            // Gravity.LEFT).
            params.format = -3;
            params.gravity = 51;

            SecurePrefs prefs = SecurePrefs.instance();
            // The stored transparency percent defaults to 75. Values up to 60 get 20 added, values
            // from 61 to 75 get 10, and higher values are unchanged; the result is capped at 100.
            // For example, 75 becomes 85 (alpha 0.85) and 50 becomes 70.
            int alpha = prefs.store.getInt("page_dragging_transparency", 75);
            if (alpha <= 60) {
                alpha += 20;
            } else if (alpha <= 75) {
                alpha += 10;
            }
            int clampedAlpha = Math.min(alpha, 100);

            WindowManager.LayoutParams wm = this.windowParams;
            wm.alpha = clampedAlpha / 100.0f;
            // Makes the full-screen overlay neither focusable nor touchable, so events keep
            // reaching the container below (24 is FLAG_NOT_FOCUSABLE | FLAG_NOT_TOUCHABLE).
            wm.flags = 24;
            wm.width = -1;
            wm.height = -1;

            int offsetX = 0;
            try {
                View root = this.container.getRootView();
                View child = ((ViewGroup) root).getChildAt(0);
                offsetX = getViewLocation(child);
            } catch (Exception e) {
                e.printStackTrace();
            }

            WindowManager.LayoutParams wmParams = this.windowParams;
            wmParams.x = 0;
            wmParams.y = this.statusBarHeight;

            // Starts at the window's full size; the width and height are replaced below by the
            // slot size.
            FrameLayout.LayoutParams dragParams = new FrameLayout.LayoutParams(wmParams.width, wmParams.height);
            this.dragParams = dragParams;

            // Uses the same placement formula as the move handler, so the image does not jump on
            // the first move.
            int adjustedLeft = touchX - this.touchOffsetX + this.rawX - this.padding / 2 + offsetX;
            dragParams.leftMargin = adjustedLeft;

            int adjustedTop = touchY - this.touchOffsetY + this.rawY - this.padding / 2;
            boolean statusConditional = ScreenUtils.isStatusBarShown(this.getContext());
            dragParams.topMargin = adjustedTop - (statusConditional ? this.statusBarHeight : 0);
            dragParams.gravity = 51;

            if (this.touchedImageView != null) {
                String slotName = null;
                if (this.touchedImageView.getParent() instanceof PCUPhotoView) {
                    PCUPhotoView pcu = (PCUPhotoView) this.touchedImageView.getParent();
                    slotName = pcu.getSlotName();
                }

                // Sizes the floating image to the touched slot plus padding; for example, slot
                // width 0.5 on an 800 px page gives 400 px. The slot name is matched without
                // regard to case.
                PhotoSlot foundSlot = null;
                List<PhotoSlot> slots = this.slots;
                if (slots != null && !slots.isEmpty()) {
                    for (PhotoSlot slot : slots) {
                        if (slot.name.equalsIgnoreCase(slotName)) {
                            foundSlot = slot;
                            break;
                        }
                    }
                }

                FrameLayout.LayoutParams pos = this.dragParams;
                float width = foundSlot.w * this.pageSize.getWidth() + (float) this.padding;
                int roundedWidth = DecimalUtils.mathRound2Int(width);
                pos.width = roundedWidth;

                float height = foundSlot.h * this.pageSize.getHeight() + (float) this.padding;
                int roundedHeight = DecimalUtils.mathRound2Int(height);
                pos.height = roundedHeight;
            } else {
                FrameLayout.LayoutParams pos = this.dragParams;
                pos.width = -2;
                pos.height = -2;
            }

            this.dragImageView = new WDImageTouchView(this.getContext());
            this.dragImageView.setImageBitmap(bitmap);
            WDImageTouchView dragView = this.dragImageView;
            WindowManager.LayoutParams pw = this.windowParams;
            // The image and its frame both take the window alpha.
            dragView.setAlpha(pw.alpha);

            this.dragFrame = new FrameLayout(this.getContext());
            this.dragFrame.setAlpha(pw.alpha);
            this.dragFrame.addView(this.dragImageView, this.dragParams);
            this.windowManager.addView(this.dragFrame, pw);
        }
    }

    @Override
    public final void onFlingRight() {
        // no-op
    }

    @Override
    public final void onFlingLeft() {
        // no-op
    }

    @Override
    public final void onDoubleTap(int x, int y) {
        // no-op
    }

    /**
     * Returns the first photo whose slot equals the name. The match is case-sensitive, unlike
     * findSlotByName, and the result is null for an empty list or no match.
     */
    public final GalnoVio findPhotoByName(@NonNull String name) {
        ArrayList<? extends GalnoVio> photos = this.dynamicPhotos;
        if (photos != null && !photos.isEmpty()) {
            for (GalnoVio photo : this.dynamicPhotos) {
                if (TextUtils.equals(name, photo.slot)) {
                    return photo;
                }
            }
        }
        return null;
    }
    /**
     * Returns null for a null or empty name; otherwise returns the first slot whose name matches
     * without regard to case.
     */
    public final PhotoSlot findSlotByName(String name) {
        if (TextUtils.isEmpty(name)) {
            Logger.e("j", "getPhotoSlotBySlotName--->slotName==null!");
            return null;
        }
        List<PhotoSlot> slots = this.slots;
        if (slots != null) {
            for (PhotoSlot slot : slots) {
                if (slot.name.equalsIgnoreCase(name)) {
                    return slot;
                }
            }
        }

        return null;
    }
    /**
     * Converts a fractional slot into pixel layout params. Width and height each grow by one pixel
     * when the fractions dropped from the position and the size add up to at least 0.5. For
     * example, if xF 10.4 becomes 10 and widthF 20.3 becomes 20, then 0.4 + 0.3 = 0.7, so the
     * width becomes 21 and the right edge sits at 31, near the true 30.7.
     */
    public final FrameLayout.LayoutParams getSlotLayoutParams(PhotoSlot slot) {
        float widthF = slot.w * this.pageSize.getWidth();
        int width = DecimalUtils.mathRound2Int(widthF);
        float xF = slot.x * this.pageSize.getWidth();
        int left = DecimalUtils.mathRound2Int(xF);
        if (xF - (float) left + (widthF - (float) width) >= 0.5f) {
            width += 1;
        }
        float heightF = slot.h * this.pageSize.getHeight();
        int height = DecimalUtils.mathRound2Int(heightF);
        float yF = slot.y * this.pageSize.getHeight();
        int top = DecimalUtils.mathRound2Int(yF);
        if (yF - (float) top + (heightF - (float) height) >= 0.5f) {
            height += 1;
        }

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.leftMargin = left;
        params.topMargin = top;
        return params;
    }

    /**
     * Puts the bitmap in dest and builds an edit state sized to the slot's pixel rectangle with
     * zero insets. The state takes source's image metadata when source has a mask helper,
     * otherwise it resets the metadata, and it is clamped to bounds. Returns null if dest, slot or
     * bitmap is null.
     */
    public final TShirtPhotoEditHelper createPhotoState(
            PhotoSlot slot,
            WDImageTouchView source,
            WDImageTouchView dest,
            Bitmap bitmap) {
        if (dest == null || slot == null || bitmap == null) {
            return null;
        }

        this.findPhotoByName(slot.name);
        FrameLayout.LayoutParams params = this.getSlotLayoutParams(slot);
        dest.setImageBitmap(bitmap);

        TShirtPhotoEditHelper helper = new TShirtPhotoEditHelper();
        helper.insets = new RectF(0f, 0f, 0f, 0f);
        helper.canvasSize = new SizeF(params.width, params.height);
        helper.photoSize = new SizeF(params.width, params.height);
        helper.setImageSize(new MDPhotoEditHelper.ImageSize(bitmap.getWidth(), bitmap.getHeight()));
        helper.setReferenceSize(new SizeF((float) bitmap.getWidth(), (float) bitmap.getHeight()));

        if (source != null && source.getMaskHelper() != null) {
            helper.applyMeta(source.getMaskHelper().imageMeta);
        } else {
            helper.resetMeta();
        }

        if (source != null) {
            source.getMaskHelper();
        }

        helper.clampToBounds();
        return helper;
    }

    // Ends a drag: swaps with the photo under the pointer when it lies inside the swap area.
    public final void handleDrop(MotionEvent event) {
        // Without a touched view there is nothing to swap, so only the floating image is cleared.
        if (this.touchedImageView == null) {
            System.out.println("onTouchEvent--->>>2 m_gesture_imageView = null, photoEditEnable = ");
            this.removeDragImage();
            return;
        }

        if (this.inSwapMode && this.slots.size() > 0) {
            WDImageTouchView target =
                    this.findImageViewAt((int) event.getX(), (int) event.getY());
            if (!this.swapArea.isEmpty() &&
                    !this.swapArea.contains((int) event.getX(), (int) event.getY())) {
                target = null;
            }
            // A failed swap is logged and ends the drag, so the drag state below is still reset.
            try {
                this.swapPhoto(this.touchedImageView, target);
            } catch (Exception e) {
                Logger.e("sVisible", "swapError", e);
                this.onSwapFinished();
            }
            // Leaves swap mode and resets the move baseline whether or not the swap succeeded.
            this.lastDragX = -1;
            this.lastDragY = -1;
            this.inSwapMode = false;
            this.touchedImageView = target;
            this.container.invalidate();
        } else {
            this.removeDragImage();
        }
    }

    public final void onSwapFinished() {
        // While the swap animation runs, cleanup is skipped; the animation's end handler calls
        // this again after clearing the flag.
        if (this.isSwapping) {
            Logger.e("j", "onSwapPhotoFinished: isSwapping = true");
            Logger.e("j", "sVisible: isSwapping = true" + this.touchedImageView.toString());
            return;
        }

        if (this.touchedImageView != null) {
            Logger.d("j", MessageBuilder.startWith("sVisible: visible = true").append(this.touchedImageView.toString()).toString());
            this.touchedImageView.setVisibility(View.VISIBLE);
        }

        this.removeDragImage();
    }

    /**
     * Does nothing while swapping. Otherwise it posts the window removal to the container's queue,
     * so it runs after the current event or frame, and only then clears the drag fields.
     */
    public final void removeDragImage() {
        if (this.isSwapping) {
            Logger.e("j", "removeDragImage: isSwapping = true");
            return;
        }
        if (this.dragImageView != null) {
            this.container.post(new Runnable() {
                @Override
                public final void run() {
                    WindowManager wm = PhotoDragController.this.windowManager;
                    if (wm != null) {
                        FrameLayout frame = PhotoDragController.this.dragFrame;
                        if (frame != null) {
                            wm.removeView(frame);
                        }
                    }
                    PhotoDragController.this.dragImageView = null;
                    PhotoDragController.this.dragFrame = null;
                }
            });
        }
    }
    // Negated left screen position of the view when it is positive, otherwise 0.
    public static int getViewLocation(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location[0] > 0 ? -1 * location[0] : 0;
    }

    /**
     * Swaps the photos of two slot views. A null side or the same slot only ends the drag.
     * Otherwise the slot fields of the photo data are exchanged, the floating image animates into
     * the target slot, and a temporary image of the target's photo animates back into the source
     * slot. The views and their parents are updated when the 200 ms animation ends.
     */
    public final void swapPhoto(final WDImageTouchView from, final WDImageTouchView to) {
        if (this.isSwapping) {
            Logger.e("j", "swapPhoto: isSwapping = true");
            return;
        }
        if (from == null) {
            this.onSwapFinished();
            this.removeDragImage();
            Logger.e("j", "swapPhoto--->from==null!");
            return;
        }
        if (to == null) {
            this.removeDragImage();
            this.onSwapFinished();
            Logger.e("j", "swapPhoto--->to==null!");
            return;
        }

        final PCUPhotoView fromParent = (PCUPhotoView) from.getParent();
        final PCUPhotoView toParent = (PCUPhotoView) to.getParent();
        String fromSlot = fromParent.getSlotName();
        String toSlot = toParent.getSlotName();
        Logger.d("j", "swapPhoto--->" + fromSlot + " to " + toSlot);

        if (fromSlot.equalsIgnoreCase(toSlot)) {
            Logger.d("j", "swapPhoto--->same slot!");
            this.onSwapFinished();
            return;
        }

        MDPhotoEditHelper fromMask = from.getMaskHelper();
        MDPhotoEditHelper toMask = to.getMaskHelper();
        final GalnoVio fromPhoto = this.findPhotoByName(fromSlot);
        final GalnoVio toPhoto = this.findPhotoByName(toSlot);

        // When one side has no photo data, the other view's edit helper is cleared, because it
        // will receive nothing to edit.
        if (fromPhoto == null) {
            to.photoEditHelper = null;
        }
        if (toPhoto == null) {
            from.photoEditHelper = null;
        }

        if (fromPhoto == null) {
            Logger.e("j", "swapPhoto--->photo_from==null!");
        } else {
            fromPhoto.slot = toSlot;
        }
        if (toPhoto == null) {
            Logger.e("j", "swapPhoto--->photo_to==null!");
        } else {
            toPhoto.slot = fromSlot;
        }

        Drawable drawable = from.getDrawable();
        Bitmap fromBitmap = drawable != null ? ((BitmapDrawable) drawable).getBitmap() : null;
        // toHelper is the source bitmap fitted to the target slot and is shown on the floating
        // image. fromHelper is the target bitmap fitted to the source slot and is shown on the
        // temporary view.
        TShirtPhotoEditHelper toHelper = this.createPhotoState(this.findSlotByName(toSlot), to, this.dragImageView, fromBitmap);
        Context context = this.getContext();
        final WDImageTouchView tempView = new WDImageTouchView(context);
        Drawable targetDrawable = to.getDrawable();
        Bitmap toBitmap = targetDrawable != null ? ((BitmapDrawable) targetDrawable).getBitmap() : null;
        TShirtPhotoEditHelper fromHelper = this.createPhotoState(this.findSlotByName(fromSlot), from, tempView, toBitmap);

        ArrayList<Animator> animators = new ArrayList<>();
        FrameLayout.LayoutParams fromParams = this.getSlotLayoutParams(this.findSlotByName(fromSlot));
        FrameLayout.LayoutParams toParams = this.getSlotLayoutParams(this.findSlotByName(toSlot));

        FrameLayout frame = this.dragFrame;
        if (frame != null) {
            AnimatorSet tempAnimator = null;
            // The temporary view moves from the target slot's screen rectangle to the source
            // slot's rectangle, using rawX and rawY and the status bar correction to go from page
            // to screen coordinates.
            if (toMask != null && fromHelper != null) {
                Drawable toDrawable = to.getDrawable();
                Bitmap bmp = ((BitmapDrawable) toDrawable).getBitmap();
                tempView.setImageBitmap(bmp);
                tempView.setInitialMaskHelper(toMask);

                FrameLayout.LayoutParams tempParams = new FrameLayout.LayoutParams(toParams.width, toParams.height);
                tempParams.leftMargin = this.rawX + toParams.leftMargin;
                int top = this.rawY + toParams.topMargin;
                boolean statusShown = ScreenUtils.isStatusBarShown(this.getContext());
                tempParams.topMargin = top - (statusShown ? this.statusBarHeight : 0);

                FrameLayout.LayoutParams targetTemp = new FrameLayout.LayoutParams(fromParams.width, fromParams.height);
                targetTemp.leftMargin = this.rawX + fromParams.leftMargin;
                statusShown = ScreenUtils.isStatusBarShown(this.getContext());
                targetTemp.topMargin = (this.rawY - (statusShown ? this.statusBarHeight : 0)) + fromParams.topMargin;
                targetTemp.gravity = 51;

                this.dragFrame.addView(tempView);
                ValueAnimator leftAnim = ValueAnimator.ofInt(tempParams.leftMargin, targetTemp.leftMargin);
                ValueAnimator topAnim = ValueAnimator.ofInt(tempParams.topMargin, targetTemp.topMargin);
                ValueAnimator widthAnim = ValueAnimator.ofInt(tempParams.width, targetTemp.width);
                ValueAnimator heightAnim = ValueAnimator.ofInt(tempParams.height, targetTemp.height);

                leftAnim.addUpdateListener(new LeftMarginLayoutUpdate(this, targetTemp, tempView));
                topAnim.addUpdateListener(new TopMarginLayoutUpdate(targetTemp));
                widthAnim.addUpdateListener(new WidthLayoutUpdate(targetTemp));
                heightAnim.addUpdateListener(new HeightLayoutUpdate(targetTemp));

                ValueAnimator maskAnim = tempView.createAnimator(fromHelper);
                ArrayList<Animator> anims = new ArrayList<>();
                anims.add(leftAnim);
                anims.add(topAnim);
                anims.add(widthAnim);
                anims.add(heightAnim);
                if (maskAnim != null) anims.add(maskAnim);

                tempAnimator = new AnimatorSet();
                tempAnimator.playTogether(anims);
                tempAnimator.addListener(new RemoveViewOnRepeat(this, tempView));
            }
            animators.add(tempAnimator);
            // Keeps the floating image above the temporary view during the animation.
            this.dragFrame.bringChildToFront(this.dragImageView);
        }

        // Only the numbers of these params are used, as the end values of the floating image's
        // animation; the update callbacks apply the values.
        WindowManager.LayoutParams windowTarget = new WindowManager.LayoutParams();
        windowTarget.format = -3;
        windowTarget.gravity = 51;
        windowTarget.x = this.rawX + toParams.leftMargin;
        boolean statusShown = ScreenUtils.isStatusBarShown(this.getContext());
        windowTarget.y = this.rawY - (statusShown ? this.statusBarHeight : 0) + toParams.topMargin;
        windowTarget.width = toParams.width;
        windowTarget.height = toParams.height;

        FrameLayout.LayoutParams dragParams = this.dragParams;
        int width = dragParams.width;
        int height = dragParams.height;
        int x = dragParams.leftMargin;
        int y = dragParams.topMargin;

        ValueAnimator leftWindowAnim = ValueAnimator.ofInt(x, windowTarget.x);
        leftWindowAnim.addUpdateListener(new LeftMarginAnimatorUpdate(this));
        ValueAnimator topWindowAnim = ValueAnimator.ofInt(y, windowTarget.y);
        topWindowAnim.addUpdateListener(new TopMarginAnimatorUpdate(this));
        ValueAnimator widthWindowAnim = ValueAnimator.ofInt(width, windowTarget.width);
        widthWindowAnim.addUpdateListener(new WidthAnimatorUpdate(this));
        ValueAnimator heightWindowAnim = ValueAnimator.ofInt(height, windowTarget.height);
        heightWindowAnim.addUpdateListener(new HeightAnimatorUpdate(this));

        AnimatorSet windowAnimSet = new AnimatorSet();
        windowAnimSet.playTogether(leftWindowAnim, topWindowAnim, widthWindowAnim, heightWindowAnim);
        animators.add(windowAnimSet);

        // When the source has a mask, the floating image starts from it and animates toward the
        // edit state fitted to the target slot.
        if (fromMask != null) {
            this.dragImageView.setScaleType(ImageView.ScaleType.MATRIX);
            this.dragImageView.setInitialMaskHelper(fromMask);
            ValueAnimator dragMaskAnim = this.dragImageView.createAnimator(toHelper);
            if (dragMaskAnim != null) {
                animators.add(dragMaskAnim);
            }
        }

        // The photo data is swapped at once, and the target stays hidden until the animation ends
        // so only the animated copies show.
        from.setPhoto(toPhoto);
        to.setPhoto(fromPhoto);
        to.setVisibility(View.GONE);

        AnimatorSet finalAnimSet = new AnimatorSet();
        finalAnimSet.playTogether(animators);
        finalAnimSet.setDuration(200L);
        finalAnimSet.setInterpolator(new AccelerateDecelerateInterpolator());
        finalAnimSet.addListener(new Animator.AnimatorListener() {
            @Override
            public final void onAnimationStart(Animator animation) {
                // Setting the flag at start defers any cleanup requested during the animation.
                PhotoDragController.this.isSwapping = true;
            }

            @Override
            public final void onAnimationCancel(Animator animation) {
                PhotoDragController.this.onSwapFinished();
            }

            @Override
            public final void onAnimationRepeat(Animator animation) {
                // no-op
            }

            @Override
            public final void onAnimationEnd(Animator animation) {
                // The flag must be cleared before onSwapFinished, or that call would return
                // without showing the view and removing the floating image.
                PhotoDragController.this.isSwapping = false;
                from.setVisibility(View.VISIBLE);
                to.setVisibility(View.VISIBLE);
                PhotoDragController.this.onSwapFinished();
                String parentFromA = fromParent.getViewParams().imageName;
                String parentToA = toParent.getViewParams().imageName;
                String parentFromC = fromParent.getViewParams().imageUrl;
                String parentToC = toParent.getViewParams().imageUrl;
                // Swaps image name and URL between the two parents, matching the photo data
                // already swapped.
                fromParent.getViewParams().imageName = parentToA;
                toParent.getViewParams().imageName = parentFromA;
                fromParent.getViewParams().imageUrl = parentToC;
                toParent.getViewParams().imageUrl = parentFromC;

                try {
                    // Each parent records the metadata of its own view's current mask helper; if
                    // either lookup throws, both are cleared.
                    MDPhotoEditHelper.MDImageMeta metaA = fromParent.getImageTouchView().getMaskHelper().imageMeta;
                    MDPhotoEditHelper.MDImageMeta metaB = toParent.getImageTouchView().getMaskHelper().imageMeta;
                    fromParent.getViewParams().imageMeta = metaA;
                    toParent.getViewParams().imageMeta = metaB;
                } catch (Exception e) {
                    e.printStackTrace();
                    fromParent.getViewParams().imageMeta = null;
                    toParent.getViewParams().imageMeta = null;
                }
                fromParent.refresh();
                toParent.refresh();
            }
        });
        finalAnimSet.start();
    }
}
