/*
 * Models one journal item: a template id looked up through TemplateRegistry, a quantity, a colour,
 * and lists of photos, captions and cart items. It is built from a template id (which seeds a
 * default caption), from server JSON, or from a parcel. copyFrom copies another item's photos and
 * captions into this one. The setters keep each list to one entry, and setCartItem also removes
 * the earlier cart items from the shared MDCart. Parcels carry the ids, quantity, colour, photos
 * and captions, but not cart items, label or style fields.
 */
package com.zalrolix.screens.garlevel.upsell.product.journal.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.display.FileUtils2;

import journal.JournalSlot;
import journal.TemplateRegistry;

import com.zalrolix.common.MDCart;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class JournalItem implements Parcelable {
    public String itemId;
    public String templateId;
    public String label;
    public String skuKey;
    /**
     * The setters keep one entry per list, though the JSON constructor may load several; the
     * getters read only index 0.
     */
    public ArrayList<JournalPhoto> photos = new ArrayList<>();
    public ArrayList<JournalCaption> captions = new ArrayList<>();
    public ArrayList<MDCart.MDCartItem> cartItems = new ArrayList<>();
    public int quantity = 0;
    public String color;
    /**
     * A style template, when named, replaces the template's sample mask and caption colour.
     */
    public String styleName;
    public String styleTemplateId;

    /**
     * templateId must be set before the caption is built, because JournalCaption(this) reads the
     * template through this item. The caption is seeded only when the template has at least one
     * slot.
     */
    public JournalItem(String item_id) {
        this.templateId = item_id;
        JournalSlot template = this.getTemplate();
        if (this.captions.size() <= 0 && template != null && template.slots != null && template.slots.size() > 0) {
            this.setCaption(new JournalCaption(this));
        }

        this.color = "";
    }

    public final void setCaption(JournalCaption caption) {
        this.captions.clear();
        this.captions.add(caption);
    }

    /**
     * Each earlier cart item is removed from the global cart and loses its edit info for this
     * skuKey before the new one is stored, so skuKey should already be set.
     */
    public final void setCartItem(MDCart.MDCartItem photo) {
        Iterator iterator = this.cartItems.iterator();

        while (iterator.hasNext()) {
            MDCart.MDCartItem item = (MDCart.MDCartItem) iterator.next();
            MDCart.getInstance().removeItem(item);
            item.removeEditInfo(this.skuKey);
        }

        this.cartItems.clear();
        this.cartItems.add(photo);
    }

    /**
     * When photoId names a cart item, that item is marked filtered; an empty id skips the lookup.
     */
    public final void setPhoto(JournalPhoto photo) {
        this.photos.clear();
        this.photos.add(photo);
        String cartId = photo.photoId;
        if (!TextUtils.isEmpty(cartId)) {
            MDCart.MDCartItem item = MDCart.getInstance().findItemById(cartId);
            if (item != null) {
                item.filtered = true;
            }
        }
    }

    /**
     * Photos are copied through FileUtils2.copy, then slot and photoId are set from the source.
     * editMeta is assigned the source's own object when the source has one. Captions get their own
     * JSON through copy(), and cart items are the same instances as the source's. itemId, label
     * and the style fields are not copied.
     */
    public final void copyFrom(JournalItem other) {
        this.templateId = other.templateId;
        this.skuKey = other.skuKey;
        this.quantity = other.quantity;
        this.color = other.color;
        this.photos.clear();
        int i;
        if (other.photos != null) {
            for (i = 0; i < other.photos.size(); ++i) {
                JournalPhoto otherPhoto = other.photos.get(i);
                JournalPhoto photo = FileUtils2.copy(otherPhoto, JournalPhoto.CREATOR);
                photo.slot = otherPhoto.slot;
                if (otherPhoto.editMeta != null) {
                    photo.editMeta = otherPhoto.editMeta;
                }

                photo.photoId = otherPhoto.photoId;
                this.photos.add(photo);
            }
        }

        this.captions.clear();
        if (other.captions != null) {
            for (i = 0; i < other.captions.size(); ++i) {
                JournalCaption otherCaption = other.captions.get(i);
                JournalCaption caption = otherCaption.copy();
                this.captions.add(caption);
            }
        }

        this.cartItems.clear();
        if (other.cartItems != null) {
            this.cartItems.addAll(other.cartItems);
        }

    }

    /**
     * Each of these getters returns null when its list is null or empty.
     */
    public final MDCart.MDCartItem getCartItem() {
        return this.cartItems != null && this.cartItems.size() > 0 ? this.cartItems.get(0) : null;
    }

    public final JournalCaption getCaption() {
        return this.captions != null && this.captions.size() > 0 ? this.captions.get(0) : null;
    }

    public final JournalPhoto getPhoto() {
        return this.photos != null && this.photos.size() > 0 ? this.photos.get(0) : null;
    }

    public final JournalSlot getTemplate() {
        HashMap<String, JournalSlot> templates = TemplateRegistry.templates;
        return TemplateRegistry.getTemplate(this.templateId);
    }

    /**
     * An unknown template counts as editable, and a locally edited first caption makes the item
     * not editable. With no caption, getCaption() is null and this throws NullPointerException.
     */
    public final boolean isEditable() {
        HashMap<String, JournalSlot> templates = TemplateRegistry.templates;
        JournalSlot template = TemplateRegistry.getTemplate(this.templateId);
        return (template == null || template.slots.size() > 0) && !this.getCaption().isLocalEdited();
    }

    public final int describeContents() {
        return 0;
    }

    /**
     * The field order must match the Parcel constructor exactly.
     */
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.itemId);
        dest.writeString(this.templateId);
        dest.writeString(this.skuKey);
        dest.writeInt(this.quantity);
        dest.writeString(this.color);
        dest.writeTypedList(this.photos);
        dest.writeTypedList(this.captions);
    }

    /**
     * Missing keys give "" from optString and 0 for quantity, and array entries that are not
     * objects are skipped. Unlike the id constructor, no default caption is seeded here.
     */
    public JournalItem(JSONObject json) {
        this.quantity = 0;
        this.templateId = json.optString("template");
        this.skuKey = json.optString("skukey");
        this.quantity = json.optInt("quantity", 0);
        this.color = json.optString("color");
        JSONArray photoArr = json.optJSONArray("photos");
        if (photoArr != null) {
            this.photos.clear();

            for (int i = 0; i < photoArr.length(); ++i) {
                JSONObject photoObj = photoArr.optJSONObject(i);
                if (photoObj != null) {
                    JournalPhoto photo = new JournalPhoto(photoObj);
                    this.photos.add(photo);
                }
            }
        }

        JSONArray captionArr = json.optJSONArray("texts");
        if (captionArr != null) {
            this.captions.clear();

            for (int i = 0; i < captionArr.length(); ++i) {
                JSONObject captionObj = captionArr.optJSONObject(i);
                if (captionObj != null) {
                    JournalCaption caption = new JournalCaption(captionObj);
                    this.captions.add(caption);
                }
            }
        }

        JSONArray itemArr = json.optJSONArray("cartitems");
        if (itemArr != null) {
            this.cartItems.clear();

            for (int i = 0; i < itemArr.length(); ++i) {
                JSONObject itemObj = itemArr.optJSONObject(i);
                if (itemObj != null) {
                    MDCart.MDCartItem cartItem = new MDCart.MDCartItem(itemObj);
                    this.cartItems.add(cartItem);
                }
            }
        }

    }

    /**
     * cartItems stays empty after unparcelling, since it is never written.
     */
    public JournalItem(Parcel in) {
        this.quantity = 0;
        this.itemId = in.readString();
        this.templateId = in.readString();
        this.skuKey = in.readString();
        this.quantity = in.readInt();
        this.color = in.readString();
        this.photos = new ArrayList();
        in.readTypedList(this.photos, JournalPhoto.CREATOR);
        this.captions = new ArrayList();
        in.readTypedList(this.captions, JournalCaption.CREATOR);
    }

    public static final Creator<JournalItem> CREATOR = new Creator<JournalItem>() {
        public JournalItem createFromParcel(Parcel source) {
            return new JournalItem(source);
        }

        public JournalItem[] newArray(int size) {
            return new JournalItem[size];
        }
    };

}
