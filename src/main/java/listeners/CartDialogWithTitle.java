/*
 * A PromoOverlayDialog whose getUrl returns the string given at construction, which is stored in
 * the field named title.
 */
package listeners;

import androidx.fragment.app.FragmentActivity;

import app.common.PromoOverlayDialog;

public final class CartDialogWithTitle extends PromoOverlayDialog {
    public final String title;

    @Override
    public final String getUrl() {
        return this.title;
    }

    public CartDialogWithTitle(FragmentActivity fragmentActivity, String str) {
        super(fragmentActivity);
        this.title = str;
    }
}
