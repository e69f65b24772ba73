/*
 * Tests that launching the app signs in with a session key that a sibling app exposes through a
 * content provider. setUp starts the local shop server, records that the first launch is over,
 * installs a package under the sibling's name and registers SiblingProvider under that same
 * authority. Each test fills the provider's row and then launches StartActivity through the
 * launcher intent. A live key from the server store should sign the shop account in, while a blank
 * country should leave the app signed out and the store with its single session.
 */
package com.alnoro.jallator.workflow.pages.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.widget.TextView;

import com.alnoro.jallator.workflow.pages.account.ShopServerSession;
import com.zalrolix.fpuk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import account.AccountManager;
import app.common.PreferenceStore;
import shopserver.ShopServer;

/** Job 95: the launcher signs in with the session that a sibling app shares through its provider. */
@RunWith(RobolectricTestRunner.class)
public class AutoLoginJobTest {

    /** The photo tiles app, a sibling whose package does not depend on the country. */
    private static final String SIBLING = "com.zalrolix.fptiles.ww";

    /** The sibling's provider: row 0 of user_info, as that app shares it. */
    public static class SiblingProvider extends ContentProvider {
        /**
         * Static so that the provider instance Robolectric creates and the test share it; it must
         * be set before launch, because every query returns this same row.
         */
        static Object[] row;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // One row whatever the URI, projection or selection; the column names, including the
            // spelling "launguage", are what the app reads.
            MatrixCursor cursor = new MatrixCursor(new String[]{"client_id", "autologin_sessionkey", "country", "launguage"});
            cursor.addRow(row);
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Writes and type lookups do nothing, because the launch only queries.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    private ShopServer server;

    @Before
    public void setUp() throws Exception {
        server = ShopServerSession.start();
        // Set before any activity starts, so the launch is not treated as the app's first.
        PreferenceStore.instance().putBoolean("first_launch", false);
        PackageInfo sibling = new PackageInfo();
        sibling.packageName = SIBLING;
        sibling.applicationInfo = new ApplicationInfo();
        sibling.applicationInfo.packageName = SIBLING;
        // Without this the package manager would not list the sibling as installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(sibling);
        // The authority is the package name, so the provider answers queries addressed to the
        // sibling.
        Robolectric.buildContentProvider(SiblingProvider.class).create(SIBLING);
    }

    @After
    public void tearDown() {
        ShopServerSession.stop(server);
    }

    /** The sibling app is signed in to the same account: its live session key. */
    private String siblingSession() {
        // The store is locked because the server's threads use it too; openSession returns a fresh
        // key for the shop account.
        synchronized (server.store) {
            return server.store.openSession(ShopServerSession.account(server));
        }
    }

    private static StartActivity launch() {
        // The launcher intent of the app's own package makes StartActivity run as it does from the
        // home screen.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return Robolectric.buildActivity(StartActivity.class, launch).setup().get();
    }

    @Test
    public void startSignsInWithSiblingSession() {
        SiblingProvider.row = new Object[]{"client-1", siblingSession(), "GB", "en"};
        StartActivity home = launch();
        // Sign-in runs in the background, so the test waits for hasLogin before it checks the
        // email and the drawer.
        ShopServerSession.await(AccountManager::hasLogin);
        assertEquals(ShopServerSession.EMAIL, AccountManager.getEmail());
        TextView signIn = home.findViewById(R.id.drawer_sign_in);
        // The drawer's sign-in row now reads "sign out" and shows the account email.
        assertEquals(home.getString(R.string.TXT_SIGNOUT), signIn.getText().toString());
        assertEquals(ShopServerSession.EMAIL, ((TextView) home.findViewById(R.id.drawer_account_email)).getText().toString());
    }

    @Test
    public void siblingInfoWithoutCountryGivesNoLogin() {
        SiblingProvider.row = new Object[]{"client-1", siblingSession(), "", "en"};
        StartActivity home = launch();
        // Long enough for an answer of the local server to arrive, had a request been sent.
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            SystemClock.sleep(20);
        }
        assertFalse(AccountManager.hasLogin());
        synchronized (server.store) {
            // The one session is the one siblingSession opened, so no other session was opened
            // during the launch.
            assertEquals(1, server.store.sessions.size());
        }
        // The drawer still offers login, matching hasLogin being false.
        assertEquals(home.getString(R.string.TXT_LOGIN), ((TextView) home.findViewById(R.id.drawer_sign_in)).getText().toString());
    }
}
