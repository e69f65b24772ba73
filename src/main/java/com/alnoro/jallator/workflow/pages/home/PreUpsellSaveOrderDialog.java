/*
 * Shows a confirmation dialog that cannot be dismissed without a choice: the user either discards
 * the current order and starts over, or continues toward checkout. The public activity field must
 * be set by whoever shows the dialog, because both buttons read it rather than the fragment's own
 * host. Starting over resets the cart, restarts photo selection on the two known select-photo
 * hosts, and broadcasts a bottom-bar refresh. Continuing first runs the square-upgrade dialog. Its
 * finish callback then calls proceedAfterSave at once, or, while a saved order is still being
 * restored, only after the local "save_order_load_finished" broadcast arrives.
 */
package com.alnoro.jallator.workflow.pages.home;

import account.AccountManager;
import account.RemoteConfig;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alnoro.jallator.Cart;
import com.alnoro.jallator.PurpleRainApp;
import com.alnoro.jallator.workflow.pages.account.SigninActivity;
import com.alnoro.jallator.workflow.pages.selectphoto.FPSelectPhotoActivity;
import com.alnoro.jallator.workflow.pages.shoppingcart.EmptyShoppingCartActivity;
import com.alnoro.jallator.workflow.pages.upsell.UpsellManager;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoActivity;
import com.zalrolix.fpuk.R;
import com.zalrolix.repository.FPABTestRepository;

import app.common.MarketCollectTracker;

import app.drawer.DialogShowListener;
import app.drawer.RestoreOrderManager;

import app.garlevel.GarleVelHelper;

import app.analytics4.SquareUpgrade;

