/*
 * Binds one list row under a RelativeLayout root, with an app icon, a download icon, an app name
 * and a subtitle. inflate creates the row and may attach it. bind requires five children,
 * including a flApp frame that it checks but does not keep, and builds the binding from the other
 * four.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalrolix.fpuk.R;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class SweepstakesDrawerItemBinding implements ViewBinding {
    @NonNull
    public final RelativeLayout rootView;

    @NonNull
    public final TextView appName;

    @NonNull
    public final ImageView downloadIcon;

    @NonNull
    public final ImageView icon;

    @NonNull
    public final TextView subTitle;

    /**
     * The parameter order (download image, icon image, name text, subtitle text) differs from the
     * field order; the two images share a type and so do the two texts, so swapping arguments
     * compiles but binds the wrong views.
     */
    public SweepstakesDrawerItemBinding(@NonNull RelativeLayout relativeLayout, @NonNull ImageView imageView, @NonNull ImageView imageView2, @NonNull TextView textView, @NonNull TextView textView2) {
        this.rootView = relativeLayout;
        this.downloadIcon = imageView;
        this.icon = imageView2;
        this.appName = textView;
        this.subTitle = textView2;
    }

    @Override
    @NonNull
    public final View getRoot() {
        return this.rootView;
    }

    @NonNull
    public static SweepstakesDrawerItemBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean z) {
        View inflate = layoutInflater.inflate(R.layout.item_sweepstakes_drawer, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    @NonNull
    public static SweepstakesDrawerItemBinding bind(@NonNull View view) {
        // flApp must exist for bind to succeed, but the frame found here is discarded after the
        // null check, so no field exposes it.
        int i = R.id.flApp;
        FrameLayout frameLayout = ViewBindings.findChildViewById(view, i);
        if (frameLayout != null) {
            i = R.id.ivDownload;
            ImageView imageView = ViewBindings.findChildViewById(view, i);
            if (imageView != null) {
                // ivDownload is found first and goes to downloadIcon; ivIcon goes to icon.
                i = R.id.ivIcon;
                ImageView imageView2 = ViewBindings.findChildViewById(view, i);
                if (imageView2 != null) {
                    i = R.id.tvAppName;
                    TextView textView = ViewBindings.findChildViewById(view, i);
                    if (textView != null) {
                        i = R.id.tvSubTitle;
                        TextView textView2 = ViewBindings.findChildViewById(view, i);
                        if (textView2 != null) {
                            return new SweepstakesDrawerItemBinding((RelativeLayout) view, imageView, imageView2, textView, textView2);
                        }
                    }
                }
            }
        }
        // i names the first of flApp, ivDownload, ivIcon, tvAppName and tvSubTitle that was not
        // found, since each is assigned just before its lookup.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }
}
