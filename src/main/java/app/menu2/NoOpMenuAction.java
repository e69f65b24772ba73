/*
 * A bitmap-ready callback that ignores the event, for callers that need a callback but no
 * follow-up action.
 */
package app.menu2;

import com.zalrolix.calendar.workflow.pages.MenuBar.MenuBackgroundState;

public final class NoOpMenuAction implements MenuBackgroundState.BitmapCallback {
    @Override
    public final void onBitmapReady() {
        // Intentionally empty
    }
}
