/*
 * Builds, fills and submits the shipping-address form. onCreateView first lets updateModeFlags
 * decide, from the locale and the EditAddressActivity mode, whether the UK postcode lookup
 * (craftyEnabled, craftyOnly) is used. It then inflates the matching layout, and setupViews wires
 * the fields and re-adds them in rows ordered by the ADDRESS_ORDER string resource. Values come
 * from the address book when editing, from the wallet address or the shippingaddress_*
 * PreferenceStore keys in onResume, and from fillAddressFromContact; onPause writes the form back
 * to those keys. On submit, collectAddress runs validateFields and the blocked-zip check, then
 * builds a ShippingAddress or returns null, and submitAddress passes the address to
 * EditAddressActivity.onNextClicked. Shared fields such as mode, countryCode, languageId,
 * craftyData and hiddenFields tie the locale rules, postcode lookup and validation together.
 */
package com.alnoro.jallator.workflow.pages.addressbook;

import app.media.AnalyticsTracker;
import app.log.AnalyticsEvents;
import app.elrebex.CompatToast;
import app.log.Logger;
import app.display.ScreenUtils;
import app.colors.EmojiUtils;
import app.colors.ColorUtils;
import app.common.AppLog;
import account.AccountManager;
import app.common.PreferenceStore;
import app.analytics.tracking.LocaleHelper;
import android.Manifest;
import android.content.pm.PackageManager;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alnoro.jallator.AddressFieldRules;
import com.alnoro.jallator.Cart;
import com.alnoro.jallator.PurpleRainApp;
import com.alnoro.jallator.helper.SmartyStreetsAPIHelper;
import address.validation.ShippingSettings;
import com.alnoro.jallator.workflow.pages.account.SigninActivity;
import com.alnoro.jallator.workflow.pages.shippingaddress.AddressFieldFormatter;
import com.alnoro.jallator.workflow.pages.shippingaddress.CityAdapter;
import com.alnoro.jallator.workflow.pages.shippingaddress.CountrySpinnerAdapter;
import com.alnoro.jallator.workflow.pages.shippingaddress.LinearBoxView;
import com.alnoro.jallator.workflow.pages.shippingaddress.ReferralSpinnerAdapter;
import com.jallator.shippingaddress.entity.ShippingAddress;
import com.alnoro.jallator.workflow.pages.shippingaddress.SpinnerFieldAdapter;
import com.alnoro.jallator.workflow.pages.shippingaddress.StateSpinnerAdapter;
import com.jallator.shippingaddress.entity.AutoCompleteAddress;
import com.jallator.shippingaddress.entity.Crafty;
import com.alnoro.wrenda.commonlibrary.retrofit.FPApiStores;
import com.zalrolix.fpuk.R;
import com.zalrolix.repository.FPABTestRepository;

import address.validation.CountryRegistry;
import address.validation.ReferralStore;
import address.validation.StateRepository;
import apiclient.ApiClient;
import apiclient.ApiObserver;
import app.analytics.tracking.LengthLimitFilter;
import app.analytics.tracking.SessionManager2;
import app.caption.EmojiOnlyFilter;
import app.toggle.EventTracker;
import com.alnoro.jallator.DeepLinkManager;
import model.CountryEntry;
import model.ReferralOption;
import model.StateInfo;

import java.io.IOException;
import java.util.Collections;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONObject;

import retrofit2.Call;
import android.widget.Toast;

public class EditAddressFragment extends BaseEditAddressFragment {
    /**
     * Referral choices shown by referralAdapter, built in setupViews from
     * ReferralStore.knownFroms. The prefill loops in onResume search it by id to find the row to
     * select, so it must be filled before onResume runs.
     */
    protected List<ReferralOption> knownFromsList;
    /**
     * Built by a second call with the same resource string. Its last entry is appended to the
     * adapter when a field click finds no row with id 999, so the list must not be empty at that
     * point.
     */
    protected List<ReferralOption> knownFromsDefault;
    protected ReferralSpinnerAdapter referralAdapter;
    public Button continueButton;
    /**
     * Result of the last successful postcode lookup. CraftyAdapter counts and draws its rows from
     * this field rather than from filter results, and a null value means no rows. Clearing the zip
     * field replaces it with an empty Crafty.
     */
    protected Crafty craftyData;
    /**
     * hintColor, textColor and normalBackground are read from firstNameText in setupViews before
     * any error styling is applied. resetFieldStyle uses them to undo markFieldError and
     * highlightField, so they must be captured first.
     */
    int hintColor;
    int textColor;
    Drawable normalBackground;
    private Activity hostActivity;
    /**
     * Country whose zip and phone formats apply in IE, AT and FR, where getZipCountryCode returns
     * it lower-cased. It starts as "ie" in the IE locale and otherwise as the locale's own code,
     * and the country spinner and applyCountryLanguage change it later.
     */
    private String countryCode = (LocaleHelper.isIE()) ? "ie" : LocaleHelper.getCountryCode();
    /**
     * The requestCode of the chosen CountryEntry in IE, AT and FR. selectCountryFromLanguage
     * matches it against the country list, the country listener compares new picks with it, and
     * onPause saves it for AT and IE under shippingaddress_language_id.
     */
    private String languageId = (!LocaleHelper.isIE()) ? "at" : "ie";
    protected AddressFieldFormatter addressFormatter = new AddressFieldFormatter();
    /**
     * Starts as a new-address mode and is replaced by the host EditAddressActivity's mode in
     * updateModeFlags and again in setupViews. It decides prefill, whether the phone row appears,
     * the street-number split and which base address collectAddress starts from.
     */
    protected EditAddressActivity.AddressMode mode = EditAddressActivity.AddressMode.ACTION_NEW_ADDRESS;
    private EditText firstNameText, lastNameText, countyText, phoneText, numeroCivicoText, stateText;
    private EditText zipNoticeView;
    private Spinner citySpinner;
    private EditText address1Text, address2Text,address3Text, cityText;
    private AutoCompleteTextView zipText;
    private AutoCompleteTextView address1AutoText;
    private RelativeLayout phoneLayout;
    private ImageButton phoneHelpButton;
    private Spinner referralSpinner, stateSpinner, countrySpinner;
    private StateSpinnerAdapter stateAdapter;
    private Drawable clearIcon;
    private String[] contactsPermissions = {Manifest.permission.READ_CONTACTS};
    private ScrollView scrollView;
    private String referralHint = "";
    /**
     * Set when onResume restores referral id 8, so the selection that restore causes does not open
     * ReferralOtherDialog. The item listener consumes it once and clears it, so a later user pick
     * of the same item opens the dialog.
     */
    private boolean skipReferralDialog = false;
    private String stateCode = "";
    /**
     * Maps lookup-helper options to their EditText. Both address1Text and numeroCivicoText are put
     * under OPTION_INDEX_ADDRESS1, and since a HashMap keeps one value per key, the street-number
     * field wins whenever it exists in the layout.
     */
    HashMap<SmartyStreetsAPIHelper.AddressOption, EditText> fieldByOption = new HashMap<>();

    /**
     * UK only, set in updateModeFlags. craftyEnabled turns on postcode lookup on zipText.
     * craftyOnly picks the lookup-first layout and makes setupViews collect the other fields into
     * hiddenFields.
     */
    protected boolean craftyEnabled = false;
    protected boolean craftyOnly = false;
    /**
     * Set by fillAddressFromContact. While true, onResume skips the wallet and saved-preference
     * prefill, so a contact just picked is not overwritten when the fragment resumes.
     */
    protected boolean addressPrefilled = false;
    /**
     * Kept false while onResume fills fields from code. The text watchers only reset error styling
     * when it is true, so prefilled text does not clear markers that belong to real edits.
     */
    Boolean resumed = false;
    /**
     * Views that setupViews collects in lookup-only mode. Picking a delivery point or filling from
     * a contact makes them visible and clears the list. While it is non-empty, hasCraftyFields
     * returns true and validation skips the address-line and city checks.
     */
    ArrayList<View> hiddenFields = new ArrayList<>();

    private RecyclerView addressListView;

    private ProgressDialog progressDialog;

