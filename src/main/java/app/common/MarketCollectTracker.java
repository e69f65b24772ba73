/*
 * Posts cart and screen events to the market collect URL through ApiClient. saveCartChange stores
 * the old cart id and an encoded reason in PreferenceStore. A later trackCartIDChangedReason reads
 * them back, checks them against the current cart, posts a change_cart_id event and removes both
 * keys. trackScreen posts a track event only when the screen index moves far enough past the one
 * saved on the cart, and never during reorder or copy-order flows. getLiveChatScreenIndex maps
 * activity names to fixed numbers.
 */
package app.common;

import android.text.TextUtils;

import com.alnoro.jallator.Cart;

import java.util.HashMap;

import org.json.JSONObject;

import account.AccountManager;
import account.ApiUrls;
import androidx.activity.h_2;
import app.core.ApiClient;
import app.dispatch2.EnumOrdinalCodec;
import app.log.Logger;
import screen.ScreenIndexes;

public final class MarketCollectTracker {

	public static MarketCollectTracker instance;
	/**
	 * Creates the shared instance on first call. The tracking methods are static and do not use
	 * it.
	 */
	public static MarketCollectTracker getInstance(){
		if (instance == null) {
			instance = new MarketCollectTracker();
		}
		return instance;
	}

	/**
	 * The reason is stored as the string h_2.f returns, and trackCartIDChangedReason turns it back
	 * into a number with h_2.d.
	 */
	public static void saveCartChange(String cartID_old, int reason) {
		PreferenceStore.instance().putString("old_cartid", cartID_old);
		PreferenceStore.instance().putString("change_cart_reason", h_2.f(reason));
	}

	public static void trackCartIDChangedReason() {

		String cartID = Cart.getInstance().cartGuid;

		// In this early return, and the two below, nothing is posted and the stored keys stay in
		// place for a later call.
		if (TextUtils.isEmpty(cartID)) {
			Logger.e("Market Collect Tracker", "trackCartIDChangedReason--->cartID is null!");
			return;
		}

		String cartID_old = PreferenceStore.instance().getString("old_cartid", null);
		String reason = PreferenceStore.instance().getString("change_cart_reason", null);

		if (TextUtils.isEmpty(cartID_old) || TextUtils.isEmpty(reason)) {
			Logger.e("Market Collect Tracker", "trackCartIDChangedReason--->cartID_old || reason is null!");
			return;
		}

		// Compared ignoring case, so ids differing only in letter case count as unchanged.
		if (cartID_old.equalsIgnoreCase(cartID)) {
			Logger.e("Market Collect Tracker", "trackCartIDChangedReason--->cartID is same!");
			return;
		}

		// A stored literal "Null", in any case, is sent as an empty old id.
		if (cartID_old.equalsIgnoreCase("Null")) {
			cartID_old = "";
		}


		int reason_index = h_2.d(reason);

		Logger.d("Market Collect Tracker", "trackCartIDChangedReason--->Reason = " + h_2.q(reason_index) + ", cartID = (" + cartID_old + ", " + cartID + ")");


		ApiClient.ApiCallback apiCallbackStart = new ApiClient.ApiCallback() {
			@Override
			public void onSuccess(JSONObject obj) {
				// Ignore result for now.
				Logger.i("trackCartIDChangedReason-onSuccess", obj == null ? "" : obj.toString());
			}

			@Override
			public void onError(JSONObject obj) {
				// Ignore result for now.
				Logger.i("trackCartIDChangedReason-onFailed", obj == null ? "" : obj.toString());
			}
		};

		ApiClient client = ApiClient.getsInstance();
		HashMap<String, String> methodNameQuery = ApiClient.getMethodNameQueryMap(ApiUrls.urlMarketCollect());
		HashMap<String, String> pairs = new HashMap<String, String>();

		// Without a current session, fall back to the stored expired session key.
		String sessionKey = AccountManager.getSessionKey();
		// For reason 11 without a current session, the expired key is required. If it is missing,
		// the pending change is discarded without posting. If it is present, it is sent once and
		// removed.
		if (TextUtils.isEmpty(sessionKey) && reason_index == 11) {
			sessionKey = PreferenceStore.instance().getString("expired_sessionkey", null);
			if (TextUtils.isEmpty(sessionKey)) {
				Logger.d("", "trackMarketCollectScreen Reason--->sessionKey is null!");
				PreferenceStore.instance().remove("old_cartid");
				PreferenceStore.instance().remove("change_cart_reason");
				return;
			} else {
				pairs.put("_sessionKey", sessionKey);
				PreferenceStore.instance().remove("expired_sessionkey");
			}
		} else {
			// Otherwise the current session key is added only when one exists.
			ApiClient.addSessionKeyIfHave(pairs);
		}

		String key = "event";
		String value = "change_cart_id";
		pairs.put(key, value);

		key = "old_cart_id";
		value = cartID_old;
		pairs.put(key, value);

		key = "cart_id";
		value = cartID;
		pairs.put(key, value);

		key = "change_cart_reason";
		// The reason is sent re-encoded from its number, not as the stored string.
		value = h_2.f(reason_index);
		pairs.put(key, value);

		// Read again from AccountManager, because the local variable may hold the expired key from
		// the reason 11 branch.
		sessionKey = AccountManager.getSessionKey();

		// Reason 3 without a current session is only sent along with the expired session key.
		if (TextUtils.isEmpty(sessionKey) && reason_index == 3) {

			sessionKey = PreferenceStore.instance().getString("expired_sessionkey", null);

			// With no expired key, the reason 3 event is not posted, but the stored change is
			// still cleared below.
			if (TextUtils.isEmpty(sessionKey)) {
				Logger.d("", "trackMarketCollectScreen Reason--->sessionKey is null!");
			} else {

				key = "old_sessionkey";
				value = sessionKey;
				pairs.put(key, value);

				PreferenceStore.instance().remove("expired_sessionkey");

				client.postRequest2(methodNameQuery, pairs, apiCallbackStart);

			}
		} else {
			client.postRequest2(methodNameQuery, pairs, apiCallbackStart);
		}


		// Runs after every post or drop, so each saved change is handled at most once.
		PreferenceStore.instance().remove("old_cartid");
		PreferenceStore.instance().remove("change_cart_reason");

	}

