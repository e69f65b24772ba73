/*
 * Lets the user edit the caption of one side of a journal product, fitting the text into the
 * template slot and colouring any overflow as it is typed. onCreateView posts a runnable per side
 * that builds that side's JournalView. For the side being shown, it then applies the caption
 * style, focuses the edit text and registers a keyboard layout listener. applyCaptionStyle
 * attaches a CaptionWatcher, which stores a CaptionTag with the fitting and overflowing text on
 * the edit text after each change. The Done button uses validateCaption and saveCaption to write
 * that tag into currentJournal and copy it into savedJournal. onHiddenChanged repeats the setup
 * when the page is shown again and detaches the watcher when it is hidden.
 */
package com.zalrolix.screens.garlevel.upsell.product.journal.page;

import com.zalrolix.screens.garlevel.upsell.base.basetemplate.MDBaseCaption;
import app.journal.ui.KeyboardVisibilityListener;
import app.journal.ui.LoadedImageListener;
import app.journal.ui.TextEditSubmitListener;

import android.graphics.Color;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.activity.h_2;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;

import app.analytics.tracking.DialogDismissListener;
import app.colors.EmojiUtils;
import app.core3.AppPreferences;
import app.display.ScreenUtils;
import app.drawer.DialogShowListener;
import app.imageloading2.ImageSize;
import app.log.Logger;
import app.upsell3.DealsExcludeFilter;
import app.upsell3.FontLoader;
import app.upsell4.MDProductFactory;
import app.upsell4.UpsellManager;
import app.util.MappingUtils;
import app.util6.ViewUtils;
import app.mapping.CoordinateMath;
import journal.JournalSlot;
import journal.TemplateRegistry;
import overlay.template.OverlayTemplate;
import text.fit.TextFitter;
import app.cart.CartCacheManager;

import com.zalrolix.common.MDResourceHelper;
import com.zalrolix.fpuk.R;
import com.zalrolix.screens.MDBaseEditTextFragment;
import com.zalrolix.screens.garlevel.upsell.base.UpsellSizeCatalog;
import com.zalrolix.screens.garlevel.upsell.base.basetemplate.BaseTemplateSlot;
import com.zalrolix.screens.garlevel.upsell.product.journal.model.JournalCaption;
import com.zalrolix.screens.garlevel.upsell.product.journal.model.JournalItem;
import com.zalrolix.screens.garlevel.upsell.product.journal.view.JournalView;
import com.zalrolix.screens.garlevel.upsell.product.journal.view.JournalViewFactory;
import com.zalrolix.views.SpecialEditText;

import java.util.HashMap;

import org.json.JSONException;

/**
 * Fields are public because the static helpers below receive the fragment as 'that' and read and
 * write them directly.
 */
public class JournalTextEditFragment extends MDBaseEditTextFragment {

    private static final String TAG = "JournalTextEditFragment";
    public static final int DEFAULT_INDEX = 0;

    // UI state
    // the side of the template currently shown. 0=front, 1=back
    public int side;

    // top level layout for the page
    public View rootView;
    // scroll view holding the journal sides
    public ScrollView scrollView;
    // front side of the journal
    public FrameLayout frontLayout;
    // back side of the journal
    public FrameLayout backLayout;
    // layout holding the caption
    public LinearLayout captionLayout;
    // the caption edit text
    public SpecialEditText captionEditText;
    // layout for the text options
    public View textOptionsLayout;
    /**
     * Kept so registerLayoutListener and release can remove the same instance from rootView's view
     * tree observer.
     */
    public KeyboardVisibilityListener layoutListener;

    // view displaying the front of the journal
    public JournalView frontView;
    // view displaying the back of the journal
    public JournalView backView;

    // key of the page being edited
    public String templateId;
    public int slotIndex = DEFAULT_INDEX;
    // the journal on which the user is making local changes
    public JournalItem currentJournal;
    // copy of the last saved version of the journal
    public JournalItem savedJournal;

    // watcher attached to the caption edit text
    public CaptionWatcher textWatcher;

    // Text measurement
    public TextFitter captionMeasurer = new TextFitter();
    // spans colouring the fitting part and the overflowing part of the caption
    public ForegroundColorSpan colorSpans[][] = new ForegroundColorSpan[4][2];

