package com.zalrolix.screens.garlevel.upsell.sylenia.template;

import android.text.TextUtils;

import java.util.HashMap;

import app.address.Address2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class MDTemplateAddressInfo.
 */
public class MDTemplateAddressInfo extends Address2 {

	/** The theCaption. */
	public String theCaption = null;
	
	/** The id. */
	public String id = null;
	
	/** The lastName. */
	public String lastName = null;
	
	/** The fullName. */
	public String fullName = null;
	
	/** The firstName. */
	public String firstName = null;
	
	/** The address1. */
	public String address1 = null;
	
	/** The address2. */
	public String address2 = null;
	
	/** The city. */
	public String city = null;
	
	/** The county. */
	public String county = null;
	
	/** The state. */
	public String state = null;
	
	/** The zipCode. */
	public String zipCode = null;
	
	/** The phone. */
	public String phone = null;
	
	/** The country. */
	public String country = null;
	
	/** The address3. */
	public String address3 = null;
	
	/** The MONOGRAM. */
	public String MONOGRAM = null;
	
	/** The cityStateZip. */
	public String cityStateZip = null;
	
	/**
	 * Gets the address1.
	 *
	 * @return the address1
	 */
	@Override
	public String getAddress1() {
		// All fields start null until set or loaded. The overridden accessors read and write this
		// class's own fields.
		return address1;
	}
	
	/**
	 * Gets the address2.
	 *
	 * @return the address2
	 */
	@Override
	public String getAddress2() {
		return address2;
	}
	
	/**
	 * Gets the city.
	 *
	 * @return the city
	 */
	@Override
	public String getCity() {
		return city;
	}
	
	/**
	 * Gets the city state.
	 *
	 * @return the city state
	 */
	public String getCityState() {
		// A non-empty cityStateZip is returned as is, zip included. Otherwise city "Austin" and
		// state "TX" give "Austin, TX", and an empty city gives "TX". A null state is appended as
		// the text "null".
		if (TextUtils.isEmpty(cityStateZip)) {
			return city + (TextUtils.isEmpty(city) ? "" : ", ")
			        + state;
		} else {
			return cityStateZip;
		}
	}
	
	/**
	 * Gets the city state zip.
	 *
	 * @return the city state zip
	 */
	public String getCityStateZip() {
		// Built only when cityStateZip is empty. City "Austin", state "TX" and zip "78701" give
		// "Austin, TX, 78701". With an empty state the result is "Austin, 78701". Null parts
		// appear as "null".
		if (TextUtils.isEmpty(cityStateZip)) {
			return city + (TextUtils.isEmpty(city) ? "" : ", ")
			        + state + (!TextUtils.isEmpty(state) ? ", " : "") + zipCode;
		} else {
			return cityStateZip;
		}
	}
	
	/**
	 * Gets the county.
	 *
	 * @return the county
	 */
	@Override
	public String getCounty() {
		return county;
	}
	
	/**
	 * Gets the firstName.
	 *
	 * @return the firstName
	 */
	@Override
	public String getFirstName() {
		return firstName;
	}
	
	/**
	 * Gets the fullName.
	 *
	 * @return the fullName
	 */
	public String getFullName() {
		// An empty fullName falls back to the first and last names, for example "Ann" and "Lee"
		// give "Ann Lee". A null part appears as "null".
		if (TextUtils.isEmpty(fullName)) {
			return firstName + " " + lastName;
		} else {
			return fullName;
		}
	}
	
	/**
	 * Gets the id.
	 *
	 * @return the id
	 */
	public String getId() {
		return id;
	}
	
	/**
	 * Gets the lastName.
	 *
	 * @return the lastName
	 */
	@Override
	public String getLastName() {
		return lastName;
	}
	
	/**
	 * Gets the MONOGRAM.
	 *
	 * @return the MONOGRAM
	 */
	public String getMONOGRAM() {
		return MONOGRAM;
	}
	
	/**
	 * Gets the phone.
	 *
	 * @return the phone
	 */
	@Override
	public String getPhone() {
		return phone;
	}
	
	/**
	 * Gets the state.
	 *
	 * @return the state
	 */
	@Override
	public String getState() {
		return state;
	}
	
	/**
	 * Gets the theCaption.
	 *
	 * @return the theCaption
	 */
	public String getTheCaption() {
		return theCaption;
	}
	
	/**
	 * Gets the zipCode.
	 *
	 * @return the zipCode
	 */
	@Override
	public String getZipCode() {
		return zipCode;
	}
	
