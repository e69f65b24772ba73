/*
 * Declares HTTP endpoints for Retrofit, which builds an implementation where each method call
 * produces one request whose JSON reply is converted to a JSONObject. Methods returning Observable
 * are run by subscribing through RxJava, while those returning Call are run by the caller through
 * execute or enqueue. Most methods are @FormUrlEncoded, so each @Field argument or every @FieldMap
 * entry becomes a name=value pair in the request body. Retrofit drops a @Field whose argument is
 * null but rejects a null map, null key or null value in a @FieldMap. A path starting with a slash
 * replaces the base URL's path, while one without a slash is appended to it.
 */
package com.alnoro.wrenda.commonlibrary.retrofit;

import io.reactivex.rxjava3.core.Observable;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MultipartBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Url;

public interface FPApiStores {

    /**
     * The three values are posted as already-built strings, changed only by form URL encoding.
     */
    @FormUrlEncoded
    @POST("/api/app.launch")
    Observable<JSONObject> getMultiData(@Field("client_params") String client_params,
                                        @Field("experiment_names") String experiment_names,
                                        @Field("multiple_data") String multiple_data);

    /**
     * get bt token
     *
     * @return a bt token obj
     */
    @POST("/api/prints.get_bt_token")
    Observable<JSONObject> getBtToken();


    /**
     * remote upload
     *
     * @return the upload result
     */
    @FormUrlEncoded
    @POST("/api/prints.upload.remote")
    Call<JSONObject> remoteUpload(@FieldMap HashMap<String, String> fields);


    @FormUrlEncoded
    @POST
    Call<JSONObject> remoteUpload(@Url String url, @FieldMap HashMap<String, String> fields);

    /**
     * Search Images
     *
     * @return images after search
     */
    @FormUrlEncoded
    @POST("/api/shutterstocks.search_images")
    Observable<JSONObject> searchShutterStockImages(@FieldMap Map<String, String> parameters);

    /**
     * Get Shutter Stocks Categories
     *
     * @return categories list
     */
    @POST("/api/shutterstocks.get_category")
    Observable<JSONObject> getShutterStocksCategories();


    /**
     * Map keys become form field names exactly as given, so the caller decides which options are
     * sent.
     */
    @FormUrlEncoded
    @POST("/api/shutterstocks.get_more_curated")
    Observable<JSONObject> getMoreCurated(@FieldMap Map<String, String> parameters);


    @FormUrlEncoded
    @POST("/api/shutterstocks.get_contributor")
    Observable<JSONObject> getShutterStockContributor(@FieldMap Map<String, String> parameters);


    /**
     * Get Products
     */
    @FormUrlEncoded
    @POST("/api/site.get_products")
    Observable<JSONObject> getProducts(@Field("client_params") String client_params);

    @POST("/api/site.app_upgrade")
    Observable<JSONObject> getAppUpdateInfo();

    /**
     * Sends one event string under the name event; trackEvents posts to the same path with
     * arbitrary fields instead.
     */
    @FormUrlEncoded
    @POST("/api/site.track_events")
    Observable<JSONObject> trackEvent(@Field("event") String event);

    /**
     * Values are Objects, so each is turned into form text by Retrofit's string converter
     * (toString unless a converter factory supplies another); a nested map or list arrives as that
     * text.
     */
    @FormUrlEncoded
    @POST("/api/site.track_events")
    Observable<JSONObject> trackEvents(@FieldMap HashMap<String, Object> parameters);

    /**
     * Same path as getHCPriceTable, but this variant sends form fields, while that one posts an
     * empty body.
     */
    @FormUrlEncoded
    @POST("/api/padesign.get_price_table")
    Observable<JSONObject> getStampPriceTable(@FieldMap HashMap<String, String> parameters);

    /**
     * Returns Call, so calling execute blocks the calling thread; on Android it must not run on
     * the main thread.
     */
    @FormUrlEncoded
    @POST("/api/customer.smartystreets_address_auto_complete")
    Call<JSONObject> smartStreetAddressAutoComplete(@Field("address1") String address1,
                                                  @Field("city") String city,
                                                  @Field("state") String state);

    @FormUrlEncoded
    @POST("/api/customer.get_user_type")
    Observable<JSONObject> getUserType(@Field("email") String email);

    /**
     * These field names are camelCase, unlike the snake_case names most other endpoints use; the
     * server receives them exactly as written.
     */
    @FormUrlEncoded
    @POST("/api/app.subscribe_sms")
    Observable<JSONObject> subScribeSMS(@Field("source") String source,
                                         @Field("mobileNumber") String mobileNumber,
                                         @Field("pushNotifications") String pushNotifications);

