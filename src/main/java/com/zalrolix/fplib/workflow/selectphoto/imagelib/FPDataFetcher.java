/*
 * Opens a Glide InputStream for one string model by choosing a source from the model's prefix or
 * path kind: a Dropbox download or thumbnail, a cloud-drive node fetched with retries, an
 * app-private template file, a raw resource, a file path or a content URI. loadData runs the
 * chosen branch on the calling thread and stores the stream in the inputStream field. It then
 * reports that stream, or the exception it caught, through the callback. cleanup later closes the
 * same field. The cloud-drive branch reads its token and base URL from shared preferences and
 * drives its retries through the mNeedRetry field, which the HTTP error callback sets.
 */
package com.zalrolix.fplib.workflow.selectphoto.imagelib;

import app.core3.AppState;
import app.context.AppController;
import app.display.FileUtils2;
import net.welroto.HttpJsonClient;
import app.product.ProductType;
import app.log.BackgroundExecutor;
import app.log.Logger;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.ThumbnailSize;
import com.zalrolix.fplib.workflow.selectphoto.clouddrive.IHttpErrorReciever;
import com.zalrolix.fplib.workflow.selectphoto.dropbox.DropboxGalleryProvider;
import com.zalrolix.fplib.workflow.selectphoto.dropbox.DropboxThumbnailCacher;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.io.IOUtils;

public class FPDataFetcher implements DataFetcher<InputStream> {
    /**
     * Preference file and keys holding the cloud-drive token and content base URL that
     * clouddrive_requestGetNode reads.
     */
    private static final String kCloudDrivePrefName = "clouddrive_pref";
    private static final String kAuthzToken = "authztoken";
    private static final String kContentUrl = "url_content";
    /**
     * Buffer size for the BufferedInputStream wrappers in the cloud-drive and template branches.
     */
    public static final int BUFFER_SIZE = 32 * 1024;
    /**
     * The raw model string: its prefix picks the branch in loadData, and it is also the URI, path
     * or id passed to the chosen source.
     */
    public final String model;

    private static final int MAX_ATTEMPTS = 5;  //最大重试次数
    private static final int BACKOFF_MILLI_SECONDS = 500;
    private static final SecureRandom random = new SecureRandom();
    private Context context;

    public FPDataFetcher(String model, Context ctx) {
        this.model = model;
        this.context = ctx;
    }

    /**
     * When retrying after failure, we use an sleeping algorithm to space out successive attempts.
     * 等待一个随机时长 (600 到 999 毫秒).
     */
    private void doBackOffAlgorithm() {
        try {
            // Add a jitter to avoid a thundering herd.
            long backOffMillis = random.nextInt(400) + 600;
            Logger.debug("PurpleRainImageDownloader", "Sleeping for " + backOffMillis + " ms before retry");
            Thread.sleep(backOffMillis);
        } catch (InterruptedException e) {
            // An interrupt only cuts the sleep short, and the retry still goes ahead.
            e.printStackTrace();
        }
    }

    public DbxClientV2 getDbxClientV2() {
        // Fetches the client from DropboxClientFactory on each call; loadData uses it for its
        // thumbnail requests.
        return DropboxGalleryProvider.DropboxClientFactory.getClient();
    }

    /**
     * Used by the timed content branch inside its background task; Uri.parse turns the model into
     * the content URI.
     */
    private InputStream openContentInputStream() throws Exception {
        ContentResolver resolver = context.getContentResolver();
        return resolver.openInputStream(Uri.parse(model));
    }

    /**
     * Set by the download_clouddrive error callback when a failure other than 401 should be
     * retried, then read and cleared right after each download call in the same loop.
     */
    private boolean mNeedRetry = false;

