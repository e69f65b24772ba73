/*
 * Handles taps on drawer entries of the start screen, chosen by the int given at construction, and
 * each branch can end by posting a task onto activity.drawerLayout to run 200 ms later. Type 0 and
 * the default branch share the activity's firstResume flag: they post only while it is true and
 * then clear it, so a later tap posts nothing until other code sets it back. The default branch
 * also stores a clicked flag and sends two tracking requests through ApiClient before it schedules
 * its task.
 */
package app.drawer;

import android.view.View;

import com.alnoro.jallator.workflow.pages.home.StartActivity;
import com.zalrolix.screens.garlevel.upsell.mc.McActivityModel;

import java.util.HashMap;

import account.ApiUrls;
import app.analytics4.CaptionAlignConsumer;
import app.common.PreferenceStore;
import app.core.ApiClient;
import app.log.AnalyticsEvents;
import app.upsell2.GarleVelUpsellController;
import solnovik.McActivityRepository;

public final class DrawerGarleVelClickListener implements View.OnClickListener {
    /**
     * 0 to 3 select their own cases; any other value falls to the default branch.
     */
    public final int type;
    public final StartActivity activity;

    public DrawerGarleVelClickListener(StartActivity startActivity, int i) {
        this.type = i;
        this.activity = startActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                activity.getClass();
                if (CaptionAlignConsumer.checkNetworkAvailableAndAlert(activity) && activity.drawerLayout != null) {
                    // firstResume gates the post and is cleared either way, so with it true the
                    // first tap posts the task, and a second tap finds it false and only clears it
                    // again.
                    if (activity.firstResume) {
                        activity.drawerLayout.postDelayed(new DrawerActionTask2(activity, 4), 200L);
                    }
                    activity.firstResume = false;
                    return;
                }
                return;
            case 1:
                View drawer = activity.drawerLayout;
                if (drawer != null) {
                    drawer.postDelayed(new DrawerDelayedActionTask(activity, 2), 200L);
                    return;
                }
                return;
            case 2:
                activity.getClass();
                // The tap is recorded before the network check, so it is counted even when the
                // check fails and nothing is posted.
                AnalyticsEvents.PADrawerrTapped();
                if (CaptionAlignConsumer.checkNetworkAvailableAndAlert(activity) && activity.drawerLayout != null) {
                    activity.drawerLayout.postDelayed(new StartActivityDelayedRunnable(activity, 1), 200L);
                    return;
                }
                return;
            case 3:
                activity.getClass();
                if (!CaptionAlignConsumer.checkNetworkAvailableAndAlert(activity) || activity.drawerLayout == null) {
                    return;
                }
                activity.drawerLayout.postDelayed(new DrawerLinkTask(activity, 4), 200L);
                return;
            default:
                if (activity.drawerLayout != null) {
                    GarleVelUpsellController.getInstance().getClass();
                    PreferenceStore.instance().putBoolean("is_drawer_garlevel_clicked", true);
                    ApiClient.getsInstance().getClass();
                    ApiClient.trackEventResult("click_garlevel_springboard_drawer_d", null, null);
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("event", "click_drawer_garlevel");
                    McActivityRepository.getInstance().getClass();
                    McActivityModel model = McActivityRepository.getActivityModel();
                    // activity_name is added only for a non-null model whose isDrawerDeals() is
                    // true; otherwise the request carries the event key and whatever
                    // addSessionKeyIfHave adds.
                    if (model != null && model.isDrawerDeals()) {
                        hashMap.put("activity_name", model.getActivityName());
                    }
                    ApiClient.getsInstance().getClass();
                    HashMap<String, String> methodNameQueryMap = ApiClient.getMethodNameQueryMap(ApiUrls.urlMarketCollect());
                    ApiClient.addSessionKeyIfHave(hashMap);
                    ApiClient.postRequest2(methodNameQueryMap, hashMap, null);
                    if (activity.firstResume) {
                        activity.drawerLayout.postDelayed(new DrawerDelayedActionTask(activity, 3), 200L);
                    }
                    activity.firstResume = false;
                    return;
                }
                return;
        }
    }
}
