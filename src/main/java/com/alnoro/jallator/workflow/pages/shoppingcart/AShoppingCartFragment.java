/*
 * Runs a shopping-cart screen that lists cart lines, asks the server for a price quote, shows
 * totals, shipping and upsell switches, and starts checkout by saved card, Google Pay through
 * Braintree, PayPal or a payment picker screen. onResume calls refreshCart, which shows the
 * address, builds local line items and a subtotal in orderSummary, then calls refreshQuote; the
 * quote answer fills orderSummary again in onQuoteResponse and reaches handleOrderResponse, which
 * copies the server's upsell results into the Cart and may start a new quote when the shipping
 * choice disagrees. The fragment keeps its state in fields: orderSummary, the cached orderPayload,
 * the needsReload flag, the selected payment method with its stored code, and maps of row views
 * keyed by size or upsell key. onCreateView has to run first, because nearly every other method
 * uses the views it looks up without checking for null.
 */
package com.alnoro.jallator.workflow.pages.shoppingcart;

import app.validation.LuhnValidator;
import app.analytics.tracking.ActivityMenus;
import app.elrebex.CompatToast;
import com.alnoro.wrenda.commonlibrary.tools.network.WebUtils;
import com.alnoro.wrenda.commonlibrary.tools.network.JsonUtil;
import app.colors.ColorUtils;
import app.common.AppLog;
import account.AccountManager;
import app.common.PreferenceStore;
import app.analytics.tracking.LocaleHelper;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.braintreepayments.api.BraintreeClient;
import com.braintreepayments.api.DataCollector;
import com.braintreepayments.api.GooglePayClient;
import com.braintreepayments.api.GooglePayIsReadyToPayCallback;
import com.braintreepayments.api.GooglePayListener;
import com.braintreepayments.api.GooglePayRequest;
import com.braintreepayments.api.PaymentMethodNonce;
import com.google.android.gms.wallet.TransactionInfo;
import com.google.android.gms.wallet.WalletConstants;
import com.alnoro.jallator.Cart;
import com.alnoro.jallator.FBYActivity;
import com.alnoro.jallator.FBYBaseFragment;
import com.alnoro.jallator.PurpleRainApp;
import app.log.FontCache;
import com.alnoro.jallator.helper.HelperMessages;
import app.analytics4.PageSetup;
import account.RemoteConfig;
import com.alnoro.jallator.tools.ScreenTracker;
import app.core.ApiClient;
import app.core.CartUploader;
import apiclient.ApiObserver;
import com.alnoro.wrenda.commonlibrary.retrofit.FPApiStores;
import com.alnoro.jallator.workflow.bpages.payment.BPaymentActivity;
import com.alnoro.jallator.workflow.pages.account.SigninActivity;
import com.alnoro.jallator.workflow.pages.addressbook.ManageAddressActivity;
import com.alnoro.jallator.workflow.pages.home.HomeInfoDialog;
import com.alnoro.jallator.workflow.pages.payment.BasePaymentActivity;
import com.alnoro.jallator.workflow.pages.payment.PaymentActivity;
import app.listeners.PaymentStepListener;
import com.alnoro.jallator.workflow.pages.payment.PromoCodeDialog;
import app.checkout.CheckoutFactory;
import com.jallator.shippingaddress.entity.ShippingAddress;
import com.alnoro.jallator.workflow.pages.uploading.FBYUploadingProgressActivity;
import com.alnoro.jallator.workflow.pages.upsell.UpsellManager;
import com.alnoro.wrenda.commonlibrary.base.BaseActivity;
import app.log.AnalyticsEvents;
import app.common.BrowserUtils;
import app.garlevel.GarleVelHelper;
import app.analytics.tracking.SizeTypesHelper;
import com.zalrolix.screens.garlevel.upsell.base.UpsellSizeCatalog;
import app.upsell4.MDProductFactory;
import com.zalrolix.fpuk.R;
import app.upsell4.ProductType;
import com.zalrolix.screens.garlevel.upsell.sylenia.model.MDSyleNiaCart;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * Also serves as the promo code dialog's listener: the dialog calls onStepFinished, which quotes
 * the cart again. The other PaymentStepListener callbacks do nothing here.
 */
public class AShoppingCartFragment extends FBYBaseFragment implements PaymentStepListener {
	/**
	 * Created in onCreateOptionsMenu only when the cart has items, so it can be null. Every use
	 * checks for null first. It starts disabled and is enabled by setCheckoutLoading(false) once a
	 * quote finishes.
	 */
	protected MenuItem nextMenuItem;
	protected FrameLayout continueFrame;
	protected Button continueButton;
	private LinearLayout catStubLayout;
	private LinearLayout catContainer;
	private LinearLayout checkoutContainer;
	private View checkoutDivider;
	private RelativeLayout checkoutButton;
	private RelativeLayout checkoutGooglePayButton;
	protected TextView nameText;
	protected TextView addressText;
	protected ImageView editImage;
	protected LinearLayout upsellLayout;
	protected TextView noProductsText;
	protected LinearLayout cartTopLayout;
	protected TextView promoCodeText;
	/**
	 * Holds the promo code label's original text color, read before anything changes it. It is the
	 * fallback color for upsell prices, discount tags and descriptions when the server sends no
	 * color.
	 */
	private int promoTextColor;
	protected ViewGroup promoContainer;
	/**
	 * Passed to payWithCard as the checkout's page source. initBraintree uses a local of the same
	 * name taken from the host activity, so the Google Pay path does not read this field.
	 */
	protected String pageSource;
	protected TextView shippingHandleText;
	protected TextView paymentUpgradeText;
	private LinearLayout taxLayout;
	private TextView taxText;
	private RelativeLayout googlePayButton;
	private RelativeLayout googlePayContainer;
	private RelativeLayout paymentContainer;
	private View paymentContainerTop;
	private View paymentContainerBottom;
	/**
	 * Set to true when the network is missing or a quote fails. While it is true, onNextClicked
	 * and proceedToPayment only start a new quote and return. handleOrderResponse clears it after
	 * a successful quote.
	 */
	private boolean needsReload = false;
	/**
	 * Replaced on every initBraintree call. googlePayClient is used by requestGooglePayment, so
	 * that method only works after initBraintree has run with a valid token.
	 */
	private BraintreeClient braintreeClient;
	private GooglePayClient googlePayClient;

	private ImageView lockImage;
	/**
	 * Shared totals model. refreshOrderSummary fills the local line items and subtotal and puts a
	 * -9999 grand total in place until a quote arrives. onQuoteResponse then overwrites it from
	 * the server answer. It is sent as an extra to the picker, payment and promo screens.
	 */
	protected CartSummary orderSummary = new CartSummary();
	/**
	 * Maps each selectable upsell key to its switch row. upsellHeaderViews maps each upsell group
	 * to its header row. refreshUpsellViews adds and removes entries so they match the latest
	 * quote.
	 */
	private HashMap<String, LinearLayout> upsellItemViews = new HashMap<String, LinearLayout>();
	private HashMap<String, LinearLayout> upsellHeaderViews = new HashMap<String, LinearLayout>();
	private TextView continueLabel;

	private Typeface regularTypeface = null;

	private Typeface lightTypeface = null;
	/**
	 * Maps each cart row's entry name to its view. The entry name is a size name, "Free" plus the
	 * default size name, or a gift box key. refreshOrderSummary clears the map and removes the
	 * views. updateOrderSummaryViews reuses the rows and hides any row whose key it did not
	 * refresh.
	 */
	private HashMap<String, LinearLayout> cartItemRows = new HashMap<String, LinearLayout>();
	
	/**
	 * Size list read once, when the fragment is constructed. Its order sets the order of the cart
	 * rows and of the price pass in refreshOrderSummary.
	 */
	private final List<UpsellSizeCatalog.UpsellSizeDescription> productTypes = SizeTypesHelper.sharedController().getSizes();

	private FrameLayout bannerLayout;
	private ImageView bannerImage;
	private TextView bannerTimeText;
	private RelativeLayout addPaymentContainer;
	private ManageAddressActivity.ActionMode addressAction = ManageAddressActivity.ActionMode.ACTION_NORMAL;
	private boolean hasPendingAddressChange = false;

	/**
	 * Cached export of the cart, built lazily by getOrderPayload. refreshQuote and
	 * disableCheckoutButtons set it to null so the next quote sends the current cart instead of an
	 * older snapshot.
	 */
	private Cart.ExportResult orderPayload;
	private MatteFinishPromo matteFinishInfo = new MatteFinishPromo();

	/**
	 * Holds the alert title and text from the upsell keyed "upgrade_matte_finish". showMatteFinish
	 * is true when either of them is non-empty, and handleOrderResponse then shows the dialog once
	 * per account email.
	 */
	private class MatteFinishPromo {
		boolean showMatteFinish;
		String matteFinishTitle;
		String matteFinishDesc;
	}

	private TextView paymentMethodText;
	private ImageView paymentMethodImage;
	/**
	 * Uses the codes listed for updatePaymentMethod. onCreateView reads it from the
	 * "latest_pay_method" preference, onActivityResult updates it, and onQuoteResponse applies it
	 * after each quote.
	 */
	private int lastPaymentMethodCode = -1;
	/**
	 * Null means no method is chosen. It decides what the continue button, onNextClicked and the
	 * place-order label do.
	 */
	private payment.PaymentMethod selectedPaymentMethod = null;
	private ViewGroup payPalButton;
	/**
	 * The two fields below count taps on the toolbar subtitle: the number of taps in the current
	 * window and the time of the window's first tap.
	 */
	private int promoTapCount = 0;
	private long promoTapTimestamp = 0;

	protected ProgressDialog progressDialog = null;
	/**
	 * Defaults for card checkout. productFlow also decides isFreeOrder, which cart validator runs
	 * and how the cart is exported. initBraintree uses the host activity's own checkout type and
	 * print type instead of these fields.
	 */
	protected CheckoutFactory.CheckoutType checkoutMode = CheckoutFactory.CheckoutType.NORMAL;
	protected ProductType productFlow = ProductType.NORMAL_PRINT;
	
	/**
	 * Fills the name and one-line address from the Cart's shipping address and does nothing when
	 * there is none. Example for a locale other than FR or IT, with address1 "1 Main St", city
	 * "Springfield", state "IL", country "US" and zip "62701": "1 Main St," then "1 Main St,
	 * Springfield," then state and country are added, then the zip goes last, giving "1 Main St,
	 * Springfield, IL US 62701".
	 */
	public void refreshShippingAddress() {
		ShippingAddress shippingAddress = Cart.getInstance().getShippingAddress();
		if (shippingAddress != null) {
			String fullName = "";
			if (shippingAddress.firstName != null) {
				fullName += shippingAddress.firstName;
			}
			if (shippingAddress.lastName != null) {
				// The last name is always prefixed with a space. The trim after it drops that
				// space when there is no first name, so a last name "Doe" alone shows as "Doe".
				fullName += " " + shippingAddress.lastName;
			}
			fullName = fullName.trim();
			nameText.setText(fullName);

			String address = "";
			if (!TextUtils.isEmpty(shippingAddress.address1)) {
				address = shippingAddress.address1 + ",";
			}
			if (!TextUtils.isEmpty(shippingAddress.address2)) {
				address = address + " " + shippingAddress.address2 + ",";
			}

			if (!TextUtils.isEmpty(shippingAddress.city)) {
				if (!LocaleHelper.isFR() && !LocaleHelper.isIT()) {
					address = address + " " + shippingAddress.city;
				} else if (!TextUtils.isEmpty(shippingAddress.zipCode)) {
					// FR and IT put the postal code before the city.
					address = address + " " + shippingAddress.zipCode + " " + shippingAddress.city;
				} else {
					address = address + " " + shippingAddress.city;
				}
				// Italian addresses get no comma after the city. For IT, zip "00100" and city
				// "Roma" give "... 00100 Roma IT" once the country is added.
				if (!LocaleHelper.isIT()) {
					address = address + ",";
				}
			} else if ((LocaleHelper.isFR() || LocaleHelper.isIT()) && !TextUtils.isEmpty(shippingAddress.zipCode)) {
				address = address + " " + shippingAddress.zipCode;
			}

			if (!TextUtils.isEmpty(shippingAddress.state)) {
				address = address + " " + shippingAddress.state;
			}

			if (!TextUtils.isEmpty(shippingAddress.country)) {
				if (LocaleHelper.isIT()) {
					address = address + " " + shippingAddress.country;
				} else {
					address = address + " " + shippingAddress.country;
				}
			}

			// Locales other than FR and IT put the postal code at the very end, after state and
			// country.
			if (!LocaleHelper.isFR() && !LocaleHelper.isIT() && !TextUtils.isEmpty(shippingAddress.zipCode)) {
				if (LocaleHelper.isFR()) {
					address = shippingAddress.zipCode + " " + address;
				} else {
					address = address + " " + shippingAddress.zipCode;
				}
			}

			// The trim removes the leading space left when address1 is empty and the first part
			// added starts with a space.
			address = address.trim();
			addressText.setText(address);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Everything after inflation runs inside one try, so a view missing from the layout is
		// logged and the view is still returned. In that case the later fields stay null, and
		// methods that use them will fail.
		View view = inflater.inflate(R.layout.fragment_wallet_shoppingcart_a, container, false);

		try {
			// Each new view starts without a pending reload. The first quote comes from onResume,
			// through refreshCart.
			needsReload = false;

			setHasOptionsMenu(true);

			continueFrame = view.findViewById(R.id.btnContinue);
			continueButton = view.findViewById(R.id.btn_continue_style);
			lockImage = view.findViewById(R.id.iv_lock);
			continueLabel = view.findViewById(R.id.tvContinue);
			
			this.bannerLayout = view.findViewById(R.id.layout_banner);
			this.bannerImage = view.findViewById(R.id.image_banner);
			this.bannerTimeText = view.findViewById(R.id.text_bannner_time);

			// Taps do nothing when the user is not logged in. A free order goes straight to card
			// checkout, because validateCreditCard accepts free orders. A paid order with the
			// remember switch on and a chosen method also uses card checkout. Every other case
			// opens the payment picker. The frame is disabled only while the synchronous checkout
			// call runs.
			continueFrame.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (AccountManager.hasLogin()) {
						if (isFreeOrder()) {
							if (continueFrame != null) {
								continueFrame.setEnabled(false);
							}

							checkoutWithCreditCard();

							if (continueFrame != null) {
								continueFrame.setEnabled(true);
							}
						} else {
							ScreenTracker.getInstance().setCurrentScreen(ScreenTracker.Screen.INDEX_PAYMENT);
							app.media.AnalyticsTracker.sendView(getActivity(), "and_payment");
							app.media.AnalyticsTracker.sendView(getActivity(), "com_payment");

							if (AccountManager.getRememberSwitchValue() && selectedPaymentMethod != null) {
								// Stores code 0, the card on file, as the last used method before
								// submitting.
								PreferenceStore.instance().putInt(0, "latest_pay_method");

								if (continueFrame != null) {
									continueFrame.setEnabled(false);
								}

								checkoutWithCreditCard();

								if (continueFrame != null) {
									continueFrame.setEnabled(true);
								}
							} else {
								openPaymentPicker();
							}
						}
					}
				}
			});

