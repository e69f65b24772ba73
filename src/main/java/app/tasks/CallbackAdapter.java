/*
 * One adapter object serves as an RxJava Consumer or Function or as any of several UI and dialog
 * callbacks. Each callback casts the stored owner and argument to the types it expects and acts on
 * them. The type code picks a branch only inside accept and onPhotoChanged; the other callbacks
 * ignore it. A caller must therefore build the adapter with an owner and argument that match the
 * interface it will be called through, or the casts throw ClassCastException.
 */
package app.tasks;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.alnoro.jallator.workflow.pages.shoppingcart.ShoppingCartFragment;
import com.alnoro.jallator.workflow.pages.shoppingcart.UpSellDialog;
import com.zalrolix.calendar.mode.IxriTra;
import com.zalrolix.common.MDResourceHelper;
import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.MDPhotoEditHelper;
import com.zalrolix.screens.garlevel.upsell.product.McRibDeluxe.BaseDesignDeluxeFragment;
import com.zalrolix.screens.garlevel.upsell.product.journal.model.JournalItem;
import com.zalrolix.screens.garlevel.upsell.product.journal.page.JournalFragment;
import com.zalrolix.views.PhotoMaskDialog;
import com.zalrolix.views.SizeAndCountPickerDialog;
import com.zalrolix.views.quadavik.PCUPhotoBindListener;
import com.zalrolix.views.quadavik.PCUPhotoView;
import com.zalrolix.views.quadavik.QuadaVik;

import app.upsell4.MDProductFactory;
import app.photoedit.PhotoLoadListener;
import app.upload.SelectedPhoto;
import app.imageloading2.ImageLoader;
import address.binding.EditAddressUsBinding;
import com.jallator.shippingaddress.entity.AutoCompleteAddress;
import shipping.form.presenter.SmartAddressPresenter;
import app.log.BackgroundExecutor;
import app.log.HashUtils;
import app.core3.AppState;
import text.MessageBuilder;
import norriro.NorriroManager;
import norriro.NorriroWorkflow;
import norriro.DownloadReportTask;

import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;

import java.util.List;

import org.json.JSONObject;

