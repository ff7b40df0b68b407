package example.game;

import android.app.Dialog;

import com.ralvenor.sdk.ui.base.BaseView;
import com.ralvenor.sdk.ui.view.AutoLoginDialog;
import com.ralvenor.sdk.ui.widget.manager.MiddleManager;

import java.util.function.BooleanSupplier;

import org.junit.Test;

import standin.platform.PlatformServer;

/**
 * The README's start command: the example game starts against the platform stand-in, the demo user logs
 * in through the login dialog, and the game starts again with auto-login. Prints what the SDK shows
 * ("[sdk]") and what the game receives ("[game]").
 */
public class StartDemo extends SdkTestBase {
    private Dialog shownDialog;
    private BaseView shownScreen;

    @Test
    public void start() throws Exception {
        System.out.println("[demo] platform stand-in at " + server.baseUrl() + ", starting the example game");
        startGame();
        watch("the login screen", () -> shownScreen != null);
        System.out.println("[demo] typing " + PlatformServer.DEMO_USER + " and its password, tapping log in");
        logIn();
        watch("the auto-login dialog to close", () -> shownDialog instanceof AutoLoginDialog && !shownDialog.isShowing());

        System.out.println("[demo] closing the game and starting it again: the stored account logs in by itself");
        game.pause().stop().destroy();
        resetSdk();
        startGame();
        watch("the auto-login", () -> ExampleGameActivity.received.size() == 4);
        watch("the auto-login dialog to close", () -> !shownDialog.isShowing());
    }

    /** Runs the game until the condition holds, printing each dialog and login screen the SDK shows. */
    private void watch(String what, BooleanSupplier until) {
        waitUntil(what, () -> {
            Dialog dialog = latestDialog();
            if (dialog != shownDialog && dialog != null && dialog.isShowing()) {
                shownDialog = dialog;
                System.out.println("[sdk] shows " + dialog.getClass().getSimpleName());
            }
            BaseView screen = MiddleManager.getInstance().getCurrentUI();
            if (screen != shownScreen && screen != null && screen.isShown()) {
                shownScreen = screen;
                System.out.println("[sdk] login screen " + screen.getClass().getSimpleName());
            }
            return until.getAsBoolean();
        });
    }
}
