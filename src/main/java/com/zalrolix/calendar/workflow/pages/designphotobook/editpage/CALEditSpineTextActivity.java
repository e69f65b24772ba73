/*
 * Runs a screen for editing the book's cover spine text in one single-line EditText. onCreate
 * finds the page from the intent or the current book, keeps a copy of the book's coverSpine in
 * originalSpine, builds the EditText, attaches the input filter and text watcher, and opens the
 * AlroLio menu. Each edit passes through CaptionInputFilter, then CaptionTextWatcher.onTextChanged
 * for font code point filtering, then afterTextChanged. afterTextChanged fits the text with
 * CaptionTextFitter, stores a CaptionTag on the EditText and colours any overflow. On exit, the
 * options item or back press goes through onOptionsItemSelected or confirmExit, and saveCaption
 * writes the title and fitted subtitle and serializes the book. A global layout listener and
 * layoutHandler share keyboardHeight, targetHeight and menuState to resize contentLayout for the
 * keyboard or the menu panel.
 */
package com.zalrolix.calendar.workflow.pages.designphotobook.editpage;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.alnoro.wrenda.commonlibrary.model.SizeF;
import com.zalrolix.calendar.CALActivity;
import com.zalrolix.calendar.mode.CALCaption;
import com.zalrolix.calendar.mode.CALCoverSpine;
import com.zalrolix.calendar.mode.CALPage;
import com.zalrolix.calendar.mode.CALPhoto;
import com.zalrolix.calendar.mode.BookManager;
import com.zalrolix.calendar.mode.TemplateLayout;
import com.zalrolix.calendar.workflow.pages.MenuBar.MenuBarViews.AlroLio.CALAlroLioManager;
import com.zalrolix.calendar.workflow.pages.MenuBar.MenuBarViews.AlroLio.AlroLioVisibility;
import com.zalrolix.common.MDResourceHelper;
import com.zalrolix.fpuk.R;

import app.calendar2.CalendarSlot;
import app.calendar2.FontManager2;
import app.colors.ColorUtils;
import app.colors.EmojiUtils;
import androidx.core.content.ContextCompat;
import app.config.ViewUtils;
import app.core3.AppState;
import app.display.ScreenUtils;
import app.calendar.editlisteners.CaptionEditorApi;
import app.calendar.editlisteners.DismissDialogClickListener;
import app.calendar.editlisteners.SpineTextBackgroundListener;
import app.calendar.editlisteners.SpineTextTouchListener;
import app.font2.FontConfig;
import app.log.Logger;
import app.media.AnalyticsTracker;
import app.media.DimensionsRepository;
import app.resources.CurrencyFormatter;
import app.calendar.ServerUrls;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Passed to CALAlroLioManager as its CaptionEditorApi. Several interface methods carry
 * spine-specific meanings here: getImage returns the spine font, getCaptionText returns the spine
 * colour, reset and save hide and show the keyboard, and the size, text and alignment setters do
 * nothing.
 */
public class CALEditSpineTextActivity extends CALActivity implements CaptionEditorApi {
    public static final int NO_OFFSET = 0;
    public EditText captionEditText = null;
    /**
     * Copy of the spine taken in onCreate. Discarding changes copies it back into the book, and
     * the text watcher compares edits against its title.
     */
    public CALCoverSpine originalSpine = null;
    /**
     * Set in onCreate to the book's own coverSpine object, so font and title changes land on the
     * book's spine as soon as they are made.
     */
    public CALCoverSpine spine = null;
    public CALAlroLioManager alroLioManager = null;
    public CALPage page = null;
    public int pageIndex = -1;
    /**
     * Set when the text differs from the original title, when the font changes, or when sanitizing
     * falls back to the default font. confirmExit asks before leaving only when this is true.
     */
    public boolean hasUnsavedChanges = false;
    public Configuration configuration;
    public CaptionTextFitter captionRenderer;
    public LinearLayout rootLayout;
    public LinearLayout contentLayout;
    /**
     * Pixels hidden below the visible window frame, as last measured by the layout listener.
     */
    public int keyboardHeight;
    /**
     * Content height in pixels with no keyboard and no menu. Handler messages subtract from it.
     */
    public int targetHeight;
    /**
     * Last state reported by the AlroLio layout listener. 0 sizes the content for the keyboard;
     * any other value sizes it for the menu panel.
     */
    public int menuState;
    /**
     * Message 0 sets the content height to targetHeight minus keyboardHeight, 1 and 3 set it to
     * targetHeight, and 2 sets it to targetHeight minus a fixed menu height.
     */
    public Handler layoutHandler;
    public ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    /**
     * Cached spans per spanIndex row: column 0 colours the fitted text and column 1 colours the
     * overflow. The watcher sets spanIndex to 0, so row 0 is the one written.
     */
    public ForegroundColorSpan[][] spanColors;

