/*
 * Each instance is bound to one chat window activity and reacts to a single sheet state; the slide
 * offsets it receives during a drag are ignored.
 */
package livechatcore;

import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.zalrolix.fp.commonbusiness.livechat.LiveChatWindowActivity;

/**
 * Closes the chat window when its sheet is swiped away, as the close button does.
 */
public final class LiveChatSheetCallback extends BottomSheetBehavior.BottomSheetCallback {
    public final LiveChatWindowActivity activity;

    public LiveChatSheetCallback(LiveChatWindowActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStateChanged(@NonNull View bottomSheet, int newState) {
        // Only the hidden state closes the window; the expanded, collapsed, dragging and settling
        // states leave it open.
        if (newState == BottomSheetBehavior.STATE_HIDDEN) {
            LiveChatWindowActivity.closeChatWindow(activity);
        }
    }

    @Override
    public void onSlide(@NonNull View bottomSheet, float slideOffset) {
    }
}
