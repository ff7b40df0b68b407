/*
 * Drives Google Play in-app purchases for the SDK and keeps three string-backed queues in SDKInfo
 * (Consume, Notification and OrderNotify) so that consumes and server reports can be replayed
 * after failures or restarts. pay records the order, connects the BillingClient if needed and runs
 * queryProductDetailsAsync and then launchBillingFlow. The result reaches
 * purchasesUpdatedListener, which fires analytics events, queues the purchase under Consume and
 * Notification, calls consumePurchase and posts to the TzApi notification endpoint. A successful
 * consume queues the purchase under OrderNotify and posts it to the stored Google URL, with
 * delayed resends through informShipments. queryPayment replays the Notification queue and,
 * through query and queryPurchases, the Consume queue and any purchases Play still reports.
 */
package com.ralvenor.sdk.utils;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.facebook.appevents.AppEventsLogger;
import com.ralvenor.sdk.api.TzApi;
import com.ralvenor.sdk.application.Global;
import com.ralvenor.sdk.http.HttpRequest;
import com.ralvenor.sdk.http.callback.CallBackUtil;
import com.ralvenor.sdk.ui.core.SDKInfo;
import com.ralvenor.sdk.ui.service.TzService;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One shared instance, reached through getInstance, holds the billing client and the in-memory
 * order state. The queues themselves live in SDKInfo as single strings of JSON objects joined by
 * one separator, and every change reads, rebuilds and rewrites the whole string.
 */
public class GoogleUtil {
    /**
     * Built lazily by createBilling or pay with purchasesUpdatedListener attached. query and
     * queryPurchases call it without a null check, so one of those two builders must have run
     * first.
     */
    private BillingClient billingClient;
    /**
     * Created once by getInstance.
     */
    private static GoogleUtil googleUtil;
    /**
     * Paired with state through setState; when state is true, consume results close this activity
     * if it is not already finishing.
     */
    private Activity activity;
    /**
     * Only consumePurchase reads this flag. It closes the activity on success and on failures
     * other than response code 8.
     */
    private boolean state=false;
    /**
     * Order details keyed by order id and filled by pay with productId, order_id and price.
     * Purchases come back carrying the order id in their account identifier, which is the lookup
     * key into this map, so only orders placed through pay in this process are found here.
     */
    Map<String,HashMap<String,String>> orderMap=new HashMap<String,HashMap<String,String>>();
    /**
     * Maps an order id to the time in milliseconds of its first consumePurchase call. Only the
     * first call stores a value, so the 90-second retry window in consumePurchase counts from that
     * first attempt.
     */
    private Map<String,Long> consumeMap=new HashMap<String,Long>();
    /**
     * Order ids that pay marked with firstCharge 1. An id leaves the list as soon as its
     * first_purchase event has been logged.
     */
    List<String> firstChargeList=new ArrayList<>();
    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both passed the outer check from each building an
     * instance.
     */
    public static GoogleUtil getInstance() {
        if (googleUtil == null) {
            synchronized (GoogleUtil.class) {
                if (googleUtil == null) {
                    googleUtil = new GoogleUtil();
                }
            }
        }
        return googleUtil;
    }
    /**
     * Builds the client only once; a later call keeps the existing client and its listener. It
     * does not connect; pay and queryPayment call startConnection when the client is not ready.
     */
    public void createBilling(){
        if(billingClient==null) {
            billingClient = BillingClient.newBuilder(TzService.getInstance().context)
                    .setListener(purchasesUpdatedListener)
                    .enablePendingPurchases()
                    .build();
        }
    }

    /**
     * Remembers which activity to close after a consume result. Passing false leaves the activity
     * open after consumes.
     */
    public void setState(Activity activity,boolean state){
        this.activity=activity;
        this.state=state;
    }

