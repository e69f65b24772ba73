/*
 * Makes a handwriting font file available in the renderer's gobs folder, downloading it only when
 * it is missing. load adapts the caller's DownloadCallback to a progress listener and hands off to
 * startDownload. startDownload picks the URL, runs the request on an IO thread and delivers
 * results on the main thread to DownloadObserver. writeResponseBodyToDisk saves a body through a
 * temp file and a rename.
 */
package com.zalrolix.handwriting.renderlibrary.api;

import android.text.TextUtils;

import com.zalrolix.handwriting.renderlibrary.network.ProgressResponseBody;
import com.zalrolix.handwriting.renderlibrary.network.RSAPIService;
import com.zalrolix.handwriting.renderlibrary.network.RetrofitClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

import okhttp3.ResponseBody;
import app.download.DownloadSubscriber;

public final class GobDownloader {
    /**
     * Load the handwriting font, downloading it when it is not on disk yet.
     */
    public static void load(FontInfo fontInfo, DownloadCallback callback) {
        // getFileName appends .gob if absent, so a font named neat resolves to neat.gob in the
        // gobs folder.
        String filePath = HandwritingRenderer.getsGobsFolder() + File.separator + fontInfo.getFileName();
        if (new File(filePath).exists()) {
            // Already downloaded, return immediately
            if (callback != null)
                callback.onComplete();
        } else {
            // onStart is ignored, and every other event is forwarded only when callback is
            // non-null.
            GobDownloader.startDownload(fontInfo, new ProgressResponseBody.ProgressListener() {
                @Override public final void onStart() {}
                @Override public final void onProgress(int percent) { if (callback != null) callback.onProgress(percent); }
                @Override public final void onFinish() { if (callback != null) callback.onComplete(); }
                @Override public final void onError() { if (callback != null) callback.onFailure(); }
            });
        }
    }

    public static void startDownload(FontInfo fontInfo, ProgressResponseBody.ProgressListener listener) {
        String fileName = fontInfo.getFileName();
        // The existence of gob file under gob folder could be that it was downloaded before
        String filePath = HandwritingRenderer.getsGobsFolder() + File.separator  + fileName;
        // Repeats the check so direct callers also skip existing files; in that case the listener
        // gets onFinish synchronously.
        if (new File(filePath).exists()) {
            if (listener != null) {
                listener.onFinish();
            }
            return;
        }

        // Determine the url to use
        String url;
        // A font's own non-empty URL takes priority over the locale-based hosts.
        if (!TextUtils.isEmpty(fontInfo.getFontUrl())) {
            url = fontInfo.getFontUrl();
        } else {
            // Compared by value, so any US English locale selects the first host.
            if (Locale.US.equals(HandwritingRenderer.getsLocale())) {
                url = "https://fonts-us.cdn.example/" + fileName;
            } else {
                url = "https://fonts-intl.cdn.example/" + fileName;
            }
        }

        // The request runs on the IO scheduler and its result arrives on the main thread; listener
        // is also passed to the request call itself.
        RetrofitClient.getInstance().retrofit.create(RSAPIService.class)
                .downloadFileWithDynamicUrlSync(url, listener)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new DownloadObserver(listener, fileName));
    }

    /**
     * Saves the downloaded body under destination in the gobs folder and reports to listener:
     * onFinish when written, onError when writing or the request fails (see DownloadSubscriber).
     */
    public static final class DownloadObserver extends DownloadSubscriber<ResponseBody> {
        public final ProgressResponseBody.ProgressListener listener;
        /**
         * File name, already ending in .gob, that the body is saved under in the gobs folder.
         */
        public final String destination;

        public DownloadObserver(ProgressResponseBody.ProgressListener listener, String destination) {
            this.listener = listener;
            this.destination = destination;
        }
    }

    public static boolean writeResponseBodyToDisk(ResponseBody body, String destFilename) {
        try {
            String gobsFolder = HandwritingRenderer.getsGobsFolder();
            // Writes to a temp_ prefixed name first, so a partial download never sits under the
            // final name that load and startDownload check for existence.
            File outputFile = new File(gobsFolder + File.separator + "temp_" + destFilename);
            outputFile.deleteOnExit();

            InputStream inputStream = null;
            OutputStream outputStream = null;
            try {
                // Copies in 4 KB chunks until read returns -1.
                byte[] fileReader = new byte[1024 * 4];
                inputStream = body.byteStream();
                outputStream = new FileOutputStream(outputFile);
                while (true) {
                    int read = inputStream.read(fileReader);
                    if (read == -1) {
                        break;
                    }
                    outputStream.write(fileReader, 0, read);
                }

                outputStream.flush();
                // Success means the rename worked; a failed rename leaves the temp file in place.
                return outputFile.renameTo(new File(gobsFolder + File.separator + destFilename));
            } catch (IOException e) {
                return false;
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
                outputFile.deleteOnExit();
            }
        } catch (Exception e) {
            // Also catches failures from the gobs folder lookup and from closing streams in
            // finally, which would replace the pending return value, so callers get false instead
            // of an exception.
            return false;
        }
    }
}
