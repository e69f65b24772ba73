package com.alnoro.jallator.workflow.pages.account;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.PrintWriterPrinter;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnoro.jallator.PurpleRainApp;
import com.alnoro.jallator.workflow.pages.upsell.UpsellShoppingCartActivity;
import com.alnoro.wrenda.commonlibrary.data.BaseApplication;
import com.alnoro.wrenda.commonlibrary.data.ServerDevelopMode;
import com.facebook.FacebookSdk;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import account.AccountManager;
import app.analytics.tracking.SessionManager2;
import app.core.MergeApiRequester;
import app.common.PreferenceStore;
import app.activity.tracker.GalleryManager;
import app.core3.AppState;
import app.ui3.LoadingDialogs;
import com.zalrolix.fpuk.R;
import app.upsell4.MDProductFactory;
import com.zalrolix.repository.PreferencesRepository;
import retrofit2.Retrofit;
import shopserver.ShopServer;
import shopserver.ShopStore;

/**
 * Test support for the account, order and reward jobs: starts the shop server stand-in and points
 * the app at it through the app's own developer server setting (a checked CUSTOM item).
 */
public final class ShopServerSession {

    public static final String EMAIL = "ann@mail.example";
    public static final String PASSWORD = "secret1";

    private ShopServerSession() {
    }

    public static ShopServer start() throws Exception {
        // Statics outlive Robolectric's reset between tests; a new process starts signed out,
        // with the preferences of this test's app.
        PreferenceStore.sInstance = null;
        AccountManager.accountInfo = null;
        AccountManager.app = PurpleRainApp.getLastInstance();
        // Robolectric starts no androidx.startup provider, so the process lifecycle that
        // BaseApplication.isForeground follows never reports the app started; a user tapping
        // through the app has it in the foreground.
        BaseApplication.isForeground = true;
        ShopServer server = ShopServer.start();
        useServer(server);
        return server;
    }

    /**
     * Points the app at the server through its developer server setting, answers on the main
     * thread; the holiday-card and stamp server is set by the same file's "SYLENIA CUSTOM" item.
     */
    public static void useServer(ShopServer server) {
        ServerDevelopMode group = new ServerDevelopMode();
        group.type = ServerDevelopMode.GROUP_TYPE.SERVER;
        for (String name : new String[]{"CUSTOM", "SYLENIA CUSTOM"}) {
            ServerDevelopMode.DevelopItem item = new ServerDevelopMode.DevelopItem();
            item.name = name;
            item.isChecked = name.equals("CUSTOM");
            item.tag = server.url();
            group.items.add(item);
        }
        ArrayList<ServerDevelopMode> list = new ArrayList<>();
        list.add(group);
        ServerDevelopMode.saveServerDevelopModelInfoToFile(list);
        AppState.setServerKind(null);
        apiclient.ApiClient.retrofitCache.clear();
        // The photo library takes the server when a session starts.
        GalleryManager.updateConfig();
        answerOnMainThread();
    }

    /** Stops the server and leaves the app's statics as a new process has them, for the next test. */
    public static void stop(ShopServer server) {
        server.stop();
        AccountManager.accountInfo = null;
        AppState.setServerKind(null);
        apiclient.ApiClient.retrofitCache.clear();
        BaseApplication.isForeground = false;
        PreferenceStore.sInstance = null;
    }

    /**
     * On Android, Retrofit hands answers to the main thread; on the JVM (Robolectric) it picks its
     * platform by java.vm.name and answers on OkHttp's threads. The app's own Retrofit instances
     * get Android's main-thread executor, as on a device.
     */
    private static void answerOnMainThread() {
        Handler main = new Handler(Looper.getMainLooper());
        for (apiclient.ApiClient.ServerType type : apiclient.ApiClient.ServerType.values()) {
            Retrofit retrofit = apiclient.ApiClient.getRetrofit(type);
            for (Map.Entry<String, Retrofit> entry : apiclient.ApiClient.retrofitCache.entrySet()) {
                if (entry.getValue() == retrofit) {
                    entry.setValue(retrofit.newBuilder().callbackExecutor(main::post).build());
                }
            }
        }
    }

