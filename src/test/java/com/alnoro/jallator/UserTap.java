/*
 * Taps a view the way a user could. tap() idles the main looper, then asserts that the view is
 * shown, has a non-zero size and shows a text, image or background, clicks it, and idles again so
 * work posted by the click has run. showsSomething searches the view and then its descendants,
 * depth first, for something visible.
 */
package com.alnoro.jallator;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.shadows.ShadowLooper;

/** Test helper: taps a control as a user can, only when it shows on screen with a size and something to see. */
public final class UserTap {

    private UserTap() {
    }

    public static void tap(View control) {
        ShadowLooper.idleMainLooper();
        // A view without an id uses the entry name of android.R.id.empty, so failure messages
        // still name a resource.
        String name = control.getResources().getResourceEntryName(control.getId() == View.NO_ID ? android.R.id.empty : control.getId());
        assertTrue(name + " is shown", control.isShown());
        assertTrue(name + " has a size", control.getWidth() > 0 && control.getHeight() > 0);
        assertTrue(name + " shows a text, an image or a background", showsSomething(control));
        control.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static boolean showsSomething(View view) {
        if (!view.isShown() || view.getWidth() == 0 || view.getHeight() == 0) {
            return false;
        }
        // A background counts only for views that are not TextViews, so a TextView or button with
        // a background and no text fails this check.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0
                || view instanceof ImageView && ((ImageView) view).getDrawable() != null
                || view instanceof CompoundButton && ((CompoundButton) view).getButtonDrawable() != null
                || view.getBackground() != null && !(view instanceof TextView)) {
            return true;
        }
        // Otherwise one shown, sized descendant that shows something is enough.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (showsSomething(group.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }
}
