/*
 * Lets the user crop, rotate, flip and switch grayscale on one cart item's photo for one print
 * size, then stores the edit metadata back into the cart. onCreate reads the item id and size from
 * the intent, wires the views, and after the first layout calls refreshImage. That loads the
 * bitmap and hands it to applyBitmap, which builds a PhotoEditHelper from the print size and view
 * size, places the frame views and overlay, and gives the helper to ImageTouchView. Button and
 * touch edits call setSaveEnabled(true). Leaving through back, home or another size goes through
 * confirmSaveBeforeLeave, and saveEdits writes the helper's relative meta under sizeKey.
 */
package com.alnoro.jallator.workflow.pages.edit;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import ui.accessibility.AccessibilityUtils;
import com.alnoro.jallator.Cart;
import com.alnoro.jallator.FBYActivity;
import com.alnoro.jallator.workflow.pages.edit.PhotoEditHelper.ImageMeta;
import com.zalrolix.fplib.workflow.edit.OverlayGridView;
import com.zalrolix.fplib.workflow.selectphoto.common.Source;
import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.upsell.base.UpsellSizeCatalog;
import app.analytics.tracking.ActivityMenus;
import app.analytics.tracking.LocaleHelper;
import app.analytics.tracking.SizeTypesHelper;
import androidx.core.content.ContextCompat;
import account.RemoteConfig;
import app.display.FileUtils2;
import app.imageloading2.DisplayOptions;
import app.imageloading2.FailReason;
import app.imageloading2.ImageLoader;
import app.imageloading2.ImageLoadingListener;
import app.imageloading2.ImageSize;
import app.imageloading2.ImageSourceType;
import listeners.SizeSelectionTarget;
import app.strings.MessageStrings;
import app.photos2.QuantityAddedListener;
import app.analytics4.AmplitudeEvents;
import com.alnoro.wrenda.commonlibrary.tools.network.HttpUtil;
import app.security.prefs.JsonFileReader;
import app.editor.support.EmptyClickListener;
import app.editor.support.FloatPair;
import app.editor.support.OtherSizeConfirmListener;
import text.MessageBuilder;
import app.common.AppLog;
import app.log.HashUtils;
import app.log.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONObject;

public class EditorActivity extends FBYActivity implements ImageTouchView.ImageChangeListener {

    /**
     * Static, so it is shared by every instance; onPause sets it back to null, and
     * showChangeFinishMenu notifies it only while it is set.
     */
    public static QuantityAddedListener quantityListener;
    /**
     * Static like quantityListener, and onPause resets it to null as well.
     */
    public static SizeSelectionTarget itemNewSizeListener;
    /**
     * Captured from the singleton when the activity is constructed; onCreate checks it to finish
     * when the item lookup fails on an empty cart.
     */
    public Cart cart = Cart.getInstance();
    /**
     * The item being edited, looked up by the "itemID" extra; most methods check it for null
     * before use.
     */
    public Cart.CartItem cartItem;
    /**
     * Label of the row picked in the other-size dialog; reset to null each time that dialog opens,
     * so Set does nothing until a row is chosen.
     */
    public String selectedSize;
    public FrameView frameView;
    public ImageTouchView imageTouchView;
    public BackgroundFrameView backgroundFrameView;
    public OverlayGridView overlayGrid;
    public FrameLayout warningFrame;
    public View rootLayout;
    /**
     * Name of the size being edited: the key into the item's editInfos, and the "size" extra
     * returned in the result. It changes when the user switches to another size the item already
     * has.
     */
    public String sizeKey;
    /**
     * Screen width and height in pixels, passed to the image loader as the target size.
     */
    public ImageSize displaySize;
    /**
     * Read from the "item" extra, or 0 when reading it throws; here it is only logged.
     */
    public int itemIndex;
    /**
     * Frame widths per item and size; onCreate sets it to null. saveEdits rebuilds and saves it
     * only when it is non-null and then clears it, and onPause applies it to the cart only when
     * non-null.
     */
    public JSONObject frameCache;
    /**
     * Built on the first showChangeFinishMenu call and reused afterwards, so the checked finish
     * persists between shows.
     */
    public AlertDialog changeFinishDialog;
    public Toolbar toolbar;
    /**
     * The loaded photo; refreshImage reuses it instead of reloading, and onDestroy recycles it.
     */
    public Bitmap bitmap;
    public ActionBar actionBar;
    public ImageDownloadTask imageLoadTask = null;
    /**
     * Created in onCreate; confirmSaveBeforeLeave posts the pending action through it and skips
     * the action when it is null.
     */
    public Handler handler;
    public TextView titleView;
    public Button saveButton;
    /**
     * Changed only through setSaveEnabled; when true, leaving the editor first asks whether to
     * save.
     */
    public boolean hasUnsavedChanges = false;
    public ImageButton filterButton;
    /**
     * Two density-independent pixels in screen pixels (set in onCreate); used as the frame border
     * when the photo has no printed frame.
     */
    public float borderWidth;

