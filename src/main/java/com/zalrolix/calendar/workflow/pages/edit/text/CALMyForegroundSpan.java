/*
 * A foreground colour span that clears any shader on the paint when its colour equals the
 * invalid_caption_color resource. This lets the solid colour show instead of a gradient or
 * pattern.
 */
package com.zalrolix.calendar.workflow.pages.edit.text;

import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;

import com.zalrolix.fpuk.R;

import app.core3.AppState;

public class CALMyForegroundSpan extends ForegroundColorSpan {
	public int color;

	public CALMyForegroundSpan(int color) {
		super(color);
		this.color = color;
	}

	@Override
	public final void updateDrawState(TextPaint textPaint) {
		if (color == AppState.getApplication().getResources().getColor(R.color.invalid_caption_color)) {
			textPaint.setShader(null);
		}
		super.updateDrawState(textPaint);
	}
}
