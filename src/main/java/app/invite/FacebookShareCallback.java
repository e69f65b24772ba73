/*
 * Reports Facebook share errors to the share activity's message handler. Success and cancel are
 * ignored.
 */
package app.invite;

import android.os.Bundle;
import android.os.Message;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.alnoro.jallator.workflow.pages.tellafriend.WDShareActivity;

public final class FacebookShareCallback implements FacebookCallback<Sharer.Result> {
    public final WDShareActivity activity;

    public FacebookShareCallback(WDShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(Sharer.Result result) {
    }

    @Override
    public final void onCancel() {
    }

    @Override
    public final void onError(FacebookException error) {
        // Errors arrive as message 1. The error text goes into the data bundle under the key
        // exception only when the error has one, so the handler may see no such key.
        Message msg = this.activity.messageHandler.obtainMessage(1);
        String exc = error.getMessage();
        if (exc != null) {
            Bundle excBundle = new Bundle();
            excBundle.putString("exception", exc);
            msg.setData(excBundle);
        }
        this.activity.messageHandler.sendMessage(msg);
    }
}
