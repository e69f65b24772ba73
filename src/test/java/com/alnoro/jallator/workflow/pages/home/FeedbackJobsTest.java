/*
 * Drives the feedback screens under Robolectric, with a local shop server that one test starts and
 * tearDown stops. The first test opens the question form through OrderDialogs and builds it from
 * the intent that call started. It then submits with empty fields to get the error dialog, fills
 * the fields, submits again and polls the main looper until a new dialog follows the progress
 * dialog. Last, it reads the stored feedback record back from the server. The second test builds
 * the topic list and the change-order list directly, taps one row in each and checks the intents
 * the taps start and their extras.
 */
package com.alnoro.jallator.workflow.pages.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;

import com.alnoro.jallator.workflow.pages.account.OrderHistoryActivity;
import com.alnoro.jallator.workflow.pages.account.ShopServerSession;
import com.alnoro.jallator.workflow.pages.account.SigninActivity;
import com.alnoro.jallator.UserTap;
import com.zalrolix.fpuk.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import org.json.JSONObject;

import app.common.OrderDialogs;
import shopserver.ShopServer;

/** Jobs 104 (email feedback form) and 105 (feedback topic leading to order history). */
@RunWith(RobolectricTestRunner.class)
public class FeedbackJobsTest {

    /**
     * Only the form test assigns this, so in the topic test it stays null and tearDown skips the
     * stop.
     */
    private ShopServer server;

    @After
    public void tearDown() {
        if (server != null) {
            ShopServerSession.stop(server);
        }
    }

    /**
     * Makes at most 100 tries, idling the main looper and sleeping 50 ms after each miss, so it
     * waits about five seconds at most. It returns the newest showing dialog only once it differs
     * from before, which skips the progress dialog shown at submit. It returns null on timeout.
     */
    private static Dialog waitForDialog(Dialog before) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            Dialog latest = ShadowDialog.getLatestDialog();
            if (latest != null && latest != before && latest.isShowing()) {
                return latest;
            }
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    public void feedbackFormChecksFieldsThenSendsFeedback() throws Exception {
        server = ShopServerSession.start();
        Activity orders = Robolectric.buildActivity(StartActivity.class).setup().get();
        // ShopServerSession.started hands back the intent that orders started for the form, so the
        // form below is built with the extras for order ORD-7.
        OrderDialogs.startFeedbackQuestion(orders, "ORD-7", null, true);
        FeedbackQuestionActivity form = Robolectric.buildActivity(FeedbackQuestionActivity.class,
                ShopServerSession.started(orders, FeedbackQuestionActivity.class)).setup().get();

        // Nothing filled in: the required-fields error, no request.
        form.onOptionsItemSelected(new RoboMenuItem(R.id.navigate_next));
        ShadowLooper.idleMainLooper();
        // dismissNow removes the error fragment at once instead of on a later looper pass, so the
        // next taps act on the form itself.
        assertNotNull(form.getSupportFragmentManager().findFragmentByTag("ErrorDialogFragment"));
        ((DialogFragment) form.getSupportFragmentManager().findFragmentByTag("ErrorDialogFragment")).dismissNow();

        // The attach-a-photo link asks for the photo (or first for access to the photos).
        UserTap.tap(form.findViewById(R.id.camera_image_tip));
        // Either a permission request or a started activity passes, so the check holds whether or
        // not photo access was already granted.
        assertTrue(shadowOf(form).getLastRequestedPermission() != null || shadowOf(form).getNextStartedActivity() != null);

        ((EditText) form.findViewById(R.id.feedbackquesion_name)).setText("Ann Lee");
        ((EditText) form.findViewById(R.id.feedbackquestion_email)).setText("ann@mail.example");
        ((EditText) form.findViewById(R.id.feedbackquestion_help_info)).setText("My prints are late");
        // Taken before the submit, so the dialog that follows can be shown to be a new one.
        Dialog before = ShadowDialog.getLatestDialog();
        form.onOptionsItemSelected(new RoboMenuItem(R.id.navigate_next));
        // The submit shows the progress dialog before any looper idle, so it is captured here and
        // waitForDialog can skip past it.
        Dialog progress = ShadowDialog.getLatestDialog();
        Dialog thanks = waitForDialog(progress);
        assertNotNull(thanks);
        assertTrue(progress != before);
        // The reply joins the order number passed to startFeedbackQuestion with the email typed
        // above. Ticket 1 fits this being entry 0 in the server's feedback list below.
        assertEquals("We have received your message about order ORD-7. Your ticket number is 1; we will reply to ann@mail.example.",
                ((android.widget.TextView) thanks.findViewById(android.R.id.message)).getText().toString());

        JSONObject ticket;
        // The store is read while holding its own monitor, so the read does not interleave with
        // the server's writes to it.
        synchronized (server.store) {
            ticket = server.store.feedback.get(0);
        }
        assertEquals("My prints are late", ticket.getString("desc"));
        // The test types neither subject nor source, so these come from how the form was opened.
        assertEquals("Order Problem", ticket.getString("subject"));
        assertEquals("MyOrders", ticket.getString("source"));
    }

    @Test
    public void feedbackTopicsLeadToSignInOrOrderHistoryInSelectionMode() {
        // Built by hand so that the screen_name extra can be set before the topic list is created.
        Intent mail = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), FeedbackMailActivity.class);
        mail.putExtra("screen_name", "Drawer");
        FeedbackMailActivity topics = Robolectric.buildActivity(FeedbackMailActivity.class, mail).setup().get();
        ShadowLooper.idleMainLooper();
        LinearLayout rows = topics.findViewById(R.id.contactUsQuestionContainer);
        // Nine topic rows are expected. The tap below relies on row 0 being the change-order
        // topic.
        assertEquals(9, rows.getChildCount());

        // Changing an order needs an account: sign-in first, then the change-order topics.
        UserTap.tap(rows.getChildAt(0));
        // The tap starts sign-in rather than the change-order screen. ForwardPage names the screen
        // that sign-in should go on to.
        Intent signin = ShopServerSession.started(topics, SigninActivity.class);
        assertNotNull(signin);
        assertEquals("FeedbackQuestionTempActivity", signin.getStringExtra("ForwardPage"));

        // Built without going through sign-in, so its option list can be checked on its own.
        FeedbackQuestionTempActivity change = Robolectric.buildActivity(FeedbackQuestionTempActivity.class).setup().get();
        LinearLayout options = change.findViewById(R.id.contactUsQuestionContainer);
        // The tag of option 2 is checked first, so a change in the option order fails here rather
        // than at the intent checks.
        assertEquals(change.getString(R.string.CONTACT_US_CANCEL_ORDER), options.getChildAt(2).getTag());
        UserTap.tap(options.getChildAt(2));
        Intent history = ShopServerSession.started(change, OrderHistoryActivity.class);
        assertNotNull(history);
        // Order history opens in selection mode for cancelling and is marked as reached from the
        // contact flow.
        assertEquals("cancel", history.getStringExtra("select_order_state"));
        assertEquals("from_contact_us", history.getStringExtra("from_where"));
    }
}
