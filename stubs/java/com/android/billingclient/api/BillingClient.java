// Stand-in for Google Play Billing's BillingClient: an in-memory store driven by BillingStandIn.
// Every listener is called on the main looper, as the real library does.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    public @interface BillingResponseCode {
        int SERVICE_TIMEOUT = -3;
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
        int NETWORK_ERROR = 12;
    }

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;
        private boolean pendingEnabled;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            pendingEnabled = true;
            return this;
        }

        public BillingClient build() {
            if (listener == null) throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            if (!pendingEnabled) throw new IllegalArgumentException("Support for pending purchases must be enabled.");
            return new BillingClient(listener);
        }
    }

    public static Builder newBuilder(Context context) {
        if (context == null) throw new IllegalArgumentException("Please provide a valid Context.");
        return new Builder();
    }

    private final PurchasesUpdatedListener updatedListener;
    private volatile boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        updatedListener = listener;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Always marks the client ready and reports OK on the main looper, and
     * onBillingServiceDisconnected is never called; the real client binds to the Play Store
     * service and can report setup failures or a later disconnect.
     */
    public void startConnection(BillingClientStateListener listener) {
        post(() -> {
            ready = true;
            listener.onBillingSetupFinished(result(BillingResponseCode.OK));
        });
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        if (!ready) {
            post(() -> listener.onProductDetailsResponse(result(BillingResponseCode.SERVICE_DISCONNECTED), new ArrayList<>()));
            return;
        }
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product p : params.getProductList()) {
            if (p.getProductType().equals(BillingStandIn.productType(p.getProductId()))) {
                found.add(new ProductDetails(p.getProductId(), p.getProductType()));
            }
        }
        post(() -> listener.onProductDetailsResponse(result(BillingResponseCode.OK), found));
    }

    /**
     * The activity is ignored and no purchase screen is shown: the outcome is whatever
     * BillingStandIn queued, delivered to the PurchasesUpdatedListener, whereas the real client
     * opens the Play purchase UI from the activity.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            notifyUpdated(BillingResponseCode.SERVICE_DISCONNECTED, null);
            return result(BillingResponseCode.SERVICE_DISCONNECTED);
        }
        ProductDetails details = params.getProductDetailsParamsList().get(0).getProductDetails();
        Object outcome = BillingStandIn.takeFlowOutcome(details.getProductId(), params.getObfuscatedAccountId());
        if (outcome instanceof Purchase) {
            List<Purchase> list = new ArrayList<>();
            list.add((Purchase) outcome);
            notifyUpdated(BillingResponseCode.OK, list);
        } else {
            notifyUpdated((Integer) outcome, null);
        }
        return result(BillingResponseCode.OK);
    }

    private void notifyUpdated(int code, List<Purchase> list) {
        post(() -> updatedListener.onPurchasesUpdated(result(code), list));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        if (!ready) {
            post(() -> listener.onQueryPurchasesResponse(result(BillingResponseCode.SERVICE_DISCONNECTED), new ArrayList<>()));
            return;
        }
        List<Purchase> owned = BillingStandIn.owned(params.getProductType());
        post(() -> listener.onQueryPurchasesResponse(result(BillingResponseCode.OK), owned));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        String token = params.getPurchaseToken();
        int code = !ready ? BillingResponseCode.SERVICE_DISCONNECTED
                : BillingStandIn.consume(token) ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        post(() -> listener.onConsumeResponse(result(code), token));
    }
}
