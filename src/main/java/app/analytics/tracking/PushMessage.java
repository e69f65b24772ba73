/*
 * Holds one push payload and converts it to and from a JSON string. fromJsonString copies
 * snake_case keys onto the matching fields. Absent keys leave the field defaults in place, except
 * where optString supplies an empty string. toJsonString writes back only the non-empty strings
 * and always writes the five booleans. Together they let a push and its local status flags
 * (applied, fromLastPush, feedbackServerSucceed) be turned into text and read back by the same
 * class.
 */
package app.analytics.tracking;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import app.common.AppUtils;

public final class PushMessage {

    public String msgId; // <--- msg_id
    public boolean showDialog = true; // <--- dlg value: whether to show the dialog
    public String message; // <--- message  :msg content
    public String taskId; // <--- task_id , eg: PhotoBackToSchoolBlog
    public String customerId; // <--- customer_id
    public String type = ""; // <--- type
    public String orderId = ""; // <--- order_id
    public boolean syleNia = false; // <--- holidycard
    public String notificationPromo = ""; // <--- notificationPromo, promo code
    public String pushUri = ""; // <--- push_uri
    public String updateAddressUrl = null; // <--- update_address_url
    public String richImageUrl = ""; // <--- rich_image_url
    public String timestamp = ""; // <--- ts     当前时间戳
    public String source = ""; // <--- src
    public String mc = ""; // <--- mc
    public String msgTitle = ""; // <--- msg_title
    public String expireTime = ""; // <--- message expire time
    public String messageShowActivity = ""; // <--- message_show_activity

    public boolean applied = false;//record whether push is applied
    public boolean fromLastPush = false;//record whether push is from last push
    public boolean feedbackServerSucceed = false;//record push message feed back  server result

    /**
     * Returns null when the text is not a valid JSON object, because JSONException is caught. Any
     * other result is a fully built PushMessage.
     */
    public static PushMessage fromJsonString(String jsonMessage) {
        try {

            PushMessage push = new PushMessage();

            JSONObject jo = new JSONObject(jsonMessage);

            // optString returns "" for a missing key. So msgTitle, message, msgId, customerId and
            // expireTime become "" rather than null when their keys are absent. For example,
            // parsing "{}" gives message "" even though the field starts as null.
            if(jo.optString("msg_title")!=null){
                push.msgTitle = jo.optString("msg_title");
            }
            if(jo.optString("message")!=null){
                push.message = jo.optString("message");
            }
            if(jo.optString("msg_id")!=null){
                push.msgId = jo.optString("msg_id");
            }
            // taskId also becomes "" when "task_id" is absent. toJsonString checks taskId only for
            // null, so this "" is written back as "task_id":"".
            push.taskId = jo.optString("task_id","");

            if(jo.optString("customer_id")!=null){
                push.customerId = jo.optString("customer_id");
            }
            if(jo.optString("expire_time")!=null){
                push.expireTime = jo.optString("expire_time");
            }

            // These has-guarded reads keep the field initializer when a key is missing. So
            // updateAddressUrl stays null, and type, orderId and the other strings stay "".
            if (jo.has("type"))
                push.type = jo.getString("type");
            if (jo.has("order_id"))
                push.orderId = jo.getString("order_id");
            if (jo.has("notificationPromo"))
                push.notificationPromo = jo.getString("notificationPromo");
            if (jo.has("push_uri"))
                push.pushUri = jo.getString("push_uri");
            if (jo.has("update_address_url"))
                push.updateAddressUrl = jo.getString("update_address_url");
            if (jo.has("rich_image_url"))
                push.richImageUrl = jo.getString("rich_image_url");
            if (jo.has("ts"))
                push.timestamp = jo.getString("ts");
            if (jo.has("mc"))
                push.mc = jo.getString("mc");
            if (jo.has("src"))
                push.source = jo.getString("src");
            if (jo.has("message_show_activity"))
                push.messageShowActivity = jo.getString("message_show_activity");
            // The flag keys are read only when present. Absent keys leave holidycard and the three
            // b-prefixed status flags at false.
            if (jo.has("holidycard")) {
                push.syleNia = AppUtils.optBoolean(jo, "holidycard", false);
            }
            if (jo.has("bApplied")) {
                push.applied = AppUtils.optBoolean(jo, "bApplied", false );
            }
            if (jo.has("bFromLastPush")) {
                push.fromLastPush = AppUtils.optBoolean(jo, "bFromLastPush", false);
            }
            if (jo.has("bFeedbackServerSucceed")) {
                push.feedbackServerSucceed = AppUtils.optBoolean(jo, "bFeedbackServerSucceed", false);
            }

            // dlg is read with true as the fallback, so a payload without "dlg" still sets
            // showDialog to true.
            push.showDialog = AppUtils.optBoolean(jo, "dlg", true);

            return push;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Example: a new PushMessage with only message "Hi" produces a JSON object with "message":"Hi"
     * plus holidycard false, bApplied false, dlg true, bFromLastPush false and
     * bFeedbackServerSucceed false. No other string keys appear, since they are null or empty.
     */
    public String toJsonString() {
        JSONObject jsonObject = new JSONObject();

        try {
            if (!TextUtils.isEmpty(msgTitle)) {
                jsonObject.put("msg_title", msgTitle);
            }
            if (!TextUtils.isEmpty(message)) {
                jsonObject.put("message", message);
            }
            if (!TextUtils.isEmpty(msgId)) {
                jsonObject.put("msg_id", msgId);
            }
            if(taskId!=null){
                jsonObject.put("task_id", taskId);
            }
            if (!TextUtils.isEmpty(customerId)) {
                jsonObject.put("customer_id", customerId);
            }
            if (!TextUtils.isEmpty(expireTime)) {
                jsonObject.put("expire_time", expireTime);
            }
            if (!TextUtils.isEmpty(type)) {
                jsonObject.put("type", type);
            }
            if (!TextUtils.isEmpty(orderId)) {
                jsonObject.put("order_id", orderId);
            }
            if (!TextUtils.isEmpty(notificationPromo)) {
                jsonObject.put("notificationPromo", notificationPromo);
            }
            if (!TextUtils.isEmpty(pushUri)) {
                jsonObject.put("push_uri", pushUri);
            }
            if (!TextUtils.isEmpty(updateAddressUrl)) {
                jsonObject.put("update_address_url", updateAddressUrl);
            }
            if (!TextUtils.isEmpty(richImageUrl)) {
                jsonObject.put("rich_image_url", richImageUrl);
            }
            if (!TextUtils.isEmpty(timestamp)) {
                jsonObject.put("ts", timestamp);
            }
            if (!TextUtils.isEmpty(mc)) {
                jsonObject.put("mc", mc);
            }
            if (!TextUtils.isEmpty(source)) {
                jsonObject.put("src", source);
            }
            if (!TextUtils.isEmpty(messageShowActivity)) {
                jsonObject.put("message_show_activity", messageShowActivity);
            }
            // The booleans are always written, so a later fromJsonString restores each flag from
            // an explicit value instead of its default.
            jsonObject.put("holidycard", syleNia);
            jsonObject.put("bApplied", applied);
            jsonObject.put("dlg", showDialog);
            jsonObject.put("bFromLastPush", fromLastPush);
            jsonObject.put("bFeedbackServerSucceed", feedbackServerSucceed);
        } catch (Exception e) {

        }

        // If a put throws, the catch leaves whatever keys were added before the failure, and that
        // partial object is what gets returned.
        return jsonObject.toString();
    }

}
