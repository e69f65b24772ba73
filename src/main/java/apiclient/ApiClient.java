/*
 * Builds, caches and configures the Retrofit clients used for server calls, and signs their
 * requests. getRetrofit keeps one Retrofit per server type and country. Each runs on an
 * OkHttpClient whose interceptor moves new-style calls onto the "/api/" endpoint with common query
 * parameters and the session key, or only adds headers to old-style calls; both add a "_sign"
 * header from getSign when one can be computed. Only getRetrofit sets currentCountry, and request
 * refuses to subscribe until it matches the app's country, so a service must be fetched before its
 * calls run.
 */
package apiclient;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.core3.AppState;
import app.display.FileUtils2;
import app.dispatch2.TaggedCallback;
import app.log.CryptoUtils;
import app.log.LazyInstanceProvider;
import app.log.Logger;
import requestbody.ProgressRequestBody;
import app.product.Country;

import com.alnoro.wrenda.commonlibrary.data.BaseApplication;
import com.alnoro.wrenda.commonlibrary.retrofit.ApiStores;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

import org.jetbrains.annotations.NotNull;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;

public final class ApiClient {
    /**
     * Country the cached clients were built for. It is null until the first getRetrofit call and
     * is compared by reference there and in request.
     */
    public static Country currentCountry;
    /**
     * Keys join the enum name with the country's string form, giving one client per server type
     * and country; the map is touched only inside the synchronized getRetrofit.
     */
    public static final HashMap<String, Retrofit> retrofitCache = new HashMap<>();
    /**
     * Filled lazily from AppState by getSign while empty; until AppState supplies a non-empty key,
     * no request gets a "_sign" header.
     */
    public String signKey;

    public static volatile ApiClient instance;

    static {
        // Creating the instance at class load lets getSign read instance.signKey even if
        // getRetrofit has never run.
        if (instance == null) {
            instance = new ApiClient();
        }
    }

    public enum ServerType {
        URL,
        /**
         * 新版API
         */
        NewAPI,
        /**
         * 老版API
         */
        OldAPI_Normal,
        /**
         * 老版API，SyleNia
         */
        OldAPI_SyleNia,
        /**
         * 老版API，Norriro
         */
        OldAPI_Norriro,

        /**
         * debug menu分店清單
         */
        DebugMenuBranchList
    }

    /**
     * When the app's country object is not the one in currentCountry, every cached client is
     * dropped before the lookup. Example: NewAPI requested right after a country switch empties
     * the map, stores the new country, and builds a fresh client under "NewAPI" plus that
     * country's string form.
     */
    public static synchronized Retrofit getRetrofit(@NotNull ServerType serverType) {
        if (instance == null) {
            instance = new ApiClient();
        }
        if (AppState.getCountry() != currentCountry) {
            retrofitCache.clear();
        }
        currentCountry = AppState.getCountry();
        final String key = serverType.name() + currentCountry;
        if (retrofitCache.get(key) == null) {
            OkHttpClient okHttpClient = getOkHttpClient(serverType);
            // SyleNia and DebugMenuBranchList have their own base URLs. Every other type uses
            // the main server URL.
            String baseUrl = serverType == ServerType.OldAPI_SyleNia
                ? AppState.getSyleNiaServerUrl() : (serverType == ServerType.DebugMenuBranchList ? AppState.getDebugMenuBranchUrl() : AppState.getServerUrl());
            // Built once per key, so the base URL chosen above stays fixed for this type until the
            // country changes.
            retrofitCache.put(key, new Retrofit.Builder().baseUrl(baseUrl).addConverterFactory(ResponseConverterFactory.create())
                    .addCallAdapterFactory(RxJava3CallAdapterFactory.create()).client(okHttpClient).build());
        }
        return retrofitCache.get(key);
    }

    /**
     * Every response type gets the same kind of converter, a TaggedCallback built with this
     * factory; the requested type and annotations are not consulted.
     */
    public static final class ResponseConverterFactory extends Converter.Factory {

        public static ResponseConverterFactory create() {
            return new ResponseConverterFactory();
        }

        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {

            return new TaggedCallback(this, 9);
        }
    }

