/*
 * Bottom customizing panel with three bars. A main tab row drives a non-scrolling pager with five
 * pages: text, font, real-script font, color and pre-written. A two-tab pre-written bar sits
 * beside it, and a five-slot done bar holds clear and done. The pager adapter builds each page
 * fragment on first request and keeps a reference to it. The setters therefore store a value in
 * the adapter for pages not yet built and push it to pages that already exist. Clicks go to
 * customizerClickListener, which must be an EditMessageFragmentHolder.
 */
package com.zalrolix.screens.garlevel.upsell.product.custommessage;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import androidx.viewpager.widget.ViewPager;

import app.core3.AppState;
import app.display.ScreenUtils;
import app.font.FontAdapter;
import app.font2.FontConfig;
import app.priteren.PriteRenCategoryRegistry;
import app.tips.TipState;

import com.google.android.material.tabs.TabLayout;
import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.upsell.product.custommessage.font.FontSelectionFragment;
import com.zalrolix.screens.garlevel.upsell.product.custommessage.priteren.PriteRenCategory;
import com.zalrolix.screens.garlevel.upsell.product.custommessage.priteren.PriteRenFragment;
import com.zalrolix.screens.garlevel.upsell.product.custommessage.priteren.PriteRenTextOption;
import com.zalrolix.views.ColorPaletteView;
import com.zalrolix.fplib.workflow.selectphoto.common.NonScrollViewPager;

import editmessage.FiveTabPagerAdapter;
import editmessage.TwoTabPagerAdapter;

import java.util.ArrayList;

public class CustomizerMenuView extends FrameLayout {

    public static final String[] menuLabels = {
            "Write My Own",
            "MagicMessage™"
    };
    public final static String[] doneLabels = {
            "Clear",
            "",
            "",
            "",
            "Done"
    };
    /**
     * The index is the pager position: 0 text, 1 font, 2 real-script font, 3 color, 4 pre-written.
     * The length sets tabCount and the number of pages.
     */
    public final static String[] tabLabels = {
            "T", "Aa",
            "RealScript",
            "Color",
            "priteRen_shadow"
    };
    /**
     * Parallel to tabLabels. Index 4 reuses the color icon, but that tab is hidden.
     */
    public final static int[] tabIcons = {
            R.drawable.img_tab_text,
            R.drawable.img_tab_font,
            R.drawable.img_tab_rs_font,
            R.drawable.img_tab_color,
            R.drawable.img_tab_color
    };
    /**
     * Five, so the adapter serves positions 0 to 4.
     */
    public final static int tabCount = tabLabels.length;

    public final FragmentManager fragmentManager;
    public final Context context;

    public CustomizerClickListener customizerClickListener;
    public View doneTabLine, doneTabLinearLayout;
    public NonScrollViewPager pager;
    public TabLayout priteRenTabLayout, doneTabLayout, tabLayout;


    public CustomizerPagerAdapter pagerAdapter;

