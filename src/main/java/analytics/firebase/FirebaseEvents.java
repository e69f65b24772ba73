/*
 * Prepares analytics events before they reach Firebase Analytics. sendFirebaseEvent cleans the
 * event name with sanitizeName and adds it as an "item_category" parameter. It then rebuilds each
 * parameter of the Bundle in place. Keys are sanitized, and strings or other char sequences longer
 * than 100 characters are cut by splitLongText into numbered chunks. The listed boxed primitives
 * are put back with their own type, while null and any other value is removed. The cleaned event
 * is then logged through the FirebaseAnalytics instance of the application held by AppState.
 */
package analytics.firebase;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import app.core3.AppState;

public final class FirebaseEvents {

    // replaces non-word characters with underscores, strips leading
    // non-letters and shortens names longer than 40 characters
    public static String sanitizeName(String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }

        // Each run of non-word characters becomes one underscore, then everything before the first
        // ASCII letter is dropped, underscores included: "9 lives-left!" gives "9_lives_left_" and
        // then "lives_left_". A name with no ASCII letter ends up empty.
        String rename = name.replaceAll("[\\W]+", "_").replaceFirst("^[^a-zA-Z]+", "");
        if (!TextUtils.isEmpty(rename) && rename.length() > 40) {
            // A 45-character result keeps its first 39 characters, while a result of exactly 40 is
            // left whole.
            rename = rename.substring(0, 39);
        }
        return rename;
    }

    // splits long text into a series of numbered parameters
    public static HashMap splitLongText(CharSequence value, String name) {
        // Keys map to CharSequence chunks of the value; an empty or null value yields a single
        // entry mapping the name to the empty string.
        HashMap events = new HashMap();
        if (TextUtils.isEmpty(value)) {
            events.put(name, "");
            return events;
        }
        // max of 100 characters
        int defParameterLength = 100;
        if (value.length() > defParameterLength) {
            // how many parameters do we need to create for the given message
            int parameters = value.length() / defParameterLength;
            for (int i = 0; i <= parameters; i++) {
                String currentName = String.format(Locale.getDefault(), "%s_%d", name, i);
                int startIndex = i * defParameterLength;
                int endIndex = (i + 1) * defParameterLength;
                CharSequence sequence = value.subSequence(startIndex, Math.min(endIndex, value.length()));
                events.put(currentName, sequence);
            }
        } else {
            // Text of 100 characters or fewer keeps its key with no numeric suffix.
            events.put(name, value);
        }
        return events;
    }

    @SuppressLint("MissingPermission")
    public static void sendFirebaseEvent(Context context, String eventName, Bundle params) {
        // A null Bundle is replaced so the event still carries its item_category; a non-null
        // Bundle is changed in place, so the caller sees the rewritten keys.
        if (params == null) {
            params = new Bundle();
        }

        eventName = sanitizeName(eventName);
        // Put before the loop, so item_category itself goes through the String branch and is
        // dropped when the sanitized event name is empty.
        params.putString("item_category", eventName);
        Set<String> keys = params.keySet();
        if (keys != null && !keys.isEmpty()) {
            // The loop removes and adds keys on params, so it walks a snapshot; keys added during
            // the loop are not revisited.
            Set<String> copy = new HashSet<String>(keys);
            for (String key : copy) {
                Object value = params.get(key);
                if (value == null) {
                    params.remove(key);
                } else if (value instanceof String) {
                    params.remove(key);
                    HashMap<String, Object> childParams = splitLongText((String) value, sanitizeName(key));
                    if (!childParams.isEmpty()) {
                        for (Map.Entry<String, Object> param : childParams.entrySet()) {
                            // Empty chunks are not put back, so an empty string value, or the
                            // empty last chunk of text whose length is a multiple of 100, leaves
                            // no parameter behind.
                            if (!TextUtils.isEmpty((CharSequence) param.getValue())) {
                                params.putString(param.getKey(), param.getValue().toString());
                            }
                        }
                    }
                } else if (value instanceof CharSequence) {
                    params.remove(key);
                    HashMap<String, Object> childParams = splitLongText((CharSequence) value, sanitizeName(key));
                    if (!childParams.isEmpty()) {
                        for (Map.Entry<String, Object> param : childParams.entrySet()) {
                            // Unlike the String branch, empty chunks are kept here.
                            params.putCharSequence(param.getKey(), (CharSequence) param.getValue());
                        }
                    }
                } else if (value instanceof Integer) {
                    params.remove(key);
                    // This and the following numeric, char and boolean branches keep the value's
                    // type and only rename the key.
                    params.putInt(sanitizeName(key), (Integer) value);
                } else if (value instanceof Byte) {
                    params.remove(key);
                    params.putByte(sanitizeName(key), (Byte) value);
                } else if (value instanceof Character) {
                    params.remove(key);
                    params.putChar(sanitizeName(key), (Character) value);
                } else if (value instanceof Float) {
                    params.remove(key);
                    params.putFloat(sanitizeName(key), (Float) value);
                } else if (value instanceof Double) {
                    params.remove(key);
                    params.putDouble(sanitizeName(key), (Double) value);
                } else if (value instanceof Long) {
                    params.remove(key);
                    params.putLong(sanitizeName(key), (Long) value);
                } else if (value instanceof Short) {
                    params.remove(key);
                    params.putShort(sanitizeName(key), (Short) value);
                } else if (value instanceof Boolean) {
                    params.remove(key);
                    params.putBoolean(sanitizeName(key), (Boolean) value);
                } else {
                    // Values of any other type, such as arrays or nested Bundles, are dropped from
                    // the event.
                    params.remove(key);
                }
            }
        }

        FirebaseAnalytics.getInstance(AppState.getApplication()).logEvent(eventName, params);
    }
}
