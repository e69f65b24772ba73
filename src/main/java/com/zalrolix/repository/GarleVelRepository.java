/*
 * Fetches the GarleVel configuration from the server and caches three sections of the reply as
 * JSON text in AppPreferences. getGarleVelListFromService first fires the chat config request,
 * then posts the fixed A/B variant map with the current item id. On success it stores the
 * garlevel, garlevel_bc_v3 and pcu_bc sections, preloads the deal photo, calls the caller's
 * observer and broadcasts that deals arrived. The load, clear and check methods then read or
 * remove those same preference keys. The series methods build PCU product requests from
 * UpsellManager's current upsell and return the Observable from the API service.
 */
package com.zalrolix.repository;

import app.chatgpt4.ChatGPTConfigResponse;
import app.chatgpt.ChatGPTMessageDao;
import app.chatgpt3.ChatRepository;
import app.chatgpt3.RemoteConfigCallback;
import app.core3.AppPreferences;
import app.core3.AppState;
import app.util2.DebugConfig;
import app.imageloading2.ImageSize;
import app.garlevel.GarleVelHelper;
import app.tips.TipState;
import app.upsell4.UpsellManager;
import app.upsell4.UpsellTracking;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import apiclient.ApiClient;
import apiclient.ApiObserver;

import com.alnoro.wrenda.commonlibrary.retrofit.FPApiStores;
import com.alnoro.wrenda.commonlibrary.tools.network.JsonUtil;
import com.zalrolix.common.MDResourceHelper;

import io.reactivex.rxjava3.core.Observable;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that fetches the GarleVel configuration and keeps three sections of the reply as JSON
 * text in AppPreferences. The load methods read them back and the PCU product queries are built
 * here.
 */
public class GarleVelRepository {

    /**
     * A/B keys sent in the request; the string values are what goes on the wire, and the constant
     * names are only used inside this class when getUpsellTypeJsonObject pairs each key with its
     * variant.
     */
    private static final String kABTypeFrameSize = "frame_size";
    private static final String kABTypeFramePrice = "frame_price";
    private static final String kABTypeEaselPrice = "easel_price";
    private static final String kABTypeGiftBoxPrice = "giftbox_price";
    private static final String kABTypeGiftBoxShoppingCartPrice = "giftbox_shoppingcart";
    private static final String kABTypeFrameColors = "frame_colors";
    private static final String kABTypeFrameUIStyle = "frame_ui_style";
    private static final String kABTypeEaselUIStyle = "easel_ui_style";
    private static final String kABTypeSyleNiaPrice = "sylenia_price";
    private static final String kABTypeSelfSelbeDexPrice = "stamp_price";
    private static final String kABTypeSyleNiaUI = "sylenia_ui";
    private static final String kABTypeCanvasShipping = "canvas_ship";
    private static final String kABTypeIxriTraPCU = "ixritra_pcu";
    private static final String kABTypeTilePrice = "tile_price";
    private static final String kABTypeTotePrice = "tote_price";
    private static final String kABTypeWallFramePrice = "wallframe_price";
    private static final String kABTypeBlanketPrice = "blanket_price";
    private static final String kABTypePillowPrice = "pillow_price";
    private static final String kABTypePlatePrice = "plate_price";
    private static final String kABTypePosterPrice = "poster_price";
    private static final String kABTypeTShirtPrice = "tshirt_price";
    private static final String kABTypeMugPrice = "mug_price";
    private static final String kABTypeGroceryPrice = "grocery_price";
    private static final String kABTypeAcrylicPrice = "acrylic_price";
    private static final String kABTypeOrnamentPrice = "ornament_price";
    private static final String kABTypeWoodenHeartPrice = "woodenheart_price";
    private static final String kABTypeJournalPrice = "journal_price";
    private static final String kABTypePuzzlePrice = "puzzle_price";
    private static final String kABTypeMagnetPrice = "magnet_price";
    private static final String kABTypePouch = "pouch_price";
    private static final String kABMagnetHeartPrice = "magnetheart_price";
    private static final String kABSchoolPhotoPrice = "drarino_price";

    /**
     * PCU keys, filled in the block marked pcu in getUpsellTypeJsonObject.
     */
    private static final String kABTypePhotoTiles = "phototiles_pca";
    private static final String kABTypeCombo = "combo_pb_pt_pca";
    private static final String kABTypeFC = "fc_pca";
    private static final String kABTypeInkCards = "inkcards_pca";
    private static final String kABTypeGift = "gift_pca";


    /**
     * volatile so a thread that sees a non-null instance in the unlocked check also sees the
     * constructed object.
     */
    private static volatile GarleVelRepository instance;

