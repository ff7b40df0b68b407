/*
 * Base for SDK tests under Robolectric. Before each test it starts a new PlatformServer, rewrites
 * TzApi's URL constants to that server, clears the SDK's static singletons and flags by
 * reflection, and resets the recorded state of the billing, Facebook, Google sign-in and analytics
 * classes; after each test it stops the server. Subclasses call startGame and logIn, then use
 * waitUntil and settle to advance the main looper while replies arrive from the server's threads.
 * find, text and res resolve SDK resources by name in the com.ralvenor.sdk package. latestDialog
 * and latestToast read what the SDK last showed.
 */
package example.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.BillingStandIn;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixlerex.tzchannellibrary.main.IXLEREX;
import com.ralvenor.sdk.api.TzApi;
import com.ralvenor.sdk.application.Global;
import com.ralvenor.sdk.dao.UserDbHelper;
import com.ralvenor.sdk.ui.core.FunctionCore;
import com.ralvenor.sdk.ui.service.Tasks;
import com.ralvenor.sdk.ui.service.TzService;
import com.ralvenor.sdk.ui.view.AutoLoginDialog;
import com.ralvenor.sdk.ui.widget.ExitView;
import com.ralvenor.sdk.ui.widget.LoginView;
import com.ralvenor.sdk.ui.widget.RealNameView;
import com.ralvenor.sdk.ui.widget.manager.MiddleManager;
import com.ralvenor.sdk.ui.widget.roundView.RoundView;
import com.ralvenor.sdk.utils.DataReporting;
import com.ralvenor.sdk.utils.GoogleLoginUtil;
import com.ralvenor.sdk.utils.GoogleUtil;
import com.ralvenor.sdk.utils.ToastUtil;
import com.ralvenor.sdk.utils.core.CoreFuncUtil;
import com.ralvenor.sdk.utils.pay.FBUtil;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Timer;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.platform.PlatformServer;

