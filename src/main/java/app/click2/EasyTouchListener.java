/*
 * Turns raw touch events on a calendar page view into single taps, double taps, long presses and
 * horizontal swipes, and passes the other events on to the page view's touch handler. onTouch runs
 * two passes over each event. The first detects taps and double taps from stored copies of the
 * last down and up. The second schedules or cancels long-press messages and measures swipe speed
 * when a finger lifts. A single tap is deferred as message 0 on the Handler until the double-tap
 * timeout ends, and a second down inside that window cancels it and marks a double tap, so all
 * timing state is shared between onTouch and handleMessage.
 */
package app.click2;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.TextView;

import app.core3.AppState;
import app.display.ScreenUtils;
import app.log.Logger;

import com.zalrolix.calendar.mode.CALCaptionModel;
import com.zalrolix.calendar.mode.CALBookCoverLayers;
import com.zalrolix.calendar.mode.CALPage;
import com.zalrolix.calendar.view.CALPageView;
import com.zalrolix.calendar.view.CALPageView.TouchHandler;
import com.zalrolix.calendar.workflow.pages.edit.CALImageTouchView;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 触摸监听
 */
public final class EasyTouchListener implements View.OnTouchListener {

    public final static String TAG = EasyTouchListener.class.getSimpleName();
    /**
     * System double-tap window in milliseconds, read once. It is both the delay before a deferred
     * single tap fires and the upper limit on the gap between the first up and the second down of
     * a double tap.
     */
    public final static int DOUBLE_TAP_TIMEOUT = ViewConfiguration.getDoubleTapTimeout();
    /**
     * Declared as the empty PageTouchListener but always cast to TouchHandler before use. The
     * constructor assigns a TouchHandler here, which compiles only because TouchHandler is a
     * subtype of PageTouchListener.
     */
    public PageTouchListener touchListener;
    /**
     * The view this listener serves. The second pass in onTouch calls getParent on it without a
     * null check, so the view must have a parent while events arrive.
     */
    public View touchView;
    /**
     * Carries the delayed gestures: what 0 is a deferred single tap, and 1 and 2 are long presses
     * posted at 600 and 1000 ms. The no-argument Handler constructor binds it to the Looper of the
     * thread that builds this listener, and its cases read the same fields onTouch writes.
     */
    public Handler messageHandler;
    /**
     * Empty type with no methods, so callers reach the handler only through the TouchHandler cast.
     */
    public interface PageTouchListener {}


    /**
     * Pooled copy of the latest ACTION_DOWN, recycled when the next down replaces it. Single taps,
     * long presses and the replay on the first large move all read their coordinates from it, and
     * a new down compares its position against this previous one.
     */
    public MotionEvent downEvent;
    /**
     * Copy of the up that ended the last in-slop tap, recycled when replaced; only its event time
     * is read, to measure the gap before the next down.
     */
    public MotionEvent lastUpEvent;


    /**
     * Screen position of the latest DOWN or POINTER_DOWN, compared with touchRawX and touchRawY by
     * hasMoved to cancel long presses.
     */
    public int downRawX;
    public int downRawY;
    /**
     * Screen position of the event being processed, set at the start of every onTouch call.
     */
    public int touchRawX;
    public int touchRawY;
    /**
     * Wall-clock time of the last down, used to decide whether an in-slop up is a quick tap held
     * for 250 ms or less. It is reset to zero after an up or when a second finger lands, which
     * makes the elapsed time far larger than 250.
     */
    public long downTimeMillis = 0;

    /**
     * View-local position of the last down, used for the 10 dp slop test on move and up and as the
     * double-tap location.
     */
    public float downPointX = 0;
    public float downPointY = 0;
    public boolean downPressed = false;

    /**
     * True from a down that qualifies as the second tap until the up that follows it; that up then
     * runs the double-tap branch instead of deferring a single tap.
     */
    public boolean doubleTapPending = false;


    /**
     * Largest squared distance in view pixels between the two downs of a double tap. Downs 60 px
     * right and 70 px down give 3600 + 4900 = 8500, under 10000, and qualify; 80 and 70 give 11300
     * and do not.
     */
    public int maxTapDistanceSquared = 100 * 100;
    /**
     * Time the last deferred single tap was acted on; a tap message arriving less than 600 ms
     * later is dropped.
     */
    public long lastClickTime = 0;
    /**
     * Set on each down so the first move beyond the slop replays downEvent to the touch handler
     * before the move itself; cleared after that replay or when a second finger lands.
     */
    public boolean firstMovePending = false;

