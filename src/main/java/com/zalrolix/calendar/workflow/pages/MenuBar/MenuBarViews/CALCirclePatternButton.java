/*
 * Circular menu button that draws a pattern's icon clipped to a circle, framed by a white rim and
 * a thin grey line, with an extra white ring when selected. The constructor builds the loader
 * options, stores the pattern, builds the background and routes clicks to the inherited
 * clickListener through onClick2. updateBackground fills the two fixed layers at once and then
 * requests the icon asynchronously. Only the completion callback fills the other three layers and
 * installs the LayerDrawable. setSelected repeats that whole cycle, so a change in selection shows
 * only after the reload completes.
 */
package com.zalrolix.calendar.workflow.pages.MenuBar.MenuBarViews;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.ArcShape;
import android.view.View;

import com.zalrolix.fpuk.R;

import app.core3.AppState;
import app.display.ScreenUtils;
import app.log.Logger;
import app.menu.model.BackgroundStyle;
import app.menu.model.PatternBackground;
import app.imageloading2.ImageLoadListener;
import app.imageloading2.ImageSize;
import app.imageloading2.LoadRequest;

public class CALCirclePatternButton extends CALCircleButton
{
    /**
     * The pattern this button stands for; updateBackground reads its icon path, so it must be
     * assigned before that method runs.
     */
    public PatternBackground pattern;
    /**
     * Built once in the constructor and reused for every load that updateBackground starts.
     */
    public app.imageloading2.DisplayOptions options;
    
