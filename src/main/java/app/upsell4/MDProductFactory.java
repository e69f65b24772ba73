/*
 * Turns JSON into the in-memory upsell catalog and into the product groups the upsell flow shows.
 * loadProducts runs every sku entry through parseProduct into a new map, fills a few empty frame
 * button labels, swaps that map into skus and sends a local "skuReady" broadcast. createGarleVel
 * then reads the loaded map to judge each deal, builds a ProductGroup with buildProductGroup or
 * createGroupFromSkus, and appends it to UpsellManager's upsell items; setCurrentUpsell and
 * startUpsell pass a chosen group on to UpsellManager and AppSettings. The is* predicates answer
 * from a product's parsed type when the sku is loaded with a known type, and from a name prefix
 * otherwise, so the same call can change its answer once loadProducts has run. Asset names,
 * banners and photo positions are picked per device type at the moment of parsing.
 */
package app.upsell4;

import android.content.Intent;
import android.graphics.Rect;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alnoro.wrenda.commonlibrary.model.SizeF;
import com.alnoro.wrenda.commonlibrary.tools.network.JsonUtil;
import com.zalrolix.common.MDResourceHelper;
import com.zalrolix.fpuk.R;
import com.zalrolix.repository.PreferencesRepository;
import com.zalrolix.screens.garlevel.list.PhotoLayoutData;
import com.zalrolix.screens.garlevel.upsell.base.UpsellSizeCatalog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.account.callbacks.FilterPredicate;
import kotlin.collections.CollectionsKt;
import app.core3.AppPreferences;
import app.core3.AppState;
import app.ui3.LayoutParamsUtils;
import app.designer.AppSettings;
import pricing.CountryCheck;
import app.context.StringResources;
import app.log.Logger;
import app.display.ScreenUtils;

import java.io.Serializable;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single shared factory. The static entry points reach the catalog through instance, and the
 * instance methods look up products in the skus map. Any classification made before loadProducts
 * has run can rely only on the prefix fallbacks.
 */
public final class MDProductFactory {

    /**
     * The catalog, keyed by sku name. loadProducts replaces the whole map rather than updating it,
     * so a reference taken earlier keeps the old products. The field is public and can also be
     * reassigned from outside.
     */
    public ConcurrentHashMap<String, Product> skus = new ConcurrentHashMap<>();

    /**
     * Created eagerly when the class loads. The constructor parses nothing because its default
     * JSON string is null, so skus starts empty.
     */
    public static MDProductFactory instance = new MDProductFactory();



    /**
     * Tells whether sku names a dynamic catalog entry in AppSettings, and gives false for an
     * unknown sku. createGarleVel uses this to send a deal to buildProductGroup, which gives the
     * group the DYNAMIC type.
     */
    public static boolean isSkuSelected(String sku) {
        // When a selection exists and its selectedPcuName equals sku, that entry alone decides. A
        // non-dynamic selection returns false without consulting the entry map, even if the map
        // holds a dynamic entry under the same name.
        if (AppSettings.getInstance().getSelectedEntry() != null
                && TextUtils.equals(AppSettings.getInstance().selectedPcuName, sku)) {
            return AppSettings.getInstance().getSelectedEntry().isDynamic;
        }

        // Without a matching selection, the entry registered under the sku decides, and a missing
        // entry yields false.
        HashMap<String, AppSettings.CatalogEntry> map = AppSettings.getInstance().getEntries();
        if (map.get(sku) != null) {
            return map.get(sku).isDynamic;
        }
        return false;
    }

