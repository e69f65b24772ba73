/*
 * Consumer with two jobs chosen by variant: 0 records the accepted size string in a cart item's
 * sizeCounts with count 0, and any other value takes a Boolean and, when true, copies image
 * dimensions and orientation from the item's EXIF data and queues a new upload task.
 */
package app.analytics.tracking;

import android.os.Parcelable;

import exif.Exif;
import app.colors.BitmapUtils;
import app.core3.AppState;
import app.upload.ImageUploadManager;
import app.upload.SelectedPhoto;
import com.alnoro.jallator.Cart;
import com.zalrolix.common.MDCart;

import java.util.function.Consumer;

public final class ExifOrientationUpdater implements Consumer
{
    public final int variant;
    public final Parcelable target;

    public ExifOrientationUpdater(final Parcelable target, final int variant) {this.variant = variant;this.target = target;}

    /**
     * A false flag or unreadable EXIF does nothing and queues no task. A HEIC or HEIF uri, matched
     * in all-upper or all-lower case, with orientation 6 gets -1, while the same orientation on a
     * .jpg is kept. The task is marked incomplete before it is handed to ImageUploadManager.
     */
    @Override public final void accept(final Object o) {switch(this.variant) {case 0: {final Cart.CartItem cartItem = (Cart.CartItem)this.target;final String s = (String)o;cartItem.sizeCounts.put(s, 0);return;}default:{final MDCart.MDCartItem mdCartItem = (MDCart.MDCartItem)this.target;final boolean newPhotosConfirm = (boolean)o;if(newPhotosConfirm) {final Exif exif = BitmapUtils.getExif(mdCartItem.uri);if(exif != null) {mdCartItem.setSize(exif.getInt(0, "ImageWidth"), exif.getInt(0, "ImageLength"), true);final int e = exif.getInt(1, "Orientation");/* rotated HEIC/HEIF images get no client orientation */if(e != 6 && e != 8) {mdCartItem.clientOrientation = e;}else if(!mdCartItem.uri.endsWith("HEIC") && !mdCartItem.uri.endsWith("HEIF") && !mdCartItem.uri.endsWith("heic") && !mdCartItem.uri.endsWith("heif")) {mdCartItem.clientOrientation = e;}else{mdCartItem.clientOrientation = -1;}final SelectedPhoto buildUploadTask = mdCartItem.buildUploadTask();buildUploadTask.uploadComplete = false;ImageUploadManager.addTask(AppState.getApplication(), buildUploadTask);}}return;}}}
}