    public CustomizerMenuView(Context context, FragmentManager fragmentManager, EditMessageFragmentHolder customizerClickListener) {
        super(context);
        this.fragmentManager = fragmentManager;
        this.context = context;
        this.customizerClickListener = customizerClickListener;
        View view = inflate(context, R.layout.md_card_customizer_layout, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        );
        setLayoutParams(layoutParams);
        addView(view);

        pager = view.findViewById(R.id.card_customizer_pager);
        // A limit of 4 keeps all five pages attached from any position, so their fragments and the
        // adapter's references to them stay alive.
        pager.setOffscreenPageLimit(4);

        doneTabLinearLayout = view.findViewById(R.id.doneTabLinearLayoutCompat);
        doneTabLine = view.findViewById(R.id.done_tab_line);
        ViewPager.LayoutParams doneTabParams = (ViewPager.LayoutParams) doneTabLinearLayout.getLayoutParams();
        // Marking the done bar as decor makes the ViewPager lay it out next to the pages instead
        // of treating it as a page.
        doneTabParams.isDecor = true;

        priteRenTabLayout = view.findViewById(R.id.priteRenTabLayout);
        doneTabLayout = view.findViewById(R.id.doneTabLayout);
        // The pre-written bar (write my own or MagicMessage) shows once the shop's AI message
        // settings are loaded; otherwise it starts hidden, which also shows the done-tab line.
        setPriteRenTabLayoutVisible(TipState.tipHelper != null);

        priteRenTabLayout.setSelectedTabIndicatorHeight(ScreenUtils.dp2px(48));

        // This pager is never added to the view tree. It exists only so setupWithViewPager creates
        // the two pre-written tabs.
        ViewPager priteRenPager = new ViewPager(getContext());
        priteRenPager.setAdapter(new TwoTabPagerAdapter(fragmentManager));
        priteRenTabLayout.setupWithViewPager(priteRenPager);

        // Child 0 of a TabLayout is its tab strip. Replacing each tab view's click listener
        // overrides the normal selection. The first tab hides the bar and returns to the text tab.
        LinearLayout tabPriteRen = (LinearLayout) priteRenTabLayout.getChildAt(0);
        tabPriteRen.getChildAt(0).setOnClickListener(v -> {
            TabLayout.Tab firstPriteRenTab = priteRenTabLayout.getTabAt(0);
            if (firstPriteRenTab != null) {
                firstPriteRenTab.select();
            }
            setPriteRenTabLayoutVisible(false);
            selectFirstTab();
        });
        tabPriteRen.getChildAt(1).setOnClickListener(v -> selectPriteRenTab());

        // The done bar starts hidden.
        setDoneTabLayoutVisible(false);
        doneTabLayout.setSelectedTabIndicatorHeight(ScreenUtils.dp2px(48));

        ViewPager donePager = new ViewPager(getContext());
        donePager.setAdapter(new FiveTabPagerAdapter(fragmentManager));
        doneTabLayout.setupWithViewPager(donePager);

        LinearLayout tabDone = (LinearLayout) doneTabLayout.getChildAt(0);
        tabDone.getChildAt(0).setOnClickListener(new com.google.mlkit.vision.text.kotlin.ClickActionListener(this, 28));

        // Slots 1 to 3 are disabled, so only clear and done respond.
        for (int i = 1; i < 4; i++) {
            tabDone.getChildAt(i).setEnabled(false);
        }
        // Done saves the caption through the holder's fragment, passing false.
        tabDone.getChildAt(4).setOnClickListener(v -> customizerClickListener.getFragment().saveCaption(false));

        ArrayList<PriteRenCategory> categories = PriteRenCategoryRegistry.getInstance().categories;
        this.pagerAdapter = new CustomizerPagerAdapter(this.fragmentManager, this.customizerClickListener);
        this.pager.setAdapter(this.pagerAdapter);
        tabLayout = view.findViewById(R.id.tab_layout);

        tabLayout.setupWithViewPager(this.pager);

        int[] icons = tabIcons;
        // Custom icon views replace the text titles. The i < 5 guard matches the length of
        // tabIcons. Index 2 gets an id so the real-script tab can be found by id.
        for (int i = 0; i < this.tabLayout.getTabCount(); i++) {
            TabLayout.Tab tabAt = this.tabLayout.getTabAt(i);
            if (i < 5) {
                Context tabContext = this.tabLayout.getContext();
                ImageView imageView = new ImageView(tabContext);
                int iconWidth = ScreenUtils.dp2px(25);
                int iconHeight = ScreenUtils.dp2px(25);
                imageView.setLayoutParams(new ViewGroup.LayoutParams(iconWidth, iconHeight));
                imageView.setImageResource(icons[i]);
                if (i == 2) {
                    imageView.setId(R.id.button_keyboard_realscript);
                }
                imageView.setColorFilter(AppState.getResource().getColor(R.color.black), PorterDuff.Mode.SRC_IN);
                if (tabAt != null) {
                    tabAt.setCustomView(imageView);
                }
            }
        }

        // The text tab starts selected and tinted with the primary color. Later selection changes
        // go to CustomizerTabListener.
        TabLayout.Tab firstTab = this.tabLayout.getTabAt(0);
        if (firstTab != null) {
            firstTab.select();
            tintTab(firstTab, R.color.colorPrimary);
        }

        ViewGroup viewGroup = getTabLayout();
        if (viewGroup != null) {
            // The fifth main tab (pre-written) is hidden. Its page is still reachable through
            // selectPriteRenTab, which sets the pager item directly.
            Object childAt = ((LinearLayout) viewGroup.getChildAt(0)).getChildAt(4);
            ((View) childAt).setVisibility(View.GONE);
        }
        this.tabLayout.setSelectedTabIndicatorHeight(ScreenUtils.dp2px(48));
        this.tabLayout.addOnTabSelectedListener(new CustomizerTabListener(this));
    }