    public InputStream clouddrive_requestGetNode(String nodeId) {
        // Both values default to empty, and an empty token ends the request at once with null.
        SharedPreferences sp = AppController.getInstance().appContext.getSharedPreferences(kCloudDrivePrefName, Context.MODE_PRIVATE);
        String authzToken = sp.getString(kAuthzToken, "");
        String contentUrl = sp.getString(kContentUrl, "");

        if (authzToken != null && !authzToken.isEmpty()) {
            // Allows up to five tries. A try repeats only if the error callback has set mNeedRetry
            // by the time download_clouddrive returns; otherwise that try's result, a stream or
            // null, is returned as is.
            for (int attempt = 1; attempt <= 5; attempt++) {
                final int attemptNumber = attempt;
                String url = contentUrl + "nodes/" + nodeId + "/content?viewBox=720";
                Logger.error("download_clouddrive", "url = " + url);
                InputStream is = HttpJsonClient.download_clouddrive(url, authzToken, new IHttpErrorReciever() {
                    @Override
                    public void OnHttpError(final int errorCode, String errorMessage) {
                        Logger.error("download_clouddrive", attemptNumber + " OnHttpError--->errorCode = " + errorCode);
                        // 401 is not retried
                        if (errorCode != 401) {
                            // The delay runs inside the callback before the flag is raised, so the
                            // next try starts 600 to 999 ms later.
                            doBackOffAlgorithm();
                            mNeedRetry = true;
                        }
                    }
                });
                // Clearing the flag before continuing stops one failed try from forcing a retry on
                // later ones.
                if (mNeedRetry) {
                    mNeedRetry = false;
                    continue;
                } else if (is == null) {
                    return null;
                } else {
                    return is;
                }
            }
        } else {
            Logger.error("PurpleRainImageDownloader", "requestGetNode--->authzToken is error!");
            return null;
        }

        // Reached only when all five tries asked for a retry.
        return null;
    }

    /**
     * Holds the stream opened by loadData so cleanup can close it; it stays null when the chosen
     * branch fails.
     */
    private InputStream inputStream = null;

