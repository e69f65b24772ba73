/*
 * Static helpers for the caption-editing screen of a page. addEditText turns each eligible
 * CALCaption into a styled EditText inside the given container, and wires focus, touch,
 * text-change and input-filter handlers that share the spans array, the captionNormal snapshot map
 * and the multiLinesInfo_list layout map. The change* methods apply a chosen font, size, color or
 * alignment to one EditText and its caption model; the font and size changes re-set the text
 * afterwards so the attached watcher and filter measure it again. onClickDone checks every
 * EditText's CaptionTag, copies the edited text back into the caption models and the page, and
 * writes cover pages into the current book held by BookManager. The alert* methods show dialogs
 * whose buttons report back through CalendarEditListener, StateListener or VisibilityListener.
 */
package com.zalrolix.calendar.workflow.pages.designphotobook.editpage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.alnoro.wrenda.commonlibrary.base.BaseActivity;
import com.alnoro.wrenda.commonlibrary.model.SizeF;
import com.zalrolix.calendar.mode.CALCaption;
import com.zalrolix.calendar.mode.CALCaptionModel;
import com.zalrolix.calendar.mode.CALDedicationSlot;
import com.zalrolix.calendar.mode.CALPage;
import com.zalrolix.calendar.mode.CALPageInnerTextOnly;
import com.zalrolix.calendar.mode.CALPhoto;
import com.zalrolix.calendar.mode.IxriTra;
import com.zalrolix.calendar.mode.BookManager;
import com.zalrolix.calendar.mode.TemplateLayout;
import com.zalrolix.calendar.workflow.pages.MenuBar.MenuBarViews.AlroLio.CALAlroLioManager;
import com.zalrolix.calendar.workflow.pages.edit.text.CALMyForegroundSpan;
import com.zalrolix.common.MDResourceHelper;
import com.zalrolix.fpuk.R;

import app.resources.CurrencyFormatter;
import app.calendar.ServerUrls;
import app.calendar2.CartPhotoItem;
import app.calendar2.FontManager2;
import app.calendar2.PhotoSlot;
import app.calendar2.SimpleSlot;
import app.calendar3.DialogClickListener;
import app.calendar.editlisteners.TitleEditorActionListener;
import app.caption.CaptionInputFilter;
import app.caption.CaptionTag;
import app.caption.CaptionTagData;
import app.caption.CaptionTextWatcher;
import app.caption.EmojiOnlyFilter;
import androidx.core.content.ContextCompat;
import app.colors.ColorUtils;
import app.colors.EmojiUtils;
import app.config.CaptionLayoutHelper;
import app.config.LogUtil;
import app.config.PreferencesManager;
import app.config.ViewUtils;
import app.core3.AppState;
import app.display.FileUtils2;
import app.display.ScreenUtils;
import app.dispatch2.EnumOrdinalCodec;
import app.font2.FontConfig;
import app.imageloading2.DisplayOptions;
import app.imageloading2.ImageLoadListener;
import app.imageloading2.ImageLoader;
import app.imageloading2.ImageSize;
import app.imageloading2.LoadRequest;
import app.log.Logger;
import app.media.AnalyticsTracker;
import app.ui.callbacks.CalendarEditListener;
import app.ui.callbacks.StateListener;
import app.ui.callbacks.VisibilityListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;

public final class EditCaptionHelper {

