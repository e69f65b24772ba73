/*
 * Checks the welcome action bar for its required children and wraps only its Toolbar root. There
 * is no inflate: bind is applied to a view already built, as WebViewActivityBinding does for its
 * nested action bar. Five child ids are looked up in order, and the first missing one is named in
 * a NullPointerException.
 */
package app.binding2;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalrolix.fpuk.R;

public final class WelcomeActionBarBinding implements ViewBinding {
  @NonNull
  public final Toolbar rootView;

  public WelcomeActionBarBinding(@NonNull Toolbar rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static WelcomeActionBarBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.begin_button_container;
      LinearLayout beginButtonContainer = ViewBindings.findChildViewById(rootView, id);
      if (beginButtonContainer == null) {
        break missingId;
      }

      id = R.id.home_subtitle;
      AppCompatTextView homeSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (homeSubtitle == null) {
        break missingId;
      }

      // The cast comes after the first two lookups, so a missing button container or subtitle is
      // reported before a wrong root type. A non-Toolbar root that has both children throws
      // ClassCastException here.
      Toolbar welcomeActionBar = (Toolbar) rootView;

      id = R.id.welcome_action_bar_live_chat;
      ImageButton welcomeActionBarLiveChat = ViewBindings.findChildViewById(rootView, id);
      if (welcomeActionBarLiveChat == null) {
        break missingId;
      }

      id = R.id.welcome_divider1;
      ImageView welcomeDivider1 = ViewBindings.findChildViewById(rootView, id);
      if (welcomeDivider1 == null) {
        break missingId;
      }

      // This is the last of the five checks; reaching the return means every required child was
      // found beneath the Toolbar.
      id = R.id.welcome_drawer_layout;
      RelativeLayout welcomeDrawerLayout = ViewBindings.findChildViewById(rootView, id);
      if (welcomeDrawerLayout == null) {
        break missingId;
      }

      return new WelcomeActionBarBinding(welcomeActionBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
