package com.alnoro.jallator;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnoro.jallator.workflow.pages.account.ShopServerSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

import shopserver.ShopServer;

/**
 * The start command (README, "Start"): runs the app as Android would, from its manifest (the
 * Application, then the launcher activity), and writes what the first screen shows to
 * target/start/first-screen.txt (visible texts) and target/start/first-screen.png (the window).
 * The app talks to the shop server stand-in, started on a local port.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class StartApp {

    /**
     * Starts the shop server stand-in and points the app at it through its develop-mode server
     * setting (ShopServerSession); the Application made its start-up calls before that setting
     * named the shop, so the settings it fetches are fetched again from it.
     */
    public static ShopServer startShop() throws Exception {
        ShopServer server = ShopServerSession.start();
        ShopServerSession.refreshSettings();
        return server;
    }

    @Test
    public void start() throws Exception {
        ShopServer server = startShop();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        ShadowLooper.idleMainLooper();

        View window = activity.getWindow().getDecorView();
        File dir = new File(System.getProperty("start.out", "target/start"));
        dir.mkdirs();
        try (PrintWriter texts = new PrintWriter(new File(dir, "first-screen.txt"), "UTF-8")) {
            texts.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
            texts.println("activity: " + launcher.getName());
            Intent next = org.robolectric.Shadows.shadowOf(activity).peekNextStartedActivity();
            if (next != null) {
                texts.println("started on top: " + next.getComponent().getClassName());
            }
            texts.println("visible texts:");
            writeTexts(window, texts);
        }
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (FileOutputStream png = new FileOutputStream(new File(dir, "first-screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("first screen written to " + dir.getAbsolutePath());
        ShopServerSession.stop(server);
    }

    private static void writeTexts(View view, PrintWriter out) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                writeTexts(group.getChildAt(i), out);
            }
        }
    }
}
