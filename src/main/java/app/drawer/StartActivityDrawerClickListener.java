/*
 * Click listener for StartActivity's drawer controls. Actions 0 to 3 each pass the network check
 * and post a follow-up task on the drawer layout 200 ms later, skipping it when the layout is
 * null. Any other action toggles the drawer: an open drawer is closed, while a closed one first
 * refreshes the account area, email and colors, then opens scrolled to the top.
 */
package app.drawer;

import android.view.View;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.alnoro.jallator.workflow.pages.home.StartActivity;

import account.AccountManager;

import app.analytics4.CaptionAlignConsumer;
import app.log.Logger;
import android.view.Gravity;

public final class StartActivityDrawerClickListener implements View.OnClickListener {
    public final int action;
    public final StartActivity activity;

    public StartActivityDrawerClickListener(StartActivity startActivity, int i) {
        this.action = i;
        this.activity = startActivity;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        switch (this.action) {
            case 0: {
                StartActivity startActivity = this.activity;
                if (CaptionAlignConsumer.checkNetworkAvailableAndAlert(startActivity)) {
                    if (startActivity.drawerLayout != null) {
                        // Action 3 of StartActivityDelayedRunnable in turn posts action 7, which
                        // shows My Orders.
                        startActivity.drawerLayout.postDelayed(new StartActivityDelayedRunnable(startActivity, 3), 200L);
                    }
                }
                break;
            }
            case 1: {
                StartActivity startActivity = this.activity;
                if (CaptionAlignConsumer.checkNetworkAvailableAndAlert(startActivity)) {

                    if (startActivity.drawerLayout != null) {
                        // Action 6 closes the drawers and then posts DrawerDelayedAction 7.
                        startActivity.drawerLayout.postDelayed(new StartActivityDelayedRunnable(startActivity, 6), 200L);
                    }
                }
                break;
            }
            case 2: {
                StartActivity startActivity = this.activity;
                if (CaptionAlignConsumer.checkNetworkAvailableAndAlert(startActivity)) {

                    if (startActivity.drawerLayout != null) {
                        startActivity.drawerLayout.postDelayed(new DrawerDelayedAction(startActivity, 1), 200L);
                    }
                }
                break;
            }
            case 3: {
                StartActivity startActivity = this.activity;
                if (CaptionAlignConsumer.checkNetworkAvailableAndAlert(startActivity)) {
                    if (startActivity.drawerLayout != null) {
                        startActivity.drawerLayout.postDelayed(new DrawerActionTask(startActivity, 3), 200L);
                    }
                }
                break;
            }
            default: {
                DrawerLayout drawerLayout = this.activity.drawerLayout;
                NavigationView navigationView = this.activity.navigationView;
                // When the drawer is already open this click only closes it, and none of the
                // account refresh below runs.
                if (drawerLayout.isDrawerOpen(navigationView)) {
                    drawerLayout.closeDrawers();
                    return;
                }
                // Account info is retried only when logged in and no update is already running,
                // with the retry counter reset to 0 first. Gravity 17 is centered, and 19 is left and vertically centered.
                if (AccountManager.hasLogin() && !AccountManager.isUpdatingAccountInfo) {
                    StartActivity.accountRetryCount = 0;
                    this.activity.retryAccountInfo();
                    // While the account info reload runs, the remaining count is hidden and the
                    // progress indicator is shown in its place.
                    this.activity.remainingCountText.setVisibility(View.GONE);
                    this.activity.loadingProgress.setVisibility(View.VISIBLE);
                    this.activity.logoLayout.setGravity(Gravity.CENTER);
                } else {
                    // Logged out, or an update already running: the count stays visible and no new
                    // retry starts, so taps during an update do not begin another reload.
                    Logger.d("remaincount", "Account.isDoingUpdate = " + AccountManager.isUpdatingAccountInfo);
                    this.activity.remainingCountText.setVisibility(View.VISIBLE);
                    this.activity.loadingProgress.setVisibility(View.GONE);
                    this.activity.logoLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                }
                if (AccountManager.hasLogin()) {
                    TextView textView = this.activity.accountEmailText;
                    if (textView != null) {
                        // The email is refreshed on every opening while logged in; when logged
                        // out, the text view keeps its previous value.
                        textView.setText(AccountManager.getEmail());
                    }
                }
                try {
                    // A failure while updating colors is printed and the drawer still opens.
                    this.activity.updateSyleNiaColors();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                this.activity.drawerLayout.openDrawer(this.activity.navigationView);
                // Both the navigation view and the inner menu scroll view are reset, so every
                // opening starts at the top of the menu.
                this.activity.navigationView.scrollTo(0, 0);
                this.activity.menuScrollView.scrollTo(0, 0);
                break;
            }
        }
    }
}
