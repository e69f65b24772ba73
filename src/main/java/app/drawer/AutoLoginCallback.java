/*
 * Receives the result of session key generation during automatic login and reports it to
 * StartActivity through onAutoLoginFinished. The login type is stored as a user property only on
 * success, before the activity is notified.
 */
package app.drawer;

import account.AccountManager;
import app.log.AnalyticsEvents;
import app.log.Logger;

import com.alnoro.jallator.workflow.pages.home.StartActivity;

import org.json.JSONObject;

public final class AutoLoginCallback implements AccountManager.AccountCallback {
  public final StartActivity activity;
  public final String loginId;
  public final String loginType;

  public AutoLoginCallback(StartActivity activity, String loginId, String loginType) {
    this.activity = activity;
    this.loginId = loginId;
    this.loginType = loginType;
  }

  @Override
  public void onFailure(JSONObject result) {
    Logger.i("AutoLogin", loginId + "generateSessionKey onFailed");
    activity.onAutoLoginFinished(false);
  }

  @Override
  public void onSuccess(JSONObject result) {
    Logger.i("AutoLogin", loginId + " generateSessionKey onSuccess");
    AnalyticsEvents.setUserProperty("LoginType", loginType);
    activity.onAutoLoginFinished(true);
  }
}
