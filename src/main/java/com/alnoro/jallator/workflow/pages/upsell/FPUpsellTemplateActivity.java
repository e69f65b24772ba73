/*
 * Runs the upsell template step. onCreate reads the product type, order summary and order ID from
 * the intent unless payment has already started, falls back to UpsellManager's upsell order ID,
 * sends a design_page tracking call, and shows a mask or journal fragment in layout_fragment. For
 * express-shipping upsells, refuseTimer calls refuseUpsell from an 18-minute deadline onward, and
 * the deadline is kept across recreation under TimeOutTimeStamp. The timer is cancelled when
 * payment proceeds or the activity is destroyed. Back and home presses pass through deeplink,
 * payment and cart checks, which decline the upsell, ask for confirmation through
 * showCancelDialog, or leave normally.
 */
package com.alnoro.jallator.workflow.pages.upsell;

import androidx.fragment.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.alnoro.jallator.Cart;
import com.alnoro.jallator.DeepLinkManager;
import com.alnoro.jallator.workflow.pages.shoppingcart.CartSummary;
import com.zalrolix.fpuk.R;
import com.zalrolix.screens.MDBaseTemplateFragment;
import com.zalrolix.screens.garlevel.upsell.product.journal.page.JournalViewPagerFragment;
import com.zalrolix.screens.garlevel.upsell.product.mask.page.MaskViewPagerFragment;

import app.checkout.CheckoutFactory;
import app.common.AppUtils;
import app.core.ApiClient;
import app.drawer.RestoreOrderManager;
import app.solnonia.McDealsHelper;
import app.log.Logger;
import app.mask.MaskManager;
import app.skus.SkuCache;
import app.ui3.LoadingDialogs;
import app.upsell4.ProductType;
import app.upsell4.UpsellWorkflow;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * activity for upsell template subprocess
 */
public class FPUpsellTemplateActivity extends BaseUpsellPaymentActivity {
    public static final int DEFAULT_FLAG = 0;

    public View fragmentContainer;
    public Button saveButton;

    /**
     * Stays null until showUpsellFragment picks MASK or JOURNAL; later calls reuse the same
     * instance instead of creating a new one.
     */
    public MDBaseTemplateFragment templateFragment;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Set before the intent is read; onUpsellAskPrice sets the same mode again after a price
        // response.
        checkoutMode = CheckoutFactory.CheckoutType.UPSELL;

