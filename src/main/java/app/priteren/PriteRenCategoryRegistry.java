/*
 * Holds one app-wide list of PriteRenCategory objects that all callers share and change in place.
 */
package app.priteren;

import com.zalrolix.screens.garlevel.upsell.product.custommessage.priteren.PriteRenCategory;

import java.util.ArrayList;

public final class PriteRenCategoryRegistry {
    public final ArrayList<PriteRenCategory> categories = new ArrayList<>();

    public static PriteRenCategoryRegistry getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * The JVM initializes this holder once, thread-safely, on the first getInstance call, which
     * creates the registry lazily.
     */
    public static final class InstanceHolder {
        public static final PriteRenCategoryRegistry instance = new PriteRenCategoryRegistry();
    }
}
