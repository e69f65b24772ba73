package app.background;

import java.util.ArrayList;

import app.upsell4.MDProductFactory;
import app.upsell4.UpsellManager;

/**
 * Background choice of the photo bundle designer. The backgrounds offered are those of the current
 * upsell's first product; the sheet marks one as pending, and applying it makes it current.
 */
public final class BackgroundManager {
    private static final BackgroundManager instance = new BackgroundManager();

    public MDProductFactory.Product.BackgroundItem currentBackground;
    public MDProductFactory.Product.BackgroundItem previousBackground;
    public MDProductFactory.Product.BackgroundItem pendingBackground;
    public MDProductFactory.Product.BackgroundItem selectedBackground;

    public static BackgroundManager getInstance() {
        return instance;
    }

    /**
     * Empty when there is no current upsell or its first product offers no backgrounds.
     */
    public ArrayList<MDProductFactory.Product.BackgroundItem> getBackgroundInfoList() {
        ArrayList<MDProductFactory.Product.BackgroundItem> list = new ArrayList<>();
        MDProductFactory.ProductGroup group = UpsellManager.getInstance().currentUpsell;
        if (group != null && group.products != null && !group.products.isEmpty()) {
            MDProductFactory.Product product = group.products.get(0);
            if (product.backgrounds != null) {
                list.addAll(product.backgrounds);
            }
        }
        return list;
    }

    /** A tapped background becomes the selected and current one. */
    public void selectBackground(MDProductFactory.Product.BackgroundItem item) {
        selectedBackground = item;
        currentBackground = item;
    }

    /** The pending background becomes current and nothing is pending any more. */
    public void applyBackground(MDProductFactory.Product.BackgroundItem item) {
        previousBackground = currentBackground;
        currentBackground = item;
        pendingBackground = null;
    }
}
