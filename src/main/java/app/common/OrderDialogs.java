/*
 * Drives the self-service actions on an order (cancel, reorder, reprint, change address, track
 * shipment and feedback) and shows the dialogs that go with them. One shared instance owns the
 * single progress dialog: the request methods open it through showProgress, and their callbacks
 * close it with dismissProgress. Static checks such as canCancelOrder and canEditAddress decide
 * which actions an order offers. Server errors pass through handleErrorResponse, which maps the
 * error code and the requesting operation to an alert, to showErrorFromJson, or to the feedback
 * form.
 */
package app.common;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.jallator.shippingaddress.entity.ShippingAddress;
import com.alnoro.jallator.Cart;
import com.alnoro.jallator.PurpleRainApp;
import com.alnoro.jallator.utilities.networking.IJallaTorService;
import com.alnoro.jallator.workflow.pages.account.AlbumPhotoLoader;
import com.alnoro.jallator.workflow.pages.account.OrderInfo;
import com.alnoro.jallator.workflow.pages.home.FeedbackCancelOrderQuestionActivity;
import com.alnoro.jallator.workflow.pages.home.FeedbackQuestionActivity;
import com.alnoro.jallator.workflow.pages.home.StartActivity;
import com.alnoro.jallator.workflow.pages.home.WebViewActivity;
import com.alnoro.jallator.workflow.pages.shippingaddress.SelfServiceReviewAddressActivity;
import com.alnoro.jallator.workflow.pages.upsell.UpsellManager;
import com.zalrolix.fpuk.R;

import account.AccountManager;
import account.ApiUrls;
import address.AddressManager;
import address.AddressCallbackRegistry;
import app.analytics.tracking.LocaleHelper;
import app.analytics4.DynamicLayoutConsumer;
import app.log.Logger;
import app.garlevel.GarleVelHelper;
import app.core.ApiClient;
import session.SessionHolder;
import address.validation.ShippingSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

import retrofit2.Call;

public final class OrderDialogs {

    /**
     * Shows the progress dialog, then posts the order ID and reason to the cancel endpoint, adding
     * msg only when it is non-empty and the session key if one exists. CancelOrderCallback closes
     * the progress dialog and handles the reply.
     */
    public final void cancelOrder(Activity activity, String orderId, String reason, String msg) {
        showProgress(activity, LocaleHelper.getString(R.string.TXT_CANCEL_ORDER), LocaleHelper.getString(R.string.TXT_GETTING_HISTORY_MSG));
        CancelOrderCallback callback = new CancelOrderCallback(activity, this, orderId);
        HashMap<String, String> methodNameQueryMap = ApiClient.getMethodNameQueryMap(ApiUrls.urlCancelOrder());
        HashMap<String, String> params = new HashMap<>();
        ApiClient.addSessionKeyIfHave(params);
        params.put("orderID", orderId);
        params.put("reason", reason);
        if (!TextUtils.isEmpty(msg)) {
            params.put("msg", msg);
        }
        ApiClient.postRequest2(methodNameQueryMap, params, callback);
    }

    /**
     * Decides whether an order can be cancelled. An item with state 9 blocks it before anything
     * else is checked, and a null order returns false. Orders in auto_sending, printing or on_hold
     * follow the server's showCancelButton flag. A shipped order is cancellable in two cases: no
     * shipment is given and none of its shipments is shipped_dormant, or the given shipment itself
     * is not shipped_dormant. Every other state returns false.
     */
    public static boolean canCancelOrder(OrderInfo i, OrderInfo.OrderItem o,
                                  OrderInfo.Shipment shipment) {
        OrderInfo.OrderState shipped = OrderInfo.OrderState.shipped;
        if (o != null && o.state == 9) {
            return false;
        }
        if (i == null) {
            return false;
        } else if ((i.orderState == OrderInfo.OrderState.auto_sending
                || i.orderState == OrderInfo.OrderState.printing
                || i.orderState == OrderInfo.OrderState.on_hold
                ))
        {
            return i.showCancelButton;
        } else if ((i.orderState == shipped)
                && ((null == shipment
                && !hasDormantShippedItem(i))
                || (null != shipment
                && shipment.displayInfo.shipState != OrderInfo.ShipState.shipped_dormant))) {
            // Example: a shipped order, with shipment null and two shipments in states other than
            // shipped_dormant, reaches here. If either of them were shipped_dormant, the result
            // would be false. A non-null shipment must have a non-null displayInfo.
            return true;
        }
        return false;
    }

