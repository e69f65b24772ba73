/*
 * Implements three callback interfaces in one class, and each entry point first casts the captured
 * target to the type it needs. A target of the wrong type throws ClassCastException at that cast.
 * apply turns a picked address suggestion into a one-line label and sends it as JSON with a new
 * address lookup. onImageResult uses kind to pick the fragment type, fits the image view to the
 * bitmap's aspect ratio, and starts that fragment's pager. onItemClicked maps a tapped row to a
 * text alignment, highlights the row and pushes the alignment to the caption manager.
 */
package app.dispatch2

import android.graphics.Bitmap
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.jallator.shippingaddress.entity.AutoCompleteAddress
import com.jallator.shippingaddress.view.ShippingAddressManager
import com.zalrolix.common.MDResourceHelper
import com.zalrolix.fplib.workflow.selectphoto.common.ItemClickSupport
import com.zalrolix.fpuk.R
import com.zalrolix.screens.garlevel.upsell.base.basetemplate.MDBaseCaption
import com.zalrolix.screens.garlevel.upsell.menu.alrolio.WDAlroLioManager
import com.zalrolix.screens.garlevel.upsell.menu.alrolio.WDAlroLioTabView
import com.zalrolix.screens.garlevel.upsell.menu.alrolio.WDTextAlignMenuSubView
import com.zalrolix.screens.garlevel.upsell.product.McRibDeluxe.BaseDesignDeluxeFragment
import com.zalrolix.screens.garlevel.upsell.product.OrnamentFragment
import com.zalrolix.screens.garlevel.upsell.product.TileFragment
import com.zalrolix.screens.garlevel.upsell.product.ToteFragment
import app.display.ScreenUtils
import org.json.JSONObject
import io.reactivex.rxjava3.functions.Function

/**
 * One callback object shared by many call sites. [target] is the captured object and
 * [kind] picks the behaviour where several call sites implement the same interface.
 */
