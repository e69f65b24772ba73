/*
 * Builds and drives a pair of tab menus created with the same tabs and display flags. show()
 * dismisses the primary menu, returns the caption view to its first tab, copies the marked
 * settings from menuSettings into both menus and opens the caption view. Tab clicks from either
 * menu arrive in onMenuSelected. Tab 0 goes back to the caption view, while tabs 1 to 4 and 1000
 * reset the settings and schedule a UiRunnable after tabAnimDelayMillis. Every index is then
 * passed to the layout listener.
 */
package com.zalrolix.screens.garlevel.upsell.menu.alrolio;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.upsell.menu.WDMenuTabView;
import com.zalrolix.screens.garlevel.upsell.menu.WDMenuViewBase;

import app.caption2.CaptionPresenter;
import app.colors.ColorUtils;
import app.core3.AppState;
import app.upsell.support.RetroMenuListener;
import app.upsell.support.UiRunnable;

/**
 * Keeps two WDAlroLioTabView instances in step. alroLioView is the one shown;
 * primaryMenuView mirrors the selected tab. Settings come from menuSettings.
 */
public class WDAlroLioManager extends WDMenuViewBase implements WDAlroLioTabView.MenuListener, WDAlroLioTabView.CaptionChangeListener {
   public final static int DEFAULT_TYPE = 0;
    
   /**
    * Gets the raw tab index at the end of every onMenuSelected call, including 0 and indices the
    * method otherwise ignores.
    */
   public interface LayoutChangedListener {
        void onLayoutChanged(int menuIndex);
    }
    // Data member
    /** Activity hosting the menus */
    public Activity activity;
    public WDAlroLioTabView primaryMenuView;
    public WDAlroLioTabView alroLioView;
    /**
     * Supplies the font, title colour, style and items to show(), and is hidden or reset on tab
     * changes; show() and onMenuSelected need it to be non-null.
     */
    public CaptionPresenter menuSettings;
    /**
     * Retro settings reach the menus only while this is non-null.
     */
    public RetroMenuListener retroListener;

    // which menu settings are re-applied when the menu is shown
    public boolean sizeChanged;
    public boolean colorChanged;
    public boolean alignChanged;
    public boolean retroChanged;
    public boolean sentimentChanged;
    /**
     * Delay in milliseconds before the UiRunnable for tabs 1 to 4 and 1000 runs.
     */
    public int tabAnimDelayMillis = 240;
    public LayoutChangedListener layoutChangedListener = null;
    
    /**
     * Constructor
     * 
     * @param context
     *      Context used to get system services and build views
     * @param attributes
     *      Contains attribute set.
     */
    public WDAlroLioManager(final Context context, final AttributeSet attributes) {
        // Leaves both tab views and menuSettings null. show, dismiss, onMenuSelected and the
        // setters dereference them, so those calls need an instance from the FragmentActivity
        // constructors.
        super(context, attributes);
        this.activity = null;
        this.primaryMenuView = null;
        this.alroLioView = null;
        this.menuSettings = null;
        this.retroListener = null;
        this.sizeChanged = false;
        this.colorChanged = false;
        this.alignChanged = false;
        this.retroChanged = false;
        this.sentimentChanged = false;
    }
    
    /**
     * Constructor
     * 
     * @param context
     *      Context used to get system services and build views
     * @param attributes
     *      Contains attribute set.
     * @param style
     *      Default style attribute.
     */
    public WDAlroLioManager(final Context context, final AttributeSet attributes, final int style) {
        super(context, attributes, style);
        this.activity = null;
        this.primaryMenuView = null;
        this.alroLioView = null;
        this.menuSettings = null;
        this.retroListener = null;
        this.sizeChanged = false;
        this.colorChanged = false;
        this.alignChanged = false;
        this.retroChanged = false;
        this.sentimentChanged = false;
    }

    public WDAlroLioManager(final FragmentActivity activity, final int[] tabs, final CaptionPresenter menuSettings, final boolean fontTabShowColor, final boolean fontTabShowRetro) {
        // Delegates with the size tab shown and type 0.
        this(activity, tabs, menuSettings, true, fontTabShowColor, fontTabShowRetro, 0);
    }

