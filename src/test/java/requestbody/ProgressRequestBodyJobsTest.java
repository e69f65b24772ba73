/*
 * Wraps a UriRequestBody for a 200,000-byte file in a ProgressRequestBody and checks several
 * things. Length and media type pass through unchanged, and writeTo copies every byte into an okio
 * Buffer. The listener receives percents that rise strictly and end at 100. A second write of the
 * inner body checks that it can be written again in full.
 */
package requestbody;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import okhttp3.MediaType;
import okio.Buffer;

/**
 * Job 138: a photo upload body read from its uri reports its progress, in rising percents up to
 * 100, while it is written.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgressRequestBodyJobsTest {

    @Test
    public void uriBodyIsWrittenWholeWithRisingProgressTo100() throws Exception {
        byte[] data = new byte[200_000];
        // Seed 7 makes the random bytes the same on every run, so any failure can be repeated.
        new Random(7).nextBytes(data);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        UriRequestBody body = new UriRequestBody(Uri.fromFile(file), file.length(), MediaType.parse("image/*"));
        List<Integer> progress = new ArrayList<>();
        // progress::add records each percent the listener reports, in the order they arrive.
        ProgressRequestBody counted = new ProgressRequestBody(body, progress::add);
        assertEquals(data.length, counted.contentLength());
        assertEquals("image/*", String.valueOf(counted.contentType()));

        Buffer sink = new Buffer();
        counted.writeTo(sink);
        assertArrayEquals(data, sink.readByteArray());
        // More than one report shows that progress arrives during the copy and not only once at
        // the end.
        assertTrue("progress comes in steps: " + progress, progress.size() > 1);
        for (int i = 1; i < progress.size(); i++) {
            // The check is strictly greater, so a percent reported twice fails as well.
            assertTrue("progress rises: " + progress, progress.get(i) > progress.get(i - 1));
        }
        assertEquals(100, (int) progress.get(progress.size() - 1));

        // A retry writes the whole content again from the uri.
        Buffer again = new Buffer();
        // Writing the inner body a second time must again give all 200,000 bytes, so each write
        // reads the uri's full content.
        body.writeTo(again);
        assertEquals(data.length, again.size());
    }
}
