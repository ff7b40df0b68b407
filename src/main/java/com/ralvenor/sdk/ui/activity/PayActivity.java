/*
 * Shows a purchase screen built from the JSON string passed in the "payInfo" intent extra.
 * initView parses that string into payJson, binds the views, fills in the goods name and a dollar
 * price, and hides the Google row when Global's pay state is 4. setListener wires three actions:
 * close goes back, and the other option forwards the same JSON to PayActivity's sibling
 * PayThreeActivity. The Google row posts the order fields to TzApi.PAY_INFO from a worker thread
 * and hands the returned order id, product id and notify URL to GoogleUtil.pay. payJson is the
 * shared state that both payment handlers read.
 */
package com.ralvenor.sdk.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvenor.sdk.api.TzApi;
import com.ralvenor.sdk.application.Global;
import com.ralvenor.sdk.http.HttpRequest;
import com.ralvenor.sdk.http.callback.CallBackUtil;
import com.ralvenor.sdk.ui.core.SDKInfo;
import com.ralvenor.sdk.ui.service.ErrorService;
import com.ralvenor.sdk.ui.view.CustomClickListener;
import com.ralvenor.sdk.ui.view.PayWebView;
import com.ralvenor.sdk.utils.AmountUtil;
import com.ralvenor.sdk.utils.AppUtil;
import com.ralvenor.sdk.utils.GoogleUtil;
import com.ralvenor.sdk.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class PayActivity extends BaseActivity {

    private ImageView closeImg;
    private TextView goodsNameTxt, priceTxt;

    private RelativeLayout googlePayLayout, elsePayLaoyout;
    private CheckBox wxCheck, zfbCheck;
    private PayWebView payWebView;

    /**
     * Parsed once in initView; both payment click handlers read it, so it has to be set before
     * either row is tapped.
     */
    JSONObject payJson;

    @Override
    public void initParam(Bundle arguments) {
        // Registers this activity with the GoogleUtil singleton, with state true, before any view
        // is bound.
        GoogleUtil.getInstance().setState(PayActivity.this, true);
    }

    @Override
    public int bindLayout() {
        // Every orientation resolves to the same ralvenor_pay layout, so orientation has no effect
        // on the screen shown.
        int type = getResources().getConfiguration().orientation;
        if (type == Configuration.ORIENTATION_LANDSCAPE) {
            return getResId("layout", "ralvenor_pay");
        } else if (type == Configuration.ORIENTATION_PORTRAIT) {
            return getResId("layout", "ralvenor_pay");
        } else {
            return getResId("layout", "ralvenor_pay");
        }
    }

    @Override
    public void setListener() {
        closeImg.setOnClickListener(view -> onBackPressed());

        // CustomClickListener gets 20000 as its constructor argument and decides which clicks go
        // to onSingleClick and which to onFastClick.
        googlePayLayout.setOnClickListener(new CustomClickListener(20000) {
            @Override
            protected void onSingleClick(View v) {
                // The dialog opens on the UI thread; the request body is then built and sent from
                // a new thread.
                PayActivity.this.showDialog();
                new Thread(() -> {
                    Map<String, Object> params = new HashMap<>();
                    params.put("sdk", "google");
                    params.put("app_id", Global.getInstance().getAppId());
                    params.put("channel_id", Global.getInstance().getChannel_id());
                    params.put("user_id", Global.getInstance().getUser_id());
                    params.put("ext", "");
                    params.put("platform", "H5");
                    // Missing order fields fall back to their defaults rather than failing: an
                    // absent price is sent as 0, string fields as "", and buy_num as 1.
                    params.put("price", payJson.optInt("price", 0));
                    params.put("order_id", payJson.optString("order_id", ""));
                    params.put("goods_name", payJson.optString("goods_name", ""));
                    params.put("goods_desc", payJson.optString("goods_desc", ""));
                    params.put("goods_id", payJson.optInt("goods_id", 0));
                    params.put("server_id", payJson.optInt("server_id", 0));
                    params.put("server_name", payJson.optString("server_name", ""));
                    params.put("buy_num", payJson.optInt("buy_num", 1));
                    params.put("role_id", payJson.optString("role_id", ""));
                    params.put("role_name", payJson.optString("role_name", ""));
                    params.put("notify_url", payJson.optString("notify_url", ""));
                    params.put("extra", payJson.optString("extra", ""));
                    params.put("sign", payJson.optString("sign", ""));
                    params.put("fv", payJson.optInt("fv", 0));
                    params.put("onlineSecond", payJson.optInt("onlineSecond", 0));
                    params.put("level", payJson.optInt("level", 0));
                    Log.v("testSSssss", params.toString());
                    // Captured before the request so the callback can pass it on unchanged, e.g. a
                    // price of 499 becomes "499".
                    String price = String.valueOf(payJson.optInt("price", 0));
                    SDKInfo.sdkLog(PayActivity.this, 912, "");
                    // params is flattened by AppUtil.createLinkStringByGet and posted to
                    // TzApi.PAY_INFO; the reply is handled by the callback below.
                    HttpRequest.sendPost(TzApi.PAY_INFO, AppUtil.createLinkStringByGet(params), new CallBackUtil() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // getJSONObject throws JSONException when "data" or "pay_param" is
                                // absent, which lands in the catch and reports failure; the
                                // optString fields below become "" instead of throwing.
                                JSONObject data = jsonObject.getJSONObject("data");
                                JSONObject pay_param = data.getJSONObject("pay_param");
                                String notifyUrl = pay_param.optString("notify_url");
                                String product_id = pay_param.optString("product_id");
                                String orderId = pay_param.optString("order_id");
                                Log.e("pay", orderId + ";" + product_id + ";" + notifyUrl);

                                SDKInfo.sdkLog(PayActivity.this, 940, "");
                                // Reads 0 when the reply has no is_first_charge field.
                                int isFirstCharge = data.optInt("is_first_charge");
                                GoogleUtil.getInstance().pay(price, orderId, product_id, notifyUrl, isFirstCharge);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Calls this callback's own onFailure with code 0, so a reply that
                                // cannot be parsed gets the same log event and toast as a failed
                                // request.
                                onFailure(0, ErrorService.getErrorMsg(e));
                            }
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            SDKInfo.sdkLog(PayActivity.this, 941, "");
                            ToastUtil.toastLongMessage(getApplicationContext(), msg);
                        }
                    });
                    // Runs on the worker thread as soon as sendPost returns, not inside onResponse
                    // or onFailure.
                    PayActivity.this.closeDialog();
                }).start();
            }

            @Override
            protected void onFastClick() {

            }
        });

        // Forwards the unchanged JSON under the same "payInfo" key and finishes, so back from the
        // next screen does not return here.
        elsePayLaoyout.setOnClickListener(v -> {
            SDKInfo.sdkLog(PayActivity.this, 917, "");
            Intent intent = new Intent(PayActivity.this, PayThreeActivity.class);
            intent.putExtra("payInfo", payJson.toString());
            startActivity(intent);
            finish();
        });
    }

    @Override

    public void initView(View view) {
        try {
            payJson = new JSONObject(getIntent().getStringExtra("payInfo"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        closeImg = findViewById(getResId("id", "activity_pay_close"));
        goodsNameTxt = findViewById(getResId("id", "activity_pay_goods_name_text"));
        priceTxt = findViewById(getResId("id", "activity_pay_price_txt"));
        googlePayLayout = findViewById(getResId("id", "activity_pay_google_layout"));
        elsePayLaoyout = findViewById(getResId("id", "activity_pay_else_layout"));
        wxCheck = findViewById(getResId("id", "activity_pay_wx_check"));
        zfbCheck = findViewById(getResId("id", "activity_pay_zfb_check"));
        payWebView = findViewById(getResId("id", "activity_pay_webview"));
        goodsNameTxt.setText(payJson.optString("goods_name", ""));
        // The raw price string goes through AmountUtil.changeF2Y before "$" is prefixed.
        priceTxt.setText(String.format("%s%s", "$", AmountUtil.changeF2Y(getApplicationContext(), payJson.optString("price"))));

        // Pay state 4 removes the Google row, leaving only the other payment option.
        if (Global.getInstance().getPayState() == 4) {
            googlePayLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void doBusiness(Context mContext) {
    }
}
