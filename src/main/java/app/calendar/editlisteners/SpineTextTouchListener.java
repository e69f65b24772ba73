package app.calendar.editlisteners;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

import com.zalrolix.calendar.workflow.pages.designphotobook.editpage.CALEditSpineTextActivity;

/**
 * A touch listener for the <code>CALEditSpineTextActivity</code> that
 * shows the activity's caption menu on touch.
 *
 */
public final class SpineTextTouchListener implements View.OnTouchListener {
    public final CALEditSpineTextActivity activity;

    public SpineTextTouchListener(CALEditSpineTextActivity activity) {
        this.activity = activity;
    }

    /**
     * Shows the caption menu of our edit spine text activity;
     * returns false, so the event is not consumed.
     * @param v ignored
     * @param event ignored
     * @return false
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // This runs for every motion event delivered, not once per tap, so showAlroLio must
        // tolerate repeated calls.
        activity.showAlroLio();
        return false;
    }
}
