/*
 * Binds a photo editor form layout whose root is a LinearLayout, exposing the content area, two
 * groups for the with-photo and without-photo states, the icon and preview images, title and
 * subtitle text and a name label. inflate creates the view detached from the parent, adds it only
 * when asked and passes it to bind. bind checks thirteen child ids one after another and keeps
 * eight of them plus the root; the first missing id aborts with a NullPointerException that names
 * it.
 */
package app.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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

public final class FormPhotoEditorBinding implements ViewBinding {
    @NonNull
    public final LinearLayout root;

    @NonNull
    public final ConstraintLayout content;

    @NonNull
    public final Group hasPhotoGroup;

    @NonNull
    public final Group noPhotoGroup;

    @NonNull
    public final AppCompatImageView icon;

    @NonNull
    public final AppCompatImageView preview;

    @NonNull
    public final TextView pickerSubtitle;

    @NonNull
    public final TextView pickerTitle;

    @NonNull
    public final AppCompatTextView name;

    /**
     * Arguments are stored in order: group2 becomes hasPhotoGroup, group3 noPhotoGroup, the first
     * image the icon, the second the preview, textView the subtitle and textView2 the title.
     */
    public FormPhotoEditorBinding(@NonNull LinearLayout rootView,
            @NonNull ConstraintLayout constraintLayout, @NonNull Group group2, @NonNull Group group3,
            @NonNull AppCompatImageView appCompatImageView, @NonNull AppCompatImageView appCompatImageView2, @NonNull TextView textView,
            @NonNull TextView textView2, @NonNull AppCompatTextView appCompatTextView) {
        this.root = rootView;
        this.content = constraintLayout;
        this.hasPhotoGroup = group2;
        this.noPhotoGroup = group3;
        this.icon = appCompatImageView;
        this.preview = appCompatImageView2;
        this.pickerSubtitle = textView;
        this.pickerTitle = textView2;
        this.name = appCompatTextView;
    }

    @NonNull
    public static FormPhotoEditorBinding bind(@NonNull View rootView) {
        // Set before every lookup, so after the break it still names the child whose lookup
        // returned null.
        int id;
        missingId: {
            // add and content use the imported R class. Every later id is spelled with
            // com.zalrolix.fpuk.R.
            id = R.id.add;
            AppCompatTextView add = ViewBindings.findChildViewById(rootView, id);
            // add, edit, the edit_replace Flow and replace are required for bind to succeed, but
            // no field keeps them.
            if (add != null) {
                id = R.id.content;
                ConstraintLayout content = ViewBindings.findChildViewById(rootView, id);
                if (content != null) {
                    id = com.zalrolix.fpuk.R.id.edit;
                    AppCompatTextView edit = ViewBindings.findChildViewById(rootView, id);
                    if (edit != null) {
                        id = com.zalrolix.fpuk.R.id.edit_replace;
                        // The result is assigned to a Flow, so a view with this id of another type
                        // fails with ClassCastException at the assignment rather than returning
                        // null.
                        Flow editReplace = ViewBindings.findChildViewById(rootView, id);
                        if (editReplace != null) {
                            id = com.zalrolix.fpuk.R.id.groupHasPhoto;
                            // A ConstraintLayout Group sets the visibility of the views it
                            // references, so each kept group can show or hide its state's views at
                            // once.
                            Group groupHasPhoto = ViewBindings.findChildViewById(rootView, id);
                            if (groupHasPhoto != null) {
                                id = com.zalrolix.fpuk.R.id.groupNoPhoto;
                                Group groupNoPhoto = ViewBindings.findChildViewById(rootView, id);
                                if (groupNoPhoto != null) {
                                    id = com.zalrolix.fpuk.R.id.iv_icon;
                                    AppCompatImageView ivIcon = ViewBindings.findChildViewById(rootView, id);
                                    if (ivIcon != null) {
                                        id = com.zalrolix.fpuk.R.id.iv_preview;
                                        AppCompatImageView ivPreview = ViewBindings.findChildViewById(rootView, id);
                                        if (ivPreview != null) {
                                            id = com.zalrolix.fpuk.R.id.picker_sub_title;
                                            TextView pickerSubTitle = ViewBindings.findChildViewById(rootView, id);
                                            if (pickerSubTitle != null) {
                                                id = com.zalrolix.fpuk.R.id.picker_title;
                                                TextView pickerTitle = ViewBindings.findChildViewById(rootView, id);
                                                if (pickerTitle != null) {
                                                    id = com.zalrolix.fpuk.R.id.replace;
                                                    AppCompatTextView replace = ViewBindings.findChildViewById(rootView, id);
                                                    if (replace != null) {
                                                        id = com.zalrolix.fpuk.R.id.tv_name;
                                                        AppCompatTextView tvName = ViewBindings.findChildViewById(rootView, id);
                                                        if (tvName != null) {
                                                            id = com.zalrolix.fpuk.R.id.view_divider;
                                                            // Typed as plain View, so any view with the
                                                            // view_divider id satisfies this last check.
                                                            View viewDivider = ViewBindings.findChildViewById(rootView, id);
                                                            if (viewDivider != null) {
                                                                // Only after all thirteen lookups succeed is the
                                                                // root cast to LinearLayout; the arguments follow
                                                                // the constructor's order, with tvName last as name.
                                                                return new FormPhotoEditorBinding((LinearLayout) rootView, content, groupHasPhoto, groupNoPhoto, ivIcon, ivPreview, pickerSubTitle, pickerTitle, tvName);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            break missingId;
        }
        // getResourceName resolves ids from either R class through the root's resources; an id
        // those resources do not know makes it throw Resources.NotFoundException instead.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static FormPhotoEditorBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The layout comes from the fully qualified R class; parent may be null only when
        // attachToParent is false, since addView is called on it.
        View view = inflater.inflate(com.zalrolix.fpuk.R.layout.md_form_photo_editor, parent, false);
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
