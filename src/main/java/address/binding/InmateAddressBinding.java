/*
 * Wraps the fragment_inmate_address layout in an object with final, typed fields for sixteen child
 * views and the NestedScrollView root. The fields include name, number, address and ZIP inputs, a
 * state spinner, banner texts, two layouts, a list and two buttons. inflate creates the layout and
 * passes its root to bind. bind looks up eighteen IDs in a fixed order and builds the object only
 * when every one is found, throwing with the first missing ID otherwise. Two of those IDs,
 * layout_banner and tv_notice, are checked but not stored.
 */
package address.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jallator.shippingaddress.view.addressview.AddressEditView;
import com.jallator.shippingaddress.view.addressview.StateSpinner;
import com.jallator.shippingaddress.view.addressview.ZipCodeAutoCompleteTextView;
import com.zalrolix.fpuk.R;

public final class InmateAddressBinding implements ViewBinding {
    /**
     * Cast from bind's argument to NestedScrollView only in the final constructor call; getRoot
     * returns it.
     */
    @NonNull
    public final NestedScrollView rootView;

    @NonNull
    public final AddressEditView address1;

    @NonNull
    public final AddressEditView address2;

    /**
     * Typed only as a TextView, unlike the AddressEditView inputs whose IDs share its edt_ prefix.
     */
    @NonNull
    public final TextView addressAll;

    @NonNull
    public final AddressEditView city;

    @NonNull
    public final LinearLayout contentLayout;

    @NonNull
    public final AddressEditView firstName;

    @NonNull
    public final AddressEditView inmateNumber;

    /**
     * Found under the ID banner_samll_text, spelled as the layout declares it; renaming either
     * side alone makes bind throw.
     */
    @NonNull
    public final TextView bannerSmallText;

    @NonNull
    public final TextView bannerText;

    @NonNull
    public final AddressEditView lastName;

    @NonNull
    public final LinearLayout ruleLayout;

    /**
     * A RecyclerView, found under the ID recycleView; the same ID name is also used in the
     * manage-address layout.
     */
    @NonNull
    public final RecyclerView recycleView;

    @NonNull
    public final AppCompatButton btnContinue;

    @NonNull
    public final AppCompatButton btnSave;

    @NonNull
    public final StateSpinner spinnerState;

    @NonNull
    public final ZipCodeAutoCompleteTextView autoEdtZipCode;

