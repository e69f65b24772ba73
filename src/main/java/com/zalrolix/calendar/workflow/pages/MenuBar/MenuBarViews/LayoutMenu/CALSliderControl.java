/*
 * Compound control that inflates cal_custom_slider_control into itself and wires the increase,
 * decrease and slot-number views to listener objects that receive this control. It keeps a
 * slotNumber counter that starts at 0, and the static decrementSlot lowers that counter by one
 * when isIncrement is false, never going below 0.
 */
package com.zalrolix.calendar.workflow.pages.MenuBar.MenuBarViews.LayoutMenu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrolix.fpuk.R;

import java.util.Timer;
import java.util.TimerTask;

import app.menu.listeners.SliderStartClickListener;
import app.menu.listeners.SliderStopClickListener;
import app.menu.listeners.SliderToggleClickListener;
import app.menu.listeners.SliderTouchListener;

public class CALSliderControl extends LinearLayout {

    public TextView slotNumberView;
    public Context context;
    public int slotNumber = 0;
    public boolean enabled = true;
    public Timer repeatTimer;
    public TimerTask repeatTask;

    public CALSliderControl(Context context, AttributeSet attrs,
                            int defStyle) {
        // defStyle is ignored; this delegates to the two-argument constructor.
        this(context, attrs);
    }

    public CALSliderControl(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        // Runs after the context field is set, because initViews inflates through this.context.
        initViews();
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void initViews() {
        LinearLayout layout = (LinearLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.cal_custom_slider_control, this, true);

        if (layout == null) {
            return;
        }
        ImageButton incrementButton = layout.findViewById(R.id.increase);
        // Each child view is optional; if an id is missing from the layout, that view gets no
        // listener.
        if (incrementButton != null) {
            incrementButton.setOnClickListener(new SliderStartClickListener(this));
        }
        ImageButton decrementButton = layout.findViewById(R.id.decrease);
        if (decrementButton != null) {
            decrementButton.setOnClickListener(new SliderStopClickListener(this));
        }
        slotNumberView = layout.findViewById(R.id.layout_slot_number);
        if (slotNumberView != null) {
            slotNumberView.setOnClickListener(new SliderToggleClickListener(this));
            slotNumberView.setOnTouchListener(new SliderTouchListener(this));
        }
    }

    /**
     * With slotNumber 2 and isIncrement false the result is 1; at 0 it stays 0; with isIncrement
     * true nothing changes. slotNumberView's text is not updated here.
     */
    public static void decrementSlot(CALSliderControl control, boolean isIncrement) {
        if (!isIncrement) {
            if (control.slotNumber > 0) {
                control.slotNumber = control.slotNumber - 1;
            }
        }
    }
}
