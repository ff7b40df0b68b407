package example.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralvenor.sdk.IxleRexApplication;
import com.ralvenor.sdk.application.Global;
import com.ralvenor.sdk.ui.view.LoginDialog;

import org.junit.Test;

public class InitJobTest extends SdkTestBase {

    @Test
    public void initReadsTheConfigAndReportsSuccessToTheGame() {
        startGame();
        waitUntil("init result", () -> received("onInit"));
        assertEquals("onInitSuccess", ExampleGameActivity.received.get(0));
        assertTrue(IxleRexApplication.context != null);
        assertEquals(1, Global.getInstance().getLg_fb());
        waitUntil("login dialog", () -> latestDialog() instanceof LoginDialog && latestDialog().isShowing());
    }
}
