/*
 * Binds the address form inflated from fragment_edit_address_ie, which includes a county field, to
 * one object holding its views in final fields. inflate inflates the layout detached, attaches it
 * to parent on request, and then calls bind. bind checks thirteen child ids in a set order and
 * casts the root to ScrollView. It either returns a binding whose fields are all non-null or
 * throws a NullPointerException naming the first id not found.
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

public final class EditAddressIeBinding implements ViewBinding {
  /**
   * The ScrollView the form lives in, returned by getRoot.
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
  public final AddressEditView countyEdit;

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
   * Parameter order differs from field order. The six AddressEditView parameters can be swapped
   * without a compile error, which would bind the wrong fields.
   */
  public EditAddressIeBinding(@NonNull ScrollView rootView,
      @NonNull ZipCodeAutoCompleteTextView zipCodeEdit, @NonNull AppCompatButton saveButton,
      @NonNull AppCompatButton selectContactsButton, @NonNull AddressEditView address1Edit,
      @NonNull AddressEditView address2Edit, @NonNull AddressEditView cityEdit,
      @NonNull AddressEditView countyEdit, @NonNull AddressEditView firstNameEdit,
      @NonNull AddressEditView lastNameEdit, @NonNull PhoneEditText phoneEdit,
      @NonNull CountrySpinner countrySpinner, @NonNull KnowFromSpinner knowFromSpinner) {
    this.rootView = rootView;
    this.address1Edit = address1Edit;
    this.address2Edit = address2Edit;
    this.cityEdit = cityEdit;
    this.countrySpinner = countrySpinner;
    this.countyEdit = countyEdit;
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
   * With attachToParent true, a null parent throws at addView before any lookup is made.
   */
  @NonNull
  public static EditAddressIeBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflating with false and passing parent lets a non-null parent provide layout params without
    // attaching the root yet.
    View root = inflater.inflate(R.layout.fragment_edit_address_ie, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Lookups happen after the attach, so a failure here leaves the root already added to parent.
    return bind(root);
  }

  /**
   * rootView must be the ScrollView at the top of the layout. Children are searched below it with
   * ViewBindings.findChildViewById.
   */
  @NonNull
  public static EditAddressIeBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first one missing is reported by its resource name.
    int id;
    // Every null check breaks to the code after this block, and id holds the id of the lookup that
    // failed. Only the return at the block's end leaves normally.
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

      id = R.id.edt_county;
      AddressEditView countyEdit = ViewBindings.findChildViewById(rootView, id);
      if (countyEdit == null) {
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

      // ll_content has no field, yet bind still requires it to exist.
      id = R.id.ll_content;
      LinearLayout llContent = ViewBindings.findChildViewById(rootView, id);
      if (llContent == null) {
        break missingId;
      }

      // The cast follows eleven successful lookups, so a non-ScrollView root throws
      // ClassCastException here.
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

      // Arguments are passed in the constructor's positional order.
      return new EditAddressIeBinding(scrollView, zipCodeEdit, saveButton, selectContactsButton,
          address1Edit, address2Edit, cityEdit, countyEdit, firstNameEdit, lastNameEdit,
          phoneEdit, countrySpinner, knowFromSpinner);
    }
    // Reached only by a break. For example, if every view before edt_county is found but
    // edt_county is not, id is R.id.edt_county and the message carries its full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
