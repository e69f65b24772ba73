/*
 * Shows an editable text field that, in rs mode, draws handwriting strokes built from its text in
 * place of normal text. It also draws its own blinking line cursor after the last stroke. Text,
 * size and style changes write into the shared inputParam and call renderAsync, which renders on
 * one background thread and posts the result to the UI thread to be stored in renderResult.
 * onMeasure then sizes the view from the rendered rectangle, and onDraw paints the strokes and the
 * cursor. In rs mode selection, long press, scrolling and suggestions are off, and the caret stays
 * at the end of the text.
 */
package com.zalrolix.handwriting.renderlibrary.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;

import com.facebook.R;
import com.zalrolix.handwriting.renderlibrary.api.DensityUtil;
import com.zalrolix.handwriting.renderlibrary.api.FontInfo;
import com.zalrolix.handwriting.renderlibrary.api.Glyph;
import com.zalrolix.handwriting.renderlibrary.api.HandwritingRenderer;
import com.zalrolix.handwriting.renderlibrary.api.TextParams;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;


public class RSEditText extends androidx.appcompat.widget.AppCompatEditText {
    /**
     * Parameters for the renderer. The setters change this one object in place and each starts a
     * new render, and onSizeChanged writes the view width into x.
     */
    public TextParams inputParam;
    /**
     * When true, onDraw paints renderResult and the drawn cursor instead of calling TextView
     * drawing, and several input features are turned off.
     */
    public boolean rsMode = false;
    public Paint cursorPaint = null, textPaint = null, highlightPaint = null;
    /**
     * Milliseconds between cursor blink toggles; index 0 of the RSEditText styleable can set it.
     */
    public int blinkInterval = 650;
    /**
     * Reused buffer for the single cursor segment, laid out as x0, y0, x1, y1, so onDraw allocates
     * nothing per frame.
     */
    public float[] linePoints = new float[4];
    /**
     * Kept as one instance so removeCallbacks can cancel the exact runnable that was posted.
     */
    public final CursorBlinker cursorBlinker;
    /**
     * Latest finished render. renderAsync stores it only from the Runnable it posts to the UI
     * thread, and it stays null until the first render arrives.
     */
    public Glyph renderResult = null;
    public boolean showKeyboardOnTouch = false;//rs模式，点击是否自动显示键盘
    /**
     * Single-thread executor, so renders run one at a time in the order they were asked for. It is
     * shut down on detach and replaced by renderAsync on the next use.
     */
    public ExecutorService executor;

    /**
     * Used in rs mode: returning false from onCreateActionMode makes the system abort the
     * selection action mode, so no copy or paste bar appears.
     */
    public static final class SelectionCallback implements ActionMode.Callback {
        @Override
        public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return false;
        }

