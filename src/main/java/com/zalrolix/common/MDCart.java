/*
 * Keeps the photo shopping cart as one MDCart per CartType. getInstance picks the slot named by
 * CartHolder.currentType and creates that cart lazily with a fresh uppercase UUID cart id. Each
 * MDCartItem is one photo with counts and edit metadata kept twice, once per print size and once
 * per product slot, and many of its setters write it back to a per-cart cache file through
 * saveItemCache. Items are restored from JSON or a Parcel and are passed between screens as
 * Parcelables. At checkout, buildCartJson and buildCartJsonWithVersion combine the cart items with
 * mask, journal, NordeVio, dynamic, calendar and book products held by other managers into one
 * org.json.simple payload, using buildItemJson, appendItemJson and putEditInfo. The shared state
 * is the static holder slots and the cartItems Vector, whose compound updates lock on the Vector
 * itself.
 */
package com.zalrolix.common;

import com.zalrolix.screens.garlevel.upsell.base.basetemplate.MDBaseCaption;
import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import apiclient.ApiClient;
import app.colors.BitmapUtils;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import text.MessageBuilder;
import app.calendar.CalendarConfig;
import app.calendar.CalendarSku;
import kotlin.collections.CollectionsKt;
import app.core3.AppPreferences;
import app.core3.AppState;
import app.designer.AppSettings;
import app.cart.dynamic.DynamicItemManager;
import app.facedata.base.FaceDetectionManager;
import app.display.FileUtils2;
import helpers.DeeplinkState;
import app.upsell3.FilterFunction;
import app.cart.CartCacheManager;
import journal.JournalSlot;
import app.security.prefs.JsonFileReader;
import app.util6.AppUtils;
import app.layout3.LayoutTemplate;
import app.layout3.PageLayout;
import app.layout3.PhotoSlot;
import app.layout3.PhotoSlotConfig;
import app.layout3.TemplateElement;
import app.log.HashUtils;
import app.log.Logger;
import app.mask.MaskManager;
import app.template.MaskTemplate;
import app.template.TemplateRegistry;
import app.garlevel.GarleVelHelper;
import nordevio.NordeVioCache;
import nordevio.NordeVioRepository;
import nordevio.NordeVioTemplate;
import text.Strings;
import app.text.TextHelper;
import app.toggle.EventTracker;
import app.ui.MiscUtils;
import app.ui.SpecialEffectsUtils;
import app.upload.ImageUploadManager;
import app.upload.SelectedPhoto;
import app.upsell4.MDProductFactory;
import app.upsell4.ProductType;
import app.upsell4.UpsellManager;
import app.upsell4.UpsellParams;
import app.upsell4.UpsellTracking;

import com.jallator.shippingaddress.entity.ShippingAddress;
import com.alnoro.wrenda.commonlibrary.data.BaseApplication;
import com.alnoro.wrenda.commonlibrary.model.SizeF;
import com.alnoro.wrenda.commonlibrary.tools.network.JsonUtil;
import com.zalrolix.calendar.mode.IxriTra;
import com.zalrolix.calendar.mode.BookManager;
import com.zalrolix.fplib.facedetection.WDFaceResult;
import com.zalrolix.fplib.mode.WDFace;
import com.zalrolix.fplib.workflow.selectphoto.common.Photo;
import com.zalrolix.fplib.workflow.selectphoto.common.Source;
import com.zalrolix.fplib.workflow.selectphoto.common.UniquePhotoId;
import com.zalrolix.screens.garlevel.MDPhotoEditHelper;
import com.zalrolix.screens.garlevel.MDPhotoEditHelper.MDImageMeta;
import com.zalrolix.screens.garlevel.TShirtPhotoEditHelper;
import com.zalrolix.screens.garlevel.upsell.sylenia.model.MDSyleNiaCart;
import com.zalrolix.screens.garlevel.upsell.ink_stamp.model.MDSelfSelbeDexCart;
import com.zalrolix.screens.garlevel.upsell.product.dynamic.model.DynamicCaption;
import com.zalrolix.screens.garlevel.upsell.product.dynamic.model.DynamicItem;
import com.zalrolix.screens.garlevel.upsell.product.dynamic.model.GalnoVio;
import com.zalrolix.screens.garlevel.upsell.product.dynamic.model.DynamicUpsell;
import com.zalrolix.screens.garlevel.upsell.product.journal.model.JournalCaption;
import com.zalrolix.screens.garlevel.upsell.product.journal.model.JournalItem;
import com.zalrolix.screens.garlevel.upsell.product.journal.model.JournalPhoto;
import com.zalrolix.screens.garlevel.upsell.product.mask.model.MaskCaption;
import com.zalrolix.screens.garlevel.upsell.product.mask.model.MaskItem;
import com.zalrolix.screens.garlevel.upsell.product.mask.model.MaskPhoto;
import com.zalrolix.screens.garlevel.upsell.product.nordevio.model.NordeVioItem;
import com.zalrolix.screens.garlevel.upsell.product.nordevio.model.NordeVioPhoto;

import java.io.File;
import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.simple.JSONArray;
import org.json.simple.parser.ContainerFactory;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

// a global singleton, shopping cart data structure.
@SuppressLint("NewApi")
public class MDCart implements android.os.Parcelable {
    public ShippingAddress shippingAddress;
    /**
     * Path of the last JPEG written by savePreviewBitmap. It is also kept in preferences under
     * garlevelPreviewPath, so getPreviewPath can recover it when this field is null.
     */
    public String previewPath;
    public double shippingFee;
    public double total;
    public boolean shippingChanged;
    public String shippingMethod;
    public JSONObject cartJson;
    public boolean initialized;
    /**
     * Both cart builders export this item after the cart's own items. buildCartJson skips it
     * inside its item loop, so there it is written once.
     */
    public MDCartItem previewItem;
    public ArrayList<MDCartItem> pendingItems;
    /**
     * Reset to false whenever a cart id is created or set. It travels through the Parcel together
     * with shippingChanged and dirty.
     */
    public boolean needsRefresh;
    /**
     * Its enum name prefixes the preference key that stores the cart id, so the three cart types
     * keep separate ids.
     */
    public CartType cartType;
    public boolean dirty;
    public final ReentrantLock lock;
    /**
     * Either an uppercase random UUID from createNewCartId or a value given to setCartId. The
     * current cart's id names the folder of item cache files, and it also goes into upload tasks
     * and the versioned export.
     */
    public String cartId;
    /**
     * The cart's photo items. Vector synchronizes single calls on its own. Check-then-act steps
     * such as addItemIfAbsent and removal wrap synchronized(cartItems), and readers iterate over
     * getItemsSnapshot copies instead of the live list.
     */
    public Vector<MDCartItem> cartItems;
    /**
     * buildCartJson exports this as the ShippingAddress object, and the Parcel carries it through
     * writeMap.
     */
    public HashMap<String, String> shippingAddressMap;
    /**
     * Cleared to null by clearCart and carried through the Parcel. Nothing else in this class sets
     * it.
     */
    public String sessionId;

    /**
     * Context that saveItemCache and deleteItemCache use to locate cache files. Only the
     * BaseApplication constructor sets it, so a cart rebuilt from a Parcel has it null.
     */
    public Application application;

    /**
     * One selected photo in the cart. quantities, finishes and editMetas are keyed by print size,
     * while slotCounts and editInfos are keyed by product slot. appendItemJson exports from the
     * slot maps, whereas getQuantity, getFinish and getPhotoMeta read the size maps. The item is
     * written in three forms: toJsonLegacy for the cache file, toJsonFull, whose keys match the
     * JSONObject constructor, and a Parcel.
     */
    public static class MDCartItem implements android.os.Parcelable {
        public static final Parcelable.Creator<MDCartItem> CREATOR = new Parcelable.Creator<MDCartItem>() {
            @Override
            public MDCartItem createFromParcel(Parcel in) {
                return new MDCartItem(in);
            }

            @Override
            public MDCartItem[] newArray(int size) {
                return new MDCartItem[size];
            }
        };

        /**
         * Upload state of this photo. The add methods replace it with a fresh instance, and it
         * crosses a Parcel through writeSerializable, which is why PhotoUploadInfo implements
         * Serializable.
         */
        public PhotoUploadInfo uploadInfo = new PhotoUploadInfo();
        /**
         * The export builders write it as cartIdx, and toJsonLegacy and toJsonFull write it as
         * CartIdx, in every case only when it is non-empty.
         */
        public String cartIndex = "";
        /**
         * -1 means the orientation is unknown. The export builders turn 0, 90, 180 and 270 into 1,
         * 6, 3 and 8 by writing back into this field, so after one export it holds the mapped
         * code. For example, 90 becomes 6, and a later export leaves 6 as it is. A value of 10 or
         * more, such as 45, is never written as client_ori.
         */
        public int clientOrientation = -1;

        // count per print size
        public HashMap<String, Integer> quantities = new HashMap<>();
        // finish per print size
        public HashMap<String, String> finishes = new HashMap<>();
        /**
         * Background id per print size. It is restored from the backgroundId object, written by
         * toJsonFull, and read per count key by the DRARINO branch of appendItemJson.
         */
        public HashMap<String, String> backgroundIds = new HashMap<>();
        // edit info per print size
        public HashMap<String, MDImageMeta> editMetas = new HashMap<>();
        // count per product slot
        public HashMap<String, Integer> slotCounts = new HashMap<>();
        // edit info per product slot
        public HashMap<String, MDImageMeta> editInfos = new HashMap<>();

        /**
         * Both constructors start it as true. removeEmptyItems drops items that have it set and
         * have no slot keys, and refreshUpsellInfo sets it again.
         */
        public boolean justForUpsell;
        public String upsellSource;
        public String upsellWorkflow;
        public String upsellScreenId;
        public String upsellType;
        public String upsellEntrance;
        /**
         * buildUploadTask uses it to pick the upload product type. refreshUpsellInfo takes its
         * value from the product_type_id tracking parameter.
         */
        public int productTypeId;
        /**
         * buildCartJson leaves items with this flag out of its item loop. buildUploadTask also
         * checks it when productTypeId is 70.
         */
        public boolean justForPreview;
        /**
         * Face point from face detection; both coordinates are -1 when no point is known.
         */
        public double faceX, faceY;
        /**
         * The no-argument constructor assigns the current time and then 0, so a new item starts at
         * 0. The Parcel constructor keeps the current time until the parceled value is read. It is
         * saved as itemstampPhotoLatestModified and becomes the upload task's server timestamp.
         */
        public long lastModified;
        /**
         * Only carried through the Parcel in this class.
         */
        public int sequence;
        /**
         * appendItemJson returns at once for a filtered item. appendItemsOfType sets the flag on
         * the first cart item of a dynamic layout with no photo slots, after it has exported that
         * item itself.
         */
        public boolean filtered;
        /**
         * addPhotoItemFromSource copies it from Photo.isNorriro. It is exported as isNorriroPhoto
         * for dynamic layouts that have photo slots.
         */
        public boolean norriro;
        public boolean samplePhoto;
        public String itemId;
        /** Slot and file name of a photo that the designer added from a cloud source. */
        public String slotId;
        public String photoName;
        public String uri;
        public String uriFallBack;
        public String preview;
        public Source source;
        public String photoId;
        public String thumbnailPath;
        public String originalPath;
        public int width, height;
        public String fileSize;
        public String md5;
        /**
         * Saved and restored under the key force4x6Paid.
         */
        public int paid4x6Flag;
        public long photoCreateTime;
        public WDFace face;
        public List<WDFace> faces;
        public String bgColor;
        public String lastSelectSize;
        public String indexLabel;
        /**
         * The add methods set it to 0. It is saved as useQuantityRecord.
         */
        public int quantityRecord;
        /**
         * Written to JSON only when non-empty, and passed to the upload task.
         */
        public String mimeType;

        /**
         * Sets defaults that the add methods, the JSON constructor or a caller may overwrite. The
         * JSON constructor starts with this(), so keys missing from restored JSON keep these
         * values. Ids and paths start as empty strings rather than null. fileSize and md5 start as
         * null, and appendItemJson and buildItemJson then leave those keys out.
         */
        public MDCartItem() {
            justForUpsell = true;
            upsellSource = "";
            upsellWorkflow = "";
            upsellScreenId = "";
            upsellType = "";
            upsellEntrance = "";
            productTypeId = 0;
            justForPreview = false;
            faceX = -1;
            faceY = -1;
            lastModified = System.currentTimeMillis();
            sequence = 0;
            filtered = false;
            norriro = false;
            samplePhoto = false;
            itemId = "";
            uri = "";
            uriFallBack = "";
            preview = "";
            source = Source.Local;
            this.cartIndex = "";
            photoId = "";
            thumbnailPath = "";
            originalPath = "";
            width = 0;
            height = 0;
            this.fileSize = null;
            this.md5 = null;
            this.paid4x6Flag = 0;
            this.photoCreateTime = System.currentTimeMillis();
            this.lastModified = 0;
            face = null;
            faces = null;
            this.norriro = false;
        }

        /**
         * Appends the current time in milliseconds to the photo-based id before hashing. Adding
         * the same photo twice therefore yields two different item ids, unless both calls fall in
         * the same millisecond.
         */
        public static String getItemIDByPhotoAndTime(Photo photo) {
            return HashUtils.getStringHash(MessageBuilder.of(getItemIDByPhoto(photo)).append(System.currentTimeMillis()).toString());
        }

        /**
         * Ids that start with JALLATOR are used as they are; any other photo gets a hash of its
         * path. A null photo gives null.
         */
        public static String getItemIDByPhoto(Photo photo) {
            if (photo == null)
                return null;
            if (photo.id != null && photo.id.startsWith("JALLATOR")) {
                return photo.id;
            } else {
                // Both Dropbox sources hash lowResPath, and every other source hashes path, so a
                // photo's id stays stable only while that path does.
                String uri = photo.from == Source.Dropbox ? photo.lowResPath : photo.path;
                if (photo.from == Source.DropboxListAll)
                    uri = photo.lowResPath;
                return HashUtils.getStringHash(uri);
            }
        }

        /**
         * filePath is only a lookup key. The cache file is rewritten only when the cart already
         * holds an item with that id, and it is this item that gets saved, not the one found.
         */
        public void setUri(String newUri, String filePath) {
            this.uri = newUri;

            MDCartItem cacheItem = MDCart.getInstance().findItemById(filePath);
            if (cacheItem != null) {
                MDCart.getInstance().saveItemCache(this);
            }
        }

        /**
         * needSave is false while an item is still being built and is not yet in the cart. A true
         * value rewrites the cache file at once.
         */
        public void setSize(int imageWidth, int imageHeight, boolean needSave) {
            this.width = imageWidth;
            this.height = imageHeight;
            if (needSave) {
                MDCart.getInstance().saveItemCache(this);
            }
        }

        /**
         * Marks the item as an upsell pick and copies in the current tracking parameters, the last
         * product type and the upsell screen id. The cache saves in between write toJsonLegacy,
         * which keeps isJustForUpsell but none of the upsell strings; those strings reach JSON
         * only through toJsonFull.
         */
        public void refreshUpsellInfo() {
            justForUpsell = true;

            MDCart.getInstance().saveItemCache(this);

            HashMap<String, String> params = UpsellParams.buildTrackingParams();

            this.upsellSource = params.get("upsell_source");

            MDCart.getInstance().saveItemCache(this);

            this.upsellWorkflow = params.get("upsell_workflow");

            MDCart.getInstance().saveItemCache(this);

            this.upsellEntrance = params.get("upsell_entrance");
            this.productTypeId = TextHelper.stringToInt(params.get("product_type_id"));
            // When no product type was stored, upsellType keeps whatever value it already had.
            final ProductType upsell = UpsellManager.loadLastProductType();
            if (upsell != null) {
                this.upsellType = upsell.name();
            }

            this.upsellScreenId = UpsellManager.getInstance().upsellScreenId;
        }

        /**
         * The count is always replaced, but a null meta leaves the slot's previous edit info in
         * place. Nothing here saves the cache file.
         */
        public void setEditInfo(final String sizeString, final int quant, final MDImageMeta meta) {
            this.setSlotCount(quant, sizeString);
            if (meta != null) {
                editInfos.put(sizeString, meta);
            }
        }

        /**
         * Replaces the slot count, then stores the helper's clamped relative meta. A null helper
         * changes only the count.
         */
        public void setEditInfoFromHelper(final String sizeString, final int quant, final MDPhotoEditHelper helper) {
            this.setSlotCount(quant, sizeString);
            this.storeHelperInfo(sizeString, helper);
        }

        public void setPhotoId(String photoId, boolean needSave) {
            this.photoId = photoId;
            if (needSave) {
                MDCart.getInstance().saveItemCache(this);
            }
        }

        /**
         * Every call resets the finish of that size to MATTE and saves the item. A stored finish
         * must therefore be applied afterwards with setFinish, as the JSON constructor does.
         */
        public void setCountAndFinish(int quantity, String sizeString) {
            quantities.put(sizeString, quantity);
            sizeString.replace('x', '\u00d7');
            finishes.put(sizeString, "MATTE");

            MDCart.getInstance().saveItemCache(this);
        }

