/*
 * Turns an address-verification JSON response into a corrected ShippingAddress plus sets of error
 * and warning field options, stores them in AddressStore, and reports through an
 * AddressValidationListener. handleJsonResult keeps a clone of the input as the origin address and
 * then writes the server's city, state, ZIP and delivery lines into the caller's own object. The
 * dpv match code decides how the delivery lines are filled. Footnote keys are looked up in
 * AddressStore's rule map and sorted by distributeOptions into AddressStore's shared notice and
 * error sets, which are cleared at the start of each parse. checkForDpvRule can then suppress
 * every option before the listener is called.
 */
package address.format;

import android.text.TextUtils;

import com.jallator.shippingaddress.entity.ShippingAddress;

import address.validation.AddressStore;
import address.validation.AddressStore.AddressValidationListener;

import model.AddressValidationResult;
import model.AddressValidationRule;
import model.AddressValidationRule.AddressIssue;
import model.AddressValidationDpvRule;
import model.AddressValidationDpvRule.AddressDpvOption;

import app.dispatch2.EnumOrdinalCodec;

import com.alnoro.wrenda.commonlibrary.tools.network.JsonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.ListIterator;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AddressResponseParser {

    /**
     * For simplifying the string result for the field
     * 
     * @param address_attr
     *            value to be cleaned!
     * @return : the string trimmed and non-null
     * <p>
     * 							Example:<br>
     * 							INPUT : String str = "null";<br>
     * 							OUTPUT : The function will return an empty string "" to be stored further
     * <p>
     */

    public static String cleanValue(String address_attr) {
        // Null or empty input and the literal "null" in any letter case all give ""; anything else
        // is trimmed. Because the check runs before trimming, " null " comes back as "null".
        if (TextUtils.isEmpty(address_attr)) {
            return "";
        } else if (address_attr.equalsIgnoreCase("NULL")) {
            return "";
        } else {
            return address_attr.trim();
        }
    }

    /**
     * For grouping up the address fields based on the dpv code and footnotes received from the server.
     */
    public static void distributeOptions(AddressValidationRule rule, HashSet<AddressIssue> listOfOptWarnings,
            HashSet<AddressIssue> listOfOptError) {
        // A footnote key with no rule in the map arrives here as null and leaves both sets
        // unchanged.
        if (rule == null) {
            return;
        }

        // change address2 index
        ListIterator<AddressIssue> iter = rule.options.listIterator();
        // The rule's own options list is rewritten in place, so both address2 variants become the
        // single OPTION_INDEX_ADDRESS2 in the stored rule as well as in the sets.
        while (iter.hasNext()) {
            AddressIssue ao = iter.next();
            if (ao == AddressIssue.OPTION_INDEX_ADDRESS2_EXISTING
                    || ao == AddressIssue.OPTION_INDEX_ADDRESS2_REQUIRED) {
                iter.set(AddressIssue.OPTION_INDEX_ADDRESS2);
            }
        }

        // Source code 1 sends every option to the warnings, 2 and 4 send them to the errors, and
        // any other code adds nothing.
        int enumCode = EnumOrdinalCodec.ordinal(rule.sourceType);
        switch (enumCode) {
            case 1:
                listOfOptWarnings.addAll(rule.options);
                break;
            case 2:
            case 4:
                listOfOptError.addAll(rule.options);
                break;
            default:
                break;
        }
    }

    public static void handleJsonResult(ShippingAddress localAddress, JSONObject result, AddressValidationListener val) {
        // The clone is taken before any field is overwritten. returnVal below is the same object
        // as localAddress, so every later assignment changes the caller's address while orgAddress
        // keeps the user's input.
        ShippingAddress orgAddress = localAddress.clone();
        AddressStore.setOriginAddress(orgAddress);
        // Any value other than "true" in any case, including a missing key, goes to onError.
        if (result.optString("result").equalsIgnoreCase("true")) {
            // success!
            JSONArray matches = result.optJSONArray("ss_result");
            boolean isPrisonAddress = JsonUtil.optBoolean(result, "is_prison", false);
            final boolean isInmatePass = JsonUtil.optBoolean(result, "inmate_pass", false);
            // Read before address2 can be overwritten; it decides whether ADDRESS2 is flagged when
            // there is no match.
            final boolean isUserEnteredAddress2 = !TextUtils.isEmpty(localAddress.address2);

            // parse out the result
            ShippingAddress returnVal = localAddress;
            returnVal.isPrisonAddress = isPrisonAddress;
            // With a missing or empty ss_result, neither listener method is invoked.
            if (matches != null && matches.length() > 0) {
                JSONObject match = matches.optJSONObject(0);
                JSONObject analysis = match.optJSONObject("analysis");
                final String dpvMatchCode = cleanValue(analysis.optString("dpvMatchCode"));
                final String dpvFootnotes = cleanValue(analysis.optString("dpvFootnotes"));
                final String footnotes = cleanValue(analysis.optString("footnotes"));
                AddressStore.setDpvFootNotes(dpvMatchCode);
                AddressStore.setDpvFootNotes(dpvFootnotes);
                AddressStore.setFootNotes(footnotes);

                final ArrayList<String> listOfDpvFttnts = new ArrayList<String>();
                // These sets belong to AddressStore and are filled in place, so clearing them
                // stops issues from an earlier response carrying over.
                HashSet<AddressIssue> listOfOptWarnings = AddressStore.getNoticeOptionEnums();
                HashSet<AddressIssue> listOfOptError = AddressStore.getErrorOptionEnums();
                listOfOptWarnings.clear();
                listOfOptError.clear();


                AddressValidationResult avr = new AddressValidationResult();
                avr.dpvMatchCode = dpvMatchCode;
                avr.isPrison = isPrisonAddress;
                avr.inmatePass = isInmatePass;

                JSONObject components = match.optJSONObject("components");
                returnVal.state = cleanValue(components.optString("stateAbbreviation"));
                returnVal.city = cleanValue(components.optString("cityName"));

                final String zipCode = cleanValue(components.optString("zipcode"));
                final String zipCodePlus4 = cleanValue(components.optString("plus4Code"));
                // Example: zipcode "12345" with plus4Code "6789" gives "12345-6789", and an empty
                // plus4Code gives "12345".
                String finalZipCode = zipCode + (zipCodePlus4.isEmpty() ? "" : "-" + zipCodePlus4);

                returnVal.zipCode = finalZipCode;

                // for a commercial business address, swap the delivery lines
                boolean isBusinessSwap = false;
                // The lines are swapped only when the toggle is on, the user's address1 equals the
                // address2 still held in returnVal, rdi is "Commercial" and the code is "Y". Then
                // deliveryLine2 becomes address1 and deliveryLine1 becomes address2.
                if (AddressStore.isIsToggleSsBusinessAddress() && orgAddress.address1.equals(returnVal.address2)) {
                    JSONObject metadata = match.optJSONObject("metadata");
                    if (metadata != null && metadata.optString("rdi").equals("Commercial")) {
                        if ("Y".equals(dpvMatchCode)) {
                            returnVal.address1 = cleanValue(match.optString("deliveryLine2"));
                            returnVal.address2 = cleanValue(match.optString("deliveryLine1"));
                            isBusinessSwap = true;
                        }
                    }
                }

                // Example: designator "APT", number "4" and deliveryLine1 "12 MAIN ST APT 4" give
                // secondDelAddress "APT 4" and address1 "12 MAIN ST". The replace is
                // case-sensitive.
                if ("S".equals(dpvMatchCode)) {
                    // Missing secondary address case: dpv == S
                    // trim the secondary unit out of delivery line 1
                    String secondDelAddress = null;

                    if ((!components.isNull("secondaryDesignator") && !TextUtils.isEmpty(components.optString("secondaryDesignator")))
                            || (!components.isNull("secondaryNumber") && !TextUtils.isEmpty(components.optString("secondaryNumber")))) {
                        // build the secondary unit from its designator and number

                        if (TextUtils.isEmpty(cleanValue(components.optString("secondaryDesignator")))) {
                            secondDelAddress = cleanValue(components.optString("secondaryNumber"));
                        } else if (TextUtils.isEmpty(cleanValue(components.optString("secondaryNumber")))) {
                            secondDelAddress = cleanValue(components.optString("secondaryDesignator"));
                        } else {
                            secondDelAddress = cleanValue(components.optString("secondaryDesignator")) + " "
                                    + cleanValue(components.optString("secondaryNumber"));
                        }

                    }

                    // With no secondary unit found, address1 keeps the value the user entered.
                    if (!TextUtils.isEmpty(secondDelAddress)) {
                        returnVal.address1 = cleanValue(match.optString("deliveryLine1")).replace(secondDelAddress, "").trim();
                    }

                    // check if second line item exists and if not make sure the secondDelAddress goes to address2
                    final String del2 = cleanValue(match.optString("deliveryLine2"));
                    // address2 is replaced only when deliveryLine2 is empty, and then it may be
                    // set to null if no unit was built.
                    if (TextUtils.isEmpty(del2)) {
                        returnVal.address2 = secondDelAddress;
                    }
                } else if (!isBusinessSwap) {
                    // Any code other than "S" copies both delivery lines, unless the business swap
                    // has already set them.
                    returnVal.address1 = cleanValue(match.optString("deliveryLine1"));
                    returnVal.address2 = cleanValue(match.optString("deliveryLine2"));
                }

                // Codes "", "[blank]" and "N" mark a fixed set of fields as errors, with ADDRESS2
                // only if the user entered one. The store receives returnVal, while the listener
                // receives the unchanged orgAddress, and footnote rules are never applied.
                if (TextUtils.isEmpty(dpvMatchCode) || dpvMatchCode.equals("[blank]") || dpvMatchCode.equals("N")) {
                    // no match: mark the address fields as errors and report the original address
                    if (isUserEnteredAddress2) {
                        listOfOptError.addAll(Arrays.asList(AddressIssue.OPTION_INDEX_ADDRESS1, AddressIssue.OPTION_INDEX_ADDRESS2, AddressIssue.OPTION_INDEX_CITY,
                                AddressIssue.OPTION_INDEX_STATE, AddressIssue.OPTION_INDEX_ZIPCODE));
                    } else {
                        listOfOptError.addAll(Arrays.asList(AddressIssue.OPTION_INDEX_ADDRESS1, AddressIssue.OPTION_INDEX_CITY, AddressIssue.OPTION_INDEX_STATE,
                                AddressIssue.OPTION_INDEX_ZIPCODE));
                    }
                    AddressStore.setSmartAddress(returnVal);
                    AddressStore.setErrorFields(listOfOptError);
                    avr.needsCorrection = true;
                    val.onValidated(orgAddress, avr);
                    return;
                } else if ("S".equals(dpvMatchCode)) {
                    // This error can still be dropped later if a footnote rule also lists ADDRESS2
                    // as a warning.
                    listOfOptError.add(AddressIssue.OPTION_INDEX_ADDRESS2);
                }

                // dpv footnotes come in two-character keys
                for (int i = 0; i < dpvFootnotes.length(); i++) {
                    // Keys are pairs of characters taken at odd indexes: "AABB" yields "AA" and
                    // "BB", and a trailing odd character is ignored, so "AAB" yields only "AA".
                    if (i % 2 != 1) {
                        continue;
                    }

                    final String dpvValToBeAdded = dpvFootnotes.substring(i - 1, i + 1);
                    listOfDpvFttnts.add(dpvValToBeAdded);
                    AddressValidationRule avr_rule = AddressStore.getAddressValidationMap().get(dpvValToBeAdded);
                    distributeOptions(avr_rule, listOfOptWarnings, listOfOptError);
                }

                // footnotes have # key like AA#
                String[] foot_notes = footnotes.split("#");
                for (String fn_str : foot_notes) {
                    final String fnvalToBeAdded = fn_str + "#";
                    listOfDpvFttnts.add(fnvalToBeAdded);
                    AddressValidationRule avr_rule = AddressStore.getAddressValidationMap().get(fnvalToBeAdded);
                    distributeOptions(avr_rule, listOfOptWarnings, listOfOptError);
                }


                // An option found in both sets is kept only as a warning.
                listOfOptError.removeAll(listOfOptWarnings);

                boolean displayWarningOptions = true;
                // If the dpv map is missing or empty, the options are always shown.
                if (AddressStore.getAddressValidationDpvMap() != null && !AddressStore.getAddressValidationDpvMap().isEmpty()) {
                    if (TextUtils.isEmpty(dpvMatchCode)) {
                        AddressValidationDpvRule dpvrule = AddressStore.getAddressValidationDpvMap().get("[blank]");
                        displayWarningOptions = checkForDpvRule(displayWarningOptions, dpvrule, listOfDpvFttnts);
                    } else {
                        AddressValidationDpvRule dpvrule = AddressStore.getAddressValidationDpvMap().get(dpvMatchCode);
                        displayWarningOptions = checkForDpvRule(displayWarningOptions, dpvrule, listOfDpvFttnts);
                    }
                }

                // Clearing both sets makes needsCorrection false and leaves no error fields in the
                // store.
                if (!displayWarningOptions) {
                    listOfOptError.clear();
                    listOfOptWarnings.clear();
                }

                AddressStore.setSmartAddress(returnVal);

                AddressStore.setErrorFields(listOfOptError);

                avr.needsCorrection = listOfOptError.size() > 0;

                if (listOfOptWarnings.size() > 0) {
                    // return warnings
                    val.onValidated(returnVal, avr);
                } else {
                    // return success
                    val.onValidated(returnVal, avr);
                }

            }
        } else {
            // org.json's optString returns "" when "message" is absent.
            val.onError(result.optString("message"));
        }
    }

    /**
     * Returns the incoming flag when no rule exists for the match code.
     */
    private static boolean checkForDpvRule(boolean displayWarningOptions, AddressValidationDpvRule dpvrule, ArrayList<String> listOfDpvFttnts) {
        if (dpvrule == null) {
            return displayWarningOptions;
        }
        int dpvSource = dpvrule.sourceType;
        ArrayList<AddressDpvOption> dpvOption_list = dpvrule.options;
        int enumCode = EnumOrdinalCodec.ordinal(dpvSource);
        // Code 1 keeps the flag as it is, code 2 starts from false and lets the options decide,
        // and any other code hides the options.
        switch (enumCode) {
            case 1:
                // display warning
                break;
            case 2:
                // the first option whose keys all appear in the footnotes decides; without one nothing is displayed
                displayWarningOptions = false;
                optionLoop:
                for (AddressDpvOption dpv_option : dpvOption_list) {
                    ArrayList<String> dpvKeys_list = dpv_option.keys;
                    // Options are tried in order. The first one whose keys all appear in the
                    // collected footnotes and whose mode code is 1 or 0 sets the result to true or
                    // false. Other modes are skipped. An option with no keys matches any
                    // footnotes. Example: footnotes ["AA","N1#"] and keys ["N1#"] with mode 1 give
                    // true.
                    if (listOfDpvFttnts.containsAll(dpvKeys_list)) {
                        int enumDisplayCode = EnumOrdinalCodec.ordinal(dpv_option.mode);
                        switch (enumDisplayCode) {
                            case 1:
                                displayWarningOptions = true;
                                break optionLoop;
                            case 0:
                                displayWarningOptions = false;
                                break optionLoop;
                            default:
                                break;
                        }
                    }
                }
                break;
            default:
                displayWarningOptions = false;
                break;
        }
        return displayWarningOptions;
    }
}
