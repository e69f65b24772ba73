/*
 * Screen that hosts the embedded live chat web view. It closes at once unless LiveChatManager has
 * both a data callback and a chat URL. Otherwise it sets the toolbar title and gets a
 * LiveChatInfo, either asynchronously through ApiClient for a LiveChatFlowCallback or directly
 * from any other callback. startChat turns that info into query parameters and customer names for
 * LiveChatWebView.loadChat. Back navigation walks the web history first, and every finish records
 * a timestamp in AppPreferences.
 */
package com.zalrolix.fp.commonbusiness.livechat;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.activity.contract.StartIntentForResultContract;
import app.analytics.events.PartnerImpressionCallback;
import app.core3.AppPreferences;
import app.core3.AppState;
import app.display.ScreenUtils;

import com.alnoro.wrenda.commonlibrary.base.BaseActivity;
import com.zalrolix.fpuk.R;

import apiclient.ApiClient;
import apiclient.ApiObserver;

import java.util.HashMap;

import livechat.LiveChatCallback;
import livechat.LiveChatFileChooser;
import livechat.LiveChatFlowCallback;
import livechat.LiveChatInfo;
import livechat.LiveChatManager;

public class FeedbackLiveChatActivity extends BaseActivity {

    public static final int DEFAULT_VALUE = 0;

    public boolean isActive = true;

    public LiveChatWebView chatView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The early finish() runs the override below, so even an aborted launch stamps the finish
        // time.
        if (LiveChatManager.getDataRequestCallback() == null || TextUtils.isEmpty(LiveChatManager.getLiveChatUrl())) {
            finish();
            return;
        }

        setContentView(R.layout.activity_live_chat);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // When AppState.isSAApp() is true, the title goes into a custom TextView in the toolbar
        // and the default title is blanked so it does not show twice.
        toolbar.setTitle(R.string.TXT_LIVE_CHAT);
        if (AppState.isSAApp()) {
            toolbar.setTitle("");
            TextView tvToolbarTitle = toolbar.findViewById(R.id.tv_toolbar_title);
            if (null != tvToolbarTitle) {
                tvToolbarTitle.setVisibility(View.VISIBLE);
                tvToolbarTitle.setText(R.string.TXT_LIVE_CHAT);
            }
        }

        LiveChatCallback dataRequestCallback = LiveChatManager.getDataRequestCallback();
        if (dataRequestCallback instanceof LiveChatFlowCallback) {
            // The view is looked up here so its launcher is registered during creation, because
            // AndroidX throws if registerForActivityResult is called once the activity is STARTED,
            // and the chat itself loads later in onSuccess.
            chatView = findViewById(R.id.embedded_chat_window);
            // Register the file chooser launcher while the activity is still being created
            if (chatView != null && chatView.activityResultLauncher == null) {
                chatView.activityResultLauncher = registerForActivityResult(new StartIntentForResultContract(), new LiveChatFileChooser(chatView));
            }

            LiveChatFlowCallback flowCallback = (LiveChatFlowCallback) dataRequestCallback;

            // startChat runs only on success, with the result object cast to LiveChatInfo.
            ApiClient.request(flowCallback.observeLiveChatInfo(), new ApiObserver() {
                @Override
                public void onSuccess(Object liveChatInfo) {
                    startChat((LiveChatInfo) liveChatInfo);
                }

                @Override
                public void onFailure(String message) {

                }

                @Override
                public void onFinish() {

                }
            });
        } else if (dataRequestCallback instanceof LiveChatCallback) {
            LiveChatCallback liveChatCallback = dataRequestCallback;
            startChat(liveChatCallback.getLiveChatInfo());
        }
    }

    /**
     * Records the close time on every finish unless the livechat_last_finish_time_canset
     * preference is false; a missing preference counts as true.
     */
    @Override
    public final void finish() {
        super.finish();

        if (AppPreferences.instance().getBoolean("livechat_last_finish_time_canset", true)) {
            AppPreferences.instance().putLong(System.currentTimeMillis(), "livechat_last_finish_time");
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Back first steps through the web view's own page history and closes the screen only when
     * that history is empty.
     */
    @Override
    public final void onBackPressed() {
        if (chatView != null && chatView.canGoBack()) {
            chatView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onPause() {
        super.onPause();

        isActive = false;
    }

    /**
     * isActive starts true, so the first resume does nothing. After a pause, a chatbot session
     * with a view gets reConnect() run in the page, posted to the view's queue, and this repeats
     * on every later resume.
     */
    @Override
    public final void onResume() {
        super.onResume();

        if (!isActive && LiveChatManager.isIsChatBot() && chatView != null) {
            LiveChatWebView webView = chatView;
            webView.post(() -> webView.evaluateJavascript("reConnect()", null));
        }
    }

    /**
     * Builds the custom params from app, device and LiveChatInfo fields, adding the launching
     * screen's screen_name extra only when present. It also fills a PartnerImpressionCallback with
     * names and email; null info does nothing.
     */
    public final void startChat(LiveChatInfo liveChatInfo) {
        if (null == liveChatInfo) {
            return;
        }
        String sourceName = getIntent().getStringExtra("screen_name");

        chatView = findViewById(R.id.embedded_chat_window);

        HashMap<String, String> params = new HashMap<>();
        params.put("Client Version", AppState.getClientId());
        params.put("OS Version", ScreenUtils.getReadableOsInfo());
        params.put("Device Type", ScreenUtils.getOSInfo());
        params.put("Last Order ID", liveChatInfo.chatId);
        if (AppState.isSAApp() && !TextUtils.isEmpty(null)) {
            params.put("Device ID", null);
        } else {
            params.put("Device ID", AppState.getInstallId());
        }
        params.put("Cart ID", liveChatInfo.chatUrl);
        if (!TextUtils.isEmpty(sourceName)) {
            params.put("Source", sourceName);
        }

        PartnerImpressionCallback customerInfo = new PartnerImpressionCallback();
        customerInfo.firstName = liveChatInfo.chatToken;
        customerInfo.lastName = liveChatInfo.chatTitle;
        customerInfo.email = liveChatInfo.chatAvatar;

        // A name that equals ra_empty_name_placeholder after trimming, in any case, becomes empty,
        // so loadChat leaves it out of the name parameter; " RA_EMPTY_NAME_PLACEHOLDER" becomes
        // "".
        if (customerInfo.firstName != null && !TextUtils.isEmpty((String) customerInfo.firstName) && ((String) customerInfo.firstName).trim().equalsIgnoreCase("ra_empty_name_placeholder")) {
            customerInfo.firstName = "";
        }

        if (customerInfo.lastName != null && !TextUtils.isEmpty((String) customerInfo.lastName) && ((String) customerInfo.lastName).trim().equalsIgnoreCase("ra_empty_name_placeholder")) {
            customerInfo.lastName = "";
        }

        chatView.loadChat(this, LiveChatManager.getLiveChatUrl(), params, customerInfo);
    }

    /**
     * Tears down the web view; any exception from removeAllViews or destroy is caught and printed,
     * so release never throws.
     */
    @Override
    public final void release() {
        if (null == chatView) {
            return;
        }

        try {
            chatView.removeAllViews();
            chatView.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
