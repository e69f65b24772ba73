/*
 * Shows text that, in rs mode, is drawn as handwriting strokes from the renderer instead of normal
 * glyphs. Text changes, size changes and the parameter setters write into inputParam and call
 * renderAsync. renderAsync renders on an executor shared by every instance and then posts a
 * relayout and redraw. onDraw paints either the latest render or, while paused, the snapshot taken
 * when pausing, so rendering goes on without changing what is shown.
 */
package com.zalrolix.handwriting.renderlibrary.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

import com.zalrolix.handwriting.renderlibrary.api.Glyph;
import com.zalrolix.handwriting.renderlibrary.api.HandwritingRenderer;
import com.zalrolix.handwriting.renderlibrary.api.TextParams;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.zalrolix.fpuk.R;

public class RSTextView extends androidx.appcompat.widget.AppCompatTextView {
    public boolean rsMode;
    public Glyph renderResult;
    public Paint paint;
    public boolean paused;
    /**
     * Render shown while paused. It is captured from renderResult on pause, or from the first
     * render that finishes while paused if none existed yet.
     */
    public Glyph pausedResult;
    public TextParams inputParam;
    /**
     * Static, so all instances queue renders on one thread. It is created when any instance first
     * enters rs mode, and nothing in this class shuts it down.
     */
    public static ExecutorService executor;
    /**
     * Default values used until onSizeChanged writes the real width and height into x and y.
     */
    public RSTextView(@NonNull Context context) {
        super(context);
        inputParam = new TextParams();
        inputParam.x = 1080;
        inputParam.y = 800;
        inputParam.scale = 65;
        inputParam.maxHeight = 2;
        inputParam.letterSpacing = 0;
        inputParam.lineSpacing = 0;
        inputParam.duration = 2;
        inputParam.maxWidth = -1;
        renderResult = null;
        paint = null;
        rsMode = false;
        pausedResult = null;
        initFromAttributes(context, null);
    }

