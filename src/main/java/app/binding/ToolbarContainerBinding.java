/*
 * Binds a LinearLayout that contains an action bar and a box layout, and has no inflate, so the
 * view must come from elsewhere. bind first finds the action bar and hands it to
 * WelcomeBinding.bind, then finds ll_box. A missing action bar or box throws before any binding
 * exists.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.zalrolix.fpuk.R;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ToolbarContainerBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final LinearLayout llBox;

    public ToolbarContainerBinding(@NonNull LinearLayout linearLayout, @NonNull LinearLayout linearLayout2) {
        this.rootView = linearLayout;
        this.llBox = linearLayout2;
    }

    @Override
    @NonNull
    public final View getRoot() {
        return this.rootView;
    }

    @NonNull
    public static ToolbarContainerBinding bind(@NonNull View view) {
        int i = R.id.actionbar;
        View actionbar = ViewBindings.findChildViewById(view, i);
        if (actionbar != null) {
            // Binding the included action bar checks that its required views are present
            WelcomeBinding.bind(actionbar);
            // The WelcomeBinding result is not kept, so only ll_box is stored beside the root.
            i = R.id.ll_box;
            LinearLayout linearLayout = ViewBindings.findChildViewById(view, i);
            if (linearLayout != null) {
                return new ToolbarContainerBinding((LinearLayout) view, linearLayout);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }
}
