/*
 * Routes a click to one of several screens' handlers, chosen by an integer action code fixed at
 * construction. The click casts the stored target to the type that code expects and then calls
 * that object's own logic. The branches cover upsell "no thanks" and apply buttons, a size
 * continue step, day and color pickers, a switch row, journal template selection and opening the
 * photo editor. The dispatcher keeps only its two constructor values, so the caller must pair each
 * code with a target of the right type.
 */
package app.garlevel.clicks

import android.content.Intent
import android.graphics.PointF
import android.graphics.RectF
import android.view.View
import account.EnumLabelUtils
import app.binding2.TextSwitchViewBinding
import app.context.AppController
import app.core3.AppPreferences
import solnovik.McActivityRepository
import app.cart.drarino.DrariNoManager
import app.toggle.EventTracker
import app.ui3.AnalyticsHelper
import app.upsell4.ProductType
import app.upsell4.UpsellManager
import app.upsell5.UpsellCallbacks
import com.zalrolix.common.MDCart
import com.zalrolix.fplib.mode.WDPhoto
import com.zalrolix.fplib.workflow.edit.PhotoEditActivity
import com.zalrolix.fpuk.R
import com.zalrolix.screens.garlevel.MDPhotoEditHelper
import com.zalrolix.screens.garlevel.upsell.page.MDUpsellTemplateActivity
import com.zalrolix.screens.garlevel.upsell.product.TShirtFragment
import com.zalrolix.screens.garlevel.upsell.product.WallFrameFragment
import com.zalrolix.screens.garlevel.upsell.product.custommessage.priteren.PriteRenFragment
import com.zalrolix.screens.garlevel.upsell.product.custommessage.priteren.PriteRenTextOption
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.DynamicFragment
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.DynamicSizeFragment
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.formview.widget.DatePickerView
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.formview.widget.DayChangeListener
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.view.BottomSheetColorPicker
import com.zalrolix.screens.garlevel.upsell.product.journal.page.JournalViewPagerFragment
import com.zalrolix.screens.garlevel.upsell.product.drarino.model.DrariNoItem
import com.zalrolix.screens.garlevel.upsell.product.drarino.page.DrariNoFragment
import com.zalrolix.screens.garlevel.upsell.product.nordevio.page.NordeVioFragment
import com.zalrolix.views.quadavik.PCUPhotoView
import com.zalrolix.views.quadavik.QuadaVik
import app.template2.TemplateLayout
import java.util.Calendar
import java.util.HashMap

/**
 * A code paired with a target of another type throws ClassCastException on click, not at
 * construction.
 */
