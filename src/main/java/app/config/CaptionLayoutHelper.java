/*
 * Works out how a caption's text fits its template slot on a page: font size, line spacing, line
 * count and line breaks. calcMultiLineCaptionParam looks up the slot and has
 * refreshSocialCaptionContent configure a shared CaptionTextFitter and run its multi-line fit. It
 * then stores the resulting geometry on the caption and asks the caption to refresh its line
 * breaks. getBookSize supplies a page size when callers pass zero dimensions. The single instance
 * keeps cachedRatio, cachedSize and captionEditor across calls, so each call overwrites the
 * fitter's fields before fitting.
 */
package app.config;

import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.WindowManager;

import app.core3.AppState;
import app.log.Logger;
import app.media.DimensionsRepository;

import com.alnoro.wrenda.commonlibrary.model.SizeF;
import com.zalrolix.calendar.mode.CALCaption;
import com.zalrolix.calendar.mode.CALCaptionModel;
import com.zalrolix.calendar.mode.CALPage;
import com.zalrolix.calendar.mode.IxriTra;
import com.zalrolix.calendar.workflow.pages.designphotobook.editpage.CaptionTextFitter;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * Lazily created singleton; all state lives in the instance fields below and persists between
 * calls.
 */
public final class CaptionLayoutHelper {
    public static CaptionLayoutHelper instance;
    /**
     * Aspect ratio last seen by getBookSize; 0 means none yet, which makes its cache check fail.
     */
    public float cachedRatio = 0.0F;
    /**
     * Page size shared by both methods; a width and height of 0 mark it empty.
     */
    public SizeF cachedSize;
    public CaptionTextFitter captionEditor;

    {
        cachedSize = new SizeF(0.0F, 0.0F);
    }

    public static CaptionLayoutHelper getInstance() {
        if (instance == null) {
            instance = new CaptionLayoutHelper();
        }
        return instance;
    }

