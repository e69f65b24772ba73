package app.upsell3;

import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoFragment;
import com.zalrolix.fplib.workflow.selectphoto.common.Photo;
import com.zalrolix.screens.garlevel.upsell.product.dynamic.model.GalnoVio;

import app.designer.AppSettings;
import app.layout3.PhotoSlot;
import app.upsell4.MDProductFactory;
import app.upsell4.ProductItem;

import kotlin.jvm.functions.Function1;

/**
 * Kotlin predicate picked by kind. It compares the fixed target with each argument and returns a
 * boxed Boolean.
 */
public final class FilterFunction implements Function1 {

    public final Object target;
    public final int kind;

    public FilterFunction(Object sourceToCompare, int kind) {

        this.kind = kind;
        this.target = sourceToCompare;
    }

    @Override
    public Object invoke(Object o) {

        // kind fixes both casts, and a mismatched pair throws ClassCastException. 0 compares a
        // GalnoVio and a PhotoSlot by name. 1 compares a Photo with a tracking id. 2 compares
        // a ProductItem id with a sku. Any other value compares two PhotoSlots by name.
        switch (kind) {

            case 0: {
                GalnoVio galnoVio = (GalnoVio) target;
                PhotoSlot photoSlot = (PhotoSlot) o;
                // The target's name must not be null; the argument's name may be null.
                return galnoVio.slot.equals(photoSlot.name);
            }

            case 1: {
                Photo source = (Photo) target;
                String trackingId = (String) o;
                return SelectPhotoFragment.matchesPhoto(source, trackingId);
            }

            case 2: {
                ProductItem productItem = (ProductItem) target;
                MDProductFactory.Product product = (MDProductFactory.Product) o;
                return productItem.productId.equals(product.sku);
            }

            default: {
                PhotoSlot sourceItem = (PhotoSlot) target;
                PhotoSlot checkingItem = (PhotoSlot) o;
                AppSettings pcuLayoutBuilder = AppSettings.instance;
                return sourceItem.name.equals(checkingItem.name);
            }
        }
    }
}
