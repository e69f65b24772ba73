/*
 * A FrameLayout whose background is the cal_grid_shadow drawable, set in both constructors. Its
 * size-change handler only passes the call to the parent class.
 */
package com.zalrolix.calendar.workflow.pages.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.zalrolix.fpuk.R;

public class CALOverlayGridView extends FrameLayout {
	public CALOverlayGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setBackgroundResource(R.drawable.cal_grid_shadow);
	}

	public CALOverlayGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.setBackgroundResource(R.drawable.cal_grid_shadow);
	}

	@Override
	public final void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}
}
