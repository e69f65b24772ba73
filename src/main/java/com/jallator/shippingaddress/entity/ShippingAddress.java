/*
 * ShippingAddress holds one shipping address in public fields and converts it between forms.
 * loadByJson reads it from JSON and accepts two spellings for several keys. jsonExport writes it
 * out as a JSONObject and writeToPostData writes it as form parameters. The toAddressString,
 * toOneLineAddressString and toTwoLineAddressString methods render it as text, picking a layout
 * from the current locale reported by LocaleHelper. In the IT, BE and NL paths, the street name
 * and house number fields (via, numeroCivico) take the place of address1. The obtain factories
 * build instances either from JSON with a given email or blank with the user's email and locale
 * country, and the list cell view is created lazily and cached in a transient field.
 */
package com.jallator.shippingaddress.entity;

import address.AddressConfig;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.address.Address2;

import app.core3.LocaleHelper;

import com.alnoro.wrenda.commonlibrary.view.address.AddressCellView;

import java.io.Serializable;
import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

/**
 * Structure to hold shipping address information
 */
public class ShippingAddress extends Address2 implements Cloneable,  Serializable {

    /**
     * Identity used by isAddressEqual whenever it is non-empty, and sent under "id" by both
     * jsonExport and writeToPostData.
     */
    @NonNull
    public String id;
    public String email;
    public String firstName;
    public String lastName;
    public String inmate;
    /**
     * jsonExport writes this as "is_prison" with "1" or "0", but writeToPostData only adds the key
     * when it is true.
     */
    public boolean isPrisonAddress;
    public String address1;
    public String address2;
    public String address3;
    public String city;
    public String state;
    public String zipCode;
    public String phone;
    public String county;
    public String country;
    public boolean isDefault;

    /**
     * Set by loadByJson when "last_used" is a positive number; neither export writes it.
     */
    public boolean lastUsed;
    /**
     * Read from JSON as a raw string; neither export writes it.
     */
    public String hidden;

    // street name and house number, used by IT, BE and NL
    public String via;
    public String numeroCivico;

    /**
     * jsonExport treats 0 and -1 as no referral and skips them, but writeToPostData skips only -1,
     * so the default 0 is posted as "0".
     */
    public int referredFromId = 0;
    public String referredOtherText;
    /**
     * Posted unless it is -1, so the default 0 goes out as "0"; loadByJson never sets it.
     */
    public int finish_correctional_facility;

    public String displayName;
    public String streetNumber;
    /** Set by the address book form: whether the address still has to go through the address check. */
    public transient boolean needsValidation;

    public ShippingAddress() {
    }

    /** The cell that the address book list shows for this address; made on first use. */
    public transient AddressCellView cellView;

    /**
     * Builds the cell on the first call and returns the cached one afterwards, so the context
     * passed to later calls is ignored.
     */
    public AddressCellView getCellView(Context context) {
        if (cellView == null) {
            initCellView(context);
        }
        return cellView;
    }

    /**
     * Always creates a new cell and replaces any cached one, then binds this address to it.
     */
    public void initCellView(Context context) {
        cellView = new AddressCellView(context);
        cellView.bindAddress(this);
    }

    /**
     * isNull is true both for a missing key and for a JSON null, so both give a Java null instead
     * of the empty string or the text "null" that optString would return; present values are
     * turned into text, so the number 42 becomes "42".
     */
    private String optString(JSONObject json, String key) {
        return json.isNull(key) ? null : json.optString(key);
    }

    /**
     * key1 wins whenever it is present, even if its value is null, so
     * {"addr1":null,"address1":"Main St"} gives null and the fallback key is never read.
     */
    private String readMultipleStringValue(JSONObject json, String key1, String key2) {
        if (json.has(key1)) {
            return optString(json, key1);
        } else {
            return optString(json, key2);
        }
    }

    // Address2 fields
    @Override
    public String getAddress1() {
        return address1;
    }

    @Override
    public String getAddress2() {
        return address2;
    }

    @Override
    public String getCity() {
        return city;
    }

    @Override
    public String getCounty() {
        return county;
    }

    @Override
    public String getFirstName() {
        return firstName;
    }

