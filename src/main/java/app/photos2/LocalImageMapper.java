/*
 * Maps a local file path to a preview photo for one print size. If the path is non-empty and the
 * file exists, it builds a SelectedPhoto from the path's hash, a file URI and the cart's guid. It
 * marks the photo as a preview that has not finished uploading, stores it in cartItem.previews
 * under spec.sizeName and returns it. Any other path returns null and leaves previews untouched.
 */
package app.photos2;

import android.net.Uri;
import android.text.TextUtils;

import com.alnoro.jallator.Cart;
import com.alnoro.jallator.workflow.pages.selectsize.SelectSizeActivity;
import com.zalrolix.fplib.workflow.selectphoto.common.Source;
import com.zalrolix.screens.garlevel.upsell.base.UpsellSizeCatalog.UpsellSizeDescription;

import apiclient.ApiClient;
import app.display.FileUtils2;
import app.log.HashUtils;
import io.reactivex.functions.Function;
import app.upload.SelectedPhoto;
import text.MessageBuilder;

public final class LocalImageMapper implements Function {
    public final Cart.CartItem cartItem;
    public final UpsellSizeDescription spec;
    public final SelectSizeActivity.SelectSizeTaskHolder holder;

    public LocalImageMapper(SelectSizeActivity.SelectSizeTaskHolder holder, Cart.CartItem cartItem, UpsellSizeDescription spec) {
        super();
        this.holder = holder;
        this.cartItem = cartItem;
        this.spec = spec;
    }

    @Override
    public final Object apply(Object value) {
        Cart.CartItem cartItem = this.cartItem;
        UpsellSizeDescription spec = this.spec;

        String path = (String) value;
        if (!TextUtils.isEmpty(path) && MessageBuilder.isExistingFile(path)) {
            String hash = HashUtils.getStringHash(path);

            // The path gets a file header first and is then turned into a URI string for the
            // photo.
            String uri = FileUtils2.convertLocalPathToUri(FileUtils2.addFileHeadForPath(path));
            final SelectedPhoto selectedPhoto = new SelectedPhoto("normal", Cart.getInstance().cartGuid, hash, uri, path, "", "", "", Source.Local, 0L, ApiClient.ServerType.OldAPI_Normal);
            selectedPhoto.uploadComplete = false;
            // remoteId holds the local path, since uploadComplete is false and there is no server
            // id here.
            selectedPhoto.remoteId = path;
            selectedPhoto.preview = true;
            selectedPhoto.samplePhoto = false;
            // put replaces any earlier preview stored for the same size name.
            cartItem.previews.put(spec.sizeName, selectedPhoto);

            return selectedPhoto;
        }
        return null;
    }
}
