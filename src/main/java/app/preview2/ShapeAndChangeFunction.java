/*
 * A Kotlin Function1 whose behaviour depends on the constructor's mode. Mode 0 takes an
 * MDCart.MDCartItem and returns whether BitmapUtils classifies its width and height as SQUARE,
 * boxed as a Boolean. Any other mode takes a Map.Entry whose value is an ImageTouchView, notifies
 * that view's change listener, and returns null.
 */
package app.preview2;

import android.graphics.Rect;

import app.colors.BitmapUtils;

import com.zalrolix.common.MDCart;
import com.zalrolix.screens.garlevel.upsell.page.MDFullScreenImageActivity;
import com.zalrolix.views.ImageTouchView;
import com.zalrolix.views.quadavik.PhotoSlotTouchHandler;

import java.util.Map;

import kotlin.jvm.functions.Function1;

public final class ShapeAndChangeFunction implements Function1 {
    public final int mode;

    public ShapeAndChangeFunction(int i) {
        this.mode = i;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.mode) {
            case 0:
                MDCart.MDCartItem cartItem = (MDCart.MDCartItem) obj;
                Rect rect = MDFullScreenImageActivity.tshirtUsRectSmall;
                // The result depends only on width and height; the comparison is autoboxed to
                // satisfy the Object return type.
                return BitmapUtils.getImageShape(cartItem.width, cartItem.height) == BitmapUtils.ImageShape.SQUARE;
            default:
                // The key is ignored. A null value, or a view with no listener, is skipped
                // quietly. A value that is not an ImageTouchView throws ClassCastException.
                Map.Entry entry = (Map.Entry) obj;
                float f = PhotoSlotTouchHandler.SNAP_DISTANCE;
                if (entry.getValue() != null) {
                    ImageTouchView imageTouchView = (ImageTouchView) entry.getValue();
                    ImageTouchView.ImageChangeListener imageChangeListener = imageTouchView.imageChangeListener;
                    if (imageChangeListener != null) {
                        imageChangeListener.imageChanged(imageTouchView);
                    }
                }
                return null;
        }
    }
}
