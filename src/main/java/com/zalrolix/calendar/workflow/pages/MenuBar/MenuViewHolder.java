/*
 * Holds a weak reference to the current menu view, which the hide listener clears, and the
 * callback interface the animation listeners use to report completion.
 */
package com.zalrolix.calendar.workflow.pages.MenuBar;

import java.lang.ref.WeakReference;

public final class MenuViewHolder {
    public WeakReference<CALMenuViewBase> menuView = null;

    public static void setMenuViewBackgroundListenerLintener(MenuViewBackgroundListener _menuViewBackgroundListenerLintener) {
    }

    public interface MenuViewBackgroundListener {

    }

    public interface MenuAnimationCallback {
        void onAnimationComplete();

        void onAnimationStarted();
    }
}
