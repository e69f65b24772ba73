/*
 * Uploads form fields and files as one multipart/form-data request over HttpURLConnection. The
 * constructor opens the connection, sets headers including a "_sign" computed from the URL's
 * query, and opens the body stream. writeField and writeFile then add parts in call order, and
 * finish must be called once at the end to write the closing boundary and read the reply. writer
 * and outputStream wrap the same stream, so text is flushed before raw file bytes go out.
 */
package apiclient;

import android.text.TextUtils;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.HashMap;

import okhttp3.internal.Util;

public final class MultipartUploader {
    public HttpURLConnection connection;
    public PrintWriter writer;
    public OutputStream outputStream;

    public MultipartUploader(String requestURL) throws IOException {
        URL url = new URL(requestURL);
        connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
        // Both timeouts are 10 * 60 * 1000 ms, that is ten minutes.
        connection.setConnectTimeout(10 * 60 * 1000);
        connection.setReadTimeout(10 * 60 * 1000);

        //禁用緩存
        connection.setUseCaches(false);
        connection.setDoOutput(true);
        connection.setDoInput(true);

        //設置邊界
        //指定了連接主體的方式必須是分塊的流式模式
        connection.setChunkedStreamingMode(1024);

        // The same literal boundary is repeated in writeField, writeFile and finish, and all must
        // match for the server to split the parts.
        String BOUNDARY = "*****";

        //設置請求頭
        //指明連接主體是多部分的
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
        connection.setRequestProperty("User-Agent","ExampleApp");
        connection.setRequestProperty("Uploading","httpurlconnection");
        connection.setRequestProperty("Connection","close");

        //增加_sign驗證
        final HashMap<String, String> param = new HashMap<>();
        if (!TextUtils.isEmpty(requestURL)) {
            //如果URL不为空
            String[] urlParts = requestURL.split("\\?");
            String[] urlPartsKeyValue = urlParts[urlParts.length - 1].split("&");
            for (String partKeyValue : urlPartsKeyValue) {
                String[] partKeyValueItem = partKeyValue.split("=");
                String eKey;
                String eValue;
                if (partKeyValueItem.length == 2) {
                    eKey = partKeyValueItem[0];
                    try {
                        eValue = URLDecoder.decode(partKeyValueItem[1], "UTF-8");
                    } catch (Exception e) {
                        e.printStackTrace();
                        eValue = partKeyValueItem[1];
                    }
                    param.put(eKey, eValue);
                }
            }
        }
        // getSign uses only its five known names, so a URL carrying none of them yields null and
        // no "_sign" header.
        String sign = ApiClient.getSign(param);
        if (!TextUtils.isEmpty(sign)) {
            connection.setRequestProperty("_sign", sign);
        }

        // Getting the output stream starts the connection, so every request property must already
        // be set.
        outputStream = connection.getOutputStream();
        // PrintWriter auto-flush applies only to println, printf and format, not append, hence the
        // explicit flush after each part.
        writer = new PrintWriter(new OutputStreamWriter(outputStream, "UTF-8"), true);
    }

    /**
     * Adds a form field to the request
     */
    public void writeField(String name, String value) {
        String CRLF = "\r\n";
        String charset = "UTF-8";
        String BOUNDARY = "*****";
        writer.append("--" + BOUNDARY).append(CRLF);
        writer.append("Content-Disposition: form-data; name=\"" + name + "\"").append(CRLF);
        writer.append("Content-Type: text/plain; charset=" + charset).append(CRLF);
        // A field part is the boundary line, two header lines, a blank line, the value and a CRLF.
        writer.append(CRLF).append(value).append(CRLF);
        writer.flush();
    }

    /**
     * Adds a upload file section to the request
     */
    public void writeFile(File uploadFile, String formname) throws IOException {
        String CRLF = "\r\n";
        String BOUNDARY = "*****";
        String fileName = uploadFile.getName();
        writer.append("--" + BOUNDARY).append(CRLF);
        writer.append("Content-Disposition: form-data; name=\"" + formname + "\"; filename=\"" + fileName + "\"").append(CRLF);
        String contentType = URLConnection.guessContentTypeFromName(fileName);
        writer.append("Content-Type: "
                + (contentType != null ? contentType : "application/octet-stream")).append(CRLF);
        writer.append("Content-Transfer-Encoding: binary").append(CRLF);
        writer.append(CRLF);
        // The header text must be flushed here, or it would stay buffered in the writer and reach
        // the stream after the file bytes written directly below.
        writer.flush();
        uploadFile.length();
        FileInputStream inputStream = new FileInputStream(uploadFile);
        try {
            byte[] buffer = new byte[4096];
            int bytesRead = -1;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
            outputStream.flush();
        } finally {
            Util.closeQuietly(inputStream);
        }
        writer.append(CRLF);
        writer.flush();

    }

    /**
     * Completes the request and receives response from the server.
     *
     * @return the response body in case the server returned
     * status OK, otherwise an exception is thrown.
     * @throws IOException if the server returned a non-OK status.
     */
    public String finish() throws IOException {
        String BOUNDARY = "*****";
        String CRLF = "\r\n";
        // The closing boundary is "--*****--"; closing the writer also closes the output stream
        // before the response code is read.
        writer.append("--" + BOUNDARY + "--").append(CRLF);
        writer.flush();
        writer.close();
        // checks server's status code first
        int status = connection.getResponseCode();
        // Only 200 counts as success; any other status, other 2xx codes included, disconnects and
        // throws.
        if (status == HttpURLConnection.HTTP_OK) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    connection.getInputStream()));
            try {
                StringBuilder response = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    // readLine strips line endings and "\n" is appended to each line, so the
                    // result always ends with a newline.
                    response.append(line).append("\n");
                }
                return response.toString();
            } finally {
                reader.close();
                Util.closeQuietly(outputStream);
                connection.disconnect();
            }
        } else {
            connection.disconnect();
            throw new IOException("Server returned non-OK status: " + status);
        }
    }
}
