/*
 * A SizesViewBar variant whose constructor passes the context, listener and retro flag unchanged
 * to the parent.
 */
package com.alnoro.jallator.workflow.pages.selectsize;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;

/**
 * Size bar variant that hides its arrow buttons.
 */
public class SizesViewBarC extends SizesViewBar {

	/**
	 * The enabled flag is ignored; every arrow passed in is set to GONE, so it takes no layout
	 * space either.
	 */
	@Override
	public final void setArrowEnabled(ImageButton arrow, Boolean enabled) {
		arrow.setVisibility(View.GONE);
	}

	public SizesViewBarC(Context context, SizeBarListener listener, boolean isRetro) {
		super(context, listener, isRetro);
	}
}
