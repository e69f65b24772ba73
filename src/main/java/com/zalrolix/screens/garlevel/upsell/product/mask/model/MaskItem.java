/*
 * Mask product model holding the photos placed in template slots, the caption, the cart items
 * linked to those photos and per-key quantities, along with its template id, uid, sku key and
 * colour. It can be built from JSON or a Parcel and written to a Parcel. The template is fetched
 * from TemplateRegistry by templateId on each use, so the completeness and caption checks depend
 * on that id. Adding a photo replaces the photo in the same slot and removes the replaced photo's
 * cart item here and in the shared cart.
 */
package com.zalrolix.screens.garlevel.upsell.product.mask.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.zalrolix.common.MDCart;
import com.zalrolix.screens.garlevel.upsell.base.basetemplate.MDBaseCaption;
import com.zalrolix.screens.garlevel.upsell.base.basetemplate.BaseTemplateSlot;

import app.template.BackgroundOption;
import app.template.MaskTemplate;
import app.template.TemplateRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MaskItem implements Parcelable {
    public ArrayList<MaskPhoto> photos = new ArrayList<>();
    public ArrayList<MaskCaption> captions = new ArrayList<>();
    /**
     * Cart items are linked to photos by comparing itemId with photoId, ignoring case.
     */
    public ArrayList<MDCart.MDCartItem> cartItems = new ArrayList<>();
    public HashMap<String, Integer> quantities = new HashMap<>();

    public String skuKey;
    public String uid;

    public String label;
    public String color;

    public BackgroundOption backgroundOption;

    public MaskItem() {
        // uid starts empty; templateId, skuKey and color stay null until set.
        uid = "";
    }

    /**
     * After this call the list holds exactly the given caption.
     */
    public final void setCaption(MaskCaption caption) {
        captions.clear();
        captions.add(caption);
    }

    /**
     * For example, if slot "a" holds photo p1 and a photo p2 is added for "a", p1 is removed, the
     * cart item with itemId p1 leaves both cartItems and the shared cart, p2 is appended, and p2's
     * shared-cart entry is flagged filtered.
     */
    public final void addPhoto(final MaskPhoto photo) {
        final MaskPhoto existing = findPhotoBySlot(photo.slot);
        if (existing != null) { // hmm, remove the cart item
            photos.remove(existing);

            String oldPhotoId = existing.photoId;
            if (!TextUtils.isEmpty(oldPhotoId) && cartItems != null && !cartItems.isEmpty()) {
                MDCart.MDCartItem matched = null;
                for (MDCart.MDCartItem cartItem : cartItems) {
                    final String itemId = cartItem.itemId;
                    if (!TextUtils.isEmpty(oldPhotoId) && itemId.equalsIgnoreCase(oldPhotoId)) {
                        matched = cartItem;
                        break;
                    }
                }

                // The shared cart is searched by id separately and its entry is removed only if
                // found, while the local match is removed either way.
                if (matched != null) {
                    final MDCart.MDCartItem cartEntry = MDCart.getInstance().findItemById(oldPhotoId);
                    if (cartEntry != null) {
                        MDCart.getInstance().removeItem(cartEntry);
                    }
                    this.cartItems.remove(matched);
                }
            }
        }

        // Appended at the end, so photo order follows the order of additions, not slot order.
        photos.add(photo);

        final String photoId = photo.photoId;
        if (!TextUtils.isEmpty(photoId)) {
            final MDCart.MDCartItem actual = MDCart.getInstance().findItemById(photoId);
            if (actual != null) {
                actual.filtered = true;
            }
        }
    }

    public final MDCart.MDCartItem getFirstCartItem() {
        if (cartItems != null && cartItems.size() > 0) {
            return cartItems.get(0);
        }

        return null;
    }

    /**
     * First finds the first photo in the slot, then the cart item whose itemId matches that
     * photo's photoId ignoring case; returns null if either step finds nothing.
     */
    public final MDCart.MDCartItem findCartItemBySlot(@NonNull final String slot) {
        MDCart.MDCartItem result = null;

        if (photos == null || photos.isEmpty()) {
            return result;
        }

        MaskPhoto slotPhoto = null;
        for (MaskPhoto photo : photos) {
            if (slot.equals(photo.slot)) {
                slotPhoto = photo;
                break;
            }
        }

        if (slotPhoto == null) {
            return result;
        }

        final String photoId = slotPhoto.photoId;
        if (cartItems != null && !cartItems.isEmpty()) {
            for (MDCart.MDCartItem cartItem : cartItems) {
                final String itemId = cartItem.itemId;
                if (photoId.equalsIgnoreCase(itemId)) {
                    result = cartItem;
                    break;
                }
            }
        }

        return result;
    }

    public final MaskCaption getFirstCaption() {
        if (captions != null && captions.size() > 0) {
            return captions.get(0);
        }

        return null;
    }

    public final MaskTemplate getTemplate() {
        return TemplateRegistry.getMaskTemplate(templateId);
    }

    public final MaskPhoto findPhotoBySlot(@NonNull final String slot) {
        if (photos == null || photos.isEmpty()) {
            return null;
        }

        for (MaskPhoto photo : photos) {
            if (TextUtils.equals(slot, photo.slot)) {
                return photo;
            }
        }

        return null;
    }

    /**
     * Returns 0 for an empty or unknown key; after setQuantity(3, "sku"), getQuantity("sku") gives
     * 3 and getQuantity("x") gives 0.
     */
    public final int getQuantity(final String product) {
        int result = 0;

        if (!TextUtils.isEmpty(product) && quantities != null && quantities.containsKey(product)) {
            result = quantities.get(product);
        }

        return result;
    }

    /**
     * A missing template counts as incomplete and a template without photo slots as complete;
     * otherwise one photo is enough, whatever the slot count.
     */
    public final boolean isPhotosComplete() {
        final MaskTemplate template = TemplateRegistry.getMaskTemplate(templateId);
        if (template == null) {
            return false;
        }

        if (template.photoSlots.size() <= 0) {
            return true;
        }

        return photos != null && photos.size() > 0;
    }

    /**
     * Checks whether the caption (currently one) of this mask has been filled out.
     */
    public final boolean isCaptionMissing() {
        final MaskTemplate template = TemplateRegistry.getMaskTemplate(templateId);
        if (template == null) {
            return true;
        }

        if(template.textSlots.size() <= 0) {
            return false;
        }

        final MDBaseCaption caption = getFirstCaption();
        final BaseTemplateSlot slot = template.getFirstTextSlot();

        //Check for both the Caption and TextSlot Default value.
        return caption == null || caption.isEmpty() || TextUtils.isEmpty(caption.getText()) && TextUtils.isEmpty(slot.defaultText);
    }

    /**
     * An empty key is ignored; an existing key is overwritten.
     */
    public final void setQuantity(int quantity, String key) {
        if (!TextUtils.isEmpty(key) && quantities != null) {
            quantities.put(key, quantity);
        }
    }

    public String templateId;

    /**
     * Builds a caption from the template's first text slot only when the item has none yet, so
     * switching templates keeps an existing caption; the colour is cleared on every call.
     */
    public final void setTemplate(String templateId) {
        this.templateId = templateId;

        // templateId is assigned first because getTemplate and the MaskCaption constructor both
        // read it.
        final MaskTemplate template = getTemplate();

        if (captions.size() <= 0 && template != null) {
            if (template.textSlots != null && template.textSlots.size() > 0) {
                setCaption(new MaskCaption(this));
            }
        }

        color = "";
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // Writes templateId, uid, photos, captions, skuKey, color, then the quantity count and
        // key/value pairs, and the Parcel constructor reads them in the same order; cartItems,
        // label, backgroundOption and ready are not written.
        dest.writeString(this.templateId);
        dest.writeString(this.uid);

        dest.writeTypedList(this.photos);
        dest.writeTypedList(this.captions);
        dest.writeString(this.skuKey);
        dest.writeString(this.color);

        dest.writeInt(this.quantities.size());
        for (Map.Entry<String, Integer> entry : this.quantities.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeInt(entry.getValue());
        }
    }

    public MaskItem(Parcel in) {
        this.templateId = in.readString();
        this.uid = in.readString();

        this.photos = new ArrayList<>();
        in.readTypedList(this.photos, MaskPhoto.CREATOR);

        this.captions = new ArrayList<>();
        in.readTypedList(this.captions, MaskCaption.CREATOR);

        this.skuKey = in.readString();
        this.color = in.readString();
        final int quantityCount = in.readInt();
        for (int i = 0; i < quantityCount; i++) {
            final String k = in.readString();
            final int v = in.readInt();

            this.quantities.put(k, v);
        }
    }

    public static final Creator<MaskItem> CREATOR = new Creator<MaskItem>() {
        @Override
        public MaskItem createFromParcel(Parcel source) {
            return new MaskItem(source);
        }

        @Override
        public MaskItem[] newArray(int size) {
            return new MaskItem[size];
        }
    };

    public boolean ready = false;

    public MaskItem(JSONObject json) {
        // optString returns empty strings for missing keys, so these fields are never null here.
        ready = false;
        templateId = json.optString("template");
        color = json.optString("color");
        uid = json.optString("uid");
        skuKey = json.optString("sku_key");

        // Each list is replaced only when its array is present, and non-object entries are
        // skipped.
        final JSONArray ps = json.optJSONArray("photos");
        if (ps != null) {
            photos.clear();
            for (int i = 0; i < ps.length(); i++) {
                final JSONObject pj = ps.optJSONObject(i);
                if (pj != null) {
                    final MaskPhoto p = new MaskPhoto(pj);
                    photos.add(p);
                }
            }
        }

        final JSONArray cs = json.optJSONArray("texts");
        if (cs != null) {
            captions.clear();
            for (int i = 0; i < cs.length(); i++) {
                final JSONObject cj = cs.optJSONObject(i);
                if (cj != null) {
                    final MaskCaption c = new MaskCaption(cj);
                    captions.add(c);
                }
            }
        }

        final JSONArray items = json.optJSONArray("cartitems");
        if (items != null) {
            cartItems.clear();
            for (int i = 0; i < items.length(); i++) {
                final JSONObject itemObject = items.optJSONObject(i);
                if (itemObject != null) {
                    final MDCart.MDCartItem item = new MDCart.MDCartItem(itemObject);
                    cartItems.add(item);
                }
            }
        }

        final JSONObject qs = json.optJSONObject("quantities");
        if (qs != null) {
            quantities.clear();
            final Iterator<String> keys = qs.keys();
            while (keys.hasNext()) {
                final String n = keys.next();
                // A value that can't be read as a number becomes 0.
                final int q = qs.optInt(n);
                quantities.put(n, q);
            }
        }
    }
}
