/*
 * Edits the captions of one calendar page in a tabbed pager. The tabs are a cover tab with one
 * EditText per caption and, when the page's template offers more than one sentiment, a sentiment
 * tab that lists those sentiments. The page and several LiveData channels come from the shared
 * CalendarViewModel. The inner adapter builds each pager page and records its measured height, and
 * the tracked caption index tells the formatting menu's callbacks which EditText to change.
 * Heights flow both ways: editAreaHeight sets captionAreaHeight, from which menu and pager heights
 * are recomputed, while the root view's own height is published back through keyboardHeight. The
 * done item or the home button first runs warning checks for default titles, an empty spine and a
 * default dedication, and only then EditCaptionHelper.onClickDone.
 */
package com.zalrolix.calendar.workflow.pages.designphotobook.editpage;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Size;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.alnoro.wrenda.commonlibrary.base.BaseActivity;
import com.zalrolix.calendar.CALBaseFragment;
import com.zalrolix.calendar.mode.CALCaption;
import com.zalrolix.calendar.mode.CALCaptionModel;
import com.zalrolix.calendar.mode.CALCoverSpine;
import com.zalrolix.calendar.mode.CALPage;
import com.zalrolix.calendar.mode.LayoutTemplateManager;
import com.zalrolix.calendar.mode.BookManager;
import com.zalrolix.calendar.mode.TemplateLayout;
import com.zalrolix.calendar.mode.CALBookCoverLayers;
import com.zalrolix.calendar.workflow.pages.MenuBar.MenuBarViews.AlroLio.CALAlroLioManager;
import com.zalrolix.calendar.workflow.pages.MenuBar.MenuBarViews.AlroLio.AlroLioVisibility;
import com.zalrolix.calendar.workflow.pages.designphotobook.CALDesignIxriTraActivity;
import com.zalrolix.calendar.workflow.pages.designphotobook.CALDeskRootView;
import com.zalrolix.calendar.workflow.pages.edit.text.CALMyForegroundSpan;
import com.zalrolix.fplib.workflow.selectphoto.common.ItemClickSupport;
import com.zalrolix.fpuk.R;

import app.resources.CurrencyFormatter;
import app.font2.FontConfig;
import app.config.ViewUtils;
import app.log.Logger;
import app.display.ScreenUtils;
import app.caption.CaptionTag;
import app.caption.CaptionTagData;
import app.viewmodel.CalendarViewModel;
import app.calendar.editlisteners.CaptionEditorApi;
import app.calendar.editlisteners.EditCaptionHost;
import app.calendar.editlisteners.EmptyMenuBarListener;
import app.calendar.editlisteners.KeyboardPopupWindow;
import app.ui.callbacks.CalendarEditListener;
import app.ui.callbacks.StateListener;
import app.ui.callbacks.VisibilityListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * Implements EditCaptionHost and CalendarEditListener, and passes itself to EditCaptionHelper as
 * the host, so the callback overrides below are how helper code and the menu report item changes,
 * confirmations, cancels and text changes back to this fragment.
 */
public class CALEditCaptionFragment extends CALBaseFragment implements EditCaptionHost, CalendarEditListener {
    public TabLayout tabLayout;
    public ViewPager viewPager;
    /**
     * Both containers are looked up in onCreateView. Only menuContainer is resized here, by
     * updateMenuLayout.
     */
    public FrameLayout keyboardContainer, menuContainer;
    /**
     * Cleared every time a caption page is built, then refilled by EditCaptionHelper.addEditText.
     */
    public HashMap<String, CALCaption> captionMap = new HashMap<>();
    /**
     * Seeded from the "caption_area_height" argument and overwritten by each editAreaHeight value.
     * It is the budget that pager pages, the sentiment page and the padding in
     * updateCaptionPagerHeight are measured against.
     */
    public int captionAreaHeight = 0;

    /**
     * Captures the page's candidate selection when the fragment is created under the design
     * activity.
     */
    public String pageId = null;
    public CALPage page;
    /**
     * Index i of this list pairs with index i of editTexts, and reset, selectCaptionSlot and the
     * menu callbacks rely on that pairing. For a rear cover it holds only the dedication caption.
     */
    public ArrayList<CALCaption> captions;
    /**
     * Set by onItemChanged. It indexes captions and editTexts in the menu setters, and
     * page.getSortedCaptions() in the menu getters.
     */
    public int selectedIndex = 0;
    /**
     * Replaced in createCaptionPage by an array with one row per caption. changeTextColor receives
     * it together with selectedIndex.
     */
    public CALMyForegroundSpan[][] colorSpans = new CALMyForegroundSpan[4][2];
    /**
     * Maps pager position to tab title. isCoverTab, isSentimentTab and isSpineTab identify a tab
     * by this text, not by a fixed position.
     */
    public SparseArray<String> tabTitles = new SparseArray<>();

    public CaptionPagerAdapter pagerAdapter;
    /**
     * Null until rebuildAlroLio first runs, and replaced by a new instance on every rebuild, which
     * is why most callers check it for null.
     */
    public CALAlroLioManager alroLioManager;

    public CALCoverSpine coverSpine;
    /**
     * A copy taken with copyFrom in onCreate, so it keeps the spine's state from when editing
     * began.
     */
    public CALCoverSpine coverSpineCopy;
    /**
     * Set by onItemChanged. When it is emoji-only, rebuildAlroLio hides the size and layout rows.
     */
    public CALCaptionModel captionModel;

    /**
     * Guards the one-time initial slot selection in onResume. When a slot was requested, it also
     * holds back onItemChanged's slot messages until that selection has run.
     */
    public boolean initialSlotHandled = false;
    public String selectedSlotName = null;

    /**
     * Together with hasSentimentOptions, this decides the tab titles in onCreateView and the page
     * count in CaptionPagerAdapter.getCount.
     */
    public boolean hasCaptions() {
        return captions != null && captions.size() > 0;
    }

