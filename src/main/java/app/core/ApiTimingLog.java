/*
 * Records API request timing as JSON. Begin and end events go into separate arrays, and a request
 * reported whole goes into a third array as a single entry. When a request id is given, a status
 * map keyed by method and id is set to false at begin and true at end or completion, so a caller
 * can see which tagged requests are still open. Times are stored as seconds with three decimal
 * places. A shared instance is reached through getInstance and is held by a nested holder class.
 */
package app.core;

import android.text.TextUtils;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * API请求的开始/结束时间记录
 */
public final class ApiTimingLog {

    /**
     * Entries from logComplete, each holding both a begin and an end time.
     */
    public JSONArray completeEntries;
    public JSONArray beginEntries;
    public JSONArray endEntries;
    /**
     * Key is method + "_" + requestId, e.g. "activity_ABC". False means begun but not yet ended. A
     * second begin with the same key sets it back to false.
     */
    public ConcurrentHashMap<String, Boolean> requestStatus;

    public ApiTimingLog() {
        this.completeEntries = new JSONArray();
        this.beginEntries = new JSONArray();
        this.endEntries = new JSONArray();
        this.requestStatus = new ConcurrentHashMap<String, Boolean>();
    }

    public static ApiTimingLog getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Appends {method, begin[, request_id]}. Any JSON failure is printed and the entry is dropped.
     */
    public final void logBegin(long timeMillis, String method, String requestId) {
        if (this.beginEntries == null) {
            return;
        }

        try {
            JSONObject entry = new JSONObject();
            entry.put("method", method);
            // Seconds, then milliseconds padded to three digits. 12005 ms gives "12.005" and
            // 12500 ms gives "12.500".
            entry.put("begin", String.format(Locale.US, "%d.%03d",
                    Long.valueOf(timeMillis / 1000L), Long.valueOf(timeMillis % 1000L)));
            // Without a request id the entry is still logged, but the status map is left alone
            // because no unique key can be formed.
            if (!TextUtils.isEmpty(requestId)) {
                entry.put("request_id", requestId);
                String key = method + "_" + requestId;
                this.requestStatus.put(key, false);
            }
            if (this.beginEntries != null) {
                this.beginEntries.put(entry);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void logEnd(long timeMillis, String method, String status,
                      String requestId) {
        if (this.endEntries == null) {
            return;
        }
        try {
            JSONObject entry = new JSONObject();
            entry.put("method", method);
            entry.put("status", status);
            // Uses the same seconds-and-milliseconds format as the begin time.
            entry.put("end", String.format(Locale.US, "%d.%03d",
                    Long.valueOf(timeMillis / 1000L), Long.valueOf(timeMillis % 1000L)));
            if (!TextUtils.isEmpty(requestId)) {
                entry.put("request_id", requestId);
                String key = method + "_" + requestId;
                // Marks the keyed request finished. An end with no earlier begin still adds the
                // key, already set to true.
                this.requestStatus.put(key, true);
            }
            if (this.endEntries != null) {
                this.endEntries.put(entry);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The begin time is the third argument and the end time the last, with the request id between
     * them.
     */
    public final void logComplete(String method, String status, long beginMillis,
                           String requestId, long endMillis) {
        if (this.completeEntries == null) {
            return;
        }
        try {
            JSONObject entry = new JSONObject();
            entry.put("method", method);
            entry.put("status", status);
            entry.put("begin", String.format(Locale.US, "%d.%03d",
                    Long.valueOf(beginMillis / 1000L), Long.valueOf(beginMillis % 1000L)));
            entry.put("end", String.format(Locale.US, "%d.%03d",
                    Long.valueOf(endMillis / 1000L), Long.valueOf(endMillis % 1000L)));
            if (!TextUtils.isEmpty(requestId)) {
                entry.put("request_id", requestId);
                String key = method + "_" + requestId;
                // Set straight to true because this one entry already covers the whole request.
                this.requestStatus.put(key, true);
            }
            if (this.completeEntries != null) {
                this.completeEntries.put(entry);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * INSTANCE is created when this holder class is first initialized. The JVM performs that
     * initialization once, even under concurrent access.
     */
    public static final class SingletonHolder {
        public static final ApiTimingLog INSTANCE = new ApiTimingLog();
    }
}
