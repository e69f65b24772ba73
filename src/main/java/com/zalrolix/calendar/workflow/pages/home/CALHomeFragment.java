/*
 * Home screen of the calendar flow: it shows a start area, a continue-book row, a banner and a
 * cart badge, and it starts photo picking for a calendar book. doStartSelectPhoto makes sure
 * BookManager has a current book, creating one and inserting a database row if needed. It then
 * opens SelectPhotoPicker with an anonymous listener that adds or removes cart photos and upload
 * tasks, enforces page limits and upgrade prompts, and on dismissal marks the book row and opens
 * the design activity. onCreateView binds the views and registers the badge receiver, onResume
 * registers the banner receiver and refreshes the cart and buttons, and onPause and onDestroy
 * unregister them. The static fields premadeBooks, sharedConfig, cartVisible and
 * photoPickerListener are shared by every instance.
 */
package com.zalrolix.calendar.workflow.pages.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.ui2.UiRunnable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.calendar.AccountInfo;
import app.calendar.CalendarConfig;
import app.calendar.CalendarSku;
import app.calendar2.CartPhotoItem;
import com.zalrolix.calendar.workflow.pages.changelayout.TemplatePhotoSource;
import app.config.LogUtil;
import app.config.PreferencesManager;
import app.config.PromoWebDialog;
import app.context.AppController;
import app.core3.AppState;
import app.calendar3.CalendarDialogClickListener;
import app.callbacks.DispatchRunnable;
import app.display.ScreenUtils;
import app.events.GalleryPageStateCleaner;
import com.alnoro.jallator.workflow.pages.shoppingcart.ShoppingCartActivity;
import app.log.Logger;
import app.network.ApiClient;
import app.resources.CurrencyFormatter;
import app.resources.NoOpJsonCallbackTwo;
import app.dispatch2.TaskRunnable3;
import app.upload.ImageUploadManager;

import com.alnoro.wrenda.commonlibrary.view.LiveText;
import com.zalrolix.calendar.mode.CALBookSettings;
import com.zalrolix.calendar.mode.CALPBCart;
import com.zalrolix.calendar.mode.CALPage;
import com.zalrolix.calendar.mode.CALStartDate;
import com.zalrolix.calendar.mode.IxriTra;
import com.zalrolix.calendar.mode.IxriTraDatabaseManager;
import com.zalrolix.calendar.mode.BookManager;
import com.zalrolix.calendar.workflow.pages.designphotobook.CALDesignIxriTraActivity;
import com.zalrolix.calendar.workflow.pages.designphotobook.CALDeskRootView;
import com.zalrolix.fplib.facedetection.WDFaceResult;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoMainFragment;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoPicker;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoPicker.PhotoWillSelectReturnType;
import com.zalrolix.fplib.workflow.selectphoto.common.Album;
import com.zalrolix.fplib.workflow.selectphoto.common.BaseGalleryProvider;
import com.zalrolix.fplib.workflow.selectphoto.common.BorderImageView;
import com.zalrolix.fplib.workflow.selectphoto.common.CustomParams;
import com.zalrolix.fplib.workflow.selectphoto.common.Photo;
import com.zalrolix.fplib.workflow.selectphoto.common.Source;
import com.zalrolix.fplib.workflow.selectphoto.common.UniquePhotoId;
import com.zalrolix.fplib.workflow.selectphoto.dropbox.DropboxThumbnailCacher;
import com.zalrolix.fplib.workflow.selectphoto.v2.SelectPhotoV2;
import com.zalrolix.fpuk.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"ClickableViewAccessibility", "NewApi"})
public class CALHomeFragment extends CALBaseHomeFragment {

    /**
     * The calendar's photo picker listener. The runnables it posts (UiRunnable, DispatchRunnable,
     * TaskRunnable3) build their dialogs once, keep them here and reach the picker through
     * selectPhotoInterface.
     */
    public abstract static class PhotoPickerListener implements SelectPhotoPicker.SelectPhotoPickerListener {
        /**
         * Set by bindSelectPhoto; photoWillSelect uses it to reach the picker fragment's activity
         * for price text, and to decide whether to post TaskRunnable3.
         */
        public SelectPhotoMainFragment.CALSelectPhotoInterface selectPhotoInterface;
        public androidx.appcompat.app.AlertDialog upgradeDialog;
        /** The page-limit message dialog that TaskRunnable3 builds once and reuses. */
        public androidx.appcompat.app.AlertDialog dialog;
    }
    // Assigned at the end of doStartSelectPhoto from
    // SelectPhotoPicker.getSelectPhotoPickerListener(), after the picker has been shown.
    public static SelectPhotoPicker.SelectPhotoPickerListener photoPickerListener;
    // When false, onResume hides the cart container, unless the host is CALDesignIxriTraActivity,
    // which hides it anyway.
    public static boolean cartVisible = true;
    // Set in onCreateView and cleared in onDestroy; while it is null, updateViewSize logs and
    // returns without resizing.
    public FragmentActivity hostActivity;