    @Override
    public int getReferredFromId() {
        return referredFromId;
    }

    @Override
    public String getLastName() {
        return lastName;
    }

    @Override
    public String getPhone() {
        return phone;
    }

    @Override
    public String getState() {
        return state;
    }

    @Override
    public String getZipCode() {
        return zipCode;
    }

    /**
     * When this.id is non-empty, only the ids are compared, and a null id on the other address
     * gives false. Otherwise address1, address2 and state on this object must all be non-empty, so
     * an address without a second line never matches by fields, not even a copy of itself.
     */
    public boolean isAddressEqual(ShippingAddress address) {
        if (address == null)
            return false;

        if (!TextUtils.isEmpty(this.id)) {
            return this.id.equals(address.id);
        }

        if (TextUtils.isEmpty(this.address1) || TextUtils.isEmpty(this.address2) || TextUtils.isEmpty(this.state))
            return false;

        return (this.address1.equals(address.address1) && this.address2.equals(address.address2) && this.state.equals(address.state));
    }

    /**
     * Checks that name, street, city and zip code are filled in.
     *
     * @return if the address configured properly
     */
    @Override
    public boolean isValid() {
        // A street given as via plus numeroCivico counts in place of address1. State, phone and
        // country are not checked.
        if (TextUtils.isEmpty(this.firstName))
            return false;

        if (TextUtils.isEmpty(this.lastName))
            return false;

        if (TextUtils.isEmpty(this.address1)) {
            if (TextUtils.isEmpty(this.via) || TextUtils.isEmpty(this.numeroCivico))
                return false;
        }

        if (TextUtils.isEmpty(this.city))
            return false;

        if (TextUtils.isEmpty(this.zipCode))
            return false;

        return true;
    }

    /**
     * True only when all three street lines and the city are empty; names and zip code are
     * ignored.
     */
    public boolean isEmptyUKAddress() {
        return TextUtils.isEmpty(this.address1) && TextUtils.isEmpty(this.address2) && TextUtils.isEmpty(this.address3)
                && TextUtils.isEmpty(this.city)
                ;
    }

    @Override
    public JSONObject jsonExport() {
        // Most keys are the camelCase spellings that loadByJson accepts as its fallback, so its
        // output can be fed back to loadByJson. The exceptions are via, numero_civico and
        // is_prison, which use the same keys in both methods.
        HashMap<String, String> addrMap = new HashMap<>();
        addrMap.put("id", this.id);
        addrMap.put("firstName", this.firstName);
        addrMap.put("lastName", this.lastName);
        addrMap.put("inmate", this.inmate);
        addrMap.put("is_prison", isPrisonAddress ? "1" : "0");
        addrMap.put("finish_correctional_facility", String.valueOf(this.finish_correctional_facility));

        // Combines the street whatever the locale, unlike loadByJson, which only does so for IT,
        // BE and NL; via "Via Roma" and numeroCivico "12" are exported as address1 "Via Roma 12".
        if (!TextUtils.isEmpty(this.via) && !TextUtils.isEmpty(this.numeroCivico)) {
            addrMap.put("address1", this.via + " " + this.numeroCivico);
        } else {
            addrMap.put("address1", this.address1);
        }
        addrMap.put("via", this.via);
        addrMap.put("numero_civico", this.numeroCivico);

        addrMap.put("address2", this.address2);
        addrMap.put("address3", this.address3);
        addrMap.put("city", this.city);
        addrMap.put("county", this.county);
        addrMap.put("state", this.state);
        addrMap.put("zipCode", this.zipCode);
        addrMap.put("phone", this.phone);
        addrMap.put("country", this.country);

        // 8 is the one referral id that also carries free text under "referredFromOtherText".
        if (referredFromId != 0 && referredFromId != -1) {
            addrMap.put("referredFromId", "" + referredFromId);
            if (referredFromId == 8)  // other_text
                addrMap.put("referredFromOtherText", referredOtherText);
        }

        return new JSONObject(addrMap);
    }

