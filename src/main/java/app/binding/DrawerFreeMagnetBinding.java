/*
 * Binds a RelativeLayout that holds an icon image and a text label, both found by ID under the
 * given root. Only the three-argument inflate exists, so callers always pass a parent, or null,
 * and say whether to attach. bind does the lookups and constructs the binding, throwing with the
 * first missing ID.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalrolix.fpuk.R;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class DrawerFreeMagnetBinding implements ViewBinding {
    @NonNull
    public final RelativeLayout rootView;

    @NonNull
    public final ImageView icon;

    @NonNull
    public final TextView text;

    public DrawerFreeMagnetBinding(@NonNull RelativeLayout relativeLayout, @NonNull ImageView imageView, @NonNull TextView textView) {
        this.rootView = relativeLayout;
        this.icon = imageView;
        this.text = textView;
    }

    @Override
    @NonNull
    public final View getRoot() {
        return this.rootView;
    }

    @NonNull
    public static DrawerFreeMagnetBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean z) {
        View inflate = layoutInflater.inflate(R.layout.drawer_view_free_magnet, viewGroup, false);
        // With z true the view is added to viewGroup, so viewGroup must be non-null in that case.
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    @NonNull
    public static DrawerFreeMagnetBinding bind(@NonNull View view) {
        // The cast comes before any lookup, so a root of the wrong type fails with
        // ClassCastException before its children are checked.
        RelativeLayout relativeLayout = (RelativeLayout) view;
        // i tracks the ID under search, so the throw names the icon ID when the icon is absent,
        // and the text ID when only the text view is absent.
        int i = R.id.sliding_menu_free_pcu_icon;
        ImageView imageView = ViewBindings.findChildViewById(view, i);
        if (imageView != null) {
            i = R.id.sliding_menu_free_pcu_text;
            TextView textView = ViewBindings.findChildViewById(view, i);
            if (textView != null) {
                return new DrawerFreeMagnetBinding(relativeLayout, imageView, textView);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }
}
