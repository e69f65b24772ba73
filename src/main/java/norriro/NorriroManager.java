/*
 * Fetches the source image for a workflow request into a disk cache and adds transparent margins
 * to it. DownloadTask runs off-thread: it reuses a cached file, decodes base64 data, or pulls a
 * URL with up to three attempts. It then passes the file through processImage and posts a
 * DownloadReportTask to the background to report the result. Cache paths come from
 * getCachedFilePath, keyed by a hash of the photo path and a parameter string. The singleton's
 * request field supplies the photo and options, both when a task is built and when it runs.
 */
package norriro;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import app.core3.AppState;
import app.display.FileUtils2;
import app.log.HashUtils;
import app.ui.SpecialEffectsUtils;

import com.alnoro.wrenda.commonlibrary.tools.network.HttpUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

public final class NorriroManager {

    /**
     * Marker type with no methods; DownloadTask only ever works with the ReportListener
     * implementation.
     */
    public interface NorriroListener {
    }

    /** What a DownloadTask reports its result to: the start time, the request and its callback. */
    public static final class ReportListener implements NorriroListener {
        public final long startTime;
        public final NorriroWorkflow.WorkflowRequest request;
        public final NorriroWorkflow.WorkflowCallback callback;

        public ReportListener(long startTime, NorriroWorkflow.WorkflowRequest request, NorriroWorkflow.WorkflowCallback callback) {
            this.startTime = startTime;
            this.request = request;
            this.callback = callback;
        }
    }

    /**
     * Created lazily by getInstance on first use.
     */
    public static NorriroManager mInstance;
    /**
     * DownloadTask reads this when it is constructed and again in run, so it must be set on the
     * enclosing instance before either.
     */
    public NorriroWorkflow.WorkflowRequest request;

    public final class DownloadTask implements Runnable {
        public NorriroListener callback;
        /**
         * Cache location of the plain source image, keyed like a default WorkflowRequest; an
         * existing file here skips the download.
         */
        public String cacheFile;
        public String outputPath;
        public String sourceUrl;

        /**
         * callback must be a ReportListener, because run casts it back.
         */
        public DownloadTask(String outputPath, String sourceUrl, ReportListener callback) {
            this.outputPath = outputPath;
            this.sourceUrl = sourceUrl;
            this.callback = callback;
            JSONObject params = new JSONObject();
            String sourceKey = "";
            // Same text as a default WorkflowRequest.buildParamsKey, so the download lands where
            // startNorriroWorkFlow looks for the plain image.
            sourceKey = String.valueOf(-1.0f)+"0"+0.0f+50+"false"+"false";
            this.cacheFile = NorriroManager.this.getCachedFilePath(HashUtils.getStringHash(request.photo.path+ sourceKey));
        }

