/*
 * Runnable holding a picker and an int colour: run() hands the colour to selectByHsvColor and
 * prints the stack trace if that throws IllegalAccessException.
 */
package colorpicker.util;

import com.skydoves.colorpickerview.ColorPickerView;

public final class ColorSetter implements Runnable
	{
	@Override
	public void run()
		{
		try {
			picker.selectByHsvColor(colorValue);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		}
	
	public ColorSetter(ColorPickerView paramColorPickerView, int paramInt)
		{
		picker = paramColorPickerView;
		colorValue = paramInt;
		}
	
	public final ColorPickerView picker;
	public final int colorValue;
	}
