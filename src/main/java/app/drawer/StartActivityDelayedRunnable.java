/*
 * Runs one step of a StartActivity drawer flow chosen by the action number, usually after a delay
 * posted on the drawer layout. Most steps close the drawers and post the next task 300 ms later.
 * For example, drawer click 0 posts action 3 after 200 ms, action 3 posts action 7 after 300 ms,
 * and action 7 closes the drawers and shows My Orders about 500 ms after the tap. Action 9 also
 * sets the activity's firstResume flag that StartActivityMenuClickListener reads.
 */
package app.drawer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.alnoro.jallator.workflow.pages.account.MyOrdersFragment;
import com.alnoro.jallator.workflow.pages.home.StartActivity;
import com.zalrolix.fpuk.R;

import java.util.HashMap;

import account.ApiUrls;
import account.RemoteConfig;

import app.analytics.tracking.LocaleHelper;
import app.analytics4.DynamicLayoutConsumer;
import app.common.AppLog;
import app.garlevel.GarleVelHelper;
import app.toggle.EventTracker;
import app.upsell2.GarleVelUpsellController;
import app.upsell4.UpsellParams;

public final class StartActivityDelayedRunnable implements Runnable {
    public final int action;
    public final StartActivity activity;

    public StartActivityDelayedRunnable(StartActivity startActivity, int i) {
        this.action = i;
        this.activity = startActivity;
    }

    @Override // java.lang.Runnable
    public void run() {
        int i = this.action;
        if (i == 0) {

            // The debug menu lookup result is stored in RemoteConfig.storedLabel; the follow-up
            // goes through runOnUiThread, so this step can run on a worker thread, and it is
            // skipped when the activity has no debugUrl.
            RemoteConfig.storedLabel = DynamicLayoutConsumer.getDebugMenuPW(ApiUrls.getDebugPWUrl());
            if (!TextUtils.isEmpty(this.activity.debugUrl)) {
                this.activity.runOnUiThread(new DrawerLinkTask(this.activity, 0));
                return;
            }
            return;
        }
        if (i == 1) {
            this.activity.drawerLayout.closeDrawers();
            // Posts action 10, which has no branch of its own and falls through to the website
            // branch.
            this.activity.drawerLayout.postDelayed(new StartActivityDelayedRunnable(this.activity, 10), 300L);
            return;
        }
        if (i != 2) {
            if (i != 3) {
                if (i == 4) {
                    this.activity.drawerLayout.closeDrawers();
                    this.activity.drawerLayout.postDelayed(new DrawerLinkTask(this.activity, 8), 300L);
                    return;
                }
                if (i == 5) {
                    this.activity.drawerLayout.closeDrawers();
                    this.activity.drawerLayout.postDelayed(new DrawerActionTask2(this.activity, 11), 300L);
                    return;
                }
                if (i != 6) {
                    if (i != 7) {
                        if (i != 8) {
                            if (i == 9) {
                                // Starts the drawer upsell with a null second argument and
                                // SilentUpsellCallbacks, then records a holiday_card deeplink
                                // click and an item_click event tagged upsell_type "[1]" on top of
                                // the shared upsell tracking parameters.
                                GarleVelUpsellController.startDrawerUpsell(activity, null, new SilentUpsellCallbacks());
                                activity.trackDeeplinkClick(2, "holiday_card", "");
                                HashMap map = new HashMap(UpsellParams.buildTrackingParams());
                                map.put("upsell_type", "[1]");
                                map.put("event_type", "item_click");
                                EventTracker.getInstance();
                                EventTracker.sendTrackingMap(map);
                                // Setting firstResume lets the menu button's action 0 post its
                                // delayed task again on the next click.
                                this.activity.firstResume = true;
                            } else {
                                // Opens the website link in a browser.
                                Context context = this.activity;
                                // Any action outside 0 to 9 reaches this branch; a failure to
                                // start the browser is logged instead of thrown.
                                String string = LocaleHelper.getString(R.string.LINK_JALLATOR_COM);
                                Intent intent = new Intent("android.intent.action.VIEW");
                                intent.setData(Uri.parse(string));
                                try {
                                    context.startActivity(intent);
                                } catch (Exception e) {
                                    AppLog.error(e.toString());
                                }
                            }
                        } else {
                            activity.showHome();
                        }
                    } else {
                        this.activity.drawerLayout.closeDrawers();
                        GarleVelUpsellController.getInstance();
                        // A running deals checkout flow is exited before My Orders is shown.
                        if (GarleVelUpsellController.isDealsCheckoutFlow()) {
                            GarleVelHelper.getInstance().exitGarleVel(true);
                        }
                        // The My Orders fragment is created once and reused on later visits.
                        if (activity.myOrdersFragment == null) {
                            activity.myOrdersFragment = MyOrdersFragment.newInstance(null, "from_my_orders", null);
                        }
                        activity.showFragment(activity.myOrdersFragment);
                        this.activity.setTitle(LocaleHelper.getString(R.string.TITLE_MY_ORDERS));
                        if (this.activity.getSupportActionBar() != null) {

                            this.activity.getSupportActionBar().setNavigationMode(androidx.appcompat.app.ActionBar.NAVIGATION_MODE_STANDARD);
                        }
                    }
                } else {
                    this.activity.drawerLayout.closeDrawers();
                    this.activity.drawerLayout.postDelayed(new DrawerDelayedAction(this.activity, 7), 300L);
                }
            } else {
                // Unlike its neighbours, this step does not close the drawers; action 7 does that
                // when it runs 300 ms later.
                this.activity.drawerLayout.postDelayed(new StartActivityDelayedRunnable(this.activity, 7), 300L);
            }
        } else {
            this.activity.drawerLayout.closeDrawers();
            this.activity.drawerLayout.postDelayed(new StartActivityDelayedRunnable(this.activity, 8), 300L);
        }
    }
}