    /**
     * Computes font size, line spacing and line breaks for a caption on a pageWidth by pageHeight page. forceRefresh forces
     * the breaks to be recomputed and suppresses the ellipsis flag.
     */
    public final CaptionTextFitter.MultiLineFontParam calcMultiLineCaptionParam(IxriTra wDBook, CALPage wDPage, CALCaption cALCaption, float pageWidth, float pageHeight, boolean forceRefresh) {
        CaptionTextFitter.MultiLineFontParam refreshLinebreaks;
        CaptionTextFitter.MultiLineFontParam multiLineFontParam = new CaptionTextFitter.MultiLineFontParam();
        if (cALCaption == null) {
            Logger.e("h", "calcMultiLineCaptionParam: caption is null");
            return multiLineFontParam;
        }
        CALCaptionModel findTemplateItem = wDPage.findTemplateItem(cALCaption.getSlot());
        // When the slot, text or book is missing, refreshSocialCaptionContent returns null and an
        // empty param object is returned.
        CaptionTextFitter.MultiLineFontParam refreshSocialCaptionContent = refreshSocialCaptionContent(wDBook, wDPage, findTemplateItem, cALCaption.getText(), pageWidth, pageHeight);
        if (refreshSocialCaptionContent == null) {
            return multiLineFontParam;
        }
        multiLineFontParam.fontSize = refreshSocialCaptionContent.fontSize;
        multiLineFontParam.lineSpace = refreshSocialCaptionContent.lineSpace;
        // Only a call that finds cachedSize empty seeds it with this page size; once it is
        // non-empty, getBookSize returns it for later calls with zero dimensions.
        if (this.cachedSize.width == 0.0f && this.cachedSize.height == 0.0f) {
            this.cachedSize = new SizeF(pageWidth, pageHeight);
        }
        multiLineFontParam.maxLineCount = refreshSocialCaptionContent.maxLineCount;
        cALCaption.getText();
        Rect rect = new Rect();
        ArrayList<Integer> linebreaks = cALCaption.getLinebreaks();
        // Recompute when no breaks are stored or forceRefresh forces it. The geometry is first saved into
        // captionData for the recomputation.
        if (linebreaks == null || linebreaks.size() <= 0 || forceRefresh) {
            try {
                cALCaption.setLinebreakMaxLineCount(multiLineFontParam.maxLineCount);
                cALCaption.captionData.put("linebreaks_captionlinespace", refreshSocialCaptionContent.lineSpace * 1.0f);
                // Slot width and height are scaled by the page size, so a 0.5 slot on an 800-wide
                // page stores 400.
                cALCaption.captionData.put("linebreaks_captionwidth", findTemplateItem.width * pageWidth * 1.0f);
                cALCaption.captionData.put("linebreaks_captionheight", findTemplateItem.height * pageHeight * 1.0f);
                cALCaption.captionData.put("linebreaks_captionfontsize", multiLineFontParam.fontSize * 1.0f);
                cALCaption.captionData.put("linebreaks_caption_slotpageratio", findTemplateItem.width);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            refreshLinebreaks = cALCaption.refreshLinebreaks(true, rect, true);
        } else {
            refreshLinebreaks = cALCaption.refreshLinebreaks(false, rect, true);
        }
        String str;
        // Without a result, the whole caption text stands as the valid string and maxLengthLine
        // keeps its default.
        if (refreshLinebreaks != null) {
            multiLineFontParam.maxLengthLine = refreshLinebreaks.maxLengthLine;
            str = refreshLinebreaks.validString;
        } else {
            str = cALCaption.getText();
        }
        multiLineFontParam.validString = str;
        // Fewer characters fit than the caption holds, so mark it for an ellipsis. This is skipped
        // when forceRefresh is set.
        if (!TextUtils.isEmpty(cALCaption.getText()) && !TextUtils.isEmpty(str) && cALCaption.getText().length() > str.length() && !forceRefresh) {
            Logger.d("h", "refreshCaption--->social comments: showEllipsize");
            // For example, a 120-character text cut down to a 90-character validString reaches
            // this line.
            multiLineFontParam.exceedsMaxLineCount = true;
        }
        // The line-break text marks breaks with the ¤ sign (U+00A4); they become newlines here.
        multiLineFontParam.stringWithWhiteBlank = cALCaption.getLinebreakText().replaceAll("\\u00A4", "\n");
        return multiLineFontParam;
    }

    /**
     * Returns cachedSize when the book's aspect ratio is within 0.01 of cachedRatio. Otherwise it
     * records the new ratio and, only if cachedSize is still empty, builds it from the screen
     * width as width by ratio × width, e.g. 1080 and 0.75 give 1080 by 810.
     */
    public final SizeF getBookSize(IxriTra wDBook) {
        DimensionsRepository.getInstance();
        float h = DimensionsRepository.getAspectRatio(wDBook);
        if (Math.abs(h - this.cachedRatio) <= 0.01f && this.cachedRatio > 0.0f && this.cachedSize.width > 0.0f && this.cachedSize.height > 0.0f) {
            return this.cachedSize;
        }
        this.cachedRatio = h;
        if (!(this.cachedSize.width > 0.0f) && !(this.cachedSize.height > 0.0f)) {
            try {
                // Any failure here, such as a missing window service, is printed and leaves
                // cachedSize as it was.
                float width = ((WindowManager) AppState.getApplication().getSystemService("window")).getDefaultDisplay().getWidth();
                this.cachedSize = new SizeF(width, this.cachedRatio * width);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return this.cachedSize;
    }

    /**
     * Returns null, after logging, when the slot, the text or the book is null; otherwise returns
     * the result of fitMultiLine(true) on the shared fitter.
     */
    public final CaptionTextFitter.MultiLineFontParam refreshSocialCaptionContent(IxriTra wDBook, CALPage calPage, CALCaptionModel cALCaptionModel, String str, float pageWidth, float pageHeight) {
        if (cALCaptionModel == null || str == null) {
            Logger.e("h", "refreshSocialCaptionContentAndFontSize--->slot==null || textContent==null!");
            return null;
        }
        if (wDBook == null) {
            Logger.e("h", "refreshSocialCaptionContentAndFontSize--->ixriTra==null!");
            return null;
        }
        // If either dimension is 0, both come from getBookSize.
        if (pageWidth == 0.0f || pageHeight == 0.0f) {
            SizeF bookSize = getBookSize(wDBook);
            pageWidth = bookSize.width;
            pageHeight = bookSize.height;
        }
        // Created once and reused; the fields set below are reassigned on every call before
        // fitMultiLine runs.
        if (this.captionEditor == null) {
            this.captionEditor = new CaptionTextFitter();
        }
        SizeF screenBaseLineSize = CaptionTextFitter.getScreenBaseLineSize(AppState.getApplication());
        this.captionEditor.slotKey = cALCaptionModel.caption;
        CaptionTextFitter captionTextFitter = this.captionEditor;
        captionTextFitter.pageView = null;
        captionTextFitter.page = calPage;
        captionTextFitter.textContent = str;
        CALPage.PageType pageType = calPage.pageType;
        // The bounding box is the slot size on this page: a 0.5 by 0.2 slot on an 800 by 1000 page
        // gives 400 by 200.
        this.captionEditor.boundingRect = new RectF(0.0f, 0.0f, pageWidth * cALCaptionModel.width, pageHeight * cALCaptionModel.height);
        // The frame is the screen baseline size from CaptionTextFitter and does not depend on the
        // page.
        this.captionEditor.frameRect = new RectF(0.0f, 0.0f, screenBaseLineSize.width, screenBaseLineSize.height);
        captionTextFitter = this.captionEditor;
        captionTextFitter.useScreenBaseline = false;
        return captionTextFitter.fitMultiLine(true);
    }
}
