/*
 * Binds a size picker cell: a ConstraintLayout root with two AppCompatTextView children kept as
 * subtitle and title. inflate creates the cell detached, adds it on request and binds it; bind
 * finds subtitle then title and throws a NullPointerException naming whichever is missing first.
 */
package app.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalrolix.fpuk.R;

public final class SizePickerSquareUnitBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout root;

    @NonNull
    public final AppCompatTextView subtitle;

    @NonNull
    public final AppCompatTextView title;

    public SizePickerSquareUnitBinding(@NonNull ConstraintLayout rootView,
            @NonNull AppCompatTextView appCompatTextView, @NonNull AppCompatTextView appCompatTextView2) {
        this.root = rootView;
        this.subtitle = appCompatTextView;
        this.title = appCompatTextView2;
    }

    @NonNull
    public static SizePickerSquareUnitBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.subtitle;
            AppCompatTextView subtitle = ViewBindings.findChildViewById(rootView, id);
            if (subtitle != null) {
                // title's id comes from a different R class than subtitle's; both must still match
                // ids in the inflated layout.
                id = com.facebook.R.id.title;
                AppCompatTextView title = ViewBindings.findChildViewById(rootView, id);
                if (title != null) {
                    // Cast to ConstraintLayout only after both children are found; the constructor
                    // takes subtitle before title.
                    return new SizePickerSquareUnitBinding((ConstraintLayout) rootView, subtitle, title);
                }
            }
            break missingId;
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static SizePickerSquareUnitBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing true for attachToParent with a null parent fails at addView.
        View view = inflater.inflate(R.layout.md_size_picker_square_unit, parent, false);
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
