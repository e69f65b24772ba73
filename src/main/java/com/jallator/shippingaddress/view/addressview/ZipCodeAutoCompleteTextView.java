/*
 * A postcode input that validates, reformats and picks a keyboard by country, and for UK locales
 * can offer address suggestions from a postcode lookup. Wherever the countryCode field is null,
 * the locale's country code is used instead. afterTextChanged rewrites the text while its own
 * watcher is detached. The nested SuggestionFilter runs the lookup and stores its result in the
 * shared crafty field in publishResults, and SuggestionAdapter reads that field for its row count
 * and row text. Lookup failures post view updates to the main thread through the invalid-postcode
 * listener's controller.
 */
package com.jallator.shippingaddress.view.addressview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import address.binding.EditAddressUkBinding;
import address.format.PostalCodeFormatter;
import address.validation.ShippingSettings;

import app.core3.LocaleHelper;

import com.jallator.shippingaddress.entity.Crafty;
import com.jallator.shippingaddress.view.ShippingAddressManager;
import com.jallator.shippingaddress.view.fragment.EditAddressFragment;
import com.alnoro.wrenda.commonlibrary.tools.network.GSONUtil;
import com.zalrolix.fpuk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONObject;

import shipping.form.presenter.AddressFragmentController;
import shipping.form.presenter.PostcodeListenerAdapter;

public class ZipCodeAutoCompleteTextView extends AddressAutoCompleteTextView {
    /**
     * An explicit block list; when it is null, the list from settings is used.
     */
    public ArrayList<String> blockZips;
    /**
     * The latest lookup result: publishResults writes it and the adapter reads it.
     */
    public Crafty crafty;
    public InvalidPostcodeListener invalidPostcodeListener;

    /**
     * The pattern map keys and the Luxembourg check are lowercase, so an uppercase code misses
     * both.
     */
    public String countryCode;

    public ZipCodeAutoCompleteTextView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    /**
     * A set list wins even when it is empty, in which case isBlockedZip returns false without
     * consulting settings.
     */
    private ArrayList<String> getBlockZips() {
        if (blockZips != null) {
            return blockZips;
        }

        // Load from setting
        return ShippingSettings.getBlockZips();
    }

    //
    // AddressValidatable
    //

    @Override
    public final boolean isValid() {
        // Valid only when the base check passes, the formatter reports both a length and a pattern
        // match for the country, and a Mexican code does not start with 17, 18 or 19. For example,
        // MX with "18000" is rejected. The block list is not consulted here.
        String data = getData();

        PostalCodeFormatter postalCodeFormatter = new PostalCodeFormatter();
        String countryCode = this.countryCode;
        if (countryCode == null) countryCode = LocaleHelper.getCountryCode();

        final boolean lengthMatched = postalCodeFormatter.hasLengthMatch(data, countryCode);
        final boolean pattString = postalCodeFormatter.matchesPattern(data, countryCode);

        boolean blocked = false;

        // Mexican postcodes starting with 17, 18 or 19 are not accepted
        if ("MX".equalsIgnoreCase(countryCode)) {
            blocked = data.startsWith("17") || data.startsWith("18") || data.startsWith("19");
        }

        return super.isValid() && lengthMatched && pattString && !blocked;
    }

    /**
     * Each non-empty entry is compiled as a regex and must match the whole postcode. For example,
     * "BT.*" matches "BT1 1AA", but "BT" alone does not. An entry that is not a valid regex throws
     * PatternSyntaxException.
     */
    public final boolean isBlockedZip() {
        String zipCode = getData();

        ArrayList<String> blockZips = getBlockZips();
        if (blockZips == null || blockZips.size() <= 0) return false;

        for (String blockedZip : blockZips) {
            if (TextUtils.isEmpty(blockedZip)) continue;

            Pattern blockZipPattern = Pattern.compile(blockedZip);
            if (blockZipPattern.matcher(zipCode).matches()) {
                return true;
            }
        }

        return false;
    }

