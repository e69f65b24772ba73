/*
 * Applies A/B test results from a server response and tells the rest of the app about them.
 * onUpdateSuccess passes the "ab_test" object to setABTestJsonObject, which resets the repository
 * defaults, stores the JSON and reports each known experiment as an analytics user property. It
 * then marks the repository ready and sends refresh broadcasts. needRefreshGarleVelList decides
 * whether the GarleVel list must be fetched again and keeps a one-time flag in PreferenceStore.
 * Both the success and the failure path end in RemoteConfig.trackPriceTestAbResult.
 */
package account;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alnoro.jallator.DeepLinkManager;
import com.alnoro.jallator.PurpleRainApp;
import com.zalrolix.fplib.workflow.selectphoto.newphoto.NewPhotoABHelper;
import com.zalrolix.repository.FPABTestRepository;
import com.zalrolix.repository.GarleVelRepository;
import com.zalrolix.repository.model.BaseABModel;

import java.util.Iterator;

import org.json.JSONObject;

import app.analytics4.SelectPhotoAbHelper;
import app.click.DrawerItemHelper;
import app.common.PreferenceStore;
import app.solnonia.McDealsHelper;
import app.log.AnalyticsEvents;
import app.log.Logger;
import text.MessageBuilder;

public final class ABTestUpdater {
    /**
     * The rank refresh fires once, because its flag is stored before returning true. After that, a
     * refresh is needed when the BC v3 experiment is not baseline and no GarleVel BC info is
     * loaded.
     */
    public static boolean needRefreshGarleVelList() {
        boolean refreshed = PreferenceStore.instance().getBoolean("RefreshGarleVelListRank", false);
        if (!FPABTestRepository.isVariationBaseline("230220_garlevel_rank") && !refreshed) {
            PreferenceStore.instance().putBoolean("RefreshGarleVelListRank", true);
            return true;
        }
        return !FPABTestRepository.isVariationBaseline("my_deals_bc_v3_experiment") && GarleVelRepository.getInstance().loadGarleVelBCInfo() == null;
    }

    public static void onUpdateFailed() {
        // A failed update only clears the pending mcrib flag, and the repository is neither reset
        // nor marked ready here.
        DeepLinkManager.mcribCanvasPending = false;
        RemoteConfig.trackPriceTestAbResult();
    }

    public static void onUpdateSuccess(JSONObject response) {
        if (response != null) {
            setABTestJsonObject(response.optJSONObject("ab_test"));
            // needRefreshGarleVelList has a side effect, since its first call can use up the
            // one-time rank flag, so it runs only when a response is present.
            if (needRefreshGarleVelList()) {
                GarleVelRepository.getInstance().getGarleVelListFromService();
            }
        } else {
            // A null response still resets the repository to defaults with no JSON, and the ready
            // flag and broadcasts below run on both branches.
            setABTestJsonObject(null);
        }
        // Readiness is set before the broadcasts and the drawer refresh, so anything they start
        // that queries the repository finds it ready.
        FPABTestRepository.setIsReady(true);
        McDealsHelper.suppressNewUserPO();
        LocalBroadcastManager.getInstance(PurpleRainApp.getLastInstance()).sendBroadcast(new Intent("action_show_freeprint_your_world"));
        LocalBroadcastManager.getInstance(PurpleRainApp.getLastInstance()).sendBroadcast(new Intent("action_show_mcrib"));
        LocalBroadcastManager.getInstance(PurpleRainApp.getLastInstance()).sendBroadcast(new Intent("action_show_invite_earn"));
        Logger.i("DrawerItemHelper", "abReady");
        DrawerItemHelper.INSTANCE.refreshDrawerItems();
        RemoteConfig.trackPriceTestAbResult();
    }

    public static void setABTestJsonObject(JSONObject abTestJson) {
        // This runs for null input too, so clearing the JSON also resets the defaults.
        FPABTestRepository.initDefaultABValues();
        FPABTestRepository.setABTestJsonObject(abTestJson);
        if (abTestJson != null) {
            Iterator<String> itKeys = abTestJson.keys();
            while (itKeys.hasNext()) {
                // Keys the repository cannot turn into a model give null and are skipped. Each
                // other key sets a user property such as "ABTest.<experimentName>" to that model's
                // result.
                BaseABModel aBTestModel = FPABTestRepository.getABTestModel(itKeys.next());
                if (aBTestModel != null) {
                    AnalyticsEvents.setUserProperty(MessageBuilder.newBuilder("ABTest.").append(aBTestModel.getExperimentName()).toString(),  aBTestModel.getAbResult());
                }
            }
        }
        // Both helpers are notified even when abTestJson is null.
        SelectPhotoAbHelper.onABStatusChanged();
        NewPhotoABHelper.INSTANCE.updateNewPhotoAB(abTestJson);
    }
}
