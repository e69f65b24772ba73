package com.alnoro.jallator.workflow.pages.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alnoro.jallator.Cart;
import com.alnoro.wrenda.commonlibrary.base.BaseActivity;

import java.util.HashMap;

import account.AccountManager;
import account.ApiUrls;
import app.common.MarketCollectTracker;
import app.core.ApiClient;
import livechat.LiveChatCallback;
import livechat.LiveChatInfo;

/**
 * What the app hands the live chat (LiveChatManager): the signed-in customer and the cart for the
 * chat page, the screen the chat is opened from, and the email form behind Contact us' "Email us".
 * The chat page's address comes from Contact us' own live-chat request.
 */
public final class AppLiveChatCallback implements LiveChatCallback {

    /**
     * FeedbackLiveChatActivity.startChat reads the customer's first and last name and email from
     * chatToken, chatTitle and chatAvatar, the last order from chatId and the cart from chatUrl.
     */
    @Override
    public LiveChatInfo getLiveChatInfo() {
        LiveChatInfo info = new LiveChatInfo();
        info.chatToken = AccountManager.getAccountFirstName();
        info.chatTitle = AccountManager.getAccountLastName();
        info.chatAvatar = AccountManager.getEmail();
        info.chatId = AccountManager.getLastOrderNo();
        info.chatUrl = Cart.getInstance().cartGuid;
        return info;
    }

    /**
     * The chat is opening from the named screen: the shop hears which one.
     */
    @Override
    public void onMessage(String screenName) {
        HashMap<String, String> pairs = new HashMap<>();
        ApiClient.addSessionKeyIfHave(pairs);
        pairs.put("cart_id", Cart.getInstance().cartGuid);
        pairs.put("screen_id", String.valueOf(MarketCollectTracker.getLiveChatScreenIndex(screenName)));
        ApiClient.postRequest2(ApiClient.getMethodNameQueryMap(ApiUrls.urlLivechatTrack()), pairs,
                new app.common.LiveChatCallback());
    }

    /**
     * The chat and the email form name the screen they were opened from as it is.
     */
    @Override
    public String resolveChatUrl(String screenName) {
        return screenName;
    }

    /**
     * "Email us": a topic row of the contact list (its extras hold the form's title, subject and
     * priority) opens the email form; otherwise the topic list opens, whose rows then lead straight
     * to the form, the chat having been offered already.
     */
    @Override
    public void openChatWithArgs(Bundle bundle, String screenName, boolean fromLiveHelp) {
        Activity activity = BaseActivity.getLastPossibleActivity();
        if (activity == null) {
            return;
        }
        boolean topicChosen = bundle != null && bundle.containsKey("title");
        Intent intent = new Intent(activity, topicChosen ? FeedbackQuestionActivity.class : FeedbackMailActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        intent.putExtra("screen_name", screenName);
        intent.putExtra("is_popup_from_livehelp", true);
        activity.startActivity(intent);
    }

    @Override
    public void reset() {
    }
}
