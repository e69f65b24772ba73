/*
 * Keeps a reference to the start screen for the rating prompt's user-choice listener.
 */
package app.drawer;

import com.alnoro.jallator.workflow.pages.home.StartActivity;

public final class RateMePromptListener implements com.kopfgeldjaeger.ratememaybe.RateMeMaybe.OnRMMUserChoiceListener {
    public final StartActivity activity;

    public RateMePromptListener(StartActivity activity) {
        this.activity = activity;
    }
}
