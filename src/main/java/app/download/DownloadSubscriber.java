/*
 * Reports a download's outcome to an optional progress listener. Each body that onNext receives is
 * written to the observer's destination, and the result of that write becomes onFinish or onError;
 * any stream error becomes onError. Every callback casts this to DownloadObserver to reach its
 * listener and destination, so a concrete subclass must be one or a ClassCastException follows.
 */
package app.download;

import app.rx.BaseSubscriber;

import com.zalrolix.handwriting.renderlibrary.api.GobDownloader;
import com.zalrolix.handwriting.renderlibrary.api.GobDownloader.DownloadObserver;
import com.zalrolix.handwriting.renderlibrary.network.ProgressResponseBody.ProgressListener;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;

import retrofit2.HttpException;

public abstract class DownloadSubscriber<M> extends BaseSubscriber<M> {
    @Override
    public final void onComplete() {
        ProgressListener progressListener = ((DownloadObserver) this).listener;
        if (progressListener != null) {
            progressListener.onStart();
        }
    }

    @Override
    public final void onError(@NotNull Throwable th) {
        // HTTP errors first read the error body; the listener gets onError whether that read
        // succeeds or throws IOException.
        if (th instanceof HttpException) {
            try {
                ((HttpException) th).response().errorBody().string();
                ProgressListener progressListener = ((DownloadObserver) this).listener;
                if (progressListener != null) {
                    progressListener.onError();
                }
            } catch (IOException e) {
                e.printStackTrace();
                th.getMessage();
                ProgressListener progressListener = ((DownloadObserver) this).listener;
                if (progressListener != null) {
                    progressListener.onError();
                }
            }
        } else {
            th.getMessage();
            ProgressListener progressListener = ((DownloadObserver) this).listener;
            if (progressListener != null) {
                progressListener.onError();
            }
        }
    }

    @Override
    public final void onNext(@NotNull M m) {
        // The write result picks the callback: true leads to onFinish, false to onError, and a
        // null listener skips both.
        boolean writeResponseBodyToDisk = GobDownloader.writeResponseBodyToDisk((ResponseBody) m, ((DownloadObserver) this).destination);
        ProgressListener progressListener = ((DownloadObserver) this).listener;
        if (progressListener != null) {
            if (writeResponseBodyToDisk) {
                progressListener.onFinish();
            } else {
                progressListener.onError();
            }
        }
    }
}
