/*
 * Holds a menu view weakly, so this holder does not keep it alive.
 */
package app.menu;

import com.zalrolix.screens.garlevel.upsell.menu.WDMenuViewBase;

import java.lang.ref.WeakReference;

public final class MenuViewRef {
	public WeakReference<WDMenuViewBase> menuView = null;
	
}
