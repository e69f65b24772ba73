/*
 * Preloads a photo's screen-sized image into the image loader. loadThumbnail resolves the cached
 * original path on an IO thread. Then, on the main thread, it wraps the path as a file URI and
 * starts a preload whose ImageLoadCallback reports back through the LoadListener held in listener.
 */
package app.gesture2;

import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.zalrolix.fplib.workflow.selectphoto.common.Photo;

import app.imageloading2.DisplayOptions;
import app.imageloading2.ImageLoader;
import app.imageloading2.ImageUriScheme;

import app.rx.schedulers.Schedulers;
import app.rx.android.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import app.rx.Observer2;
import app.rx.disposables.Disposable;

public final class ThumbnailLoader {

  /**
   * Downsampled, uncached, progressive decoding in RGB_565, which uses two bytes per pixel and has
   * no alpha channel, at priority 6.
   */
  public static final DisplayOptions DEFAULT_OPTIONS;

  static {
    DisplayOptions.Builder builder = new DisplayOptions.Builder();
    builder.downsampling = true;
    builder.fadeIn = false;
    builder.skipCache = true;
    builder.progressiveDecode = true;
    builder.priority = 6;
    builder.pixelFormat = Bitmap.Config.RGB_565;
    DEFAULT_OPTIONS = new DisplayOptions(builder);
  }

  public Photo photo;
  public LoadListener listener;

  public ThumbnailLoader(Photo photo) {
    this.photo = photo;
  }

  /**
   * Resolves the photo's image path in the background, then preloads it on the main thread.
   */
  public final void loadThumbnail() {
    Photo currentPhoto = this.photo;
    // A null photo or an empty path returns before any work is scheduled, and neither case calls
    // the listener.
    if (null == currentPhoto) return;
    if (TextUtils.isEmpty(currentPhoto.path)) return;

    Observable.just(this.photo.path)
        .map(path -> PhotoEditUtil.getOriginalImagePathInCache(path,
            Constants.SCREEN_RESOLUTION))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer2<String>() {
          @Override
          public void onSubscribe(@NonNull Disposable d) {

          }

          @Override
          public void onNext(@NonNull String imagePath) {
            // An empty resolved path starts no preload, and errors land in the empty onError, so
            // in both cases the listener is never told.
            if (!TextUtils.isEmpty(imagePath)) {
              String imageUri = ImageUriScheme.FILE.wrap(imagePath);
              ImageLoader.getInstance().preloadImage(imageUri, null, DEFAULT_OPTIONS, new ImageLoadCallback(ThumbnailLoader.this));
            }
          }

          @Override
          public void onError(@NonNull Throwable e) {

          }

          @Override
          public void onComplete() {

          }
        });
  }

  public interface LoadListener {

    /**
     * success is true when the loader completes and false when it reports failure; url is the
     * wrapped file URI, not the photo path.
     */
    void onLoaded(String url, boolean success);
  }
}
