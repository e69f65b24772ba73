/*
 * Wraps the fragment_edit_address_us layout in an object with final, typed fields for fifteen
 * child views and the root. Among them are two autocomplete address fields, a ZIP code field, name
 * and phone inputs, and five spinners. inflate creates the layout and passes the root to bind.
 * bind checks sixteen IDs in a fixed order and builds the object only when all are found. A single
 * absent view makes bind throw with that view's resource name, so a built instance never holds a
 * null field. The constructor only stores what it is given.
 */
package address.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jallator.shippingaddress.view.addressview.AddressEditView;
import com.jallator.shippingaddress.view.addressview.CitySpinner;
import com.jallator.shippingaddress.view.addressview.CountrySpinner;
import com.jallator.shippingaddress.view.addressview.KnowFromSpinner;
import com.jallator.shippingaddress.view.addressview.PhoneEditText;
import com.jallator.shippingaddress.view.addressview.ProvincesSpinner;
import com.jallator.shippingaddress.view.addressview.SmartAddress2AutoCompleteTextView;
import com.jallator.shippingaddress.view.addressview.SmartStreetAutoCompleteTextView;
import com.jallator.shippingaddress.view.addressview.StateMXSpinner;
import com.jallator.shippingaddress.view.addressview.StateSpinner;
import com.jallator.shippingaddress.view.addressview.ZipCodeAutoCompleteTextView;
import com.zalrolix.fpuk.R;

public final class EditAddressUsBinding implements ViewBinding {
    /**
     * Set from the View given to bind, cast to ScrollView; getRoot returns this object.
     */
    @NonNull
    public final ScrollView rootView;

    /**
     * Unlike the edit views that the other bindings use for this slot, the first two address lines
     * here have their own autocomplete view types, found under the autoEdt_ IDs.
     */
    @NonNull
    public final SmartStreetAutoCompleteTextView address1;

    @NonNull
    public final SmartAddress2AutoCompleteTextView address2;

    /**
     * The city text view and citySpinner below are both required, so the layout has to contain
     * both, whichever one the screen shows.
     */
    @NonNull
    public final AddressEditView city;

    @NonNull
    public final CitySpinner citySpinner;

    @NonNull
    public final CountrySpinner countrySpinner;

    @NonNull
    public final KnowFromSpinner knowFromSpinner;

    @NonNull
    public final AddressEditView firstName;

    @NonNull
    public final AddressEditView lastName;

    @NonNull
    public final PhoneEditText phone;

    @NonNull
    public final ProvincesSpinner provincesSpinner;

    /**
     * Found under spinner_state_mx, separate from stateSpinner under spinner_state; both must
     * exist for bind to succeed.
     */
    @NonNull
    public final StateMXSpinner stateMxSpinner;

    @NonNull
    public final StateSpinner stateSpinner;

    @NonNull
    public final ZipCodeAutoCompleteTextView autoEdtZipCode;

    @NonNull
    public final AppCompatButton btnSave;

    @NonNull
    public final AppCompatButton btnSelectFromContacts;

    /**
     * Assigns each argument to its field with no checks. The argument order used by bind differs
     * from the field order. city, firstName and lastName share the AddressEditView type, so mixing
     * them up still compiles.
     */
    public EditAddressUsBinding(@NonNull ScrollView rootView,
                                @NonNull SmartStreetAutoCompleteTextView address1,
                                @NonNull SmartAddress2AutoCompleteTextView address2,
                                @NonNull ZipCodeAutoCompleteTextView autoEdtZipCode,
                                @NonNull AppCompatButton btnSave,
                                @NonNull AppCompatButton btnSelectFromContacts,
                                @NonNull AddressEditView city,
                                @NonNull AddressEditView firstName,
                                @NonNull AddressEditView lastName,
                                @NonNull PhoneEditText phone,
                                @NonNull CitySpinner citySpinner,
                                @NonNull CountrySpinner countrySpinner,
                                @NonNull KnowFromSpinner knowFromSpinner,
                                @NonNull ProvincesSpinner provincesSpinner,
                                @NonNull StateSpinner stateSpinner,
                                @NonNull StateMXSpinner stateMxSpinner) {
        this.rootView = rootView;
        this.address1 = address1;
        this.address2 = address2;
        this.city = city;
        this.citySpinner = citySpinner;
        this.countrySpinner = countrySpinner;
        this.knowFromSpinner = knowFromSpinner;
        this.firstName = firstName;
        this.lastName = lastName;
        this.phone = phone;
        this.provincesSpinner = provincesSpinner;
        this.stateMxSpinner = stateMxSpinner;
        this.stateSpinner = stateSpinner;
        this.autoEdtZipCode = autoEdtZipCode;
        this.btnSave = btnSave;
        this.btnSelectFromContacts = btnSelectFromContacts;
    }

