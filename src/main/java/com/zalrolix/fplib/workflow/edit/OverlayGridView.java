/*
 * A FrameLayout whose every constructor sets the grid_shadow drawable as its background, so the
 * grid appears however the view is created. It adds no behaviour of its own.
 */
package com.zalrolix.fplib.workflow.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.zalrolix.fpuk.R;

public class OverlayGridView extends FrameLayout {

	public OverlayGridView(Context context) {
		super(context);
		setBackgroundResource(R.drawable.grid_shadow);
	}

	public OverlayGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundResource(R.drawable.grid_shadow);
	}

	public OverlayGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setBackgroundResource(R.drawable.grid_shadow);
	}
	
	/**
	 * This only forwards to FrameLayout and adds no size handling.
	 */
	@Override
	public final void onSizeChanged(int w, int h, int oldw, int oldh) {
		
		super.onSizeChanged(w, h, oldw, oldh);
	}
}
