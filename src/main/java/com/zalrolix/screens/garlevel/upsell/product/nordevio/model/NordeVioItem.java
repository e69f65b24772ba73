/*
 * Models one product entry: a template, a sku key, a quantity, photos each tied to a slot, and the
 * cart items belonging to those photos. It can be built from a template name, from JSON, or from a
 * Parcel. addPhoto keeps one photo per slot and keeps the shared MDCart singleton in step with
 * that change. syncCartItems pushes the item's cart entries into MDCart. The Parcel form carries
 * only template, photos, quantity and sku key, so an item restored from a Parcel has an empty
 * cartItems list.
 */
package com.zalrolix.screens.garlevel.upsell.product.nordevio.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.zalrolix.common.MDCart;

import app.upsell4.MDProductFactory;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import nordevio.NordeVioFlags;

import app.log.Logger;

public class NordeVioItem implements Parcelable {

    public String template;
    public String skuKey;
    public String title;
    public int quantity;
    public ArrayList<NordeVioPhoto> photos;
    /**
     * Holds cart entries whose itemId matches a photoId. It is filled only from the JSON
     * "cartitems" array and is not parcelled.
     */
    public ArrayList<MDCart.MDCartItem> cartItems;

    public NordeVioItem(String template) {
        this.photos = new ArrayList<>();
        this.cartItems = new ArrayList<>();
        this.template = template;
        // The sku currently selected in NordeVioFlags wins. Only when nothing is selected does the
        // item fall back to the default sku key.
        this.skuKey = NordeVioFlags.getInstance().getSelectedSku() != null ?
                NordeVioFlags.getInstance().getSelectedSku().skuKey : NordeVioFlags.getInstance().getDefaultSkuKey();
        this.quantity = 1;
    }

    /**
     * Returns null when the product factory has no products yet or the sku key is not found in the
     * current selection, so callers must handle null.
     */
    public final MDProductFactory.Product getSkuInfo() {
        if (!MDProductFactory.getInstance().hasProducts()) {
            Logger.e("NordeVioItem", "getSkuInfo--->isSkuMapReady failed!");
            return null;
        }
        MDProductFactory.Product skuInfo = MDProductFactory.getInstance().findProductInSelection(this.skuKey);
        if (skuInfo == null) {
            Logger.e("NordeVioItem", "getSkuInfo--->skuInfo == null!");
            return null;
        }
        return skuInfo;
    }

    public final void addPhoto(NordeVioPhoto photo) {
        // 1.replace the new photo in the same slot
        NordeVioPhoto sameSlotPh = findPhoto(photo.slot);
        if (sameSlotPh != null) {
            this.photos.remove(sameSlotPh);
            String phId = sameSlotPh.photoId;
            // The replaced photo's cart entry is removed only when that photo has a non-empty id.
            if (!TextUtils.isEmpty(phId)) {
                if (this.cartItems != null && !this.cartItems.isEmpty()) {
                    Iterator<MDCart.MDCartItem> iterator = this.cartItems.iterator();
                    while (iterator.hasNext()) {
                        MDCart.MDCartItem cartItem = iterator.next();
                        String cartItemId = cartItem.itemId;
                        // 1.1 remove the old photo's item
                        if (!TextUtils.isEmpty(phId) && phId.equalsIgnoreCase(cartItemId)) {
                            // The entry is dropped from the global cart and from this item's own
                            // list. The loop breaks right after the list changes, so the iterator
                            // is not advanced again and at most one entry is removed.
                            MDCart.MDCartItem cItem = MDCart.getInstance().findItemById(phId);
                            if (cItem != null) {
                                MDCart.getInstance().removeItem(cItem);
                            }
                            this.cartItems.remove(cartItem);
                            break;
                        }
                    }
                }
            }
        }
        // 2.add new photo
        this.photos.add(photo);
        String phId = photo.photoId;
        if (!TextUtils.isEmpty(phId)) {
            // If the new photo already has an entry in the global cart, that entry is marked
            // filtered. If it has none, nothing happens.
            MDCart.MDCartItem cartItem = MDCart.getInstance().findItemById(phId);
            if (cartItem != null) {
                cartItem.filtered = true;
            }
        }
    }

    public final NordeVioPhoto findPhoto(@NonNull final String slotKey) {
        if (this.photos == null || this.photos.isEmpty()) return null;
        for (final NordeVioPhoto photo : this.photos) {
            // TextUtils.equals also treats a null slot on both sides as a match.
            if (TextUtils.equals(slotKey, photo.slot))
                return photo;
        }
        return null;
    }

    /**
     * Adds each stored cart item to the global cart only when no item with the same id is present,
     * so existing local entries are never overwritten. Items with an empty id are skipped.
     */
    public final void syncCartItems() {
        if (this.cartItems == null || this.cartItems.isEmpty()) return;
        for (final MDCart.MDCartItem fromCloudItem : this.cartItems) {
            final String itemId = fromCloudItem.itemId;
            if (!TextUtils.isEmpty(itemId)) {
                final MDCart.MDCartItem localItem = MDCart.getInstance().findItemById(itemId);
                if (localItem == null) {
                    MDCart.getInstance().addItemIfAbsent(fromCloudItem);
                }
            }
        }
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // This order (template, photos, quantity, sku key) must match the Parcel constructor
        // exactly.
        dest.writeString(this.template);
        dest.writeTypedList(this.photos);
        dest.writeInt(this.quantity);
        dest.writeString(this.skuKey);
    }

    public NordeVioItem(JSONObject jsonObject) {
        this.photos = new ArrayList<>();
        this.cartItems = new ArrayList<>();
        this.template = jsonObject.optString("template");
        // A missing quantity becomes 0 here, while the template constructor starts at 1.
        this.quantity = jsonObject.optInt("quantity", 0);

        JSONArray photoArray = jsonObject.optJSONArray("photos");
        if (photoArray != null) {
            this.photos.clear();
            for (int i = 0; i < photoArray.length(); i++) {
                final JSONObject pJson = photoArray.optJSONObject(i);
                // Entries that are not JSON objects are skipped rather than failing the whole
                // parse.
                if (pJson == null) continue;
                final NordeVioPhoto photo = new NordeVioPhoto(pJson);
                this.photos.add(photo);
            }
        }

        JSONArray cItemArray = jsonObject.optJSONArray("cartitems");
        if (cItemArray != null) {
            this.cartItems.clear();
            for (int i = 0; i < cItemArray.length(); i++) {
                final JSONObject cJson = cItemArray.optJSONObject(i);
                if (cJson == null) continue;
                final MDCart.MDCartItem mdItem = new MDCart.MDCartItem(cJson);
                this.cartItems.add(mdItem);
            }
        }

        // A missing "sku_key" gives an empty string. It does not fall back to the selected or
        // default sku as the template constructor does.
        this.skuKey = jsonObject.optString("sku_key");
    }

    public NordeVioItem(Parcel in) {
        // Cart items are not part of the parcel, so they start empty here.
        this.cartItems = new ArrayList<>();
        this.template = in.readString();
        this.photos = new ArrayList<>();
        in.readTypedList(this.photos, NordeVioPhoto.CREATOR);
        this.quantity = in.readInt();
        this.skuKey = in.readString();
    }

    public static final Parcelable.Creator<NordeVioItem> CREATOR = new Parcelable.Creator() {
        @Override
        public NordeVioItem createFromParcel(Parcel source) {
            return new NordeVioItem(source);
        }

        @Override
        public Object[] newArray(int size) {
            return new NordeVioItem[size];
        }
    };
}
