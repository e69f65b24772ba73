/*
 * Edits the texts of a dynamic design's captions while the design is previewed above them.
 * bindPreview runs once the content area is measured, draws the design into a square QuadaVik and
 * borrows the host activity's save button as Done. populateCaptionViews builds one EditText per
 * caption, kept in captionEditors by slot id. A CaptionWatcher on each field writes every
 * keystroke into its caption and redraws the preview. Focus sets currentSlotId, which
 * TextEditCallback uses to choose the caption that the font, colour and alignment menu changes;
 * populateCaptionViews must run before focusCurrentCaption or commitEdits can find any field.
 */
package com.zalrolix.screens.garlevel.upsell.product.dynamic.page;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

import app.caption2.CaptionPresenter;
import app.colors.ColorUtils;
import app.designer.AppSettings;
import app.display.ScreenUtils;
import app.font2.FontConfig;
import app.galnovio.CaptionQuadaVikListener;
import app.galnovio.DrawableTouchListener;
import app.galnovio.EditorActionListener;
import app.galnovio.FontListCallback;
import app.galnovio.TextEditClickListener;
import app.upsell3.FontLoader;

import com.zalrolix.fpuk.R;
import com.zalrolix.screens.MDBaseEditTextFragment;
import com.zalrolix.screens.garlevel.upsell.base.basetemplate.MDBaseCaption;
import com.zalrolix.screens.garlevel.upsell.menu.alrolio.WDAlroLioManager;
import com.zalrolix.screens.garlevel.upsell.page.MDUpsellTemplateActivity;
import com.zalrolix.screens.garlevel.upsell.product.dynamic.model.DynamicCaption;
import com.zalrolix.screens.garlevel.upsell.product.dynamic.model.DynamicItem;
import com.zalrolix.views.quadavik.QuadaVik;

/**
 * Text step of a dynamic design: the design on top, one text field per caption below, and the
 * font, colour and alignment menu for the caption being edited. Done writes the texts into the
 * captions and returns to the designer.
 */
public class DynamicTextEditFragment extends MDBaseEditTextFragment {
    /**
     * Passed to the activity's showTemplate when Done is pressed.
     */
    public String templateId;
    /**
     * Supplies the layout and captions; bindPreview does nothing while it is null.
     */
    public DynamicItem item;
    /** Caption to start on; empty for the first one. */
    public String selectedCaptionId;
    /** Slot id of the caption being edited. */
    public String currentSlotId;

