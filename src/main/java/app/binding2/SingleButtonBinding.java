/*
 * Wraps a layout whose root view is itself a Button, with no children to look up, so bind only
 * casts the given view.
 */
package app.binding2;

import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class SingleButtonBinding implements ViewBinding {
    @NonNull
    public final Button root;

    public SingleButtonBinding(@NonNull Button rootView) {
        this.root = rootView;
    }

    @NonNull
    public static SingleButtonBinding bind(@NonNull View rootView) {
        // A null view throws NullPointerException with the message rootView; a non-Button fails
        // the cast.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        return new SingleButtonBinding((Button) rootView);
    }

    @Override
    @NonNull
    public final View getRoot() {
        return root;
    }

}
