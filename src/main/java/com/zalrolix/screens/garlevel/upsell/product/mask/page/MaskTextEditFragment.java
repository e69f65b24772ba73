/*
 * Edits the caption of a mask template's first text slot, with a live preview in a square photo
 * area and a style menu for color, font and alignment. onCreateView inflates the screen and posts
 * a setup step that sizes the photo area, binds the mask view to the current mask item, binds the
 * caption editor, opens the keyboard, builds the menu and turns the activity's save button into a
 * Done button. While the user types, CaptionTextWatcher fits the text to the slot, records the
 * kept text and its validity in a CaptionState, colors the overflow and moves the caption view
 * inside the slot. The menu callbacks write the chosen color, font and alignment into the mask
 * view and into that same state. onDoneClicked reads the state through the EditText's tag and, if
 * the text fits, copies it into the caption model and returns to the template screen.
 */
package com.zalrolix.screens.garlevel.upsell.product.mask.page;

import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.activity.h_2;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import app.autofit.TextFitter;
import app.caption2.CaptionPresenter;
import app.garlevel.clicks.MultiEventHandler;
import app.garlevel.clicks.ResultMapFunction;
import app.colors.ColorUtils;
import app.colors.EmojiUtils;
import app.orderconfirm.DialogButtonClickListener;
import app.display.ScreenUtils;
import app.font2.FontConfig;
import app.upsell3.DealsExcludeFilter;
import app.upsell3.FontLoader;
import app.mask.MaskManager;
import masktext.CaptionClickListener;
import masktext.CaptionEditorActionListener;
import masktext.CaptionTouchListener;
import android.view.ViewTreeObserver;
import app.photos2.MaskDialogColorListener;
import app.template.BackgroundOption;
import app.template.MaskTemplate;
import app.template.TemplateRegistry;
import app.template.TextSlot;

import com.zalrolix.fpuk.R;
import com.zalrolix.screens.MDBaseEditTextFragment;
import com.zalrolix.screens.garlevel.upsell.base.basetemplate.MDBaseCaption;
import com.zalrolix.screens.garlevel.upsell.base.basetemplate.MDMultiBaseCaption;
import com.zalrolix.screens.garlevel.upsell.menu.alrolio.WDAlroLioManager;
import com.zalrolix.screens.garlevel.upsell.page.MDUpsellTemplateActivity;
import com.zalrolix.screens.garlevel.upsell.product.mask.model.MaskCaption;
import com.zalrolix.screens.garlevel.upsell.product.mask.model.MaskItem;
import com.zalrolix.screens.garlevel.upsell.product.mask.view.McMaskView;
import com.zalrolix.views.MDTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONException;

public class MaskTextEditFragment extends MDBaseEditTextFragment {
    public String       templateId;
    public MaskItem     maskItem;
    public EditText     captionEditText;
    public WDAlroLioManager alroLioManager;
    public CaptionTextWatcher   textWatcher;
    public FrameLayout  frontLayout;
    public LinearLayout textCaptionLayout;
    public McMaskView   maskView;
    public ScrollView   scrollCard;
    public View         fragmentView;
    public ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;
    public Button       doneButton;
    /**
     * Pixel offset of the first text slot within frontLayout, recomputed by computeCaptionOffset
     * on every global layout pass.
     */
    public int          captionOffsetY              = 0;     // first textslot
    /**
     * Never set in this class; other code may use it.
     */
    public boolean      captionChanged              = false;
    public int          menuTab                     = 0;
    public static final int DEFAULT_INT              = 0;

