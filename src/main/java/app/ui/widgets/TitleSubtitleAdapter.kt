/*
 * Binds TitleAndSubtitleItem rows. The title and subtitle text views are hidden when their text is
 * empty, and the background's stroke reflects selection. Disabled items get a disabled root plus a
 * visible overlay above the row's content.
 */
package app.ui.widgets

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.binding2.OptionsTitleSubtitleBinding
import app.recycler.ViewBindingAdapter
import app.recycler.ViewBindingHolder
import app.text.notNullOrEmpty
import app.ui3.DrawableFactory
import app.ui3.createRoundStrokeWithState
import app.ui3.resourceToColor
import app.ui3.toVisibility
import com.zalrolix.fpuk.R

class TitleSubtitleAdapter : ViewBindingAdapter<OptionsTitleSubtitleBinding, TitleAndSubtitleItem>() {
	override fun onBindItem(relativeHolder: ViewBindingHolder<OptionsTitleSubtitleBinding>, pos: Int, item: TitleAndSubtitleItem) {
		val datas = item
		
		val binder = relativeHolder.binding
		binder.tvKey.setText(datas.title)
		// An empty title hides its text view through toVisibility, and the subtitle is handled the
		// same way below.
		binder.tvKey.visibility = datas.title.notNullOrEmpty().toVisibility()
		binder.tvPrice.setText(datas.subtitle)
		binder.tvPrice.visibility = datas.subtitle.notNullOrEmpty().toVisibility()
		// A new drawable is built on every bind, with the primary color passed as color.
		binder.root.setBackgroundDrawable(createRoundStrokeWithState(color = R.color.colorPrimary.resourceToColor()))
		binder.root.isSelected = datas.selected
		// Both branches set the root state and the overlay, because recycled holders keep the
		// previous item's values.
		if (datas.enabled) {
			binder.root.isEnabled = true
			binder.disableOverlay.visibility = View.GONE
		} else {
			binder.root.isEnabled = false
			binder.disableOverlay.visibility = View.VISIBLE
			// Raised to the top of its parent so the overlay draws over the row's other views.
			binder.disableOverlay.bringToFront()
		}
	}
	
	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewBindingHolder<OptionsTitleSubtitleBinding> {
		val inflater = LayoutInflater.from(parent.context)
		val binding = OptionsTitleSubtitleBinding.inflate(inflater, parent, false)
		return ViewBindingHolder(binding)
	}
}
