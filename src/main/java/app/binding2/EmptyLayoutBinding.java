/*
 * Holds a caller-supplied root view and returns it from getRoot; it looks up no child views.
 */
package app.binding2;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class EmptyLayoutBinding implements ViewBinding {
	@NonNull
	public final View rootView;

	public EmptyLayoutBinding(@NonNull View rootView) {
		this.rootView = rootView;
	}

	@Override
	@NonNull
	public View getRoot() {
		return rootView;
	}
}
