/*
 * Keeps dynamic product items in two maps: one item per template id, and the items added to the
 * cart in insertion order, with the last one added tracked as current. getItem builds a missing
 * item from the product that findTemplate picks out of the current upsell group. saveItem writes
 * an item's JSON into the dynamic cache folder, and clearAll deletes those .json files and resets
 * the sync, active and stored uid state. The lock covers only those file writes and deletions; the
 * maps are not guarded by it.
 */
package app.cart.dynamic;

import android.text.TextUtils;

import com.zalrolix.common.MDCart;
import com.zalrolix.screens.garlevel.upsell.product.dynamic.model.DynamicItem;
import com.zalrolix.screens.garlevel.upsell.product.dynamic.template.DynamicTemplateSize;

import app.cache.TemplateManager;
import app.core3.AppPreferences;
import app.core3.AppState;
import app.designer.AppSettings;
import app.designer.DesignerFlags;
import app.layout3.PageLayout;
import app.log.Logger;
import app.security.prefs.JsonFileReader;
import app.upsell4.MDProductFactory;
import app.upsell4.MDProductFactory.Product;
import app.upsell4.MDProductFactory.ProductGroup;
import app.upsell4.ProductItem;
import app.upsell4.UpsellManager;
import app.upsell4.UpsellWorkflow;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;

public final class DynamicItemManager {
    private static final String TAG = "DynamicItemManager";
    private static final String DYNAMIC_LAST_DISPLAY_TIME_KEY = "dynamic_lastDisplayTimeStamp";
    private static final String CART_DYNAMIC_ITEM_UID = "cart_dynamic_item_uid";
    private static final String FORWARD_SLASH = "/";
    private static final String EXT_JSON = ".json";

    public static DynamicItemManager instance;

    /**
     * Items per template id, filled by getItem; saveItem serialises its items from here.
     */
    public HashMap<String, DynamicItem> itemsByKey = new HashMap<>();
    /**
     * Cart items keyed by uid in insertion order, filled by add.
     */
    public LinkedHashMap<String, DynamicItem> orderedItems = new LinkedHashMap<>();
    public final ReentrantLock lock = new ReentrantLock();
    /**
     * Only clearAll changes this flag, and it copies the value into AppSettings and DesignerFlags.
     */
    public boolean synced = false;
    public boolean active = false;
    /**
     * Last item added; getCurrentItem hides it once it is no longer in orderedItems.
     */
    public DynamicItem currentTemplate;

    public static DynamicItemManager getInstance() {
        if (instance == null) {
            instance = new DynamicItemManager();
        }
        return instance;
    }

    public DynamicItemManager() {
        // the stored time stamp is read but not kept
        Long.valueOf(AppPreferences.instance().storage.getLong(DYNAMIC_LAST_DISPLAY_TIME_KEY, 0L)).longValue();
    }

    /**
     * Returns null when no upsell group is set. Otherwise returns the group's first product,
     * unless the layout for this id defines dynamic sizes and the group has more than one product;
     * then the product id comes from the first product's size item whose title matches the
     * layout's first dynamic size.
     */
    public static Product findTemplate(String productId) {
        ProductGroup pu = UpsellManager.getInstance().currentUpsell;
        if (pu == null) {
            return null;
        }

        List<Product> products = pu.products;
        // Throws if the group has no products; this first product is the fallback for every
        // non-dynamic case.
        Product product = products.get(0);

        //get layout associated with the product id
        PageLayout layout = AppSettings.getInstance().findLayout(productId);
        if (layout == null) {
            // no layout for this product
            return product;
        }

        List<DynamicTemplateSize> dynamicSizes = layout.dynamicSizes;
        // layout isn't dynamic, or we have a single product size
        if (dynamicSizes == null || dynamicSizes.isEmpty() || products.size() == 1) {
            return product;
        }

        // this is a dynamic product - find the product for the first size defined by the layout
        String dynamicKey = product.sku;

        DynamicTemplateSize smallest = dynamicSizes.get(0);

        // Example: if the layout's first size is "8x10" and a size item titled "8x10" has product
        // id P2, the group is searched for P2. With no matching title, the first product's sku is
        // searched instead, and a failed lookup keeps the first product.
        for (ProductItem s : product.filteredSizeItems) {
            if (TextUtils.equals(s.title, smallest.getSize())) {
                dynamicKey = s.productId;
                break;
            }
        }

        Product p = pu.findProduct(dynamicKey);
        if (p != null) {
            product = p;
        }

        return product;
    }

