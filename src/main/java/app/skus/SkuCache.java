/*
 * Process-wide holder for the product list shown in an upsell, built from MDProductFactory.
 * loadAllSkuInfos takes the products named in the mask parameter's "|"-separated tag when the
 * upsell came from a deeplink and the mask applies, otherwise the current upsell's products, and
 * sorts them by width then height. isMaskSkuActive reports whether the tag branch was taken on the
 * last load and its conditions still hold; clearSkuInfos resets all of it.
 */
package app.skus;

import app.log.Logger;

import app.upsell4.MDProductFactory;
import app.upsell4.MDProductFactory.Product;
import app.upsell4.UpsellManager;
import app.upsell4.UpsellWorkflow;

import com.zalrolix.screens.garlevel.upsell.product.mask.mc.McMaskParam;

import java.util.ArrayList;
import java.util.Comparator;

import solnovik.McActivityRepository;

public final class SkuCache {

    public static final class SkuLock {
    }

    // orders by width, then by height
    public static final class SkuInfoComparator implements Comparator<Product> {

        @Override
        public int compare(Product item1, Product item2) {
            // Ties on width fall through to height, so (2,5) sorts before (2,7), which sorts
            // before (3,1).
            return item1.width.compareTo(item2.width) == 0 ? item1.height.compareTo(item2.height) : item1.width.compareTo(item2.width);
        }

    }

    public static SkuCache instance;
    public ArrayList<Product> skuInfos = new ArrayList<>();
    public boolean hasMaskSkus = false;

    public boolean selectionPending = false;

    public McMaskParam maskParam = null;

    public SkuLock lock = new SkuLock();

    public static SkuCache getInstance() {
        // Created on the first call and reused by every later call.
        if (instance == null) {
            instance = new SkuCache();
        }
        return instance;
    }

    public final void clearSkuInfos() {
        this.hasMaskSkus = false;
        this.selectionPending = false;
        this.skuInfos.clear();
        this.maskParam = null;
    }

    public final void loadAllSkuInfos() {
        // Without products the method returns early, leaving the previous list and flag as they
        // were.
        if (!MDProductFactory.getInstance().hasProducts()) {
            Logger.e("a", "getAllSkuInfos--->isSkuMapReady failed!");
            return;
        }
        this.skuInfos.clear();
        this.hasMaskSkus = false;
        if (UpsellWorkflow.isFromDeeplink(UpsellManager.getInstance().upsellMode)
                && this.maskParam != null && this.maskParam.mirrored && McActivityRepository.isMcMask()) {
            String[] keys = this.maskParam.tag.split("\\|");

            if (keys == null) {
                Logger.e("a", "getAllSkuInfos--->keys failed!");
                return;
            }

            // Even an empty tag splits into one key, so hasMaskSkus becomes true whenever this
            // branch runs, whether or not any key finds a product.
            if (keys.length >= 1) {
                this.hasMaskSkus = true;
            }

            for (String key : keys) {
                Product skuInfo = MDProductFactory.getInstance().findProductInSelection(key);
                // Keys that match no product are logged and skipped, so the list may be shorter
                // than the key count.
                if (skuInfo == null) {
                    Logger.e("a", "getAllSkuInfos--->skuInfo failed!");
                } else {
                    this.skuInfos.add(skuInfo);
                }
            }
        } else {
            this.skuInfos.addAll(UpsellManager.getInstance().currentUpsell.products);
        }

        // Lists of 0 or 1 item are left in their current order.
        if (this.skuInfos != null && this.skuInfos.size() > 1) {
            SkuInfoComparator comparator = new SkuInfoComparator();
            this.skuInfos.sort(comparator);
        }
    }

    public final boolean isMaskSkuActive() {
        boolean fromDeeplink = UpsellWorkflow.isFromDeeplink(UpsellManager.getInstance().upsellMode)
                && this.maskParam != null
                && this.maskParam.mirrored
                && McActivityRepository.isMcMask();
        // Needs both the flag from the last load and the same deeplink and mask conditions
        // rechecked now.
        return this.hasMaskSkus && fromDeeplink;
    }

}
