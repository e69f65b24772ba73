/*
 * An EditText that works like the platform one and logs its background each time it draws.
 */
package com.zalrolix.handwriting.renderlibrary.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;

import androidx.annotation.NonNull;

public class TestEditText extends androidx.appcompat.widget.AppCompatEditText {

    public TestEditText( @NonNull Context context, AttributeSet attrs){
        // Passes the platform editTextStyle attribute as the default style, so the view gets the
        // usual EditText look when the layout sets none.
        this(context, attrs, android.R.attr.editTextStyle);
    } 
 
    public TestEditText(@NonNull Context context, AttributeSet attrs, int defStyle) { 
        super(context, attrs, defStyle); 
    }

    @Override
    public final void onDraw(Canvas canvas) {
        Log.d("TestEditText", " onDraw " + getBackground());
        super.onDraw(canvas);
    }

}