    // for cart
    public FrameLayout cartContainer;
    public TextView cartNumberView;
    public ImageView cartHomeIcon;

    // debug log
    public RelativeLayout debugLogLayout;
    public TextView debugLogView;

    // Shown or hidden by refreshHomeBanner, depending on whether the "homeBanner" preference holds
    // parseable JSON.
    public LiveText homeBannerView;

    // current book
    public FrameLayout continuePrebookLayout;
    public LinearLayout startInfoLayout;
    public TextView continueTipView;
    public TextView padContinueTipView;
    public TextView getStartDescView;
    public View dividerView;

    public LinearLayout getStartedLayout;

    public ImageView newImage;
    public static PromoWebDialog sharedConfig;
    public static ProgressDialog progressDialog = null;
    // Shared across instances; when non-empty, updateHomeButtons shows the continue row for a
    // logged-in user even with no visible books, and the tip switches to its premade-book variant.
    public static ArrayList<BookManager.BookRef> premadeBooks = new ArrayList<BookManager.BookRef>();

    // Recomputed in onCreateView and onConfigurationChanged; updateMyBooksTip and updateViewSize
    // read it to choose text sizes and row heights.
    public boolean isLandscape = ScreenUtils.isScreenLandscape(getActivity());

    // The steps run in a fixed order: clear the gallery state, ensure a current book, reset the
    // picker updater, choose the base and upgrade SKUs, then show the picker. sku must be
    // non-null, because its monthCount and skuKey are read.
    public static void doStartSelectPhoto(final FragmentActivity activity,
                                          Source source,
                                          final CalendarSku sku,
                                          CALStartDate startDate,
                                          final JSONObject spiData,
                                          final JSONObject skuProps) {
        // Only one of the two gallery-state stores is cleared, chosen by whether select-photo V2
        // is enabled.
        if (SelectPhotoV2.INSTANCE.isEnableSelectPhotoV2()) {
            // Clear the cached gallery state
            GalleryPageStateCleaner.clear();
        } else {
            // remove Last opened album Specifications and all other album specifications
            BaseGalleryProvider.removeLastAlbumFromPersitData();

            BaseGalleryProvider._removeAllRootAlbums();
            BaseGalleryProvider._removeAllSelectedAlbums();
        }

        // Create a new IxriTra if there is none
        IxriTra currentBook = BookManager.getInstance().currentBook;
        // With no current book, the most recently modified matching row is loaded first, and then
        // a fresh book is built and made current.
        if (currentBook == null) {
            BookManager manager = BookManager.getInstance();
            IxriTra.IxriTraType bookType = CALBookSettings.getCurrentBookType();
            IxriTraDatabaseManager dbManager = IxriTraDatabaseManager.getInstance(CALBookSettings.getCurrentBookType());
            // Selects rows with hide "0" and type "3", newest last_modify_time first; column 1 of
            // the row is taken as the book uuid.
            Cursor cursor = dbManager.queryIxriTra("hide = ? AND type = ? ", "last_modify_time DESC ", new String[]{"0", "3"});
            if (cursor != null) {
                try {
                    // The break after the first row means at most one book, the newest match, is
                    // passed to loadBook.
                    while (cursor.moveToNext()) {
                        String createTime = cursor.getString(0);
                        String bookUuid = cursor.getString(1);
                        manager.loadBook(bookUuid);
                        break;
                    }
                } finally {
                    // Closing in finally releases the cursor even when loadBook throws.
                    cursor.close();
                }
            }
            // The new book is built from the passed sku, start date, SPI data and SKU properties,
            // then made current through setCurrentBook.
            currentBook = new IxriTra(bookType, sku, startDate, spiData, skuProps);

            manager.setCurrentBook(currentBook);
            currentBook.locale = CurrencyFormatter.getLocaleString();
            // The row stores the uuid of the book just made current, create and modify times in
            // epoch milliseconds, and type 3. pickerDismissed later changes this row's type to 0,
            // matching on uuid.
            ContentValues values = new ContentValues();
            values.put("version", "1.6");
            values.put("uuid", manager.currentBook.bookUuid);
            values.put("create_time", new Date().getTime());
            values.put("last_modify_time", new Date().getTime());
            values.put("type", 3);

            // ValreBex books get no database row at this point.
            if (bookType != IxriTra.IxriTraType.ValreBex) {
                IxriTraDatabaseManager.getInstance(bookType).dbHelper.getWritableDatabase().insert(
                        "ixritra", null, values);
            }

        } else {
            // update the existing book with the new sku, start date and spi data
            currentBook.changeProductOption(sku);
            currentBook.setStartDate(startDate);
            currentBook.spiData = spiData;
        }

        // reset the internal updater when the picker is not shown
        if (!SelectPhotoPicker.isShown()) {
            // The internal updater is cleared only when no picker is currently on screen.
            SelectPhotoMainFragment.setInternalSelectPhotoUpdater(null);
        }

        // Start the photo selection process
        List<CalendarSku> skus = CalendarConfig.getSkus();
        final CalendarSku mSku;
        final CalendarSku mUpgradeSku;
        if (skus != null && skus.size() > 0) {
            mSku = skus.get(0);
            mUpgradeSku = skus.size() > 1 ? skus.get(1) : null;
        } else {
            mSku = null;
            mUpgradeSku = null;             // do not support upgrade
        }

        // Upgrade behaviour applies only when the requested sku has the same month count as the
        // base SKU. For example, a 12-month request with a 12-month base enables it, and an
        // 18-month request does not.
        final boolean mIsEnableUpgrade = mSku != null && sku.monthCount == mSku.monthCount;
        AppController.getInstance().pickerCallback = new TemplatePhotoSource(null);

        // The picker is keyed with the base SKU's key when SKUs are configured, otherwise with the
        // requested sku's key.
        SelectPhotoPicker.show(activity,
                false,
                false,
                source,
                null,
                true,
                mSku != null ? mSku.skuKey : sku.skuKey,
                new PhotoPickerListener() {
                    public Fragment firstFragment;
                    public Fragment secondFragment;

                    @Override
                    public void ProcessingNextOperation(Fragment viewController) {

                    }

                    @Override
                    public boolean enterMultiTilesWorkflow() {
                        return false;
                    }

                    @Override
                    public HashMap<String, String> getDialogMessages() {
                        return null;
                    }

                    @Override
                    public void showSaveOrderDialog(Activity activity) {

                    }

                    @Override
                    public void bindSelectPhoto(SelectPhotoMainFragment.CALSelectPhotoInterface selectPhotoInterface) {
                        this.selectPhotoInterface = selectPhotoInterface;
                    }

                    @Override
                    public void LaunchLoginViewWithinFlowEvent(Activity activity, Source source) {

                    }

                    // Collects the distinct, non-empty photo ids of the current book's usable cart
                    // items, in cart order; it returns an empty list when there is no current
                    // book.
                    @Override
                    public ArrayList<String> getPreviewList() {
                        ArrayList<String> photoIdList = new ArrayList<String>();
                        IxriTra currentBook = BookManager.getInstance().currentBook;
                        if (currentBook != null) {
                            List<CartPhotoItem> allSelectPhoto = currentBook.getUsableCartItems();
                            for (int i = 0; i < allSelectPhoto.size(); i++) {
                                CartPhotoItem cartPhotoItem = allSelectPhoto.get(i);
                                Source cartPhotoSource = cartPhotoItem.getSource();
                                String photoId = cartPhotoItem.photoId;
                                if (!TextUtils.isEmpty(photoId) && !photoIdList.contains(photoId)) {
                                    photoIdList.add(photoId);
                                }
                            }
                        }
                        return photoIdList;
                    }

                    // Same walk as getPreviewList, but over UniquePhotoId values; duplicates are
                    // detected through UniquePhotoId.equals via List.contains.
                    @Override
                    public ArrayList<UniquePhotoId> getPreviewPhotoIdList() {
                        ArrayList<UniquePhotoId> photoIdList = new ArrayList<>();
                        IxriTra currentBook = BookManager.getInstance().currentBook;
                        if (currentBook != null) {
                            List<CartPhotoItem> allSelectPhoto = currentBook.getUsableCartItems();
                            for (int i = 0; i < allSelectPhoto.size(); i++) {
                                CartPhotoItem cartPhotoItem = allSelectPhoto.get(i);
                                UniquePhotoId uniquePhotoId = cartPhotoItem.getUniquePhotoId();

                                if (!uniquePhotoId.isEmpty() && !photoIdList.contains(uniquePhotoId)) {
                                    photoIdList.add(uniquePhotoId);
                                }
                            }
                        }
                        return photoIdList;
                    }

                    // Adds the photo to the current book's cart and queues its upload. When an
                    // upgrade SKU exists and both the usable item count and the content page count
                    // equal the base month count, a UiRunnable is posted. For example, with a
                    // 12-month base, the 12th photo in a 12-page book triggers it.
                    @Override
                    public void photoSelected(String photoId, Photo photo, Album album, WDFaceResult aFace, boolean manuallyAdded) {
                        IxriTra currentBook = BookManager.getInstance().currentBook;
                        if (currentBook == null) {
                            return;
                        }

                        currentBook = BookManager.getInstance().currentBook;

                        // add photo into cart
                        CartPhotoItem cartItem = currentBook.addPhotoItem(photoId, photo, currentBook.generated);
                        // add photo upload task
                        Application application = AppState.getApplication();
                        ImageUploadManager.addTask(application, cartItem.toCalendarItem());

                        if (mUpgradeSku != null &&
                                currentBook.getUsableCartItems().size() == mSku.monthCount &&
                                currentBook.getContentPageCount() == mSku.monthCount) {
                            AppController.getInstance().postRunnable(
                                    new UiRunnable(this,
                                            mUpgradeSku,
                                            mSku,
                                            currentBook,
                                            manuallyAdded));
                        }

                    }

                    // Removes the deselected photo from the book's pages and cancels its upload by
                    // cart item key; nothing happens when the photo is not in the current book.
                    @Override
                    public void photoUnselected(Photo aPhoto) {
                        IxriTra currentBook = BookManager.getInstance().currentBook;
                        if (currentBook != null) {
                            CartPhotoItem cartItem = currentBook.findItemByPhotoId(aPhoto.id);
                            if (cartItem != null) {
                                // Remove from ixritra when the user deselects the photo
                                currentBook.removePhotoFromPages(cartItem);

                                Application application = AppState.getApplication();
                                ImageUploadManager.cancelTask(application, cartItem.toCalendarItem().getCartItemKey());
                            }
                        }
                    }

                    // Checks run in this order: the upgrade threshold, then the full-book limit,
                    // then the file size; only a photo passing all three gets CAN_SELECT.
                    @Override
                    public PhotoWillSelectReturnType photoWillSelect(Photo photo, CustomParams customParams) {
                        IxriTra currentBook = BookManager.getInstance().currentBook;
                        if (mUpgradeSku != null &&
                                currentBook != null &&
                                currentBook.getUsableCartItems().size() == mSku.monthCount &&
                                currentBook.getContentPageCount() == mSku.monthCount) {

                            // A click at the threshold asks for confirmation with the upgrade
                            // price difference. For example, a base price of 10.00 and an upgrade
                            // price of 15.00 show 5.00, while a difference of 0.001 or less shows
                            // the free text. The OK listener applies the upgrade SKU to the book.
                            if (customParams.isFromClick()) {
                                final PhotoWillSelectReturnType right = PhotoWillSelectReturnType.ASK_CONFIRM_SELECT;
                                float diffAmount = mUpgradeSku.price - mSku.price;

                                final String msg = String.format(
                                        CurrencyFormatter.getString(R.string.cal_TXT_ALERT_UPGRADE),
                                        mUpgradeSku.monthCount,
                                        getPriceText(selectPhotoInterface.getFragment().requireActivity(), diffAmount));
                                right.setDialog(null, msg);
                                right.noClickToNext = false;
                                right.okListener = new CalendarDialogClickListener(currentBook, mUpgradeSku);

                                return right;
                            } else {
                                // A selection that is not a click posts DispatchRunnable with code
                                // 3 and rejects the photo outright.
                                AppController.getInstance().postRunnable(
                                        new DispatchRunnable(3,
                                                this,
                                                mUpgradeSku,
                                                mSku,
                                                currentBook));

                                return PhotoWillSelectReturnType.CANNOT_SELECT;
                            }
                        }

                        if (currentBook != null) {
                            List<CartPhotoItem> cartItems = currentBook.getUsableCartItems();
                            // The book is full once usable items reach the content page count. For
                            // example, with 12 pages and 12 items the 13th photo gets
                            // CANNOT_SELECT_DIALOG with a message formatted with 12.
                            if (currentBook.getUsableCartItems().size() >= currentBook.getContentPageCount()) {
                                // Flags set here remain on this shared constant; the file-size
                                // branch below resets them before returning it.
                                final PhotoWillSelectReturnType right = PhotoWillSelectReturnType.CANNOT_SELECT_DIALOG;

                                final String msg = String.format(CurrencyFormatter.getString(R.string.cal_CAL_MAXIMUN_PAGE_MSG), currentBook.getContentPageCount());
                                right.setDialog(null, msg);
                                right.interceptByApp = true;
                                right.interruptSelectAll = true;

                                // TaskRunnable3 is posted only after bindSelectPhoto has supplied
                                // the picker interface.
                                if (selectPhotoInterface != null) {
                                    AppController.getInstance().postRunnable(
                                            new TaskRunnable3(21,
                                                    this,
                                                    msg));
                                }

                                // NO_CHANGES leaves the photo's border state as it was in the
                                // picker grid.
                                right.selectStatus = BorderImageView.BORDER_IMAGE_STATUS.NO_CHANGES;
                                return right;
                            }
                        }

                        // Photos with an empty size skip this check; otherwise a parsed size above
                        // 52428800 is rejected with the too-large title and message.
                        if (!TextUtils.isEmpty(photo.size) && Long.valueOf(photo.size) > 52428800L) {
                            final PhotoWillSelectReturnType right = PhotoWillSelectReturnType.CANNOT_SELECT_DIALOG;
                            right.reset();

                            final String msg = CurrencyFormatter.getString(R.string.cal_TXT_FILE_TOO_LARGE_INFO);
                            right.setDialog(CurrencyFormatter.getString(R.string.cal_TXT_FILE_TOO_LARGE_TITLE), msg);
                            return right;
                        }

                        return PhotoWillSelectReturnType.CAN_SELECT;
                    }

                    @Override
                    public PhotoWillSelectReturnType pickerWillDismissed() {
                        return PhotoWillSelectReturnType.CAN_SELECT;
                    }

                    // If the book was moved to the upgrade SKU but holds no more photos than the
                    // base month count, it goes back to the base SKU. For example, with 12 and 18
                    // months, an 18-page book with 10 photos returns to 12. The book is then
                    // filled from the cart, tracked as CREATED, its row is set to type 0, and the
                    // design activity opens.
                    @Override
                    public void pickerDismissed(Context context) {
                        if (mIsEnableUpgrade && mUpgradeSku != null) {
                            IxriTra currentBook = BookManager.getInstance().currentBook;
                            if (currentBook != null) {
                                if (currentBook.pageCount == mUpgradeSku.monthCount) {
                                    if (currentBook.getUsableCartItems().size() <= mSku.monthCount) {
                                        currentBook.changeProductOption(mSku);
                                    }
                                }
                            }
                        }

                        // The current book is dereferenced without a check here, so one must exist
                        // when the picker is dismissed.
                        IxriTra currentBook = BookManager.getInstance().currentBook;
                        currentBook.fillPhotosFromCart();

                        BookManager manager = BookManager.getInstance();
                        if (manager.currentBook != null) {
                            BookManager.getInstance().trackBookStatus("CREATED");
                        }

                        ContentValues values = new ContentValues();
                        values.put("type", 0);
                        // createdTimeSeconds is set only on the in-memory book; the database
                        // update writes just the type column.
                        currentBook.createdTimeSeconds = System.currentTimeMillis() / 1000;

                        IxriTraDatabaseManager dbManager = IxriTraDatabaseManager.getInstance(CALBookSettings.getCurrentBookType());
                        dbManager.dbHelper.getWritableDatabase().update("ixritra", values, "uuid= ?", new String[]{currentBook.bookUuid});
                        // go to the edit book page
                        Intent newIntent = new Intent(activity, CALDesignIxriTraActivity.getTargetActivityClass());
                        newIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The design activity receives the book's loaded flag under
                        // INTENT_PARAM_IS_UPDATE_REAL_CART_DATA.
                        boolean isUpdateCartData = currentBook.loaded;
                        newIntent.putExtra("INTENT_PARAM_IS_UPDATE_REAL_CART_DATA", isUpdateCartData);
                        activity.startActivity(newIntent);
                        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.no_animation);
                        // The Dropbox thumbnail cacher is shut down after the design activity has
                        // been started.
                        DropboxThumbnailCacher.sharedController().ShutDown();
                    }


                    @Override
                    public void pickerCancelled() {
                        // Cancelling closes the book only when the PDP-hidden configuration is
                        // set; otherwise the current book stays open.
                        if (CalendarConfig.isHidePDP()) {
                            BookManager.getInstance().closeIxriTra();
                        }
                    }

                    // Without a current book, the title is formatted with 12. With an empty cart,
                    // it uses the base month count when upgrading is enabled, otherwise the page
                    // count. Otherwise a plural title shows selected of displayMax. For example,
                    // with upgrade enabled, a 12-month base and 18 content pages, 5 selected shows
                    // 12 and 13 selected shows 18.
                    @Override
                    public String getSelectPhotoTitle(SelectPhotoPicker.PickerMode pickerMode, int selectCount) {
                        IxriTra currentBook = BookManager.getInstance().currentBook;
                        if (currentBook == null) {
                            return String.format(CurrencyFormatter.getString(R.string.cal_TXT_CAL_SELECT_PHOTOS_TITLE), 12);
                        }
                        if (currentBook.getUsableCartItems().size() == 0) {
                            if (mIsEnableUpgrade && currentBook.getUsableCartItems().size() <= mSku.monthCount) {
                                return String.format(CurrencyFormatter.getString(R.string.cal_TXT_CAL_SELECT_PHOTOS_TITLE), mSku.monthCount);
                            } else {
                                return String.format(CurrencyFormatter.getString(R.string.cal_TXT_CAL_SELECT_PHOTOS_TITLE), currentBook.pageCount);
                            }
                        }

                        int displayMax = 0;
                        displayMax = currentBook.getContentPageCount();
                        int selectedCount = currentBook.getUsableCartItems().size();
                        if (mIsEnableUpgrade && selectedCount <= mSku.monthCount) {
                            displayMax = mSku.monthCount;
                        }

                        String title = AppState.getResource().getQuantityString(R.plurals.cal_TXT_CAL_SELECTED_PHOTOS_TITLE,
                                selectedCount, selectedCount, displayMax);

                        return title;
                    }
                }
        );