    public MDProductFactory() {
        try {
            JSONObject skuJson = null;
            String defaultSkuFile = null;
            if (!TextUtils.isEmpty(defaultSkuFile)) {
                skuJson = new JSONObject(defaultSkuFile);
                loadProducts(skuJson);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    public static MDProductFactory getInstance() {
        return instance;
    }

    /**
     * Builds one Product from its JSON entry and always returns a new object, never null. Almost
     * every read uses an opt* call with a default, so missing keys leave empty strings, zeros, NaN
     * or null rather than throwing. The exceptions are nested objects and arrays that are read
     * without a null check once their key is present. The result also depends on the device type
     * at parse time, because several branches pick device-specific asset keys.
     */
    public static Product parseProduct(String skuName, JSONObject productJson)  {

        final Product newProduct = new Product();
        newProduct.json = productJson;
        newProduct.sku = skuName;
        // optString defaults to "", so the switch below never sees null; an entry without a type
        // falls to the default case and keeps type null.
        String type = productJson.optString("type", "");
        // Only types outside this list read the button label here. The match ignores case, so
        // "PHOTOTILE" also skips it, yet the case-sensitive switch below does not recognise that
        // spelling, which leaves such a product with no button and a null type.
        if (!"ixritra".equalsIgnoreCase(type) &&
                !"ixritra_gif".equalsIgnoreCase(type) &&
                !"animation_gif".equalsIgnoreCase(type) &&
                !"PhotoTile".equalsIgnoreCase(type) &&
                !"phototiles_gif".equalsIgnoreCase(type) &&
                !"ink".equalsIgnoreCase(type) &&
                !"gift".equalsIgnoreCase(type) &&
                !"gift_gif".equalsIgnoreCase(type) &&
                !"gift_video".equalsIgnoreCase(type) &&
                !"fc".equalsIgnoreCase(type)) {
            newProduct.button = productJson.optString("button");
        }
        newProduct.buttonColor = productJson.optString("button_color");
        newProduct.buttonTextColor = productJson.optString("button_text_color");
        newProduct.welcomeButtonName = productJson.optString("welcome_button_name");

        newProduct.text = productJson.optString("text");

        // Stored raw; getShowOrderCompleteMessage turns an empty value or the literal text "null"
        // into "1".
        newProduct.showOrderCompleteMessage =  productJson.optString("show_order_complete_message");
        // Defaults to -1 when absent. createGroupFromSkus joins it with the gender part of a
        // t-shirt button to key genderProducts, so a "Men" t-shirt without an index lands under
        // "Men++-1".
        newProduct.index = productJson.optInt("index", -1);


        // 0 means no id was given. buildProductGroup applies its own fallback only to the
        // group-level dummy product, not to products parsed here.
        newProduct.productTypeId = productJson.optInt("product_type_id", 0);

        // This switch is case-sensitive, while the checks above and below use equalsIgnoreCase, so
        // "PhotoTile" and "ValreBex" must match exactly. An unknown type leaves type null,
        // which makes the is* methods fall back on sku prefixes. "magnetheart" shares MAGNET with
        // "magnet".
        switch (type) {

            case "ixritra":
                newProduct.type = ProductType.IXRITRA;
                break;

            case "ixritra_gif":
                newProduct.type = ProductType.IXRITRA_GIF;
                break;
            case "animation_gif":
                newProduct.type = ProductType.ANIMATION_GIF;
                break;
            case "PhotoTile":
                newProduct.type = ProductType.PHOTOTILE;
                break;
            case "phototiles_gif":
                newProduct.type = ProductType.PHOTOTILES_GIF;
                break;
            case "ink":
                newProduct.type = ProductType.INK;
                break;
            case "gift":
                newProduct.type = ProductType.GIFT;
                break;
            case "gift_gif":
                newProduct.type = ProductType.GIFT_GIF;
                break;
            case "gift_video":
                newProduct.type = ProductType.GIFT_VIDEO;
                break;
            case "fc":
                newProduct.type = ProductType.FC;
                break;
            // DYNAMIC is the type isDynamic and isDynamicFree look for after removing "_free" from
            // the sku.
            case "dynamic":
                newProduct.type = ProductType.DYNAMIC;
                break;
            case "puzzle":
                newProduct.type = ProductType.PUZZLE;
                break;
            case "tile":
                newProduct.type = ProductType.TILE;
                break;
            case "magnet":
                newProduct.type = ProductType.MAGNET;
                break;
            case "magnetheart":
                newProduct.type = ProductType.MAGNET;
                break;
            case "tshirt":
                newProduct.type = ProductType.TSHIRT;
                break;
            case "journal":
                newProduct.type = ProductType.JOURNAL;
                break;
            case "grocery":
                newProduct.type = ProductType.GROCERY;
                break;
            case "wallframe":
                newProduct.type = ProductType.WALLFRAME;
                break;
            case "woodenheart":
                newProduct.type = ProductType.WOODENHEART;
                break;
            case "easel":
                newProduct.type = ProductType.EASEL;
                break;
            case "nordevio":
                newProduct.type = ProductType.NORDEVIO;
                break;
            case "ornament":
                newProduct.type = ProductType.ORNAMENT;
                break;
            case "mask":
                newProduct.type = ProductType.MASK;
                break;
            case "poster":
                newProduct.type = ProductType.POSTER;
                break;
            case "tote":
                newProduct.type = ProductType.TOTE;
                break;
            case "frame":
                newProduct.type = ProductType.FRAME;
                break;
            case "wallet":
                newProduct.type = ProductType.WALLET;
                break;
            // Stored as HOLIDAY_CARD, the type isSyleNia checks. Its name fallback is the
            // "sylenia_" prefix.
            case "holiday_card":
                newProduct.type = ProductType.HOLIDAY_CARD;
                break;
            case "calendar":
                newProduct.type = ProductType.CALENDAR;
                break;
            case "canvas_ship":
                newProduct.type = ProductType.CANVAS_SHIP;
                break;
           case "plate":
                newProduct.type= ProductType.PLATE;
                break;
            case "giftbox":
                newProduct.type= ProductType.GIFTBOX;
                break;
            case "acrylic":
                newProduct.type= ProductType.ACRYLIC;
                break;
           case "drarino":
                newProduct.type= ProductType.DRARINO;
                break;
           // The JSON name "inkingstamp" becomes STAMP, which isStamp checks. isStamp's prefix
           // fallback is "stamp", so an unloaded "inkingstamp_x" sku does not match by name.
           case "inkingstamp":
                newProduct.type= ProductType.STAMP;
                break;
            // Stored as INSTANT_BOOK, which isValreBex checks; the name fallback there uses the
            // lowercase prefix "valrebex_".
            case "ValreBex":
                newProduct.type= ProductType.INSTANT_BOOK;
                break;
            // When an assets object is present, these four names are mapped again through
            // ProductType.valueOf on the upper-cased type. That mapping also covers other letter
            // cases, such as "PCA", which this switch misses.
            case "pca":
                newProduct.type= ProductType.PCA;
                break;
            case "combo_pb_pt_pca":
                newProduct.type= ProductType.COMBO_PB_PT_PCA;
                break;
            case "drawer_ink_email_and_po":
                newProduct.type= ProductType.DRAWER_INK_EMAIL_AND_PO;
                break;
            case "ink_email_and_po":
                newProduct.type= ProductType.INK_EMAIL_AND_PO;
                break;
            case "pb_email_and_po":
                newProduct.type= ProductType.PB_EMAIL_AND_PO;
                break;
            default:
                break;
        }

        // has plus isNull skips both a missing key and an explicit JSON null. optJSONObject still
        // yields null when the value is not an object, so pcuInfo can stay null either way.
        if (productJson.has(PreferencesRepository.kGlobalPcuInfo) && !productJson.isNull(PreferencesRepository.kGlobalPcuInfo)) {
            JSONObject json = productJson.optJSONObject(PreferencesRepository.kGlobalPcuInfo);
            newProduct.pcuInfo = json;
        }

        // Dimensions are kept as strings: getSizeLabel prints them as "WxH", and getProductTitle
        // compares width and height as text with "4" and "6".
        newProduct.width = productJson.optString("width");
        newProduct.height = productJson.optString("height");
        newProduct.displayWidth = productJson.optString("display_width");
        newProduct.displayHeight = productJson.optString("display_height");
        newProduct.depth = productJson.optString("depth");
        newProduct.isDefault = JsonUtil.optBoolean(productJson, "is_default", false);

        productJson.optDouble("size_with_bleeding_w");
        productJson.optDouble("size_with_bleeding_h");

        // optDouble without a default returns NaN for a missing key, so an absent safe area shows
        // up as NaN in these four fields, not as 0.
        newProduct.safeAreaX = productJson.optDouble("safe_area_rectangle_x");
        newProduct.safeAreaY = productJson.optDouble("safe_area_rectangle_y");
        newProduct.safeAreaWidth = productJson.optDouble("safe_area_rectangle_w");
        newProduct.safeAreaHeight = productJson.optDouble("safe_area_rectangle_h");

        // Defaults to "" rather than null, so the photo and gif branches below can use
        // TextUtils.isEmpty to fall back on the "color" key.
        newProduct.noThanksColor = productJson.optString("no_thanks_color", "");

        // Left null when the key is absent or its value is not an array.
        newProduct.cartUpsells = productJson.optJSONArray("cart_upsells");

        // Defaults to 0; createGroupFromSkus sorts t-shirt sizes by this number.
        newProduct.sizeIndex = productJson.optInt("size_index");
        // 0 when absent. Each size_list item reads its own ppi separately.
        newProduct.ppi = productJson.optInt("ppi", 0);


        if (productJson.has("exclude_address") && productJson.optJSONObject("exclude_address") != null) {

            // Requires exclude_address to be an object. Its states array is then read without a
            // null check, so an object lacking states makes the loop below throw
            // NullPointerException out of parseProduct.
            final JSONArray states = productJson.optJSONObject("exclude_address").optJSONArray("states");

            if (newProduct.excludedStates == null) {
                newProduct.excludedStates = new ArrayList<>();
            } else {
                newProduct.excludedStates.clear();
            }

            for (int i = 0; i < states.length(); i++) {
                newProduct.excludedStates.add(states.optString(i));
            }
        }

        // These optional keys are read only when present. An absent key leaves the field null (or
        // false for isPca) instead of the empty string optString would give.
        if (productJson.has("configuration")) {
            newProduct.configuration = productJson.optString("configuration");
        }
        if (productJson.has("add_another_product_id")) {
            newProduct.addAnotherProductId = productJson.optString("add_another_product_id", "");
        }

        if (productJson.has("add_another_product_id_b")) {
            productJson.optString("add_another_product_id_b", "");
        }

        if (productJson.has("product_id")) {
            newProduct.productId = productJson.optString("product_id");
        }

        if (productJson.has("variant_id")) {
            newProduct.variantId = productJson.optString("variant_id");
        }

        if (productJson.has("is_pca")) {
            newProduct.isPca = JsonUtil.optBoolean(productJson, "is_pca", false);
        }

        // A real product reads showWelcome from "welcome"; the dummy product in buildProductGroup
        // reads it from show_welcome_screen instead.
        newProduct.showWelcome = JsonUtil.optBoolean(productJson, "welcome", false);

        // Each key of the sizes object becomes a map entry. SizeEntry has no fields, so only the
        // size names are kept. A sizes value that is not an object, or a size whose value is not
        // an object, throws NullPointerException here.
        if (productJson.has("sizes")) {
            final JSONObject sizeList = productJson.optJSONObject("sizes");
            final Iterator<String> it = sizeList.keys();
            final HashMap<String, Product.SizeEntry> sizes = new HashMap<>();
            while (it.hasNext()) {
                final String sizeName = it.next();
                final JSONObject sizeJsonObj = sizeList.optJSONObject(sizeName);
                final Product.SizeEntry sizeEntry = new Product.SizeEntry();
                sizeJsonObj.optInt("height");
                sizeJsonObj.optInt("width");
                sizeJsonObj.optInt("index");
                sizes.put(sizeName, sizeEntry);
            }
            newProduct.sizes = sizes;
        }

        // Each orientation is optional; a missing one leaves that UpgradeSlot null.
        JSONObject upgradeInfo = productJson.optJSONObject("upgrade_info");
        if (upgradeInfo != null) {
            JSONObject vertical = upgradeInfo.optJSONObject("vertical");
            JSONObject horizontal = upgradeInfo.optJSONObject("horizontal");
            if (vertical != null)
                newProduct.verticalUpgrade = new Product.UpgradeSlot(vertical);

            if (horizontal != null)
                newProduct.horizontalUpgrade = new Product.UpgradeSlot(horizontal);
        }

        // Only entries that carry a "background" object are kept; entries without one are parsed
        // and then dropped. A null element or a non-array value throws NullPointerException.
        if (productJson.has("background_list")) {
            final ArrayList<Product.BackgroundItem> backgrounds = new ArrayList<>();
            final JSONArray o = productJson.optJSONArray("background_list");
            for (int i = 0; i < o.length(); i++) {
                final JSONObject info = o.optJSONObject(i);
                final Product.BackgroundItem item = new Product.BackgroundItem();
                item.color = info.optString("color");
                item.backgroundId = info.optString("background_id");
                item.thumbnail = info.optString("thumbnail");
                item.name = info.optString("background_name");
                JSONObject backgroundObj = info.optJSONObject("background");
                if (backgroundObj != null) {
                    final Iterator<String> it = backgroundObj.keys();
                    // Each key of the background object is stored with its value converted to
                    // text.
                    HashMap<String, String> background = new HashMap<>();
                    while (it.hasNext()) {
                        final String key = it.next();
                        final String value = backgroundObj.optString(key);
                        background.put(key, value);
                    }
                    item.backgrounds = background;
                    backgrounds.add(item);
                }
            }
            newProduct.backgrounds = backgrounds;
        }



        // Every size_list element becomes one ProductItem, in list order. A non-object element
        // makes o null and throws on the first read.
        if (productJson.has("size_list")) {
            final JSONArray a = productJson.optJSONArray("size_list");
            final ArrayList<ProductItem> items = new ArrayList<ProductItem>();



            for (int i = 0; i < a.length(); i++) {
                final JSONObject o = a.optJSONObject(i);
                ProductItem item = new ProductItem();
                item.metadata = o;
                item.size = o.optString("size");
                item.title = o.optString("mainTitle");
                item.sizeTitle = o.optString("size_title");
                item.color = o.optString("color");
                // Double.MIN_VALUE, the smallest positive double, marks a missing price here and
                // for delta_price and add_another_price. This keeps a price of 0 distinguishable
                // from an absent one.
                item.minPrice = o.optDouble("price", Double.MIN_VALUE);
                item.deltaPrice = o.optDouble("delta_price", Double.MIN_VALUE);
                item.ppi = o.optInt("ppi");
                item.addAnotherPrice = o.optDouble("add_another_price", Double.MIN_VALUE);
                item.sku = o.optString("sku");
                // the size's product, by which the size step finds the group's product (getSizeItems, the designers)
                item.productId = item.sku;
                // Scale defaults to 1 when absent.
                item.scale = o.optDouble("scale", 1);
                // decimals is derived from whether item.getPrice() differs from the
                // Double.MIN_VALUE sentinel, passed through LayoutParamsUtils.toVisibility.
                item.decimals = LayoutParamsUtils.toVisibility(item.getPrice() != Double.MIN_VALUE, true);
                item.describe = o.optString("describe");
                items.add(item);
            }

            // Emptying the filtered cache makes getSizeItems filter the new list on its next call
            // instead of returning a list built from older items.
            if (!newProduct.filteredSizeItems.isEmpty()) {
                newProduct.filteredSizeItems.clear();
            }

            newProduct.sizeItems = items;
        }



        // templateNames stays null when the key is missing or the array is empty; it is never a
        // zero-length array.
        final JSONArray templateNames = productJson.optJSONArray("template_names");

        if (templateNames != null && templateNames.length() > 0) {
            newProduct.templateNames = new String[templateNames.length()];
            for (int i = 0; i < templateNames.length(); i++) {
                newProduct.templateNames[i] = templateNames.optString(i);
            }
        }

        productJson.optJSONObject("price_diff");

        // Without an assets object, none of the background, banner or device-specific fields below
        // are set.
        final JSONObject assets = productJson.optJSONObject("assets");
        if (assets != null) {

            // The assignment inside the condition stores add_another_po on the product. Only a
            // non-empty value is queued with MDResourceHelper's download-and-cache task.
            if (assets.has("add_another_po") && (!TextUtils.isEmpty(newProduct.addAnotherPo = assets.optString("add_another_po")))) {
                MDResourceHelper.getInstance();
                MDResourceHelper.DownloadAndCacheImageTask.addDownLoadCacheTask(newProduct.addAnotherPo, 1);
            }


            // Baseline background from the plain key. The branches below may replace it with a
            // device-specific value, and when their getString call fails this value remains.
            newProduct.background = assets.optString("background");


            // Photo-style types, plus any sku starting with "phototiles_pca", choose asset keys by
            // the value of app.ui.LogStringHelpers.getDeviceTypeOrdinal(): 0 reads the *_ipad keys, 2 the
            // *_aspect_ratio_2 keys, anything else the plain keys.
            if (type.equals("ixritra") || type.equals("ixritra_gif") || type.equals("animation_gif") || type.equals("PhotoTile") ||  type.equals("combo_pb_pt_pca") || type.equals("phototiles_gif") || type.equals("ink") || type.equals("gift") || type.equals("gift_gif") || type.equals("gift_video") || type.equals("fc") || newProduct.sku.startsWith("phototiles_pca")) {
                switch (app.ui.LogStringHelpers.getDeviceTypeOrdinal()) {
                    case 0:
                        // A bar splits the value: "a.png|b.png" gives background "a.png" and
                        // backgroundOverlay "b.png". Without a bar, the whole value becomes the
                        // background ("" for a missing key), and backgroundOverlay stays null.
                        if (assets.optString("background_ipad").contains("|")) {
                            String[] cutOut = assets.optString("background_ipad").split("\\|");
                            if (cutOut != null && cutOut.length > 0) {
                                newProduct.background = cutOut[0];
                                if (cutOut.length > 1) {
                                    newProduct.backgroundOverlay = cutOut[1];
                                }
                            }
                        } else {
                            newProduct.background = assets.optString("background_ipad");

                        }

                        // The static background is replaced only by a non-empty value.
                        if (!TextUtils.isEmpty(assets.optString("background_ipad_static"))) {
                            newProduct.staticBackground = assets.optString("background_ipad_static");
                        }

                        if (type.equals("phototiles_gif")) {
                            if (app.ui.LogStringHelpers.getDeviceTypeOrdinal() == 0) {
                                Product.normalizeHandImage1(assets.optString("hand_image_1_ipad"));
                                Product.normalizeHandImage2(assets.optString("hand_image_2_ipad"));
                            } else if (app.ui.LogStringHelpers.getDeviceTypeOrdinal() == 2) {
                                Product.normalizeHandImage1(assets.optString("hand_image_1_aspect_ratio_2"));
                                Product.normalizeHandImage2(assets.optString("hand_image_2_aspect_ratio_2"));
                            } else {
                                Product.normalizeHandImage1(assets.optString("hand_image_1"));
                                Product.normalizeHandImage2(assets.optString("hand_image_2"));
                            }
                        }
                        break;
                    case 2:
                        // Same bar split as the first case, applied to the aspect ratio 2 key.
                        if (assets.optString("background_aspect_ratio_2").contains("|")) {
                            String[] cutOut = assets.optString("background_aspect_ratio_2").split("\\|");
                            if (cutOut != null && cutOut.length > 0) {
                                newProduct.background = cutOut[0];
                                if (cutOut.length > 1) {
                                    newProduct.backgroundOverlay = cutOut[1];
                                }
                            }
                        } else {
                            newProduct.background = assets.optString("background_aspect_ratio_2");

                        }

                        if (!TextUtils.isEmpty(assets.optString("background_aspect_ratio_2_static"))) {
                            newProduct.staticBackground = assets.optString("background_aspect_ratio_2_static");
                        }
                        if (type.equals("phototiles_gif")) {
                            if (app.ui.LogStringHelpers.getDeviceTypeOrdinal() == 0) {
                                Product.normalizeHandImage1(assets.optString("hand_image_1_ipad"));
                                Product.normalizeHandImage2(assets.optString("hand_image_2_ipad"));
                            } else if (app.ui.LogStringHelpers.getDeviceTypeOrdinal() == 2) {
                                Product.normalizeHandImage1(assets.optString("hand_image_1_aspect_ratio_2"));
                                Product.normalizeHandImage2(assets.optString("hand_image_2_aspect_ratio_2"));
                            } else {
                                Product.normalizeHandImage1(assets.optString("hand_image_1"));
                                Product.normalizeHandImage2(assets.optString("hand_image_2"));
                            }

                        }
                        break;
                    default:
                        // Any other device type ordinal uses the plain keys, re-reading background
                        // with the same bar split.
                        if (assets.optString("background").contains("|")) {
                            String[] cutOut = assets.optString("background").split("\\|");
                            if (cutOut != null && cutOut.length > 0) {
                                newProduct.background = cutOut[0];
                                if (cutOut.length > 1) {
                                    newProduct.backgroundOverlay = cutOut[1];
                                }
                            }
                        } else {
                            newProduct.background = assets.optString("background");
                        }
                        if (!TextUtils.isEmpty(assets.optString("background_static"))) {
                            newProduct.staticBackground = assets.optString("background_static");
                        }
                        if (type.equals("phototiles_gif")) {
                            if (app.ui.LogStringHelpers.getDeviceTypeOrdinal() == 0) {
                                Product.normalizeHandImage1(assets.optString("hand_image_1_ipad"));
                                Product.normalizeHandImage2(assets.optString("hand_image_2_ipad"));
                            } else if (app.ui.LogStringHelpers.getDeviceTypeOrdinal() == 2) {
                                Product.normalizeHandImage1(assets.optString("hand_image_1_aspect_ratio_2"));
                                Product.normalizeHandImage2(assets.optString("hand_image_2_aspect_ratio_2"));
                            } else {
                                Product.normalizeHandImage1(assets.optString("hand_image_1"));
                                Product.normalizeHandImage2(assets.optString("hand_image_2"));
                            }

                        }
                        break;
                }


            } else if (type.equalsIgnoreCase("pca") || type.equalsIgnoreCase("drawer_ink_email_and_po") || type.equalsIgnoreCase("pb_email_and_po") || type.equalsIgnoreCase("ink_email_and_po")) {
                // Purchase-order style types prefer button_text and fall back on button, replacing
                // any label read near the start. For example, button_text "" and button "Buy"
                // leave "Buy".
                if(TextUtils.isEmpty(newProduct.button = productJson.optString("button_text"))){
                    newProduct.button = productJson.optString("button");
                }
                // text is replaced by pca_desc, which yields "" when absent, discarding the
                // earlier text value.
                newProduct.text = productJson.optString("pca_desc");
                newProduct.showButton = productJson.optInt("show_button");
                // Upper-casing with Locale.US keeps names such as "drawer_ink_email_and_po"
                // mapping to their constants. A locale with different rules for the letter i, such
                // as Turkish, would produce a name valueOf cannot find. valueOf throws
                // IllegalArgumentException for a name with no constant.
                newProduct.type = ProductType.valueOf(type.toUpperCase(Locale.US));
                // optString never returns null, so this always runs, and bannerUrl becomes "" when
                // banner_url is absent.
                if ( assets.optString("banner_url")!=null) {
                    newProduct.setBannerUrl(assets.optString("banner_url"));
                }

                // Likewise, externalUrl becomes "" when external_url is absent.
                if (assets.optString("external_url")!=null) {
                    newProduct.externalUrl = assets.optString("external_url");
                }

                // Here the device type comes from ScreenUtils.checkDeviceType. getString throws
                // JSONException for a missing key, and the catch keeps the background already set
                // from the plain key, so a product lacking its device-specific image uses the
                // generic one.
                try {
                    switch (ScreenUtils.checkDeviceType(AppState.getApplication()).ordinal()) {
                        case 0:
                            newProduct.setBackground(assets.getString("background_ipad"));

                            break;
                        case 2:
                            newProduct.setBackground(assets.getString("background_aspect_ratio_2"));

                            break;
                        default:
                            newProduct.setBackground(assets.getString("background"));

                            break;
                    }
                } catch (JSONException e) {

                }
            } else if (type.equals("giftbox")) {
                try {
                    switch (ScreenUtils.checkDeviceType(AppState.getApplication()).ordinal()) {
                        case 0:
                            newProduct.setBackground(assets.getString("background_ipad"));
                            break;

                        case 2:
                            newProduct.setBackground(assets.getString("background_aspect_ratio_2"));
                            break;
                        default:
                            newProduct.setBackground(assets.getString("background"));
                            break;
                    }
                }catch (JSONException e) {

                }
                // need_photo is read only for giftbox products; other types keep false.
                newProduct.needPhoto = JsonUtil.optBoolean(productJson, "need_photo", false);

            } else if (type.equals("holiday_card")) {
                try {
                    switch (ScreenUtils.checkDeviceType(AppState.getApplication()).ordinal()) {
                        case 0:
                            newProduct.setBackground(assets.getString("background_ipad"));
                            break;
                        case 2:
                            newProduct.setBackground(assets.getString("background_aspect_ratio_2"));
                            break;
                        default:
                            newProduct.setBackground(assets.getString("background"));
                            break;
                    }
                } catch (JSONException e) {

                }

            } else if( type.equals("inkingstamp") ){
                // Stamp products use the same device-specific background lookup and fallback as
                // gift boxes and holiday cards.
                try {
                    switch (ScreenUtils.checkDeviceType(AppState.getApplication()).ordinal()) {
                        case 0:
                            newProduct.setBackground(assets.getString("background_ipad"));
                            break;
                        case 2:
                            newProduct.setBackground(assets.getString("background_aspect_ratio_2"));
                            break;
                        default:
                            newProduct.setBackground(assets.getString("background"));
                            break;
                    }
                }catch (JSONException e) {

                }
            }
            else {
                // Every other type takes landscape from its own key and background from
                // "portrait". The device-specific image goes to deviceBackground, which
                // createGroupFromSkus uses when a deal has no background of its own.
                newProduct.landscape = assets.optString("landscape");
                newProduct.background = assets.optString("portrait");
                try {
                    switch (ScreenUtils.checkDeviceType(AppState.getApplication()).ordinal()) {
                        case 0:
                            newProduct.setDeviceBackground(assets.getString("background_ipad"));
                            break;
                        case 2:
                            newProduct.setDeviceBackground(assets.getString("background_aspect_ratio_2"));
                            break;
                        default:
                            newProduct.setDeviceBackground(assets.getString("background"));
                            break;
                    }
                } catch (JSONException e) {

                }

            }
        }

        // false unless show_tool_tip is set.
        newProduct.showToolTip = JsonUtil.optBoolean(productJson, "show_tool_tip", false);

        // Without the key, the field keeps its initial 12.
        if (productJson.has("calendar_month_count")) {
            newProduct.calendarMonthCount = productJson.optInt("calendar_month_count");
        }

        if (productJson.has("book_type")) {
            newProduct.bookType = productJson.optString("book_type");
        }

        // Unlike the other array readers, this one skips elements that are not objects instead of
        // throwing. A border_color value that is not an array still throws.
        if (productJson.has("border_color")) {
            final ArrayList<Product.BorderColor> items = new ArrayList<>();
            final JSONArray a = productJson.optJSONArray("border_color");
            for (int i = 0; i < a.length(); i++) {
                final JSONObject o = a.optJSONObject(i);
                if (o == null) continue;
                Product.BorderColor item = new Product.BorderColor();
                item.color = o.optString("color");
                item.title = o.optString("title");
                items.add(item);
            }
            newProduct.borderColors = items;
        }

        // Static photo layouts are read for these types, or whenever photo_positions is present.
        // When photo_positions is an array, as gif products use, optJSONObject gives null and the
        // rectangles are skipped. The colour, external_url and snipe_url reads below still run.
        if ("ixritra".equalsIgnoreCase(type) || "PhotoTile".equalsIgnoreCase(type) || "gift".equalsIgnoreCase(type) || "ink".equalsIgnoreCase(type) || "fc".equalsIgnoreCase(type) || "gift_gif".equalsIgnoreCase(type) || productJson.has("photo_positions")) {
            // photo_positions
            final JSONObject photo_positions = productJson.optJSONObject("photo_positions");

            if (photo_positions != null) {

                JSONObject json = null;
                // The ScreenUtils screen type chooses the layout: PAD_3x4 reads "ipad", PHONE_1x2
                // reads "aspect_ratio_2", and every other type reads "normal".
                if (ScreenUtils.checkDeviceType(AppState.getApplication()) == ScreenUtils.ScreenType.PAD_3x4) {
                    json = photo_positions.optJSONObject("ipad");
                } else if(ScreenUtils.checkDeviceType(AppState.getApplication()) != ScreenUtils.ScreenType.DEFAULT && ScreenUtils.checkDeviceType(AppState.getApplication()) == ScreenUtils.ScreenType.PHONE_1x2) {
                    json = photo_positions.optJSONObject("aspect_ratio_2");
                } else {
                    json = photo_positions.optJSONObject("normal");
                }

                if (json != null) {
                    json.optInt("banner_y_android");
                    json.optInt("banner_y_android_old");

                    // A missing banner_top or banner_leading gives NaN from optDouble, and the
                    // float cast keeps it NaN.
                    newProduct.bannerTop = (float) json.optDouble("banner_top");
                    newProduct.bannerLeading = (float) json.optDouble("banner_leading");

                    // Missing dimensions become 0, giving a 0x0 backgroundSize.
                    int width = json.optInt("background_width");
                    int height = json.optInt("background_height");
                    newProduct.backgroundSize = new SizeF(width, height);

                    // Without photos, photoRects and photoCornerOffsets keep their zero-length
                    // defaults.
                    final JSONArray o = json.optJSONArray("photos");
                    if (o != null && o.length() > 0) {

                        // The field order fixes the array layout: even indexes hold x values and
                        // odd indexes hold y values, as the min and max below show.
                        String[] mFields = new String[]{
                                "tlx",
                                "tly",
                                "trx",
                                "try",
                                "brx",
                                "bry",
                                "blx",
                                "bly"
                        };
                        // Both arrays are sized to the photo count before parsing, so a failed
                        // photo leaves a null Rect and zero offsets at its index.
                        newProduct.photoRects = new Rect[o.length()];
                        newProduct.photoCornerOffsets = new int[o.length()][8];
                        int[][] positions = new int[o.length()][8];
                        for (int j = 0; j < o.length(); j++) {
                            // A photo without a positions object throws inside the try; the error
                            // is printed and the loop moves on to the next photo.
                            try {
                                final JSONObject each = o.optJSONObject(j);
                                final JSONObject positionsJson = each.optJSONObject("positions");
                                for (int valueIndex = 0; valueIndex < 8; valueIndex++) {
                                    positions[j][valueIndex] = positionsJson.optInt(mFields[valueIndex]);
                                }
                                // The four points give a bounding rectangle. For example, corners
                                // (10,20), (110,25), (105,130) and (5,120) yield left 5, top 20,
                                // right 110 and bottom 130.
                                int left = Math.min(Math.min(Math.min(positions[j][0], positions[j][2]), positions[j][4]), positions[j][6]);
                                int right = Math.max(Math.max(Math.max(positions[j][0], positions[j][2]), positions[j][4]), positions[j][6]);
                                int top = Math.min(Math.min(Math.min(positions[j][1], positions[j][3]), positions[j][5]), positions[j][7]);
                                int bottom = Math.max(Math.max(Math.max(positions[j][1], positions[j][3]), positions[j][5]), positions[j][7]);
                                newProduct.photoRects[j] = new Rect(left, top, right, bottom);
                                // Offsets store each point relative to the rectangle edges it
                                // belongs to. The example above gives 5,0, 0,5, -5,0, 0,-10, and
                                // an axis-aligned rectangle gives all zeros.
                                newProduct.photoCornerOffsets[j][0] = positions[j][0] - left;
                                newProduct.photoCornerOffsets[j][1] = positions[j][1] - top;
                                newProduct.photoCornerOffsets[j][2] = positions[j][2] - right;
                                newProduct.photoCornerOffsets[j][3] = positions[j][3] - top;
                                newProduct.photoCornerOffsets[j][4] = positions[j][4] - right;
                                newProduct.photoCornerOffsets[j][5] = positions[j][5] - bottom;
                                newProduct.photoCornerOffsets[j][6] = positions[j][6] - left;
                                newProduct.photoCornerOffsets[j][7] = positions[j][7] - bottom;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

            // The product-level "color" is the fallback for an empty no_thanks_color.
            if (TextUtils.isEmpty(newProduct.noThanksColor)) {
                newProduct.noThanksColor = productJson.optString("color");
            }

            JSONObject jsonObject = null;
            try {
                // getJSONObject throws when assets is missing. The catch then also skips snipeUrl,
                // which is read inside the same try.
                jsonObject = productJson.getJSONObject("assets");
                if (jsonObject != null) {
                    if (!TextUtils.isEmpty(jsonObject.optString("external_url"))) {
                        newProduct.externalUrl = jsonObject.optString("external_url");
                    }
                }

                newProduct.snipeUrl = productJson.optString("snipe_url");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Gif layouts come from an array of frames. A gif type whose photo_positions is not an
        // array reaches setGifPhotoPositions with null, which logs and returns.
        if ("ixritra_gif".equalsIgnoreCase(type) || "phototiles_gif".equalsIgnoreCase(type) || "animation_gif".equalsIgnoreCase(type) || productJson.optJSONArray("photo_positions") != null) {
            newProduct.setGifPhotoPositions(productJson.optJSONArray("photo_positions"));

            if (TextUtils.isEmpty(newProduct.noThanksColor)) {
                newProduct.noThanksColor = productJson.optString("color");
            }
            // optLong gives 0 for a missing key, replacing the field's initial 2000.
            newProduct.animationTime = productJson.optLong("animationTime");

            JSONObject jsonObject = null;
            try {
                // Same optional external_url read as above. A product can pass both blocks, and
                // the later one writes the same field again.
                jsonObject = productJson.getJSONObject("assets");
                if (jsonObject != null) {
                    if (!TextUtils.isEmpty(jsonObject.optString("external_url"))) {
                        newProduct.externalUrl = jsonObject.optString("external_url");
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        return newProduct;
    }

    /**
     * This appends one ProductGroup per usable deal to UpsellManager.garleVel; null or empty input
     * does nothing.
     */
    public static void createGarleVel(JSONArray dealArray) {
        if (dealArray == null || dealArray.length() == 0) {
            return;
        }

        for (int i = 0; i < dealArray.length(); i++) {
            // Elements that are not JSON objects are skipped without a log.
            if (!(dealArray.opt(i) instanceof JSONObject)) {
                continue;
            }
            final JSONObject dealJson = (JSONObject) dealArray.opt(i);
            final JSONArray products = dealJson.optJSONArray("products");
            final String pcuName = dealJson.optString("pcu_name");
            final String type = dealJson.optString("type");
            // && binds tighter than ||, so a deal goes on when it lists products or has any
            // non-empty type. For example, {"type":"external_products"} with no products passes,
            // while a deal with neither is skipped without a log.
            if (products != null && products.length() != 0 || !TextUtils.isEmpty(type)) {
                ProductGroup group = null;
                // External-product deals bypass the catalog checks and carry their own event name,
                // colours and tracking parameters.
                if (TextUtils.equals(type, "external_products")) {
                    group = getInstance().buildProductGroup(dealJson, ProductType.EXTERNAL_PRODUCTS);
                    group.eventName = dealJson.optString("event_name");
                    group.itemTitleColor = dealJson.optString("item_title_color");
                    group.itemPriceColor = dealJson.optString("item_price_color");
                    group.trackingParams = dealJson.optString("tracking_params");
                } else if (isSkuSelected(pcuName)) {
                    group = getInstance().buildProductGroup(dealJson, null);
                } else if (products != null && products.length() > 0) {
                    UpsellManager.getInstance();
                    final MDProductFactory factory = getInstance();
                    // Only the first listed sku decides support. optString yields "" for a
                    // non-string element, which then goes through the predicates as an unknown
                    // sku.
                    final String firstSku = products.optString(0);
                    final Product firstProduct = factory.skus.get(firstSku);
                    final ProductType firstType = firstProduct != null ? firstProduct.type : null;
                    // A loaded product with a type decides by that type; otherwise the sku is
                    // checked for the "gift_pca_a_react" prefix.
                    final boolean isGiftGif = firstType != null
                            ? firstType == ProductType.GIFT_GIF
                            : firstSku.startsWith("gift_pca_a_react");

                    // only sku types that have an upsell flow become a deal
                    final boolean supported = factory.isGiftbox(firstSku) || factory.isFrame(firstSku)
                            || factory.isEasel(firstSku) || factory.isCanvas(firstSku)
                            || factory.isIxritra(firstSku) || factory.isTshirt(firstSku)
                            || factory.isPlate(firstSku) || factory.isWallframe(firstSku)
                            || factory.isPoster(firstSku) || factory.isTote(firstSku)
                            || factory.isAcrylic(firstSku) || factory.isOrnament(firstSku)
                            || factory.isJournal(firstSku) || factory.isGrocery(firstSku)
                            || factory.isPuzzle(firstSku) || factory.isMagnet(firstSku)
                            || factory.isMask(firstSku) || factory.isDynamicFree(firstSku)
                            || factory.isNordevio(firstSku) || factory.isSyleNia(firstSku)
                            || factory.isIxritraGif(firstSku) || factory.isPhototile(firstSku)
                            || factory.isValreBex(firstSku)
                            || firstType == ProductType.PHOTOTILES_GIF
                            || factory.isComboPbPtPca(firstSku) || factory.isTile(firstSku)
                            || firstType == ProductType.INK
                            || firstType == ProductType.FC
                            || factory.isStamp(firstSku) || factory.isWoodenheart(firstSku)
                            || factory.isDrarino(firstSku)
                            || isGiftGif
                            || factory.isGift(firstSku) || factory.isCalendar(firstSku)
                            || firstType == ProductType.PB_EMAIL_AND_PO
                            || firstType == ProductType.INK_EMAIL_AND_PO
                            || firstType == ProductType.DRAWER_INK_EMAIL_AND_PO;
                    // createGroupFromSkus can still return null when none of the listed skus is
                    // loaded.
                    if (supported) {
                        group = factory.createGroupFromSkus(dealJson);
                    }
                }

                // These fields are filled for every kind of group and overwrite anything the
                // builders set, such as pcuName, which is read again from the same key.
                if (group != null) {
                    if (dealJson.has("overlays")) {
                        JSONObject overlays = dealJson.optJSONObject("overlays");
                        group.overlays = new PhotoLayoutData(overlays);
                    }
                    group.itemTitle = dealJson.optString("item_title");
                    group.itemSubtitle = dealJson.optString("item_subtitle");
                    group.itemPrice = dealJson.optString("item_price");
                    group.itemShipping = dealJson.optString("item_shipping");
                    dealJson.optString("item_link");
                    group.pcuName = dealJson.optString("pcu_name");
                    group.itemViewType = dealJson.optString("item_view_type");
                    group.primaryCopyPo = dealJson.optString("primary_copy_po");
                    group.templateUrl = dealJson.optString("template_url");
                    group.displayName = dealJson.optString("display_name");
                    group.description = dealJson.optString("description");
                    group.addMoreCopyABPOUrl = dealJson.optString("add_more_copy_ab_po_url");
                    group.orderInfo = dealJson.optJSONObject("order_info");
                    // itemPicture stays null when the key is absent, unlike the neighbouring
                    // fields, which become "".
                    if (dealJson.has("item_picture")) {
                        group.itemPicture = dealJson.optString("item_picture");
                    }
                    group.itemDefault = dealJson.optString("default");
                    group.ctaButtonName = dealJson.optString("cta_button_name");
                    group.ctaButtonUrl = dealJson.optString("cta_button_url");
                    group.promoBurst = dealJson.optString("promo_burst");
                    // Groups are appended to garleVel; this method never clears the list.
                    UpsellManager.getInstance().getUpsellItems().add(group);
                } else {
                    // Reached for a deal that passed the first check but produced no group: an
                    // unsupported first sku, no loaded sku, or a non-empty type with no products.
                    Logger.w("DeeplinkGarleVel", "createGarleVel can not find skuKey: " + products);
                }
            }
        }
    }

    /**
     * Marks group as the current upsell. Its type is saved in UpsellManager and in preferences
     * under "last_product_type", and the AppSettings selection follows it, which isSkuSelected and
     * isProductTypeSku later read.
     */
    public static void setCurrentUpsell(ProductGroup group) {
        if (group == null) {
            return;
        }
        UpsellManager manager = UpsellManager.getInstance();
        ProductType type = group.productType;
        UpsellManager.setLastProduct(type);
        AppPreferences.instance().putString("last_product_type", UpsellManager.getLastProduct().name());
        manager.currentUpsell = group;
        // Only a DYNAMIC group selects its pcuName in AppSettings; any other type clears the
        // selection.
        if (type == ProductType.DYNAMIC) {
            AppSettings.getInstance().selectPcu(group.pcuName);
        } else {
            AppSettings.getInstance().clearSelection();
        }
    }

    /**
     * Hands group to UpsellManager as the active upsell product, together with its defaultSku,
     * after adjusting uiMode for two type positions. A null group does nothing.
     */
    public static void startUpsell(ProductGroup group) {
        if (group == null) {
            return;
        }
        String selectionUi = group.selectionUi;
        // the UI mode depends on the position of the group's type in ProductType
        switch (group.productType.ordinal()) {
            case 4:
                // At ordinal 4, uiMode is 2 only when selectionUi is exactly
                // "SyleNiaUIFinalizeHidden", and 1 otherwise. Other ordinals keep the uiMode the
                // builder left: 1 from createGroupFromSkus, 0 from buildProductGroup.
                group.uiMode = !TextUtils.isEmpty(selectionUi) && "SyleNiaUIFinalizeHidden".equals(selectionUi) ? 2 : 1;
                break;
            case 37:
                group.uiMode = !TextUtils.isEmpty(selectionUi) && "".equals(selectionUi) ? 2 : 1;
                break;
            default:
                break;
        }
        UpsellManager manager = UpsellManager.getInstance();
        ProductType type = group.productType;
        String defaultSku = group.defaultSku;
        // The group's defaultSku, read from the deal's "default" key in createGroupFromSkus, is
        // copied to the manager after setUpsellProduct.
        manager.setUpsellProduct(group, type);
        manager.defaultSku = defaultSku;
    }

    /**
     * Replaces the catalog with the products described by json, a map from sku to product object.
     * A null argument logs, returns false and keeps the current map; any other argument returns
     * true, and an empty object leaves skus empty. Non-object values are skipped. An exception
     * from parseProduct propagates and leaves the old map in place, because the swap happens only
     * at the end.
     */
    public final boolean loadProducts( JSONObject json) {
        if (json == null) {
            Logger.e("MDProductFactory", "json null");
            return false;
        }

        // Products are collected in a separate map, so readers keep seeing the previous catalog
        // until the new one is complete.
        final ConcurrentHashMap<String, Product> newSkus = new ConcurrentHashMap<>();

        Iterator<String> it = json.keys();
        while (it.hasNext()) {
            final String sku = it.next();
            final JSONObject productJson = json.optJSONObject(sku);
            if (productJson != null) {
                final Product newProduct = parseProduct(sku, productJson);
                if (newProduct != null)
                    newSkus.put(sku, newProduct);
            }
        }

        // hack frame5*7_*brt & frame5*7_nb
        if (newSkus.containsKey("frame_5x7brt")) {
            final Product frame_5x7brt = newSkus.get("frame_5x7brt");
            // Each patch fills only a button that is empty, so a label from the JSON wins. The
            // patches run before the swap, so the new map is never visible without them.
            if (TextUtils.isEmpty(frame_5x7brt.button)) {
                frame_5x7brt.button = StringResources.getString(R.string.TITLE_UPSELL_BLACK);
            }
        }

        if (newSkus.containsKey("frame_5x7nb")) {
            final Product frame_5x7nb = newSkus.get("frame_5x7nb");
            if (TextUtils.isEmpty(frame_5x7nb.button)) {
                frame_5x7nb.button = StringResources.getString(R.string.TITLE_UPSELL_NATURAL);
            }
        }

        if (newSkus.containsKey("frame_5x7mb")) {
            final Product frame_5x7mb = newSkus.get("frame_5x7mb");
            if (TextUtils.isEmpty(frame_5x7mb.button)) {
                frame_5x7mb.button = StringResources.getString(R.string.TITLE_UPSELL_BROWN);
            }
        }

        if (newSkus.containsKey("frame_5x7br2")) {
            final Product _5x7br2 = newSkus.get("frame_5x7br2");
            if (TextUtils.isEmpty(_5x7br2.button)) {
                _5x7br2.button = StringResources.getString(R.string.TITLE_UPSELL_BLACK);
            }
        }

        if (newSkus.containsKey("frame_5x7nb2")) {
            final Product _5x7nb2 = newSkus.get("frame_5x7nb2");
            if (TextUtils.isEmpty(_5x7nb2.button)) {
                _5x7nb2.button = StringResources.getString(R.string.TITLE_UPSELL_NATURAL);
            }
        }


        // hack frame5*7_*mb
        if (newSkus.containsKey("frame_5x7mb2")) {
            final Product _5x7mb2 = newSkus.get("frame_5x7mb2");
            if (TextUtils.isEmpty(_5x7mb2.button)) {
                _5x7mb2.button = StringResources.getString(R.string.TITLE_UPSELL_BROWN);
            }
        }

        // A single assignment swaps in the whole catalog.
        skus = newSkus;

        // The "skuReady" local broadcast goes out after the swap, so receivers that query the
        // factory see the new products.
        final Intent intent = new Intent();
        intent.setAction("skuReady");
        LocalBroadcastManager.getInstance(AppState.getApplication()).sendBroadcast(intent);
        return true;
    }



    /**
     * Builds a group for a deal that skips the sku support check: external products or a dynamic
     * pcu, with a null type meaning DYNAMIC. Listed skus that are not loaded are skipped, and a
     * dummy product carrying the deal's welcome and button settings is appended last. Returns null
     * only for a null deal.
     */
    public final ProductGroup buildProductGroup(JSONObject jsonGroupItem ,ProductType type) {

        if (jsonGroupItem == null )
            return null;

        final ProductGroup group = new ProductGroup();
        final JSONArray itemArray = jsonGroupItem.optJSONArray("products");

        List<Product> productArray = new ArrayList<>();

        if (itemArray != null && itemArray.length() > 0) {
            for (int i = 0; i < itemArray.length(); i++) {
                String itemKey = itemArray.optString(i);
                if (this.skus.get(itemKey) != null) {
                    productArray.add(this.skus.get(itemKey));
                }
            }
        }

        group.products = productArray;
        group.json = jsonGroupItem;
        // pcu_name feeds both the group and, below, the dummy product's sku and configuration.
        group.pcuName = jsonGroupItem.optString("pcu_name");
        group.productTypeId = jsonGroupItem.optInt("product_type_id", 0);
        group.selectionUi = jsonGroupItem.optString("selection_ui");
        // optString gives "" when banner is absent, which setWelcomeFromBanner accepts. banner
        // itself is not set here, so groups from this builder keep banner null.
        group.setWelcomeFromBanner(jsonGroupItem.optString("banner"));
        group.deeplink = jsonGroupItem.optString("deeplink");



        // A non-empty welcome_banner replaces the welcome image just derived from banner. The
        // smart flag and top margin set by setWelcomeFromBanner stay.
        if (jsonGroupItem.has("welcome_banner") && !jsonGroupItem.isNull("welcome_banner")) {
            String welcomeBanner = jsonGroupItem.optString("welcome_banner");
            if (!TextUtils.isEmpty(welcomeBanner)) {
                group.setWelcomeBanner(welcomeBanner);
            }
        }

        // Device type ordinal 0 reads "background_ipad", 2 reads "background_aspect_ratio_2", and
        // anything else reads "background". Without that key, background stays null here.
        String key = "background";
        switch (app.ui.LogStringHelpers.getDeviceTypeOrdinal()) {
            case 0:
                key = "background_ipad";
                break;
            case 2:
                key = "background_aspect_ratio_2";
                break;
            default:
                break;
        }
        if (jsonGroupItem.has(key)) {
            group.background = jsonGroupItem.optString(key);
        }


        if (type == null) {
            group.productType = ProductType.DYNAMIC;
        } else {
            group.productType = type;
        }

        // The dummy product copies group-level settings into Product form. It is created here and
        // is not put into skus.
        final Product dummyProduct = new Product();
        // Only the exact value 1 enables the welcome screen.
        dummyProduct.showWelcome = jsonGroupItem.optInt("show_welcome_screen") == 1;
        dummyProduct.welcomeButtonName = jsonGroupItem.optString("cta_button_name");
        dummyProduct.buttonColor = jsonGroupItem.optString("button_color");
        dummyProduct.noThanksColor = jsonGroupItem.optString("no_thanks_color");
        dummyProduct.configuration = jsonGroupItem.optString("pcu_name");
        dummyProduct.sku = jsonGroupItem.optString("pcu_name");
        dummyProduct.productTypeId = jsonGroupItem.optInt("product_type_id");

        dummyProduct.type = group.productType;

        // A missing or non-positive product_type_id gives 64 for the pcu named "frame2" and 0 for
        // any other. For example, product_type_id 0 with pcu_name "frame2" yields 64.
        if (dummyProduct.productTypeId <= 0) {
            dummyProduct.productTypeId = ("frame2".equals(group.pcuName)) ? 64 : 0;
        }

        // Appended last, so getFirstProduct returns the first loaded sku when any resolved, and
        // the dummy only when none did.
        group.products.add(dummyProduct);
        group.sourceJson = jsonGroupItem;
        return group;
    }

    /**
     * Builds a group from a deal whose skus are in the catalog. The listed skus that resolve
     * become products in list order, and the first of them decides the group's type, size label
     * and fallback background. A deal without a products array returns null after logging.
     */
    public final ProductGroup createGroupFromSkus(JSONObject jsonGroupItem) {

        final JSONArray itemArray = jsonGroupItem.optJSONArray("products");

        ProductGroup group = null;
        List<Product> productArray = new ArrayList<>();
        Product firstSku = null;
        if (itemArray != null && itemArray.length() > 0) {
            group = new ProductGroup();
            group.sourceJson = jsonGroupItem;
            for (int i = 0; i < itemArray.length(); i++) {
                String key = itemArray.optString(i);
                if (skus.get(key) != null) {
                    productArray.add(skus.get(key));
                }
                // firstSku ends up as the first listed sku that is loaded, since it is set only
                // while still null.
                if (firstSku == null) {
                    firstSku = skus.get(key);
                }
            }
        } else {
            Logger.e("Mug Issue", "skuArray == null");
            return null;
        }

        // This returns null when no listed sku resolves; createGarleVel logs that and drops the
        // deal.
        if (firstSku == null) {
            Logger.e("Mug Issue", "firstSku == null，skumap = " + skus.size()+", " +jsonGroupItem.toString());
            return null;
        }

        group.products = productArray;
        group.json = jsonGroupItem;
        // For t-shirts, each button is read as "gender|size". Products are grouped per gender and
        // index in first-seen order, and the distinct sizes are collected and sorted by sizeIndex
        // into group.sizes.
        if (firstSku.type == ProductType.TSHIRT) {
            if (group.genderProducts == null) {
                group.genderProducts = new LinkedHashMap<>();
            }
            group.genderProducts.clear();

            ArrayList<String> sortedSkuArray = new ArrayList<>();
            ArrayList<String> sortedRealSkuArray = new ArrayList<>();

            for (Product eachSku : productArray) {
                // A null button throws NullPointerException from StringTokenizer. An empty button
                // has no tokens, and that product is left out of genderProducts.
                StringTokenizer tokenizer = new StringTokenizer(eachSku.button, "|");
                if (tokenizer.hasMoreTokens()) {
                    String gender = tokenizer.nextToken();
                    // The key joins gender and index: "Men|L" with index 2 gives "Men++2". The
                    // same gender with a different index therefore forms a separate entry.
                    if (!sortedSkuArray.contains(gender + "++" + eachSku.index)) {
                        sortedSkuArray.add(gender + "++" + eachSku.index);
                        group.genderProducts.put(gender + "++" + eachSku.index, new ArrayList<Product>());
                    }

                    group.genderProducts.get(gender + "++" + eachSku.index).add(eachSku);

                    if (tokenizer.hasMoreTokens()) {
                        // Size keys pair the size with sizeIndex, for example "L++3"; a repeated
                        // key is kept once.
                        String sizeKey = tokenizer.nextToken() + "++" + eachSku.sizeIndex;
                        if (!sortedRealSkuArray.contains(sizeKey)) {
                            sortedRealSkuArray.add(sizeKey);
                        }
                    }
                }
            }

            // Sorting parses the number after the last "++", so "L++3" and "S++1" order as S
            // before L.
            sortedRealSkuArray.sort(Comparator.comparingInt((String key) -> Integer.parseInt(key.substring(key.lastIndexOf("++") + 2))));

            for (String skuStr : sortedRealSkuArray) {
                // StringTokenizer treats "++" as the delimiter character '+', so the first token
                // is the size name up to its first plus sign: "S++1" gives "S".
                StringTokenizer tokenizer = new StringTokenizer(skuStr, "++");
                group.sizes.add(tokenizer.nextToken()); // sort realsku
            }
        }

        getProductTitle(firstSku.sku);
        // getSizeLabel joins the first product's width and height, so "5" and "7" give "5x7"; with
        // both absent it gives "x".
        group.size = firstSku.getSizeLabel();

        group.productType = firstSku.type;
        // For the two email-and-PO types, the deal's own type wins when it differs, ignoring case,
        // from the first product's type label. For example, a deal type "pb_email_and_po" turns an
        // INK_EMAIL_AND_PO group into PB_EMAIL_AND_PO. A type that names no constant throws
        // IllegalArgumentException from valueOf.
        if (group.productType == ProductType.INK_EMAIL_AND_PO || group.productType == ProductType.PB_EMAIL_AND_PO) {
           String type = jsonGroupItem.optString("type");
           if (!TextUtils.isEmpty(type)) {
               if(!firstSku.type.label.equalsIgnoreCase(type)){
                  group.productType= ProductType.valueOf(type.toUpperCase(Locale.US));
               }
           }


        }
        // Baseline uiMode; startUpsell may change it for some types.
        group.uiMode = 1;

        // Here the selection UI comes from the "ui" key, whereas buildProductGroup reads
        // "selection_ui".
        group.selectionUi = jsonGroupItem.optString("ui");
        group.skipWelcome = JsonUtil.optBoolean(jsonGroupItem, "skip_welcome", false);
        group.defaultSku = jsonGroupItem.optString("default");
        // setBanner reads group.productType, so it has to run after the type is settled above.
        group.setBanner(jsonGroupItem.optString("banner"));
        // setWelcomeFromBanner runs before the welcome_banner check, so a non-empty welcome_banner
        // can replace its result.
        group.setWelcomeFromBanner(jsonGroupItem.optString("banner"));
        group.designerWelcomeBanner = jsonGroupItem.optString("designer_welcome_banner");
        group.deeplink = jsonGroupItem.optString("deeplink");
        group.experimentName = jsonGroupItem.optString("experiment_name");
        group.pcaUrlSuffix = jsonGroupItem.optString("pca_url_suffix");


        if (jsonGroupItem.has("welcome_banner") && !jsonGroupItem.isNull("welcome_banner")) {
            String welcomeBanner = jsonGroupItem.optString("welcome_banner");
            if (!TextUtils.isEmpty(welcomeBanner)) {
                group.setWelcomeBanner(welcomeBanner);
            }
        }

        String key = "background";
        switch (app.ui.LogStringHelpers.getDeviceTypeOrdinal()) {
            case 0:
                key = "background_ipad";
                break;
            case 2:
                key = "background_aspect_ratio_2";
                break;
            default:
                break;
        }
        // Without a device-specific background in the deal, the first product's deviceBackground
        // is used. parseProduct sets that only in its last assets branch, so other types leave the
        // group background null.
        if (jsonGroupItem.has(key)) {
            group.background = jsonGroupItem.optString(key);
        } else {
            group.background =  firstSku.deviceBackground;
        }
        group.cartUpsells = jsonGroupItem.optJSONArray("cart_upsells");
        return group;
    }

    /**
     * Gives a display title for sku: the loaded product's non-empty text when present, otherwise a
     * fixed title by product kind, or null when nothing applies.
     */
    public final String getProductTitle(String sku) {
        Product eachProduct = skus.get(sku);

        String title = eachProduct != null ? eachProduct.text : null;
        if (!TextUtils.isEmpty(title)) {
            return title;
        }else{
            if (isFrame(sku)) {
                // In the UK and Ireland, a frame 4 wide and 6 high, or an unloaded sku containing
                // "4x6", is "Framed 6x4". Any other frame there is "Framed 7x5", and elsewhere
                // every frame is "Framed 5x7".
                if (CountryCheck.isUK() || CountryCheck.isIE()) {
                    if (eachProduct != null) {
                        if ("4".equals(eachProduct.width) && "6".equals(eachProduct.height)) {
                            return "Framed 6x4";
                        }
                    } else {
                        if (sku.contains("4x6")) {
                            return "Framed 6x4";
                        }
                    }

                    return "Framed 7x5";
                }

                return "Framed 5x7";

            } else if (isEasel(sku)) {
                // Easel titles come from UpsellController's size catalog, looked up by sku name; a
                // sku it does not know gives null.
                UpsellSizeCatalog.UpsellSizeDescription upsellSize = UpsellController.sharedController().findSizeByName(sku);
                if (upsellSize == null) {
                    return null;
                }

                return upsellSize.wrappedLabel;
            } else if (isGiftbox(sku)) {
                return "Photo Box";
            } else if (isSyleNia(sku)) {
                return "Holiday Card";
            } else if (isTshirt(sku)) {
                return "T Shirt";
            } else {
                return null;
            }
        }
    }

    /**
     * Looks in the current upsell group first. A product held there, including a dummy product
     * whose sku is the pcu name, wins over the catalog entry with the same sku; otherwise the
     * lookup falls back to skus.
     */
    public final Product findProductInSelection(String currentSku) {
        if (UpsellManager.getInstance().currentUpsell != null &&
                UpsellManager.getInstance().currentUpsell.products != null) {
            for (Product eachProduct : UpsellManager.getInstance().currentUpsell.products) {
                if (TextUtils.equals(eachProduct.sku, currentSku)) {
                    return eachProduct;
                }
            }
        }

        return skus.get(currentSku);
    }

    /**
     * Most predicates below follow this pattern. A loaded product with a type answers by that type
     * alone, so a loaded "acrylic_x" with another type gives false; an unloaded sku or a null type
     * falls back on the name prefix. A null sku throws NullPointerException from
     * ConcurrentHashMap.get.
     */
    public final boolean isAcrylic(String sku) {
        Product product = skus.get(sku);
        if (product != null) {
            if (product.type != null) {
                return product.type == ProductType.ACRYLIC;
            }
        }

        return sku.startsWith("acrylic_");
    }

    public final boolean isCalendar(String sku) {
        Product product = skus.get(sku);
        if (product != null) {
            if (product.type != null) {
                return product.type == ProductType.CALENDAR;
            }
        }

        return sku.startsWith("calendar_");
    }

    /**
     * Returns false for null or empty input before any lookup; the typed check compares with
     * CANVAS_SHIP.
     */
    public final boolean isCanvas(String sku) {
        if (TextUtils.isEmpty(sku)) {
            return false;
        }

        Product product = skus.get(sku);
        if (product != null) {
            if (product.type != null) {
                return product.type == ProductType.CANVAS_SHIP;
            }
        }

        return sku.startsWith("canvas_");
    }

    /**
     * Type only: an unloaded sku, or one with a null type, gives false.
     */
    public final boolean isComboPbPtPca(String sku) {
        boolean is = false;
        Product product = skus.get(sku);
        if (product != null) {
            if (product.type != null) {
                is = product.type == ProductType.COMBO_PB_PT_PCA;
            }
        }
        return is;
    }

    /**
     * The default is true. "_free" is removed everywhere in the sku, and when the result is not a
     * loaded, typed product, the sku counts as dynamic-free. In createGarleVel this lets such first
     * skus pass the support check.
     */
    public final boolean isDynamicFree(String sku) {
        boolean isFree = true;
        // dynamic free
        String temp = sku.replace("_free", "");
        // For example, "dynamic_mug_free" is looked up as "dynamic_mug". Loaded as DYNAMIC it
        // gives true, loaded with another type it gives false, and unknown it gives true.
        Product product = skus.get(temp);
        if (product != null) {
            if (product.type != null) {
                isFree = product.type == ProductType.DYNAMIC;
            }
        }

        return isFree;
    }

    /**
     * Unlike isDynamicFree, an unknown or untyped sku is judged by the "dynamic_" prefix on the
     * stripped name, and empty input gives false.
     */
    @Deprecated
    public final boolean isDynamic(String sku) {
        if (TextUtils.isEmpty(sku)) {
            return false;
        }

        // dynamic free
        String temp = sku.replace("_free", "");
        Product product = skus.get(temp);
        if (product != null) {
            if (product.type != null) {
                return product.type == ProductType.DYNAMIC;
            }
        }

        return temp.startsWith("dynamic_");
    }

    public final boolean isEasel(String sku) {
        Product product = skus.get(sku);
        if (product != null) {
            if (product.type != null) {
                return product.type == ProductType.EASEL;
            }
        }

        // The name fallback needs both the prefix and "up" somewhere in the sku: "easel_5x7_up"
        // matches, "easel_5x7" does not.
        return sku.startsWith("easel_") && sku.contains("up");
    }

    public final boolean isFrame(String sku) {
        Product product = skus.get(sku);
        if (product != null) {
            if (product.type != null) {
                return product.type == ProductType.FRAME;
            }
        }

        // With the "frame_" fallback, the frame skus patched in loadProducts also match by name
        // before they are loaded.
        return sku.startsWith("frame_");
    }

    /**
     * There is no prefix fallback, as in isPhototile and isIxritraGif.
     */
    public final boolean isTile(String sku) {
        Product product = skus.get(sku);
        if (product != null) {
            if (product.type != null) {
                return product.type == ProductType.TILE;
            }
        }

        return false;
    }

    public final boolean isGiftbox(String sku) {
        Product product = skus.get(sku);
        if (product != null) {
            if (product.type != null) {
                return product.type == ProductType.GIFTBOX;
            }
        }

        return sku.startsWith("giftbox_");
    }

    public final boolean isGift(String sku) {
        Product product = skus.get(sku);
        if (product != null) {
            if (product.type != null) {
                return product.type == ProductType.GIFT;
            }
        }

        // The name fallback is the narrower "gift_pca_" prefix, not just "gift".
        return sku.startsWith("gift_pca_");
    }

    public final boolean isGrocery(String sku) {
        Product product = skus.get(sku);
        if (product != null) {
            if (product.type != null) {
                return product.type == ProductType.GROCERY;
            }
        }

        return sku.startsWith("grocery_");
    }

    public final boolean isSyleNia(String sku) {
        Product product = skus.get(sku);
        if (product != null) {
            if (product.type != null) {
                return product.type == ProductType.HOLIDAY_CARD;
            }
        }

        // getProductTitle calls a match "Holiday Card".
        return sku.startsWith("sylenia_");
    }

    public final boolean isMask(String sku) {
        Product product = skus.get(sku);
        if (product != null) {
            if (product.type != null) {
                return product.type == ProductType.MASK;
            }
        }

        return sku.startsWith("mask_");
    }

    public final boolean isOrnament(String sku) {
        Product product = skus.get(sku);
        if (product != null) {
            if (product.type != null) {
                return product.type == ProductType.ORNAMENT;
            }
        }

        return sku.startsWith("ornament_");
    }


    public final boolean isIxritra(String sku) {
        final Product product = skus.get(sku);
        if (product != null) {
            if (product.type != null) {
                return product.type == ProductType.IXRITRA;
            }
        }

        return sku.startsWith("ixritra_") ;
    }
    public final boolean isIxritraGif(String sku) {
        final Product product = skus.get(sku);
        if (product != null) {
            if (product.type != null) {
                return product.type == ProductType.IXRITRA_GIF;
            }
        }
        return false ;
    }

    public final boolean isDrarino(String sku) {
        final Product product = skus.get(sku);
        if (product != null) {
            if (product.type != null) {
                return product.type == ProductType.DRARINO;
            }
        }
        // The prefix has no underscore, so any sku beginning with "drarino" matches by name.
        return sku.startsWith("drarino") ;
    }

    public final boolean isPhototile(String sku) {
        final Product product = skus.get(sku);
        if (product != null) {
            if (product.type != null) {
                return product.type == ProductType.PHOTOTILE;
            }
        }
        return false;
    }


    public final boolean isPlate(String sku) {
        final Product product = skus.get(sku);
        if (product != null) {
            if (product.type != null) {
                return product.type == ProductType.PLATE;
            }
        }

        return sku.startsWith("plate_") ;
    }
    public final boolean isNordevio(String sku) {
        final Product product = skus.get(sku);
        if (product != null) {
            if (product.type != null) {
                return product.type == ProductType.NORDEVIO;
            }
        }

        return sku.startsWith("nordevio_") ;
    }

    public final boolean isPoster(String sku) {
        final Product product = skus.get(sku);
        if (product != null) {
            if (product.type != null) {
                return product.type == ProductType.POSTER;
            }
        }

        // Only two print sizes count as posters by name: skus starting with "print_24x36m" or
        // "print_20x30m".
        return sku.startsWith("print_24x36m") || sku.startsWith("print_20x30m");
    }

    public final boolean isPuzzle(String sku) {
        final Product product = skus.get(sku);
        if (product != null) {
            if (product.type != null) {
                return product.type == ProductType.PUZZLE;
            }
        }

        return sku.startsWith("puzzle_") ;
    }

    /**
     * True once a loaded catalog holds at least one product. Before loadProducts, or after loading
     * an empty object, it is false.
     */
    public final boolean hasProducts() {
        return skus != null && skus.size() > 0;
    }


    public final boolean isTshirt(String sku) {
        final Product product = skus.get(sku);
        if (product != null) {
            if (product.type != null) {
                return product.type == ProductType.TSHIRT;
            }
        }

        return sku.startsWith("tshirt_") ;
    }

    public final boolean isTote(String sku) {
        final Product product = skus.get(sku);
        if (product != null) {
            if (product.type != null) {
                return product.type == ProductType.TOTE;
            }
        }

        return sku.startsWith("tote_") ;
    }

    public final boolean isWallframe(String sku) {
        final Product product = skus.get(sku);
        if (product != null) {
            if (product.type != null) {
                return product.type == ProductType.WALLFRAME;
            }
        }

        return sku.startsWith("wallframe_") ;
    }

    public final boolean isWoodenheart(String sku) {
        final Product product = skus.get(sku);
        if (product != null) {
            if (product.type != null) {
                return product.type == ProductType.WOODENHEART;
            }
        }

        // No underscore in the prefix, so any sku beginning with "woodenheart" matches by name.
        return sku.startsWith("woodenheart") ;
    }
    public final boolean isStamp(String sku) {
        final Product product = skus.get(sku);
        if (product != null) {
            if (product.type != null) {
                return product.type == ProductType.STAMP;
            }
        }

        // Any sku beginning with "stamp" matches by name.
        return sku.startsWith("stamp") ;
    }
    public final boolean isValreBex(String sku) {
        final Product product = skus.get(sku);
        if (product != null) {
            if (product.type != null) {
                return product.type == ProductType.INSTANT_BOOK;
            }
        }

        return sku.startsWith("valrebex_") ;
    }
    public final boolean isJournal(String sku) {
        final Product product = skus.get(sku);
        if (product != null) {
            if (product.type != null) {
                return product.type == ProductType.JOURNAL;
            }
        }

        return sku.startsWith("journal_") ;
    }
    public final boolean isMagnet(String sku) {
        final Product product = skus.get(sku);
        if (product != null) {
            if (product.type != null) {
                return product.type == ProductType.MAGNET;
            }
        }

        // Both the "magnet_" and "magnetheart" prefixes match, in line with parseProduct mapping
        // both type names to MAGNET.
        return sku.startsWith("magnet_") || sku.startsWith("magnetheart");
    }





    /**
     * A dynamic selection in AppSettings makes this true for any type and sku. Otherwise only a
     * loaded product with a type can match; there is no prefix fallback, so an unloaded sku gives
     * false.
     */
    public final boolean isProductTypeSku(ProductType type, String sku) {
        AppSettings.CatalogEntry select = AppSettings.getInstance().getSelectedEntry();
        if (select != null && select.isDynamic) {
            return true;
        }

        final Product product = skus.get(sku);
        if (product != null) {
            if (product.type != null) {
                return product.type == type;
            }
        }
        return false;
    }

    /**
     * One upsell offer: the products from a deal, the chosen type and UI mode, and the banner,
     * welcome and background images resolved for the current device. It is built by
     * buildProductGroup or createGroupFromSkus and then completed by createGarleVel.
     */
    public static final class ProductGroup implements Serializable {
        public String ctaButtonName;
        public String ctaButtonUrl;
        public String pcaUrlSuffix;
        public String pcuName;
        public String itemViewType;
        public boolean fromDeals;
        /**
         * Filled only for t-shirt groups: keys "gender++index" in first-seen order, each with its
         * products.
         */
        public LinkedHashMap<String, ArrayList<Product>> genderProducts;
        public JSONObject json;
        /**
         * json and sourceJson both hold the deal object the group was built from.
         */
        public JSONObject sourceJson;
        /**
         * The banner as received, before "%@" is replaced; banner holds the device-specific
         * result.
         */
        public String rawBanner;
        /**
         * Loaded products in deal order. Groups from buildProductGroup also end with a dummy
         * product.
         */
        public List<Product> products;
        public String banner;
        public String welcomeBanner;
        public String designerWelcomeBanner;
        public String background;
        public String size;
        public ProductType productType;
        /**
         * 1 from createGroupFromSkus, 0 when built by buildProductGroup; startUpsell may set 2.
         */
        public int uiMode;
        public String selectionUi;
        public String defaultSku;
        public String itemTitle;
        public String itemSubtitle;
        public String itemPrice;
        public String itemShipping;
        public String itemPicture;
        public String itemDefault;
        public PhotoLayoutData overlays;
        public boolean staticBanner = false;
        public int productTypeId = 0;
        public JSONArray cartUpsells = null;
        /**
         * Sorted t-shirt size names; stays empty for other types.
         */
        public ArrayList<String> sizes = new ArrayList<>();
        /**
         * Pixels computed from a ratio of the real screen height. Integer.MIN_VALUE marks an
         * unparseable ratio and turns smartBanner off.
         */
        public int bannerTopMargin = 0;
        public boolean smartBanner = false;
        /** The PCA screens size a banner narrower than the screen to 1/W of the screen width, H/W high. */
        public int palShopBannerSizeW = 1;
        public int palShopBannerSizeH = 1;
        public boolean skipWelcome = false;
        public int welcomeTopMargin = 0;
        public boolean smartWelcome = false;
        public String promoBurst = null;
        public String primaryCopyPo = null;
        public String deeplink = null;
        public String eventName = null;
        public String itemTitleColor = null;
        public String itemPriceColor = null;
        public String trackingParams = null;
        public String experimentName = null;
        public String templateUrl = null;
        public String displayName = null;
        public String description = null;
        public String addMoreCopyABPOUrl = null;
        public JSONObject orderInfo = null;
        /**
         * Read from PreferencesRepository when each group is constructed, not from the deal.
         */
        public JSONObject pcuInfo = PreferencesRepository.getInstance().getPCUInfo();

        /**
         * Splits the query part of url into a map. The whole string is URL-decoded first, so an
         * encoded "&" or "=" inside a value acts as a separator afterwards. For
         * "b.png?smart=true&ipad_top_margin=0.1" the result is {smart=true, ipad_top_margin=0.1}.
         * Pairs missing a key or a value are dropped, and a later duplicate key replaces the
         * earlier one.
         */
        public static HashMap<String, String> extractParams(String url) {
            try {
                // A decoding failure is printed, and the undecoded url is parsed instead.
                url = URLDecoder.decode(url, "UTF8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            int indexOf = url.indexOf("?");
            HashMap<String, String> params = new HashMap<>();
            // A "?" at the very start or the very end yields no parameters.
            if (indexOf > 0 && indexOf < url.length() - 1) {
                String[] pairs = url.substring(indexOf + 1).split("&");
                if (pairs != null && pairs.length > 0) {
                    for (String pair : pairs) {
                        // Only the first two parts count, so "a=b=c" stores a mapped to b.
                        String[] keyValue = pair.split("=");
                        if (keyValue != null && keyValue.length > 1 && !TextUtils.isEmpty(keyValue[0]) && !TextUtils.isEmpty(keyValue[1])) {
                            params.put(keyValue[0], keyValue[1]);
                        }
                    }
                }
            }
            Logger.d("MDProductFactory", "banner url = " + url + "   extractParam: " + params);
            return params;
        }

        public final Product getFirstProduct() {
            if (products != null && products.size() > 0) {
                return products.get(0);
            }
            return null;
        }

        public final String getPcuName() {
            return pcuName;
        }

        public final Product findProduct(String sku) {
            if (products != null && !products.isEmpty()) {
                for (Product product : products) {
                    if (Objects.equals(product.sku, sku)) {
                        return product;
                    }
                }
            }
            return null;
        }

        public final List<Product> getProducts() {
            return products;
        }

        public final ProductType getType() {
            return productType;
        }

        /**
         * Resolves the "%@" placeholder in the banner name and reads the smart and top-margin
         * parameters from its query. banner must not be null.
         */
        public final void setBanner(String banner) {
            ProductType gifType = ProductType.PHOTOTILES_GIF;
            rawBanner = banner;
            if (banner.contains("%@")) {
                String padSuffix = "_ipad";
                String suffix;
                // Names that do not end in .png, .jpeg or .jpg get "_designer". Images get
                // "_ipad", "_aspect_ratio_2" or nothing for device type ordinal 0, 2 or other, so
                // "promo%@.png" at ordinal 2 becomes "promo_aspect_ratio_2.png".
                if (!banner.endsWith(".png") && !banner.endsWith(".jpeg") && !banner.endsWith(".jpg")) {
                    suffix = "_designer";
                } else {
                    int deviceType = app.ui.LogStringHelpers.getDeviceTypeOrdinal();
                    suffix = deviceType != 0 ? deviceType != 2 ? "" : "_aspect_ratio_2" : "_ipad";
                }
                // padSuffix replaces that choice only for a PHOTOTILES_GIF group on a DEFAULT
                // screen type whose ratio is "16/10"; every other case uses suffix.
                banner = banner.replace("%@",
                        this.productType != gifType || ScreenUtils.checkDeviceType(AppState.getApplication()) != ScreenUtils.ScreenType.DEFAULT
                        || !"16/10".equals(ScreenUtils.checkDeviceType(AppState.getApplication()).ratio) ? suffix : padSuffix);
            } else {
                if (productType != ProductType.IXRITRA_GIF || productType != gifType) {
                    staticBanner = true;
                }
            }
            // The query is read from the substituted banner; the inserted suffix sits before the
            // extension and does not change the parameters.
            HashMap<String, String> params = extractParams(banner);
            if (params.size() > 0) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    if ("smart".equalsIgnoreCase(entry.getKey()) && "true".equalsIgnoreCase(entry.getValue())) {
                        smartBanner = true;
                    }
                    int deviceType = app.ui.LogStringHelpers.getDeviceTypeOrdinal();
                    // The margin key depends on the device: ordinal 0 reads ipad_top_margin, 2
                    // reads s8_top_margin, and others read normal_top_margin. A value of 0.05 on a
                    // screen 2000 pixels high gives a margin of 100.
                    if ((deviceType != 0 ? deviceType != 2 ? "normal_top_margin" : "s8_top_margin" : "ipad_top_margin")
                            .equalsIgnoreCase(entry.getKey())) {
                        try {
                            double ratio = Double.parseDouble(entry.getValue());
                            bannerTopMargin = (int) (ScreenUtils.getRealScreenSize(AppState.getApplication()).height * ratio);
                        } catch (Exception e) {
                            e.printStackTrace();
                            bannerTopMargin = Integer.MIN_VALUE;
                        }
                    }
                }
                // Checked after the loop, so an unparseable margin turns smartBanner off whatever
                // order HashMap yields the smart and margin entries in.
                if (bannerTopMargin == Integer.MIN_VALUE) {
                    smartBanner = false;
                }
            }
            this.banner = banner;
        }

        /**
         * Derives the welcome image from the banner name. Images get "_welcome", "_welcome_ipad"
         * or "_welcome_aspect_ratio_2" by device type, and other names get "_welcome", so
         * "promo%@.jpg" at ordinal 0 becomes "promo_welcome_ipad.jpg". Its query sets smartWelcome
         * and welcomeTopMargin the same way setBanner sets the banner fields.
         */
        public final void setWelcomeFromBanner(String welcome) {
            if (welcome.contains("%@")) {
                String suffix;
                if (welcome.endsWith(".png") || welcome.endsWith(".jpeg") || welcome.endsWith(".jpg")) {
                    int deviceType = app.ui.LogStringHelpers.getDeviceTypeOrdinal();
                    if (deviceType == 0) {
                        suffix = "_welcome_ipad";
                    } else if (deviceType == 2) {
                        suffix = "_welcome_aspect_ratio_2";
                    } else {
                        suffix = "_welcome";
                    }
                } else {
                    suffix = "_welcome";
                }
                welcome = welcome.replace("%@", suffix);
            }
            HashMap<String, String> params = extractParams(welcome);
            if (params.size() > 0) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    if ("smart".equalsIgnoreCase(entry.getKey()) && "true".equalsIgnoreCase(entry.getValue())) {
                        smartWelcome = true;
                    }
                    int deviceType = app.ui.LogStringHelpers.getDeviceTypeOrdinal();
                    if ((deviceType != 0 ? deviceType != 2 ? "normal_top_margin" : "s8_top_margin" : "ipad_top_margin")
                            .equalsIgnoreCase(entry.getKey())) {
                        try {
                            double ratio = Double.parseDouble(entry.getValue());
                            welcomeTopMargin = (int) (ScreenUtils.getRealScreenSize(AppState.getApplication()).height * ratio);
                        } catch (Exception e) {
                            e.printStackTrace();
                            welcomeTopMargin = Integer.MIN_VALUE;
                        }
                    }
                }
                if (welcomeTopMargin == Integer.MIN_VALUE) {
                    smartWelcome = false;
                }
            }
            this.welcomeBanner = welcome;
        }

        /**
         * Sets an explicit welcome image without reading query parameters, so smartWelcome and
         * welcomeTopMargin keep what setWelcomeFromBanner set. Only image names get a device
         * suffix: "w%@.png" becomes "w.png" at ordinal 1, and a non-image name just loses the
         * "%@".
         */
        public final void setWelcomeBanner(String welcome) {
            if (welcome.contains("%@")) {
                String suffix = "";
                if (welcome.endsWith(".png") || welcome.endsWith(".jpeg") || welcome.endsWith(".jpg")) {
                    int deviceType = app.ui.LogStringHelpers.getDeviceTypeOrdinal();
                    if (deviceType != 0) {
                        if (deviceType == 2) {
                            suffix = "_aspect_ratio_2";
                        }
                    } else {
                        suffix = "_ipad";
                    }
                }
                welcome = welcome.replace("%@", suffix);
            }
            this.welcomeBanner = welcome;
        }
    }

    /**
     * One catalog entry as parsed by parseProduct, or the dummy that buildProductGroup adds.
     * Layout data for static photo products lives in photoRects and photoCornerOffsets, and for
     * gif products in the per-frame gif arrays.
     */
    public static final class Product implements Serializable {
        public String externalUrl;
        public String bannerUrl;
        public String deviceBackground;
        public String snipeUrl;
        public UpgradeSlot verticalUpgrade;
        public UpgradeSlot horizontalUpgrade;
        public int showButton;
        public boolean needPhoto;
        public JSONObject json;
        public String addAnotherProductId;
        public int sizeIndex;
        public double safeAreaX;
        public double safeAreaY;
        public double safeAreaWidth;
        public double safeAreaHeight;
        public ArrayList<String> excludedStates;
        public String sku;
        public String[] gifHandImages;
        public String text;
        public ProductType type;
        public String button;
        public String staticBackground;
        public String configuration;
        public String displayName;
        public String description;
        public String background;
        public String addAnotherPo;
        public String landscape;
        public String showOrderCompleteMessage;
        public String backgroundOverlay;
        public String productId;
        public String variantId;
        /** The stroke width group the product is filed under in PhotoEditState.skuMap. */
        public StrokeWidth variant;
        public boolean isPca;
        public boolean showWelcome;
        public String width;
        public String bookType;
        public int ppi;
        public JSONArray cartUpsells;
        public String height;
        public HashMap<String, SizeEntry> sizes;
        public String displayWidth;
        public List<BackgroundItem> backgrounds;
        public String displayHeight;
        public boolean showToolTip;
        public String depth;
        public List<BorderColor> borderColors;
        public boolean isDefault;
        /**
         * -1 when the JSON has no index.
         */
        public int index;
        public String noThanksColor;
        public String buttonColor;
        public String buttonTextColor;
        public String welcomeButtonName;
        public JSONObject pcuInfo = null;
        public String[] templateNames = null;
        /**
         * Zero-length, not null, when no photo layout was parsed.
         */
        public Rect[] photoRects = new Rect[0];
        public int[][] photoCornerOffsets = new int[0][0];
        public SizeF backgroundSize = new SizeF(0.0F, 0.0F);
        public float bannerTop = 0.0F;
        public float bannerLeading = 0.0F;
        /**
         * Replaced by the frame count when setGifPhotoPositions runs.
         */
        public int gifFrameCount = 4;
        /**
         * The gif arrays stay null until setGifPhotoPositions gets a non-null array; they are then
         * indexed by frame, then by photo.
         */
        public Rect[][] gifPhotoRects = null;
        public int[][][] gifCornerOffsets = null;
        public String[][] gifPhotoPrefers = null;
        public int[] gifPhotoCounts = null;
        /**
         * Only the initial value; gif products get animationTime from their JSON in parseProduct.
         */
        public long animationTime = 2000L;
        public int productTypeId = 0;
        /**
         * sizeItems holds every size from size_list; filteredSizeItems caches the subset
         * getSizeItems returns while an upsell is current.
         */
        public List<ProductItem> sizeItems = new ArrayList<>();
        public List<ProductItem> filteredSizeItems = new ArrayList<>();
        public int calendarMonthCount = 12;

        public static void normalizeHandImage1(String image) {
            if (image.contains("%@")) {
                int deviceType = app.ui.LogStringHelpers.getDeviceTypeOrdinal();
                image.replace("%@", deviceType != 0 ? deviceType != 2 ? "" : "_aspect_ratio_2" : "_ipad");
            }
        }

        public static void normalizeHandImage2(String image) {
            if (image.contains("%@")) {
                int deviceType = app.ui.LogStringHelpers.getDeviceTypeOrdinal();
                image.replace("%@", deviceType != 0 ? deviceType != 2 ? "" : "_aspect_ratio_2" : "_ipad");
            }
        }

        public final String getConfiguration() {
            return configuration;
        }

        /**
         * Returns the stored flag, or "1" when it is empty or the literal text "null".
         */
        public final String getShowOrderCompleteMessage() {
            if (!TextUtils.isEmpty(showOrderCompleteMessage) && !"null".equals(showOrderCompleteMessage)) {
                return showOrderCompleteMessage;
            }
            return "1";
        }

        /**
         * width and height go in unchanged, so a missing pair gives "x" and null fields give
         * "nullxnull".
         */
        public final String getSizeLabel() {
            return String.format("%sx%s", width, height);
        }

        /**
         * Returns all sizes when no upsell is current. With a current group, it filters once with
         * FilterPredicate(group, 1) and caches the result in filteredSizeItems. Later calls return
         * that cache for whatever group is current, and an empty result is filtered again on every
         * call because emptiness is what triggers filtering.
         */
        @NonNull
        public final List<ProductItem> getSizeItems() {
            ProductGroup group = UpsellManager.getInstance().currentUpsell;
            if (group != null) {
                if (filteredSizeItems.isEmpty()) {
                    filteredSizeItems = CollectionsKt.filter(sizeItems, new FilterPredicate(group, 1));
                }
                return filteredSizeItems;
            }
            return sizeItems;
        }

        public final void setButton(String button) {
            this.button = button;
        }

        public final void setConfiguration(String configuration) {
            this.configuration = configuration;
        }

        public final void setExternalUrl(String url) {
            externalUrl = url;
        }

        public final void setBackground(String background) {
            this.background = background;
        }

        /**
         * Reads one layout per gif frame. Every per-frame array is sized to the frame count, and a
         * frame that is not an object or lacks the device key keeps null entries and a zero photo
         * count. bannerTop, bannerLeading and backgroundSize are overwritten by every frame that
         * has data, so the last such frame decides them. A null array logs and leaves the previous
         * values.
         */
        public final void setGifPhotoPositions(JSONArray positions) {
            if (positions == null) {
                Logger.e("MDProductFactory", "setGifPhotoPositions: positions == null");
                return;
            }
            int length = positions.length();
            gifFrameCount = length;
            gifPhotoRects = new Rect[length][];
            gifCornerOffsets = new int[length][][];
            gifPhotoCounts = new int[length];
            gifHandImages = new String[length];
            gifPhotoPrefers = new String[length][];
            for (int i = 0; i < positions.length(); i++) {
                JSONObject frame = positions.optJSONObject(i);
                if (frame == null) {
                    continue;
                }
                String key = "normal";
                // Same screen-type choice as the static layout: PAD_3x4 reads "ipad", PHONE_1x2
                // reads "aspect_ratio_2", and anything else reads "normal".
                if (ScreenUtils.checkDeviceType(AppState.getApplication()) == ScreenUtils.ScreenType.PAD_3x4) {
                    key = "ipad";
                } else if (ScreenUtils.checkDeviceType(AppState.getApplication()) != ScreenUtils.ScreenType.DEFAULT
                        && ScreenUtils.checkDeviceType(AppState.getApplication()) == ScreenUtils.ScreenType.PHONE_1x2) {
                    key = "aspect_ratio_2";
                }
                JSONObject json = frame.optJSONObject(key);
                if (json == null) {
                    continue;
                }
                json.optInt("banner_y_android");
                json.optInt("banner_y_android_old");
                bannerTop = (float) json.optDouble("banner_top");
                bannerLeading = (float) json.optDouble("banner_leading");
                gifHandImages[i] = json.optString("hand_image");
                int width = json.optInt("background_width");
                int height = json.optInt("background_height");
                backgroundSize = new SizeF(width, height);
                JSONArray photos = json.optJSONArray("photos");
                if (photos != null && photos.length() > 0) {
                    gifPhotoCounts[i] = photos.length();
                    String[] mFields = new String[]{"tlx", "tly", "trx", "try", "brx", "bry", "blx", "bly"};
                    gifPhotoRects[i] = new Rect[photos.length()];
                    gifCornerOffsets[i] = new int[photos.length()][8];
                    gifPhotoPrefers[i] = new String[photos.length()];
                    int[][] corners = new int[photos.length()][8];
                    for (int j = 0; j < photos.length(); j++) {
                        try {
                            JSONObject photo = photos.optJSONObject(j);
                            // prefer is stored per photo as text, "" when absent.
                            gifPhotoPrefers[i][j] = photo.optString("prefer");
                            JSONObject photoPositions = photo.optJSONObject("positions");
                            for (int k = 0; k < 8; k++) {
                                corners[j][k] = photoPositions.optInt(mFields[k]);
                            }
                            // Bounding rectangle and edge-relative corner offsets, as in
                            // parseProduct. Corners (0,0), (100,0), (100,50) and (0,50) give
                            // Rect(0, 0, 100, 50) and all-zero offsets.
                            int left = Math.min(Math.min(Math.min(corners[j][0], corners[j][2]), corners[j][4]), corners[j][6]);
                            int right = Math.max(Math.max(Math.max(corners[j][0], corners[j][2]), corners[j][4]), corners[j][6]);
                            int top = Math.min(Math.min(Math.min(corners[j][1], corners[j][3]), corners[j][5]), corners[j][7]);
                            int bottom = Math.max(Math.max(Math.max(corners[j][1], corners[j][3]), corners[j][5]), corners[j][7]);
                            gifPhotoRects[i][j] = new Rect(left, top, right, bottom);
                            int[] offsets = gifCornerOffsets[i][j];
                            offsets[0] = corners[j][0] - left;
                            offsets[1] = corners[j][1] - top;
                            offsets[2] = corners[j][2] - right;
                            offsets[3] = corners[j][3] - top;
                            offsets[4] = corners[j][4] - right;
                            offsets[5] = corners[j][5] - bottom;
                            offsets[6] = corners[j][6] - left;
                            offsets[7] = corners[j][7] - bottom;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        /**
         * Inserts the device suffix at "%@": "b%@.png" becomes "b_ipad.png" at ordinal 0,
         * "b_aspect_ratio_2.png" at 2, and "b.png" otherwise. Unlike the banner setters, this one
         * adds the suffix to non-image names too.
         */
        public final void setBannerUrl(String url) {
            if (url.contains("%@")) {
                int deviceType = app.ui.LogStringHelpers.getDeviceTypeOrdinal();
                url = url.replace("%@", deviceType != 0 ? deviceType != 2 ? "" : "_aspect_ratio_2" : "_ipad");
            }
            bannerUrl = url;
        }

        public final void setShowWelcome(boolean showWelcome) {
            this.showWelcome = showWelcome;
        }

        /**
         * Set by parseProduct's last assets branch; createGroupFromSkus falls back on it for the
         * group background.
         */
        public final void setDeviceBackground(String background) {
            deviceBackground = background;
        }

        /**
         * Holds the target sku, purchase-order image and slot rectangle for one orientation's
         * upgrade. A missing po_slot or missing slot keys leave the slot values at 0; po and
         * targetSku become "" when absent.
         */
        public static final class UpgradeSlot implements Serializable {
            public String po;
            public String targetSku;
            public float slotX;
            public float slotY;
            public float slotWidth;
            public float slotHeight;

            public UpgradeSlot(JSONObject json) {
                po = json.optString("po");
                targetSku = json.optString("target_sku");
                JSONObject slot = json.optJSONObject("po_slot");
                if (slot != null) {
                    slot.optInt("width");
                    slot.optInt("height");
                    slotX = (float) slot.optDouble("slotx", 0.0);
                    slotY = (float) slot.optDouble("sloty", 0.0);
                    slotWidth = (float) slot.optDouble("slotw", 0.0);
                    slotHeight = (float) slot.optDouble("sloth", 0.0);
                }
            }
        }

        public static final class BorderColor implements Serializable {
            public String color;
            public String title;
        }

        public static final class BackgroundItem implements Serializable {
            public String color;
            public String backgroundId;
            public HashMap<String, String> backgrounds;
            public String thumbnail;
            public String name;
            /**
             * Not set by parseProduct, so every parsed item starts unselected.
             */
            public boolean selected;
        }

        /**
         * Carries no data; parseProduct stores one per size name in Product.sizes.
         */
        public static final class SizeEntry implements Serializable {}
    }
}
