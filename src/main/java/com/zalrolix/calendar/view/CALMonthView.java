/*
 * Builds a month page's child views from a JSON element list: caption entries become MDTextView
 * children and line entries become CALLineView children. loadElements parses the JSON into model
 * objects and creates one view per model, in two lists kept index-aligned. layoutElements turns
 * each model's relative coordinates into pixels from the measured size, fits caption text, and
 * attaches or moves the views. onSizeChanged posts layoutElements so placement follows every size
 * change. The page receives the model list and per-slot line breaks.
 */
package com.zalrolix.calendar.view;

import app.autofit.TextFitter;
import app.display.ScreenUtils;
import app.font2.FontConfig;
import app.calendar2.LineElement;
import app.calendar2.MonthFontManager;
import app.calendar2.TextElement;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.zalrolix.calendar.mode.CALMonthCaption;
import com.zalrolix.calendar.mode.CALMonthLine;
import com.zalrolix.calendar.mode.CALPage;
import com.zalrolix.calendar.mode.ICALMonthElement;
import com.zalrolix.views.MDTextView;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class CALMonthView extends FrameLayout {

    /**
     * Last array passed to loadElements. JSONArray does not override equals, so only the same
     * instance counts as unchanged; a new array with equal content reloads.
     */
    public JSONArray elementsJson = null;
    public ArrayList<ICALMonthElement> elements = new ArrayList<>();
    /**
     * layoutElements reads elementViews.get(i) for elements.get(i), so both lists must grow in
     * step.
     */
    public ArrayList elementViews = new ArrayList();

    public CALPage page;

    public CALMonthView(@NonNull Context context) {
        super(context);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        // ViewGroups skip onDraw by default; this turns drawing back on.
        setWillNotDraw(false);
    }

    public CALMonthView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        setWillNotDraw(false);
    }

    public CALMonthView(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        setWillNotDraw(false);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public final void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    /**
     * A view can have only one parent. A view with no parent is added, a view already here only
     * gets new params, and a view held by another parent is detached first, because addView throws
     * when the child has a parent.
     */
    public final void addOrMoveView(View view,FrameLayout.LayoutParams lp) {
        if(view.getParent() == null) {
            addView(view,lp);
        } else {
            if(view.getParent().equals(this)) {
                updateViewLayout(view,lp);
            }else{
                ((ViewGroup)view.getParent()).removeView(view);
                addView(view,lp);
            }
        }
    }

    public void setCALPage(CALPage page) {
        this.page = page;
    }


    // element types: 1 caption, 3 line
    public final boolean loadElements(JSONArray newJson) {
        // The same instance as last time returns false with no rebuild. Otherwise the new array is
        // stored, even when no page is set.
        if (Objects.equals(elementsJson, newJson)) {
            return false;
        } else {
            elementsJson = newJson;
        }
        // Old models, views and children are dropped and the JSON is parsed only when a page is
        // set.
        if (page!=null){
            elements.clear();
            elementViews.clear();
            removeAllViews();
            // A null or empty array leaves the page empty and returns false, even though the
            // stored array has changed.
            if (elementsJson == null || elementsJson.length() <= 0) {
                return false;
            }
            for (int i = 0; i < elementsJson.length(); i++) {
                JSONObject elementObj = elementsJson.optJSONObject(i);

                // Only codes 1 (caption) and 3 (line) build models; code 2 and unknown names (code
                // 0) are skipped.
                int type = parseElementType(elementObj.optString("type"));
                if (type == 1) {
                    TextElement captionTemplate = TextElement.fromJson(elementObj);

                    CALMonthCaption caption = new CALMonthCaption(captionTemplate);
                    elements.add(caption);
                } else if (type == 3) {
                    LineElement element = LineElement.fromJson(elementObj);
                    CALMonthLine line = new CALMonthLine(element);
                    elements.add(line);
                }
            }
            // The page gets this same list instance, so a later elements.clear() here also empties
            // the page's list.
            page.monthElements = elements;
        }
        // Creates one view per model. Nothing is attached to the layout here; layoutElements
        // attaches the views through addOrMoveView.
        for (int i = 0; i < elements.size(); i++) {
            ICALMonthElement element = elements.get(i);
            if (element != null) {
                int type = element.getMonthIndex();
                if (type == 1) {
                    CALMonthCaption caption = (CALMonthCaption) element;
                    MDTextView textView = new MDTextView(getContext());
                    textView.setText(caption.getText());
                    textView.setSlot(caption.template);
                    textView.applyAlignment(caption.getHorizontalAlignment(),caption.getVerticalAlignment());
                    textView.setTrimForMultiline(true);
                    textView.setFixHeightSlot(true);
                    // A font not found by name clears the view's font and uses zero line spacing;
                    // layoutElements later sets the line spacing to 0 in either case.
                    FontConfig font = MonthFontManager.getInstance().findFontByName(caption.getFontName());
                    if (font!=null){
                        textView.setWdFont(font);
                        textView.setFontLineSpace(font.lineSpacing);
                    }else{
                        textView.setWdFont(null);
                        textView.setFontLineSpace(0);
                    }

                    textView.setMyLetterSpacing(caption.template.letterSpacing);
                    elementViews.add(textView);
                } else if (type == 3) {
                    CALMonthLine line = (CALMonthLine) element;
                    CALLineView lineView = new CALLineView(getContext());
                    lineView.setColor(line.line.color);
                    elementViews.add(lineView);
                }
            }
        }
        return true;
    }

    /**
     * Needs a measured size; before measuring, width and height are 0 and every rect collapses to
     * the origin.
     */
    public final void layoutElements() {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        for (int i = 0; i < elements.size(); i++) {
            ICALMonthElement element = elements.get(i);
            if (element.getMonthIndex() == 1) {
                CALMonthCaption caption = (CALMonthCaption) element;

                caption.canvasRect = new RectF(0, 0, width, height);
                // Relative values scale by the view size: relX 0.1 and relWidth 0.5 at width 400
                // give left 40 and right 240.
                float left = caption.getRelativeX() * width;
                float top = caption.getRelativeY() * height;
                float right = (caption.getRelativeX() + caption.getRelativeWidth()) * width;
                float bottom = (caption.getRelativeY() + caption.getRelativeHeight()) * height;
                RectF capRect = new RectF(left, top, right, bottom);
                caption.updateRects(capRect,true);
                // TextFitter takes the caption's slot, base size, font and text and returns the
                // font size, line breaks, heights and scale ratio used below.
                TextFitter fitter = new TextFitter();
                fitter.spec = caption.template;
                fitter.trimText = false;
                fitter.letterSpacing =  caption.template.letterSpacing;
                fitter.baseSize = caption.getFontSize();
                fitter.text = caption.getText();
                FontConfig font = MonthFontManager.getInstance().findFontByName(caption.getFontName());
                fitter.font = font;
                fitter.bounds = caption.slotRect;
                fitter.reduceMargin = true;
                fitter.useScale = true;
                fitter.refHeight = width;
                fitter.containerSize = height;
                TextFitter.FitResult fit = fitter.computeFit();

                RectF old = new RectF(fitter.bounds);
                Matrix m = new Matrix();
                m.setScale(fit.scaleRatio, fit.scaleRatio);
                m.mapRect(old);
                //we need the frame size
                int margin = (int) Math.max(fitter.bounds.height() * 0.1, 3);
                int w = (int) Math.ceil(fitter.bounds.width() + 2 * margin);
                int h = (int) Math.ceil(fitter.bounds.height() + 2 * margin);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w, h);
                // Margins are divided by scaleRatio, and the view is later scaled by 1 /
                // scaleRatio around (0, 0), so both position and drawn size end up divided by the
                // ratio. For example, left 100, margin 5 and ratio 2 give (int)(95 / 2) = 47.
                lp.leftMargin = (int) ((int) (fitter.bounds.left - margin) / fit.scaleRatio);
                lp.topMargin = (int) ((int) (fitter.bounds.top - margin) / fit.scaleRatio);
                lp.gravity = Gravity.TOP | Gravity.LEFT;
                MDTextView text = (MDTextView) elementViews.get(i);
                text.setTextSlotPadding(0);
                text.setTextSize(fit.fontSize);
                text.setFontLineSpace(0);
                text.setMyLetterSpacing(fitter.spec.letterSpacing);
                text.setPadding(margin, margin, margin, margin);
                text.setTrimForMultiline(true);
                text.setFixHeightSlot(true);
                // Uses the fitted line height when the template sets one, and otherwise the fitted
                // total height.
                if (fitter.spec.lineHeight > 0){
                    text.setLineHeight(fit.lineHeight);
                }else{
                    text.setLineHeight(fit.height);
                }
                text.setSlotHeight(lp.height);

                // Line breaks are cached on the page per slot id. The first layout stores them,
                // and later ones overwrite them only when the view is wider than half the screen;
                // with a 1080-pixel screen, any view wider than 540 refreshes them. A caption with
                // no id always takes the fitted breaks, and the view always gets the fitted
                // breaks.
                String slotId = caption.template.elementId;
                if (!TextUtils.isEmpty(slotId)) {
                    Boolean prev = page.slotFlagMap.get(slotId);
                    if (prev == null || !prev || width > ScreenUtils.getScreenWidth(getContext()) / 2.0F) {
                        caption.setLineBreaks(fit.lineEnds);
                        page.slotIndexMap.put(slotId, caption.getLineBreaks());
                        page.slotFlagMap.put(slotId, true);
                    }
                } else {
                    caption.setLineBreaks(fit.lineEnds);
                }
                text.setLineBreaks(fit.lineEnds);
                text.setText(fit.text);
                text.setTextTotalHeight(fit.height);
                text.invalidate();
                // Attached after it is configured. The pivot at (0, 0) makes the scaling shrink
                // toward the top-left corner where the margins placed the view.
                addOrMoveView(text, lp);
                text.setPivotX(0);
                text.setPivotY(0);
                text.setScaleX(1f / fit.scaleRatio);
                text.setScaleY(1f / fit.scaleRatio);


            } else if (element.getMonthIndex() == 3) {
                LineElement lineElement = ((CALMonthLine) element).line;
                CALLineView lineView = (CALLineView) elementViews.get(i);
                // Line ends are relative to the view size, and thickness is relative to width
                // only: 0.005 at width 400 gives 2 pixels, and anything under 1 pixel is floored
                // by setThickness.
                float left = lineElement.startX * width;
                float top = lineElement.startY * height;
                float right = lineElement.endX * width;
                float bottom = lineElement.endY * height;
                lineView.setLineBounds(new RectF(left, top, right, bottom));
                lineView.setThickness(lineElement.thickness * width);
                lineView.setColor(lineElement.color);

                // Each line view covers the whole month view, so its bounds use this view's
                // coordinates directly.
                addOrMoveView(lineView, new FrameLayout.LayoutParams(width, height));
            }
        }
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Posting runs layoutElements after the current layout pass, since it adds views and
        // changes layout params.
        super.onSizeChanged(w, h, oldw, oldh);

        post(new Runnable() {
            @Override
            public void run() {
                layoutElements();
            }
        });
    }


    /** Element type names of the month layout json, by type code (1 text, 2 photo, 3 line). */
    private static final String[] ELEMENT_TYPE_NAMES = {"txt_3ubfsse", "photo_3nvhu", "line_38nfn"};

    /** The type code of an element's "type" name, ignoring case; 0 when null or unknown. */
    static int parseElementType(String name) {
        if (name != null) {
            for (int i = 0; i < ELEMENT_TYPE_NAMES.length; i++) {
                if (name.equalsIgnoreCase(ELEMENT_TYPE_NAMES[i])) {
                    // The position in the names array plus one; loadElements acts only on codes 1
                    // and 3.
                    return i + 1;
                }
            }
        }
        return 0;
    }
}
