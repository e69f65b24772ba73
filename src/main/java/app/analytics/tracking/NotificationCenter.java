/*
 * Holds the app's push messages in one static list and keeps them in preferences, reports opened
 * messages to the server, and creates notification channels. Most members are static and are also
 * reached through sharedController(), whose first call constructs the single instance and with it
 * the default channel. Messages are matched by msgId ignoring case. onNotificationOpened and
 * markDismissed update flags and then rewrite the stored set. willShownNotificationDialog shows a
 * pending stored alert once, either on the screen its message names or on any screen if it names
 * none.
 */
package app.analytics.tracking;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;

import app.common.AppLog;
import app.common.PreferenceStore;
import app.core.ApiClient;
import app.log.Logger;

import com.alnoro.jallator.PurpleRainApp;
import com.alnoro.jallator.workflow.pages.home.NotificationAlert;
import com.zalrolix.fpuk.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

import org.json.JSONObject;

public final class NotificationCenter {
    /**
     * Shared by every static method; the order here is lost on save, because entries are written
     * into a set.
     */
    public static ArrayList<PushMessage> notifications = new ArrayList<>();
    public TimeComparator sorter = new TimeComparator();
    /**
     * Null until sharedController first creates it.
     */
    public static NotificationCenter instance = null;

    /**
     * Each construction registers the default channel, so sharedController does this only on its
     * first call.
     */
    public NotificationCenter() {
        initChannels();
    }

    /**
     * Serializes from the last message to the first, then stores the strings as a set, so
     * identical JSON strings collapse into one. An empty list writes nothing and leaves the
     * previously stored set in place. Any exception is logged and the save is skipped.
     */
    public static void saveNotificationList() {
        try {
            ArrayList<String> strings = new ArrayList<>();
            int count = notifications.size();
            while (--count >= 0) {
                strings.add(notifications.get(count).toJsonString());
            }

            HashSet<String> notificationSet = new HashSet<>();

            if (strings.size() > 0) {
                // addAll returns true here whenever the list was non-empty, because the set starts
                // empty.
                if (Collections.addAll(notificationSet, strings.toArray(new String[0]))) {
                    // save data
                    PreferenceStore.instance().store.preferences.putStringSet2("NotificationList", notificationSet);
                }
            }

        } catch (Exception e) {
            AppLog.error(e.toString());
        }
    }

    /**
     * Handles the first message whose msgId matches and then stops, whether or not that message
     * was already applied. The list is saved even when nothing matches, but not for an empty id.
     */
    public static void onNotificationOpened(String msgId_) {
        if (TextUtils.isEmpty(msgId_)) {
            return;
        }

        for (final PushMessage message : notifications) {
            boolean matches;
            try {
                // A message with a null msgId throws here and is treated as no match.
                matches = message.msgId.equalsIgnoreCase(msgId_);
            } catch (Exception e) {
                matches = false;
            }
            if (!matches) {
                continue;
            }

            // applied is set before the feedback call, so a later open never retries even if that
            // call fails.
            if (!message.applied) {
                message.applied = true;
                if (!message.feedbackServerSucceed) {
                    String sourceFrom = "NOTIFICATION_CENTER";

                    // Without a taskId no request is sent; the message is marked dismissed at once
                    // and logged as a success.
                    if (TextUtils.isEmpty(message.taskId)) {
                        sharedController().markDismissed(msgId_);
                        Logger.debug("payload_protection_feedback", "SUCCESS");
                    } else {
                        // Messages from the last push report PAYLOAD_PROTECTION as their source
                        // instead of NOTIFICATION_CENTER.
                        if (message.fromLastPush) {
                            sourceFrom = "PAYLOAD_PROTECTION";
                        }

                        ApiClient.getsInstance().sendPayloadProtectionFeedback(sourceFrom, message.taskId, new ApiClient.ApiCallback() {
                            @Override
                            public void onSuccess(JSONObject data) {
                                // Any success response marks the message dismissed, even when
                                // result is false; failure is logged only when error is positive.
                                sharedController().markDismissed(msgId_);
                                if (data.optBoolean("result")) {
                                    Logger.debug("payload_protection_feedback", "SUCCESS");
                                } else {
                                    int error = data.optInt("error");
                                    if (error > 0) {
                                        Logger.debug("payload_protection_feedback", "failed");
                                    }
                                }
                            }

                            @Override
                            public void onError(JSONObject error) {
                                // Leaves feedbackServerSucceed false, and since applied is already
                                // true nothing sends the request again.
                                Logger.debug("payload_protection_feedback", "failed");
                            }
                        });
                    }

                }
            }
            break;
        }
        // Runs before the asynchronous callback, which saves again through markDismissed.
        saveNotificationList();
    }

