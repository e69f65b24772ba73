/*
 * Same id-to-handler dispatch as ActionClickListener, here over cart, gift mailer, sweepstakes and
 * journal screens. Id 1 removes an upsell row from the cart summary and refreshes the cart
 * fragment. Id 2 asks the user to confirm that removal. Id 3 declines the gift mailer and checks
 * out. Id 0 forwards a sweepstakes click. Any other id opens either the photo picker or the text
 * editor for a journal page.
 */
package app.click

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentManager
import app.log.Logger
import com.alnoro.jallator.Cart
import com.alnoro.jallator.info.SweepStakeItem
import com.alnoro.jallator.workflow.pages.home.drawer.SweepstakesDrawerView
import com.alnoro.jallator.workflow.pages.shoppingcart.CartSummaryItem
import com.alnoro.jallator.workflow.pages.shoppingcart.ShoppingCartFragment
import com.zalrolix.calendar.mode.BookManager
import com.zalrolix.calendar.workflow.pages.designphotobook.CALDesignIxriTraActivity
import com.zalrolix.calendar.workflow.pages.designphotobook.PagePreviewDialog
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoPicker
import com.zalrolix.fpuk.R
import com.zalrolix.screens.garlevel.upsell.page.MDUpsellTemplateActivity
import com.zalrolix.screens.garlevel.upsell.product.journal.page.JournalFragment
import com.zalrolix.screens.garlevel.upsell.product.journal.view.JournalView
import listeners.CartRemoveOrPickListener
import listeners.DialogClickListener
import kotlin.jvm.internal.Ref

class MultiActionClickListener(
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
            1 ->
            {
                val view = first as LinearLayout
                val itemView = second as Ref.ObjectRef<*>
                val item = third as CartSummaryItem

                // The row view is reached through the Ref, so whatever it holds when clicked is
                // what gets removed.
                view.removeView(itemView.element as View)

                // If upsellIds is null, only the checkbox state below is cleared.
                Cart.getInstance().upsellIds?.remove(item.upsellingKey)

                Cart.getInstance().setUpsellBoxChecked(item.upsellingKey, false)

                // findFragment walks up from the view to its hosting fragment and throws
                // IllegalStateException if the view is not inside one.
                val cartFragment = FragmentManager.findFragment<ShoppingCartFragment>(view)
                cartFragment.refreshList()

                cartFragment.refreshSummary()
            }

            2 ->
            {
                val item = first as CartSummaryItem
                val summaryRow = second as ViewGroup
                val itemView = third as Ref.ObjectRef<*>

                // The dialog uses the cart fragment's activity. Yes passes the item, row and row
                // Ref to CartRemoveOrPickListener with id 0, and No passes the item to
                // DialogClickListener.
                val message = AlertDialog.Builder(FragmentManager.findFragment<ShoppingCartFragment>(summaryRow).requireActivity()).setMessage(R.string.TXT_CART_REMOVE_MSG)
                .setNegativeButton(R.string.TXT_NO, DialogClickListener(item, 0))
                .setPositiveButton(
                        R.string.TXT_YES,
                        CartRemoveOrPickListener(0, item, summaryRow, itemView)
                )

                message.create().show()
            }

            3 ->
            {
                val actv = first as CALDesignIxriTraActivity
                val upsellingKey = second as String?
                val adDialog = third as PagePreviewDialog

                // This mirrors the default branch of ActionClickListener but turns the mailer off.
                // The upselling key is still stored.
                BookManager.instance.setGiftMailerEnabled(false)
                BookManager.instance.setGiftMailerUpsellingKey(upsellingKey)

                Logger.i("CALMailerPOEventManager", "onNoThanksClicked")

                adDialog.dismiss()

                actv.onCheckoutClick()
            }

            0 ->
            {
                val item = second as SweepStakeItem
                val holder = third as SweepstakesDrawerView.SweepstakesAdapter.ItemViewHolder

                (first as SweepstakesDrawerView.SweepstakesAdapter).onItemClick(item, holder)
            }

            else ->
            {
                val currentFragment = first as JournalFragment
                val item = second as JournalView

                // toBuild decides between the picker and the text editor. A null journalItem gives
                // true. A journal item whose hasNoPhotos is false but whose photos list is null or
                // empty also gives true. If hasNoPhotos is true, or photos are already present,
                // toBuild stays false and the text edit page opens.
                var toBuild = false

                val journalItem = item.journalItem

                if (journalItem != null)
                {
                    if (!item.hasNoPhotos())
                    {
                        val photos = journalItem.photos
                        if (photos == null || photos.size <= 0)
                            toBuild = true
                    }
                }
                else
                {
                    toBuild = true
                }

                if (toBuild)
                {
                    currentFragment.showPhotoPickerForLayout(
                            currentFragment.activity,
                            SelectPhotoPicker.PickerMode.MODE_SINGLECHOICE,
                            item,
                            currentFragment.templateId,
                            "",
                            currentFragment.viewListener
                    )
                }
                else
                {
                    // This cast assumes the journal fragment is hosted by
                    // MDUpsellTemplateActivity.
                    val act = currentFragment.activity as MDUpsellTemplateActivity

                    act.showTextEditPage(currentFragment.viewPager.currentItem, currentFragment.templateId)
                }
            }
        }
    }
}