    /**
     * Pixel size of the journal view, set by createJournalView; CaptionWatcher falls back to it
     * when no base size is stored in preferences and uses it to scale the fitted font size, and it
     * stays 0 until a view is built.
     */
    public int baseWidth = 0;
    public int baseHeight = 0;

    // Result of fitting the caption text into the current caption slot.
    public static final class CaptionTag {
        // true if entire text string fits within the current slot
        public boolean valid = false;
        // the actual caption text that overflows
        public String text = "";
        // the caption text prior to overflowing the current slot
        public String displayText = "";
    }

    // true while the caption has edits that are not saved yet
    public boolean editPending = false;

    public JournalTextEditFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The side field must already be set when this runs, because it picks which layout is visible
     * and which side's posted runnable sets up the caption editor.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.md_fragment_upsell_journal_text,
            container, false);
        rootView.setBackgroundColor(0xffffffff);

        frontLayout = rootView.findViewById(R.id.front_layout);
        backLayout = rootView.findViewById(R.id.back_layout);
        captionLayout = rootView.findViewById(R.id.text_caption_layout);
        captionEditText = rootView.findViewById(R.id.text_caption);
        textOptionsLayout = rootView.findViewById(R.id.layout_text_options);
        scrollView = rootView.findViewById(R.id.scroll_card);

        // Runs later on the UI thread, after this method has returned; createJournalView reads the
        // layout's width and height, so it is deferred rather than called inline.
        frontLayout.post(new Runnable() {
            @Override
            public void run() {
                frontView = createJournalView(JournalTextEditFragment.this, frontLayout, 0);
                // Only the shown side configures the caption, focuses it and registers the
                // listener, so this setup happens once per display even though both views are
                // built.
                if(side == 0) {
                    applyCaptionStyle();
                    focusAndShowKeyboard(JournalTextEditFragment.this, captionEditText);
                    registerLayoutListener(JournalTextEditFragment.this);
                }
            }
        });

        backLayout.post(new Runnable() {
            @Override
            public void run() {
                // The back view is built even while hidden, because saveCaption refreshes both
                // frontView and backView.
                backView = createJournalView(JournalTextEditFragment.this, backLayout, 1);
                if(side == 1) {
                    applyCaptionStyle();
                    focusAndShowKeyboard(JournalTextEditFragment.this, captionEditText);
                    registerLayoutListener(JournalTextEditFragment.this);
                }
            }
        });

        // Values of side other than 0 and 1 leave both layouts with their inflated visibility.
        switch(side){
            case 0:
                frontLayout.setVisibility(View.VISIBLE);
                backLayout.setVisibility(View.INVISIBLE);
                break;
            case 1:
                backLayout.setVisibility(View.VISIBLE);
                frontLayout.setVisibility(View.INVISIBLE);
                break;
        }
        AppCompatButton button = rootView.findViewById(R.id.button_done);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // save only when the caption fits
                if(validateCaption(JournalTextEditFragment.this) == false) {
                    try {
                        JournalCaption caption = currentJournal.getCaption();
                        // Once set, applyCaptionStyle no longer selects the sample text, and
                        // CaptionWatcher no longer strips it from typed text.
                        caption.json.put("is_local_edited", true);
                        editPending = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    saveCaption(JournalTextEditFragment.this);
                    getActivity().onBackPressed();
                }
            }
        });

        return rootView;
    }

    /**
     * Builds the journal view for one side, sized by computeLayoutParams. Returns null when no
     * template is registered for templateId; baseWidth and baseHeight are set only when a view is
     * built.
     */
    public static JournalView createJournalView(final JournalTextEditFragment that,
                                                 final FrameLayout layout, final int side){
        ViewGroup itemTemplateViewLayout = layout.findViewById(R.id.item_template_layout);
        // The same "1*1" size description is rebuilt in onHiddenChanged, so both places derive
        // identical layout params from the overlay template.
        final UpsellSizeCatalog.UpsellSizeDescription sizeDescription
            = UpsellSizeCatalog.createSizeDescription("1*1",
            1, 1, 1, 1.0f, 1.0f, 105);
        OverlayTemplate overlayTemplate = OverlayTemplate.createUpsellTemplate(
            null, sizeDescription, UpsellManager.getInstance().currentUpsell.productType);

        FrameLayout templateContainerView = layout.findViewById(R.id.template_container);

        final ProgressBar progressBar = layout.findViewById(R.id.loading);

        ImageView overlayImageView = layout.findViewById(R.id.photo_overlay);
        RelativeLayout photoViewLayout = layout.findViewById(R.id.photo_view_layout);

        // The template container is hidden and the spinner shown while the overlay bitmap loads;
        // all three views are handed to the load listener.
        templateContainerView.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        // The overlay image spans the whole side layout, and FIT_CENTER keeps the bitmap's aspect
        // ratio inside it.
        overlayImageView.getLayoutParams().width = layout.getWidth();
        overlayImageView.getLayoutParams().height = layout.getHeight();
        overlayImageView.setImageBitmap(null);
        overlayImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // Side 0 loads the front overlay; any other value loads the back one.
        int overlayResourceId = side == 0 ? R.drawable.pcu_overlay_journal_front : R.drawable.pcu_overlay_journal_back;
        MDResourceHelper.getInstance().loadBitmap(
                "drawable://" + overlayResourceId,
                new ImageSize(overlayTemplate.width, overlayTemplate.height),
                new LoadedImageListener(templateContainerView, progressBar, overlayImageView));

        // Besides returning the params, computeLayoutParams also applies them to this layout's
        // photo_view_layout.
        FrameLayout.LayoutParams params = that.computeLayoutParams(layout, overlayTemplate);

        JournalView journalView = null;

        HashMap<String, JournalSlot> map = TemplateRegistry.templates;
        // With no template for templateId, null is returned and baseWidth and baseHeight keep
        // their previous values.
        JournalSlot slot = TemplateRegistry.getTemplate(that.templateId);
        if (slot != null) {
            // The view is built from the cart cache's journal rather than the fragment's
            // currentJournal.
            JournalItem item = CartCacheManager.getInstance().currentJournal;
            JournalViewFactory jviewFactory = JournalViewFactory.getInstance();
            journalView = jviewFactory.createJournalView(that.getActivity(), item, slot, params.width,
                params.height, new JournalView.ViewFlags(false, true, true, false, true, 0));
            // Clearing first means a repeated call replaces the previous journal view instead of
            // stacking a second one.
            photoViewLayout.removeAllViews();
            photoViewLayout.addView(journalView);
            that.baseWidth = params.width;
            that.baseHeight = params.height;
        }
        return journalView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Exceptions from either branch are printed and swallowed, so a failed reconfigure leaves
        // the page as it was.
        try {
            JournalItem item = CartCacheManager.getInstance().currentJournal;
            if (!hidden) {
                // Showing the page starts with no pending edit; the watcher attached by
                // applyCaptionStyle sets it again when the text differs from the saved caption.
                editPending = false;
                OverlayTemplate overlayTemplate = OverlayTemplate.createUpsellTemplate(
                    null, UpsellSizeCatalog.createSizeDescription("1*1",
                        1, 1, 1, 1.0f, 1.0f, 105),
                    UpsellManager.getInstance().currentUpsell.productType);
                // Both sides are sized from frontLayout's dimensions.
                FrameLayout.LayoutParams params = computeLayoutParams(frontLayout, overlayTemplate);

                switch (side) {
                    case 0:
                        frontLayout.setVisibility(View.VISIBLE);
                        backLayout.setVisibility(View.INVISIBLE);
                        frontView.configure(params.width, params.height, templateId, item);
                        break;
                    case 1:
                        backLayout.setVisibility(View.VISIBLE);
                        frontLayout.setVisibility(View.INVISIBLE);
                        backView.configure(params.width, params.height, templateId, item);
                        break;
                }
                applyCaptionStyle();
                // Focus, keyboard and the layout listener are deferred to a later message on this
                // thread's looper, after the visibility changes above.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        focusAndShowKeyboard(JournalTextEditFragment.this, captionEditText);
                        registerLayoutListener(JournalTextEditFragment.this);
                    }
                });
            }else{
                // Removing the watcher on hide stops later programmatic text changes from marking
                // the caption as edited.
                if(textWatcher != null) {
                    captionEditText.removeTextChangedListener(textWatcher);
                    textWatcher = null;
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Scales the overlay template to fit the layout and positions the photo area over the
     * template's rect. For example, with ratioNew 0.5 and a rect 400 by 200 wide and high, the
     * photo view is 200 by 100 pixels.
     */
    public final FrameLayout.LayoutParams computeLayoutParams(FrameLayout layout, OverlayTemplate overlayTemplate){
        FrameLayout.LayoutParams layoutParams;

        RelativeLayout photoViewLayout = layout.findViewById(R.id.photo_view_layout);

        MDProductFactory.Product photoItem = UpsellManager.getInstance().currentUpsell.products.get(0);

        HashMap<String, JournalSlot> map = TemplateRegistry.templates;
        TemplateRegistry.getTemplate(templateId);

        RectF relativeCropRectNew = new RectF(overlayTemplate.rect);

        // Fit-center scale of the template inside the layout; xNew and yNew are the offsets
        // derived from it for each axis.
        float ratioNew = ViewUtils.getScaleForFitCenter(layout.getWidth(), layout.getHeight(),
            overlayTemplate.width, overlayTemplate.height);
        float xNew = MappingUtils.solveForX(overlayTemplate.width, ratioNew, (float) layout.getWidth(), 2.0f);
        float yNew = MappingUtils.solveForX(overlayTemplate.height, ratioNew, (float) layout.getHeight(), 2.0f);

        // Rect size times the scale, truncated toward zero by the int cast.
        layoutParams = new FrameLayout.LayoutParams((int)((relativeCropRectNew.width() + 0.0f) * ratioNew),
            (int)((relativeCropRectNew.height() + 0.0f) * ratioNew));
        // Margins map the rect's left and top through the same scale plus the axis offset.
        // TOP|LEFT gravity makes them measure from the layout's top-left corner.
        layoutParams.leftMargin = (int) CoordinateMath.alphaMappedCoordinate(relativeCropRectNew.left, 0.0f, ratioNew, xNew);
        layoutParams.topMargin = (int) CoordinateMath.alphaMappedCoordinate(relativeCropRectNew.top, 0.0f, ratioNew, yNew);
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;

        photoViewLayout.setLayoutParams(layoutParams);

        return layoutParams;
    }

    public static void focusAndShowKeyboard(final JournalTextEditFragment that, final SpecialEditText editText){
        // requestFocus has no effect on a view that is not focusable, so focusability is set
        // first.
        editText.setFocusable(true);
        editText.requestFocus();
        ScreenUtils.showSoftKeyboard(that.getActivity(), editText);
    }

    // returns true when the caption is too long and a dialog was shown
    public static boolean validateCaption(final JournalTextEditFragment that){
        boolean result = false;
        String blankText;
        boolean valid = false;
        boolean blank = false;
        // The cast relies on CaptionWatcher having already stored a CaptionTag; applyCaptionStyle
        // ensures this by setting the text after attaching the watcher.
        CaptionTag tag = (CaptionTag) that.captionEditText.getTag();
        if(TextUtils.isEmpty(tag.text) == false) {
            // Non-breaking spaces (char 160) are turned into ordinary spaces so that trim removes
            // them. An overflow such as "  " then counts as blank, while an empty overflow leaves
            // blank false.
            blankText = tag.text.replace((char) 160, ' ').trim();
            if (TextUtils.isEmpty(blankText)) {
                blank = true;
            }
        }
        valid = tag.valid;
        if (valid == false){
            // Only a non-blank overflow is reported as too long; a blank one is cut off silently
            // below.
            if (blank == false) {
                AlertDialog dialog = new AlertDialog.Builder(that.getActivity())
                    .setTitle(R.string.TITLE_CAPTION_TOO_LONG)
                    .setMessage(R.string.TXT_MSG_CAPTION_TOO_LONG)
                    .setPositiveButton(R.string.TXT_OK, new DialogDismissListener(11))
                    .create();
                dialog.setOnShowListener(new DialogShowListener(that, dialog, 5));
                dialog.show();
                result = true;
            } else {
                // For example, with displayText "Hello" and overflow "  ", the text becomes
                // "Hello". This setText re-runs the watcher, which rebuilds the tag, and the
                // method then returns false so the Done handler saves.
                that.captionEditText.setText(tag.displayText);
            }
        }

        return result;
    }

    public static void saveCaption(final JournalTextEditFragment that){
        // Does nothing unless an edit is pending. editPending is cleared only after every step
        // succeeds, so an exception leaves it set.
        if (that.editPending) {
            try {
                CaptionTag captionTag = (CaptionTag) that.captionEditText.getTag();
                JournalCaption currentJournalCaption = that.currentJournal.getCaption();
                // Only the fitting part is stored, trimmed; the overflow in the tag is dropped.
                String captionTextValue = captionTag.displayText.trim();
                currentJournalCaption.json.put("str", captionTextValue);

                // The saved copy is what CaptionWatcher compares the text against to decide
                // whether an edit is pending.
                that.savedJournal.copyFrom(that.currentJournal);

                that.frontView.refreshCaption();
                that.backView.refreshCaption();
                that.editPending = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void registerLayoutListener(final JournalTextEditFragment that){
        // The old listener is removed first so that at most one is attached to rootView at a time.
        if (that.layoutListener != null) {
            that.rootView.getViewTreeObserver().removeOnGlobalLayoutListener(that.layoutListener);
        }
        that.layoutListener = new KeyboardVisibilityListener(that);
        that.rootView.getViewTreeObserver().addOnGlobalLayoutListener(that.layoutListener);
    }

    // detaches the layout listener and the caption text watcher
    @Override
    public final void release(){
        // The caption watcher is detached only when the edit text still exists.
        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        if(textWatcher != null){
            if(captionEditText != null){
                captionEditText.removeTextChangedListener(textWatcher);
                textWatcher = null;
            }
        }
    }

    public final void applyCaptionStyle() {
        // Without a journal there is nothing to style, and the edit text keeps its current text
        // and watcher.
        if (currentJournal == null) {
            return;
        }
        captionEditText.setText("");
        BaseTemplateSlot baseTemplateSlot = currentJournal.getTemplate().getSlot();
        String malisiaScriptFontName = "Malisia-Script";
        // Font face names are compared ignoring case; setTextSize(float) takes sp units.
        if (malisiaScriptFontName.equalsIgnoreCase(baseTemplateSlot.face)) {
            captionEditText.setTextSize(12);
        } else {
            captionEditText.setTextSize(24);
        }

        // Single-line input with horizontal scrolling keeps the overflowing characters on the same
        // line, where the watcher colours them.
        captionEditText.setSingleLine(true);
        captionEditText.setHorizontallyScrolling(true);
        // Extract UI is turned off so the caption stays visible
        // in landscape.
        captionEditText.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        JournalCaption caption = currentJournal.getCaption();
        if (caption == null) {
            Logger.e(TAG, "journalCaption == null");
            return;
        }
        int gravity;
        // Align ordinal 0 maps to left, 1 to centre-horizontal and 2 to right; any other ordinal
        // centres. CaptionWatcher repeats this mapping for the edit text itself.
        switch (MDBaseCaption.BaseCaptionAlign.fromString(caption.json.optString("align")).ordinal()) {
            case 0:
                gravity = Gravity.LEFT;
                break;
            case 1:
                gravity = Gravity.CENTER_HORIZONTAL;
                break;
            case 2:
                gravity = Gravity.RIGHT;
                break;
            default:
                gravity = Gravity.CENTER;
                break;
        }
        captionLayout.setGravity(gravity | Gravity.CENTER_VERTICAL);
        // Removing the previous watcher keeps a single CaptionWatcher on the edit text when the
        // style is applied again.
        if(textWatcher != null){
            captionEditText.removeTextChangedListener(textWatcher);
            textWatcher = null;
        }
        // The watcher keeps the caption and slot captured at this moment, so later changes to the
        // journal's template need another call.
        textWatcher = new CaptionWatcher(captionEditText,caption, currentJournal.getTemplate().getSlot());
        captionEditText.addTextChangedListener(textWatcher);
        captionEditText.setFilters(new InputFilter[]{new DealsExcludeFilter(currentJournal.getTemplate().getSlot().face)});
        captionEditText.setTypeface(FontLoader.getInstance().loadTypefaceFromFile(currentJournal.getTemplate().getSlot().faceUrl));
        captionEditText.setTextColor(0xFF000000);
        // Setting the text after the watcher is attached runs afterTextChanged, which stores the
        // initial CaptionTag that validateCaption and saveCaption read.
        captionEditText.setText(caption.getText());
        captionEditText.setOnEditorActionListener(new TextEditSubmitListener(this));
        String sampleText = currentJournal.getTemplate().getSlot().sampleText;
        // An unedited caption that still shows the slot's sample text is fully selected, so the
        // first keystroke replaces it. Otherwise the caret goes to the end.
        if (!caption.isLocalEdited() && ((caption.getText() != null && caption.getText().equals(sampleText)) ||
                (captionEditText.getText() != null && sampleText.equals(captionEditText.getText() + "")))) {
            captionEditText.selectAll();
        } else {
            captionEditText.setSelection(captionEditText.getText().length());
        }
    }

    /**
     * Non-static inner class: it reads and writes the fragment's savedJournal, editPending,
     * captionMeasurer, baseWidth, baseHeight and colorSpans.
     */
    public final class CaptionWatcher implements TextWatcher {

        public EditText editText;
        public JournalCaption caption;
        public BaseTemplateSlot slot;
        /**
         * One CaptionTag instance is reset and stored as the edit text's tag on every change, so
         * readers always see the latest fit.
         */
        public CaptionTag tag = new CaptionTag();

        public CaptionWatcher(SpecialEditText editText, JournalCaption caption, BaseTemplateSlot slot){
            super();
            this.editText = editText;
            this.caption = caption;
            this.slot = slot;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Empty text is aligned to the start instead of the caption's alignment.
            if (s != null && s.toString().length() > 0) {
                int gravity;
                switch (MDBaseCaption.BaseCaptionAlign.fromString(caption.json.optString("align")).ordinal()) {
                    case 0:
                        gravity = Gravity.LEFT;
                        break;
                    case 1:
                        gravity = Gravity.CENTER_HORIZONTAL;
                        break;
                    case 2:
                        gravity = Gravity.RIGHT;
                        break;
                    default:
                        gravity = Gravity.CENTER;
                        break;
                }
                editText.setGravity(gravity | Gravity.CENTER_VERTICAL);
            } else {
                editText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            }
            CaptionTag tag;
            String sampleText = slot.sampleText;
            // For an unedited caption, the sample text is stripped when other text surrounds it.
            // For example, sample "Your text" and input "Your textA" becomes "A" with the caret at
            // 1. The return skips the rest because setText re-enters this method with the new
            // text.
            if (caption.isLocalEdited() == false && s.toString().contains(sampleText) && s.toString().equals(sampleText) == false) {
                editText.setText(s.toString().replace(sampleText, ""));
                editText.setSelection(s.toString().replace(sampleText, "").length());
                return;
            }
            caption.json.optString("color");
            String currentText = s.toString();
            // Any text that differs from the saved caption marks the caption edited and pending;
            // matching the saved text does not clear a pending edit.
            if (s.toString().equals(savedJournal.getCaption().getText()) == false) {
                try {
                    caption.json.put("is_local_edited", true);
                    editPending = true;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (TextUtils.isEmpty(s.toString()) == false) {
                tag = this.tag;
                tag.valid = false;
                tag.text = "";
                tag.displayText = "";
                String displayText = "";
                JournalTextEditFragment that = JournalTextEditFragment.this;
                BaseTemplateSlot localSlot = this.slot;
                JournalCaption localCaption = this.caption;
                String fittedText = null;
                String remainingText = null;
                TextFitter.FitResult result = null;

                // A missing slot, caption or text only logs, so result stays null and the tag
                // keeps its reset values.
                if (localSlot == null || localCaption == null || currentText == null) {
                    Logger.e(TAG, "refreshCaptionFontSize--->slot==null || caption==null || editText==null!");
                } else {
                    if (that.captionMeasurer == null) {
                        that.captionMeasurer = new TextFitter();
                    }
                    // A stored base width of 0 means none is saved, so the fragment's own size is
                    // used with scale 1. Otherwise the font size is scaled by the ratio: stored
                    // 1000 and baseWidth 750 give 0.75.
                    int orientationBaseWidth = AppPreferences.instance().getInt("journal_base_width", 0);
                    int orientationBaseHeight = AppPreferences.instance().getInt("journal_base_height", 0);
                    float widthScale;
                    if (orientationBaseWidth == 0) {
                        orientationBaseWidth = that.baseWidth;
                        widthScale = 1.0f;
                    } else {
                        widthScale = (float) that.baseWidth / (float) orientationBaseWidth;
                    }

                    if (orientationBaseHeight == 0) {
                        orientationBaseHeight = that.baseHeight;
                    }

                    TextFitter textFitter = that.captionMeasurer;
                    textFitter.slotKey = localSlot.name;
                    textFitter.text = currentText;
                    // Fit bounds are the base size multiplied by the slot's width and height; a
                    // base width of 1000 and slot.width 0.8 give an 800-wide box.
                    textFitter.bounds = new RectF(0, 0,
                        (float)orientationBaseWidth * localSlot.width,
                        (float)orientationBaseHeight * localSlot.height);
                    textFitter.style = localSlot;

                    result = that.captionMeasurer.fitText();
                    if (Float.compare(widthScale, 1.0f) != 0) {
                        result.fontSize *= widthScale;
                    }
                }

                if (result != null) {
                    fittedText = result.text;
                }

                // If the fitter yields no text, the tag keeps valid false with empty strings, so
                // the whole caption gets the overflow colour and Done shows the too-long dialog.
                if (!TextUtils.isEmpty(fittedText)) {
                    if (!currentText.equals(fittedText)) {
                        // Overflow is the suffix after the fitted prefix; "Happy birthday" fitted
                        // as "Happy birth" leaves "day".
                        remainingText = currentText.substring(fittedText.length());
                        tag.valid = remainingText.length() > 0 ? false : true;

                        // Tests whether the last fitted char and the first overflowing char
                        // together form an emoji.
                        char firstChar = remainingText.charAt(0);

                        char[] characters = new char[2];
                        characters[0] = fittedText.charAt(fittedText.length() - 1);
                        characters[1] = firstChar;

                        String emojiCandidateString = String.valueOf(characters);
                        boolean containsEmoji = EmojiUtils.isEmojiString(emojiCandidateString);
                        tag.text = remainingText;
                        // When they do, that char is removed from the overflow, passed with the
                        // fitted text to h_2.n to build displayText, and validity is recomputed
                        // from the shorter overflow.
                        if (containsEmoji) {
                            displayText = h_2.n(fittedText, firstChar);
                            remainingText = remainingText.substring(1);
                            tag.text = remainingText;
                            tag.valid = remainingText.length() <= 0;
                        } else {
                            displayText = fittedText;
                        }

                        tag.displayText = displayText;
                    } else {
                        // The whole text fits, so displayText is the full text and there is no
                        // overflow.
                        tag.valid = true;
                        tag.displayText = currentText;
                    }
                }
                editText.setTag(tag);
            } else {
                // Empty text is always valid, with nothing displayed and nothing overflowing.
                tag = this.tag;
                tag.valid = true;
                tag.displayText = "";
                tag.text = "";
                editText.setTag(tag);
            }
            // Once spans are cached, every ForegroundColorSpan is removed before recolouring, so
            // repeated edits do not stack spans.
            if (colorSpans[0][0] != null) {
                ForegroundColorSpan[] spans = s.getSpans(0, s.length(),
                    ForegroundColorSpan.class);
                for (ForegroundColorSpan span : spans) {
                    s.removeSpan(span);
                }
            }
            if (colorSpans[0][1] != null) {
                ForegroundColorSpan[] spans = s.getSpans(0, s.length(),
                    ForegroundColorSpan.class);
                for (ForegroundColorSpan span : spans) {
                    s.removeSpan(span);
                }
            }

            ForegroundColorSpan[] foreGroundColorSpans = colorSpans[0];
            // The black span is created on first use and replaced only if its colour is not black.
            if(foreGroundColorSpans[0] == null){
                foreGroundColorSpans[0] = new ForegroundColorSpan(Color.BLACK);
            }else if(foreGroundColorSpans[0].getForegroundColor() != Color.BLACK){
                ForegroundColorSpan[] spans = s.getSpans(0, s.length(),
                    ForegroundColorSpan.class);
                for (ForegroundColorSpan span : spans) {
                    s.removeSpan(span);
                }
                colorSpans[0][0] = new ForegroundColorSpan(Color.BLACK);
            }
            // The fitting part is coloured black.
            s.setSpan(colorSpans[0][0], 0, tag.displayText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // A fitting caption needs no overflow colour.
            if (tag.valid) {
                return;
            }

            // the overflowing part gets the invalid caption colour
            ForegroundColorSpan[] foreNormalColorSpans = colorSpans[0];
            // The overflow span is created once from the invalid_caption_color resource and reused
            // afterwards.
            if(foreNormalColorSpans[1] == null){
                foreNormalColorSpans[1] = new ForegroundColorSpan(
                    getResources().getColor(R.color.invalid_caption_color));
            }
            // Everything after displayText gets the overflow colour; with "Happy birthday" and
            // displayText "Happy birth", 0 to 11 is black and 11 to 14 is coloured.
            s.setSpan(colorSpans[0][1], tag.displayText.length(), s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
