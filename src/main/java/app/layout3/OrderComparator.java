/*
 * Sorts string keys by the integer weight each has in a JSON object, where a missing key weighs 0,
 * and breaks ties by the key's numeric value.
 */
package app.layout3;

import java.util.Comparator;

import org.json.JSONObject;

public final class OrderComparator implements Comparator {
    public final JSONObject order;

    public OrderComparator(JSONObject jSONObject) {
        this.order = jSONObject;
    }

    // Orders keys by their weight in the JSON object, then numerically on a tie
    @Override
    public final int compare(Object obj, Object obj2) {
        int number1;
        String key1 = (String) obj;
        String key2 = (String) obj2;
        JSONObject jSONObject = this.order;
        int number2 = 0;
        int optInt = jSONObject.optInt(key1, 0) - jSONObject.optInt(key2, 0);
        if (optInt != 0) {
            return optInt;
        }
        try {
            number1 = Integer.parseInt(key1);
            number2 = Integer.parseInt(key2);
        } catch (Exception e) {
            e.printStackTrace();
            number1 = 0;
        }
        return number1 - number2;
    }
}
