/*
 * Binds a square list item layout: a ConstraintLayout root with an image kept as icon and a text
 * view kept as subtitle. inflate creates the item detached, attaches it on request and binds it;
 * bind looks up iv then subtitle and throws a NullPointerException naming the first missing id.
 */
package app.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalrolix.fpuk.R;

public final class SquareImageItemBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout root;

    @NonNull
    public final AppCompatImageView icon;

    @NonNull
    public final AppCompatTextView subtitle;

    public SquareImageItemBinding(@NonNull ConstraintLayout rootView,
            @NonNull AppCompatImageView appCompatImageView, @NonNull AppCompatTextView appCompatTextView) {
        this.root = rootView;
        this.icon = appCompatImageView;
        this.subtitle = appCompatTextView;
    }

    @NonNull
    public static SquareImageItemBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // The view with id iv is stored as icon; if it is absent, id still holds iv when the
            // block exits.
            id = R.id.iv;
            AppCompatImageView iv = ViewBindings.findChildViewById(rootView, id);
            if (iv != null) {
                id = R.id.subtitle;
                AppCompatTextView subtitle = ViewBindings.findChildViewById(rootView, id);
                if (subtitle != null) {
                    // The ConstraintLayout cast happens only after both lookups succeed.
                    return new SquareImageItemBinding((ConstraintLayout) rootView, iv, subtitle);
                }
            }
            break missingId;
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static SquareImageItemBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // A non-null parent lets the inflater set layout params without attaching; attaching
        // happens below only when asked, and then parent must be non-null.
        View view = inflater.inflate(R.layout.md_square_image_item, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @Override
    @NonNull
    public final View getRoot() {
        return root;
    }
}
