/*
 * Checks that a toolbar layout holds all of its required child views and wraps its root. bind
 * looks up each child id in a fixed order, storing the id under check in a local before every
 * lookup. The first lookup that returns null breaks out of the labeled block, and that id is
 * turned into a resource name for the thrown exception. When every lookup succeeds, the root is
 * cast to Toolbar and becomes the binding's single field, which getRoot returns.
 */
package app.calendar.binding;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalrolix.fpuk.R;

/**
 * Instances come from bind after its checks, or from the public constructor, which checks nothing.
 */
public final class HomeToolbarBinding implements ViewBinding {
  /**
   * The root the layout was bound from; getRoot hands it back typed as a plain View.
   */
  @NonNull
  public final Toolbar rootView;

  public HomeToolbarBinding(@NonNull Toolbar rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  /**
   * Precondition: rootView is the toolbar itself, not a parent of it, because the child lookups
   * search only below the view passed in and the root is later cast to Toolbar. A root that is not
   * a Toolbar but whose children all resolve fails with ClassCastException at the cast, not with
   * the missing-view exception.
   */
  @NonNull
  public static HomeToolbarBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that its last value, the id that failed, is still in
    // scope for the error message after a break.
    int id;
    // Every break leaves this block and skips the return, landing on the error path below;
    // reaching the return means all checks passed.
    missingId: {
      id = R.id.ab_pb_loading;
      ProgressBar abPbLoading = ViewBindings.findChildViewById(rootView, id);
      if (abPbLoading == null) {
        break missingId;
      }

      id = R.id.account_notice;
      ImageView accountNotice = ViewBindings.findChildViewById(rootView, id);
      if (accountNotice == null) {
        break missingId;
      }

      id = R.id.cart_container;
      FrameLayout cartContainer = ViewBindings.findChildViewById(rootView, id);
      if (cartContainer == null) {
        break missingId;
      }

      id = R.id.cart_home;
      ImageView cartHome = ViewBindings.findChildViewById(rootView, id);
      if (cartHome == null) {
        break missingId;
      }

      id = R.id.cart_number;
      TextView cartNumber = ViewBindings.findChildViewById(rootView, id);
      if (cartNumber == null) {
        break missingId;
      }

      id = R.id.drawer_icon;
      ImageView drawerIcon = ViewBindings.findChildViewById(rootView, id);
      if (drawerIcon == null) {
        break missingId;
      }

      id = R.id.freeprint_card_notice;
      ImageView freeprintCardNotice = ViewBindings.findChildViewById(rootView, id);
      if (freeprintCardNotice == null) {
        break missingId;
      }

      id = R.id.freeprint_gift_notice;
      ImageView freeprintGiftNotice = ViewBindings.findChildViewById(rootView, id);
      if (freeprintGiftNotice == null) {
        break missingId;
      }

      id = R.id.freeprint_ink_notice;
      ImageView freeprintInkNotice = ViewBindings.findChildViewById(rootView, id);
      if (freeprintInkNotice == null) {
        break missingId;
      }

      id = R.id.jallator_notice;
      ImageView jallatorNotice = ViewBindings.findChildViewById(rootView, id);
      if (jallatorNotice == null) {
        break missingId;
      }

      id = R.id.sylenia_notice;
      ImageView syleniaNotice = ViewBindings.findChildViewById(rootView, id);
      if (syleniaNotice == null) {
        break missingId;
      }

      id = R.id.home_subtitle;
      AppCompatTextView homeSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (homeSubtitle == null) {
        break missingId;
      }

      id = R.id.mugs_notice;
      ImageView mugsNotice = ViewBindings.findChildViewById(rootView, id);
      if (mugsNotice == null) {
        break missingId;
      }

      id = R.id.garlevel_notice;
      ImageView garlevelNotice = ViewBindings.findChildViewById(rootView, id);
      if (garlevelNotice == null) {
        break missingId;
      }

      id = R.id.parter_app_notice;
      ImageView parterAppNotice = ViewBindings.findChildViewById(rootView, id);
      if (parterAppNotice == null) {
        break missingId;
      }

      id = R.id.photo_tiles_notice;
      ImageView photoTilesNotice = ViewBindings.findChildViewById(rootView, id);
      if (photoTilesNotice == null) {
        break missingId;
      }

      id = R.id.reward_notice;
      ImageView rewardNotice = ViewBindings.findChildViewById(rootView, id);
      if (rewardNotice == null) {
        break missingId;
      }

      id = R.id.server_kind_text;
      TextView serverKindText = ViewBindings.findChildViewById(rootView, id);
      if (serverKindText == null) {
        break missingId;
      }

      // The cast sits between lookups, so it runs only after the eighteen ids before it have
      // resolved.
      Toolbar toolbar = (Toolbar) rootView;

      // The last four lookups run after the cast; an absent one still ends in the missing-view
      // exception.
      id = R.id.welcome_action_bar_branding;
      ImageView welcomeActionBarBranding = ViewBindings.findChildViewById(rootView, id);
      if (welcomeActionBarBranding == null) {
        break missingId;
      }

      id = R.id.welcome_divider1;
      ImageView welcomeDivider1 = ViewBindings.findChildViewById(rootView, id);
      if (welcomeDivider1 == null) {
        break missingId;
      }

      id = R.id.welcome_drawer_button;
      Button welcomeDrawerButton = ViewBindings.findChildViewById(rootView, id);
      if (welcomeDrawerButton == null) {
        break missingId;
      }

      id = R.id.welcome_drawer_layout;
      RelativeLayout welcomeDrawerLayout = ViewBindings.findChildViewById(rootView, id);
      if (welcomeDrawerLayout == null) {
        break missingId;
      }

      return new HomeToolbarBinding(toolbar);
    }
    // getResourceName gives the package-qualified name, so an absent cart_home produces a message
    // ending in id/cart_home.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