    /**
     * Copies each argument into its field without validation. Six AddressEditView parameters,
     * three TextViews and two LinearLayouts share types, so arguments passed in the wrong order
     * compile silently. A swapped bannerText and addressAll, for example, would point each field
     * at the other view.
     */
    public InmateAddressBinding(@NonNull NestedScrollView rootView,
                                @NonNull ZipCodeAutoCompleteTextView autoEdtZipCode,
                                @NonNull TextView bannerSmallText,
                                @NonNull TextView bannerText,
                                @NonNull AppCompatButton btnContinue,
                                @NonNull AppCompatButton btnSave,
                                @NonNull AddressEditView address1,
                                @NonNull AddressEditView address2,
                                @NonNull TextView addressAll,
                                @NonNull AddressEditView city,
                                @NonNull AddressEditView firstName,
                                @NonNull AddressEditView inmateNumber,
                                @NonNull AddressEditView lastName,
                                @NonNull LinearLayout contentLayout,
                                @NonNull LinearLayout ruleLayout,
                                @NonNull RecyclerView recycleView,
                                @NonNull StateSpinner spinnerState) {
        this.rootView = rootView;
        this.address1 = address1;
        this.address2 = address2;
        this.addressAll = addressAll;
        this.city = city;
        this.contentLayout = contentLayout;
        this.firstName = firstName;
        this.inmateNumber = inmateNumber;
        this.bannerSmallText = bannerSmallText;
        this.bannerText = bannerText;
        this.lastName = lastName;
        this.ruleLayout = ruleLayout;
        this.recycleView = recycleView;
        this.btnContinue = btnContinue;
        this.btnSave = btnSave;
        this.spinnerState = spinnerState;
        this.autoEdtZipCode = autoEdtZipCode;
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
    public static InmateAddressBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The attach flag is false here, so inflate returns the layout root. With attach set to
        // true it would return parent, and bind would then search and cast the wrong view.
        View root = inflater.inflate(R.layout.fragment_inmate_address, parent, false);
        if (attachToParent) {
            // Manual attach, only on request. A null parent with attachToParent true throws a
            // NullPointerException here.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static InmateAddressBinding bind(@NonNull View rootView) {
        // Records the ID being tried, so the code after the block can name the first view not
        // found.
        int id;
        // Breaking out of this label skips the constructor call and falls through to the
        // exception. Only a run with all eighteen views present returns normally.
        missingId:
        {
            // Lookups go in this fixed order, so if both btn_continue and spinner_state are
            // missing, the error names btn_continue.
            id = R.id.autoEdt_zipCode;
            ZipCodeAutoCompleteTextView autoEdtZipCode = ViewBindings.findChildViewById(rootView, id);
            if (autoEdtZipCode == null) {
                break missingId;
            }

            id = R.id.banner_samll_text;
            TextView bannerSmallText = ViewBindings.findChildViewById(rootView, id);
            if (bannerSmallText == null) {
                break missingId;
            }

            id = R.id.banner_text;
            TextView bannerText = ViewBindings.findChildViewById(rootView, id);
            if (bannerText == null) {
                break missingId;
            }

            id = R.id.btn_continue;
            AppCompatButton btnContinue = ViewBindings.findChildViewById(rootView, id);
            if (btnContinue == null) {
                break missingId;
            }

            id = R.id.btn_save;
            AppCompatButton btnSave = ViewBindings.findChildViewById(rootView, id);
            if (btnSave == null) {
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

            id = R.id.edt_address_all;
            TextView addressAll = ViewBindings.findChildViewById(rootView, id);
            if (addressAll == null) {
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

            id = R.id.edt_inmateNumber;
            AddressEditView inmateNumber = ViewBindings.findChildViewById(rootView, id);
            if (inmateNumber == null) {
                break missingId;
            }

            id = R.id.edt_lastName;
            AddressEditView lastName = ViewBindings.findChildViewById(rootView, id);
            if (lastName == null) {
                break missingId;
            }

            // Required in the layout, but not kept in the binding
            id = R.id.layout_banner;
            LinearLayout bannerLayout = ViewBindings.findChildViewById(rootView, id);
            if (bannerLayout == null) {
                break missingId;
            }

            // contentLayout is checked after layout_banner, so a layout missing both reports
            // layout_banner first.
            id = R.id.ll_content;
            LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
            if (contentLayout == null) {
                break missingId;
            }

            id = R.id.ll_rule;
            LinearLayout ruleLayout = ViewBindings.findChildViewById(rootView, id);
            if (ruleLayout == null) {
                break missingId;
            }

            id = R.id.recycleView;
            RecyclerView recycleView = ViewBindings.findChildViewById(rootView, id);
            if (recycleView == null) {
                break missingId;
            }

            id = R.id.spinner_state;
            StateSpinner spinnerState = ViewBindings.findChildViewById(rootView, id);
            if (spinnerState == null) {
                break missingId;
            }

            // Required in the layout, but not kept in the binding
            id = R.id.tv_notice;
            TextView noticeText = ViewBindings.findChildViewById(rootView, id);
            if (noticeText == null) {
                break missingId;
            }

            // The NestedScrollView cast comes only here, after every lookup has passed. A root of
            // another type therefore gets through all checks and fails with ClassCastException at
            // this point.
            return new InmateAddressBinding((NestedScrollView) rootView, autoEdtZipCode,
                    bannerSmallText, bannerText, btnContinue, btnSave, address1,
                    address2, addressAll, city, firstName, inmateNumber,
                    lastName, contentLayout, ruleLayout, recycleView,
                    spinnerState);
        }
        // getResourceName maps the numeric ID back to a package:id/entry name. A missing tv_notice
        // produces a message ending in id/tv_notice.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