			googlePayButton = view.findViewById(R.id.btnGooglePay);
			googlePayContainer = view.findViewById(R.id.google_pay_container);
			paymentContainer = view.findViewById(R.id.payment_container);
			paymentContainerTop = view.findViewById(R.id.payment_container_top_view);
			paymentContainerBottom = view.findViewById(R.id.payment_container_bottom_view);

			// Google Pay is set up only in the US and UK locales. The call below fetches a token
			// and checks readiness without starting a payment, so the first real Google Pay tap
			// does not wait on that setup.
			if (LocaleHelper.isUS() || LocaleHelper.isUK()) {
				initGooglePayButton();
			}

			ImageView infoImage = view.findViewById(R.id.iv_info);
			infoImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (getActivity() == null || getActivity().isFinishing()) {
						return;
					}

					HomeInfoDialog dialog = new HomeInfoDialog(getActivity(), 1);
					dialog.show();
				}
			});

			promoContainer = view.findViewById(R.id.container_promo_code);
			promoCodeText = view.findViewById(R.id.text_promo_code);
			promoTextColor = promoCodeText.getCurrentTextColor();
			promoCodeText.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
			promoCodeText.getPaint().setAntiAlias(true);

			if (promoCodeText != null) {
				// Opens the promo dialog with the current summary and a flag saying whether the
				// cart already holds a non-blank promo code. The dialog reports back through
				// onStepFinished because this fragment is its listener. Any exception while
				// opening it is only reported.
				promoCodeText.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							PromoCodeDialog dialog = new PromoCodeDialog();
							dialog.listener = AShoppingCartFragment.this;
							Bundle b = new Bundle();
							b.putSerializable("OrderSummary", orderSummary);
							String s = Cart.getInstance().getPromoCode();
							s = s.trim();

							b.putBoolean("hasPromoCode", !s.isEmpty());
							dialog.setArguments(b);
							dialog.show(getFragmentManager(), "PromoCodeDialog");
						} catch (Exception e) {
							AppLog.sendExceptionToGA(e);
						}
					}
				});
			}

			shippingHandleText = view.findViewById(R.id.lblshippinghandle);
			paymentUpgradeText = view.findViewById(R.id.payment_txtUpgrade);
			// The DE and AT locales show the upgrade text in black, not the layout's color.
			if (LocaleHelper.isDE() || LocaleHelper.isAT()) {
				paymentUpgradeText.setTextColor(PurpleRainApp.getLastInstance().getResources().getColor(R.color.text_colors_primary_black));
			}
			upsellLayout = view.findViewById(R.id.upsellLayout);

			noProductsText = view.findViewById(R.id.no_products_subtotal);
			cartTopLayout = view.findViewById(R.id.shopping_cart_top_layout);
			// Sets the starting empty-cart state before any quote. refreshCart shows the same
			// empty state again on resume when the cart has no units.
			if (!hasCartItems()) {
				noProductsText.setVisibility(View.VISIBLE);
				cartTopLayout.setVisibility(View.GONE);
				noProductsText.setText(LocaleHelper.getString(R.string.empty_shopping_cart));
			} else {
				noProductsText.setVisibility(View.GONE);
				cartTopLayout.setVisibility(View.VISIBLE);
			}

			taxLayout = view.findViewById(R.id.lblTaxLinearLayout);
			taxText = view.findViewById(R.id.lblTax);
			// The tax row stays hidden until a US quote returns a non-zero tax.
			taxLayout.setVisibility(View.GONE);

			nameText = view.findViewById(R.id.text_name);
			addressText = view.findViewById(R.id.text_address);

			editImage = view.findViewById(R.id.image_edit);
			// Opens address selection through the host activity. The cast needs the host to be a
			// ShoppingCartActivity.
			editImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					((ShoppingCartActivity) getActivity()).selectAddress();
				}
			});

			// Dims the edit icon to half opacity while it is pressed and restores it on release or
			// cancel. It returns false so the click listener still gets the tap. Versions before
			// Honeycomb use the integer alpha setter, where 125 and 255 on a 0 to 255 scale stand
			// for half and full.
			editImage.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							editImage.setAlpha(0.5f);
						} else {
							editImage.setAlpha(125);
						}
					} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {

						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							editImage.setAlpha(1.0f);
						} else {
							editImage.setAlpha(255);
						}
					}
					return false;
				}
			});

			// The add-payment row, the method text and the method icon below all open the same
			// payment picker.
			addPaymentContainer = view.findViewById(R.id.payment_add_container);
			if (addPaymentContainer != null) {
				addPaymentContainer.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						openPaymentPicker();
					}
				});
			}
			paymentMethodText = view.findViewById(R.id.payment_method_add);
			if (paymentMethodText != null) {
				paymentMethodText.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						openPaymentPicker();
					}
				});
			}
			paymentMethodImage = view.findViewById(R.id.payment_method_img);
			if (paymentMethodImage != null) {
				paymentMethodImage.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						openPaymentPicker();
					}
				});
			}
			payPalButton = view.findViewById(R.id.btnPayPayPal);
			if (payPalButton != null) {
				// Records code 2 for PayPal before opening the payment screen, so later visits
				// restore PayPal through updatePaymentMethod.
				payPalButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						app.media.AnalyticsTracker.sendEvent(getActivity(), AShoppingCartFragment.class.getName(), "PayPal", "enter", 1L);
						PreferenceStore.instance().putInt(2, "latest_pay_method");
						openPaymentActivity();
					}
				});
			}
			catStubLayout = view.findViewById(R.id.catStubLinear);
			catContainer = view.findViewById(R.id.catContainer);

			if (catContainer != null) {
				// The stub is kept as tall as catContainer; it is laid out again only when the height
				// changed, since every setLayoutParams asks for another layout pass.
				catContainer.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						if (catStubLayout != null) {
							LinearLayout.LayoutParams stubParams = (LinearLayout.LayoutParams) catStubLayout.getLayoutParams();
							if (stubParams.height != catContainer.getHeight()) {
								stubParams.height = catContainer.getHeight();
								catStubLayout.setLayoutParams(stubParams);
							}
						}
					}
				});
			}

			checkoutContainer = view.findViewById(R.id.checkout_container);
			checkoutDivider = view.findViewById(R.id.checkout_container_divide);
			checkoutButton = view.findViewById(R.id.btnCheckOut);
			if (checkoutButton != null) {
				checkoutButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						openPaymentPicker();
					}
				});
			}
			// Starts a Google Pay token request, shown as a progress dialog, from the checkout
			// container that updatePaymentMethod shows when no method is stored.
			checkoutGooglePayButton = view.findViewById(R.id.btnCheckoutGooglePay);
			if (checkoutGooglePayButton != null) {
				checkoutGooglePayButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						startGooglePayCheckout();
					}
				});
			}

			// Defaults to -1 when no method was ever stored. The value only takes effect when
			// onQuoteResponse calls updatePaymentMethod.
			lastPaymentMethodCode = PreferenceStore.instance().getInt("latest_pay_method", -1);
		} catch (Exception e) {
			AppLog.sendExceptionToGA(e);
		}
		return view;
	}

	/**
	 * The picker is started through the host activity's startActivityForResult, so its result goes
	 * to the activity first. This fragment's onActivityResult sees it only if the activity passes
	 * it on.
	 */
	private static final int PAYMENT_PICK_REQUEST_CODE = 1021;

	/**
	 * Shows the payment buttons for the last used payment method: -1 none, 0 card on file, 1 Google Pay, 2 PayPal.
	 */
	private void updatePaymentMethod(int methodCode) {
		try {
			// The stored method is used only for a logged-in user with the remember switch on.
			// Within that case a free order hides the payment rows entirely. Code -1 or 0 with a
			// stored card shows the card, 2 shows PayPal and 1 shows Google Pay. Otherwise the
			// Google Pay checkout container shows when Google Pay is ready, and the plain checkout
			// button shows when it is not.
			if (AccountManager.hasLogin() && AccountManager.getRememberSwitchValue()) {
				if (isFreeOrder()) {
					setContinueButtonVisible(true);
					setGooglePayButtonVisible(false);
					setPayPalButtonVisible(false);
					setCheckoutContainerVisible(false);

					paymentContainer.setVisibility(View.GONE);
					paymentContainerBottom.setVisibility(View.GONE);
					selectedPaymentMethod = null;

				} else if ((methodCode == 0 || methodCode == -1) && !TextUtils.isEmpty(AccountManager.getCCNumber())) {
					paymentMethodImage.setVisibility(View.VISIBLE);
					paymentMethodImage.setBackground(PurpleRainApp.getLastInstance().getResources().getDrawable(R.drawable.icon_visa_card));
					setContinueButtonVisible(true);
					setGooglePayButtonVisible(false);
					setPayPalButtonVisible(false);
					setCheckoutContainerVisible(false);

					String endingInStr = LocaleHelper.getString(R.string.TXT_PAYMENT_VISA_ENDING_IN) + " " + AccountManager.getCCNumber();
					paymentMethodText.setText(endingInStr);
					paymentMethodText.setTextColor(PurpleRainApp.getLastInstance().getResources().getColor(R.color.color_order_detail_common));
					selectedPaymentMethod = payment.PaymentMethod.CREDIT_CARD;
				} else if (methodCode == 2) {
					paymentMethodImage.setVisibility(View.VISIBLE);
					paymentMethodImage.setBackground(PurpleRainApp.getLastInstance().getResources().getDrawable(R.drawable.icon_paypal));
					setContinueButtonVisible(false);
					setGooglePayButtonVisible(false);
					setPayPalButtonVisible(true);
					setCheckoutContainerVisible(false);

					paymentMethodText.setText(R.string.TXT_PAYPAL_NAME);
					selectedPaymentMethod = payment.PaymentMethod.PAYPAL;
				} else if (methodCode == 1) {
					paymentMethodImage.setVisibility(View.VISIBLE);
					paymentMethodImage.setBackground(PurpleRainApp.getLastInstance().getResources().getDrawable(R.drawable.icon_google_pay));
					setContinueButtonVisible(false);
					setGooglePayButtonVisible(true);
					setPayPalButtonVisible(false);
					setCheckoutContainerVisible(false);

					paymentMethodText.setText(R.string.Google_Pay);
					selectedPaymentMethod = payment.PaymentMethod.GOOGLE_PAY;
				} else if (PurpleRainApp.getLastInstance().isGooglePayReady()) {
					paymentMethodImage.setVisibility(View.VISIBLE);
					paymentMethodImage.setBackground(PurpleRainApp.getLastInstance().getResources().getDrawable(R.drawable.icon_google_pay));
					setContinueButtonVisible(false);
					setGooglePayButtonVisible(false);
					setPayPalButtonVisible(false);
					setCheckoutContainerVisible(true);

					paymentMethodText.setText(R.string.Google_Pay);
				} else {
					setContinueButtonVisible(true);
					setGooglePayButtonVisible(false);
					setPayPalButtonVisible(false);
					setCheckoutContainerVisible(false);
					if (!isFreeOrder()) {
						continueLabel.setText(R.string.common_checkout);
					}
					selectedPaymentMethod = null;
				}
			} else {
				if (isFreeOrder()) {
					setContinueButtonVisible(true);
					setGooglePayButtonVisible(false);
					setPayPalButtonVisible(false);
					setCheckoutContainerVisible(false);
					if (!isFreeOrder()) {
						continueLabel.setText(R.string.TXT_ADD_PAYMENT_METHOD);
					}
					paymentContainer.setVisibility(View.GONE);
					paymentContainerBottom.setVisibility(View.GONE);
					selectedPaymentMethod = null;
				} else if (PurpleRainApp.getLastInstance().isGooglePayReady()) {
					paymentMethodImage.setVisibility(View.VISIBLE);
					paymentMethodImage.setBackground(PurpleRainApp.getLastInstance().getResources().getDrawable(R.drawable.icon_google_pay));
					setContinueButtonVisible(false);
					setGooglePayButtonVisible(false);
					setPayPalButtonVisible(false);
					setCheckoutContainerVisible(true);

					paymentMethodText.setText(R.string.Google_Pay);
				} else {
					setContinueButtonVisible(true);
					setGooglePayButtonVisible(false);
					setPayPalButtonVisible(false);
					setCheckoutContainerVisible(false);
					if (!isFreeOrder()) {
						continueLabel.setText(R.string.TXT_ADD_PAYMENT_METHOD);
					}
					selectedPaymentMethod = null;
				}
			}
		} catch (Exception e) {
			// Exceptions are only logged, for example when called before onCreateView has set the
			// views.
			AppLog.error(e.toString());
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the picker's request code is handled. A missing intent or a missing
		// "payment_method" extra leaves the current selection untouched. Each case sets the same
		// button set and stored code that updatePaymentMethod uses, so a later quote shows the
		// same state.
		switch (requestCode) {
		case PAYMENT_PICK_REQUEST_CODE:
			if (data == null || data.getSerializableExtra("payment_method") == null) break;
			selectedPaymentMethod = (payment.PaymentMethod) data.getExtras().getSerializable("payment_method");
			switch (selectedPaymentMethod) {
			case CREDIT_CARD:
				paymentMethodImage.setVisibility(View.VISIBLE);
				paymentMethodImage.setBackground(PurpleRainApp.getLastInstance().getResources().getDrawable(R.drawable.icon_visa_card));
				setCheckoutContainerVisible(false);
				setContinueButtonVisible(true);
				setPayPalButtonVisible(false);
				setGooglePayButtonVisible(false);
				if (!TextUtils.isEmpty(AccountManager.getCCNumber())) {
					String endingInStr = LocaleHelper.getString(R.string.TXT_PAYMENT_VISA_ENDING_IN) + " " + AccountManager.getCCNumber();
					paymentMethodText.setText(endingInStr);
				}
				lockImage.setVisibility(View.VISIBLE);
				lastPaymentMethodCode = 0;
				break;
			case PAYPAL:
				paymentMethodImage.setVisibility(View.VISIBLE);
				paymentMethodImage.setBackground(PurpleRainApp.getLastInstance().getResources().getDrawable(R.drawable.icon_paypal));
				paymentMethodText.setText(R.string.TXT_PAYPAL_NAME);
				setCheckoutContainerVisible(false);
				setPayPalButtonVisible(true);
				setGooglePayButtonVisible(false);
				setContinueButtonVisible(false);
				lastPaymentMethodCode = 2;
				break;
			case GOOGLE_PAY:
				paymentMethodImage.setVisibility(View.VISIBLE);
				paymentMethodImage.setBackground(PurpleRainApp.getLastInstance().getResources().getDrawable(R.drawable.icon_google_pay));
				paymentMethodText.setText(R.string.Google_Pay);
				setCheckoutContainerVisible(false);
				setGooglePayButtonVisible(true);
				setPayPalButtonVisible(false);
				setContinueButtonVisible(false);
				lastPaymentMethodCode = 1;
				break;
			// Any other method resets to "add payment method", with the icon hidden, the lock
			// hidden and code -1.
			default:
				paymentMethodImage.setVisibility(View.VISIBLE);
				paymentMethodImage.setBackground(PurpleRainApp.getLastInstance().getResources().getDrawable(R.drawable.icon_visa_card));
				paymentMethodImage.setVisibility(View.INVISIBLE);
				setCheckoutContainerVisible(false);
				setContinueButtonVisible(true);
				setPayPalButtonVisible(false);
				setGooglePayButtonVisible(false);
				continueLabel.setText(R.string.TXT_ADD_PAYMENT_METHOD);
				lockImage.setVisibility(View.GONE);
				lastPaymentMethodCode = -1;
				break;
			}
			break;
		}
	}

	/**
	 * Follows the same login, free-order and remember-switch rules as the continue button, but
	 * never falls back to the picker. Nothing happens when the user is logged out, or when the
	 * remember switch is off or no method is selected on a paid order.
	 */
	private void checkoutWithSavedPayment() {
		if (AccountManager.hasLogin()) {
			if (isFreeOrder()) {
				if (continueFrame != null) {
					continueFrame.setEnabled(false);
				}

				checkoutWithCreditCard();

				if (continueFrame != null) {
					continueFrame.setEnabled(true);
				}
			} else {
				ScreenTracker.getInstance().setCurrentScreen(ScreenTracker.Screen.INDEX_PAYMENT);
				app.media.AnalyticsTracker.sendView(getActivity(), "and_payment");
				app.media.AnalyticsTracker.sendView(getActivity(), "com_payment");

				if (AccountManager.getRememberSwitchValue() && selectedPaymentMethod != null) {
					PreferenceStore.instance().putInt(0, "latest_pay_method");

					if (continueFrame != null) {
						continueFrame.setEnabled(false);
					}

					checkoutWithCreditCard();

					if (continueFrame != null) {
						continueFrame.setEnabled(true);
					}
				}
			}
		}
	}

	/**
	 * Sends the current summary and selection so the picker can show totals and mark the method
	 * already in use.
	 */
	private void openPaymentPicker() {
		Intent intent = new Intent(getActivity(), BPaymentActivity.class);
		intent.putExtra("OrderSummary", this.orderSummary);
		intent.putExtra("payment_method", selectedPaymentMethod);
		getActivity().startActivityForResult(intent, PAYMENT_PICK_REQUEST_CODE);

		getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.no_animation);
	}

	/**
	 * Opens the payment screen for PayPal with the "from_b" flag. It is started without a result
	 * code, so nothing comes back to onActivityResult.
	 */
	private void openPaymentActivity() {
		Intent intent = new Intent(getActivity(), PaymentActivity.class);
		intent.putExtra("OrderSummary", this.orderSummary);
		intent.putExtra("from_b", true);
		getActivity().startActivity(intent);
		
		getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.no_animation);
	}

	private void hidePromoBanner() {
		bannerLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Showing the continue button also hides the PayPal and Google Pay buttons. Hiding it touches
	 * only the continue views. updatePaymentMethod and onActivityResult call this together with
	 * the PayPal and Google Pay setters. Where all three are hidden,
	 * setCheckoutContainerVisible(true) shows the checkout container instead.
	 */
	private void setContinueButtonVisible(boolean visible) {
		if (visible) {
			continueFrame.setVisibility(visible ? View.VISIBLE : View.GONE);
			continueButton.setVisibility(visible ? View.VISIBLE : View.GONE);
			payPalButton.setVisibility(visible ? View.GONE : View.VISIBLE);
			googlePayButton.setVisibility(visible ? View.GONE : View.VISIBLE);
			googlePayContainer.setVisibility(visible ? View.GONE : View.VISIBLE);
		} else {
			continueFrame.setVisibility(visible ? View.VISIBLE : View.GONE);
			continueButton.setVisibility(!visible ? View.GONE : View.VISIBLE);
		}
	}
	
	/**
	 * Showing PayPal hides continue and Google Pay. Hiding it touches only the PayPal button.
	 */
	private void setPayPalButtonVisible(boolean visible) {
		if (visible) {
			payPalButton.setVisibility(visible ? View.VISIBLE : View.GONE);
			continueFrame.setVisibility(visible ? View.GONE : View.VISIBLE);
			continueButton.setVisibility(visible ? View.GONE : View.VISIBLE);
			googlePayButton.setVisibility(visible ? View.GONE : View.VISIBLE);
			googlePayContainer.setVisibility(visible ? View.GONE : View.VISIBLE);
		} else {
			payPalButton.setVisibility(!visible ? View.GONE : View.VISIBLE);
		}
	}
	
	/**
	 * Showing Google Pay hides continue and PayPal. Hiding it removes only the Google Pay button
	 * and its container.
	 */
	private void setGooglePayButtonVisible(boolean visible) {
		if (visible) {
			googlePayButton.setVisibility(visible ? View.VISIBLE : View.GONE);
			googlePayContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
			continueFrame.setVisibility(visible ? View.GONE : View.VISIBLE);
			continueButton.setVisibility(visible ? View.GONE : View.VISIBLE);
			payPalButton.setVisibility(visible ? View.GONE : View.VISIBLE);
		} else {
			googlePayContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
			googlePayButton.setVisibility(!visible ? View.GONE : View.VISIBLE);
		}
		
		if (visible) {
			// A new click listener replaces the old one each time the button is shown. A tap
			// records code 1, shows a progress dialog that cannot be cancelled, and fetches a
			// Braintree token. initBraintree, called with proceed set to true, closes the dialog
			// once readiness is known.
			googlePayButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					PreferenceStore.instance().putInt(1, "latest_pay_method");
					final ProgressDialog dialog = new ProgressDialog(getActivity());
					dialog.setTitle(R.string.TXT_PAYPAL_SUBMITTING);
					dialog.setMessage(LocaleHelper.getString(R.string.TXT_GETTING_HISTORY_MSG));
					dialog.setCancelable(false);
					dialog.show();
					apiclient.ApiClient.request(apiclient.ApiClient.getService(FPApiStores.class).getBtToken(), new ApiObserver<JSONObject>() {
						@Override
						public void onSuccess(JSONObject response_data) {
							String token = response_data.optString("token");
							// The token is used only when the response also has a true result
							// flag. Otherwise the dialog is closed and nothing else happens.
							if (!TextUtils.isEmpty(token) && response_data.optBoolean(HelperMessages.KEY_RESULT)) {
								initBraintree(token, true, dialog);
							} else {
								dialog.dismiss();
							}
						}

						@Override
						public void onFailure(String message) {
							dialog.dismiss();
							// The failure text is wrapped as a JSON object under "message",
							// because that is the shape the activity's payment error dialog takes.
							if (message != null) {
								try {
									((ShoppingCartActivity)getActivity()).showPaymentErrorDialog(new JSONObject().put("message", message), false, false);
								} catch (org.json.JSONException e) {
									AppLog.error(e.toString());
								}
							}
						}

						@Override
						public void onFinish() {
						}
					});
				}
			});
		}
	}

	/**
	 * The checkout container and the payment rows swap: one is visible while the other is gone,
	 * including the top and bottom dividers.
	 */
	private void setCheckoutContainerVisible(boolean visible) {
		if (visible) {
			checkoutContainer.setVisibility(View.VISIBLE);
			checkoutDivider.setVisibility(View.VISIBLE);
			paymentContainer.setVisibility(View.GONE);
			paymentContainerTop.setVisibility(View.GONE);
			paymentContainerBottom.setVisibility(View.GONE);
		} else {
			checkoutContainer.setVisibility(View.GONE);
			checkoutDivider.setVisibility(View.GONE);
			paymentContainer.setVisibility(View.VISIBLE);
			paymentContainerTop.setVisibility(View.VISIBLE);
			paymentContainerBottom.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Same token flow as the Google Pay button, for the button inside the checkout container and
	 * for onNextClicked with Google Pay selected.
	 */
	private void startGooglePayCheckout() {
		PreferenceStore.instance().putInt(1, "latest_pay_method");
		final ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setTitle(R.string.TXT_PAYPAL_SUBMITTING);
		dialog.setMessage(LocaleHelper.getString(R.string.TXT_GETTING_HISTORY_MSG));
		dialog.setCancelable(false);
		dialog.show();
		apiclient.ApiClient.request(apiclient.ApiClient.getService(FPApiStores.class).getBtToken(), new ApiObserver<JSONObject>() {
			@Override
			public void onSuccess(JSONObject response_data) {
				String token = response_data.optString("token");
				if (!TextUtils.isEmpty(token) && response_data.optBoolean(HelperMessages.KEY_RESULT)) {
					initBraintree(token, true, dialog);
				} else {
					dialog.dismiss();
				}
			}

			@Override
			public void onFailure(String message) {
				dialog.dismiss();
				if (message != null) {
					try {
						((ShoppingCartActivity)getActivity()).showPaymentErrorDialog(new JSONObject().put("message", message), false, false);
					} catch (org.json.JSONException e) {
						AppLog.error(e.toString());
					}
				}
			}

			@Override
			public void onFinish() {
			}
		});
	}

	private void initGooglePayButton() {
		// Fetches a token with proceed set to false and no dialog, so Braintree and readiness are
		// set up ahead of time. Failures are ignored.
		apiclient.ApiClient.request(apiclient.ApiClient.getService(FPApiStores.class).getBtToken(), new ApiObserver<JSONObject>() {
			@Override
			public void onSuccess(JSONObject response_data) {
				app.log.Logger.d("ShoppingCartFragment", "initGooglePayButton: got token on payment screen ");
				if (JsonUtil.optBoolean(response_data, HelperMessages.KEY_RESULT, false) &&
						!TextUtils.isEmpty(response_data.optString("token"))) {
					initBraintree(response_data.optString("token"), false, null);
				}
			}

			@Override
			public void onFailure(String message) {
			}

			@Override
			public void onFinish() {
			}
		});
	}

	/**
	 * Runs only when a Braintree client exists and the app has device data turned on. A non-null
	 * result is stored on the application object.
	 */
	private void collectDeviceData() {
		if (braintreeClient != null && PurpleRainApp.getLastInstance().isDeviceDataEnabled()) {
			new DataCollector(braintreeClient).collectDeviceData(getActivity(), "YOUR_JALVAFEN_MERCHANT_ID", (deviceData, error) -> {
				if (deviceData != null) {
					PurpleRainApp.getLastInstance().setDeviceData(deviceData);
				}
			});
		}
	}

	/**
	 * Builds new Braintree and Google Pay clients for the given token, replacing any earlier ones.
	 * The checkout type, reference and print type are read from the host activity here, once, and
	 * then used by the success listener. The casts need the host to be a ShoppingCartActivity.
	 */
	private void initBraintree(final String clientToken, final boolean proceed, final ProgressDialog dialog) {
		braintreeClient = new BraintreeClient(getActivity(), clientToken);
		googlePayClient = new GooglePayClient(getActivity(), braintreeClient);
		final CheckoutFactory.CheckoutType checkoutMode = ((ShoppingCartActivity)getActivity()).checkoutMode;
		final String pageSource = ((ShoppingCartActivity)getActivity()).checkoutReference;
		final ProductType productFlow = ((ShoppingCartActivity)getActivity()).printType;
		googlePayClient.setListener(new GooglePayListener() {

			@Override
			public void onGooglePaySuccess(PaymentMethodNonce paymentMethodNonce) {
				if (getActivity() != null && getActivity() instanceof BasePaymentActivity) {
					((BasePaymentActivity) getActivity()).showConnectingProgress();
				}
				
				// Pays with the Google Pay nonce. The four card fields are empty strings, because
				// the nonce stands in for card details.
				CheckoutFactory.getCheckoutFactory(checkoutMode).payWithNonce(((ShoppingCartActivity)getActivity()), "", "", "", "", pageSource,
						paymentMethodNonce, false, productFlow, payment.PaymentMethod.GOOGLE_PAY, false, false, null, null);
			}

			@Override
			public void onGooglePayFailure(Exception error) {
				error.printStackTrace();
			}
		});

		// The dialog is dismissed whether or not Google Pay is ready. The payment request
		// is made only when the user asked to proceed.
		// A token that Braintree cannot read arrives here as an error with isReadyToPay false.
		googlePayClient.isReadyToPay(getActivity(), new GooglePayIsReadyToPayCallback() {
			@Override
			public void onResult(boolean isReadyToPay, Exception error) {
				try {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (isReadyToPay) {
					if (proceed) {
						requestGooglePayment();
					}
				} else {
					app.log.Logger.d("ShoppingCartFragment", "onComplete: google pay error ");
				}
			}
		});
		// Device data collection starts right away and does not wait for the readiness callback.
		collectDeviceData();
	}

	private void requestGooglePayment() {
		// Java's float-to-string conversion gives the price text. For example, 12.5f gives "12.5"
		// and 19.99f gives "19.99". The currency comes from the locale and the total is marked as
		// final.
		float totalAmount = orderSummary.grandtotal;
		String s = "" + totalAmount;

		GooglePayRequest googlePaymentRequest = new GooglePayRequest();
		googlePaymentRequest.setTransactionInfo(TransactionInfo.newBuilder()
						.setTotalPrice(s)
						.setTotalPriceStatus(WalletConstants.TOTAL_PRICE_STATUS_FINAL)
						.setCurrencyCode(LocaleHelper.getCurrencyCode())
						.build());
		googlePayClient.requestPayment(getActivity(), googlePaymentRequest);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Installs the hidden promo gesture only when the host is an FBYActivity whose toolbar has
		// the subtitle view.
		if (getActivity() != null && getActivity() instanceof FBYActivity) {
			Toolbar toolBar = ((FBYActivity) getActivity()).getmToolbar();
			if (toolBar != null) {
				TextView v = toolBar.findViewById(R.id.home_subtitle);
				if (v != null) {
					// Five taps on the subtitle within 30 seconds reveal the promo code field.
					v.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							long currentTimestamp = System.currentTimeMillis();
							// A new window starts on the first tap, or when more than 30 seconds
							// have passed since the window's first tap, not since the last tap.
							// For example, taps at 0, 5, 10, 15 and 20 seconds reach 5 and show
							// the field. A tap at 35 seconds after a window that started at 0
							// starts over at 1.
							if (promoTapCount <= 0 || currentTimestamp - promoTapTimestamp > 30000) {
								promoTapTimestamp = currentTimestamp;
								promoTapCount = 0;
							}

							if (currentTimestamp - promoTapTimestamp < 30000) {
								if (++promoTapCount >= 5) {
									// The static flag keeps the field visible after this screen,
									// because onResume checks it before the remote toggle.
									PurpleRainApp.showPromoCode = true;
									promoContainer.setVisibility(View.VISIBLE);
								}
							}
						}
					});
				}
			}
		}
	}

	private void selectStandardShipping() {
		// "stdship" and "expship" are the two shipping values kept on the Cart. refreshCart,
		// resolveSelectionConflict, syncUpsellSelections and updateOrderSummaryViews read them
		// back.
		Cart.getInstance().setShippingMethod("stdship");
	}

	private void selectExpeditedShipping() {
		Cart.getInstance().setShippingMethod("expship");
	}

	/**
	 * Checks run in order: the network, then a pending reload, then an empty cart or missing
	 * address, and only then the payment choice. A pending reload only starts a new quote, so the
	 * user has to tap Next again after it finishes. An empty cart or missing address closes the
	 * screen.
	 */
	protected void onNextClicked() {
		try {
			if (!WebUtils.isNetworkAvailable(getActivity())) {
				needsReload = true;
				CompatToast.makeText(getActivity(), R.string.DLG_TEXT_NETWORK_ERROR, Toast.LENGTH_LONG).show();		
				return;
			}
			
			if (needsReload) {
				refreshQuote(false);
				return;
			}

			try {
				if (Cart.getInstance().getCount() == 0 || Cart.getInstance().shippingAddress == null) {
					getActivity().finish();
					return;
				}
			} catch (Exception e) {
				AppLog.error(e.toString());
			}

			if (isFreeOrder()) {
				checkoutWithCreditCard();
			} else {
				// A paid order follows the selected method: saved card, Google Pay token flow,
				// PayPal screen, or the picker when nothing is selected.
				if (selectedPaymentMethod == payment.PaymentMethod.CREDIT_CARD) {
					checkoutWithSavedPayment();
				} else if (selectedPaymentMethod == payment.PaymentMethod.GOOGLE_PAY) {
					startGooglePayCheckout();
				} else if (selectedPaymentMethod == payment.PaymentMethod.PAYPAL) {
						app.media.AnalyticsTracker.sendEvent(getActivity(), AShoppingCartFragment.class.getName(), "PayPal", "enter", 1L);
						PreferenceStore.instance().putInt(2, "latest_pay_method");
						openPaymentActivity();
				} else {
					openPaymentPicker();
				}
			}
		} catch (Exception e) {
			AppLog.sendExceptionToGA(e);
		}
	}

	/**
	 * Uses the same guards as onNextClicked, and the argument is not read. A logged-in user with a
	 * grand total under 0.001 has the host activity submit the card payment directly. Otherwise
	 * the payment screen opens. A logged-out user goes to sign-in, with page 1 selected and the
	 * payment screen as the page to forward to.
	 */
	protected void proceedToPayment(boolean isDummyPayment) {
		if (!WebUtils.isNetworkAvailable(getActivity())) {
			needsReload = true;
			CompatToast.makeText(getActivity(), R.string.DLG_TEXT_NETWORK_ERROR, Toast.LENGTH_LONG).show();
			return;
		}

		if (needsReload) {
			refreshQuote(false);
			return;
		}

		try {
			if (Cart.getInstance().getCount() == 0 || Cart.getInstance().shippingAddress == null) {
				getActivity().finish();
				return;
			}
		} catch (Exception e) {
		}

		if (AccountManager.hasLogin()) {
			if (orderSummary.grandtotal < 0.001f) {
				if (getActivity() instanceof ShoppingCartActivity) {
					((ShoppingCartActivity) getActivity()).submitCreditCardPayment();
				}
			} else {
				Intent intent = new Intent(getActivity(), PaymentActivity.class);
				intent.putExtra("OrderSummary", this.orderSummary);
				intent.addCategory("android.intent.category.DEFAULT");
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.no_animation);
			}

		} else {
			Bundle b = new Bundle();
			b.putInt("SelectPage", 1);
			Intent i = new Intent(getActivity(), SigninActivity.class);
			// The forward page is the payment screen's class name with the "com.alnoro.jallator."
			// package prefix removed, which leaves a path relative to that package.
			i.putExtra("ForwardPage", PaymentActivity.class.getName().replace("com.alnoro.jallator.", ""));
			i.putExtras(b);
			i.addCategory(Intent.CATEGORY_DEFAULT);
			startActivity(i);
			getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.no_animation);
		}

	}

	/**
	 * Adds up the unit counts of every size of every item. It returns false for an empty list, and
	 * also for items whose sizes all have a count of zero. For example, two items with no units
	 * give itemCount 0 and false.
	 */
	private boolean hasCartItems() {
		List<Cart.CartItem> items = Cart.getInstance().getItems();

		int itemCount = 0;
		for (int i = 0; i < items.size(); i++) {
			Cart.CartItem item = items.get(i);
			for (String opcode : item.getSizes()) {
				itemCount += item.getSizeCount(opcode);
			}
		}

		if (items.size() == 0 || itemCount == 0) {
			return false;
		}

		return true;
	}

	@Override
	public void onResume() {

        try {
            // Reloads the saved cart before anything reads it, so the refreshCart call below
            // quotes the current contents.
            Cart.getInstance().loadCartState();

            if (promoContainer != null) {
                // The hidden-gesture flag wins over the remote promo toggle. Without the flag, the
                // container follows the toggle.
                if (PurpleRainApp.showPromoCode) {
                    promoContainer.setVisibility(View.VISIBLE);
                } else {
                    promoContainer.setVisibility(RemoteConfig.getTogglePromoCode() ? View.VISIBLE : View.GONE);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
		// The refresh runs before super.onResume, inside the same resume pass.
		refreshCart();

		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	public void refreshCart() {
		try {
			if (hasCartItems()) {
				// Puts the shipping method back in a known form: "expship" stays expedited, and
				// any other value, including none, becomes "stdship". Then the address, the local
				// summary and a new quote follow.
				if ("expship".equals(Cart.getInstance().shippingMethod)) {
					try {
						selectExpeditedShipping();
					} catch (Exception e) {
					}
				} else {
					selectStandardShipping();
				}
				refreshShippingAddress();
				refreshOrderSummary();

				refreshQuote(false);
			} else {
				noProductsText.setVisibility(View.VISIBLE);
				cartTopLayout.setVisibility(View.GONE);
				noProductsText.setText(LocaleHelper.getString(R.string.empty_shopping_cart));
			}
		} catch (Exception e) {
			AppLog.sendExceptionToGA(e);
		}
	}

	/**
	 * The payload is cleared so that getOrderPayload builds a new one for the next quote.
	 */
	public void refreshQuote(boolean cleanPendings) {
		// Turns on the loading spinners. They are turned off by onQuoteFinished on failure or by
		// handleOrderResponse on success.
		setCheckoutLoading(true);
		orderPayload = null;

		requestQuote(cleanPendings);
	}
	
	/**
	 * Like refreshQuote, but without spinners. It disables the checkout buttons, the menu item and
	 * every upsell switch. setCheckoutLoading(false) enables them again when the quote is handled.
	 */
	public void disableCheckoutButtons(boolean cleanPendings) {
		if (nextMenuItem != null) {
			nextMenuItem.setEnabled(false);
		}
		continueFrame.setEnabled(false);
		continueButton.setEnabled(false);
		googlePayButton.setEnabled(false);
		
		if (null != upsellItemViews && upsellItemViews.size() > 0) {
			for (LinearLayout lineItemLayout : upsellItemViews.values()) {
				CompoundButton chkbox = lineItemLayout.findViewById(R.id.chkUpsell);
				chkbox.setEnabled(false);
			}
		}
				
		orderPayload = null;

		requestQuote(cleanPendings);
	}
	
	/**
	 * Sends the cart to the server for a price quote. The answer goes to onQuoteResponse and
	 * onQuoteFinished; a failed quote goes to onQuoteFailed, onQuoteError with the server's error
	 * code, and onQuoteFinished with the server's title and message.
	 */
	public void requestQuote(final boolean cleanPendings) {
		try {
			// Sends the account email and the cached payload. An exception while building the
			// payload or sending the request turns loading off and is reported.
			ApiClient.getPrice(AccountManager.getEmail(), getOrderPayload().data, new ApiClient.ApiCallback() {
				@Override
				public void onSuccess(JSONObject result) {
					onQuoteResponse(result);
					// A successful quote always passes promo status 0 and no title or message.
					onQuoteFinished(true, 0, null, null, cleanPendings);
				}

				@Override
				public void onError(JSONObject error) {
					onQuoteFailed(false);
					// A null error body marks a reload and finishes with no message, so no dialog
					// appears.
					if (error == null) {
						onQuoteFinished(false, 0, null, null, cleanPendings);
						return;
					}
					onQuoteError(error.optInt("error"));
					onQuoteFinished(false, 0, error.optString("title"), error.optString("message"), cleanPendings);
				}
			});
		} catch (Exception e) {
			setCheckoutLoading(false);
			AppLog.sendExceptionToGA(e);
		}
	}

	public Cart.ExportResult getOrderPayload() {
		// Built from the Cart for the current productFlow and kept until refreshQuote or
		// disableCheckoutButtons clears it.
		if (orderPayload == null) {
			orderPayload = Cart.getInstance().buildCartJson(productFlow);
		}
		return orderPayload;
	}

	public void onQuoteError(int errorCode) {
		// Error 11 resets every item's upload, then reopens the upload progress screen. Error 26 restores the default promo label when there is no referral
		// invite code.
		if (errorCode == 11) {
			startUploadProgress();
		} else if (errorCode == 26) {
			if (promoCodeText != null && TextUtils.isEmpty(AccountManager.getRefInviteCode())) {
				promoCodeText.setText(R.string.str_shoppingcart_promo_code);
			}
		}
	}

	/**
	 * go to start upload project screen
	 */
	protected void startUploadProgress() {
		try {
			// Every item's upload is reset and the upload progress screen opens again.
			if (getActivity() != null) {
				CartUploader.reUploadAppCart(getActivity(), false, false);
			}
		} catch (Exception e) {
			AppLog.log(e.toString());
		}
	}

	public void onQuoteFinished(boolean bSucc, int promoCodeStatus, String title, String msg, boolean cleanPendings) {
		// Once the fragment is detached, only the loading state is cleared.
		if (getActivity() == null) {
			setCheckoutLoading(false);
			return;
		}
		if (bSucc) {
				// Both branches handle the order. The account update request is sent only when
				// there is no referral invite code.
				if (!TextUtils.isEmpty(AccountManager.getRefInviteCode())) {
					handleOrderResponse(title, msg, cleanPendings);
				} else {
					AccountManager.requestUpdate();
					handleOrderResponse(title, msg, cleanPendings);
				}
		} else {
			// A failed quote ends loading and shows a dialog only for a non-empty message.
			setCheckoutLoading(false);
			if (msg != null && !msg.isEmpty()) {
				showErrorDialog(title, msg);
			}
		}
	}

	private void handleOrderResponse(String title, String msg, boolean cleanPendings) {
		// The server's upsell results are copied into the Cart first, so the conflict check
		// compares them with the current shipping method. When that check starts a new quote it
		// returns true, and this pass stops with the spinners still on for that quote.
		syncCartFromOrder();
		if (resolveSelectionConflict()) {
			return;
		}
		setCheckoutLoading(false);
		// Update views after received the order response.
		updateOrderSummaryViews();

		if (needsReload) {
			needsReload = false;
		}

		if (msg != null && !msg.isEmpty()) {
			showErrorDialog(title, msg);
		}

		// The matte finish dialog is shown once per account, remembered under the account email
		// followed by "select_matte_finish".
		if (matteFinishInfo.showMatteFinish && !PreferenceStore.instance().getBoolean(AccountManager.getEmail() + "select_matte_finish", false)) {
			showMatteFinishDialog();
			PreferenceStore.instance().putBoolean(AccountManager.getEmail() + "select_matte_finish", true);
		}

		// cleanPendings moves straight on to payment once the fresh quote is shown.
		if (cleanPendings) {
			proceedToPayment(true);
		}
	}

	private void showErrorDialog(String title, String msg) {
		// Falls back to the generic cart error title when the server sends none. The dialog cannot
		// be cancelled and closes only through OK.
		new AlertDialog.Builder(getActivity())
				.setTitle(TextUtils.isEmpty(title) ? LocaleHelper.getString(R.string.DLG_TITLE_CART_ERROR) : title)
				.setMessage(msg)
				.setPositiveButton(R.string.TXT_OK,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).setCancelable(false).create().show();
	}

	/**
	 * Brings the Cart's shipping method in line with the server's shipping upsells. Returns true
	 * when it changed the method and started a new quote. For example, the cart has "expship" but
	 * the quote has no selectable shipping upsell, so it switches to standard and quotes again. A
	 * selected shipping upsell with a standard cart switches to expedited. Each change is followed
	 * by one more quote, and that quote matches.
	 */
	private boolean resolveSelectionConflict() {
		if (orderSummary.upsellingsArray != null) {
			boolean bFoundShipper = false;
			boolean bFoundSelectedShipper = false;

			for (CartSummary.UpSellingCell showItem : orderSummary.upsellingsArray) {
				if (isShippingOption(showItem) && showItem.selectable) {
					bFoundShipper = true;
					if (showItem.selected) {
						bFoundSelectedShipper = true;
					}
				}
			}

			if (!bFoundShipper && "expship".equals(Cart.getInstance().shippingMethod)) {
				// need reset upgrade selection.
				selectStandardShipping();
				refreshQuote(false);
				return true;
			} else if (bFoundSelectedShipper && !"expship".equals(Cart.getInstance().shippingMethod)) {
				selectExpeditedShipping();
				refreshQuote(false);
				return true;
			} else if (!bFoundSelectedShipper && !"stdship".equals(Cart.getInstance().shippingMethod)) {
				selectStandardShipping();
				refreshQuote(false);
				return true;
			}
		}
		return false;
	}

	/**
	 * Only marks that a reload is needed. The argument is not read.
	 */
	public void onQuoteFailed(boolean success) {
		needsReload = true;
	}

	public void onQuoteResponse(JSONObject response_data) {
		// Fills orderSummary from the server answer. When the matte finish upsell is missing, the
		// earlier matte values stay as they were.
		CartSummary.convertResponseToOrderInfo(response_data, orderSummary);
		for (CartSummary.UpSellingCell item : orderSummary.upsellingsArray) {
			if (item.key.equalsIgnoreCase("upgrade_matte_finish")) {
				matteFinishInfo.matteFinishDesc = item.alertessage;
				matteFinishInfo.matteFinishTitle = item.alertTitle;

				matteFinishInfo.showMatteFinish = !TextUtils.isEmpty(matteFinishInfo.matteFinishTitle) || !TextUtils.isEmpty(matteFinishInfo.matteFinishDesc);
				break;
			}
		}
		// Free orders hide the payment rows. Any other total shows them before the stored method's
		// buttons are applied.
		if (isFreeOrder() && paymentContainer != null) {
			paymentContainer.setVisibility(View.GONE);
			paymentContainerTop.setVisibility(View.GONE);
			paymentContainerBottom.setVisibility(View.GONE);
		} else {
			paymentContainer.setVisibility(View.VISIBLE);
			paymentContainerTop.setVisibility(View.VISIBLE);
			paymentContainerBottom.setVisibility(View.VISIBLE);
		}
		// The stored code is applied after every quote, because free-order status and Google Pay
		// readiness can change between quotes.
		updatePaymentMethod(lastPaymentMethodCode);
	}

	private void setViewVisible(int id, boolean isVisible) {
		// These view helpers log and do nothing when the fragment has no view.
		if (getView() == null) {
			app.log.Logger.e(AShoppingCartFragment.class.getSimpleName(), "hold: view == null");
			return;
		}
		getView().findViewById(id).setVisibility(isVisible ? View.VISIBLE : View.GONE);
	}

	private void setTextById(int id, String text) {
		if (getView() == null) {
			app.log.Logger.e(AShoppingCartFragment.class.getSimpleName(), "hold: view == null");
			return;
		}
		TextView tv = getView().findViewById(id);
		tv.setText(text);
	}

	/**
	 * Same as setTextById, but an exception from a missing or wrong view is printed instead of
	 * thrown.
	 */
	private void setTextByIdSafe(int id, String text) {
		if (getView() == null) {
			app.log.Logger.e(AShoppingCartFragment.class.getSimpleName(), "hold: view == null");
			return;
		}
		try {
			TextView tv = getView().findViewById(id);
			tv.setText(text);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hides the original price when it equals the text now shown in the price view. Otherwise it
	 * shows the original struck through. For example, shipping shown as "5.99" with original
	 * "5.99" hides the original. Shown as "0.00" with original "5.99", the struck "5.99" appears.
	 */
	private void updateStrikeText(int viewId, int textViewId, String text) {
		if (getView() == null) {
			app.log.Logger.e(AShoppingCartFragment.class.getSimpleName(), "hold: view == null");
			return;
		}
		if (((TextView) getView().findViewById(textViewId)).getText().toString().compareTo(text) == 0) {
			getView().findViewById(viewId).setVisibility(View.INVISIBLE);
		} else {
			TextView tv = getView().findViewById(viewId);
			if (tv != null) {
				tv.setText(text);
				tv.setPaintFlags(tv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			}
		}
	}

	/**
	 * Rebuilds the cart line items and the local subtotal from the cart contents.
	 */
	private void refreshOrderSummary() {

		String opcode_cart_item = null;
		int i;
		float subtotal = 0;

		if (getView() == null) {
			app.log.Logger.e(AShoppingCartFragment.class.getSimpleName(), "hold: view == null");
			return;
		}
		// Free print credits of the account. Each cart item uses at most one credit, for its
		// default-size units.
		int ndummy = AccountManager.getFreeCount();
		orderSummary.items_map.clear();
		// Bit 1 marks sizes that are not easels and bit 2 marks easel sizes, so 3 means the cart
		// has both. showShippingAlert only reacts to 3.
		orderSummary.cartType = 0;

		// Counts default-size units that are charged and not covered by a credit. A positive value
		// shows the exceed label below.
		int base = 0;

		try {

			LinearLayout cartItemsAndTotalLayout = getView().findViewById(R.id.cart_items_datail);
			if (cartItemsAndTotalLayout != null) {
				// The old rows are removed and the map is cleared just after, so every row is
				// inflated again below.
				cartItemsAndTotalLayout.removeAllViews();
			}

		} catch (Exception e) {
		}

		cartItemRows.clear();

		// Update base on order items
		List<Cart.CartItem> items = Cart.getInstance().getItems();

		for (Cart.CartItem item : items) {
			for (UpsellSizeCatalog.UpsellSizeDescription pt : productTypes) {
				opcode_cart_item = pt.sizeName;
				int quantity = item.getSizeCount(opcode_cart_item);
				if (quantity <= 0) {
					continue;
				}
				if (UpsellSizeCatalog.isEaselType(opcode_cart_item)) {
					orderSummary.cartType |= 2;
				} else {
					orderSummary.cartType |= 1;
				}
				String defautOpcode = SizeTypesHelper.sharedController().getSelectedSize().sizeName;

				// Example with 2 credits: item A with 3 default-size units puts 1 in the "Free"
				// line and 2 in the paid line, leaving 1 credit. Item B with 1 unit adds 1 to the
				// "Free" line, now 2, and nothing to the paid line, leaving 0 credits. The
				// continue skips the charged-unit count, so credited items never add to base.
				if (opcode_cart_item.compareToIgnoreCase(defautOpcode) == 0 && ndummy > 0) {
					// we have free credit, update freemium first!!
					if (orderSummary.items_map.containsKey("Free" + opcode_cart_item)) {
						CartSummaryItem line = orderSummary.items_map.get("Free" + opcode_cart_item);
						line.item_count++;
						orderSummary.items_map.put("Free" + opcode_cart_item, line);
					} else {
						CartSummaryItem line = new CartSummaryItem();
						line.item_size_mainkey = opcode_cart_item;
						line.item_count = 1;
						line.item_free_type = true;
						orderSummary.items_map.put("Free" + opcode_cart_item, line);
					}

					// check if we have extra items.
					if (orderSummary.items_map.containsKey(opcode_cart_item)) {
						quantity--;
						if (quantity > 0) {
							CartSummaryItem line = orderSummary.items_map.get(opcode_cart_item);
							line.item_count += quantity;
							orderSummary.items_map.put(opcode_cart_item, line);
						}
					} else {
						quantity--;
						if (quantity > 0) {
							CartSummaryItem line = new CartSummaryItem();
							line.item_size_mainkey = opcode_cart_item;
							line.item_count = quantity;
							orderSummary.items_map.put(opcode_cart_item, line);
						}

					}
					ndummy--;
					continue;
				}

				if (quantity > 0) {
					if (opcode_cart_item.compareToIgnoreCase(defautOpcode) == 0) {
						base += quantity;
					}

					if (orderSummary.items_map.containsKey(opcode_cart_item)) {
						CartSummaryItem line = orderSummary.items_map.get(opcode_cart_item);
						line.item_count += quantity;
					} else {
						CartSummaryItem line = new CartSummaryItem();
						line.item_size_mainkey = opcode_cart_item;
						line.item_count = quantity;
						orderSummary.items_map.put(opcode_cart_item, line);
					}
				}
			}
		}

		// Prices come from remote config for each size. For each paid line, amount = price ×
		// count, and the subtotal sums them. For example, 2 units at 0.29 give 0.58. "Free" lines
		// get no price and add nothing.
		for (UpsellSizeCatalog.UpsellSizeDescription pt : productTypes) {
			opcode_cart_item = pt.sizeName;
			float price = RemoteConfig.getSinglePrice(opcode_cart_item);
			if (orderSummary.items_map.containsKey(opcode_cart_item)) {
				CartSummaryItem line = orderSummary.items_map.get(opcode_cart_item);
				line.item_price = price;
				line.item_price_org = price;
				line.item_amout_org = line.item_price_org * line.item_count;
				line.item_amount = line.item_amout_org;
				subtotal += line.item_amout_org;
				orderSummary.items_map.put(opcode_cart_item, line);
			}
		}

		// Rows are added in the size list's order. For the default size, the "Free" row comes just
		// before its paid row.
		for (UpsellSizeCatalog.UpsellSizeDescription pt : productTypes) {
			opcode_cart_item = pt.sizeName;
			if (opcode_cart_item.compareToIgnoreCase(SizeTypesHelper.sharedController().getSelectedSize().sizeName) == 0) {
				if (orderSummary.items_map.containsKey("Free" + opcode_cart_item)) {
					CartSummaryItem line = orderSummary.items_map.get("Free" + opcode_cart_item);

					if (line.item_count > 0) {
						String productName = SizeTypesHelper.sharedController().findSizeByName(line.item_size_mainkey).stdLabel;

						String strFreePrice = LocaleHelper.getString(R.string.strFREE);
						updateCartItemRow(line.item_count, line.item_size_mainkey, "Free" + opcode_cart_item, productName, strFreePrice, strFreePrice, strFreePrice, strFreePrice);
					}
				}

				if (orderSummary.items_map.containsKey(opcode_cart_item)) {
					CartSummaryItem line = orderSummary.items_map.get(opcode_cart_item);
					if (line.item_count > 0) {
						String productName = SizeTypesHelper.sharedController().findSizeByName(line.item_size_mainkey).stdLabel;

						updateCartItemRow(line.item_count, line.item_size_mainkey, opcode_cart_item, productName, LocaleHelper.getRegionPrice(line.item_price_org), LocaleHelper.getRegionPrice(line.item_amout_org),
								LocaleHelper.getRegionPrice(line.item_price), LocaleHelper.getRegionPrice(line.item_amount));
					}
				}

			} else {
				if (orderSummary.items_map.containsKey(opcode_cart_item)) {
					CartSummaryItem line = orderSummary.items_map.get(opcode_cart_item);
					if (line.item_count > 0) {
						String productName = SizeTypesHelper.sharedController().findSizeByName(line.item_size_mainkey).stdLabel;

						updateCartItemRow(line.item_count, line.item_size_mainkey, opcode_cart_item, productName, LocaleHelper.getRegionPrice(line.item_price_org), LocaleHelper.getRegionPrice(line.item_amout_org),
								LocaleHelper.getRegionPrice(line.item_price), LocaleHelper.getRegionPrice(line.item_amount));
					}
				}
			}
		}

		// Only the first gift box key found gets a row, because the loop stops there.
		Set<String> allOpcodes = orderSummary.items_map.keySet();
		String[] keys = allOpcodes.toArray(new String[0]);
		for (i = 0; i < keys.length; i++) {
			opcode_cart_item = keys[i];
			CartSummaryItem line = orderSummary.items_map.get(opcode_cart_item);
			if (GarleVelHelper.isGiftBoxUpsellType(opcode_cart_item)) {
				if (line.item_count > 0) {
					updateCartItemRow(line.item_count, line.item_size_mainkey, line.item_size_mainkey, MDProductFactory.getInstance().getProductTitle(line.item_size_mainkey), LocaleHelper.getRegionPrice(line.item_price), LocaleHelper.getRegionPrice(line.item_amount),
							LocaleHelper.getRegionPrice(line.item_price), LocaleHelper.getRegionPrice(line.item_amount));
				}
				break;
			}
		}

		orderSummary.subtotal = subtotal;
		orderSummary.subtotalOrg = subtotal;

		// The local subtotal is mirrored onto the Cart singleton.
		Cart.getInstance().subtotal = orderSummary.subtotal;

		// Shipping and tax start at zero, and both grand totals are set to -9999 until a quote
		// replaces them. That value keeps isFreeOrder false, because that check needs exactly 0.
		orderSummary.shippingOrg = 0;
		orderSummary.shipping = 0;
		orderSummary.taxOrg = 0;
		orderSummary.tax = 0;
		orderSummary.grandtotolOrg = -9999.0f;
		orderSummary.grandtotal = -9999.0f;
		if (base > 0) {

			lightTypeface = FontCache.loadTypeface(R.raw.roboto_light);

			TextView lblexceed = getView().findViewById(R.id.lblexceed);
			if (lblexceed != null) {
				if (lightTypeface != null) {
					lblexceed.setTypeface(lightTypeface);
				}
				lblexceed.setVisibility(View.VISIBLE);
			}

		} else {
			TextView lblexceed = getView().findViewById(R.id.lblexceed);
			if (lblexceed != null) {
				lblexceed.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * While loading, spinners replace the shipping, tax, discount, grand total and subtotal
	 * values, and every checkout control and upsell switch is disabled. The reverse happens when
	 * loading ends. Exceptions, such as missing views, are printed.
	 */
	protected void setCheckoutLoading(boolean loading) {
		try {
			if (getView() == null) {
				app.log.Logger.e(AShoppingCartFragment.class.getSimpleName(), "hold: view == null");
				return;
			}
			getView().findViewById(R.id.wheelShipping).setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
			getView().findViewById(R.id.wheelTax).setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
			getView().findViewById(R.id.wheelDiscounttotal).setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
			getView().findViewById(R.id.wheelDiscounttotal).setVisibility(loading ? View.VISIBLE : View.INVISIBLE);

			getView().findViewById(R.id.wheelGrandtotal).setVisibility(loading ? View.VISIBLE : View.INVISIBLE);

			getView().findViewById(R.id.btnContinue).setEnabled(loading ? false : true);
			getView().findViewById(R.id.lblShipping).setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
			getView().findViewById(R.id.lblTax).setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
			getView().findViewById(R.id.lblDiscounttotal).setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
			getView().findViewById(R.id.lblGrandtotal).setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
			getView().findViewById(R.id.lblSubtotal).setVisibility(loading ? View.INVISIBLE : View.VISIBLE);

			if (nextMenuItem != null) {
				nextMenuItem.setEnabled(loading ? false : true);
			}
			continueFrame.setEnabled(loading ? false : true);
			continueButton.setEnabled(loading ? false : true);
			googlePayButton.setEnabled(loading ? false : true);
			paymentMethodText.setEnabled(loading ? false : true);
			addPaymentContainer.setEnabled(loading ? false : true);
			payPalButton.setEnabled(loading ? false : true);
			checkoutButton.setEnabled(loading ? false : true);
			checkoutGooglePayButton.setEnabled(loading ? false : true);
			
			if (null != upsellItemViews && upsellItemViews.size() > 0) {
				for (LinearLayout lineItemLayout : upsellItemViews.values()) {
					CompoundButton chkbox = lineItemLayout.findViewById(R.id.chkUpsell);
					chkbox.setEnabled(loading ? false : true);
					lineItemLayout.setClickable(loading ? false : true);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void updateOrderSummaryViews() {

		String opcode_cart_item = null;
		int i, index;

		// Rows are refreshed from the quote's prices. allopcodes starts with every row already
		// shown, and each refreshed key is removed from it. The rows left at the end are hidden,
		// not removed, so a later quote can reuse them.
		String defautOpcode = SizeTypesHelper.sharedController().getSelectedSize().sizeName;

		ArrayList<String> allopcodes = new ArrayList<String>(cartItemRows.keySet());

		// Update base on order items
		for (UpsellSizeCatalog.UpsellSizeDescription pt : productTypes) {
			opcode_cart_item = pt.sizeName;
			if (!orderSummary.items_map.containsKey(opcode_cart_item)) {
				continue;
			}

			CartSummaryItem line = orderSummary.items_map.get(opcode_cart_item);
			String productName = SizeTypesHelper.sharedController().findSizeByName(line.item_size_mainkey).stdLabel;
			String strFreePrice = LocaleHelper.getString(R.string.strFREE);
			// The "Free" row is updated here only when it already exists. A "Free" row that is
			// missing is added after this loop.
			if (opcode_cart_item.compareToIgnoreCase(defautOpcode) == 0 && cartItemRows.containsKey("Free" + opcode_cart_item)) {
				CartSummaryItem freeby_line = orderSummary.items_map.get("Free" + opcode_cart_item);
				if (freeby_line != null && freeby_line.item_count > 0) {
					int freeindex = allopcodes.indexOf("Free" + opcode_cart_item);
					if (freeindex >= 0) {
						allopcodes.remove(freeindex);
					}
					updateCartItemRow(freeby_line.item_count, line.item_size_mainkey, "Free" + opcode_cart_item, productName, strFreePrice, strFreePrice, strFreePrice, strFreePrice);
				}
			}

			if (orderSummary.items_map.containsKey(opcode_cart_item)) {
				if (line.item_count > 0) {
					index = allopcodes.indexOf(opcode_cart_item);
					if (index >= 0) {
						allopcodes.remove(index);
					}
					// After a quote, both the unit price and the amount come from the server's
					// discounted values, not the local original ones.
					updateCartItemRow(line.item_count, line.item_size_mainkey, opcode_cart_item, productName, LocaleHelper.getRegionPrice(line.item_price), LocaleHelper.getRegionPrice(line.item_amount),
							LocaleHelper.getRegionPrice(line.item_price), LocaleHelper.getRegionPrice(line.item_amount));
				}
			}
		}

		// add top Free item if any.
		if (orderSummary.items_map.containsKey("Free" + defautOpcode)) {
			CartSummaryItem freeby_line = orderSummary.items_map.get("Free" + defautOpcode);
			UpsellSizeCatalog.UpsellSizeDescription freebySize = SizeTypesHelper.sharedController().findSizeByName(freeby_line.item_size_mainkey);

			if (freebySize != null) {
				String freeProductName = freebySize.stdLabel;
				String strFreePrice = LocaleHelper.getString(R.string.strFREE);

				index = allopcodes.indexOf("Free" + defautOpcode);
				if (index >= 0) {
					allopcodes.remove(index);
				}

				if (freeby_line != null && freeby_line.item_count > 0) {
					updateCartItemRow(freeby_line.item_count, freeby_line.item_size_mainkey, "Free" + defautOpcode, freeProductName, strFreePrice, strFreePrice, strFreePrice, strFreePrice);
				}
			}
		}

		Set<String> allOpcodes = orderSummary.items_map.keySet();
		String[] keys = allOpcodes.toArray(new String[0]);
		for (i = 0; i < keys.length; i++) {
			opcode_cart_item = keys[i];
			CartSummaryItem line = orderSummary.items_map.get(opcode_cart_item);
			// As in refreshOrderSummary, only the first gift box key is shown, and its key is
			// removed from the rows to hide.
			if (GarleVelHelper.isGiftBoxUpsellType(opcode_cart_item)) {
				if (line.item_count > 0) {

					updateCartItemRow(line.item_count, line.item_size_mainkey, line.item_size_mainkey, MDProductFactory.getInstance().getProductTitle(line.item_size_mainkey), LocaleHelper.getRegionPrice(line.item_price), LocaleHelper.getRegionPrice(line.item_amount),
							LocaleHelper.getRegionPrice(line.item_price), LocaleHelper.getRegionPrice(line.item_amount));
				}
				index = allopcodes.indexOf(line.item_size_mainkey);
				if (index >= 0) {
					allopcodes.remove(index);
				}
				break;
			}
		}

		if (allopcodes.size() > 0) {
			for (String opcode : allopcodes) {
				try {
					LinearLayout lv = cartItemRows.get(opcode);
					if (lv != null) {
						lv.setVisibility(View.GONE);
					}
				} catch (Exception e) {
				}
			}
		}

		refreshUpsellViews();

		View view = this.getView();
		if (view == null) {
			return;
		}

		TextView lblSubtotal = view.findViewById(R.id.lblSubtotal);

		// A subtotal of zero or below shows the localized "free" text in red. Otherwise it uses
		// the shipping label's color.
		if (orderSummary.subtotal <= 0) {
			setTextByIdSafe(R.id.lblSubtotal, LocaleHelper.getString(R.string.TXT_FREE));
			lblSubtotal.setTextColor(ContextCompat.getColor(getActivity(), R.color.shopping_cart_red_text));
		} else {
			setTextByIdSafe(R.id.lblSubtotal, LocaleHelper.getRegionPrice(orderSummary.subtotal));
			if (shippingHandleText != null) {
				lblSubtotal.setTextColor(shippingHandleText.getCurrentTextColor());
			}
		}

		TextView lblShipping = view.findViewById(R.id.lblShipping);

		// A positive difference between original and charged shipping shows the original price
		// struck through next to the charged one.
		float shippingdiff = orderSummary.shippingOrg - orderSummary.shipping;
		// see if there is a discount in shipping, display the original price.
		if (shippingdiff < 0.0001f) {
			view.findViewById(R.id.lblShippingOrg).setVisibility(View.INVISIBLE);
			updateShippingPrice(lblShipping);
		} else {
			view.findViewById(R.id.lblShippingOrg).setVisibility(View.VISIBLE);
			updateShippingPrice(lblShipping);
			updateStrikeText(R.id.lblShippingOrg, R.id.lblShipping, LocaleHelper.getRegionPrice(orderSummary.shippingOrg));
		}

		// Tax is shown only in the US locale, and only when it is not zero.
		if (LocaleHelper.isUS()) {
			if (Float.compare(orderSummary.tax, 0.0f) == 0) {
				taxLayout.setVisibility(View.GONE);
			} else {
				taxLayout.setVisibility(View.VISIBLE);
				taxText.setText(LocaleHelper.getRegionPrice(orderSummary.tax));
			}
		}

		// The discount row needs both the grand total difference and CartSummary's discount to be
		// at least 0.001. For example, originally 20.00 and now 15.00 passes the first check, and
		// the amount shown is whatever getDiscount returns, with a minus sign. The text is posted
		// to this thread's looper, so it is set after this method returns.
		float discount = orderSummary.grandtotolOrg - orderSummary.grandtotal;

		// hide the discount row when there is no discount
		if (discount < 0.001f) {
			view.findViewById(R.id.layout_discount).setVisibility(View.GONE);
		} else {
			discount = CartSummary.getDiscount(orderSummary);
			if (discount < 0.001f) {
				view.findViewById(R.id.layout_discount).setVisibility(
						View.GONE);
			} else {
				view.findViewById(R.id.layout_discount).setVisibility(
						View.VISIBLE);
				final float showDiscount = discount;
				Handler handler = new Handler();
				handler.post(new Runnable() {
					@Override
					public void run() {
						setTextByIdSafe(R.id.lblDiscounttotal,
								"-" + LocaleHelper.getRegionPrice(showDiscount));
					}
				});

			}
		}

		((TextView) view.findViewById(R.id.lblGrandtotal)).setText(LocaleHelper.getRegionPrice(orderSummary.grandtotal));

		// update promoCodeText
		String code = Cart.getInstance().getPromoCode();
		// With a code in the cart, the label shows it. Otherwise users with no referral invite
		// code and no previous order see the invite code prompt, and everyone else sees the plain
		// promo label. A null code leaves the label unchanged.
		if (code != null) {
			code = code.trim();
			if (promoCodeText != null && !TextUtils.isEmpty(code)) {
				promoCodeText.setText(code);
			} else {
				if (promoCodeText != null) {
					if (TextUtils.isEmpty(AccountManager.getRefInviteCode()) && TextUtils.isEmpty(AccountManager.getLastOrderNo())) {
						promoCodeText.setText(R.string.str_shoppingcart_promo_invite_code);
					} else {
						promoCodeText.setText(R.string.str_shoppingcart_promo_code);
					}
				}

			}
		}

		// Only one promo description is shown, in this order: overlay, then deeplink, then user
		// text.
		if (orderSummary.promoOverlayDesc != null && !orderSummary.promoOverlayDesc.isEmpty()) {
			setViewVisible(R.id.text_promo_code_info, true);
			setTextById(R.id.text_promo_code_info, orderSummary.promoOverlayDesc);
		} else if (orderSummary.promoDeeplinkDesc != null && !orderSummary.promoDeeplinkDesc.isEmpty()) {
			setViewVisible(R.id.text_promo_code_info, true);
			setTextById(R.id.text_promo_code_info, orderSummary.promoDeeplinkDesc);
		} else if (orderSummary.promoUserDesc != null && !orderSummary.promoUserDesc.isEmpty()) {
			setViewVisible(R.id.text_promo_code_info, true);
			setTextById(R.id.text_promo_code_info, orderSummary.promoUserDesc);
		} else {
			setViewVisible(R.id.text_promo_code_info, false);
		}

		// A zero total shows "place free order" for print orders and "place order" for other
		// product flows. Paid totals say "place order" only once a method is selected.
		if (orderSummary.grandtotal < 0.001f) {
			if (isFreeOrder()) {
				continueLabel.setText(LocaleHelper.getString(R.string.TXT_PLACE_FREE_ORDER));
			} else {
				continueLabel.setText(LocaleHelper.getString(R.string.TXT_PAYMENT_PLACE_ORDER));
			}
			lockImage.setVisibility(View.VISIBLE);
		} else {
			if (selectedPaymentMethod != null) {
				continueLabel.setText(LocaleHelper.getString(R.string.TXT_PAYMENT_PLACE_ORDER));
				lockImage.setVisibility(View.VISIBLE);
			} else {
				lockImage.setVisibility(View.GONE);
			}
		}

		// The server's free-exceeded count replaces the exceed label state set by
		// refreshOrderSummary.
		if (orderSummary.freeExceeded > 0) {
			lightTypeface = FontCache.loadTypeface(R.raw.roboto_light);

			TextView lblexceed = view.findViewById(R.id.lblexceed);
			if (lblexceed != null) {
				if (lightTypeface != null) {
					lblexceed.setTypeface(lightTypeface);
				}
				lblexceed.setVisibility(View.VISIBLE);
			}
		} else {
			TextView lblexceed = view.findViewById(R.id.lblexceed);
			if (lblexceed != null) {
				lblexceed.setVisibility(View.GONE);
			}
		}

		// The server's shipping name and its min and max dates come first. Without them, the label
		// follows the Cart's method, with day ranges from remote config. A non-empty arriveDays
		// from the quote overrides either text.
		if (!TextUtils.isEmpty(orderSummary.shoppingCartShipping.shippingName)) {
			shippingHandleText.setText(orderSummary.shoppingCartShipping.shippingName);

			String rushDay = String.format(LocaleHelper.getString(R.string.arrive_days), orderSummary.shoppingCartShipping.minDate, orderSummary.shoppingCartShipping.maxDate);
			paymentUpgradeText.setText(rushDay);
			
		} else if ("expship".equalsIgnoreCase(Cart.getInstance().shippingMethod)) {
			shippingHandleText.setText(LocaleHelper.getString(R.string.strExpeditedShipping));
			
			String days = String.format(LocaleHelper.getString(R.string.arrive_days), RemoteConfig.getShippingDay(RemoteConfig.ShippingDayKind.FBYShippingDayExpMin), RemoteConfig
					.getShippingDay(RemoteConfig.ShippingDayKind.FBYShippingDayExpMax));
			paymentUpgradeText.setText(days);
			
		} else {
			shippingHandleText.setText(LocaleHelper.getString(R.string.strStandardShipping));
			String days = String.format(LocaleHelper.getString(R.string.arrive_days), RemoteConfig.getShippingDay(RemoteConfig.ShippingDayKind.FBYShippingDayStdMin), RemoteConfig
					.getShippingDay(RemoteConfig.ShippingDayKind.FBYShippingDayStdMax));
			paymentUpgradeText.setText(days);
		}

		if (!TextUtils.isEmpty(orderSummary.arriveDays)) {
			paymentUpgradeText.setText(orderSummary.arriveDays);
		}

		hidePromoBanner();
	}

	/**
	 * Every group header is removed and forgotten, so addUpsellItem inflates headers again as each
	 * group is first met. Selectable items are added again in the quote's order, and existing rows
	 * are moved to the end, so the layout follows the server's order. Rows for keys that are no
	 * longer selectable are removed. The Cart's selections are then read back from the switches.
	 */
	private void refreshUpsellViews() {
        try {
            if (null != orderSummary.upsellingsArray) {
	            ArrayList<String> allHeaders = new ArrayList<String>(upsellHeaderViews.keySet());
	            for (String header : allHeaders) {
	                try {
	                    if (upsellHeaderViews.containsKey(header)) {
	                        View lineItem = upsellHeaderViews.get(header);
	                        if (lineItem != null) {
	                            if (lineItem.getParent() != null) {
	                                ViewGroup parentObj = (ViewGroup) lineItem.getParent();
	                                parentObj.removeView(lineItem);
	                            }
	                        }
	                        upsellHeaderViews.remove(header);
	                    }
	                } catch (Exception e) {
	                }
	            }

	            ArrayList<String> allopcodes = new ArrayList<String>(upsellItemViews.keySet());

				for (int index = 0; index < orderSummary.upsellingsArray.size(); index++) {
					CartSummary.UpSellingCell item = orderSummary.upsellingsArray.get(index);

	                if (item.selectable) {
	                    // Marks that the user was shown at least one upsell toggle.
	                    PageSetup.setUserToggleShown(true);
						addUpsellItem(item);
						int ix = allopcodes.indexOf(item.key);
						if (ix >= 0) {
							allopcodes.remove(ix);
						}
					}
				}

	            if (allopcodes.size() > 0) {
					for (String opcode : allopcodes) {
						try {
							if (upsellItemViews.containsKey(opcode)) {
								View lineItem = upsellItemViews.get(opcode);
								if (lineItem != null) {
									if (lineItem.getParent() != null) {
										ViewGroup parentObj = (ViewGroup) lineItem.getParent();
										parentObj.removeView(lineItem);
									}
								}
								upsellItemViews.remove(opcode);
							}
						} catch (Exception e) {
						}
					}
				}
            }

			syncUpsellSelections();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * cart is based on order response order items, sync cart before order summary and upsell item
	 * update.
	 */
	private void syncCartFromOrder() {
		// The fourth argument passes the inverse of the item's enabled flag. Only items that are
		// both selectable and selected become selected upsell IDs. A missing array clears both
		// lists.
		if (orderSummary.upsellingsArray != null) {
			Cart.getInstance().clearUpsellingFinal();
			Cart.getInstance().clearUpsellingIds();

			for (CartSummary.UpSellingCell item : orderSummary.upsellingsArray) {
				Cart.getInstance().setUpsellingFinalResult(item.key, item.selectable, item.selected, !item.enabled);
				if (item.selectable && item.selected) {
					Cart.getInstance().addUpsellingId(item.key);
				}
			}
		} else {
			Cart.getInstance().clearUpsellingFinal();
			Cart.getInstance().clearUpsellingIds();
		}
	}

	/**
	 * Zero or negative shipping shows the localized "free" text in red. A positive amount is
	 * formatted for the region, in the shipping label's color.
	 */
	private void updateShippingPrice(TextView shippingView) {
		try {
			// display 'Free' when there is no shipping charge
			if (orderSummary.shipping <= 0) {
				setTextByIdSafe(R.id.lblShipping, LocaleHelper.getString(R.string.TXT_FREE));
				shippingView.setTextColor(ContextCompat.getColor(getActivity(), R.color.shopping_cart_red_text));
			} else {
				setTextByIdSafe(R.id.lblShipping, LocaleHelper.getRegionPrice(orderSummary.shipping));
				shippingView.setTextColor(shippingHandleText.getCurrentTextColor());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void syncUpsellSelections() {

		// The selected IDs are rebuilt from the switches, not from the quote. Any checked shipping
		// option picks expedited shipping, otherwise standard. Results for keys without a row are
		// then dropped from the Cart.
		Cart.getInstance().clearUpsellingIds();

		try {
			if (null != upsellItemViews) {
				boolean bExpShipping = false;
				Iterator<String> itr = upsellItemViews.keySet().iterator();

				while (itr.hasNext()) {
					String opcode = itr.next();
					if (null != upsellItemViews.get(opcode)) {
						LinearLayout lineItemLayout = upsellItemViews.get(opcode);
						CompoundButton chkbox = lineItemLayout.findViewById(R.id.chkUpsell);

						boolean bChecked = chkbox.isChecked();
						if (bChecked) {
							Cart.getInstance().addUpsellingId(opcode);
						}

						CartSummary.UpSellingCell item = orderSummary.getUpsellItem(opcode);
						boolean isShipper = isShippingOption(item);
						if (isShipper && bChecked) {
							bExpShipping = true;
						}
					}
				}

				if (bExpShipping) {
					selectExpeditedShipping();
				} else {
					selectStandardShipping();
				}

				Cart.getInstance().retainUpsellingResults(new HashSet<String>(upsellItemViews.keySet()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void updateCartItemRow(int qty, String name, String entryname, String pName, String priceUrl, String totalUrl, String unit_PriceUrl, String amountUrl) {

		if (getView() == null) {
			app.log.Logger.e(AShoppingCartFragment.class.getSimpleName(), "hold: view == null");
			return;
		}

		// Reuses the row for this entry name when there is one. Otherwise it inflates a row with
		// no parent and appends it. addView then gives it the container's default params, which is
		// why they can be cast to LinearLayout params. The 15 dp side margins become pixels
		// through the screen density, for example 30 px at density 2.0.
		if (cartItemRows.containsKey(entryname)) {
			LinearLayout lineItemLayout = cartItemRows.get(entryname);
			if (lineItemLayout != null)
				fillCartItemRow(lineItemLayout, qty, name, pName, priceUrl, totalUrl, unit_PriceUrl, amountUrl);

		} else {
			LinearLayout cartItemsAndTotalLayout = getView().findViewById(R.id.cart_items_datail);

			LinearLayout lineItemLayout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.common_cart_item_linearlayout, null);
			cartItemsAndTotalLayout.addView(lineItemLayout);
			DisplayMetrics metrics = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) lineItemLayout.getLayoutParams();
			params.width = LinearLayout.LayoutParams.MATCH_PARENT;
			params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			params.leftMargin = (int) (15 * metrics.density);
			params.rightMargin = (int) (15 * metrics.density);
			lineItemLayout.setLayoutParams(params);
			fillCartItemRow(lineItemLayout, qty, name, pName, priceUrl, totalUrl, unit_PriceUrl, amountUrl);
			cartItemRows.put(entryname, lineItemLayout);
		}

	}

	/**
	 * A group's header is added once, before its first item. A row that already exists is detached
	 * and appended again, so the items follow the header in server order.
	 */
	private void addUpsellItem(final CartSummary.UpSellingCell item) {
		if (null == upsellItemViews) {
			return;
		}

		if (null == upsellHeaderViews.get(item.group)) {
			addUpsellHeader(item);
		}

		if (upsellItemViews.containsKey(item.key)) {
			LinearLayout lineItemLayout = upsellItemViews.get(item.key);

			if (lineItemLayout != null) {
				if (lineItemLayout.getParent() != null) {
					ViewGroup parentObj = (ViewGroup) lineItemLayout.getParent();
					parentObj.removeView(lineItemLayout);
				}

				upsellLayout.addView(lineItemLayout);
				bindUpsellItem(lineItemLayout, item);
			}
		} else {
			addUpsellSwitch(item);
		}

	}

	private void addUpsellHeader(CartSummary.UpSellingCell item) {
		LinearLayout lineItemLayout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.upsell_group_header, null);
		TextView txtTitle = lineItemLayout.findViewById(R.id.text_shipping_options);
		View topDivider = lineItemLayout.findViewById(R.id.divier_rush_service_top);

		if (TextUtils.isEmpty(item.groupName)) {
			txtTitle.setVisibility(View.GONE);

		} else {
			txtTitle.setVisibility(View.VISIBLE);
			txtTitle.setText(item.groupName);

		}

		// The shipping group header gets double top spacing.
		if (TextUtils.equals(item.group, "shipping")) {
			((MarginLayoutParams) topDivider.getLayoutParams()).topMargin *= 2;
		}
		upsellLayout.addView(lineItemLayout);
		upsellHeaderViews.put(item.group, lineItemLayout);
	}

	/**
	 * Inflates a new switch row, appends it, and records it under the item's key before binding.
	 */
	private void addUpsellSwitch(CartSummary.UpSellingCell item) {
		LinearLayout lineItemLayout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.upsell_item_switch_view, null);
		upsellLayout.addView(lineItemLayout);
		upsellItemViews.put(item.key, lineItemLayout);
		bindUpsellItem(lineItemLayout, item);
	}

	private void bindUpsellItem(LinearLayout lineItemLayout, CartSummary.UpSellingCell item) {
		if (null == lineItemLayout) {
			return;
		}

		// The tag marks a bound row. A tap on the row flips the switch, which runs the same change
		// listener as tapping the switch itself.
		lineItemLayout.setTag(item);
		lineItemLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				CompoundButton chkbox = v.findViewById(R.id.chkUpsell);
				if (v.getTag() != null) {
					if (chkbox.isChecked()) {
						chkbox.setChecked(false);
					} else {
						chkbox.setChecked(true);
					}
				}
			}
		});

		LinearLayout linearView = null;
		linearView = lineItemLayout.findViewById(R.id.upsell_relative);
		if (linearView != null) {
			TextView txtFreeFlag = lineItemLayout.findViewById(R.id.text_free_flag);
			txtFreeFlag.setVisibility(item.isNew ? View.VISIBLE : View.GONE);
			TextView txtTitle = lineItemLayout.findViewById(R.id.txtUpsellTitle);
			txtTitle.setText(item.title);
			TextView txtDesc = lineItemLayout.findViewById(R.id.txtUpsellDesc);
			txtDesc.setText(item.priceDescription);
			TextView txtTemp = lineItemLayout.findViewById(R.id.txtUpsellPrice);
			// Rows are reused, so a strike left from an earlier binding is cleared before the
			// price is set again.
			if ((txtTemp.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) > 0) {
				txtTemp.setPaintFlags(txtTemp.getPaintFlags() ^ Paint.STRIKE_THRU_TEXT_FLAG);
			}

			// An original amount is shown struck through, and the discount text, or the "new"
			// label when there is none, goes into the flag label.
			if (!TextUtils.isEmpty(item.amountOriTxt)) {
				txtTemp.setText(item.amountOriTxt);
				txtTemp.setPaintFlags(txtTemp.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				txtTemp.setVisibility(View.VISIBLE);

				if (!TextUtils.isEmpty(item.amountOriTxtColor)) {
					txtTemp.setTextColor(ColorUtils.colorWithHexString(item.amountOriTxtColor));
				} else {
					txtTemp.setTextColor(promoTextColor);
				}

				if (!TextUtils.isEmpty(item.discount)) {
					txtFreeFlag.setText(item.discount);
					txtFreeFlag.setVisibility(View.VISIBLE);
				} else {
					txtFreeFlag.setText(R.string.TXT_RUSH_SERVICE_NEW);
				}

				if (!TextUtils.isEmpty(item.priceColor)) {
					txtFreeFlag.setTextColor(ColorUtils.colorWithHexString(item.priceColor));
				} else {
					txtFreeFlag.setTextColor(promoTextColor);
				}
			} else {
				// Without an original amount, the price shows the discount text, "free" below
				// 0.001, or a formatted price. For example, with a price format giving "5.00", the
				// first ".00" is removed so the text ends in "5". A NaN or infinite price hides
				// the text.
				if (!TextUtils.isEmpty(item.discount)) {
					txtTemp.setText(item.discount);
					txtTemp.setVisibility(View.VISIBLE);
				} else if (!Float.isNaN(item.price) && !Float.isInfinite(item.price)) {
					if (item.price < 0.001f) {
						txtTemp.setText(getString(R.string.free));
					} else {
						if (!TextUtils.isEmpty(item.amountTxt)) {
                            if (isShippingOption(item)) {
                                txtTemp.setText(item.amountTxt + LocaleHelper.getRegionPrice(item.price).replaceFirst("\\.00",""));
                            } else {
                                txtTemp.setText(item.amountTxt + LocaleHelper.getRegionPrice(item.price).replaceFirst("\\.00",""));
                            }
						} else {
                            if (isShippingOption(item)) {
                                txtTemp.setText(String.format(getString(R.string.price_only), LocaleHelper.getRegionPrice(item.price).replaceFirst("\\.00","")));
                            } else {
                                txtTemp.setText(String.format(getString(R.string.price_add), LocaleHelper.getRegionPrice(item.price)).replaceFirst("\\.00",""));
                            }
						}
					}

				} else {
					txtTemp.setVisibility(View.INVISIBLE);
				}

				if (!TextUtils.isEmpty(item.priceColor)) {
					txtTemp.setTextColor(ColorUtils.colorWithHexString(item.priceColor));
				} else {
					txtTemp.setTextColor(promoTextColor);
				}
			}

			CompoundButton chkbox = lineItemLayout.findViewById(R.id.chkUpsell);
			// The listener is detached before the checked state is set, so binding does not write
			// to the Cart or start a new quote.
			chkbox.setOnCheckedChangeListener(null);
			chkbox.setChecked(item.selected);
			chkbox.setTag(item.key);
			// A disabled item keeps its checked state, but neither the switch nor the row responds
			// to taps.
			chkbox.setClickable(item.enabled);

			chkbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Records the change, switches shipping when the item is a shipping option,
					// and shows the easel alert when expedited shipping is chosen. Checking one
					// item in a group unchecks the others, and their listeners are detached so no
					// extra quotes start. Then it syncs and either disables checkout while quoting
					// or quotes with spinners.
					String itemCode = (buttonView.getTag()).toString();
					Cart.getInstance().setUpsellingResult(itemCode, isChecked);

					CartSummary.UpSellingCell item = orderSummary.getUpsellItem(itemCode);
					boolean isShippingOption = isShippingOption(item);
					if (isShippingOption) {
						if (isChecked) {
							selectExpeditedShipping();
							showShippingAlert(orderSummary.cartType);
						} else {
							selectStandardShipping();
						}
					}

					// options in one group are exclusive: uncheck the others
					if (item != null && !TextUtils.isEmpty(item.group)) {
						if (isChecked) {
							ArrayList<CartSummary.UpSellingCell> items = orderSummary.getGroupedUpsellItems(item.group);
							for (CartSummary.UpSellingCell groupItem : items) {
								if (groupItem.key.equals(itemCode)) {
									continue;
								}
								if (upsellItemViews.containsKey(groupItem.key)) {
									LinearLayout layout = upsellItemViews.get(groupItem.key);
									if (layout != null) {
										CompoundButton chkbox = layout.findViewById(R.id.chkUpsell);
										chkbox.setOnCheckedChangeListener(null);
										chkbox.setChecked(false);
										// "this" puts the same listener object back on the other
										// switch after its silent uncheck.
										chkbox.setOnCheckedChangeListener(this);
										Cart.getInstance().setUpsellingResult(groupItem.key, false);
									}
								}
							}
						}
					}

					// The cart item may be upgraded, we need to sync order
					// summary.
					syncUpsellSelections();
					// Items that need no recalculation still send a quote, but through
					// disableCheckoutButtons, so no spinners show.
					if (item.noNeedRecalculate) {
						disableCheckoutButtons(false);
					} else {
						refreshQuote(false);
					}
				}
			});
			
			// txtUpsellDesc
			if (!TextUtils.isEmpty(item.descriptionColor)) {
				txtDesc.setTextColor(ColorUtils.colorWithHexString(item.descriptionColor));
			} else {
				txtDesc.setTextColor(promoTextColor);
			}
			
			// txtUpsellDesc
			if (!TextUtils.isEmpty(item.link)) {
				final String link = item.link;
				txtDesc.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						BrowserUtils.openOutBrowser(getActivity(), link);
					}
				});
			}

			View bottomLine = lineItemLayout.findViewById(R.id.bottom_line);
			// The divider shows only under the last item of its group.
			ArrayList<CartSummary.UpSellingCell> items = orderSummary.getGroupedUpsellItems(item.group);
			if (items != null && items.indexOf(item) == items.size() - 1) {
				bottomLine.setVisibility(View.VISIBLE);
			} else {
				bottomLine.setVisibility(View.GONE);
			}
		}

		lineItemLayout.setClickable(item.enabled);
	}

	private boolean isShippingOption(CartSummary.UpSellingCell item) {
		if (item == null) {
			return false;
		}

		// An item counts as shipping only when its group is exactly "shipping".
		return "shipping".equals(item.group) ? true : false;
	}

	private void fillCartItemRow(LinearLayout lineItemLayout, int qty, String productEntry, String productName, String pricePerItemUrl, String amountUrl,
			String per_itemUrl, String balanceUrl) {

		if (null == lineItemLayout) {
			return;
		}

		TextView txtTemp = lineItemLayout.findViewById(R.id.lbCommonCount);
		if (txtTemp != null) {
			txtTemp.setText(String.valueOf(qty));
		}

		// productname
		txtTemp = lineItemLayout.findViewById(R.id.lblCommonSizeTitle);
		if (txtTemp != null) {
			txtTemp.setText(productName.replace("\n", " "));
		}

		// price
		txtTemp = lineItemLayout.findViewById(R.id.lblCommonPrice);
		if (txtTemp != null) {
			txtTemp.setText(pricePerItemUrl);

			// A price equal to the localized "free" string turns both the price and the amount
			// red.
			if (pricePerItemUrl.compareToIgnoreCase(PurpleRainApp.getLastInstance().getResources().getString(R.string.strFREE)) == 0) {

				txtTemp.setTextColor(PurpleRainApp.getLastInstance().getResources().getColor(R.color.shopping_cart_red_text));
			}
		}

		// amount
		txtTemp = lineItemLayout.findViewById(R.id.lblCommonAmount);
		if (txtTemp != null) {
			txtTemp.setText(amountUrl);

			if (pricePerItemUrl.compareToIgnoreCase(LocaleHelper.getString(R.string.strFREE)) == 0) {

				txtTemp.setTextColor(PurpleRainApp.getLastInstance().getResources().getColor(R.color.shopping_cart_red_text));
			}
		}
		lineItemLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The Next item is created only for a non-empty cart. FR uses the "continue" label. It
		// stays disabled until a quote finishes loading.
		if (hasCartItems()) {
			nextMenuItem = ActivityMenus.CommonMenuCreation(menu, LocaleHelper.isFR() ? R.string.commmon_continue
					: R.string.TXT_NEXT, -1);
			nextMenuItem.setEnabled(false);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home returns false, so the activity handles up navigation. Next is disabled only while
		// the synchronous onNextClicked call runs.
		if (item.getItemId() == android.R.id.home) {
			return false;
		} else if (item.getItemId() == R.id.navigate_next) {
			if (item.isEnabled()) {
				item.setEnabled(false);
				onNextClicked();
				item.setEnabled(true);

				AnalyticsEvents.shoppingCartScreenNextButtonTapped();
			}
			return true;
		}
		return false;
	}

	protected void showShippingAlert(int status) {
		app.log.Logger.d(AShoppingCartFragment.class.getSimpleName(), "showShippingAlert--->" + status);
		// Shown outside the US only, when cartType is 3, meaning the cart holds both easel and
		// other sizes.
		if (!LocaleHelper.isUS() && status == 3) {
			try {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				String title = LocaleHelper.getString(R.string.DLG_TITLE_EX_SHIPPING_EASEL);
				String msg = LocaleHelper.getString(R.string.DLG_TEXT_EX_SHIPPING_EASEL);
				builder.setTitle(title).setMessage(msg).setPositiveButton(R.string.TXT_OK, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				builder.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Uses the title and text saved by onQuoteResponse, with an OK button that does nothing else.
	 */
	protected void showMatteFinishDialog() {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
			String title = matteFinishInfo.matteFinishTitle;
			String msg = matteFinishInfo.matteFinishDesc;
			builder.setTitle(title).setMessage(msg).setPositiveButton(R.string.TXT_OK, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			builder.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only a valid card, or a free order, marks the card as the method and submits. Exceptions are
	 * reported and printed.
	 */
	private void checkoutWithCreditCard() {
		try {
			if (validateCreditCard()) {
				selectedPaymentMethod = payment.PaymentMethod.CREDIT_CARD;
				submitCreditCardCheckout();
			}
		} catch (Exception e) {
			AppLog.sendExceptionToGA(e);
			e.printStackTrace();
		}
	}

	private void submitCreditCardCheckout() {
		// The number sent is the masked form without spaces: bullets plus the last four digits.
		String cardNumber = getMaskedCardNumber().replaceAll(" ", "");
		if (cardNumber.equals("11223344") || cardNumber.equalsIgnoreCase("TEST")) {
		}

		boolean cartValidated;
		// Holiday card and stamp flows check the sylenia cart. All other flows check the print
		// cart.
		if (productFlow == ProductType.HOLIDAY_CARD || productFlow == ProductType.STAMP) {
			cartValidated = validateHolidayCart();
		} else {
			cartValidated = validateCart();
		}
		if (!cartValidated) {
			return;
		}

		Calendar now = Calendar.getInstance();
		// Builds the expiry from the current calendar as month/year. The month is 1-based because
		// Calendar.MONTH counts from 0.
		String expirationDate = String.format("%s/%s", String.valueOf(now.get(Calendar.MONTH) + 1), String.valueOf(now.get(Calendar.YEAR)));
		// The remember switch is copied onto the Cart's static field before submitting.
		Cart.rememberSwitch = AccountManager.getRememberSwitchValue();

		CheckoutFactory.getCheckoutFactory(checkoutMode).payWithCard(((ShoppingCartActivity) getActivity()), "cc", cardNumber, expirationDate, null, "", true,
				isFreeOrder(), pageSource, UpsellManager.getInstance().enabled, false, productFlow, false);
	}

	public boolean isFreeOrder() {
		// Only print orders whose grand total is exactly 0 count as free. The -9999 value used
		// before a quote does not.
		return productFlow == ProductType.NORMAL_PRINT && orderSummary.grandtotal == 0f;
	}
	
	/**
	 * Checks in two stages, each with its own toast: first that the cart has units, then that it
	 * has a shipping address.
	 */
	private boolean validateCart() {
		try {
			Cart cart = Cart.getInstance();
			String errMsg = "";
			if (cart == null) {
				errMsg += LocaleHelper.getString(R.string.TXT_SHOPPING_CART_EMPTY) + "\r\n";
			}

			List<Cart.CartItem> items = cart.getItems();
			int itemCount = 0;
			for (int i = 0; i < items.size(); i++) {
				Cart.CartItem item = items.get(i);
				for (String opcode : item.getSizes()) {
					itemCount += item.getSizeCount(opcode);
				}
			}

			if (items.size() == 0 || itemCount == 0) {
				errMsg += LocaleHelper.getString(R.string.TXT_SHOPPING_CART_EMPTY) + "\r\n";
			}

			if (!errMsg.isEmpty()) {
				CompatToast.makeText(getActivity(), errMsg, Toast.LENGTH_LONG).show();
				return false;
			}

			if (cart.getShippingAddress() == null) {
				errMsg += LocaleHelper.getString(R.string.DLG_TEXT_REQUIRE_FIELDS_ADDRESS);
			}
			if (!errMsg.isEmpty()) {
				CompatToast.makeText(getActivity(), errMsg, Toast.LENGTH_LONG).show();
				return false;
			}
			return true;
		} catch (Exception e) {
			AppLog.sendExceptionToGA(e);
		}
		return false;
	}

	/**
	 * Checks a selected card item first, then a non-empty shipping address list, each reported
	 * with its own toast.
	 */
	private boolean validateHolidayCart() {
		try {
			String errMsg = "";
			if (MDSyleNiaCart.getInstance() == null) {
				errMsg += LocaleHelper.getString(R.string.TXT_SHOPPING_CART_EMPTY) + "\r\n";
			}

			if (MDSyleNiaCart.getInstance().getSelectedCardItem() == null) {
				errMsg += LocaleHelper.getString(R.string.TXT_SHOPPING_CART_EMPTY) + "\r\n";
			}

			if (!errMsg.isEmpty()) {
				CompatToast.makeText(getActivity(), errMsg, Toast.LENGTH_LONG).show();
				return false;
			}

			if (MDSyleNiaCart.getInstance().getShippingAddress() == null || MDSyleNiaCart.getInstance().getShippingAddress().size() == 0) {
				errMsg += LocaleHelper.getString(R.string.DLG_TEXT_REQUIRE_FIELDS_ADDRESS);
			}
			if (!errMsg.isEmpty()) {
				CompatToast.makeText(getActivity(), errMsg, Toast.LENGTH_LONG).show();
				return false;
			}
			return true;
		} catch (Exception e) {
			AppLog.sendExceptionToGA(e);
		}
		return false;
	}
	
	private String getMaskedCardNumber() {
		// Keeps the last four characters after three groups of bullets, and %S makes them upper
		// case. For example, "1234567890123456" gives "•••• •••• •••• 3456". A number shorter than
		// four characters is used whole.
		String cardNumber = AccountManager.getCCNumber();
		if (cardNumber.length() >= 4) {
			return String.format("•••• •••• •••• %S", cardNumber.substring(cardNumber.length() - 4, cardNumber.length()));
		} else {
			return String.format("•••• •••• •••• %S", cardNumber);
		}
	}

	private boolean validateCreditCard() {
		String cardNumber = getMaskedCardNumber().replaceAll(" ", "");

		// Free orders skip every card check.
		if (isFreeOrder()) {
			return true;
		}

		if (TextUtils.isEmpty(cardNumber)) {
			CompatToast.makeText(getActivity(), LocaleHelper.getString(R.string.DLG_TEXT_CREDIT_CARD_INVALID), Toast.LENGTH_SHORT).show();
			return false;
		}

		// The Luhn check runs only when remote config turns it on, and only for numbers with no
		// bullet character that are not one of the listed test values. A failure reports status 0
		// with a length bucket (2 for nine or more characters, otherwise 1) and shows the
		// invalid-card dialog. Every other case reports status 1 with 0.
		if (RemoteConfig.enableCreditCardLuhnCheck()) {
			if (cardNumber != null && !cardNumber.contains("•") && !cardNumber.equalsIgnoreCase("TEST") && !cardNumber.equalsIgnoreCase("11223344")
					&& !cardNumber.equalsIgnoreCase("44332211") && !LuhnValidator.isValidLuhnCreditCard(cardNumber)) {
				// server log
				int length = cardNumber.length() >= 9 ? 2 : 1;
				ApiClient.trackInvalidCard(Cart.getInstance().getCartGuid(), 0, length, new ApiClient.ApiCallback() {

					@Override
					public void onSuccess(JSONObject response_data) {
						app.log.Logger.d("trackCreditCard", "onSuccess: " + (response_data == null ? "" : response_data.toString()));
					}

					@Override
					public void onError(JSONObject errorJSON) {
						app.log.Logger.d("trackCreditCard", "onFailed: " + (errorJSON == null ? "" : errorJSON.toString()));

					}
				});

				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setPositiveButton(R.string.TXT_OK, null);
				builder.setTitle(R.string.INVALID_CREDIT_CARD_TITLE);
				builder.setMessage(R.string.INVALID_CREDIT_CARD_MESSAGE);
				AlertDialog dialog = builder.create();
				dialog.show();
				return false;
			} else {
				// server log
				ApiClient.trackInvalidCard(Cart.getInstance().getCartGuid(), 1, 0, new ApiClient.ApiCallback() {

					@Override
					public void onSuccess(JSONObject response_data) {
						app.log.Logger.d("trackCreditCard", "onSuccess: " + (response_data == null ? "" : response_data.toString()));
					}

					@Override
					public void onError(JSONObject errorJSON) {
						app.log.Logger.d("trackCreditCard", "onFailed: " + (errorJSON == null ? "" : errorJSON.toString()));

					}
				});

			}

		}

		return true;
	}

	/**
	 * These payment step callbacks do nothing. Only onStepFinished acts, by quoting the cart
	 * again.
	 */
	public void onPaymentStarted() {

	}

	public void onPaymentSucceeded() {

	}

	public void onPaymentCancelled() {

	}

	/**
	 * A promo code was applied or removed in the promo code dialog, so the cart is quoted again.
	 */
	@Override
	public void onStepFinished() {
		refreshQuote(false);
	}

    @Override
    protected void release() {

    }
}