    /**
     * Does nothing when the tab has no ImageView as its custom view.
     */
    public static void tintTab(TabLayout.Tab tab, int colorResId) {
        int color = AppState.getResource().getColor(colorResId);
        View customView = tab.getCustomView();
        if (customView instanceof ImageView) {
            ((ImageView) customView).setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Index -1 means nothing is selected. This applies only when the real-script page has been
     * built.
     */
    public final void clearRSFontSelection() {
        FontSelectionFragment rsFontFragment = this.pagerAdapter.rsFontFragment;
        if (rsFontFragment != null) {
            FontAdapter fontAdapter = rsFontFragment.fontAdapter;
            fontAdapter.selectedIndex = -1;
            fontAdapter.notifyDataSetChanged();
        }
    }

    public final void selectFirstTab() {
        if (this.tabLayout != null) {
            TabLayout.Tab tabAt = this.tabLayout.getTabAt(0);
            if (tabAt != null) {
                tabAt.select();
            }
        }
    }

    /**
     * Selects the second pre-written tab and jumps the pager to the hidden page 4 without
     * animation.
     */
    public final void selectPriteRenTab() {
        TabLayout.Tab tabAt = getPriteRenTabLayout().getTabAt(1);
        if (tabAt != null) {
            tabAt.select();
        }
        ViewPager viewPager = this.pager;
        if (viewPager != null) {
            viewPager.setCurrentItem(4, false);
        }
    }

    /**
     * Adds the heights of the three bars, counting null or non-visible bars as 0. For example, a
     * visible 48px tab row plus a gone done bar plus a visible 48px pre-written bar gives 96.
     * Before layout, getHeight returns 0.
     */
    public int getBarHeight() {
        return (getTabLayout() != null && getTabLayout().getVisibility() == View.VISIBLE ? getTabLayout().getHeight() : 0) + (getDoneTabLayout() != null && getDoneTabLayout().getVisibility() == View.VISIBLE ? getDoneTabLayout().getHeight() : 0) + (getPriteRenTabLayout() != null && getPriteRenTabLayout().getVisibility() == View.VISIBLE ? getPriteRenTabLayout().getHeight() : 0);
    }

    public CustomizerClickListener getCustomizerClickListener() {
        return this.customizerClickListener;
    }

    public TabLayout getDoneTabLayout() {
        return this.doneTabLayout;
    }

    public CustomizerPagerAdapter getPagerAdapter() {
        return this.pagerAdapter;
    }

    public TabLayout getPriteRenTabLayout() {
        return this.priteRenTabLayout;
    }

    /**
     * Returns -1 until the real-script page has been built.
     */
    public int getRSFontSelectPosition() {
        FontSelectionFragment rsFontFragment = this.pagerAdapter.rsFontFragment;
        return rsFontFragment != null ? rsFontFragment.fontAdapter.selectedIndex : -1;
    }

    /**
     * Returns null until the real-script page has been built.
     */
    public FontConfig getRSSelectFont() {
        FontSelectionFragment rsFontFragment = this.pagerAdapter.rsFontFragment;
        if (rsFontFragment != null) {
            return rsFontFragment.getSelectedFont();
        }
        return null;
    }

    /**
     * Returns null until the font page has been built.
     */
    public FontConfig getSelectFont() {
        FontSelectionFragment fontFragment = this.pagerAdapter.fontFragment;
        if (fontFragment != null) {
            return fontFragment.getSelectedFont();
        }
        return null;
    }

    public TabLayout getTabLayout() {
        return this.tabLayout;
    }

    public void setCurrentHeight(int currentHeight) {
        CustomizerPagerAdapter customizerPagerAdapter = this.pagerAdapter;
        if (currentHeight <= 0) {
            return;
        }
        customizerPagerAdapter.getClass();
    }

    public void setDoneTabLayoutVisible(boolean visible) {
        View doneTabLayout = getDoneTabLayout();
        if (doneTabLayout != null) {
            doneTabLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setPriteRenSelection(PriteRenTextOption priteRenTextOption) {
        CustomizerPagerAdapter customizerPagerAdapter = this.pagerAdapter;
        customizerPagerAdapter.getClass();
    }

    /**
     * The done-bar line always takes the opposite visibility of the pre-written bar.
     */
    public void setPriteRenTabLayoutVisible(boolean visible) {
        View priteRenTabLayout = getPriteRenTabLayout();
        if (priteRenTabLayout != null) {
            priteRenTabLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
            View doneLine = this.doneTabLine;
            if (doneLine != null) {
                doneLine.setVisibility(visible ? View.GONE : View.VISIBLE);
            }
        }
    }

    /**
     * Writes the same adapter fontName that setTextFont uses, so the last call of either one sets
     * the default for any font page built afterwards.
     */
    public void setRSFont(String str) {
        CustomizerPagerAdapter customizerPagerAdapter = this.pagerAdapter;
        customizerPagerAdapter.fontName = str;
        FontSelectionFragment rsFontFragment = customizerPagerAdapter.rsFontFragment;
        if (rsFontFragment != null) {
            rsFontFragment.selectFont(str);
        }
    }

    public void setTabLayoutVisible(boolean visible) {
        View tabLayout = getTabLayout();
        if (tabLayout != null) {
            int visibility = visible ? View.VISIBLE : View.GONE;
            tabLayout.setVisibility(visibility);
        }
    }

    public void setTextColor(int textColor) {
        CustomizerPagerAdapter customizerPagerAdapter = this.pagerAdapter;
        // pure black is replaced by a dark grey
        if (textColor == -16777216) {
            textColor = -14541282;
        }
        // Stored so a color page built later starts on this color.
        customizerPagerAdapter.textColor = textColor;
        ColorPaletteFragment colorPaletteFragment = customizerPagerAdapter.colorFragment;
        if (colorPaletteFragment != null) {
            colorPaletteFragment.textColor = textColor;
            // -2 leaves the palette circle untouched.
            if (textColor == -2) {
                return;
            }
            // The coordinate stays null while the palette view has not been created. In that case
            // the hide branch below also does nothing.
            ColorPaletteView.DotCoordinate dotCoordinate = null;
            if (colorPaletteFragment.colorPaletteView != null) {
                dotCoordinate = colorPaletteFragment.colorPaletteView.findCoordinateByColor(textColor);
            }
            if (dotCoordinate != null) {
                ColorPaletteView colorPaletteView = colorPaletteFragment.colorPaletteView;
                if (colorPaletteView != null) {
                    // Moves the marker circle and fills it with the new color. The size check
                    // avoids indexing an empty list.
                    if (colorPaletteView.getTouchCircleViews().size() > 0) {
                        colorPaletteFragment.colorPaletteView.getTouchCircleViews().get(0)
                                .animateTo(dotCoordinate.x, dotCoordinate.y);
                        colorPaletteFragment.colorPaletteView.getTouchCircleViews().get(0)
                                .setInnerCircleColor(textColor);
                        return;
                    }
                    return;
                }
                return;
            }
            // A color not on the palette hides the marker circle.
            ColorPaletteView colorPaletteView = colorPaletteFragment.colorPaletteView;
            if (colorPaletteView != null) {
                colorPaletteView.getTouchCircleViews().get(0).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Also used as the default name when a font page is built later.
     */
    public void setTextFont(String fontName) {
        CustomizerPagerAdapter customizerPagerAdapter = this.pagerAdapter;
        customizerPagerAdapter.fontName = fontName;
        FontSelectionFragment fontSelectionFragment = customizerPagerAdapter.fontFragment;
        if (fontSelectionFragment != null) {
            fontSelectionFragment.selectFont(fontName);
        }
    }

    /**
     * Implementations are cast to EditMessageFragmentHolder elsewhere in the package.
     */
    public interface CustomizerClickListener {
        /** Opens the AI message writer. */
        void openMagicMessage();
    }

    /* Inner class: CustomizerPagerAdapter */
    public static final class CustomizerPagerAdapter extends FragmentPagerAdapter {

        public final CustomizerClickListener customizerClickListener;
        /**
         * Read only when a font page is first built. Later changes reach existing pages only
         * through selectFont.
         */
        public String fontName = "";
        public FontSelectionFragment fontFragment;
        public ColorPaletteFragment colorFragment;
        public PriteRenFragment priteRenFragment;
        public FontSelectionFragment rsFontFragment;
        /**
         * Stays 0 until setTextColor is called.
         */
        public int textColor;

        public CustomizerPagerAdapter(FragmentManager fm, CustomizerClickListener customizerClickListener) {
            // 0 is BEHAVIOR_SET_USER_VISIBLE_HINT.
            super(fm, 0);
            new ArrayList<Fragment>();
            this.customizerClickListener = customizerClickListener;
        }

        @Override
        public final int getCount() {
            return CustomizerMenuView.tabCount;
        }

        /**
         * Each page fragment is created once and cached in a field, so the setters can reach it.
         * Arguments are fixed at creation, and the listener is assigned again on every call.
         */
        @NonNull
        @Override
        public final Fragment getItem(int position) {
            if (position == 1) {
                if (this.fontFragment == null) {
                    this.fontFragment = new FontSelectionFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("defFontName", this.fontName);
                    bundle.putBoolean("isRS", false);
                    this.fontFragment.setArguments(bundle);
                }
                FontSelectionFragment fontFragment = this.fontFragment;
                fontFragment.customizerClickListener = this.customizerClickListener;
                return fontFragment;
            } else if (position == 2) {
                if (this.rsFontFragment == null) {
                    this.rsFontFragment = new FontSelectionFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("defFontName", this.fontName);
                    bundle.putBoolean("isRS", true);
                    this.rsFontFragment.setArguments(bundle);
                }
                FontSelectionFragment rsFontFragment = this.rsFontFragment;
                rsFontFragment.customizerClickListener = this.customizerClickListener;
                return rsFontFragment;
            } else if (position == 3) {
                if (this.colorFragment == null) {
                    this.colorFragment = new ColorPaletteFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("defTextColor", this.textColor);
                    this.colorFragment.setArguments(bundle);
                    this.colorFragment.getClass();
                }
                ColorPaletteFragment colorPaletteFragment = this.colorFragment;
                colorPaletteFragment.customizerClickListener = this.customizerClickListener;
                return colorPaletteFragment;
            } else if (position == 4) {
                if (this.priteRenFragment == null) {
                    this.priteRenFragment = new PriteRenFragment();
                }
                PriteRenFragment priteRenFragment = this.priteRenFragment;
                priteRenFragment.listener = this.customizerClickListener;
                return priteRenFragment;
            }
            // Position 0 and any unmapped position get a new BlankFragment each time.
            return new BlankFragment();
        }

        @Override
        public final CharSequence getPageTitle(int position) {
            // Positions past the label table get an empty title.
            return position < CustomizerMenuView.tabCount ? CustomizerMenuView.tabLabels[position] : "";
        }
    }
}
