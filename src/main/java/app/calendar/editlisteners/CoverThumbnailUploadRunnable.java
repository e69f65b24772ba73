/*
 * Uploads and caches a thumbnail of the current book's cover, taken from the page view's cached
 * bitmap. Nothing happens when there is no current book or no page view. The upload is skipped
 * once the book's tempCoverUploaded flag is set. For self-service books the bitmap is also written
 * as a JPG to the book's cache path. If that write fails, an analytics event is sent and any file
 * left at that path is removed.
 */
package app.calendar.editlisteners;

import android.graphics.Bitmap;
import android.text.TextUtils;

import app.colors.BitmapUtils;
import app.core3.AppState;
import app.calendar.ServerUrls;
import app.media.AnalyticsTracker;
import app.media.NetworkHelper;

import com.zalrolix.calendar.mode.IxriTra;
import com.zalrolix.calendar.mode.BookManager;
import com.zalrolix.calendar.view.CALPageView;

import java.io.File;

public final class CoverThumbnailUploadRunnable implements Runnable {

    public final CALPageView pageView;

    public CoverThumbnailUploadRunnable(CALPageView temp) {
        pageView = temp;
    }

    @Override
    public void run() {
        IxriTra book = BookManager.getInstance().currentBook;
        if (book != null) {
            if (pageView != null) {
                // One bitmap feeds both the upload and the local JPG.
                Bitmap coverBitmap = pageView.getCachedBmpOfView();
                if (!book.tempCoverUploaded) {
                    NetworkHelper.uploadCoverThumbnail(coverBitmap, book);
                }
                if (book.selfService) {
                    String uuid = book.bookUuid;
                    // Text sent with the analytics event when the local write fails.
                    String appDomain = "WDIxriTra-saveCoverThumbnail error!";
                    String localFileName = book.getCacheFilePath(uuid);
                    String localPath = BitmapUtils.convertBitmapToJpgFile(coverBitmap,
                                                                          localFileName);
                    // A null or empty path from the converter counts as a failed write.
                    if (TextUtils.isEmpty(localPath)) {
                        try {
                            // The event label joins the book UUID and the install ID, with a value
                            // of 1.
                            AnalyticsTracker.sendEvent(AppState.getApplication(),
                                                       "Cover Losing", appDomain,
                                                       "book=" + book.bookUuid + ", "
                                                               + ServerUrls.getInstallID(),
                                                       Long.valueOf(1));
                            // Removes any file left at the cache path after the failed write;
                            // errors from tracking or deletion are only printed.
                            File imgFile = new File(book.getCacheFilePath(uuid));
                            if (imgFile.exists()) {
                                imgFile.delete();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }
}
