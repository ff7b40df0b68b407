/*
 * Covers the SDK's pay path as seen from the game. The game calls pay with a JSON order, the SDK
 * asks pay/way and, depending on the server's ZfFs setting, starts PayActivity or nothing. A
 * checkout screen (PayTwoActivity or PayThreeActivity) loads pay/list, creates an order through
 * pay/create, opens its page in a WebView and polls pay/order_info until the order is paid or the
 * retry count runs out. The helpers build pay/list replies and open the started screens with
 * Robolectric, while the test server both records each request and scripts the next reply. The
 * last tests cover the real-name form that can stand before a pay.
 */
package example.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixlerex.tzchannellibrary.main.IXLEREX;
import com.ralvenor.sdk.application.Global;
import com.ralvenor.sdk.ui.activity.PayActivity;
import com.ralvenor.sdk.ui.activity.PayThreeActivity;
import com.ralvenor.sdk.ui.activity.PayTwoActivity;
import com.ralvenor.sdk.ui.widget.LoginSelectView;
import com.ralvenor.sdk.ui.widget.RealNameView;
import com.ralvenor.sdk.ui.widget.manager.MiddleManager;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.platform.PlatformServer;

/** Pay jobs 18, 19 and 22: routing by PS_WAY, the web checkout screens and the real-name gate. */
public class PayJobTest extends SdkTestBase {
    /**
     * PayActivity shows this price of "600" as "$6", that is 600 / 100.
     */
    static final String PAY = "{\"price\":\"600\",\"order_id\":\"cp-1\",\"goods_name\":\"60 Gems\",\"goods_id\":6,"
            + "\"server_id\":1,\"server_name\":\"S1\",\"buy_num\":1,\"role_id\":\"r1\",\"role_name\":\"Hero\","
            + "\"notify_url\":\"http://game.example.test/notify\",\"level\":12}";

    static <T extends View> T view(Activity activity, String id) {
        // The cast to T is unchecked, so asking for the wrong view type fails where the result is
        // assigned.
        return activity.findViewById(res("id", id));
    }

    /** The game pays; returns the intent of the screen the SDK starts. */
    static Intent pay(Activity game) {
        return pay(game, PAY);
    }

