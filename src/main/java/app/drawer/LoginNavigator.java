/*
 * Login helpers bound to StartActivity. navigateToLogin opens SigninActivity for a result when no
 * one is logged in. applyIntentExtras copies style flags from AppSettings onto an outgoing intent,
 * plus a retro tip flag taken once from the activity's own intent.
 */
package app.drawer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import account.AccountManager;
import app.common.AppLog;
import app.context.LoginFlowCallback;
import app.designer.AppSettings;
import app.layout3.ScreenConfig;

import com.alnoro.jallator.workflow.pages.account.SigninActivity;
import com.alnoro.jallator.workflow.pages.home.StartActivity;
import com.zalrolix.fpuk.R;

import java.util.Objects;

public final class LoginNavigator implements LoginFlowCallback {
  public final StartActivity activity;

  public LoginNavigator(StartActivity activity) {
    this.activity = activity;
  }

  public void navigateToLogin(Activity from) {
    // Already logged in: no sign-in screen is opened.
    if (AccountManager.hasLogin()) {
      return;
    }
    try {
      Bundle bundle = new Bundle();
      bundle.putInt("SelectPage", 1);
      bundle.putBoolean("DirectToLogin", false);
      Intent intent = new Intent(from, SigninActivity.class);
      intent.putExtras(bundle);
      intent.addCategory("android.intent.category.DEFAULT");
      // The result returns to the calling activity's onActivityResult with request code 101.
      from.startActivityForResult(intent, 101);
      // The sign-in screen slides in from the right while the current one stays without animation.
      from.overridePendingTransition(
          R.anim.slide_in_right, R.anim.no_animation);
    } catch (Exception e) {
      // A launch failure is reported, not thrown.
      AppLog.sendExceptionToGA(e);
    }
  }

  public void applyIntentExtras(Intent intent) {
    AppSettings.CatalogEntry catalogEntry =
        AppSettings.getInstance().getCurrentEntry();
    // The FG flag is set only when the current catalog entry's JSON has fg_style true.
    if (catalogEntry != null && catalogEntry.json.optBoolean("fg_style")) {
      intent.putExtra("isFGStyle", true);
    }

    ScreenConfig designerConfig =
        AppSettings.getInstance().screenConfigs.get("designer");
    // The PT flag is set only when the designer screen config has a page_style entry of type
    // "pt_preview".
    if (designerConfig != null && designerConfig.configs.get("page_style") != null) {
      ScreenConfig.BannerConfig pageStyle =
          designerConfig.configs.get("page_style");
      Objects.requireNonNull(pageStyle);
      if (TextUtils.equals(pageStyle.type, "pt_preview")) {
        intent.putExtra("isPTStyle", true);
      }
    }

    // The flag is removed from the activity's intent after copying, so only the first intent built
    // afterwards receives it.
    if (activity.getIntent().getBooleanExtra("INTENT_PARAM_RETRO_TIP", false)) {
      intent.putExtra("INTENT_PARAM_RETRO_TIP", true);
      activity.getIntent().removeExtra("INTENT_PARAM_RETRO_TIP");
    }
  }
}
