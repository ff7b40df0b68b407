package example.game;

import static example.game.LoginJobTest.answer;
import static example.game.LoginJobTest.click;
import static example.game.LoginJobTest.field;
import static example.game.LoginJobTest.id;
import static example.game.LoginJobTest.openDialog;
import static example.game.LoginJobTest.screen;
import static example.game.LoginJobTest.stored;
import static example.game.LoginJobTest.type;
import static example.game.LoginJobTest.waitLogin;
import static example.game.LoginJobTest.waitScreen;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.facebook.login.LoginManager;
import com.ixlerex.tzchannellibrary.main.IXLEREX;
import com.ralvenor.sdk.application.Global;
import com.ralvenor.sdk.ui.widget.LoginSelectView;
import com.ralvenor.sdk.ui.widget.LoginView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.platform.PlatformServer;

/** Job 11: logging in again with a stored account from the account list. */
public class StoredAccountJobTest extends SdkTestBase {

    @Test
    public void nextLaunchListsTheStoredAccountsAndLogsInThePickedOne() throws Exception {
        Activity activity = openDialog(this);
        LoginManager.setNextLoginResult("fb-token-2", "fb-2", "Fred");
        click("image_fb");
        answer(activity, 64206, Activity.RESULT_OK);
        waitLogin(1);
        String facebook = Global.getInstance().getUser_id();

        IXLEREX.getInstance().switchAccount(activity);
        waitScreen(LoginSelectView.class);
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
        assertEquals(guestNick, field("tv_username"));
        click("iv_pull_down");
        ListView rows = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id("list_drop"));
        settle(100);
        assertEquals(2, rows.getCount());
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        assertEquals(stored(facebook).getNick(), field("tv_username"));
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
        waitUntil("wrong password", () -> text("tz_zh_or_mima_error").equals(latestToast()));
        waitScreen(LoginView.class);
        assertEquals(PlatformServer.DEMO_USER, field("edit_user"));
        type("edit_pwd", "changed1");
        click("tz_login_main");
        waitLogin(2);
        assertEquals("changed1", stored(Global.getInstance().getUser_id()).getPassword());
    }
}
