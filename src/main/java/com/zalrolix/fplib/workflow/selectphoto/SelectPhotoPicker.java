/*
 * Opens a photo-selection screen and passes that screen's callbacks on to one listener supplied by
 * the app. Each public show entry point stores the listener on a lazily created singleton and
 * registers that singleton as the picker fragment's updater. It then goes through a chain of
 * private open overloads that fill in defaults and build an explicit Intent whose extras configure
 * the screen. A static isShown flag is set whenever a picker opens and is cleared by cancelled(),
 * dismissed() or resetIsShown(). Many show overloads return early while the flag is set. The
 * callback methods forward to the listener and return fixed fallbacks when none is set.
 */
package com.zalrolix.fplib.workflow.selectphoto;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.zalrolix.fplib.facedetection.WDFaceResult;
import com.zalrolix.fplib.workflow.selectphoto.common.Album;
import com.zalrolix.fplib.workflow.selectphoto.common.BorderImageView;
import com.zalrolix.fplib.workflow.selectphoto.common.CustomParams;
import com.zalrolix.fplib.workflow.selectphoto.common.Photo;
import com.zalrolix.fplib.workflow.selectphoto.common.Source;
import com.zalrolix.fplib.workflow.selectphoto.common.UniquePhotoId;
import com.zalrolix.fplib.workflow.selectphoto.shutterstock.ShutterStockSelectPhotoActivity;
import com.zalrolix.fplib.workflow.selectphoto.shutterstock.ShutterStockSelectPhotoFragment;
import com.zalrolix.fplib.workflow.selectphoto.v2.BaseSelectPhotoActivity;
import com.zalrolix.fplib.workflow.selectphoto.v2.SelectPhotoV2;
import com.zalrolix.fpuk.R;

import java.util.ArrayList;
import java.util.HashMap;

import app.drawer.LoginNavigator;

import app.context.AppController;
import app.context.SkipListener;
import app.context.SkipPickerListener;

import app.core3.AppState;

import app.product.ProductType;

/**
 * Implements the fragment-side updater interface so the picker fragments call into this one shared
 * object, and SkipListener so skip clicks can reach the listener.
 */
public class SelectPhotoPicker implements SelectPhotoMainFragment.InternalSelectPhotoUpdater, SkipListener {

    /**
     * The single shared instance, created on first use by instance(); every static entry point
     * keeps its listener here.
     */
    private static SelectPhotoPicker mSelectPhotoPicker;
    /**
     * The only listener that receives callbacks. Each show call replaces it, and null makes every
     * callback below use its fallback value.
     */
    private SelectPhotoPickerListener mSelectPhotoPickerListener;
    /**
     * Static guard against opening a second picker. Every open path sets it to true, and it is
     * cleared only by cancelled(), dismissed() or resetIsShown().
     */
    private static boolean isShown = false;
    /**
     * Activity launched by the general open paths. Defaults to SelectPhotoActivity and can be
     * changed with setSelectPhotoActivityClass; the shutterstock path does not use it.
     */
    private static Class<?> selectPhotoClass = SelectPhotoActivity.class;

    /**
     * The logged flag is only diagnostic; the class returned is whatever selectPhotoClass
     * currently holds.
     */
    public static Class<?> getSelectPhotoClass() {
        Log.d("SelectPhoto", "SelectPhotoPicker:getSelectPhotoClass " + SelectPhotoV2.INSTANCE.isEnableSelectPhotoV2());
        return selectPhotoClass;
    }

    /**
     * Registers the new object with SelectPhotoMainFragment only at creation. Later calls return
     * the same object without registering it again.
     */
    private static SelectPhotoPicker instance() {
        if (mSelectPhotoPicker == null) {
            mSelectPhotoPicker = new SelectPhotoPicker();
            SelectPhotoMainFragment.setInternalSelectPhotoUpdater(mSelectPhotoPicker);
        }
        return mSelectPhotoPicker;
    }

    /**
     * Clears only the listener. The singleton and its fragment registration stay in place, so
     * later callbacks get fallback values. The effect is the same as
     * removeSelectPhotoPickerListener().
     */
    public static void release(){
        instance().setSelectPhotoPickerListener(null);
    }

    public static void removeSelectPhotoPickerListener(){
        instance().setSelectPhotoPickerListener(null);
    }

    public static boolean isShown() {
        return isShown;
    }

    /**
     * Clears the guard without notifying the listener, so the next guarded show call can open a
     * picker again.
     */
    public static void resetIsShown() {
        isShown = false;
    }

