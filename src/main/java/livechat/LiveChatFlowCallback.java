/*
 * Adds connection control and a stream of chat info updates.
 */
package livechat;

import io.reactivex.rxjava3.core.Observable;

public interface LiveChatFlowCallback extends LiveChatCallback {
    void connect();

    void disconnect();

    Observable<LiveChatInfo> observeLiveChatInfo();
}
