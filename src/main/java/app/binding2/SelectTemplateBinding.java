/*
 * Binds the select_template layout, exposing its two RecyclerViews, category and templateList,
 * under a LinearLayout root. The inflate overloads build the view tree and pass its root to bind.
 * bind looks up both lists in a fixed order and fails with the id of the first one missing.
 */
package app.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalrolix.fpuk.R;

/**
 * Holds the views of select_template: the category tab strip above the template list.
 */
public final class SelectTemplateBinding implements ViewBinding {
    @NonNull
    public final LinearLayout root;

    @NonNull
    public final RecyclerView category;

    @NonNull
    public final RecyclerView templateList;

    public SelectTemplateBinding(@NonNull LinearLayout root, @NonNull RecyclerView category, @NonNull RecyclerView templateList) {
        this.root = root;
        this.category = category;
        this.templateList = templateList;
    }

    @Override
    @NonNull
    public final View getRoot() {
        return root;
    }

    @NonNull
    public static SelectTemplateBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root comes back detached and any attaching is left to
        // the caller.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SelectTemplateBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Always inflates unattached so the returned view is the layout root, which bind needs;
        // attaching, when asked, happens by addView afterwards.
        View root = inflater.inflate(R.layout.select_template, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SelectTemplateBinding bind(@NonNull View rootView) {
        int id = R.id.category;
        RecyclerView category = ViewBindings.findChildViewById(rootView, id);
        if (category != null) {
            id = R.id.template_list;
            RecyclerView templateList = ViewBindings.findChildViewById(rootView, id);
            if (templateList != null) {
                // The root is cast without a check, so a layout whose root is not a LinearLayout
                // fails here with ClassCastException.
                return new SelectTemplateBinding((LinearLayout) rootView, category, templateList);
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
