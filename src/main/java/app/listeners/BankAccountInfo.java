/*
 * Holds the bank account form values as a serializable record and checks them in a fixed order,
 * reporting only the first problem found. Every field starts as an empty string, so a fresh
 * instance fails on the holder name.
 */
package app.listeners;

import com.zalrolix.fpuk.R;

import java.io.Serializable;

public final class BankAccountInfo implements Serializable {
    private static final long serialVersionUID = 1503254531465767980L;
    public String accountHolderName = "";
    public String accountNumber = "";
    public String accountNumberConfirm = "";
    public String bankName = "";
    public String bankLocationId = "";
    public String bankLocation = "";
    public String bankNote = "";

    // Returns the string resource of the first invalid field, or 0 when all fields are valid.
    public int validationError(boolean hasSavedInfo) {
        String numberConfirm;
        String holderName = this.accountHolderName;
        if (holderName == null || holderName.isEmpty()) {
            return R.string.elv_accountHolderName_invalid;
        }
        String number = this.accountNumber;
        if (number == null || number.isEmpty()) {
            return R.string.elv_bankAccountNumber_invalid;
        }
        // With saved info the confirmation field is not required; without it, an empty
        // confirmation is reported before the bank name is checked.
        if (!hasSavedInfo && ((numberConfirm = this.accountNumberConfirm) == null || numberConfirm.isEmpty())) {
            return R.string.DLG_TEXT_Bank_Account_Number_RE_INVALID;
        }
        String name = this.bankName;
        if (name == null || name.isEmpty()) {
            return R.string.elv_bankName_invalid;
        }
        String locationId = this.bankLocationId;
        if (locationId == null || locationId.isEmpty()) {
            return R.string.elv_bankLocationId_invalid;
        }
        // Length counts chars, so "1234 567" (8 chars including the space) passes while "1234567"
        // returns the length error.
        if (!hasSavedInfo && this.bankLocationId.length() != 8) {
            return R.string.DLG_TEXT_Bank_LOCATION_ID_LENGTH_ERR;
        }
        String location = this.bankLocation;
        return (location == null || location.isEmpty()) ? R.string.elv_bankLocation_invalid : 0;
    }
}
