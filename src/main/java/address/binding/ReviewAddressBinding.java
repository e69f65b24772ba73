/*
 * Binds the review-address layout to typed view references. inflate builds the tree from
 * fragment_review_address and passes its root to bind. bind looks up each required child by id in
 * a fixed order, then either returns a holder or throws, naming the first id it could not find.
 * The holder keeps the root and eleven child views in final fields, set once by the constructor.
 * Callers reach the views only through getRoot or those fields.
 */
package address.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalrolix.fpuk.R;

public final class ReviewAddressBinding implements ViewBinding {
  /**
   * The layout's root, cast from the view handed to bind; getRoot returns it.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton adShipButton;

  @NonNull
  public final AppCompatButton changeButton;

  @NonNull
  public final AppCompatButton shipButton;

  @NonNull
  public final AppCompatButton withoutAdShippingButton;

  @NonNull
  public final AppCompatImageView adBannerImage;

  @NonNull
  public final LinearLayoutCompat adLayout;

  @NonNull
  public final AppCompatTextView adContentText;

  @NonNull
  public final AppCompatTextView adTitleText;

  @NonNull
  public final LinearLayoutCompat changeText;

  @NonNull
  public final AppCompatTextView nameText;

  @NonNull
  public final AppCompatTextView streetText;

  public ReviewAddressBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton adShipButton, @NonNull AppCompatButton changeButton,
      @NonNull AppCompatButton shipButton, @NonNull AppCompatButton withoutAdShippingButton,
      @NonNull AppCompatImageView adBannerImage, @NonNull LinearLayoutCompat adLayout,
      @NonNull AppCompatTextView adContentText,
      @NonNull AppCompatTextView adTitleText, @NonNull LinearLayoutCompat changeText,
      @NonNull AppCompatTextView nameText, @NonNull AppCompatTextView streetText) {
    this.rootView = rootView;
    this.adShipButton = adShipButton;
    this.changeButton = changeButton;
    this.shipButton = shipButton;
    this.withoutAdShippingButton = withoutAdShippingButton;
    this.adBannerImage = adBannerImage;
    this.adLayout = adLayout;
    this.adContentText = adContentText;
    this.adTitleText = adTitleText;
    this.changeText = changeText;
    this.nameText = nameText;
    this.streetText = streetText;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static ReviewAddressBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false still lets parent supply the root's layout params.
    // Attaching by hand afterwards means bind receives the inflated root, not the parent. When
    // attachToParent is true, parent must not be null.
    View root = inflater.inflate(R.layout.fragment_review_address, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReviewAddressBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Labeled block: a failed lookup breaks out to the throw below, with id still holding the id
    // that failed. Getting through every lookup returns from inside the block instead.
    missingId: {
      id = R.id.btn_ad_ship;
      // findChildViewById is generic, so its result is cast to the declared type. A view of
      // another class under this id fails with ClassCastException rather than the missing-view
      // error.
      AppCompatButton adShipButton = ViewBindings.findChildViewById(rootView, id);
      if (adShipButton == null) {
        break missingId;
      }

      id = R.id.btn_change;
      AppCompatButton changeButton = ViewBindings.findChildViewById(rootView, id);
      if (changeButton == null) {
        break missingId;
      }

      id = R.id.btn_ship;
      AppCompatButton shipButton = ViewBindings.findChildViewById(rootView, id);
      if (shipButton == null) {
        break missingId;
      }

      id = R.id.btn_without_ad_shipping;
      AppCompatButton withoutAdShippingButton = ViewBindings.findChildViewById(rootView, id);
      if (withoutAdShippingButton == null) {
        break missingId;
      }

      id = R.id.iv_ad_banner;
      AppCompatImageView adBannerImage = ViewBindings.findChildViewById(rootView, id);
      if (adBannerImage == null) {
        break missingId;
      }

      id = R.id.ll_ad;
      LinearLayoutCompat adLayout = ViewBindings.findChildViewById(rootView, id);
      if (adLayout == null) {
        break missingId;
      }

      id = R.id.ll_address;
      LinearLayoutCompat addressLayout = ViewBindings.findChildViewById(rootView, id);
      if (addressLayout == null) {
        break missingId;
      }

      id = R.id.tv_ad_content;
      AppCompatTextView adContentText = ViewBindings.findChildViewById(rootView, id);
      if (adContentText == null) {
        break missingId;
      }

      id = R.id.tv_ad_title;
      AppCompatTextView adTitleText = ViewBindings.findChildViewById(rootView, id);
      if (adTitleText == null) {
        break missingId;
      }

      id = R.id.tv_change;
      LinearLayoutCompat changeText = ViewBindings.findChildViewById(rootView, id);
      if (changeText == null) {
        break missingId;
      }

      id = R.id.tv_name;
      AppCompatTextView nameText = ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      id = R.id.tv_street;
      AppCompatTextView streetText = ViewBindings.findChildViewById(rootView, id);
      if (streetText == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only after every child is found, so a root of another
      // type fails here with ClassCastException. Several arguments share a type (four buttons,
      // four text views, two linear layouts), so swapping two of them compiles but binds the wrong
      // view.
      return new ReviewAddressBinding((ConstraintLayout) rootView, adShipButton, changeButton,
          shipButton, withoutAdShippingButton, adBannerImage, adLayout, adContentText,
          adTitleText, changeText, nameText, streetText);
    }
    // Turns the numeric id into its resource name. For example, a missing btn_change leaves id at
    // R.id.btn_change, and the message ends with that name. Only the first missing id is reported,
    // even if later ones are also absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
