/*
 * Shared state for photo editing and the deluxe upsell offer, reached through a lazily created
 * single instance. Instance fields hold the image metadata, the chosen product, products grouped
 * by stroke width and the deluxe flow flags. Static helpers turn prices and sizes into display
 * text. The deluxe checks combine these flags with the activity repository's deluxe model. reset()
 * sets each boolean flag to false, empties skuMap and nulls the metadata, product and deluxe
 * param.
 */
package app.photoedit;

import android.text.TextUtils;

import com.zalrolix.fpuk.R;
import com.zalrolix.repository.PreferencesRepository;
import com.zalrolix.screens.garlevel.MDPhotoEditHelper;
import com.zalrolix.screens.garlevel.upsell.mc.McActivityModel;
import com.zalrolix.screens.garlevel.upsell.product.McRibDeluxe.McRibDeluxeParam;

import app.context.StringResources;
import app.designer.DesignerFlags;
import app.log.Logger;
import app.optin.DeluxeItem;
import app.upsell4.MDProductFactory;
import app.upsell4.StrokeWidth;
import app.upsell4.UpsellManager;
import app.upsell4.UpsellWorkflow;
import solnovik.McActivityRepository;
import pricing.CountryCheck;
import pricing.RegionPrice;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public final class PhotoEditState
{
    public static PhotoEditState instance;
    
    /**
     * Starts non-null, but reset() sets it to null. PhotoLoadListener then resets the crop and
     * centers on a face instead of applying saved metadata.
     */
    public MDPhotoEditHelper.MDImageMeta imageMeta = new MDPhotoEditHelper.MDImageMeta();
    
    public MDProductFactory.Product selectedSku;
    
    public static final class DeluxeState
    {
        public int selectedIndex;
        
        public String selectedName;
    }
    
    public static final class SkuTypeComparator implements Comparator<MDProductFactory.Product>
    {
        @Override
        public final int compare(final MDProductFactory.Product product1, final MDProductFactory.Product product2)
        {
            // Orders products by the declaration order of their variant enum.
            return product1.variant.ordinal() - product2.variant.ordinal();
        }
    }
    
    
    /**
     * Builds the add-on price text for sku against retailPrice. The difference is taken in
     * BigDecimal built from decimal strings, so 29.99 minus 19.99 gives exactly 10.0. With no free
     * deluxe canvas and equal prices, the full sku price is used instead. Any result at or below
     * zero shows the free text.
     */
    public static String formatPrice(final float retailPrice, final MDProductFactory.Product sku)
    {
        float freeDeluxeCanvasPrice = getPriceFor(sku.sku);
        BigDecimal decRetailPrice = new BigDecimal(String.valueOf(retailPrice));
        BigDecimal decFreeDeluxeCanvasPrice = new BigDecimal(String.valueOf(freeDeluxeCanvasPrice));
        float addonPrice;
        if (hasFreeDeluxeCanvas() || Float.compare(retailPrice, freeDeluxeCanvasPrice) != 0) {
            addonPrice = decFreeDeluxeCanvasPrice.subtract(decRetailPrice).floatValue();
        } else {
            addonPrice = freeDeluxeCanvasPrice;
        }
        return addonPrice <= 0.0f ? StringResources.getString(R.string.free) :
                RegionPrice.getRegionPrice_EffectiveInteger(addonPrice);
    }
    
    public static float getPriceFor(String sku)
    {
        // With a free deluxe canvas, the print price from getPrintPrice with argument 1 is used;
        // otherwise the single price is used.
        float price = hasFreeDeluxeCanvas() ? PreferencesRepository.getInstance().getPrintPrice(sku, 1) :
                PreferencesRepository.getInstance().getSinglePrice(sku);
        return price;
    }

    public static String getBasePriceText(MDProductFactory.Product sku)
    {
        // pendingUrl is passed to getPriceFor as the sku key.
        float retailPrice = getPriceFor(UpsellManager.getInstance().pendingUrl);
        float delxueCanvasPrice = getPriceFor(sku.sku);
        McActivityModel mcDeluxeModel = McActivityRepository.getMcRibDeluxeModel();
        Logger.i("b", "getPriceBaseOnBasePrice noDiffPrice: " + (mcDeluxeModel != null ? mcDeluxeModel.isNoDiffPrice() : false));
        Logger.i("b", "getPriceBaseOnBasePrice " + sku.sku + " basePrice: " + retailPrice + " infoPrice: " + delxueCanvasPrice);
        // A free canvas shows the free text for equal prices or a non-positive product price, and
        // the add-on text otherwise. Without a free canvas, or when the model is flagged
        // no-diff-price, the product's own price is shown.
        if (hasFreeDeluxeCanvas()) {
            McActivityModel currentDeluxeModel = McActivityRepository.getMcRibDeluxeModel();
            // A null model counts as not no-diff-price, so the add-on path is taken.
            if (currentDeluxeModel != null ? !currentDeluxeModel.isNoDiffPrice() : true) {
                if (Float.compare(retailPrice, delxueCanvasPrice) == 0) {
                    return StringResources.getString(R.string.free);
                }
                if (getPriceFor(sku.sku) <= 0.0f) {
                    return StringResources.getString(R.string.free);
                }
                String price = formatPrice(retailPrice, sku);
                if (StringResources.getString(R.string.free).equalsIgnoreCase(price)) {
                    return price;
                } else {
                    return TextUtils.concat(price).toString();
                }
            }
        }
        // Example: 0.005 falls below 0.01 and shows as free, while 0.01 shows as a region price.
        if (delxueCanvasPrice < 0.01f) {
            return StringResources.getString(R.string.free);
        } else {
            return RegionPrice.getRegionPrice_EffectiveInteger(delxueCanvasPrice);
        }
    }
    
    public static String getSizeText(MDProductFactory.Product sku)
    {
        // Example: width 20 and height 30 give 30×20 followed directly by the unit in the UK and
        // Ireland. France and Italy give 20×30 with a space before the unit, and other countries
        // give 20×30 with no space.
        return (CountryCheck.isUK() || CountryCheck.isIE()) ? TextUtils.concat(sku.displayHeight, "×", sku.displayWidth, StringResources.getString(R.string.size_unit)).toString() :
                (CountryCheck.isFR() || CountryCheck.isIT()) ? TextUtils.concat(sku.displayWidth, "×", sku.displayHeight, " ", StringResources.getString(R.string.size_unit)).toString() :
                        TextUtils.concat(sku.displayWidth, "×", sku.displayHeight, StringResources.getString(R.string.size_unit)).toString();
    }
    
    
    /**
     * Products grouped by stroke width; findSku searches one group.
     */
    public HashMap<StrokeWidth, ArrayList<MDProductFactory.Product>> skuMap = new HashMap<>();
       
    public boolean inDeluxeFlow = false;
    
    public McRibDeluxeParam deluxeParam = null;
    
    public boolean isDeluxeActive()
    {
        // All three must hold: a deluxe param, its cover flag and the repository's deluxe check.
        boolean hasCover = deluxeParam != null && deluxeParam.hasCover
                && McActivityRepository.isMcRibDeluxe();
        return inDeluxeFlow && hasCover;
    }
    
    public final boolean isDeeplinkDeluxe()
    {
        // Adds to isDeluxeActive the condition that the upsell mode came from a deeplink.
        boolean hasCover = UpsellWorkflow.isFromDeeplink(UpsellManager.getInstance().upsellMode)
                && deluxeParam != null && deluxeParam.hasCover
                && McActivityRepository.isMcRibDeluxe();
        return inDeluxeFlow && hasCover;
    }
    
    public boolean canvasSelected = false;
    
    public final boolean isCanvasDeluxe()
    {
        return isDeluxeActive() && canvasSelected;
    }

    public final boolean isDeluxeSelected()
    {
        // Uses checkoutPending, not canvasSelected, as the extra condition.
        return isDeluxeActive() && checkoutPending;
    }
    
    public boolean checkoutPending = false;
    
    public boolean ready = false;
    
    public boolean freeCanvasEnabled = false;
    
    public boolean mcFlowActive = false;
    
    public DeluxeState deluxeState = new DeluxeState();
       
    public final void setFreeCanvasEnabled(boolean enabled)
    {
        // Copies the value into DesignerFlags' active flag. Turning it off also sets the
        // repository's cachedModel to null.
        freeCanvasEnabled = enabled;
        
        DesignerFlags.getInstance().active = freeCanvasEnabled;
        if (!enabled)
        {
            McActivityRepository.getInstance().cachedModel = null;
        }
    }
    
    public boolean priceLoaded = false;
    
    public static boolean hasFreeDeluxeCanvas()
    {
        McActivityModel mcDeluxeModel = McActivityRepository.getMcRibDeluxeModel();
        // False when the repository has no deluxe model.
        return mcDeluxeModel != null ? mcDeluxeModel.isHasFreeDeluxeCanvas() : false;
    }
    
    public final void reset()
    {
        inDeluxeFlow = false;
        canvasSelected = false;
        checkoutPending = false;
        ready = false;
        freeCanvasEnabled = false;
        priceLoaded = false;
        mcFlowActive = false;
        DesignerFlags.getInstance().active = false;
        
        skuMap.clear();
        
        // deluxeState keeps the same object, reset to an empty name and index 0.
        deluxeState.selectedName = "";
        deluxeState.selectedIndex = 0;
        
        imageMeta = null;
        selectedSku = null;
        // With deluxeParam null, every deluxe check returns false until it is set again.
        deluxeParam = null;
    }

    public static PhotoEditState getInstance()
    {
        // Created on the first call; later calls return the same object.
        if (instance == null)
        {
            instance = new PhotoEditState();
        }
        
        return instance;
    }
    
    /**
     * Returns the first product in the strokeWidth group whose width and height strings match,
     * ignoring case, or null when none match. skuMap must hold a list for strokeWidth.
     */
    public final MDProductFactory.Product findSku(String width, String height, StrokeWidth strokeWidth)
    {
        ArrayList<MDProductFactory.Product> sizes = skuMap.get(strokeWidth);
        for (MDProductFactory.Product sku : sizes)
        {
            if (width.equalsIgnoreCase(sku.width) && height.equalsIgnoreCase(sku.height))
            {
                return sku;
            }
            
        }
        return null;
    }
    
    public static boolean isDynamicMcCanvas()
    {
        boolean isDynamicMcCanvas = false;
        boolean skuMapReady = MDProductFactory.getInstance().hasProducts();
        
        // Logs an error and returns false while the product factory has no products.
        if (!skuMapReady)
        {
            Logger.e("b", "getAllSkuInfos--->isSkuMapReady failed!");
            return false;
        }
        // the first product of the current upsell page decides whether this is a canvas
        if (TextUtils.equals(UpsellManager.getInstance().currentUpsell.products.get(0).configuration, "canvas"))
        {
            isDynamicMcCanvas = true;
        }
        return isDynamicMcCanvas;
    }

    /**
     * Wraps the product in a DeluxeItem with the label text, the size text and resId as its icon.
     */
    public static void addSkuItem(List<? super DeluxeItem> skus, MDProductFactory.Product productSku, String labelText,
                                  String size, int resId)
    {
        DeluxeItem item = new DeluxeItem();
        item.size = size;
        item.imageRes = resId;
        item.label = labelText;
        item.product = productSku;
        // List<? super DeluxeItem> lets a list of any supertype, such as List<Object>, receive the
        // item.
        skus.add(item);
    }

}
