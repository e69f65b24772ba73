/*
 * Launches the app under Robolectric and checks services around it: the dialog screen started
 * through DialogActivityLauncher, the toast for an upload-failure broadcast, the content providers
 * that sibling apps query for sign-in and customer ids, the start-up root check on a prepared
 * device, and holding activity starts while the process is in the background. launch() discards
 * the activities started at start-up, so each test reads only the intents its own steps start. The
 * test that starts a ShopServer stops it in a finally block, and the root test removes its
 * security manager the same way.
 */
package com.alnoro.jallator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.widget.TextView;

import com.alnoro.jallator.workflow.pages.account.ShopServerSession;
import com.alnoro.jallator.workflow.pages.home.StartActivity;
import com.alnoro.wrenda.commonlibrary.data.BaseApplication;
import com.zalrolix.fpuk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

import account.AccountManager;
import app.analytics.tracking.DialogActivityLauncher;
import app.analytics.tracking.SessionManager2;

/**
 * Jobs 120 (simple dialog screen), 122 (Twitter result receiver), 124 (login info shared with
 * sibling apps) and 125 (activity starts deferred while the app is in the background, the start-up
 * root check).
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesJobsTest {

    /**
     * Builds StartActivity, runs queued main-looper work, then discards every queued start so
     * later reads see only intents started by the test's own steps.
     */
    private static StartActivity launch() {
        StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        while (shadowOf(home).getNextStartedActivity() != null) {
            // the first-run welcome screen
        }
        return home;
    }

    @Test
    public void dialogScreenShowsTitleAndMessageAndOkCloses() {
        StartActivity home = launch();
        DialogActivityLauncher.startDialogActivity(home, "Password changed", "Please sign in again.");
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(MyDialogActivity.class.getName(), intent.getComponent().getClassName());

        MyDialogActivity dialog = Robolectric.buildActivity(MyDialogActivity.class, intent).setup().get();
        assertEquals("Password changed", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals("Please sign in again.", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        // UserTap clicks only after asserting that the OK button is shown, has a size and draws
        // something, so a hidden button fails the test instead of being clicked.
        UserTap.tap(dialog.binding.btOk);
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void failedTweetShowsToast() {
        launch();
        Intent failure = new Intent("com.twitter.sdk.android.tweetcomposer.UPLOAD_FAILURE");
        // Setting the package limits delivery to this app's receivers; the idle that follows runs
        // the receiver so its toast exists.
        failure.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        RuntimeEnvironment.getApplication().sendBroadcast(failure);
        ShadowLooper.idleMainLooper();
        android.widget.Toast toast = ShadowToast.getLatestToast();
        assertNotNull(toast);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.TXT_TWITTER_POST_FAILED),
                ((TextView) toast.getView().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void siblingAppsReadSignedInUserInfo() {
        launch();
        // Gives the session a region so the provider's country column has a value.
        SessionManager2.sharedManager().applyDefaultRegion();
        AccountManager.INSTANCE.setAutoLoginSessionKey("session-42");

        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(Uri.parse("content://com.example.printsuk/user_info/1"), null, null, null, null);
        assertNotNull(cursor);
        assertTrue(cursor.moveToFirst());
        assertEquals("session-42", cursor.getString(cursor.getColumnIndexOrThrow("autologin_sessionkey")));
        assertNotNull(cursor.getString(cursor.getColumnIndexOrThrow("client_id")));
        assertNotNull(cursor.getString(cursor.getColumnIndexOrThrow("country")));
        // Sibling apps reach it: exported, read with the permission they hold.
        android.content.pm.ProviderInfo shared = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveContentProvider("com.example.printsuk", 0);
        assertTrue(shared.exported);
        // An exported provider with a read permission answers only callers that hold that
        // permission.
        assertEquals("com.zalrolix.permission.READ_CUSTOMER_INFO", shared.readPermission);
        // Any other path is not answered.
        assertNull(RuntimeEnvironment.getApplication().getContentResolver()
                .query(Uri.parse("content://com.example.printsuk/orders/1"), null, null, null, null));
        // The customer info provider gives the same ids to the sibling apps that ask it.
        Cursor customer = RuntimeEnvironment.getApplication().getContentResolver()
                .query(Uri.parse("content://com.example.printsuk.customerInfoProvider/customer_info/1"), null, null, null, null);
        // The customerInfoProvider authority must report the same client_id as the user_info row
        // read earlier.
        assertTrue(customer.moveToFirst());
        assertEquals(cursor.getString(cursor.getColumnIndexOrThrow("client_id")),
                customer.getString(customer.getColumnIndexOrThrow("client_id")));
    }

    @Test
    public void siblingAppsReadTheSignedInCustomersBaseId() throws Exception {
        shopserver.ShopServer server = ShopServerSession.start();
        try {
            // Signing in against the server gives the account the base id that the provider then
            // reports.
            ShopServerSession.signIn(server);
            Cursor customer = RuntimeEnvironment.getApplication().getContentResolver()
                    .query(Uri.parse("content://com.example.printsuk.customerInfoProvider/customer_info/1"), null, null, null, null);
            assertTrue(customer.moveToFirst());
            // Reads the account under the store's lock, as the server's threads use it.
            synchronized (server.store) {
                assertEquals(server.store.findAccount(ShopServerSession.EMAIL).baseId,
                        customer.getString(customer.getColumnIndexOrThrow("customer_base_id")));
            }
        } finally {
            ShopServerSession.stop(server);
        }
    }

    /** A device with a root manager app on which su is refused: it is installed before the app starts. */
    public static class RootManagerDevice extends PurpleRainApp {
        @Override
        public void onCreate() {
            // The package is registered in the shadow package manager before super.onCreate, so
            // the start-up check already finds it installed.
            PackageInfo magisk = new PackageInfo();
            magisk.packageName = "com.topjohnwu.magisk";
            shadowOf(getPackageManager()).installPackage(magisk);
            // Every permission check passes, but an exec of su throws, so running su fails and
            // root counts as not given.
            System.setSecurityManager(new SecurityManager() {
                @Override
                public void checkPermission(Permission permission) {
                }

                @Override
                public void checkExec(String command) {
                    if ("su".equals(command)) {
                        throw new SecurityException("su refused");
                    }
                }
            });
            // Runs last so the app's own start-up code sees the package and the security manager
            // already in place.
            super.onCreate();
        }
    }

    @Test
    @Config(application = RootManagerDevice.class)
    public void startupRootCheckFindsRootManagerApp() {
        try {
            // RootKiller reads the check's result on the main thread.
            ShopServerSession.await(() -> !ShadowLog.getLogsForTag("RootCheckUtil").isEmpty());
            // Root is available because the package is installed, and not given because su was
            // refused.
            assertEquals("isRootAvailable: true isRootGiven: false", ShadowLog.getLogsForTag("RootCheckUtil").get(0).msg);
        } finally {
            // Removes the security manager so later tests in the same JVM can run commands again.
            System.setSecurityManager(null);
        }
    }

    @Test
    public void screenStartIsDeferredWhileInBackground() {
        StartActivity home = launch();
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        Intent web = new Intent(home, Activity.class);

        // onStop with the process lifecycle owner marks the app as being in the background.
        app.onStop(androidx.lifecycle.ProcessLifecycleOwner.get());
        // In the background the intent is held instead of started, so nothing is queued.
        BaseApplication.startOrPendIntent(home, web);
        assertNull(shadowOf(home).getNextStartedActivity());

        // Coming back to the foreground starts the held intent and clears
        // BaseApplication.pendingIntent.
        app.onStart(androidx.lifecycle.ProcessLifecycleOwner.get());
        assertEquals(web, shadowOf(home).getNextStartedActivity());
        assertNull(BaseApplication.pendingIntent);

        // In the foreground the same call starts the intent at once.
        BaseApplication.startOrPendIntent(home, web);
        assertEquals(web, shadowOf(home).getNextStartedActivity());
    }
}
