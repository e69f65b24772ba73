/*
 * Edits the captions of one calendar page. onCreate reads the page and its index from the
 * launching intent, falling back to the current book's page. It keeps the captions that have no
 * template item or a template line count of 2 or 5, and builds one editor per kept caption through
 * EditCaptionHelper. selectedIndex, set by onItemChanged, points into both captions and editTexts,
 * and each style getter and setter acts on that pair. A global-layout listener measures the
 * keyboard and the usable height and posts messages to uiHandler, which resizes contentLayout for
 * the keyboard or the style menu. The save and discard paths write the page back with
 * saveEditInfoToBook and return RESULT_OK with "page_index", sometimes adding "noCaption".
 */
package com.zalrolix.calendar.workflow.pages.designphotobook.editpage;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.zalrolix.calendar.CALActivity;
import com.zalrolix.calendar.mode.CALCaption;
import com.zalrolix.calendar.mode.CALCaptionModel;
import com.zalrolix.calendar.mode.CALPage;
import com.zalrolix.calendar.mode.CALPage.PageType;
import com.zalrolix.calendar.mode.CALPhoto;
import com.zalrolix.calendar.mode.BookManager;
import com.zalrolix.calendar.workflow.pages.MenuBar.MenuBarViews.AlroLio.CALAlroLioManager;
import com.zalrolix.calendar.workflow.pages.MenuBar.MenuBarViews.AlroLio.AlroLioVisibility;
import com.zalrolix.calendar.workflow.pages.edit.text.CALMyForegroundSpan;
import com.zalrolix.fpuk.R;