    @Override
    public void loadData(@NonNull Priority priority, final @NonNull DataFetcher.DataCallback<? super InputStream> callback) {
        Exception ex = null;
        // An empty or null model fails at once with "uri is empty".
        if (!TextUtils.isEmpty(model)) {
            // Branch order matters: the fixed prefixes are tested before FileUtils2.isFilePath and
            // isContentPath, so a prefixed model never reaches the generic file or content
            // branches.
            if (model.startsWith("https://db.tt")) {
                String path = model.replace("https://db.tt", "");
                DbxClientV2 client = getDbxClientV2();
                try {
                    if (model.endsWith("png")) {
                        inputStream = DropboxGalleryProvider.DropboxClientFactory.getClient().files().download(path).getInputStream();
                    } else {
                        inputStream = client.files().getThumbnailBuilder(path).withSize(ThumbnailSize.W1024H768).start().getInputStream();
                    }
                } catch (Exception e) {
                    // Keeping the exception makes onLoadFailed report it instead of the generic
                    // empty-stream error.
                    ex = e;
                    DropboxThumbnailCacher.sharedController().ShutDown();
                    Logger.debug("PurpleRainImageDownloader", e.toString());
                }
            } else if (model.startsWith("dropboxthumbnail:\\")) {
                String modelPath = model.replace("dropboxthumbnail:\\", "");
                // Example: after the prefix, "/Photos/a.jpg/thumb-1" gives "/Photos/a.jpg". The
                // model must contain "/thumb-", because indexOf returns -1 otherwise and substring
                // throws outside the try.
                String path = modelPath.substring(0, modelPath.indexOf("/thumb-"));
                DbxClientV2 client = getDbxClientV2();
                try {

                    if (model.endsWith("png")) {
                        inputStream = DropboxGalleryProvider.DropboxClientFactory.getClient().files().download(path).getInputStream();
                    } else {
                        inputStream = client.files().getThumbnailBuilder(path).withSize(ThumbnailSize.W1024H768).start().getInputStream();
                    }
                } catch (Exception e) {
                    ex = e;
                    DropboxThumbnailCacher.sharedController().ShutDown();
                    Logger.debug("PurpleRainImageDownloader", e.toString());
                }
            } else if (model.startsWith("clouddrivethumbnail:\\")) {
                String modelPath = model.replace("clouddrivethumbnail:\\", "");
                // The node id is the text before the first dot, so "abc.jpg" gives "abc"; text
                // with no dot makes substring throw. A null node stream leaves inputStream null
                // and leads to the generic failure.
                String nodeId = modelPath.substring(0, modelPath.indexOf('.'));
                InputStream nodeStream = clouddrive_requestGetNode(nodeId);
                if (nodeStream != null) {
                    inputStream = new BufferedInputStream(nodeStream, BUFFER_SIZE);
                }
            } else if (model.startsWith("templatethumbnail:\\")) {
                String modelPath = model.replace("templatethumbnail:\\", "");
                // The template opens from the app's private files through openFileInput. A missing
                // file is only printed, so the load then fails with the empty-stream error.
                String path = FileUtils2.convertFilePathToUri(modelPath);
                FileInputStream is = null;
                try {
                    is = AppController.getInstance().appContext.openFileInput(path);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                if (is != null) {
                    inputStream = new BufferedInputStream(is, BUFFER_SIZE);
                }
            } else if (model.startsWith("drawable://")) {
                String modelText = model.replace("drawable://", "");
                try {
                    int drawableId = Integer.parseInt(modelText);
                    inputStream = context.getResources().openRawResource(drawableId);
                } catch (Exception e) {
                    ex = e;
                    e.printStackTrace();
                }
            } else if (FileUtils2.isFilePath(model)) {
                // File paths are opened directly once FileUtils2 has converted the model to a
                // plain path.
                String path = FileUtils2.convertFilePathToUri(model);
                try {
                    inputStream = new FileInputStream(new File(path));
                } catch (Exception e) {
                    ex = e;
                    e.printStackTrace();
                }
            } else if (FileUtils2.isContentPath(model)) {
                // Only the PhotoTitles and PhotoBooks products open content URIs with a one-second
                // limit; other products open them directly on this thread.
                if (AppState.getAppName() == ProductType.PhotoTitles || AppState.getAppName() == ProductType.PhotoBooks) {
                    try {
                        // Open the content stream in the background, waiting at most one second
                        final AtomicBoolean handedOver = new AtomicBoolean(false);
                        // handedOver gives the stream to exactly one side. The task claims it when
                        // it opens the stream in time; otherwise the waiting thread claims it on
                        // timeout, and the task then closes whatever it opens and returns null.
                        FutureTask<InputStream> futureTask = new FutureTask<>(new Callable<InputStream>() {
                            @Override
                            public InputStream call() throws Exception {
                                InputStream stream = openContentInputStream();
                                if (!handedOver.compareAndSet(false, true)) {
                                    IOUtils.closeQuietly(stream);
                                    return null;
                                }
                                return stream;
                            }
                        });
                        BackgroundExecutor.execute(futureTask);

                        try {
                            // Waits at most 1000 ms. On success the task has already claimed the
                            // stream, so it now belongs to this fetcher.
                            inputStream = futureTask.get(1000, TimeUnit.MILLISECONDS);
                        } catch (ExecutionException|InterruptedException|TimeoutException e) {
                            ex = e;
                            e.printStackTrace();
                            // If this thread wins the claim, the task is cancelled. If the task
                            // claimed first, get() yields its stream, which is closed because
                            // inputStream stays null and the load fails with ex.
                            if (handedOver.compareAndSet(false, true)) {
                                futureTask.cancel(true);
                            } else {
                                IOUtils.closeQuietly(futureTask.get());
                            }
                        }
                    } catch (Exception e) {
                        ex = e;
                        e.printStackTrace();
                    }
                } else {
                    try {
                        ContentResolver resolver = context.getContentResolver();
                        inputStream = resolver.openInputStream(Uri.parse(model));
                    } catch (Exception e) {
                        ex = e;
                        e.printStackTrace();
                    }
                }
            }
            // A branch that left inputStream null fails with its caught exception, or with "input
            // stream is empty" when none was caught.
            if (inputStream != null) {
                callback.onDataReady(inputStream);
            } else {
                if (ex == null) {
                    ex = new RuntimeException("input stream is empty");
                }
                callback.onLoadFailed(ex);
            }
        } else {
            ex = new RuntimeException("uri is empty");
            callback.onLoadFailed(ex);
        }
    }

    @Override
    public void cleanup() {
        if (inputStream != null) {
            // Closes the stream handed to Glide; closeQuietly swallows any close error.
            IOUtils.closeQuietly(inputStream);
        }
    }

    /**
     * There is nothing to abort here, since loadData finishes all its work before it returns.
     */
    @Override
    public void cancel() {

    }

    @NonNull
    @Override
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    @NonNull
    @Override
    public DataSource getDataSource() {
        // Glide is told the data is remote for every model kind, local files and resources
        // included.
        return DataSource.REMOTE;
    }
}
