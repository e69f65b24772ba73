/*
 * Opens the gift PCA GIF screen, first downloading the product's background file when there is
 * one. The lazily created singleton holds the last downloaded path and a CompositeDisposable of
 * pending downloads. downloadGifAndOpen shows a progress dialog and downloads on the io scheduler,
 * passing the body to MultiCallback with the target path. On the main thread it records
 * downloadedPath and opens the screen. A failed download still opens the screen, with
 * downloadedPath left as it was.
 */
package app.photo;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alnoro.wrenda.commonlibrary.retrofit.ApiStores;
import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.upsell.product.pca.MDGiftPCAGifActivity;

import app.core3.AppState;
import app.upsell4.MDProductFactory;
import apiclient.ApiClient;
import io.reactivex.rxjava3.core.Observer;
import googlephoto.search.MultiCallback;

import java.io.File;

public final class GifPcaLauncher {
    /**
     * volatile is needed so the double-checked locking in getInstance never hands out a partly
     * constructed instance.
     */
    public static volatile GifPcaLauncher instance = null;
    public String downloadedPath = null;
    public final io.reactivex.rxjava3.disposables.CompositeDisposable disposables = new io.reactivex.rxjava3.disposables.CompositeDisposable();

    public static GifPcaLauncher getInstance() {
        if (instance == null) {
            synchronized (GifPcaLauncher.class) {
                if (instance == null) {
                    instance = new GifPcaLauncher();
                }
            }
        }
        return instance;
    }

    public static void openGiftPca(Context context, MDProductFactory.Product upsell) {
        Intent intent = new Intent(context, MDGiftPCAGifActivity.class);
        if (upsell != null) {
            // The dialog extra is true only when the flag string equals "1"; a null upsell leaves
            // the extra unset.
            boolean show = "1".equals(upsell.getShowOrderCompleteMessage());
            intent.putExtra("INTENT_PARAM_SHOW_DIALOG", show);
        }
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        context.startActivity(intent);
    }

    public final void downloadGifAndOpen(final Context context, final MDProductFactory.Product product) {
        // With no product or an empty background, the screen opens at once, without a dialog or
        // download.
        if (product == null || TextUtils.isEmpty(product.background)) {
            openGiftPca(context, product);
            return;
        }
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(context.getString(R.string.TXT_LOADING) + "...");
        progressDialog.setMessage(context.getString(R.string.TXT_GETTING_HISTORY_MSG) + "...");
        progressDialog.show();
        String fileUrl = product.background;
        // The file name is the last path segment, so "a/b/anim.gif" gives "anim.gif"; with no
        // slash it is the URL's hash code plus ".gif".
        int index = fileUrl.lastIndexOf("/");
        String name = index != -1 ? fileUrl.substring(index + 1) : fileUrl.hashCode() + ".gif";
        String store = AppState.getApplication().getFilesDir().getAbsolutePath() + File.separator + name;
        ApiClient.getService(ApiStores.class)
                .downloadFileWithDynamicUrlSync(fileUrl)
                .flatMap((io.reactivex.rxjava3.functions.Function) new MultiCallback(store, 11))
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    private io.reactivex.rxjava3.disposables.Disposable disposable;

                    @Override
                    public final void onSubscribe(io.reactivex.rxjava3.disposables.Disposable d) {
                        disposable = d;
                        disposables.add(d);
                    }

                    @Override
                    public final void onNext(Object path) {
                        // The mapped value is cast to String, so MultiCallback must emit the saved
                        // path as a String.
                        downloadedPath = (String) path;
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        openGiftPca(context, product);
                    }

                    @Override
                    public final void onError(Throwable e) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // Removing from a CompositeDisposable also disposes the subscription.
                        disposables.remove(disposable);
                        openGiftPca(context, product);
                    }

                    @Override
                    public final void onComplete() {
                        // Only cleanup happens here; the screen was already opened in onNext.
                        disposables.remove(disposable);
                    }
                });
    }

}
