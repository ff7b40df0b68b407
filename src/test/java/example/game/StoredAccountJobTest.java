/*
 * Tests the account list on LoginSelectView. Accounts stored by earlier logins are offered after a
 * restart, and a picked row logs in. A changed password leads to the login screen with the name
 * kept. A login reply without data shows an error. Back keys lead from the phone screen to the
 * account list. Tests log in through LoginJobTest helpers and return to the list with
 * switchAccount. Some restart the game with resetSdk, so only stored files carry the accounts
 * across. Rows are read from the popup that iv_pull_down opens.
 */
package example.game;

import static example.game.LoginJobTest.answer;
import static example.game.LoginJobTest.click;
import static example.game.LoginJobTest.dialogShown;
import static example.game.LoginJobTest.field;
import static example.game.LoginJobTest.id;
import static example.game.LoginJobTest.lastLogin;
import static example.game.LoginJobTest.openDialog;
import static example.game.LoginJobTest.phoneLogIn;
import static example.game.LoginJobTest.screen;
import static example.game.LoginJobTest.stored;
import static example.game.LoginJobTest.type;
import static example.game.LoginJobTest.waitLogin;
import static example.game.LoginJobTest.waitScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.facebook.login.LoginManager;
import com.ixlerex.tzchannellibrary.main.IXLEREX;
import com.ralvenor.sdk.application.Global;
import com.ralvenor.sdk.ui.activity.LoginActivity;
import com.ralvenor.sdk.ui.view.SmallDialog;
import com.ralvenor.sdk.ui.widget.LoginPhoneView;
import com.ralvenor.sdk.ui.widget.LoginSelectView;
import com.ralvenor.sdk.ui.widget.LoginView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.platform.PlatformServer;

/** Job 11: logging in again with a stored account from the account list. */
public class StoredAccountJobTest extends SdkTestBase {

