/*
 * Abstract address model for subclasses to implement. It covers name, phone, street lines, city,
 * county, state, zip and a referring id. Besides accessors, it declares conversions to and from a
 * JSONObject, into one display string, and into a string map for posting, plus a validity check.
 */
package app.address;

import java.util.HashMap;

import org.json.JSONObject;

public abstract class Address2 {
    public abstract String getAddress1();

    public abstract String getAddress2();

    public abstract String getCity();

    public abstract String getCounty();

    public abstract String getFirstName();

    public abstract String getLastName();

    public abstract String getPhone();

    public abstract int getReferredFromId();

    public abstract String getState();

    public abstract String getZipCode();

    public abstract boolean isValid();

    public abstract JSONObject jsonExport();

    /**
     * Fills this instance from the given JSON; jsonExport goes the other way.
     */
    public abstract void loadByJson(JSONObject jSONObject);

    public abstract void setAddress1(String str);

    public abstract void setAddress2(String str);

    public abstract void setCity(String str);

    public abstract void setCounty(String str);

    public abstract void setFirstName(String str);

    public abstract void setLastName(String str);

    public abstract void setPhone(String str);

    public abstract void setReferredFromId(int i);

    public abstract void setState(String str);

    public abstract void setZipCode(String str);

    public abstract String toAddressString();

    /**
     * Fills a map the caller supplies rather than returning a new one.
     */
    public abstract void writeToPostData(HashMap<String, String> hashMap);
}