    @Override
    public void loadByJson(JSONObject json) {
        // Every field read here is overwritten: a missing key gives null for strings and false for
        // booleans. Server snake_case keys are tried before the camelCase ones. email,
        // referredFromId, referredOtherText and finish_correctional_facility keep their previous
        // values.
        this.id = optString(json, "id");
        this.firstName = readMultipleStringValue(json, "first_name", "firstName");
        this.lastName = readMultipleStringValue(json, "last_name", "lastName");
        this.address1 = readMultipleStringValue(json, "addr1", "address1");
        this.address2 = readMultipleStringValue(json, "addr2", "address2");
        this.address3 = readMultipleStringValue(json, "addr3", "address3");
        this.via = optString(json, "via");
        this.numeroCivico = optString(json, "numero_civico");

        this.city = optString(json, "city");
        this.county = optString(json, "county");
        this.country = optString(json, "country");
        this.state = optString(json, "state");
        this.zipCode = readMultipleStringValue(json, "zip", "zipCode");
        this.phone = optString(json, "phone");
        // A missing key gives "" and so false; only the exact text "1" (or the number 1, which
        // becomes "1") gives true.
        this.isDefault = json.optString("is_default").equals("1");
        // optInt gives 0 for a missing or unparsable value, so only a positive count marks the
        // address as last used; the text "2" parses to 2 and counts.
        this.lastUsed = json.optInt("last_used") > 0;
        this.hidden = optString(json, "hidden");

        this.inmate = optString(json, "inmate");
        this.isPrisonAddress = json.optString("is_prison").equals("1");

        // IT, BE and NL build address1 from street name and house number
        if (LocaleHelper.isIT() || LocaleHelper.isBE() || LocaleHelper.isNL()) {
            // The combined form replaces the address1 sent by the server, but only when both parts
            // are present.
            if (!TextUtils.isEmpty(this.via) && !TextUtils.isEmpty(this.numeroCivico)) {
                this.address1 = this.via + " " + this.numeroCivico;
            }
        }

        /* country */
        if (TextUtils.isEmpty(this.country) || "null".equalsIgnoreCase(this.country)) {
            // An empty country, or the literal text "null", falls back to the locale's country.
            this.country = LocaleHelper.getCountry();
        } else {
            // "gb" in any letter case is stored as "UK"; every other code is kept exactly as
            // received.
            if (this.country.equalsIgnoreCase("gb")) {
                this.country = "UK";
            }
        }
    }

    // Address2 fields
    @Override
    public void setAddress1(String s) {
        this.address1 = s;
    }

    @Override
    public void setAddress2(String s) {
        this.address2 = s;
    }

    @Override
    public void setCity(String s) {
        this.city = s;
    }

    @Override
    public void setCounty(String s) {
        this.county = s;
    }

    @Override
    public void setFirstName(String s) {
        this.firstName = s;
    }

    @Override
    public void setReferredFromId(int referredFromId) {
        this.referredFromId = referredFromId;
    }

    @Override
    public void setLastName(String s) {
        this.lastName = s;
    }

    @Override
    public void setPhone(String s) {
        this.phone = s;
    }

    @Override
    public void setState(String s) {
        this.state = s;
    }

    @Override
    public void setZipCode(String s) {
        this.zipCode = s;
    }