    public final void setUppercaseInput() {
        editText.setInputType(InputType.TYPE_CLASS_TEXT);

        InputFilter[] filterArray = new InputFilter[1];
        // setFilters replaces any filters set earlier, so AllCaps becomes the only filter.
        filterArray[0] = new InputFilter.AllCaps();
        editText.setFilters(filterArray);
    }

    //
    // TextWatcher
    //

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        // The base class handles the edit first, and reformatting happens afterwards.
        super.afterTextChanged(s);

        // Detaching the watcher stops the setText calls below from re-entering this method; it is
        // attached again at the end.
        editText.removeTextChangedListener(this);

        // Only the exact code "lu" takes this branch. Text shorter than 3 characters is reset to
        // "LU-" with the caret after it, so deleting down to "LU" restores the prefix.
        if ("lu".equals(countryCode) && s.length() < 3) {
            editText.setText("LU-");
            editText.setSelection(3);
        } else {
            PostalCodeFormatter postalCodeFormatter = new PostalCodeFormatter();
            String countryCode = this.countryCode;
            if (countryCode == null) countryCode = LocaleHelper.getCountryCode();

            String formatted = postalCodeFormatter.formatPostalCode(s.toString(), countryCode);

            // The text is replaced only when formatting changes it, and the caret then goes to the
            // end.
            if (!formatted.equals(s.toString())) {
                editText.setText(formatted);
                editText.setSelection(formatted.length());
            }
        }