    public RSTextView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        inputParam = new TextParams();
        inputParam.x = 1080;
        inputParam.y = 800;
        inputParam.scale = 65;
        inputParam.maxHeight = 2;
        inputParam.letterSpacing = 0;
        inputParam.lineSpacing = 0;
        inputParam.duration = 2;
        inputParam.maxWidth = -1;
        renderResult = null;
        paint = null;
        rsMode = false;
        pausedResult = null;
        initFromAttributes(context, attrs);
    }

    public RSTextView(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inputParam = new TextParams();
        inputParam.x = 1080;
        inputParam.y = 800;
        inputParam.scale = 65;
        inputParam.maxHeight = 2;
        inputParam.letterSpacing = 0;
        inputParam.lineSpacing = 0;
        inputParam.duration = 2;
        inputParam.maxWidth = -1;
        renderResult = null;
        paint = null;
        rsMode = false;
        pausedResult = null;
        initFromAttributes(context, attrs);
    }

    public final void initFromAttributes(@NonNull Context context, AttributeSet attrs){
        // Index 0 of this styleable is the rs-mode flag; with null attrs, as from the one-argument
        // constructor, it stays false.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RSTextView);
        if(attrs!=null){
            rsMode = typedArray.getBoolean(0, rsMode);
        }
        // The shared executor is made only for an rs-mode view, and renderAsync does nothing until
        // it exists.
        if(rsMode && executor == null){
            executor = Executors.newSingleThreadExecutor();
        }
        typedArray.recycle();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(getCurrentTextColor());
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(0);
        paint.setDither(true);
    }

    public void setRSPaint(Paint p){
        paint = p;
        invalidate();
    }

    /**
     * 设置笔迹渲染参数
     */
    public void setRSInputParam(TextParams param){
        inputParam = param;
        renderAsync();
    }

    /**
     * 获取笔迹渲染参数
     */
    public TextParams getRSInputParam(){
        return inputParam;
    }

    /**
     * 笔迹行间距
     */
    public void setRSLineSpacing(double maxHeight){
        if(inputParam!=null) {
            inputParam.maxHeight = maxHeight;
            renderAsync();
        }
    }

    /**
     * 笔迹行间距浮动
     */
    public void setRSLineSpacingVariance(double letterSpacing) {
        if(inputParam!=null) {
            inputParam.letterSpacing = letterSpacing;
            renderAsync();
        }
    }

    /**
     * 笔迹文字间距
     */
    public void setRSCharSpacingVariance(double lineSpacing) {
        if(inputParam!=null) {
            inputParam.lineSpacing = lineSpacing;
            renderAsync();
        }
    }

    /**
     * 设置笔迹随机种子
     */
    public void setRSRandomSeed(long seed) {
        if (inputParam != null) {
            inputParam.duration = seed;
            renderAsync();
        }
    }

    /**
     * 笔迹左右对齐
     */
    public void setRSHorizontalAlignment(TextParams.Alignment alignment){
        if(inputParam!=null && alignment!=null) {
            inputParam.alignment = alignment;
            renderAsync();
        }
    }

    /**
     * 笔迹上下对齐
     */
    public void setRSVerticalAlignment(TextParams.VerticalAnchor align){
        if(inputParam!=null && align!=null) {
            inputParam.maxWidth = align.value;
            renderAsync();
        }
    }

    /**
     * 设置笔迹大小
     */
    public void setRSSize(double size){
        if(inputParam!=null) {
            inputParam.scale = size;
            renderAsync();
        }
    }

    /**
     * Entering rs mode makes sure the executor exists and renders the current text. Leaving only
     * redraws, and super.onDraw then shows plain text.
     */
    public  void setRSMode(boolean isRsMode){
        rsMode = isRsMode;
        if(rsMode && executor==null){
            executor = Executors.newSingleThreadExecutor();
        }
        if(rsMode && inputParam!=null){
            inputParam.text = "" + getText();
            renderAsync();
        }
        invalidate();
    }

    /**
     * 是否暂停渲染
     */
    public void setPaused(boolean p) {
        // Pausing twice keeps the first snapshot, and unpausing drops it and redraws with the
        // newest render. Example: when paused with no render yet, pausedResult stays null, and
        // renderAsync fills it from the next finished render.
        paused = p;
        if(!paused){
            pausedResult = null;
            requestLayout();
            invalidate();
        }
        if (paused && pausedResult == null) {
            pausedResult = renderResult;
        }
    }

    /**
     * 普通文本颜色
     */
    @Override
    public void setTextColor(int color) {
        // paint is null before initFromAttributes runs; after that, the stroke color follows the
        // text color.
        if(paint!=null)
            paint.setColor(color);
        super.setTextColor(color);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The size is handed to the renderer and, in rs mode, a new render is started with it.
        inputParam.x = w;
        inputParam.y = h;
        if(rsMode){
            renderAsync();
        }
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // Nothing is drawn when the chosen result is null; the background was already drawn by
        // draw() before this.
        if(rsMode) {
            if (paused) {
                if (pausedResult != null) {
                    drawRenderResult(canvas, pausedResult);
                }
            } else {
                if (renderResult != null) {
                    drawRenderResult(canvas, renderResult);
                }
            }
        }else{
            super.onDraw(canvas);
        }
    }

    @Override
    public final void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        // Redraws in both modes; in rs mode a null inputParam drops the old render.
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if(rsMode) {
            if (inputParam != null) {
                inputParam.text = "" + text;
                renderAsync();
            } else {
                renderResult = null;
            }
        }
        invalidate();
    }

    /**
     * Returns the shared executor, which is null until some instance has entered rs mode.
     */
    public Executor getExecutor(){
        return executor;
    }

    public final void renderAsync(){
        // renderResult is written on the worker thread, and the posted Runnable only relayouts and
        // redraws. Once the executor exists, the setters call this in either mode.
        if(executor!=null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    renderResult = HandwritingRenderer.getRenderPath(inputParam);
                    // A pause that began before any render existed takes this first result as its
                    // snapshot.
                    if(paused && pausedResult == null){
                        pausedResult = renderResult;
                    }
                    post(new Runnable() {
                        @Override
                        public void run() {
                            requestLayout();
                            invalidate();
                        }
                    });
                }
            });
        }
    }

    /**
     * Uses paint, or the TextView paint when setRSPaint was given null; a null or empty stroke
     * list draws nothing.
     */
    public final void drawRenderResult(Canvas canvas, Glyph result) {
        List<Path> paths = result.strokes;
        if (paths != null && paths.size() > 0) {
            Paint p = paint == null ? getPaint() : paint;
            for (int i = 0; i < paths.size(); i++) {
                canvas.drawPath(paths.get(i), p);
            }
        }
    }
}