    /**
     * Unlike onNotificationOpened, this does not stop at the first match: every matching message
     * is flagged, and the list is saved once per match.
     */
    public static void markDismissed(String msgId_) {
        if (TextUtils.isEmpty(msgId_)) {
            return;
        }

        for (final PushMessage message : notifications) {
            boolean matches;
            try {
                matches = message.msgId.equalsIgnoreCase(msgId_);
            } catch (Exception e) {
                matches = false;
            }
            if (!matches) {
                continue;
            }

            message.feedbackServerSucceed = true;
            saveNotificationList();
        }
    }

    /**
     * Creates the channel when the id is new. For an existing channel only the name and
     * description are compared, and any difference deletes the channel and recreates it from the
     * altered object. Returns false, after logging, when anything inside the try throws.
     */
    public static boolean createNotificationChannel(String channelName, String channelId, String priority, String channelDescription) {
        boolean result = true;

        NotificationManager mNotificationManager =
                (NotificationManager) PurpleRainApp.getLastInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            NotificationChannel mChannel = mNotificationManager.getNotificationChannel(channelId);
            if (mChannel != null) {
                // check if we need to update the channel settings
                boolean needToUpdate = false;
                CharSequence existingChannelName = mChannel.getName();
                // The name comparison is case-sensitive, while the description comparison below
                // ignores case.
                if (!channelName.equals(existingChannelName)) {
                    // try to update the channel name
                    mChannel.setName(channelName);
                    needToUpdate = true;
                }
                if (channelDescription.compareToIgnoreCase(mChannel.getDescription()) != 0) {
                    mChannel.setDescription(channelDescription); // try to update the channel description
                    needToUpdate = true;
                }

                if (needToUpdate) {
                    mNotificationManager.deleteNotificationChannel(channelId); // first delete it.
                    mNotificationManager.createNotificationChannel(mChannel);
                }

            } else {
                int importance = NotificationManager.IMPORTANCE_DEFAULT; //Set the importance level
                // Each priority word maps one step lower: high gives the default level, urgent
                // high, medium low and low minimal. Any other word, such as default, also gives
                // the default level.
                if (priority.equalsIgnoreCase("high")) {
                    importance = NotificationManager.IMPORTANCE_DEFAULT;
                } else if (priority.equalsIgnoreCase("urgent")) {
                    importance = NotificationManager.IMPORTANCE_HIGH;
                } else if (priority.equalsIgnoreCase("medium")) {
                    importance = NotificationManager.IMPORTANCE_LOW;
                } else if (priority.equalsIgnoreCase("low")) {
                    importance = NotificationManager.IMPORTANCE_MIN;
                }


                mChannel = new NotificationChannel(channelId, channelName, importance);
                mChannel.setDescription(channelDescription);
                mChannel.enableLights(true);
                mChannel.setLightColor(Color.GREEN);
                mChannel.enableVibration(true);
                // The pattern alternates off and on durations in milliseconds, starting with a 100
                // ms wait before the first 200 ms buzz.
                mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                mNotificationManager.createNotificationChannel(mChannel);
            }
        } catch (Exception e) {
            AppLog.error(e.toString());
            result = false;
        }