        @Override
        public final void onDestroyActionMode(ActionMode mode) {

        }
    }
    /**
     * Default parameters: x starts at 1080 and y at -1 until onSizeChanged writes the real width.
     * initFromAttributes creates the paints before its own calls that read cursorPaint.
     */
    public RSEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inputParam = new TextParams();
        inputParam.x = 1080;
        inputParam.y = -1;
        inputParam.scale = 20;
        inputParam.maxHeight = 1.5;
        inputParam.letterSpacing = 0;
        inputParam.lineSpacing = 0;
        inputParam.duration = 2;
        inputParam.maxWidth = -1;
        executor = Executors.newSingleThreadExecutor();
        cursorBlinker = new CursorBlinker();
        initFromAttributes(context, attrs);
    }

    /**
     * Same setup as the three-argument constructor, written out again rather than chained.
     */
    public RSEditText(Context context, AttributeSet attrs){

        super(context, attrs);
        inputParam = new TextParams();
        inputParam.x = 1080;
        inputParam.y = -1;
        inputParam.scale = 20;
        inputParam.maxHeight = 1.5;
        inputParam.letterSpacing = 0;
        inputParam.lineSpacing = 0;
        inputParam.duration = 2;
        inputParam.maxWidth = -1;
        executor = Executors.newSingleThreadExecutor();
        cursorBlinker = new CursorBlinker();
        initFromAttributes(context, attrs);
    }

    /**
     * Reads the attributes, builds the three paints, then applies the cursor state and the mode
     * settings. cursorPaint must exist before setCursorVisible runs here, since that method sets
     * its alpha.
     */
    public final void initFromAttributes(Context context, AttributeSet attrs) {
        // Index 0 of this styleable is the blink interval and index 1 the rs-mode flag; with null
        // attrs both keep their field defaults.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, com.zalrolix.fpuk.R.styleable.RSEditText);
        if (attrs != null) {
            blinkInterval = typedArray.getInteger(0, blinkInterval);
            rsMode = typedArray.getBoolean(1, rsMode);
        }
        typedArray.recycle();

        // The stroke paint starts with the view's current text color and fills and strokes each
        // path with round joins and caps.
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(getCurrentTextColor());
        textPaint.setStrokeJoin(Paint.Join.ROUND);
        textPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setStrokeWidth(0);
        textPaint.setDither(true);

        highlightPaint = new Paint();
        highlightPaint.setColor(Color.RED);
        highlightPaint.setAntiAlias(true);
        highlightPaint.setStyle(Paint.Style.STROKE);
        cursorPaint = new Paint();
        cursorPaint.setAntiAlias(true);
        cursorPaint.setStyle(Paint.Style.STROKE);
        cursorPaint.setStrokeWidth(2);

        // The cursor color comes from the colorAccent attribute, falling back to transparent when
        // it does not resolve.
        TypedValue typedValue = new TypedValue();
        TypedArray array = context.obtainStyledAttributes(typedValue.data, new int[]{R.attr.colorAccent});
        int color = array.getColor(0, Color.TRANSPARENT);
        array.recycle();
        cursorPaint.setColor(color);

        // In rs mode this sets the cursor alpha from focus, so an unfocused view starts with a
        // hidden cursor.
        setCursorVisible(isFocused());
        applyModeSettings();
    }

    /**
     * The given paint replaces textPaint for stroke drawing, so later setTextColor calls recolor
     * this paint.
     */
    public void setRSPaint(@NonNull Paint p) {
        textPaint = p;
        invalidate();
    }

    /**
     * Leaving rs mode stops the blinker and calls setCursorVisible(true), which now hides the
     * drawn cursor and turns on the TextView cursor. Entering rs mode starts no render by itself.
     */
    public void setRSMode(boolean isRsMode) {
        rsMode = isRsMode;
        applyModeSettings();
        if (!rsMode) {
            removeCallbacks(cursorBlinker);
            setCursorVisible(true);
        }
    }

    /**
     * Queues a render of inputParam and grows the bottom of the result's rect by 3 dp, which
     * onMeasure turns into extra height. The post hands the result to the UI thread before it is
     * stored. If onDetachedFromWindow shut the executor down, a fresh one is made first.
     */
    public final void renderAsync() {
        if (executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Glyph result = HandwritingRenderer.getRenderPath(inputParam);
                if(result!=null && result.rect!=null) {
                    result.rect.bottom += DensityUtil.dp2px(3);
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        // Stored on the UI thread, where onDraw and onMeasure read it.
                        // requestLayout is needed because the measured size depends on the
                        // result's rect.
                        renderResult = result;
                        requestLayout();
                        invalidate();
                    }
                });
            }
        });
    }

    /**
     * Switches input features per mode. In rs mode the call setCursorVisible(false) also hides the
     * drawn cursor until focus shows it.
     */
    public final void applyModeSettings() {
        if (rsMode) {
            setLongClickable(false);
            setTextIsSelectable(false);
            setCursorVisible(false);
            setCustomSelectionActionModeCallback(new SelectionCallback());
        } else {
            setLongClickable(true);
            setTextIsSelectable(true);
            setCursorVisible(true);
            setCustomSelectionActionModeCallback(null);
        }
    }

    /**
     * Makes the view focusable by touch before asking the input method to show the keyboard. Any
     * failure, such as a null service, is only printed.
     */
    public final void showSoftInput() {
        try {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            setFocusableInTouchMode(true);
            // Shows the keyboard for this view; if it is already shown it stays shown.
            imm.showSoftInput(this, InputMethodManager.SHOW_FORCED);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void setShowKeyboardOnTouch(boolean isShow){
        showKeyboardOnTouch = isShow;
    }


    /**
     * Refreshes inputParam.text from the current text along with the font, then re-renders;
     * invalidate redraws the old result until the new one arrives. A null font is ignored.
     */
    public void setRSFont(FontInfo font) {
        if (font != null && inputParam != null) {
            inputParam.text = "" + getText();
            inputParam.font = font;
            renderAsync();
            invalidate();
        }
    }

    /**
     * Each setter below writes one field of inputParam and starts a new render, and a null
     * inputParam makes it do nothing. Here scale also sets the drawn cursor's height in onDraw.
     */
    public void setRSSize(double size) {
        if (inputParam != null) {
            inputParam.scale = size;
            renderAsync();
        }
    }

    /**
     * The seed is stored in inputParam.duration.
     */
    public void setRSRandomSeed(long seed) {
        if (inputParam != null) {
            inputParam.duration = seed;
            renderAsync();
        }
    }

    /**
     * 笔迹行间距
     */
    public void setRSLineSpacing(double maxHeight) {
        if (inputParam != null) {
            inputParam.maxHeight = maxHeight;
            renderAsync();
        }
    }

    /**
     * 笔迹行间距浮动
     */
    public void setRSLineSpacingVariance(double letterSpacing) {
        if (inputParam != null) {
            inputParam.letterSpacing = letterSpacing;
            renderAsync();
        }
    }

    /**
     * 笔迹文字间距
     */
    public void setRSCharSpacingVariance(double lineSpacing) {
        if (inputParam != null) {
            inputParam.lineSpacing = lineSpacing;
            renderAsync();
        }
    }

    /**
     * 笔迹左右对齐
     */
    public void setRSHorizontalAlignment(TextParams.Alignment alignment) {
        if (inputParam != null && alignment != null) {
            inputParam.alignment = alignment;
            renderAsync();
        }
    }

    /**
     * 笔迹上下对齐
     */
    public void setRSVerticalAlignment(TextParams.VerticalAnchor align) {
        if (inputParam != null && align != null) {
            // The anchor's value is stored in inputParam.maxWidth; a null anchor is ignored.
            inputParam.maxWidth = align.value;
            renderAsync();
        }
    }


    /**
     * 设置笔迹渲染参数
     */
    public void setRSInputParam(TextParams param) {
        // The caller's object becomes the live parameter set, so the setters above and
        // onSizeChanged then modify it.
        inputParam = param;
        renderAsync();
    }

    /**
     * 获取笔迹渲染参数
     */
    public TextParams getRSInputParam() {
        return inputParam;
    }

    /**
     * 设置普通文本的颜色
     */
    @Override
    public void setTextColor(int color) {
        // textPaint is still null before initFromAttributes has run; after that, the stroke color
        // follows the normal text color.
        if (textPaint != null)
            textPaint.setColor(color);
        super.setTextColor(color);
    }

    /**
     * 设置笔迹光标颜色
     */
    public void setRSCursorColor(int color) {
        if (cursorPaint != null) {
            // Paint.setColor also sets alpha from the color, and alpha is the rs-mode visibility
            // flag. So a color with alpha 0 hides the cursor, and an opaque one shows it until the
            // next blink toggle.
            cursorPaint.setColor(color);
            invalidate();
        }
    }

    /**
     * In rs mode the new paint's alpha becomes the cursor's visible state.
     */
    public void setRSCursorPaint(@NonNull Paint c) {
        cursorPaint = c;
        invalidate();
    }

    /**
     * 光标闪烁
     */
    public final class CursorBlinker implements Runnable {
        /**
         * Toggles visibility and reposts itself, so it runs every blinkInterval ms until
         * removeCallbacks. In rs mode each toggle flips cursorPaint alpha between 0 and 255; with
         * 650 the cursor shows and hides in 650 ms steps.
         */
        @Override
        public final void run() {
            setCursorVisible(!isCursorVisible());
            invalidate();
            postDelayed(this, blinkInterval);
        }
    }

    @Override
    public final boolean callOnClick() {
        if (rsMode) {
            return true;
        }
        return super.callOnClick();
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public final boolean isCursorVisible() {
        if (rsMode) {
            return cursorPaint.getAlpha() > 0;
        }
        return super.isCursorVisible();
    }

    @Override
    public final boolean isSuggestionsEnabled() {
        if (rsMode) {
            return false;
        }
        return super.isSuggestionsEnabled();
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        executor.shutdown();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        if (rsMode) {
            // rs mode skips super.onDraw, so compound drawables are drawn here by hand, before the
            // cursor and strokes that go on top of them. The background is already drawn by draw().
            Drawable[] drawables = getCompoundDrawables();
            if (drawables != null) {
                for (int i = 0; i < drawables.length; i++) {
                    if (drawables[i] != null) {
                        drawables[i].draw(canvas);
                    }
                }
            }

            if (renderResult != null && renderResult.strokes != null) {
                linePoints[0] = renderResult.bounds.right + DensityUtil.dp2px(1);
                linePoints[1] = (float)(renderResult.bounds.bottom - inputParam.scale);
                linePoints[2] = renderResult.bounds.right + DensityUtil.dp2px(1);
                linePoints[3] = renderResult.bounds.bottom;
                // drawLines with four floats draws exactly one segment.
                canvas.drawLines(linePoints, cursorPaint);
                List<Path> paths = renderResult.strokes;
                if (paths.size() > 0) {
                    for (int i = 0; i < paths.size(); i++) {
                        // Falls back to the TextView paint when textPaint is null.
                        canvas.drawPath(paths.get(i), textPaint == null ? getPaint() : textPaint);
                    }
                }
            } else {
                // With no render yet, the cursor sits at the top left inside the padding and is
                // scale pixels tall.
                linePoints[0] = DensityUtil.dp2px(1) + getPaddingLeft();
                linePoints[1] = getPaddingTop();
                linePoints[2] = DensityUtil.dp2px(1) + getPaddingLeft();
                linePoints[3] = getPaddingTop() + (float)inputParam.scale;
                canvas.drawLines(linePoints, cursorPaint);
            }
        } else {
            super.onDraw(canvas);
        }
    }

    @Override
    public final void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        Log.d("CustomEditText", " onFocusChanged " + focused);
        if (rsMode) {
            setCursorVisible(focused);
            if (focused) {
                showSoftInput();
                postDelayed(cursorBlinker, blinkInterval);
            } else {
                removeCallbacks(cursorBlinker);
                try {
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Any stored render decides the size, in either mode. Example: a rect 100.4 wide gives
        // 101, which resolveSize keeps under UNSPECIFIED, caps at the limit under AT_MOST and
        // replaces with the spec size under EXACTLY.
        if (renderResult != null && renderResult.rect != null) {

            int minw = (int) Math.ceil(renderResult.rect.width());
            int minh = (int) Math.ceil(renderResult.rect.height());
            int width = View.resolveSize(minw, widthMeasureSpec);
            int height = View.resolveSize(minh, heightMeasureSpec);
            setMeasuredDimension(width, height);
            Log.d("CustomEditText", "measured width = " + getMeasuredWidth() + " height = " + getMeasuredHeight());
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public final void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        if(rsMode){
            setSelection(length());
        }
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        inputParam.x = w;
        inputParam.y = -1;
        renderAsync();

    }

    @Override
    public final void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        // In rs mode the text is copied into inputParam as a String, so the worker renders a fixed
        // copy rather than the live editable text. With no parameters the old render is dropped.
        // The parent's layout params must be MarginLayoutParams here, or the cast throws.
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (rsMode) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
            if (layoutParams != null)
                Log.d("CustomEditText", " text changed, new text = " + text
                        + " layout w = " + layoutParams.width + " h = " + layoutParams.height
                        + " l = " + layoutParams.leftMargin + " t = " + layoutParams.topMargin + " b = " + layoutParams.bottomMargin);
            if (inputParam != null) {
                inputParam.text = "" + text;
                renderAsync();
            } else {
                renderResult = null;
            }
        }

    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        Log.d("CustomEditText", " onTouchEvent " + event);
        if(event.getAction() == MotionEvent.ACTION_UP ){
            if(rsMode) {
                cancelLongPress();
                if(showKeyboardOnTouch){
                    showSoftInput();
                }
            }
        }

        try {
            return super.onTouchEvent(event);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public final void scrollBy(int x, int y) {
        super.scrollBy(x, y);
        Log.d("CustomEditText", "scrollBy");
    }

    @Override
    public final void scrollTo(int x, int y) {
        if (rsMode) {
            return;
        }
        Log.d("CustomEditText", "scrollTo");
        super.scrollTo(x, y);
    }

    @Override
    public void setCursorVisible(boolean visible) {
        Log.d("CustomEditText", " setCursorVisible " + visible);
        if (rsMode) {
            cursorPaint.setAlpha(visible ? 255 : 0);
        } else {
            cursorPaint.setAlpha(0);
            super.setCursorVisible(visible);
        }
    }

    @Override
    public void setLayoutParams(android.view.ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        Log.d("CustomEditText", " setLayoutParams " + params);
    }
}
