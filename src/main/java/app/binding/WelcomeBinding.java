/*
 * Wraps an inflated welcome-screen layout whose root is a Toolbar, but only after confirming that
 * every required child view is present. The static bind method checks the required IDs in a fixed
 * order. Only when all of them are found does it build the binding around the root, which getRoot
 * then hands back. The child views are looked up only to be checked and none of them is kept, so
 * callers reach the children through the root.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalrolix.fpuk.R;
import com.zalrolix.views.TextCapWordsButton;

public final class WelcomeBinding implements ViewBinding {
    @NonNull
    public final Toolbar root;

    /**
     * Performs no checks of its own, so a binding built here directly has not had its required
     * children verified the way bind does it.
     */
    public WelcomeBinding(@NonNull Toolbar rootView) {
        this.root = rootView;
    }

    @Override
    @NonNull
    public View getRoot() {
        // Returns the toolbar typed as View, as the ViewBinding contract expects.
        return this.root;
    }

    @NonNull
    public static WelcomeBinding bind(@NonNull View view) {
        // ID of the view being checked, reported if it is missing
        int i;
        // The labeled block is the single exit for every failed lookup: a break leaves i holding
        // the ID that was not found, while success returns from inside the block, so the code
        // after it runs only on failure.
        missingView:
        {
            i = R.id.account_notice;
            // Each check sets i before its lookup so that a failure reports the right ID; a view
            // of a different class under that ID makes the cast throw ClassCastException instead
            // of being reported as missing.
            if (((ImageView) ViewBindings.findChildViewById(view, R.id.account_notice)) == null) break missingView;
            i = R.id.begin_button;
            if (((TextCapWordsButton) ViewBindings.findChildViewById(view, R.id.begin_button)) == null) break missingView;
            i = R.id.drawer_icon;
            if (((ImageView) ViewBindings.findChildViewById(view, R.id.drawer_icon)) == null) break missingView;
            i = R.id.freeprint_card_notice;
            if (((ImageView) ViewBindings.findChildViewById(view, R.id.freeprint_card_notice)) == null) break missingView;
            i = R.id.sylenia_notice;
            if (((ImageView) ViewBindings.findChildViewById(view, R.id.sylenia_notice)) == null) break missingView;
            i = R.id.home_subtitle;
            if (((AppCompatTextView) ViewBindings.findChildViewById(view, R.id.home_subtitle)) == null) break missingView;
            i = R.id.icon_frame_notice;
            if (((ImageView) ViewBindings.findChildViewById(view, R.id.icon_frame_notice)) == null) break missingView;
            i = R.id.icon_gift_notice;
            if (((ImageView) ViewBindings.findChildViewById(view, R.id.icon_gift_notice)) == null) break missingView;
            i = R.id.icon_ink_notice;
            if (((ImageView) ViewBindings.findChildViewById(view, R.id.icon_ink_notice)) == null) break missingView;
            i = R.id.mc_canvas_notice;
            if (((ImageView) ViewBindings.findChildViewById(view, R.id.mc_canvas_notice)) == null) break missingView;
            i = R.id.mc_mcmenu_notice;
            if (((ImageView) ViewBindings.findChildViewById(view, R.id.mc_mcmenu_notice)) == null) break missingView;
            i = R.id.mugs_notice;
            if (((ImageView) ViewBindings.findChildViewById(view, R.id.mugs_notice)) == null) break missingView;
            i = R.id.garlevel_notice;
            if (((ImageView) ViewBindings.findChildViewById(view, R.id.garlevel_notice)) == null) break missingView;
            i = R.id.parter_app_notice;
            if (((ImageView) ViewBindings.findChildViewById(view, R.id.parter_app_notice)) == null) break missingView;
            i = R.id.photo_book_notice;
            if (((ImageView) ViewBindings.findChildViewById(view, R.id.photo_book_notice)) == null) break missingView;
            i = R.id.photo_tiles_notice;
            if (((ImageView) ViewBindings.findChildViewById(view, R.id.photo_tiles_notice)) == null) break missingView;
            i = R.id.reward_notice;
            if (((ImageView) ViewBindings.findChildViewById(view, R.id.reward_notice)) == null) break missingView;
            i = R.id.server_kind_text;
            if (((TextView) ViewBindings.findChildViewById(view, R.id.server_kind_text)) == null) break missingView;

            // Throws ClassCastException if the view handed to bind is not a Toolbar.
            Toolbar toolbar = (Toolbar) view;
            i = R.id.welcome_action_bar_branding;
            if (((ImageView) ViewBindings.findChildViewById(view, R.id.welcome_action_bar_branding)) == null) break missingView;
            i = R.id.welcome_action_bar_branding_reward;
            if (((ImageView) ViewBindings.findChildViewById(view, R.id.welcome_action_bar_branding_reward)) == null) break missingView;
            i = R.id.welcome_action_bar_branding_reward_fr;
            if (((ImageView) ViewBindings.findChildViewById(view, R.id.welcome_action_bar_branding_reward_fr)) == null) break missingView;
            i = R.id.welcome_action_bar_live_chat;
            if (((ImageButton) ViewBindings.findChildViewById(view, R.id.welcome_action_bar_live_chat)) == null) break missingView;
            i = R.id.welcome_divider1;
            if (((ImageView) ViewBindings.findChildViewById(view, R.id.welcome_divider1)) == null) break missingView;
            i = R.id.welcome_drawer_button;
            if (((Button) ViewBindings.findChildViewById(view, R.id.welcome_drawer_button)) == null) break missingView;
            i = R.id.welcome_drawer_layout;
            if (((RelativeLayout) ViewBindings.findChildViewById(view, R.id.welcome_drawer_layout)) == null) break missingView;
            // Reached only when all 25 required IDs were found under the given view.
            return new WelcomeBinding(toolbar);
        }
        // getResourceName yields the full package:type/entry form for the message, and it throws
        // Resources.NotFoundException if the ID is unknown to these resources.
        String resName = view.getResources().getResourceName(i);

        // Missing children surface as a NullPointerException whose message ends with the resource
        // name, so the caller sees which view the layout lacked.
        throw new NullPointerException("Missing required view with ID: ".concat(resName));
    }
}