        @Override
        public final void run() {
            // With a null sourceUrl nothing happens at all, and the callback is never told.
            if (this.sourceUrl != null) {
                NorriroManager.this.getClass();
                String str = "norriro";
                // Temp downloads go into the same cache folder that getCachedFilePath uses, so
                // creating the folder here also gives the cache file a parent directory.
                String tempPath = String.format("%s/%s", FileUtils2.getCachePath(AppState.getApplication()), str);
                String pullPath = null;
                File s = new File(this.cacheFile);
                // An already cached source is reused as is, without checking its contents.
                if (s.exists()) {
                    pullPath = this.cacheFile;
                } else {
                    File tempDir = new File(tempPath);
                    if (!tempDir.exists()) {
                        tempDir.mkdirs();
                    }
                    int i = 0;
                    // 非http来源按base64数据直接写入缓存, 不再下载
                    if (!this.sourceUrl.startsWith("http")) {
                        FileOutputStream fos = null;
                        try {
                            fos = new FileOutputStream(this.cacheFile);
                            fos.write(Base64.decode(this.sourceUrl, 0));
                            fos.flush();
                            fos.close();
                            pullPath = this.cacheFile;
                        } catch (IOException e) {
                            e.printStackTrace();
                            new File(this.cacheFile).delete();
                        } finally {
                            IOUtils.closeQuietly(fos);
                        }
                        i = 3;
                    }
                    // 最多尝试下载3次
                    for (; i < 3; i++) {
                        try {
                            File tempFile = File.createTempFile("source", ".png", new File(tempPath));
                            if (HttpUtil.pull(this.sourceUrl, tempFile.getAbsolutePath())) {
                                // If the rename into the cache fails, the downloaded temp file is
                                // used instead, so the image is not found in the cache next time.
                                if (tempFile.renameTo(new File(this.cacheFile))) {
                                    pullPath = this.cacheFile;
                                } else {
                                    pullPath = tempFile.getAbsolutePath();
                                }
                                break;
                            } else {
                                tempFile.delete();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // A null pullPath still flows on: processImage returns null, and
                // DownloadReportTask then reports error 3.
                String processPath = NorriroManager.processImage(request, pullPath, this.outputPath);
                if (this.callback != null) {
                    // The report runs on a background thread, so the callback hears from that
                    // thread.
                    ReportListener listener = (ReportListener) this.callback;
                    AppState.getApplication().postBackground(new DownloadReportTask(processPath, listener.startTime, listener.request, listener.callback));
                }
            }
        }
    }

    /**
     * Applies the request's margin options to the image at sourcePath and writes the result as PNG
     * to targetPath. It returns sourcePath untouched when request is null or asks for no aspect,
     * border or relative border, and no file is written then. It returns null when the path is
     * null or empty, the file does not decode, or the write fails.
     */
    public static String processImage(NorriroWorkflow.WorkflowRequest request, String sourcePath, String targetPath) {
        boolean noAdvancedOptions = true;
        if (request != null) {
            // Any one option switches processing on; relativeBorder alone does so even with a zero
            // borderRatio.
            if (request.aspectRatio <= 0.0f && request.borderWidth <= 0 && request.borderRatio <= 0.0f && !request.relativeBorder) {
                noAdvancedOptions = true;
            } else {
                noAdvancedOptions = false;
            }

            if (noAdvancedOptions) {
                return sourcePath;
            }

            Bitmap bitmap = null;
            String path = sourcePath;
            if (path != null) {
                if (path.length() > 0) {
                    try {
                        bitmap = BitmapFactory.decodeFile(path);
                    } catch (Throwable th) {
                        th.printStackTrace();
                    }

                    if (bitmap == null) {
                        return null;
                    }

                    // The width is derived from the shorter side, capped at 50 and written back
                    // into the request. For 400x300, ratio 0.05 gives 15, and ratio 0.5 gives 150,
                    // capped to 50. A later buildParamsKey call on this request then sees the new
                    // width.
                    if (request.relativeBorder && request.borderRatio > 0.0f) {
                        request.borderWidth = Math.min((int) (((float) Math.min(bitmap.getWidth(), bitmap.getHeight())) * request.borderRatio), 50);
                    }
                    Bitmap ret = null;
                    // A positive aspectRatio also centers the image inside a wider or taller
                    // canvas; otherwise only the even border is added.
                    if (request.aspectRatio > 0.0f) {
                        ret = NorriroBitmapUtils.addTransparentBorderAndFitRate(bitmap, request.aspectRatio, request.borderWidth);
                    } else {
                        ret = NorriroBitmapUtils.addTransparentBorderForImage(bitmap, request.borderWidth );
                    }

                    if (ret == null) {
                        return null;
                    }

                    File file = new File(targetPath);
                    // Any old result is removed first, so a stale file never survives under this
                    // path.
                    if (file.exists()) {
                        file.delete();
                    }

                    FileOutputStream out = null;
                    try {
                        out = new FileOutputStream(file);
                        // PNG keeps the transparent margins, and the quality value has no effect
                        // for this lossless format.
                        ret.compress(Bitmap.CompressFormat.PNG, 100, out);
                        out.flush();
                        out.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A partly written file is deleted so it is not mistaken for a finished
                        // result.
                        file.delete();
                        return null;
                    } finally {
                        IOUtils.closeQuietly(out);
                    }

                    return targetPath;
                }
            }
            return null;
        }
        return sourcePath;
    }



    public static String getCachedFilePath(String identifier) {
        // The path is the app cache dir, a norriro folder, then the identifier plus .png.
        return SpecialEffectsUtils.appendThreeStrings(new StringBuilder().append(String.format("%s/%s", FileUtils2.getCachePath(AppState.getApplication()), "norriro")), File.separator, identifier, ".png");
    }

    /**
     * Lazy singleton: the first call creates the instance whose request field DownloadTask reads.
     */
    public static NorriroManager getInstance() {
        if (mInstance == null) {
            mInstance = new NorriroManager();
        }
        return mInstance;
    }


}
