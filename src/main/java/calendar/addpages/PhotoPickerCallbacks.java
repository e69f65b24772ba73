/*
 * Connects the photo picker to the calendar add-pages dialog and to the current book held by
 * BookManager. Selecting a photo adds it to the book, starts its upload and records its item id in
 * the dialog's selectedPaths; unselecting and cancelling undo that and cancel the upload tasks.
 * photoWillSelect enforces the dialog's defaultQuantity limit and a file size limit before a photo
 * can be added. The preview lists report photos already in the book's cart items, and most other
 * picker hooks are empty or return fixed values.
 */
package calendar.addpages;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import app.context.SkipPickerListener;
import app.resources.CurrencyFormatter;
import app.core3.AppState;
import app.calendar2.CartPhotoItem;
import app.upload.ImageUploadManager;

import com.zalrolix.calendar.mode.IxriTra;
import com.zalrolix.calendar.mode.BookManager;
import com.zalrolix.calendar.workflow.pages.bottomsheet.CALAddPagesDialog;
import com.zalrolix.fplib.facedetection.WDFaceResult;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoPicker;
import com.zalrolix.fplib.workflow.selectphoto.common.Album;
import com.zalrolix.fplib.workflow.selectphoto.common.CustomParams;
import com.zalrolix.fplib.workflow.selectphoto.common.Photo;
import com.zalrolix.fplib.workflow.selectphoto.common.Source;
import com.zalrolix.fplib.workflow.selectphoto.common.UniquePhotoId;
import com.zalrolix.fplib.workflow.selectphoto.dropbox.DropboxThumbnailCacher;
import com.zalrolix.fpuk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public final class PhotoPickerCallbacks implements SkipPickerListener {
    public final CALAddPagesDialog dialog;

    public PhotoPickerCallbacks(CALAddPagesDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final boolean enterMultiTilesWorkflow() {
        return false;
    }

    @Override
    public final ArrayList<String> getPreviewList() {
        // Keeps the first occurrence of each non-empty photoId in cart order; contains is a linear
        // scan, so large carts cost quadratic time.
        ArrayList<String> arrayList = new ArrayList<>();
        ArrayList<CartPhotoItem> cartItems = BookManager.getInstance().currentBook.collectCartItems();
        for (int i = 0; i < cartItems.size(); i++) {
            String path = cartItems.get(i).photoId;
            if (!TextUtils.isEmpty(path) && !arrayList.contains(path)) {
                arrayList.add(path);
            }
        }
        return arrayList;
    }

    @Override
    public final ArrayList<UniquePhotoId> getPreviewPhotoIdList() {
        ArrayList<UniquePhotoId> arrayList = new ArrayList<>();
        ArrayList<CartPhotoItem> cartItems = BookManager.getInstance().currentBook.collectCartItems();
        for (int i = 0; i < cartItems.size(); i++) {
            UniquePhotoId photoId = cartItems.get(i).getUniquePhotoId();
            // Same de-duplication as getPreviewList, but by UniquePhotoId, relying on its equals
            // for the contains check.
            if (!photoId.isEmpty() && !arrayList.contains(photoId)) {
                arrayList.add(photoId);
            }
        }
        return arrayList;
    }

    /**
     * These picker hooks do nothing here, and the title and message getters return null.
     */
    @Override
    public final void showSaveOrderDialog(Activity activity) {
    }

    @Override
    public final String getSelectPhotoTitle(SelectPhotoPicker.PickerMode mode, int tabIndex) {
        return null;
    }

    @Override
    public final HashMap<String, String> getDialogMessages() {
        return null;
    }

    @Override
    public final void LaunchLoginViewWithinFlowEvent(Activity activity, Source source) {
    }

    @Override
    public final void ProcessingNextOperation(Fragment fragment) {
    }

    @Override
    public final void photoSelected(String itemId, Photo photo, Album album, WDFaceResult result, boolean isMultiPhoto) {
        // The book adds the photo and starts its upload; only a non-empty item id is tracked, so
        // selectedPaths counts the photos that photoWillSelect limits.
        CartPhotoItem addPhotoAndUpload = BookManager.getInstance().currentBook.addPhotoAndUpload(photo, itemId);
        if (!TextUtils.isEmpty(addPhotoAndUpload.itemId)) {
            this.dialog.selectedPaths.add(addPhotoAndUpload.itemId);
        }
    }

    @Override
    public final void photoUnselected(Photo photo) {
        CartPhotoItem item = BookManager.getInstance().currentBook.findItemByPhotoId(photo.id);
        if (item != null) {
            // The id leaves selectedPaths first, so the selection limit frees a slot even when the
            // page is only marked as removed.
            this.dialog.selectedPaths.remove(item.itemId);
            String itemId = item.itemId;
            // Items that are already part of the book are only marked as removed
            boolean existing = false;
            if (!TextUtils.isEmpty(itemId)) {
                IxriTra book = BookManager.getInstance().currentBook;
                if (book != null) {
                    for (Object entry : book.collectCartItems()) {
                        if (((CartPhotoItem) entry).itemId.equalsIgnoreCase(itemId)) {
                            existing = true;
                            break;
                        }
                    }
                }
            }
            // removedPaths only records the id here, while a photo not found among the cart items
            // is taken off the pages at once.
            if (existing) {
                this.dialog.removedPaths.add(item.itemId);
            } else {
                BookManager.getInstance().currentBook.removePhotoFromPages(item);
            }
            // The upload is cancelled on both branches, keyed by the item's cart item key.
            ImageUploadManager.cancelTask(AppState.getApplication(), item.toCalendarItem().getCartItemKey());
        }
    }

    @Override
    public final SelectPhotoPicker.PhotoWillSelectReturnType photoWillSelect(Photo photo, CustomParams customParams) {
        // The count check comes before the size check and uses equality: with defaultQuantity 3
        // and three selected ids, the picker shows the maximum-page message formatted with 3.
        if (BookManager.getInstance().currentBook != null && this.dialog.selectedPaths.size() == this.dialog.defaultQuantity) {
            SelectPhotoPicker.PhotoWillSelectReturnType photoWillSelectReturnType = SelectPhotoPicker.PhotoWillSelectReturnType.CANNOT_SELECT_DIALOG;
            photoWillSelectReturnType.setDialog(null, String.format(CurrencyFormatter.getString(R.string.cal_CAL_MAXIMUN_PAGE_MSG), Integer.valueOf(this.dialog.defaultQuantity)));
            return photoWillSelectReturnType;
        }
        // A size string above 52428800 is rejected with the too-large dialog; an empty size skips
        // the check, and a non-numeric one throws NumberFormatException from Long.valueOf.
        if (!TextUtils.isEmpty(photo.size) && Long.valueOf(photo.size).longValue() > 52428800) {
            SelectPhotoPicker.PhotoWillSelectReturnType photoWillSelectReturnType = SelectPhotoPicker.PhotoWillSelectReturnType.CANNOT_SELECT_DIALOG;
            String string = CurrencyFormatter.getString(R.string.cal_TXT_FILE_TOO_LARGE_INFO);
            photoWillSelectReturnType.setDialog(CurrencyFormatter.getString(R.string.cal_TXT_FILE_TOO_LARGE_TITLE), string);
            return photoWillSelectReturnType;
        }
        return SelectPhotoPicker.PhotoWillSelectReturnType.CAN_SELECT;
    }

    @Override
    public final void skipClick() {
        if (!this.dialog.selectionPending) {
            int mode = this.dialog.mode;
            new ArrayList<>();
            new ArrayList<>();
            throw null;
        }
        this.dialog.selectionPending = true;
    }

    @Override
    public final void pickerCancelled() {
        if (this.dialog.selectedPaths == null || this.dialog.selectedPaths.isEmpty()) {
            return;
        }
        IxriTra ixriTra = BookManager.getInstance().currentBook;
        Iterator<String> it = this.dialog.selectedPaths.iterator();
        while (it.hasNext()) {
            String itemId = it.next();
            // Cancelling keeps pages named in existingPages and removes every other selected id
            // from the book and from its upload queue.
            if (!this.dialog.existingPages.contains(itemId)) {
                CartPhotoItem item = ixriTra.findItemByPhotoId(itemId);
                // Drop the first photo item with this id from the current book
                IxriTra currentBook = BookManager.getInstance().currentBook;
                if (currentBook.cartItems != null) {
                    for (int i = 0; i < currentBook.cartItems.size(); i++) {
                        CartPhotoItem candidate = null;
                        try {
                            candidate = currentBook.cartItems.get(i);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (candidate != null) {
                            String candidateId = candidate.itemId;
                            if (candidateId != null && candidateId.equals(itemId)) {
                                currentBook.cartItems.remove(candidate);
                                // Only the first matching cart item is removed, and the break ends
                                // the index loop right after the list changes, so no shifted index
                                // is visited.
                                break;
                            }
                        }
                    }
                }
                ImageUploadManager.cancelTask(AppState.getApplication(), item.toCalendarItem().getCartItemKey());
            }
        }
        // Clearing only after the loop means the iterator above never sees the set change.
        this.dialog.selectedPaths.clear();
    }

    @Override
    public final void pickerDismissed(Context context) {
        // Shuts down the Dropbox thumbnail cacher and dismisses the dialog whether or not photos
        // were selected.
        DropboxThumbnailCacher.sharedController().ShutDown();
        if (this.dialog.selectedPaths.isEmpty()) {
            this.dialog.dismiss();
        } else {
            this.dialog.dismiss();
        }
    }

    @Override
    public final SelectPhotoPicker.PhotoWillSelectReturnType pickerWillDismissed() {
        // Dismissal is never blocked.
        return SelectPhotoPicker.PhotoWillSelectReturnType.CAN_SELECT;
    }
}