import app.resources.CurrencyFormatter;
import app.calendar.editlisteners.CaptionEditorApi;
import app.ui.callbacks.CalendarEditListener;
import app.ui.callbacks.StateListener;
import app.caption.CaptionTag;
import app.caption.CaptionTagData;
import app.display.ScreenUtils;
import app.core3.AppState;
import app.media.AnalyticsTracker;
import app.font2.FontConfig;
import app.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class CALEditTextActivity extends CALActivity implements CaptionEditorApi, CalendarEditListener {

    private static final String TAG = "CALEditTextActivity";
    /**
     * What-codes for uiHandler; each one chooses which height handleMessage gives contentLayout.
     */
    private static final int MSG_SOFT_KEYBOARD_SHOW = 0;
    private static final int MSG_SOFT_KEYBOARD_HIDE = 1;
    private static final int MSG_ME_MENU_SHOW = 2;
    private static final int MSG_CONTENT_RESIZE = 3;

    /**
     * Parent that addEditViews fills with the caption editors and, on front covers, the italic
     * hint texts.
     */
    public LinearLayout rootLayout;
    /**
     * Its height is set through setContentLayoutHeight so the editors stay above the keyboard or
     * the style menu.
     */
    public LinearLayout contentLayout;
    /**
     * editTexts and captions run in parallel: the code treats editor i as the editor for caption
     * i, and selectedIndex indexes both lists.
     */
    public ArrayList<EditText> editTexts = null;
    public ArrayList<CALCaption> captions = null;
    /**
     * Style menu; showAlroLio hides any previous instance and builds a new one on each call.
     */
    public CALAlroLioManager alroLioManager = null;
    /**
     * Stays -1 until read from the intent; onCreate cancels and finishes if the extra is missing.
     */
    public int pageIndex = -1;
    public CALPage page = null;
    public Handler uiHandler;
    /**
     * Pixels below the visible window frame as measured by layoutListener; 0 while nothing covers
     * the window.
     */
    public int keyboardHeight;
    /**
     * Visible frame height minus the action bar margin plus keyboardHeight; handleMessage
     * subtracts the keyboard or the menu from it.
     */
    public int availableHeight;
    /**
     * Kept current by onConfigurationChanged so the layout listener and MSG_ME_MENU_SHOW pick
     * landscape or portrait sizes.
     */
    public Configuration configuration;
    /**
     * Last state reported by the style menu's layout listener; 0 selects keyboard sizing, any
     * other value selects menu sizing.
     */
    public int scrollState;
    public ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    /**
     * Index of the caption being styled; the getters fall back to defaults when it is out of
     * range.
     */
    public int selectedIndex = 0;
    /**
     * Set by the style setters and onConfirm; decides whether confirmSaveAndExit asks before
     * leaving, and is passed on to onClickDone.
     */
    public boolean edited = false;
    /**
     * The intent's "from" extra; onBackPressed uses it to skip the save prompt for some callers.
     */
    public String fromActivity = null;

    /**
     * Keyed by caption slot; cleared and handed to addEditText, then read by the discard button to
     * restore font, size, color and alignment.
     */
    public HashMap<String, CALCaption> savedCaptions = new HashMap<>();


    /**
     * 保存span对象的数组
     */
    public CALMyForegroundSpan[][] spans = new CALMyForegroundSpan[4][2];


    /**
     * Ends the activity at once: the page is saved into the book and the result carries page_index
     * and noCaption set to the given flag.
     */
    @Override
    public final void setEditable(boolean editable) {
        Intent intent = new Intent();
        intent.putExtra("page_index", pageIndex);
        intent.putExtra("noCaption", editable);
        EditCaptionHelper.saveEditInfoToBook(page, pageIndex);
        setResult(RESULT_OK, intent);
        finish();

    }

    /**
     * Only records the index; later style calls act on the caption at that position.
     */
    @Override
    public final void onItemChanged(int index, CALCaptionModel captionModel) {
        selectedIndex = index;
    }


    /**
     * Applies the size to the selected editor and caption, passing multiLineValues, which onCreate
     * filled per caption, then marks the page edited.
     */
    @Override
    public final void setTextStyle(CALCaption.CaptionSize size) {
        EditCaptionHelper.changeTextSize(editTexts.get(selectedIndex), size, page, captions.get(selectedIndex), multiLineValues, 0, 0);
        edited = true;
    }

    /**
     * Returns the page's caption font at selectedIndex.
     */
    @Override
    public final FontConfig getImage() {
        return page.getCaptionFont(selectedIndex);
    }

    /**
     * Applies the hex color to the selected editor and caption through changeTextColor, with spans
     * and the index, and marks the page edited.
     */
    @Override
    public final void setCaptionText(String hex) {
        EditText editText = editTexts.get(selectedIndex);
        CALCaption caption = captions.get(selectedIndex);
        EditCaptionHelper.changeTextColor(page, editText, caption, hex, spans, selectedIndex);
        edited = true;
    }

    /**
     * Reads from the filtered captions list, which selectedIndex indexes. Any exception,
     * such as an index out of range, falls back to black.
     */
    @Override
    public final String getCaptionText() {
        List<CALCaption> list = captions;
        String color;
        try {
            color = list.get(selectedIndex).getColor();
        } catch (Exception e) {
            e.printStackTrace();
            color = "#000000";
        }
        return color;
    }

    /**
     * Same fallback as getCaptionText: SMALL when the lookup throws.
     */
    @Override
    public final CALCaption.CaptionSize getTextStyle() {
        List<CALCaption> list = captions;
        CALCaption.CaptionSize size;
        try {
            size = list.get(selectedIndex).getSize();
        } catch (Exception e) {
            e.printStackTrace();
            size = CALCaption.CaptionSize.SMALL;
        }
        return size;
    }

    /**
     * 显示字体大小menu
     */
    public final void showAlroLio() {
        // The old menu is hidden before the field is replaced by a new one.
        if (alroLioManager != null) {
            alroLioManager.hide(false, null);
        }

        // The layout section is shown only when the selected slot's template item has no font
        // name; an out-of-range index leaves it shown.
        boolean hasFontName = false;
        if (captions != null && captions.size() > selectedIndex) {
            CALCaptionModel cationModel = page.findTemplateItem(captions.get(selectedIndex).getSlot());
            hasFontName = cationModel != null ? !TextUtils.isEmpty(cationModel.fontName) : false;
        }

        int colors[] = null;
        if (page != null) {
            // slot stays null when selectedIndex is past the end, and that null is passed on to
            // getCaptionColors.
            String slot = null;
            if (captions != null && captions.size() > selectedIndex) {
                slot = captions.get(selectedIndex).getSlot();
            }

            colors = page.getCaptionColors(slot);
            boolean isCover = page.pageType == PageType.CoverFront;
            Logger.d(TAG, "showAlroLio--->isCover = " + isCover);

            AlroLioVisibility visibilityFlags = new AlroLioVisibility();
            visibilityFlags.layoutFlags.visible = !hasFontName;
            // Color choice is hidden on the front cover only.
            visibilityFlags.colorFlags.visible = !isCover;

            alroLioManager = new CALAlroLioManager(this, colors, this, visibilityFlags);
        }
        if (alroLioManager != null) {
            // State 0 returns to keyboard sizing after 300 ms if a keyboard height is known, else
            // after 800 ms; any other state shrinks the content for the menu after 100 ms.
            alroLioManager.setLayoutChangedListener(new CALAlroLioManager.LayoutChangeListener() {
                @Override
                public void onLayoutChanged(int state) {
                    scrollState = state;
                    if (state == 0) {
                        if (CALEditTextActivity.this.keyboardHeight != 0) {
                            uiHandler.sendEmptyMessageDelayed(MSG_SOFT_KEYBOARD_SHOW, 300);
                        } else {
                            uiHandler.sendEmptyMessageDelayed(MSG_SOFT_KEYBOARD_SHOW, 800);
                        }
                    } else {
                        uiHandler.sendEmptyMessageDelayed(MSG_ME_MENU_SHOW, 100);
                    }
                }
            });
            alroLioManager.attachAndShow(this, true, null);
        }
    }


    // 监听字体变化
    @Override
    public final void setImagePair(FontConfig f1, FontConfig f2) {
        EditText editText = editTexts.get(selectedIndex);
        CALCaption caption = captions.get(selectedIndex);
        EditCaptionHelper.changeTextFont(this, editText, f2, f1, page, caption, alroLioManager, multiLineValues, 0, 0, this);
    }


    @Override
    public final void setCaptionFormat(CALCaption.CaptionAlign align) {
        // Applies the alignment to the selected caption and editor and marks the page edited.
        EditCaptionHelper.changeTextAlign(page, captions.get(selectedIndex), editTexts.get(selectedIndex), align);
        edited = true;
    }

    /**
     * Same fallback pattern as the other getters, returning CERTER when the lookup throws.
     */
    @Override
    public final CALCaption.CaptionAlign getCaptionFormat() {
        List<CALCaption> list = captions;
        CALCaption.CaptionAlign align;
        try {
            align = list.get(selectedIndex).getAlign();
        } catch (Exception e) {
            e.printStackTrace();
            align = CALCaption.CaptionAlign.CERTER;
        }
        return align;
    }

    /**
     * Only opens the soft keyboard for the focused view; nothing is stored here.
     */
    @Override
    public final void save() {
        ScreenUtils.showSoftKeyboard(this, getCurrentFocus());
    }

    /**
     * Hides the soft keyboard; onPause calls this, so the keyboard closes whenever the activity
     * pauses.
     */
    @Override
    public final void reset() {
        ScreenUtils.hideSoftKeyboard(this, getCurrentFocus());
    }

    @Override
    public final void onConfirm() {
        this.edited = true;
    }

    /**
     * Rebuilds and shows the style menu again.
     */
    @Override
    public final void onCancel() {
        showAlroLio();
    }

    @Override
    public final void onCaptionChanged(CALCaption caption, CaptionTag tag) {
    }

    @Override
    public final void onDismiss() {
    }

    @Override
    public final void onTitleChanged(String text) {
    }

    /**
     * 弹出对话框,提示是否保存修改
     */
    public final void confirmSaveAndExit() {
        // Without edits the page is saved and the activity finishes at once; with edits the dialog
        // decides.
        if (edited) {
            AlertDialog dialog = new AlertDialog.Builder(this).create();
            dialog.setTitle(CurrencyFormatter.getString(R.string.cal_DLG_TITLE_UNSAVED_CHANGES));
            dialog.setMessage(CurrencyFormatter.getString(R.string.cal_DLG_TXT_ALERTTOSAVE));
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, CurrencyFormatter.getString(R.string.cal_BTN_SAVE),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            //  提示cover title need change
                            CaptionTagData tag = EditCaptionHelper.isNeedCoverTitleUneditWarning(captions, editTexts, page);
                            // When the helper reports that the default cover title is still there,
                            // the warning gets doneCallback so it can carry on; otherwise
                            // onClickDone saves.
                            if (tag.valid) {
                                EditCaptionHelper.alertToChangeDefaultTitle(CALEditTextActivity.this, tag.text, CALEditTextActivity.this, doneCallback);
                            } else {
                                EditCaptionHelper.onClickDone(page, captions, editTexts, CALEditTextActivity.this, 0, 0, edited, CALEditTextActivity.this, false, null);

                                dialog.cancel();
                            }
                        }
                    });
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                    CurrencyFormatter.getString(R.string.cal_BTN_DONOT_SAVE),    //# Do not Save
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Discard path: for each sorted caption, noCaption is set when its
                            // text still equals the template default or the check hits a null. The
                            // flag is never cleared, so one caption still reading its default text
                            // sets it even if others changed.
                            Intent intent = new Intent();
                            for (int k = 0; k < page.getSortedCaptions().size(); k++) {
                                CALCaption caption = page.getSortedCaptions().get(k);
                                try {
                                    String text = caption.getText();
                                    String dullText = page.getTemplate().getDefaultCaptionText(page.layoutMode, caption.getSlot());
                                    if (text.equalsIgnoreCase(dullText)) {
                                        intent.putExtra("noCaption", true);
                                    }
                                } catch (NullPointerException e) {
                                    intent.putExtra("noCaption", true);

                                }
                                // Text is kept; only font, size, color and alignment come back
                                // from the backup taken when the editors were built.
                                CALCaption backupCaption = savedCaptions.get(caption.getSlot());
                                if (backupCaption != null) {
                                    try {
                                        caption.setFont(backupCaption.getFont());
                                        caption.setSize(backupCaption.getSize());
                                        caption.setColor(backupCaption.getColor());
                                        caption.setAlign(backupCaption.getAlign());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            intent.putExtra("page_index", pageIndex);
                            // The page is still written to the book, now with the restored styles.
                            EditCaptionHelper.saveEditInfoToBook(page, pageIndex);
                            setResult(RESULT_OK, intent);
                            finish();
                            dialog.cancel();
                        }
                    }
            );
            dialog.show();
        } else {
            // No edits: on ordinary pages, decide on noCaption and blank untouched default texts
            // before saving.
            Intent intent = new Intent();

            if (page.pageType == PageType.Page) {
                boolean socialBookDefaultCaption = false;
                boolean firstDefaultCaption = false;
                if (page.isSocialBook()) {
                    // Social books test the caption of type 2; other pages test the first sorted
                    // caption, and only when the layout is not extended.
                    if (page.getCaptionByType(2).getText().equalsIgnoreCase(AppState.getApplication().getResources().getString(R.string.cal_TXT_DEFAULT_CAPTION))) {
                        socialBookDefaultCaption = true;
                    }
                } else {
                    if (page.getSortedCaptions().size() > 0) {
                        if (!page.isLayoutExtended()) {
                            if (page.getSortedCaptions().get(0).getText().equalsIgnoreCase(AppState.getApplication().getResources().getString(R.string.cal_TXT_DEFAULT_CAPTION))) {
                                firstDefaultCaption = true;
                            }
                        }
                    }
                }
                // On multi-line layouts, captions never edited locally whose text still equals the
                // template default are set to empty before the save.
                boolean isMultiLine = EditCaptionHelper.isMultiLine(page, captions);
                if (isMultiLine) {
                    List<CALCaption> dullCaptions = page.getSortedCaptions();
                    if (dullCaptions != null && !dullCaptions.isEmpty()) {
                        for (CALCaption c : dullCaptions) {
                            // A null template or default text throws NullPointerException, which
                            // is logged and skips only that caption.
                            try {
                                if (!c.isLocalEdited()) {
                                    String dullText = page.getTemplate().getDefaultCaptionText(page.layoutMode, c.getSlot());
                                    if (dullText.equals(c.getText())) {
                                        try {
                                            c.setText("");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // Either default-caption case reports noCaption to the caller.
                if (socialBookDefaultCaption || firstDefaultCaption) {
                    intent.putExtra("noCaption", true);
                }
            }

            int index = pageIndex;
            intent.putExtra("page_index", index);
            EditCaptionHelper.saveEditInfoToBook(page, pageIndex);
            setResult(RESULT_OK, intent);
            finish();

        }
    }

    /**
     * Front or rear covers opened from CALSelectCoverActivity or CALChangeLayoutActivity, and
     * pages opened from CALChangeLayoutActivity (case ignored), finish without saving or setting a
     * result; all other cases go through confirmSaveAndExit.
     */
    @Override
    public final void onBackPressed() {
        if (page != null) {
            if (page.pageType == PageType.CoverFront || page.pageType == PageType.CoverRear) {
                if (fromActivity != null) {
                    if (fromActivity.equals("CALSelectCoverActivity") || fromActivity.equals("CALChangeLayoutActivity")) {
                        finish();
                        return;
                    }
                }
            }
            if (page.pageType == PageType.Page) {
                if (fromActivity != null && fromActivity.equalsIgnoreCase("CALChangeLayoutActivity")) {
                    finish();
                    return;
                }
            }
        }
        confirmSaveAndExit();
    }

    @Override
    public final void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Rect r = new Rect();
        contentLayout.getWindowVisibleDisplayFrame(r);
        // While the style menu state is nonzero, the menu sizing is applied again for the new
        // orientation.
        if (scrollState != 0) {
            uiHandler.sendEmptyMessageDelayed(MSG_ME_MENU_SHOW, 100);
        }

        configuration = newConfig;

        // Each editor's bitmap background is rescaled to the screen width less 43 dp, keeping its
        // aspect ratio. For example, at 1080 px wide and density 3, 43 dp is 129 px, so the target
        // is 951 px; a 600x200 bitmap gives sx 1.585, then 951x317.
        if (editTexts != null && !editTexts.isEmpty()) {
            for (EditText editText : editTexts) {
                Drawable db = editText.getBackground();
                if (db != null) {
                    if (db instanceof BitmapDrawable) {
                        BitmapDrawable bd = (BitmapDrawable) db;
                        if (bd == null || bd.getBitmap() == null) {
                            continue;
                        }

                        Bitmap bitmap = bd.getBitmap();
                        float sx = (float) (ScreenUtils.getScreenWidth(this) - ScreenUtils.dipToPixels(AppState.getApplication(), 3) - ScreenUtils.dipToPixels(AppState.getApplication(), 40)) / bitmap.getWidth();

                        int sw = (int) (bitmap.getWidth() * sx);
                        int sh = (int) (bitmap.getHeight() * sx);

                        // Wrapped in MirroredBitmapDrawable with mirror tiling, so the background
                        // never sets a minimum editor size and fills extra space by mirroring.
                        bd = new MirroredBitmapDrawable(getResources(), Bitmap.createScaledBitmap(bitmap, sw, sh, false));
                        bd.setTileModeXY(Shader.TileMode.MIRROR, Shader.TileMode.MIRROR);
                        editText.setBackground(bd);
                    }
                }
            }
        }

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.cal_wd_activity_editpage);
        IntentFilter intentFilter = new IntentFilter("android.intent.action.INPUT_METHOD_CHANGED");
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        configuration = getResources().getConfiguration();

        // The tick icon on the home button makes it act as done in onOptionsItemSelected.
        setHomeAsUp(R.drawable.cal_ic_action_tick, true);

        rootLayout = findViewById(R.id.root_layout);
        contentLayout = findViewById(R.id.content_layout);
        Intent intent = getIntent();
        // Any exception while reading the page is logged and setup carries on, so page or captions
        // may stay null.
        try {
            page = intent.getParcelableExtra("page");
            pageIndex = intent.getIntExtra("page_index", -1);
            if (pageIndex == -1) {
                setResult(RESULT_CANCELED);
                finish();
                return;
            }
            // With no page extra, the current book's page at pageIndex is used.
            if (page == null) {
                page = BookManager.getInstance().currentBook.getPageAt(pageIndex);
            }

            // A page whose ixriTra is null gets the current book set, and each of its photos is
            // pointed back at the page.
            if (page.ixriTra == null) {
                page.setIxriTra(BookManager.getInstance().currentBook);
                for (CALPhoto photo : page.photos) {
                    photo.page = page;
                }
            }
            fromActivity = intent.getStringExtra("from");

            captions = new ArrayList<>();

            // Keeps captions with no template item or a line count of 2 or 5; for example, slots
            // with line counts 1, 2 and 5 keep only the last two.
            for (CALCaption caption : page.getSortedCaptions()) {
                CALCaptionModel model = page.findTemplateItem(caption.getSlot());
                if (model == null) {
                    captions.add(caption);
                } else if (model.lineCount == 5 || model.lineCount == 2) {
                    captions.add(caption);
                }
            }
            // Fills multiLineValues for each kept caption before addEditViews and the style
            // changers read it.
            for (int index = 0; index < captions.size(); index++) {
                CALCaption caption = captions.get(index);
                EditCaptionHelper.refreshMultiLineValues(page, caption, multiLineValues, 0, 0);
            }
        } catch (Exception e) {
            Logger.e(TAG, "There is a exception happened on getting page parameters.");
            e.printStackTrace();
        }

        // listen to soft keyboard open/close
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                contentLayout.getWindowVisibleDisplayFrame(r);
                // heightDifference is the root height minus the visible frame's bottom. For
                // example, root 2000 with a frame from 60 to 1200 gives 800. In portrait at
                // density 3, 38 dp is 114 px, so available is 1200 - 114 - 60 + 800 = 1826, and
                // keyboard sizing later sets 1826 - 800 = 1026.
                int screenHeight = contentLayout.getRootView().getHeight();
                int heightDifference = screenHeight - (r.bottom - r.top) - r.top;
                int available;
                if (CALEditTextActivity.this.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    available = r.bottom - ScreenUtils.dipToPixels(AppState.getApplication(), 28) - r.top + heightDifference;
                } else {
                    available = r.bottom - ScreenUtils.dipToPixels(AppState.getApplication(), 38) - r.top + heightDifference;
                }

                // A resize is posted only when a nonzero keyboard height changes or the available
                // height changes.
                if ((heightDifference > 0 && CALEditTextActivity.this.keyboardHeight != heightDifference) || CALEditTextActivity.this.availableHeight != available) {
                    CALEditTextActivity.this.keyboardHeight = heightDifference;
                    CALEditTextActivity.this.availableHeight = available;
                    if (CALEditTextActivity.this.scrollState == 0) {
                        uiHandler.sendEmptyMessageDelayed(MSG_SOFT_KEYBOARD_SHOW, 100);
                    } else {
                        uiHandler.sendEmptyMessageDelayed(MSG_ME_MENU_SHOW, 100);
                    }
                }

                // With keyboard sizing active and nothing covered, full height is restored without
                // delay.
                if (CALEditTextActivity.this.scrollState == 0 && heightDifference == 0) {
                    uiHandler.sendEmptyMessage(MSG_SOFT_KEYBOARD_HIDE);
                }
            }
        };

        contentLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        // The no-argument Handler binds to the creating thread's looper, here the main thread, so
        // resizes run on the UI thread.
        uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_SOFT_KEYBOARD_SHOW:
                        setContentLayoutHeight(CALEditTextActivity.this, availableHeight - keyboardHeight);
                        break;

                    case MSG_SOFT_KEYBOARD_HIDE:
                        setContentLayoutHeight(CALEditTextActivity.this, availableHeight);
                        break;

                    case MSG_ME_MENU_SHOW: {
                        // The menu reserves 145 dp in landscape and 220 dp in portrait.
                        int menuHeight = CALEditTextActivity.this.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE ? 145 : 220;
                        setContentLayoutHeight(CALEditTextActivity.this, availableHeight - ScreenUtils.dipToPixels(AppState.getApplication(), menuHeight));
                    }
                    break;

                    case MSG_CONTENT_RESIZE: {
                        setContentLayoutHeight(CALEditTextActivity.this, availableHeight);
                    }
                    break;
                }
            }
        };

        if (editTexts == null) {
            editTexts = new ArrayList<EditText>();
        }

        // Pages always get editors; covers with no captions are saved and finish at once; other
        // page types get none.
        if (page != null) {
            PageType pageType = page.pageType;
            if (pageType == PageType.Page) {
                addEditViews();
            } else if (pageType == PageType.CoverFront || pageType == PageType.CoverRear) {
                if (page.getSortedCaptions() == null || page.getSortedCaptions().size() == 0) {
                    Intent data = new Intent();
                    data.putExtra("page_index", pageIndex);
                    EditCaptionHelper.saveEditInfoToBook(page, pageIndex);
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    addEditViews();
                }
            }
        }

        if (page != null) {
            // Front covers use the add-caption title; every other page type uses the edit title.
            setTitle(page.pageType == PageType.CoverFront ? R.string.cal_TXT_CAPTION_COVER_ADD : R.string.cal_TXT_CAPTION_EDIT);
        }

        // Shows the style menu as the last setup step.
        showAlroLio();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Clears the fit data built in onCreate.
        if (multiLineValues != null) {
            multiLineValues.clear();
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The done or home item warns about an unchanged cover title or returns onClickDone's
        // result; any other item goes to confirmSaveAndExit and then the superclass.
        if (item.getItemId() == R.string.cal_done_legal || item.getItemId() == android.R.id.home) {    //done
            CaptionTagData tag = EditCaptionHelper.isNeedCoverTitleUneditWarning(captions, editTexts, page);
            if (tag.valid) {
                EditCaptionHelper.alertToChangeDefaultTitle(CALEditTextActivity.this, tag.text, CALEditTextActivity.this, doneCallback);
            } else {
                return EditCaptionHelper.onClickDone(page, captions, editTexts, CALEditTextActivity.this, 0, 0, edited, CALEditTextActivity.this, false, null);
            }
            return true;
        } else {
            confirmSaveAndExit();
        }

        super.onOptionsItemSelected(item);
        return true;
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Closes the soft keyboard whenever the activity leaves the foreground.
        reset();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Logs the screen view and toggles the soft keyboard on each resume.
        AnalyticsTracker.sendTaplyticsView(this, "DesignBook-EditText");
        ScreenUtils.toggleSoftKeyboard(this);
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void addEditViews() {
        // Cleared first so the backups match only the editors built now.
        savedCaptions.clear();
        EditCaptionHelper.addEditText(savedCaptions, captions, page, rootLayout, editTexts, CALEditTextActivity.this, spans, this, doneCallback, multiLineValues, 0, 0, false);
        // Front covers get a centered italic 12 sp title hint, plus a second hint when at least
        // two captions are being edited.
        if (page.pageType == PageType.CoverFront) {
            // Both hints share these params, with a 15 dp top margin.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.topMargin = ScreenUtils.dipToPixels(AppState.getApplication(), 15);


            TextView titleTextView = new TextView(this);
            SpannableString titleText = new SpannableString(getResources().getString(R.string.cal_edit_caption_description_title));
            titleText.setSpan(new StyleSpan(Typeface.ITALIC), 0, titleText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            titleTextView.setText(titleText);
            titleTextView.setGravity(Gravity.CENTER);
            titleTextView.setTextSize(12);
            rootLayout.addView(titleTextView, layoutParams);

            if (captions.size() >= 2) {
                TextView contentTextView = new TextView(this);
                SpannableString contentText = new SpannableString(getResources().getString(R.string.cal_edit_caption_description_content_new));
                contentText.setSpan(new StyleSpan(Typeface.ITALIC), 0, contentText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                contentTextView.setText(contentText);
                contentTextView.setGravity(Gravity.CENTER);
                contentTextView.setTextSize(12);
                rootLayout.addView(contentTextView, layoutParams);
            }
        }
    }

    @Override
    public final void release() {
        // After this the lists and handler are null, so the style methods and handler messages
        // must not run.
        captions = null;
        editTexts = null;
        uiHandler = null;
        contentLayout.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    }

    /**
     * Static helper that every handleMessage case uses to apply a height to contentLayout.
     */
    public static void setContentLayoutHeight(CALEditTextActivity activity, int height) {
        ViewGroup.LayoutParams layoutParams = activity.contentLayout.getLayoutParams();
        // An unchanged height sets nothing, so the layout pass it would start can't resize again.
        if (layoutParams.height == height) {
            return;
        }
        layoutParams.height = height;
        activity.contentLayout.setLayoutParams(layoutParams);
    }

    /**
     * Fit data keyed by string, filled per caption in onCreate, passed to the style changers and
     * cleared in onDestroy.
     */
    public HashMap<String, CaptionTextFitter.TextLayoutConfig> multiLineValues = new HashMap<String, CaptionTextFitter.TextLayoutConfig>();

    /**
     * Handed to addEditText and to the cover title warning; isEnabled runs the done save, and
     * reset moves focus to the first untouched placeholder caption.
     */
    public StateListener doneCallback = new StateListener() {

        @Override
        public boolean isEnabled() {
            return EditCaptionHelper.onClickDone(page, captions, editTexts, CALEditTextActivity.this, 0, 0, edited, CALEditTextActivity.this, false, null);
        }

        @Override
        public void reset() {
            EditText toFocusEditText = null;

            if (editTexts != null && editTexts.size() > 0) {
                for (int captionIndex = 0; captionIndex < captions.size(); captionIndex++) {

                    // A caption counts as untouched when it is not locally edited and its editor
                    // text, with non-breaking spaces turned into spaces, equals the slot's
                    // placeholder.
                    if ((EditCaptionHelper.getPlaceHolderText(page, captions.get(captionIndex).getSlot()).equals(("" + editTexts.get(captionIndex).getText()).replace("\u00A0", " ")))
                            && !captions.get(captionIndex).isLocalEdited()) {
                        toFocusEditText = editTexts.get(captionIndex);
                        break;
                    }

                }

                // The found editor gets focus, its text is selected and its parent is highlighted,
                // so typing replaces the placeholder.
                if (toFocusEditText != null) {
                    toFocusEditText.requestFocus();
                    toFocusEditText.selectAll();
                    ((View) toFocusEditText.getParent()).setBackgroundResource(R.color.button_light_color);
                }

            }
        }

    };
}