	public static void trackScreen(int index) {

		// Screens are not tracked for reorder/copy order.
		boolean isReoder = false;
		Cart.getInstance().getClass();
		try {
			// A failing preference read leaves the flag false, so tracking goes ahead.
			isReoder = PreferenceStore.instance().getBoolean("CopyOrder_stored", false);
		} catch (Exception e) {
			AppLog.error(e.toString());
		}
		if (isReoder) {
			Logger.d("k", "trackScreen--->reorder/copyorder!");
			return;
		}

		int savedIndex = EnumOrdinalCodec.ordinal(Cart.getInstance().screenIndex);

		// Posts only when the new index is at least two past the saved one. With saved 3, index 4
		// is skipped and index 5 is posted.
		if (savedIndex >= index - 1) {
			// Index has already been written in cart.
			Logger.d("Market Collect Tracker", "trackScreen--->screen has already been recorded! savedIndex = " + ScreenIndexes.toLogString(Cart.getInstance().screenIndex) + ", currentIndex = " + ScreenIndexes.toLogString(index));
			return;
		}

		Logger.d("Market Collect Tracker", "trackScreen--->Index = " + ScreenIndexes.toLogString(index));

		// Saved on the cart and in preferences before posting, so a failed request still counts as
		// recorded.
		Cart.getInstance().screenIndex = index;
		PreferenceStore.instance().putString("MarketCollect_ScreenIndex", ScreenIndexes.toScreenId(index));

		ApiClient client = ApiClient.getsInstance();
		String cartId = Cart.getInstance().cartGuid;
		MarketCollectCallback callback = new MarketCollectCallback();
		HashMap<String, String> methodNameQuery = ApiClient.getMethodNameQueryMap(ApiUrls.urlMarketCollect());
		HashMap<String, String> pairs = new HashMap<String, String>();
		ApiClient.addSessionKeyIfHave(pairs);

		String key = "event";
		String value = "track";

		pairs.put(key, value);

		key = "cart_id";
		value = cartId;
		pairs.put(key, value);

		key = "screen_id";
		value = ScreenIndexes.toScreenId(index);
		pairs.put(key, value);

		client.postRequest2(methodNameQuery, pairs, callback);
	}

	// *********** LiveChat ***********//
	public static int getLiveChatScreenIndex(String name){
		// Returns 1 for empty or unrecognised names. Matching ignores case, so "startactivity"
		// gives 5.
		int index = 1;
		if(TextUtils.isEmpty(name)){
			return index;
		}

		// The stored track parameter is used only in the log line.
		String trackParam = PreferenceStore.instance().getString("livechat_track_param", null);
		Logger.d("trackLiveChatScreen", "getLiveChatScreenIndex--->in = " + name + ", " + trackParam);

		if(name.equalsIgnoreCase("SelectSizeActivity")){
			index = 4;
		} else if(name.equalsIgnoreCase("SelectPhotoActivity")){
			index = 2;
		} else if (name.equalsIgnoreCase("ShoppingCartActivity")){
			index = 3;
		} else if (name.equalsIgnoreCase("ShippingAddressActivity")){
			index = 6;
		} else if (name.equalsIgnoreCase("GarleVelListActivity")){
			index = 7;
		} else if (name.equalsIgnoreCase("MDUpsellActivity") || name.equalsIgnoreCase("MDUpsellTemplateActivity") ){
			index = 8;
		} else if (name.equalsIgnoreCase("StartActivity")){
			index = 5;
		} else if (name.equalsIgnoreCase("ContactUS")){
			index = 9;
		} else if (name.equalsIgnoreCase("MyOrderDetailActivity")){
			index = 10;
		} else if (name.equalsIgnoreCase("PaymentActivity")){
			index = 11;
		}

		Logger.d("trackLiveChatScreen", "getLiveChatScreenIndex--->name = " + ScreenIndexes.toLogString(index));
		return index;
	}

}
