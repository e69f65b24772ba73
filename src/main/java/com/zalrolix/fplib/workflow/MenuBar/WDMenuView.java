package com.zalrolix.fplib.workflow.MenuBar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrolix.screens.garlevel.upsell.menu.WDMenuViewBase;

import java.util.ArrayList;

/**
 * Bottom menu bar that shows its menuItems (WDMenuItem) side by side, each an icon over its title.
 * Subclasses fill menuItems and menuCount; the buttons are built the first time the bar is shown.
 */
public class WDMenuView extends WDMenuViewBase {

    public ArrayList menuItems = null;
    public int menuCount = 0;
    public MenuViewAdapter adapter = null;
    public LinearLayout itemsLayout = null;

    public interface MenuViewAdapter {
    }

    public WDMenuView(Context context) {
        super(context);
        this.context = context;
        setBackgroundColor(Color.WHITE);
    }

    public void setMenuViewAdapter(MenuViewAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void show(Activity activity, boolean animate) {
        if (itemsLayout == null) {
            buildItems();
        }
        super.show(activity, animate);
    }

    /**
     * One equal-width button per item, in list order.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void buildItems() {
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(itemsLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (menuItems == null) {
            return;
        }
        for (int i = 0; i < menuCount && i < menuItems.size(); i++) {
            final WDMenuItem item = (WDMenuItem) menuItems.get(i);
            LinearLayout button = new LinearLayout(context);
            button.setOrientation(LinearLayout.VERTICAL);
            button.setGravity(Gravity.CENTER);
            final ImageView icon = new ImageView(context);
            icon.setImageBitmap(item.normalBitmap);
            // The icon takes the height its label leaves in the bar, shrunk to fit, so the label shows whole.
            icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            TextView title = new TextView(context);
            title.setText(item.title);
            title.setGravity(Gravity.CENTER);
            title.setTextSize(12f);
            button.addView(icon, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
            button.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // The pressed icon shows while a finger is down on the button.
            button.setOnTouchListener((v, event) -> {
                int action = event.getActionMasked();
                if (action == MotionEvent.ACTION_DOWN && item.highlightBitmap != null) {
                    icon.setImageBitmap(item.highlightBitmap);
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    icon.setImageBitmap(item.normalBitmap);
                }
                return false;
            });
            button.setOnClickListener(v -> {
                if (item.action != null) {
                    item.action.onClick();
                }
            });
            itemsLayout.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        }
    }
}
