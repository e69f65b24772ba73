/*
 * Serializable box holding a position, a size, text content (initially empty) and an optional
 * label.
 */
package app.calendar2;

import java.io.Serializable;

public final class LayoutBox
implements Serializable
{
  public double x;
  public double y;
  public double width;
  public double height;
  public String content = "";
  public String label;
}
