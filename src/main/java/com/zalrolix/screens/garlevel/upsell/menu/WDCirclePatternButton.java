/*
 * Pattern swatch button that loads an image named by the pattern string through the shared
 * ImageLoader and shows it cropped to a circle under a selection ring. setPattern and setSelected
 * both store their value and call updateBackground. updateBackground clears the background, builds
 * the ring layers and starts an asynchronous load. The background is set again only in the
 * listener's completion callback, so until a load completes, or when pattern is null, the button
 * has no background. The DisplayOptions are built once in the constructor and reused for every
 * load.
 */
package com.zalrolix.screens.garlevel.upsell.menu;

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

import app.menu.model.BackgroundStyle;
import app.core3.AppState;
import app.display.ScreenUtils;
import app.imageloading2.DisplayOptions;
import app.imageloading2.FailReason;
import app.imageloading2.ImageLoader;
import app.imageloading2.ImageLoadingListener;
import app.imageloading2.ImageSize;
import app.imageloading2.LoadRequest;
import app.log.Logger;

import com.zalrolix.fpuk.R;

public class WDCirclePatternButton extends WDCircleButton {
	
	//
	// instance vars
	//
	public String pattern;
	public DisplayOptions displayOptions;
	
	@Override
	public BackgroundStyle getWDBackground() {
		return null;
	}
	
	public WDCirclePatternButton(Context context, String pattern) {
		super(context);

        DisplayOptions.Builder builder = new DisplayOptions.Builder();
        builder.loadingResId = R.drawable.ic_empty;
        builder.errorResId = R.drawable.ic_error;
        builder.skipCache = true;
        builder.fadeIn = true;
        builder.progressiveDecode = true;
        builder.priority = 3;
        builder.pixelFormat = Bitmap.Config.RGB_565;
        builder.downsampling = false;
        displayOptions = new DisplayOptions(builder);

		// This call must come after displayOptions is built, since setPattern starts a load that
		// passes displayOptions to the loader.
		setPattern(pattern);
	}
	
	public final void updateBackground() {
		setBackgroundResource(0);
		
		// The width is not forced even here, so for an odd pixel width such as 7 the integer
		// division gives half_stroke 3.
		int strokeWidth = ScreenUtils.dipToPixels(AppState.getApplication(), 6);
		int half_stroke = strokeWidth/2;
		
		// background -- unselected circle
		ShapeDrawable backgroundUnselected = new ShapeDrawable(new ArcShape(0, 360));
		backgroundUnselected.setPadding(half_stroke, half_stroke, half_stroke, half_stroke);
		backgroundUnselected.getPaint().setColor(Color.TRANSPARENT);
		backgroundUnselected.getPaint().setStyle(Paint.Style.FILL);
		
		// selected circle
		ShapeDrawable httpcolorFull = new ShapeDrawable(new ArcShape(0, 360));
		httpcolorFull.setPadding(half_stroke, half_stroke, half_stroke, half_stroke);
        if (selected) {
            httpcolorFull.getPaint().setColor(getResources().getColor(R.color.colorPrimary));
        }
		else {
            httpcolorFull.getPaint().setColor(Color.TRANSPARENT);
        }
		httpcolorFull.getPaint().setStyle(Paint.Style.STROKE);
		httpcolorFull.getPaint().setStrokeWidth(ScreenUtils.dipToPixels(AppState.getApplication(), 2f));
		
		// The ring layers are captured by this listener and assembled only once the bitmap
		// arrives. The start and failure callbacks only log, so a failed load leaves the
		// background cleared.
		ImageLoadingListener loadingListener = new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String s, View view) {
				Logger.d("WDCirclePatternButton", "onLoadingStarted: ");
			}
			
			@Override
			public void onLoadingFailed(String s, View view, FailReason e) {
				Logger.d("WDCirclePatternButton", "onLoadingFailed: ");
			}
			
			@Override
			public void onLoadingComplete(String s, View view, final Bitmap bitmap) {
				Logger.d("WDCirclePatternButton", "onLoadingComplete: s = " + s + "  view = " + view + " bitmap = " + bitmap);

                Resources res = getResources();
                // Create the bitmap
                final Bitmap tmp = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                // Create the canvas
                Canvas canvas = new Canvas(tmp);
                Paint paint = new Paint();
                // Use Anti-alias
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                final Rect rect = new Rect(0, 0, width, height);

                paint.setAntiAlias(true);

                canvas.drawARGB(0, 0, 0, 0);
                // set circle
                paint.setColor(0xff424242);
                // This draws an opaque disc of radius width/2 centred on the bitmap. For a 100x60
                // bitmap the centre is (50,30) and the radius is 50, which is more than the half
                // height, so the top and bottom of the circle are cut flat.
                canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2,
                        bitmap.getWidth() / 2, paint);
                // SRC_IN keeps the bitmap's pixels only where the disc was drawn, so everything
                // outside the circle stays transparent.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                canvas.drawBitmap(bitmap, rect, rect, paint);

                BitmapDrawable background = new BitmapDrawable(res, tmp);

                ShapeDrawable backgroundBorder = new ShapeDrawable(new ArcShape(0, 360));
                backgroundBorder.getPaint().setColor(getResources().getColor(R.color.gray_colors_dark_border));
                backgroundBorder.getPaint().setStyle(Paint.Style.STROKE);
                backgroundBorder.getPaint().setStrokeWidth(ScreenUtils.dp2px(1f));

				LayerDrawable bkg = new LayerDrawable(new Drawable[] {
						backgroundUnselected, httpcolorFull, background, backgroundBorder });
				
				// Each completed load replaces the background with its own layers, so whichever
				// load completes last sets the final look.
				setBackground(bkg);
			}
		};

        if (pattern != null) {
            // The requested size is the view's current size, which is 0x0 when this runs before
            // layout, as it does from the constructor.
            LoadRequest loadRequest = new LoadRequest(new ImageSize(getWidth(), getHeight()), 1);

            ImageLoader.getInstance(). loadBitmap(pattern,
                    loadRequest, displayOptions, loadingListener);

        }
	}
	
	public void setPattern(String p) {
		pattern = p;
		updateBackground();
	}
	
	/**
	 * This always returns null; the pattern string itself is kept in the public pattern field.
	 */
	public String getPatternName() {
		return null;
	}
	
	@Override
	public void setSelected(boolean s) {
		selected = s;
		// Every change of selection starts a new image load, because the ring is rebuilt inside
		// updateBackground.
		updateBackground();
	}

}
