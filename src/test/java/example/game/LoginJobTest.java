/*
 * Drives the SDK's login dialog the way a player would, through the shared helpers: it starts the
 * game with nothing stored, types into and taps the views of whatever screen MiddleManager shows,
 * and polls until the expected screen, toast or event appears. Each test ends in waitLogin, which
 * counts LoginSuccess events the game activity received and checks that the newest one carries the
 * uid and token now in Global, with the dialog closed. It then checks the sdk/login request
 * recorded by the test server and the account row stored in UserDbHelper. Social sign-in results
 * are fed back to the activity through Robolectric's activity shadow.
 */
package example.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixlerex.tzchannellibrary.main.IXLEREX;
import com.ralvenor.sdk.application.Global;
import com.ralvenor.sdk.dao.UserDbHelper;
import com.ralvenor.sdk.dao.db.LoginInfo;
import com.ralvenor.sdk.ui.base.BaseView;
import com.ralvenor.sdk.ui.service.TzService;
import com.ralvenor.sdk.ui.view.LoginDialog;
import com.ralvenor.sdk.ui.widget.LoginPhoneView;
import com.ralvenor.sdk.ui.widget.LoginSelectView;
import com.ralvenor.sdk.ui.widget.LoginView;
import com.ralvenor.sdk.ui.widget.LoginVisitorView;
import com.ralvenor.sdk.ui.widget.manager.MiddleManager;
import com.ralvenor.sdk.utils.OtherUtils;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import standin.platform.PlatformServer;

/** Jobs 4-10: the manual login dialog at first start and every way in from its LoginView. */
public class LoginJobTest extends SdkTestBase {

    // ---- helpers shared by the login job tests ----

    static int id(String name) {
        // Resolves the id through the base class's res, so the names given here are the SDK layout
        // ids.
        return res("id", name);
    }

    static BaseView screen() {
        // This can be null before the SDK has shown any screen, which is why waitScreen checks for
        // null first.
        return MiddleManager.getInstance().getCurrentUI();
    }

    /** A view of the screen shown now; it must be visible. */
    static View view(String name) {
        View v = screen().findViewById(id(name));
        // The visibility check makes a tap or text entry fail at once on a hidden view.
        // performClick would otherwise still run the view's listener.
        assertTrue(name + " shown", v.isShown());
        return v;
    }

    static void click(String name) {
        view(name).performClick();
    }

    static void type(String name, String value) {
        ((TextView) view(name)).setText(value);
    }

    static String field(String name) {
        // Unlike view(), this does not require the view to be shown, so it can read fields on any
        // layer of the current screen.
        return ((TextView) screen().findViewById(id(name))).getText().toString();
    }

    static void waitScreen(Class<? extends BaseView> type) {
        // It compares the exact class, so a screen that is a subclass of the type does not count.
        waitUntil(type.getSimpleName(), () -> screen() != null && screen().getClass() == type);
    }

    static boolean dialogShown() {
        Dialog d = TzService.getInstance().loginDialog;
        // The field is null until the SDK has built a login dialog, and that counts as not shown.
        return d != null && d.isShowing();
    }

    /** Waits for the n-th LoginSuccess and checks it carries the session now in Global. */
    static void waitLogin(int n) {
        // Only LoginSuccess lines are counted, so waitLogin(2) waits for a second login after an
        // earlier one.
        waitUntil("login " + n, () -> ExampleGameActivity.received.stream().filter(e -> e.startsWith("LoginSuccess")).count() == n);
        List<String> got = ExampleGameActivity.received;
        // The newest received event must be that login, with Global's uid and token and an empty
        // authCode. Any event that arrives after it makes this check fail.
        assertEquals("LoginSuccess uid=" + Global.getInstance().getUser_id() + " token=" + Global.getInstance().getToken() + " authCode=",
                got.get(got.size() - 1));
        assertFalse(dialogShown());
        // After a login both the dialog and the SDK's isLoginShow flag must be off.
        assertFalse(TzService.getInstance().isLoginShow);
    }

    static LoginInfo stored(String userId) {
        return UserDbHelper.getInstance().getAccountData(userId);
    }

    static Map<String, String> lastLogin(PlatformServer server) {
        List<Map<String, String>> all = server.requests("sdk/login");
        // These are the parameters of the newest sdk/login call. It throws if no login request was
        // made.
        return all.get(all.size() - 1);
    }

    /** The Firebase complete_registration events' UserId values. */
    static String registrations() {
        StringBuilder ids = new StringBuilder();
        for (FirebaseAnalytics.Event e : FirebaseAnalytics.getLoggedEvents()) {
            if (e.name.equals("complete_registration")) {
                ids.append(e.params.getString("UserId")).append(' ');
            }
        }
        // The ids are joined by spaces and trimmed, so one registration gives just its uid, which
        // the tests compare directly with assertEquals. No registrations give an empty string.
        return ids.toString().trim();
    }