    /**
     * Copies contact data into the form and into the same PreferenceStore keys onPause writes,
     * skipping null or empty values. Phone is applied only in ACTION_NEW_USER mode, and county
     * only when the locale's address order contains COUNTY. An exception stops the fill where it
     * occurred and is logged, and fields already set stay set.
     */
    @Override
    public void fillAddressFromContact(String firstName, String lastName, ArrayList<String> addressLines, String city, String county, String state, String zip, String phone) {
        try {
            this.addressPrefilled = true;
            // A contact gives a full address instead of a lookup choice, so any fields hidden for
            // the postcode lookup are shown first and the list is emptied, which also stops
            // hasCraftyFields from relaxing validation.
            if(craftyEnabled){
                for (View view : hiddenFields){
                    view.setVisibility(View.VISIBLE);
                }
                hiddenFields.clear();
            }
            if (firstName != null && !firstName.isEmpty()) {
                firstNameText.setText(firstName);
                PreferenceStore.instance().putString("shippingaddress_first_name", firstName);
            }

            if (lastName != null && !lastName.isEmpty()) {
                lastNameText.setText(lastName);
                PreferenceStore.instance().putString("shippingaddress_last_name", lastName);
            }
            // The first line must exist for the block to run. The following lines are read by
            // index and may be missing.
            if (addressLines != null && addressLines.size() > 0) {
                String line1 = addressLines.get(0);
                if (line1 != null && !line1.isEmpty()) {
                    address1AutoText.setText(line1);
                    PreferenceStore.instance().putString("shippingaddress_address_line1", line1);
                }
                try {
                    String line2 = addressLines.get(1);
                    if (line2 != null && !line2.isEmpty()) {
                        address2Text.setText(line2);
                        PreferenceStore.instance().putString("shippingaddress_address_line2", line2);
                    }
                    String line3 = addressLines.get(2);
                    if (line3 != null && !line3.isEmpty()) {
                        address3Text.setText(line3);
                        PreferenceStore.instance().putString("shippingaddress_address_line3", line3);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (city != null && !city.isEmpty()) {
                cityText.setText(city);
                PreferenceStore.instance().putString("shippingaddress_city", city);
            }
            // AT reads ADDRESS_ORDER_AT and other locales read ADDRESS_ORDER. A county is written
            // only when that order string names a COUNTY field, because elsewhere the county view
            // is never placed in a row.
            if (county != null && !county.isEmpty() && LocaleHelper.getString(LocaleHelper.isAT() ? R.string.ADDRESS_ORDER_AT : R.string.ADDRESS_ORDER).contains("COUNTY")) {
                countyText.setText(county);
                PreferenceStore.instance().putString("shippingaddress_county", county);
            }
            // The state is saved before any matching. A null state is turned into "" so the next
            // check can skip it without another null test.
            if (state != null && !state.isEmpty()) {
                PreferenceStore.instance().putString("shippingaddress_state", state);
            } else {
                state = "";
            }
            if (state != null && !state.isEmpty()) {
                // In US, IT and ES the state is a spinner of StateInfo rows, matched by exact,
                // case-sensitive code. The first match is selected and no match leaves the
                // selection as it was. Other locales write free text only when the address order
                // contains STATE.
                if (LocaleHelper.isUS() || LocaleHelper.isIT() || LocaleHelper.isES()) {
                    for (int i = 0; i < StateRepository.getStateList().size(); i++) {
                        if (state.compareTo(((StateInfo) StateRepository.getStateList().get(i)).code) == 0) {
                            stateSpinner.setSelection(i);
                            break;
                        }
                    }
                } else if (LocaleHelper.getString(LocaleHelper.isAT() ? R.string.ADDRESS_ORDER_AT : R.string.ADDRESS_ORDER).contains("STATE")) {
                    stateText.setText(state);
                }
            }
            if (zip != null && !zip.isEmpty()) {
                zipText.setText(zip);
                PreferenceStore.instance().putString("shippingaddress_zipcode", zip);
            }

            // Mode is read through the static EditAddressActivity.getMode() here rather than the
            // fragment's mode field.
            if (phone != null && !phone.isEmpty() && EditAddressActivity.getMode() == EditAddressActivity.AddressMode.ACTION_NEW_USER) {
                phoneText.setText(phone);
                PreferenceStore.instance().putString("shippingaddress_phone", phone);
            }
        } catch (Exception e) {
            // Any other failure ends the fill; fields already written keep their values.
            AppLog.error(e.toString());
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Cached so adapters, dialogs and the async lookup callbacks can use the activity after
        // onCreate.
        hostActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        try {
            // Must run before inflation, because craftyOnly chooses between the lookup-first
            // layout and the full form.
            updateModeFlags();
            View view = layoutInflater.inflate(craftyOnly ?
                            R.layout.shipping_address_newaddress_crafty_fragment :
                            R.layout.shipping_address_newaddress_fragment,
                    viewGroup, false);
            StateRepository.getStateList();

            // Keeps the keyboard closed when the form opens; fields gain the keyboard only when
            // touched.
            hostActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            // In FR, languageId and countryCode are settled before setupViews, because setupViews
            // reads them for the zip length filter, the LU prefix and the country spinner
            // selection.
            if (LocaleHelper.isFR()) {
                initLanguageFromMode();
            }
            setupViews(view);
            return view;
        } catch (Exception e) {
            AppLog.sendExceptionToGA(e);
            return null;
        }
    }


    // Lists the delivery points found for the entered postcode
    private class CraftyAdapter extends ArrayAdapter implements Filterable {
        /**
         * Rows are drawn from craftyData, not from Filter results, because the lookup answers
         * asynchronously after performFiltering has returned.
         */
        private LayoutInflater inflater;
        private List<Crafty.DeliverPoint> deliveryPoints = new ArrayList<>();

        public CraftyAdapter(Context context, String str, int resource) {
            super(context, resource);
            initInflater();
        }

        /**
         * Every row yields the postcode. AutoCompleteTextView writes the chosen item's string into
         * zipText through the Filter's default convertResultToString, so picking any delivery
         * point leaves the postcode in the zip field while the item listener fills the address
         * lines.
         */
        @Override
        public Object getItem(int position) {
            return getPostcode(position);
        }

        @Override
        public int getCount() {
            if (craftyData == null)
                return 0;
            return craftyData.delivery_points.size();
        }

        public String getPostcode(int position) {
            return craftyData.postcode;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view is inflated on every call without reusing convertView. The divider is
            // hidden on the first row so the list has no line above its top item.
            View itemView = inflater.inflate(R.layout.item_address_dropdown, parent, false);
            View divider = itemView.findViewById(R.id.contact_autocomplete_dropdown_divider);
            if (position == 0) {
                divider.setVisibility(View.GONE);
            }
            TextView textView = itemView.findViewById(R.id.TextView_address_autocomplete_dropdown);
            textView.setText(formatDeliveryPoint(craftyData.delivery_points.get(position)));
            return itemView;
        }

        private void initInflater() {
            this.inflater = LayoutInflater.from(getContext());
        }

        private String formatDeliveryPoint(Crafty.DeliverPoint deliverPoint) {
            StringBuilder sb;
            String str = "";
            if (TextUtils.isEmpty(deliverPoint.organisation_name)) {
                sb = new StringBuilder(str);
            } else {
                sb = new StringBuilder(str);
                sb.append(deliverPoint.organisation_name);
            }
            if (!TextUtils.isEmpty(deliverPoint.department_name)) {
                sb.append(TextUtils.isEmpty(sb) ? str : " ");
                sb.append(deliverPoint.department_name);
            }
            if (!TextUtils.isEmpty(deliverPoint.line_1)) {
                sb.append(TextUtils.isEmpty(sb) ? str : "\uff0c");
                sb.append(deliverPoint.line_1);
            }
            if (!TextUtils.isEmpty(deliverPoint.line_2)) {
                sb.append(TextUtils.isEmpty(sb) ? str : "\uff0c ");
                sb.append(deliverPoint.line_2);
            }

            if (!TextUtils.isEmpty(craftyData.town)) {
                sb.append(TextUtils.isEmpty(sb) ? str : "\uff0c ");
                sb.append(craftyData.town);
            }
            return sb.toString();
        }

        @Override
        public Filter getFilter() {
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    final FilterResults filterResults = new FilterResults();
                    // The typed text is first put into the zip format for getZipCountryCode() plus
                    // "ZIP". Both the checks and the request use the formatted text, so loose
                    // spacing or case does not block a lookup.
                    String formatAddress = addressFormatter.format(constraint.toString(), getZipCountryCode() + "ZIP");
                    boolean isValidZip = addressFormatter.matchesFormat(formatAddress, getZipCountryCode() + "ZIP");
                    boolean isValid = addressFormatter.isValid(formatAddress, getZipCountryCode() + "ZIP");
                    // No request is sent for empty text, when lookup is off, or when the formatted
                    // postcode fails either matchesFormat or isValid. Rows from an earlier lookup
                    // stay in craftyData and can still be shown.
                    if (TextUtils.isEmpty(constraint) || !craftyEnabled || !isValidZip || !isValid) {
                        return filterResults;
                    }

                    // The request's callbacks update the adapter directly. onSuccess needs result
                    // true, parses "info" into Crafty with Gson and ignores answers without a
                    // town, leaving the earlier craftyData in place.
                    app.core.ApiClient.lookupPostcode(formatAddress, new app.core.ApiClient.ApiCallback() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            // Dismisses the progress dialog whatever the answer holds.
                            // hideProgress tolerates a null dialog, which is the case when lookup
                            // was off in setupViews.
                            hideProgress();
                            try {
                                if (response.has("result") && response.getBoolean("result")) {
                                    Gson gson = new Gson();
                                    Crafty data = gson.fromJson(response.get("info").toString(), Crafty.class);
                                    String postcode = data.postcode;
                                    if (data == null || TextUtils.isEmpty(data.town)) {
                                        return;
                                    } else {
                                        craftyData = data;
                                    }
                                    // With at least one delivery point the keyboard is hidden so
                                    // the dropdown is not covered, and notifyDataSetChanged
                                    // redraws rows from the new craftyData. An answer with no
                                    // delivery points clears craftyData and invalidates the list.
                                    if (craftyData.delivery_points.size() > 0) {
                                        filterResults.values = craftyData.delivery_points;
                                        filterResults.count = craftyData.delivery_points.size();
                                        ScreenUtils.hideSoftKeyboard(getActivity(), zipText);
                                        notifyDataSetChanged();

                                    } else {
                                        craftyData = null;
                                        notifyDataSetInvalidated();
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onError(JSONObject response) {
                            try {
                                hideProgress();
                                // The invalid-postcode alert is shown only when the error body
                                // carries result false; other failures, and exceptions while
                                // building the dialog, end silently.
                                if (response.has("result") && !response.getBoolean("result")) {
                                    String message = LocaleHelper.getString(R.string.TXT_CRAFTY_INVALID_POSTCODE_MESSAGE);
                                    AlertDialog.Builder builder = new AlertDialog.Builder(hostActivity);
                                    builder.setTitle(LocaleHelper.getString(R.string.TXT_CRAFTY_INVALID_POSTCODE));
                                    builder.setMessage(message);
                                    builder.setPositiveButton(R.string.TXT_OK, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int which) {
                                        }
                                    });
                                    builder.create().show();
                                }
                            } catch (Exception e) {
                            }

                        }
                    });
                    // Returned before the lookup answers, so it carries no rows. publishResults
                    // therefore does nothing, and rows appear when the callback notifies the
                    // adapter.
                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence charSequence, FilterResults filterResults) {

                }
            };
        }

    }

    /**
     * Writes every field to PreferenceStore under the keys onResume reads, so a new user's form can be
     * refilled later.
     */
    @Override
    public void onPause() {
        // Each value is read as the user left it. Street number is included only while that field
        // is shown, and city comes from whichever of cityText or citySpinner is visible.
        super.onPause();
        try {
            String firstname = firstNameText.getEditableText().toString();
            String lastname = lastNameText.getEditableText().toString();
            String addr1 = address1AutoText.getEditableText().toString();
            String streetNumber = "";
            // The street-number field exists only in IT, NL and BE layouts for logged-in users.
            // Reading it elsewhere would fail on a null view, so it stays "" then.
            if(isStreetNumberShown())
            {
                streetNumber = numeroCivicoText.getEditableText().toString();
                streetNumber.trim();
            }
            String addr2 = address2Text.getEditableText().toString();
            String addr3 = address3Text.getEditableText().toString();
            addr1.trim();
            String sCity;
            // When a state has a city list, setupViews hides cityText and shows citySpinner, so
            // the selected city row is saved instead of typed text.
            if (cityText.getVisibility() == View.VISIBLE) {
                sCity = cityText.getEditableText().toString();
            } else {
                sCity = ((Spinner)citySpinner).getSelectedItem().toString();
            }
            Logger.d("EditAddressFragment", "onPause--->sCity = " + sCity);
            String county = countyText.getEditableText().toString();
            String state;
            // Spinner locales save the selected StateInfo code, which onResume matches back to a
            // row. Other locales save trimmed text.
            if (LocaleHelper.isUS() || LocaleHelper.isIT() || LocaleHelper.isES()) {
                StateInfo stateItem = StateInfo.class.cast(stateSpinner.getSelectedItem());
                state = stateItem.code;
            } else {
                state = stateText.getText().toString().trim();
            }
            String zip = zipText.getEditableText().toString();
            String phone = phoneText.getEditableText().toString();
            PreferenceStore.instance().putString("shippingaddress_first_name", firstname);
            PreferenceStore.instance().putString("shippingaddress_last_name", lastname);
            if(isStreetNumberShown())
            {
                PreferenceStore.instance().putString("shippingaddress_address_via", addr1);
                PreferenceStore.instance().putString("shippingaddress_address_numerocivico", streetNumber);

                if(!TextUtils.isEmpty(streetNumber))
                    PreferenceStore.instance().putString("shippingaddress_address_line1", addr1 + " " + streetNumber);
                else
                    PreferenceStore.instance().putString("shippingaddress_address_line1", addr1);
            }
            else
                PreferenceStore.instance().putString("shippingaddress_address_line1", addr1);

            PreferenceStore.instance().putString("shippingaddress_address_line3", addr3);
            PreferenceStore.instance().putString("shippingaddress_address_line2", addr2);
            PreferenceStore.instance().putString("shippingaddress_city", sCity);
            PreferenceStore.instance().putString("shippingaddress_county", county);
            PreferenceStore.instance().putString("shippingaddress_state", state);
            // Only a real referral choice is stored: id 999 is skipped, so an earlier stored id
            // stays. This PreferenceStore takes the int value before its key.
            if (referralSpinner != null && referralAdapter != null) {
                ReferralOption referralItem = ReferralOption.class.cast(referralSpinner.getSelectedItem());
                if (referralItem.id != 999) {
                    PreferenceStore.instance().putInt(referralItem.id, "shippingaddress_reference");
                }
            }
            PreferenceStore.instance().putString("shippingaddress_zipcode", zip);
            PreferenceStore.instance().putString("shippingaddress_phone", phone);
            // Only AT and IE read shippingaddress_language_id back in onResume, so only they save
            // the language.
            if (LocaleHelper.isAT() || LocaleHelper.isIE()) {
                if (!TextUtils.isEmpty(languageId)) {
                    PreferenceStore.instance().putString("shippingaddress_language_id", languageId);
                }
            }
        } catch (Exception e) {
            // Any failure, such as a spinner with no selected item, stops the remaining writes;
            // keys already written keep their new values.
            e.printStackTrace();
            AppLog.sendExceptionToGA(e);
        }
    }

    private void setupCraftyAdapter() {
        // Sets the lookup adapter and click handler once. onResume removes the adapter before
        // filling zipText from code so that text does not start a lookup, and calling this at the
        // end of onResume puts it back.
        if (craftyEnabled && zipText.getAdapter() == null) {
            zipText.setAdapter(new CraftyAdapter(getActivity(), "", android.R.layout.select_dialog_item));
            zipText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // The referral spinner stays hidden when the referral source already gives an
                    // id other than -1 or 0. That source is the deep-link hint if present,
                    // otherwise the account's shipping reference.
                    String shippingRef;
                    if (!TextUtils.isEmpty(referralHint)) {
                        shippingRef = String.valueOf(ReferralStore.knowFromsHint(referralHint));
                    } else {
                        shippingRef = AccountManager.getShippingAccountRef();
                    }
                    if (shippingRef != null && !shippingRef.equals("-1") && !shippingRef.equals("0")) {
                        hiddenFields.remove(referralSpinner);
                    }
                    for (View hiddenField : hiddenFields){
                        hiddenField.setVisibility(View.VISIBLE);
                    }
                    hiddenFields.clear();
                    // A copy of the lookup result holding only the chosen delivery point is saved
                    // as JSON under the account email plus "crafty_original_select_data".
                    // submitAddress compares the submitted address against it, and updateModeFlags
                    // checks whether the key is set.
                    Crafty selectedData = new Crafty();
                    selectedData.postcode = craftyData.postcode;
                    selectedData.delivery_point_count = craftyData.delivery_point_count;
                    selectedData.postal_county = craftyData.postal_county;
                    ArrayList<Crafty.DeliverPoint> points = new ArrayList<>();
                    points.add(craftyData.delivery_points.get(position));
                    selectedData.delivery_points = points;
                    selectedData.town = craftyData.town;
                    selectedData.traditional_county = craftyData.traditional_county;
                    String json = new Gson().toJson(selectedData);
                    PreferenceStore.instance().putString(AccountManager.getEmail() + "crafty_original_select_data", json);
                    if (TextUtils.isEmpty(craftyData.delivery_points.get(position).organisation_name)) {
                        address1AutoText.setText(craftyData.delivery_points.get(position).line_1);
                        address2Text.setText(craftyData.delivery_points.get(position).line_2);
                        address3Text.setText(craftyData.delivery_points.get(position).line_3);
                    } else {
                        address1AutoText.setText(craftyData.delivery_points.get(position).organisation_name);
                        address2Text.setText(craftyData.delivery_points.get(position).line_1);
                        address3Text.setText(craftyData.delivery_points.get(position).line_2);
                    }
                    cityText.setText(craftyData.town);
                }
            });
        }
    }

    private void setupUsAutoComplete() {
        // Suggestions are offered only in the US locale and only when the user is not in the
        // baseline variation of the street autocomplete experiment.
        boolean isInExperiment = !FPABTestRepository.isVariationBaseline("usstreet_autocomplete_experiment");
        if (LocaleHelper.isUS() && isInExperiment) {
            final AddressSuggestionAdapter adapter = new AddressSuggestionAdapter(getContext(), R.layout.item_address_dropdown);
            address1AutoText.setAdapter(adapter);
            address1AutoText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    ScreenUtils.hideSoftKeyboard(getActivity());
                    // The picked street line is already in address1AutoText through getItem, so
                    // this listener fills secondary line, city, state and zip. The state row is
                    // chosen by exact code match; with no match the spinner stays where it was.
                    AutoCompleteAddress autoCompleteAddress = (AutoCompleteAddress) adapter.suggestions.get(position);
                    address2Text.setText(autoCompleteAddress.secondary);
                    cityText.setText(autoCompleteAddress.city);
                    for (int stateIndex = 0; stateIndex < StateRepository.getStateList().size(); stateIndex++) {
                        if (autoCompleteAddress.state.compareTo(((StateInfo) StateRepository.getStateList().get(stateIndex)).code) == 0) {
                            stateSpinner.setSelection(stateIndex);
                            break;
                        }
                    }
                    zipText.setText(autoCompleteAddress.zipcode);
                    // Only the event is sent; every callback is empty, so its outcome does not
                    // affect the form.
                    EventTracker.trackEvent("click_address_suggestion", new ApiObserver() {
                        public void onResult(JSONObject response) {
                        }

                        @Override
                        public void onFailure(String message) {
                        }

                        @Override
                        public void onFinish() {
                        }

                        @Override
                        public void onSuccess(Object response) {
                            onResult((JSONObject) response);
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onResume() {
        // Marks the fragment as not yet resumed, so watchers triggered by the prefill below leave
        // error styling alone until the flag is set true at the end.
        resumed = false;
        super.onResume();
        try {
            String state = "";
            // A signed-in account is required. Otherwise the user is sent to SigninActivity with
            // ForwardPage and SelectPage extras, and this activity finishes.
            if (AccountManager.hasLogin()) {
                // Prefill applies only to new users whose form has not been filled from a contact.
                // The wallet address is used first, and saved preferences are used when there is
                // no wallet address and either lookup is off or the account already has an
                // address.
                if (mode == EditAddressActivity.AddressMode.ACTION_NEW_USER && !addressPrefilled) {
                    ShippingAddress walletAddress = AccountManager.getGoogleWalletAddress();
                    if (walletAddress != null) {
                        // The wallet country sets languageId and countryCode before any field is
                        // filled, so the zip format and the country selection at the end of this
                        // branch match that country.
                        if (LocaleHelper.isIE() || LocaleHelper.isAT() || LocaleHelper.isFR()) {
                            applyCountryLanguage(walletAddress.country);
                        }
                        if (!(walletAddress.firstName == null || walletAddress.firstName.isEmpty())) {
                            firstNameText.setText(walletAddress.firstName);
                        }
                        if (!(walletAddress.lastName == null || walletAddress.lastName.isEmpty())) {
                            lastNameText.setText(walletAddress.lastName);
                        }
                        // With street number shown, via is preferred for the street field.
                        // Otherwise address1 fills both address views, because the layout places
                        // address1AutoText while address1Text is kept in step.
                        if(isStreetNumberShown()) {
                            if (!(walletAddress.via == null || walletAddress.via.isEmpty())) {
                                address1AutoText.setText(walletAddress.via);
                            }else if (!(walletAddress.address1 == null || walletAddress.address1.isEmpty())){
                                address1Text.setText(walletAddress.address1);
                                address1AutoText.setText(walletAddress.address1);
                            }
                            if (!(walletAddress.numeroCivico == null || walletAddress.numeroCivico.isEmpty())) {
                                numeroCivicoText.setText(walletAddress.numeroCivico);
                            }
                        }
                        else{
                            if (!(walletAddress.address1 == null || walletAddress.address1.isEmpty())){
                                address1Text.setText(walletAddress.address1);
                                address1AutoText.setText(walletAddress.address1);
                            }
                        }

                        if (!(walletAddress.address2 == null || walletAddress.address2.isEmpty())) {
                            address2Text.setText(walletAddress.address2);
                        }

                        if (!(walletAddress.address3 == null || walletAddress.address3.isEmpty())) {
                            address3Text.setText(walletAddress.address3);
                        }

                        if (!(walletAddress.city == null || walletAddress.city.isEmpty())) {
                            cityText.setText(walletAddress.city);
                        }
                        // County is filled only where AddressFieldRules marks it as required.
                        if (AddressFieldRules.addressFieldIsRequired(AddressFieldRules.AddressField.COUNTY) &&
                                !(walletAddress.county == null || walletAddress.county.isEmpty())) {
                            countyText.setText(walletAddress.county);
                        }
                        if (walletAddress.state != null && !walletAddress.state.isEmpty()) {
                            state = walletAddress.state;
                        }
                        if (state != null && !state.isEmpty()) {
                            if (LocaleHelper.isUS() || LocaleHelper.isIT() || LocaleHelper.isES()) {
                                for (int i = 0; i < StateRepository.getStateList().size(); i++) {
                                    if (state.compareTo(((StateInfo) StateRepository.getStateList().get(i)).code) == 0) {
                                        stateSpinner.setSelection(i);
                                        break;
                                    }
                                }
                            } else {
                                stateText.setText(state);
                            }
                        }

                        // Ids -1, 999 and 0 count as no stored choice, so the id is taken from the
                        // deep-link hint. A real id instead replaces the hint with the hint string
                        // for that id.
                        int referralId = walletAddress.referredFromId;
                        if (referralId == -1 || referralId == 999 || referralId == 0){
                            referralId = ReferralStore.knowFromsHint(referralHint);
                        } else {
                            referralHint = ReferralStore.knowFromsID(walletAddress.referredFromId);
                        }

                        // A found id selects its row and hides the spinner, except id 999, which
                        // selects the adapter's last row and leaves it visible. Example: id 3
                        // stored at index 2 selects row 2 and hides the spinner. Id 8 also sets
                        // skipReferralDialog so this selection does not open the dialog.
                        if (referralId != -1) {
                            for (int referralIndex = 0; referralIndex < knownFromsList.size(); referralIndex++) {
                                if (referralId == knownFromsList.get(referralIndex).id) {
                                    try {
                                        if (referralId == 999) {
                                            referralSpinner.setSelection(referralAdapter.getCount() - 1);
                                        } else {
                                            referralSpinner.setSelection(referralIndex);
                                            referralSpinner.setVisibility(View.GONE);
                                        }
                                        if (referralId == 8) {
                                            this.skipReferralDialog = true;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                }
                            }
                        }
                        // With lookup on, the adapter is removed before the postcode is set so
                        // filling from code starts no lookup; setupCraftyAdapter restores it after
                        // the try block.
                        if (!(walletAddress.zipCode == null || walletAddress.zipCode.isEmpty())) {
                            if(craftyEnabled)
                                zipText.setAdapter(null);
                            zipText.setText(walletAddress.zipCode);
                        }
                        if (!(walletAddress.phone == null || walletAddress.phone.isEmpty())) {
                            phoneText.setText(walletAddress.phone);
                        }

                        // Runs after the fields are filled so the country spinner matches the
                        // languageId that applyCountryLanguage set from the wallet country.
                        if ((LocaleHelper.isIE() || LocaleHelper.isAT() || LocaleHelper.isFR()) && !TextUtils.isEmpty(walletAddress.country)) {
                            selectCountryFromLanguage();
                        }
                    } else if (!craftyEnabled || !hasNoAddressData()) {
                        // Each saved key is applied only when non-empty, so an empty saved value
                        // never wipes text that setupViews already set, such as the account's
                        // first and last name.
                        String firstname = PreferenceStore.instance().getString("shippingaddress_first_name", (String) null);
                        if (!(firstname == null || firstname.isEmpty())) {
                            firstNameText.setText(firstname);
                        }
                        String lastname = PreferenceStore.instance().getString("shippingaddress_last_name", (String) null);
                        if (!(lastname == null || lastname.isEmpty())) {
                            lastNameText.setText(lastname);
                        }
                        String address1 = PreferenceStore.instance().getString("shippingaddress_address_line1", (String) null);
                        String address1Via = PreferenceStore.instance().getString("shippingaddress_address_via", (String) null);
                        String streetNumber = PreferenceStore.instance().getString("shippingaddress_address_numerocivico", (String) null);
                        // IE reads the saved language with default "ie", and "uk" maps to country
                        // code "gb". AT uses the saved language, default "at", as its country
                        // code. The spinner is then synced from languageId.
                        if (LocaleHelper.isIE()) {
                            languageId = PreferenceStore.instance().getString("shippingaddress_language_id", "ie");
                            if (languageId.equalsIgnoreCase("uk")) {
                                countryCode = "gb";
                            } else {
                                countryCode = "ie";
                            }
                            selectCountryFromLanguage();

                        } else if (LocaleHelper.isAT()) {
                            languageId = PreferenceStore.instance().getString("shippingaddress_language_id", "at");
                            countryCode = languageId;
                            selectCountryFromLanguage();
                        }
                        if(isStreetNumberShown()){
                            if (!TextUtils.isEmpty(address1Via)){
                                address1AutoText.setText(address1Via);
                            } else if (!TextUtils.isEmpty(address1)){
                                address1Text.setText(address1);
                                address1AutoText.setText(address1);
                            }

                            if (!TextUtils.isEmpty(streetNumber)){
                                numeroCivicoText.setText(streetNumber);
                            }
                        } else if (address1 != null && !address1.isEmpty()) {
                            address1Text.setText(address1);
                            address1AutoText.setText(address1);
                        }
                        String address2 = PreferenceStore.instance().getString("shippingaddress_address_line2", (String) null);
                        if (!(address2 == null || address2.isEmpty())) {
                            address2Text.setText(address2);
                        }

                        String address3= PreferenceStore.instance().getString("shippingaddress_address_line3", (String) null);
                        if (!(address3 == null || address3.isEmpty())) {
                            address3Text.setText(address3);
                        }
                        String city = PreferenceStore.instance().getString("shippingaddress_city", (String) null);
                        if (!(city == null || city.isEmpty())) {
                            cityText.setText(city);
                        }
                        String county = PreferenceStore.instance().getString("shippingaddress_county", (String) null);
                        if (AddressFieldRules.addressFieldIsRequired(AddressFieldRules.AddressField.COUNTY) &&
                                (!(county == null || county.isEmpty()))) {
                            countyText.setText(county);
                        }
                        String savedState = PreferenceStore.instance().getString("shippingaddress_state", (String) null);
                        if (savedState != null && !savedState.isEmpty()) {
                            state = savedState;
                        }
                        if (state != null && !state.isEmpty()) {
                            if (LocaleHelper.isUS() || LocaleHelper.isIT() || LocaleHelper.isES()) {
                                for (int stateIndex = 0; stateIndex < StateRepository.getStateList().size(); stateIndex++) {
                                    if (state.compareTo(((StateInfo) StateRepository.getStateList().get(stateIndex)).code) == 0) {
                                        stateSpinner.setSelection(stateIndex);
                                        break;
                                    }
                                }
                            } else {
                                stateText.setText(state);
                            }
                        }
                        // Same referral restore as the wallet branch, using the id onPause saved;
                        // -1 is the default when nothing was saved.
                        int referralId = PreferenceStore.instance().getInt("shippingaddress_reference", -1);
                        if (referralId == -1 || referralId == 999 || referralId == 0){
                            referralId = ReferralStore.knowFromsHint(referralHint);
                        } else {
                            referralHint = ReferralStore.knowFromsID(referralId);
                        }

                        if (referralId != -1) {
                            for (int referralIndex = 0; referralIndex < knownFromsList.size(); referralIndex++) {
                                if (referralId == knownFromsList.get(referralIndex).id) {
                                    try {
                                        if (referralId == 999) {
                                            referralSpinner.setSelection(referralAdapter.getCount() - 1);
                                        } else {
                                            referralSpinner.setSelection(referralIndex);
                                            referralSpinner.setVisibility(View.GONE);
                                        }
                                        if (referralId == 8) {
                                            this.skipReferralDialog = true;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                }
                            }
                        }

                        String phone = PreferenceStore.instance().getString("shippingaddress_phone", (String) null);
                        if (phone != null && !phone.isEmpty()) {
                            phoneText.setText(phone);
                        }
                        // With lookup on, the adapter is detached before the saved postcode is set
                        // so no lookup runs; it is attached again after the try block.
                        String zip = PreferenceStore.instance().getString("shippingaddress_zipcode", (String) null);
                        if (zip != null && !zip.isEmpty() && (!craftyEnabled || !hasNoAddressData())) {
                            if(craftyEnabled)
                                zipText.setAdapter(null);
                            zipText.setText(zip);
                        }

                    }
                    boolean addressValidated = ((EditAddressActivity) getActivity()).addressValidated;

                }
            } else {
                // Sign-in opens with SelectPage 1 and a ForwardPage naming ReviewAddressActivity
                // without the package prefix, and slides in from the right.
                Bundle bundle = new Bundle();
                bundle.putInt("SelectPage", 1);

                Intent intent = new Intent(hostActivity, SigninActivity.class);
                intent.putExtra("ForwardPage", ReviewAddressActivity.class.getName().replace("com.alnoro.jallator.", ""));
                intent.putExtras(bundle);
                intent.addCategory("android.intent.category.DEFAULT");
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.no_animation);
                getActivity().finish();
            }
        } catch (Exception e) {
            // Reported failures do not stop the steps below, so the lookup adapter and US
            // suggestions are still set up and resumed is still set.
            AppLog.sendExceptionToGA(e);
        }
        // Both run on every resume; each returns early or reinstalls only what is missing, as the
        // lookup adapter may have been detached above.
        setupCraftyAdapter();
        setupUsAutoComplete();
        resumed = true;
    }

    /**
     * Sets languageId and countryCode from an address's country value; an empty value changes
     * nothing. In IE only "uk" (any case) gives country code "gb" and anything else gives "ie". AT
     * and FR copy the value into both fields, and getZipCountryCode lower-cases it later.
     */
    private void applyCountryLanguage(String language) {
        if (LocaleHelper.isIE()) {
            if (!TextUtils.isEmpty(language)) {
                languageId = language;
                if (languageId.equalsIgnoreCase("uk")) {
                    countryCode = "gb";
                } else {
                    countryCode = "ie";
                }
            }
        } else if (LocaleHelper.isAT()) {
            if (!TextUtils.isEmpty(language)) {
                languageId = language;
                countryCode = languageId;
            }
        } else if (LocaleHelper.isFR()) {
            if (!TextUtils.isEmpty(language)) {
                languageId = language;
                countryCode = languageId;
            }
        }
    }

    /**
     * Selects the country row whose requestCode equals languageId, ignoring case. The loop does
     * not break, so with duplicate codes the last match wins. Because the country listener acts
     * only when the picked code differs from languageId, a selection made here leaves countryCode,
     * hint and filters as they are.
     */
    private void selectCountryFromLanguage() {
        String languageId = this.languageId;
        ArrayList<CountryEntry> countyArray = new ArrayList<>(CountryRegistry.getCountryEntryList());
        if (countyArray != null) {
            for (int i = 0; i < countyArray.size(); i++) {
                if (countyArray.get(i).requestCode.equalsIgnoreCase(languageId)) {
                    if (countrySpinner != null) {
                        countrySpinner.setSelection(i);
                    }
                }
            }
        }
    }

    /**
     * Undoes error styling by restoring the hint color, text color and background captured from
     * firstNameText, and removes the clear icon until the next text change puts it back.
     */
    private void resetFieldStyle(EditText editText){
        editText.setBackgroundColor(PurpleRainApp.getLastInstance().getResources().getColor(R.color.clr_white_smoke));
        editText.setBackground(normalBackground);
        editText.setCompoundDrawables(null, null, null, null);
        editText.setHintTextColor(hintColor);
        editText.setTextColor(textColor);
    }
    /**
     * Disables continue while the address is built and enables it again after the try block, so
     * the button returns even when validation fails or an exception is reported.
     */
    private void submitAddress() {
        try {
            EventTracker.trackEvent("click_ship_address", new ApiObserver() {
                @Override
                public void onFinish() {

                }

                @Override
                public void onSuccess(Object response) {
                    onResult((JSONObject) response);
                }

                @Override
                public void onFailure(String message) {

                }

                public void onResult(JSONObject response) {
                }
            });

            if (continueButton != null)
                continueButton.setEnabled(false);
            // Null here means validation failed and an alert was shown, or building the address
            // threw; either way nothing is passed on.
            final ShippingAddress collectAddress = collectAddress();
            if (collectAddress != null && hostActivity != null) {


                // UK only: compares the submitted address with the delivery point saved when a
                // lookup row was picked, builds a comma list of the fields that differ and reports
                // it. With no saved JSON the empty string parses to null in Gson, so nothing is
                // reported.
                if (LocaleHelper.isUK()) {
                    try {
                        String craftyJson = PreferenceStore.instance().getString(AccountManager.getEmail() + "crafty_original_select_data", "");
                        Crafty craftyModel = new Gson().fromJson(craftyJson, Crafty.class);
                        String tag = "";
                        if (craftyModel != null) {
                            if (craftyModel.delivery_points.get(0) != null) {
                                if (TextUtils.isEmpty(craftyModel.delivery_points.get(0).organisation_name)) {
                                    String crafty_addr1 = "addr1", line2 = "addr2", line3 = "addr3";
                                    String addr1 = !TextUtils.isEmpty(craftyModel.delivery_points.get(0).line_1) ? craftyModel.delivery_points.get(0).line_1.trim() : "";
                                    if (collectAddress.address1.compareToIgnoreCase(addr1) != 0) {
                                        tag = tag + crafty_addr1;
                                    }
                                    String addr2 = !TextUtils.isEmpty(craftyModel.delivery_points.get(0).line_2) ? craftyModel.delivery_points.get(0).line_2.trim() : "";
                                    if (collectAddress.address2.compareToIgnoreCase(addr2) != 0) {
                                        tag = tag + (tag.isEmpty() ? line2 : "," + line2);
                                    }
                                    String addr3 = !TextUtils.isEmpty(craftyModel.delivery_points.get(0).line_3) ? craftyModel.delivery_points.get(0).line_3.trim() : "";
                                    if (!TextUtils.isEmpty(collectAddress.address3) && collectAddress.address3.compareToIgnoreCase(addr3) != 0) {
                                        tag = tag + (tag.isEmpty() ? line3 : "," + line3);
                                    }
                                } else {
                                    String crafty_addr1 = "addr1";
                                    String addr1 = !TextUtils.isEmpty(craftyModel.delivery_points.get(0).organisation_name) ? craftyModel.delivery_points.get(0).organisation_name.trim() : "";
                                    if (collectAddress.address1.compareToIgnoreCase(addr1) != 0)
                                    {
                                        tag = tag + crafty_addr1;
                                    }
                                    String line2 = "addr2";
                                    String addr2 = !TextUtils.isEmpty(craftyModel.delivery_points.get(0).line_1) ? craftyModel.delivery_points.get(0).line_1.trim() : "";
                                    if (collectAddress.address2.compareToIgnoreCase(addr2) != 0)
                                    {
                                        tag = tag + (tag.isEmpty() ? line2 : "," + line2);
                                    }
                                    String line3 = "addr3";
                                    String addr3 = !TextUtils.isEmpty(craftyModel.delivery_points.get(0).line_2) ? craftyModel.delivery_points.get(0).line_2.trim() : "";
                                    if (!TextUtils.isEmpty(collectAddress.address3) && collectAddress.address3.compareToIgnoreCase(addr3) != 0)
                                    {
                                        tag = tag + (tag.isEmpty() ? line3 : "," + line3);
                                    }
                                }
                            }

                            // City, county and postcode count as changed only when the submitted
                            // value is non-empty and differs from the saved one, ignoring case.
                            String city = !TextUtils.isEmpty(craftyModel.town) ? craftyModel.town.trim() : "";
                            if (!TextUtils.isEmpty(collectAddress.city) && collectAddress.city.compareToIgnoreCase(city) != 0) {
                                tag = tag + (tag.isEmpty() ? "city" : "," + "city");
                            }
                            String county = !TextUtils.isEmpty(craftyModel.postal_county) ? craftyModel.postal_county.trim() : "";
                            if (!TextUtils.isEmpty(collectAddress.county) && collectAddress.county.compareToIgnoreCase(county) != 0) {
                                tag = tag + (tag.isEmpty() ? "county" : "," + "county");
                            }

                            String postcode = !TextUtils.isEmpty(craftyModel.postcode) ? craftyModel.postcode.trim() : "";
                            if (!TextUtils.isEmpty(collectAddress.zipCode) && collectAddress.zipCode.compareToIgnoreCase(postcode) != 0) {
                                tag = tag + (tag.isEmpty() ? "postcode" : "," + "postcode");
                            }
                            // Reports which fields the user changed after picking a suggested address
                            if (!TextUtils.isEmpty(tag)) {
                                app.core.ApiClient.trackCraftyClickExperiment("changed_fields", tag, new app.core.ApiClient.ApiCallback() {
                                    @Override
                                    public void onSuccess(JSONObject response) {
                                        Logger.d("trackCraftyClickExperiment", "changed_fields" + response);
                                    }

                                    @Override
                                    public void onError(JSONObject response) {
                                        Logger.d("trackCraftyClickExperiment", "changed_fields" + response);
                                    }
                                });
                            }
                        }
                    } catch (Exception e) {
                        AppLog.error(e.toString());
                    }
                }
                // Only US new-address modes set needsValidation. A new user whose wallet address
                // has an id skips validation, every other listed mode requires it, and other modes
                // leave the field as collectAddress built it.
                if(LocaleHelper.isUS() && (mode == EditAddressActivity.AddressMode.ACTION_NEW_USER
                        || mode == EditAddressActivity.AddressMode.ACTION_NEW_ADDRESS
                        || mode == EditAddressActivity.AddressMode.ACTION_SELFSERVICE_NEW_ADDRESS
                        || mode == EditAddressActivity.AddressMode.ACTION_SELFSERVICE_REORDER_NEW_ADDRESS
                        || mode == EditAddressActivity.AddressMode.ACTION_SELFSERVICE_REPRINT_NEW_ADDRESS)){
                    if((mode == EditAddressActivity.AddressMode.ACTION_NEW_USER) &&
                            AccountManager.getGoogleWalletAddress() != null && !TextUtils.isEmpty(AccountManager.getGoogleWalletAddress().id))
                        collectAddress.needsValidation = false;
                    else
                        collectAddress.needsValidation = true;
                }
                ((EditAddressActivity) hostActivity).onNextClicked(false, "", collectAddress);
            }
        } catch (Exception ex) {
            AppLog.sendExceptionToGA(ex);
        }
        if (continueButton != null)
            continueButton.setEnabled(true);
    }

    /**
     * Passes the flag to EditAddressActivity.setNextEnabled. setupViews ends with false, and each
     * text change or spinner choice passes true. Errors, for example a host that is not
     * EditAddressActivity, are printed and ignored.
     */
    private void setLoading(boolean finished) {
        try {
            ((EditAddressActivity) getActivity()).setNextEnabled(finished);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupViews(View view) {

        // The progress dialog exists only when lookup is on; showProgress and hideProgress depend
        // on it. It has a transparent window, a large progress bar and cannot be cancelled by the
        // user.
        if(craftyEnabled)
        {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setCancelable(false);
            ProgressBar progressBar = new ProgressBar(getActivity());
            progressDialog.setContentView(progressBar);
            progressDialog.setProgressStyle(android.R.style.Widget_Material_ProgressBar_Large);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            showProgress("","");
            hideProgress();
        }


        // Mode is read again here because setupViews also uses it for names, prefill and the
        // address order.
        if ((getActivity() != null) && (getActivity() instanceof EditAddressActivity)) {
            EditAddressActivity editAddressActivity = (EditAddressActivity) getActivity();
            mode = editAddressActivity.getMode();
        }

        // setCompoundDrawables uses the drawable's own bounds, so bounds are set to the intrinsic
        // size or the clear icon would not draw.
        clearIcon = ResourcesCompat.getDrawable(getResources(), android.R.drawable.presence_offline, null);
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());

        // The deep-link referral code decides, with the account's reference, whether the referral
        // spinner is shown and which id is submitted.
        referralHint = DeepLinkManager.sharedController().referralCode;

        scrollView = view.findViewById(R.id.scrollview1);

        // When the layout changes, for example as the keyboard opens, the focused address line or
        // city is scrolled into view. The address lines scroll to just below the first-name field
        // plus 12dp; city uses four times that. Example: bottom 100px and 12dp as 36px give 136px
        // and 544px.
        scrollView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (address1AutoText.isFocused()||address1Text.isFocused()){
                    scrollView.smoothScrollTo(0, firstNameText.getBottom() + ScreenUtils.dipToPixels(12));
                }
                else if (cityText.isFocused()){
                    scrollView.smoothScrollTo(0, (firstNameText.getBottom() +
                            ScreenUtils.dipToPixels(12))*4);
                }
            }
        });

        LinearLayout fieldsLayout = view.findViewById(R.id.addressFieldLayout);
        LinearBoxView linearBoxView = view.findViewById(R.id.addressFieldBox);
        final Button selectFromButton = view.findViewById(R.id.shippingaddress_selectfrom_contacts);
        if (selectFromButton != null) {
            selectFromButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // With contacts permission granted the picker opens at once. Otherwise
                    // permission is requested with request code 1, and onRequestPermissionsResult
                    // opens the picker when the first result is granted.
                    if (ContextCompat.checkSelfPermission(getContext(), contactsPermissions[0]) == PackageManager.PERMISSION_GRANTED) {
                        pickContact();
                    } else {
                        EditAddressFragment.this.requestPermissions(contactsPermissions, 1);
                    }
                }
            });
        }
        firstNameText = view.findViewById(R.id.shippingaddress_firstname);
        lastNameText = view.findViewById(R.id.shippingaddress_lastname);

        firstNameText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        // Each name field's LengthLimitFilter is given the other name field, and EmojiOnlyFilter
        // runs first. setFilters replaces any filters the layout declared.
        firstNameText.setFilters(new InputFilter[]{new EmojiOnlyFilter(this.getContext()),
                new LengthLimitFilter(this.getContext(), lastNameText)});
        firstNameText.setCompoundDrawables(null, null, null, null);
        // Default hint color, text color and background are captured here, before any error
        // styling, for resetFieldStyle to restore.
        if (firstNameText != null) {
            hintColor = firstNameText.getCurrentHintTextColor();
            textColor = firstNameText.getCurrentTextColor();
            normalBackground = firstNameText.getBackground();
            if (mode == EditAddressActivity.AddressMode.ACTION_NEW_USER)
                firstNameText.setText(AccountManager.getAccountFirstName());
            // Clear-icon tap handling, repeated for the other fields: it acts only when a right
            // drawable is showing and on ACTION_UP. A touch x past width minus right padding minus
            // icon width lands on the icon and clears the text. Example: width 600, padding 24,
            // icon 48 clears for x over 528. Returning false keeps normal focus and cursor
            // handling.
            firstNameText.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (firstNameText.getCompoundDrawables()[2] == null) {
                        return false;
                    }
                    if (event.getAction() != MotionEvent.ACTION_UP) {
                        return false;
                    }
                    if (event.getX() > firstNameText.getWidth() - firstNameText.getPaddingRight() - clearIcon.getIntrinsicWidth()) {
                        firstNameText.setText("");
                        firstNameText.setCompoundDrawables(null, null, null, null);
                    }
                    firstNameText.requestFocus();
                    return false;
                }
            });
            // AddressFieldWatcher strips emoji, resets error styling after resume and shows the
            // clear icon whenever the field has text.
            firstNameText.addTextChangedListener(new AddressFieldWatcher(firstNameText));
        }
        lastNameText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        lastNameText.setFilters(new InputFilter[]{new EmojiOnlyFilter(this.getContext()),
                new LengthLimitFilter(this.getContext(), firstNameText)});

        lastNameText.setCompoundDrawables(null, null, null, null);
        if (lastNameText != null) {
            if (mode == EditAddressActivity.AddressMode.ACTION_NEW_USER)
                lastNameText.setText(AccountManager.getAccountLastName());
            lastNameText.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (lastNameText.getCompoundDrawables()[2] == null) {
                        return false;
                    }
                    if (event.getAction() != MotionEvent.ACTION_UP) {
                        return false;
                    }
                    if (event.getX() > lastNameText.getWidth() - lastNameText.getPaddingRight() - clearIcon.getIntrinsicWidth()) {
                        lastNameText.setText("");
                        lastNameText.setCompoundDrawables(null, null, null, null);
                    }
                    return false;
                }
            });
            lastNameText.addTextChangedListener(new AddressFieldWatcher(lastNameText));
        }
        countrySpinner = (Spinner) view.findViewById(R.id.shippingaddress_country_spinner);
        // IE, AT and FR show a country spinner filled from CountryRegistry. Tapping its field
        // opens the list, and a chosen row calls setLoading(true). With no entries the spinner is
        // hidden.
        if (countrySpinner != null && (LocaleHelper.isIE() || LocaleHelper.isAT() || LocaleHelper.isFR())) {
            ArrayList<CountryEntry> countryItems = new ArrayList<>(CountryRegistry.getCountryEntryList());
            if (countryItems != null && countryItems.size() > 0) {
                countrySpinner.setVisibility(View.VISIBLE);
                CountrySpinnerAdapter adapter = new CountrySpinnerAdapter(hostActivity, R.layout.sp_item_edit_text, countryItems, countrySpinner);
                adapter.setOnFieldClickListener(new SpinnerFieldAdapter.OnFieldClickListener() {
                    @Override
                    public void onFieldClick(EditText editText) {
                        countrySpinner.performClick();
                    }
                });
                countrySpinner.setAdapter(adapter);
                adapter.setSelectionListener(new SpinnerFieldAdapter.SelectionListener() {
                    @Override
                    public void onItemChosen() {
                        setLoading(true);
                    }
                });
                // Reacts only when the chosen requestCode differs from languageId. It then updates
                // countryCode and the zip hint, rebuilds the phone and zip length filters from
                // getZipCountryCode, re-applies the LU prefix in FR and clears a zip that fails
                // the new format.
                countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long rowId) {
                        try {
                            CountryEntry countryItem = (CountryEntry) countrySpinner.getAdapter().getItem(position);
                            if (countryItem != null) {
                                String id = countryItem.requestCode;
                                if (!TextUtils.isEmpty(id) && !languageId.equalsIgnoreCase(id)) {
                                    languageId = id;
                                    // IE maps "uk" to country code "gb" with the UK postcode hint;
                                    // any other choice maps to "ie". Example: picking "uk" makes
                                    // getZipCountryCode return "gb", so the zip filter uses
                                    // getMaxLength("gbZIP").
                                    if (LocaleHelper.isIE()) {
                                        if (languageId.equalsIgnoreCase("uk")) {
                                            countryCode = "gb";
                                            zipText.setHint(LocaleHelper.getString(R.string.TXT_UK_ZIP_CODE));
                                        } else {
                                            countryCode = "ie";
                                            zipText.setHint(LocaleHelper.getString(R.string.TXT_ZIP_CODE));
                                        }
                                    } else if (LocaleHelper.isAT()) {
                                        countryCode = languageId;
                                        zipText.setHint(LocaleHelper.getString(R.string.TXT_ZIP_CODE));
                                    } else if (LocaleHelper.isFR()) {
                                        countryCode = languageId;
                                        zipText.setHint(LocaleHelper.getString(R.string.TXT_ZIP_CODE));
                                    }
                                    if (LocaleHelper.isIE() || LocaleHelper.isAT() || LocaleHelper.isFR()) {
                                        int phoneLength = addressFormatter.getMaxLength(getZipCountryCode());
                                        InputFilter[] filters = new InputFilter[]{new InputFilter.LengthFilter(phoneLength)};
                                        phoneText.setFilters(filters);
                                        int zipLength = addressFormatter.getMaxLength(getZipCountryCode() + "ZIP");
                                        InputFilter[] zipfilters = new InputFilter[]{new InputFilter.LengthFilter(zipLength)};
                                        zipText.setFilters(zipfilters);
                                        if (LocaleHelper.isFR()) {
                                            setupLuxembourgZip();
                                        }
                                        // A postcode valid for the old country is kept only if it
                                        // also matches and validates under the new one; otherwise
                                        // the field is emptied.
                                        String zip = zipText.getEditableText().toString();
                                        boolean validZip = !zip.isEmpty() && addressFormatter.matchesFormat(zip, getZipCountryCode() + "ZIP") &&
                                                addressFormatter.isValid(zip, getZipCountryCode() + "ZIP");
                                        if (!validZip) {
                                            zipText.setText("");
                                        }

                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });
            } else {
                countrySpinner.setVisibility(View.GONE);
            }
        } else if (!LocaleHelper.isUS() && !LocaleHelper.isUK()) {
            // Locales other than IE, AT, FR, US and UK show one entry built from
            // CountryRegistry.getCountryName(), so the country is displayed but has no choice.
            ArrayList<CountryEntry> countryItems = new ArrayList<>(Collections.singletonList(new CountryEntry("", CountryRegistry.getCountryName(), null)));
            countrySpinner.setVisibility(View.VISIBLE);
            CountrySpinnerAdapter adapter = new CountrySpinnerAdapter(hostActivity, R.layout.sp_item_edit_text, countryItems, countrySpinner);
            countrySpinner.setAdapter(adapter);
        }

        address1Text = view.findViewById(R.id.shippingaddress_address1);
        address1Text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS);
        address1Text.setFilters(new InputFilter[]{new EmojiOnlyFilter(this.getContext()),
                new AddressFieldRules.AddressLengthFilter()});
        ShippingSettings.setAddressFieldLimit(address1Text, ShippingSettings.AddressField.FieldAddr1);
        // With the street split, the address1 field asks only for the street, since the number has
        // its own field.
        if(isStreetNumberShown())
            address1Text.setHint(R.string.TXT_ADDRESS_VIA);
        address1Text.setCompoundDrawables(null, null, null, null);
        if (address1Text != null) {
            // Registers the field for lookup-helper options; the map keeps one view per option.
            fieldByOption.put(SmartyStreetsAPIHelper.AddressOption.OPTION_INDEX_ADDRESS1, address1Text);
            address1Text.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (address1Text.getCompoundDrawables()[2] == null) {
                        return false;
                    }
                    if (event.getAction() != MotionEvent.ACTION_UP) {
                        return false;
                    }
                    if (event.getX() > address1Text.getWidth() - address1Text.getPaddingRight() - clearIcon.getIntrinsicWidth()) {
                        address1Text.setText("");
                        address1Text.setCompoundDrawables(null, null, null, null);
                    }
                    return false;
                }
            });
            address1Text.addTextChangedListener(new AddressFieldWatcher(address1Text));
        }

        numeroCivicoText = view.findViewById(R.id.shippingaddress_numerocivico);
        if (numeroCivicoText != null){
            numeroCivicoText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS);
            ShippingSettings.setAddressFieldLimit(numeroCivicoText, ShippingSettings.AddressField.FieldAddr1);
            numeroCivicoText.setCompoundDrawables(null, null, null, null);
            // Shares the ADDRESS1 key with address1Text and replaces it in fieldByOption.
            fieldByOption.put(SmartyStreetsAPIHelper.AddressOption.OPTION_INDEX_ADDRESS1, numeroCivicoText);
            numeroCivicoText.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (numeroCivicoText.getCompoundDrawables()[2] == null) {
                        return false;
                    }
                    if (event.getAction() != MotionEvent.ACTION_UP) {
                        return false;
                    }
                    if (event.getX() > numeroCivicoText.getWidth() - numeroCivicoText.getPaddingRight() - clearIcon.getIntrinsicWidth()) {
                        numeroCivicoText.setText("");
                        numeroCivicoText.setCompoundDrawables(null, null, null, null);
                    }
                    return false;
                }
            });
            numeroCivicoText.addTextChangedListener(new AddressFieldWatcher(numeroCivicoText));
        }
        address2Text = view.findViewById(R.id.shippingaddress_address2);
        address2Text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS);
        address2Text.setFilters(new InputFilter[]{new EmojiOnlyFilter(this.getContext()),
                new AddressFieldRules.AddressLengthFilter()});
        ShippingSettings.setAddressFieldLimit(address2Text, ShippingSettings.AddressField.FieldAddr2);

        address2Text.setCompoundDrawables(null, null, null, null);
        if (address2Text != null) {
            fieldByOption.put(SmartyStreetsAPIHelper.AddressOption.OPTION_INDEX_ADDRESS2, address2Text);
            address2Text.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    try {
                        if (address2Text.getCompoundDrawables()[2] == null) {
                            return false;
                        }
                        if (event.getAction() != MotionEvent.ACTION_UP) {
                            return false;
                        }
                        if (event.getX() > address2Text.getWidth() - address2Text.getPaddingRight() - clearIcon.getIntrinsicWidth()) {
                            address2Text.setText("");
                            address2Text.setCompoundDrawables(null, null, null, null);
                        }
                    } catch (Exception e) {
                        AppLog.sendExceptionToGA(e);
                    }
                    return false;
                }
            });
            address2Text.addTextChangedListener(new AddressFieldWatcher(address2Text));
        }

        address1AutoText = view.findViewById(R.id.shippingaddress_address1_auto);
        address1AutoText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        ShippingSettings.setAddressFieldLimit(address1AutoText, ShippingSettings.AddressField.FieldAddr2);
        address1AutoText.setCompoundDrawables(null, null, null, null);
        if (address1AutoText != null) {
            address1AutoText.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    try {
                        if (address1AutoText.getCompoundDrawables()[2] == null) {
                            return false;
                        }
                        if (event.getAction() != MotionEvent.ACTION_UP) {
                            return false;
                        }
                        if (event.getX() > address1AutoText.getWidth() - address1AutoText.getPaddingRight() - clearIcon.getIntrinsicWidth()) {
                            address1AutoText.setText("");
                            address1AutoText.setCompoundDrawables(null, null, null, null);
                        }
                    } catch (Exception e) {
                        AppLog.sendExceptionToGA(e);
                    }
                    return false;
                }
            });
            address1AutoText.addTextChangedListener(new AddressFieldWatcher(address1AutoText));
        }

        address3Text = view.findViewById(R.id.shippingaddress_address3);
        address3Text.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        address3Text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        address3Text.setFilters(new InputFilter[]{new EmojiOnlyFilter(this.getContext())});
        ShippingSettings.setAddressFieldLimit(address3Text, ShippingSettings.AddressField.FieldAddr3);

        clearIcon = ResourcesCompat.getDrawable(getResources(), android.R.drawable.presence_offline, null);
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());

        address3Text.setCompoundDrawables(null, null, null, null);
        if (address3Text != null) {
            address3Text.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    try {
                        if (address3Text.getCompoundDrawables()[2] == null) {
                            return false;
                        }
                        if (event.getAction() != MotionEvent.ACTION_UP) {
                            return false;
                        }
                        if (event.getX() > address3Text.getWidth() - address3Text.getPaddingRight() - clearIcon.getIntrinsicWidth()) {
                            address3Text.setText("");
                            address3Text.setCompoundDrawables(null, null, null, null);
                        }
                    } catch (Exception e) {
                        AppLog.sendExceptionToGA(e);
                    }
                    return false;
                }
            });
            address3Text.addTextChangedListener(new AddressFieldWatcher(address3Text));
        }

        cityText = view.findViewById(R.id.shippingaddress_city);
        cityText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS);
        ShippingSettings.setAddressFieldLimit(cityText, ShippingSettings.AddressField.FieldCity);
        cityText.setCompoundDrawables(null, null, null, null);
        if (cityText != null) {
            fieldByOption.put(SmartyStreetsAPIHelper.AddressOption.OPTION_INDEX_CITY, cityText);
            cityText.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (cityText.getCompoundDrawables()[2] == null) {
                        return false;
                    }
                    if (event.getAction() != MotionEvent.ACTION_UP) {
                        return false;
                    }
                    if (event.getX() > cityText.getWidth() - cityText.getPaddingRight() - clearIcon.getIntrinsicWidth()) {
                        cityText.setText("");
                        cityText.setCompoundDrawables(null, null, null, null);
                    }
                    return false;
                }
            });
            cityText.addTextChangedListener(new AddressFieldWatcher(cityText));
        }

        countyText = view.findViewById(R.id.shippingaddress_county);
        countyText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS);
        ShippingSettings.setAddressFieldLimit(countyText, ShippingSettings.AddressField.FieldAddr3);
        countyText.setCompoundDrawables(null, null, null, null);
        if (countyText != null) {
            countyText.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (countyText.getCompoundDrawables()[2] == null) {
                        return false;
                    }
                    if (event.getAction() != MotionEvent.ACTION_UP) {
                        return false;
                    }
                    if (event.getX() > countyText.getWidth() - countyText.getPaddingRight() - clearIcon.getIntrinsicWidth()) {
                        countyText.setText("");
                        countyText.setCompoundDrawables(null, null, null, null);
                    }
                    return false;
                }
            });
            countyText.addTextChangedListener(new AddressFieldWatcher(countyText));
        }

        zipText = view.findViewById(R.id.shippingaddress_zipcode);
        // UK, IE and NL postcodes mix letters and digits, so a text keyboard with forced capitals
        // is used; the visible-password variation also turns off suggestions. Other locales get
        // the phone keypad.
        if (LocaleHelper.isUK() || LocaleHelper.isIE() || LocaleHelper.isNL()) {
            zipText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS |
                    InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            zipText.setInputType(InputType.TYPE_CLASS_PHONE);
        }
        zipText.setCompoundDrawables(null, null, null, null);
        // Maximum length comes from the zip format for getZipCountryCode() plus "ZIP". FR then
        // adds the LU prefix when Luxembourg is chosen; other locales apply the ShippingSettings
        // zip limit.
        int zipLength = addressFormatter.getMaxLength(getZipCountryCode() + "ZIP");
        InputFilter[] zipfilters = new InputFilter[]{new InputFilter.LengthFilter(zipLength)};
        zipText.setFilters(zipfilters);
        if (LocaleHelper.isFR()) {
            setupLuxembourgZip();
        } else {
            ShippingSettings.setAddressFieldLimit(zipText, ShippingSettings.AddressField.FieldZip);
        }

        if (zipText != null) {
            fieldByOption.put(SmartyStreetsAPIHelper.AddressOption.OPTION_INDEX_ZIPCODE, zipText);
        }
        // Reformats the postcode after each change and clears any error styling. The watcher
        // removes itself while rewriting the Editable; otherwise clear and append would call it
        // again without end.
        zipText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    clearFieldError(zipText);
                    if (TextUtils.isEmpty(editable.toString())) {
                        zipText.setCompoundDrawables(null, null, null, null);
                        return;
                    }
                    // When the formatter's output differs from the typed text, the text is
                    // replaced. A format that leaves the text unchanged skips the rewrite, which
                    // ends the cycle.
                    String formatAddress = addressFormatter.format(editable.toString(), getZipCountryCode() + "ZIP");
                    if (!formatAddress.equals(editable.toString())) {
                        zipText.removeTextChangedListener(this);
                        editable.clear();
                        editable.append(formatAddress);
                        zipText.addTextChangedListener(this);
                    }
                    boolean isEmptyStr = formatAddress.equals("");
                    zipText.setCompoundDrawables(null, null, isEmptyStr ? null : clearIcon, null);
                } catch (Exception e) {
                    AppLog.sendExceptionToGA(e);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Each zip change re-enables the next step. Error styling is reset only for a
                // field tagged 1, and only after onResume has finished.
                setLoading(true);
                if(zipText.getTag() != null && (int)zipText.getTag() == 1 && resumed) {
                    resetFieldStyle(zipText);
                }
            }
        });
        if (zipText != null) {
            zipText.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (zipText.getCompoundDrawables()[2] == null) {
                        return false;
                    }
                    if (event.getAction() != MotionEvent.ACTION_UP) {
                        return false;
                    }

                    // Clearing the postcode also drops the lookup result, replacing it with an
                    // empty Crafty rather than null.
                    if (event.getX() > zipText.getWidth() - zipText.getPaddingRight() - clearIcon.getIntrinsicWidth()) {
                        zipText.setText("");
                        zipText.setCompoundDrawables(null, null, null, null);
                        try {
                            if (craftyEnabled) {
                                craftyData = null;
                                craftyData = new Crafty();
                            }
                        } catch (Exception e) {
                            AppLog.error(e.toString());
                        }
                    }
                    return false;
                }
            });
        }

        phoneLayout = view.findViewById(R.id.phonenumber_linearlayout);
        phoneText = view.findViewById(R.id.shippingaddress_phone_number);

        // The phone limit uses getZipCountryCode() without the "ZIP" suffix, so in IE, AT and FR
        // it follows the chosen country.
        int phoneLength = addressFormatter.getMaxLength(getZipCountryCode());
        InputFilter[] filters = new InputFilter[]{new InputFilter.LengthFilter(phoneLength)};
        phoneText.setFilters(filters);
        phoneText.setCompoundDrawables(null, null, null, null);
        if (LocaleHelper.isUK() || LocaleHelper.isIE()) {
            phoneText.setInputType(InputType.TYPE_CLASS_PHONE);
        } else
            phoneText.setInputType(InputType.TYPE_CLASS_PHONE);
        // Like the zip watcher: it clears error styling, reformats while detached to avoid
        // recursion and sets the clear icon.
        phoneText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    clearFieldError(phoneText);
                    if (TextUtils.isEmpty(editable.toString())) {
                        return;
                    }
                    // Formatting here keys on LocaleHelper.getCountryCode(), while this
                    // field's length filter keys on getZipCountryCode(). In IE, AT and FR the two
                    // can differ once another country is picked.
                    String formatAddress = addressFormatter.format(editable.toString(), LocaleHelper.getCountryCode());
                    if (!formatAddress.equals(editable.toString())) {
                        phoneText.removeTextChangedListener(this);
                        editable.clear();
                        editable.append(formatAddress);
                        phoneText.addTextChangedListener(this);
                    }
                    boolean isEmptyStr = formatAddress.equals("");
                    phoneText.setCompoundDrawables(null, null, isEmptyStr ? null : clearIcon, null);
                    // phoneHelpButton is looked up after this watcher is added, so it is only set
                    // once setupViews has passed that point. The help button shows only while the
                    // phone field is empty; the clear icon takes its place once a number is typed.
                    phoneHelpButton.setVisibility(isEmptyStr ? View.VISIBLE : View.GONE);
                } catch (Exception e) {
                    AppLog.sendExceptionToGA(e);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                setLoading(true);
            }
        });
        if (phoneText != null) {
            phoneText.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (phoneText.getCompoundDrawables()[2] == null) {
                        return false;
                    }
                    if (event.getAction() != MotionEvent.ACTION_UP) {
                        return false;
                    }
                    if (event.getX() > phoneText.getWidth() - phoneText.getPaddingRight() - clearIcon.getIntrinsicWidth()) {
                        phoneText.setText("");
                        phoneText.setCompoundDrawables(null, null, null, null);
                    }
                    return false;
                }
            });
        }
        // The button opens a dialog with the phone help title and message and a single OK button.
        phoneHelpButton = view.findViewById(R.id.btnPhoneNumberHelp);
        if (phoneHelpButton != null) {
            phoneHelpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(getActivity().getResources().getString(R.string.TXT_PHONE_HELP_TITLE));
                    builder.setPositiveButton(R.string.TXT_OK, null);
                    builder.setMessage(getActivity().getResources().getString(R.string.TXT_PHONE_HELP_MSG));
                    builder.create().show();
                }
            });
        }

        referralSpinner = (Spinner) view.findViewById(R.id.shippingaddress_howknowus_spinner);

        // Two lists come from the same call. knownFromsList backs the adapter and may grow, and
        // knownFromsDefault supplies the entry to add back.
        knownFromsDefault = ReferralStore.knownFroms(getString(R.string.shippingaddress_how_find_us));
        knownFromsList = ReferralStore.knownFroms(getString(R.string.shippingaddress_how_find_us));
        // An adapter is made only when there is more than one option, and the last row is selected
        // by default with no animation. Otherwise referralAdapter stays null and "Resource Empty"
        // is reported.
        if (knownFromsList.size() > 1) {
            referralAdapter = new ReferralSpinnerAdapter(hostActivity, R.layout.sp_item_edit_text, knownFromsList, referralSpinner);
            // Opening the list also makes sure a row with id 999 exists; when none is found, the
            // last default entry is appended to the adapter.
            referralAdapter.setOnFieldClickListener(new SpinnerFieldAdapter.OnFieldClickListener() {
                @Override
                public void onFieldClick(EditText editText) {
                    referralSpinner.performClick();
                    boolean hasOtherItem = false;
                    for (int i = 0; i < referralAdapter.getCount(); i++) {
                        if (((ReferralOption) referralAdapter.getItem(i)).id == 999) {
                            hasOtherItem = true;
                        }
                    }
                    if (!hasOtherItem) {
                        referralAdapter.add(knownFromsDefault.get(knownFromsDefault.size() - 1));
                    }
                }
            });
            try {
                referralSpinner.setAdapter(referralAdapter);
                referralSpinner.setSelection(knownFromsList.size() - 1, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            AnalyticsTracker.sendEvent(PurpleRainApp.getLastInstance(), "Referral ID", "Map: " + ReferralStore.getDescriptionString(), "", Long.valueOf(1L), true);
        } else {
            AnalyticsTracker.sendEvent(PurpleRainApp.getLastInstance(), "Referral ID", "Resource Empty", "", Long.valueOf(1L), true);
        }
        if (referralSpinner != null) {

            // The spinner is hidden when the deep-link hint or the account's reference gives an id
            // other than -1 or 0. In that case, unless the id is "8", the saved referralOther text
            // is removed. Otherwise, with lookup off, the spinner is shown and listens for picks.
            String shippingRef = "";
            if (!TextUtils.isEmpty(referralHint))
                shippingRef = String.valueOf(ReferralStore.knowFromsHint(referralHint));
            else
                shippingRef = AccountManager.getShippingAccountRef();
            if (shippingRef != null && !shippingRef.equals("-1") && !shippingRef.equals("0")) {
                referralSpinner.setVisibility(View.GONE);
                if (!shippingRef.equalsIgnoreCase("8")){
                    PreferenceStore.instance().remove("referralOther");
                }
            } else if (!craftyEnabled)
            {
                referralSpinner.setVisibility(View.VISIBLE);
                referralSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long rowId) {
                        // Guards against positions outside the adapter, which can differ from the
                        // list during updates.
                        if (position >= referralAdapter.getCount()) {
                            return;
                        }
                        ReferralOption item = (ReferralOption) referralSpinner.getAdapter().getItem(position);
                        if (referralAdapter.getCount() > 1) {
                            // Picking id 8 opens ReferralOtherDialog with the saved referralOther
                            // text, or "", and stores 8 as the reference. A pending
                            // skipReferralDialog suppresses one such opening instead.
                            if (item != null && item.id == 8) {
                                if (skipReferralDialog) {
                                    skipReferralDialog = false;
                                    return;
                                }
                                try {
                                    ReferralOtherDialog referralOtherDialog = new ReferralOtherDialog();
                                    Bundle bundle = new Bundle();
                                    String strReferralOther = PreferenceStore.instance().getString("referralOther", "");
                                    if (!TextUtils.isEmpty(strReferralOther))
                                        bundle.putString("referralOther", strReferralOther);
                                    else
                                        bundle.putString("referralOther", "");
                                    referralOtherDialog.setArguments(bundle);
                                    referralOtherDialog.show(getFragmentManager(), "ReferralOtherDialog");
                                    PreferenceStore.instance().putInt(item.id, "shippingaddress_reference");
                                } catch (Exception e) {
                                    AppLog.sendExceptionToGA(e);
                                }
                            }
                        }
                        // Each pick, including the first automatic one, sends the referral_picker
                        // event with referral_from "Current Customer".
                        HashMap<String, Object> parameters = new HashMap<>();
                        parameters.put("referral_from", "Current Customer");
                        app.core.ApiClient.trackEventWithParams("referral_picker", parameters, null);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });
            }
        }
        citySpinner = view.findViewById(R.id.shippingaddress_city_spinner);
        stateSpinner = (Spinner) view.findViewById(R.id.shippingaddress_state_spinner);
        stateText = view.findViewById(R.id.shippingaddress_state_edittext);
        // US, IT and ES use a state spinner filled from StateRepository. Tapping a field tagged 1
        // clears the adapter's error row and restores the normal background.
        if (LocaleHelper.isUS() || LocaleHelper.isIT() || LocaleHelper.isES()) {
            stateAdapter = new StateSpinnerAdapter(hostActivity, R.layout.sp_item_edit_text, StateRepository.getStateList(), stateSpinner);
            stateAdapter.setOnFieldClickListener(new SpinnerFieldAdapter.OnFieldClickListener() {
                @Override
                public void onFieldClick(EditText editText) {
                    stateSpinner.performClick();
                    if (stateSpinner.getTag() != null && (int) stateSpinner.getTag() == 1) {
                        ((StateSpinnerAdapter) stateSpinner.getAdapter()).setErrorPosition(-1);
                        stateSpinner.setBackground(normalBackground);
                    }

                }
            });
            stateSpinner.setAdapter(stateAdapter);
            stateAdapter.setSelectionListener(new SpinnerFieldAdapter.SelectionListener() {
                @Override
                public void onItemChosen() {
                    setLoading(true);
                }
            });
            stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long rowId) {
                    // stateCode follows the selection. A state with a non-empty city list swaps
                    // cityText for a spinner of those cities, an empty list brings cityText back,
                    // and a null list leaves both as they were.
                    stateCode = ((StateInfo) stateSpinner.getSelectedItem()).code;
                    final ArrayList<String> cities = ((StateInfo) stateSpinner.getSelectedItem()).cities;
                    Logger.d("EditAddressFragment", "stateAdapter onChanged--->ary_city = " + ((StateInfo) stateSpinner.getSelectedItem()).cities);
                    if (cities != null) {
                        if (cities.size() > 0) {
                            citySpinner.setVisibility(View.VISIBLE);
                            cityText.setVisibility(View.GONE);
                            CityAdapter ca = new CityAdapter(hostActivity, R.layout.sp_item_edit_text, cities);
                            ca.setOnFieldClickListener(new SpinnerFieldAdapter.OnFieldClickListener() {
                                @Override
                                public void onFieldClick(EditText editText) {
                                    citySpinner.performClick();
                                }
                            });
                            citySpinner.setAdapter(ca);
                            ca.setSelectionListener(new CityAdapter.SelectionListener() {
                                @Override
                                public void onItemChosen() {
                                    setLoading(true);
                                }


                            });
                        } else {
                            citySpinner.setVisibility(View.GONE);
                            cityText.setVisibility(View.VISIBLE);
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
        } else {
            stateText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS);
            ShippingSettings.setAddressFieldLimit(stateText, ShippingSettings.AddressField.FieldAddr3);
            stateText.setCompoundDrawables(null, null, null, null);
            if (stateText != null) {
                stateText.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (stateText.getCompoundDrawables()[2] == null) {
                            return false;
                        }
                        if (event.getAction() != MotionEvent.ACTION_UP) {
                            return false;
                        }
                        if (event.getX() > stateText.getWidth() - stateText.getPaddingRight() - clearIcon.getIntrinsicWidth()) {
                            stateText.setText("");
                            stateText.setCompoundDrawables(null, null, null, null);
                        }
                        return false;
                    }
                });
                stateText.addTextChangedListener(new AddressFieldWatcher(stateText));
            }
        }
        // Fields are filled from the address book only for logged-in users editing an address,
        // found by the AddressIndex intent extra. In every other case IE, AT and FR only sync the
        // country spinner.
        if ((mode != EditAddressActivity.AddressMode.ACTION_EDIT_ADDRESS &&
                mode != EditAddressActivity.AddressMode.ACTION_SELFSERVICE_EDIT_ADDRESS) || !AccountManager.hasLogin()) {
            if (LocaleHelper.isIE() || LocaleHelper.isAT() || LocaleHelper.isFR()) {
                selectCountryFromLanguage();
            }
        } else {
            // A missing entry leaves every field empty. Present values are copied field by field,
            // with via preferred over address1 when the street number is split.
            String strAddressIndex = getActivity().getIntent().getStringExtra("AddressIndex");
            ShippingAddress shippingAddr = AccountManager.getAddressBook().getAddressById(strAddressIndex);
            if (shippingAddr != null) {
                if (LocaleHelper.isIE() || LocaleHelper.isAT() || LocaleHelper.isFR()) {
                    applyCountryLanguage(shippingAddr.country);
                }
                if (shippingAddr.firstName != null && firstNameText != null)
                    firstNameText.setText(shippingAddr.firstName);
                if (shippingAddr.lastName != null && lastNameText != null)
                    lastNameText.setText(shippingAddr.lastName);
                if (isStreetNumberShown()) {
                    if (!TextUtils.isEmpty(shippingAddr.via)) {
                        if (address1AutoText != null)
                            address1AutoText.setText(shippingAddr.via);
                    } else if (!TextUtils.isEmpty(shippingAddr.address1)){
                        if (address1AutoText != null)
                            address1AutoText.setText(shippingAddr.address1);
                    }

                    if (!TextUtils.isEmpty(shippingAddr.numeroCivico))
                        if (numeroCivicoText != null)
                            numeroCivicoText.setText(shippingAddr.numeroCivico);
                } else if (shippingAddr.address1 != null) {
                    if (address1AutoText != null)
                        address1AutoText.setText(shippingAddr.address1);
                }
                if (shippingAddr.address2 != null && address2Text != null)
                    address2Text.setText(shippingAddr.address2);
                if (shippingAddr.address3 != null && address3Text != null)
                    address3Text.setText(shippingAddr.address3);
                if (shippingAddr.city != null && cityText != null)
                    cityText.setText(shippingAddr.city);
                if (shippingAddr.county != null && countyText != null)
                    countyText.setText(shippingAddr.county);
                if (shippingAddr.zipCode != null && zipText != null)
                    zipText.setText(shippingAddr.zipCode);
                if (shippingAddr.phone != null && phoneText != null)
                    phoneText.setText(shippingAddr.phone);
                if (LocaleHelper.isUS() || LocaleHelper.isIT() || LocaleHelper.isES()) {
                    for (int i = 0; i < StateRepository.getStateList().size(); i++) {
                        if (shippingAddr.state != null && shippingAddr.state.compareToIgnoreCase(((StateInfo) StateRepository.getStateList().get(i)).code) == 0) {
                            if (stateSpinner != null) {
                                stateSpinner.setSelection(i);
                                break;
                            }
                        }
                    }
                } else {
                    if (shippingAddr.state != null && stateText != null)
                        stateText.setText(shippingAddr.state);
                }
                // Works out which country row to select. IE picks "uk" when the saved country is
                // not "ie", AT picks "de" when it is not "at", and FR picks "lu" when it is not
                // "fr". An empty country keeps languageId. The local copy leaves the field as
                // applyCountryLanguage set it.
                if (LocaleHelper.isIE() || LocaleHelper.isAT() || LocaleHelper.isFR()) {
                    String languageId = this.languageId;
                    if (LocaleHelper.isIE()) {
                        if (!TextUtils.isEmpty(shippingAddr.country)) {
                            if (!shippingAddr.country.equalsIgnoreCase("ie")) {
                                languageId = "uk";
                            }
                        }
                    } else if (LocaleHelper.isAT()) {
                        if (!TextUtils.isEmpty(shippingAddr.country)) {
                            if (!shippingAddr.country.equalsIgnoreCase("at")) {
                                languageId = "de";
                            }
                        }
                    } else if (LocaleHelper.isFR()) {
                        if (!TextUtils.isEmpty(shippingAddr.country)) {
                            if (!shippingAddr.country.equalsIgnoreCase("fr")) {
                                languageId = "lu";
                            }
                        }
                    }
                    ArrayList<CountryEntry> countyArray = new ArrayList<>(CountryRegistry.getCountryEntryList());
                    if (countyArray != null) {
                        for (int i = 0; i < countyArray.size(); i++) {
                            if (countyArray.get(i).requestCode.equalsIgnoreCase(languageId)) {
                                if (countrySpinner != null) {
                                    countrySpinner.setSelection(i);
                                }
                            }
                        }
                    }
                }
            }
        }

        // A new FR address always starts from the country matching the device locale, overriding
        // what initLanguageFromMode chose.
        if (LocaleHelper.isFR() &&
                EditAddressActivity.AddressMode.ACTION_NEW_ADDRESS == EditAddressActivity.getMode()) {
            languageId = detectCountryCode();
            selectCountryFromLanguage();
        }
        // The notice view only explains, by a short toast, that delivery is limited to the listed
        // country.
        zipNoticeView = view.findViewById(R.id.frZipNoticeView);
        zipNoticeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CompatToast.makeText(getActivity(), getString(R.string.TXT_NOTICE_COUNTRY), Toast.LENGTH_SHORT).show();
            }
        });

        continueButton = view.findViewById(R.id.shipping_address_newaddress_continue);
        // Submits first and then records the button tap.
        continueButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                submitAddress();
                AnalyticsEvents.addressScreenShipToThisAddressButtonTapped();

            }
        });
        continueButton.setText(R.string.TXT_SHIP_TO_THIS_ADDRESS);

        // Every field is detached from its XML place so the address-order loop can add it again as
        // a row of linearBoxView in the locale's order.
        fieldsLayout.removeView(firstNameText);
        fieldsLayout.removeView(lastNameText);
        fieldsLayout.removeView(address1Text);
        fieldsLayout.removeView(numeroCivicoText);
        fieldsLayout.removeView(address1AutoText);
        fieldsLayout.removeView(address2Text);
        fieldsLayout.removeView(address3Text);
        fieldsLayout.removeView(cityText);
        fieldsLayout.removeView(citySpinner);
        fieldsLayout.removeView(countyText);
        fieldsLayout.removeView(stateSpinner);
        fieldsLayout.removeView(stateText);
        fieldsLayout.removeView(zipText);
        fieldsLayout.removeView(phoneLayout);
        fieldsLayout.removeView(referralSpinner);
        fieldsLayout.removeView(zipNoticeView);
        fieldsLayout.removeView(continueButton);
        fieldsLayout.removeView(countrySpinner);
        if (addressListView != null) {
            fieldsLayout.removeView(addressListView);
        }

        // The order string lists fields as '#'-separated rows. PHONE is kept only for new users
        // and NUMERO_CIVICO only when the street number is split. With lookup on, an ADDRESSLIST
        // row is inserted right after ZIP.
        String addressOrder = LocaleHelper.getString(LocaleHelper.isAT() ? R.string.ADDRESS_ORDER_AT : R.string.ADDRESS_ORDER);
        if (mode != EditAddressActivity.AddressMode.ACTION_NEW_USER) {
            addressOrder = addressOrder.replace("#PHONE", "");
        }

        if(!isStreetNumberShown())
            addressOrder = addressOrder.replace("#NUMERO_CIVICO", "");

        if (craftyEnabled) {
            addressOrder = addressOrder.replace("#ZIP", "#ZIP#ADDRESSLIST");
        }

        // Rows are separated by '#', fields within a row by '|'
        String[] items = addressOrder.split("#");
        View lastFocusView = null;
        // Each field name may be wrapped in brackets, which are removed first: "[ZIP]" becomes
        // "ZIP". A name that is not an AddressField constant makes valueOf throw, and onCreateView
        // then returns null.
        for (int i = 0; i < items.length; i++) {
            ArrayList<View> subViewArray = new ArrayList<View>();
            String strItems = items[i];
            String[] subitems = strItems.split("\\|");
            for (int k = 0; k < subitems.length; k++) {

                String strField = subitems[k];
                if (strField.contains("[")) {
                    strField = strField.substring(1, strField.indexOf("]"));
                }
                AddressFieldRules.AddressField field = AddressFieldRules.AddressField.valueOf(strField);

                View fieldView = viewForField(field);
                if (fieldView != null) {
                    // In lookup-only mode every field except ADDRESSLIST and NOTICE is collected
                    // for showing later. The referral spinner is collected only for new users.
                    if(craftyEnabled && craftyOnly && AddressFieldRules.AddressField.ADDRESSLIST != field &&
                            AddressFieldRules.AddressField.NOTICE != field){
                        if(AddressFieldRules.AddressField.KNOWUS == field &&
                                EditAddressActivity.AddressMode.ACTION_NEW_USER == mode){
                            hiddenFields.add(fieldView);
                        } else if(AddressFieldRules.AddressField.KNOWUS != field) {
                            hiddenFields.add(fieldView);
                        }
                    }
                    subViewArray.add(fieldView);

                    // cityText and citySpinner share one row; the state listener keeps only one of
                    // them visible.
                    if (field == AddressFieldRules.AddressField.CITY)
                        subViewArray.add(citySpinner);

                    // Chains focus in order so next and down go to the following field and up and
                    // left go back. NOTICE is not focusable input, so it is left out of the chain.
                    if (field != AddressFieldRules.AddressField.NOTICE) {
                        if (lastFocusView != null) {
                            lastFocusView.setNextFocusRightId(fieldView.getId());
                            lastFocusView.setNextFocusDownId(fieldView.getId());
                            fieldView.setNextFocusUpId(lastFocusView.getId());
                            fieldView.setNextFocusLeftId(lastFocusView.getId());
                        }
                        lastFocusView = fieldView;
                    }

                }
            }
            // Each '#' segment becomes one row, even when none of its fields has a view.
            linearBoxView.addRow(subViewArray);

        }

        // Continue goes below all rows. setLoading(false) sets the starting state for the next
        // step before any edit.
        linearBoxView.addViews(new View[]{continueButton});
        setLoading(false);
    }

    /**
     * Only logged-in IT, NL and BE users get a separate street-number field. New-address modes
     * always get it. Edit modes get it when the address cannot be found or already has both via
     * and a number. Example: editing an NL address with via "Kerkstraat" and no number keeps one
     * line.
     */
    private boolean isStreetNumberShown(){
        if((LocaleHelper.isIT() || LocaleHelper.isNL() || LocaleHelper.isBE()) &&
                AccountManager.hasLogin()){
            if(mode != EditAddressActivity.AddressMode.ACTION_NEW_USER
                    && mode != EditAddressActivity.AddressMode.ACTION_NEW_ADDRESS
                    && mode != EditAddressActivity.AddressMode.ACTION_SELFSERVICE_NEW_ADDRESS
                    && mode != EditAddressActivity.AddressMode.ACTION_NEW_ADDRESS
                    && mode != EditAddressActivity.AddressMode.ACTION_SELFSERVICE_REORDER_NEW_ADDRESS
                    && mode != EditAddressActivity.AddressMode.ACTION_SELFSERVICE_REPRINT_NEW_ADDRESS)
            {
                if(mode == EditAddressActivity.AddressMode.ACTION_EDIT_ADDRESS ||
                        mode == EditAddressActivity.AddressMode.ACTION_SELFSERVICE_EDIT_ADDRESS)
                {
                    String strAddressIndex = getActivity().getIntent().getStringExtra("AddressIndex");
                    ShippingAddress shippingAddr = AccountManager.getAddressBook().getAddressById(strAddressIndex);
                    if(shippingAddr == null)
                        return true;
                    if(!TextUtils.isEmpty(shippingAddr.via) && !TextUtils.isEmpty(shippingAddr.numeroCivico))
                        return true;
                }
                return false;
            }
            else
                return true;
        }else{
            return false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request code is not checked; any request whose first result is granted opens the
        // contact picker.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            pickContact();
    }

    /**
     * A Luxembourg choice in FR adds the "LU-" prefix and its watcher. Any other choice removes
     * the watcher but leaves the text, which the country listener clears when it fails the new
     * format.
     */
    private void setupLuxembourgZip() {
        if ("lu".equalsIgnoreCase(languageId)) {
            addLuxembourgPrefix();
        } else {
            zipText.removeTextChangedListener(luPrefixWatcher);
        }
    }

    // Keeps the "LU-" prefix in front of Luxembourg postcodes
    private TextWatcher luPrefixWatcher = new TextWatcher() {
        // afterTextChanged resets the field to "LU-" whenever the prefix is broken, dropping the
        // rest of the text. Example: deleting the hyphen of "LU-1234" leaves "LU-". The setText
        // inside calls the watcher again, which then stops because the prefix is present, and the
        // cursor moves to the end.
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String zipCode = s.toString();
            if (!zipCode.startsWith("LU-")) {
                zipText.setText("LU-");
                Selection.setSelection(zipText.getText(), zipText.getText().length());
            }
        }
    };

    /**
     * FR only. An edited address or the new user's wallet address sets the language. A new user
     * without one uses the saved language, or the device country as default. Finally anything
     * other than "fr" or "lu" is replaced by the device-derived code. Example: a saved "de"
     * becomes detectCountryCode().
     */
    private void initLanguageFromMode() {
        if ((EditAddressActivity.getMode() == EditAddressActivity.AddressMode.ACTION_EDIT_ADDRESS ||
                EditAddressActivity.getMode() == EditAddressActivity.AddressMode.ACTION_SELFSERVICE_EDIT_ADDRESS) &&
                AccountManager.hasLogin()) {
            String strAddressIndex = getActivity().getIntent().getStringExtra("AddressIndex");
            ShippingAddress shippingAddr = AccountManager.getAddressBook().getAddressById(strAddressIndex);
            if (shippingAddr != null) {
                applyCountryLanguage(shippingAddr.country);
            }
        }

        if(AccountManager.hasLogin() && EditAddressActivity.getMode() == EditAddressActivity.AddressMode.ACTION_NEW_USER) {
            ShippingAddress walletAddress = AccountManager.getGoogleWalletAddress();
            if (walletAddress != null) {
                applyCountryLanguage(walletAddress.country);
            } else {
                languageId = PreferenceStore.instance().getString("shippingaddress_language_id", detectCountryCode());
                countryCode = languageId;
            }
        }

        if (!languageId.equalsIgnoreCase("fr") &&
                !languageId.equalsIgnoreCase("lu")) {
            languageId = detectCountryCode();
            countryCode = languageId;
        }
    }

    /**
     * An empty field gets "LU-" and the cursor moves to the end. Removing the watcher before
     * adding it keeps a single copy when the country is picked more than once.
     */
    private void addLuxembourgPrefix() {
        if (TextUtils.isEmpty(zipText.getText().toString())) {
            zipText.setText("LU-");
        }
        Selection.setSelection(zipText.getText(), zipText.getText().length());
        zipText.removeTextChangedListener(luPrefixWatcher);
        zipText.addTextChangedListener(luPrefixWatcher);
    }

    /**
     * Returns the requestCode of the first country entry equal, ignoring case, to the device
     * locale's country, else "fr". Example: locale country "LU" with an entry "lu" returns "lu".
     */
    private String detectCountryCode() {
        ArrayList<CountryEntry> countryItems = new ArrayList<>(CountryRegistry.getCountryEntryList());
        String countryIdByLocation = SessionManager2.sharedManager().deviceLocale.getCountry();
        if (countryItems != null) {
            for (int i = 0; i < countryItems.size(); i++) {
                CountryEntry countryItem = countryItems.get(i);
                String id = countryItem.requestCode;
                if (id.equalsIgnoreCase(countryIdByLocation)) {
                    return countryItem.requestCode;
                }
            }
        }
        return "fr";
    }

    /**
     * Opens the contacts picker only when an app can handle it. The activity starts it, so the
     * result goes to EditAddressActivity with PICK_CONTACT_REQUEST_CODE.
     */
    private void pickContact() {
        Intent contactsIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        if (contactsIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            getActivity().startActivityForResult(contactsIntent, EditAddressActivity.PICK_CONTACT_REQUEST_CODE);
        }
    }

    /**
     * Returns the view for a particular address field.
     */
    private View viewForField(AddressFieldRules.AddressField fieldEnum) {
        // A null return, for example an ADDRESSLIST with no list view, makes setupViews skip that
        // field.
        switch (fieldEnum) {
            case FIRST_NAME:
                return firstNameText;
            case LAST_NAME:
                return lastNameText;
            case ADDRESS1:
                return address1AutoText;
            case NUMERO_CIVICO:
                return numeroCivicoText;
            case ADDRESS2:
                return address2Text;
            case ADDRESS3:
                return address3Text;
            case CITY:
                return cityText;
            case COUNTY:
                return countyText;
            case STATE:
                // Spinner locales place the state spinner and others the state text field,
                // matching where the other methods read the state.
                return (LocaleHelper.isUS() || LocaleHelper.isIT() || LocaleHelper.isES()) ? stateSpinner : stateText;
            case ZIP:
                return zipText;
            case PHONE:
                // The phone row returns its layout, so the help button stays beside the field.
                return phoneLayout;
            case KNOWUS:
                return referralSpinner;
            case NOTICE:
                return zipNoticeView;
            case COUNTRY:
                return countrySpinner;
            case ADDRESSLIST:
                return addressListView;
            default:
                return null;
        }
    }

    /**
     * Returns a ShippingAddress built from the form, or null after showing an alert when
     * validation fails or the zip is blocked. Edit modes start from a clone of the stored entry,
     * so fields the form does not show are kept.
     */
    public ShippingAddress collectAddress() {
        String strError = "";

        // One builder serves both the invalid-address and blocked-zip alerts; its OK button only
        // dismisses.
        AlertDialog.Builder builder = new AlertDialog.Builder(hostActivity);
        builder.setTitle(R.string.TXT_INCOMPLETE_ADDRESS);
        builder.setPositiveButton(R.string.TXT_OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
            }
        });

        String firstname, lastname, addr1, fullAddr1, numerocivico, addr2, addr3, city, state = "", zip, phone;
        try {
            CountryEntry countryItem;
            firstname = firstNameText.getText().toString();
            firstname.trim();
            lastname = lastNameText.getText().toString();
            lastname.trim();
            addr1 = address1AutoText.getText().toString();
            addr1.trim();
            // IT joins street and number as "street ,number" and other split locales join them
            // with a space. Example: "Via Roma" and "12" give "Via Roma ,12" in IT, and
            // "Kerkstraat" and "12" give "Kerkstraat 12" in NL.
            if(isStreetNumberShown() && numeroCivicoText != null) {
                numerocivico = numeroCivicoText.getText().toString();
                if (LocaleHelper.isIT())
                    fullAddr1 = addr1 + " ," + numerocivico;
                else
                    fullAddr1 = addr1 + " " + numerocivico;
            } else {
                numerocivico = "";
                fullAddr1 = addr1;
            }
            fullAddr1.trim();
            addr2 = address2Text.getText().toString();
            addr2.trim();
            addr3 = address3Text.getText().toString();
            addr3.trim();
            // City comes from the visible text field, is "" while lookup fields are still hidden,
            // and otherwise comes from the city spinner.
            if (cityText.getVisibility() == View.VISIBLE) {
                city = cityText.getText().toString();
            } else if (hasCraftyFields()){
                city = "";
            }else {
                city = ((Spinner)citySpinner).getSelectedItem().toString();
            }
            Logger.d("EditAddressFragment", "validateAddress--->sCity = " + city);
            String county = countyText.getText().toString();
            String id = "999";
            try {
                state = (LocaleHelper.isUS() || LocaleHelper.isIT() || LocaleHelper.isES()) ? ((StateInfo) stateSpinner.getSelectedItem()).code : stateText.getText().toString().trim();
                // A row whose code is "STATE" counts as no state chosen.
                if (state.equals("STATE")) {
                    state = "";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Referral id comes from the visible spinner, else the deep-link hint, else the
            // account's reference, starting from "999". If it ends null or not numeric, parseInt
            // below throws and the outer catch returns null without an alert.
            try {
                if (referralSpinner.getVisibility() == View.VISIBLE) {
                    id = String.valueOf(((ReferralOption) referralSpinner.getSelectedItem()).id);
                } else if (!TextUtils.isEmpty(referralHint)){
                    id = String.valueOf(ReferralStore.knowFromsHint(referralHint));
                } else {
                    id = AccountManager.getShippingAccountRef();
                }
            } catch (Exception e) {
                e.printStackTrace();
                AppLog.sendExceptionToGA(e);
            }
            // Default country is "IE" in the IE locale and "AT" otherwise. IE, AT and FR replace
            // it with the visible country row's requestCode. Only those locales store a country
            // below.
            String country = LocaleHelper.isIE() ? "IE" : "AT";
            try {
                if ((LocaleHelper.isIE() || LocaleHelper.isAT() || LocaleHelper.isFR()) && countrySpinner.getVisibility() == View.VISIBLE) {

                    countryItem = CountryEntry.class.cast(countrySpinner.getSelectedItem());
                    if (countryItem != null) {
                        country = countryItem.requestCode;
                    }
                }
            } catch (Exception e) {
                AppLog.sendExceptionToGA(e);
            }
            zip = zipText.getText().toString();
            zip.trim();
            phone = phoneText.getText().toString();
            phone.trim();

            // validateFields returns true when at least one field needs fixing; its field markers
            // stay visible behind the alert.
            if (validateFields()) {
                strError = LocaleHelper.getString(R.string.TXT_ADDRESS_INVALID);
                builder.setMessage(strError);
                builder.create().show();
                return null;
            }


            // Blocked postcodes stop submission with the country-only message; FR also uses the
            // country-only title.
            if (isBlockedZip(zip.trim(), county.trim())) {
                if (LocaleHelper.isFR()) {
                    builder.setTitle(R.string.DLG_TITLE_COUNTRY_ONLY);
                }
                builder.setMessage(LocaleHelper.getString(R.string.DLG_TEXT_COUNTRY_ONLY));
                builder.create().show();
                return null;
            }

            // New users start from a clone of the first address-book entry and edit modes from a
            // clone of the edited entry. Any other mode, or a missing entry or lookup failure,
            // starts from a new ShippingAddress.
            ShippingAddress original = null;
            try {
                switch (mode) {
                    case ACTION_EDIT_ADDRESS:
                    case ACTION_SELFSERVICE_EDIT_ADDRESS:
                        String strAddressIndex = getActivity().getIntent().getStringExtra("AddressIndex");
                        ShippingAddress theAddress = AccountManager.getAddressBook().getAddressById(strAddressIndex);
                        original = theAddress != null ? theAddress.clone() : null;
                        break;
                    case ACTION_NEW_USER:
                        ArrayList<ShippingAddress> arrayAddress = AccountManager.getAddressBook().getAddresses();
                        original = arrayAddress != null && arrayAddress.size() > 0 ?
                                arrayAddress.get(0).clone() : null;
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                original = null;
            }

            if(original == null) {
                if(craftyEnabled && LocaleHelper.isUK() && !TextUtils.isEmpty("") && TextUtils.isEmpty(fullAddr1)) {
                    zipText.setText("");
                    zipText.requestFocus();
                    zipText.setText("");
                    return null;
                } else
                    original = new ShippingAddress();
            }

            // Values are trimmed here because the earlier trim calls do not change the strings
            // they are called on.
            original.firstName = firstname.trim();
            original.lastName = lastname.trim();
            original.address1 = fullAddr1.trim();
            if (isStreetNumberShown()) {
                original.via = addr1;
                original.streetNumber = numerocivico;
            }
            original.address2 = addr2.trim();
            original.address3 = addr3.trim();
            original.city = city.trim();
            // County is stored only in IE, IT, ES and NL; other locales keep whatever the base
            // address held.
            if (LocaleHelper.isIE() || LocaleHelper.isIT() || LocaleHelper.isES() || LocaleHelper.isNL())
                original.county = county.trim();
            original.state = state.trim();
            original.zipCode = zip.trim();
            original.phone = phone.trim();
            // Reaching this point needs a numeric id; see the referral lookup above.
            original.referredFromId = Integer.parseInt(id);
            if (LocaleHelper.isIE() || LocaleHelper.isAT()) {
                original.country = country.trim();
            }

            // FR stores the chosen country only when the registry has entries.
            if(LocaleHelper.isFR()) {
                ArrayList<CountryEntry> countyArray = new ArrayList<>(CountryRegistry.getCountryEntryList());
                if (countyArray != null && countyArray.size() > 0) {
                    original.country = country.trim();
                }
            }

            return original;
        } catch (Exception ex) {
            // strError is set only just before its own return, so in practice this path reports
            // the error and returns null without an alert.
            AppLog.sendExceptionToGA(ex);
            if (!strError.isEmpty()) {
                try {
                    builder.setMessage(strError);
                    builder.create().show();
                } catch (Exception e) {
                }
            }
            return null;
        }
    }

    /**
     * Returns true when any field needs fixing, and marks every failing field instead of stopping
     * at the first. Missing values get a red bold hint through markFieldError; malformed values
     * get red bold text through highlightField.
     */
    private boolean validateFields() {

        String firstName = this.firstNameText.getText().toString();
        String lastName = this.lastNameText.getText().toString();
        String street = address1AutoText.getText().toString();
        String addr1 = street;
        String numerocivico = "";
        if(isStreetNumberShown() && numeroCivicoText != null) {
            numerocivico = numeroCivicoText.getText().toString();
            if (LocaleHelper.isIT())
                addr1 = street + " ," + numerocivico;
            else
                addr1 = street + " " + numerocivico;
        }

        String city = null;
        if (cityText.getVisibility() == View.VISIBLE) {
            city = cityText.getText().toString();
        } else if (hasCraftyFields()){
            city = "";
        }else {
            city = ((Spinner)citySpinner).getSelectedItem().toString();
        }

        String state = "";
        try {
            state = (LocaleHelper.isUS() || LocaleHelper.isIT() || LocaleHelper.isES()) ? ((StateInfo) stateSpinner.getSelectedItem()).code : stateText.getText().toString().trim();
            if (state.equals("STATE")) {
                state = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String id = "999";
        try {
            if (referralSpinner.getVisibility() == View.VISIBLE) {
                id = String.valueOf(((ReferralOption) referralSpinner.getSelectedItem()).id);
            } else if (!TextUtils.isEmpty(referralHint)){
                id = String.valueOf(ReferralStore.knowFromsHint(referralHint));
            } else {
                id = AccountManager.getShippingAccountRef();
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.sendExceptionToGA(e);
            id = "999";
        }

        String zip = this.zipText.getText().toString();
        String phone = phoneText.getText().toString();

        // Reads the same sources as collectAddress, so the checks match the values that will be
        // submitted.
        boolean needToFix = false;

        if (firstName.trim().isEmpty()) {
            markFieldError(this.firstNameText);
            needToFix = true;
        }
        if (lastName.trim().isEmpty()) {
            markFieldError(this.lastNameText);
            needToFix = true;
        }
        if(isStreetNumberShown()) {
            if (numerocivico.trim().isEmpty()) {
                markFieldError(this.numeroCivicoText);
                needToFix = true;
            }
            if (street.trim().isEmpty()) {
                markFieldError(this.address1AutoText);
                needToFix = true;
            }
        } else if (addr1.trim().isEmpty() && !hasCraftyFields()) {
            markFieldError(this.address1AutoText);
            needToFix = true;
        }
        if (city.trim().isEmpty() && !hasCraftyFields()) {
            markFieldError(this.cityText);
            needToFix = true;
        }

        // State is checked only where AddressFieldRules requires it. Spinner locales flag the
        // adapter, and text locales mark stateText.
        if (AddressFieldRules.addressFieldIsRequired(AddressFieldRules.AddressField.STATE) &&
                state.isEmpty()) {
            if ((LocaleHelper.isUS() || LocaleHelper.isIT() || LocaleHelper.isES()) && stateAdapter != null) {
                stateAdapter.setFlag(1);
            } else {
                markFieldError(this.stateText);
            }
            needToFix = true;
        }

        // Zip is checked in order: empty, then format, then validity, each keyed on
        // getZipCountryCode() plus "ZIP". Only the first failing check marks the field.
        if (zip.trim().isEmpty()) {
            markFieldError(this.zipText);
            needToFix = true;
        }else if (!addressFormatter.matchesFormat(zip, getZipCountryCode() + "ZIP")) {
            highlightField(this.zipText);
            needToFix = true;
        } else if(!addressFormatter.isValid(zip, getZipCountryCode() + "ZIP")) {
            highlightField(this.zipText);
            needToFix = true;
        }
        // Phone is checked only for new users who typed one, keyed on the locale's own code. The
        // US rejects "(0", and FR needs a single leading 0: "0612345678" passes this check while
        // "612345678" and "0033…" fail.
        if (!(mode != EditAddressActivity.AddressMode.ACTION_NEW_USER || phone.trim().isEmpty())) {
            if (!addressFormatter.matchesFormat(phone, LocaleHelper.getCountryCode())) {
                highlightField(this.phoneText);
                needToFix = true;
            } else if (!addressFormatter.isValid(phone, LocaleHelper.getCountryCode())) {
                highlightField(this.phoneText);
                needToFix = true;
            } else if (LocaleHelper.isUS() && phone.contains("(0")) {
                highlightField(this.phoneText);
                needToFix = true;
            } else if (LocaleHelper.isFR() && (!phone.startsWith("0") || phone.startsWith("00"))){
                highlightField(this.phoneText);
                needToFix = true;
            }
        }

        // A visible referral spinner needs a real choice; ids 999, -1, 0 or null flag the adapter.
        if (referralSpinner != null && referralSpinner.getVisibility() == View.VISIBLE && (id == null || id.compareToIgnoreCase("999") == 0 || id.compareToIgnoreCase("-1") == 0 || id.compareToIgnoreCase("0") == 0)) {
            referralAdapter.setFlag(1);
            needToFix = true;
        }

        return needToFix;
    }

    /**
     * Turns the hint red and wraps its current text in bold markup; the text stays as typed.
     */
    private void markFieldError(EditText field) {
        field.setHintTextColor(getResources().getColor(R.color.clrRed));
        field.setHint(Html.fromHtml("<b>" + field.getHint() + "</b>"));
    }

    /**
     * Marks the typed text itself red and bold, for values that are present but malformed.
     */
    private void highlightField(EditText field) {
        field.setTextColor(getResources().getColor(R.color.clrRed));
        field.setTypeface(null, Typeface.BOLD);
    }

    /**
     * Restores the theme's list-item text color and normal weight. The zip and phone watchers call
     * it on every change, so a highlight lasts until the next edit.
     */
    private void clearFieldError(EditText field) {
        field.setTextColor(ColorUtils.getAttributeColor(field.getContext(), com.facebook.R.attr.textColorAlertDialogListItem));
        field.setTypeface(null, Typeface.NORMAL);
    }

    @Override
    protected void release() {

    }

    /**
     * Shared by the address, name, county and state fields; each instance keeps the EditText it
     * was added to.
     */
    class AddressFieldWatcher implements TextWatcher {
        EditText editText;

        public AddressFieldWatcher(EditText e) {
            editText = e;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        /**
         * Each edit re-enables the next step and clears error styling on a field tagged 1 once
         * onResume has finished.
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            setLoading(true);
            if(editText.getTag() != null && (int)editText.getTag() == 1 && resumed){
                resetFieldStyle(editText);
            }
            // Emoji and characters EmojiUtils treats as illegal are removed. In UK and FR the city
            // field is also upper-cased, so "leeds" becomes "LEEDS".
            String noEmojiString = EmojiUtils.removeEmoji(s.toString());
            if(noEmojiString != null){
                noEmojiString = EmojiUtils.removeIllegalCharactor(noEmojiString);
            }
            if ((LocaleHelper.isUK() || LocaleHelper.isFR()) &&
                    editText != null &&
                    editText.getId() == R.id.shippingaddress_city && !TextUtils.isEmpty(noEmojiString)) {
                noEmojiString = noEmojiString.toUpperCase();
            }
            // Rewrites the text only when cleaning changed it, with the watcher detached so the
            // replace does not call it again. The replaced range is the shorter of the two
            // lengths.
            if (!s.toString().equals(noEmojiString)) {
                editText.removeTextChangedListener(this);
                int len;
                if (s.length() < editText.getText().length()) {
                    len = s.length();
                } else {
                    len = editText.getText().length();
                }
                editText.getText().replace(0, len, noEmojiString);
                editText.addTextChangedListener(this);
            }
        }

        /**
         * Shows the clear icon whenever the field has text, which also enables the icon tap
         * handling set in setupViews.
         */
        @Override
        public void afterTextChanged(Editable s) {
            boolean isEmptyStr = editText.getText().toString().equals("");
            editText.setCompoundDrawables(null, null,
                    isEmptyStr ? null : clearIcon, null);
        }
    }

    /**
     * IE, AT and FR use the lower-cased chosen countryCode when set, for example "gb" after
     * picking "uk" in IE; every other locale uses LocaleHelper.getCountryCode(). Zip formats
     * append "ZIP" to this value and phone limits use it as is.
     */
    private String getZipCountryCode() {
        if ((LocaleHelper.isIE() || LocaleHelper.isAT() || LocaleHelper.isFR()) && !TextUtils.isEmpty(countryCode)) {
            return countryCode.toLowerCase();
        }
        return LocaleHelper.getCountryCode();
    }

    /**
     * Attaches the saved referralOther text only for id 8 and clears it for every other id, then
     * stores the address on the Cart; failures are printed.
     */
    @Override
    public void saveAddress(ShippingAddress shippingAddress) {
        try {
            if(shippingAddress.referredFromId == 8){
                shippingAddress.referredOtherText = PreferenceStore.instance().getString("referralOther", "");
            }else{
                shippingAddress.referredOtherText = "";
            }
            Cart.getInstance().setShippingAddress(shippingAddress);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onSubmit() {
        submitAddress();
    }

    /**
     * Hides the keyboard using the first-name field's window token; any failure, such as no
     * activity, is ignored.
     */
    @Override
    public void hideKeyboard() {
        try{
            InputMethodManager imm = (InputMethodManager)getActivity().
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(firstNameText.getWindowToken(), 0);
        }catch (Exception ex){

        }
    }

    /**
     * Full-string regex match; an empty zip or pattern never matches. The pattern is compiled on
     * each call, and an invalid one throws back to collectAddress, which returns null.
     */
    private boolean matchesPattern(String zip, String pattern) {
        return (TextUtils.isEmpty(zip) || TextUtils.isEmpty(pattern)) ?
                false : Pattern.compile(pattern).matcher(zip).matches();
    }

    /**
     * Returns true on the first pattern that fully matches the zip. An empty entry counts as a
     * match, so it blocks every zip. Example: a pattern "BT.*" blocks "BT1 1AA". A null list
     * blocks nothing.
     */
    private boolean isBlockedZip(String zip, String county) {
        ArrayList<String> blockZips = getBlockZips();
        if (blockZips != null) {
            for (String pattern : blockZips) {
                if (TextUtils.isEmpty(pattern) || matchesPattern(zip, pattern)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * IE, AT and FR take the list from the selected country row, or null with no selection; other
     * locales use ShippingSettings.getBlockZips().
     */
    private ArrayList<String> getBlockZips() {
        if (LocaleHelper.isIE() || LocaleHelper.isAT() || LocaleHelper.isFR()) {
            CountryEntry countryItem = CountryEntry.class.cast(countrySpinner.getSelectedItem());
            if (countryItem != null) {
                return countryItem.blockZips;
            }

            return null;
        }
        return ShippingSettings.getBlockZips();
    }

    /**
     * The title and message are not used. A new ProgressBar becomes the content on each show, and
     * nothing is shown while the activity is finishing. Without a dialog the error is logged.
     */
    public void showProgress(String title, String message) {
        if (!getActivity().isFinishing()) {
            try {
                progressDialog.setContentView(new ProgressBar(PurpleRainApp.getLastInstance().getApplicationContext()));
                progressDialog.show();
            }
            catch (Exception ex) {
                AppLog.error(ex.toString());
            }
        }
    }
    /**
     * Safe to call when lookup is off, because the dialog is then null and skipped.
     */
    public void hideProgress() {
        try {
            if (progressDialog != null)
                progressDialog.dismiss();
        }
        catch (Exception ex) {
            AppLog.error(ex.toString());
        }
    }

    /**
     * Reads the mode from the host activity, then sets the lookup flags for UK only; other locales
     * keep both false.
     */
    private void updateModeFlags(){
        if ((getActivity() != null) && (getActivity() instanceof EditAddressActivity)) {
            EditAddressActivity editAddressActivity = (EditAddressActivity) getActivity();
            mode = editAddressActivity.getMode();
        }
        if (LocaleHelper.isUK()) {
            // New users get lookup. It is lookup-only when no delivery point was saved or the
            // account has neither an address nor a wallet address.
            if (EditAddressActivity.AddressMode.ACTION_NEW_USER == mode) {
                craftyEnabled = true;
                String craftyData = PreferenceStore.instance().getString(AccountManager.getEmail() + "crafty_original_select_data", "");
                if (TextUtils.isEmpty(craftyData)) {
                    craftyOnly = true;
                } else if(hasNoAddressData()){
                    craftyOnly = true;
                }
            }
            else if (EditAddressActivity.AddressMode.ACTION_NEW_ADDRESS == mode || EditAddressActivity.AddressMode.ACTION_SELFSERVICE_REORDER_NEW_ADDRESS == mode
                    || EditAddressActivity.AddressMode.ACTION_SELFSERVICE_NEW_ADDRESS == mode || EditAddressActivity.AddressMode.ACTION_SELFSERVICE_REPRINT_NEW_ADDRESS == mode) {
                craftyEnabled = true;
                craftyOnly = true;
            } else if (EditAddressActivity.AddressMode.ACTION_EDIT_ADDRESS == mode || EditAddressActivity.AddressMode.ACTION_SELFSERVICE_EDIT_ADDRESS == mode) {
                // Edit modes always get lookup. They are lookup-only when the stored address has a
                // zip but no address lines or city.
                String strAddressIndex = getActivity().getIntent().getStringExtra("AddressIndex");
                ShippingAddress theAddress = AccountManager.getAddressBook().getAddressById(strAddressIndex);
                if (theAddress != null) {
                    if (TextUtils.isEmpty(theAddress.address1) && TextUtils.isEmpty(theAddress.address2) &&
                            TextUtils.isEmpty(theAddress.address3) && TextUtils.isEmpty(theAddress.city) && !TextUtils.isEmpty(theAddress.zipCode)) {
                        craftyOnly = true;
                    }
                }



                craftyEnabled = true;
            }
        }
    }

    /**
     * True while lookup is on and some collected fields have not been shown again; validation then
     * skips the address-line and city checks.
     */
    private boolean hasCraftyFields(){
        if(craftyEnabled && hiddenFields != null && !hiddenFields.isEmpty())
            return true;
        else
            return false;
    }

    /**
     * True only when the account has no stored address and no wallet address.
     */
    private boolean hasNoAddressData(){
        boolean accountHasAddress = AccountManager.hasAddress();
        boolean googleWallHasAddress = AccountManager.getGoogleWalletAddress() != null;
        return  !accountHasAddress && !googleWallHasAddress;
    }

    // Street address suggestions shown while typing a US address
    class AddressSuggestionAdapter extends ArrayAdapter implements Filterable {
        /**
         * Null until the first filter result, so getCount returns 0 until then.
         */
        private List<AutoCompleteAddress> suggestions;

        public AddressSuggestionAdapter(Context context, int resource) {
            super(context, resource);
        }

        /**
         * Returns the street line, which AutoCompleteTextView writes into address1AutoText through
         * the default convertResultToString when a row is picked.
         */
        @Override
        public Object getItem(int position) {
            return suggestions.get(position).street_line;
        }

        @Override
        public int getCount() {
            List<AutoCompleteAddress> list = suggestions;
            return list == null ? 0 : list.size();
        }

        /**
         * Reuses the recycled view when one is passed; the divider shows on every row except the
         * first.
         */
        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = LayoutInflater.from(getContext())
                        .inflate(R.layout.item_address_dropdown, viewGroup, false);
            }
            view.findViewById(R.id.contact_autocomplete_dropdown_divider)
                    .setVisibility(position == 0 ? View.GONE : View.VISIBLE);
            ((TextView) view.findViewById(R.id.TextView_address_autocomplete_dropdown))
                    .setText(formatAddress(suggestions.get(position)));
            return view;
        }

        /**
         * Joins street and secondary with a space and the rest with commas. Example: "1 Main St",
         * "Apt 2", "Springfield", "IL", "62701" gives "1 Main St Apt 2, Springfield, IL, 62701".
         */
        private String formatAddress(AutoCompleteAddress address) {
            return address.street_line + " " + address.secondary + ", " + address.city + ", " + address.state + ", "
                    + address.zipcode;
        }

        @Override
        public Filter getFilter() {
            return new SuggestionFilter();
        }

        /**
         * Runs the street lookup for each typed query and hands the parsed suggestions to the
         * adapter.
         */
        public class SuggestionFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults results = new FilterResults();
                // performFiltering runs on the Filter's worker thread, so the blocking
                // call.execute() stays off the main thread. An empty query sends no request.
                if (!TextUtils.isEmpty(charSequence)) {
                    String query = charSequence.toString();
                    Call<JSONObject> call = ApiClient.getService(FPApiStores.class)
                            .smartStreetAddressAutoComplete(query, null, null);
                    List<AutoCompleteAddress> list;
                    try {
                        // Suggestions are parsed only when the body is present and result is true.
                        // An I/O failure or a false result leaves the list null, which yields no
                        // rows.
                        JSONObject object = (JSONObject) call.execute().body();
                        if (object != null && object.optBoolean("result", false)) {
                            list = new Gson().fromJson(object.optString("suggestions"),
                                    new TypeToken<List<AutoCompleteAddress>>() {}.getType());
                        } else {
                            list = null;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        list = null;
                    }
                    // Values and count are set only for a non-empty list; otherwise count stays 0.
                    if (list != null && list.size() > 0) {
                        results.values = list;
                        results.count = list.size();
                    }
                }
                return results;
            }

            /**
             * A non-empty query replaces suggestions even with no results, setting them to null.
             * An empty query keeps the old list but still invalidates the dropdown because count
             * is 0.
             */
            @Override
            protected void publishResults(CharSequence charSequence, FilterResults results) {
                // publishResults runs on the main thread, where the list is replaced and the
                // adapter is notified.
                if (!TextUtils.isEmpty(charSequence)) {
                    AddressSuggestionAdapter.this.suggestions = (List<AutoCompleteAddress>) results.values;
                }
                if (results.count > 0) {
                    AddressSuggestionAdapter.this.notifyDataSetChanged();
                } else {
                    AddressSuggestionAdapter.this.notifyDataSetInvalidated();
                }
            }
        }
    }
}
