/*
 * Holds process-wide static live-chat state: the chatbot flag, the open flag, the chat URL and the
 * host callback. It also adds a help icon to menus, shows the help bottom sheet and launches the
 * chat activity. The fields are plain statics with no synchronization, and LiveChatWebViewClient
 * reads the chatbot flag on each link.
 */
package livechat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import com.alnoro.wrenda.commonlibrary.base.BaseActivity;
import com.zalrolix.fp.commonbusiness.livechat.FeedbackLiveChatActivity;
import com.zalrolix.fp.commonbusiness.livechat.HelpBottomSheetDialogFragment;
import com.zalrolix.fpuk.R;

public final class LiveChatManager {
    public static LiveChatCallback dataRequestCallback = null;
    public static boolean isChatbot = false;
    public static boolean isLiveChartOpen = false;
    public static String liveChatUrl = null;

    public static void setIsChatBot(boolean isChat) {
        isChatbot = isChat;
    }

    public static boolean isIsChatBot() {
        return isChatbot;
    }

    public static void setLiveChatUrl(String url) {
        liveChatUrl = url;
    }

    public static String getLiveChatUrl() {
        return liveChatUrl;
    }

    public static void setLiveChartOpen(boolean isOpen) {
        isLiveChartOpen = isOpen;
    }

    public static boolean isLiveChartOpen() {
        return isLiveChartOpen;
    }

    public static LiveChatCallback getDataRequestCallback() {
        return dataRequestCallback;
    }

    public static void setDataRequestCallback(LiveChatCallback dataCallback) {
        dataRequestCallback = dataCallback;
    }

    public static String getProductInfoPreviewUrl() {
        return null;
    }

    public static void addLiveChatToOptionMenu(Menu menu) {
        addLiveChatToOptionMenu(menu, 1);
    }

    public static void addLiveChatToOptionMenu(Menu menu, int showAction) {
        // Adds item ID 10001 in group 0, and whatever handles menu selection must match that ID.
        // The one-argument overload passes 1, which is MenuItem.SHOW_AS_ACTION_IF_ROOM.
        menu.add(0, 10001, 0, null).setIcon(R.drawable.ic_help_livechat).setShowAsAction(showAction);
    }

    public static void showHelpBottomSheet(BaseActivity activity) {
        HelpBottomSheetDialogFragment bottomSheetDialog = new HelpBottomSheetDialogFragment();
        Bundle bundle = new Bundle();
        // The sheet gets the calling activity's simple class name under "screen_name", the same
        // key openLiveChat puts on its intent.
        bundle.putString("screen_name", activity.getClass().getSimpleName());
        bottomSheetDialog.setArguments(bundle);
        bottomSheetDialog.show(activity.getSupportFragmentManager(), "tag");
    }

    public static void openLiveChat(Context context, String screenName) {
        Intent intent = new Intent(context, FeedbackLiveChatActivity.class);
        intent.putExtra("screen_name", screenName);
        // No FLAG_ACTIVITY_NEW_TASK is added, so the context is expected to be an Activity;
        // Android rejects such a start from most non-activity contexts.
        context.startActivity(intent);
    }
}
