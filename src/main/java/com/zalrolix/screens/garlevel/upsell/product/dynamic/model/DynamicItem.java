/*
 * Models one configurable product item in an upsell flow: its template, layout, SKU and background
 * ids, one photo per layout slot, captions for text slots, attached cart items, quantities per SKU
 * and the chosen candidate per PNG slot. An item starts empty with a fresh uid, is seeded from a
 * template's defaults, or is rebuilt from JSON or a Parcel, and toJson and writeToParcel turn it
 * back into those forms. Layout rules are looked up through AppSettings on each call to getLayout,
 * which setTemplateAndLayout, assignPhotoSlots, isComplete and hasValidCaption all depend on.
 * Photos and captions are matched to layout slots by slot name or slot id.
 */
package com.zalrolix.screens.garlevel.upsell.product.dynamic.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalrolix.common.MDCart;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoMapFunction;
import com.zalrolix.screens.garlevel.upsell.base.basetemplate.BaseTemplateSlot;

import app.upsell3.ProductJsonManager;

import app.upsell4.MDProductFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;

import app.account.callbacks.FilterPredicate;

import kotlin.collections.CollectionsKt;

import app.designer.AppSettings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.log.HashUtils;
import app.log.Logger;

import app.layout3.PhotoSlot;
import app.layout3.PageLayout;
import app.layout3.LayoutTemplate;
import app.layout3.BackgroundOption;
import app.layout3.PngSlot;

import app.template.TextSlot;

import app.display.FileUtils2;

public class DynamicItem implements Parcelable {

    /**
     * When true, isComplete returns true without checking slots. copy() carries it over, but
     * copyFrom, the Parcel form and the JSON form do not.
     */
    public boolean complete = false;
    public ArrayList<DynamicUpsell> upsells = new ArrayList<>();
    /**
     * Maps a PNG slot name to the chosen candidate name. The template constructor seeds it from
     * the layout's defaults.
     */
    public HashMap<String, String> candidates = new HashMap(); // slotId, png

    public boolean expanded = false;
    public boolean samePhotoForAllSlots = false;

    public String color;
    public String pngSlotColor;

    /**
     * Cart items attached to this item. copy() and copyFrom share the same item objects rather
     * than duplicating them.
     */
    public ArrayList<MDCart.MDCartItem> cartItems = new ArrayList<>();
    /**
     * putPhoto keeps one photo per slot name, but the JSON constructor and copyFrom add entries
     * directly without that check.
     */
    public ArrayList<GalnoVio> photos = new ArrayList<>();
    public ArrayList<DynamicCaption> captions = new ArrayList<>();
    /**
     * Keyed by SKU; getSelectedQuantity reads the entry for the current skuKey, and a missing key
     * counts as zero.
     */
    public HashMap<String, Integer> quantities = new HashMap(); // per selected sku

    public String extraId;

    /**
     * Raw list that copy() and toJson cast to a list of PhotoSlot, so only PhotoSlot instances may
     * be added.
     */
    public ArrayList photoSlots = new ArrayList();

    /**
     * Shared by reference in copy() and copyFrom, and not written to JSON or the Parcel.
     */
    public PageLayout layout = null;

    public String properties;

    /**
     * Start as empty strings; the JSON constructor also yields empty strings for missing keys, so
     * toJson never omits these two unless they are set to null.
     */
    public String seriesPcuGroupId = "";
    public String seriesPcuSelectId = "";

    public String pendingId = null;

    public String uid;
    public String templateId;
    public String skuKey;
    public String layoutId;
    public String backgroundId;

    /**
     * Rebuilds an item through the Parcel constructor, whose read order must match writeToParcel.
     */
    public static final Creator<DynamicItem> CREATOR = new Creator<DynamicItem>() {
        @Override
        public DynamicItem createFromParcel(Parcel in) {
            return new DynamicItem(in);
        }

        @Override
        public DynamicItem[] newArray(int size) {
            return new DynamicItem[size];
        }
    };

