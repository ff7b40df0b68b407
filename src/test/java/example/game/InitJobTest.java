/*
 * Checks SDK init: the config request, the success or failure callback to the game, the intro
 * video on a first run, where the channel id comes from, and the wait for a uuid before config is
 * requested. ExampleGameActivity.received collects the callback names the game receives, and
 * server.requests("sdk/config") counts config requests. Tests that need a fresh init in the same
 * process call resetSdk between startGame calls.
 */
package example.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.widget.VideoView;

import com.ralvenor.sdk.application.Global;
import com.ralvenor.sdk.ui.core.SDKInfo;
import com.ralvenor.sdk.ui.view.LoginDialog;
import com.ralvenor.sdk.ui.view.VideoDialog;
import com.ralvenor.sdk.ui.widget.LoginView;
import com.ralvenor.sdk.ui.widget.manager.MiddleManager;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class InitJobTest extends SdkTestBase {

    @Test
    public void initReadsTheConfigAndReportsSuccessToTheGame() {
        startGame();
        waitUntil("init result", () -> received("onInit"));
        // Exactly one callback, and it is the success.
        assertEquals(List.of("onInitSuccess"), ExampleGameActivity.received);
        Map<String, String> config = server.requests("sdk/config").get(0);
        assertEquals("1001", config.get("app_id"));
        assertEquals("1", config.get("channel_id"));
        // These Global values are set from the config reply; lg_fb is 1 and the xfq url is the
        // server's ball page.
        assertTrue(Global.getInstance().isInitState());
        assertEquals(1, Global.getInstance().getLg_fb());
        assertEquals(server.baseUrl() + "pages/ball.html", Global.getInstance().getXfqUrl());
        waitUntil("login dialog", () -> latestDialog() instanceof LoginDialog && latestDialog().isShowing());
    }

    @Test
    public void aConfigTheServerRefusesReportsInitFailed() {
        server.setConfigFail(true);
        startGame();
        waitUntil("init result", () -> received("onInit"));
        // Extra time lets any late callback or dialog appear before the test checks that neither
        // did.
        settle(500);
        assertEquals(List.of("onInitFailed"), ExampleGameActivity.received);
        assertEquals(null, latestDialog());
    }

    /** The mended branch: a second init in the process whose config request fails still succeeds. */
    @Test
    public void aFailedConfigAfterAnEarlierInitStillReportsSuccess() {
        startGame();
        waitUntil("first init", () -> received("onInitSuccess"));
        server.setConfigFail(true);
        // A second start without resetSdk; the config request fails this time.
        startGame();
        waitUntil("second init", () -> ExampleGameActivity.received.size() == 2);
        assertEquals(List.of("onInitSuccess", "onInitSuccess"), ExampleGameActivity.received);
        // Two config requests show that the second init did ask the server.
        assertEquals(2, server.requests("sdk/config").size());
    }

    @Test
    public void introVideoPlaysOnTheFirstRunAndItsCloseReportsInitSuccess() throws Exception {
        // Set before the game starts, so the first init plays the intro video.
        server.setPvStatus(1);
        startGame();
        waitUntil("video", () -> latestDialog() instanceof VideoDialog && latestDialog().isShowing());
        VideoDialog video = (VideoDialog) latestDialog();
        View screen = video.getWindow().getDecorView();
        int pv = res("raw", "ralvenor_pv");
        // The video URI is built from the SDK package name and the raw resource id of ralvenor_pv.
        assertEquals("android.resource://com.ralvenor.sdk/" + pv, shadowOf((VideoView) find(screen, "videoView")).getVideoURIString());
        settle(500);
        // No init callback is sent while the video is showing.
        assertTrue(ExampleGameActivity.received.isEmpty());
        // Tapping iv_tg closes the video, and only then is onInitSuccess reported.
        find(screen, "iv_tg").performClick();
        assertFalse(video.isShowing());
        assertEquals(List.of("onInitSuccess"), ExampleGameActivity.received);
        waitUntil("login screen", () -> MiddleManager.getInstance().getCurrentUI() instanceof LoginView);

        game.pause().stop().destroy();
        resetSdk();
        ExampleGameActivity.received.clear();
        // After resetSdk the second run still reaches onInitSuccess and the login dialog.
        startGame();
        waitUntil("second run init", () -> received("onInitSuccess"));
        waitUntil("login dialog", () -> latestDialog() instanceof LoginDialog);
    }

    @Test
    public void aVideoDialogBuiltWithAThemeClosesOnItsCornerTap() {
        ExampleGameActivity activity = startGame();
        // Built directly with a style resource rather than through init.
        VideoDialog video = new VideoDialog(activity, res("style", "AutoLoginDialog"));
        video.show();
        find(video.getWindow().getDecorView(), "iv_tg").performClick();
        assertFalse(video.isShowing());
    }

    /** Channel id: the game's map, then the cached id, then the resource; tz_import_id_allow "false" drops the map. */
    @Test
    public void channelIdComesFromTheGameThenTheCacheThenTheResource() throws Exception {
        startGame();
        // With no extra and no cached id, the id comes from the resource: "1".
        assertEquals("1", Global.getInstance().getChannel_id());
        SDKInfo.setChannelId(RuntimeEnvironment.getApplication(), "5");
        resetSdk();
        startGame();
        // After "5" is cached, a fresh init reads "5".
        assertEquals("5", Global.getInstance().getChannel_id());
        resetSdk();
        Robolectric.buildActivity(ExampleGameActivity.class, new Intent().putExtra("channel", "7")).setup();
        // A "channel" extra on the game's intent wins over the cache: "7".
        assertEquals("7", Global.getInstance().getChannel_id());
        resetSdk();
        Robolectric.buildActivity(NoImportGame.class, new Intent().putExtra("channel", "7")).setup();
        // NoImportGame refuses the extra, so init falls back to the cached "5".
        assertEquals("5", Global.getInstance().getChannel_id());
    }

    /** Without a stored uuid init waits 1000 ms before its 600 ms id poll; with one it polls at once. */
    @Test
    public void theFirstInitWaitsASecondForTheUuid() throws Exception {
        startGame();
        // 900 ms of main-looper time plus 300 ms of real time is still before any config request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        Thread.sleep(300);
        assertEquals(0, server.requests("sdk/config").size());
        waitUntil("first config", () -> received("onInitSuccess"));

        resetSdk();
        startGame();
        // With a uuid stored by the first run, 700 ms covers the 600 ms poll; the loop then waits
        // up to 200 × 25 ms = 5 s of real time for the second request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        for (int i = 0; i < 200 && server.requests("sdk/config").size() < 2; i++) {
            Thread.sleep(25);
        }
        assertEquals(2, server.requests("sdk/config").size());
    }

    /** A game whose own resources set tz_import_id_allow to "false". */
    public static class NoImportGame extends ExampleGameActivity {
        private Resources resources;

        @Override
        public Resources getResources() {
            // Built once and cached, so every call returns the same wrapper.
            if (resources == null) {
                Resources base = super.getResources();
                // Reuses the base assets, metrics and configuration; only getString is overridden.
                resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                    @Override
                    public String getString(int id) {
                        // Only the tz_import_id_allow entry reads "false"; every other id reads as
                        // usual.
                        return "tz_import_id_allow".equals(getResourceEntryName(id)) ? "false" : super.getString(id);
                    }
                };
            }
            return resources;
        }
    }
}
