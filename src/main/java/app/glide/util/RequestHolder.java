package app.glide.util;

import androidx.annotation.NonNull;

import com.bumptech.glide.k_2;

public final class RequestHolder<T> implements Cloneable {
	public k_2<T> request;

	public RequestHolder(k_2<T> request) {
		this.request = request;
	}

	@NonNull
	@Override
	public final Object clone() throws CloneNotSupportedException {
		RequestHolder holder = (RequestHolder) super.clone();
		// The copy gets request.K_2() instead of the field shared by super.clone(); a null request
		// throws here.
		holder.request = request.K_2();

		return holder;
	}
}
