/*
 * Runs an Android shipping-address form that is filled from the address book, the cart or saved
 * preferences, checked field by field, and turned into a ShippingAddress for the host
 * EditAddressActivity. onCreateView reads the mode and calls initViews. initViews sets up each
 * field and its listeners, fills the edit modes from the address book, then lays the fields out in
 * rows from a locale order string. onResume fills the new-user form or sends a logged-out user to
 * sign-in, and onPause writes the current values back to PreferenceStore. Text watchers and
 * focus-loss handlers call collectAddress(false) to recheck the form and tint the add button,
 * while submitAddress calls collectAddress(true) and passes a valid result to onNextClicked. The
 * flags skipStateSelect, referralOtherPreset and resumed decide how spinner and watcher callbacks
 * behave while the code itself is changing field values.
 */
package com.alnoro.jallator.workflow.bpages.shoppingaddress;

import app.media.AnalyticsTracker;
import app.elrebex.CompatToast;
import app.display.ScreenUtils;
import app.colors.EmojiUtils;
import app.common.AppLog;
import account.AccountManager;
import app.common.PreferenceStore;
import app.analytics.tracking.LocaleHelper;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.alnoro.jallator.AddressFieldRules;
import com.alnoro.jallator.AddressFieldRules.AddressField;
import com.alnoro.jallator.AddressFieldRules.AddressLengthFilter;
import com.alnoro.jallator.DeepLinkManager;
import com.alnoro.jallator.Cart;
import com.alnoro.jallator.PurpleRainApp;
import com.alnoro.jallator.helper.SmartyStreetsAPIHelper;
import address.validation.ShippingSettings;
import com.alnoro.jallator.workflow.bpages.common.CommonEditLayout;
import com.alnoro.jallator.workflow.pages.account.SigninActivity;
import com.alnoro.jallator.workflow.pages.addressbook.BaseEditAddressFragment;
import com.alnoro.jallator.workflow.pages.addressbook.EditAddressActivity;
import com.alnoro.jallator.workflow.pages.addressbook.EditAddressActivity.AddressMode;
import com.alnoro.jallator.workflow.pages.addressbook.ReferralOtherDialog;
import com.alnoro.jallator.workflow.pages.addressbook.ReviewAddressActivity;
import com.alnoro.jallator.workflow.pages.shippingaddress.AddressFieldFormatter;
import com.alnoro.jallator.workflow.pages.shippingaddress.CityAdapter;
import com.alnoro.jallator.workflow.pages.shippingaddress.ReferralSpinnerAdapter;
import com.alnoro.jallator.workflow.pages.shippingaddress.SpinnerFieldAdapter;
import com.alnoro.jallator.workflow.pages.shippingaddress.LinearBoxView;
import com.jallator.shippingaddress.entity.ShippingAddress;
import com.alnoro.jallator.workflow.pages.shippingaddress.StateSpinnerAdapter;
import address.validation.ReferralStore;
import address.validation.StateRepository;
import model.ReferralOption;
import model.StateInfo;
import com.zalrolix.fpuk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;
import android.widget.Toast;

/**
 * Fills the BaseEditAddressFragment hooks release, saveAddress, onSubmit and hideKeyboard; the
 * rest of the class is form setup, validation and address building.
 */
public class EditAddressFragmentB extends BaseEditAddressFragment {

	/**
	 * Cached in onCreate and used for adapters, dialogs and the cast to EditAddressActivity in
	 * submitAddress, so it must be set before onCreateView runs.
	 */
	private Activity activity;

	private CommonEditLayout firstNameLayout;
	private CommonEditLayout lastNameLayout;
	private CommonEditLayout address1Layout;
	/**
	 * Can be null when the inflated layout has no such view, which is why initViews and
	 * collectAddress null-check it; it is only read when usesNumeroCivico() is true.
	 */
	private CommonEditLayout numeroCivicoLayout;
	private CommonEditLayout address2Layout;
	private CommonEditLayout cityLayout;
	private CommonEditLayout countyLayout;
	private CommonEditLayout stateLayout;
	/**
	 * Shown in place of cityLayout when the selected state has a city list; every city read checks
	 * cityLayout's visibility to choose the source.
	 */
	private CommonEditLayout citySpinnerLayout;
	private CommonEditLayout zipLayout;
	private CommonEditLayout phoneLayout;
	/**
	 * Referral ("how did you find us") spinner; hidden when a referral id is already known, and
	 * getKnowUsError only checks it while it is visible.
	 */
	private CommonEditLayout knowUsLayout;

	private ScrollView scrollView;
	/**
	 * Keyed by the country code plus "ZIP" for the postcode and by the bare country code for the
	 * phone number, both for max length and for format checks.
	 */
	protected AddressFieldFormatter addressFormatter = new AddressFieldFormatter();
	public Button continueButton;
	public Button addButton;
	/**
	 * List bound to knownFromAdapter; adapter changes can drop the id 999 entry, which
	 * onFieldClick restores from allReferralOptionList.
	 */
	protected List<ReferralOption> knownFromList;
	protected List<ReferralOption> allReferralOptionList;
	protected ReferralSpinnerAdapter knownFromAdapter;
	/**
	 * Default used when the host activity is not an EditAddressActivity; otherwise onCreateView
	 * replaces it with EditAddressActivity.getMode().
	 */
	protected AddressMode addressAction = AddressMode.ACTION_NEW_ADDRESS;
	private boolean pendingLayout = false;
	/**
	 * Starts as the deep-link referral code in initViews and may be replaced in onResume; when
	 * non-empty, ReferralStore.knowFromsHint turns it into the referral id used by initViews,
	 * getKnowUsError and collectAddress.
	 */
	private String referralKey = "";
	/**
	 * Set when onResume restores referral id 8, so that the next onItemSelected for id 8 clears
	 * the flag and returns instead of opening ReferralOtherDialog again.
	 */
	private boolean referralOtherPreset = false;

	private String selectedStateCode = "";

	/**
	 * Maps SmartyStreets field options to the edit texts that hold them; HashMap keeps one value
	 * per key, so a later put under the same option replaces the earlier edit text.
	 */
	HashMap<SmartyStreetsAPIHelper.AddressOption, EditText> editTextByOption = new HashMap<>();

	/**
	 * Starts true so the state spinner's first selection callback does not move focus; code that
	 * selects a state programmatically sets it true again, and only a selection that finds it
	 * false focuses the zip field.
	 */
	private boolean skipStateSelect = true;
	/**
	 * defaultBackground, hintColor and textColor are taken from the first-name field in initViews
	 * and put back onto a field by resetFieldStyle.
	 */
	Drawable defaultBackground;
	private Drawable errorIcon;
	private Drawable helpIcon;
	int hintColor;
	int textColor;

	/**
	 * Placed through the NOTICE token of the order string; it shows a toast on click and is left
	 * out of the focus chain.
	 */
	private EditText zipNoticeView;
	/**
	 * False while onResume fills fields, so watchers do not reset styles for those programmatic
	 * changes; set true at the end of onResume even when that body threw.
	 */
	Boolean resumed = false;

	/**
	 * Nothing to release; the fragment keeps no resources beyond its views.
	 */
	@Override
	protected void release() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The fragment inflates its own form layout; the buttons and fields are looked up from
		// this view in initViews.
		final View view = inflater.inflate(R.layout.shipping_address_fragment_b, container, false);
		StateRepository.getStateList();

		if ((getActivity() != null) && (getActivity() instanceof EditAddressActivity)) {
			EditAddressActivity editAddressActivity = (EditAddressActivity)getActivity();
			this.addressAction = EditAddressActivity.getMode();
		}

		// Only the edit mode starts with the soft keyboard hidden; the new-address modes leave the
		// window's input mode as it is.
		switch (this.addressAction) {
		case ACTION_EDIT_ADDRESS: {
			this.activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		}
		break;
		default:
			break;
		}

