package com.zalrolix.fp.commonbusiness.pornidentify;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The shop server's content check of one uploaded photo, named by the photo's upload guid. The
 * reply carries "result" and the check's verdict, which PornIdentifyHandler reads.
 */
public interface PronIdentifyService {

    @FormUrlEncoded
    @POST("/api/photo.identify")
    Call<JSONObject> identifyPhotoSync(@Field("guid") String guid);
}
