/*
 * Holds typed references to the views of one inflated photo editor layout, so callers reach them
 * without doing their own lookups. inflate builds the view tree, attaches it to the parent if
 * asked, and hands it to bind. bind looks up each required child id in a fixed order, stops at the
 * first one it cannot find, and throws with that id's resource name. When every lookup succeeds,
 * bind wraps the root and the found views in a new instance. The fields never change after
 * construction, and getRoot returns the same root that bind received.
 */
package app.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.R;

public final class PhotoEditorBinding implements ViewBinding {
    /**
     * The root of the bound tree, typed as the LinearLayout the layout's root must be; getRoot
     * hands out this same object.
     */
    @NonNull
    public final LinearLayout rootView;

    /**
     * A ConstraintLayout Group, so a visibility change on it is applied to every view the group
     * references.
     */
    @NonNull
    public final Group groupHasPhoto;

    @NonNull
    public final Group groupNoPhoto;

    @NonNull
    public final AppCompatImageView ivIcon;

    @NonNull
    public final AppCompatImageView ivPreview;

    @NonNull
    public final ProgressBar loading;

    @NonNull
    public final TextView tfTitle;

    @NonNull
    public final TextView tvInfo;

    @NonNull
    public final AppCompatTextView tvName;

    /**
     * Stores each argument exactly as given. Only bind guarantees that every view was found under
     * one root, so a direct call skips that check.
     */
    public PhotoEditorBinding(@NonNull LinearLayout rootView, @NonNull Group groupHasPhoto,
            @NonNull Group groupNoPhoto, @NonNull AppCompatImageView ivIcon,
            @NonNull AppCompatImageView ivPreview, @NonNull ProgressBar loading,
            @NonNull TextView tfTitle, @NonNull TextView tvInfo, @NonNull AppCompatTextView tvName) {
        this.rootView = rootView;
        this.groupHasPhoto = groupHasPhoto;
        this.groupNoPhoto = groupNoPhoto;
        this.ivIcon = ivIcon;
        this.ivPreview = ivPreview;
        this.loading = loading;
        this.tfTitle = tfTitle;
        this.tvInfo = tvInfo;
        this.tvName = tvName;
    }

    @Override
    @NonNull
    public final View getRoot() {
        // This is the object that bind cast from its argument, and the same view that inflate
        // added to the parent when attaching.
        return rootView;
    }

    @NonNull
    public static PhotoEditorBinding inflate(@NonNull LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // Passing the parent lets the layout's root get layout parameters that suit that parent.
        // attachToRoot is false so that inflate returns the root itself and not the parent;
        // attaching happens separately below.
        View root = inflater.inflate(com.zalrolix.fpuk.R.layout.md_photo_editor_2, parent, false);
        if (attachToParent) {
            // A non-null parent is required whenever attachToParent is true. A null parent with
            // true fails here with a NullPointerException before any binding is made.
            parent.addView(root);
        }
        // A missing child makes bind throw, so inflate either returns a complete binding or passes
        // that exception on. When attaching, the root has already been added to the parent by
        // then.
        return bind(root);
    }

    @NonNull
    public static PhotoEditorBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first view that is missing.
        int id;
        // Each break leaves the block with id still holding the id just tried, and the code after
        // the block turns that id into the error. The return inside the block is reached only when
        // all twelve lookups succeed.
        missingId: {
            id = R.id.add;
            // findChildViewById searches below the root, not the root itself, and returns null
            // when nothing matches.
            AppCompatTextView add = ViewBindings.findChildViewById(rootView, id);
            // Removing this view from the layout makes every bind throw, even though the binding
            // has no field for it; the same holds for content and edit_replace.
            if (add == null) {
                break missingId;
            }

            id = R.id.content;
            ConstraintLayout content = ViewBindings.findChildViewById(rootView, id);
            if (content == null) {
                break missingId;
            }

            id = com.zalrolix.fpuk.R.id.edit_replace;
            Flow editReplace = ViewBindings.findChildViewById(rootView, id);
            if (editReplace == null) {
                break missingId;
            }

            // Order decides the message. If both groupHasPhoto and tv_name are missing, the checks
            // stop here and the exception names groupHasPhoto only.
            id = com.zalrolix.fpuk.R.id.groupHasPhoto;
            Group groupHasPhoto = ViewBindings.findChildViewById(rootView, id);
            if (groupHasPhoto == null) {
                break missingId;
            }

            id = com.zalrolix.fpuk.R.id.groupNoPhoto;
            Group groupNoPhoto = ViewBindings.findChildViewById(rootView, id);
            if (groupNoPhoto == null) {
                break missingId;
            }

            id = com.zalrolix.fpuk.R.id.iv_icon;
            AppCompatImageView ivIcon = ViewBindings.findChildViewById(rootView, id);
            if (ivIcon == null) {
                break missingId;
            }

            id = com.zalrolix.fpuk.R.id.iv_preview;
            AppCompatImageView ivPreview = ViewBindings.findChildViewById(rootView, id);
            if (ivPreview == null) {
                break missingId;
            }

            id = com.zalrolix.fpuk.R.id.loading;
            ProgressBar loading = ViewBindings.findChildViewById(rootView, id);
            if (loading == null) {
                break missingId;
            }

            id = com.zalrolix.fpuk.R.id.replace;
            AppCompatTextView replace = ViewBindings.findChildViewById(rootView, id);
            if (replace == null) {
                break missingId;
            }

            id = com.zalrolix.fpuk.R.id.tf_title;
            TextView tfTitle = ViewBindings.findChildViewById(rootView, id);
            if (tfTitle == null) {
                break missingId;
            }

            id = com.zalrolix.fpuk.R.id.tv_info;
            TextView tvInfo = ViewBindings.findChildViewById(rootView, id);
            if (tvInfo == null) {
                break missingId;
            }

            id = com.zalrolix.fpuk.R.id.tv_name;
            AppCompatTextView tvName = ViewBindings.findChildViewById(rootView, id);
            if (tvName == null) {
                break missingId;
            }

            // The cast assumes the layout root is a LinearLayout. Any other root type raises
            // ClassCastException here rather than the missing-view error.
            return new PhotoEditorBinding((LinearLayout) rootView, groupHasPhoto, groupNoPhoto,
                    ivIcon, ivPreview, loading, tfTitle, tvInfo, tvName);
        }
        // getResourceName yields the full package:type/entry form of the id that failed, and the
        // message uses that name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
