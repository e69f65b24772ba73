/*
 * Streams a multipart/form-data POST over HttpURLConnection. The constructor configures and signs
 * the connection and opens its output stream at once, so every header is fixed there. After that,
 * any number of addFilePart and addTextPart calls write parts in order. finishUpload then writes
 * the closing boundary, reads the response and releases the connection. Text goes through a UTF-8
 * PrintWriter while file bytes go straight to the underlying stream, so the writer is flushed
 * before raw bytes are written. Each instance handles one upload.
 */
package app.core;

import android.net.Uri;
import android.text.TextUtils;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.alnoro.jallator.DeepLinkManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import okhttp3.internal.Util;

import apiclient.ApiClient;
import app.core3.AppState;
import app.display.FileUtils2;

/**
 * 以multipart/form-data方式上传文件和文本字段
 */
public final class MultipartUploader {
    public HttpURLConnection connection;
    public OutputStream outputStream;
    public PrintWriter writer;

    public MultipartUploader(String url) throws IOException {
        URL endpoint = new URL(url);
        this.connection = ((HttpURLConnection) FirebasePerfUrlConnection.instrument(endpoint.openConnection()));
        // Connect and read timeouts of 600000 ms, which is ten minutes.
        this.connection.setConnectTimeout(600000);
        this.connection.setReadTimeout(600000);
        this.connection.setUseCaches(false);
        this.connection.setDoOutput(true);
        this.connection.setDoInput(true);
        // Chunked mode sends the body in 1024-byte chunks instead of buffering all of it to
        // compute Content-Length.
        this.connection.setChunkedStreamingMode(1024);
        // This boundary must match the "--*****" separators written by the part methods and
        // finishUpload.
        this.connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=*****");
        this.connection.setRequestProperty("User-Agent", "JallaTor");
        this.connection.setRequestProperty("Uploading", "httpurlconnection");
        this.connection.setRequestProperty("Connection", "close");
        // The signature is computed from the URL's query parameters and is sent only when it is
        // non-empty.
        String sign = ApiClient.getSign(DeepLinkManager.urlGetParameters(url));
        if (!TextUtils.isEmpty(sign)) {
            this.connection.setRequestProperty("_sign", sign);
        }
        // Opening the output stream commits the request headers, so no request property can be
        // added after this.
        this.outputStream = this.connection.getOutputStream();
        // autoflush applies only to println, printf and format, not to append, which is why the
        // methods below call flush explicitly.
        this.writer = new PrintWriter(new OutputStreamWriter(this.outputStream, "UTF-8"), true);
    }

    /**
     * Accepts a plain file path or a content URI string. For a content URI the real path is looked
     * up only to get the file name; the bytes are read through the content resolver.
     */
    public final void addFilePart(String key, String fileName) throws IOException {
        File file;
        if (FileUtils2.isContentPath(fileName)) {
            Uri uri = Uri.parse(fileName);
            String path = FileUtils2.getRealPathFromURI(AppState.getApplication(), uri);
            file = new File(path);
        } else {
            file = new File(fileName);
        }
        String name = file.getName();
        this.writer.append("--*****").append("\r\n");
        this.writer.append("Content-Disposition: form-data; name=\"" + key + "\"; filename=\"" + name + "\"").append("\r\n");
        String contentType = URLConnection.guessContentTypeFromName(name);
        // The type is guessed from the file name, e.g. photo.jpg gives image/jpeg. Unknown
        // extensions fall back to application/octet-stream.
        this.writer.append("Content-Type: " + (contentType != null ? contentType : "application/octet-stream")).append("\r\n");
        this.writer.append("Content-Transfer-Encoding: binary").append("\r\n");
        this.writer.append("\r\n");
        // Must flush before writing raw bytes to outputStream; otherwise the buffered header text
        // would land after the file data.
        this.writer.flush();
        long length = file.length();
        InputStream inputStream;
        if (FileUtils2.isContentPath(fileName)) {
            Uri fileUri = Uri.parse(fileName);
            inputStream = AppState.getApplication().getContentResolver().openInputStream(fileUri);
        } else {
            inputStream = new FileInputStream(file);
        }
        try {
            byte[] bytes = new byte[4096];
            int i = -1;
            // Copies in 4 KB blocks until end of stream. The input is closed quietly even if
            // reading or writing throws.
            while ((i = inputStream.read(bytes)) != -1) {
                this.outputStream.write(bytes, 0, i);
            }
            this.outputStream.flush();
        } finally {
            Util.closeQuietly(inputStream);
        }
        // CRLF ends the part's data before the next boundary.
        this.writer.append("\r\n");
        this.writer.flush();
    }

    /**
     * Writes the key inside quotes and the text as given, with no escaping.
     */
    public final void addTextPart(String key, String text) {
        this.writer.append("--*****").append("\r\n");
        this.writer.append("Content-Disposition: form-data; name=\"" + key + "\"").append("\r\n");
        this.writer.append("Content-Type: text/plain; charset=UTF-8").append("\r\n");
        this.writer.append("\r\n");
        this.writer.append(text).append("\r\n");
        this.writer.flush();
    }

    /**
     * Call once, after all parts. On any status other than 200 it disconnects and throws
     * IOException carrying the code. Otherwise it returns the body with each line ended by a
     * newline, so lines "a" and "b" give "a\nb\n".
     */
    public final String finishUpload() throws IOException {
        String message;
        this.writer.append("--*****--").append("\r\n");
        this.writer.flush();
        // Closing the writer closes the output stream, which completes the request body before the
        // response code is read.
        this.writer.close();
        int responseCode = this.connection.getResponseCode();

        if (responseCode != 200) {
            message = "Server returned non-OK status: " + responseCode;
            this.connection.disconnect();

            throw new IOException(message);
        }
        InputStream inputStream = this.connection.getInputStream();

        // Decodes the response with the platform default charset.
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        try {
            StringBuilder sb = new StringBuilder();
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    return sb.toString();
                }
                sb.append(line);
                sb.append("\n");
            }
        } finally {
            // Runs on return or on a read failure. It closes the reader, closes the output stream
            // again quietly, and disconnects.
            reader.close();
            Util.closeQuietly(this.outputStream);
            this.connection.disconnect();
        }
    }
}
