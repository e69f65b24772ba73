/*
 * Caches the signed-in account's rewards and drives the rewards screens. loadRewards posts a
 * request for locked and earned rewards and splits the reply into "available" and "redeemed" lists
 * in the shared singleton's map. From per-account earn flags it then works out badge broadcasts
 * and first-earn preferences. updateBadgeCount, markAvailableEarnsShown and the two getters only
 * read that cached map, so they see data only after a successful load. Static helpers choose which
 * rewards or invite screen to open for an entry point, keep per-account flags keyed by email, and
 * upload an avatar image as a multipart request.
 */
package com.alnoro.jallator.workflow.pages.rewards;

import account.AccountManager;
import account.ApiUrls;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.alnoro.jallator.FBYActivity;
import com.alnoro.jallator.PurpleRainApp;
import com.alnoro.jallator.utilities.networking.IJallaTorService;
import com.alnoro.jallator.workflow.pages.tellafriend.FBYInviteAndEarnActivity;
import com.zalrolix.fpuk.R;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.common.AppUtils;
import app.common.PreferenceStore;
import app.analytics4.DynamicLayoutConsumer;
import com.alnoro.wrenda.commonlibrary.data.BaseApplication;
import app.core.ApiClient;
import app.rewards.DeleteCacheCallback;
import app.rewards.Reward;
import app.analytics.tracking.SessionManager2;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;

public final class RewardsManager implements Serializable {

    /**
     * Equals the simple class name, "RewardsManager", and prefixes the local broadcast actions,
     * giving "RewardsManager_new_badge" and "RewardsManager_do_refresh".
     */
    public static final String TAG = RewardsManager.class.getSimpleName();
    /**
     * Created eagerly when the class loads and returned by getInstance; the field is public and
     * non-final.
     */
    public static RewardsManager sInstance = new RewardsManager();
    /**
     * Holds the last successful load under the keys "available" and "redeemed". Each successful
     * loadRewards clears it and puts both lists again, so new results replace the old ones rather
     * than adding to them.
     */
    public HashMap<String, ArrayList<Reward>> rewardsByStatus = new HashMap();

    /**
     * Where the rewards or invite screen was opened from; it is sent as the "from" extra and
     * chooses the target screen.
     */
    public enum RewardsEntryPoint {
        DEEP_LINK, ORDER_SUMMARY, DRAWER
    }

    /**
     * Listener for loadRewards. onRewardsChanged fires synchronously before the request is sent.
     * onSuccess gets the raw server reply after the cache and badge are updated; onError gets the
     * error reply.
     */
    public interface RewardsCallback {
        void onRewardsChanged();

        void onSuccess(JSONObject jSONObject);

        void onError(JSONObject jSONObject);
    }

    /**
     * Sends an in-process local broadcast with the count under "new_earned_count"; the callers
     * here pass only 1, when there is something to flag, or -1 otherwise.
     */
    public static void broadcastNewBadge(int numOfAvailableNonPending) {
        Intent intent = new Intent();
        intent.setAction(TAG + "_new_badge");
        intent.putExtra("new_earned_count", numOfAvailableNonPending);
        LocalBroadcastManager.getInstance(PurpleRainApp.getLastInstance()).sendBroadcast(intent);
    }

    /**
     * With the reward theme the status bar and toolbar take the reward colors. Otherwise the
     * status bar gets a fixed resource id and the toolbar the primary color. The early return
     * keeps the second pair of settings from overwriting the first.
     */
    public static void setRewardsToolbarTheme(FBYActivity context, boolean useRewardTheme) {
        if (useRewardTheme) {
            AppUtils.setWindowStatusBarColor(context, R.color.reward_color_status_bar);
            context.getmToolbar().setBackgroundResource(R.color.reward_color_primary);
            return;
        }
        AppUtils.setWindowStatusBarColor(context, 17170445);
        context.getmToolbar().setBackgroundResource(R.color.primary_color);
    }

    public static RewardsManager getInstance() {
        return sInstance;
    }

