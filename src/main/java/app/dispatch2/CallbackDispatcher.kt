/*
 * Forwards callbacks from several unrelated listener interfaces to the single object held in
 * target. Every callback method casts target to the one concrete type it expects, so an instance
 * only works for the listener whose target type matches; any other callback on it throws at the
 * cast. The fields are set once in the constructor and nothing here mutates them, so the
 * dispatcher keeps no state between calls. Each handler mostly passes its arguments straight on to
 * a method of the cast target.
 */
package app.dispatch2

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Rect
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import com.braintreepayments.cardform.utils.CardType
import com.braintreepayments.cardform.view.CardEditText
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.alnoro.jallator.Cart
import com.alnoro.jallator.workflow.pages.shoppingcart.ShoppingCartFragment
import com.alnoro.jallator.workflow.pages.shoppingcart.UpSellDialog
import com.alnoro.jallator.workflow.pages.upsell.FPFullScreenImageActivity
import com.alnoro.wrenda.commonlibrary.view.payment.FBYCreditCardForm
import com.zalrolix.calendar.workflow.pages.MenuBar.MenuBackgroundState
import com.zalrolix.calendar.workflow.pages.MenuBar.MenuBarViews.CALEditMenuView
import com.zalrolix.calendar.workflow.pages.designphotobook.editpage.CALEditPageFragment
import com.zalrolix.common.MDResourceHelper
import com.zalrolix.fpuk.R
import com.zalrolix.gallerylib.googlephoto.bean.Album
import com.zalrolix.gallerylib.googlephoto.bean.AlbumType
import com.zalrolix.gallerylib.googlephoto.fragment.GooglePhotoFragment
import com.zalrolix.gallerylib.googlephoto.fragment.GooglePhotoMainPage
import app.common.AppLog

/**
 * Routes callbacks from many listener types to [target]; [branch] picks the handler
 * where one callback method serves several targets.
 */
