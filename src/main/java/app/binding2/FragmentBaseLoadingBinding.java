/*
 * Binds a loading screen layout: a ConstraintLayout root holding a progress bar and an overlay
 * view. inflate creates the view, optionally attaches it and calls bind, which requires the
 * loading and overlay ids in that order and throws a NullPointerException naming the first one
 * missing.
 */
package app.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalrolix.fpuk.R;

public final class FragmentBaseLoadingBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout root;

    @NonNull
    public final ProgressBar loadingBar;

    @NonNull
    public final View overlay;

    public FragmentBaseLoadingBinding(@NonNull ConstraintLayout rootView,
            @NonNull ProgressBar progressBar, @NonNull View view) {
        this.root = rootView;
        this.loadingBar = progressBar;
        this.overlay = view;
    }

    @NonNull
    public static FragmentBaseLoadingBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.loading;
            ProgressBar loading = ViewBindings.findChildViewById(rootView, id);
            if (loading != null) {
                // overlay is typed as plain View, so any view carrying that id passes.
                id = R.id.overlay;
                View overlay = ViewBindings.findChildViewById(rootView, id);
                if (overlay != null) {
                    // The id loading is stored as loadingBar; the root cast happens only once both
                    // children are found.
                    return new FragmentBaseLoadingBinding((ConstraintLayout) rootView, loading, overlay);
                }
            }
            break missingId;
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static FragmentBaseLoadingBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated with attachToParent false so the view is added by hand below; a true flag with
        // a null parent fails at addView.
        View view = inflater.inflate(R.layout.md_fragment_base_loading, parent, false);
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
