/*
 * Holds the colors, lazily built paints and scratch rectangle that SlotBorderView uses to draw a
 * selected slot's outline and side handles.
 */
package com.zalrolix.views.quadavik;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import app.colors.ColorUtils;
import com.zalrolix.fpuk.R;

public final class SlotBorderPaints {

  /**
   * Both colors are static, so every SlotBorderView sees the same values.
   */
  public static int accentColor = Color.parseColor("#ff48c2c5");
  public static int lineColor = Color.parseColor("#ff457397");

  public static final class SideFlags {
    public boolean left;
    public boolean top;
    public boolean right;
    public boolean bottom;

    /**
     * Constructing SideFlags resets both shared static colors to the primary color. This only
     * affects paints that have not yet been created, because paints are cached after their first
     * use.
     */
    public SideFlags() {
      accentColor = ColorUtils.getColor(R.color.primary_color);
      lineColor = ColorUtils.getColor(R.color.primary_color);
      left = false;
      top = false;
      right = false;
      bottom = false;
    }
  }

  /**
   * All three stay null until the first onDraw of the owning view, which builds them with the
   * colors current at that moment.
   */
  public Paint strokePaint;
  public Paint fillPaint;
  public Paint borderPaint;

  /**
   * Scratch rectangle reused on every draw to hold the visible area in content-normalized
   * coordinates.
   */
  public RectF normalizedRect = new RectF();
}
