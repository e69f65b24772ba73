package com.zalrolix.screens.garlevel.upsell.product.custommessage;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;

import org.json.JSONException;

import app.cart.dynamic.DynamicItemManager;
import app.designer.AppSettings;
import app.display.ScreenUtils;
import app.font2.FontConfig;
import app.layout3.LayoutTemplate;
import app.template.TextSlot;
import app.tutorial.TutorialOverlay;
import app.util4.FitChecker;

import com.zalrolix.fplib.workflow.selectphoto.shutterstock.DrariNoEditConsumer;
import com.zalrolix.fpuk.R;
import com.zalrolix.screens.MDBaseEditTextFragment;
import com.zalrolix.screens.garlevel.upsell.page.MDUpsellTemplateActivity;
import com.zalrolix.screens.garlevel.upsell.product.dynamic.model.DynamicCaption;
import com.zalrolix.screens.garlevel.upsell.product.dynamic.model.DynamicItem;
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.DynamicFragment;
import com.zalrolix.views.quadavik.PCUTextView;
import com.zalrolix.views.quadavik.QuadaVik;

import editmessage.DialogButtonListener;
import editmessage.DualButtonColorListener;
import editmessage.FocusOrShowPopupTask;
import editmessage.ImeActionHandler;
import editmessage.KeyboardPopupWindow;
import editmessage.MessageConfirmClickListener;
import listeners.ShopTouchListener;

/**
 * Custom message editor of a template product (custom_message_text designers): the design, an
 * editor laid over its caption and the customizer menu (text, fonts, handwriting, colours and
 * pre-written messages). Saving writes the message into the caption.
 */
public class EditMessageFragment extends MDBaseEditTextFragment {
    /** Opens the pre-written messages once on the next layout, for debugging them. */
    public static boolean debugEnabled = false;

    public String templateId;
    public DynamicItem dynamicItem;
    /** The message before this edit, restored when the customer leaves without saving. */
    public String backupCaption;
    /** Slot id of the caption being edited. */
    public String captionKey;
    /** A message chosen while the editor was hidden (the AI message writer), put in when it shows again. */
    public String pendingMessage;