    @FormUrlEncoded
    @POST("/api/books.get_templates")
    Observable<JSONObject> getPCUTemplates(@FieldMap Map<String, String> parameters);

    @FormUrlEncoded
    @POST("/api/customer.get_gift_message_link")
    Observable<JSONObject> getGiftMessage(@Field("order_id") String orderId);

    @FormUrlEncoded
    @POST("/api/prints.garlevel_tracking")
    Observable<JSONObject> trackingGarleVelListChoice(@Field("upsell_type") String upsell_type,
                                      @Field("ixritra_pcu_type") String ixritra_pcu_type,
                                      @Field("source") String source,
                                      @Field("orig_order") String orig_order);

    /**
     * Object values are converted to text in the same way as in trackEvents.
     */
    @FormUrlEncoded
    @POST("/api/customer.sendPCAEmail")
    Observable<JSONObject> sendPcaEmail(@FieldMap Map<String, Object> parameters);

    /**
     * No leading slash, so this path is appended to the base URL's path instead of replacing it;
     * the result differs from the slash-prefixed endpoints whenever the base URL has a path
     * segment.
     */
    @FormUrlEncoded
    @POST("api/padesign.get_design")
    Call<JSONObject> getSyleNiaTemplate(@FieldMap Map<String, String> parameters);

    @FormUrlEncoded
    @POST("/api/customer.update_pcu_choice")
    Observable<JSONObject> trackingSyleNiaChoice(@FieldMap HashMap<String, String> parameters);

    /**
     * Two overloads post to update_pca_choice_event: this one takes any field map, and the next
     * sends only pca_type and event_type.
     */
    @FormUrlEncoded
    @POST("/api/customer.update_pca_choice_event")
    Observable<JSONObject> trackingFPAPCUChoice(@FieldMap HashMap<String, Object> parameters);

    @FormUrlEncoded
    @POST("/api/customer.update_pca_choice_event")
    Observable<JSONObject> trackingFPAPCUChoice(@Field("pca_type") String pca_type,
                                                 @Field("event_type") String event_type);

    @FormUrlEncoded
    @POST("/api/customer.get_invoice")
    Observable<JSONObject> getInvoice(@Field("order_id") String orderId,
                                       @Field("type") String type);

    @FormUrlEncoded
    @POST("/api/livechat.open_chat")
    Observable<JSONObject> getLiveChatInfo(@Field("country") String country);

    /**
     * A GET with no parameters, so no body is sent.
     */
    @GET("/api/livechat.get_group_detail")
    Observable<JSONObject> getGroupDetail();

    @FormUrlEncoded
    @POST("/api/customer.deleting_account_extra_data")
    Call<JSONObject> deletingAccountExtraData(@FieldMap Map<String, Object> parameters);

    @FormUrlEncoded
    @POST("/api/service.get_instagram_access_token")
    Observable<JSONObject> getInstagramAccessToken(@Field("code") String code,
                                                    @Field("redirect_uri") String redirect_uri);

    /**
     * Shares its path with refreshGoogleAccessToken: this call sends code with redirect_uri, and
     * the refresh call sends refresh_token; both pass the caller's grant_type.
     */
    @FormUrlEncoded
    @POST("/api/service.get_google_access_token")
    Observable<JSONObject> getGoogleAccessToken(@Field("redirect_uri") String redirect_uri,
                                                 @Field("grant_type") String grant_type,
                                                 @Field("code") String code);

    @FormUrlEncoded
    @POST("/api/service.get_google_access_token")
    Call<JSONObject> refreshGoogleAccessToken(@Field("refresh_token") String refresh_token,
                                              @Field("grant_type") String grant_type);

    @FormUrlEncoded
    @POST("/api/service.get_google_geolocation")
    Call<JSONObject> getGoogleGeolocation(@FieldMap Map<String, Object> parameters);

    @FormUrlEncoded
    @POST("/api/books.preview")
    Observable<JSONObject> getISeeMePreviewData(@FieldMap Map<String, Object> parameters);

    @FormUrlEncoded
    @POST("/api/books.upload")
    Call<JSONObject> uploadISMPhoto(@FieldMap Map<String, Object> parameters);

    @FormUrlEncoded
    @POST("/api/sapi.update_sincerely_pca_choice")
    Observable<JSONObject> trackingPCUChoice(@Field("pca_type") String pca_type,
                                              @Field("login_hash") String login_hash,
                                              @Field("choice_type") String choice_type);

