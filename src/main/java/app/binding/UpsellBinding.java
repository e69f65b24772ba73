/*
 * Binds an upsell block under a LinearLayout root: an add-order button, a switch, a gift-box
 * frame, price and title text, and an inner RelativeLayout. Only bind exists. It looks up eight
 * children in order, requiring cl_checkbox and top_line to be present without keeping them, and
 * builds the binding from the other six plus the root. The first missing child stops it with a
 * NullPointerException naming that ID.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alnoro.jallator.workflow.pages.selectbox.EnableListenableSwitch;
import com.zalrolix.fpuk.R;
import com.zalrolix.views.TextCapWordsButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class UpsellBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final TextCapWordsButton addOrderButton;

    /**
     * The view with ID chkUpsell is assigned to an EnableListenableSwitch, so a view of another
     * type under that ID throws ClassCastException in bind.
     */
    @NonNull
    public final EnableListenableSwitch upsellCheckbox;

    @NonNull
    public final FrameLayout giftBoxLayout;

    @NonNull
    public final TextView upsellPrice;

    @NonNull
    public final TextView upsellTitle;

    @NonNull
    public final RelativeLayout upsellLayout;

    public UpsellBinding(@NonNull LinearLayout linearLayout, @NonNull TextCapWordsButton textCapWordsButton, @NonNull EnableListenableSwitch enableListenableSwitch, @NonNull FrameLayout frameLayout, @NonNull TextView textView, @NonNull TextView textView2, @NonNull RelativeLayout relativeLayout) {
        this.rootView = linearLayout;
        this.addOrderButton = textCapWordsButton;
        this.upsellCheckbox = enableListenableSwitch;
        this.giftBoxLayout = frameLayout;
        this.upsellPrice = textView;
        this.upsellTitle = textView2;
        this.upsellLayout = relativeLayout;
    }

    @Override
    @NonNull
    public final View getRoot() {
        return this.rootView;
    }

    @NonNull
    public static UpsellBinding bind(@NonNull View view) {
        int i = R.id.bt_add_order;
        TextCapWordsButton textCapWordsButton = ViewBindings.findChildViewById(view, i);
        if (textCapWordsButton != null) {
            i = R.id.chkUpsell;
            EnableListenableSwitch enableListenableSwitch = ViewBindings.findChildViewById(view, i);
            if (enableListenableSwitch != null) {
                // cl_checkbox is fetched as a RelativeLayout, so both its presence and its type
                // are checked, but the reference is dropped; only upsell_relative is stored, as
                // upsellLayout.
                i = R.id.cl_checkbox;
                RelativeLayout relativeLayout = ViewBindings.findChildViewById(view, i);
                if (relativeLayout != null) {
                    i = R.id.gift_box_layout;
                    FrameLayout frameLayout = ViewBindings.findChildViewById(view, i);
                    if (frameLayout != null) {
                        // top_line is fetched only to show that it exists.
                        i = R.id.top_line;
                        View topLine = ViewBindings.findChildViewById(view, i);
                        if (topLine != null) {
                            i = R.id.txtUpsellPrice;
                            TextView textView = ViewBindings.findChildViewById(view, i);
                            if (textView != null) {
                                i = R.id.txtUpsellTitle;
                                TextView textView2 = ViewBindings.findChildViewById(view, i);
                                if (textView2 != null) {
                                    // upsell_relative is the last required child, so reaching the
                                    // constructor means all eight lookups returned non-null.
                                    i = R.id.upsell_relative;
                                    RelativeLayout relativeLayout2 = ViewBindings.findChildViewById(view, i);
                                    if (relativeLayout2 != null) {
                                        return new UpsellBinding((LinearLayout) view, textCapWordsButton, enableListenableSwitch, frameLayout, textView, textView2, relativeLayout2);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // i is reassigned before every lookup; e.g. with txtUpsellPrice absent, the message
        // carries that resource's name, and later IDs such as txtUpsellTitle are never searched.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }
}