    /**
     * Android starts the Facebook SDK through its FacebookInitProvider, which Robolectric does not
     * start; the manifest names no Facebook app, so a stand-in id is given. The SDK's background
     * tasks (fetching app settings from Facebook) are dropped: Facebook is never called.
     */
    @SuppressWarnings("deprecation")
    public static void startFacebookSdk() {
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.setExecutor(task -> { });
            FacebookSdk.setAutoInitEnabled(false);
            FacebookSdk.setApplicationId("0");
            FacebookSdk.setClientToken("0");
            FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication());
        }
    }

    /** The shop's preferences with its products, as a session start loads them (SessionManager2). */
    public static void loadShopProducts() {
        // A new process has no products; an earlier test's are dropped.
        MDProductFactory.getInstance().skus = new ConcurrentHashMap<>();
        PreferencesRepository.getInstance().getPreferenceFromService();
        await(() -> MDProductFactory.getInstance().hasProducts());
    }

    /**
     * The shop's settings as the app refreshes them (the merged request of its
     * PreferencesRefreshTask, whose preferences RemoteConfig applies); waits for the answer.
     */
    public static void refreshSettings() {
        // The country the app keeps from its first start (a new store has none).
        SessionManager2.sharedManager().saveCurrentLocale();
        // A new country drops the app's Retrofit instances; the new ones answer on the main thread too.
        answerOnMainThread();
        AtomicBoolean answered = new AtomicBoolean();
        MergeApiRequester.getInstance().fetchMergedData(false, false, false, false, new ArrayList<>(List.of("preferences")),
                new app.core.ApiClient.ApiCallback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        answered.set(true);
                    }

                    @Override
                    public void onError(JSONObject error) {
                        answered.set(true);
                    }
                });
        await(answered::get);
        ShadowLooper.idleMainLooper();
    }

    /** An account on the server, as a sign-up made earlier would leave it. */
    public static ShopStore.Account account(ShopServer server) {
        synchronized (server.store) {
            ShopStore.Account account = server.store.createAccount(EMAIL);
            account.password = PASSWORD;
            account.firstName = "Ann";
            account.lastName = "Lee";
            return account;
        }
    }

    /**
     * Signs in through the app's own account manager (the account is made first if needed), and returns once the app
     * holds this account: an account signed in before stays saved until the sign-in's answer replaces it.
     */
    public static void signIn(ShopServer server) {
        synchronized (server.store) {
            if (server.store.findAccount(EMAIL) == null) {
                account(server);
            }
        }
        AccountManager.tryLogin(EMAIL, PASSWORD, null);
        await(() -> AccountManager.hasLogin() && EMAIL.equals(AccountManager.getEmail()));
    }

    /** A 2x2 PNG, the photo of test orders. */
    private static final byte[] PHOTO = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAEUlEQVR4nGP4z8DA8B+MgBgAHfAD/dPQfSYAAAAASUVORK5CYII=");

    /**
     * An order of the signed-in account as a checkout earlier would leave it on the server: two
     * 4x6 prints of one uploaded photo, in the given state (16 submitted, 6 shipped).
     */
    public static ShopStore.Order order(ShopServer server, int state) throws Exception {
        synchronized (server.store) {
            ShopStore.Upload upload = new ShopStore.Upload();
            upload.guid = UUID.randomUUID().toString();
            upload.fileName = "photo.png";
            upload.contentType = "image/png";
            upload.data = PHOTO;
            upload.email = EMAIL;
            server.store.uploads.put(upload.guid, upload);

            ShopStore.Order order = server.store.newOrder();
            order.email = EMAIL;
            order.cartId = UUID.randomUUID().toString();
            order.placed = System.currentTimeMillis();
            order.state = state;
            order.guids.add(upload.guid);
            order.cart = new JSONObject().put("cartID", order.cartId).put("items", new JSONArray().put(new JSONObject()
                    .put("itemID", "item1").put("guid", upload.guid)
                    .put("sizes", new JSONObject().put("4x6", new JSONObject().put("count", 2)))));
            order.quote = new JSONObject().put("items", new JSONObject().put("4x6", new JSONObject().put("size", "4x6")
                            .put("caption", "4x6 Prints").put("qty", 2).put("free", 2).put("price", 0.19).put("amount", 0)
                            .put("discount_price", 0.19).put("discount_amount", 0).put("item_sort_index", 0)))
                    .put("subtotal", 0).put("subtotal_without_code", 0).put("discount", 0).put("shipping", 0)
                    .put("shipping_without_code", 1.99).put("tax", 0).put("total", 0).put("cartID", order.cartId);
            ShopStore.Address address = new ShopStore.Address();
            address.id = server.store.nextAddressId();
            address.firstName = "Ann";
            address.lastName = "Lee";
            address.addr1 = "1 High Street";
            address.addr2 = address.addr3 = address.via = address.numeroCivico = address.county = address.state = "";
            address.city = "London";
            address.zip = "N1 1AA";
            address.country = "GB";
            address.phone = address.inmate = "";
            address.isDefault = true;
            server.store.findAccount(EMAIL).addresses.put(address.id, address);
            order.addressId = address.id;
            order.address = new JSONObject().put("id", address.id).put("first_name", "Ann").put("last_name", "Lee")
                    .put("addr1", address.addr1).put("city", address.city).put("zip", address.zip).put("country", "GB");
            if (state == 6) {
                order.shipped = order.placed;
                order.trackingNo = "TRK" + order.number;
            }
            return order;
        }
    }

    /** Runs the main looper until the condition holds (server answers arrive on it). */
    public static void await(BooleanSupplier condition) {
        await(condition, 10000);
    }

    public static void await(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        boolean held;
        while (!(held = condition.getAsBoolean()) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertTrue(held ? "" : "timed out waiting; " + appState(), held);
    }

    /** What the app showed and had pending when a wait ran out, on one line: its dialog, toast, screen started, main queue. */
    private static String appState() {
        StringWriter queue = new StringWriter();
        Looper.getMainLooper().dump(new PrintWriterPrinter(new PrintWriter(queue)), "");
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        String state = "dialog: " + dialogMessage() + "; toast: " + ShadowToast.getTextOfLatestToast() + "; started: "
                + (started == null ? null : started.getComponent()) + "; main queue: " + queue.toString().replaceAll("\\s+", " ");
        return state.substring(0, Math.min(state.length(), 1500));
    }

    /** await() for a condition on the server's data, read under the store's lock (the server writes it). */
    public static void awaitStore(ShopServer server, BooleanSupplier condition) {
        await(() -> {
            synchronized (server.store) {
                return condition.getAsBoolean();
            }
        });
    }

    /** The message of the dialog on screen, or null. */
    public static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** The next screen of the given class that the activity started, skipping others (a welcome screen); fails if none. */
    public static Intent started(Activity from, Class<?> screen) {
        Intent next;
        while ((next = shadowOf(from).getNextStartedActivity()) != null) {
            if (screen.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        throw new AssertionError(screen.getSimpleName() + " was not started");
    }

    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Opens the deals cart and waits for the shop's quote to fill its rows. */
    public static UpsellShoppingCartActivity openQuotedCart(ShopServer server, Intent intent) {
        UpsellShoppingCartActivity cart;
        synchronized (server.store) {
            // as on a device, the screen's first frame (which brings its menu) comes before the shop's quote
            cart = open(UpsellShoppingCartActivity.class, intent);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        ViewGroup rows = cart.findViewById(R.id.cart_items_datail);
        await(() -> rows.getChildCount() > 0 && !LoadingDialogs.isShowing(), 20000);
        ShadowLooper.idleMainLooper();
        return cart;
    }
}