        editText.addTextChangedListener(this);
    }

    public Crafty getCraftyData() {
        return crafty;
    }

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();

        // These are locale-based defaults; setCountryCode can later change the input type.
        if (LocaleHelper.isUK() || LocaleHelper.isIE() || LocaleHelper.isNL()) {
            setUppercaseInput();
        } else {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        }

        // Set auto complete for Crafty addresses
        setAutoCompleteEnable(LocaleHelper.isUK() && ShippingSettings.isCraftyClickEnable());
    }

    /**
     * Disabling only clears the adapter.
     */
    public void setAutoCompleteEnable(boolean enable) {
        if (!enable) {
            editText.setAdapter(null);
        } else {
            // Autocomplete suggestions
            editText.setAdapter(new SuggestionAdapter(getContext()));
            editText.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    // Setting the same text again makes the autocomplete view re-filter it, so the
                    // suggestions come back on focus or click, with the caret kept at the end.
                    CharSequence text = editText.getText();
                    editText.setText(text);
                    editText.setSelection(text.length());
                }
            });
            editText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    CharSequence text = editText.getText();
                    editText.setText(text);
                    editText.setSelection(text.length());
                }
            });
        }
    }

    /**
     * Passing null restores the fallback to the settings list.
     */
    public void setBlockZips(ArrayList<String> blockZips) {
        this.blockZips = blockZips;
    }

    /**
     * Stores the code and chooses the keyboard: uppercase text if any pattern for the code
     * contains the letter placeholder "A", otherwise numeric. For example, "ie" ("A?? ????") gets
     * text and "pl" ("99-999") gets numeric. Codes missing from the map also get numeric.
     */
    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;

        String[] usPattern = {"99999-9999", "99999"};
        String[] frPattern = {"99999"};
        String[] luPattern = {"LU-9999"};
        String[] gbPattern = {"AA9A 9AA", "AA99 9AA", "A9A 9AA", "A9 9AA", "A99 9AA", "AA9 9AA"};
        String[] dePattern = {"99999"};
        String[] atPattern = {"9999"};
        String[] itPattern = {"99999"};
        String[] esPattern = {"99999"};
        String[] iePattern = {"A?? ????"};
        String[] nlPattern = {"9999 AA"};
        String[] bePattern = {"9999"};
        String[] plPattern = {"99-999"};
        String[] sePattern = {"999 99"};
        String[] mxPattern = {"99999"};
        String[] caPattern = {"A9A 9A9"};

        HashMap<String, String[]> countryPatternMap = new HashMap<String, String[]>();
        countryPatternMap.put("us", usPattern);
        countryPatternMap.put("fr", frPattern);
        countryPatternMap.put("lu", luPattern);
        countryPatternMap.put("gb", gbPattern);
        // "gb" and "uk" share one pattern set.
        countryPatternMap.put("uk", gbPattern);
        countryPatternMap.put("de", dePattern);
        countryPatternMap.put("it", itPattern);
        countryPatternMap.put("es", esPattern);
        countryPatternMap.put("ie", iePattern);
        countryPatternMap.put("nl", nlPattern);
        countryPatternMap.put("be", bePattern);
        countryPatternMap.put("pl", plPattern);
        countryPatternMap.put("at", atPattern);
        countryPatternMap.put("se", sePattern);
        countryPatternMap.put("mx", mxPattern);
        countryPatternMap.put("ca", caPattern);

        String[] pattern = countryPatternMap.get(countryCode);
        if (pattern != null) {
            for (String p : pattern) {
                if (p.contains("A")) {
                    break;
                }
            }
        }

        pattern = countryPatternMap.get(countryCode);
        // Set by the first pattern that contains "A"; the rest are not checked.
        boolean letterInPattern = false;
        if (pattern != null) {
            for (String p : pattern) {
                if (p.contains("A")) {
                    letterInPattern = true;
                    break;
                }
            }
        }
        if (letterInPattern) {
            // Letters in the postcode pattern need uppercase text input
            setUppercaseInput();
        } else {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
    }

    @Override
    public void setHint(CharSequence hint) {
        super.setHint(hint);

        // The hint is forwarded only when both it and the inner edit text exist.
        if (hint != null && editText != null) {
            editText.setHint(hint);
        }
    }

    /**
     * The filter later casts this listener to PostcodeListenerAdapter, so any other implementation
     * throws ClassCastException when a lookup fails.
     */
    public void setInvalidPostcodeListener(InvalidPostcodeListener invalidPostcodeListener) {
        this.invalidPostcodeListener = invalidPostcodeListener;
    }

    /**
     * App can use the interface to update shipping address fields
     */
    public interface InvalidPostcodeListener {

    }

    /**
     * Has no backing array of its own; the count and the rows come from the enclosing view's
     * crafty field.
     */
    public final class SuggestionAdapter extends ArrayAdapter {
        public SuggestionFilter filter;

        public SuggestionAdapter(@NonNull Context context) {
            super(context, R.layout.item_address_dropdown);
            filter = new SuggestionFilter();
        }

        @Override
        public int getCount() {
            // Returns zero until a lookup is published. Rows index delivery_points by position, so
            // delivery_point_count must not exceed that list's size.
            if (crafty == null) return 0;
            return crafty.delivery_point_count;
        }

        @Override
        public Object getItem(int position) {
            // Every position returns the same postcode, so choosing any row yields the looked-up
            // postcode as the item.
            return crafty.postcode;
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            // The tag marks views inflated here; a recycled view without the tag is inflated
            // again.
            if (convertView == null || convertView.getTag() == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_address_dropdown, parent, false);
                convertView.setTag(convertView);
            }

            View divider = convertView.findViewById(R.id.contact_autocomplete_dropdown_divider);
            // Only the first row hides its divider.
            if (position == 0) {
                divider.setVisibility(View.GONE);
            } else {
                divider.setVisibility(View.VISIBLE);
            }

            TextView address = convertView.findViewById(R.id.TextView_address_autocomplete_dropdown);
            Crafty.DeliverPoint deliverPoint = crafty.delivery_points.get(position);

            String addressString = "";
            if (!TextUtils.isEmpty(deliverPoint.organisation_name))
                addressString = addressString + deliverPoint.organisation_name;
            if (!TextUtils.isEmpty(deliverPoint.department_name))
                addressString = addressString + (TextUtils.isEmpty(addressString) ? "" : " ") + deliverPoint.department_name;
            if (!TextUtils.isEmpty(deliverPoint.line_1))
                addressString = addressString + (TextUtils.isEmpty(addressString) ? "" : ", ") + deliverPoint.line_1;
            if (!TextUtils.isEmpty(deliverPoint.line_2))
                addressString = addressString + (TextUtils.isEmpty(addressString) ? "" : ", ") + deliverPoint.line_2;
            if (!TextUtils.isEmpty(crafty.town))
                addressString = addressString + (!TextUtils.isEmpty(addressString)?", ":"") + crafty.town;
            address.setText(addressString);
            return convertView;
        }

        @NonNull
        @Override
        public Filter getFilter() {
            return filter;
        }

        public final class SuggestionFilter extends android.widget.Filter {
            @Override
            public FilterResults performFiltering(CharSequence sequence) {
                // This runs on the filter's worker thread, and the results start with null values
                // and a count of 0.
                FilterResults filterResults = new FilterResults();

                String countryCode = ZipCodeAutoCompleteTextView.this.countryCode;
                if (countryCode == null)
                    countryCode = LocaleHelper.getCountryCode();

                PostalCodeFormatter postalCodeFormatter = new PostalCodeFormatter();
                // The typed text is formatted first, and the formatted value is what gets checked
                // and sent to the lookup.
                String postcode = postalCodeFormatter.formatPostalCode(sequence.toString(), countryCode);

                final boolean lengthMatched = postalCodeFormatter.hasLengthMatch(postcode, countryCode);
                final boolean pattString = postalCodeFormatter.matchesPattern(postcode, countryCode);

                // Input that is empty or fails the length or pattern check skips the lookup, so
                // publishResults clears crafty.
                if (!TextUtils.isEmpty(sequence) && lengthMatched && pattString) {
                    JSONObject response = ShippingAddressManager.getInstance().fetchCraftyClicks(postcode);
                    // A successful result with a town and at least one delivery point is published
                    // with its point count. Otherwise an empty Crafty is published with a count of
                    // 0, which invalidates the list.
                    if (response != null && response.optBoolean("result", false)) {
                        Crafty crafty_data = GSONUtil.getGsonInstance().fromJson(response.optString("info"), Crafty.class);
                        if (crafty_data != null && !TextUtils.isEmpty(crafty_data.town)) {
                            if (crafty_data.delivery_points.size() > 0) {
                                filterResults.values = crafty_data;
                                filterResults.count = crafty_data.delivery_points.size();
                            } else {
                                filterResults.values = new Crafty();
                            }
                        } else {
                            filterResults.values = new Crafty();
                        }
                    } else if (response != null && response.optInt("error", 0) == 101) {

                        // Notify the listener of an invalid postcode
                        if (invalidPostcodeListener != null) {
                            // View and fragment work must happen on the main thread, not on this
                            // worker thread.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    AddressFragmentController.PresenterCallback callback = ((PostcodeListenerAdapter) invalidPostcodeListener).controller.callback;
                                    if (callback != null) {
                                        ((EditAddressFragment) callback).onCraftyInvalidPostcode();
                                    }
                                }
                            });
                        }
                    } else {
                        // Any other outcome, including a null response, shows the manual address
                        // and city fields.
                        if (invalidPostcodeListener != null) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    // The controller's binding must be the UK address layout for
                                    // these casts to succeed.
                                    PostcodeListenerAdapter listener = (PostcodeListenerAdapter) invalidPostcodeListener;
                                    ((EditAddressUkBinding) listener.controller.binding).address1.setVisibility(View.VISIBLE);
                                    ((EditAddressUkBinding) listener.controller.binding).address2.setVisibility(View.VISIBLE);
                                    ((EditAddressUkBinding) listener.controller.binding).address3.setVisibility(View.VISIBLE);
                                    ((EditAddressUkBinding) listener.controller.binding).city.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    }
                }

                return filterResults;
            }

            @Override
            public void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // This runs on the UI thread and replaces crafty outright; it becomes null when
                // the lookup was skipped.
                if (filterResults.values != null) {
                    crafty = (Crafty) filterResults.values;
                } else {
                    crafty = null;
                }

                //Update UI
                if (filterResults.count > 0) {
                    SuggestionAdapter.this.notifyDataSetChanged();
                } else {
                    SuggestionAdapter.this.notifyDataSetInvalidated();
                }
            }
        }
    }
}
