/*
 * Serves as three callbacks that share one target object and one mode. As an RxJava Function it
 * may shrink a local photo into a cached JPEG and returns the path to use. As a count picker
 * listener it writes the chosen count into a NordeVioFragment's quantity label. As an image-load
 * callback it marks an upsell activity as checked out and may post a "PAINTED" choice. Each
 * callback casts target to the type it expects, so the object passed to the constructor decides
 * which role an instance can fill.
 */
package app.photo;

import io.reactivex.rxjava3.functions.Function;
import app.core3.AppState;
import app.display.FileUtils2;
import app.log.HashUtils;
import text.MessageBuilder;
import app.upsell4.UpsellManager;
import app.util6.ViewUtils;
import nordevio.NordeVioCache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Size;
import android.view.View;

import com.zalrolix.common.MDResourceHelper;
import com.zalrolix.fpuk.R;
import com.zalrolix.fplib.workflow.selectphoto.common.Photo;
import com.zalrolix.fplib.workflow.selectphoto.common.Source;
import com.zalrolix.screens.garlevel.upsell.base.MDBasePCUActivity;
import com.zalrolix.screens.garlevel.upsell.product.pca.MDIxriTraPCAActivity;
import com.zalrolix.screens.garlevel.upsell.product.pcu.IxriTraGifPCUActivity;
import com.zalrolix.screens.garlevel.upsell.product.nordevio.page.NordeVioFragment;
import com.zalrolix.views.SizeAndCountPickerDialog;

import norriro.NorriroManager;
import norriro.NorriroWorkflow;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/*
 * 图片压缩、数量选择及图片加载完成的回调处理
 */
