/*
 * Positions a head view and a bottom panel inside a CoordinatorLayout, tied to the view with id
 * headView, whose behavior is a ControlBehavior. On the first dependency change,
 * onDependentViewChanged caches the parent, the ControlBehavior and the related views, then calls
 * layoutPanels with a panel height chosen from the stage. layoutPanels either gives the head the
 * whole root and shows the full background, or ends the head heightRatio of the root height above
 * the bottom and shows the other background. It then pins the bottom panel to the root's bottom
 * edge. heightRatio and useStates come from styled attributes read in init.
 */
package com.alnoro.jallator.workflow.pages.home.combine

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import app.util2.ImageViewHolderFactory
import com.zalrolix.fpuk.R

/**
 * Behavior that lays out the head and bottom views
 */
class BottomBehavior(context: Context?, attrs: AttributeSet?) : CoordinatorLayout.Behavior<View>(context, attrs) {
    /**
     * Assigned only on the first onDependentViewChanged, and layoutPanels reads these lateinit
     * fields, so it must not run before that.
     */
    lateinit var parentBehavior: ControlBehavior
    lateinit var rootView: CoordinatorLayout

    lateinit var headView: View
    lateinit var bottomView: View
    var backgroundView: ImageView? = null

    var fullBgImage: ImageView? = null
    var mcBgImage: ImageView? = null


    //height ratio of the bottom panel
    var heightRatio = 0.33f
    /**
     * When false, the stage is ignored and the head always leaves heightRatio of the root height
     * for the panel.
     */
    var useStates = true

    /*
   * Layout views for the given bottom panel height.
   * When states are used and the control stage is 0 or below, the head view fills the root view.
   * */
    fun layoutPanels(panelHeight: Int) {
        val headViewParams = headView.layoutParams as CoordinatorLayout.LayoutParams
        val bottomParentParams = bottomView.layoutParams as CoordinatorLayout.LayoutParams

        if (useStates) {

            if (parentBehavior.stage <= 0) {
                headView.layout(rootView.left, rootView.top, rootView.right, rootView.bottom)
                headViewParams.width = rootView.right - rootView.left
                headViewParams.height = rootView.bottom - rootView.top

                fullBgImage?.visibility = View.VISIBLE
                mcBgImage?.visibility = View.INVISIBLE
            } else {
                // Example: a root with top 0 and bottom 1500 and a ratio of 0.33 gives headBottom
                // = 1500 - 495 = 1005.
                val headBottom = (rootView.bottom - rootView.height * heightRatio).toInt()
                headView.layout(rootView.left, rootView.top, rootView.right, headBottom)
                mcBgImage?.layout(rootView.left, rootView.top, rootView.right, headBottom)


                headViewParams.width = rootView.right - rootView.left
                headViewParams.height = headBottom - rootView.top

                // mcBgImage must be present here and have FrameLayout params, or this line throws.
                val mcImgParam = mcBgImage!!.layoutParams as FrameLayout.LayoutParams
                mcImgParam.width = (rootView.right - rootView.left)
                mcImgParam.height = headBottom
                fullBgImage?.visibility = View.INVISIBLE
                mcBgImage?.visibility = View.VISIBLE
            }

        } else {
            val headBottom = (rootView.bottom - rootView.height * heightRatio).toInt()
            headView.layout(rootView.left, rootView.top, rootView.right, headBottom)
            mcBgImage?.layout(rootView.left, rootView.top, rootView.right, headBottom)


            headViewParams.width = rootView.right - rootView.left
            headViewParams.height = headBottom - rootView.top

            val mcImgParam = mcBgImage!!.layoutParams as FrameLayout.LayoutParams
            mcImgParam.width = (rootView.right - rootView.left)
            mcImgParam.height = headBottom

            mcBgImage?.visibility = View.VISIBLE
        }


        // The panel's top sits panelHeight above the root's bottom, so a panelHeight of 0 gives it
        // zero height.
        bottomView.layout(rootView.left, rootView.bottom - panelHeight, rootView.right, rootView.bottom)
        bottomParentParams.width = rootView.right - rootView.left
        bottomParentParams.height = panelHeight - rootView.top
        bottomParentParams.topMargin = rootView.bottom - panelHeight
        backgroundView?.layout(0, 0, bottomView.width, panelHeight)
    }

    init {
        val ta = context?.obtainStyledAttributes(attrs, ImageViewHolderFactory.animationAttrs)
        // Indices 9 and 0 are positions within ImageViewHolderFactory.animationAttrs; a null
        // context or a missing attribute falls back to 0.33 and true.
        heightRatio = ta?.getFloat(9, 0.33f) ?: 0.33f
        useStates = ta?.getBoolean(0, true) ?: true
        ta?.recycle()
    }

    override fun layoutDependsOn(parent: CoordinatorLayout, child: View, dependency: View): Boolean {
        // Matching the headView id makes the CoordinatorLayout call onDependentViewChanged
        // whenever that view changes.
        return dependency.id == R.id.headView
    }

    override fun onDependentViewChanged(parent: CoordinatorLayout, child: View, dependency: View): Boolean {
        // Setup and layout happen only on the first change; later changes skip this block.
        if (!this::parentBehavior.isInitialized) {

            //get the root view
            val dependencyParams = dependency.layoutParams as CoordinatorLayout.LayoutParams
            parentBehavior = dependencyParams.behavior as ControlBehavior
            rootView = parent
            headView = parent.findViewById(R.id.headView)
            bottomView = parent.findViewById(R.id.bottomView)
            fullBgImage = parent.findViewById(R.id.iv_bg_full)
            mcBgImage = parent.findViewById(R.id.iv_bg_mc)
            backgroundView = parent.findViewById(R.id.bgView)


            val stage = parentBehavior.stage
            if (useStates)
                // A stage outside -1 to 3 makes no layoutPanels call.
                when (stage) {
                    -1, 0 -> {
                        layoutPanels(0)
                    }
                    1, 2 -> layoutPanels(rootView.height)
                    3 -> layoutPanels((rootView.height * heightRatio).toInt())
                }
            else {
                layoutPanels((rootView.height * heightRatio).toInt())
            }
        }
        // Returning false tells the CoordinatorLayout that this callback did not change the
        // child's size or position.
        return false
    }

}
