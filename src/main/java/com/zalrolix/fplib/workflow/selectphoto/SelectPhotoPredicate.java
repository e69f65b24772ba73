/*
 * Like SelectPhotoMapFunction, one Function1 class whose kind picks the body and whose target
 * carries the captured value. Kinds 1 and 3 and above return a Boolean, while kinds 0 and 2 return
 * whatever testPhotoKey and findPhotoBySlot return.
 */
package com.zalrolix.fplib.workflow.selectphoto;

import com.zalrolix.fplib.workflow.selectphoto.common.Photo;
import com.zalrolix.screens.garlevel.upsell.product.dynamic.model.DynamicItem;

import java.util.List;

import kotlin.jvm.functions.Function1;
import app.layout3.PhotoSlot;
import app.upsell4.ProductItem;
import app.upsell4.MDProductFactory;

public final class SelectPhotoPredicate implements Function1 {

    public final int kind;

    @Override
    public final Object invoke(Object input){
        switch(kind){
            case 0:
                return SelectPhotoFragment.testPhotoKey( (Photo) target, (String) input);
            case 1: {
                MDProductFactory.Product entry = (MDProductFactory.Product) target;
                ProductItem productItem = (ProductItem) input;
                // A null SKU on the product throws.
                return entry.sku.equals(productItem.productId);
            }
            case 2: {
                DynamicItem item = (DynamicItem) target;
                PhotoSlot slot = (PhotoSlot) input;
                return item.findPhotoBySlot(slot.name);
            }
            default:
                // Any kind above 2 checks whether the input list contains the target string,
                // compared with equals.
                return ((List)input).contains((String) target);
        }
    }

    public SelectPhotoPredicate(Object obj,int i) {
        kind = i;
        target = obj;
    }

    public final Object target;

}
