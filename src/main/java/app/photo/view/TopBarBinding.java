/*
 * Binds a top bar laid out in a ConstraintLayout to its left, right and title text views. bind
 * checks a series of ids, first guidelines and lines, then the three text views, and throws
 * NullPointerException naming the first absent one. Only if all checks pass does it build the
 * holder. GalleryBinding calls it with the view found under layout_topbar.
 */
package app.photo.view;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalrolix.fpuk.R;

public final class TopBarBinding implements ViewBinding {
    @NonNull public final ConstraintLayout rootView;

    /**
     * Field names start with a capital letter, following the ids, so code reads
     * binding.TextViewLeft rather than a camel-case name.
     */
    @NonNull
    public final AppCompatTextView TextViewLeft;

    @NonNull
    public final AppCompatTextView TextViewRight;

    @NonNull
    public final TextView TextViewTitle;

    /**
     * Stores the views as given; only bind verifies that they exist.
     */
    public TopBarBinding(@NonNull ConstraintLayout rootView,
            @NonNull AppCompatTextView TextViewLeft, @NonNull AppCompatTextView TextViewRight,
            @NonNull TextView TextViewTitle) {
        this.rootView = rootView;
        this.TextViewLeft = TextViewLeft;
        this.TextViewRight = TextViewRight;
        this.TextViewTitle = TextViewTitle;
    }

    @Override
    @NonNull
    public final View getRoot() {
        return rootView;
    }

    @NonNull
    public static TopBarBinding bind(@NonNull View rootView) {
        // Leaves the block as soon as a required view is missing; id then names that view.
        int id;
        missingId: {
            // Order sets which id the message reports: if Guideline_0_horizontal and
            // TextView_title are both absent, the exception names Guideline_0_horizontal, since
            // the guideline is checked first.
            id = R.id.Guideline_0_horizontal;
            Guideline guideline0Horizontal = ViewBindings.findChildViewById(rootView, id);
            if (guideline0Horizontal == null) {
                break missingId;
            }

            id = R.id.Guideline_0_vertical;
            Guideline guideline0Vertical = ViewBindings.findChildViewById(rootView, id);
            if (guideline0Vertical == null) {
                break missingId;
            }

            id = R.id.Guideline_1_horizontal;
            Guideline guideline1Horizontal = ViewBindings.findChildViewById(rootView, id);
            if (guideline1Horizontal == null) {
                break missingId;
            }

            id = R.id.Guideline_1_vertical;
            Guideline guideline1Vertical = ViewBindings.findChildViewById(rootView, id);
            if (guideline1Vertical == null) {
                break missingId;
            }

            id = R.id.LinearLayout_border_line;
            LinearLayout linearLayoutBorderLine = ViewBindings.findChildViewById(rootView, id);
            if (linearLayoutBorderLine == null) {
                break missingId;
            }

            id = R.id.LinearLayout_seperator_line;
            LinearLayout linearLayoutSeperatorLine = ViewBindings.findChildViewById(rootView, id);
            if (linearLayoutSeperatorLine == null) {
                break missingId;
            }

            // Ids map to differently named fields: TextView_left to TextViewLeft, TextView_right to
            // TextViewRight, TextView_title to TextViewTitle.
            id = R.id.TextView_left;
            // The type is enforced at this assignment: a view with id TextView_left that is a
            // plain TextView rather than an AppCompatTextView throws ClassCastException, not the
            // missing-view error.
            AppCompatTextView textViewLeft = ViewBindings.findChildViewById(rootView, id);
            if (textViewLeft == null) {
                break missingId;
            }

            id = R.id.TextView_right;
            AppCompatTextView textViewRight = ViewBindings.findChildViewById(rootView, id);
            if (textViewRight == null) {
                break missingId;
            }

            id = R.id.TextView_title;
            TextView textViewTitle = ViewBindings.findChildViewById(rootView, id);
            if (textViewTitle == null) {
                break missingId;
            }

            // The root view passed to bind must itself be a ConstraintLayout, or this cast throws
            // ClassCastException after all lookups have succeeded.
            return new TopBarBinding((ConstraintLayout) rootView, textViewLeft, textViewRight,
                    textViewTitle);
        }
        // Resolves the failing integer id to its resource name, so the message shows the layout's
        // own id instead of a number.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
