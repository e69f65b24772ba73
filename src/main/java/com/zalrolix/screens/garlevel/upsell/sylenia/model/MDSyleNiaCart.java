/*
 * Keeps one process-wide cart of card items and the photos placed on them, mirrors each entry to a
 * small JSON file in a cache directory, and builds the parameter map that is posted when the cart
 * is submitted. Card items are keyed by template id and refer to photo items by item id rather
 * than by object reference. Each update method finds or creates the card for a template, changes
 * one aspect of it, adds it to the vector if it is new, rewrites its cache file and records the
 * template as last edited. Restoring works the other way: addCardItemFromJson rebuilds a card,
 * then reads that card's photo file and adds the photo too. The cart GUID, cookie, last edited
 * template id and last shipping address are stored in PreferenceStore, and toPostParams needs a
 * shipping address and a selected card to be set before it is called.
 */
package com.zalrolix.screens.garlevel.upsell.sylenia.model;

import app.ui.SpecialEffectsUtils;

import text.MessageBuilder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import text.Strings;

import com.google.android.gms.common.util.CollectionUtils;
import com.alnoro.wrenda.commonlibrary.data.BaseApplication;
import com.alnoro.wrenda.commonlibrary.tools.network.JsonUtil;
import com.zalrolix.fplib.facedetection.WDFaceResult;
import com.zalrolix.fplib.mode.WDFace;
import com.zalrolix.fplib.workflow.selectphoto.common.Photo;
import com.zalrolix.fplib.workflow.selectphoto.common.Source;
import com.zalrolix.fpuk.R;
import com.zalrolix.repository.PreferencesRepository;
import com.zalrolix.screens.garlevel.MDPhotoEditHelper;
import com.zalrolix.screens.garlevel.upsell.base.holiday.MDBaseHolidayItem;
import com.zalrolix.screens.garlevel.upsell.sylenia.template.MDSyleNiaAddressDesignTemplate;
import com.zalrolix.screens.garlevel.upsell.sylenia.template.MDSyleNiaTemplate;
import com.zalrolix.screens.garlevel.upsell.sylenia.template.MDSyleNiaTemplateManager;
import com.zalrolix.screens.garlevel.upsell.sylenia.template.MDTemplateAddressInfo;
import com.zalrolix.screens.garlevel.upsell.ink_stamp.model.MDSelfSelbeDexCart;

import app.upsell4.UpsellManager;
import app.upsell4.UpsellTracking;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.Vector;

import app.address.Address2;

import app.core3.AppState;
import app.common.PreferenceStore;

import app.security.prefs.JsonFileReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.log.HashUtils;
import app.log.Logger;

import app.colors.BitmapUtils;
import app.colors.ColorUtils;
import app.text.TextHelper;
import app.display.FileUtils2;
import net.welroto.HttpJsonClient;
import app.upload.SelectedPhoto;
import apiclient.ApiClient;
import app.holiday.network.HolidayPriceConfig;

/**
 * Reached through getInstance, so all screens share the same items, photos, address and GUID. A
 * Parcel copy carries only the GUID, the card items, the subtotal, the uploading flag and the
 * shipping address.
 */
@SuppressLint("NewApi")
public class MDSyleNiaCart implements Parcelable
{
    /**
     * Application context used to locate the cache directory for the JSON files written by
     * PhotoItem2File and cardItem2File.
     */
    private BaseApplication context;
    private String guid;// 系统的Guid
    /**
     * Card items in insertion order. The find-or-create methods look up by template id before
     * adding, so they keep at most one card per template; addCardItem relies on contains and
     * therefore on the item's equals.
     */
    private Vector<CardItem> items;
    /**
     * Photos referenced by CardItem.photoItemId. A card resolves its photo by searching this list
     * each time, so removing a photo from here makes getPhotoItem return null even if the card
     * still holds the id.
     */
    private Vector<PhotoItem> photoItems;
    /**
     * Stays null until putShippingAddress is called; toPostParams reads it without a null check,
     * and getAddressObj returns null for a null or empty map.
     */
    private HashMap<String, String> shippingAddress;// 购物车的收货地址
    private double subTotalOrg;// original price without discount price
    /**
     * previewBitmapPath caches where convertPreviewBitmapToFile wrote the current preview;
     * setPreviewBitmap resets it to null so the next conversion writes the new bitmap.
     */
    private Bitmap previewBitmap = null;
    private String previewBitmapPath = null;

    /**
     * volatile so that the double-checked locking in getInstance never hands out a reference to a
     * cart whose construction is not yet visible to the reading thread.
     */
    private static volatile MDSyleNiaCart _cart = null;
    /**
     * Written as the first int of the parcel; the Parcel constructor reads it and discards it.
     */
    public static final int VERSION = 1;

    /**
     * Shipping levels; shipping_service_level starts at the standard one and toPostParams sends
     * the chosen number as a decimal string.
     */
    static public int kStandardShipping = 1;
    static public int kExpeditedShipping = 2;
    static public int kOvernightShipping = 3;
    static public String kOverlayDialogPrompted = "kOverlayDialogPrompted";

    // cart的商品缓存目录
    static public String cartCacheSubFolder = "/SyleNiaItems/";

    // 收货地址表中对应的字段
    private static String kShipAddrFirstName = "first_name";
    /**
     * These keys, together with first_name above, are looked up in shippingAddress; toPostParams
     * reads the name, street, city, county, state and zip keys, while phone and referredFromId are
     * read only by getAddressObj.
     */
    private static String kShipAddrLastName = "last_name";
    private static String kShipAddrAddr1 = "addr1";
    private static String kShipAddrAddr2 = "addr2";
    private static String kShipAddrAddr3 = "addr3";
    private static String kShipAddrCity = "city";
    private static String kShipAddrState = "state";
    private static String kShipAddrCounty = "county";
    private static String kShipAddrZip = "zip";
    private static String kShipAddrPhone = "phone";
    private static String kShipAddrKnownFrom = "referredFromId";

    // 当前购物车对应的cookie
    private String cart_cookie;

    // 编辑模式,进入详细编辑界面编辑某个商品，当前选中的商品
    private CardItem selectedCardItem = null;

    /**
     * lastEditTemplateId is mirrored into preferences by setLastEditTemplateId and restored at
     * construction; lastEditRATemplateId lives only in memory.
     */
    private String lastEditTemplateId;//当前用于编辑的item
    private String lastEditRATemplateId;//当前编辑返回地址的item

    /**
     * Among the methods here, only the Parcel constructor and writeToParcel read or write this
     * flag.
     */
    private boolean uploading = false;
    private int shipping_service_level = kStandardShipping;
    /**
     * The constructor replaces this default with HttpJsonClient.getVersionName().
     */
    private String versionName = "1.0";
    // 是否使用礼品卡
    private boolean applyGiftCard = true;

    /**
     * Held as a private copy made by putReturningAddressJSON. While it is non-null, cardItem2File
     * stores the template manager's cached address under addressInfo and toPostParams attaches it
     * to the card as RA.
     */
    private JSONObject returningAddressJSON;

    /**
     * 重置所有图片的上传状态
     */
    public static void clearCartiItemUploadStatus()
    {
        // Iterates the copy returned by getPhotoItems, so photos added meanwhile do not disturb
        // the loop; the PhotoItem objects themselves are the cart's own, so resetting them changes
        // the cart.
        List<PhotoItem> photoList = MDSyleNiaCart.getInstance().getPhotoItems();
        for (PhotoItem photoItem : photoList)
        {
            // ResetStatus clears progress, the completed flag, dimensions, server file name, guid,
            // size and checksum, which makes toUploadPhoto report the photo as not uploaded.
            photoItem.ResetStatus();
        }
    }

    /**
     * 根据选择的图片以及当前系统时间生成唯一的itemID
     *
     * @param photoId
     * @return
     */
    public static String getItemIDByPhotoAndTime(String photoId)
    {
        // The key is the photo id followed by the current time in milliseconds, then hashed, so
        // choosing the same photo at two different milliseconds yields two different item ids.
        String key = MessageBuilder.newBuilder(photoId).append(System.currentTimeMillis()).toString();
        return HashUtils.getStringHash(key);
    }

    /**
     * 获取一份新的guid
     *
     * @param listener
     */
    public static void resetAndRecreateCartGUID(final OnCartCreatedListener listener)
    {
        // Reset the current guid
        MDSyleNiaCart.getInstance().resetCartGUID();
        // Revert the upload status for cardItem
        clearCartiItemUploadStatus(); // This is for generated a new guid

        // Regenerate a guid and revert the items upload status
        String tempGuid = UUID.randomUUID().toString().toUpperCase(Locale.getDefault());
        // The new GUID is a random UUID in upper case, stored with a placeholder cookie;
        // setCartGUID persists both to preferences before the upload states are cleared again.
        MDSyleNiaCart.getInstance().setCartGUID(tempGuid, "temp_cart_cookie");
        clearCartiItemUploadStatus(); // This is for generated a new guid
        // The listener is optional, and this path only ever calls onSuccess because nothing in it
        // reports a failure.
        if (listener != null)
        {
            listener.onSuccess();
        }
    }

    public CardItem getSelectedCardItem()
    {
        return selectedCardItem;
    }

    public void setSelectedCardItem(CardItem selectedCardItem)
    {
        this.selectedCardItem = selectedCardItem;
    }

    /**
     * Leaves selectedCardItem null when no card has this template id, which toPostParams would
     * then dereference.
     */
    public void setSelectedCardItem(String templateId)
    {
        this.selectedCardItem = getItemByTemplateID(templateId);
    }

    public String getLastEditTemplateId()
    {
        return lastEditTemplateId;
    }

    public String getLastEditRATemplateId()
    {
        return lastEditRATemplateId;
    }

    /**
     * 重置选中的节点，设置为空
     */
    public void resetSelectedItem()
    {
        // Clears the in-memory last edited id only; unlike resetLastEditTemplateId it leaves the
        // preference copy, so a cart rebuilt later restores the old id.
        selectedCardItem = null;
        lastEditTemplateId = "";
    }

    public int getShippingServiceLevel()
    {
        return shipping_service_level;
    }

    public void setShippingServiceLevel(int shipping_service_level)
    {
        this.shipping_service_level = shipping_service_level;
    }

    /**
     * Double-checked locking: the unsynchronized check avoids locking on every call, and the
     * second check inside the lock stops two threads from both building a cart. After clear() the
     * next call builds a fresh cart.
     */
    public static MDSyleNiaCart getInstance()
    {
        if (_cart == null)
        {
            synchronized (MDSyleNiaCart.class)
            {
                if (_cart == null)
                {
                    _cart = new MDSyleNiaCart(AppState.getApplication());
                }
            }
        }
        return _cart;
    }

    /**
     * Private so that carts are made only by getInstance or from a Parcel; getInstance passes the
     * application from AppState.
     */
    private MDSyleNiaCart(BaseApplication context)
    {
        this.context = context;
        // The GUID and last edited template id come back from preferences, but no cache files are
        // read here, so items and photos start empty until the add and update methods fill them.
        restoreCartGUID();
        items = new Vector<CardItem>();
        photoItems = new Vector<PhotoItem>();

        versionName = HttpJsonClient.getVersionName();
    }

    public interface OnCartCreatedListener
    {
        void onSuccess();

        void onFailed();
    }

    /**
     * Only drops the static reference; the old instance keeps its items and its cache files stay
     * on disk, and any caller still holding it keeps using that old object.
     */
    public void clear()
    {
        _cart = null;
    }

    /**
     * 去掉首尾的换行符，并将换行符替换为\\n
     *
     * @param str
     * @return
     */
    public static String filterText(String str)
    {
        // Null and empty input both yield an empty string, so the result is never null.
        if (TextUtils.isEmpty(str))
        {
            return "";
        }
        String strTrimmed = str.trim();
        // 去掉结尾的换行符
        while (strTrimmed.endsWith("\n"))
        {
            strTrimmed = strTrimmed.substring(0, strTrimmed.length() - 1);
        }
        // 去掉开头的换行符
        while (strTrimmed.startsWith("\n"))
        {
            strTrimmed = strTrimmed.substring(1);
        }
        // Each inner line break becomes the two characters backslash and n; for example "
        // Hi\nthere " trims to "Hi\nthere" and is returned as "Hi\\nthere".
        strTrimmed = strTrimmed.replace("\n", "\\n");
        return strTrimmed;
    }

