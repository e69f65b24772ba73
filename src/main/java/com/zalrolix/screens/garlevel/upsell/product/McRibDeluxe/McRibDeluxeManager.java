package com.zalrolix.screens.garlevel.upsell.product.McRibDeluxe;

import android.text.TextUtils;

import com.google.android.gms.common.util.CollectionUtils;
import com.zalrolix.fpuk.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.context.StringResources;
import app.log.Logger;
import app.optin.DeluxeItem;
import app.photoedit.PhotoEditState;
import app.upsell4.MDProductFactory;
import app.upsell4.StrokeWidth;

/**
 * Fills the deluxe canvas steps of MDUpsellActivity and the legacy UpsellActivity in
 * PhotoEditState: reads the deeplink product string into its sku map and builds the size and
 * depth items from that map.
 */
public class McRibDeluxeManager {
    private static McRibDeluxeManager instance;

    public static McRibDeluxeManager getInstance() {
        if (instance == null) {
            instance = new McRibDeluxeManager();
        }
        return instance;
    }

    /**
     * ';' separates the depth groups (first THIN, then THICK), '|' separates the SKUs inside a
     * group. The state is reset only when the SKU map is ready and the string is non-empty.
     */
    public void setDeeplinkProducts(String productsString) {
        PhotoEditState photoEditState = PhotoEditState.getInstance();
        if (!MDProductFactory.getInstance().hasProducts()) {
            Logger.e("b", "getAllSkuInfos--->isSkuMapReady failed!");
            return;
        }
        if (TextUtils.isEmpty(productsString)) {
            Logger.e("b", "getAllSkuInfos--->productsString failed!");
            return;
        }
        String[] products = productsString.split(";");
        photoEditState.skuMap.clear();
        photoEditState.inDeluxeFlow = products.length >= 1;
        photoEditState.canvasSelected = false;
        photoEditState.checkoutPending = false;
        photoEditState.ready = false;
        if (productsString.contains(";") && !productsString.contains("|")) {
            photoEditState.ready = true;
        } else if (!productsString.contains(";") && productsString.contains("|")) {
            photoEditState.checkoutPending = true;
        }
        for (int i = 0; i < products.length; i++) {
            String[] keys = products[i].split("\\|");
            if (keys.length >= 1) {
                photoEditState.inDeluxeFlow = true;
            }
            if (products.length == 1 && keys.length == 1) {
                photoEditState.canvasSelected = true;
            }
            StrokeWidth strokeWidth = i == 0 ? StrokeWidth.THIN : StrokeWidth.THICK;
            ArrayList<MDProductFactory.Product> skuList = new ArrayList<>();
            for (String key : keys) {
                MDProductFactory.Product skuInfo = MDProductFactory.getInstance().findProductInSelection(key);
                if (skuInfo == null) {
                    Logger.e("b", "getAllSkuInfos--->skuInfo failed!");
                } else {
                    skuInfo.variant = strokeWidth;
                    skuList.add(skuInfo);
                }
            }
            photoEditState.skuMap.put(strokeWidth, skuList);
        }
    }

    /**
     * One item per SKU of the depth group, with the small, medium and large icon by position.
     * Returns null when the group is absent.
     */
    public List<DeluxeItem> getSizes(StrokeWidth depth) {
        List<MDProductFactory.Product> productList = PhotoEditState.getInstance().skuMap.get(depth);
        if (productList == null) {
            return null;
        }
        List<DeluxeItem> sizeItems = new ArrayList<>();
        for (int i = 0; i < productList.size(); i++) {
            MDProductFactory.Product p = productList.get(i);
            int iconRes = i == 0 ? R.drawable.img_mcrib_size_item_small
                    : i == 1 ? R.drawable.img_mcrib_size_item_medium : R.drawable.img_mcrib_size_item_large;
            PhotoEditState.addSkuItem(sizeItems, p, PhotoEditState.getBasePriceText(p), PhotoEditState.getSizeText(p), iconRes);
        }
        return sizeItems;
    }

    /**
     * One item per depth group in StrokeWidth order, priced at the selected SKU's size. The first
     * empty group ends the list.
     */
    public List<DeluxeItem> getDepths() {
        PhotoEditState photoEditState = PhotoEditState.getInstance();
        MDProductFactory.Product selectedSku = photoEditState.selectedSku;
        List<StrokeWidth> strokeWidthList = Arrays.asList(StrokeWidth.values());
        List<DeluxeItem> itemList = new ArrayList<>(strokeWidthList.size());
        for (StrokeWidth strokeWidth : strokeWidthList) {
            List<MDProductFactory.Product> productList = photoEditState.skuMap.get(strokeWidth);
            if (CollectionUtils.isEmpty(productList) || productList.get(0) == null) break;
            String depth = TextUtils.concat(productList.get(0).depth, StringResources.getString(R.string.size_unit)).toString();
            MDProductFactory.Product p = photoEditState.findSku(selectedSku.width, selectedSku.height, strokeWidth);
            PhotoEditState.addSkuItem(itemList, p, PhotoEditState.getBasePriceText(p), depth,
                    strokeWidth == StrokeWidth.THICK ? R.drawable.img_mcrib_depth_item_thick : R.drawable.img_mcrib_depth_item_thin);
        }
        return itemList;
    }
}
