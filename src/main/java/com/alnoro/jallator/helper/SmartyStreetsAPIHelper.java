/*
 * Validates a shipping address with a form-encoded POST and turns the response into a verify mode
 * and an address2 mode for VerifyAddressActivity, by matching the response's footnote and DPV
 * codes against rule tables loaded from JSON. The singleton holds the state that the calls share:
 * the submitted address, the corrected copy, the map of fields to flag, the last codes, a
 * per-address-id cache of match codes and a debug message. updateAddressValidationMap and
 * updateAddressValidationDpvMap must run before getMultipleAddresses, because
 * applyValidationResults reads both tables. AddressCallback retries a failed call once and then
 * reports through onValidationResult or onValidationError, recording results on the Cart when
 * asked. loopValidateAddress wraps this with a progress dialog and either saves a correct address
 * or opens the verify screen.
 */
package com.alnoro.jallator.helper;

import app.media.AnalyticsTracker;
import app.log.Logger;
import com.alnoro.wrenda.commonlibrary.tools.network.WebUtils;
import app.common.AppLog;
import account.AccountManager;
import app.common.PreferenceStore;
import app.analytics.tracking.LocaleHelper;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.alnoro.jallator.Cart;
import com.alnoro.jallator.PurpleRainApp;
import account.ApiUrls;
import account.RemoteConfig;
import address.validation.AddressStore;
import app.core.ApiClient;
import app.core.PromoOverlayManager;
import com.alnoro.jallator.workflow.pages.addressbook.ManageAddressActivity;
import com.alnoro.jallator.workflow.pages.addressbook.VerifyAddressActivity;
import com.jallator.shippingaddress.entity.ShippingAddress;
import com.alnoro.wrenda.commonlibrary.tools.network.JsonUtil;
import com.zalrolix.fpuk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

/**
 * SmartyStreets
 */

public class SmartyStreetsAPIHelper {
    /**
     * Values that the allocate call can return into addressValidationStr;
     * ADDRESS_VALIDATION_DEFAULT is set directly when checkConditions fails.
     */
    public static final String ADDRESS_VALIDATION_A = "A";
    public static final String ADDRESS_VALIDATION_B = "B";
    public static final String ADDRESS_VALIDATION_DEFAULT = "default";
    /**
     * Campaign id passed as-is to allocateAB in attachAllocateAB.
     */
    private static final String ALLOCATE_AB_CAMPAIGN_ID = "77";
    /**
     * Upper bound on the total 4x6 print count that checkConditions accepts across the whole cart.
     */
    private static final int MAX_4_6_PRINTS_COUNT = 10;

    private static final int DEFAULT_TIMEOUT = 30;
    private static int LOOP_TOTAL = Integer.MAX_VALUE;

    /**
     * Created eagerly, and all validation state lives in this one instance; AddressCallback is
     * static, so it reaches this state through getsInstance rather than through an outer
     * reference.
     */
    private static SmartyStreetsAPIHelper sInstance = new SmartyStreetsAPIHelper();
    private static final String TAG = SmartyStreetsAPIHelper.class.getSimpleName();
    /**
     * Result-type codes written to the Cart: 0 when a request starts, 4 for an empty or unparsable
     * response, 5 after the retry also fails. resultCode returns the matching numbers 0 to 3 as
     * literals.
     */
    private static final int CORRECTIONS_MODE_CORRECT = 0, CORRECTIONS_MODE_SILENTLY_AND_IGNORE = 1, CORRECTIONS_MODE_VERIFY = 2,
            CORRECTIONS_MODE_UPDATE = 3, CORRECTIONS_MODE_BLANK= 4, CORRECTIONS_MODE_FAILURE = 5;

    /**
     * Sent as the "candidates" form field; applyValidationResults still loops over however many
     * results come back.
     */
    private static final int CANDIDATES = 1;

    /**
     * Match codes compared against the response's dpvMatchCode; Y and S change the flow in
     * applyValidationResults, and "Y" is also compared as a literal elsewhere.
     */
    public static final String DPV_MATCH_CODE_Y = "Y";
    public static final String DPV_FOOTNOTE_CODE_AAM3 = "AAM3";
    public static final String DPV_MATCH_CODE_S = "S";
    public static final String DPV_MATCH_CODE_D = "D";


    /**
     * Footnote code to rule, rebuilt by updateAddressValidationMap and read for every candidate in
     * applyValidationResults.
     */
    private HashMap<String, FootnoteRule> addressValidationMap = new HashMap<>();
    /**
     * DPV match code to rule, with a blank code stored under "[blank]"; while empty,
     * getValidationType returns TYPE_FOOT_NOTE for every code.
     */
    private HashMap<String, DpvRule> addressValidationDpvMap = new HashMap<>();
    /**
     * Address id to the last match code seen for it; filled only by setDpvMatchCode and read
     * through getDpvMatchCode(String), hasDpvMatchCache and clearDpvCache.
     */
    private HashMap<String, String> addressDpvCache = new HashMap<>();
    /**
     * Address last passed to getMultipleAddresses, left unchanged by parsing; set to null when
     * that method gets a null address.
     */
    private ShippingAddress orgAddress = new ShippingAddress();
    /**
     * Copy of orgAddress overwritten with the corrected fields from the response; set to null by
     * sendErrorResult when an inmate number is still needed.
     */
    private ShippingAddress validationAddress = new ShippingAddress();
    /**
     * Holds the CORRECT_AND_NOTICE and CORRECT_ERROR_MESSAGE field lists of the last parsed
     * candidate; applyValidationResults puts fresh lists into this same map for each candidate.
     */
    private HashMap<CorrectionMode, ArrayList<AddressOption>> optionMap = new HashMap<>();
    /**
     * Raw codes from the last candidate, kept for the debug message and the Cart log.
     */
    private String dpvFootnotes, footNotes, dpvMatchCode;
    /**
     * Debug text for showDebugDialog, which clears it after showing it once.
     */
    private String returnMessage = "";
    /**
     * Set from isReportCartLog on every request and read by the static callback to decide whether
     * results go to the Cart.
     */
    private boolean needReportCartLog = true;
    private int loopCount = 0;
    /**
     * Set only when a CORRECT_ERROR_MESSAGE_LOOP rule applies; loopValidateAddress resets it
     * before each request, so it reflects only the latest response.
     */
    private boolean needLoopForNoChange = false;
    private ProgressDialog mProgressDialog = null;
    /**
     * Every footnote code parsed from the current candidate, two-character DPV codes and '#'-ended
     * codes alike; getValidationType's JUDGE conditions are tested against it.
     */
    private ArrayList<String> allFootNotesList = new ArrayList<>();

    @Deprecated
    private String addressValidationStr = "";

    public static SmartyStreetsAPIHelper getsInstance() {
        return sInstance;
    }

    /**
     * Retrofit service: postRequest sends queryMap as URL query parameters and fields as a
     * form-encoded body to "/api/".
     */
    private interface ISmartyStreetsService {
        @FormUrlEncoded
        @POST("/api/")
        Call<JSONObject> postRequest(@QueryMap HashMap<String, String> queryMap, @FieldMap HashMap<String, String> fields);

        @GET("{path}")
        Call<JSONArray> getRequest(@Path("path") String path, @QueryMap HashMap<String, String> queryMap);
    }

