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
import com.alnoro.jallator.workflow.pages.account.SigninActivity;
import com.alnoro.wrenda.commonlibrary.data.ServerDevelopMode;
import com.sun.net.httpserver.HttpServer;
import com.zalrolix.fpuk.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import app.common.OrderDialogs;
import app.core3.AppState;

/** Jobs 104 (email feedback form) and 105 (feedback topic leading to order history). */
@RunWith(RobolectricTestRunner.class)
public class FeedbackJobsTest {

    private HttpServer http;
    /** Each request the app sent: its URI, then its body. */
    private final CopyOnWriteArrayList<String> requests = new CopyOnWriteArrayList<>();

    @After
    public void tearDown() {
        if (http != null) {
            http.stop(0);
        }
    }

    /** A local server that records each request and answers success, set as the app's developer server. */
    private void useRecordingServer() throws Exception {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            requests.add(exchange.getRequestURI() + "\n" + body.toString(StandardCharsets.UTF_8.name()));
            byte[] answer = "{\"result\":true,\"ts\":0}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        http.start();
        ServerDevelopMode group = new ServerDevelopMode();
        group.type = ServerDevelopMode.GROUP_TYPE.SERVER;
        ServerDevelopMode.DevelopItem item = new ServerDevelopMode.DevelopItem();
        item.name = "CUSTOM";
        item.isChecked = true;
        item.tag = "http://127.0.0.1:" + http.getAddress().getPort();
        group.items.add(item);
        ArrayList<ServerDevelopMode> list = new ArrayList<>();
        list.add(group);
        ServerDevelopMode.saveServerDevelopModelInfoToFile(list);
        AppState.setServerKind(null);
        apiclient.ApiClient.retrofitCache.clear();
    }

    private static Intent next(Activity from, Class<?> screen) {
        Intent next;
        while ((next = shadowOf(from).getNextStartedActivity()) != null) {
            if (screen.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }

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
        useRecordingServer();
        Activity orders = Robolectric.buildActivity(StartActivity.class).setup().get();
        OrderDialogs.startFeedbackQuestion(orders, "ORD-7", null, true);
        FeedbackQuestionActivity form = Robolectric.buildActivity(FeedbackQuestionActivity.class,
                next(orders, FeedbackQuestionActivity.class)).setup().get();

        // Nothing filled in: the required-fields error, no request.
        form.onOptionsItemSelected(new RoboMenuItem(R.id.navigate_next));
        ShadowLooper.idleMainLooper();
        assertNotNull(form.getSupportFragmentManager().findFragmentByTag("ErrorDialogFragment"));
        ((DialogFragment) form.getSupportFragmentManager().findFragmentByTag("ErrorDialogFragment")).dismissNow();

        ((EditText) form.findViewById(R.id.feedbackquesion_name)).setText("Ann Lee");
        ((EditText) form.findViewById(R.id.feedbackquestion_email)).setText("ann@mail.example");
        ((EditText) form.findViewById(R.id.feedbackquestion_help_info)).setText("My prints are late");
        Dialog before = ShadowDialog.getLatestDialog();
        form.onOptionsItemSelected(new RoboMenuItem(R.id.navigate_next));
        Dialog progress = ShadowDialog.getLatestDialog();
        Dialog thanks = waitForDialog(progress);
        assertNotNull(thanks);
        assertTrue(progress != before);
        assertEquals(form.getString(R.string.TXT_FEEDBACKQUESTION_SUGGESTION_SUSSEEDED_INFO),
                ((android.widget.TextView) thanks.findViewById(android.R.id.message)).getText().toString());

        String sent = null;
        for (String request : requests) {
            if (request.contains("site.create_feedback")) {
                sent = request;
            }
        }
        assertNotNull(requests.toString(), sent);
        assertTrue(sent.contains("My prints are late"));
        assertTrue(sent.contains("Order Problem"));
        assertTrue(sent.contains("ORD-7"));
        assertTrue(sent.contains("MyOrders"));
    }

    @Test
    public void feedbackTopicsLeadToSignInOrOrderHistoryInSelectionMode() {
        Intent mail = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), FeedbackMailActivity.class);
        mail.putExtra("screen_name", "Drawer");
        FeedbackMailActivity topics = Robolectric.buildActivity(FeedbackMailActivity.class, mail).setup().get();
        ShadowLooper.idleMainLooper();
        LinearLayout rows = topics.findViewById(R.id.contactUsQuestionContainer);
        assertEquals(9, rows.getChildCount());

        // Changing an order needs an account: sign-in first, then the change-order topics.
        rows.getChildAt(0).performClick();
        Intent signin = next(topics, SigninActivity.class);
        assertNotNull(signin);
        assertEquals("FeedbackQuestionTempActivity", signin.getStringExtra("ForwardPage"));

        FeedbackQuestionTempActivity change = Robolectric.buildActivity(FeedbackQuestionTempActivity.class).setup().get();
        LinearLayout options = change.findViewById(R.id.contactUsQuestionContainer);
        assertEquals(change.getString(R.string.CONTACT_US_CANCEL_ORDER), options.getChildAt(2).getTag());
        options.getChildAt(2).performClick();
        Intent history = next(change, OrderHistoryActivity.class);
        assertNotNull(history);
        assertEquals("cancel", history.getStringExtra("select_order_state"));
        assertEquals("from_contact_us", history.getStringExtra("from_where"));
    }
}
