/*
 * A tappable menu item made of an icon ImageButton above a caption TextView, both inflated from a
 * layout. bind stores the normal and pressed bitmaps, the icon size and the click listener.
 * setEnable then wires or disables clicks and touch feedback, and layoutChildren positions the
 * icon and caption from the view's measured height, running again on every size change. Clicks on
 * the icon, the caption or the frame all reach the same ItemClickListener.
 */
package com.zalrolix.calendar.workflow.pages.MenuBar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.core3.AppState;
import app.display.ScreenUtils;
import com.zalrolix.fpuk.R;

public class CALMenuViewButton
        extends FrameLayout
{
    public ImageButton          imageButton = null;
    public TextView             descText = null;
    public ItemClickListener    clickListener;
    public Bitmap               normalBitmap = null;
    /**
     * Shown tinted while the button is pressed; when null, the image does not change on press.
     */
    public Bitmap               highlightBitmap = null;

    /**
     * Icon size, taken from the normal bitmap in bind.
     */
    public int                  buttonWidth = 0;
    public int                  buttonHeight = 0;

    public Context              context;

    public CALMenuViewButton(Context context)
    {
        super(context);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.cal_wd_menu_view_button, this, true);
        this.imageButton = findViewById(R.id.mainButton);
        this.descText = findViewById(R.id.descText);
    }

    /**
     * Stacks the icon and caption vertically within the measured height, or centres the icon alone
     * when the caption is empty. Before the first measure the height is 0, and onSizeChanged calls
     * this again afterwards.
     */
    public final void layoutChildren()
    {
        int height = getMeasuredHeight();
        if (this.imageButton == null || this.descText == null)
            return;
        int buttonWidth = this.buttonWidth;
        int buttonHeight = this.buttonHeight;
        String text = this.descText.getText().toString();
        if (text.length() > 0) {
            int textHeight = descText.getLineHeight();
            int gap = ScreenUtils.dipToPixels(AppState.getApplication(), 2.0f);
            textHeight += gap;
            // Example: with height 150, line height 40, a 2dp gap of 4 px and a 60 px icon,
            // textHeight is 44 and buttonGap is (150 - 44 - 4 - 60) * 0.52 = 21, so the icon
            // starts at 21 and the caption at 81.
            int buttonGap = (int)((height - textHeight - gap - buttonHeight) * 0.52);
            double yPos = buttonGap;
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) imageButton.getLayoutParams();
            layoutParams.topMargin = (int) yPos;
            layoutParams.width = buttonWidth;
            layoutParams.height = buttonHeight;
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            imageButton.setLayoutParams(layoutParams);
            yPos = buttonGap + buttonHeight;
            layoutParams = (FrameLayout.LayoutParams) descText.getLayoutParams();
            layoutParams.topMargin = (int) yPos;
            layoutParams.height = textHeight;
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            descText.setLayoutParams(layoutParams);
            descText.setVisibility(View.VISIBLE);
        } else {
            // With the same numbers and no caption, the icon top is (150 - 4 - 60) / 2 = 43.
            double yPos = (height - ScreenUtils.dipToPixels(AppState.getApplication(), 2.0f) - buttonHeight) * 0.5;
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) imageButton.getLayoutParams();
            layoutParams.topMargin = (int) yPos;
            layoutParams.width = buttonWidth;
            layoutParams.height = buttonHeight;
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            imageButton.setLayoutParams(layoutParams);
            descText.setVisibility(View.GONE);
        }
    }

    public final void bind(Bitmap btnBitmap, Bitmap foreBitmap, String desc, ItemClickListener clickListener)
    {
        // The normal bitmap must be non-null; its size becomes the icon size.
        this.buttonWidth = btnBitmap.getWidth();
        this.buttonHeight = btnBitmap.getHeight();
        this.imageButton.setImageBitmap(btnBitmap);
        this.descText.setText(desc);
        this.normalBitmap = btnBitmap;
        this.highlightBitmap = foreBitmap;
        this.clickListener = clickListener;
        // Sets only the View enabled flag; setEnable does the click and touch wiring.
        this.setEnabled(true);
    }

    /**
     * Horizontal room the item needs: the wider of the icon and the caption's drawn text width,
     * for example 90 for a 60 px icon with a 90 px caption.
     */
    public int getButtonHorzontalSpace()
    {
        int width = (int) descText.getPaint().measureText(descText.getText().toString());
        int space = Math.max(buttonWidth, width);
        return space;
    }

    public TextView getDescText()
    {
        return this.descText;
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        this.layoutChildren();
    }

    @SuppressLint("ClickableViewAccessibility")
    public void setEnable(boolean value)
    {
        imageButton.setEnabled(value);
        descText.setEnabled(value);
        descText.setTextColor(getResources().getColor(R.color.clrWhite));
        if(value)
        {
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // The listener field is read at click time, so a later bind takes effect
                    // without rewiring.
                    if (clickListener != null)
                        clickListener.onItemClick();
                }
            };

            View.OnTouchListener onTouchListener = new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public final boolean onTouch(View v, MotionEvent event) {
                    ImageView imageView = imageButton;
                    TextView descView = descText;
                    // On press, the highlight bitmap is tinted with the pressed gray and the
                    // caption takes the same color. Release or cancel restores the normal bitmap
                    // and the title_text color.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        int pressColor = CALMenuViewButton.this.getResources().getColor(R.color.clrBottomBarPressedTextGray);
                        if(CALMenuViewButton.this.highlightBitmap != null) {
                            BitmapDrawable bitmapDrawable = new BitmapDrawable(CALMenuViewButton.this.context.getResources(), highlightBitmap);
                            bitmapDrawable.setTint(pressColor);
                            imageView.setImageDrawable(bitmapDrawable);
                        }
                        descView.setTextColor(pressColor);
                    } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        imageView.setImageBitmap(CALMenuViewButton.this.normalBitmap);
                        descView.setTextColor(CALMenuViewButton.this.getResources().getColor(R.color.title_text));
                    }
                    // Returning false leaves the event unconsumed, so the click listener still
                    // fires.
                    return false;
                }
            };

            // Undoes the 30% alpha that an earlier disabled state may have set.
            imageButton.setAlpha(1.0f);
            descText.setAlpha(1.0f);

            imageButton.setOnClickListener(onClickListener);
            descText.setOnClickListener(onClickListener);

            this.setOnClickListener(onClickListener);

            imageButton.setOnTouchListener(onTouchListener);
            descText.setOnTouchListener(onTouchListener);

            this.setOnTouchListener(onTouchListener);
        }
        else
        {
            View.OnClickListener onClickListener = new NoOpClickListener();
            View.OnTouchListener onTouchListener = new NoOpTouchListener();
            descText.setTextColor(getResources().getColor(R.color.caption_menu_text));
            imageButton.setAlpha(0.3f);
            descText.setTextColor(getResources().getColor(R.color.clrWhite));
            descText.setAlpha(0.3f);
            imageButton.setOnClickListener(onClickListener);
            descText.setOnClickListener(onClickListener);

            this.setOnClickListener(onClickListener);
            imageButton.setOnTouchListener(onTouchListener);
            descText.setOnTouchListener(onTouchListener);

            this.setOnTouchListener(onTouchListener);
        }

    }


    /**
     * Receives a menu item click from any part of the button.
     */
    public interface ItemClickListener {

        void onItemClick();
    }
}