    /**
     * Every entry point opens the invite-and-earn screen the same way and differs only in the
     * "from" extra; a null entrySource starts nothing.
     */
    public static void startInviteAndEarn(Activity context, RewardsEntryPoint entrySource) {
        Intent intent;
        if (entrySource == RewardsEntryPoint.DEEP_LINK) {
            intent = new Intent(context, FBYInviteAndEarnActivity.class);
            intent.addCategory("android.intent.category.DEFAULT");
            intent.putExtra("from", RewardsEntryPoint.DEEP_LINK);
            context.startActivity(intent);
            context.overridePendingTransition(R.anim.slide_in_right, R.anim.no_animation);
        } else if (entrySource == RewardsEntryPoint.DRAWER) {
            intent = new Intent(context, FBYInviteAndEarnActivity.class);
            intent.addCategory("android.intent.category.DEFAULT");
            intent.putExtra("from", RewardsEntryPoint.DRAWER);
            context.startActivity(intent);
            context.overridePendingTransition(R.anim.slide_in_right, R.anim.no_animation);
        } else if (entrySource == RewardsEntryPoint.ORDER_SUMMARY) {
            intent = new Intent(context, FBYInviteAndEarnActivity.class);
            intent.addCategory("android.intent.category.DEFAULT");
            intent.putExtra("from", RewardsEntryPoint.ORDER_SUMMARY);
            context.startActivity(intent);
            context.overridePendingTransition(R.anim.slide_in_right, R.anim.no_animation);
        }
    }

