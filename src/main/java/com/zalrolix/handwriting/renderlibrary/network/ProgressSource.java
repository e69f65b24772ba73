/*
 * Counts bytes as they pass through the wrapped source and reports a percentage to the owning
 * body's listener after every read.
 */
package com.zalrolix.handwriting.renderlibrary.network;

import androidx.annotation.NonNull;

import java.io.IOException;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;

public final class ProgressSource extends ForwardingSource {
    public long bytesRead = 0;
    public final ProgressResponseBody body;

    public ProgressSource(ProgressResponseBody body, BufferedSource delegate) {
        super(delegate);
        this.body = body;
    }

    @Override
    public long read(@NonNull Buffer sink, long byteCount) throws IOException {
        long readCount = super.read(sink, byteCount);

        bytesRead += readCount != -1 ? readCount : 0;
        // End of stream (-1) adds nothing to the count and reports 100. Otherwise the percentage
        // is bytesRead over the content length; for example, 2500 of 10000 bytes gives 25, and
        // 3333 of 10000 gives 33.33, truncated to 33.
        float progress = readCount != -1 ? (float) bytesRead / body.responseBody.contentLength() * 100 : 100;
        ProgressResponseBody.ProgressListener listener = body.listener;
        if (listener != null) {
            // Called on every read, so repeated values and the final 100 are reported, on whatever
            // thread consumes the body.
            listener.onProgress((int) progress);
        }

        return readCount;
    }
}
