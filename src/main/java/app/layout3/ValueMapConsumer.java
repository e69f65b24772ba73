/*
 * Called once per key by forEachRemaining; stores the key in the form field's valueMap with its
 * value from the JSON object as a string, so valueMap must be non-null first.
 */
package app.layout3;

import java.util.function.Consumer;

import org.json.JSONObject;

public final class ValueMapConsumer implements Consumer {
    public final ScreenConfig.FormField target;
    public final JSONObject valueSource;

    public ValueMapConsumer(ScreenConfig.FormField formField, JSONObject jSONObject) {
        this.target = formField;
        this.valueSource = jSONObject;
    }

    @Override
    public final void accept(Object obj) {
        this.target.valueMap.put((String) obj, this.valueSource.optString((String) obj));
    }
}
