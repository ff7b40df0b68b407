/*
 * Covers switching account, cancelling the login dialog and the version prompt after login. shown
 * and last scan ShadowDialog's list of every dialog shown in the test, closed ones included, so
 * the count of LoginDialog tells how often the login dialog was opened. switchAndRelogin is the
 * shared path: it calls switchAccount, waits for the account list and taps its stored row.
 */
package example.game;

import static example.game.LoginJobTest.click;
import static example.game.LoginJobTest.dialogShown;
import static example.game.LoginJobTest.field;
import static example.game.LoginJobTest.id;
import static example.game.LoginJobTest.lastLogin;
import static example.game.LoginJobTest.openDialog;
import static example.game.LoginJobTest.type;
import static example.game.LoginJobTest.waitLogin;
import static example.game.LoginJobTest.waitScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.ixlerex.tzchannellibrary.main.IXLEREX;
import com.ralvenor.sdk.application.Global;
import com.ralvenor.sdk.ui.service.TzService;
import com.ralvenor.sdk.ui.view.AutoLoginDialog;
import com.ralvenor.sdk.ui.view.LoginDialog;
import com.ralvenor.sdk.ui.view.PopUpWindowAlertDialog;
import com.ralvenor.sdk.ui.widget.LoginSelectView;
import com.ralvenor.sdk.ui.widget.LoginView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.platform.PlatformServer;

/** Jobs 12, 16, 17: cancel, switch account, and the version prompt after login. */
public class SwitchAccountJobTest extends SdkTestBase {

    /** How many dialogs of this type were shown, and the last one. */
    private static int shown(Class<?> type) {
        // Dialogs closed since they were shown still count.
        return (int) ShadowDialog.getShownDialogs().stream().filter(type::isInstance).count();
    }

    private static Dialog last(Class<?> type) {
        // Each later match overwrites the earlier one, so the last one shown of the type is
        // returned, or null if none was shown.
        Dialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(d)) {
                found = d;
            }
        }
        return found;
    }

    /** The game switches account; the stored row on the account list logs in. */
    private static void switchAndRelogin(Activity activity) {
        IXLEREX.getInstance().switchAccount(activity);
        waitScreen(LoginSelectView.class);
        click("tz_login");
    }

    @Test
    public void switchAccountOpensTheDialogEveryTimeAndLogsInAgain() {
        Activity activity = openDialog(this);
        type("edit_user", PlatformServer.DEMO_USER);
        type("edit_pwd", PlatformServer.DEMO_PASSWORD);
        click("tz_login_main");
        waitLogin(1);
        String firstToken = Global.getInstance().getToken();

        // Tapping tv_qiehuan on the auto-login dialog returns to the account list with the demo
        // user listed.
        last(AutoLoginDialog.class).findViewById(id("tv_qiehuan")).performClick();
        waitScreen(LoginSelectView.class);
        assertTrue(dialogShown());
        assertEquals(PlatformServer.DEMO_USER, field("tv_username"));
        click("tz_login");
        waitLogin(2);
        // The login from the stored row gets a new token and sends the stored password as its
        // token field.
        assertNotEquals(firstToken, Global.getInstance().getToken());
        assertEquals(PlatformServer.DEMO_PASSWORD, lastLogin(server).get("token"));

        IXLEREX.getInstance().switchAccount(activity);
        // switchAccount clears the login state at once, before the account list appears.
        assertFalse(Global.getInstance().isLoginState());
        waitScreen(LoginSelectView.class);
        click("tv_login_other");
        waitScreen(LoginView.class);
        click("image_visitor");
        waitLogin(3);
        assertNotEquals(server.user(PlatformServer.DEMO_USER).userId, Global.getInstance().getUser_id());
        assertTrue(Global.getInstance().isLoginState());
        // The three dialogs come from the first open, the tv_qiehuan tap and the switchAccount
        // call.
        assertEquals(3, shown(LoginDialog.class));
    }

    @Test
    public void cancelClosesTheDialogAndALaterLoginOpensItAgain() {
        Activity activity = openDialog(this);
        click("image_visitor");
        waitLogin(1);
        String guest = Global.getInstance().getUser_id();
        settle(3100); // the close buttons show only once the first login's banner has counted down

        IXLEREX.getInstance().switchAccount(activity);
        waitScreen(LoginSelectView.class);
        // Login while the dialog is already up opens no second one, so the count stays at 2.
        IXLEREX.getInstance().Login(activity);
        settle(100);
        assertEquals(2, shown(LoginDialog.class));
        click("iv_clear");
        assertFalse(dialogShown());
        // iv_clear closes the dialog and resets isLoginShow, so a later Login can open it again.
        assertFalse(TzService.getInstance().isLoginShow);

        IXLEREX.getInstance().Login(activity);
        waitScreen(LoginSelectView.class);
        click("tv_login_other");
        waitScreen(LoginView.class);
        click("iv_clear");
        assertFalse(dialogShown());
        // Cancelling sends the game no Login event, so only the first login's event is counted.
        assertEquals(1, ExampleGameActivity.received.stream().filter(e -> e.startsWith("Login")).count());

        IXLEREX.getInstance().Login(activity);
        waitScreen(LoginSelectView.class);
        click("tz_login");
        waitLogin(2);
        assertEquals(guest, Global.getInstance().getUser_id());
        assertEquals("account_nap", lastLogin(server).get("sdk"));
        // The four dialogs are the first open, the switchAccount call, and the two later Login
        // calls after the cancels.
        assertEquals(4, shown(LoginDialog.class));
    }

    @Test
    public void versionPromptIsOfferedOnceOrForcedOnEveryLogin() {
        // With 2 as the first argument the test expects the optional "May update" prompt. Later,
        // with 1, it expects the forced one.
        server.setUpdate(2, "Must update", "May update", null);
        Activity activity = openDialog(this);
        click("image_visitor");
        waitLogin(1);
        waitUntil("optional prompt", () -> shown(PopUpWindowAlertDialog.class) == 1);
        Dialog prompt = last(PopUpWindowAlertDialog.class);
        assertEquals("May update", ((TextView) prompt.findViewById(id("tv_message"))).getText().toString());
        prompt.findViewById(id("btn_negative")).performClick();
        assertFalse(prompt.isShowing());

        switchAndRelogin(activity);
        waitLogin(2);
        // The server switches to the forced setting before the third login, which must show a
        // second prompt.
        server.setUpdate(1, "Must update", "May update", null);
        switchAndRelogin(activity);
        waitLogin(3);
        waitUntil("forced prompt", () -> shown(PopUpWindowAlertDialog.class) == 2);
        prompt = last(PopUpWindowAlertDialog.class);
        assertEquals("Must update", ((TextView) prompt.findViewById(id("tv_message"))).getText().toString());
        // On the forced prompt the negative button is labelled exit game instead of cancel.
        assertEquals(text("ralvenor_exit_game"), ((TextView) prompt.findViewById(id("btn_negative"))).getText().toString());
        prompt.findViewById(id("btn_positive")).performClick();
        // The positive button opens an ACTION_VIEW intent for the server's update page, which the
        // game activity records as started.
        waitUntil("update page", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(server.baseUrl() + "pages/update.html", open.getDataString());
    }
}
