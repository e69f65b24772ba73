package solnovik;

import android.text.TextUtils;

import app.garlevel.GarleVelHelper;
import app.toggle.EventTracker;
import app.upsell4.UpsellManager;
import app.upsell4.UpsellWorkflow;

import com.alnoro.wrenda.commonlibrary.tools.network.GSONUtil;
import com.zalrolix.repository.FPABTestRepository;
import com.zalrolix.screens.garlevel.upsell.mc.McActivityModel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The partner ("Mc") promotions: each is an A/B experiment whose model comes from the stored
 * experiment JSON, plus the Mc menu entry of the drawer that the server sends with the activities.
 * An experiment counts when the user has a result for it other than the baseline "A". A workflow is
 * an Mc workflow when it came from a deeplink while a promotion model exists.
 */
public final class McActivityRepository {

    private static McActivityRepository instance;

    /** Experiment id that a deeplink asked for; it lets the home checks run before welcome ends. */
    public static String pendingExperimentId;
    /** The deeplink that opened the app, sent with the client params. */
    public static String deepLinkUrl;
    /** The last canvas deeplink opened. */
    public static String canvasDeepLink;

    /** The promotion model that a drawer entry or a deeplink picked. */
    public McActivityModel currentModel;
    public McActivityModel selectedActivity;
    public McActivityModel activityModel;
    public McActivityModel pendingModel;
    /** The model that getActivityModel(null) returns; null makes the next call read it again. */
    public McActivityModel cachedModel;
    public Object cachedData;
    public Object pendingRequest;
    public JSONObject activityData;
    public boolean isLoaded;
    public boolean activityLoaded;
    public boolean isActive;
    public boolean isPageError;
    public boolean forced;
    public boolean requestFinished;
    public long requestStartTime;

    /** The workflow an activity was opened in; null accepts every Mc workflow. */
    public UpsellWorkflow activityInfo;
    public UpsellWorkflow currentWorkflow;
    public UpsellWorkflow activeMode;
    public UpsellWorkflow trackedMode;
    public UpsellWorkflow campaignKey;

    public String utmData;
    public String lastClickLink;
    public String lastDeeplink;
    public String canvasDeeplink;

    /** The drawer's Mc menu entry from the server's activity list, or null. */
    private JSONObject menuModel;

    public static McActivityRepository getInstance() {
        if (instance == null) {
            instance = new McActivityRepository();
        }
        return instance;
    }

    /** The user has a result other than the baseline for this experiment. */
    public boolean isExperimentValid(String experimentId) {
        return !TextUtils.isEmpty(experimentId)
                && FPABTestRepository.hasExperiment(experimentId)
                && !FPABTestRepository.isVariationBaseline(experimentId);
    }

    public boolean isExperimentOn(String experimentId) {
        return isExperimentValid(experimentId);
    }

    /**
     * The model of one experiment; with no id, the first Mc experiment outside its baseline
     * (kept in cachedModel until that is cleared).
     */
    public McActivityModel getActivityModel(String experimentId) {
        if (!TextUtils.isEmpty(experimentId)) {
            return FPABTestRepository.getMcActivityModel(experimentId);
        }
        if (cachedModel == null) {
            cachedModel = FPABTestRepository.getMcActivityModel(null);
        }
        return cachedModel;
    }

    public McActivityModel getModel(String experimentId) {
        return getActivityModel(experimentId);
    }

    public McActivityModel findModel(String experimentId) {
        return getActivityModel(experimentId);
    }

    public McActivityModel getActivity(String experimentId) {
        return getActivityModel(experimentId);
    }

    public McActivityModel findActivity(String experimentId) {
        return getActivityModel(experimentId);
    }

    public McActivityModel findActivityModel(String experimentId) {
        return getActivityModel(experimentId);
    }

    public static McActivityModel getActivityModel() {
        return getInstance().getActivityModel(null);
    }

    /** The model of the first deluxe canvas experiment the user is in, or null. */
    public static McActivityModel getMcRibDeluxeModel() {
        McActivityRepository repository = getInstance();
        String[] experiments = {FPABTestRepository.kABMcRibDeluxe, FPABTestRepository.kABMcRibDeluxeNew, FPABTestRepository.kABMcFGDeluxe};
        for (String experimentId : experiments) {
            if (repository.isExperimentValid(experimentId)) {
                return repository.getActivityModel(experimentId);
            }
        }
        return null;
    }

    public static boolean isMcRibDeluxe() {
        return getMcRibDeluxeModel() != null;
    }

    public static boolean isMcMask() {
        McActivityRepository repository = getInstance();
        return repository.isExperimentValid(FPABTestRepository.kABMcMask) || repository.isExperimentValid(FPABTestRepository.kABMcMask2107);
    }

    /** A canvas promotion: the McRib experiments or a deluxe canvas. */
    public static boolean isMcActivityCanvas() {
        McActivityRepository repository = getInstance();
        return repository.isExperimentValid(FPABTestRepository.kABMcRib1902) || repository.isExperimentValid(FPABTestRepository.kABMcRibNew1902) || isMcRibDeluxe();
    }

