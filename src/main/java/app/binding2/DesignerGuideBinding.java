/*
 * Holds typed references to views of the md_layout_designer_guide layout, whose root must be a
 * ConstraintLayout. inflate creates the tree and passes it to bind, which checks nine ids in order
 * and keeps five of the found views plus the root. A missing view stops the checks at once and
 * raises NullPointerException with that view's resource name.
 */
package app.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zalrolix.fpuk.R;
import com.zalrolix.views.BannerView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class DesignerGuideBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind casts the given view to ConstraintLayout only at construction, so a
   * root of another type holding all nine views fails there with ClassCastException.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final BannerView banner;

  @NonNull
  public final AppCompatButton buttonPurchase;

  @NonNull
  public final ImageView guideBg;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView txtNothanks;

  public DesignerGuideBinding(@NonNull ConstraintLayout rootView, @NonNull BannerView banner,
      @NonNull AppCompatButton buttonPurchase, @NonNull ImageView guideBg,
      @NonNull ProgressBar progressBar, @NonNull TextView txtNothanks) {
    this.rootView = rootView;
    this.banner = banner;
    this.buttonPurchase = buttonPurchase;
    this.guideBg = guideBg;
    this.progressBar = progressBar;
    this.txtNothanks = txtNothanks;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static DesignerGuideBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflater hands back the layout root rather than parent,
    // while parent still provides layout params. A true attachToParent with a null parent throws
    // at addView.
    View root = inflater.inflate(R.layout.md_layout_designer_guide, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DesignerGuideBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    // The success path returns from inside this block, so falling out of it always means one
    // lookup returned null.
    missingId: {
      id = R.id.banner;
      BannerView banner = ViewBindings.findChildViewById(rootView, id);
      if (banner == null) {
        break missingId;
      }

      id = R.id.button_purchase;
      AppCompatButton buttonPurchase = ViewBindings.findChildViewById(rootView, id);
      if (buttonPurchase == null) {
        break missingId;
      }

      // This lookup and the next two, plus layout_ctrls, only check presence: the holder keeps no
      // field for these views, but a layout lacking any of them still makes bind throw.
      id = R.id.choose_quantity;
      AppCompatTextView chooseQuantity = ViewBindings.findChildViewById(rootView, id);
      if (chooseQuantity == null) {
        break missingId;
      }

      id = R.id.choose_quantity_layout;
      LinearLayout chooseQuantityLayout = ViewBindings.findChildViewById(rootView, id);
      if (chooseQuantityLayout == null) {
        break missingId;
      }

      id = R.id.dynamic_control_layout;
      LinearLayout dynamicControlLayout = ViewBindings.findChildViewById(rootView, id);
      if (dynamicControlLayout == null) {
        break missingId;
      }

      id = R.id.guide_bg;
      ImageView guideBg = ViewBindings.findChildViewById(rootView, id);
      if (guideBg == null) {
        break missingId;
      }

      id = R.id.layout_ctrls;
      LinearLayout layoutCtrls = ViewBindings.findChildViewById(rootView, id);
      if (layoutCtrls == null) {
        break missingId;
      }

      // Unlike the other lookups, this id is taken from com.facebook.R instead of the app's R
      // class, so the progress bar in the layout must carry that id.
      id = com.facebook.R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.txt_nothanks;
      TextView txtNothanks = ViewBindings.findChildViewById(rootView, id);
      if (txtNothanks == null) {
        break missingId;
      }

      return new DesignerGuideBinding((ConstraintLayout) rootView, banner, buttonPurchase, guideBg,
          progressBar, txtNothanks);
    }
    // If layout_ctrls were absent, the six earlier lookups succeed, id is left at
    // R.id.layout_ctrls, and the exception text ends with its full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