    /**
     * Scans the order's shipments for one in shipped_dormant, and a null or empty list gives
     * false. orderInfo and each shipment's displayInfo are dereferenced, so none of them may be
     * null.
     */
    public static boolean hasDormantShippedItem(OrderInfo orderInfo) {
        if (null != orderInfo.shipments
                && !orderInfo.shipments.isEmpty()) {
            for (OrderInfo.Shipment activeShip : orderInfo.shipments) {
                if (OrderInfo.ShipState.shipped_dormant == activeShip.displayInfo.shipState) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Decides whether an item's shipping address can be changed. In a US locale, a chosen address
     * that is in the address book with a country other than US is allowed only when international
     * shipping is enabled. An unknown ID or a US address leaves it allowed. shipState 13 gives
     * false. Otherwise the order must offer reorder, and either shipState must be 5 or the item
     * must have a real cart item ID.
     */
    public static boolean canEditAddress(OrderInfo i, OrderInfo.OrderItem o, int shipState, String userChoseAddressId) {
        boolean includeInternational = true;
        if (LocaleHelper.isUS()) {
            //If user chose any non US address, we need to verify international address can work
            ShippingAddress addressToUse  = AccountManager.getAddressBook().getAddressById(userChoseAddressId);
            if (addressToUse != null && !("US".equalsIgnoreCase(addressToUse.country))) {
                includeInternational = ShippingSettings.isInternationalEnable();
            }
        }

        if (13 == shipState) {
            return false;

        } else if (!includeInternational) {
            return false;

        } else {
            // The || short-circuits, so with shipState 5 o is not read and may be null. With any
            // other state, o must be non-null, and i must be non-null in every case. Example:
            // showReorderButton true, shipState 3 and an empty realCartItemId give false, while
            // the same with shipState 5 gives true.
            boolean show_diff = i.showReorderButton && ( shipState == 5 || !TextUtils.isEmpty(o.realCartItemId));
            return show_diff;
        }
    }

    /**
     * Choose target order to open in selfService flow.
     * @param oldValue original address id, may be null
     */
    public static void openSelfServiceReview(Activity activity, String orderId, String oldValue,
                                             String[] optionIds) {
        Intent intent = new Intent(activity, SelfServiceReviewAddressActivity.class);
        intent.putExtra("orderId", orderId);
        if(null != oldValue) {
            intent.putExtra("selfservice_addressid_original", oldValue);
        }
        intent.putExtra("optionIds", optionIds);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.no_animation);
    }

    /**
     * Opens StartActivity on page 0 via JUMP_TO_PAGE, and FLAG_ACTIVITY_CLEAR_TOP removes
     * activities above an existing StartActivity in the task. A caller that is StartActivity is
     * kept, since finishing it would close the home screen just reached.
     */
    public static void goHome(Activity activity) {
        Intent intent = new Intent(activity, StartActivity.class);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("JUMP_TO_PAGE", 0);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        if(!(activity instanceof StartActivity)) {
            // Finish current activity if we are not already shown home screen.
            activity.finish();
        }

    }

	/**
	 * Resets the cart state and goes back to the home page.
	 * @param activity
	 */
	public static void resetAndGoHome(Activity activity) {
		((PurpleRainApp) activity.getApplication()).handleCartAction(3);
		// The session key is cleared after the cart action and before navigating, so the home
		// screen opens without a session.
		SessionHolder.setSessionKey(null);
		OrderDialogs.getInstance().goHome(activity);
	}

    /**
     * Opens the tracking page in WebViewActivity. The Bundle carries the URL from
     * ApiUrls.getTrackShipmentUrl under WebData and the title under Title, with DoneActionBar off
     * and NeedCloseWebActivity on.
     */
    public static void openTrackShipment(Activity activity, String jallatorOrderId, String trackingCode) {
        String url = ApiUrls.getTrackShipmentUrl(jallatorOrderId, trackingCode);
        Intent i = new Intent(activity, WebViewActivity.class);
        i.addCategory("android.intent.category.DEFAULT");
        Bundle bun = new Bundle();
        bun.putString("WebData", url);
        bun.putString("Title", LocaleHelper.getString(R.string.TXT_TRACK_SHIPMENT));
        bun.putBoolean("DoneActionBar", false);
        bun.putBoolean("NeedCloseWebActivity", true);
        i.putExtras(bun);
        activity.startActivity(i);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.no_animation);
    }

    /**
     * Closes the shared progress dialog if one is open, and does nothing otherwise. If dismiss
     * throws, the exception is ignored and the field is still cleared, so a later showProgress
     * starts fresh.
     */
    public final void dismissProgress() {
        Dialog dialog = progressDialog;
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                ;
            }
            progressDialog = null;
        }
    }

    /**
     * Returns the shared instance held in instance; its progressDialog field is therefore shared
     * by every caller, so one progress dialog is tracked at a time.
     */
    public static OrderDialogs getInstance() {
        return instance;
    }

    /**
     * Turns a server error object into UI, and a null json or null activity only logs. Code 20
     * shows the server's text with needGoHome true. ERROR_REORDER_OR_EDIT_NOT_ALLOWED does the
     * same, except that operations 1 and 3 pass false. ERROR_UNABLE_TO_CHANGE_ORDER_STATE shows a
     * local text chosen by operation, and 17 shows the server's text, non-cancelable, with
     * needFinishActivity true. ERROR_NEED_FEEDBACK opens the feedback form. Any other code,
     * including a missing one read as 0, shows a cancelable dialog.
     */
    public final void handleErrorResponse(Activity activity, JSONObject json,
                                           String orderid, int operation) {
        if (json != null) {
            if (activity == null) {
                Logger.e("s", "processErrorMessage: activity = null");
            } else {
                if (json.optInt("error") == 20) {
                    showErrorFromJson(activity, false, json, orderid, true);
                } else if (json.optInt("error") == ERROR_REORDER_OR_EDIT_NOT_ALLOWED) {
                    if (operation != 3
                            && operation != 1) {
                        showErrorFromJson(activity, false, json, orderid, true);
                    } else {
                        showErrorFromJson(activity, false, json, orderid, false);
                    }

                } else if (json.optInt("error") == ERROR_UNABLE_TO_CHANGE_ORDER_STATE) {
                    // Operation 2 picks the cancel-order text, 3 the change-address text and any
                    // other value the edit-book text. For example, CancelOrderCallback passes 2.
                    showAlertDialog(activity, LocaleHelper.getString(R.string.DLG_TITLE_UNABLE_TO_CHANGE),
                            operation == 2 ? LocaleHelper.getString(R.string.DLG_MSG_UNABLE_TO_CHANGE_CANCELORDER) :
                                    (operation == 3 ? LocaleHelper.getString(R.string.DLG_MSG_UNABLE_TO_CHANGE_CHANGEADDRESS) : LocaleHelper.getString(R.string.DLG_MSG_UNABLE_TO_CHANGE_EDITBOOK)),
                            true, json, orderid, false, false);
                } else if (json.optInt("error") == 17) {
                    showAlertDialog(activity, json.optString("title"), json.optString("message"), false, json, orderid, true, false);
                } else if (json.optInt("error") == ERROR_NEED_FEEDBACK) {
                    OrderDialogs.showFeedbackDialog(activity, orderid);
                } else {
                    showErrorFromJson(activity, true, json, orderid, false);
                }

            }
        } else {
            Logger.e("s", "processErrorMessage: error json = null");
        }
    }

    /**
     * Confirming does not cancel yet: OK opens FeedbackCancelOrderQuestionActivity with the order
     * ID, and the negative button only closes the dialog.
     */
    public static void showCancelConfirmDialog(final Activity activity, final String orderId) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.TXT_ARE_YOU_SURE)
                .setMessage(R.string.TXT_CANCEO_ORDER_CONFIRM)
                .setPositiveButton(R.string.TXT_OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent p = new Intent(activity, FeedbackCancelOrderQuestionActivity.class);
                        p.putExtra("orderId", orderId);
                        activity.startActivity(p);
                        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.no_animation);
                    }
                })
                .setNegativeButton(R.string.TXT_NO_THANKS, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * Informational dialog with a caller-supplied title and message. A null activity only logs,
     * since AlertDialog.Builder needs a context.
     */
    public static void showCannotReprintDialog(Activity activity, String title, String message) {
        if (activity == null) {
            Logger.e("s", "showCannotReprintDialog: context == null");
            return;
        }

        new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(R.string.TXT_OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create().show();
    }

    /**
     * Tells the user the order cannot be cancelled. The negative button, labelled with contact_us,
     * closes the dialog and opens the feedback form for the order, and the dialog can also be
     * dismissed with back.
     */
    public static void showCannotCancelDialog(final Activity activity, final String orderId) {
        if (activity == null) {
            Logger.e("s", "showCannotCancelDialog: context == null");
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.SS_CANNOT_CANCEL)
                .setMessage(R.string.SS_CANNOT_CANCEL_BODY)
                .setPositiveButton(R.string.TXT_OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.contact_us, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        OrderDialogs.getInstance().showFeedbackDialog(activity, orderId);
                    }
                })
                .setCancelable(true)
                .create().show();
    }

    /**
     * For a mixed order, OK does not cancel directly but opens the feedback form for the order.
     * The negative button only closes the dialog.
     */
    public static void showMixedOrderCancelDialog(final Activity activity, final String orderId) {
        if (activity == null) {
            Logger.e("s", "showCannotCancelDialog: context == null");
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.TXT_ARE_YOU_SURE)
                .setMessage(R.string.DLG_MSG_CANCEL_MIXED_ORDER)
                .setPositiveButton(R.string.TXT_OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        OrderDialogs.getInstance().showFeedbackDialog(activity, orderId);
                    }
                })
                .setNegativeButton(R.string.TXT_NO_THANKS, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(true)
                .create().show();
    }

    /**
     * Opens the feedback form with no response tag and with a screenshot requested.
     */
    public static void showFeedbackDialog(Activity activity, String orderId) {
        startFeedbackQuestion(activity, orderId, null, true);
    }

    /**
     * Opens FeedbackQuestionActivity preset as a high-priority order problem from self-service for
     * the given order. It is started for result with request code 1011, so the caller's
     * onActivityResult receives the outcome under that code. The tag extra is added only when
     * tagToFetchResp is non-empty.
     */
    public static void startFeedbackQuestion(Activity context, String orderId, String tagToFetchResp, boolean needScreenShot) {
        Intent intent = new Intent(context, FeedbackQuestionActivity.class);
        intent.putExtra("title", LocaleHelper.getString(R.string.TXT_FEEDBACKQUESTION_TITLE));
        intent.putExtra("priority", "High");
        intent.putExtra("subject", "Order Problem");
        intent.putExtra("type", "Other");
        intent.putExtra("is_from_selfservice", true);
        intent.putExtra("current_order_id", orderId);
        intent.putExtra("need_screen_shot", needScreenShot);
        if (!TextUtils.isEmpty(tagToFetchResp)) {
            intent.putExtra("tag", tagToFetchResp);
        }
        intent.putExtra("screen_name", "MyOrders");
        intent.addCategory("android.intent.category.DEFAULT");
        context.startActivityForResult(intent, 1011);
        context.overridePendingTransition(R.anim.fade_in, R.anim.no_animation);
    }

    /**
     * Reorders one item of an order, identified by itemId and author, and loads the returned cart.
     * The anonymous callback captures activity, albumId and hasUpsell from this call.
     */
    public final void reorder(Activity activity, String orderId, String itemId, String author, String albumId, boolean hasUpsell) {
        showProgress(activity, LocaleHelper.getString(R.string.TXT_REORDER), LocaleHelper.getString(R.string.TXT_GETTING_HISTORY_MSG));
        ApiClient.getsInstance().reorder(orderId, itemId, author, new ApiClient.ApiCallback() {

            @Override
            public void onSuccess(JSONObject resp) {
                // A non-empty warning is shown before the cart is replaced. Its OK button, like
                // the later message dialog's, only closes it.
                if (resp.has("warning") && !resp.optString("warning").isEmpty())
                {
                    AlertDialog.Builder warningDialog = new AlertDialog.Builder(activity);
                    warningDialog.setTitle(R.string.TXT_REORDER)
                            .setMessage(resp.optString("warning"))
                            .setPositiveButton(R.string.TXT_OK, null);
                    warningDialog.show();
                }
                // Upsell workflow mode is reset and GarleVel is exited before the cart changes.
                UpsellManager.getInstance().resetWorkflowMode();
                GarleVelHelper.getInstance().exitGarleVel(true);

                // The cart change is recorded with code 8 against the current cart GUID, read
                // before handleCartAction(1) and applyReorder replace the cart. Any exception in
                // this block is printed and the flow goes on to the message dialog.
                try {
                    JSONObject jCart = resp.optJSONObject("reorderCart");
                    JSONObject jUpsellDrawerReorder= resp.optJSONObject("post_upsell_garlevel_drawer");
                    MarketCollectTracker.getInstance().saveCartChange(Cart.getInstance().cartGuid, 8);
                    PurpleRainApp.getLastInstance().handleCartAction(1);
                    Cart.getInstance().applyReorder(jCart, jUpsellDrawerReorder,hasUpsell);
                } catch (Exception e) {
                    e.printStackTrace();
                }


                if (resp.has("message") && !resp.optString("message").isEmpty()) {
                    AlertDialog.Builder messageDialog = new AlertDialog.Builder(activity);
                    messageDialog.setTitle(R.string.TXT_REORDER)
                            .setMessage(resp.optString("message"))
                            .setPositiveButton(R.string.TXT_OK, null);
                    messageDialog.show();
                }

                // When the activity is finishing, only the progress dialog is closed and album
                // loading is skipped.
                if (activity.isFinishing()) {
                    OrderDialogs.this.dismissProgress();
                    return;
                }
                // A non-empty albumId makes the activity the AlbumPhotoLoader listener, so the
                // activity must implement PhotosLoadedListener or the cast throws
                // ClassCastException.
                if (albumId != null && !albumId.isEmpty()) {
                    AlbumPhotoLoader.getInstance().listener = (AlbumPhotoLoader.PhotosLoadedListener) activity;
                    AlbumPhotoLoader.getInstance().loadAlbumPhotos(albumId);
                }
            }

            @Override
            public void onError(JSONObject error) {
                // A finishing activity gets no dialog. Otherwise the progress dialog is closed and
                // the server's title and message are shown. optString gives an empty string for a
                // missing key, so showServerErrorDialog's null defaults do not apply here, and
                // error must not be null.
                if (activity.isFinishing()) {
                    return;
                }
                dismissProgress();
                showServerErrorDialog(activity, error.optString("title"), error.optString("message"));
            }
        }
        );
    }

    /**
     * Same flow as reorder, but for the whole order: item and author are sent as null. The
     * returned reorderCart is loaded with loadCartFromJson, without an upsell drawer object.
     */
    public final void reorderOrder(Activity activity, String orderId, String albumId, boolean hasUpsell){
        showProgress(activity, LocaleHelper.getString(R.string.TXT_REORDER), LocaleHelper.getString(R.string.TXT_GETTING_HISTORY_MSG));
        ApiClient.getsInstance().reorder(orderId, null, null, new ApiClient.ApiCallback() {

            @Override
            public void onSuccess(JSONObject resp) {
                if (resp.has("warning") && !resp.optString("warning").isEmpty())
                {
                    AlertDialog.Builder warningDialog = new AlertDialog.Builder(activity);
                    warningDialog.setTitle(R.string.TXT_REORDER)
                            .setMessage(resp.optString("warning"))
                            .setPositiveButton(R.string.TXT_OK, null);
                    warningDialog.show();
                }
                UpsellManager.getInstance().resetWorkflowMode();
                GarleVelHelper.getInstance().exitGarleVel(true);

                try {
                    JSONObject jCart = resp.optJSONObject("reorderCart");
                    MarketCollectTracker.getInstance().saveCartChange(Cart.getInstance().cartGuid, 8);
                    PurpleRainApp.getLastInstance().handleCartAction(1);
                    Cart.getInstance().loadCartFromJson(jCart, hasUpsell);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (resp.has("message") && !resp.optString("message").isEmpty()) {
                    AlertDialog.Builder messageDialog = new AlertDialog.Builder(activity);
                    messageDialog.setTitle(R.string.TXT_REORDER)
                            .setMessage(resp.optString("message"))
                            .setPositiveButton(R.string.TXT_OK, null);
                    messageDialog.show();
                }

                if (activity.isFinishing()) {
                    OrderDialogs.this.dismissProgress();
                    return;
                }
                if (albumId != null && !albumId.isEmpty()) {
                    AlbumPhotoLoader.getInstance().listener = (AlbumPhotoLoader.PhotosLoadedListener) activity;
                    AlbumPhotoLoader.getInstance().loadAlbumPhotos(albumId);
                }
            }

            @Override
            public void onError(JSONObject error) {
                if (activity.isFinishing()) {
                    return;
                }
                dismissProgress();
                showServerErrorDialog(activity, error.optString("title"), error.optString("message"));
            }
        }
        );
    }

    /**
     * Requests a reprint of an order to the given address with the chosen options. optionIds must
     * be non-null, since Arrays.asList throws on null. The ReprintOrderCallback receives the
     * address ID, not the order ID.
     */
    public final void reprintOrder(Activity activity, String orderId, String[] optionIds, String addressId) {
        showProgress(activity, "", LocaleHelper.getString(R.string.TXT_GETTING_HISTORY_MSG));
        ArrayList<String> options = new ArrayList<String>();
        options.addAll(Arrays.asList(optionIds));

        // Every FP in the order ID is removed before sending; for example, FP123456 becomes
        // 123456.
        String reprintOrderId = orderId.replace("FP", "");
        ReprintOrderCallback callback = new ReprintOrderCallback(activity, this, addressId);
        HashMap<String, String> methodNameQueryMap = ApiClient.getMethodNameQueryMap(ApiUrls.urlSelfServiceReprint());
        HashMap<String, String> params = new HashMap<>();
        ApiClient.addSessionKeyIfHave(params);
        params.put("orderID", reprintOrderId);
        params.put("addressID", addressId);
        params.put("source", "reprint");
        // Without a session key nothing is sent, and the callback's onError is called at once with
        // the object from DynamicLayoutConsumer.handleJsonException.
        if (TextUtils.isEmpty(app.core3.AppState.getSessionKey())) {
            callback.onError(DynamicLayoutConsumer.handleJsonException());
        } else {
            // This path goes through apiclient.ApiClient's OldAPI_Normal service, with the option
            // IDs as a separate list argument of postRequest_withOptionIDs rather than in params.
            // Exceptions while building the call are printed.
            try {
                Call<JSONObject> call = apiclient.ApiClient.getService(apiclient.ApiClient.ServerType.OldAPI_Normal, IJallaTorService.class)
                        .postRequest_withOptionIDs(methodNameQueryMap, params, options);
                if (call != null) {
                    call.enqueue(callback);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

	/**
	 * Starts a shipping-address change for an order. AddressManager.validateConfig receives a
	 * ChangeAddressCallback, and when it returns true this method stops there; that callback's
	 * onAddressGot is what posts the change. Otherwise the source name is set to Unknown and the
	 * address editor opens in edit mode on the current address.
	 */
	public final void changeShippingAddress(final Activity activity, final String orderId, final String currentAddressId) {
		if (AddressManager.getInstance().validateConfig(activity, new ChangeAddressCallback(activity, this, orderId))) {
			return;
		}

		AddressCallbackRegistry.setStartAddressSourceName(AddressCallbackRegistry.AddressSourceName.Unknown);
		Intent startIntent = AddressManager.createAddressIntent(activity);
		startIntent.putExtra("editAddress", true);
		startIntent.putExtra("addressId", currentAddressId);
		activity.startActivity(startIntent);
	}

    /**
     * Replaces any open progress dialog with a new one that is not indeterminate and is
     * cancelable, per the last two ProgressDialog.show arguments. If creating it throws, the
     * exception is ignored and progressDialog stays null, since dismissProgress has already
     * cleared it.
     */
    public void showProgress(Context context, String title, String message) {
        dismissProgress();
        try {
            progressDialog = ProgressDialog.show(context, title, message,
                    false, true);
        } catch (Exception e) {
            ;
        }
    }

    /**
     * Shows an alert whose OK button is handled by DialogClickListener with orderId, needGoHome
     * and needFinishActivity. needCustomize sets whether the dialog can be cancelled, and a null
     * activity only logs.
     */
    public final void showAlertDialog(Activity activity, String title, String message,
                                 boolean needCustomize, JSONObject jsonObj, String orderId,
                                 boolean needFinishActivity, boolean needGoHome) {
        if (activity == null) {
            Logger.e("s", "showAlertDialog--->activity = null");
        } else {
            // With the SelfServiceErrorCodeOption preference on, the error code, or -100 when
            // missing, is put before the message. For example, code 21 and message Cannot change
            // give [Error 21] Cannot change. jsonObj must be non-null in this case.
            boolean ssErrorCodeShowing = PreferenceStore.instance().getBoolean("SelfServiceErrorCodeOption", false);
            if (ssErrorCodeShowing) {
                int errorCode = jsonObj.optInt("error", -100);
                message = String.format(Locale.getDefault(), "[Error %d] %s", errorCode, message);
            }
            // Both null and empty titles fall back to the warning title.
            if (TextUtils.isEmpty(title)) {
                title = LocaleHelper.getString(R.string.DLG_TITLE_WARNING);
            }
            // Exceptions from building or showing the dialog are printed rather than thrown.
            try {
                new AlertDialog.Builder(activity)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(R.string.TXT_OK, new DialogClickListener(this, needGoHome, activity, needFinishActivity, orderId))
                        .setCancelable(needCustomize)
                        .create().show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Takes title and message from the server object and lets it set the flags. is_need_back_home
     * replaces the caller's needGoHome when present, and is_need_email_form, default false, is
     * passed as needFinishActivity. jsonObj must be non-null.
     */
    public final void showErrorFromJson(Activity activity, boolean needCustomize,
                                 final JSONObject jsonObj, final String orderId,
                                 boolean needGoHome) {
        boolean needDeleteOrderId = jsonObj.optBoolean("is_need_delete_inprogress", false);
        needGoHome = jsonObj.optBoolean("is_need_back_home", needGoHome);
        boolean needEmailForm = jsonObj.optBoolean("is_need_email_form", false);
        showAlertDialog(activity, jsonObj.optString("title"),
                jsonObj.optString("message"), needCustomize, jsonObj, orderId, needEmailForm, needGoHome);
    }

    /**
     * Shows a server error and finishes the activity when OK is pressed. Only null title or
     * message are replaced by the generic server-error texts; empty strings are shown as they are.
     */
    public static void showServerErrorDialog(final Activity activity, String title, String message) {
        if(title ==null){
            title = LocaleHelper.getString(R.string.DLG_TITLE_JALLATOR_SERVER_ERROR);
        }
        if(message == null){
            message = LocaleHelper.getString(R.string.DLG_TEXT_JALLATOR_SERVER_ERROR);
        }
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.TXT_OK, new Dialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        activity.finish();
                    }
                })
                .create()
                .show();
    }

    /**
     * Error codes matched against the error field in handleErrorResponse.
     */
    private static final int ERROR_NEED_FEEDBACK = 22;
    private static final int ERROR_REORDER_OR_EDIT_NOT_ALLOWED = 19;
    private static final int ERROR_UNABLE_TO_CHANGE_ORDER_STATE = 21;
    /**
     * Shared instance returned by getInstance. Callbacks reach the progress dialog and error
     * handling through it or through the owner reference they hold.
     */
    public static OrderDialogs instance = new OrderDialogs();
    public OrderInfo orderRecord;
    /**
     * The one progress dialog tracked, set by showProgress and cleared by dismissProgress.
     */
    public ProgressDialog progressDialog;

}
