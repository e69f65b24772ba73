/*
 * Resolver for a future that completes when the session reports a given update id. It registers a
 * listener that carries the future's completer together with the id.
 */
package app.dispatch2;

import androidx.concurrent.futures.CallbackToFutureAdapter;

public final class SessionUpdateIdCallback implements CallbackToFutureAdapter.Resolver {
    public final LayoutGenerator session;
    public final long sessionUpdateId;

    public SessionUpdateIdCallback(LayoutGenerator layoutGenerator, long j) {
        this.session = layoutGenerator;
        this.sessionUpdateId = j;
    }

    @Override
    public final String attachCompleter(CallbackToFutureAdapter.Completer completer) {
        this.session.addCaptureResultListener(new RedeemRewardCallback(this.sessionUpdateId, completer));
        // The returned string is a debug tag; for example, id 42 gives
        // "waitForSessionUpdateId:42".
        return "waitForSessionUpdateId:" + this.sessionUpdateId;
    }
}