    /**
     * The time string is combined with a random part, so items created in the same millisecond
     * still get distinct uids.
     */
    public static String getItemIDByTime() {
        String s = "" + System.currentTimeMillis() + UUID.randomUUID();
        return HashUtils.getStringHash(s);
    }

    /**
     * Gives ids empty strings instead of null so the TextUtils.isEmpty checks elsewhere see "not
     * set". The clear calls leave the already empty initialized collections empty.
     */
    public DynamicItem() {
        uid = getItemIDByTime();
        templateId = "";
        skuKey = "";
        layoutId = "";
        backgroundId = "";
        upsells.clear();
        candidates.clear();
    }

    // Uses the product's mapped SKU key when product lookup applies and the product provides one
    public void setSkuKey(String skuKey)
    {
        // With SKU mapping off, a product lookup happens only if the current data id has a parent
        // item or a child link is pending; otherwise the key is stored as given.
        if (!AppSettings.getInstance().mapSkuKeys) {
            ProductJsonManager manager = ProductJsonManager.INSTANCE;
            boolean lookup;
            if (!manager.hasParentItemId(manager.getCurrentDataId())) {
                lookup = ProductJsonManager.childLinkPending;
            } else {
                lookup = true;
            }
            if (!lookup) {
                this.skuKey = skuKey;
                return;
            }
        }

        // Example: with a lookup and a found product whose productId is "P1", passing "A" stores
        // "P1"; if productId is empty, "A" is stored.
        MDProductFactory.Product product = MDProductFactory.getInstance().findProductInSelection(skuKey);
        // A product with an empty productId keeps the key that was passed in.
        if (!TextUtils.isEmpty(product.productId)) {
            skuKey = product.productId;
        }
        this.skuKey = skuKey;
    }

    /**
     * Stores both ids before resolving the layout, because getLayout reads them from the fields.
     */
    public void setTemplateAndLayout(@Nullable String templateId, @Nullable String layoutId)
    {
        this.templateId = templateId;
        this.layoutId = layoutId;

        LayoutTemplate layout = getLayout();

        // Captions are seeded only when the item has none, so switching layouts keeps the existing
        // captions and does not add ones for the new text slots.
        if(captions.size() <= 0)
        {
            if(layout != null)
            {
                if(layout.textSlots != null && layout.textSlots.size() > 0)
                {
                    for(TextSlot slot : layout.textSlots)
                    {
                        DynamicCaption caption = new DynamicCaption(slot, AppSettings.getInstance().getPageLayout(this.templateId));
                        putCaption(caption);
                    }
                }
            }
        }
    }

    /**
     * Keeps at most one caption per slot id when captions are added through here: an existing
     * caption with the same id is removed and the new one is appended.
     */
    public void putCaption(DynamicCaption caption)
    {
        if(captions != null)
        {
            if(captions.size() > 0)
            {
                for (DynamicCaption p : captions) {
                    if (TextUtils.equals(caption.getSlotId(), p.getSlotId())) {
                        // Removing inside the for-each is followed at once by break, which avoids
                        // a ConcurrentModificationException. The replaced caption moves to the end
                        // of the list, which changes the positions hasValidCaption reads by index.
                        captions.remove(p);
                        break;
                    }
                }
            }
            captions.add(caption);
        }
    }

    public void addCartItem(MDCart.MDCartItem item)
    {
        cartItems.add(item);
    }

    /**
     * An empty SKU is ignored; an existing entry for the SKU is overwritten, not added to.
     */
    public void putQuantity(int quantity, String skuKey) {
        if(TextUtils.isEmpty(skuKey) || quantities == null)
            return;

        quantities.put(skuKey, quantity);
    }