public class PreUpsellSaveOrderDialog extends DialogFragment {
    /**
     * Host activity assigned from outside. When it is null, neither button does any cart or
     * navigation work.
     */
    public Activity activity;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.DLG_TITLE_CONTINUE);
        builder.setMessage(R.string.saved_order_info).setNegativeButton(R.string.start_over, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (PreUpsellSaveOrderDialog.this.activity != null) {
                    // Records the cart change for the current cart guid before the app-level cart
                    // action resets state.
                    MarketCollectTracker.getInstance().saveCartChange(Cart.getInstance().cartGuid, 10);
                    PurpleRainApp.getLastInstance().handleCartAction(1);
                    // Only these two host types are restarted; any other host just gets the cart
                    // reset and the broadcast below.
                    if (PreUpsellSaveOrderDialog.this.activity instanceof SelectPhotoActivity) {
                        ((SelectPhotoActivity) PreUpsellSaveOrderDialog.this.activity).startOver();
                    } else if (PreUpsellSaveOrderDialog.this.activity instanceof FPSelectPhotoActivity) {
                        ((FPSelectPhotoActivity) PreUpsellSaveOrderDialog.this.activity).startOver();
                    }
                    // Local broadcast so in-app listeners redraw the bottom bar after the cart was
                    // cleared.
                    Intent intent = new Intent();
                    intent.setAction("refresh_bottom_bar");
                    LocalBroadcastManager.getInstance(PreUpsellSaveOrderDialog.this.activity).sendBroadcast(intent);
                }
            }
        }).setPositiveButton(R.string.navigate_continue, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                RemoteConfig.trackPriceTestAbResult();
                // Uses getActivity() for showing the upgrade dialog, while the follow-up steps use
                // the activity field.
                SquareUpgrade.showSquareUpgradeDialog(PreUpsellSaveOrderDialog.this.getActivity(), new SquareUpgrade.DismissCallback() {
                    @Override
                    public void onFinished() {
                        SquareUpgrade.updateSquareSize();
                        // A restore is still running, so checkout must wait; a one-shot receiver
                        // defers proceedAfterSave until loading finishes.
                        if (RestoreOrderManager.getInstance().loading) {
                            if (PreUpsellSaveOrderDialog.this.activity != null) {
                                LocalBroadcastManager.getInstance(PreUpsellSaveOrderDialog.this.activity).registerReceiver(new BroadcastReceiver() {
                                    @Override
                                    public void onReceive(Context context, Intent intent) {
                                        PreUpsellSaveOrderDialog.proceedAfterSave(PreUpsellSaveOrderDialog.this);
                                        // Unregisters itself inside onReceive so a later
                                        // load-finished broadcast cannot trigger navigation a
                                        // second time.
                                        LocalBroadcastManager.getInstance(PreUpsellSaveOrderDialog.this.activity).unregisterReceiver(this);
                                    }
                                }, new IntentFilter("save_order_load_finished"));
                                // Only a SelectPhotoActivity host shows a waiting state;
                                // proceedAfterSave later calls endWaitRestore on the same type.
                                if (PreUpsellSaveOrderDialog.this.activity instanceof SelectPhotoActivity) {
                                    ((SelectPhotoActivity) PreUpsellSaveOrderDialog.this.activity).startWaitResotre();
                                    return;
                                }
                                return;
                            }
                            return;
                        }
                        // No restore pending, so navigation happens immediately.
                        PreUpsellSaveOrderDialog.proceedAfterSave(PreUpsellSaveOrderDialog.this);
                    }
                });
            }
        });
        builder.setCancelable(false);
        AlertDialog dlg = builder.create();
        dlg.setOnShowListener(new DialogShowListener(this, dlg, 0));
        // The builder flag covers the dialog itself, and the fragment flag stops DialogFragment
        // from making it cancelable again, so back presses and outside taps cannot close it.
        setCancelable(false);
        return dlg;
    }

    /**
     * Static so the broadcast receiver can call it with the dialog instance. It ends any restore
     * wait, resets the upsell workflow and leaves GarleVel mode, then routes as follows: signed in
     * with photos goes to checkout or address selection; signed in with an empty cart goes to the
     * empty-cart page; signed out goes to sign-in.
     */
    public static void proceedAfterSave(PreUpsellSaveOrderDialog dialog) {
        if (dialog.activity != null) {
            if (dialog.activity instanceof SelectPhotoActivity) {
                ((SelectPhotoActivity) dialog.activity).endWaitRestore();
            }
            final Activity activity = dialog.activity;
            UpsellManager.getInstance().resetWorkflowMode();
            GarleVelHelper.getInstance().exitGarleVel(true);
            if (AccountManager.hasLogin()) {
                if (Cart.getInstance().hasPhotos()) {
                    // Checkout skips the address screen only in experiment variation B and when
                    // the current address is not flagged as a prison address; every other case
                    // shows address selection.
                    if (FPABTestRepository.isVariationB("230511_skip_shipping_address_screen") && !AccountManager.getAddressBook().getCurrentAddress().isPrisonAddress) {
                        AccountManager.getAddressBook().proceedToCheckout(activity);
                    } else {
                        AccountManager.getAddressBook().showAddressSelection(activity, true);
                    }
                } else {
                    Intent intentNewAddressActivity = new Intent(activity, EmptyShoppingCartActivity.class);
                    intentNewAddressActivity.addCategory("android.intent.category.DEFAULT");
                    activity.startActivity(intentNewAddressActivity);
                    activity.overridePendingTransition(R.anim.slide_in_right, R.anim.no_animation);
                }
            } else {
                Intent intentNewSigninActivity = new Intent(activity, SigninActivity.class);
                // Sign-in gets "ShippingAddressActivity" as its forward page so the flow can
                // continue after login.
                intentNewSigninActivity.putExtra("ForwardPage", "ShippingAddressActivity");
                intentNewSigninActivity.addCategory("android.intent.category.DEFAULT");
                activity.startActivity(intentNewSigninActivity);
                activity.overridePendingTransition(R.anim.slide_in_right, R.anim.no_animation);
            }
        }
    }
}
