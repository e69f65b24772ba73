/*
 * Binds the fragment_select_photo_change_layout tree, a ConstraintLayout root, to typed fields for
 * two FrameLayout hosts and a toolbar. Callers can inflate without a parent, inflate with a parent
 * and an attach flag, or bind an existing view; each path ends in bind, which demands four
 * children in order and throws naming the first one absent.
 */
package app.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalrolix.fpuk.R;

/**
 * A view binding class for the layout: layout/fragment_select_photo_change_layout.
 */
public final class SelectPhotoChangeLayoutBinding implements ViewBinding {
	@NonNull
	public final ConstraintLayout rootView;

	@NonNull
	public final FrameLayout changeLayout;

	@NonNull
	public final FrameLayout selectPhotoLayout;

	@NonNull
	public final Toolbar toolbar;

	public SelectPhotoChangeLayoutBinding(@NonNull ConstraintLayout rootView,
			@NonNull FrameLayout changeLayout, @NonNull FrameLayout selectPhotoLayout,
			@NonNull Toolbar toolbar) {
		this.rootView = rootView;
		this.changeLayout = changeLayout;
		this.selectPhotoLayout = selectPhotoLayout;
		this.toolbar = toolbar;
	}

	@Override
	@NonNull
	public View getRoot() {
		return rootView;
	}

	@NonNull
	public static SelectPhotoChangeLayoutBinding inflate(@NonNull LayoutInflater inflater) {
		// With a null parent the inflater has no parent to derive layout params from, and since
		// the flag is false nothing is attached.
		return inflate(inflater, null, false);
	}

	@NonNull
	public static SelectPhotoChangeLayoutBinding inflate(@NonNull LayoutInflater inflater,
			ViewGroup parent, boolean attachToParent) {
		View root = inflater.inflate(R.layout.fragment_select_photo_change_layout, parent, false);
        // A null parent together with attachToParent true fails at addView.
        if (attachToParent) {
          parent.addView(root);
        }
		return bind(root);
	}

	@NonNull
	public static SelectPhotoChangeLayoutBinding bind(@NonNull View rootView) {
		int id;
		missingId: {
			id = R.id.change_layout;
			FrameLayout changeLayout = ViewBindings.findChildViewById(rootView, id);
			if (changeLayout == null) {
				break missingId;
			}

			// The view with ID fl_select_photo is stored in the selectPhotoLayout field.
			id = R.id.fl_select_photo;
			FrameLayout flSelectPhoto = ViewBindings.findChildViewById(rootView, id);
			if (flSelectPhoto == null) {
				break missingId;
			}

			// guideline_horizontal must exist for bind to succeed, though the binding keeps no
			// field for it.
			id = R.id.guideline_horizontal;
			Guideline guidelineHorizontal = ViewBindings.findChildViewById(rootView, id);
			if (guidelineHorizontal == null) {
				break missingId;
			}

			id = R.id.toolbar;
			Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
			if (toolbar == null) {
				break missingId;
			}

			return new SelectPhotoChangeLayoutBinding((ConstraintLayout) rootView, changeLayout,
					flSelectPhoto, toolbar);
		}
		// id names the last lookup tried, which is the one that failed.
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
