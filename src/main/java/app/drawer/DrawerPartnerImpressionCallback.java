/*
 * Logs the drawer partner impression tracking reply at debug level, using an empty string for a
 * null result; neither outcome triggers any other action.
 */
package app.drawer;

import app.core.ApiClient;
import app.log.Logger;

import org.json.JSONObject;

public final class DrawerPartnerImpressionCallback extends ApiClient.ApiCallback {
  @Override
  public void onError(JSONObject result) {
    String resultStr = "";
    if (result != null) {
      resultStr = result.toString();
    }
    Logger.d("trackDrawerPartnerImpression-onFailed", resultStr);
  }

  @Override
  public void onSuccess(JSONObject result) {
    String resultStr = "";
    if (result != null) {
      resultStr = result.toString();
    }
    Logger.d("trackDrawerPartnerImpression-onSuccess", resultStr);
  }
}
