package app.upsell.support;

import android.view.View;

import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.upsell.menu.WDMenuTabView;
import com.zalrolix.screens.garlevel.upsell.menu.WDMenuViewBase;
import com.zalrolix.screens.garlevel.upsell.menu.alrolio.WDAlroLioManager;

/**
 * Runnable that, for kind 0, refreshes the caption menus.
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
    // Kind 0 needs a WDAlroLioManager target, so a mismatched target throws ClassCastException.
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
          if (tabView.preHeaderLayout.getVisibility() != View.GONE) {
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
    }
  }
}