    public CALCirclePatternButton(Context context, PatternBackground pattern)
    {
        super(context);

        app.imageloading2.DisplayOptions.Builder displayOptionsBuilder = new app.imageloading2.DisplayOptions.Builder();
        displayOptionsBuilder.loadingResId = R.drawable.cal_ic_empty;
        displayOptionsBuilder.errorResId = R.drawable.cal_ic_error;
        displayOptionsBuilder.skipCache = true;
        displayOptionsBuilder.fadeIn = true;
        displayOptionsBuilder.progressiveDecode = true;
        displayOptionsBuilder.priority = 3;
        displayOptionsBuilder.pixelFormat = Bitmap.Config.RGB_565;
        displayOptionsBuilder.downsampling = false;
        options = new app.imageloading2.DisplayOptions(displayOptionsBuilder);

        this.pattern = pattern;

        // updateBackground is final, so this call from the constructor cannot reach a subclass
        // override. pattern is assigned just above because the load reads pattern.icon.
        updateBackground();
        
        // Passes this button, not the clicked View, to the listener; nothing happens while
        // clickListener is null.
        this.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick2(CALCirclePatternButton.this);
                }
            }
        });
    }

    public final void updateBackground()
    {
        // The rim width is forced even so that half_gap is exact: a raw 5 px becomes 6 with
        // half_gap 3, and 8 stays 8 with half_gap 4.
        int gapPixels = ScreenUtils.dipToPixels(AppState.getApplication(), 4);
        final int gap = gapPixels % 2 != 0 ? gapPixels + 1 : gapPixels;
        int half_gap = gap/2;

        // Rounded up to even, then halved: a raw 17 px becomes 18 and then 9.
        int padding = ScreenUtils.dipToPixels(AppState.getApplication(), 11);
        if (padding % 2 != 0) {
            padding += 1;
        }
        padding = padding/2;

        // Layer slots in drawing order, bottom first: transparent fill, selection ring, clipped
        // image, white rim, grey line. Slots 0 and 1 are set now; slots 2 to 4 are set only by the
        // load callback, which captures this array.
        Drawable[] drawables = new Drawable[5];

        // transparent background circle
        {
            ArcShape shape=new ArcShape(0, 360);
            ShapeDrawable shapeDrawable= new ShapeDrawable(shape);
            shapeDrawable.setPadding(padding,padding,padding,padding);
            shapeDrawable.getPaint().setColor(Color.TRANSPARENT);
            shapeDrawable.getPaint().setStyle(Paint.Style.FILL);

            drawables[0] = shapeDrawable;
        }

        // if selected, we want draw a ring first
        {
            ArcShape shape=new ArcShape(0, 360);
            ShapeDrawable shapeDrawable= new ShapeDrawable(shape);
            shapeDrawable.setPadding(padding,padding,padding,padding);
            // The ring layer is always present and only its colour changes, so the layer stack has
            // the same shape whether or not the button is selected.
            if (selected) {
                shapeDrawable.getPaint().setColor(0xffffffff);
            } else {
                shapeDrawable.getPaint().setColor(Color.TRANSPARENT);
            }
            shapeDrawable.getPaint().setStyle(Paint.Style.STROKE);
            shapeDrawable.getPaint().setStrokeWidth(ScreenUtils.dipToPixels(AppState.getApplication(), 2));

            drawables[1] = shapeDrawable;
        }

        // image drawable with white ring and grey line
        ImageLoadListener listener = new ImageLoadListener(){
            @Override
            public void onLoadingStarted(String s, View view) {
                Logger.d("WDCirclePatternButton","onLoadingStarted: ");
            }

            @Override
            public void onLoadingFailed(String s, View view, app.imageloading2.FailReason failReason) {
                // A failed load only writes a log line, so the view keeps the background it had
                // before this call.
                Logger.d("WDCirclePatternButton","onLoadingFailed: ");
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                Logger.d("WDCirclePatternButton","onLoadingComplete: s = "+s+"  view = "+view+" bitmap = "+bitmap);
                Resources res=getResources();

                // Masks the icon into a disc. The canvas is cleared, an opaque disc is painted,
                // and the bitmap is drawn with SRC_IN, so only pixels over the disc survive; the
                // grey only supplies alpha. The radius is half the width, so on a 400x300 bitmap
                // the disc is centred at 200,150 with radius 200, and its top and bottom run past
                // the edges.
                Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                        bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(output);
                final Paint paint = new Paint();
                final int width = bitmap.getWidth();
                final int height = bitmap.getHeight();
                final Rect rect = new Rect(0, 0, width, height);
                paint.setAntiAlias(true);
                canvas.drawARGB(0, 0, 0, 0);
                paint.setColor(0xff424242);
                canvas.drawCircle(bitmap.getWidth()/2.0F,bitmap.getHeight()/2.0F,bitmap.getWidth()/2.0F,paint);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                canvas.drawBitmap(bitmap, rect, rect, paint);

                BitmapDrawable image=new BitmapDrawable(res,output);
                ArcShape white_rim=new ArcShape(0, 360);
                ShapeDrawable whiteRim= new ShapeDrawable(white_rim);
                whiteRim.setPadding(half_gap,half_gap,half_gap,half_gap);
                whiteRim.getPaint().setColor(Color.WHITE);
                whiteRim.getPaint().setStyle(Paint.Style.STROKE);
                whiteRim.getPaint().setStrokeWidth(gap);

                ArcShape acrShape= new ArcShape(0, 360);
                ShapeDrawable gray_rim= new ShapeDrawable(acrShape);
                gray_rim.setPadding(half_gap,half_gap,half_gap,half_gap);
                gray_rim.getPaint().setColor(Color.parseColor("#ffa7a7a7"));
                gray_rim.getPaint().setStyle(Paint.Style.STROKE);
                gray_rim.getPaint().setStrokeWidth(1);

                drawables[2] = image;
                drawables[3] = whiteRim;
                drawables[4] = gray_rim;

                LayerDrawable drawable=new LayerDrawable(drawables);// set the drawables to CALCirclePatternButton
                CALCirclePatternButton.this.setBackground(drawable);

            }
        };

        String path = pattern.icon;

        ImageSize size = new ImageSize(512, 512);
        LoadRequest request = new LoadRequest(size, 1);
        app.imageloading2.ImageLoader.getInstance().loadBitmap(path, request, options, listener);

    }

    /**
     * Returns null when no pattern is attached; CALCoverColorMenuView compares the result
     * case-insensitively with the page's pattern name.
     */
    public String getPatternName()
    {
        if (pattern != null) {
            return pattern.name;
        }
        return null;
    }

    //////////////////////////////////////////////
    // Overriding
    //////////////////////////////////////////////

    @Override
    public BackgroundStyle getWDBackground() {
        return pattern;
    }

	@Override
	public void setSelected(boolean selected) {
        // Does not call super; it stores the flag in the inherited selected field and rebuilds,
        // which starts a fresh icon load on every call.
        this.selected = selected;
        updateBackground();
	}
}