    /** Screens of an Mc product show the Mc layout while the current workflow is an Mc workflow. */
    public static boolean isMcUI(Object product) {
        return product != null && getInstance().isMcWorkflow(GarleVelHelper.getCurrentWorkflow());
    }

    public static void trackEvents(String event, String screenId, Map params) {
        EventTracker.trackScreenEventWithMap(event, screenId, params);
    }

    /** The drawer's Mc menu entry, or null when the server sent none. */
    public static McActivityModel getDrawerActivity() {
        JSONObject menu = getInstance().menuModel;
        if (menu == null) {
            return null;
        }
        McActivityModel model = GSONUtil.getGsonInstance().fromJson(menu.toString(), McActivityModel.class);
        model.setJsonString(menu.toString());
        model.setMcActivityApi(true);
        return model;
    }

    public void setMenuModel(JSONObject menu) {
        menuModel = menu;
    }

    public boolean isMcMenuEnabled() {
        return menuModel != null;
    }

    public String getMcMenuName() {
        McActivityModel menu = getDrawerActivity();
        return menu != null ? menu.getActivityName() : "";
    }

    public boolean isMcWorkflow(UpsellWorkflow mode) {
        return mode != null && UpsellWorkflow.isFromDeeplink(mode) && getActivityModel(null) != null;
    }

    public boolean isMcMode(UpsellWorkflow mode) {
        return isMcWorkflow(mode);
    }

    public boolean isWorkflow(UpsellWorkflow mode) {
        return isMcWorkflow(mode);
    }

    /** A deeplink that opened an Mc workflow. */
    public boolean matchesUpsell(UpsellWorkflow mode, String deeplink) {
        return !TextUtils.isEmpty(deeplink) && isMcWorkflow(mode);
    }

    /** The current upsell came from a deeplink. */
    public boolean isDeeplink() {
        UpsellWorkflow mode = UpsellManager.getInstance().upsellMode;
        return mode != null && UpsellWorkflow.isFromDeeplink(mode);
    }

    public boolean isActivityWorkflow(UpsellWorkflow mode) {
        return isMcWorkflow(mode);
    }

    public boolean isWorkflowActive(UpsellWorkflow mode) {
        return isMcWorkflow(mode);
    }

    public boolean supportsPostUpsell(UpsellWorkflow mode) {
        return isMcWorkflow(mode);
    }

    /** Mc products are sold one at a time. */
    public boolean shouldHideQuantity(UpsellWorkflow mode) {
        return isMcWorkflow(mode);
    }

    /** An Mc workflow that is the recorded one, or any Mc workflow when none is recorded. */
    public boolean matchesWorkflow(UpsellWorkflow mode, UpsellWorkflow recorded) {
        return isMcWorkflow(mode) && (recorded == null || recorded == mode);
    }

    public boolean isSameWorkflow(UpsellWorkflow mode, UpsellWorkflow recorded) {
        return matchesWorkflow(mode, recorded);
    }

    public boolean supportsMode(UpsellWorkflow mode, UpsellWorkflow recorded) {
        return matchesWorkflow(mode, recorded);
    }

    public boolean shouldTrackEnter(UpsellWorkflow mode, UpsellWorkflow recorded) {
        return matchesWorkflow(mode, recorded);
    }

    public boolean isModelApplicable(UpsellWorkflow mode, UpsellWorkflow recorded) {
        return matchesWorkflow(mode, recorded);
    }

    public boolean isActive() {
        return isMcWorkflow(GarleVelHelper.getCurrentWorkflow());
    }

    public boolean isMcOrder() {
        return isMcWorkflow(GarleVelHelper.getCurrentWorkflow());
    }

    public boolean isAvailable() {
        return getActivityModel(null) != null;
    }

    /** The partner banner is shown for a McRib promotion of banner type "tmobile". */
    public boolean usesPartnerBanner() {
        McActivityModel model = getActivityModel(FPABTestRepository.kABMcRib1902);
        if (model == null) {
            model = getActivityModel(FPABTestRepository.kABMcRibNew1902);
        }
        return model != null && "tmobile".equalsIgnoreCase(model.getBannerType());
    }

    public boolean isTMobile() {
        return usesPartnerBanner();
    }

    private McActivityModel currentActivity() {
        if (currentModel != null) {
            return currentModel;
        }
        if (selectedActivity != null) {
            return selectedActivity;
        }
        return getActivityModel(null);
    }

    public String getActivityName() {
        McActivityModel model = currentActivity();
        return model != null ? model.getActivityName() : "";
    }

    public String getActivityUrl() {
        McActivityModel model = currentActivity();
        return model != null ? model.getDeepLinkUrl() : null;
    }

    public HashMap<String, String> getTrackingParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("activity_name", getActivityName());
        McActivityModel model = currentActivity();
        if (model != null && !TextUtils.isEmpty(model.getExperimentId())) {
            params.put("experiment_id", model.getExperimentId());
        }
        return params;
    }

    /** Forgets the picked promotion and the workflow it ran in. */
    public void clearState() {
        currentModel = null;
        selectedActivity = null;
        activityModel = null;
        pendingModel = null;
        cachedModel = null;
        activityInfo = null;
        currentWorkflow = null;
        activeMode = null;
        trackedMode = null;
        lastClickLink = null;
        lastDeeplink = null;
    }
}
