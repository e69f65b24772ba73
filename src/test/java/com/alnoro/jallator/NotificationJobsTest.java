/*
 * Drives GCMIntentService and StartActivity under Robolectric to check push handling: a received
 * message becomes a notification with its channel and launch intent, an opened push shows
 * NotificationAlert or follows its link, the account's last push shows when the app returns, and a
 * new token reaches the local ShopServer. launch() discards the activities started at start-up, so
 * each test reads only the intents its own steps start. posted() reads the notification with id
 * 999. A test that starts a server keeps it in the server field so tearDown stops it even after a
 * failed assertion.
 */
package com.alnoro.jallator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alnoro.jallator.workflow.pages.account.OrderSummaryActivity;
import com.alnoro.jallator.workflow.pages.account.ShopServerSession;
import com.alnoro.jallator.workflow.pages.account.SigninActivity;
import com.alnoro.jallator.workflow.pages.home.NotificationAlert;
import com.alnoro.jallator.workflow.pages.home.StartActivity;
import com.alnoro.wrenda.commonlibrary.data.BaseApplication;
import com.alnoro.wrenda.commonlibrary.data.ServerDevelopMode;
import com.google.firebase.messaging.RemoteMessage;
import com.zalrolix.fpuk.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import app.core3.AppState;
import push.PushRegistration;
import shopserver.ShopServer;
import shopserver.ShopStore;