    public EasyTouchListener(View view, TouchHandler listener) {

        new Handler();
        // Pending messages are removed whenever a new down arrives, so each case reads the
        // downEvent of the press that posted it.
        messageHandler = new Handler() {
            @Override
            public final void handleMessage(Message msg) {
                super.handleMessage(msg);
                // 0: 单击, 1 和 2: 长按
                switch (msg.what) {
                    // Unknown message codes are ignored.
                    default:

                    break;
                    case 0:
                        if (downEvent != null) {

                            // 600毫秒内重复的单击不再处理
                            if (System.currentTimeMillis() - lastClickTime < 600) {
                                // Returning here skips the lastClickTime update below. Example: a
                                // tap acted on at t = 1000 ms blocks messages until t = 1599; one
                                // at t = 1600 runs and moves the window on to 2200.
                                return;
                            }

                            System.out.println("SingleClicked--->>>");
                            if (touchListener != null) {
                                int x = (int) downEvent.getX();
                                int y = (int) downEvent.getY();
                                CALPageView pageView = ((TouchHandler) touchListener).getPageView();
                                // The labeled block lets every outcome jump straight to the
                                // lastClickTime update. The two flags are checked first, and each
                                // only logs when off.
                                singleTap:
                                if (!pageView.singleTapEnable) {
                                    Logger.d("CALPageView", "onSingleTap--->return, singleTapEnable = " + pageView.singleTapEnable);
                                } else if (!pageView.touchEnable) {
                                    Logger.d("CALPageView", "onSingleTap--->return, touchEnable = " + pageView.touchEnable);
                                } else {
                                    CALPage page = pageView.page;
                                    if (page == null) {
                                        // A page view without a page skips all hit tests and
                                        // dispatch but still starts a new 600 ms window.
                                        break singleTap;
                                    }
                                    // Hit tests against template items run only when the page has
                                    // a template; without one the tap goes straight to the
                                    // image-view lookup further down.
                                    if (page.getTemplate() != null) {
                                        // The caption map is copied so that adding the dedication
                                        // entry leaves the page view's own map unchanged. The
                                        // dedication view joins only while it is a direct child of
                                        // this page view.
                                        HashMap<String, View> captionViews = new HashMap<>(pageView.captionViews);
                                        View dedicationView = pageView.dedicationView;
                                        if (dedicationView != null && pageView.equals(dedicationView.getParent())) {
                                            captionViews.put("dedication", pageView.dedicationView);
                                        }

                                        // 查找被点击的文字
                                        String captionKey = null;
                                        // Each of the three hit tests uses strict bounds, so a tap
                                        // exactly on a view edge misses it. Each keeps the first
                                        // match in HashMap order, and stacking among the three
                                        // kinds is settled later from the template's z-order.
                                        if (captionViews.size() > 0) {
                                            for (Map.Entry<String, View> entry : captionViews.entrySet()) {
                                                View value = (TextView) entry.getValue();
                                                // Child layout bounds are in the page view's
                                                // coordinates, the same space as downEvent's getX
                                                // and getY.
                                                if (x > value.getLeft() && x < value.getRight() && y > value.getTop() && y < value.getBottom()) {
                                                    Logger.d("WDPageView", "onClick caption");
                                                    captionKey = entry.getKey().toString();
                                                    break;
                                                }
                                            }
                                        }

                                        // 查找被点击的图形
                                        HashMap<String, ImageView> graphicViews = pageView.graphicViews;
                                        String graphicKey = null;
                                        if (graphicViews != null && graphicViews.size() > 0) {
                                            for (Map.Entry<String, ImageView> entry : pageView.graphicViews.entrySet()) {
                                                View value = entry.getValue();
                                                if (x > value.getLeft() && x < value.getRight() && y > value.getTop() && y < value.getBottom()) {
                                                    Logger.d("WDPageView", "onClick isClickGraphic");
                                                    graphicKey = entry.getKey();
                                                    break;
                                                }
                                            }
                                        }

                                        // Layer keys for the page's layout mode. The walk below
                                        // starts from the last entry, so that entry counts as the
                                        // topmost layer.
                                        List layerKeys = pageView.getWDPage().getTemplate().getZOrder(pageView.page.layoutMode);

                                        // 查找被点击的照片
                                        HashMap<String, ImageView> photoViews = pageView.photoViews;
                                        String photoKey = null;
                                        if (photoViews != null && photoViews.size() > 0) {
                                            for (Map.Entry<String, ImageView> entry : pageView.photoViews.entrySet()) {
                                                View value = entry.getValue();
                                                if (x > value.getLeft() && x < value.getRight() && y > value.getTop() && y < value.getBottom()) {
                                                    Logger.d("WDPageView", "onClick isClickPhoto");
                                                    photoKey = entry.getKey();
                                                    break;
                                                }
                                            }
                                        }

                                        boolean handled = false;
                                        // A dedication hit goes to the listener before the layer
                                        // walk. Only a true return ends the tap here; otherwise
                                        // the layer walk and image lookup still run.
                                        if (pageView.page.hasDedication) {
                                            if (TextUtils.equals(captionKey, "dedication")) {
                                                handled = pageView.pageListener != null && pageView.pageListener.onCaptionClicked(pageView, pageView.page.getDedicationSlot());
                                            }
                                            if (handled) {
                                                break singleTap;
                                            }
                                        }

                                        // 从最上层开始判断点击的是哪一层
                                        boolean photoClicked = false;
                                        if (layerKeys != null) {
                                            // Stops at the first layer that claims the tap. A
                                            // photo hit stops the walk but sets photoClicked so
                                            // the image branch still runs, while a graphic or
                                            // caption whose listener returns false lets lower
                                            // layers be tried.
                                            for (int index = layerKeys.size() - 1; index >= 0; index--) {
                                                String layerKey = (String) layerKeys.get(index);
                                                if (TextUtils.equals(photoKey, layerKey)) {
                                                    photoClicked = true;
                                                    handled = true;
                                                    break;
                                                }
                                                if (TextUtils.equals(graphicKey, layerKey)) {
                                                    // If no graphic is found for the slot, this layer is
                                                    // passed over, and because of the else-if the
                                                    // caption test is not tried for it.
                                                    CALBookCoverLayers graphic = pageView.getWDPage().findRasterBySlot(graphicKey);
                                                    if (graphic != null) {
                                                        PageEventListener listener = pageView.pageListener;
                                                        if (listener != null) {
                                                            handled = listener.onSentimentClicked(graphic);
                                                        }
                                                        if (handled) {
                                                            break;
                                                        }
                                                    }
                                                } else if (TextUtils.equals(captionKey, layerKey)) {
                                                    // Without a listener, caption types 5 and 2 leave
                                                    // handled false, so a tap on them falls through to
                                                    // the image lookup.
                                                    CALCaptionModel caption = pageView.page.findTemplateItem(captionKey);
                                                    if (caption != null) {
                                                        // This value only stands when there is no
                                                        // pageListener; otherwise the listener's return
                                                        // value replaces it.
                                                        if (caption.type != 5 && caption.type != 2) {
                                                            handled = true;
                                                        }
                                                    }
                                                    // The listener is called even when no caption model
                                                    // was found, and its result overrides the type-based
                                                    // value.
                                                    PageEventListener listener = pageView.pageListener;
                                                    if (listener != null) {
                                                        handled = listener.onCaptionClicked(pageView, caption);
                                                    }
                                                    if (handled) {
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                        // Ends the tap only for a handled caption or graphic.
                                        // Example: a photo lying under a caption whose listener
                                        // returned false arrives here with photoClicked true and
                                        // goes on to select the photo.
                                        if (!photoClicked && handled) {
                                            break singleTap;
                                        }
                                    }

                                    // Stored on the page view and read back through that field in
                                    // every step below.
                                    pageView.m_gesture_imageView = pageView.findImageViewAt(x, y);
                                    CALPage.PageType pageType;
                                    // Only logs; flow continues, and the branches below handle a
                                    // null image view.
                                    if (pageView.m_gesture_imageView == null
                                            && (pageType = pageView.page.pageType) != CALPage.PageType.CoverFront
                                            && pageType != CALPage.PageType.CoverRear
                                            && pageType != CALPage.PageType.CoverRearBack
                                            && pageType != CALPage.PageType.CoverFrontBack) {
                                        Logger.e("CALPageView", "onSingleTap--->return, m_gesture_imageView == null");
                                    }
                                    CALImageTouchView imageView = pageView.m_gesture_imageView;
                                    if (imageView != null) {
                                        // A new change listener is installed on every tap, passing
                                        // image edits to the page listener's onEditFinished.
                                        imageView.setImageChangeListener(() -> {
                                            if (pageView.pageListener != null) {
                                                pageView.pageListener.onEditFinished();
                                            }
                                        });
                                    }
                                    // Front and rear covers that are not photo covers, plus
                                    // CoverFrontBack and CoverRearBack pages, skip the image
                                    // branch. They go to the generic onPageClicked below, with the page
                                    // view itself when no image was hit.
                                    if (pageView.page.pageType != CALPage.PageType.CoverFront || pageView.page.isPhotoCover()) {
                                        if (pageView.page.pageType != CALPage.PageType.CoverRear || pageView.page.isPhotoCover()) {
                                            CALPage editPage = pageView.page;
                                            CALPage.PageType editPageType = editPage.pageType;
                                            if (editPageType != CALPage.PageType.CoverFrontBack && editPageType != CALPage.PageType.CoverRearBack) {
                                                CALImageTouchView gestureView = pageView.m_gesture_imageView;
                                                if (gestureView != null) {
                                                    // Marks this page as the active page on its ixriTra
                                                    // object and records the tapped photo before the
                                                    // selection changes.
                                                    editPage.ixriTra.activePage = editPage;
                                                    editPage.currentPhoto = gestureView.getPhoto();
                                                    View tagView = pageView.m_gesture_imageView;
                                                    String tag = tagView != null ? (String) tagView.getTag() : null;
                                                    // A tap on the photo whose tag matches the selected
                                                    // slot's caption clears the selection without
                                                    // calling onPageClicked, so a second single tap on a
                                                    // selected photo toggles it off.
                                                    if (pageView.selectedSlot != null && TextUtils.equals(tag, pageView.selectedSlot.caption)) {
                                                        pageView.clearSelection();
                                                        pageView.invalidate();
                                                        break singleTap;
                                                    }
                                                    // Otherwise the photo is selected and reported to
                                                    // onPageClicked with the image view as target and
                                                    // true as the last argument.
                                                    pageView.selectPhotoView(pageView.m_gesture_imageView);
                                                    if (pageView.pageListener != null) {
                                                        pageView.pageListener.onPageClicked(pageView, pageView.m_gesture_imageView, false, true);
                                                    }
                                                    break singleTap;
                                                }
                                                // No image under the tap on a non-cover page: the
                                                // page view itself is reported, with false as the
                                                // last argument.
                                                System.out.println("Error!!! WDPageView.onSingleTap--->>>m_gesture_imageView==null");
                                                if (pageView.pageListener != null) {
                                                    pageView.pageListener.onPageClicked(pageView, pageView, false, false);
                                                }
                                                break singleTap;
                                            }
                                        }
                                    }
                                    // Path for the cover cases that skip the image branch. The
                                    // target is the hit image view if there is one, else the page
                                    // view, and the last argument is true only when an image view
                                    // was hit.
                                    CALImageTouchView tappedView = pageView.m_gesture_imageView;
                                    CALPage tappedPage = pageView.page;
                                    tappedPage.ixriTra.activePage = tappedPage;
                                    PageEventListener listener = pageView.pageListener;
                                    if (listener != null) {
                                        listener.onPageClicked(pageView, tappedView != null ? tappedView : pageView, false, tappedView != null);
                                    }
                                }
                            }

                            // Reached after the tap logic finishes or leaves through the labeled
                            // break, starting the next 600 ms window.
                            lastClickTime = System.currentTimeMillis();
                        }

                        break;
                    case 1:
                        // First long-press stage, 600 ms after a single-finger down. The handler
                        // gets the stored down before onLongPress, and message 2 is removed so the
                        // same press is not reported again at 1000 ms.
                        if (touchListener != null) {

                            ((TouchHandler) touchListener).setLastEvent(downEvent);


                            ((TouchHandler) touchListener).onLongPress((int) downEvent.getX(), (int) downEvent.getY());

                            if (hasMessages(2)) {
                                this.removeMessages(2);
                            }
                        }
                        break;

                    case 2:
                        // Second long-press stage, posted for 1000 ms after the down. It makes the
                        // same two calls as message 1 and also logs the page view's longTapEnable
                        // flag.
                        if (touchListener != null) {
                            ((TouchHandler) touchListener).setLastEvent(downEvent);
                            int x = (int) downEvent.getX();
                            int y = (int) downEvent.getY();
                            Logger.d("CALPageView",
                                    "onLongPress_L--->longTapEnable = " + ((TouchHandler) touchListener).getPageView().longTapEnable);
                            ((TouchHandler) touchListener).onLongPress(x, y);
                        }
                        break;
                }
            }
        };


        // The Handler's cases read these fields when a message runs, not when the Handler is
        // built.
        touchView = view;
        touchListener = listener;
    }

    /**
     * Each axis is tested alone against 30 raw pixels. A move of 20 px across and 25 px down is
     * about 32 px on the diagonal and still counts as not moved.
     */
    public final boolean hasMoved() {

        if (Math.abs(downRawX - touchRawX) > 30 || Math.abs(downRawY - touchRawY) > 30) {
            return true;
        }
        return false;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public final boolean onTouch(View view, MotionEvent event) {

        // Captured first so that hasMoved in the second pass sees this event's position.
        touchRawX = (int) event.getRawX();
        touchRawY = (int) event.getRawY();


        System.out.println("EasyTouchListener - onTouch--->>> count = " + event.getPointerCount());


        // Masking drops the pointer index bits, so a second finger's down or up reads as
        // ACTION_POINTER_DOWN or ACTION_POINTER_UP whichever pointer it is.
        int action = event.getAction() & MotionEvent.ACTION_MASK;

        // While a gesture is in progress the parent is told not to intercept, so a scrolling
        // ancestor cannot take it over; a cancel hands control back.
        if (touchView != null && touchView.getParent() != null) {
            if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_MOVE
                    || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) {
                touchView.getParent().requestDisallowInterceptTouchEvent(true);
            } else if (action == MotionEvent.ACTION_CANCEL) {
                touchView.getParent().requestDisallowInterceptTouchEvent(false);
            }
        }



        //单拖双击处理
        touchHandling:
        if (action == MotionEvent.ACTION_DOWN) {

            // A new down always cancels the deferred single tap. If one was pending, the gap since
            // the last up is between 40 ms and DOUBLE_TAP_TIMEOUT, and this down is within 100 px
            // of the previous one, the press becomes the second half of a double tap.
            boolean hasPendingTap = messageHandler.hasMessages(0);
            if (hasPendingTap) {
                messageHandler.removeMessages(0);
            }
            boolean sloppyUp = false;
            if (downEvent == null || lastUpEvent == null || !hasPendingTap) {
                sloppyUp = false;
            } else if ((event.getEventTime() - lastUpEvent.getEventTime()) <= DOUBLE_TAP_TIMEOUT && (event.getEventTime() - lastUpEvent.getEventTime()) >= 40) {
                // Measured against the previous down, because downEvent is replaced only after
                // this test.
                int deltaX = (int) downEvent.getX() - (int) event.getX();
                int deltaY = (int) downEvent.getY() - (int) event.getY();
                sloppyUp = (deltaX * deltaX + deltaY * deltaY < maxTapDistanceSquared);
            } else {
                sloppyUp = false;
            }

            if (sloppyUp) {
                doubleTapPending = true;
            } else {
                doubleTapPending = false;
            }

            // The stored copy is recycled before a new one is obtained, since the framework's own
            // event object is not kept after dispatch.
            if (downEvent != null) {
                downEvent.recycle();
            }
            downEvent = MotionEvent.obtain(event);

            firstMovePending = true;

            downTimeMillis = System.currentTimeMillis();
            downPointX = event.getX();
            downPointY = event.getY();

            downPressed = true;

            Logger.d(TAG, String.format("Action:%s, downPressed:%s", "down", downPressed));

        } else {
            // An up within 10 dp of the down is a tap. The slop is converted from dp on each
            // event, so it scales with screen density.
            if (action == MotionEvent.ACTION_UP) {
                float dx = downPointX;
                float dy = downPointY;//保存按下去的点坐标

                float ux = event.getX();
                float uy = event.getY();//保存抬起的点坐标

                // Example: down at (100, 100) and up at (106, 108) are 10 px apart; where 10 dp is
                // 20 px, 10 < 20 and this is a tap.
                float distance = (float) Math.sqrt((ux - dx) * (ux - dx) + (uy - dy) * (uy - dy));
                float touch_slop = ScreenUtils.dipToPixels(AppState.getApplication(), 10);

                //如果移动距离在一定范围内则捕获此次事件
                if (distance < touch_slop) {

                    MotionEvent clickEvent = MotionEvent.obtain(event);

                    // The second up of a double tap is handled here at once, and no single-tap
                    // message is posted for it.
                    if (doubleTapPending) {//如果DoubleTap事件正在等待处理，则直接捕获此次事件

                        System.out.println("DoubleClicked--->>>");

                        if (touchListener != null) {
                            // Uses the second down's position, which is held in downPointX and
                            // downPointY.
                            int tapX = (int) downPointX;
                            int tapY = (int) downPointY;
                            CALPageView pageView = ((TouchHandler) touchListener).getPageView();
                            doubleTap:
                            if (!pageView.doubleTapEnable) {
                                Logger.d("CALPageView", "onDoubleTap--->return, doubleTapEnable = " + pageView.doubleTapEnable);
                            } else if (!pageView.touchEnable) {
                                Logger.d("CALPageView", "onDoubleTap--->return, touchEnable = " + pageView.touchEnable);
                            } else {
                                pageView.m_gesture_imageView = pageView.findImageViewAt(tapX, tapY);
                                CALImageTouchView tappedView = pageView.m_gesture_imageView;
                                // Read as (hit image with a photo) or (single-photo page), so a
                                // single-photo page qualifies even when the tap missed every image
                                // view.
                                if (tappedView != null && tappedView.getPhoto() != null || pageView.page.isSinglePhotoPage()) {
                                    CALPage page = pageView.page;
                                    if (page != null && page.isSinglePhotoPage()) {
                                        // On single-photo pages the page view's own gesture image
                                        // view replaces the hit-test result, and the double tap
                                        // stops if there is none.
                                        pageView.m_gesture_imageView = pageView.getM_gesture_imageView();
                                        if (pageView.m_gesture_imageView == null) {
                                            Logger.e("CALPageView", "onDoubleTap: gesture image view is NULL");
                                            break doubleTap;
                                        }
                                    }
                                    CALPage editPage = pageView.page;
                                    editPage.ixriTra.activePage = editPage;
                                    editPage.currentPhoto = pageView.m_gesture_imageView.getPhoto();
                                    // An image with a tapped listener has its touch listener
                                    // removed and the double tap goes to onPageDoubleClicked;
                                    // otherwise the image toggles its own zoom.
                                    if (pageView.m_gesture_imageView.getOnImageTappedListener() != null) {
                                        CALImageTouchView imageView = pageView.m_gesture_imageView;
                                        imageView.setOnTouchListener(null);
                                        PageEventListener listener = pageView.pageListener;
                                        if (listener != null) {
                                            listener.onPageDoubleClicked(pageView, imageView);
                                        }
                                    } else {
                                        pageView.m_gesture_imageView.toggleZoom();
                                    }
                                    if (pageView.selectedSlot != null) {
                                        pageView.clearSelection();
                                        pageView.invalidate();
                                    }
                                    pageView.m_gesture_imageView.performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK);
                                } else {
                                    System.out.println("Error!!! WDPageView.onDoubleTap--->>>m_gesture_imageView==null");
                                }
                            }


                            ((TouchHandler) touchListener).setLastEvent(event);
                        }

                        Logger.d(TAG, String.format("Action1:%s, downPressed:%s, ", "up", downPressed));

                    } else {

                        // A tap lifted within 250 ms of its down is deferred, and message 0 fires
                        // DOUBLE_TAP_TIMEOUT later unless another down cancels it. Example with a
                        // 300 ms timeout: a tap lifted 200 ms after its down is acted on 300 ms
                        // after the lift.
                        if ((System.currentTimeMillis() - downTimeMillis) <= 250) {

                            //如果在250毫秒内抬起则发起一个延迟Msg
                            Message msg = Message.obtain();
                            int key = 0;
                            msg.what = key;

                            clickEvent = MotionEvent.obtain(event);

                            messageHandler.removeMessages(key);
                            messageHandler.sendEmptyMessageDelayed(key, DOUBLE_TAP_TIMEOUT);
                            downTimeMillis = 0;
                            downPressed = false;

                            Logger.d(TAG, String.format("Action2:%s, downPressed:%s", "up", downPressed));
                        } else {


                            // An in-slop up held longer than 250 ms posts no tap; the up only goes
                            // to the touch handler.
                            Logger.d(TAG, String.format("Action4:%s, downPressed:%s", "up", downPressed));


                            if (touchListener != null) {
                                ((TouchHandler) touchListener).setLastEvent(event);

                            }
                        }
                    }

                    // The copy made for this tap becomes lastUpEvent, and all tap state is reset
                    // so the next down starts fresh. The labeled break skips the forwarding below.
                    if (lastUpEvent != null) {
                        lastUpEvent.recycle();
                    }
                    lastUpEvent = clickEvent;

                    doubleTapPending = false;
                    downTimeMillis = 0;
                    downPressed = false;
                    break touchHandling;
                }
            }
            // A move inside the slop falls through to the final else and is passed on as is. The
            // first move beyond it is preceded by the stored down, so the handler sees the gesture
            // start at the original point.
            if (action == MotionEvent.ACTION_MOVE) {
                float dx = downPointX;
                float dy = downPointY;//保存按下去的点坐标

                float ux = event.getX();
                float uy = event.getY();

                float distance = (float) Math.sqrt((ux - dx) * (ux - dx) + (uy - dy) * (uy - dy));
                float touch_slop = ScreenUtils.dipToPixels(AppState.getApplication(), 10);
                if (distance > touch_slop) {
                    if (touchListener != null) {
                        if (firstMovePending) {
                            ((TouchHandler) touchListener).setLastEvent(downEvent);
                            firstMovePending = false;
                        }
                        ((TouchHandler) touchListener).setLastEvent(event);
                    }
                    break touchHandling;
                }
            }
            // A second finger ends any tap, because cleared timing keeps its up from counting as
            // quick. The handler receives the stored down and then this event to begin a
            // multi-touch gesture.
            if (action == MotionEvent.ACTION_POINTER_DOWN) {

                downTimeMillis = 0;
                downPressed = false;

                firstMovePending = false;

                if (touchListener != null) {

                    ((TouchHandler) touchListener).setLastEvent(downEvent);

                    ((TouchHandler) touchListener).setLastEvent(event);
                }

            } else if (touchListener != null) {
                ((TouchHandler) touchListener).setLastEvent(event);
            }
        }


        //长按响应处理
        int actionType = event.getAction() & MotionEvent.ACTION_MASK;
        // Second pass on every event, separate from the tap pass: it schedules and cancels the
        // long-press messages and detects swipes when a finger lifts.
        switch (actionType) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                touchView.getParent().requestDisallowInterceptTouchEvent(true);
                // DOWN and POINTER_DOWN both reset the long-press origin and the swipe start, so a
                // second finger restarts swipe timing from pointer index 0's x.
                downRawX = (int) event.getRawX();
                downRawY = (int) event.getRawY();
                downX = (int) event.getX();

                event.getY();

                downTime = Calendar.getInstance().getTimeInMillis();
                // Pending long presses from an earlier down are dropped. New ones are posted only
                // for a single-finger ACTION_DOWN, so a second finger cancels a long press without
                // scheduling another.
                if (messageHandler.hasMessages(1)) {
                    messageHandler.removeMessages(1);
                }

                if (messageHandler.hasMessages(2)) {
                    messageHandler.removeMessages(2);
                }

                //手指按下的持续事件超过600毫秒算为长按
                if (actionType == MotionEvent.ACTION_DOWN && event.getPointerCount() == 1) {
                    messageHandler.sendEmptyMessageDelayed(1, 600);
                    messageHandler.sendEmptyMessageDelayed(2, 1000);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                touchView.getParent().requestDisallowInterceptTouchEvent(true);

                // Moving more than 30 raw pixels on either axis cancels both long-press stages.
                if (hasMoved()) {
                    if (messageHandler.hasMessages(1)) {
                        messageHandler.removeMessages(1);
                    }
                    if (messageHandler.hasMessages(2)) {
                        messageHandler.removeMessages(2);
                    }
                }
                break;
            // A finger lifting while another stays down is also measured as a possible swipe.
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:

                touchView.getParent().requestDisallowInterceptTouchEvent(true);
                // Held time since the last down. Pending stages are removed for a lift within 600
                // ms or after a move; a still finger lifted later leaves them untouched.
                long temp = Calendar.getInstance().getTimeInMillis() - downTime;
                if (!hasMoved()) {
                    if (temp <= 600) {
                        if (messageHandler.hasMessages(1)) {
                            messageHandler.removeMessages(1);
                        }
                        if (messageHandler.hasMessages(2)) {
                            messageHandler.removeMessages(2);
                        }
                    }
                } else {
                    if (messageHandler.hasMessages(1)) {
                        messageHandler.removeMessages(1);
                    }
                    if (messageHandler.hasMessages(2)) {
                        messageHandler.removeMessages(2);
                    }
                }
                //判断是否发生左右滑动
                float Xup = event.getX();
                // Horizontal speed in view pixels per second, positive when moving left. Example:
                // downX 500, lift at 300 after 200 ms gives (500 - 300) / 200 * 1000 = 1000, above
                // 800, and the 200 px travel is over 100, so the next page index is reported.
                float swipevlog = (downX - Xup) / temp * 1000;

                if (Math.abs(swipevlog) > 800) {
                    // Leftward travel over 100 px reports the following page index and rightward
                    // travel the preceding one, each only when swipeEnable and touchEnable are on.
                    if ((downX - event.getX()) > 100) {
                        if (touchListener != null) {
                            CALPageView pageView = ((TouchHandler) touchListener).getPageView();
                            if (!pageView.swipeEnable) {
                                Logger.d("CALPageView", "onPageLeftSwipe--->return, swipeEnable = " + pageView.swipeEnable);
                            } else if (!pageView.touchEnable) {
                                Logger.d("CALPageView", "onPageLeftSwipe--->return, touchEnable = " + pageView.touchEnable);
                            } else {
                                PageEventListener listener = pageView.pageListener;
                                if (listener != null) {
                                    listener.onPageIndexChanged(pageView.getPageIndex() + 1);
                                }
                            }
                        }
                    }
                    if ((Xup - downX) > 100) {
                        if (touchListener != null) {
                            CALPageView pageView = ((TouchHandler) touchListener).getPageView();
                            if (!pageView.swipeEnable) {
                                Logger.d("CALPageView", "onPageRightSwipe--->return, swipeEnable = " + pageView.swipeEnable);
                            } else if (!pageView.touchEnable) {
                                Logger.d("CALPageView", "onPageRightSwipe--->return, touchEnable = " + pageView.touchEnable);
                            } else {
                                PageEventListener listener = pageView.pageListener;
                                if (listener != null) {
                                    listener.onPageIndexChanged(pageView.getPageIndex() - 1);
                                }
                            }
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                System.out.println("EasyTouchListener - onTouch--->>>ACTION_CANCEL count = " + event.getPointerCount());


                // Hands interception back to the parent so an ancestor can handle later events.
                if (touchView.getParent() != null) {
                    touchView.getParent().requestDisallowInterceptTouchEvent(false);
                }

                break;

        }

        // Every event is consumed, so the view keeps receiving the rest of each gesture even when
        // nothing above acted on it.
        return true;
    }

    //长按事件监听
    public int downX = 0;
    /**
     * Time of the last DOWN or POINTER_DOWN, read from Calendar; with downX it drives the
     * long-press and swipe pass.
     */
    public long downTime;




    // 用前两个触点生成一个双指事件
    public static MotionEvent generateMutliTouchEvent(MotionEvent ev) {
        // Only pointer-down, pointer-up and move events are rebuilt; any other action returns
        // null.
        int actionType = ev.getAction() & MotionEvent.ACTION_MASK;
        if (actionType != MotionEvent.ACTION_POINTER_DOWN && actionType != MotionEvent.ACTION_POINTER_UP && actionType != MotionEvent.ACTION_MOVE) return null;

        MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[2];
        // Exceptions while copying are printed and swallowed, and the event is then built from
        // whatever the arrays hold.
        try {
            MotionEvent.PointerProperties pp1 = new MotionEvent.PointerProperties();
            MotionEvent.PointerProperties pp2 = new MotionEvent.PointerProperties();
            pp[0] = pp1;
            pp[1] = pp2;
            ev.getPointerProperties(0, pp1);
            ev.getPointerProperties(1, pp[1]);

            MotionEvent.PointerCoords pc1 = new MotionEvent.PointerCoords();
            MotionEvent.PointerCoords pc2 = new MotionEvent.PointerCoords();
            pc[0] = pc1;
            pc[1] = pc2;
            ev.getPointerCoords(0, pc1);
            ev.getPointerCoords(1, pc[1]);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Builds a new two-pointer event with the current uptime as both down and event time. The
        // masked action drops any pointer index, and meta state, buttons, device, edge flags,
        // source and flags are zero with precision 1. The obtained event belongs to the caller.
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                actionType, 2, pp, pc, 0,
                0, 1, 1,
                0, 0, 0, 0);
    }

}
