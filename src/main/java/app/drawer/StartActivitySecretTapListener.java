/*
 * Counts quick taps on a StartActivity view and opens the debug menu once enough arrive, keeping
 * the window start and tap count in the activity's startTimeMillis and resumeTimeMillis fields.
 */
package app.drawer;

import android.view.MotionEvent;
import android.view.View;

import com.alnoro.jallator.workflow.pages.home.StartActivity;

public final class StartActivitySecretTapListener implements View.OnTouchListener {
    public final StartActivity activity;

    public StartActivitySecretTapListener(StartActivity startActivity) {
        this.activity = startActivity;
    }

    @Override // android.view.View.OnTouchListener
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // 15 taps with no pause longer than 5 seconds trigger the hidden action.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            // The 5000 ms window runs from the tap that opened it, not from the previous tap; that
            // tap resets the count to 0, and the next 15 within the window open the menu.
            if (System.currentTimeMillis() - this.activity.startTimeMillis > 5000) {
                this.activity.startTimeMillis = System.currentTimeMillis();
                this.activity.resumeTimeMillis = 0L;
            } else {
                StartActivity startActivity = this.activity;
                long j = startActivity.resumeTimeMillis + 1;
                startActivity.resumeTimeMillis = j;
                if (j >= 15) {
                    this.activity.showDebugMenu(null);
                    this.activity.startTimeMillis = System.currentTimeMillis();
                    this.activity.resumeTimeMillis = 0L;
                }
            }
        }
        // Returning false leaves the touch unconsumed, so the view still gets its normal handling.
        return false;
    }
}
