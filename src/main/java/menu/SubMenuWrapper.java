/*
 * Adapts a SupportSubMenu to the framework SubMenu interface by passing each call to the wrapped
 * instance. Setters return this wrapper, not the wrapped object, so chained calls stay on the
 * framework type. getItem converts the returned item through the base class's wrapMenuItem.
 */
package menu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import support.SupportSubMenu;

public final class SubMenuWrapper extends BaseMenuWrapper implements SubMenu {

    /**
     * Kept with its SupportSubMenu type so header and icon calls need no cast.
     */
    public final SupportSubMenu wrapped;

    public SubMenuWrapper(Context context, SupportSubMenu subMenu) {
        super(context, subMenu);
        this.wrapped = subMenu;
    }

    @Override // android.view.SubMenu
    public final void clearHeader() {
        this.wrapped.clearHeader();
    }

    @Override // android.view.SubMenu
    public final MenuItem getItem() {
        // wrapMenuItem converts the support item, so callers get a framework MenuItem as the
        // interface requires.
        return wrapMenuItem(this.wrapped.getItem());
    }

    @Override // android.view.SubMenu
    public final SubMenu setHeaderIcon(int i2) {
        this.wrapped.setHeaderIcon(i2);
        // Returning this, rather than anything from the wrapped submenu, keeps chained calls on
        // the wrapper.
        return this;
    }

    @Override // android.view.SubMenu
    public final SubMenu setHeaderTitle(int i2) {
        this.wrapped.setHeaderTitle(i2);
        return this;
    }

    @Override // android.view.SubMenu
    public final SubMenu setHeaderView(View view) {
        // The view is passed through as given, and the wrapper is returned for chaining.
        this.wrapped.setHeaderView(view);
        return this;
    }

    @Override // android.view.SubMenu
    public final SubMenu setIcon(int i2) {
        this.wrapped.setIcon(i2);
        return this;
    }

    @Override // android.view.SubMenu
    public final SubMenu setHeaderIcon(Drawable drawable) {
        this.wrapped.setHeaderIcon(drawable);
        return this;
    }

    @Override // android.view.SubMenu
    public final SubMenu setHeaderTitle(CharSequence charSequence) {
        this.wrapped.setHeaderTitle(charSequence);
        return this;
    }

    @Override // android.view.SubMenu
    public final SubMenu setIcon(Drawable drawable) {
        this.wrapped.setIcon(drawable);
        return this;
    }

}
