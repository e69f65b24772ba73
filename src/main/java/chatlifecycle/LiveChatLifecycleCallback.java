/*
 * Closes one live chat window on request: the close action is handed to the base receiver, and
 * each message it delivers closes the window held here.
 */
package chatlifecycle;

import android.os.Bundle;

import com.alnoro.wrenda.commonlibrary.tools.LifecycleBroadcastReceiver;
import com.zalrolix.fp.commonbusiness.livechat.LiveChatWindowActivity;

/**
 * While the chat window exists, a local broadcast on ACTION_CLOSE_LIVE_CHAT_WINDOW closes it.
 */
public final class LiveChatLifecycleCallback extends LifecycleBroadcastReceiver {
    public static final String ACTION_CLOSE_LIVE_CHAT_WINDOW = "action.close.live.chat.window";

    public final LiveChatWindowActivity activity;

    public LiveChatLifecycleCallback(LiveChatWindowActivity activity) {
        // The base receiver gets the action to listen for.
        super(ACTION_CLOSE_LIVE_CHAT_WINDOW);
        this.activity = activity;
    }

    @Override
    public void onReceive(Bundle message) {
        // The message bundle is not read, so any message on this action closes the window.
        LiveChatWindowActivity.closeChatWindow(activity);
    }
}
