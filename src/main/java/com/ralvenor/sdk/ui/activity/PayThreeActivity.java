/*
 * Shows a top-up screen with a country list, three quick payment slots, a full grid of payment
 * methods and a grid of price tiers, then places the order and follows it until it completes.
 * initGrid fetches the tree of countries, methods and tiers on a worker thread into list_nation.
 * Picking a country refills listPayState and the three-slot payment list, picking a slot fills
 * listPayDetailed through setPayItemData, and image_pay sends the chosen method and tier to
 * payInfo. The order response either starts the MyCardUtil flow or loads a pay URL in web_view,
 * after which OrderCheck polls the order's status and reports finished purchases to analytics.
 * payJson is parsed from the "payInfo" intent extra in initView and read by initGrid, payInfo and
 * setPayItemData, so it has to be set before doBusiness starts the list request.
 */
package com.ralvenor.sdk.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ralvenor.sdk.api.TzApi;
import com.ralvenor.sdk.application.Global;
import com.ralvenor.sdk.bean.PayNation;
import com.ralvenor.sdk.http.HttpRequest;
import com.ralvenor.sdk.http.callback.CallBackUtil;
import com.ralvenor.sdk.ui.adapter.AdapterNationTwo;
import com.ralvenor.sdk.ui.adapter.AdapterPayDetailedTwo;
import com.ralvenor.sdk.ui.adapter.AdapterPaySelectTwo;
import com.ralvenor.sdk.ui.core.SDKInfo;
import com.ralvenor.sdk.ui.service.ErrorService;
import com.ralvenor.sdk.ui.service.TzService;
import com.ralvenor.sdk.ui.view.CustomClickListener;
import com.ralvenor.sdk.utils.AppUtil;
import com.ralvenor.sdk.utils.FileUtil;
import com.ralvenor.sdk.utils.ToastUtil;
import com.ralvenor.sdk.utils.pay.MyCardUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayThreeActivity extends BaseActivity {

    private ImageView iv_back;

    private TextView image_pay;
    private WebView web_view;
    private LinearLayout rl_top;
    private ImageView iv_zhu_nation;
    private TextView tv_zhu_nation;
    private RelativeLayout rl_nation;
    private RelativeLayout rl_wallet_one;
    private ImageView img_wallet_one;
    private RelativeLayout rl_wallet_two;
    private ImageView img_wallet_two;
    private RelativeLayout rl_wallet_three;
    private ImageView img_wallet_three;
    private GridView grid_pay_item;

    private TextView tv_more;
    private GridView grid_pay_state;

    ListView listView_Nation;//国家列表

    /**
     * Holds every payment method of the chosen country, shown in grid_pay_state. It is replaced by
     * that country's getPayment() result whenever a country is picked or the list first loads.
     */
    private List<PayNation.PaymentDTO> listPayState = new ArrayList<>();
    /**
     * Holds up to three methods shown in the wallet slots, in slot order. paymentDTOIndex and
     * setPayItemData index into this list, not into listPayState.
     */
    private List<PayNation.PaymentDTO> payment = new ArrayList<>();
    /**
     * -1 means no slot is chosen, which keeps image_pay from placing an order. It is reset to -1
     * whenever the country changes.
     */
    private int paymentDTOIndex = -1;//基础支付方式选中
    /**
     * Holds the tiers of the chosen slot. setPayItemData clears and refills whichever list object
     * this field holds at the time, and adapterPayDetailedTwo.getState() indexes into it.
     */
    private List<PayNation.PaymentDTO.PayStallDTO> listPayDetailed = new ArrayList<>();//商品适配器数据
    private List<PayNation> list_nation = new ArrayList<>();

    private AdapterNationTwo adapterNationTwo;//国家适配器
    private AdapterPaySelectTwo adapterPaySelectTwo;//支付状态适配器
    private AdapterPayDetailedTwo adapterPayDetailedTwo;//商品适配器

    RelativeLayout rl_dialog;
    private ImageView iv_dialog_back;
    private TextView tv_zhuyi;
    private TextView tv_zhuyi_title;
    private WebView tv_zhuyi_content;
    RelativeLayout rl_dialog_pay;

    /**
     * Holds the order fields from the launching intent. Every request and the placeholder tier
     * read their goods, price, server and role values from here.
     */
    JSONObject payJson;
    /**
     * Holds the pay id of the last order sent by payInfo. The WebView client checks it to decide
     * how a navigated URL is handled.
     */
    private String sdk = "";

    @Override
    public void initParam(Bundle extras) {

    }

    private boolean portrait = true;

    /**
     * Records the orientation in portrait: false for landscape, true for portrait and false for
     * anything else. All three branches inflate the same layout resource, which getResId looks up
     * by name.
     */
    @Override
    public int bindLayout() {
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            portrait = false;
            return getResId("layout", "ralvenor_pay_three_portrait");
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            portrait = true;
            return getResId("layout", "ralvenor_pay_three_portrait");
        }else {
            portrait = false;
            return getResId("layout", "ralvenor_pay_three_portrait");
        }
    }

    @Override
    public void initView(View view) {
        // Creates the billing helper for this activity first, because onActivityResult later
        // forwards results to the same MyCardUtil instance.
        MyCardUtil.getInstance().createBilling(this);
        Intent intent = getIntent();
        String payInfo = intent.getStringExtra("payInfo");
        // If the extra is not valid JSON, the exception is printed and payJson keeps its previous
        // value, which is null on a fresh activity.
        try {
            payJson = new JSONObject(payInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        iv_back = findViewById(getResId("id", "iv_back"));
        image_pay = findViewById(getResId("id", "image_pay"));
        rl_top = findViewById(getResId("id", "rl_top"));

        web_view = findViewById(getResId("id", "web_view"));

        iv_zhu_nation = findViewById(getResId("id", "iv_zhu_nation"));
        tv_zhu_nation = findViewById(getResId("id", "tv_zhu_nation"));
        listView_Nation = findViewById(getResId("id", "list_nation"));
        rl_nation = findViewById(getResId("id", "rl_nation"));

        rl_wallet_one = findViewById(getResId("id", "rl_wallet_one"));
        rl_wallet_two = findViewById(getResId("id", "rl_wallet_two"));
        rl_wallet_three = findViewById(getResId("id", "rl_wallet_three"));
        img_wallet_one = findViewById(getResId("id", "img_wallet_one"));
        img_wallet_two = findViewById(getResId("id", "img_wallet_two"));
        img_wallet_three = findViewById(getResId("id", "img_wallet_three"));

        grid_pay_item = findViewById(getResId("id", "grid_pay_item"));

        rl_dialog = findViewById(getResId("id", "rl_dialog"));
        iv_dialog_back = findViewById(getResId("id", "iv_dialog_back"));
        tv_zhuyi = findViewById(getResId("id", "tv_zhuyi"));

        tv_more = findViewById(getResId("id", "tv_more"));
        grid_pay_state = findViewById(getResId("id", "grid_pay_state"));
        rl_dialog_pay = findViewById(getResId("id", "rl_dialog_pay"));
        tv_zhuyi_title = findViewById(getResId("id", "tv_zhuyi_title"));
        tv_zhuyi_content = findViewById(getResId("id", "tv_zhuyi_content"));

        // Fills the notice overlay from Global. The HTML body is rendered as utf-8 text through
        // loadDataWithBaseURL with a null base URL.
        tv_zhuyi_title.setText(Global.getInstance().getTopup_title());
        tv_zhuyi_content.getSettings().setDefaultTextEncodingName("utf-8");
        tv_zhuyi_content.loadDataWithBaseURL(null, Global.getInstance().getTopup_content(), "text/html", "utf-8", null);
    }

    /**
     * Wires every control. The selection listeners rebuild adapters on each tap instead of
     * updating them, so the chosen tier always starts at -1 after any change of country or slot.
     */
    @Override
    public void setListener() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        iv_dialog_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rl_dialog.setVisibility(View.GONE);
            }
        });

        // tv_zhuyi opens the rl_dialog notice overlay, and iv_dialog_back closes it.
        tv_zhuyi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rl_dialog.setVisibility(View.VISIBLE);
            }
        });

        // Taps that CustomClickListener routes to onFastClick do nothing, so only onSingleClick
        // can place an order.
        image_pay.setOnClickListener(new CustomClickListener() {
            @Override
            protected void onSingleClick(View v) {
                //进行充值
                if (paymentDTOIndex > -1 && adapterPayDetailedTwo.getState() > -1) {
                    // An order needs both a slot and a tier. For example, slot 1 with tier 2 sends
                    // payment.get(1).getPayId() together with the id, currency and money of
                    // listPayDetailed.get(2).
                    String sdk = payment.get(paymentDTOIndex).getPayId();//sdk，代表支付方式
                    String mcId = listPayDetailed.get(adapterPayDetailedTwo.getState()).getId();//代表商品
                    String currency = listPayDetailed.get(adapterPayDetailedTwo.getState()).getCurrency();
                    double money = listPayDetailed.get(adapterPayDetailedTwo.getState()).getMoney();
                    payInfo(sdk, mcId, currency, money);
                }
            }

            @Override
            protected void onFastClick() {
            }
        });

        // Toggles the country dropdown list.
        rl_nation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listView_Nation.getVisibility() == View.VISIBLE) {
                    listView_Nation.setVisibility(View.GONE);
                } else {
                    listView_Nation.setVisibility(View.VISIBLE);
                }
            }
        });
        // Picking country i shows its flag and name and makes its methods the grid list. It then
        // copies at most the first three methods into payment, so a country with two methods fills
        // two slots. Finally it clears the slot choice and sets an empty tier adapter, so
        // image_pay stays blocked until a new slot and tier are chosen.
        listView_Nation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                listView_Nation.setVisibility(View.GONE);
                Glide.with(PayThreeActivity.this).load(list_nation.get(i).getNationalFlagImg()).into(iv_zhu_nation);
                tv_zhu_nation.setText(list_nation.get(i).getName());
                listPayState = list_nation.get(i).getPayment();
                //结合预设，显示默认支付方式
                adapterPaySelectTwo = new AdapterPaySelectTwo(PayThreeActivity.this, listPayState);
                grid_pay_state.setAdapter(adapterPaySelectTwo);
                payment.clear();
                for (int j = 0; j < listPayState.size(); j++) {
                    if (j < 3) {
                        payment.add(listPayState.get(j));
                    }
                }
                setPayMent(payment);
                paymentDTOIndex = -1;
                // Points listPayDetailed at a new empty list. The next setPayItemData call fills
                // this new list, and the new adapter is built over it.
                if (listPayDetailed != null) {
                    listPayDetailed = new ArrayList<>();
                    adapterPayDetailedTwo = new AdapterPayDetailedTwo(PayThreeActivity.this, listPayDetailed);
                    adapterPayDetailedTwo.setState(-1);
                    grid_pay_item.setAdapter(adapterPayDetailedTwo);
                }
            }
        });

        // Each slot stores its own position in paymentDTOIndex and rebuilds the tiers for that
        // method. It then sets a fresh adapter with no tier chosen (state -1), highlights its own
        // background and greys the other two.
        rl_wallet_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paymentDTOIndex = 0;
                //显示商品
                setPayItemData(paymentDTOIndex);
                adapterPayDetailedTwo = new AdapterPayDetailedTwo(PayThreeActivity.this, listPayDetailed);
                adapterPayDetailedTwo.setState(-1);
                grid_pay_item.setAdapter(adapterPayDetailedTwo);
                rl_wallet_one.setBackgroundDrawable(getDrawable(FileUtil.getResIdFromFileName(PayThreeActivity.this, "drawable", "ralvenor_gears_item_pitch_on")));
                rl_wallet_two.setBackgroundDrawable(getDrawable(FileUtil.getResIdFromFileName(PayThreeActivity.this, "drawable", "ralvenor_round_btn_xian_grey_4")));
                rl_wallet_three.setBackgroundDrawable(getDrawable(FileUtil.getResIdFromFileName(PayThreeActivity.this, "drawable", "ralvenor_round_btn_xian_grey_4")));
            }
        });

        // Same as slot one, for position 1.
        rl_wallet_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paymentDTOIndex = 1;
                //显示商品
                setPayItemData(paymentDTOIndex);
                adapterPayDetailedTwo = new AdapterPayDetailedTwo(PayThreeActivity.this, listPayDetailed);
                adapterPayDetailedTwo.setState(-1);
                grid_pay_item.setAdapter(adapterPayDetailedTwo);
                rl_wallet_one.setBackgroundDrawable(getDrawable(FileUtil.getResIdFromFileName(PayThreeActivity.this, "drawable", "ralvenor_round_btn_xian_grey_4")));
                rl_wallet_two.setBackgroundDrawable(getDrawable(FileUtil.getResIdFromFileName(PayThreeActivity.this, "drawable", "ralvenor_gears_item_pitch_on")));
                rl_wallet_three.setBackgroundDrawable(getDrawable(FileUtil.getResIdFromFileName(PayThreeActivity.this, "drawable", "ralvenor_round_btn_xian_grey_4")));

            }
        });
        // Same as slot one, for position 2.
        rl_wallet_three.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paymentDTOIndex = 2;
                //显示商品
                setPayItemData(paymentDTOIndex);
                adapterPayDetailedTwo = new AdapterPayDetailedTwo(PayThreeActivity.this, listPayDetailed);
                adapterPayDetailedTwo.setState(-1);
                grid_pay_item.setAdapter(adapterPayDetailedTwo);
                rl_wallet_one.setBackgroundDrawable(getDrawable(FileUtil.getResIdFromFileName(PayThreeActivity.this, "drawable", "ralvenor_round_btn_xian_grey_4")));
                rl_wallet_two.setBackgroundDrawable(getDrawable(FileUtil.getResIdFromFileName(PayThreeActivity.this, "drawable", "ralvenor_round_btn_xian_grey_4")));
                rl_wallet_three.setBackgroundDrawable(getDrawable(FileUtil.getResIdFromFileName(PayThreeActivity.this, "drawable", "ralvenor_gears_item_pitch_on")));

            }
        });

        // Toggles rl_dialog_pay, the overlay that holds the full method grid.
        tv_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rl_dialog_pay.getVisibility() == View.VISIBLE){
                    rl_dialog_pay.setVisibility(View.GONE);
                }else {
                    rl_dialog_pay.setVisibility(View.VISIBLE);
                }
            }
        });
        // Moves the chosen grid method to the front of payment. Any entry with the same pay id is
        // removed, the method is inserted at slot 0, and a fourth entry is dropped. For example,
        // slots [A,B,C] with C chosen give [C,A,B], and with D chosen give [D,A,B]. Slot one is
        // then selected and its tiers are shown.
        grid_pay_state.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                rl_dialog_pay.setVisibility(View.GONE);
                PayNation.PaymentDTO dto = listPayState.get(position);
                for (int i = 0; i < payment.size(); i++) {
                    if (payment.get(i).getPayId().equals(dto.getPayId())) {
                        payment.remove(i);
                    }
                }
                payment.add(0,dto);
                if (payment.size() > 3){
                    payment.remove(payment.size()-1);
                }

                // setPayMent resets all three backgrounds to grey, which is why slot one is
                // highlighted again below.
                setPayMent(payment);
                paymentDTOIndex = 0;
                setPayItemData(paymentDTOIndex);
                adapterPayDetailedTwo = new AdapterPayDetailedTwo(PayThreeActivity.this, listPayDetailed);
                adapterPayDetailedTwo.setState(-1);
                grid_pay_item.setAdapter(adapterPayDetailedTwo);
                rl_wallet_one.setBackgroundDrawable(getDrawable(FileUtil.getResIdFromFileName(PayThreeActivity.this, "drawable", "ralvenor_gears_item_pitch_on")));
                rl_wallet_two.setBackgroundDrawable(getDrawable(FileUtil.getResIdFromFileName(PayThreeActivity.this, "drawable", "ralvenor_round_btn_xian_grey_4")));
                rl_wallet_three.setBackgroundDrawable(getDrawable(FileUtil.getResIdFromFileName(PayThreeActivity.this, "drawable", "ralvenor_round_btn_xian_grey_4")));
            }
        });

    }

    /**
     * Sets up web_view, which later shows pay_url pages, then starts the request for the method
     * list.
     */
    @Override
    public void doBusiness(final Context mContext) {
        WebSettings settings = web_view.getSettings();
        // JavaScript is enabled, and a JiaoHu instance is exposed to the page as "android", so a
        // page script can call android.close().
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);//设置可以访问文件
        settings.setLoadWithOverviewMode(true);

        settings.setTextZoom(100);
        web_view.addJavascriptInterface(new JiaoHu(), "android");
        // When sdk is "alipay", every URL the page navigates to goes to AppUtil.handleAppUrl and
        // the activity finishes. Other URLs are loaded in the same WebView, and returning true
        // stops the WebView from also handling the URL itself.
        web_view.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                super.shouldOverrideUrlLoading(view, url);
                if (sdk.equals("alipay")) {
                    AppUtil.handleAppUrl(PayThreeActivity.this, url);
                    finish();
                } else {
                    view.loadUrl(url);
                }
                return true;  //这里记得return true
            }
        });
        initGrid();
    }

    /**
     * Builds the order request from the chosen method and tier, the fields in payJson and the user
     * and app ids in Global. It posts the request to TzApi.PAY_INFO from a new thread and routes
     * the response to the MyCard flow or the web page.
     */
    private void payInfo(final String sdk, final String mcId, final String currencyCode, final double money) {
        showDialog();
        // Stored before the request is sent, so the WebView client checks the method of this
        // order.
        this.sdk = sdk;
        new Thread(() -> {
            Map<String, Object> params = new HashMap<String, Object>();

            params.put("sdk", sdk);
            params.put("app_id", Global.getInstance().getAppId());
            params.put("channel_id", Global.getInstance().getChannel_id());
            params.put("user_id", Global.getInstance().getUser_id());
            params.put("ext", "");
            params.put("platform", "H5");


            // Missing payJson fields fall back to defaults: price, goods_id, server_id, fv,
            // onlineSecond and level send 0, buy_num sends 1, and string fields send an empty
            // string.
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

            // mc_id is sent only when the tier id is non-empty. A placeholder tier from
            // setPayItemData carries the method's own id.
            if (!TextUtils.isEmpty(mcId)) {
                params.put("mc_id", mcId);
            }
            params.put("currency_code", currencyCode);
            params.put("money", money);
            Log.e("BaseActivity", params.toString());
            // Each stage of the request, whether start, response, branch or failure, is logged
            // through SDKInfo.sdkLog with its own code.
            SDKInfo.sdkLog(PayThreeActivity.this, 918, "");
            //网络请求
            HttpRequest.sendPost(TzApi.PAY_INFO, AppUtil.createLinkStringByGet(params), new CallBackUtil() {
                @Override
                public void onResponse(String response) {
                    SDKInfo.sdkLog(PayThreeActivity.this, 919, "");
                    try {
                        JSONObject object = new JSONObject(response);
                        // data and pay_param are required. getJSONObject throws when either is
                        // missing, and the catch below sends that error to onFailure.
                        JSONObject json_data = object.getJSONObject("data");

                        JSONObject payParam = json_data.getJSONObject("pay_param");
                        int isMc = payParam.optInt("is_mc");
                        // Closes every overlay before the screen switches to the payment flow.
                        rl_dialog.setVisibility(View.GONE);
                        listView_Nation.setVisibility(View.GONE);
                        rl_dialog_pay.setVisibility(View.GONE);

                        // is_mc == 1 starts the MyCard flow with the order id, notify URL and auth
                        // code from pay_param. getString throws if any of these is missing, and
                        // that exception is shown as a failure. Any other value opens the pay_url
                        // page in the WebView.
                        if (isMc == 1) {
                            String pf_order_id = payParam.getString("order_id");
                            String notify_url = payParam.getString("notify_url");
                            String auth_code = payParam.getString("auth_code");
                            SDKInfo.sdkLog(PayThreeActivity.this, 963, "");
                            // is_first_charge defaults to 0 when absent. The amount passed on is
                            // the price from payJson, not the tier's money.
                            int isFirstCharge = json_data.optInt("is_first_charge");
                            MyCardUtil.getInstance().StartPayActivityForResult(auth_code, pf_order_id, notify_url, isFirstCharge, payJson.optInt("price", 0),currencyCode);
                        } else {
                            SDKInfo.sdkLog(PayThreeActivity.this, 966, "");
                            payPayPal(json_data);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A parse error goes through onFailure, so the user gets the same toast as
                        // for a network failure.
                        onFailure(0, ErrorService.getErrorMsg(e));
                    }
                }

                @Override
                public void onFailure(int code, String msg) {
                    ToastUtil.toastLongMessage(getApplicationContext(), msg);
                    SDKInfo.sdkLog(PayThreeActivity.this, 920, "");
                }
            });
            closeDialog();
        }).start();
    }

    /**
     * Replaces the selection UI with web_view showing pay_url, then starts polling the order
     * status at attempt 0. It is only reached after payInfo has already read pay_param with
     * getJSONObject.
     */
    final void payPayPal(final JSONObject json_data) {
        JSONObject payParam = json_data.optJSONObject("pay_param");
        String pay_url = payParam.optString("pay_url");
        String pf_order_id = payParam.optString("order_id");

        rl_top.setVisibility(View.GONE);
        web_view.setVisibility(View.VISIBLE);
        web_view.loadUrl(pay_url);

        OrderCheck(pf_order_id, 0);
    }

    public class JiaoHu {
        @JavascriptInterface
        public void close() {
            ToastUtil.toastLongMessage(PayThreeActivity.this, getResources().getString(FileUtil.getResIdFromFileName(PayThreeActivity.this, "string", "tz_pay_succeed")));
            finish();
        }
    }

    /**
     * Calls super first, then passes every result to MyCardUtil, which was created in initView.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MyCardUtil.getInstance().onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Requests the countries, methods and tiers for this order from TzApi.PAY_LIST on a new
     * thread. It then fills list_nation and shows the first country with its first three methods.
     */
    public void initGrid() {
        SDKInfo.sdkLog(TzService.getInstance().context, 960, "");

        Runnable runnable = () -> {
            Map<String, Object> map = new HashMap<>();
            map.put("app_id", Global.getInstance().getAppId());
            map.put("channel_id", Global.getInstance().getChannel_id());
            map.put("user_id", Global.getInstance().getUser_id());
            map.put("token", Global.getInstance().getToken());
            // money is the integer price from payJson. goods_id is sent as a string here, while
            // payInfo sends it as an int.
            map.put("money", payJson.optInt("price", 0));
            map.put("goods_desc", payJson.optString("goods_desc"));
            map.put("goods_name", payJson.optString("goods_name"));
            map.put("goods_id", payJson.optString("goods_id"));
            HttpRequest.sendPost(TzApi.PAY_LIST, AppUtil.createLinkStringByGet(map), new CallBackUtil() {
                @Override
                public void onResponse(String json) {
                    SDKInfo.sdkLog(TzService.getInstance().context, 961, "");
                    try {
                        // Expects data to be an array of countries, each with a name, a
                        // national_flag_img and a payment array. Each method in that array may
                        // have a pay_stall array of tiers.
                        JSONObject jsonObject = new JSONObject(json);
                        JSONArray array = jsonObject.getJSONArray("data");//regionList
                        // list_nation is replaced before parsing. If a required getString or
                        // getJSONArray throws, the list stays partly filled, and the screen setup
                        // below is skipped.
                        list_nation = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            PayNation payNation = new PayNation();
                            payNation.setName(array.getJSONObject(i).getString("name"));
                            payNation.setNationalFlagImg(array.getJSONObject(i).getString("national_flag_img"));
                            JSONArray typeArray = array.getJSONObject(i).getJSONArray("payment");//payment
                            List<PayNation.PaymentDTO> paymentList = new ArrayList<>();
                            for (int j = 0; j < typeArray.length(); j++) {
                                PayNation.PaymentDTO paymentDTO = new PayNation.PaymentDTO();
                                // Each method also stores the name and flag of its country.
                                paymentDTO.setName(array.getJSONObject(i).getString("name"));
                                paymentDTO.setNationalFlagImg(array.getJSONObject(i).getString("national_flag_img"));
                                paymentDTO.setPayId(typeArray.getJSONObject(j).optString("pay_id"));
                                paymentDTO.setPayMsg(typeArray.getJSONObject(j).optString("pay_msg"));
                                paymentDTO.setPayImg(typeArray.getJSONObject(j).optString("pay_img"));
                                paymentDTO.setCurrency(typeArray.getJSONObject(j).optString("currency"));
                                paymentDTO.setTip_msg(typeArray.getJSONObject(j).optString("tip_msg"));

                                // optDouble returns NaN when money is absent, and the tier loop
                                // below does the same.
                                paymentDTO.setMoney(typeArray.getJSONObject(j).optDouble("money"));
                                paymentDTO.setId(typeArray.getJSONObject(j).optString("id"));

                                // A method without pay_stall has no tiers, like an empty one.
                                JSONArray goodsArray = typeArray.getJSONObject(j).optJSONArray("pay_stall");
                                List<PayNation.PaymentDTO.PayStallDTO> goodsList = new ArrayList<>();
                                // The null check lets a method without pay_stall end up with an
                                // empty tier list, which setPayItemData then turns into a single
                                // placeholder.
                                for (int k = 0; goodsArray != null && k < goodsArray.length(); k++) {
                                    PayNation.PaymentDTO.PayStallDTO goodsDto = new PayNation.PaymentDTO.PayStallDTO();
                                    goodsDto.setId(goodsArray.getJSONObject(k).optString("id"));
                                    goodsDto.setCurrency(goodsArray.getJSONObject(k).optString("currency"));//currency
                                    goodsDto.setMoney(goodsArray.getJSONObject(k).optDouble("money"));
                                    goodsDto.setGoodsName(goodsArray.getJSONObject(k).optString("goods_name"));
                                    goodsList.add(goodsDto);
                                }
                                paymentDTO.setPayStall(goodsList);
                                paymentList.add(paymentDTO);
                            }
                            payNation.setPayment(paymentList);
                            list_nation.add(payNation);
                        }
                        // An empty data array leaves the country, slots and grids unset.
                        if (list_nation.size() > 0) {
                            //Glide加载图片
                            Glide.with(PayThreeActivity.this).load(list_nation.get(0).getNationalFlagImg()).into(iv_zhu_nation);
                            tv_zhu_nation.setText(list_nation.get(0).getName());
                            //适配器
                            adapterNationTwo = new AdapterNationTwo(PayThreeActivity.this, list_nation);
                            listView_Nation.setAdapter(adapterNationTwo);
                            //结合预设，显示默认支付方式
                            listPayState = list_nation.get(0).getPayment();
                            adapterPaySelectTwo = new AdapterPaySelectTwo(PayThreeActivity.this, listPayState);
                            grid_pay_state.setAdapter(adapterPaySelectTwo);

                            payment.clear();
                            for (int j = 0; j < listPayState.size(); j++) {
                                if (j < 3) {
                                    payment.add(listPayState.get(j));
                                }
                            }
                            setPayMent(payment);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int code, String msg) {
                    // A failed list request is only logged, and the slots stay empty.
                    SDKInfo.sdkLog(TzService.getInstance().context, 962, "");

                }
            });
        };
        new Thread(runnable).start();
    }

    /**
     * All three slot backgrounds are reset to unselected, and one slot is shown per entry up to
     * three. An empty list hides all three.
     */
    private void setPayMent(List<PayNation.PaymentDTO> paymentDTO) {
        rl_wallet_one.setBackgroundDrawable(getDrawable(FileUtil.getResIdFromFileName(PayThreeActivity.this, "drawable", "ralvenor_round_btn_xian_grey_4")));
        rl_wallet_two.setBackgroundDrawable(getDrawable(FileUtil.getResIdFromFileName(PayThreeActivity.this, "drawable", "ralvenor_round_btn_xian_grey_4")));
        rl_wallet_three.setBackgroundDrawable(getDrawable(FileUtil.getResIdFromFileName(PayThreeActivity.this, "drawable", "ralvenor_round_btn_xian_grey_4")));
        // This outer check also covers the empty-list branch at the end, so the slots that are
        // shown always match the size of the list.
        if (paymentDTO.size() > 0) {

            if (paymentDTO.size() > 0) {
                rl_wallet_one.setVisibility(View.VISIBLE);
                Glide.with(PayThreeActivity.this).load(paymentDTO.get(0).getPayImg()).into(img_wallet_one);
            } else {
                rl_wallet_one.setVisibility(View.GONE);
            }
            if (paymentDTO.size() > 1) {
                rl_wallet_two.setVisibility(View.VISIBLE);
                Glide.with(PayThreeActivity.this).load(paymentDTO.get(1).getPayImg()).into(img_wallet_two);

            } else {
                rl_wallet_two.setVisibility(View.GONE);
            }
            if (paymentDTO.size() > 2) {
                rl_wallet_three.setVisibility(View.VISIBLE);
                Glide.with(PayThreeActivity.this).load(paymentDTO.get(2).getPayImg()).into(img_wallet_three);
            } else {
                rl_wallet_three.setVisibility(View.GONE);
            }

        } else {
            rl_wallet_one.setVisibility(View.GONE);
            rl_wallet_two.setVisibility(View.GONE);
            rl_wallet_three.setVisibility(View.GONE);
        }
    }

    //商品设置，如果商品为空，使用占位填充，改变适配器属性
    public void setPayItemData(int selectIndex) {
        // Clears listPayDetailed in place and refills it from payment.get(selectIndex), so
        // selectIndex must be below payment.size(). Visible slots keep that true, because
        // setPayMent hides a slot whose index has no method. If the method has tiers, all of them
        // are shown in two columns. If it has none, a single placeholder built from the method's
        // currency, money and id is shown in one column.
        listPayDetailed.clear();
        if (payment.get(selectIndex).getPayStall().size() > 0) {
            listPayDetailed.addAll(payment.get(selectIndex).getPayStall());
            grid_pay_item.setNumColumns(2);
        } else {
            //数据占位，适配器显示用
            PayNation.PaymentDTO.PayStallDTO payStall = new PayNation.PaymentDTO.PayStallDTO();
            payStall.setCurrency(payment.get(selectIndex).getCurrency());
            payStall.setMoney(payment.get(selectIndex).getMoney());
            // The placeholder takes its display name from the order's goods_name, because the
            // method itself has no tier names.
            payStall.setGoodsName(payJson.optString("goods_name", ""));
            payStall.setId(payment.get(selectIndex).getId());
            listPayDetailed.add(payStall);
            grid_pay_item.setNumColumns(1);
        }
    }

    /**
     * Re-applies sticky immersive full screen each time the window regains focus, for example
     * after returning from another app. This hides the status and navigation bars while the layout
     * extends under them.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    /**
     * Polls TzApi.ORDER_INFO for pfOrderId, where num counts attempts from 0. The chain stops once
     * num exceeds razer_pay_retry_total, so a total of 3 allows attempts 0 to 3, which is four
     * requests. An unfinished order or a failed request schedules the next attempt on the main
     * looper after razer_pay_retry_span seconds, and each attempt sends its request from a new
     * thread.
     */
    public void OrderCheck(final String pfOrderId, int num) {
        Log.v("ralvenorSdk","第"+num+"次请求，订单号："+pfOrderId);
        // Both limits are read from Global on every attempt, so a change to them affects the
        // polling that is already running.
        int razer_pay_retry_total = Global.getInstance().getRazer_pay_retry_total();
        int razer_pay_retry_span = Global.getInstance().getRazer_pay_retry_span();
        if (num>razer_pay_retry_total){
            return;
        }
        Runnable runnable = () -> {
            Map<String, Object> map = new HashMap<>();

            map.put("order_id", pfOrderId);

            map.put("token", Global.getInstance().getToken());
            map.put("user_id", Global.getInstance().getUser_id());
            map.put("channel_id", Global.getInstance().getChannel_id());
            map.put("app_id", Global.getInstance().getAppId());
            // 日志中不输出 token
            Map<String, Object> logMap = new HashMap<>(map);
            logMap.remove("token");
            Log.v("ralvenorSdk",logMap.toString());
            HttpRequest.sendGet(TzApi.ORDER_INFO, AppUtil.createLinkStringByGet(map), new CallBackUtil() {
                @Override
                public void onResponse(String json) {
                    Log.v("ralvenorSdk","成功"+json);
                    try {
                        JSONObject json_root = new JSONObject(json);
                        // data is required. If it is missing, the exception goes through
                        // onFailure, which schedules another attempt.
                        JSONObject json_data = json_root.getJSONObject("data");
                        String pf_order_id = json_data.optString("pf_order_id");
                        String product_name = json_data.optString("product_name");
                        double usd_amount = json_data.optDouble("usd_amount", 0);
                        String currency_code = json_data.optString("currency_code");
                        // Any pay_finish above 0 ends the polling. Analytics are reported only
                        // when the USD amount is at least 1.0, so 0.99 reports nothing and 4.99
                        // logs both events.
                        int pay_finish = json_data.optInt("pay_finish", 0);
                        if (pay_finish > 0) {
                            if (usd_amount >= 1.0) {
                                Log.v("ralvenorSdk","进行上报"+usd_amount);
                                // Logs a Facebook app event with usd_amount as its value, plus a
                                // price string and a USD currency parameter.
                                AppEventsLogger logger = AppEventsLogger.newLogger(TzService.getInstance().context);
                                Bundle parameters = new Bundle();
                                parameters.putString("price", usd_amount + "");
                                parameters.putString("fb_currency", "USD");
                                logger.logEvent(AppEventsConstants.EVENT_NAME_ADDED_TO_WISHLIST, usd_amount, parameters);


                                // Logs the custom Firebase event "DPurchase" with the user id, the
                                // price as a string, USD as the currency and usd_amount as a
                                // double value.
                                Bundle bundle = new Bundle();
                                bundle.putString("UserId", String.valueOf(Global.getInstance().getUser_id()));
                                // 商品的价格
                                bundle.putString(FirebaseAnalytics.Param.PRICE, usd_amount + "");
                                bundle.putString(FirebaseAnalytics.Param.CURRENCY, "USD");
                                // 商品的单价
                                bundle.putDouble(FirebaseAnalytics.Param.VALUE, usd_amount);
                                TzService.getInstance().mFirebaseAnalytics.logEvent("DPurchase", bundle);
                            }
                        }else {
                            // The next attempt uses the pf_order_id returned in data, while the
                            // failure path below reuses the original pfOrderId.
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    OrderCheck(pf_order_id,num+1);
                                }
                            }, razer_pay_retry_span*1000);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        onFailure(0, ErrorService.getErrorMsg(e));
                    }
                }

                @Override
                public void onFailure(int code, String msg) {
                    Log.v("ralvenorSdk",code+msg);
                    // The delay is in milliseconds, so a span of 5 waits 5000 ms before the next
                    // attempt.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            OrderCheck(pfOrderId,num+1);
                        }
                    }, razer_pay_retry_span*1000);
                }
            });
        };
        new Thread(runnable).start();
    }
}
