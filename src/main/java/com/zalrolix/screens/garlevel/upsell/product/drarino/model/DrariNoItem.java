/*
 * Models one item as a template id, the photos placed into its named slots and the cart items
 * bought with them. The item can be built empty, from JSON meta or from a Parcel.
 * addOrReplacePhoto puts a photo into a slot. When that slot already held a photo, it also drops
 * the cart item whose id matches the old photo id, from both this item's list and the shared
 * MDCart instance. writeToParcel and the Parcel constructor must keep the same order: template id,
 * photos, cart items.
 */
package com.zalrolix.screens.garlevel.upsell.product.drarino.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.zalrolix.common.MDCart;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DrariNoItem implements Parcelable {

    // we use default template
    public String templateId = "default_template_id";
    /**
     * Searched front to back by findPhotoBySlot, so if two entries share a slot only the first is
     * found and replaced.
     */
    public ArrayList<DrariNoPhoto> photos = new ArrayList<>();

    /**
     * Linked to photos only by id: an entry whose itemId equals a photo's photoId, ignoring case,
     * belongs to that photo.
     */
    public ArrayList<MDCart.MDCartItem> cartItems = new ArrayList<>();

    public DrariNoItem() {
    }

    /**
     * The new photo is always appended, so a replaced slot moves to the end: photos [a, b, c] with
     * b replaced by b2 become [a, c, b2].
     */
    public final void addOrReplacePhoto(DrariNoPhoto photo) {
        DrariNoPhoto existPhoto = findPhotoBySlot(photo.slot);
        if (existPhoto != null) {
            photos.remove(existPhoto);

            // drop the cart item that belonged to the replaced photo
            final String photoId = existPhoto.photoId;
            // An old photo without an id has no cart item to drop, so only the photo itself is
            // removed.
            if (!TextUtils.isEmpty(photoId)) {
                if (cartItems != null && !cartItems.isEmpty()) {
                    for (MDCart.MDCartItem item : cartItems) {
                        final String itemId = item.itemId;
                        if (!TextUtils.isEmpty(photoId)
                                && itemId.equalsIgnoreCase(photoId)) {
                            // The shared cart is searched by id and changed only if it holds the
                            // item, while this item's own list is cleaned either way.
                            MDCart.MDCartItem cartItem = MDCart.getInstance().findItemById(photoId);
                            if (cartItem != null) {
                                MDCart.getInstance().removeItem(cartItem);
                            }
                            cartItems.remove(item);
                            // Leaving the for-each right after remove avoids a
                            // ConcurrentModificationException on the next step and drops only the
                            // first matching item.
                            break;
                        }
                    }
                }
            }
        }

        photos.add(photo);
    }

    /**
     * Returns null when the list is empty or no photo's slot equals the given one;
     * TextUtils.equals also treats two null slots as equal.
     */
    public final DrariNoPhoto findPhotoBySlot(@NonNull String slot) {
        if (photos != null && !photos.isEmpty()) {
            for (DrariNoPhoto photo : photos) {
                if (TextUtils.equals(slot, photo.slot)) {
                    return photo;
                }
            }
        }
        return null;
    }

    public DrariNoItem(JSONObject jsonMeta) {
        // optString returns an empty string when the key is missing, so the default template id is
        // replaced even then.
        templateId = jsonMeta.optString("template");
        JSONArray photosArray = jsonMeta.optJSONArray("photos");
        if (photosArray != null) {
            photos.clear();
            for (int i = 0; i < photosArray.length(); i++) {
                JSONObject photoObj = photosArray.optJSONObject(i);
                // Entries that are not JSON objects are skipped rather than failing the whole
                // parse, and the cart item loop below does the same.
                if (photoObj != null) {
                    DrariNoPhoto photo = new DrariNoPhoto(photoObj);
                    photos.add(photo);
                }
            }
        }

        JSONArray cartItemsArray = jsonMeta.optJSONArray("cartitems");
        if (cartItemsArray != null) {
            cartItems.clear();
            for (int i = 0; i < cartItemsArray.length(); i++) {
                JSONObject obj = cartItemsArray.optJSONObject(i);
                if (obj != null) {
                    MDCart.MDCartItem cartItem = new MDCart.MDCartItem(obj);
                    cartItems.add(cartItem);
                }
            }
        }
    }

    public static final Parcelable.Creator<DrariNoItem> CREATOR = new Parcelable.Creator<DrariNoItem>() {
        public DrariNoItem createFromParcel(Parcel in) {
            return new DrariNoItem(in);
        }

        public DrariNoItem[] newArray(int size) {
            return new DrariNoItem[size];
        }
    };

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads back in this order, and changing one side alone misreads
        // every field after it.
        dest.writeString(templateId);
        dest.writeTypedList(photos);
        dest.writeTypedList(cartItems);
    }

    public DrariNoItem(Parcel in) {
        this.templateId = in.readString();
        photos = new ArrayList<>();
        in.readTypedList(photos, DrariNoPhoto.CREATOR);
        in.readTypedList(cartItems, MDCart.MDCartItem.CREATOR);
    }

}
