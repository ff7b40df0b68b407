/*
 * Singleton that keeps the details of a pending MyCard purchase. createBilling stores the
 * activity, and StartPayActivityForResult records the order's fields. Order ids flagged as first
 * charges build up in firstChargeList.
 */
package com.ralvenor.sdk.utils.pay;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class MyCardUtil {
    private static MyCardUtil myCardUtil;

    private Activity activity;
    /**
     * Grows with every first-charge order and is never cleared here; passing the same order id
     * twice adds it twice.
     */
    private List<String> firstChargeList = new ArrayList<>();

    private String auth_code;
    private String order_id;
    private String notify_url;
    private int price;
    private String currency;

    private int state = 0;

    public static MyCardUtil getInstance(){
        if(myCardUtil ==null){
            synchronized (MyCardUtil.class){
                if(myCardUtil ==null){
                    myCardUtil = new MyCardUtil();
                }
            }
        }
        return myCardUtil;
    }

    public void createBilling(Activity activity){
        this.activity = activity;

    }

    /**
     * Each call overwrites the stored order fields, so only the most recent order's details are
     * kept.
     */
    public void StartPayActivityForResult(String auth_code,String order_id,String notify_url,int isFirstCharge,int price,String currency){
        this.auth_code = auth_code;
        this.order_id = order_id;
        this.notify_url = notify_url;
        this.price = price;
        this.currency = currency;

        // Only the value 1 marks a first charge; any other value leaves the list unchanged.
        if(isFirstCharge==1){
            firstChargeList.add(order_id);
        }

    }

    public void onActivityResult(int requestCode,int resultCode,Intent data){
    }

}
