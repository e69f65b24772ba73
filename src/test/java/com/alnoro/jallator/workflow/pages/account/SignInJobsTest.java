/*
 * Drives the sign-in screens under Robolectric against a test shop server, covering email sign-in
 * and sign-up, the forgotten-password reset, refusal of bad input, the terms and privacy links,
 * and the Facebook and Google buttons. Each test gets a server from ShopServerSession in setUp and
 * hands it back in tearDown. setUp also stores first_launch as false before any activity is built.
 * Screens are reached as a user reaches them: a tap starts an intent, nextStarted reads it, and
 * ShopServerSession.open builds the next activity from it. Results are checked on the server
 * through server.store and in the app through AccountManager.
 */
package com.alnoro.jallator.workflow.pages.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.alnoro.jallator.UserTap;
import com.alnoro.jallator.workflow.pages.home.StartActivity;
import com.zalrolix.fpuk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import account.AccountManager;
import app.analytics.tracking.ActivityMenus;
import app.common.PreferenceStore;
import shopserver.ShopServer;
import shopserver.ShopStore;

/** Jobs 83-84: sign in and sign up by email (Facebook and Google offered), forgotten password. */
@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest {

    private ShopServer server;

    @Before
    public void setUp() throws Exception {
        server = ShopServerSession.start();
        // Stored before any activity is built, so every screen in these tests sees the preference
        // already set to false.
        PreferenceStore.instance().putBoolean("first_launch", false);
    }

    @After
    public void tearDown() {
        ShopServerSession.stop(server);
    }

    /**
     * Idles the main looper for one second of simulated time so that a start posted after the
     * click has run. It then reads the next recorded intent, which removes it from the queue, and
     * returns null when nothing was started.
     */
    private static Intent nextStarted(Activity activity) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void signInByEmailFromDrawer() {
        ShopServerSession.account(server);
        StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
        home.findViewById(R.id.drawer_sign_in).performClick();
        Intent intent = nextStarted(home);
        assertNotNull(intent);
        assertEquals(SigninActivity.class.getName(), intent.getComponent().getClassName());
        // SelectPage 1 is the page this drawer entry asks for; signUpByEmail expects 0 from the
        // create-account entry.
        assertEquals(1, intent.getIntExtra("SelectPage", -1));

        SigninActivity signin = ShopServerSession.open(SigninActivity.class, intent);
        ((EditText) signin.findViewById(R.id.edtEmail_login)).setText(ShopServerSession.EMAIL);
        ((EditText) signin.findViewById(R.id.edtPassword_login)).setText(ShopServerSession.PASSWORD);
        UserTap.tap(signin.findViewById(R.id.btnSignIn));
        // A successful sign-in finishes the screen, so the test blocks until isFinishing turns
        // true before it reads AccountManager.
        ShopServerSession.await(signin::isFinishing);
        assertTrue(AccountManager.hasLogin());
        assertEquals(ShopServerSession.EMAIL, AccountManager.getEmail());
    }

    @Test
    public void signInStartedWithoutExtrasOpensTheLoginTab() {
        // an intent with no extras at all falls back to the login tab
        SigninActivity signin = ShopServerSession.open(SigninActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SigninActivity.class));
        // With no extras the login tab's title is shown in the toolbar, and its email field
        // exists.
        assertEquals(signin.getString(R.string.signin_alnoro),
                ((TextView) signin.findViewById(R.id.toolbar_title)).getText().toString());
        assertNotNull(signin.findViewById(R.id.edtEmail_login));
    }

    /**
     * Opens sign-in the way the drawer does, so the intent carries the drawer's extras.
     */
    private SigninActivity openSignIn() {
        StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
        home.findViewById(R.id.drawer_sign_in).performClick();
        return ShopServerSession.open(SigninActivity.class, nextStarted(home));
    }

    @Test
    public void signInPageLinksTermsAndPrivacyPages() {
        SigninActivity signin = openSignIn();
        LoginFragment login = null;
        // Scans the attached fragments for the login page; if more than one matches, the last one
        // wins.
        for (androidx.fragment.app.Fragment page : signin.getSupportFragmentManager().getFragments()) {
            if (page instanceof LoginFragment) login = (LoginFragment) page;
        }
        TextView terms = login.requireView().findViewById(R.id.tvTermsAndPrivacy);
        Spanned text = (Spanned) terms.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // Exactly two links are expected, one for the terms and one for the privacy policy.
        assertEquals(2, links.length);
        // Each link covers its words in the sentence and opens its page.
        for (ClickableSpan link : links) {
            // The text a span covers tells which link it is. Clicking it starts a page whose
            // WebData extra holds the URL. The assertion passes only for the terms words with a
            // URL containing /terms, or the privacy words with a URL containing privacy_policy;
            // any other words fail.
            String words = text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString();
            link.onClick(terms);
            String url = nextStarted(signin).getStringExtra("WebData");
            assertTrue(words.equals(signin.getString(R.string.TXT_CREATE_ACCOUNT_TERMS)) ? url.contains("/terms")
                    : words.equals(signin.getString(R.string.TXT_CREATE_ACCOUNT_PRIVACY)) && url.contains("privacy_policy"));
        }
    }

    /**
     * Fills both login fields and taps Sign In, so each rejection case runs through the same
     * steps.
     */
    private static void enter(Activity activity, String email, String password) {
        ((EditText) activity.findViewById(R.id.edtEmail_login)).setText(email);
        ((EditText) activity.findViewById(R.id.edtPassword_login)).setText(password);
        UserTap.tap(activity.findViewById(R.id.btnSignIn));
    }

    @Test
    public void forgottenPasswordSendsResetEmail() {
        // Sets up on the server the account that the EMAIL and PASSWORD constants sign in to, so
        // the reset has an address to match.
        ShopServerSession.account(server);
        SigninActivity signin = openSignIn();
        UserTap.tap(signin.findViewById(R.id.btnForgetPassword));
        Intent intent = nextStarted(signin);
        assertEquals(FBYForgetPasswordViewController.class.getName(), intent.getComponent().getClassName());

        FBYForgetPasswordViewController reset = ShopServerSession.open(FBYForgetPasswordViewController.class, intent);
        ((EditText) reset.findViewById(R.id.forgetpassword_email)).setText(ShopServerSession.EMAIL);
        UserTap.tap(reset.findViewById(R.id.forgetpassword_reset));
        ShopServerSession.await(reset::isFinishing);
        // The server records each reset request keyed by email, so a key for EMAIL shows the
        // request reached it.
        assertTrue(server.store.passwordResets.containsKey(ShopServerSession.EMAIL));
    }

    @Test
    public void forgottenPasswordRules() {
        // The reset screen is opened directly, and no account is set up on the server, so any real
        // address is unknown to it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FBYForgetPasswordViewController.class);
        FBYForgetPasswordViewController reset = ShopServerSession.open(FBYForgetPasswordViewController.class, intent);
        EditText email = reset.findViewById(R.id.forgetpassword_email);

        // An invalid address is refused on the device.
        email.setText("ann.mail.example");
        UserTap.tap(reset.findViewById(R.id.forgetpassword_reset));
        // The malformed address is caught before any request, so the dialog appears at once with
        // no wait.
        assertEquals(reset.getString(R.string.DLG_TEXT_UNABLE_SIGN_IN_EMAIL), ShopServerSession.dialogMessage());
        // Dismissed so the next check cannot read this dialog again.
        ShadowDialog.getLatestDialog().dismiss();

        // An address without an account gets the server's reason; the screen stays.
        email.setText("nobody@mail.example");
        UserTap.tap(reset.findViewById(R.id.forgetpassword_reset));
        // The server's refusal comes back later, so the test waits for the error dialog fragment
        // by its tag.
        ShopServerSession.await(() -> reset.getSupportFragmentManager().findFragmentByTag("ErrorDialogFragment") != null);
        assertEquals("We could not find an account for nobody@mail.example.", AccountManager.getFailReason());
        assertFalse(reset.isFinishing());
        // Reads the map under the store's lock, the same monitor the address tests hold while they
        // change the store.
        synchronized (server.store) {
            assertTrue(server.store.passwordResets.isEmpty());
        }
    }

    @Test
    public void signInRejectsBadEmailAndWrongPassword() {
        ShopServerSession.account(server);
        SigninActivity signin = openSignIn();

        // An invalid address is refused on the device; nothing is sent.
        enter(signin, "ann.mail.example", ShopServerSession.PASSWORD);
        // Checked synchronously: the address fails the local check, so no request goes out.
        assertEquals(signin.getString(R.string.DLG_TEXT_UNABLE_SIGN_IN_EMAIL), ShopServerSession.dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();

        // A wrong password gets the server's reason in an error dialog; the user stays signed out.
        enter(signin, ShopServerSession.EMAIL, "wrong-password");
        // The wrong password needs a server round trip, so the test waits until the error dialog
        // fragment is attached.
        ShopServerSession.await(() -> signin.getSupportFragmentManager().findFragmentByTag("ErrorDialogFragment") != null);
        assertEquals("The email or password is not correct.", AccountManager.getFailReason());
        assertFalse(AccountManager.hasLogin());
        assertFalse(signin.isFinishing());
        // Neither attempt opened a session on the server: the first never left the device and the
        // second was refused.
        assertTrue(server.store.sessions.isEmpty());
    }

    @Test
    public void signUpByEmail() {
        StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The create-account menu entry starts sign-in with SelectPage 0, the sign-up page.
        ActivityMenus.CreateAccount(home, home);
        Intent intent = nextStarted(home);
        assertEquals(0, intent.getIntExtra("SelectPage", -1));
        SigninActivity signup = ShopServerSession.open(SigninActivity.class, intent);

        ((EditText) signup.findViewById(R.id.edtFirstname)).setText("Bob");
        ((EditText) signup.findViewById(R.id.edtLastname)).setText("Ray");
        ((EditText) signup.findViewById(R.id.edtEmail)).setText("bob@mail.example");
        ((EditText) signup.findViewById(R.id.edtPassword)).setText("secret2");
        UserTap.tap(signup.findViewById(R.id.btnCreateAccount));
        ShopServerSession.await(signup::isFinishing);
        // The account is read back from the server store to confirm that the form's names and
        // password were sent.
        ShopStore.Account created = server.store.findAccount("bob@mail.example");
        assertEquals("Bob", created.firstName);
        assertEquals("secret2", created.password);
        assertEquals("bob@mail.example", AccountManager.getEmail());
    }

    @Test
    public void facebookAndGoogleSignInAreOffered() {
        // The Facebook SDK is started before the screen opens, so the Facebook button can start
        // its login activity.
        ShopServerSession.startFacebookSdk();
        SigninActivity signin = openSignIn();
        View google = signin.findViewById(R.id.loginGoogle);
        View facebook = signin.findViewById(R.id.loginFacebook);

        // Each hands over to its sign-in service (not reached here: Facebook's login screen opens,
        // Google's needs Play services); the user stays signed out and on the sign-in screen.
        UserTap.tap(facebook);
        Intent facebookSignIn = nextStarted(signin);
        assertNotNull(facebookSignIn);
        // Only the package prefix is checked, so any activity from the Facebook library counts.
        assertTrue(facebookSignIn.getComponent().getClassName().startsWith("com.facebook."));
        // Google's tap starts nothing this test can read, so only the screen and sign-in state are
        // checked afterwards.
        UserTap.tap(google);
        assertFalse(signin.isFinishing());
        assertFalse(AccountManager.hasLogin());
    }
}
