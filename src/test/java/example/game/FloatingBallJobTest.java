/*
 * Robolectric tests for the floating ball that RoundView places on the game activity's window and
 * for the side panel that a tap on it opens. They find the ball by scanning the views held by the
 * shadow window manager and move the activity through pause, resume and destroy. They then check
 * the ball's visibility, its layout position and its removal on an account switch. The panel test
 * loads its WebView and calls the JavaScript bridge object directly to update the user, open a
 * support page, log out and close.
 */
package example.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.ixlerex.tzchannellibrary.main.IXLEREX;
import com.ralvenor.sdk.R;
import com.ralvenor.sdk.application.Global;
import com.ralvenor.sdk.dao.UserDbHelper;
import com.ralvenor.sdk.ui.activity.XieyiActivity;
import com.ralvenor.sdk.ui.service.TzService;
import com.ralvenor.sdk.ui.view.LoginDialog;
import com.ralvenor.sdk.ui.view.SideDialog;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;


public class FloatingBallJobTest extends SdkTestBase {


    /** The floating ball: the image view RoundView put on the activity's window, or null. */
    static ImageView ball(Activity activity) {
        // Returns the first ImageView found on the window, which these tests take to be the ball.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews()) {
            if (view instanceof ImageView) {
                return (ImageView) view;
            }
        }
        return null;
    }

    /** Lets the panel load its page, as the WebView reports it. */
    static WebView loaded(Dialog panel) {
        WebView web = panel.findViewById(R.id.web_view);
        // Robolectric does not load pages, so the client's success callbacks are fired by hand
        // before settling.
        shadowOf(web).performSuccessfulPageLoadClientCallbacks();
        settle(100);
        return web;
    }

    @Test
    public void ballIsShownOnlyWhenLoggedInAndFollowsTheGameActivity() {
        ExampleGameActivity activity = startGame();
        waitUntil("login dialog", () -> latestDialog() instanceof LoginDialog);
        // Before login, a pause and resume cycle must not add a ball.
        game.pause().resume();
        assertNull(ball(activity));

        logIn();
        ImageView ball = ball(activity);
        assertEquals(View.VISIBLE, ball.getVisibility());
        game.pause();
        // Pausing only hides the ball, and resuming shows the same view again rather than a new
        // one.
        assertEquals(View.GONE, ball.getVisibility());
        game.resume();
        assertSame(ball, ball(activity));
        assertEquals(View.VISIBLE, ball.getVisibility());
        // The ball was never docked left, so its gravity is TOP|RIGHT and x 30 is measured in from
        // the right edge.
        TzService.getInstance().setRoundView(30, 400);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) ball.getLayoutParams();
        assertEquals(30, params.x);
        assertEquals(400, params.y);
        assertEquals(Gravity.TOP | Gravity.RIGHT, params.gravity);

        // Switching accounts removes the ball, and resuming while logged out must not bring it
        // back.
        IXLEREX.getInstance().switchAccount(activity);
        assertNull(ball(activity));
        game.pause().resume();
        assertNull(ball(activity));
    }

    @Test
    public void ballClosesWhenTheGameActivityIsDestroyed() {
        ExampleGameActivity activity = startGame();
        logIn();
        assertNotNull(ball(activity));
        // Destroying the activity takes the ball off its window.
        game.pause().stop().destroy();
        assertNull(ball(activity));
    }

    @Test
    public void tapOpensTheRoundWindowPanelWithItsBridge() {
        ExampleGameActivity activity = startGame();
        logIn();
        Global global = Global.getInstance();
        ball(activity).performClick();
        SideDialog panel = TzService.getInstance().sideDialog;
        assertTrue(panel.isShowing());
        WebView web = loaded(panel);
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith(server.baseUrl() + "pages/ball.html?app_id=1001&channel_id=1&user_id="
                + global.getUser_id() + "&user_token=" + global.getToken() + "&"));
        assertTrue(url, url.endsWith("&page_item=1"));
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        // The web area's height is the screen width times 375/543; a width of 1086 gives 750.
        assertEquals(width * 375 / 543, panel.findViewById(R.id.rl_webview).getLayoutParams().height);

        // The bridge is registered under the name "android", and the test calls its methods as the
        // loaded page would.
        SideDialog.JiaoHu js = (SideDialog.JiaoHu) shadowOf(web).getJavascriptInterface("android");
        // updateUser takes the page's JSON and must change both the nick held in memory and the
        // stored account record.
        js.updateUser("{param:{data:{bind_account:1,bind_fb:0,bind_google:0,nick:'Hero',user_name:'demo01',user_id:'"
                + global.getUser_id() + "'}}}");
        assertEquals("Hero", global.getNick());
        assertEquals("Hero", UserDbHelper.getInstance().getAccountData(global.getUser_id()).getNick());
        js.kfWe("{param:{u:'" + server.baseUrl() + "pages/fb_kf.html'}}");
        Intent kf = shadowOf(activity).getNextStartedActivity();
        assertEquals(XieyiActivity.class.getName(), kf.getComponent().getClassName());
        assertEquals(server.baseUrl() + "pages/fb_kf.html", kf.getStringExtra("url"));
        // Until TzService's login state is set to true, logout leaves the panel open; after
        // setLoginState(true) it closes the panel and a new login dialog appears.
        js.logout();
        assertTrue(panel.isShowing());
        js.close();
        assertFalse(panel.isShowing());

        TzService.getInstance().setLoginState(true);
        ball(activity).performClick();
        panel = TzService.getInstance().sideDialog;
        js = (SideDialog.JiaoHu) shadowOf(loaded(panel)).getJavascriptInterface("android");
        // Captures the current dialog so that the wait below needs a new LoginDialog, not the one
        // already there.
        Dialog before = latestDialog();
        js.logout();
        assertFalse(panel.isShowing());
        waitUntil("login dialog again", () -> latestDialog() != before && latestDialog() instanceof LoginDialog && latestDialog().isShowing());
    }
}
