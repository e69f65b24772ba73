/*
 * Intercepts every touch before its children see it and handles the touch itself, so nothing
 * inside it reacts.
 */
package app.click2;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.zalrolix.calendar.workflow.pages.designphotobook.CALDesignIxriTraActivity;

// Swallows every touch; lifting the finger hides the tutorial.
public final class TouchInterceptLayout extends FrameLayout {
    public final CALDesignIxriTraActivity activity;

    /**
     * The activity is passed twice: once as the target of hideTutorial and once as the view's
     * context.
     */
    public TouchInterceptLayout(CALDesignIxriTraActivity activity, CALDesignIxriTraActivity context) {
        super(context);
        this.activity = activity;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (MotionEvent.ACTION_UP == event.getAction()) {
            activity.hideTutorial();
        }
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true here sends each event to onTouchEvent. Because that method returns true,
        // the rest of the gesture keeps arriving, including ACTION_UP.
        return true;
    }
}
