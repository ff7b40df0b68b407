// Not part of Google Play Billing: test control for the billing stand-in. Nothing is bought unless a
// test calls setNextPurchase or addOwnedPurchase.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class BillingStandIn {
    private static final Map<String, String> products = new HashMap<>();
    private static final Map<String, Purchase> owned = new LinkedHashMap<>();
    private static Integer nextState;
    private static int nextFlowCode = BillingClient.BillingResponseCode.USER_CANCELED;
    private static int counter;

    private BillingStandIn() {
    }

    /** Makes productId known to queryProductDetailsAsync (type: BillingClient.ProductType). */
    public static synchronized void addProduct(String productId, String type) {
        products.put(productId, type);
    }

    /** The next launchBillingFlow buys the product: Purchase.PurchaseState.PURCHASED or PENDING. */
    public static synchronized void setNextPurchase(int purchaseState) {
        nextState = purchaseState;
    }

    /** Code the next launchBillingFlow ends with when no purchase is queued (default USER_CANCELED). */
    public static synchronized void setNextFlowResponse(int responseCode) {
        nextFlowCode = responseCode;
    }

    /** Adds an owned, unconsumed PURCHASED purchase, as if bought in an earlier session. */
    public static synchronized Purchase addOwnedPurchase(String productId, String obfuscatedAccountId) {
        Purchase p = newPurchase(productId, obfuscatedAccountId, Purchase.PurchaseState.PURCHASED);
        owned.put(p.getPurchaseToken(), p);
        return p;
    }

    /** Owned purchases not yet consumed. */
    public static synchronized List<Purchase> getOwnedPurchases() {
        return new ArrayList<>(owned.values());
    }

    public static synchronized void reset() {
        products.clear();
        owned.clear();
        nextState = null;
        nextFlowCode = BillingClient.BillingResponseCode.USER_CANCELED;
    }

    static synchronized String productType(String productId) {
        return products.get(productId);
    }

    /** Returns the Purchase the flow produced, or the Integer response code it ended with. */
    static synchronized Object takeFlowOutcome(String productId, String accountId) {
        for (Purchase p : owned.values()) {
            if (productId.equals(p.getProductId())) return BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED;
        }
        Integer state = nextState;
        int code = nextFlowCode;
        nextState = null;
        nextFlowCode = BillingClient.BillingResponseCode.USER_CANCELED;
        if (state == null) return code;
        Purchase p = newPurchase(productId, accountId, state);
        if (state == Purchase.PurchaseState.PURCHASED) owned.put(p.getPurchaseToken(), p);
        return p;
    }

    static synchronized List<Purchase> owned(String type) {
        List<Purchase> list = new ArrayList<>();
        for (Purchase p : owned.values()) {
            String t = products.get(p.getProductId());
            if (type.equals(t == null ? BillingClient.ProductType.INAPP : t)) list.add(p);
        }
        return list;
    }

    static synchronized boolean consume(String token) {
        return token != null && owned.remove(token) != null;
    }

    private static Purchase newPurchase(String productId, String accountId, int state) {
        int n = ++counter;
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", "GPA.STANDIN-" + n);
            json.put("productId", productId);
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", state == Purchase.PurchaseState.PENDING ? 4 : 0);
            json.put("purchaseToken", "standin-token-" + n + "-" + System.nanoTime());
            if (accountId != null) json.put("obfuscatedAccountId", accountId);
            json.put("quantity", 1);
            json.put("acknowledged", false);
            return new Purchase(json.toString(), "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
