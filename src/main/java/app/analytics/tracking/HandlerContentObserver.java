/*
 * Turns every content change into a message with what set to 1 on the given handler, which also
 * runs these callbacks. The URI-less onChange routes through the two-argument form and drops the
 * URI.
 */
package app.analytics.tracking;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;


public final class HandlerContentObserver extends ContentObserver {

    public Handler handler;

    public HandlerContentObserver(Handler handler) {
        super(handler);
        this.handler = handler;
    }

    @Override
    public void onChange(boolean selfChange) {
        this.onChange(selfChange, null);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        Message message = new Message();
        message.what = 1;
        this.handler.sendMessage(message);
    }
}