        photoPickerListener = SelectPhotoPicker.getSelectPhotoPickerListener();
    }

    // Any price of 0.001 or less, including a negative upgrade difference, is shown as the free
    // text; other prices are formatted for the region.
    public static String getPriceText(@NonNull Context ctx, @NonNull float price) {
        boolean isFree = false;
        if (price <= 0.001f) {
            isFree = true;
        }
        if (isFree) {
            return ctx.getResources().getString(R.string.cal_TXT_FREE);
        } else {
            return CurrencyFormatter.getRegionPrice(price, true);
        }
    }

    // The simple layout is used only when there are no visible books and either no login or no
    // premade books. It hides the continue row, makes the start area clickable, hides the divider
    // while keeping its space, and centres the get-started row. Every other case shows the
    // continue row and divider and wires their click listeners.
    public final void updateHomeButtons() {
        ArrayList<BookManager.BookRef> visibleBooks = BookManager.getInstance().getVisibleBookRefs();
        if (visibleBooks == null || visibleBooks.size() < 1) {
            if (!AccountInfo.hasLogin() || premadeBooks == null || premadeBooks.size() <= 0) {
                if (null != continuePrebookLayout) {
                    continuePrebookLayout.setVisibility(View.GONE);
                }

                if (null != startInfoLayout) {
                    startInfoLayout.setBackground(getResources().getDrawable(R.drawable.cal_linearlayout_click));

                    startInfoLayout.setOnClickListener(new StartInfoClickListener());
                }

                if (null != getStartedLayout) {
                    if (null != dividerView) {
                        dividerView.setVisibility(View.INVISIBLE);
                    }
                    LinearLayout.LayoutParams startLayoutParams = (LinearLayout.LayoutParams) getStartedLayout.getLayoutParams();
                    startLayoutParams.gravity = Gravity.CENTER_VERTICAL;
                    getStartedLayout.setLayoutParams(startLayoutParams);
                }
                updateViewSize();
                return;
            }
        }


        if (null != getStartedLayout) {
            getStartedLayout.setOnClickListener(new GetStartedClickListener());
        }

        continuePrebookLayout.setVisibility(View.VISIBLE);
        if (null != dividerView) {
            dividerView.setVisibility(View.VISIBLE);
        }
        if (null != getStartedLayout) {
            LinearLayout.LayoutParams startLayoutParams = (LinearLayout.LayoutParams) getStartedLayout.getLayoutParams();
            startLayoutParams.gravity = Gravity.CENTER_VERTICAL;
            getStartedLayout.setLayoutParams(startLayoutParams);
            continuePrebookLayout.setOnClickListener(new ContinuePrebookClickListener());
        }

        updateViewSize();
    }

    // Both login branches make the same calls, and the final updateMyBooksTip call, chosen by
    // whether premadeBooks is non-empty, decides the tip that remains.
    public final void refreshHomeState() {
        if (AccountInfo.hasLogin()) {
            updateHomeButtons();
            updateMyBooksTip(false);
        } else {
            updateHomeButtons();
            updateMyBooksTip(false);
        }
        if (premadeBooks != null && premadeBooks.size() > 0) {
            updateMyBooksTip(true);
        } else {
            updateMyBooksTip(false);
        }
    }

    // Registered in onResume for "showHomeBanner" and unregistered in onPause, so banner updates
    // are received only while the fragment is resumed.
    public final BroadcastReceiver bannerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshHomeBanner();
        }
    };

    // Registered in onCreateView for "refresh_premadebook_homebadge" and unregistered in
    // onDestroy, so it keeps receiving while the fragment is paused.
    public final BroadcastReceiver badgeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.d("CALHomeFragment", "mRefreshHomeBadgeReceiver--->Successfully");
            refreshHomeState();
        }
    };

    // Parses the "homeBanner" preference as JSON and shows it under the "emergency_banner" key for
    // the current orientation. A missing preference or invalid JSON falls through to hiding the
    // banner, even though it was made visible before parsing.
    public final void refreshHomeBanner() {

        if (homeBannerView == null) {
            return;
        }
        String bannerText = PreferencesManager.instance().getString("homeBanner", null);

        if (bannerText != null) {
            try {
                homeBannerView.setVisibility(View.VISIBLE);
                homeBannerView.setBanner(new JSONObject(bannerText), "emergency_banner", ScreenUtils.isScreenLandscape(getActivity()));
                return;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        homeBannerView.setVisibility(View.GONE);
    }

    // With premade books, if the tip text equals the premade text, the pad tip view replaces the
    // normal one. It takes the get-start description's size in portrait on devices other than
    // PAD_3x4; otherwise it takes 0.8 times the continue tip's size, so 20px becomes 16px.
    public final void updateMyBooksTip(boolean hasPremadeBookTip) {
        if (hasPremadeBookTip) {
            String tipString = CurrencyFormatter.getString(R.string.cal_TXT_MY_BOOKS_TIP);
            if (tipString.equals(CurrencyFormatter.getString(R.string.cal_TXT_PREMADE_FROM_JALLATOR_AND_INSTAGRAM))) {
                continueTipView.setVisibility(View.GONE);
                padContinueTipView.setVisibility(View.VISIBLE);
                padContinueTipView.setText(CurrencyFormatter.getString(R.string.cal_TXT_PREMADE_FROM_JALLATOR_AND_INSTAGRAM));
                if (!isLandscape && (ScreenUtils.checkDeviceType(AppState.getApplication()) != ScreenUtils.ScreenType.PAD_3x4)) {
                    if (!isLandscape) {
                        padContinueTipView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getStartDescView.getTextSize());
                    }
                } else {
                    padContinueTipView.setTextSize(TypedValue.COMPLEX_UNIT_PX, continueTipView.getTextSize() * 0.8f);
                }
            } else {
                continueTipView.setText(tipString);
            }
        } else {
            continueTipView.setText(CurrencyFormatter.getString(R.string.cal_TXT_MY_BOOKS_TIP));
        }
    }

    // Row height depends on the device: landscape or PAD_3x4 use the mini-height dimension,
    // PHONE_1x2 uses screen height / 7.5 (1920 gives 256), and others use 65dp. The start area is
    // twice that height. With books, the new-badge image is square at max(min(60dp, h), h × 0.75,
    // or 0.95 in landscape). For example, h=256 with 60dp=180 gives max(180, 192)=192.
    public final void updateViewSize() {
        if (hostActivity == null || startInfoLayout == null || continuePrebookLayout == null) {
            Logger.e("CALHomeFragment", "updateViewSize: view is not initialized yet");
            return;
        }

        // row height depends on orientation and device type
        final int finalHeight;
        if (isLandscape) {
            finalHeight = (int) getResources().getDimension(R.dimen.cal_home_start_info_mini_height);
        } else if (ScreenUtils.checkDeviceType(AppState.getApplication()) == ScreenUtils.ScreenType.PHONE_1x2) {
            finalHeight = (int) (ScreenUtils.getScreenHeight(getActivity()) / 7.5F);
        } else if (ScreenUtils.checkDeviceType(AppState.getApplication()) == ScreenUtils.ScreenType.PAD_3x4) {
            finalHeight = (int) getResources().getDimension(R.dimen.cal_home_start_info_mini_height);
        } else {
            finalHeight = ScreenUtils.dp2px(65.0f);
        }
        Logger.i("CALHomeFragment", "finalHeight = " + finalHeight);
        ArrayList<BookManager.BookRef> visibleBooks = BookManager.getInstance().getVisibleBookRefs();
        RelativeLayout.LayoutParams startInfoLayoutParams = (RelativeLayout.LayoutParams) startInfoLayout.getLayoutParams();
        LinearLayout.LayoutParams getStartLayoutParams = (LinearLayout.LayoutParams) getStartedLayout.getLayoutParams();
        getStartLayoutParams.height = finalHeight;
        startInfoLayoutParams.height = (int) (finalHeight * 2.0f);
        if (visibleBooks != null && visibleBooks.size() >= 1 || (premadeBooks != null && premadeBooks.size() > 0)) {
            continuePrebookLayout.getLayoutParams().height = finalHeight;
            ViewGroup.LayoutParams imageLayoutParams = newImage.getLayoutParams();
            imageLayoutParams.width = imageLayoutParams.height = (int) Math.max(Math.min(ScreenUtils.dipToPixels(AppState.getApplication(),
                    60.0f), finalHeight), finalHeight * (isLandscape ? 0.95f : 0.75f));
            newImage.setLayoutParams(imageLayoutParams);
        } else {
            startInfoLayout.setGravity(Gravity.CENTER);
        }
    }

    // The orientation is re-read, and sharedConfig is replaced only when PromoWebDialog.refresh
    // returns a non-null dialog; the tip is then re-chosen from premadeBooks.
    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        refreshHomeBanner();
        isLandscape = ScreenUtils.isScreenLandscape(getActivity());
        PromoWebDialog d = (PromoWebDialog) PromoWebDialog.refresh(sharedConfig, null, getContext());
        if (d != null) {
            sharedConfig = d;
        }
        if (premadeBooks != null && premadeBooks.size() > 0) {
            updateMyBooksTip(true);
        } else {
            updateMyBooksTip(false);
        }
    }

    // hostActivity and isLandscape are set before the view is built, because updateMyBooksTip and
    // updateViewSize read them at the end of this method.
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        hostActivity = getActivity();
        isLandscape = ScreenUtils.isScreenLandscape(getActivity());
        LocalBroadcastManager.getInstance(AppState.getApplication()).registerReceiver(badgeReceiver, new IntentFilter("refresh_premadebook_homebadge"));

        View view = inflater.inflate(R.layout.cal_welcome_home_btest_fragment, container, false);

        // debug log
        debugLogLayout = view.findViewById(R.id.debuglogLayout);
        if (null != debugLogLayout) {
            debugLogView = view.findViewById(R.id.debuglogView);
            Button clearDebugBtn = view.findViewById(R.id.debuglogClearBtn);
            clearDebugBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Logger.clearScreenLog();
                    debugLogView.setText(Logger.getScreenLog());
                }
            });
        }
        if (null != debugLogLayout) {
            debugLogLayout.setVisibility(View.GONE);
        }

        homeBannerView = view.findViewById(R.id.homeBanner);

        startInfoLayout = view.findViewById(R.id.startinfo);
        getStartedLayout = view.findViewById(R.id.getStarted);
        continuePrebookLayout = view.findViewById(R.id.continueprebook);
        continueTipView = view.findViewById(R.id.continue_tip);
        padContinueTipView = view.findViewById(R.id.pad_continue_tip);
        getStartDescView = view.findViewById(R.id.tv_get_start_des);
        dividerView = view.findViewById(R.id.view1);

        // The cart container is looked up in the host activity's layout, not in this fragment's
        // inflated view.
        cartContainer = getActivity().findViewById(R.id.cart_container);

        newImage = view.findViewById(R.id.image_new);

        CALDeskRootView rootView = view.findViewById(R.id.layout_root);
        rootView.setSizeChangedObserver(new CALDeskRootView.SizeChangedObserver() {
            @Override
            public void onSizeChanged(int w, int h, int oldw, int oldh) {
                // Posting to a Handler defers updateViewSize until after the size-change callback
                // returns, instead of resizing inside it.
                final Handler mHandler = new Handler();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateViewSize();
                    }
                });
            }
        });


        if (premadeBooks != null && premadeBooks.size() > 0) {
            updateMyBooksTip(true);
        } else {
            updateMyBooksTip(false);
        }
        updateHomeButtons();
        return view;
    }

    // Page changes and page loads take no action on this screen.
    @Override
    public final void onPagesChanged(ArrayList<CALPage> list) {

    }

    @Override
    public final void onPagesLoaded() {

    }

    @Override
    public final void onDestroy() {
        LogUtil.error("HomeFragment: onDestroy");
        super.onDestroy();
        // Clearing hostActivity makes any later updateViewSize call return early.
        hostActivity = null;
        LocalBroadcastManager.getInstance(AppState.getApplication()).unregisterReceiver(badgeReceiver);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public final void release() {
            // Clears the shared promo dialog that onConfigurationChanged refreshes.
            sharedConfig = null;
    }

    @Override
    public final void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(AppState.getApplication()).unregisterReceiver(bannerReceiver);
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Both screen-enter reports use callbacks that ignore the response.
        ApiClient.getsInstance().reportScreenEnter("home", new NoOpJsonCallbackTwo());
        ApiClient.getsInstance().reportScreenEnter("home_view", new NoOpJsonCallbackTwo());

        refreshHomeBanner();

        // The banner is refreshed before the receiver is registered, so a banner stored while
        // paused still appears.
        LocalBroadcastManager.getInstance(AppState.getApplication()).registerReceiver(bannerReceiver, new IntentFilter("showHomeBanner"));

        Activity activity = getActivity();
        // the cart is hidden inside CALDesignIxriTraActivity
        if (activity instanceof CALDesignIxriTraActivity) {
            if (cartContainer != null) {
                cartContainer.setVisibility(View.GONE);
            }
        } else {
            if (cartVisible) {
                if (cartContainer != null) {
                    cartNumberView = activity.findViewById(R.id.cart_number);
                    cartHomeIcon = activity.findViewById(R.id.cart_home);
                    // The number returned after missing items are removed becomes the badge count.
                    int cartItems = CALPBCart.getInstance().removeMissingItems();
                    if (cartItems > 0) {
                        cartContainer.setVisibility(View.VISIBLE);
                        cartNumberView.setText(String.format(Locale.getDefault(), "%d", cartItems));
                        cartHomeIcon.setAlpha(1.0f);
                        cartNumberView.setVisibility(View.VISIBLE);
                        // The original text size is cached in the view's tag under cart_number, so
                        // each resume scales from that base rather than from an already-shrunk
                        // size. For example, a 30px base gives 27px for 10–99 items and 21.6px for
                        // 100 or more.
                        Object baseSize = cartNumberView.getTag(R.id.cart_number);
                        if (!(baseSize instanceof Float)) {
                            baseSize = cartNumberView.getTextSize();
                            cartNumberView.setTag(R.id.cart_number, baseSize);
                        }
                        cartNumberView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (Float) baseSize);
                        if (cartItems > 9) {
                            cartNumberView.setTextSize(TypedValue.COMPLEX_UNIT_PX, cartNumberView.getTextSize() * 9 / 10f);
                        }
                        if (cartItems > 99) {
                            cartNumberView.setTextSize(TypedValue.COMPLEX_UNIT_PX, cartNumberView.getTextSize() * 8 / 10f);
                        }
                        cartContainer.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivity(new Intent(getActivity(), ShoppingCartActivity.class));
                            }
                        });
                    } else {
                        // An empty cart still shows the container with the count hidden and the
                        // icon at half opacity; no click listener is set in this branch.
                        cartNumberView.setVisibility(View.GONE);
                        cartContainer.setVisibility(View.VISIBLE);
                        cartHomeIcon.setAlpha(0.5f);
                    }
                }
            } else {
                if (cartContainer != null) {
                    cartContainer.setVisibility(View.GONE);
                }
            }
        }

        // hide the debug log
        if (null != debugLogLayout) {
            debugLogLayout.setVisibility(View.GONE);
        }

        updateHomeButtons();

        refreshHomeState();
        // The soft keyboard is hidden only while the fragment is attached to an activity.
        if (null != getActivity()) {
            ScreenUtils.hideSoftKeyboard(getActivity(), getActivity().getCurrentFocus());
        }
    }

}
