/*
 * Robolectric tests for starting the game again with an account already stored. They cover a
 * silent login, a session the server no longer knows that falls back to the account list, an
 * unreachable platform reported through LoginFail, and a version-check reply that carries no
 * version details. A restart destroys the game activity and resets the SDK while the stored files
 * stay.
 */
package example.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.ixlerex.tzchannellibrary.main.IXLEREX;
import com.ralvenor.sdk.ui.core.SDKInfo;
import com.ralvenor.sdk.ui.view.AutoLoginDialog;
import com.ralvenor.sdk.ui.view.LoginDialog;
import com.ralvenor.sdk.ui.view.PopUpWindowAlertDialog;
import com.ralvenor.sdk.ui.widget.LoginSelectView;
import com.ralvenor.sdk.ui.widget.manager.MiddleManager;

import java.net.URI;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.platform.PlatformServer;

public class AutoLoginJobTest extends SdkTestBase {

    @Test
    public void aStoredAccountLogsInByItself() throws Exception {
        // After the restart the game must receive only onInitSuccess and then the very same
        // LoginSuccess line as the first login.
        String firstLogin = logInOnceThenRestart();
        startGame();
        waitUntil("auto login", () -> received("LoginSuccess"));
        assertEquals(List.of("onInitSuccess", firstLogin), ExampleGameActivity.received);
        // The second user_info request is the automatic one, and its user_id and token must be the
        // ones handed to the game.
        Map<String, String> info = server.requests("sdk/user_info").get(1);
        assertTrue(firstLogin.contains("uid=" + info.get("user_id") + " token=" + info.get("token") + " "));
        AutoLoginDialog dialog = (AutoLoginDialog) latestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(PlatformServer.DEMO_USER, ((TextView) find(dialog.getWindow().getDecorView(), "tv_username")).getText().toString());
    }

    @Test
    public void anExpiredSessionOpensTheManualLogin() throws Exception {
        logInOnceThenRestart();
        // The new server reuses the old port, so the SDK's base URL still reaches it.
        int port = URI.create(server.baseUrl()).getPort();
        server.stop();
        server = PlatformServer.start(port); // a new server state: the stored session is unknown (-6000)
        startGame();
        waitUntil("account list", () -> MiddleManager.getInstance().getCurrentUI() instanceof LoginSelectView);
        assertTrue(latestDialog() instanceof LoginDialog);
        assertEquals(List.of("onInitSuccess"), ExampleGameActivity.received);
        // After the rejected session, the auto-login flag for this activity is off.
        assertFalse(SDKInfo.isAutoLogin(game.get()));
    }

    @Test
    public void anotherErrorReachesLoginFail() throws Exception {
        startGame();
        logIn();
        server.stop(); // the platform can't be reached
        IXLEREX.getInstance().Login(game.get());
        waitUntil("login failure", () -> received("LoginFail"));
        String fail = ExampleGameActivity.received.get(ExampleGameActivity.received.size() - 1);
        // The line is "LoginFail 1005 " followed by the message; that prefix is 15 characters (9
        // for LoginFail, one space, 4 digits, one space), so substring(15) is the message, which
        // must match the toast.
        assertTrue(fail, fail.startsWith("LoginFail 1005 ") && fail.length() > 15);
        assertEquals(fail.substring(15), latestToast());
        assertFalse(SDKInfo.isAutoLogin(game.get()));
    }

    @Test
    public void aVersionReplyWithoutVersionInfoLetsTheAutoLoginFinishWithoutAPrompt() throws Exception {
        String firstLogin = logInOnceThenRestart();
        // Waits for the first session's own check so that the overridden reply goes to the
        // restarted session's request.
        waitUntil("first version check", () -> server.requests("sdk/version_check").size() == 1);
        server.replyNext("sdk/version_check", "{\"status\":200,\"msg\":\"\",\"data\":{}}");
        startGame();
        waitUntil("auto login", () -> received("LoginSuccess"));
        waitUntil("version check", () -> server.requests("sdk/version_check").size() == 2);
        settle(3100); // the reply is handled and the banner counts down
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof PopUpWindowAlertDialog));
        // The auto-login banner must have closed by itself.
        assertFalse(latestDialog().isShowing());
        assertEquals(List.of("onInitSuccess", firstLogin), ExampleGameActivity.received);
    }

    /** Logs in once, closes the game and starts a new process (stored files stay); returns the first LoginSuccess. */
    private String logInOnceThenRestart() throws Exception {
        startGame();
        String login = logIn();
        // Runs the activity's full teardown before resetSdk, so the SDK sees the game close as it
        // would in use.
        game.pause().stop().destroy();
        resetSdk();
        ExampleGameActivity.received.clear();
        return login;
    }

}
