package com.alnoro.jallator;

import android.text.InputFilter;

import app.analytics.tracking.LocaleHelper;

import com.zalrolix.fpuk.R;

/**
 * The address form's fields and which of them must be filled in. The form's field order string
 * (ADDRESS_ORDER) lists the fields in rows; a name in brackets ("[ADDRESS2]") is optional.
 */
public final class AddressFieldRules {

    public enum AddressField {
        FIRST_NAME, LAST_NAME, ADDRESS1, NUMERO_CIVICO, ADDRESS2, ADDRESS3, CITY, COUNTY, STATE, ZIP, PHONE,
        COUNTRY, KNOWUS, NOTICE, ADDRESSLIST
    }

    /** Names and address lines take at most 31 characters. */
    public static class AddressLengthFilter extends InputFilter.LengthFilter {
        public AddressLengthFilter() {
            super(31);
        }
    }

    private AddressFieldRules() {
    }

    public static boolean addressFieldIsRequired(AddressField field) {
        String order = LocaleHelper.getString(LocaleHelper.isAT() ? R.string.ADDRESS_ORDER_AT : R.string.ADDRESS_ORDER);
        for (String row : order.split("#")) {
            for (String name : row.split("\\|")) {
                if (name.equals(field.name())) {
                    return true;
                }
            }
        }
        return false;
    }
}
