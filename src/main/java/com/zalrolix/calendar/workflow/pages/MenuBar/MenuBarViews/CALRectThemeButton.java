/*
 * A square menu button that shows a pattern's icon framed by strokes. The constructor sets the
 * image display options, stores the pattern and starts loadBackground. loadBackground fetches the
 * pattern icon asynchronously and, when loading completes, sets a layered background. Clicks go to
 * clickListener.onClick2 when one is set. setSelected stores the flag and reruns loadBackground,
 * so each selection change reloads the icon and rebuilds the layers with the selection stroke
 * white or transparent.
 */
package com.zalrolix.calendar.workflow.pages.MenuBar.MenuBarViews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.View;

import com.zalrolix.fpuk.R;

import app.core3.AppState;
import app.display.ScreenUtils;
import app.imageloading2.DisplayOptions;
import app.imageloading2.FailReason;
import app.imageloading2.ImageLoader;
import app.imageloading2.ImageLoadingListener;
import app.imageloading2.ImageSize;
import app.imageloading2.LoadRequest;
import app.log.Logger;
import app.menu.model.BackgroundStyle;
import app.menu.model.PatternColor;

public class CALRectThemeButton extends CALCircleButton {
    public app.imageloading2.DisplayOptions displayOptions;
    public PatternColor theme;
    public CALRectThemeButton(Context context,PatternColor t) {
        super(context);
        DisplayOptions.Builder builder = new DisplayOptions.Builder();
        builder.emptyResId = R.drawable.cal_ic_empty;
        builder.errorResId = R.drawable.cal_ic_error;
        builder.skipCache = false;
        builder.transformType = 3;
        builder.pixelFormat = Bitmap.Config.RGB_565;
        builder.usePreviousDrawable = true;
        displayOptions = new DisplayOptions(builder);
        theme = t;
        loadBackground();
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null)
                    clickListener.onClick2(CALRectThemeButton.this);
            }
        });
    }

	public final void loadBackground(){
        int dipStroke = ScreenUtils.dipToPixels(AppState.getApplication(), 4.0F);
        // keep the stroke width even so that it splits into two equal paddings
        final int strokeWidth = dipStroke % 2 != 0 ? dipStroke + 1 : dipStroke;
        final int PADDING = strokeWidth/2;

        int padding_stroke = ScreenUtils.dipToPixels(AppState.getApplication(), 11.0F);
        // The 11 dp inset gets the same rounding: 11 px becomes 12, giving a PADDING_STROKE of 6
        // on each side of the selection stroke.
        if(padding_stroke%2!=0)
            padding_stroke = padding_stroke+1;
        final int PADDING_STROKE = padding_stroke/2;

        // outer and inner stroke
        Drawable[] layers = new Drawable[5];
        // The selection layer is built synchronously from the current selected flag, but it only
        // reaches the screen inside the LayerDrawable created when the icon finishes loading.
        ShapeDrawable sda = new ShapeDrawable(new RectShape());
        sda.setPadding(PADDING_STROKE, PADDING_STROKE, PADDING_STROKE, PADDING_STROKE);
        if (selected)
            sda.getPaint().setColor(Color.WHITE);
        else
            sda.getPaint().setColor(Color.TRANSPARENT);
        sda.getPaint().setStyle(Paint.Style.STROKE);
        sda.getPaint().setStrokeWidth(ScreenUtils.dipToPixels(AppState.getApplication(), 2.0F));
        sda.setBounds(0, 0, getMeasuredWidth(), getMeasuredHeight());

        ImageLoadingListener listener = new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String s, View view){
                Logger.d("CALRectThemeButton", "onLoadingStarted: ");
            }
            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason){
                Logger.d("CALRectThemeButton", "onLoadingFailed: ");
            }
            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap){
                Logger.d("CALRectThemeButton", "onLoadingComplete: s = "+s+ "  view = "+view+" bitmap = "+bitmap);

                // Layer order, bottom to top: selection stroke, icon bitmap, white stroke of
                // strokeWidth, then the one-pixel grey border; the last three share PADDING as
                // their inset.
                BitmapDrawable bdw = new BitmapDrawable(getResources(), bitmap);

                ShapeDrawable sd = new ShapeDrawable(new RectShape());
                sd.setPadding(PADDING, PADDING, PADDING, PADDING);
                sd.getPaint().setColor(Color.WHITE);
                sd.getPaint().setStyle(Paint.Style.STROKE);
                sd.getPaint().setStrokeWidth(strokeWidth);
                sd.setBounds(0, 0, getMeasuredWidth(), getMeasuredHeight());

                ShapeDrawable borderDrawable = new ShapeDrawable(new RectShape());
                borderDrawable.setPadding(PADDING, PADDING, PADDING, PADDING);
                borderDrawable.getPaint().setColor(Color.parseColor("#ffa7a7a7"));
                borderDrawable.getPaint().setStyle(Paint.Style.STROKE);
                borderDrawable.getPaint().setStrokeWidth(1);
                borderDrawable.setBounds(0, 0, getMeasuredWidth(), getMeasuredHeight());

                layers[0] = sda;
                layers[1] = bdw;
                layers[2] = sd;
                layers[3] = borderDrawable;

                LayerDrawable ld = new LayerDrawable(layers);
                // This replaces the whole background, so a later load, such as one started by
                // setSelected, overwrites the layers set by an earlier one.
                setBackground(ld);
                Logger.d("CALRectThemeButton", "test menu : rect width = " + getMeasuredWidth() + " height = " + getMeasuredHeight());
            }
        };
        String uri = theme.icon;

        // The icon is requested at 512 by 512 from the pattern's icon URI, using the display
        // options built in the constructor.
        LoadRequest request = new LoadRequest(new ImageSize(512,512),1);
        ImageLoader.getInstance().loadBitmap(uri,request,displayOptions,listener);

    }

    @Override
	public BackgroundStyle getWDBackground() {
		// The pattern itself is the background reported to callers; CALRectThemeWithTextButton
		// reads its id from here.
		return theme;
	}
	
	@Override
    public final void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
	}

	@Override
	public void setSelected(boolean selected) {
		// The flag is kept in the inherited field that loadBackground reads, and then the whole
		// background is rebuilt.
		this.selected = selected;
		loadBackground();
	}
}