    /**
     * DEEP_LINK and DRAWER use the rewards screens only while the reward variation is on.
     * ORDER_SUMMARY uses them unless the account is in the "reward_popup" baseline. Among those
     * screens, the welcome screen is picked while isRewardsScreenEnabled is true, else the rewards
     * list. A null entrySource starts nothing.
     */
    public static void openRewards(Activity context, RewardsEntryPoint entrySource, String keyInvitationRewardsName) {
        Intent intent;
        if (entrySource == RewardsEntryPoint.DEEP_LINK) {
            if (getInstance().isRewardsVariationEnabled()) {
                if (getInstance().isRewardsScreenEnabled()) {
                    intent = new Intent(context, MyRewardsWelcomeActivity.class);
                    // FLAG_ACTIVITY_NO_HISTORY keeps the welcome screen out of the back stack once
                    // the user leaves it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                } else {
                    intent = new Intent(context, MyRewardsActivity.class);
                }
                intent.addCategory("android.intent.category.DEFAULT");
                intent.putExtra("from", RewardsEntryPoint.DEEP_LINK);
                intent.putExtra("perk_name", keyInvitationRewardsName);
                int lockedRewardsOffset = MyLockedRewardsFragment.noOffset;
                // Only this deep-link path starts for a result, with request code 1, so the result
                // comes back to the calling activity's onActivityResult.
                context.startActivityForResult(intent, 1);
                context.overridePendingTransition(R.anim.slide_in_right, R.anim.no_animation);
                return;
            }
            // With the variation off, deep links fall back to invite-and-earn, and the perk_name
            // extra is not sent.
            intent = new Intent(context, FBYInviteAndEarnActivity.class);
            intent.addCategory("android.intent.category.DEFAULT");
            intent.putExtra("from", RewardsEntryPoint.DEEP_LINK);
            context.startActivity(intent);
            context.overridePendingTransition(R.anim.slide_in_right, R.anim.no_animation);
        } else if (entrySource == RewardsEntryPoint.DRAWER) {
            if (getInstance().isRewardsVariationEnabled()) {
                if (getInstance().isRewardsScreenEnabled()) {
                    intent = new Intent(context, MyRewardsWelcomeActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                } else {
                    intent = new Intent(context, MyRewardsActivity.class);
                }
            } else {
                intent = new Intent(context, FBYInviteAndEarnActivity.class);
            }
            intent.addCategory("android.intent.category.DEFAULT");
            intent.putExtra("from", RewardsEntryPoint.DRAWER);
            intent.putExtra("perk_name", keyInvitationRewardsName);
            context.startActivity(intent);
            context.overridePendingTransition(R.anim.slide_in_right, R.anim.no_animation);
        } else if (entrySource == RewardsEntryPoint.ORDER_SUMMARY) {
            // Here the choice depends on the "reward_popup" pop-up variation, not on
            // isRewardsVariationEnabled.
            if (AccountManager.isPopUpVariationBaseline("reward_popup")) {
                intent = new Intent(context, FBYInviteAndEarnActivity.class);
            } else if (getInstance().isRewardsScreenEnabled()) {
                intent = new Intent(context, MyRewardsWelcomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            } else {
                intent = new Intent(context, MyRewardsActivity.class);
            }
            intent.addCategory("android.intent.category.DEFAULT");
            intent.putExtra("from", RewardsEntryPoint.ORDER_SUMMARY);
            intent.putExtra("perk_name", keyInvitationRewardsName);
            context.startActivity(intent);
            context.overridePendingTransition(R.anim.slide_in_right, R.anim.no_animation);
        }
    }

    /**
     * True when the account is not in the baseline of the "reward" variation.
     */
    public static boolean isRewardsVariationEnabled() {
        return !AccountManager.isVariationBaseline("reward");
    }

    public static boolean isRewardsScreenEnabled() {
        // The key is the account email followed by "#$#enableShowRewardsScreen0", so the flag is
        // kept per account; it reads true until setRewardsScreenEnabled writes it.
        return PreferenceStore.instance().getBoolean(new StringBuilder().append(AccountManager.getEmail()).append("#$#enableShowRewardsScreen").append(0).toString(), true);
    }

    /**
     * Writes the same per-account key that isRewardsScreenEnabled reads; loadRewards sets it to
     * the first-earn value it has worked out.
     */
    public static void setRewardsScreenEnabled(boolean enable) {
        PreferenceStore.instance().putBoolean(new StringBuilder().append(AccountManager.getEmail()).append("#$#enableShowRewardsScreen").append(0).toString(), enable);
    }

    /**
     * Stored in the "AccountInfo" item under email + "#$#FirstEarn#". loadRewards takes the mere
     * presence of that key as a sign that first-earn was already recorded.
     */
    public static void setFirstEarn(boolean isFirstEarn) {
        PurpleRainApp.getLastInstance().findItem("AccountInfo").putBoolean2(AccountManager.getEmail() + "#$#FirstEarn#", isFirstEarn);
    }

    /**
     * Unlike the other flags here, the "enableShowNewIcon" key has no email prefix, and it
     * defaults to true.
     */
    public static boolean shouldShowNewIcon() {
        if (!getInstance().isRewardsVariationEnabled()) {
            return false;
        }
        return PurpleRainApp.getLastInstance().findItem("AccountInfo").getBoolean("enableShowNewIcon", true);
    }

    /**
     * Reads email + "#$#Earn#" + rewardName. A reward that was never cleared defaults to true, so
     * each newly seen earned reward counts as pending until clearEarn runs.
     */
    public static boolean isEarnPending(String rewardName) {
        boolean ret = PurpleRainApp.getLastInstance().findItem("AccountInfo").getBoolean(AccountManager.getEmail() + "#$#" + "Earn" + "#" + rewardName, true);
        return ret;
    }

    /**
     * Writes false to the key that isEarnPending reads, so that reward stops counting as pending
     * in later badge and first-earn counts.
     */
    public static void clearEarn(String rewardName) {
        PurpleRainApp.getLastInstance().findItem("AccountInfo").putBoolean2(AccountManager.getEmail() + "#$#" + "Earn" + "#" + rewardName, false);
    }

    /**
     * Sends the image as three form parts: its byte length as text, the caller-supplied MD5, and
     * the JPEG data under the file name user_avatar.jpg. The MD5 is neither computed nor checked
     * here.
     */
    public static void uploadAvatarImage(String md5, File imageFile) {
        ApiClient client = ApiClient.getsInstance();
        DeleteCacheCallback deleteCacheCallback = new DeleteCacheCallback(imageFile);
        HashMap<String, String> queryList = client.getMethodNameQueryMap(ApiUrls.urlUploadAvatar());
        ApiClient.addSessionKeyIfHave(queryList);
        MultipartBody filesData = new MultipartBody.Builder().addFormDataPart("fileSize", imageFile.length() + "").addFormDataPart("fileMD5", md5).addFormDataPart("fileData", "user_avatar.jpg", RequestBody.create(MediaType.parse("image/jpeg"), imageFile)).build();
        List<MultipartBody.Part> fileParts = filesData.parts();
        HashMap<String, RequestBody> requestBodyMap = new HashMap<>();
        // Without a session id no request is made: handleJsonException is called and the method
        // returns, after the body parts have already been built.
        if (TextUtils.isEmpty(BaseApplication.getSessionId())) {
            DynamicLayoutConsumer.handleJsonException();
            return;
        }
        try {
            // Goes through the apiclient.ApiClient service factory for the OldAPI_Normal server,
            // not the app.core.ApiClient used for the query map. It passes the parts as a list
            // next to an empty body map.
            Call<JSONObject> callToTrigger = apiclient.ApiClient.getService(apiclient.ApiClient.ServerType.OldAPI_Normal, IJallaTorService.class)
                    .postRequestUpload(queryList, requestBodyMap, fileParts);
            // The DeleteCacheCallback built from the image file receives the response; if no call
            // comes back, nothing is enqueued.
            if (callToTrigger != null) {
                callToTrigger.enqueue(deleteCacheCallback);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Notifies the callback first, then posts the locked-and-earned request with the session key
     * if there is one. All cache, flag and badge updates happen in the listener when the reply
     * arrives.
     */
    public final void loadRewards(final RewardsCallback callback) {
        if (callback != null) {
            callback.onRewardsChanged();
        }
        ApiClient.ApiCallback listener = new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                int pendingCount;
                int numOfAvailable = 0;
                int numOfAvailablePending = 0;
                boolean isFirstEarn = false;
                ArrayList<Reward> allAvailable = new ArrayList();
                ArrayList<Reward> allRedeemed = new ArrayList();
                JSONArray available = result.optJSONArray("available");
                if (available != null) {
                    for (int i = 0; i < available.length(); i++) {
                        Reward reward = Reward.convertRewards(available.optJSONObject(i));
                        // Only status 2 rewards are counted, split by their earn flag into pending
                        // (never cleared) and already shown. Every reward, whatever its status,
                        // still goes into the available list.
                        if (reward.rewardStatus == 2) {
                            if (RewardsManager.this.isEarnPending(reward.name)) {
                                numOfAvailablePending++;
                            } else {
                                numOfAvailable++;
                            }
                        }
                        allAvailable.add(reward);
                    }
                }
                JSONArray redeemed = result.optJSONArray("redeemed");
                if (redeemed != null) {
                    // pendingCount serves here as the loop index and is reused below for the
                    // combined size of both lists.
                    for (pendingCount = 0; pendingCount < redeemed.length(); pendingCount++) {
                        allRedeemed.add(Reward.convertRewards(redeemed.optJSONObject(pendingCount)));
                    }
                }
                // The cache is replaced only on success; on error the previous lists stay.
                RewardsManager.this.rewardsByStatus.clear();
                RewardsManager.this.rewardsByStatus.put("available", allAvailable);
                RewardsManager.this.rewardsByStatus.put("redeemed", allRedeemed);
                // Example: available holds one uncleared and one cleared status 2 reward, so
                // pending is 1 and non-pending is 1. isFirstEarn stays false, so FirstEarn is
                // written false and the rewards screen is disabled. With pending 1 and nothing
                // cleared, isFirstEarn is true only if the FirstEarn key was never written. When
                // pending is 0, both preferences are left alone.
                if (numOfAvailablePending > 0) {
                    PreferenceStore.instance().putBoolean("key_seen_in_drawer_reward", false);
                    PreferenceStore.instance().putBoolean("is_drawer_reward_clicked", false);
                    if (numOfAvailable == 0) {
                        if (!PurpleRainApp.getLastInstance().findItem("AccountInfo").contains(AccountManager.getEmail() + "#$#FirstEarn#")) {
                            isFirstEarn = true;
                        }
                    }
                    RewardsManager.setFirstEarn(isFirstEarn);
                    RewardsManager.setRewardsScreenEnabled(isFirstEarn);
                }
                // The badge gets 1 when the new icon is enabled or something is pending, and at
                // least one reward sits in either list. In every other case it gets -1.
                if (RewardsManager.shouldShowNewIcon() || numOfAvailablePending > 0) {
                    pendingCount = allAvailable.size() + allRedeemed.size();
                    if (pendingCount > 0) {
                        RewardsManager.broadcastNewBadge(1);
                    } else {
                        RewardsManager.broadcastNewBadge(-1);
                    }
                } else {
                    RewardsManager.broadcastNewBadge(-1);
                }
                // onSuccess runs after the cache, flags and badge are updated, so the callback
                // already sees the new lists.
                if (callback != null) {
                    callback.onSuccess(result);
                }
                // new Handler() binds to the calling thread's Looper, so this listener must run on
                // a thread that has one. The refresh broadcast goes out 200 ms after posting, once
                // the callback has returned.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent();
                        intent.setAction(TAG + "_do_refresh");
                        LocalBroadcastManager.getInstance(PurpleRainApp.getLastInstance()).sendBroadcast(intent);
                    }
                }, 200);
            }

            @Override
            public void onError(JSONObject error) {
                // Errors reach only the callback; the cache, flags and badge stay as they were.
                if (callback != null) {
                    callback.onError(error);
                }
            }
        };
        ApiClient client = ApiClient.getsInstance();
        HashMap<String, String> queryList = client.getMethodNameQueryMap(ApiUrls.urlGetLockedAndEarned());
        HashMap<String, String> params = new HashMap();
        ApiClient.addSessionKeyIfHave(params);
        ApiClient.postRequest2(queryList, params, listener);
    }

