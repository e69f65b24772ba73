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

/**
 * One listener per My Deals drawer entry, chosen by type. Each action is posted on drawerLayout
 * after 200 ms and dropped when drawerLayout is null.
 */
public final class DrawerGarleVelClickListener implements View.OnClickListener {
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
                StartActivity startActivity = this.activity;
                boolean z = StartActivity.welcomeActive;
                startActivity.getClass();
                if (CaptionAlignConsumer.checkNetworkAvailableAndAlert(startActivity) && startActivity.drawerLayout != null) {
                    // The task is posted only while firstResume is true, and the flag is then
                    // cleared. Repeated taps open it once until firstResume is set true again.
                    if (startActivity.firstResume) {
                        startActivity.drawerLayout.postDelayed(new DrawerActionTask2(startActivity, 4), 200L);
                    }
                    startActivity.firstResume = false;
                    return;
                }
                return;
            case 1:
                StartActivity startActivity2 = this.activity;
                View view2 = startActivity2.drawerLayout;
                if (view2 != null) {
                    view2.postDelayed(new DrawerDelayedActionTask(startActivity2, 2), 200L);
                    return;
                }
                return;
            case 2:
                StartActivity startActivity3 = this.activity;
                boolean z2 = StartActivity.welcomeActive;
                startActivity3.getClass();
                // The tap is tracked before the network check, so it is counted even when offline.
                AnalyticsEvents.PADrawerrTapped();
                if (CaptionAlignConsumer.checkNetworkAvailableAndAlert(startActivity3) && startActivity3.drawerLayout != null) {
                    startActivity3.drawerLayout.postDelayed(new StartActivityDelayedRunnable(startActivity3, 1), 200L);
                    return;
                }
                return;
            case 3:
                StartActivity startActivity4 = this.activity;
                boolean z3 = StartActivity.welcomeActive;
                startActivity4.getClass();
                if (!CaptionAlignConsumer.checkNetworkAvailableAndAlert(startActivity4) || startActivity4.drawerLayout == null) {
                    return;
                }
                startActivity4.drawerLayout.postDelayed(new DrawerLinkTask(startActivity4, 4), 200L);
                return;
            default:
                StartActivity startActivity5 = this.activity;
                // The flag, tracking event and collect request run on every tap, even when
                // firstResume blocks the delayed task.
                if (startActivity5.drawerLayout != null) {
                    GarleVelUpsellController.getInstance().getClass();
                    PreferenceStore.instance().putBoolean("is_drawer_garlevel_clicked", true);
                    ApiClient.getsInstance().getClass();
                    ApiClient.trackEventResult("click_garlevel_springboard_drawer_d", null, null);
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("event", "click_drawer_garlevel");
                    McActivityRepository.getInstance().getClass();
                    McActivityModel model = McActivityRepository.getActivityModel();
                    // activity_name is sent only when a model exists and is marked as drawer
                    // deals.
                    if (model != null && model.isDrawerDeals()) {
                        hashMap.put("activity_name", model.getActivityName());
                    }
                    ApiClient.getsInstance().getClass();
                    HashMap<String, String> methodNameQueryMap = ApiClient.getMethodNameQueryMap(ApiUrls.urlMarketCollect());
                    ApiClient.addSessionKeyIfHave(hashMap);
                    // The callback is null, so the response is ignored.
                    ApiClient.postRequest2(methodNameQueryMap, hashMap, null);
                    if (startActivity5.firstResume) {
                        startActivity5.drawerLayout.postDelayed(new DrawerDelayedActionTask(startActivity5, 3), 200L);
                    }
                    // Case 0 and this branch share firstResume, so a tap on either one uses up the
                    // other's first open.
                    startActivity5.firstResume = false;
                    return;
                }
                return;
        }
    }
}
