/*
 * A fragment base for wallet selection that keeps its instance across configuration changes and
 * empties a shared wallet list whenever it is created.
 */
package com.zalrolix.screens.garlevel.upsell.sylenia.finallize;

import android.os.Bundle;

import com.zalrolix.screens.MDBaseFragment;
import com.zalrolix.screens.garlevel.upsell.sylenia.model.MDSyleNiaOrderInfo;

import java.util.ArrayList;

public abstract class MDSyleNiaWalletFragment extends MDBaseFragment {

    /**
     * Static, so every instance shares one list, and each new fragment's onCreate clears it.
     */
    public static ArrayList<WalletItem> walletItems = new ArrayList<>();

    public boolean  selected = false;
    public MDSyleNiaOrderInfo orderInfo = new MDSyleNiaOrderInfo();

    public static final class WalletItem {

    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained instances skip onCreate on configuration changes, so the shared list is not
        // cleared again then.
        setRetainInstance(true);
        if (null != walletItems) {
            walletItems.clear();
        }
    }

    /**
     * Does nothing here; subclasses can override it to react to a coupon being checked or
     * unchecked.
     */
    public void onWalletUpdated(String couponCode, boolean bChecked) {
    }
}
