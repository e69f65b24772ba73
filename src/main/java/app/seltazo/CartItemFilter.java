/*
 * Kotlin predicate over MDCart items, with its test chosen by the type given at construction. Type
 * 0 keeps an item unless it is a preview-only item while AppState.isSAApp() is false, or its mime
 * type is PNG. Any other type keeps only items whose width and height BitmapUtils classifies as
 * portrait. Each result is a boxed Boolean.
 */
package app.seltazo;

import android.graphics.Rect;
import android.text.TextUtils;

import com.zalrolix.common.MDCart;
import com.zalrolix.screens.garlevel.list.GarleVelListActivity;
import com.zalrolix.screens.garlevel.upsell.page.MDFullScreenImageActivity;

import app.colors.BitmapUtils;
import app.core3.AppState;

import kotlin.jvm.functions.Function1;

public final class CartItemFilter implements Function1 {
    public final int type;

    public CartItemFilter(int type) {
        this.type = type;
    }

    @Override
    public final Object invoke(Object objItem) {
        switch (type) {
            case 0:
                MDCart.MDCartItem item = (MDCart.MDCartItem) objItem;
                boolean firstLaunch = GarleVelListActivity.firstLaunch;
                // The preview flag only counts when isSAApp() returns false, so when it returns
                // true, preview items pass this part of the test.
                boolean is_AppUpsell = !AppState.isSAApp() && item.justForPreview;
                return !is_AppUpsell && !TextUtils.equals(item.mimeType, "image/png");
            // Every type except 0 lands here. Types 1 and 7, for example, both run the portrait
            // test.
            default:
                MDCart.MDCartItem item0 = (MDCart.MDCartItem) objItem;
                Rect rectSmall = MDFullScreenImageActivity.tshirtUsRectSmall;
                return BitmapUtils.getImageShape(item0.width, item0.height) == BitmapUtils.ImageShape.PORTRAIT;
        }
    }
}
