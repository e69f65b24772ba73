/*
 * The background drawable is set once, during construction: the init block reads one boolean
 * styled attribute into mcRibHome, then shows a fixed drawable in the layout editor or asks
 * BackgroundPicker for one keyed on the device-type ordinal and that flag. Because mcRibHome is a
 * plain field with no setter logic, assigning it later does not reload the image.
 */
package com.alnoro.jallator.workflow.pages.home.view

import app.core3.AppState
import app.styles.Styleables

import android.content.Context
import android.util.AttributeSet

import com.zalrolix.fpuk.R

/**
 * Home screen background image, chosen by device type and the McRib home flag.
 */
class HomeBgImageView(context: Context?, attrs: AttributeSet?) :
    ScaleWidthAndClipTopImageView(context, attrs) {
    var mcRibHome = false

    init {
        val typedArray = context?.obtainStyledAttributes(
            attrs, Styleables.mcRibHomeAttrs
        )
        // Index 0 is the first entry of Styleables.mcRibHomeAttrs; with a null context there is no
        // TypedArray and the flag stays false.
        mcRibHome = typedArray?.getBoolean(0, false) ?: false
        typedArray?.recycle()
        if (isInEditMode) {
            setImageResource(R.drawable.homebackground_s8)
        } else {
            setImageResource(BackgroundPicker.getBackgroundResource(mcRibHome))
        }
    }

    class BackgroundPicker {
        companion object {
            /**
             * Ordinals 1 and 3 share the same McRib drawable and differ only in the normal one;
             * any ordinal above 3 ignores mcRib, so ordinal 4 with mcRib true still gives
             * homebackground_s8.
             */
            @JvmStatic fun getBackgroundResource(mcRib: Boolean): Int {
                // Picked by the position of the device type
                return when (AppState.getDeviceType().ordinal) {
                    0 -> if (mcRib) R.drawable.mcrib_homebackground_pad else R.drawable.homebackgroundipad
                    1 -> if (mcRib) R.drawable.mcrib_homebackground else R.drawable.homebackground3_5
                    2 -> if (mcRib) R.drawable.mcrib_homebackground_s8 else R.drawable.homebackground_s8
                    3 -> if (mcRib) R.drawable.mcrib_homebackground else R.drawable.homebackground
                    else -> R.drawable.homebackground_s8
                }
            }
        }
    }

    companion object {
        const val DEFAULT_FLAG = 0
    }
}
