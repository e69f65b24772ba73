package app.upsell.support;

import android.content.Intent;
import android.view.View;

import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.upsell.menu.WDMenuTabView;
import com.zalrolix.screens.garlevel.upsell.menu.WDMenuViewBase;
import com.zalrolix.screens.garlevel.upsell.menu.alrolio.WDAlroLioManager;
import com.yubico.yubikit.android.ui.OtpActivity;

/**
 * Runnable that, depending on its kind, refreshes the caption menus or delivers a captured OTP.
 */
public final class UiRunnable implements Runnable {
  public final int kind;
  public final Object target;
  public final int requestCode;

  public UiRunnable(int initCode, int type, Object object) {
    kind = type;
    target = object;
    requestCode = initCode;
  }

  @Override
  public final void run() {
    // Kind 0 needs a WDAlroLioManager target; every other kind casts the target to a_2, so a
    // mismatched target throws ClassCastException.
    switch (kind) {
      case 0:
        WDAlroLioManager showMenu = (WDAlroLioManager) this.target;
        int code = this.requestCode;
        showMenu.alroLioView.dismiss(true);
        WDMenuViewBase menuView = showMenu.primaryMenuView;
        // parentActivity is assigned before show is called, so the menu opens on the manager's
        // activity.
        menuView.show(menuView.parentActivity = showMenu.activity, true);
        // Auto jump/click to input sentiment module when do editing sentiment.
        if (code == 1000) {
          WDMenuTabView tabView = showMenu.primaryMenuView;
          // 8 is View.GONE, so the click happens only while the header is visible or invisible.
          if (tabView.preHeaderLayout.getVisibility() != 8) {
            View sentimentView =
                tabView.preHeaderLayout.findViewById(R.id.tv_sentiment);
            if (sentimentView != null) {
              sentimentView.performClick();
            }
          }
        }
        // Update font menu font
        if (code == 1) {
          showMenu.primaryMenuView.setFontMenuFont(showMenu.menuSettings.getModel());
        }
        break;
      default:
        com.yubico.yubikit.android.ui.a_2 keyListener = (com.yubico.yubikit.android.ui.a_2) this.target;
        int pressCode = this.requestCode;
        // For an unknown code this yields a fresh empty builder, so nothing is delivered.
        StringBuilder otpBuilder = keyListener.a.get(pressCode, new StringBuilder());
        if (otpBuilder.length() > 0) {
          com.yubico.yubikit.android.ui.a_2.a_3 outerClass = keyListener.c;
          String otp = otpBuilder.toString();
          final OtpActivity.a innerClass = (OtpActivity.a) outerClass;
          Intent intent = new Intent();
          intent.putExtra("otp", otp);
          // -1 is Activity.RESULT_OK, and the OTP travels in the "otp" extra.
          innerClass.this$0.setResult(-1, intent);
          innerClass.this$0.finish();
          // The entry is removed after delivery, so the same OTP is not returned twice.
          keyListener.a.delete(pressCode);
        }
        break;
    }
  }
}
