/*
 * Dispatches taps in the start screen's sliding menu by the int given at construction. Types 0 and
 * 2 to 4 post delayed tasks onto activity.drawerLayout. Type 1 either logs the user out and resets
 * related state or, when nobody is logged in, posts a task. The default branch works from the
 * tapped view's id: the id selects a remote-config link, a stored clicked flag and a tracking
 * event, an ink-item upsell may take the place of the link, and a non-empty link is opened with a
 * VIEW intent.
 */
package app.drawer;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.alnoro.jallator.PurpleRainApp;
import com.alnoro.jallator.workflow.pages.home.StartActivity;
import com.zalrolix.fpuk.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import account.AccountManager;
import account.RemoteConfig;
import app.analytics4.CaptionAlignConsumer;
import app.common.AppLog;
import app.common.AppUtils;
import app.common.PreferenceStore;
import app.core.ApiClient;
import app.core.MergeApiRequester;
import app.upsell2.GarleVelUpsellController;

public final class DrawerItemClickListener implements View.OnClickListener {
    /**
     * 0 to 4 have their own cases; any other value goes to the default branch, which reads
     * view.getId().
     */
    public final int type;
    public final StartActivity activity;

    public DrawerItemClickListener(StartActivity startActivity, int i) {
        this.type = i;
        this.activity = startActivity;
    }

