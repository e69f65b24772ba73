/*
 * Keeps items keyed by a template id in a lazily created shared instance; getDefaultItem returns
 * the entry under the fixed key "default_template_id", creating and storing an empty item the
 * first time it is asked for.
 */
package app.cart.drarino;

import android.text.TextUtils;

import com.zalrolix.screens.garlevel.upsell.product.drarino.model.DrariNoItem;

import java.util.HashMap;

import app.log.Logger;

public final class DrariNoManager {
    public static DrariNoManager instance;

    public HashMap<String, DrariNoItem> items = new HashMap<>();

    public static DrariNoManager getInstance() {
        if (instance == null) {
            instance = new DrariNoManager();
        }
        return instance;
    }

    public DrariNoManager() {}

    public DrariNoItem getDefaultItem() {
        if (items == null || TextUtils.isEmpty("default_template_id")) {
            Logger.e("a", "m_drariNoItems == null || group_id==null!");
            return null;
        }
        DrariNoItem item = items.get("default_template_id");
        if (item == null) {
            item = new DrariNoItem();
            // This writes into the shared instance's map, which is the same map as this.items only
            // when this object is that instance.
            getInstance().items.put("default_template_id", item);
        }

        return item;
    }
}
