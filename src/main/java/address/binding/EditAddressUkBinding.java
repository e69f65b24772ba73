/*
 * Wraps the fragment_edit_address_uk layout in an object with one final, typed field for each of
 * eleven child views plus the root, so callers can reach them without repeated ID lookups. inflate
 * creates the layout and passes its root to bind. bind finds each required child by ID and calls
 * the constructor only when every lookup succeeds; the constructor just stores the references. If
 * the layout lacks any of those IDs, bind throws instead of returning a partial binding, so every
 * field of a built instance refers to a real view.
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
import com.jallator.shippingaddress.view.addressview.KnowFromSpinner;
import com.jallator.shippingaddress.view.addressview.PhoneEditText;
import com.jallator.shippingaddress.view.addressview.ZipCodeAutoCompleteTextView;
import com.zalrolix.fpuk.R;

public final class EditAddressUkBinding implements ViewBinding {
    /**
     * The layout's root, cast from the View passed to bind; getRoot returns this same object.
     */
    @NonNull
    public final ScrollView rootView;

    @NonNull
    public final AddressEditView address1;

    @NonNull
    public final AddressEditView address2;

    @NonNull
    public final AddressEditView address3;

    @NonNull
    public final AddressEditView city;

    @NonNull
    public final KnowFromSpinner knowFromSpinner;

    @NonNull
    public final AddressEditView firstName;

    @NonNull
    public final AddressEditView lastName;

    @NonNull
    public final PhoneEditText phone;

    @NonNull
    public final ZipCodeAutoCompleteTextView autoEdtZipCode;

    @NonNull
    public final AppCompatButton btnSave;

    @NonNull
    public final AppCompatButton btnSelectFromContacts;

    /**
     * Stores the references as given, with no checks; bind is what ensures they are non-null. The
     * parameter order differs from the field order, and six parameters share the AddressEditView
     * type, so swapped arguments still compile but wire the wrong views to the fields.
     */
    public EditAddressUkBinding(@NonNull ScrollView rootView,
                                @NonNull ZipCodeAutoCompleteTextView autoEdtZipCode,
                                @NonNull AppCompatButton btnSave,
                                @NonNull AppCompatButton btnSelectFromContacts,
                                @NonNull AddressEditView address1,
                                @NonNull AddressEditView address2,
                                @NonNull AddressEditView address3,
                                @NonNull AddressEditView city,
                                @NonNull AddressEditView firstName,
                                @NonNull AddressEditView lastName,
                                @NonNull PhoneEditText phone,
                                @NonNull KnowFromSpinner knowFromSpinner) {
        this.rootView = rootView;
        this.address1 = address1;
        this.address2 = address2;
        this.address3 = address3;
        this.city = city;
        this.knowFromSpinner = knowFromSpinner;
        this.firstName = firstName;
        this.lastName = lastName;
        this.phone = phone;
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
    public static EditAddressUkBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Always inflates with attach set to false. When LayoutInflater.inflate attaches, it
        // returns the parent rather than the layout root, and bind needs the root. parent is still
        // used to build the root's layout params.
        View root = inflater.inflate(R.layout.fragment_edit_address_uk, parent, false);
        if (attachToParent) {
            // attachToParent set to true needs a non-null parent, or this call throws a
            // NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static EditAddressUkBinding bind(@NonNull View rootView) {
        // Holds the ID of the lookup in progress, so after a break it still names the view that
        // was not found.
        int id;
        // A run where every lookup succeeds reaches the return inside this block. The first null
        // breaks out to the throw below, and the constructor is never called.
        missingId:
        {
            // Lookups run in this fixed order and stop at the first miss. If both btn_save and
            // edt_city are absent, only btn_save is reported.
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

            id = R.id.edt_address1;
            AddressEditView address1 = ViewBindings.findChildViewById(rootView, id);
            if (address1 == null) {
                break missingId;
            }

            id = R.id.edt_address2;
            AddressEditView address2 = ViewBindings.findChildViewById(rootView, id);
            if (address2 == null) {
                break missingId;
            }

            id = R.id.edt_address3;
            AddressEditView address3 = ViewBindings.findChildViewById(rootView, id);
            if (address3 == null) {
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

            // This cast runs after the earlier lookups pass. A root that is not a ScrollView
            // therefore fails here with ClassCastException rather than the missing-view exception,
            // even when spinner_knowFrom is also absent.
            ScrollView scrollView = (ScrollView) rootView;

            id = R.id.spinner_knowFrom;
            KnowFromSpinner knowFromSpinner = ViewBindings.findChildViewById(rootView, id);
            if (knowFromSpinner == null) {
                break missingId;
            }

            return new EditAddressUkBinding(scrollView, autoEdtZipCode, btnSave, btnSelectFromContacts,
                    address1, address2, address3, city, firstName, lastName, phone, knowFromSpinner);
        }
        // getResourceName turns the int ID into a package:type/entry string. A missing btn_save
        // gives a message ending in id/btn_save.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
