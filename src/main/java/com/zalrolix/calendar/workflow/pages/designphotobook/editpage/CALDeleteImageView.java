/*
 * Builds a wrap-content delete control from the cal_item_delete_image layout and sends its clicks
 * to a DeleteClickListener. Only the one-argument constructor does this, so instances created from
 * XML attributes start empty and have no click listener.
 */
package com.zalrolix.calendar.workflow.pages.designphotobook.editpage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import app.calendar.editlisteners.DeleteClickListener;

import com.zalrolix.fpuk.R;

public class CALDeleteImageView extends RelativeLayout {
	public CALDeleteImageView(Context context)
    {
        super(context);
        // With attachToRoot true, inflate returns this view itself, so the layout params and click
        // listener below apply to the whole control.
        View view=(RelativeLayout) LayoutInflater.from(context).inflate(R.layout.cal_item_delete_image, this, true);
        // -2 is WRAP_CONTENT for both width and height.
        LayoutParams layouts=new LayoutParams(-2, -2);
        layouts.width=-2;
        layouts.height=-2;
        view.setLayoutParams(layouts);
        view.setOnClickListener( new DeleteClickListener());
    }
	   public CALDeleteImageView(Context context, AttributeSet attrs, int defStyle)
	    {
	      super(context, attrs, defStyle);
	    }

	    public CALDeleteImageView(Context context, AttributeSet attrs)
	    {
	      super(context, attrs);
	    }

	
}
