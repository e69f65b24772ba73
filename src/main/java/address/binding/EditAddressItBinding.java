/*
 * Binds the address form inflated from fragment_edit_address_it to one object holding its views in
 * final fields. Besides the address lines it has two extra AddressEditView fields, found under the
 * ids edt_numero_civico and edt_via. Callers obtain it through inflate, which inflates the layout
 * detached, optionally adds it to parent and calls bind, or through bind directly. bind checks
 * fifteen child ids in a fixed order and casts the root to ScrollView. It throws a
 * NullPointerException naming the first missing id, so a returned binding has every field
 * non-null.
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

public final class EditAddressItBinding implements ViewBinding {
  /**
   * The form's top-level ScrollView, handed back by getRoot.
   */
  @NonNull
  public final ScrollView rootView;

  @NonNull
  public final AddressEditView address1Edit;

  @NonNull
  public final AddressEditView address2Edit;

  @NonNull
  public final AddressEditView cityEdit;

  /**
   * Filled from the view with id edt_numero_civico, so search the layout by that id, not by the
   * field name.
   */
  @NonNull
  public final AddressEditView civicNumberEdit;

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
   * Filled from the view with id edt_via.
   */
  @NonNull
  public final AddressEditView viaEdit;

  /**
   * Seven parameters share the type AddressEditView, and their order, including civicNumberEdit
   * and viaEdit around phoneEdit, differs from the field order. A swapped pair still compiles but
   * binds the wrong views.
   */
  public EditAddressItBinding(@NonNull ScrollView rootView,
      @NonNull ZipCodeAutoCompleteTextView zipCodeEdit, @NonNull AppCompatButton saveButton,
      @NonNull AppCompatButton selectContactsButton, @NonNull AddressEditView address1Edit,
      @NonNull AddressEditView address2Edit, @NonNull AddressEditView cityEdit,
      @NonNull AddressEditView firstNameEdit, @NonNull AddressEditView lastNameEdit,
      @NonNull AddressEditView civicNumberEdit, @NonNull PhoneEditText phoneEdit,
      @NonNull AddressEditView viaEdit, @NonNull CountrySpinner countrySpinner,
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
    this.viaEdit = viaEdit;
    this.civicNumberEdit = civicNumberEdit;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  /**
   * A null parent is allowed only when attachToParent is false, since the attach step calls
   * addView on it.
   */
  @NonNull
  public static EditAddressItBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the root itself. A non-null parent is used only to build the
    // root's layout params.
    View root = inflater.inflate(R.layout.fragment_edit_address_it, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the optional attach, so if a view is missing the exception arrives with the
    // root already in parent.
    return bind(root);
  }

  /**
   * Expects the layout's ScrollView root. Children are searched in its subtree, and the method
   * returns a complete binding or throws.
   */
  @NonNull
  public static EditAddressItBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first one missing is reported by its resource name.
    int id;
    // A break from any null check skips to the error code after this block, with id holding the id
    // that failed. Falling through to the return is the only success path.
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

      // The id differs from the field name civicNumberEdit. A failure here reports
      // edt_numero_civico in the message.
      id = R.id.edt_numero_civico;
      AddressEditView civicNumberEdit = ViewBindings.findChildViewById(rootView, id);
      if (civicNumberEdit == null) {
        break missingId;
      }

      id = R.id.edt_phone;
      PhoneEditText phoneEdit = ViewBindings.findChildViewById(rootView, id);
      if (phoneEdit == null) {
        break missingId;
      }

      id = R.id.edt_via;
      AddressEditView viaEdit = ViewBindings.findChildViewById(rootView, id);
      if (viaEdit == null) {
        break missingId;
      }

      // ll_content must be present for bind to succeed, though no field keeps it.
      id = R.id.ll_content;
      LinearLayout llContent = ViewBindings.findChildViewById(rootView, id);
      if (llContent == null) {
        break missingId;
      }

      // Twelve lookups have succeeded by now. A non-ScrollView root throws ClassCastException here
      // instead of the missing-view message.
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

      // Arguments follow the constructor's order, in which civicNumberEdit and viaEdit sit around
      // phoneEdit.
      return new EditAddressItBinding(scrollView, zipCodeEdit, saveButton, selectContactsButton,
          address1Edit, address2Edit, cityEdit, firstNameEdit, lastNameEdit, civicNumberEdit,
          phoneEdit, viaEdit, countrySpinner, knowFromSpinner, stateSpinner);
    }
    // Only a break leads here. For example, if edt_phone exists but edt_via does not, id is
    // R.id.edt_via and its full resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
