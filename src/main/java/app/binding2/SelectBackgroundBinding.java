/*
 * Wraps an inflated select_background layout so callers reach its cancel and select texts and the
 * RecyclerView by field instead of by repeated id lookups. Callers either inflate the layout here
 * or hand an already inflated view to bind. Both routes end in bind, which checks that each
 * required child exists before building the object.
 */
package app.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalrolix.fpuk.R;

/**
 * Holds the views of select_background: Cancel and Select above the row of backgrounds.
 */
public final class SelectBackgroundBinding implements ViewBinding {
    @NonNull
    public final LinearLayout root;

    @NonNull
    public final TextView cancel;

    @NonNull
    public final TextView select;

    @NonNull
    public final RecyclerView colorRecyclerView;

    public SelectBackgroundBinding(@NonNull LinearLayout root, @NonNull TextView cancel, @NonNull TextView select, @NonNull RecyclerView colorRecyclerView) {
        this.root = root;
        this.cancel = cancel;
        this.select = select;
        this.colorRecyclerView = colorRecyclerView;
    }

    @Override
    @NonNull
    public final View getRoot() {
        return root;
    }

    @NonNull
    public static SelectBackgroundBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SelectBackgroundBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflates with attachToParent false even when attaching, so the call returns the layout's
        // own root rather than parent, while parent still supplies layout params. Attaching
        // happens afterwards by addView, which needs a non-null parent when attachToParent is
        // true.
        View root = inflater.inflate(R.layout.select_background, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SelectBackgroundBinding bind(@NonNull View rootView) {
        // id is reassigned before each lookup, so when one fails it names the first missing view.
        // For example, with cancel found and select absent, the message reports select.
        int id = R.id.cancel;
        TextView cancel = ViewBindings.findChildViewById(rootView, id);
        if (cancel != null) {
            id = R.id.select;
            TextView select = ViewBindings.findChildViewById(rootView, id);
            if (select != null) {
                id = R.id.color_recycler_view;
                RecyclerView colorRecyclerView = ViewBindings.findChildViewById(rootView, id);
                if (colorRecyclerView != null) {
                    return new SelectBackgroundBinding((LinearLayout) rootView, cancel, select, colorRecyclerView);
                }
            }
        }
        // Reached only when one of the three lookups returned null. Turns that numeric id into its
        // resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