		initViews(view);
		// Runs on every layout pass of the root view, so button visibility follows the keyboard
		// opening and closing.
		view.findViewById(R.id.root).getViewTreeObserver().addOnGlobalLayoutListener(() -> updateButtonVisibility());
		return view;
	}

	/**
	 * Treats a gap of more than 200 pixels between the root view's height and the bottom of the
	 * visible frame as an open keyboard. Example: root height 2000 and visible bottom 1300 give
	 * 700, so in edit mode the continue button is hidden; with no keyboard the gap is near 0 and
	 * the button shows. The value is raw pixels, not dp.
	 */
	private void updateButtonVisibility() {
		Rect r = new Rect();
		getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
		//Screen height
		int screenHeight = getActivity().getWindow().getDecorView().getRootView().getHeight();
		int diffHeight = screenHeight - r.bottom;

		// Each mode has one submit button: edit mode uses continueButton, the new-address modes
		// use addButton, and the other button is always hidden; other modes are left unchanged.
		switch (addressAction) {
			case ACTION_EDIT_ADDRESS: {
				if(diffHeight > 200) {
					continueButton.setVisibility(View.GONE);
				} else {
					continueButton.setVisibility(View.VISIBLE);
				}

				addButton.setVisibility(View.GONE);
				break;
			}

			case ACTION_NEW_USER:
			case ACTION_SELFSERVICE_REORDER_NEW_ADDRESS:
			case ACTION_NEW_ADDRESS: {
				if(diffHeight > 200) {
					addButton.setVisibility(View.GONE);
				} else {
					addButton.setVisibility(View.VISIBLE);
				}

				continueButton.setVisibility(View.GONE);
				break;
			}

			default:
				break;

		}
	}

	/**
	 * Saves the form into PreferenceStore so a later onResume in new-user mode with no cart
	 * address can restore it. All fields are read before the first put, so a read that throws
	 * (such as a null spinner selection) skips the whole save and is only reported.
	 */
	@Override
	public void onPause() {
		super.onPause();

		// Save values
		try {
			String firstname = this.firstNameLayout.getEditableText().toString();
			String lastname = this.lastNameLayout.getEditableText().toString();
			String address1 = this.address1Layout.getEditableText().toString();
			address1.trim();
			String address1NumeroCivico = "";
			if (usesNumeroCivico()) {
				address1NumeroCivico = this.numeroCivicoLayout.getEditableText().toString();
				address1NumeroCivico.trim();
			}
			String address2 = this.address2Layout.getEditableText().toString();
			String sCity = "";

			// Reads the city from whichever of the text field or the city spinner is visible, the
			// same rule that getCityError and collectAddress use.
			if (this.cityLayout.getVisibility() == View.VISIBLE) {
				sCity = this.cityLayout.getEditableText().toString();
			} else {
				sCity = this.citySpinnerLayout.getSpinner().getSelectedItem().toString();
			}

			app.log.Logger.d("EditAddressFragment", "onPause--->sCity = " + sCity);
			String sCounty = this.countyLayout.getEditableText().toString();
			String sState = "";

			// US, IT and ES store the StateInfo code of the spinner selection; other locales store
			// the trimmed free text.
			if (LocaleHelper.isUS() || LocaleHelper.isIT() || LocaleHelper.isES()) {
				StateInfo si = (StateInfo) this.stateLayout.getSpinner().getSelectedItem();
				sState = si.code;
			} else {
				sState = stateLayout.getText().toString().trim();
			}

			String zipcode = this.zipLayout.getEditableText().toString();
			String phone = this.phoneLayout.getEditableText().toString();

			PreferenceStore.instance().putString("shippingaddress_first_name", firstname);
			PreferenceStore.instance().putString("shippingaddress_last_name", lastname);

			// With a separate house number the street and number are stored apart, and a combined
			// line1 is stored too. Example: "Via Roma" and "12" give line1 "Via Roma 12"; an empty
			// number leaves line1 as "Via Roma".
			if (usesNumeroCivico()) {
				PreferenceStore.instance().putString("shippingaddress_address_via", address1);
				PreferenceStore.instance().putString("shippingaddress_address_numerocivico", address1NumeroCivico);

				if (!TextUtils.isEmpty(address1NumeroCivico)) {
					PreferenceStore.instance().putString("shippingaddress_address_line1", address1 + " " + address1NumeroCivico);
				} else {
					PreferenceStore.instance().putString("shippingaddress_address_line1", address1);
				}
			} else {
				PreferenceStore.instance().putString("shippingaddress_address_line1", address1);
			}

			PreferenceStore.instance().putString("shippingaddress_address_line2", address2);
			PreferenceStore.instance().putString("shippingaddress_city", sCity);
			PreferenceStore.instance().putString("shippingaddress_county", sCounty);
			PreferenceStore.instance().putString("shippingaddress_state", sState);
			// The placeholder id 999 is not saved, so an earlier saved referral is kept when the
			// user has not picked one.
			if ((this.knowUsLayout != null) && (this.knownFromAdapter != null)) {
				ReferralOption kf = (ReferralOption) this.knowUsLayout.getSpinner().getSelectedItem();
				if (kf.id != 999) {
					PreferenceStore.instance().putInt(kf.id, "shippingaddress_reference");
				}
			}

			PreferenceStore.instance().putString("shippingaddress_zipcode", zipcode);
			PreferenceStore.instance().putString("shippingaddress_phone", phone);

		} catch (Exception e) {
			e.printStackTrace();
			AppLog.sendExceptionToGA(e);
		}
	}

	@Override
	public void onResume() {
		// Cleared before the fill-in so watchers triggered by setText do not call resetFieldStyle.
		resumed = false;
		super.onResume();

		try {
			// Check if has logged in
			if (AccountManager.hasLogin()) {

				// Only new-user mode is filled here; the edit modes were filled from the address
				// book in initViews.
				if (this.addressAction == EditAddressActivity.AddressMode.ACTION_NEW_USER) {
					// Load from the Cart object
					ShippingAddress cartAddress = Cart.getInstance().getShippingAddress();
					if (cartAddress != null) {
						// Fill in data
						if ((cartAddress.firstName != null) && (!cartAddress.firstName.isEmpty())) {
							firstNameLayout.setText(cartAddress.firstName);
						}
						if ((cartAddress.lastName != null) && (!cartAddress.lastName.isEmpty())) {
							lastNameLayout.setText(cartAddress.lastName);
						}

						// With a separate house number, the stored street (via) is preferred and
						// address1 is the fallback for the street field.
						if (usesNumeroCivico()) {
							if (cartAddress.via != null && !cartAddress.via.isEmpty()) {
								address1Layout.setText(cartAddress.via);
							} else if ((cartAddress.address1 != null) && (!cartAddress.address1.isEmpty())) {
								address1Layout.setText(cartAddress.address1);
							}
							if (cartAddress.numeroCivico != null && !cartAddress.numeroCivico.isEmpty()) {
								numeroCivicoLayout.setText(cartAddress.numeroCivico);
							}
						} else if ((cartAddress.address1 != null) && (!cartAddress.address1.isEmpty())) {
							address1Layout.setText(cartAddress.address1);
						}

						if ((cartAddress.address2 != null) && (!cartAddress.address2.isEmpty())) {
							address2Layout.setText(cartAddress.address2);
						}
						if ((cartAddress.city != null) && (!cartAddress.city.isEmpty())) {
							cityLayout.setText(cartAddress.city);
						}
						if ((cartAddress.county != null) && (!cartAddress.county.isEmpty())) {
							countyLayout.setText(cartAddress.county);
						}
						// Empty or null cart state leaves the state field as initViews set it.
						String s_state = (cartAddress.state != null) && (!cartAddress.state.isEmpty()) ? cartAddress.state : "";
						if ((s_state != null) && (!s_state.isEmpty())) {
							// Select state
							if (LocaleHelper.isUS() || LocaleHelper.isIT() || LocaleHelper.isES()) {
								// Looks for the state whose code equals the stored one exactly
								// (case-sensitive), and sets skipStateSelect so the selection
								// callback it causes does not move focus to the zip field.
								for (int k = 0; k < StateRepository.getStateList().size(); k++) {
									StateInfo si = StateRepository.getStateList().get(k);
									if (s_state.compareTo(si.code) == 0) {
										stateLayout.getSpinner().setSelection(k);
										this.skipStateSelect = true;
										break;
									}
								}
							} else {

								stateLayout.setText(s_state);
							}
						}

						// Update referral key
						int known_from_id = cartAddress.referredFromId;
						if ((known_from_id != -1) && (known_from_id != 999)) {
							this.referralKey = ReferralStore.knowFromsID(known_from_id);
						} else {
							known_from_id = ReferralStore.knowFromsHint(this.referralKey);
						}
						// Finds the option with this id. 999 selects the adapter's last position,
						// where the placeholder sits; any other id is selected and the spinner
						// hidden, because a referral is already known. Id 8 also sets
						// referralOtherPreset so this selection does not open the "other" dialog.
						if (known_from_id != -1) {
							for (int m = 0; m < this.knownFromList.size(); m++) {
								if (known_from_id == this.knownFromList.get(m).id) {
									try {
										if (known_from_id == 999) {
											this.knowUsLayout.getSpinner().setSelection(this.knownFromAdapter.getCount() - 1);
										} else {
											this.knowUsLayout.getSpinner().setSelection(m);
											knowUsLayout.setVisibility(View.GONE);
										}

										if (known_from_id == 8) {
											this.referralOtherPreset = true;
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
									break;
								}
							}
						}

						if (cartAddress.zipCode != null && !cartAddress.zipCode.isEmpty()) {
							zipLayout.setText(cartAddress.zipCode);
						}
						if ((cartAddress.phone != null) && (!cartAddress.phone.isEmpty())) {
							phoneLayout.setText(cartAddress.phone);
						}
					}
					// Try to get previous data entered
					else {
						String temp_str = PreferenceStore.instance().getString("shippingaddress_first_name", (String) null);
						if ((temp_str != null) && (!temp_str.isEmpty())) {
							firstNameLayout.setText(temp_str);
						}
						temp_str = PreferenceStore.instance().getString("shippingaddress_last_name", (String) null);
						if ((temp_str != null) && (!temp_str.isEmpty())) {
							lastNameLayout.setText(temp_str);
						}

						// With a separate house number, the saved street is preferred and the
						// combined line1 is the fallback; otherwise line1 alone is used.
						temp_str = PreferenceStore.instance().getString("shippingaddress_address_line1", (String) null);
						String address1 = PreferenceStore.instance().getString("shippingaddress_address_via", (String) null);
						String address1NumeroCivico = PreferenceStore.instance().getString("shippingaddress_address_numerocivico", (String) null);

						if (usesNumeroCivico()) {
							if (!TextUtils.isEmpty(address1)) {
								address1Layout.setText(address1);
							} else if (!TextUtils.isEmpty(temp_str)) {
								address1Layout.setText(temp_str);
							}

							if (!TextUtils.isEmpty(address1NumeroCivico)) {
								numeroCivicoLayout.setText(address1NumeroCivico);
							}
						} else if ((temp_str != null) && (!temp_str.isEmpty())) {
							address1Layout.setText(temp_str);
						}

						temp_str = PreferenceStore.instance().getString("shippingaddress_address_line2", (String) null);
						if ((temp_str != null) && (!temp_str.isEmpty())) {
							address2Layout.setText(temp_str);
						}
						temp_str = PreferenceStore.instance().getString("shippingaddress_city", (String) null);
						if ((temp_str != null) && (!temp_str.isEmpty())) {
							cityLayout.setText(temp_str);
						}
						temp_str = PreferenceStore.instance().getString("shippingaddress_county", (String) null);
						if ((temp_str != null) && (!temp_str.isEmpty())) {
							countyLayout.setText(temp_str);
						}
						temp_str = PreferenceStore.instance().getString("shippingaddress_state", (String) null);
						String s_state = (temp_str == null) || (temp_str.isEmpty()) ? "" : temp_str;
						if ((s_state != null) && (!s_state.isEmpty())) {
							// Select state
							if (LocaleHelper.isUS() || LocaleHelper.isIT() || LocaleHelper.isES()) {
								for (int k = 0; k < StateRepository.getStateList().size(); k++) {
									StateInfo si = StateRepository.getStateList().get(k);
									if (s_state.compareTo(si.code) == 0) {
										stateLayout.getSpinner().setSelection(k);
										this.skipStateSelect = true;
										break;
									}
								}
							} else {

								stateLayout.setText(s_state);
							}
						}
						// -1 is the default when no referral was saved; -1 and 999 fall back to
						// the hint for referralKey.
						int refIndex = PreferenceStore.instance().getInt("shippingaddress_reference", -1);
						if (refIndex != -1 && refIndex != 999) {
							this.referralKey = ReferralStore.knowFromsID(refIndex);
						} else {
							refIndex = ReferralStore.knowFromsHint(this.referralKey);
						}
						if (refIndex != -1) {
							for (int m = 0; m < this.knownFromList.size(); m++) {
								if (refIndex == this.knownFromList.get(m).id) {
									try {
										if (refIndex == 999) {
											this.knowUsLayout.getSpinner().setSelection(this.knownFromAdapter.getCount() - 1);
										} else {
											this.knowUsLayout.getSpinner().setSelection(m);
											knowUsLayout.setVisibility(View.GONE);
										}

										if (refIndex == 8) {
											this.referralOtherPreset = true;
										}
									} catch (Exception e) {
										e.printStackTrace();
									}

									break;
								}
							}
						}

						temp_str = PreferenceStore.instance().getString("shippingaddress_zipcode", (String) null);
						if ((temp_str != null) && (!temp_str.isEmpty())) {
							zipLayout.setText(temp_str);
						}
						temp_str = PreferenceStore.instance().getString("shippingaddress_phone", (String) null);
						if ((temp_str != null) && (!temp_str.isEmpty())) {
							phoneLayout.setText(temp_str);
						}
					}


				}

				// Sets the keyboard action chain. With the phone field hidden, zip is the last
				// field and DONE submits; the phone field's DONE submits, and its NEXT opens the
				// referral spinner through onPhoneEditorAction.
				if (phoneLayout.getVisibility() == View.VISIBLE) {
					zipLayout.setEditTextImeAction(EditorInfo.IME_ACTION_NEXT);
				} else {
					zipLayout.setEditTextImeAction(EditorInfo.IME_ACTION_DONE);
					zipLayout.setOnEditorActionListener((view, actionId, event) -> onSubmitEditorAction(view, actionId, event));
				}

				if (knowUsLayout.getVisibility() == View.VISIBLE) {
					phoneLayout.setEditTextImeAction(EditorInfo.IME_ACTION_NEXT);
				} else {
					phoneLayout.setEditTextImeAction(EditorInfo.IME_ACTION_DONE);
				}

				phoneLayout.setOnEditorActionListener((view, actionId, event) -> onPhoneEditorAction(view, actionId, event));
			} else {
				// Logged-out users are sent to SigninActivity with SelectPage 1 and a forward
				// page, and this activity is finished so going back does not return to the form.
				Bundle bData = new Bundle();
				bData.putInt("SelectPage", 1);
				Intent intent = new Intent(this.activity, SigninActivity.class);
				// ForwardPage is the class name without the "com.alnoro.jallator."
				// prefix, here "workflow.pages.addressbook.ReviewAddressActivity".
				intent.putExtra("ForwardPage", ReviewAddressActivity.class.getName().replace("com.alnoro.jallator.", ""));
				intent.putExtras(bData);
				intent.addCategory("android.intent.category.DEFAULT");

				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.no_animation);
				getActivity().finish();
			}

		} catch (Exception e) {
			AppLog.sendExceptionToGA(e);
		}
		resumed = true;
	}

	/**
	 * Submits only on DONE but returns true for every action, so the keyboard's default handling
	 * never runs for the zip field.
	 */
	private boolean onSubmitEditorAction(TextView view, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			submitAddress();
		}
		return true;
	}

	/**
	 * NEXT hides the keyboard, then after 200 ms scrolls to the bottom and opens the referral
	 * spinner; DONE submits. Returning true consumes every action.
	 */
	private boolean onPhoneEditorAction(TextView view, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_NEXT) {
			ScreenUtils.hideSoftKeyboard(getActivity(), view);

			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					scrollView.fullScroll(ScrollView.FOCUS_DOWN);
					knowUsLayout.getSpinner().performClick();
				}
			}, 200);
		} else
			if (actionId == EditorInfo.IME_ACTION_DONE) {
			submitAddress();
		}
		return true;
	}

	/**
	 * Puts back the default background, hint colour and text colour taken from the first-name
	 * field and removes all compound drawables, including the clear icon.
	 */
	private void resetFieldStyle(EditText tv) {
		tv.setBackgroundColor(PurpleRainApp.getLastInstance().getResources().getColor(R.color.clr_white_smoke));
		tv.setBackground(defaultBackground);
		tv.setCompoundDrawables(null, null, null, null);
		tv.setHintTextColor(hintColor);
		tv.setTextColor(textColor);
	}

	/**
	 * Disables continueButton while the address is checked and enables it again afterwards, also
	 * when checking throws. collectAddress(true) shows field errors and the error dialog; a null
	 * result (invalid, blocked zip or an exception) sends nothing to the activity.
	 */
	private void submitAddress() {
		try {
			if (continueButton != null) {
				continueButton.setEnabled(false);
			}

			ShippingAddress sa = this.collectAddress(true);
			// If ok
			if (sa != null) {
				if (this.activity != null) {
					((EditAddressActivity) this.activity).onNextClicked(false, "", sa);
				}
			}
		} catch (Exception e) {
			AppLog.sendExceptionToGA(e);
		}
		if (continueButton != null) {
			continueButton.setEnabled(true);
		}
	}

	/**
	 * Passes onoff to the host's setNextEnabled; watchers call it with true on each edit, and
	 * initViews ends with false. Any failure, such as a host that is not an EditAddressActivity,
	 * is only printed.
	 */
	private void setActivityLoading(boolean onoff) {
		try {
			EditAddressActivity editActivity = (EditAddressActivity) getActivity();
			editActivity.setNextEnabled(onoff);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the whole form: icons, each field's input type, filters and listeners, the referral
	 * and state spinners, edit-mode fill-in, the buttons, and finally the row layout from the
	 * order string. Prefill calls to setText fire the watchers, which call collectAddress(false).
	 */
	private void initViews(View view) {

		// setCompoundDrawables draws nothing for a drawable without bounds, so both icons get
		// bounds equal to their intrinsic size.
		errorIcon = getResources().getDrawable(android.R.drawable.presence_offline);
		errorIcon.setBounds(0, 0, errorIcon.getIntrinsicWidth(), errorIcon.getIntrinsicHeight());

		helpIcon = getResources().getDrawable(R.drawable.questionmark);
		helpIcon.setBounds(0, 0, helpIcon.getIntrinsicWidth(), helpIcon.getIntrinsicHeight());

		// The deep-link referral code is the first source for the referral id; onResume may
		// replace it.
		referralKey = DeepLinkManager.sharedController().referralCode;

		scrollView = view.findViewById(R.id.scrollview1);
		// On layout changes, such as the keyboard resizing the window, scrolls so a focused street
		// or city field stays in view. Example: a first-name bottom of 150 px and 12 dp equal to
		// 36 px give 186 for the street field and 744 for the city field.
		scrollView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				if (address1Layout.isFocused()) {
					scrollView.smoothScrollTo(0, firstNameLayout.getBottom() + ScreenUtils.dipToPixels(12));
				} else if (cityLayout.isFocused()) {
					scrollView.smoothScrollTo(0, (firstNameLayout.getBottom() + ScreenUtils.dipToPixels(12)) * 4);
				}
			}
		});

		LinearLayout addressFieldLayout = view.findViewById(R.id.addressFieldLayout);
		LinearBoxView addressFieldBox = view.findViewById(R.id.addressFieldBox);

		this.firstNameLayout = view.findViewById(R.id.shippingaddress_firstname);
		// The cap-words person-name text type makes the keyboard capitalise each name.
		this.firstNameLayout.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_VARIATION_PERSON_NAME | InputType.TYPE_CLASS_TEXT);

		// Replaces any filters on the field with a single AddressLengthFilter.
		this.firstNameLayout.setFilters(new InputFilter[] { new AddressLengthFilter() });

		this.firstNameLayout.setCompoundDrawables(null, null, null, null);
		this.firstNameLayout.setHint(LocaleHelper.getString(R.string.create_account_firstname_hint_b));
		this.firstNameLayout.setTitleText(LocaleHelper.getString(R.string.create_account_firstname));
		this.firstNameLayout.setOnFocusChangeListener((CommonEditLayout layout, boolean hasFocus) -> onFirstNameFocusChanged(layout, hasFocus));
		this.firstNameLayout.setEditTextImeAction(EditorInfo.IME_ACTION_NEXT);

		if (this.firstNameLayout != null) {
			// The colours and background are captured before any error styling, so resetFieldStyle
			// can put this untouched look back on other fields.
			this.hintColor = this.firstNameLayout.getEditText().getCurrentHintTextColor();
			this.textColor = this.firstNameLayout.getEditText().getCurrentTextColor();
			this.defaultBackground = this.firstNameLayout.getBackground();

			// A new user starts with the account's name; onResume may then overwrite it with cart
			// or saved values.
			if (this.addressAction == AddressMode.ACTION_NEW_USER) {
				this.firstNameLayout.setText(AccountManager.getAccountFirstName());
			}

			// The touch listener clears the field when a tap lands on the right-hand icon; the
			// watcher shows that icon while the field has text.
			this.firstNameLayout.getEditText().setOnTouchListener((v, event) -> onFirstNameTouch(v, event));
			this.firstNameLayout.addTextWatcher(new FieldTextWatcher(this.firstNameLayout));
		}

		this.lastNameLayout = view.findViewById(R.id.shippingaddress_lastname);
		this.lastNameLayout.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_VARIATION_PERSON_NAME | InputType.TYPE_CLASS_TEXT);

		this.lastNameLayout.setFilters(new InputFilter[] { new AddressLengthFilter() });

		this.lastNameLayout.setCompoundDrawables(null, null, null, null);
		this.lastNameLayout.setTitleText(LocaleHelper.getString(R.string.create_account_lastname));
		this.lastNameLayout.setHint(LocaleHelper.getString(R.string.create_account_lastname_hint_b));
		this.lastNameLayout.setEditTextImeAction(EditorInfo.IME_ACTION_NEXT);
		this.lastNameLayout.setOnFocusChangeListener((CommonEditLayout layout, boolean hasFocus) -> onLastNameFocusChanged(layout, hasFocus));

		if (this.lastNameLayout != null) {
			if (this.addressAction == AddressMode.ACTION_NEW_USER) {
				this.lastNameLayout.setText(AccountManager.getAccountLastName());
			}

			this.lastNameLayout.getEditText().setOnTouchListener((v, event) -> onLastNameTouch(v, event));
			this.lastNameLayout.addTextWatcher(new FieldTextWatcher(this.lastNameLayout));
		}

		this.address1Layout = view.findViewById(R.id.shippingaddress_address1);
		this.address1Layout.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS | InputType.TYPE_CLASS_TEXT);
		this.address1Layout.setTitleText(LocaleHelper.getString(R.string.TXT_ADDRESS));
		this.address1Layout.setHint((LocaleHelper.getString(R.string.TXT_ADDRESS_HINT_B)));
		this.address1Layout.setEditTextImeAction(EditorInfo.IME_ACTION_NEXT);

		this.address1Layout.setFilters(new InputFilter[] { new AddressLengthFilter() });
		ShippingSettings.setAddressFieldLimit(this.address1Layout.getEditText(), ShippingSettings.AddressField.FieldAddr1);

		// With a separate house number field, the street field gets the street-only hint in place
		// of the full-address hint.
		if (usesNumeroCivico()) {
			this.address1Layout.setHint((LocaleHelper.getString(R.string.TXT_ADDRESS_VIA)));
		}
		this.address1Layout.setCompoundDrawables(null, null, null, null);
		this.address1Layout.setOnFocusChangeListener((CommonEditLayout layout, boolean hasFocus) -> onAddressFocusChanged(layout, hasFocus));

		if (this.address1Layout != null) {
			this.editTextByOption.put(SmartyStreetsAPIHelper.AddressOption.OPTION_INDEX_ADDRESS1, this.address1Layout.getEditText());
			this.address1Layout.getEditText().setOnTouchListener((v, event) -> onAddressTouch(v, event));
			this.address1Layout.addTextWatcher(new FieldTextWatcher(this.address1Layout));
		}

		this.numeroCivicoLayout = view.findViewById(R.id.shippingaddress_numerocivico);

		// Not every layout has the house-number field, so its setup is skipped when the view is
		// missing.
		if (numeroCivicoLayout != null) {
			this.numeroCivicoLayout.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS | InputType.TYPE_CLASS_TEXT);

			this.numeroCivicoLayout.setTitleText(LocaleHelper.getString(R.string.TXT_ADDRESS_NUMERO_CIVICO));

			this.numeroCivicoLayout.setHint((LocaleHelper.getString(R.string.TXT_ADDRESS_NUMERO_CIVICO)));
			this.numeroCivicoLayout.setEditTextImeAction(EditorInfo.IME_ACTION_NEXT);
			ShippingSettings.setAddressFieldLimit(this.numeroCivicoLayout.getEditText(), ShippingSettings.AddressField.FieldAddr1);
			this.numeroCivicoLayout.setCompoundDrawables(null, null, null, null);

			// Uses the same option key as the street field, so when this field exists it replaces
			// the street field in editTextByOption.
			this.editTextByOption.put(SmartyStreetsAPIHelper.AddressOption.OPTION_INDEX_ADDRESS1, this.numeroCivicoLayout.getEditText());
			this.numeroCivicoLayout.getEditText().setOnTouchListener((v, event) -> onNumeroCivicoTouch(v, event));
			this.numeroCivicoLayout.addTextWatcher(new FieldTextWatcher(this.numeroCivicoLayout));
		}

		this.address2Layout = view.findViewById(R.id.shippingaddress_address2);
		this.address2Layout.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS | InputType.TYPE_CLASS_TEXT);
		this.address2Layout.setTitleText(LocaleHelper.getString(R.string.shippingaddress_address_2));
		this.address2Layout.setHint(LocaleHelper.getString(R.string.TXT_ADDRESS2_HINT_B));
		this.address2Layout.setEditTextImeAction(EditorInfo.IME_ACTION_NEXT);
		this.address2Layout.setFilters(new InputFilter[] { new AddressLengthFilter() });

		ShippingSettings.setAddressFieldLimit(this.address2Layout.getEditText(), ShippingSettings.AddressField.FieldAddr2);

		this.address2Layout.setCompoundDrawables(null, null, null, null);

		if (this.address2Layout != null) {
			this.editTextByOption.put(SmartyStreetsAPIHelper.AddressOption.OPTION_INDEX_ADDRESS2, this.address2Layout.getEditText());
			this.address2Layout.getEditText().setOnTouchListener((v, event) -> onAddress2Touch(v, event));
			this.address2Layout.addTextWatcher(new FieldTextWatcher(this.address2Layout));
		}

		this.cityLayout = view.findViewById(R.id.shippingaddress_city);
		this.cityLayout.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS | InputType.TYPE_CLASS_TEXT);
		this.cityLayout.setTitleText(LocaleHelper.getString(R.string.shippingaddress_city));
		this.cityLayout.setHint(LocaleHelper.getString(R.string.TXT_TOWN_HINT_B));
		this.cityLayout.setEditTextImeAction(EditorInfo.IME_ACTION_NEXT);
		// City's NEXT opens the state spinner where the state is a spinner, and otherwise moves focus
		// to the state text field.
		this.cityLayout.setOnEditorActionListener((textView, actionId, event) -> onStateEditorAction(textView, actionId, event));
		ShippingSettings.setAddressFieldLimit(this.cityLayout.getEditText(), ShippingSettings.AddressField.FieldCity);
		this.cityLayout.setCompoundDrawables(null, null, null, null);
		this.cityLayout.setOnFocusChangeListener((CommonEditLayout layout, boolean hasFocus) -> onCityFocusChanged(layout, hasFocus));

		if (this.cityLayout != null) {
			this.editTextByOption.put(SmartyStreetsAPIHelper.AddressOption.OPTION_INDEX_CITY, this.cityLayout.getEditText());
			this.cityLayout.getEditText().setOnTouchListener((v, event) -> onCityTouch(v, event));
			this.cityLayout.addTextWatcher(new FieldTextWatcher(this.cityLayout));
		}

		this.countyLayout = view.findViewById(R.id.shippingaddress_county);
		this.countyLayout.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS | InputType.TYPE_CLASS_TEXT);
		this.countyLayout.setTitleText(LocaleHelper.getString(R.string.shippingaddress_county));
		this.countyLayout.setHint(LocaleHelper.getString(R.string.TXT_COUNTY_HINT_B));
		this.countyLayout.setEditTextImeAction(EditorInfo.IME_ACTION_NEXT);

		ShippingSettings.setAddressFieldLimit(this.countyLayout.getEditText(), ShippingSettings.AddressField.FieldAddr3);
		this.countyLayout.setCompoundDrawables(null, null, null, null);

		if (this.countyLayout != null) {
			this.countyLayout.getEditText().setOnTouchListener((v, event) -> onCountyTouch(v, event));
			this.countyLayout.addTextWatcher(new FieldTextWatcher(this.countyLayout));
		}

		this.zipLayout = view.findViewById(R.id.shippingaddress_zipcode);
		// UK and IE postcodes mix letters and digits, so they get a capitalised text keyboard
		// whose visible-password variation turns off word suggestions; other locales get the phone
		// keypad.
		if (LocaleHelper.isUK() || LocaleHelper.isIE()) {
			this.zipLayout.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
			        | InputType.TYPE_CLASS_TEXT);
		} else {

			this.zipLayout.setInputType(InputType.TYPE_CLASS_PHONE);
		}
		this.zipLayout.setCompoundDrawables(null, null, null, null);
		InputFilter[] FilterArray = new InputFilter[1];
		// The maximum length is looked up under the country code with "ZIP" appended, for example
		// "XXZIP" for country code "XX".
		FilterArray[0] = new InputFilter.LengthFilter(addressFormatter.getMaxLength(LocaleHelper.getCountryCode() + "ZIP"));
		this.zipLayout.setFilters(FilterArray);
		this.zipLayout.setTitleText(LocaleHelper.getString(R.string.TXT_ZIP_CODE_B));
		this.zipLayout.setHint(LocaleHelper.getString(R.string.TXT_ZIP_HINT_B));
		this.zipLayout.setEditTextImeAction(EditorInfo.IME_ACTION_NEXT);

		ShippingSettings.setAddressFieldLimit(this.zipLayout.getEditText(), ShippingSettings.AddressField.FieldZip);

		this.zipLayout.setOnFocusChangeListener((CommonEditLayout layout, boolean hasFocus) -> onZipFocusChanged(layout, hasFocus));

		if (this.zipLayout != null) {
			editTextByOption.put(SmartyStreetsAPIHelper.AddressOption.OPTION_INDEX_ZIPCODE, this.zipLayout.getEditText());
		}

		// Reformats the postcode after each edit. An empty field clears the icon and returns
		// early, so no recheck is done. Otherwise a changed result is written back with this
		// watcher detached, so the replace does not call it again. The field then shows the clear
		// icon while it has text, and the form is rechecked.
		this.zipLayout.addTextWatcher(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				try {
					if (TextUtils.isEmpty(s.toString())) {
						zipLayout.setCompoundDrawables(null, null, null, null);
						return;
					}

					String sResult = addressFormatter.format(s.toString(), LocaleHelper.getCountryCode() + "ZIP");

					if (!sResult.equals(s.toString())) {
						zipLayout.getEditText().removeTextChangedListener(this);
						s.clear();
						s.append(sResult);
						zipLayout.addTextWatcher(this);
					}

					boolean results = sResult.equals("");

					zipLayout.setCompoundDrawables(null, null, results ? null : errorIcon, null);
				} catch (Exception e) {
					AppLog.sendExceptionToGA(e);
				}
				collectAddress(false);
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Clears error styling only when the layout's tag is the Integer 1 and onResume
				// has finished, so fill-in during onResume keeps the styling; the inline error is
				// hidden once the field has text.
				setActivityLoading(true);

				// Remove the error icon now
				if ((zipLayout.getTag() != null) && ((Integer) zipLayout.getTag() == 1) && resumed) {
					resetFieldStyle(zipLayout.getEditText());
				}

				String sZip = zipLayout.getText();

				if (!TextUtils.isEmpty(sZip)) {
					zipLayout.hideError();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
		});

		if (this.zipLayout != null) {
			this.zipLayout.getEditText().setOnTouchListener((v, event) -> onZipTouch(v, event));
		}

		this.phoneLayout = view.findViewById(R.id.shippingaddress_phone_number);
		// The phone length limit is keyed by the bare country code, unlike the "ZIP" key used for
		// the postcode.
		int maxLength = addressFormatter.getMaxLength(LocaleHelper.getCountryCode());
		InputFilter[] FilterArray1 = new InputFilter[1];
		FilterArray1[0] = new InputFilter.LengthFilter(maxLength);
		this.phoneLayout.setFilters(FilterArray1);
		// The help icon marks an empty phone field; once text is entered the watcher swaps it for
		// the clear icon.
		this.phoneLayout.setCompoundDrawables(null, null, helpIcon, null);
		this.phoneLayout.setTitleText(LocaleHelper.getString(R.string.TXT_PHONE_OPTIONAL));
		this.phoneLayout.setHint(LocaleHelper.getString(R.string.TXT_PHONE_HINT_B));

		this.phoneLayout.setOnFocusChangeListener((CommonEditLayout layout, boolean hasFocus) -> onPhoneFocusChanged(layout, hasFocus));
		if (LocaleHelper.isUK() || LocaleHelper.isIE()) {
			this.phoneLayout.setInputType(InputType.TYPE_CLASS_PHONE);
		} else {
			this.phoneLayout.setInputType(InputType.TYPE_CLASS_PHONE);
		}
		// Formats the phone number like the postcode watcher, detaching itself during the
		// write-back. An empty result shows the help icon and any text shows the clear icon. An
		// empty field returns at once and leaves the icon as it was. Unlike the other watchers it
		// does not recheck the form.
		this.phoneLayout.addTextWatcher(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				try {
					if (TextUtils.isEmpty(s.toString())) {
						return;
					}

					String sResult = addressFormatter.format(s.toString(), LocaleHelper.getCountryCode());

					if (!sResult.equals(s.toString())) {
						phoneLayout.getEditText().removeTextChangedListener(this);
						s.clear();
						s.append(sResult);
						phoneLayout.addTextWatcher(this);
					}

					boolean results = sResult.equals("");

					phoneLayout.setCompoundDrawables(null, null, results ? helpIcon : errorIcon, null);
				} catch (Exception e) {
					AppLog.sendExceptionToGA(e);
				}
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				setActivityLoading(true);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
		});

		if (this.phoneLayout != null) {
			this.phoneLayout.getEditText().setOnTouchListener((v, event) -> onPhoneTouch(v, event));
		}

		// How did you find us? dropdown box
		this.knowUsLayout = view.findViewById(R.id.shippingaddress_howknowus_spinner);
		// The referral field uses its spinner and hides its text box; the state and city spinner
		// fields are set up the same way.
		this.knowUsLayout.getSpinner().setVisibility(View.VISIBLE);
		this.knowUsLayout.getEditText().setVisibility(View.GONE);
		this.knowUsLayout.setTitleText(getString(R.string.shippingaddress_how_find_us));

		// Get known froms list
		allReferralOptionList = ReferralStore.knownFroms(getString(R.string.TXT_HOW_FIND_US_HINT_B));
		knownFromList = ReferralStore.knownFroms(getString(R.string.TXT_HOW_FIND_US_HINT_B));

		// To filter out no referral ID in resource
		if (knownFromList.size() > 1) {
			// The adapter is bound to knownFromList and to the spinner; with one entry or fewer no
			// adapter is set and an event records the empty resource.
			this.knownFromAdapter = new ReferralSpinnerAdapter(activity, R.layout.sp_item_edit_text_b, knownFromList,
			        this.knowUsLayout.getSpinner());

			knownFromAdapter.setOnFieldClickListener(new SpinnerFieldAdapter.OnFieldClickListener() {
				@Override
				public void onFieldClick(EditText view) {
					// Opens the dropdown first, then checks every adapter item for id 999 and
					// re-adds it if it is missing.
					knowUsLayout.getSpinner().performClick();

					boolean exist = false;
					// Add the item with id 999 back to the list if it is missing
					for (int i = 0; i < knownFromAdapter.getCount(); i++) {
						ReferralOption kf = knownFromAdapter.getItem(i);
						if (kf.id == 999) {
							exist = true;
						}
					}

					// The adapter may have lost the id 999 entry. It is restored from the last
					// item of allReferralOptionList, so that list must keep the 999 entry at its end.
					if (!exist)
						knownFromAdapter.add(allReferralOptionList.get(allReferralOptionList.size() - 1));
				}
			});

			try {
				knowUsLayout.getSpinner().setAdapter(knownFromAdapter);

				// Starts on the last entry, the placeholder, with no animation.
				knowUsLayout.getSpinner().setSelection(knownFromList.size() - 1, false);
			} catch (Exception e) {
				e.printStackTrace();
			}

			AnalyticsTracker.sendEvent(PurpleRainApp.getLastInstance(), "Referral ID", "Map: " + ReferralStore.getDescriptionString(), "", 1l, true);
		} else {
			AnalyticsTracker.sendEvent(PurpleRainApp.getLastInstance(), "Referral ID", "Resource Empty", "", 1l, true);
		}

		if (this.knowUsLayout != null) {
			// The referral id comes from the deep-link key when there is one, otherwise from the
			// account's stored shipping reference.
			String strRefID = "";

			if (!TextUtils.isEmpty(referralKey)) {
				strRefID = String.valueOf(ReferralStore.knowFromsHint(referralKey));
			} else {
				strRefID = AccountManager.getShippingAccountRef();
			}

			// Null, "-1" or "0" means no referral is known, so the spinner is shown and watched;
			// any other id hides it. Saved "other" text is then cleared unless the id is "8".
			if (((strRefID == null) || (strRefID.equals("-1")) || (strRefID.equals("0")))) {
				this.knowUsLayout.setVisibility(View.VISIBLE);
				this.knowUsLayout.getSpinner().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						// Ignores positions past the adapter's end, which can happen while the
						// adapter is changing.
						if (position >= knownFromAdapter.getCount()) {
							return;
						}
						ReferralOption kf = (ReferralOption) knowUsLayout.getSpinner().getAdapter().getItem(position);
						// Id 8 opens ReferralOtherDialog prefilled with any saved text and stores
						// 8 as the saved reference. When referralOtherPreset is set, the flag is
						// cleared and the method returns before the recheck, so a restored
						// selection opens no dialog.
						if ((knownFromAdapter.getCount() > 1) && (kf != null) && (kf.id == 8)) {
							if (referralOtherPreset) {
								referralOtherPreset = false;
								return;
							}
							try {
								ReferralOtherDialog lgin = new ReferralOtherDialog();
								Bundle b = new Bundle();
								String referralOther = PreferenceStore.instance().getString("referralOther", "");
								if (!TextUtils.isEmpty(referralOther)) {
									b.putString("referralOther", referralOther);
								} else {
									b.putString("referralOther", "");
								}
								lgin.setArguments(b);
								lgin.show(getFragmentManager(), "ReferralOtherDialog");
								PreferenceStore.instance().putInt(kf.id, "shippingaddress_reference");
							} catch (Exception e) {
								AppLog.sendExceptionToGA(e);
							}
						}
						// Any other selection rechecks the form and clears the spinner's error.
						collectAddress(false);
						knowUsLayout.hideError();
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
			} else {
				this.knowUsLayout.setVisibility(View.GONE);
				if (!strRefID.equalsIgnoreCase("8")) {
					PreferenceStore.instance().remove("referralOther");
				}
			}
		}

		this.citySpinnerLayout = view.findViewById(R.id.shippingaddress_city_spinner);
		this.citySpinnerLayout.setTitleText(LocaleHelper.getString(R.string.shippingaddress_city));
		this.citySpinnerLayout.setHint(LocaleHelper.getString(R.string.TXT_TOWN_HINT_B));
		// The city spinner field shows only its spinner; initViews does not make it visible, the
		// state selection listener does, when a state has cities.
		this.citySpinnerLayout.getSpinner().setVisibility(View.VISIBLE);
		this.citySpinnerLayout.getEditText().setVisibility(View.GONE);

		// State spinner for US, IT and ES; free text elsewhere
		if (LocaleHelper.isUS() || LocaleHelper.isIT() || LocaleHelper.isES()) {
			this.stateLayout = view.findViewById(R.id.shippingaddress_state);
			this.stateLayout.setTitleText(LocaleHelper.getString(R.string.shippingaddress_state));
			this.stateLayout.getSpinner().setVisibility(View.VISIBLE);
			this.stateLayout.getEditText().setVisibility(View.GONE);
			// States come from StateRepository; the adapter's field click opens the dropdown and
			// clears error styling.
			StateSpinnerAdapter stateAdapter = new StateSpinnerAdapter(this.activity, R.layout.sp_item_edit_text_b, StateRepository.getStateList(), this.stateLayout.getSpinner());
			stateAdapter.setOnFieldClickListener(text -> onStateSpinnerClick(text));
			this.stateLayout.getSpinner().setAdapter(stateAdapter);

			// A change in the state adapter turns the host's next control on through
			// setActivityLoading(true).
			stateAdapter.setSelectionListener(() -> onStateSpinnerAdapterChanged());

			this.stateLayout.getSpinner().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// Records the chosen code. A non-empty city list swaps the text field for a
					// city spinner filled from that list; an empty list puts the text field back;
					// a null list leaves both views as they were.
					selectedStateCode = ((StateInfo) stateLayout.getSpinner().getSelectedItem()).code;

					ArrayList<String> ary_city = ((StateInfo) stateLayout.getSpinner().getSelectedItem()).cities;

					app.log.Logger.d("EditAddressFragment", "stateAdapter onChanged--->ary_city = " + ((StateInfo) stateLayout.getSpinner().getSelectedItem()).cities);
					if (ary_city != null) {
						if (ary_city.size() > 0) {
							citySpinnerLayout.setVisibility(View.VISIBLE);
							cityLayout.setVisibility(View.GONE);

							CityAdapter cityAdapter = new CityAdapter(activity, R.layout.sp_item_edit_text_b, ary_city);

							cityAdapter.setOnFieldClickListener(text -> openCitySpinner(text));

							citySpinnerLayout.getSpinner().setAdapter(cityAdapter);

							cityAdapter.setSelectionListener(() -> showLoading());
							citySpinnerLayout.setLineVisibility(View.GONE);
						} else {
							citySpinnerLayout.setLineVisibility(View.VISIBLE);
							citySpinnerLayout.setVisibility(View.GONE);
							cityLayout.setVisibility(View.VISIBLE);
						}
					}

					// The first callback after setup or after a programmatic selection only clears
					// skipStateSelect; later user picks move focus to the zip field after 200 ms
					// and show the keyboard.
					if (skipStateSelect) {
						skipStateSelect = false;
					} else {
						// Focus the zip field and show the keyboard
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								focusZipField();
							}
						}, 200);
					}
					// Every state change rechecks the form and clears the state field's error.
					collectAddress(false);
					stateLayout.hideError();

				}

				// Called from the city adapter's field click, so tapping the city box opens its
				// dropdown.
				private void openCitySpinner(EditText text) {
					citySpinnerLayout.getSpinner().performClick();
				}

				// City adapter changes go through here so the host's next control is turned on
				// like for other edits.
				private void showLoading() {
					setActivityLoading(true);
				}

				// Makes sure the zip edit text can take focus before requesting it, then opens the
				// keyboard for it.
				private void focusZipField() {
					zipLayout.getEditText().setFocusable(true);
					zipLayout.getEditText().requestFocus();
					ScreenUtils.showSoftKeyboard(activity, zipLayout.getEditText());
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});

		} else {
			// Locales without a state list use the state field as free text, with the same focus,
			// touch and watcher handling as the other text fields.
			this.stateLayout = view.findViewById(R.id.shippingaddress_state);
			this.stateLayout.setTitleText(LocaleHelper.getString(R.string.shippingaddress_state));
			this.stateLayout.getSpinner().setVisibility(View.GONE);
			this.stateLayout.getEditText().setVisibility(View.VISIBLE);

			this.stateLayout.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS | InputType.TYPE_CLASS_TEXT);
			this.stateLayout.setHint(LocaleHelper.getString(R.string.TXT_STATE_HINT_B));
			this.stateLayout.setEditTextImeAction(EditorInfo.IME_ACTION_NEXT);
			ShippingSettings.setAddressFieldLimit(this.stateLayout.getEditText(), ShippingSettings.AddressField.FieldAddr3);

			this.stateLayout.setCompoundDrawables(null, null, null, null);

			this.stateLayout.setOnFocusChangeListener((CommonEditLayout layout, boolean hasFocus) -> onStateFocusChanged(layout, hasFocus));
			if (this.stateLayout != null) {
				this.stateLayout.getEditText().setOnTouchListener((v, event) -> onStateTouch(v, event));
				this.stateLayout.addTextWatcher(new FieldTextWatcher(this.stateLayout));
			}
		}

		// Populate data
		switch (this.addressAction) {
		// Both edit modes fill the form from the address-book entry named by the intent's
		// "AddressIndex" extra; null entry fields leave their view unchanged. Unlike onResume, the
		// state code is matched ignoring case.
		case ACTION_EDIT_ADDRESS:
		case ACTION_SELFSERVICE_EDIT_ADDRESS: {
			if ((AccountManager.hasLogin())) {
				// Key of the address being edited
				String editKey = getActivity().getIntent().getStringExtra("AddressIndex");

				ShippingAddress sa = null;
				sa = AccountManager.getAddressBook().getAddressById(editKey);
				if (sa != null) {
					if (sa.firstName != null) {
						if (this.firstNameLayout != null) {
							this.firstNameLayout.setText(sa.firstName);
						}
					}
					if (sa.lastName != null) {
						if (this.lastNameLayout != null) {
							this.lastNameLayout.setText(sa.lastName);
						}
					}

					// With a separate house number the stored via fills the street field and
					// address1 is the fallback; otherwise address1 is used as is.
					if (usesNumeroCivico()) {
						if (!TextUtils.isEmpty(sa.via)) {
							if (this.address1Layout != null) {
								this.address1Layout.setText(sa.via);
							}
						} else if (!TextUtils.isEmpty(sa.address1)) {
							if (this.address1Layout != null) {
								this.address1Layout.setText(sa.address1);
							}
						}

						if (!TextUtils.isEmpty(sa.numeroCivico)) {
							if (this.numeroCivicoLayout != null) {
								this.numeroCivicoLayout.setText(sa.numeroCivico);
							}
						}
					} else if (sa.address1 != null) {
						if (this.address1Layout != null) {
							this.address1Layout.setText(sa.address1);
						}
					}

					if (sa.address2 != null) {
						if (this.address2Layout != null) {
							this.address2Layout.setText(sa.address2);
						}
					}
					if (sa.city != null) {
						if (this.cityLayout != null) {
							this.cityLayout.setText(sa.city);
						}
					}
					if (sa.county != null) {
						if (this.countyLayout != null) {
							this.countyLayout.setText(sa.county);
						}
					}

					if (sa.zipCode != null) {
						if (this.zipLayout != null) {
							this.zipLayout.setText(sa.zipCode);
						}
					}
					if (sa.phone != null) {
						if (this.phoneLayout != null) {
							this.phoneLayout.setText(sa.phone);
						}
					}

					if (LocaleHelper.isUS() || LocaleHelper.isIT() || LocaleHelper.isES()) {
						for (int i = 0; i < StateRepository.getStateList().size(); i++) {
							if ((sa.state != null) && (sa.state.compareToIgnoreCase(StateRepository.getStateList().get(i).code) == 0)) {
								if (this.stateLayout != null) {
									this.stateLayout.getSpinner().setSelection(i);
									this.skipStateSelect = true;
									break;
								}
							}
						}
					} else {

						if (sa.state != null) {
							if (this.stateLayout != null) {
								this.stateLayout.setText(sa.state);
							}
						}
					}
				}
			}
			break;
		}
		case ACTION_NEW_USER:
			break;
		default:
			break;
		}

		// The notice field only shows a country notice toast when tapped.
		zipNoticeView = view.findViewById(R.id.frZipNoticeView);
		zipNoticeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CompatToast.makeText(getActivity(), getString(R.string.TXT_NOTICE_COUNTRY), Toast.LENGTH_SHORT).show();
			}
		});

		continueButton = view.findViewById(R.id.shipping_address_newaddress_continue);
		addButton = view.findViewById(R.id.tv_add);

		// Edit mode uses continueButton and the new-address modes use addButton, which starts gray
		// until collectAddress tints it; other modes leave both buttons as inflated.
		switch (this.addressAction) {
		case ACTION_EDIT_ADDRESS: {
			addButton.setVisibility(View.GONE);
			continueButton.setVisibility(View.VISIBLE);
			continueButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					submitAddress();
				}
			});
			break;
		}

		case ACTION_NEW_USER:
		case ACTION_SELFSERVICE_REORDER_NEW_ADDRESS:
		case ACTION_NEW_ADDRESS: {
			continueButton.setVisibility(View.GONE);
			addButton.setVisibility(View.VISIBLE);
			ViewCompat.setBackgroundTintList(addButton, ContextCompat.getColorStateList(getActivity(), R.color.clrGray));
			addButton.setOnClickListener(v -> onContinueClick(v));
			break;
		}

		default:
			break;

		}

		// A view can have only one parent, so each field is taken out of its inflated container
		// before addressFieldBox adds it to a row; removing a view that is not a child has no
		// effect.
		addressFieldLayout.removeView(this.firstNameLayout);
		addressFieldLayout.removeView(this.lastNameLayout);
		addressFieldLayout.removeView(this.address1Layout);
		addressFieldLayout.removeView(this.numeroCivicoLayout);
		addressFieldLayout.removeView(this.address2Layout);
		addressFieldLayout.removeView(this.cityLayout);
		addressFieldLayout.removeView(this.citySpinnerLayout);
		addressFieldLayout.removeView(this.countyLayout);
		addressFieldLayout.removeView(this.stateLayout);
		addressFieldLayout.removeView(this.zipLayout);
		addressFieldLayout.removeView(this.phoneLayout);
		addressFieldLayout.removeView(this.knowUsLayout);
		addressFieldLayout.removeView(zipNoticeView);

		// Lay out the fields in the configured order
		String addressOrder = LocaleHelper.getString(LocaleHelper.isAT() ? R.string.ADDRESS_ORDER_AT : R.string.ADDRESS_ORDER);

		if (this.addressAction != AddressMode.ACTION_NEW_USER) {
			addressOrder = addressOrder.replace("#PHONE", "");
			phoneLayout.setVisibility(View.GONE);
		}

		if (!usesNumeroCivico()) {
			addressOrder = addressOrder.replace("#NUMERO_CIVICO", "");
		}

		String[] rows = addressOrder.split("#");

		// The focus chain continues across rows
		View pv = null;

		for (int i = 0; i < rows.length; i++) {
			String[] columns = rows[i].split("\\|");
			View lv = null;
			ArrayList<View> views = new ArrayList<>();

			for (int j = 0; j < columns.length; j++) {

				String value = columns[j];

				// The bracket form assumes '[' at the start of the name, so "[ZIP]" becomes "ZIP".
				if (value.contains("[")) {
					value = value.substring(1, value.indexOf("]"));
				}

				// Each name must match an AddressField constant name exactly, or valueOf throws
				// IllegalArgumentException; a field that getFieldView maps to null is skipped.
				AddressField af = AddressField.valueOf(value);

				lv = getFieldView(af);

				if (lv != null) {
					// The city text field and the city spinner share a row, with only one of them
					// visible at a time; only the text field joins the focus chain.
					if (af == AddressField.CITY) {
						views.add(lv);
						views.add(citySpinnerLayout);
					} else {
						views.add(lv);
					}

					// Links each field to the one before it, across row boundaries too: the
					// previous field's right and down point to the current field and the current
					// field's up and left point back. The NOTICE view is placed in its row but
					// left out of the chain.
					if (af != AddressField.NOTICE) {
						if (pv != null) {
							pv.setNextFocusRightId(lv.getId());
							pv.setNextFocusDownId(lv.getId());
							lv.setNextFocusUpId(pv.getId());
							lv.setNextFocusLeftId(pv.getId());
						}

						pv = lv;
					}

				}

			}

			addressFieldBox.addRow(views);

		}

		// Setup ends with the host's next control turned off; the first edit turns it on again
		// through setActivityLoading(true).
		setActivityLoading(false);
	}

	/**
	 * When the field loses focus its error is shown or cleared, then the whole form is rechecked
	 * so the add button tint follows.
	 */
	private void onFirstNameFocusChanged(CommonEditLayout layout, boolean hasFocus) {
		if (!hasFocus) {
			String errorStr = getFirstNameError();
			if (!TextUtils.isEmpty(errorStr)) {
				layout.showErrorText(errorStr);
			} else {
				layout.hideError();
			}
			collectAddress(false);
		}
	}

	/**
	 * Clears the field when a touch ends on the right icon area. Example: width 1000, right
	 * padding 40 and a 48-px icon clear on taps with x over 912. Returning false lets the edit
	 * text handle the touch as usual; this handler also requests focus.
	 */
	private boolean onFirstNameTouch(View v, MotionEvent event) {
		if (this.firstNameLayout.getCompoundDrawables()[2] == null) {
			return false;
		}
		// When icon pressed, remove all text
		if (event.getAction() != MotionEvent.ACTION_UP) {
			return false;
		}
		if (event.getX() > this.firstNameLayout.getWidth() - this.firstNameLayout.getPaddingRight() - errorIcon.getIntrinsicWidth()) {
			this.firstNameLayout.setText("");
			this.firstNameLayout.setCompoundDrawables(null, null, null, null);
		}
		this.firstNameLayout.requestFocus();
		return false;
	}

	private void onLastNameFocusChanged(CommonEditLayout layout, boolean hasFocus) {
		if (!hasFocus) {
			String errorStr = getLastNameError();
			if (!TextUtils.isEmpty(errorStr)) {
				layout.showErrorText(errorStr);
			} else {
				layout.hideError();
			}
			collectAddress(false);
		}
	}

	private boolean onLastNameTouch(View v, MotionEvent event) {
		if (this.lastNameLayout.getCompoundDrawables()[2] == null) {
			return false;
		}
		// When icon pressed, remove all text
		if (event.getAction() != MotionEvent.ACTION_UP) {
			return false;
		}
		if (event.getX() > this.lastNameLayout.getWidth() - this.lastNameLayout.getPaddingRight() - errorIcon.getIntrinsicWidth()) {
			this.lastNameLayout.setText("");
			this.lastNameLayout.setCompoundDrawables(null, null, null, null);
		}
		return false;
	}

	private void onAddressFocusChanged(CommonEditLayout layout, boolean hasFocus) {
		if (!hasFocus) {
			String errorStr = getAddressError();
			if (!TextUtils.isEmpty(errorStr)) {
				layout.showErrorText(errorStr);
			} else {
				layout.hideError();
			}
			collectAddress(false);
		}
	}

	/**
	 * Same clear-icon hit test as the name fields, applied to the street field.
	 */
	private boolean onAddressTouch(View v, MotionEvent event) {
		if (this.address1Layout.getCompoundDrawables()[2] == null) {
			return false;
		}
		// When icon pressed, remove all text
		if (event.getAction() != MotionEvent.ACTION_UP) {
			return false;
		}
		if (event.getX() > this.address1Layout.getWidth() - this.address1Layout.getPaddingRight() - errorIcon.getIntrinsicWidth()) {
			this.address1Layout.setText("");
			this.address1Layout.setCompoundDrawables(null, null, null, null);
		}
		return false;
	}

	private boolean onNumeroCivicoTouch(View v, MotionEvent event) {
		if (this.numeroCivicoLayout.getCompoundDrawables()[2] == null) {
			return false;
		}
		// When icon pressed, remove all text
		if (event.getAction() != MotionEvent.ACTION_UP) {
			return false;
		}
		if (event.getX() > this.numeroCivicoLayout.getWidth() - this.numeroCivicoLayout.getPaddingRight() - errorIcon.getIntrinsicWidth()) {
			this.numeroCivicoLayout.setText("");
			this.numeroCivicoLayout.setCompoundDrawables(null, null, null, null);
		}
		return false;
	}

	/**
	 * Same hit test as the other fields; any exception is reported instead of thrown.
	 */
	private boolean onAddress2Touch(View v, MotionEvent event) {
		try {
			if (this.address2Layout.getCompoundDrawables()[2] == null) {
				return false;
			}
			// When icon pressed, remove all text
			if (event.getAction() != MotionEvent.ACTION_UP) {
				return false;
			}
			if (event.getX() > this.address2Layout.getWidth() - this.address2Layout.getPaddingRight() - errorIcon.getIntrinsicWidth()) {
				this.address2Layout.setText("");
				this.address2Layout.setCompoundDrawables(null, null, null, null);
			}
		}

		catch (Exception e) {
			AppLog.sendExceptionToGA(e);
		}

		return false;
	}

	/**
	 * Bound to the city field's keyboard action. The spinner branch hides the keyboard and opens
	 * the state dropdown after 200 ms. True is returned for every action, so the default focus
	 * move never runs.
	 */
	private boolean onStateEditorAction(TextView view, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_NEXT) {
			if (!(LocaleHelper.isUS() || LocaleHelper.isIT() || LocaleHelper.isES())) {
				stateLayout.getEditText().requestFocus();
				return true;
			}
			ScreenUtils.hideSoftKeyboard(getActivity(), view);

			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					scrollView.fullScroll(ScrollView.FOCUS_DOWN);
					stateLayout.getSpinner().performClick();
				}
			}, 200);
		}
		return true;
	}

	private void onCityFocusChanged(CommonEditLayout layout, boolean hasFocus) {
		if (!hasFocus) {
			String errorStr = getCityError();
			if (!TextUtils.isEmpty(errorStr)) {
				layout.showErrorText(errorStr);
			} else {
				layout.hideError();
			}
			collectAddress(false);
		}
	}

	/**
	 * Clears the city text field when the tap lands on its clear icon; the city spinner has no
	 * such handler.
	 */
	private boolean onCityTouch(View v, MotionEvent event) {
		if (this.cityLayout.getCompoundDrawables()[2] == null) {
			return false;
		}
		// When icon pressed, remove all text
		if (event.getAction() != MotionEvent.ACTION_UP) {
			return false;
		}
		if (event.getX() > this.cityLayout.getWidth() - this.cityLayout.getPaddingRight() - errorIcon.getIntrinsicWidth()) {
			this.cityLayout.setText("");
			this.cityLayout.setCompoundDrawables(null, null, null, null);
		}
		return false;
	}

	private boolean onCountyTouch(View v, MotionEvent event) {
		if (this.countyLayout.getCompoundDrawables()[2] == null) {
			return false;
		}
		// When icon pressed, remove all text
		if (event.getAction() != MotionEvent.ACTION_UP) {
			return false;
		}
		if (event.getX() > this.countyLayout.getWidth() - this.countyLayout.getPaddingRight() - errorIcon.getIntrinsicWidth()) {
			this.countyLayout.setText("");
			this.countyLayout.setCompoundDrawables(null, null, null, null);
		}
		return false;
	}

	/**
	 * On focus loss shows the zip error from getZipError, which covers both missing and badly
	 * formatted postcodes.
	 */
	private void onZipFocusChanged(CommonEditLayout layout, boolean hasFocus) {
		if (!hasFocus) {
			String errorStr = getZipError();
			if (!TextUtils.isEmpty(errorStr)) {
				layout.showErrorText(errorStr);
			} else {
				layout.hideError();
			}
			collectAddress(false);
		}
	}

	private boolean onZipTouch(View v, MotionEvent event) {
		if (this.zipLayout.getCompoundDrawables()[2] == null) {
			return false;
		}
		// When icon pressed, remove all text
		if (event.getAction() != MotionEvent.ACTION_UP) {
			return false;
		}
		if (event.getX() > this.zipLayout.getWidth() - this.zipLayout.getPaddingRight() - errorIcon.getIntrinsicWidth()) {
			this.zipLayout.setText("");
			this.zipLayout.setCompoundDrawables(null, null, null, null);
		}
		return false;
	}

	private void onPhoneFocusChanged(CommonEditLayout layout, boolean hasFocus) {
		if (!hasFocus) {
			String errorStr = getPhoneError();
			if (!TextUtils.isEmpty(errorStr)) {
				layout.showErrorText(errorStr);
			} else {
				layout.hideError();
			}
			collectAddress(false);
		}
	}

	/**
	 * The right icon has two roles. With text, a tap on it clears the field, restores the help
	 * icon and returns, so the same tap cannot open help. With an empty field, a tap on the help
	 * icon's area opens a help dialog; the hit area is based on the help icon's width here.
	 */
	private boolean onPhoneTouch(View v, MotionEvent event) {
		if (this.phoneLayout.getCompoundDrawables()[2] == null) {
			return false;
		}

		// When icon pressed, remove all text
		if (event.getAction() != MotionEvent.ACTION_UP) {
			return false;
		}

		if (!TextUtils.isEmpty(phoneLayout.getText())) {
			if (event.getX() > this.phoneLayout.getWidth() - this.phoneLayout.getPaddingRight() - errorIcon.getIntrinsicWidth()) {
				this.phoneLayout.setText("");
				this.phoneLayout.setCompoundDrawables(null, null, helpIcon, null);
				return false;
			}
		}

		if (TextUtils.isEmpty(phoneLayout.getText())) {
			if (event.getX() > this.phoneLayout.getWidth() - this.phoneLayout.getPaddingRight() - helpIcon.getIntrinsicWidth()) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());

				dialog.setTitle(getActivity().getResources().getString(R.string.TXT_PHONE_HELP_TITLE));
				dialog.setPositiveButton(R.string.TXT_OK, null);
				dialog.setMessage(getActivity().getResources().getString(R.string.TXT_PHONE_HELP_MSG));
				dialog.create().show();
			}
		}
		return false;
	}

	/**
	 * Opens the state dropdown and, when the layout's tag is the Integer 1, clears the adapter's
	 * error position and restores the default background.
	 */
	private void onStateSpinnerClick(EditText text) {
		this.stateLayout.getSpinner().performClick();

		// Remove the error icon now
		if ((this.stateLayout.getTag() != null) && ((Integer) this.stateLayout.getTag() == 1)) {
			((StateSpinnerAdapter) this.stateLayout.getSpinner().getAdapter()).setErrorPosition(-1);
			this.stateLayout.getSpinner().setBackground(this.defaultBackground);
		}

	}

	private void onStateSpinnerAdapterChanged() {
		setActivityLoading(true);
	}

	/**
	 * Only wired in free-text state locales; the spinner locales check the state through the
	 * selection listener and collectAddress.
	 */
	private void onStateFocusChanged(CommonEditLayout layout, boolean hasFocus) {
		if (!hasFocus) {
			String errorStr = getStateError();
			if (!TextUtils.isEmpty(errorStr)) {
				layout.showErrorText(errorStr);
			} else {
				layout.hideError();
			}
			collectAddress(false);
		}
	}

	private boolean onStateTouch(View v, MotionEvent event) {
		if (this.stateLayout.getCompoundDrawables()[2] == null) {
			return false;
		}

		// When icon pressed, remove all text
		if (event.getAction() != MotionEvent.ACTION_UP) {
			return false;
		}

		if (event.getX() > this.stateLayout.getWidth() - this.stateLayout.getPaddingRight() - errorIcon.getIntrinsicWidth()) {
			this.stateLayout.setText("");
			this.stateLayout.setCompoundDrawables(null, null, null, null);
		}
		return false;
	}

	private void onContinueClick(View v) {
		submitAddress();
	}

	/**
	 * Shared watcher for the plain text fields, holding both the layout and its edit text.
	 * afterTextChanged shows the clear icon while the field has text and rechecks the form.
	 */
	class FieldTextWatcher implements TextWatcher {

		EditText editText;
		CommonEditLayout layout;

		public FieldTextWatcher(CommonEditLayout layout) {
			super();
			this.layout = layout;
			this.editText = layout.getEditText();
		}

		@Override
		public void afterTextChanged(Editable s) {
			boolean results = this.editText.getText().toString().equals("");
			this.editText.setCompoundDrawables(null, null, results ? null : errorIcon, null);
			collectAddress(false);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		/**
		 * Strips emoji and disallowed characters from the new text and uppercases the city in UK
		 * and FR. A changed result replaces the text with this watcher detached, so the replace
		 * does not call it again. Example: "ab" plus an emoji becomes "ab".
		 */
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			setActivityLoading(true);

			// Remove the error icon now
			if ((this.editText.getTag() != null) && ((Integer) this.editText.getTag() == 1) && resumed) {
				resetFieldStyle(this.editText);
			}

			String temp = EmojiUtils.removeEmoji(s.toString());

			if (temp != null) {
				temp = EmojiUtils.removeIllegalCharactor(temp);
			}

			if ((LocaleHelper.isUK() || LocaleHelper.isFR())) {
				if ((editText != null) && (editText.getId() == R.id.shippingaddress_city)) {
					if (!TextUtils.isEmpty(temp)) {
						temp = temp.toUpperCase();
					}
				}
			}

			if (!s.toString().equals(temp)) {
				this.editText.removeTextChangedListener(this);

				int offset;
				// Replaces up to the shorter of the two lengths, so the range never runs past the
				// edit text's current end.
				offset = s.length() < this.editText.getText().length() ? s.length() : this.editText.getText().length();

				this.editText.getText().replace(0, offset, temp);
				this.editText.addTextChangedListener(this);
			}

			String sValue = this.editText.getText().toString();

			if (!TextUtils.isEmpty(sValue)) {
				this.layout.hideError();
			}
		}
	}

	/**
	 * Check if current country of address uses numero_civico
	 * 
	 * @return true if the street and the numero civico are entered in separate fields
	 */
	private boolean usesNumeroCivico() {
		// Only in login mode
		if (((LocaleHelper.isIT() || LocaleHelper.isNL() || LocaleHelper.isBE())) && (AccountManager.hasLogin())) {
			// New-user and new-address modes always split the street and number in these locales;
			// reorder and other modes do not.
			if ((this.addressAction == AddressMode.ACTION_NEW_USER) || (this.addressAction == AddressMode.ACTION_NEW_ADDRESS)) {
				return true;
			} else if ((this.addressAction == AddressMode.ACTION_EDIT_ADDRESS)
			        || (this.addressAction == AddressMode.ACTION_SELFSERVICE_EDIT_ADDRESS)) {
				// Edit modes split the fields when the stored entry is missing or already has both
				// a via and a house number; an entry without them keeps the single address line.
				String editKey = getActivity().getIntent().getStringExtra("AddressIndex");
				ShippingAddress sa = AccountManager.getAddressBook().getAddressById(editKey);
				if (sa == null) {
					// No stored address
					return true;
				} else {
					if (!TextUtils.isEmpty(sa.via) && !TextUtils.isEmpty(sa.numeroCivico)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Maps an order-string field to its view; FIRST_NAME gives firstNameLayout, NOTICE gives the
	 * notice view, and any constant without a case gives null, which the layout loop skips.
	 */
	private View getFieldView(AddressField af) {

		View view = null;

		switch (af) {

		case FIRST_NAME: {
			view = firstNameLayout;
			break;
		}

		case LAST_NAME: {
			view = lastNameLayout;
			break;
		}

		case ADDRESS1: {
			view = address1Layout;
			break;
		}

		case ADDRESS2: {
			view = address2Layout;
			break;
		}

		case CITY: {
			view = cityLayout;
			break;
		}

		case COUNTY: {
			view = countyLayout;
			break;
		}

		case STATE: {
			view = stateLayout;
			break;
		}

		case ZIP: {
			view = zipLayout;
			break;
		}

		case PHONE: {
			view = phoneLayout;
			break;
		}

		case KNOWUS: {
			view = knowUsLayout;
			break;
		}

		case NOTICE: {
			view = zipNoticeView;
			break;
		}

		case NUMERO_CIVICO: {
			view = numeroCivicoLayout;
			break;
		}
		default:
			break;

		}

		return view;
	}

	/**
	 * An empty name gives the required-field message and a whitespace-only name gives the invalid
	 * message. Example: "   " is not empty but trims to empty, so it gets the invalid message. A
	 * failed read returns "".
	 */
	public String getFirstNameError() {
		String errorStr = "";
		try {
			String temp_str = this.firstNameLayout.getText();
			temp_str.trim();
			if (temp_str.isEmpty()) {
				errorStr = "" + LocaleHelper.getString(R.string.DLG_TEXT_REQUIRE_FIELDS_FN);
			} else {
				temp_str = temp_str.trim();
				if (temp_str.isEmpty()) {
					errorStr = "" + LocaleHelper.getString(R.string.DLG_TEXT_REQUIRE_FIELDS_FN_INVA);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return errorStr;
	}

	public String getLastNameError() {
		String errorStr = "";

		try {
			String temp_str = this.lastNameLayout.getText();
			temp_str.trim();
			if (temp_str.isEmpty()) {
				errorStr = "" + LocaleHelper.getString(R.string.DLG_TEXT_REQUIRE_FIELDS_LN);
			} else {
				temp_str = temp_str.trim();
				if (temp_str.isEmpty()) {
					errorStr = "" + LocaleHelper.getString(R.string.DLG_TEXT_REQUIRE_FIELDS_LN_INVA);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return errorStr;
	}

	/**
	 * With a separate house number, a blank number is flagged directly on its field and both the
	 * number and street messages can be appended, so the result may hold two messages. Otherwise
	 * one message is returned when the combined street text is blank.
	 */
	public String getAddressError() {
		String errorStr = "";

		try {
			String temp_str = this.address1Layout.getText();
			temp_str.trim();
			String addressNumeroCivico = "";
			String temp = "";
			if (usesNumeroCivico() && this.numeroCivicoLayout != null) {
				addressNumeroCivico = this.numeroCivicoLayout.getText();
				temp = temp_str + " " + addressNumeroCivico;
			} else {
				temp = temp_str;
			}

			temp.trim();

			if (usesNumeroCivico()) {

				if (addressNumeroCivico.trim().isEmpty()) {
					this.numeroCivicoLayout.showErrorText(LocaleHelper.getString(R.string.DLG_TEXT_REQUIRE_FIELDS_NUMEROCIVICO_STATE));
					errorStr = errorStr + LocaleHelper.getString(R.string.DLG_TEXT_REQUIRE_FIELDS_NUMEROCIVICO_STATE);
				}

				if (temp_str.trim().isEmpty()) {
					errorStr = errorStr + LocaleHelper.getString(R.string.DLG_TEXT_REQUIRE_FIELDS_VIA_STATE);
				}

			} else {
				if (temp.trim().isEmpty()) {
					errorStr = errorStr + LocaleHelper.getString(R.string.DLG_TEXT_REQUIRE_FIELDS_ADDRESS);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return errorStr;
	}

	/**
	 * Reads the city from whichever view is visible; a null spinner selection throws and is
	 * printed, returning "".
	 */
	public String getCityError() {
		String errorStr = "";
		String sCity = "";
		try {
			if (this.cityLayout.getVisibility() == View.VISIBLE) {
				sCity = this.cityLayout.getText();

			} else {
				sCity = this.citySpinnerLayout.getSpinner().getSelectedItem().toString();
			}

			sCity = sCity.trim();

			if (sCity.isEmpty()) {
				errorStr = "" + LocaleHelper.getString(R.string.DLG_TEXT_REQUIRE_FIELDS_CITY);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return errorStr;
	}

	/**
	 * "STATE" counts as no state. An empty state is an error only when AddressFieldRules marks
	 * STATE as required.
	 */
	public String getStateError() {
		String errorStr = "";

		try {
			String sState = "";

			if (LocaleHelper.isUS() || LocaleHelper.isIT() || LocaleHelper.isES()) {
				StateInfo si = (StateInfo) this.stateLayout.getSpinner().getSelectedItem();
				sState = si.code;
			} else {
				sState = this.stateLayout.getText().trim();
			}

			if (sState.equals("STATE")) {
				sState = "";
			}

			if (AddressFieldRules.addressFieldIsRequired(AddressField.STATE)) {
				if (sState.isEmpty()) {
					errorStr = "" + LocaleHelper.getString(R.string.DLG_TEXT_REQUIRE_FIELDS_STATE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return errorStr;
	}

	/**
	 * Empty gives the required message; text that fails matchesFormat, or that matches but fails
	 * isValid, gives the invalid message.
	 */
	public String getZipError() {
		String errorStr = "";

		try {
			String formatBadAlert = "";

			String temp_str = this.zipLayout.getText();
			temp_str.trim();
			if (temp_str.isEmpty()) {
				errorStr = "" + LocaleHelper.getString(R.string.DLG_TEXT_REQUIRE_FIELDS_ZIP_CODE);
			} else {
				if (!addressFormatter.matchesFormat(temp_str, LocaleHelper.getCountryCode() + "ZIP")) {
					errorStr = "" + LocaleHelper.getString(R.string.DLG_TEXT_REQUIRE_FIELDS_ZIP_CODE_INVA);
				} else {
					// Format check
					if (!addressFormatter.isValid(temp_str, LocaleHelper.getCountryCode() + "ZIP")) {
						formatBadAlert = LocaleHelper.getString(R.string.DLG_TEXT_REQUIRE_FIELDS_ZIP_CODE_INVA);
						errorStr = errorStr + formatBadAlert;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return errorStr;
	}

	/**
	 * The phone number is optional: outside new-user mode, or when empty, no error is returned.
	 * Other failures also show the error on the field. Example: a US number containing "(0", or a
	 * FR number such as "612..." or "0033...", is rejected, while "06..." passes the FR rule.
	 */
	public String getPhoneError() {
		String errorStr = "";

		try {
			String temp_str = this.phoneLayout.getText();
			temp_str.trim();

			if (this.addressAction != AddressMode.ACTION_NEW_USER || temp_str.isEmpty()) {
				return errorStr;
			}

			if (!addressFormatter.matchesFormat(temp_str, LocaleHelper.getCountryCode())) {
				phoneLayout.showErrorText(LocaleHelper.getString(R.string.DLG_TEXT_REQUIRE_FIELDS_PHONE_INVA));
				errorStr = errorStr + LocaleHelper.getString(R.string.DLG_TEXT_REQUIRE_FIELDS_PHONE_INVA);
			} else {
				if (!addressFormatter.isValid(temp_str, LocaleHelper.getCountryCode())) {
					phoneLayout.showErrorText(LocaleHelper.getString(R.string.DLG_TEXT_REQUIRE_FIELDS_PHONE_INVA));
					errorStr = errorStr + LocaleHelper.getString(R.string.DLG_TEXT_REQUIRE_FIELDS_PHONE_INVA);
				} else {
					if (LocaleHelper.isUS() && (temp_str.contains("(0"))) {
						phoneLayout.showErrorText(LocaleHelper.getString(R.string.DLG_TEXT_REQUIRE_FIELDS_PHONE_INVA));
						errorStr = errorStr + LocaleHelper.getString(R.string.DLG_TEXT_REQUIRE_FIELDS_PHONE_INVA);
					}

					if ((LocaleHelper.isFR()) && ((!temp_str.startsWith("0")) || (temp_str.startsWith("00")))) {
						phoneLayout.showErrorText(LocaleHelper.getString(R.string.DLG_TEXT_REQUIRE_FIELDS_PHONE_INVA));
						errorStr = errorStr + LocaleHelper.getString(R.string.DLG_TEXT_REQUIRE_FIELDS_PHONE_INVA);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return errorStr;
	}

	/**
	 * Only checked while the spinner is visible; a null id, 999, -1 or 0 returns the two-part
	 * prompt ending in CR LF, and a hidden spinner returns "".
	 */
	public String getKnowUsError() {
		String errorStr = "";

		try {
			String strRefID = "";

			if (this.knowUsLayout.getVisibility() == View.VISIBLE) {
				ReferralOption kf = (ReferralOption) this.knowUsLayout.getSpinner().getSelectedItem();
				strRefID = String.valueOf(kf.id);
			} else {
				if (!TextUtils.isEmpty(referralKey)) {
					strRefID = String.valueOf(ReferralStore.knowFromsHint(referralKey));
				} else {
					strRefID = AccountManager.getShippingAccountRef();
				}
			}
			if ((this.knowUsLayout != null) && (this.knowUsLayout.getVisibility() == View.VISIBLE)) {
				if ((strRefID == null) || (strRefID.compareToIgnoreCase("999") == 0) || (strRefID.compareToIgnoreCase("-1") == 0)
				        || (strRefID.compareToIgnoreCase("0") == 0)) {
					errorStr = LocaleHelper.getString(R.string.TXT_HOW_YOU_HEAR_US_1) + " " + LocaleHelper.getString(R.string.TXT_HOW_YOU_HEAR_US_2) + "\r"
					        + "\n";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return errorStr;
	}

	/**
	 * Combines all field errors. With showDialog each field shows its own message and a non-empty
	 * total opens one dialog. With no errors the add button turns blue and a ShippingAddress is
	 * filled from the form; otherwise it turns gray and null is returned. Any exception also
	 * returns null.
	 */
	public ShippingAddress collectAddress(boolean showDialog) {
		ShippingAddress sa = null;

		try {
			// Check mandatory/required fields
			String errorStr = getFirstNameError() + getLastNameError() + getAddressError() + getCityError() + getStateError() + getZipError() + getPhoneError()
			        + getKnowUsError();

			// Show the alert if have errors and asked to show
			if (showDialog) {
				this.firstNameLayout.showErrorText(getFirstNameError());
				this.lastNameLayout.showErrorText(getLastNameError());
				this.address1Layout.showErrorText(getAddressError());
				this.cityLayout.showErrorText(getCityError());
				this.stateLayout.showErrorText(getStateError());
				this.zipLayout.showErrorText(getZipError());
				this.phoneLayout.showErrorText(getPhoneError());
				this.knowUsLayout.showErrorText(getKnowUsError());

				if (!TextUtils.isEmpty(errorStr)) {
					AlertDialog.Builder dialog = new AlertDialog.Builder(activity);

					dialog.setTitle(R.string.DLG_TITLE_REQUIRE_FIELDS);
					dialog.setPositiveButton(R.string.TXT_OK, (dialogInterface, which) -> onDialogOk(dialogInterface, which));
					dialog.setMessage(errorStr);

					AlertDialog adialog = dialog.create();
					adialog.show();
				}
			}

			// Return the collected address object
			if (errorStr.isEmpty()) {

				ViewCompat.setBackgroundTintList(addButton, ContextCompat.getColorStateList(getActivity(), R.color.jallator_blue));

				String mFirstName = "";
				String mLastName = "";
				String mAddress = "";
				String mAddressNC = "";
				String adVia = "";
				String mAddress2 = "";
				String mCity = "";
				String mCountyName = "";
				String mState = "";
				String mZipCode = "";
				String mPhone = "";
				String mRefID = "";

				mFirstName = this.firstNameLayout.getText();
				mFirstName = mFirstName.trim();

				mLastName = this.lastNameLayout.getText();
				mLastName = mLastName.trim();

				mAddress = this.address1Layout.getText();
				mAddress = mAddress.trim();

				// Keeps the street before the number is added. Example: "Via Roma" and "12" give
				// address1 "Via Roma 12", via "Via Roma" and numeroCivico "12".
				adVia = mAddress;

				if (usesNumeroCivico() && this.numeroCivicoLayout != null) {
					mAddressNC = this.numeroCivicoLayout.getText();
					mAddress = mAddress + " " + mAddressNC;
				}

				mAddress2 = this.address2Layout.getText();
				mAddress2 = mAddress2.trim();
				mCity = "";

				if (this.cityLayout.getVisibility() == View.VISIBLE) {
					mCity = this.cityLayout.getText().toString();
				} else {
					mCity = this.citySpinnerLayout.getSpinner().getSelectedItem().toString();
				}

				app.log.Logger.d("EditAddressFragment", "validateAddress--->sCity = " + mCity);
				mCountyName = this.countyLayout.getText();

				try {
					if (LocaleHelper.isUS() || LocaleHelper.isIT() || LocaleHelper.isES()) {
						StateInfo si = (StateInfo) this.stateLayout.getSpinner().getSelectedItem();
						mState = si.code;
					} else {
						mState = this.stateLayout.getText().trim();
					}
					if (mState.equals("STATE")) {
						mState = "";
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Defaults to the placeholder 999; a visible spinner's choice wins, then the
				// deep-link key's hint, then the account's stored reference.
				mRefID = "999";

				try {
					if (this.knowUsLayout.getVisibility() == View.VISIBLE) {
						ReferralOption kf = (ReferralOption) this.knowUsLayout.getSpinner().getSelectedItem();
						mRefID = String.valueOf(kf.id);
					} else {
						if (!TextUtils.isEmpty(referralKey)) {
							mRefID = String.valueOf(ReferralStore.knowFromsHint(referralKey));
						} else {
							mRefID = AccountManager.getShippingAccountRef();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					AppLog.sendExceptionToGA(e);
				}

				mZipCode = this.zipLayout.getText();
				mZipCode = mZipCode.trim();
				mPhone = this.phoneLayout.getText();
				mPhone = mPhone.trim();

				// Check on blocked zip
				if (isBlockedZip(mZipCode.trim(), mCountyName.trim())) {
					return null;
				}

				// Check if have such object, if so, update it
				try {
					// Edit modes write into the address-book entry named by "AddressIndex", and
					// new-user mode into the first address-book entry; a new ShippingAddress is
					// made only when no entry was found.
					if ((this.addressAction == EditAddressActivity.AddressMode.ACTION_EDIT_ADDRESS)
					        || (this.addressAction == EditAddressActivity.AddressMode.ACTION_SELFSERVICE_EDIT_ADDRESS)) {
						String addressIndex = getActivity().getIntent().getStringExtra("AddressIndex");
						sa = AccountManager.getAddressBook().getAddressById(addressIndex);
					} else if (this.addressAction == EditAddressActivity.AddressMode.ACTION_NEW_USER) {
						ArrayList<ShippingAddress> aryAddr = AccountManager.getAddressBook().getAddresses();
						if ((aryAddr != null) && (aryAddr.size() > 0)) {
							sa = aryAddr.get(0);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (sa == null) {
					sa = new ShippingAddress();
				}

				sa.firstName = mFirstName.trim();
				sa.lastName = mLastName.trim();
				sa.address1 = mAddress.trim();

				// via and numeroCivico are only written in split mode; otherwise any earlier
				// values on a reused entry stay as they were.
				if (usesNumeroCivico()) {
					sa.via = adVia;
					sa.numeroCivico = mAddressNC;
				}

				sa.address2 = mAddress2.trim();
				sa.city = mCity.trim();

				// The county is only written in these five locales; elsewhere a reused entry keeps
				// its county.
				if (LocaleHelper.isUK() || LocaleHelper.isIE() || LocaleHelper.isIT() || LocaleHelper.isES() ||  LocaleHelper.isNL()) {
					sa.county = mCountyName.trim();
				}
				sa.state = mState.trim();

				sa.zipCode = mZipCode.trim();
				sa.phone = mPhone.trim();

				// A null or non-numeric reference makes parseInt throw, and the outer catch then
				// returns null.
				sa.referredFromId = Integer.parseInt(mRefID);
			} else {
				ViewCompat.setBackgroundTintList(addButton, ContextCompat.getColorStateList(getActivity(), R.color.clrGray));
			}
		} catch (Exception e) {
			AppLog.sendExceptionToGA(e);
			e.printStackTrace();
			sa = null;
		}

		return sa;
	}

	/**
	 * No action on OK; the dialog just closes.
	 */
	private static void onDialogOk(DialogInterface dialog, int whichButton) {

	}

	/**
	 * Needs the whole value to match the regular expression, not just part of it: pattern "12.*"
	 * matches "12345" but not "012". An empty value or pattern gives false, and a bad pattern
	 * throws PatternSyntaxException to the caller.
	 */
	private boolean matchesPattern(String value, String pattern) {
		if ((TextUtils.isEmpty(value)) || (TextUtils.isEmpty(pattern))) {
			return false;
		}

		boolean matches = false;

		Pattern r = Pattern.compile(pattern);
		java.util.regex.Matcher m = r.matcher(value);

		if (m.matches()) {
			matches = true;
		}
		return matches;
	}

	// Returns true if the zip code is blocked for shipping; an empty entry in the block list blocks every zip code.
	private boolean isBlockedZip(String zip, String county) {
		boolean blocked = false;

		ArrayList<String> blockZips = ShippingSettings.getBlockZips();

		if (blockZips != null) {
			for (String s : blockZips) {
				// A non-empty entry is a regular expression that must match the whole postcode; an
				// empty postcode is only blocked by an empty entry.
				if (TextUtils.isEmpty(s) || (!TextUtils.isEmpty(zip) && matchesPattern(zip, s))) {
					blocked = true;
					break;
				}
			}
		}
		return blocked;
	}

	/**
	 * Attaches the saved "other" referral text only for referral id 8 and clears it otherwise,
	 * then stores the address on the cart; failures such as a null address are only printed.
	 */
	@Override
	public void saveAddress(ShippingAddress sa) {
		try {
			if (sa.referredFromId == 8) {
				sa.referredOtherText = PreferenceStore.instance().getString("referralOther", "");
			} else {
				sa.referredOtherText = "";
			}

			Cart.getInstance().setShippingAddress(sa);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The host's submit goes through the same path as the in-form buttons and keyboard actions.
	 */
	@Override
	public void onSubmit() {
		submitAddress();
	}

	/**
	 * Hides the keyboard using the first-name field's window token; any failure, such as a
	 * detached fragment, is ignored.
	 */
	@Override
	public void hideKeyboard() {
		try {
			InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(firstNameLayout.getWindowToken(), 0);
		} catch (Exception e) {

		}
	}
}