    public static SelectPhotoPickerListener getSelectPhotoPickerListener() {
        return instance().mSelectPhotoPickerListener;
    }

    /**
     * Swaps the listener without opening anything. Because instance() has just run,
     * mSelectPhotoPicker is non-null when it is re-registered below.
     */
    public static void setPhotoPickerListener(SelectPhotoPickerListener listener) {
        instance().setSelectPhotoPickerListener(listener);
        if (SelectPhotoMainFragment.internalSelectPhotoUpdater == null) {
            SelectPhotoMainFragment.setInternalSelectPhotoUpdater(mSelectPhotoPicker);
        }
    }

    /**
     * Takes effect on the next open only; a picker that is already showing is not affected.
     */
    public static void setSelectPhotoActivityClass(Class<?> selectPhotoClass) {
        SelectPhotoPicker.selectPhotoClass = selectPhotoClass;
    }

    /**
     * Guarded entry point. It sends forceEnableSelectMode false, no target source, isCreateNewBook
     * and isNewTask false, and swipe selection on. Recent photos are enabled only when the running
     * app is PhotoBooks.
     */
    public static void showForPrints(Context context,
                                     SelectPhotoParams selectPhotoParams,
                                     PickerMode mode,
                                     String sourceName,
                                     boolean noPng,
                                     boolean isSupportSquarePhoto,
                                     SelectPhotoPickerListener listener) {
        // Returns silently while a picker is marked shown, and the current listener is kept.
        if(isShown()) {
            return;
        }
        if (SelectPhotoMainFragment.internalSelectPhotoUpdater == null) {
            SelectPhotoMainFragment.setInternalSelectPhotoUpdater(SelectPhotoPicker.mSelectPhotoPicker);
        }
        instance().setSelectPhotoPickerListener(listener);
        instance().open(context, mode, false, null, sourceName, false, false, noPng, isSupportSquarePhoto, AppState.getAppName() == ProductType.PhotoBooks, selectPhotoParams, true);
    }