    /**
     * Replaces any photo already in the same slot, so each slot holds one photo. The new photo is
     * appended at the end.
     */
    public void putPhoto(GalnoVio photo)
    {
        GalnoVio p = this.findPhotoBySlot(photo.slot);
        if(p != null)
        {
            photos.remove(p);
        }

        photos.add(photo);

        String cartItemId = photo.photoId;

        // The photo's photoId is looked up as a cart item id in the global MDCart, and that cart
        // item is marked filtered. Example: a photo with photoId "x" sets filtered on the cart
        // item whose id is "x", if the cart has one.
        if (!TextUtils.isEmpty(cartItemId)) {
            MDCart.MDCartItem cartItem = MDCart.getInstance().findItemById(cartItemId);

            if (cartItem != null) {
                cartItem.filtered = true;
            }
        }
    }

    /**
     * Writes under the current skuKey, so setSkuKey must run first; nothing is stored while skuKey
     * is empty.
     */
    public void setQuantity(int quantity)
    {
        if(TextUtils.isEmpty(skuKey) || quantities == null)
            return;
        quantities.put(skuKey, quantity);
    }

    /**
     * A null argument leaves the current map untouched; otherwise the map is emptied and refilled
     * from the argument's entries.
     */
    public void setQuantities(HashMap<String, Integer> quantities) {
        if(quantities == null)
            return;

        this.quantities.clear();
        for(HashMap.Entry<String, Integer> entry : quantities.entrySet())
        {
            String sku = entry.getKey();
            // Unboxing here throws NullPointerException for a null value in the source map.
            int qty = entry.getValue();
            this.quantities.put(sku, qty);
        }
    }

    /**
     * Does nothing when the layout cannot be resolved. Photo slot names are changed in place.
     */
    public void assignPhotoSlots() {
        LayoutTemplate layoutTemplate = getLayout();
        if (layoutTemplate == null)
            return;
        for(GalnoVio photo: photos) {
            // For a photo that no layout photo slot matches under FilterPredicate, this picks the
            // first layout slot that no photo matches under SelectPhotoMapFunction. If every slot
            // is matched, the photo's slot becomes the empty string.
            if (!CollectionsKt.any(layoutTemplate.photoSlots, new FilterPredicate(photo, 2))) {
                String slotName = "";
                for (PhotoSlot photoSlot : layoutTemplate.photoSlots) {
                    if (!CollectionsKt.any(photos, new SelectPhotoMapFunction(photoSlot, 2))) {
                        slotName = photoSlot.name;
                        break;
                    }
                }
                photo.slot = slotName;
            }

        }
    }

    public DynamicItem copy()
    {
        // Starts from a Parcel-based copy. Each collection of that copy is then cleared and
        // rebuilt from this item, so only the fields not reset below come from the base copy.
        DynamicItem copy = FileUtils2.copy(this, CREATOR);

        copy.photos.clear();
        for(int i = 0; photos != null && i < photos.size(); i++)
        {
            GalnoVio item = photos.get(i);
            GalnoVio photo = item.duplicate();
            // Goes through putPhoto, so duplicated photos are deduplicated by slot and their cart
            // items in MDCart are marked filtered again.
            copy.putPhoto(photo);
        }

        copy.photoSlots.clear();
        // Photo slots, cart items, upsells and candidate values are copied as references. Only
        // photos and captions are duplicated.
        for(PhotoSlot photoSlot : (ArrayList<PhotoSlot>)photoSlots)
        {
            copy.photoSlots.add(photoSlot);
        }

        copy.captions.clear();
        for(int i = 0; captions != null && i < captions.size(); i++)
        {
            DynamicCaption caption = captions.get(i);
            DynamicCaption c = caption.duplicate();
            copy.putCaption(c);
        }

        copy.cartItems.clear();
        for(int i = 0; cartItems != null && i < cartItems.size(); i++)
        {
            MDCart.MDCartItem cartItem = cartItems.get(i);
            copy.addCartItem(cartItem);
        }

        copy.upsells.clear();
        for(int i = 0; upsells != null && i < upsells.size(); i++)
        {
            DynamicUpsell mdUpsell = upsells.get(i);
            copy.upsells.add(mdUpsell);
        }

        copy.candidates.clear();
        if(candidates != null)
        {
            for(HashMap.Entry<String, String> entry : candidates.entrySet())
            {
                String k = entry.getKey();
                String v = entry.getValue();
                copy.candidates.put(k, v);
            }
        }

        // copy extras
        copy.color = this.color;
        copy.pngSlotColor = this.pngSlotColor;
        // setQuantities copies the entries into the new item's own map, so later quantity changes
        // on either item do not affect the other.
        copy.setQuantities(quantities);
        copy.extraId = this.extraId;
        copy.layout = this.layout;
        copy.properties = this.properties;
        copy.seriesPcuGroupId = this.seriesPcuGroupId;
        copy.seriesPcuSelectId = this.seriesPcuSelectId;

        copy.expanded = this.expanded;
        copy.complete = this.complete;

        return copy;
    }