        /**
         * Any value other than MATTE, compared ignoring case, becomes GLOSSY. For example, "matte"
         * gives MATTE, while "satin" and "" both give GLOSSY. finish must not be null.
         */
        public void setFinish(String sizeString, String finish) {
            finishes.put(sizeString, !finish.equalsIgnoreCase("MATTE") ? "GLOSSY" : "MATTE");
        }

        /**
         * Returns a fresh list of the print-size keys in HashMap order, so callers may change
         * quantities while iterating over it.
         */
        public ArrayList<String> getCountKeys() {
            final String[] keys = quantities.keySet().toArray(new String[0]);
            ArrayList<String> validKeys = new ArrayList<>();
            Collections.addAll(validKeys, keys);
            return validKeys;
        }

        /**
         * Same as getCountKeys, but for the product-slot keys in slotCounts.
         */
        public ArrayList<String> getSlotKeys() {
            final String[] keys = slotCounts.keySet().toArray(new String[0]);
            ArrayList<String> validKeys = new ArrayList<>();
            Collections.addAll(validKeys, keys);
            return validKeys;
        }

        /**
         * Keeps the slot keys that the given type's MDProductFactory predicate accepts. Every case
         * runs the same filter loop with a different predicate.
         */
        public ArrayList<String> getSlotKeysByType(ProductType type) {
            final String[] keys = slotCounts.keySet().toArray(new String[0]);
            ArrayList<String> validKeys = new ArrayList<>();

            // The case labels are ProductType constants; a type without a case gets every slot
            // key. type must not be null.
            switch (type) {
                case FRAME:
                    for (String key : keys) {
                        if (MDProductFactory.getInstance().isFrame(key)) {
                            validKeys.add(key);
                        }
                    }
                    return validKeys;
                case TOTE:
                    for (String key : keys) {
                        if (MDProductFactory.getInstance().isTote(key)) {
                            validKeys.add(key);
                        }
                    }
                    return validKeys;
                case MAGNET:
                    for (String key : keys) {
                        if (MDProductFactory.getInstance().isMagnet(key)) {
                            validKeys.add(key);
                        }
                    }
                    return validKeys;
                case GIFTBOX:
                    for (String key : keys) {
                        if (MDProductFactory.getInstance().isGiftbox(key)) {
                            validKeys.add(key);
                        }
                    }
                    return validKeys;
                case PUZZLE:
                    for (String key : keys) {
                        if (MDProductFactory.getInstance().isPuzzle(key)) {
                            validKeys.add(key);
                        }
                    }
                    return validKeys;
                case TILE:
                    for (String key : keys) {
                        if (MDProductFactory.getInstance().isTile(key)) {
                            validKeys.add(key);
                        }
                    }
                    return validKeys;
                case PLATE:
                    for (String key : keys) {
                        if (MDProductFactory.getInstance().isPlate(key)) {
                            validKeys.add(key);
                        }
                    }
                    return validKeys;
                case JOURNAL:
                    for (String key : keys) {
                        if (MDProductFactory.getInstance().isJournal(key)) {
                            validKeys.add(key);
                        }
                    }
                    return validKeys;
                case CANVAS_SHIP:
                    for (String key : keys) {
                        if (MDProductFactory.getInstance().isCanvas(key)) {
                            validKeys.add(key);
                        }
                    }
                    return validKeys;
                case DYNAMIC:
                    for (String key : keys) {
                        if (MDProductFactory.getInstance().isDynamicFree(key)) {
                            validKeys.add(key);
                        }
                    }
                    return validKeys;
                case WOODENHEART:
                    for (String key : keys) {
                        if (MDProductFactory.getInstance().isWoodenheart(key)) {
                            validKeys.add(key);
                        }
                    }
                    return validKeys;
                case ACRYLIC:
                    for (String key : keys) {
                        if (MDProductFactory.getInstance().isAcrylic(key)) {
                            validKeys.add(key);
                        }
                    }
                    return validKeys;
                case GROCERY:
                    for (String key : keys) {
                        if (MDProductFactory.getInstance().isGrocery(key)) {
                            validKeys.add(key);
                        }
                    }
                    return validKeys;
                case POSTER:
                    for (String key : keys) {
                        if (MDProductFactory.getInstance().isPoster(key)) {
                            validKeys.add(key);
                        }
                    }
                    return validKeys;
                case DRARINO:
                    for (String key : keys) {
                        if (MDProductFactory.getInstance().isDrarino(key)) {
                            validKeys.add(key);
                        }
                    }
                    return validKeys;
                case ORNAMENT:
                    for (String key : keys) {
                        if (MDProductFactory.getInstance().isOrnament(key)) {
                            validKeys.add(key);
                        }
                    }
                    return validKeys;
                case WALLFRAME:
                    for (String key : keys) {
                        if (MDProductFactory.getInstance().isWallframe(key)) {
                            validKeys.add(key);
                        }
                    }
                    return validKeys;
                case MASK:
                    for (String key : keys) {
                        if (MDProductFactory.getInstance().isMask(key)) {
                            validKeys.add(key);
                        }
                    }
                    return validKeys;
                case NORDEVIO:
                    for (String key : keys) {
                        if (MDProductFactory.getInstance().isNordevio(key)) {
                            validKeys.add(key);
                        }
                    }
                    return validKeys;
                case TSHIRT:
                    for (String key : keys) {
                        if (MDProductFactory.getInstance().isTshirt(key)) {
                            validKeys.add(key);
                        }
                    }
                    return validKeys;
                case STAMP:
                    for (String key : keys) {
                        if (MDProductFactory.getInstance().isStamp(key)) {
                            validKeys.add(key);
                        }
                    }
                    return validKeys;
                default:
                    return getSlotKeys();
            }
        }

        /**
         * Count for a product slot; a null or unknown slot gives 0.
         */
        public int getCount(String slotString) {
            if (slotString == null) {
                return 0;
            }

            final Integer count = slotCounts.get(slotString);
            return count == null ? 0 : count;
        }

        public void setSlotCount(final int quant, final String sizeString) {
            slotCounts.put(sizeString, quant);
        }

        /**
         * Count for a print size, read from quantities, which is kept separately from slotCounts.
         * An unknown size gives 0.
         */
        public int getQuantity(String sizeString) {
            Integer count = quantities.get(sizeString);
            return count == null ? 0 : count;
        }

        /**
         * Clears only the slot maps for this key and leaves the print-size maps as they are.
         */
        public void removeEditInfo(String key) {
            removeCount(key);
            this.editInfos.remove(key);
        }

        public void removeCount(String sizeString) {
            this.slotCounts.remove(sizeString);
        }

        /**
         * Empties the slot counts and slot edit infos, leaving quantities, finishes and editMetas
         * untouched.
         */
        public void clearCounts() {
            this.slotCounts.clear();
            this.editInfos.clear();
        }

        public UniquePhotoId toUniquePhotoId() {
            return new UniquePhotoId(source, photoId, preview, uri);
        }

        /**
         * productTypeId 1 uploads as sylenia, and 70 as ISM unless the item is only for
         * preview; every other value uploads as garlevel. The task carries the current cart's id
         * from getInstance().
         */
        public SelectedPhoto buildUploadTask() {
            final ApiClient.ServerType serverType = ApiClient.ServerType.OldAPI_Normal;
            String productType = "garlevel";
            switch (productTypeId) {
                case 1:
                    productType = "sylenia";
                    break;
                case 70:
                    productType = justForPreview ? "garlevel" : "ISM";
                    break;
                default:
                    productType = "garlevel";
            }
            // Read through getInstance, so the task carries the id of whichever cart
            // CartHolder.currentType selects at call time.
            final String cartID = MDCart.getInstance().cartId;
            SelectedPhoto newItem = new SelectedPhoto(productType, cartID,
                    itemId, photoId, FileUtils2.convertLocalPathToUri(uri), fileSize,
                    md5, FileUtils2.convertLocalPathToUri(uriFallBack), source, photoCreateTime, serverType);
            // True only when the upload finished and both uploadTime and guid are non-empty.
            newItem.uploadComplete = uploadInfo.isUploadReady();
            newItem.remoteId = preview;
            newItem.samplePhoto = samplePhoto;
            newItem.preview = justForPreview;
            newItem.serverTimestamp = lastModified;
            newItem.mimeType = mimeType;
            newItem.clientOrientation = clientOrientation;

            return newItem;
        }

