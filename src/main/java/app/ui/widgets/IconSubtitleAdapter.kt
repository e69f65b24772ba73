/*
 * Fills each IconAndSubtitleItem row. The subtitle goes into the key text view and the icon is
 * loaded from iconUrl into the image view. The row gets a state-dependent round stroke background
 * whose selected look follows the item's selected flag.
 */
package app.ui.widgets

import android.view.LayoutInflater
import android.view.ViewGroup
import app.binding2.OptionsWidthImageBinding
import app.imageloading2.display
import app.recycler.ViewBindingAdapter
import app.recycler.ViewBindingHolder
import app.ui3.createRoundStrokeWithState
import app.ui3.resourceToColor
import com.zalrolix.fpuk.R

/**
 * Binds IconAndSubtitleItem rows.
 */
class IconSubtitleAdapter : ViewBindingAdapter<OptionsWidthImageBinding, IconAndSubtitleItem>() {
  override fun onBindItem(holder: ViewBindingHolder<OptionsWidthImageBinding>, position: Int, data: IconAndSubtitleItem) {

    val datas = data

    val binder = holder.binding
    binder.tvKey.text = (datas.subtitle)
    // A new drawable is built on every bind, with the primary color given for the selected state.
    binder.root.setBackgroundDrawable(createRoundStrokeWithState(colorSelected = R.color.colorPrimary.resourceToColor()))
    binder.root.isSelected = datas.selected
    binder.iv.display(datas.iconUrl)
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewBindingHolder<OptionsWidthImageBinding> {
    val inflater = LayoutInflater.from(parent.context)
    // attachToParent is false because the RecyclerView adds the row itself.
    val binding = OptionsWidthImageBinding.inflate(inflater, parent, false)
    return ViewBindingHolder(binding)
  }

}
