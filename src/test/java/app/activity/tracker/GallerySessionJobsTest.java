package app.activity.tracker;

import static org.junit.Assert.assertEquals;

import com.alnoro.jallator.workflow.pages.home.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;


import app.grid.GalleryConfig;

/**
 * Job 137: the gallery library's session params name the screen in front. (The HMAC signature is
 * not checked: the app's sign-key resource res/raw/slt is empty in this tree.)
 */
@RunWith(RobolectricTestRunner.class)
public class GallerySessionJobsTest {

    @Test
    public void paramsNameResumedScreenAndDevice() throws Exception {
        Robolectric.buildActivity(StartActivity.class).setup();
        GalleryManager.updateConfig();
        GalleryConfig config = GalleryManager.INSTANCE.getGalleryConfig();

        LinkedHashMap<String, String> query = GalleryManager.INSTANCE.buildQueryParams(1700000000L);
        assertEquals("StartActivity", query.get("_screen"));
        assertEquals("1700000000", query.get("_timestamp"));
        assertEquals(config.getDeviceId(), query.get("_device"));

        Map<String, String> signed = GalleryManager.INSTANCE.buildSignedParams(1700000000L);
        assertEquals("FREEPRINT Android/" + config.getVersionName(), signed.get("User-Agent"));
    }
}
