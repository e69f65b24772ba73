/*
 * Holds the RequestManager that Glide.with returns for either a plain context or a
 * FragmentActivity; GlideUtils.with creates these holders.
 */
package app.glide.util;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

public final class RequestManagerHolder {
	public RequestManager requestManager = null;

	public RequestManagerHolder(
		Context context) {
		this.requestManager = Glide.with(context);
	}

	public RequestManagerHolder(
		FragmentActivity activity) {
		this.requestManager = Glide.with(activity);
	}
}
