/*
 * Turns a Photo and its options into a local image path for a WorkflowCallback.
 * startNorriroWorkFlow first tries the disk cache for the processed result, then a cached plain
 * source it can process on the spot, then a photo already marked isNorriro. Only when all of these
 * miss does it run the photo through four mapping stages on the io scheduler and observe the
 * result on the main thread. Errors reach the callback as codes: 1 for no request, 2 for no photo
 * and 3 for a failed run.
 */
package norriro;

import android.text.TextUtils;
import android.util.Size;

import app.callback.CallbackDispatcher;
import app.callbacks.CapturingCallback;
import app.log.HashUtils;
import text.MessageBuilder;
import app.photo.ImageCallbackHandler;
import app.tasks.CallbackAdapter;

import com.zalrolix.fplib.workflow.selectphoto.common.Photo;

import io.reactivex.rxjava3.schedulers.Schedulers;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;

import io.reactivex.rxjava3.disposables.Disposable;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public final class NorriroWorkflow {

    public interface WorkflowCallback {
        void onStart();

        void onError2(int i);

        void onResult(String localPath, boolean cached);

    }

    /**
     * Options for one run; its fields also form the cache key through buildParamsKey.
     */
    public static final class WorkflowRequest {
        public Photo photo;
        public Size size;

        /**
         * Both constructors overwrite this with 80.
         */
        public int quality = 100;
        public boolean relativeBorder;
        /**
         * A negative value means no aspect fitting, since processImage only fits to an aspect
         * above zero.
         */
        public float aspectRatio = -1.0f;
        public float borderRatio = 0.0f;

        public int borderWidth = 0;
        public boolean outlined = false;
        /**
         * Gathers run metrics such as download_time and norriro_failed.
         */
        public JSONObject stats = new JSONObject();
        /** Cut-out threshold that the designer asks for when a slot does not keep its edges. */
        public float threshold;
        public boolean useThreshold;

        public WorkflowRequest(Photo photo, Size size) {
            this.photo = photo;
            this.size = size;
            this.quality = 80;

        }

        /**
         * Cache key suffix. With default fields it reads -1.000.050falsefalse. That is the same
         * text as the source key built in startNorriroWorkFlow and NorriroManager.DownloadTask, so
         * a default request maps to the plain downloaded image. Fields are joined without
         * separators.
         */
        public final String buildParamsKey() {
            return aspectRatio + "" + borderWidth + "" + borderRatio + "50" + relativeBorder + outlined;
        }

        public WorkflowRequest(Photo photo, Size size, int mode) {
            this.photo = photo;
            this.size = size;
            this.quality = 80;
            // An aspect of 0.8 makes processImage pad the image to 4:5 (width to height). It also
            // gives a params key that differs from the plain source key, so the result is cached
            // apart from the source.
            this.aspectRatio = 0.8f;
        }

    }


    public static void startNorriroWorkFlow(WorkflowRequest request, WorkflowCallback callback) {
        // 没有请求参数
        if (request == null) {
            if (callback != null) {
                callback.onError2(1);
            }
            return;
        }
        Photo photo = request.photo;
        // 没有源照片信息
        if (photo == null) {
            if (callback != null) {
                callback.onError2(2);
            }
            return;
        }

        final WorkflowRequest callbackRequest = request;
        final Photo sourcePhoto = photo;
        final WorkflowCallback outsideCallback = callback;

        // 先根据缓存的slz地址+参数校验缓存图片是否存在
        NorriroManager instance = NorriroManager.getInstance();
        // The hash of the photo path plus the params key names the processed result, and a default
        // request gets the same name as the plain source.
        String filePath = instance.getCachedFilePath(HashUtils.getStringHash(request.photo.path + request.buildParamsKey()));
        if (!MessageBuilder.isValid(filePath)) {
            JSONObject params = new JSONObject();
            String sourceKey = "";
            // This is the default-request key, so it finds the plain image that DownloadTask
            // caches.
            sourceKey = String.valueOf(-1.0f)+"0"+0.0f+50+"false"+"false";
            String sourcePath = instance.getCachedFilePath(HashUtils.getStringHash(request.photo.path + sourceKey));
            if (!MessageBuilder.isValid(sourcePath)) {
                filePath = null;
            } else {
                // Processing writes to the params path, so the next call with the same options
                // hits the cache directly. When processImage returns the source path unchanged,
                // that path is used.
                filePath = instance.processImage(request, sourcePath, filePath);
                if (TextUtils.isEmpty(filePath) || !MessageBuilder.isValid(filePath)) {
                    filePath = null;
                }
            }
        }

        // Cache hits report onStart and then onResult with cached set to true, synchronously on
        // the calling thread.
        if (!TextUtils.isEmpty(filePath)) {
            if (outsideCallback != null) {
                outsideCallback.onStart();
                outsideCallback.onResult(filePath, true);
                return;
            }
            return;
        }
        // 本地已存在slz源图片, 直接返回
        if (sourcePhoto.isNorriro) {
            if (outsideCallback != null) {
                outsideCallback.onStart();
                outsideCallback.onResult(sourcePhoto.path, true);
                return;
            }
            return;
        }
        // The stages run on the io scheduler, and the final value arrives on the main thread.
        Observable.just(sourcePhoto)
                .map(new ImageCallbackHandler(callbackRequest, 3))
                .map(new CapturingCallback(
                     callbackRequest,
                     sourcePhoto,
                      outsideCallback
                ))
                .map(new CallbackDispatcher(
                        12,
                        callbackRequest,
                        outsideCallback
                ))
                .map(new CallbackAdapter(
                        10,
                        callbackRequest,
                        outsideCallback
                ))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onSubscribe(@NotNull Disposable disposable) {
                    }

                    @Override
                    public void onNext(@NotNull Object value) {
                        // Only an empty result is handled here: it sets norriro_failed and reports
                        // error 3. A non-empty value is not passed to the callback in this
                        // observer.
                        if (TextUtils.isEmpty((String) value)) {
                            try {
                                callbackRequest.stats.put("norriro_failed", 1);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (outsideCallback != null) {
                                outsideCallback.onStart();
                                outsideCallback.onError2(3);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Unlike onNext, this path reports error 3 without calling onStart first.
                        if (outsideCallback != null) {
                            outsideCallback.onError2(3);
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }
}