class CallbackDispatcher(@JvmField val target: Any?, @JvmField val branch: Int)
    : ActivityResultCallback<Any?>, MDResourceHelper.ImageLoadCallback,
    CardEditText.OnCardTypeChangedListener, UpSellDialog.UpSellCallback, MenuBackgroundState.BitmapCallback, OnItemChildClickListener {
    /**
     * Turns the bitmap-ready signal into a layout click on the edit page fragment that the menu
     * view refers to.
     */
    override fun onBitmapReady() {
        val cALEditMenuView = target as CALEditMenuView
        val reference = cALEditMenuView.ixriTraFragment
        // The layouts open only while the fragment reference is set and its referent has not
        // been cleared.
        if (reference != null && reference.get() != null) {
            (cALEditMenuView.ixriTraFragment.get() as CALEditPageFragment).onClickLayout()
        }
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, i: Int) {
        val googlePhotoMainPage = target as GooglePhotoMainPage
        // Only Album items are handled; a null item or one of any other type returns before the
        // view id is checked.
        val item: Any? = adapter.getItem(i)
        val album: Album? = if (item is Album) {
            item
        } else {
            null
        }
        if (album == null) {
            return
        }
        val id = view.id
        // Both album_root and album_other_item_root open the clicked album the same way; the
        // view-all ids open a secondary page in the parent gallery fragment instead.
        if (id == R.id.album_root) {
            googlePhotoMainPage.onAlbumClicked(album)
        } else if (id == R.id.tv_view_all) {
            // The album type of a view-all header picks both the tracking label and the page key,
            // for example ALBUM_TYPE_YEARS_TITLE tracks "Years" and opens "yearAlbums"; types not
            // listed do nothing.
            when (album.type) {
                AlbumType.ALBUM_TYPE_YEARS_TITLE -> {
                    // The event is tracked before the parent is checked, so it is recorded even
                    // when no gallery fragment can show the page.
                    googlePhotoMainPage.trackEvent("Years")
                    val parentFragment = googlePhotoMainPage.getParentFragment()
                    val galleryFragment: GooglePhotoFragment? = if (parentFragment is GooglePhotoFragment) {
                        parentFragment
                    } else {
                        null
                    }
                    // When the page is not hosted in a GooglePhotoFragment the click ends here
                    // without opening anything.
                    if (galleryFragment == null) {
                        return
                    }
                    galleryFragment.showSecondaryPage("yearAlbums", null)
                }
                AlbumType.ALBUM_TYPE_ALBUMS_TITLE -> {
                    googlePhotoMainPage.trackEvent("MyAlbums")
                    val parentFragment = googlePhotoMainPage.getParentFragment()
                    val galleryFragment: GooglePhotoFragment? = if (parentFragment is GooglePhotoFragment) {
                        parentFragment
                    } else {
                        null
                    }
                    if (galleryFragment == null) {
                        return
                    }
                    galleryFragment.showSecondaryPage("albums", null)
                }
                AlbumType.ALBUM_TYPE_SHARED_ALBUMS_TITLE -> {
                    googlePhotoMainPage.trackEvent("SharedAlbums")
                    val parentFragment = googlePhotoMainPage.getParentFragment()
                    val galleryFragment: GooglePhotoFragment? = if (parentFragment is GooglePhotoFragment) {
                        parentFragment
                    } else {
                        null
                    }
                    if (galleryFragment == null) {
                        return
                    }
                    galleryFragment.showSecondaryPage("sharedAlbums", null)
                }
                AlbumType.ALBUM_TYPE_CATEGORIES_TITLE -> {
                    googlePhotoMainPage.trackEvent("Categories")
                    val parentFragment = googlePhotoMainPage.getParentFragment()
                    val galleryFragment: GooglePhotoFragment? = if (parentFragment is GooglePhotoFragment) {
                        parentFragment
                    } else {
                        null
                    }
                    if (galleryFragment == null) {
                        return
                    }
                    galleryFragment.showSecondaryPage("categories", null)
                }
                else -> {
                }
            }
        } else if (id == R.id.albums_view_all_root) {
            // This root opens the albums page whatever the clicked album's type, matching the
            // ALBUM_TYPE_ALBUMS_TITLE header branch.
            googlePhotoMainPage.trackEvent("MyAlbums")
            val parentFragment = googlePhotoMainPage.getParentFragment()
            val galleryFragment: GooglePhotoFragment? = if (parentFragment is GooglePhotoFragment) {
                parentFragment
            } else {
                null
            }
            if (galleryFragment == null) {
                return
            }
            galleryFragment.showSecondaryPage("albums", null)
        } else if (id == R.id.album_other_item_root) {
            googlePhotoMainPage.onAlbumClicked(album)
        }
    }

    /**
     * Keeps the form's icon and CVV field in step with the detected card type: the icon shows the
     * type's front image and the CVV field is told the new type.
     */
    override fun onCardTypeChanged(cardType: CardType) {
        val fBYCreditCardForm = target as FBYCreditCardForm
        val defaultValue = FBYCreditCardForm.DEFAULT_VALUE
        AppLog.log("FBYCreditCardForm", "onCardTypeChanged: cardType$cardType")
        fBYCreditCardForm.cardIcon.setImageResource(cardType.frontResource)
        fBYCreditCardForm.cvvEdt.setCardType(cardType)
    }

    /**
     * The view is force-unwrapped, so a null view throws; a null bitmap is passed on to
     * fitImageToScreen unchanged.
     */
    override fun onImageResult(imageUrl: String?, view: View?, bitmap: Bitmap?) {
        val fPFullScreenImageActivity = target as FPFullScreenImageActivity
        val rect = FPFullScreenImageActivity.tshirtRectUs
        fPFullScreenImageActivity.fitImageToScreen(view!!, bitmap)
    }

    /**
     * Handles the result of the upsell screen; obj must be an ActivityResult or the cast throws.
     */
    override fun onActivityResult(obj: Any?) {
        val shoppingCartFragment = target as ShoppingCartFragment
        val activityResult = obj as ActivityResult
        val isShowing = ShoppingCartFragment.isShowing
        // -1 is Activity.RESULT_OK, so cancelled results, and OK results without data, leave the
        // cart and the screen untouched.
        if (activityResult.resultCode == -1) {
            val data: Intent? = activityResult.data
            if (data != null) {
                // The upsell id is added to the shared Cart before the list and the summary are
                // refreshed, so both refreshes already see the new item.
                val stringExtra = data.getStringExtra("upsellItem_key")
                Cart.getInstance().addUpsellingId(stringExtra)
                shoppingCartFragment.refreshList()
                shoppingCartFragment.refreshSummary()
            }
        }
    }

    /**
     * Applies the dialog's answer to the button's checked state; CompoundButton notifies its
     * checked-change listener only when the state actually changes.
     */
    override fun onAnswer(checked: Boolean) {
        (target as CompoundButton).setChecked(checked)
    }

}