    /**
     * Handles the flip, rotate and filter buttons. Each branch acts only once both the image view
     * and the bitmap exist, changes the helper's imageMeta, announces the change for accessibility
     * and marks the edits unsaved; any other view id is ignored.
     */
    @SuppressLint("NonConstantResourceId")
    public void editorOnClick(View v) {
        ImageTouchView sender = null;

        switch (v.getId()) {
            case R.id.menuFlip:
                if (imageTouchView != null && bitmap != null) {
                    sender = imageTouchView;
                    PhotoEditHelper oldHelper;
                    if ((oldHelper = imageTouchView.maskHelper) != null) {
                        // Read before flipped is toggled; its rotation chooses the animation axis
                        // below.
                        ImageMeta oldMeta = oldHelper.getRelativeMeta();
                        PhotoEditHelper m = imageTouchView.maskHelper;
                        m.imageMeta.flipped = !m.imageMeta.flipped;
                        // Reposition after toggling flipped, so the matrix built next reflects the
                        // flipped state.
                        m.adjustImagePosition();
                        // The flip animation is created once, with a 500 ms eased duration, and
                        // reused on later flips.
                        if (imageTouchView.flipAnimation == null) {
                            imageTouchView.flipAnimation = imageTouchView.new FlipAnimation();
                            imageTouchView.flipAnimation.setAnimationListener(new MatrixAnimationListener(imageTouchView));
                            imageTouchView.flipAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
                            imageTouchView.flipAnimation.setDuration(500);
                        }
                        // Built after the toggle and reposition, so the animation receives the
                        // matrix for the new flipped state.
                        Matrix oldImageMatrix = imageTouchView.maskHelper.buildMatrix(imageTouchView.maskHelper.imageMeta);
                        imageTouchView.flipAnimation.flipMatrix = oldImageMatrix;
                        imageTouchView.flipAnimation.flipped = false;
                        // Rotation is compared against multiples of Math.PI, so it is in radians.
                        // Within 0.5 of π/2 or 3π/2 (the image lies sideways) the flip runs about
                        // the X axis, otherwise about Y. Example: rotation 1.57 gives |1.57 −
                        // 1.571| < 0.5, so X; rotation 0 or π gives Y.
                        if (Math.abs(oldMeta.rotation - Math.PI/2) < 0.5 || Math.abs(oldMeta.rotation - Math.PI/2 * 3) < 0.5) {
                            imageTouchView.flipAnimation.rotateXEnabled = true;
                            imageTouchView.flipAnimation.rotateYEnabled = false;
                            imageTouchView.flipAnimation.rotateZEnabled = false;
                        } else {
                            imageTouchView.flipAnimation.rotateXEnabled = false;
                            imageTouchView.flipAnimation.rotateYEnabled = true;
                            imageTouchView.flipAnimation.rotateZEnabled = false;
                        }

                        imageTouchView.startAnimation(imageTouchView.flipAnimation);
                    }


                    AccessibilityUtils.sendCustomEvent(sender, MessageStrings.getInstance().getMessage(R.id.menuFlip));
                    // Runs even when there is no helper, so the button still marks the edits
                    // unsaved.
                    setSaveEnabled(true);
                }
                break;
            case R.id.menuRotate:
                if (imageTouchView != null && bitmap != null) {
                    sender = imageTouchView;

                    if (imageTouchView.maskHelper != null) {
                        // Rotate, reposition, then animate from the current matrix to the one
                        // built from the updated meta.
                        imageTouchView.maskHelper.rotateCounterClockwise();
                        imageTouchView.maskHelper.adjustImagePosition();
                        Matrix newImageMatrix = imageTouchView.maskHelper.buildMatrix(imageTouchView.maskHelper.imageMeta);
                        imageTouchView.animateTo(newImageMatrix, false);
                    }

                    AccessibilityUtils.sendCustomEvent(sender, MessageStrings.getInstance().getMessage(R.id.menuRotate));
                    setSaveEnabled(true);

                }
                break;
            case R.id.menuGray:
                if (imageTouchView != null && bitmap != null) {
                    sender = imageTouchView;
                    if (imageTouchView.maskHelper != null) {
                        ImageMeta oldMeta = imageTouchView.maskHelper.imageMeta;
                        // Restores the unfiltered drawable and the current matrix first, so the
                        // filter below is applied to the original pixels and not to an already
                        // filtered copy.
                        imageTouchView.setImageDrawable(imageTouchView.originalDrawable);
                        imageTouchView.setImageMatrix(imageTouchView.maskHelper.buildMatrix(oldMeta));
                        BitmapDrawable bmd = (BitmapDrawable)imageTouchView.getDrawable();
                        BitmapDrawable newDrawable = null;
                        int newDrawableEffect = 0;
                        // Toggles the filter: from 0 the image turns gray and the effect becomes
                        // 1; from any other value it returns to color and the effect becomes 0.
                        if (imageTouchView.lastFilterType == 0) {
                            newDrawable = PhotoEditHelper.grayBitmap(imageTouchView.getResources(), bmd);
                            newDrawableEffect = 1;
                        }else {
                            newDrawable = PhotoEditHelper.colorBitmap(imageTouchView.getResources(), bmd);
                        }
                        imageTouchView.lastFilterType = newDrawableEffect;

                        // Stored in the meta so saveEdits persists it and applyBitmap can restore
                        // the button icon.
                        imageTouchView.maskHelper.imageMeta.filterEffect = newDrawableEffect;
                        //to keep the same offset
                        imageTouchView.setImageDrawable(newDrawable);
                    }

                    // After switching to gray (effect 1) the button shows the color icon,
                    // otherwise the gray one, so the icon names the filter the next tap applies;
                    // the announcement follows the same choice.
                    if(imageTouchView.getMaskHelper()!=null && imageTouchView.getMaskHelper().imageMeta!=null && imageTouchView.getMaskHelper().imageMeta.filterEffect == 1)
                    {
                        filterButton.setImageResource(R.drawable.ic_action_filter_color);
                        AccessibilityUtils.sendCustomEvent(sender, MessageStrings.getInstance().getMessage(MessageStrings.keyImageColorToGray));
                    }else
                    {
                        filterButton.setImageResource(R.drawable.ic_action_filter_bw);
                        AccessibilityUtils.sendCustomEvent(sender, MessageStrings.getInstance().getMessage(MessageStrings.keyImageGrayToColor));
                    }
                    setSaveEnabled(true);

                }
                break;

            default:
                break;
        }

    }

