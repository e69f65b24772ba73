/*
 * Binds the address form inflated from fragment_edit_address_es to one object whose final fields
 * point at its views. Callers get an instance from inflate, which inflates the layout and then
 * calls bind, or from bind on a root they already hold. bind finds each required child by id in a
 * fixed order and throws a NullPointerException naming the first one not found, so any returned
 * instance has every field non-null. The root must be a ScrollView, and getRoot returns it.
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
import com.jallator.shippingaddress.view.addressview.StateSpinner;
import com.jallator.shippingaddress.view.addressview.ZipCodeAutoCompleteTextView;
import com.zalrolix.fpuk.R;

public final class EditAddressEsBinding implements ViewBinding {
  /**
   * The layout's top-level view: the same object bind receives, after the cast to ScrollView.
   */
  @NonNull
  public final ScrollView rootView;

  @NonNull
  public final AddressEditView address1Edit;

  @NonNull
  public final AddressEditView address2Edit;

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

  @NonNull
  public final StateSpinner stateSpinner;

  /**
   * The parameter order differs from the field order, and five parameters share the type
   * AddressEditView. A caller that swaps two of them still compiles but binds the wrong views.
   */
  public EditAddressEsBinding(@NonNull ScrollView rootView,
      @NonNull ZipCodeAutoCompleteTextView zipCodeEdit, @NonNull AppCompatButton saveButton,
      @NonNull AppCompatButton selectContactsButton, @NonNull AddressEditView address1Edit,
      @NonNull AddressEditView address2Edit, @NonNull AddressEditView cityEdit,
      @NonNull AddressEditView firstNameEdit, @NonNull AddressEditView lastNameEdit,
      @NonNull PhoneEditText phoneEdit, @NonNull CountrySpinner countrySpinner,
      @NonNull KnowFromSpinner knowFromSpinner, @NonNull StateSpinner stateSpinner) {
    this.rootView = rootView;
    this.address1Edit = address1Edit;
    this.address2Edit = address2Edit;
    this.cityEdit = cityEdit;
    this.countrySpinner = countrySpinner;
    this.firstNameEdit = firstNameEdit;
    this.knowFromSpinner = knowFromSpinner;
    this.lastNameEdit = lastNameEdit;
    this.saveButton = saveButton;
    this.zipCodeEdit = zipCodeEdit;
    this.phoneEdit = phoneEdit;
    this.selectContactsButton = selectContactsButton;
    this.stateSpinner = stateSpinner;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  /**
   * parent may be null only when attachToParent is false, because the true branch calls addView on
   * it.
   */
  @NonNull
  public static EditAddressEsBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets a non-null parent supply the root's layout params, while the
    // attach itself is left to the next step.
    View root = inflater.inflate(R.layout.fragment_edit_address_es, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach. A layout that lacks a required view therefore throws only after
    // the root already sits in parent.
    return bind(root);
  }

  /**
   * The view passed in must be the layout's ScrollView root. ViewBindings.findChildViewById
   * searches the subtree below it, and the method either returns a fully populated binding or
   * throws.
   */
  @NonNull
  public static EditAddressEsBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first one missing is reported by its resource name.
    int id;
    // Each failed lookup breaks out of this labeled block with id still holding the id just tried.
    // Falling through to the return inside the block is the only way to succeed.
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

      // ll_content must be present for bind to succeed, though only its presence is checked.
      id = R.id.ll_content;
      LinearLayout llContent = ViewBindings.findChildViewById(rootView, id);
      if (llContent == null) {
        break missingId;
      }

      // The cast comes after ten successful lookups. A root that is not a ScrollView throws
      // ClassCastException here instead of the missing-view error.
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

      id = R.id.spinner_state;
      StateSpinner stateSpinner = ViewBindings.findChildViewById(rootView, id);
      if (stateSpinner == null) {
        break missingId;
      }

      return new EditAddressEsBinding(scrollView, zipCodeEdit, saveButton, selectContactsButton,
          address1Edit, address2Edit, cityEdit, firstNameEdit, lastNameEdit, phoneEdit,
          countrySpinner, knowFromSpinner, stateSpinner);
    }
    // Reached only through a break, so id names the first required view that was not found. For
    // example, if autoEdt_zipCode and btn_save exist but btn_selectFromContacts does not, the
    // message carries the full resource name of R.id.btn_selectFromContacts.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