        // for restoring.
        public MDCartItem(JSONObject obj) {
            // Runs the default constructor first, so every key missing from obj keeps its default.
            this();

            // Any exception stops reading at the failing key. Fields read so far stay set, the
            // error is tracked as MDCartItemLoadError, and the item is still constructed.
            try {
                if (!obj.isNull("uri"))
                    uri = obj.getString("uri");

                if (!obj.isNull("uriFallBack"))
                    uriFallBack = obj.getString("uriFallBack");

                if (!obj.isNull("preview"))
                    preview = obj.getString("preview");

                if (!obj.isNull("photoid"))
                    photoId = obj.getString("photoid");

                // Fills the print-size maps. For each key it sets count and finish, then the edit
                // meta. setCountAndFinish and setPhotoMeta both rewrite the cache file, so
                // restoring an item writes that file up to twice per size. A value that is not an
                // object still stores an empty meta.
                if (!obj.isNull("editInfoMap")) {
                    JSONObject jMaskEditMap = obj.optJSONObject("editInfoMap");
                    if (jMaskEditMap != null) {
                        Iterator<String> iterator = jMaskEditMap.keys();
                        while (iterator.hasNext()) {
                            String sizeString = iterator.next();
                            JSONObject jMaskcurEditItem = jMaskEditMap.optJSONObject(sizeString);
                            MDImageMeta imageMeta = new MDImageMeta();
                            if (jMaskcurEditItem != null) {
                                imageMeta.zoom = (float) jMaskcurEditItem.optDouble("relativeZoom", 0.0);
                                imageMeta.rotate = (float) jMaskcurEditItem.optDouble("rotate", 0.0);
                                imageMeta.offsetX = (float) jMaskcurEditItem.optDouble("relativeOffsetX", 0.0);
                                imageMeta.offsetY = (float) jMaskcurEditItem.optDouble("relativeOffsetY", 0.0);
                                imageMeta.flipped = jMaskcurEditItem.optBoolean("flipped");
                                imageMeta.flippedVertical = jMaskcurEditItem.optBoolean("flippedV");
                                imageMeta.filterEffect = jMaskcurEditItem.optInt("filterEffect", 0);
                                imageMeta.frameWidth = (float) jMaskcurEditItem.optDouble("bdr", 0.0);
                                // The frame size is read only when frame_style is present. The
                                // string value of frame_style is ignored; width and height come
                                // from their own keys, and optDouble gives NaN when a key is
                                // absent.
                                if (jMaskcurEditItem.has("frame_style"))
                                    imageMeta.size = new SizeF((float) jMaskcurEditItem.optDouble("frame_style_width"), (float) jMaskcurEditItem.optDouble("frame_style_height"));
                                final int quantity = jMaskcurEditItem.optInt("count", 0);
                                setCountAndFinish(quantity, sizeString);
                                final String finish = jMaskcurEditItem.optString("finish");
                                setFinish(sizeString, finish);
                            }

                            this.setPhotoMeta(sizeString, imageMeta);
                        }
                    }
                }

                if (!obj.isNull("backgroundId")) {
                    JSONObject jBackgroundIds = obj.optJSONObject("backgroundId");
                    if (jBackgroundIds != null) {
                        Iterator<String> iterator = jBackgroundIds.keys();
                        while (iterator.hasNext()) {
                            String sizeString = iterator.next();
                            String backgroundId = jBackgroundIds.optString(sizeString);
                            this.backgroundIds.put(sizeString, backgroundId);
                        }
                    }
                }

                // Fills the slot maps through setEditInfo, which does not save. A size whose value
                // is not an object gets count 0 and an empty meta.
                if (!obj.isNull("sizes")) {
                    JSONObject jSizeInfos = obj.optJSONObject("sizes");
                    if (jSizeInfos != null) {
                        Iterator<String> iterator = jSizeInfos.keys();
                        while (iterator.hasNext()) {
                            String sizeString = iterator.next();
                            JSONObject jItemInfo = jSizeInfos.optJSONObject(sizeString);
                            int quantity = 0;
                            MDImageMeta imageMeta = new MDImageMeta();
                            if (jItemInfo != null) {
                                imageMeta.zoom = (float) jItemInfo.optDouble("relativeZoom", 0.0);
                                imageMeta.rotate = (float) jItemInfo.optDouble("rotate", 0.0);
                                imageMeta.offsetX = (float) jItemInfo.optDouble("relativeOffsetX", 0.0);
                                imageMeta.offsetY = (float) jItemInfo.optDouble("relativeOffsetY", 0.0);
                                imageMeta.flipped = jItemInfo.optBoolean("flipped");
                                imageMeta.flippedVertical = jItemInfo.optBoolean("flippedV");
                                imageMeta.filterEffect = jItemInfo.optInt("filterEffect", 0);
                                imageMeta.frameWidth = (float) jItemInfo.optDouble("bdr", 0.0);
                                if (jItemInfo.has("frame_style"))
                                    imageMeta.size = new SizeF((float) jItemInfo.optDouble("frame_style_width"), (float) jItemInfo.optDouble("frame_style_height"));
                                quantity = jItemInfo.optInt("count", 0);
                            }

                            this.setEditInfo(sizeString, quantity, imageMeta);
                        }
                    }
                }

                if (!obj.isNull("useQuantityRecord")) {
                    this.quantityRecord = obj.getInt("useQuantityRecord");
                }

                if (!obj.isNull("itemID")) {
                    this.itemId = obj.getString("itemID");
                }

                if (!obj.isNull("CartIdx")) {
                    this.cartIndex = obj.getString("CartIdx");
                }

                if (!obj.isNull("itemUploadCartID")) {
                    this.uploadInfo.uploadCartId = obj.optString("itemUploadCartID");
                }

                if (!obj.isNull("itemstampPhotoLatestModified")) {
                    this.lastModified = obj.getLong("itemstampPhotoLatestModified");
                }

                if (!obj.isNull("itemUploadTime")) {
                    this.uploadInfo.uploadTime = obj.getString("itemUploadTime");
                }

                if (!obj.isNull("selectPhotoTime")) {
                    this.uploadInfo.selectPhotoTime = obj.getString("selectPhotoTime");
                }

                if (!obj.isNull("timestampForDownload")) {
                    this.uploadInfo.downloadTimestamp = TextHelper.stringToLong(obj.getString("timestampForDownload"));
                }

                if (!obj.isNull("timestampForUpload")) {
                    this.uploadInfo.uploadTimestamp = TextHelper.stringToLong(obj.getString("timestampForUpload"));
                }

                if (!obj.isNull("timestampSelected")) {
                    this.uploadInfo.selectedTimestamp = TextHelper.stringToLong(obj.getString("timestampSelected"));
                }

                if (!obj.isNull("timestampFetched")) {
                    this.uploadInfo.fetchedTimestamp = TextHelper.stringToLong(obj.getString("timestampFetched"));
                }

                if (!obj.isNull("uploadProgress")) {
                    this.uploadInfo.uploadProgress = TextHelper.stringToFloat(obj.getString("uploadProgress"));
                }

                if (!obj.isNull("guid")) {
                    this.uploadInfo.guid = obj.optString("guid");
                }

                // The source is stored either as an ordinal or as a name. "2" selects
                // Source.values()[2], while "Local" fails the number parse and then matches by
                // name, ignoring case. A name that matches nothing, or an out-of-range ordinal
                // with no matching name, leaves photoSource as it was, which is null for a fresh
                // PhotoUploadInfo.
                if (!obj.isNull("kCartPhotoSource")) {
                    String temp = obj.getString("kCartPhotoSource");
                    try {
                        uploadInfo.photoSource = Source.values()[Integer.parseInt(temp)];
                    } catch (Exception e) {
                        try {
                            Source[] values = Source.values();
                            for (Source tempSource : values) {
                                int compare = tempSource.name().compareToIgnoreCase(temp);
                                if (compare == 0) {
                                    uploadInfo.photoSource = tempSource;
                                    break;
                                }
                            }
                        } catch (Exception e2) {
                            uploadInfo.photoSource = Source.Local;
                        }
                    }

                    // The item's source follows the upload source, even when that is null.
                    this.source = uploadInfo.photoSource;
                }

                // Both dimensions must be present. setSize is told not to save.
                if (!obj.isNull("imageWidth") && !obj.isNull("imageHeight")) {
                    this.setSize(obj.getInt("imageWidth"), obj.getInt("imageHeight"), false);
                }

                if (!obj.isNull("force4x6Paid")) {
                    this.paid4x6Flag = obj.getInt("force4x6Paid");
                }

                if (!obj.isNull("lastSelectSize")) {
                    this.lastSelectSize = obj.getString("lastSelectSize");
                }

                if (!obj.isNull("isJustForUpsell")) {
                    this.justForUpsell = obj.optBoolean("isJustForUpsell", false);
                }

                if (!obj.isNull("upsell_source")) {
                    this.upsellSource = obj.optString("upsell_source");
                }

                if (!obj.isNull("upsell_workflow")) {
                    this.upsellWorkflow = obj.optString("upsell_workflow");
                }

                if (!obj.isNull("upsell_screen_id")) {
                    this.upsellScreenId = obj.optString("upsell_screen_id");
                }

                if (!obj.isNull("upsell_type_value")) {
                    this.upsellType = obj.optString("upsell_type_value");
                }

                if (!obj.isNull("upsell_entrance")) {
                    this.upsellEntrance = obj.optString("upsell_entrance");
                }

                if (!obj.isNull("index")) {
                    this.indexLabel = obj.optString("index");
                }

                if (!obj.isNull("product_type_id")) {
                    this.productTypeId = obj.optInt("product_type_id");
                }

                if (!obj.isNull("isJustForPreview")) {
                    this.justForPreview = obj.optBoolean("isJustForPreview", false);
                }

                if (!obj.isNull("isFilted")) {
                    this.filtered = obj.optBoolean("isFilted", false);
                }

                // Parsed with the default locale as yyyy-MM-dd HH:mm:ss, the same format the JSON
                // writers use. A parse failure is printed, and the constructor's current time
                // stays in place.
                if (!obj.isNull("photoCreateTime")) {
                    try {
                        DateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                        Date date = f.parse(obj.optString("photoCreateTime"));
                        if (date != null) {
                            photoCreateTime = date.getTime();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (!obj.isNull("file_size")) {
                    this.fileSize = obj.optString("file_size");
                }

                if (!obj.isNull("md5")) {
                    this.md5 = obj.optString("md5");
                }

                // An absent client_ori means unknown orientation, -1.
                if (!obj.isNull("client_ori")) {
                    this.clientOrientation = obj.getInt("client_ori");
                } else {
                    this.clientOrientation = -1;
                }

                if (!obj.isNull("isSamplePhoto")) {
                    this.samplePhoto = obj.optBoolean("isSamplePhoto", false);
                }

                if (!obj.isNull("isNorriro"))
                    this.norriro = JsonUtil.optBoolean(obj, "isNorriro", false);

                if (!obj.isNull("mimeType")) {
                    this.mimeType = obj.optString("mimeType");
                }

                // uploadTime is parsed as yyyyMMddHHmmss, and an empty upload time clears the
                // flag. An upload about 15 days old is over 14 and is cleared too, while one 3
                // days old keeps the stored flag. A time that does not parse throws and ends the
                // whole restore, face data included.
                if (JsonUtil.optBoolean(obj, "uploadCompleted", false)) {
                    // if the uploadCompleted is true for more than 14 days, we need to reupload it.
                    DateFormat f = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
                    if (uploadInfo.uploadTime == null || TextUtils.isEmpty(uploadInfo.uploadTime))
                        uploadInfo.uploadCompleted = false;
                    else {
                        Date date = f.parse(uploadInfo.uploadTime);
                        float days = (new Date().getTime() - date.getTime()) / (24 * 60 * 60f * 1000f);
                        if (days > 14)
                            uploadInfo.uploadCompleted = false;
                        else
                            uploadInfo.uploadCompleted = JsonUtil.optBoolean(obj, "uploadCompleted", false);
                    }

                    // An item that no longer counts as uploaded is queued for upload again. The
                    // task comes from buildUploadTask, so it carries the current cart's id.
                    if (!uploadInfo.uploadCompleted)
                        ImageUploadManager.addTask(AppState.getApplication(), buildUploadTask());
                }

                // restore the cached face detection result
                final FaceDetectionManager fdMan = FaceDetectionManager.getInstance();
                // The face cache is keyed by itemId, so this lookup must come after itemID is read
                // above.
                WDFaceResult fdRst = fdMan.loadCachedResult(this.itemId);
                if (fdRst != null) {
                    PointF pt = fdRst.facePoint;
                    List<WDFace> faces = fdRst.faces;
                    WDFace face = fdRst.face;
                    if (pt != null) {
                        faceX = pt.x;
                        faceY = pt.y;
                    } else {
                        faceX = -1;
                        faceY = -1;
                    }
                    this.faces = faces;
                    this.face = face;
                }
            } catch (Exception e) {
                final EventTracker et = EventTracker.getInstance();
                et.trackError(e, "MDCartItemLoadError");
                e.printStackTrace();
            }
        }

        /**
         * Unlike the restore path, a result without a face point keeps the previous faceX and
         * faceY. face and faces are replaced either way, and a null result changes nothing.
         */
        public void applyFaceResult(WDFaceResult fdRst) {
            if (fdRst != null) {
                PointF pt = fdRst.facePoint;
                if (pt != null) {
                    faceX = pt.x;
                    faceY = pt.y;
                }

                face = fdRst.face;
                faces = fdRst.faces;
            }
        }

        /**
         * Stores the meta for a print size and rewrites the cache file on every call.
         */
        public void setPhotoMeta(String sizeString, MDImageMeta meta) {
            this.editMetas.put(sizeString, meta);
            MDCart.getInstance().saveItemCache(this);
        }

        /**
         * Returns null when the size has no meta.
         */
        public MDImageMeta getPhotoMeta(String productKey) {
            if (!editMetas.containsKey(productKey)) {
                return null;
            }

            return editMetas.get(productKey);
        }

        /**
         * Sizes without a stored finish report MATTE, the same default that setCountAndFinish
         * writes.
         */
        public String getFinish(String productKey) {
            if (finishes.containsKey(productKey)) {
                return finishes.get(productKey);
            }
            return "MATTE";
        }

        /**
         * Edit info for a product slot; returns null for a null or unknown slot.
         */
        public MDImageMeta getEditInfo(String sizeString) {
            if (sizeString == null) {
                return null;
            }

            return editInfos.get(sizeString);
        }

        /**
         * If the slot itself has a positive print quantity, returns its meta, which may be null.
         * Otherwise it scans every size with a positive quantity. Any such size without meta makes
         * the result null; if all have meta, the result is a copy of the first one found in
         * HashMap order; if no size is positive, it returns null. Example: with quantities {A:0,
         * B:2} and meta m stored for B, asking for A returns a copy of m.
         */
        public MDImageMeta getMetaForSlot(String slotString) {
            boolean slotCount = this.quantities != null && this.quantities.containsKey(slotString) && this.quantities.get(slotString) > 0;
            if (slotCount) {
                return this.getPhotoMeta(slotString);
            }

            MDImageMeta meta = null;

            for (String sizeString : this.getCountKeys()) {
                boolean sizeCount = this.quantities != null && this.quantities.containsKey(sizeString) && this.quantities.get(sizeString) > 0;

                if (sizeCount) {
                    MDImageMeta metaForSize = this.getPhotoMeta(sizeString);
                    if (metaForSize == null) {
                        return null;
                    }

                    if (meta == null) {
                        meta = new MDImageMeta(metaForSize);
                    }
                }
            }
            return meta;
        }

        /**
         * A shape that getImageShape classes as SQUARE counts as neither landscape nor portrait.
         */
        public boolean isLandscape() {
            return !isSquare() && this.width > this.height;
        }

        public boolean isPortrait() {
            return !isSquare() && this.width < this.height;
        }

        public boolean isSquare() {
            return BitmapUtils.getImageShape(width, height) == BitmapUtils.ImageShape.SQUARE;
        }

        /**
         * Builds a TShirtPhotoEditHelper with an empty face rectangle and positions it through
         * initEditInfo.
         */
        public MDPhotoEditHelper createEditHelper(float boundWidth, float boundHeight, SizeF photoSize, MDPhotoEditHelper.ImageSize slotSize) {
            RectF faceRect = new RectF(0, 0, 0, 0);
            TShirtPhotoEditHelper helper = new TShirtPhotoEditHelper(boundWidth, boundHeight, photoSize, faceRect, slotSize);
            initEditInfo(helper, slotSize);
            return helper;
        }

        /**
         * Same as createEditHelper, with the bounds given as one SizeF.
         */
        public MDPhotoEditHelper createEditHelperDefault(SizeF boundSize, SizeF photoSize, MDPhotoEditHelper.ImageSize slotSize) {
            RectF faceRect = new RectF(0, 0, 0, 0);
            TShirtPhotoEditHelper helper = new TShirtPhotoEditHelper(boundSize, photoSize, faceRect, slotSize);
            initEditInfo(helper, slotSize);
            return helper;
        }

        /**
         * With a zero slot width or height, the helper is only clamped. Otherwise the item's
         * stored state is loaded when a face is known, then centerOnFace runs, and clampToBounds
         * runs last so the bounds apply after any repositioning.
         */
        public MDPhotoEditHelper initEditInfo(final TShirtPhotoEditHelper helper, final MDPhotoEditHelper.ImageSize imageSize) {
            if (imageSize.width == 0 || imageSize.height == 0) {
                Logger.error("MDCart", "initEditInfo--->Do face detection! TextUtils.isEmpty(slotName) || bitmap==null || photo==null");
                helper.clampToBounds();
                return helper;
            } else {
                if (face != null) {
                    helper.loadFromCartItem(this);
                }
                helper.centerOnFace();
                helper.clampToBounds();
                return helper;
            }
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Field order here must match the Parcel constructor exactly. finishes, backgroundIds,
         * editInfos, samplePhoto, mimeType, slotId and photoName are not written, so after a
         * Parcel round trip they come back empty or at their defaults. An exception is printed and
         * stops writing at that point.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            try {
                dest.writeString(itemId);
                dest.writeString(uri);
                dest.writeString(uriFallBack);
                dest.writeString(preview);
                dest.writeSerializable(uploadInfo);
                dest.writeString(bgColor);
                dest.writeString(lastSelectSize);

                // A null source is written as -1 and read back as null. Other values are written
                // as ordinals, so reordering Source breaks items that were parceled earlier.
                dest.writeInt(source == null ? -1 : source.ordinal());
                dest.writeString(cartIndex);
                dest.writeString(photoId);
                dest.writeString(thumbnailPath);
                dest.writeString(originalPath);

                dest.writeInt(this.width);
                dest.writeInt(height);
                dest.writeInt(clientOrientation);

                dest.writeString(fileSize);
                dest.writeString(md5);
                dest.writeInt(this.paid4x6Flag);
                dest.writeLong(this.photoCreateTime);

                // Each map is written as its size followed by key/value pairs, and the reader
                // loops that many times.
                dest.writeInt(quantities.size());
                for (Map.Entry<String, Integer> entry : quantities.entrySet()) {
                    dest.writeString(entry.getKey());
                    dest.writeInt(entry.getValue());
                }
                dest.writeInt(editMetas.size());
                for (Map.Entry<String, MDImageMeta> entry : editMetas.entrySet()) {
                    dest.writeString(entry.getKey());
                    dest.writeParcelable(entry.getValue(), flags);
                }
                dest.writeInt(slotCounts.size());
                for (Map.Entry<String, Integer> entry : slotCounts.entrySet()) {
                    dest.writeString(entry.getKey());
                    dest.writeInt(entry.getValue());
                }

                dest.writeByte((byte) (justForUpsell ? 1 : 0));
                dest.writeString(upsellSource);
                dest.writeString(upsellWorkflow);
                dest.writeString(upsellScreenId);
                dest.writeString(upsellType);
                dest.writeString(upsellEntrance);
                dest.writeString(indexLabel);
                dest.writeInt(productTypeId);
                dest.writeByte((byte) (justForPreview ? 1 : 0));
                dest.writeInt(this.quantityRecord);
                dest.writeDouble(faceX);
                dest.writeDouble(faceY);
                dest.writeLong(lastModified);

                dest.writeInt(this.sequence);

                dest.writeParcelable(face, flags);
                dest.writeTypedList(faces);
                dest.writeByte((byte) (this.filtered ? 1 : 0));
                dest.writeByte((byte) (this.norriro ? 1 : 0));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Field initializers still run. After them come the same defaults as the no-argument
         * constructor, except for the fields read below. Reads follow the writeToParcel order, and
         * an exception leaves the remaining fields at their defaults.
         */
        public MDCartItem(Parcel in) {
            justForUpsell = true;
            upsellSource = "";
            upsellWorkflow = "";
            upsellScreenId = "";
            upsellType = "";
            upsellEntrance = "";
            productTypeId = 0;
            justForPreview = false;
            faceX = -1;
            faceY = -1;
            lastModified = System.currentTimeMillis();
            sequence = 0;
            filtered = false;
            norriro = false;
            samplePhoto = false;
            try {
                itemId = in.readString();
                uri = in.readString();
                uriFallBack = in.readString();
                preview = in.readString();
                uploadInfo = (PhotoUploadInfo) in.readSerializable();
                bgColor = in.readString();
                lastSelectSize = in.readString();

                int photoSource = in.readInt();
                if (photoSource == -1) {
                    source = null;
                } else {
                    source = Source.values()[photoSource];
                }

                cartIndex = in.readString();
                photoId = in.readString();
                thumbnailPath = in.readString();
                originalPath = in.readString();

                width = in.readInt();
                height = in.readInt();
                clientOrientation = in.readInt();

                fileSize = in.readString();
                md5 = in.readString();
                this.paid4x6Flag = in.readInt();
                this.photoCreateTime = in.readLong();

                int itemCount = in.readInt();
                for (int i = 0; i < itemCount; i++) {
                    String key = in.readString();
                    int value = in.readInt();
                    quantities.put(key, value);
                }

                itemCount = in.readInt();
                for (int i = 0; i < itemCount; i++) {
                    String key = in.readString();
                    MDImageMeta value = new MDImageMeta();
                    // The new MDImageMeta is replaced by the parceled one, which may be null.
                    value = in.readParcelable(MDImageMeta.class.getClassLoader());
                    editMetas.put(key, value);
                }

                itemCount = in.readInt();
                for (int i = 0; i < itemCount; i++) {
                    String key = in.readString();
                    int value = in.readInt();
                    setSlotCount(value, key);
                }

                justForUpsell = in.readByte() != 0;
                upsellSource = in.readString();
                upsellWorkflow = in.readString();
                upsellScreenId = in.readString();
                upsellType = in.readString();
                upsellEntrance = in.readString();
                indexLabel = in.readString();
                productTypeId = in.readInt();
                justForPreview = in.readByte() != 0;
                quantityRecord = in.readInt();
                faceX = in.readDouble();
                faceY = in.readDouble();
                lastModified = in.readLong();

                sequence = in.readInt();

                face = in.readParcelable(WDFace.class.getClassLoader());
                // faces ends up as a list even when a null list was written, because reading into
                // a fresh list leaves it empty.
                faces = new ArrayList<>();
                in.readTypedList(faces, WDFace.CREATOR);

                this.filtered = in.readByte() != 0;
                this.norriro = in.readByte() != 0;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Writes each print size as its own top-level key holding count, finish and edit values,
         * next to the item fields. saveItemCache stores this form. It has no sizes, editInfoMap,
         * backgroundId or upsell string keys, and it writes uploadCompleted and the timestamps as
         * strings.
         */
        @Deprecated
        public JSONObject toJsonLegacy() {
            JSONObject jRtn = new JSONObject();
            try {
                for (String key : getCountKeys()) {
                    JSONObject jCartItem = new JSONObject();

                    jCartItem.put("count", getQuantity(key));
                    jCartItem.put("finish", getFinish(key));

                    MDImageMeta editInfo = getPhotoMeta(key);
                    if (editInfo != null) {
                        jCartItem.put("relativeZoom", editInfo.zoom);
                        jCartItem.put("rotate", editInfo.rotate);
                        jCartItem.put("relativeOffsetX", editInfo.offsetX);
                        jCartItem.put("relativeOffsetY", editInfo.offsetY);
                        jCartItem.put("flipped", editInfo.flipped);
                        jCartItem.put("flippedV", editInfo.flippedVertical);
                        jCartItem.put("filterEffect", editInfo.filterEffect);
                        jCartItem.put("bdr", editInfo.frameWidth);
                    }

                    jRtn.put(key, jCartItem);
                }

                jRtn.put("itemID", this.itemId);

                if (!TextUtils.isEmpty(this.cartIndex))
                    jRtn.put("CartIdx", this.cartIndex);

                jRtn.put("itemUploadCartID", this.uploadInfo.uploadCartId);

                jRtn.put("itemUploadTime", this.uploadInfo.uploadTime);
                jRtn.put("selectPhotoTime", this.uploadInfo.selectPhotoTime);
                jRtn.put("timestampForUpload", String.valueOf(this.uploadInfo.uploadTimestamp));
                jRtn.put("timestampForDownload", String.valueOf(this.uploadInfo.downloadTimestamp));
                jRtn.put("timestampSelected", String.valueOf(this.uploadInfo.selectedTimestamp));
                jRtn.put("timestampFetched", String.valueOf(this.uploadInfo.fetchedTimestamp));
                // uploadCompleted is written as the string true or false. The restore reads it
                // back through JsonUtil.optBoolean.
                jRtn.put("uploadCompleted", String.valueOf(this.uploadInfo.uploadCompleted));
                jRtn.put("uploadProgress", String.valueOf(this.uploadInfo.uploadProgress));

                if (!TextUtils.isEmpty(this.uploadInfo.guid)) {
                    jRtn.put("guid", this.uploadInfo.guid);
                }

                jRtn.put("photoCreateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(photoCreateTime)));

                if (uploadInfo.photoSource != null) {
                    jRtn.put("kCartPhotoSource", uploadInfo.photoSource.name());
                } else {
                    jRtn.put("kCartPhotoSource", Source.Local.name());
                }

                jRtn.put("uri", this.uri);
                jRtn.put("uriFallBack", this.uriFallBack);
                jRtn.put("preview", this.preview);
                jRtn.put("imageWidth", this.width);
                jRtn.put("imageHeight", this.height);
                jRtn.put("force4x6Paid", this.paid4x6Flag);
                jRtn.put("lastSelectSize", this.lastSelectSize);
                jRtn.put("photoid", this.photoId);
                jRtn.put("isJustForPreview", this.justForPreview ? "1" : "0");
                jRtn.put("isJustForUpsell", justForUpsell);
                jRtn.put("useQuantityRecord", this.quantityRecord);
                jRtn.put("client_ori", this.clientOrientation);
                jRtn.put("isFilted", this.filtered);
                if (!TextUtils.isEmpty(this.mimeType))
                    jRtn.put("mimeType", this.mimeType);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return jRtn;
        }

        /**
         * Writes the print sizes under editInfoMap (only when any exist), the slot maps under
         * sizes, and the item fields under the keys the JSONObject constructor reads. This is
         * therefore the form that round-trips through that constructor. md5 and uploadProgress are
         * read there but are not written here.
         */
        public JSONObject toJsonFull() {
            JSONObject jRtn = new JSONObject();
            try {
                JSONObject jMaskEditMap = new JSONObject();

                getCountKeys();
                if (!getCountKeys().isEmpty()) {
                    for (String key : getCountKeys()) {
                        JSONObject jMaskCurEditItem = new JSONObject();

                        jMaskCurEditItem.put("count", getQuantity(key));
                        jMaskCurEditItem.put("finish", getFinish(key));

                        MDImageMeta editInfo = getPhotoMeta(key);
                        if (editInfo != null) {
                            jMaskCurEditItem.put("relativeZoom", editInfo.zoom);
                            jMaskCurEditItem.put("rotate", editInfo.rotate);
                            jMaskCurEditItem.put("relativeOffsetX", editInfo.offsetX);
                            jMaskCurEditItem.put("relativeOffsetY", editInfo.offsetY);
                            jMaskCurEditItem.put("flipped", editInfo.flipped);
                            jMaskCurEditItem.put("flippedV", editInfo.flippedVertical);
                            jMaskCurEditItem.put("filterEffect", editInfo.filterEffect);
                            jMaskCurEditItem.put("bdr", editInfo.frameWidth);
                        }

                        jMaskEditMap.put(key, jMaskCurEditItem);
                    }

                    jRtn.put("editInfoMap", jMaskEditMap);
                }

                // backgroundIds is always written, as an empty object when the map is empty.
                JSONObject jBackgroundIds = new JSONObject(this.backgroundIds);
                jRtn.put("backgroundId", jBackgroundIds);

                JSONObject jSizeInfos = new JSONObject();

                for (String key : getSlotKeys()) {
                    JSONObject jItemInfo = new JSONObject();
                    jItemInfo.put("count", getCount(key));

                    MDImageMeta editInfo = getEditInfo(key);
                    if (editInfo != null) {
                        jItemInfo.put("relativeZoom", editInfo.zoom);
                        jItemInfo.put("rotate", editInfo.rotate);
                        jItemInfo.put("relativeOffsetX", editInfo.offsetX);
                        jItemInfo.put("relativeOffsetY", editInfo.offsetY);
                        jItemInfo.put("flipped", editInfo.flipped);
                        jItemInfo.put("flippedV", editInfo.flippedVertical);
                        jItemInfo.put("filterEffect", editInfo.filterEffect);
                        jItemInfo.put("bdr", editInfo.frameWidth);

                        if (editInfo.size != null) {
                            // For the reader, frame_style only marks presence; the numbers come
                            // from frame_style_width and frame_style_height.
                            jItemInfo.put("frame_style", editInfo.size.toString());
                            jItemInfo.put("frame_style_width", editInfo.size.width);
                            jItemInfo.put("frame_style_height", editInfo.size.height);
                        }
                    }

                    jSizeInfos.put(key, jItemInfo);
                }

                jRtn.put("sizes", jSizeInfos);

                jRtn.put("itemID", this.itemId);

                if (!TextUtils.isEmpty(this.cartIndex))
                    jRtn.put("CartIdx", this.cartIndex);

                jRtn.put("itemUploadCartID", this.uploadInfo.uploadCartId);
                jRtn.put("itemstampPhotoLatestModified", this.lastModified);

                jRtn.put("itemUploadTime", this.uploadInfo.uploadTime);
                jRtn.put("selectPhotoTime", this.uploadInfo.selectPhotoTime);
                jRtn.put("timestampForUpload", String.valueOf(this.uploadInfo.uploadTimestamp));
                jRtn.put("timestampForDownload", String.valueOf(this.uploadInfo.downloadTimestamp));
                jRtn.put("timestampSelected", String.valueOf(this.uploadInfo.selectedTimestamp));
                jRtn.put("timestampFetched", String.valueOf(this.uploadInfo.fetchedTimestamp));
                jRtn.put("uploadCompleted", String.valueOf(this.uploadInfo.uploadCompleted));

                // guid is written as an empty string when unset, so the key is always present.
                if (!TextUtils.isEmpty(this.uploadInfo.guid)) {
                    jRtn.put("guid", this.uploadInfo.guid);
                } else {
                    jRtn.put("guid", "");
                }

                jRtn.put("photoCreateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(photoCreateTime)));

                if (uploadInfo.photoSource != null) {
                    jRtn.put("kCartPhotoSource", uploadInfo.photoSource.name());
                } else {
                    jRtn.put("kCartPhotoSource", Source.Local.name());
                }

                jRtn.put("uri", this.uri);
                jRtn.put("uriFallBack", this.uriFallBack);
                jRtn.put("preview", this.preview);
                jRtn.put("imageWidth", this.width);
                jRtn.put("imageHeight", this.height);
                jRtn.put("force4x6Paid", this.paid4x6Flag);
                jRtn.put("lastSelectSize", this.lastSelectSize);
                jRtn.put("photoid", this.photoId);
                jRtn.put("isJustForUpsell", this.justForUpsell);
                jRtn.put("upsell_source", this.upsellSource);
                jRtn.put("upsell_workflow", this.upsellWorkflow);
                jRtn.put("upsell_entrance", this.upsellEntrance);
                jRtn.put("upsell_screen_id", this.upsellScreenId);
                jRtn.put("index", this.indexLabel);
                jRtn.put("upsell_type_value", upsellType);
                jRtn.put("product_type_id", productTypeId);
                jRtn.put("useQuantityRecord", this.quantityRecord);
                jRtn.put("client_ori", this.clientOrientation);
                jRtn.put("isFilted", this.filtered);
                jRtn.put("file_size", this.fileSize);
                jRtn.put("isSamplePhoto", this.samplePhoto);
                jRtn.put("isNorriro", this.norriro);
                if (!TextUtils.isEmpty(this.mimeType))
                    jRtn.put("mimeType", this.mimeType);
                return jRtn;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return jRtn;
        }

        /**
         * Clamps the helper before computing its relative meta, so the stored values are within
         * bounds, then attaches the helper's photo size. Only editInfos changes, and a null key or
         * helper is ignored.
         */
        public void storeHelperInfo(String sizeString, MDPhotoEditHelper helper) {
            if (sizeString == null)
                return;

            if (helper != null) {
                helper.clampToBounds();
                MDImageMeta mImageMeta = helper.computeRelativeMeta();
                mImageMeta.size = helper.photoSize;
                editInfos.put(sizeString, mImageMeta);
            }
        }
    }

    /**
     * Upload bookkeeping for one item. It implements Serializable so that MDCartItem can write it
     * with writeSerializable. serialVersionUID must stay unchanged, or instances serialized with
     * the old value fail to deserialize.
     */
    public static final class PhotoUploadInfo implements Serializable {
        private static final long serialVersionUID = 4590611596963273762L;
        public String uploadTime;
        /**
         * The constructor does not set it, so it is null until an add method or the JSON restore
         * assigns it. appendItemJson reports null as Local, but buildItemJson requires it to be
         * set.
         */
        public Source photoSource;
        public float uploadProgress = 0.0f;
        public boolean uploadCompleted = false;
        public long selectedTimestamp;
        public long uploadTimestamp;
        public long downloadTimestamp;
        public long fetchedTimestamp;
        public String selectPhotoTime;
        public String uploadCartId;
        public String guid;

        /**
         * The select, upload and download stamps start at the current time and the fetched stamp
         * at 0. selectPhotoTime holds the same milliseconds as a string.
         */
        public PhotoUploadInfo() {
            long currentTimeMillis = System.currentTimeMillis();
            selectedTimestamp = currentTimeMillis;
            uploadTimestamp = currentTimeMillis;
            downloadTimestamp = currentTimeMillis;
            fetchedTimestamp = 0L;
            selectPhotoTime = String.valueOf(currentTimeMillis);
            uploadCartId = "";
            guid = "";
        }

        public boolean isUploadReady() {
            return uploadCompleted && !TextUtils.isEmpty(uploadTime) && !TextUtils.isEmpty(guid);
        }
    }

    /**
     * Returns the first item whose itemId equals the given id; an empty or null id gives null. The
     * loop bound and each element come from separate snapshots. If the list shrinks in between,
     * get throws, the exception is printed, and that index is skipped.
     */
    public MDCartItem findItemById(String imageItemID) {
        if (TextUtils.isEmpty(imageItemID))
            return null;

        MDCartItem item = null;

        for (int j = 0; j < getItemsSnapshot().size(); ++j) {
            try {
                item = getItemsSnapshot().get(j);
            } catch (Exception e) {
                e.printStackTrace();
                item = null;
            }

            if (item == null)
                continue;

            if (item.itemId == null)
                continue;

            if (item.itemId.equals(imageItemID)) {
                return item;
            }
        }

        return null;
    }

    /**
     * Touches only items with a positive count in a SKU of the type. For those items, every slot
     * key of the type loses its count and edit info, including slots that were already at 0. The
     * items themselves stay in the cart.
     */
    public void clearOptionsOfType(ProductType type) {
        for (MDCartItem mdItem : getItemsForType(type)) {
            for (String size : mdItem.getSlotKeysByType(type)) {
                mdItem.removeCount(size);
                mdItem.editInfos.remove(size);
            }
        }
    }

    /**
     * Removes whole items. Each removal deletes that item's cache file and sends its own
     * broadcast.
     */
    public void removeItemsOfType(ProductType type) {
        for (MDCartItem item : getItemsForType(type))
            removeItem(item);
    }

    /**
     * Nulls the holder slot of CartHolder.currentType, which need not be this cart's cartType, so
     * the next getInstance for that type builds a new cart with a new id. This instance is also
     * emptied, and the ref cart ids and shipping method are dropped from preferences. Item cache
     * files stay on disk.
     */
    public void clearCart() {
        switch (CartHolder.currentType) {
            case PCUFromDeekLink:
                CartHolder.pcuCart = null;
                break;
            case MyDealFromDrawer:
                CartHolder.myDealCart = null;
                break;
            default:
                CartHolder.normalCart = null;
                break;
        }

        if (cartItems != null) {
            cartItems.clear();
        }

        AppPreferences.instance().remove("refCartIDs");
        UpsellManager.getInstance().lastPhotoUrl = null;
        dirty = false;
        sessionId = null;
        AppPreferences.instance().remove("cart_shipping_method");
    }

    /**
     * Each constant owns one slot in CartHolder, and its name also prefixes the preference key for
     * the stored cart id.
     */
    public enum CartType {
        NormalPrint,
        PCUFromDeekLink,
        MyDealFromDrawer
    }

    /**
     * Static slots for the three carts. Switching currentType changes which cart getInstance
     * returns without clearing the others.
     */
    public static final class CartHolder {
        public static MDCart normalCart;
        public static MDCart pcuCart;
        public static MDCart myDealCart;
        public static CartType currentType = CartType.NormalPrint;

        public static void setCurrentCartType(CartType cartType) {
            currentType = cartType;
        }
    }

    /**
     * Does not set cartId; getInstance calls createNewCartId right after construction.
     */
    public MDCart(BaseApplication application, CartType cartType) {
        new Vector<>();
        shippingFee = 0.0;
        total = 0.0;
        shippingChanged = false;
        shippingMethod = "stdship";
        cartJson = new JSONObject();
        initialized = false;
        previewItem = null;
        pendingItems = new ArrayList<MDCartItem>();
        needsRefresh = false;
        this.cartType = CartType.NormalPrint;
        dirty = false;
        new HashSet<>();
        new HashMap<>();
        new HashMap<>();
        lock = new ReentrantLock();
        this.cartType = cartType;
        this.application = application;
        this.cartItems = new Vector<MDCartItem>();
        this.shippingAddressMap = new HashMap<String, String>();
    }

    /**
     * Static and synchronized, so a slot is created at most once even when threads race. Creating
     * a cart also writes its new id to preferences and clears the saved shipping address and
     * method.
     */
    public synchronized static MDCart getInstance() {
        switch (CartHolder.currentType) {
            case PCUFromDeekLink:
                if (CartHolder.pcuCart == null) {
                    CartHolder.pcuCart = new MDCart(AppState.getApplication(), CartType.PCUFromDeekLink);
                    CartHolder.pcuCart.createNewCartId();
                }
                return CartHolder.pcuCart;
            case MyDealFromDrawer:
                if (CartHolder.myDealCart == null) {
                    CartHolder.myDealCart = new MDCart(AppState.getApplication(), CartType.MyDealFromDrawer);
                    CartHolder.myDealCart.createNewCartId();
                }
                return CartHolder.myDealCart;
            default:
                if (CartHolder.normalCart == null) {
                    CartHolder.normalCart = new MDCart(AppState.getApplication(), CartType.NormalPrint);
                    CartHolder.normalCart.createNewCartId();
                }
                return CartHolder.normalCart;
        }
    }

    public String getShippingMethod() {
        return shippingMethod;
    }

    /**
     * The path is built from the current cart's id, so this only finds files that belong to the
     * cart selected now.
     */
    public void deleteItemCache(String imgItemId) {
        try {
            File delFile = new File(getCartCachePath(application, imgItemId));
            if (delFile.exists() && delFile.isFile()) {
                delFile.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call writes a new file named after the current time in milliseconds and remembers its
     * path both in memory and in preferences. A null bitmap does nothing.
     */
    public void savePreviewBitmap(Bitmap image) {
        if (image == null)
            return;

        String path = FileUtils2.getFilePath(AppState.getApplication());
        String fileName = System.currentTimeMillis() + ".jpg";
        previewPath = BitmapUtils.convertBitmapToJpgFile(image, MessageBuilder.of(path).append(File.separator).append(fileName).toString());
        AppPreferences.instance().putString("garlevelPreviewPath", previewPath);
    }

    /**
     * Falls back to the stored preference when the field is null, for example in a new process.
     */
    public String getPreviewPath() {
        if (previewPath == null)
            previewPath = AppPreferences.instance().getString("garlevelPreviewPath", null);
        return previewPath;
    }

    /**
     * Mirrors writeToParcel: a marker int, the cart id, the item list, fee, total, three flags,
     * the address map and the session id. cartType comes back as NormalPrint and application as
     * null, since neither is parceled.
     */
    public MDCart(Parcel in) {
        new Vector<>();
        shippingFee = 0.0;
        total = 0.0;
        shippingChanged = false;
        shippingMethod = "stdship";
        cartJson = new JSONObject();
        initialized = false;
        previewItem = null;
        pendingItems = new ArrayList<MDCartItem>();
        needsRefresh = false;
        cartType = CartType.NormalPrint;
        dirty = false;
        new HashSet<>();
        new HashMap<>();
        new HashMap<>();
        lock = new ReentrantLock();
        // Reads the marker int that writeToParcel writes as 1; its value is not checked.
        in.readInt();
        this.cartId = in.readString();
        this.cartItems = new Vector<MDCartItem>(in.readArrayList(MDCartItem.class.getClassLoader()));

        this.shippingFee = in.readDouble();
        this.total = in.readDouble();
        // The flags come in the order they were written: shippingChanged, needsRefresh, dirty.
        boolean[] flags = new boolean[3];
        in.readBooleanArray(flags);
        this.shippingChanged = flags[0];
        this.needsRefresh = flags[1];
        this.dirty = flags[2];

        this.shippingAddressMap = in.readHashMap(HashMap.class.getClassLoader());
        this.sessionId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(1);
        dest.writeString(this.cartId);
        dest.writeList(this.cartItems);

        dest.writeDouble(this.shippingFee);
        dest.writeDouble(this.total);

        dest.writeBooleanArray(new boolean[]{this.shippingChanged, this.needsRefresh, this.dirty});

        dest.writeMap(this.shippingAddressMap);
        dest.writeString(this.sessionId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MDCart> CREATOR = new Creator<MDCart>() {
        @Override
        public MDCart createFromParcel(Parcel in) {
            return new MDCart(in);
        }

        @Override
        public MDCart[] newArray(int size) {
            return new MDCart[size];
        }
    };

    /**
     * Stores the id under the enum name plus a fixed suffix, for example
     * NormalPrintmydealslib_cart_guid. It also removes the saved shipping address and shipping
     * method from preferences.
     */
    public void createNewCartId() {
        this.cartId = UUID.randomUUID().toString().toUpperCase();
        final String key = cartType + "mydealslib_cart_guid";
        AppPreferences.instance().putString(key, cartId);
        needsRefresh = false;
        AppPreferences.instance().remove("last_shipping_address");
        AppPreferences.instance().remove("cart_shipping_method");
    }

    /**
     * Same side effects as createNewCartId, but with the given id.
     */
    public void setCartId(String cartId) {
        this.cartId = cartId;
        final String key = cartType + "mydealslib_cart_guid";
        AppPreferences.instance().putString(key, this.cartId);
        needsRefresh = false;
        AppPreferences.instance().remove("last_shipping_address");
        AppPreferences.instance().remove("cart_shipping_method");
    }

    /**
     * Builds CartItems/<current cart id>/ under the app's files directory and appends the item id
     * with the .psl extension. It reads getInstance().cartId rather than the receiver's id, and
     * may create the current cart. The fallback to a cache directory applies only when the files
     * path is empty.
     */
    public static String getCartCachePath(Context context, String imageItemID) {
        String bigDir = context.getFileStreamPath("CartItems").getPath();

        if (bigDir == null || bigDir.isEmpty()) {
            // Chooses the app cache directory when external storage is not mounted and is
            // removable; otherwise FileUtils2 supplies the cache directory.
            if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && FileUtils2.isExternalStorageRemovable()) {
                bigDir = context.getCacheDir().getPath();
            } else {
                bigDir = FileUtils2.getCacheDir(context).getPath();
            }
        }
        return Strings.join(new StringBuilder().append(bigDir).append("/").append(getInstance().cartId).append("/").toString(), imageItemID, ".psl");
    }

    /**
     * Uses the same root as getCartCachePath, but with one shared dynamic/ folder instead of a
     * folder per cart. It creates the folder when missing and returns the path with a trailing
     * slash.
     */
    public static String getDynamicCachePath(Context context) {
        String bigDir = context.getFileStreamPath("CartItems").getPath();

        if (bigDir == null || bigDir.isEmpty()) {
            if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && FileUtils2.isExternalStorageRemovable()) {
                bigDir = context.getCacheDir().getPath();
            } else {
                bigDir = FileUtils2.getCacheDir(context).getPath();
            }
        }
        String dynPath = SpecialEffectsUtils.concatStrings(SpecialEffectsUtils.concatStrings(bigDir, "/"), "dynamic/");
        final File dynamicDir = new File(dynPath);
        if (!dynamicDir.exists()) {
            dynamicDir.mkdirs();
        }
        return dynPath;
    }

    /**
     * Copies the list under its lock and wraps the copy as unmodifiable. Later changes to the cart
     * do not show up in the snapshot, but the items are the same objects, so edits to them do.
     */
    public List<MDCartItem> getItemsSnapshot() {
        synchronized (cartItems) {
            return Collections.unmodifiableList(new ArrayList<MDCartItem>(cartItems));
        }
    }

    /**
     * items that have a positive count in at least one product slot;
     * an item is added once per such slot
     */
    public ArrayList<MDCartItem> getItemsWithQuantity() {
        ArrayList<MDCartItem> list = new ArrayList<MDCartItem>();
        for (MDCartItem item : getItemsSnapshot()) {
            for (String key : item.getSlotKeys()) {
                if (item.getCount(key) > 0) {
                    list.add(item);
                }
            }
        }

        return list;
    }

    /**
     * Lists an item once when any of its slot keys for the type has a positive count and
     * MDProductFactory confirms that key as a SKU of that type. For example, an item with two
     * frame slots at counts 1 and 0 is listed once.
     */
    public ArrayList<MDCartItem> getItemsForType(ProductType type) {
        ArrayList<MDCartItem> list = new ArrayList<MDCartItem>();
        for (MDCartItem item : getItemsSnapshot()) {
            for (String key : item.getSlotKeysByType(type)) {
                if (item.getCount(key) > 0 && MDProductFactory.getInstance().isProductTypeSku(type, key) && !list.contains(item)) {
                    list.add(item);
                }
            }
        }
        return list;
    }

    /**
     * A resolved DeeplinkState decides on its own. Otherwise it gathers the workflows of all items
     * with quantity, plus the calendar workflow when the current rectangle calendar is in the
     * cart. The cart counts as a deeplink cart if the workflow deeplink is among them.
     */
    public boolean isDeeplinkCart() {
        if (DeeplinkState.isResolved()) {
            return DeeplinkState.isDeeplink();
        }

        ArrayList<String> workflows = new ArrayList<String>();
        for (MDCartItem item : getItemsWithQuantity()) {
            if (!workflows.contains(item.upsellWorkflow)) {
                workflows.add(item.upsellWorkflow);
            }
        }

        final IxriTra book = BookManager.getInstance(IxriTra.IxriTraType.RectangleCalendar).currentBook;
        if (book != null && book.addedToCart && !workflows.contains(CalendarConfig.getUpsellWorkflow())) {
            workflows.add(CalendarConfig.getUpsellWorkflow());
        }

        return workflows.contains("deeplink");
    }

    /**
     * The calendar comes first when the current rectangle calendar was added. Named upsell types
     * are added once each, and ProductType.valueOf throws for a name that is not a constant. Each
     * item with an empty upsellType adds the last product type with no duplicate check, so three
     * such items give three entries, and those may be null.
     */
    public ArrayList<ProductType> getCartTypes() {
        ArrayList<ProductType> list = new ArrayList<ProductType>();

        final IxriTra book = BookManager.getInstance(IxriTra.IxriTraType.RectangleCalendar).currentBook;
        if (book != null && book.addedToCart)
            list.add(ProductType.CALENDAR);

        for (final MDCartItem item : getItemsWithQuantity()) {
            if (!TextUtils.isEmpty(item.upsellType)) {
                if (!list.contains(ProductType.valueOf(item.upsellType))) {
                    list.add(ProductType.valueOf(item.upsellType));
                }
            } else {
                list.add(UpsellManager.getInstance().loadLastProductType());
            }
        }

        return list;
    }

    /**
     * Collects the ids first and removes the items afterwards, so list may be a live view. Only
     * items marked justForUpsell with no slot keys are removed. Each id is looked up again and the
     * first match is removed. An id no longer in the cart gives null, and removeItem swallows the
     * resulting exception.
     */
    public void removeEmptyItems(List<MDCartItem> list) {
        ArrayList<String> removeIds = new ArrayList<String>();
        for (int i = 0; i < list.size(); i++) {
            MDCartItem item = list.get(i);
            if (item.justForUpsell && item.getSlotKeys().isEmpty()) {
                removeIds.add(item.itemId);
            }
        }

        synchronized (cartItems) {
            for (String id : removeIds) {
                MDCartItem item = findItemById(id);
                removeItem(item);
            }
        }
    }

    /**
     * Deletes the item's cache file, removes it from the list and sends a local cart_date_updated
     * broadcast, all under the list lock. Every exception, including one caused by a null item, is
     * swallowed.
     */
    public void removeItem(MDCartItem item) {
        try {
            synchronized (cartItems) {
                deleteItemCache(item.itemId);
                cartItems.remove(item);

                Intent intent = new Intent();
                intent.setAction("cart_date_updated");
                LocalBroadcastManager.getInstance(AppState.getApplication().getApplicationContext()).sendBroadcast(intent);
            }
        } catch (Exception e) {
        }
    }

    /**
     * MDCartItem does not override equals, so this checks for the same object, not for the same
     * itemId.
     */
    public void addItemIfAbsent(MDCartItem item) {
        synchronized (cartItems) {
            if (!this.cartItems.contains(item))
                cartItems.add(item);
        }
    }

    /**
     * Writes the toJsonLegacy form to the current cart's cache path and returns whether the save
     * succeeded; any exception yields false.
     */
    public boolean saveItemCache(MDCartItem mdCartItem) {
        boolean result = false;
        try {
            JSONObject jsonObj = mdCartItem.toJsonLegacy();

            String destFile = getCartCachePath(application, mdCartItem.itemId);
            Logger.info("ExportJSONObject", "MD  ItemID : " + mdCartItem.itemId + " itemcachePath " + destFile);
            result = JsonFileReader.saveJSONToFile(destFile, jsonObj);
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * Adds an item for a JallaTor photo. photoId, photoCreateTime and lastModified are not taken
     * from the photo, so they keep the constructor defaults.
     */
    public MDCartItem addJallaTorItem(String localPath, String previewPath, Photo original) {
        MDCartItem aItem = new MDCartItem();
        aItem.itemId = MDCartItem.getItemIDByPhotoAndTime(original);
        aItem.uri = localPath;
        aItem.uriFallBack = null;
        aItem.source = Source.JallaTor;
        aItem.preview = previewPath;
        aItem.uploadInfo = new PhotoUploadInfo();
        aItem.uploadInfo.photoSource = aItem.source;
        aItem.uploadInfo.fetchedTimestamp = original.timestampFetched;
        aItem.setSize(original.width, original.height, false);
        aItem.clientOrientation = original.tag_orientation;
        aItem.fileSize = original.size;
        aItem.md5 = original.checkSum;

        // The item joins the list before its cache file is written. A failed write is only logged,
        // and the item stays in the cart.
        synchronized (cartItems) {
            cartItems.add(aItem);
            aItem.quantityRecord = 0;
            if (!saveItemCache(aItem)) {
                Logger.error("MDCart", "can't create cart item cache file with carititem:" + aItem.uri);
            }
            return aItem;
        }
    }

    public MDCartItem addPhotoItemFromSource(final String localPath, final String fallbackUri, final String previewPath, final Photo photo) {
        MDCartItem aItem = new MDCartItem();
        aItem.itemId = MDCartItem.getItemIDByPhotoAndTime(photo);
        aItem.photoId = photo.id;
        aItem.uri = localPath;
        aItem.uriFallBack = fallbackUri;
        // DropboxListAll is stored on the item as Dropbox, but uploadInfo.photoSource keeps the
        // original value, and the exporters report itemSource from uploadInfo.
        aItem.source = photo.from == Source.DropboxListAll ? Source.Dropbox : photo.from;
        aItem.preview = previewPath;
        aItem.uploadInfo = new PhotoUploadInfo();
        aItem.uploadInfo.photoSource = photo.from;
        aItem.uploadInfo.fetchedTimestamp = photo.timestampFetched;
        aItem.setSize(photo.width, photo.height, false);
        aItem.clientOrientation = photo.tag_orientation;
        aItem.photoCreateTime = photo.timestamp;
        aItem.lastModified = photo.lastmodified;
        aItem.fileSize = photo.size;
        aItem.md5 = photo.checkSum;
        aItem.norriro = photo.isNorriro;
        aItem.mimeType = photo.mimeType;

        synchronized (cartItems) {
            cartItems.add(aItem);
            aItem.quantityRecord = 0;
            if (!saveItemCache(aItem)) {
                Logger.error("MDCart", "can't create cart item cache file with carititem:" + aItem.uri);
            }
            return aItem;
        }
    }

    /**
     * Works like addPhotoItemFromSource, but without a fallback URI, norriro flag or mime type.
     */
    public MDCartItem addPhotoItemBasic(final String localPath, final String previewPath, final Photo photo) {
        MDCartItem aItem = new MDCartItem();
        aItem.itemId = MDCartItem.getItemIDByPhotoAndTime(photo);
        aItem.photoId = photo.id;
        aItem.uri = localPath;
        aItem.uriFallBack = null;
        aItem.source = photo.from == Source.DropboxListAll ? Source.Dropbox : photo.from;
        aItem.preview = previewPath;
        aItem.uploadInfo = new PhotoUploadInfo();
        aItem.uploadInfo.photoSource = photo.from;
        aItem.uploadInfo.fetchedTimestamp = photo.timestampFetched;
        aItem.setSize(photo.width, photo.height, false);
        aItem.clientOrientation = photo.tag_orientation;
        aItem.photoCreateTime = photo.timestamp;
        aItem.lastModified = photo.lastmodified;
        aItem.fileSize = photo.size;
        aItem.md5 = photo.checkSum;

        synchronized (cartItems) {
            cartItems.add(aItem);
            aItem.quantityRecord = 0;
            if (!saveItemCache(aItem)) {
                Logger.error("MDCart", "can't create cart item cache file with carititem:" + aItem.uri);
            }

            return aItem;
        }
    }

    /**
     * Writes cartVersion 5.0 and the cart id, then adds the dynamic designs, every cart item and
     * previewItem to items. Any failure, including the final re-parse, returns null rather than a
     * partial object.
     */
    public org.json.simple.JSONObject buildCartJsonWithVersion(ProductType exportType) {
        org.json.simple.JSONObject jCartRtn = new org.json.simple.JSONObject();
        try {
            jCartRtn.put("cartVersion", "5.0");
            jCartRtn.put("cartID", this.cartId);
            JSONArray jItemInfos = new JSONArray();
            // items is attached before it is filled; later adds go into the same array object.
            jCartRtn.put("items", jItemInfos);
            appendDynamicDesigns(exportType, jCartRtn, jItemInfos);

            for (MDCartItem cartitem : getItemsSnapshot()) {
                appendItemJson(jItemInfos, cartitem, exportType);
            }

            if (previewItem != null) {
                appendItemJson(jItemInfos, previewItem, exportType);
            }

            // validates that the result is well-formed JSON
            new JSONObject(org.json.simple.JSONObject.toJSONString(jCartRtn));
            return jCartRtn;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Runs only for DYNAMIC or ALL. For each ordered dynamic item with a template id and a known
     * layout, the first photo's cart item is added to items. A design keyed by the item's uid gets
     * subproduct_id and the first product of the current upsell group, plus, when there are
     * photos, one page p1 and a print map from SKU to count. org_photo_urls maps each uploaded
     * photo's guid to its preview. A photo id not found in the cart makes buildItemJson throw,
     * which ends the whole export.
     */
    public void appendDynamicDesigns(ProductType exportType, org.json.simple.JSONObject jCartRtn, JSONArray jItemInfos) {
        final String trackingTag = UpsellManager.getInstance().upsellTag;
        if (exportType == ProductType.DYNAMIC || exportType == ProductType.ALL) {
            final LinkedHashMap<String, DynamicItem> dynamicItems = DynamicItemManager.getInstance().orderedItems;
            org.json.simple.JSONObject jDesignSets = new org.json.simple.JSONObject();
            org.json.simple.JSONObject orgUrls = new org.json.simple.JSONObject();
            for (Map.Entry<String, DynamicItem> entry : dynamicItems.entrySet()) {
                DynamicItem dynamicItem = entry.getValue();

                if (dynamicItem == null || TextUtils.isEmpty(dynamicItem.templateId)) {
                    continue;
                }

                PageLayout layout = AppSettings.getInstance().findLayout(dynamicItem.templateId);
                if (layout == null)
                    continue;

                org.json.simple.JSONObject jFirstItem = null;
                if (dynamicItem.photos != null && !dynamicItem.photos.isEmpty()) {
                    jFirstItem = buildItemJson(findItemById(dynamicItem.photos.get(0).photoId));
                }
                if (jFirstItem != null) {
                    if (!TextUtils.isEmpty(trackingTag)) {
                        jFirstItem.put("source", trackingTag);
                    }
                    jItemInfos.add(jFirstItem);
                }

                org.json.simple.JSONObject jDesign = new org.json.simple.JSONObject();
                jDesign.put("subproduct_id", layout.productId);
                final MDProductFactory.ProductGroup productGroup = UpsellManager.getInstance().currentUpsell;
                if (productGroup != null) {
                    final MDProductFactory.Product product = productGroup.products.get(0);
                    if (product != null) {
                        jDesign.put("product_id", product.productId);
                        jDesign.put("variant_id", product.variantId);
                    }
                }

                final ArrayList<GalnoVio> photos = dynamicItem.photos;
                if (photos != null && !photos.isEmpty()) {
                    org.json.simple.JSONObject jPage = new org.json.simple.JSONObject();
                    jPage.put("count", dynamicItem.getQuantityFor(dynamicItem.skuKey));
                    jPage.put("template", layout.productId);
                    jPage.put("layout", dynamicItem.layoutId);
                    jPage.put("background_id", dynamicItem.backgroundId);

                    JSONArray photoJsonArray = new JSONArray();
                    for (GalnoVio photo : photos) {
                        MDCartItem cartItem = getInstance().findItemById(photo.photoId);
                        org.json.simple.JSONObject photoJson = buildItemJson(cartItem);
                        photoJson.put("slot", photo.slot);
                        photoJson.put("photo_id", photo.photoId);
                        org.json.simple.JSONObject editInfoJson = new org.json.simple.JSONObject();
                        photoJson.put("edit", editInfoJson);
                        putEditInfo(editInfoJson, photo.editMeta);
                        photoJsonArray.add(photoJson);

                        if (!TextUtils.isEmpty(cartItem.uploadInfo.guid)) {
                            orgUrls.put(cartItem.uploadInfo.guid, cartItem.preview);
                        }
                    }

                    jPage.put("photos", photoJsonArray);

                    JSONArray jsonArray = new JSONArray();
                    if (dynamicItem.captions != null && dynamicItem.captions.size() > 0) {
                        for (int i = 0; i < dynamicItem.captions.size(); i++) {
                            final DynamicCaption caption = dynamicItem.captions.get(i);
                            if (caption != null) {
                                // Set again for each caption, so the last non-null caption
                                // decides. With captions 0 and 1 where only caption 1 is valid,
                                // the final value is false.
                                jPage.put("is_text_edited", !dynamicItem.hasValidCaption(i));
                                org.json.simple.JSONObject captionInfo = new org.json.simple.JSONObject();
                                captionInfo.put("slot", caption.getSlotId());
                                captionInfo.put("color", caption.getColor());
                                captionInfo.put("font", caption.getFont());
                                captionInfo.put("face", caption.getFace());
                                captionInfo.put("align", caption.json.optString("align"));
                                captionInfo.put("str", caption.getText(false));
                                captionInfo.put("line_height", caption.getLineHeight());
                                captionInfo.put("scale", caption.getScale());
                                captionInfo.put("rotate", caption.getRotate());
                                captionInfo.put("x", caption.getX());
                                captionInfo.put("y", caption.getY());
                                captionInfo.put("w", caption.getW());
                                captionInfo.put("h", caption.getH());
                                captionInfo.put("default_h", (float) caption.json.optDouble("default_h"));
                                captionInfo.put("top_spacing", (float) caption.json.optDouble("top_spacing", 0.0));
                                jsonArray.add(captionInfo);
                            }
                        }

                        jPage.put("texts", jsonArray);
                    }

                    if (!TextUtils.isEmpty(dynamicItem.color))
                        jPage.put("bg_color", dynamicItem.color);

                    org.json.simple.JSONObject jPages = new org.json.simple.JSONObject();
                    jPages.put("p1", jPage);
                    jDesign.put("PAGES", jPages);

                    org.json.simple.JSONObject jPrint = new org.json.simple.JSONObject();
                    String skuKey = dynamicItem.skuKey;
                    jPrint.put(skuKey, dynamicItem.getQuantityFor(skuKey));
                    jDesign.put("print", jPrint);
                }
                jDesignSets.put(dynamicItem.uid, jDesign);
            }

            jCartRtn.put("design_sets", jDesignSets);
            jCartRtn.put("org_photo_urls", orgUrls);
        }
    }

    /**
     * Adds mask, journal, NordeVio and dynamic items, each block gated by exportType or ALL. The
     * first photo of each product supplies the item-level fields through buildItemJson.
     */
    public void appendItemsOfType(ProductType exportType, JSONArray jItemInfos) {
        ProductType all = ProductType.ALL;
        final String trackingTag = UpsellManager.getInstance().upsellTag;

        // Each mask item with a registered template and at least one photo becomes one entry. The
        // first photo supplies the item fields, and the single size entry under skuKey holds the
        // count, the template, every photo with its slot and edits, the caption data and the
        // colour. preview_guid comes from the cart item whose id equals the mask item's label.
        if (exportType == ProductType.MASK || exportType == all) {
            for (int i = 0; i < MaskManager.getInstance().maskItems.size(); i++) {
                MaskItem item = MaskManager.getInstance().maskItems.get(i);
                if (item == null)
                    continue;

                MaskTemplate template = TemplateRegistry.getMaskTemplate(item.templateId);
                if (template == null)
                    continue;

                org.json.simple.JSONObject jItem = null;
                final ArrayList<MaskPhoto> photos = item.photos;

                if (photos != null && !photos.isEmpty()) {
                    MDCartItem firstItem = findItemById(photos.get(0).photoId);

                    //original image info
                    jItem = buildItemJson(firstItem);

                    org.json.simple.JSONObject jItemContent = new org.json.simple.JSONObject();
                    jItemContent.put("count", item.getQuantity(item.skuKey));
                    jItemContent.put("template_name", template.id);

                    JSONArray jsonArray = new JSONArray();
                    for (MaskPhoto photo : photos) {
                        MDCartItem cartItem = getInstance().findItemById(photo.photoId);
                        org.json.simple.JSONObject photoJson = buildItemJson(cartItem);
                        photoJson.put("slot_id", photo.slot);
                        putEditInfo(photoJson, photo.editMeta);
                        jsonArray.add(photoJson);
                    }
                    jItemContent.put("photos", jsonArray);

                    MaskCaption caption = item.getFirstCaption();
                    if (caption != null) {
                        jItemContent.put("caption", caption.getText(false));
                        jItemContent.put("is_text_edited", !item.isCaptionMissing());
                        jItemContent.put("color", caption.getColor());
                        jItemContent.put("font", caption.getFont());
                        jItemContent.put("face", caption.getFace());
                        jItemContent.put("align", caption.json.optString("align"));

                        org.json.simple.JSONObject captionSlot = new org.json.simple.JSONObject();
                        captionSlot.put("line_height", caption.getLineHeight());
                        captionSlot.put("scale", caption.getScale());
                        captionSlot.put("rotate", caption.getRotate());
                        captionSlot.put("x", caption.getX());
                        captionSlot.put("y", caption.getY());
                        captionSlot.put("w", caption.getW());
                        captionSlot.put("h", caption.getH());
                        captionSlot.put("default_h", (float) caption.json.optDouble("default_h"));
                        captionSlot.put("top_spacing", (float) caption.json.optDouble("top_spacing", 0.0));
                        jItemContent.put("text_slot", captionSlot);
                    }

                    if (!TextUtils.isEmpty(item.color))
                        jItemContent.put("bg_color", item.color);

                    org.json.simple.JSONObject jSizeInfo = new org.json.simple.JSONObject();
                    jSizeInfo.put(item.skuKey, jItemContent);
                    jItem.put("sizes", jSizeInfo);
                    MDCartItem previewItem = getInstance().findItemById(item.label);
                    if (previewItem != null && previewItem.uploadInfo != null && !TextUtils.isEmpty(previewItem.uploadInfo.guid)) {
                        jItem.put("preview_guid", previewItem.uploadInfo.guid);
                    }
                }

                if (jItem != null) {
                    if (!TextUtils.isEmpty(trackingTag)) {
                        jItem.put("source", trackingTag);
                    }

                    jItemInfos.add(jItem);
                }
            }
        }

        if (exportType == ProductType.JOURNAL || exportType == all) {
            // The list is raw, and each element is cast to JournalItem.
            ArrayList list = CartCacheManager.getInstance().journals;
            for (int i = 0; i < list.size(); i++) {
                JournalItem item = (JournalItem) list.get(i);
                if (item == null)
                    continue;

                HashMap<String, JournalSlot> jotTemplates = journal.TemplateRegistry.templates;
                JournalSlot template = journal.TemplateRegistry.getTemplate(item.getTemplate().id);
                if (template == null)
                    continue;

                org.json.simple.JSONObject jItem = null;
                final ArrayList<JournalPhoto> photos = item.photos;

                if (photos != null && !photos.isEmpty()) {
                    MDCartItem firstItem = findItemById(photos.get(0).photoId);

                    //original image info
                    jItem = buildItemJson(firstItem);

                    org.json.simple.JSONObject jsonContent = new org.json.simple.JSONObject();
                    jsonContent.put("count", item.quantity);
                    jsonContent.put("template_name", template.id);
                    // Journal items carry only the first photo's edit values, placed flat in the
                    // size entry.
                    putEditInfo(jsonContent, photos.get(0).editMeta);

                    // An exception in this block is printed, and the size entry keeps its count,
                    // template name and edits. template_name is rewritten here from the item's own
                    // template.
                    try {
                        jsonContent.put("template_name", item.getTemplate().id);

                        JournalCaption caption = item.getCaption();
                        if (caption != null) {
                            // An editable caption is sent as empty text with is_text_edited false;
                            // a non-editable one sends its text with true.
                            jsonContent.put("caption", item.isEditable() ? "" : caption.getText());
                            jsonContent.put("is_text_edited", !item.isEditable());
                            jsonContent.put("caption_color", caption.json.optString("color"));
                            jsonContent.put("caption_font", caption.getFont().name());
                            jsonContent.put("caption_align", MDBaseCaption.BaseCaptionAlign.fromString(caption.json.optString("align")).value);
                        }

                        if (!TextUtils.isEmpty(item.color))
                            jsonContent.put("color", item.color);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    org.json.simple.JSONObject jSizeInfo = new org.json.simple.JSONObject();
                    jSizeInfo.put(item.skuKey, jsonContent);
                    jItem.put("sizes", jSizeInfo);

                    MDCartItem previewItem = getInstance().findItemById(item.label);
                    if (previewItem != null && previewItem.uploadInfo != null && !TextUtils.isEmpty(previewItem.uploadInfo.guid)) {
                        jItem.put("preview_guid", previewItem.uploadInfo.guid);
                    }
                }

                if (jItem != null) {
                    if (!TextUtils.isEmpty(trackingTag)) {
                        jItem.put("source", trackingTag);
                    }

                    jItemInfos.add(jItem);
                }
            }
        }

        if (exportType == ProductType.NORDEVIO || exportType == all) {
            for (int i = 0; i < NordeVioCache.getInstance().items.size(); i++) {
                NordeVioItem item = NordeVioCache.getInstance().items.get(i);
                if (item == null)
                    continue;

                // Each NordeVio item is built in its own try, so one failure drops only that
                // item.
                try {
                    final NordeVioRepository repo = NordeVioRepository.getInstance();
                    NordeVioTemplate tmpl = repo.getTemplate(item.template);

                    org.json.simple.JSONObject jItemj = buildNordeVioJson(tmpl, item);
                    if (jItemj != null) {
                        if (!TextUtils.isEmpty(trackingTag)) {
                            jItemj.put("source", trackingTag);
                        }

                        jItemInfos.add(jItemj);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        if (exportType == ProductType.DYNAMIC || exportType == all) {
            final LinkedHashMap<String, DynamicItem> dynamicItems = DynamicItemManager.getInstance().orderedItems;
            for (Map.Entry<String, DynamicItem> itemEntry : dynamicItems.entrySet()) {
                DynamicItem dyIem = itemEntry.getValue();
                if (dyIem == null || TextUtils.isEmpty(dyIem.templateId)) {
                    return;
                }

                PageLayout layout = AppSettings.getInstance().findLayout(dyIem.templateId);
                // Falls back to the layout carried by the item when the settings do not know the
                // template.
                if (layout == null)
                    layout = dyIem.layout;
                if (layout == null)
                    continue;

                LayoutTemplate layTem = layout.findLayoutByName(dyIem.layoutId);

                org.json.simple.JSONObject jItem = null;
                ArrayList<GalnoVio> photos = dyIem.photos;
                org.json.simple.JSONObject dynamicProperties = null;
                // Properties that fail to parse are printed and treated as absent.
                if (!TextUtils.isEmpty(dyIem.properties)) {
                    try {
                        dynamicProperties = (org.json.simple.JSONObject) new JSONParser().parse(dyIem.properties, (ContainerFactory) null);
                    } catch (ParseException exp) {
                        exp.printStackTrace();
                    }
                }
                // && binds tighter than ||, so this is true when there are photos, when the layout
                // has no photo slots, or when properties parsed. Example: no photos, two slots and
                // no properties gives false, and the item entry is skipped, though the slot
                // configs below still run.
                boolean hasPhoto = photos != null && !photos.isEmpty() || layTem.photoSlots.size() <= 0 || dynamicProperties != null;
                if (hasPhoto) {
                    // With photo slots and no properties, the first listed photo's cart item is
                    // used; otherwise the dynamic item chooses one through getFirstCartItem.
                    MDCartItem firstItem = layTem.photoSlots.size() > 0 && dynamicProperties == null ? findItemById(photos.get(0).photoId) : dyIem.getFirstCartItem();
                    jItem = buildItemJson(firstItem);
                    jItem.put("tag_item_uid", dyIem.uid);
                }

                if (jItem != null) {
                    org.json.simple.JSONObject jSizeInfo = new org.json.simple.JSONObject();
                    jSizeInfo.put("count", dyIem.getQuantityFor(dyIem.skuKey));
                    jSizeInfo.put("accessory_id", layout.previewUrl);
                    jSizeInfo.put("product_id", layout.thumbnailUrl);
                    jSizeInfo.put("template_name", layout.productId);
                    // For pageType 3, the name joins productId and description with a dot, so P1
                    // and gold give P1.gold. Other page types use productId alone.
                    jSizeInfo.put("universal_template_name", layout.pageType == 3 ? String.format("%s.%s", layout.productId, layout.description) : layout.productId);
                    jSizeInfo.put("layout_id", dyIem.layoutId);
                    jSizeInfo.put("background_id", dyIem.backgroundId);

                    // Takes the first value in the candidates map's iteration order.
                    if (dyIem.candidates != null && !dyIem.candidates.isEmpty()) {
                        ArrayList<String> list = new ArrayList<>(dyIem.candidates.values());
                        String value = list.get(0);
                        jSizeInfo.put("candidate_selection", value);
                    }

                    if (dynamicProperties != null) {
                        jSizeInfo.put("properties", dynamicProperties);
                    }

                    JSONArray jsonArray = new JSONArray();
                    org.json.simple.JSONObject photoSlot = new org.json.simple.JSONObject();

                    // A layout without photo slots sends one photo entry from getFirstCartItem and
                    // marks that item filtered. buildCartJson calls appendItemJson after this
                    // method, so the item is not exported a second time as a plain photo.
                    if (layTem.photoSlots.size() <= 0) {
                        MDCartItem cartItem = dyIem.getFirstCartItem();
                        org.json.simple.JSONObject photoJson = buildItemJson(cartItem);
                        cartItem.filtered = true;
                        jsonArray.add(photoJson);
                    } else {
                        ArrayList<PhotoSlot> slots = dyIem.photoSlots;
                        for (GalnoVio photo : photos) {
                            MDCartItem cartItem = getInstance().findItemById(photo.photoId);
                            org.json.simple.JSONObject photoJson = buildItemJson(cartItem);
                            photoJson.put("slot_id", photo.slot);
                            photoJson.put("isNorriroPhoto", cartItem.norriro);
                            putEditInfo(photoJson, photo.editMeta);

                            // The layout slot is the first one in dyIem.photoSlots that
                            // FilterFunction accepts for this photo. layout_data then maps the
                            // slot name to its x, y, w and h.
                            PhotoSlot slot = CollectionsKt.firstOrNull(slots, new FilterFunction(photo, 0));
                            if (slot != null) {
                                org.json.simple.JSONObject slotJson = new org.json.simple.JSONObject();
                                slotJson.put("x", slot.x);
                                slotJson.put("y", slot.y);
                                slotJson.put("w", slot.w);
                                slotJson.put("h", slot.h);
                                photoSlot.put(slot.name, slotJson);
                            }

                            jsonArray.add(photoJson);
                        }
                    }

                    jSizeInfo.put("photos", jsonArray);
                    jSizeInfo.put("layout_data", photoSlot);

                    // The first caption's fields also go at the top level of the size entry. The
                    // texts array below repeats every caption together with its slot_id.
                    DynamicCaption caption = dyIem.getFirstCaption();
                    if (caption != null) {
                        putCaptionInfo(caption, dyIem, jSizeInfo, 0);
                    }

                    final ArrayList<DynamicCaption> captions = dyIem.captions;
                    JSONArray jTexts = new JSONArray();
                    if (captions != null && captions.size() > 0) {
                        for (int i = 0; i < captions.size(); i++) {
                            org.json.simple.JSONObject captionInfo = new org.json.simple.JSONObject();
                            putCaptionInfo(captions.get(i), dyIem, captionInfo, i);
                            captionInfo.put("slot_id", captions.get(i).getSlotId());
                            jTexts.add(captionInfo);
                        }
                    }
                    jSizeInfo.put("texts", jTexts);

                    if (!TextUtils.isEmpty(dyIem.color)) {
                        jSizeInfo.put("bg_color", dyIem.color);
                        jSizeInfo.put("color", dyIem.color);
                    }

                    if (!TextUtils.isEmpty(dyIem.pngSlotColor))
                        jSizeInfo.put("png_slot_color", dyIem.pngSlotColor);

                    org.json.simple.JSONObject jSizes = new org.json.simple.JSONObject();
                    jSizes.put(dyIem.skuKey, jSizeInfo);
                    jItem.put("sizes", jSizes);

                    // preview_guid comes from the cart item whose id is the dynamic item's
                    // extraId.
                    MDCartItem aItem = getInstance().findItemById(dyIem.extraId);
                    if (aItem != null && aItem.uploadInfo != null && !TextUtils.isEmpty(aItem.uploadInfo.guid)) {
                        jItem.put("preview_guid", aItem.uploadInfo.guid);
                    }
                }

                if (jItem != null) {
                    if (!TextUtils.isEmpty(trackingTag)) {
                        jItem.put("source", trackingTag);
                    }

                    jItemInfos.add(jItem);

                    // Each upsell adds a minimal entry with the same count under the upsell's SKU,
                    // sharing the main entry's guid when it has one.
                    final ArrayList<DynamicUpsell> upsells = dyIem.upsells;
                    if (upsells != null && !upsells.isEmpty()) {
                        for (final DynamicUpsell upsell : dyIem.upsells) {
                            org.json.simple.JSONObject jItemupsell = new org.json.simple.JSONObject();
                            org.json.simple.JSONObject jSizes = new org.json.simple.JSONObject();
                            org.json.simple.JSONObject jSizeInfo = new org.json.simple.JSONObject();
                            jSizeInfo.put("count", dyIem.getQuantityFor(dyIem.skuKey));
                            jSizes.put(upsell.skuKey, jSizeInfo);
                            jItemupsell.put("sizes", jSizes);
                            if (jItem.containsKey("guid"))
                                jItemupsell.put("guid", jItem.get("guid"));
                            jItemInfos.add(jItemupsell);
                        }
                    }
                }

                // Each slot config adds one more entry per slot listed for this layout, sized
                // under the config's label. is_horizontal compares frame width times slot w with
                // frame height times slot h. For example, a 100 by 200 frame and a 0.5 by 0.2 slot
                // give 50 against 40, so 1.
                if (layout.slotConfigs != null && !layout.slotConfigs.isEmpty()) {
                    for (PhotoSlotConfig slotConfig : layout.slotConfigs) {
                        for (String slot : slotConfig.photoSlots.get(dyIem.layoutId)) {
                            final PageLayout pageLayout = layout;
                            final LayoutTemplate layoutTemplate = pageLayout.findLayoutByName(dyIem.layoutId);
                            final TemplateElement frame = pageLayout.findOverlay(layoutTemplate.getOverlay());
                            final PhotoSlot photoSlot = pageLayout.findLayoutByName(dyIem.layoutId).findPhotoSlot(slot);
                            int isHorizontal = (frame.width * photoSlot.w) > (frame.height * photoSlot.h) ? 1 : 0;
                            final GalnoVio photo = dyIem.findPhotoBySlot(slot);
                            final int quantity = dyIem.getQuantityFor(dyIem.skuKey);
                            org.json.simple.JSONObject sizes = new org.json.simple.JSONObject();
                            org.json.simple.JSONObject jsonObject = new org.json.simple.JSONObject();
                            jsonObject.put("count", quantity);
                            putEditInfo(jsonObject, photo.editMeta);
                            jsonObject.put("is_horizontal", isHorizontal);
                            sizes.put(slotConfig.label, jsonObject);

                            org.json.simple.JSONObject jItemj = new org.json.simple.JSONObject();
                            MDCartItem cartItem = getInstance().findItemById(photo.photoId);
                            jItemj.put("sizes", sizes);
                            jItemj.put("itemID", cartItem.itemId);
                            jItemj.put("itemUploadTime", cartItem.uploadInfo.uploadTime);
                            if (!TextUtils.isEmpty(cartItem.uploadInfo.guid)) {
                                jItemj.put("guid", cartItem.uploadInfo.guid);
                            }
                            jItemj.put("photoCreateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(cartItem.photoCreateTime)));
                            if (cartItem.clientOrientation >= 0) {
                                // rotation degrees to EXIF orientation
                                if (cartItem.clientOrientation == 0) {
                                    cartItem.clientOrientation = 1;
                                } else if (cartItem.clientOrientation == 90) {
                                    cartItem.clientOrientation = 6;
                                } else if (cartItem.clientOrientation == 180) {
                                    cartItem.clientOrientation = 3;
                                } else if (cartItem.clientOrientation == 270) {
                                    cartItem.clientOrientation = 8;
                                }
                                if (cartItem.clientOrientation < 10)
                                    jItemj.put("client_ori", cartItem.clientOrientation);
                            }
                            if (cartItem.fileSize != null) {
                                jItemj.put("file_size", cartItem.fileSize);
                            }
                            if (cartItem.md5 != null) {
                                jItemj.put("md5", cartItem.md5);
                            }

                            if (!TextUtils.isEmpty(cartItem.cartIndex)) {
                                jItemj.put("cartIdx", cartItem.cartIndex);
                            }
                            int kPhotoSourceCount[] = new int[Source.values().length];
                            Source photoSource = cartItem.uploadInfo.photoSource;
                            ++kPhotoSourceCount[photoSource.ordinal() - Source.Local.ordinal()];
                            jItemj.put("itemSource", photoSource.name().toLowerCase());

                            if (!TextUtils.isEmpty(UpsellManager.getInstance().upsellTag)) {
                                jItemj.put("source", UpsellManager.getInstance().upsellTag);
                            }

                            jItemInfos.add(jItemj);
                        }
                    }
                }
            }
        }
    }

    /**
     * Writes the caption's text, flags and style into jSizeInfo, plus a text_slot geometry object.
     * The font id extras go in only when getFontId is non-empty. A base scale that is positive and
     * not 1 replaces scale: 0.8 is written as 0.8, while 1 or 0 keeps the value from getScale.
     */
    public static void putCaptionInfo(DynamicCaption caption, DynamicItem dyIem, org.json.simple.JSONObject jSizeInfo, int textIndex) {
        if (caption != null) {
            jSizeInfo.put("caption", caption.getText(false));
            jSizeInfo.put("is_text_edited", !dyIem.hasValidCaption(textIndex));
            jSizeInfo.put("color", caption.getColor());
            jSizeInfo.put("align", caption.json.optString("align"));
            jSizeInfo.put("font", caption.getFont());
            jSizeInfo.put("face", caption.getFace());

            final String realscriptFontId = caption.getFontId();
            if (!TextUtils.isEmpty(realscriptFontId)) {
                jSizeInfo.put("font_id", realscriptFontId);

                jSizeInfo.put("random_seed", caption.json.optInt("rs_random_seed"));
                jSizeInfo.put("font_size", caption.json.optInt("rs_font_size"));
                jSizeInfo.put("rating_width", caption.json.optInt("rs_rating_width"));
                jSizeInfo.put("rating_height", caption.json.optInt("rs_rating_height"));
                jSizeInfo.put("realscript_line_space", (float) caption.json.optDouble("rs_line_space", 0.0));
            }

            org.json.simple.JSONObject captionSlot = new org.json.simple.JSONObject();
            captionSlot.put("line_height", caption.getLineHeight());
            captionSlot.put("scale", caption.getScale());

            float customScale = caption.getBaseScale();
            if (customScale != 1 && customScale > 0)
                captionSlot.put("scale", customScale);

            captionSlot.put("rotate", caption.getRotate());
            captionSlot.put("x", caption.getX());
            captionSlot.put("y", caption.getY());
            captionSlot.put("w", caption.getW());
            captionSlot.put("h", caption.getH());
            captionSlot.put("default_h", (float) caption.json.optDouble("default_h"));
            captionSlot.put("top_spacing", (float) caption.json.optDouble("top_spacing", 0.0));
            jSizeInfo.put("text_slot", captionSlot);
        }
    }

    /**
     * Uses the current rectangle calendar book, and a null book adds nothing. With photo items,
     * the first photo's JSON is copied into a new entry. That entry's itemID is the hash of the
     * book uuid, its sizes hold the calendar info under the option's SKU, and it gets a fixed guid
     * and the current time. The photo items are added first, then this entry. Without photo items,
     * a placeholder carrying the calendar's tracking values is added instead.
     */
    public static void appendRectangleCalendar(JSONArray jItemInfos) {
        final IxriTra.IxriTraType kType = IxriTra.IxriTraType.RectangleCalendar;
        org.json.simple.JSONObject jCurPhotoItemInfo = new org.json.simple.JSONObject();

        String bookUuid = null;
        IxriTra book;
        if (!TextUtils.isEmpty(bookUuid)) {
            book = BookManager.getInstance(kType).loadBook(bookUuid);
        } else {
            book = BookManager.getInstance(kType).currentBook;
        }

        if (book != null) {
            final JSONArray photoJsonList = book.getCartItemsJson();

            DateFormat f = new SimpleDateFormat("yyyyMMddhhmmss");
            if (photoJsonList.size() > 0) {
                org.json.simple.JSONObject photo = (org.json.simple.JSONObject) photoJsonList.get(0);
                jCurPhotoItemInfo.putAll(photo);
                jCurPhotoItemInfo.put("itemID", HashUtils.getStringHash(book.bookUuid));

                org.json.simple.JSONObject photoSizes = new org.json.simple.JSONObject();
                org.json.simple.JSONObject calendarInfo = new org.json.simple.JSONObject();

                calendarInfo.put("calendar_id", book.bookUuid);
                calendarInfo.put("count", book.printQuantity);
                calendarInfo.put("template_name", book.themeId);
                CalendarSku option = book.productOption;
                photoSizes.put(option != null ? option.skuKey : bookUuid, calendarInfo);
                jCurPhotoItemInfo.put("sizes", photoSizes);

                jCurPhotoItemInfo.put("guid", "ffffffff-ffff-ffff-ffff-ffffffffffff");
                jCurPhotoItemInfo.put("itemUploadTime", f.format(new Date()));
                if (!TextUtils.isEmpty(book.previewGuid)) {
                    jCurPhotoItemInfo.put("preview_guid", book.previewGuid);
                }

                jItemInfos.addAll(photoJsonList);
                jItemInfos.add(jCurPhotoItemInfo);
            } else {
                // placeholder item for a calendar without photo items
                org.json.simple.JSONObject dummyRectJson = new org.json.simple.JSONObject();
                dummyRectJson.put("itemID", HashUtils.getStringHash(book.bookUuid));
                dummyRectJson.put("guid", "ffffffff-ffff-ffff-ffff-ffffffffffff");
                dummyRectJson.put("itemUploadTime", f.format(new Date()));
                dummyRectJson.put("itemSource", Source.Local.name().toLowerCase());
                dummyRectJson.put("upsell_source", CalendarConfig.getInstance(kType).getUpsellSource());
                dummyRectJson.put("upsell_workflow", CalendarConfig.getInstance(kType).getUpsellWorkflow());
                org.json.simple.JSONObject photoSizes = new org.json.simple.JSONObject();
                org.json.simple.JSONObject calendarInfo = new org.json.simple.JSONObject();

                calendarInfo.put("calendar_id", book.bookUuid);
                calendarInfo.put("count", book.printQuantity);
                calendarInfo.put("template_name", book.themeId);
                CalendarSku option = book.productOption;
                photoSizes.put(option != null ? option.skuKey : bookUuid, calendarInfo);
                dummyRectJson.put("sizes", photoSizes);
                jItemInfos.add(dummyRectJson);
            }
        }
    }

    /**
     * Follows the same pattern as appendRectangleCalendar for the ValreBex book, but the copied
     * entry gets no sizes and no upload time, and the placeholder has no sizes.
     */
    public static void appendValreBex(JSONArray jItemInfos) {
        final IxriTra.IxriTraType kType = IxriTra.IxriTraType.ValreBex;
        org.json.simple.JSONObject jCurPhotoItemInfo = new org.json.simple.JSONObject();

        String bookUuid = null;
        IxriTra book;
        if (!TextUtils.isEmpty(bookUuid)) {
            book = BookManager.getInstance(kType).loadBook(bookUuid);
        } else {
            book = BookManager.getInstance(kType).currentBook;
        }
        if (book != null) {
            final JSONArray photoJsonList = book.getCartItemsJson();

            if (photoJsonList.size() > 0) {
                org.json.simple.JSONObject photo = (org.json.simple.JSONObject) photoJsonList.get(0);
                jCurPhotoItemInfo.putAll(photo);
                jCurPhotoItemInfo.put("itemID", HashUtils.getStringHash(book.bookUuid));
                jCurPhotoItemInfo.put("guid", "ffffffff-ffff-ffff-ffff-ffffffffffff");
                if (!TextUtils.isEmpty(book.previewGuid)) {
                    jCurPhotoItemInfo.put("preview_guid", book.previewGuid);
                }

                jItemInfos.addAll(photoJsonList);
                jItemInfos.add(jCurPhotoItemInfo);
            } else {
                // placeholder item for a book without photo items
                org.json.simple.JSONObject dummyRectJson = new org.json.simple.JSONObject();
                dummyRectJson.put("itemID", HashUtils.getStringHash(book.bookUuid));
                dummyRectJson.put("guid", "ffffffff-ffff-ffff-ffff-ffffffffffff");
                dummyRectJson.put("itemUploadTime", new SimpleDateFormat("yyyyMMddhhmmss").format(new Date()));
                dummyRectJson.put("itemSource", Source.Local.name().toLowerCase());
                dummyRectJson.put("upsell_source", CalendarConfig.getInstance(kType).getUpsellSource());
                dummyRectJson.put("upsell_workflow", CalendarConfig.getInstance(kType).getUpsellWorkflow());
                jItemInfos.add(dummyRectJson);
            }
        }
    }

    /**
     * Builds in this order: the typed products from appendItemsOfType; for CALENDAR or
     * INSTANT_BOOK, the book's customize JSON and its items; then the cart items of the type,
     * previewItem, and the shipping address and method. Unlike buildCartJsonWithVersion, it writes
     * no cart id or version. On any failure it opens the main launcher activity and returns what
     * was built so far.
     */
    public org.json.simple.JSONObject buildCartJson(ProductType exportType) {
        final IxriTra.IxriTraType kType = IxriTra.IxriTraType.ValreBex;
        final IxriTra.IxriTraType kRectType = IxriTra.IxriTraType.RectangleCalendar;

        org.json.simple.JSONObject jCartRtn = new org.json.simple.JSONObject();
        try {
            JSONArray jItemInfos = new JSONArray();
            jCartRtn.put("items", jItemInfos);
            appendItemsOfType(exportType, jItemInfos);

            if (exportType == ProductType.CALENDAR) {
                String bookUuid = null;
                IxriTra book;
                if (!TextUtils.isEmpty(bookUuid)) {
                    book = BookManager.getInstance(kRectType).loadBook(bookUuid);
                } else {
                    book = BookManager.getInstance(kRectType).currentBook;
                }

                if (book != null) {
                    org.json.simple.JSONObject jCalendarInfos = new org.json.simple.JSONObject();
                    JSONObject jCurCalInfo = book.toCustomizeJson();
                    jCalendarInfos.put(book.bookUuid, jCurCalInfo);
                    jCartRtn.put("calendars", jCalendarInfos);
                }
                appendRectangleCalendar(jItemInfos);
            } else if (exportType == ProductType.INSTANT_BOOK) {
                String bookUuid = null;
                IxriTra book;
                if (!TextUtils.isEmpty(bookUuid)) {
                    book = BookManager.getInstance(kType).loadBook(bookUuid);
                } else {
                    book = BookManager.getInstance(kType).currentBook;
                }

                if (book != null) {
                    org.json.simple.JSONObject jCalendarInfos = new org.json.simple.JSONObject();
                    JSONObject jCurCalInfo = book.toCustomizeJson();
                    jCalendarInfos.put(book.bookUuid, jCurCalInfo);
                    jCartRtn.put("photobooks", jCalendarInfos);
                }
                appendValreBex(jItemInfos);
            }

            // Preview-only items, and the preview item when it is one of the cart's own, are
            // skipped here; previewItem is added separately below, so its photo goes out once.
            for (MDCartItem cartItem : getItemsForType(exportType)) {
                if (cartItem.justForPreview || cartItem == previewItem)
                    continue;

                appendItemJson(jItemInfos, cartItem, exportType);
            }

            if (previewItem != null) {
                appendItemJson(jItemInfos, previewItem, exportType);
            }

            if (shippingAddressMap != null) {
                JSONObject jShippingAddress = new JSONObject(shippingAddressMap);
                jCartRtn.put("ShippingAddress", jShippingAddress);
            }

            if (!TextUtils.isEmpty(shippingMethod))
                jCartRtn.put("shippingMethod", shippingMethod);

            // validates that the result is well-formed JSON
            new JSONObject(org.json.simple.JSONObject.toJSONString(jCartRtn));
        } catch (Exception e) {
            AppUtils.launchMainLauncherActivity(AppState.getApplication());
            e.printStackTrace();
        }

        return jCartRtn;
    }

    /**
     * Emits one items entry for a cart item that has at least one product slot of the type at a
     * positive count, and nothing otherwise. Filtered items are never emitted. The entry's sizes
     * map holds one object per such slot, shaped by the export type, plus upload, orientation,
     * source and tracking fields.
     */
    public static void appendItemJson(JSONArray jItemInfos, MDCartItem cartItem, ProductType exportType) {
        if (cartItem.filtered) {
            return;
        }

        // NORMAL_PRINT also needs a positive total over the print-size quantities, even though the
        // sizes written come from slot counts. So quantities {A:0} sends nothing, even if a slot
        // has count 2.
        if (exportType == ProductType.NORMAL_PRINT) {
            int totalQuantity = 0;
            for (String key : cartItem.getCountKeys()) {
                int itemCount = cartItem.getQuantity(key);
                totalQuantity += itemCount;
            }
            if (totalQuantity == 0)
                return;
        }

        org.json.simple.JSONObject photoSlots = new org.json.simple.JSONObject();

        ArrayList<String> countKeys;
        // A null type gathers the slot keys for every upsell group's type. A key that matches two
        // groups appears twice, and its entry is simply written again.
        if (exportType == null) {
            countKeys = new ArrayList<>();
            for (MDProductFactory.ProductGroup item : UpsellManager.getInstance().getUpsellItems()) {
                ArrayList<String> keys = cartItem.getSlotKeysByType(item.productType);
                countKeys.addAll(keys);
            }
        } else {
            countKeys = cartItem.getSlotKeysByType(exportType);
        }

        for (String slot : countKeys) {
            int count = cartItem.getCount(slot);
            if (count > 0) {
                org.json.simple.JSONObject photoSlot = new org.json.simple.JSONObject();
                photoSlot.put("count", count);
                // For DRARINO slots, the count object is replaced by one holding every print
                // size's edits. Its finish, background_id and count are overwritten for each size
                // key, so they end up with the last key's values in HashMap order. A size without
                // meta throws, and the catch leaves this slot out.
                boolean isDrariNo = GarleVelHelper.isDrariNoType(slot) && (exportType == ProductType.DRARINO || exportType == ProductType.ALL);
                if (isDrariNo) {
                    try {
                        JSONObject editJson = new JSONObject();
                        JSONObject edits = new JSONObject();
                        for (String key : cartItem.getCountKeys()) {
                            editJson.put("finish", cartItem.getFinish(key));
                            editJson.put("background_id", cartItem.backgroundIds.get(key));
                            editJson.put("count", cartItem.getQuantity(key));

                            MDImageMeta editor = cartItem.getPhotoMeta(key);
                            JSONObject edit = new JSONObject();
                            edit.put("relativeZoom", editor.zoom);
                            edit.put("relativeOffsetX", editor.offsetX);
                            edit.put("relativeOffsetY", editor.offsetY);
                            edit.put("bdr", editor.frameWidth);
                            edit.put("rotate", editor.rotate);
                            edit.put("flipped", editor.flipped);
                            edit.put("flippedV", editor.flippedVertical);
                            if (editor.filterEffect == 1) {
                                edit.put("grayed", true); // B&W
                            } else {
                                edit.put("grayed", false);
                            }
                            final SizeF size = editor.size;
                            if (size != null) {
                                edit.put("frame_style", size.width > size.height ? "horizontal" : "vertical");
                            }
                            edits.put(key, edit);
                        }
                        editJson.put("edits", edits);
                        photoSlots.put(slot, editJson);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (exportType == ProductType.STAMP) {
                    final MDSelfSelbeDexCart.CardItem cardItem = MDSelfSelbeDexCart.getInstance().selectedItem;
                    JSONObject info = null;
                    try {
                        info = cardItem.toJSONObject(false);
                        final HashMap<String, String> params = UpsellTracking.getUpsellSource(UpsellManager.getInstance().upsellMode);
                        info.put("upsell_source", params.get("upsell_source"));
                        info.put("upsell_workflow", params.get("upsell_workflow"));
                        info.put("upsell_entrance", params.get("upsell_entrance"));
                        info.put("device_id", AppState.getInstallId());
                        info.put("client_version", AppState.getClientId());
                        info.put("platform", "Android");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    final org.json.JSONArray array = new org.json.JSONArray();
                    final JSONObject slt = new JSONObject();
                    try {
                        slt.put("itemID", cartItem.itemId);
                        MDCartItem item = getInstance().findItemById(cartItem.itemId);
                        slt.put("itemUploadTime", item.uploadInfo.uploadTime);
                        slt.put("guid", item.uploadInfo.guid);
                        if (item.uploadInfo.photoSource == null)
                            item.uploadInfo.photoSource = Source.Local;
                        slt.put("itemSource", item.uploadInfo.photoSource.name().toLowerCase());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    array.put(slt);

                    photoSlot.put("photos", array);
                    photoSlot.put("properties", info);
                    photoSlots.put(slot, photoSlot);
                } else if (exportType == ProductType.HOLIDAY_CARD) {
                    final MDSyleNiaCart.CardItem cardItem = MDSyleNiaCart.getInstance().getSelectedCardItem();
                    JSONObject info = null;
                    try {
                        info = cardItem.toJSONObject(false);
                        final HashMap<String, String> params = UpsellTracking.getUpsellSource(UpsellManager.getInstance().upsellMode);
                        info.put("upsell_source", params.get("upsell_source"));
                        info.put("upsell_workflow", params.get("upsell_workflow"));
                        info.put("upsell_entrance", params.get("upsell_entrance"));
                        info.put("device_id", AppState.getInstallId());
                        info.put("client_version", AppState.getClientId());
                        info.put("platform", "Android");

                        final JSONObject ret = MDSyleNiaCart.getInstance().getReturningAddressJSON();
                        if (ret != null)
                            info.put("return_address", ret);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    photoSlot.put("properties", info);

                    org.json.JSONArray array = new org.json.JSONArray();
                    JSONObject slt = new JSONObject();
                    try {
                        slt.put("itemID", cardItem.getPhotoItemId());

                        if (cardItem.getPhotoItem() == null) {
                            MDCartItem item = getInstance().findItemById(cardItem.getPhotoItemId());
                            slt.put("itemUploadTime", item.uploadInfo.uploadTime);
                            slt.put("guid", item.uploadInfo.guid);
                            if (item.uploadInfo.photoSource == null)
                                item.uploadInfo.photoSource = Source.Local;
                            slt.put("itemSource", item.uploadInfo.photoSource.name().toLowerCase());
                        } else {
                            slt.put("itemUploadTime", cardItem.getPhotoItem().uploadedCompleteTime);
                            slt.put("guid", cardItem.getPhotoItem().guid);
                            slt.put("itemSource", cardItem.getPhotoItem().getSource().name().toLowerCase());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    array.put(slt);

                    photoSlot.put("photos", array);
                    photoSlots.put(slot, photoSlot);
                } else {
                    // Other types send the slot's edit info, or putEditInfo's neutral defaults
                    // when there is none, plus frame_style from the stored size.
                    MDImageMeta info = cartItem.getEditInfo(slot);
                    putEditInfo(photoSlot, info);

                    if (info != null && info.size != null) {
                        photoSlot.put("frame_style", info.size.width > info.size.height ? "horizontal" : "vertical");
                    }

                    photoSlots.put(slot, photoSlot);
                }
            }
        }
        if (photoSlots.size() > 0) {
            org.json.simple.JSONObject jItemj = new org.json.simple.JSONObject();
            jItemInfos.add(jItemj);
            jItemj.put("sizes", photoSlots);
            jItemj.put("itemID", cartItem.itemId);

            jItemj.put("itemUploadTime", cartItem.uploadInfo.uploadTime);
            if (!TextUtils.isEmpty(cartItem.uploadInfo.guid)) {
                jItemj.put("guid", cartItem.uploadInfo.guid);
            }
            // preview_guid comes from the cart item whose id equals UpsellManager.productPath.
            MDCartItem item = getInstance().findItemById(UpsellManager.getInstance().productPath);
            if (item != null && item.uploadInfo != null && !TextUtils.isEmpty(item.uploadInfo.guid)) {
                jItemj.put("preview_guid", item.uploadInfo.guid);
            }
            jItemj.put("photoCreateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(cartItem.photoCreateTime)));
            if (cartItem.clientOrientation >= 0) {
                // rotation degrees to EXIF orientation
                if (cartItem.clientOrientation == 0) {
                    cartItem.clientOrientation = 1;
                } else if (cartItem.clientOrientation == 90) {
                    cartItem.clientOrientation = 6;
                } else if (cartItem.clientOrientation == 180) {
                    cartItem.clientOrientation = 3;
                } else if (cartItem.clientOrientation == 270) {
                    cartItem.clientOrientation = 8;
                }
                if (cartItem.clientOrientation < 10)
                    jItemj.put("client_ori", cartItem.clientOrientation);
            }
            if (cartItem.fileSize != null) {
                jItemj.put("file_size", cartItem.fileSize);
            }
            if (cartItem.md5 != null) {
                jItemj.put("md5", cartItem.md5);
            }

            if (!TextUtils.isEmpty(cartItem.cartIndex)) {
                jItemj.put("cartIdx", cartItem.cartIndex);
            }
            Source photoSource = cartItem.uploadInfo.photoSource;
            // A missing upload source is reported as local.
            jItemj.put("itemSource", (photoSource == null ? Source.Local : photoSource).name().toLowerCase());

            if (!TextUtils.isEmpty(UpsellManager.getInstance().upsellTag)) {
                jItemj.put("source", UpsellManager.getInstance().upsellTag);
            }

            jItemj.put("upsell_source", cartItem.upsellSource);
            jItemj.put("upsell_workflow", cartItem.upsellWorkflow);
            jItemj.put("upsell_entrance", cartItem.upsellEntrance);
            jItemj.put("upsell_screen_id", cartItem.upsellScreenId);
        }
    }

    /**
     * Builds the shared item fields that the product exporters use. cartItem and its
     * uploadInfo.photoSource must be non-null. Unlike appendItemJson, it adds width and height and
     * omits preview_guid and the source tag. The orientation mapping writes back into the item.
     */
    public static org.json.simple.JSONObject buildItemJson(MDCartItem cartItem) {
        org.json.simple.JSONObject jItemj = new org.json.simple.JSONObject();
        jItemj.put("itemID", cartItem.itemId);
        int width = cartItem.width, height = cartItem.height;
        jItemj.put("width", width);
        jItemj.put("height", height);

        jItemj.put("itemUploadTime", cartItem.uploadInfo.uploadTime);
        if (!TextUtils.isEmpty(cartItem.uploadInfo.guid)) {
            jItemj.put("guid", cartItem.uploadInfo.guid);
        }

        jItemj.put("photoCreateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(cartItem.photoCreateTime)));
        if (cartItem.clientOrientation >= 0) {
            // rotation degrees to EXIF orientation
            if (cartItem.clientOrientation == 0) {
                cartItem.clientOrientation = 1;
            } else if (cartItem.clientOrientation == 90) {
                cartItem.clientOrientation = 6;
            } else if (cartItem.clientOrientation == 180) {
                cartItem.clientOrientation = 3;
            } else if (cartItem.clientOrientation == 270) {
                cartItem.clientOrientation = 8;
            }
            if (cartItem.clientOrientation < 10)
                jItemj.put("client_ori", cartItem.clientOrientation);
        }
        if (cartItem.fileSize != null) {
            jItemj.put("file_size", cartItem.fileSize);
        }
        if (cartItem.md5 != null) {
            jItemj.put("md5", cartItem.md5);
        }

        if (!TextUtils.isEmpty(cartItem.cartIndex)) {
            jItemj.put("cartIdx", cartItem.cartIndex);
        }
        Source photoSource = cartItem.uploadInfo.photoSource;
        int kPhotoSourceCount[] = new int[Source.values().length];
        ++kPhotoSourceCount[photoSource.ordinal() - Source.Local.ordinal()];
        jItemj.put("itemSource", photoSource.name().toLowerCase());

        jItemj.put("upsell_source", cartItem.upsellSource);
        jItemj.put("upsell_workflow", cartItem.upsellWorkflow);
        jItemj.put("upsell_entrance", cartItem.upsellEntrance);
        jItemj.put("upsell_screen_id", cartItem.upsellScreenId);

        return jItemj;
    }

    /**
     * Returns null for a card without photos. Otherwise the first photo supplies the item fields,
     * and one size entry under skuKey lists every photo with its slot and edits. preview_guid
     * comes from the cart item whose id is the card's title.
     */
    public org.json.simple.JSONObject buildNordeVioJson(NordeVioTemplate temp, final NordeVioItem cardInfo) {
        org.json.simple.JSONObject jItem = null;
        final ArrayList<NordeVioPhoto> photos = cardInfo.photos;
        if (photos != null && !photos.isEmpty()) {
            MDCartItem firstItem = findItemById(photos.get(0).photoId);

            //original image info
            jItem = buildItemJson(firstItem);

            org.json.simple.JSONObject jItemContent = new org.json.simple.JSONObject();
            jItemContent.put("count", cardInfo.quantity);
            jItemContent.put("template_name", temp.name);

            JSONArray jsonArray = new JSONArray();
            for (NordeVioPhoto photo : photos) {
                MDCartItem cartItem = getInstance().findItemById(photo.photoId);
                org.json.simple.JSONObject photoJson = buildItemJson(cartItem);
                photoJson.put("slot_id", photo.slot);
                putEditInfo(photoJson, photo.editMeta);
                jsonArray.add(photoJson);
            }
            jItemContent.put("photos", jsonArray);

            org.json.simple.JSONObject jSizeInfo = new org.json.simple.JSONObject();
            jSizeInfo.put(cardInfo.skuKey, jItemContent);
            jItem.put("sizes", jSizeInfo);

            MDCartItem previewItem = getInstance().findItemById(cardInfo.title);
            if (previewItem != null && previewItem.uploadInfo != null && !TextUtils.isEmpty(previewItem.uploadInfo.guid)) {
                jItem.put("preview_guid", previewItem.uploadInfo.guid);
            }
        }

        return jItem;
    }

    /**
     * A null meta writes neutral values: zoom 1, no rotation, offset or flip, not grayed, border
     * 0. Only filterEffect 1 maps to grayed true; any other effect is sent as false.
     */
    public static void putEditInfo(org.json.simple.JSONObject photoSlot, MDImageMeta info) {
        if (info != null) {
            try {
                photoSlot.put("relativeZoom", info.zoom);
                photoSlot.put("rotate", info.rotate);
                photoSlot.put("relativeOffsetX", info.offsetX);
                photoSlot.put("relativeOffsetY", info.offsetY);
                photoSlot.put("flipped", info.flipped);
                photoSlot.put("flippedV", info.flippedVertical);
                if (info.filterEffect == 1) {
                    photoSlot.put("grayed", true); // B&W
                } else {
                    photoSlot.put("grayed", false);
                }
                photoSlot.put("bdr", info.frameWidth);
                Logger.info("Editor info", org.json.simple.JSONObject.toJSONString(photoSlot));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            photoSlot.put("relativeZoom", 1);
            photoSlot.put("rotate", 0);
            photoSlot.put("relativeOffsetX", 0);
            photoSlot.put("relativeOffsetY", 0);
            photoSlot.put("flipped", false);
            photoSlot.put("flippedV", false);
            photoSlot.put("grayed", false);
            photoSlot.put("bdr", 0);
        }
    }

    /**
     * Deletes depth-first: files are deleted at once, and a directory only after all its children.
     * A listFiles result of null is treated like an empty directory.
     */
    public static void recursionDeleteFile(File file) {
        if (file.isFile()) {
            file.delete();
            return;
        }
        if (file.isDirectory()) {
            File[] childFiles = file.listFiles();
            if (childFiles == null || childFiles.length == 0) {
                file.delete();
                return;
            }

            for (File childFile : childFiles) {
                recursionDeleteFile(childFile);
            }
            file.delete();
        }
    }

    /**
     * Returns the root CartItems folder, without a cart id, using the same fallback rules as
     * getCartCachePath.
     */
    public static String getCartItemsPath() {
        File filecache = AppState.getApplication().getApplicationContext().getFileStreamPath("CartItems");
        String bigDir = null;
        if (filecache != null)
            bigDir = filecache.getPath();

        if (bigDir == null || bigDir.isEmpty()) {
            if (!Environment.getExternalStorageState()
                    .equalsIgnoreCase(Environment.MEDIA_MOUNTED)
                    && FileUtils2
                    .isExternalStorageRemovable()) {
                bigDir = AppState.getApplication().getApplicationContext().getCacheDir().getPath();
            } else {
                bigDir = FileUtils2.getCacheDir(AppState.getApplication().getApplicationContext()).getPath();
            }
        }
        return bigDir;
    }
}
