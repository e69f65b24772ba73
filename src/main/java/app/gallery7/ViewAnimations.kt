/*
 * Animates a view's scale on both axes to a target value around its center.
 */
package app.gallery7

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import androidx.core.view.doOnPreDraw

object ViewAnimations {

    fun setScaleWithAnimation(v: View, scale: Float) {
        // Waiting for the pre-draw pass ensures width and height are measured before the pivot is
        // set from them.
        v.doOnPreDraw {
            v.pivotX = (v.width / 2.0).toFloat()
            v.pivotY = (v.height / 2.0).toFloat()
            val scaleX: ObjectAnimator = ObjectAnimator.ofFloat(v, View.SCALE_X, scale)
            val scaleY: ObjectAnimator = ObjectAnimator.ofFloat(v, View.SCALE_Y, scale)
            val animatorSet = AnimatorSet()
            animatorSet.playTogether(scaleX, scaleY)
            animatorSet.start()
        }
    }
}
