/*
 * Inflates a tutorial layout into itself, starts the frame animation on its gesture image, and
 * hides itself on any tap. The `g_pin_zoom_gesture` drawable must be an AnimationDrawable, or the
 * cast throws during construction.
 */
package com.zalrolix.gallerylib.widget

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import com.zalrolix.fpuk.R

class PinZoomTutorialView : FrameLayout {
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, DEFAULT_VALUE)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr,
    ) {
        inflate(context, R.layout.g_layout_pin_zoom_tutorial, this)
        // GONE also removes the view from layout, so it takes up no space once dismissed.
        setOnClickListener { visibility = GONE }
        findViewById<ImageView>(R.id.iv_gesture).apply {
            setImageResource(R.drawable.g_pin_zoom_gesture)
            (drawable as AnimationDrawable).start()
        }
    }

    companion object {
        private const val DEFAULT_VALUE = 0
    }
}
