package push;

import app.core.ApiClient;

/**
 * The result of sending a push token to the shop server.
 */
public abstract class PushTokenCallback extends ApiClient.ApiCallback {
}
