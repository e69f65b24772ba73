package views

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import com.zalrolix.views.quadavik.PCUTextView

/**
 * Ends the fade-out of a caption's move border: the border is hidden and its alpha restored for
 * the next time it is shown.
 */
class FadeOutListener(val textView: PCUTextView) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        textView.maxRectLayout.visibility = View.GONE
        textView.maxRectLayout.alpha = 1.0f
    }
}