    static Intent pay(Activity game, String payJson) {
        IXLEREX.getInstance().pay(game, payJson);
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the entry it returns, so the value is kept in an array
        // the lambda can write to, and then returned.
        waitUntil("pay screen", () -> (next[0] = shadowOf(game).getNextStartedActivity()) != null);
        return next[0];
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // This first asserts that the SDK started exactly this class, then setup() runs create,
        // start and resume on it.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Opens a checkout screen with the payInfo of a pay the game starts, as PayActivity hands it on. */
    static <T extends Activity> T checkout(Activity game, Class<T> type) {
        // A real pay is made only to get its payInfo extra. The checkout screen is then opened
        // directly, without tapping through PayActivity.
        return open(type, new Intent(game, type).putExtra("payInfo", pay(game).getStringExtra("payInfo")));
    }

    /** A pay/list reply with the given nations. */
    String payList(String... nations) {
        return "{\"status\":200,\"msg\":\"\",\"data\":[" + String.join(",", nations) + "]}";
    }

    String nation(String name, String... methods) {
        // The flag URL points at the test server, so the image loads in the screen hit it.
        return "{\"name\":\"" + name + "\",\"national_flag_img\":\"" + server.baseUrl() + "img/flag.png\","
                + "\"payment\":[" + String.join(",", methods) + "]}";
    }

    /** A method that lists no pay_stall at all, only its own price. */
    String methodWithoutTiers() {
        // With no pay_stall list, the screens must build the one amount from money 5.5 and
        // currency EUR.
        return "{\"pay_id\":\"notiers\",\"pay_msg\":\"No Tiers\",\"pay_img\":\"" + server.baseUrl() + "img/notiers.png\","
                + "\"currency\":\"EUR\",\"tip_msg\":\"\",\"money\":5.5,\"id\":\"n550\"}";
    }

    /** The SDK reports 961 to the app log as it handles a pay/list reply. */
    boolean payListHandled() {
        // This gives tests something to wait for when a pay/list reply changes nothing visible, as
        // with a nation that has no methods.
        return server.appLogs().stream().anyMatch(l -> "961".equals(l.get("button_id")));
    }

    /** Calls the page's android.close(), as the checkout page does when it is done. */
    static void pageCloses(WebView web) throws Exception {
        Object bridge = shadowOf(web).getJavascriptInterface("android");
        // The bridge is called by reflection because only its object is known here. settle then
        // lets the SDK's close handling run.
        bridge.getClass().getMethod("close").invoke(bridge);
        settle(100);
    }

    @Test
    public void payBeforeLoginOnlyShowsTheNoLoginToast() {
        ExampleGameActivity game = startGame();
        waitUntil("init", () -> received("onInitSuccess"));
        IXLEREX.getInstance().pay(game, PAY);
        settle(500);
        assertEquals(text("tz_account_no_login"), latestToast());
        assertTrue(server.requests("pay/way").isEmpty());
        // Before login the pay stops at the toast: no pay/way request is made and no screen is
        // started.
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void psWayRoutesZfFs1And4ToPayActivityAndOtherValuesNowhere() {
        ExampleGameActivity game = startGame();
        logIn();
        server.setZfFs(1);
        PayActivity pay = open(PayActivity.class, pay(game));
        // The pay/way request carries the order's role id and the session token from Global.
        Map<String, String> way = server.requests("pay/way").get(0);
        assertEquals("r1", way.get("role_id"));
        assertEquals(Global.getInstance().getToken(), way.get("token"));
        assertEquals("60 Gems", ((TextView) view(pay, "activity_pay_goods_name_text")).getText().toString());
        assertEquals("$6", ((TextView) view(pay, "activity_pay_price_txt")).getText().toString());
        assertEquals(View.VISIBLE, view(pay, "activity_pay_google_layout").getVisibility());
        // With ZfFs 1 both the Google row and the other row are shown. With 4 only the other row
        // is shown.
        assertEquals(View.VISIBLE, view(pay, "activity_pay_else_layout").getVisibility());

        server.setZfFs(4);
        pay = open(PayActivity.class, pay(game));
        assertEquals(View.GONE, view(pay, "activity_pay_google_layout").getVisibility());
        assertEquals(View.VISIBLE, view(pay, "activity_pay_else_layout").getVisibility());

        server.setZfFs(2);
        IXLEREX.getInstance().pay(game, PAY);
        waitUntil("third PS_WAY", () -> server.requests("pay/way").size() == 3);
        settle(500);
        // A ZfFs of 2 is asked for and answered, but the wait for the third request and the settle
        // show that no screen was started and no order was created.
        assertNull(shadowOf(game).getNextStartedActivity());
        assertTrue(server.requests("pay/create").isEmpty());
    }

    @Test
    public void otherRowPaysOnTheWebCheckoutAndThePageClosesIt() throws Exception {
        server.setZfFs(4);
        // With these retry values, polls are one second apart, up to retry_total + 1 = 6 of them.
        server.setRetry(1, 5);
        ExampleGameActivity game = startGame();
        logIn();
        PayActivity pay = open(PayActivity.class, pay(game));
        view(pay, "activity_pay_else_layout").performClick();
        // Tapping the other row finishes PayActivity and starts the web checkout.
        assertTrue(pay.isFinishing());
        PayThreeActivity three = open(PayThreeActivity.class, shadowOf(pay).getNextStartedActivity());

        waitUntil("pay list", () -> "Test Land".equals(((TextView) view(three, "tv_zhu_nation")).getText().toString()));
        // Glide has to finish its loads before the flag and wallet images can be checked.
        assertTrue(Glide.awaitLoads(5000));
        settle(100);
        assertNotNull(((ImageView) view(three, "iv_zhu_nation")).getDrawable());
        assertNotNull(((ImageView) view(three, "img_wallet_one")).getDrawable());
        assertNotNull(((ImageView) view(three, "img_wallet_two")).getDrawable());
        assertEquals(View.GONE, view(three, "rl_wallet_three").getVisibility());
        assertEquals(1, ((AdapterView<?>) view(three, "list_nation")).getAdapter().getCount());
        // The default list has one nation with two methods, so two wallet slots are shown and the
        // third is hidden.
        assertEquals(2, ((AdapterView<?>) view(three, "grid_pay_state")).getAdapter().getCount());

        // Second wallet: a method without tiers gets one amount built from its own price.
        view(three, "rl_wallet_two").performClick();
        // Here a single amount is built from the method's own price because it has no tiers.
        AdapterView<?> amounts = view(three, "grid_pay_item");
        assertEquals(1, amounts.getAdapter().getCount());
        waitUntil("amount shown", () -> amounts.getChildCount() == 1);
        amounts.getChildAt(0).findViewById(res("id", "rl_background")).performClick();
        view(three, "image_pay").performClick();

        WebView web = view(three, "web_view");
        waitUntil("pay page", () -> shadowOf(web).getLastLoadedUrl() != null);
        PlatformServer.Order order = server.orders().get(0);
        Map<String, String> info = server.requests("pay/create").get(0);
        assertEquals("testwallet", info.get("sdk"));
        // The order is created with the chosen method's sdk and the mc_id of the chosen amount,
        // plus the game's order_id.
        assertEquals("w600", info.get("mc_id"));
        assertEquals("cp-1", info.get("order_id"));
        // The page address is the server's pay/page with the new order's id.
        assertEquals(server.baseUrl() + "pay/page?order_id=" + order.orderId, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, web.getVisibility());

        // The page's Pay button marks the order paid; the next poll sees it and polling stops.
        waitUntil("first poll", () -> server.requests("pay/order_info").size() == 1);
        // Marking the order paid after the first poll lets the second poll see it.
        server.markPaid(order.orderId);
        waitUntil("paid poll", () -> FirebaseAnalytics.getLoggedEvents().stream().anyMatch(e -> e.name.equals("DPurchase")));
        settle(3000);
        // The paid poll logs DPurchase. Three more seconds at a one-second span would bring more
        // polls if polling went on, so a count of 2 shows it stopped.
        assertEquals(2, server.requests("pay/order_info").size());

        pageCloses(web);
        assertEquals(text("tz_pay_succeed"), latestToast());
        // When the page closes, the success toast shows and the checkout finishes.
        assertTrue(three.isFinishing());
    }

    @Test
    public void payTwoActivityPaysTheSameWayWithinTheRetryTotal() throws Exception {
        // A span of 1 s with a total of 2 gives 2 + 1 = 3 polls while the order stays unpaid.
        server.setRetry(1, 2);
        ExampleGameActivity game = startGame();
        logIn();
        Intent payInfo = pay(game);
        PayTwoActivity two = open(PayTwoActivity.class, new Intent(game, PayTwoActivity.class)
                .putExtra("payInfo", payInfo.getStringExtra("payInfo")));

        waitUntil("pay list", () -> "USD".equals(((TextView) view(two, "tv_price_one")).getText().toString()));
        assertEquals("6.0", ((TextView) view(two, "tv_price_two")).getText().toString());
        // PayTwoActivity shows the currency and the price "6.0" from the list, along with two
        // methods.
        assertEquals(2, ((AdapterView<?>) view(two, "gv_active")).getAdapter().getCount());
        // The pay button sits by the price; the method icons in gv_active share its id.
        ((View) view(two, "tv_price_two").getParent()).findViewById(res("id", "image_pay")).performClick();

        // The pay button is found through tv_price_two's parent because the method icons share its
        // id.
        WebView web = view(two, "web_view");
        waitUntil("pay page", () -> shadowOf(web).getLastLoadedUrl() != null);
        Map<String, String> info = server.requests("pay/create").get(0);
        assertEquals("testpay", info.get("sdk"));
        assertEquals("s600", info.get("mc_id"));
        assertEquals(server.baseUrl() + "pay/page?order_id=" + server.orders().get(0).orderId, shadowOf(web).getLastLoadedUrl());

        // Unpaid: ORDER_INFO is asked every retry_span seconds, retry_total + 1 times, then no more.
        waitUntil("first poll", () -> server.requests("pay/order_info").size() == 1);
        settle(900);
        // At 900 ms the one-second span has not passed, so there is still one poll.
        assertEquals(1, server.requests("pay/order_info").size());
        waitUntil("polls", () -> server.requests("pay/order_info").size() == 3);
        settle(2500);
        // After the third poll, 2.5 s more brings none, so polling stopped at retry_total + 1.
        assertEquals(3, server.requests("pay/order_info").size());

        pageCloses(web);
        assertEquals(text("tz_pay_succeed"), latestToast());
        // Closing the page gives the same success toast and finish here, with the order unpaid.
        assertTrue(two.isFinishing());
    }

    @Test
    public void payThreeActivityTakesAMethodWithoutTiersAndANationWithoutMethods() {
        ExampleGameActivity game = startGame();
        logIn();
        // The first nation has a method without tiers and the second has no methods.
        server.replyNext("pay/list", payList(nation("Tier Land", methodWithoutTiers()), nation("Empty Land")));
        PayThreeActivity three = checkout(game, PayThreeActivity.class);
        TextView nationName = view(three, "tv_zhu_nation");
        waitUntil("pay list", () -> "Tier Land".equals(nationName.getText().toString()));
        assertEquals(View.VISIBLE, view(three, "rl_wallet_one").getVisibility());
        // One method fills only the first wallet slot.
        assertEquals(View.GONE, view(three, "rl_wallet_two").getVisibility());

        // The method's own price stands in as its only tier.
        view(three, "rl_wallet_one").performClick();
        AdapterView<?> amounts = view(three, "grid_pay_item");
        waitUntil("amount shown", () -> amounts.getChildCount() == 1);
        // The only amount reads "EUR 5.5", built from the method's currency and money.
        assertEquals("EUR 5.5", ((TextView) amounts.getChildAt(0).findViewById(res("id", "tv_two"))).getText().toString());

        // A nation without methods leaves no wallet slot to tap.
        view(three, "rl_nation").performClick();
        AdapterView<?> nations = view(three, "list_nation");
        waitUntil("nation list", () -> nations.getChildCount() == 2);
        // Choosing row 1 selects the second nation, which has no methods.
        nations.performItemClick(nations.getChildAt(1), 1, 1);
        settle(100);
        assertEquals("Empty Land", nationName.getText().toString());
        assertEquals(View.GONE, view(three, "rl_wallet_one").getVisibility());
        assertEquals(View.GONE, view(three, "rl_wallet_two").getVisibility());
        // With no methods, all three wallet slots are hidden.
        assertEquals(View.GONE, view(three, "rl_wallet_three").getVisibility());
    }

    @Test
    public void payThreeActivityToastsAPayReplyWithoutDataAndRetriesAStatusReplyWithoutData() {
        server.setRetry(1, 5);
        ExampleGameActivity game = startGame();
        logIn();
        PayThreeActivity three = checkout(game, PayThreeActivity.class);
        waitUntil("pay list", () -> "Test Land".equals(((TextView) view(three, "tv_zhu_nation")).getText().toString()));
        view(three, "rl_wallet_two").performClick();
        AdapterView<?> amounts = view(three, "grid_pay_item");
        waitUntil("amount shown", () -> amounts.getChildCount() == 1);
        amounts.getChildAt(0).findViewById(res("id", "rl_background")).performClick();

        // A pay/create reply without data gives the error toast, and the page is neither loaded
        // nor is the screen finished.
        server.replyNext("pay/create", "{\"status\":200,\"msg\":\"\"}");
        view(three, "image_pay").performClick();
        waitUntil("error toast", () -> text("tz_http_error_four").equals(latestToast()));
        WebView web = view(three, "web_view");
        assertFalse(three.isFinishing());
        assertNull(shadowOf(web).getLastLoadedUrl());

        // Here the order is created, but the first status poll has no data, and the screen keeps
        // polling instead of closing.
        server.replyNext("pay/order_info", "{\"status\":200,\"msg\":\"\"}");
        LoginJobTest.pause(); // the pay button ignores taps closer than 800 ms
        view(three, "image_pay").performClick();
        waitUntil("pay page", () -> shadowOf(web).getLastLoadedUrl() != null);
        waitUntil("poll after the one without data", () -> server.requests("pay/order_info").size() == 2);
        assertFalse(three.isFinishing());
    }

    @Test
    public void payTwoActivityToastsAPayReplyWithoutDataAndRetriesAStatusReplyWithoutData() {
        server.setRetry(1, 5);
        ExampleGameActivity game = startGame();
        logIn();
        PayTwoActivity two = checkout(game, PayTwoActivity.class);
        waitUntil("pay list", () -> "USD".equals(((TextView) view(two, "tv_price_one")).getText().toString()));
        // The button is looked up once and reused for both taps.
        View payButton = ((View) view(two, "tv_price_two").getParent()).findViewById(res("id", "image_pay"));

        server.replyNext("pay/create", "{\"status\":200,\"msg\":\"\"}");
        payButton.performClick();
        waitUntil("error toast", () -> text("tz_http_error_four").equals(latestToast()));
        WebView web = view(two, "web_view");
        assertFalse(two.isFinishing());
        // The same error path as PayThreeActivity: a toast, no page and the screen stays open.
        assertNull(shadowOf(web).getLastLoadedUrl());

        server.replyNext("pay/order_info", "{\"status\":200,\"msg\":\"\"}");
        LoginJobTest.pause(); // the pay button ignores taps closer than 800 ms
        payButton.performClick();
        waitUntil("pay page", () -> shadowOf(web).getLastLoadedUrl() != null);
        // A status reply without data is followed by a second poll, and the screen stays open.
        waitUntil("poll after the one without data", () -> server.requests("pay/order_info").size() == 2);
        assertFalse(two.isFinishing());
    }

    @Test
    public void payTwoActivityPaysNothingWithoutAMethodAndPricesAMethodWithoutTiers() {
        ExampleGameActivity game = startGame();
        logIn();
        server.replyNext("pay/list", payList(nation("Empty Land")));
        PayTwoActivity empty = checkout(game, PayTwoActivity.class);
        // A nation with no methods changes nothing visible, so the test waits for the SDK's
        // app-log report of the reply.
        waitUntil("pay list handled", this::payListHandled);
        ((View) view(empty, "tv_price_two").getParent()).findViewById(res("id", "image_pay")).performClick();
        settle(500);
        // With no method chosen, tapping pay creates no order.
        assertTrue(server.requests("pay/create").isEmpty());
        assertFalse(empty.isFinishing());

        server.replyNext("pay/list", payList(nation("Tier Land", methodWithoutTiers())));
        PayTwoActivity two = checkout(game, PayTwoActivity.class);
        waitUntil("pay list", () -> "EUR".equals(((TextView) view(two, "tv_price_one")).getText().toString()));
        assertEquals("5.5", ((TextView) view(two, "tv_price_two")).getText().toString());
        // A method without tiers is priced from its own money, 5.5, and gets one entry in the
        // grid.
        assertEquals(1, ((AdapterView<?>) view(two, "grid_specific_item")).getAdapter().getCount());
    }

    @Test
    public void payActivityShowsAPriceNotInWholeCentsAsGivenWithANotice() {
        ExampleGameActivity game = startGame();
        logIn();
        // The price "9.99" is shown as given, with the tz_jinrong_no notice.
        PayActivity pay = open(PayActivity.class, pay(game, PAY.replace("\"600\"", "\"9.99\"")));
        waitUntil("notice", () -> text("tz_jinrong_no").equals(latestToast()));
        assertEquals("$9.99", ((TextView) view(pay, "activity_pay_price_txt")).getText().toString());
    }

    @Test
    public void realNameGateOpensTheFormAndThePayAfterItGoesOn() {
        // With the server's real-auth state set to 2 and a message, pay opens the real-name form
        // instead of going on.
        server.setRealAuth(2, "Verify before paying.");
        ExampleGameActivity game = startGame();
        logIn();
        IXLEREX.getInstance().pay(game, PAY);
        // The form is already showing when pay returns, so it is read without waiting.
        Dialog form = latestDialog();
        assertTrue(RealNameView.open && form.isShowing());
        assertEquals("Verify before paying.", ((TextView) form.findViewById(res("id", "tv_real_name_content"))).getText().toString());
        // The form hides its clear icon.
        assertEquals(View.GONE, form.findViewById(res("id", "iv_clear")).getVisibility());
        settle(300);
        // No pay/way is asked while the form is open.
        assertTrue(server.requests("pay/way").isEmpty());

        ((EditText) form.findViewById(res("id", "edit_user_name"))).setText("Test Person");
        ((EditText) form.findViewById(res("id", "edit_id_number"))).setText("11010119900307123X");
        form.findViewById(res("id", "btn_next")).performClick();
        // The form closes when the server accepts the real name and Global's real_auth becomes 1.
        waitUntil("real name accepted", () -> Global.getInstance().getReal_auth() == 1);
        assertFalse(form.isShowing());
        assertEquals("Test Person", server.requests("sdk/real_auth").get(0).get("real_name"));

        // Once verified, the same pay goes on to PayActivity.
        assertEquals(PayActivity.class.getName(), pay(game).getComponent().getClassName());
    }

    /** The form's switch-account row logs out and the next login reaches the game again. */
    @Test
    public void realNameFormSwitchAccountLogsInAgainForTheGame() {
        server.setRealAuth(2, "Verify before paying.");
        ExampleGameActivity game = startGame();
        logIn();
        IXLEREX.getInstance().pay(game, PAY);
        // Clearing the received events means the later wait sees only the new login.
        ExampleGameActivity.received.clear();
        latestDialog().findViewById(res("id", "li_qiehuan")).performClick();
        // The switch-account row logs out at once, before the login screen appears.
        assertFalse(Global.getInstance().isLoginState());
        waitUntil("login dialog", () -> MiddleManager.getInstance().getCurrentUI() instanceof LoginSelectView);
        // Logging in from the account list sends a fresh LoginSuccess to the game.
        find(MiddleManager.getInstance().getCurrentUI(), "tz_login").performClick();
        waitUntil("new login", () -> received("LoginSuccess"));
        assertTrue(Global.getInstance().isLoginState());
    }
}
