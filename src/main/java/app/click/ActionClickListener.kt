/*
 * Routes a view click to one of three handlers picked by actionId, casting the three untyped
 * constructor arguments to whatever that branch expects. Id 0 passes a sweepstakes item and its
 * view holder to the adapter. Id 1 applies a background style to the open book and replays a click
 * on the layout view. Every other id turns the gift mailer on and moves the activity to checkout.
 * The caller must pair each id with matching arguments, or the cast fails with ClassCastException
 * when the view is clicked.
 */
package app.click

import android.graphics.Color
import android.view.View
import app.badge.HeaderCache
import app.colors.ColorUtils
import app.log.Logger
import app.menu.model.BackgroundStyle
import app.menu.model.HexColor
import com.alnoro.jallator.info.SweepStakeItem
import com.alnoro.jallator.workflow.pages.home.drawer.SweepstakesDrawerView
import com.zalrolix.calendar.mode.BookManager
import com.zalrolix.calendar.workflow.pages.changelayout.LayoutAdapter
import com.zalrolix.calendar.workflow.pages.designphotobook.CALDesignIxriTraActivity
import com.zalrolix.calendar.workflow.pages.designphotobook.PagePreviewDialog
import kotlin.jvm.internal.Ref

class ActionClickListener(
	@JvmField val actionId: Int,
	@JvmField val first: Any?,
	@JvmField val second: Any?,
	@JvmField val third: Any?
) : View.OnClickListener
{
	override fun onClick(v: View)
	{
		when (actionId)
		{
			0 ->
			{
				val item = second as SweepStakeItem
				val holder = third as SweepstakesDrawerView.SweepstakesAdapter.ItemViewHolder

				(first as SweepstakesDrawerView.SweepstakesAdapter).onItemClick(item, holder)
			}
			1 ->
			{
				val tapped = first as Ref.ObjectRef<*>
				val bgInfo = second as BackgroundStyle?
				val adapter = third as LayoutAdapter

				// With no open book, the click does nothing.
				if (BookManager.instance.currentBook != null)
				{
					// vTag is true when the chosen style differs from bgInfo. With nothing tapped,
					// white is used both for this comparison and for the style applied below.
					val vTag = if (tapped.element != null) bgInfo != tapped.element else bgInfo != HexColor(
							ColorUtils.hexStringForColor(Color.WHITE)
					)

					HeaderCache.account = if (tapped.element != null) tapped.element as BackgroundStyle else HexColor(
							ColorUtils.hexStringForColor(Color.WHITE)
					)

					BookManager.instance.currentBook!!
							.setBackgroundColor(HeaderCache.account!!)

					BookManager.instance.currentBook!!.refreshPageColors()

					// The tag holds vTag only while performClick runs, so the layout view's own
					// listener can read it. It is then reset to false.
					adapter.layoutView.setTag(vTag)

					adapter.layoutView.performClick()

					adapter.layoutView.setTag(false)
				}
			}
			else ->
			{
				val activity = first as CALDesignIxriTraActivity
				val upsellingKey = second as String?
				val adDialog = third as PagePreviewDialog

				BookManager.instance.setGiftMailerEnabled(true)
				BookManager.instance.setGiftMailerUpsellingKey(upsellingKey)

				Logger.i("CALMailerPOEventManager", "onAddMailerClicked")

				adDialog.dismiss()

				activity.onCheckoutClick()
			}
		}
	}
}