    private GarleVelRepository() {
    }

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both passed the outer check from each building an
     * instance.
     */
    public static GarleVelRepository getInstance() {
        if (instance == null) {
            synchronized (GarleVelRepository.class) {
                if (instance == null) {
                    instance = new GarleVelRepository();
                }
            }
        }
        return instance;
    }

    /**
     * After removal the stored text falls back to the empty default, which does not parse as a
     * JSON object, so loadGarleVelBCInfo returns null and isShowGarleVelBC returns true.
     */
    public void clearGarleVelBCInfo() {
        AppPreferences.instance().remove("GarleVelBCInfo_json");
    }

    public void clearGarleVelFromDrawerInfo() {
        AppPreferences.instance().remove("GarleVelFromDrawerInfo_json");
    }

    public void clearPostUpsellBCrInfo() {
        AppPreferences.instance().remove("PostUpsellBCInfo_json");
    }

    /**
     * Returns false only when the stored BC info has a no_bc_country_code array holding
     * countryCode, compared ignoring case; for example ["us","CA"] with "ca" gives false. Missing
     * info, a missing array or a parse failure gives true. A non-string element throws
     * ClassCastException, which is caught, so the loop stops there and the result is true.
     */
    public boolean isShowGarleVelBC(String countryCode) {
        try {
            // no_bc_country_code
            JSONObject jsonObject = new JSONObject(AppPreferences.instance().getString("GarleVelBCInfo_json", ""));
            JSONArray jsonArray = jsonObject.optJSONArray("no_bc_country_code");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    String element = (String) jsonArray.get(i);
                    if (element.equalsIgnoreCase(countryCode)) {
                        return false;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Returns null when nothing is stored or the stored text is not a JSON object, so callers must
     * check for null.
     */
    public JSONObject loadGarleVelBCInfo() {
        JSONObject result = null;
        try {
            result = new JSONObject(AppPreferences.instance().getString("GarleVelBCInfo_json", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        DebugConfig debugConfig = DebugConfig.INSTANCE;
        return result;
    }

    /**
     * Same null-on-missing-or-unparseable rule as loadGarleVelBCInfo, for the drawer section.
     */
    public JSONObject loadGarleVelFromDrawerInfo() {
        JSONObject result = null;
        try {
            result = new JSONObject(AppPreferences.instance().getString("GarleVelFromDrawerInfo_json", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        DebugConfig debugConfig = DebugConfig.INSTANCE;
        return result;
    }

    /**
     * Same null rule, for the pcu_bc section.
     */
    public JSONObject loadPostUpsellBCInfo() {
        JSONObject result = null;
        try {
            result = new JSONObject(AppPreferences.instance().getString("PostUpsellBCInfo_json", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        DebugConfig debugConfig = DebugConfig.INSTANCE;
        return result;
    }

    public void getGarleVelListFromService() {
        // Same request with no observer, so only the cache, the preload and the broadcast happen.
        getGarleVelListFromService(null);
    }

    /**
     * The chat config request goes out first and does not depend on the GarleVel result. The deals
     * request starts without waiting for it.
     */
    public void getGarleVelListFromService(final ApiObserver<JSONObject> apiObserver) {
        ChatGPTConfigResponse response = TipState.tipHelper;
        ChatGPTMessageDao database = ChatRepository.database;
        ApiClient.request(ApiClient.getService(FPApiStores.class).getChatGPTConfig(), new RemoteConfigCallback());
        // warmUp runs once each time the flag is true; clearing it here makes later calls skip it
        // until something sets the flag again.
        if (TipState.tipsEnabled) {
            ChatRepository.warmUp();
            TipState.tipsEnabled = false;
        }

        // Read at call time, so the request carries whatever item id GarleVelHelper holds right
        // now.
        String photonItemId = GarleVelHelper.getInstance().itemId;
        // The request sends the fixed A/B variant map as a JSON string, with the current GarleVel
        // item id.
        ApiClient.request(ApiClient.getService(FPApiStores.class).getGarleVelList(getUpsellTypeJsonObject().toString(), photonItemId),
                new ApiObserver<JSONObject>() {
                    @Override
                    public void onFailure(String message) {
                        // Substitutes the text "null" so a null message can still be logged.
                        Log.e("getGarleVel onFailure", message == null ? "null" : message);
                        if (apiObserver != null) {
                            apiObserver.onFailure(message);
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Forwarded whether the request succeeded or failed.
                        if (apiObserver != null) {
                            apiObserver.onFinish();
                        }
                    }

                    @Override
                    public void onSuccess(JSONObject o) {
                        try {
                            // optJSONObject yields null when a section is absent or not an object.
                            JSONObject garleVelJson = o.optJSONObject("garlevel");
                            JSONObject garleVelBCJson = o.optJSONObject("garlevel_bc_v3");
                            JSONObject postUpsellBCrJson = o.optJSONObject("pcu_bc");
                            // Every section is written on each success, and a missing one is
                            // written as null rather than keeping the text from an earlier reply.
                            AppPreferences.instance().putString("GarleVelFromDrawerInfo_json", (garleVelJson == null ? null : garleVelJson.toString()));
                            AppPreferences.instance().putString("GarleVelBCInfo_json", (garleVelBCJson == null ? null : garleVelBCJson.toString()));
                            AppPreferences.instance().putString("PostUpsellBCInfo_json", (postUpsellBCrJson == null ? null : postUpsellBCrJson.toString()));
                            UpsellManager.getInstance();

                            //提前加载mydeals接口返回的photoUrl的大图
                            if (garleVelJson != null) {
                                // optString returns an empty string when photoUrl is absent, so
                                // the isEmpty check covers both absent and blank.
                                String photoUrl = garleVelJson.optString("photoUrl");
                                if (!TextUtils.isEmpty(photoUrl)) {
                                    // Requests the photo at 1000 by 1000 before it is shown, with
                                    // no target and the shared display options.
                                    MDResourceHelper.displayImage(photoUrl, new ImageSize(1000, 1000), null, -1,
                                            MDResourceHelper.getInstance().displayOptions, null);
                                }
                            }

                            // Called only after the three sections are stored, so the caller's
                            // onSuccess can already use the load methods.
                            if (apiObserver != null) {
                                apiObserver.onSuccess(o);
                            }

                            //发送mydeals已接收的广播
                            LocalBroadcastManager localBroadcaster = LocalBroadcastManager.getInstance(AppState.getApplication());
                            // Sent after the caller's callback; if anything above throws,
                            // including the caller's own onSuccess, no broadcast goes out and the
                            // catch reports a failure instead.
                            localBroadcaster.sendBroadcast(new Intent("drawer_garlevel_receive_filter"));

                        } catch (Exception e) {
                            if (apiObserver != null) {
                                // An empty message marks a failure while handling the reply, as
                                // opposed to a failure of the request itself.
                                apiObserver.onFailure("");
                            }
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Builds the same fixed variant name for each A/B key on every call. Key names must match what
     * the GarleVel endpoint expects.
     */
    public JSONObject getUpsellTypeJsonObject() {
        // A new object on each call, so callers can change it without affecting later requests.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(kABTypeFrameSize, "FrameSize5x7");
            jsonObject.put(kABTypeFramePrice, "FramePriceB");
            jsonObject.put(kABTypeEaselPrice, "EaselPriceB");
            jsonObject.put(kABTypeGiftBoxPrice, "GiftBoxPriceB");
            jsonObject.put(kABTypeGiftBoxShoppingCartPrice, "GiftBoxShoppingCartShown");
            jsonObject.put(kABTypeFrameColors, "FrameColorsMulti");
            jsonObject.put(kABTypeFrameUIStyle, "FrameUIFinalizeShown");
            jsonObject.put(kABTypeEaselUIStyle, "EaselUIFinalizeShown");
            jsonObject.put(kABTypeSyleNiaPrice, "SyleNiaPriceA");
            jsonObject.put(kABTypeSelfSelbeDexPrice, "StampPriceA");
            jsonObject.put(kABTypeSyleNiaUI, "SyleNiaUIFinalizeShown");
            jsonObject.put(kABTypeCanvasShipping, "CanvasShipFree");
            jsonObject.put(kABTypeIxriTraPCU, "IxriTraPCUBaseline");
            jsonObject.put(kABTypeTShirtPrice, "TShirtPriceA");
            jsonObject.put(kABTypePillowPrice, "PillowPriceA");
            jsonObject.put(kABTypePlatePrice, "PlatePriceA");
            jsonObject.put(kABTypeWallFramePrice, "WallframePriceA");
            jsonObject.put(kABTypePosterPrice, "PosterPriceA");
            jsonObject.put(kABTypeTotePrice, "TotePriceA");
            jsonObject.put(kABTypeMugPrice, "MugPriceA");
            jsonObject.put(kABTypeAcrylicPrice, "AcrylicPriceA");
            jsonObject.put(kABTypeOrnamentPrice, "OrnamentPriceA");
            jsonObject.put(kABTypeJournalPrice, "JournalPriceA");
            jsonObject.put(kABTypeGroceryPrice, "GroceryPriceA");
            jsonObject.put(kABTypePuzzlePrice, "PuzzlePriceA");
            jsonObject.put(kABTypeMagnetPrice, "MagnetPriceA");
            jsonObject.put(kABTypeBlanketPrice, "BlanketPriceA");
            jsonObject.put(kABTypeTilePrice, "TilePriceA");
            jsonObject.put(kABTypeWoodenHeartPrice, "WoodenheartPriceA");

            //pcu
            jsonObject.put(kABTypePhotoTiles, "DefaultPhotoTilesPCUA");
            jsonObject.put(kABTypeCombo, "DefaultComboPbPtPCUA");
            jsonObject.put(kABTypeInkCards, "DefaultInkCardsPCUA");
            jsonObject.put(kABTypeGift, "DefaultGiftPCUA");
            jsonObject.put(kABTypeFC, "FCPCUA");

            jsonObject.put(kABTypePouch, "PouchPriceA");
            jsonObject.put(kABSchoolPhotoPrice, "DrariNoPriceA");
            jsonObject.put(kABMagnetHeartPrice, "MagnetheartPriceA");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * 后台接口返回的is_after_cart字段
     */
    public boolean isAfterCartGarleVel() {
        // Reads the cached BC info; when none is stored the object is null and JsonUtil is given
        // false as the fallback.
        JSONObject jsonObject = getInstance().loadGarleVelBCInfo();
        return isAfterCartGarleVel(jsonObject);
    }

    /**
     * 后台接口返回的is_after_cart字段
     */
    public boolean isAfterCartGarleVel(JSONObject jsonObject) {
        // Accepts any object, so it can also check a reply before it is cached.
        return JsonUtil.optBoolean(jsonObject, "is_after_cart", false);
    }

    /**
     * The order the upsell came after (UpsellManager.source), empty when there is none: leaving the
     * upsell mode and My Deals from the drawer set it to null, which a field of the request can't be.
     */
    private static String upsellSource() {
        String source = UpsellManager.getInstance().getSource();
        return source == null ? "" : source;
    }

    /**
     * The three series queries differ only in group_id, level and the merge flags: this one uses
     * no group, level 2, and merges both children and grandchildren. currentUpsell must be set, or
     * reading pcuName throws NullPointerException.
     */
    public Observable<JSONObject> getSeriesProductListO(String arrowFilters) {
        HashMap<String, String> postParams = new HashMap<>();
        postParams.put("product", UpsellManager.getInstance().currentUpsell.pcuName);
        postParams.put("source", upsellSource());
        postParams.put("group_id", "");
        postParams.put("level", "2");
        postParams.put("merge_grandchild", "1");
        postParams.put("merge_child", "1");
        // Called after the fixed entries, so anything UpsellTracking puts under the same key
        // replaces them in the HashMap.
        UpsellTracking.putUpsellSource(UpsellManager.getInstance().upsellMode, postParams);

        return ApiClient.getService(FPApiStores.class).getPCUProductData(postParams);
    }

    /**
     * Like getSeriesProductListO but with merge_child 0, which is the only difference between the
     * two maps.
     */
    public Observable<JSONObject> getSeriesProductGroupListO(String arrowFilters) {
        //只要第二级groupfolder
        HashMap<String, String> postParams = new HashMap<>();
        postParams.put("product", UpsellManager.getInstance().currentUpsell.pcuName);
        postParams.put("source", upsellSource());
        postParams.put("group_id", "");
        postParams.put("level", "2");
        postParams.put("merge_grandchild", "1");
        postParams.put("merge_child", "0");
        UpsellTracking.putUpsellSource(UpsellManager.getInstance().upsellMode, postParams);

        return ApiClient.getService(FPApiStores.class).getPCUProductData(postParams);
    }

    /**
     * Asks for one group by id at level -1 with both merge flags off; the same currentUpsell
     * precondition applies.
     */
    public Observable<JSONObject> getSeriesProductDetailO(String garlevel_pcu_group_id) {
        HashMap<String, String> postParams = new HashMap<>();
        postParams.put("product", UpsellManager.getInstance().currentUpsell.pcuName);
        postParams.put("source", upsellSource());
        postParams.put("group_id", garlevel_pcu_group_id);
        postParams.put("level", "-1");
        postParams.put("merge_child", "0");
        postParams.put("merge_grandchild", "0");
        UpsellTracking.putUpsellSource(UpsellManager.getInstance().upsellMode, postParams);
        return ApiClient.getService(FPApiStores.class).getPCUProductData(postParams);
    }

    public Observable<JSONObject> getSeriesAllProductsO(String level) {
        HashMap<String, String> postParams = new HashMap<>();
        return ApiClient.getService(FPApiStores.class).getPCUProductData(postParams);
    }

}
