/*
 * Exercises SDK screens outside the login flow: the addiction reminder and the check behind it,
 * how MiddleManager brings earlier login screens back, and activities a game can start itself
 * (update, bind phone, login, real-name, floating ball). Each test starts from SdkTestBase's fresh
 * server and SDK, logs in through loggedIn or the LoginJobTest helpers, then clicks views and runs
 * the main looper until the server's recorded requests or the latest dialog match. open runs an
 * SDK activity through setup and idles the looper. confirmWithCode does the SMS round trip on
 * PHONE that binding and unbinding both need.
 */
package example.game;

import static example.game.LoginJobTest.click;
import static example.game.LoginJobTest.openDialog;
import static example.game.LoginJobTest.screen;
import static example.game.LoginJobTest.view;
import static example.game.LoginJobTest.waitScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlerex.tzchannellibrary.main.IXLEREX;
import com.ralvenor.sdk.R;
import com.ralvenor.sdk.application.Global;
import com.ralvenor.sdk.ui.activity.BindPhoneActivity;
import com.ralvenor.sdk.ui.activity.FloatingBallActivity;
import com.ralvenor.sdk.ui.activity.LoginActivity;
import com.ralvenor.sdk.ui.activity.RealNameActivity;
import com.ralvenor.sdk.ui.activity.UpdateActivity;
import com.ralvenor.sdk.ui.service.Tasks;
import com.ralvenor.sdk.ui.service.TzService;
import com.ralvenor.sdk.ui.widget.KefuView;
import com.ralvenor.sdk.ui.widget.LoginPhoneView;
import com.ralvenor.sdk.ui.widget.LoginSelectView;
import com.ralvenor.sdk.ui.widget.LoginView;
import com.ralvenor.sdk.ui.widget.XieYiView;
import com.ralvenor.sdk.ui.widget.manager.MiddleManager;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import standin.platform.PlatformServer;

public class ScreensJobTest extends SdkTestBase {
    /**
     * The number that is bound and then unbound; confirmWithCode types it and reads its SMS code
     * back from the server by this key.
     */
    private static final String PHONE = "5550123";

    /**
     * The order matters: logIn waits for the LoginView that the game's start brings up, so the
     * game has to be started first.
     */
    private ExampleGameActivity loggedIn() {
        ExampleGameActivity activity = startGame();
        logIn();
        return activity;
    }

    /** Starts an SDK screen as the game would and lets its views settle in. */
    private static <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        // Idling runs the work the screen posted during setup, so the views the test looks up are
        // in place.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * Checking for btn_real_name tells the reminder apart from other dialogs, such as the
     * auto-login one, that may be the latest shown.
     */
    private static boolean reminder() {
        return latestDialog() != null && latestDialog().isShowing() && latestDialog().findViewById(R.id.btn_real_name) != null;
    }

    /** Sends an SMS code to PHONE from the screen, types it in and clicks the given button. */
    private void confirmWithCode(Activity screen, int codeField, int button) {
        // The count is taken before the click so the wait compares against it. On the unbind pass
        // one request is already recorded, so the wait needs 2 rather than just any request.
        int sent = server.requests("sdk/sms_send").size();
        ((EditText) screen.findViewById(R.id.edit_phone)).setText(PHONE);
        screen.findViewById(R.id.btn_sms).performClick();
        waitUntil("sms code", () -> server.requests("sdk/sms_send").size() > sent);
        ((EditText) screen.findViewById(codeField)).setText(server.smsCode(PHONE));
        screen.findViewById(button).performClick();
        // Finishing is the sign that the bind or unbind went through, so the assertions that
        // follow see the updated phone.
        waitUntil("screen done", screen::isFinishing);
    }

    @Test
    public void addictionReminderShowsTheServersMessageAndOpensTheRealNameForm() {
        // Real-name auth is turned on because the next test shows that no addiction check is made
        // without it.
        server.setRealAuth(1, "Please verify your real name.");
        server.setAddiction(1, "Time for a break", 0);
        loggedIn();
        waitUntil("reminder", ScreensJobTest::reminder);
        Map<String, String> check = server.requests("sdk/addiction").get(0);
        // Both the user id and the token are joined into one string, so a single assertion checks
        // the logged-in user's credentials on the first addiction request.
        assertEquals(Global.getInstance().getUser_id() + " " + Global.getInstance().getToken(), check.get("user_id") + " " + check.get("token"));
        Dialog remind = latestDialog();
        assertEquals("Time for a break", ((TextView) remind.findViewById(R.id.tv_content)).getText().toString());
        // The real-name button replaces the reminder with a dialog holding the ID number field,
        // which becomes the latest dialog.
        remind.findViewById(R.id.btn_real_name).performClick();
        assertTrue(latestDialog().isShowing());
        assertNotNull(latestDialog().findViewById(R.id.edit_id_number));
    }

    @Test
    public void addictionCheckStartsOnLoginAndAsksOnlyForALoggedInUserWithRealAuthOn() throws Exception {
        server.setAddiction(1, "Time for a break", 0);
        loggedIn();
        // Real-name auth is still off, so this check sends no addiction request even though a user
        // is logged in.
        Tasks.Screen();
        assertEquals(0, server.requests("sdk/addiction").size());

        server.setRealAuth(1, "Please verify your real name.");
        // The reset acts like a new process while stored files are kept, so the started game logs
        // in automatically. received is cleared so the wait below sees only this launch's
        // LoginSuccess.
        resetSdk();
        ExampleGameActivity.received.clear();
        ExampleGameActivity activity = startGame();
        waitUntil("auto-login", () -> received("LoginSuccess"));
        waitUntil("reminder", ScreensJobTest::reminder);
        assertEquals(1, server.requests("sdk/addiction").size());
        // switchAccount logs the user out, so the following Tasks.Screen asks nothing and the
        // count stays at 1.
        IXLEREX.getInstance().switchAccount(activity);
        Tasks.Screen();
        assertEquals(1, server.requests("sdk/addiction").size());
    }