    /**
     * Walks the string one char at a time and drops every char whose directionality is R, AL, RLE
     * or RLO; all other classes are kept, including Arabic numbers and pop-directional marks. For
     * example, "ab" followed by two Hebrew letters returns "ab". Null or empty input returns "".
     */
    public static String RTLExcludeFilter(String s) {
        if (TextUtils.isEmpty(s)) {
            return "";
        }

        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (Character.getDirectionality(ch) != Character.DIRECTIONALITY_RIGHT_TO_LEFT
                    && Character.getDirectionality(ch) != Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC
                    && Character.getDirectionality(ch) != Character.DIRECTIONALITY_RIGHT_TO_LEFT_EMBEDDING
                    && Character.getDirectionality(ch) != Character.DIRECTIONALITY_RIGHT_TO_LEFT_OVERRIDE) {
                sb.append(ch);
            }
        }
        // If every char was dropped the builder is empty, so the method returns "" rather than the
        // empty builder's string.
        if (sb.length() <= 0)
            return "";
        else
            return sb.toString();
    }


    public static boolean isNeedRTL(Context context) {
        return false;
    }

    /**
     * Builds one EditText per caption that has a template item with lineCount 5 or 2 and appends
     * it to both captionContainer and editList. Any other caption adds nothing, so a position in
     * editList matches the same position in captions only when every caption passes these checks.
     * Per caption, the method fills in default text, sets IME and input type, paints the
     * background, picks the displayed text, applies size, color, font and tracking, attaches
     * listeners, and adds an optional title row. Last, it attaches the text watcher and input
     * filters and re-sets the text so they run over it.
     */
    @SuppressLint("ClickableViewAccessibility")
    public static void addEditText(@NonNull HashMap<String,CALCaption> captionNormal, @NonNull List<CALCaption> captions,
                                   @NonNull CALPage page, @NonNull ViewGroup captionContainer, @NonNull List<EditText> editList,
                                   @NonNull BaseActivity baseActivity, CALMyForegroundSpan[][] spans,
                                   CalendarEditListener callback, @Nullable StateListener stateListener,
                                   @NonNull HashMap<String, CaptionTextFitter.TextLayoutConfig> multiLinesInfo_list,
                                   int productWidthPx, int productHeightPx, boolean isShowEditPage) {
        CALCaption.CaptionAlign pageAlignment = CALCaption.CaptionAlign.LEFT;

        // The loop index is also the caption's position for IME actions, titles, callbacks and the
        // spans row, so captions must be in display order.
        for (int i = 0; i < captions.size(); i++) {
            LinearLayout captionContentLayout = new LinearLayout(baseActivity);
            captionContentLayout.setOrientation(LinearLayout.VERTICAL);
            CALCaption captionModel = captions.get(i);

            // Null captions and captions whose slot has no template item are skipped silently.
            if (captionModel != null) {
                CALCaptionModel templateCaption = page.findTemplateItem(captionModel.getSlot());

                if (templateCaption != null) {
                    // A caption can carry its own page; that page is only used to decide between
                    // the plain multi-line and the profile-photo input setup further down.
                    CALPage temPageForCaption = captionModel.page != null ? captionModel.page : page;

                    if (templateCaption.lineCount == 5 || templateCaption.lineCount == 2) {


                        // check if is default text
                        if (captionModel.getText() == null
                                || (page.pageType != CALPage.PageType.CoverFront && page.pageType != CALPage.PageType.CoverRear) && captionModel.getText().isEmpty()) {
                            // By Java precedence this runs when the text is null, or when it is
                            // empty on a page that is not a front or rear cover. An empty cover
                            // caption stays empty. Any failure, such as an empty supportedModes
                            // list, is printed and the text is left unchanged.
                            try {
                                TemplateLayout templateLayout = page.getTemplate();
                                String slotName = captionModel.getSlot();
                                // The default text is always looked up for the first supported
                                // layout mode, not for page.layoutMode.
                                CALPage.PageLayoutMode captionMode = page.getTemplate().supportedModes.get(0);

                                String defaultcaption = templateLayout.getDefaultCaptionText(captionMode, slotName);

                                captionModel.setText(defaultcaption);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        EditText captionEditText = (EditText) View.inflate(baseActivity, R.layout.cal_addcaption_title, null);
                        // Copied into a local so the anonymous listeners below can capture this
                        // caption's index.
                        int DefCaptionIndex = i;

                        // The last caption gets a Done key and the others a Next key. The
                        // non-bold, non-cover branch below overwrites this with its own action.
                        if (DefCaptionIndex == (captions.size() - 1)) {
                            captionEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
                        } else {
                            captionEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                        }
                        LinearLayout.LayoutParams layoutp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                        layoutp.setMargins(ScreenUtils.dipToPixels(AppState.getApplication(), 1.5f),
                                ScreenUtils.dipToPixels(AppState.getApplication(), 1.5f),
                                ScreenUtils.dipToPixels(AppState.getApplication(), 1.5f),
                                ScreenUtils.dipToPixels(AppState.getApplication(), 1.5f));
                        // Bold template captions get 100dp: a fixed height on fixed-layout pages,
                        // otherwise only a minimum so the field can still grow.
                        if (templateCaption.bold) {
                            if (page.isFixedCaptionLayout()) {
                                layoutp.height = ViewUtils.dipToPixels(100);
                            } else {
                                captionEditText.setMinimumHeight(ViewUtils.dipToPixels(100));
                            }
                        }
                        captionEditText.setLayoutParams(layoutp);

                        // Non-bold cover captions are single-line and get a 20dp clear icon as the
                        // right compound drawable. The touch listener below clears the text when
                        // that icon area is tapped.
                        if (page.isCoverPage() && !templateCaption.bold) {
                            captionEditText.setSingleLine(true);
                            captionEditText.setHorizontallyScrolling(true);

                            Drawable inactiveClearDrawable = ContextCompat.getDrawable(baseActivity, android.R.drawable.presence_offline);
                            inactiveClearDrawable.setBounds(0, 0,
                                    ScreenUtils.dipToPixels(AppState.getApplication(), 20f), ScreenUtils.dipToPixels(AppState.getApplication(), 20f));

                            // The icon is only shown when there is text to clear; an empty cover
                            // caption reaches this line with "" because null text was replaced
                            // above.
                            if (!captionModel.getText().isEmpty()) {
                                captionEditText.setCompoundDrawables(null, null, inactiveClearDrawable, null);
                            }
                        } else {
                            // Every other caption wraps and can be multi-line. Without a profile
                            // photo the IME action is NONE, so the Enter key inserts a line break
                            // instead of firing an action.
                            captionEditText.setHorizontallyScrolling(false);
                            if (temPageForCaption.profilePhoto == null) {
                                captionEditText.setImeOptions(EditorInfo.IME_ACTION_NONE);
                                captionEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
                                        | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                            } else {
                                // On inner pages with a non-bold slot, a 60dp minimum height is
                                // added when the language is Dutch or French.
                                if (page.pageType == CALPage.PageType.Page && !templateCaption.bold
                                        && (CurrencyFormatter.isLaunguageNL() || CurrencyFormatter.isLaunguageFR())) {
                                    captionEditText.setMinimumHeight(ViewUtils.dipToPixels(60));
                                }

                                captionEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
                                        | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                                captionEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
                            }
                        }
                        // OR-ed in after all branches, so no path opens the full-screen landscape
                        // extract editor.
                        captionEditText.setImeOptions(captionEditText.getImeOptions() | EditorInfo.IME_FLAG_NO_EXTRACT_UI);

                        // The background has three sources, in order: the social-book rect slot
                        // color, the tiled page pattern, or a solid color from getBackgroundColor.
                        // Covers only use the pattern when neither the template nor the slot
                        // overlaps and the background menu is enabled.
                        if (page.getTemplate().isSocialBook()) {
                            setBgColorForSocialBook(captionEditText, page);
                        } else if (page.hasBackgroundPattern() && (!page.isCoverPage() ||
                                (page.getTemplate().isOverlap == false && templateCaption.isOverlap() == false) && page.getTemplate().bgMenuDisabled == false)) {
                            // The pattern thumbnail loads asynchronously, so the EditText first
                            // shows its layout default background, which is replaced when loading
                            // completes.
                            MDResourceHelper.getInstance().loadThumbnail(page.getPatternImageName(), new ImageLoadListener() {
                                @Override
                                public void onLoadingComplete(String name, View v, Bitmap loadedImage) {

                                    // The target width is the screen width minus 3dp and 40dp of
                                    // margins. For example, on a 1080px screen at density 3 it is
                                    // 1080 − 9 − 120 = 951px; a 300×200 bitmap then scales by 3.17
                                    // to 951×634.
                                    int screenWidthPx = ScreenUtils.getScreenWidth(baseActivity) - ScreenUtils.dipToPixels(AppState.getApplication(), 3f) -
                                            ScreenUtils.dipToPixels(AppState.getApplication(), 40f);
                                    int width = screenWidthPx;
                                    float ratio = (float) width / loadedImage.getWidth();
                                    int newWidth = (int) (loadedImage.getWidth() * ratio);
                                    int newHeight = (int) (loadedImage.getHeight() * ratio);
                                    Bitmap topPageImg = Bitmap.createScaledBitmap(loadedImage, newWidth, newHeight, false);
                                    // This drawable reports a minimum size of 0, so the large
                                    // scaled bitmap does not force the EditText to grow to the
                                    // bitmap's size.
                                    BitmapDrawable bitmapDrawable = new NoMinSizeBitmapDrawable(AppState.getApplication().getResources(), topPageImg);
                                    // Mirror tiling fills any area beyond the bitmap's edges
                                    // without visible seams.
                                    bitmapDrawable.setTileModeXY(Shader.TileMode.MIRROR, Shader.TileMode.MIRROR);
                                    captionEditText.setBackground(bitmapDrawable);
                                }
                            });

                        } else {


                            // getBackgroundColor receives the caption's own text color so covers
                            // with overlapping text can pick a contrasting black or white.
                            captionEditText.setBackgroundColor(getBackgroundColor(page, captionModel.getColor(), templateCaption));
                        }

                        String emojiExcludeTxt = captionModel.getText();

                        // Besides cleaning the text, this call can switch the caption's font to
                        // the system default and fire callback.onConfirm when the text holds chars
                        // flagged by hasAsianChar.
                        emojiExcludeTxt = emojExcludeFilter(page, captions, DefCaptionIndex, emojiExcludeTxt, captionEditText, captionModel, callback, multiLinesInfo_list,
                                productWidthPx, productHeightPx);

                        // For flagged slots whose text was cut by default, the stored
                        // "original_str" is shown instead of the cut text; optString returns "" if
                        // that key is missing.
                        if (page.isFlaggedSlot(templateCaption.caption)) {
                            boolean is_text_cut_default = captionModel.captionData.optBoolean("is_text_cut_default");
                            if (is_text_cut_default) {
                                try {
                                    emojiExcludeTxt = captionModel.captionData.optString("original_str");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        // Final copy so the focus listener can compare the text as first loaded
                        // against the default caption.
                        final String finalTxt = emojiExcludeTxt;

                        TemplateLayout templateLayout = page.getTemplate();
                        String slotName = captionModel.getSlot();
                        CALPage.PageLayoutMode captionMode = page.getTemplate().supportedModes.get(0);
                        String defaultcaption = templateLayout.getDefaultCaptionText(captionMode, slotName);

                        // The default is looked up again here because the branch above runs only
                        // for null or empty text. When the text still equals the template default,
                        // the field shows the placeholder and selects all on focus, so the first
                        // keystroke replaces it.
                        if (emojiExcludeTxt.equals(defaultcaption)) {
                            captionEditText.setSelectAllOnFocus(true);
                            if (page.pageType == CALPage.PageType.Page) {
                                if (isNeedRTL(baseActivity)) {
                                    if (captionModel.getAlign() == pageAlignment
                                            || (templateCaption.alignment == null && page.isFlaggedSlot(templateCaption.caption))) {
                                        try {
                                            captionModel.setAlign(CALCaption.CaptionAlign.RIGHT);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } else if (templateCaption.alignment == null && page.isFlaggedSlot(templateCaption.caption)) {
                                    try {
                                        captionModel.setAlign(pageAlignment);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            // The placeholder shown can differ from the default caption; on a rear
                            // cover's dedication slot it is the dedication placeholder.
                            captionEditText.setText(getPlaceHolderText(page, templateCaption.caption));

                        } else {
                            captionEditText.setText(emojiExcludeTxt);
                        }

                        // getTextSize maps the caption size to sp values; see that method for the
                        // numbers.
                        captionEditText.setTextSize(getTextSize(captionModel.getSize()));
                        // An empty or null color leaves the layout's text color in place. A
                        // non-empty value must be a format Color.parseColor accepts, or it throws.
                        if (!TextUtils.isEmpty(captionModel.getColor())) {
                            captionEditText.setTextColor(Color.parseColor(captionModel.getColor()));
                        }

                        Typeface typeface = captionModel.getFont().getTypeface();

                        captionEditText.setTypeface(typeface);

                        // Tracking is in thousandths of an em and setLetterSpacing takes ems, so
                        // 50 becomes 0.05.
                        float spacing = CaptionTextFitter.initCaptionTracking(page, templateCaption.caption);
                        captionEditText.setLetterSpacing(spacing / 1000.0f);

                        setEditTextGravity(captionEditText, captionModel);
                        // Returns false on every path, so the EditText still handles the touch as
                        // usual; the listener only adds side effects on top of it.
                        captionEditText.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            @SuppressLint("ClickableViewAccessibility")
                            public boolean onTouch(View v, MotionEvent event) {
                                // Each finger-up on any caption reports onCancel to the callback,
                                // before the cover clear-icon check.
                                if (event.getAction() == MotionEvent.ACTION_UP && callback != null) {
                                    callback.onCancel();
                                }

                                // The clear-icon check only runs on covers, only when the right
                                // compound drawable is set, and only on ACTION_UP.
                                if (page.pageType == CALPage.PageType.CoverFront || page.pageType == CALPage.PageType.CoverRear) {
                                    if (captionEditText.getCompoundDrawables()[2] == null) {
                                        return false;
                                    }

                                    if (event.getAction() != MotionEvent.ACTION_UP) {
                                        return false;
                                    }

                                    // The hit area is the rightmost 20dp inside the right padding.
                                    // For example, with a 600px field, 30px padding and 20dp =
                                    // 60px, taps with x > 510 clear the text.
                                    if (event.getX() > captionEditText.getWidth()
                                            - captionEditText.getPaddingRight()
                                            - ScreenUtils.dipToPixels(AppState.getApplication(), 20f)) {
                                        captionEditText.setText("");
                                        captionEditText.setCompoundDrawables(null, null, null, null);
                                    }
                                    captionEditText.requestFocus();
                                }
                                return false;

                            }
                        });

                        // On both focus gain and loss, this re-applies the selection for cover and
                        // inner pages, then highlights or resets the parent row's background.
                        captionEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View v, boolean hasFocus) {
                                EditText editTextView = (EditText) v;

                                // Selects all when the text is still the default, either as first
                                // loaded with no local edit or as currently shown, or when a
                                // dedication slot still shows its placeholder. Otherwise it
                                // re-applies the current selection start.
                                if (page.pageType == CALPage.PageType.CoverFront || page.pageType == CALPage.PageType.CoverRear || page.pageType == CALPage.PageType.Page) {
                                    if (!captionModel.isLocalEdited() && finalTxt.equals(defaultcaption) ||
                                            (editTextView.getText() != null && defaultcaption.equals(editTextView.getText() + ""))) {
                                        editTextView.selectAll();
                                    } else if (templateCaption instanceof CALDedicationSlot && TextUtils.equals(finalTxt, templateCaption.placeholder)) {
                                        editTextView.selectAll();
                                    } else {
                                        editTextView.setSelection(editTextView.getText() != null ? editTextView.getSelectionStart() : 0);
                                    }
                                }

                                // On focus gain the callback learns which caption index and
                                // template slot are active, then the parent row is tinted.
                                if (hasFocus) {
                                    if (callback != null) {
                                        callback.onItemChanged(DefCaptionIndex, templateCaption);
                                    }

                                    // A CaptionTag with valid false marks text that no longer
                                    // fits; the row then gets the invalid color instead of the
                                    // light highlight.
                                    boolean isInvalid = false;
                                    if (v.getTag() != null && v.getTag() instanceof CaptionTag) {
                                        CaptionTag tag = (CaptionTag) v.getTag();
                                        isInvalid = !tag.valid;
                                    }
                                    if (isInvalid) {
                                        ((View) v.getParent()).setBackgroundResource(R.color.invalid_caption_color);
                                    } else {
                                        ((View) v.getParent()).setBackgroundResource(R.color.button_light_color);
                                    }
                                    if (callback != null) {
                                        callback.onCancel();
                                    }
                                } else if (isShowEditPage) {
                                    ((View) v.getParent()).setBackgroundResource(R.color.gray_dc);
                                } else {
                                    ((View) v.getParent()).setBackgroundResource(R.color.transparent);
                                }
                            }
                        });

                        // Editor actions (Done, Next) are handled by TitleEditorActionListener,
                        // which gets the full captions and editList so it can act beyond this one
                        // field.
                        captionEditText.setOnEditorActionListener(new TitleEditorActionListener(isShowEditPage, callback, captions, editList, page, baseActivity, stateListener));

                        // The EditText sits in its own row with 20dp side and 10dp top and bottom
                        // margins. The optional title row is added to captionContentLayout before
                        // this row, so it appears above the field.
                        LinearLayout captionLayout = new LinearLayout(baseActivity);
                        ViewGroup.MarginLayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        layoutParams.setMargins(ScreenUtils.dipToPixels(AppState.getApplication(), 20f),
                                ScreenUtils.dipToPixels(AppState.getApplication(), 10f),
                                ScreenUtils.dipToPixels(AppState.getApplication(), 20f),
                                ScreenUtils.dipToPixels(AppState.getApplication(), 10f));
                        captionLayout.setLayoutParams(layoutParams);
                        // Covers only get titles when there is more than one caption.
                        if (page.pageType == CALPage.PageType.CoverFront || page.pageType == CALPage.PageType.CoverRear) {
                            if (captions.size() > 1) {
                                TextView editTextView4Cover = new TextView(baseActivity);
                                String captionTitle = CurrencyFormatter.getString(R.string.cal_edit_caption_title_one);
                                if (isShowEditPage) {
                                    // On the edit page the title is "<line label> N", counting
                                    // from 1; index 2, for example, gives "<line label> 3".
                                    // Elsewhere indexes 1 to 3 pick their own strings, and index 0
                                    // or anything above 3 keeps the first title.
                                    captionTitle = String.format(Locale.US, "%s %d", CurrencyFormatter.getString(R.string.cal_TXT_LINE), DefCaptionIndex + 1);
                                } else if (DefCaptionIndex == 1) {
                                    captionTitle = CurrencyFormatter.getString(R.string.cal_edit_caption_title_two);
                                } else if (DefCaptionIndex == 2) {
                                    captionTitle = CurrencyFormatter.getString(R.string.cal_edit_caption_title_three);
                                } else if (DefCaptionIndex == 3) {
                                    captionTitle = CurrencyFormatter.getString(R.string.cal_edit_caption_title_four);
                                }
                                editTextView4Cover.setText(captionTitle);

                                if (isShowEditPage) {
                                    editTextView4Cover.setGravity(Gravity.LEFT);
                                } else {
                                    editTextView4Cover.setGravity(Gravity.CENTER);
                                }
                                editTextView4Cover.setTextSize(12);

                                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                lp.topMargin = ScreenUtils.dipToPixels(AppState.getApplication(), 10f);
                                if (isShowEditPage) {
                                    lp.leftMargin = ScreenUtils.dipToPixels(AppState.getApplication(), 20f);
                                }
                                captionContentLayout.addView(editTextView4Cover, lp);
                            }
                        } else if (page.isInnerPage() && !TextUtils.isEmpty(templateCaption.colorDark)) {
                            // On inner pages the template's colorDark value is matched
                            // case-insensitively against four title keys. An unmatched value keeps
                            // the left-caption title, so a title row is added whenever colorDark
                            // is non-empty.
                            String captionTitle = CurrencyFormatter
                                    .getString(R.string.cal_TXT_LEFT_CAPTION);
                            if ("caption_title_left"
                                    .equalsIgnoreCase(templateCaption.colorDark)) {
                                captionTitle = CurrencyFormatter
                                        .getString(R.string.cal_TXT_LEFT_CAPTION);
                            } else if ("caption_title_right"
                                    .equalsIgnoreCase(templateCaption.colorDark)) {
                                captionTitle = CurrencyFormatter
                                        .getString(R.string.cal_TXT_RIGHT_CAPTION);
                            } else if ("caption_title_line1"
                                    .equalsIgnoreCase(templateCaption.colorDark)) {
                                captionTitle = CurrencyFormatter
                                        .getString(R.string.cal_edit_caption_title_one);
                            } else if ("caption_title_line2"
                                    .equalsIgnoreCase(templateCaption.colorDark)) {
                                captionTitle = CurrencyFormatter
                                        .getString(R.string.cal_edit_caption_title_two);
                            }
                            // Getting here needs a non-empty colorDark and the starting title is
                            // already set, so the row is added unless that string resource
                            // resolves to empty.
                            if (!TextUtils.isEmpty(captionTitle)) {
                                TextView editTextView4Cover = new TextView(
                                        baseActivity);
                                editTextView4Cover.setText(captionTitle);
                                editTextView4Cover.setGravity(Gravity.CENTER);
                                editTextView4Cover.setTextSize(12);

                                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                lp.topMargin = ScreenUtils.dipToPixels(AppState.getApplication(), 10f);

                                captionContentLayout.addView(editTextView4Cover, lp);
                            }
                        }

                        captionLayout.addView(captionEditText);

                        // When the slot names a font, a bitmap is loaded under that name and
                        // passed with the EditText's paint to ViewUtils.addFoilToPaint. Cache is
                        // skipped so each load fetches afresh.
                        if (!TextUtils.isEmpty(templateCaption.fontName)) {//set cover loading font
                            LoadRequest loadRequest = new LoadRequest(
                                    new ImageSize(1024, 768), 1);

                            DisplayOptions.Builder optionsBuilder = new DisplayOptions.Builder();
                            optionsBuilder.emptyResId = R.drawable.cal_ic_empty;
                            optionsBuilder.errorResId = R.drawable.cal_ic_error;
                            optionsBuilder.skipCache = true;
                            optionsBuilder.downsampling = false;
                            optionsBuilder.fadeIn = true;
                            optionsBuilder.priority = 5;
                            optionsBuilder.pixelFormat = Bitmap.Config.RGB_565;

                            ImageLoader.getInstance().loadBitmap(
                                    "templatethumbnail:\\"
                                            + templateCaption.fontName,
                                    loadRequest,
                                    new DisplayOptions(optionsBuilder),
                                    new ImageLoadListener() {

                                        @Override
                                        public void onLoadingComplete(String imageUri, View view,
                                                                      final Bitmap bm) {
                                            // Posted to the EditText so the paint is changed on
                                            // the UI thread, whichever thread completes the load.
                                            captionEditText.post(new Runnable() {

                                                @Override
                                                public void run() {

                                                    ViewUtils.addFoilToPaint(
                                                            captionEditText,
                                                            captionEditText.getPaint(), bm);
                                                }
                                            });
                                        }
                                    });
                        }

                        captionContentLayout.addView(captionLayout);


                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                        // On the edit page rows hug the left edge and are vertically centered;
                        // otherwise the container's defaults apply.
                        if (isShowEditPage) {
                            params.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
                        }
                        captionContainer.addView(captionContentLayout, params);
                        // editList order follows the order in which fields were built; onClickDone
                        // and the dialogs index it in parallel with the caption list.
                        editList.add(captionEditText);

                        // Only the first caption on covers and inner pages takes focus at build
                        // time; its row is then highlighted as if focused.
                        if (DefCaptionIndex == 0 && (page.pageType == CALPage.PageType.CoverFront ||
                                page.pageType == CALPage.PageType.CoverRear || page.isInnerPage())) {
                            captionEditText.requestFocus();

                            // Uses the same default-text rule as the focus listener, so either
                            // everything is selected for replacement or the cursor is put at the
                            // end.
                            if (!captionModel.isLocalEdited() && finalTxt.equals(defaultcaption) ||
                                    (captionEditText.getText() != null && defaultcaption.equals(captionEditText.getText() + "")) ||
                                    (templateCaption instanceof CALDedicationSlot && TextUtils.equals(finalTxt, templateCaption.placeholder))) {
                                captionEditText.selectAll();
                            } else {
                                captionEditText.setSelection(captionEditText.getText().length());
                            }

                            ((View) captionEditText.getParent()).setBackgroundResource(R.color.button_light_color);
                        } else if (isShowEditPage) {
                            ((View) captionEditText.getParent()).setBackgroundResource(R.color.gray_dc);
                        }

                        // Only the first call for a slot stores a snapshot; later builds keep the
                        // earlier one, so the map keeps the state from before any edits.
                        if (!captionNormal.containsKey(captionModel.getSlot())) {
                            // keep an unmodified copy of the caption
                            CALCaption model = FileUtils2.copy(captionModel, CALCaption.CREATOR);
                            model.page = captionModel.page;
                            captionNormal.put(captionModel.getSlot(), model);
                        }

                        // The watcher is added after the initial setText calls above, so loading
                        // the text does not count as a user edit.
                        captionEditText.addTextChangedListener(new CaptionTextWatcher(baseActivity,
                                page, captions.get(DefCaptionIndex), captionEditText,
                                templateCaption, DefCaptionIndex, spans, callback, captionNormal, multiLinesInfo_list,
                                productWidthPx, productHeightPx, isShowEditPage));

                        // Emoji-only slots accept only emoji. Every other slot gets
                        // CaptionInputFilter, which is given the whole caption list and layout map
                        // so it can judge the text against the slot's space. setFilters replaces
                        // any filters set by the inflated layout.
                        if (templateCaption.isEmojiOnly()) {
                            captionEditText.setFilters(new InputFilter[]{new EmojiOnlyFilter(captionEditText.getContext())});
                        } else {
                            // The filter is bound to this caption's own EditText.
                            captionEditText.setFilters(new InputFilter[]{new CaptionInputFilter(captionEditText, captions.get(DefCaptionIndex), page,
                                    captions, DefCaptionIndex, callback, multiLinesInfo_list, productWidthPx, productHeightPx)});
                        }
                        // Product size is passed as 0, 0 here; for flagged slots that size is
                        // forwarded to CaptionLayoutHelper, and for other slots the layout entry
                        // is rebuilt from values already stored in captionData.
                        refreshMultiLineValues(page, captionModel, multiLinesInfo_list, 0, 0);
                        // Re-setting the same text now runs it through the filter and watcher
                        // attached above.
                        captionEditText.setText(captionEditText.getText());
                        // setText moved the cursor, so the select-all-or-end rule is applied once
                        // more.
                        if (!captionModel.isLocalEdited() &&
                                finalTxt.equals(defaultcaption) ||
                                (captionEditText.getText() != null && defaultcaption.equals(captionEditText.getText() + "")) ||
                                (templateCaption instanceof CALDedicationSlot && TextUtils.equals(finalTxt, templateCaption.placeholder))) {
                            captionEditText.selectAll();
                        } else {
                            captionEditText.setSelection(captionEditText.getText().length());
                        }
                    }
                }
            }
        }
    }


    /**
     * Front and rear covers use the slot's hint as a hex color when neither the template nor the
     * slot overlaps. When either overlaps, or the background menu is disabled, they get black
     * behind light text and white behind dark text. In every other case the page's own background
     * color is used.
     */
    public static int getBackgroundColor(CALPage page, String color, CALCaptionModel templateCaption) {
        TemplateLayout template = page.getTemplate();
        if (page.pageType == CALPage.PageType.CoverFront || page.pageType == CALPage.PageType.CoverRear) {
            if (templateCaption != null && !TextUtils.isEmpty(templateCaption.hint) && !template.isOverlap && !templateCaption.isOverlap()) {
                return ColorUtils.colorWithHexString(templateCaption.hint);
            } else if (template != null && (template.isOverlap || (templateCaption != null && templateCaption.isOverlap())
                    || template.bgMenuDisabled)) {
                // The lightness test runs on the caption's text color; for a white caption, for
                // example, this returns black.
                boolean isLight = ColorUtils.isLightColor(ColorUtils.colorWithHexString(color));

                if (isLight) {
                    return Color.BLACK;
                } else {
                    return Color.WHITE;
                }
            }
        }

        // Also reached for covers whose template is null, or whose hint is empty while nothing
        // overlaps and the menu is enabled.
        return page.getBackgroundColorValue();
    }

    /**
     * Maps a caption size to sp by ordinal: null and ordinal 0 give 15, ordinal 1 gives 18.913044,
     * ordinal 2 gives 22.826086, and any higher ordinal falls back to 15.
     */
    public static float getTextSize(CALCaption.CaptionSize captionSize) {

        if (captionSize == null) {
            return 15;
        }

        switch (captionSize.ordinal()) {
            case 1:
                return 18.913044f;
            case 2:
                return 22.826086f;
        }

        return 15;
    }

    /**
     * Applies font to the EditText and caption model, except in one case. When moving away from a
     * system-default font to a bundled one while the text contains chars flagged by hasAsianChar,
     * it shows a language-support dialog and returns without changing anything. Otherwise it
     * records the font, refreshes tracking and multi-line values, re-sets the text, and reports
     * onConfirm.
     */
    public static void changeTextFont(@NonNull Context context,
                                      @NonNull EditText editText,
                                      @Nullable FontConfig originalFont,
                                      @NonNull FontConfig font,
                                      @NonNull CALPage page,
                                      @NonNull CALCaption captionModel,
                                      @NonNull CALAlroLioManager alroLioManager,
                                      @NonNull HashMap<String, CaptionTextFitter.TextLayoutConfig> multiLinesInfo_list,
                                      int productWidthPx, int productHeightPx,
                                      @NonNull CalendarEditListener callback) {
        //before switch to system default font
        if (originalFont != null && originalFont.useSystemDefault && (font != null && !font.useSystemDefault)) {
            CharSequence txt = editText.getText();
            if (EditCaptionHelper.hasAsianChar(txt.toString())) {
                // The OK button gets the target font and the menu manager, so any follow-up after
                // the warning is handled by that listener.
                DialogInterface.OnClickListener buttonOKListener = new DialogClickListener(1, alroLioManager, font);
                AlertDialog.Builder b = new AlertDialog.Builder(context);
                b.setTitle(CurrencyFormatter.getString(R.string.cal_DLG_TITLE_LANGUAGE_SUPPORT))
                        .setMessage(CurrencyFormatter.getString(R.string.cal_DLG_TXT_LANGUAGE_SUPPORT))
                        .setPositiveButton(CurrencyFormatter.getString(R.string.cal_TXT_OK), buttonOKListener);
                AlertDialog alertDialog = b.create();
                alertDialog.show();
                return;
            }
        }

        // font is used here without a null check; the earlier guard only covers the dialog path.
        Typeface typeface = font.getTypeface();
        editText.setTypeface(typeface);

        // The last-used font category is remembered only for inner pages; covers change their own
        // caption without touching that preference.
        try {
            captionModel.setFont(font);

            if (page.pageType == CALPage.PageType.Page) {
                PreferencesManager.instance().putString("last_font", font.fontCategory);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        float spacing = CaptionTextFitter.initCaptionTracking(page, captionModel.getSlot());
        editText.setLetterSpacing(spacing / 1000.0f);
        // Only flagged slots keep a layout entry in multiLinesInfo_list that depends on the font,
        // so only they are recomputed.
        if (page.isFlaggedSlot(captionModel.getSlot())) {
            refreshMultiLineValues(page, captionModel, multiLinesInfo_list, productWidthPx, productHeightPx);
        }

        // Re-setting the same text, spans included, makes the watcher and input filter measure it
        // again with the new font.
        editText.setText(editText.getText());

        editText.setSelection(editText.getText().length());
        callback.onConfirm();
    }

    /**
     * Applies size to the EditText at once, but stores it in the model and the "last_size"
     * preference only on inner pages and on rear covers whose template has no photos. On other
     * covers the model keeps its old size.
     */
    public static void changeTextSize(@NonNull EditText editText,
                                      @NonNull CALCaption.CaptionSize size,
                                      @NonNull CALPage page,
                                      @NonNull CALCaption captionModel,
                                      @NonNull HashMap<String, CaptionTextFitter.TextLayoutConfig> multiLinesInfo_list,
                                      int productWidthPx, int productHeightPx) {
        float textSize = getTextSize(size);
        editText.setTextSize(textSize);

        try {
            if (page.pageType == CALPage.PageType.Page ||
                    (page.pageType == CALPage.PageType.CoverRear && page.getTemplate().hasNoPhotos())) {
                captionModel.setSize(size);

                PreferencesManager.instance().putString("last_size", size.value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Flagged slots rebuild their layout entry because the fitted font size depends on the
        // caption size.
        if (page.isFlaggedSlot(captionModel.getSlot())) {
            refreshMultiLineValues(page, captionModel, multiLinesInfo_list, productWidthPx, productHeightPx);
        }

        // Passing a String drops any color spans, then the filter and watcher run again over the
        // plain text.
        editText.setText(editText.getText().toString());

        editText.setSelection(editText.getText().length());
    }

    /**
     * Saves color on the caption and the page, then redraws. The background follows the same rules
     * as addEditText. If the EditText has a tag, the text is recolored with two spans kept in
     * spans[index]: slot 0 colors the part that fits and slot 1 colors any overflow in the invalid
     * color. spans[index] must have at least two entries, and the tag must be a CaptionTag.
     */
    public static void changeTextColor(@NonNull CALPage page,
                                       @NonNull EditText editText,
                                       @NonNull CALCaption captionModel,
                                       @NonNull String color,
                                       CALMyForegroundSpan[][] spans,
                                       int index) {

        try {
            captionModel.setColor(color);
            page.putSelectedCaptionColor(captionModel.getSlot(), color);

            if (page.pageType == CALPage.PageType.Page) {
                PreferencesManager.instance().putString("last_color", color);
            }

            page.textColorChanged = true;

            // The background is refreshed because getBackgroundColor can depend on the text color,
            // such as the black or white contrast on overlapping covers.
            if (page.getTemplate().isSocialBook()) {
                setBgColorForSocialBook(editText, page);
            } else {
                CALCaptionModel templateCaption = page.findTemplateItem(captionModel.getSlot());
                // When a pattern background is in use it is left in place, except on covers with
                // overlap or a disabled background menu, which switch to a solid color.
                if (page.hasBackgroundPattern() == false || (page.isCoverPage() && (page.getTemplate().isOverlap ||
                        templateCaption.isOverlap() || page.getTemplate().bgMenuDisabled))) {
                    editText.setBackgroundColor(getBackgroundColor(page, captionModel.getColor(), templateCaption));
                }
            }

            if (editText.getTag() != null) {
                CaptionTag tag = (CaptionTag) editText.getTag();
                Editable editable = editText.getEditableText();

                // Old spans are removed first so repeated color changes do not stack spans on the
                // Editable.
                CALMyForegroundSpan originSpan = spans[index][0];
                if (originSpan != null) {
                    editable.removeSpan(originSpan);
                }

                CALMyForegroundSpan invalidSpan = spans[index][1];
                if (invalidSpan != null) {
                    editable.removeSpan(invalidSpan);
                }

                // A new span is made for each change; the invalid span in slot 1 is reused once
                // created.
                spans[index][0] = new CALMyForegroundSpan(Color.parseColor(color));

                // The fitting part is tag.text, capped at the current length. For example, tag
                // text of 10 chars in a 14-char Editable gets the new color on 0–10. Exclusive
                // bounds keep the span from growing into text typed at its edges.
                editable.setSpan(spans[index][0], 0, Math.min(tag.text.length(), editable.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // For an invalid tag the overflow (10–14 in that example) gets the invalid color;
                // when nothing overflows, no overflow span is set.
                if (!tag.valid) {
                    if (spans[index][1] == null) {
                        spans[index][1] = new CALMyForegroundSpan(AppState.getApplication().getResources().getColor(R.color.invalid_caption_color));
                    }
                    if (editable.length() > tag.text.length()) {
                        editable.setSpan(spans[index][1], tag.text.length(), editable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the alignment, remembers it as "last_align" for inner pages, updates the EditText's
     * gravity, and sets "is_align_edited" in captionData. A failed setAlign is printed, and the
     * gravity and flag are still applied.
     */
    public static void changeTextAlign(CALPage page, CALCaption captionModel, EditText editText, CALCaption.CaptionAlign align) {

        try {
            captionModel.setAlign(align);

            if (page.pageType == CALPage.PageType.Page) {
                PreferencesManager.instance().putString("last_align", align.value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        setEditTextGravity(editText, captionModel);
        try {
            captionModel.captionData.put("is_align_edited", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Horizontal gravity comes from the alignment ordinal: 0 is LEFT, 1 is CENTER_HORIZONTAL and 2
     * is RIGHT; null or any other ordinal gives CENTER. A vertical code of 0 adds nothing.
     * Otherwise EnumOrdinalCodec turns it into an index, where 0 adds TOP, 1 adds CENTER_VERTICAL
     * and 2 adds BOTTOM. For example, alignment ordinal 2 with vertical index 2 gives
     * RIGHT|BOTTOM.
     */
    public static void setEditTextGravity(EditText editText, CALCaption captionModel) {
        int gravity;
        CALCaption.CaptionAlign align = captionModel.getAlign();
        if (align != null) {
            switch (align.ordinal()) {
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
        } else {
            gravity = Gravity.CENTER;
        }

        int verticalAlignCode = captionModel.getVerticalAlign();
        if (verticalAlignCode != 0) {
            int verticalAlignIdx = EnumOrdinalCodec.ordinal(verticalAlignCode);
            switch (verticalAlignIdx) {
                case 0:
                    gravity |= Gravity.TOP;
                    break;
                case 1:
                    gravity |= Gravity.CENTER_VERTICAL;
                    break;
                case 2:
                    gravity |= Gravity.BOTTOM;
                    break;
            }
        }

        editText.setGravity(gravity);
    }

    /**
     * The page is bound to the current book and its photos attached before it replaces the page at
     * editPageIdx. It then becomes the active page, and the book is serialized. currentBook must
     * not be null.
     */
    public static void saveEditInfoToBook(CALPage page, int editPageIdx) {
        page.setIxriTra(BookManager.getInstance().currentBook);
        page.attachPhotos();
        BookManager.getInstance().currentBook.replacePage(page, editPageIdx);
        BookManager.getInstance().currentBook.activePage = page;
        BookManager.getInstance().currentBook.toJson();
    }

    /**
     * Sets the font on the caption at posCaption in sorted order. An out-of-range index or a
     * failed setFont is printed and ignored.
     */
    public static void setCaptionFont(CALPage page, int posCaption, FontConfig font) {
        List<CALCaption> captions = page.getSortedCaptions();

        try {
            captions.get(posCaption).setFont(font);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores reUseContent under "refercontent" in the caption's data, but only when the page's
     * template has an item for the caption's slot; otherwise it logs and returns.
     */
    public static void saveReferContent(CALPage page, CALCaption captionModel, String reUseContent,
                                        int productWidthPx, int productHeightPx) {
        CALCaptionModel captionSlot = page.findTemplateItem(captionModel.getSlot());
        if (captionSlot == null) {
            Logger.error("EditCaptionHelper", "saveReferContent--->captionSlot==null!");
            return;
        }

        try {
            captionModel.captionData.put("refercontent", reUseContent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Cleans a caption's text before it is shown and returns the result. When the text contains
     * chars that hasAsianChar flags while the caption at pos uses a bundled font, it also moves
     * that caption to the default font: the EditText, the sorted page caption, the passed model,
     * the preference and the flagged-slot layout entry are all updated, then onConfirm fires.
     */
    public static String emojExcludeFilter(CALPage page, List<CALCaption> captions, int pos, String captionTxt,
                                           EditText editText, CALCaption captionModel, CalendarEditListener callback,
                                           HashMap<String, CaptionTextFitter.TextLayoutConfig> multiLinesInfo_list,
                                           int productWidthPx, int productHeightPx) {

        // Runs first, so the newline and script checks below see the text without the chars this
        // strips.
        captionTxt = EmojiUtils.removeIllegalCharactorEmojiFromSamsung(captionTxt);
        if (page != null && !page.getTemplate().isSocialBook()) {
            // Line breaks are kept only on social books and pages that isMultiLine accepts;
            // everywhere else the text is joined onto one line.
            if (!isMultiLine(page, captions)) {
                captionTxt = captionTxt.replace("\n", "");
            }
        }

        if (!TextUtils.isEmpty(captionTxt)) {
            if (hasAsianChar(captionTxt)) {
                FontConfig curfont = null;
                List<CALCaption> captionList = page.getSortedCaptions();
                try {
                    CALCaption caption = captionList.get(pos);
                    curfont = caption.getFont();
                } catch (Exception e) {
                    e.printStackTrace();
                    // If the caption at pos cannot be read, the font named "Slabo" is used as the
                    // current font for the check below.
                    curfont = FontManager2.getInstance().findFontByName("Slabo");
                }

                // A system-default font already renders these chars, so no switch is needed.
                if (!curfont.useSystemDefault) {
                    curfont = FontManager2.getInstance().findDefaultFont();

                    if (editText != null) {
                        editText.setTypeface(curfont.getTypeface());
                    }

                    // Both the sorted page caption and the captionModel argument are updated,
                    // since they can be different objects.
                    EditCaptionHelper.setCaptionFont(page, pos, curfont);

                    try {
                        captionModel.setFont(curfont);

                        if (page.pageType == CALPage.PageType.Page) {
                            PreferencesManager.instance().putString("last_font", curfont.fontCategory);
                            if (page.isFlaggedSlot(captionModel.getSlot())) {
                                refreshMultiLineValues(page, captionModel, multiLinesInfo_list, productWidthPx, productHeightPx);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (callback != null) {
                        callback.onConfirm();
                    }
                }
            }
        }
        // The returned text is the cleaned one whether or not the font was switched.
        return captionTxt;
    }

    /**
     * Returns true exactly when EmojiUtils.removeIllegalCharactorEmoji would change the string,
     * with the Polish setting passed through. The test is by comparison, so any char that filter
     * removes counts. Null or empty input returns false.
     */
    public static boolean hasAsianChar(String s) {
        if (TextUtils.isEmpty(s)) {
            return false;
        }
        String filtered = EmojiUtils.removeIllegalCharactorEmoji(s, CurrencyFormatter.isPL());
        if (filtered != null && !filtered.equals(s)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * One-button dialog; OK dismisses it and passes captionSlot to onTitleChanged so the listener
     * can return to that slot.
     */
    public static void alertToSpineTooLong(Context context, CALPage page, String captionSlot, CalendarEditListener callback) {
        DialogInterface.OnClickListener buttonOKListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                if (callback != null) {
                    callback.onTitleChanged(captionSlot);
                }
            }
        };
        AlertDialog.Builder b = new AlertDialog.Builder(context);
        b.setTitle(R.string.cal_TXT_TITLE_SPINE_TOO_LONG)
                .setMessage(R.string.cal_TXT_MSG_SPINE_TOO_LONG)
                .setPositiveButton(R.string.cal_TXT_OK, buttonOKListener);
        AlertDialog alertDialog = b.create();
        alertDialog.show();
    }

    /**
     * Shows the text-too-long dialog; OK dismisses it and reports the caption's slot through
     * onTitleChanged when both callback and captionModel are set.
     */
    public static void alertToCaptionTooLong(Context context, CALPage page, CALCaption captionModel, CalendarEditListener callback) {
        boolean isDedication = false;
        PhotoSlot dedicationSlot = page.getDedicationSlot();
        if (captionModel != null && dedicationSlot != null) {
            isDedication = TextUtils.equals(captionModel.getSlot(), dedicationSlot.caption);
        }
        // Message choice: a dedication caption gets the text-too-long message, a non-dedication
        // cover caption gets the cover message, and anything else keeps the generic caption
        // message.
        int msgId = R.string.cal_TXT_MSG_CAPTION_TOO_LONG;

        if (isDedication == false) {
            if (page.pageType == CALPage.PageType.CoverFront || page.pageType == CALPage.PageType.CoverRear) {
                msgId = R.string.cal_TXT_MSG_COVE_CAPTION_TOO_LONG;
            }
        } else {
            msgId = R.string.cal_MSG_TEXT_TOO_LONG;
        }

        // The title follows the same dedication test as the message.
        int titleResId = isDedication ? R.string.cal_TITLE_TEXT_TOO_LONG : R.string.cal_TITLE_CAPTION_TOO_LONG;
        AlertDialog.Builder b = new AlertDialog.Builder(context);
        b.setTitle(titleResId)
                .setMessage(msgId)
                .setPositiveButton(R.string.cal_TXT_OK, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (callback != null && captionModel != null) {
                            callback.onTitleChanged(captionModel.getSlot());
                        }
                    }
                });
        AlertDialog alertDialog = b.create();

        alertDialog.show();
    }

    /**
     * Warns that the default title is still in use. Continue dismisses the dialog and calls
     * stateListener.isEnabled. Review calls reset, then reports captionSlot through onTitleChanged
     * before dismissing.
     */
    public static void alertToChangeDefaultTitle(Context context, final String captionSlot, final CalendarEditListener callback, final StateListener stateListener) {
        AlertDialog.Builder b = new AlertDialog.Builder(context);
        b.setTitle(R.string.cal_DLG_TITLE_ADD_TITLE_DEFAULT_WARNING)
                .setMessage(R.string.cal_DLG_TEXT_ADD_TITLE_DEFAULT_WARNING)
                .setPositiveButton(R.string.cal_commmon_continue, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (stateListener != null) {
                            stateListener.isEnabled();
                        }
                    }
                })
                .setNegativeButton(R.string.cal_TXT_REVIEW, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (stateListener != null) {
                            stateListener.reset();
                        }

                        if (callback != null) {
                            callback.onTitleChanged(captionSlot);
                        }

                        dialog.dismiss();
                    }
                });
        AlertDialog alertDialog = b.create();
        alertDialog.show();
    }

    /**
     * Warns that the spine is empty. Proceed calls onHide and Edit calls onShow, each after
     * dismissing.
     */
    public static void alertEmptySpine(Context context, final VisibilityListener visibility) {
        AlertDialog.Builder b = new AlertDialog.Builder(context);
        b.setTitle(R.string.cal_TXT_DLG_TITLE_NO_SPINE)
                .setMessage(R.string.cal_TXT_DLG_MSG_NO_SPINE)
                .setPositiveButton(R.string.cal_BTN_PROCEED, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (visibility != null) {
                            visibility.onHide();
                        }
                    }
                })
                .setNegativeButton(R.string.cal_TXT_EDIT, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (visibility != null) {
                            visibility.onShow();
                        }
                    }
                });
        AlertDialog alertDialog = b.create();
        alertDialog.show();
    }

    /**
     * Warns that the default dedication is kept. The dialog cannot be cancelled, so the user must
     * choose: Yes calls onHide and No calls onShow.
     */
    public static void alertToChangeDefaultDedication(Context context, final String captionSlot, final VisibilityListener visibility) {
        AlertDialog.Builder b = new AlertDialog.Builder(context);
        b.setTitle(R.string.cal_TXT_DLG_TITLE_DEFAULT_DEDICATION)
                .setMessage(R.string.cal_TXT_DLG_MSG_DEFAULT_DEDICATION)
                .setCancelable(false)
                .setPositiveButton(R.string.cal_TXT_YES, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (visibility != null) {
                            visibility.onHide();
                        }
                    }
                })
                .setNegativeButton(R.string.cal_TXT_NO, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (visibility != null) {
                            visibility.onShow();
                        }
                    }
                });
        AlertDialog alertDialog = b.create();
        alertDialog.show();
    }

    /**
     * True only on a rear cover whose first caption is the dedication slot while the first
     * EditText still shows the template placeholder. editList needs at least one entry whenever
     * those checks pass. An empty caption list or a null template returns false.
     */
    public static boolean isNeedDefaultDedicationWarning(CALPage page, List<CALCaption> captions, List<EditText> editList, CALCaptionModel templateCaption) {
        if (page.isRearCover() == false || captions.size() == 0) {
            return false;
        }

        CALCaption captionModel = captions.get(0);
        boolean isDedication = false;
        PhotoSlot dedicationSlot = page.getDedicationSlot();
        if (captionModel != null && dedicationSlot != null) {
            isDedication = TextUtils.equals(captionModel.getSlot(), dedicationSlot.caption);
        }

        if (isDedication == false || templateCaption == null) {
            return false;
        }

        // Prefixing "" turns the Editable into a String, and a null Editable into "null".
        return (TextUtils.equals("" + editList.get(0).getText(), templateCaption.placeholder));
    }

    /**
     * True when the spine EditText's text is empty; a null EditText returns false.
     */
    public static boolean isNeedSpineEmptyWarning(@Nullable EditText editText) {
        if (editText == null) {
            return false;
        }
        // The replacement keeps the length the same, so only zero-length text counts as empty; a
        // lone space or non-breaking space does not.
        boolean emptyText = TextUtils.isEmpty(("" + editText.getText()).replace("\u00A0", " "));
        return emptyText;
    }

    /**
     * Scans captions on a front cover and returns the first slot whose EditText still shows its
     * placeholder without a local edit, as CaptionTagData(true, slot). Non-breaking spaces are
     * read as spaces before comparing. Any other page type, null input or no match gives
     * CaptionTagData(false, null). editList must have an entry for each caption index reached.
     */
    public static CaptionTagData isNeedCoverTitleUneditWarning(@Nullable List<CALCaption> captionList, @Nullable List<EditText> editList, @Nullable CALPage page) {
        for (int i = 0; captionList != null && i < captionList.size(); i++) {
            if (page != null && page.pageType == CALPage.PageType.CoverFront) {
                if (editList != null && editList.size() > 0 &&
                        getPlaceHolderText(page, captionList.get(i).getSlot()).equals(("" + editList.get(i).getText()).replace("\u00A0", " "))
                        && captionList.get(i).isLocalEdited() == false) {
                    return new CaptionTagData(true, captionList.get(i).getSlot());
                }
            }
        }

        return new CaptionTagData(false, null);
    }

    /**
     * Commits the edit session and always returns true. It first blocks on any too-long caption or
     * spine by showing the matching dialog. Otherwise it writes each EditText's text into its
     * caption, stores the captions or the dedication on the page, and writes cover pages into the
     * current book. On social single-slot pages it caches the captions per photo. Finally it
     * reports through setEditable whether an inner page was left empty.
     */
    public static boolean onClickDone(@NonNull CALPage page,
                                      @NonNull ArrayList<CALCaption> captionSRCList,
                                      @Nullable List<EditText> editList,
                                      @NonNull Context context, int productWidthPx, int productHeightPx,
                                      boolean isChangeStoreBtnState, CalendarEditListener callback,
                                      boolean isOpenSpine, EditText spineEditText) {

        BookManager.getInstance();

        // Fields and captions are paired by index, stopping at the shorter list; the first invalid
        // CaptionTag stops the whole commit.
        for (int i = 0; editList != null && i < editList.size() && i < captionSRCList.size(); i++) {
            EditText editText = editList.get(i);
            final CALCaption captionSRC = captionSRCList.get(i);

            CaptionTag tag = (CaptionTag) editText.getTag();
            if (tag != null && !tag.valid) {
                alertToCaptionTooLong(context, page, captionSRC, callback);
                return true;
            }
        }

        // The spine is only checked when it is shown, and it is reported under the fixed slot name
        // "spine_slot".
        if (isOpenSpine && spineEditText != null) {
            CaptionTag tag = (CaptionTag) spineEditText.getTag();
            if (tag != null && !tag.valid) {
                alertToSpineTooLong(context, page, "spine_slot", callback);
                return true;
            }
        }

        CALPage.PageType Page = CALPage.PageType.Page;
        CALPage.PageType CoverFront = CALPage.PageType.CoverFront;
        CALPage.PageType CoverRear = CALPage.PageType.CoverRear;

        // flag_line_s becomes 1 on the first template whose lineCount is not 5 and stays 1 for
        // later captions. flag_line_s_empty counts captions saved as empty or as their
        // placeholder.
        int flag_line_s = 0;
        int flag_line_s_empty = 0; //if captions are all empty lines. set this flag

        // save edited caption back to captions
        for (int i = 0; i < captionSRCList.size(); i++) {
            CALCaption captionSRC = captionSRCList.get(i);
            CALCaptionModel templateCaption = page.findTemplateItem(captionSRC.getSlot());

            // Because the flag is never reset, with line counts 5, 2, 5 only caption 0 can reach
            // saveReferContent.
            if (templateCaption.lineCount != 5) {
                flag_line_s = 1;
            }

            try {
                String textTxt = editList.get(i).getText().toString();

                // Non-breaking spaces are stored as plain spaces.
                textTxt = textTxt.replace("\u00A0", " ");

                String savedTxt = textTxt;
                if (page.pageType == CoverFront || page.pageType == CoverRear) {
                    savedTxt = removeExtraSpaces(textTxt);
                }

                // Lines after the first on a front cover are skipped when still unedited and equal
                // to the placeholder, so their stored text and the empty count stay as they were.
                if (i >= 1 && page.pageType == CoverFront && !captionSRC.isLocalEdited() && getPlaceHolderText(page, templateCaption.caption).equals(textTxt)) {
                    //not modified. do nothing.
                } else {
                    captionSRC.setText(savedTxt);

                    // The placeholder test here ignores case, unlike the exact test used to skip
                    // or clear lines.
                    if (savedTxt.equals("") || savedTxt.equalsIgnoreCase(getPlaceHolderText(page, templateCaption.caption))) {
                        flag_line_s_empty++;
                    }

                    // On a rear cover, an unedited later line that still shows the placeholder is
                    // saved as "" after being counted. Front covers never reach this with such a
                    // line, since the check above skipped it.
                    if (i >= 1 && (page.pageType == CoverFront || page.pageType == CoverRear)
                            && !captionSRC.isLocalEdited() && getPlaceHolderText(page, templateCaption.caption).equals(textTxt)) {
                        captionSRC.setText("");
                        savedTxt = "";
                    }


                    // Reuse content is only stored while every template seen so far has lineCount
                    // 5, and never for flagged slots.
                    if (flag_line_s == 0 && !page.isFlaggedSlot(templateCaption.caption)) {

                        EditCaptionHelper.saveReferContent(page, captionSRC, savedTxt, productWidthPx, productHeightPx);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // save back, if there are dedication
        if (page.isRearCover() && captionSRCList.size() == 1 && TextUtils.equals(captionSRCList.get(0).getSlot(), "dedication")) {
            // A rear cover edited with only its "dedication" slot stores that caption as the
            // page's dedication and notifies the book; page.captions is not touched.
            page.dedicationCaption = captionSRCList.get(0);
            page.notifyIxriTraChanged();
        } else {
            // When every line count is 5 and the page is not multi-line, the edited list replaces
            // page.captions outright.
            if (flag_line_s == 0 && !isMultiLine(page, captionSRCList)) {
                page.captions = captionSRCList;
            } else {
                // Otherwise the edited captions are kept in their order and followed by each
                // sorted page caption whose slot (compared case-insensitively) was not edited, so
                // slots that were not shown stay on the page.
                ArrayList<CALCaption> captions = (ArrayList<CALCaption>) captionSRCList.clone();
                ArrayList<CALCaption> definedCaptions = page.getSortedCaptions();
                for (int jj = 0; jj < definedCaptions.size(); jj++) {
                    boolean hasCaption = true;
                    CALCaption definedCaption = definedCaptions.get(jj);

                    for (int jjj = 0; jjj < captionSRCList.size(); jjj++) {
                        CALCaption sourceCaption = captionSRCList.get(jjj);
                        if (definedCaption.getSlot().equalsIgnoreCase(sourceCaption.getSlot())) {
                            hasCaption = false;
                            break;
                        }
                    }

                    if (hasCaption) {
                        captions.add((definedCaption));
                    }
                }

                // Every merged caption, edited or not, loses its cut-by-default mark, so
                // addEditText will show the saved text instead of "original_str".
                for (int jxxx = 0; jxxx < captions.size(); jxxx++) {
                    try {
                        captions.get(jxxx).captionData.put("is_text_cut_default", false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                page.captions = captions;
            }
        }

        boolean isPageEmpty = false;
        // A front cover renames the book from its first caption's text unless the book was renamed
        // manually or that text is empty.
        if (page.pageType == CoverFront || page.pageType == CoverRear) {
            if (page.pageType == CoverFront && BookManager.getInstance().currentBook != null
                    && !BookManager.getInstance().currentBook.manuallyRenamed
                    && captionSRCList.size() > 0 && !TextUtils.isEmpty(captionSRCList.get(0).getText())) {
                String title = captionSRCList.get(0).getText();
                BookManager.getInstance().currentBook.setTitle(title);
            }

            // replace the page model in the photo book

            if (BookManager.getInstance().currentBook != null) {
                // A copy of the page, bound to the book and with photos attached, replaces page 0;
                // the book is serialized before the copy becomes the active page. Both front and
                // rear covers are written to index 0.
                CALPage pageModelNew = page.copyPage();

                pageModelNew.setIxriTra(BookManager.getInstance().currentBook);

                pageModelNew.attachPhotos();
                BookManager.getInstance().currentBook.replacePage(pageModelNew, 0);
                BookManager.getInstance().currentBook.toJson();
                BookManager.getInstance().currentBook.activePage = pageModelNew;
            } else {
                // With no current book the cover is not saved, and only an analytics event records
                // it.
                AnalyticsTracker.sendEvent(AppState.getApplication(), "Cover Losing", "WDEditTextActivity-getCurrentIxriTra==null!", ServerUrls.getInstallID(), 1L);
            }


        } else if (page.pageType == Page && page.isMultiSlot() == false && BookManager.getInstance().currentBook.social) {
            // Only with exactly one photo and isChangeStoreBtnState set does it cache a clone of
            // the page's captions under that photo's item id. Non-social books, a photo with no
            // item, and multi-slot pages are logged and skipped.
            if (page.photos != null && page.photos.size() == 1 && isChangeStoreBtnState) {
                List<CALPhoto> pms = page.photos;
                CartPhotoItem photo = pms.get(0).findItem();
                IxriTra book = page.ixriTra;
                if (book != null && book.social == false) {
                    Logger.error("WDPage", "setCaptionCacheByPhotoItem--->not a social book");
                } else if (photo == null) {
                    Logger.error("WDPage", "setCaptionCacheByPhotoItem--->photo==null");
                } else if (page.isMultiSlot()) {
                    Logger.error("WDPage", "setCaptionCacheByPhotoItem--->isMultiSlot");
                } else {
                    ArrayList<CALCaption> captions = (ArrayList<CALCaption>) page.captions.clone();
                    page.cacheCaptionNormal.put(photo.itemId, (captions));
                }
            }
        }

        // For example, three captions on an inner page all saved as "" give a count of 3, equal to
        // the list size, so setEditable(true) is reported. Covers always report false.
        if (flag_line_s_empty == captionSRCList.size() && page.pageType == Page) {
            isPageEmpty = true;
        }
        if (callback != null) {
            callback.setEditable(isPageEmpty);
        }
        return true;
    }


    /**
     * Removes only trailing ' ' chars, one at a time. "ab  " becomes "ab" and "   " becomes "".
     * Tabs, leading spaces and non-breaking spaces are kept, and null or "" is returned as given.
     */
    public static String removeExtraSpaces(String str) {
        if (TextUtils.isEmpty(str)) {
            return str;
        }

        // strip trailing spaces
        while (str.charAt(str.length() - 1) == ' ') {
            str = str.substring(0, str.length() - 1);
            if (TextUtils.isEmpty(str)) {
                break;
            }
        }
        return str;
    }

    /**
     * True when a front or rear cover has a flagged slot among the captions, or when the page is a
     * CALPageInnerTextOnly with at least one caption. An empty list or a null page gives false.
     */
    public static boolean isMultiLine(CALPage currentPage, List<CALCaption> captions) {
        boolean flag = false;
        boolean flag_front = false;
        boolean flag_rear = false;
        boolean flag_type_page = false;

        // Each pass overwrites the cover flag with the current caption's result, and the loop
        // stops at the first true. So the answer is true if any caption's slot is flagged.
        for (int i = 0; i < captions.size(); i++) {
            if (currentPage != null && currentPage.pageType == CALPage.PageType.CoverFront) {
                flag_front = currentPage.isFlaggedSlot(captions.get(i).getSlot());
            } else if (currentPage != null && currentPage.pageType == CALPage.PageType.CoverRear) {
                flag_rear = currentPage.isFlaggedSlot(captions.get(i).getSlot());
            } else if (currentPage instanceof CALPageInnerTextOnly) {
                flag_type_page = true;
            }

            flag = flag_front || flag_rear || flag_type_page;

            if (flag) {
                break;
            }
        }

        return flag;
    }

    /**
     * Runs CaptionTextFitter for one slot and returns its fit result, or null when the slot or
     * text is null. The bounding rect is the slot's fractional width and height times the product
     * size. For example, 0.8 × 1000px by 0.1 × 1500px gives 800×150. That rect is set only when
     * both product dimensions are positive, on covers and inner pages alike.
     */
    public static CaptionTextFitter.FitResult refreshCaptionContentAndFontSize(Activity ctx, CALPage page, CALCaptionModel templateCaption, String captionContent,
                                                                               int productWidthPx, int productHeightPx) {

        CaptionTextFitter.FitResult captionFontSizeResult = null;

        if (templateCaption == null || captionContent == null) {
            Logger.error("EditCaptionHelper", "refreshCaptionFontSize--->slot==null || editText==null!");
            return captionFontSizeResult;
        }
        // Each call builds a fresh fitter, so no state is kept between calls.
        CaptionTextFitter engine = new CaptionTextFitter();
        engine.activity = ctx;
        SizeF baseSize = CaptionTextFitter.getScreenBaseLineSize(AppState.getApplication());
        engine.slotKey = (templateCaption.caption);
        engine.pageSize = (new SizeF(productWidthPx, productHeightPx));
        engine.page = (page);
        engine.textContent = (captionContent);
        boolean isCoverFront = page.pageType == CALPage.PageType.CoverFront;
        boolean isCoverRear = page.pageType == CALPage.PageType.CoverRear;

        if (!page.isCoverPage()) {
            if (productWidthPx > 0 && productHeightPx > 0) {
                engine.boundingRect = (new RectF(0, 0, productWidthPx * templateCaption.width,
                        productHeightPx * templateCaption.height));
            }
        } else if (productWidthPx > 0 && productHeightPx > 0) {
            engine.boundingRect = (new RectF(0, 0, productWidthPx * templateCaption.width,
                    productHeightPx * templateCaption.height));
        }

        // The frame is the screen baseline size, and useScreenBaseline tells the fitter to measure
        // against it.
        engine.frameRect = (new RectF(0, 0, baseSize.width, baseSize.height));
        engine.useScreenBaseline = (true);
        captionFontSizeResult = engine.fitCaption();
        return captionFontSizeResult;
    }

    /**
     * Social books use the first rect slot of the current layout mode as the caption background,
     * with its title read as a color string; with no usable rect slot the background is white.
     */
    public static void setBgColorForSocialBook(EditText editText, CALPage page) {

        List<SimpleSlot> rectSlots = page.getTemplate().getRectSlots(page.layoutMode);
        if (rectSlots != null && rectSlots.size() > 0 && rectSlots.get(0) != null) {
            SimpleSlot rectSlot = rectSlots.get(0);
            editText.setBackgroundColor(Color.parseColor(rectSlot.title));
        } else {
            editText.setBackgroundColor(Color.WHITE);
        }
    }

    /**
     * Resolves the placeholder for a slot in this order: the dedication placeholder on rear
     * covers; the default caption string when the page has no template; the placeholder of the
     * first text slot of the current layout mode whose name matches case-insensitively; and, if
     * that is empty, the cover default string or the template's default text for the slot.
     */
    public static String getPlaceHolderText(CALPage page, String slot) {
        if (page.isRearCover() && page.getDedicationSlot() != null && TextUtils.equals(slot, page.getDedicationSlot().caption)) {
            return page.getDedicationSlot().placeholder;
        }
        String testing = CurrencyFormatter.getString(R.string.cal_TXT_DEFAULT_CAPTION);

        TemplateLayout template = page.getTemplate();
        if (template == null)
            return testing;

        // get default placeholder text from template
        String defaultCaption = null;

        // An exception while scanning the slots is logged, and whatever was found before it is
        // kept.
        ArrayList<CALCaptionModel> textSlots = template.getTextSlots(page.layoutMode);
        if (textSlots != null) {
            try {
                for (CALCaptionModel textSlot : textSlots) {
                    if (textSlot.caption.equalsIgnoreCase(slot)) {
                        defaultCaption = textSlot.placeholder;
                        break;
                    }
                }
            } catch (Exception ex) {
                LogUtil.error("getDefaultCaptionText--->" + ex.toString());
            }
        }

        // An empty placeholder in the template counts as missing, so the fallbacks below still
        // apply.
        if (TextUtils.isEmpty(defaultCaption)) {
            if (page.pageType == CALPage.PageType.CoverFront || page.pageType == CALPage.PageType.CoverRear) {
                defaultCaption = CurrencyFormatter.getString(R.string.cal_TXT_DEFAULT_COVER_CAPTION);
            } else {
                defaultCaption = template.getDefaultCaptionText(page.layoutMode, slot);
            }
        }
        return defaultCaption;
    }

    /**
     * Rebuilds multiLinesInfo_list[slot] for slots with lineCount 2 or a flagged slot; other slots
     * and slots with no template item are left untouched. Flagged slots first recompute font size,
     * line count, line space and box size and store them in captionData. The map entry is then
     * read back from captionData, so unflagged two-line slots reuse values stored earlier. Keys
     * never stored give NaN from optDouble.
     */
    public static void refreshMultiLineValues(@NonNull CALPage currentPage, @NonNull CALCaption captionModel,
                                              @NonNull HashMap<String, CaptionTextFitter.TextLayoutConfig> multiLinesInfo_list,
                                              int productWidthPx, int productHeightPx) {
        CALPage defPage = currentPage;
        CALCaptionModel templateCaption = defPage.findTemplateItem(captionModel.getSlot());
        if (templateCaption != null) {
            boolean isMultiLine = (templateCaption.lineCount == 2 || defPage.isFlaggedSlot(templateCaption.caption));
            if (isMultiLine) {
                // The box size comes from the slot's fractions times the book size. For example,
                // 0.5 × 800 gives a width of 400 and 0.25 × 1200 gives a height of 300. The fitted
                // font size and line space come from CaptionLayoutHelper.
                if (defPage.isFlaggedSlot(templateCaption.caption)) {
                    IxriTra pb = BookManager.getInstance().currentBook;
                    CaptionTextFitter.MultiLineFontParam multiline_param = CaptionLayoutHelper.getInstance().
                            refreshSocialCaptionContent(pb, defPage, templateCaption, captionModel.getText(), productWidthPx, productHeightPx);
                    float fontsize = multiline_param.fontSize;
                    int maxlinecount = multiline_param.maxLineCount;

                    CharSequence text = captionModel.getText();
                    try {
                        float linespace = (float) (multiline_param.lineSpace) * (float) (1.0);
                        captionModel.captionData.put("linebreaks_captionlinespace", linespace);

                        captionModel.setLinebreakMaxLineCount(maxlinecount);
                        float width = templateCaption.width * CaptionLayoutHelper.getInstance().getBookSize(pb).width * (float) (1.0);
                        captionModel.captionData.put("linebreaks_captionwidth", width);
                        float height = templateCaption.height * CaptionLayoutHelper.getInstance().getBookSize(pb).height * (float) (1.0);
                        captionModel.captionData.put("linebreaks_captionheight", height);
                        fontsize = fontsize * (float) (1.0);
                        captionModel.captionData.put("linebreaks_captionfontsize", fontsize);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                String slot = captionModel.getSlot();
                // The old entry is removed before the new one is put, so each slot keeps one
                // entry.
                if (multiLinesInfo_list.containsKey(slot)) {
                    multiLinesInfo_list.remove(slot);
                }

                CaptionTextFitter.TextLayoutConfig info_obj = new CaptionTextFitter.TextLayoutConfig();
                info_obj.maxWidth = (float) captionModel.captionData.optDouble("linebreaks_captionwidth");
                info_obj.maxHeight = (float) captionModel.captionData.optDouble("linebreaks_captionheight");
                info_obj.lineSpacing = (float) captionModel.captionData.optDouble("linebreaks_captionlinespace");
                captionModel.captionData.optInt("linebreaks_caption_maxlinecount");
                info_obj.fontSize = (float) captionModel.captionData.optDouble("linebreaks_captionfontsize");
                // Flagged slots measure with the caption's own font; other slots use the comments
                // paint. Both get the slot's tracking.
                info_obj.paint = defPage.isFlaggedSlot(captionModel.getSlot())
                        ? CaptionTextFitter
                        .initTextPaint(captionModel.getFont(), info_obj.fontSize, CaptionTextFitter.initCaptionTracking(defPage, captionModel.getSlot()))
                        : CaptionTextFitter.initCommentsTextPaint(info_obj.fontSize, CaptionTextFitter.initCaptionTracking(defPage, captionModel.getSlot()));
                multiLinesInfo_list.put(slot, info_obj);
            }
        }
    }
}
