/*
 * Drives game-facing SDK calls on a logged-in game activity and checks what each one produces: the
 * Facebook promo page and share dialog, view intents for app_action, the exit dialog, role and
 * level reports, event logs and the yx config reply. Every test begins with loggedIn(). It then
 * calls the IXLEREX entry points with single-quoted JSON strings and inspects the side dialog held
 * by TzService, started activities, requests recorded by the test server, and events logged by
 * Firebase Analytics and Facebook app events. Server requests and analytics arrive asynchronously,
 * so assertions that depend on them first wait on a condition.
 */
package example.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixlerex.tzchannellibrary.main.IXLEREX;
import com.ralvenor.sdk.R;
import com.ralvenor.sdk.application.Global;
import com.ralvenor.sdk.http.callback.YxCfgCallBack;
import com.ralvenor.sdk.ui.listener.IExitClickListener;
import com.ralvenor.sdk.ui.service.TzService;
import com.ralvenor.sdk.ui.view.FbScoreDialog;
import com.ralvenor.sdk.ui.view.SideDialog;
import com.ralvenor.sdk.ui.widget.ExitView;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Test;

public class GameCallsJobTest extends SdkTestBase {
    /**
     * Role JSON with the level left as %s: String.format(ROLE, 10) gives level:'10', and
     * String.format(ROLE, "abc") gives a non-numeric level.
     */
    private static final String ROLE = "{server_id:'s1',server_name:'One',role_id:'r1',role_nick:'Hero',level:'%s'}";

    /**
     * The activity is returned so that tests can pass it to SDK calls that take an Activity.
     */
    private ExampleGameActivity loggedIn() {
        ExampleGameActivity activity = startGame();
        logIn();
        return activity;
    }

    /**
     * Keeps the server's request order; a request with no "ident" field becomes null in the list.
     */
    private static List<String> idents(List<Map<String, String>> requests) {
        return requests.stream().map(r -> r.get("ident")).collect(Collectors.toList());
    }

