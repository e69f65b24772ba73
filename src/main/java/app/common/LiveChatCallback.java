/*
 * Logs the JSON of a successful or failed API response at info level under trackLiveChatScreen
 * tags, using an empty string for null.
 */
package app.common;

import org.json.JSONObject;

import app.core.ApiClient;
import app.log.Logger;

public final class LiveChatCallback extends ApiClient.ApiCallback {
	@Override
	public final void onSuccess(JSONObject obj) {
		Logger.i("trackLiveChatScreen-onSuccess", obj == null ? "" : obj.toString());
	}

	@Override
	public final void onError(JSONObject obj) {
		Logger.i("trackLiveChatScreen-onFailed", obj == null ? "" : obj.toString());
	}
}
