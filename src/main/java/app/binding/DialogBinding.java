/*
 * Holds typed references to a dialog layout's root ConstraintLayout and its three text views.
 * inflate creates the layout without attaching it, optionally adds it to a parent, then passes it
 * to bind. bind looks up each child by ID in a fixed order, and the first child it cannot find
 * ends the lookup with a NullPointerException that names that ID.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zalrolix.fpuk.R;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Every field is final and set once in the constructor, so a binding refers to the same views for
 * its whole life.
 */
public final class DialogBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final AppCompatTextView btOk;

    @NonNull
    public final AppCompatTextView message;

    @NonNull
    public final AppCompatTextView title;

    public DialogBinding(@NonNull ConstraintLayout rootView, @NonNull AppCompatTextView appCompatTextView, @NonNull AppCompatTextView appCompatTextView2, @NonNull AppCompatTextView appCompatTextView3) {
        this.rootView = rootView;
        this.btOk = appCompatTextView;
        this.message = appCompatTextView2;
        this.title = appCompatTextView3;
    }

    @Override
    @NonNull
    public final View getRoot() {
        return this.rootView;
    }

    @NonNull
    public static DialogBinding inflate(@NonNull LayoutInflater layoutInflater) {
        // The short form passes no parent, so the root receives no layout params from a parent and
        // is left unattached.
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static DialogBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean z) {
        // Passing false keeps the inflater from attaching, so it returns the inflated root rather
        // than viewGroup, which is what bind needs; when z is true the root is attached by hand
        // just below, with the params the inflater derived from viewGroup, and viewGroup must then
        // be non-null.
        View inflate = layoutInflater.inflate(R.layout.activity_dialog, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    @NonNull
    public static DialogBinding bind(@NonNull View view) {
        // i holds the ID currently being sought, so the throw at the end names the first view that
        // was missing; e.g. if bt_ok is found but message is not, i holds the message ID when the
        // exception is built.
        int i = R.id.bt_ok;
        AppCompatTextView appCompatTextView = ViewBindings.findChildViewById(view, i);
        if (appCompatTextView != null) {
            // The message and title IDs are read from the com.facebook R class rather than the
            // app's own R; the lookup matches only by the integer value.
            i = com.facebook.R.id.message;
            AppCompatTextView appCompatTextView2 = ViewBindings.findChildViewById(view, i);
            if (appCompatTextView2 != null) {
                i = com.facebook.R.id.title;
                AppCompatTextView appCompatTextView3 = ViewBindings.findChildViewById(view, i);
                if (appCompatTextView3 != null) {
                    // The root is cast without a check, so a root that is not a ConstraintLayout
                    // fails here with ClassCastException, and only after all three children were
                    // found.
                    return new DialogBinding((ConstraintLayout) view, appCompatTextView, appCompatTextView2, appCompatTextView3);
                }
            }
        }
        // getResourceName turns the numeric ID into its full resource name for the exception
        // message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }
}