    /**
     * Works out the badge again from the cached available list, without a request; nothing happens
     * if no load has filled "available". Unlike loadRewards, the total counts only available
     * rewards, so a cache with redeemed rewards but none available gives -1.
     */
    public final void updateBadgeCount() {
        if (this.rewardsByStatus != null) {
            ArrayList<Reward> available = this.rewardsByStatus.get("available");
            if (available != null) {
                int numOfAvailablePending = 0;
                for (int i = 0; i < available.size(); i++) {
                    Reward reward = available.get(i);
                    if (reward.rewardStatus == 2 && isEarnPending(reward.name)) {
                        numOfAvailablePending++;
                    }
                }
                if (shouldShowNewIcon() || numOfAvailablePending > 0) {
                    int total = available.size();
                    if (total > 0) {
                        broadcastNewBadge(1);
                    } else {
                        broadcastNewBadge(-1);
                    }
                } else {
                    broadcastNewBadge(-1);
                }
            }
        }
    }

    /**
     * Clears the earn flag of each status 2 reward still pending in the cache, so later loads and
     * updateBadgeCount stop counting it. Nothing happens before a load has filled the cache.
     */
    public final void markAvailableEarnsShown() {
        if (this.rewardsByStatus != null) {
            ArrayList<Reward> available = this.rewardsByStatus.get("available");
            if (available != null) {
                for (int i = 0; i < available.size(); i++) {
                    Reward reward = available.get(i);
                    if (reward.rewardStatus == 2 && isEarnPending(reward.name)) {
                        clearEarn(reward.name);
                    }
                }
            }
        }
    }

    /**
     * Returns a new list copied from the cache, or an empty one when nothing is cached or the key
     * is missing. Callers never get null, and changing the list leaves the cache alone, though the
     * Reward objects themselves are shared.
     */
    public final ArrayList<Reward> getAvailableRewards() {
        if (this.rewardsByStatus != null && this.rewardsByStatus.size() > 0) {
            return new ArrayList((ArrayList) this.rewardsByStatus.get("available") == null ? new ArrayList() : (ArrayList) this.rewardsByStatus.get("available"));
        }
        return new ArrayList();
    }

    /**
     * Works as getAvailableRewards does, but for the "redeemed" list.
     */
    public final ArrayList<Reward> getRedeemedRewards() {
        if (this.rewardsByStatus != null && this.rewardsByStatus.size() > 0) {
            return new ArrayList((ArrayList) this.rewardsByStatus.get("redeemed") == null ? new ArrayList() : (ArrayList) this.rewardsByStatus.get("redeemed"));
        }
        return new ArrayList();
    }
}
