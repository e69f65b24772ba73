/*
 * Touch handler keyed by a mode fixed at construction. In mode 0 it changes the alpha of the cart
 * fragment's overlay for down (0) and up (1) actions and leaves the event unconsumed. Any other
 * value passes the event to ShutterStockSelectPhotoFragment.handleTouch, and its result decides
 * whether the event is consumed.
 */
package listeners;

import android.view.MotionEvent;
import android.view.View;

import com.alnoro.jallator.workflow.pages.shoppingcart.ShoppingCartFragment;
import com.alnoro.wrenda.commonlibrary.base.BaseFragment;
import com.zalrolix.fplib.workflow.selectphoto.shutterstock.ShutterStockSelectPhotoFragment;

public final class ShoppingCartTouchListener implements View.OnTouchListener {
   public final int mode;
   /**
    * Typed as BaseFragment because each mode casts it to a different subclass, and a mismatched
    * fragment makes the cast throw.
    */
   public final BaseFragment fragment;

   public ShoppingCartTouchListener(BaseFragment fragment, int mode) {
      this.mode = mode;
      this.fragment = fragment;
   }

   @Override
   public final boolean onTouch(View v, MotionEvent event) {
      boolean flag;
      switch (mode) {
         case 0:
            // Dims the overlay while it is pressed and restores it on release
            if (event.getAction() == 0) {
               ((ShoppingCartFragment) this.fragment).overlayView.setAlpha(0.5F);
            } else if (event.getAction() == 1) {
               ((ShoppingCartFragment) this.fragment).overlayView.setAlpha(1.0F);
            }

            // Returning false leaves the touch unconsumed, so the view's other handlers, such as
            // its click listener, still receive it.
            flag = false;
            break;

         default:
            flag = ShutterStockSelectPhotoFragment.handleTouch((ShutterStockSelectPhotoFragment)this.fragment, v, event);
      }

      return flag;
   }
}
