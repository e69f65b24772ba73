/*
 * Forwards touches from a parent area to a delegate view, scaling pointer coordinates by the ratio
 * of the delegate's size to the touch bounds. A copy of the bounds widened by the touch slop
 * decides whether a multi-pointer up, move or pointer-up still counts as a hit. The pressed flag
 * carries state between events: a down or a second pointer's down sets it, and a cancel clears it.
 * Up, move and cancel are passed on only while the flag is set.
 */
package app.upsell4;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewConfiguration;

public final class ExpandedTouchDelegate extends TouchDelegate {
    public View delegateView;
    public Rect expandedBounds;
    public boolean pressed;
    public int touchSlop;
    public Rect bounds;

    public ExpandedTouchDelegate(Rect bounds, View delegateView) {
        super(bounds, delegateView);
        this.bounds = bounds;
        this.touchSlop = ViewConfiguration.get(delegateView.getContext()).getScaledTouchSlop();
        this.expandedBounds = new Rect(this.bounds);
        // Negative insets grow the rect by the touch slop on every side: bounds (0,0,100,50) with
        // a slop of 8 become (-8,-8,108,58).
        this.expandedBounds.inset(-this.touchSlop, -this.touchSlop);
        this.delegateView = delegateView;
    }

    @Override // android.view.TouchDelegate
    public final boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        boolean handled = false;
        boolean sendToDelegate = true;
        boolean hit = true;
        switch (event.getAction() & 0xff) {
            case 0:
                this.pressed = true;
                break;
            case 1:
            case 2:
            case 6:
                boolean wasPressed = this.pressed;
                // Single-pointer gestures always count as hits. With two or more pointers, pointer
                // index 0, which supplies x and y, must stay inside the widened bounds.
                hit = !wasPressed || this.expandedBounds.contains(x, y) || event.getPointerCount() <= 1;
                sendToDelegate = wasPressed;
                break;
            case 3:
                sendToDelegate = this.pressed;
                this.pressed = false;
                break;
            case 5:
                this.pressed = true;
                break;
            default:
                sendToDelegate = false;
                break;
        }
        if (sendToDelegate) {
            View delegate = this.delegateView;
            if (hit) {
                // Map pointer coordinates from the touch bounds onto the delegate view's size.
                float widthScale = (1.0f * delegate.getWidth()) / this.bounds.width();
                float heightScale = (1.0f * delegate.getHeight()) / this.bounds.height();
                MotionEvent.PointerProperties[] pointerPrority = new MotionEvent.PointerProperties[event.getPointerCount()];
                MotionEvent.PointerCoords[] pointerCoord = new MotionEvent.PointerCoords[event.getPointerCount()];
                int i = 0;
                while (i < event.getPointerCount()) {
                    MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
                    event.getPointerProperties(i, properties);
                    MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
                    event.getPointerCoords(i, coords);
                    coords.x *= widthScale;
                    coords.y *= heightScale;
                    pointerPrority[i] = properties;
                    pointerCoord[i] = coords;
                    i++;
                }
                MotionEvent fixEvent = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), event.getAction(), event.getPointerCount(), pointerPrority, pointerCoord, event.getMetaState(), event.getButtonState(), event.getXPrecision(), event.getYPrecision(), event.getDeviceId(), event.getEdgeFlags(), event.getSource(), event.getFlags());
                handled = delegate.dispatchTouchEvent(fixEvent);
                // The copy comes from MotionEvent's pool, so it is recycled once the delegate has
                // handled it.
                fixEvent.recycle();
            } else {
                // A miss is moved to twice the slop above and to the left of the origin, outside
                // the delegate, so the delegate sees the pointer as having left it.
                event.setLocation(-(this.touchSlop * 2), -(this.touchSlop * 2));
                handled = delegate.dispatchTouchEvent(event);
            }
        }
        return handled;
    }
}