    /**
     * A fallback of the full screen size, replaced by the "page_size" argument. Its width and
     * height go to addEditText.
     */
    public Size pageSize = new Size((int) ViewUtils.getScreenSize().width, (int) ViewUtils.getScreenSize().height);

    /**
     * Passed to both alertToChangeDefaultTitle and addEditText. isEnabled reports whether it
     * consumed the action: true when the empty-spine alert was shown, otherwise whatever
     * onClickDone returns.
     */
    public StateListener titleWarningCallback = new StateListener() {

        @Override
        public boolean isEnabled() {
            if (EditCaptionHelper.isNeedSpineEmptyWarning(null)) {
                EditCaptionHelper.alertEmptySpine(getContext(), spineWarningCallback);
                return true;
            }

            return EditCaptionHelper.onClickDone(page, captions, editTexts, getContext(), 0,
                    0, textEdited, CALEditCaptionFragment.this, true, null);
        }

        @Override
        public void reset() {
            // Finds the first caption whose field still shows the placeholder and that has no
            // local edit. It then focuses that field, selects its whole text and highlights the
            // field's parent, so the user lands on the untouched title.
            if (editTexts != null && editTexts.size() > 0) {
                EditText editText = null;
                for (int i = 0; i < captions.size(); i++) {
                    String myDefaultText = EditCaptionHelper.getPlaceHolderText(page, captions.get(i).getSlot());
                    String newText = ((EditText) editTexts.get(i)).getText() + "";
                    if (myDefaultText.equals(newText.replace("\u00A0", " ")) && !captions.get(i).isLocalEdited()) {
                        editText = (EditText) editTexts.get(i);
                        break;
                    }
                }
                if (editText != null) {
                    editText.requestFocus();
                    editText.selectAll();
                    ((View) editText.getParent()).setBackgroundResource(R.color.button_light_color);
                }
            }
        }
    };

    /**
     * When the empty-spine alert is shown, the spine slot is selected. When it is hidden, the edit
     * is finished through onClickDone.
     */
    public final VisibilityListener spineWarningCallback = new VisibilityListener() {
        @Override
        public void onShow() {
            selectCaptionSlot("spine_slot");
        }

        @Override
        public void onHide() {
            EditCaptionHelper.onClickDone(page, captions, editTexts, getContext(), 0, 0,
                    textEdited, CALEditCaptionFragment.this, true, null);

        }
    };

    /**
     * Does the same as spineWarningCallback for the dedication alert. onShow does nothing when the
     * page has no dedication slot.
     */
    public VisibilityListener dedicationWarningCallback = new VisibilityListener() {
        @Override
        public void onShow() {
            if (page.getDedicationSlot() != null) {
                selectCaptionSlot(page.getDedicationSlot().caption);
            }
        }

        @Override
        public void onHide() {
            EditCaptionHelper.onClickDone(page, captions, editTexts, getContext(), 0,
                    0, textEdited, CALEditCaptionFragment.this, true, null);
        }
    };

