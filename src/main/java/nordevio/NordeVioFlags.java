package nordevio;

import com.zalrolix.screens.garlevel.upsell.product.nordevio.mc.McNordeVioParam;
import com.zalrolix.screens.garlevel.upsell.product.nordevio.model.NordeVioItem;

import java.util.ArrayList;

import app.upsell4.MDProductFactory;
import app.upsell4.UpsellManager;

/**
 * State of the NordeVio designer session: whether a design was chosen and edited, its items and
 * the item being edited, and the deeplink parameters that started it.
 */
public final class NordeVioFlags {
    private static NordeVioFlags instance;

    public boolean requested = false;
    public boolean selected = false;
    public boolean edited = false;
    public ArrayList<NordeVioItem> items = new ArrayList<>();
    public NordeVioItem current = null;
    public McNordeVioParam currentParam = null;

    public static NordeVioFlags getInstance() {
        if (instance == null) {
            instance = new NordeVioFlags();
        }
        return instance;
    }

    /** True once a design was chosen in this session. */
    public boolean hasSelection() {
        return selected;
    }

    /** True while a deeplink started the NordeVio flow. */
    public boolean isNordeVioActive() {
        return currentParam != null;
    }

    /** The item being edited, whose sku new items take; null when none is. */
    public NordeVioItem getSelectedSku() {
        return current;
    }

    /** Sku of the current upsell's first product, or null without one. */
    public String getDefaultSkuKey() {
        MDProductFactory.ProductGroup upsell = UpsellManager.getInstance().currentUpsell;
        if (upsell == null || upsell.products == null || upsell.products.isEmpty()) {
            return null;
        }
        return upsell.products.get(0).sku;
    }

    public void reset() {
        selected = false;
        edited = false;
        items.clear();
        current = null;
    }
}
