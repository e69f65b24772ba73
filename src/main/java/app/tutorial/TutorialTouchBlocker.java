/*
 * Catches every touch over the tutorial before its children can see it, and ends the tutorial when
 * a finger lifts; dismiss then removes this view from its parent.
 */
package app.tutorial;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/*
 * 覆盖在界面上方，拦截所有触摸事件，手指抬起时关闭教程
 */
  public final class TutorialTouchBlocker extends FrameLayout {

    public final TutorialOverlay tutorial;

    public TutorialTouchBlocker(TutorialOverlay tutorial, Activity activity) {
        super(activity);
        this.tutorial = tutorial;
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        return true;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Down and move events are consumed too, so the same gesture's ACTION_UP still reaches
        // this view.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            tutorial.dismiss();
        }
        return true;
    }
}