    /** Starts the game with nothing stored; init opens the dialog on LoginView with no way back. */
    static Activity openDialog(SdkTestBase test) {
        Activity activity = test.startGame();
        // The dialog is opened asynchronously by init, so the test polls the newest dialog rather
        // than checking once.
        waitUntil("login dialog", () -> latestDialog() instanceof LoginDialog && latestDialog().isShowing());
        waitScreen(LoginView.class);
        assertEquals(View.GONE, screen().findViewById(id("iv_back")).getVisibility());
        // With the back and clear icons gone, the first screen offers no way out but logging in.
        assertEquals(View.GONE, screen().findViewById(id("iv_clear")).getVisibility());
        return activity;
    }

    /** Delivers the answer of the sign-in activity the SDK started, as Android would. */
    static void answer(Activity activity, int requestCode, int resultCode) {
        // The peek does not take the entry, so the get on the next line then takes the same
        // started activity.
        waitUntil("sign-in screen", () -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        // Robolectric hands this result to the activity's onActivityResult, which is the path a
        // real sign-in screen's answer takes.
        shadowOf(activity).receiveResult(started.intent, resultCode, new Intent());
    }

    /** Logs in by SMS code from the dialog's LoginView; the phone row stored is not listed on the account list. */
    static void phoneLogIn(PlatformServer server, String phone) {
        click("li_phone_login");
        waitScreen(LoginPhoneView.class);
        type("edit_phone", phone);
        click("btn_sms");
        // The code is read back from the test server, since no real SMS is sent.
        waitUntil("sms sent", () -> server.smsCode(phone) != null);
        type("edit_pwd", server.smsCode(phone));
        click("tz_login");
    }

    /** Real time passes; the SDK's buttons drop taps closer than 800 ms on the wall clock. */
    static void pause() {
        try {
            // 850 ms is just past the 800 ms window, so the next tap is accepted.
            Thread.sleep(850);
        } catch (InterruptedException e) {
            // An interruption is turned into a test failure instead of being ignored.
            throw new AssertionError(e);
        }
    }

    // ---- tests ----

    @Test
    public void accountLoginChecksThePasswordAndLogsIn() {
        openDialog(this);
        type("edit_user", PlatformServer.DEMO_USER);
        type("edit_pwd", "12345");
        click("tz_login_main");
        // Five characters fail the local length rule, and the toast comes without any server call.
        waitUntil("length rule", () -> text("tz_password_no_correct").equals(latestToast()));
        type("edit_pwd", "wrong1");
        click("tz_login_main");
        waitUntil("wrong password", () -> "Wrong account or password".equals(latestToast()));
        assertTrue(dialogShown());
        // Only the "wrong1" attempt reached sdk/login, which shows that the length rule stopped
        // the first attempt on the device.
        assertEquals(1, server.requests("sdk/login").size());

        type("edit_pwd", PlatformServer.DEMO_PASSWORD);
        click("tz_login_main");
        waitLogin(1);
        String uid = server.user(PlatformServer.DEMO_USER).userId;
        assertEquals(uid, Global.getInstance().getUser_id());
        assertEquals("account", lastLogin(server).get("sdk"));
        LoginInfo row = stored(uid);
        assertEquals(PlatformServer.DEMO_USER, row.getUsername());
        // The stored row keeps the password as typed, next to the username and the "account" sdk
        // tag.
        assertEquals(PlatformServer.DEMO_PASSWORD, row.getPassword());
        assertEquals("account", row.getSdk());
    }

    @Test
    public void registerLogsInTheNewAccount() {
        openDialog(this);
        click("tv_username_register");
        waitScreen(LoginVisitorView.class);
        type("edit_user", PlatformServer.DEMO_USER);
        type("edit_pwd", "secret1");
        click("tz_register");
        // The server rejects the taken name and the dialog stays on the register screen for a
        // second try.
        waitUntil("name taken", () -> "This username is already taken".equals(latestToast()));

        type("edit_user", "newbie");
        click("tz_register");
        waitLogin(1);
        String uid = server.user("newbie").userId;
        assertEquals(uid, Global.getInstance().getUser_id());
        // A registration logs in with sdk "account_reg", not "account".
        assertEquals("account_reg", lastLogin(server).get("sdk"));
        assertEquals("secret1", stored(uid).getPassword());
        // Exactly one complete_registration event is logged, and it carries only the new account's
        // uid.
        assertEquals(uid, registrations());
    }

    @Test
    public void guestLoginIsKeyedByTheDeviceAndLogsIn() {
        Activity activity = openDialog(this);
        click("image_visitor");
        waitLogin(1);
        Map<String, String> request = lastLogin(server);
        assertEquals("account_nap", request.get("sdk"));
        // The guest request's create_unique is the device's ad id from OtherUtils, which is what
        // keys the guest account.
        assertEquals(OtherUtils.getAdId(activity), request.get("create_unique"));
        String uid = Global.getInstance().getUser_id();
        assertEquals("account_nap", stored(uid).getSdk());
        assertEquals(uid, registrations());
    }

    @Test
    public void phoneLoginSendsTheSmsCodeAndLogsIn() {
        openDialog(this);
        click("li_phone_login");
        waitScreen(LoginPhoneView.class);
        type("edit_phone", "5550100");
        click("btn_sms");
        waitUntil("sms sent", () -> text("tz_verification_sent").equals(latestToast()));
        String code = server.smsCode("5550100");
        // The wrong code is chosen to differ from the real one: if the sent code is "000000" it
        // types "111111", otherwise "000000".
        type("edit_pwd", code.equals("000000") ? "111111" : "000000");
        click("tz_login");
        waitUntil("wrong code", () -> "Wrong or expired code".equals(latestToast()));

        type("edit_pwd", code);
        pause(); // the button ignores taps closer than 800 ms
        click("tz_login");
        waitLogin(1);
        assertEquals("phone", lastLogin(server).get("sdk"));
        assertEquals("5550100", Global.getInstance().getPhone());
        // The phone number becomes both Global's phone and the stored row's username.
        assertEquals("5550100", stored(Global.getInstance().getUser_id()).getUsername());
    }

    @Test
    public void afterAPhoneLoginSwitchingOpensTheLoginScreenAndListsOnlyAccountRows() {
        Activity activity = openDialog(this);
        phoneLogIn(server, "5550101");
        waitLogin(1);

        IXLEREX.getInstance().switchAccount(activity); // only the phone row is stored
        // With only a phone row stored, switching opens the same first-start LoginView, still
        // without a back icon.
        waitScreen(LoginView.class);
        assertEquals(View.GONE, screen().findViewById(id("iv_back")).getVisibility());
        type("edit_user", PlatformServer.DEMO_USER);
        type("edit_pwd", PlatformServer.DEMO_PASSWORD);
        click("tz_login_main");
        waitLogin(2);

        IXLEREX.getInstance().switchAccount(activity); // a phone row and an account row
        // Now that an account row exists, switching opens the account list instead.
        waitScreen(LoginSelectView.class);
        assertEquals(PlatformServer.DEMO_USER, field("tv_username"));
        // The list shows the account row and hides the pull-down, so the stored phone row is not
        // offered.
        assertEquals(View.GONE, screen().findViewById(id("iv_pull_down")).getVisibility());
    }

    @Test
    public void aFailedOrEmptyUserInfoReplyAfterTheAccountLoginShowsAMessageAndKeepsTheDialog() {
        openDialog(this);
        type("edit_user", PlatformServer.DEMO_USER);
        type("edit_pwd", PlatformServer.DEMO_PASSWORD);
        // This overrides only the next user_info reply. A status of -1 makes the SDK toast the
        // server's msg.
        server.replyNext("sdk/user_info", "{\"status\":-1,\"msg\":\"Profile unavailable\"}");
        click("tz_login_main");
        waitUntil("server message", () -> "Profile unavailable".equals(latestToast()));

        // A status of 200 with no data falls to the generic tz_http_error_four toast.
        server.replyNext("sdk/user_info", "{\"status\":200,\"msg\":\"\"}");
        pause(); // the button ignores taps closer than 800 ms
        click("tz_login_main");
        waitUntil("parse error", () -> text("tz_http_error_four").equals(latestToast()));
        assertEquals(2, server.requests("sdk/user_info").size());
        assertTrue(dialogShown());
        // Both failures reached user_info after a successful sdk/login, yet no LoginSuccess went
        // to the game and the dialog stayed open.
        assertFalse(received("LoginSuccess"));
    }

    @Test
    public void facebookLoginAnswersThroughTheGameActivity() {
        Activity activity = openDialog(this);
        click("image_fb");
        answer(activity, 64206, Activity.RESULT_CANCELED);
        // A cancelled sign-in result shows the cancel toast and leaves the dialog for another try.
        waitUntil("cancel toast", () -> text("tz_login_cancel").equals(latestToast()));
        assertTrue(dialogShown());

        // The next sign-in result has to be set before the tap that starts the sign-in screen.
        LoginManager.setNextLoginResult("fb-token-1", "fb-1", "Fiona");
        pause(); // the button ignores taps closer than 800 ms
        click("image_fb");
        answer(activity, 64206, Activity.RESULT_OK);
        waitLogin(1);
        Map<String, String> request = lastLogin(server);
        assertEquals("facebook", request.get("sdk"));
        assertEquals("fb-token-1", request.get("token"));
        // The Facebook token is sent as token, and the stored row is flagged with getIsFB() == 1.
        assertEquals(1, stored(Global.getInstance().getUser_id()).getIsFB());
    }

    @Test
    public void googleLoginAnswersThroughTheGameActivity() {
        Activity activity = openDialog(this);
        // The account is set before the tap so that the started sign-in returns it.
        GoogleSignIn.setNextSignInAccount(new GoogleSignInAccount("g-1", "g@example.test", "Gina", "g-id-token"));
        click("google_login_btn");
        answer(activity, 111, Activity.RESULT_OK);
        waitLogin(1);
        Map<String, String> request = lastLogin(server);
        assertEquals("google", request.get("sdk"));
        assertEquals("g-id-token", request.get("token"));
        assertNotEquals("", Global.getInstance().getUser_id());
        // The Google id token is sent as token, and the new row is flagged with getIsGoogle() ==
        // 1.
        assertEquals(1, stored(Global.getInstance().getUser_id()).getIsGoogle());
    }
}
