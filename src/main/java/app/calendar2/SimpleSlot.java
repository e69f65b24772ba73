/*
 * Slot rectangle carrying a title and a description that starts empty.
 */
package app.calendar2;

public final class SimpleSlot extends SlotRect {
	private static final long serialVersionUID = 1L;
	
	public String title;
	public String description = "";
}