    /**
     * Stays null until onCreateView runs, and onHiddenChanged rebuilds only when it is set.
     */
    public View fragmentView;
    public FrameLayout contentLayout;
    public QuadaVik quadaVik;
    public ScrollView scrollView;
    public LinearLayout captionLayout;
    /**
     * Created on the first setupAlroLio call and reused after that; each exit path dismisses it.
     */
    public WDAlroLioManager alroLioManager;
    /**
     * This is the activity's saveButton, relabelled, not a view of this fragment.
     */
    public Button doneButton;
    /**
     * Keyed by slot id, so a caption that shares a slot id with an earlier one replaces that
     * caption's entry.
     */
    public final HashMap<String, EditText> captionEditors = new HashMap<>();
    /**
     * Holds every CaptionWatcher added, so removeWatchers can detach them from the fields.
     */
    public final ArrayList<TextWatcher> watchers = new ArrayList<>();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.md_fragment_upsell_dynamic_text, container, false);
        fragmentView.setBackgroundColor(Color.WHITE);
        contentLayout = fragmentView.findViewById(R.id.layout_content);
        scrollView = fragmentView.findViewById(R.id.scroll_view);
        captionLayout = fragmentView.findViewById(R.id.caption_layout);
        quadaVik = new QuadaVik(requireContext());
        // Built once the content area is measured; the captions follow when the layout is ready.
        contentLayout.post(this::bindPreview);
        return fragmentView;
    }

    /** The design, read-only, at the size of the content area. */
    public final void bindPreview() {
        if (item == null || item.getLayout() == null || getContext() == null) {
            return;
        }
        // Keeps the preview square: with a content area of 1080×900 it is 900; when the height is
        // still 0 it falls back to the width.
        int size = Math.min(contentLayout.getWidth(), contentLayout.getHeight() > 0 ? contentLayout.getHeight() : contentLayout.getWidth());
        // Clearing both views first means that rebinding after onHiddenChanged does not stack a
        // second preview.
        contentLayout.removeAllViews();
        quadaVik.removeAllViews();
        contentLayout.addView(quadaVik, new FrameLayout.LayoutParams(size, size));
        DynamicFragment.initItemSlots(quadaVik, getContext(), item,
                DynamicFragment.buildViewParams(item, DynamicFragment.getOverlayElement(item), size, size),
                new QuadaVik.PcuFlags(false, false, false, false), new CaptionQuadaVikListener(this, true));
        // Done appears only after a design was drawn, because the early return above skips this
        // step.
        showDoneButton();
    }

    /** One text field per caption, in the order of the item's captions. */
    public final void populateCaptionViews() {
        // Views and watchers are cleared together, so calling this again leaves no leftover fields
        // or listeners.
        captionLayout.removeAllViews();
        removeWatchers();
        for (DynamicCaption caption : item.captions) {
            EditText editText = new EditText(requireContext());
            // The text is set before the watcher is attached, so loading the initial value does
            // not write back into the caption.
            editText.setText(caption.getText());
            editText.setHint(caption.getHint());
            editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
            editText.setOnEditorActionListener(new EditorActionListener(this, 0));
            // Index 2 is the end drawable, and the touch listener is attached only when such a
            // drawable is present.
            if (editText.getCompoundDrawables()[2] != null) {
                editText.setOnTouchListener(new DrawableTouchListener(this, editText));
            }
            // The slot id is copied into a local so that each focus lambda keeps its own caption.
            String slotId = caption.getSlotId();
            editText.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    // Later menu callbacks go through currentCaption, so the caption with focus is
                    // the one the menu changes.
                    currentSlotId = slotId;
                    quadaVik.setCurrentSelectedSlotName(slotId);
                }
            });
            // One watcher per field, each bound to its own caption.
            CaptionWatcher watcher = new CaptionWatcher(caption);
            editText.addTextChangedListener(watcher);
            watchers.add(watcher);
            captionEditors.put(slotId, editText);
            captionLayout.addView(editText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // The menu is opened after the fields exist, so its setters can find the field of the
        // current caption.
        setupAlroLio();
    }

    /** Focuses the caption chosen by the designer, else the first, and opens the keyboard. */
    public final void focusCurrentCaption() {
        // An empty selectedCaptionId, or one without a field, falls back to the first caption's
        // slot; with no captions it is null and the method returns.
        String slotId = !TextUtils.isEmpty(selectedCaptionId) && captionEditors.containsKey(selectedCaptionId)
                ? selectedCaptionId : (item.captions.isEmpty() ? null : item.captions.get(0).getSlotId());
        EditText editText = slotId != null ? captionEditors.get(slotId) : null;
        if (editText == null) {
            return;
        }
        currentSlotId = slotId;
        editText.requestFocus();
        // Puts the cursor after the existing text.
        editText.setSelection(editText.getText().length());
        // Posted so that the field's top is read after layout.
        scrollView.post(() -> scrollView.smoothScrollTo(0, editText.getTop()));
        ScreenUtils.showSoftKeyboard(getActivity(), editText);
    }

    /** Done: writes the texts into the captions and returns to the designer. */
    public final void commitEdits() {
        // Writes every caption that has a field. A JSONException on one caption is printed and the
        // loop goes on to the next.
        for (DynamicCaption caption : item.captions) {
            EditText editText = captionEditors.get(caption.getSlotId());
            if (editText == null) {
                continue;
            }
            try {
                caption.setText(editText.getText().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The keyboard and menu are closed before the activity switches back to the template.
        ScreenUtils.hideSoftKeyboard(getContext(), getView());
        if (alroLioManager != null) {
            alroLioManager.dismiss(false);
        }
        MDUpsellTemplateActivity activity = (MDUpsellTemplateActivity) getActivity();
        if (activity != null) {
            activity.showTemplate(templateId);
        }
    }

    /** The font, colour and alignment menu for the caption being edited. */
    public final void setupAlroLio() {
        // Built on the first call with the layout's palette. Later calls dismiss the menu that is
        // showing before it is shown again.
        if (alroLioManager == null) {
            alroLioManager = new WDAlroLioManager(requireActivity(), AppSettings.getInstance().getPaletteColors(item.layout),
                    new TextEditCallback(), true, false);
        } else {
            alroLioManager.dismiss(false);
        }
        // The same font list feeds the menu and the loaded check below.
        ArrayList<FontConfig> fonts = AppSettings.getInstance().getFontsFor(item.layout);
        alroLioManager.primaryMenuView.setFontMenuFontList(fonts);
        alroLioManager.show(requireActivity(), false);
        ArrayList<String> fontPaths = new ArrayList<>();
        for (FontConfig font : fonts) {
            fontPaths.add(font.fontPath);
        }
        // Fonts still downloading reach the menu once they are in.
        if (!FontLoader.getInstance().allListedLoaded(fontPaths)) {
            // The callback is one shared field on the FontLoader singleton, and onDestroyView
            // clears it again.
            FontLoader.getInstance().callback = new FontListCallback(this, fonts);
        }
    }

    private void showDoneButton() {
        MDUpsellTemplateActivity activity = (MDUpsellTemplateActivity) getActivity();
        // Without a host save button, no Done button is shown.
        if (activity == null || activity.saveButton == null) {
            return;
        }
        doneButton = activity.saveButton;
        doneButton.setText(R.string.TXT_DONE);
        doneButton.setOnClickListener(new TextEditClickListener(this));
        doneButton.setVisibility(View.VISIBLE);
        activity.onUpsellResult(true);
    }

    /**
     * Detaches each watcher from each field and then empties both collections, so a commitEdits
     * after this writes nothing; typed text already reached the captions through the watchers.
     */
    private void removeWatchers() {
        for (EditText editText : captionEditors.values()) {
            for (TextWatcher watcher : watchers) {
                editText.removeTextChangedListener(watcher);
            }
        }
        watchers.clear();
        captionEditors.clear();
    }

    /**
     * Falls back to the item's first caption when no slot was focused or the slot id matches no
     * caption.
     */
    private DynamicCaption currentCaption() {
        DynamicCaption caption = currentSlotId != null ? item.findCaption(currentSlotId) : null;
        return caption != null ? caption : item.getFirstCaption();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When shown again, the fields are dropped and the preview is rebuilt after layout. When
        // hidden, only the menu is closed.
        if (!hidden && fragmentView != null) {
            // Shown again, maybe for another template or caption.
            removeWatchers();
            captionLayout.removeAllViews();
            contentLayout.post(this::bindPreview);
        } else if (hidden && alroLioManager != null) {
            alroLioManager.dismiss(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the FontListCallback that setupAlroLio may have set, so it no longer refers to
        // this fragment.
        FontLoader.getInstance().callback = null;
    }

    @Override
    public void release() {
        // Detaches and forgets every caption field.
        removeWatchers();
    }

    /** Shows each edit in the design as it is typed. */
    public final class CaptionWatcher implements TextWatcher {
        public final DynamicCaption caption;

        public CaptionWatcher(DynamicCaption caption) {
            this.caption = caption;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        /**
         * Writes the whole current text, not only the changed range, and then redraws the preview.
         */
        @Override
        public void afterTextChanged(Editable editable) {
            try {
                caption.setText(editable.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            quadaVik.refreshCaptionColors();
        }
    }

    /** The menu reads and sets font, colour and alignment of the caption being edited. */
    public final class TextEditCallback implements CaptionPresenter {
        @Override
        public FontConfig getModel() {
            DynamicCaption caption = currentCaption();
            return caption != null ? AppSettings.getInstance().findFont(caption.getFontName(), null) : null;
        }

        @Override
        public void setModel(FontConfig font) {
            DynamicCaption caption = currentCaption();
            if (caption == null || font == null) {
                return;
            }
            try {
                caption.setFontFamily(font.fontFamily);
                caption.setFontPath(font.fontPath);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            EditText editText = captionEditors.get(caption.getSlotId());
            if (editText != null) {
                editText.setTypeface(font.getTypeface());
            }
            quadaVik.refreshCaptionColors();
        }

        @Override
        public String getTitle() {
            DynamicCaption caption = currentCaption();
            return caption != null ? caption.getColorHex() : null;
        }

        @Override
        public void setTitle2(String colorHex) {
            DynamicCaption caption = currentCaption();
            if (caption == null || TextUtils.isEmpty(colorHex)) {
                return;
            }
            try {
                caption.setColorHex(colorHex);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            EditText editText = captionEditors.get(caption.getSlotId());
            if (editText != null) {
                editText.setTextColor(ColorUtils.colorWithHexString(colorHex));
            }
            quadaVik.refreshCaptionColors();
        }

        @Override
        public MDBaseCaption.BaseCaptionAlign getStyle() {
            DynamicCaption caption = currentCaption();
            return caption != null ? caption.getAlign() : null;
        }

        @Override
        public void setStyle(MDBaseCaption.BaseCaptionAlign style) {
            DynamicCaption caption = currentCaption();
            if (caption == null) {
                return;
            }
            try {
                caption.setAlign(style);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            EditText editText = captionEditors.get(caption.getSlotId());
            if (editText != null) {
                editText.setGravity(MDBaseCaption.getGravity(style, caption.getOrientation()));
            }
            quadaVik.refreshCaptionColors();
        }

        @Override
        public void reset() {
            ScreenUtils.hideSoftKeyboard(getContext(), getView());
        }

        @Override
        public void hide() {
            if (getActivity() != null) {
                ScreenUtils.showSoftKeyboard(getActivity(), getActivity().getCurrentFocus());
            }
        }

        @Override
        public void show2() {
        }

        @Override
        public void refresh() {
        }
    }
}