    /**
     * Normalises a response value: null or empty gives "", the text "NULL" in any case gives "",
     * anything else is trimmed, so " Apt 4 " becomes "Apt 4" and "null" becomes "".
     */
    private static String checkNullString(String text) {

        if (TextUtils.isEmpty(text)) {
            return "";
        } else if (text.equalsIgnoreCase("NULL")) {
            return "";
        } else {
            return text.trim();
        }
    }

    /**
     * Posts the entered address and the raw response array to the logging endpoint when the remote
     * flag allows it; the address goes as its JSON export, or as toString when jsonExport returns
     * null, and both callbacks only write to the debug log.
     */
    private static void writeLogToServer(JSONArray response, ShippingAddress shippingAddress) {
        if (!RemoteConfig.shouldWriteSmartystreetsLog()) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        JSONObject addr = shippingAddress.jsonExport();
        params.put("user_address", addr == null ? shippingAddress.toString() : addr.toString());
        params.put("ss_response", response.toString());

        ApiClient.getsInstance().writeSmartystreetsLog(params, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                Logger.d("writeSmartystreetsLog", "onSuccess: " + (response == null ? "" : response.toString()));
            }

            @Override
            public void onError(JSONObject response) {
                Logger.d("writeSmartystreetsLog", "onFailed: " + (response == null ? "" : response.toString()));
            }
        });
    }

    /**
     * Starts from the shared API query map and adds "_method" naming the validate endpoint, which
     * is how the generic "/api/" POST is routed.
     */
    private HashMap<String, String> getQueryMap() {
        HashMap<String, String> queryMap = apiclient.ApiClient.getQueryMap(null);
        queryMap.put("_method", ApiUrls.urlSmartStreetValidate());
        return queryMap;
    }

    /**
     * Stores the address as orgAddress before sending, because the callback reads it back from the
     * singleton instead of receiving it. A null address sends an analytics event, clears
     * orgAddress and returns without ever invoking the callback.
     */
    public void getMultipleAddresses(ShippingAddress shippingAddress, boolean isReportCartLog, AddressCallback callback) {
        if (shippingAddress == null) {
            AnalyticsTracker.sendEvent(PurpleRainApp.getLastInstance(), "SmartyStreetsAPI", "addressData==null", ApiUrls.getInstallID(), 1L);
            setOrgAddress(null);
            return;
        }

        setOrgAddress(shippingAddress);

        // Kept on the singleton so the asynchronous callback can read it when the response
        // arrives.
        needReportCartLog = isReportCartLog;
        final HashMap<String, String> queryMap = getQueryMap();
        HashMap<String, String> fields = new HashMap<>();
        try {
            fields.put("address1", shippingAddress.address1);
            fields.put("address2", shippingAddress.address2);
            fields.put("city", shippingAddress.city);
            fields.put("state", shippingAddress.state);
            fields.put("zipcode", shippingAddress.zipCode);
            fields.put("match", "invalid");
            // The inmate number is sent only when one was entered.
            if (!TextUtils.isEmpty(shippingAddress.inmate)) {
                fields.put("inmate", shippingAddress.inmate);
            }
            fields.put("candidates", String.valueOf(CANDIDATES));
            ApiClient.addSessionKeyIfHave(fields);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Resets the Cart record before the request so a later error or result overwrites a
            // known starting state: original address, result type 0, retry count 0.
            if (needReportCartLog) {//记录追踪接口,只根据类型(0,1,2,-1)记录call
                Cart.getInstance().setSsOriginalAddress(SmartyStreetsAPIHelper.getsInstance().getOrgAddress());
                Cart.getInstance().setSsResultType(CORRECTIONS_MODE_CORRECT);
                Cart.getInstance().setSsRetryCount(0);
            }
            Call<JSONObject> call = apiclient.ApiClient.getService(apiclient.ApiClient.ServerType.OldAPI_Normal, ISmartyStreetsService.class)
                    .postRequest(queryMap, fields);
            // If the service hands back no Call, nothing is enqueued and the callback never runs.
            if (call != null) {
                call.enqueue(callback);
            }
        } catch (Exception e) {
            // An exception while building or enqueueing the call is reported as an analytics event
            // with its message; the callback is not invoked.
            AnalyticsTracker.sendEvent(PurpleRainApp.getLastInstance(), "SmartyStreetsAPI", "Exception", ApiUrls.getInstallID() + "-" + e.getMessage(), 1L);
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the footnote rules from a JSON object keyed by footnote code. Each value holds
     * "action" and "opt_idx"; an entry without "opt_idx" gets no options. Parsing stops at the
     * first entry that throws; entries read before it stay in the map. Unknown codes map to null
     * actions or options.
     */
    public void updateAddressValidationMap(JSONObject actions) {
        // Clearing first means codes dropped from the new JSON no longer match anything.
        if (addressValidationMap == null) {
            addressValidationMap = new HashMap<>();
        } else {
            addressValidationMap.clear();
        }
        try {
            Iterator<String> iterator = actions.keys();
            String footnotes;
            JSONObject object;
            JSONArray array;
            CorrectionMode action;
            ArrayList<AddressOption> options;
            FootnoteRule rule;
            while (iterator.hasNext()) {
                footnotes = iterator.next();
                object = actions.optJSONObject(footnotes);
                if (object != null) {
                    action = CorrectionMode.getAction(object.optInt("action"));
                    array = object.optJSONArray("opt_idx");
                    options = new ArrayList<>();
                    // A missing "opt_idx" leaves the loop at once, giving a rule with an empty
                    // option list.
                    for (int i = 0; array != null && i < array.length(); i++) {
                        options.add(AddressOption.getOption(array.optInt(i)));
                    }
                    rule = new FootnoteRule(action, options);
                    addressValidationMap.put(footnotes, rule);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the DPV rules from a JSON object keyed by match code, with a blank code expected
     * under "[blank]". Each value has an "action" and an "opt_idx" array of conditions, and each
     * condition has its own "action" and a "field" array of footnote codes. A null argument leaves
     * the map empty. An exception stops parsing, and the entries read before it stay in the map.
     */
    public void updateAddressValidationDpvMap(JSONObject actions) {
        if (addressValidationDpvMap == null) {
            addressValidationDpvMap = new HashMap<>();
        } else {
            addressValidationDpvMap.clear();
        }
        if (actions == null) {
            return;
        }
        try {
            Iterator<String> iterator = actions.keys();
            String dpv;
            JSONObject object, objChild;
            JSONArray array, arrayField;
            DpvAction action,actionChild;
            ArrayList<FootnoteCondition> conditions;
            ArrayList<String> fields;
            DpvRule rule;
            while (iterator.hasNext()) {
                dpv = iterator.next();
                object = actions.optJSONObject(dpv);
                if (object != null) {
                    action = DpvAction.getAction(object.optInt("action"));
                    array = object.optJSONArray("opt_idx");
                    conditions = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        objChild = array.optJSONObject(i);
                        // Each condition's action is mapped with the same DpvAction codes as the
                        // rule's own action: 0 pass, 1 loop, 2 judge.
                        actionChild = DpvAction.getAction(objChild.optInt("action"));
                        fields = new ArrayList<>();
                        arrayField = objChild.optJSONArray("field");
                        for (int j = 0; j < arrayField.length(); j++) {
                            fields.add(arrayField.optString(j));
                        }
                        conditions.add(new FootnoteCondition(fields, actionChild));
                    }
                    rule = new DpvRule(action, conditions);
                    addressValidationDpvMap.put(dpv, rule);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the last debug message only when the "ShowAddressDebugDialog" preference is true, the
     * activity is non-null and the message is non-empty, then clears the message so each result is
     * shown at most once.
     */
    public void showDebugDialog(Activity activity) {
        if (PreferenceStore.instance().getBoolean("ShowAddressDebugDialog", false) && activity != null) {
            if (!getReturnMessage().isEmpty()) {
                new AlertDialog.Builder(activity)
                        .setTitle("Address Debug Value")
                        .setMessage(getReturnMessage())
                        .setPositiveButton(R.string.TXT_OK, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setCancelable(true)
                        .create()
                        .show();
                setReturnMessage("");
            }
        }
    }

    /*****************************************
     * AB验证***********************************
     ***************************************/
    public void trackAddressVerificationAB(String abscenario, String abstatus, String abidentifier) {
        // Fire-and-forget tracking call; both callbacks ignore the response.
        ApiClient.getsInstance().trackAddressVerificationAB(abscenario, abstatus, abidentifier, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
            }

            @Override
            public void onError(JSONObject response) {
            }
        });
    }

    @Deprecated
    public void attachAllocateAB() {
        addressValidationStr = "";
        if (checkConditions()) {
            ApiClient.getsInstance().allocateAB(ALLOCATE_AB_CAMPAIGN_ID, new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    addressValidationStr = response.optString("ab");
                    Logger.d(TAG, "ADDRESS VALIDATION: " + addressValidationStr);
                }

                @Override
                public void onError(JSONObject response) {
                    Logger.d(TAG + " - getAllocteAB()", response.optString("message"));
                }
            });
        } else {
            addressValidationStr = ADDRESS_VALIDATION_DEFAULT;
        }
    }

    @Deprecated
    private boolean checkConditions() {
        // Qualifies only a first-time user whose cart holds nothing but 4x6 prints, at most one
        // per item and at most MAX_4_6_PRINTS_COUNT in total, with a pending promo. For example,
        // three items with one 4x6 each pass with a total of 3, while one item with two 4x6 prints
        // fails at once.
        if (AccountManager.isReturningUser()) {
            Logger.d(TAG, "Check fail - Not first order");
            return false;
        }

        int _4x6count = 0;
        for (Cart.CartItem item : Cart.getInstance().getItems()) {
            for (String temp : item.getSizes()) {
                if ((TextUtils.equals("4x6", temp))) {
                    if (item.getSizeCount(temp) > 1) {
                        Logger.d(TAG, "Check fail - Not only one 4x6 print for every item");
                        return false;
                    }
                    _4x6count += item.getSizeCount(temp);
                    if (_4x6count > MAX_4_6_PRINTS_COUNT) {
                        Logger.d(TAG, "Check fail - " + _4x6count + "/" + MAX_4_6_PRINTS_COUNT);
                        return false;
                    }
                } else if (item.getSizeCount(temp) > 0) {
                    Logger.d(TAG, "Check fail - Not only 4x6 prints");
                    return false;
                }
            }
        }

        if (!isShowPromoOverlay()) {
            Logger.d(TAG, "Check fail - No first-launch PO promo code pending in client");
            return false;
        }

        return true;
    }

    /**
     * Outcome of the DPV rule lookup: PASS forces CORRECT_ADDRESS in applyValidationResults, while
     * LOOP and FOOT_NOTE leave the mode that the footnote rules produced.
     */
    public enum ValidationType {
        TYPE_DPV_PASS, TYPE_DPV_LOOP, TYPE_FOOT_NOTE
    }

    /**
     * @param dpv DPV match code
     */
    public ValidationType getValidationType(String dpv) {
        // With no DPV rules loaded, the footnote rules alone decide the mode.
        if (addressValidationDpvMap == null || addressValidationDpvMap.isEmpty()) {
            return ValidationType.TYPE_FOOT_NOTE;
        }
        // A blank match code is looked up under the key "[blank]", the same key that the rule JSON
        // must use.
        dpv = TextUtils.isEmpty(dpv) ? "[blank]" : dpv;
        DpvRule rule = addressValidationDpvMap.get(dpv);
        if (rule == null) {
            return ValidationType.TYPE_FOOT_NOTE;
        }
        DpvAction action = rule.action;
        ArrayList<FootnoteCondition> conditions = rule.conditions;
        switch (action){
            case ACTION_INDEX_LOOP:
                return ValidationType.TYPE_DPV_LOOP;
            case ACTION_INDEX_PASS:
                return ValidationType.TYPE_DPV_PASS;
            // JUDGE tries the conditions in order; the first one whose codes all appear in
            // allFootNotesList decides. With conditions [["AA","M3"] → LOOP] and parsed codes AA,
            // M3 and N1, the result is LOOP. When no condition matches, the result is PASS, and a
            // condition with an empty field list always matches.
            case ACTION_INDEX_JUDGE:
                try {
                    for(FootnoteCondition condition:conditions){
                        // allFootNotesList must already hold the current candidate's codes, which
                        // is why applyValidationResults calls this method only after parsing both
                        // footnote strings.
                        if(allFootNotesList.containsAll(condition.footnotes)){
                            switch (condition.action){
                                case ACTION_INDEX_LOOP:
                                    return ValidationType.TYPE_DPV_LOOP;
                                case ACTION_INDEX_PASS:
                                    return ValidationType.TYPE_DPV_PASS;
                            }
                        }
                    }
                    return ValidationType.TYPE_DPV_PASS;
                }catch (Exception e){
                    e.printStackTrace();
                    return ValidationType.TYPE_DPV_PASS;
                }
            default:
                return ValidationType.TYPE_DPV_PASS;
        }
    }

    /**
     * Check if there is a pending promo code that have not been auto-applied yet
     *
     * @return promo code status
     */
    @Deprecated
    public boolean isShowPromoOverlay() {
        // The promo overlay's code is the pending one; it counts until it has been applied.
        return PromoOverlayManager.getInstance().isPromoActive() && !PromoOverlayManager.hasAppliedPromo();
    }

    /**
     * Retrofit callback that retries a failed or non-success call once and then hands the outcome
     * to the two abstract hooks. retryCount lives in each callback instance, so every new request
     * gets its own single retry.
     */
    public abstract static class AddressCallback implements Callback<JSONObject> {
        private int retryCount = 0;

        @Override
        public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
            // A response counts as a result only when the body's "result" flag is true; otherwise
            // ss_result stays an empty array and the response is reported as blank.
            if (response.isSuccessful()) {
                boolean needInmate = false, inmatePass = false;
                try {
                    JSONObject body = response.body();
                    JSONArray ss_result = new JSONArray();
                    if (body != null && JsonUtil.optBoolean(body, "result", false)) {
                        ss_result = body.optJSONArray("ss_result");
                    }
                    // Prison flags are read only for the US locale; elsewhere both stay false.
                    if (LocaleHelper.isUS()  && body != null) {
                        needInmate = (body.optInt("is_prison") == 1);
                        inmatePass = (body.optInt("inmate_pass") == 1);
                    }
                    // No candidates is reported as an error with result type 4 rather than as a
                    // validation result.
                    if (ss_result == null || ss_result.length() == 0) {
                        sendErrorResult("Invalid Address",CORRECTIONS_MODE_BLANK, retryCount, needInmate, inmatePass);
                        return;
                    }
                    applyValidationResults(ss_result, retryCount, needInmate, inmatePass);
                } catch (Exception e) {
                    sendErrorResult(e.getMessage(),CORRECTIONS_MODE_BLANK, retryCount, needInmate, inmatePass);
                }
            } else if (retryCount == 0) {
                retryCount++;
                if (call != null) {
                    call.clone().enqueue(this);
                }
            } else {
                sendErrorResult("",CORRECTIONS_MODE_FAILURE, retryCount, false, false);
            }
        }

        @Override
        public void onFailure(Call<JSONObject> call, Throwable t) {
            // Transport failures follow the same one-retry rule, and the second failure reports
            // the throwable's message.
            if (retryCount == 0) {
                retryCount++;
                if (call != null) {
                    call.clone().enqueue(this);
                }
            } else {
                sendErrorResult(t.getMessage(),CORRECTIONS_MODE_FAILURE, retryCount,false,false);
            }
        }

        /**
         * Builds the error JSON passed to onValidationError: result false, show error true and the
         * message. When the device is offline, the message is replaced with the localized network
         * error text and prison handling is skipped. The message is saved as the debug text and,
         * when reporting is on, the result type and retry count go to the Cart.
         */
        private void sendErrorResult(String errorMsg, int cartAction, int retryCount, boolean needInmate, boolean inmatePass) {
            JSONObject json = new JSONObject();
            try {
                if (!WebUtils.isNetworkAvailable(PurpleRainApp.getLastInstance())) {
                    JSONObject result = new JSONObject();
                    result.put(HelperMessages.KEY_RESULT, false);
                    result.put(HelperMessages.KEY_SHOW_ERROR, true);
                    String errorMessage = LocaleHelper.getString(R.string.DLG_TEXT_PAYPAL_NETWORK_ERROR);
                    result.put(HelperMessages.KEY_MESSAGE, errorMessage);
                    result.put(HelperMessages.KEY_ERROR_MESSAGE, errorMessage);
                    json = result;
                } else {
                    JSONObject result = new JSONObject();
                    result.put(HelperMessages.KEY_RESULT, false);
                    result.put(HelperMessages.KEY_SHOW_ERROR, true);
                    result.put(HelperMessages.KEY_MESSAGE, errorMsg);
                    result.put(HelperMessages.KEY_ERROR_MESSAGE, errorMsg);
                    // An address that needs an inmate number that was not accepted is marked as a
                    // prison address, "need_inmate" is added for the caller, and validationAddress
                    // is cleared so no corrected address is offered.
                    if (needInmate && !inmatePass) {
                        ShippingAddress orgAddress = SmartyStreetsAPIHelper.getsInstance().getOrgAddress();
                        orgAddress.isPrisonAddress = true;
                        SmartyStreetsAPIHelper.getsInstance().setOrgAddress(orgAddress);
                        result.put("need_inmate", true);
                        SmartyStreetsAPIHelper.getsInstance().setValidationAddress(null);
                    }
                    json = result;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            SmartyStreetsAPIHelper.getsInstance().setReturnMessage(json.optString(HelperMessages.KEY_MESSAGE));
            if (SmartyStreetsAPIHelper.getsInstance().needReportCartLog) {
                Cart.getInstance().setSsResultType(cartAction);
                Cart.getInstance().setSsRetryCount(retryCount);
            }
            onValidationError(json);
        }

        /**
         * Turns each candidate into shared state and one onValidationResult call: the address
         * lines and components overwrite a copy of the original, the footnote codes select rules
         * that fill the notice and error field lists, those lists pick the verify and address2
         * modes, and then DPV, blank-code, secondary-unit and prison checks adjust the modes and
         * the error list.
         */
        private void applyValidationResults(JSONArray ss_result, int retryCount, boolean needInmate, boolean inmatePass) {
            //拿到原始地址
            ShippingAddress orgAddress = SmartyStreetsAPIHelper.getsInstance().getOrgAddress();
            // Marking the original before it is copied means the corrected copy carries the prison
            // flag too.
            if (needInmate) {
                orgAddress.isPrisonAddress = true;
            }
            // Taken from the address as entered; rules that flag an existing address2 are narrowed
            // below when the user gave none.
            boolean isAddress2Exist = !orgAddress.address2.isEmpty() ? true : false;

            // Only the address lines, city, state and ZIP of the copy are overwritten below; every
            // other field keeps the value it had in the copy of orgAddress.
            SmartyStreetsAPIHelper.getsInstance().setValidationAddress(orgAddress.clone());
            ShippingAddress validationAddress = SmartyStreetsAPIHelper.getsInstance().getValidationAddress();

            // The raw response is logged before any parsing, so it is recorded even if parsing
            // fails later.
            writeLogToServer(ss_result, orgAddress);

            // With several candidates each iteration overwrites the shared state and fires
            // onValidationResult, so the stored state reflects the last candidate.
            for (int n = 0; n < ss_result.length(); n++) {
                JSONObject object = ss_result.optJSONObject(n);
                JSONObject jComponents = object.optJSONObject("components");
                JSONObject jAnalysis = object.optJSONObject("analysis");

                //拿到算出来的新地址
                validationAddress.address1 = checkNullString(object.optString("deliveryLine1"));
                validationAddress.address2 = checkNullString(object.optString("deliveryLine2"));
                String DPV_checker = checkNullString(jAnalysis.optString("dpvMatchCode"));

                if(AddressStore.isIsToggleSsBusinessAddress() && orgAddress.address1.equals(validationAddress.address2)) {
                    JSONObject jMetadata = object.optJSONObject("metadata");
                    if(jMetadata != null && DPV_checker != null
                            && jMetadata.optString("rdi") !=null
                            && jMetadata.optString("rdi").equals("Commercial")
                            && "Y".equals(DPV_checker))
                    {
                        validationAddress.address1 = checkNullString(object.optString("deliveryLine2"));
                        validationAddress.address2 = checkNullString(object.optString("deliveryLine1"));
                    }
                }

                //并把地址存到对象
                validationAddress.state = checkNullString(jComponents.optString("stateAbbreviation"));
                validationAddress.city = checkNullString(jComponents.optString("cityName"));
                // ZIP and plus-4 are joined with a dash only when plus-4 is present: "12345" and
                // "6789" give "12345-6789", and "12345" with "" gives "12345".
                String zipcode = checkNullString(jComponents.optString("zipcode"));
                String zipcode4 = checkNullString(jComponents.optString("plus4Code"));
                validationAddress.zipCode = zipcode + (zipcode4.isEmpty()?"":("-"+zipcode4));

                HashMap<String, FootnoteRule> map = SmartyStreetsAPIHelper.getsInstance().getAddressValidationMap();
                // A fresh list per candidate keeps codes from an earlier candidate or response out
                // of the JUDGE checks.
                SmartyStreetsAPIHelper.getsInstance().allFootNotesList = new ArrayList<>();
                ArrayList<FootnoteRule> rules = new ArrayList<>();
                String dpvFootnotes = checkNullString(jAnalysis.optString("dpvFootnotes"));
                SmartyStreetsAPIHelper.getsInstance().setDpvFootnotes(dpvFootnotes);
                try {
                    String temp;
                    FootnoteRule rule;
                    //两位一组解析
                    for (int i = 0; i < dpvFootnotes.length(); i++) {
                        if (i != 0 && i % 2 == 1) {
                            temp = dpvFootnotes.substring(i - 1, i + 1);
                            SmartyStreetsAPIHelper.getsInstance().allFootNotesList.add(temp);
                            rule = map.get(temp);
                            if (rule != null) {
                                rules.add(rule);
                            }
                        }
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }

                //分割footnotes,逐个获取footnote对应的规则
                String footnotes = checkNullString(jAnalysis.optString("footnotes"));
                SmartyStreetsAPIHelper.getsInstance().setFootNotes(footnotes);
                try {
                    // Each piece gets its '#' back so the keys match the rule table: "A#N#" splits
                    // to "A" and "N" because Java drops trailing empty strings, giving "A#" and
                    // "N#". An empty footnotes string splits to one empty piece, so "#" is added
                    // and looked up.
                    String[] strings = footnotes.split("#");
                    for (String string : strings) {
                        String temp = string + "#";
                        SmartyStreetsAPIHelper.getsInstance().allFootNotesList.add(temp);
                        FootnoteRule rule = map.get(temp);
                        if (rule != null) {
                            rules.add(rule);
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

                SmartyStreetsAPIHelper.getsInstance().setDpvMatchCode(DPV_checker);

                // Starting modes: with no error rule and no notice fields, the address counts as
                // correct with normal address2 handling.
                VerifyAddressActivity.VerifyAddressMode verifyMode = VerifyAddressActivity.VerifyAddressMode.CORRECT_ADDRESS;
                VerifyAddressActivity.Address2Mode address2Mode = VerifyAddressActivity.Address2Mode.NORMAL_ADDRESS2;

                // This is the singleton's own map, so replacing the notice and error entries
                // publishes the new lists at once; the correct and ignore lists stay local and
                // feed only resultCode.
                HashMap<CorrectionMode, ArrayList<AddressOption>> optionMap = getsInstance().optionMap;
                ArrayList<AddressOption> optionsCorrect, optionsIgnore, optionsNotice, optionErrors;
                optionsCorrect = new ArrayList<>();
                optionsIgnore = new ArrayList<>();
                optionsNotice = new ArrayList<>();
                optionErrors = new ArrayList<>();
                optionMap.put(CorrectionMode.CORRECT_AND_NOTICE, optionsNotice);
                optionMap.put(CorrectionMode.CORRECT_ERROR_MESSAGE, optionErrors);
                for (FootnoteRule rule : rules) {
                    // When the original address had no address2, a rule whose only option is
                    // ADDRESS2_EXISTING is dropped. If the rule has other options, that one is
                    // removed from a copy of the rule, so the FootnoteRule stored in the
                    // validation map keeps it for later responses.
                    if (!isAddress2Exist && rule.options.contains(AddressOption.OPTION_INDEX_ADDRESS2_EXISTING)) {
                        if (rule.options.size() == 1) {
                            continue;
                        } else {
                            rule = getsInstance().new FootnoteRule(rule.action, new ArrayList<>(rule.options));
                            rule.options.remove(AddressOption.OPTION_INDEX_ADDRESS2_EXISTING);
                        }
                    }
                    // SILENTLY and IGNORE only collect fields for the result code, and NOTICE
                    // collects fields to show. Each error rule switches to UPDATE_ADDRESS and
                    // overwrites address2Mode with its own merge result, so the last error rule
                    // wins: a REQUIRED rule followed by a plain error rule ends as
                    // NORMAL_ADDRESS2.
                    switch (rule.action) {
                        case CORRECT_SILENTLY:
                            mergeOptions(optionsCorrect, rule.options);
                            break;
                        case CORRECT_IGNORE:
                            mergeOptions(optionsIgnore, rule.options);
                            break;
                        case CORRECT_AND_NOTICE:
                            mergeOptions(optionsNotice, rule.options);
                            break;
                        case CORRECT_ERROR_MESSAGE:
                            verifyMode = VerifyAddressActivity.VerifyAddressMode.UPDATE_ADDRESS;
                            address2Mode = mergeOptions(optionErrors, rule.options);
                            break;
                        case CORRECT_ERROR_MESSAGE_LOOP:
                            verifyMode = VerifyAddressActivity.VerifyAddressMode.UPDATE_ADDRESS;
                            address2Mode = mergeOptions(optionErrors, rule.options);
                            SmartyStreetsAPIHelper.getsInstance().setNeedLoopForNoChange(true);
                            break;
                    }
                }

                // Example: notice [CITY] and error [CITY, ZIPCODE] leave error [ZIPCODE]; this
                // runs before the size checks below, so they see the reduced list.
                optionErrors.removeAll(optionsNotice);//NOTICE优先,相同的删除ERROR MESSAGE

                // A correct address with notice fields but no errors becomes VERIFY_ADDRESS. An
                // update with notice fields becomes UPDATE_ADDRESS_MISSING, and NEED_ADDRESS2
                // becomes NEED_ADDRESS2_NO_OTHER_ERROR when address2 is the only error field left.
                switch (verifyMode) {
                    case CORRECT_ADDRESS:
                        if (optionMap.get(CorrectionMode.CORRECT_ERROR_MESSAGE).size() == 0
                                && optionMap.get(CorrectionMode.CORRECT_AND_NOTICE).size() > 0) {
                            verifyMode = VerifyAddressActivity.VerifyAddressMode.VERIFY_ADDRESS;
                        }
                        break;
                    case UPDATE_ADDRESS:
                        if (optionMap.get(CorrectionMode.CORRECT_AND_NOTICE).size() > 0) {
                            verifyMode = VerifyAddressActivity.VerifyAddressMode.UPDATE_ADDRESS_MISSING;
                        }
                        if (address2Mode == VerifyAddressActivity.Address2Mode.NEED_ADDRESS2) {
                            if (optionMap.get(CorrectionMode.CORRECT_ERROR_MESSAGE).size() == 1) {
                                address2Mode = VerifyAddressActivity.Address2Mode.NEED_ADDRESS2_NO_OTHER_ERROR;
                            }
                        }
                        break;
                }

                // A PASS from the DPV rules overrides whatever the footnote rules chose; the error
                // list is still filled below and reported to the Cart.
                switch (getsInstance().getValidationType(DPV_checker)) {
                    case TYPE_DPV_PASS:
                        verifyMode = VerifyAddressActivity.VerifyAddressMode.CORRECT_ADDRESS;
                        break;
                }

                //dpvMatchCode为空时将地址字段加入错误列表
                if (TextUtils.isEmpty(DPV_checker)) {
                    if (TextUtils.isEmpty(orgAddress.address2)) {
                        addOptions(optionErrors, new AddressOption[]{AddressOption.OPTION_INDEX_ADDRESS1, AddressOption.OPTION_INDEX_CITY, AddressOption.OPTION_INDEX_STATE, AddressOption.OPTION_INDEX_ZIPCODE});
                    } else {
                        addOptions(optionErrors, new AddressOption[]{AddressOption.OPTION_INDEX_ADDRESS1, AddressOption.OPTION_INDEX_ADDRESS2, AddressOption.OPTION_INDEX_CITY, AddressOption.OPTION_INDEX_STATE, AddressOption.OPTION_INDEX_ZIPCODE});
                    }
                }

                // For an S match with no second line returned, address2 is rebuilt from the
                // secondary designator and number, using "designator number" when both exist, for
                // example "Apt" and "4B" give "Apt 4B". isNull is checked first because optString
                // turns a JSON null into text rather than an empty string.
                if (DPV_MATCH_CODE_S.equals(DPV_checker) && TextUtils.isEmpty(validationAddress.address2)) {
                    if ((!jComponents.isNull("secondaryDesignator") && !TextUtils.isEmpty(jComponents.optString("secondaryDesignator"))) ||
                            (!jComponents.isNull("secondaryNumber") && !TextUtils.isEmpty(jComponents.optString("secondaryNumber")))) {

                        if (TextUtils.isEmpty(jComponents.optString("secondaryDesignator"))) {
                            validationAddress.address2 = checkNullString(jComponents.optString("secondaryNumber"));
                        } else if (TextUtils.isEmpty(jComponents.optString("secondaryNumber"))) {
                            validationAddress.address2 = checkNullString(jComponents.optString("secondaryDesignator"));
                        } else {
                            String tempDesignator = jComponents.optString("secondaryDesignator");
                            String tempNumber = jComponents.optString("secondaryNumber");
                            validationAddress.address2 = checkNullString(tempDesignator) + " " + checkNullString(tempNumber);
                        }
                    }
                    // Removes the rebuilt unit from the first line: "12 Main St Apt 4B" with
                    // address2 "Apt 4B" becomes "12 Main St".
                    if (!TextUtils.isEmpty(validationAddress.address2)) {
                        validationAddress.address2 = validationAddress.address2.trim();
                        validationAddress.address1 = validationAddress.address1.replace(validationAddress.address2, "");
                        validationAddress.address1 = validationAddress.address1.trim();
                    }
                    // Address2 is flagged for every S match with an empty second line, even when
                    // nothing could be rebuilt.
                    addOptions(optionErrors, new AddressOption[]{AddressOption.OPTION_INDEX_ADDRESS2});
                }

                //需要手动填入inmate号
                if (orgAddress != null && orgAddress.isPrisonAddress) {
                    // A Y match that still lacks an accepted inmate number forces
                    // UPDATE_ADDRESS_MISSING with the inmate field flagged; this runs after the
                    // DPV override, so it applies even when the DPV rules said PASS.
                    if ("Y".equals(DPV_checker) && validationAddress != null && needInmate && !inmatePass) {
                        validationAddress.isPrisonAddress = true;
                        verifyMode = VerifyAddressActivity.VerifyAddressMode.UPDATE_ADDRESS_MISSING;
                        addOptions(optionErrors, new AddressOption[]{AddressOption.OPTION_INDEX_INUMTE});
                    }
                    else if("Y".equals(DPV_checker) && validationAddress == null && needInmate && !inmatePass){
                        verifyMode = VerifyAddressActivity.VerifyAddressMode.UPDATE_ADDRESS_MISSING;
                        addOptions(optionErrors, new AddressOption[]{AddressOption.OPTION_INDEX_INUMTE});
                    }
                }

                // Tracking uses the final mode and the match code stored earlier in this
                // iteration.
                trackValidationResult(verifyMode);

                SmartyStreetsAPIHelper.getsInstance().setOptionMap(optionMap);
                // Debug text built from the stored codes and the corrected address;
                // showDebugDialog displays it.
                String message = "dpvMatchCode : " + SmartyStreetsAPIHelper.getsInstance().getDpvMatchCode() + "\n"
                        + "dpvFootnotes : " + SmartyStreetsAPIHelper.getsInstance().getDpvFootnotes() + "\n"
                        + "footnotes : " + SmartyStreetsAPIHelper.getsInstance().getFootNotes() + "\n\n"
                        + SmartyStreetsAPIHelper.getsInstance().getValidationAddress().toAddressString();
                SmartyStreetsAPIHelper.getsInstance().setReturnMessage(message);

                // Records the error field names, both addresses, the raw codes, the result type
                // from resultCode and the retry count.
                if (SmartyStreetsAPIHelper.getsInstance().needReportCartLog) {
                    JSONArray array = toJsonFieldNames(optionErrors);
                    Cart.getInstance().setSsErrorFields(array);//错误地址填入Cart
                    Cart.getInstance().setSsOriginalAddress(SmartyStreetsAPIHelper.getsInstance().getOrgAddress());//把之前的原始检测地址填入Cart
                    Cart.getInstance().setSsValidatedAddress(SmartyStreetsAPIHelper.getsInstance().getValidationAddress());//把之前的新返回地址填入Cart
                    Cart.getInstance().setSsFootnotes(SmartyStreetsAPIHelper.getsInstance().getFootNotes());//把footnotes填入Cart
                    Cart.getInstance().setSsDpvFootnotes(SmartyStreetsAPIHelper.getsInstance().getDpvFootnotes());
                    Cart.getInstance().setSsDpvMatchCode(SmartyStreetsAPIHelper.getsInstance().getDpvMatchCode());
                    Cart.getInstance().setSsResultType(resultCode(verifyMode, optionsCorrect, optionsIgnore));//把事件类型填入Cart
                    Cart.getInstance().setSsRetryCount(retryCount);
                }
                onValidationResult(verifyMode, address2Mode);
            }
        }

        /**
         * Sends "0" only for the two UPDATE modes when the stored match code is not Y; every other
         * case sends "1". Both callbacks only write to the log.
         */
        private void trackValidationResult(VerifyAddressActivity.VerifyAddressMode mode) {
            switch (mode) {
                case UPDATE_ADDRESS:
                case UPDATE_ADDRESS_MISSING:
                    if ("Y".equals(SmartyStreetsAPIHelper.getsInstance().getDpvMatchCode())) {
                        ApiClient.getsInstance().trackAddressValidation("1", new ApiClient.ApiCallback() {
                            @Override
                            public void onSuccess(JSONObject response) {
                                Logger.e("trackingAddressValidation", "Success");
                            }

                            @Override
                            public void onError(JSONObject response) {
                                Logger.e("trackingAddressValidation", "Failed");
                            }
                        });
                    } else {
                        ApiClient.getsInstance().trackAddressValidation("0", new ApiClient.ApiCallback() {
                            @Override
                            public void onSuccess(JSONObject response) {
                                Logger.e("trackingAddressValidation", "Success");
                            }

                            @Override
                            public void onError(JSONObject response) {
                                Logger.e("trackingAddressValidation", "Failed");
                            }
                        });
                    }
                    break;
                default:
                    ApiClient.getsInstance().trackAddressValidation("1", new ApiClient.ApiCallback() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            Logger.e("trackingAddressValidation", "Success");
                        }

                        @Override
                        public void onError(JSONObject response) {
                            Logger.e("trackingAddressValidation", "Failed");
                        }
                    });
            }
        }

        /**
         * 增加ArrayList中对应的FIELD
         */
        private void addOptions(ArrayList<AddressOption> options, AddressOption[] addedOptions) {
            for (int i = 0; i < addedOptions.length; i++) {
                if (!options.contains(addedOptions[i])) {
                    options.add(addedOptions[i]);
                }
            }
        }

        /**
         * JsonArray中的字符串转成业务Json字符串
         */
        private JSONArray toJsonFieldNames(ArrayList<AddressOption> options) {
            JSONArray array = new JSONArray();
            for (AddressOption option : options) {
                switch (option) {
                    case OPTION_INDEX_ADDRESS1:
                        array.put("address1");
                        break;
                    case OPTION_INDEX_ADDRESS2:
                    case OPTION_INDEX_ADDRESS2_EXISTING:
                    case OPTION_INDEX_ADDRESS2_REQUIRED:
                        array.put("address2");
                        break;
                    case OPTION_INDEX_CITY:
                        array.put("city");
                        break;
                    case OPTION_INDEX_STATE:
                        array.put("state");
                        break;
                    case OPTION_INDEX_ZIPCODE:
                        array.put("zipCode");
                        break;
                    case OPTION_INDEX_INUMTE:
                        array.put("is_prison");
                        break;
                }
            }
            return array;
        }

        /**
         * 将校验过程分为五类
         */
        private int resultCode(VerifyAddressActivity.VerifyAddressMode mode, ArrayList<AddressOption> silentOptions, ArrayList<AddressOption> ignoreOptions) {
            int result = -1;
            switch (mode) {
                case CORRECT_ADDRESS:
                    if (silentOptions.size() == 0 && ignoreOptions.size() == 0) {
                        result = 0;
                    } else {
                        result = 1;
                    }
                    break;
                case VERIFY_ADDRESS:
                    result = 2;
                    break;
                case UPDATE_ADDRESS:
                case UPDATE_ADDRESS_MISSING:
                    result = 3;
                    break;
            }
            return result;
        }

        /**
         * 合并两个列表,并且确定address2的要求
         */
        private VerifyAddressActivity.Address2Mode mergeOptions(ArrayList<AddressOption> options1, ArrayList<AddressOption> options2) {
            VerifyAddressActivity.Address2Mode mode = VerifyAddressActivity.Address2Mode.NORMAL_ADDRESS2;
            for (AddressOption option : options2) {
                switch (option) {
                    case OPTION_INDEX_ADDRESS2_EXISTING:
                        option = AddressOption.OPTION_INDEX_ADDRESS2;
                        break;
                    case OPTION_INDEX_ADDRESS2_REQUIRED:
                        mode = VerifyAddressActivity.Address2Mode.NEED_ADDRESS2;
                        option = AddressOption.OPTION_INDEX_ADDRESS2;
                        break;
                    case OPTION_INDEX_NAN:
                        continue;
                }
                if(!options1.contains(option))
                    options1.add(option);
            }
            return mode;
        }

        /**
         * Called once per candidate after all shared state and the Cart record are updated, so
         * implementations can read getValidationAddress and getOptionMap.
         */
        public abstract void onValidationResult(VerifyAddressActivity.VerifyAddressMode mode, VerifyAddressActivity.Address2Mode address2Mode);

        /**
         * Receives the JSON built by sendErrorResult, with "need_inmate" present only when an
         * inmate number is still needed.
         */
        public abstract void onValidationError(JSONObject errorMessage);
    }

    /**
     * Inner class, so it needs a helper instance to create, as in getsInstance().new FootnoteRule.
     * The options list stays shared with the validation map, which is why applyValidationResults
     * copies it before removing an option.
     */
    public class FootnoteRule {
        public CorrectionMode action;
        public ArrayList<AddressOption> options = new ArrayList<>();

        public FootnoteRule(CorrectionMode action, ArrayList<AddressOption> options) {
            this.action = action;
            this.options = options;
        }
    }

    /**
     * Matches when every listed code is in the parsed footnote list; action is then the DPV
     * outcome.
     */
    public class FootnoteCondition{
        public ArrayList<String> footnotes = new ArrayList<>();
        public DpvAction action;

        public FootnoteCondition(ArrayList<String> footnotes,DpvAction action){
            this.footnotes = footnotes;
            this.action = action;
        }
    }

    /**
     * action decides directly for PASS and LOOP; conditions are read only when action is JUDGE.
     */
    public class DpvRule{
        public DpvAction action;
        public ArrayList<FootnoteCondition> conditions = new ArrayList<>();

        public DpvRule(DpvAction action, ArrayList<FootnoteCondition> conditions){
            this.action = action;
            this.conditions = conditions;
        }
    }

    /**
     * Indices are the numbers used in the rule JSON "opt_idx" arrays; getOption returns null for
     * an index with no constant.
     */
    public enum AddressOption {

        OPTION_INDEX_NAN(0), OPTION_INDEX_ADDRESS1(1), OPTION_INDEX_ADDRESS2(2), OPTION_INDEX_CITY(3), OPTION_INDEX_STATE(4),
        OPTION_INDEX_ZIPCODE(5), OPTION_INDEX_ADDRESS2_EXISTING(6), OPTION_INDEX_ADDRESS2_REQUIRED(7),
        OPTION_INDEX_INUMTE(8);

        private int index;

        AddressOption(int index) {
            this.index = index;
        }

        public static AddressOption getOption(int index) {
            for (AddressOption option : values()) {
                if (index == option.index) {
                    return option;
                }
            }
            return null;
        }
    }

    /**
     * Codes are the rule JSON "action" numbers 1 to 5; 0 or any unknown code maps to null.
     */
    public enum CorrectionMode {
        CORRECT_SILENTLY(1), CORRECT_AND_NOTICE(2), CORRECT_ERROR_MESSAGE(3), CORRECT_IGNORE(4), CORRECT_ERROR_MESSAGE_LOOP(5);

        private int code;

        CorrectionMode(int index) {
            this.code = index;
        }

        public static CorrectionMode getAction(int index) {
            for (CorrectionMode action : values()) {
                if (index == action.code) {
                    return action;
                }
            }
            return null;
        }
    }

    /**
     * Codes are the DPV rule JSON "action" numbers 0 to 2; any other code maps to null.
     */
    public enum DpvAction {
        ACTION_INDEX_PASS(0), ACTION_INDEX_LOOP(1), ACTION_INDEX_JUDGE(2);

        private int index;

        DpvAction(int index) {
            this.index = index;
        }

        public static DpvAction getAction(int index) {
            for (DpvAction action : values()) {
                if (index == action.index) {
                    return action;
                }
            }
            return null;
        }
    }

    public ShippingAddress getOrgAddress() {
        return orgAddress;
    }

    public ShippingAddress getValidationAddress() {
        return validationAddress;
    }

    /**
     * Returns the live map, which the next response refills.
     */
    public HashMap<CorrectionMode, ArrayList<AddressOption>> getOptionMap() {
        return optionMap;
    }

    private void setOrgAddress(ShippingAddress address) {
        orgAddress = address;
    }

    private void setValidationAddress(ShippingAddress address) {
        validationAddress = address;
    }

    public String getDpvFootnotes() {
        return dpvFootnotes;
    }

    private void setDpvFootnotes(String dpvFootnotes) {
        this.dpvFootnotes = dpvFootnotes;
    }

    private String getFootNotes() {
        return footNotes;
    }

    private void setFootNotes(String footNotes) {
        this.footNotes = footNotes;
    }

    public String getDpvMatchCode() {
        return dpvMatchCode;
    }

    /**
     * Also caches the code under the original address id when there is one, so that address's
     * result can be looked up later.
     */
    private void setDpvMatchCode(String dpvMatchCode) {
        this.dpvMatchCode = dpvMatchCode;
        if(orgAddress!=null){
            if(!TextUtils.isEmpty(orgAddress.id)){
                addressDpvCache.put(orgAddress.id,dpvMatchCode);
            }
        }
    }

    private void setOptionMap(HashMap<CorrectionMode, ArrayList<AddressOption>> map) {
        optionMap = map;
    }

    @Deprecated
    public String getAddressValidationStr() {
        return addressValidationStr;
    }

    public HashMap<String, FootnoteRule> getAddressValidationMap() {
        return addressValidationMap;
    }

    public String getReturnMessage() {
        return returnMessage;
    }

    private void setReturnMessage(String message) {
        returnMessage = message;
    }

    public boolean isNeedLoopForNoChange() {
        return needLoopForNoChange;
    }

    private void setNeedLoopForNoChange(boolean needLoopForNoChange) {
        this.needLoopForNoChange = needLoopForNoChange;
    }
    private void resetNeedLoopForNoChange() {
        setNeedLoopForNoChange(false);
    }

    /**
     * A non-empty argument is used as the cache key, and cache entries are stored under address
     * ids; an absent key gives null. An empty argument returns the last code instead.
     */
    public String getDpvMatchCode(String address1){
        if(!TextUtils.isEmpty(address1)){
            return addressDpvCache.get(address1);
        }
        return dpvMatchCode;
    }

    /**
     * True only for a non-empty key that has a cached code; an empty key always gives false.
     */
    public boolean hasDpvMatchCache(String address1){
        if(!TextUtils.isEmpty(address1)){
            return addressDpvCache.containsKey(address1);
        }
        return false;
    }
    public void clearDpvCache(String address1){
        if(!TextUtils.isEmpty(address1)){
            addressDpvCache.remove(address1);
        }
    }
    /*****************************************
     * Loop检验***********************************
     ***************************************/
    public interface LoopValidationListener {
        void onFinished();
    }
    /**
     * Decides from the last stored match code alone; the address argument is not read, so the
     * answer reflects the previous validation.
     */
    public boolean needLoopValidate(ShippingAddress address){
        if("Y".equals(getDpvMatchCode())){
            return false;
        }
        return true;
    }
    /**
     * Null arguments return without calling the listener. A Y match skips straight to onFinished;
     * otherwise a non-cancelable progress dialog runs while the address is validated. A correct
     * result is saved to preferences and the Cart, with no call to onFinished; any other mode
     * opens VerifyAddressActivity for result, and an error ends through leaveLoopValidation.
     */
    public void loopValidateAddress(final Activity activity, final LoopValidationListener callback, ShippingAddress address, boolean isEdit,boolean isManage) {
        if(activity==null||callback==null||address==null){
            return ;
        }
        if(!needLoopValidate(address)){
            leaveLoopValidation(callback);
            return;
        }

        // Cleared before the request so only a LOOP rule in this response can set it.
        resetNeedLoopForNoChange();

        try {
            mProgressDialog = new ProgressDialog(activity);
            mProgressDialog.setMessage(LocaleHelper.getString(R.string.TXT_PAYMENT_PROCESSING));
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        getMultipleAddresses(address, true, new AddressCallback() {
            @Override
            public void onValidationResult(VerifyAddressActivity.VerifyAddressMode mode, VerifyAddressActivity.Address2Mode address2_mode) {
                // Dismissed first in both outcomes so the dialog never stays over the next screen.
                updateDialogProgress();

                if (mode == VerifyAddressActivity.VerifyAddressMode.CORRECT_ADDRESS) {
                    refreshAddress(SmartyStreetsAPIHelper.this.getValidationAddress());
                    Cart.getInstance().setShippingAddress(SmartyStreetsAPIHelper.this.getValidationAddress());
                    Cart.getInstance().setAddressVerified(true);
                    if(activity instanceof VerifyAddressActivity){
                        ((VerifyAddressActivity) activity).onAddressConfirmed(SmartyStreetsAPIHelper.this.getValidationAddress());
                    }
                } else {//需要LOOP直接弹出界面处理
                    Intent intent = new Intent();
                    // The caller's "jumpParam" bundle is passed on so the verify screen can
                    // continue the same navigation.
                    Bundle jumParam = activity.getIntent().getBundleExtra("jumpParam");
                    if (jumParam != null) {
                        intent.putExtra("jumpParam", jumParam);
                    }
                    intent.setClass(activity, VerifyAddressActivity.class);
                    intent.putExtra("VerifyAddressMode", mode);
                    intent.putExtra("Address2Mode", address2_mode);
                    // Only the verify screen has edit and self-service state to pass on.
                    if (activity instanceof VerifyAddressActivity) {
                        intent.putExtra("EditMode", ((VerifyAddressActivity) activity).editMode);
                        intent.putExtra("SelfServiceOptionIds", ((VerifyAddressActivity) activity).selfServiceOptionIds);
                        intent.putExtra("SelfServiceOrderId", ((VerifyAddressActivity) activity).selfServiceOrderId);
                    }
                    intent.putExtra(ManageAddressActivity.EXTRA_IS_EDIT, isEdit);
                    intent.putExtra(ManageAddressActivity.EXTRA_IS_MANAGE, isManage);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivityForResult(intent, 111);
                    activity.overridePendingTransition(R.anim.slide_in_right, R.anim.no_animation);
                }
                loopCount++;
            }

            @Override
            public void onValidationError(JSONObject message) {
                updateDialogProgress();
                Cart.getInstance().log("normalGoNext-onFailed");
                leaveLoopValidation(callback);
            }
        });
    }
    /**
     * Notifies the listener and resets the loop counter that each validation result increments.
     */
    private void leaveLoopValidation(LoopValidationListener callback){
        if (callback != null) {
            callback.onFinished();
        }
        loopCount=0;
    }
    /**
     * Dismisses the dialog only while it is showing; any exception from the dismissal is printed
     * and ignored.
     */
    private void updateDialogProgress() {
        try {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Writes only non-empty fields, so a blank field keeps the value stored earlier under its key;
     * a failure is printed and reported through AppLog.
     */
    private void refreshAddress(ShippingAddress address){
        if(address!=null){
            try {
                if(!TextUtils.isEmpty(address.firstName))
                PreferenceStore.instance().putString("shippingaddress_first_name",address.firstName);
                if(!TextUtils.isEmpty(address.lastName))
                PreferenceStore.instance().putString("shippingaddress_last_name",address.lastName);
                if(!TextUtils.isEmpty(address.address1))
                PreferenceStore.instance().putString("shippingaddress_address_line1",address.address1);
                if(!TextUtils.isEmpty(address.address2))
                PreferenceStore.instance().putString("shippingaddress_address_line2",address.address2);
                if(!TextUtils.isEmpty(address.city))
                PreferenceStore.instance().putString("shippingaddress_city",address.city);
                if(!TextUtils.isEmpty(address.county))
                PreferenceStore.instance().putString("shippingaddress_county",address.county);
                if(!TextUtils.isEmpty(address.state))
                PreferenceStore.instance().putString("shippingaddress_state",address.state);
                if(!TextUtils.isEmpty(address.zipCode))
                PreferenceStore.instance().putString("shippingaddress_zipcode",address.zipCode);
                if(!TextUtils.isEmpty(address.phone))
                PreferenceStore.instance().putString("shippingaddress_phone",address.phone);
            }catch (Exception e){
                e.printStackTrace();
                AppLog.sendExceptionToGA(e);
            }
        }
    }
}