    public WDAlroLioManager(final FragmentActivity activity, final int[] tabs, final CaptionPresenter menuSettings, final boolean fontTabShowSize, final boolean fontTabShowColor, final boolean fontTabShowRetro, final int type) {
        super(activity);
        this.primaryMenuView = null;
        this.alroLioView = null;
        this.retroListener = null;
        this.sentimentChanged = false;
        this.activity = activity;
        this.menuSettings = menuSettings;
        this.sizeChanged = false;
        // Colour and retro start marked from their show flags, so show() re-applies them only when
        // their tabs exist. Size, align and sentiment start unmarked even when their tabs are
        // shown.
        this.colorChanged = fontTabShowColor;
        this.alignChanged = false;
        this.retroChanged = fontTabShowRetro;
        // Only the value passed to createInstance differs by orientation: 145 in landscape, 220
        // otherwise. alroLioView below always gets 0.
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.primaryMenuView = WDAlroLioTabView.createInstance(activity, tabs, 145, this, fontTabShowSize, false, fontTabShowColor, false, fontTabShowRetro, type);
        }
        else {
            this.primaryMenuView = WDAlroLioTabView.createInstance(activity, tabs, 220, this, fontTabShowSize, false, fontTabShowColor, false, fontTabShowRetro, type);
        }
        // Both menus report tab clicks back to this manager, so either one can drive
        // onMenuSelected.
        this.primaryMenuView.setOnMenuListener(this);
        this.alroLioView = WDAlroLioTabView.createInstance(activity, tabs, 0, this, fontTabShowSize, false, fontTabShowColor, false, fontTabShowRetro, type);
        this.alroLioView.setOnMenuListener(this);
        this.setVisibility(View.GONE);
    }

    @Override
    public final boolean isShowing() {
        // Returns false before the views exist, and also while only alroLioView is open.
        return this.primaryMenuView != null && this.primaryMenuView.isShowing();
    }

    @Override
    public final void show(final Activity activity, final boolean b) {
        if (this.primaryMenuView.isShowing()) {
            this.primaryMenuView.dismiss(true);
        }
        // close the pre-header by clicking its text
        final WDMenuTabView menuTabView = this.alroLioView;
        if (menuTabView.preHeaderLayout.getVisibility() != View.GONE) {
            final View textView = menuTabView.preHeaderLayout.findViewById(R.id.tv_text);
            if (textView != null) {
                textView.performClick();
            }
        }
        // Each show starts on tab 0, whatever tab was selected before.
        this.alroLioView.setSelectedIndex(0);
        this.primaryMenuView.setFontMenuFont(this.menuSettings.getModel());
        this.alroLioView.setFontMenuFont(this.menuSettings.getModel());
        if (this.sizeChanged) {
            // show2 runs once before each menu's size update, so it runs twice per show, and both
            // menus get a null size.
            this.menuSettings.show2();
            this.primaryMenuView.setSizeMenuSize(null);
            this.menuSettings.show2();
            this.alroLioView.setSizeMenuSize(null);
        }
        if (this.colorChanged) {
            // The title is parsed as a hex colour string separately for each menu.
            this.primaryMenuView.setColorMenuColor(ColorUtils.colorWithHexString(this.menuSettings.getTitle()));
            this.alroLioView.setColorMenuColor(ColorUtils.colorWithHexString(this.menuSettings.getTitle()));
        }
        if (this.alignChanged) {
            this.primaryMenuView.setAlignMenuText(this.menuSettings.getStyle());
            this.alroLioView.setAlignMenuText(this.menuSettings.getStyle());
        }
        // This step needs both the flag and a listener; without a listener it is skipped silently.
        if (this.retroChanged && this.retroListener != null) {
            this.primaryMenuView.setRetroMenuToggle(this.retroListener);
            this.alroLioView.setRetroMenuToggle(this.retroListener);
        }
        if (this.sentimentChanged) {
            this.primaryMenuView.setSentimentList(this.menuSettings.getItems());
            this.alroLioView.setSentimentList(this.menuSettings.getItems());
        }
        // Only the caption view is opened here; primaryMenuView was dismissed at the start of this
        // method.
        this.alroLioView.show(activity, b);
    }

    @Override
    public final void dismiss(final boolean b) {
        // Both menus close with false, whatever b is.
        this.primaryMenuView.dismiss(false);
        this.alroLioView.dismiss(false);
    }

    @Override
    public final void onMenuSelected(final int tabIndex) {
        if (tabIndex == 0) {
            // With the caption view open, tab 0 only hides the settings and moves the view back to
            // tab 0 if needed.
            if (this.alroLioView.isShowing()) {
                this.menuSettings.hide();
                if (this.alroLioView.getSelectedIndex() != 0) {
                    this.alroLioView.setSelectedIndex(0);
                }
            }
            else if (this.primaryMenuView.isShowing()) {
                // With the primary menu open, it is dismissed and the caption view is reopened on
                // a later main-thread pass rather than within this call.
                this.primaryMenuView.dismiss(true);
                // Back on the caption view, which show() keeps under the primary menu.
                AppState.getApplication().postMain(() -> this.alroLioView.show(this.activity, true));
                // close the pre-header by clicking its text
                final WDMenuTabView menuTabView = this.alroLioView;
                if (menuTabView.preHeaderLayout.getVisibility() != View.GONE) {
                    final View textView = menuTabView.preHeaderLayout.findViewById(R.id.tv_text);
                    if (textView != null) {
                        textView.performClick();
                    }
                }
                if (this.alroLioView.getSelectedIndex() != 0) {
                    this.alroLioView.setSelectedIndex(0);
                }
                this.menuSettings.hide();
            }
            // This runs in every tab-0 case, even when neither menu was showing.
            this.primaryMenuView.setVisibility(View.GONE);
        }
        else if (tabIndex == 1 || tabIndex == 2 || tabIndex == 3 || tabIndex == 4 || tabIndex == 1000) {
            // Settings are reset before either branch runs, even when neither menu is showing.
            this.menuSettings.reset();
            if (this.alroLioView.isShowing()) {
                // With the default delay, the runnable (given this tab index, 0 and this manager)
                // runs 240 ms later, while the primary selection is updated at once.
                AppState.getApplication().postMainDelayed(new UiRunnable(tabIndex, 0, this), this.tabAnimDelayMillis);
                if (this.primaryMenuView.getSelectedIndex() != tabIndex) {
                    this.primaryMenuView.setSelectedIndex(tabIndex);
                }
            }
            else if (this.primaryMenuView.isShowing() && this.primaryMenuView.getSelectedIndex() != tabIndex) {
                this.primaryMenuView.setSelectedIndex(tabIndex);
            }
        }
        if (this.layoutChangedListener != null) {
            this.layoutChangedListener.onLayoutChanged(tabIndex);
        }
    }
    /**
     * Takes a hex colour string, stores it in the settings through setTitle2, then applies the
     * parsed colour to both menus.
     */
    public final void setCaptionColor(final String title) {
        this.menuSettings.setTitle2(title);
        this.primaryMenuView.setColorMenuColor(ColorUtils.colorWithHexString(title));
        this.alroLioView.setColorMenuColor(ColorUtils.colorWithHexString(title));
    }
    
    /**
     * Does the same as the retro step in show(), but without checking retroChanged.
     */
    public final void applyRetroToggle() {
        if (this.retroListener != null) {
            this.primaryMenuView.setRetroMenuToggle(this.retroListener);
            this.alroLioView.setRetroMenuToggle(this.retroListener);
        }
    }
    
    public void setTabAnimDelayMillis(int millis) {
        tabAnimDelayMillis = millis;
    }

	public WDAlroLioTabView getAlroLioView() {
		return alroLioView;
	}

    /**
     * Holds one listener: a new one replaces the old, and null turns reporting off.
     */
    public void setLayoutChangedListener(LayoutChangedListener listener) {
    	this.layoutChangedListener = listener;
    }
    
	public void setRetroApplyAllChecked(final boolean checked) {
		this.primaryMenuView.setRetroApplyAllChecked(checked);
		this.alroLioView.setRetroApplyAllChecked(checked);
	}

	/**
	 * Only stores the listener; applyRetroToggle or the next show() passes it to the menus.
	 */
	public void setRetroMenuListener(final RetroMenuListener listener) {
		this.retroListener = listener;
	}
}
