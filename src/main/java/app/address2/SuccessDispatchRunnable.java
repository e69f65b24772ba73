/*
 * Completion action for the UpdateAddressCallback address insert: once the rows are written, it
 * forwards the original server response to the parent's wrapped callback, on the main thread where
 * the insert is observed.
 */
package app.address2;

import org.json.JSONObject;

public final class SuccessDispatchRunnable implements io.reactivex.rxjava3.functions.Action {
    public final UpdateAddressCallback parent;
    public final JSONObject response;

    public SuccessDispatchRunnable(UpdateAddressCallback updateAddressCallback, JSONObject jsonObject) {
        this.parent = updateAddressCallback;
        this.response = jsonObject;
    }

    @Override
    public final void run() {
        this.parent.callback.onSuccess(this.response);
    }
}
