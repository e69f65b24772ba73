/*
 * Wraps a layout whose root is a single FrameLayout and looks up no children; that root is also
 * exposed as container. inflate builds the layout and optionally attaches it, and bind only checks
 * for null and casts.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalrolix.fpuk.R;
import androidx.viewbinding.ViewBinding;

public final class HomeFragmentBinding implements ViewBinding {
    @NonNull
    public final FrameLayout rootView;

    @NonNull
    public final FrameLayout container;

    public HomeFragmentBinding(@NonNull FrameLayout frameLayout, @NonNull FrameLayout frameLayout2) {
        this.rootView = frameLayout;
        this.container = frameLayout2;
    }

    @Override
    @NonNull
    public final View getRoot() {
        return this.rootView;
    }

    @NonNull
    public static HomeFragmentBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean z) {
        View inflate = layoutInflater.inflate(R.layout.fragment_home, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    @NonNull
    public static HomeFragmentBinding bind(@NonNull View view) {
        // A null view fails with a NullPointerException whose message is rootView; a non-null view
        // of another type fails at the cast with ClassCastException.
        if (view != null) {
            FrameLayout frameLayout = (FrameLayout) view;
            // The same FrameLayout is passed as both rootView and container, so getRoot() and
            // container are one object and views added to container go straight into the root.
            return new HomeFragmentBinding(frameLayout, frameLayout);
        }
        throw new NullPointerException("rootView");
    }
}
