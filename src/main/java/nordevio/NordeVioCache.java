/*
 * Singleton cache of NordeVioItems for the current design, kept both as an insertion-ordered list
 * and as a map keyed by group id, plus dirty and loaded flags. getOrCreateItem fills both
 * collections together. reset empties them, clears the flags and the stored template id, and for
 * deeplink or drawer upsell modes consumes the NORDEVIO deeplink data. isPopTop reads that stored
 * template id back.
 */
package nordevio;

import android.text.TextUtils;

import com.zalrolix.screens.garlevel.upsell.product.nordevio.model.NordeVioItem;

import app.upsell4.ProductType;
import app.upsell4.UpsellManager;
import app.upsell4.UpsellWorkflow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

import app.core3.AppPreferences;

import app.log.Logger;

public final class NordeVioCache {
    public static NordeVioCache instance = null;

    public NordeVioCache() {
    }

    /**
     * Created on the first call; later calls return the same object.
     */
    public static NordeVioCache getInstance() {
        if (instance == null) {
            instance = new NordeVioCache();
        }
        return instance;
    }

    public ArrayList<NordeVioItem> items = new ArrayList<>();
    public HashMap<String, NordeVioItem> itemMap = new HashMap<>();

    public boolean dirty = false;

    public boolean loaded = false;
    private final ReentrantLock throttle = new ReentrantLock();

    /**
     * Returns false when the first current upsell product has no sku, otherwise returns dirty.
     * currentUpsell.products must not be empty.
     */
    public boolean isCurrentValid(){
        if (TextUtils.isEmpty(UpsellManager.getInstance().currentUpsell.products.get(0).sku)){
            return false;
        }
        return dirty;
    }

    public void reset() {
        AppPreferences.instance().putString("nordevio_current_template_id", null);
        items.clear();
        itemMap.clear();
        loaded = false;
        dirty = false;

        // && binds tighter than ||, so this reads as (mode not null and PCU_FROM_DEEPLINK) or mode
        // is PCU_FROM_DRAWER.
        if (UpsellManager.getInstance().upsellMode != null && UpsellManager.getInstance().upsellMode ==UpsellWorkflow.PCU_FROM_DEEPLINK ||  UpsellManager.getInstance().upsellMode == UpsellWorkflow.PCU_FROM_DRAWER)
            UpsellManager.getInstance().consumeDeeplinkData(ProductType.NORDEVIO);
    }

    public NordeVioItem getOrCreateItem(String group_id){
        // A null or empty group id returns null after logging, so callers must handle a null item.
        if (itemMap == null || TextUtils.isEmpty(group_id)) {
            Logger.e("a", "m_nordeVioItems == null || group_id==null!");
            return null;
        }

        NordeVioItem item = itemMap.get(group_id);
        // A repeated group id returns the existing item, so the list never gets the same id twice
        // through here.
        if (item == null) {
            item = new NordeVioItem(group_id);
            NordeVioCache.getInstance().itemMap.put(group_id, item);
            // the cart's export and upload read the items in order
            items.add(item);
        }

        return item;
    }

    /**
     * Whether the template being designed is a PopTop (the swappable top) rather than a full
     * PopGrip: its name says so.
     */
    public boolean isPopTop() {
        String currentTemplateId = AppPreferences.instance().getString("nordevio_current_template_id", null);
        if (TextUtils.isEmpty(currentTemplateId)) {
            return false;
        }
        NordeVioTemplate template = NordeVioRepository.getInstance().getTemplate(currentTemplateId);
        // The match ignores case: a template named "Blue PopTop" counts, while an unknown id or a
        // null name gives false.
        return template != null && template.name != null && template.name.toLowerCase().contains("poptop");
    }
}
