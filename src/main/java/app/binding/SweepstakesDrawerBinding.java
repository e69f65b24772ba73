/*
 * Binds a drawer panel: a LinearLayout root holding a frame for a GIF, its image view, and a
 * RecyclerView for list content. inflate produces the layout and can attach it. bind finds the
 * three children in order and builds the binding, stopping with a NullPointerException that names
 * the first ID it could not find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrolix.fpuk.R;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class SweepstakesDrawerBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final FrameLayout gifContainer;

    @NonNull
    public final ImageView gifImage;

    @NonNull
    public final RecyclerView recyclerView;

    /**
     * Parameter order is root, frame, image, list, matching the field declarations.
     */
    public SweepstakesDrawerBinding(@NonNull LinearLayout linearLayout, @NonNull FrameLayout frameLayout, @NonNull ImageView imageView, @NonNull RecyclerView recyclerView2) {
        this.rootView = linearLayout;
        this.gifContainer = frameLayout;
        this.gifImage = imageView;
        this.recyclerView = recyclerView2;
    }

    @Override
    @NonNull
    public final View getRoot() {
        return this.rootView;
    }

    @NonNull
    public static SweepstakesDrawerBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean z) {
        // Inflating with attach set to false returns the layout root itself; with true, the
        // inflater would return viewGroup, which bind could not cast to this root.
        View inflate = layoutInflater.inflate(R.layout.layout_sweepstakes_drawer, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    @NonNull
    public static SweepstakesDrawerBinding bind(@NonNull View view) {
        // Lookups run frame first, then image, then list, and i is updated before each one; e.g.
        // if only the list is absent, i holds the recyclerView ID when the exception is built.
        int i = R.id.flGif;
        FrameLayout frameLayout = ViewBindings.findChildViewById(view, i);
        if (frameLayout != null) {
            i = R.id.gifImageView;
            ImageView imageView = ViewBindings.findChildViewById(view, i);
            if (imageView != null) {
                i = R.id.recyclerView;
                RecyclerView recyclerView2 = ViewBindings.findChildViewById(view, i);
                if (recyclerView2 != null) {
                    return new SweepstakesDrawerBinding((LinearLayout) view, frameLayout, imageView, recyclerView2);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }
}