    /**
     * Takes the template and layout ids, extras, photos, captions, cart items, upsells, candidates
     * and photo slots from the argument. uid, skuKey, backgroundId, complete and expanded stay as
     * they are on this item.
     */
    public void copyFrom(DynamicItem copy)
    {
        // Any captions seeded here are dropped further down, because captions are always cleared
        // and replaced by duplicates of the source captions.
        setTemplateAndLayout(copy.templateId, copy.layoutId);

        color = copy.color;
        pngSlotColor = copy.pngSlotColor;
        this.setQuantities(copy.quantities);

        extraId = copy.extraId;
        layout = copy.layout;
        properties = copy.properties;
        seriesPcuGroupId = copy.seriesPcuGroupId;
        seriesPcuSelectId = copy.seriesPcuSelectId;
        
        photos.clear();
        for(int i = 0; copy.photos != null && i < copy.photos.size(); i++)
        {
            GalnoVio pho = copy.photos.get(i);
            GalnoVio photo = pho.duplicate();
            // Photos are added directly rather than through putPhoto, so no slot deduplication
            // happens and MDCart items are not marked filtered.
            photos.add(photo);
        }

        captions.clear();
        for(int i = 0; copy.captions != null && i < copy.captions.size(); i++)
        {
            DynamicCaption cap = copy.captions.get(i);
            DynamicCaption caption = cap.duplicate();
            captions.add(caption);
        }

        cartItems.clear();
        if(copy.cartItems != null) {
            cartItems.addAll(copy.cartItems);
        }

        upsells.clear();
        if(copy.upsells != null) {
            upsells.addAll(copy.upsells);
        }

        candidates.clear();
        if(copy.candidates != null)
        {
            candidates.putAll(copy.candidates);
        }
        photoSlots.clear();
        photoSlots.addAll(copy.photoSlots);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; any change to one needs the
     * same change to the other. Cart items, photo slots, extraId, layout and the flags are not in
     * the Parcel and keep their defaults.
     */
    public DynamicItem(Parcel in) {
        templateId = in.readString();
        uid = in.readString();
        skuKey = in.readString();
        layoutId = in.readString();
        backgroundId = in.readString();

        color = in.readString();
        pngSlotColor = in.readString();
        properties = in.readString();
        seriesPcuGroupId = in.readString();
        seriesPcuSelectId = in.readString();

        photos = new ArrayList<>();
        in.readTypedList(photos, GalnoVio.CREATOR);
        captions = new ArrayList<>();
        in.readTypedList(captions, DynamicCaption.CREATOR);
        upsells = new ArrayList<>();
        in.readTypedList(upsells, DynamicUpsell.CREATOR);
        candidates = new HashMap();
        in.readMap(candidates, String.class.getClassLoader());
        // Quantities arrive as a count followed by that many SKU and amount pairs.
        int size = in.readInt();
        for(int i = 0; i < size; i++){
            String k = in.readString();
            int v = in.readInt();
            quantities.put(k, v);
        }
    }

    public JSONObject toJson()
    {
        JSONObject obj = new JSONObject();
        // Any exception is caught below, so a failure partway returns an object with only the keys
        // put so far.
        try {
            // In org.json, putting a null value removes the key, so null ids and colors are
            // omitted, and the JSON constructor then reads them back as empty strings.
            obj.put("template", templateId);
            obj.put("uid", uid);
            obj.put("color", color);
            obj.put("png_slot_color", pngSlotColor);
            obj.put("sku_key", skuKey);
            obj.put("layout_id", layoutId);
            obj.put("background_id", backgroundId);
            obj.put("properties", properties);
            obj.put("series_pcu_group_id", seriesPcuGroupId);
            obj.put("series_pcu_select_id", seriesPcuSelectId);

            JSONArray photosJson = new JSONArray();
            for (GalnoVio photo : photos) {
                JSONObject photoObj = photo.toJson();
                photosJson.put(photoObj);
            }
            obj.put("photos", photosJson);

            JSONArray photoSlotsJson = new JSONArray();
            for (PhotoSlot slot : (ArrayList<PhotoSlot>) photoSlots) {
                JSONObject slotObj = slot.toJson();
                // Slots whose toJson returns null are left out of the array.
                if (slotObj != null) {
                    photoSlotsJson.put(slotObj);
                }
            }
            obj.put("photo_slots", photoSlotsJson);

            JSONArray captionsJson = new JSONArray();
            for (DynamicCaption caption : captions) {
                JSONObject captionObj;
                try {
                    // Re-parsing the caption's JSON text gives the output its own object. If
                    // parsing fails, the caption's own object is used instead.
                    captionObj = new JSONObject(caption.json.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                    captionObj = caption.json;
                }
                captionsJson.put(captionObj);
            }
            obj.put("texts", captionsJson);

            JSONArray cartItemsJson = new JSONArray();
            for (MDCart.MDCartItem cartItem : cartItems) {
                // Cart items use their full JSON form so the JSON constructor can rebuild them
                // with the MDCartItem JSON constructor.
                JSONObject cartItemObj = cartItem.toJsonFull();
                cartItemsJson.put(cartItemObj);
            }
            obj.put("cartitems", cartItemsJson);

            JSONObject quantities = new JSONObject();
            if (this.quantities != null) {
                for (HashMap.Entry<String, Integer> entry : this.quantities.entrySet()) {
                    String sku = entry.getKey();
                    int qty = entry.getValue();
                    quantities.put(sku, qty);
                }
                obj.put("quantities", quantities);
            }

            if(candidates != null)
            {
                // The map becomes a JSON object from slot name to candidate name, which the JSON
                // constructor reads back key by key.
                JSONObject jsoncandidates = new JSONObject(candidates);
                obj.put("candidates", jsoncandidates);
            }


        }catch (Exception e){
            e.printStackTrace();
        }

        return obj;
    }

    public DynamicItem(JSONObject obj)
    {
        // optString returns an empty string for missing keys. A missing "uid" therefore leaves the
        // uid empty rather than generating a new one.
        templateId = obj.optString("template");
        color = obj.optString("color");
        pngSlotColor = obj.optString("png_slot_color");
        uid = obj.optString("uid");
        skuKey= obj.optString("sku_key");
        layoutId = obj.optString("layout_id");
        backgroundId = obj.optString("background_id");
        properties = obj.optString("properties");
        seriesPcuGroupId = obj.optString("series_pcu_group_id");
        seriesPcuSelectId = obj.optString("series_pcu_select_id");

        JSONArray photosJson = obj.optJSONArray("photos");
        // Each list is replaced only when its array is present; array entries that are not objects
        // are skipped.
        if(photosJson != null)
        {
            photos.clear();
            for(int i = 0; i < photosJson.length() ; i++)
            {
                JSONObject photoObj = photosJson.optJSONObject(i);
                if(photoObj != null)
                {
                    GalnoVio photo = new GalnoVio(photoObj);
                    photos.add(photo);
                }
            }
        }

        JSONArray photoSlotsJson = obj.optJSONArray("photo_slots");
        if(photoSlotsJson != null)
        {
            photoSlots.clear();
            for(int i = 0; i < photoSlotsJson.length() ; i++)
            {
                JSONObject slotObj = photoSlotsJson.optJSONObject(i);
                if(slotObj != null)
                {
                    PhotoSlot slot = new PhotoSlot(slotObj);
                    // Slots without a name are dropped, since slots are matched to photos by name.
                    if(!TextUtils.isEmpty(slot.name))
                        photoSlots.add(slot);
                }
            }
        }

        JSONArray captionsJson = obj.optJSONArray("texts");
        if(captionsJson != null)
        {
            captions.clear();
            for(int i = 0; i < captionsJson.length() ; i++)
            {
                JSONObject captionObj = captionsJson.optJSONObject(i);
                if(captionObj != null)
                {
                    DynamicCaption caption = new DynamicCaption(captionObj);
                    captions.add(caption);
                }
            }
        }

        JSONArray cartItemsJson = obj.optJSONArray("cartitems");
        if(cartItemsJson != null)
        {
            cartItems.clear();
            for(int i = 0; i < cartItemsJson.length() ; i++)
            {
                JSONObject cartItemObj = cartItemsJson.optJSONObject(i);
                if(cartItemObj != null)
                {
                    MDCart.MDCartItem cartItem = new MDCart.MDCartItem(cartItemObj);
                    cartItems.add(cartItem);
                }
            }
        }

        // parse quantities
        JSONObject quantitiesJson = obj.optJSONObject("quantities");
        if (quantitiesJson != null) {
            quantities.clear();
            Iterator<String> iter = quantitiesJson.keys();
            while(iter.hasNext()) {
                String sku = iter.next();
                // optInt yields zero for a value that is not a number.
                int qty = quantitiesJson.optInt(sku);
                quantities.put(sku, qty);
            }
        }

        JSONObject jsonCandidates = obj.optJSONObject("candidates");
        if(jsonCandidates != null){
            candidates.clear();
            Iterator<String> iter = jsonCandidates.keys();
            while(iter.hasNext()) {
                String key = iter.next();
                String val = jsonCandidates.optString(key);
                candidates.put(key, val);
            }
        }
    }

    /**
     * Stores skuKey directly, without the product mapping setSkuKey applies.
     */
    public DynamicItem(String templateId, String skuKey)
    {
        this.uid = getItemIDByTime();
        this.templateId = templateId;
        this.skuKey = skuKey;

        // Without a page layout for the template, layoutId keeps its null default and the layout
        // lookup below uses that null id.
        PageLayout pageLayout = AppSettings.getInstance().getPageLayout(templateId);
        if(pageLayout != null)
        {
            layoutId = pageLayout.defaultLayoutId;
        }

        LayoutTemplate layout = AppSettings.getInstance().getLayoutTemplate(templateId, layoutId);

        if(layout != null)
        {
            // The first background marked as default wins; if none is marked, backgroundId stays
            // null.
            for(BackgroundOption option : layout.backgrounds)
            {
                if(option.isDefault)
                {
                    backgroundId = option.backgroundId;
                    break;
                }
            }

            if(layout.textSlots != null && layout.textSlots.size() > 0)
            {
                for(TextSlot slot : layout.textSlots)
                {
                    DynamicCaption caption = new DynamicCaption(slot, pageLayout);
                    putCaption(caption);
                }
            }

            // Each PNG slot with candidates starts with its first candidate, then the first
            // candidate marked default replaces it. Example: candidates a and b, with b default,
            // gives b; candidates a and c with none default gives a.
            for( PngSlot slot : layout.pngSlots)
            {
                if(slot.candidates == null || slot.candidates.isEmpty())
                    continue;

                candidates.put(slot.name, slot.candidates.get(0).name );
                for( PngSlot.CandidateOption option : slot.candidates )
                {
                    if(option.isDefault )
                    {
                        candidates.put(slot.name, option.name );
                        break;
                    }
                }
            }
        }

        upsells.clear();
    }

    @Nullable
    public String getCandidate(String slotName)
    {
        // Returns null when no candidate was chosen for the slot.
        return candidates.get(slotName);
    }

    @Nullable
    public DynamicCaption findCaption(String id)
    {
        // Returns the first caption whose slot id equals id; TextUtils.equals also matches two
        // nulls.
        if(this.captions != null && this.captions.size() > 0)
        {
            for (DynamicCaption p : this.captions) {
                if (TextUtils.equals(id, p.getSlotId())) {
                    return p;
                }
            }
        }
        return null;
    }

    @Nullable
    public MDCart.MDCartItem getFirstCartItem()
    {
        if(this.cartItems != null && this.cartItems.size() > 0) {
            return this.cartItems.get(0);
        }

        return null;
    }

    @Nullable
    public MDCart.MDCartItem findCartItemForSlot(@NonNull String slotName) {
        MDCart.MDCartItem cartItem = null;
        // Only the first photo in the slot is considered; its photoId is matched against cart item
        // ids ignoring case. Returns null if the slot has no photo or no cart item matches.
        if (photos != null && !photos.isEmpty()) {
            for (GalnoVio photo : photos) {
                if (slotName.equals(photo.slot)) {
                    String cartItemId = photo.photoId;
                    if (cartItems != null && !cartItems.isEmpty()) {
                        for (MDCart.MDCartItem cartItemTemp : cartItems) {
                            if (cartItemId.equalsIgnoreCase(cartItemTemp.itemId)) {
                                cartItem = cartItemTemp;
                                break;
                            }
                        }
                    }
                    break;
                }
            }
        }
        return cartItem;
    }

    @Nullable
    public MDCart.MDCartItem findCartItemByKey(@NonNull String key) {
        MDCart.MDCartItem cartItem = null;
        // Matches the key against each cart item's photoId exactly; an empty key always returns
        // null.
        if (cartItems != null && !cartItems.isEmpty() && !TextUtils.isEmpty(key)) {
            for (MDCart.MDCartItem item : cartItems) {
                if (TextUtils.equals(key, item.photoId)) {
                    cartItem = item;
                    break;
                }
            }
        }
        return cartItem;
    }

    @Nullable
    public DynamicCaption getFirstCaption()
    {
        if(this.captions != null && this.captions.size() > 0) {
            return this.captions.get(0);
        }

        return null;
    }

    @Nullable
    public GalnoVio getFirstPhoto()
    {
        if(this.photos != null && this.photos.size() > 0) {
            return this.photos.get(0);
        }

        return null;
    }

    @Nullable
    public LayoutTemplate getLayout()
    {
        // Resolved from AppSettings on every call rather than cached, so it reflects the current
        // templateId and layoutId. A failed lookup is logged before null is returned.
        LayoutTemplate layoutTemplate = AppSettings.getInstance().getLayoutTemplate(templateId, layoutId);
        if( layoutTemplate == null)
            Logger.e("template error ", "getLayout for " + templateId);

        return layoutTemplate;
    }

    @Nullable
    public GalnoVio findPhotoBySlot(@NonNull String slotName) {
        GalnoVio res = null;
        if (photos != null && !photos.isEmpty()) {
            for (GalnoVio p : photos) {
                if (TextUtils.equals(slotName, p.slot)) {
                    res = p;
                    break;
                }
            }
        }
        return res;
    }

    /**
     * Returns zero when no quantity is stored for the current skuKey.
     */
    public int getSelectedQuantity() {
        int quantity = 0;
        if (quantities != null && quantities.containsKey(skuKey)) {
            quantity = quantities.get(skuKey);
        }
        return quantity;
    }

    public int getQuantityFor(String sku) {
        int quantity = 0;
        // An empty SKU always yields zero.
        if(!TextUtils.isEmpty(sku)) {
            if (quantities != null && quantities.containsKey(sku)) {
                quantity = quantities.get(sku);
            }
        }
        return quantity;
    }

    @Nullable
    public MDProductFactory.Product getSkuInfo()
    {
        // Returns null before any products are loaded; otherwise the product is looked up by the
        // current skuKey.
        if(!MDProductFactory.getInstance().hasProducts())
            return null;

        return MDProductFactory.getInstance().findProductInSelection(skuKey);
    }

    public boolean isComplete() {

        if(complete)
            return true;

        // Without a template or a resolvable layout the item is never complete, unless the
        // complete flag is set.
        if(TextUtils.isEmpty(templateId))
            return false;

        LayoutTemplate layoutTemplate = getLayout();
        if(layoutTemplate == null)
            return false;

        // Every layout photo slot must pass. A mirrored slot that is not editable passes without a
        // photo; any other slot needs a photo with a non-empty photoId. Example: slots A and B,
        // where B mirrors A and is not editable, are complete once A has a photo with an id. A
        // layout with no photo slots is complete.
        for (PhotoSlot slot : layoutTemplate.photoSlots) {
            boolean ok = true;

            GalnoVio photo = findPhotoBySlot(slot.name);

            if(!TextUtils.isEmpty(slot.mirrorName) && !slot.mirrorEditable)
            {
                ok = true;
            }
            else if(photo == null       ||
               TextUtils.isEmpty(photo.photoId) )
            {
                ok = false;
            }

            if(!ok)
            {
                return false;
            }
        }

        return true;
    }

    public boolean hasValidCaption(int idx)
    {

        // An unresolvable layout counts as valid, so a layout error does not block on captions.
        LayoutTemplate layoutTemplate = getLayout();
        if(layoutTemplate == null)
            return true;

        // Example: a layout with two text slots and idx 2 returns true without checking anything.
        if(layoutTemplate.textSlots.size() <= idx){
            return true;
        }

        // Captions are read by the same index as the text slots. An index with no caption entry
        // is treated as valid.
        if(captions.size() <= idx){
            return true;
        }
        DynamicCaption caption = captions.get(idx);
        BaseTemplateSlot slot = layoutTemplate.findTextSlot(caption.getSlotId());

        // An optional caption is valid even when empty. Otherwise empty text passes only when the
        // matching text slot has default text.
        if(caption.isOptional())
            return true;

        if(TextUtils.isEmpty(caption.getText()) && (slot == null || TextUtils.isEmpty(slot.defaultText)))
            return false;
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes fields in exactly the order the Parcel constructor reads them.
        dest.writeString(templateId);
        dest.writeString(uid);
        dest.writeString(skuKey);
        dest.writeString(layoutId);
        dest.writeString(backgroundId);

        dest.writeString(color);
        dest.writeString(pngSlotColor);
        dest.writeString(properties);
        dest.writeString(seriesPcuGroupId);
        dest.writeString(seriesPcuSelectId);

        dest.writeTypedList(photos);
        dest.writeTypedList(captions);
        dest.writeTypedList(upsells);
        dest.writeMap(candidates);
        // Quantities are written as a count followed by SKU and amount pairs, the form the Parcel
        // constructor expects.
        dest.writeInt(quantities.size());
        for(HashMap.Entry<String, Integer> entry : quantities.entrySet()){
            dest.writeString(entry.getKey());
            dest.writeInt(entry.getValue());
        }
    }

    /**
     * Clears photos, cart items and photo slots, and returns to the template's default layout when
     * a page layout is found. Captions, quantities, candidates, backgroundId and templateId are
     * kept.
     */
    public void reset() {
        photoSlots.clear();

        cartItems.clear();
        photos.clear();

        // restore to default layout
        PageLayout pageLayout = AppSettings.getInstance().getPageLayout(templateId);
        if(pageLayout != null)
        {
            layoutId = pageLayout.defaultLayoutId;
        }
    }
}
