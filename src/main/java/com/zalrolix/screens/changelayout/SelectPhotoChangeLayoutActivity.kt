package com.zalrolix.screens.changelayout

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import androidx.activity.result.ActivityResultLauncher
import app.cart.dynamic.DynamicItemManager
import app.context.AppController
import com.alnoro.jallator.workflow.pages.home.PhotoSelectionTracker
import com.zalrolix.fpuk.R
import com.zalrolix.screens.MDActivity
import com.zalrolix.screens.halfscreen.SinglePhotoSelectFragment
import com.zalrolix.screens.garlevel.upsell.product.dynamic.model.DynamicItem

/**
 * [SelectPhotoChangeLayoutActivity] is used for change photo or/and change layout.
 *
 */
class SelectPhotoChangeLayoutActivity: MDActivity(){

    lateinit var fragment: BaseChangeLayoutFragment<*, *>

    /**
     * Results reach the fragment before the activity's own handling. The fragment is set in
     * onCreate.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        fragment.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed(){
        // The picker gets the first chance at back, and the screen closes only if the picker did
        // not consume it.
        if(!fragment.picker.onBackPressed()){
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_photo_change_layout)
        val args = intent.getBundleExtra("data")
        val fragmentType = args?.getString("layout_type")
        // A missing or unknown layout_type falls back to CommonChangeLayoutFragment.
        val restored = supportFragmentManager.findFragmentById(R.id.fl_content) as? BaseChangeLayoutFragment<*, *>
        fragment = restored ?: fragmentType?.let{ layoutFactories[it]?.invoke() } ?: CommonChangeLayoutFragment()
        if (restored != null) return
        // The fragment receives the bundle built by showChangeLayout under "data".
        fragment.arguments = intent.getBundleExtra("data")
        val fm = supportFragmentManager
        val ft = fm.beginTransaction()
        ft.add(R.id.fl_content, fragment)
        ft.commit()
    }

    override fun onStart(){
        super.onStart()
        (AppController.getInstance().photoPicker as PhotoSelectionTracker?)?.onScreenDisplayed()
    }


    companion object{
        /**
         * Keys are the type values accepted by showChangeLayout. Each call creates a new fragment.
         */
        private val layoutFactories : Map<String, () -> BaseChangeLayoutFragment<*, *>> = mapOf(
            "change_layout" to { CommonChangeLayoutFragment() },
            "single_photo" to { SinglePhotoSelectFragment() },
        )

        /**
         * @param launcher [ActivityResultLauncher] of the previous host, used for launch target activity.
         * @param previous used to animating the screen transition.
         * @param assetId template item asset id.
         * @param type change_layout (default) or single_photo; any other type falls back to the change layout screen.
         * @param extra pass any extra data want to pass to fragment.
         */
        fun showChangeLayout(
            launcher: ActivityResultLauncher<Intent>,
            previous: Activity?,
            assetId: String?,
            type: String = "change_layout",
            vararg extra: Pair<String, Parcelable>
        ){
            // Without a previous activity nothing is launched.
            previous ?: return
            // Assigning to a non-null type throws if getItem returns null.
            val item: DynamicItem = DynamicItemManager.getInstance().getItem(assetId)
            // The template id, layout id, layout type and extra arguments are passed to the target fragment
            val intent = Intent(previous, SelectPhotoChangeLayoutActivity::class.java)
            val args = Bundle().apply {
                putString("templateId", assetId)
                putString("layoutId", item.layoutId)
                putString("layout_type", type)
                // Extras are put last, so an extra keyed "templateId", "layoutId" or "layout_type"
                // replaces that value.
                extra.forEach { putParcelable(it.first, it.second)}
            }
            intent.putExtra("data", args)
            launcher.launch(intent)
            // This is called after launch so the fade applies to the transition just started.
            previous.overridePendingTransition(R.anim.fade_in_short, R.anim.no_animation)
        }
    }
}
