/*
 * Plain holders for four state flags, all false by default, and three paints that stay null until
 * a caller sets them.
 */
package app.badge;

import android.graphics.Paint;

public final class BadgePaints {
  public static final class BadgeFlags {
    public boolean enabled = false;
    public boolean selected = false;
    public boolean checked = false;
    public boolean pressed = false;
  }

  public Paint fillPaint = null;
  public Paint strokePaint = null;
  public Paint textPaint = null;
}
