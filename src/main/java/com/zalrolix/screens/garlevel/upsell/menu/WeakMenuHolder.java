/*
 * Holds an optional weak reference to a menu view, which starts null, and declares a no-argument
 * dismiss callback.
 */
package com.zalrolix.screens.garlevel.upsell.menu;

import java.lang.ref.WeakReference;

public final class WeakMenuHolder
{

    public WeakReference<WDMenuViewBase> menuView;

    public WeakMenuHolder()
    {
        menuView = null;
    }

    public static interface DismissListener
    {
        void onDismiss();
    }
}