    /**
     * Static so the layout listener lambdas can call it with the fragment. The first slot's y is
     * scaled by frontLayout's current height, so if y is 0.25 and the height is 800 the offset
     * becomes 200. Any exception, including a null template, is caught and printed, and the
     * previous offset is kept.
     */
    public static void computeCaptionOffset(MaskTextEditFragment fragment) {
        try {
            MaskTemplate template = TemplateRegistry.getMaskTemplate(fragment.templateId);
            ArrayList<TextSlot> textSlots = template.textSlots;
            if (textSlots != null && textSlots.size() > 0) {
                // A slot list that is null or empty leaves captionOffsetY as it was.
                fragment.captionOffsetY      = (int) (textSlots.get(0).y * fragment.frontLayout.getHeight()); // offset in photo area
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the EditText for the mask view's current caption: line mode, IME action, font,
     * starting text, selection, a fresh watcher and the input filter. Callers bind the mask view
     * first, because the caption is read from it. If there is no caption, the editor is left
     * cleared with no further setup.
     */
    public final void bindCaptionEditor() {
        captionEditText.setText("");
        captionEditText.setTextSize(20);
        MaskCaption maskCaption = maskView.getMaskCaption();
        if (maskCaption == null) return;
        final int gravity = MDBaseCaption.getGravity(maskCaption.getAlign(), maskCaption.getOrientation());
        captionEditText.setGravity(gravity);
        // The old watcher is detached before the setText calls below. Otherwise those calls would
        // run the fitting logic and move the preview, and watchers would pile up on each rebind.
        if (textWatcher != null) {
            captionEditText.removeTextChangedListener(textWatcher);
            textWatcher = null;
        }
        TextSlot         textSlot        = maskItem.getTemplate().getFirstTextSlot();

        // text height
        if (textSlot.isMultiLine()) {
            // Multi-line slots get a fixed 100dp box with the Next action. Single-line slots wrap
            // their content, scroll sideways and use Done, so the keyboard's action key differs by
            // slot type.
            captionEditText.setSingleLine(false);
            captionEditText.setHorizontallyScrolling(false);
            captionEditText.getLayoutParams().height = ScreenUtils.dipToPixels(100f);
            captionEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_NEXT);
            captionEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
                    | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        } else {
            captionEditText.setSingleLine();
            captionEditText.setHorizontallyScrolling(true);
            captionEditText.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            captionEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
            captionEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        }

        // text font
        FontConfig font = TemplateRegistry.getFont(maskCaption.getFontName());
        // With no registered font for the caption's name, only the typeface loaded from the slot's
        // face name is applied, and the size stays at the 20 set at the top.
        if (font == null) {
            final String fontName = textSlot.face;
            Typeface typeface = FontLoader.getInstance().getTypeface(fontName);
            captionEditText.setTypeface(typeface);
        } else {
            // The font's kerning value is used as the size in sp. Zero or a negative value falls
            // back to 20.
            int fontSize = font.kerning <= 0 ? 20 : font.kerning;
            captionEditText.setTextSize(fontSize);
            captionEditText.setTypeface(font.getTypeface());
        }

        // text
        if (!maskCaption.isPlaceholder() && TextUtils.isEmpty(maskCaption.getText())) {
            // A caption that isn't marked as a placeholder and has no text starts from the slot's
            // placeholder, so the user sees sample text to overwrite. Otherwise the saved caption
            // text is shown.
            captionEditText.setText(textSlot.placeholder);
        } else {
            captionEditText.setText(maskCaption.getText());
        }
        captionEditText.setTextColor(Color.BLACK);
        captionEditText.setOnTouchListener(new CaptionTouchListener(this));
        captionEditText.setOnEditorActionListener(new CaptionEditorActionListener(this));

        // set selection
        final String placeholder = textSlot.placeholder;
        // When the shown text equals the placeholder, all of it is selected so the first keystroke
        // replaces it. In every other case the caret goes to the end.
        if (!maskCaption.isPlaceholder() &&
                ((maskCaption.getText() != null && maskCaption.getText().equals(placeholder)) ||
                (captionEditText.getText() != null && placeholder.equals(captionEditText.getText() + "")))) {
            captionEditText.selectAll();
        } else {
            captionEditText.setSelection(captionEditText.getText().length());
        }

        // The watcher is created after the text is set, so its state starts from the text shown
        // and the setText calls above are not processed. Its state object is then stored as the
        // EditText's tag, so onDoneClicked sees each later change the watcher makes to it.
        textWatcher = new CaptionTextWatcher(captionEditText, maskCaption, textSlot);
        captionEditText.addTextChangedListener(textWatcher);

        // setFilters replaces any filters already on the EditText. The font family is null when
        // the caption's font isn't registered.
        DealsExcludeFilter filter = new DealsExcludeFilter(font != null ? font.fontFamily : null);
        captionEditText.setFilters(new InputFilter[]{filter});

        // set initial tag (the initial state of the text box)
        captionEditText.setTag(textWatcher.state);
    }

    /**
     * Acts on the state that afterTextChanged last wrote. An invalid state only shows the "too
     * long" dialog and keeps the user on this screen with nothing saved.
     */
    public final void onDoneClicked() {
        CaptionState state = (CaptionState) captionEditText.getTag();
        boolean captionTooLong  = false;
        if (state != null && state.valid == false) {
            captionTooLong = true;
            AlertDialog dialog = new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.TITLE_CAPTION_TOO_LONG)
                    .setMessage(R.string.TXT_MSG_CAPTION_TOO_LONG)
                    .setPositiveButton(R.string.TXT_OK, new DialogButtonClickListener(11)).create();
            dialog.setOnShowListener(new MaskDialogColorListener(this, dialog, 3));
            dialog.show();
        }
        if (!captionTooLong) {
            // Reaching here means the text fits; the item is marked ready before its caption is
            // updated.
            ScreenUtils.hideSoftKeyboard(getContext(), this.getView());
            maskItem.ready = true;
            // update the caption
            try {
                // Color, font and alignment are copied only when the menu set them in the state.
                // Unset values leave the caption's existing style as it was.
                CaptionState editTextState = (CaptionState) captionEditText.getTag();
                MaskCaption maskCaption = maskView.getMaskCaption();
                if (maskCaption != null && editTextState != null) {
                    // The caption's JSON is flagged as edited locally and the alignment is written
                    // straight into its "align" key, while text, color and font go through
                    // setters.
                    maskCaption.json.put("is_local_edited", true);
                    maskCaption.setText(editTextState.text);
                    if (!TextUtils.isEmpty(editTextState.alignment)) {
                        String oldAlignment = editTextState.alignment;
                        maskCaption.json.put("align", oldAlignment);
                    }
                    if (!TextUtils.isEmpty(editTextState.colorHex)) {
                        maskCaption.setColorHex(editTextState.colorHex);
                    }
                    if (editTextState.font != null) {
                        maskCaption.setFontFamily(editTextState.font.fontFamily);
                        maskCaption.setFontPath(editTextState.font.fontPath);
                    }
                    maskItem.setCaption(maskCaption);
                }
            } catch (JSONException e) {
                // A JSON failure is printed, but the menu is still dismissed and the template
                // still shown below, so the user leaves this screen either way.
                e.printStackTrace();
            }

            // The cast assumes the fragment is hosted by MDUpsellTemplateActivity; any other host
            // throws a ClassCastException here.
            alroLioManager.dismiss(false);
            ((MDUpsellTemplateActivity) getActivity()).showTemplate(templateId);
        }
    }
    /**
     * Called on each show. An existing menu manager is dismissed and reused, and only the first
     * call builds one, so swatch colors are fixed at creation time.
     */
    public final void setupAlroLio() {
        if (alroLioManager != null) {
            alroLioManager.dismiss(false);
        }
        if (alroLioManager == null) {
            // Template colors are the default; a background option with a non-empty text color
            // list replaces them. For example, two hex strings give a two-entry swatch array in
            // the same order, each parsed by ColorUtils.
            int[] swatchColors = TemplateRegistry.getTemplateColors();
            MaskItem maskItem = MaskManager.getInstance().getCurrentMaskItem();
            BackgroundOption config = maskItem.backgroundOption;
            if (config != null && config.textColors != null && config.textColors.size() > 0) {
                ArrayList<String> textColors = config.textColors;
                swatchColors = new int[textColors.size()];
                for (int i = 0; i < textColors.size(); i++) {
                    String color = textColors.get(i);
                    int colorInt = ColorUtils.colorWithHexString(color);
                    swatchColors[i] = colorInt;
                }
            }
            // A null color list becomes an empty array, so the manager always gets an array.
            if (swatchColors == null) {
                swatchColors = new int[0];
            }
            alroLioManager = new WDAlroLioManager(getActivity(), swatchColors, new AlroLioCallbacks(), true, false);
        }
        // The delay is in milliseconds, as the setter's name states.
        alroLioManager.setTabAnimDelayMillis(50);

        // check if fonts are all ready
        List<FontConfig> fonts = TemplateRegistry.getFonts();

        // The menu gets the full registered font list at once, even if some fonts are still
        // loading.
        alroLioManager.primaryMenuView.setFontMenuFontList(TemplateRegistry.getFonts());
        alroLioManager.setLayoutChangedListener(new MultiEventHandler(this, 6));
        alroLioManager.show(getActivity(), false);

        // Fonts are mapped through ResultMapFunction to the list that allListedLoaded checks.
        List fontPaths = (List) fonts.stream().map(new ResultMapFunction(2)).collect(Collectors.toList());
        if (!FontLoader.getInstance().allListedLoaded(fontPaths)) {
            // The loader holds a single callback field, so this replaces any earlier one. When
            // loading completes, the font menu is refreshed only if the menu is still showing.
            // onDestroyView clears the field so the loader stops calling into this fragment.
            FontLoader.getInstance().callback = new FontLoader.FontLoadCallback() {
                @Override
                public final void onStarted() {
                }
                @Override
                public final void onFailed() {
                }

                @Override
                public final void onCompleted() {
                    if (alroLioManager != null && alroLioManager.isShowing()) {
                        alroLioManager.primaryMenuView.setFontMenuFontList(fonts);
                    }
                }
            };
        }
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The mask view is built in code rather than inflated, and is placed into
        // photo_view_layout later, once sizes are known.
        fragmentView = inflater.inflate(R.layout.md_fragment_upsell_mask_text, container, false);
        fragmentView.setBackgroundColor(Color.WHITE);
        frontLayout           = fragmentView.findViewById(R.id.front_layout);
        textCaptionLayout     = fragmentView.findViewById(R.id.text_caption_layout);
        captionEditText       = fragmentView.findViewById(R.id.text_caption);
        scrollCard            = fragmentView.findViewById(R.id.scroll_card);
        maskView              = new McMaskView(getActivity(), null);

        // Deferred with post so the width and height of frontLayout are read after the current
        // message, once layout has had a chance to run; before layout they are 0.
        frontLayout.post(new Runnable() {
            @Override
            public final void run() {
                View frontView = frontLayout;
                maskView.isSlotMode = true;
                RelativeLayout photo_view_layout = frontView.findViewById(R.id.photo_view_layout);
                int layoutWidth = frontView.getWidth();
                int layoutHeight = frontView.getHeight();
                FrameLayout.LayoutParams params  = (FrameLayout.LayoutParams)photo_view_layout.getLayoutParams();
                params.gravity = Gravity.CENTER;
                // The photo area becomes a centered square whose side is the smaller dimension.
                // For example, a 1080x1400 frame gives a 1080x1080 area, and the mask view is
                // given the same size.
                params.height = params.width  = Math.min(layoutHeight, layoutWidth); // now the photo area is square
                MaskTemplate maskTemplate = TemplateRegistry.getMaskTemplate(templateId);
                // With no template the mask view isn't added or bound, but the caption editor is
                // still bound below.
                if (maskTemplate != null) {
                    photo_view_layout.removeAllViews();
                    maskView.width = params.width;
                    maskView.height = params.height;
                    photo_view_layout.addView(maskView);
                    if (maskView != null) {
                        MaskTemplate template = TemplateRegistry.getMaskTemplate(templateId);
                        maskView.bindTemplate(template.maskType, MaskManager.getInstance().getCurrentMaskItem(), template);
                    }
                }
                // Runs after bindTemplate so that getMaskCaption reflects the current mask item.
                bindCaptionEditor();

                // pop up keyboard
                captionEditText.setFocusable(true);
                // setFocusable and requestFocus come first so the soft keyboard has a focused
                // EditText to attach to.
                captionEditText.requestFocus();
                ScreenUtils.showSoftKeyboard(getActivity(), captionEditText);
                // Kept in a field so onHiddenChanged and release can remove this exact listener.
                // It recomputes the caption offset on every layout pass.
                globalLayoutListener = () -> computeCaptionOffset(MaskTextEditFragment.this);
                fragmentView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);

                // menu adapter
                setupAlroLio();

                // add button
                doneButton = ((MDUpsellTemplateActivity) getActivity()).saveButton;
                // The activity's shared save button is relabelled and wired to this fragment
                // through CaptionClickListener.
                doneButton.setText(R.string.TXT_DONE);
                doneButton.setOnClickListener(new CaptionClickListener(MaskTextEditFragment.this));

                // add done button
                ((MDUpsellTemplateActivity) getActivity()).onUpsellResult(true);
                // The button is made visible only after it is relabelled and wired.
                doneButton.setVisibility(View.VISIBLE);
            }
        });
        return fragmentView;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Clears the shared font-load callback, which refers to this fragment's menu manager.
        FontLoader.getInstance().callback = null;
    }

