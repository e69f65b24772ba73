/*
 * Rectangle slot with a caption and flags for selected, locked, flipped, reversed and marked.
 * copyFrom copies geometry, index, type and all flags from another slot, and distanceTo measures
 * between the centers of two slots.
 */
package app.calendar2;

import android.graphics.PointF;

import app.log.Logger;

public class PhotoSlot extends SlotRect {
	private static final long serialVersionUID = -6409076386544838687L;
	
	public String caption = "";
	public boolean selected = false;
	public boolean locked = false;
	public boolean flipped = false;
	public boolean reversed = false;
	public boolean marked = false;
	
	public final void copyFrom(final PhotoSlot slot) {
		// A null source is logged and leaves every field as it was, so the copy constructor then
		// keeps the defaults.
		if (slot == null) {
			Logger.e("WDPhotoSlot", "copy--->slot==null!");
			return;
		}
		this.caption = slot.caption;
		this.x = slot.x;
		this.y = slot.y;
		this.width = slot.width;
		this.height = slot.height;
		this.selected = slot.selected;
		this.locked = slot.locked;
		this.flipped = slot.flipped;
		this.reversed = slot.reversed;
		this.marked = slot.marked;
		this.index = slot.index;
		this.type = slot.type;
	}

	// Distance between the centers of the two slots.
	public final float distanceTo(final PhotoSlot slot) {
		// For a 10x10 slot at (0,0) and a 10x10 slot at (30,40), the centers are (5,5) and
		// (35,45), so dx is 30, dy is 40 and the result is 50.
		final PointF centerA = new PointF(x + width / 2f, y + height / 2f);
		final PointF centerB = new PointF(slot.x + slot.width / 2f, slot.y + slot.height / 2f);
		final float dx = centerB.x - centerA.x;
		final float dy = centerB.y - centerA.y;
		return (float) Math.sqrt(dx * dx + dy * dy);
	}
	
	public PhotoSlot() { }

	public PhotoSlot(final PhotoSlot slot) {
		this.copyFrom(slot);
	}
}