    /**
     * Reads the encoded content of a request body as a string.
     */
    private static String bodyToString(RequestBody body) {
        // A null body yields "" and an IOException yields a fixed placeholder text instead of an
        // exception, so the caller always has a string to join.
        try {
            Buffer buffer = new Buffer();
            if (body != null) {
                body.writeTo(buffer);
                return buffer.readUtf8();
            }
            return "";
        } catch (IOException e) {
            return "did not work";
        }
    }

    /**
     * Each call builds a fresh client whose anonymous interceptor captures serverType and runs
     * before the progress network interceptor, so the latter sees the rewritten request.
     */
    @NonNull
    public static OkHttpClient getOkHttpClient(final ServerType serverType) {
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
        okHttpClientBuilder.addInterceptor(new Interceptor() {
            @NotNull
            public static Request apiSignRequest(HttpUrl httpUrl, Request.Builder builder) {
                String sign = getSign((httpUrl));
                return !TextUtils.isEmpty(sign) ? builder.addHeader("User-Agent", AppState.getUserAgent())
                        .addHeader("_sign", sign).url(httpUrl).build() :
                        builder.addHeader("User-Agent", AppState.getUserAgent()).url(httpUrl).build();
            }

            @NotNull
            @Override
            public Response intercept(@NotNull Chain chain) throws IOException {
                Request request = chain.request();
                HttpUrl requestHttpUrl = request.url();
                Request.Builder requestBuilder = request.newBuilder();

                if (serverType == ServerType.NewAPI || serverType == ServerType.DebugMenuBranchList) {
                    // The first five characters of the path are dropped to get the method name,
                    // e.g. "/api/user.info" gives "user.info"; a path shorter than five characters
                    // throws StringIndexOutOfBoundsException.
                    String method = requestHttpUrl.url().getPath().substring(5);
                    String currentActivityName = AppState.getThisActivityName();
                    // Only the scheme, host and any port are kept. The original query is not
                    // carried into the new URL, so everything the server needs must be added below
                    // or in the body.
                    String realHost = requestHttpUrl.url().getProtocol() + "://" + requestHttpUrl.url().getAuthority();
                    HttpUrl.Builder httpBuilder = HttpUrl.parse(realHost + "/api/").newBuilder();
                    Country country = currentCountry;
                    if (country != null) {
                        // The "%S" conversion upper-cases the country code, so language "en" with
                        // code "us" gives "en-US".
                        httpBuilder.addQueryParameter("_language", String.format("%s-%S", country.locale.getLanguage(), country.countryCode));
                    }
                    // The timestamp is one of the signed values and changes per request, so each
                    // request carries a different "_sign".
                    httpBuilder.addQueryParameter("_method", method).addQueryParameter("_app", AppState.getClientId()).addQueryParameter("_device", AppState.getInstallId())
                            .addQueryParameter("_full_version", AppState.getAppFullVersion()).addQueryParameter("_screen", currentActivityName == null ? "null" : currentActivityName)
                            .addQueryParameter("_timestamp", String.valueOf(System.currentTimeMillis())).addQueryParameter("_sessionId", BaseApplication.getSessionId());
                    if (AppState.getApplication() != null) {
                        httpBuilder.addQueryParameter("first_launch", AppState.getApplication().initialized ? "1" : "0");
                    }

                    // The body changes only when a session key exists; otherwise requestBuilder
                    // keeps the original body.
                    RequestBody requestBody = request.body();
                    if (requestBody instanceof FormBody) {
                        if (!TextUtils.isEmpty(AppState.getSessionKey())) {
                            FormBody.Builder formBuilder = new FormBody.Builder();
                            // Add the new parameter directly to the builder
                            formBuilder.add("_sessionKey", AppState.getSessionKey());
                            FormBody newFormBody = formBuilder.build();
                            String oldParamsStr = bodyToString(requestBody);
                            String newParamsStr = bodyToString(newFormBody);
                            StringBuilder totalParamsBuilder = new StringBuilder();
                            // The "&" is added only after a non-empty old body, e.g. "a=1" becomes
                            // "a=1&_sessionKey=k", while an empty form becomes "_sessionKey=k".
                            totalParamsBuilder.append(oldParamsStr).append(!TextUtils.isEmpty(oldParamsStr) ? "&" : "").append(newParamsStr);
                            String totalParamsStr = totalParamsBuilder.toString();
                            requestBuilder.post(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded;charset=UTF-8"), totalParamsStr));
                        }
                    } else if (requestBody instanceof MultipartBody) {
                        if (!TextUtils.isEmpty(AppState.getSessionKey())) {
                            // The session key becomes the first part, followed by the original
                            // parts in order, always as form-data.
                            MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
                            multipartBodyBuilder.addFormDataPart("_sessionKey", AppState.getSessionKey());
                            for (MultipartBody.Part part : ((MultipartBody) requestBody).parts()) {
                                multipartBodyBuilder.addPart(part);
                            }
                            requestBuilder.post(multipartBodyBuilder.build());
                        }
                    } else if (requestBody != null) {
                        // Other bodies are replaced only for a POST whose length is zero or less
                        // (unknown length is -1), by a form holding just the session key.
                        if ("POST".equalsIgnoreCase((request.method())) && requestBody.contentLength() <= 0) {
                            if (!TextUtils.isEmpty(AppState.getSessionKey())) {
                                requestBuilder.post(new FormBody.Builder().add("_sessionKey", AppState.getSessionKey()).build());
                            }
                        }
                    }
                    // Signing must come after the new URL is built, because getSign reads its
                    // values from that URL.
                    request = apiSignRequest(httpBuilder.build(), requestBuilder);
                } else if (serverType == ServerType.OldAPI_Normal || serverType == ServerType.OldAPI_SyleNia || serverType == ServerType.OldAPI_Norriro) {
                    // Old-style calls keep their URL and query and are signed from whatever query
                    // the caller supplied.
                    request = apiSignRequest(requestHttpUrl, requestBuilder);
                } else if (serverType == ServerType.URL) {
                    okHttpClientBuilder.cache(new Cache(FileUtils2.getCacheDir(AppState.getApplication()), 5 * 1024 * 1024));
                    // the built request is not used; the original request is sent
                    request.newBuilder().header("Cache-Control", "public, only-if-cached, max-stale=" + 60).build();
                }
                Logger.i("apiRequest", request.url().toString());
                return chain.proceed(request);
            }
        });
        okHttpClientBuilder.addNetworkInterceptor(new ProgressRequestBody.ProgressInterceptor());
        okHttpClientBuilder.connectTimeout(60L, TimeUnit.SECONDS).readTimeout(60L, TimeUnit.SECONDS)
                .writeTimeout(60L, TimeUnit.SECONDS);
        return okHttpClientBuilder.build();
    }

    /**
     * 生成請求參數
     *
     * @param method 請求的接口名稱
     */
    public static HashMap<String, String> getQueryMap(String method) {
        // Builds the same common parameters the interceptor adds to new-style URLs, but reads
        // AppState.getCountry() instead of currentCountry. A missing screen name becomes the text
        // "null", and a null method leaves "_method" out.
        HashMap<String, String> map = new HashMap<>();
        map.put("_device", AppState.getInstallId());
        map.put("_app", AppState.getClientId());
        Country country = AppState.getCountry();
        if (country != null) {
            map.put("_language", String.format("%s-%S", country.locale.getLanguage(), country.countryCode));
        }
        map.put("_full_version", AppState.getAppFullVersion());

        String currentActivityName = AppState.getThisActivityName();

        if (currentActivityName != null) {
            map.put("_screen", currentActivityName);
        } else {
            map.put("_screen", "null");
        }
        map.put("_timestamp", String.valueOf(System.currentTimeMillis()));
        map.put("_sessionId", BaseApplication.getSessionId());
        if (AppState.getApplication() != null) {
            map.put("first_launch", AppState.getApplication().initialized ? "1" : "0");
        }
        if (method != null) map.put("_method", method);
        return map;
    }

    /**
     * 生成請求參數
     *
     * @param method 請求的接口名稱
     * @param imgMd5 圖片的MD5,必傳
     */
    public static HashMap<String, String> getQueryMapWithFileMD5(String method, String imgMd5) {
        HashMap<String, String> map = getQueryMap(method);
        // "_img_hash" is one of the names getSign includes, so the image hash is signed along with
        // the common fields.
        map.put("_img_hash", imgMd5);
        return map;
    }

    /**
     * 可動態注入baseurl的方法
     *
     * @param baseUrlType baseurl的分割類型
     * @param tClass      介面service
     */
    public static <T> T getService(ServerType baseUrlType, Class<T> tClass) {
        return getRetrofit(baseUrlType).create(tClass);
    }

    /**
     * 根據介面分割新舊版baseurl
     *
     * @param tClass 介面service
     */
    public static <T> T getService(Class<T> tClass) {
        // Only ApiStores uses the URL type; every other interface is served by the NewAPI client.
        if (tClass == ApiStores.class) {
            return getRetrofit(ServerType.URL).create(tClass);
        }
        return getRetrofit(ServerType.NewAPI).create(tClass);
    }

    /**
     * Takes the first value of each signed name from the query. A missing version, device, screen
     * or timestamp is signed as the text "null", while a missing "_img_hash" is left out, e.g. a
     * query without "_screen" contributes "_screennull".
     */
    public static String getSign(HttpUrl url) {
        List<String> _full_version = url.queryParameterValues("_full_version");
        List<String> _device = url.queryParameterValues("_device");
        List<String> _screen = url.queryParameterValues("_screen");
        List<String> _timestamp = url.queryParameterValues("_timestamp");
        List<String> _img_hash = url.queryParameterValues("_img_hash");
        HashMap<String, String> params = new HashMap<>();
        if (_full_version.size() > 0) {
            params.put("_full_version", _full_version.get(0));
        } else {
            params.put("_full_version", "null");
        }

        if (_device.size() > 0) {
            params.put("_device", _device.get(0));
        } else {
            params.put("_device", "null");
        }

        if (_screen.size() > 0) {
            params.put("_screen", _screen.get(0));
        } else {
            params.put("_screen", "null");
        }

        if (_timestamp.size() > 0) {
            params.put("_timestamp", _timestamp.get(0));
        } else {
            params.put("_timestamp", "null");
        }

        if (_img_hash.size() > 0) {
            params.put("_img_hash", _img_hash.get(0));
        }
        return getSign(params);
    }

    /**
     * Returns null when no key is available, params is null, or none of the five known names is
     * present. Each present name is appended directly followed by its value, always in the order
     * version, device, screen, timestamp, image hash; other entries are ignored. Example:
     * {"_device":"d1","_timestamp":"9","_method":"m"} is signed as "_deviced1_timestamp9".
     */
    public static String getSign(HashMap<String, String> params) {
        if (TextUtils.isEmpty(instance.signKey)) {
            instance.signKey = AppState.getSignKey();
        }
        String result = null;
        if (!TextUtils.isEmpty(instance.signKey)) {
            LazyInstanceProvider.getInstance();
            String key = instance.signKey;
            if (params != null && !TextUtils.isEmpty(key)) {
                // the known parameters, in a fixed order, are signed with HMAC-SHA256
                StringBuilder builder = new StringBuilder();
                if (params.containsKey("_full_version")) {
                    builder.append("_full_version");
                    builder.append(params.get("_full_version"));
                }
                if (params.containsKey("_device")) {
                    builder.append("_device");
                    builder.append(params.get("_device"));
                }
                if (params.containsKey("_screen")) {
                    builder.append("_screen");
                    builder.append(params.get("_screen"));
                }
                if (params.containsKey("_timestamp")) {
                    builder.append("_timestamp");
                    builder.append(params.get("_timestamp"));
                }
                if (params.containsKey("_img_hash")) {
                    builder.append("_img_hash");
                    builder.append(params.get("_img_hash"));
                }
                if (builder.length() > 0) {
                    result = CryptoUtils.generateHashWithHmac256(builder.toString(), key);
                }
            }
        }
        return result;
    }

    /**
     * Subscribes on the IO scheduler and delivers on the main thread only once a client exists for
     * the app's current country. Otherwise the observable is never subscribed, and the observer
     * gets onFailure and then onFinish directly.
     */
    public static <T> void request(Observable<T> observable, ApiObserver<T> observer) {
        if (currentCountry != null && AppState.getCountry() == currentCountry) {
            observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
        } else {
            observer.onFailure("app country is null, please try again later");
            observer.onFinish();
        }
    }
}