    @Override
    public final void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // On show, the mask view and caption editor are rebound because the current mask item may
        // have changed while hidden. On hide, the watcher is detached so text changes no longer
        // drive the preview. Any exception, such as a null template, is printed and the rest of
        // the step is skipped.
        try {
            if (!hidden) {
                // update mask view and caption
                if (maskView != null) {
                    MaskTemplate template = TemplateRegistry.getMaskTemplate(templateId);
                    maskView.bindTemplate(template.maskType, MaskManager.getInstance().getCurrentMaskItem(), template);
                }
                bindCaptionEditor();
                // pop up keyboard
                new Handler().post(new Runnable() {
                    @Override
                    public final void run() {
                        // Posted through a Handler on the current thread's looper, so focus,
                        // keyboard, layout listener and menu are set up after this callback
                        // returns.
                        captionEditText.setFocusable(true);
                        captionEditText.requestFocus();
                        ScreenUtils.showSoftKeyboard(getActivity(), captionEditText);

                        // The previous listener is removed before a new one is added, so only one
                        // offset listener stays registered.
                        if (globalLayoutListener != null) {
                            fragmentView.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
                        }
                        globalLayoutListener = () -> computeCaptionOffset(MaskTextEditFragment.this);
                        fragmentView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);

                        // add menu
                        setupAlroLio();

                        // show button
                        doneButton.setVisibility(View.VISIBLE);
                    }
                });
            } else {
                // Without this, programmatic text changes while hidden would keep refitting and
                // moving the caption view.
                if (textWatcher != null) {
                    captionEditText.removeTextChangedListener(textWatcher);
                    textWatcher = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void release() {
        // Expects onCreateView to have run, since fragmentView is used without a null check.
        fragmentView.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
        if (textWatcher != null && captionEditText != null) {
            captionEditText.removeTextChangedListener(textWatcher);
            textWatcher = null;
        }
    }

    /**
     * Handles each edit: strips the placeholder once, fits the text to the first slot, writes the
     * kept text and validity into state, colors any overflow, and moves the caption view within
     * its slot in the mask view.
     */
    public final class CaptionTextWatcher implements TextWatcher {
        public EditText           	 editText;
        /**
         * Shared with the EditText's tag and with the menu callbacks, which record their color,
         * font and alignment here.
         */
        public CaptionState         state = new CaptionState();
        public ForegroundColorSpan  textColorSpan;
        public ForegroundColorSpan  invalidColorSpan;
        public MaskCaption    caption;
        public TextSlot       captionItem;
        /**
         * Placeholder stripping happens at most once per watcher; a new watcher is made on each
         * bind.
         */
        public boolean              hasTrimmed      = false;
        public CaptionTextWatcher(EditText editText, MaskCaption caption, TextSlot captionItem) {
            this.editText   = editText;
            this.caption    = caption;
            this.captionItem = captionItem;
            // Seeded with the text already shown, so state.text matches the editor before the
            // first edit.
            state.text      = editText.getText().toString();
        }

        @Override
        public final void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public final void afterTextChanged(Editable editable) {
            String textString = editable.toString();
            final String placeholder = captionItem.placeholder;
            // Typing next to an unselected placeholder removes it. For example, with placeholder
            // "Your text" and a caret at the end, typing "X" gives "Your textX", which becomes
            // "X". Text exactly equal to the placeholder is kept.
            if (!caption.isPlaceholder() && !TextUtils.isEmpty(placeholder) && editable.toString().contains(placeholder) &&
                    !editable.toString().equals(placeholder) && !hasTrimmed) { // when all text is placeholder, don't trim it
                textString = editable.toString().replace(placeholder, "");
                // The watcher is detached while the text is replaced, so this setText does not
                // call afterTextChanged again.
                editText.removeTextChangedListener(this);
                editText.setText(textString);
                // setText replaces the buffer, so editable is reread to have the spans below land
                // on the new text.
                editable   = editText.getText();
                editText.setSelection(textString.length());
                editText.addTextChangedListener(this);
                hasTrimmed = true;
            }
            caption.getColorHex();
            TextFitter.FitResult fitResult = null;
            String fittedText = null;
            if (!TextUtils.isEmpty(editable.toString())) {
                // check text length later
                state.valid   = true;
                // Cleared first. If neither a character limit nor a fit result yields text, state
                // keeps this empty text with valid true.
                state.text    = "";

                // update text layout
                int    maxLimit  = maskItem.getTemplate().getFirstTextSlot().maxCount;
                if (maskView.getCaptionView() != null) {
                    // Font order: the one chosen in the menu, then the caption's font, then the
                    // slot's face name.
                    FontConfig font = state.font;
                    if (font == null) {
                        font = TemplateRegistry.getFont(caption.getFontName());
                    }
                    if (font == null) {
                        font = TemplateRegistry.getFont(captionItem.face);
                    }
                    // The fitter's result supplies the kept text, font size, line ends, width,
                    // line count and overflow flag, which are used below.
                    fitResult = maskView.getCaptionView().buildTextLayout(caption, textString, font, true);
                }
                if (maxLimit != -1) {
                    // For example, with maxCount 10 and 13 typed characters, the first 10 are kept
                    // and the remaining 3 make the state invalid.
                    fittedText = textString.length() > maxLimit ? textString.substring(0, maxLimit) : textString;
                } else if (fitResult != null) {
                    fittedText = fitResult.text;
                }
                if (!TextUtils.isEmpty(fittedText)) {
                    if (!textString.equals(fittedText)) { // filtered some chars
                        // Any cut-off remainder makes the state invalid, and the remainder is
                        // later shown in the invalid color.
                        String remainedChars    = textString.substring(fittedText.length());
                        state.valid             = remainedChars.length() <= 0;
                        // The last kept char and first removed char are tested together as an
                        // emoji. When they form one, fittedText is replaced by the h_2.n result
                        // and one char is dropped from the remainder. If that empties the
                        // remainder, the state turns valid again.
                        char lastChar           = fittedText.charAt(fittedText.length() - 1);
                        char firstRemainedChar  = remainedChars.charAt(0);
                        String preuncutFormat = String.valueOf(new char[]{lastChar, firstRemainedChar});
                        if (EmojiUtils.isEmojiString(preuncutFormat)) {
                            fittedText          = h_2.n(fittedText, firstRemainedChar);
                            remainedChars = remainedChars.substring(1);
                            state.valid = remainedChars.length() <= 0;
                        }
                        // Only the kept part is stored, so that is what gets drawn and saved on
                        // Done.
                        state.text          = fittedText;
                    } else {
                        // Text that isn't cut can still be invalid when a multi-line slot
                        // overflows its height according to the fitter.
                        if (captionItem.isMultiLine() && fitResult.overflow) {
                            state.valid = false;
                        } else {
                            state.valid = true;
                        }
                        state.text      = textString;
                    }
                }
            } else {
                state.valid   = true;
                state.text    = "";
            }
            // Whenever either span already exists, every foreground color span is removed from the
            // buffer before new ones are set, so colors don't stack across edits.
            if (textColorSpan != null) {
                ForegroundColorSpan[] spans = editable.getSpans(0, editable.length(), ForegroundColorSpan.class);
                for (ForegroundColorSpan span : spans) {
                    editable.removeSpan(span);
                }
            }
            if (invalidColorSpan != null) {
                ForegroundColorSpan[] spans = editable.getSpans(0, editable.length(), ForegroundColorSpan.class);
                for (ForegroundColorSpan span : spans) {
                    editable.removeSpan(span);
                }
            }
            // The black span is created once and reused. It is recreated only if its color is no
            // longer black.
            if (textColorSpan == null) {
                textColorSpan = new ForegroundColorSpan(Color.BLACK);
            } else {
                if (textColorSpan.getForegroundColor() != Color.BLACK) {
                    ForegroundColorSpan[] spans = editable.getSpans(0, editable.length(), ForegroundColorSpan.class);
                    for (ForegroundColorSpan span : spans) {
                        editable.removeSpan(span);
                    }
                    textColorSpan = new ForegroundColorSpan(Color.BLACK);
                }
            }
            // Black covers the kept prefix. Any characters after it get the invalid color next.
            editable.setSpan(textColorSpan, 0, state.text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (!state.valid) {
                if (invalidColorSpan == null) {
                    invalidColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.invalid_caption_color));
                }
                editable.setSpan(invalidColorSpan, state.text.length(), editable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The EditText's parent background also signals the state: the invalid color when
                // the text doesn't fit, the light button color otherwise.
                View parent = (View) editText.getParent();
                parent.setBackgroundResource(R.color.invalid_caption_color);
            } else {
                View parent = (View) editText.getParent();
                parent.setBackgroundResource(R.color.button_light_color);
            }

            // notify the back texture should update
            String captionText = state.text;
            // The preview update below runs only when the mask view has a caption view.
            MDTextView textView = maskView.captionView;
            if (textView != null) {
                if (fitResult != null) {
                    // The fitted size is in pixels, and a size of zero or less leaves the caption
                    // view's size unchanged.
                    float textSize = fitResult.fontSize;
                    if (textSize > 0.0F) {
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                    }
                }
                if (fitResult != null) {
                    // Line ends go to both the view and the caption model so the drawn and saved
                    // layouts break at the same places.
                    maskView.captionView.setLineBreaks(fitResult.lineEnds);
                    maskView.maskCaption.setLineBreaks(fitResult.lineEnds);
                }
                maskView.captionView.setText(captionText);
                MaskCaption slotCaption = maskView.maskCaption;
                // Repositioning needs the slot's rectangle. minX and maxX are the slot edges inset
                // by the caption's horizontal padding.
                if (slotCaption != null && slotCaption.slotRect != null) {
                    float padding = slotCaption.getHorizontalPadding();
                    float textWidth;
                    if (fitResult != null) {
                        textWidth = fitResult.width;
                    } else {
                        textWidth = 0.0F;
                    }
                    // Centering applies only with a fit result and a center alignment.
                    boolean centered = fitResult != null && maskView.maskCaption.getHorizontalAlignment() == MDBaseCaption.BaseCaptionAlign.CENTER;
                    MDMultiBaseCaption multiCaption = maskView.maskCaption;
                    RectF slotRect = multiCaption.slotRect;
                    float minX = slotRect.left + padding;
                    float maxX = slotRect.right - padding;
                    RectF textRect = multiCaption.textRect;
                    boolean centerText = false;
                    // A multi-line slot centers only when the text fills the padded width. A
                    // single-line slot follows the alignment check above.
                    if (maskView.captionSlot.isMultiLine()) {
                        if (textWidth >= maskView.maskCaption.slotRect.width() - padding * 2.0F) {
                            centerText = true;
                        }
                    } else {
                        centerText = centered;
                    }
                    // horizontal placement of the text box inside the slot
                    horizontal: {
                        if (centerText) {
                            // For example, with slot width 300, padding 10 and text width 200, the
                            // inset is (300-200)/2-10 = 40. The text box then runs from slot left
                            // +50 to +250, centered in the slot. A negative inset is clamped to 0.
                            float inset = (maskView.maskCaption.slotRect.width() - textWidth) / 2.0F - padding;
                            if (inset < 0.0F) {
                                inset = 0.0F;
                            }
                            float maxRight = maxX - inset;
                            textRect.left = minX + inset;
                            textRect.right = Math.min(textRect.left + textWidth, maxRight);
                            maskView.maskCaption.setTextRect(textRect, true);
                            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) maskView.captionView.getLayoutParams();
                            layoutParams.width = maskView.maskCaption.getTextViewSize().x;
                            layoutParams.leftMargin = maskView.maskCaption.getTextViewOrigin().x;
                            maskView.captionView.setLayoutParams(layoutParams);
                        } else {
                            // Not centered: the box is measured from the caption's text start.
                            // overflowX is how far its right edge would pass maxX.
                            float textRight = maskView.maskCaption.getTextStart().x + textWidth;
                            float overflowX = textRight - maxX;
                            float centerX = textRect.centerX();
                            if (overflowX > 0.0F) {
                                // If there is less room to the left of the start than the
                                // overflow, the box fills the whole padded width. Otherwise it
                                // keeps its center, its right edge is capped at maxX, and it is
                                // shifted left by the text width.
                                if (maskView.maskCaption.getTextStart().x - minX < overflowX) {
                                    textRect.left = minX;
                                    textRect.right = maxX;
                                } else {
                                    textRect.right = Math.min(textWidth / 2.0F + centerX, maxX);
                                    textRect.left = textRect.right - textWidth;
                                }
                            } else {
                                // When the left edge already equals the computed right edge, the
                                // labelled break skips the rest of this block, leaving the
                                // rectangle and layout params unchanged.
                                if (textRect.left == textRight) {
                                    break horizontal;
                                }
                                // Empty text still gets a 40 px wide box, so the caption view
                                // doesn't collapse.
                                if (textWidth == 0.0F) {
                                    textWidth = 40.0F;
                                }
                                // The box keeps its current center but never starts left of minX.
                                // For example, center 150, width 100 and minX 10 give 100 to 200.
                                textRect.left = Math.max(centerX - textWidth / 2.0F, minX);
                                textRect.right = textRect.left + textWidth;
                            }
                            // The updated rectangle goes to the caption model, and the view's
                            // width and left margin are then taken back from the model.
                            maskView.maskCaption.setTextRect(textRect, true);
                            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) maskView.captionView.getLayoutParams();
                            layoutParams.width = maskView.maskCaption.getTextViewSize().x;
                            layoutParams.leftMargin = maskView.maskCaption.getTextViewOrigin().x;
                            maskView.captionView.setLayoutParams(layoutParams);
                        }
                    }
                    // vertical placement of the text box inside the slot
                    if (!maskView.captionView.fixHeightSlot && fitResult != null) {
                        // Vertical placement needs a fit result for the line count and overflow,
                        // and is skipped for slots whose height is fixed.
                        int lineCount = fitResult.lineCount;
                        boolean overflowed = fitResult.overflow;
                        float lineHeight = maskView.maskCaption.getLineHeight();
                        // Example: 3 lines of height 20 with a combined line space of 0.2 add 0.2
                        // * 20 * 2 = 8 px between lines. With paddingBase 10 and topSpacing 0.5,
                        // the height becomes 60 + 10 + 8 = 78.
                        float lineSpacing = (maskView.captionView.getFontLineSpace() + maskView.captionSlot.lineSpacing) * lineHeight * (lineCount - 1);
                        float textHeight = lineCount * lineHeight + maskView.maskCaption.getPaddingBase() * maskView.captionSlot.topSpacing * 2.0F + lineSpacing;
                        float textBottom = maskView.maskCaption.getTextStart().y + textHeight;
                        MDMultiBaseCaption heightCaption = maskView.maskCaption;
                        float overflowY = textBottom - heightCaption.slotRect.bottom;
                        RectF heightRect = heightCaption.textRect;
                        // The box is left alone only when it is already tall enough and the fitter
                        // reported overflow. Otherwise it is placed like the horizontal case.
                        if (!(heightRect.height() >= textHeight) || !overflowed) {
                            float centerY = heightRect.centerY();
                            // When the text bottom passes the slot bottom and there is less room
                            // above the start than the overflow, the box fills the slot height.
                            // Otherwise it keeps its center with the bottom capped at the slot.
                            if (overflowY > 0.0F) {
                                float startY = maskView.maskCaption.getTextStart().y;
                                RectF bounds = maskView.maskCaption.slotRect;
                                float top = bounds.top;
                                if (startY - top < overflowY) {
                                    heightRect.top = top;
                                    heightRect.bottom = bounds.bottom;
                                } else {
                                    heightRect.bottom = Math.min(textHeight / 2.0F + centerY, bounds.bottom);
                                    heightRect.top = heightRect.bottom - textHeight;
                                }
                            } else {
                                // With no overflow, the box is centered on its current center but
                                // never starts above the slot top.
                                heightRect.top = Math.max(centerY - textHeight / 2.0F, maskView.maskCaption.slotRect.top);
                                heightRect.bottom = heightRect.top + textHeight;
                            }
                            maskView.maskCaption.setTextRect(heightRect, true);
                            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) maskView.captionView.getLayoutParams();
                            layoutParams.height = maskView.maskCaption.getTextViewSize().y;
                            layoutParams.topMargin = maskView.maskCaption.getTextViewOrigin().y;
                            maskView.captionView.setLayoutParams(layoutParams);
                        }
                    }
                    try {
                        // Marks the caption's JSON to show its text rectangle was recomputed from
                        // the edit. A JSON failure is only printed.
                        maskView.maskCaption.json.put("is_text_slot_recalculated", true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    //----- CaptionState -----
    public static final class CaptionState {
        /**
         * Only afterTextChanged sets valid and text, and onDoneClicked refuses to save while valid
         * is false. colorHex, font and alignment stay null until the menu sets them, and null or
         * empty values leave the caption's own style on Done.
         */
        public boolean         valid       = true;
        public String          text        = "";
        public String          colorHex;
        public FontConfig      font;
        public String          alignment;
    }

    //----- CaptionPresenter -----
    public final class AlroLioCallbacks implements CaptionPresenter {
        /**
         * Reports the color for the menu, trying in turn the first caption's color, the background
         * option's default text color, and the slot's text color converted to hex.
         */
        @Override
        public final String getTitle() {
            MaskCaption caption = maskItem.getFirstCaption();
            String colorHex = caption.getColorHex();
            if (!TextUtils.isEmpty(colorHex)) {
                return colorHex;
            }
            BackgroundOption config = maskItem.backgroundOption;
            if (config != null && !TextUtils.isEmpty(config.defaultTextColor)) {
                return config.defaultTextColor;
            }
            return ColorUtils.hexStringForColor(maskItem.getTemplate().getFirstTextSlot().textColor);
        }

        @Override
        public final void setTitle2(String title) {
            // The chosen color shows at once in the mask view and is saved to the caption only on
            // Done.
            maskView.setCaptionColor(title);
            if (textWatcher != null) {
                textWatcher.state.colorHex = title;
            }
        }

        @Override
        public final void refresh() {

        }

        @Override
        public final void show2() {

        }

        @Override
        public final FontConfig getModel() {
            // Returns null when the caption's font name isn't registered.
            MaskCaption caption = maskItem.getFirstCaption();
            return TemplateRegistry.getFont(caption.getFontName());
        }

        @Override
        public final void setModel(FontConfig font) {
            // state.font is set before the text is reassigned, so the watcher fired by that
            // setText refits the text with the new font. Empty text is not reassigned, so nothing
            // refits.
            maskView.setCaptionFont(font);
            captionEditText.setTypeface(font.getTypeface());
            // Same size rule as bindCaptionEditor: the kerning value in sp, or 20 when it is zero
            // or negative.
            int fontSize = font.kerning <= 0 ? 20 : font.kerning;
            captionEditText.setTextSize(fontSize);
            if (textWatcher != null) {
                textWatcher.state.font = font;
            }
            CharSequence s = captionEditText.getText();
            if (!TextUtils.isEmpty(s)) {
                captionEditText.setText(captionEditText.getText());
                captionEditText.setSelection(s.length());
            }
        }

        @Override
        public final MDBaseCaption.BaseCaptionAlign getStyle() {
            MaskCaption caption = maskItem.getFirstCaption();
            return caption.getAlign();
        }

        @Override
        public final void setStyle(MDBaseCaption.BaseCaptionAlign style) {
            // The editor's gravity follows the new alignment using the caption's orientation. The
            // alignment value is kept in the state for onDoneClicked.
            maskView.setCaptionAlign(style);
            captionEditText.setGravity(MDBaseCaption.getGravity(style, maskView.getMaskCaption().getOrientation()));
            if (textWatcher != null) {
                textWatcher.state.alignment = style.value;
            }
        }

        @Override
        public final void reset() {
            // Only hides the soft keyboard for this fragment's view.
            ScreenUtils.hideSoftKeyboard(getContext(), getView());
        }

        @Override
        public final void hide() {
            // Reopens the keyboard for the focused view, and is skipped once the fragment is
            // detached from its activity.
            if (getActivity() != null)
                ScreenUtils.showSoftKeyboard(getActivity(), getActivity().getCurrentFocus());
        }
    }
}