final public class CallbackAdapter implements Consumer ,
        UpSellDialog.UpSellCallback,
        PhotoMaskDialog.OnActionListener,
        MDResourceHelper.ImageLoadCallback,
        SizeAndCountPickerDialog.SelectionListener,
        PCUPhotoView.PhotoChangedListener ,
        Function
{
    public final Object owner;
    public final Object argument;
    /**
     * Branch selector: in accept, 2 means address suggestions and anything else means an upload
     * result; in onPhotoChanged, 9 means a QuadaVik owner and anything else means a
     * PCUPhotoBindListener owner.
     */
    public final int type;
    public CallbackAdapter(int type, Object owner , Object argument)
    {
        this.type = type;
        this.owner = owner;
        this.argument = argument;
    }
    /**
     * Sizes and places the dialog's photo frame from the upgrade slot's fractional geometry, then
     * loads the fragment's current photo into it.
     */
    @Override
    public final void onAction()
    {
        BaseDesignDeluxeFragment fragment = (BaseDesignDeluxeFragment)owner;
        MDProductFactory.Product.UpgradeSlot  slot = (MDProductFactory.Product.UpgradeSlot)argument;

        PhotoMaskDialog dialog = fragment.buyMoreDialog;
        // Both layouts must exist; otherwise nothing is shown or loaded.
        if (dialog.contentLayout != null && dialog.photoLayout != null) {
            dialog.photoLayout.setVisibility(View.VISIBLE);
            // Measured sizes are 0 before the content has been laid out, which would give a
            // zero-sized photo frame.
            final int contentW = dialog.contentLayout.getMeasuredWidth();
            final int contentH = dialog.contentLayout.getMeasuredHeight();
            // Slot values are fractions of the content size, for example contentW 1000 and
            // slotWidth 0.25 give photoW 250. Sizes round up with ceil while margins round to
            // nearest, so slotX 0.1 gives leftMargin 100.
            final int photoW = (int) Math.ceil(contentW * slot.slotWidth);
            final int photoH = (int) Math.ceil(contentH * slot.slotHeight);
            FrameLayout.LayoutParams childLayoutPara = new FrameLayout.LayoutParams(photoW,
                    photoH);
            childLayoutPara.leftMargin = Math.round(contentW * slot.slotX);
            childLayoutPara.topMargin = Math.round(contentH * slot.slotY);
            childLayoutPara.gravity = Gravity.TOP | Gravity.LEFT;
            dialog.photoLayout.setLayoutParams(childLayoutPara);
            // The listener gets the fragment, dialog and computed layout params so it can finish
            // the layout once the full-size image arrives.
            ImageLoader.getInstance().displayImageFull(dialog.photoView, null, new PhotoLoadListener(fragment, dialog,
                    childLayoutPara), null, fragment.currentPhoto.path);
        }

    }
    /**
     * Delivers an async result to the owner: either address suggestions for one of two address
     * fields, or a photo-upload response.
     */
    @Override
    public final void accept(Object value)
    {

        switch (type)
        {

            case 2: {
                SmartAddressPresenter presenter = (SmartAddressPresenter)owner;
                View actionSource = (View)argument;
                List<AutoCompleteAddress> result = (List<AutoCompleteAddress>)value;
                // A null or empty suggestion list leaves both adapters unchanged.
                if(result != null && result.size() > 0) {
                    // The tag of the view that started the lookup decides which field receives the
                    // suggestions; any other tag drops them.
                    if ("SmartStreetAutoCompleteTextView".equals(actionSource.getTag())) {
                        presenter.binding.address1.setAdapterData(result);
                    } else if ("SmartAddress2AutoCompleteTextView".equals(actionSource.getTag())) {
                        presenter.binding.address2.setAdapterData(result);
                    }
                }
            break;
            }
            default: {
                SelectedPhoto selectedPhoto = (SelectedPhoto)owner;
                IxriTra book = (IxriTra)argument;

                JSONObject info = (JSONObject)value;
                if (info != null) {
                    // A missing "result" key counts as failure, so nothing is copied unless the
                    // server reports success.
                    boolean result = info.optBoolean("result", false);
                    if (result) {
                        // optString returns an empty string for a missing key, so a successful
                        // reply without datetime or guid stores empty values.
                        selectedPhoto.setUploadedTime(info.optString("datetime"));
                        selectedPhoto.guid = info.optString("guid");
                        // The book's preview guid is kept equal to the uploaded photo's guid.
                        book.previewGuid = selectedPhoto.guid;
                    }
                }
            break;
            }
        }

    }
    /**
     * Starts fetching a processed photo for the workflow request and returns the local cache path
     * at once, before any download finishes. It returns an empty string when the server path or
     * the hash is empty.
     */
    @Override
    public final Object apply(Object value)
    {
        NorriroWorkflow.WorkflowRequest request  = (NorriroWorkflow.WorkflowRequest)owner;
        NorriroWorkflow.WorkflowCallback callback  = (NorriroWorkflow.WorkflowCallback)argument;
        String desFilePath = (String)value;
        if (callback != null) {
            // onStart fires before the path is checked, so the callback sees a start even when the
            // method then fails with an empty string.
            callback.onStart();
        }

        long time = System.currentTimeMillis();
        if (!TextUtils.isEmpty(desFilePath)) {
            // Must run before buildParamsKey below, which reads the request back from the manager
            // singleton.
            NorriroManager.getInstance().request = request;

            NorriroManager manager = NorriroManager.getInstance();
            String fileKey = request.photo.path;
            NorriroManager.ReportListener listener = new NorriroManager.ReportListener(time, request, callback);
            String localFilePath = null;
            String paramsKey = manager.request.buildParamsKey();
            // The cache key hashes the photo path concatenated with the parameter key, so the same
            // photo with the same parameters reuses one cached file.
            String md5 = HashUtils.getStringHash(
                    MessageBuilder.builderOf(fileKey).append(paramsKey).toString());
            if (md5 != null && md5.length() > 0 && desFilePath != null && desFilePath.length() > 0) {
                localFilePath = NorriroManager.getCachedFilePath(md5);
                // If there is no cached file, download to that path in the background; otherwise
                // post a task that reports the existing file.
                if (!MessageBuilder.fileExists(localFilePath)) {
                    try {
                        BackgroundExecutor.execute(manager.new DownloadTask(localFilePath,
                                desFilePath, listener));
                    } catch (Exception e) {
                        // A scheduling failure is only printed, and the cache path is still
                        // returned.
                        e.printStackTrace();
                    }
                } else {
                    DownloadReportTask task = new DownloadReportTask(localFilePath, time, request,
                            callback);

                    AppState.getApplication().postBackground(task);
                }
                return localFilePath;
            }
        }

        // Failed
        return "";
    }
    /**
     * Handles the upsell answer: yes clears the pending flag and checks the box; no unchecks it
     * and refreshes the cart.
     */
    @Override
    public final void onAnswer(boolean saveFirst)
    {
        ShoppingCartFragment fragment = (ShoppingCartFragment)owner;
        CompoundButton checkBox = (CompoundButton)argument;
        if (saveFirst) {
            fragment.upsellPending = false;
            checkBox.setChecked(true);

        } else {
            checkBox.setChecked(false);
            fragment.refreshCart();
        }
    }
    /**
     * Reacts to a photo edit in one slot by notifying the view's listener and, in the default
     * branch, by first updating slots linked to it.
     */
    @Override
    public final void onPhotoChanged(MDPhotoEditHelper photoEditHelper)
    {
        switch (type){
            case 9: {
                QuadaVik view = (QuadaVik)owner;
                String slotId = (String)argument;
                QuadaVik.QuadaVikListener listener = view.listener;
                if (listener != null) {
                    listener.onPhotoSlotEdit(view, slotId, photoEditHelper);
                }
            break;
            }
            // Copies the edit to every slot linked to the edited one, then notifies the listener.
            default: {
                PCUPhotoBindListener bindListener = (PCUPhotoBindListener)owner;
                String slotId = (String)argument;
                for (String photoSlotId : bindListener.view.photoSlotIds) {
                    final QuadaVik.SlotViewParams slotViewParam = bindListener.view.viewParamsMap.get(photoSlotId);
                    // A slot follows the edited slot only when its linked id matches and the user
                    // has not set that slot's photo; user-set slots keep their own image meta.
                    if (!TextUtils.isEmpty(slotViewParam.linkedSlotId) && TextUtils.equals(slotId, slotViewParam.linkedSlotId) && !slotViewParam.userSet) {
                        // Each linked slot gets the relative meta of the edited photo and is
                        // redrawn.
                        slotViewParam.imageMeta = photoEditHelper.computeRelativeMeta();
                        final PCUPhotoView view = bindListener.view.photoViews.get(photoSlotId);
                        if (view != null) {
                            view.updateImage(slotViewParam, false, null);
                        }
                    }
                }
                // The listener is told only after all linked slots are updated, so it sees the
                // final state.
                QuadaVik.QuadaVikListener listener = bindListener.view.listener;
                if (listener != null) {
                    listener.onPhotoSlotEdit(bindListener.view, slotId, photoEditHelper);
                }
            }
        }

    }

    /**
     * The size argument is ignored; only the count is shown and stored on the journal item.
     */
    @Override
    final public void onCountAndSizeSelected(int number,String size)
    {
        final JournalFragment journalFragment 	= (JournalFragment)owner;
        final JournalItem j = (JournalItem)argument;
        journalFragment.quantityValue.setText(String.valueOf(number));
        // The plural label is used only above 1, so counts of 0 and 1 both use the singular.
        if (number > 1) {
            journalFragment.quantityLabel.setText(R.string.TXT_JOURNALS);
        } else {
            journalFragment.quantityLabel.setText(R.string.TXT_JOURNAL);
        }
        j.quantity = number;
    }

    /**
     * Only a non-null bitmap shows the container and hides the spinner; on failure the progress
     * bar stays visible.
     */
    @Override
    final public void onImageResult(String imageUri, View view, Bitmap img)
    {
        ViewGroup parent = (ViewGroup)owner;
        ProgressBar progressBar = (ProgressBar)argument;
        if (img != null) {
            parent.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }

}