    /**
     * Return address string with format:
     * [line 1]
     * [line 2]<br/>
     * [line 3]
     */
    @Override
    public String toAddressString() {
        // For example, address1 "1 Main St", no address2, city "Austin", state "TX" and zip
        // "78701" give "1 Main St\nAustin, TX 78701".
        if (LocaleHelper.isUS()) {
            return address1 + (TextUtils.isEmpty(address2) ? "" : "\n" + address2) + "\n"
                    + (TextUtils.isEmpty(city) ? "" : city) + ", " + (TextUtils.isEmpty(state) ? "" : state) + " " + zipCode;
        } else if (LocaleHelper.isIE()) {
            // City and county go on separate lines, and the zip code goes on its own last line.
            return address1 + (TextUtils.isEmpty(address2) ? "" : "\n" + address2) + "\n"
                    + (TextUtils.isEmpty(city) ? "" : city) + (TextUtils.isEmpty(county) ? "" : "\n" + county) + "\n"
                    + zipCode;
        } else if (LocaleHelper.isUK()) {
            // Without a county, address3 is printed. With a county, address3 is dropped and the
            // county goes on the line after the city.
            if (TextUtils.isEmpty(county)) {
                return address1 + (TextUtils.isEmpty(address2) ? "" : "\n" + address2) + (TextUtils.isEmpty(address3) ? "" : "\n" + address3) + "\n"
                        + (TextUtils.isEmpty(city) ? "" : city) + "\n"
                        + zipCode;
            } else {
                return address1 + (TextUtils.isEmpty(address2) ? "" : "\n" + address2) + "\n"
                        + (TextUtils.isEmpty(city) ? "" : city) + (TextUtils.isEmpty(county) ? "" : "\n" + county) + "\n"
                        + zipCode;
            }
        } else if (LocaleHelper.isIT() || LocaleHelper.isBE() || LocaleHelper.isNL()) {
            // The zip code comes before the city. For example, via "Via Roma", numeroCivico "12",
            // zip "00100", city "Roma" and state "RM" give "Via Roma 12\n00100 Roma RM".
            if (!TextUtils.isEmpty(via) && !TextUtils.isEmpty(numeroCivico)) {
                return via + " " + numeroCivico + (TextUtils.isEmpty(address2) ? "" : "\n" + address2) + "\n"
                        + zipCode + " " + (TextUtils.isEmpty(city) ? "" : city) + " " + (TextUtils.isEmpty(state) ? "" : state);
            } else {
                return address1 + (TextUtils.isEmpty(address2) ? "" : "\n" + address2) + "\n"
                        + zipCode + " " + (TextUtils.isEmpty(city) ? "" : city) + " " + (TextUtils.isEmpty(state) ? "" : state);
            }
        } else if (LocaleHelper.isSE()) {
            // The last line is the zip code then the city; state and county are not printed.
            return address1 + (TextUtils.isEmpty(address2) ? "" : "\n" + address2)
                    + (TextUtils.isEmpty(address3) ? "" : "\n" + address3) + "\n"
                    + zipCode + " " + (TextUtils.isEmpty(city) ? "" : city);
        } else {
            // The state is appended after the city only when it is non-empty.
            return address1 + (TextUtils.isEmpty(address2) ? "" : "\n" + address2) + "\n"
                    + zipCode + " " + (TextUtils.isEmpty(city) ? "" : city) + (TextUtils.isEmpty(state) ? "" : " " + state);
        }
    }

    /**
     * single line String <br/>
     * [Address1], [Address2], [City]<br/>
     * [State Zipcode]
     */
    public String toOneLineAddressString() {
        // The same US example gives "1 Main St, Austin, TX 78701". If the city is empty, the comma
        // before the state is still written, giving "1 Main St, TX 78701".
        if (LocaleHelper.isUS()) {
            return address1 + (TextUtils.isEmpty(address2) ? "" : ", " + address2)
                    + (TextUtils.isEmpty(city) ? "" : ", " + city)
                    + "," + (TextUtils.isEmpty(state) ? "" : " " + state) + " " + zipCode;
        } else if (LocaleHelper.isIE()) {
            return address1 + (TextUtils.isEmpty(address2) ? "" : ", " + address2)
                    + (TextUtils.isEmpty(city) ? "" : ", " + city)
                    + (TextUtils.isEmpty(county) ? "" : " " + county) + " " + zipCode;
        } else if (LocaleHelper.isUK()) {
            if (TextUtils.isEmpty(county)) {
                return address1 + (TextUtils.isEmpty(address2) ? "" : ", " + address2)
                        + (TextUtils.isEmpty(address3) ? "" : ", " + address3)
                        + "," + (TextUtils.isEmpty(city) ? "" : " " + city) + " " + zipCode;
            } else {
                return address1 + (TextUtils.isEmpty(address2) ? "" : ", " + address2)
                        + "," + (TextUtils.isEmpty(city) ? "" : " " + city)
                        + (TextUtils.isEmpty(county) ? "" : " " + county) + " " + zipCode;
            }
        } else if (LocaleHelper.isIT() || LocaleHelper.isBE() || LocaleHelper.isNL()) {
            // Both " " and " " + city are added, so the example gives "Via Roma 12, 00100  Roma
            // RM", with two spaces between the zip code and the city.
            if (!TextUtils.isEmpty(via) && !TextUtils.isEmpty(numeroCivico)) {
                return via + " " + numeroCivico
                        + (TextUtils.isEmpty(address2) ? "" : ", " + address2)
                        + ", " + zipCode
                        + " " + (TextUtils.isEmpty(city) ? "" : " " + city)
                        + (TextUtils.isEmpty(state) ? "" : " " + state);
            } else {
                return address1
                        + (TextUtils.isEmpty(address2) ? "" : ", " + address2)
                        + ", " + zipCode
                        + " " + (TextUtils.isEmpty(city) ? "" : " " + city)
                        + (TextUtils.isEmpty(state) ? "" : " " + state);
            }
        } else {
            return address1 + (TextUtils.isEmpty(address2) ? "" : ", " + address2)
                    + (TextUtils.isEmpty(address3) ? "" : ", " + address3)
                    + ", " + zipCode
                    + " " + (TextUtils.isEmpty(city) ? "" : " " + city)
                    + (TextUtils.isEmpty(state) ? "" : " " + state);
        }
    }