    public CALEditSpineTextActivity() {
        this.captionRenderer = new CaptionTextFitter();
        this.spanColors = new ForegroundColorSpan[4][2];
    }

    /**
     * Writes the height into the existing layout params and sets them back so the view is laid out
     * again.
     */
    public static void setContentLayoutHeight(final CALEditSpineTextActivity calEditSpineTextActivity, final int height) {
        final ViewGroup.LayoutParams layoutParams = calEditSpineTextActivity.contentLayout.getLayoutParams();
        layoutParams.height = height;
        calEditSpineTextActivity.contentLayout.setLayoutParams(layoutParams);
    }

    @Override
    public final FontConfig getImage() {
        try {
            return this.spine.font;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return FontManager2.getInstance().findFontByName("Slabo");
        }
    }

    @Override
    public final void reset() {
        // Called from onPause so the keyboard is hidden for whichever view has focus.
        ScreenUtils.hideSoftKeyboard(this, this.getCurrentFocus());
    }

    /**
     * Without unsaved changes this saves and finishes at once. Otherwise a dialog offers saving,
     * which follows the same path, or discarding, which restores the original spine.
     */
    public final void confirmExit() {
        if (this.hasUnsavedChanges) {
            final AlertDialog dialog = new AlertDialog.Builder(this).create();
            dialog.setTitle(CurrencyFormatter.getString(R.string.cal_DLG_TITLE_UNSAVED_CHANGES));
            dialog.setMessage(CurrencyFormatter.getString(R.string.cal_DLG_TXT_ALERTTOSAVE));
            dialog.setButton(-1, CurrencyFormatter.getString(R.string.cal_BTN_SAVE), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialogInterface, final int which) {
                    // Save path: copy the edited spine into the book, persist title and subtitle,
                    // then close.
                    BookManager.getInstance().currentBook.coverSpine.copyFrom(CALEditSpineTextActivity.this.spine);
                    CALEditSpineTextActivity.this.saveCaption();
                    CALEditSpineTextActivity.this.finish();
                    dialogInterface.cancel();
                }
            });
            dialog.setButton(-2, CurrencyFormatter.getString(R.string.cal_BTN_DONOT_SAVE), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialogInterface, final int which) {
                    // Discard path: put the original spine back and serialize the book so the
                    // restored state is written before closing.
                    BookManager.getInstance().currentBook.coverSpine.copyFrom(CALEditSpineTextActivity.this.originalSpine);
                    BookManager.getInstance().currentBook.toJson();
                    CALEditSpineTextActivity.this.setResult(-1, new Intent());
                    CALEditSpineTextActivity.this.finish();
                    dialogInterface.cancel();
                }
            });
            dialog.show();
            return;
        }
        BookManager.getInstance().currentBook.coverSpine.copyFrom(this.spine);
        this.saveCaption();
        this.finish();
    }

    @Override
    public final String getCaptionText() {
        try {
            return this.spine.color;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return "#000000";
        }
    }

    /**
     * Returns the text with newlines removed unless the page's template is a social book or an
     * extended template; for example, "A\nB" becomes "AB" on a regular page. Characters that
     * EmojiUtils would strip are not removed here. Instead, when they are present and the spine
     * font is not the system default, the EditText and the spine switch to the default font and
     * the edit is marked unsaved. CaptionInputFilter relies on the returned string to reject
     * input.
     */
    public final String sanitizeCaptionText(String text) {
        CALPage page = this.page;
        if (page != null && !page.getTemplate().isSocialBook() && !this.page.isExtendedTemplate()) {
            text = text.replace("\n", "");
        }
        if (!TextUtils.isEmpty(text)) {
            boolean hasIllegalEmoji = false;
            final boolean empty = TextUtils.isEmpty(text);
            if (!empty) {
                final String removeIllegalCharactorEmoji = EmojiUtils.removeIllegalCharactorEmoji(text, CurrencyFormatter.isPL());
                if (removeIllegalCharactorEmoji != null && !removeIllegalCharactorEmoji.equals(text)) {
                    hasIllegalEmoji = true;
                }
            }
            // Switching only from a non-system font means text already shown in the system default
            // keeps its font.
            if (hasIllegalEmoji && !this.getImage().useSystemDefault) {
                final FontConfig defaultFont = FontManager2.getInstance().findDefaultFont();
                this.captionEditText.setTypeface(defaultFont.getTypeface());
                try {
                    this.spine.font = defaultFont;
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
                this.spine.font = defaultFont;
                this.hasUnsavedChanges = true;
            }
        }
        return text;
    }

    @Override
    public final CALCaption.CaptionSize getTextStyle() {
        return CALCaption.CaptionSize.SMALL;
    }

    /**
     * Builds a fresh fitter on every call so no state from a previous fit carries over. The frame
     * is the screen baseline size, and the bounding rect is the spine slot scaled from a 600-unit
     * design width. For example, a slot with width 0.5, height 0.1 and rotation 2 gives
     * designHeight 1200 and a bounding rect of 300 by 120. Returns null for null text after
     * logging.
     */
    public final CaptionTextFitter.FitResult refreshCaptionFontSize(final String text) {
        if (text != null) {
            this.captionRenderer = new CaptionTextFitter();
            final SizeF screenBaseLineSize = CaptionTextFitter.getScreenBaseLineSize(this);
            final CaptionTextFitter captionRenderer = this.captionRenderer;
            captionRenderer.slotKey = null;
            captionRenderer.pageView = null;
            captionRenderer.page = this.page;
            captionRenderer.textContent = text;
            captionRenderer.boundingRect = new RectF(0.0f, 0.0f, 0.0f, 0.0f);
            this.captionRenderer.frameRect = new RectF(0.0f, 0.0f, screenBaseLineSize.width, screenBaseLineSize.height);
            this.captionRenderer.useScreenBaseline = true;
            DimensionsRepository.getInstance();
            final CalendarSlot coverSpineSlot = DimensionsRepository.getCoverSpineSlot();
            final CaptionTextFitter renderer = this.captionRenderer;
            renderer.designWidth = 600.0f;
            // The design height is the slot's rotation value times the design width, so the slot's
            // proportions drive the bounding rect below.
            renderer.designHeight = coverSpineSlot.rotation * 600.0f;
            this.captionRenderer.boundingRect = new RectF(0.0f, 0.0f, this.captionRenderer.designWidth * coverSpineSlot.width, this.captionRenderer.designHeight * coverSpineSlot.height);
            return this.captionRenderer.fitSpineText();
        }
        Logger.e("CALEditSpineTextActivity", "refreshCaptionFontSize--->slot==null || editText==null!");
        return null;
    }

    @Override
    public final void save() {
        // Shows the keyboard for the focused view.
        ScreenUtils.showSoftKeyboard(this, this.getCurrentFocus());
    }

    /**
     * Replaces non-breaking spaces with plain spaces, trims trailing spaces on a front cover
     * ("Title  " becomes "Title"), stores the result as the spine title, fits it again and stores
     * the fitted part as the subtitle. The book is serialized only when a current book exists. The
     * activity result is set in either case.
     */
    public final void saveCaption() {
        if (BookManager.getInstance().currentBook != null) {
            String title = this.captionEditText.getText().toString();
            title = title.replace('\u00A0', ' ');
            if (this.page.pageType == CALPage.PageType.CoverFront && !TextUtils.isEmpty(title)) {
                // Trim trailing spaces from a front cover title.
                do {
                    if (title.charAt(title.length() - 1) != ' ') {
                        break;
                    }
                    title = title.substring(0, title.length() - 1);
                } while (!TextUtils.isEmpty(title));
            }
            this.spine.setTitle(title);
            // If fitting returns null, reading fitResult.text throws and the catch below keeps the
            // previous subtitle.
            final CaptionTextFitter.FitResult fitResult = this.refreshCaptionFontSize(title);
            try {
                this.spine.setSubtitle(fitResult.text);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            BookManager.getInstance().currentBook.toJson();
        }
        else {
            AnalyticsTracker.sendEvent(AppState.getApplication(), "Cover Losing", "WDEditSpineTextActivity-getCurrentIxriTra==null!", ServerUrls.getInstallID(), Long.valueOf(1L));
        }
        this.setResult(-1, new Intent());
    }

    /**
     * Creates the manager once from the page's caption colours, with the colour, layout and other
     * sections hidden. Each call registers the layout listener again and shows the menu.
     */
    public final void showAlroLio() {
        if (this.alroLioManager == null) {
            CALPage page = this.page;
            if (page != null) {
                final int[] captionColors = page.getCaptionColors(null);
                Logger.d("CALEditSpineTextActivity", "showAlroLio--->isCover = " + (this.page.pageType == CALPage.PageType.CoverFront));
                final AlroLioVisibility alroLioVisibility = new AlroLioVisibility();
                alroLioVisibility.colorFlags.visible = false;
                alroLioVisibility.layoutFlags.visible = false;
                alroLioVisibility.otherFlags.visible = false;
                this.alroLioManager = new CALAlroLioManager(this, captionColors, this, alroLioVisibility);
            }
        }
        this.alroLioManager.setLayoutChangedListener(new CALAlroLioManager.LayoutChangeListener() {
            @Override
            public void onLayoutChanged(final int state) {
                // Closing the menu (state 0) waits 300 ms when a keyboard height is known and 800
                // ms when none has been measured yet, then sizes for the keyboard. Any other state
                // sizes for the menu after 100 ms.
                CALEditSpineTextActivity.this.menuState = state;
                if (state == 0) {
                    if (CALEditSpineTextActivity.this.keyboardHeight != 0) {
                        CALEditSpineTextActivity.this.layoutHandler.sendEmptyMessageDelayed(0, 300L);
                    }
                    else {
                        CALEditSpineTextActivity.this.layoutHandler.sendEmptyMessageDelayed(0, 800L);
                    }
                }
                else {
                    CALEditSpineTextActivity.this.layoutHandler.sendEmptyMessageDelayed(2, 100L);
                }
            }
        });
        this.alroLioManager.attachAndShow(this, true, null);
    }

    @Override
    public final CALCaption.CaptionAlign getCaptionFormat() {
        return CALCaption.CaptionAlign.LEFT;
    }

    @Override
    public final void onBackPressed() {
        // The back key takes the same save-or-ask path as leaving through the menu.
        this.confirmExit();
    }

    @Override
    public final void onConfigurationChanged(@NonNull final Configuration configuration) {
        super.onConfigurationChanged(configuration);
        this.contentLayout.getWindowVisibleDisplayFrame(new Rect());
        if (this.menuState != 0) {
            this.layoutHandler.sendEmptyMessageDelayed(2, 100L);
        }
        this.getWindow().clearFlags(1024);
    }

    @Override
    public final void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.cal_wd_activity_editpage);
        this.getWindow().clearFlags(1024);
        this.configuration = this.getResources().getConfiguration();
        this.setHomeAsUp(R.drawable.cal_ic_action_tick, true);
        this.rootLayout = this.findViewById(R.id.root_layout);
        this.contentLayout = this.findViewById(R.id.content_layout);
        final Intent intent = this.getIntent();
        try {
            this.page = intent.getParcelableExtra("page");
            this.pageIndex = intent.getIntExtra("page_index", -1);
            // Without a page index, the result is set to 0 and setup stops here.
            if (this.pageIndex == -1) {
                this.setResult(0);
                return;
            }
            // A page passed in the intent is preferred; otherwise the page is looked up in the
            // current book by index.
            if (this.page == null) {
                this.page = BookManager.getInstance().currentBook.getPageAt(this.pageIndex);
            }
            // When the page has no ixriTra, it is set from the current book, and each photo's page
            // field is pointed back at this page object.
            if (this.page.ixriTra == null) {
                this.page.setIxriTra(BookManager.getInstance().currentBook);
                for (final CALPhoto calPhoto : this.page.photos) {
                    calPhoto.page = this.page;
                }
            }
            this.spine = BookManager.getInstance().currentBook.coverSpine;
            this.originalSpine = new CALCoverSpine();
            // Keeps a separate copy so later edits to spine do not change the snapshot used for
            // discarding.
            this.originalSpine.copyFrom(this.spine);
        }
        catch (Exception ex) {
            Logger.e("CALEditSpineTextActivity", "There is a exception happened on getting page parameters.");
            ex.printStackTrace();
            // An exception aborts the screen only when page or spine is still unresolved;
            // otherwise setup continues with what was loaded.
            if (this.page == null || this.spine == null) {
                this.setResult(0);
                this.finish();
                return;
            }
        }
        // Recomputes heights on every layout pass. For example, with a root height of 2000, a
        // visible frame from 50 to 1200, portrait orientation and 38 dp equal to 76 px: hidden =
        // 2000 - 1150 - 50 = 800 and target = 1200 - 76 - 50 + 800 = 1874. Message 0 then sets the
        // content to 1874 - 800 = 1074.
        this.layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                final Rect rect = new Rect();
                CALEditSpineTextActivity.this.contentLayout.getWindowVisibleDisplayFrame(rect);
                final int rootHeight = CALEditSpineTextActivity.this.contentLayout.getRootView().getHeight();
                final int bottom = rect.bottom;
                final int top = rect.top;
                // Height hidden below the visible frame, i.e. by the soft keyboard.
                final int hiddenHeight = rootHeight - (bottom - top) - top;
                int menuOffsetDp;
                if (CALEditSpineTextActivity.this.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    menuOffsetDp = 28;
                }
                else {
                    menuOffsetDp = 38;
                }
                final int newTargetHeight = bottom - ScreenUtils.dipToPixels(AppState.getApplication(), menuOffsetDp) - rect.top + hiddenHeight;
                // Posts a resize only when a non-zero keyboard height changed or the target moved,
                // so repeated layout passes with the same values post nothing.
                if ((hiddenHeight > 0 && CALEditSpineTextActivity.this.keyboardHeight != hiddenHeight) || CALEditSpineTextActivity.this.targetHeight != newTargetHeight) {
                    CALEditSpineTextActivity.this.keyboardHeight = hiddenHeight;
                    CALEditSpineTextActivity.this.targetHeight = newTargetHeight;
                    if (CALEditSpineTextActivity.this.menuState == 0) {
                        CALEditSpineTextActivity.this.layoutHandler.sendEmptyMessageDelayed(0, 100L);
                    }
                    else {
                        CALEditSpineTextActivity.this.layoutHandler.sendEmptyMessageDelayed(2, 100L);
                    }
                }
                // With the menu closed and no keyboard, message 1 restores the full target height.
                // This is sent on each such layout pass.
                if (CALEditSpineTextActivity.this.menuState == 0 && hiddenHeight == 0) {
                    CALEditSpineTextActivity.this.layoutHandler.sendEmptyMessage(1);
                }
            }
        };
        this.contentLayout.getViewTreeObserver().addOnGlobalLayoutListener(this.layoutListener);
        // The no-argument Handler binds to the creating thread's looper, here the main thread, so
        // resizes run on the UI thread.
        this.layoutHandler = new Handler() {
            @Override
            public void handleMessage(final Message message) {
                final CALEditSpineTextActivity activity = CALEditSpineTextActivity.this;
                switch (message.what) {
                    case 0: {
                        setContentLayoutHeight(activity, activity.targetHeight - activity.keyboardHeight);
                        break;
                    }
                    case 1: {
                        setContentLayoutHeight(activity, activity.targetHeight);
                        break;
                    }
                    case 2: {
                        int menuHeightDp;
                        // Menu panel height subtracted from the target: 145 dp in landscape and
                        // 220 dp in portrait.
                        if (activity.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            menuHeightDp = 145;
                        }
                        else {
                            menuHeightDp = 220;
                        }
                        setContentLayoutHeight(activity, activity.targetHeight - ScreenUtils.dipToPixels(AppState.getApplication(), menuHeightDp));
                        break;
                    }
                    case 3: {
                        setContentLayoutHeight(activity, activity.targetHeight);
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        };
        // The spine caption is a single line that scrolls horizontally instead of wrapping, with a
        // minimum height of 100 dp.
        final EditText captionEditText = (EditText) View.inflate(this, R.layout.cal_addcaption_title, null);
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(ScreenUtils.dipToPixels(AppState.getApplication(), 1.5f), ScreenUtils.dipToPixels(AppState.getApplication(), 1.5f), ScreenUtils.dipToPixels(AppState.getApplication(), 1.5f), ScreenUtils.dipToPixels(AppState.getApplication(), 1.5f));
        captionEditText.setMinimumHeight(ViewUtils.dipToPixels(100));
        captionEditText.setLayoutParams(layoutParams);
        captionEditText.setImeOptions(268435462);
        captionEditText.setSingleLine(true);
        captionEditText.setHorizontallyScrolling(true);
        // A page pattern is loaded as the EditText background asynchronously through
        // SpineTextBackgroundListener, except on a cover page whose template overlaps. Otherwise a
        // solid colour is chosen below.
        if (this.page.hasBackgroundPattern() && (!this.page.isCoverPage() || !this.page.getTemplate().isOverlap)) {
            MDResourceHelper.getInstance().loadThumbnail(this.page.getPatternImageName(), new SpineTextBackgroundListener(this, captionEditText));
        }
        else {
            final CALCoverSpine spine = this.spine;
            final TemplateLayout template = this.page.getTemplate();
            int backgroundColor;
            // On a front cover with an overlapping template, the background contrasts with the
            // spine text colour: one fixed colour for light text and another for dark text.
            // Otherwise a light page background is replaced by the clrBlack resource, and a dark
            // one is used as it is.
            if (this.page.pageType == CALPage.PageType.CoverFront && template != null && template.isOverlap) {
                if (ColorUtils.isLightColor(ColorUtils.colorWithHexString(spine.color))) {
                    backgroundColor = -16777216;
                }
                else {
                    backgroundColor = -1;
                }
            }
            else if (ColorUtils.isLightColor(this.page.getBackgroundColorValue())) {
                backgroundColor = this.getResources().getColor(R.color.clrBlack);
            }
            else {
                backgroundColor = this.page.getBackgroundColorValue();
            }
            captionEditText.setBackgroundColor(backgroundColor);
        }
        this.captionEditText = captionEditText;
        // Sanitizing may switch spine.font to the default font, so it has to run before the
        // typeface is read from spine.font below.
        captionEditText.setText(this.sanitizeCaptionText(this.spine.title));
        captionEditText.setTextSize(14.0f);
        captionEditText.setTextColor(Color.parseColor(this.spine.color));
        captionEditText.setTypeface(this.spine.font.getTypeface());
        captionEditText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        // Puts the cursor after the loaded title.
        captionEditText.setSelection(captionEditText.getText().length());
        captionEditText.setOnTouchListener(new SpineTextTouchListener(this));
        captionEditText.setOnFocusChangeListener(new SpineFocusChangeListener(this));
        final LinearLayout linearLayout = new LinearLayout(this);
        final LinearLayout.LayoutParams wrapperParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        wrapperParams.setMargins(ScreenUtils.dipToPixels(AppState.getApplication(), 20.0f), ScreenUtils.dipToPixels(AppState.getApplication(), 10.0f), ScreenUtils.dipToPixels(AppState.getApplication(), 20.0f), ScreenUtils.dipToPixels(AppState.getApplication(), 10.0f));
        linearLayout.setLayoutParams(wrapperParams);
        linearLayout.addView(captionEditText);
        this.rootLayout.addView(linearLayout);
        // The watcher and filter are attached after the initial setText, so the loaded title is
        // neither filtered nor fitted. The CaptionTag stays unset until the first edit.
        if (this.spine != null) {
            captionEditText.addTextChangedListener(new CaptionTextWatcher(captionEditText));
            captionEditText.setFilters(new InputFilter[] { new CaptionInputFilter() });
        }
        this.captionEditText = captionEditText;
        this.setTitle(R.string.cal_TXT_TITLE_SPINECAPTION);
        // Opens the AlroLio menu once the EditText exists, since the manager reads and changes it
        // through this activity.
        this.showAlroLio();
    }

    @Override
    public final boolean onCreateOptionsMenu(final Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final boolean onOptionsItemSelected(final MenuItem menuItem) {
        if (this.captionEditText != null && TextUtils.isEmpty(this.captionEditText.getText().toString())) {
            this.captionEditText.requestFocus();
            new AlertDialog.Builder(this).setTitle(this.getResources().getString(R.string.cal_alert_add_caption_title)).setMessage(this.getResources().getString(R.string.cal_alert_add_caption_message)).setPositiveButton(this.getResources().getString(R.string.cal_TXT_OK), null).create().show();
            super.onOptionsItemSelected(menuItem);
            return true;
        }
        if (menuItem.getItemId() != R.string.cal_done_legal && menuItem.getItemId() != android.R.id.home) {
            this.confirmExit();
        }
        else {
            final CaptionTag captionTag = (CaptionTag) this.captionEditText.getTag();
            boolean showsTooLongDialog = false;
            if (captionTag != null) {
                boolean blankOverflow = false;
                if (!TextUtils.isEmpty(captionTag.overflowText) && TextUtils.isEmpty(captionTag.overflowText.replace('\u00A0', ' ').trim())) {
                    blankOverflow = true;
                }
                if (!captionTag.fitsLimit) {
                    if (blankOverflow) {
                        // Setting the fitted text runs the watcher again, which rebuilds the tag
                        // before saving.
                        this.captionEditText.setText(captionTag.fittedText);
                    }
                    else {
                        new AlertDialog.Builder(this).setTitle(R.string.cal_TITLE_CAPTION_TOO_LONG).setMessage((this.page.pageType == CALPage.PageType.CoverFront) ? R.string.cal_TXT_MSG_COVE_CAPTION_TOO_LONG : R.string.cal_TXT_MSG_CAPTION_TOO_LONG).setPositiveButton(R.string.cal_TXT_OK, new DismissDialogClickListener()).create().show();
                        showsTooLongDialog = true;
                    }
                }
            }
            if (!showsTooLongDialog) {
                BookManager.getInstance().currentBook.coverSpine.copyFrom(this.spine);
                this.saveCaption();
                this.finish();
            }
            else {
                super.onOptionsItemSelected(menuItem);
                return true;
            }
        }
        super.onOptionsItemSelected(menuItem);
        return true;
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Hides the keyboard whenever the screen pauses.
        this.reset();
    }

    @Override
    public final void onResume() {
        super.onResume();
        AnalyticsTracker.sendTaplyticsView(this, "DesignBook-EditText");
        // Toggles the keyboard when the screen returns and records the view event.
        ScreenUtils.toggleSoftKeyboard(this);
    }

    @Override
    public final void setImagePair(final FontConfig font, final FontConfig fontConfig) {
        final EditText captionEditText = this.captionEditText;
        if (fontConfig != null && fontConfig.useSystemDefault && font != null && !font.useSystemDefault) {
            final String string = captionEditText.getText().toString();
            boolean hasIllegalEmoji = false;
            if (!TextUtils.isEmpty(string)) {
                final String removeIllegalCharactorEmoji = EmojiUtils.removeIllegalCharactorEmoji(string, CurrencyFormatter.isPL());
                if (removeIllegalCharactorEmoji != null && !removeIllegalCharactorEmoji.equals(string)) {
                    hasIllegalEmoji = true;
                }
            }
            if (hasIllegalEmoji) {
                new AlertDialog.Builder(this).setTitle(this.getResources().getString(R.string.cal_DLG_TITLE_LANGUAGE_SUPPORT)).setMessage(this.getResources().getString(R.string.cal_DLG_TXT_LANGUAGE_SUPPORT)).setPositiveButton(this.getResources().getString(R.string.cal_TXT_OK), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialogInterface, final int which) {
                        final CALAlroLioManager manager = CALEditSpineTextActivity.this.alroLioManager;
                        final FontConfig defaultFont = FontManager2.getInstance().findDefaultFont();
                        manager.captionSettings.setImagePair(defaultFont, font);
                        manager.contentMenuTab.setFontMenuFont(defaultFont);
                        manager.headerMenuTab.setFontMenuFont(defaultFont);
                    }
                }).create().show();
                return;
            }
        }
        captionEditText.setTypeface(font.getTypeface());
        this.spine.font = font;
        captionEditText.setText(captionEditText.getText());
        captionEditText.setSelection(captionEditText.getText().length());
        this.hasUnsavedChanges = true;
    }

    @Override
    public final void release() {
        this.spine = null;
        this.captionEditText = null;
        this.layoutHandler = null;
        this.contentLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this.layoutListener);
    }

    @Override
    public final void setTextStyle(final CALCaption.CaptionSize captionSize) {
    }

    @Override
    public final void setCaptionText(final String s) {
    }

    @Override
    public final void setCaptionFormat(final CALCaption.CaptionAlign captionAlign) {
    }

    /**
     * Result of the last fit, stored as the EditText's tag. fittedText is the prefix that fits the
     * spine, overflowText is the rest, and fitsLimit is true when nothing overflows.
     */
    public static final class CaptionTag
    {
        public boolean fitsLimit;
        public String overflowText;
        public String fittedText;

        public CaptionTag() {
            this.fitsLimit = false;
            this.overflowText = "";
            this.fittedText = "";
        }
    }

    /**
     * Keeps the fit state and overflow colouring in step with every edit. One CaptionTag instance
     * is reused for all edits.
     */
    public final class CaptionTextWatcher implements TextWatcher
    {
        public String fontColor;
        public CaptionTag tag;
        public EditText editText;
        public int spanIndex;

        public CaptionTextWatcher(final EditText editText) {
            this.tag = new CaptionTag();
            this.editText = editText;
            this.spanIndex = 0;
        }

        @Override
        public void afterTextChanged(final Editable editable) {
            this.fontColor = CALEditSpineTextActivity.this.spine.color;
            final String string = editable.toString();
            if (CALEditSpineTextActivity.this.originalSpine != null && !editable.toString().equals(CALEditSpineTextActivity.this.originalSpine.title)) {
                CALEditSpineTextActivity.this.hasUnsavedChanges = true;
            }
            if (!TextUtils.isEmpty(editable.toString())) {
                // The tag object is already set on the EditText after the first edit, so these
                // resets are visible through getTag even when no branch below calls setTag. A null
                // or empty fit leaves fitsLimit false with an empty fitted part, so the whole text
                // is coloured as overflow.
                this.tag.fitsLimit = false;
                this.tag.overflowText = "";
                this.tag.fittedText = "";
                final CaptionTextFitter.FitResult fitResult = CALEditSpineTextActivity.this.refreshCaptionFontSize(string);
                String text;
                if (fitResult != null) {
                    text = fitResult.text;
                }
                else {
                    text = null;
                }
                if (!TextUtils.isEmpty(text)) {
                    if (!string.equals(text)) {
                        String substring = string.substring(text.length(), string.length());
                        this.tag.fitsLimit = (substring.length() <= 0);
                        final char firstOverflowChar = substring.charAt(0);
                        // When the last fitted char and the first overflow char together form an
                        // emoji, that char is removed from the overflow and passed with text to
                        // h_2.n, whose result becomes the fitted text. fitsLimit is then
                        // recomputed on the shorter overflow.
                        if (EmojiUtils.isEmojiString(String.valueOf(new char[] { text.charAt(text.length() - 1), firstOverflowChar }))) {
                            text = androidx.activity.h_2.n(text, firstOverflowChar);
                            substring = substring.substring(1);
                            this.tag.fitsLimit = (substring.length() <= 0);
                        }
                        this.tag.fittedText = text;
                        this.tag.overflowText = substring;
                        this.editText.setTag(this.tag);
                    }
                    else {
                        this.tag.fitsLimit = true;
                        this.tag.fittedText = string;
                        this.editText.setTag(this.tag);
                    }
                }
            }
            else {
                this.tag.fitsLimit = true;
                this.tag.fittedText = "";
                this.tag.overflowText = "";
                this.editText.setTag(this.tag);
            }
            // Once a cached span exists, every ForegroundColorSpan is removed from the text before
            // new spans are applied, so spans from earlier edits don't pile up.
            if (CALEditSpineTextActivity.this.spanColors[this.spanIndex][0] != null) {
                for (final ForegroundColorSpan span : editable.getSpans(0, editable.length(), ForegroundColorSpan.class)) {
                    editable.removeSpan(span);
                }
            }
            if (CALEditSpineTextActivity.this.spanColors[this.spanIndex][1] != null) {
                for (final ForegroundColorSpan span : editable.getSpans(0, editable.length(), ForegroundColorSpan.class)) {
                    editable.removeSpan(span);
                }
            }
            if (CALEditSpineTextActivity.this.spanColors[this.spanIndex][0] == null) {
                // The fitted-text span is created once from the spine colour at that moment and
                // reused on later edits.
                CALEditSpineTextActivity.this.spanColors[this.spanIndex][0] = new ForegroundColorSpan(ColorUtils.colorWithHexString(this.fontColor));
            }
            editable.setSpan(CALEditSpineTextActivity.this.spanColors[this.spanIndex][0], 0, this.tag.fittedText.length(), 33);
            if (!this.tag.fitsLimit) {
                if (CALEditSpineTextActivity.this.spanColors[this.spanIndex][1] == null) {
                    CALEditSpineTextActivity.this.spanColors[this.spanIndex][1] = new ForegroundColorSpan(CALEditSpineTextActivity.this.getResources().getColor(R.color.invalid_caption_color));
                }
                editable.setSpan(CALEditSpineTextActivity.this.spanColors[this.spanIndex][1], this.tag.fittedText.length(), editable.length(), 33);
                ((View) this.editText.getParent()).setBackgroundResource(R.color.invalid_caption_color);
            }
            else {
                ((View) this.editText.getParent()).setBackgroundResource(R.color.button_light_color);
            }
            // On a non-empty front cover title, a 20 dp drawable is added on the right once; the
            // null check stops it being replaced on each edit.
            if (CALEditSpineTextActivity.this.page.pageType == CALPage.PageType.CoverFront && !editable.toString().isEmpty() && this.editText.getCompoundDrawables()[2] == null) {
                final Drawable drawable = ContextCompat.getDrawable(CALEditSpineTextActivity.this, android.R.drawable.presence_offline);
                drawable.setBounds(0, 0, ScreenUtils.dipToPixels(AppState.getApplication(), 20.0f), ScreenUtils.dipToPixels(AppState.getApplication(), 20.0f));
                this.editText.setCompoundDrawables(null, null, drawable, null);
            }
        }

        @Override
        public void onTextChanged(final CharSequence charSequence, final int start, final int before, final int count) {
            final FontConfig font = CALEditSpineTextActivity.this.spine.font;
            final ArrayList<HashMap<String, Integer>> spanRanges = font.spanRanges;
            if (spanRanges != null && spanRanges.size() > 0) {
                final CALCoverSpine originalSpine = CALEditSpineTextActivity.this.originalSpine;
                String s;
                if (originalSpine != null && !originalSpine.title.isEmpty() && CALEditSpineTextActivity.this.originalSpine.title.equals(charSequence.toString())) {
                    s = charSequence.toString();
                }
                else {
                    final String prefix = charSequence.toString().substring(0, start);
                    final int end = start + count;
                    s = ViewUtils.filterBaseOnCodePoint(prefix, charSequence.toString().substring(end, charSequence.toString().length()), charSequence.toString().substring(start, end), font.spanRanges);
                }
                final int removedCount = charSequence.toString().length() - s.length();
                if (!s.equals(charSequence.toString())) {
                    this.editText.removeTextChangedListener(this);
                    this.editText.setText(s);
                    int selection = start + count - removedCount;
                    if (selection >= s.length()) {
                        selection = s.length();
                    }
                    this.editText.setSelection(selection);
                    this.editText.addTextChangedListener(this);
                }
            }
        }

        @Override
        public void beforeTextChanged(final CharSequence charSequence, final int start, final int count, final int after) {
        }
    }

    /**
     * Returning null keeps the typed or pasted source as is, and returning "" inserts nothing.
     */
    public final class CaptionInputFilter implements InputFilter
    {
        @Override
        public CharSequence filter(final CharSequence source, final int start, final int end, final Spanned dest, final int dstart, final int dend) {
            final String s = source.subSequence(start, end).toString();
            // Any input that sanitizing would change is rejected whole; for example, pasting
            // "ab\ncd" on a regular page inserts nothing. Sanitizing may also switch the spine to
            // the default font as a side effect.
            final String sanitized = CALEditSpineTextActivity.this.sanitizeCaptionText(s);
            String filtered = "";
            if (!s.equals(sanitized)) {
                return "";
            }
            if (!TextUtils.isEmpty(sanitized)) {
                // Drop characters with right-to-left directionality.
                final StringBuffer buffer = new StringBuffer();
                for (int i = 0; i < sanitized.length(); i++) {
                    final char charAt = sanitized.charAt(i);
                    if (Character.getDirectionality(charAt) != 1 && Character.getDirectionality(charAt) != 2
                            && Character.getDirectionality(charAt) != 16 && Character.getDirectionality(charAt) != 17) {
                        buffer.append(charAt);
                    }
                }
                if (buffer.length() > 0) {
                    filtered = buffer.toString();
                }
            }
            // If characters were dropped, the remainder is inserted, or nothing if all were
            // dropped. An empty source, as in a deletion, passes through unchanged.
            if (!sanitized.equals(filtered)) {
                return filtered;
            }
            return null;
        }
    }
}
