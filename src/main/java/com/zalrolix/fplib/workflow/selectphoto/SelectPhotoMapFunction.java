/*
 * Packs several unrelated one-argument lambdas into one class. kind selects the body and target
 * holds whatever that body closes over, so callers must pair each kind with matching target and
 * input types or invoke throws ClassCastException. Kinds 0 to 3 return a value. Kind 4 and above
 * act only through side effects on target and return null.
 */
package com.zalrolix.fplib.workflow.selectphoto;

import android.text.TextUtils;

import com.zalrolix.fplib.workflow.selectphoto.common.Photo;
import com.zalrolix.screens.garlevel.upsell.base.MDBaseUpsellFragment;
import com.zalrolix.screens.garlevel.upsell.product.EaselFragment;
import com.zalrolix.screens.garlevel.upsell.product.dynamic.model.GalnoVio;
import com.zalrolix.views.ImageTouchView;
import com.zalrolix.views.quadavik.PCUPhotoView;
import com.zalrolix.views.quadavik.PhotoDragController;
import com.zalrolix.views.quadavik.PhotoSlotTouchHandler;
import com.zalrolix.views.quadavik.WDImageTouchView;

import app.layout3.LayoutTemplate;
import app.layout3.PhotoSlot;
import app.upsell4.ProductItem;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.jvm.functions.Function1;

public final class SelectPhotoMapFunction implements Function1 {

    public final int kind;

    @Override
    public final Object invoke(Object input) {
        switch(kind){
            case 0:
                return SelectPhotoFragment.evaluatePhotoKey( (Photo) target,  (String)input);
            case 1: {
                MDBaseUpsellFragment fragment = (EaselFragment) target;
                ProductItem productItem = (ProductItem) input;
                // Compares the item's productId with the fragment's SKU using equals, so a null
                // productId throws.
                return productItem.productId.equals(fragment.productInfo.sku);
            }
            case 2: {
                GalnoVio photo = (GalnoVio)input;
                PhotoSlot slot = (PhotoSlot)target;
                // TextUtils.equals treats two nulls as equal, so a photo with no slot matches a
                // slot with no name.
                return TextUtils.equals(photo.slot, slot.name);
            }
            case 3:
                // Returns whatever findPhotoSlot gives for the input slot name.
                return ((LayoutTemplate)target).findPhotoSlot((String)input);
            case 4: {
                Map.Entry item = (Map.Entry)input;
                // Expects a Map.Entry input, as from iterating a map's entrySet. Null values are
                // skipped, and the flag is only ever set to true here, so one animating view
                // leaves it true for the rest of the iteration.
                if (item.getValue() != null && ((WDImageTouchView) item.getValue()).animating) {
                    ((AtomicBoolean) target).set(true);
                }
                return null;
            }
            default: {
                Map.Entry item = (Map.Entry)input;
                PhotoDragController dragController = (PhotoDragController) target;
                String key = (String) item.getKey();
                // The value must be a PCUPhotoView; its image view is stored in the drag
                // controller's imageViews under the entry's key.
                ImageTouchView imageTouchView = ((PCUPhotoView) item.getValue()).getImageTouchView();
                dragController.imageViews.put(key, imageTouchView);
                return null;
            }
        }
    }

    public SelectPhotoMapFunction(final Object obj,int i) {
        kind = i;
        target = obj;
    }

    public final Object target;

}