    @NotNull
    @Override
    public String toString() {
        // Every field is joined with single spaces and null values are printed as the text "null";
        // referredFromId is printed last.
        return address1 + " " + address2 + " " + city + " " + state + " " + zipCode + " " + referredFromId;
    }

    /**
     * @param line 1:1st alignment, 2:2ed alignment
     * @return single line String
     */
    public String toTwoLineAddressString(int line) {
        if (LocaleHelper.isUS()) {
            return line == 1 ? address1
                    + (TextUtils.isEmpty(address2) ? "" : ", " + address2)
                    : line == 2 ? (TextUtils.isEmpty(city) ? "" : city)
                    + "," + (TextUtils.isEmpty(state) ? "" : " " + state) + " " + zipCode
                            : address1
                    + (TextUtils.isEmpty(address2) ? "" : ", " + address2)
                    + (TextUtils.isEmpty(city) ? "" : ", " + city)
                    + "," + (TextUtils.isEmpty(state) ? "" : " " + state) + " " + zipCode;
        } else if (LocaleHelper.isIE()) {
            return line == 1 ? address1
                    + (TextUtils.isEmpty(address2) ? "" : ", " + address2)
                    : line == 2 ? (TextUtils.isEmpty(city) ? "" : city)
                    + (TextUtils.isEmpty(county) ? "" : " " + county) + " " + zipCode
                            : address1
                    + (TextUtils.isEmpty(address2) ? "" : ", " + address2)
                    + (TextUtils.isEmpty(city) ? "" : ", " + city)
                    + (TextUtils.isEmpty(county) ? "" : " " + county) + " " + zipCode;
        } else if (LocaleHelper.isUK()) {
            if (TextUtils.isEmpty(county)) {
                return line == 1 ? address1
                        + (TextUtils.isEmpty(address2) ? "" : ", " + address2)
                        + (TextUtils.isEmpty(address3) ? "" : ", " + address3)
                        : line == 2 ? (TextUtils.isEmpty(city) ? "" : city)
                        + " " + zipCode : address1
                + (TextUtils.isEmpty(address2) ? "" : ", " + address2)
                        + (TextUtils.isEmpty(address3) ? "" : ", " + address3)
                        + "," + (TextUtils.isEmpty(city) ? "" : " " + city) + " " + zipCode;
            } else {
                return line == 1 ? address1
                        + (TextUtils.isEmpty(address2) ? "" : ", " + address2)
                        : line == 2 ? (TextUtils.isEmpty(city) ? "" : city)
                        + (TextUtils.isEmpty(county) ? "" : " " + county) + " " + zipCode
                                : address1
                + (TextUtils.isEmpty(address2) ? "" : ", " + address2)
                        + "," + (TextUtils.isEmpty(city) ? "" : " " + city)
                        + (TextUtils.isEmpty(county) ? "" : " " + county) + " " + zipCode;
            }
        } else if (LocaleHelper.isIT() || LocaleHelper.isBE() || LocaleHelper.isNL()) {
            // In these locales and in the final default branch, line is ignored: both lines return
            // the same full one-line string.
            if (!TextUtils.isEmpty(via) && !TextUtils.isEmpty(numeroCivico)) {
                return via + " " + numeroCivico
                        + (TextUtils.isEmpty(address2) ? "" : ", " + address2)
                        + ", " + zipCode
                        + " " + (TextUtils.isEmpty(city) ? "" : " " + city)
                        + (TextUtils.isEmpty(state) ? "" : " " + state);
            } else {
                return address1
                        + (TextUtils.isEmpty(address2) ? "" : ", " + address2)
                        + ", " + zipCode
                        + " " + (TextUtils.isEmpty(city) ? "" : " " + city)
                        + (TextUtils.isEmpty(state) ? "" : " " + state);
            }
        } else {
            return address1
                    + (TextUtils.isEmpty(address2) ? "" : ", " + address2)
                    + (TextUtils.isEmpty(address3) ? "" : ", " + address3)
                    + ", " + zipCode
                    + " " + (TextUtils.isEmpty(city) ? "" : " " + city)
                    + (TextUtils.isEmpty(state) ? "" : " " + state);
        }
    }