    @FormUrlEncoded
    @POST("/api/customer.sylenia_view_tracking")
    Observable<JSONObject> trackingSyleNiaView(@Field("holiday_id") String holiday_id,
                                                    @Field("source") String source);

    @FormUrlEncoded
    @POST("/api/site.get_single_ab")
    Observable<JSONObject> getSingleAB(@FieldMap Map<String, Object> parameters);

    /**
     * max_length is an int, sent as its decimal text.
     */
    @FormUrlEncoded
    @POST("/api/ai.generate_magic_message")
    Observable<JSONObject> getChatGPTMessage(@Field("prompt") String message,
                                              @Field("max_length") int max_length);

    /**
     * Posts an empty body, like the other methods that have no fields.
     */
    @POST("/api/ai.get_configs")
    Observable<JSONObject> getChatGPTConfig();

    @FormUrlEncoded
    @POST("/api/books.pc_preview")
    Observable<JSONObject> getImagePreviewData(@FieldMap Map<String, Object> parameters);

    @FormUrlEncoded
    @POST("/api/site.restore_device_id")
    Observable<JSONObject> restoreDeviceId(@Field("new_id") String new_id,
                                            @Field("old_id") String old_id);

    /**
     * getPreviewData and getDesignPreview have the same relative path, field map type and Call
     * return, so they build identical requests.
     */
    @FormUrlEncoded
    @POST("api/padesign.preview")
    Call<JSONObject> getPreviewData(@FieldMap Map<String, String> parameters);

    @FormUrlEncoded
    @POST("api/padesign.preview")
    Call<JSONObject> getDesignPreview(@FieldMap Map<String, String> parameters);

    /**
     * Another relative path, appended to the base URL's path.
     */
    @FormUrlEncoded
    @POST("api/padesign.get_templates_v2")
    Call<JSONObject> urlHCTemplate(@FieldMap Map<String, String> parameters);

    @POST("/api/service.get_branch_url")
    Observable<JSONObject> getBranchUrl();

    @FormUrlEncoded
    @POST("/api/site.deeplink_tracking")
    Observable<JSONObject> trackMugs(@Field("type") String type);

    @FormUrlEncoded
    @POST("/api/site.get_product_data")
    Observable<JSONObject> getPCUProductData(@FieldMap Map<String, String> parameters);

    @Multipart
    @POST("/api/norriro.remove_image_background_with_binary_v2")
    Call<JSONObject> uploadLocalPhotoForNorriroV2(@Part MultipartBody.Part file);

    @FormUrlEncoded
    @POST("/api/norriro.remove_image_background_v2")
    Call<JSONObject> getNorriroImageByGuidV2(@FieldMap HashMap<String, String> parameters);

    /**
     * No fields, so it posts an empty body to the same path that getStampPriceTable fills with
     * parameters.
     */
    @POST("/api/padesign.get_price_table")
    Observable<JSONObject> getHCPriceTable();

    /**
     * Relative path, like the other padesign calls without a slash.
     */
    @FormUrlEncoded
    @POST("api/padesign.get_ucd_data")
    Call<JSONObject> getUcdData(@FieldMap Map<String, String> parameters);

    /**
     * GET to a URL chosen by the caller; the reply still goes through the same JSONObject
     * conversion as every other endpoint.
     */
    @GET
    Call<JSONObject> getContentFromUrl(@Url String url);

    /**
     * The JSONObject is sent as text produced by the string converter (its toString JSON by
     * default), and fullMatch is sent as decimal text.
     */
    @FormUrlEncoded
    @POST("/api/service.check_bad_words")
    Observable<JSONObject> checkBadWords(@Field("sentences") JSONObject obj, @Field("full_match") int fullMatch);

    @FormUrlEncoded
    @POST("/api/site.get_garlevel_drawer")
    Observable<JSONObject> getGarleVelList(@Field("upsellType") String upsellType, @Field("deeplink") String deeplink);

    /**
     * from and limit are strings, so callers format the numbers themselves.
     */
    @FormUrlEncoded
    @POST("/api/albums.list")
    Call<JSONObject> getAlbumList(@Field("from") String from,
                                     @Field("limit") String limit);


    @FormUrlEncoded
    @POST("/api/albums.album")
    Call<JSONObject> getAlbumInfo(@Field("album_id") String album_id,
                                     @Field("include_album") String include_album,
                                     @Field("from") String from,
                                     @Field("limit") String limit);
}