/**
 * Jobs 115 (receive a push), 116 (act on an opened push), 117 (notification alert), 118 (push token
 * registration) and 121 (the FCM messaging service).
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationJobsTest {

    /**
     * Set only by tests that start a server, and null otherwise.
     */
    private ShopServer server;

    @After
    public void tearDown() {
        // Skips tests that never started a server, and the test that stops its own server and
        // clears the field.
        if (server != null) {
            server.stop();
        }
    }

    /** Points the app at the local shop stand-in through its developer server setting. */
    private void useShopServer() throws Exception {
        // Writes a develop-mode list with one SERVER group whose only checked item, CUSTOM,
        // carries the server's URL in its tag.
        server = ShopServer.start();
        ServerDevelopMode group = new ServerDevelopMode();
        group.type = ServerDevelopMode.GROUP_TYPE.SERVER;
        ServerDevelopMode.DevelopItem item = new ServerDevelopMode.DevelopItem();
        item.name = "CUSTOM";
        item.isChecked = true;
        item.tag = server.url();
        group.items.add(item);
        ArrayList<ServerDevelopMode> list = new ArrayList<>();
        list.add(group);
        ServerDevelopMode.saveServerDevelopModelInfoToFile(list);
        // Resetting the server kind and dropping the cached Retrofit clients makes the next API
        // call read the saved setting again; without this, calls could keep going to the address
        // chosen earlier.
        AppState.setServerKind(null);
        apiclient.ApiClient.retrofitCache.clear();
    }

    private static StartActivity launch() {
        StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // Empty body: each call removes one queued intent, so the loop discards every start made
        // while launching.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // the first-run welcome screen
        }
        return home;
    }

    private static Notification posted() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // A second post with the same id replaces the first, so a later call returns the newest
        // push's notification.
        return shadowOf(manager).getNotification(999);
    }

    @Test
    public void pushMessageBecomesNotificationOpeningTheApp() {
        // The service posts notifications only while the app is in the background: the user leaves it.
        Robolectric.buildActivity(StartActivity.class).setup().pause().stop();
        GCMIntentService service = Robolectric.setupService(GCMIntentService.class);
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm")
                .addData("message", "Your prints have shipped")
                .addData("msg_id", "m1")
                .addData("channel_name", "Orders")
                .addData("channel_type", "orders")
                .build());

        Notification notification = posted();
        assertNotNull(notification);
        assertEquals("orders", notification.getChannelId());
        assertEquals("Your prints have shipped", shadowOf(notification).getContentText().toString());
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Orders", manager.getNotificationChannel("orders").getName().toString());
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(StartActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("m1", opens.getStringExtra("msgid_from_notification"));
        // Together the two flags start StartActivity as a new task and clear any existing task, so
        // opening the notification lands on a fresh home screen.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, opens.getFlags());

        // A push carrying an outside address opens through the deep-link watchdog.
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm")
                .addData("message", "Sale").addData("ex_uri", "https://shop.example/sale").build());
        // Id 999 now holds the notification of the second message, which replaced the first.
        Intent external = shadowOf(posted().contentIntent).getSavedIntent();
        assertEquals(DeepLinkWatchDogActivity.class.getName(), external.getComponent().getClassName());
        // The watchdog intent's data carries the outside address as the ex_uri query parameter,
        // Base64 without padding; decoding it as UTF-8 must give back the exact URL.
        String encoded = DeepLinkManager.urlGetParameters(external.getDataString()).get("ex_uri");
        assertEquals("https://shop.example/sale", new String(Base64.decode(encoded, Base64.NO_PADDING), StandardCharsets.UTF_8));
    }

    @Test
    public void openedPushShowsAlertOrRunsItsLink() {
        StartActivity home = launch();
        Intent opened = new Intent();
        opened.putExtra("notification_info", "Your order is on its way");
        opened.putExtra("NOTIFICATION_ALERT_TITLE", "Shipped");
        // A notification_info text with the type ShipConfirmation makes processNotification start
        // NotificationAlert from the home activity.
        GCMIntentService.processNotification(home, opened, "ShipConfirmation");
        Intent alert = shadowOf(home).getNextStartedActivity();
        assertNotNull(alert);
        assertEquals(NotificationAlert.class.getName(), alert.getComponent().getClassName());

        NotificationAlert screen = Robolectric.buildActivity(NotificationAlert.class, alert).setup().get();
        // The alert screen shows its dialog during setup; pressing the positive button must finish
        // that screen.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Your order is on its way", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(screen.isFinishing());

        // A push with a link runs the link from the home screen.
        Intent withLink = new Intent();
        withLink.putExtra("push_uri", "freeprintsapp://open?jump=signin");
        // With a push_uri and a null type, processNotification follows the link, and jump=signin
        // must start SigninActivity.
        GCMIntentService.processNotification(home, withLink, null);
        Intent signin = shadowOf(home).getNextStartedActivity();
        assertNotNull(signin);
        assertEquals(SigninActivity.class.getName(), signin.getComponent().getClassName());
    }

    /**
     * The shop's last push to the customer, a shipping confirmation, shows when the visit's register request brings it,
     * and opens the order's summary.
     */
    @Test
    public void lastShipConfirmationShowsOnReturn() throws Exception {
        server = ShopServerSession.start();
        ShopServerSession.signIn(server);
        ShopStore.Order order = ShopServerSession.order(server, 6);
        // The server's threads use the store too, so this write locks it; lastPush is the JSON the
        // register request returns for this account.
        synchronized (server.store) {
            server.store.findAccount(ShopServerSession.EMAIL).lastPush = new JSONObject().put("type", "ShipConfirmation")
                    .put("order_id", order.id()).put("msg_id", "ship-" + order.id()).put("message", "Order " + order.id() + " has shipped");
        }
        StartActivity home = launch();
        // the user comes back to the app: the visit's data, with the device register, is fetched
        // for the country the app keeps from its first start
        app.analytics.tracking.SessionManager2.sharedManager().saveCurrentLocale();
        // Marking the app as back from the background before onResumeSetup replays a return to the
        // app, which sends the register request that brings the last push.
        BaseApplication.wasInBackground = true;
        ((PurpleRainApp) RuntimeEnvironment.getApplication()).onResumeSetup();
        // The register request does not finish on the main thread, so this waits until some
        // activity start is queued.
        ShopServerSession.await(() -> shadowOf(home).peekNextStartedActivity() != null);
        // the push's alert and the home page it opens with its order
        Intent orderPage = null;
        Intent alert = null;
        // Drains every queued start and keeps the last StartActivity and the last
        // NotificationAlert, because the test does not depend on the order of the two starts.
        for (Intent next = shadowOf(home).getNextStartedActivity(); next != null; next = shadowOf(home).getNextStartedActivity()) {
            String screen = next.getComponent().getClassName();
            orderPage = screen.equals(StartActivity.class.getName()) ? next : orderPage;
            alert = screen.equals(NotificationAlert.class.getName()) ? next : alert;
        }
        assertNotNull(alert);
        Robolectric.buildActivity(NotificationAlert.class, alert).setup();
        assertEquals("Order " + order.id() + " has shipped", ShopServerSession.dialogMessage());

        // the home page the push opens shows the shipped order's summary
        StartActivity opened = Robolectric.buildActivity(StartActivity.class, orderPage).setup().get();
        // started finds the OrderSummaryActivity intent the opened home page queued, and open
        // builds that activity from it.
        OrderSummaryActivity summary = ShopServerSession.open(OrderSummaryActivity.class,
                ShopServerSession.started(opened, OrderSummaryActivity.class));
        TextView orderId = summary.findViewById(R.id.lblOrderID);
        // The order id shows only after the server answers, so the label is polled.
        ShopServerSession.await(() -> orderId.getText().toString().contains(order.id()));
        ShopServerSession.stop(server);
        // Cleared after the stop above so tearDown does not stop the server a second time.
        server = null;
    }

    @Test
    public void newTokenIsRegisteredWithShopServer() throws Exception {
        useShopServer();
        GCMIntentService service = Robolectric.setupService(GCMIntentService.class);
        service.onNewToken("token-123");
        // Polls up to 100 times at 50 ms, idling the main looper each round so posted callbacks
        // run, until PushRegistration reports the new token.
        for (int i = 0; i < 100 && !"token-123".equals(PushRegistration.getRegisterID()); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("token-123", PushRegistration.getRegisterID());
        // The token is matched by value under the store's lock; the map's text is the failure
        // message.
        synchronized (server.store) {
            assertTrue(server.store.pushTokens.toString(), server.store.pushTokens.containsValue("token-123"));
        }
    }
}
