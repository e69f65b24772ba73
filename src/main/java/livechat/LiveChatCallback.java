/*
 * Hooks a host supplies for chat info, URL resolution, incoming messages and reset; opening chat
 * is optional.
 */
package livechat;

import android.os.Bundle;

public interface LiveChatCallback {
    LiveChatInfo getLiveChatInfo();

    void onMessage(String msg);

    default void openChatWithArgs(Bundle bundle, String screenName, boolean chatEnable) {
    }

    String resolveChatUrl(String url);

    void reset();
}
