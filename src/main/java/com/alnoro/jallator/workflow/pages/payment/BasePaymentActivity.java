/*
 * Abstract base for the checkout payment screens. It takes the payment server's replies and routes
 * them by checkoutMode and printType. onDataReceived handles success replies: it records the order
 * in the shared Cart, resets promo and attribution data, and moves to upsell routing, an external
 * authorization, or handleOrderComplete. onStatusReceived and onClose handle failures, mapping
 * numeric error codes to session expiry, cart re-upload, a support dialog or an error dialog.
 * State lives in this activity's fields (orderSummary, awaitingAuth, upsellPending, the static
 * paymentPending) and in singletons such as Cart, UpsellManager and GarleVelHelper. Subclasses
 * supply the abstract hooks that the base calls at each decision point.
 */
package com.alnoro.jallator.workflow.pages.payment;

import com.alnoro.wrenda.commonlibrary.tools.network.JsonUtil;
import account.AccountManager;
import account.CheckoutABTestCache;
import account.RemoteConfig;

import address.AddressManager;
import address.AddressCallbackRegistry;

import app.analytics4.AmplitudeEvents;
import app.log.AnalyticsEvents;

import app.analytics4.PageSetup;
import app.analytics4.PurchaseTracking;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import app.chatgpt3.ChatRepository;

import app.checkout.CheckoutFactory;
import app.checkout.CheckoutFactory.CheckoutType;

import com.alnoro.jallator.Cart;
import com.alnoro.jallator.DeepLinkManager;
import com.alnoro.jallator.FBYActivity;
import com.alnoro.jallator.PurpleRainApp;
import com.alnoro.jallator.tools.NetConnectionChangedReceiver;
import com.alnoro.jallator.workflow.pages.account.ErrorDialogFragment;
import com.alnoro.jallator.workflow.pages.home.FeedbackQuestionActivity;
import com.alnoro.jallator.workflow.pages.home.HomeBaseFragment;
import com.alnoro.jallator.workflow.pages.orderconfirm.OrderConfirmActivity;
import com.alnoro.jallator.workflow.pages.shoppingcart.CartSummary;
import com.alnoro.jallator.workflow.pages.shoppingcart.CartSummaryItem;
import com.alnoro.jallator.workflow.pages.upsell.FPUpsellActivity;
import com.alnoro.jallator.workflow.pages.upsell.UpsellManager;
import com.zalrolix.calendar.mode.IxriTra;
import com.zalrolix.calendar.mode.BookManager;
import com.zalrolix.common.MDCart;
import com.zalrolix.common.MDResourceHelper;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoPicker;
import com.zalrolix.fplib.workflow.selectphoto.newphoto.NewPhotoCheckUtils;
import com.zalrolix.fpuk.R;
import com.zalrolix.pay.trustly.TrustlyPayActivity;
import com.zalrolix.screens.garlevel.upsell.sylenia.model.MDCardCacheManager;
import com.zalrolix.screens.garlevel.upsell.sylenia.model.MDSyleNiaCart;
import com.zalrolix.screens.garlevel.upsell.sylenia.template.MDSyleNiaTemplateManager;
import com.zalrolix.screens.garlevel.upsell.ink_stamp.model.HolidayChoiceManager;

import app.common.AppLog;
import app.common.MarketCollectTracker;
import app.common.AppUtils;
import app.upsell2.GarleVelUpsellController;
import app.common.PreferenceStore;


import app.core.CartUploader;
import app.core.DeeplinkPromo;
import app.core.MergeApiRequester;
import app.core.PromoResetHelper;

import app.upsell4.MDProductFactory;
import app.upsell4.ProductType;
import app.upsell4.UpsellWorkflow;

import app.display.ScreenUtils;

import app.upsell2.UpsellFlowCallback;

import app.holiday.HolidaySource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Observable;
import java.util.Observer;

import app.listeners.ConfirmOrderCallback;
import app.listeners.LongPressTouchListener;
import app.listeners.PaymentResponseHandler;
import app.listeners.PaymentStepListener;
import app.listeners.PromoLongClickListener;

import app.garlevel.GarleVelHelper;
import app.garlevel.GarleVelRouter;

import app.designer.AppSettings;
import app.ui.FragmentTransactions;
import app.upsell.SerializableMarker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import payment.PaymentMethod;

import solnovik.McActivityRepository;


import app.analytics.tracking.GcmSourceStore;
import app.analytics.tracking.LocaleHelper;

import app.toggle.EventTracker;

import app.ui3.AnalyticsHelper;
import app.ui3.LoadingDialogs;

import app.upsell3.ProductJsonManager;

import app.elrebex.CompatToast;

/**
 * Base class for payment related activities
 *
 */