    /**
     * Builds a string map from a JSON object, skipping keys whose value is JSONObject.NULL.
     */
    private HashMap<String, String> toMap(JSONObject jsonObj) throws JSONException
    {
        HashMap<String, String> map = new HashMap<String, String>();

        Iterator<String> keysItr = jsonObj.keys();
        while (keysItr.hasNext())
        {
            String key = keysItr.next();
            if (jsonObj.get(key) != JSONObject.NULL)
            {
                // Each value is cast to String, so a number or nested object throws
                // ClassCastException out of the method.
                map.put(key, (String) jsonObj.get(key));
            }
        }

        return map;
    }

    /**
     * 购物车中是否有明信片商品
     *
     * @return
     */
    public boolean HasSyleNia()
    {
        // Reads the shared instance rather than this object and sums the quantity of every card.
        List<CardItem> cartItems = MDSyleNiaCart.getInstance().getItems();

        int total = 0;
        for (int i = 0; i < cartItems.size(); i++)
        {
            total += cartItems.get(i).getQuantity();
        }

        // True only when there is at least one card and the summed quantity is non-zero; two cards
        // with quantity 0 each give false.
        return cartItems.size() != 0 && total != 0;
    }

    /**
     * 将Photoitem中的内容保存到json中
     *
     * @param photo
     * @return
     */
    public boolean PhotoItem2File(PhotoItem photo)
    {
        // With caching turned off nothing is written and the method reports false, the same result
        // as a failed write.
        if (!MDCardCacheManager.getInstance().enableCache())
        {
            return false;
        }
        try
        {
            JSONObject jobj = new JSONObject();
            jobj.put("itemID", photo.itemID);
            jobj.put("itemName", photo.itemName);
            // cartIdx must be non-null, or the exception is caught and false is returned; an index
            // of one character or less is not written.
            if (photo.cartIdx.length() > 1)
            {
                jobj.put("CartIdx", photo.cartIdx);
            }
            jobj.put("itemUploadTime", photo.uploadedCompleteTime);
            jobj.put("selectPhotoTime", photo.selectPhotoTime);
            // Timestamps are stored as strings; addPhotoItemFromJson and the JSON constructor turn
            // them back into longs with TextHelper.stringToLong.
            jobj.put("timestampForUpload", String.valueOf(photo.timestampForUpload));
            jobj.put("timestampForDownload", String.valueOf(photo.timestampForDownload));

            // Stored as the string "true" or "false"; readers use JsonUtil.optBoolean and honour
            // it only when the recorded upload time is at most 14 days old.
            jobj.put("uploadCompleted", String.valueOf(photo.uploadCompleted));

            Date dt = new Date(photo.timestampCreated);
            // Formatted as yyyy-MM-dd HH:mm:ss in the default locale, the same pattern the readers
            // parse to restore timestampCreated.
            jobj.put("photoCreateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(dt));

            if (photo.imageSize != null)
            {
                jobj.put("file_size", photo.imageSize);
            }
            if (photo.imageCheckSum != null)
            {
                jobj.put("md5", photo.imageCheckSum);
            }
            // Source is stored by enum name, with Local for a null source; readers accept either a
            // name or an ordinal.
            if (photo.source != null)
            {
                jobj.put("kCartPhotoSource", photo.source.name());
            } else
            {
                jobj.put("kCartPhotoSource", Source.Local.name());
            }

            jobj.put("uri", photo.uri);
            jobj.put("uriFallBack", photo.uriFallBack);
            jobj.put("preview", photo.preview);
            jobj.put("imageWidth", photo.imageWidth);
            jobj.put("imageHeight", photo.imageHeight);
            jobj.put("photoid", photo.photoid);
            jobj.put("fileNameFromServer", photo.fileNameFromServer);
            jobj.put("guid", photo.guid);

            // One file per photo, named by item id with the .psl suffix; any exception while
            // building or saving gives false.
            return JsonFileReader.saveJSONToFile(getPhotoItemCachePath(context, photo.itemID), jobj);
        } catch (Exception e)
        {
            return false;
        }
    }

    /**
     * 添加明信片商城商品到购物车列表中
     *
     * @param item
     * @return
     */
    public boolean addCardItem(CardItem item)
    {
        // An item equal to one already present is not added again and false is returned.
        if (items.contains(item))
        {
            return false;
        }
        synchronized (items)
        {
            return items.add(item);
        }
    }

    /**
     * 将明信片商品缓存本地
     *
     * @param item
     * @return
     */
    public boolean cardItem2File(CardItem item)
    {
        // Passes no text image data, so the JSON written by this overload has no imageData entry.
        return cardItem2File(item, null);
    }

    /**
     * 将cardItem中的数据保存到json中
     *
     * @param carditem
     * @return
     */
    private boolean cardItem2File(CardItem carditem, String textImageStr)
    {
        // Serializes the card's edit metadata, quantity, die cut, text layout and photo reference;
        // the photo itself goes to its own file through PhotoItem2File.
        if (!MDCardCacheManager.getInstance().enableCache())
        {
            return false;
        }
        try
        {
            JSONObject jobj = new JSONObject();
            JSONObject editInfo = new JSONObject();
            MDPhotoEditHelper.MDImageMeta photoMeta = carditem.getEditInfo();
            // editInfo is written only when the card has edit metadata; frameWidth is stored under
            // the key bdr.
            if (photoMeta != null)
            {
                editInfo.put("relativeZoom", photoMeta.zoom);
                editInfo.put("rotate", photoMeta.rotate);
                editInfo.put("relativeOffsetX", photoMeta.offsetX);
                editInfo.put("relativeOffsetY", photoMeta.offsetY);
                editInfo.put("flipped", photoMeta.flipped);
                editInfo.put("filterEffect", photoMeta.filterEffect);
                editInfo.put("bdr", photoMeta.frameWidth);
                jobj.put("editInfo", editInfo);
            }

            jobj.put("count", carditem.getQuantity());
            jobj.put("dieCutId", carditem.getDieCutId());
            jobj.put("templateId", carditem.getTemplateId());
            jobj.put("text", carditem.text);
            jobj.put("x", carditem.textX);
            jobj.put("y", carditem.textY);
            jobj.put("w", carditem.textW);
            jobj.put("fontSize", carditem.fontSize);
            jobj.put("fontColor", carditem.fontColor);
            jobj.put("photoItemId", carditem.getPhotoItemId());
            jobj.put("isTextChanged", carditem.isTextChanged);
            jobj.put("isDefaultTextForServer", carditem.isDefaultTextForServer);
            // Only updateTextImage passes a base64 string here; addCardItemFromJson decodes it
            // back into the card's text bitmap.
            if (!TextUtils.isEmpty(textImageStr))
            {
                jobj.put("imageData", textImageStr);
            }
            // 有返回地址时需要把模板中缓存的返回地址也缓存本地
            if (returningAddressJSON != null)
            {
                // The address comes from the template manager's cache and not from the card, so
                // every card saved while a returning address is set carries the same addressInfo.
                MDTemplateAddressInfo templateAddresObj = MDSyleNiaTemplateManager.getInstance().getCachedShippingAddress();
                JSONObject jsonObj = templateAddresObj.jsonExport();
                // 把addressInfo 写入到文件中
                jobj.put("addressInfo", jsonObj);
            }
            // The file is named by template id with the .csl suffix, which is why each template
            // has at most one cached card.
            return JsonFileReader.saveJSONToFile(getCardItemCachePath(context, carditem.getTemplateId()), jobj);
        } catch (Exception e)
        {
            return false;
        }
    }

    /**
     * 从购物车中根据模板id获取对应的photoItem
     *
     * @return
     */
    public PhotoItem getPhotoByCartItem(String templateId)
    {
        // Returns null when no card exists for the template or the card has no resolvable photo.
        CardItem cardItem = getItemByTemplateID(templateId);
        if (cardItem != null)
        {
            return cardItem.getPhotoItem();
        } else
        {
            return null;
        }
    }

    /**
     * 清除当前Templateid对应的文本内容
     *
     * @param templateId
     * @return
     */
    public CardItem clearTextImage(String templateId)
    {
        // Find or create: a card made here gets this template id, is added to the vector if absent
        // and is written to disk before the id is recorded as last edited.
        CardItem item = getItemByTemplateID(templateId);
        if (item == null)
        {
            item = new CardItem();
        }

        item.setTemplateId(templateId);
        item.setTextImage(null);

        // The lock covers both the membership check and the file write, so another thread using
        // this lock cannot add the same card between them.
        synchronized (items)
        {
            if (!items.contains(item))
            {
                items.add(item);
            }
            cardItem2File(item);
        }
        setLastEditTemplateId(templateId);
        return item;
    }

    /**
     * 根据模板id更新对应的模板上的文本
     *
     * @param templateId
     * @param text
     * @return
     */
    public CardItem updateText(String templateId, String text, int fontSize, int fontColor)
    {
        // The text is stored as typed; filterText is applied only when the card is turned into
        // submission JSON by toJSONObject.
        CardItem item = getItemByTemplateID(templateId);
        if (item == null)
        {
            item = new CardItem();
        }

        item.setTemplateId(templateId);
        item.setText(text);
        item.setFontSize(fontSize);
        item.setFontColor(fontColor);

        synchronized (items)
        {
            if (!items.contains(item))
            {
                items.add(item);
            }
            cardItem2File(item);
        }
        //	记录当前写文本的模板id
        setLastEditTemplateId(templateId);
        return item;
    }

    /**
     * Unlike updateTextImage this neither creates a card nor writes the cache, and a string that
     * fails to decode leaves the previous bitmap.
     */
    public void reloadTextImage(String templateId, String imageData)
    {
        CardItem item = getItemByTemplateID(templateId);
        if (item == null)
        {
            return;
        }

        Bitmap bt = BitmapUtils.decodeBase64Bitmap(imageData);
        if (bt != null)
        {
            Logger.d("TextRender", MessageBuilder.newBuilder("Real width: ").append(bt.getWidth()).append(" Real height: ").append(bt.getHeight()).toString());
            item.setTextImage(bt);
        }
    }

    /**
     * 更新对应模板中实现的textbitmap
     *
     * @param templateId
     * @param textBitMap
     * @return
     */
    public CardItem updateTextImage(String templateId, String textBitMap)
    {
        CardItem item = getItemByTemplateID(templateId);
        if (item == null)
        {
            item = new CardItem();
        }

        // Only a successful decode attaches the template id, adds the card and saves it; on
        // failure a newly created card is returned unattached, though the template is still
        // recorded as last edited.
        Bitmap bt = BitmapUtils.decodeBase64Bitmap(textBitMap);
        if (bt != null)
        {
            Logger.d("TextRender", MessageBuilder.newBuilder("Real width: ").append(bt.getWidth()).append(" Real height: ").append(bt.getHeight()).toString());
            item.setTemplateId(templateId);
            item.setTextImage(bt);
            synchronized (items)
            {
                if (!items.contains(item))
                {
                    items.add(item);
                }
                // Passing the original base64 string stores it as imageData, so the text bitmap
                // survives a restart.
                cardItem2File(item, textBitMap);
            }
        }

        setLastEditTemplateId(templateId);
        return item;
    }


    /**
     * 更新对应插入照片的模板的dieCutid值
     *
     * @param templateId
     * @param dieCutId
     * @return
     */
    public CardItem updateDieCutId(String templateId, String dieCutId)
    {
        // Same find, update, add and save sequence as updateText, applied to the die cut id.
        CardItem item = getItemByTemplateID(templateId);

        if (item == null)
        {
            item = new CardItem();
        }

        item.setTemplateId(templateId);
        item.setDieCutId(dieCutId);

        synchronized (items)
        {
            if (!items.contains(item))
            {
                items.add(item);
            }
            cardItem2File(item);
        }
        setLastEditTemplateId(templateId);
        return item;
    }

    /**
     * Ensures a card exists and is cached for the template without recording it as last edited.
     */
    public CardItem createCardItem(String templateId)
    {
        CardItem item = getItemByTemplateID(templateId);
        if (item == null)
        {
            item = new CardItem();
        }

        item.setTemplateId(templateId);

        synchronized (items)
        {
            if (!items.contains(item))
            {
                items.add(item);
            }
            cardItem2File(item);
        }

        return item;
    }

    /**
     * 更新Templateid对应的选中的Photo信息
     * //更新templateId，uri，uriFallBack
     *
     * @param templateId
     * @return
     */
    public CardItem updatePhoto(String templateId, String uri, String uriFallBack, String previewUrl, Photo photo)
    {
        // Photos are shared by uri: a second template using the same uri reuses the existing
        // PhotoItem instead of creating another.
        CardItem item = this.getItemByTemplateID(templateId);
        if (item == null)
        {
            item = new CardItem();
        }

        item.setTemplateId(templateId);

        PhotoItem photoItem = getPhotoItemByUri(uri);
        if (photoItem == null)
        {
            // Only a new PhotoItem is built from photo, so photo is read only when the uri is not
            // already in the cart; its item id is a hash of the uri and the current time.
            photoItem = new PhotoItem();
            photoItem.itemID = MDSyleNiaCart.getItemIDByPhotoAndTime(uri);
            photoItem.uri = uri;
            photoItem.uriFallBack = uriFallBack;
            photoItem.source = photo.from;
            photoItem.preview = previewUrl;
            photoItem.imageWidth = photo.width;
            photoItem.imageHeight = photo.height;
            photoItem.timestampCreated = photo.timestamp;

            photoItem.imageSize = photo.size;
            photoItem.imageCheckSum = photo.checkSum;
            photoItem.guid = photo.guid;
            photoItem.mimeType = photo.mimeType;

            // The photo is added and its file written under the photoItems lock, before the card
            // is linked to it.
            synchronized (photoItems)
            {
                photoItems.add(photoItem);
                PhotoItem2File(photoItem);
            }
        }

        synchronized (items)
        {
            // The card stores only the photo's item id; getPhotoItem later finds the photo again
            // by that id.
            item.setPhotoItem(photoItem);

            if (!items.contains(item))
            {
                items.add(item);
            }
            cardItem2File(item);
            setLastEditTemplateId(templateId);
        }
        return item;
    }

    /**
     * 更新Templateid对应的photoitem
     *
     * @param templateId
     * @return
     */
    public CardItem updatePhotoFromJallaTor(String templateId, String uri, String uriFallBack, String previewUrl, Photo photo)
    {
        CardItem item = this.getItemByTemplateID(templateId);
        if (item == null)
        {
            item = new CardItem();
        }
        item.setTemplateId(templateId);

        // photo is always dereferenced here, so it must be non-null. The new item's itemID is the
        // photo's id, and its source is always JallaTor.
        PhotoItem photoItem = getPhotoItemByItemId(photo.id);
        if (photoItem == null)
        {
            photoItem = new PhotoItem();
            photoItem.itemID = photo.id;
            photoItem.uri = uri;
            photoItem.uriFallBack = uriFallBack;
            photoItem.source = Source.JallaTor;
            photoItem.preview = previewUrl;
            photoItem.imageWidth = photo.width;
            photoItem.imageHeight = photo.height;
            photoItem.timestampCreated = photo.timestamp;

            photoItem.imageSize = photo.size;
            photoItem.imageCheckSum = photo.checkSum;
            photoItem.guid = photo.guid;

            synchronized (photoItems)
            {
                photoItems.add(photoItem);
                PhotoItem2File(photoItem);
            }
        }

        // The card is linked to the photo by item id and written to disk under the items lock; the
        // last edited id is then recorded outside the lock.
        synchronized (items)
        {
            item.setPhotoItem(photoItem);

            if (!items.contains(item))
            {
                items.add(item);
            }
            cardItem2File(item);
        }
        setLastEditTemplateId(templateId);
        return item;
    }

    /**
     * 根据templateid获取对应的CardItem
     *
     * @param templateId
     * @return
     */
    public CardItem getItemByTemplateID(String templateId)
    {
        // The loop holds no lock, so a concurrent removal can make get throw; that exception is
        // logged and the slot is treated as empty.
        for (int i = 0; i < items.size(); i++)
        {
            CardItem item = null;
            try
            {
                item = items.get(i);
            } catch (Exception e)// 某些情况下，多线程下会出现异常
            {
                e.printStackTrace();
            }
            // The first card whose template id equals the argument wins; a null argument matches
            // nothing.
            if (item != null && item.getTemplateId() != null && item.getTemplateId().equals(templateId))
            {
                return item;
            }
        }
        return null;
    }

    /**
     * 添加PhotoItems
     *
     * @param item
     * @return
     */
    public boolean addPhotoItem(PhotoItem item)
    {
        // Returns false for a photo equal to one already in the list, leaving the list unchanged.
        if (photoItems.contains(item))
        {
            return false;
        }
        synchronized (photoItems)
        {
            return photoItems.add(item);
        }
    }

    /**
     * 从json中加载PhotoItems
     *
     * @param jobj
     * @return
     */
    @SuppressLint("SimpleDateFormat")
    public PhotoItem addPhotoItemFromJson(JSONObject jobj)
    {
        // Rebuilds a photo from its cache JSON; a null object gives null.
        if (jobj == null)
        {
            return null;
        }
        try
        {
            PhotoItem photo = new PhotoItem();
            if (!jobj.isNull("itemID"))
            {
                photo.itemID = jobj.getString("itemID");
                // A photo with the same item id already in the cart is returned as is, so loading
                // the same file twice never creates a duplicate.
                if (getPhotoItemByItemId(photo.itemID) != null)
                {
                    return getPhotoItemByItemId(photo.itemID);
                }
            }
            if (!jobj.isNull("itemName"))
            {
                photo.itemName = jobj.getString("itemName");
            }
            if (!jobj.isNull("CartIdx"))
            {
                photo.cartIdx = jobj.getString("CartIdx");
            }
            if (!jobj.isNull("itemUploadTime"))
            {
                photo.uploadedCompleteTime = jobj.getString("itemUploadTime");
            }
            if (!jobj.isNull("selectPhotoTime"))
            {
                photo.selectPhotoTime = jobj.getString("selectPhotoTime");
            }
            if (!jobj.isNull("timestampForDownload"))
            {
                photo.timestampForDownload = TextHelper.stringToLong(jobj.getString("timestampForDownload"));
            }
            if (!jobj.isNull("timestampForUpload"))
            {
                photo.timestampForUpload = TextHelper.stringToLong(jobj.getString("timestampForUpload"));
            }
            // The completed flag is honoured only if the upload time, parsed as yyyyMMddHHmmss, is
            // at most 14 days old: 15 days ago gives 15.0, which is over 14, so the photo is
            // marked for upload again, while exactly 14.0 keeps the stored flag.
            if (!jobj.isNull("uploadCompleted"))
            {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                Date uploadedTime;
                if (photo.uploadedCompleteTime == null)
                {
                    photo.uploadCompleted = false;
                } else
                {
                    // A time that does not parse throws ParseException, which the outer catch
                    // turns into a null return for the whole photo.
                    uploadedTime = dateFormat.parse(photo.uploadedCompleteTime);
                    Date current = new Date();
                    float days = (current.getTime() - uploadedTime.getTime()) / (float) (1000 * 3600 * 24);
                    if (days > 14)
                    {
                        photo.uploadCompleted = false; // 已上传超过14天，视为需要重新上传
                    } else
                    {
                        photo.uploadCompleted = JsonUtil.optBoolean(jobj, "uploadCompleted", false);
                    }
                }
            }
            if (!jobj.isNull("kCartPhotoSource"))
            {
                String sourceStr = jobj.getString("kCartPhotoSource");
                try
                {
                    // The stored value is first tried as an ordinal, so "1" selects
                    // Source.values()[1]; a name such as "Local" makes parseInt fail and falls
                    // through to a case-insensitive name match.
                    photo.source = Source.values()[Integer.parseInt(sourceStr)];
                } catch (Exception e)
                {
                    try
                    {
                        // If no name matches, the source stays at the Local default set by the
                        // PhotoItem constructor.
                        for (Source source : Source.values())
                        {
                            String sourceName = source.name();
                            int diff = sourceName.compareToIgnoreCase(sourceStr);
                            if (diff == 0)
                            {
                                photo.source = source;
                                break;
                            }
                        }
                    } catch (Exception e1)
                    {
                        photo.source = Source.Local;
                    }
                }
            }
            if (!jobj.isNull("uri"))
            {
                photo.uri = jobj.getString("uri");
            }
            if (!jobj.isNull("uriFallBack"))
            {
                photo.uriFallBack = jobj.getString("uriFallBack");
            }
            if (!jobj.isNull("guid"))
            {
                photo.guid = jobj.getString("guid");
            }
            if (!jobj.isNull("preview"))
            {
                photo.preview = jobj.getString("preview");
            }

            // Dimensions are set only when both width and height are present, so one without the
            // other leaves both at 0.
            if (!jobj.isNull("imageWidth") && !jobj.isNull("imageHeight"))
            {
                photo.setImageSize(jobj.getInt("imageWidth"), jobj.getInt("imageHeight"));
            }
            if (!jobj.isNull("photoid"))
            {
                photo.photoid = jobj.getString("photoid");
            }
            if (!jobj.isNull("fileNameFromServer"))
            {
                photo.fileNameFromServer = jobj.getString("fileNameFromServer");
            }

            // A creation time that cannot be parsed is logged and timestampCreated keeps the
            // current time set by the constructor.
            if (!jobj.isNull("photoCreateTime"))
            {
                try
                {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String date = jobj.optString("photoCreateTime");
                    Date tempDate = dateFormat.parse(date);
                    if (tempDate != null)
                    {
                        photo.timestampCreated = tempDate.getTime();
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            //处理文件大小和md5
            if (!jobj.isNull("file_size"))
            {
                String size = jobj.optString("file_size");
                photo.imageSize = size;
            }
            if (!jobj.isNull("md5"))
            {
                String md5 = jobj.optString("md5");
                photo.imageCheckSum = md5;
            }

            // Returns null if an equal photo was already present, even though the JSON was valid.
            boolean added = addPhotoItem(photo);

            if (added)
            {
                return photo;
            }
        } catch (Exception e)
        {
        }

        return null;
    }

    /**
     * 插入Photoitem的缓存路径
     *
     * @param context
     * @param itemId
     * @return
     */
    public String getPhotoItemCachePath(Context context, String itemId)
    {
        // For example, item id abc gives the cache directory path followed by abc.psl.
        return Strings.concat(getCardCacheDirPath(context), itemId, ".psl");
    }

    /**
     * 删除某个PhotoItem缓存
     *
     * @param itemId
     */
    private void deletePhotoItemCache(String itemId)
    {
        // Errors are swallowed; a file that does not exist is simply left alone.
        try
        {
            File f = new File(getPhotoItemCachePath(context, itemId));
            if (f.exists() && f.isFile())
            {
                f.delete();
            }
        } catch (Exception e)
        {
        }
    }

    /**
     * 从缓存中加载CardItems
     *
     * @param jobj
     * @return
     */
    @SuppressLint("SimpleDateFormat")
    public CardItem addCardItemFromJson(JSONObject jobj)
    {
        // Rebuilds a card from its .csl JSON, then loads its photo from the matching .psl file;
        // any exception along the way gives null.
        if (jobj == null)
        {
            return null;
        }
        try
        {
            CardItem item = new CardItem();
            if (!jobj.isNull("editInfo"))
            {
                MDPhotoEditHelper.MDImageMeta editInfo = new MDPhotoEditHelper.MDImageMeta();
                JSONObject jsonEdit = jobj.optJSONObject("editInfo");
                // relativeZoom is read with getDouble, so an editInfo without it throws and the
                // whole card fails to load.
                editInfo.zoom = (float) jsonEdit.getDouble("relativeZoom");
                if (!jsonEdit.isNull("rotate"))
                {
                    editInfo.rotate = (float) jsonEdit.getDouble("rotate");
                }
                // The older grayed flag maps to filter effect 1 or 0, but a filterEffect key read
                // further down overrides it; grayed true with filterEffect 0 ends as 0.
                if (!jsonEdit.isNull("grayed"))
                {
                    boolean value = jsonEdit.getBoolean("grayed");
                    if (value)
                    {
                        // 灰度
                        editInfo.filterEffect = 1;
                    } else
                    {
                        editInfo.filterEffect = 0;
                    }
                }
                if (!jsonEdit.isNull("relativeOffsetX"))
                {
                    editInfo.offsetX = (float) jsonEdit.getDouble("relativeOffsetX");
                }
                if (!jsonEdit.isNull("relativeOffsetY"))
                {
                    editInfo.offsetY = (float) jsonEdit.getDouble("relativeOffsetY");
                }
                if (!jsonEdit.isNull("flipped"))
                {
                    editInfo.flipped = jsonEdit.getBoolean("flipped");
                }
                if (!jsonEdit.isNull("filterEffect"))
                {
                    editInfo.filterEffect = jsonEdit.getInt("filterEffect");
                }
                if (!jsonEdit.isNull("bdr"))
                {
                    editInfo.frameWidth = (float) jsonEdit.getDouble("bdr");
                }
                item.photoEditInfo = editInfo;
            }

            item.setQuantity(jobj.optInt("count"));
            item.setTemplateId(jobj.optString("templateId")); // 使用模板id作为item的id
            item.setDieCutId(jobj.optString("dieCutId"));

            // 设置模板上的文本相关属性
            item.text = jobj.optString("text");
            item.textX = jobj.optInt("x");
            item.textY = jobj.optInt("y");
            item.textW = jobj.optInt("w");
            item.setPhotoItemId(jobj.optString("photoItemId"));
            item.fontColor = jobj.optInt("fontColor");
            item.fontSize = jobj.optInt("fontSize");
            item.isTextChanged = jobj.optBoolean("isTextChanged", false);
            // A card saved without this key is treated as still using the default text, which
            // hasTemplateEdited counts as unedited.
            item.isDefaultTextForServer = jobj.optBoolean("isDefaultTextForServer", true);
            // 缓存中的文本图片
            String imageData = jobj.optString("imageData");
            if (!TextUtils.isEmpty(imageData))
            {
                Bitmap bt = BitmapUtils.decodeBase64Bitmap(imageData);
                if (bt != null)
                {
                    Logger.d("TextRender", "Real width: " + bt.getWidth() + " Real height: " + bt.getHeight());
                    item.textImage = bt;
                }
            }

            // A card already in the cart is rejected before its photo is loaded, and null is
            // returned.
            boolean added = addCardItem(item);
            if (added == false)
            {
                return null;
            }
            //如果选择了照片，则更新photo的相关属性
            if (!TextUtils.isEmpty(item.getPhotoItemId()))
            {
                // The photo file is looked up by the card's photo item id in the same cache
                // directory.
                JSONObject jobjPhoto = JsonFileReader.getJSONFormFile(getPhotoItemCachePath(AppState.getApplication(), item.getPhotoItemId()));

                Source source = Source.Unknown;

                if (!jobjPhoto.isNull("kCartPhotoSource"))
                {
                    String sourceStr = jobjPhoto.getString("kCartPhotoSource");
                    try
                    {
                        source = Source.values()[Integer.parseInt(sourceStr)];
                    } catch (Exception e)
                    {
                        try
                        {
                            for (Source temp : Source.values())
                            {
                                String sourceName = temp.name();
                                int diff = sourceName.compareToIgnoreCase(sourceStr);
                                if (diff == 0)
                                {
                                    source = temp;
                                    break;
                                }
                            }
                        } catch (Exception e1)
                        {
                            e1.printStackTrace();
                        }
                    }
                }
                // A cached photo with no uri unlinks the card from its photo; otherwise the photo
                // is loaded, or reused if its item id is already in the cart.
                if (jobjPhoto.isNull("uri"))
                {
                    //如果缓存中没有uri，将photoItemId置空；
                    item.setPhotoItemId(null);
                } else
                {
                    this.addPhotoItemFromJson(jobjPhoto);
                }
            }

            //从缓存文件中取出addressInfo的数据，把数据反解出来
            if (!jobj.isNull("addressInfo"))
            {
                // Restoring addressInfo also sets UpsellManager's current order reference, a side
                // effect outside this cart.
                JSONObject output = jobj.optJSONObject("addressInfo");
                MDTemplateAddressInfo templateAddressInfo = new MDTemplateAddressInfo();
                templateAddressInfo.loadByJson(output);
                UpsellManager.getInstance().currentOrderRef = templateAddressInfo;
            }

            return item;
        } catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Builds the same fields as PhotoItem2File without writing a file; on an exception, including
     * a null photo or null cartIdx, it logs and returns the object filled so far, which may be
     * empty.
     */
    public JSONObject getPhotoItemJson(PhotoItem photoItem)
    {
        JSONObject jobj = new JSONObject();

        try
        {
            jobj.put("itemID", photoItem.itemID);
            jobj.put("itemName", photoItem.itemName);
            if (photoItem.cartIdx.length() > 1)
            {
                jobj.put("CartIdx", photoItem.cartIdx);
            }
            jobj.put("itemUploadTime", photoItem.uploadedCompleteTime);
            jobj.put("selectPhotoTime", photoItem.selectPhotoTime);
            jobj.put("timestampForUpload", String.valueOf(photoItem.timestampForUpload));
            jobj.put("timestampForDownload", String.valueOf(photoItem.timestampForDownload));
            jobj.put("uploadCompleted", String.valueOf(photoItem.uploadCompleted));

            Date dt = new Date(photoItem.timestampCreated);
            jobj.put("photoCreateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(dt));

            if (photoItem.imageSize != null)
            {
                jobj.put("file_size", photoItem.imageSize);
            }
            if (photoItem.imageCheckSum != null)
            {
                jobj.put("md5", photoItem.imageCheckSum);
            }

            if (photoItem.source != null)
            {
                jobj.put("kCartPhotoSource", photoItem.source.name());
            } else
            {
                jobj.put("kCartPhotoSource", Source.Local.name());
            }

            jobj.put("uri", photoItem.uri);
            jobj.put("uriFallBack", photoItem.uriFallBack);
            jobj.put("preview", photoItem.preview);
            jobj.put("imageWidth", photoItem.imageWidth);
            jobj.put("imageHeight", photoItem.imageHeight);
            jobj.put("photoid", photoItem.photoid);
            jobj.put("fileNameFromServer", photoItem.fileNameFromServer);
            jobj.put("guid", photoItem.guid);
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        return jobj;
    }

    /**
     * Builds the card's JSON in memory with the same keys as cardItem2File plus the SKU under
     * skyKey, but without imageData or addressInfo; exceptions are logged and a partial object is
     * returned.
     */
    public JSONObject getCardItemJson(final CardItem cardItem)
    {
        JSONObject jsonItem = new JSONObject();

        try
        {
            JSONObject editInfo = new JSONObject();
            MDPhotoEditHelper.MDImageMeta eInfo = cardItem.getEditInfo();
            if (eInfo != null)
            {
                editInfo.put("relativeZoom", eInfo.zoom);
                editInfo.put("rotate", eInfo.rotate);
                editInfo.put("relativeOffsetX", eInfo.offsetX);
                editInfo.put("relativeOffsetY", eInfo.offsetY);
                editInfo.put("flipped", eInfo.flipped);
                editInfo.put("filterEffect", eInfo.filterEffect);
                editInfo.put("bdr", eInfo.frameWidth);
                jsonItem.put("editInfo", editInfo);
            }
            jsonItem.put("templateId", cardItem.getTemplateId()); // 使用模板id作为item的id
            jsonItem.put("skyKey", cardItem.getCurrentSkuKey());
            jsonItem.put("dieCutId", cardItem.getDieCutId());
            jsonItem.put("count", cardItem.getQuantity());
            //设置模板上的文本相关属性
            jsonItem.put("text", cardItem.text);
            jsonItem.put("x", cardItem.textX);
            jsonItem.put("y", cardItem.textY);
            jsonItem.put("w", cardItem.textW);
            jsonItem.put("fontSize", cardItem.fontSize);
            jsonItem.put("fontColor", cardItem.fontColor);
            jsonItem.put("photoItemId", cardItem.getPhotoItemId());
            jsonItem.put("isTextChanged", cardItem.isTextChanged);
            jsonItem.put("isDefaultTextForServer", cardItem.isDefaultTextForServer);
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        return jsonItem;
    }

    /**
     * 缓存删除对应templateid中的Carditem
     *
     * @param templateId
     */
    private void deleteCardItemCache(String templateId)
    {
        // Errors are swallowed, so a failed delete leaves the file and reports nothing.
        try
        {
            File f = new File(getCardItemCachePath(context, templateId));
            if (f.exists() && f.isFile())
            {
                f.delete();
            }
        } catch (Exception e)
        {
        }
    }

    /**
     * 获取carditem缓存路径
     *
     * @param context
     * @param templateId
     * @return
     */
    public String getCardItemCachePath(Context context, String templateId)
    {
        // For example, template id T1 gives the cache directory path followed by T1.csl.
        return Strings.concat(getCardCacheDirPath(context), templateId, ".csl");
    }

    /**
     * 获取缓存路径
     *
     * @param context
     * @return
     */
    public String getCardCacheDirPath(Context context)
    {
        // getFileStreamPath names a file in the app's private files area; only if that path is
        // empty does it fall back to an external cache dir when storage is mounted or not
        // removable, and otherwise to the internal cache dir.
        String tempPath = context.getFileStreamPath("HolidayCartCart").getPath();
        if (tempPath.isEmpty())
        {
            File f = ("mounted".equals(Environment.getExternalStorageState()) || !FileUtils2.isExternalStorageRemovable()) ? FileUtils2.getCacheDir(context)
                    : context.getCacheDir();

            tempPath = f.getPath();
        }
        // Callers join file names directly onto the returned string, as getCardItemCachePath and
        // convertPreviewBitmapToFile do.
        return SpecialEffectsUtils.concatStrings(tempPath, "/");
    }

    /**
     * 通过templateid删除对应的carditem
     *
     * @param templateId
     * @return
     */
    public boolean deleteCardItem(String templateId)
    {
        // The cache file is deleted and true is returned even when no card had the template id,
        // because removing null from the vector only returns false.
        try
        {
            CardItem item = getItemByTemplateID(templateId);
            synchronized (items)
            {
                deleteCardItemCache(templateId);
                items.remove(item);
                return true;
            }
        } catch (Exception e)
        {
            return false;
        }
    }

    /**
     * 删除CardItem及其缓存
     *
     * @param cardItem
     * @return
     */
    public boolean deleteCardItem(CardItem cardItem)
    {
        // A null card throws when its template id is read, and the method returns false.
        try
        {
            synchronized (items)
            {
                deleteCardItemCache(cardItem.getTemplateId());
                items.remove(cardItem);
                return true;
            }
        } catch (Exception e)
        {
            return false;
        }
    }

    /**
     * 删除cardItems中对应的photoItem
     *
     * @param photoItem
     * @return
     */
    public boolean deletePhotoItem(PhotoItem photoItem)
    {
        try
        {
            // Every card that points at this photo is unlinked first, so none of them can resolve
            // to it; the photo's .psl file is not deleted here.
            for (int i = 0; i < items.size(); i++)
            {
                CardItem item = items.get(i);
                if (photoItem.itemID.equals(item.getPhotoItemId()))
                {
                    item.setPhotoItem(null);
                }
            }
            synchronized (photoItems)
            {
                photoItems.remove(photoItem);
                return true;
            }
        } catch (Throwable e)
        {
        }
        return false;
    }

    /**
     * 删除指定photoid的phtoitem
     *
     * @param photoid
     * @return
     */
    public boolean deletePhotoItem(String photoid)
    {
        try
        {
            synchronized (photoItems)
            {
                // Looks up the photo by its photoid field, not its item id, and does not unlink
                // cards that refer to it.
                PhotoItem item = getPhotoItemByPhotoId(photoid);
                photoItems.remove(item);
                return true;
            }
        } catch (Throwable ex)
        {
        }
        return false;
    }

    /**
     * Persists both values so that restoreCartGUID can bring them back in a later session.
     */
    public void setCartGUID(String guid, String cookie)
    {
        this.guid = guid;
        cart_cookie = cookie;
        PreferenceStore.instance().putString("HolidayCartGUID", this.guid);
        PreferenceStore.instance().putString("cart_cookie", cookie);
    }

    /**
     * 清空cartId,并且清除收货地址
     */
    public void resetCartGUID()
    {
        // Clears the GUID and the saved cookie, address and last edited id in preferences; the
        // in-memory cookie and shippingAddress fields keep their values.
        guid = "";
        PreferenceStore.instance().remove("HolidayCartGUID");
        PreferenceStore.instance().remove("cart_cookie");
        removeShippingAddress();
        resetLastEditTemplateId();
    }

    /**
     * 清除保存的收货地址
     */
    private void removeShippingAddress()
    {
        PreferenceStore.instance().remove("last_shipping_address");
    }

    public String getCookie()
    {
        return cart_cookie;
    }

    /**
     * 读取缓存中的CartID
     *
     * @return
     */
    public String restoreCartGUID()
    {
        // The cookie is reloaded only when a GUID was saved; with no GUID, guid becomes the empty
        // default and cart_cookie keeps its current value.
        String tempID = PreferenceStore.instance().getString("HolidayCartGUID", "");
        if (!TextUtils.isEmpty(tempID))
        {
            cart_cookie = PreferenceStore.instance().getString("cart_cookie", "");
        }
        guid = tempID;
        restoreLastEditTemplateId();
        return guid;
    }

    /**
     * 清空最后编辑的模板id
     */
    public void resetLastEditTemplateId()
    {
        // Clears both the field and its preference copy, unlike resetSelectedItem.
        lastEditTemplateId = "";
        PreferenceStore.instance().remove("LastEditTemplateId");
    }

    /**
     * 更新最后编辑的模板id
     */
    public void setLastEditTemplateId(String lastEditTemplateId)
    {
        // Each call writes the preference, so the last edited template survives an app restart.
        this.lastEditTemplateId = lastEditTemplateId;
        PreferenceStore.instance().putString("LastEditTemplateId", this.lastEditTemplateId);
    }

    /**
     * 编辑之后更新最后编辑的返回地址模板id
     *
     * @param templateId
     */
    public void setLastEditRATemplateId(String templateId)
    {
        // Held in memory only; no preference copy is written.
        this.lastEditRATemplateId = templateId;
    }

    /**
     * 获取应用关闭前最后编辑的模板id
     */
    public void restoreLastEditTemplateId()
    {
        lastEditTemplateId = PreferenceStore.instance().getString("LastEditTemplateId", "");
    }

    public String getGuid()
    {
        return guid;
    }

    /**
     * 清空所有的商品
     */
    public void removeAllItems()
    {
        // Removes cards from memory only; their cache files and the photos list remain.
        items.clear();
    }

    /**
     * 删除cartitems中的指定index的贺卡
     *
     * @param index
     * @return
     */
    public boolean deleteCardItem(int index)
    {
        // The index lookup runs outside the lock; an out-of-range index throws, is logged and
        // gives false.
        try
        {
            MDBaseHolidayItem template = items.get(index);
            if (template != null)
            {
                synchronized (items)
                {
                    // deleteCartItemCache removes the same .csl file as deleteCardItemCache.
                    deleteCartItemCache(template.getTemplateId());
                    items.remove(index);
                    return true;
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 删除明信片列表cachce
     */
    private void deleteCartItemCache(String templateId)
    {
        try
        {
            File f = new File(getCardItemCachePath(context, templateId));
            if (f.exists() && f.isFile())
            {
                f.delete();
            }
        } catch (Exception e)
        {
        }
    }

    public int getCount()
    {
        // Returns the number of cards, not the sum of their quantities as HasSyleNia uses.
        if (items != null)
        {
            return items.size();
        } else
        {
            return 0;
        }
    }

    /**
     * The copy is taken under the lock and wrapped as unmodifiable, so callers can iterate freely;
     * the CardItem objects are still the cart's own.
     */
    public List<CardItem> getItems()
    {
        synchronized (items)
        {
            List<CardItem> result = new ArrayList<CardItem>(items);
            return Collections.unmodifiableList(result);
        }
    }

    public List<PhotoItem> getPhotoItems()
    {
        synchronized (photoItems)
        {
            List<PhotoItem> result = new ArrayList<PhotoItem>(photoItems);
            return Collections.unmodifiableList(result);
        }
    }

    public Bitmap getPreviewBitmap()
    {
        return previewBitmap;
    }

    /**
     * Clearing the cached path makes convertPreviewBitmapToFile write the new bitmap instead of
     * returning the old file.
     */
    public void setPreviewBitmap(Bitmap previewBitmap)
    {
        this.previewBitmap = previewBitmap;
        this.previewBitmapPath = null;
    }

    public List<CardItem> getItemsByTemplateId(String templateId)
    {
        // Unlike getItemByTemplateID this returns every matching card, and an empty list rather
        // than null when nothing matches.
        if (CollectionUtils.isEmpty(items))
        {
            return new ArrayList<CardItem>();
        }
        List<CardItem> cardItems = new ArrayList<CardItem>();
        for (int i = 0; i < items.size(); i++)
        {
            MDBaseHolidayItem item = items.get(i);
            if (item != null)
            {
                if (TextUtils.equals(item.getTemplateId(), templateId))
                {
                    cardItems.add((CardItem) item);
                }
            }
        }

        return cardItems;
    }

    /**
     * Searches by the photoid field; an empty or null id returns null without scanning.
     */
    public PhotoItem getPhotoItemByPhotoId(String photoid)
    {
        if (TextUtils.isEmpty(photoid))
        {
            return null;
        }
        for (int i = 0; i < photoItems.size(); i++)
        {
            PhotoItem item = null;
            try
            {
                item = photoItems.get(i);
            } catch (Exception e)
            {
                e.printStackTrace();
            }

            if (item != null && item.photoid != null && item.photoid.equals(photoid))
            {
                return item;
            }
        }
        return null;
    }

    //photo file的源地址为唯一标识
    public PhotoItem getPhotoItemByUri(String uri)
    {
        // Matches the source uri exactly, which updatePhoto uses to share one PhotoItem between
        // templates.
        if (TextUtils.isEmpty(uri))
        {
            return null;
        }
        for (int i = 0; i < photoItems.size(); i++)
        {
            PhotoItem item = null;
            try
            {
                item = photoItems.get(i);
            } catch (Exception e)
            {
                e.printStackTrace();
            }

            if (item != null && item.uri != null && item.uri.equals(uri))
            {
                return item;
            }
        }
        return null;
    }

    public PhotoItem getPhotoItemByItemId(String itemid)
    {
        // Matches the item id that cards store in photoItemId; this is how CardItem.getPhotoItem
        // resolves its photo.
        if (TextUtils.isEmpty(itemid))
        {
            return null;
        }
        for (int i = 0; i < photoItems.size(); i++)
        {
            PhotoItem item = null;
            try
            {
                item = photoItems.get(i);
            } catch (Exception e)
            {
                e.printStackTrace();
            }

            if (item != null && item.itemID != null && item.itemID.equals(itemid))
            {
                return item;
            }
        }
        return null;
    }

    /**
     * 是否所有的图片都上传完成
     *
     * @return
     */
    public boolean isUploadAllDone()
    {
        // The loop stops at the first card that has no photo, an incomplete upload or an empty
        // upload time; only a finished loop over at least one card counts as done, so an empty
        // cart gives false.
        try
        {
            int i = 0;
            for (i = 0; i < items.size(); i++)
            {
                CardItem item = items.get(i);
                PhotoItem photo = item.getPhotoItem();
                if (photo != null && photo.uploadCompleted == false)
                {
                    break;
                } else if (photo != null && (photo.uploadedCompleteTime == null || photo.uploadedCompleteTime.isEmpty()))
                {
                    break;
                } else if (photo == null)
                {
                    break;
                }
            }
            // For example, two cards whose photos both have the completed flag and an upload time
            // leave i at 2, equal to the size, so true; a text-only card without a photo makes
            // this false.
            if (i == items.size() && i > 0)
            {
                return true;
            }
        } catch (Exception e)
        {
        }
        return false;
    }

    /**
     * 当前item是否已经上传完成
     *
     * @param templateId
     * @return
     */
    public boolean isUploadDone_CurrentTemplate(String templateId)
    {
        // Looks the card up through the shared instance.
        MDSyleNiaCart cart = MDSyleNiaCart.getInstance();
        CardItem item = cart.getItemByTemplateID(templateId);
        if (item == null)
        {
            return false;
        }

        // A card whose template has no photo slot needs no upload, so it counts as done.
        boolean isPureCaption = item.isPureCaption();
        if (isPureCaption)
        {
            return true;
        }

        PhotoItem photo = item.getPhotoItem();
        if (photo == null)
        {
            return false;
        }

        // Done needs both the completed flag and a non-empty upload time.
        if (photo.uploadCompleted)
        {
            if (photo.uploadedCompleteTime != null && photo.uploadedCompleteTime.length() > 0)
            {
                return true;
            }
        }

        return false;
    }

    /**
     * 返回是否有编辑过模板的节点，只要有一个就返回true
     *
     * @return
     */
    public boolean hasTemplateEdited()
    {
        // The local list shadows the field with a snapshot taken from getItems.
        List<CardItem> items = getItems();
        if (items != null && items.size() > 0)
        {
            for (int i = 0; i < items.size(); i++)
            {
                CardItem item = items.get(i);
                PhotoItem photoItem = item.getPhotoItem();
                // A card counts as edited if its photo has a uri or preview, it has a die cut id,
                // or its text is no longer the default.
                if ((photoItem != null && (!TextUtils.isEmpty(photoItem.uri) || !TextUtils.isEmpty(photoItem.preview))) || !TextUtils.isEmpty(item.getDieCutId())
                        || !item.isDefaultTextForServer)
                {
                    return true;
                }
            }
        }
        return false;
    }

    public HashMap<String, String> toPostParams() throws JSONException
    {
        return toPostParams(false);
    }

    /**
     * Submits only the selected card and not every card in the vector, so selectedCardItem and
     * shippingAddress must both be set first.
     */
    public HashMap<String, String> toPostParams(boolean isTemp) throws JSONException
    {
        CardItem materialItem = selectedCardItem;
        HashMap<String, String> params = new HashMap<String, String>();

        // cartID
        params.put("cart_id", getGuid());

        // 地址
        JSONObject addressObject = new JSONObject();
        // Required address keys are put without checks; org.json drops a key whose value is null,
        // so an absent field is simply left out of the address.
        addressObject.put(kShipAddrFirstName, shippingAddress.get(kShipAddrFirstName));
        addressObject.put(kShipAddrLastName, shippingAddress.get(kShipAddrLastName));
        addressObject.put(kShipAddrAddr1, shippingAddress.get(kShipAddrAddr1));
        if (shippingAddress.get(kShipAddrAddr2) != null)
        {
            addressObject.put(kShipAddrAddr2, shippingAddress.get(kShipAddrAddr2));
        }
        addressObject.put(kShipAddrCity, shippingAddress.get(kShipAddrCity));

        if (shippingAddress.get(kShipAddrCounty) != null)
        {
            addressObject.put(kShipAddrCounty, shippingAddress.get(kShipAddrCounty));
        }
        if (shippingAddress.get(kShipAddrState) != null)
        {
            addressObject.put(kShipAddrState, shippingAddress.get(kShipAddrState));
        }
        addressObject.put(kShipAddrZip, shippingAddress.get(kShipAddrZip));
        params.put("shippingAddress", addressObject.toString());

        // 添加明信片列表
        JSONArray items = new JSONArray();

        // Throws JSONException or NullPointerException out of the method if the selected card's
        // template cannot be serialized.
        JSONObject cardsJSON = materialItem.toJSONObject(isTemp);

        // 如果有返回地址
        if (returningAddressJSON != null)
        {
            cardsJSON.put("RA", returningAddressJSON);
        }
        items.put(cardsJSON);

        // 添加印章列表
        MDSelfSelbeDexCart.CardItem selfSelbeDexCard = MDSelfSelbeDexCart.getInstance().selectedItem;
        JSONObject selbeDexJson = null;
        if (selfSelbeDexCard != null)
        {
            try
            {
                selbeDexJson = selfSelbeDexCard.toJSONObject(isTemp);
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        if (selbeDexJson != null)
        {
            items.put(selbeDexJson);
        }

        // 提交购物车前将UpsellSource和upsellworkflow加进来
        HashMap<String, String> upsellMap = UpsellTracking.getUpsellSource(UpsellManager.getInstance().upsellMode);

        // These fields are added to the card JSON after it was placed in the array; the array
        // holds the same object, so they still appear in items.toString() below.
        cardsJSON.put("upsell_source", upsellMap.get("upsell_source"));
        cardsJSON.put("upsell_workflow", upsellMap.get("upsell_workflow"));
        cardsJSON.put("upsell_entrance", upsellMap.get("upsell_entrance"));

        cardsJSON.put("device_id", AppState.getInstallId());
        cardsJSON.put("client_version", AppState.getClientId());
        cardsJSON.put("platform", "Android");

        // 只有一个item
        params.put("items", items.toString());

        params.put("cart_cookie", cart_cookie);

        params.put("pricingB", "0");
        // 运费级别
        params.put("shipping_service_level", String.valueOf(shipping_service_level));

        params.put("getShippingMethods", "1");

        // 是否使用礼品卡
        params.put("noGiftCert", applyGiftCard == true ? "0" : "1");

        // source
        if (MDCardCacheManager.getInstance().getHolidaySource() != null)
        {
            params.put("source", MDCardCacheManager.getInstance().getHolidaySource().name());
        }
        return params;
    }

    public HashMap<String, String> getShippingAddress()
    {
        return shippingAddress;
    }

    /**
     * 用保存的收件地址构造一个地址对象
     *
     * @param addressClass
     * @return
     */
    public Address2 getAddressObj(Class<? extends Address2> addressClass)
    {
        // The address class needs a public no-argument constructor; reflection failures are logged
        // and give null.
        Address2 address;
        try
        {
            if (shippingAddress == null || shippingAddress.size() <= 0)
            {
                return null;
            }
            address = addressClass.getConstructor().newInstance();
            address.setFirstName(shippingAddress.get(kShipAddrFirstName));
            address.setLastName(shippingAddress.get(kShipAddrLastName));
            address.setAddress1(shippingAddress.get(kShipAddrAddr1));
            address.setAddress2(shippingAddress.get(kShipAddrAddr2));
            address.setCity(shippingAddress.get(kShipAddrCity));
            address.setCounty(shippingAddress.get(kShipAddrCounty));
            address.setState(shippingAddress.get(kShipAddrState));
            address.setZipCode(shippingAddress.get(kShipAddrZip));
            address.setPhone(shippingAddress.get(kShipAddrPhone));
        } catch (InstantiationException | InvocationTargetException | NumberFormatException | IllegalAccessException | NoSuchMethodException e)
        {
            e.printStackTrace();
            return null;
        }
        try
        {
            // Parsed apart from the other fields so that an absent or non-numeric referredFromId
            // leaves the default and the address is still returned.
            address.setReferredFromId(Integer.parseInt(shippingAddress.get(kShipAddrKnownFrom)));
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return address;
    }

    /***
     * 保存用户的收件地址
     */
    public void putShippingAddress(HashMap<String, String> addr)
    {
        // The field is replaced even by null or an empty map, but preferences are written only for
        // a non-empty map, so clearing the address leaves the last stored copy.
        this.shippingAddress = addr;

        // 保存最新的地址到preference
        if (addr != null && addr.size() > 0)
        {
            JSONObject serialize = null;
            serialize = new JSONObject(shippingAddress);

            PreferenceStore.instance().putString("last_shipping_address", serialize.toString());
        }
    }

    /**
     * 保存用户的收件地址
     *
     * @param shippingAddress
     */
    public void putShippingAddress(Address2 shippingAddress)
    {
        // If writeToPostData throws, the previous map stays in place and may be saved again below.
        try
        {
            HashMap<String, String> map = new HashMap<String, String>();
            shippingAddress.writeToPostData(map);
            this.shippingAddress = map;
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        // 保存最新的地址到preference
        if (this.shippingAddress != null && this.shippingAddress.size() > 0)
        {
            JSONObject serialize = null;
            serialize = new JSONObject(this.shippingAddress);

            PreferenceStore.instance().putString("last_shipping_address", serialize.toString());
        }
    }

    public double getSubTotalOrg()
    {
        return subTotalOrg;
    }

    public void setSubTotalOrg(double subTotalOrg)
    {
        this.subTotalOrg = subTotalOrg;
    }

    public String convertPreviewBitmapToFile()
    {
        // The bitmap is written to preview.jpg in the cache directory only once per bitmap; later
        // calls return the cached path.
        if (previewBitmap != null)
        {
            if (TextUtils.isEmpty(previewBitmapPath))
            {
                String fileName = getCardCacheDirPath(AppState.getApplication()) + "preview.jpg";
                previewBitmapPath = BitmapUtils.convertBitmapToJpgFile(previewBitmap, fileName);
            }
            return previewBitmapPath;
        } else
        {
            return null;
        }

    }

    /**
     * Round-tripping through toString makes a separate object, so later edits to the caller's JSON
     * do not change the cart's copy; null clears it.
     */
    public void putReturningAddressJSON(JSONObject returningAddressJSON)
    {
        try
        {
            if (returningAddressJSON == null)
            {
                this.returningAddressJSON = null;
            } else
            {
                this.returningAddressJSON = new JSONObject(returningAddressJSON.toString());
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    public JSONObject getReturningAddressJSON()
    {
        return returningAddressJSON;
    }

    public boolean isApplyGiftCard()
    {
        return applyGiftCard;
    }

    public void setApplyGiftCard(boolean applyGiftCard)
    {
        this.applyGiftCard = applyGiftCard;
    }

    /**
     * Reads fields in the same order writeToParcel writes them; photoItems, context, cookie and
     * selection are not assigned here.
     */
    private MDSyleNiaCart(Parcel in)
    {
        in.readInt();
        this.guid = in.readString();
        this.items = new Vector<MDSyleNiaCart.CardItem>(in.readArrayList(MDSyleNiaCart.CardItem.class.getClassLoader()));
        this.subTotalOrg = in.readDouble();
        // A one-element array matches the single boolean written by writeToParcel.
        boolean[] booleans = new boolean[1];
        in.readBooleanArray(booleans);
        this.uploading = booleans[0];
        this.shippingAddress = in.readHashMap(HashMap.class.getClassLoader());
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // VERSION goes first and the constructor reads and discards it. The field order here must
        // match MDSyleNiaCart(Parcel) exactly. photoItems, the cookie, the selected item and
        // the preview are not written, so a parceled copy lacks them.
        dest.writeInt(VERSION);
        dest.writeString(guid);
        dest.writeList(items);
        dest.writeDouble(subTotalOrg);
        dest.writeBooleanArray(new boolean[] { uploading });
        dest.writeMap(shippingAddress);
    }

    /**
     * Lets Android rebuild a cart from a Parcel through the private Parcel constructor.
     */
    public static final Creator<MDSyleNiaCart> CREATOR = new Creator<MDSyleNiaCart>()
    {
        @Override
        public MDSyleNiaCart createFromParcel(Parcel in)
        {
            return new MDSyleNiaCart(in);
        }

        @Override
        public MDSyleNiaCart[] newArray(int size)
        {
            return new MDSyleNiaCart[size];
        }
    };

    /**
     * 编辑模式 : 文案操作及图片操作后的偏移信息
     */
    public static class CardItem extends MDBaseHolidayItem implements Parcelable
    {

        /**
         * 文本相关信息
         */
        private String text;
        /**
         * textX, textY and textW are set together by setTextOffset and sent as x, y and w in
         * text_edit_info.
         */
        private int textX;
        private int textY;
        private int textW;
        /**
         * 默认文本颜色
         */
        public static final int defaultFontColor = Color.BLACK;

        /**
         * 卡片字体的字号
         */
        public static int defaultFontSize = 8;

        /**
         * Runs once when the class loads and takes the first entry of a size string array as the
         * default font size, so the application must exist then and the entry must parse as an
         * integer.
         */
        static
        {
            String sizes[] = AppState.getApplication().getResources().getStringArray(R.array.TXT_AVAILABEL_SIZE);
            defaultFontSize = Integer.parseInt(sizes[0]);
        }

        /**
         * The default font size is used unless updateText or a JSON load sets another.
         */
        private int fontSize = defaultFontSize;
        private int fontColor = defaultFontColor;//字体颜色
        /**
         * 文本位图
         */
        private Bitmap textImage;

        /**
         * Stays at -1 until setFaceInfo receives a face point.
         */
        private double eyeCenterX = -1;// face detection后获得的眼睛的相对坐标x,默认-1
        private double eyeCenterY = -1;// face detection之后的眼睛的相对坐标y

        // 用于保存编辑的图片信息
        private MDPhotoEditHelper.MDImageMeta photoEditInfo;

        /**
         * True means the text is still the template default; toJSONObject sends it as
         * default_texts 1 or 0.
         */
        private boolean isDefaultTextForServer = true;


        private WDFace totalFace;//脸部识别合成结果
        private List<WDFace> faces;//识别出的人脸结果

        /**
         * Sent as item_id by toJSONObject only when non-empty.
         */
        private String internalItemId;//内部的Itemid

        private int orientation = 0;//图片在编辑过程中的方向信息
        private String currentSkuKey;//记录当前的Skukey

        /**
         * Set to the creation time of the card and carried through the Parcel.
         */
        private long itemstampPhotoLatestModified = System.currentTimeMillis();

        /**
         * 是否做过文本修改
         */
        private boolean isTextChanged = false;

        public String getText()
        {
            return text;
        }

        public int getTextX()
        {
            return textX;
        }

        public int getTextY()
        {
            return textY;
        }

        public int getTextW()
        {
            return textW;
        }

        /**
         *
         * @param x 起始横坐标
         * @param y 起始纵坐标
         * @param w 宽度
         */
        public void setTextOffset(int x, int y, int w)
        {
            // Writes the card cache right away, so the new position survives a restart.
            this.textX = x;
            this.textY = y;
            this.textW = w;

            // 进行缓存
            MDSyleNiaCart.getInstance().cardItem2File(this);
        }

        public int getOrientation()
        {
            return orientation;
        }

        public void setOrientation(int orientation)
        {
            this.orientation = orientation;
        }

        public CardItem()
        {
            fontSize = defaultFontSize;
        }

        /**
         * Does not save; updateText writes the cache after setting the text.
         */
        public void setText(String text)
        {
            this.text = text;
        }

        public  int getFontSize()
        {
            return fontSize;
        }

        public int getFontColor()
        {
            return fontColor;
        }

        public void setFontSize(int fontSize)
        {
            this.fontSize = fontSize;
        }

        public void setFontColor(int fontColor)
        {
            this.fontColor = fontColor;
        }

        public Bitmap getTextImage()
        {
            return textImage;
        }

        public void setTextImage(Bitmap textImage)
        {
            this.textImage = textImage;
        }

        public void setDefaultTextForServer(boolean value)
        {
            // Saving on every change keeps the cached flag that hasTemplateEdited and submission
            // read in step.
            isDefaultTextForServer = value;
            // 进行缓存
            MDSyleNiaCart.getInstance().cardItem2File(CardItem.this);

        }

        public boolean isDefaultTextForServer()
        {
            return isDefaultTextForServer;
        }

        /**
         * 设置是否已经过文案编辑的状态
         */
        public void setIsTextChanged(boolean isTextChanged)
        {
            // Persisted immediately like the other text state setters.
            this.isTextChanged = isTextChanged;

            // 进行缓存
            MDSyleNiaCart.getInstance().cardItem2File(CardItem.this);
        }

        /**
         * 判断是否进行过文案编辑
         */
        public boolean isTextChanged()
        {
            return isTextChanged;
        }

        public double getEyeCenterX()
        {
            return eyeCenterX;
        }

        public void setEyeCenterX(double eyeCenterX)
        {
            this.eyeCenterX = eyeCenterX;
        }

        public double getEyeCenterY()
        {
            return eyeCenterY;
        }

        public void setEyeCenterY(double eyeCenterY)
        {
            this.eyeCenterY = eyeCenterY;
        }

        /**
         * 设置图片描述
         *
         * @param editInfo
         */
        public void setEditInfo(MDPhotoEditHelper.MDImageMeta editInfo)
        {
            // Logs the new metadata and then writes the card cache so zoom, offsets and filter
            // survive a restart.
            Logger.i("Exif", editInfo != null ? editInfo.toString() : "null");
            this.photoEditInfo = editInfo;
            //设置描述信息之后，进行缓存
            MDSyleNiaCart.getInstance().cardItem2File(CardItem.this);
        }

        /**
         * 获取图片描述
         */
        public MDPhotoEditHelper.MDImageMeta getEditInfo()
        {
            return photoEditInfo;
        }

        /**
         * @return
         */
        public PhotoItem getPhotoItem()
        {
            // Looks the photo up through the shared cart every call, so it returns null once the
            // photo is removed from the list.
            return MDSyleNiaCart.getInstance().getPhotoItemByItemId(getPhotoItemId());
        }

        public void setPhotoItem(PhotoItem item)
        {
            // Only the item id is kept; a null photo unlinks the card.
            if (item == null)
            {
                photoItemId = null;
                return;
            }
            photoItemId = item.itemID;
        }

        @Override
        public String getPhotoItemId()
        {
            return photoItemId;
        }

        @Override
        public int getQuantity()
        {
            return quantity;
        }

        @Override
        public void setQuantity(int quantity)
        {
            // Every quantity change rewrites the card's cache file.
            this.quantity = quantity;
            MDSyleNiaCart.getInstance().cardItem2File(this);
        }

        public void setInternalItemId(String internalItemId)
        {
            this.internalItemId = internalItemId;
        }

        /**
         * 对脸部的处理，保存眼睛的坐标和人脸结果
         *
         * @param faceResult
         */
        public void setFaceInfo(WDFaceResult faceResult)
        {
            // Eye coordinates change only when a face point is present, while the face results are
            // replaced whenever a result object is given.
            if (faceResult != null && faceResult.facePoint != null)
            {
                eyeCenterX = faceResult.facePoint.x;
                eyeCenterY = faceResult.facePoint.y;
            }

            if (faceResult!=null) {
                this.totalFace = faceResult.face;
                this.faces = faceResult.faces;
            }
        }

        public WDFace getTotalFace()
        {
            return totalFace;
        }

        public List<WDFace> getFaces()
        {
            return faces;
        }

        public void setTotalFace(WDFace totalFace)
        {
            this.totalFace = totalFace;
        }

        public String getCurrentSkuKey()
        {
            return currentSkuKey;
        }

        public void setCurrentSkuKey(String currentSkuKey)
        {
            this.currentSkuKey = currentSkuKey;
        }


        public void setFaces(List<WDFace> faces)
        {
            this.faces = faces;
        }


        public CardItem(Parcel cart)
        {
            // Must read in exactly the order writeToParcel writes; SKU key, internal id and the
            // two text flags are not carried and keep their defaults.
            this.templateId = cart.readString();
            this.photoItemId = cart.readString();
            this.dieCutId = cart.readString();
            this.text = cart.readString();
            this.fontSize = cart.readInt();
            this.fontColor = cart.readInt();
            this.textImage = cart.readParcelable(Bitmap.class.getClassLoader());
            this.textX = cart.readInt();
            this.textY = cart.readInt();
            this.textW = cart.readInt();

            this.photoEditInfo = cart.readParcelable(MDPhotoEditHelper.MDImageMeta.class.getClassLoader());
            this.quantity = cart.readInt();
            this.eyeCenterX = cart.readDouble();
            this.eyeCenterY = cart.readDouble();
            this.itemstampPhotoLatestModified = cart.readLong();
            this.orientation = cart.readInt();
            this.totalFace = cart.readParcelable(WDFace.class.getClassLoader());
            this.faces = cart.createTypedArrayList(WDFace.CREATOR);
        }

        public CardItem(JSONObject jobjCardItem)
        {
            // Without editInfo the constructor returns at once, leaving every other field at its
            // default.
            JSONObject jsonEdit = jobjCardItem.optJSONObject("editInfo");
            if (jsonEdit == null)
            {
                return;
            }
            MDPhotoEditHelper.MDImageMeta editInfo = new MDPhotoEditHelper.MDImageMeta();
            // optDouble yields NaN for an absent key, so absent zoom, rotation, offsets or border
            // become NaN floats.
            editInfo.zoom = (float) jsonEdit.optDouble("relativeZoom");
            editInfo.rotate = (float) jsonEdit.optDouble("rotate");

            // The grayed result is overwritten by optInt("filterEffect"), which gives 0 when that
            // key is absent.
            if (jsonEdit.optBoolean("grayed"))
            {
                //灰度
                editInfo.filterEffect = 1;
            } else
            {
                editInfo.filterEffect = 0;
            }

            editInfo.offsetX = (float) jsonEdit.optDouble("relativeOffsetX");
            editInfo.offsetY = (float) jsonEdit.optDouble("relativeOffsetY");
            editInfo.flipped = jsonEdit.optBoolean("flipped");
            editInfo.filterEffect = jsonEdit.optInt("filterEffect");
            editInfo.frameWidth = (float) jsonEdit.optDouble("bdr");

            this.templateId = jobjCardItem.optString("templateId");
            // Read from "skuKey", or from "skyKey" as written by getCardItemJson.
            this.currentSkuKey = jobjCardItem.optString("skuKey", jobjCardItem.optString("skyKey"));
            this.dieCutId = jobjCardItem.optString("dieCutId");
            this.quantity = jobjCardItem.optInt("count");
            this.photoItemId = jobjCardItem.optString("photoItemId");
            this.photoEditInfo = editInfo;

            // 设置模板上的文本相关属性
            this.text = jobjCardItem.optString("text");
            this.textX = jobjCardItem.optInt("x");
            this.textY = jobjCardItem.optInt("y");
            this.textW = jobjCardItem.optInt("w");
            this.setPhotoItemId(jobjCardItem.optString("photoItemId"));

            this.fontColor = jobjCardItem.optInt("fontColor");
            // optInt returns 0 when fontSize is absent, replacing the default font size.
            this.fontSize = jobjCardItem.optInt("fontSize");
            this.isTextChanged = jobjCardItem.optBoolean("isTextChanged", false);
            this.isDefaultTextForServer = jobjCardItem.optBoolean("isDefaultTextForServer", true);
            String imageData = jobjCardItem.optString("imageData");
            if (!TextUtils.isEmpty(imageData))
            {
                Bitmap bt = BitmapUtils.decodeBase64Bitmap(imageData);
                if (bt != null)
                {
                    Logger.d("TextRender", MessageBuilder.newBuilder("Real width: ").append(bt.getWidth()).append(" Real height: ").append(bt.getHeight()).toString());
                    this.textImage = bt;
                }
            }
        }


        /**
         * 判断一个卡片模板中是否只使用了文本功能
         *
         * @return
         */
        public boolean isPureCaption()
        {
            // Text-only means the template is known and has no photo slot; an unknown or empty
            // template id gives false.
            if (this.templateId != null && templateId.length() > 0)
            {
                MDSyleNiaTemplate template = MDSyleNiaTemplateManager.getSyleNiaTemplate(this.templateId);
                if (template != null && template.getSyleNiaTemplatePhotoSlot() == null)
                {
                    return true;
                }
            }
            return false;
        }

        public JSONObject exportJSONObject()
        {
            JSONObject jsonObject = new JSONObject();
            try
            {
                JSONObject returnAddressItemObject = new JSONObject();
                // 这里需要把卡片中的返回地址拿出来
                JSONObject returningAddress;
                // With a returning address, the template id under LTID and the manager's cached
                // address are put into returnAddressItem; otherwise that entry is an empty object.
                returningAddress = MDSyleNiaCart.getInstance().getReturningAddressJSON();
                if (returningAddress != null)
                {
                    final String templateId = returningAddress.optString(MDSyleNiaAddressDesignTemplate.LTID);

                    final MDTemplateAddressInfo templateAddressInfo = MDSyleNiaTemplateManager.getInstance()
                            .getCachedShippingAddress();
                    returnAddressItemObject.put(MDSyleNiaAddressDesignTemplate.LTID, templateId);
                    returnAddressItemObject.put("addressInfo", templateAddressInfo.jsonExport());
                }

                //将addressInfo和templateID都添加到returnAddressitem节点下
                JSONObject cardsJSON = MDSyleNiaCart.getInstance().getCardItemJson(this);
                jsonObject.put("cardItem", cardsJSON);

                PhotoItem photoItem = getPhotoItem();
                // A card without a photo passes null, which getPhotoItemJson catches and turns
                // into an empty object.
                JSONObject photoJson = MDSyleNiaCart.getInstance().getPhotoItemJson(photoItem);
                jsonObject.put("photoItem", photoJson);

                jsonObject.put("returnAddressItem", returnAddressItemObject);
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
            return jsonObject;
        }

        /**
         * 将CardItem转换为提交购物车用的json
         *
         * @return
         */
        public JSONObject toJSONObject(boolean isTemp) throws JSONException
        {
            JSONObject json = new JSONObject();

            json.put("design_id", templateId);
            json.put("product_name", PreferencesRepository.getNameForHCPCU());
            int round_item_total_down = 0;
            // Sent as 1 when the price config rounds totals down, otherwise 0.
            if (HolidayPriceConfig.isRoundTotalDown())
            {
                round_item_total_down = 1;
            }
            json.put("round_item_total_down", round_item_total_down);
            // The template must be known to the manager, otherwise reading its category throws out
            // of this method.
            MDSyleNiaTemplate sylenia = MDSyleNiaTemplateManager.getSyleNiaTemplate(templateId);
            json.put("category_id", sylenia.getCategoryID());
            json.put("option_id", sylenia.getOptionID());
            json.put("die_cut_id", dieCutId);

            if (!TextUtils.isEmpty(internalItemId))
            {
                json.put("item_id", internalItemId);
            }

            // Photo Edit Info
            if (getPhotoItem() != null)
            {
                JSONObject jo = new JSONObject();
                if (photoEditInfo != null)
                {
                    jo.put("relativeZoom", photoEditInfo.zoom);
                    jo.put("rotate", photoEditInfo.rotate);
                    jo.put("relativeOffsetX", photoEditInfo.offsetX);
                    jo.put("relativeOffsetY", photoEditInfo.offsetY);
                    jo.put("flipped", photoEditInfo.flipped);
                    jo.put("grayed", photoEditInfo.filterEffect == 1 ? true : false);
                }
                jo.put("photo_w", getPhotoItem().imageWidth);
                jo.put("photo_h", getPhotoItem().imageHeight);
                jo.put("fileName", getPhotoItem().fileNameFromServer);
                jo.put("itemUploadTime", getPhotoItem().uploadedCompleteTime);
                json.put("photo_edit_info", jo);
            }

            // text edit info
            if (MDSyleNiaTemplateManager.getSyleNiaTemplate(templateId).getSyleNiaTemplateCaptionSlot() != null)
            {
                JSONObject jo = new JSONObject();
                jo.put("txt", MDSyleNiaCart.filterText(text));
                jo.put("font_size", fontSize);
                jo.put("font_color", ColorUtils.hexStringForColor(fontColor));
                jo.put("x", textX);
                jo.put("y", textY);
                jo.put("w", textW);
                jo.put("default_texts", isDefaultTextForServer ? 1 : 0);
                json.put("text_edit_info", jo);
            }

            json.put("count", quantity);
            json.put("priceOrg", retailPrice);

            // is temp
            if (isTemp == true)
            {
                json.put("is_temp", 1);
            }
            json.put("xml_path", MDSyleNiaTemplateManager.getSyleNiaTemplate(templateId).xmlPath);

            return json;
        }

        @Override
        public int describeContents()
        {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            // The write order must match CardItem(Parcel) field by field.
            dest.writeString(this.templateId);
            dest.writeString(this.photoItemId);
            dest.writeString(this.dieCutId);
            dest.writeString(this.text);
            dest.writeInt(this.fontSize);
            dest.writeInt(this.fontColor);

            dest.writeParcelable(textImage, flags);
            dest.writeInt(this.textX);
            dest.writeInt(this.textY);
            dest.writeInt(this.textW);
            dest.writeParcelable(this.photoEditInfo, flags);
            dest.writeInt(quantity);
            dest.writeDouble(eyeCenterX);
            dest.writeDouble(eyeCenterY);
            dest.writeLong(itemstampPhotoLatestModified);
            dest.writeInt(orientation);

            dest.writeParcelable(totalFace, flags);
            dest.writeTypedList(faces);
        }

        public static final Creator<CardItem> CREATOR = new Creator<CardItem>()
        {
            @Override
            public CardItem createFromParcel(Parcel in)
            {
                return new CardItem(in);
            }

            @Override
            public CardItem[] newArray(int size)
            {
                return new CardItem[size];
            }
        };

        public long getItemstampPhotoLatestModified()
        {
            return itemstampPhotoLatestModified;
        }

        public void setItemstampPhotoLatestModified(long itemstampPhotoLatestModified)
        {
            this.itemstampPhotoLatestModified = itemstampPhotoLatestModified;
        }
    }


    public static class PhotoItem implements Parcelable
    {
        /**
         * Parcelled along with the other upload state, unlike mimeType and tag_orientation.
         */
        public Bitmap thumbnail;// 缩略图的bitmap
        public float uploadProgress = 0.0f;// 已经上传的进度
        public boolean uploadCompleted = false;
        public int uploadStatus = 0;
        public boolean manuelRetried = false;
        public long timestampSelected;// 选中图片的时间
        public long timestampForDownload;
        public long timestampForUpload;
        public long timestampCreated;// 照片的创建时间
        public String imageSize;// 文件的大小
        /**
         * For isSquare: a width to height ratio within 0.1 of 1 counts as square.
         */
        private static float cAcceptableWidthHeightRatioDiff = 0.1f;
        public int imageWidth;
        public int imageHeight;
        public String fileNameFromServer; // 服务器上的文件名
        public String guid;


        /**
         * Written as yyyyMMddHHmmss; readers parse it with that pattern for the 14-day check.
         */
        public String uploadedCompleteTime; // 上传完成的时间
        public String selectPhotoTime; // 选择该照片的时间，系统时间
        /**
         * Key shared by CardItem.photoItemId, getPhotoItemByItemId and the .psl file name.
         */
        public String itemID;// 唯一的ID
        public String itemName;// 用户显示的ID
        public String cartIdx;

        public String photoid; // 照片的photoid
        public String albumname;// 照片的album
        public String mimeType;// mimeType
        public String imageCheckSum;// ImageCheckSUm, md5


        /**
         * -1 until set, and passed to the upload item as clientOrientation.
         */
        public int tag_orientation = -1;// 图像旋转的方向


        private Source source;
        public String uri;// 照片的源文件路径
        public String uriFallBack;// 如果uri读取不到图像，则用读这个地址
        public String preview;// 上传后返回的存储的preview的URL

        public PhotoItem()
        {
            // 是否已经上传完成
            uploadCompleted = false;
            uploadProgress = 0.0f;
            uploadStatus = 0;

            // All timestamps start at the same moment, and selectPhotoTime is that time as a
            // decimal string of milliseconds.
            long currentTime = System.currentTimeMillis();
            timestampCreated = currentTime;
            timestampForUpload = timestampSelected = timestampForDownload = currentTime;
            selectPhotoTime = String.valueOf(currentTime);

            itemID = "";
            itemName = "";
            cartIdx = "";
            uriFallBack = "";

            source = Source.Local;
            uri = "";
            preview = "";
            photoid = "";
            albumname = "";

            imageSize = null;
            imageCheckSum = null;
            uploadedCompleteTime = null;

            imageWidth = imageHeight = 0;
            fileNameFromServer = "";
            guid = "";
        }

        /**
         * Keeps uri, ids and uploadedCompleteTime but clears fileNameFromServer, which alone makes
         * toUploadPhoto report the photo as not uploaded.
         */
        public void ResetStatus()
        {
            uploadProgress = 0.0f;
            uploadCompleted = false;
            uploadStatus = 0;
            manuelRetried = false;

            imageWidth = imageHeight = 0;
            fileNameFromServer = "";
            guid = "";

            imageSize = null;
            imageCheckSum = null;
        }

        public long getTimestampCreated()
        {
            return timestampCreated;
        }

        public boolean isLandscape()
        {
            // A square image counts as not landscape.
            if (imageWidth > imageHeight)
            {
                return true;
            }
            return false;
        }

        public boolean isSquare()
        {
            // For example, 1080 by 1000 gives 1.08, inside 0.9 to 1.1, so true; 1200 by 1000 gives
            // 1.2, so false; a height of 0 gives false.
            if (imageHeight == 0)
            {
                return false;
            }
            float horizontalRatioForVertical = (float) imageWidth / imageHeight;
            return (horizontalRatioForVertical >= 1 - cAcceptableWidthHeightRatioDiff && horizontalRatioForVertical <= 1 + cAcceptableWidthHeightRatioDiff);
        }

        public Source getSource()
        {
            // A null source is replaced by Local on first read, so callers never see null.
            if (source == null)
            {
                source = Source.Local;
            }
            return source;
        }

        public void setImageSize(int width, int height)
        {
            imageWidth = width;
            imageHeight = height;
        }

        public void setSource(Source source)
        {
            if (source == null)
            {
                this.source = Source.Local;
            }
            this.source = source;
        }

        public void setTimestampCreated(long timestampCreated)
        {
            this.timestampCreated = timestampCreated;
        }


        public PhotoItem(Parcel cart)
        {
            // Must match writeToParcel order; an ordinal of -1 gives a null source, and mimeType
            // and tag_orientation are not carried.
            this.thumbnail = cart.readParcelable(Bitmap.class.getClassLoader());
            this.uploadProgress = cart.readFloat();
            this.uploadCompleted = cart.readByte() != 0;
            this.timestampSelected = cart.readLong();
            this.timestampForUpload = cart.readLong();
            this.timestampForDownload = cart.readLong();
            this.timestampCreated = cart.readLong();
            this.imageSize = cart.readString();
            this.imageCheckSum = cart.readString();
            this.uploadStatus = cart.readInt();
            this.uploadedCompleteTime = cart.readString();
            this.selectPhotoTime = cart.readString();
            int tmpSource = cart.readInt();
            this.source = tmpSource == -1 ? null : Source.values()[tmpSource];
            this.manuelRetried = cart.readByte() == 0 ? false : true;

            this.itemID = cart.readString();
            this.itemName = cart.readString();
            this.uri = cart.readString();
            this.preview = cart.readString();
            this.cartIdx = cart.readString();
            this.photoid = cart.readString();
            this.albumname = cart.readString();

            this.imageWidth = cart.readInt();
            this.imageHeight = cart.readInt();
            this.fileNameFromServer = cart.readString();
            this.uriFallBack = cart.readString();
            this.guid = cart.readString();
        }

        // 从缓存的json中构造PhotoItem
        @SuppressLint("SimpleDateFormat")
        public PhotoItem(JSONObject jobjPhoto)
        {
            // This constructor does not run the no-argument one, so a null object leaves string
            // fields null and timestamps 0.
            if (jobjPhoto == null)
            {
                return;
            }
            this.itemID = jobjPhoto.optString("itemID");
            this.itemName = jobjPhoto.optString("itemName");
            this.cartIdx = jobjPhoto.optString("CartIdx");
            // optString gives an empty string for an absent upload time, which the emptiness check
            // below treats as not uploaded.
            this.uploadedCompleteTime = jobjPhoto.optString("itemUploadTime");
            this.selectPhotoTime = jobjPhoto.optString("selectPhotoTime");
            this.timestampForDownload = TextHelper.stringToLong(jobjPhoto.optString("timestampForDownload"));
            this.timestampForUpload = TextHelper.stringToLong(jobjPhoto.optString("timestampForUpload"));

            // 如果超过14天的话，上传状态就是false，如果没有超过14天，使用cache的上传状态
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            Date uploadedTime;
            if (TextUtils.isEmpty(this.uploadedCompleteTime))
            {
                this.uploadCompleted = false;
            } else
            {
                uploadedTime = null;
                try
                {
                    // An unparsable time leaves uploadedTime null, and the photo is marked for
                    // upload again.
                    uploadedTime = dateFormat.parse(this.uploadedCompleteTime);
                } catch (ParseException e)
                {
                    e.printStackTrace();
                }
                if (uploadedTime == null)
                {
                    // 上传时间无法解析时，视为需要重新上传
                    this.uploadCompleted = false;
                } else
                {
                    Date current = new Date();
                    float days = (current.getTime() - uploadedTime.getTime()) / (float) (1000 * 3600 * 24);
                    if (days > 14)
                    {
                        this.uploadCompleted = false; // 已上传超过14天，视为需要重新上传
                    } else
                    {
                        this.uploadCompleted = JsonUtil.optBoolean(jobjPhoto, "uploadCompleted", false);
                    }
                }
            }

            // An absent source gives an empty string; neither the ordinal parse nor the name loop
            // matches, so the source stays null until getSource turns it into Local.
            String sourceStr = jobjPhoto.optString("kCartPhotoSource");
            try
            {
                this.source = Source.values()[Integer.parseInt(sourceStr)];
            } catch (Exception e)
            {
                try
                {
                    for (Source source : Source.values())
                    {
                        String sourceName = source.name();
                        int diff = sourceName.compareToIgnoreCase(sourceStr);
                        if (diff == 0)
                        {
                            this.source = source;
                            break;
                        }
                    }
                } catch (Exception e1)
                {
                    this.source = Source.Local;
                    e1.printStackTrace();
                }
            }

            this.uri = jobjPhoto.optString("uri");
            this.uriFallBack = jobjPhoto.optString("uriFallBack");
            this.guid = jobjPhoto.optString("guid");
            this.preview = jobjPhoto.optString("preview");
            if (!jobjPhoto.isNull("imageWidth") && !jobjPhoto.isNull("imageHeight"))
            {
                this.setImageSize(jobjPhoto.optInt("imageWidth"), jobjPhoto.optInt("imageHeight"));
            }
            this.photoid = jobjPhoto.optString("photoid");

            this.fileNameFromServer = jobjPhoto.optString("fileNameFromServer");
            try
            {
                // An absent or unparsable creation time leaves timestampCreated at 0.
                SimpleDateFormat createTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String date = jobjPhoto.optString("photoCreateTime");
                Date tempDate = createTimeFormat.parse(date);
                if (tempDate != null)
                {
                    this.timestampCreated = tempDate.getTime();
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }

            // optString gives empty strings here, while addPhotoItemFromJson leaves size and
            // checksum null when absent.
            this.imageSize = jobjPhoto.optString("file_size");
            this.imageCheckSum = jobjPhoto.optString("md5");
        }

        @Override
        public int describeContents()
        {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            // The order written here must match PhotoItem(Parcel).
            dest.writeParcelable(this.thumbnail, 0);
            dest.writeFloat(this.uploadProgress);
            dest.writeByte(uploadCompleted ? (byte) 1 : (byte) 0);
            dest.writeLong(this.timestampSelected);
            dest.writeLong(this.timestampForUpload);
            dest.writeLong(this.timestampForDownload);
            dest.writeLong(this.timestampCreated);
            dest.writeString(this.imageSize);
            dest.writeString(this.imageCheckSum);
            dest.writeInt(this.uploadStatus);
            dest.writeString(this.uploadedCompleteTime);
            dest.writeString(this.selectPhotoTime);
            dest.writeInt(this.source == null ? -1 : this.source.ordinal());
            dest.writeByte(this.manuelRetried ? (byte) 1 : (byte) 0);

            dest.writeString(this.itemID);
            dest.writeString(this.itemName);

            dest.writeString(this.uri);
            dest.writeString(this.preview);
            dest.writeString(this.cartIdx);
            dest.writeString(this.photoid);
            dest.writeString(this.albumname);

            dest.writeInt(this.imageWidth);
            dest.writeInt(this.imageHeight);
            dest.writeString(this.fileNameFromServer);
            dest.writeString(this.uriFallBack);
            dest.writeString(this.guid);
        }

        public static final Creator<PhotoItem> CREATOR = new Creator<PhotoItem>()
        {
            @Override
            public PhotoItem createFromParcel(Parcel in)
            {
                return new PhotoItem(in);
            }

            @Override
            public PhotoItem[] newArray(int size)
            {
                return new PhotoItem[size];
            }
        };

        public SelectedPhoto toUploadPhoto()
        {
            // The upload is tagged with the cart's current GUID as its transaction id, so
            // resetAndRecreateCartGUID changes it for later uploads.
            String _currentTransId = MDSyleNiaCart.getInstance().guid;
            String projectType = "sylenia";

            // Local paths are converted to uris; the photo counts as already uploaded only when
            // the flag, the upload time and the server file name are all set.
            SelectedPhoto uploadItem = new SelectedPhoto(projectType, _currentTransId, this.itemID,
                    this.photoid, FileUtils2.convertLocalPathToUri(this.uri), this.imageSize, this.imageCheckSum,
                    FileUtils2.convertLocalPathToUri(this.uriFallBack), this.source, this.timestampSelected,
                    ApiClient.ServerType.OldAPI_Normal);

            // 是否上传完成
            uploadItem.uploadComplete = this.uploadCompleted && !TextUtils.isEmpty(this.uploadedCompleteTime) && !TextUtils.isEmpty(this.fileNameFromServer);
            uploadItem.remoteId = this.preview; // Preview image on the server
            uploadItem.mimeType = this.mimeType;
            uploadItem.clientOrientation = this.tag_orientation;
            return uploadItem;
        }
    }
}
