/*
 * Hosts an embedded live chat web view. onCreate reads the source screen name and builds a map of
 * device, account and cart details. It passes that map, the live chat URL, and the user's name and
 * email to LiveChatWebView.loadChat. Back navigation walks the page history before leaving, and
 * finishing stores the time in AppPreferences.
 */
package com.alnoro.jallator.workflow.pages.home;

import account.AccountManager;
import account.ApiUrls;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.webkit.WebView;

import app.analytics.events.PartnerImpressionCallback;
import app.core3.AppPreferences;
import app.display.ScreenUtils;

import com.alnoro.jallator.Cart;
import com.alnoro.jallator.FBYActivity;
import com.zalrolix.fp.commonbusiness.livechat.LiveChatWebView;
import com.zalrolix.fpuk.R;

import java.util.HashMap;

public class FeedbackLiveChatActivity extends FBYActivity {
	public LiveChatWebView liveChatView;
	public String screenName;

	@Override
	public void finish() {
		super.finish();

		// The timestamp is written unless the canset flag has been stored as false; the flag
		// defaults to true.
		if (AppPreferences.instance().getBoolean("livechat_last_finish_time_canset", true)) {
			AppPreferences.instance().putLong(System.currentTimeMillis(), "livechat_last_finish_time");
		}
		overridePendingTransition(R.anim.no_animation, R.anim.slid_out_down);
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {

		boolean handled = false;
		WebView webView = liveChatView;
		// Back first steps through the chat page's own history; the activity closes only when
		// there is none left.
		if (webView.canGoBack()) {
			webView.goBack();
			handled = true;
		}

		if (!handled) {
			super.onBackPressed();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getIntent() != null) {
			screenName = getIntent().getStringExtra("screen_name");
		}
		// This must come after screenName is read, because buildLiveChatInfo adds it under
		// "Source".
		HashMap<String, String> dataInfo = buildLiveChatInfo();

		setContentView(R.layout.activity_livechat);
		recoverHomeAsUp();
		setTitle(R.string.TXT_LIVE_CHAT);
		liveChatView = findViewById(R.id.embedded_chat_window);
		PartnerImpressionCallback callback = new PartnerImpressionCallback();
		callback.firstName = AccountManager.getAccountFirstName();
		callback.lastName = AccountManager.getAccountLastName();
		callback.email = AccountManager.getEmail();
		liveChatView.loadChat(this, getIntent().getStringExtra("live_chat_url"), dataInfo, callback);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (liveChatView != null) {
			// Child views are removed before destroy, and any exception is printed so that
			// teardown does not crash the activity.
			try {
				liveChatView.removeAllViews();
				liveChatView.destroy();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
		ScreenUtils.hideSoftKeyboard(this);
	}

    private HashMap<String, String> buildLiveChatInfo() {
        HashMap<String, String> custom = new HashMap<String, String>();
        custom.put("Client Version", ApiUrls.getClientID());
        custom.put("OS Version", ScreenUtils.getReadableOsInfo());
        custom.put("Device Type", ApiUrls.getClientID());
        custom.put("Last Order ID", AccountManager.getLastOrderNo());
        custom.put("Device ID", ApiUrls.getInstallID());
        custom.put("Cart ID", Cart.getInstance().cartGuid);
        // Source is left out for a null or empty screen name rather than sent blank.
        if (!TextUtils.isEmpty(screenName)) {
            custom.put("Source", screenName);
        }
        return custom;
    }
}
