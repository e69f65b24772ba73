/*
 * Binds the verify-address form layout to typed view references. inflate builds the tree from
 * fragment_verify_address and passes its root to bind. bind looks up each required child id in a
 * fixed order and throws on the first absent one. Otherwise it returns a holder of the ScrollView
 * root and nine child views: street, address-2 and zip inputs, city and name edit views, a state
 * spinner, a save button and a notice text. These sit in final fields set once by the constructor.
 */
package address.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jallator.shippingaddress.view.addressview.AddressEditView;
import com.jallator.shippingaddress.view.addressview.SmartAddress2AutoCompleteTextView;
import com.jallator.shippingaddress.view.addressview.SmartStreetAutoCompleteTextView;
import com.jallator.shippingaddress.view.addressview.StateSpinner;
import com.jallator.shippingaddress.view.addressview.ZipCodeAutoCompleteTextView;
import com.zalrolix.fpuk.R;

public final class VerifyAddressBinding implements ViewBinding {
  /**
   * The form's root, cast to ScrollView partway through bind; getRoot returns it.
   */
  @NonNull
  public final ScrollView rootView;

  @NonNull
  public final SmartStreetAutoCompleteTextView streetInput;

  @NonNull
  public final SmartAddress2AutoCompleteTextView address2Input;

  @NonNull
  public final ZipCodeAutoCompleteTextView zipCodeInput;

  @NonNull
  public final AppCompatButton saveButton;

  @NonNull
  public final AddressEditView cityInput;

  @NonNull
  public final AddressEditView firstNameInput;

  @NonNull
  public final AddressEditView lastNameInput;

  @NonNull
  public final StateSpinner stateSpinner;

  @NonNull
  public final TextView noticeText;

  public VerifyAddressBinding(@NonNull ScrollView rootView,
      @NonNull SmartStreetAutoCompleteTextView streetInput,
      @NonNull SmartAddress2AutoCompleteTextView address2Input,
      @NonNull ZipCodeAutoCompleteTextView zipCodeInput, @NonNull AppCompatButton saveButton,
      @NonNull AddressEditView cityInput, @NonNull AddressEditView firstNameInput,
      @NonNull AddressEditView lastNameInput, @NonNull StateSpinner stateSpinner,
      @NonNull TextView noticeText) {
    this.rootView = rootView;
    this.streetInput = streetInput;
    this.address2Input = address2Input;
    this.zipCodeInput = zipCodeInput;
    this.saveButton = saveButton;
    this.cityInput = cityInput;
    this.firstNameInput = firstNameInput;
    this.lastNameInput = lastNameInput;
    this.stateSpinner = stateSpinner;
    this.noticeText = noticeText;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static VerifyAddressBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflates against parent to get its layout params without attaching. addView then attaches
    // manually and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_verify_address, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VerifyAddressBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Labeled block: any missing view breaks out to the throw below, with id left at the failing
    // id. Success returns from within.
    missingId: {
      id = R.id.autoEdt_address1;
      // The generic lookup casts to the declared input class. If a view of another class sits
      // under this id, a ClassCastException results rather than the missing-view error.
      SmartStreetAutoCompleteTextView streetInput = ViewBindings.findChildViewById(rootView, id);
      if (streetInput == null) {
        break missingId;
      }

      id = R.id.autoEdt_address2;
      SmartAddress2AutoCompleteTextView address2Input = ViewBindings.findChildViewById(rootView, id);
      if (address2Input == null) {
        break missingId;
      }

      id = R.id.autoEdt_zipCode;
      ZipCodeAutoCompleteTextView zipCodeInput = ViewBindings.findChildViewById(rootView, id);
      if (zipCodeInput == null) {
        break missingId;
      }

      id = R.id.btn_save;
      AppCompatButton saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.edt_city;
      AddressEditView cityInput = ViewBindings.findChildViewById(rootView, id);
      if (cityInput == null) {
        break missingId;
      }

      id = R.id.edt_firstName;
      AddressEditView firstNameInput = ViewBindings.findChildViewById(rootView, id);
      if (firstNameInput == null) {
        break missingId;
      }

      id = R.id.edt_lastName;
      AddressEditView lastNameInput = ViewBindings.findChildViewById(rootView, id);
      if (lastNameInput == null) {
        break missingId;
      }

      id = R.id.ll_content;
      LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      // The cast sits between lookups. A root that is not a ScrollView throws ClassCastException
      // before spinner_state and tv_notice are checked, so their absence would then go unreported.
      ScrollView scrollView = (ScrollView) rootView;

      id = R.id.spinner_state;
      StateSpinner stateSpinner = ViewBindings.findChildViewById(rootView, id);
      if (stateSpinner == null) {
        break missingId;
      }

      id = R.id.tv_notice;
      TextView noticeText = ViewBindings.findChildViewById(rootView, id);
      if (noticeText == null) {
        break missingId;
      }

      // Arguments must match the parameter order. cityInput, firstNameInput and lastNameInput
      // share the AddressEditView type, so swapping them compiles but binds the wrong field.
      return new VerifyAddressBinding(scrollView, streetInput, address2Input,
          zipCodeInput, saveButton, cityInput, firstNameInput, lastNameInput, stateSpinner,
          noticeText);
    }
    // Converts the failing id to its resource name for the message. For example, an absent
    // edt_city leaves id at R.id.edt_city, and that name ends the text. Only the first gap in
    // lookup order is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
