/*
 * Covers the Google Play billing paths of the pay flow and the replay of purchases kept in the
 * SDKInfo stores. Small helpers read the consume, notification and order-notify stores, map null
 * to "" and build stored entries as a JSONObject from a map. Stored lists are joined with SEP.
 * Each test sets the server's pay mode, registers products with BillingStandIn, drives a purchase
 * or a login, then checks the server requests and what is left in each store.
 */
package example.game;

import static example.game.PayJobTest.open;
import static example.game.PayJobTest.pay;
import static example.game.PayJobTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingStandIn;
import com.android.billingclient.api.Purchase;
import com.ixlerex.tzchannellibrary.main.IXLEREX;
import com.ralvenor.sdk.application.Global;
import com.ralvenor.sdk.ui.activity.PayActivity;
import com.ralvenor.sdk.ui.core.SDKInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.platform.PlatformServer;

/** Pay jobs 20 and 21: Google Play billing through the billing stand-in, and the stored-order replay after login. */
public class GooglePayJobTest extends SdkTestBase {
    /**
     * Separator joining stored entries inside one stored string, used exactly as written.
     */
    private static final String SEP = "##,=,,##,!";

    /**
     * The application context is what the SDKInfo getters read from.
     */
    private static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    private static String consume() {
        return nonNull(SDKInfo.getConsume(ctx()));
    }

    private static String notification() {
        return nonNull(SDKInfo.getNotification(ctx()));
    }

    private static String orderNotify() {
        return nonNull(SDKInfo.getOrderNotify(ctx()));
    }

