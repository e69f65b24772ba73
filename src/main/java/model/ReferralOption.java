package model;

/**
 * One "how did you hear about us" answer: the code sent to the server ("999" is the prompt row) and
 * the label shown.
 */
public class ReferralOption {
    public String code;
    public String label;

    public ReferralOption(String code, String label) {
        this.code = code;
        this.label = label;
    }
}
