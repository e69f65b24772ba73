/*
 * When the address becomes ready, restarts the cart upload with the activity, photos and cart data
 * held by the owner of the wrapped upload callback.
 */
package app.core;

import com.alnoro.jallator.helper.AddressCallback;

public final class DelegatingRefreshCallback implements AddressCallback {
    public final CartUploader.UploadCallback parent;

    public DelegatingRefreshCallback(CartUploader.UploadCallback parent) {
        this.parent = parent;
    }

    @Override
    public final void onAddressReady() {
        CartUploader.upload(
                parent.owner.activity,
                parent.owner.photos,
                parent.owner.cartData
        );
    }
}
