package app.gallery7

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import androidx.core.view.doOnPreDraw

fun View.setScaleWithAnimation(scale: Float) {
    val v = this
    // Waits for the pre-draw pass so width and height are measured before the pivot is set to the
    // centre.
    v.doOnPreDraw {
        this.pivotX = (this.width / 2.0).toFloat()
        this.pivotY = (this.height / 2.0).toFloat()
        // Animates from the current scale to the target, so repeated calls continue from wherever
        // the last one stopped.
        val scaleX: ObjectAnimator = ObjectAnimator.ofFloat(this, View.SCALE_X, scale)
        val scaleY: ObjectAnimator = ObjectAnimator.ofFloat(this, View.SCALE_Y, scale)
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(scaleX, scaleY)
        animatorSet.start()
    }
}
