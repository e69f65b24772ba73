package com.jalvafen.api.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import analytics.AnalyticsState;
import app.analytics.ViewTracker;
import app.analytics.model.FormSession;
import app.analytics.model.InputSession;

import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

/**
 * Job 126: the analytics SDK run as a host app runs it, with JalvafenAnalyticsApplication as the
 * Application; each screen of the host is recorded as a form session and handed to UploadRequest.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = JalvafenAnalyticsApplication.class)
public class AnalyticsSdkJobsTest {

    /** A plain form screen of the host: two text fields. */
    public static class FormActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(form(this));
        }
    }

    /** A host screen whose form is a fragment. */
    public static class FragmentFormActivity extends FragmentActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout container = new FrameLayout(this);
            container.setId(View.generateViewId());
            setContentView(container);
            getSupportFragmentManager().beginTransaction().add(container.getId(), new FormFragment()).commitNow();
        }
    }

    public static class FormFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return form(requireContext());
        }
    }

    static LinearLayout form(android.content.Context context) {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < 2; i++) {
            EditText field = new EditText(context);
            field.setId(View.generateViewId());
            root.addView(field);
        }
        return root;
    }

    @Before
    public void resetSdkState() {
        // The SDK reads the activity's display (orientation); as on a device, an activity gets a
        // context of its own display.
        System.setProperty("robolectric.createActivityContexts", "true");
        AnalyticsState.session = null;
        AnalyticsState.sessionId = null;
        AnalyticsState.startTime = null;
        AnalyticsState.activityName = null;
        AnalyticsState.errors = new HashMap<>();
        ViewTracker.Companion.setPendingSession(null);
    }

    @After
    public void restoreActivityContexts() {
        System.clearProperty("robolectric.createActivityContexts");
    }

    @Test
    public void eachScreenIsRecordedWithItsTypingAndUploadedOnPause() {
        long before = System.currentTimeMillis();
        ActivityController<FormActivity> controller = Robolectric.buildActivity(FormActivity.class).setup();
        FormActivity activity = controller.get();

        // On resume the screen's session (name, start time, battery, device) went to the upload.
        assertEquals(activity.getLocalClassName(), AnalyticsState.activityName);
        assertTrue(AnalyticsState.startTime >= before && AnalyticsState.startTime <= System.currentTimeMillis());
        assertNotNull(AnalyticsState.sessionId);
        assertNull(AnalyticsState.session);
        assertTrue(batteryReceiverRegistered());

        // Typing in the first field and leaving it records an input session.
        ViewGroup form = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        EditText name = (EditText) form.getChildAt(0);
        name.requestFocus();
        name.append("A");
        name.append("n");
        name.append("n");
        form.getChildAt(1).requestFocus();
        InputSession typed = ViewTracker.Companion.getPendingSession();
        assertNotNull(typed);
        assertEquals(3, typed.getNumber_of_keys_tapped());
        assertEquals(3, typed.getInput_length());

        // Pausing closes the screen: the typing joins its session and both go to the upload.
        String sessionId = AnalyticsState.sessionId;
        controller.pause().stop();
        assertNull(ViewTracker.Companion.getPendingSession());
        assertNull(AnalyticsState.session);
        assertEquals(sessionId, AnalyticsState.sessionId);
        assertTrue(AnalyticsState.paused);
        assertFalse(batteryReceiverRegistered());
        assertTrue(AnalyticsState.errors.toString(), AnalyticsState.errors.isEmpty());
    }

    @Test
    public void aScreenWithFragmentsIsTrackedPerFragment() {
        ActivityController<FragmentFormActivity> controller =
                Robolectric.buildActivity(FragmentFormActivity.class).setup();

        // The fragment opens the session under its own name; nothing is uploaded yet.
        FormSession session = AnalyticsState.session;
        assertNotNull(session);
        assertEquals("FormFragment", session.getScreen_name());
        assertEquals(AnalyticsState.startTime, session.getScreen_start_timestamp());
        assertNull(AnalyticsState.sessionId);

        // The fragment's pause closes and uploads it.
        controller.pause();
        assertNull(AnalyticsState.session);
        assertNotNull(AnalyticsState.sessionId);
        assertTrue(AnalyticsState.errors.toString(), AnalyticsState.errors.isEmpty());
    }

    private static boolean batteryReceiverRegistered() {
        Application app = RuntimeEnvironment.getApplication();
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            BroadcastReceiver receiver = wrapper.getBroadcastReceiver();
            if (receiver instanceof BatteryInfoReceiver) {
                return true;
            }
        }
        return false;
    }
}
