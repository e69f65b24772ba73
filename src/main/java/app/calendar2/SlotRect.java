package app.calendar2;

import java.io.Serializable;

/**
 * A rectangle of a template layout, in fractions of the page: x and y of its top-left corner,
 * width and height. index and type order and classify the slots of a layout; overlapSlotName
 * names the slot this one lies on.
 */
public class SlotRect implements Serializable {
	private static final long serialVersionUID = 1L;

	public float x;
	public float y;
	public float width;
	public float height;
	public int index;
	public int type;
	public String overlapSlotName;
}
