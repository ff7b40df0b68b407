/*
 * Robolectric tests that drive the SDK login dialog against a test platform server through the
 * find-account, password-reset, customer-service and agreement screens. Every test first opens the
 * dialog and moves to the password login screen. It then clicks and types into views by resource
 * name, using helpers shared from LoginJobTest, and waits for a given screen, toast or started
 * activity. Some tests replace a single server reply to reach an error path.
 */
package example.game;

import static example.game.LoginJobTest.click;
import static example.game.LoginJobTest.dialogShown;
import static example.game.LoginJobTest.field;
import static example.game.LoginJobTest.id;
import static example.game.LoginJobTest.openDialog;
import static example.game.LoginJobTest.pause;
import static example.game.LoginJobTest.screen;
import static example.game.LoginJobTest.type;
import static example.game.LoginJobTest.view;
import static example.game.LoginJobTest.waitLogin;
import static example.game.LoginJobTest.waitScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.ralvenor.sdk.application.Global;
import com.ralvenor.sdk.ui.activity.XieyiActivity;
import com.ralvenor.sdk.ui.service.TzService;
import com.ralvenor.sdk.ui.widget.FindAccountView;
import com.ralvenor.sdk.ui.widget.KefuView;
import com.ralvenor.sdk.ui.widget.LoginPhoneView;
import com.ralvenor.sdk.ui.widget.LoginPwdView;
import com.ralvenor.sdk.ui.widget.LoginView;
import com.ralvenor.sdk.ui.widget.LoginVisitorView;
import com.ralvenor.sdk.ui.widget.ResetPwdView;
import com.ralvenor.sdk.ui.widget.XieYiView;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.platform.PlatformServer;

/** Jobs 13-15: find the account, reset the password, customer service and agreement pages. */
public class AccountRecoveryJobTest extends SdkTestBase {

    /**
     * Clicks find_pwd on the opened dialog and waits for LoginPwdView, the screen each test starts
     * from.
     */
    private Activity open() {
        Activity activity = openDialog(this);
        click("find_pwd");
        waitScreen(LoginPwdView.class);
        return activity;
    }