class DelegatingCallback(val target: Any, val kind: Int) :
    Function<Any, Any>, MDResourceHelper.ImageLoadCallback, ItemClickSupport.OnItemClickListener {

    /**
     * Formats the selected suggestion and queries the address service again.
     */
    override fun apply(input: Any): Any {
        // The target supplies street, entries, city, state and zipcode, while only the secondary
        // part comes from the input item.
        target as AutoCompleteAddress

        val item = input as AutoCompleteAddress
        // With street_line "S", secondary "B", entries 2, city "C", state "T" and zipcode "Z", the
        // label is "S B (2) C T Z". An empty or null secondary drops both "B" and its leading
        // space, giving "S (2) C T Z".
        val result = "${target.street_line}${if (!TextUtils.isEmpty(item.secondary)) " ${item.secondary}" else ""} (${target.entries}) ${target.city} ${target.state} ${target.zipcode}"
        val jsonObject = JSONObject()
        // The label travels as the JSON string {"selected": ...} in the last argument, and the
        // first three of the other arguments are passed as null.
        jsonObject.put("selected", result)
        // make sure the shared instance exists before the static call
        ShippingAddressManager.getInstance()
        // Whatever the lookup returns is handed straight back as this function's result.
        return ShippingAddressManager.autoCompleteSmartStreet(target.street_line, null, null, null, jsonObject.toString())
    }

    override fun onImageResult(path: String?, view: View, bitmap: Bitmap?) {
        // Kinds 25, 26 and 27 and the default all size the view the same way and differ only in
        // the fragment type.
        when (kind) {
            25 -> {
                target as BaseDesignDeluxeFragment

                // The cast requires the view to sit in a RelativeLayout, and the other branches
                // require the same.
                val layoutParams = view.layoutParams as RelativeLayout.LayoutParams
                // With a null bitmap the layout params are written back unchanged, but the scale
                // type and the pager setup still run.
                if (bitmap != null) {
                    layoutParams.width = ScreenUtils.getScreenWidth(target.activity)
                    val screenWidth = ScreenUtils.getScreenWidth(target.activity)
                    // Multiplying before dividing keeps precision in integer math. A 400×300
                    // bitmap with a screen width of 1080 gives 300 * 1080 / 400 = 810, so the
                    // aspect ratio is kept.
                    layoutParams.height = bitmap.height * screenWidth / bitmap.width
                }
                // Assigning the params back makes the view pick up the new width and height.
                view.layoutParams = layoutParams
                (view as ImageView).scaleType = ImageView.ScaleType.FIT_XY
                target.setupPager()
            }
            26 -> {
                target as OrnamentFragment

                val layoutParams = view.layoutParams as RelativeLayout.LayoutParams
                if (bitmap != null) {
                    layoutParams.width = ScreenUtils.getScreenWidth(target.activity)
                    val screenWidth = ScreenUtils.getScreenWidth(target.activity)
                    layoutParams.height = bitmap.height * screenWidth / bitmap.width
                }
                view.layoutParams = layoutParams
                (view as ImageView).scaleType = ImageView.ScaleType.FIT_XY
                target.setupPager()
            }
            27 -> {
                target as TileFragment

                val layoutParams = view.layoutParams as RelativeLayout.LayoutParams
                if (bitmap != null) {
                    layoutParams.width = ScreenUtils.getScreenWidth(target.activity)
                    val screenWidth = ScreenUtils.getScreenWidth(target.activity)
                    layoutParams.height = bitmap.height * screenWidth / bitmap.width
                }
                view.layoutParams = layoutParams
                (view as ImageView).scaleType = ImageView.ScaleType.FIT_XY
                // Only the tile branch calls populatePager. The other three branches call
                // setupPager.
                target.populatePager()
            }
            else -> {
                // Any kind other than 25, 26 or 27 lands here and requires a ToteFragment target.
                target as ToteFragment

                val layoutParams = view.layoutParams as RelativeLayout.LayoutParams
                if (bitmap != null) {
                    layoutParams.width = ScreenUtils.getScreenWidth(target.activity)
                    val screenWidth = ScreenUtils.getScreenWidth(target.activity)
                    layoutParams.height = bitmap.height * screenWidth / bitmap.width
                }
                view.layoutParams = layoutParams
                (view as ImageView).scaleType = ImageView.ScaleType.FIT_XY
                target.setupPager()
            }
        }
    }

    override fun onItemClicked(recyclerView: RecyclerView, position: Int, itemView: View) {
        target as WDTextAlignMenuSubView

        // Positions other than 0, 1 and 2 keep this CENTER default.
        var alignVal = MDBaseCaption.BaseCaptionAlign.CENTER
        when (position) {
            0 -> alignVal = MDBaseCaption.BaseCaptionAlign.LEFT
            1 -> alignVal = MDBaseCaption.BaseCaptionAlign.CENTER
            2 -> alignVal = MDBaseCaption.BaseCaptionAlign.RIGHT
        }
        // The child whose index equals the tapped position gets the selected colour, and every
        // other child is cleared to transparent.
        for (j in 0 until recyclerView.childCount) {
            if (position == j) {
                recyclerView.getChildAt(j).setBackgroundResource(R.color.clrBottomTabMenuSelectedColor)
            } else {
                recyclerView.getChildAt(j).setBackgroundResource(android.R.color.transparent)
            }
        }
        // With no listener set, the alignment is still chosen and the rows still recoloured, but
        // no menu or view is told about it.
        val showMenuItem: WDAlroLioTabView.CaptionChangeListener? = target.captionChangeListener
        if (showMenuItem != null) {
            // The listener must be a WDAlroLioManager; any other implementation throws
            // here.
            val manager = showMenuItem as WDAlroLioManager
            manager.menuSettings.setStyle(alignVal)
            manager.primaryMenuView.setAlignMenuText(alignVal)
            manager.alroLioView.setAlignMenuText(alignVal)
        }
        // Rebinding every row after the background changes lets the adapter redraw the list.
        target.adapter.notifyDataSetChanged()
    }
}
