/*
 * Wraps a view tree inflated from md_item_custom_background with typed fields for its text view,
 * touch image view and selection background. inflate builds the tree and hands it to bind, which
 * looks up each required child by ID and either returns the binding or throws naming the first ID
 * it could not find.
 */
package app.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalrolix.fpuk.R;
import com.zalrolix.views.ImageTouchView;

public final class CustomBackgroundItemBinding implements ViewBinding {
	@NonNull
	public final LinearLayout rootView;

	@NonNull
	public final TextView originalText;

	@NonNull
	public final ImageTouchView colorView;

	@NonNull
	public final View selectBg;

	public CustomBackgroundItemBinding(@NonNull LinearLayout rootView,
			@NonNull TextView originalText, @NonNull ImageTouchView colorView,
			@NonNull View selectBg) {
		this.rootView = rootView;
		this.originalText = originalText;
		this.colorView = colorView;
		this.selectBg = selectBg;
	}

	@Override
	@NonNull
	public View getRoot() {
		return rootView;
	}

	@NonNull
	public static CustomBackgroundItemBinding inflate(@NonNull LayoutInflater inflater,
			ViewGroup parent, boolean attachToParent) {
		// The parent only supplies layout params here; attaching is done by hand below, so parent
		// must not be null when attachToParent is true.
		View root = inflater.inflate(R.layout.md_item_custom_background, parent, false);
        if (attachToParent) {
          parent.addView(root);
        }
		return bind(root);
	}

	@NonNull
	public static CustomBackgroundItemBinding bind(@NonNull View rootView) {
		int id;
		// A failed lookup breaks out with id still holding the ID just tried, so if tvOriginal is
		// found but viewColor is missing, the message names viewColor.
		missingId: {
			id = R.id.tvOriginal;
			TextView tvOriginal = ViewBindings.findChildViewById(rootView, id);
			if (tvOriginal == null) {
				break missingId;
			}

			id = R.id.viewColor;
			ImageTouchView viewColor = ViewBindings.findChildViewById(rootView, id);
			if (viewColor == null) {
				break missingId;
			}

			id = R.id.viewSelectBg;
			View viewSelectBg = ViewBindings.findChildViewById(rootView, id);
			if (viewSelectBg == null) {
				break missingId;
			}

			return new CustomBackgroundItemBinding((LinearLayout) rootView, tvOriginal, viewColor,
					viewSelectBg);
		}
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
