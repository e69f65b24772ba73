/*
 * Checks the photo-picker facade's rules on one home screen: show opens the picker and records
 * that it is shown, a second show while shown opens nothing, a cancel clears the shown flag and
 * reaches the listener, and showFromHistory opens it again with its own extras. A dynamic proxy
 * stands as the listener and logs every callback by name.
 */
package com.zalrolix.fplib.workflow.selectphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alnoro.jallator.workflow.pages.home.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** Job 134: the photo-picker facade opens the picker once and reports back to its listener. */
@RunWith(RobolectricTestRunner.class)
public class PhotoPickerFacadeJobsTest {

    /** A caller's listener that records which callbacks it got. */
    private static SelectPhotoPicker.SelectPhotoPickerListener recorder(List<String> calls) {
        // Every callback on the proxy is appended by method name, so the test checks names such as
        // "pickerCancelled".
        return (SelectPhotoPicker.SelectPhotoPickerListener) Proxy.newProxyInstance(
                SelectPhotoPicker.class.getClassLoader(),
                new Class<?>[]{SelectPhotoPicker.SelectPhotoPickerListener.class},
                (proxy, method, args) -> {
                    calls.add(method.getName());
                    Class<?> type = method.getReturnType();
                    // boolean and int methods get false and 0, since a proxy returning null for a
                    // primitive result throws; all others get null.
                    return type == boolean.class ? Boolean.FALSE : type == int.class ? 0 : null;
                });
    }

    @Test
    public void pickerOpensOnceAndReportsCancelToListener() {
        StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // Drains every launch the home screen made, so the next launch read is the picker's.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // the first-run welcome screen
        }
        SelectPhotoPicker.resetIsShown(); // static: a picker of an earlier test may have left it set
        List<String> calls = new ArrayList<>();
        SelectPhotoPicker.SelectPhotoPickerListener listener = recorder(calls);

        // The true argument comes back as the "singlemode" extra.
        SelectPhotoPicker.show(home, true, listener);
        Intent picker = shadowOf(home).getNextStartedActivity();
        assertNotNull(picker);
        assertEquals(SelectPhotoPicker.getSelectPhotoClass().getName(), picker.getComponent().getClassName());
        assertTrue(picker.getBooleanExtra("singlemode", false));
        assertTrue(SelectPhotoPicker.isShown());
        // The very listener passed to show is kept, not a copy.
        assertTrue(listener == SelectPhotoPicker.getSelectPhotoPickerListener());

        // While the picker is up, a second show opens nothing.
        SelectPhotoPicker.show(home, false, recorder(new ArrayList<>()));
        assertNull(shadowOf(home).getNextStartedActivity());

        // Calling cancelled on the static updater clears the shown flag and reaches the listener
        // kept by show.
        SelectPhotoMainFragment.internalSelectPhotoUpdater.cancelled();
        assertFalse(SelectPhotoPicker.isShown());
        assertTrue(calls.toString(), calls.contains("pickerCancelled"));

        // Opens because the flag is clear again; the false check uses a default of true, so the
        // extra must be present and false.
        SelectPhotoPicker.showFromHistory(home, false, "history", listener);
        Intent history = shadowOf(home).getNextStartedActivity();
        assertEquals("history", history.getStringExtra("tips"));
        assertFalse(history.getBooleanExtra("singlemode", true));
        assertTrue((history.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // Leaves the static flag clear for later tests.
        SelectPhotoPicker.resetIsShown();
    }
}