    @Override
    public void imageChanged(View v) {
        setSaveEnabled(true);
        if (cartItem != null && imageTouchView != null && imageTouchView.getMaskHelper() != null) {
            updateLowResolutionWarning(sizeKey, cartItem, imageTouchView.getMaskHelper().getRelativeMeta());
        }
    }

    /**
     * Static; takes the editor explicitly. The position is adjusted before the relative meta is
     * stored under sizeKey and the item is saved to its cache.
     */
    public static void saveEdits(EditorActivity editor) {
        if (editor.cartItem != null && editor.imageTouchView != null && editor.imageTouchView.getMaskHelper() != null) {
            editor.imageTouchView.getMaskHelper().adjustImagePosition();
            editor.cartItem.editInfos.put(editor.sizeKey, editor.imageTouchView.getMaskHelper().getRelativeMeta());
            Cart.getInstance().saveItemCache(editor.cartItem);
        }
        // Only when frameCache was set: rebuilds a map with one entry for each non-easel size of
        // each cart item, giving that size's frame width or 0 when it has no edit info, and writes
        // it to the photo-frames cache file.
        if (editor.frameCache != null) {
            // rebuild the photo frame widths of all items and store them in the cache file
            Cart cart = Cart.getInstance();
            JSONObject frameInfo = null;
            try {
                frameInfo = new JSONObject();
                for (Cart.CartItem item : cart.getItems()) {
                    ArrayList<String> sizes = item.getSizes();
                    String itemId = item.itemId;
                    for (String size : sizes) {
                        if (!UpsellSizeCatalog.isEaselType(size)) {
                            float frameWidth = 0.0f;
                            ImageMeta meta = item.getEditInfo(size);
                            if (meta != null) {
                                frameWidth = meta.frameWidth;
                            }
                            // Key joins item id and size with a full-width hyphen (U+FF0D); an
                            // item "a1" with size "4x6" gives "a1－4x6".
                            frameInfo.put(String.format("%s\uff0d%s", itemId, size), frameWidth);
                        }
                    }
                }
            } catch (Exception e) {
                // An exception while building keeps the entries put so far, and that partial map
                // is still saved below.
                AppLog.sendExceptionToGA(e);
            }
            editor.frameCache = frameInfo;
            Cart currentCart = Cart.getInstance();
            if (editor.frameCache != null) {
                try {
                    JsonFileReader.saveJSONToFile(Cart.getPhotoFramesCachePath(editor), editor.frameCache);
                } catch (Exception e) {
                    AppLog.sendExceptionToGA(e);
                }
            }
            // Cleared after saving, so a later onPause does not apply it again and the next save
            // skips the rebuild.
            editor.frameCache = null;
        }
    }

    public static void setQuantityListener(QuantityAddedListener listener) {
        quantityListener = listener;
    }

    public static void setItemNewSizeListener(SizeSelectionTarget listener) {
        itemNewSizeListener = listener;
    }

    /**
     * Gives the title prefix, a space and the size's standard label; any exception, such as a
     * failed size lookup, gives an empty title.
     */
    public final String buildTitle(String size) {
        String result = "";
        try {
            result = getString(R.string.crop_title_prefix);

            UpsellSizeCatalog.UpsellSizeDescription sizeDes = SizeTypesHelper.sharedController().findSizeByName(size);
            result += " " + sizeDes.stdLabel;
        }
        catch (Exception e) {
            e.printStackTrace();
            result = "";
        }

        return result;
    }

    /**
     * Static. With a bitmap already loaded it is reapplied with no last meta, so applyBitmap takes
     * the stored edit info for the current sizeKey; this is how switching sizes shows that size's
     * own crop.
     */
    public static void refreshImage(EditorActivity editor) {
        editor.invalidateOptionsMenu();
        if (editor.bitmap != null) {
            editor.applyBitmap(editor.bitmap, null);
        }
        else {
            ImageLoader imageLoader = ImageLoader.getInstance();
            // Without an item nothing is loaded, and the delayed EditorRunnable below is not
            // posted.
            if (editor.cartItem == null) {
                Logger.e("EditorActivity","refresh--->item is null!");
                return;
            }
            // Google Drive photos load from the hashed cache file when it exists; otherwise the
            // item's uri is fetched with priority 5 (one above loadImage) through
            // ImageLoadListener.
            if (editor.cartItem.source == Source.GoogleDrive) {
                String purl = editor.getGdriveCachePath(editor.cartItem.photoId);
                if (MessageBuilder.fileExists(purl)) {
                    editor.loadImage(ImageSourceType.FILE.wrap(purl), ImageLoader.getInstance());
                } else {
                    DisplayOptions.Builder optionsBuilder = new DisplayOptions.Builder();
                    optionsBuilder.downsampling = true;
                    optionsBuilder.progressiveDecode = true;
                    optionsBuilder.priority = 5;
                    optionsBuilder.pixelFormat = Bitmap.Config.ARGB_8888;
                    DisplayOptions displayImageOptions = new DisplayOptions(optionsBuilder);
                    ImageLoader.getInstance().preloadImage(editor.cartItem.uri, editor.displaySize, displayImageOptions,
                            new ImageLoadListener(editor));
                }
            } else {
                editor.loadImage(editor.cartItem.uri, imageLoader);
            }
        }
        // Handler() binds to the calling thread's looper; EditorRunnable runs 300 ms later
        // whichever load path was taken.
        Handler handler = new Handler();
        Runnable runx = new EditorRunnable(editor);
        handler.postDelayed(runx, 300);
    }

