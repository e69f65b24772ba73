/*
 * Binds a third-party sign-in block: a LinearLayout root holding an inner layout with two sign-in
 * buttons. inflate yields the view and may attach it. bind checks five children (a divider, the
 * inner layout, both buttons and a text view) but keeps only the inner layout and the two buttons.
 * The first missing child ends binding with a NullPointerException naming it.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalrolix.fpuk.R;
import com.zalrolix.views.TextCapWordsButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ThirdPartLoginBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final TextCapWordsButton facebookButton;

    @NonNull
    public final TextCapWordsButton googleButton;

    @NonNull
    public final LinearLayout thirdPartLoginLayout;

    /**
     * The inner layout comes before the two buttons in the parameter list, though the fields
     * declare the buttons first; both buttons share a type, so the compiler cannot catch them
     * being swapped.
     */
    public ThirdPartLoginBinding(@NonNull LinearLayout linearLayout, @NonNull LinearLayout linearLayout2, @NonNull TextCapWordsButton textCapWordsButton, @NonNull TextCapWordsButton textCapWordsButton2) {
        this.rootView = linearLayout;
        this.thirdPartLoginLayout = linearLayout2;
        this.facebookButton = textCapWordsButton;
        this.googleButton = textCapWordsButton2;
    }

    @Override
    @NonNull
    public final View getRoot() {
        return this.rootView;
    }

    @NonNull
    public static ThirdPartLoginBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean z) {
        View inflate = layoutInflater.inflate(R.layout.third_part_login_layout, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    @NonNull
    public static ThirdPartLoginBinding bind(@NonNull View view) {
        // The divider is fetched as a plain View only to check that it is present; it is not
        // stored.
        int i = R.id.item_divider;
        View itemDivider = ViewBindings.findChildViewById(view, i);
        if (itemDivider != null) {
            i = R.id.llThirdPartLogin;
            LinearLayout linearLayout = ViewBindings.findChildViewById(view, i);
            if (linearLayout != null) {
                i = R.id.loginFacebook;
                TextCapWordsButton textCapWordsButton = ViewBindings.findChildViewById(view, i);
                if (textCapWordsButton != null) {
                    i = R.id.loginGoogle;
                    TextCapWordsButton textCapWordsButton2 = ViewBindings.findChildViewById(view, i);
                    if (textCapWordsButton2 != null) {
                        // Like the divider, this text view must be present for bind to succeed but
                        // is dropped once found, so removing it from the layout makes bind throw
                        // even though no field uses it.
                        i = R.id.sign_in_forgetpassword_or;
                        TextView textView = ViewBindings.findChildViewById(view, i);
                        if (textView != null) {
                            // The root is cast last, after all five children are found, so a
                            // missing child is reported before a wrong root type.
                            return new ThirdPartLoginBinding((LinearLayout) view, linearLayout, textCapWordsButton, textCapWordsButton2);
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }
}
