/*
 * Binds the address form inflated from fragment_edit_address_eu, with three address lines, to one
 * object holding its views in final fields. inflate inflates the layout without attaching it,
 * optionally adds it to parent, and then delegates to bind. bind looks up thirteen children in a
 * fixed order, including ll_content, which no field keeps. It builds the binding only when all of
 * them exist; otherwise it throws a NullPointerException naming the first missing id.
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
import com.jallator.shippingaddress.view.addressview.CountrySpinner;
import com.jallator.shippingaddress.view.addressview.KnowFromSpinner;
import com.jallator.shippingaddress.view.addressview.PhoneEditText;
import com.jallator.shippingaddress.view.addressview.ZipCodeAutoCompleteTextView;
import com.zalrolix.fpuk.R;

public final class EditAddressEuBinding implements ViewBinding {
  /**
   * Set once from bind's cast of the root and returned by getRoot.
   */
  @NonNull
  public final ScrollView rootView;

  @NonNull
  public final AddressEditView address1Edit;

  @NonNull
  public final AddressEditView address2Edit;

  @NonNull
  public final AddressEditView address3Edit;

  @NonNull
  public final AddressEditView cityEdit;

  @NonNull
  public final CountrySpinner countrySpinner;

  @NonNull
  public final AddressEditView firstNameEdit;

  @NonNull
  public final KnowFromSpinner knowFromSpinner;

  @NonNull
  public final AddressEditView lastNameEdit;

  @NonNull
  public final AppCompatButton saveButton;

  @NonNull
  public final ZipCodeAutoCompleteTextView zipCodeEdit;

  @NonNull
  public final PhoneEditText phoneEdit;

  @NonNull
  public final AppCompatButton selectContactsButton;

  /**
   * Six parameters are AddressEditView, and their order differs from the field order. Swapping two
   * of them compiles silently but binds the wrong fields.
   */
  public EditAddressEuBinding(@NonNull ScrollView rootView,
      @NonNull ZipCodeAutoCompleteTextView zipCodeEdit, @NonNull AppCompatButton saveButton,
      @NonNull AppCompatButton selectContactsButton, @NonNull AddressEditView address1Edit,
      @NonNull AddressEditView address2Edit, @NonNull AddressEditView address3Edit,
      @NonNull AddressEditView cityEdit, @NonNull AddressEditView firstNameEdit,
      @NonNull AddressEditView lastNameEdit, @NonNull PhoneEditText phoneEdit,
      @NonNull CountrySpinner countrySpinner, @NonNull KnowFromSpinner knowFromSpinner) {
    this.rootView = rootView;
    this.address1Edit = address1Edit;
    this.address2Edit = address2Edit;
    this.address3Edit = address3Edit;
    this.cityEdit = cityEdit;
    this.countrySpinner = countrySpinner;
    this.firstNameEdit = firstNameEdit;
    this.knowFromSpinner = knowFromSpinner;
    this.lastNameEdit = lastNameEdit;
    this.saveButton = saveButton;
    this.zipCodeEdit = zipCodeEdit;
    this.phoneEdit = phoneEdit;
    this.selectContactsButton = selectContactsButton;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  /**
   * If attachToParent is true, parent must be non-null, since the attach step calls addView on it.
   */
  @NonNull
  public static EditAddressEuBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The false flag keeps the inflater from attaching the root. A non-null parent is still used
    // to build the root's layout params.
    View root = inflater.inflate(R.layout.fragment_edit_address_eu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // The root is already attached when bind runs, so a missing-view exception leaves the view
    // inside parent.
    return bind(root);
  }

  /**
   * Works on any view the layout produced, but the cast inside the block requires that view to be
   * a ScrollView.
   */
  @NonNull
  public static EditAddressEuBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first one missing is reported by its resource name.
    int id;
    // The label lets each null check jump straight to the error code below while id remembers
    // which lookup failed.
    missingId: {
      id = R.id.autoEdt_zipCode;
      ZipCodeAutoCompleteTextView zipCodeEdit = ViewBindings.findChildViewById(rootView, id);
      if (zipCodeEdit == null) {
        break missingId;
      }

      id = R.id.btn_save;
      AppCompatButton saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.btn_selectFromContacts;
      AppCompatButton selectContactsButton = ViewBindings.findChildViewById(rootView, id);
      if (selectContactsButton == null) {
        break missingId;
      }

      id = R.id.edt_address1;
      AddressEditView address1Edit = ViewBindings.findChildViewById(rootView, id);
      if (address1Edit == null) {
        break missingId;
      }

      id = R.id.edt_address2;
      AddressEditView address2Edit = ViewBindings.findChildViewById(rootView, id);
      if (address2Edit == null) {
        break missingId;
      }

      id = R.id.edt_address3;
      AddressEditView address3Edit = ViewBindings.findChildViewById(rootView, id);
      if (address3Edit == null) {
        break missingId;
      }

      id = R.id.edt_city;
      AddressEditView cityEdit = ViewBindings.findChildViewById(rootView, id);
      if (cityEdit == null) {
        break missingId;
      }

      id = R.id.edt_firstName;
      AddressEditView firstNameEdit = ViewBindings.findChildViewById(rootView, id);
      if (firstNameEdit == null) {
        break missingId;
      }

      id = R.id.edt_lastName;
      AddressEditView lastNameEdit = ViewBindings.findChildViewById(rootView, id);
      if (lastNameEdit == null) {
        break missingId;
      }

      id = R.id.edt_phone;
      PhoneEditText phoneEdit = ViewBindings.findChildViewById(rootView, id);
      if (phoneEdit == null) {
        break missingId;
      }

      // No field holds ll_content, but its absence still makes bind throw.
      id = R.id.ll_content;
      LinearLayout llContent = ViewBindings.findChildViewById(rootView, id);
      if (llContent == null) {
        break missingId;
      }

      // Eleven lookups have succeeded by this point. A root of another class fails here with
      // ClassCastException, not with the missing-view message.
      ScrollView scrollView = (ScrollView) rootView;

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

      // Arguments follow the constructor's parameter order, not the field order.
      return new EditAddressEuBinding(scrollView, zipCodeEdit, saveButton, selectContactsButton,
          address1Edit, address2Edit, address3Edit, cityEdit, firstNameEdit, lastNameEdit,
          phoneEdit, countrySpinner, knowFromSpinner);
    }
    // Only a break reaches here. If, say, all views up to edt_address2 exist but edt_address3 does
    // not, id is R.id.edt_address3 and getResourceName turns it into the full name shown in the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
