/*
 * Runs the screen for editing a card caption, with a MDTextEditActivityFragment from the layout
 * holding both the views and the editing state in public fields that this activity writes
 * directly. onCreate passes the fragment the template id from the intent and builds its font-size
 * list, adding the template's own size if the list lacks it. Then, if the cart has an item for the
 * template, it loads that item's text, size and colors into the fragment before attaching the
 * input filter and listeners. The back key and the toolbar home button both go through
 * onBackPressed, which either shows an unsaved-changes dialog or sets the fragment's finish flag
 * and calls finishIfDone.
 */
package com.zalrolix.screens.garlevel.upsell.sylenia.editor;

import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import com.zalrolix.fpuk.R;
import com.zalrolix.screens.MDActivity;
import com.zalrolix.screens.garlevel.upsell.sylenia.model.MDSyleNiaCart;
import com.zalrolix.screens.garlevel.upsell.sylenia.template.MDSyleNiaTemplate;
import com.zalrolix.screens.garlevel.upsell.sylenia.template.MDSyleNiaTemplateManager;

import app.core3.LocaleHelper;

import app.sylenia.listeners2.CardPreviewLayoutListener;
import app.sylenia.listeners2.CursorHomeRunnable;
import app.sylenia.listeners2.CursorResetRunnable;
import app.sylenia.listeners2.DiscardClickListener;
import app.sylenia.listeners2.EditorActionListener;
import app.sylenia.listeners2.EmojiTextWatcher;
import app.sylenia.listeners2.ExitConfirmListener;

public class MDSyleNiaTextEditActivity extends MDActivity {
    /**
     * Read from the "templateId" intent extra and copied into the fragment's templateId2, which is
     * the id every template and cart lookup here uses.
     */
    public String templateId;
    /**
     * onCreate dereferences this without a null check, so the layout must contain the fragment at
     * R.id.fragment; onBackPressed tolerates null and then does nothing.
     */
    public MDTextEditActivityFragment textEditFragment;