    @Test
    public void facebookPageOpensWithTheSessionAndShareGoesToFacebook() {
        ExampleGameActivity activity = loggedIn();
        // type fb_share opens the side dialog, and the role_id given here is carried into the page
        // URL.
        IXLEREX.getInstance().universal(activity, "{url:{type:'fb_share',role_id:'r7'}}");
        SideDialog page = TzService.getInstance().sideDialog;
        assertTrue(page.isShowing());
        String url = shadowOf(FloatingBallJobTest.loaded(page)).getLastLoadedUrl();
        // Only the prefix is checked: app, channel, user id and token from Global, then role_id=r7
        // and a trailing '&'. Later parameters therefore do not affect the test. The URL is also
        // the failure message.
        assertTrue(url, url.startsWith(server.baseUrl() + "pages/fbpromo.html?app_id=1001&channel_id=1&user_id="
                + Global.getInstance().getUser_id() + "&user_token=" + Global.getInstance().getToken() + "&role_id=r7&"));

        // type facebook_share hands url and txt to the share dialog; the test ShareDialog records
        // the content it was given.
        IXLEREX.getInstance().universal(activity, "{url:{type:'facebook_share',url:'http://game.example/invite',txt:'Come and play'}}");
        ShareLinkContent shared = (ShareLinkContent) ShareDialog.getSharedContent().get(0);
        assertEquals("http://game.example/invite", shared.getContentUrl().toString());
        assertEquals("Come and play", shared.getQuote());
        // The share activity is started for a result with this request code; the next test answers
        // with the same code.
        assertEquals(64207, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void shareFromTheFacebookPageReportsItsResultEvenAfterThePageCloses() {
        ExampleGameActivity activity = loggedIn();
        IXLEREX.getInstance().universal(activity, "{url:{type:'fb_share',role_id:'r7'}}");
        SideDialog page = TzService.getInstance().sideDialog;
        WebView web = FloatingBallJobTest.loaded(page);
        // The page's WebView exposes a JavaScript interface named "android"; the test calls its
        // methods directly, as the page script would.
        SideDialog.JiaoHu js = (SideDialog.JiaoHu) shadowOf(web).getJavascriptInterface("android");
        js.fb_fx("{\"param\":{\"u\":\"http://game.example/x\",\"t\":\"hi\"}}");
        // Closing the page before the share result arrives checks that the result handling does
        // not depend on the page still being open.
        js.close();
        // Makes the next share report a post id, so the answered result counts as a success and
        // produces the success toast.
        ShareDialog.setNextShareResult("post-1");
        LoginJobTest.answer(activity, 64207, Activity.RESULT_OK);
        // Gives the result handling time to run before the toast is read.
        settle(100);
        assertEquals(text("tz_share_succeed"), latestToast());

        // Reopening after close builds a new WebView rather than reusing the closed one, and it
        // loads the promo page again.
        page.show();
        WebView again = FloatingBallJobTest.loaded(page);
        assertNotSame(web, again);
        assertTrue(shadowOf(again).getLastLoadedUrl().startsWith(server.baseUrl() + "pages/fbpromo.html?"));
    }

    @Test
    public void appActionOpensTheUrlAndAnEmptyUrlDoesNothing() {
        ExampleGameActivity activity = loggedIn();
        // An empty url starts nothing, so getNextStartedActivity stays null.
        IXLEREX.getInstance().universal(activity, "{url:{type:'app_action',url:''}}");
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A non-empty url is opened as an ACTION_VIEW intent whose data is the url string
        // unchanged.
        IXLEREX.getInstance().universal(activity, "{url:{type:'app_action',url:'market://details?id=example.game'}}");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("market://details?id=example.game", view.getDataString());
    }

    @Test
    public void backKeyAndShowExitTipOpenTheExitDialogThatCancelsOrExits() {
        ExampleGameActivity activity = loggedIn();
        // The back key opens the exit dialog, and ExitView.isShow() follows its visibility through
        // the rest of this test.
        activity.onBackPressed();
        assertTrue(ExitView.isShow());
        Dialog exit = latestDialog();
        exit.findViewById(R.id.iv_clear).performClick();
        assertFalse(ExitView.isShow());
        // showExitTip, sent through universal, opens the same dialog without a back key.
        IXLEREX.getInstance().universal(activity, "{url:{type:'showExitTip'}}");
        assertTrue(ExitView.isShow());
        // A back press while the dialog is showing closes it and does not finish the activity.
        activity.onBackPressed();
        assertFalse(ExitView.isShow());
        assertFalse(activity.isFinishing());

        // IXLEREX's own listener ends the process (System.exit), so exit is followed to the listener.
        List<String> calls = new CopyOnWriteArrayList<>();
        // onExit records the login state and the floating ball as they are when the listener runs.
        TzService.exitTz(activity, new IExitClickListener() {
            public void onBack() {
            }

            public void onCancer() {
            }

            public void onExit() {
                calls.add("exit, logged in: " + Global.getInstance().isLoginState() + ", ball: " + FloatingBallJobTest.ball(activity));
            }
        });
        exit.findViewById(R.id.exit_exit).performClick();
        // One entry means onExit ran exactly once. By then the user is logged out and the floating
        // ball is gone.
        assertEquals(List.of("exit, logged in: false, ball: null"), calls);
        assertFalse(ExitView.isShow());
    }

    @Test
    public void exitDialogIsBuiltAgainForANewGameActivity() {
        ExampleGameActivity first = loggedIn();
        first.onBackPressed();
        latestDialog().findViewById(R.id.iv_clear).performClick();
        // Takes the first activity through pause, stop and destroy before a second game activity
        // starts.
        game.pause().stop().destroy();

        ExampleGameActivity second = startGame();
        second.onBackPressed();
        assertTrue(ExitView.isShow());
        // The dialog's context wraps the second activity, so the exit dialog was built again
        // rather than kept from the destroyed one.
        assertSame(second, ((ContextWrapper) latestDialog().getContext()).getBaseContext());
    }

    @Test
    public void exitDialogWithoutAListenerTakesKeyPresses() {
        ExampleGameActivity activity = loggedIn();
        // A null listener is passed on purpose.
        TzService.exitTz(activity, null);
        // A volume-up key sent to the dialog neither throws nor closes it.
        latestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertTrue(ExitView.isShow());
    }

    @Test
    public void roleReportsReachTheServerAndLevelUpShowsTheRatingPrompt() {
        server.setSatLog(1, 10);
        ExampleGameActivity activity = loggedIn();
        // create_role_time is sent only in this report and is expected back unchanged in the
        // server's record.
        IXLEREX.getInstance().reportUserData(activity, "{server_id:'s1',server_name:'One',role_id:'r1',role_nick:'Hero',level:'1',create_role_time:'1700000000'}");
        waitUntil("role report", () -> server.roleReports().size() == 1);
        Map<String, String> report = server.roleReports().get(0);
        assertEquals(Global.getInstance().getUser_id(), report.get("user_id"));
        // The four fields are joined with spaces so that a single assertion checks them all.
        assertEquals("r1 Hero s1 1700000000", report.get("role_id") + " " + report.get("role_nick") + " " + report.get("server_id") + " " + report.get("create_role_time"));

        IXLEREX.getInstance().roleUpgrade(activity, String.format(ROLE, 10));
        // The rating dialog, the Firebase event and the second role report arrive independently,
        // so the wait covers all three.
        waitUntil("rating prompt", () -> latestDialog() instanceof FbScoreDialog && !FirebaseAnalytics.getLoggedEvents().isEmpty()
                && server.roleReports().size() == 2);
        assertEquals("10", server.roleReports().get(1).get("level"));
        // The level-10 upgrade stores exactly one event, identified level_10.
        assertEquals(List.of("level_10"), idents(server.eventStores()));
        assertEquals("level_10", FirebaseAnalytics.getLoggedEvents().get(0).name);
        // The same upgrade logs Facebook's unlocked-achievement event.
        assertEquals(AppEventsConstants.EVENT_NAME_UNLOCKED_ACHIEVEMENT, AppEventsLogger.getLoggedEvents().get(0).name);
        assertEquals("10", server.satLogs().get(0).get("role_level"));
        Dialog prompt = latestDialog();
        // Confirm opens the promo page through a view intent; close then dismisses the prompt.
        prompt.findViewById(R.id.btn_confirm).performClick();
        assertEquals(server.baseUrl() + "pages/fbpromo.html", shadowOf(activity).getNextStartedActivity().getDataString());
        prompt.findViewById(R.id.image_close).performClick();
        assertFalse(prompt.isShowing());
    }

    @Test
    public void levelEventsGoOnceAndTheRatingCheckWaitsForRv() {
        ExampleGameActivity activity = loggedIn();
        IXLEREX.getInstance().roleUpgrade(activity, String.format(ROLE, 10));
        waitUntil("level 10 event", () -> FirebaseAnalytics.getLoggedEvents().size() == 1);
        // Level 29 adds no event: the recorded idents stay level_10 and level_60.
        IXLEREX.getInstance().roleUpgrade(activity, String.format(ROLE, 29));
        IXLEREX.getInstance().roleUpgrade(activity, String.format(ROLE, 60));
        waitUntil("level 60 event and rating check", () -> FirebaseAnalytics.getLoggedEvents().size() == 2 && server.satLogs().size() == 1);
        // Extra time lets any further event or sat log arrive, so the counts checked below are
        // final.
        settle(200);
        assertEquals(List.of("level_10", "level_60"), idents(server.eventStores()));
        assertEquals("level_60", FirebaseAnalytics.getLoggedEvents().get(1).name);
        // Without the setSatLog call made in the test above, the level-10 upgrade posts no sat log
        // here; only level 60 does.
        assertEquals(1, server.satLogs().size());
        assertEquals("60", server.satLogs().get(0).get("role_level"));
    }

    @Test
    public void aMissingOrNonNumericLevelIsReportedWithoutALevelEvent() {
        ExampleGameActivity activity = loggedIn();
        // No level field at all; the next call sends the non-numeric "abc".
        IXLEREX.getInstance().roleUpgrade(activity, "{server_id:'s1',server_name:'One',role_id:'r1',role_nick:'Hero'}");
        IXLEREX.getInstance().roleUpgrade(activity, String.format(ROLE, "abc"));
        waitUntil("role reports", () -> server.roleReports().size() == 2);
        settle(300);
        // Sorted because the two reports can arrive in either order; the missing level is sent as
        // an empty string.
        assertEquals(List.of("", "abc"), server.roleReports().stream().map(r -> r.get("level")).sorted().collect(Collectors.toList()));
        // Neither upgrade stores a level event.
        assertEquals(List.of(), server.eventStores());
    }

    @Test
    public void setLogAndInitPostTheirEventLogs() {
        loggedIn();
        IXLEREX.getInstance().setLog(777);
        // The wait also needs a tt log, so both posts are present before they are compared.
        waitUntil("app log", () -> server.appLogs().stream().anyMatch(log -> "777".equals(log.get("button_id"))) && !server.ttLogs().isEmpty());
        Map<String, String> log = server.appLogs().stream().filter(l -> "777".equals(l.get("button_id"))).findFirst().get();
        Global global = Global.getInstance();
        // role_id is "0" here, since this test reports no role.
        assertEquals("1001 1 " + global.getUser_id() + " 0 android", log.get("app_id") + " " + log.get("channel_id") + " "
                + log.get("user_id") + " " + log.get("role_id") + " " + log.get("platform"));
        assertEquals(global.getPhoneModel(), log.get("phone_model"));
        assertTrue(Long.parseLong(log.get("click_time")) > 0);

        Map<String, String> tt = server.ttLogs().get(0);
        assertEquals("1001 1 0", tt.get("game_id") + " " + tt.get("channel_id") + " " + tt.get("os"));
        // The app log and the tt log share one non-empty uuid.
        assertEquals(log.get("uuid"), tt.get("uuid"));
        assertFalse(tt.get("uuid").isEmpty());
        assertEquals(global.getAndroidId() + " " + global.getPhoneModel(), tt.get("android_id") + " " + tt.get("phone_model"));
    }

    @Test
    public void yxCfgHandsTheReplyToTheCallback() throws Exception {
        loggedIn();
        List<String> replies = new CopyOnWriteArrayList<>();
        // The callback receives the raw reply string, and the test parses it as JSON.
        TzService.getInstance().yxCfg(new YxCfgCallBack() {
            public void onYxCfgSuccess(String response) {
                replies.add(response);
            }
        });
        waitUntil("yx config", () -> !replies.isEmpty());
        JSONObject reply = new JSONObject(replies.get(0));
        assertEquals(200, reply.getInt("status"));
        assertTrue(reply.has("data"));
        // The yx_cfg request carries the app id 1001 and the channel id 1.
        assertEquals("1001 1", server.requests("sdk/yx_cfg").get(0).get("app_id") + " " + server.requests("sdk/yx_cfg").get(0).get("channel_id"));
    }
}