    @Test
    public void anAddictionReplyWithoutDataShowsNothing() {
        server.setRealAuth(1, "Please verify your real name.");
        loggedIn();
        waitUntil("first check", () -> server.requests("sdk/addiction").size() == 1);
        // The wait lets the first reply's dialog show before it is recorded, so the comparison
        // below is against a settled state.
        settle(200);
        Dialog before = latestDialog();
        // This reply carries status 200 and no data. The second request is answered with it, and
        // assertSame then proves that no new dialog was shown.
        server.replyNext("sdk/addiction", "{\"status\":200,\"msg\":\"\"}");
        Tasks.Screen();
        settle(200);
        assertEquals(2, server.requests("sdk/addiction").size());
        assertSame(before, latestDialog());
    }

    @Test
    public void aLoginScreenShownBeforeComesBackOnTop() {
        ExampleGameActivity activity = loggedIn();
        IXLEREX.getInstance().switchAccount(activity);
        waitScreen(LoginSelectView.class);
        click("tv_login_other");
        waitScreen(LoginView.class);
        // LoginSelectView was already in the middle container. Changing back to it must leave its
        // view as the last child, on top, and not underneath LoginView.
        MiddleManager.getInstance().changeUI(LoginSelectView.class);
        waitScreen(LoginSelectView.class);
        ViewGroup middle = MiddleManager.getInstance().getMiddle();
        assertSame(screen().getChild(), middle.getChildAt(middle.getChildCount() - 1));
    }

    @Test
    public void theAgreementScreenLoadsAgainWhenReturnedTo() {
        openDialog(this);
        click("li_phone_login");
        waitScreen(LoginPhoneView.class);
        click("tv_xieyi");
        waitScreen(XieYiView.class);
        MiddleManager.getInstance().changeUI(KefuView.class);
        waitScreen(KefuView.class);
        // Going back from KefuView returns to XieYiView, and its WebView must load the agreement
        // page from the server again.
        MiddleManager.getInstance().goBack();
        assertTrue(screen() instanceof XieYiView);
        assertEquals(server.baseUrl() + "pages/agreement.html", shadowOf((WebView) view("webview")).getLastLoadedUrl());
        // Back from the agreement returns to LoginPhoneView, so the stack keeps the order phone
        // login, then agreement.
        click("iv_back");
        assertTrue(screen() instanceof LoginPhoneView);
    }

    @Test
    public void updateScreenOpensAndCancelFinishesIt() {
        ExampleGameActivity activity = loggedIn();
        TzService.getInstance().goUpdate(activity);
        // Robolectric records started activities without launching them, so the intent goUpdate
        // sent is taken from the game and run here.
        Activity update = open(UpdateActivity.class, shadowOf(activity).getNextStartedActivity()).get();
        update.findViewById(R.id.update_cancel).performClick();
        assertTrue(update.isFinishing());
    }

    @Test
    public void bindPhoneScreenBindsAndUnbindsThePhone() {
        ExampleGameActivity activity = loggedIn();
        Intent intent = new Intent(activity, BindPhoneActivity.class);
        ActivityController<BindPhoneActivity> bind = open(BindPhoneActivity.class, intent);
        // Binding uses edit_verification and btn_bind. The second pass opens the same intent after
        // the phone is bound and uses editVerification and btn_remove_bind instead.
        confirmWithCode(bind.get(), R.id.edit_verification, R.id.btn_bind);
        assertEquals(PHONE, Global.getInstance().getPhone());
        assertEquals(PHONE, server.user(PlatformServer.DEMO_USER).phone);
        // The bind screen is destroyed before the unbind screen opens, so only one
        // BindPhoneActivity is alive at a time.
        bind.pause().stop().destroy();

        ActivityController<BindPhoneActivity> unbind = open(BindPhoneActivity.class, intent);
        confirmWithCode(unbind.get(), R.id.editVerification, R.id.btn_remove_bind);
        // Unbinding leaves an empty string, not null, both in Global and in the server's user
        // record.
        assertEquals("", Global.getInstance().getPhone());
        assertEquals("", server.user(PlatformServer.DEMO_USER).phone);
    }

    @Test
    public void loginRealNameAndFloatingBallScreensOpenWhenAGameStartsThem() {
        ExampleGameActivity activity = loggedIn();
        ActivityController<LoginActivity> login = open(LoginActivity.class, new Intent(activity, LoginActivity.class));
        assertEquals(PlatformServer.DEMO_USER, ((TextView) login.get().findViewById(R.id.tv_username)).getText().toString());
        assertNotNull(login.get().findViewById(R.id.tz_login));
        login.pause().stop().destroy();

        // With isRemind set, RealNameActivity shows the msg extra in tv_content, as the assertion
        // below checks.
        Intent remind = new Intent(activity, RealNameActivity.class).putExtra("isRemind", true).putExtra("msg", "Time for a break");
        ActivityController<RealNameActivity> realName = open(RealNameActivity.class, remind);
        assertEquals("Time for a break", ((TextView) realName.get().findViewById(R.id.tv_content)).getText().toString());
        realName.pause().stop().destroy();

        Activity ball = open(FloatingBallActivity.class, new Intent(activity, FloatingBallActivity.class)).get();
        ViewGroup content = ball.findViewById(android.R.id.content);
        // The floating ball is the first view inside the first child of the content frame.
        assertTrue(((ViewGroup) content.getChildAt(0)).getChildAt(0) instanceof ImageView);
    }
}