    /**
     * Waits until the activity has recorded a started intent, then takes it off the queue, so a
     * later call sees only a later start.
     */
    private static Intent nextStarted(Activity activity) {
        waitUntil("activity started", () -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void findAccountByMailboxFillsTheLoginScreen() {
        Activity activity = open();
        click("tv_find");
        waitScreen(FindAccountView.class);
        type("edit_phone", "nobody@example.test");
        click("btn_next");
        waitUntil("unknown mailbox", () -> "No account is bound to this mailbox".equals(latestToast()));

        type("edit_phone", PlatformServer.DEMO_MAILBOX);
        pause();
        click("btn_next");
        waitUntil("account shown", () -> screen().findViewById(id("tv_account")).isShown());
        assertEquals(PlatformServer.DEMO_USER, field("tv_account"));
        // Copying the found account both returns to the login screen with the user field filled in
        // and places the name on the clipboard.
        click("btn_copy");
        assertTrue(screen() instanceof LoginView);
        assertEquals(PlatformServer.DEMO_USER, field("edit_user"));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(PlatformServer.DEMO_USER, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void findAccountReplyWithoutDataShowsAnErrorAndStaysOnTheMailboxStep() {
        open();
        click("tv_find");
        waitScreen(FindAccountView.class);
        type("edit_phone", PlatformServer.DEMO_MAILBOX);
        // A 200 reply with no data field must be reported with the tz_http_error_four message
        // rather than treated as a found account.
        server.replyNext("sdk/mailbox_find_account", "{\"status\":200,\"msg\":\"\"}");
        click("btn_next");
        waitUntil("parse error", () -> text("tz_http_error_four").equals(latestToast()));
        // The result step, li_two, stays hidden and the mailbox step, li_one, stays visible.
        assertFalse(screen().findViewById(id("li_two")).isShown());
        assertTrue(screen().findViewById(id("li_one")).isShown());
    }

    @Test
    public void resetPasswordByMailboxCodeThenLogInWithIt() {
        open();
        type("edit_user", PlatformServer.DEMO_USER);
        type("edit_phone", "other@example.test");
        // A mailbox bound to a different account is rejected before any code is sent.
        click("btn_next");
        waitUntil("mailbox mismatch", () -> "Account and mailbox do not match".equals(latestToast()));

        type("edit_phone", PlatformServer.DEMO_MAILBOX);
        pause();
        click("btn_next");
        waitScreen(ResetPwdView.class);
        click("btn_sms");
        waitUntil("code sent", () -> text("tz_verification_sent").equals(latestToast()));
        // The test server keeps the code it mailed to each address, so the test reads it back from
        // there.
        type("edit_verification", server.mailCode(PlatformServer.DEMO_MAILBOX));
        type("edit_pwd", "fresh99");
        click("btn_reset");
        waitUntil("reset", () -> text("tz_reset_password_success").equals(latestToast()));
        assertTrue(screen() instanceof LoginView);

        type("edit_user", PlatformServer.DEMO_USER);
        type("edit_pwd", "fresh99");
        click("tz_login_main");
        waitLogin(1);
        // The new password must really log in, and as the demo user's own user id.
        assertEquals(server.user(PlatformServer.DEMO_USER).userId, Global.getInstance().getUser_id());
    }

    @Test
    public void customerServiceAndAgreementPagesShowTheConfiguredContent() {
        Activity activity = open();
        click("tv_kefu");
        waitScreen(KefuView.class);
        // The customer-service list holds two cards; in the second, the first child holds the
        // label text and the second child holds the button that opens that page in an external
        // activity.
        ViewGroup cards = (ViewGroup) view("input");
        assertEquals(2, cards.getChildCount());
        ViewGroup fbCard = (ViewGroup) cards.getChildAt(1);
        TextView fbText = (TextView) ((ViewGroup) fbCard.getChildAt(0)).getChildAt(1);
        assertEquals("FB：fb.me/standin", fbText.getText().toString());
        ((ViewGroup) fbCard.getChildAt(1)).getChildAt(0).performClick();
        assertEquals(server.baseUrl() + "pages/fb_kf.html", nextStarted(activity).getDataString());

        // The back key walks the screens back and never closes the dialog.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press returns from KefuView to LoginPwdView, and two more presses reach
        // LoginView.
        TzService.getInstance().loginDialog.dispatchKeyEvent(back);
        assertTrue(screen() instanceof LoginPwdView);
        TzService.getInstance().loginDialog.dispatchKeyEvent(back);
        TzService.getInstance().loginDialog.dispatchKeyEvent(back);
        assertTrue(screen() instanceof LoginView);
        assertTrue(dialogShown());

        click("li_phone_login");
        waitScreen(LoginPhoneView.class);
        click("tv_xieyi");
        waitScreen(XieYiView.class);
        WebView page = (WebView) view("webview");
        assertEquals(server.baseUrl() + "pages/agreement.html", shadowOf(page).getLastLoadedUrl());
        click("iv_back");
        assertTrue(screen() instanceof LoginPhoneView);
        click("iv_back");
        click("tv_username_register");
        waitScreen(LoginVisitorView.class);
        // The visitor screen shows one of two agreement links, so the test clicks whichever is
        // visible.
        boolean two = screen().findViewById(id("tv_xieyi_two")).isShown();
        click(two ? "tv_xieyi_two" : "tv_xieyi");
        Intent intent = nextStarted(activity);
        // The captured intent is replayed into a real XieyiActivity to check which page that
        // activity loads.
        Activity agreement = Robolectric.buildActivity(XieyiActivity.class, intent).setup().get();
        WebView privacy = agreement.findViewById(id("webview"));
        assertEquals(server.baseUrl() + "pages/privacy.html", shadowOf(privacy).getLastLoadedUrl());
    }
}