        // When payment has already started, the intent extras are not read again, so the existing
        // printType, orderSummary and responseObject stay as they are.
        if(!paymentStarted) {
            try {
                Serializable productIdSer = getIntent().getSerializableExtra("INTENT_PARAM_PRODUCT");
                if (productIdSer != null) {
                    printType = (ProductType)productIdSer;
                }

                if (getIntent().hasExtra("OrderSummary")) {
                    orderSummary = (CartSummary) getIntent().getSerializableExtra("OrderSummary");
                }

                String orderInfo = this.getIntent().getStringExtra("orderInfo");
                // A missing or malformed orderInfo extra throws here and is caught below, leaving
                // checkoutReference as it was so the UpsellManager fallback can supply it. An
                // exception on any earlier line also skips every assignment after it.
                responseObject = new JSONObject(orderInfo);

                checkoutReference = responseObject.getJSONObject("orderInfo").getString("orderID");

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if(TextUtils.isEmpty(checkoutReference)) {
            checkoutReference = UpsellManager.getInstance().upsellOrderId;
        }
        ApiClient.getsInstance().trackMugs("design_page", new DesignPageCallback());

        setContentView(R.layout.fp_activity_upsell_template);
        fragmentContainer = findViewById(R.id.layout_fragment);
        saveButton = findViewById(R.id.editor_save_button);
        saveButton.setText(R.string.TXT_BUTTON_CONTINUE);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        if(printType == ProductType.MASK) {
            SkuCache.getInstance().loadAllSkuInfos();
        } else if(printType == ProductType.JOURNAL) {
            // 消耗journal key
            UpsellManager.getInstance().recordDeeplinkHistory(ProductType.JOURNAL);
        }

        showUpsellFragment();


        if (UpsellWorkflow.isFromDeeplink(UpsellManager.getInstance().getLastMode()) == true) {

        }
        else {
            // Only entries that did not come from a deeplink mark checkout as clicked for order
            // restoring.
            RestoreOrderManager.setCheckoutClicked(true);
        }


        if (savedInstanceState != null) {
            Logger.d("UpsellActivity", "onCreate--->savedInstanceState != null");
            // The saved deadline is restored before the express-shipping check below, so a
            // recreated activity keeps its original deadline instead of starting a fresh 18
            // minutes.
            if (savedInstanceState.containsKey("TimeOutTimeStamp")) {
                timeOutTimestamp = savedInstanceState.getLong("TimeOutTimeStamp");
            }
        }

        // Marks the order as having a pending upsell on every creation, including recreation.
        UpsellManager.getInstance().setOrderPendingUpsell(true);

        if (!paymentStarted) {
            // The confirmation dialog is shown only for product types other than journal and mask.
            if(printType != ProductType.JOURNAL  && printType != ProductType.MASK ) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UpsellManager.showConfirmationDlg(FPUpsellTemplateActivity.this);
                    }
                });
            }

            Logger.d("==================", "product:"+printType.toString());

            if (UpsellManager.getInstance().isExpressShippingUpsell()) {
                // A value of 0 means no deadline yet; for example, a creation at time T gets T +
                // 1,080,000 ms.
                if (timeOutTimestamp == 0)
                    timeOutTimestamp = System.currentTimeMillis() + 1000 * 60 * 18;      // 18 minutes

                // The task runs on the Timer's own background thread, first at the deadline, or at
                // once if a restored deadline has already passed. It then repeats every 30,000 ms
                // until refuseTimer is cancelled.
                refuseTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Logger.d("==================", "refuseUpsell:");
                        refuseUpsell();
                    }
                }, timeOutTimestamp < System.currentTimeMillis() ? new Date() : new Date(timeOutTimestamp), 1000 * 30);      // Send refused request after 18 minutes.
            }
        }

    }

    /**
     * One timer per activity instance; after cancel() it cannot schedule again, so each cancel
     * permanently stops refuse requests for this instance.
     */
    public Timer refuseTimer = new Timer();

    /**
     * Wall-clock deadline in epoch milliseconds for the automatic refusal, with 0 meaning unset;
     * it is saved in onSaveInstanceState.
     */
    public long timeOutTimestamp = 0;


    /**
     * Passes navigation-bar visibility on to the template fragment once one exists.
     */
    @Override
    public final void onNavBarStateChanged(boolean isVisible){
        super.onNavBarStateChanged(isVisible);
        if (templateFragment != null) {
            templateFragment.onVisibilityChanged(isVisible);
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the new extras; onCreate does
        // not run again, so the fields parsed from the old intent stay unchanged.
        setIntent(intent);
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Persists the refusal deadline so that onCreate can restore it after recreation.
        outState.putLong("TimeOutTimeStamp", timeOutTimestamp);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Stops further refuse requests once the activity is gone.
        refuseTimer.cancel();
        Logger.d("==================", "timer.cancel");
    }

    @Override
    public final void onUpsellAskPrice(JSONObject response) {
        // Merges the price response into orderSummary, then refreshes the calendar cache before
        // closing the progress dialog.
        CartSummary.convertResponseToOrderInfo(response, orderSummary);
        checkoutMode = CheckoutFactory.CheckoutType.UPSELL;
        refreshCalendarCache();
        try {
            // Any failure while closing the progress dialog is swallowed, so a price response
            // still updates the summary.
            LoadingDialogs.dismissProgress(FPUpsellTemplateActivity.this);
        } catch (Throwable throwable) {
        }
    }

    @Override
    public final void proceedWithPayment(String orderID, JSONObject params) {
        // Confirmation opens before the timer is cancelled. After this, no automatic refusal can
        // fire for this instance.
        openOrderConfirm(orderID, params);
        refuseTimer.cancel();
        Logger.d("==================", "timer.cancel");


    }

    /**
     * Sets the toolbar, up button, title and fragment for the current printType. Types other than
     * MASK and JOURNAL get only a title and no fragment, so the container is left unchanged.
     */
    public final void showUpsellFragment() {
        getmToolbar().setContentInsetsRelative(AppUtils.dipToPixels(16), 0);

        if(getSupportActionBar() != null) {
            // Up is shown only for a deeplink entry that has a source and one of the three deal
            // types; MASK always shows it.
            boolean shouldShowHome = UpsellWorkflow.isFromDeeplink(UpsellManager.getInstance().getLastMode())
                    && DeepLinkManager.sharedController().hasFromSource()
                    && (McDealsHelper.isShamrock() || McDealsHelper.isMcBlanket() || McDealsHelper.isMcDreamy());

            if (this.printType == ProductType.MASK) {
                shouldShowHome = true;
            }

            getSupportActionBar().setDisplayHomeAsUpEnabled(shouldShowHome);
        }

        saveButton.setVisibility(View.INVISIBLE);
        switch (this.printType) {
            case MASK:
                if(templateFragment == null) {
                    templateFragment =  new MaskViewPagerFragment();
                }
                setTitle(R.id.editor_bar_title, R.string.TXT_CHOOSE_MY_DESIGN);
                break;
            case JOURNAL:
                if(templateFragment == null) {
                    templateFragment =  new JournalViewPagerFragment();
                }
                setTitle(R.id.editor_bar_title, R.string.TXT_MAKE_MY_JOURNAL);
                break;
            default:
                setTitle(R.id.editor_bar_title, R.string.TXT_CHOOSE_YOUR_DESIGN);
                break;
        }

        if(templateFragment != null) {
            // 切换Fragment
            FragmentManager manager = getSupportFragmentManager();
            // Flushes earlier commits so getFragments reflects them before everything is hidden.
            manager.executePendingTransactions();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out,
                    R.anim.fade_in, R.anim.fade_out); // 设置fragment过渡动画
            try {
                if (manager.getFragments() != null) {
                    for (Fragment frag : manager.getFragments()) {
                        if (frag != null) {
                            transaction.hide(frag); // 隐藏所有fragment
                        }
                    }
                }
                // Shows the fragment if it was already added; otherwise it is added now, so the
                // same instance is never added twice.
                if (templateFragment.isAdded()) {
                    transaction.show(templateFragment); // 显示选中的fragment
                } else {
                    transaction.add(R.id.layout_fragment, templateFragment, null); // 如果还未执行过add，就将它添加进来
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // If hiding or adding throws, replace is used instead so the template still
                // appears.
                transaction.replace(R.id.layout_fragment, templateFragment, null);
            }
            try {
                // Committing with state loss allows this to run after state has been saved; an
                // IllegalStateException is only logged.
                transaction.commitAllowingStateLoss();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the no_thanks tracking call, then declines the upsell with refuseTimer. It can run on
     * the timer's background thread as well as from UI actions.
     */
    public final void refuseUpsell() {

        ApiClient.getsInstance().trackMugs("no_thanks", new NoThanksCallback());
        declineUpsell(refuseTimer);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


    }

    @Override
    public final void onBackPressed() {

        // 关闭软键盘
        AppUtils.hideSoftKeyboard(this, fragmentContainer);

        // Special handling applies only while the template fragment is visible; otherwise the
        // normal back behaviour at the end runs.
        if (templateFragment != null && templateFragment.isVisible()) {

            // On a deeplink entry, back never leaves the activity here. For the three deal types
            // it refuses the upsell. For the mask deal it asks for confirmation when masks are
            // pending and refuses when none are.
            if (UpsellWorkflow.isFromDeeplink(UpsellManager.getInstance().getLastMode())) {          // Deeplink会进入此页

                if (DeepLinkManager.sharedController().hasFromSource() &&
                        (McDealsHelper.isShamrock() || McDealsHelper.isMcBlanket() || McDealsHelper.isMcDreamy())) {
                    // 返回就是“NO Thanks”
                    refuseUpsell();
                }

                if (DeepLinkManager.sharedController().hasFromSource() && McDealsHelper.isMcMask()) {
                    // 有未完成的蒙版，进行提示
                    if (MaskManager.getMaskCount() > 0 || MaskManager.getInstance().hasPaidMaskItem()) {
                        showCancelDialog();
                    } else {
                        refuseUpsell();
                    }
                }

                return;
            }


            // After payment starts, an express-shipping upsell ignores back. For other upsells,
            // back leaves only when the cart has no items of printType; otherwise the user must
            // confirm cancelling.
            if (paymentStarted) {

                if (UpsellManager.getInstance().isExpressShippingUpsell() == false) {
                    ArrayList<Cart.CartItem> list = new ArrayList<>();
                    if (printType != null) {
                        list = Cart.getInstance().getItemsForType(printType);
                    }
                    if (list.size() == 0) {
                        boolean isFromDeeplink = false;
                        if (DeepLinkManager.sharedController().hasFromSource()) {               // 从deeplink入口进入
                            if ("deeplink".equals(UpsellManager.getLastMode().source)) {
                                isFromDeeplink = true;
                            }
                        }

                        boolean isMcMaskHome = false;
                        if (McDealsHelper.isMcMask() && ProductType.MASK == printType) {
                            isMcMaskHome = true;
                        }

                        // Only a mask deal entered from a deeplink source clears its mask items
                        // and refuses before leaving.
                        if (isFromDeeplink && isMcMaskHome) {
                            if (printType != null) {
                                Cart.getInstance().removeItemsOfType(printType);    // 清除蒙版
                            }

                            refuseUpsell();
                        }

                        super.onBackPressed();
                    } else {
                        showCancelDialog();
                    }
                }
            }
            else {
                if (templateFragment.isVisible()) {
                } else {
                    showCancelDialog();
                }
            }

            // Every visible-fragment case ends here, so in those cases the activity is left only
            // through the super call at 433.
            return;
        }

        super.onBackPressed();
    }

    /**
     * Choosing yes removes cart items of printType. For MASK it also removes any remaining mask
     * items and clears unordered mask images before refusing. The SKU cache is cleared only after
     * refuseUpsell. Failures while showing the dialog are logged and not rethrown.
     */
    public final void showCancelDialog() {
        try {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.TXT_ARE_YOU_SURE)
                    .setMessage(R.string.DLG_TEXT_CANCEL_UPSELL)
                    .setPositiveButton(R.string.TXT_YES, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (printType != null) {
                                Cart.getInstance().removeItemsOfType(printType);
                            }
                            if (ProductType.MASK == printType) {            // 删除蒙版的时候同时将相关的蒙版Item删除。
                                // 删掉已选定的蒙版
                                Cart cart = Cart.getInstance();
                                for (Cart.CartItem item : cart.getItemsForType(ProductType.MASK)) {
                                    cart.removeItem(item);
                                }
                                MaskManager.getInstance().clearMaskItems();     // 删掉未下单的蒙版图片

                            }
                            refuseUpsell();

                            if (ProductType.MASK == printType) {     // 清除蒙版PN的缓存
                                SkuCache.getInstance().clearSkuInfos();
                            }
                        }
                    })
                    .setNegativeButton(R.string.TXT_NO, new CancelDialogDismissListener())
                    .show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The home button runs the same checks as a back press, and the item is still passed to
        // super, whose result is returned.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

}