        return result;
    }

    /**
     * Runs from the constructor; unlike createNotificationChannel, it does not look for an
     * existing channel first and catches nothing.
     */
    private static void initChannels() {
        NotificationManager notificationManager = (NotificationManager) PurpleRainApp.getLastInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        CharSequence name = PurpleRainApp.getLastInstance().getString(R.string.APP_DEFAULT_CHANNEL_NAME);
        NotificationChannel mChannel = new NotificationChannel("channel_type_default", name, NotificationManager.IMPORTANCE_DEFAULT);
        mChannel.enableLights(true);
        mChannel.setLightColor(Color.GREEN);
        mChannel.enableVibration(true);
        mChannel.setDescription("");
        mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
        notificationManager.createNotificationChannel(mChannel);
    }

    /**
     * Returns the first msgId match ignoring case, or null for an empty id or when nothing
     * matches.
     */
    public static PushMessage findNotification(String msgId_) {
        if (TextUtils.isEmpty(msgId_)) {
            return null;
        }

        PushMessage result = null;
        for (final PushMessage message : notifications) {
            boolean matches;
            try {
                matches = message.msgId.equalsIgnoreCase(msgId_);
            } catch (Exception e) {
                matches = false;
            }
            if (matches) {
                result = message;
                break;
            }
        }

        return result;
    }

    /**
     * Creates the offers channel only if it is absent, so text changes never reach an existing
     * one; the priority default falls through to the default importance.
     */
    public static void ensureOffersChannel() {
        NotificationManager notificationManager = (NotificationManager) PurpleRainApp.getLastInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel mChannel = notificationManager.getNotificationChannel("channel_type_offers_promotions");
        if (mChannel == null) {
            String title = PurpleRainApp.getLastInstance().getString(R.string.OFFERS_PROMOTIONS_TITLE);
            createNotificationChannel(title, "channel_type_offers_promotions",
                    "default", LocaleHelper.getString(R.string.OFFERS_PROMOTIONS_DESC));
        }
    }

    /**
     * True only when the update-address URL, push URI and order id are all empty.
     */
    public static boolean hasNoTarget(PushMessage message) {
        if (!TextUtils.isEmpty(message.updateAddressUrl)) {
            return false;
        }

        if (!TextUtils.isEmpty(message.pushUri)) {
            return false;
        }

        if (!TextUtils.isEmpty(message.orderId)) {
            return false;
        }

        return true;
    }

    /**
     * Shows the pending alert at most once. It needs hasShownNotificationDialog to be false and
     * notification_info to be non-empty, and on showing it sets the flag and clears the info.
     */
    public static void willShownNotificationDialog(final Activity activity, String msgId_) {
        if (!PreferenceStore.instance().getBoolean("hasShownNotificationDialog", false)
                && !TextUtils.isEmpty(PreferenceStore.instance().getString("notification_info", null))) {
            String notificationInfo = PreferenceStore.instance().getString("notification_info", null);
            String title = PreferenceStore.instance().getString("NOTIFICATION_ALERT_TITLE", "");
            String screenName = "";

            // With an id, this looks up the message and takes its target screen. A message that is
            // not from the last push and has no target is marked opened right away when it names
            // no screen, and otherwise only on the screen it names.
            if (!TextUtils.isEmpty(msgId_)) {
                PushMessage notification = NotificationCenter.sharedController().findNotification(msgId_);
                if (notification != null) {
                    screenName = notification.messageShowActivity;
                }

                if (TextUtils.isEmpty(screenName)) {
                    if (notification != null) {
                        if (!notification.fromLastPush) {
                            if (NotificationCenter.sharedController().hasNoTarget(notification)) {
                                NotificationCenter.sharedController().onNotificationOpened(msgId_);
                            }
                        }
                    }
                } else if (notification != null) {
                    if (!notification.fromLastPush) {
                        String currentActivity = activity.getClass().getSimpleName();
                        if (currentActivity.equalsIgnoreCase(notification.messageShowActivity)) {
                            if (NotificationCenter.sharedController().hasNoTarget(notification)) {
                                NotificationCenter.sharedController().onNotificationOpened(msgId_);
                            }
                        }
                    }
                }
            }

            if (TextUtils.isEmpty(notificationInfo)) {
                return;
            }
            // With no named screen the alert opens from any activity; with one, only a simple-name
            // match ignoring case shows it. For example, a message naming HomeActivity that is
            // seen from another screen shows nothing and keeps the info for a later call there.
            if (TextUtils.isEmpty(screenName)) { // if there is no target screen to show this,
                // The intent is built against the current context from ActivityMenus but started
                // from the given activity, with animation off; the title extra is added only when
                // set.
                Intent intent = new Intent(ActivityMenus.getCurrentContext(), NotificationAlert.class);
                Bundle bundle = new Bundle();
                bundle.putString("notification_info", notificationInfo);
                if (!TextUtils.isEmpty(title)) {
                    bundle.putString("NOTIFICATION_ALERT_TITLE", title);
                }
                intent.putExtras(bundle);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                activity.startActivity(intent);

                PreferenceStore.instance().putBoolean("hasShownNotificationDialog", true);
                PreferenceStore.instance().putString("notification_info", null);
            } else if (activity.getClass().getSimpleName().equalsIgnoreCase(screenName)) { // if the screen name is the same with current one,
                Intent intent = new Intent(ActivityMenus.getCurrentContext(), NotificationAlert.class);
                Bundle bundle = new Bundle();
                bundle.putString("notification_info", notificationInfo);
                if (!TextUtils.isEmpty(title)) {
                    bundle.putString("NOTIFICATION_ALERT_TITLE", title);
                }
                intent.putExtras(bundle);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                activity.startActivity(intent);

                PreferenceStore.instance().putBoolean("hasShownNotificationDialog", true);
                PreferenceStore.instance().putString("notification_info", null);
            }
        }
    }

    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static NotificationCenter sharedController() {
        if (instance == null) {
            instance = new NotificationCenter();
        }

        return instance;
    }
}
