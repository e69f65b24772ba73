package livechat;

import app.rx.Observable2;

/**
 * Adds connect and disconnect steps and an observable of LiveChatInfo.
 */
public interface LiveChatFlowCallback extends LiveChatCallback {
    void connect();

    void disconnect();

    Observable2<LiveChatInfo> observeLiveChatInfo();
}
