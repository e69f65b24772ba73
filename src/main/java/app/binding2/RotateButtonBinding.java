/*
 * Binds the md_view_rotate_button layout, whose ConstraintLayout root also serves as the container
 * field, to an image child and a text child. inflate builds the tree and calls bind, which looks
 * up rotate_image then rotate_text and throws naming the first one not found.
 */
package app.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalrolix.fpuk.R;

public final class RotateButtonBinding implements ViewBinding {
	@NonNull
	public final ConstraintLayout rootView;

	@NonNull
	public final ConstraintLayout container;

	@NonNull
	public final ImageView rotateImage;

	@NonNull
	public final TextView rotateText;

	/**
	 * The constructor takes the image before the container, unlike the field order, so callers
	 * must pass arguments in parameter order.
	 */
	public RotateButtonBinding(@NonNull ConstraintLayout rootView,
			@NonNull ImageView rotateImage, @NonNull ConstraintLayout container,
			@NonNull TextView rotateText) {
		this.rootView = rootView;
		this.rotateImage = rotateImage;
		this.container = container;
		this.rotateText = rotateText;
	}

	@Override
	@NonNull
	public View getRoot() {
		return rootView;
	}

	@NonNull
	public static RotateButtonBinding inflate(@NonNull LayoutInflater inflater,
			ViewGroup parent, boolean attachToParent) {
		View root = inflater.inflate(R.layout.md_view_rotate_button, parent, false);
        if (attachToParent) {
          parent.addView(root);
        }
		return bind(root);
	}

	@NonNull
	public static RotateButtonBinding bind(@NonNull View rootView) {
		int id;
		missingId: {
			id = R.id.rotate_image;
			ImageView rotateImage = ViewBindings.findChildViewById(rootView, id);
			if (rotateImage == null) {
				break missingId;
			}

			// The root view doubles as the container.
			ConstraintLayout container = (ConstraintLayout) rootView;

			// The container cast happens before this lookup, so a root of the wrong type throws
			// ClassCastException even when rotate_text is missing.
			id = R.id.rotate_text;
			TextView rotateText = ViewBindings.findChildViewById(rootView, id);
			if (rotateText == null) {
				break missingId;
			}

			// rootView and container end up as the same object.
			return new RotateButtonBinding((ConstraintLayout) rootView, rotateImage, container,
					rotateText);
		}
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