public final class ImageCallbackHandler implements
        MDResourceHelper.ImageLoadCallback,
        SizeAndCountPickerDialog.SelectionListener,
        Function {
    /**
     * The type of target depends on which callback runs: a WorkflowRequest for apply, a
     * NordeVioFragment for onCountAndSizeSelected, and an activity chosen by mode for
     * onImageResult. Any other pairing fails with ClassCastException.
     */
    public final int mode;
    public final Object target;

    /**
     * Only onImageResult reads mode; the other two callbacks ignore it.
     */
    public ImageCallbackHandler(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final Object apply(Object input) {
        NorriroWorkflow.WorkflowRequest request = (NorriroWorkflow.WorkflowRequest) target;
        Photo photo = (Photo) input;
        // The original path is returned for non-local photos, for photos that need no shrinking,
        // and whenever decoding or writing fails.
        String ret = request.photo.path;
        if (request.photo.from == Source.Local) {
            Size outSize = new Size(request.photo.width, request.photo.height);

            // A scale of 0 means no shrinking. With no requested size, only photos wider or taller
            // than 4096 px get a scale, fitted into a 4096 by 4096 box; a requested size above
            // 4096 on either side is also replaced by that box.
            float scale = 0;
            if (request.size == null) {
                if (outSize.getWidth() > 4096 || outSize.getHeight() > 4096) {
                    scale = ViewUtils.getScaleForFitCenter(4096, 4096, outSize.getWidth(), outSize.getHeight());
                }
            } else {
                if (request.size.getWidth() > 4096 || request.size.getHeight() > 4096) {
                    scale = ViewUtils.getScaleForFitCenter(4096, 4096, outSize.getWidth(), outSize.getHeight());
                } else {
                    scale = ViewUtils.getScaleForFitCenter(request.size.getWidth(), request.size.getHeight(), outSize.getWidth(), outSize.getHeight());
                }
            }

            // Only a scale strictly between 0 and 1 leads to compression, so a scale of 1 or more
            // keeps the original path.
            if (!(scale <= 0) && !(scale >= 1)) {
                String path = request.photo.path;
                NorriroManager.getInstance();
                String folder = String.format("%s/%s", FileUtils2.getCachePath(AppState.getApplication()), "compress");
                // The cache file name is a hash of the source path alone, so a later request for
                // the same path reuses the earlier file even if it asks for another size or
                // quality.
                String fileName = HashUtils.getStringHash(path);
                String dest = MessageBuilder.newBuilder(folder).append(File.separator).append(fileName).append(".jpg").toString();
                File file = new File(dest);
                // A non-empty cached file is reused without decoding again; an empty one counts as
                // missing and is rewritten.
                if (file.exists() && file.length() > 0) {
                    ret = FileUtils2.addFileHeadForPath(dest);
                } else {
                    Bitmap bitmap = null;
                    try {
                        // Content paths are opened through the content resolver and file paths are
                        // decoded directly. A path of any other form leaves bitmap null, and so
                        // does a logged decode error.
                        if (FileUtils2.isContentPath(path)) {
                            try (InputStream inputStream = AppState.getApplication().getContentResolver().openInputStream(FileUtils2.convertContentPathToUri(path))) {
                                bitmap = BitmapFactory.decodeStream(inputStream);
                            } catch (final Exception e) {
                                e.printStackTrace();
                            }
                        } else if (FileUtils2.isFilePath(path)) {
                            bitmap = BitmapFactory.decodeFile(FileUtils2.convertFilePathToUri(path));
                        }
                    } catch (Exception | Error e) {
                        e.printStackTrace();
                    }
                    if (bitmap != null) {
                        Matrix m = new Matrix();
                        // Rotation comes before scaling, so the orientation is baked into the
                        // saved pixels; orientation 90 with scale 0.5 turns an 8000x6000 bitmap
                        // into 3000x4000.
                        if (request.photo.orientation != 0) {
                            m.postRotate(request.photo.orientation);
                        }
                        m.postScale(scale, scale);
                        Bitmap temp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
                        try {
                            File folderFile = new File(folder);
                            if (!folderFile.exists()) {
                                folderFile.mkdirs();
                            }
                            FileOutputStream fos = new FileOutputStream(file);
                            // Quality is clamped to 60..100: a request quality of 40 gives 60, 120
                            // gives 100 and 85 stays 85.
                            temp.compress(Bitmap.CompressFormat.JPEG, Math.min(Math.max(request.quality, 60), 100), fos);
                            fos.flush();
                            fos.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // A failed write is only logged, so the file is checked again; an empty
                        // file is deleted so a later call does not find it.
                        if (file.exists() && file.length() > 0) {
                            ret = FileUtils2.addFileHeadForPath(dest);
                        } else {
                            try {
                                file.delete();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
        return ret;
    }


    @Override
    public final void onCountAndSizeSelected(int count, String size) {
        NordeVioFragment fragment = (NordeVioFragment) target;
        int DEFAULT_INDEX = NordeVioFragment.DEFAULT_INDEX;
        // The word used depends on whether the current NordeVio cache entry is valid, and a count
        // above 1 selects the plural string.
        if (NordeVioCache.getInstance().isCurrentValid()) {
            fragment.quantityText.setText(String.format(AppState.getApplication().getString(count > 1 ? R.string.TXT_NORDEVIO_TOPS : R.string.TXT_NORDEVIO_TOP), count));
        } else {
            fragment.quantityText.setText(String.format(AppState.getApplication().getString(count > 1 ? R.string.TXT_NORDEVIO_GRIPS : R.string.TXT_NORDEVIO_GRIP), count));
        }
        // The count itself is kept in the label's tag, next to the formatted text.
        fragment.quantityText.setTag(count);
    }

    @Override
    public final void onImageResult(String url, View view, Bitmap bitmap) {
        // Mode 0 expects an MDIxriTraPCAActivity and any other mode a IxriTraGifPCUActivity.
        // Either way, the "PAINTED" choice is posted only while the activity is resumed and
        // showDialogFlag is set.
        switch (mode) {
            case 0: {
                MDIxriTraPCAActivity activity = (MDIxriTraPCAActivity) target;
                // checkedOut is set on every callback in this mode, whether or not the choice
                // below is posted.
                activity.checkedOut = true;
                if (activity.resumed && activity.showDialogFlag) {
                    MDBasePCUActivity.postChoice(UpsellManager.getInstance().currentUpsell.productType, "PAINTED");
                }
                break;
            }
            default: {
                IxriTraGifPCUActivity gifActivity = (IxriTraGifPCUActivity) target;
                gifActivity.checkedOut = true;
                if (gifActivity.resumed && gifActivity.showDialogFlag) {
                    MDBasePCUActivity.postChoice(UpsellManager.getInstance().currentUpsell.productType, "PAINTED");
                }
                break;
            }
        }
    }
}
