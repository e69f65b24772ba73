/*
 * Draws a highlight outline around one slot of a cell-sized area, clipped to the visible part of
 * the content. It can also draw rounded handles on each side flagged in sideFlags. The slot
 * rectangle is in normalized units and is scaled to pixels by cellX and cellY. contentRect and
 * visibleRect must be set before drawing.
 */
package com.zalrolix.views.quadavik;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import app.layout3.PhotoSlot;
import app.quadavik.callbacks.Refreshable;

public class SlotBorderView extends FrameLayout implements Refreshable {

  public SlotBorderPaints paints = new SlotBorderPaints();
  public PhotoSlot hide;
  public int cellX;
  public int cellY;

  public RectF contentRect;
  public RectF visibleRect;
  public SlotBorderPaints.SideFlags sideFlags;

  public SlotBorderView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public SlotBorderView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }
  
  /* Refreshable */
  @Override
  public final void refresh() {
    // Refreshing hides the view completely instead of redrawing it.
    setVisibility(View.GONE);
  }
  
  @Override
  public final void draw(Canvas canvas) {
    super.draw(canvas);
  }
  
  @Override
  public final void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    // Drawing stops when there is no slot or when either cell size is not positive.
    if (hide == null) {
      Log.e("a", "draw--->slot==null!");
      return;
    } else if (cellX <= 0 || cellY <= 0) {
      Log.e("a", "draw--->width<=0 || height<=0!");
      return;
    }

    // A missing sideFlags is only logged; drawing continues and the side handles are skipped.
    if (sideFlags == null) {
      Log.e("a", "draw--->param==null!");
    }

    // The slot is in normalized units, for example x 0.25, w 0.5 covers the middle half of the
    // width.
    RectF slotRect = new RectF(hide.x, hide.y, hide.x + hide.w, hide.y + hide.h);

    // clip slot rect to the visible part, in coordinates normalized to the content rect
    paints.normalizedRect.set((visibleRect.left - contentRect.left) / contentRect.width(),
        (visibleRect.top - contentRect.top) / contentRect.height(),
        (visibleRect.right - contentRect.left) / contentRect.width(),
        (visibleRect.bottom - contentRect.top) / contentRect.height());
    // Example: content 0..200 wide and visible 0..100 give normalized 0..0.5, so a slot spanning
    // 0.25..0.75 is clipped to 0.25..0.5. If the rectangles do not overlap, RectF.intersect leaves
    // slotRect unchanged and the full slot is drawn.
    slotRect.intersect(paints.normalizedRect);

    int k = 4;
    float shrink = 0;
    // The -3 and +6 widen the rectangle by 3 pixels per side, and k = 4 insets it by 4, a net
    // 1-pixel inset. Example: cellX 400, left 0.25, width 0.25 gives left 101 and width 98.
    float left = cellX * slotRect.left - 3 + k;
    float top = cellY * slotRect.top - 3 + k;

    float width = cellX * slotRect.width() + 6 - k * 2;
    width -= shrink;
    float height = cellY * slotRect.height() + 6 - k * 2;
    height -= shrink;

    // Paints are created once and cached in paints, so later changes to the static colors do not
    // reach them.
    if (paints.strokePaint == null) {
      paints.strokePaint = new Paint();
      paints.strokePaint.setAntiAlias(true);
      paints.strokePaint.setColor(SlotBorderPaints.accentColor);
      paints.strokePaint.setStyle(Paint.Style.STROKE);
      paints.strokePaint.setStrokeWidth(6);
    }
    canvas.drawRect(left, top, left + width, top + height, paints.strokePaint);

    if (paints.fillPaint == null) {
      paints.fillPaint = new Paint();
      paints.fillPaint.setAntiAlias(true);
      paints.fillPaint.setColor(SlotBorderPaints.accentColor);
    }

    if (paints.borderPaint == null) {
      paints.borderPaint = new Paint();
      paints.borderPaint.setAntiAlias(true);
      paints.borderPaint.setColor(SlotBorderPaints.lineColor);
      paints.borderPaint.setStyle(Paint.Style.STROKE);
      paints.borderPaint.setStrokeWidth(0.5f);
    }

    RectF rect;
    float offset = 9;
    // Each handle straddles its edge by offset 9 pixels and covers the middle half of the side. It
    // uses the unclipped slot, so with hide.x 0.25 and cellX 400 the left handle spans x 91..109.
    if (sideFlags != null && sideFlags.left) {
      rect = new RectF(hide.x * cellX - 0 - offset, hide.y * cellY + hide.h * cellY / 4,
          hide.x * cellX - 0 + offset, hide.y * cellY + hide.h * cellY * 3 / 4);
      canvas.drawRoundRect(rect, 6, 6, paints.fillPaint);
      canvas.drawRoundRect(rect, 6, 6, paints.borderPaint);
    }

    if (sideFlags != null && sideFlags.top) {
      rect = new RectF(hide.x * cellX + hide.w * cellX / 4, hide.y * cellY - 0 - offset,
          hide.x * cellX + hide.w * cellX * 3 / 4, hide.y * cellY - 0 + offset);
      canvas.drawRoundRect(rect, 6, 6, paints.fillPaint);
      canvas.drawRoundRect(rect, 6, 6, paints.borderPaint);
    }

    if (sideFlags != null && sideFlags.right) {
      rect = new RectF(hide.x * cellX + hide.w * cellX - 0 - offset, hide.y * cellY
          + hide.h * cellY / 4, hide.x * cellX + hide.w * cellX + 0 + offset,
          hide.y * cellY + hide.h * cellY * 3 / 4);
      canvas.drawRoundRect(rect, 6, 6, paints.fillPaint);
      canvas.drawRoundRect(rect, 6, 6, paints.borderPaint);
    }

    if (sideFlags != null && sideFlags.bottom) {
      rect = new RectF(hide.x * cellX + hide.w * cellX / 4, hide.y * cellY
          + hide.h * cellY - 0 - offset, hide.x * cellX + hide.w * cellX * 3 / 4,
          hide.y * cellY + hide.h * cellY + 0 + offset);
      canvas.drawRoundRect(rect, 6, 6, paints.fillPaint);
      canvas.drawRoundRect(rect, 6, 6, paints.borderPaint);
    }
  }
}
