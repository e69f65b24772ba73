/*
 * Binds one series detail sample cell, an image view plus a progress bar under a ConstraintLayout
 * root. inflate produces the cell and hands it to bind. bind looks up both children in order and
 * either builds the binding or throws, naming the first id it did not find.
 */
package app.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalrolix.fpuk.R;

public final class SeriesDetailSamplesBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final AppCompatImageView ivSample;

    @NonNull
    public final ProgressBar progress;

    public SeriesDetailSamplesBinding(@NonNull ConstraintLayout rootView,
            @NonNull AppCompatImageView ivSample, @NonNull ProgressBar progress) {
        this.rootView = rootView;
        this.ivSample = ivSample;
        this.progress = progress;
    }

    @Override
    @NonNull
    public final View getRoot() {
        return rootView;
    }

    @NonNull
    public static SeriesDetailSamplesBinding inflate(@NonNull LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // Inflating against the parent without attaching gives the root the parent's kind of
        // layout parameters while still returning the cell root itself.
        View root = inflater.inflate(R.layout.md_adapter_series_detail_samples, parent, false);
        if (attachToParent) {
            // If attachToParent is true, parent must not be null, or this throws before bind runs.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SeriesDetailSamplesBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first view that is missing.
        int id;
        // A break here carries the last id tried out of the block. Because iv_sample is tried
        // first, it is the name reported when both views are missing.
        missingId: {
            id = R.id.iv_sample;
            AppCompatImageView ivSample = ViewBindings.findChildViewById(rootView, id);
            if (ivSample == null) {
                break missingId;
            }

            id = R.id.progress;
            ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
            if (progress == null) {
                break missingId;
            }

            // Reached only with both views non-null; the cast requires a ConstraintLayout root.
            return new SeriesDetailSamplesBinding((ConstraintLayout) rootView, ivSample, progress);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
