package model;

import java.util.ArrayList;

/**
 * A delivery point (DPV) rule of the server's validation table: its action code (sourceType) and
 * the options that decide, by the footnote codes they list, whether a warning is shown.
 */
public class AddressValidationDpvRule {
    public int sourceType;
    public ArrayList<AddressDpvOption> options;

    public AddressValidationDpvRule(int sourceType, ArrayList<AddressDpvOption> options) {
        this.sourceType = sourceType;
        this.options = options;
    }

    /** A display mode code and the footnote codes that must all be present for it. */
    public static class AddressDpvOption {
        public int mode;
        public ArrayList<String> keys;

        public AddressDpvOption(int mode, ArrayList<String> keys) {
            this.mode = mode;
            this.keys = keys;
        }
    }
}
