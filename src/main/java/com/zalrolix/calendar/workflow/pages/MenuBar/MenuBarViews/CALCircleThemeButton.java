/*
 * Circular menu button for a colour theme: it shows the theme's icon masked to a circle inside a
 * white rim and a grey outline, plus a white ring while selected. Construction prepares the loader
 * options, keeps the theme and draws the first background. Clicks are reported to the inherited
 * clickListener via onClick2. Each updateBackground call sets the transparent base and the ring
 * layer immediately, then requests theme.icon. The icon, rims and final LayerDrawable appear only
 * when the loader reports completion.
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
import app.menu.model.PatternColor;
import app.imageloading2.ImageLoadListener;
import app.imageloading2.ImageSize;
import app.imageloading2.LoadRequest;

public class CALCircleThemeButton extends CALCircleButton
{
    /**
     * The theme this button represents; getWDBackground returns it, and CALCoverColorMenuView
     * casts that result to PatternColor to read pageLoop.
     */
    public PatternColor theme;
    /**
     * Loader configuration created once per button and handed to every loadBitmap call below.
     */
    public app.imageloading2.DisplayOptions options;

    public CALCircleThemeButton(Context context, PatternColor theme)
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

        this.theme = theme;

        // This runs only after theme is assigned, because the icon path is read from it.
        // updateBackground is final, so no subclass override can run here.
        updateBackground();
        
        // The callback receives this button itself; a click while clickListener is null does
        // nothing.
        this.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick2(CALCircleThemeButton.this);
                }
            }
        });
    }

    public final void updateBackground()
    {
        int gapPixels = ScreenUtils.dipToPixels(AppState.getApplication(), 4);
        // Odd pixel counts are bumped up by one so that gap/2 loses nothing: 7 becomes 8 with
        // half_gap 4.
        final int gap = gapPixels % 2 != 0 ? gapPixels + 1 : gapPixels;
        final int half_gap = gap/2;

        // Made even, then halved: 11 stays odd and becomes 12 and then 6, while 22 becomes 11.
        int padding = ScreenUtils.dipToPixels(AppState.getApplication(), 11);
        if (padding % 2 != 0) {
            padding += 1;
        }
        padding = padding/2;

        // Declared final so the anonymous listener can fill indexes 2 to 4 later; the layer at
        // index 0 is drawn first and index 4 last.
        final Drawable[] drawables = new Drawable[5];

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
            // Depends on the inherited selected flag, which setSelected assigns before calling
            // here.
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
                Logger.d("WDCircleThemeButton","onLoadingStarted: ");
            }

            @Override
            public void onLoadingFailed(String s, View view, app.imageloading2.FailReason failReason) {
                // On failure nothing is installed, so the previous background stays.
                Logger.d("WDCircleThemeButton","onLoadingFailed: ");
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                Logger.d("WDCircleThemeButton","onLoadingComplete: s = "+s+"  view = "+view+" bitmap = "+bitmap);
                Resources res=getResources();

                Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                        bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(output);
                final Paint paint = new Paint();
                final int width = bitmap.getWidth();
                final int height = bitmap.getHeight();
                final Rect rect = new Rect(0, 0, width, height);
                paint.setAntiAlias(true);
                // Clears the output to transparent, paints an opaque disc and then composites the
                // icon with SRC_IN, keeping icon pixels only where the disc has alpha. The centre
                // and radius use integer division before widening to float: a 511 px wide icon
                // gets centre x 255 and radius 255, not 255.5.
                canvas.drawARGB(0, 0, 0, 0);
                paint.setColor(0xff424242);
                canvas.drawCircle(bitmap.getWidth()/2,bitmap.getHeight()/2,bitmap.getWidth()/2,paint);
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

                // A new LayerDrawable is made on each completion and replaces the whole background
                // at once.
                LayerDrawable drawable=new LayerDrawable(drawables);// set the drawables to CALCircleThemeButton
                CALCircleThemeButton.this.setBackground(drawable);

            }
        };

        String path = theme.icon;

        ImageSize size = new ImageSize(512, 512);
        LoadRequest request = new LoadRequest(size, 1);
        app.imageloading2.ImageLoader.getInstance().loadBitmap(path, request, options, listener);
    }

    /**
     * Null when theme is null; for a style type of 3, CALCoverColorMenuView matches this name to
     * the page background's name, ignoring case.
     */
    public String getThemeName()
    {
        if (theme != null) {
            return theme.name;
        }
        return null;
    }

    //////////////////////////////////////////////
    // Overriding
    //////////////////////////////////////////////

    @Override
    public BackgroundStyle getWDBackground()
    {
        return theme;
    }

    @Override
    public void setSelected(boolean selected)
    {
        // Keeps the flag, then rebuilds all layers, which means a new icon request each time.
        this.selected = selected;
        updateBackground();
    }
}
