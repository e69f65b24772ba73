/*
 * Binds the md_header_overlay layout, a FrameLayout root holding an image view and a text view, to
 * typed fields. inflate creates the tree and defers to bind, which requires both children and
 * throws with the resource name of whichever is missing first.
 */
package app.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalrolix.fpuk.R;

public final class HeaderOverlayBinding implements ViewBinding {
	@NonNull
	public final FrameLayout rootView;

	@NonNull
	public final AppCompatImageView iv;

	@NonNull
	public final AppCompatTextView tv;

	public HeaderOverlayBinding(@NonNull FrameLayout rootView,
			@NonNull AppCompatImageView iv, @NonNull AppCompatTextView tv) {
		this.rootView = rootView;
		this.iv = iv;
		this.tv = tv;
	}

	@Override
	@NonNull
	public View getRoot() {
		return rootView;
	}

	@NonNull
	public static HeaderOverlayBinding inflate(@NonNull LayoutInflater inflater,
			ViewGroup parent, boolean attachToParent) {
		// Attaching is done manually after inflation, so the parent must be non-null whenever
		// attachToParent is true.
		View root = inflater.inflate(R.layout.md_header_overlay, parent, false);
        if (attachToParent) {
          parent.addView(root);
        }
		return bind(root);
	}

	@NonNull
	public static HeaderOverlayBinding bind(@NonNull View rootView) {
		int id;
		// iv is checked before tv, so when both are absent the exception names iv.
		missingId: {
			id = R.id.iv;
			AppCompatImageView iv = ViewBindings.findChildViewById(rootView, id);
			if (iv == null) {
				break missingId;
			}

			id = R.id.tv;
			AppCompatTextView tv = ViewBindings.findChildViewById(rootView, id);
			if (tv == null) {
				break missingId;
			}

			// A root that is not a FrameLayout fails here with ClassCastException.
			return new HeaderOverlayBinding((FrameLayout) rootView, iv, tv);
		}
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