    /**
     * The rows live in a popup window rather than the dialog, so they are found through the latest
     * popup. The settle lets the list create its row views before getChildAt is used.
     */
    private static ListView openRows() {
        click("iv_pull_down");
        ListView rows = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id("list_drop"));
        settle(100);
        return rows;
    }

    /** Taps tz_login on the listed row while the platform answers the login with success but no data. */
    private void loginAnsweredWithoutData() {
        // The toast count is taken first so the wait below notices the new error toast.
        int toasts = ShadowToast.shownToastCount();
        // The next sdk/login reply is status 200 with no data. The expected result is the HTTP
        // error toast, the wait dialog closed, and the login dialog still on the account list.
        server.replyNext("sdk/login", "{\"status\":200,\"msg\":\"\"}");
        click("tz_login");
        waitUntil("error toast", () -> ShadowToast.shownToastCount() > toasts);
        assertEquals(text("tz_http_error_four"), latestToast());
        assertTrue(latestDialog() instanceof SmallDialog);
        assertFalse(latestDialog().isShowing());
        assertTrue(dialogShown());
        assertEquals(LoginSelectView.class, screen().getClass());
    }

    @Test
    public void nextLaunchListsTheStoredAccountsAndLogsInThePickedOne() throws Exception {
        Activity activity = openDialog(this);
        LoginManager.setNextLoginResult("fb-token-2", "fb-2", "Fred");
        click("image_fb");
        // The login result is handed back to the activity, which completes the Facebook login as
        // the first stored account.
        answer(activity, 64206, Activity.RESULT_OK);
        waitLogin(1);
        String facebook = Global.getInstance().getUser_id();

        IXLEREX.getInstance().switchAccount(activity);
        waitScreen(LoginSelectView.class);
        // With a single stored account the pull-down arrow is hidden.
        assertEquals(View.GONE, screen().findViewById(id("iv_pull_down")).getVisibility());
        click("tv_login_other");
        waitScreen(LoginView.class);
        click("image_visitor");
        waitLogin(2);
        String guestNick = Global.getInstance().getNick();
        IXLEREX.getInstance().switchAccount(activity); // logged out: the next launch asks again
        waitScreen(LoginSelectView.class);

        game.pause().stop().destroy();
        resetSdk();
        startGame();
        waitScreen(LoginSelectView.class);
        // After the restart the list preselects the most recent account, the guest.
        assertEquals(guestNick, field("tv_username"));
        ListView rows = openRows();
        assertEquals(2, rows.getCount());
        // Row 1 is the Facebook account, listed after the guest row.
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        assertEquals(stored(facebook).getNick(), field("tv_username"));
        // The login request count is taken before the tap. An unchanged count afterwards shows the
        // picked Facebook row logged in without an sdk/login request.
        int logins = server.requests("sdk/login").size();
        click("tz_login");
        waitLogin(3);
        assertEquals(facebook, Global.getInstance().getUser_id());
        assertEquals(logins, server.requests("sdk/login").size());
    }

    @Test
    public void aChangedPasswordOpensTheLoginScreenWithTheNameFilledIn() {
        Activity activity = openDialog(this);
        type("edit_user", PlatformServer.DEMO_USER);
        type("edit_pwd", PlatformServer.DEMO_PASSWORD);
        click("tz_login_main");
        waitLogin(1);
        server.user(PlatformServer.DEMO_USER).password = "changed1"; // changed on another device

        IXLEREX.getInstance().switchAccount(activity);
        waitScreen(LoginSelectView.class);
        click("tz_login");
        // The stored password now fails, so a wrong-password toast is shown and the login screen
        // opens with the user name kept.
        waitUntil("wrong password", () -> text("tz_zh_or_mima_error").equals(latestToast()));
        waitScreen(LoginView.class);
        assertEquals(PlatformServer.DEMO_USER, field("edit_user"));
        type("edit_pwd", "changed1");
        click("tz_login_main");
        waitLogin(2);
        // The new password replaces the stored one, so the next login from the list uses it.
        assertEquals("changed1", stored(Global.getInstance().getUser_id()).getPassword());
    }

    @Test
    public void aLoginReplyWithoutDataClosesTheWaitAndShowsAnErrorForGuestAndAccountRows() {
        Activity activity = openDialog(this);
        type("edit_user", PlatformServer.DEMO_USER);
        type("edit_pwd", PlatformServer.DEMO_PASSWORD);
        click("tz_login_main");
        waitLogin(1);
        IXLEREX.getInstance().switchAccount(activity);
        waitScreen(LoginSelectView.class);
        click("tv_login_other");
        waitScreen(LoginView.class);
        click("image_visitor");
        waitLogin(2);
        IXLEREX.getInstance().switchAccount(activity);
        waitScreen(LoginSelectView.class);

        loginAnsweredWithoutData(); // the guest row is listed first
        // The guest row sends account_nap as the sdk value and the account row sends account, so
        // both login kinds meet the empty reply.
        assertEquals("account_nap", lastLogin(server).get("sdk"));
        ListView rows = openRows();
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        assertEquals(PlatformServer.DEMO_USER, field("tv_username"));
        loginAnsweredWithoutData();
        assertEquals("account", lastLogin(server).get("sdk"));
    }

    @Test
    public void goingBackToTheAccountListWithNoListedRowAndTappingLoginOpensTheLoginScreen() {
        Activity activity = openDialog(this);
        phoneLogIn(server, "5550102"); // the phone row is stored but not listed
        waitLogin(1);
        // The phone extra opens LoginActivity on LoginPhoneView with the number already filled in.
        Intent intent = new Intent(activity, LoginActivity.class).putExtra("phone", "5550102");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        waitScreen(LoginPhoneView.class);
        assertEquals("5550102", field("edit_phone"));

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back goes to LoginView and the second to LoginSelectView. Tapping tz_login
        // there, with no listed row, opens LoginView.
        login.dispatchKeyEvent(back);
        assertEquals(LoginView.class, screen().getClass());
        login.dispatchKeyEvent(back);
        assertEquals(LoginSelectView.class, screen().getClass());
        click("tz_login");
        waitScreen(LoginView.class);
    }
}
