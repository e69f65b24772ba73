/*
 * Binds a labelled text input layout: a LinearLayout root with a title, a subtitle and an editable
 * text field. inflate builds the tree, optionally adds it to the parent, and hands it to bind.
 * bind requires all three children, checks them in a fixed order, and throws with the resource
 * name of the first one it cannot find.
 */
package app.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalrolix.fpuk.R;

public final class TextFieldBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    /**
     * An EditText, so the lookup fails with ClassCastException if the view under this id is a
     * plain TextView.
     */
    @NonNull
    public final EditText tfEditText;

    @NonNull
    public final TextView tfSubTitle;

    @NonNull
    public final TextView tfTitle;

    public TextFieldBinding(@NonNull LinearLayout rootView, @NonNull EditText tfEditText,
            @NonNull TextView tfSubTitle, @NonNull TextView tfTitle) {
        this.rootView = rootView;
        this.tfEditText = tfEditText;
        this.tfSubTitle = tfSubTitle;
        this.tfTitle = tfTitle;
    }

    @Override
    @NonNull
    public final View getRoot() {
        return rootView;
    }

    @NonNull
    public static TextFieldBinding inflate(@NonNull LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // Inflates against the parent so the root gets matching layout parameters, but returns the
        // root itself. If attachToParent is true with a null parent, the next step throws.
        View root = inflater.inflate(R.layout.md_layout_text_field, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TextFieldBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first view that is missing.
        int id;
        // Order is tf_edit_text, tf_sub_title, tf_title. If the edit text and the title are both
        // missing, only the edit text's id appears in the message.
        missingId: {
            id = R.id.tf_edit_text;
            EditText tfEditText = ViewBindings.findChildViewById(rootView, id);
            if (tfEditText == null) {
                break missingId;
            }

            id = R.id.tf_sub_title;
            TextView tfSubTitle = ViewBindings.findChildViewById(rootView, id);
            if (tfSubTitle == null) {
                break missingId;
            }

            id = R.id.tf_title;
            TextView tfTitle = ViewBindings.findChildViewById(rootView, id);
            if (tfTitle == null) {
                break missingId;
            }

            // Reached only when all three lookups returned non-null. The layout root must be a
            // LinearLayout for the cast to hold.
            return new TextFieldBinding((LinearLayout) rootView, tfEditText, tfSubTitle, tfTitle);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
