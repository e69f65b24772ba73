/*
 * Abstract retained fragment base holding a per-instance wallet OrderInfo and a static list shared
 * by every instance. Each onCreate empties that shared list, so a newly created fragment always
 * starts with no retained items.
 */
package com.zalrolix.screens.garlevel.upsell.ink_stamp.finallize;

import android.os.Bundle;

import com.zalrolix.screens.MDBaseFragment;
import com.zalrolix.screens.garlevel.upsell.ink_stamp.model.OrderInfo;

import java.util.ArrayList;

public abstract class MDSelfInkWalletFragment extends MDBaseFragment {
    public static ArrayList<Object> retainedItems = new ArrayList<>();
    public boolean initialized = false;

    public OrderInfo walletModel = new OrderInfo();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        if (retainedItems != null) {
            retainedItems.clear();
        }
    }

    /**
     * Empty hook that subclasses may override to react to a change of the item with the given id.
     */
    public void onItemUpdated(String id, boolean updated) {

    }
}