    /**
     * Chooses a tab from the kind of slot. A spine name opens the spine-titled tab, a raster slot
     * opens the sentiment tab, and a template item opens the cover tab, then focuses its field.
     * Any other slot changes nothing, and initialSlotHandled keeps its value, so onResume will try
     * again.
     */
    public void selectCaptionSlot(final String slot) {
        if ("spine_slot".equalsIgnoreCase(slot)) {
            initialSlotHandled = true;
            viewPager.setCurrentItem(tabTitles.indexOfValue(CurrencyFormatter.getString(R.string.cal_TXT_SPINE)));
            viewModel.postMessage("spine_slot");
        } else if (page.findRasterBySlot(slot) != null) {
            initialSlotHandled = true;
            viewPager.setCurrentItem(tabTitles.indexOfValue(CurrencyFormatter.getString(R.string.cal_TXT_SENTIMENT)));
        } else if (page.findTemplateItem(slot) != null) {
            viewPager.setCurrentItem(tabTitles.indexOfValue(CurrencyFormatter.getString(R.string.cal_TXT_COVER)));
            // Runs 50 ms later, after the tab switch has been requested, so captions and editTexts
            // are checked again inside the runnable instead of being trusted from now.
            viewPager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (captions == null) {
                        return;
                    }
                    // The loop does not stop at the first match. If several captions share the
                    // slot, each gets focus in turn and the last one keeps it.
                    for (int i = 0; i < captions.size(); i++) {
                        if (captions.get(i) != null && TextUtils.equals(captions.get(i).getSlot(), slot)) {
                            // Skips captions whose EditText has not been created yet, so a pager
                            // page that is not built yet cannot cause an index failure here.
                            if (editTexts == null || editTexts.size() <= i) {
                                continue;
                            }
                            if (alroLioManager != null) {
                                alroLioManager.show(getActivity(), false);
                            }
                            EditText editText = (EditText) editTexts.get(i);
                            editText.requestFocus();
                            editText.setSelection(editText.getText().length());
                            ScreenUtils.showSoftKeyboard(getContext(), editText);
                            viewModel.postMessage(slot);
                        }
                    }
                    // Set after the loop even when no caption matched, so a template slot counts
                    // as handled after this one attempt.
                    initialSlotHandled = true;
                }
            }, 50);
        }
    }

    /**
     * Sizes the pager for the current tab. A sentiment tab takes its page height directly. Other
     * tabs are padded to fill captionAreaHeight when the content plus the tab strip is shorter
     * than that, and the cover tab then gets an extra 63 dp.
     */
    public static void updateCaptionPagerHeight(CALEditCaptionFragment fragment) {
        int currentItem = fragment.viewPager.getCurrentItem();
        int height = fragment.pagerAdapter.getPageHeight(currentItem);
        ViewGroup.LayoutParams layoutParams = fragment.viewPager.getLayoutParams();
        if (fragment.isSentimentTab(currentItem)) {
            layoutParams.height = height;
        } else {
            int py = fragment.getCaptionItemHeight(currentItem);
            // get caption item real height
            if (py + fragment.tabLayout.getHeight() < fragment.captionAreaHeight) {
                // Worked example: with captionAreaHeight 1000, a tab strip of 100, a page height
                // of 300, a menu base of 100 in mode 0 and offset 0, the item height is 400. Since
                // 400 + 100 < 1000, the height becomes 1000 - 500 + 300 = 800.
                layoutParams.height = fragment.captionAreaHeight - (fragment.getCaptionItemHeight(currentItem) + fragment.tabLayout.getHeight()) + height;
            } else {
                layoutParams.height = height;
            }
            if (fragment.isCoverTab(currentItem)) {
                layoutParams.height = layoutParams.height + ScreenUtils.dp2px(63f);
            }
        }
        fragment.viewPager.setLayoutParams(layoutParams);
    }

    @Override
    public void setEditable(boolean isEditable) {
        if (viewModel != null) {
            viewModel.scrollToTop.setValue(null);
        }
    }

    /**
     * These argument keys are read back in onCreate. selectedSlotName may be null, which means no
     * slot is requested.
     */
    public static CALEditCaptionFragment newInstance(int captionAreaHeight, String selectedSlotName, Size pageSize) {
        Bundle args = new Bundle();
        args.putInt("caption_area_height", captionAreaHeight);
        args.putString("selected_slot_name", selectedSlotName);
        args.putSize("page_size", pageSize);
        CALEditCaptionFragment fragment = new CALEditCaptionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private ForegroundColorSpan[][] colorEdited = new ForegroundColorSpan[4][2];
    /**
     * Raw list that addEditText fills. Each entry is cast to EditText where it is read, and
     * position i belongs to captions.get(i).
     */
    public ArrayList editTexts = new ArrayList();
    /**
     * Set to true by any format change, sentiment pick or onConfirm, and passed to onClickDone.
     */
    public boolean textEdited = false;
    public CalendarViewModel viewModel;
    public MutableLiveData<Integer> captionHeightData;
    public CALDeskRootView rootView;
    /**
     * Both values are set by updateMenuSizes according to orientation. Menu layout mode 0 uses
     * only the base height, and any other mode adds the extra height.
     */
    public int menuBaseHeight;
    public int menuExtraHeight;
    /**
     * Added to every result of getCaptionItemHeight.
     */
    public int extraOffset = 0;
    /**
     * Counts the deferred keyboard retries made in onCreateView. Nothing shown here resets it.
     */
    public int retryCount = 0;
    public int menuLayoutMode = 0;
    /**
     * Created in onCreate only under the design activity. onResume makes this fragment its host,
     * onPause clears the host after a delay, and onDetach dismisses it.
     */
    public KeyboardPopupWindow keyboardPopup;

    @Override
    public void onItemChanged(int position, CALCaptionModel captionModel) {
        selectedIndex = position;
        this.captionModel = captionModel;
        // Because keyboardHeight is also captionHeightData, this publishes 0 as the caption
        // height.
        viewModel.keyboardHeight.setValue(0);
        // Reports the selected caption's slot only while the cover tab is showing. When a slot was
        // requested, nothing is reported until the initial selection has run, so focus moving to
        // another field cannot replace the requested slot.
        if (captions != null && captions.size() > position && isCoverTab(viewPager.getCurrentItem())) {
            if (initialSlotHandled || TextUtils.isEmpty(selectedSlotName)) {
                viewModel.postMessage(captions.get(position).getSlot());
            }
        }
    }

    @Override
    public void onDismiss() {
        // Does nothing once the fragment is detached. Otherwise it hides the keyboard for the
        // focused view and signals captionEditClosed.
        if (getActivity() != null) {
            ScreenUtils.hideSoftKeyboard(getActivity(), getActivity().getCurrentFocus());
            viewModel.captionEditClosed.setValue(null);
        }
    }

    /**
     * Content height of a tab: the page height plus, on non-sentiment tabs with a menu, the menu
     * height for the current layout mode, plus extraOffset. Example: page 300, base 114 and extra
     * 660 in mode 1 give 300 + 114 + 660 = 1074.
     */
    public int getCaptionItemHeight(int position) {
        int pageHeight = pagerAdapter.getPageHeight(position);
        if (alroLioManager == null || isSentimentTab(position)) {
            return pageHeight + extraOffset;
        } else {
            if (menuLayoutMode == 0) {
                return pageHeight + menuBaseHeight + extraOffset;
            } else {
                return pageHeight + menuBaseHeight + menuExtraHeight + extraOffset;
            }
        }
    }

    /**
     * rebuild caption menu for the current page and caption
     */
    public void rebuildAlroLio() {
        // Sizes are refreshed first, so a rebuild after rotation picks up the heights for the new
        // orientation.
        updateMenuSizes();
        if (alroLioManager != null) {
            // hide the existing menu before replacing it
            alroLioManager.hide(false, null);
        }

        // The color row is always disabled. Size and layout stay visible unless the current
        // caption model is emoji-only, and they stay visible when no model has been selected yet.
        AlroLioVisibility visibility = new AlroLioVisibility();
        visibility.colorFlags.enabled = false;
        visibility.sizeFlags.visible = captionModel == null || !captionModel.isEmojiOnly();
        visibility.layoutFlags.visible = captionModel == null || !captionModel.isEmojiOnly();
        // Requires page to be non-null. The colors are those for the selected caption, or the
        // page's colors for a null caption when no item has been selected.
        alroLioManager = new CALAlroLioManager(getActivity(), page.getCaptionColors(captionModel != null ? captionModel.caption : null), new AlroLioCallbacks(), visibility);
        alroLioManager.setLayoutChangedListener(new CALAlroLioManager.LayoutChangeListener() {
            @Override
            public void onLayoutChanged(int mode) {
                // Storing the mode before relaying out lets updateMenuLayout and
                // getCaptionItemHeight use the new menu height.
                menuLayoutMode = mode;
                updateMenuLayout(null);
            }
        });
    }


    public boolean isCoverTab(int position) {
        // A position with no title returns false from all three tab checks.
        return TextUtils.equals(CurrencyFormatter.getString(R.string.cal_TXT_COVER), tabTitles.get(position));
    }

    public boolean isSentimentTab(int position) {
        return TextUtils.equals(CurrencyFormatter.getString(R.string.cal_TXT_SENTIMENT), tabTitles.get(position));
    }

    public boolean isSpineTab(int position) {
        return TextUtils.equals(CurrencyFormatter.getString(R.string.cal_TXT_SPINE), tabTitles.get(position));
    }

    @Override
    public void onTitleChanged(String rid) {
        selectCaptionSlot(rid);
    }

    /**
     * Menu callbacks for the caption at selectedIndex. Each setter edits the matching EditText and
     * caption, marks the text as edited and posts captionsChanged. Each getter reads
     * page.getSortedCaptions() and falls back to a default when the lookup throws, for example
     * when the index is out of range.
     */
    public final class AlroLioCallbacks implements CaptionEditorApi {
        @Override
        public void setCaptionFormat(CALCaption.CaptionAlign alignment) {
            EditCaptionHelper.changeTextAlign(page, captions.get(selectedIndex), (EditText) editTexts.get(selectedIndex), alignment);
            textEdited = true;
            viewModel.captionsChanged.setValue(null);
        }

        @Override
        public void setTextStyle(CALCaption.CaptionSize style) {
            EditCaptionHelper.changeTextSize((EditText) editTexts.get(selectedIndex), style, page, captions.get(selectedIndex), textStyles, 0, 0);
            textEdited = true;
            viewModel.captionsChanged.setValue(null);
        }

        @Override
        public void setImagePair(FontConfig cnImage, FontConfig captionImage) {
            EditCaptionHelper.changeTextFont(getContext(), (EditText) editTexts.get(selectedIndex), captionImage, cnImage, page, captions.get(selectedIndex), alroLioManager, textStyles, 0, 0, CALEditCaptionFragment.this);
            textEdited = true;
            viewModel.captionsChanged.setValue(null);
            // Of the setters, only the font change recomputes the pager height afterwards.
            updateCaptionPagerHeight(CALEditCaptionFragment.this);
        }

        @Override
        public void setCaptionText(String color) {
            EditCaptionHelper.changeTextColor(page, (EditText) editTexts.get(selectedIndex), captions.get(selectedIndex), color, colorSpans, selectedIndex);
            textEdited = true;
            viewModel.captionsChanged.setValue(null);
        }

        @Override
        public CALCaption.CaptionSize getTextStyle() {
            List<CALCaption> sortedCaptions = page.getSortedCaptions();
            CALCaption caption;
            try {
                caption = sortedCaptions.get(selectedIndex);
                return caption.getSize();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // SMALL is the fallback when there is no sorted caption at selectedIndex.
            return CALCaption.CaptionSize.SMALL;
        }

        @Override
        public FontConfig getImage() {
            // Unlike the other getters, this one has no fallback; it returns whatever
            // page.getCaptionFont gives for the index.
            return page.getCaptionFont(selectedIndex);
        }

        @Override
        public CALCaption.CaptionAlign getCaptionFormat() {
            List<CALCaption> sortedCaptions = page.getSortedCaptions();
            CALCaption caption;
            try {
                caption = sortedCaptions.get(selectedIndex);
                return caption.getAlign();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return CALCaption.CaptionAlign.CERTER;
        }

        @Override
        public String getCaptionText() {
            List<CALCaption> sortedCaptions = page.getSortedCaptions();
            CALCaption caption;
            try {
                caption = sortedCaptions.get(selectedIndex);
                // Returns the caption's color string, and "#000000" when the lookup fails.
                return caption.getColor();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "#000000";
        }

        @Override
        public void reset() {
            // reset hides the keyboard, and save shows it again for the activity's focused view.
            ScreenUtils.hideSoftKeyboard(getContext(), getView());
        }

        @Override
        public void save() {
            if (getActivity() != null) {
                ScreenUtils.showSoftKeyboard(getActivity(), getActivity().getCurrentFocus());
            }
        }
    }


    /**
     * Text layout settings keyed by string. addEditText fills them, and the size and font changes
     * receive them.
     */
    public HashMap<String, CaptionTextFitter.TextLayoutConfig> textStyles = new HashMap<>();

    public void updateMenuSizes() {
        // Landscape uses 28 dp and 145 dp, and portrait uses 38 dp and 220 dp, so the
        // base-plus-extra menu is 173 dp or 258 dp tall.
        if (ScreenUtils.isScreenLandscape(getContext())) {
            menuBaseHeight = ScreenUtils.dp2px(28);
            menuExtraHeight = ScreenUtils.dp2px(145);
        } else {
            menuBaseHeight = ScreenUtils.dp2px(38);
            menuExtraHeight = ScreenUtils.dp2px(220);
        }
    }

    @Override
    public void onCancel() {
        // Reattaches a freshly built menu only on the cover tab of a page that is not the rear
        // cover, and only while an activity is present.
        if (viewPager != null && isCoverTab(viewPager.getCurrentItem()) && !page.isRearCover()) {
            if (getActivity() == null) {
                return;
            }
            rebuildAlroLio();
            alroLioManager.attachAndShow(getActivity(), false, new EmptyMenuBarListener());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
        // Makes this fragment the popup's host again. The popup is shown at the window origin only
        // if its anchor is attached to a window, since showAtLocation needs a window token.
        if (keyboardPopup != null) {
            keyboardPopup.host = this;
            keyboardPopup.shouldShow = true;
            if (!keyboardPopup.isShowing() && keyboardPopup.anchorView.getWindowToken() != null) {
                keyboardPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                keyboardPopup.showAtLocation(keyboardPopup.anchorView, Gravity.NO_GRAVITY, 0, 0);
            }
        }

        // One-time initial selection. A requested slot wins; otherwise the current tab decides
        // what is reported and focused. If the requested slot matches no branch of
        // selectCaptionSlot, the flag stays false and the next resume tries again.
        if (!initialSlotHandled) {
            if (!TextUtils.isEmpty(selectedSlotName)) {
                selectCaptionSlot(selectedSlotName);
            } else {
                if (isSpineTab(viewPager.getCurrentItem())) {
                    viewModel.postMessage("spine_slot");
                    // The slot is reported at once, and the selection follows 100 ms later through
                    // a posted runnable.
                    viewPager.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            selectCaptionSlot("spine_slot");
                        }
                    }, 100);
                } else if (isSentimentTab(viewPager.getCurrentItem())) {
                    viewModel.postMessage(page.getFirstEnabledRaster().layerName);
                } else if (isCoverTab(viewPager.getCurrentItem())) {
                    if (captions != null && captions.size() > 0) {
                        // On the cover tab, the first caption is the default. Nothing is selected
                        // when the list is empty or its first entry is null.
                        final CALCaption caption = captions.get(0);
                        if (caption != null) {
                            viewModel.postMessage(caption.getSlot());
                            viewPager.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    selectCaptionSlot(caption.getSlot());
                                }
                            }, 100);
                        }
                    }
                }
                // Only this branch sets the flag unconditionally. The requested-slot branch relies
                // on selectCaptionSlot to set it.
                initialSlotHandled = true;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getActivity() != null) {
            ScreenUtils.hideSoftKeyboard(getContext(), getActivity().getCurrentFocus());
        }
        if (rootView != null) {
            // The popup keeps this fragment as its host for 1000 ms after the pause, then the
            // reference is cleared.
            rootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (keyboardPopup != null) {
                        keyboardPopup.host = null;
                    }
                }
            }, 1000);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // viewModel is assigned only under this host, yet onCreateView reads it unconditionally,
        // so the fragment must be hosted by CALDesignIxriTraActivity.
        if (getActivity() instanceof CALDesignIxriTraActivity) {
            viewModel = new ViewModelProvider(getActivity()).get(CalendarViewModel.class);
            // captionHeightData and keyboardHeight are the same LiveData, so heights published
            // here and the 0 written in onItemChanged go through one channel.
            captionHeightData = viewModel.keyboardHeight;
            keyboardPopup = new KeyboardPopupWindow(getActivity());
            page = viewModel.page.getValue();
            if (page != null) {
                pageId = page.getCandidateSelection();
            }
        }
        // The arguments come from newInstance and override the field defaults. If there are no
        // arguments, captionAreaHeight, selectedSlotName and pageSize keep their initial values.
        Bundle args = getArguments();
        if (args != null) {
            captionAreaHeight = args.getInt("caption_area_height");
            selectedSlotName = args.getString("selected_slot_name", null);
            pageSize = args.getSize("page_size");
        }
        // When a current book exists, the spine is kept by reference and a separate snapshot copy
        // is taken.
        if (BookManager.getInstance().currentBook != null) {
            coverSpine = BookManager.getInstance().currentBook.coverSpine;
            coverSpineCopy = new CALCoverSpine();
            coverSpineCopy.copyFrom(coverSpine);
        }

        // Computes the sizes once up front, so getCaptionItemHeight and updateMenuLayout have
        // values before the first rebuildAlroLio.
        updateMenuSizes();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // shouldShow is set to false before dismiss, so onResume's checks no longer apply after
        // detach.
        if (keyboardPopup != null) {
            keyboardPopup.shouldShow = false;
            keyboardPopup.host = null;
            keyboardPopup.dismiss();
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onConfirm() {
        // Only marks the text as edited; the flag is read later by onClickDone.
        textEdited = true;
    }

    @Override
    public void onCaptionChanged(CALCaption caption, CaptionTag captionTag) {
        try {
            // The same text is stored on the caption and under "refercontent" in its JSON
            // captionData. put can throw JSONException, in which case the error is printed and
            // captionsChanged is still posted.
            caption.setText(captionTag.text);
            String referText = captionTag.text;
            caption.captionData.put("refercontent", referText);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        viewModel.captionsChanged.setValue(null);
    }

    @Override
    public void release() {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilding comes first because it recomputes the menu sizes for the new orientation and
        // guarantees that alroLioManager is non-null before show runs.
        rebuildAlroLio();
        updateMenuLayout(null);
        if (isCoverTab(viewPager.getCurrentItem())) {
            alroLioManager.show(getActivity(), false);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, final MenuInflater inflater) {
        // Clearing the menu before calling super leaves the fragment's options menu empty.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Only the item with id R.string.cal_done_legal or the home button is handled here; every
        // other item goes to the superclass.
        if (item.getItemId() != R.string.cal_done_legal && item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        // The checks run in order and the first warning that applies shows its alert and consumes
        // the event. The order is an unedited cover title, then an empty spine, then a default
        // dedication. Only when none applies does onClickDone finish the edit.
        CaptionTagData data = EditCaptionHelper.isNeedCoverTitleUneditWarning(captions, editTexts, page);
        if (data.valid) {
            EditCaptionHelper.alertToChangeDefaultTitle(getContext(), data.text, this, titleWarningCallback);
            return true;
        } else if (EditCaptionHelper.isNeedSpineEmptyWarning(null)) {
            EditCaptionHelper.alertEmptySpine(getContext(), spineWarningCallback);

            return true;
        } else if (EditCaptionHelper.isNeedDefaultDedicationWarning(page, captions, editTexts, page.getDedicationSlot())) {
            EditCaptionHelper.alertToChangeDefaultDedication(getContext(), page.getDedicationSlot().caption, dedicationWarningCallback);

            return true;
        }
        return EditCaptionHelper.onClickDone(page, captions, editTexts, getContext(), 0, 0, textEdited, CALEditCaptionFragment.this, true, null);
    }

    /**
     * A tab is worth showing only with at least two sentiments. With one or none this returns
     * false, and it also returns false when there is no page.
     */
    public boolean hasSentimentOptions() {
        if (page == null)
            return false;
        ArrayList<LayoutTemplateManager.Sentiment> sentiments = LayoutTemplateManager.getInstance().getSentiments(page.templateName);

        return sentiments != null && sentiments.size() > 1;
    }

    /**
     * Runs after the pager's pending work. The given tab's position is used instead of the current
     * item when a tab is passed. The menu height is 0 off the cover tab or without a menu, and
     * otherwise base or base plus extra by mode. Example: portrait mode 1 gives 38 + 220 = 258 dp.
     * The pager height is recomputed last because it includes the menu height.
     */
    public void updateMenuLayout(TabLayout.Tab tab) {
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                int position = viewPager.getCurrentItem();
                if (tab != null) {
                    position = tab.getPosition();
                }
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) menuContainer.getLayoutParams();
                params.topMargin = 0;
                if (alroLioManager == null || !isCoverTab(position)) {
                    params.height = 0;
                } else {
                    if (menuLayoutMode == 0) {
                        params.height = menuBaseHeight;
                    } else {
                        params.height = menuBaseHeight + menuExtraHeight;
                    }
                }

                menuContainer.setLayoutParams(params);
                updateCaptionPagerHeight(CALEditCaptionFragment.this);
            }
        });
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // viewModel is read without a null check here, which is why the host requirement described
        // in onCreate holds.
        rootView = (CALDeskRootView) inflater.inflate(R.layout.cal_fragment_edit_caption, container, false);
        page = viewModel.page.getValue();


        View lineView = rootView.findViewById(R.id.v_line);
        if (page != null) {
            // A rear cover edits only its dedication caption. The divider is hidden here, and the
            // tab strip is hidden further down.
            if (page.isRearCover()) {
                CALCaption caption = page.getDedicationCaption();
                captions = new ArrayList<>();
                captions.add(caption);
                lineView.setVisibility(View.GONE);
            } else {
                captions = page.getSortedCaptions();
            }
        }


        // Tab titles by case: rear cover gives Cover; sentiments with captions give Cover then
        // Sentiment; sentiments only give Sentiment; captions only give Cover with the default
        // index set to 1. With neither, no titles are added.
        int defaultTabIndex = 0;
        if (page != null && page.isRearCover()) {
            defaultTabIndex = 0;
            tabTitles.put(0, CurrencyFormatter.getString(R.string.cal_TXT_COVER));
        } else if (hasSentimentOptions() && hasCaptions()) {
            tabTitles.put(0, CurrencyFormatter.getString(R.string.cal_TXT_COVER));
            tabTitles.put(1, CurrencyFormatter.getString(R.string.cal_TXT_SENTIMENT));
        } else if (hasSentimentOptions() && !hasCaptions()) {
            tabTitles.put(0, CurrencyFormatter.getString(R.string.cal_TXT_SENTIMENT));
        } else if (!hasSentimentOptions() && hasCaptions()) {
            tabTitles.put(0, CurrencyFormatter.getString(R.string.cal_TXT_COVER));
            defaultTabIndex = 1;
        }

        viewPager = rootView.findViewById(R.id.vp_captions);
        // Built after captions and tabTitles are set, because getCount, getPageTitle and
        // instantiateItem read them.
        pagerAdapter = new CaptionPagerAdapter(viewModel, this);
        viewPager.setAdapter(pagerAdapter);

        tabLayout = rootView.findViewById(R.id.tab_captions);
        // setupWithViewPager creates one tab per adapter page. The loop then replaces each tab's
        // view with a custom one, showing the title and, on the first tab, a visible line and bold
        // text to mark it selected.
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            View tabView = inflater.inflate(R.layout.cal_tab_item_edit_caption, tab.view, false);
            tab.setCustomView(tabView);
            ((TextView) tabView.findViewById(R.id.tv_tab_title)).setText(tabTitles.get(i));
            if (i == 0) {
                View selectedLine = tabView.findViewById(R.id.v_line);
                if (selectedLine != null) {
                    selectedLine.setVisibility(View.VISIBLE);
                    TextView title = tab.getCustomView().findViewById(R.id.tv_tab_title);
                    title.setTypeface(null, Typeface.BOLD);
                }
            }
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(final TabLayout.Tab tab) {
                // The menu is hidden on every tab change and shown again only for the cover tab.
                // updateMenuLayout then resizes its container to match.
                if (alroLioManager != null) {
                    alroLioManager.hide(false, null);
                    if (isCoverTab(tab.getPosition())) {
                        alroLioManager.show(getActivity(), false);
                    }
                }
                if (!isCoverTab(tab.getPosition())) {
                    ScreenUtils.hideSoftKeyboard(getContext(), rootView);
                }

                if (isSpineTab(tab.getPosition())) {
                    ScreenUtils.showSoftKeyboard(getContext(), null);
                    viewModel.postMessage("spine_slot");
                } else if (isSentimentTab(tab.getPosition())) {
                    viewModel.postMessage(page.getFirstEnabledRaster().layerName);

                } else if (isCoverTab(tab.getPosition())) {
                    // On the cover tab, the first caption's slot is reported and the keyboard is
                    // shown for its field, but only once the fields exist.
                    if (editTexts != null && editTexts.size() > 0) {
                        viewModel.postMessage(captions.get(0).getSlot());
                        ScreenUtils.showSoftKeyboard(getContext(), (View) editTexts.get(0));
                    }
                }
                updateMenuLayout(tab);

                View tabView = tab.getCustomView();
                if (tabView != null) {
                    View selectedLine = tabView.findViewById(R.id.v_line);
                    selectedLine.setVisibility(View.VISIBLE);
                    TextView title = tab.getCustomView().findViewById(R.id.tv_tab_title);
                    title.setTypeface(null, Typeface.BOLD);
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View tabView = tab.getCustomView();
                if (tabView != null) {
                    View selectedLine = tabView.findViewById(R.id.v_line);
                    selectedLine.setVisibility(View.GONE);
                    TextView title = tab.getCustomView().findViewById(R.id.tv_tab_title);
                    title.setTypeface(null, Typeface.NORMAL);
                }

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        viewPager.addOnAdapterChangeListener(new ViewPager.OnAdapterChangeListener() {
            @Override
            public void onAdapterChanged(@NonNull ViewPager viewPager, PagerAdapter oldAdapter, PagerAdapter newAdapter) {
            }
        });
        // A limit of 3 covers the two pages at most that getCount returns, so both pages and their
        // EditTexts stay alive when tabs change.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setCurrentItem(defaultTabIndex);
        if (page != null && page.isRearCover()) {
            tabLayout.setVisibility(View.GONE);
        }
        final int tabIndex = defaultTabIndex;
        // Deferred keyboard opening. It is skipped when a slot was requested, since
        // selectCaptionSlot handles focus then. Once resumed, it toggles the keyboard if the
        // default tab is a cover tab with fields.
        viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!TextUtils.isEmpty(selectedSlotName)) {
                    return;
                }
                if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                    if (isCoverTab(tabIndex)) {
                        if (editTexts != null && editTexts.size() > 0) {
                            ScreenUtils.toggleSoftKeyboard(getContext());
                        }
                    }
                } else {
                    // retry until the fragment is resumed, at most three more times
                    retryCount++;
                    if (viewPager != null && retryCount <= 3) {
                        viewPager.postDelayed(this, 200);
                    }
                }
            }
        }, 200);
        menuContainer = rootView.findViewById(R.id.container_edit_caption_menu);
        keyboardContainer = rootView.findViewById(R.id.container_keyboard);
        if (viewModel != null) {
            viewModel.page.observe(getViewLifecycleOwner(), new Observer<CALPage>() {
                @Override
                public void onChanged(CALPage page) {
                }
            });
        }

        ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
        // The root wraps its content, so its measured height follows the pager and menu heights
        // set elsewhere.
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        rootView.setLayoutParams(layoutParams);
        rootView.setSizeChangedObserver(new CALDeskRootView.SizeChangedObserver() {
            @Override
            public void onSizeChanged(int w, int h, int oldW, int oldH) {
                rootView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Publishes the new height 200 ms after the size change, using the height
                        // captured at that moment, through the LiveData that is also
                        // keyboardHeight.
                        captionHeightData.setValue(h);
                    }
                }, 200);
                Logger.d("test height", "onSizeChanged height = " + h + " time = " + System.currentTimeMillis());
            }
        });
        // editAreaHeight carries the available caption area height here, and the menu and pager are
        // re-laid out whenever it changes.
        viewModel.editAreaHeight.observe(getActivity(), new Observer<Integer>() {
            @Override
            public void onChanged(final Integer count) {
                captionAreaHeight = count;
                updateMenuLayout(null);
            }
        });

        return rootView;
    }


    /**
     * Builds pages on demand from the fragment's page and captions, and records each page's
     * measured height by position for updateCaptionPagerHeight.
     */
    public final class CaptionPagerAdapter extends PagerAdapter {

        public CalendarViewModel viewModel;
        public SparseIntArray pageHeights = new SparseIntArray(3);
        public CALEditCaptionFragment fragment;

        public CaptionPagerAdapter(CalendarViewModel viewModel, CALEditCaptionFragment fragment) {
            this.viewModel = viewModel;
            this.fragment = fragment;
        }


        public int getPageHeight(int position) {
            if (isSentimentTab(position)) {
                // A sentiment page has no recorded height; it gets the caption area minus the tab
                // strip.
                return (captionAreaHeight - tabLayout.getHeight());
            }
            // Returns 0 for a position that has not been instantiated yet.
            return pageHeights.get(position, 0);
        }

        @Override
        public int getCount() {
            // Mirrors the tab-title cases in onCreateView: one page for a rear cover, two when
            // both kinds exist, one when only one kind exists, and none otherwise.
            if (page == null) {
                return 0;
            }
            if (page.isRearCover()) {
                return 1;
            }
            if (hasSentimentOptions() && hasCaptions()) {
                return 2;
            } else if (hasSentimentOptions() || hasCaptions()) {
                return 1;
            }
            return 0;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object obj) {
            // Each page's key object is its own view, as returned by instantiateItem.
            return view != null ? view.equals(obj) : false;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles.get(position, "");
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            LayoutInflater inflater = LayoutInflater.from(container.getContext());
            // The starting height is the caption area minus the tab strip. createCaptionPage
            // switches it to WRAP_CONTENT, so only the sentiment page keeps the fixed height.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    fragment.captionAreaHeight - fragment.tabLayout.getHeight());
            View view;
            if (page.isRearCover()) {
                view = createCaptionPage(container, inflater, params);
            } else if (hasSentimentOptions() && hasCaptions()) {
                if (position == 0) {
                    view = createCaptionPage(container, inflater, params);
                } else if (position == 1) {
                    view = createSentimentPage(container);
                } else {
                    view = null;
                }
            } else if (!hasSentimentOptions() && hasCaptions()) {
                // only caption fields
                if (position == 0) {
                    view = createCaptionPage(container, inflater, params);
                } else {
                    view = null;
                }
            } else if (hasSentimentOptions() && !hasCaptions()) {
                if (position == 0) {
                    view = createSentimentPage(container);
                } else {
                    view = null;
                }
            } else {
                view = null;
            }

            // Measuring with UNSPECIFIED in both dimensions records the content's natural height
            // before the view is added with its layout params.
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            pageHeights.put(position, view.getMeasuredHeight());
            container.addView(view, params);
            return view;
        }

        public View createSentimentPage(ViewGroup container) {
            View view = LayoutInflater.from(container.getContext()).
                    inflate(R.layout.cal_container_sentiment, container, false);
            RecyclerView recyclerView = view.findViewById(R.id.rv_sentiment);
            recyclerView.setLayoutManager(new LinearLayoutManager(container.getContext(), RecyclerView.VERTICAL, false));
            // The adapter reads the sentiment list once at construction. A click sets the
            // candidate from a freshly fetched list at the clicked position, triggers pageRefresh,
            // and rebinds so the bold marker moves to the new choice.
            SentimentAdapter adapter = new SentimentAdapter(page);
            recyclerView.setAdapter(adapter);
            ItemClickSupport.addTo(recyclerView)
                    .setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
                        @Override
                        public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                            textEdited = true;
                            ArrayList<LayoutTemplateManager.Sentiment> sentiments = LayoutTemplateManager.getInstance().getSentiments(page.templateName);
                            String newCandidateId = sentiments.get(position).name;
                            page.setCandidateSelection(newCandidateId);
                            viewModel.pageRefresh.setValue(null);
                            adapter.notifyDataSetChanged();
                        }
                    });
            return view;
        }

        public View createCaptionPage(ViewGroup container, LayoutInflater inflater, ViewGroup.LayoutParams params) {
            // Wrapping the height lets the caption page grow with its fields instead of using the
            // fixed height given by instantiateItem.
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            View captionContainer = inflater.inflate(R.layout.cal_container_captions, container, false);
            captionMap.clear();
            // Reset to one row per caption before addEditText fills the map, the spans, editTexts
            // and textStyles for this new page.
            colorSpans = new CALMyForegroundSpan[captions.size()][2];
            EditCaptionHelper.addEditText(captionMap, captions, page, (ViewGroup) captionContainer,
                    editTexts, (BaseActivity) getActivity(), colorSpans, CALEditCaptionFragment.this, titleWarningCallback, textStyles,
                    pageSize.getWidth(), pageSize.getHeight(), true);


            return captionContainer;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object obj) {
            // The page object is the view itself, so removing it from the container is all the
            // cleanup done here.
            container.removeView((View) obj);
        }
    }

    public static final class SentimentViewHolder extends RecyclerView.ViewHolder {
        public TextView sentimentText;

        public SentimentViewHolder(@NonNull View itemView) {
            super(itemView);
            sentimentText = itemView.findViewById(R.id.tv_sentiment);
        }
    }

    /**
     * Lists the template's sentiments. Each row shows a caption text looked up through the page's
     * PNG slots and is marked as selected when it is the page's current candidate.
     */
    public static final class SentimentAdapter extends RecyclerView.Adapter {

        public CALPage page;
        public ArrayList<LayoutTemplateManager.Sentiment> sentiments;

        public SentimentAdapter(CALPage page) {
            this.page = page;
            sentiments = LayoutTemplateManager.getInstance().getSentiments(page.templateName);
        }

        @Override
        public int getItemCount() {
            return sentiments == null ? 0 : sentiments.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
            SentimentViewHolder sentimentViewHolder = (SentimentViewHolder) viewHolder;
            LayoutTemplateManager.Sentiment sentiment = sentiments.get(position);
            TemplateLayout template = page.getTemplate();
            if (template != null) {
                // text of the first caption slot that has a candidate for this sentiment, else the sentiment id
                String captionText = sentiment.name;
                // An empty sentiment name leaves the row with null text and skips the slot search.
                if (TextUtils.isEmpty(captionText)) {
                    captionText = null;
                } else {
                    ArrayList<CALBookCoverLayers> slots = template.getPngSlots(page.layoutMode);
                    if (slots != null) {
                        for (CALBookCoverLayers slot : slots) {
                            if (slot.hasLayers()) {
                                CALBookCoverLayers.CALCoverLayer candidate;
                                if (slot.layersByKey != null && !TextUtils.isEmpty(captionText)) {
                                    candidate = slot.layersByKey.get(captionText);
                                } else {
                                    candidate = null;
                                }
                                if (candidate != null) {
                                    captionText = candidate.layerTitle;
                                    break;
                                }
                            }
                        }
                    }
                }
                sentimentViewHolder.sentimentText.setText(captionText);
            } else {
                sentimentViewHolder.sentimentText.setText(null);
            }
            // bind selected
            if (TextUtils.equals(sentiment.name, page.getCandidateSelection())) {
                sentimentViewHolder.sentimentText.setSelected(true);
                sentimentViewHolder.sentimentText.setTypeface(null, Typeface.BOLD);
                sentimentViewHolder.itemView.setSelected(true);
            } else {
                sentimentViewHolder.sentimentText.setSelected(false);
                sentimentViewHolder.itemView.setSelected(false);
                sentimentViewHolder.sentimentText.setTypeface(null, Typeface.NORMAL);
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            // Every row uses the same layout, so viewType is not used.
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cal_rv_item_sentiment, viewGroup, false);
            return new SentimentViewHolder(view);
        }
    }
}
