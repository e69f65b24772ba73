package livechatcore;

import android.app.Activity;
import android.view.WindowManager;

import com.zalrolix.fp.commonbusiness.livechat.LiveChatWebView;

/**
 * Holds the one chat web view that the chat window shows, and where the floating chat button sits
 * when the window is closed.
 */
public final class LiveChatHolder {
    private static final LiveChatHolder instance = new LiveChatHolder();

    public LiveChatWebView webView;
    public Activity floatWindowOwner;
    public WindowManager.LayoutParams floatWindowParams;

    public static LiveChatHolder getInstance() {
        return instance;
    }
}
