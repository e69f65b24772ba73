package livechatcore;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.zalrolix.fp.commonbusiness.livechat.LiveChatWindowActivity;
import com.zalrolix.fpuk.R;

import chatstate.LiveChatState;

/**
 * The floating chat button shown while the chat window is closed, and whether a picture is being
 * picked for the chat (so that returning from the picker does not reconnect it).
 */
public final class LiveChatFloatManager {
    public static boolean selectPicture = false;
    public static View floatWindow;
    public static WindowManager floatWindowManager;

    public static boolean isSelectPicture() {
        return selectPicture;
    }

    public static void setSelectPicture(boolean selecting) {
        selectPicture = selecting;
    }

    /**
     * Puts the chat button over the owner's window; a tap opens the chat window again. Without an
     * owner or params, or while the button is shown, nothing happens.
     */
    public static void showLiveChatFloatWindow(Activity owner, WindowManager.LayoutParams params) {
        if (owner == null || params == null || floatWindow != null) {
            return;
        }
        ImageView button = new ImageView(owner);
        button.setImageResource(R.drawable.ic_help_livechat);
        button.setOnClickListener(v -> {
            LiveChatState.INSTANCE.getWindowState().isOpen = true;
            v.getContext().startActivity(new Intent(v.getContext(), LiveChatWindowActivity.class));
        });
        floatWindowManager = owner.getWindowManager();
        floatWindowManager.addView(button, params);
        floatWindow = button;
    }

    public static void hideLiveChatFloatWindow() {
        if (floatWindow != null) {
            floatWindowManager.removeView(floatWindow);
            floatWindow = null;
            floatWindowManager = null;
        }
    }
}
