/*
 * Caption model from CALCaptionModel with an added rotation value, zero by default.
 */
package app.calendar2;

import com.zalrolix.calendar.mode.CALCaptionModel;

public final class CalendarSlot extends CALCaptionModel {

	public float rotation = 0.0f;
	
	public CalendarSlot() { }
}
