/*
 * Declares the Retrofit endpoints for a customer's shipping addresses: listing them,
 * autocompleting and validating an address, updating, deleting, looking up a postcode and setting
 * a referral source. Every method posts a form-encoded body and expects a JSONObject back, so the
 * Retrofit instance needs a converter that produces org.json objects. Methods returning Observable
 * need an RxJava 3 call adapter. The two methods returning Call are run by the caller with execute
 * or enqueue.
 */
package com.jallator.shippingaddress;

import io.reactivex.rxjava3.core.Observable;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface AddressApiStore {

    /**
     * The leading slash makes each path resolve against the host of the base URL, replacing any
     * path the base URL carries.
     */
    @FormUrlEncoded
    @POST("/api/customer.get_all_addresses")
    Observable<JSONObject> getAddressList(
            @Field("country") String country
    );

    /**
     * Returns a plain Call instead of an Observable, so the caller picks synchronous or callback
     * execution. A null argument drops that field from the body rather than sending an empty
     * value.
     */
    @FormUrlEncoded
    @POST("/api/customer.smartystreets_address_auto_complete")
    Call<JSONObject> smartStreetAddressAutoComplete(
            @Field("address1") String search,
            @Field("city") String city,
            @Field("state") String state,
            @Field("zip") String zip,
            @Field("options") String options
    );

    @FormUrlEncoded
    @POST("/api/customer.smartystreets_addr_validate")
    Observable<JSONObject> smartStreetAddressValidate(
            @Field("lastname") String lastname,
            @Field("address1") String address1,
            @Field("address2") String address2,
            @Field("city") String city,
            @Field("state") String state,
            @Field("zipcode") String zipcode,
            @Field("match") String match,
            @Field("inmate") String inmate,
            @Field("candidates") String candidates
    );

    /**
     * The two int parameters go out as their decimal text, for example 0 becomes "0". Unlike the
     * String fields they can never be left out of the body.
     */
    @FormUrlEncoded
    @POST("/api/customer.update_address")
    Observable<JSONObject> updateAddress(
            @Field("id") String id,
            @Field("first_name") String firstName,
            @Field("last_name") String lastName,
            @Field("inmate") String inmate,
            @Field("addr1") String addr1,
            @Field("addr2") String addr2,
            @Field("addr3") String addr3,
            @Field("via") String via,
            @Field("city") String city,
            @Field("county") String county,
            @Field("state") String state,
            @Field("country") String country,
            @Field("zip") String zip,
            @Field("phone") String phone,
            @Field("numero_civico") String numeroCivico,
            @Field("referredFromId") int referredFromId,
            @Field("referredFromOtherText") String referredFromOtherText,
            @Field("finish_correctional_facility") int finishCorrectionalFacility
    );

    @FormUrlEncoded
    @POST("/api/customer.get_crafty_clicks")
    Call<JSONObject> getCraftyClicks(
            @Field("postcode") String postCode
    );

    @FormUrlEncoded
    @POST("/api/customer.delete_address")
    Observable<JSONObject> delAddress(
            @Field("id") String id
    );

    @FormUrlEncoded
    @POST("/api/customer.set_referred_from")
    Observable<JSONObject> setReferredFrom(
            @Field("referred_from_id") String referredFromId,
            @Field("other") String other
    );

}
