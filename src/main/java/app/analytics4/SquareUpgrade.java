/*
 * Handles cart photos that are nearly square. needShowSquareUpgrade decides whether the user
 * should be asked, and showSquareUpgradeDialog asks once and stores the answer in the
 * squre_need_upgrade preference. updateSquareSize then applies that answer to cart items that have
 * no size chosen yet. gotoSelectSize stops pending face detection work and opens the size
 * selection screen. The square size used throughout is the first non-retro size from
 * SizeTypesHelper.
 */
package app.analytics4;

import account.RemoteConfig;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.alnoro.jallator.Cart;
import com.alnoro.jallator.workflow.pages.edit.PhotoEditHelper;
import com.alnoro.jallator.workflow.pages.selectsize.SelectSizeActivity;
import com.zalrolix.fpuk.R;
import com.zalrolix.repository.FPABTestRepository;

import app.analytics.tracking.LocaleHelper;
import app.analytics.tracking.SizeTypesHelper;
import app.common.PreferenceStore;
import app.facedata.base.FaceDetectionManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class SquareUpgrade {
    /**
     * Called once the square-photo prompt is over, whether it was shown, skipped or failed.
     */
    public interface DismissCallback {
        void onFinished();
    }

    public static void gotoSelectSize(Activity activity) {
        FaceDetectionManager manager = FaceDetectionManager.getInstance();
        // Holds the pendingPhotos lock while clearing both collections; each running task gets
        // state 4 before the map is emptied.
        synchronized (manager.pendingPhotos) {
            manager.pendingPhotos.clear();
            Iterator iterator = manager.runningTasks.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                ((FaceDetectionManager.FaceDetectTask) entry.getValue()).state = 4;
            }
            manager.runningTasks.clear();
        }

        Intent intent = activity.getIntent();
        Intent newIntent = new Intent(activity, SelectSizeActivity.class);
        newIntent.addCategory("android.intent.category.DEFAULT");
        if (intent != null) {
            // The retro tip flag is forwarded and then removed from the caller's intent, so a
            // later call from the same activity does not forward it again.
            if (intent.getBooleanExtra("INTENT_PARAM_RETRO_TIP", false)) {
                newIntent.putExtra("INTENT_PARAM_RETRO_TIP", true);
            }

            intent.removeExtra("INTENT_PARAM_RETRO_TIP");
        }

        activity.startActivity(newIntent);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.no_animation);
    }

    /**
     * Every path ends in callback.onFinished. It is called directly when no prompt is needed or
     * when building the dialog throws, and otherwise by the dismiss listener, which also fires
     * when either button dismisses the dialog.
     */
    public static void showSquareUpgradeDialog(final Activity activity, final DismissCallback callback) {
        if (needShowSquareUpgrade()) {
            try {
                final String squareSize = SizeTypesHelper.sharedController().getFirstNonRetroSize();
                float printPrice = RemoteConfig.getPrintPrice(squareSize, 1, FPABTestRepository.getABTestModel("print_4x6_price_experiment_v2"));
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                builder.setTitle(R.string.DLG_TITLE_WARNING_SQUARE_PHOTO);

                // The localized message takes the regional price of one square print as its format
                // argument.
                builder.setMessage(String.format(LocaleHelper.getString(R.string.DLG_TEXT_WARNING_SQUARE_PHOTO),
                        LocaleHelper.getRegionPrice(printPrice)))
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public final void onDismiss(DialogInterface dialog) {
                                callback.onFinished();
                            }
                        })
                        .setPositiveButton(R.string.TXT_YES, new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                PreferenceStore store = PreferenceStore.instance();
                                ArrayList sizes = Cart.supportedSizes;

                                // Yes stores true and No stores false, and both mark the prompt as
                                // shown so that needShowSquareUpgrade returns false afterwards.
                                // Dismissing without a button sets neither, so the prompt can
                                // appear again.
                                store.putBoolean("squre_need_upgrade", true);
                                PreferenceStore.instance().putBoolean("square_photo_has_prompt", true);
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(R.string.TXT_NO, new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                PreferenceStore store = PreferenceStore.instance();
                                ArrayList sizes = Cart.supportedSizes;

                                store.putBoolean("squre_need_upgrade", false);
                                PreferenceStore.instance().putBoolean("square_photo_has_prompt", true);
                                dialog.dismiss();
                            }
                        });

                builder.create().show();
            } catch (Exception e) {
                callback.onFinished();
                e.printStackTrace();
            }
        } else {
            callback.onFinished();
        }
    }

    /**
     * Changes only items whose lastSelectSize is empty, so sizes the user already chose are kept.
     */
    public static void updateSquareSize() {
        String squareSize = SizeTypesHelper.sharedController().getFirstNonRetroSize();
        List<Cart.CartItem> items = Cart.getInstance().getItems();
        boolean needUpgrade = PreferenceStore.instance().getBoolean("squre_need_upgrade", false);

        for (int i = 0; i < items.size(); ++i) {
            Cart.CartItem item = items.get(i);
            if (TextUtils.isEmpty(item.lastSelectSize)) {
                // An item gets the square size only when a square size exists, the user said yes,
                // its image width is known and it is near square.
                if (squareSize != null && needUpgrade && item.imageWidth > 0 && item.isSizeNearSquare()) {
                    item.setSizeCount(0, (String) SizeTypesHelper.sharedController().getSizeNameList().get(0), true);
                    item.setSizeCount(1, squareSize, true);
                    // Edit info for the square size is created from the image dimensions only when
                    // it is missing, so existing edits are kept.
                    if (item.getEditInfo(squareSize) == null) {
                        item.removeEditInfo(squareSize);
                        item.initEditInfo(squareSize, new PhotoEditHelper.ImageSize(item.imageWidth, item.imageHeight));
                    }

                    item.lastSelectSize = squareSize;
                } else {
                    // Every other item without a size gets the first size name in the list.
                    item.lastSelectSize = (String) SizeTypesHelper.sharedController().getSizeNameList().get(0);
                }
            }
        }
    }

    /**
     * True only when a square size exists, at least one cart item is near square, the prompt has
     * not been shown before, and one square print costs more than zero.
     */
    public static boolean needShowSquareUpgrade() {
        String squareSize = SizeTypesHelper.sharedController().getFirstNonRetroSize();
        boolean hasSquareItem = false;
        if (squareSize != null) {
            for (Cart.CartItem item : Cart.getInstance().getItems()) {
                if (item.isSizeNearSquare()) {
                    hasSquareItem = true;
                }
            }
        }

        PreferenceStore store = PreferenceStore.instance();
        ArrayList sizes = Cart.supportedSizes;
        boolean hasPrompted = store.getBoolean("square_photo_has_prompt", false);
        if (hasSquareItem && !hasPrompted) {
            float printPrice = RemoteConfig.getPrintPrice(squareSize, 1, FPABTestRepository.getABTestModel("print_4x6_price_experiment_v2"));
            // A price of zero or less suppresses the prompt.
            return printPrice > 0.0F;
        }

        return false;
    }
}
