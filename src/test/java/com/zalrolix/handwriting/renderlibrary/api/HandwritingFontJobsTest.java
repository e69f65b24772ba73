package com.zalrolix.handwriting.renderlibrary.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alnoro.jallator.workflow.pages.account.ShopServerSession;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import shopserver.ShopServer;
import shopserver.ShopStore;

/**
 * Job 132, the part that runs without the native renderer: a handwriting font ("gob") is
 * downloaded from the font server into the folder the renderer loads fonts from. The font server
 * is one of the app's own hosts; the shop server stand-in serves the file.
 */
@RunWith(RobolectricTestRunner.class)
public class HandwritingFontJobsTest {

    private ShopServer server;

    /** Records what GobDownloader reports. */
    static final class Recorder implements DownloadCallback {
        int completed;
        int failed;
        int lastProgress = -1;

        @Override
        public void onProgress(int progress) {
            lastProgress = progress;
        }

        @Override
        public void onFailure() {
            failed++;
        }

        @Override
        public void onComplete() {
            completed++;
        }
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void aFontGobIsDownloadedOnceIntoTheRenderersFolder() throws Exception {
        HandwritingRenderer.initialize(RuntimeEnvironment.getApplication(), Locale.US);
        server = ShopServer.start();
        byte[] gob = new byte[10000];
        for (int i = 0; i < gob.length; i++) {
            gob[i] = (byte) (i * 7);
        }
        ShopStore.Upload file = new ShopStore.Upload();
        file.guid = "neat-script-gob";
        file.contentType = "application/octet-stream";
        file.data = gob;
        server.store.uploads.put(file.guid, file);
        FontInfo font = new FontInfo("Neat Script", "neat");
        font.setFontUrl(server.url() + "/files/" + file.guid);

        Recorder download = new Recorder();
        GobDownloader.load(font, download);
        ShopServerSession.await(() -> download.completed + download.failed > 0);

        assertEquals(1, download.completed);
        assertEquals(100, download.lastProgress);
        File folder = new File(HandwritingRenderer.getsGobsFolder());
        assertEquals(new File(RuntimeEnvironment.getApplication().getFilesDir(), "gobs"), folder);
        assertArrayEquals(gob, Files.readAllBytes(new File(folder, "neat.gob").toPath()));
        assertFalse(new File(folder, "temp_neat.gob").exists());

        // Once on disk the font is ready at once, without the server.
        server.stop();
        server = null;
        Recorder again = new Recorder();
        GobDownloader.load(font, again);
        assertEquals(1, again.completed);
        assertTrue(again.failed == 0 && again.lastProgress == -1);
    }
}