	/**
	 * Json export.
	 *
	 * @return the jSON object
	 */
	@Override
	public JSONObject jsonExport() {
		
		// Exports the stored fields, not the derived getters, so fullName and cityStateZip appear
		// only when they were set explicitly. Null fields are omitted. The keys match those read
		// by loadByJson, so an export loads back into the same values. Returns null if a put
		// fails.
		try {
			JSONObject json = new JSONObject();
			if (this.id != null) {
				json.put("id", this.id);
			}
			if (this.theCaption != null) {
				json.put("theCaption", this.theCaption);
			}
			if (this.firstName != null) {
				json.put("firstName", this.firstName);
			}
			if (this.lastName != null) {
				json.put("lastName", this.lastName);
			}
			if (this.fullName != null) {
				json.put("fullName", fullName);
			}
			if (this.address1 != null) {
				json.put("address1", this.address1);
			}
			if (this.address2 != null) {
				json.put("address2", this.address2);
			}
			if (this.address3 != null) {
				json.put("address3", this.address3);
			}
			if (this.city != null) {
				json.put("city", this.city);
			}
			if (this.county != null) {
				json.put("county", this.county);
			}
			if (this.state != null) {
				json.put("state", this.state);
			}
			if (this.zipCode != null) {
				json.put("zipCode", this.zipCode);
			}
			if (this.phone != null) {
				json.put("phone", this.phone);
			}
			if (this.country != null) {
				json.put("country", this.country);
			}
			if (this.MONOGRAM != null) {
				json.put("MONOGRAM", this.MONOGRAM);
			}
			if (this.cityStateZip != null) {
				json.put("cityStateZip", this.cityStateZip);
			}
			return json;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}
	
	/**
	 * Load by json.
	 *
	 * @param json the json
	 */
	@Override
	public void loadByJson(JSONObject json) {
		// Missing keys and JSON nulls leave the current values unchanged, so loading merges into
		// the existing object. A failure stops at that key, and fields read before it keep their
		// new values. A null argument changes nothing.
		try {
			if (!json.isNull("id")) {
				this.id = json.getString("id");
			}
			if (!json.isNull("theCaption")) {
				this.theCaption = json.getString("theCaption");
			}
			if (!json.isNull("firstName")) {
				this.firstName = json.getString("firstName");
			}
			if (!json.isNull("lastName")) {
				this.lastName = json.getString("lastName");
			}
			if (!json.isNull("fullName")) {
				this.fullName = json.getString("fullName");
			}
			if (!json.isNull("address1")) {
				this.address1 = json.getString("address1");
			}
			if (!json.isNull("address2")) {
				this.address2 = json.getString("address2");
			}
			if (!json.isNull("address3")) {
				this.address3 = json.getString("address3");
			}
			if (!json.isNull("city")) {
				this.city = json.getString("city");
			}
			if (!json.isNull("county")) {
				this.county = json.getString("county");
			}
			if (!json.isNull("state")) {
				this.state = json.getString("state");
			}
			if (!json.isNull("zipCode")) {
				this.zipCode = json.getString("zipCode");
			}
			if (!json.isNull("phone")) {
				this.phone = json.getString("phone");
			}
			if (!json.isNull("country")) {
				this.country = json.getString("country");
			}
			if (!json.isNull("MONOGRAM")) {
				this.MONOGRAM = json.getString("MONOGRAM");
			}
			if (!json.isNull("cityStateZip")) {
				this.cityStateZip = json.getString("cityStateZip");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sets the address1.
	 *
	 * @param addressone the new address1
	 */
	@Override
	public void setAddress1(String addressone) {
		this.address1 = addressone;
	}
	
	/**
	 * Sets the address2.
	 *
	 * @param addresstwo the new address2
	 */
	@Override
	public void setAddress2(String addresstwo) {
		this.address2 = addresstwo;
	}
	
	/**
	 * Sets the city.
	 *
	 * @param city the new city
	 */
	@Override
	public void setCity(String city) {
		this.city = city;
	}
	
	/**
	 * Sets the city state zip.
	 *
	 * @param cityStateZip the new city state zip
	 */
	public void setCityStateZip(String cityStateZip) {
		this.cityStateZip = cityStateZip;
	}
	
	/**
	 * Sets the county.
	 *
	 * @param county the new county
	 */
	@Override
	public void setCounty(String county) {
		this.county = county;
	}
	
	/**
	 * Sets the firstname.
	 *
	 * @param firstname the new firstname
	 */
	@Override
	public void setFirstName(String firstname) {
		this.firstName = firstname;
	}
	
	/**
	 * Sets the full name.
	 *
	 * @param fullname the new full name
	 */
	public void setFullName(String fullname) {
		this.fullName = fullname;
	}
	
	/**
	 * Sets the id.
	 *
	 * @param id the new id
	 */
	public void setId(String id) {
		this.id = id;
	}
	
	/**
	 * Sets the lastname.
	 *
	 * @param lastname the new lastname
	 */
	@Override
	public void setLastName(String lastname) {
		this.lastName = lastname;
	}
	
	/**
	 * Sets the MONOGRAM.
	 *
	 * @param MONOGRAM the new MONOGRAM
	 */
	public void setMONOGRAM(String MONOGRAM) {
		this.MONOGRAM = MONOGRAM;
	}
	
	/**
	 * Sets the phone.
	 *
	 * @param phone the new phone
	 */
	@Override
	public void setPhone(String phone) {
		this.phone = phone;
	}
	
	/**
	 * Sets the state.
	 *
	 * @param state the new state
	 */
	@Override
	public void setState(String state) {
		this.state = state;
	}
	
	/**
	 * Sets the theCaption.
	 *
	 * @param theCaption the new theCaption
	 */
	public void setTheCaption(String theCaption) {
		this.theCaption = theCaption;
	}
	
	/**
	 * Sets the zip code.
	 *
	 * @param zip the new zip code
	 */
	@Override
	public void setZipCode(String zip) {
		this.zipCode = zip;
	}

	@Override
	public void setReferredFromId(int id) {
		
	}

	@Override
	public int getReferredFromId() {
		return 0;
	}

	@Override
	public void writeToPostData(HashMap<String, String> data) {
		
	}

	@Override
	public boolean isValid() {
		return false;
	}

	@Override
	public String toAddressString() {
		return null;
	}
	
}