    /**
     * Builds the Intent for the shutterstock screen. Unlike the general path, it always targets
     * ShutterStockSelectPhotoActivity and adds no selectPhotoParams or swipeSelectEnable extras.
     */
    private void openShutterStock(Context context, PickerMode mode, boolean forceEnableSelectMode, Source targetSource, String sourceName, boolean isCreateNewBook, boolean isNewTask, boolean noPng,boolean isSupportSquarePhoto,boolean isSupportRecent){
        isShown = true;
        // Cleared on every open path; nothing in this class sets it back to true.
        AppController.getInstance().enabled = false;
        Intent i = new Intent(context, ShutterStockSelectPhotoActivity.class);

        i.addCategory(Intent.CATEGORY_DEFAULT);

        SelectPhotoPicker.PickerMode m = mode;

        // The mode travels as its ordinal, which PickerMode.valueOf(int) maps back; for example,
        // MODE_SELECTPHOTO_ADDPAGES is written as 4. Reordering the enum constants changes these
        // numbers.
        i.putExtra("mode", m.ordinal());
        // Here MODE_SELECTPHOTO_ADDPAGES also counts as single mode, whereas the general open path
        // sets singlemode only for the two single-choice modes.
        boolean singlemode = (PickerMode.MODE_SINGLECHOICE_NODUPLICATE == mode)
                || (PickerMode.MODE_SINGLECHOICE == mode)
                || (PickerMode.MODE_SELECTPHOTO_ADDPAGES == mode);
        i.putExtra("singlemode", singlemode);
        i.putExtra("forceEnableSelectMode", forceEnableSelectMode);

        i.putExtra("tips", sourceName);
        i.putExtra("noPNG", noPng);
        i.putExtra("isSupportSquarePhoto", isSupportSquarePhoto);

        i.putExtra("is_createnewbook", isCreateNewBook);
        i.putExtra("isSupportRecent", isSupportRecent);

        // Left out when null, so the receiver finds no target_source extra at all.
        if (targetSource != null) {
            i.putExtra("target_source", targetSource);
        }

        // With FLAG_ACTIVITY_CLEAR_TOP, if the target activity already runs in the task, the
        // activities above it are finished and the Intent goes to that instance instead of a new
        // one being stacked.
        if (isNewTask) {
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        //allow LoginNav or other listener fill extras into intent
        if (AppController.getInstance().photoListener != null)
        {
            // When set, photoListener must be a LoginNavigator, or the cast throws
            // ClassCastException. Its extras are applied last, so they can overwrite any extra put
            // above.
            LoginNavigator lnav = (LoginNavigator)AppController.getInstance().photoListener;
            lnav.applyIntentExtras(i);
        }
        // The context must be an Activity because of the cast that follows; the fade transition
        // replaces the default one for this launch.
        context.startActivity(i);
        ((Activity) context).overridePendingTransition(R.anim.fade_in_short, R.anim.no_animation);
    }

    /**
     * Shorthand for single-mode callers: isNewTask false, noPng false, square photos supported, no
     * product key.
     */
    private void open(Context context, boolean singlemode, boolean forceEnableSelectMode, Source targetSource, String sourceName, boolean isCreateNewBook) {
        open(context, singlemode, forceEnableSelectMode, targetSource, sourceName, isCreateNewBook, false, false, true, null);
    }

    /**
     * Same defaults as the overload above, but the product key is forwarded.
     */
    private void open(Context context, boolean singlemode, boolean forceEnableSelectMode, Source targetSource, String sourceName, boolean isCreateNewBook, String productKey) {
        open(context, singlemode, forceEnableSelectMode, targetSource, sourceName, isCreateNewBook, false, false, true, productKey);
    }

    /**
     * Boolean path: it writes singlemode and productKey but no mode ordinal, so the receiver gets
     * no "mode" extra.
     */
    private void open(Context context, boolean singlemode, boolean forceEnableSelectMode, Source targetSource, String sourceName, boolean isCreateNewBook,boolean isNewTask,boolean noPng,boolean isSupportSquarePhoto,String productKey) {
        isShown = true;
        AppController.getInstance().enabled = false;
        Intent i = new Intent(context, getSelectPhotoClass());

        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra("singlemode", singlemode);
        i.putExtra("forceEnableSelectMode", forceEnableSelectMode);
        i.putExtra("tips", sourceName);
        i.putExtra("is_createnewbook", isCreateNewBook);
        i.putExtra("noPNG", noPng);
        i.putExtra("isSupportSquarePhoto", isSupportSquarePhoto);
        i.putExtra("productKey", productKey);
        if (targetSource != null) {
            i.putExtra("target_source", targetSource);
        }

        if (isNewTask) {
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        //allow LoginNav or other listener fill extras into intent
        if (AppController.getInstance().photoListener != null)
        {
            LoginNavigator lnav = (LoginNavigator)AppController.getInstance().photoListener;
            lnav.applyIntentExtras(i);
        }
        // Only ActivityNotFoundException is caught, for example when the configured class cannot
        // be resolved; it is logged and the call returns normally.
        try{
            context.startActivity(i);
            ((Activity) context).overridePendingTransition(R.anim.fade_in_short, R.anim.no_animation);
        }catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * PickerMode shorthand: isNewTask and noPng false, square photos supported, and recent photos
     * decided by the next overload.
     */
    private void open(Context context, PickerMode mode, boolean forceEnableSelectMode, Source targetSource, String sourceName, boolean isCreateNewBook) {
        open(context, mode, forceEnableSelectMode, targetSource, sourceName, isCreateNewBook, false, false, true);
    }

    private void open(Context context, PickerMode mode, boolean forceEnableSelectMode, Source targetSource, String sourceName, boolean isCreateNewBook, boolean isNewTask, boolean noPng, boolean isSupportSquarePhoto) {
        // isSupportRecent is derived here: true only when AppState.getAppName() equals
        // ProductType.PhotoBooks.
        open(context, mode, forceEnableSelectMode, targetSource, sourceName, isCreateNewBook, isNewTask, noPng, isSupportSquarePhoto, AppState.getAppName() == ProductType.PhotoBooks);
    }

    private void open(Context context, PickerMode mode, boolean forceEnableSelectMode, Source targetSource, String sourceName, boolean isCreateNewBook, boolean isNewTask, boolean noPng,boolean isSupportSquarePhoto,boolean isSupportRecent) {
        // recent support is decided by the caller's isSupportRecent
        open(context,mode,forceEnableSelectMode,targetSource,sourceName,isCreateNewBook,isNewTask,noPng,isSupportSquarePhoto,isSupportRecent,null);
    }

    private void open(Context context, PickerMode mode, boolean forceEnableSelectMode, Source targetSource, String sourceName, boolean isCreateNewBook, boolean isNewTask, boolean noPng,boolean isSupportSquarePhoto,boolean isSupportRecent,SelectPhotoParams mSelectPhotoParams) {
        // Swipe selection defaults to enabled when callers do not choose.
        open(context,mode,forceEnableSelectMode,targetSource,sourceName,isCreateNewBook,isNewTask,noPng,isSupportSquarePhoto,isSupportRecent,mSelectPhotoParams,true);
    }

    /**
     * Every PickerMode overload ends here, so this is the one place that builds the general picker
     * Intent.
     */
    private void open(Context context, PickerMode mode, boolean forceEnableSelectMode, Source targetSource, String sourceName, boolean isCreateNewBook, boolean isNewTask, boolean noPng,boolean isSupportSquarePhoto,boolean isSupportRecent,SelectPhotoParams mSelectPhotoParams ,boolean swipeSelectEnable) {
        isShown = true;
        AppController.getInstance().enabled = false;
        Intent i = new Intent(context, getSelectPhotoClass());

        i.addCategory(Intent.CATEGORY_DEFAULT);

        SelectPhotoPicker.PickerMode m = mode;
        i.putExtra("mode", m.ordinal());
        // Only MODE_SINGLECHOICE and MODE_SINGLECHOICE_NODUPLICATE give true. For example,
        // MODE_SELECTPHOTO_POP_NODUPLICATE and MODE_SELECTPHOTO_ADDPAGES both send singlemode
        // false.
        boolean singlemode = (PickerMode.MODE_SINGLECHOICE_NODUPLICATE == mode)
                || (PickerMode.MODE_SINGLECHOICE == mode);

        i.putExtra("singlemode", singlemode);
        i.putExtra("forceEnableSelectMode", forceEnableSelectMode);
        i.putExtra("tips", sourceName);
        i.putExtra("noPNG", noPng);
        i.putExtra("isSupportSquarePhoto", isSupportSquarePhoto);
        i.putExtra("is_createnewbook", isCreateNewBook);
        i.putExtra("isSupportRecent", isSupportRecent);
        // Put even when null; the receiving screen must handle missing params.
        i.putExtra("selectPhotoParams", mSelectPhotoParams);
        i.putExtra("swipeSelectEnable", swipeSelectEnable);
        if (targetSource != null) {
            i.putExtra("target_source", targetSource);
        }

        if (isNewTask) {
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        //allow LoginNav or other listener fill extras into intent
        if (AppController.getInstance().photoListener != null)
        {
            LoginNavigator lnav = (LoginNavigator)AppController.getInstance().photoListener;
            lnav.applyIntentExtras(i);
        }
        try{
            context.startActivity(i);
            ((Activity) context).overridePendingTransition(R.anim.fade_in_short, R.anim.no_animation);
        }catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Not guarded by isShown. It forces select mode on, passes no source name or target source,
     * and isCreateNewBook and isNewTask are false.
     */
    public static void showShutterStock(Context context, PickerMode mode, String sourceName, boolean isSupportRecent,boolean noPng,boolean isSupportSquarePhoto, SelectPhotoPickerListener listener) {
        if (ShutterStockSelectPhotoFragment.internalSelectPhotoUpdater == null && listener != null) {
            ShutterStockSelectPhotoFragment.setInternalSelectPhotoUpdater(SelectPhotoPicker.mSelectPhotoPicker);
        }
        instance().setSelectPhotoPickerListener(listener);

        // instance() on the line above has already created the singleton, so this always registers
        // it with the shutterstock fragment and replaces any updater that fragment held.
        if (mSelectPhotoPicker != null) {
            ShutterStockSelectPhotoFragment.setInternalSelectPhotoUpdater(mSelectPhotoPicker);
        }
        instance().openShutterStock(context,mode,true,null,null,false,false,noPng,isSupportSquarePhoto,isSupportRecent);
    }

    public static void showForGarleVel(Context context,
                                      PickerMode mode,
                                      SelectPhotoParams mSelectPhotoParams,
                                      boolean isSupportRecent, boolean noPng,
                                      boolean isSupportSquarePhoto,
                                      SelectPhotoPickerListener listener) {
        // Same as the full overload with swipe selection enabled.
        showForGarleVel(context,mode,mSelectPhotoParams,isSupportRecent,noPng,isSupportSquarePhoto,true,listener);
    }

    public static void showForGarleVel(Context context,
                                      PickerMode mode,
                                      SelectPhotoParams mSelectPhotoParams,
                                      boolean isSupportRecent, boolean noPng,
                                      boolean isSupportSquarePhoto,
                                      boolean swipeSelectEnable,
                                      SelectPhotoPickerListener listener) {
        // Not guarded by isShown. It forces select mode on with no source name or target source,
        // and passes the caller's params and swipe choice through unchanged.
        if (SelectPhotoMainFragment.internalSelectPhotoUpdater == null) {
            SelectPhotoMainFragment.setInternalSelectPhotoUpdater(SelectPhotoPicker.mSelectPhotoPicker);
        }
        instance().setSelectPhotoPickerListener(listener);
        instance().open(context,mode,true,
                null, null, false,false
                ,noPng,isSupportSquarePhoto,isSupportRecent,
                mSelectPhotoParams,swipeSelectEnable);
    }

    /**
     * Not guarded by isShown. It passes isNewTask true, so FLAG_ACTIVITY_CLEAR_TOP is added; PNGs
     * are allowed, square photos are supported, and there is no product key.
     */
    public static void showFromHistory(Context context, boolean singlemode, String sourceName, SelectPhotoPickerListener listener) {
        if (SelectPhotoMainFragment.internalSelectPhotoUpdater == null) {
            SelectPhotoMainFragment.setInternalSelectPhotoUpdater(SelectPhotoPicker.mSelectPhotoPicker);
        }
        instance().setSelectPhotoPickerListener(listener);
        instance().open(context,singlemode, true, null, sourceName, false,true,false,true,null);
    }

    /**
     * Checks the guard, then forces select mode on with no target source or source name. The
     * seven-argument overload it calls checks again through the eight-argument one.
     */
    public static void show(Context context, boolean singlemode, SelectPhotoPickerListener listener) {
        if(isShown()) {
            return;
        }
        // Routes to the boolean open path, so no mode ordinal is sent for this call.
        show(context, singlemode, true, null, null, false, listener);
    }

    private static void show(Context context, boolean singlemode, String sourceName, SelectPhotoPickerListener listener) {

        if(isShown()) {
            return;
        }
        show(context, singlemode, true, null, sourceName, false, listener);
    }

    public static void show(Context context, boolean singlemode, Source targetSource, String sourceName, SelectPhotoPickerListener listener) {

        if(isShown()) {
            return;
        }
        show(context, singlemode, true, targetSource, sourceName, false, listener);
    }

    /**
     * Not guarded itself, but the eight-argument overload it delegates to is, and it passes a null
     * product key.
     */
    public static void show(Context context, boolean singlemode, boolean forceEnableSelectMode, Source targetSource, String sourceName, boolean isCreateNewBook, SelectPhotoPickerListener listener) {
        show(context,singlemode,forceEnableSelectMode,targetSource,sourceName,isCreateNewBook, null, listener);
    }

    /**
     * The fullest boolean entry point and the only one that passes a product key through to the
     * Intent.
     */
    public static void show(Context context, boolean singleMode, boolean forceEnableSelectMode, Source targetSource, String sourceName, boolean isCreateNewBook, String productKey, SelectPhotoPickerListener listener) {
        if (isShown()) {
            return;
        }

        if (SelectPhotoMainFragment.internalSelectPhotoUpdater == null) {
            SelectPhotoMainFragment.setInternalSelectPhotoUpdater(SelectPhotoPicker.mSelectPhotoPicker);
        }
        instance().setSelectPhotoPickerListener(listener);
        instance().open(context, singleMode, forceEnableSelectMode, targetSource, sourceName, isCreateNewBook, productKey);
    }

    /**
     * Guarded. Select mode is not forced, there is no target source, and recent photos follow the
     * PhotoBooks check in the PickerMode chain.
     */
    public static void show(Context context, PickerMode mode, String sourceName, SelectPhotoPickerListener listener) {
        if (isShown()) {
            return;
        }

        if (SelectPhotoMainFragment.internalSelectPhotoUpdater == null) {
            SelectPhotoMainFragment.setInternalSelectPhotoUpdater(SelectPhotoPicker.mSelectPhotoPicker);
        }
        instance().setSelectPhotoPickerListener(listener);
        instance().open(context, mode, false, null, sourceName, false,false,false,true);
    }

    /**
     * Guarded. It forwards noPng and the square-photo flag, with no target source and
     * isCreateNewBook false.
     */
    public static void show(Context context, PickerMode mode, boolean forceEnableSelectMode, String sourceName, boolean noPng,boolean isSupportSquarePhoto, SelectPhotoPickerListener listener) {
        if (isShown()) {
            return;
        }

        if (SelectPhotoMainFragment.internalSelectPhotoUpdater == null) {
            SelectPhotoMainFragment.setInternalSelectPhotoUpdater(SelectPhotoPicker.mSelectPhotoPicker);
        }
        instance().setSelectPhotoPickerListener(listener);
        instance().open(context, mode, false, null, sourceName, false,false,noPng,isSupportSquarePhoto);
    }

    /**
     * Not guarded by isShown. It forces select mode on, passes no source name or target source,
     * and uses the caller's recent-photo choice instead of the PhotoBooks check.
     */
    public static void show(Context context, PickerMode mode, String sourceName, boolean isSupportRecent,boolean noPng,boolean isSupportSquarePhoto, SelectPhotoPickerListener listener) {
        if (SelectPhotoMainFragment.internalSelectPhotoUpdater == null) {
            SelectPhotoMainFragment.setInternalSelectPhotoUpdater(SelectPhotoPicker.mSelectPhotoPicker);
        }
        instance().setSelectPhotoPickerListener(listener);
        instance().open(context,mode, true, null, null, false,false,noPng,isSupportSquarePhoto,isSupportRecent);
    }

    /**
     * Not guarded by isShown. It uses the six-argument open shorthand, so recent photos follow the
     * PhotoBooks check.
     */
    public static void show(Context context, PickerMode mode, boolean forceEnableSelectMode, Source targetSource, String sourceName, boolean isCreateNewBook, SelectPhotoPickerListener listener) {

        if (SelectPhotoMainFragment.internalSelectPhotoUpdater == null) {
            SelectPhotoMainFragment.setInternalSelectPhotoUpdater(SelectPhotoPicker.mSelectPhotoPicker);
        }
        instance().setSelectPhotoPickerListener(listener);
        instance().open(context,mode,forceEnableSelectMode,targetSource,sourceName,isCreateNewBook);
    }

    /**
     * Not guarded by isShown. It forces select mode on and passes the caller's params; swipe
     * selection stays enabled through the eleven-argument open overload.
     */
    public static void show(Context context, PickerMode mode, String sourceName, boolean isSupportRecent,boolean noPng,boolean isSupportSquarePhoto, SelectPhotoParams mSelectPhotoParams, SelectPhotoPickerListener listener){
        if (SelectPhotoMainFragment.internalSelectPhotoUpdater == null) {
            SelectPhotoMainFragment.setInternalSelectPhotoUpdater(SelectPhotoPicker.mSelectPhotoPicker);
        }
        instance().setSelectPhotoPickerListener(listener);
        instance().open(context,mode,true,
                null, null, false,false
                ,noPng,isSupportSquarePhoto,isSupportRecent,mSelectPhotoParams);
    }

    /**
     * Instance-level setter; the static wrappers reach it through instance().
     */
    public void setSelectPhotoPickerListener(SelectPhotoPickerListener listener) {
        mSelectPhotoPickerListener = listener;
    }

    /**
     * The ordinals of these constants are sent as the "mode" extra, so their order is part of the
     * contract with valueOf(int).
     */
    public enum PickerMode {
        MODE_SELECTPHOTO, MODE_SINGLECHOICE, MODE_SINGLECHOICE_NODUPLICATE, MODE_SELECTPHOTO_POP_NODUPLICATE,
        MODE_SELECTPHOTO_ADDPAGES;

        /**
         * Maps 0 to 4 back to the constants in declaration order. Any other value, including
         * negatives, falls back to MODE_SELECTPHOTO; for example, valueOf(2) gives
         * MODE_SINGLECHOICE_NODUPLICATE and valueOf(9) gives MODE_SELECTPHOTO.
         */
        public static PickerMode valueOf(int mode) {
            switch (mode) {
                case 0:
                    return MODE_SELECTPHOTO;
                case 1:
                    return MODE_SINGLECHOICE;
                case 2:
                    return MODE_SINGLECHOICE_NODUPLICATE;
                case 3:
                    return MODE_SELECTPHOTO_POP_NODUPLICATE;
                case 4:
                    return MODE_SELECTPHOTO_ADDPAGES;
                default:
                    return MODE_SELECTPHOTO;

            }
        }
    }

    /**
     * Each constant is a single shared object, so the mutable fields below belong to the constant
     * itself and keep their values across every use until reset() is called.
     */
    public enum PhotoWillSelectReturnType {
        CAN_SELECT, CANNOT_SELECT, CANNOT_SELECT_DIALOG, FILE_TOO_LARGE, WARNING, WARNING_CONTINUE, ASK_CONFIRM_SELECT,APPLY_ALL,COVER_CAN_SELECT;

        /**
         * Because the constant is shared, a value set for one photo is still visible on the next
         * return of the same constant unless reset() runs first.
         */
        public boolean interceptByApp = false;
        public String dialogTitle;
        public String dialogMessage;
        public DialogInterface.OnClickListener okListener;
        public DialogInterface.OnClickListener cancelListener;
        public BorderImageView.BORDER_IMAGE_STATUS selectStatus = BorderImageView.BORDER_IMAGE_STATUS.NO_CHANGES;
        public boolean interruptSelectAll = false;
        public boolean noClickToNext = false;

        /**
         * Five of the nine constants count as selectable. CANNOT_SELECT, CANNOT_SELECT_DIALOG,
         * FILE_TOO_LARGE and ASK_CONFIRM_SELECT return false.
         */
        public boolean isSelectable() {
            return this == CAN_SELECT
                    || this == WARNING
                    || this == WARNING_CONTINUE
                    || this == COVER_CAN_SELECT
                    || this == APPLY_ALL;
        }

        /**
         * Puts every mutable field back to its declared default. Call it before filling in a
         * constant, so that data left from an earlier return does not carry over.
         */
        public void reset() {
            dialogTitle = null;
            dialogMessage = null;
            okListener = null;
            cancelListener = null;
            interceptByApp = false;
            selectStatus = BorderImageView.BORDER_IMAGE_STATUS.NO_CHANGES;
            interruptSelectAll = false;
            noClickToNext = false;
        }

        public void setDialog(String title, String message) {
            dialogTitle = title;
            dialogMessage = message;
        }

        /**
         * True when either text is non-empty. For example, a null title with the message "x" gives
         * true, and two empty strings give false.
         */
        public boolean showDialog() {
            return !TextUtils.isEmpty(dialogTitle) || !TextUtils.isEmpty(dialogMessage);
        }

        /**
         * Adapts a View click listener to the dialog interface. The wrapper ignores the dialog and
         * button index and calls onClick(null); a null cancel listener stays null.
         */
        public void setDialog(String title, String message, DialogInterface.OnClickListener okListener, View.OnClickListener cancelListener) {
            dialogTitle = title;
            dialogMessage = message;
            this.okListener = okListener;
            this.cancelListener = cancelListener == null ? null : (dialog, which) -> cancelListener.onClick(null);
        }

    }

    /**
     * Contract the app implements to decide on and react to selections. Methods without a default
     * body must be implemented.
     */
    public static interface SelectPhotoPickerListener {
        /**
         * The listener may fill in the returned constant's dialog and status fields; see
         * PhotoWillSelectReturnType on shared state.
         */
        PhotoWillSelectReturnType photoWillSelect(Photo photo,
                                                  CustomParams customParams);

        void photoSelected(String key, Photo photo, Album album, WDFaceResult wdFaceResult, boolean skipQueue);

        void photoUnselected(Photo photo);

        void pickerCancelled();

        void pickerDismissed(Context context);

        /**
         * The returned constant tells the picker whether it may close, in the same terms as a
         * selection check.
         */
        PhotoWillSelectReturnType pickerWillDismissed();

        boolean enterMultiTilesWorkflow();

        void LaunchLoginViewWithinFlowEvent(Activity context, Source targetSource);

        void ProcessingNextOperation(Fragment fragment);

        String getSelectPhotoTitle(PickerMode mode, int photoCount);

        /**
         * Null by default; the forwarding method below also returns null when no listener is set.
         */
        default String getFullScreenSelectPhotoTitle(Context context, PickerMode mode, int photoCount) {
            return null;
        }

        ArrayList<String> getPreviewList();

        public void showSaveOrderDialog(Activity activity);

        default void bindSelectPhoto(SelectPhotoMainFragment.CALSelectPhotoInterface calSelectPhotoInterface) {
        }

        default HashMap<String, String> getDialogMessages() {
            return null;
        }

        default void clearCart(Activity activity) {
        }

        public default void showFirstBookSelectDialog(Activity activity) {

        }

        default ArrayList<UniquePhotoId> getPreviewPhotoIdList() {
            return null;
        }

        default public void afterSelectNewPhoto(Activity activity, boolean isKeepSelect) {
        }

        default boolean enterGarlevelMultiSelectWorkflow() {
            return false;
        }
    }

    @Override
    public void ProcessingNextOperation(Fragment fragment) {
        if (mSelectPhotoPickerListener != null) {
            mSelectPhotoPickerListener.ProcessingNextOperation(fragment);
        }
    }

    @Override
    public PhotoWillSelectReturnType internalPhotoWillSelect(String key, Photo photo,
                                                      CustomParams customParams) {
        if (mSelectPhotoPickerListener != null) {
            return mSelectPhotoPickerListener.photoWillSelect(photo, customParams);
        }

        return PhotoWillSelectReturnType.CAN_SELECT;
    }

    @Override
    public void internalPhotoSelected(View view, String key, Photo photo, Album album, WDFaceResult wdResult, boolean skipQueue) {
        if (mSelectPhotoPickerListener != null) {
            mSelectPhotoPickerListener.photoSelected(key, photo, album, wdResult, skipQueue);
        }
    }

    @Override
    public void internalPhotoUnselected(View view, String key, Photo photo) {
        if (mSelectPhotoPickerListener != null) {
            mSelectPhotoPickerListener.photoUnselected(photo);
        }
    }

    @Override
    public void cancelled() {
        isShown = false;
        if (null != mSelectPhotoPickerListener) {
            mSelectPhotoPickerListener.pickerCancelled();
        }
    }

    @Override
    public void dismissed(Activity activity) {
        isShown = false;
        if (null != mSelectPhotoPickerListener) {
            mSelectPhotoPickerListener.pickerDismissed(activity);
        }
    }

    @Override
    public void showSaveOrderDialog(Activity activity) {
        if (mSelectPhotoPickerListener != null) {
            if (activity instanceof SelectPhotoActivity) {
                mSelectPhotoPickerListener.showSaveOrderDialog(activity);
            } else if (activity instanceof ShutterStockSelectPhotoActivity) {
                mSelectPhotoPickerListener.showSaveOrderDialog(activity);
            }else if (activity instanceof BaseSelectPhotoActivity) {
                mSelectPhotoPickerListener.showSaveOrderDialog(activity);
            }
        }
    }

    @Override
    public void LaunchLoginViewWithinFlowEvent(Activity activity, Source targetSource) {
        if (mSelectPhotoPickerListener != null) {
            mSelectPhotoPickerListener.LaunchLoginViewWithinFlowEvent(activity, targetSource);
        }
    }

    @Override
    public String getSelectPhotoTitle(PickerMode mode, int photoCount) {
        return mSelectPhotoPickerListener != null
                ? mSelectPhotoPickerListener.getSelectPhotoTitle(mode, photoCount)
                : "";
    }

    @Override
    public String getFullScreenSelectPhotoTitle(Context context, PickerMode mode, int photoCount) {
        return mSelectPhotoPickerListener != null
                ? mSelectPhotoPickerListener.getFullScreenSelectPhotoTitle(context, mode, photoCount)
                : null;
    }

    @Override
    public PhotoWillSelectReturnType willDismissed() {
        return mSelectPhotoPickerListener != null
                ? mSelectPhotoPickerListener.pickerWillDismissed()
                : PhotoWillSelectReturnType.CAN_SELECT;
    }

    @Override
    public ArrayList<String> getPreviewList() {
        return mSelectPhotoPickerListener != null
                ? mSelectPhotoPickerListener.getPreviewList()
                : null;
    }

    @Override
    public ArrayList<UniquePhotoId> getPreviewPhotoIdList() {
        return mSelectPhotoPickerListener != null
                ? mSelectPhotoPickerListener.getPreviewPhotoIdList()
                : null;
    }

    @Override
    public void showFirstBookSelectDialog(Activity activity) {
        if(mSelectPhotoPickerListener != null) {
            mSelectPhotoPickerListener.showFirstBookSelectDialog(activity);
        }
    }

    @Override
    public HashMap<String, String> getDialogMessages() {
        return mSelectPhotoPickerListener != null
                ? mSelectPhotoPickerListener.getDialogMessages()
                : null;
    }

    @Override
    public void skipClick() {
        if (mSelectPhotoPickerListener != null && mSelectPhotoPickerListener instanceof SkipPickerListener) {
            ((SkipPickerListener) mSelectPhotoPickerListener).skipClick();
        }
    }

    @Override
    public boolean enterMultiTilesWorkflow() {
        return mSelectPhotoPickerListener != null
                ? mSelectPhotoPickerListener.enterMultiTilesWorkflow()
                : false;
    }

    @Override
    public void clearCart(Activity activity) {
        if (mSelectPhotoPickerListener != null) {
            mSelectPhotoPickerListener.clearCart(activity);
        }
    }

    @Override
    public void afterSelectNewPhoto(Activity activity, boolean isKeepSelect) {
        if (mSelectPhotoPickerListener != null) {
            mSelectPhotoPickerListener.afterSelectNewPhoto(activity, isKeepSelect);
        }
    }

    @Override
    public boolean enterGarlevelMultiSelectWorkflow() {
        return mSelectPhotoPickerListener != null
                ? mSelectPhotoPickerListener.enterGarlevelMultiSelectWorkflow()
                : false;
    }

}
