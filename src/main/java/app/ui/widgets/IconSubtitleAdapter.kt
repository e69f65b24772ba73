package app.ui.widgets

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding2.OptionsWidthImageBinding
import app.imageloading2.display
import app.recycler.BaseViewHolder2
import app.recycler.ViewBindingAdapter
import app.recycler.ViewBindingHolder
import app.ui3.DrawableFactory
import app.ui3.resourceToColor
import com.zalrolix.fpuk.R

/**
 * Binds IconAndSubtitleItem rows. A null or other item type throws on the casts.
 */
class IconSubtitleAdapter : ViewBindingAdapter() {
  override fun onBindItem(relativeHolder: BaseViewHolder2?, pos: Int, item: Any?) {

    val relativeHolder = relativeHolder as ViewBindingHolder<*>
    val datas = item as IconAndSubtitleItem

    val binder = relativeHolder.binding as OptionsWidthImageBinding
    binder.tvKey.text = (datas.subtitle)
    // Selected rows get a primary-colored stroke, drawn from the view's selected state.
    binder.root.setBackgroundDrawable(DrawableFactory.createRoundStrokeWithState(strokeColor = R.color.colorPrimary.resourceToColor()))
    // Set on every bind, because a recycled row may still hold the previous item's state.
    binder.root.isSelected = datas.selected
    binder.iv.display(datas.iconUrl)
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    val inflater = LayoutInflater.from(parent.context)
    val binding = OptionsWidthImageBinding.inflate(inflater, parent, false)
    return ViewBindingHolder(binding)
  }

}
