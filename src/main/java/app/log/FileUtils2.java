/*
 * Stores and looks up files in a jallaTor folder under the cache directory from
 * app.display.FileUtils2; the folder is created on each path request when it is missing.
 * writeResponseBodyToDisk streams an OkHttp response body into a named file there and reports
 * success as a boolean instead of throwing.
 */
package app.log;

import app.core3.AppState;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

public final class FileUtils2 {
    /**
     * A "jallaTor" folder under the cache dir from app.display.FileUtils2, created on first use.
     */
    public static String getExternalAppCachePath() {
        File cacheDir = app.display.FileUtils2.getCacheDir(AppState.getApplication());
        File appCachePath = new File(cacheDir.getAbsolutePath() + File.separator + "jallaTor");
        if (!appCachePath.exists()) {
            appCachePath.mkdirs();
        }
        return appCachePath.getAbsolutePath();
    }

    public static File getFileByName(String fileName) {
        // Returns null rather than a File handle when the name does not exist yet, so callers must
        // check before using it.
        File file = new File(getExternalAppCachePath(), fileName);
        if (file.exists()) {
            return file;
        }
        return null;
    }

    public static boolean writeResponseBodyToDisk(String content, ResponseBody body, String fileName) {
        try {
            File futureStudioIconFile = new File(getExternalAppCachePath() + File.separator + fileName);
            InputStream inputStream = null;
            OutputStream outputStream = null;
            try {
                byte[] fileReader = new byte[4096];
                long fileSize = body.contentLength();
                inputStream = body.byteStream();
                // Any existing file with the same name is replaced.
                outputStream = new FileOutputStream(futureStudioIconFile);
                while (true) {
                    // Copies in chunks of at most 4096 bytes until read returns -1 at the end of
                    // the stream.
                    int read = inputStream.read(fileReader);
                    if (read == -1) {
                        outputStream.flush();
                        break;
                    }
                    outputStream.write(fileReader, 0, read);
                }
                return true;
            } catch (IOException ex) {
            } finally {
                // The finally block runs even after return true; if a close throws, the outer
                // catch turns the result into false.
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            }
            return false;
        } catch (Exception ex) {
            return false;
        }
    }
}
