/*
 * Keeps process-wide address-validation state in static fields: server-supplied validation rule
 * tables, the entered and corrected shipping addresses, a list of prison facility addresses with
 * the chosen one, and three feature switches. The address, footnote and error-field setters also
 * write their values to AppPreferences under cart_ keys, and remove the key when there is nothing
 * to store. The rule maps and the prison list are cleared and refilled in place, and the getters
 * hand out those same instances, so callers see later refills. handlePrisonAddressMap records the
 * entered address as the origin before it rebuilds the prison list and passes it to the listener.
 */
package address.validation;

import app.ui.FragmentTransactions;

import androidx.annotation.NonNull;

import app.core3.AppPreferences;

import com.jallator.shippingaddress.entity.ShippingAddress;
import com.alnoro.wrenda.commonlibrary.tools.network.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import model.AddressItem;
import model.AddressValidationDpvRule;
import model.AddressValidationResult;
import model.AddressValidationRule;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AddressStore {
    /**
     * Shared issue sets; the getters return these exact instances, so whatever a caller adds or
     * removes is what other callers read.
     */
    public static final HashSet<AddressValidationRule.AddressIssue> noticeOptionEnums = new HashSet<>();
    public static final HashSet<AddressValidationRule.AddressIssue> errorOptionEnums = new HashSet<>();
    public static ShippingAddress smartAddress;
    public static ShippingAddress originAddress;
    /**
     * Defaults until the setters run: the business-address toggle starts off, while street
     * autocomplete and smart street start on.
     */
    public static boolean toggleSsBusinessAddress = false;
    public static boolean streetAutoComplete = true;
    public static boolean smartStreetEnable = true;
    public static final HashMap<String, AddressValidationRule> addressValidationMap = new HashMap<String, AddressValidationRule>();
    public static final HashMap<String, AddressValidationDpvRule> addressValidationDpvMap = new HashMap<String, AddressValidationDpvRule>();
    /**
     * Only handlePrisonAddressMap clears and refills this list, and the listener receives this
     * same instance, so a later load also changes the list an earlier listener was given.
     */
    public static ArrayList<AddressItem> prisonMapAddresses = new ArrayList<>();
    /**
     * The selected prison item; both print getters read from it and fall back to a sentinel while
     * it is null.
     */
    public static AddressItem printSplitInfo;

    public static HashMap<String, AddressValidationDpvRule> getAddressValidationDpvMap() {
        return addressValidationDpvMap;
    }

    public static HashMap<String, AddressValidationRule> getAddressValidationMap() {
        return addressValidationMap;
    }

    public static String getBlockedPrintSize() {
        return (printSplitInfo != null) ? printSplitInfo.printSizeBlock : null;
    }

    public static HashSet<AddressValidationRule.AddressIssue> getErrorOptionEnums() {
        return errorOptionEnums;
    }

    public static HashSet<AddressValidationRule.AddressIssue> getNoticeOptionEnums() {
        return noticeOptionEnums;
    }

    public static ShippingAddress getOriginAddress() {
        return originAddress;
    }

    /**
     * The -1 sentinel matches the optInt default used when parsing, so -1 means either no item is
     * selected or the selected item had no print_split_count.
     */
    public static int getSelectedPrintSplitCount() {
        return (printSplitInfo != null) ? printSplitInfo.printSplitCount : -1;
    }

    public static ShippingAddress getSmartAddress() {
        return smartAddress;
    }

    /**
     * Sets the origin first, which also writes it to preferences, then rebuilds the prison list.
     * jsonObject must contain a prison_map_addrs array whose elements are all objects.
     */
    public static void handlePrisonAddressMap(ShippingAddress toAddress, JSONObject jsonObject, PrisonMapListener prismListener) {
        AddressStore.setOriginAddress(toAddress.clone());
        JSONArray jsonArray = jsonObject.optJSONArray("prison_map_addrs");
        // Read once at the top level and copied into every item, so all items from one response
        // share the same inmatePass value.
        boolean isInmatePass = JsonUtil.optBoolean(jsonObject, "inmate_pass", false);
        prisonMapAddresses.clear();
        for (int i = 0; i < jsonArray.length(); i++) {
            AddressItem item = new AddressItem();
            JSONObject item_json = jsonArray.optJSONObject(i);
            item.address1 = item_json.optString("addr1");
            item.address2 = item_json.optString("addr2");
            item.facilityName = item_json.optString("facility_name");
            item.city = item_json.optString("city");
            item.state = item_json.optString("state");
            item.zip = item_json.optString("zip");
            item.printSplitCount = item_json.optInt("print_split_count", -1);
            item.inmatePass = isInmatePass;
            // Assigned only when the key exists; otherwise the item keeps the default that
            // AddressItem gives printSizeBlock.
            if (item_json.has("print_size_block")) {
                item.printSizeBlock = item_json.optString("print_size_block", "");
            }
            prisonMapAddresses.add(item);
        }
        // Called synchronously, only after every element has been parsed.
        prismListener.onPrisonMapLoaded(prisonMapAddresses);
    }

    public static boolean isIsSmartStreetEnable() {
        return smartStreetEnable;
    }

    public static boolean isIsStreetAutoComplete() {
        return streetAutoComplete;
    }

    public static boolean isIsToggleSsBusinessAddress() {
        return toggleSsBusinessAddress;
    }

    /**
     * Clearing comes first, so a null obj leaves the map empty. Each key becomes a rule made from
     * its own action and an option list. Every opt_idx entry gives its own action and list of
     * field names. For example, {"x":{"action":2,"opt_idx":[{"action":1,"field":["zip"]}]}} stores
     * under "x" a rule of parseAction(2) holding one option of parseAction(1) with fields ["zip"].
     */
    public static void setAddressValidationDpvMap(JSONObject obj) {
        addressValidationDpvMap.clear();
        if (obj == null) {
            return;
        }
        try {
            Iterator<String> keys = obj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                JSONObject dpvObj = obj.optJSONObject(key);
                // Values that are not objects are skipped instead of failing the whole parse.
                if (dpvObj == null) {
                    continue;
                }
                int addressValidationTypeEnum = app.ui.FragmentTransactions.parseAction(dpvObj.optInt("action"));
                JSONArray optIdx = dpvObj.optJSONArray("opt_idx");
                ArrayList<AddressValidationDpvRule.AddressDpvOption> list = new ArrayList<AddressValidationDpvRule.AddressDpvOption>();
                // opt_idx and each field array are read without a null check, so a rule that lacks
                // either throws. The catch then ends parsing, and only the keys already put remain
                // in the map.
                for (int i = 0; i < optIdx.length(); i++) {
                    JSONObject dpvOpt = optIdx.optJSONObject(i);
                    int action = app.ui.FragmentTransactions.parseAction(dpvOpt.optInt("action"));
                    ArrayList<String> field = new ArrayList<String>();
                    JSONArray dpvField = dpvOpt.optJSONArray("field");
                    for (int j = 0; j < dpvField.length(); j++) {
                        field.add(dpvField.optString(j));
                    }
                    AddressValidationDpvRule.AddressDpvOption dpvOption = new AddressValidationDpvRule.AddressDpvOption(action, field);
                    list.add(dpvOption);
                }
                AddressValidationDpvRule rule = new AddressValidationDpvRule(addressValidationTypeEnum, list);
                addressValidationDpvMap.put(key, rule);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same clear-then-fill pattern as the DPV map, but here opt_idx holds plain integers. For
     * example, {"city":{"action":1,"opt_idx":[3,5]}} stores under "city" a rule of parseAction(1)
     * with issues getOption(3) and getOption(5).
     */
    public static void setAddressValidationMap(JSONObject obj) {
        addressValidationMap.clear();
        if (obj == null) {
            return;
        }
        try {
            Iterator<String> keys = obj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                JSONObject actionObj = obj.optJSONObject(key);
                if (actionObj == null) {
                    continue;
                }
                int addressValidationTypeEnum = FragmentTransactions.parseAction(actionObj.optInt("action"));
                JSONArray optIdx = actionObj.optJSONArray("opt_idx");
                ArrayList<AddressValidationRule.AddressIssue> list = new ArrayList<AddressValidationRule.AddressIssue>();
                // The null guard means a rule without opt_idx gets an empty issue list. Entries
                // that are not integers read as 0 through optInt.
                for (int i = 0; optIdx != null && i < optIdx.length(); i++) {
                    list.add(AddressValidationRule.AddressIssue.getOption(optIdx.optInt(i)));
                }
                AddressValidationRule rule = new AddressValidationRule(addressValidationTypeEnum, list);
                addressValidationMap.put(key, rule);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The string is stored exactly as given, under a key separate from the one setFootNotes uses.
     */
    public static void setDpvFootNotes(String footNotes) {
        AppPreferences.instance().putString("cart_dpvfootnotes", footNotes);
    }

    /**
     * The HashSet gives no iteration order, so the order of names in the stored array is
     * unspecified. Ordinals 2, 6 and 7 all add "address2", so a set holding two of them stores
     * "address2" twice. Ordinal 0 and any ordinal above 8 add nothing.
     */
    public static void setErrorFields(HashSet<AddressValidationRule.AddressIssue> fields) {
        JSONArray errorFields = new JSONArray();
        for (AddressValidationRule.AddressIssue issue : fields) {
            // Maps each issue's ordinal to the form field it flags
            switch (issue.ordinal()) {
                case 1:
                    errorFields.put("address1");
                    break;
                case 2:
                case 6:
                case 7:
                    errorFields.put("address2");
                    break;
                case 3:
                    errorFields.put("city");
                    break;
                case 4:
                    errorFields.put("state");
                    break;
                case 5:
                    errorFields.put("zipCode");
                    break;
                case 8:
                    errorFields.put("is_prison");
                    break;
                default:
                    break;
            }
        }
        // An empty result removes the key instead of storing "[]", so readers see the key missing
        // rather than an empty array.
        if (errorFields.length() > 0) {
            AppPreferences.instance().putString("cart_error_fields", errorFields.toString());
        } else {
            AppPreferences.instance().remove("cart_error_fields");
        }
    }

    public static void setFootNotes(String footNotes) {
        AppPreferences.instance().putString("cart_footnotes", footNotes);
    }

    public static void setIsSmartStreetEnable(boolean smartStreetEnable) {
        AddressStore.smartStreetEnable = smartStreetEnable;
    }

    public static void setIsStreetAutoComplete(boolean streetAutoComplete) {
        AddressStore.streetAutoComplete = streetAutoComplete;
    }

    public static void setIsToggleSsBusinessAddress(boolean toggleSsBusinessAddress) {
        AddressStore.toggleSsBusinessAddress = toggleSsBusinessAddress;
    }

    /**
     * A null argument clears both the field and the preference. Otherwise the stored value is the
     * address's toString output, so what persists depends on that method.
     */
    public static void setOriginAddress(ShippingAddress originAddress) {
        AddressStore.originAddress = originAddress;
        if (AddressStore.originAddress != null) {
            AppPreferences.instance().putString("cart_orignal_address", AddressStore.originAddress.toString());
        } else {
            AppPreferences.instance().remove("cart_orignal_address");
        }
    }

    /**
     * Mirrors setOriginAddress under its own key, so the corrected address and the original can be
     * stored and cleared independently.
     */
    public static void setSmartAddress(ShippingAddress smartAddress) {
        AddressStore.smartAddress = smartAddress;
        if (AddressStore.smartAddress != null) {
            AppPreferences.instance().putString("cart_corrected_address", AddressStore.smartAddress.toString());
        } else {
            AppPreferences.instance().remove("cart_corrected_address");
        }
    }

    /**
     * Callback for validation: it receives either an error message or the address together with
     * its validation result.
     */
    public interface AddressValidationListener {
        void onError(String errMsg);

        void onValidated(ShippingAddress shippingAddress, AddressValidationResult validationResult);
    }

    /**
     * The raw ArrayList it receives is the shared prisonMapAddresses instance, filled with
     * AddressItem objects.
     */
    public interface PrisonMapListener {
        void onPrisonMapLoaded(ArrayList prisonMapAddresses);
    }
}