    @Override
    public final void onBackPressed() {
        if (textEditFragment != null) {
            MDSyleNiaTemplate template = MDSyleNiaTemplateManager.getSyleNiaTemplate(textEditFragment.templateId2);
            MDSyleNiaCart.CardItem cardItem = MDSyleNiaCart.getInstance().getItemByTemplateID(textEditFragment.templateId2);
            // The text-changed flag is only updated when both the template and the cart item exist
            // and the caption slot is not mustEdit; it is true when the saved item text differs
            // from what is in the edit box now.
            if (template != null && cardItem != null && !template.getSyleNiaTemplateCaptionSlot().mustEdit) {
                cardItem.setIsTextChanged(!TextUtils.equals(cardItem.getText(),textEditFragment.captionEditText.getText().toString()));
            }
            // The dialog needs all three conditions: a non-empty pendingText (the text captured at
            // the end of onCreate), a current text that differs from it, and isFirstLoad set on
            // the fragment.
            if (!TextUtils.isEmpty(textEditFragment.pendingText) && !textEditFragment.pendingText.equals(textEditFragment.captionEditText.getText().toString()) && textEditFragment.isFirstLoad) {
                // The dialog is built once and cached on the fragment, and the isShowing check
                // keeps repeated back presses from showing it again while it is open.
                if (textEditFragment.dialog == null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(textEditFragment.getActivity());
                    builder.setMessage(R.string.DLG_TXT_HC_NOT_SAVE)
                            .setTitle(R.string.DLG_TITLE_UNSAVED_CHANGES)
                            .setNegativeButton(R.string.strDonotSave, new DiscardClickListener(textEditFragment))
                            .setPositiveButton(R.string.TXT_SAVE, new ExitConfirmListener(textEditFragment));
                    textEditFragment.dialog = builder.create();
                }
                if (!textEditFragment.dialog.isShowing()) {
                    textEditFragment.dialog.show();
                }
            } else {
                // No prompt is needed here, so the fragment is flagged to finish and then asked to
                // do so.
                textEditFragment.shouldFinish = true;
                textEditFragment.finishIfDone();
            }

        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.md_activity_holiday_text_edit);
        setmToolbar(R.id.holidaycardbar);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayUseLogoEnabled(false);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
        }
        ImageView actionbarLogo = findViewById(R.id.welcome_action_bar_branding);
        if (actionbarLogo != null) {
            if (LocaleHelper.isUK()) {
                actionbarLogo.setImageResource(R.drawable.action_bar_branding_sylenia);
            } else {
                actionbarLogo.setImageResource(R.drawable.drawer_pa_hc);
            }
            actionbarLogo.setVisibility(View.VISIBLE);
        }
        templateId = getIntent().getStringExtra("templateId");
        textEditFragment = (MDTextEditActivityFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);
        textEditFragment.templateId2 = templateId;
        //Find Template standard font size
        MDSyleNiaTemplate template = MDSyleNiaTemplateManager.getSyleNiaTemplate(textEditFragment.templateId2);
        // Each entry of the size resource is parsed with Integer.parseInt, so a non-numeric entry
        // would throw NumberFormatException during onCreate.
        String[] originFontSize = textEditFragment.getResources().getStringArray(R.array.TXT_AVAILABEL_SIZE);
        textEditFragment.fontSizes = new int[originFontSize.length];
        // Defaults to 12 when no template is found for the id.
        int currentSize = 12;
        if (template != null) {
            currentSize = template.getSyleNiaTemplateCaptionSlot().size;
        }
        boolean found = false;
        for (int i = 0; i < textEditFragment.fontSizes.length; i++) {
            textEditFragment.fontSizes[i] = Integer.parseInt(originFontSize[i]);
            if (textEditFragment.fontSizes[i] == currentSize) {
                found = true;
            }
        }
        String[] newFontSize = originFontSize;
        // When the template size is not in the list, it is inserted before the first larger entry.
        // For example, with {10, 14, 18} and size 12, index 0 gets 10, index 1 gets 12 and index 2
        // gets 14 on the same pass, then index 3 gets 18, giving {10, 12, 14, 18}.
        if (!found) {
            textEditFragment.fontSizes = new int[originFontSize.length + 1];
            newFontSize = new String[originFontSize.length + 1];
            int idx = 0;
            boolean isInsert = false;
            // The extra idx++ in the insert branch keeps the output index one ahead of i after the
            // insertion, and the idx bound keeps idx + 1 within the array.
            for (int i = 0; i < originFontSize.length && idx < textEditFragment.fontSizes.length; i++, idx++) {

                if (!isInsert && currentSize < Integer.parseInt(originFontSize[i])) {
                    textEditFragment.fontSizes[idx] = currentSize;
                    textEditFragment.fontSizes[idx + 1] = Integer.parseInt(originFontSize[i]);
                    newFontSize[idx] = String.valueOf(currentSize);
                    newFontSize[idx + 1] = originFontSize[i];
                    isInsert = true;
                    idx++;
                } else {
                    textEditFragment.fontSizes[idx] = Integer.parseInt(originFontSize[i]);
                    newFontSize[idx] = originFontSize[i];
                }

            }
            // If no entry was larger, for example size 20 with {10, 14, 18}, the loop stops at idx
            // 3, the last free slot, and 20 is appended there.
            if (idx == textEditFragment.fontSizes.length - 1) {
                textEditFragment.fontSizes[idx] = currentSize;
                newFontSize[idx] = String.valueOf(currentSize);
            }
        }
        // newFontSize is the original array when the size was found, and otherwise runs parallel
        // to fontSizes, so spinner position i always maps to fontSizes[i].
        ArrayAdapter<String> fontSizeAdapter = new ArrayAdapter<String>(textEditFragment.getActivity(), R.layout.md_spinner_item_size, newFontSize);
        textEditFragment.fontSizeSpinner.setAdapter(fontSizeAdapter);
        ViewGroup cardPreviewContainer = textEditFragment.containerLayout.findViewById(R.id.container_cardview);
        textEditFragment.containerLayout.getViewTreeObserver().addOnGlobalLayoutListener(new CardPreviewLayoutListener(textEditFragment,cardPreviewContainer));
        MDSyleNiaCart.CardItem item = MDSyleNiaCart.getInstance().getItemByTemplateID(textEditFragment.templateId2);
        // All text, size and color loading depends on the cart item; without one, only pendingText
        // and the listeners below are set.
        if (item != null) {
            // Captured before any newline padding is applied to the edit box.
            textEditFragment.originalText = item.getText();
            if (item.getText() != null) {
                textEditFragment.captionEditText.setText(item.getText());
                textEditFragment.captionEditText.post(new CursorResetRunnable(textEditFragment));
            }
            // Dereferenced without a null check, so a cart item is assumed to have a matching
            // template.
            template = MDSyleNiaTemplateManager.getSyleNiaTemplate(textEditFragment.templateId2);
            // Multi-line captions get their text padded by padWithNewlines and a posted cursor
            // runnable; single-line captions are restricted with setSingleLine instead.
            textEditFragment.isEditing = template.getSyleNiaTemplateCaptionSlot().isMultiLine;
            if (textEditFragment.isEditing) {
                String displayText = textEditFragment.captionEditText.getText().toString();
                textEditFragment.captionEditText.setText(MDTextEditActivityFragment.padWithNewlines(displayText));
                textEditFragment.captionEditText.post(new CursorHomeRunnable(textEditFragment));
            } else {
                textEditFragment.captionEditText.setSingleLine();
            }
            // If the item's font size matches no list entry, the spinner keeps its default
            // position and fontSize is not set here.
            for (int i = 0; i < textEditFragment.fontSizes.length; i++) {
                if (item.getFontSize() == textEditFragment.fontSizes[i]) {
                    textEditFragment.fontSizeSpinner.setSelection(i);
                    textEditFragment.fontSize = textEditFragment.fontSizes[i];
                    break;
                }
            }
            boolean foundStandardTextColor = false;
            // "fp_colors" holds comma-separated hex values without '#'; the first becomes
            // blackColor and the slot's own color becomes whiteColor. For "FF0000,00FF00",
            // blackColor is Color.parseColor("#FF0000"). A parse failure is caught and leads to
            // the fallbacks below.
            if (template.getSyleNiaTemplateCaptionSlot().optionsObject != null && template.getSyleNiaTemplateCaptionSlot().optionsObject.has("fp_colors")) {
                String backgroundColors = template.getSyleNiaTemplateCaptionSlot().optionsObject.optString("fp_colors");
                if (!TextUtils.isEmpty(backgroundColors)) {
                    String[] textColors = backgroundColors.split(",");
                    if (textColors.length > 0) {
                        try {
                            int textColor = Color.parseColor("#" + textColors[0]);
                            textEditFragment.whiteColor = template.getSyleNiaTemplateCaptionSlot().color;
                            textEditFragment.whiteColorButton.setColor(textEditFragment.whiteColor);
                            textEditFragment.blackColor = textColor;
                            textEditFragment.blackColorButton.setColor(textEditFragment.blackColor);
                            foundStandardTextColor = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // Fallback: the slot color is looked up in TEXT_COLORS and, if present, becomes
            // whiteColor.
            if (!foundStandardTextColor) {
                for (int whiteColor : MDTextEditActivityFragment.TEXT_COLORS) {
                    if (template.getSyleNiaTemplateCaptionSlot().color == whiteColor) {
                        textEditFragment.whiteColorButton.setColor(whiteColor);
                        textEditFragment.whiteColor = whiteColor;
                        foundStandardTextColor = true;
                        break;
                    }
                }
            }
            // Last fallback: the slot color is looked up in BACKGROUND_COLORS; if neither list
            // matches, both buttons keep their existing colors.
            if (!foundStandardTextColor) {
                for (int blackColor : MDTextEditActivityFragment.BACKGROUND_COLORS) {
                    if (template.getSyleNiaTemplateCaptionSlot().color == blackColor) {
                        textEditFragment.blackColorButton.setColor(blackColor);
                        textEditFragment.blackColor = blackColor;
                        break;
                    }
                }
            }
            // Only an exact match with whiteColor selects the white button; any other saved font
            // color selects black.
            if (item.getFontColor() == textEditFragment.whiteColor) {
                textEditFragment.textColor = textEditFragment.whiteColor;
                textEditFragment.whiteColorButton.setSelected(true);
                textEditFragment.blackColorButton.setSelected(false);
            } else {
                textEditFragment.textColor = textEditFragment.blackColor;
                textEditFragment.whiteColorButton.setSelected(false);
                textEditFragment.blackColorButton.setSelected(true);
            }
            // Items that have no rendered text image yet are saved immediately from the loaded
            // state.
            if (item.getTextImage() == null) {
                textEditFragment.saveText();
            }
        }
        // A snapshot taken after loading and padding, which onBackPressed compares against to
        // detect unsaved edits.
        textEditFragment.pendingText = textEditFragment.captionEditText.getText().toString();
        // Attached after the text has been loaded, so the programmatic setText calls above pass
        // through neither this filter nor the text watcher.
        textEditFragment.captionEditText.setFilters(new InputFilter[] {textEditFragment.new CaptionInputFilter()});
        textEditFragment.captionEditText.setOnEditorActionListener(new EditorActionListener(textEditFragment));
        textEditFragment.captionEditText.addTextChangedListener(new EmojiTextWatcher(textEditFragment));
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Routes the toolbar up button through the same unsaved-changes logic as the back key;
        // true is returned for every item.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

}