    /**
     * The argument is changed first: its quantity for its sku is raised to 1 when not positive,
     * and its layout is set to a clone of its template's layout, or to null. Then a copy is stored
     * under its uid, replacing any earlier entry with that uid.
     */
    public void add(DynamicItem item) {
        if (item == null) {
            return;
        }
        if (item.getQuantityFor(item.skuKey) <= 0) {
            item.putQuantity(1, item.skuKey);
        }
        PageLayout layout = AppSettings.getInstance().findLayout(item.templateId);
        item.layout = layout != null ? layout.clone() : null;

        orderedItems.put(item.uid, item.copy());

        // Reading back from the map makes the stored copy current rather than the argument.
        currentTemplate = orderedItems.get(item.uid);
    }

    public void clearOrderedItems() {
        orderedItems.clear();
    }

    /**
     * Empties both maps and, under the lock, deletes every .json file in the dynamic cache folder.
     * It then resets the synced and active flags here and their mirrors in AppSettings and
     * DesignerFlags, removes the stored cart uid and clears the last edited "dynamic" template id.
     */
    public void clearAll() {
        Logger.i(TAG, "clearDynamicItems");
        itemsByKey.clear();
        lock.lock();
        try {
            String dir = MDCart.getDynamicCachePath(AppState.getApplication());
            File backupFolder = new File(dir);
            if (backupFolder.exists() && backupFolder.isDirectory()) {
                String[] entries = backupFolder.list(new DynamicCacheFileFilter());
                for (String s : entries) {

                    // A failure on one file is logged and the loop moves on to the next file.
                    try {
                        File currentFile = new File(backupFolder.toString() + FORWARD_SLASH + s);
                        boolean actionStatus = currentFile.delete();
                        if (!actionStatus) {
                            Logger.e(TAG, "Item delete failed by : " + s);
                        }
                    } catch (Exception e) {
                        Logger.e(TAG, "Item delete failed by : " + s);
                    }

                }
            }
        } catch (Exception e) {
            // Any other failure, such as resolving the cache path, is only printed; the resets
            // below still run.
            e.printStackTrace();
        } finally {
            lock.unlock();
        }

        clearOrderedItems();
        synced = false;
        AppSettings.getInstance().dynamicSynced = synced;
        DesignerFlags.getInstance().active = synced;
        active = false;
        AppPreferences.instance().remove(CART_DYNAMIC_ITEM_UID);
        TemplateManager.getInstance().clearLastEditTemplateId("dynamic");
        // The last display time stamp is written back as 0 only for these two upsell workflows.
        if (UpsellManager.getInstance().upsellMode != null &&
                (UpsellManager.getInstance().upsellMode == UpsellWorkflow.PCU_FROM_DEEPLINK
                        || UpsellManager.getInstance().upsellMode == UpsellWorkflow.PCU_FROM_DRAWER)) {
            AppPreferences.instance().putLong(0, DYNAMIC_LAST_DISPLAY_TIME_KEY);
        }
    }

    /**
     * Returns null for an empty id or when findTemplate finds no product. A null result is not
     * cached, so the lookup runs again on the next call; a created item keeps the product's sku
     * and is cached.
     */
    public DynamicItem getItem(String templateId) {
        if (TextUtils.isEmpty(templateId)) {
            return null;
        }
        DynamicItem item = itemsByKey.get(templateId);
        if (item == null) {
            MDProductFactory.Product product = findTemplate(templateId);
            if (product != null) {
                item = new DynamicItem(templateId, product.sku);
                itemsByKey.put(templateId, item);
            }
        }

        return item;
    }

    /**
     * currentTemplate is not cleared by clearAll or clearOrderedItems, so this check is what hides
     * it after either call; containsValue scans every ordered item using equals.
     */
    public DynamicItem getCurrentItem() {
        return orderedItems.containsValue(currentTemplate) ? currentTemplate : null;
    }

    /**
     * Does nothing when the dynamic cache is disabled, the key is empty or no item is cached for
     * the key; write errors are printed and swallowed.
     */
    public void saveItem(String itemKey) {
        if (!AppSettings.getInstance().dynamicCacheEnabled) {
            return;
        }

        if (TextUtils.isEmpty(itemKey)) {
            return;
        }

        lock.lock();
        try {
            DynamicItem item = itemsByKey.get(itemKey);

            if (item != null) {
                JSONObject json = item.toJson();

                // The key is joined to the cache path with no separator, whereas clearAll inserts
                // "/" between folder and name.
                JsonFileReader.saveJSONToFile(MDCart.getDynamicCachePath(AppState.getApplication()) + itemKey + EXT_JSON,
                        json);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            lock.unlock();
        }
    }
}