    /**
     * Turns an unset store into "" so that assertions can compare and concatenate the stores
     * directly.
     */
    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    /** A stored entry, built as the SDK builds it: a JSON object from a map. */
    private static String entry(String... kv) {
        // Arguments are read as key, value pairs; an odd count throws at kv[i + 1].
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put(kv[i], kv[i + 1]);
        }
        return new JSONObject(map).toString();
    }

    private static String purchaseJson(String token, String order) {
        return entry("orderId", "GPA." + token, "productId", "goods_6", "purchaseToken", token, "obfuscatedAccountId", order);
    }

    private static List<String> tokens(List<Map<String, String>> posts) {
        // Sorted so that comparisons do not depend on the order in which posts arrive.
        return posts.stream().map(p -> p.get("token")).sorted().collect(Collectors.toList());
    }

    @Test
    public void zfFs3GoesStraightToGoogleBillingAndAnUnpaidFlowBuysNothing() {
        // With zf_fs at 3 the pay call starts no pay activity and goes to billing directly; the
        // assertion at the end of this test checks that.
        server.setZfFs(3);
        ExampleGameActivity game = startGame();
        logIn();
        BillingStandIn.addProduct("goods_6", BillingClient.ProductType.INAPP);
        IXLEREX.getInstance().pay(game, PayJobTest.PAY);
        // 952: the billing flow ended cancelled (the stand-in buys nothing unless told to).
        waitUntil("billing flow", () -> server.appLogs().stream().anyMatch(l -> "952".equals(l.get("button_id"))));
        // pay/create marks the sdk as google, the price as 600 and the game's order id as cp-1.
        Map<String, String> info = server.requests("pay/create").get(0);
        assertEquals("google", info.get("sdk"));
        assertEquals("600", info.get("price"));
        assertEquals("cp-1", info.get("order_id"));
        assertNull(shadowOf(game).getNextStartedActivity());
        assertFalse(server.orders().get(0).paid);
        assertTrue(server.notifications().isEmpty() && server.notifyUrlPosts().isEmpty());
        // An unpaid flow posts nothing and leaves all three stores empty.
        assertEquals("", consume() + notification() + orderNotify());
    }

    @Test
    public void googleRowPurchaseIsConsumedNotifiedAndTheStoresKeptRight() {
        server.setZfFs(1);
        ExampleGameActivity game = startGame();
        logIn();
        settle(300);
        // A consume left from an earlier session, not this purchase's: it must stay stored.
        String earlier = entry("OriginalJson", purchaseJson("earlier-token", "PF1"), "Signature", "");
        SDKInfo.setConsume(ctx(), earlier);
        BillingStandIn.addProduct("goods_6", BillingClient.ProductType.INAPP);
        // Makes the next billing flow end purchased rather than cancelled.
        BillingStandIn.setNextPurchase(Purchase.PurchaseState.PURCHASED);

        PayActivity pay = open(PayActivity.class, pay(game));
        // The Google row of the pay screen starts billing for the order created from pay(game).
        view(pay, "activity_pay_google_layout").performClick();
        waitUntil("notify_url post", () -> server.notifyUrlPosts().size() == 1 && server.notifications().size() == 1);
        // The notification and order-notify stores empty only after the posts above, so they are
        // checked in a separate wait.
        waitUntil("stores settled", () -> notification().isEmpty() && orderNotify().isEmpty());

        PlatformServer.Order order = server.orders().get(0);
        assertEquals("google", server.requests("pay/create").get(0).get("sdk"));
        assertTrue(order.paid);
        // No owned purchase remains, so the purchase was consumed.
        assertTrue(BillingStandIn.getOwnedPurchases().isEmpty());
        Map<String, String> notification = server.notifications().get(0);
        assertEquals(Global.getInstance().getAppId(), notification.get("app_id"));
        // The platform notification and the notify_url post both carry the token the server
        // recorded for the order.
        assertEquals(order.purchaseToken, notification.get("token"));
        assertEquals(order.purchaseToken, server.notifyUrlPosts().get(0).get("token"));
        assertEquals(earlier, consume());
        assertTrue(pay.isFinishing());
    }

    @Test
    public void storedOrdersAreReplayedAfterLogin() throws Exception {
        long start = System.currentTimeMillis();
        ExampleGameActivity game = startGame();
        waitUntil("init", () -> received("onInitSuccess"));
        String consumedUrl = server.baseUrl() + "pay/google/consumed";
        // A local port with nothing expected to listen, so posts to it fail and their entries must
        // stay stored.
        String deadUrl = "http://127.0.0.1:1/notify";
        // The four order-notify entries alternate between the reachable and the failing url, so
        // the kept ones must come out in their first order.
        String sent1 = entry("token", "o1", "google_json", purchaseJson("o1", "PF7"), "notify_url", consumedUrl);
        String kept1 = entry("token", "o2", "google_json", purchaseJson("o2", "PF8"), "notify_url", deadUrl);
        String sent2 = entry("token", "o3", "google_json", purchaseJson("o3", "PF9"), "notify_url", consumedUrl);
        String kept2 = entry("token", "o4", "google_json", purchaseJson("o4", "PF10"), "notify_url", deadUrl);
        SDKInfo.setOrderNotify(game, sent1 + SEP + kept1 + SEP + sent2 + SEP + kept2);
        // These two entries have no notify_url; their replay is seen only through the platform
        // notifications.
        SDKInfo.setNotification(game, entry("token", "n1", "google_json", purchaseJson("n1", "PF5"))
                + SEP + entry("token", "n2", "google_json", purchaseJson("n2", "PF6")));
        // Consumes are posted to this url, which is why they count among notifyUrlPosts below.
        SDKInfo.setGoogleUrl(game, consumedUrl);
        // An earlier test's login may still have its 3 s owned-purchase pass pending: let it go by first.
        Thread.sleep(Math.max(0, 3200 - (System.currentTimeMillis() - start)));
        Purchase a = BillingStandIn.addOwnedPurchase("goods_6", "PF1");
        Purchase b = BillingStandIn.addOwnedPurchase("goods_6", "PF2");
        // Only a and b go into the consume store, so c can be consumed only by the owned-purchase
        // pass.
        Purchase c = BillingStandIn.addOwnedPurchase("goods_6", "PF3");
        SDKInfo.setConsume(game, entry("OriginalJson", a.getOriginalJson(), "Signature", a.getSignature())
                + SEP + entry("OriginalJson", b.getOriginalJson(), "Signature", b.getSignature()));

        logIn();
        // Both stored notifications are re-sent (the replay no longer skips every other one).
        waitUntil("notifications", () -> server.notifications().size() == 2);
        assertEquals(List.of("n1", "n2"), tokens(server.notifications()));
        // The two stored consumes and, after 3 s, the owned third purchase are consumed and notified.
        waitUntil("consumes", () -> BillingStandIn.getOwnedPurchases().isEmpty() && server.notifyUrlPosts().size() == 5);
        // Only the entries aimed at the failing url remain, joined by SEP in their first order.
        waitUntil("stores settled", () -> (kept1 + SEP + kept2).equals(orderNotify()));
        assertTrue(tokens(server.notifyUrlPosts()).containsAll(List.of("o1", "o3", a.getPurchaseToken(), b.getPurchaseToken(), c.getPurchaseToken())));
        assertEquals("", consume());
        assertEquals("", notification());
    }
}
