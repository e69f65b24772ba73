/*
 * Binds the select-address layout to typed view references. inflate builds the tree from
 * fragment_select_address and hands its root to bind. bind checks the required child ids one by
 * one and stops at the first absent one, throwing with its resource name. When all are found, it
 * builds a holder of the ScrollView root and twelve child views, each in a final field set once by
 * the constructor. Callers use getRoot to place the tree and the fields to read or wire up the
 * buttons, check images, layouts and text views.
 */
package address.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalrolix.fpuk.R;

public final class SelectAddressBinding implements ViewBinding {
  /**
   * The layout's root, cast to ScrollView partway through bind; getRoot returns it.
   */
  @NonNull
  public final ScrollView rootView;

  @NonNull
  public final AppCompatButton editButton;

  @NonNull
  public final AppCompatButton originalEditButton;

  @NonNull
  public final AppCompatButton originalShipToAddressButton;

  @NonNull
  public final AppCompatButton shipToAddressButton;

  @NonNull
  public final AppCompatImageView originalCheckImage;

  @NonNull
  public final AppCompatImageView suggestCheckImage;

  @NonNull
  public final RelativeLayout originalLayout;

  @NonNull
  public final RelativeLayout suggestLayout;

  @NonNull
  public final TextView addressLinesText;

  @NonNull
  public final TextView originalAddressLinesText;

  @NonNull
  public final TextView originalUserNameText;

  @NonNull
  public final TextView userNameText;

  public SelectAddressBinding(@NonNull ScrollView rootView, @NonNull AppCompatButton editButton,
      @NonNull AppCompatButton originalEditButton,
      @NonNull AppCompatButton originalShipToAddressButton,
      @NonNull AppCompatButton shipToAddressButton, @NonNull AppCompatImageView originalCheckImage,
      @NonNull AppCompatImageView suggestCheckImage, @NonNull RelativeLayout originalLayout,
      @NonNull RelativeLayout suggestLayout, @NonNull TextView addressLinesText,
      @NonNull TextView originalAddressLinesText,
      @NonNull TextView originalUserNameText, @NonNull TextView userNameText) {
    this.rootView = rootView;
    this.editButton = editButton;
    this.originalEditButton = originalEditButton;
    this.originalShipToAddressButton = originalShipToAddressButton;
    this.shipToAddressButton = shipToAddressButton;
    this.originalCheckImage = originalCheckImage;
    this.suggestCheckImage = suggestCheckImage;
    this.originalLayout = originalLayout;
    this.suggestLayout = suggestLayout;
    this.addressLinesText = addressLinesText;
    this.originalAddressLinesText = originalAddressLinesText;
    this.originalUserNameText = originalUserNameText;
    this.userNameText = userNameText;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static SelectAddressBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching gives the root parent's layout params. The later
    // addView is what actually attaches it, and needs a non-null parent when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.fragment_select_address, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SelectAddressBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Labeled block: each failed lookup breaks to the throw below, with id holding the failing id.
    // Success returns from within, so code after the block runs only on failure.
    missingId: {
      // The lookup order fixes which id an error names. Only the first absent id in this sequence
      // is reported.
      id = R.id.address_verify_title;
      // The generic lookup casts to the declared type, so a view of a different class under this
      // id throws ClassCastException instead of the missing-view error.
      TextView addressVerifyTitleText = ViewBindings.findChildViewById(rootView, id);
      if (addressVerifyTitleText == null) {
        break missingId;
      }

      id = R.id.btn_edit;
      AppCompatButton editButton = ViewBindings.findChildViewById(rootView, id);
      if (editButton == null) {
        break missingId;
      }

      id = R.id.btn_original_edit;
      AppCompatButton originalEditButton = ViewBindings.findChildViewById(rootView, id);
      if (originalEditButton == null) {
        break missingId;
      }

      id = R.id.btn_original_ship_to_address;
      AppCompatButton originalShipToAddressButton = ViewBindings.findChildViewById(rootView, id);
      if (originalShipToAddressButton == null) {
        break missingId;
      }

      id = R.id.btn_ship_to_address;
      AppCompatButton shipToAddressButton = ViewBindings.findChildViewById(rootView, id);
      if (shipToAddressButton == null) {
        break missingId;
      }

      id = R.id.checkButton_origin;
      AppCompatImageView originalCheckImage = ViewBindings.findChildViewById(rootView, id);
      if (originalCheckImage == null) {
        break missingId;
      }

      id = R.id.checkButton_suggest;
      AppCompatImageView suggestCheckImage = ViewBindings.findChildViewById(rootView, id);
      if (suggestCheckImage == null) {
        break missingId;
      }

      id = R.id.original_relative;
      RelativeLayout originalLayout = ViewBindings.findChildViewById(rootView, id);
      if (originalLayout == null) {
        break missingId;
      }

      // The root is cast here, between lookups. If it is not a ScrollView, ClassCastException is
      // thrown before the remaining ids are checked, so a later missing id is never reported in
      // that case.
      ScrollView scrollView = (ScrollView) rootView;

      id = R.id.suggest_relative;
      RelativeLayout suggestLayout = ViewBindings.findChildViewById(rootView, id);
      if (suggestLayout == null) {
        break missingId;
      }

      id = R.id.txtAddressLines;
      TextView addressLinesText = ViewBindings.findChildViewById(rootView, id);
      if (addressLinesText == null) {
        break missingId;
      }

      id = R.id.txtNotification;
      TextView noticeText = ViewBindings.findChildViewById(rootView, id);
      if (noticeText == null) {
        break missingId;
      }

      id = R.id.txtOriginalAddressLines;
      TextView originalAddressLinesText = ViewBindings.findChildViewById(rootView, id);
      if (originalAddressLinesText == null) {
        break missingId;
      }

      id = R.id.txtOriginalNotification;
      TextView originalNoticeText = ViewBindings.findChildViewById(rootView, id);
      if (originalNoticeText == null) {
        break missingId;
      }

      id = R.id.txtOriginalUserName;
      TextView originalUserNameText = ViewBindings.findChildViewById(rootView, id);
      if (originalUserNameText == null) {
        break missingId;
      }

      id = R.id.txtUserName;
      TextView userNameText = ViewBindings.findChildViewById(rootView, id);
      if (userNameText == null) {
        break missingId;
      }

      // Arguments must follow the constructor's parameter order. Four buttons, two images, two
      // relative layouts and four text views share types, so a swap compiles but binds the wrong
      // view.
      return new SelectAddressBinding(scrollView, editButton, originalEditButton,
          originalShipToAddressButton, shipToAddressButton, originalCheckImage, suggestCheckImage,
          originalLayout, suggestLayout, addressLinesText,
          originalAddressLinesText, originalUserNameText, userNameText);
    }
    // getResourceName converts the saved id into its resource name for the message. For example,
    // if btn_edit is absent, the text ends with that name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
