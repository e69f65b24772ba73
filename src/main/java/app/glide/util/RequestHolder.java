package app.glide.util;

import androidx.annotation.NonNull;

import com.bumptech.glide.RequestBuilder;

public final class RequestHolder<T> implements Cloneable {
	public RequestBuilder<T> request;

	public RequestHolder(RequestBuilder<T> request) {
		this.request = request;
	}

	@NonNull
	@Override
	public final Object clone() throws CloneNotSupportedException {
		RequestHolder holder = (RequestHolder) super.clone();
		// The copy gets request.clone() instead of the field shared by super.clone(); a null request
		// throws here.
		holder.request = request.clone();

		return holder;
	}
}
