package model;

import java.util.ArrayList;

/**
 * One address correction rule of the server's validation table: how the correction is shown
 * (sourceType, the action code 1 to 5, 0 for none) and the address fields it points at.
 */
public class AddressValidationRule {
    public int sourceType;
    public ArrayList<AddressIssue> options;

    public AddressValidationRule(int sourceType, ArrayList<AddressIssue> options) {
        this.sourceType = sourceType;
        this.options = options;
    }

    /** An address field a rule points at; the server names them by their index (the ordinal). */
    public enum AddressIssue {
        OPTION_INDEX_NAN, OPTION_INDEX_ADDRESS1, OPTION_INDEX_ADDRESS2, OPTION_INDEX_CITY, OPTION_INDEX_STATE,
        OPTION_INDEX_ZIPCODE, OPTION_INDEX_ADDRESS2_EXISTING, OPTION_INDEX_ADDRESS2_REQUIRED, OPTION_INDEX_INUMTE;

        /** An unknown index gives null. */
        public static AddressIssue getOption(int index) {
            AddressIssue[] values = values();
            return index >= 0 && index < values.length ? values[index] : null;
        }
    }
}