    /**
     * Entry point for a purchase. money is stored as the order's price and later parsed with
     * Double.valueOf, so a non-numeric value throws in the purchase callback. google_url is saved
     * through SDKInfo for the report that follows a successful consume. order_id is passed to the
     * billing flow as its account identifier, which is how the purchase callback finds this order
     * again.
     */
    public void pay(String money,String order_id,String productId,String google_url,int firstCharge) {
        // Same construction as createBilling, so pay also works when createBilling was never
        // called.
        if(billingClient==null)
            billingClient = BillingClient.newBuilder(TzService.getInstance().context)
                    .setListener(purchasesUpdatedListener)
                    .enablePendingPurchases()
                    .build();
        // The order is recorded before any connection attempt, so it stays in orderMap even if the
        // connection or the product query then fails.
        HashMap<String,String> map=new HashMap<>();
        map.put("productId",productId);
        map.put("order_id",order_id);
        map.put("price",money);
        orderMap.put(order_id,map);
        // Any other value of firstCharge leaves the order out of the first_purchase event.
        if(firstCharge==1)
            firstChargeList.add(order_id);
        // Overwrites the single stored URL. Every later consume report, including replays of older
        // purchases, posts to whichever URL was set most recently.
        SDKInfo.setGoogleUrl(TzService.getInstance().context,google_url);
        if(billingClient!=null) {
            // When the client is ready the product query runs at once. Otherwise it runs from the
            // setup callback, and only when setup returns response code 0; any other setup result
            // ends the purchase with no message to the user.
            if (billingClient.isReady()) {
                queryProductDetailsAsync(order_id,productId);
            } else {
                billingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(BillingResult billingResult) {
                        int i = billingResult.getResponseCode();
                        if (i == 0) {
                            queryProductDetailsAsync(order_id,productId);
                        }
                    }

                    // Disconnects are not handled here; the next pay or queryPayment call sees
                    // isReady false and connects again.
                    @Override
                    public void onBillingServiceDisconnected() {

                    }
                });
            }
        }
    }
    /**
     * Replays work left from earlier sessions. A background thread resends each stored
     * Notification entry to the TzApi notification endpoint, while on the calling thread the
     * client is connected if needed and query drains the Consume queue. The method returns before
     * either finishes.
     */
    public void queryPayment() {

        try {
            // The surrounding try covers only creating and starting the thread; exceptions thrown
            // inside run do not reach its catch.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The queue is read once at thread start. Entries appended by the purchase
                    // callback while this loop runs are picked up by the rewrites below only if
                    // they are already in this snapshot.
                    String str = SDKInfo.getNotification(TzService.getInstance().context);
                    if (!TextUtils.isEmpty(str)) {
                        Log.v("ralvenorSdk", "上次上报失败的单子:"+str);
                        // Entries are split on the same separator used when they were appended, so
                        // a stored string of three joined JSON objects gives three list elements.
                        List<String> list = Arrays.asList(str.split("##,=,,##,!"));
                        List<String> arrList = new ArrayList<>(list);
                        for (int m = 0; m < arrList.size(); m++) {
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(arrList.get(m));
                                Map<String, Object> map = new HashMap<>();
                                String token = jsonObject.optString("token");
                                String json = jsonObject.optString("google_json");
                                // Each entry is taken out of the list and the queue written back
                                // before its post. If the post then fails with error code 0, the
                                // failure handler appends it again; any other outcome leaves it
                                // gone. m-- keeps the index on the element that slid into this
                                // slot.
                                arrList.remove(m);
                                m--;
                                String result = "";
                                // Rejoins the remaining entries with the separator after every
                                // element except the last, so a list a, b, c is stored as a,
                                // separator, b, separator, c, and an empty list empties the queue.
                                for (int k = 0; k < arrList.size(); k++) {
                                    if (arrList.size() > 1 && k < arrList.size() - 1) {
                                        result = result + arrList.get(k) + "##,=,,##,!";
                                    } else {
                                        result = result + arrList.get(k);
                                    }
                                }
                                Log.d("ralvenorSdk", "本地存储的待上报单：" + result);
                                SDKInfo.setNotification(TzService.getInstance().context, result);
                                map.put("token", token);
                                map.put("google_json", json);
                                // Endpoint is the notification base path with the app id appended.
                                // The body is built by AppUtil.createLinkStringByGet from the
                                // token and google_json values of the entry.
                                String url = TzApi.NOTIFICATION + Global.getInstance().getAppId();
                                HttpRequest.sendPost(url, AppUtil.createLinkStringByGet(map), new CallBackUtil() {
                                    @Override
                                    public void onResponse(String response) {
                                        Log.v("ralvenorSdk", url + "上报成功");
                                    }

                                    @Override
                                    public void onFailure(int errorCode, String errorMsg) {
                                        Log.v("ralvenorSdk", url + "上报失败");
                                        // Only error code 0 puts the entry back for the next
                                        // replay; failures with other codes drop it for good.
                                        if (errorCode == 0) {
                                            HashMap<String, String> map = new HashMap<>();
                                            map.put("token", token);
                                            map.put("google_json", json);
                                            // The queue is read again at failure time rather than
                                            // reusing the local list, since other reports may have
                                            // changed it while this request was in flight.
                                            String noti = SDKInfo.getNotification(TzService.getInstance().context);
                                            if (!TextUtils.isEmpty(noti)) {
                                                // Appends to the existing string with the separator,
                                                // or starts the queue with this single entry when it
                                                // is empty.
                                                noti = noti + "##,=,,##,!" + new JSONObject(map).toString();
                                                Log.v("ralvenorSdk", "存储的待上报单：" + noti);
                                                SDKInfo.setNotification(TzService.getInstance().context, noti);

                                            } else {
                                                Log.v("ralvenorSdk", "存储的待上报单：" + new JSONObject(map).toString());
                                                SDKInfo.setNotification(TzService.getInstance().context, new JSONObject(map).toString());
                                            }
                                        }
                                    }
                                });
                            } catch (JSONException e) {
                                // An entry that is not valid JSON stays in the list. It is written
                                // back with the next entry's rewrite, or left in place if it is
                                // last, and is met again on the next replay.
                                e.printStackTrace();

                            }
                        }
                    }
                }
            }).start();
        }catch (Exception e){
            // Clearing the whole Notification queue is the fallback when the thread cannot be
            // started.
            Log.v("ralvenorSdk", "异常，清空Notification数据");
            SDKInfo.setNotification(TzService.getInstance().context,"");
        }
        // Consume replay needs a connected client, so the client connects first and query runs
        // only on setup response code 0. A null client, meaning neither createBilling nor pay has
        // run, skips both query and the queryPurchases pass that follows it.
        if(billingClient!=null) {
            if (billingClient.isReady()) {
                query();

            } else {
                billingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(BillingResult billingResult) {
                        int i = billingResult.getResponseCode();
                        if (i == 0) {
                            query();
                        }
                    }

                    @Override
                    public void onBillingServiceDisconnected() {

                    }
                });
            }
        }
    }
    /**
     * Retries consumes that were queued but never confirmed. Every Consume entry is rebuilt into a
     * Purchase from its OriginalJson and Signature and sent to consumeAsync. queryPurchases then
     * runs three seconds later on a new thread. The method expects a connected, non-null
     * billingClient.
     */
    public void query(){
        try {
                // The queue is read once, and the per-purchase listeners below edit this snapshot
                // rather than re-reading the store.
                String str = SDKInfo.getConsume(TzService.getInstance().context);
                if (!TextUtils.isEmpty(str)) {
                    Log.v("ralvenorSdk", "本地存储的待消耗单:"+str);
                    List<String> list = Arrays.asList(str.split("##,=,,##,!"));
                    // A single list is shared by every listener made in this loop. Each consume
                    // response removes its own token from it and writes the remainder back, so the
                    // stored queue shrinks as responses arrive, in any order.
                    List arrList = new ArrayList<>(list);
                    for (int m = 0; m < arrList.size(); m++) {
                        // getString throws when OriginalJson or Signature is missing. The outer
                        // catch then wipes both the Consume and OrderNotify queues, and entries
                        // after the bad one are not consumed on this pass.
                        JSONObject jsonObject = new JSONObject((String) arrList.get(m));
                        Purchase purchase=new Purchase(jsonObject.getString("OriginalJson"),jsonObject.getString("Signature"));
                        ConsumeParams consumeParams =
                                ConsumeParams.newBuilder()
                                        .setPurchaseToken(purchase.getPurchaseToken())
                                        .build();
                        // One listener per entry. It captures this entry's purchase for logging
                        // and reporting, and the shared list for queue edits.
                        ConsumeResponseListener listener = new ConsumeResponseListener() {
                            @Override
                            public void onConsumeResponse(BillingResult billingResult, String outToken) {
                                // Walks backwards so that removing an element does not shift the
                                // ones still to be checked. Every entry with the matching token
                                // goes, including duplicates from repeated callbacks.
                                for (int m = arrList.size() - 1; m >= 0; m--) {
                                    // Entries are matched by the purchase token read through
                                    // storedToken, not by their full text.
                                    if (storedToken(arrList.get(m)).equals(outToken))
                                        arrList.remove(m);
                                }
                                String data = "";
                                for (int k = 0; k < arrList.size(); k++) {
                                    if (arrList.size() > 1 && k < arrList.size() - 1) {
                                        data = data + arrList.get(k) + "##,=,,##,!";
                                    } else {
                                        data = data + arrList.get(k);
                                    }
                                }
                                Log.d("ralvenorSdk", "本地存储的待消耗单："+data);
                                // The queue is rewritten before the result code is checked, so a
                                // failed consume also removes the entry from Consume.
                                SDKInfo.setConsume(TzService.getInstance().context,data);
                                // On success the purchase is queued under OrderNotify before the
                                // server is told. The record stays until a post succeeds, or until
                                // a post fails with a non-zero error code.
                                if(billingResult.getResponseCode()==BillingClient.BillingResponseCode.OK){
                                    //如果消耗成功
                                    Log.v("ralvenorSdk", "consume  success ");
                                    // Logs code 913 with the purchase JSON.
                                    SDKInfo.sdkLog(TzService.getInstance().context,913,purchase.getOriginalJson());
                                    String google_url= SDKInfo.getGoogleUrl(TzService.getInstance().context);
                                    HashMap<String,String> map=new HashMap<>();
                                    map.put("token",purchase.getPurchaseToken());
                                    map.put("google_json",purchase.getOriginalJson());
                                    map.put("notify_url",google_url);
                                    // The stored entry also keeps notify_url, the URL the post
                                    // below goes to.
                                    String orderNotify= SDKInfo.getOrderNotify(TzService.getInstance().context);
                                    if(!TextUtils.isEmpty(orderNotify)){
                                        orderNotify=orderNotify+"##,=,,##,!"+new JSONObject(map).toString();
                                        Log.d("ralvenorSdk", "存储的："+orderNotify);
                                        SDKInfo.setOrderNotify(TzService.getInstance().context,orderNotify);
                                    }else {
                                        Log.d("ralvenorSdk", "存储的："+new JSONObject(map).toString());
                                        SDKInfo.setOrderNotify(TzService.getInstance().context,new JSONObject(map).toString());
                                    }
                                    // With no stored URL the purchase is still queued under
                                    // OrderNotify, but nothing is posted.
                                    if(!TextUtils.isEmpty(google_url)){
                                        Map<String, Object> params = new HashMap<>();
                                        params.put("token", purchase.getPurchaseToken());
                                        params.put("google_json", purchase.getOriginalJson());
                                        Log.v("ralvenorSdk", "通知后台："+purchase.getPurchaseToken()+"&json"+purchase.getOriginalJson());
                                        // The post sends the purchase token and the raw purchase
                                        // JSON as one form-encoded body built by
                                        // AppUtil.createLinkStringByGet.
                                        HttpRequest.sendPost(google_url, AppUtil.createLinkStringByGet(params), new CallBackUtil() {
                                            @Override
                                            public void onResponse(String response) {
                                                // Logs code 915 once the server has accepted the
                                                // report.
                                                SDKInfo.sdkLog(TzService.getInstance().context,915,purchase.getOriginalJson());
                                                try{
                                                    String orderNotifyLocal= SDKInfo.getOrderNotify(TzService.getInstance().context);
                                                    // The queue is re-read at response time, since other
                                                    // posts may have added or removed entries meanwhile.
                                                    List<String> list=Arrays.asList(orderNotifyLocal.split("##,=,,##,!"));
                                                    List<String> arrList=new ArrayList<>(list);
                                                    for (int i=0;i<arrList.size();i++){
                                                        try{
                                                            JSONObject jsonObject=new JSONObject(arrList.get(i));
                                                            // An entry is removed only when both token and
                                                            // google_json match what was just sent.
                                                            if(purchase.getPurchaseToken().equals(jsonObject.optString("token"))&&purchase.getOriginalJson().equals(jsonObject.optString("google_json"))){
                                                                arrList.remove(i);
                                                            }
                                                        }catch (JSONException e){
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                    String data="";
                                                    for(int i=0;i<arrList.size();i++){
                                                        if(arrList.size()>1&&i<arrList.size()-1){
                                                            data=data+arrList.get(i)+"##,=,,##,!";
                                                        }else {
                                                            data=data+arrList.get(i);
                                                        }
                                                    }
                                                    Log.d("ralvenorSdk", "回传以后存储的："+data);
                                                    // Writes the remaining entries back joined by the
                                                    // separator; if this was the only entry, the queue
                                                    // ends up empty.
                                                    SDKInfo.setOrderNotify(TzService.getInstance().context,data);
                                                }catch (Exception e){
                                                    e.printStackTrace();
                                                }
                                            }
                                            @Override
                                            public void onFailure(int errorCode, String errorMsg) {
                                                // Logs code 916 with the purchase JSON, the error
                                                // code and the message before choosing what to do
                                                // with the entry.
                                                SDKInfo.sdkLog(TzService.getInstance().context,916,purchase.getOriginalJson()+";Error:"+errorCode+";errorMsg"+errorMsg);
                                                ToastUtil.toastLongMessage(TzService.getInstance().context, errorMsg);
                                                // Error code 0 hands the purchase to informShipments
                                                // for up to five delayed resends and leaves the
                                                // OrderNotify entry in place. Any other code removes
                                                // the entry, and the report is not resent.
                                                if(errorCode==0){
                                                    informShipments(google_url,purchase,0);
                                                }else {
                                                    try {
                                                        String orderNotifyLocal=SDKInfo.getOrderNotify(TzService.getInstance().context);
                                                        List<String> list=Arrays.asList(orderNotifyLocal.split("##,=,,##,!"));
                                                        List<String> arrList=new ArrayList<>(list);
                                                        for (int i=0;i<arrList.size();i++){
                                                            try{
                                                                JSONObject jsonObject=new JSONObject(arrList.get(i));
                                                                if(purchase.getPurchaseToken().equals(jsonObject.optString("token"))&&purchase.getOriginalJson().equals(jsonObject.optString("google_json")))
                                                                    arrList.remove(i);
                                                            }catch (JSONException e){
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                        String data="";
                                                        for(int i=0;i<arrList.size();i++){
                                                            if(arrList.size()>1&&i<arrList.size()-1)
                                                                data=data+arrList.get(i)+"##,=,,##,!";
                                                            else {
                                                                data=data+arrList.get(i);
                                                            }
                                                        }
                                                        Log.d("ralvenorSdk", "回传失败原因："+errorMsg+",回传以后存储的："+data);
                                                        SDKInfo.setOrderNotify(TzService.getInstance().context,data);
                                                    }catch (Exception e){
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        });
                                    }
                                    Log.v("ralvenorSdk", "消费成功: ");
                                }else if(billingResult.getResponseCode()!=8) {
                                    Log.v("ralvenorSdk", "失败原因：" + billingResult.getResponseCode());
                                    SDKInfo.sdkLog(TzService.getInstance().context,914,billingResult.getResponseCode()+"&"+purchase.getOriginalJson());
                                }else {
                                    // Response code 8 is logged the same way, with a different
                                    // console message.
                                    SDKInfo.sdkLog(TzService.getInstance().context,914,billingResult.getResponseCode()+"&"+purchase.getOriginalJson());
                                    Log.v("ralvenorSdk", "消耗失败8：" + billingResult.getResponseCode());
                                }
                            }

                        };
                        // Logs code 949 with the purchase JSON before each consume request, just
                        // as consumePurchase does.
                        SDKInfo.sdkLog(TzService.getInstance().context,949,purchase.getOriginalJson());
                        Log.v("ralvenorSdk", "进行消耗："+"");
                        billingClient.consumeAsync(consumeParams, listener);
                    }
                }
        }catch (Exception e){
            e.printStackTrace();
            Log.v("ralvenorSdk","异常，清空Consume和OrderNotify数据");
            SDKInfo.setConsume(TzService.getInstance().context,"");
            SDKInfo.setOrderNotify(TzService.getInstance().context,"");
        }
        // Runs whether or not the loop above succeeded. queryPurchases starts about three seconds
        // after the consume requests were sent, and off the calling thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Log.v("ralvenorSdk", "尝试查询订单");
                queryPurchases();
            }
        }).start();
    }
    //查询商品信息
    void queryProductDetailsAsync(String order_id,String productId) {
        // Looks up one product. On response code 0 with a non-null list, launchBillingFlow runs
        // for each detail whose id matches productId; otherwise a tz_pay_fail toast is shown. Uses
        // billingClient directly, which pay calls only once the client is ready or its setup
        // returned code 0.
        SDKInfo.sdkLog(TzService.getInstance().context,942,"");
        List<QueryProductDetailsParams.Product> productList=new ArrayList<>();
        // The product type is fixed to INAPP.
        productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType(BillingClient.ProductType.INAPP).build());
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();
        ProductDetailsResponseListener productDetailsResponseListener=new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                // A null list and any non-zero code both take the failure branch. A successful
                // response with no matching product does nothing.
                if(productDetailsList!=null&&billingResult.getResponseCode()==0){
                    SDKInfo.sdkLog(TzService.getInstance().context,943,"");
                    for (ProductDetails productDetails:productDetailsList){
                        if(productId.equals(productDetails.getProductId())){
                            launchBillingFlow(order_id,productDetails);
                        }
                    }

                }else {
                    SDKInfo.sdkLog(TzService.getInstance().context,944,"");
                    // The toast text comes from the string resource named tz_pay_fail, resolved by
                    // name through FileUtil.
                    ToastUtil.toastLongMessage(TzService.getInstance().context,TzService.getInstance().context.getResources().getString(FileUtil.getResIdFromFileName(TzService.getInstance().context, "string", "tz_pay_fail")));
                }
            }
        };
        billingClient.queryProductDetailsAsync(queryProductDetailsParams,productDetailsResponseListener);
    }

    //进行支付
    void launchBillingFlow(String obfuscatedAccountId,ProductDetails productDetails) {
        // Starts the Play purchase screen on TzService's activity for one product. The first
        // argument is the order id from pay, placed in the account identifier field so that the
        // purchase callback can match the purchase against orderMap.
        SDKInfo.sdkLog(TzService.getInstance().context,945,"");
        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList=new ArrayList<>();
        // Subscription products with offers get the token of their first offer. Products found by
        // queryProductDetailsAsync are requested as INAPP, so that caller reaches the else branch.
        if(BillingClient.ProductType.SUBS.equals(productDetails.getProductType())&&productDetails.getSubscriptionOfferDetails()!=null){
            String offerToken = productDetails.getSubscriptionOfferDetails().get(0).getOfferToken();
            productDetailsParamsList.add(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(productDetails)
                            .setOfferToken(offerToken)
                            .build()
            );
        }else {
            productDetailsParamsList.add(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(productDetails)
                            .build()
            );
        }
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .setObfuscatedAccountId(obfuscatedAccountId)
                .build();
        // The outcome does not come back here. It arrives later in purchasesUpdatedListener.
        billingClient.launchBillingFlow(TzService.getInstance().activity, billingFlowParams);
    }

    //支付回调
    private PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        // Receives every purchase result for this client. With a non-empty list, response OK
        // processes each purchase in state 1, and any other code logs 947. With a null or empty
        // list, only the response code is logged through the switch below, which has no OK case.
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
            billingResult.getDebugMessage();
            if(list!=null&&list.size()>0){
                Log.v("ralvenorSdk", "支付回调");
                if(billingResult.getResponseCode()==BillingClient.BillingResponseCode.OK){
                        Log.v("ralvenorSdk","支付成功0");
                        for(Purchase purchase:list){
                            Log.v("ralvenorSdk","支付成功1");
                            // Purchases in any other state are skipped: they are neither queued
                            // nor consumed.
                            if(purchase!=null&&purchase.getPurchaseState()==1){
                                purchase.getOriginalJson();
                                purchase.getSignature();
                                SDKInfo.sdkLog(TzService.getInstance().context,946,"");
                                // The account identifier holds the order id that launchBillingFlow
                                // set. Orders not recorded by pay in this process are absent from
                                // orderMap and skip both analytics blocks below.
                                String accountId=purchase.getAccountIdentifiers().getObfuscatedAccountId();
                                // Fires only for orders that are in both firstChargeList and
                                // orderMap. Removing the id afterwards keeps a second callback for
                                // the same order from logging first_purchase again.
                                if(firstChargeList.contains(accountId)&&orderMap.containsKey(accountId)){
                                    String price=orderMap.get(accountId).get("price");
                                    // The stored price is divided by 100 before logging, so "499"
                                    // from pay becomes 4.99. Every event here reports the amount
                                    // as USD.
                                    Double money=Double.valueOf(price)/100;
                                    AppEventsLogger logger = AppEventsLogger.newLogger(TzService.getInstance().context);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("price", ""+ BigDecimal.valueOf(money));
                                    bundle.putString("fb_currency", "USD");
                                    // Facebook event Subscribe takes the amount both as its value
                                    // and as a price string built with BigDecimal.valueOf.
                                    logger.logEvent("Subscribe", money,bundle);
                                    Bundle params = new Bundle();
                                    params.putString("UserId", String.valueOf(Global.getInstance().getUser_id()));
                                    params.putString("price", ""+ BigDecimal.valueOf(money));
                                    params.putString("currency", "USD");
                                    params.putDouble("value", money);
                                    // Firebase event first_purchase carries the user id from
                                    // Global along with the same amount.
                                    TzService.getInstance().mFirebaseAnalytics.logEvent( "first_purchase",params);
                                    firstChargeList.remove(accountId);
                                }

                                if(orderMap.containsKey(accountId)){
                                    String price=orderMap.get(accountId).get("price");
                                    Double money=Double.valueOf(price)/100;
                                    Log.e("ralvenorSdk", "price:"+money );
                                    // The test is strictly greater than 0.99: a price of "99"
                                    // (0.99) logs nothing, while "100" (1.0) logs both
                                    // fb_mobile_add_to_wishlist and DPurchase.
                                    if(money>0.99){
                                        AppEventsLogger logger = AppEventsLogger.newLogger(TzService.getInstance().context);
                                        Bundle bundle = new Bundle();
                                        bundle.putString("price", ""+ BigDecimal.valueOf(money));
                                        bundle.putString("fb_currency", "USD");
                                        logger.logEvent("fb_mobile_add_to_wishlist", money,bundle);
                                        Bundle params = new Bundle();
                                        params.putString("UserId", String.valueOf(Global.getInstance().getUser_id()));
                                        params.putString("price", ""+ BigDecimal.valueOf(money));
                                        params.putString("currency", "USD");
                                        params.putDouble("value", money);
                                        TzService.getInstance().mFirebaseAnalytics.logEvent( "DPurchase",params);
                                    }
                                }
                                // The purchase is queued under Consume before it is consumed. If
                                // the app stops before the consume response arrives, query replays
                                // it; consume listeners delete it by token.
                                HashMap<String,String> map=new HashMap<>();
                                map.put("OriginalJson",purchase.getOriginalJson());
                                map.put("Signature",purchase.getSignature());
                                // Same append rule as the other queues: add after the separator,
                                // or start a new queue when it is empty.
                                String data=SDKInfo.getConsume(TzService.getInstance().context);
                                if(!TextUtils.isEmpty(data)){
                                    data=data+"##,=,,##,!"+new JSONObject(map).toString();
                                    Log.d("ralvenorSdk", "存储的待消耗订单："+data);
                                    SDKInfo.setConsume(TzService.getInstance().context,data);
                                }else {
                                    Log.d("ralvenorSdk", "存储的待消耗订单："+new JSONObject(map).toString());
                                    SDKInfo.setConsume(TzService.getInstance().context,new JSONObject(map).toString());
                                }
                                //进行消耗
                                consumePurchase(purchase);
                                // The report runs on its own thread. The purchase is first
                                // appended to the Notification queue and then posted. Success
                                // removes every entry with its token, error code 0 keeps it for
                                // queryPayment, and any other code removes it.
                                new Thread(()->{
                                    HashMap<String,String> entry=new HashMap<>();
                                    entry.put("token",purchase.getPurchaseToken());
                                    entry.put("google_json",purchase.getOriginalJson());
                                    String noti= SDKInfo.getNotification(TzService.getInstance().context);
                                    if(!TextUtils.isEmpty(noti)){
                                        noti=noti+"##,=,,##,!"+new JSONObject(entry).toString();
                                        Log.v("ralvenorSdk", "存储的待上报单："+noti);
                                        SDKInfo.setNotification(TzService.getInstance().context,noti);
                                    }else {
                                        Log.v("ralvenorSdk", "存储的待上报单："+new JSONObject(entry).toString());
                                        SDKInfo.setNotification(TzService.getInstance().context,new JSONObject(entry).toString());
                                    }
                                    Map<String, Object> params = new HashMap<>();
                                    params.put("token", purchase.getPurchaseToken());
                                    params.put("google_json", purchase.getOriginalJson());
                                    String url = TzApi.NOTIFICATION + Global.getInstance().getAppId();
                                    // The same endpoint and body shape that queryPayment uses for
                                    // replays.
                                    HttpRequest.sendPost(url, AppUtil.createLinkStringByGet(params), new CallBackUtil() {
                                        @Override
                                        public void onResponse(String response) {
                                            try{
                                                Log.v("ralvenorSdk",url+"上报成功");
                                                // Re-reads the queue at response time, since other
                                                // reports may have changed it while this request was
                                                // in flight.
                                                String stored = SDKInfo.getNotification(TzService.getInstance().context);
                                                if (!TextUtils.isEmpty(stored)) {
                                                    List<String> entries = Arrays.asList(stored.split("##,=,,##,!"));
                                                    List<String> arrList = new ArrayList<>(entries);
                                                    for (int m = 0; m < arrList.size(); m++) {
                                                        try {
                                                            JSONObject jsonObject = new JSONObject(arrList.get(m));
                                                            String token = jsonObject.optString("token");
                                                            // Matched by token only, unlike OrderNotify
                                                            // removals, which compare the JSON as well.
                                                            if (token.equals(purchase.getPurchaseToken())) {
                                                                arrList.remove(m);
                                                            }
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                    String data = "";
                                                    for (int k = 0; k < arrList.size(); k++) {
                                                        if (arrList.size() > 1 && k < arrList.size() - 1) {
                                                            data = data + arrList.get(k) + "##,=,,##,!";
                                                        } else {
                                                            data = data + arrList.get(k);
                                                        }
                                                    }
                                                    Log.d("ralvenorSdk", "本地存储的待上报单："+data);
                                                    // Writes back the queue without the reported entry.
                                                    SDKInfo.setNotification(TzService.getInstance().context,data);
                                                }
                                            }catch (Exception e){
                                            }
                                        }
                                        @Override
                                        public void onFailure(int errorCode, String errorMsg) {
                                            try{
                                                Log.v("ralvenorSdk",url+"上报失败");
                                                // Error code 0 leaves the entry queued for
                                                // queryPayment to resend; only other codes remove it
                                                // here.
                                                if(errorCode!=0){
                                                    String stored = SDKInfo.getNotification(TzService.getInstance().context);
                                                    if (!TextUtils.isEmpty(stored)) {
                                                        List<String> entries = Arrays.asList(stored.split("##,=,,##,!"));
                                                        List<String> arrList = new ArrayList<>(entries);
                                                        for (int m = 0; m < arrList.size(); m++) {
                                                            try {
                                                                JSONObject jsonObject = new JSONObject(arrList.get(m));
                                                                String token = jsonObject.optString("token");
                                                                if (token.equals(purchase.getPurchaseToken()))
                                                                    arrList.remove(m);
                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                        String data = "";
                                                        for (int k = 0; k < arrList.size(); k++) {
                                                            if (arrList.size() > 1 && k < arrList.size() - 1) {
                                                                data = data + arrList.get(k) + "##,=,,##,!";
                                                            } else {
                                                                data = data + arrList.get(k);
                                                            }
                                                        }
                                                        Log.d("ralvenorSdk", "本地存储的待上报单："+data);
                                                        // Writes back the queue without the entry dropped
                                                        // for this failure.
                                                        SDKInfo.setNotification(TzService.getInstance().context,data);
                                                    }
                                                }
                                            }catch (Exception e){
                                            }
                                        }
                                    });
                                }).start();
                            }
                        }
                }else {
                    SDKInfo.sdkLog(TzService.getInstance().context,947,"");
                }
            }else {
                // Each failure code is recorded through SDKInfo.sdkLog under its own number. Only
                // ITEM_ALREADY_OWNED does more, running queryPurchases so that each owned purchase
                // is passed to consumePurchase.
                switch (billingResult.getResponseCode()){
                    case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
                        SDKInfo.sdkLog(TzService.getInstance().context,950,"");
                        break;
                    case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                        SDKInfo.sdkLog(TzService.getInstance().context,951,"");
                        break;
                    case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                        SDKInfo.sdkLog(TzService.getInstance().context,948,"");
                        queryPurchases();
                        break;
                    case BillingClient.BillingResponseCode.USER_CANCELED:
                        SDKInfo.sdkLog(TzService.getInstance().context,952,"");
                        break;
                    case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                        SDKInfo.sdkLog(TzService.getInstance().context,953,"");
                        break;
                    case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                        SDKInfo.sdkLog(TzService.getInstance().context,954,"");
                        break;
                    case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                        SDKInfo.sdkLog(TzService.getInstance().context,955,"");
                        break;
                    case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                        SDKInfo.sdkLog(TzService.getInstance().context,956,"");
                        break;
                    case BillingClient.BillingResponseCode.ERROR:
                        SDKInfo.sdkLog(TzService.getInstance().context,957,"");
                        break;
                    case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                        SDKInfo.sdkLog(TzService.getInstance().context,958,"");
                        break;
                }

            }

        }
    };

    //掉单查询
    public void queryPurchases(){
        // Asks Play for INAPP purchases and passes every non-null one to consumePurchase, which
        // itself skips those not in the PURCHASED state. Needs a non-null billingClient.
        PurchasesResponseListener purchasesResponseListener=new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                // Any response other than OK, or a null list, is ignored without logging.
                if (billingResult.getResponseCode() ==BillingClient.BillingResponseCode.OK) {
                    if (list != null) {
                        Log.v("ralvenorSdk", list.toString());
                        for (Purchase purchase : list) {
                            if (purchase != null) {
                                Log.v("ralvenorSdk", "调用消耗1");
                                consumePurchase(purchase);
                            }
                            if (purchase != null) {
                                purchase.getPurchaseState();
                            }
                        }
                    }
                }
            }
        };
        // Runs from the three-second thread in query and from the ITEM_ALREADY_OWNED case.
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                purchasesResponseListener
        );
    }

    /**
     * 调用消耗接口
     */
    public void consumePurchase(final Purchase purchase) {
        // Consumes one purchase and, on success, reports it to the stored Google URL. Failures
        // other than response code 8 retry every 15 seconds until 90 seconds have passed since
        // this order's first attempt. Only the first call per order id stores the start time, so
        // the retries, which call this method again, do not reset the window.
        if(!consumeMap.containsKey(purchase.getOrderId()))
            consumeMap.put(purchase.getOrderId(),System.currentTimeMillis());
        // Without a client nothing is consumed, but the start time has already been recorded.
        if (billingClient == null) {
            return;
        }
        // Purchases not in PURCHASED state are left alone.
        if (purchase != null && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            Log.i("GoogleUtil", "消耗商品：商品id：" + purchase.getSkus() + "商品OrderId：" + purchase.getOrderId() + "token:" + purchase.getPurchaseToken());
            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
            // The listener handles the Consume queue, analytics, the server report, closing the
            // activity and retries, in that order.
            ConsumeResponseListener listener = new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String outToken) {
                    // Unlike query, this reads the Consume queue fresh at response time. Every
                    // entry whose token matches is removed, whatever the result code.
                    String str = SDKInfo.getConsume(TzService.getInstance().context);
                    if (!TextUtils.isEmpty(str)) {
                        List<String> list = Arrays.asList(str.split("##,=,,##,!"));
                        List arrList = new ArrayList<>(list);
                        for (int m = arrList.size() - 1; m >= 0; m--) {
                            if (storedToken(arrList.get(m)).equals(outToken))
                                arrList.remove(m);
                        }
                        String data = "";
                        for (int k = 0; k < arrList.size(); k++) {
                            if (arrList.size() > 1 && k < arrList.size() - 1) {
                                data = data + arrList.get(k) + "##,=,,##,!";
                            } else {
                                data = data + arrList.get(k);
                            }
                        }
                        Log.d("ralvenorSdk", "本地存储的待消耗单："+data);
                        SDKInfo.setConsume(TzService.getInstance().context,data);
                    }
                    // From here on the flow mirrors query, adding analytics, activity closing and
                    // retries.
                    if(billingResult.getResponseCode()==BillingClient.BillingResponseCode.OK){
                        //如果消耗成功
                        Log.v("ralvenorSdk", "consume  success ");
                        SDKInfo.sdkLog(TzService.getInstance().context,913,purchase.getOriginalJson());
                        // The order is found only if pay ran in this process for the order id
                        // carried as the account identifier. The purchase is then logged to
                        // Facebook through logPurchase in US currency and to Firebase as
                        // googlePurchase.
                        String accountId=purchase.getAccountIdentifiers().getObfuscatedAccountId();
                        if(orderMap.containsKey(accountId)){
                            HashMap<String,String> map=orderMap.get(accountId);
                            AppEventsLogger logger = AppEventsLogger.newLogger(TzService.getInstance().context);
                            Bundle bundle = new Bundle();
                            String orderId=map.get("order_id");
                            String productId=map.get("productId");
                            String price=map.get("price");
                            bundle.putString("orderId", orderId);
                            // The orderNo key is given the product id.
                            bundle.putString("orderNo", productId);
                            bundle.putString("UserId", String.valueOf(Global.getInstance().getUser_id()));
                            // Same division by 100 as the purchase callback: "1999" is logged as
                            // 19.99.
                            Double money=Double.valueOf(price)/100;
                            Log.d("GoogleUtil","message:"+bundle.toString()+",purchaseAmount:"+money);
                            logger.logPurchase(
                                    BigDecimal.valueOf(money),
                                    Currency.getInstance(Locale.US),
                                    bundle
                            );
                            Bundle params = new Bundle();
                            params.putString("orderId", orderId);
                            params.putString("orderNo", productId);
                            params.putString("UserId", String.valueOf(Global.getInstance().getUser_id()));
                            params.putString("price", ""+ BigDecimal.valueOf(money));
                            params.putString("currency", "USD");
                            params.putDouble("value", money);

                            TzService.getInstance().mFirebaseAnalytics.logEvent( "googlePurchase",params);
                        }
                        // Identical to the reporting in query: queue under OrderNotify, then post
                        // to the stored URL if one is set.
                        String google_url= SDKInfo.getGoogleUrl(TzService.getInstance().context);
                        HashMap<String,String> map=new HashMap<>();
                        map.put("token",purchase.getPurchaseToken());
                        map.put("google_json",purchase.getOriginalJson());
                        map.put("notify_url",google_url);
                        String orderNotify= SDKInfo.getOrderNotify(TzService.getInstance().context);
                        if(!TextUtils.isEmpty(orderNotify)){
                            orderNotify=orderNotify+"##,=,,##,!"+new JSONObject(map).toString();
                            Log.d("ralvenorSdk", "存储的："+orderNotify);
                            SDKInfo.setOrderNotify(TzService.getInstance().context,orderNotify);
                        }else {
                            Log.d("ralvenorSdk", "存储的："+new JSONObject(map).toString());
                            SDKInfo.setOrderNotify(TzService.getInstance().context,new JSONObject(map).toString());
                        }
                        if(!TextUtils.isEmpty(google_url)){
                            Map<String, Object> params = new HashMap<>();
                            params.put("token", purchase.getPurchaseToken());
                            params.put("google_json", purchase.getOriginalJson());
                            Log.v("ralvenorSdk", "通知后台："+purchase.getPurchaseToken()+"&json"+purchase.getOriginalJson());
                            HttpRequest.sendPost(google_url, AppUtil.createLinkStringByGet(params), new CallBackUtil() {
                                @Override
                                public void onResponse(String response) {
                                    // Logs code 915 and then removes the matching entry, comparing
                                    // both token and JSON.
                                    SDKInfo.sdkLog(TzService.getInstance().context,915,purchase.getOriginalJson());
                                    try{
                                        String orderNotifyLocal= SDKInfo.getOrderNotify(TzService.getInstance().context);
                                        List<String> list=Arrays.asList(orderNotifyLocal.split("##,=,,##,!"));
                                        List<String> arrList=new ArrayList<>(list);
                                        for (int i=0;i<arrList.size();i++){
                                            try{
                                                JSONObject jsonObject=new JSONObject(arrList.get(i));
                                                if(purchase.getPurchaseToken().equals(jsonObject.optString("token"))&&purchase.getOriginalJson().equals(jsonObject.optString("google_json")))
                                                    arrList.remove(i);
                                            }catch (JSONException e){
                                                e.printStackTrace();
                                            }
                                        }
                                        String data="";
                                        for(int i=0;i<arrList.size();i++){
                                            if(arrList.size()>1&&i<arrList.size()-1)
                                                data=data+arrList.get(i)+"##,=,,##,!";
                                            else {
                                                data=data+arrList.get(i);
                                            }
                                        }
                                        Log.d("ralvenorSdk", "回传以后存储的："+data);
                                        // Writes back the queue without the reported entry.
                                        SDKInfo.setOrderNotify(TzService.getInstance().context,data);
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                                @Override
                                public void onFailure(int errorCode, String errorMsg) {
                                    // Logs code 916 and shows errorMsg as a long toast before
                                    // deciding on a resend.
                                    SDKInfo.sdkLog(TzService.getInstance().context,916,purchase.getOriginalJson()+";Error:"+errorCode+";errorMsg"+errorMsg);
                                    ToastUtil.toastLongMessage(TzService.getInstance().context, errorMsg);
                                    // Error code 0 starts up to five delayed resends and keeps the
                                    // entry; other codes drop it.
                                    if(errorCode==0){
                                        informShipments(google_url,purchase,0);
                                    }else {
                                        try {
                                            String orderNotifyLocal=SDKInfo.getOrderNotify(TzService.getInstance().context);
                                            List<String> list=Arrays.asList(orderNotifyLocal.split("##,=,,##,!"));
                                            List<String> arrList=new ArrayList<>(list);
                                            for (int i=0;i<arrList.size();i++){
                                                try{
                                                    JSONObject jsonObject=new JSONObject(arrList.get(i));
                                                    if(purchase.getPurchaseToken().equals(jsonObject.optString("token"))&&purchase.getOriginalJson().equals(jsonObject.optString("google_json")))
                                                        arrList.remove(i);
                                                }catch (JSONException e){
                                                    e.printStackTrace();
                                                }
                                            }
                                            String data="";
                                            for(int i=0;i<arrList.size();i++){
                                                if(arrList.size()>1&&i<arrList.size()-1)
                                                    data=data+arrList.get(i)+"##,=,,##,!";
                                                else {
                                                    data=data+arrList.get(i);
                                                }
                                            }
                                            Log.d("ralvenorSdk", "回传失败原因："+errorMsg+",回传以后存储的："+data);
                                            // Writes back the queue without the dropped entry.
                                            SDKInfo.setOrderNotify(TzService.getInstance().context,data);
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                        }
                        // Closes the activity given to setState once the consume has succeeded,
                        // when state is true and the activity is not already finishing.
                        if(state&&activity!=null&&!activity.isFinishing()){
                            activity.finish();
                        }
                        Log.v("ralvenorSdk", "消费成功: ");
                    }else if(billingResult.getResponseCode()!=8) {
                        Log.v("ralvenorSdk", "失败原因：" + billingResult.getResponseCode());
                        SDKInfo.sdkLog(TzService.getInstance().context,914,billingResult.getResponseCode()+"&"+purchase.getOriginalJson());
                        if(state&&activity!=null&&!activity.isFinishing()){
                            activity.finish();
                        }
                        // Worked timing, with every attempt failing and request time ignored: the
                        // first try runs at 0 s, and retries start at about 15, 30, 45, 60, 75 and
                        // 90 s. After the one at 90 s fails, 90000 ms have passed and retries
                        // stop, so there are about six retries.
                        if(consumeMap.containsKey(purchase.getOrderId())){
                            Long start=consumeMap.get(purchase.getOrderId());
                            if(System.currentTimeMillis()-start<90000){
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // Sleeps on a fresh thread so the billing callback
                                            // returns at once. Each retry calls consumePurchase
                                            // again and so reuses the stored start time.
                                            Thread.sleep(15000);
                                            consumePurchase(purchase);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }).start();
                            }else {
                                // After the window closes, the purchase stays with Play until a
                                // later queryPurchases pass hands it to consumePurchase again.
                                Log.v("ralvenorSdk","消耗失败，不再进行消耗了，消耗失败原因："+billingResult.getResponseCode());
                            }
                        }
                    }else {
                        // Response code 8 is logged with code 914, with no retry and without
                        // closing the activity.
                        SDKInfo.sdkLog(TzService.getInstance().context,914,billingResult.getResponseCode()+"&"+purchase.getOriginalJson());
                        Log.v("ralvenorSdk", "消耗失败8：" + billingResult.getResponseCode());
                    }
                }

            };
            SDKInfo.sdkLog(TzService.getInstance().context, 949, purchase.getOriginalJson());
            Log.v("ralvenorSdk", "进行消耗：" + "");
            billingClient.consumeAsync(consumeParams, listener);
        }
    }

    /**
     * Resends the consume report to google_url after a 15-second wait, each time on a new thread.
     * On error code 0 it calls itself with retry+1, and the retry<5 guard admits retry values 0 to
     * 4, so there are at most five resends about 15 s apart after the first failed post. Success
     * or any other error code removes the matching OrderNotify entry. After the fifth failure the
     * entry stays queued.
     */
    final void informShipments(String google_url,Purchase purchase,int retry){
        if(retry<5){
            new Thread(()->{
                try {
                    Thread.sleep(15000);
                    // An empty URL ends the wait with no request and no further attempt.
                    if(!TextUtils.isEmpty(google_url)){
                        Map<String, Object> params = new HashMap<>();
                        params.put("token", purchase.getPurchaseToken());
                        params.put("google_json", purchase.getOriginalJson());
                        Log.v("ralvenorSdk", "通知后台："+purchase.getPurchaseToken()+"&json"+purchase.getOriginalJson());
                        HttpRequest.sendPost(google_url, AppUtil.createLinkStringByGet(params), new CallBackUtil() {
                            @Override
                            public void onResponse(String response) {
                                // Logs code 915 on success before pruning the queue.
                                SDKInfo.sdkLog(TzService.getInstance().context,915,purchase.getOriginalJson());
                                try{
                                    String orderNotifyLocal= SDKInfo.getOrderNotify(TzService.getInstance().context);
                                    List<String> list=Arrays.asList(orderNotifyLocal.split("##,=,,##,!"));
                                    List<String> arrList=new ArrayList<>(list);
                                    for (int i=0;i<arrList.size();i++){
                                        try{
                                            JSONObject jsonObject=new JSONObject(arrList.get(i));
                                            // Both token and google_json must match for the entry
                                            // to be removed.
                                            if(purchase.getPurchaseToken().equals(jsonObject.optString("token"))&&purchase.getOriginalJson().equals(jsonObject.optString("google_json")))
                                                arrList.remove(i);
                                        }catch (JSONException e){
                                            e.printStackTrace();
                                        }
                                    }
                                    String data="";
                                    for(int i=0;i<arrList.size();i++){
                                        if(arrList.size()>1&&i<arrList.size()-1)
                                            data=data+arrList.get(i)+"##,=,,##,!";
                                        else {
                                            data=data+arrList.get(i);
                                        }
                                    }
                                    Log.d("ralvenorSdk", "回传以后存储的："+data);
                                    // Writes back the queue without the reported entry.
                                    SDKInfo.setOrderNotify(TzService.getInstance().context,data);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                            @Override
                            public void onFailure(int errorCode, String errorMsg) {
                                SDKInfo.sdkLog(TzService.getInstance().context,916,purchase.getOriginalJson()+";Error:"+errorCode+";errorMsg"+errorMsg);
                                // Every failed attempt shows errorMsg as a toast, so one purchase
                                // can produce up to six toasts, counting the first post made by
                                // consumePurchase or query.
                                ToastUtil.toastLongMessage(TzService.getInstance().context, errorMsg);
                                if(errorCode==0){
                                    // The next call repeats the 15-second wait with the counter
                                    // raised by one.
                                    informShipments(google_url,purchase,retry+1);
                                }else {
                                    try {
                                        String orderNotifyLocal=SDKInfo.getOrderNotify(TzService.getInstance().context);
                                        List<String> list=Arrays.asList(orderNotifyLocal.split("##,=,,##,!"));
                                        List<String> arrList=new ArrayList<>(list);
                                        for (int i=0;i<arrList.size();i++){
                                            try{
                                                JSONObject jsonObject=new JSONObject(arrList.get(i));
                                                if(purchase.getPurchaseToken().equals(jsonObject.optString("token"))&&purchase.getOriginalJson().equals(jsonObject.optString("google_json")))
                                                    arrList.remove(i);
                                            }catch (JSONException e){
                                                e.printStackTrace();
                                            }
                                        }
                                        String data="";
                                        for(int i=0;i<arrList.size();i++){
                                            if(arrList.size()>1&&i<arrList.size()-1)
                                                data=data+arrList.get(i)+"##,=,,##,!";
                                            else {
                                                data=data+arrList.get(i);
                                            }
                                        }
                                        Log.d("ralvenorSdk", "回传失败原因："+errorMsg+",回传以后存储的："+data);
                                        // Writes back the queue without the dropped entry.
                                        SDKInfo.setOrderNotify(TzService.getInstance().context,data);
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }).start();
        }
    }

    /**
     * The purchase token of a stored Consume entry, or "" when the entry cannot be read.
     */
    private static String storedToken(Object entry) {
        // Only OriginalJson is needed to get the token, so the Purchase is built with an empty
        // signature and the entry's Signature field is not read.
        try {
            return new Purchase(new JSONObject((String) entry).getString("OriginalJson"), "").getPurchaseToken();
        } catch (JSONException e) {
            return "";
        }
    }
}
