/*
 * Scrollable text box that reveals a text word by word. showTextWithTypeWriterAnim splits the text
 * on spaces and pairs each word with a timer tick. It then hands the timed words, on the main
 * thread, to a TypeWriterObserver together with this view, the original text and the callback.
 * While touchBlocked is set, touches do not scroll the view. The inner EditText swallows its own
 * touches and cannot take focus, so it serves only to display text.
 */
package com.zalrolix.screens.garlevel.upsell.product.custommessage.aimessage.views

import android.content.Context
import android.graphics.Typeface
import android.text.InputType
import android.text.Spanned
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import aimessage.TypeWriterObserver
import com.zalrolix.fpuk.R
import app.core3.AppState
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import java.util.concurrent.TimeUnit

class TypeWriterTextView : NestedScrollView {

    var animListener: AnimListener? = null
    var animSubscription: Disposable? = null
    lateinit var acet: EditText
    var touchBlocked = false

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        overScrollMode = View.OVER_SCROLL_NEVER
        isVerticalScrollBarEnabled = false
        initView()
    }

    interface AnimListener{
        fun onAnimationFinished(skipped: Boolean)
    }

    fun getTextView(): TextView {
        return acet
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        // Returning false while blocked makes the scroll view ignore the gesture, so the user
        // cannot drag the text mid-animation.
        return if(touchBlocked) false else super.onTouchEvent(ev)
    }

    private fun initView(){
        val view = LayoutInflater.from(context).inflate(R.layout.view_type_writer_text_view, this, true)
        acet = view.findViewById(R.id.acet)
        // Consumes every touch on the field, so the user cannot place a cursor or select text.
        acet.setOnTouchListener { _, _ -> true }
        acet.inputType = acet.inputType or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
        acet.isFocusable = false

        acet.typeface =
            Typeface.createFromAsset(AppState.getApplication().assets, "fonts/ProximaNova-Medium.otf")
    }

    /**
     * Clears the text and types [charSequence] word by word, one word every [interval] milliseconds.
     */
    fun showTextWithTypeWriterAnim(charSequence: CharSequence, interval: Long, callBack: (() -> Unit)? = null) {

        // Cancels an earlier typing run still held in animSubscription before the field is
        // cleared, so two runs never write into it at once.
        if(animSubscription != null && !animSubscription!!.isDisposed){
            animSubscription?.dispose()
        }

        // Checked up front because the split words are plain strings and carry no spans of the
        // original text.
        val isTextSpannable = charSequence is Spanned
        touchBlocked = true
        acet.setText("")

        // For example, "Hi there friend" gives three words, and the trailing space added to each
        // word restores the spacing. A run of spaces yields empty words that still use up a tick.
        val words = charSequence.split(" ")
        // With an interval of 100, words arrive at 100, 200 and 300 ms. The first tick comes after
        // one interval, not at zero, and take(words.size) ends the timer with the last word.
        Observable.zip(
            Observable.fromIterable(words),
            Observable.interval(interval, interval, TimeUnit.MILLISECONDS).take(words.size.toLong())
        ) { word: String, _: Long -> "$word " }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(TypeWriterObserver(this, isTextSpannable, charSequence, callBack))
    }

    /** Scrolls smoothly to the end of the text in [durationMs] milliseconds. */
    fun scrollToBottom(durationMs: Int) {
        // With no content child there is nothing to scroll to.
        val child = getChildAt(0) ?: return
        // The target is the child's bottom minus the view height, clamped at 0 when the text fits.
        // For example, a child bottom of 900 and a height of 400 scroll to 500.
        smoothScrollTo(0, maxOf(0, child.bottom - height), durationMs)
    }

    fun setText(text: String){
        acet.setText(text)
    }
}
