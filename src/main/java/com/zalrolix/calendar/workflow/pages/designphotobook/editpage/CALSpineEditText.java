/*
 * An EditText that records the most recently added text watcher so it can be read back through
 * getTextWatcher.
 */
package com.zalrolix.calendar.workflow.pages.designphotobook.editpage;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class CALSpineEditText extends AppCompatEditText {
public TextWatcher textWatcher=null;

    
    public CALSpineEditText(Context context, AttributeSet attrs)
    {
      super(context, attrs);
    }


	@Override
	public final void addTextChangedListener (TextWatcher watcher)
	{
		super.addTextChangedListener( watcher);
		textWatcher = watcher;
	}
	
	@Override
	public final void removeTextChangedListener (TextWatcher watcher)
	{
		super.removeTextChangedListener( watcher);
		// Clears the record whichever watcher was removed, so removing a different watcher also
		// drops the stored one.
		textWatcher=null;
	}
	public TextWatcher getTextWatcher(){
		return textWatcher;
	}

    
}