    public View rootView;
    public FrameLayout contentLayout;
    public QuadaVik quadaVik;
    public FrameLayout editContentLayout;
    public FrameLayout pcuTextContainer;
    public CustomEditText editText;
    public LinearLayout tabMenuContainer;
    public CustomizerMenuView customizerMenu;
    public CaptionTextWatcher captionWatcher;
    public KeyboardPopupWindow keyboardPopup;
    public AlertDialog alertDialog;
    public ProgressDialog progressDialog;
    public TutorialOverlay tutorial;
    public FitChecker.FitListener contentCheckListener;
    /** Vertical offset of the editor against the caption, in pixels. */
    public int textOffsetY = 0;
    /** The tab menu is sized to the keyboard. */
    public boolean isEditing = false;
    public boolean hasUnsavedChanges = false;
    public boolean boldEnabled = false;
    public boolean italicEnabled = false;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.md_fragment_edit_message, container, false);
        rootView.setBackgroundColor(Color.WHITE);
        contentLayout = rootView.findViewById(R.id.layout_content);
        editContentLayout = rootView.findViewById(R.id.layout_edit_content);
        pcuTextContainer = rootView.findViewById(R.id.layout_text_container);
        editText = rootView.findViewById(R.id.edit_text);
        tabMenuContainer = rootView.findViewById(R.id.layout_tab_menu);
        customizerMenu = new CustomizerMenuView(requireContext(), getChildFragmentManager(), new EditMessageFragmentHolder(this));
        tabMenuContainer.addView(customizerMenu);
        editText.setOnTouchListener(new ShopTouchListener(this, 1));
        editText.setOnKeyBoardHideListener(new ImeActionHandler(this));
        quadaVik = new QuadaVik(requireContext());
        contentLayout.post(this::bindPreview);
        return rootView;
    }

    /** The design with its captions; the editor is set up once its layout is ready. */
    public final void bindPreview() {
        if (dynamicItem == null || dynamicItem.getLayout() == null || getContext() == null) {
            return;
        }
        int size = Math.min(contentLayout.getWidth(), contentLayout.getHeight() > 0 ? contentLayout.getHeight() : contentLayout.getWidth());
        contentLayout.removeAllViews();
        quadaVik.removeAllViews();
        contentLayout.addView(quadaVik, new FrameLayout.LayoutParams(size, size));
        captionWatcher = null;
        // The edited caption is built in edit mode: its text view shows even while it is empty.
        DynamicCaption editedCaption = findEditedCaption();
        quadaVik.setEditSlotName(editedCaption != null ? editedCaption.getSlotId() : null);
        DynamicFragment.initItemSlots(quadaVik, getContext(), dynamicItem,
                DynamicFragment.buildViewParams(dynamicItem, DynamicFragment.getOverlayElement(dynamicItem), size, size),
                new QuadaVik.PcuFlags(false, false, false, false), new EditMessageViewListener(this));
    }

    /**
     * The caption that the editor writes: the tapped one (the designer hands its slot id in as
     * backupCaption, and it stays in captionKey while the edit goes on), else the first editable
     * caption, else the first.
     */
    public final DynamicCaption findEditedCaption() {
        for (DynamicCaption c : dynamicItem.captions) {
            if (TextUtils.equals(c.getSlotId(), backupCaption)) {
                return c;
            }
        }
        for (DynamicCaption c : dynamicItem.captions) {
            if (backupCaption != null && TextUtils.equals(c.getSlotId(), captionKey)) {
                return c;
            }
        }
        for (DynamicCaption c : dynamicItem.captions) {
            if (c.isEditable()) {
                return c;
            }
        }
        return dynamicItem.getFirstCaption();
    }

    /** Binds the editor to the first editable caption and lays it over that caption. */
    public final void setupEditor() {
        DynamicCaption caption = findEditedCaption();
        LayoutTemplate layout = dynamicItem.getLayout();
        TextSlot textSlot = caption != null && layout != null ? layout.findTextSlot(caption.getSlotId()) : null;
        PCUTextView captionView = caption != null ? quadaVik.getCaptionMap().get(caption.getSlotId()) : null;
        if (textSlot == null || captionView == null) {
            return;
        }
        captionKey = caption.getSlotId();
        if (backupCaption == null || backupCaption.equals(captionKey)) {
            backupCaption = caption.getText();
        }
        editText.setText(caption.getText());
        captionWatcher = new CaptionTextWatcher(captionView, editText, caption, textSlot);
        captionWatcher.editMessageFragment = this;
        editText.addTextChangedListener(captionWatcher);
        if (pendingMessage != null) {
            applyMessage(pendingMessage);
            pendingMessage = null;
        }
        positionEditText(caption, resolveFont(textSlot, caption), textSlot);
        rootView.post(new DrariNoEditConsumer(this, 0, tabMenuContainer.getHeight(), 1));
    }

    public final void focusEditor() {
        if (captionWatcher == null) {
            return;
        }
        editText.requestFocus();
        editText.setSelection(editText.getText().length());
        ScreenUtils.showSoftKeyboard(getActivity(), editText);
        if (keyboardPopup == null) {
            rootView.post(new FocusOrShowPopupTask(this, 1));
        }
    }

    /** Gives the editor the caption's font, size and alignment. */
    public final void positionEditText(DynamicCaption caption, FontConfig font, TextSlot textSlot) {
        if (font != null) {
            editText.setTypeface(font.getTypeface());
        }
        if (caption.getTextSize() > 0) {
            editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, caption.getTextSize());
        }
        editText.setGravity(com.zalrolix.screens.garlevel.upsell.base.basetemplate.MDBaseCaption.getGravity(caption.getAlign(), caption.getOrientation()));
        if (!TextUtils.isEmpty(caption.getColorHex())) {
            editText.setTextColor(app.colors.ColorUtils.colorWithHexString(caption.getColorHex()));
        }
    }

    /** The caption's own font, else the slot's, else the template's first. */
    public final FontConfig resolveFont(TextSlot textSlot, DynamicCaption caption) {
        FontConfig font = AppSettings.getInstance().findFont(caption.getFontName(), null);
        if (font == null && textSlot != null) {
            font = AppSettings.getInstance().findFont(textSlot.fontStyle, null);
        }
        if (font == null) {
            ArrayList<FontConfig> fonts = AppSettings.getInstance().getFontsFor(dynamicItem.layout);
            font = fonts.isEmpty() ? null : fonts.get(0);
        }
        return font;
    }

    /** Shows the text in the font in the caption and the editor. */
    public final void renderCaption(String text, FontConfig font) {
        if (captionWatcher == null) {
            return;
        }
        if (font != null) {
            captionWatcher.editState.font = font;
            captionWatcher.editState.fontName = font.fontName;
            editText.setTypeface(font.getTypeface());
        }
        // Setting the text again fits it with the new font.
        editText.setText(text);
        editText.setSelection(editText.getText().length());
    }

    /** A pre-written or AI message replaces the text. */
    public final void applyMessage(String message) {
        if (captionWatcher == null) {
            pendingMessage = message;
            return;
        }
        editText.setText(CaptionTextWatcher.stripTrailingNewline(message));
        editText.setSelection(editText.getText().length());
        hasUnsavedChanges = true;
        dismissProgress();
    }

    /** Checks that the editor's text fits the handwriting caption before it is applied. */
    public final void checkAndSubmitContent(boolean bold, boolean italic) {
        new MessageConfirmClickListener(this, editText.getText().toString(), bold, italic).onClick(null, 0);
    }

    public final boolean hasEditorChanged() {
        return hasUnsavedChanges || (captionWatcher != null
                && !TextUtils.equals(captionWatcher.editState.text, captionWatcher.caption.getText()));
    }

    /** Hides the keyboard and the menu's keyboard sizing. */
    public final void closeEditor() {
        ScreenUtils.hideSoftKeyboard(getContext(), editText);
        if (keyboardPopup != null) {
            keyboardPopup.dismiss();
            keyboardPopup = null;
        }
        isEditing = false;
    }

    /**
     * Writes the message into the caption and returns to the designer. Text that does not fit
     * asks first; confirmed saves anyway.
     */
    public final void saveCaption(boolean confirmed) {
        if (captionWatcher == null) {
            return;
        }
        if (!captionWatcher.editState.valid && !confirmed) {
            AlertDialog dialog = new AlertDialog.Builder(requireActivity())
                    .setTitle(R.string.whoops)
                    .setMessage(R.string.txt_enter_text_too_long)
                    .setPositiveButton(R.string.TXT_OK, new DialogButtonListener(this, 0))
                    .setNegativeButton(R.string.TXT_CANCEL, null)
                    .create();
            dialog.setOnShowListener(new DualButtonColorListener(this, dialog, 0));
            dialog.show();
            return;
        }
        DynamicCaption caption = captionWatcher.caption;
        try {
            caption.setText(captionWatcher.editState.text);
            // the lines the editor fitted the message into, which the design draws it on
            caption.setLineBreaks(captionWatcher.captionView.getCaptionView().getLineBreaks());
            FontConfig font = captionWatcher.editState.font;
            if (font != null) {
                caption.setFontFamily(font.fontFamily);
                caption.setFontPath(font.fontPath);
            }
            caption.setBold(boldEnabled);
            caption.setItalic(italicEnabled);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        propagateCaptionToOthers(dynamicItem.extraId, templateId);
        DynamicItemManager.getInstance().saveItem(templateId);
        backupCaption = null;
        hasUnsavedChanges = false;
        closeEditor();
        showDesigner();
    }

    /** Leaving: unsaved changes ask whether to save them. */
    public final void confirmExit() {
        if (!hasEditorChanged()) {
            closeEditor();
            showDesigner();
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.TXT_ARE_YOU_SURE)
                .setMessage(R.string.TXT_MASK_EXIT_TITLE)
                .setPositiveButton(R.string.strSave, (d, which) -> saveCaption(false))
                .setNegativeButton(R.string.TXT_CANCEL, (d, which) -> {
                    if (captionWatcher != null && backupCaption != null) {
                        try {
                            captionWatcher.caption.setText(backupCaption);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    backupCaption = null;
                    hasUnsavedChanges = false;
                    closeEditor();
                    showDesigner();
                })
                .create();
        dialog.setOnShowListener(new DualButtonColorListener(this, dialog, 1));
        dialog.show();
    }

    public final void onContinue() {
        confirmExit();
    }

    private void showDesigner() {
        MDUpsellTemplateActivity activity = (MDUpsellTemplateActivity) getActivity();
        if (activity != null) {
            activity.showTemplate(templateId);
        }
    }

    /** Opens the AI message writer; its message comes back through applyMessage. */
    public final void openMagicMessage() {
        closeEditor();
        MDUpsellTemplateActivity activity = (MDUpsellTemplateActivity) getActivity();
        if (activity != null) {
            activity.showAIMessage();
        }
    }

    public final void showProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }

    public final void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            closeEditor();
            if (captionWatcher != null) {
                editText.removeTextChangedListener(captionWatcher);
                captionWatcher = null;
            }
        } else if (rootView != null) {
            contentLayout.post(this::bindPreview);
        }
    }

    @Override
    public void release() {
        closeEditor();
        dismissProgress();
    }

    /** Shows the caption colours the customer chose in the preview. */
    public static void updateCaptionColors(EditMessageFragment fragment) {
        if (fragment.quadaVik != null) {
            fragment.quadaVik.refreshCaptionColors();
        }
    }

    /** Items that share an extra id (the same message on several products) get this item's captions. */
    public static void propagateCaptionToOthers(String extraId, String templateId) {
        DynamicItem source = DynamicItemManager.getInstance().getItem(templateId);
        if (source == null || TextUtils.isEmpty(extraId)) {
            return;
        }
        for (DynamicItem other : DynamicItemManager.getInstance().itemsByKey.values()) {
            if (other == source || !TextUtils.equals(extraId, other.extraId)) {
                continue;
            }
            for (DynamicCaption caption : source.captions) {
                DynamicCaption target = other.findCaption(caption.getSlotId());
                if (target != null) {
                    try {
                        target.setText(caption.getText());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
