/*
 * Holds address form settings in static fields: per-field length limits, blocked ZIP codes and two
 * feature flags. Limits are loaded from JSON into a map, looked up by field name, and applied to
 * an EditText as an extra length filter.
 */
package address.validation;

import android.text.InputFilter;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ShippingSettings {
    public static final HashMap<String, Integer> addressFieldLimits = new HashMap<>();

    public static boolean craftyClickEnabled = true;
    public static boolean internationalEnabled = false;
    public static final ArrayList<String> blockZips = new ArrayList<>();

    public static int getFieldLimitByName(String name) {
        Integer limit = addressFieldLimits.get(name);
        // A missing name gives -1, which setAddressFieldLimit treats as no limit.
        return limit != null ? limit : -1;
    }

    public static int getAddressFieldLimit(AddressField field) {
        int ret = -1;
        // With no limits loaded, every field returns -1 without a lookup.
        if (addressFieldLimits.size() > 0) {
            switch (field) {
                case FieldAddr1:
                    ret = getFieldLimitByName("addr1");
                    break;
                case FieldAddr2:
                    ret = getFieldLimitByName("addr2");
                    break;
                case FieldAddr3:
                    ret = getFieldLimitByName("addr3");
                    break;
                case FieldCity:
                    ret = getFieldLimitByName("city");
                    break;
                case FieldZip:
                    ret = getFieldLimitByName("zip");
                    break;
            }
        }
        return ret;
    }

    /**
     * Adds a length filter for the field's configured limit to the text's filters; without a limit
     * the text is left as it is.
     */
    public static void setAddressFieldLimit(EditText text, AddressField field) {
        int limit = getAddressFieldLimit(field);
        // A limit of 0 passes this check and blocks all typing in the field. Each call appends
        // another filter, so two calls for one field leave two length filters in place.
        if (text == null || limit < 0) {
            return;
        }
        InputFilter[] filters = text.getFilters();
        InputFilter[] newFilters = new InputFilter[filters.length + 1];
        System.arraycopy(filters, 0, newFilters, 0, filters.length);
        newFilters[filters.length] = new InputFilter.LengthFilter(limit);
        text.setFilters(newFilters);
    }

    public static ArrayList<String> getBlockZips() {
        return blockZips;
    }

    public static boolean isCraftyClickEnable() {
        return craftyClickEnabled;
    }

    public static boolean isInternationalEnable() {
        return internationalEnabled;
    }

    public static void setAddressFieldLimits(JSONObject jsonLimit) {
        if (jsonLimit != null) {
            // The map is cleared only for a non-null object, so a null input keeps the old limits.
            addressFieldLimits.clear();
            Iterator<String> key = jsonLimit.keys();
            while (key.hasNext()) {
                String keyStr = key.next();
                String valueStr = jsonLimit.optString(keyStr);
                // Integer.decode also accepts hex written with "0x" or "#", and it reads a leading
                // 0 as octal. A value that is not a number throws NumberFormatException after the
                // map has been cleared, leaving only the keys read so far.
                Integer value = Integer.decode(valueStr);
                addressFieldLimits.put(keyStr, value);
            }
        }
    }

    public static void setBlockZips(JSONArray jsonZips) {
        if (jsonZips != null) {
            // As with the limits, a null array keeps the current ZIP list.
            blockZips.clear();
            for (int i = 0; i < jsonZips.length(); i++) {
                String keyStr = jsonZips.optString(i);
                blockZips.add(keyStr);
            }
        }
    }

    public static void setCraftyClickEnable(boolean enable) {
        craftyClickEnabled = enable;
    }

    public static void setInternationalEnable(boolean enable) {
        internationalEnabled = enable;
    }

    public enum AddressField {
        FieldAddr1,
        FieldAddr2,
        FieldAddr3,
        FieldCity,
        FieldZip
    }
}