public abstract class BasePaymentActivity extends FBYActivity implements PaymentStepListener,
    ErrorDialogFragment.ErrorDialogListener, Observer, PaymentResponseHandler {
  /**
   * Static, so it is shared by every payment screen at once. markPaymentPending sets it on error
   * 53, and onDataReceived or any instance's onDestroy clears it.
   */
  public static boolean paymentPending;
  /**
   * Read from the reply's deeplink_url_add_another_canvas for non-NORMAL_PRINT orders, and passed
   * on to OrderConfirmActivity by openOrderConfirm.
   */
  public String addAnotherCanvasUrl;
  public JSONObject responseObject;
  // the reference for upsell order backend.
  public String checkoutReference;
  public TextView subtitleView;
  /**
   * Filled by CartSummary.convertPayResponseToOrderInfo on a successful reply. It is then used for
   * purchase analytics, the promo dialog, order confirm and isFreeOrder.
   */
  public CartSummary orderSummary = new CartSummary();
  /**
   * Becomes true only after a success reply gets past the payment-log, authorization, Trustly and
   * duplicate-order exits in onDataReceived.
   */
  public boolean orderPlaced = false;
  public boolean paymentStarted = false;
  /**
   * Set by PurchaseTracking.isTestCard from each success reply and forwarded to the purchase
   * tracking calls.
   */
  public boolean isTestCard = false;
  /**
   * True while an external authorization (PayPal, 3DSecure, Klarna, Sofort, SEPA) is in progress.
   * While it is set, onStatusReceived calls onBackPressed before showing any failure.
   * onDataReceived clears it once order handling is done.
   */
  public boolean awaitingAuth = false;
  // screen name passed to the feedback screen
  public String screenName = null;
  public NetConnectionChangedReceiver networkReceiver = new NetConnectionChangedReceiver();
  /**
   * Drives most branching below. NORMAL_PRINT clears the cart's orders on success and skips the
   * GarleVel cleanup; every other type goes through the upsell routing.
   */
  public ProductType printType = ProductType.NORMAL_PRINT;
  // to track checkout type
  public CheckoutType checkoutMode = CheckoutType.NORMAL;
  // payment method
  public PaymentMethod paymentMethod = PaymentMethod.CREDIT_CARD;
  /**
   * When false, a non-NORMAL_PRINT reply with an empty status can end in onUpsellSkipped instead
   * of handleOrderComplete. The ask-price and update-cart branches reset it to false.
   */
  public boolean upsellPending = false;
  // toolbar
  public ViewGroup toolbarContainer = null;
  public TextView toolbarSubtitle = null;
  // handler to post actions in main thread
  public final Handler uiHandler = new Handler();

  /**
   * Removes the current rectangle calendar book, if any.
   */
  public static void refreshCalendarCache() {
    // Only the rectangle calendar book is affected; other calendar types keep their current book.
    IxriTra.IxriTraType calendarType = IxriTra.IxriTraType.RectangleCalendar;
    // The null check means deleteCurrentBook is called only when a book exists.
    if (BookManager.getInstance(calendarType).currentBook != null) {
      BookManager.getInstance(calendarType).deleteCurrentBook();
    }
  }

  /**
   * Keeps only the last four characters and prefixes three masked groups; %S also upper-cases any
   * letters. For "4111111111111234" the result is "•••• •••• •••• 1234". An input shorter than
   * four, such as "12", is shown whole: "•••• •••• •••• 12". A null argument throws at length().
   */
  public static String maskCardNumber(String cardNumber) {
    String maskedCard;

    if (cardNumber.length() >= 4) {
      maskedCard = String.format("•••• •••• •••• %S",
          cardNumber.substring(cardNumber.length() - 4, cardNumber.length()));
    } else {
      maskedCard = String.format("•••• •••• •••• %S", cardNumber);
    }

    return maskedCard;
  }

  /**
   * If the cart doesn't have any products or has no address, won't let user go to payment.
   */
  public final void checkCartValidity() {
    // Any exception while validating is only printed, so the user stays on the payment screen.
    try {
      // The empty-cart check comes first, so a cart that is both empty and missing an address is
      // reported as empty.
      if (Cart.getInstance().getCount() == 0) {
        String message = LocaleHelper.getString(R.string.TXT_SHOPPING_CART_EMPTY);
        HashMap<String, String> eventData = new HashMap<String, String>();
        eventData.put("payment_validate_error", message);
        // The failure is sent as a tracking event under payment_validate_error before the toast
        // appears.
        EventTracker.getInstance().sendTrackingMap(eventData);

        CompatToast.makeText(this, message, Toast.LENGTH_LONG).show();

        try {
          // Sends the user to photo selection and closes this screen with RESULT_OK. Its own try
          // reports a failure here to GA instead of just printing it.
          HomeBaseFragment.startSelectPhoto(this);
          setResult(Activity.RESULT_OK);
          finish();
        } catch (Exception err) {
          AppLog.sendExceptionToGA(err);
        }
      } else if (Cart.getInstance().shippingAddress == null) {
        String message = LocaleHelper.getString(R.string.DLG_TEXT_REQUIRE_FIELDS_ADDRESS);
        HashMap<String, String> eventData = new HashMap<String, String>();
        eventData.put("payment_validate_error", message);
        EventTracker.getInstance().sendTrackingMap(eventData);

        CompatToast.makeText(this, message, Toast.LENGTH_LONG).show();
        // Calls the superclass's onBackPressed directly, so any onBackPressed override in a
        // subclass is skipped.
        super.onBackPressed();
      }
    } catch(Exception err) {
      err.printStackTrace();
    }
  }

  /**
   * Because the flag is static, every other payment screen sees the pending state too.
   */
  public void markPaymentPending(){
    paymentPending = true;
  }

  @Override
  public void onDataReceived(final JSONObject response, PaymentMethod method) {
    try {
      ChatRepository.warmUp();
      // Clears the shared pending flag raised by error 53.
      if (paymentPending) {
        paymentPending = false;
      }
      // For a user who is not returning, the last edited address is reset and the address list for
      // their email is requested again.
      if (!AccountManager.isReturningUser()) {
        AddressCallbackRegistry.setLastEditAddress(null);
        AddressManager.requestAddressList(AccountManager.getEmail());
      }

      // For normal prints the order list is emptied here. The entry added later for this reply is
      // then the only one in the list.
      if (printType == ProductType.NORMAL_PRINT) {
        Cart.getInstance().clearOrders();
        UpsellManager.getInstance().upsellDataCache.clear();
      }

      CheckoutABTestCache.setABTestJsonObject(response.optJSONObject("ab_test"));
      // Computed before updateDirectly applies the reply's customerInfo, so it reflects the
      // account state from before this reply.
      boolean firstOrder = TextUtils.isEmpty(AccountManager.getLastOrderNo());
      PreferenceStore.instance().putBoolean("has_new_order_last_launch", true);

      AccountManager.updateDirectly(response.optJSONObject("customerInfo"));
      isTestCard = PurchaseTracking.isTestCard(response);

      // A precheck records no order and only passes the reply to handlePostUpsell, which always
      // ends in onPostUpsellLoaded.
      if (checkoutMode == CheckoutType.PRECHECK) {
        handlePostUpsell(response);
        return;
      } else if (checkoutMode == CheckoutType.UPSELL_ASK_PRICE) {
        // Upsell status 1 goes straight to the ask-price hook. Otherwise a missing can_upsell
        // counts as true here.
        if (UpsellManager.getInstance().getUpsellStatus() == 1) {
          onUpsellAskPrice(response);
        } else {
          if (AppUtils.optBoolean(response, "can_upsell", true)) {
            // The default shouldShowUpsell returns false, so unless a subclass overrides it this
            // branch resets the upsell flags and calls onUpsellAskPrice.
            if (shouldShowUpsell()) {
              CartSummary.convertResponseToOrderInfo(response, orderSummary);
              onUpsellRedirect(UpsellManager.getInstance().upsellSource);
            } else {
              upsellPending = false;
              UpsellManager.getInstance().setDeeplinkFlag(false);
              onUpsellAskPrice(response);
            }
          } else {
            // When can_upsell is false the order entry is added only if the conversion reports
            // success. The UPDATE_CART and UPSELL branches add it without checking.
            CartSummary summary = new CartSummary();
            if (CartSummary.convertPayResponseToOrderInfo(response, summary)) {
              Cart.OrderEntry o = new Cart.OrderEntry();
              o.response = response.toString();
              o.paymentType = "cc";
              o.summary = summary;
              Cart.getInstance().addOrder(o);
            }

            onUpsellSkipped();
          }
        }
        return;
      } else if (checkoutMode == CheckoutType.UPDATE_CART) {
        // Upsell status 1 always runs the cleanup and routing. For any other status it runs only
        // when can_upsell is present and true.
        if (UpsellManager.getInstance().getUpsellStatus() == 1) {
          refreshCalendarCache();
          GarleVelHelper.getInstance().clearAllData();
          if (printType == ProductType.HOLIDAY_CARD) {
            MDCardCacheManager.clearCardItems();
            MDCardCacheManager.getInstance().setLastClicked(MDSyleNiaTemplateManager.getHolidayId(), 3);
          }

          // Series upsells outside the deals workflow drop this product type's options and return
          // to the GarleVel cart. Every other case removes the current upsell and then either
          // continues the flow or closes it.
          boolean isInstantBooks = GarleVelHelper.getInstance().isSeriesUpsellActive()
              && !UpsellWorkflow.isDeals(GarleVelHelper.getInstance().getCurrentWorkflow());
          if (isInstantBooks) {
            //remove current upsell items.
            MDCart.getInstance().clearOptionsOfType(printType);
            openGarleVelCart();
          } else {
            // The current group's upsell item is removed before deciding whether the flow
            // continues.
            UpsellManager.getInstance().removeUpsellItem(GarleVelHelper.getCurrentGroup());
            // With an order still pending, the upsell list opens again; otherwise garleVelNoThanks
            // closes the flow.
            if (GarleVelHelper.getInstance().isPendingOrder()) {
              showUpsellFlow();
            } else {
              GarleVelRouter.garleVelNoThanks(this);
            }
          }
        } else {
          // Unlike UPSELL_ASK_PRICE and UPSELL, a missing can_upsell counts as false here and
          // leads to the skip path.
          if (AppUtils.optBoolean(response, "can_upsell", false)) {
            refreshCalendarCache();
            GarleVelHelper.getInstance().clearAllData();
            if (printType == ProductType.HOLIDAY_CARD) {
              MDCardCacheManager.clearCardItems();
              MDCardCacheManager.getInstance().setLastClicked(MDSyleNiaTemplateManager.getHolidayId(), 3);
            }

            boolean isInstantBooks = GarleVelHelper.getInstance().isSeriesUpsellActive()
                && !UpsellWorkflow.isDeals(GarleVelHelper.getInstance().getCurrentWorkflow());
            if (isInstantBooks) {
              //remove current upsell items.
              MDCart.getInstance().clearOptionsOfType(printType);
              openGarleVelCart();
            } else {
              UpsellManager.getInstance().removeUpsellItem(GarleVelHelper.getCurrentGroup());
              if (GarleVelHelper.getInstance().isPendingOrder()) {
                showUpsellFlow();
              } else {
                GarleVelRouter.garleVelNoThanks(this);
              }
            }
            // Only this can_upsell branch resets upsellPending and the deeplink flag; the status-1
            // branch above leaves them as they are.
            upsellPending = false;
            UpsellManager.getInstance().setDeeplinkFlag(false);
          } else {
            // The conversion result is ignored, so an entry is added even when conversion fails.
            CartSummary summary = new CartSummary();
            CartSummary.convertPayResponseToOrderInfo(response, summary);

            Cart.OrderEntry o = new Cart.OrderEntry();
            o.response = response.toString();
            o.paymentType = "cc";
            o.summary = summary;
            Cart.getInstance().addOrder(o);
            onUpsellSkipped();
          }
        }
        return;
      } else if (checkoutMode == CheckoutType.UPSELL) {
        // UPSELL exits only when can_upsell is explicitly false. Otherwise it falls through to the
        // same order handling as NORMAL.
        if (!AppUtils.optBoolean(response, "can_upsell", true)) {
          CartSummary summary = new CartSummary();
          CartSummary.convertPayResponseToOrderInfo(response, summary);

          Cart.OrderEntry o = new Cart.OrderEntry();
          o.response = response.toString();
          o.paymentType = "cc";
          o.summary = summary;
          Cart.getInstance().addOrder(o);
          onUpsellSkipped();
          return;
        }
      }
      // A non-empty payment_log_id means the payment was logged rather than completed. Progress is
      // dismissed and the screen hands over to onPaymentLogged.
      String paymentLogId = response.optString("payment_log_id");
      if (!TextUtils.isEmpty(paymentLogId)) {
        try {
          LoadingDialogs.dismissProgress(this);
        } catch (Throwable ignored) {
        }

        onPaymentLogged();
        return;
      }

      // PaypalAuth and 3DSecure must match exactly; Klarna, Sofort and SEPA match ignoring case.
      // Any of these starts the subclass's authorization flow.
      if (response.has("type") &&
          ("PaypalAuth".compareTo(response.getString("type")) == 0
              || "3DSecure".compareTo(response.getString("type")) == 0
              || "KlarnaAuth".compareToIgnoreCase(response.getString("type")) == 0
              || "SofortAuth".compareToIgnoreCase(response.optString("type")) == 0)
          || "SEPAAuth".compareToIgnoreCase(response.optString("type")) == 0) {
        awaitingAuth = true;
        // Only SEPA and Sofort change the toolbar (up button off, subtitle indented).
        // onStatusReceived undoes this.
        if ("SEPAAuth".compareToIgnoreCase(response.optString("type")) == 0
            || "SofortAuth".compareToIgnoreCase(response.optString("type")) == 0) {
          configureToolbarForAuth();
        }

        // The chosen payment method is stored as the selected deal before the authorization
        // begins.
        UpsellManager
            .getInstance().selectedDeal = paymentMethod;

        startAuthFlow(response);
        return;
      } else if ("TrustlyAuth".equals(response.optString("type"))) {
        TrustlyPayActivity.show(this,response.optString("url"));
        return;
      }

      Cart.getInstance().priceTotal = -1.0;//reset calculated total price.
      Log.e("result", response.toString());
      // Only non-NORMAL_PRINT orders check duplicateOrder (missing counts as false), so normal
      // prints never reach onDuplicateOrder.
      if (printType != ProductType.NORMAL_PRINT) {
        boolean isDuplicate = response.optBoolean("duplicateOrder", false);
        if (isDuplicate) {
          onDuplicateOrder();
          return;
        }

        // reset upsell flow
        Cart.getInstance().clearUpsellingState();
        // After the upsell state is cleared, shipping goes back to standard.
        Cart.getInstance().setShippingMethod("stdship");
      }

      // Only NORMAL checkout records a cart change (code 2) for the cart guid and stores the
      // payment method as the selected deal.
      if (checkoutMode == CheckoutType.NORMAL) {
        MarketCollectTracker.saveCartChange(Cart.getInstance().cartGuid, 2);
        UpsellManager.getInstance().selectedDeal = paymentMethod;
      }

      GcmSourceStore.getInstance().data = new JSONObject(); // clear gcm data after purchase
      // The persisted GCM source, the applied promo and the UTM data are all dropped once a
      // purchase goes through.
      PreferenceStore.instance().remove("GCMSourceInPersistData");
      PromoResetHelper.RemovePromoAfterPayment();
      DeepLinkManager.sharedController().clearUtmData();
      // reset remind order timing and banner.
      NewPhotoCheckUtils.INSTANCE.setPhotoRemindLocalOrderTime(System.currentTimeMillis() / 1000L);
      // The new-photo reminder banner is reset, alongside the reminder time set just above it in
      // seconds.
      NewPhotoCheckUtils.INSTANCE.resetBanner();

      // The promo used during this checkout
      orderSummary.promo = Cart.getInstance().getPromoCode();
      // orderSummary is filled from this reply after the promo is copied in, so the promo field is
      // taken from the cart.
      orderPlaced = true;
      CartSummary.convertPayResponseToOrderInfo(response, orderSummary);
      // getJSONObject throws when orderInfo is missing. The catch below then still calls
      // handleOrderComplete.
      JSONObject orderInfo = response.getJSONObject("orderInfo");
      // isNull is true for both a missing and a JSON-null orderID; that case is reported to GA and
      // no order entry is added.
      if (!orderInfo.isNull("orderID")) {
        final String orderID = orderInfo.getString("orderID");
        // For status-1 or drawer/deeplink upsells this decides whether paying again is allowed. A
        // UK or IE user with a remembered credit card and a grand total of at least 0.001 gets it
        // disabled; a 0.0 free order leaves the flag as it was. All other users take pay_again
        // from post_upsell_garlevel_drawer, which counts as false when the key is missing.
        if (UpsellManager.getInstance().getUpsellStatus() == 1
            || UpsellManager.getInstance().isDrawerOrDeeplinkUpsell()) {
          if ((LocaleHelper.isUK() || LocaleHelper.isIE())
              && AccountManager.getRememberForUser() && paymentMethod == PaymentMethod.CREDIT_CARD) {
            if (orderSummary != null && orderSummary.grandtotal >= 0.001f) {
              UpsellManager.getInstance().enabled = false;
            }
          } else {
            if (response.has("post_upsell_garlevel_drawer")) {
              JSONObject po_object = response.optJSONObject("post_upsell_garlevel_drawer");
              if (po_object != null) {
                UpsellManager.getInstance().enabled = po_object.optBoolean("pay_again");
              }
            }
          }
        }
        // The order id is stored first, and checkoutReference then reads it back from the manager.
        UpsellManager.getInstance().setUpsellOrderId(orderID);
        checkoutReference = UpsellManager.getInstance().upsellOrderId;
        Cart.getInstance().isUpsellDone = false;
        MDCart.getInstance().initialized = false;
        // A separate summary is built for the cart entry, so the entry does not share the
        // orderSummary instance.
        CartSummary summary = new CartSummary();
        CartSummary.convertPayResponseToOrderInfo(response, summary);

        Cart.OrderEntry o = new Cart.OrderEntry();
        o.response = response.toString();
        o.paymentType = "cc";
        o.summary = summary;
        Cart.getInstance().addOrder(o);

        // Both tracking calls receive the firstOrder value taken before the account update.
        PurchaseTracking.sendoutEcommerceTracking(this, orderSummary, orderID, printType, isTestCard, firstOrder, paymentMethod);
        PurchaseTracking.sendPurchaseTrackingForFrame(orderSummary, printType, isTestCard);
      } else {
        // Server error, send a report to GA.
        AppLog.sendExceptionToGA("order id is null from server!");
      }
      PreferenceStore.instance().putBoolean("CopyOrder_stored", true);
      // getJSONObject above has already succeeded whenever this line is reached, so this block
      // always runs.
      JSONObject orderObject = response.optJSONObject("orderInfo");
      if (orderObject != null) {
        // optString yields an empty string, not null, for a missing status, so that case reaches
        // the empty-status branch.
        String status = orderObject.optString("status");
        McActivityRepository.getInstance().lastDeeplink = null;
        if (printType != ProductType.NORMAL_PRINT) {
          // For non-normal orders a deeplink_url is stored as the fake first-launch promo and
          // applied. Normal prints delete any such promo instead.
          String deep_link = response.optString("deeplink_url");
          if (!TextUtils.isEmpty(deep_link)) {
            DeeplinkPromo.saveFake1stLaunchPromoCode(deep_link);
            DeeplinkPromo.hackFake1stLaunchPromoCode();
          }
          // Keep the url for add another canvas
          addAnotherCanvasUrl = response.optString("deeplink_url_add_another_canvas");
          // The add-another-canvas url is also kept on the activity repository as its canvas
          // deeplink.
          McActivityRepository.getInstance().canvasDeeplink = addAnotherCanvasUrl;
        } else {
          DeeplinkPromo.deleteFake1stLaunchPromoCode();
        }
        // UPSOLD, NOT_COMPLETE_UPSELL and any other non-empty status all go to
        // handleOrderComplete. Only an empty status can lead to onUpsellSkipped.
        if (status != null && status.equalsIgnoreCase("UPSOLD")) {
          handleOrderComplete(response);
        } else if (status != null && status.equalsIgnoreCase("NOT_COMPLETE_UPSELL")) {
          handleOrderComplete(response);
        } else if (status == null || status.length() == 0) {
          // For a non-normal order with no pending upsell, the skip path is taken unless the
          // current upsell is express shipping, the upsell status is 1, or it is a drawer/deeplink
          // upsell.
          if (!upsellPending && printType != ProductType.NORMAL_PRINT) {
            awaitingAuth = false;
            if (!app.upsell4.UpsellManager.isExpressShippingUpsell(app.upsell4.UpsellManager.getInstance().currentUpsell)
                && UpsellManager.getInstance().getUpsellStatus() != 1
                && !UpsellManager.getInstance().isDrawerOrDeeplinkUpsell()) {
              // Returning here skips the removal of the current upsell item and the final progress
              // dismissal.
              onUpsellSkipped();
              return;
            } else {
              handleOrderComplete(response);
            }
          } else {
            handleOrderComplete(response);
          }
        } else {
          handleOrderComplete(response);
        }
      }

      // Runs after the status handling, so hooks called above still see the current upsell among
      // the GarleVel items.
      if (!orderInfo.isNull("orderID") && printType != ProductType.NORMAL_PRINT) {
        // Remove current upsell from garlevel items
        UpsellManager.getInstance().removeUpsellItem(GarleVelHelper.getCurrentGroup());
      }
      // awaitingAuth is cleared on every path that gets past the status handling.
      awaitingAuth = false;
      MDProductFactory.ProductGroup currentUpsell = GarleVelHelper.getCurrentGroup();
      // An INSTANT_BOOK current group returns before the progress dialog is dismissed.
      if (currentUpsell != null && currentUpsell.productType == ProductType.INSTANT_BOOK) {
        return;
      }
    } catch (final Throwable error) {
      error.printStackTrace();
      try {
        handleOrderComplete(response);
      } catch (Throwable ee) {
        //exception occured inside the exception;
      }
      return;
    }
    try {
      // Dismissal failures are ignored, as in the other progress calls in this class.
      LoadingDialogs.dismissProgress(this);
    } catch (Throwable ignored) {
    }
  }

  public final void showConnectingProgress() {
    // Shows the connecting dialog and hides the soft keyboard; any failure is ignored.
    try {
      LoadingDialogs.showLoadingDialog(LocaleHelper.getString(R.string.TXT_IDEAL_CONNECTING),
          LocaleHelper.getString(R.string.TXT_GETTING_HISTORY_MSG), false, this);
      ScreenUtils.hideSoftKeyboard(this);
    } catch (Throwable ignored) {
    }
  }

  /**
   * Shows a dialog from the server with a dismiss button and a button that opens the feedback screen.
   */
  public final void showContactSupportDialog(JSONObject response) {
    // Reads title, message and an optional buttons array from the server's reply.
    String title = response.optString("title");
    String message = response.optString("message");
    JSONArray buttons = response.optJSONArray("buttons");
    String negativeText = null;
    String positiveText;
    if (buttons != null) {
      // The first label becomes the dismiss button and the second the feedback button. For
      // ["Close", "Contact"] the negative button is "Close" and the positive is "Contact". With an
      // empty first entry or no array, both labels stay null.
      String firstButton = !TextUtils.isEmpty(buttons.optString(0)) ? buttons.optString(0) : null;
      if (!TextUtils.isEmpty(buttons.optString(0))) {
        negativeText = buttons.optString(1);
      }
      positiveText = negativeText;
      negativeText = firstButton;
    } else {
      positiveText = null;
    }
    new AlertDialog.Builder(this).setTitle(title).setMessage(message)
        .setNegativeButton(negativeText, new DismissOnClickListener())
        .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
          @Override
          public final void onClick(DialogInterface dialogInterface, int which) {
            dialogInterface.dismiss();
            Intent intent = new Intent(BasePaymentActivity.this, FeedbackQuestionActivity.class);
            intent.putExtra("title", LocaleHelper.getString(R.string.TXT_FEEDBACKQUESTION_TITLE));
            intent.putExtra("priority", "High");
            intent.putExtra("subject", "Problem with the order");
            intent.putExtra("type", "inquiry");
            // The screen name is added to the intent only when it has been set.
            if (!TextUtils.isEmpty(BasePaymentActivity.this.screenName)) {
              intent.putExtra("screen_name", BasePaymentActivity.this.screenName);
            }
            intent.addCategory("android.intent.category.DEFAULT");
            BasePaymentActivity.this.startActivity(intent);
            BasePaymentActivity.this.overridePendingTransition(R.anim.fade_in, R.anim.no_animation);
          }
        }).create().show();
  }

  @Override
  public void onErrorDialogDismiss(ErrorDialogFragment fragment) {
    // Dismisses the error fragment the listener was given.
    fragment.dismiss();
  }

  public final void showPaymentErrorDialog(final JSONObject response, final boolean retrying, final boolean silent) {
    // Error 10 on a non-normal order refreshes the remote config and closes the screen without a
    // dialog. A normal print with error 10 only does this after the user taps OK.
    if (10 == response.optInt("error") && printType != ProductType.NORMAL_PRINT) {
      RemoteConfig.requestUpdate(null);
      finish();
    } else {
      try {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String title = response.optString("title");
        // Falls back to the payment-failed title when the reply has no title.
        builder.setTitle(TextUtils.isEmpty(title) ? getString(R.string.DLG_TITLE_PAYMENT_FAILED) : title);
        builder.setMessage(response.optString("message"))
            .setPositiveButton(R.string.TXT_OK, new DialogInterface.OnClickListener() {
              @Override
              public final void onClick(DialogInterface dialogInterface, int which) {
                // The code comes from error, or from code when error is 0 or missing. Both missing
                // gives 0, and then OK only closes the dialog.
                int code = response.optInt("error");
                if (code == 0) {
                  code = response.optInt("code");
                }
                if (code != 0) {
                  if (10 == code) {
                    RemoteConfig.requestUpdate(null);
                    BasePaymentActivity.this.finish();
                  } else if (47 == code) {
                    try {
                      if (GarleVelHelper.getInstance().isSeriesUpsellActive()) {
                        AppSettings.getInstance().setReloadProducts(true);
                        GarleVelUpsellController.openGarleVelWithState(BasePaymentActivity.this);
                        BasePaymentActivity.this.finish();
                      }
                    } catch (Exception e) {
                      e.printStackTrace();
                    }
                  } else if (11 == code) {
                    // Code 11 uploads the app cart again, passing the retrying and silent flags
                    // through unchanged.
                    CartUploader.reUploadAppCart(BasePaymentActivity.this, retrying, silent);
                  } else if (52 == code) {
                    BasePaymentActivity.this.onRetryPayment();
                  } else {
                    // Any other non-zero code goes to handleErrorCode. By default that only acts
                    // on 101003.
                    BasePaymentActivity.this.handleErrorCode(code);
                  }
                }
              }
            });
        builder.create().show();
      } catch (Exception e) {
        // A failure while building or showing the dialog is reported to GA.
        AppLog.sendExceptionToGA(e);
      }
    }
  }

  public final void showPromoCodeDialog() {
    PromoCodeDialog dialog = new PromoCodeDialog();
    // This screen receives the dialog's step callbacks, so onStepFinished runs after a promo
    // change.
    dialog.listener = this;
    Bundle bundle = new Bundle();
    bundle.putSerializable("OrderSummary", orderSummary);
    String promoCode = Cart.getInstance().getPromoCode();
    // The dialog gets the current summary and whether the cart already has a promo code.
    bundle.putBoolean("hasPromoCode", !promoCode.isEmpty());
    dialog.setArguments(bundle);
    dialog.show(getSupportFragmentManager(), "PromoCodeDialog");
  }

  public void submitCreditCardPayment() {
    try {
      LoadingDialogs.showLoadingDialog(LocaleHelper.getString(R.string.TXT_PAYPAL_SUBMITTING),
          LocaleHelper.getString(R.string.TXT_GETTING_HISTORY_MSG), false, this);
      // The method is set before the analytics call, so the requested event carries CREDIT_CARD.
      paymentMethod = PaymentMethod.CREDIT_CARD;
      AnalyticsEvents.checkOutPaymentRequested(
          AmplitudeEvents.createPurchaseParams(orderSummary, paymentMethod.name()));
      // The checkout-submitted log is sent only while the fragment session is active.
      if (FragmentTransactions.isSessionActive()) {
        AnalyticsHelper.logCheckoutSubmitted(paymentMethod.name());
      }
      // The checkout implementation is chosen by checkoutMode, and this activity is passed as the
      // first argument. Any exception is only printed.
      CheckoutFactory.getCheckoutFactory(checkoutMode)
          .payWithCard(this, "cc", "", "", "", "", false, true, checkoutReference,
              UpsellManager.getInstance().enabled, false, printType, false);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onReset() {
    try {
      LoadingDialogs.showLoadingDialog(LocaleHelper.getString(R.string.TXT_PAYPAL_SUBMITTING),
          LocaleHelper.getString(R.string.TXT_GETTING_HISTORY_MSG), false, this);
    } catch (Throwable ignored) {
    }
  }

  public final void openOrderConfirm(String paymentType, JSONObject response) {
    LinkedList<Cart.OrderEntry> orders = Cart.getInstance().orderList;
    if (orders != null && orders.size() > 0) {
      Cart.OrderEntry entry = orders.get(0);
    }
    try {
      // Order confirm receives the reply text, the summary, the cart's shipping method, the
      // payment type and the add-another-canvas url. A failure to start it is reported to GA.
      String shippingMethod = Cart.getInstance().shippingMethod;
      OrderConfirmActivity.actionStart(this, response.toString(), orderSummary, shippingMethod, paymentType,
          addAnotherCanvasUrl, 0);
    } catch (Exception e) {
      AppLog.sendExceptionToGA(e);
    }
  }

  /**
   * Every path ends in exactly one call to onPostUpsellLoaded; a null reply goes there directly.
   */
  public final void handlePostUpsell(JSONObject response) {
    if (response == null) {
      onPostUpsellLoaded();
      return;
    }
    JSONObject postUpsell = response.optJSONObject("post_upsell");
    JSONArray products = null;
    if (postUpsell != null) {
      products = postUpsell.optJSONArray("products");
    }
    if (products != null && products.length() > 0) {
      // The scan stops at the first gift-box product and turns off square-photo filtering for
      // checkout.
      for (int index = 0; index < products.length(); index++) {
        if (GarleVelHelper.isGiftBoxUpsellType(products.optString(index))) {
          CheckoutFactory.setFilterSquarePhotos(false);
          break;
        }
      }
      // A non-null ab entry marks the experiment as not timed out. Both branches then finish the
      // same way.
      if (postUpsell.has("ab") && !postUpsell.isNull("ab")) {
        PageSetup.setIsExperimentTimeout(false);
        onPostUpsellLoaded();
      } else {
        onPostUpsellLoaded();
      }
      return;
    }
    onPostUpsellLoaded();
  }

  @Override
  public void onCreate(Bundle bundle) {
    super.onCreate(bundle);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Because the flag is static, destroying any payment screen clears the pending state for all
    // of them.
    paymentPending = false;
  }

  /**
   * Trustly's page (request 1111) hands back the server's reply to the order, or the id of the
   * cart it paid, whose order the server is then asked for; either reply completes the payment,
   * and a cart with no order is reported as not paid.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only a successful result for request 1111 that carries data is handled.
    if (requestCode != 1111 || resultCode != RESULT_OK || data == null) {
      return;
    }
    try {
      String orderInfo = data.getStringExtra("trustly_order_info");
      if (orderInfo != null) {
        // A complete order reply is fed straight into the normal success path. Text that is not
        // valid JSON is reported to GA.
        onDataReceived(new JSONObject(orderInfo), paymentMethod);
        return;
      }
      app.core.ApiClient.checkOrder(data.getStringExtra("trustly_pay_cart_id"), new app.core.ApiClient.ApiCallback() {
        @Override
        public void onSuccess(JSONObject result) {
          // A paid cart comes back as its placed order.
          if (result.optBoolean("duplicateOrder", false)) {
            // duplicateOrder is removed so onDataReceived handles the reply as a placed order
            // instead of calling onDuplicateOrder for non-normal prints.
            result.remove("duplicateOrder");
            onDataReceived(result, paymentMethod);
          } else {
            // No order for the cart: reported as a payment that did not go through, with the
            // bank page's message.
            String message = data.getStringExtra("trustly_pay_msg");
            try {
              // The reply gets a message, so the failure handling shows the payment error dialog
              // even when the reply has no error code.
              onStatusReceived(result.put("message", TextUtils.isEmpty(message)
                  ? getString(R.string.DLG_TITLE_PAYMENT_FAILED) : message), false, false);
            } catch (JSONException e) {
              AppLog.sendExceptionToGA(e);
            }
          }
        }

        @Override
        public void onError(JSONObject error) {
          // API errors from the order check go through the same failure handling, never as retry
          // or silent.
          onStatusReceived(error, false, false);
        }
      });
    } catch (JSONException e) {
      AppLog.sendExceptionToGA(e);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // For workflows not started from a deeplink, resume stops early unless the activity repository
    // is active or the workflow came from the drawer.
    if (!UpsellWorkflow.isFromDeeplink(UpsellManager.getInstance().workflowMode)) {
      McActivityRepository repository = McActivityRepository.getInstance();
      GarleVelHelper.getInstance().getCurrentWorkflow();
      if (!repository.isActive()) {
        if (!UpsellWorkflow.isFromDrawer(UpsellManager.getInstance().workflowMode)) {
          return;
        }
      }
    }
    // Each resume installs a new long-press touch listener on the toolbar subtitle, built from
    // this activity's handler and a PromoLongClickListener.
    if (toolbarContainer != null) {
      View toolbar = getmToolbar();
      if (toolbar != null) {
        TextView subtitle = toolbar.findViewById(R.id.home_subtitle);
        if (subtitle != null) {
          Handler handler = this.uiHandler;
          PromoLongClickListener longClickListener = new PromoLongClickListener(this);
          subtitle.setOnTouchListener(new LongPressTouchListener(handler, longClickListener, subtitle));
        }
      }
    }
  }

  public final boolean isFreeOrder() {
    // Only a normal print whose grand total is exactly 0.0 counts as free. For example, 0.0 gives
    // true and 0.01 gives false; any other print type is never free.
    return printType == ProductType.NORMAL_PRINT && orderSummary.grandtotal == 0.0F;
  }

  /**
   * Refreshes ab and activity data and clears calendar and card caches, then routes.
   * Non-NORMAL_PRINT, non-TILE orders may return to the GarleVel cart or continue the upsell flow.
   * Everything else shows completion as a CC payment.
   */
  public final void handleOrderComplete(JSONObject response) {
    ArrayList<String> sections = new ArrayList<>();
    sections.add("ab");
    sections.add("activity");
    // The confirm entry source is set to 2 before the ab and activity sections are requested with
    // ConfirmOrderCallback.
    OrderConfirmActivity.entrySource = 2;
    MergeApiRequester.getInstance().requestMergeData(true, false, sections, new ConfirmOrderCallback(this));
    refreshCalendarCache();
    // Holiday cards always clear the card cache.
    if (printType == ProductType.HOLIDAY_CARD) {
      MDCardCacheManager.clearCardItems();
      MDCardCacheManager.getInstance().setLastClicked(MDSyleNiaTemplateManager.getHolidayId(), 3);
    } else if (printType == ProductType.NORMAL_PRINT) {
      // Normal prints clear the card cache only when an ordered item has product type 1. A missing
      // orderInfo makes requireNonNull throw into the catch, which leaves the caches alone.
      try {
        CartSummary summary = new CartSummary();
        JSONObject orderInfo = response.optJSONObject("orderInfo");
        Objects.requireNonNull(orderInfo);
        CartSummary.convertItems(orderInfo, summary);
        // clear the cached cards when the order has an item of product type 1
        for (Map.Entry<String, CartSummaryItem> entry : summary.items_map.entrySet()) {
          if (entry.getValue().productTypeId == 1) {
            MDCardCacheManager.clearCardItems();
            MDCardCacheManager.getInstance().setLastClicked(MDSyleNiaTemplateManager.getHolidayId(), 3);
            break;
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    // GarleVel data is cleared for every print type before routing.
    GarleVelHelper.getInstance().clearAllData();
    // TILE and NORMAL_PRINT skip the upsell routing and go straight to proceedWithPayment.
    if (printType != ProductType.NORMAL_PRINT && printType != ProductType.TILE) {
      if (GarleVelHelper.getInstance().isSeriesUpsellActive()
          && !UpsellWorkflow.isDeals(GarleVelHelper.getInstance().getCurrentWorkflow())) {
        openGarleVelCart();
        return;
      }
      // A pending order continues the upsell flow only for loop-deals or NORMAL_POST_PCU
      // workflows. Other workflows fall through to proceedWithPayment.
      if (GarleVelHelper.getInstance().isPendingOrder()) {
        if (UpsellWorkflow.isLoopDeals(GarleVelHelper.getInstance().getCurrentWorkflow())) {
          showUpsellFlow();
          return;
        }
        if (GarleVelHelper.getInstance().getCurrentWorkflow() == UpsellWorkflow.NORMAL_POST_PCU) {
          showUpsellFlow();
          return;
        }
      }
      // A drawer-list PCU drops the current upsell before the payment proceeds.
      if (UpsellWorkflow.PCU_FROM_DRAWER_LIST == GarleVelHelper.getInstance().getCurrentWorkflow()) {
        UpsellManager.getInstance().currentUpsell = null;
      }
      proceedWithPayment("CC", response);
    } else {
      proceedWithPayment("CC", response);
    }
  }

  public final void showUpsellFlow() {
    // The callback is built first so that both branches below can use it.
    UpsellFlowCallback callback = new UpsellFlowCallback(GarleVelUpsellController.getInstance(), this, new SerializableMarker());
    // With upsell enabled and a workflow other than NORMAL_POST_PCU, the callback is registered
    // before the list opens. Otherwise onGarleVelBack is called directly with nulls.
    if (FragmentTransactions.isUpsellEnabled()) {
      if (GarleVelHelper.getInstance().getCurrentWorkflow() == UpsellWorkflow.NORMAL_POST_PCU) {
        callback.onGarleVelBack(null, null);
      } else {
        GarleVelRouter.setGarleVelStatusListener(callback);
        GarleVelUpsellController.openGarleVelList(this);
      }
    } else {
      callback.onGarleVelBack(null, null);
    }
  }

  public final void continueUpsellFlow() {
    // Does the same as showUpsellFlow, but first marks the upsell inactive and then dismisses the
    // progress dialog.
    app.upsell4.UpsellManager.getInstance().setUpsellActive(false);
    UpsellFlowCallback callback = new UpsellFlowCallback(GarleVelUpsellController.getInstance(), this, new SerializableMarker());
    if (FragmentTransactions.isUpsellEnabled()) {
      if (GarleVelHelper.getInstance().getCurrentWorkflow() == UpsellWorkflow.NORMAL_POST_PCU) {
        callback.onGarleVelBack(null, null);
      } else {
        GarleVelRouter.setGarleVelStatusListener(callback);
        GarleVelUpsellController.openGarleVelList(this);
      }
    } else {
      callback.onGarleVelBack(null, null);
    }
    try {
      LoadingDialogs.dismissProgress(this);
    } catch (Throwable ignored) {
    }
  }

  public final void openGarleVelCart() {
    // The callback is registered before GarleVel opens, so the status from that screen reaches it.
    UpsellFlowCallback callback = new UpsellFlowCallback(GarleVelUpsellController.getInstance(), this, new SerializableMarker());
    GarleVelRouter.setGarleVelStatusListener(callback);
    GarleVelUpsellController.openGarleVelWithState(this);
  }

  @Override
  public final void update(Observable observable, Object data) {
    // Any observed change, whatever its data, goes to refreshPaymentUi.
    refreshPaymentUi();
  }

  @Override
  public void onStatusReceived(JSONObject response, boolean retrying, boolean silent) {
    // Failure analytics are sent only for normal prints. The failure is NetworkError when the
    // reply is null or has network_error true, and ApiError otherwise. For example,
    // {"network_error":true} gives NetworkError.
    if (printType == ProductType.NORMAL_PRINT) {
      String failureType = response != null && !JsonUtil.optBoolean(response,
          "network_error", false) ? "ApiError" : "NetworkError";
      AnalyticsEvents.checkOutPaymentFailure(AmplitudeEvents.createPurchaseParams(orderSummary, null), failureType);
    }
    try {
      // A precheck only finishes the post-upsell step and shows nothing.
      if (checkoutMode == CheckoutType.PRECHECK) {
        handlePostUpsell(null);
        return;
      }
      try {
        // Restores the up button and resets the subtitle padding to 0, undoing
        // configureToolbarForAuth.
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
          supportActionBar.setHomeButtonEnabled(true);
          supportActionBar.setDisplayHomeAsUpEnabled(true);
          supportActionBar.setDisplayShowTitleEnabled(true);
        }
        TextView subtitle = getmToolbar().findViewById(R.id.home_subtitle);
        if (subtitle != null) {
          subtitle.setPadding(0, subtitle.getPaddingTop(), subtitle.getPaddingRight(), subtitle.getPaddingBottom());
        }
        invalidateOptionsMenu();
      } catch (Exception e) {
        e.printStackTrace();
      }
      // During an authorization the screen first runs onBackPressed. awaitingAuth itself is not
      // cleared here.
      if (awaitingAuth) {
        onBackPressed();
      }
      try {
        LoadingDialogs.dismissProgress(this);
      } catch (Throwable ignored) {
      }
      // onPaymentFinished runs on every non-precheck failure, before the error code is looked at.
      onPaymentFinished();
      if (response.has("customerInfo")) {
        JSONObject customerInfo = response.getJSONObject("customerInfo");
        // A free-item count in customerInfo is saved even on a failed payment.
        if (customerInfo != null && customerInfo.has(AccountManager.freeNumKey)) {
          AccountManager.updateFreeCount(customerInfo.getInt(AccountManager.freeNumKey));
        }
      }
      if (response.has("error")) {
        int errorCode = response.getInt("error");
        // Code 12 means session expired, and 53 marks the payment pending before the dialog. Code
        // 15 recreates the cart guid and finishes the screen, re-uploading the GarleVel cart first
        // on success. Code 23 shows the support dialog; all other codes show the error dialog.
        if (12 == errorCode) {
          onSessionExpired();
        } else if (53 == errorCode) {
          markPaymentPending();
          showPaymentErrorDialog(response, retrying, silent);
        } else if (15 == errorCode) {
          MDSyleNiaCart.resetAndRecreateCartGUID(new MDSyleNiaCart.OnCartCreatedListener() {
            @Override
            public final void onFailed() {
              BasePaymentActivity.this.finish();
            }

            @Override
            public final void onSuccess() {
              CartUploader.reUploadGarlevelCart(BasePaymentActivity.this, "sylenia");
              BasePaymentActivity.this.finish();
            }
          });
        } else if (23 == errorCode) {
          showContactSupportDialog(response);
        } else {
          // For code 11 with missingFiles, files found in the cart have their upload state reset.
          // The rest are handed to resetPhotoUploads. For ["a","b","c"] with only a and b in the
          // cart, resetCount is 2, which is less than 3, so ["c"] is reset there.
          if (11 == errorCode && response.has("missingFiles")) {
            JSONArray missingFiles = response.optJSONArray("missingFiles");
            if (missingFiles != null) {
              // reset the upload state of missing files found in the cart, report the rest
              ArrayList<String> unknownFiles = new ArrayList<>();
              int resetCount = 0;
              for (int index = 0; index < missingFiles.length(); index++) {
                String fileId;
                try {
                  fileId = (String) missingFiles.get(index);
                } catch (JSONException e) {
                  e.printStackTrace();
                  fileId = null;
                }
                Cart.CartItem item = Cart.getInstance().findItemById(fileId);
                if (item != null) {
                  Cart.UploadInfo upload = item.uploadInfo;
                  upload.uploadCompleted = false;
                  upload.uploadTime = null;
                  upload.uploadCartId = "";
                  upload.guid = "";
                  resetCount++;
                } else {
                  unknownFiles.add(fileId);
                }
              }
              if (resetCount < missingFiles.length()) {
                ProductJsonManager.INSTANCE.resetPhotoUploads(unknownFiles);
              }
            }
          }
          showPaymentErrorDialog(response, retrying, silent);
        }
      } else if (!TextUtils.isEmpty(response.optString("message"))) {
        showPaymentErrorDialog(response, retrying, silent);
      }
    } catch (Exception e) {
      AppLog.sendExceptionToGA(e);
    }
  }

  /**
   * When isPostUpsell is false, this just finishes the order. Otherwise the holiday source becomes
   * pcu. A gift box deal opens FPUpsellActivity directly; any other deal starts the post-purchase
   * upsell flow, whose deals list shows the order-complete message.
   */
  public final void startPostUpsell(boolean isPostUpsell, JSONObject response) {
    if (isPostUpsell) {
      // The holiday source is set to pcu in both the card cache and the holiday choice prompt.
      MDCardCacheManager cacheManager = MDCardCacheManager.getInstance();
      HolidaySource source = HolidaySource.pcu;
      cacheManager.setHolidaySource(source);
      HolidayChoiceManager.getInstance().promptState = source;
      UpsellFlowCallback callback = new UpsellFlowCallback(GarleVelUpsellController.getInstance(), this, new SerializableMarker());
      // The upsell items are built from the current state before any workflow change below.
      ArrayList<GarleVelHelper.CartItemInfo> orderProducts = GarleVelUpsellController.Companion.buildUpsellItems();
      if (FragmentTransactions.isUpsellEnabled()) {
        // A BC workflow is switched to NORMAL, but only when upsell is enabled.
        if (UpsellWorkflow.isFromBC(GarleVelHelper.getInstance().getCurrentWorkflow())) {
          app.upsell4.UpsellManager.getInstance().changeUpsellMode(UpsellWorkflow.NORMAL);
        }
      }
      GarleVelRouter.setGarleVelStatusListener(callback);
      MDProductFactory.ProductGroup deal = app.upsell4.UpsellManager.parseUpsellGroup(response);
      List<MDProductFactory.Product> products;
      // Only the first product's sku decides gift box; a deal without products never counts as
      // one.
      boolean isGiftBox = deal != null && (products = deal.products) != null && products.size() > 0
          && GarleVelHelper.isGiftBoxUpsellType(deal.products.get(0).sku);
      if (isGiftBox) {
        // The reply is parsed a second time to set the current upsell, and the mode becomes
        // NORMAL_POST_PCU before the cart items are restored.
        MDProductFactory.setCurrentUpsell(app.upsell4.UpsellManager.parseUpsellGroup(response));
        app.upsell4.UpsellManager.getInstance().applyUpsellMode(UpsellWorkflow.NORMAL_POST_PCU, false);
        GarleVelHelper.restoreCartItems(orderProducts);
        // the gift box screen and its checkout read the order's photos from the cart's items
        ProductJsonManager.INSTANCE.replaceCartItems(MDCart.getInstance().pendingItems);
        // The cart guid becomes the order reference that the gift-box screen's flow works from.
        GarleVelHelper.setCartOrderRef(Cart.getInstance().cartGuid);
        String shippingMethod = Cart.getInstance().shippingMethod;
        Intent intent = new Intent(this, FPUpsellActivity.class);
        intent.putExtra("orderInfo", response.toString());
        intent.putExtra("ShippingMethod", shippingMethod);
        intent.putExtra("INTENT_PARAM_PRODUCT", GarleVelHelper.getCurrentProductType());
        intent.addCategory("android.intent.category.DEFAULT");
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.no_animation);
      } else {
        // The order-complete title and message are built from the cart's first order when the
        // deals list shows its confirmation.
        UpsellManager.setOrderPendingUpsell(true);
        // The GarleVel id is the order id stored by onDataReceived.
        GarleVelHelper.setGarleVelId(UpsellManager.getInstance().upsellOrderId);
        GarleVelHelper.restoreCartItems(orderProducts);
        GarleVelHelper.setCartOrderRef(Cart.getInstance().cartGuid);
        GarleVelRouter.setGarleVelStatusListener(callback);
        app.upsell4.UpsellManager.getInstance().startPostPurchaseUpsell(this, null, response);
      }
    } else {
      // Without a post upsell, the callback's back handling runs at once with null arguments.
      new UpsellFlowCallback(GarleVelUpsellController.getInstance(), this, new SerializableMarker()).onGarleVelBack(null, null);
    }
  }

  public void handleErrorCode(int errorCode) {
    // Only 101003 is handled here; subclasses override this method for other codes.
    if (101003 == errorCode) {
      onSessionExpired();
    }
  }

  @Override
  public void onClose() {
    // As in onStatusReceived, a precheck only finishes and shows nothing.
    if (checkoutMode == CheckoutType.PRECHECK) {
      handlePostUpsell(null);
      return;
    }
    // The analytics failure type is always NetworkError here. The user gets a toast, the
    // subclass's network-error hook runs, and then the progress dialog is dismissed.
    if (printType == ProductType.NORMAL_PRINT) {
      AnalyticsEvents.checkOutPaymentFailure(AmplitudeEvents.createPurchaseParams(orderSummary, null),
          "NetworkError");
    }
    CompatToast.makeText(this, LocaleHelper.getString(R.string.DLG_TEXT_NETWORK_ERROR_PAYMENT), Toast.LENGTH_LONG).show();
    onPaymentNetworkError();
    try {
      LoadingDialogs.dismissProgress(this);
    } catch (Throwable ignored) {
    }
  }

  /**
   * Indents the subtitle by 10dp; onStatusReceived sets it back to 0.
   */
  public final void configureToolbarForAuth() {
    try {
      // Turns off the home and up buttons while keeping the title. The 10dp indent is converted to
      // pixels using the app instance, and failures are only printed.
      ActionBar supportActionBar = getSupportActionBar();
      if (supportActionBar != null) {
        supportActionBar.setHomeButtonEnabled(false);
        supportActionBar.setDisplayHomeAsUpEnabled(false);
        supportActionBar.setDisplayShowTitleEnabled(true);
      }
      TextView subtitle = getmToolbar().findViewById(R.id.home_subtitle);
      if (subtitle != null) {
        subtitle.setPadding(ScreenUtils.dipToPixels(PurpleRainApp.getLastInstance(), 10.0F), subtitle.getPaddingTop(),
            subtitle.getPaddingRight(), subtitle.getPaddingBottom());
      }
      invalidateOptionsMenu();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Routes after a completed payment. A null response, an inactive repository on a
   * non-NORMAL_PRINT order, or no usable post-upsell deal opens order confirm. A post-upsell with
   * products starts the post-upsell flow, and remaining GarleVel finish the order. The UK and IE
   * rule uses the method argument, not paymentMethod.
   */
  public final void handlePaymentResult(JSONObject response, String paymentType, PaymentMethod method) {
    // The photo-picker listener is removed on every path, including a null reply.
    SelectPhotoPicker.removeSelectPhotoPickerListener();
    if (response != null) {
      // A non-normal order whose activity repository is inactive goes straight to order confirm.
      if (printType != ProductType.NORMAL_PRINT) {
        McActivityRepository repository = McActivityRepository.getInstance();
        GarleVelHelper.getInstance().getCurrentWorkflow();
        if (!repository.isActive()) {
          openOrderConfirm(paymentType, response);
          return;
        }
      }
      app.upsell4.UpsellManager manager = app.upsell4.UpsellManager.getInstance();
      // GarleVel state is reset before this response's theme, banner and deals are loaded into it.
      manager.clearUpsells();
      // The holiday theme is chosen only for a garlevel_theme of "holiday" in any case; a missing
      // theme counts as "normal".
      manager.setHolidayTheme(response.optString("garlevel_theme", "normal").equalsIgnoreCase("holiday"));
      String bannerName = response.optString("garlevel_banner");
      manager.setBannerUrl(bannerName);
      MDResourceHelper.cacheImage(bannerName);
      JSONArray garleVel = response.optJSONArray("garlevel");
      // The GarleVel deals are rebuilt from the reply's array. hasDeals below reads the result.
      MDProductFactory.createGarleVel(garleVel);
      JSONObject postUpsell = response.optJSONObject("post_upsell");
      // A post_upsell with non-null products controls pay-again, which counts as false when
      // missing. A UK or IE remembered credit card (method, not paymentMethod) with a total of at
      // least 0.001 turns it off.
      if (postUpsell != null && postUpsell.has("products") && !postUpsell.isNull("products")) {
        UpsellManager.getInstance().enabled = postUpsell.optBoolean("pay_again");
        if ((LocaleHelper.isUK() || LocaleHelper.isIE()) && AccountManager.getRememberForUser()
            && method == PaymentMethod.CREDIT_CARD) {
          if (orderSummary != null && orderSummary.grandtotal >= 0.001F) {
            UpsellManager.getInstance().enabled = false;
          }
        }
        String pcuName = response.optJSONObject("post_upsell").optString("pcu_name");
        // With no parseable upsell group and a pcu_name that is not a series upsell type, the
        // result is order confirm.
        if (app.upsell4.UpsellManager.parseUpsellGroup(response) == null && !GarleVelHelper.isSeriesUpsellType(pcuName)) {
          openOrderConfirm(paymentType, response);
          return;
        }
        // The workflow is set to NORMAL_POST_PCU before the post-upsell flow starts.
        UpsellManager.getInstance().setWorkflowMode(UpsellWorkflow.NORMAL_POST_PCU);
        startPostUpsell(true, response);
        return;
      }
      // With only GarleVel deals, startPostUpsell(false) runs the callback's back handling
      // straight away.
      if (GarleVelHelper.hasDeals()) {
        startPostUpsell(false, response);
        return;
      }
      openOrderConfirm(paymentType, response);
      return;
    }
    openOrderConfirm(paymentType, response);
  }

  /**
   * Called with the reply after awaitingAuth is set for PayPal, 3DSecure, Klarna, Sofort or SEPA.
   */
  public abstract void startAuthFlow(JSONObject response);

  /**
   * Receives UpsellManager's upsellSource when shouldShowUpsell allows a redirect; empty by
   * default.
   */
  public void onUpsellRedirect(String upsellSource) {
  }

  /**
   * Called on every failure reply handled by onStatusReceived outside a precheck.
   */
  public abstract void onPaymentFinished();

  /**
   * Called when the reply carries a payment_log_id, after progress is dismissed.
   */
  public abstract void onPaymentLogged();

  public void onPaymentCancelled() {
  }

  /**
   * Called when the promo code dialog has applied or removed a code. Screens that show a price
   * refresh it here; the default has nothing to refresh.
   */
  @Override
  public void onStepFinished() {
  }

  /**
   * Called for error 12 in onStatusReceived and for code 101003 in handleErrorCode.
   */
  public abstract void onSessionExpired();

  /**
   * Reached on every path through handlePostUpsell, including precheck failures and onClose.
   */
  public abstract void onPostUpsellLoaded();

  /**
   * Called from onClose after the network-error toast.
   */
  public abstract void onPaymentNetworkError();

  /**
   * Called for a non-normal order whose reply has duplicateOrder true.
   */
  public abstract void onDuplicateOrder();

  /**
   * Called when the server disallows an upsell, or when an empty status leaves nothing more to
   * upsell.
   */
  public abstract void onUpsellSkipped();

  /**
   * Called in ask-price checkout when upsell status is 1 or the upsell is not shown.
   */
  public void onUpsellAskPrice(JSONObject response) {
  }

  /**
   * handleOrderComplete always calls this with "CC" as the payment type.
   */
  public abstract void proceedWithPayment(String paymentType, JSONObject response);

  /**
   * Called when the user confirms error 52 in the payment error dialog.
   */
  public void onRetryPayment() {
  }

  /**
   * Called by update for every change from an observed object.
   */
  public abstract void refreshPaymentUi();

  /**
   * The default false sends ask-price checkouts to onUpsellAskPrice and never to onUpsellRedirect.
   */
  public boolean shouldShowUpsell() {
    return false;
  }
}
