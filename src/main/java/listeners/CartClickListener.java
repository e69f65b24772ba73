/*
 * One click listener serves two screens, chosen by action: with 0 it handles an up-sell switch in
 * the shopping cart, and with any other value it opens a single-choice photo picker on the
 * ornament screen. The fragment, data, view and extra values are untyped and are cast on click, so
 * their runtime types must match the action. For 0 they are ShoppingCartFragment,
 * CartSummary.UpSellingCell, CompoundButton and String; otherwise OrnamentFragment, ViewGroup,
 * ImageTouchView and FrameLayout.LayoutParams.
 */
package listeners;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.alnoro.jallator.workflow.pages.shoppingcart.CartSummary;
import com.alnoro.jallator.workflow.pages.shoppingcart.CartUrlProvider;
import com.alnoro.jallator.workflow.pages.shoppingcart.ShoppingCartFragment;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoPicker;
import com.zalrolix.screens.garlevel.upsell.product.OrnamentFragment;
import com.zalrolix.views.ImageTouchView;

import app.dispatch2.CallbackDispatcher;

public final class CartClickListener implements View.OnClickListener{
    // 0 handles a cart up-sell cell, any other value the ornament photo picker
    public final int action;
    public final Fragment fragment;
    public final Object data;
    public final View view;
    public final Object extra;

    /**
     * Argument order differs from field order: obj becomes data, obj2 becomes extra, and the
     * trailing int becomes action.
     */
    public CartClickListener(Fragment fragment, Object obj, View view, Object obj2, int i) {
        this.action = i;
        this.fragment = fragment;
        this.data = obj;
        this.view = view;
        this.extra = obj2;
    }

    @Override
    public final void onClick(View view) {
        int i = this.action;
        if (i == 0) {
            ShoppingCartFragment shoppingCartFragment = (ShoppingCartFragment) this.fragment;
            CartSummary.UpSellingCell upSellingCell = (CartSummary.UpSellingCell) this.data;
            CompoundButton compoundButton = (CompoundButton) this.view;
            String str = (String) this.extra;
            // Only the back-printing key sets the upgrade flag, checks the switch and adds the
            // cell's item, handing CallbackDispatcher the button with code 20. The return skips
            // the dialog below.
            if ("upgrade_back_printing".equals(upSellingCell.key)) {
                shoppingCartFragment.upgradingBackPrinting = true;
                compoundButton.setChecked(true);
                shoppingCartFragment.addUpSellingPoItem(upSellingCell.getUpSellingPoItem(), new CallbackDispatcher(compoundButton, 20));
                return;
            }
            // For any other key, the extra string is passed with the fragment's activity to a
            // cancelable CartUrlProvider, which is then shown.
            CartUrlProvider cartUrlProvider = new CartUrlProvider(shoppingCartFragment.getActivity(), str);
            cartUrlProvider.setCancelable(true);
            cartUrlProvider.show();
        } else {
            OrnamentFragment ornamentFragment = (OrnamentFragment) this.fragment;
            ViewGroup viewGroup = (ViewGroup) this.data;
            ImageTouchView imageTouchView = (ImageTouchView) this.view;
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.extra;
            ornamentFragment.showPhotoPicker(ornamentFragment.getActivity(), SelectPhotoPicker.PickerMode.MODE_SINGLECHOICE, viewGroup, imageTouchView, layoutParams);
        }
    }
}