    /**
     * Both buttons use listeners with empty clicks, so either one only closes the dialog.
     */
    public class ChangeFinishDialogFragment extends DialogFragment {
        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.strChangeFinish)
                    .setPositiveButton(R.string.strSet, new ChangeFinishSetListener())
                    .setNegativeButton(R.string.TXT_CANCEL, new ChangeFinishCancelListener());
            // Create the AlertDialog object and return it
            return builder.create();
        }
    }

    @Override
    public final void onBackPressed() {
        if (!confirmSaveBeforeLeave(new Runnable(){
            @Override
            public void run () {
                setResult(RESULT_OK, new Intent().putExtra("size", sizeKey));
                finish();
            }
        })) {
            setResult(RESULT_OK, new Intent().putExtra("size", sizeKey));
            finish();
        }
    }

    /**
     * Returns true when a save prompt was shown; the caller must then do nothing, because the
     * action runs after a choice. Returns false when nothing is unsaved, and the caller runs the
     * action itself.
     */
    public final boolean confirmSaveBeforeLeave(final Runnable action) {
        if (hasUnsavedChanges) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.strSaveEdit)
                    .setNegativeButton(R.string.strDonotSave, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            if (handler != null) {
                                // Posting through the handler runs the action after this click
                                // handler returns and the dialog closes; dismissing the dialog
                                // without a button runs nothing.
                                handler.post(action);
                            }
                        }
                    })
                    .setPositiveButton(R.string.TXT_SAVE, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            // Saves before clearing the dirty flag and running the action, so the
                            // action sees the edits stored.
                            saveEdits(EditorActivity.this);
                            setSaveEnabled(false);

                            if (handler != null) {
                                handler.post(action);
                            }
                        }
                    });

            final AlertDialog dialog = builder.create();
            dialog.show();
            return true;
        }
        return false;
    }

    /**
     * Set reads the checked row from the list view (0 gives "GLOSSY", any other row "MATTE"),
     * notifies quantityListener with the size key, its current count and the finish before storing
     * the finish, then leaves through onBackPressed. Cancel leaves the same way, so either button
     * may raise the save prompt.
     */
    public void showChangeFinishMenu(View v) {
        if (changeFinishDialog == null) {
            changeFinishDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.strChangeFinish)
                    .setSingleChoiceItems(new CharSequence[]{"Glossy", "Matte"}, 0, new ChangeFinishChoiceListener())
                    .setPositiveButton(R.string.strSet, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            which = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                            if (quantityListener != null) {
                                String oldFinish = sizeKey;
                                int oldQuantity = cartItem.getSizeCount(oldFinish);
                                String value = which == 0 ? "GLOSSY" : "MATTE";
                                quantityListener.onQuantityAdded(oldFinish, oldQuantity, value);
                            }
                            cartItem.setFinish(sizeKey, which == 0 ? "GLOSSY" : "MATTE");
                            onBackPressed();
                        }
                    })
                    .setNegativeButton(R.string.TXT_CANCEL, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            onBackPressed();
                        }
                    }).create();
        }
        changeFinishDialog.show();
    }

    /**
     * Offers the sizes filtered by whether the item is near square, minus the current size's
     * label, with no row preselected.
     */
    public void showOtherSizeMenu(View v) {
        boolean sizeNearSquare = cartItem.isSizeNearSquare();
        ArrayList<String> aValues = SizeTypesHelper.sharedController().getFilteredSizeValues(sizeNearSquare);
        UpsellSizeCatalog.UpsellSizeDescription currentSizeDescription = SizeTypesHelper.sharedController().findSizeByName(sizeKey);
        aValues.remove(currentSizeDescription.stdLabel);
        selectedSize = null;
        final String[] names = new String[aValues.size()];
        aValues.toArray(names);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.strOtherSize)
                .setSingleChoiceItems(names, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selectedSize = names[which];
                    }
                })
                .setPositiveButton(R.string.strSet, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Nothing happens until a row has been chosen.
                        if (selectedSize == null) return;
                        UpsellSizeCatalog.UpsellSizeDescription sizeDescription = null;
                        UpsellSizeCatalog catalog = SizeTypesHelper.sharedController();
                        // Maps the chosen label back to its size by a case-insensitive match on
                        // stdLabel; the first match wins.
                        for (int i = 0; i < catalog.sizes.size(); i++) {
                            UpsellSizeCatalog.UpsellSizeDescription candidate =
                                    catalog.sizes.get(i);
                            if (candidate.stdLabel.equalsIgnoreCase(selectedSize)) {
                                sizeDescription = candidate;
                                break;
                            }
                        }
                        String newSize = sizeDescription.sizeName;
                        // A size the item already has is switched to directly: new title and
                        // sizeKey, redraw using that size's stored meta, and the edits marked
                        // clean. A new size goes to the add-size confirmation instead.
                        if (cartItem.hasSize(newSize)) {
                            titleView.setText(buildTitle(newSize));
                            sizeKey = newSize;
                            refreshImage(EditorActivity.this);
                            setSaveEnabled(false);
                        } else {
                            confirmOtherSize(newSize);
                        }
                    }

                })
                .setNegativeButton(R.string.TXT_CANCEL, new OtherSizeCancelListener());


        AlertDialog sizeDialog = builder.create();

        sizeDialog.show();
        // The analytics event is logged each time the dialog is shown, whether or not a size is
        // then set.
        AmplitudeEvents.designOtherSizeClick();
    }

    /**
     * Asks whether to add the new size, with its label and price in the title and message; Yes
     * goes to OtherSizeConfirmListener, No does nothing.
     */
    private void confirmOtherSize(String newSize) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String sizePrice = String.format(getString(R.string.DLG_TITLE_ADD_SIZE), SizeTypesHelper.sharedController().findSizeByName(newSize).stdLabel);

        boolean isWalletType = UpsellSizeCatalog.isWalletType(newSize);
        String message = getString(R.string.DLG_TEXT_ADD_SIZE);
        float price = RemoteConfig.getSinglePrice(newSize);
        String fPrice;
        if (isWalletType) {
            // The price shown for wallet sizes is four single prices: a single price of 1.50 is
            // shown as 6.00 after region formatting.
            price = price * 4.0f;
        }
        fPrice = LocaleHelper.getRegionPrice(price);
        message = String.format(message,
                SizeTypesHelper.sharedController().findSizeByName(newSize).stdLabel, fPrice);
        // French easel sizes use their own title and message strings with the same label and
        // price.
        if (LocaleHelper.isFR() && UpsellSizeCatalog.isEaselType(newSize)) {
            sizePrice = String.format(getString(R.string.DLG_TITLE_ADD_SIZE_EASEL), SizeTypesHelper.sharedController().findSizeByName(newSize).stdLabel);
            message = String.format(getString(R.string.DLG_TEXT_ADD_SIZE_EASEL),
                    SizeTypesHelper.sharedController().findSizeByName(newSize).stdLabel, fPrice);
        }
        builder.setTitle(sizePrice)
                .setMessage(message)
                .setPositiveButton(R.string.TXT_YES, new OtherSizeConfirmListener(this, newSize))
                .setNegativeButton(R.string.TXT_NO, new EmptyClickListener());

        builder.show();
    }

    /**
     * Shows the bitmap and builds the crop helper for sizeKey. It needs rootLayout already laid
     * out, since the helper's view size comes from its width and height.
     */
    public final void applyBitmap(Bitmap dest, ImageMeta lastImageMeta) {
        imageTouchView.setImageBitmap(dest);
        UpsellSizeCatalog.UpsellSizeDescription currentSize = SizeTypesHelper.sharedController().findSizeByName(sizeKey);
        float contentWidth = (float) currentSize.width;
        float contentHeight = (float) currentSize.height;
        // The print size is turned to match the bitmap's orientation. Example: a 4x6 size with a
        // 3000x2000 bitmap becomes content 6x4. For non-wallet sizes a near-square bitmap also
        // turns a portrait size to landscape.
        if ((!UpsellSizeCatalog.isWalletType(currentSize.sizeName) && PhotoEditHelper.isAlmostSquareBitmap(dest) && contentWidth < contentHeight)
                || (dest.getWidth() > dest.getHeight() && contentWidth < contentHeight)
                || (dest.getWidth() < dest.getHeight() && contentWidth > contentHeight)) {
            // swap width and height to follow the bitmap orientation
            contentWidth = (float) currentSize.height;
            contentHeight = (float) currentSize.width;
        }

        float margin = 32.0f;
        // All four fields are 32, so the RectF serves as four equal 32-pixel insets, not as a
        // rectangle.
        RectF marginRect = new RectF(margin, margin, margin, margin);

        // Create a Cropper instance

        PhotoEditHelper cropper = new PhotoEditHelper();
        cropper.viewSize = new FloatPair(rootLayout.getWidth(), rootLayout.getHeight());
        cropper.marginRect = marginRect;
        cropper.contentSize = new FloatPair(contentWidth, contentHeight);
        cropper.sizeName = currentSize.sizeName;
        cropper.imageSize = new PhotoEditHelper.ImageSize(dest.getWidth(), dest.getHeight());
        cropper.loadFromCartItem(cartItem);

        // Meta precedence: the live meta passed in (kept across a reload), then the meta stored
        // for sizeKey, then a default.
        if (lastImageMeta == null) {
            ImageMeta meta = cartItem.getEditInfo(sizeKey);
            if (meta == null) {
                cropper.imageMeta = cropper.createDefaultMeta();
            } else {
                cropper.applyMeta(meta);
            }
        } else {
            cropper.applyMeta(lastImageMeta);
        }

        // Both frame views get the content rectangle fitted inside the helper's frame rect and
        // centered vertically.
        frameView.setContentRect(PhotoEditHelper.calcProperRect(cropper.getFrameRect(),
                new RectF(0, 0, cropper.contentSize.x, cropper.contentSize.y), PhotoEditHelper.FitMode.Fit, PhotoEditHelper.Anchor.VCenter));
        backgroundFrameView.setContentRect(PhotoEditHelper.calcProperRect(cropper.getFrameRect(),
                new RectF(0, 0, cropper.contentSize.x, cropper.contentSize.y), PhotoEditHelper.FitMode.Fit, PhotoEditHelper.Anchor.VCenter));

        // Position the image view

        boolean applyFrameToImage = cropper.imageMeta.frameWidth > 0.01f;
        if (applyFrameToImage) {
            cropper.imageMeta.frameWidth = PhotoEditHelper.getPhotoFrameThickness(cropper.sizeName);
        } else {
            cropper.imageMeta.frameWidth = 0.0f;
        }
        cropper.getCropRect();

        boolean hasFrameWidth = cropper.imageMeta.frameWidth > 0.01f;

        frameView.setHasPhotoFrameFlag(applyFrameToImage);
        // With a photo frame the border is the helper's frameThickness, or 0 if the width came out
        // at 0; without one it is the 2dp borderWidth.
        frameView.setBorderWidth((float)(applyFrameToImage ? (hasFrameWidth ? cropper.frameThickness : 0.0f) : borderWidth));
        // Both choices give opaque white, so frameView's border is white either way; the
        // background view below is white with a frame and opaque black without.
        int photoFrameColor = applyFrameToImage ? Color.WHITE : Color.argb(255, 255, 255, 255);
        frameView.setBorderColor(photoFrameColor);

        backgroundFrameView.setHasPhotoFrameFlag(applyFrameToImage);
        backgroundFrameView.setBorderWidth((float)(applyFrameToImage ? (hasFrameWidth ? (float)cropper.frameThickness : 0.0f) : borderWidth));
        photoFrameColor = applyFrameToImage ? Color.WHITE : Color.argb(255, 0, 0, 0);
        backgroundFrameView.setCommonBackgroundColor(photoFrameColor);

        frameView.setMaskColor(R.color.transparent);
        backgroundFrameView.setSpaceColor(Color.parseColor(RemoteConfig.getSpaceColor()));

        // easel bleeding
        if (com.zalrolix.screens.garlevel.upsell.base.UpsellSizeCatalog.isEaselType(currentSize.sizeName)) {
            if (LocaleHelper.isUS()) {
                // US easels bleed 0.125 content units per side, converted to crop-rect pixels: a
                // crop width of 800 with content width 5 gives 800 × 0.125 / 5 = 20. UK and
                // Ireland use 0.118, other regions none; the background view only gets the flag.
                float easelBleedWidth = 0.25f / 2.0f;
                float easelBleeding = cropper.getCropRect().width() * easelBleedWidth / contentWidth;

                frameView.setNeedEaselBleeding(true);
                frameView.setEaselBleeding(easelBleeding);

                backgroundFrameView.setNeedEaselBleeding(true);
            } else if (LocaleHelper.isUK() || LocaleHelper.isIE()) {
                float easelBleedWidth = 0.236f / 2.0f;
                float easelBleeding = cropper.getCropRect().width() * easelBleedWidth / contentWidth;

                frameView.setNeedEaselBleeding(true);
                frameView.setEaselBleeding(easelBleeding);

                backgroundFrameView.setNeedEaselBleeding(true);
            } else {
                frameView.setNeedEaselBleeding(false);

                backgroundFrameView.setNeedEaselBleeding(false);
            }
        } else {
            frameView.setNeedEaselBleeding(false);

            backgroundFrameView.setNeedEaselBleeding(false);
        }

        // Rects are recomputed before getFrameRect is read, so the overlay and warning frame use
        // the new frame position.
        frameView.updateRects();
        frameView.invalidate();
        backgroundFrameView.updateRects();
        backgroundFrameView.invalidate();
        backgroundFrameView.setVisibility(View.VISIBLE);
        RectF frameRect = frameView.getFrameRect();
        // The grid overlay and warning frame share these params, sized and placed by top-left
        // margins exactly over the frame rect.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) frameRect.width(), (int) frameRect.height());
        layoutParams.leftMargin = (int) frameRect.left;
        layoutParams.topMargin = (int) frameRect.top;
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        overlayGrid.setLayoutParams(layoutParams);
        overlayGrid.bringToFront();
        overlayGrid.invalidate();

        warningFrame.setLayoutParams(layoutParams);
        // Handed over last, once its meta is final; it becomes the maskHelper that the edit
        // buttons and saveEdits use.
        imageTouchView.setInitialMaskHelper(cropper);

        if(cropper.imageMeta!=null && cropper.imageMeta.filterEffect == 1)
        {
            filterButton.setImageResource(R.drawable.ic_action_filter_color);
        }else
        {
            filterButton.setImageResource(R.drawable.ic_action_filter_bw);
        }
    }

    /**
     * Shows the warning only when the print would need more pixels than the photo has; any
     * exception, including a null item or a size name without "x", leaves it hidden. Dropbox,
     * Dropbox list-all and Instagram items and an empty size never show it.
     */
    public final void updateLowResolutionWarning(String size, Cart.CartItem item, ImageMeta editReleatedMeta) {
        boolean showWarning = false;
        try {
            if (item.source != Source.Dropbox
                    && item.source != Source.DropboxListAll
                    && item.source != Source.Instagram
                    && !size.isEmpty()) {

                ImageMeta info = editReleatedMeta;
                if (info == null) {
                    info = item.getEditInfo(size);
                }
                float zoom = 1.0f;
                boolean rotated = false;

                if (info != null) {
                    // Rotation counts as none only within 0.01 of 0.
                    rotated = !(Math.abs(info.rotation - 0.0f) < 0.01f);
                    zoom = info.zoom;
                }

                int pixelWidth = item.imageWidth;
                int pixelHeight = item.imageHeight;
                // Checked only for positive pixel sizes and a size the item actually orders (count
                // above 0).
                if (pixelWidth != 0 && pixelHeight != 0 && pixelWidth >= 1
                        && pixelHeight >= 1 && item.getSizeCount(size) > 0) {

                    int imageMinSide = Math.min(pixelWidth, pixelHeight);
                    int imageMaxSide = Math.max(pixelWidth, pixelHeight);

                    UpsellSizeCatalog.UpsellSizeDescription sizeDescription = SizeTypesHelper.sharedController().findSizeByName(size);
                    // Retro sizes are replaced by "widthxheight" from their description, and
                    // anything up to the first underscore is dropped, leaving "WxH" to split at
                    // the x.
                    if (UpsellSizeCatalog.isRetroType(size)) {
                        size = sizeDescription.width + "x" + sizeDescription.height;
                    }
                    if (size.contains("_")) {
                        size = size.substring(size.indexOf("_") + 1);
                    }
                    Integer w = Integer.valueOf(size.substring(0, size.indexOf("x")));
                    Integer h = Integer.valueOf(size.substring(size.indexOf("x") + 1, size.length()));

                    int dpi = sizeDescription.quality;
                    // Each side needs side × quality × zoom pixels: "4x6" at quality 300 and zoom
                    // 1 needs 1200 on the short side, so a 1000x1500 photo shows the warning.
                    int waranTrigerSide = (int)(w * dpi * zoom);
                    int waranTrigerSide2 = (int)(h * dpi * zoom);

                    if (Math.abs(zoom - 1.0) < 0.01) {
                        //Original zoom
                        if (imageMinSide < waranTrigerSide) {
                            showWarning = true;
                        }
                    } else {
                        // When zoomed, a rotated image compares only its short side with the
                        // height threshold; otherwise both sides are tested. At zoom 2 the 4x6
                        // thresholds are 2400 and 3600, so a 3000x4000 photo passes.
                        if (rotated) {
                            if (imageMinSide < waranTrigerSide2) {
                                showWarning = true;
                            }
                        } else {
                            if (imageMinSide < waranTrigerSide || imageMaxSide < waranTrigerSide2) {
                                showWarning = true;
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            AppLog.sendExceptionToGA(e);
        }
        ViewGroup warning = warningFrame.findViewById(R.id.lowresolution_warning_Layout);
        if (warning != null) {
            if (showWarning) {
                warning.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE, so the warning keeps its space in the layout.
                warning.setVisibility(View.INVISIBLE);
            }
        }

    }

    /**
     * Fade-in is used only for non-local paths. Priority 4 is one below the Drive fetch in
     * refreshImage. Decoding is sized against the screen.
     */
    public final void loadImage(String url, ImageLoader imageLoader) {
            DisplayOptions.Builder optionsBuilder = new DisplayOptions.Builder();
            optionsBuilder.downsampling = true;
            optionsBuilder.progressiveDecode = true;
            optionsBuilder.fadeIn = !FileUtils2.isLocalPath(url);
            optionsBuilder.priority = 4;
            optionsBuilder.pixelFormat = Bitmap.Config.ARGB_8888;
            DisplayOptions displayImageOptions = new DisplayOptions(optionsBuilder);
            Uri.parse(url);
            imageLoader.preloadImage(url, displaySize, displayImageOptions, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap dest) {
                    bitmap = dest;
                    ImageMeta lastImageMeta = null;
                    // The current helper's meta is passed on, so reloading an image keeps the
                    // user's unsaved crop.
                    if (imageTouchView != null && imageTouchView.getMaskHelper() != null) {
                        lastImageMeta = imageTouchView.getMaskHelper().getRelativeMeta();
                    }
                    applyBitmap(bitmap, lastImageMeta);
                }
            });
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        frameCache = null;

        new ProgressDialog(this);

        String itemId = null;
        try {
            // A missing extras bundle makes this throw, and the index falls back to 0.
            itemIndex = bundle.getInt("item");
        } catch (Exception e) {
            e.printStackTrace();
            itemIndex = 0;
        }
        try {
            itemId = bundle.getString("itemID");
            Cart.CartItem foundItem = Cart.getInstance().findItemById(itemId);
            cartItem = foundItem;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("test","EditorActivity::getItemByItemID--->failed!");
            // When the lookup throws and the cart is empty there is nothing to edit, so the
            // activity closes before any view is set up.
            if (cart.getItems().size() == 0) {
                finish();
                return;
            }
        }
        Logger.d("test", MessageBuilder.newBuilder("EditorActivity::customIndex = ").append(itemIndex).toString());



        setContentView(R.layout.new_editor_activity);
        setmToolbar(R.id.editor_actionbar);
        ActivityMenus.CommonSetActionbarIcon(this);
        sizeKey = bundle.getString("size");
        handler = new Handler();
        actionBar = getSupportActionBar();
        // The save button and title are wired only when an action bar exists; otherwise saveButton
        // stays null and setSaveEnabled skips it.
        if(actionBar != null) {
            actionBar.setIcon(android.R.color.transparent);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayOptions(0, 8);

            saveButton = findViewById(R.id.editor_save_button);
            setSaveEnabled(false);
            if (saveButton != null) {
                saveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EditorActivity editor = EditorActivity.this;
                        if (editor != null) {
                            // The save button saves and leaves at once, without the confirmation
                            // used by back and home.
                            EditorActivity.saveEdits(editor);
                            setSaveEnabled(false);

                            final Intent result = new Intent().putExtra("size", sizeKey);
                            setResult(RESULT_OK, result);
                            finish();
                        }
                    }
                });
            }
            titleView = findViewById(R.id.editor_bar_title);
            titleView.setText(buildTitle(sizeKey));
        }
        filterButton = findViewById(R.id.menuGray);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);//获取该Activity里面的窗口管理器，然后获取默认的显示器，然后将属性装入dm中
        float density = dm.density;
        // At density 3 the border is 6 pixels.
        borderWidth = 2f * density;
        displaySize = new ImageSize(dm.widthPixels, dm.heightPixels);
        rootLayout = findViewById(R.id.root_layout);
        frameView = findViewById(R.id.image_frame);
        backgroundFrameView = findViewById(R.id.image_background_frame);
        overlayGrid = findViewById(R.id.overlay);

        warningFrame = findViewById(R.id.warning_frame);

        // The warning icon opens an explanation dialog whose OK button just dismisses it.
        View warningButton = warningFrame.findViewById(R.id.warningButton);
        warningButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(EditorActivity.this);
                String title = getResources().getString(R.string.DLG_TITLE_WARNING_SMALL_PHOTO);
                String messge = getResources().getString(R.string.low_resolution_message);
                builder.setTitle(title).setMessage(messge)
                        .setPositiveButton(R.string.TXT_OK, new WarningDismissListener());
                builder.show();
            }
        });

        imageTouchView = findViewById(com.facebook.R.id.image);
        // Touch edits report back through imageChanged; the matrix scale type lets the helper's
        // matrices place the image.
        imageTouchView.setImageChangeListener(this);
        imageTouchView.setGestureListener(new EditorActivityGestureListener(this));
        imageTouchView.setScaleType(ImageView.ScaleType.MATRIX);
        imageTouchView.setBackgroundColor(Color.TRANSPARENT);
        imageTouchView.setOnTouchListener(imageTouchView.touchListener);

        final ViewTreeObserver.OnGlobalLayoutListener gblayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first call, so the image is loaded once,
                // after rootLayout has the size that applyBitmap needs.
                rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                refreshImage(EditorActivity.this);
            }

        };
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(gblayoutListener);

        toolbar = findViewById(R.id.editor_toolbar);
        toolbar.inflateMenu(R.menu.editor_menu);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Other size first resolves unsaved edits: it runs right away when clean,
                // otherwise after the save prompt; every other item goes to the shared menu
                // handler.
                if (item.getItemId() == R.id.menuOtherSize) {
                    Runnable action = new Runnable() {
                        @Override
                        public void run() {
                            showOtherSizeMenu(null);
                        }
                    };
                    if (!confirmSaveBeforeLeave(action)) {
                        showOtherSizeMenu(null);
                    }
                } else {
                    ActivityMenus.CommangMenuOperation(EditorActivity.this, EditorActivity.this, 0, item);
                }
                return true;
            }
        });
        // An initial warning check 300 ms after creation, using the stored meta for the launch
        // size.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                updateLowResolutionWarning(sizeKey, cartItem, null);
            }
        }, 300);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // After this the bitmap can no longer be drawn, so it is dropped as well.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
    }
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Home follows the back flow; every item is reported as handled.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override
    public final void onPause() {
        super.onPause();
        try {
            // Exceptions from applying the frame cache are swallowed so the pause always finishes.
            if (frameCache != null) {
                Cart.getInstance().applyItemEditInfo(frameCache);
            }
        } catch (Exception e) {
        }
        if (imageLoadTask != null) imageLoadTask.cancel(true);
        // Static listeners are cleared on every pause, so the finish menu skips the quantity
        // callback after a pause unless a listener is set again.
        quantityListener = null;
        itemNewSizeListener = null;
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        try {
            super.onConfigurationChanged(newConfig);
            // After any configuration change the activity asks for portrait orientation.
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception e) {
            AppLog.error(e.toString());
        }
    }

    /**
     * The image view's gesture listener: while a finger is down the view shows this activity's
     * grid overlay.
     */
    public static final class EditorActivityGestureListener implements ImageTouchView.GestureListener {
        public final EditorActivity activity;

        public EditorActivityGestureListener(EditorActivity activity) {
            this.activity = activity;
        }
    }

    /**
     * Downloads a Google Drive image into the cache's "gdrive" folder on a background thread, then
     * loads the file on the UI thread.
     */
    public final class ImageDownloadTask extends AsyncTask<String, Integer, String> {

        @Override
        public final String doInBackground(String... sUrl)
        {
            String purl = sUrl[0];
            if (purl != null) {
                String baseDir = FileUtils2.getCacheDir(getApplicationContext()).getAbsolutePath();
                baseDir = String.format("%s/%s", baseDir, "gdrive");
                // refreshImage looks up getGdriveCachePath(photoId), so a file saved here is found
                // there only when the string hashed is the same.
                String path = getGdriveCachePath(purl);
                if (MessageBuilder.fileExists(path)) {
                    return path;
                }
                else {
                    File dirx = new File(baseDir);
                    dirx.mkdirs();
                    int retry = 0;
                    File imageFile = null;
                    // Two attempts at most: each pulls into a fresh "source*.jpg" temp file and,
                    // on success, moves it to the hashed cache path, returning the temp path if
                    // the rename fails.
                    while (retry++ < 2) {
                        try {
                            imageFile = File.createTempFile("source", ".jpg", new File(baseDir));
                            if (HttpUtil.pull(purl, imageFile.getAbsolutePath())) {
                                if (imageFile.renameTo(new File(path))) {
                                    return path;
                                } else {
                                    return imageFile.getAbsolutePath();
                                }
                            }
                        }
                        catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // Reached for a null argument or when both attempts fail, and then nothing is loaded.
            return null;

        }

        @Override
        public final void onPostExecute(String dest) {
            if (dest != null) {
                loadImage(ImageSourceType.FILE.wrap(dest), ImageLoader.getInstance());
            }

            super.onPostExecute(dest);
        }
    }

    /**
     * Gives <cache dir>/gdrive/<hash of the argument>.jpg; the same string always maps to the same
     * path.
     */
    public final String getGdriveCachePath(String sac) {
        String path = FileUtils2.getCacheDir(getApplicationContext()).getAbsolutePath();
        path = String.format("%s/%s", path, "gdrive");
        path = MessageBuilder.newBuilder(path).append(File.separator)
                .append(HashUtils.getStringHash(sac))
                .append(".jpg").toString();
        return path;
    }

    /**
     * The only place hasUnsavedChanges changes. When dirty, the save button is enabled with white
     * text, otherwise disabled with the disabled color; a null button is skipped.
     */
    public final void setSaveEnabled(boolean dirty)
    {
        try
        {
            hasUnsavedChanges = dirty;

            if(dirty)
            {
                if(saveButton!=null) {
                    saveButton.setEnabled(true);
                    saveButton.setTextColor(0xFFFFFFFF);
                }

            }
            else {
                if(saveButton!=null) {
                    saveButton.setEnabled(false);
                    saveButton.setTextColor(ContextCompat.getColor(this,R.color.radio_button_disable_color));
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }
}
