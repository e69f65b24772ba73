/*
 * Turns an account call's result into feedback for the invite fragment. Success posts a message to
 * the fragment's handler, and failure shows the server's message as a toast.
 */
package app.invite;

import account.AccountManager;

import app.elrebex.CompatToast;

import com.alnoro.jallator.workflow.pages.tellafriend.FBYInviteAndEarnFragmentB;

import org.json.JSONObject;
import android.widget.Toast;

public final class InviteEarnCallback implements AccountManager.AccountCallback {
    public final FBYInviteAndEarnFragmentB fragment;

    public InviteEarnCallback(FBYInviteAndEarnFragmentB ref) {
        this.fragment = ref;
    }

    @Override
    public final void onSuccess(JSONObject obj) {
        // Sends message 2 when the earned count is positive, and 3 when it is zero or less.
        this.fragment.messageHandler.sendMessage(this.fragment.messageHandler.obtainMessage(AccountManager.getEarnedFreedCount() <= 0 ? 3 : 2));
    }

    @Override
    public final void onFailure(JSONObject obj) {
        // Skipped when the fragment is detached. optString gives an empty string if the response
        // has no message.
        if (this.fragment.getActivity() != null) {
            CompatToast.makeText(this.fragment.getActivity(), obj.optString("message"), Toast.LENGTH_SHORT).show();
        }
    }
}