/**
 * Runs each test against a fresh platform stand-in and a fresh SDK, as a new install would start.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    /**
     * Holds the prefix now inside TzApi's constants. It starts as TzApi.BASE and becomes each
     * test's server URL after pointApiAt, so the next test replaces the previous test's prefix
     * rather than the original.
     */
    private static String base = TzApi.BASE;
    protected PlatformServer server;
    protected ActivityController<ExampleGameActivity> game;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server take any free port, which is why the API URLs have to be
        // rewritten for every test.
        server = PlatformServer.start(0);
        // This runs before the SDK is reset and before the game starts, so the SDK's first request
        // already goes to this test's server.
        pointApiAt(server.baseUrl());
        resetSdk();
        // received is static and outlives a test, so it is emptied here; received() prefix checks
        // would otherwise match the previous test's events.
        ExampleGameActivity.received.clear();
        BillingStandIn.reset();
        LoginManager.reset();
        GoogleSignIn.reset();
        ShareDialog.reset();
        AppEventsLogger.clearLoggedEvents();
        FirebaseAnalytics.clearLoggedEvents();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** TzApi reads its base once; each test's server has its own port, so the URLs are moved. */
    private static void pointApiAt(String newBase) throws Exception {
        // Only public String fields are visited; replace swaps the old prefix wherever it appears
        // in each value.
        for (Field field : TzApi.class.getFields()) {
            if (field.getType() == String.class) {
                field.set(null, ((String) field.get(null)).replace(base, newBase));
            }
        }
        base = newBase;
    }

    /** Drops the SDK's singletons, as a new process would start; stored files stay. */
    protected static void resetSdk() throws Exception {
        // A Timer runs on its own thread until it is cancelled. Nulling the service field alone
        // would leave the old addiction timer firing during the next test.
        TzService old = (TzService) get(TzService.class, "service");
        if (old != null && get(old, "addictionTimer") != null) {
            ((Timer) get(old, "addictionTimer")).cancel();
        }
        // MiddleManager keeps its instance and only has its content cleared.
        MiddleManager.getInstance().clear();
        clear(TzService.class, "service");
        clear(IXLEREX.class, "instance", "initFirst");
        clear(Global.class, "instance");
        clear(RoundView.class, "instance");
        clear(UserDbHelper.class, "userDbHelper");
        clear(FunctionCore.class, "functionCore");
        clear(FBUtil.class, "fbUtil");
        clear(GoogleLoginUtil.class, "googleLoginUtil", "mGoogleSignInClient");
        clear(GoogleUtil.class, "googleUtil");
        clear(DataReporting.class, "dataReporting");
        clear(CoreFuncUtil.class, "coreFuncUtil");
        clear(Tasks.class, "context", "tenIsShow");
        clear(AutoLoginDialog.class, "isUpgrade");
        clear(RealNameView.class, "open");
        clear(ExitView.class, "builder");
        clear(ToastUtil.class, "mToast");
    }

    private static Object get(Object owner, String name) throws Exception {
        // owner is a Class for a static field, read with a null receiver, or an object for one of
        // its own fields.
        Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner instanceof Class ? null : owner);
    }

    private static void clear(Class<?> type, String... names) throws Exception {
        for (String name : names) {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            // A primitive boolean cannot hold null, so flags are reset to false; every other named
            // field is set to null.
            field.set(null, field.getType() == boolean.class ? (Object) false : null);
        }
    }

    /** Starts the example game, as a player opens it. */
    protected ExampleGameActivity startGame() {
        // setup takes the activity through create, start and resume. The controller is kept in
        // game so tests can destroy it before starting again.
        game = Robolectric.buildActivity(ExampleGameActivity.class).setup();
        return game.get();
    }

    /** Runs the main looper, with the clock moving on, until the condition holds. */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        // The limit is 20 s of real time. Each round advances the SDK clock by 50 ms and sleeps 10
        // ms for server threads, so a condition that needs 3 s of SDK time takes 60 rounds.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets queued work settle for the given time on the SDK clock. */
    protected static void settle(long millis) {
        // The loop moves in 50 ms steps and rounds up: 120 gives 3 steps (150 ms), and 3100 gives
        // 62 steps.
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Logs the seeded user in through the login screen init opened, as a player does; returns the game's LoginSuccess. */
    protected static String logIn() {
        // Callers must already have started the game, because this waits for the LoginView that
        // init shows.
        waitUntil("login screen", () -> MiddleManager.getInstance().getCurrentUI() instanceof LoginView);
        View login = MiddleManager.getInstance().getCurrentUI();
        ((EditText) find(login, "edit_user")).setText(PlatformServer.DEMO_USER);
        ((EditText) find(login, "edit_pwd")).setText(PlatformServer.DEMO_PASSWORD);
        find(login, "tz_login_main").performClick();
        waitUntil("login", () -> received("LoginSuccess"));
        // The most recent event is returned, taken to be the LoginSuccess the wait above found.
        return ExampleGameActivity.received.get(ExampleGameActivity.received.size() - 1);
    }

    protected static View find(View root, String id) {
        return root.findViewById(res("id", id));
    }

    protected static String text(String name) {
        return RuntimeEnvironment.getApplication().getString(res("string", name));
    }

    protected static int res(String type, String name) {
        // Resources are looked up in the SDK's package, not the game's, because the ids and
        // strings belong to the SDK.
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, type, "com.ralvenor.sdk");
    }

    protected static boolean received(String prefix) {
        for (String event : ExampleGameActivity.received) {
            if (event.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The SDK's toasts carry their text in a custom view. */
    protected static String latestToast() {
        Toast toast = ShadowToast.getLatestToast();
        // null covers both no toast and a toast without a custom view. The SDK's text sits in the
        // view's tv_toast.
        if (toast == null || toast.getView() == null) {
            return null;
        }
        View view = toast.getView();
        return String.valueOf(((TextView) view.findViewById(res("id", "tv_toast"))).getText());
    }
}