class ViewClickDispatcher(val target:Any,val action:Int):View.OnClickListener
{
    override fun onClick(v: View)
    {
        // Any code outside 0–9 falls to the else branch, which needs a NordeVioFragment target.
        when(action)
        {
            0->{
                (target as TShirtFragment).onNoThanksClicked()
            }
            1->{
                // Text that matches the localized "no thanks" string means the user is declining;
                // any other text applies the chosen option.
                val tfragment:WallFrameFragment = target as WallFrameFragment
                val noThanks:String =   tfragment.getString(R.string.TXT_NO_THANKS)
                if(EnumLabelUtils.textEquals(tfragment.noThanksText, noThanks))
                {

                    // With an item chosen, the host refreshes; with none, it is dismissed. Either
                    // call happens only if the host activity implements UpsellCallbacks; otherwise
                    // the click does nothing.
                    if(tfragment.currentItem!=null)
                    {
                            if(tfragment.getActivity() is UpsellCallbacks)
                            {
                                (tfragment.getActivity() as UpsellCallbacks).onRefresh()
                            }
                    }
                    else
                    {
                        if(tfragment.getActivity() is UpsellCallbacks)
                        {
                            (tfragment.getActivity() as UpsellCallbacks).onDismiss()
                        }
                    }

                }
                else
                {
                    tfragment.applySelection()
                }


            }
            2->{

                var fragment:PriteRenFragment = target as PriteRenFragment
                // The option passed to the callback is built only from zeros and empty strings.
                fragment.onOptionClick.invoke(PriteRenTextOption(0, "", "", 0))
            }
            4->{
                val fragment = target as DynamicSizeFragment
                // An invalid size is ignored without any feedback, so the user stays on this step.
                if(fragment.isSizeValid())
                {
                    fragment.onContinue()
                }
            }
            5->{
                val picker = target as DatePickerView
                val calendar = Calendar.getInstance()
                // The day is set to 1 before the year and month change. If today were the 31st and
                // February were chosen, the calendar would otherwise roll into March and report 31
                // days.
                calendar.set(Calendar.DAY_OF_MONTH, 1)
                // The shown year is used; the "don't know" entry or no year gives null and the
                // fixed fallback year.
                val year = picker.yearView.text.toString().toIntOrNull()
                calendar.set(Calendar.YEAR, year ?: 2024)
                // selectedMonth is 1-based and Calendar months are 0-based, so 2 becomes 1, which
                // is February. Null falls back to January.
                calendar.set(Calendar.MONTH, (picker.selectedMonth ?: 1) - 1)
                // For February 2023 this gives 28, so the list holds 28 days plus the leading
                // entry, 29 items in all.
                val maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
                val title = picker.resources.getString(R.string.TXT_DAY)
                val days = (1..maxDay).map { it.toString() }.toMutableList()
                // first entry lets the user leave the day unknown
                days.add(0, AppController.getInstance().appContext.getString(R.string.TXT_DONT_KNOW))
                // Because index 0 holds the unknown entry, day n sits at index n, and a null
                // selectedDay selects the unknown entry.
                picker.showPickerDialog(title, days.toTypedArray(), picker.selectedDay ?: 0, DayChangeListener(picker))
            }
            6->{
                val picker = target as BottomSheetColorPicker
                // The color goes out only when a callback is set, but the sheet closes either way.
                picker.colorCallback?.onColorPicked(picker.binding.colorPickerView.color)
                picker.dismiss()
            }
            7->{
                (target as TextSwitchViewBinding).switcher.performClick()

            }
            8->{
                val fragment = target as JournalViewPagerFragment
                // Any failure here leaves the selected journal item unchanged: no snap view, a
                // position outside templateKeys, or a host that isn't MDUpsellTemplateActivity.
                try
                {
                    val snapView = fragment.snapHelper.findSnapView(fragment.layoutManager)
                    // The snapped view is the page in view, and its data position indexes
                    // templateKeys. The !! throws NullPointerException, which the catch below
                    // handles.
                    val position = fragment.adapter.getDataPosition(fragment.pager.findContainingViewHolder(snapView!!))
                    (fragment.activity as MDUpsellTemplateActivity).templateId = fragment.templateKeys.get(position)
                    (fragment.activity as MDUpsellTemplateActivity).showTemplate(fragment.templateKeys.get(position))
                }
                catch (e: Exception)
                {
                    e.printStackTrace()
                }
            }
            9->{

                var fragment:DrariNoFragment = target as DrariNoFragment
                var eventData:MutableMap<String,String>?

                if(McActivityRepository.getInstance().isMcMode(UpsellManager.getInstance().upsellMode))
                {
                    eventData= HashMap()
                    eventData.put("screen_id","school_photos_designer")
                    eventData.put("activity_name", McActivityRepository.getInstance().getActivityName())
                    var event:String = "click_edit_mcproduct"
                    EventTracker.trackEventWithMap(event, HashMap(eventData), null)
                }

                // This event is logged on every edit click, whatever the mode.
                AnalyticsHelper.logEvent("GarleVel.Designer.EditPhoto.Displayed", AnalyticsHelper.buildCommonProperties());

                // If drariNoView, photoResult or the slot's view is null, !! throws here, and
                // nothing catches it.
                var pcuPhotoView:PCUPhotoView =   fragment.drariNoView!!.getPhotoView(fragment.photoResult!!.selectedSlot)!!
                var  viewParams: QuadaVik.SlotViewParams? =   pcuPhotoView.viewParams;
                // Without view params the editor is not opened and the click has no further
                // effect.
                if( viewParams!=null)
                {

                        var drariNoManager:DrariNoManager=DrariNoManager.getInstance()
                        var popSocketsItem:DrariNoItem = drariNoManager.getDefaultItem()
                        // The slot key for the "8x10" size finds a photo in the default item. That
                        // photo supplies both the slot name and the image meta sent to the editor.
                        var slotKey= TemplateLayout.slotIdForSize("8x10")
                        var topSocketSlot = popSocketsItem!!.findPhotoBySlot(slotKey)

                       var  currentItem =UpsellManager.getInstance().getCurrentCartItem()
                        var photoSlot =topSocketSlot.slot;
                        var wdPhoto = WDPhoto();
                        // With no current cart item, WDPhoto stays default-constructed, but the
                        // editor still opens.
                        if(currentItem!=null)
                        {
                            wdPhoto.photoKey =photoSlot;
                            wdPhoto.photoTitle = currentItem.itemId;
                            wdPhoto.thumbnailPath = currentItem.thumbnailPath;
                            wdPhoto.localPath = currentItem.preview;
                            wdPhoto.faces = currentItem.faces;
                            wdPhoto.face = currentItem.face;
                            wdPhoto.focusPoint =PointF(currentItem.faceX.toFloat(), currentItem.faceY.toFloat());

                            var imageMetaObject =  topSocketSlot.imageMeta
                            // The slot's image meta is converted into the edit info format that
                            // WDPhoto carries.
                            var fplibEditInfo =  MDPhotoEditHelper.convertEditInfo(imageMetaObject)
                            wdPhoto.imageMeta =fplibEditInfo;
                        }



                        var intent:Intent  = Intent(fragment.activity,PhotoEditActivity::class.java)
                        // The host view id and its size let the editor match the photo as it is
                        // shown.
                        intent.putExtra("hostview_id",pcuPhotoView.getId())

                        intent.putExtra("imageview_width", viewParams.width)
                        intent.putExtra("imageview_height", viewParams.height)
                        intent.putExtra("photo", wdPhoto)

                        intent.putExtra("slot_name", topSocketSlot.slot)

                        intent.putExtra("bleeding", RectF(0.0f, 0.0f, 0.0f, 0.0f))
                        intent.putExtra("showDoneMenu", true)
                        intent.putExtra("combineType", viewParams.extraData)
                        intent.putExtra("showRotate", false)
                        intent.putExtra("notReplacePhotoByEdit", true)

                        // The preference defaults to true and is cleared on first use, so the
                        // tutorial flag is sent only on the first launch.
                        if (AppPreferences.instance().getBoolean("show_photo_edit_tutorial", true)) {
                            intent.putExtra("showEditTutorial", true)
                            AppPreferences.instance().putBoolean("show_photo_edit_tutorial", false)
                        }
                        // Starting from the fragment sends the result back to the fragment's
                        // onActivityResult with this request code.
                        fragment.startActivityForResult(intent, 1001);


                }

            }
            else->{

                // Code 3 also reaches this branch, since it has no case of its own.
                val nordeVioFragment = target as NordeVioFragment
                val noThanks:String = nordeVioFragment.resources.getString(R.string.TXT_NO_THANKS)
                // Declining removes every NORDEVIO option from the cart; any other text applies
                // the current selection.
                if(EnumLabelUtils.textEquals(nordeVioFragment.noThanksText, noThanks))
                {
                    MDCart.getInstance().clearOptionsOfType(ProductType.NORDEVIO)
                }
                else
                {
                    nordeVioFragment.applySelection()
                }
            }
        }
    }
}