    /**
     * Rootview.
     */
    @Override
    @NonNull
    public final View getRoot() {
        return rootView;
    }

    @NonNull
    public static EditAddressUsBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflates unattached so that the returned View is the layout root and not the parent.
        // parent still supplies layout params. Attaching manually afterwards keeps that root as
        // the binding's root.
        View root = inflater.inflate(R.layout.fragment_edit_address_us, parent, false);
        if (attachToParent) {
            // Runs only when attachToParent is true. It throws a NullPointerException if parent is
            // null in that case.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static EditAddressUsBinding bind(@NonNull View rootView) {
        // Updated before each lookup, so when a lookup fails and the code breaks out of the block,
        // it holds the failing ID for the error message.
        int id;
        // The labelled block gives one exit path for every failed lookup. Only full success
        // reaches the return at its end.
        missingId:
        {
            // Order matters only for error reporting: the first absent ID in this sequence is the
            // one named. If autoEdt_address2 and spinner_state are both absent, the message names
            // autoEdt_address2.
            id = R.id.autoEdt_address1;
            SmartStreetAutoCompleteTextView address1 = ViewBindings.findChildViewById(rootView, id);
            if (address1 == null) {
                break missingId;
            }

            id = R.id.autoEdt_address2;
            SmartAddress2AutoCompleteTextView address2 = ViewBindings.findChildViewById(rootView, id);
            if (address2 == null) {
                break missingId;
            }

            id = R.id.autoEdt_zipCode;
            ZipCodeAutoCompleteTextView autoEdtZipCode = ViewBindings.findChildViewById(rootView, id);
            if (autoEdtZipCode == null) {
                break missingId;
            }

            id = R.id.btn_save;
            AppCompatButton btnSave = ViewBindings.findChildViewById(rootView, id);
            if (btnSave == null) {
                break missingId;
            }

            id = R.id.btn_selectFromContacts;
            AppCompatButton btnSelectFromContacts = ViewBindings.findChildViewById(rootView, id);
            if (btnSelectFromContacts == null) {
                break missingId;
            }

            id = R.id.edt_city;
            AddressEditView city = ViewBindings.findChildViewById(rootView, id);
            if (city == null) {
                break missingId;
            }

            id = R.id.edt_firstName;
            AddressEditView firstName = ViewBindings.findChildViewById(rootView, id);
            if (firstName == null) {
                break missingId;
            }

            id = R.id.edt_lastName;
            AddressEditView lastName = ViewBindings.findChildViewById(rootView, id);
            if (lastName == null) {
                break missingId;
            }

            id = R.id.edt_phone;
            PhoneEditText phone = ViewBindings.findChildViewById(rootView, id);
            if (phone == null) {
                break missingId;
            }

            // Required in the layout, but not kept in the binding
            id = R.id.ll_content;
            LinearLayout llContent = ViewBindings.findChildViewById(rootView, id);
            if (llContent == null) {
                break missingId;
            }

            // The cast is placed after ll_content is checked and before the spinner lookups. A
            // root of another type fails here with ClassCastException once all earlier views are
            // found, before any spinner is checked.
            ScrollView scrollView = (ScrollView) rootView;

            id = R.id.spinner_city;
            CitySpinner citySpinner = ViewBindings.findChildViewById(rootView, id);
            if (citySpinner == null) {
                break missingId;
            }

            id = R.id.spinner_country;
            CountrySpinner countrySpinner = ViewBindings.findChildViewById(rootView, id);
            if (countrySpinner == null) {
                break missingId;
            }

            id = R.id.spinner_knowFrom;
            KnowFromSpinner knowFromSpinner = ViewBindings.findChildViewById(rootView, id);
            if (knowFromSpinner == null) {
                break missingId;
            }

            id = R.id.spinner_provinces;
            ProvincesSpinner provincesSpinner = ViewBindings.findChildViewById(rootView, id);
            if (provincesSpinner == null) {
                break missingId;
            }

            id = R.id.spinner_state;
            StateSpinner stateSpinner = ViewBindings.findChildViewById(rootView, id);
            if (stateSpinner == null) {
                break missingId;
            }

            id = R.id.spinner_state_mx;
            StateMXSpinner stateMxSpinner = ViewBindings.findChildViewById(rootView, id);
            if (stateMxSpinner == null) {
                break missingId;
            }

            // Reached only when all sixteen lookups have returned non-null views. ll_content is
            // left out because no field holds it.
            return new EditAddressUsBinding(scrollView, address1, address2, autoEdtZipCode,
                    btnSave, btnSelectFromContacts, city, firstName, lastName, phone,
                    citySpinner, countrySpinner, knowFromSpinner, provincesSpinner,
                    stateSpinner, stateMxSpinner);
        }
        // getResourceName gives a package:id/entry name for the ID, so a missing spinner_country
        // yields a message ending in id/spinner_country.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
