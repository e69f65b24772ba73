/*
 * Plain holder for one photo sent for checking. It is built from the task WorkData keys cartID,
 * itemID, guiID, filePath and totalQuantity.
 */
package app.identify;

import app.tasks2.WorkData;

public final class PornIdentifyPhoto {

    public static PornIdentifyPhoto toPornIdentifyPhoto(WorkData data) {
        final PornIdentifyPhoto photo = new PornIdentifyPhoto();
        photo.cartId = data.getString("cartID");
        photo.itemId = data.getString("itemID");
        photo.guiId = data.getString("guiID");
        photo.filePath = data.getString("filePath");
        // A missing totalQuantity defaults to 0.
        photo.totalQuantity = data.getInt("totalQuantity", 0);
        return photo;
    }

    public String cartId;
    public String itemId;
    public String guiId;
    public String filePath;
    public int totalQuantity;

}