    @Override
    public final void onClick(View view) {
        String link;
        switch (this.type) {
            case 0:
                activity.menuHomeLayout.setEnabled(false);
                // Precondition: menuHomeLayout and drawerLayout are both set; the posted task runs
                // 200 ms later from the layout's message queue.
                activity.drawerLayout.postDelayed(new StartActivityDelayedRunnable(activity, 2), 200L);
                activity.menuHomeLayout.setEnabled(true);
                return;
            case 1:
                activity.getClass();
                // A tap that isFastDoubleClick() flags is dropped, with no logout and no post.
                if (!AppUtils.isFastDoubleClick()) {
                    if (AccountManager.hasLogin()) {
                        AccountManager.logoutByUser();
                        // Once the user is logged out, requestMergeData is called with these four
                        // key names: ab, activity, register and preferences.
                        ArrayList arrayList = new ArrayList();
                        arrayList.add("ab");
                        arrayList.add("activity");
                        arrayList.add("register");
                        arrayList.add("preferences");
                        MergeApiRequester.getInstance().requestMergeData(true, false, arrayList, null);
                        PurpleRainApp.getLastInstance().handleCartAction(1);
                        activity.updateLoginState(false);
                        Fragment myOrdersFragment = activity.myOrdersFragment;
                        // If the orders or change-password fragment is visible, the screen returns
                        // to home, but only when homeFragment exists; the two checks are made
                        // independently.
                        if (myOrdersFragment != null && myOrdersFragment.isVisible() && activity.homeFragment != null) {
                            activity.showHome();
                        }
                        Fragment changePasswordFragment = activity.changePasswordFragment;
                        if (changePasswordFragment != null && changePasswordFragment.isVisible() && activity.homeFragment != null) {
                            activity.showHome();
                        }
                    } else {
                        View drawer = activity.drawerLayout;
                        if (drawer != null) {
                            // When nobody is logged in, the same tap instead posts
                            // DrawerDelayedActionTask type 0 after 200 ms.
                            drawer.postDelayed(new DrawerDelayedActionTask(activity, 0), 200L);
                        }
                    }
                }
                return;
            case 2:
                activity.getClass();
                // The network check runs first; when it returns false nothing is posted and the
                // catch below is never reached.
                if (CaptionAlignConsumer.checkNetworkAvailableAndAlert(activity)) {
                    try {
                        View drawer = activity.drawerLayout;
                        if (drawer != null) {
                            drawer.postDelayed(new DrawerLinkTask(activity, 2), 200L);
                            return;
                        }
                        return;
                    } catch (Exception e) {
                        AppLog.error(e.toString());
                        return;
                    }
                }
                return;
            case 3:
                activity.getClass();
                if (!CaptionAlignConsumer.checkNetworkAvailableAndAlert(activity) || activity.drawerLayout == null) {
                    return;
                }
                activity.drawerLayout.postDelayed(new DrawerActionTask2(activity, 3), 200L);
                return;
            case 4:
                activity.getClass();
                if (!CaptionAlignConsumer.checkNetworkAvailableAndAlert(activity) || activity.drawerLayout == null) {
                    return;
                }
                activity.drawerLayout.postDelayed(new DrawerLinkTask(activity, 1), 200L);
                return;
            default:
                activity.getClass();
                // The first switch picks the link for the tapped id; an id not listed leaves link
                // empty, which later ends the tap with no intent.
                switch (view.getId()) {
                    case R.id.SpringBoardItemView_fc:
                        link = RemoteConfig.getFCLink();
                        break;
                    case R.id.SpringBoardItemView_gift:
                        link = RemoteConfig.getGiftLink();
                        break;
                    case R.id.SpringBoardItemView_pb:
                        link = RemoteConfig.getPBLink();
                        break;
                    case R.id.SpringBoardItemView_pt:
                        link = RemoteConfig.getPTLink();
                        break;
                    case R.id.sliding_menu_freeprint_ink_link_container:
                        link = RemoteConfig.getInkLink();
                        break;
                    default:
                        link = "";
                        break;
                }
                // The second switch stores a per-item clicked flag and sends a tracking event; ids
                // not listed do neither.
                switch (view.getId()) {
                    case R.id.SpringBoardItemView_fc:
                        PreferenceStore.instance().putBoolean("key_new_fc", true);
                        ApiClient.getsInstance().getClass();
                        ApiClient.trackEventResult("click_fc_springboard_drawer_d", null, null);
                        break;
                    case R.id.SpringBoardItemView_gift:
                        PreferenceStore.instance().putBoolean("key_clicked_gift", true);
                        ApiClient.getsInstance().getClass();
                        ApiClient.trackEventResult("click_gift_springboard_drawer_d", null, null);
                        break;
                    case R.id.SpringBoardItemView_pb:
                        PreferenceStore.instance().putBoolean("key_new_pb", true);
                        ApiClient.getsInstance().getClass();
                        ApiClient.trackEventResult("click_pb_springboard_drawer_d", null, null);
                        break;
                    case R.id.SpringBoardItemView_pt:
                        PreferenceStore.instance().putBoolean("key_new_pt", true);
                        ApiClient.getsInstance().getClass();
                        ApiClient.trackEventResult("click_pt_springboard_drawer_d", null, null);
                        break;
                    case R.id.sliding_menu_freeprint_ink_link_container:
                        PreferenceStore.instance().putBoolean("key_new_ink", true);
                        ApiClient.getsInstance().getClass();
                        ApiClient.trackEventResult("click_ink_springboard_drawer_d", null, null);
                        break;
                }
                // Example: a tap on the ink container by an account that isNewToInkMyOrders, with
                // a non-empty config string, parses that string and starts the upsell, returning
                // before the ink link is opened.
                if (view.getId() == R.id.sliding_menu_freeprint_ink_link_container && AccountManager.isNewToInkMyOrders() && !TextUtils.isEmpty(RemoteConfig.getInkcardsPcaMdDrawer())) {
                    try {
                        JSONObject jSONObject = new JSONObject(RemoteConfig.getInkcardsPcaMdDrawer());
                        // startDrawerUpsell receives the activity, the parsed config and a new
                        // PurchaseFlowListener; getClass() on the instance only dereferences it.
                        GarleVelUpsellController instance = GarleVelUpsellController.getInstance();
                        PurchaseFlowListener purchaseFlowListener = new PurchaseFlowListener();
                        instance.getClass();
                        GarleVelUpsellController.startDrawerUpsell(activity, jSONObject, purchaseFlowListener);
                        return;
                    } catch (JSONException e) {
                        // A config value that is not valid JSON is logged, and the link below is
                        // opened instead.
                        AppLog.error(e.toString());
                    }
                }
                // TextUtils.isEmpty is true for null as well as "", so a missing config link also
                // ends the tap here.
                if (TextUtils.isEmpty(link)) {
                    return;
                }
                try {
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setData(Uri.parse(link));
                    // FLAG_ACTIVITY_NEW_TASK starts the target as a new task rather than stacking
                    // it on the current one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
        }
    }
}
