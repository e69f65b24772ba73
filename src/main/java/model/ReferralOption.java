package model;

/**
 * One "how did you hear about us" answer: the code sent to the server ("999" is the prompt row) and
 * the label shown.
 */
public class ReferralOption {
    public String code;
    public String label;
    /** The code as a number, as the address book forms compare it; -1 when it is not one. */
    public final int id;

    public ReferralOption(String code, String label) {
        this.code = code;
        this.label = label;
        int number;
        try {
            number = Integer.parseInt(code);
        } catch (NumberFormatException e) {
            number = -1;
        }
        this.id = number;
    }
}
