/*
 * Inflates six Lottie animations into this frame: a wand, four corner stars and a centre loading
 * animation. The four stars are gathered in animatedViews so that startAnimations can show and
 * play them as a group. The wand and the centre loading view are public for callers to drive
 * themselves. hideLoading stops the centre animation and disposes any subscription a caller
 * stored, so that work and the spinner end together.
 */
package com.zalrolix.screens.garlevel.upsell.product.custommessage.aimessage.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.airbnb.lottie.LottieAnimationView
import com.zalrolix.fpuk.R
import io.reactivex.rxjava3.disposables.Disposable

class ChatGPTAnimWrapperView : FrameLayout {
    lateinit var wandLottie: LottieAnimationView
    private lateinit var ltStar: LottieAnimationView
    private lateinit var rtStar: LottieAnimationView
    private lateinit var lbStar: LottieAnimationView
    private lateinit var rbStar: LottieAnimationView
    lateinit var centerLoading: LottieAnimationView

    /**
     * Set by callers. hideLoading disposes it and sets it back to null.
     */
    var subscription: Disposable? = null
    val animatedViews = ArrayList<LottieAnimationView>()

    /**
     * Both constructors take XML attributes, and the init block below inflates the layout
     * whichever one is used.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        initViews()
    }

    private fun initViews(){
        LayoutInflater.from(context).inflate(R.layout.chat_gpt_anim_wrapper, this, true)
        wandLottie = findViewById(R.id.wand)
        ltStar = findViewById(R.id.ltStar)
        rtStar = findViewById(R.id.rtStar)
        lbStar = findViewById(R.id.lbStar)
        rbStar = findViewById(R.id.rbStar)
        centerLoading = findViewById(R.id.centerLoading)

        // Order matters here: startAnimations checks index 0, the top-left star, to decide whether
        // the whole group is already playing.
        animatedViews.add(ltStar)
        animatedViews.add(rtStar)
        animatedViews.add(lbStar)
        animatedViews.add(rbStar)
    }

    fun startAnimations(){

        // The stars run together, so the first one tells whether they are already playing
        if(animatedViews[0].isAnimating){
            return
        }

        animatedViews.forEach{
            it.visibility = View.VISIBLE
            it.playAnimation()
        }
    }

    fun hideLoading(){
        subscription?.dispose()
        subscription = null
        centerLoading.cancelAnimation()
        // INVISIBLE rather than GONE keeps the view's space in the layout, so nothing around it
        // shifts.
        centerLoading.visibility = View.INVISIBLE
    }
}