    @Override
    public void writeToPostData(HashMap<String, String> data) {
        // A null map is left as is. Null fields are left out rather than sent as empty values. The
        // keys are the snake_case spellings that loadByJson tries first, such as addr1 and zip.
        // email, isDefault, lastUsed and hidden are never written.
        if (data != null) {
            if (this.id != null) {
                data.put("id", this.id);
            }
            if (this.firstName != null) {
                data.put("first_name", this.firstName);
            }
            if (this.lastName != null) {
                data.put("last_name", this.lastName);
            }
            if (this.inmate != null) {
                data.put("inmate", this.inmate);
            }
            if (this.address1 != null) {
                data.put("addr1", this.address1);
            }
            if (this.address2 != null) {
                data.put("addr2", this.address2);
            }
            if (this.address3 != null) {
                data.put("addr3", this.address3);
            }
            if (this.via != null) {
                data.put("via", this.via);
            }
            if (this.city != null) {
                data.put("city", this.city);
            }
            if (this.state != null) {
                data.put("state", this.state);
            }
            if (this.zipCode != null) {
                data.put("zip", this.zipCode);
            }
            if (this.county != null) {
                data.put("county", this.county);
            }
            if (this.country != null) {
                data.put("country", this.country);
            }
            if (this.phone != null) {
                data.put("phone", this.phone);
            }
            // When the flag is false the key stays absent instead of being "0", unlike in
            // jsonExport.
            if (this.isPrisonAddress) {
                data.put("is_prison", "1");
            }
            if (this.numeroCivico != null) {
                data.put("numero_civico", this.numeroCivico);
            }
            // Only -1 is skipped, so the default 0 is posted, while jsonExport leaves out 0 as
            // well.
            if (this.referredFromId != -1) {
                data.put("referredFromId", "" + referredFromId);
            }
            if (this.referredOtherText != null) {
                data.put("referredFromOtherText", referredOtherText);
            }
            // Same -1 rule as referredFromId; the default 0 is posted as "0".
            if (this.finish_correctional_facility != -1) {
                data.put("finish_correctional_facility", String.valueOf(this.finish_correctional_facility));
            }
        }
    }

    @NonNull
    @Override
    public ShippingAddress clone() {
        // If super.clone throws, the catch returns a new empty ShippingAddress, so callers always
        // get a non-null object, but in that case it has none of this address's values.
        try {
            return (ShippingAddress) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return new ShippingAddress();
        }
    }

    /**
     * email is set before loadByJson runs, and loadByJson does not overwrite it.
     */
    public static ShippingAddress obtain(String email, JSONObject json) {
        ShippingAddress address = new ShippingAddress();
        address.email = email;
        address.loadByJson(json);
        return address;
    }

    /**
     * Creates a blank address with no id, with the email and country prefilled from the user
     * settings and locale.
     */
    public static ShippingAddress obtain() {
        ShippingAddress address = new ShippingAddress();
        address.email = AddressConfig.getUserEmail();
        address.country = LocaleHelper.getCountry();
        return address;
    }

}
