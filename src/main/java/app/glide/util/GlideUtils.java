/*
 * Static helpers around Glide: one clears Glide's in-memory cache for a context, and two build a
 * RequestManagerHolder bound to either a FragmentActivity or a plain Context.
 */
package app.glide.util;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;

public final class GlideUtils {
	public static void clearMemoryCache(Context context) {
		Glide.get(context).clearMemory();
	}

	public static RequestManagerHolder with(FragmentActivity activity) {
		return new RequestManagerHolder(activity);
	}

	public static RequestManagerHolder with(Context context) {
		return new RequestManagerHolder(context);
	}
}
